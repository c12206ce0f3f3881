package com.sollezo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoriteItem;

import java.util.ArrayList;

public class FavoritesQueries {

    /**
     * uuid is the primary key with ON CONFLICT REPLACE, so a plain insert with an existing uuid
     * overwrites that row. _id is an ordinary column here.
     */
    public final static String[] columns = {
            "_id INTEGER",
            "uuid TEXT PRIMARY KEY ON CONFLICT REPLACE ",
            "entity TEXT",
            "favorited INT",
            "timestamp LONG",
            "event_identifier TEXT"
    };

    public UserDatabaseHelper databaseHelper;

    // Singleton method
    public static volatile FavoritesQueries instance;
    public static FavoritesQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (FavoritesQueries.class) {
                if (instance == null) {
                    instance = new FavoritesQueries(context);
                }
            }
        }
        return instance;
    }

    public FavoritesQueries(Context context){
        this.databaseHelper = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Builds the row for one favorite. getAlias() must not be null, since its name() is stored as
     * the entity.
     */
    public final ContentValues toContentValues(FavoriteItem item) {
        // Set values
        ContentValues contentValues = new ContentValues();
        // Set all shared values
        contentValues.put("uuid", item.getUuid());
        contentValues.put("entity", item.getAlias().name());
        contentValues.put("favorited", item.isFavorited() ? 1 : 0);
        contentValues.put("timestamp", item.getTimestampInMillis());

        // Attendees and scans are stored without an event identifier,
        // all other items are bound to their event.
        DatabaseEntityHelper.DatabaseEntityAliases alias = item.getAlias();
        // ATTENDEES and SCAN rows get a null event_identifier. This matches buildEntityQuery,
        // which skips the event filter for these two aliases.
        boolean shouldUseNoCurrentEvent = alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES) ||
                                          alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.SCAN);
        String eventIdentifier = (shouldUseNoCurrentEvent ? null : item.getEventIdentifier());
        contentValues.put("event_identifier", eventIdentifier);
        return contentValues;
    }

    // Helpers
    public final Cursor getFavoriteCursorFromUuid(String uuid) {
        return queryFirstCursor(buildUuidQuery(uuid));
    }

    public final String buildUuidQuery(String uuid) {
        // Sanity check
        String query = null;
        // A null uuid yields a null query, which queryFirstCursor turns into a null cursor.
        if(uuid == null) {
            return query;
        }
        // Build query
        query = "SELECT * FROM favorites WHERE uuid='" + uuid.replace("'", "''") + "'";
        // Return query
        return query;
    }

    /**
     * Returns the cursor already on its first row, or null when there is no query, no helper or no
     * row. An empty cursor is closed here; a returned one belongs to the caller, who must close
     * it.
     */
    public final Cursor queryFirstCursor(String query) {
        // Sanity check
        if(query == null) {
            return null;
        }
        // Make sure database exist
        if(this.databaseHelper == null) {
            return null;
        }
        // Query for all objects matching the query
        Cursor allObjectsCursor = this.databaseHelper.rawQuery(query);
        // Cancel if no object exists.
        if(allObjectsCursor == null) {
            return null;
        }
        else if(!allObjectsCursor.moveToFirst()) {
            allObjectsCursor.close();
            return null;
        }
        // Return the cursor
        return allObjectsCursor;
    }

    public void deleteAllFavorites() {
        // Sanity check
        if(this.databaseHelper == null) {
            return;
        }
        // Delete
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        database.delete("favorites", null,null);
    }

    /**
     * LIKE without wildcards compares the alias name exactly, apart from ASCII case.
     * favoritedActive limits the result to rows with favorited=1.
     */
    public final String buildEntityQuery(DatabaseEntityAliases alias, boolean favoritedActive) {
        // Sanity check
        if(alias == null) {
            return null;
        }
        // Build query
        String query = "SELECT * FROM favorites WHERE entity LIKE '" + alias.name() + "'";
        // If specified, get only favorited
        if(favoritedActive) {
            query += " AND favorited=1 ";
        }
        // For items that are part of the population (not pseudo entities),
        // we only return favorites managed in the current event
        boolean shouldUseCurrentEvent = !alias.equals(DatabaseEntityAliases.ATTENDEES) &&
                                         !alias.equals(DatabaseEntityAliases.SCAN);
        // A NULL event_identifier never matches LIKE, so rows stored without an event would all be
        // lost if ATTENDEES or SCAN went through this filter.
        if (shouldUseCurrentEvent) {
            String eventIdentifier = (EventsManager.getInstance().getCurrentEvent() != null ? EventsManager.getInstance().getCurrentEvent().getIdentifier() : null);
            query += " AND event_identifier LIKE '" + eventIdentifier + "'";
        }
        // Return query
        return query;
    }

    /**
     * Returns false on null values, a missing helper, or when SQLiteDatabase.insert reports -1.
     */
    public final boolean insertFavorite(ContentValues contentValues) {
        // Sanity check
        boolean success = false;
        if(contentValues == null) {
            return success;
        }
        // Make sure database exist
        if(this.databaseHelper == null) {
            return success;
        }
        // Get it
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        // Attempt to insert the values in the database
        long resultId = database.insert("favorites", null, contentValues);
        // Determine the success of the operation
        success = (resultId != -1);
        // Return the result of the insertion operation
        return success;
    }

    public final boolean updateFavorite(ContentValues contentValues) {
        // Sanity check
        boolean success = false;
        if(contentValues == null) {
            return success;
        }
        // Make sure database exist
        if(this.databaseHelper == null) {
            return success;
        }
        // Get it
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        // Attempt to update the values in the database
        String whereClause = "uuid = ? ";
        String[] whereArgs = new String[]{contentValues.getAsString("uuid")};
        // Zero rows means no row has this uuid yet; insertOrUpdateFavorite relies on this to fall
        // back to an insert.
        int rows = database.update("favorites", contentValues, whereClause, whereArgs);
        // Determine the success of the operation
        success = (rows != 0);
        // Return the result of the update operation
        return success;
    }

    // Returns a cursor with all favorites items
    public Cursor getAllFavoritesCursorForEntity(DatabaseEntityAliases alias) {
        // Build query
        String query = buildEntityQuery(alias, false);
        // Query database
        Cursor allObjectsCursor = queryFirstCursor(query);
        // Return the cursor, possibly null.
        return allObjectsCursor;
    }

    // Returns the FavoriteItem object from the content values
    public FavoriteItem getFavoriteFromContentValues(ContentValues contentValues) {
        // Sanity check
        if(contentValues == null) {
            return null;
        }
        // Generate all needed fields to build the object
        String uuid = contentValues.getAsString("uuid");
        DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(contentValues.getAsString("entity"));
        // favorited and timestamp are unboxed, so the values must contain both columns.
        boolean favorited = contentValues.getAsInteger("favorited") != 0;
        long timestamp = contentValues.getAsLong("timestamp");
        String eventIdentifier = contentValues.getAsString("event_identifier");
        Event event = EventsManager.getInstance().getEventFromIdentifier(eventIdentifier);
        // Build the favoriteItem object
        FavoriteItem favoriteItem = new FavoriteItem(uuid, timestamp, favorited, alias, event);
        // Return the object
        return favoriteItem;
    }

    public FavoriteItem getFavoriteFromUuid(String uuid) {
        // Get the cursor
        Cursor cursor = getFavoriteCursorFromUuid(uuid);
        if(cursor == null) {
            return null;
        }
        // Parse the resulting object
        FavoriteItem favoriteItem = new FavoriteItem(cursor);
        // Close the cursor
        cursor.close();
        // Return the created object
        return favoriteItem;
    }

    // Returns an array of FavoritesItem based on the given cursor.
    public ArrayList<FavoriteItem> getFavoritesArrayFromCursor(Cursor cursor) {
        // Result array
        ArrayList<FavoriteItem> arrayList = new ArrayList<>();
        // Cancel if cursor is null
        if(cursor == null) {
            return arrayList;
        }
        // Return and close if nothing is in the cursor
        if(!cursor.moveToFirst()) {
            // The cursor is closed on every non-null path, this empty one included, so callers
            // must not use it again.
            cursor.close();
            return arrayList;
        }
        cursor.moveToFirst();
        // Start to traverse the cursor
        do {
            // Generate generic content values for this cursor
            ContentValues contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            // Try to get the object
            FavoriteItem favoriteItem = getFavoriteFromContentValues(contentValues);
            // If it exists, add it
            if(favoriteItem != null) {
                arrayList.add(favoriteItem);
            }
        } while(cursor.moveToNext());
        // Close the cursor
        cursor.close();
        // Return the result
        return arrayList;
    }

    /**
     * Counts only rows with favorited=1, limited to the current event except for ATTENDEES and
     * SCAN. Returns 0 on a null alias, a missing helper or no rows.
     */
    public int getFavoritesCounterForEntity(DatabaseEntityAliases alias) {
        // Sanity check
        if ((alias == null) || (databaseHelper == null)) {
            return 0;
        }
        // Build query
        String query = buildEntityQuery(alias, true);
        // Query database
        Cursor allObjectsCursor = this.databaseHelper.rawQuery(query);
        // Cancel if no object exists.
        if(allObjectsCursor == null) {
            return 0;
        }
        if(!allObjectsCursor.moveToFirst()) {
            allObjectsCursor.close();
            return 0;
        }
        // Get the size
        int size = allObjectsCursor.getCount();
        // Clean up
        allObjectsCursor.close();
        return size;
    }

    // Returns a cursor containing the favorited items of the given entity
    public Cursor getFavoritesCursorForEntity(DatabaseEntityAliases alias){
        // Build query
        String query = buildEntityQuery(alias, true);
        // Query database
        Cursor allObjectsCursor = queryFirstCursor(query);
        // Return the cursor, possibly null.
        return allObjectsCursor;
    }

    /**
     * Update first, and insert only when no row matched. The values carry every column, so an
     * update overwrites the whole stored favorite.
     */
    public boolean insertOrUpdateFavorite(FavoriteItem favoriteItem) {
        // Sanity check
        boolean success = false;
        if(favoriteItem == null) {
            return success;
        }
        // Generate the content values
        ContentValues contentValues = toContentValues(favoriteItem);
        // Try to update
        success = updateFavorite(contentValues);
        // If it didn't work, perform an insert
        if(!success) {
            success = insertFavorite(contentValues);
        }
        // Return the success of the operation
        return success;
    }
}
