/*
 * Receives push broadcasts and routes them by action. Receive stores the message in the inbox and
 * shows an alert. Open launches the event list or shows an in-app dialog. Close cancels a
 * notification. Pushes carrying a sync flag only broadcast UPDATE_ALL. onReceive fills the shared
 * context, notificationManager, action and extras fields that every other method reads, so those
 * methods only work after it has run. It parses the extras into a NotificationMessage and loads an
 * optional image off the main thread before dispatchNotification picks a path. All notifications
 * use one channel and group, and a summary can replace two or more active entries.
 */
package com.sollezo.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BitmapCompat;

import com.arasthel.asyncjob.AsyncJob;
import com.sollezo.LocalizationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.inbox.message.Message;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.menu.MenuManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.notifications.NotificationMessage;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

import unnamed.PushExtrasReader;

public class PushNotificationReceiver extends BroadcastReceiver {

    /**
     * Overwritten on each onReceive call; the helper methods below depend on these four values.
     */
    public Context context;
    public NotificationManager notificationManager;
    public Bundle extras;
    public String action;

    /**
     * Builds an unvisited inbox Message of type 3, stamped with the current time. XMPP
     * notifications are returned but not persisted. A null input gives a null result.
     */
    public final Message createAndStoreMessage(NotificationMessage notificationMessage) {
        if (notificationMessage == null) {
            return null;
        }

        // data to create and persist message into DB
        int messageType = 3;
        String messageUuid = notificationMessage.getNotificationUuid();
        long receiveDate = Calendar.getInstance().getTimeInMillis();
        String messageTitle = notificationMessage.getNotificationTitle();
        String messageBody = notificationMessage.getNotificationContent();
        String detailViewMeglink = notificationMessage.getNotificationUri();
        boolean visited = false;
        Message message = new Message(
                messageUuid, messageType, receiveDate,
                messageTitle, messageBody,
                detailViewMeglink, visited, notificationMessage.getNotificationEvent());

        message.setEventUuidAvailable(notificationMessage.isEventUuidAvailable());

        // storing push message
        if (!isXmppNotification(notificationMessage)) {
            MessageManager.getInstance(context).storeMessage(message);
        }

        return message;
    }

    /**
     * Notification channels exist only from Android O, so earlier versions skip this setup.
     */
    public final void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String channelName = LocalizationManager.getString("push_notification_channel_title");
        NotificationChannel notificationChannel = new NotificationChannel("group_push_notifications", channelName, NotificationManager.IMPORTANCE_HIGH);

        if (!notificationManager.getNotificationChannels().contains("group_push_notifications")) {
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);

            int lightColor = ContextCompat.getColor(context, R.color.red_color);
            notificationChannel.setLightColor(lightColor);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // Standard Android pattern format: 0 ms delay, vibrate 1000 ms, then pause 1000 ms.
            long[] vibration = {0L, 1000L, 1000L};
            notificationChannel.setVibrationPattern(vibration);

            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Routes the Dismiss button back to this receiver with the notification id. The request code
     * comes from the current millisecond truncated to int, so intents built in different
     * milliseconds do not overwrite each other's extras under FLAG_UPDATE_CURRENT.
     */
    public final PendingIntent createCloseIntent(NotificationMessage message) {
        Intent closeIntent = new Intent(context, PushNotificationReceiver.class);

        closeIntent.setAction("PUSH_NOTIFICATION_ACTION_CLOSE");
        closeIntent.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_ID", message.getNotificationID());
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createSummaryCloseIntent(NotificationMessage message) {
        Intent closeIntent = new Intent(context, PushNotificationReceiver.class);
        closeIntent.setAction("PUSH_NOTIFICATION_ACTION_CLOSE");
        // -1000 is the same id the summary is posted with, and the group tag is included so the
        // close path can cancel that exact tag/id pair.
        closeIntent.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_ID", -1000);
        closeIntent.putExtra("PUSH_NOTIFICATION_GROUP_TAG", message.getNotificationGroup());
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final NotificationMessage parseNotificationMessage(Intent intent) {
        if(intent == null){
            return null;
        }

        // A broadcast without an id gets a random id from 0 to 999. Open and close intents built
        // later carry that id back, so they target the same notification.
        int notificationId = intent.getIntExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_ID", new Random().nextInt(1000));

        //Setting title
        String title = PushExtrasReader.getTitle(extras);

        // Falls back to the app title when the push has no title.
        if (TextUtils.isEmpty(title)) {
            title = MainUtils.getAppTitle();
        }

        NotificationMessage message = new NotificationMessage(notificationId, 3, PushExtrasReader.getUuid(extras), title, PushExtrasReader.getContent(extras), PushExtrasReader.getMeglink(extras), "group_push_notifications", PushExtrasReader.getType(extras));
        message.setNotificationEventUuid(PushExtrasReader.getEventUuid(extras));
        // Either key counts: the raw push key, or the extra that createOpenIntent writes when it
        // reposts the message.
        message.setEventUuidAvailable(extras.containsKey("event_uuid") || extras.containsKey("BROADCAST_PARAM_PUSH_NOTIFICATION_EVENT_UUID_EXTRA"));

        return message;
    }

    public final PendingIntent createOpenIntent(NotificationMessage message, boolean groupIntent) {
        Intent openIntent = new Intent(context, PushNotificationReceiver.class);

        openIntent.setAction("PUSH_NOTIFICATION_ACTION_OPEN");

        // The summary's tap target carries only the inbox meglink. A single notification carries
        // its id, text, image, link and, if present, the event UUID.
        if (groupIntent) {
            openIntent.putExtra("PUSH_NOTIFICATION_GROUP_MEGLINK", MeglinkUtils.MEGLINK_INBOX);
        } else {
            openIntent.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_ID", message.getNotificationID());
            openIntent.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_MESSAGE_EXTRA", message.getNotificationContent());
            openIntent.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_IMAGE_EXTRA", message.getNotificationImage());
            openIntent.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_MEGLINK_EXTRA", message.getNotificationUri());
            if (message.getNotificationEvent() != null) {
                openIntent.putExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_EVENT_UUID_EXTRA", message.getNotificationEvent().getUuid());
            }
        }
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final void dispatchNotification(Context context, NotificationMessage message, String groupMeglink) {

        // Individual notifications are posted without a tag, so the tag extra is absent and the
        // cancel uses a null tag. The summary close intent supplies the group tag together with id
        // -1000.
        if (isCloseAction()) {
            notificationManager.cancel(extras.getString("PUSH_NOTIFICATION_GROUP_TAG"), message.getNotificationID());
            return;
        }

        // Open behaves differently by visibility: with no visible activity the app is launched,
        // otherwise the message is shown in-app or as a notification.
        if (isReceiveAction()) {
            this.handleReceivedMessage(message);
        }
        else if (!MainUtils.isAnyActivityVisible(context) && isOpenAction()) {
            //Collapse the notification bar.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            openNotificationActivity(message, groupMeglink);
        } else if (MainUtils.isAnyActivityVisible(context) && isOpenAction()) {
            this.showDialogOrNotification(message);
        }
    }

    public final void openNotificationActivity(NotificationMessage message, String groupMeglink) {
        // Removes the tapped notification before navigating, since FLAG_AUTO_CANCEL does not apply
        // when the tap arrives through this broadcast.
        notificationManager.cancel(message.getNotificationID());
        MultiEventsApplication.getInstance().setNotificationMessage(message);
        LoggingUtils.logEvent(context, null, "navigation", "open_notification_link", message.getNotificationUri());

        Intent startIntent = new Intent(context, EventsListActivity.class);
        startIntent.setAction("NOTIFICATION_INTENT");
        startIntent.putExtra("PUSH_NOTIFICATION_GROUP_MEGLINK", groupMeglink);
        startIntent.putExtra("BROADCAST_PARAM_NOTIFICATION_MESSAGE", message);
        // CLEAR_TASK together with NEW_TASK replaces any existing task, so the event list starts
        // fresh with the message.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(startIntent);
    }

    public final void handleReceivedMessage(NotificationMessage message) {

        if (message == null) {
            return;
        }

        // stop process if message was displayed
        boolean isDisplayed = MessageQueries.getInstance(context).isMessageDisplayed(message.getNotificationUuid());
        if (isDisplayed) {
            return;
        }

        // Storage failures are only printed; the alert is still shown with the original link.
        try {
            Message messageEntity = createAndStoreMessage(message);
            if (messageEntity != null) {
                // update notification message meglink with messageCenter detailViewMeglink
                if (!isXmppNotification(message)) {
                    // Points the notification's link at the inbox detail view of the stored
                    // message.
                    message.setNotificationUri(messageEntity.getDetailViewMeglink());
                }

                // mark this message as displayed
                MessageManager.getInstance(context).markMessageAsDisplayed(messageEntity.getUuid());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialogOrNotification(message);
    }

    /**
     * Null-safe comparisons, because a broadcast may arrive without an action.
     */
    public final boolean isCloseAction() {
        return this.action != null && this.action.equals("PUSH_NOTIFICATION_ACTION_CLOSE");
    }

    public final boolean isOpenAction() {
        return this.action != null && this.action.equals("PUSH_NOTIFICATION_ACTION_OPEN");
    }

    public final boolean isReceiveAction() {
        return this.action != null && this.action.equals("PUSH_NOTIFICATION_ACTION_RECEIVE");
    }

    public final boolean isXmppNotification(NotificationMessage message) {
        if (message == null) {
            return false;
        }

        String messageType = message.getNotificationType();
        // Case-insensitive, so "XMPP_NOTIFICATION" also counts.
        return messageType != null && messageType.equalsIgnoreCase("xmpp_notification");
    }

    public final void updateGroupSummary(NotificationMessage message) {

        // getActiveNotifications needs API 23, so older versions never get a summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // get all active notifications belonging to the current group
        ArrayList<StatusBarNotification> notifications = new ArrayList<>();
        for (StatusBarNotification element : notificationManager.getActiveNotifications()) {
            // A message without a group matches nothing, so no summary is built.
            if (message.getNotificationGroup() != null && message.getNotificationGroup().equals(element.getNotification().getGroup())) {
                notifications.add(element);
            }
        }

        // summarize the group if there are at least two pending messages, the inbox item exists and the attendee is logged in
        if (notifications.size() > 1 && MenuManager.getInstance(context).hasInboxItem() && AppConfigurationProvider.isAppLevelLoginEnabled() && NetworkingManager.getInstance(context).isAttendeeLogged()) {
            PendingIntent touchIntent = createOpenIntent(message, true);
            PendingIntent closeIntent = createSummaryCloseIntent(message);

            NotificationCompat.Builder bldr = new NotificationCompat.Builder(context, "group_push_notifications");
            StringBuilder sb = new StringBuilder();
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            for (StatusBarNotification element : notifications) {
                Notification notification = element.getNotification();
                // A previous summary stores its entries in EXTRA_TEXT joined with ":::". Example:
                // entries A then B produce "B:::A:::". Splitting drops the trailing empty piece,
                // giving [B, A], and reversing gives [A, B].
                String notificationMessage = (String) notification.extras.get(Notification.EXTRA_TEXT);

                if (notificationMessage != null) {

                    if (!notificationMessage.contains(":::")) {
                        inboxStyle.addLine(notificationMessage);
                    } else {
                        String[] texts = notificationMessage.split(":::");
                        ArrayList<String> elements = new ArrayList<>();
                        Collections.addAll(elements, texts);

                        Collections.reverse(elements);

                        // At most three lines come from one joined text; with five entries, three
                        // lines are shown plus a "+ more" line.
                        int maxNotifications = 3;
                        int count = elements.size();

                        if(elements.size() > maxNotifications){
                            count = maxNotifications;
                        }

                        for (int i = 0; i < count; i++) {
                            inboxStyle.addLine(elements.get(i).trim());
                        }

                        if(elements.size() > maxNotifications) {
                            inboxStyle.addLine("+ " + LocalizationManager.getString("more"));
                        }
                    }

                    // Each text is prepended with a delimiter, so later notifications come first
                    // in the new joined text that the next summary splits again.
                    notificationMessage += ":::";
                    sb.insert(0, notificationMessage);
                }
            }

            // update notification text
            bldr.setStyle(inboxStyle);
            bldr.setContentTitle(LocalizationManager.getString("new_message"));
            bldr.setContentText(sb.toString());
            bldr.setGroup(message.getNotificationGroup());
            bldr.setGroupSummary(true);
            bldr.setChannelId("group_push_notifications");
            bldr.setAutoCancel(true);
            bldr.setPriority(Notification.PRIORITY_HIGH);
            bldr.setSmallIcon(R.drawable.notification);
            bldr.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
            // Overrides the group set a few lines above with the fixed group name.
            bldr.setGroup("group_push_notifications");
            bldr.setColor(ColorUtils.getPrimaryColor());
            bldr.addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), closeIntent);
            bldr.addAction(R.drawable.action_done, LocalizationManager.getString("view"), touchIntent);
            bldr.setContentIntent(touchIntent);

            Notification notification = bldr.build();

            // cancel last added notification
            notificationManager.cancel(message.getNotificationID());

            // if there are only two elements, cancel all of them to replace them with the summary
            if (notifications.size() == 2) {
                notificationManager.cancelAll();
            }

            // show the group summary notification
            notificationManager.notify(message.getNotificationGroup(), -1000, notification);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if(intent == null){
            return;
        }

        // Stored before anything else, because every helper reads these fields instead of taking
        // parameters.
        this.context = context;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        action = intent.getAction();
        extras = intent.getExtras();

        if(extras == null){
            return;
        }

        //HANDLING DOWNLOAD UPDATES
        boolean sync = PushExtrasReader.getSyncFlag(extras).equals("1") || PushExtrasReader.getSyncFlag(extras).equals("true");
        if (sync) {
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_ALL);
            return;
        }

        ensureNotificationChannel();
        // The channel is ensured before any notification can be posted on it.
        final NotificationMessage notificationMessage = parseNotificationMessage(intent);

        final String imageUrl = intent.getExtras().getString("imageUrl");

        AsyncJob.AsyncJobBuilder<Bitmap> asyncJobBuilder = new AsyncJob.AsyncJobBuilder<>();

        // Downloads the image off the main thread. A failed download, or a bitmap whose allocation
        // exceeds 1,000,000 bytes, yields null.
        asyncJobBuilder.doInBackground(() -> {
                    Bitmap bitmap = null;

                    try {
                        Bitmap bitmapFromUrl = ImageUtils.getBitmapFromUrl(context, imageUrl);

                        if (bitmapFromUrl == null) {
                            return null;
                        }
                        // skip images larger than 1 MB
                        if (BitmapCompat.getAllocationByteCount(bitmapFromUrl) <= 1000000) {
                            bitmap = bitmapFromUrl;
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    return bitmap;
                })
                .doWhenFinished(bitmap -> {
                    // Without a usable image, the app icon is set as the notification icon so the
                    // large icon is never empty.
                    if (notificationMessage != null) {
                        if (bitmap != null) {
                            notificationMessage.setNotificationImage(bitmap);
                        } else {
                            notificationMessage.setNoticationIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
                        }
                    }

                    // An open intent from a summary carries the inbox meglink; otherwise the
                    // message's own link is used.
                    dispatchNotification(context, notificationMessage, intent.hasExtra("PUSH_NOTIFICATION_GROUP_MEGLINK") ? intent.getStringExtra("PUSH_NOTIFICATION_GROUP_MEGLINK") : notificationMessage.getNotificationUri());

                }).create().start();
    }

    public final void showNotification(NotificationMessage message) {
        PendingIntent openIntent = createOpenIntent(message, false);
        PendingIntent closeIntent = createCloseIntent(message);

        // Prefers the downloaded image and falls back to the icon set in onReceive.
        Bitmap notificationImage = message.getNotificationImage();

        if (notificationImage == null) {
            notificationImage = message.getNoticationIcon();
        }

        //Building notification
        NotificationCompat.Builder bldr = new NotificationCompat.Builder(context, "group_push_notifications")
                .setContentTitle(message.getNotificationTitle())
                .setContentText(message.getNotificationContent())
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(notificationImage)
                .setContentIntent(openIntent)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setChannelId("group_push_notifications")
                .setGroup("group_push_notifications")
                .addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), closeIntent)
                .addAction(R.drawable.action_done, LocalizationManager.getString("view"), openIntent)
                .setGroupSummary(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(ColorUtils.getPrimaryColor());

        Notification notification = bldr.build();

        // These legacy flags and defaults mainly affect pre-O devices; on O and later the channel
        // settings govern lights and sound.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Posted without a tag, which is why the close path cancels with a null tag for individual
        // notifications.
        notificationManager.notify(message.getNotificationID(), notification);

        // Group summaries are only built when the events list is disabled.
        if (!AppConfigurationProvider.isEventsListEnabled()) {
            updateGroupSummary(message);
        }
    }

    public final void showDialogOrNotification(NotificationMessage message) {
        // While the app is in the foreground, the message goes to an in-app dialog through a
        // broadcast instead of the status bar.
        if (MainUtils.isAnyActivityVisible(context)) {
            BroadcastUtils.sendPushNotificationDialogBroadcast(context, message);
        } else {
            showNotification(message);
        }
    }
}
