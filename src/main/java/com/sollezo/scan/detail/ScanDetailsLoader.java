/*
 * Loads a cursor over the "scan" table rows whose uuid equals the given id, through the shared
 * user database helper, and registers or unregisters content observers under that same uuid, so
 * change notifications for this one scan reach the loader.
 */
package com.sollezo.scan.detail;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.sollezo.database.MEGCursorLoader;
import com.sollezo.user_database.UserDatabaseHelper;

public class ScanDetailsLoader extends MEGCursorLoader {

    public String uuid;

    public ScanDetailsLoader(Context context, String uuid) {
        super(context);
        this.uuid = uuid;
    }

    /**
     * A null uuid is concatenated as the text null, so the clause becomes WHERE uuid = 'null'.
     */
    @Override
    public Cursor loadCursor() {
        // Escape single quotes so the id cannot break out of the SQL literal
        String whereClause = " WHERE uuid = '" + (uuid == null ? null : uuid.replace("'", "''")) + "'";
        return UserDatabaseHelper.getInstance(getContext()).rawQuery("scan", whereClause);
    }

    @Override
    public void registerObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(uuid, observer);
    }

    @Override
    public void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(uuid, observer);
    }
}
