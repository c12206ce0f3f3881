/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): the favourites and notes sync.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Keeps per attendee and event what the devices upload: {"favorites": {alias: {uuid: {timestamp,
 * favorited}}}, "notes": {alias: {uuid: {uuid, title, body, timestamp}}} (every field of a note's
 * record, null where the device sent none), "categories": …, "deletions": …, "last_sync": ms}. An
 * upload merges entry by entry, the later timestamp winning, so a second device signed in as the
 * same attendee downloads what the first one uploaded.
 */
public class SyncHandler {

    public static final String[] SECTIONS = {"favorites", "notes", "categories", "deletions"};

    public static final String[] NOTE_FIELDS = {"uuid", "title", "body", "timestamp"};

    /**
     * GET sync/{eventUuid} ({} while nothing was uploaded) and POST sync/{eventUuid}/.
     */
    public static void sync(Exchange ex, JsonObject me) throws IOException {
        String key = State.str(me, "uuid") + "/" + ex.segment(4);
        JsonObject store = ex.state.syncStores.get(key);
        if (ex.method.equals("GET")) {
            ex.reply(200, store == null ? new JsonObject() : store);
            return;
        }
        JsonObject upload = ex.body();
        if (store == null) {
            store = new JsonObject();
            ex.state.syncStores.put(key, store);
        }
        for (String section : SECTIONS) {
            JsonObject kept = State.child(store, section);
            JsonObject sent = State.object(upload, section);
            if (sent == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> alias : sent.entrySet()) {
                JsonObject keptEntries = State.child(kept, alias.getKey());
                for (Map.Entry<String, JsonElement> entry : alias.getValue().getAsJsonObject().entrySet()) {
                    JsonObject old = State.object(keptEntries, entry.getKey());
                    long sentTime = entry.getValue().getAsJsonObject().get("timestamp").getAsLong();
                    if (old == null || old.get("timestamp").getAsLong() <= sentTime) {
                        keptEntries.add(entry.getKey(), section.equals("notes") ? noteRecord(entry.getValue().getAsJsonObject()) : entry.getValue());
                    }
                }
            }
        }
        store.addProperty("last_sync", System.currentTimeMillis());
        ex.reply(200, new JsonObject());
    }

    /**
     * A note as the server keeps it: every field of its record, null where the device sent none
     * (the app leaves out a title it never set).
     */
    static JsonObject noteRecord(JsonObject sent) {
        JsonObject record = new JsonObject();
        for (String field : NOTE_FIELDS) {
            record.add(field, sent.has(field) ? sent.get(field) : JsonNull.INSTANCE);
        }
        return record;
    }
}
