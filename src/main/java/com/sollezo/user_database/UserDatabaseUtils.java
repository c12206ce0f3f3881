/*
 * Creates the user database tables and upgrades existing ones in place with ALTER TABLE. Each add
 * or rename method first calls hasColumn, so it changes only what is missing and can run again on
 * an upgraded database without error. Table SQL comes from two builders. createTableSql joins
 * literal column definitions from a String array. buildCreateTableSql turns a map of column name
 * to Java type into typed columns through getColumnType, placing the primary key first. All
 * members are static, and the only shared state is the attendeeSectionAttendeesColumns array.
 */
package com.sollezo.user_database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.AttendeeSectionQueries;
import com.sollezo.scan.database.ScansQueries;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UserDatabaseUtils {

    /**
     * Column definitions for the link table between attendees and attendee sections. The UNIQUE
     * ... ON CONFLICT IGNORE clause makes inserting an existing attendee/section pair a silent
     * no-op. The cascades delete link rows when either parent row is deleted, but only when SQLite
     * foreign key enforcement is switched on for the connection.
     */
    public static final String[] attendeeSectionAttendeesColumns = {
            "_id INTEGER PRIMARY KEY AUTOINCREMENT",
            "ATTENDEE_UUID INTEGER",
            "ATTENDEE_SECTION_UUID INTEGER",
            "UNIQUE (ATTENDEE_UUID, ATTENDEE_SECTION_UUID) ON CONFLICT IGNORE",
            "FOREIGN KEY(ATTENDEE_UUID) REFERENCES ATTENDEES(UUID) ON DELETE CASCADE",
            "FOREIGN KEY(ATTENDEE_SECTION_UUID) REFERENCES ATTENDEE_SECTIONS(UUID) ON DELETE CASCADE"
    };

    /**
     * Each column is checked on its own, so a table that already has LONG_TEXT but lacks
     * DETAIL_IMAGE gets only DETAIL_IMAGE. ADD COLUMN on a name that already exists would throw.
     */
    public static void addMessagesLongTextAndDetailImageColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "MESSAGES", "LONG_TEXT")) {
            String query = "ALTER TABLE MESSAGES ADD COLUMN LONG_TEXT TEXT;";
            db.execSQL(query);
        }

        if (!hasColumn(db, "MESSAGES", "DETAIL_IMAGE")) {
            String query = "ALTER TABLE MESSAGES ADD COLUMN DETAIL_IMAGE TEXT;";
            db.execSQL(query);
        }
    }

    public static void addAttendeesEfnColumn(SQLiteDatabase db) {
        // The early return makes the migration repeatable; a second call finds EFN and does
        // nothing.
        if (hasColumn(db, "ATTENDEES", "EFN"))
            return;
        String query = "ALTER TABLE ATTENDEES ADD COLUMN EFN TEXT;";
        db.execSQL(query);
    }

    public static void addAttendeesFacebookColumn(SQLiteDatabase db) {
        if (hasColumn(db, "ATTENDEES", "FACEBOOK"))
            return;
        String query = "ALTER TABLE ATTENDEES ADD COLUMN FACEBOOK TEXT;";
        db.execSQL(query);
    }

    public static void addAttendeesHeaderBackgroundColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "ATTENDEES", "HEADER_BACKGROUND")) {
            String query = "ALTER TABLE ATTENDEES ADD COLUMN HEADER_BACKGROUND TEXT;";
            db.execSQL(query);
        }

        if (!hasColumn(db, "ATTENDEES", "HEADER_BACKGROUND_URL")) {
            String query = "ALTER TABLE ATTENDEES ADD COLUMN HEADER_BACKGROUND_URL TEXT;";
            db.execSQL(query);
        }
    }

    public static void addMeetingEventUuidColumn(SQLiteDatabase db) {
        if (hasColumn(db, "MEETING", "EVENTUUID"))
            return;
        String query = "ALTER TABLE MEETING ADD COLUMN EVENTUUID TEXT;";
        db.execSQL(query);
    }
    
    public static void addMessagesDeletedAndDisplayedColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "MESSAGES", "DELETED")) {
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so
            // existing rows read 0 here.
            String query = "ALTER TABLE MESSAGES ADD COLUMN DELETED boolean NOT NULL default 0;";
            db.execSQL(query);
        }

        if (!hasColumn(db, "MESSAGES", "DISPLAYED")) {
            String query = "ALTER TABLE MESSAGES ADD COLUMN DISPLAYED boolean NOT NULL default 0;";
            db.execSQL(query);
        }

        if (!hasColumn(db, "MESSAGES", "TABLE_IMAGE")) {
            String query = "ALTER TABLE MESSAGES ADD COLUMN TABLE_IMAGE TEXT;";
            db.execSQL(query);
        }
    }

    public static void addMessagesTitleAndUrlColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "MESSAGES", "TITLE")) {
            String query = "ALTER TABLE MESSAGES ADD COLUMN TITLE TEXT;";
            db.execSQL(query);
        }

        if (!hasColumn(db, "MESSAGES", "URL")) {
            String query = "ALTER TABLE MESSAGES ADD COLUMN URL TEXT;";
            db.execSQL(query);
        }
    }

    public static void addAttendeesInstagramAndYoutubeColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "ATTENDEES", "INSTAGRAM")) {
            String query = "ALTER TABLE ATTENDEES ADD COLUMN INSTAGRAM TEXT;";
            db.execSQL(query);
        }

        if (!hasColumn(db, "ATTENDEES", "YOUTUBE")) {
            String query = "ALTER TABLE ATTENDEES ADD COLUMN YOUTUBE TEXT;";
            db.execSQL(query);
        }
    }

    public static String getAttendeeSectionsTableSql() {
        return createTableSql("ATTENDEE_SECTIONS", AttendeeSectionQueries.columns);
    }

    // Reads no rows; the empty result only serves to inspect the table's column names.
    public static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        // A null database reports the column as absent instead of throwing.
        if (db == null) return false;
        try (Cursor cursor =
                     db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null)) {
            return cursor.getColumnIndex(columnName) != -1;
        } catch (SQLiteException ex) {
            return false;
        }
    }

    /**
     * Only the boxed Integer, String and Boolean classes are mapped. Any other class, including
     * primitive int.class or null, throws NullPointerException with the type in its message.
     */
    public static String getColumnType(Class<?> type) {
        if (type == Integer.class) return "INTEGER";
        if (type == String.class) return "TEXT";
        if (type == Boolean.class) return "BOOLEAN";
        throw new NullPointerException(type+" has no mapping with Column Type");
    }

    /**
     * Example: table "MEETING", key "UUID" and the map {UUID: String, READ: Boolean} give "CREATE
     * TABLE IF NOT EXISTS MEETING (UUID TEXT PRIMARY KEY ,READ BOOLEAN ) ". The non-key columns
     * follow the map's iteration order, which a HashMap leaves unspecified.
     */
    public static String buildCreateTableSql(String tableName, String primaryKey, Map<String,Class<?>> columnList) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(tableName);
        builder.append(" (");

        if(!TextUtils.isEmpty(primaryKey)) {
            // Removing the key from the caller's map keeps the loop below from writing it twice,
            // and the caller's map loses that entry. If the key is not in the map, no primary key
            // clause is written at all.
            Class c = columnList.remove(primaryKey);
            if(c != null){
                String columnType = getColumnType(c);
                builder.append(primaryKey);
                builder.append(" ");
                builder.append(columnType);
                builder.append(" PRIMARY KEY ");
                builder.append(",");
            }
        }
        else {
            builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
            builder.append(",");
        }

        for(Map.Entry<String,Class<?>> column : columnList.entrySet()) {
            builder.append(column.getKey());
            builder.append(" ");
            String columnType = getColumnType(column.getValue());
            builder.append(columnType);
            builder.append(",");
        }

        // Drops the comma appended after the last column.
        if(builder.length()>0)
            builder.deleteCharAt(builder.length()-1);

        builder.append(" ) ");

        return builder.toString();
    }

    /**
     * Column strings are inserted verbatim. For example, table "T" with columns {"a INTEGER", "b
     * TEXT"} gives "CREATE TABLE IF NOT EXISTS T (a INTEGER, b TEXT)".
     */
    public static String createTableSql(String tableName, String[] columns){
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + StringUtils.join(columns, ", ") + ")";
    }

    public static String getAttendeeSectionAttendeesTableSql() {
        return createTableSql("ATTENDEE_SECTION_ATTENDEES", attendeeSectionAttendeesColumns);
    }

    public static String getAttendeesTableSql() {
        return createTableSql("ATTENDEES", AttendeeQueries.columns);
    }

    public static String getCalendarEntriesTableSql() {
        return createTableSql("CALENDAR_ENTRIES", CalendarEntriesQueries.columns);
    }

    public static String getFavoritesTableSql() {
        return createTableSql("favorites", FavoritesQueries.columns);
    }

    /**
     * Fresh installs get every column that the MESSAGES migrations add, with UUID as the primary
     * key. Here DELETED and DISPLAYED are plain BOOLEAN with no NOT NULL or default, unlike in
     * addMessagesDeletedAndDisplayedColumns.
     */
    public static String getMessagesTableSql() {
        Map<String, Class<?>> columnList = new HashMap<>();
        columnList.put("UUID", String.class);
        columnList.put("REMOTE_PARTICIPANT_UUID", String.class);
        columnList.put("DATE", Integer.class);
        columnList.put("TEXT", String.class);
        columnList.put("LONG_TEXT", String.class);
        columnList.put("IS_INCOMING", Boolean.class);
        columnList.put("DELIVERY_STATUS", Boolean.class);
        columnList.put("READ", Boolean.class);
        columnList.put("TABLE_IMAGE", String.class);
        columnList.put("DETAIL_IMAGE", String.class);
        columnList.put("DELETED", Boolean.class);
        columnList.put("DISPLAYED", Boolean.class);
        columnList.put("EVENT_UUID", String.class);
        columnList.put("RELATED_ENTITY_UUID", String.class);
        columnList.put("OPTED_OUT", Integer.class);
        columnList.put("TYPE", Integer.class);
        columnList.put("MEETING_UUID", String.class);
        columnList.put("MEETING_STATUS", String.class);
        columnList.put("TITLE", String.class);
        columnList.put("URL", String.class);
        return buildCreateTableSql("MESSAGES", "UUID", columnList);
    }

    public static String getNotesTableSql() {
        return createTableSql("notes", NotesQueries.columns);
    }

    public static String getScanTableSql() {
        return createTableSql("scan", ScansQueries.columns);
    }

    /**
     * Includes EVENTUUID, so addMeetingEventUuidColumn does nothing on tables built from this SQL.
     */
    public static String getMeetingTableSql() {
        Map<String, Class<?>> columnList = new HashMap<>();
        columnList.put("UUID", String.class);
        columnList.put("EVENTUUID", String.class);
        columnList.put("END_DATE", String.class);
        columnList.put("START_DATE", String.class);
        columnList.put("REMOTE_ATTENDEE_UUID", String.class);
        columnList.put("INITIATED_BY_REMOTE_ATTENDEE", Boolean.class);
        columnList.put("STATUS", Integer.class);
        columnList.put("LOCATION", String.class);
        columnList.put("READ", Boolean.class);

        return buildCreateTableSql("MEETING", "UUID", columnList);
    }

    /**
     * Skips when HEADER_BACKGROUND already exists, for example after
     * addAttendeesHeaderBackgroundColumns has run. Otherwise it expects HEADER_BACKGROUND_NAME to
     * exist, and execSQL throws if it does not.
     */
    public static void renameAttendeesHeaderBackgroundColumn(SQLiteDatabase db) {
        if (hasColumn(db, "ATTENDEES", "HEADER_BACKGROUND"))
            return;
        String query = "ALTER TABLE ATTENDEES RENAME COLUMN HEADER_BACKGROUND_NAME TO HEADER_BACKGROUND;";
        db.execSQL(query);
    }
}
