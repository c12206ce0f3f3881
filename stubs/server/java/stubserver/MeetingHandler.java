/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): meetings and blocked times.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * A speed meeting takes the first slot of the event's meeting hours (networking.json
 * meeting_time_spans, cut into meeting_interval seconds) that is still to come, that neither
 * attendee blocked or has another pending or accepted meeting in, and that leaves a table of
 * meeting_locations free. Times are epoch seconds.
 */
public class MeetingHandler {

    public static final List<String> ACTIVE_STATES = List.of("pending", "accepted");

    public static void handle(Exchange ex, JsonObject me) throws IOException {
        String id = ex.segment(4);
        if (ex.segment(3).equals("blocked_times")) {
            blockedTimes(ex, me);
        } else if (ex.method.equals("POST") && id.equals("speed")) {
            create(ex, me);
        } else if (ex.method.equals("GET") && id.isEmpty()) {
            String eventUuid = ex.query.get("event_uuid");
            String state = ex.query.get("state");
            JsonArray reply = new JsonArray();
            for (JsonObject meeting : ex.state.meetings.values()) {
                if (isParticipant(meeting, me) && meeting.get("event_uuid").getAsString().equals(eventUuid)
                        && (state == null || state.isEmpty() || state.equals(State.str(meeting, "state")))) {
                    reply.add(meetingJson(ex.state, meeting, me));
                }
            }
            ex.reply(200, reply);
        } else {
            JsonObject meeting = ex.state.meetings.get(id);
            if (meeting == null || !isParticipant(meeting, me)) {
                ex.error(404, "meeting_not_found");
            } else if (ex.method.equals("GET")) {
                ex.reply(200, meetingReply(ex.state, meeting, me));
            } else if (ex.method.equals("PUT")) {
                answer(ex, me, meeting);
            } else {
                ex.error(404, "not_found");
            }
        }
    }

    /**
     * POST meetings/speed {event_uuid, invitee_uuid}: the new pending meeting, which the invitee
     * is also sent over the chat server; 422 when one with the invitee is already pending or
     * accepted, or when no slot is free.
     */
    public static void create(Exchange ex, JsonObject me) throws IOException {
        State state = ex.state;
        JsonObject body = ex.body();
        String eventUuid = State.str(body, "event_uuid");
        JsonObject invitee = state.attendees.get(State.str(body, "invitee_uuid"));
        String refusal = state.networkingRefusal(me, eventUuid);
        if (refusal != null || eventUuid == null) {
            ex.error(403, refusal == null ? "no_networking_access" : refusal);
            return;
        }
        if (invitee == null || invitee == me || !DirectoryHandler.isListed(invitee) || !state.isMember(invitee, eventUuid)) {
            ex.error(404, "attendee_not_found");
            return;
        }
        for (JsonObject meeting : state.meetings.values()) {
            if (isParticipant(meeting, me) && isParticipant(meeting, invitee) && eventUuid.equals(State.str(meeting, "event_uuid"))
                    && ACTIVE_STATES.contains(State.str(meeting, "state"))) {
                ex.error(422, "meeting_already_pending");
                return;
            }
        }
        JsonObject event = state.event(eventUuid);
        long interval = event.get("meeting_interval").getAsLong();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement span : event.getAsJsonArray("meeting_time_spans")) {
            long end = span.getAsJsonObject().get("end_time").getAsLong();
            for (long start = span.getAsJsonObject().get("start_time").getAsLong(); start + interval <= end; start += interval) {
                boolean isFree = start > now && !isBusy(state, me, eventUuid, start, start + interval)
                        && !isBusy(state, invitee, eventUuid, start, start + interval);
                String table = isFree ? freeTable(state, event, eventUuid, start, start + interval) : null;
                if (table != null) {
                    JsonObject meeting = new JsonObject();
                    meeting.addProperty("uuid", UUID.randomUUID().toString());
                    meeting.addProperty("event_uuid", eventUuid);
                    meeting.addProperty("state", "pending");
                    meeting.addProperty("start_time", start);
                    meeting.addProperty("end_time", start + interval);
                    meeting.addProperty("initiator", State.str(me, "uuid"));
                    meeting.addProperty("invitee", State.str(invitee, "uuid"));
                    meeting.addProperty("location_en", table);   // the place by language, as the app reads it
                    state.meetings.put(State.str(meeting, "uuid"), meeting);
                    ex.reply(200, meetingReply(state, meeting, me));
                    state.prosody.sendMeeting(meeting, me, invitee);
                    return;
                }
            }
        }
        ex.error(422, "meeting_no_slot_available");
    }

    /**
     * PUT meetings/{uuid} {"state"}: the invitee accepts or rejects a pending meeting; either side
     * cancels a pending or accepted one. The other side is sent the change over the chat server.
     */
    public static void answer(Exchange ex, JsonObject me, JsonObject meeting) throws IOException {
        String newState = State.str(ex.body(), "state");
        String current = State.str(meeting, "state");
        boolean isInvitee = State.str(me, "uuid").equals(State.str(meeting, "invitee"));
        boolean allowed = ("accepted".equals(newState) || "rejected".equals(newState)) ? isInvitee && current.equals("pending")
                : "cancelled".equals(newState) && ACTIVE_STATES.contains(current);
        if (!allowed) {
            ex.error(422, "meeting_state_change_refused");
            return;
        }
        meeting.addProperty("state", newState);
        ex.reply(200, meetingReply(ex.state, meeting, me));
        String other = State.str(meeting, isInvitee ? "initiator" : "invitee");
        ex.state.prosody.sendMeeting(meeting, me, ex.state.attendees.get(other));
    }

    /**
     * GET blocked_times/{eventUuid}/ (the event's meeting slots and the own blocked spans) and
     * PUT blocked_times/{eventUuid} {"availability": {"blocked_time_spans": [...]}}.
     */
    public static void blockedTimes(Exchange ex, JsonObject me) throws IOException {
        String eventUuid = ex.segment(4);
        JsonObject event = ex.state.event(eventUuid);
        String refusal = ex.state.networkingRefusal(me, eventUuid);
        if (event == null || refusal != null) {
            ex.error(event == null ? 404 : 403, event == null ? "event_not_found" : refusal);
            return;
        }
        String key = State.str(me, "uuid") + "/" + eventUuid;
        if (ex.method.equals("PUT")) {
            JsonObject availability = State.object(ex.body(), "availability");
            JsonElement spans = availability == null ? null : availability.get("blocked_time_spans");
            ex.state.blockedTimes.put(key, spans != null && spans.isJsonArray() ? spans.getAsJsonArray() : new JsonArray());
            ex.reply(200, new JsonObject());
            return;
        }
        JsonArray eventSpans = new JsonArray();
        for (JsonElement span : event.getAsJsonArray("meeting_time_spans")) {
            JsonObject slotSpan = span.getAsJsonObject().deepCopy();
            slotSpan.add("interval", event.get("meeting_interval"));
            eventSpans.add(slotSpan);
        }
        JsonObject availability = new JsonObject();
        availability.add("event_time_spans", eventSpans);
        availability.add("blocked_time_spans", ex.state.blockedTimes.getOrDefault(key, new JsonArray()));
        JsonObject reply = new JsonObject();
        reply.add("availability", availability);
        ex.reply(200, reply);
    }

    public static boolean isParticipant(JsonObject meeting, JsonObject attendee) {
        String uuid = State.str(attendee, "uuid");
        return uuid.equals(State.str(meeting, "initiator")) || uuid.equals(State.str(meeting, "invitee"));
    }

    public static boolean overlaps(JsonObject span, long start, long end) {
        return span.get("start_time").getAsLong() < end && start < span.get("end_time").getAsLong();
    }

    public static boolean isBusy(State state, JsonObject attendee, String eventUuid, long start, long end) {
        for (JsonElement blocked : state.blockedTimes.getOrDefault(State.str(attendee, "uuid") + "/" + eventUuid, new JsonArray())) {
            if (overlaps(blocked.getAsJsonObject(), start, end)) {
                return true;
            }
        }
        return state.meetings.values().stream().anyMatch(meeting -> isParticipant(meeting, attendee)
                && ACTIVE_STATES.contains(State.str(meeting, "state")) && overlaps(meeting, start, end));
    }

    public static String freeTable(State state, JsonObject event, String eventUuid, long start, long end) {
        for (JsonElement table : event.getAsJsonArray("meeting_locations")) {
            boolean taken = state.meetings.values().stream().anyMatch(meeting -> eventUuid.equals(State.str(meeting, "event_uuid"))
                    && table.getAsString().equals(State.str(meeting, "location_en"))
                    && ACTIVE_STATES.contains(State.str(meeting, "state")) && overlaps(meeting, start, end));
            if (!taken) {
                return table.getAsString();
            }
        }
        return null;
    }

    /**
     * The reply about one meeting: {"meeting": the meeting}.
     */
    public static JsonObject meetingReply(State state, JsonObject meeting, JsonObject viewer) {
        JsonObject reply = new JsonObject();
        reply.add("meeting", meetingJson(state, meeting, viewer));
        return reply;
    }

    /**
     * The meeting as the app reads it, with both sides as attendee objects.
     */
    public static JsonObject meetingJson(State state, JsonObject meeting, JsonObject viewer) {
        JsonObject json = meeting.deepCopy();
        for (String side : new String[]{"initiator", "invitee"}) {
            json.add(side, state.attendeeJson(state.attendees.get(State.str(meeting, side)), viewer));
        }
        return json;
    }
}
