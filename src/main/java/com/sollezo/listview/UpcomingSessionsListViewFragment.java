/*
 * Lists upcoming sessions as a sectioned list, with a spinner that can limit the list to
 * favorites. buildSessionsWhere builds the SQL WHERE text and stores it in sessionsQuery. The text
 * combines the caller's query (or a default session filter), a lower time bound, an optional upper
 * day bound, the favorites subquery and an optional OR branch for sessions already running.
 * onCreate reads the caller's query from the arguments, builds the clause, then registers the
 * single session adapter that copies it. Spinner choices and sync or favorite events call
 * reloadSessions, which rebuilds the clause for each adapter and restarts the loaders.
 * onLoadFinished swaps in the cursor and updates the empty-state and spinner views.
 */
package com.sollezo.listview;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MEGArrayAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DBQuery;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.MainUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class UpcomingSessionsListViewFragment extends SessionsListViewFragment implements AdapterView.OnItemSelectedListener {

    /**
     * newInstance stores the caller's query in the arguments bundle under this key, and onCreate
     * reads it back.
     */
    public static String ORIGINAL_QUERY_KEY = "original_query";

    /**
     * buildSessionsWhere first sets this to originalQuery and later to the base filter. It ends
     * holding the full clause, so between calls it is the last composed WHERE text.
     */
    public String sessionsQuery;

    /**
     * When this is null, buildSessionsWhere derives a default session filter instead.
     */
    public String originalQuery;
    public View filterSpinnerView;

    /**
     * True only when spinner position 1 is chosen. It is stored separately from the index because
     * the clause builder and the empty-state text both read it.
     */
    public boolean favoritesFilterOn = false;
    /**
     * Restored into the third spinner each time configureFilterSpinnerView rebuilds it, so the
     * user's choice survives a resume.
     */
    public int selectedFilterIndex = 0;

    /**
     * Must run after sessionsQuery is built, because the current value is copied into the
     * provider's query. Rows are sorted by rank on start time, and sections are split on start
     * time.
     */
    private void addSessionsAdapter() {
        CustomSimpleCursorAdapter sessionsAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        ListQueryProvider queryProvider = sessionsAdapter.getQueryProvider();
        queryProvider.query = sessionsQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSessionSortByRank(EntityColumns.SESSION.START_TIME_EPOCH);
        queryProvider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
        sessionsAdapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
        sessionsAdapter.setQueryProvider(queryProvider);
        sessionsAdapter.setIsDisplayTimeSectionEnabled();
        addAdapter(sessionsAdapter);
    }

    /**
     * Keeps any arguments bundle the fragment already has and adds the original query to it,
     * rather than replacing the bundle.
     */
    public static UpcomingSessionsListViewFragment newInstance(Meglink parentMeglink, String originalQuery, String title) {
        UpcomingSessionsListViewFragment fragment = new UpcomingSessionsListViewFragment();
        fragment.setMeglink(parentMeglink);
        fragment.setTitle(title);
        fragment.setShowRecommendation(false);
        fragment.setUpcoming(true);
        fragment.setEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(ORIGINAL_QUERY_KEY, originalQuery);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The spinner is hidden only when the list is empty and the favorites filter is off. With the
     * filter on, an empty result still leaves the spinner visible so the filter can be switched
     * off again.
     */
    public final int filterSpinnerVisibility() {
        if (isListEmpty && !favoritesFilterOn) { // hide spinners in case of empty list
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * Entry order matters: position 0 means off and position 1 means on, which matches the pos ==
     * 1 test in handleSpinnerItemSelected.
     */
    public final MultiAdapter createFavoritesFilterAdapter() {
        List<String> filterValues = new ArrayList<String>();
        filterValues.add(LocalizationManager.getString("favorites_filter_off"));
        filterValues.add(LocalizationManager.getString("favorites_filter_on"));

        if (filterValues.size() == 0) {
            return null;
        }

        MultiAdapter adapter = new MultiAdapter(getActivity());
        String[] filterValueArray = new String[filterValues.size()];
        filterValues.toArray(filterValueArray);

        MEGArrayAdapter<String> filterValueAdapter = new MEGArrayAdapter<String>(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, filterValueArray) {

            @Override
            public @NotNull
            View getView(int position, View convertView, @NotNull ViewGroup parent) {

                // Each row reuses the base view, recolors it with the secondary palette and hides
                // the optional color swatch when the layout has one.
                View view = super.getView(position, convertView, parent);

                view.setBackgroundColor(ColorUtils.getSecondaryColor());
                TextView textView = (TextView) view.findViewById(R.id.spinner_text);
                textView.setTextColor(ColorUtils.getSecondaryForegroundColor());
                View colorView = view.findViewById(R.id.spinnerColor);
                if (colorView != null)
                    colorView.setVisibility(View.GONE);
                return view;
            }
        };
        adapter.addAdapter(filterValueAdapter);
        return adapter;
    }

    /**
     * Uses the untrimmed clause and ascending day order, so the first row is the earliest day that
     * has a matching upcoming session.
     */
    @Override
    public DBQuery createDateSpinnerQuery() {
        DBQuery spinnerQuery = new DBQuery();
        spinnerQuery.alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        spinnerQuery.selectPart = new String[]{EntityColumns.SESSION.START_DAY_EPOCH};
        spinnerQuery.wherePart = buildSessionsWhere(false);
        spinnerQuery.orderByPart = EntityColumns.SESSION.START_DAY_EPOCH + " asc";
        return spinnerQuery;
    }

    @Override
    public boolean isTrackFilterEnabled() {
        return false;
    }

    @Override
    public boolean isBoothLocationFilterEnabled() {
        return false;
    }


    /**
     * With trimOldItems false, only the lower time bound applies. With it true, results are also
     * capped at the end of the day of the first date spinner item, or of today when there are no
     * items.
     */
    public final String buildSessionsWhere(boolean trimOldItems) {

        sessionsQuery = originalQuery;
        if (sessionsQuery == null ) {

            // With no caller query, the base filter comes from the utilities unless all sessions
            // are enabled. Outside preview mode it gets "PREVIEW_SESSION = 0" appended, joined
            // with " and " when a base filter exists.
            if (!isAllSessionsEnabled()) {
                sessionsQuery = ListViewFragmentUtils.getSessionsQuery(null, isParentSessionMeglinkEnabled(), isSubSessionMeglinkEnabled());
            }

            if (!isPreviewMode()) {
                sessionsQuery = sessionsQuery == null ? EntityColumns.SESSION.PREVIEW_SESSION : sessionsQuery.concat(" and ").concat(EntityColumns.SESSION.PREVIEW_SESSION);
                sessionsQuery = sessionsQuery.concat(" = 0 ");
            }
        }

        // This default is used only when trimming finds no usable first date spinner item.
        long showUntil = DateTimeUtils.getEndOfCurrentDayInMillis();
        if (trimOldItems) {
            if (dateSpinnerItems != null && dateSpinnerItems.size() > 0 && dateSpinnerItems.get(0) != null) {
                showUntil = dateSpinnerItems.get(0).getMillis();
            }
        }

        boolean showLiveSessions = MeglinkUtils.isShowLiveSessionsEnabled(getMegLink());

        StringBuilder whereClauseBuilder = new StringBuilder();
        if (showLiveSessions) {
            whereClauseBuilder.append("(");
        }

        // Without live sessions, the lower bound moves 15 minutes back, so a session that started
        // 10 minutes ago is still listed. With live sessions, the bound stays at the exact current
        // time and the OR branch below covers running sessions.
        long now = System.currentTimeMillis();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(now);
        if (!showLiveSessions) {
            nowCal.add(Calendar.MINUTE, -15); // small delay - show for 15 minutes after session started
        }
        now = nowCal.getTimeInMillis();

        String timeParamsWhere = EntityColumns.SESSION.START_TIME_EPOCH + ">=" + now;

        if (trimOldItems) {
            // The end of showUntil's day is an exclusive upper bound, so every session on that day
            // stays in while later days drop out.
            long endOfDayInternal = DateTimeUtils.getEndOfDay(showUntil);
            String internalTrimWhere = EntityColumns.SESSION.START_TIME_EPOCH + "<" + endOfDayInternal;
            whereClauseBuilder.append(timeParamsWhere.concat(" and " + internalTrimWhere));
        } else {
            whereClauseBuilder.append(timeParamsWhere);
        }

        // Marks where the time conditions end, so everything appended after it (" and base" plus
        // the favorites group) can be copied into the OR branch.
        int filterStart = whereClauseBuilder.length();
        if (!TextUtils.isEmpty(sessionsQuery)) {
            whereClauseBuilder.append(" and ");
            whereClauseBuilder.append(sessionsQuery);
        }

        if (favoritesFilterOn) {
            String favoritesQuery = FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
            whereClauseBuilder.append(" and (");
            whereClauseBuilder.append(favoritesQuery);
            whereClauseBuilder.append(")");
        }

        // The OR branch matches any session running at now that also passes sessionsQuery and the
        // favorites filter.
        if (showLiveSessions) {
            // Example with now 1000 and base filter A: "(START>=1000 and A) or (1000>=
            // SESSION.START_TIME_EPOCH and 1000<= SESSION.END_TIME_EPOCH and A)". The copied text
            // starts with " and ", so it joins directly after the end-time test.
            String filterWhere = whereClauseBuilder.substring(filterStart);
            whereClauseBuilder.append(")");
            whereClauseBuilder.append(" or (");

            String nowString = String.valueOf(now);
            whereClauseBuilder
                    .append(nowString)
                    .append(">= SESSION.START_TIME_EPOCH and ")
                    .append(nowString)
                    .append("<= SESSION.END_TIME_EPOCH");
            whereClauseBuilder.append(filterWhere);
            whereClauseBuilder.append(")");
        }

       // The stored value is replaced from originalQuery at the start of the next call, so earlier
       // composed clauses are never nested into a new one.
       return sessionsQuery = whereClauseBuilder.toString();
    }

    /**
     * Every adapter gets the trimmed clause, then the loaders restart so onCreateLoader reads the
     * new query from each provider.
     */
    public final void reloadSessions() {
        for (CustomSimpleCursorAdapter adapter : getQueryProviderVector()) {
            adapter.getQueryProvider().query =
                    buildSessionsWhere(true);
        }
        restartListLoaders();
    }

    /**
     * Returns early when there is no root view, no filter container, or the container should be
     * hidden. Otherwise it disables the first spinner, hides that spinner's arrow and puts the
     * favorites adapter into the third spinner.
     */
    @Override
    public void configureFilterSpinnerView() {
        super.configureFilterSpinnerView();

        if (getView() == null) {
            return;
        }
        if (filterSpinnerView == null) {
            filterSpinnerView = getFilterSpinnerView(getView());
        }
        if (filterSpinnerView == null) {
            return;
        }

        int visibility = filterSpinnerVisibility();
        filterSpinnerView.setVisibility(visibility);
        if (visibility == View.GONE) {
            return;
        }

        // The favorites adapter is stored in the inherited trackFilterAdapter field, replacing
        // whatever track adapter it held.
        trackFilterAdapter = createFavoritesFilterAdapter();
        if (trackFilterAdapter == null) {
            return;
        }

        filterSpinnerView.setVisibility(View.VISIBLE);
        filterSpinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);
        if (firstSpinner != null) {
            firstSpinner.setEnabled(false);
        }
        filterSpinnerView.findViewById(R.id.first_spinner_arrow).setVisibility(View.GONE);
        filterSpinnerView.findViewById(R.id.third_spinner_layout).setVisibility(View.VISIBLE);
        Spinner thirdSpinner = (Spinner) filterSpinnerView.findViewById(R.id.third_spinner);
        thirdSpinner.setVisibility(View.VISIBLE);
        thirdSpinner.setOnItemSelectedListener(this);
        thirdSpinner.setAdapter(trackFilterAdapter);
        // Reapplies the saved position so a rebuilt spinner shows the current filter state.
        thirdSpinner.setSelection(selectedFilterIndex);
        filterSpinnerView.findViewById(R.id.third_spinner_arrow).setVisibility(View.VISIBLE);
    }

    /**
     * Adds at most one DateSpinnerItem, for the earliest matching day, and returns the existing
     * list unchanged when the query yields no rows.
     */
    @Override
    public ArrayList<DateSpinnerItem> getDateSpinnerList() {

        DBQuery dateSpinnerQuery = createDateSpinnerQuery();
        if (dateSpinnerQuery == null) {
            return dateSpinnerItems;
        }

        Cursor firstSpinnerCursor = null;
        try {
            firstSpinnerCursor = dateSpinnerQuery.toCursor(getActivity());
            if (firstSpinnerCursor == null || !firstSpinnerCursor.moveToFirst() || firstSpinnerCursor.getCount() <= 0) {
                return dateSpinnerItems;
            }

            firstSpinnerCursor.moveToPosition(0);
            String startTimeDate = firstSpinnerCursor.getString(firstSpinnerCursor.getColumnIndex(EntityColumns.SESSION.START_DAY_EPOCH));

            Calendar startTimeCalendar = Calendar.getInstance();
            // The day value is read as a string and parsed as epoch milliseconds. Adding one
            // calendar day gives the exclusive end of the range handed to buildTimeRangeQuery.
            startTimeCalendar.setTimeInMillis(Long.parseLong(startTimeDate));

            Calendar nextDayCalendar = Calendar.getInstance();
            nextDayCalendar.setTimeInMillis(startTimeCalendar.getTimeInMillis());
            nextDayCalendar.add(Calendar.DATE, 1);

            String query = buildTimeRangeQuery(startTimeCalendar.getTimeInMillis(), nextDayCalendar.getTimeInMillis());

            Cursor cursor = com.sollezo.database.DatabaseUtils.getCursorForSessionDay(getActivity(), query);

            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<TimeSpinnerItem> timeSpinnerItems = buildTimeSpinnerItems(cursor);
                DateSpinnerItem dateSpinnerItem = new DateSpinnerItem(getActivity(), startTimeCalendar.getTimeInMillis(), timeSpinnerItems);
                dateSpinnerItems.add(dateSpinnerItem);
            }

            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (firstSpinnerCursor != null) {
                firstSpinnerCursor.close();
            }
        }

        return dateSpinnerItems;
    }

    /**
     * Runs on the main thread. Both actions rebuild the trimmed clause, so with the filter on, a
     * session whose favorite state changes is added or dropped without a manual refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(final BroadcastEvent broadcastEvent) {
        super.handleBroadcastEvent(broadcastEvent);

        if (broadcastEvent == null) {
            return;
        }

        BroadcastEvent.BroadcastEventAction broadcastAction = broadcastEvent.getBroadcastEventAction();
        if (broadcastAction == null) {
            return;
        }

        if (broadcastAction == BroadcastEvent.BroadcastEventAction.SYNC_FINISHED ||
                broadcastAction == BroadcastEvent.BroadcastEventAction.ITEM_FAVORITED_STATE_CHANGED) {
            reloadSessions();
        }
    }

    /**
     * Runs after each load finish. It recomputes isListEmpty before anything else, because the
     * spinner visibility and the choice of empty-state text both depend on it.
     */
    @Override
    public void handleEmptyList() {

        /**
         * configure empty list views
         */
        isListEmpty = isCursorAdaptersEmpty();
        if (filterSpinnerView != null) {
            filterSpinnerView.setVisibility(filterSpinnerVisibility());
        }

        if (getView() != null) {
            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }

        if (getView() != null) {
            getView().findViewById(android.R.id.list).setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
        }

        if (isListEmpty) {
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.VISIBLE);
                // A distinct message is shown when the favorites filter alone causes the empty
                // result.
                if (favoritesFilterOn) {
                    emptyTextView.setText(LocalizationManager.getString("empty_table_view_text_favorites_filter_on"));
                } else {
                    emptyTextView.setText(LocalizationManager.getString("empty_table_view_text_upcoming_sessions"));
                }
            }
        } else {
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleSpinnerItemSelected(String id, int pos) {
        selectedFilterIndex = pos;
        favoritesFilterOn = pos == 1;
        reloadSessions();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Order matters here: originalQuery must be read before the clause is built, and the clause
     * must be built before addSessionsAdapter copies it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            originalQuery = getArguments().getString(ORIGINAL_QUERY_KEY);
        }
        sessionsQuery = buildSessionsWhere(false);
        addSessionsAdapter();
        setOnItemOnClickListener(new ListViewItemClickListenerImpl());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        // No loader is created for ids 999 and 1000. Any other id is used as an index into the
        // adapter vector, so it must be a valid position there.
        if (loaderId == 999 || loaderId == 1000) {
            return null;
        }

        CursorLoader cursorLoader = null;
        CustomSimpleCursorAdapter listAdapter = getQueryProviderVector().get(loaderId);
        ListQueryProvider listQueryProvider = listAdapter.getQueryProvider();
        DBQuery dbQuery = DBQueriesProvider.getQueryForListQueryProvider(getActivity(), listQueryProvider, searchQueries, filter);
        cursorLoader = dbQuery.toCursorLoader(getActivity());
        // Starts the query right away instead of waiting for the loader manager to start it.
        cursorLoader.forceLoad();
        return cursorLoader;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        handleSpinnerItemSelected(null, position);
    }

    @Override
    public void onResume() {
        super.onResume();
        configureFilterSpinnerView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results for ids 999 and 1000 are ignored, matching onCreateLoader. Other ids swap the
        // cursor into the adapter at the same index, then the list is notified and the empty-state
        // views are updated.
        if (loader.getId() == 999 || loader.getId() == 1000) {
            return;
        }
        getQueryProviderVector().get(loader.getId()).swapCursor(data);
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(getAdapter()));

        if (getView() != null) {
            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
        handleEmptyList();
    }
}
