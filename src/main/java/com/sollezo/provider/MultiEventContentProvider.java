/*
 * Routes content-resolver reads and writes to the tables of one SQLite database, where a URI's
 * matcher code is the index of its table in tableNames. The helper, matcher and pending-URI list
 * are static: openDatabase must run before calls succeed, and closeDatabase tears all three down
 * for every instance. Each operation first checks isDatabaseOpen and returns an error value
 * otherwise. After a write it either notifies observers of the URI or, while notificationDeferred
 * is set, records the URI once in pendingUris.
 */
package com.sollezo.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollezo.MultiEventsApplication;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;

import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public class MultiEventContentProvider extends ContentProvider {

    public static DatabaseHelper databaseHelper;
    /**
     * A URI is stored at most once, however many deferred writes hit its table.
     */
    public static Vector<Uri> pendingUris = new Vector<>();
    /**
     * When true, writes queue their URI in pendingUris instead of calling notifyChange.
     */
    public boolean notificationDeferred = false;
    public static UriMatcher uriMatcher;
    /**
     * Each name's position is the code its URI gets in addContentProviderURI, and every operation
     * turns a match back into a name by that index, so the order matters.
     */
    public static String[] tableNames = {
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BRAND),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.EVENT),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PERSON),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.SESSION),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.VERSION),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.TRACK),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LISTS),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES),
            DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.SCAN)
    };

    public static String[] getTableNames() {
        return tableNames;
    }

    /**
     * Registers each table name as a path under the authority from MultiEventsApplication with
     * code i for tableNames[i], so the third entry gets code 2; skipped while a matcher already
     * exists.
     */
    public static void addContentProviderURI() {
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            for (int i = 0; i < getTableNames().length; i++) {
                getUriMatcher().addURI(MultiEventsApplication.getInstance().getContentProvider(), getTableNames()[i], i);
            }
        }
    }

    public static UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    // Accessor for the database helper, used from the background task in delete
    public static DatabaseHelper helperFor(MultiEventContentProvider contentProvider) {
        return contentProvider.getDatabaseHelper();
    }

    /**
     * reset clears DatabaseHelper's static instance, so the next getInstance creates a fresh
     * helper; clearing uriMatcher lets the next openDatabase rebuild it.
     */
    public static void closeDatabase() {
        if (databaseHelper != null) databaseHelper.close();
        if (databaseHelper != null) databaseHelper.reset();
        uriMatcher = null;
        databaseHelper = null;
        pendingUris = null;
    }

    public static boolean isNotificationDeferred(MultiEventContentProvider contentProvider) {
        return contentProvider.notificationDeferred;
    }

    public static Vector getPendingUris() { return pendingUris; }

    /**
     * getWritableDatabase may open or create the database file; an exception, a lock held by the
     * calling thread or a closed database all report false, and the callers then return their
     * error values.
     */
    public static boolean isDatabaseOpen() {
        try {
            if(databaseHelper == null || databaseHelper.getWritableDatabase() == null) {
                return false;
            }
            if (databaseHelper.getWritableDatabase().isDbLockedByCurrentThread() || !databaseHelper.getWritableDatabase().isOpen()) {
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Starting a new pending list drops any URIs deferred before a reopen.
     */
    public static void openDatabase(Context context) {
        pendingUris = new Vector<>();
        addContentProviderURI();
        databaseHelper = DatabaseHelper.getInstance(context, DatabaseUtils.getDatabasePath());
    }

    @Override
    public boolean onCreate() {
        // this is done on the main UI thread
        return true;
    }

    @Override
    public String getType(@NotNull Uri uri) {
        return "";
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public int delete(@NotNull final Uri uri, final String selection, final String[] selectionArgs) {

        // A one-element array lets the anonymous task write the count this method returns; it
        // stays -1 when the database is closed or the delete throws.
        final int[] result = {-1};

        if(!isDatabaseOpen()) {
            return result[0]; // return error
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    // An unmatched URI gives NO_MATCH (-1), and indexing tableNames with it throws
                    // inside the try, leaving the result at -1.
                    int uriType = MultiEventContentProvider.getUriMatcher().match(uri);
                    String tableName = MultiEventContentProvider.getTableNames()[uriType];
                    SQLiteDatabase db = helperFor(MultiEventContentProvider.this).getWritableDatabase();
                    result[0] = db.delete(tableName, selection, selectionArgs);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // Observers hear of a delete only when at least one row went; when deferred, the
                // URI is queued even if nothing was deleted.
                if (!isNotificationDeferred(MultiEventContentProvider.this) && result[0] > 0) {
                    if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
                } else if (isNotificationDeferred(MultiEventContentProvider.this)) {
                    try {
                        if (MultiEventContentProvider.getPendingUris() != null && !MultiEventContentProvider.getPendingUris().contains(uri))
                            MultiEventContentProvider.getPendingUris().add(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };
        // Run at once on the calling thread: the news refresh, itself an AsyncTask, deletes rows and
        // then writes new ones, so a delete queued behind it would wipe what it had just written.
        task.executeOnExecutor(Runnable::run);
        return result[0];
    }

    /**
     * Falls back to the process-wide helper from DatabaseHelper.getInstance when the static field
     * is null; synchronized on this provider instance.
     */
    public final synchronized DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getContext(), DatabaseUtils.getDatabasePath());
        }
        return databaseHelper;
    }

    @Override
    public Uri insert(@NotNull Uri uri, ContentValues values) {
        if(!isDatabaseOpen()) {
            return null;
        }

        try {
            // The row is built from a copy of the caller's values, and null values become an empty
            // set.
            ContentValues contentvalues = new ContentValues();

            if (values != null) {
                contentvalues = new ContentValues(values);
            }

            int uriType = getUriMatcher().match(uri);
            String tableName = getTableNames()[uriType];

            long id;
            final SQLiteDatabase db = MultiEventContentProvider.this.getDatabaseHelper().getWritableDatabase();
            id = db.insert(tableName, null, contentvalues);

            // With id 5 the caller gets the URI with /5 appended, while observers are told about
            // the table URI itself. When deferred, the caller gets the table URI back without an
            // id.
            if (!notificationDeferred && id > 0) {
                Uri insertedUri = ContentUris.withAppendedId(uri, id);
                if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
                return insertedUri;
            } else if (id > 0) {
                if(!pendingUris.contains(uri)) pendingUris.add(uri);
                return uri;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Reached when insert reports no row (id -1) or an exception was caught.
        return null;
    }

    @Override
    public Cursor query(@NotNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(!isDatabaseOpen()) {
            return null;     // return error
        }

        Cursor queryCursor = null;
        try {
            SQLiteDatabase db = MultiEventContentProvider.this.getDatabaseHelper().getWritableDatabase();

            // A sortOrder ending in "raw" switches to raw SQL: selection holds the whole statement
            // and the URI's table is ignored. For "name raw" the order part is "name" and the
            // query runs selection + " order by name"; for plain "raw" no clause is added.
            if(sortOrder != null && sortOrder.endsWith("raw")) {
                    String order = sortOrder.substring(0, sortOrder.length() - "raw".length()).trim();
                    queryCursor = db.rawQuery(selection + (TextUtils.isEmpty(order) ? "" : " order by " + order), selectionArgs);
            } else {
                int uriType = getUriMatcher().match(uri);
                String tableName = getTableNames()[uriType];
                // Table queries on the table whose name equals ATTENDEES, ignoring case, return
                // null; its rows are reachable only through the raw branch.
                if(tableName.equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name()))
                    return null;
                queryCursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            }

            // Ties the cursor to this URI, so later notifyChange calls on it reach the cursor's
            // observers.
            if (getContext() != null) queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryCursor;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public int update(@NotNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final int[] result = {0};

        if(!isDatabaseOpen()) {
            return result[0]; // return error
        }

        try {
            int uriType = getUriMatcher().match(uri);
            String tableName = getTableNames()[uriType];

            SQLiteDatabase db = helperFor(MultiEventContentProvider.this).getWritableDatabase();
            result[0] = db.update(tableName, values, selection, selectionArgs);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Unlike insert and delete, this notifies or queues the URI even when no row changed or
        // the update threw.
        if (!notificationDeferred) {
            if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        } else {
            if (pendingUris != null && !pendingUris.contains(uri)) pendingUris.add(uri);
        }
        return result[0];
    }
}
