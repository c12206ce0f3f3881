/*
 * Shows the favorites and notes chosen by entityAlias in a pull-to-refresh list, with a floating
 * share button that exports them. onCreate builds the adapter from FavoriteEntityUtils. The list
 * is reloaded on resume and whenever a sync-finished, sync-failed or favorited-state-changed event
 * arrives on the main thread. Pulling to refresh, or resuming with the last-sync layout enabled,
 * goes through refreshContent, which either lets SyncManager show its sync dialog or starts a
 * sync. Tapping a row turns its entity alias into a detail meglink and passes it to
 * FragmentLauncher.
 */
package com.sollezo.favorites;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.MainActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.widget.CustomSwipeRefreshLayout;
import com.sollezo.widget.floatingbutton.CustomFloatingActionButton;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesListViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    public FavoritesListViewAdapter adapter;
    public ListView listView;
    public CustomSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Chooses which entities getFavorites loads and which title and detail meglinks are built. It
     * defaults to FAVORITES_AND_NOTES.
     */
    public DatabaseEntityHelper.DatabaseEntityAliases entityAlias;

    public FavoritesListViewFragment() {
        super();
        entityAlias = DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES;
    }

    @Override
    public boolean configureFloatingButton() {
        // If the superclass floating-menu setup declines, the button is left untouched and false
        // is returned.
        if (!super.configureFloatingMenu()) {
            return false;
        }
        // The cast assumes the host activity is MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        CustomFloatingActionButton floatingActionButton = activity.getFloatingActionButton();
        if (floatingActionButton == null) {
            return false;
        }
        // The scroll detector is attached before the emptiness check, so the button still reacts
        // to scrolling when the share setup below is skipped.
        if (listView != null) {
            floatingActionButton.attachToListView(getListViewScrollDetector());
        }
        if (isFavoritesEmpty()) {
            return false;
        }
        floatingActionButton.setOnClickListener(this);
        // onClick compares against this tag string to recognise a press of the share button.
        floatingActionButton.setTag(Integer.toString(R.id.share));
        floatingActionButton.setSize(0);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.action_share);
        // SRC_IN tints only the icon's opaque pixels with the primary colour, leaving its shape
        // intact.
        drawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        floatingActionButton.setIconDrawable(drawable);
        floatingActionButton.setColorNormal(getResources().getColor(android.R.color.white));
        floatingActionButton.setColorPressed(getResources().getColor(android.R.color.darker_gray));
        handleFloatingButtonVisibility(View.VISIBLE);
        return true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent event) {
        super.handleBroadcastEvent(event);
        if (event == null) {
            return;
        }
        BroadcastEvent.BroadcastEventAction action = event.getBroadcastEventAction();
        if (action == null) {
            return;
        }
        // All three actions reload the adapter, refresh the last-sync view and stop the spinner.
        // Only SYNC_FAILED also reports an error.
        if (action == BroadcastEvent.BroadcastEventAction.SYNC_FINISHED
        || action == BroadcastEvent.BroadcastEventAction.ITEM_FAVORITED_STATE_CHANGED
        || action == BroadcastEvent.BroadcastEventAction.SYNC_FAILED) {
            adapter.setEntities(getFavorites());
            configureLastSyncView();
            stopRefreshing();
            if (action == BroadcastEvent.BroadcastEventAction.SYNC_FAILED) {
                Bundle bundle = event.getBundle();
                if (bundle == null) {
                    return;
                }
                // If a key is missing, the defaults apply: isCached is false and
                // isCurrentlyDownloading is true.
                boolean isCached = bundle.getBoolean("BROADCAST_SECOND_PARAM", false);
                boolean isCurrentlyDownloading = bundle.getBoolean("BROADCAST_PARAM", true);
                displayContentSyncErrorMessage(getActivity(), isCached, isCurrentlyDownloading);
            }
        }
    }

    @Override
    public boolean isLastSyncLayoutEnabled() {
        // Stays false until onCreateView has assigned the swipe layout, so onResume never enables
        // a layout that does not exist yet.
        return swipeRefreshLayout != null && super.isLastSyncLayoutEnabled();
    }

    public final List<FavoriteEntity> getFavorites() {
        return FavoriteEntityUtils.getFavoriteEntities(getActivity(), entityAlias);
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        if (view.getTag().equals(Integer.toString(R.id.share))) {
            // Logs the current meglink, or null when the fragment has none, alongside the export
            // event before the export task runs.
            String meglink = getMegLink() != null ? getMegLink().getLink() : null;
            LoggingUtils.logEvent(getActivity(), meglink, "export", "export_favorites", "meglink://export_favorites_and_notes");
            new ExportFavoritesTask(getActivity(), null).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FavoritesListViewAdapter(getActivity(), getFavorites());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites_list_view_fragment, container, false);
        // Without a title already set, a title is derived from entityAlias.
        setTitle(getTitle() == null ? MeglinkUtils.getTitleForEntity(entityAlias, null) : getTitle());
        listView = (ListView) view.findViewById(R.id.list);
        View footerView = getListFooterView();
        if (footerView != null) {
            // Passing false for isSelectable keeps the footer from being clickable. It is added
            // before setAdapter so it is wrapped together with the rows.
            listView.addFooterView(footerView, null, false);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setItemsCanFocus(true);
        setListView(listView);
        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.swip_refresh_a, R.color.swip_refresh_b, R.color.swip_refresh_c, R.color.swip_refresh_d);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setAcceptEvents();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The footer is appended after the rows and is not selectable, so position maps directly
        // onto the adapter's index.
        FavoriteEntity favoriteEntity = adapter.getItem(position);
        // The alias name is lowercased with the root locale to form the detail meglink.
        Meglink meglink = new Meglink(MeglinkUtils.getDetailViewMeglink(entityAlias, favoriteEntity.getDatabaseEntityAlias().name().toLowerCase(Locale.ROOT)));
        Bundle bundle = new Bundle();
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putString("TITLE_BUNDLE", getTitle());
        FragmentLauncher.handleMeglink(getActivity(), bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner and animation state so the layout is not left mid-refresh when the
        // fragment returns.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
        // The button is hidden while paused. configureFloatingButton shows it again in onResume
        // when there is something to share.
        handleFloatingButtonVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A swipe counts as both visible and manually triggered.
        refreshContent(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list so changes made while the fragment was paused appear.
        adapter.setEntities(getFavorites());
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(isLastSyncLayoutEnabled());
        }
        if (isLastSyncLayoutEnabled()) {
            configureLastSyncView();
            // A background refresh is neither visible nor manual, so refreshContent does not start
            // the spinner.
            refreshContent(false, false);
        }
        configureFloatingButton();
    }

    public final boolean isFavoritesEmpty() {
        // Sums every entity's count and skips null entries. For example, counts 0 and 3 give 3, so
        // the list is not empty, while counts 0 and 0 hide the share button.
        int nFavs = 0;
        List<FavoriteEntity> favoriteEntityList = getFavorites();
        for (FavoriteEntity favoriteEntity : favoriteEntityList) {
            if (favoriteEntity == null) {
                continue;
            }
            nFavs += favoriteEntity.getCount();
        }
        return nFavs == 0;
    }

    public final void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public final void refreshContent(boolean isVisibleInContainer, boolean isManuallyTriggered) {
        // Starts the spinner only for a visible refresh and only if it is not already spinning.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && isVisibleInContainer) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // When SyncManager shows its dialog, this call does not start a sync itself.
        if (SyncManager.getInstance(getActivity()).showContentSyncDialog(getActivity(), isVisibleInContainer, isManuallyTriggered)) {
            return;
        }
        // Puts the last-sync view into its syncing state before the sync starts.
        configureLastSyncView(true);
        SyncManager.getInstance(getActivity()).startSync(isVisibleInContainer);
    }

    /**
     * Only affects the initial adapter contents if called before onCreate. Later reloads in
     * onResume and in event handling use the new alias.
     */
    public void setFavoriteListEntity(DatabaseEntityHelper.DatabaseEntityAliases favoriteListEntity) {
        this.entityAlias = favoriteListEntity;
    }

}
