/*
 * Feeds push messages into the running app through AppHost.step and checks where each one lands.
 * With the app in front, a push shows as a snackbar and posts no notification. In the background
 * it becomes a system notification whose tap reopens MainActivity on the message. A sync push only
 * refreshes content and leaves the inbox badge text unchanged. A second test calls the messaging
 * service directly and checks that a message from a foreign sender, or one with no payload, sends
 * no broadcast.
 */
package com.sollezo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Pushes from the stand-in push service: in-app snackbar or notification, opened through the app, and the silent sync push. */
@RunWith(ProvidersRunner.class)
public class PushNotificationTest {
    /**
     * JUnit applies the rule around each test method, and both tests reach the app, its top
     * activity and the server through it.
     */
    @Rule public final RunningApp app = new RunningApp();

    /**
     * Counts every notification posted so far, so the figure only grows over the test: 0 after the
     * in-app push, 1 after the background one.
     */
    public int notifications() {
        return shadowOf(app.app().getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void pushShownInAppOrAsNotificationOpensItsMessageAndSyncPushUpdatesContent() throws Exception {
        // Passes consent, the event pick and the terms first, so the screens asserted later are
        // the app's own screens and not these prompts.
        app.launchAndConsent().tap("Berlin").tap("I accept");

        // the app in front: a snackbar, whose action opens the stored message
        assertTrue(AppHost.step("push=uuid=7f3b9e10-0003-4d2a-8b55-000000000003&title=Room change"
                + "&body=The AI workshop moves to room B2.&meglink=meglink://news/collection"));
        // settle runs the queued work before the screen is read; the snackbar repeats the push
        // body and offers the Show action.
        app.settle().assertShows("The AI workshop moves to room B2.", "Show");
        // While the app is in front, the push must not also post a system notification.
        assertEquals(0, notifications());
        app.tap("Show").assertShows("Room change", "The AI workshop moves to room B2.", "View");

        // the app in the background: a notification; tapping it opens the message through the events list
        AppHost.home();
        assertTrue(AppHost.step("push=uuid=7f3b9e10-0004-4d2a-8b55-000000000004&title=Lunch"
                + "&body=Lunch is served in the foyer.&meglink=meglink://news/collection"));
        app.settle();
        // Exactly one, because the earlier in-app push added none.
        assertEquals(1, notifications());
        // The notification is found by the start of its body text.
        assertTrue(AppHost.tapNotification("Lunch is served"));
        app.settle().assertShows("Lunch", "Lunch is served in the foyer.", "View");
        // The tap leads through the app's main activity and not through a separate screen.
        assertEquals(MainActivity.class, app.top.getClass());
        app.tap("View").assertShows("Programme published");

        // a silent sync push: no message, no notification, the content update runs
        String unread = MessageManager.getInstance(app.app()).getInboxBadgeText(3);
        // The badge text is read before the sync push, with the same argument 3 in both reads, so
        // the later equality shows that no inbox message was added.
        assertTrue(AppHost.step("push=sync=1"));
        app.settle();
        // The toast is the only visible sign that the content update ran.
        assertEquals("The content is up to date.", ShadowToast.getTextOfLatestToast());
        assertEquals(unread, MessageManager.getInstance(app.app()).getInboxBadgeText(3));
    }

    @Test
    public void onlyDataMessagesFromTheConfiguredSenderReachTheReceiver() {
        // Robolectric builds and creates the service so its onCreate runs, and onMessageReceived
        // is then called by hand.
        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        int broadcasts = shadowOf(app.app()).getBroadcastIntents().size();   // the system's own (connectivity) before
        Bundle other = new Bundle();
        other.putString("from", "another-sender");
        other.putString("body", "Not for this app");
        // A message from a foreign sender with a body.
        service.onMessageReceived(new RemoteMessage(other));
        Bundle empty = new Bundle();
        // The configured sender, but no keys besides from.
        empty.putString("from", com.sollezo.push.amazon.AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID);
        service.onMessageReceived(new RemoteMessage(empty));
        // An unchanged count means neither message produced a broadcast.
        assertEquals(broadcasts, shadowOf(app.app()).getBroadcastIntents().size());
    }
}
