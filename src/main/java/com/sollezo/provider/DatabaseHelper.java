package com.sollezo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Implementation of a SQLite database helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    // Instance is static to get the same object everywhere
    public static DatabaseHelper instance = null;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    public static DatabaseHelper getInstance(Context context, String dbName) {
        if (instance == null) {
            instance = new DatabaseHelper(context, dbName);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db.isReadOnly()) {
            db = getWritableDatabase();
            db.setVersion(1);
        }

        // Limit the maximum database size
        final int max_size = 20000000;
        db.setMaximumSize(max_size);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.setVersion(newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Limit the maximum database size on every connection
        db.setMaximumSize(20000000);
    }

    public void reset() {
        instance = null;
    }
}
