/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): the push messages of the inbox.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The messages of stubs/server/data/push_messages.json, with each attendee's read state
 * ("unread", "read" or "deleted"). The query carries session_token (a session or the public
 * token) and uuid (the app's api key).
 */
public class PushHandler {

    /**
     * GET /v1/push_messages[?event_uuid=E] ({"push_messages": [...]} with ETag; with an event,
     * the general messages and that event's ones), GET /v1/push_messages/{uuid} and PATCH /v1/push_messages
     * {"push_messages": [{uuid, read_status}]}.
     */
    public static void handle(Exchange ex) throws IOException {
        State state = ex.state;
        String token = ex.query.get("session_token");
        JsonObject me = state.sessionAttendee(token);
        if (me == null && (ex.method.equals("PATCH") || !state.isPublicToken(token))) {
            ex.error(401, "invalid_session_token");
            return;
        }
        if (state.appKey != null && !state.appKey.equals(ex.query.get("uuid"))) {
            ex.error(404, "unknown_app");
            return;
        }
        String readerKey = me == null ? null : State.str(me, "uuid") + "/";
        if (ex.method.equals("PATCH")) {
            JsonArray changes = ex.body().getAsJsonArray("push_messages");
            for (JsonElement change : changes == null ? new JsonArray() : changes) {
                JsonObject message = change.getAsJsonObject();
                state.readStates.put(readerKey + State.str(message, "uuid"), State.str(message, "read_status"));
            }
            ex.reply(200, new JsonObject());
            return;
        }
        String eventUuid = ex.query.get("event_uuid");
        JsonArray messages = new JsonArray();
        for (JsonElement element : state.pushMessages) {
            JsonObject message = element.getAsJsonObject().deepCopy();
            String readStatus = readerKey == null ? null : state.readStates.get(readerKey + State.str(message, "uuid"));
            message.addProperty("read_status", readStatus == null ? "unread" : readStatus);
            if (State.str(message, "uuid").equals(ex.segment(2))) {
                ex.reply(200, message);
                return;
            }
            String messageEvent = State.str(message, "event_uuid");
            if (messageEvent == null || eventUuid == null || messageEvent.equals(eventUuid)) {
                messages.add(message);
            }
        }
        if (!ex.segment(2).isEmpty()) {
            ex.error(404, "push_message_not_found");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("push_messages", messages);
        ex.reply(200, reply, State.etag(reply));
    }
}
