/*
 * Keeps the app's scan state in step with the server. Local category changes and deletion marks
 * are written through ScansQueries, observers of "scan" are notified, and a modified flag is
 * raised. For a sync, every scan is sent as a JSON object keyed by UUID. Server replies are merged
 * back by timestamp, and a local value wins only when it is strictly newer. The class also holds
 * the scan-list etag in memory and in shared preferences, checks scan ID prefixes, schedules
 * syncs, and starts NewScanIDTask for scans whose details were not fetched. It is a double-checked
 * singleton that keeps only a weak reference to its context.
 */
package com.sollezo.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.sollezo.ApplicationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.scan.communication.NewScanIDTask;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.user_database.UserDatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScansManager {
    public static String VALUE_KEY = "value";

    public static String TIMESTAMP_KEY = "timestamp";
    public static String DELETED_KEY = "deleted";

    /**
     * Both flags are set to true only by changeCategory and markScanAsDeleted. Nothing in this
     * class sets them back to false except the public setters, so the code that reads them is the
     * code that clears them.
     */
    public boolean scansCategoryModified = false;
    public boolean scansDeletionModified = false;

    /**
     * The getter below fills this lazily. Because the field is public, code that reads it directly
     * before the first getScansQueries call sees null.
     */
    public ScansQueries scansQueries;

    public UserDatabaseHelper userDatabaseHelper;

    /**
     * getInstance stores the application context here, and every database, preference and sync
     * lookup in the class calls get() on this reference.
     */
    public final WeakReference<Context> contextReference;

    /**
     * This is an in-memory copy of the etag. getScansListEtag falls back to the SYNC_SCANS_ETAG
     * preference when it is empty, for example after a process restart.
     */
    public String scansListEtag;

    /**
     * The field is volatile so that the unlocked null check in getInstance cannot see a partly
     * built instance published by another thread.
     */
    public static volatile ScansManager instance;

    public ScansManager(Context context){
        this.contextReference = new WeakReference<>(context);
    }

    /**
     * Only the first caller's context is used. Later calls return the same instance and ignore
     * their argument.
     */
    public static ScansManager getInstance(Context context){
        if(instance == null){
            synchronized (ScansManager.class){
                if(instance == null){
                    instance = new ScansManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * This array holds a single entry, the name of the SCAN alias, and it lists the entities whose
     * category state is synced.
     */
    public static String[] categoryEntities = new String[]{DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name()};

    public static String[] deletionEntities = new String[]{DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name()};

    public final ScansQueries getScansQueries(){
        if(this.scansQueries == null){
            this.scansQueries = ScansQueries.getInstance(this.contextReference.get());
        }
        return this.scansQueries;
    }

    public final UserDatabaseHelper getUserDatabaseHelper(){
        if(this.userDatabaseHelper == null){
            this.userDatabaseHelper = UserDatabaseHelper.getInstance(this.contextReference.get());
        }
        return this.userDatabaseHelper;
    }

    /**
     * Change a scan category
     *
     * @param scanUUID scan UUID
     * @param category scan category
     */
    public void changeCategory(String scanUUID, String category){
        this.getScansQueries().changeCategory(scanUUID, category);
        this.getUserDatabaseHelper().notifyObserversOnUIThread("scan");
        this.setScansCategoryModified(true);
    }

    /**
     * Builds an object of the form {uuid: scan.toCategoryJSONObject()} over every row returned by
     * getScansCursor. A null or NONE entity, or any entity other than SCAN, gives an empty object.
     * Rows that give no Scan or no UUID are skipped, and a JSONException on one scan is logged and
     * that scan is left out.
     */
    public JSONObject getJsonObjectForCategoryEntity(DatabaseEntityHelper.DatabaseEntityAliases entity){
        JSONObject jsonObject = new JSONObject();
        if(entity == null){
            return jsonObject;
        }
        if(entity.equals(DatabaseEntityHelper.DatabaseEntityAliases.NONE)){
            return jsonObject;
        }
        if(entity == DatabaseEntityHelper.DatabaseEntityAliases.SCAN){
            ScansQueries scansQueries = ScansQueries.getInstance(this.contextReference.get());
            Cursor scansCursor = scansQueries.getScansCursor();
            if(scansCursor == null){
                return jsonObject;
            }else if(!scansCursor.moveToFirst()){
                scansCursor.close();
                return jsonObject;
            }
            // Moving back to -1 is needed because the loop starts with moveToNext. Without it the
            // first row, already under the cursor after moveToFirst, would be skipped.
            scansCursor.moveToPosition(-1);

            while(scansCursor.moveToNext()){

                Scan scan = ScanUtils.getScanFromCursor(scansCursor);
                if(scan == null){
                    continue;
                }
                if(scan.getUuid() == null){
                    continue;
                }
                try{
                    JSONObject scanJSONObject = scan.toCategoryJSONObject();
                    // If two rows share a UUID, the later row overwrites the earlier entry.
                    jsonObject.put(scan.getUuid(), scanJSONObject);
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }
            scansCursor.close();
        }
        return jsonObject;
    }

    /**
     * Follows the same steps and skip rules as getJsonObjectForCategoryEntity, but each value
     * comes from toDeletionJSONObject.
     */
    public JSONObject getJsonObjectForDeletionEntity(DatabaseEntityHelper.DatabaseEntityAliases entity){
        JSONObject jsonObject = new JSONObject();
        if(entity == null){
            return jsonObject;
        }
        if(entity.equals(DatabaseEntityHelper.DatabaseEntityAliases.NONE)){
            return jsonObject;
        }
        if(entity == DatabaseEntityHelper.DatabaseEntityAliases.SCAN){
            ScansQueries scansQueries = ScansQueries.getInstance(this.contextReference.get());
            Cursor scansCursor = scansQueries.getScansCursor();
            if(scansCursor == null){
                return jsonObject;
            }else if(!scansCursor.moveToFirst()){
                scansCursor.close();
                return jsonObject;
            }
            scansCursor.moveToPosition(-1);

            while(scansCursor.moveToNext()){

                Scan scan = ScanUtils.getScanFromCursor(scansCursor);
                if(scan == null){
                    continue;
                }
                if(scan.getUuid() == null){
                    continue;
                }
                try{
                    JSONObject scanJSONObject = scan.toDeletionJSONObject();
                    jsonObject.put(scan.getUuid(), scanJSONObject);
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }
            scansCursor.close();
        }
        return jsonObject;
    }

    /**
     * Return scan list etag for HTTP caching
     *
     * @return scan list etag
     */
    public String getScansListEtag(){
        // An empty cached string is handled like null and falls through to the stored preference,
        // which is null if no etag was ever saved.
        if(!TextUtils.isEmpty(this.scansListEtag)){
            return this.scansListEtag;
        }else{
            SharedPreferences preferences = ApplicationManager.getInstance(this.contextReference.get()).getAppSharedPreferences();
            return preferences.getString("SYNC_SCANS_ETAG", null);
        }
    }

    /**
     * Check if a scan id is a globit or sollezo scan id
     *
     * @param scanID scan id
     * @return true if the scan id has an accepted prefix
     */
    public boolean isScanAccepted(String scanID){
        if(scanID == null){
            return false;
        }
        // With isGlobitApp() true, the ID must start with "2202" or "2201", so "2201abc" passes
        // and "2203abc" fails. Otherwise the ID must start with "sollezo_badge_".
        if(AppConfigurationProvider.isGlobitApp()){
            return scanID.startsWith("2202") || scanID.startsWith("2201");
        }else{
            return scanID.startsWith("sollezo_badge_");
        }
    }

    public boolean isScansCategoryModified(){
        return scansCategoryModified;
    }

    public boolean isScansDeletionModified(){
        return scansDeletionModified;
    }

    /**
     * Mark a scan as deleted
     * @param scanUUID scan UUID
     */
    public void markScanAsDeleted(String scanUUID){
        // The write happens before observers are notified, so listeners that re-query already see
        // the scan as deleted. The flag then marks deletions as pending for the next sync.
        this.getScansQueries().markScanAsDeleted(scanUUID);
        this.getUserDatabaseHelper().notifyObserversOnUIThread("scan");
        this.setScansDeletionModified(true);
    }

    /**
     * Start a sync right away, or after 30 seconds if elapsedTimeZero is false
     */
    public void performSync(boolean elapsedTimeZero){
        // canPerformContentSync is checked only now, not when the delayed runnable fires, so a
        // sync posted with the 30000 ms delay still starts even if the condition changes in
        // between.
        SyncManager syncManager = SyncManager.getInstance(this.contextReference.get());
        if(!syncManager.canPerformContentSync()){
            return;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this method has to be
        // called from a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            SyncManager syncManager1 = SyncManager.getInstance(this.contextReference.get());
            syncManager1.startSync(elapsedTimeZero);
        }, elapsedTimeZero ? 0 : 30000);

    }

    public void setScansCategoryModified(boolean categoryModified){
        this.scansCategoryModified = categoryModified;
    }

    public void setScansDeletionModified(boolean deletionModified){
        this.scansDeletionModified = deletionModified;
    }

    /**
     * Save scan list etag for HTTP caching
     *
     * @param scansListEtag scans list etag
     */
    public void setScansListEtag(String scansListEtag){
        // The memory copy is updated first and the preference is written asynchronously by
        // apply(). A null etag removes the stored key, since putString with null acts as remove.
        this.scansListEtag = scansListEtag;
        SharedPreferences preferences = ApplicationManager.getInstance(this.contextReference.get()).getAppSharedPreferences();
        preferences.edit().putString("SYNC_SCANS_ETAG", this.scansListEtag).apply();
    }

    /**
     * Send the scans whose details were not fetched yet to the server
     */
    public boolean startNewScanCallTask(){

        ArrayList<Scan> newScans = new ArrayList<>();

        ScansQueries scansQueries = ScansQueries.getInstance(this.contextReference.get());
        Cursor newScansCursor = scansQueries.getNoDetailsFetchedScansCursor();
        if(newScansCursor == null){
            return false;
        }else if(!newScansCursor.moveToFirst()){
            newScansCursor.close();
            return false;
        }
        newScansCursor.moveToPosition(-1);

        while(newScansCursor.moveToNext()){

            Scan scan = ScanUtils.getScanFromCursor(newScansCursor);
            if(scan == null){
                continue;
            }
            newScans.add(scan);
        }
        newScansCursor.close();

        NewScanIDTask task = new NewScanIDTask(this.contextReference.get(), newScans);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * Expects {tableName: {uuid: {"timestamp": seconds, "value": category or null}}}. Tables that
     * resolve to NONE are skipped, and so are UUIDs with no local scan. Any exception stops the
     * whole loop and returns false, but scans already written stay updated. Observers are not
     * notified and the modified flag is not touched.
     */
    public boolean updateCategoriesAfterSync(JSONObject categories){
        Iterator<String> tables = categories.keys();
        JSONObject entityObject;
        try{
            String tableName;
            while(tables.hasNext()){
                tableName = tables.next();
                DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.resolveToDatabaseEntity(tableName);
                if(entity.equals(DatabaseEntityHelper.DatabaseEntityAliases.NONE)){
                    continue;
                }
                if(entity.equals(DatabaseEntityHelper.DatabaseEntityAliases.SCAN)){
                    entityObject = categories.getJSONObject(tableName);
                    Iterator<String> entityUUIDs = entityObject.keys();
                    String uuid;
                    JSONObject scanObject;
                    long timestamp;
                    String category;
                    while(entityUUIDs.hasNext()){
                        uuid = entityUUIDs.next();
                        scanObject = entityObject.getJSONObject(uuid);
                        // Server timestamps are in seconds and local ones in milliseconds, so 1500
                        // becomes 1500000.
                        timestamp = scanObject.getLong(ScansManager.TIMESTAMP_KEY) * 1000;
                        // A JSON null for "value" clears the local category.
                        category = scanObject.isNull(ScansManager.VALUE_KEY) ? null : scanObject.getString(ScansManager.VALUE_KEY);

                        Scan scan = ScansQueries.getInstance(this.contextReference.get()).getScanFromUuid(uuid);
                        if(scan == null){
                            continue;
                        }else if(scan.getSyncCategoryTimestamp() > timestamp){
                            continue;
                        }
                        scan.setCategory(category);
                        scan.setSyncCategoryTimestamp(timestamp);
                        ScansQueries.getInstance(this.contextReference.get()).insertOrUpdateScan(scan);
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same shape and merge rule as updateCategoriesAfterSync, with a required boolean
     * "deleted" in place of "value". If "deleted" is missing, getBoolean throws and the method
     * returns false.
     */
    public boolean updateDeletionsAfterSync(JSONObject deletions){
        Iterator<String> tables = deletions.keys();
        JSONObject entityObject;
        try{
            String tableName;
            while(tables.hasNext()){
                tableName = tables.next();
                DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.resolveToDatabaseEntity(tableName);
                if(entity.equals(DatabaseEntityHelper.DatabaseEntityAliases.NONE)){
                    continue;
                }
                if(entity.equals(DatabaseEntityHelper.DatabaseEntityAliases.SCAN)){
                    entityObject = deletions.getJSONObject(tableName);
                    Iterator<String> entityUUIDs = entityObject.keys();
                    String uuid;
                    JSONObject scanObject;
                    long timestamp;
                    boolean markAsDeleted;
                    while(entityUUIDs.hasNext()){
                        uuid = entityUUIDs.next();
                        scanObject = entityObject.getJSONObject(uuid);
                        timestamp = scanObject.getLong(ScansManager.TIMESTAMP_KEY) * 1000;
                        markAsDeleted = scanObject.getBoolean(ScansManager.DELETED_KEY);

                        Scan scan = ScansQueries.getInstance(this.contextReference.get()).getScanFromUuid(uuid);
                        if(scan == null){
                            continue;
                        }else if(scan.getSyncDeletionTimestamp() > timestamp){
                            continue;
                        }
                        scan.setDeleted(markAsDeleted);
                        scan.setSyncDeletionTimestamp(timestamp);
                        ScansQueries.getInstance(this.contextReference.get()).insertOrUpdateScan(scan);
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
