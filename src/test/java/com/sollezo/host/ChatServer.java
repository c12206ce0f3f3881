package com.sollezo.host;

import org.jivesoftware.smackx.time.EntityTimeManager;

import java.io.File;

/**
 * The local chat server for ./start and the tests that chat: Debian's prosody on localhost:5222,
 * set up and started by build/xmpp-test-server.sh once per JVM and stopped when the JVM ends. The
 * JVM trusts its self-signed certificate, as a device would trust the server's, so the app's TLS
 * needs no change. The script registers the attendees' accounts, the stand-in server gives each
 * the session token it issues as password.
 * Smack 4.1.9 answers an entity-time request without the request's id, so the app's question for
 * the server time (its own full JID) would wait out its 10 s reply timeout, on the main thread;
 * with the time feature off the refusal comes at once, and the app takes the device clock, as its
 * code does when the question fails.
 */
public final class ChatServer {
    private ChatServer() {}

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        run("start");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try { run("stop"); } catch (Exception ignored) { }
        }));
        System.setProperty("javax.net.ssl.trustStore", new File("target/xmpp-test/truststore.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        EntityTimeManager.setAutoEnable(false);
        started = true;
    }

    private static void run(String command) throws Exception {
        Process p = new ProcessBuilder("build/xmpp-test-server.sh", command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("build/xmpp-test-server.sh " + command + " failed");
    }
}
