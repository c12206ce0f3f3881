/*
 * Coordinates inbox storage and the UI notifications that follow a change, as one shared instance.
 * Each write goes to MessageQueries first, then notifies "allConversations" observers through
 * UserDatabaseHelper and, in most cases, sends shortcut and menu update broadcasts. The query and
 * helper objects are fetched lazily through a weak reference to the application context. Deleting
 * or reading a message sets the messagesModified flag, which stays set until setMessagesModified
 * clears it. The class also maps link strings to message types and turns a cursor into filtered
 * Inboxable items.
 */
package com.sollezo.inbox.message;

import android.content.Context;
import android.database.Cursor;

import com.sollezo.interfaces.Inboxable;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.nativenetworking.messaging.NetworkingMessage;
import com.sollezo.user_database.UserDatabaseHelper;
import com.sollezo.utils.BroadcastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageManager {

	// -----------------------------------------------------------------
	// region Properties
	// -----------------------------------------------------------------

	public final WeakReference<Context> contextRef;
	public MessageQueries messageQueries;
	public UserDatabaseHelper userDatabaseHelper;
	public boolean messagesModified = false;

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	public static volatile MessageManager instance;

	// endregion

	// -----------------------------------------------------------------
	// region Constructors
	// -----------------------------------------------------------------

	public MessageManager(final Context context) {
		super();
		contextRef = new WeakReference<>(context);
	}

	/**
	 * The first caller's context creates the instance; contexts passed in later calls are ignored.
	 */
	public static MessageManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageManager.class) {
				if (instance == null)
					instance = new MessageManager(context.getApplicationContext());
			}
		}
		return instance;
	}

	// endregion

	// -----------------------------------------------------------------
	// region Public methods
	// -----------------------------------------------------------------

	public static int parseMeglinkToInboxMessageType(String meglink) {
		if (meglink == null) return Message.NO_TYPE;
		if (meglink.length() < 1) return Message.NO_TYPE;

		// The first match wins in this order, so a link containing both "meeting" and "reminder"
		// yields TYPE_MEETING.
		if (meglink.contains("conversation")) {
			return Message.TYPE_CONVERSATION;
		} else if (meglink.contains("meeting")) {
			return Message.TYPE_MEETING;
		} else if (meglink.contains("reminder")) {
			return Message.TYPE_SESSION_REMINDER;
		} else if (meglink.contains("push")) {
			return Message.TYPE_PUSH;
		}
		return Message.NO_TYPE;
	}

	public final Inboxable createInboxable(Cursor cursor, int type) {
		Inboxable inboxable;
		// Conversation and meeting rows become NetworkingMessage; push, reminder and any other
		// type become Message.
		switch (type) {
			case Message.TYPE_CONVERSATION:
			case Message.TYPE_MEETING:
				inboxable = new NetworkingMessage(cursor);
				break;
			default:
				inboxable = new Message(cursor);
				break;
		}
		return inboxable;
	}

	public final UserDatabaseHelper getUserDatabaseHelper() {
		if (userDatabaseHelper == null)
			userDatabaseHelper = UserDatabaseHelper.getInstance(contextRef.get());
		return userDatabaseHelper;
	}

	public String getInboxBadgeText(int inboxType) {

		String badge = null;

		final int unreadMessageCount = MessageQueries.getInstance(contextRef.get()).getUnreadMessagesCounter(inboxType);

		// Zero unread gives null for no badge, 1 to 99 give the number, and 100 or more give
		// "99+", for example 150 shows "99+".
		if (unreadMessageCount > 0) {
			if (unreadMessageCount < 100) {
				badge = Integer.toString(unreadMessageCount);
			} else {
				badge = "99+";
			}
		}

		return badge;
	}

	public MessageQueries getMessageQueries() {
		if (messageQueries == null)
			messageQueries = MessageQueries.getInstance(contextRef.get());
		return messageQueries;
	}

	public boolean isMessagesModified() {
		return messagesModified;
	}

	/**
	 * marks message as deleted
	 */
	public void markMessageAsDeleted(String messageId) {
		getMessageQueries().markMessageAsDeleted(messageId);
		getUserDatabaseHelper().notifyObserversOnUIThread("allConversations");
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
		// update menu
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
		setMessagesModified(true);
	}

	/**
	 * method for marking a message as displayed
	 */
	public void markMessageAsDisplayed(String messageId) {
		// Unlike delete and read, this does not set messagesModified.
		getMessageQueries().markMessageAsDisplayed(messageId);
		getUserDatabaseHelper().notifyObserversOnUIThread("allConversations");
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
	}

	/**
	 * marks message as read and sends update broadcasts
	 */
	public void markMessageAsRead(String messageId) {
		getMessageQueries().markMessageAsRead(messageId);
		getUserDatabaseHelper().notifyObserversOnUIThread("allConversations");
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
		setMessagesModified(true);
	}

	/**
	 * marks message as read with meglink
	 */
	public void markMessageAsReadByMeglink(String meglink) {
		// The message UUID is taken from the parsed link.
		Meglink mlnk = new Meglink(meglink);
		markMessageAsRead(mlnk.getUuid());
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
	}

	/**
	 * messageType picks the mode: NO_TYPE keeps every row; READ or UNREAD keep rows by read state,
	 * narrowed to filterType when that is not NO_TYPE; any other value keeps rows of that type and
	 * ignores filterType. For example, UNREAD with TYPE_PUSH keeps rows with READ 0 and TYPE 3.
	 */
	public List<Inboxable> messageCursorToItems(Cursor cursor, int messageType, int filterType) {
		List<Inboxable> data = new ArrayList<>();
		Inboxable message;

		// A null or empty cursor gives an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				message = null;
				final int type = cursor.getInt(cursor.getColumnIndex("TYPE"));

				// if filter is not active
				if (messageType == GenericMessage.NO_TYPE) {
					message = createInboxable(cursor, type);

					// if filter by read/unread
				} else if (messageType == GenericMessage.READ) {
					//if filter by read/unread and message type
					if (filterType != GenericMessage.NO_TYPE) {
						if (cursor.getInt(cursor.getColumnIndex("READ")) == 1 && filterType == type) {
							message = createInboxable(cursor, type);
						}
					} else if (cursor.getInt(cursor.getColumnIndex("READ")) == 1) {
						message = createInboxable(cursor, type);
					}
				} else if (messageType == GenericMessage.UNREAD) {
					// if filter by read/unread and message type
					if (filterType != GenericMessage.NO_TYPE) {
						if (cursor.getInt(cursor.getColumnIndex("READ")) == 0 && filterType == type) {
							message = createInboxable(cursor, type);
						}
					} else if (cursor.getInt(cursor.getColumnIndex("READ")) == 0) {
						message = createInboxable(cursor, type);
					}
				} else if (messageType == type) {
					// if filter by type
					message = createInboxable(cursor, type);
				}

				if (message != null) {
					data.add(message);
				}
			} while (cursor.moveToNext());
		}

		if (null != cursor) {
			// The cursor is closed here, so callers must not use it after this call.
			cursor.close();
		}

		return data;

	}

	public void setMessagesModified(boolean messagesModified) {
		this.messagesModified = messagesModified;
	}

	/**
	 * stores a message in db and sends broadcasts with update
	 */
	public void storeMessage(Inboxable message) {
		getMessageQueries().storeMessage(message);
		getUserDatabaseHelper().notifyObserversOnUIThread("allConversations");
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
	}

	/**
	 * stores or updates a message in db; sends update broadcasts only if notify is set
	 */
	public void storeOrUpdateMessage(Inboxable message, boolean notify) {
		getMessageQueries().storeOrUpdateMessage(message);
		getUserDatabaseHelper().notifyObserversOnUIThread("allConversations");

		// Observers of "allConversations" are always notified; the shortcut and menu broadcasts
		// are sent only when notify is true.
		if (notify) {
			BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
			BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
		}
	}

	// endregion
}
