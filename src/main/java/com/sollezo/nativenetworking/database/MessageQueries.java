/*
 * Builds SQL text for the MESSAGES table and runs reads and writes on it through one shared
 * UserDatabaseHelper. Column lists are turned into table-qualified aliases, joined to a where
 * clause that scopes rows to the event EventsManager reports as current, and wrapped in a nested
 * SELECT. That SELECT groups messages into inbox rows. The cursor methods run those queries. The
 * write methods set flags, delete rows, or insert and then update. Some writes notify observers
 * under the key "allConversations" and under the participant UUID. Rows with a null or empty
 * EVENT_UUID pass every event filter.
 */
package com.sollezo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.inbox.message.GenericMessage;
import com.sollezo.inbox.message.Message;
import com.sollezo.interfaces.Inboxable;
import com.sollezo.nativenetworking.messaging.NetworkingMessage;
import com.sollezo.user_database.UserDatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageQueries
{

    /**
     * Shared helper fetched once in the constructor; every query and write in this class goes
     * through it.
     */
    public UserDatabaseHelper databaseHelper;

    /**
     * The context is held weakly so the singleton does not keep it alive; it is only used to fetch
     * the instance again.
     */
    public final WeakReference<Context> contextRef;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile MessageQueries instance;

    public MessageQueries(Context context)
    {
        contextRef = new WeakReference<>(context);

        databaseHelper = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Lazily creates the single instance; only the context of the first call is kept, and later
     * contexts are ignored.
     */
    public static MessageQueries getInstance(Context context)
    {
        if (null == instance)
        {
            synchronized (MessageQueries.class)
            {
                // The second null check, made under the lock, stops two threads that both passed
                // the first check from creating two instances.
                if (null == instance)
                {
                    instance = new MessageQueries(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the attendee columns used in the messages cursor.
     *
     * @return the aliased column names from the ATTENDEES table
     */
    public final String getAttendeeColumns()
    {
        List<String> attendeeColumns = new ArrayList<>();
        attendeeColumns.add("UUID");
        attendeeColumns.add("FULL_NAME");
        attendeeColumns.add("FIRST_NAME");
        attendeeColumns.add("LAST_NAME");
        attendeeColumns.add("POSITION");
        attendeeColumns.add("COMPANY");
        attendeeColumns.add("OPTED_OUT");
        attendeeColumns.add("HIDDEN_IN_APP");
        attendeeColumns.add("TABLE_IMAGE_URL");
        attendeeColumns.add("TITLE");

        // Qualifying each name with its table keeps the joined columns distinct from MESSAGES.*,
        // since both tables have a UUID column.
        return buildColumnAliases(attendeeColumns, "ATTENDEES");
    }

    public final String buildColumnAliases(List<String> columnNames, String alias)
    {
        StringBuilder selection = new StringBuilder();
        for (String columnName : columnNames)
        {
            String prefixedColumnName = alias + "." + columnName;
            // Example: ["UUID","TITLE"] with alias "ATTENDEES" gives "ATTENDEES.UUID AS
            // 'ATTENDEES.UUID',ATTENDEES.TITLE AS 'ATTENDEES.TITLE',".
            selection.append(prefixedColumnName).append(" AS '").append(prefixedColumnName).append("',");
        }
        // Removes the trailing comma left by the last append; columnNames must not be empty, since
        // an empty builder would make this deleteCharAt(-1) and throw.
        selection.deleteCharAt(selection.length() - 1);
        return selection.toString();
    }

    /**
     * The returned clause begins with "\n WHERE", which the update and delete callers strip before
     * use.
     */
    public final String getEventWhereClause()
    {
        String statement;
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null)
        {
            // sqlEscapeString quotes and escapes the UUID; String.valueOf turns a null UUID into
            // the text "null" instead of failing.
            statement = "\n WHERE (EVENT_UUID is null OR EVENT_UUID is '' OR EVENT_UUID = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(event.getUuid())) + ") ";
        }
        else
        {
            statement = "\n WHERE (EVENT_UUID is null OR EVENT_UUID is '') ";
        }

        return statement;
    }

    /**
     * Builds the inbox query, one row per conversation.
     *
     * @param columns         the columns to select
     * @param useFilter       an additional SQL condition to apply to the message search
     * @param typeFilter      a message type filter to apply; no type filter is applied if 0
     * @param excludeDeleted  whether messages marked as deleted are excluded
     * @param sortByReadFirst whether the read state is sorted before the date
     * @return the query string
     */
    public final String buildInboxQuery(String columns, String useFilter, int typeFilter, boolean excludeDeleted,
                                        boolean sortByReadFirst)
    {
        String condition = getEventWhereClause();

        condition = excludeDeleted ?
                condition + "\n AND MESSAGES.DELETED='0' " :
                condition;

        // With both filters empty nothing is added. Example: useFilter "X" and typeFilter 1 give
        // "AND (X) AND (MESSAGES.TYPE == 1)". useFilter is inserted verbatim, so it must be a
        // valid SQL expression.
        if (!TextUtils.isEmpty(useFilter) && (typeFilter != 0))
        {
            condition = condition +
                    "\n  AND (" + useFilter + ") " +
                    "AND (MESSAGES.TYPE == " + typeFilter + ")";
        }
        else if (!TextUtils.isEmpty(useFilter) && typeFilter == 0)
        {
            condition = condition +
                    "\n  AND (" + useFilter + ")";
        }
        else if (TextUtils.isEmpty(useFilter) && typeFilter != 0)
        {
            condition = condition +
                    "\n  AND (MESSAGES.TYPE == " + typeFilter + ")";
        }

        // The inner query selects the filtered, joined rows sorted by date. The outer GROUP BY
        // folds all TYPE=1 messages with the same REMOTE_PARTICIPANT_UUID into one conversation
        // row; any other type stays one row per message UUID.
        String query = "SELECT * FROM (SELECT " + columns +
                "\n  FROM MESSAGES" +
                "\n  LEFT JOIN ATTENDEES ON MESSAGES.REMOTE_PARTICIPANT_UUID=ATTENDEES.UUID" +
                "\n  LEFT JOIN MEETING ON MESSAGES.MEETING_UUID=MEETING.UUID" +
                condition +
                "\n  ORDER BY DATE ASC)" +
                " \n GROUP BY (CASE WHEN TYPE=1 THEN REMOTE_PARTICIPANT_UUID ELSE UUID END)" +
                "\n ORDER BY ";
        // READ holds 0 for unread, so READ ASC lists unread rows before read ones, newest first
        // within each.
        query += sortByReadFirst ? "READ ASC, DATE DESC;" : "DATE DESC, READ ASC;";

        return query;
    }

    /**
     * @param useFilter      an additional SQL condition to apply to the message search
     * @param typeFilter     a message type filter to apply; no type filter is applied if 0
     * @param excludeDeleted whether messages marked as deleted are excluded
     * @return cursor of messages from the current event. If there is no current event, includes only messages without event uuid.
     */
    public Cursor getInboxMessagesCursor(String useFilter, int typeFilter, boolean excludeDeleted)
    {
        // Selects MESSAGES.* plus the aliased attendee and meeting columns; read-first sorting is
        // always on here.
        String query = buildInboxQuery("MESSAGES.*, " + getAttendeeColumns() + ", " + getMeetingColumns(),
                useFilter, typeFilter, excludeDeleted, true);

        return databaseHelper.rawQuery(query);
    }


    /**
     * Uses the same nested grouping as buildInboxQuery, but keeps only unread, not-deleted
     * messages and has no free-text filter; typeFilter 0 means all types.
     */
    public final String buildUnreadQuery(String columns, int typeFilter)
    {
        String condition = getEventWhereClause();
        condition = condition + "\n AND MESSAGES.READ='0' AND MESSAGES.DELETED='0' ";

        if (typeFilter != 0)
        {
            condition = condition +
                    "\n AND MESSAGES.TYPE == " + typeFilter + " ";
        }

        String query = "SELECT * FROM (SELECT " + columns +
                "\n  FROM MESSAGES" +
                "\n  LEFT JOIN ATTENDEES ON MESSAGES.REMOTE_PARTICIPANT_UUID=ATTENDEES.UUID" +
                "\n  LEFT JOIN MEETING ON MESSAGES.MEETING_UUID=MEETING.UUID" +
                condition +
                "\n  ORDER BY DATE ASC)" +
                " \n GROUP BY (CASE WHEN TYPE=1 THEN REMOTE_PARTICIPANT_UUID ELSE UUID END)" +
                "\n ORDER BY ";

        query += "DATE DESC, READ ASC;";

        return query;
    }

    public final String getMeetingColumns()
    {
        List<String> meetingColumns = new ArrayList<>();
        meetingColumns.add("END_DATE");
        meetingColumns.add("START_DATE");
        meetingColumns.add("LOCATION");
        meetingColumns.add("INITIATED_BY_REMOTE_ATTENDEE");

        return buildColumnAliases(meetingColumns, "MEETING");
    }

    /**
     * The result is the number of grouped rows, not of unread messages: two unread TYPE=1 messages
     * from one participant count as 1. A null or empty cursor gives 0.
     */
    public int getUnreadMessagesCounter(int typeFilter)
    {
        String query = buildUnreadQuery("MESSAGES.*, " + getAttendeeColumns() + ", " + getMeetingColumns(), typeFilter);

        Cursor cursor = databaseHelper.rawQuery(query);

        int counter = 0;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                counter = cursor.getCount();
            }

            cursor.close();
        }

        return counter;
    }

    /**
     * Returns a cursor over every message with this participant in the current event scope, oldest
     * first; the ORDER BY travels inside the string passed as the where clause.
     */
    public Cursor getConversationsCursor(String remoteParticipantUUID)
    {
        String whereClause = getEventWhereClause();
        whereClause = whereClause + "\n AND REMOTE_PARTICIPANT_UUID="
                + DatabaseUtils.sqlEscapeString(String.valueOf(remoteParticipantUUID)) + " ";
        whereClause += " ORDER BY  DATE";

        return databaseHelper.rawQuery(
                "MESSAGES",
                whereClause);
    }

    /**
     * Selects outgoing messages (IS_INCOMING=0) with DELIVERY_STATUS 0 and a date, oldest first,
     * across all events.
     */
    public Cursor getPendingConversations()
    {
        String whereClause = "WHERE IS_INCOMING=0 AND DELIVERY_STATUS=0 AND DATE NOT NULL ";
        whereClause += " ORDER BY DATE ASC ";

        return databaseHelper.rawQuery(
                "MESSAGES",
                whereClause);
    }

    /**
     * Sets READ to 1 on the row with this UUID without notifying observers, unlike
     * markAllConversationsAsRead.
     */
    public void markMessageAsRead(String messageUuid)
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("READ", 1);

        sqLiteDatabase.update("MESSAGES",
                cv,
                "UUID=?",
                new String[]{String.valueOf(messageUuid)});
    }

    public void markMessageAsDisplayed(String messageUuid)
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("DISPLAYED", 1);

        sqLiteDatabase.update("MESSAGES",
                cv,
                "UUID=?",
                new String[]{String.valueOf(messageUuid)});
    }

    /**
     * Builds a Message from the row found by getMessageCursor and reads its displayed flag; a null
     * or unknown UUID gives false.
     */
    public boolean isMessageDisplayed(String messageUUID)
    {
        Cursor messageCursor = getInstance(contextRef.get()).getMessageCursor(messageUUID);
        GenericMessage message = null;

        if (messageCursor != null)
        {
            message = new Message(messageCursor);
            messageCursor.close();
        }
        else
        {
            return false;
        }

        return message.isDisplayed();
    }

    public void markMessageAsDeleted(String messageUuid)
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("DELETED", 1);

        sqLiteDatabase.update("MESSAGES",
                cv,
                "UUID=?",
                new String[]{String.valueOf(messageUuid)});
    }

    /**
     * Removes the rows rather than setting DELETED: every incoming message from this participant
     * within the current event scope.
     */
    public void markAllIncomingConversationsAsDeleted(String remoteParticipantUUID)
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        String whereClause = getEventWhereClause();
        whereClause = whereClause + "\n AND REMOTE_PARTICIPANT_UUID=?";
        whereClause = whereClause + "\n AND IS_INCOMING='1'";
        // SQLiteDatabase.delete and update add their own WHERE, so the leading "\n WHERE" is
        // stripped and the rest becomes the selection; the ? binds the participant UUID.
        whereClause = whereClause.replace("\n WHERE", "");
        sqLiteDatabase.delete("MESSAGES", whereClause, new String[]{String.valueOf(remoteParticipantUUID)});

        //Let the ui update itself on the UI thread
        databaseHelper.notifyObserversOnUIThread("allConversations");
        // Notifies inbox lists under "allConversations" and that participant's thread under its
        // UUID.
        databaseHelper.notifyObserversOnUIThread(remoteParticipantUUID);
    }

    public void markAllConversationsAsRead(String remoteParticipantUUID)
    {
        String whereClause = getEventWhereClause();
        whereClause = whereClause + "\n AND REMOTE_PARTICIPANT_UUID=?";
        whereClause = whereClause.replace("\n WHERE", "");

        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("READ", 1);

        sqLiteDatabase.update("MESSAGES",
                cv,
                whereClause,
                new String[]{String.valueOf(remoteParticipantUUID)});

        //Let the ui update itself on the UI thread
        databaseHelper.notifyObserversOnUIThread("allConversations");
        databaseHelper.notifyObserversOnUIThread(remoteParticipantUUID);
    }

    /**
     * Removes every message with this participant, whatever its event or direction, and notifies
     * no observers.
     */
    public void deleteConversation(String remoteParticipantUUID)
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        sqLiteDatabase.delete("MESSAGES",
                "REMOTE_PARTICIPANT_UUID = ?", new String[]{String.valueOf(remoteParticipantUUID)});
    }


    public void deleteMessage(String messageUuid)
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        sqLiteDatabase.delete("MESSAGES", "UUID = ?", new String[]{String.valueOf(messageUuid)});
    }

    public void deleteAllMessages()
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("DELETE FROM MESSAGES");
    }

    /**
     * Returns the new row id, or -1 when the insert fails or is ignored because of a conflict.
     */
    public long storeMessage(Inboxable message)
    {
        return databaseHelper.getWritableDatabase().insertWithOnConflict("MESSAGES", null, message.toContentValues(),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Inserts first. If that returns -1 and the message has a UUID, the same values overwrite the
     * stored row with that UUID. A null message is ignored.
     */
    public void storeOrUpdateMessage(Inboxable message)
    {
        if (message == null)
        {
            return;
        }

        String messageUuid = message.getUuid();
        long result = storeMessage(message);
        if (result == -1 && messageUuid != null)
        {
            ContentValues contentValues = message.toContentValues();
            databaseHelper.getWritableDatabase().updateWithOnConflict("MESSAGES",
                    contentValues,
                    "UUID=?",
                    new String[]{messageUuid},
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Returns a cursor already moved to the first matching row, or null for a null UUID, a null
     * cursor or no match; the caller must close any non-null cursor.
     */
    public Cursor getMessageCursor(String messageUuid)
    {
        if (messageUuid == null)
        {
            return null;
        }

        String query = "SELECT * FROM MESSAGES WHERE " +
                "UUID=" + DatabaseUtils.sqlEscapeString(messageUuid);

        Cursor cursor = databaseHelper.rawQuery(query);
        if (cursor == null)
        {
            return null;
        }

        boolean success = cursor.moveToFirst();
        if (!success)
        {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Builds a Message from the matching row and closes the cursor; returns null when no row
     * matches.
     */
    public Message getMessageFromUuid(String uuid)
    {
        Cursor cursor = getInstance(contextRef.get()).getMessageCursor(uuid);
        if (cursor == null)
        {
            return null;
        }

        Message message = new Message(cursor);
        cursor.close();

        return message;
    }

    /**
     * Overwrites the row with this UUID with the message's values, then notifies the inbox and
     * that participant's observers.
     */
    public void updateNetworkingMessage(NetworkingMessage networkingMessage)
    {
        databaseHelper.getWritableDatabase().update(
                "MESSAGES",
                networkingMessage.toContentValues(),
                "UUID=?",
                new String[]{String.valueOf(networkingMessage.getUuid())});
        databaseHelper.notifyObserversOnUIThread("allConversations");
        databaseHelper.notifyObserversOnUIThread(networkingMessage.getRemoteParticipantUuid());
    }
}
