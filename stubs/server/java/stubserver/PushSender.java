/*
 * Stand-in for the push services (AWS SNS sending through Firebase Cloud Messaging), which are not
 * rebuilt: it delivers a push message to the app's messaging service on this device (Robolectric),
 * as FCM does, for this app's runs and tests (README, "Stand-ins").
 */
package stubserver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sollezo.push.amazon.AWSConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

/**
 * A push arrives as FCM hands it over: the service the manifest registers for
 * com.google.firebase.MESSAGING_EVENT is created, gets a RemoteMessage whose data map is the
 * message and whose sender is the one the app was set up with (AWSConfiguration), and is
 * destroyed again.
 */
public class PushSender {

    /**
     * Delivers the data map (keys the app reads: title, body, uuid, meglink, type, event_uuid,
     * sync, imageUrl); false when the app registers no messaging service.
     */
    public static boolean deliver(Context context, Map<String, String> data) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(event, 0);
        if (service == null) {
            return false;
        }
        Bundle message = new Bundle();
        message.putString("from", AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putString(entry.getKey(), entry.getValue());
        }
        Class<? extends Service> serviceClass;
        try {
            serviceClass = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest names a missing service", e);
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, event).create();
        ((FirebaseMessagingService) controller.get()).onMessageReceived(new RemoteMessage(message));
        controller.destroy();
        return true;
    }
}
