/*
 * Keeps a sectioned attendee list in step with the user database and with the AttendeesSyncManager
 * singleton. Filter changes, database observer callbacks, refreshes and the sync-finished
 * broadcast all end in reloadSections. reloadSections rebuilds the SQL condition and hands the
 * adapter fresh cursors. The adapter calls back through onSectionRequired and
 * onSectionRefreshRequired to query or download a single section. The database observer and the
 * sync manager outlive the view, so onDestroyView must unregister the observer, detach the error
 * listener and close the section cursors.
 */
package com.sollezo.nativenetworking.list;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.tags.Tag;
import com.sollezo.nativenetworking.tags.TagsManager;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.user_database.UserDatabaseHelper;
import com.sollezo.utils.MainUtils;
import com.sollezo.widget.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The attendee directory of the current event: one section per attendee group the server lists
 * (ATTENDEE_SECTIONS), each followed by its attendees (AttendeeSectionAdapter). A section is
 * downloaded through AttendeesSyncManager when it first comes into view, and the list is read again
 * whenever the user database reports a change to the sections or to a shown section. The search
 * box, the tag filter and the favourites query narrow every section.
 */
public class AttendeesListFragment extends NetworkingBaseFragment implements AttendeeSectionAdapter.OnSectionRefreshRequiredObserver,
        AttendeeSectionAdapter.OnTagSelectedObserver, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * SQL condition on ATTENDEES, e.g. the favourites' uuids; null shows everyone.
     */
    public String attendeesQuery;
    /**
     * When true, onViewCreated and network changes start no sync, swipe refresh stays disabled and
     * the empty text is "favorites_empty"; set it before the view is created.
     */
    public boolean isFavoritesList;
    /**
     * OR-joined column conditions built by onQueryTextChange; null when the search box is empty.
     */
    public String searchSelection;
    /**
     * Null means no tag filter; set from the spinner or from a tag tapped in a row.
     */
    public Tag selectedTag;
    /**
     * The tag filter's entries; the first one stands for "all tags".
     */
    public ArrayList<Tag> filterTags;

    public AttendeeSectionAdapter adapter;
    public ListView listView;
    public CustomSwipeRefreshLayout swipeRefreshLayout;
    public TextView emptyListView;
    public View progressBar;
    /**
     * Null until setupTagsFilter finds tags to show.
     */
    public Spinner tagsSpinner;

    /**
     * Keys the observer is registered under, so each key is registered once and every one can be
     * unregistered in onDestroyView.
     */
    public final Set<String> observedKeys = new HashSet<>();
    /**
     * The main-looper handler makes onChange run on the UI thread, where reloadSections may touch
     * the adapter and views.
     */
    public final ContentObserver databaseObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reloadSections();
        }
    };

    public AttendeesListFragment() {
    }

    /**
     * Read on every reloadSections, so a later change takes effect at the next reload.
     */
    public void setAttendeesQuery(String attendeesQuery) {
        this.attendeesQuery = attendeesQuery;
    }

    public void setIsFavoritesList(boolean isFavoritesList) {
        this.isFavoritesList = isFavoritesList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_list_fragment, container, false);

        // Section headers use the platform's one-line item, whose text1 the adapter fills.
        adapter = new AttendeeSectionAdapter(getActivity(), android.R.layout.simple_list_item_1, R.layout.nn_attendee_list_item, this, this);

        listView = view.findViewById(R.id.listView);
        View footerView = getListFooterView();
        if (footerView != null) {
            // Passing false makes the footer unselectable, so ListView does not report taps on it
            // to onItemClick.
            listView.addFooterView(footerView, null, false);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setListView(listView);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.swip_refresh_a, R.color.swip_refresh_b, R.color.swip_refresh_c, R.color.swip_refresh_d);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is offered only while online and never for the favourites list.
        setRefreshEnabled(NetworkStateManager.getInstance().isConnectedToNetwork(getActivity()));

        emptyListView = view.findViewById(R.id.empty_list_txt);
        progressBar = view.findViewById(android.R.id.empty);

        // Without this the framework never calls onCreateOptionsMenu, and no search view is added.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The "sectionInfo" key covers the section list itself; reloadSections adds one key per
        // section label.
        observe("sectionInfo");
        reloadSections();

        // The favourites only show attendees already stored; the directory asks the server.
        if (!isFavoritesList) {
            // The fragment hears of failed section requests until onDestroyView detaches it.
            AttendeesSyncManager.getInstance(getActivity()).errorListener = this;
            AttendeesSyncManager.getInstance(getActivity()).sync();
            NetworkingCall.fetchTags(getActivity());
        }
        // Reflects a sync that was already running before this view existed, not only the one just
        // started.
        swipeRefreshLayout.setRefreshing(AttendeesSyncManager.getInstance(getActivity()).isSyncing());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getTitle())) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }
    }

    @Override
    public void onDestroyView() {
        // Only detaches itself, so a newer screen that took over as listener keeps receiving
        // errors.
        if (AttendeesSyncManager.getInstance(getActivity()).errorListener == this) {
            AttendeesSyncManager.getInstance(getActivity()).errorListener = null;
        }
        for (String key : observedKeys) {
            UserDatabaseHelper.getInstance(getActivity()).unregisterContentObserver(key, databaseObserver);
        }
        observedKeys.clear();
        if (adapter != null) {
            // The per-section cursors belong to this fragment and are closed here; the map is
            // emptied so they are not used again.
            for (Cursor cursor : adapter.sectionCursors.values()) {
                cursor.close();
            }
            adapter.sectionCursors.clear();
            adapter.swapCursor(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (showToolbarSearch) {
            addSearchView(menu);
        }
    }

    /**
     * Reads the current event's sections and, for each, the attendees that pass the filters.
     * Without a filter a section keeps room for all the attendees the server counts, shown as
     * placeholders until they are downloaded.
     */
    public final void reloadSections() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        // The observer or a broadcast can arrive before onCreateView or after the fragment left
        // its activity; nothing is reloaded then.
        if (adapter == null || event == null || getActivity() == null) {
            return;
        }

        String where = buildWhereClause();
        // Any filter, search or favourites query makes the where clause non-empty and turns this
        // flag on.
        adapter.setItemCountEnabled(!TextUtils.isEmpty(where));
        adapter.setLoading(AttendeesSyncManager.getInstance(getActivity()).isSyncing());

        Cursor sections = UserDatabaseHelper.getInstance(getActivity()).query("ATTENDEE_SECTIONS", null,
                "EVENT_UUID=?", new String[]{event.getUuid()}, "DISPLAY_ORDER");
        // The labels are read first: the adapter moves the sections cursor while it updates a section.
        List<String> labels = new ArrayList<>();
        if (sections != null && sections.moveToFirst()) {
            do {
                labels.add(sections.getString(sections.getColumnIndex("LABEL")));
            } while (sections.moveToNext());
        }

        // Every label then gets a cursor filtered by the same where clause and is observed;
        // observe ignores labels already registered.
        adapter.swapCursor(sections);
        for (String label : labels) {
            adapter.updateSectionCursor(label, AttendeeQueries.getInstance(getActivity()).getAttendeesWithSectionLabel(getActivity(), label, where));
            observe(label);
        }
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(adapter));

        updateEmptyState();
    }

    /**
     * Wraps each condition in parentheses and joins them with "and", so OR-joined search terms
     * stay grouped; returns "" with no filter.
     */
    public final String buildWhereClause() {
        List<String> conditions = new ArrayList<>();
        if (!TextUtils.isEmpty(attendeesQuery)) {
            conditions.add(attendeesQuery);
        }
        if (!TextUtils.isEmpty(searchSelection)) {
            conditions.add(searchSelection);
        }
        if (selectedTag != null) {
            // TAGS holds the attendee's tags joined by "|", so the tag is matched between separators.
            conditions.add("('|' || ATTENDEES.TAGS || '|') LIKE "
                    + android.database.DatabaseUtils.sqlEscapeString("%|" + selectedTag.getTitle() + "|%"));
        }
        // Example: attendeesQuery "UUID in ('a')" plus the tag "VIP" gives "(UUID in ('a')) and
        // (('|' || ATTENDEES.TAGS || '|') LIKE '%|VIP|%')"; TAGS "VIP|Speaker" matches, but a tag
        // "Speak" would not.
        StringBuilder where = new StringBuilder();
        for (String condition : conditions) {
            if (where.length() > 0) {
                where.append(" and ");
            }
            where.append("(").append(condition).append(")");
        }
        return where.toString();
    }

    public final void observe(String key) {
        // Set.add returns false for a known key, so repeated reloads do not stack registrations of
        // the same observer.
        if (observedKeys.add(key)) {
            UserDatabaseHelper.getInstance(getActivity()).registerContentObserver(key, databaseObserver);
        }
    }

    /**
     * An empty list shows the progress bar while syncing and the empty text otherwise; when rows
     * exist, both are hidden.
     */
    public final void updateEmptyState() {
        boolean syncing = AttendeesSyncManager.getInstance(getActivity()).isSyncing();
        boolean empty = adapter.getCount() == 0;

        progressBar.setVisibility(empty && syncing ? View.VISIBLE : View.GONE);
        emptyListView.setVisibility(empty && !syncing ? View.VISIBLE : View.GONE);
        if (isFavoritesList) {
            emptyListView.setText(LocalizationManager.getString("favorites_empty"));
        } else {
            // With no filter the directory itself is empty; with any filter the text says the
            // search found nothing.
            emptyListView.setText(LocalizationManager.getString(TextUtils.isEmpty(buildWhereClause()) ? "empty_table_view_text" : "empty_search_text"));
        }
    }

    public final void setRefreshEnabled(boolean online) {
        // Guards calls made while no view exists.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(online && !isFavoritesList);
        }
    }

    /**
     * Shows the tag filter with the tags the server offers for the current event.
     */
    public final void setupTagsFilter(String tagsJson) {
        ArrayList<Tag> tags = TagsManager.retrieveAvailableTagsListFromJsonString(tagsJson);
        View spinnerView = getFilterSpinnerView(getView());
        // Leaves the filter hidden when the server offers no tags or the screen has no spinner
        // area.
        if (tags == null || tags.isEmpty() || spinnerView == null) {
            return;
        }

        // Rebuilt on every fetch; index 0 is the "all tags" entry, so server tags start at 1.
        filterTags = new ArrayList<>();
        filterTags.add(new Tag(LocalizationManager.getString("all_tags")));
        filterTags.addAll(tags);

        spinnerView.setVisibility(View.VISIBLE);
        spinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);
        spinnerView.findViewById(R.id.first_spinner_arrow).setVisibility(View.VISIBLE);
        tagsSpinner = spinnerView.findViewById(R.id.first_spinner);
        tagsSpinner.setVisibility(View.VISIBLE);
        tagsSpinner.setAdapter(TagsManager.getTagsArrayAdapter(getActivity(), filterTags));
        int selected = selectedTag != null ? filterTags.indexOf(selectedTag) : 0;
        // A selected tag the new list lacks gives indexOf -1, which falls back to 0, "all tags".
        tagsSpinner.setSelection(Math.max(selected, 0));
        tagsSpinner.setOnItemSelectedListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        BroadcastEvent.BroadcastEventAction action = broadcastEvent != null ? broadcastEvent.getBroadcastEventAction() : null;

        // A finished sync changes both the rows and the loading state, so the list is read again.
        if (action == BroadcastEvent.BroadcastEventAction.NETWORKING_ATTENDEES_SYNC_FINISHED) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            reloadSections();
        } else if (action == BroadcastEvent.BroadcastEventAction.TAGS_FETCHED_FROM_SERVER && broadcastEvent.getBundle() != null) {
            setupTagsFilter(broadcastEvent.getBundle().getString("BROADCAST_PARAM"));
        }

        // The base class still handles every action, including the two consumed here.
        super.handleBroadcastEvent(broadcastEvent);
    }

    @Override
    public void handleNetworkStateChange(boolean wasConnected, boolean isConnected) {
        super.handleNetworkStateChange(wasConnected, isConnected);

        setRefreshEnabled(isConnected);
        // A sync starts only on an offline-to-online change, not on every connected report.
        if (isConnected && !wasConnected && !isFavoritesList) {
            AttendeesSyncManager.getInstance(getActivity()).sync();
        }
    }

    @Override
    public void onRefresh() {
        AttendeesSyncManager.getInstance(getActivity()).sync();
        // sync() may do nothing (no logged attendee, or the section list is already being
        // fetched), so the indicator follows isSyncing instead of being forced on.
        swipeRefreshLayout.setRefreshing(AttendeesSyncManager.getInstance(getActivity()).isSyncing());
        reloadSections();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AttendeeSectionInfo info = adapter.getItem(position);
        Cursor cursor = info.getCursorAtChild();
        // Headers and placeholder rows open nothing.
        if (info.getFlatIndex() != 1 || cursor == null) {
            return;
        }

        String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        // Clearing first keeps just the tapped attendee highlighted.
        adapter.clearSelectedItems();
        adapter.toggleSelection(uuid);

        // The same detail link for this attendee's UUID goes under both bundle keys and opens
        // without full screen.
        Meglink meglink = new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid));
        meglink.setShowAsFullScreen(false);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("REDIRECT_MEGLINK", meglink);
        FragmentLauncher.handleMeglink(getActivity(), bundle);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is "all tags" and maps to null; for example, position 2 picks the second
        // server tag.
        Tag tag = position > 0 && filterTags != null ? filterTags.get(position) : null;
        // Skips the reload when nothing changed, for example when setSelection re-reports the
        // current entry.
        if (tag == null ? selectedTag == null : tag.equals(selectedTag)) {
            return;
        }
        selectedTag = tag;
        reloadSections();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * A tag tapped in a row filters the list by it, through the tag filter when it offers that tag.
     */
    @Override
    public void onTagSelected(Tag tag) {
        // Index 0 is the "all tags" entry, so only a real tag from the list goes through the
        // spinner.
        int position = filterTags != null ? filterTags.indexOf(tag) : -1;
        if (position > 0 && tagsSpinner != null) {
            // The selection change reaches onItemSelected, which sets selectedTag and reloads,
            // keeping the spinner and the filter in agreement.
            tagsSpinner.setSelection(position);
            return;
        }
        // A tag the filter does not offer is applied directly; the spinner keeps showing its
        // previous entry.
        selectedTag = tag;
        reloadSections();
    }

    @Override
    public void onSectionRequired(String sectionKey) {
        // Queries just this section with the current filters, without rereading the others.
        adapter.updateSectionCursor(sectionKey, AttendeeQueries.getInstance(getActivity()).getAttendeesWithSectionLabel(getActivity(), sectionKey, buildWhereClause()));
    }

    @Override
    public boolean onSectionRefreshRequired(String sectionKey, String etag) {
        // The etag argument is not used here; syncSection looks up the stored ETag itself and
        // reports whether the section is or was fetched.
        return AttendeesSyncManager.getInstance(getActivity()).syncSection(sectionKey);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        super.onQueryTextChange(newText);

        // A row matches when a name, company or position contains one of the words, in any letter
        // case (ListViewFragmentUtils).
        searchSelection = null;
        if (!TextUtils.isEmpty(newText)) {
            StringBuilder selection = new StringBuilder();
            // Every word is tried on all three columns, so "ann smith" yields six conditions
            // joined by "or"; each fragment from ListViewFragmentUtils follows its column name
            // directly.
            for (String query : ListViewFragmentUtils.getSearchQueriesArray(newText)) {
                for (String column : new String[]{"ATTENDEES.FULL_NAME", "ATTENDEES.COMPANY", "ATTENDEES.POSITION"}) {
                    if (selection.length() > 0) {
                        selection.append(" or ");
                    }
                    selection.append(column).append(query);
                }
            }
            searchSelection = selection.toString();
        }
        reloadSections();
        // Returning true marks the text change as handled.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }
        // Closing the search view drops the search condition, but the tag filter and
        // attendeesQuery stay; returning true lets the item collapse.
        searchSelection = null;
        reloadSections();
        return true;
    }
}
