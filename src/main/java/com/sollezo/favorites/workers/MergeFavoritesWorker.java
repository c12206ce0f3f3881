/*
 * Runs as a WorkManager job that applies a downloaded favorites sync response. doWork reads the
 * response string and the triggered_by_user flag from its input data, parses the JSON and passes
 * it to mergeSyncResponse. It reports success through NetworkingCallUtils, or failure through
 * SyncManager's SYNC_FAILED broadcast. The merge steps run in a fixed order, and each later step
 * runs only while every earlier one returned true.
 */
package com.sollezo.favorites.workers;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sollezo.favorites.FavoritesManager;
import com.sollezo.favorites.NotesManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.retrofit.NetworkingCallUtils;
import com.sollezo.scan.ScansManager;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class MergeFavoritesWorker extends Worker {

    public Context context;

    public MergeFavoritesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * The favorites key is required: without it the result is false and nothing else is merged.
     * Notes, categories and deletions are optional, and a missing key leaves the state unchanged.
     * Any exception, such as a key holding the wrong JSON type, yields false, but parts merged
     * before it stay applied.
     */
    public final boolean mergeSyncResponse(Context context, JSONObject jsonObject){

        boolean state = true;

        if(jsonObject == null){
            return false;
        }

        try {
            // merge favorites
            if(jsonObject.has(SyncManager.FAVORITES_KEY_PARAMETER)){
                JSONObject jObj = jsonObject.getJSONObject(SyncManager.FAVORITES_KEY_PARAMETER);
                state = FavoritesManager.getInstance(context).updateFavoritesAfterSync(jObj);

            }else{
                state = false;
            }

            // merge notes
            if(state){
                if(jsonObject.has(SyncManager.NOTES_KEY_PARAMETER)){
                    JSONObject jObj = jsonObject.getJSONObject(SyncManager.NOTES_KEY_PARAMETER);
                    state = NotesManager.getInstance(context).updateNotesAfterSync(jObj);
                }
            }

            // merge categories
            if(state){
                if(jsonObject.has(SyncManager.CATEGORIES_KEY_PARAMETER)){
                    JSONObject jObj = jsonObject.getJSONObject(SyncManager.CATEGORIES_KEY_PARAMETER);
                    state = ScansManager.getInstance(context).updateCategoriesAfterSync(jObj);
                }
            }

            // merge deletions
            if(state){
                if(jsonObject.has(SyncManager.DELETION_KEY_PARAMETER)){
                    JSONObject jObj = jsonObject.getJSONObject(SyncManager.DELETION_KEY_PARAMETER);
                    state = ScansManager.getInstance(context).updateDeletionsAfterSync(jObj);
                }
            }

            // update last sync
            if(state){

                // Falls back to the device's current time when the response carries no last_sync
                // value.
                long time = System.currentTimeMillis();
                if(jsonObject.has(SyncManager.LAST_SYNC_KEY_PARAMETER)){
                    time = jsonObject.getLong(SyncManager.LAST_SYNC_KEY_PARAMETER);
                }

                SyncManager.getInstance(context).setLastSyncTimestamp(time);
            }

            // update device
            if(state){

                // Fallback device name: brand and model joined with no separator, used only when
                // the response has no device_id.
                String syncDevice = Build.BRAND + Build.MODEL;

                if(jsonObject.has(SyncManager.DEVICE_KEY_PARAMETER)){
                    syncDevice = jsonObject.getString(SyncManager.DEVICE_KEY_PARAMETER);
                }

                SyncManager.getInstance(context).setSyncDevice(syncDevice);
            }

        } catch (Exception e) {
            e.printStackTrace();
            state = false;
        }

        return state;
    }

    @NotNull
    @Override
    public ListenableWorker.Result doWork() {

        // receive database sync details
        Map<String,Object> myAwesomeMap = getInputData().getKeyValueMap();
        String responseValue = (String) myAwesomeMap.get("sync_favorites_download_response");
        JSONObject response = null;

        try {
            // A null string makes requireNonNull throw, and malformed JSON throws too; both are
            // caught, leaving response null, which the check below treats as an empty response and
            // so as success.
            response = new JSONObject(Objects.requireNonNull(responseValue));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key must be present in the input data, since unboxing a null Boolean throws.
        boolean triggeredByUser = (Boolean) myAwesomeMap.get("triggered_by_user");

        boolean state = false;
        if(response == null || response.length() == 0){
            // if object is empty, means nothing to do on both client and server side
            // but just mark that the last sync was done successfully

            state = true;
        }
        else{
            state = mergeSyncResponse(context, response);
        }

        // Handle success sync triggered by user
        if(state){
            NetworkingCallUtils.handleSuccessSyncFavorites(context, triggeredByUser);

        }else{
            SyncManager.getInstance(context).sendBroadcastSyncFailed(true, triggeredByUser);
        }
        // The result mirrors the merge state; on failure, SYNC_FAILED has already been broadcast
        // with tokenInvalid true.
        return state ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }
}
