/*
 * Accepts Firebase messages only from the configured sender and passes each non-empty data payload
 * on to PushNotificationReceiver as a broadcast with a fixed action. Token renewal is left to the
 * base service.
 */
package com.sollezo.push;

import android.content.Intent;

import com.sollezo.push.amazon.AWSConfiguration;
import com.sollezo.receiver.PushNotificationReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Returns false for a null sender instead of throwing, because the null check runs before
     * equals.
     */
    public final boolean isGcmSenderId(final String senderId) {
        return senderId != null && senderId.equals(AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID);
    }

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        // Messages from any other sender are dropped before their payload is read.
        if (!isGcmSenderId(remoteMessage.getFrom())) return;
        Map<String, String> data = remoteMessage.getData();
        // An empty data map produces no broadcast at all.
        if (data.size() > 0) {
            Intent intent = new Intent(this, PushNotificationReceiver.class);
            intent.setAction(AWSConfiguration.PUSH_NOTIFICATION_ACTION_RECEIVE);
            for (String key: data.keySet()) {
                // Keys are copied unchanged, so the receiver reads extras under the same names the
                // sender used in the data payload.
                intent.putExtra(key, data.get(key));
            }
            this.sendBroadcast(intent);
        }
    }

    @Override
    public void onNewToken(@NotNull String token) {
        super.onNewToken(token);
    }
}
