/*
 * Stand-in for the maker's content and networking REST servers, which can't be had: a plain JDK
 * HTTP server on 127.0.0.1 for this app's runs and tests (README, "Stand-ins"). It serves the
 * endpoints the app calls from the data files in stubs/server/data, the archives that
 * build/make-content.py writes to target/stub-content, and the static files of
 * stubs/server/content, and keeps its state (accounts, sessions, sync, meetings, scans) in memory.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the server and sends each request to the handler of its area. Requests under /assets,
 * /feeds and /content are files; the API requests run one at a time on the shared state.
 */
public class StubServer {

    public final State state;
    public final HttpServer server;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Where the news feeds under /feeds come from (a test may point it at feeds with a newer item).
     */
    public Path feeds;

    public StubServer(Path repo) throws IOException {
        state = new State(repo);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), state.port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        feeds = state.repo.resolve("stubs/server/content/feeds");
    }

    /**
     * Starts the server for the repository at repoDir, on the port of the bundled config's
     * server_url (8088 without one).
     */
    public static StubServer start(File repoDir) throws IOException {
        StubServer stubServer = new StubServer(repoDir.toPath().toAbsolutePath().normalize());
        stubServer.server.start();
        return stubServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        state.prosody.stop();
    }

    /**
     * The mails the server "sent" (verification links, access codes, passwords, data exports),
     * oldest first. Each is also printed.
     */
    public List<String> mails() {
        synchronized (state) {
            return List.copyOf(state.mails);
        }
    }

    /**
     * Manual run: the optional argument is the repository directory (default: the current one).
     */
    public static void main(String[] args) throws IOException {
        StubServer stubServer = start(new File(args.length > 0 ? args[0] : "."));
        System.out.println("Stand-in server on " + stubServer.state.base + " (Ctrl-C stops it)");
    }

    public final void handle(HttpExchange http) {
        try {
            Exchange ex = new Exchange(http, state);
            switch (ex.segment(0)) {
                case "assets":
                    ContentHandler.file(ex, state.repo.resolve("stubs/server/content/assets"));
                    return;
                case "feeds":
                    ContentHandler.file(ex, feeds);
                    return;
                case "content":
                    ContentHandler.file(ex, state.repo.resolve("target/stub-content"));
                    return;
                default:
                    synchronized (state) {
                        route(ex);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                http.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the reply had already begun
            }
        } finally {
            http.close();
        }
    }

    public final void route(Exchange ex) throws IOException {
        if (ex.segment(0).equals("uploads")) {
            ContentHandler.upload(ex);
            return;
        }
        if (ex.segment(0).equals("verify")) {
            AccountHandler.verify(ex);
            return;
        }
        if (!ex.segment(0).equals("v1")) {
            ex.error(404, "not_found");
            return;
        }
        switch (ex.segment(1)) {
            case "apps":
                ContentHandler.appPackage(ex);
                break;
            case "events":
                ContentHandler.eventFiles(ex);
                break;
            case "push_messages":
                PushHandler.handle(ex);
                break;
            case "networks":
                networks(ex);
                break;
            default:
                ex.error(404, "not_found");
        }
    }

    /**
     * /v1/networks/{network key}/...: sign-in and permissions first, then the calls that need a
     * session token (401 without one) of a verified account (403 email_not_verified).
     */
    public final void networks(Exchange ex) throws IOException {
        if (state.networkKey != null && !state.networkKey.equals(ex.segment(2))) {
            ex.error(404, "unknown_network");
            return;
        }
        String area = ex.segment(3);
        if (area.equals("auth")) {
            AccountHandler.auth(ex);
            return;
        }
        if (area.equals("defaultpermissions") || area.equals("mypermissions")) {
            AccountHandler.permissions(ex);
            return;
        }
        JsonObject me = ex.session();
        if (me == null) {
            ex.error(401, "invalid_session_token");
            return;
        }
        if (!State.bool(me, "verified")) {
            ex.error(403, "email_not_verified");
            return;
        }
        switch (area) {
            case "attendees":
                if (ex.method.equals("PUT")) {
                    AccountHandler.update(ex, me);
                } else {
                    DirectoryHandler.attendees(ex, me);
                }
                break;
            case "tags":
                DirectoryHandler.tags(ex, me);
                break;
            case "sync":
                SyncHandler.sync(ex, me);
                break;
            case "meetings":
            case "blocked_times":
                MeetingHandler.handle(ex, me);
                break;
            case "globit_scans":
                ScanHandler.handle(ex, me);
                break;
            default:
                AccountHandler.account(ex, me);
        }
    }
}
