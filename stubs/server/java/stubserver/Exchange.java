/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): one request and its reply.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The path is read as its non-empty segments, so "//v1/x" and "/v1/x/" both give [v1, x].
 */
public class Exchange {

    public final HttpExchange http;
    public final State state;
    public final String method;
    public final String[] path;
    public final Map<String, String> query = new HashMap<>();

    public Exchange(HttpExchange http, State state) {
        this.http = http;
        this.state = state;
        this.method = http.getRequestMethod();
        URI uri = http.getRequestURI();
        // "//v1/x" parses as a URI whose authority is "v1": its first segment comes back here
        String rawPath = uri.getScheme() == null && uri.getRawAuthority() != null
                ? uri.getRawAuthority() + "/" + uri.getRawPath() : uri.getRawPath();
        this.path = Arrays.stream(rawPath.split("/"))
                .filter(segment -> !segment.isEmpty())
                .map(segment -> URLDecoder.decode(segment, StandardCharsets.UTF_8))
                .toArray(String[]::new);
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    /**
     * The segment at index i, or "" past the end.
     */
    public String segment(int i) {
        return i < path.length ? path[i] : "";
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /**
     * The request body as a JSON object; an empty or non-object body gives an empty object.
     */
    public JsonObject body() throws IOException {
        String text = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /**
     * The attendee whose session token the X-Session-Token header carries, or null.
     */
    public JsonObject session() {
        return state.sessionAttendee(header("X-Session-Token"));
    }

    public void reply(int status, JsonElement body) throws IOException {
        reply(status, body, null);
    }

    /**
     * With an etag, a request whose If-None-Match equals it gets a 304 without a body.
     */
    public void reply(int status, JsonElement body, String etag) throws IOException {
        if (etag != null) {
            http.getResponseHeaders().set("ETag", etag);
            if (etag.equals(header("If-None-Match"))) {
                http.sendResponseHeaders(304, -1);
                return;
            }
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        send(status, "application/json; charset=utf-8", bytes);
    }

    /**
     * An error reply with a body {"code": code}, which the app reads for some 403s and 422s.
     */
    public void error(int status, String code) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        reply(status, body);
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        // a length of -1 sends no body (204, 304)
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * Sends a file with its length, so the app can show download progress.
     */
    public void sendFile(Path file, String contentType) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = http.getResponseBody()) {
            Files.copy(file, out);
        }
    }
}
