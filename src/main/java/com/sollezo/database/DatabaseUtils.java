/*
 * Static helpers over the current event's SQLite data. They locate the event's database file, copy
 * the event news table between database files, answer yes/no questions about entities and rows,
 * and parse comma-separated contact strings. Most queries are built as DBQuery objects, or taken
 * from DBQueriesProvider, and turned into cursors. Each helper that opens a cursor and does not
 * return it closes it before returning. The event-level helpers read the current event from the
 * EventsManager singleton and do nothing, or return false or null, when no event is selected. The
 * 'android_data' configuration supplies the database path and name, and the package update
 * directories.
 */
package com.sollezo.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sollezo.MultiEventsApplication;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.ConfigurationUtils;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.eventsmanager.configurations.DataConfiguration;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.provider.DatabaseHelper;
import com.sollezo.provider.MultiEventContentProvider;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.user_database.UserDatabaseQueries;
import com.sollezo.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class DatabaseUtils 
{
    public static final int DATABASE_VERSION = 1;

    /**
     * Opens the source read-only and the target read-write, then copies only the event news rows
     * across. Any exception is printed and swallowed, so callers cannot tell whether the copy
     * happened. The finally block closes whichever handles were opened, even if the second open
     * failed.
     */
    public static void copyDatabase(File fromDb, File toDb){
        System.out.println("fromDb.getPath():" + fromDb.getPath());
        System.out.println("toDb.getPath():" + toDb.getPath());
        
        SQLiteDatabase sqliteDatabaseSource = null;
        SQLiteDatabase sqliteDatabaseDestination = null;
        try {
            String SQLITE_DATABASE_URI_SOURCE = fromDb.getPath();
            String SQLITE_DATABASE_URI_DESTINATION = toDb.getPath();
    
            sqliteDatabaseSource = SQLiteDatabase.openDatabase(SQLITE_DATABASE_URI_SOURCE, null, SQLiteDatabase.OPEN_READONLY);
            sqliteDatabaseDestination = SQLiteDatabase.openDatabase(SQLITE_DATABASE_URI_DESTINATION, null, SQLiteDatabase.OPEN_READWRITE);
    
            copyEventNewsTable(sqliteDatabaseSource, sqliteDatabaseDestination);
		} 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
        finally
        {
            if (sqliteDatabaseSource != null)
                sqliteDatabaseSource.close();
            if (sqliteDatabaseDestination != null)
                sqliteDatabaseDestination.close();
        }
    }
    
    /**
     * Both handles must already be open, with the destination writable. Every column is read as a
     * string, so typed values reach the destination as text.
     */
    public static void copyEventNewsTable(SQLiteDatabase sqliteDatabaseSource, SQLiteDatabase sqliteDatabaseDestination)
	{
		// Get all rows and columns from 'eventNews' table of 'sqliteDatabaseSource'
		String tableEventNews = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EVENT_NEWS);
		// Passing null for the columns, selection, grouping and order selects every column of
		// every row in storage order.
		Cursor cursorEventNews = sqliteDatabaseSource.query(tableEventNews, null, null, null, null, null, null);
		if(cursorEventNews == null)
			return;
		
		// Loop through the results, inserting rows into 'sqliteDatabaseDestination'

		String[] columnNames = cursorEventNews.getColumnNames();
		// A single ContentValues is reused for all rows. Each row overwrites every column key, so
		// no stale values carry over, and _ID is removed again on every pass.
		ContentValues dataToInsert = new ContentValues();

		// An empty table never enters the loop and leaves the destination untouched. With
		// CONFLICT_REPLACE below, a row that clashes with an existing row on a unique constraint
		// replaces that row instead of failing.
		while(cursorEventNews.moveToNext())
		{					    		   
    		// Loop through columns, collecting data to insert  
    		for(String columnName : columnNames)
    		{
    			String value = cursorEventNews.getString(cursorEventNews.getColumnIndex(columnName));
    			
    			dataToInsert.put(columnName, value);
    		}
    		
    		// Don't copy _ID
    		dataToInsert.remove(EntityColumns.EVENT_NEWS._ID);
			
			// Insert into the new database
			sqliteDatabaseDestination.insertWithOnConflict(tableEventNews, null, dataToInsert, SQLiteDatabase.CONFLICT_REPLACE);
		}    	                		 
		
		cursorEventNews.close();
	}

    /**
     * Tests whether a column exists by selecting 'count(column)' and the column itself. A null
     * cursor, an empty result or any exception (such as one thrown for an unknown column) all
     * yield false.
     */
    public static boolean columnInDBTableExists(Context context, DatabaseEntityAliases entity, String column)
    {
    	try
        {
        	DBQuery dbQuery = new DBQuery();
        	dbQuery.alias = entity;
        	dbQuery.selectPart = new String[] { "count(" + column + ")", column};
        	Cursor cursor = dbQuery.toCursor(context);
            if(cursor == null)
            	return false;
            
            // The aggregate normally returns one row. If no row comes back, the column lookup is
            // skipped and false is returned.
            boolean moveToFirst = cursor.moveToFirst();
            if (!moveToFirst) {
                // Guard against empty table
                cursor.close();
                return false;
            }
            
            int columnIndex = cursor.getColumnIndex(column);
            cursor.close();

            return (columnIndex != -1) ? true : false;
            
        }catch(Exception e){
        	return false;
        }
    }
    
    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row. Columns
     * whose name contains 'binary' are read as blobs and all others as strings. Existing keys in
     * contentValues are overwritten, and other keys are left as they are.
     */
    public static void copyCursorToContentValues(Cursor cursor, ContentValues contentValues){
    	int nbColumns = cursor.getColumnCount();
		
		for(int i =0; i < nbColumns;i++)
		{
			String columnName = cursor.getColumnName(i);
			if(columnName == null)
				continue;

			if (columnName.contains("binary"))
			{ 
				contentValues.put(columnName, cursor.getBlob(i));
			}else{
				contentValues.put(columnName, cursor.getString(i));
			}
		}
    }
    
    /**
     * Carries event news from the installed database into each candidate database in the pending
     * update. The result is true when no event is selected or when the loop finishes. It is false
     * only if something outside copyDatabase throws, because copyDatabase swallows its own errors.
     */
    public static boolean copyUserDataOnAllAvailableLanguageUpdateDatabases(Context context) {
    	try{
            // Copy user values from current database to all update data packages
	    	Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	    	if(currentEvent != null){
	    		String eventID = currentEvent.getIdentifier();
	    		File packageDirectory = PackageManager.getInstance().getSubpackageDirectory(eventID, "android_data");    		
	    		File updateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(eventID, "android_data");
	    		
	    		// Throws ClassCastException, caught below, if the 'android_data' configuration is
	    		// not a DataConfiguration.
	    		DataConfiguration dataConfiguration = (DataConfiguration) currentEvent.getConfiguration("android_data");
	    		String oldName = dataConfiguration.getDatabaseName();
	    		
	    		// The provider's open database is closed before the files are opened directly with
	    		// SQLiteDatabase.
	    		MultiEventContentProvider.closeDatabase();			

				String dir = updateDirectory.getPath() + File.separator + "android_data";
		    	// Only files whose names start with 'database' are targets. For example,
		    	// 'database_en.sqlite' and 'database_fr.sqlite' each receive a copy from the same
		    	// installed file.
		    	for (String filename : FileUtils.getListOfFilesInDirectory(dir)) {
		    		if (filename.startsWith("database")) {
		    			File fromDb = new File(packageDirectory.getPath() + File.separator + oldName);
		    			File toDb = new File(dir + File.separator + filename);
		    			copyDatabase(fromDb, toDb);
					}
				}
	    	}
	    	return true;
        } catch(Exception e){
        	OnScreenLogging.logOnScreen("Copy user data on new database failed. (The app did not crash.)");
        	Log.i("LOG: ", "Copy user data on new database failed. (The app did not crash.)");
        	return false;
        }
    }
    
    /**
     * Copies event news when the database path has changed since the last call. The path is
     * remembered in the event shared preferences under DATABASE_NAME_PREVIOUS_FILE_PATH. For
     * example, stored A and current B copies from A to B and then stores B. The next call sees B
     * equal to B and skips the copy.
     */
    public static void copyUserValuesFromPreviousToCurrentDatabase(Context context) {
    	Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if(currentEvent == null)
			return;
		
		String dbPathCurrentEvent = ((DataConfiguration) currentEvent.getConfiguration("android_data")).getDatabasePath();
		String dbPathPreviousEvent = EventsManager.getEventSharedPreferences(context).getString("DATABASE_NAME_PREVIOUS_FILE_PATH", null);
		// The first run has no stored path and copies nothing. The current path is still recorded
		// below, so it becomes the baseline.
		if(!TextUtils.isEmpty(dbPathPreviousEvent) && !dbPathCurrentEvent.equals(dbPathPreviousEvent))
		{
			File fromDb = new File(dbPathPreviousEvent);
			File toDb = new File(dbPathCurrentEvent);

			copyDatabase(fromDb, toDb);
		}
		
		// Written on every call that has a current event, whether or not a copy ran.
		EventsManager.getEventSharedPreferences(context).edit().putString("DATABASE_NAME_PREVIOUS_FILE_PATH", dbPathCurrentEvent).apply();
    }
    
    /**
     * Removes every row from the event news table of the current event's database, leaving the
     * table in place. Errors are printed and ignored.
     */
    public static void deleteEventNewsTableContents(Context context){
    	if(EventsManager.getInstance().getCurrentEvent() == null)
    		return;
    	
    	try
    	{
 	        // getDatabasePath depends on the current event, which is why the null check above
 	        // comes first.
 	        final SQLiteDatabase database = DatabaseHelper.getInstance(context, getDatabasePath()).getWritableDatabase();
 	        StringBuilder sb = new StringBuilder();
 	        sb.append("delete from ");
 	        sb.append(DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EVENT_NEWS));
 	      
 	        database.execSQL(sb.toString());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * An update is treated as pending exactly when the event's 'android_data' update directory
     * exists as a directory. Its contents are not inspected.
     */
    public static boolean downloadedDataPackageIsWaitingToBeInstalled() {
    	Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	    	if(currentEvent == null)
	    		return false;
	    	String eventID = currentEvent.getIdentifier();
    		File updateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(eventID, "android_data");
	    	if(updateDirectory != null && updateDirectory.exists() && updateDirectory.isDirectory())
	    		return true;
	    	else
	    		return false;
	}
    
    /**
     * The cursor must be on a row and must contain the RECURRING_SESSION column when the entity is
     * a session type. Non-session entities return false without touching the cursor. Both null and
     * empty strings count as no recurrence.
     */
    public static boolean entityHasRecurringSessions(DatabaseEntityAliases entity, Cursor cursor) {
		if(!isSessionEntity(entity))
			return false;
		
		return !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.RECURRING_SESSION)));
	}

    /**
     * Builds the URI as the application's content URI with the entity's table name appended as a
     * path segment.
     */
    public static Uri getContentUri(DatabaseEntityAliases entity) {
        final String contentPath = DatabaseEntityHelper.getTableName(entity);
        return Uri.withAppendedPath(MultiEventsApplication.getInstance().getContentURI(), contentPath);
    }

    /**
     * Returns session rows matching whereClause, ordered by start epoch ascending, with only that
     * column selected. The cursor comes back already moved to its first row. The caller owns it
     * and must close it, and null means no rows.
     */
    public static Cursor getCursorForSessionDay(Activity context, final String whereClause) {
    	/*
         * We sort by start time ascending.
         */
        final String sortOrder = EntityColumns.SESSION.START_TIME_EPOCH + " asc";

        Cursor cursor = DBQueriesProvider.getQueryForEntity(context, DatabaseEntityAliases.SESSION, new String[]{EntityColumns.SESSION.START_TIME_EPOCH}, whereClause, sortOrder).toCursor(context);
        if(cursor == null)
			return null;

        if(!cursor.moveToFirst()) 
        {
			cursor.close();
        	return null;
        }
        
        if(cursor.getCount() <= 0)
        	return null;
        
        return cursor;
    }
    
    /**
     * Returns null when no event is selected or when reading the configuration throws. The failure
     * is logged both on screen and to logcat.
     */
    public static String getDatabasePath() {
    	String dbPath = null;
    	try{
	    	Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	    	if(currentEvent != null)
	    		dbPath = ((DataConfiguration) currentEvent.getConfiguration("android_data")).getDatabasePath();			
    	} 
    	catch(Exception e)
    	{
    		OnScreenLogging.logOnScreen("Database path cannot be found. Attempt to restore data. (The app did not crash.)");
			Log.i("LOG: ", "Database path cannot be found. Attempt to restore data. (The app did not crash.)");

			
    		e.printStackTrace();
    	}

    	return dbPath;
    }
    
    /**
     * Returns null when the version query yields no ContentValues or has no VERSION entry.
     * isDatabaseReadable relies on this value.
     */
    public static String getDatabaseVersion(Context context) {
		// Get the version
		String version = null;

		DBQuery query = DBQueriesProvider.getVersionQuery();
		ContentValues cv = query.toContentValues(context);
		
		if(cv != null)
			version = cv.getAsString(EntityColumns.VERSION);
		
		return version;
	}
    
    /**
     * Parses entries separated by ',' where each entry is 'address;label'. For example, 'm1;Work,
     * m2' gives ('m1', 'Work') and ('m2', null). Both parts are trimmed, a missing label becomes
     * null, and null or empty input gives an empty list.
     */
    public static ArrayList<Email> getEmailVector(String emails){
    	ArrayList<Email> vector = new ArrayList<Email>();
    	
    	if(emails == null || emails.length() == 0)
    		return vector;
    	
    	String[] emailsStartChar = emails.split(",");
    	
    	for(String str : emailsStartChar)
    	{
    		if(str == null)continue;
    		
    		// String.split never yields null elements and always returns at least one. An empty
    		// segment such as the middle of 'a,,b' therefore becomes an entry with an empty
    		// address.
    		String[] emailItems = str.split(";");
    		String mail = emailItems[0] != null ? emailItems[0].trim() : "";
    		String label = emailItems.length > 1 ? emailItems[1] : null;
    		
    		vector.add(new Email(mail, label!= null ? label.trim() : null));
    	}
    	
    	return vector;
    }
    
    /**
     * Uses the same 'value;label' comma format as getEmailVector, producing Phone entries. For
     * example, ' 555 ;Home' gives ('555', 'Home').
     */
    public static ArrayList<Phone> getPhoneVector(String phones){
    	ArrayList<Phone> vector = new ArrayList<Phone>();
    	
    	if(phones == null || phones.length() == 0)
    		return vector;
    	
    	String[] emailsStartChar = phones.split(",");
    	
    	for(String str : emailsStartChar)
    	{
    		if(str == null)continue;
    		
    		String[] emailItems = str.split(";");
    		String number = emailItems[0] != null ? emailItems[0].trim() : "";
    		String label = emailItems.length > 1 ? emailItems[1] : null;
    		vector.add(new Phone(number, label!= null ? label.trim() : null));
    	}
    	
    	return vector;
    }
    
    /**
     * Returns a new list holding the same Phone references as the input. The elements themselves
     * are shared and not copied. Null and empty inputs both give a fresh empty list.
     */
    public static ArrayList<Phone> getPhoneVectorFromList(ArrayList<Phone> list){
    	ArrayList<Phone> vector = new ArrayList<Phone>();
    	if(list == null)
    		return vector;
    	
    	if(list.size()==0)
    		return vector;
    	
    	vector.addAll(list);
    	
    	return vector;
    }
    
    /**
     * Returns "" when the cursor is null or no row matches. The uuid is quoted through
     * sqlEscapeString. String.valueOf turns a null uuid into the text 'null', which is then
     * matched literally.
     */
    public static String getTitleFromDatabase(Context context, String uuid, DatabaseEntityAliases tablePos) {
    	String title = "";
    	
    	DBQuery query = DBQueriesProvider.getQueryForEntity(context,tablePos,new String[] {EntityColumns._ID,EntityColumns.TITLE},EntityColumns.UUID + " =" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(uuid)),null);
    	
		Cursor cursor = query.toCursor(context);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				title = cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));
			}
			
			cursor.close();
		}
		
		return title;
    }

    /**
     * Reads the COLOR integer of the track whose UUID matches. It returns -1 when the query fails,
     * nothing matches, or the result has no color column.
     */
    public static int getTrackColor(Context context, String trackUuid)
    {
    	DBQuery query = DBQueriesProvider.getTrackQuery(context, EntityColumns.UUID, trackUuid, null);
    	
    	// Query the database
    	Cursor cursor = query.toCursor(context);
		
		if(cursor == null)
			return -1;			

		if(!cursor.moveToFirst()) 
		{
			cursor.close();
			return -1;
		}
		
		int indexColor = cursor.getColumnIndex(EntityColumns.TRACK.COLOR);
		if(indexColor == -1){
			cursor.close();
			return -1;
		}
		
		int trackColor = cursor.getInt(indexColor);		
		cursor.close();
		
		return trackColor;
    }

    /**
     * A LOCATION_TITLE of '*' marks a row with no location. The condition is passed through
     * getAccessQuery and used as the where part, and any matching row makes the result true.
     */
    public static boolean hasEmptyLocations(Context context, DatabaseEntityAliases tablePos) {
    	String tableName = DatabaseEntityHelper.getTableName(tablePos);

		String query = DBQueriesProvider.getAccessQuery(context, tablePos,tableName + "." + EntityColumns.LOCATION_TITLE + " = '*'");
		
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = tablePos;
		dbQuery.wherePart = query;
		Cursor cursor2 = dbQuery.toCursor(context);
		if(cursor2 == null)
		{
			return false;
		}
		
		boolean hasEmptyLocations = cursor2.getCount() >= 1;
		cursor2.close();
		
		return hasEmptyLocations;
	}
    
    /**
     * True when the row with this uuid has a real location, meaning LOCATION_TITLE is neither null
     * nor the '*' marker.
     */
    public static boolean hasLocations(Context context, DatabaseEntityAliases tablePos, String uuid) {
		String tableName = DatabaseEntityHelper.getTableName(tablePos);
		
		String query = DBQueriesProvider.getAccessQuery(context, tablePos,tableName + "." + EntityColumns.UUID + " = " + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and " + tableName + "."+ EntityColumns.LOCATION_TITLE+" is not null and " + tableName+"."+EntityColumns.LOCATION_TITLE+" <> '*'");
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = tablePos;
		dbQuery.wherePart = query;
		Cursor cursor2 = dbQuery.toCursor(context);
		
		if(cursor2 == null)
		{
			return false;
		}
		
		boolean hasLocations = cursor2.getCount() >= 1;
		cursor2.close();
		
		return hasLocations;
	}
    
    /**
     * The entity type checks below compare enum names case-insensitively against one or more
     * aliases. Each returns false for null.
     */
    public static boolean isAttendeeEntity(DatabaseEntityAliases entity) {
		return entity != null && entity.name().equalsIgnoreCase(DatabaseEntityAliases.ATTENDEES.name());
	}

    public static boolean isBoothEntity(DatabaseEntityAliases entity) {
    	if(entity == null)
    		return false;
    	
    	return entity.name().equalsIgnoreCase(DatabaseEntityAliases.BOOTH.name()) || entity.name().equalsIgnoreCase(DatabaseEntityAliases.BOOTHS.name());
	}

    public static boolean isDatabaseReadable(Context context) {
        return !TextUtils.isEmpty(getDatabaseVersion(context));
    }

    public static boolean isDocumentEntity(DatabaseEntityAliases entity) {
    	if(entity == null)
    		return false;
    	
    	return entity.name().equalsIgnoreCase(DatabaseEntityAliases.DOCUMENT.name()) || entity.name().equalsIgnoreCase(DatabaseEntityAliases.DOCUMENTS.name()) ;
	}

    public static boolean isEventNewsEntity(DatabaseEntityAliases entity) {
    	return entity != null && entity.name().equalsIgnoreCase(DatabaseEntityAliases.EVENT_NEWS.name());
    }
    
    /**
     * Counts all rows, then rows whose 'query' column equals '*'. The result is true only when
     * some rows are unstarred. For example, 10 total and 4 starred gives true, while 10 and 10
     * gives false. A failed count of either kind gives false.
     */
    public static boolean isFavoritesFilterForEntityEnabled(Context context, DatabaseEntityAliases tablePos, String query) {
    	DBQuery dbQuery = DBQueriesProvider.getQueryForEntity(context, tablePos, new String[]{"count(*)"}, null, null);
    	Cursor cursor = dbQuery.toCursor(context);
		if(cursor == null)
			return false;
		
		if(!cursor.moveToFirst())
		{
			cursor.close();
			return false;
		}
		
		int totalItems = cursor.getInt(0);
		cursor.close();
		
		//get only starred items
		cursor = DBQueriesProvider.getQueryForEntity(context, tablePos, new String[]{"count(*)"}, query+"='*'",null).toCursor(context);
		
		if(cursor == null)
			return false;
		
		if(!cursor.moveToFirst())
		{
			cursor.close();
			return false;
		}
		
		int totalStarredItems = cursor.getInt(0);
		
		cursor.close();
		
    	return totalStarredItems < totalItems ? true : false;
    }
    
    public static boolean isLocationEntity(DatabaseEntityAliases entity) {
    	if(entity == null)
    		return false;
    	
    	return entity.name().equalsIgnoreCase(DatabaseEntityAliases.LOCATION.name())
    		|| entity.name().equalsIgnoreCase(DatabaseEntityAliases.LOCATIONS.name())
    		|| entity.name().equalsIgnoreCase(DatabaseEntityAliases.BOOTH_LOCATION.name())
    		|| entity.name().equalsIgnoreCase(DatabaseEntityAliases.SESSION_LOCATION.name());
	}

    public static boolean isMoreTabItemEntity(DatabaseEntityAliases entity) {
		return entity != null && entity.name().equalsIgnoreCase(DatabaseEntityAliases.MORE_TAB.name());
	}

    /**
     * Treats five aliases as person entities: people, person, moderator, related moderators and
     * speaker. Any other alias falls through to false.
     */
    public static boolean isPersonEntity(DatabaseEntityAliases entity) {
    	if(entity == null)
    		return false;
    	
    	switch (entity) {
	    	case PEOPLE:
	    	case PERSON:
	    	case MODERATOR:
	    	case RELATED_MODERATORS:
	    	case SPEAKER:
	    		return true;
	    		
	    	default:
	    		break;
    	}
    	
    	return false;
	}
    
    public static boolean isProductEntity(DatabaseEntityAliases entity) {
    	if(entity == null)
    		return false;
    	
    	return entity.name().equalsIgnoreCase(DatabaseEntityAliases.PRODUCT.name()) || entity.name().equalsIgnoreCase(DatabaseEntityAliases.PRODUCTS.name()) ;
	}
    
    public static boolean isScanEntity(DatabaseEntityAliases entity) {
		return entity != null && entity.name().equalsIgnoreCase(DatabaseEntityAliases.SCAN.name());
	}
    
    public static boolean isSessionEntity(DatabaseEntityAliases entity) {
    	if(entity == null)
    		return false;
    	
    	return entity.name().equalsIgnoreCase(DatabaseEntityAliases.SESSION.name()) || entity.name().equalsIgnoreCase(DatabaseEntityAliases.SESSIONS.name());
	}
    
    /**
     * The DBQuery sets only the alias, with no selection or where part. The table counts as
     * populated when that query returns at least one row.
     */
    public static boolean isTablePopulated(Context context, DatabaseEntityAliases tablePos) {
    	DBQuery dbQuery = new DBQuery();
    	dbQuery.alias = tablePos;
    	
		Cursor cursor = dbQuery.toCursor(context);
		if(cursor == null)
		{
			return false;
		}
		
		boolean isPopulated = cursor.getCount() >= 1;
		cursor.close();
		
		return isPopulated;
		
	}
    
    /**
     * Checks whether any row of the entity has a non-empty TRACK_UUID. NULLIF turns '' into NULL,
     * so both empty and null values are excluded.
     */
    public static boolean isTracksForEntityEnabled(Activity context, final String query, DatabaseEntityAliases tablePos) {
    	String trackQuery = "NULLIF("+EntityColumns.TRACK_UUID+", '') IS NOT NULL";
		DBQuery dbQuery;
		
    	// An extra condition is appended with ' and '. For example, 'x=1' gives
    	// "NULLIF(track_uuid, '') IS NOT NULL and x=1".
    	if(!TextUtils.isEmpty(query))
    		trackQuery = trackQuery.concat(" and ").concat(query);
    	
    	dbQuery = DBQueriesProvider.getQueryForEntity(context, tablePos, new String[]{"count(" + EntityColumns.UUID + ")"}, trackQuery, null);

    	Cursor cursor = dbQuery.toCursor(context);

    	if(cursor == null)
			return false;
    	
    	if(!cursor.moveToFirst())
		{
			cursor.close();
			return  false;
		}
    	
    	boolean hasTracks = false;
    	try
    	{
    		// Column 0 holds the count(UUID) aggregate, so any value above zero means at least one
    		// row has a track.
    		int trackCount = cursor.getInt(0);
    		if(trackCount > 0)
    		{
    			hasTracks = cursor.moveToFirst();	
    		}
    		
    		cursor.close();
    	}catch(Exception e){
    		e.printStackTrace();
    		cursor.close();
    	}
    	
    	return hasTracks;
	}

    /**
     * NONE always yields false. Scan and attendee uuids are looked up through their own query
     * singletons instead of the content database.
     */
    public static boolean isUuidAvailableInDatabase(Context context, DatabaseEntityAliases table, String uuid)
	{
		Cursor cursor;
		if(table == null)
			return false;
		
		if(table.equals(DatabaseEntityAliases.NONE))
			return false;
		
		if(table.equals(DatabaseEntityAliases.SCAN) || table.equals(DatabaseEntityAliases.ATTENDEES))
		{
			return isAttendeeEntity(table) ? AttendeeQueries.getInstance(context).getAttendeeFromUuid(uuid) != null : ScansQueries.getInstance(context).getScanFromUuid(uuid) != null;
		}
		else
		{
			DBQuery dbQuery = new DBQuery();
			dbQuery.alias = table;
			// The table alias is concatenated into the where part as the column qualifier, and the
			// uuid is SQL-escaped.
			dbQuery.wherePart = table+"."+ EntityColumns.UUID+" = "+android.database.DatabaseUtils.sqlEscapeString(String.valueOf(uuid));

			cursor = dbQuery.toCursor(context);
			if(cursor == null)
				return false;
			
			boolean moveToFirst = cursor.getCount() >= 1;
			cursor.close();
			return moveToFirst;
		}
	}

    /**
     * Resets the data configuration's version and then calls update, so the configuration's new
     * state is applied after the reset.
     */
    public static void resetDataPackageVersion() {
    	Event currentEvent = EventsManager.getInstance().getCurrentEvent();
    	if(currentEvent != null){
    		currentEvent.getConfiguration("android_data").resetVersion();
	    	currentEvent.getConfiguration("android_data").update();
	    }
	}

    /**
     * Rolls back a failed data update. The current and update package files are deleted, the
     * provider database is closed, the temporary copy is renamed into place and reopened,
     * permissions are reapplied, and then the configuration is updated.
     */
    public static void restoreDataPackageAfterUnsuccessfulUpdate(Context context) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if(currentEvent == null)
    		return;
		
		// This step runs before the database is closed. The rename must follow the close, and the
		// reopen must follow the rename, so the provider opens the restored file.
		ConfigurationUtils.deleteCurrentAndUpdatePackageFiles("android_data");
		
		// Close database
		MultiEventContentProvider.closeDatabase();
		
		// Re-add database
		ConfigurationUtils.renameTmpToCurrentPackageFile("android_data");
		// Open database
		MultiEventContentProvider.openDatabase(context);

		PermissionsManager permissionsManager = PermissionsManager.getInstance(context);
		permissionsManager.applyContentPermissionsToCurrentEvent();		
		
		// Update event with validated database
		currentEvent.getConfiguration("android_data").update();
	}
    
    /**
     * Attendees are checked through UserDatabaseQueries. Other entities are mapped from their
     * table name back to a table entity before querying by UUID. Any exception is swallowed and
     * reported as false.
     */
    public static boolean uuidForEntityExistsInDB(Context context, DatabaseEntityAliases entity, String value) {
    	Cursor cursor = null;
		try{
			if(isAttendeeEntity(entity))
				return UserDatabaseQueries.getInstance(context).uuidForEntityExistsInDB(value);

			String table = DatabaseEntityHelper.getTableName(entity);
			DatabaseEntityAliases tablePos = entity; 
			// When the table name is null, the original entity is used unchanged as the alias.
			if(table != null)
				tablePos = DatabaseEntityHelper.resolveToTableEntity(table);

			DBQuery dbQuery = new DBQuery();
			dbQuery.alias = tablePos;
			dbQuery.selectPart = new String[] { EntityColumns._ID , EntityColumns.UUID};
			dbQuery.wherePart = EntityColumns.UUID+"="+android.database.DatabaseUtils.sqlEscapeString(String.valueOf(value));
			cursor = dbQuery.toCursor(context);

			if(cursor == null)
				return false;

			if(cursor.moveToFirst())
			{
				cursor.close();
				return true;
			}
			cursor.close();
		}catch(Exception e){}		

		return false;
	}
    
    /**
     * Attendees use the user database check. Other entities use DBQueriesProvider's first-row
     * query for the uuid, and the uuid counts as accessible when that query returns a row.
     */
    public static boolean uuidIsAccessible(Context context, DatabaseEntityAliases tablePos, String itemUuid) {
    	boolean accessible = false;
		if(isAttendeeEntity(tablePos))
		{
			accessible = UserDatabaseQueries.getInstance(context).uuidForEntityExistsInDB(itemUuid);	
		}
		else
		{
			DBQuery dbQuery = DBQueriesProvider.getFirstRowQueryForEntity(context, tablePos,EntityColumns.UUID, itemUuid, false);
		
			Cursor cursor = dbQuery.toCursor(context);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
					accessible = true;
				
				cursor.close();
			}
		}
		
		return accessible;
    }
}
