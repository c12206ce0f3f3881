/*
 * Keeps the user's favorites for the current event: it marks items favorited or unfavorited,
 * stores them through FavoritesQueries, and reads them back as uuid lists, counts, comma-joined
 * strings and per-entity JSON. A UI toggle goes through handleOnClickFavorite to addFavorite or
 * removeFavorite. Each of those stamps the current time, sets the modified flag, stores the row
 * via storeFavorite, and calls notifyFavoritesChanged to refresh menus and restart content sync.
 * Sync data comes in through updateFavoritesAfterSync and updateFavoriteState, where a newer or
 * equal timestamp wins. One shared instance holds weak references to the application context and
 * the latest activity, plus a flag for unsynced local changes.
 */
package com.sollezo.favorites;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;

import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.favorites.workers.CopyFavoritesFromDBWorker;
import com.sollezo.favorites.workers.MigrateFavoritesFromFileWorker;
import com.sollezo.favorites.workers.MigrateNotesFromFileWorker;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.user_database.FavoritesQueries;
import com.sollezo.utils.BroadcastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FavoritesManager {

	/**
	 * Holds enum names as strings rather than the enum values. It is narrower than
	 * favoritableEntities: it lacks TOP_SPONSOR, PEOPLE, MODERATOR, SPEAKER and
	 * RELATED_MODERATORS.
	 */
	public static String[] favoriteEntities = new String[] {
			DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name()};

	/**
	 * Keys read from each uuid's object in updateFavoritesAfterSync. The timestamp under this key
	 * arrives in seconds and is multiplied by 1000 before use.
	 */
	public static String FAVORITES_JSON_KEY_TIMESTAMP = "timestamp";
	public static String FAVORITES_JSON_KEY_FAVORITED = "favorited";

	/**
	 * Read by entityCanBeAddedToFavorites, which removes BRAND from a copy before matching, so
	 * BRAND is listed here but never accepted.
	 */
	public String[] favoritableEntities = new String[]{
			DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.TOP_SPONSOR.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.SPEAKER.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
			DatabaseEntityHelper.DatabaseEntityAliases.SCAN.name()};

	/**
	 * Used for FavoritesQueries, the sync dialog and WorkManager. getInstance replaces it whenever
	 * a different Activity is passed in. It is weak so the shared instance does not keep a
	 * finished activity alive.
	 */
	public WeakReference<Context> context;
	/**
	 * Fixed at construction to the application context of the first caller. It is used where a
	 * long-lived context suffices: sync, notes, networking, reminders and database existence
	 * checks.
	 */
	public final WeakReference<Context> appContext;

	/**
	 * Set true by every local add, remove or delete. storeFavorite sets it back to false whenever
	 * content sync cannot be performed.
	 */
	public boolean favoritesModified = false;

	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	public static volatile FavoritesManager instance = null;

	/**
	 * Double-checked creation. The application context from the first call is kept; the activity
	 * context follows the latest activity passed in.
	 */
	public static FavoritesManager getInstance(
			Context context) {
		if( instance == null ) {

			synchronized( FavoritesManager.class ) {

				if( instance == null ) {

					instance = new
							FavoritesManager(
							context );
				}
			}
		}
		// Only Activity contexts replace the reference; application or service contexts leave the
		// last activity in place. If the previous activity was collected, get() returns null,
		// which differs from the new one, so it is replaced.
		if( context instanceof Activity && instance.context.get() != context ) {
			instance.context = new WeakReference<>( context );
		}
		return instance;
	}

	/**
	 * Keeps both forms of the given context. On the first getInstance call the given context may
	 * or may not be an activity.
	 */
	public
	FavoritesManager( Context context ) {

		this.appContext =
				new WeakReference<>(
						context.getApplicationContext() );
		this.context =
				new WeakReference<>(
						context );
	}

	/**
	 * Reads the state before changing it, so analytics and reminders act on the pre-click state.
	 * For example, an already favorited session is logged as "remove_from_favorites", is removed,
	 * and its reminder is deleted. The broadcast carries the uuid under UUID_BUNDLE whatever the
	 * entity type.
	 */
	public static void handleOnClickFavorite(Context context, DatabaseEntityHelper.DatabaseEntityAliases favoritableEntity, String uuid) {
		boolean wasFavorited = FavoritesManager.getInstance(context).isFavorited(uuid);
		logFavoriteClickInAnalytics(context, wasFavorited, favoritableEntity, uuid);
		if (!wasFavorited) {
			FavoritesManager.getInstance(context).addFavorite(favoritableEntity, uuid);
		} else {
			FavoritesManager.getInstance(context).removeFavorite(uuid);
		}
		Bundle extras = new Bundle();
		extras.putString("UUID_BUNDLE", uuid);
		BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.ITEM_FAVORITED_STATE_CHANGED, extras);

		// Reminders apply only to session entities and only when reminders are enabled. Other
		// items stop here, after the broadcast.
		if(!DatabaseUtils.isSessionEntity(favoritableEntity)) {
			return;
		}

		if(!SessionReminderManager.getInstance(context).isSessionRemindersEnabled()) {
			return;
		}

		// user favorited a session - create a new reminder
		// user unfavorited a session - delete a saved reminder
		if(!wasFavorited) {
			SessionReminderManager.getInstance(context).createSessionReminder(uuid);
		} else {
			SessionReminderManager.getInstance(context).deleteSessionReminder(uuid);
		}
	}

	/**
	 * isFavorited here is the state before the click, so true produces the removal event. The
	 * detail-view meglink identifies the item.
	 */
	public static void logFavoriteClickInAnalytics(Context context, boolean isFavorited, DatabaseEntityHelper.DatabaseEntityAliases favoritableEntity, String uuid) {
		String event = isFavorited ? "remove_from_favorites" : "add_to_favorites";
		LoggingUtils.logEvent(context, null, "my_plan", event, MeglinkUtils.getDetailViewMeglink(favoritableEntity, uuid));
	}

	/**
	 * Returns the configured tab order. The attendees type is appended only when networking
	 * attendee management is enabled and an attendee is logged in.
	 */
	public String[] getFavoritesListTabs() {

		String[] favoritesListTabsOrder =
				CurrentEventConfigurationProvider.getFavoritesListTabsOrderArray();

		if( AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()
				&&
				NetworkingManager.getInstance(
						appContext.get() ).isAttendeeLogged() ) {

			return FavoritesUtils.appendAttendeesType(
					favoritesListTabsOrder );
		}
		return favoritesListTabsOrder;
	}

	/**
	 * An empty uuid, or an alias that does not resolve to a database entity, makes this a no-op
	 * with no flag change or notification. An existing row is reused, so each uuid keeps a single
	 * row; a new row is tagged with the current event.
	 */
	public void addFavorite(
			DatabaseEntityHelper.DatabaseEntityAliases entityAlias,
			String itemUuid ) {

		if( TextUtils.isEmpty( itemUuid ) ) {
			return;
		}

		// The row stores the resolved database entity, not the alias that was passed in.
		DatabaseEntityHelper.DatabaseEntityAliases databaseEntity =
				DatabaseEntityHelper.resolveToDatabaseEntity(
						entityAlias.name() );

		if( databaseEntity == null ) {
			return;
		}

		FavoriteItem favoriteItem =
				FavoritesQueries.getInstance(
						context.get() )
						.getFavoriteFromUuid(
								itemUuid );

		if( favoriteItem == null ) {

			favoriteItem =
					new FavoriteItem(
							itemUuid,
							System.currentTimeMillis(),
							true,
							databaseEntity,
							EventsManager.getInstance().getCurrentEvent());
		} else {

			favoriteItem.setFavorited(
					true );

			favoriteItem.setTimestampInMillis(
					System.currentTimeMillis() );
		}


		// Set before storeFavorite because storeFavorite may clear it again when sync is
		// unavailable.
		setFavoritesModified(true);

		storeFavorite(
				favoriteItem );

		notifyFavoritesChanged();

	}

	/**
	 * Concatenates per-tab results in tab order without deduplication. Two tabs that resolve to
	 * the same entity therefore contribute the same uuids twice.
	 */
	public ArrayList<String> getFavoriteUuids() {

		String[] tabs =
				getFavoritesListTabs();

		ArrayList<String> joinedUuids =
				new ArrayList<>();

		for (int i = 0, tabsLength = tabs.length; i < tabsLength; i++) {

			ArrayList<String> tabUuids =
					getFavoriteUuidsForEntity(
							DatabaseEntityHelper
									.resolveToDatabaseEntity(
											tabs[i]));

			for (String uuid : tabUuids) {

				if( uuid == null ) {
					continue;
				}

				joinedUuids.add(
						uuid );
			}
		}
		return joinedUuids;
	}

	/**
	 * Returns null for a null alias rather than an empty list. Rows whose uuid no longer exists in
	 * the entity's own table are dropped, so the result lists only items that can still be shown.
	 */
	public final
	ArrayList<String> getFavoriteUuidsForEntity(
			DatabaseEntityHelper.DatabaseEntityAliases
					entityAlias ) {

		if( entityAlias == null ) {
			return null;
		}

		entityAlias =
				DatabaseEntityHelper.resolveToDatabaseEntity(
						entityAlias.name() );

		Cursor favoriteItemsForEntity =
				FavoritesQueries.
						getInstance( context.get() )
						.getFavoritesCursorForEntity(
								entityAlias );

		ArrayList<FavoriteItem> favoriteItems =
				FavoritesQueries.getInstance( context.get() ).getFavoritesArrayFromCursor(favoriteItemsForEntity);

		ArrayList<String> availableFavoriteUuids =
				new ArrayList<>();

		//	Check in this specified entity's table if it really exists
		for (FavoriteItem favoriteItem : favoriteItems) {
			if( favoriteItem == null ) {
				continue;
			}

			if( DatabaseUtils.uuidForEntityExistsInDB(
					appContext.get(),
					entityAlias,
					favoriteItem.getUuid()) ) {
				availableFavoriteUuids.add(
						favoriteItem.getUuid() );
			}
		}

		return availableFavoriteUuids;
	}

	/**
	 * Unlike getFavoriteUuidsForEntity, this does no existence check against the entity's table.
	 * joinFavoritedUuids then keeps only rows whose favorited flag is set.
	 */
	public String getFavoriteUuidsStringForEntity(
			DatabaseEntityHelper.DatabaseEntityAliases
					entityAlias ) {

		if( entityAlias == null ) {
			return null;
		}

		entityAlias =
				DatabaseEntityHelper.resolveToDatabaseEntity(
						entityAlias.name() );

		Cursor favoritesCursorForEntity =
				FavoritesQueries.getInstance( context.get() )
						.getFavoritesCursorForEntity(
								entityAlias );

		ArrayList<FavoriteItem> favoriteItems =
				FavoritesQueries.getInstance( context.get() ).getFavoritesArrayFromCursor(favoritesCursorForEntity);

		return joinFavoritedUuids(favoriteItems);
	}


	/**
	 * Example: items a (favorited), b (not favorited) and c (favorited) build "a,c," and the
	 * trailing comma is trimmed to "a,c". An empty or all-unfavorited list gives "", and a null
	 * list gives null.
	 */
	public static String joinFavoritedUuids(ArrayList<FavoriteItem> items) {
		if (items == null)  {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (FavoriteItem item : items) {
			if (item != null && item.isFavorited()) {
				sb.append(item.getUuid()).append(",");
			}
		}
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Marks the data modified but does not call notifyFavoritesChanged, so no broadcast or sync
	 * restart happens here.
	 */
	public void deleteFavorites() {
		FavoritesQueries.getInstance( context.get() ).deleteAllFavorites();
		setFavoritesModified(true);
	}


	public boolean entityCanBeAddedToFavorites(
			DatabaseEntityHelper.DatabaseEntityAliases
					entityAlias) {

		if( entityAlias == null ) {
			return false;
		}

		// Works on a copy so that removing BRAND leaves the field unchanged between calls.
		List<String> localFavoritableEntities =
				new ArrayList<>(Arrays.asList(favoritableEntities));

		localFavoritableEntities.remove(DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name());

		if(localFavoritableEntities.contains(entityAlias.name())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Walks every tab through getFavoriteUuids on each call. The count therefore follows the tab
	 * configuration and the existence checks.
	 */
	public final int getFavoritesCount() {

		return
				getFavoriteUuids().size();

	}

	/**
	 * Uses the query's own counter after resolving the alias. It skips the existence check that
	 * getFavoriteUuidsForEntity applies.
	 */
	public int getFavoritesCountForEntity(
			DatabaseEntityHelper.DatabaseEntityAliases
					entityAlias ) {

		if( entityAlias == null ) {
			return 0;
		}

		return
				FavoritesQueries.getInstance( context.get() )
						.getFavoritesCounterForEntity(
								DatabaseEntityHelper.resolveToDatabaseEntity(
										entityAlias.name())
						);
	}

	/**
	 * The query is built from the existence-filtered uuid list, so items missing from the entity
	 * table are excluded.
	 */
	public String getFavoriteUuidsQueryForEntity(
			DatabaseEntityHelper.DatabaseEntityAliases
					entityAlias ) {

		entityAlias =
				DatabaseEntityHelper.resolveToDatabaseEntity(
						entityAlias.name() );

		return
				DBQueriesProvider.getFavoriteUuidsQueryForEntity(
						entityAlias,
						getFavoriteUuidsForEntity(
								entityAlias ) );
	}

	public int getFavoritesAndNotesTotalCount(
			Meglink meglink ) {

		if( meglink == null ) {
			return 0;
		}

		String link =
				meglink.getLink();

		if( link == null ) {
			return 0;
		}

		// Order matters: a link containing "favorites_only" also contains "favorites", so the more
		// specific checks must come first. For example, "favoritesOnly" yields the favorites count
		// alone.
		if( link.contains( "favorites_only" )
				||
				link.contains( "favoritesOnly" ) ) {

			return getFavoritesCount();

		} else if( link.contains( "notes_only" )
				||
				link.contains( "notesOnly" ) ) {

			return NotesManager
					.getInstance(
							appContext.get() )
					.getNotesCount();

		} else if( link.contains( "favorites_and_notes" )
				||
				link.contains( "favorites" )
				||
				link.contains( "favoritesAndNotes" ) ) {

			// A collection link sums all favorites and all notes. Any other link uses the link's
			// own entity for both counts.
			if( meglink.isCollection() ) {

				return getFavoritesCount()
						+
						NotesManager
								.getInstance(
										appContext.get() )
								.getNotesCount();
			} else {

				DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias =
						meglink.getEntity();

				return getFavoritesCountForEntity(
						databaseEntityAlias )
						+
						NotesManager
								.getInstance(
										appContext.get() )
								.getNotesCountForEntity(
										databaseEntityAlias );
			}
		}
		return 0;
	}


	/**
	 * Builds an object keyed by uuid, each value being that item's JSON. A null alias or an empty
	 * or null cursor gives an empty object. A row that fails to convert is printed and skipped
	 * while the rest are kept.
	 */
	public JSONObject getJsonObjectForFavoriteEntity(
			DatabaseEntityHelper.DatabaseEntityAliases
					entityAlias,
			boolean minimizeTimestamp ) {

		JSONObject jsonObject =
				new JSONObject();

		if( entityAlias == null ) {
			return jsonObject;
		}

		Cursor cursorToLoopAndFillValues = FavoritesQueries.getInstance(context.get()).getAllFavoritesCursorForEntity(entityAlias);
		if (cursorToLoopAndFillValues == null) {
			return jsonObject;
		}
		if (!cursorToLoopAndFillValues.moveToFirst()) {
			cursorToLoopAndFillValues.close();
			return jsonObject;
		}
		cursorToLoopAndFillValues.moveToFirst();
		do {
			ContentValues values = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursorToLoopAndFillValues, values);
			FavoriteItem item = FavoritesQueries.getInstance(context.get()).getFavoriteFromContentValues(values);
			try {
				jsonObject.put(item.getUuid(), item.toJson(minimizeTimestamp));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (cursorToLoopAndFillValues.moveToNext());

		// Closed on every path once a non-null cursor was obtained, including the empty case
		// above.
		cursorToLoopAndFillValues.close();
		return jsonObject;
	}

	/**
	 * Broadcasts menu and shortcut refreshes. When sync is possible, the timer is stopped and
	 * started again, so a pending sync restarts its countdown. Otherwise the content sync dialog
	 * is shown on the current activity context.
	 */
	public final void notifyFavoritesChanged() {
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
		BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
		if(SyncManager.getInstance(appContext.get()).canPerformContentSync()) {
			SyncManager
					.getInstance(
							appContext.get())
					.stopSyncTaskWithTimer();
			SyncManager
					.getInstance(
							appContext.get())
					.startSyncTaskWithTimer();
		} else {
			SyncManager
					.getInstance(
							appContext.get())
					.showContentSyncDialog(
							context.get(),
							true,
							false );
		}
	}

	/**
	 * A stored row can exist with its flag false after removal, so the row's flag decides, not its
	 * presence. A null uuid or a missing row gives false.
	 */
	public boolean isFavorited(String uuid) {
		if (uuid == null) {
			return false;
		}
		FavoriteItem item = FavoritesQueries.getInstance(context.get()).getFavoriteFromUuid(uuid);
		if (item == null) {
			return false;
		}
		return item.isFavorited();
	}

	public boolean isFavoritesModified() {
		return favoritesModified;
	}

	public boolean isMapFavoritesEnabled() {
		return CurrentEventConfigurationProvider
				.isMapFavoritesEnabled();
	}



	/**
	 * Runs only while the current context is a BaseActivity. The three requests are enqueued
	 * separately rather than chained, so WorkManager does not guarantee they run in this order.
	 */
	public void loadCurrentEventFavoritesAndNotes() {
		if(!(context.get() instanceof BaseActivity)) {
			return;
		}

		// Migrate favorites stored in file
		(( BaseActivity ) context.get()).getWorkManager().enqueue(OneTimeWorkRequest.from(MigrateFavoritesFromFileWorker.class));

		// Migrate notes stored in file
		(( BaseActivity ) context.get()).getWorkManager().enqueue(OneTimeWorkRequest.from(MigrateNotesFromFileWorker.class));

		// Copy favorites from the database
		(( BaseActivity ) context.get()).getWorkManager().enqueue(OneTimeWorkRequest.from(CopyFavoritesFromDBWorker.class));
	}

	/**
	 * Keeps the row and clears its flag with a fresh timestamp, so updateFavoriteState can compare
	 * that timestamp against incoming states. An unknown uuid returns without flag change or
	 * notification.
	 */
	public void removeFavorite(
			String itemUuid ) {

		if( TextUtils.isEmpty( itemUuid ) ) {
			return;
		}

		FavoriteItem favoriteItem =
				FavoritesQueries.getInstance( context.get() ).getFavoriteFromUuid(itemUuid);

		if( favoriteItem == null ) {
			return;
		}

		favoriteItem.setFavorited(
				false );

		favoriteItem.setTimestampInMillis(
				System.currentTimeMillis() );

		setFavoritesModified(true);

		storeFavorite(
				favoriteItem );

		notifyFavoritesChanged();
	}

	public void setFavoritesModified(boolean val) {
		favoritesModified = val;
	}

	/**
	 * Storage failure is only logged on screen; the flag logic below runs either way. Clearing the
	 * flag when sync is unavailable means it stays true only while sync can run.
	 */
	public void storeFavorite(FavoriteItem favoriteItem) {
		boolean isSuccess = FavoritesQueries.getInstance( context.get() ).insertOrUpdateFavorite(favoriteItem);
		if (!isSuccess) {
			OnScreenLogging.logOnScreen("Error Coping Favorites to Database...");
		} else {
			OnScreenLogging.logOnScreen("Successfully Copied Favorites to Database...");
		}

		if (!SyncManager.getInstance(appContext.get()).canPerformContentSync()) {
			setFavoritesModified( false);
		}
	}

	/**
	 * Merges one incoming state. Without a local row, a new row is created: it is favorited only
	 * if the uuid exists in the entity's table, and the session reminder follows the incoming flag
	 * either way. With a row, the incoming state wins when its timestamp is newer or equal. For
	 * example, local 1000 and incoming 1000 applies the incoming state, while incoming 999 is
	 * ignored. Neither the modified flag nor notifyFavoritesChanged is touched.
	 */
	public void updateFavoriteState(
			DatabaseEntityHelper.DatabaseEntityAliases
					entityAlias,
			String uuid,
			long timestampInMillis,
			boolean isFavoriteEnabled) {

		FavoriteItem favoriteItem =
				FavoritesQueries.getInstance(
								context.get() )
						.getFavoriteFromUuid(
								uuid );

		if( favoriteItem == null ) {

			if (DatabaseUtils.isUuidAvailableInDatabase(appContext.get(), entityAlias, uuid)) {
				favoriteItem =
						new FavoriteItem(
								uuid,
								timestampInMillis,
								isFavoriteEnabled,
								entityAlias,
								EventsManager.getInstance().getCurrentEvent());
			} else {
				favoriteItem =
						new FavoriteItem(
								uuid,
								timestampInMillis,
								false,
								entityAlias,
								EventsManager.getInstance().getCurrentEvent());
			}

			if(DatabaseUtils.isSessionEntity(entityAlias)) {
				SessionReminderManager
						.getInstance(appContext.get())
						.updateReminderForEntity(entityAlias, isFavoriteEnabled, uuid);
			}

		} else {
			if( favoriteItem.getTimestampInMillis()
					<=
					timestampInMillis) {

				favoriteItem.setTimestampInMillis(
						timestampInMillis);

				favoriteItem.setFavorited(
						isFavoriteEnabled);

				if(DatabaseUtils.isSessionEntity(entityAlias)) {
					SessionReminderManager
							.getInstance(appContext.get())
							.updateReminderForEntity(entityAlias, isFavoriteEnabled, uuid);
				}

			}
		}

		// Runs even when the incoming state was older, writing the unchanged row back.
		storeFavorite(favoriteItem);
	}


	/**
	 * Expects {entityKey: {uuid: {favorited, timestamp}}}. Keys resolving to NONE are skipped. The
	 * first malformed entry stops processing and returns false, while entries already applied stay
	 * stored.
	 */
	public boolean updateFavoritesAfterSync(
			JSONObject favoritesJson) {

		Iterator<String> iterator =
				favoritesJson.keys();

		try {
			while( iterator.hasNext() ) {

				String databaseEntityKey =
						iterator.next();

				DatabaseEntityHelper.DatabaseEntityAliases
						databaseEntityAlias =
						DatabaseEntityHelper
								.resolveToDatabaseEntity(
										databaseEntityKey);

				if (databaseEntityAlias.equals(DatabaseEntityHelper.DatabaseEntityAliases.NONE)) {
					// Some entity we don't provide
					continue;
				}

				JSONObject favoritesForThisEntity =
						favoritesJson
								.getJSONObject(
										databaseEntityKey );

				Iterator<String> favoritesIterator =
						favoritesForThisEntity
								.keys();

				while( favoritesIterator.hasNext() ) {
					String uuid =
							favoritesIterator.next();

					JSONObject favoritesGroup =
							favoritesForThisEntity
									.getJSONObject(
											uuid);

					boolean isFavoriteEnabled =
							favoritesGroup.getBoolean(
								FAVORITES_JSON_KEY_FAVORITED);

					// Converts seconds to the milliseconds used by local timestamps; for example,
					// 12 becomes 12000. This keeps the comparison in updateFavoriteState on one
					// scale.
					long timestampInMilliSeconds = 1000L *
							favoritesGroup.getLong(
								FAVORITES_JSON_KEY_TIMESTAMP);

					updateFavoriteState(
							databaseEntityAlias,
							uuid,
							timestampInMilliSeconds,
							isFavoriteEnabled);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
