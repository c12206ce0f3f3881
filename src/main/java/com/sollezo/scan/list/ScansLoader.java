/*
 * Supplies a cursor of scan records through the cursor loader base: loadCursor passes the stored
 * query and filter to the shared scan query helper. The observer hooks add or remove a
 * ContentObserver on the user database helper under the "scan" key. Both hooks use the same key.
 */
package com.sollezo.scan.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.sollezo.database.MEGCursorLoader;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.user_database.UserDatabaseHelper;

public class ScansLoader extends MEGCursorLoader {

    public String query;
    public String filter;

    public ScansLoader(Context context, String query, String filter) {
        super(context);
        this.query = query;
        this.filter = filter;
    }

    @Override
    public Cursor loadCursor() {
        ScansQueries scanQueries = ScansQueries.getInstance(getContext());
        return scanQueries.retrieveScanCursorForQuery(query, filter);
    }

    @Override
    public void registerObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver("scan", observer);
    }

    @Override
    public void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver("scan", observer);
    }
}
