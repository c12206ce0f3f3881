package com.sollezo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CalendarEntriesQueries {

    /**
     * The UNIQUE pair silently drops a repeated insert of the same session and event id. One
     * session can still hold several different event ids.
     */
    public final static String[] columns = {
            "_id INTEGER PRIMARY KEY AUTOINCREMENT",
            "SESSION_UUID TEXT",
            "CALENDAR_EVENT_ID TEXT",
            "UNIQUE (SESSION_UUID, CALENDAR_EVENT_ID) ON CONFLICT IGNORE"
    };

    public UserDatabaseHelper databaseHelper;

    // Singleton method
    public static volatile CalendarEntriesQueries instance;
    public static CalendarEntriesQueries getInstance(Context context){
        if (instance == null) {
            synchronized (CalendarEntriesQueries.class) {
                if (instance == null) {
                    instance = new CalendarEntriesQueries(context);
                }
            }
        }
        return instance;
    }

    public CalendarEntriesQueries(Context context){
        this.databaseHelper = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Delete the calendar object associated with the session UUID
     */
    public void delete(String sessionUUID){
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        // Removes every row of this session, whatever its event id.
        database.delete("CALENDAR_ENTRIES", "SESSION_UUID=?", new String[]{sessionUUID});
    }

    /**
     * Get the CALENDAR_EVENT_ID for this given session UUID
     */
    public String getCalendarEventId(String sessionUUID){
        // Get the query
        String query = "WHERE SESSION_UUID='" + String.valueOf(sessionUUID).replace("'", "''") + "'";
        // Quotes in the UUID are doubled above so it stays one SQL literal. A null UUID is
        // searched as the text null.
        Cursor cursor = this.databaseHelper.rawQuery("CALENDAR_ENTRIES", query);
        // Get the object
        String eventId = null;
        cursor.moveToFirst();
        // When a session has several rows, only the first row's event id is returned.
        if (cursor.getCount() > 0){
            // If a result exists, return the associated calendar event.
            eventId = cursor.getString(cursor.getColumnIndex("CALENDAR_EVENT_ID"));
        }
        cursor.close();
        // If no result exists, return null
        return eventId;
    }

    /**
     * Insert a session uuid with its calendar entry
     */
    public void insert(String sessionUUID, String calendarEntryId) {
        ContentValues object = new ContentValues();
        object.put("SESSION_UUID", sessionUUID);
        object.put("CALENDAR_EVENT_ID", calendarEntryId);
        this.databaseHelper.insert("CALENDAR_ENTRIES", object);
    }
}
