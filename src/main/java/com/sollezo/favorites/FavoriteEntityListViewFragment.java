package com.sollezo.favorites;

import android.content.Loader;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

import com.sollezo.R;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.listview.ListQueryProvider;
import com.sollezo.listview.ListViewFragment;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.MainActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.widget.floatingbutton.CustomFloatingActionButton;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Displays the favorited and/or noted items of an entity, with a filter spinner
 * and a share button to export them.
 */
public class FavoriteEntityListViewFragment extends ListViewFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Filter adapter used to sort the favorites list, e.g. by date, alphabetically, by category, etc.
     */
    public MultiAdapter filterAdapter;
    /**
     * Used to tell the {@link com.sollezo.listview.ListViewFragment} what kind of UUID list should it display:
     * pure favorites, notes only or favorites and notes.
     */
    public DatabaseEntityHelper.DatabaseEntityAliases favoriteListType;

    /**
     * The favorites filter currently applied to the displayed items
     */
    public FavoritesFilterItem.FavoritesFilterType filterType = null;

    /**
     * Starts true, is cleared in onCreateView and set again in onPause, so onResume schedules the
     * delayed refresh only when coming back from a pause.
     */
    public boolean isPaused = true;

    /**
     * Runs the delayed refresh that onResume posts; onPause removes it before it runs.
     */
    public final Handler refreshHandler = new Handler(Looper.getMainLooper());

    /**
     * The toolbar search is always turned off for this list; the meglink decides what the fragment
     * shows.
     */
    public static FavoriteEntityListViewFragment newInstance(Meglink meglink) {
        FavoriteEntityListViewFragment fragment = new FavoriteEntityListViewFragment();
        fragment.setMeglink(meglink);
        fragment.setShowToolbarSearch(false);
        return fragment;
    }

    public final void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts a content sync, unless the content sync dialog is shown instead.
     *
     * @param showMessage - If true, shows the refresh indicator and starts the sync.
     * @param simpleError - Passed on to the content sync dialog check.
     */
    public final void syncContent(boolean showMessage, boolean simpleError) {
        // The indicator is only turned on when showMessage is true and it is not already spinning.
        // The content sync dialog check still runs when showMessage is false.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && showMessage) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // The sync does not start here when the content sync dialog is shown.
        final SyncManager syncManager = SyncManager.getInstance(getActivity());
        if (syncManager.showContentSyncDialog(getActivity(), true, simpleError)) {
            return;
        }

        configureLastSyncView(true);
        // With showMessage false, only the last-sync view is updated and no sync is started, which
        // is how onResume uses this method.
        if (showMessage) {
            SyncManager.getInstance(getActivity()).startSync(showMessage);
        }
    }

    /**
     * Applies the selected filter and the favorite list query to the CustomSimpleCursorAdapter list
     * and restarts the list loaders.
     */
    public final void applyFavoriteFilter() {
        if (getQueryProviderVector() != null) {
            for (int position = 0; position < getQueryProviderVector().size(); position++) {
                // Every entry of the query provider vector is cast to CustomSimpleCursorAdapter,
                // so anything else stored there throws ClassCastException.
                final CustomSimpleCursorAdapter adapter = (CustomSimpleCursorAdapter) getQueryProviderVector().get(position);
                final ListQueryProvider queryProvider = adapter.getQueryProvider();

                // Let's apply the favorite adapter filter to the adapter first
                adapter.setFavoriteFilterType(filterType);

                // Favorite adapter settings
                queryProvider.sectionColumnName = FavoritesUtils.getSectionColumnFromFavoriteFilterType(queryProvider.dbEntity, filterType);
                // Sort order, filter column and section column all follow the same filterType, so
                // one spinner selection changes grouping and ordering together.
                queryProvider.sortOrder = FavoritesUtils.getFavoritesFilterSortOrder(queryProvider.dbEntity, filterType);
                queryProvider.filterColumn = FavoritesUtils.getSectionColumnFromFavoriteFilterType(queryProvider.dbEntity, filterType);

                // Rebuilt on every pass so that favorites or notes changed since the last call are
                // picked up. It is null while favoriteListType has not been set.
                String favoriteListQuery = FavoriteEntityUtils.getFavoriteListQuery(getActivity(), queryProvider.dbEntity, favoriteListType);

                if (position == 0) {// Apply favorite/notes uuid query only for the first adapter
                    queryProvider.query = favoriteListQuery;
                } else {
                    // Every other adapter only matches rows whose UUID column is null.
                    queryProvider.query = getEntity() + "." + EntityColumns.UUID + " is null";
                }

                // Set the section column as the one listed by the filter.
                adapter.setDisplaySection(true, FavoritesUtils.getSectionColumnFromFavoriteFilterType(queryProvider.dbEntity, filterType));
                MainUtils.notifyAdapters(getActivity(), Collections.singletonList(adapter));
            }
        }

        // The loaders are restarted even when there is no query provider vector.
        restartListLoaders();
    }

    /**
     * Stops refreshing the swipe layout, applies the favorite list filter and updates the fragment.
     */
    public final void refreshFavorites() {
        // Order matters: the indicator is stopped first, then the queries are rebuilt and the
        // loaders restarted, and only then is the fragment updated.
        stopRefreshing();
        applyFavoriteFilter();
        updateFragment();
    }

    @Override
    public boolean canDisplayListHeader() {
        // Once a filter adapter is set, the header is always allowed, whatever the superclass
        // would decide.
        if (filterAdapter != null) {
            return true;
        } else {
            return super.canDisplayListHeader();
        }
    }

    /**
     * Configures the spinners items and display the filter spinner.
     */
    @Override
    public void configureFilterSpinnerView() {
        // Does nothing until the view exists, or when the layout has no filter spinner area.
        if (getView() == null) return;
        final View spinnerView = getFilterSpinnerView(getView());
        if (spinnerView == null) return;

        setSpinnerHeaderVisibility(View.VISIBLE);

        spinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);

        final MultiAdapter firstSpinnerAdapter = ListViewFragmentUtils.getTextMultiAdapter(getActivity(), MeglinkUtils.getTitleForEntity(getEntity(), null));
        final Spinner firstSpinner = (Spinner) spinnerView.findViewById(R.id.first_spinner);
        firstSpinner.setVisibility(View.VISIBLE);
        // The first spinner only shows the entity title. Making it unclickable and disabled keeps
        // it from being opened.
        firstSpinner.setClickable(false);
        firstSpinner.setEnabled(false);
        firstSpinner.setAdapter(firstSpinnerAdapter);
        firstSpinner.setClickable(false);//Reset spinner clickable state to false

        // Filter spinner setup. For stuff like:
        // "by event date" or "by location", etc...
        if (filterAdapter != null && filterAdapter.getCount() > 0) {
            spinnerView.findViewById(R.id.third_spinner_layout).setVisibility(View.VISIBLE);

            // Third spinner setup
            final Spinner thirdSpinner = (Spinner) spinnerView.findViewById(R.id.third_spinner);
            thirdSpinner.setVisibility(View.VISIBLE);
            thirdSpinner.setOnItemSelectedListener(this);
            thirdSpinner.setAdapter(filterAdapter);

            // Arrow spinner icon
            ((ImageView) spinnerView.findViewById(R.id.third_spinner_arrow)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configures the floating button.
     * For this case it will attach it to the listview and it will set the on click.
     */
    @Override
    public boolean configureFloatingButton() {
        // Stops when the superclass menu setup fails or the activity has no floating button. The
        // cast assumes the host is MainActivity.
        if (!super.configureFloatingMenu()) {
            return false;
        }

        final CustomFloatingActionButton floatingActionButton = ((MainActivity) getActivity()).getFloatingActionButton();
        if (floatingActionButton == null) {
            return false;
        }

        if (getListView() != null) {
            floatingActionButton.attachToListView(getListViewScrollDetector());
        }

        // isListEmpty is set by handleEmptyList, which onLoadFinished calls before this method.
        // The share button is only offered when there is something to export.
        if (!isListEmpty) {
            floatingActionButton.setOnClickListener(this);
            // onClick matches this string form of the share id, so the tag and that comparison
            // must stay in step.
            floatingActionButton.setTag(Integer.toString(R.id.share));
            floatingActionButton.setSize(0);
            Drawable actionShareDrawable = getActivity().getResources().getDrawable(R.drawable.action_share);
            actionShareDrawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
            floatingActionButton.setIconDrawable(actionShareDrawable);
            floatingActionButton.setColorNormal(getResources().getColor(R.color.floating_button_normal));
            floatingActionButton.setColorPressed(getResources().getColor(R.color.floating_button_pressed));
            handleFloatingButtonVisibility(View.VISIBLE);
        } else {
            handleFloatingButtonVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Runs on the main thread. The superclass handles every event first, including a null one.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent event) {
        super.handleBroadcastEvent(event);
        if (event == null) return;

        final BroadcastEvent.BroadcastEventAction broadcastEventAction = event.getBroadcastEventAction();
        if (broadcastEventAction == null) return;

        // Let's refresh the list if a synchronization finished.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SYNC_FINISHED) {
            configureLastSyncView();
            refreshFavorites();
        }

        // Refresh when a favorite state is changed
        else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.ITEM_FAVORITED_STATE_CHANGED) {
            refreshFavorites();
        }

        // If an event synchronization fails, just show the error message to the user
        else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SYNC_FAILED) {
            configureLastSyncView();
            stopRefreshing();

            final Bundle extras = event.getBundle();
            // Without extras no error message is shown, although the indicator has already been
            // stopped.
            if (extras == null) return;
            // Missing keys default to a non-simple error that is shown to the user.
            final boolean simpleError = extras.getBoolean("BROADCAST_SECOND_PARAM", false);
            final boolean showMessageToUser = extras.getBoolean("BROADCAST_PARAM", true);
            displayContentSyncErrorMessage(getActivity(), simpleError, showMessageToUser);
        }
    }

    /**
     * isListEmpty is computed first because isLastSyncLayoutEnabled and configureFloatingButton
     * read it.
     */
    @Override
    public void handleEmptyList() {
        // Determine if current list is empty
        isListEmpty = isCursorAdaptersEmpty();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(isLastSyncLayoutEnabled());
        }

        setSpinnerHeaderVisibility(isListEmpty ? View.GONE : View.VISIBLE);
        if (getView() != null) {
            getView().findViewById(android.R.id.list).setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
        }

        configureLastSyncView();

        if (isListEmpty) {
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText(getEmptyListText());
            }
            if (getView() != null) {
                getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        } else {
            // Each non-empty load scrolls the list back to the top.
            getListView().smoothScrollToPosition(0);
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleSpinnerItemSelected(String id, int position) {
        // The stored position is only replaced when no last selection is pending, or when the
        // pending one matches. The filter below is applied in both cases.
        if (!applyLastSelectedItem || position == getSpinnerItemSelected()) {
            applyLastSelectedItem = false;
            setSpinnerItemSelected(position);
        }

        // Only reached through the third spinner, which is wired only when filterAdapter is set.
        // The inherited filter field is cleared before refreshing.
        Object item = filterAdapter.getItem(position);
        filter = null;

        // An item corresponding to the filter selected has been chosen.
        if (item instanceof FavoritesFilterItem) {
            // Items that are not FavoritesFilterItem leave filterType and the list unchanged.
            filterType = ((FavoritesFilterItem) item).getFilterType();
            refreshFavorites();
        }
    }

    @Override
    public boolean isLastSyncLayoutEnabled() {
        // Pull-to-refresh requires a swipe layout, a non-empty list and the superclass's consent.
        if (swipeRefreshLayout == null) return false;
        return !isListEmpty && super.isLastSyncLayoutEnabled();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Logs the export with the current meglink (null if there is none) and the collection
        // meglink, then starts the export task.
        if (v.getTag().equals(Integer.toString(R.id.share))) {
            final String megLink = MeglinkUtils.getCollectionMeglink(getEntity());
            LoggingUtils.logEvent(getActivity(),
                    getMegLink() != null ? getMegLink().getLink() : null,
                    "export", "export_favorites", megLink);

            new ExportFavoritesTask(getActivity(), getEntity()).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Cleared here so the first onResume after the view is created does not schedule an extra
        // refresh.
        isPaused = false;
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // No id is passed; only the position is used.
        handleSpinnerItemSelected(null, i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int loaderId = loader.getId();
        // Loader ids 999 and 1000 do not belong to the list adapters
        if (loaderId == 999 || loaderId == 1000) return;
        // Loader ids index the query provider vector, and ids at or beyond its size are ignored.
        // The empty state is updated before the floating button because the button reads
        // isListEmpty.
        if (loaderId < getQueryProviderVector().size()) {
            CustomSimpleCursorAdapter adapter = ((CustomSimpleCursorAdapter) getQueryProviderVector().get(loaderId));
            adapter.swapCursor(cursor);
            // The combined adapter from getAdapter is notified, not just the one whose cursor was
            // swapped.
            MainUtils.notifyAdapters(getActivity(), Collections.singletonList(getAdapter()));

            if (getView() != null) {
                getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
            handleEmptyList();
            configureFloatingButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so the next onResume refreshes. The indicator is stopped and the button
        // hidden while away.
        isPaused = true;
        refreshHandler.removeCallbacksAndMessages(null);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
        handleFloatingButtonVisibility(View.GONE);
    }

    @Override
    public void onRefresh() { // SwipeRefreshLayout refresh action
        // A pull shows the indicator and starts a sync. If the content sync dialog is shown
        // instead, it gets the simple-error flag.
        syncContent(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawerIndicatorVisibility(false);
        configureFilterSpinnerView();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(isLastSyncLayoutEnabled());
        }

        // Only checks whether the content sync dialog is due; passing false does not start a sync.
        if (isLastSyncLayoutEnabled()) {
            configureLastSyncView();
            syncContent(false, false);
        }

        configureFloatingButton();

        // Only after a pause: the refresh is posted to the main looper and runs 700 ms later.
        if (isPaused) {
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFavorites();
                }
            }, 700);
        }
    }

    /**
     * Sets a MultiAdapter that holds the list of
     * items to be displayed at the filter spinner.
     *
     * @param filterAdapter - Array of filter items
     */
    public void setFavoritesFilterAdapter(MultiAdapter filterAdapter) {
        // Must be set before onResume runs configureFilterSpinnerView for the third spinner to
        // appear.
        this.filterAdapter = filterAdapter;
    }

    /**
     * Silently does nothing when there is no view or no spinner header in the layout.
     */
    public final void setSpinnerHeaderVisibility(int visibility) {
        if (getView() == null) return;
        final View spinnersHeader = getView().findViewById(R.id.spinnerHeaderLayout);
        if (spinnersHeader == null) return;

        spinnersHeader.setVisibility(visibility);
    }

    /**
     * Determine what kind of list does this fragment will display.
     * For example: Only favorites, only notes, or both
     *
     * @param favoriteListType - {@link com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases}
     */
    public void setFavoriteListType(DatabaseEntityHelper.DatabaseEntityAliases favoriteListType) {
        // While this is null, getFavoriteListQuery returns null for the first adapter's query.
        this.favoriteListType = favoriteListType;
    }
}
