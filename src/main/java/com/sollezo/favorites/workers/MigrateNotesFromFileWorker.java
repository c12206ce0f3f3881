/*
 * Runs as a WorkManager job that moves notes kept in per-entity JSON files into NotesManager
 * storage. For each name in NotesManager.noteEntities, migrateNotesFiles resolves the entity kind
 * and finds its file in the current event's folder. It imports that file with importNotesFromJson
 * and deletes it only after a successful import. A failed import or delete keeps the file and logs
 * an on-screen message. doWork then broadcasts menu and shortcut refreshes.
 */
package com.sollezo.favorites.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.Note;
import com.sollezo.favorites.NotesManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MigrateNotesFromFileWorker extends Worker {

    public Context context;

    public MigrateNotesFromFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Returns null when there is no current event or the file is missing. The root path string is
     * joined to the event identifier with no separator added, and the file name is the alias
     * followed by _notes.json.
     */
    public static File getNotesFile(DatabaseEntityHelper.DatabaseEntityAliases alias){

        // get root path
        String rootPath = StorageUtils.getInstance().getUserDataStoragePath();

        // Extract event identifier
        Event event = EventsManager.getInstance().getCurrentEvent();
        if(event != null) {

            File file;

            // get event path
            String eventDataStoragePath = rootPath + event.getIdentifier();

            // get the file path according to the alias
            file = new File(eventDataStoragePath, alias + "_notes.json");

            // check if file exists
            if(!file.exists()){
                // file doesn't exist
                return null;
            }

            return file;
        }

        return null;
    }

    /**
     * Returns an empty object when there is no file, so the import loop sees no keys, and null
     * when reading fails.
     */
    public final JSONObject readNotesJson(DatabaseEntityHelper.DatabaseEntityAliases alias){

        JSONObject jSONObject = new JSONObject();

        try {

            File jsonFile = getNotesFile(alias);
            if(jsonFile != null){

                // Extract information from JSON File
                jSONObject = FileUtils.getJSONObjectFromJSONFile(jsonFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
            jSONObject = null;

        }
        return jSONObject;
    }

    /**
     * Each key is an item UUID. A string value becomes a note with that text and the import time.
     * An object value is handed to the Note JSON constructor. Any other value type passes null to
     * storeNote. A JSONException stops the loop and returns false so the file is kept, while notes
     * stored before it remain. An empty or readable file returns true.
     */
    public final boolean importNotesFromJson(DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias){

        JSONObject jSONObject = readNotesJson(databaseEntityAlias);
        if(jSONObject != null){

            // Current event
            Event event = EventsManager.getInstance().getCurrentEvent();

            //Extract keys
            Iterator<String> keysIterator;
            keysIterator = jSONObject.keys();

            // Iterate over items to store note
            while(keysIterator.hasNext()){
                try {

                    // Get item UUID
                    String keyItem = keysIterator.next();
                    Object value = jSONObject.get(keyItem);

                    Note note = null;
                    if(value instanceof String)  {
                        // The plain string form has no timestamp, so the note is dated with the
                        // time of import.
                        note = new Note(keyItem, null, (String) value, System.currentTimeMillis(), databaseEntityAlias, event);

                    }else if(value instanceof JSONObject)  {
                        note = new Note((JSONObject) value, databaseEntityAlias, event);
                    }

                    // Store note
                    NotesManager.getInstance(context).storeNote(note);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return jSONObject != null;
    }

    public final void migrateNotesFiles(){

        String[] noteEntitiesNames = NotesManager.noteEntities;
        for(String entityName : noteEntitiesNames){

            // get Alias
            DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entityName);
            if(databaseEntityAlias != null) {

                // get notes file
                File notesFile = getNotesFile(databaseEntityAlias);
                if(notesFile != null && notesFile.exists()){

                    // import notes from JSON file
                    boolean state = importNotesFromJson(databaseEntityAlias);

                    // delete the migrated file
                    if(state){
                        // Deletion happens only after a successful import, so a file that failed
                        // to import is kept.
                        state = notesFile.delete();
                    }

                    // check it's deleted
                    if(!state){
                        String message = "Error Deleting Notes From File (" + entityName + ")";
                        OnScreenLogging.logOnScreen(message);
                    }
                }
            }
        }
    }

    @NotNull
    @Override
    public ListenableWorker.Result doWork() {

        // import data
        migrateNotesFiles();

        // post broadcast update menu
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);

        // post broadcast update shortcuts
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);

        OnScreenLogging.logOnScreen("Migrate Notes From File Finished!");

        // Reports success even when some files could not be imported or deleted; those failures
        // only appear as on-screen log messages.
        return ListenableWorker.Result.success();
    }
}
