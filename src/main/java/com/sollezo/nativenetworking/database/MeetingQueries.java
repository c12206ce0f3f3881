/*
 * Writes and reads meeting rows in the shared user database and marks meetings and their messages
 * as read. Upserts try an update by the UUID carried in the ContentValues and insert only when no
 * row matched, notifying observers keyed by the meeting UUID and "allMeetings" on success.
 */
package com.sollezo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sollezo.user_database.UserDatabaseHelper;

public class MeetingQueries {

    public UserDatabaseHelper databaseHelper;

    /**
     * Volatile so the double-checked locking in getInstance publishes the constructed instance
     * safely.
     */
    public static volatile MeetingQueries instance;

    public MeetingQueries(Context context) {
        databaseHelper = UserDatabaseHelper.getInstance(context);
    }

    public static MeetingQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (MeetingQueries.class) {
                if (instance == null)
                    instance = new MeetingQueries(context);
            }
        }
        return instance;
    }


    /**
     * Returns true when the row was inserted; insert reports failure as -1.
     */
    public final boolean insertMeeting(ContentValues values) {
        if (values == null)
            return false;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        return (db.insert("MEETING", null, values) != -1);
    }


    /**
     * The values must carry UUID, which selects the row; returns true when at least one row
     * changed.
     */
    public final boolean updateMeeting(ContentValues values) {
        if (values == null)
            return false;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        return db.update("MEETING", values,
                "UUID = ? ",
                new String[]{values.getAsString("UUID")}) != 0;
    }

    public void deleteAllMeetings() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("DELETE FROM MEETING");
    }

    /**
     * Returns the UUID of the first meeting with this remote attendee whose STATUS is 1 or 2, or
     * null when none matches; the UUID is quoted as an SQL literal.
     */
    public String getMeetingUuidFromAttendeeUuid(String remoteAttendeeUuid) {
        String clauses = " WHERE REMOTE_ATTENDEE_UUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(remoteAttendeeUuid)) + " AND (STATUS = 1 OR STATUS = 2)";
        Cursor cursor = databaseHelper.rawQuery("MEETING", clauses);
        if (cursor == null)
            return null;

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        String meetingUuid = cursor.getString(cursor.getColumnIndex("UUID"));
        cursor.close();
        return meetingUuid;
    }

    /**
     * Update first; because of short-circuiting, insert runs only when the update changed no row,
     * and observers are notified only if one of them succeeded.
     */
    public void insertOrUpdateMeeting(ContentValues meetingValues) {
        boolean isUpdated = updateMeeting(meetingValues);
        if (isUpdated || insertMeeting(meetingValues)) {
            databaseHelper.notifyObserversOnUIThread(meetingValues.getAsString("UUID"));
            databaseHelper.notifyObserversOnUIThread("allMeetings");
        }
    }

    /**
     * Sets READ to 1 both on every message of the meeting and on the meeting row, then notifies
     * the conversation list and this meeting's observers.
     */
    public void markMeetingAsRead(String meetingUuid) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("READ", 1);
        String[] whereArgs = new String[]{String.valueOf(meetingUuid)};
        db.update("MESSAGES", values, "MEETING_UUID=?", whereArgs);
        db.update("MEETING", values, "UUID=?", whereArgs);
        databaseHelper.notifyObserversOnUIThread("allConversations");
        databaseHelper.notifyObserversOnUIThread(meetingUuid);
    }
}
