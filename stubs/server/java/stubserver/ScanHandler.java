/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): badge scans.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Each attendee's scans are {scan_id, uuid, scan_timestamp (s)} (seeded from
 * stubs/server/data/scans.json); their details come from the badge records of
 * stubs/server/data/badges.json, keyed by the scanned id.
 */
public class ScanHandler {

    /**
     * GET globit_scans ({"scans": [...]} with ETag), POST globit_scans {"device_id", "scans":
     * [{scan_id, scan_timestamp}]} (the details of the posted scans) and GET globit_scans/{uuid} (the
     * scan the app opens by the uuid the server gave it).
     */
    public static void handle(Exchange ex, JsonObject me) throws IOException {
        Map<String, JsonObject> scans = ex.state.scans.computeIfAbsent(State.str(me, "uuid"), key -> new LinkedHashMap<>());
        String scanId = ex.segment(4);
        JsonArray list = new JsonArray();
        if (ex.method.equals("POST")) {
            JsonArray posted = ex.body().getAsJsonArray("scans");
            for (JsonElement element : posted == null ? new JsonArray() : posted) {
                JsonObject sent = element.getAsJsonObject();
                JsonObject scan = scans.computeIfAbsent(State.str(sent, "scan_id"), id -> {
                    JsonObject kept = new JsonObject();
                    kept.addProperty("scan_id", id);
                    kept.addProperty("uuid", UUID.randomUUID().toString());
                    kept.add("scan_timestamp", sent.get("scan_timestamp"));
                    return kept;
                });
                list.add(scanJson(ex.state, scan));
            }
            JsonObject reply = new JsonObject();
            reply.add("scans", list);
            ex.reply(200, reply);
        } else if (!scanId.isEmpty()) {
            JsonObject scan = scans.values().stream().filter(kept -> scanId.equals(State.str(kept, "uuid"))).findFirst().orElse(null);
            if (scan == null) {
                ex.error(404, "scan_not_found");
                return;
            }
            JsonObject json = scanJson(ex.state, scan);
            ex.reply(200, json, State.etag(json));
        } else {
            scans.values().forEach(scan -> list.add(scanJson(ex.state, scan)));
            JsonObject reply = new JsonObject();
            reply.add("scans", list);
            ex.reply(200, reply, State.etag(reply));
        }
    }

    /**
     * The scan with the details of its badge (an unknown badge gives the scan alone).
     */
    public static JsonObject scanJson(State state, JsonObject scan) {
        JsonObject badge = State.object(state.badges, State.str(scan, "scan_id"));
        JsonObject json = badge == null ? new JsonObject() : badge.deepCopy();
        for (Map.Entry<String, JsonElement> entry : scan.entrySet()) {
            json.add(entry.getKey(), entry.getValue());
        }
        String firstName = State.str(json, "first_name");
        String lastName = State.str(json, "last_name");
        if (lastName != null && !lastName.isEmpty()) {
            json.addProperty("first_letter", lastName.substring(0, 1).toUpperCase());
            json.addProperty("FULL_NAME", (firstName == null ? "" : firstName + " ") + lastName);
        }
        return json;
    }
}
