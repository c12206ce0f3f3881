package com.sollezo.favorites.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoriteItem;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Moves per-entity favorites JSON files into FavoritesManager storage, deleting each file once it
 * is imported.
 */
public class MigrateFavoritesFromFileWorker extends Worker {

    public Context context;

    public MigrateFavoritesFromFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * The path is the user data root plus the current event identifier, joined with no separator
     * added, then the alias's string form plus "_favorites.json". Returns null without a current
     * event or when the file is absent.
     */
    public static File getFavoritesFile(DatabaseEntityHelper.DatabaseEntityAliases alias){

        // get root path
        String rootPath = StorageUtils.getInstance().getUserDataStoragePath();

        // Extract event identifier
        Event event = EventsManager.getInstance().getCurrentEvent();
        if(event != null) {

            File file;

            // get event path
            String eventDataStoragePath = rootPath + event.getIdentifier();

            // get the file path according to the alias
            file = new File(eventDataStoragePath, alias + "_favorites.json");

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
    public final JSONObject readFavoritesJson(DatabaseEntityHelper.DatabaseEntityAliases alias){

        JSONObject jSONObject = new JSONObject();

        try {

            File jsonFile = getFavoritesFile(alias);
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
     * Each value is either an object with timestamp and favorited fields or a plain timestamp
     * string. An item matching neither is still stored as favorited with timestamp 0. Returns
     * false when the file could not be read, so it is kept; otherwise true, so it is deleted.
     */
    public final boolean importFavoritesFromJson(DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias){

        JSONObject jSONObject = readFavoritesJson(databaseEntityAlias);
        if(jSONObject != null){

            Iterator<String> keysIterator = jSONObject.keys();

            while(keysIterator.hasNext()){
                String itemUUID = keysIterator.next();
                boolean favorited = true; // By default items are favorited
                long updateValue = 0; // Default timestamp
                boolean parsedAsObject = false;

                try {

                    JSONObject itemObject = (JSONObject) jSONObject.get(itemUUID);
                    updateValue = itemObject.getLong(FavoritesManager.FAVORITES_JSON_KEY_TIMESTAMP);
                    favorited = itemObject.getBoolean(FavoritesManager.FAVORITES_JSON_KEY_FAVORITED);
                    parsedAsObject = true;
                }
                catch (Exception e){
                    e.printStackTrace();
                    // The object may have failed partway. A timestamp read before the failure is
                    // kept, e.g. an object with only a timestamp of 123 is stored favorited at
                    // 123.
                    favorited = true;
                }

                // otherwise the value is expected to be a plain timestamp string
                if(!parsedAsObject){
                    try {
                        String strValue = (String) jSONObject.get(itemUUID);
                        updateValue = Long.parseLong(strValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                FavoriteItem favorite = new FavoriteItem(itemUUID, updateValue, favorited, databaseEntityAlias, EventsManager.getInstance().getCurrentEvent());

                // Store favorite
                FavoritesManager.getInstance(context).storeFavorite(favorite);
            }
        }

        return jSONObject != null;
    }

    public final void migrateFavoritesFiles(){

        String[] favoriteEntitiesNames = FavoritesManager.favoriteEntities;
        for(String entityName : favoriteEntitiesNames){

            // get Alias
            DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entityName);
            if(databaseEntityAlias != null) {

                // get favorites file
                File favoritesFile = getFavoritesFile(databaseEntityAlias);
                if(favoritesFile != null && favoritesFile.exists()){

                    // import favorites from JSON file
                    boolean state = importFavoritesFromJson(databaseEntityAlias);

                    // delete the migrated file
                    if(state){
                        // Deleting the file is what keeps the next migration from importing it
                        // again.
                        state = favoritesFile.delete();
                    }

                    // check it's deleted
                    if(!state){
                        String message = "Error Deleting Favorites From File (" + entityName + ")";
                        OnScreenLogging.logOnScreen(message);
                    }
                }
            }
        }
    }

    @NotNull
    @Override
    public ListenableWorker.Result doWork() {

        // copy data from file
        migrateFavoritesFiles();

        // post broadcast update shortcuts
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);

        // post broadcast update menu
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);

        OnScreenLogging.logOnScreen("Migrate Favorites From File Finished!");

        return ListenableWorker.Result.success();
    }
}
