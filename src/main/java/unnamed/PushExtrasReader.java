package unnamed;

import android.os.Bundle;

import com.sollezo.constants.Constants;
import com.sollezo.push.amazon.AWSConfiguration;

/**
 * Reads a push notification's fields from intent extras. A push arrives with the keys of its data
 * map (CustomFirebaseMessagingService copies them one to one, named like the push_messages JSON);
 * an intent that PushNotificationReceiver builds itself carries the BROADCAST_PARAM_* keys
 * instead, so each getter falls back to those.
 */
public class PushExtrasReader {

    public static String getTitle(Bundle extras) {
        return read(extras, Constants.PUSH_MESSAGES_JSON_TITLE, AWSConfiguration.BROADCAST_PARAM_PUSH_NOTIFICATION_TITLE_EXTRA);
    }

    public static String getUuid(Bundle extras) {
        return read(extras, Constants.PUSH_MESSAGES_JSON_UUID, AWSConfiguration.BROADCAST_PARAM_PUSH_NOTIFICATION_UUID_EXTRA);
    }

    public static String getContent(Bundle extras) {
        return read(extras, Constants.PUSH_MESSAGES_JSON_BODY, AWSConfiguration.BROADCAST_PARAM_PUSH_NOTIFICATION_MESSAGE_EXTRA);
    }

    public static String getMeglink(Bundle extras) {
        return read(extras, Constants.PUSH_MESSAGES_JSON_MEGLINK, AWSConfiguration.BROADCAST_PARAM_PUSH_NOTIFICATION_MEGLINK_EXTRA);
    }

    /**
     * "xmpp_notification" marks a chat message notification.
     */
    public static String getType(Bundle extras) {
        return read(extras, "type", null);
    }

    public static String getEventUuid(Bundle extras) {
        return read(extras, Constants.PUSH_MESSAGES_JSON_EVENT_UUID, AWSConfiguration.BROADCAST_PARAM_PUSH_NOTIFICATION_EVENT_UUID_EXTRA);
    }

    /**
     * "1" or "true" asks for a data update instead of a notification. Never null, since the
     * receiver compares it directly.
     */
    public static String getSyncFlag(Bundle extras) {
        String sync = read(extras, "sync", null);
        return sync == null ? "" : sync;
    }

    public static String read(Bundle extras, String pushKey, String broadcastKey) {
        if (extras == null) {
            return null;
        }
        String value = extras.getString(pushKey);
        if (value == null && broadcastKey != null) {
            value = extras.getString(broadcastKey);
        }
        return value;
    }
}
