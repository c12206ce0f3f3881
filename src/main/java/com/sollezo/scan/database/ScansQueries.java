/*
 * Reads and writes the scan table through UserDatabaseHelper, shared through one lazily created
 * instance. Scans become ContentValues in toContentValues and are written by insertScan or
 * updateScan; insertOrUpdateScan tries the update first. changeCategory and markScanAsDeleted
 * change single columns and stamp the matching sync timestamp. Write methods notify observers
 * under "scan" and under the scan ID, except deleteScanTableContents and a failed insert.
 * Single-scan reads build a Scan with ScanUtils.getScanFromCursor and close their cursor;
 * cursor-returning methods leave closing to the caller.
 */
package com.sollezo.scan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.sollezo.scan.ScanUtils;
import com.sollezo.user_database.UserDatabaseHelper;

public class ScansQueries {

    /**
     * scan_id is the primary key with ON CONFLICT REPLACE, so inserting a second row with the same
     * scan ID replaces the first. toContentValues does not write _id or DETAILS_FETCHED.
     */
    public static final String[] columns = new String[]{"_id INTEGER", "scan_id TEXT PRIMARY KEY ON CONFLICT REPLACE ", "uuid TEXT ", "scan_timestamp LONG", "sync_category_timestamp LONG", "sync_deletion_timestamp LONG", "deleted INT", "category TEXT", "first_name TEXT", "last_name TEXT", "full_name TEXT", "first_letter TEXT", "academic_degree TEXT", "company_1 TEXT", "company_2 TEXT", "company_3 TEXT", "email TEXT", "website TEXT", "phone TEXT", "fax TEXT", "street TEXT", "zip TEXT", "city TEXT", "country TEXT", "etag TEXT", "DETAILS_FETCHED INTEGER"};
    /**
     * volatile makes an instance built inside the lock in getInstance visible to every thread.
     */
    public static volatile ScansQueries instance = null;
    public UserDatabaseHelper databaseHelper;

    public ScansQueries(Context context) {
        databaseHelper = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Double-checked locking. Only the context of the first call reaches UserDatabaseHelper;
     * contexts passed later are ignored.
     */
    public static ScansQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (ScansQueries.class) {
                if (instance == null) {
                    instance = new ScansQueries(context);
                }
            }
        }

        return instance;
    }

    /**
     * full_name and first_letter get the derived values from getScanFullName and getFirstLetter,
     * not the raw fields. So full_name falls back to the scan ID, and first_letter falls back to
     * the last-name letter or "*".
     */
    public final ContentValues toContentValues(Scan scan) {

        ContentValues values = new ContentValues();

        values.put("scan_id", scan.getScanID());
        values.put("uuid", scan.getUuid());
        values.put("scan_timestamp", scan.getScanTimestamp());
        values.put("first_letter", scan.getFirstLetter());
        values.put("academic_degree", scan.getAcademicDegree());
        values.put("first_name", scan.getFirstName());
        values.put("last_name", scan.getLastName());
        values.put("full_name", scan.getScanFullName());
        values.put("deleted", scan.isDeleted() ? 1 : 0);
        values.put("category", scan.getCategory());
        values.put("sync_category_timestamp", scan.getSyncCategoryTimestamp());
        values.put("sync_deletion_timestamp", scan.getSyncDeletionTimestamp());
        values.put("company_1", scan.getCompany1());
        values.put("company_2", scan.getCompany2());
        values.put("company_3", scan.getCompany3());
        values.put("email", scan.getEmail());
        values.put("phone", scan.getPhone());
        values.put("website", scan.getWebSite());
        values.put("fax", scan.getFax());
        values.put("street", scan.getStreet());
        values.put("zip", scan.getZip());
        values.put("city", scan.getCity());
        values.put("country", scan.getCountry());
        values.put("etag", scan.getEtag());

        return values;
    }

    /**
     * Deleted rows are always excluded. The clauses are pasted in verbatim, so they must be valid
     * SQL: ("category = 'x'", "last_name") gives SELECT * FROM scan WHERE (deleted = 0) AND
     * (category = 'x') ORDER BY last_name, with extra spaces.
     */
    public final String buildQuery(String whereClause, String orderByClause) {

        String query = "SELECT * FROM scan WHERE (deleted = 0) ";

        if (!TextUtils.isEmpty(whereClause))
            query = query + " AND (" + whereClause + ") ";
        if (!TextUtils.isEmpty(orderByClause))
            query = query + " ORDER BY " + orderByClause;

        return query;
    }

    public final void insertScan(Scan scan) {
        // SQLiteDatabase.insert returns -1 on failure, and in that case no observers are notified.
        long rowID = databaseHelper.getWritableDatabase().insert("scan", null, toContentValues(scan));
        if (rowID == -1)
            return;
        databaseHelper.notifyObserversOnUIThread(scan.getScanID());
        databaseHelper.notifyObserversOnUIThread("scan");
    }

    /**
     * The current time in milliseconds becomes the category sync timestamp that
     * toCategoryJSONObject later sends. Observers are notified even when no row matched.
     */
    public void changeCategory(String scanID, String category) {
        ContentValues cv = new ContentValues();
        cv.put("category", category);
        cv.put("sync_category_timestamp", System.currentTimeMillis());
        databaseHelper.getWritableDatabase().update("scan", cv, "scan_id = ?", new String[]{String.valueOf(scanID)});
        databaseHelper.notifyObserversOnUIThread("scan");
        databaseHelper.notifyObserversOnUIThread(scanID);
    }

    /**
     * Returns true when at least one row matched the scan ID. Observers are notified in either
     * case.
     */
    public final boolean updateScan(Scan scan) {

        ContentValues values = toContentValues(scan);
        boolean nonZeroUpdate = databaseHelper.updateWithOnConflict("scan", values, "scan_id = ? ", new String[]{scan.getScanID()}) != 0;
        databaseHelper.notifyObserversOnUIThread(scan.getScanID());
        databaseHelper.notifyObserversOnUIThread("scan");

        return nonZeroUpdate;
    }

    /**
     * Removes every row, deleted or not, without notifying observers. Errors are only printed.
     */
    public void deleteScanTableContents() {
        try {
            databaseHelper.getWritableDatabase().delete("scan", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also returns rows that are marked deleted. The caller must close the cursor.
     */
    public Cursor getNoDetailsFetchedScansCursor() {

        Cursor scansCursor = databaseHelper.rawQuery("SELECT * FROM scan WHERE uuid is null or uuid is ''");

        return scansCursor != null && scansCursor.getCount() >= 0 ? scansCursor : null;
    }

    /**
     * The ID is escaped with sqlEscapeString; String.valueOf turns a null ID into the text null.
     * Only the first matching row is used, and the cursor is closed on every path.
     */
    public Scan getScanFromID(String scanID) {

        Cursor cursor = databaseHelper.rawQuery("scan", " WHERE scan_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(scanID)));

        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Scan scan = ScanUtils.getScanFromCursor(cursor);
        cursor.close();

        return scan;
    }

    /**
     * Same flow as getScanFromID, keyed by uuid. Rows marked deleted are still returned.
     */
    public Scan getScanFromUuid(String uuid) {

        Cursor cursor = databaseHelper.rawQuery("scan", " WHERE uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)));

        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Scan scan = ScanUtils.getScanFromCursor(cursor);
        cursor.close();

        return scan;
    }

    /**
     * Returns every row, including deleted ones. The caller must close the cursor.
     */
    public Cursor getScansCursor() {
        return databaseHelper.rawQuery("SELECT * FROM scan");
    }

    /**
     * Update first, insert only when no row matched. A new scan therefore gets the notifications
     * of both updateScan and insertScan.
     */
    public void insertOrUpdateScan(Scan scan) {
        if (updateScan(scan))
            return;
        insertScan(scan);
    }

    /**
     * A uuid with no row counts as deleted, so it returns true.
     */
    public boolean isScanDeleted(String scanUUID) {

        Scan scan = getScanFromUuid(scanUUID);
        return scan == null || scan.isDeleted();

    }

    /**
     * A soft delete: the row stays, and buildQuery hides it while getScansCursor still returns it.
     * The timestamp feeds toDeletionJSONObject.
     */
    public void markScanAsDeleted(String scanID) {
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        cv.put("sync_deletion_timestamp", System.currentTimeMillis());
        databaseHelper.getWritableDatabase().update("scan", cv, "scan_id = ?", new String[]{String.valueOf(scanID)});
        databaseHelper.notifyObserversOnUIThread("scan");
        databaseHelper.notifyObserversOnUIThread(scanID);
    }

    /**
     * The two arguments are the where and order clauses for buildQuery. An empty result is closed
     * and returned as null, so a non-null cursor has at least one row and must be closed by the
     * caller.
     */
    public Cursor retrieveScanCursorForQuery(String buildQuery, String order2) {

        Cursor scansCursor = databaseHelper.rawQuery(buildQuery(buildQuery, order2));

        if (scansCursor == null) return null;

        if (!(scansCursor.getCount() > 0)) {
            scansCursor.close();
            return null;
        }

        return scansCursor;
    }

    /**
     * Matches getScanFromUuid in result, but writes the whole SELECT itself. Rows marked deleted
     * are included.
     */
    public Scan retrieveScanWithDetails(String scanUUID) {

        String query = String.format("SELECT * FROM scan WHERE uuid = %s", DatabaseUtils.sqlEscapeString(String.valueOf(scanUUID)));

        Cursor cursor = databaseHelper.rawQuery(query);
        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Scan scan = ScanUtils.getScanFromCursor(cursor);
        cursor.close();

        return scan;
    }
}
