/*
 * Turns the pending notification held by the application singleton into a meglink to open, marking
 * the matching inbox message and the notification as read. It then clears the pending slot, so a
 * second call returns null until a new notification is stored.
 */
package com.sollezo.notifications;

import android.content.Context;

import com.sollezo.MultiEventsApplication;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.meglinks.MeglinkUtils;

public class NotificationLauncher {
    public final MessageManager messageManager;
    public NotificationLauncher(Context context) {
        messageManager = MessageManager.getInstance(context);
    }
    /**
     * Returns null only when nothing is pending. For action types other than 3 and 5 the
     * notification is still cleared, and a null meglink is passed to
     * constructMeglinkWithEventIdentifier.
     */
    public String launchNotification() {
        NotificationMessage notification = MultiEventsApplication.getInstance().getNotificationMessage();
        if(notification == null) {
            return null;
        }
        String meglink = null;
        switch(notification.getActionType()) {
            case 3:
                meglink = notification.getNotificationUri();
                // Action type 3 finds the inbox message by its meglink, while action type 5 below
                // finds it by the notification uuid.
                messageManager.markMessageAsReadByMeglink(meglink);
                notification.markAsRead();
                break;
            case 5:
                String uuid = notification.getNotificationUuid();
                String sessionMeglink = MeglinkUtils.getDetailViewWithIdentifierMeglink(notification.getNotificationEventIdentifier(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION, uuid);
                meglink = sessionMeglink;
                messageManager.markMessageAsRead(uuid);
                notification.markAsRead();
                break;
        }
        // Clearing after the switch means each pending notification is launched at most once.
        MultiEventsApplication.getInstance().setNotificationMessage(null);
        return MeglinkUtils.constructMeglinkWithEventIdentifier(meglink);
    }
}
