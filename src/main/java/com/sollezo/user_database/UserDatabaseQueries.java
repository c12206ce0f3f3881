/*
 * Gives read access to the shared user database helper for ad hoc WHERE conditions, and uses that
 * access to test whether an attendee row with a given UUID exists.
 */
package com.sollezo.user_database;

import android.content.Context;
import android.database.Cursor;

public class UserDatabaseQueries {

    public UserDatabaseHelper databaseHelper;

    // Singleton method
    public static volatile UserDatabaseQueries instance;
    public static UserDatabaseQueries getInstance(Context context){
        if (instance == null) {
            synchronized (UserDatabaseQueries.class) {
                if (instance == null) {
                    instance = new UserDatabaseQueries(context);
                }
            }
        }
        return instance;
    }

    public UserDatabaseQueries(Context context){
        this.databaseHelper = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Returns an open cursor only when at least one row matches, and the caller must close it; an
     * empty result is closed here and reported as null.
     */
    public Cursor retrieveCursorForQuery(String tableName, String query) {
        // Build query
        query = " WHERE " + query;
        // Query DB
        Cursor cursor = this.databaseHelper.rawQuery(tableName, query);
        if(cursor != null && cursor.getCount() > 0) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public boolean uuidForEntityExistsInDB(String uuid) {
        // Single quotes are doubled so the value stays inside the literal, so O'Hara becomes
        // 'O''Hara'; a null uuid becomes the text null.
        String query = "UUID ='" + String.valueOf(uuid).replace("'", "''") + "'";
        // Any exception from the query is swallowed and reported as false.
        try {
            Cursor cursor = retrieveCursorForQuery("ATTENDEES", query);
            if (cursor == null){
                return false;
            }
            if (cursor.moveToFirst()){
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {

        }
        return false;
    }
}
