/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): the content API and the static files.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * App packages, event bundles and package updates come from target/stub-content/index.json (made
 * by build/make-content.py), read on every request so that a rebuild shows at once:
 * {"apps": {pkg: {version, file}}, "events": {uuid: {identifier, bundle, packages: {key: {version,
 * file, size}}}}}, with file paths relative to target/stub-content, served under /content/.
 */
public class ContentHandler {

    public static final Map<String, String> CONTENT_TYPES = Map.of(
            "json", "application/json", "xml", "application/xml", "rss", "application/rss+xml",
            "atom", "application/atom+xml", "png", "image/png", "jpg", "image/jpeg", "pdf", "application/pdf",
            "mp4", "video/mp4", "html", "text/html; charset=utf-8", "gz", "application/gzip");

    public static JsonObject index(State state) throws IOException {
        return State.readJson(state.repo.resolve("target/stub-content/index.json"));
    }

    public static String contentUrl(State state, String file) {
        return state.base + "/content/" + file;
    }

    /**
     * GET /v1/apps/{app api key}/files/{package}: {"version", "url"} of the served app package.
     */
    public static void appPackage(Exchange ex) throws IOException {
        JsonObject app = State.object(State.object(index(ex.state), "apps"), ex.segment(4));
        boolean knownApp = ex.state.appKey == null || ex.state.appKey.equals(ex.segment(2));
        if (!knownApp || !ex.segment(3).equals("files") || app == null) {
            ex.error(404, "not_found");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("version", app.get("version"));
        reply.addProperty("url", contentUrl(ex.state, State.str(app, "file")));
        ex.reply(200, reply);
    }

    /**
     * GET /v1/events/{uuid}/files/android_event_bundle: {"url"} of the event's whole content.
     * POST /v1/events/{uuid}/files/check_status: the packages whose served version is newer than
     * the version the app sent for them, with url and package_size; [] when none is.
     */
    public static void eventFiles(Exchange ex) throws IOException {
        JsonObject event = State.object(State.object(index(ex.state), "events"), ex.segment(2));
        String action = ex.segment(4);
        if (action.equals("android_event_bundle") && ex.method.equals("GET") && event != null && event.has("bundle")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("url", contentUrl(ex.state, State.str(event, "bundle")));
            ex.reply(200, reply);
        } else if (action.equals("check_status") && ex.method.equals("POST")) {
            JsonObject packages = State.object(event, "packages");
            JsonArray updates = new JsonArray();
            JsonArray sent = ex.body().getAsJsonArray("event_file_info");
            for (JsonElement element : sent == null ? new JsonArray() : sent) {
                JsonObject info = element.getAsJsonObject();
                String key = State.str(info, "key");
                JsonObject served = State.object(packages, key);
                if (served != null && served.get("version").getAsInt() > Integer.parseInt(State.str(info, "version"))) {
                    JsonObject update = new JsonObject();
                    update.addProperty("key", key);
                    update.add("version", served.get("version"));
                    update.addProperty("url", contentUrl(ex.state, State.str(served, "file")));
                    update.add("package_size", served.get("size"));
                    updates.add(update);
                }
            }
            ex.reply(200, updates);
        } else {
            ex.error(404, "not_found");
        }
    }

    /**
     * GET of a file under root, the path after the first segment naming it.
     */
    public static void file(Exchange ex, Path root) throws IOException {
        Path file = root;
        for (int i = 1; i < ex.path.length; i++) {
            file = file.resolve(ex.path[i]);
        }
        file = file.normalize();
        if (!ex.method.equals("GET") || !file.startsWith(root) || !Files.isRegularFile(file)) {
            ex.error(404, "not_found");
            return;
        }
        String name = file.getFileName().toString();
        String type = CONTENT_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        ex.sendFile(file, type == null ? "application/octet-stream" : type);
    }

    /**
     * GET /uploads/{name}: a profile image an attendee uploaded.
     */
    public static void upload(Exchange ex) throws IOException {
        byte[] image = ex.state.uploads.get(ex.segment(1));
        if (image == null) {
            ex.error(404, "not_found");
            return;
        }
        ex.send(200, "image/jpeg", image);
    }
}
