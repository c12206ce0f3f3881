/*
 * Sends in-app signals in two ways. BroadcastEvent objects are posted to the default EventBus for
 * subscribers, and Android Intents are broadcast for the push-notification and session-reminder
 * receivers. The EventBus helpers wrap an action, plus an optional Bundle, in an event. Intent
 * helpers set this app's package on action-only intents, and the session reminder names its
 * receiver class directly.
 */
package com.sollezo.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollezo.constants.NetworkingConstants;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.notifications.NotificationMessage;
import com.sollezo.receiver.SessionNotificationReceiver;

import org.greenrobot.eventbus.EventBus;

public class BroadcastUtils {

    public static void sendBroadcastEvent(BroadcastEvent.BroadcastEventAction action){
        BroadcastEvent event = new BroadcastEvent(action);
        EventBus.getDefault().post(event);
    }

    public static void sendBroadcastEvent(BroadcastEvent event){
        EventBus.getDefault().post(event);
    }

    public static void sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction action, Bundle bundle){
        BroadcastEvent event = new BroadcastEvent(action);
        event.setBundle(bundle);
        sendBroadcastEvent(event);
    }

    /**
     * The payload may be a Meglink, stored as a Parcelable, a NetworkResult, stored as
     * Serializable, or a String, all under "BROADCAST_PARAM". A null payload, an empty string or
     * any other type leaves the bundle empty, but the event is still posted with it.
     */
    public static void sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction action, Object meglink) {
        BroadcastEvent broadcastEvent = new BroadcastEvent(action);
        Bundle bundle = new Bundle();

        if (meglink != null) {
            if (meglink instanceof Meglink)
                bundle.putParcelable("BROADCAST_PARAM", (Meglink) meglink);
            else if (meglink instanceof NetworkingConstants.NetworkResult)
                bundle.putSerializable("BROADCAST_PARAM", (NetworkingConstants.NetworkResult) meglink);
            else if (meglink instanceof String) {
                String uri = (String) meglink;
                if (!TextUtils.isEmpty(uri))
                    bundle.putString("BROADCAST_PARAM", uri);
            }
        }

        broadcastEvent.setBundle(bundle);
        sendBroadcastEvent(broadcastEvent);
    }

    public static void sendPushNotificationDialogBroadcast(Context context, NotificationMessage notificationMessage) {
        // Both null checks return silently without broadcasting.
        if (context == null) return;

        if (notificationMessage == null) return;

        Bitmap avatar = notificationMessage.getNotificationImage();

        Intent i = new Intent("PUSH_NOTIFICATION_INTENT_ACTION");
        // Setting the package limits delivery to this app's receivers.
        i.setPackage(context.getPackageName());
        String message = notificationMessage.getNotificationContent();
        i.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_MESSAGE_EXTRA", message);
        i.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_IMAGE_EXTRA", avatar);
        i.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_MEGLINK_EXTRA", notificationMessage.getNotificationUri());
        // The event UUID extra is added only when the message has an event, so receivers must
        // handle its absence.
        if (notificationMessage.getNotificationEvent() != null)
            i.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_EVENT_UUID_EXTRA", notificationMessage.getNotificationEvent().getUuid());
        context.sendBroadcast(i);
    }

    public static void sendSessionReminderBroadcast(Context context, int notificationSessionId) {
        if (context == null) return;

        // An explicit intent aimed at SessionNotificationReceiver, carrying the session id the
        // receiver needs to act on.
        Intent intent = new Intent(context, SessionNotificationReceiver.class);
        intent.setAction("PUSH_NOTIFICATION_ACTION_CLOSE");
        intent.putExtra("NOTIFICATION_SESSION_ID", notificationSessionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.sendBroadcast(intent);
    }

    public static void sendShowPushNotificationDialogBroadcast(Context context, NotificationMessage notificationMessage) {
        if (context == null) return;

        if (notificationMessage == null) return;

        Intent i = new Intent("SESSION_NOTIFICATION_INTENT_ACTION");
        i.setPackage(context.getPackageName());
        // The content goes under the standard EXTRA_TEXT key, while the session UUID and event
        // details use this app's own keys.
        i.putExtra(Intent.EXTRA_TEXT, notificationMessage.getNotificationContent());
        i.putExtra("NOTIFICATION_SESSION_UUID", notificationMessage.getNotificationUuid());
        i.putExtra("NOTIFICATION_SESSION_EVENT_NAME", notificationMessage.getNotificationEventName());
        i.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", notificationMessage.getNotificationEventIdentifier());
        context.sendBroadcast(i);
    }
}
