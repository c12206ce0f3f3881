/*
 * Handles session reminder broadcasts. onReceive stores the context, notification manager and
 * action in fields that the helpers read, makes sure the reminder channel exists, and builds a
 * NotificationMessage from the intent extras. A receive action records the reminder in the inbox
 * once per session UUID. It then either asks a visible activity to show a dialog or posts a system
 * notification, which may be followed by a group summary. Open and close actions come from
 * PendingIntents built here that target this same receiver, so the extra keys written by the
 * intent builders must match the keys read back in onReceive and buildMessageFromIntent.
 */
package com.sollezo.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.sollezo.LocalizationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.inbox.message.Message;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.EventsListActivity;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.notifications.NotificationMessage;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import unnamed.NotificationExtrasUtils;

public class SessionNotificationReceiver extends BroadcastReceiver {

    /**
     * onReceive assigns this on every broadcast, and every helper below uses it, so calling a
     * helper before onReceive runs leaves it null.
     */
    public Context context;

    /**
     * onReceive fetches this from the context on every broadcast, and the channel, notify and
     * cancel calls in the helpers go through it.
     */
    public NotificationManager notificationManager;

    /**
     * Holds the action of the intent being handled; the three is*Action checks compare against it
     * and treat null as no match.
     */
    public String action;


    /**
     * Create a reminder message and store it in the database.
     *
     * @param message Notification message
     * @return Message to display in messagebox
     */
    public final Message createReminderMessage(NotificationMessage message) {
        // Returns null both for a null message and when any step throws, and handleReceivedMessage
        // checks for that null.
        try {
            if (message == null) {
                return null;
            }

            String messageUri = "meglink://events/" + message.getNotificationEventIdentifier() + "/" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "/" + message.getNotificationUuid();
            message.setNotificationUri(messageUri);
            String messageTitle = LocalizationManager.getString("message_cell_title_session_reminder");
            // The type value 5 is the same one buildMessageFromIntent gives the
            // NotificationMessage. The current time becomes the message timestamp, and the boolean
            // argument is false.
            Message displayedMessage = new Message(message.getNotificationUuid(), 5, Calendar.getInstance().getTimeInMillis(), messageTitle, message.getNotificationContent(), messageUri, false, message.getNotificationEvent());
            displayedMessage.setEventUuidAvailable(message.isEventUuidAvailable());
            // The message is stored before being returned, so the caller can mark it as displayed
            // by its UUID.
            MessageManager.getInstance(context).storeMessage(displayedMessage);
            return displayedMessage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Create notification channel.
     */
    public final void createNotificationChannel() {
        // Notification channels exist only from API 26, so on older devices the channel id passed
        // to the builders has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // The channel id string is reused in the builders and group settings below, so it must be
        // changed in all places together.
        NotificationChannel notificationChannel = new NotificationChannel("group_session_reminder_notifications", LocalizationManager.getString("session_push_notification_channel_title"), NotificationManager.IMPORTANCE_HIGH);

        if (!notificationManager.getNotificationChannels().contains("group_session_reminder_notifications")) {
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.red_color));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Create close intent
     *
     * @param message Notification message
     * @return the PendingIntent
     */
    public final PendingIntent createCloseIntent(NotificationMessage message) {
        Intent actionIntent = new Intent(context, SessionNotificationReceiver.class);
        // Add the operation and extras.
        actionIntent.setAction("PUSH_NOTIFICATION_ACTION_CLOSE");

        if (message != null) {
            actionIntent.putExtra("NOTIFICATION_SESSION_ID", message.getNotificationID());
        }

        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The current time serves as the request code so that each PendingIntent gets its own code
        // and FLAG_UPDATE_CURRENT does not overwrite the extras of another one.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the dismiss action for the group summary. The id -1000 and the group tag match the
     * tag and id used to post the summary, so onReceive's cancel(tag, id) removes that summary.
     */
    private PendingIntent createSummaryCloseIntent(NotificationMessage message) {
        Intent actionIntent = new Intent(context, SessionNotificationReceiver.class);
        actionIntent.setAction("PUSH_NOTIFICATION_ACTION_CLOSE");
        actionIntent.putExtra("NOTIFICATION_SESSION_ID", -1000);
        actionIntent.putExtra("PUSH_NOTIFICATION_GROUP_TAG", message.getNotificationGroup());
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Build a notification message from the shared intent, extracting all the push notification data.
     *
     * @param notificationId notification id
     * @param intent         the received intent
     * @return the notification message
     */
    public final NotificationMessage buildMessageFromIntent(int notificationId, Intent intent) {
        // Any exception while reading extras, formatting or decoding the icon makes this return
        // null, and onReceive skips the event UUID step for a null message.
        try {
            String title = intent.getStringExtra("NOTIFICATION_SESSION_NAME");
            String eventName = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_NAME");
            // The localized template gets the session name and the configured reminder interval,
            // in that order, as its format arguments.
            String text = String.format(LocalizationManager.getString("session_reminder_text"), title, CurrentEventConfigurationProvider.getSessionReminderInterval());
            // The fixed group string matches the channel id, and updateGroupSummary uses it to
            // find sibling notifications.
            NotificationMessage message = new NotificationMessage(notificationId, 5, null, eventName, text, null, "group_session_reminder_notifications", null);
            message.setNotificationMeglinkTitle(title);
            message.setNotificationEventName(eventName);
            message.setNotificationUuid(intent.getStringExtra("NOTIFICATION_SESSION_UUID"));
            message.setNotificationEventIdentifier(intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER"));
            message.setNotificationMeglinkTitle(intent.getStringExtra("NOTIFICATION_SESSION_NAME"));
            message.setNoticationIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Create the open intent
     *
     * @param message the notification message
     * @return the PendingIntent
     */
    public final PendingIntent createOpenIntent(NotificationMessage message, boolean isDialog) {
        Intent actionIntent = new Intent(context, SessionNotificationReceiver.class);

        // Add the operation and extras.
        actionIntent.setAction("PUSH_NOTIFICATION_ACTION_OPEN");

        // A dialog intent carries only the inbox link. Opening from the summary therefore builds a
        // message with no session extras and passes that link on to the events list.
        if (isDialog) {
            actionIntent.putExtra("PUSH_NOTIFICATION_GROUP_MEGLINK", MeglinkUtils.MEGLINK_INBOX);
        } else {
            actionIntent.putExtra("NOTIFICATION_SESSION_ID", message.getNotificationID());
            actionIntent.putExtra("NOTIFICATION_SESSION_NAME", message.getNotificationMeglinkTitle());
            actionIntent.putExtra("NOTIFICATION_SESSION_UUID", message.getNotificationUuid());

            // The event UUID is added only when an event object is present. onReceive later treats
            // the presence of this key as a sign that an event UUID is available.
            if (message.getNotificationEvent() != null) {
                actionIntent.putExtra("NOTIFICATION_SESSION_EVENT_UUID", message.getNotificationEvent().getUuid());
            }

            actionIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", message.getNotificationTitle());
            actionIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", message.getNotificationEventIdentifier());
        }

        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Open the events list with the notification message
     */
    public final void openEventsList(NotificationMessage message, String groupMeglink) {
        // The incoming notification is cancelled by its id before the activity starts, so a tap
        // does not leave the reminder in the tray.
        if (message == null) {
            return;
        }

        notificationManager.cancel(message.getNotificationID());
        // The message is handed over twice, once through the application singleton and once as an
        // intent extra.
        MultiEventsApplication.getInstance().setNotificationMessage(message);
        String messageUri = "meglink://events/" + message.getNotificationEventIdentifier() + "/" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "/" + message.getNotificationUuid();
        LoggingUtils.logEvent(context, null, "navigation", "open_notification_link", messageUri);

        Intent eventsListIntent = new Intent(context, EventsListActivity.class);
        eventsListIntent.setAction("NOTIFICATION_INTENT");
        eventsListIntent.putExtra("PUSH_NOTIFICATION_GROUP_MEGLINK", groupMeglink);
        eventsListIntent.putExtra("BROADCAST_PARAM_NOTIFICATION_MESSAGE", message);
        // NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK replaces
        // any existing task with the events list.
        eventsListIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(eventsListIntent);
    }

    /**
     * Handle the received notification
     *
     * @param message notification
     */
    public final void handleReceivedMessage(NotificationMessage message) {
        // A null message here comes from a failed buildMessageFromIntent, and nothing is shown or
        // stored for it.
        if (message == null) {
            return;
        }

        // check if the message has already been displayed
        if (MessageQueries.getInstance(context).isMessageDisplayed(message.getNotificationUuid())) {
            return;
        }

        Message displayedMessage = createReminderMessage(message);

        // If storing failed, the reminder is still shown but is not marked as displayed, so a
        // later broadcast with the same UUID passes the check above.
        if (displayedMessage != null) {
            message.setNotificationUri(displayedMessage.getDetailViewMeglink());
            MessageManager.getInstance(context).markMessageAsDisplayed(displayedMessage.getUuid());
        }

        // When an app screen is visible, a dialog broadcast replaces the system notification. In
        // that case no group summary is built.
        if (MainUtils.isAnyActivityVisible(context)) {
            BroadcastUtils.sendShowPushNotificationDialogBroadcast(context, message);
        } else {
            showNotification(message);
        }
    }

    /**
     * Each action check does a null-safe comparison against the action string that onReceive
     * stored.
     */
    public final boolean isCloseAction() {
        return action != null && action.equals("PUSH_NOTIFICATION_ACTION_CLOSE");
    }

    public final boolean isReceiveAction() {
        return action != null && action.equals("PUSH_NOTIFICATION_ACTION_RECEIVE");
    }

    public final boolean isOpenAction() {
        return action != null && action.equals("PUSH_NOTIFICATION_ACTION_OPEN");
    }

    /**
     * Update the group summary
     *
     * @param message message
     */
    public final void updateGroupSummary(NotificationMessage message) {
        // getActiveNotifications requires API 23, so on older devices no summary is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        final ArrayList<StatusBarNotification> chatNotifications = new ArrayList<>();
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

        for (StatusBarNotification notification : activeNotifications) {

            // Only notifications in the same group as the message count, and a notification with
            // no group never matches.
            if (message.getNotificationGroup() != null && message.getNotificationGroup().equals(notification.getNotification().getGroup())) {
                chatNotifications.add(notification);
            }
        }

        // A summary is built only when at least two notifications of the group are active, and the
        // one just posted counts as one of them.
        if (chatNotifications.size() > 1) {
            PendingIntent contentIntent = createOpenIntent(message, true);
            PendingIntent closeIntent = createSummaryCloseIntent(message);

            NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, "group_session_reminder_notifications");

            StringBuilder stringWriter = new StringBuilder();
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            for (StatusBarNotification statusBarNotification : chatNotifications) {
                Notification notification = statusBarNotification.getNotification();
                String text = ((String) notification.extras.get(Notification.EXTRA_TEXT));

                if (text != null) {
                    // Text without the ":::" separator is added as one line. Joined text, such as
                    // an earlier summary's content, is split and reversed.
                    if (!text.contains(":::")) {
                        inboxStyle.addLine(text);
                    } else {
                        String[] texts = text.split(":::");
                        List<String> split = new ArrayList<>();
                        Collections.addAll(split, texts);
                        Collections.reverse(split);
                        int size = split.size();

                        // Example: "a ::: b ::: c ::: d ::: e" gives five parts. Reversed, they
                        // are e, d, c, b, a; the first three are added trimmed, then one "+ more"
                        // line.
                        if (split.size() > 3) {
                            size = 3;
                        }

                        for (int i = 0; i < size; i++) {
                            inboxStyle.addLine(split.get(i).trim());
                        }

                        if (split.size() > 3) {
                            inboxStyle.addLine("+ " + LocalizationManager.getString("more"));
                        }
                    }

                    // Each text is prepended with a ":::" suffix, so for texts "A" then "B" the
                    // content becomes "B:::A:::". This is the joined form the branch above splits
                    // again.
                    stringWriter.insert(0, text + ":::");
                }
            }

            summaryBuilder.setStyle(inboxStyle);
            summaryBuilder.setContentTitle(LocalizationManager.getString("new_message"));
            summaryBuilder.setContentText(stringWriter.toString());
            summaryBuilder.setGroup(message.getNotificationGroup());
            summaryBuilder.setGroupSummary(true);
            summaryBuilder.setChannelId("group_session_reminder_notifications");
            summaryBuilder.setAutoCancel(true);
            summaryBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            summaryBuilder.setSmallIcon(R.drawable.notification);
            summaryBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
            // This later setGroup call replaces the group set a few lines above, so the summary
            // ends up in the fixed channel-named group.
            summaryBuilder.setGroup("group_session_reminder_notifications");
            summaryBuilder.setColor(ColorUtils.getPrimaryColor());
            summaryBuilder.addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), closeIntent);
            summaryBuilder.addAction(R.drawable.action_done, LocalizationManager.getString("view"), contentIntent);
            summaryBuilder.setContentIntent(contentIntent);
            Notification notif = summaryBuilder.build();
            // The message's own notification was posted under the default tag, so this cancel with
            // its id removes it once the summary takes over.
            notificationManager.cancel(message.getNotificationID());

            // With exactly two grouped notifications, cancelAll clears every notification this app
            // has posted before the summary is shown.
            if (chatNotifications.size() == 2) {
                notificationManager.cancelAll();
            }

            // The summary uses the message group as its tag and -1000 as its id, which are the
            // same pair that createSummaryCloseIntent sends back for dismissal.
            notificationManager.notify(message.getNotificationGroup(), -1000, notif);
        }
    }

    /**
     * Show the notification
     *
     * @param message notification message
     */
    public final void showNotification(NotificationMessage message) {
        // The view action and the tap on the body share the same open PendingIntent, while dismiss
        // gets its own close intent.
        PendingIntent contentIntent = createOpenIntent(message, false);
        PendingIntent closeIntent = createCloseIntent(message);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "group_session_reminder_notifications")
                .setContentTitle(message.getNotificationTitle())
                .setContentText(message.getNotificationContent())
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                .setContentIntent(contentIntent)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setChannelId("group_session_reminder_notifications")
                .setGroup("group_session_reminder_notifications")
                .addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), closeIntent)
                .addAction(R.drawable.action_done, LocalizationManager.getString("view"), contentIntent)
                .setGroupSummary(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(ColorUtils.getPrimaryColor());

        Notification notification = mBuilder.build();
        // These flags are added to the built notification, so a tap cancels it and the lights and
        // sound defaults apply.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notificationManager.notify(message.getNotificationID(), notification);

        // Group summaries are kept only when the events list feature is disabled.
        if (!AppConfigurationProvider.isEventsListEnabled()) {
            updateGroupSummary(message);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These fields are set before anything else because every helper reads them instead of
        // taking parameters.
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        action = intent.getAction();
        Bundle bundle = intent.getExtras();

        // An intent without extras is ignored completely, before the channel is created.
        if (bundle == null) {
            return;
        }

        createNotificationChannel();
        Random random = new Random();
        // When the intent has no id extra, a random id in 0 to 999 is used, so separate reminders
        // without ids may still reuse the same id.
        int notificationId = intent.getIntExtra("NOTIFICATION_SESSION_ID", random.nextInt(1000));
        String groupMeglink = intent.getStringExtra("PUSH_NOTIFICATION_GROUP_MEGLINK");

        // The action is checked only after the id and link are read, and close handling needs only
        // those two values.
        if (action == null) {
            return;
        }

        if (isCloseAction()) {
            // A single-notification close carries no group tag. The null tag then targets the
            // notification that was posted without a tag under the same id.
            notificationManager.cancel(intent.getStringExtra("PUSH_NOTIFICATION_GROUP_TAG"), notificationId);
            return;
        }

        NotificationMessage message = buildMessageFromIntent(notificationId, intent);

        if (message != null) {
            message.setNotificationEventUuid(NotificationExtrasUtils.getEventUuid(bundle));
            // The UUID counts as available when either the push key or the session key is present,
            // even if the helper returned no value.
            message.setEventUuidAvailable(bundle.containsKey("event_uuid") || bundle.containsKey("NOTIFICATION_SESSION_EVENT_UUID"));
        }

        if (isReceiveAction()) {
            handleReceivedMessage(message);
        } else if (message != null && !MainUtils.isAnyActivityVisible(context) && isOpenAction()) {
            openEventsList(message, groupMeglink);
        } else if (MainUtils.isAnyActivityVisible(context) && isOpenAction()) {
            BroadcastUtils.sendShowPushNotificationDialogBroadcast(context, message);
        }
    }
}
