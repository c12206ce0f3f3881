/*
 * Loads the ATTENDEES row for one UUID as a cursor. It registers and unregisters content observers
 * on the shared UserDatabaseHelper under that same UUID, so a notification keyed by the UUID lets
 * the loader reload.
 */
package com.sollezo.nativenetworking.detail_view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sollezo.database.MEGCursorLoader;
import com.sollezo.user_database.UserDatabaseHelper;

/**
 * A loader returning a cursor for a given attendee UUID
 */
public class AttendeeDetailsLoader extends MEGCursorLoader
{

    public final String uuid;

    public AttendeeDetailsLoader(Context context, String uuid)
    {
        super(context);

        this.uuid = uuid;
    }

    @Override
    public Cursor loadCursor()
    {
        // The UUID is escaped and quoted; a null uuid becomes the text "null".
        return UserDatabaseHelper.getInstance(getContext()).rawQuery(
                "ATTENDEES",
                " WHERE UUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)));
    }

    @Override
    public void registerObserver(ContentObserver observer)
    {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(uuid, observer);
    }

    @Override
    public void unregisterObserver(ContentObserver observer)
    {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(uuid, observer);
    }

}
