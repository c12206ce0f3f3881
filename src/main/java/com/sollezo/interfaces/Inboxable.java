/*
 * Contract for items shown in an inbox list, which can be loaded from a database Cursor and
 * written back as ContentValues.
 */
package com.sollezo.interfaces;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public interface Inboxable {
    String getUuid();
    String getFormattedDate(Context context);
    long getDate();
    int getType();
    int getIconLayoutId();
    boolean isDeleted();
    boolean isRead();
    void initFromCursor(Cursor cursor);
    ContentValues toContentValues();
}
