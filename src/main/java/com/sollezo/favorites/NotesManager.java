/*
 * Keeps the user's notes on objects such as sessions, booths, people and scans, each note keyed by
 * the uuid of the object it annotates and stored through NotesQueries. addNote and removeNote both
 * set the modified flag, persist through storeNote and then call notifyNotesChanged, which
 * refreshes the menu and shortcuts and either restarts the sync timer or shows the content sync
 * dialog. Removing a note blanks its title and body rather than deleting the row, so readers treat
 * a note with both empty as absent. Server changes are merged back by updateNotesAfterSync, which
 * compares timestamps per uuid.
 */
package com.sollezo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.user_database.NotesQueries;
import com.sollezo.utils.BroadcastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class NotesManager
{
	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed object.
	 */
	public static volatile NotesManager instance = null;
	/**
	 * Both are weak, so get() may return null once the context is collected. The application
	 * context serves SyncManager, ScansQueries and DatabaseUtils; the passed context serves
	 * NotesQueries and the sync dialog.
	 */
	public final WeakReference<Context> appContext, context;

	/**
	 * Entity names walked by getAllNoteUuids; each is resolved through resolveToDatabaseEntity
	 * before querying.
	 */
	public static String[] noteEntities = { DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(), DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(), DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(), DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name() };

	/**
	 * Names accepted by canEntityHaveNotes; it also lists alias names such as TOP_SPONSOR and
	 * SPEAKER, which are matched as written without resolving.
	 */
	public String[] supportedEntities = { DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.TOP_SPONSOR.name(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(), DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE.name(), DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.SPEAKER.name(), DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(), DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
		DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name() };

	/**
	 * Set to true by every add or remove, and cleared again by storeNote whenever content sync
	 * cannot be performed.
	 */
	public boolean notesModified = false;

	//--------------------------------------------------------------------------------
	public NotesManager(Context context)
	{
		this.appContext = new WeakReference<>(context.getApplicationContext());
		this.context = new WeakReference<>(context);
	}

	//--------------------------------------------------------------------------------
	public static NotesManager getInstance(Context context)
	{
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops two threads that both saw null from each building one. Only the first
		// caller's context is kept.
		if (instance == null)
		{
			synchronized (NotesManager.class)
			{
				if (instance == null)
					instance = new NotesManager(context);
			}
		}

		return instance;
	}

	//--------------------------------------------------------------------------------
	public String buildUuidInClause(DatabaseEntityHelper.DatabaseEntityAliases databaseEntity)
	{
		// try to resolve entity in the case when we have an alias with try other name
		databaseEntity = DatabaseEntityHelper.resolveToDatabaseEntity(databaseEntity.name());
		// For an entity of SESSION holding notes on uuids a and b', the result is the entity's
		// string form followed by ".uuid in ('a','b''') and", then the entity and the ACCESS
		// column, then " = '1'".
		ArrayList<String> uuids = getNoteUuidsForEntity(databaseEntity);
		final StringBuilder stringBuilder = new StringBuilder();
		// ATTENDEES is addressed with an upper-case UUID column; all other entities use lower-case
		// uuid.
		if (databaseEntity == null)
			stringBuilder.append(" uuid in (");
		else if (databaseEntity.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES))
			stringBuilder.append(databaseEntity).append(".UUID in (");
		else
			stringBuilder.append(databaseEntity).append(".uuid in (");

		for (String uuid : uuids)
		{
			// Empty uuids are skipped and single quotes are doubled, so each value stays one SQL
			// string literal.
			if (!TextUtils.isEmpty(uuid))
				stringBuilder.append("'").append(uuid.replace("'", "''")).append("',");
		}
		
		// Drops the trailing comma after the last uuid; with no uuids the last character is "("
		// and the clause ends up as "in ()".
		if (stringBuilder.toString().substring(stringBuilder.length() - 1, stringBuilder.length()).equals(","))
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		
		stringBuilder.append(")");

		if (databaseEntity != null)
		{
			// ATTENDEES and SCAN get no access filter; every other entity is further limited to
			// rows whose ACCESS column equals '1'.
			if (databaseEntity.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES) || databaseEntity.equals(DatabaseEntityHelper.DatabaseEntityAliases.SCAN))
				stringBuilder.append("");
			else
				stringBuilder.append(" and ").append(databaseEntity).append(".").append(EntityColumns.ACCESS).append(" = '1'");
		}
		
		return stringBuilder.toString();
	}

	//--------------------------------------------------------------------------------
	public void addNote(DatabaseEntityHelper.DatabaseEntityAliases databaseEntity, String uuid, String title, String body, long timeStamp, boolean checkSync)
	{
		if (TextUtils.isEmpty(uuid))
			return;

		// Alias names are resolved to their real entity; if none resolves, the note is silently
		// not stored.
		databaseEntity = DatabaseEntityHelper.resolveToDatabaseEntity(databaseEntity.name());
		if (databaseEntity == null)
			return;

		// An existing note is updated in place and keeps its entity and event; otherwise a new
		// note is tagged with the current event.
		Note note = NotesQueries.getInstance(context.get()).getNoteFromUuid(uuid);
		if (note == null)
			note = new Note(uuid, title, body, timeStamp, databaseEntity, EventsManager.getInstance().getCurrentEvent());
		else
		{
			note.setTitle(title);
			note.setBody(body);
			note.setTimestampInMillis(timeStamp);
		}

		// The flag is set before storeNote because storeNote may clear it again when sync is
		// unavailable.
		setNotesModified(true);
		storeNote(note);
		notifyNotesChanged(checkSync);
	}

	//--------------------------------------------------------------------------------
	public int getNotesCount()
	{
		// Counts only notes that pass the filters of getNoteUuidsForEntity, so blanked notes,
		// notes of deleted scans and notes on objects missing from the database are left out.
		return getAllNoteUuids().size();
	}

	//--------------------------------------------------------------------------------
	public int getNotesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases databaseEntity)
	{
		if (databaseEntity == null)
			return 0;

		databaseEntity = DatabaseEntityHelper.resolveToDatabaseEntity(databaseEntity.name());

		// Uses the counter from NotesQueries directly instead of the filtering done in
		// getNoteUuidsForEntity.
		return NotesQueries.getInstance(context.get()).getNotesCounterForEntity(databaseEntity);
	}

	//--------------------------------------------------------------------------------
	public boolean canEntityHaveNotes(DatabaseEntityHelper.DatabaseEntityAliases databaseEntity)
	{
		return new ArrayList<>(Arrays.asList(supportedEntities)).contains(databaseEntity.name());
	}

	//--------------------------------------------------------------------------------
	public String[] getNotesListTabsOrder()
	{
		final String[] menuItems = CurrentEventConfigurationProvider.getNotesListTabsOrderArray();
		// The attendees tab is appended only when attendee management is enabled and an attendee
		// is logged in.
		return AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() && NetworkingManager.getInstance(appContext.get()).isAttendeeLogged() ? FavoritesUtils.appendAttendeesType(menuItems) : menuItems;
	}

	//--------------------------------------------------------------------------------
	public void deleteNotes()
	{
		// Removes the rows only; no broadcast is sent and the modified flag is left unchanged.
		NotesQueries.getInstance(context.get()).deleteAllNotes();
	}

	//--------------------------------------------------------------------------------
	public ArrayList<String> getAllNoteUuids()
	{
		ArrayList<String> objectUuids = new ArrayList<>();
		// collect the note uuids of all entities that can have notes
		for (String entityName : NotesManager.noteEntities)
		{
			DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.resolveToDatabaseEntity(entityName);
			objectUuids.addAll(getNoteUuidsForEntity(entity));
		}
		return objectUuids;
	}

	//--------------------------------------------------------------------------------
	public ArrayList<String> getNoteUuidsForEntity(DatabaseEntityHelper.DatabaseEntityAliases databaseEntity)
	{
		if (databaseEntity == null)
			return null;

		databaseEntity = DatabaseEntityHelper.resolveToDatabaseEntity(databaseEntity.name());

		// The cursor is handed straight to getNotesArrayFromCursor, which turns it into Note
		// objects.
		Cursor notesCursor = NotesQueries.getInstance(context.get()).getNotesCursorForEntity(databaseEntity);
		ArrayList<Note> allNotes = NotesQueries.getInstance(context.get()).getNotesArrayFromCursor(notesCursor);
		ArrayList<String> notesUuids = new ArrayList<>();
		for (Note note : allNotes)
		{
			if (note == null)
				continue;

			// Scan notes also need their scan not to be marked deleted.
			if (databaseEntity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name()))
			{
				if (ScansQueries.getInstance(this.appContext.get()).isScanDeleted(note.getUuid()))
					continue;
			}

			// Notes whose object uuid no longer exists in the content database are skipped.
			if (!DatabaseUtils.uuidForEntityExistsInDB(this.appContext.get(), databaseEntity, note.getUuid()))
				continue;

			// A note with both body and title empty is how a removed note is stored, so it is not
			// listed.
			if (TextUtils.isEmpty(note.getBody()) && TextUtils.isEmpty(note.getTitle()))
				continue;

			notesUuids.add(note.getUuid());
		}

		return notesUuids;
	}

	//--------------------------------------------------------------------------------
	public final void notifyNotesChanged(boolean checkSync)
	{
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);

		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);

		// Sync runs only when the caller asks for it and SyncManager allows it; any running sync
		// timer is stopped before it is started again. Every other case, including the calls from
		// updateNotesAfterSync with checkSync false, shows the content sync dialog.
		if (checkSync && SyncManager.getInstance(this.appContext.get()).canPerformContentSync())
		{
			SyncManager.getInstance(this.appContext.get()).stopSyncTaskWithTimer();
			SyncManager.getInstance(this.appContext.get()).startSyncTaskWithTimer();
		}
		else
			SyncManager.getInstance(this.appContext.get()).showContentSyncDialog(context.get(), true, false);
	}

	//--------------------------------------------------------------------------------
	public JSONObject getJsonObjectForNoteEntity(DatabaseEntityHelper.DatabaseEntityAliases databaseEntity)
	{
		JSONObject jsonNotes = new JSONObject();
		if (databaseEntity == null)
			return jsonNotes;

		// Rows are converted without the filters of getNoteUuidsForEntity, so blank notes reach
		// the JSON as far as the cursor returns them. The result maps each note uuid to
		// note.toJson().
		Cursor cursor = NotesQueries.getInstance(context.get()).getAllNotesCursorForEntity(databaseEntity);

		if (cursor == null)
			return jsonNotes;

		// An empty cursor is closed and gives an empty object.
		if (!cursor.moveToFirst())
		{
			cursor.close();
			return jsonNotes;
		}

		cursor.moveToFirst();

		do
		{
			final ContentValues values = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor, values);

			Note note = NotesQueries.getInstance(context.get()).getNoteFromContentValues(values);

			// A note that fails to serialise is logged and skipped; the rest are still added.
			try
			{
				jsonNotes.put(note.getUuid(), note.toJson());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		while (cursor.moveToNext());

		cursor.close();

		return jsonNotes;
	}

	//--------------------------------------------------------------------------------
	public boolean isNotesModified()
	{
		return notesModified;
	}

	//--------------------------------------------------------------------------------
	public boolean objectHasNote(String uuid)
	{
		if (uuid == null)
			return false;

		Note note = NotesQueries.getInstance(context.get()).getNoteFromUuid(uuid);
		// True only when a row exists and at least one of title or body is non-empty.
		return note != null && !(TextUtils.isEmpty(note.getBody()) && TextUtils.isEmpty(note.getTitle()));
	}

	//--------------------------------------------------------------------------------
	public void removeNote(String uuid, boolean checkSync)
	{
		if (TextUtils.isEmpty(uuid))
			return;

		Note note = NotesQueries.getInstance(context.get()).getNoteFromUuid(uuid);

		if (note == null)
			return;

		// Blanked instead of deleted, and stamped with the current time, so the removal wins the
		// timestamp comparison when server copies are merged.
		note.setBody("");
		note.setTitle("");
		note.setTimestampInMillis(System.currentTimeMillis());

		setNotesModified(true);
		storeNote(note);
		notifyNotesChanged(checkSync);
	}

	//--------------------------------------------------------------------------------
	public void setNotesModified(boolean notesModified)
	{
		this.notesModified = notesModified;
	}

	//--------------------------------------------------------------------------------
	public void storeNote(Note note)
	{
		// The outcome of the write is only logged on screen; callers get no result.
		if (!NotesQueries.getInstance(context.get()).insertOrUpdateNote(note))
			OnScreenLogging.logOnScreen("Error Coping Note to Database...");
		else
			OnScreenLogging.logOnScreen("Successfully Copied Note to Database...");

		// When content sync cannot run there is nothing to upload, so the flag goes back to false.
		if (!SyncManager.getInstance(this.appContext.get()).canPerformContentSync())
			setNotesModified(false);
	}

	//--------------------------------------------------------------------------------
	public boolean updateNotesAfterSync(JSONObject changedNotesJson)
	{
		// Expects entity name → object uuid → note object holding title, body and a timestamp in
		// seconds, read with the Note.JSON_KEY_* constants.
		Iterator<String> entityKeys = changedNotesJson.keys();
		try
		{
			while (entityKeys.hasNext())
			{
				String key = entityKeys.next();
				DatabaseEntityHelper.DatabaseEntityAliases entityKey = DatabaseEntityHelper.resolveToDatabaseEntity(key);

				// Keys that resolve to NONE are skipped along with all their notes.
				if (!entityKey.equals(DatabaseEntityHelper.DatabaseEntityAliases.NONE))
				{
					JSONObject objectsJson = changedNotesJson.getJSONObject(key);
					Iterator<String> objectKeys = objectsJson.keys();

					while (objectKeys.hasNext())
					{
						String objectUUID = objectKeys.next();

						// Check first if the Note uuid is still in database
						boolean needToUpdate = false;
						boolean uuidIsInDataBase = DatabaseUtils.isUuidAvailableInDatabase(this.appContext.get(), entityKey, objectUUID);

						// Check second if the Received Note uuid is available in local notes
						Note note = NotesQueries.getInstance(context.get()).getNoteFromUuid(objectUUID);

						JSONObject noteJson = objectsJson.getJSONObject(objectUUID);

						String title = noteJson.getString(Note.JSON_KEY_TITLE);
						String body = noteJson.getString(Note.JSON_KEY_BODY);
						// For example 12 seconds becomes 12000 milliseconds, the unit local notes
						// store.
						long timeStamp = noteJson.getLong(Note.JSON_KEY_TIMESTAMP) * 1000; // Convert seconds to milliseconds

						// An empty title or body, or the literal text "null" (getString of a JSON
						// null), is treated as none.
						if (TextUtils.isEmpty(title) || title.equals("null"))
							title = null;
						if (TextUtils.isEmpty(body) || body.equals("null"))
							body = null;

						if (note != null)
						{
							// The server copy replaces the local note only if strictly newer;
							// equal timestamps keep the local text.
							if (uuidIsInDataBase)
							{
								if (note.getTimestampInMillis() < timeStamp)
									needToUpdate = true;
							}
							else
							{
								// The object is gone from the content database, so the local note
								// is blanked with a fresh timestamp.
								note.setTimestampInMillis(System.currentTimeMillis());
								// if uuid does not exists in database empty local note..
								note.setBody("");
								note.setTitle("");
								storeNote(note);
							}
						}
						else
						{
							// With no local note, an object that still exists gets the server note
							// through addNote, which also broadcasts and shows the sync dialog
							// because checkSync is false.
							if (uuidIsInDataBase)
								addNote(entityKey, objectUUID, title, body, timeStamp, false);
							else
								removeNote(objectUUID, false);
						}

						if (needToUpdate)
						{
							// Title or body may be null here when the server sent empty or "null"
							// text.
							note.setTimestampInMillis(timeStamp);
							note.setBody(body);
							note.setTitle(title);
							storeNote(note);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any JSON error, such as a missing key or wrong type, stops the merge and returns
			// false; notes stored before the error stay written.
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
