/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): the attendee directory and tags.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * An event's directory lists the verified attendees who take part in its networking and are
 * neither opted out nor hidden, in sections by the first letter of the last name.
 */
public class DirectoryHandler {

    /**
     * GET attendees?event_uuid=E&meta_data_only=1 (sections [{label, count, url}]),
     * attendees?event_uuid=E&section=S ({items, count, URL} with ETag) and attendees/{uuid}.
     */
    public static void attendees(Exchange ex, JsonObject me) throws IOException {
        State state = ex.state;
        String eventUuid = ex.query.get("event_uuid");
        String refusal = state.networkingRefusal(me, eventUuid);
        if (refusal != null) {
            ex.error(403, refusal);
            return;
        }
        if (!ex.segment(4).isEmpty()) {
            JsonObject attendee = state.attendees.get(ex.segment(4));
            if (attendee == null || !isListed(attendee)) {
                ex.error(404, "attendee_not_found");
                return;
            }
            JsonObject json = state.attendeeJson(attendee, me);
            ex.reply(200, json, State.etag(json));
            return;
        }
        if (state.event(eventUuid) == null) {
            ex.error(404, "event_not_found");
            return;
        }
        Map<String, List<JsonObject>> sections = state.attendees.values().stream()
                .filter(attendee -> isListed(attendee) && state.isMember(attendee, eventUuid))
                .sorted(Comparator.comparing(attendee -> (State.str(attendee, "last_name") + " "
                        + State.str(attendee, "first_name")).toLowerCase()))
                .collect(Collectors.groupingBy(DirectoryHandler::sectionLabel, LinkedHashMap::new, Collectors.toList()));
        if ("1".equals(ex.query.get("meta_data_only"))) {
            JsonArray reply = new JsonArray();
            sections.forEach((label, members) -> {
                JsonObject section = new JsonObject();
                section.addProperty("label", label);
                section.addProperty("count", members.size());
                section.addProperty("url", sectionUrl(state, eventUuid, label));
                reply.add(section);
            });
            ex.reply(200, reply);
            return;
        }
        String label = ex.query.get("section");
        JsonArray items = new JsonArray();
        for (JsonObject attendee : sections.getOrDefault(label, List.of())) {
            items.add(state.attendeeJson(attendee, me));
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("count", items.size());
        reply.addProperty("URL", sectionUrl(state, eventUuid, label));
        ex.reply(200, reply, State.etag(reply));
    }

    /**
     * GET tags/{eventUuid}: {"tags": {"available": the event's tags, "<eventUuid>": the own ones}},
     * for every verified account (the app takes a 403 here for an account not activated).
     */
    public static void tags(Exchange ex, JsonObject me) throws IOException {
        String eventUuid = ex.segment(4);
        JsonObject event = ex.state.event(eventUuid);
        if (event == null) {
            ex.error(404, "event_not_found");
            return;
        }
        JsonObject tags = new JsonObject();
        tags.add("available", event.get("tags"));
        JsonObject ownTags = State.object(me, "tags");
        JsonElement own = ownTags == null ? null : ownTags.get(eventUuid);
        tags.add(eventUuid, own == null ? new JsonArray() : own);
        JsonObject reply = new JsonObject();
        reply.add("tags", tags);
        ex.reply(200, reply);
    }

    public static boolean isListed(JsonObject attendee) {
        return State.bool(attendee, "verified") && !State.bool(attendee, "opted_out") && !State.bool(attendee, "hidden_in_app");
    }

    public static String sectionLabel(JsonObject attendee) {
        String lastName = State.str(attendee, "last_name");
        char first = lastName == null || lastName.isEmpty() ? '#' : Character.toUpperCase(lastName.charAt(0));
        return Character.isLetter(first) ? String.valueOf(first) : "#";
    }

    public static String sectionUrl(State state, String eventUuid, String label) {
        String section = URLEncoder.encode(label == null ? "" : label, StandardCharsets.UTF_8);
        return state.networkUrl("attendees?event_uuid=" + eventUuid + "&section=" + section);
    }
}
