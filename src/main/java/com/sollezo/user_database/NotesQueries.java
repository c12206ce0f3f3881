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
import com.sollezo.favorites.Note;

import java.util.ArrayList;

public class NotesQueries {

    /**
     * uuid is the primary key with ON CONFLICT REPLACE, so a plain insert with an existing uuid
     * overwrites that row. _id is an ordinary column here.
     */
    public final static String[] columns = {
            "_id INTEGER",
            "uuid TEXT PRIMARY KEY ON CONFLICT REPLACE ",
            "entity TEXT",
            "title TEXT",
            "body TEXT",
            "timestamp LONG",
            "event_identifier TEXT"
    };

    public UserDatabaseHelper databaseHelper;

    // Singleton method
    public static volatile NotesQueries instance;
    public static NotesQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (NotesQueries.class) {
                if (instance == null) {
                    instance = new NotesQueries(context);
                }
            }
        }
        return instance;
    }

    public NotesQueries(Context context){
        this.databaseHelper = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Builds the row for one note. getAlias() must not be null, since its name() is stored as the
     * entity.
     */
    public final ContentValues toContentValues(Note note) {
        // Set values
        ContentValues contentValues = new ContentValues();
        // Set all shared values
        contentValues.put("uuid", note.getUuid());
        contentValues.put("entity", note.getAlias().name());
        contentValues.put("title", note.getTitle());
        contentValues.put("body", note.getBody());
        contentValues.put("timestamp", note.getTimestampInMillis());

        // Attendees and scans are stored without an event identifier,
        // all other items are bound to their event.
        DatabaseEntityHelper.DatabaseEntityAliases alias = note.getAlias();
        // ATTENDEES and SCAN rows get a null event_identifier. This matches buildEntityQuery,
        // which skips the event filter for these two aliases.
        boolean shouldUseNoCurrentEvent = alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES) ||
                                          alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.SCAN);
        String eventIdentifier = (shouldUseNoCurrentEvent ? null : note.getEventIdentifier());
        contentValues.put("event_identifier", eventIdentifier);
        return contentValues;
    }

    // Helpers
    public final Cursor getNoteCursorFromUuid(String uuid) {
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
        query = "SELECT * FROM notes WHERE uuid='" + uuid.replace("'", "''") + "'";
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

    public void deleteAllNotes() {
        // Sanity check
        if(this.databaseHelper == null) {
            return;
        }
        // Delete
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        database.delete("notes", null,null);
    }

    /**
     * LIKE without wildcards compares the alias name exactly, apart from ASCII case.
     */
    public final String buildEntityQuery(DatabaseEntityAliases alias, boolean includeEmptyNotes) {
        // Sanity check
        if(alias == null) {
            return null;
        }
        // Build query
        String query = "SELECT * FROM notes WHERE entity LIKE '" + alias.name() + "'";
        // If specified, also return empty notes.
        // Otherwise, empty notes are discarded.
        if(!includeEmptyNotes) {
            // A note is kept when its title or its body is neither NULL nor the empty string.
            // Example: title '' with body 'x' is kept; title NULL with body '' is dropped.
            query += " AND ((title IS NOT NULL AND +title NOT LIKE '')  OR (body IS NOT NULL AND body NOT LIKE '')) ";
        }
        // For items that are part of the population (not pseudo entities),
        // we only return notes managed in the current event
        boolean shouldUseCurrentEvent = !alias.equals(DatabaseEntityAliases.ATTENDEES) &&
                                         !alias.equals(DatabaseEntityAliases.SCAN);
        // A NULL event_identifier never matches LIKE, so rows stored without an event would all be
        // lost if ATTENDEES or SCAN went through this filter.
        if (shouldUseCurrentEvent) {
            String eventIdentifier = (EventsManager.getInstance().getCurrentEvent() != null ? EventsManager.getInstance().getCurrentEvent().getIdentifier() : null);
            query += " AND event_identifier LIKE '" + eventIdentifier + "' ";
        }
        // Return query
        return query;
    }

    /**
     * Returns false on null values, a missing helper, or when SQLiteDatabase.insert reports -1.
     */
    public final boolean insertNote(ContentValues contentValues) {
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
        long resultId = database.insert("notes", null, contentValues);
        // Determine the success of the operation
        success = (resultId != -1);
        // Return the result of the insertion operation
        return success;
    }

    public final boolean updateNote(ContentValues contentValues) {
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
        // Zero rows means no row has this uuid yet; insertOrUpdateNote relies on this to fall back
        // to an insert.
        int rows = database.update("notes", contentValues, whereClause, whereArgs);
        // Determine the success of the operation
        success = (rows != 0);
        // Return the result of the update operation
        return success;
    }

    // Returns a cursor containing all the notes object
    public Cursor getAllNotesCursorForEntity(DatabaseEntityAliases alias){
        // Build query
        String query = buildEntityQuery(alias, true);
        // Query database
        Cursor allObjectsCursor = queryFirstCursor(query);
        // Return the cursor, possibly null.
        return allObjectsCursor;
    }

    // Returns the note object from the content values
    public Note getNoteFromContentValues(ContentValues contentValues) {
        // Sanity check
        if(contentValues == null) {
            return null;
        }
        // Generate all needed fields to build the object
        String uuid = contentValues.getAsString("uuid");
        DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(contentValues.getAsString("entity"));
        String title = contentValues.getAsString("title");
        String body = contentValues.getAsString("body");
        // timestamp is unboxed, so the values must contain it.
        long timestamp = contentValues.getAsLong("timestamp");
        String eventIdentifier = contentValues.getAsString("event_identifier");
        Event event = EventsManager.getInstance().getEventFromIdentifier(eventIdentifier);
        // Build the note object
        Note note = new Note(uuid, title, body, timestamp, alias, event);
        // Return the object
        return note;
    }

    public Note getNoteFromUuid(String uuid) {
        // Get the cursor
        Cursor cursor = getNoteCursorFromUuid(uuid);
        if(cursor == null) {
            return null;
        }
        // Parse the resulting object
        Note note = new Note(cursor);
        // Close the cursor
        cursor.close();
        // Return the created object
        return note;
    }

    // Returns an array of notes based on the given cursor.
    public ArrayList<Note> getNotesArrayFromCursor(Cursor cursor) {
        // Result array
        ArrayList<Note> arrayList = new ArrayList<>();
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
            Note note = getNoteFromContentValues(contentValues);
            // If it exists, add it
            if(note != null) {
                arrayList.add(note);
            }
        } while(cursor.moveToNext());
        // Close the cursor
        cursor.close();
        // Return the result
        return arrayList;
    }

    /**
     * Counts non-empty notes only, unlike getAllNotesCursorForEntity, which includes empty ones.
     * Returns 0 on a null alias, a missing helper or no rows.
     */
    public int getNotesCounterForEntity(DatabaseEntityAliases alias) {
        // Sanity check
        if ((alias == null) || (databaseHelper == null)) {
            return 0;
        }
        // Build query
        String query = buildEntityQuery(alias, false);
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
        // Return the size
        return size;
    }

    // Returns a cursor containing the non-empty notes of the given entity
    public Cursor getNotesCursorForEntity(DatabaseEntityAliases alias){
        // Build query
        String query = buildEntityQuery(alias, false);
        // Query database
        Cursor allObjectsCursor = queryFirstCursor(query);
        // Return the cursor, possibly null.
        return allObjectsCursor;
    }

    /**
     * Update first, and insert only when no row matched. The values carry every column, so an
     * update overwrites title and body together.
     */
    public boolean insertOrUpdateNote(Note note) {
        // Sanity check
        boolean success = false;
        if(note == null) {
            return success;
        }
        // Generate the content values
        ContentValues contentValues = toContentValues(note);
        // Try to update
        success = updateNote(contentValues);
        // If it didn't work, perform an insert
        if(!success) {
            success = insertNote(contentValues);
        }
        // Return the success of the operation
        return success;
    }
}
