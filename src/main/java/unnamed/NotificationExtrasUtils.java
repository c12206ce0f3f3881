package unnamed;

import android.os.Bundle;

import com.sollezo.constants.Constants;

/**
 * Reads the event of a notification from its extras: a push names it under "event_uuid", a
 * session reminder (SessionReminderManager) under NOTIFICATION_SESSION_EVENT_UUID.
 */
public class NotificationExtrasUtils {

    public static String getEventUuid(Bundle extras) {
        String eventUuid = extras.getString(Constants.PUSH_MESSAGES_JSON_EVENT_UUID);
        if (eventUuid == null) {
            eventUuid = extras.getString(Constants.NOTIFICATION_SESSION_EVENT_UUID);
        }
        return eventUuid;
    }
}
