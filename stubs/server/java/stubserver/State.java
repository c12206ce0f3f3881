/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): the data it is seeded with and the state it keeps, in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Attendees are the records of stubs/server/data/attendees.json: the public profile fields the
 * app reads plus the account (login, password, access_code, verified) and the events whose closed
 * networking the attendee may use. Keys of the other maps join an attendee uuid and an event uuid
 * as "attendee/event".
 */
public class State {

    /**
     * Record keys that belong to the account and never go out in attendee replies.
     */
    public static final String[] PRIVATE_KEYS = {"login", "password", "access_code", "verified", "events", "email_opt_out"};

    public final Path repo;
    public final int port;
    public final String base;
    /**
     * From the bundled content; null when it is absent, and then any key or token is accepted.
     */
    public final String appKey;
    public final String networkKey;
    public final String publicToken;

    public final Map<String, JsonObject> attendees = new LinkedHashMap<>();
    public final JsonObject networking;
    public final JsonObject badges;
    public final JsonObject permissions;
    public final JsonArray pushMessages;

    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, String> verificationCodes = new HashMap<>();
    public final Map<String, JsonObject> syncStores = new HashMap<>();
    public final Map<String, JsonObject> meetings = new LinkedHashMap<>();
    public final Map<String, JsonArray> blockedTimes = new HashMap<>();
    public final Map<String, Map<String, JsonObject>> scans = new HashMap<>();
    public final Map<String, String> readStates = new HashMap<>();
    public final Map<String, List<String>> devices = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final List<String> mails = new ArrayList<>();
    public final Prosody prosody;

    public State(Path repo) throws IOException {
        this.repo = repo;
        prosody = new Prosody(repo.resolve("target/xmpp-test"));
        Path appConfig = repo.resolve("src/main/content/android_app_content/android_app_config/config.json");
        JsonObject config = object(readJson(appConfig), "config");
        String serverUrl = str(config, "server_url");
        int configuredPort = serverUrl == null ? -1 : URI.create(serverUrl).getPort();
        port = configuredPort > 0 ? configuredPort : 8088;
        base = "http://127.0.0.1:" + port;
        networkKey = str(object(config, "attendee_management"), "uuid");
        publicToken = str(config, "public_network_api_token");
        appKey = str(readJson(repo.resolve("src/main/content/app_config.json")), "api_key");

        Path data = repo.resolve("stubs/server/data");
        for (JsonElement element : readJson(data.resolve("attendees.json")).getAsJsonArray("attendees")) {
            JsonObject attendee = element.getAsJsonObject();
            attendees.put(str(attendee, "uuid"), attendee);
        }
        networking = readJson(data.resolve("networking.json"));
        badges = readJson(data.resolve("badges.json"));
        permissions = readJson(data.resolve("permissions.json"));
        pushMessages = readJson(data.resolve("push_messages.json")).getAsJsonArray("push_messages");
        JsonObject seededScans = object(readJson(data.resolve("scans.json")), "scans");
        for (Map.Entry<String, JsonElement> entry : seededScans == null ? Map.<String, JsonElement>of().entrySet() : seededScans.entrySet()) {
            Map<String, JsonObject> kept = scans.computeIfAbsent(entry.getKey(), key -> new LinkedHashMap<>());
            for (JsonElement scan : entry.getValue().getAsJsonArray()) {
                kept.put(str(scan.getAsJsonObject(), "scan_id"), scan.getAsJsonObject());
            }
        }
    }

    public static JsonObject readJson(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return new JsonObject();
        }
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static boolean bool(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    public static JsonObject object(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /**
     * An object member, added empty when missing.
     */
    public static JsonObject child(JsonObject object, String key) {
        if (!(object.get(key) instanceof JsonObject)) {
            object.add(key, new JsonObject());
        }
        return object.getAsJsonObject(key);
    }

    public static String etag(JsonElement body) {
        return "\"" + Integer.toHexString(body.toString().hashCode()) + "\"";
    }

    public static String newCode(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length).toUpperCase();
    }

    public String networkUrl(String path) {
        return base + "/v1/networks/" + (networkKey == null ? "network" : networkKey) + "/" + path;
    }

    public JsonObject sessionAttendee(String token) {
        return token == null ? null : attendees.get(sessions.get(token));
    }

    public boolean isPublicToken(String token) {
        return publicToken == null || publicToken.equals(token);
    }

    public JsonObject byLogin(String login) {
        for (JsonObject attendee : attendees.values()) {
            if (login != null && login.equalsIgnoreCase(str(attendee, "login"))) {
                return attendee;
            }
        }
        return null;
    }

    /**
     * Opens a session for the attendee: the reply of every sign-in, with its permissions. The
     * session token is the attendee's chat password from now on.
     */
    public JsonObject login(JsonObject attendee, boolean newUser) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, str(attendee, "uuid"));
        prosody.register(str(attendee, "uuid"), token);
        JsonObject reply = new JsonObject();
        reply.addProperty("session_token", token);
        reply.addProperty("new_user", newUser);
        reply.add("permissions", permissionsFor(attendee));
        return reply;
    }

    /**
     * The personal permissions: the attendee's own entry of permissions.json, else the entry for
     * every attendee; the public ones without an attendee.
     */
    public JsonObject permissionsFor(JsonObject attendee) {
        if (attendee == null) {
            return permissions.getAsJsonObject("public");
        }
        JsonObject own = object(object(permissions, "attendees"), str(attendee, "uuid"));
        return own != null ? own : permissions.getAsJsonObject("attendee");
    }

    /**
     * Sets the sign-in of an account; the new address stays unverified until the link in the
     * mail is opened.
     */
    public void setCredentials(JsonObject attendee, String login, String password) {
        attendee.addProperty("login", login);
        attendee.addProperty("password", password);
        attendee.addProperty("verified", false);
        String code = newCode(12);
        verificationCodes.put(code, str(attendee, "uuid"));
        mail(login, "Verify your e-mail address", "Open " + base + "/verify/" + code + " to verify " + login + ".");
    }

    public void mail(String to, String subject, String text) {
        String mail = "To: " + to + "\nSubject: " + subject + "\n\n" + text;
        mails.add(mail);
        System.out.println("[stand-in server mail]\n" + mail);
    }

    /**
     * The attendee as the app reads it: the record without the account keys, with its detail url
     * and my_plan, whether the viewer keeps it as a favourite.
     */
    public JsonObject attendeeJson(JsonObject attendee, JsonObject viewer) {
        JsonObject json = attendee.deepCopy();
        for (String key : PRIVATE_KEYS) {
            json.remove(key);
        }
        json.addProperty("url", networkUrl("attendees/" + str(attendee, "uuid")));
        json.addProperty("my_plan", viewer != null && isFavoriteAttendee(str(viewer, "uuid"), str(attendee, "uuid")));
        return json;
    }

    /**
     * The latest state of the attendee among the viewer's synced favourites of all events.
     */
    public boolean isFavoriteAttendee(String viewerUuid, String attendeeUuid) {
        long latest = -1;
        boolean favorited = false;
        for (Map.Entry<String, JsonObject> store : syncStores.entrySet()) {
            JsonObject entry = object(object(object(store.getValue(), "favorites"), "attendees"), attendeeUuid);
            if (store.getKey().startsWith(viewerUuid + "/") && entry != null && entry.get("timestamp").getAsLong() > latest) {
                latest = entry.get("timestamp").getAsLong();
                favorited = bool(entry, "favorited");
            }
        }
        return favorited;
    }

    /**
     * The networking settings of an event in networking.json, or null for an unknown event.
     */
    public JsonObject event(String eventUuid) {
        return object(object(networking, "events"), eventUuid);
    }

    /**
     * Whether the attendee takes part in the event's networking: a closed one only with an
     * access code for it.
     */
    public boolean isMember(JsonObject attendee, String eventUuid) {
        JsonObject event = event(eventUuid);
        if (event == null) {
            return false;
        }
        JsonArray events = attendee.getAsJsonArray("events");
        return !"closed".equals(str(event, "networking")) || (events != null && events.contains(new JsonPrimitive(eventUuid)));
    }

    /**
     * Why the attendee may not use the event's networking (the code the app reads from a 403),
     * or null.
     */
    public String networkingRefusal(JsonObject attendee, String eventUuid) {
        if (bool(attendee, "opted_out")) {
            return "attendee_opted_out";
        }
        return eventUuid == null || isMember(attendee, eventUuid) ? null : "no_networking_access";
    }

    /**
     * Removes the attendee with its sessions, meetings and kept data.
     */
    public void deleteAttendee(String uuid) {
        attendees.remove(uuid);
        sessions.values().removeIf(uuid::equals);
        meetings.values().removeIf(meeting -> uuid.equals(str(meeting, "initiator")) || uuid.equals(str(meeting, "invitee")));
        syncStores.keySet().removeIf(key -> key.startsWith(uuid + "/"));
        blockedTimes.keySet().removeIf(key -> key.startsWith(uuid + "/"));
        readStates.keySet().removeIf(key -> key.startsWith(uuid + "/"));
        scans.remove(uuid);
        devices.remove(uuid);
    }
}
