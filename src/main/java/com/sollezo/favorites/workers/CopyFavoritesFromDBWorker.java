/*
 * Runs as a WorkManager job. For each entity kind in FavoritesManager.favoriteEntities, it stores
 * every database row flagged MY_PLAN = 1 as a favorite. It then marks favorites as modified and
 * broadcasts menu and shortcut refreshes.
 */
package com.sollezo.favorites.workers;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;

import org.jetbrains.annotations.NotNull;

public class CopyFavoritesFromDBWorker extends Worker {

    public Context context;

    public CopyFavoritesFromDBWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }


    /**
     * Queries _ID and UUID only; column index 1 is the UUID, which becomes the favorite's item id,
     * stored with timestamp 0 and favorited true. moveToFirst is required because the do-while
     * reads a row before its first moveToNext, and the count check keeps empty results from
     * reading at all.
     */
    public final void copyPreselectedFavorites(){

        String selection = EntityColumns.MY_PLAN + "= 1";
        String[] favoriteEntities = FavoritesManager.favoriteEntities;

        for(String favoriteEntity : favoriteEntities){

            DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(favoriteEntity);

            Cursor cursor = DBQueriesProvider.getQueryForEntity(context, databaseEntityAlias, new String[]{EntityColumns._ID, EntityColumns.UUID}, selection, null).toCursor(context);
            if(cursor != null){
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        String itemId = cursor.getString(1);
                        FavoritesManager.getInstance(context).updateFavoriteState(databaseEntityAlias, itemId, 0L, true);

                    } while(cursor.moveToNext());
                }

                cursor.close();
            }
        }

        // Set even when no rows matched, so favorites are always flagged as modified after this
        // copy.
        FavoritesManager.getInstance(context).setFavoritesModified(true);
    }

    @NotNull
    @Override
    public ListenableWorker.Result doWork() {

        copyPreselectedFavorites();

        // post broadcast update menu
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);

        // post broadcast update shortcuts
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);

        OnScreenLogging.logOnScreen("Copy Preselected Favorites From DB Finished!");

        // Reports success unconditionally; nothing in the copy changes the result.
        return ListenableWorker.Result.success();
    }
}
