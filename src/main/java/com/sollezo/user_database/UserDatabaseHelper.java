/*
 * Wraps the app's user SQLite database as one shared SQLiteOpenHelper. It builds every table on
 * creation, and on upgrade it rebuilds the two attendee tables and migrates older schemas step by
 * step. It also offers thin insert, update and query wrappers, each of which opens the writable
 * database. It keeps a registry of ContentObserver sets keyed by name: callers register under one
 * of the name constants, and after changing data they call notifyObserversOnUIThread with the same
 * name so every observer in that set is told on the main thread.
 */
package com.sollezo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollezo.utils.StorageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    // Singleton static variables
    public static UserDatabaseHelper instance;

    // DB version
    public static int version = 16;

    // Observed items
    public final static String CURRENT_CONVERSATION_OBSERVER = "conversation";
    /**
     * These are keys into the observers map, and the same string must be used both to register an
     * observer and to notify it.
     */
    public final static String INBOX_OBSERVER = "allConversations";
    public final static String SCAN_OBSERVER = "scan";
    public final static String ALL_MEETINGS_OBSERVER = "allMeetings";
    public final static String SECTION_INFO_OBSERVER = "sectionInfo";

    // Observers management
    public Map<String, Set<ContentObserver>> observers;

    // Instance method
    public static UserDatabaseHelper getInstance(Context context) {
        // The helper is created lazily on the first call with the application context, so it keeps
        // no reference to a shorter-lived context; later calls return the same object whatever
        // context they pass.
        if(instance == null) {
            instance = new UserDatabaseHelper(context.getApplicationContext(), StorageUtils.getInstance().getNNDatabasePath(), null, version);
        }
        return instance;
    }

    // Instance constructor
    public UserDatabaseHelper(Context applicationContext, String path, SQLiteDatabase.CursorFactory factory, int version) {
        super(applicationContext, path, factory, version);
        // Maps an observer name to its set of observers and is filled only through
        // registerContentObserver.
        this.observers = new HashMap<>();
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so this empty body lets a file with a higher
     * stored version open unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    @Override
    public void onCreate(SQLiteDatabase database) {
        // (Re)set user version
        database.execSQL("PRAGMA user_version = 2");
        // Create tables
        database.execSQL(UserDatabaseUtils.getAttendeeSectionsTableSql());
        database.execSQL(UserDatabaseUtils.getAttendeesTableSql());
        database.execSQL(UserDatabaseUtils.getMessagesTableSql());
        database.execSQL(UserDatabaseUtils.getMeetingTableSql());
        database.execSQL(UserDatabaseUtils.getAttendeeSectionAttendeesTableSql());
        database.execSQL(UserDatabaseUtils.getCalendarEntriesTableSql());
        database.execSQL(UserDatabaseUtils.getScanTableSql());
        database.execSQL(UserDatabaseUtils.getFavoritesTableSql());
        database.execSQL(UserDatabaseUtils.getNotesTableSql());
    }

    public void checkAndUpgradeDatabaseVersion(){
        SQLiteDatabase database = getWritableDatabase();
        if(database == null){
            return;
        }
        // needUpgrade is true when the stored version is below version, and onUpgrade then gets
        // the stored number as oldVersion so the migration switch starts at the matching step.
        if(database.needUpgrade(version)){
            onUpgrade(database, database.getVersion(), version);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Delete auxiliary tables
        database.execSQL("DROP TABLE IF EXISTS ATTENDEE_SECTIONS");
        // Only these two tables are dropped; the other tables keep their rows and are brought up
        // to date by the column steps in the switch below, which run after onCreate has recreated
        // the dropped ones.
        database.execSQL("DROP TABLE IF EXISTS ATTENDEES");
        // Create new ones
        onCreate(database);
        // Migrate data
        switch(oldVersion) {
            // The cases have no breaks, so execution falls through from the stored version to the
            // end. For example, oldVersion 12 runs the Facebook column step, the Efn step and the
            // header background rename, while oldVersion 15 runs only the rename. A version of 16
            // or more, or 0, matches no case and changes nothing.
            case 1:
            case 2:
            case 3:
            case 4:
                UserDatabaseUtils.addMessagesTitleAndUrlColumns(database);
            case 5:
                UserDatabaseUtils.addMessagesDeletedAndDisplayedColumns(database);
            case 6:
                UserDatabaseUtils.addMessagesLongTextAndDetailImageColumns(database);
            case 7:
            case 8:
            case 9:
                UserDatabaseUtils.addMeetingEventUuidColumn(database);
            case 10:
                UserDatabaseUtils.addAttendeesInstagramAndYoutubeColumns(database);
            case 11:
                UserDatabaseUtils.addAttendeesHeaderBackgroundColumns(database);
            case 12:
            case 13:
                UserDatabaseUtils.addAttendeesFacebookColumn(database);
            case 14:
                UserDatabaseUtils.addAttendeesEfnColumn(database);
            case 15:
                UserDatabaseUtils.renameAttendeesHeaderBackgroundColumn(database);
            default:
                break;
        };
    }

    /**
     * The row id (or -1) returned by SQLiteDatabase.insert is not passed back, so callers get no
     * result from this method.
     */
    public void insert(String tableName, ContentValues values){
        SQLiteDatabase database = getWritableDatabase();
        database.insert(tableName, null, values);
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and the new
     * values are inserted in its place.
     */
    public void insertOrReplace(String tableName, ContentValues values){
        SQLiteDatabase database = getWritableDatabase();
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void notifyObserversOnUIThread(String observerName) {
        // The handler targets the main looper, so observers run on the UI thread whatever thread
        // calls this. The checks inside the task run when it executes, so they see the map as it
        // is then, not as it was at the call.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = () -> {
            // Sanity check
            if (observers == null) {
                return;
            }
            if (!observers.containsKey(observerName)) {
                return;
            }
            // Get list
            Set<ContentObserver> observersForList = observers.get(observerName);
            // Cancel if empty
            if (observersForList == null) {
                return;
            }
            if (observersForList.size() == 0) {
                return;
            }
            // Notify changes
            for (ContentObserver observer : observersForList) {
                // The selfChange flag passed to each observer is always true here.
                observer.onChange(true);
            }
        };
        handler.post(task);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // An orderBy ending with "raw" marks the selection as a raw SQL statement
            if(null != orderBy && orderBy.endsWith("raw")){
                // For example, an orderBy of "name DESC raw" becomes "name DESC" after stripping
                // and trimming, and " order by name DESC" is then appended to the full SQL
                // statement in selection. An orderBy of just "raw" leaves no order clause. In this
                // mode, table and columns are ignored.
                orderBy = orderBy.substring(0, orderBy.length() - "raw".length());
                orderBy = orderBy.trim();
                orderBy = TextUtils.isEmpty(orderBy) ? "" : " order by " + orderBy;
                cursor = db.rawQuery(selection + orderBy, selectionArgs);
            } else {
                cursor =  db.query(table, columns, selection, selectionArgs, null, null, orderBy);
            }
        }catch (Exception e){
            // Any failure, including a malformed statement, is printed and the method returns
            // null, so callers must check the cursor.
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor rawQuery(String sqlStr){
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // The statement runs exactly as given with no bind arguments, so any values in it must
        // already be quoted and escaped by the caller.
        cursor = db.rawQuery(sqlStr, null);
        return cursor;
    }

    public void registerContentObserver(String observerName, ContentObserver contentObserver){
        // create observers set for new observerName
        Set<ContentObserver> observersForList = observers.get(observerName);
        if(observersForList == null){
            // The set is a HashSet, so registering the same observer twice under one name keeps a
            // single entry and notifies it once.
            observersForList = new HashSet<>();
            observers.put(observerName, observersForList);
        }
        // add the observer
        observersForList.add(contentObserver);
    }

    public void unregisterContentObserver(String observerName, ContentObserver contentObserver){
        // remove the observer from its set, if any
        Set<ContentObserver> observersForList = observers.get(observerName);
        if(observersForList != null){
            // A set emptied here stays in the map; notifyObserversOnUIThread returns early when it
            // finds it empty.
            observersForList.remove(contentObserver);
        }
    }

    public long update(String table, ContentValues values, String whereClause, String[] whereArgs){
        SQLiteDatabase db = getWritableDatabase();
        // Returns the number of rows changed, widened from int to long.
        return db.update(table, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs){
        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_REPLACE makes an update that would break a unique key delete the clashing row
        // instead of failing.
        return db.updateWithOnConflict(table, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor rawQuery(String tableName, String whereClause){
        StringBuilder sb =new StringBuilder();
        sb.append("SELECT * FROM ");
        // whereClause is appended verbatim after a space, so it must carry its own WHERE keyword,
        // as in "WHERE UUID='x'"; an empty clause selects every row of the table.
        sb.append(tableName).append(" ").append(whereClause);
        return rawQuery(sb.toString());
    }
}
