/*
 * Shows the user's favorite sessions as a stack of cursor adapters whose queries are rebuilt from
 * the chosen filter. It also drives favorites sync and a floating menu with export and
 * add-to-calendar buttons. Picking a filter sets favoritesFilterType and calls refreshAll, which
 * runs updateQueries to rewrite every adapter's ListQueryProvider and restart the loaders.
 * onLoadFinished then swaps in each cursor, runs handleEmptyList to set listEmpty and show or hide
 * the views, and rebuilds the floating menu from that flag. onResume posts a delayed refreshAll
 * unless the view was just created, and onPause cancels it and re-arms the flag.
 */
package com.sollezo.favorites;

import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.listview.SessionsListViewFragment;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.AndroidPermissionsUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.sollezo.widget.floatingbutton.FloatingActionMenuUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class SessionFavoriteListViewFragment
   extends SessionsListViewFragment
   implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
   AdapterView.OnItemSelectedListener, View.OnClickListener {

   /**
    * When non-null, canDisplayListHeader returns true, and the third spinner is shown if the
    * adapter has items; handleSpinnerItemSelected reads the selected FavoritesFilterItem from it.
    */
   public MultiAdapter favoritesFilterAdapter = null;
   /**
    * Null means no filter has been picked; only BY_DATE leads to the per-position queries of
    * buildFavoriteQuery and the scroll to the current day.
    */
   public FavoritesFilterItem.FavoritesFilterType favoritesFilterType = null;
   /**
    * Passed to FavoriteEntityUtils.getFavoriteListQuery for every adapter in updateQueries.
    */
   public DatabaseEntityHelper.DatabaseEntityAliases favoriteListType =
      DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES;
   /**
    * Written by handleEmptyList; while true, no floating buttons are added and
    * isLastSyncLayoutEnabled returns false.
    */
   public boolean listEmpty = false;
   /**
    * Cleared by onCreateView and set again by onPause, so only a resume that follows a pause
    * schedules the delayed refresh.
    */
   public boolean shouldRefreshOnResume = true;
   /**
    * Runs the delayed refresh that onResume posts; onPause removes it before it runs.
    */
   public final Handler refreshFavoriteListHandler = new Handler(Looper.getMainLooper());

   /**
    * The favorites list is built with toolbar search and recommendations turned off and the
    * favorite-list flag on.
    */
   public static SessionFavoriteListViewFragment newInstance(
      Meglink megLink) {

      final SessionFavoriteListViewFragment fragment =
         new SessionFavoriteListViewFragment();

      fragment.setMeglink(megLink);
      fragment.setShowToolbarSearch(false);
      fragment.setShowRecommendation(false);
      fragment.setIsFavoriteList(true);
      return fragment;
   }

   /**
    * Maps an adapter position to a preview-sessions or sessions query built from the favorite
    * query. With separate sessions and subsessions, positions 0 to 3 are used; otherwise positions
    * 0 and 1 are used. Any other position returns the input unchanged. For the sessions positions,
    * a non-null input X gives "(X) and " followed by the built query, so the favorite condition is
    * kept.
    */
   public final String buildFavoriteQuery(
      int adapterPosition,
      String preProcessedFavoriteQuery) {

      String query = preProcessedFavoriteQuery;

      if (CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()) {
         // If there are more adapters than the four positions handled, every adapter keeps the
         // unchanged favorite query.
         if (getQueryProviderVector().size() > 4) {
            return query;
         }

         if (adapterPosition == 0) {
            query =
               DBQueriesProvider.getPreviewSessionsQuery(
                  query, false, true, false);
         } else if (adapterPosition == 1) {
            query =
               DBQueriesProvider.getPreviewSessionsQuery(
                  query, false, false, true);
         } else if (adapterPosition == 2) {
            query =
               DBQueriesProvider.getSessionsQuery(query, false, true, false);

            if (preProcessedFavoriteQuery != null) {
               query =
                  "(" +
                     preProcessedFavoriteQuery +
                     ")" +
                     " and " +
                     query;
            }
         } else if (adapterPosition == 3) {
            query =
               DBQueriesProvider.getSessionsQuery(query, false, false, true);

            if (preProcessedFavoriteQuery != null) {
               query =
                  "(" +
                     preProcessedFavoriteQuery +
                     ")" +
                     " and " +
                     query;
            }
         }
      } else {
         // Without the split, more than two adapters likewise leaves the query unchanged.
         if (getQueryProviderVector().size() > 2) {
            return query;
         } else if (adapterPosition == 0) {
            query = DBQueriesProvider.getPreviewSessionsQuery(query);
         } else if (adapterPosition == 1) {
            query = DBQueriesProvider.getSessionsQuery(query);

            if (preProcessedFavoriteQuery != null) {
               query =
                  "(" +
                     preProcessedFavoriteQuery +
                     ")" +
                     " and " +
                     query;
            }
         }
      }

      return query;
   }

   /**
    * Does nothing before the view exists or when the layout has no spinner header.
    */
   public final void setSpinnerHeaderVisibility(int visibility) {
      if (getView() == null) {
         return;
      }

      final View spinnerHeader = getView().findViewById(
         R.id.spinnerHeaderLayout);

      if (spinnerHeader == null) {
         return;
      }

      spinnerHeader.setVisibility(visibility);
   }

   /**
    * Acts only while the list has not been scrolled away from the last position the code selected,
    * meaning the two fields are equal. It then stores the position for the start of today in both
    * fields so they stay equal, and selects it 500 ms later on the main thread. Any exception is
    * printed and ignored.
    */
   public final void scrollToCurrentDay() {
      try {
         if (lastSelectedSingleListPosition ==
            listItemFirstVisiblePosition) {

            final int position = getScrollToTimePosition(
               DateTimeUtils.getStartOfCurrentDayInMillis());
            lastSelectedSingleListPosition = position;
            setListItemFirstVisiblePosition(position);

            final Handler pendingScrollHandler =
               new Handler(Looper.getMainLooper());

            pendingScrollHandler.postDelayed(
               () -> listView.setSelection(position), 500);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void hideRefreshIndicator() {
      if (swipeRefreshLayout != null) {
         swipeRefreshLayout.setRefreshing(false);
      }
   }

   /**
    * onRefresh calls this with (true, true) and onResume with (false, false). The refresh spinner
    * is turned on only when a sync is requested and it is not already spinning. If SyncManager
    * reports that it showed its content sync dialog, the method stops before the last-sync view is
    * updated and before any sync starts.
    */
   public final void syncFavorites(
      boolean startSync,
      boolean shouldShowContentSyncDialog) {

      if (swipeRefreshLayout != null &&
         !swipeRefreshLayout.isRefreshing() &&
         startSync) {

         swipeRefreshLayout.setRefreshing(true);
      }

      if (SyncManager.getInstance(getActivity()).showContentSyncDialog(
         getActivity(),
         true,
         shouldShowContentSyncDialog)) {

         return;
      }

      configureLastSyncView(true);

      if (startSync) {
         SyncManager.getInstance(getActivity()).startSync(startSync);
      }
   }

   /**
    * The filter type sets the section column, sort order and filter column on each provider. The
    * query is then chosen per adapter. With BY_DATE, buildFavoriteQuery picks a query by position.
    * With any other filter, only adapter 0 keeps the favorite query, and adapters 1 and up get the
    * condition "<entity>.<UUID column> is null".
    */
   public final void updateQueries() {
      // Worked out once, because every adapter in the loop uses the same filter.
      final boolean sortByDate = favoritesFilterType != null &&
         favoritesFilterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_DATE);

      if (getQueryProviderVector() == null) {
         return;
      }

      for (int position = 0; position < getQueryProviderVector().size();
         position++) {
         // Each entry in the query provider vector must be a CustomSimpleCursorAdapter, or this
         // cast throws.
         final CustomSimpleCursorAdapter adapter =
            (CustomSimpleCursorAdapter) getQueryProviderVector().get(position);

         final ListQueryProvider queryProvider = adapter.getQueryProvider();
         adapter.setFavoriteFilterType(favoritesFilterType);

         queryProvider.sectionColumnName =
            FavoritesUtils.getSectionColumnFromFavoriteFilterType(
               queryProvider.dbEntity, favoritesFilterType);

         queryProvider.sortOrder =
            FavoritesUtils.getFavoritesFilterSortOrder(
               queryProvider.dbEntity, favoritesFilterType);

         queryProvider.filterColumn =
            FavoritesUtils.getSectionColumnFromFavoriteFilterType(
               queryProvider.dbEntity, favoritesFilterType);

         String preProcessedFavoriteQuery =
            FavoriteEntityUtils.getFavoriteListQuery(
               getActivity(),
               queryProvider.dbEntity,
               favoriteListType);

         if (sortByDate) {
            preProcessedFavoriteQuery = buildFavoriteQuery(
               position,
               preProcessedFavoriteQuery);

         } else if (position != 0) {
            //Only the first adapter keeps the favorite query
            preProcessedFavoriteQuery = getEntity() + "." + EntityColumns.UUID +
               " is null";
         }

         queryProvider.query = preProcessedFavoriteQuery;
         adapter.setDisplaySection(
            true,
            FavoritesUtils.getSectionColumnFromFavoriteFilterType(
               queryProvider.dbEntity, favoritesFilterType));
      }

      // The loaders restart only after every provider has its new query, so no loader runs with a
      // mix of old and new settings.
      restartListLoaders();
   }

   /**
    * The order matters: the indicator is stopped, then the queries are rewritten and the loaders
    * restarted, then the fragment is updated.
    */
   public final void refreshAll() {
      hideRefreshIndicator();
      updateQueries();
      updateFragment();
   }

   @Override
   public boolean canDisplayListHeader() {
      if (favoritesFilterAdapter != null) {
         return true;
      }

      return super.canDisplayListHeader();
   }

   /**
    * The first spinner only shows the entity title and is made not clickable. The third spinner
    * appears only when the filter adapter has at least one item, and this fragment receives its
    * selections through onItemSelected.
    */
   @Override
   public void configureFilterSpinnerView() {
      if (getView() == null) {
         return;
      }

      final View spinnerView = getFilterSpinnerView(getView());
      if (spinnerView == null) {
         return;
      }

      setSpinnerHeaderVisibility(View.VISIBLE);

      //First spinner will indicate the type of the entity
      spinnerView.findViewById(R.id.first_spinner_layout)
         .setVisibility(View.VISIBLE);

      final MultiAdapter adapterWithTitle =
         ListViewFragmentUtils.getTextMultiAdapter(
            getActivity(),
            MeglinkUtils.getTitleForEntity(getEntity(), null));
      final Spinner firstSpinner = (Spinner) spinnerView.findViewById(
         R.id.first_spinner);
      firstSpinner.setVisibility(View.VISIBLE);
      firstSpinner.setAdapter(adapterWithTitle);
      //Disable the spinner
      firstSpinner.setClickable(false);

      //Show the filter by spinner only if at least 1 filter
      //exists
      if (favoritesFilterAdapter != null &&
         favoritesFilterAdapter.getCount() > 0) {

         spinnerView.findViewById(R.id.third_spinner_layout).setVisibility(
            View.VISIBLE);
         final Spinner thirdSpinner = (Spinner) spinnerView.findViewById(
            R.id.third_spinner);
         thirdSpinner.setVisibility(View.VISIBLE);
         // A Spinner also reports its initial selection to its listener, so
         // handleSpinnerItemSelected runs for the first filter item as well.
         thirdSpinner.setOnItemSelectedListener(this);

         thirdSpinner.setAdapter(favoritesFilterAdapter);
         final ImageView spinnerArrow =
            (ImageView) spinnerView.findViewById(R.id.third_spinner_arrow);
         spinnerArrow.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Called from onResume and after every finished load, so it first clears any existing buttons
    * to avoid adding them twice. It returns false if the base class declines or the activity has
    * no floating menu. The two buttons are tagged with string forms of their ids, which onClick
    * compares against. The menu is hidden whenever it ends up with no buttons.
    */
   @Override
   public boolean configureFloatingMenu() {
      if (super.configureFloatingMenu() == false) {
         return false;
      }

      final CustomFloatingActionsMenu floatingActionsMenu =
         ((BaseActivity) getActivity()).getFloatingActionsMenu();

      if (floatingActionsMenu == null) {
         return false;
      }

      if (floatingActionsMenu.getListOfFloatingButtons().size() > 0) {
         floatingActionsMenu.reset();
      }

      if (getListView() != null) {
         floatingActionsMenu.attachToListView(getListViewScrollDetector());
      }

      // An empty list gets no export or calendar button, so the menu is hidden.
      if (listEmpty == false) {
         final FloatingActionButton floatingShareButton =
            FloatingActionMenuUtils.getFloatingActionMenuButton(
               getActivity(),
               Integer.toString(R.id.share),
               LocalizationManager.getString("export_text"),
               R.drawable.action_email);

         floatingShareButton.setOnClickListener(this);
         floatingActionsMenu.addButton(floatingShareButton);

         final FloatingActionButton floatingAddVisibleSessionsToCalendarButton =
            FloatingActionMenuUtils.getFloatingActionMenuButton(
               getActivity(),
               Integer.toString(R.id.add_to_calendar),
               LocalizationManager.getString("add_to_calendar"),
               R.drawable.action_add_to_calendar);

         floatingAddVisibleSessionsToCalendarButton.setOnClickListener(this);
         floatingActionsMenu.addButton(
            floatingAddVisibleSessionsToCalendarButton);
      }

      if (floatingActionsMenu.getListOfFloatingButtons().size() == 0) {
         handleFloatingActionsMenuVisibility(View.GONE);
      } else {
         handleFloatingActionsMenuVisibility(View.VISIBLE);
      }

      return true;
   }

   /**
    * The base class handles the event first. A finished sync refreshes the last-sync view and the
    * list, and a favorite change refreshes the list. A failed sync stops the indicator and, if the
    * event carries a bundle, shows the error. The bundle gives the content-sync flag (default
    * false) and the show-alert flag (default true).
    */
   @Override
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void handleBroadcastEvent(BroadcastEvent event) {
      super.handleBroadcastEvent(event);

      if (event == null) {
         return;
      }

      final BroadcastEvent.BroadcastEventAction broadcastEventAction =
         event.getBroadcastEventAction();

      if (broadcastEventAction == null) {
         return;
      }

      if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SYNC_FINISHED) {
         configureLastSyncView();
         refreshAll();
      } else if (broadcastEventAction ==
         BroadcastEvent.BroadcastEventAction.ITEM_FAVORITED_STATE_CHANGED) {

         refreshAll();
      } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SYNC_FAILED) {
         configureLastSyncView();
         hideRefreshIndicator();

         final Bundle bundle = event.getBundle();

         if (bundle == null) {
            return;
         }

         final boolean contentSync = bundle.getBoolean(
            "BROADCAST_SECOND_PARAM", false);

         final boolean showAlert = bundle.getBoolean(
            "BROADCAST_PARAM", true);

         displayContentSyncErrorMessage(getActivity(), contentSync, showAlert);
      }
   }

   /**
    * listEmpty must be set first, because isLastSyncLayoutEnabled reads it when deciding whether
    * pull-to-refresh is allowed. When the list is empty, the spinner header and list are hidden,
    * pull-to-refresh is disabled, and the empty text is shown; otherwise the reverse.
    */
   @Override
   public void handleEmptyList() {
      listEmpty = isCursorAdaptersEmpty();

      if (swipeRefreshLayout != null) {
         swipeRefreshLayout.setEnabled(isLastSyncLayoutEnabled());
      }

      //Hide the header for favorites list if
      //no items are found
      setSpinnerHeaderVisibility(
         listEmpty ?
            View.GONE :
            View.VISIBLE);

      if (getView() != null) {
         getView().findViewById(android.R.id.list).setVisibility(
            listEmpty ?
               View.GONE :
               View.VISIBLE);
      }

      configureLastSyncView();

      if (listEmpty) {

         if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(getEmptyListText());
         }
      } else {

         if (emptyTextView != null) {
            emptyTextView.setVisibility(View.GONE);
         }
      }
   }

   /**
    * The stored spinner index changes only when applyLastSelectedItem is already false or the
    * index matches. Example: with applyLastSelectedItem true, index 2 and stored index 1, the flag
    * and stored index stay as they are, yet the filter at index 2 is still applied. The current
    * filter is always cleared. Only a FavoritesFilterItem changes the filter type, scrolls back to
    * the top and refreshes.
    */
   @Override
   public void handleSpinnerItemSelected(
      String spinnerName,
      int itemIndex) {

      if (applyLastSelectedItem == false ||
         itemIndex == getSpinnerItemSelected()) {

         applyLastSelectedItem = false;
         setSpinnerItemSelected(itemIndex);
      }

      final Object item = favoritesFilterAdapter.getItem(itemIndex);

      //Reset the current filter
      filter = null;

      if (item instanceof FavoritesFilterItem) {
         final FavoritesFilterItem favoritesFilterItem = (FavoritesFilterItem) item;

         favoritesFilterType = favoritesFilterItem.getFilterType();
         setListItemFirstVisiblePosition(0);
         refreshAll();
      }
   }

   /**
    * Pull-to-refresh and the last-sync layout are off without a swipe layout or when the list is
    * empty; otherwise the base class decides.
    */
   @Override
   public boolean isLastSyncLayoutEnabled() {
      if (swipeRefreshLayout == null) {
         return false;
      }

      if (listEmpty) {
         return false;
      }

      return super.isLastSyncLayoutEnabled();
   }

   /**
    * Buttons are matched by their string tag. Share logs an export event and starts
    * ExportFavoritesTask. Add-to-calendar logs an event and adds the sessions only if the calendar
    * write permission is already granted. The permission-result path adds them after a grant.
    */
   @Override
   public void onClick(View view) {
      super.onClick(view);

      if (view == null) {
         return;
      }

      if (view.getTag().equals(Integer.toString(R.id.share))) {
         final String entity = MeglinkUtils.getCollectionMeglink(getEntity());
         LoggingUtils.logEvent(
            getActivity(),
            getMegLink() == null ?
               null :
               getMegLink().getLink(),
            "export",
            "export_favorites",
            entity);
         new ExportFavoritesTask(getActivity(), getEntity()).execute();
      } else if (view.getTag().equals(Integer.toString(R.id.add_to_calendar))) {
         final String entity = MeglinkUtils.getCollectionMeglink(getEntity());
         LoggingUtils.logEvent(
            getActivity(),
            null,
            "export",
            "add_to_calendar",
            entity);

         if (AndroidPermissionsUtils.isWriteCalendarPermissionGranted(getActivity())) {
            DateTimeUtils.bulkAddToCalendar(getActivity());
         }
      }
   }

   @Override
   public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

      final View view = super.onCreateView(
         inflater,
         container,
         savedInstanceState);

      // The view was just built and will load its own data, so the next onResume does not schedule
      // a second refresh.
      shouldRefreshOnResume = false;

      return view;
   }

   @Override
   public void onItemSelected(
      AdapterView<?> parent,
      View view,
      int position,
      long id) {

      // The spinner's position goes straight to handleSpinnerItemSelected, with no spinner name.
      handleSpinnerItemSelected(null, position);
   }

   /**
    * Loader ids double as indexes into the query provider vector. Ids 999 and 1000 return at once,
    * even before the floating menu is set up. Other ids at or above the vector size skip the
    * cursor handling but still reconfigure the menu.
    */
   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      //Loaders 999 and 1000 are not handled here
      if (loader.getId() == 999 ||
         loader.getId() == 1000) {
         return;
      }

      if (loader.getId() < getQueryProviderVector().size()) {
         //Get the adapter for this loader
         final CustomSimpleCursorAdapter adapter =
            (CustomSimpleCursorAdapter) getQueryProviderVector().get(loader.getId());

         adapter.swapCursor(cursor);

         // Tell the list adapter that the dataset has changed.
         // That forces a redraw of the observed view.
         MainUtils.notifyAdapters(getActivity(), Collections.singletonList(getAdapter()));

         if (getView() != null) {
            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
         }

         handleEmptyList();
         // Restores the saved scroll position after the new cursor is in place.
         listView.setSelection(listItemFirstVisiblePosition);

         if (cursor != null && cursor.getCount() > 0) {
            final boolean sortByDate = this.favoritesFilterType != null &&
               this.favoritesFilterType.equals(
                  FavoritesFilterItem.FavoritesFilterType.BY_DATE);

            // Only a list sorted by date scrolls to the current day.
            if (sortByDate) {
               scrollToCurrentDay();
            }
         }
      }

      // Runs after handleEmptyList, so the buttons follow the current listEmpty.
      configureFloatingMenu();
   }

   /**
    * Re-arms the resume refresh and cancels any refresh still pending. It also stops the refresh
    * animation and, when the activity is a BaseActivity with a floating menu, clears and hides
    * that menu.
    */
   @Override
   public void onPause() {
      super.onPause();

      shouldRefreshOnResume = true;
      refreshFavoriteListHandler.removeCallbacksAndMessages(null);

      if (swipeRefreshLayout != null) {
         swipeRefreshLayout.setRefreshing(false);
         swipeRefreshLayout.destroyDrawingCache();
         swipeRefreshLayout.clearAnimation();
      }

      if (getActivity() instanceof BaseActivity == false) {
         return;
      }

      final BaseActivity baseActivity = (BaseActivity) getActivity();

      final CustomFloatingActionsMenu floatingActionsMenu =
         baseActivity.getFloatingActionsMenu();

      if (floatingActionsMenu == null) {
         return;
      }

      floatingActionsMenu.reset();
      handleFloatingActionsMenuVisibility(View.GONE);
   }

   @Override
   public void onRefresh() {
      syncFavorites(true, true);
   }

   /**
    * For request codes 456 and 789, the calendar add runs only when the first result is
    * PERMISSION_GRANTED, and an empty result array does nothing. Other codes go to the base class.
    */
   @Override
   public void onRequestPermissionsResult(
      int requestCode,
      @NotNull String[] permissions,
      @NotNull int[] grantResults) {

      if (requestCode == 456 ||
         requestCode == 789) {
         if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            DateTimeUtils.bulkAddToCalendar(getActivity());
         }
      } else {
         super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults);
      }
   }

   /**
    * The last-sync view and a sync check without starting a sync happen only when the last-sync
    * layout is enabled. The menu and filter spinner are rebuilt each time.
    */
   @Override
   public void onResume() {
      super.onResume();

      configureDrawerIndicatorVisibility(false);

      if (swipeRefreshLayout != null) {
         swipeRefreshLayout.setEnabled(isLastSyncLayoutEnabled());
      }

      if (isLastSyncLayoutEnabled()) {
         configureLastSyncView();
         syncFavorites(false, false);
      }

      configureFloatingMenu();
      configureFilterSpinnerView();

      if (shouldRefreshOnResume) {
         // Scheduled 700 ms later on refreshFavoriteListHandler, so a pause before then cancels
         // it.
         refreshFavoriteListHandler.postDelayed(
            () -> {
               refreshAll();
            }, 700);
      }
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
      //No implementation
   }

   public void setFavoriteListType(
      DatabaseEntityHelper.DatabaseEntityAliases favoriteListType) {

      this.favoriteListType = favoriteListType;
   }

   /**
    * Must be set before configureFilterSpinnerView runs for the filter spinner to appear.
    */
   public void setFavoritesFilterAdapter(MultiAdapter favoritesFilterAdapter) {
      this.favoritesFilterAdapter = favoritesFilterAdapter;
   }

}
