/*
 * Shows sessions in a full-screen dialog as a schedule grid of locations against times. On each
 * resume, reloadQueryAndRestartLoader builds a where-clause and restarts loader 0. The clause
 * covers the current event's selected day, or its whole span, plus the optional tracks and extra
 * conditions taken from the arguments. onCreateLoader turns that clause into a cursor loader.
 * onLoadFinished rebuilds the shared locations and scheduleEvents lists and pushes them, with a
 * times axis and the ScheduleViewUtil display flags, into the ScheduleView. Taps open one session
 * directly, or a pick list when a cell holds several.
 */
package com.sollezo.listview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DBQuery;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.scheduleview.Location;
import com.sollezo.scheduleview.ScheduleView;
import com.sollezo.scheduleview.ScheduleViewEvent;
import com.sollezo.scheduleview.ScheduleViewUtil;
import com.sollezo.scheduleview.interfaces.ScheduleViewEventClickListener;
import com.sollezo.shortcuts.ShortcutsManager;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SessionsScheduleViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ScheduleViewEventClickListener {
    
    /**
     * Argument keys. querySessionsKey carries the value newInstance receives as sortQuery, which
     * is later appended as a plain AND condition, not as an ordering.
     */
    public static String tracksQueryKey = "tracksQuery";
    public static String querySessionsKey = "querySessionsList";
    
    /**
     * Where-clause rebuilt by reloadQueryAndRestartLoader on every resume and read by
     * onCreateLoader when the loader restarts.
     */
    public String sessionsQuery;
    public String sortQuery;

    // schedule view
    public ArrayList<Location> locations;
    /**
     * Both lists are replaced, never appended to, by populateEvents, so the grid only shows the
     * latest cursor's rows. Until the first load finishes they are null, and updateScheduleView
     * returns early.
     */
    public ArrayList<ScheduleViewEvent> scheduleEvents;
    public String tracksQuery = null;

    /**
     * When false, reloadQueryAndRestartLoader narrows the session query through
     * ListViewFragmentUtils, using the parent and child session flags of this fragment's meglink.
     */
    public boolean showAllSessions = false;

    public SessionsScheduleViewFragment() {
        super();
    }

    /**
     * Either string may be null. A fresh fragment has no arguments, so a new Bundle is made. The
     * values are read back in onCreateView, which runs before onResume builds the query that uses
     * them.
     */
    public static SessionsScheduleViewFragment newInstance(String sortQuery, String tracksQuery) {
        SessionsScheduleViewFragment sessionsScheduleViewFragment = new SessionsScheduleViewFragment();

        Bundle args = sessionsScheduleViewFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(tracksQueryKey, tracksQuery);
        args.putString(querySessionsKey, sortQuery);
        sessionsScheduleViewFragment.setArguments(args);

        return sessionsScheduleViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press cannot close the dialog; it closes itself in onPause or when the device turns
        // to portrait.
        setCancelable(false);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // An empty full-size root so the dialog window has content at full size; the schedule
        // layout itself comes from onCreateView.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);

        // Makes the window span the whole screen with a transparent background, and lets it lay
        // out beyond the usual screen limits.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reuses the session adapter's query provider, replacing only the where-clause and the
        // order. Ordering by location title ascending also fixes the order in which populateEvents
        // first meets each location, and so the column order.
        ListQueryProvider queryProvider = AdapterFactory.adapterForId(getActivity(), DatabaseEntityAliases.SESSION).getQueryProvider();
        queryProvider.query = sessionsQuery;
        queryProvider.sortOrder = EntityColumns.LOCATION_TITLE + " asc";
        return DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, null, null).toCursorLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.schedule_view, null);

        if (getArguments() != null) {
            this.tracksQuery = getArguments().getString(tracksQueryKey);
            this.sortQuery = getArguments().getString(querySessionsKey);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Brings back the shortcuts bar hidden in onResume. Dismissing here means leaving the
        // screen always closes the schedule instead of keeping it for return.
        ShortcutsManager.getInstance(getActivity()).showShortcutsBar();

        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        ShortcutsManager.getInstance(getActivity()).hideShortcutsBar();
        setMarginsToFragmentContainer(false);
        // Rebuilds the query on each resume, so a changed selected day or event is picked up. The
        // rows arrive later in onLoadFinished.
        reloadQueryAndRestartLoader();
        OrientationUtils.INSTANCE.forceUserOrientation(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Order matters: updateScheduleView reads the lists that populateEvents has just replaced.
        populateEvents(cursor);
        updateScheduleView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean shouldDisplayActionBar() {
        return false;
    }

    //------------------
    // Populate Events
    //------------------

    public final void populateEvents(Cursor cursor) {
        // The lists are reset before the null check, so a null or empty cursor leaves empty lists,
        // and updateScheduleView then draws an empty grid.
        locations = new ArrayList<>();
        scheduleEvents = new ArrayList<>();

        if (cursor == null) {
            return;
        }

        // Only an empty cursor is closed here; a cursor with rows stays open, as the loader
        // manages it.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        // Rewinds to before the first row, so that the loop's moveToNext also visits row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {

            // locations
            String locationName = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.LOCATION));
            if(locationName == null){
                continue;
            }

            String locationTitle = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.LOCATION_TITLE));
            if(locationTitle == null)
                locationTitle = "";

            // The location is recorded before the time checks below. A location whose rows all
            // lack usable times still gets a column with no events. Duplicates are found through
            // Location's equals.
            Location location = new Location(locationName, locationTitle);
            if (!locations.contains(location)) {
                locations.add(location);
            }

            String id = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
            String title = cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));

            String trackId = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.TRACK_UUID));
            // -1 marks a row without a track, and such events keep their default colour.
            int trackColor = -1;
            if (!TextUtils.isEmpty(trackId)) {
                trackColor = DatabaseUtils.getTrackColor(getActivity(), trackId);
            }

            // A row whose start or end epoch is missing, or cannot be parsed, is dropped alone;
            // the rest of the loop carries on.
            String startDay = cursor.getString(cursor.getColumnIndex(EntityColumns.START_TIME_EPOCH));
            if (startDay == null) {
                continue;
            }

            String endDay = cursor.getString(cursor.getColumnIndex(EntityColumns.END_TIME_EPOCH));
            if (endDay == null) {
                continue;
            }

            Calendar startCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(startDay);
            if (startCalendar == null) {
                continue;
            }

            Calendar endCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(endDay);
            if (endCalendar == null) {
                continue;
            }

            boolean isFavorite = FavoritesManager.getInstance(getActivity()).isFavorited(id);

            ScheduleViewEvent scheduleViewEvent = new ScheduleViewEvent(id, title, location, startCalendar, endCalendar);

            if (trackColor != -1) {
                scheduleViewEvent.setTrackColor(trackColor);
            }

            scheduleViewEvent.setFavorited(isFavorite);
            scheduleEvents.add(scheduleViewEvent);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to portrait closes the schedule. An IllegalStateException from dismiss is caught
        // and printed so the rotation does not crash.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScheduleViewEventClick(ArrayList<ScheduleViewEvent> eventsList) {
        // No events does nothing. One event opens its detail through a "meglink:/SESSION/<id>"
        // link. Several events in one cell are re-queried and offered in a pick list.
        if (eventsList.size() == 0) {
            return;
        }

        if (eventsList.size() == 1) {
            String id = eventsList.get(0).getId();
            Meglink megLink = new Meglink("meglink:/" + DatabaseEntityAliases.SESSION.name() + "/" + id);
            FragmentLauncher.handleMeglink(getActivity(), megLink);

        } else {
            // The tapped ids are queried again, so the list holds fresh rows, limited by
            // buildEventsQuery to sessions with access '1'.
            DBQuery query = buildEventsQuery(eventsList);

            Cursor cursor = query.toCursor(getActivity());
            // Every path below that does not show the dialog closes the cursor. Once the dialog is
            // shown, its dismiss listener closes it.
            if (cursor != null && cursor.moveToFirst()) {

                ListQueryProvider listQueryProvider = DBQueriesProvider.getListQueryProviderFromDBQuery(query);
                if (listQueryProvider == null) {
                    cursor.close();
                    return;
                }

                final CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityAliases.SESSION);
                if (adapter == null) {
                    cursor.close();
                    return;
                }

                final CustomSimpleCursorAdapter simpleCursorAdapter = adapter;
                simpleCursorAdapter.setQueryProvider(listQueryProvider);
                simpleCursorAdapter.swapCursor(cursor);

                // List rows are drawn without the location layout and without a favourite star.
                simpleCursorAdapter.setIsLocationListItem(false);
                simpleCursorAdapter.setStarInListEnabled(false);

                AlertDialog alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(getActivity()))
                        .setAdapter(simpleCursorAdapter, (dialog, which) -> {
                            // The clicked position is read back from the adapter's cursor, and the
                            // row's uuid opens that session's detail view.
                            Cursor clickCursor = (Cursor) adapter.getItem(which);
                            if(clickCursor == null){
                                return;
                            }
                            String id = clickCursor.getString(clickCursor.getColumnIndex(EntityColumns.UUID));
    
                            String meglink = MeglinkUtils.getDetailViewMeglink(DatabaseEntityAliases.SESSION, id);
                            Meglink megLink = new Meglink(meglink);
                            FragmentLauncher.handleMeglink(getActivity(), megLink);
                        })
                        .setOnDismissListener(dialog -> cursor.close())
                        .create();

                if (alertDialog != null){
                	// The dialog is only shown while the activity is not finishing. Otherwise the
                	// cursor is closed at once, since the dismiss listener would never run.
                	if ( !alertDialog.isShowing() && !getActivity().isFinishing()) {
	                    alertDialog.show();
                	} else {
                	    cursor.close();
                	}
                
                }
            } else if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Builds the sorted list of times over all days, filling in hourly steps between times of the same day.
     */
    public final List<Long> getAllDaysTimes(ArrayList<ScheduleViewEvent> scheduleViewEvents) {
        // Distinct start times, each normalised by DateTimeUtils.getStartOfTime, sorted ascending.
        List<Long> timesList = new ArrayList<Long>();
        for (ScheduleViewEvent scheduleViewEvent : scheduleViewEvents) {
            long time = DateTimeUtils.getStartOfTime(scheduleViewEvent.getStartTimeCalendar().getTimeInMillis()).getTimeInMillis();
            if (timesList.indexOf(time) == -1) {
                timesList.add(time);
            }
        }
        Collections.sort(timesList);

        List<Long> endTimesList = new ArrayList<Long>();
        for (ScheduleViewEvent scheduleViewEvent : scheduleViewEvents) {
            long endTime = DateTimeUtils.getStartOfTime(scheduleViewEvent.getEndTimeCalendar().getTimeInMillis()).getTimeInMillis();
            if (endTimesList.indexOf(endTime) == -1) {
                endTimesList.add(endTime);
            }
        }
        Collections.sort(endTimesList);

        List<Long> resultList = new ArrayList<Long>();
        if ((timesList.size() != 0) && (endTimesList.size() != 0)) {
            // End times not already among the starts are merged in and sorted, giving every
            // boundary time once.
            List<Long> diff = new ArrayList<Long>(endTimesList);

            diff.removeAll(timesList);

            timesList.addAll(diff);
            Collections.sort(timesList);

            resultList = new ArrayList<Long>();
            // Walks consecutive pairs of boundary times. Each pair's first time is added, and
            // same-day pairs get hourly filler steps between them.
            for (int i = 0; i < timesList.size() - 1; ++i) {
                long time = timesList.get(i);
                if (!resultList.contains(time)) {
                    resultList.add(time);
                }

                long nextTime = timesList.get(i + 1);
                final Long fromDate = DateTimeUtils.getStartOfDay(time);
                final Long toDate = DateTimeUtils.getStartOfDay(nextTime);
                if (fromDate.compareTo(toDate) == 0) {
                    // add hourly steps from this time up to the next one
                    int j = 0;
                    // Steps one hour at a time from time until the last added entry reaches
                    // nextTime. For example, 9:00 and 11:00 on the same day give 9:00, 10:00 and
                    // 11:00. Pairs on different days get no filler.
                    while (nextTime > resultList.get(resultList.size() - 1)) {
                        Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(time);
                        calendar.add(Calendar.HOUR, j++);
                        long hourTime = calendar.getTimeInMillis();

                        if (!resultList.contains(hourTime)) {
                            resultList.add(hourTime);
                        }
                    }
                }
            }

            // Sorted again. When a pair's gap is not a whole number of hours, the last step lands
            // past nextTime, and later times are then appended after it.
            Collections.sort(resultList);
        }

        return resultList;
    }

    /**
     * Builds a where-clause such as "SESSION.uuid in ('a','b') and SESSION.<access column> = '1'".
     * Events with empty ids are left out, and the trailing comma is removed. The DBQuery gets only
     * an alias and this where part; its select part is null.
     */
    public final DBQuery buildEventsQuery(ArrayList<ScheduleViewEvent> scheduleEvents) {
        DatabaseEntityAliases alias = DatabaseEntityAliases.SESSION;

        StringBuilder sb = new StringBuilder();
        sb.append(alias.name());
        sb.append(".uuid in (");
        for (ScheduleViewEvent event : scheduleEvents) {
            if (!TextUtils.isEmpty(event.getId())) {
                sb.append("'").append(event.getId()).append("',");
            }
        }
        String string = sb.toString();

        if (string.substring(sb.length() - 1, sb.length()).equals(",")) {
            sb.deleteCharAt(string.length() - 1);
        }
        sb.append(")");

        sb.append(" and ").append(alias.name()).append(".").append(EntityColumns.ACCESS).append(" = '1'");

        DBQuery anyDayQuery = new DBQuery();
        anyDayQuery.alias = alias;
        anyDayQuery.selectPart = null;
        anyDayQuery.wherePart = sb.toString();

        return anyDayQuery;
    }

    // hours of day from the earliest start hour to the latest end hour
    public final List<Long> getHourTimes(List<ScheduleViewEvent> scheduleViewEvents) {
        // Only the hour of day is used, so dates are ignored. Starts at 9:00 and 14:00 with ends
        // at 11:00 and 17:30 give the hours 9 to 17, nine entries.
        List<Long> startHoursList = new ArrayList<>();
        for (ScheduleViewEvent scheduleViewEvent : scheduleViewEvents) {
            long hours = scheduleViewEvent.getStartTimeCalendar().get(Calendar.HOUR_OF_DAY);
            if (startHoursList.indexOf(hours) == -1) {
                startHoursList.add(hours);
            }
        }
        Collections.sort(startHoursList);

        List<Integer> endHoursList = new ArrayList<>();
        for (ScheduleViewEvent scheduleViewEvent : scheduleViewEvents) {
            int hours = scheduleViewEvent.getEndTimeCalendar().get(Calendar.HOUR_OF_DAY);
            if (endHoursList.indexOf(hours) == -1) {
                endHoursList.add(hours);
            }
        }
        Collections.sort(endHoursList);

        List<Long> hoursList = new ArrayList<>();
        if ((startHoursList.size() != 0) && (endHoursList.size() != 0)) {
            long startHours = startHoursList.get(0);
            long endHours = endHoursList.get(endHoursList.size() - 1);

            for (int i = (int) startHours; i <= endHours; ++i) {
                hoursList.add((long) i);
            }
        }

        return hoursList;
    }

    //------------------
    // Update view
    //------------------

    public final void updateScheduleView() {
        // Returns quietly until a load has filled both lists, while the view exists and an event
        // is selected. Earlier calls leave the grid unchanged.
        if (scheduleEvents == null) {
            return;
        }

        if (locations == null) {
            return;
        }

        if (getView() == null) {
            return;
        }

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null){
            return;
        }

        ScheduleView scheduleView = (ScheduleView) getView().findViewById(R.id.scheduleView);
        scheduleView.setVisibility(View.VISIBLE);
        scheduleView.setDateMillis(currentEvent.getSelectedDay(getActivity()));
        scheduleView.setScheduleViewEvents(scheduleEvents);
        scheduleView.setLocationsList(locations);

        scheduleView.setDisplayAllDays(ScheduleViewUtil.displayAllDays);
        scheduleView.setMergeOverlappingEvents(ScheduleViewUtil.mergeOverlappingEvents);
        scheduleView.setShowFavoriteRight(ScheduleViewUtil.showFavoriteRight);
        scheduleView.setDrawEventWithShadow(ScheduleViewUtil.drawEventWithShadow);
        scheduleView.setDisplayDateInSeparateRow(ScheduleViewUtil.displayDateInSeparateRow);
        scheduleView.setMainColorInHeaderColumnEnabled(ScheduleViewUtil.mainColorInHeaderColumn);
        scheduleView.setDrawHourSeparatorEnabled(ScheduleViewUtil.drawHourSeparator);
        // In all-days mode the axis is built from the real boundary times across days. Otherwise
        // it is a plain run of hours of day for the single selected day.
        if (ScheduleViewUtil.displayAllDays) {
            scheduleView.setTimesList(getAllDaysTimes(scheduleEvents));
        } else {
            scheduleView.setTimesList(getHourTimes(scheduleEvents));
        }
        scheduleView.setScrollingToNow(ScheduleViewUtil.scrollToNowEnabled);
        scheduleView.setShowNowLine(ScheduleViewUtil.showNowLine);
        scheduleView.setHeaderRowTextMiddle(ScheduleViewUtil.showHeaderRowTextInMiddle);
        scheduleView.setRevertScrollEnabled(ScheduleViewUtil.revertScrollEnabled);

        scheduleView.setOnEventClickListener(this);
        // Called after every setter, so the view starts with the data, flags and click listener
        // set above.
        scheduleView.initialize();
    }

    public void setShowAllSessionsEnabled(boolean showAllSessions) {
        this.showAllSessions = showAllSessions;
    }

    public final boolean isShowAllSessionsEnabled() {
        return showAllSessions;
    }

    public final void reloadQueryAndRestartLoader() {
        long currentTime;
        long endTime;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null){
            return;
        }

        // All-days range runs from the event's start to the end of its last day. Start and end
        // stored in the event's content values take precedence over those of the Event object.
        if (ScheduleViewUtil.displayAllDays) {
            currentTime = currentEvent.getStartDateMillis();
            endTime = currentEvent.getEndDateMillis();
            ContentValues eventContentValues = EventsManager.getInstance().getEventContentValues(getActivity());
            if (eventContentValues != null) {
                currentTime = eventContentValues.getAsLong(EntityColumns.START_TIME_EPOCH);
                endTime = eventContentValues.getAsLong(EntityColumns.END_TIME_EPOCH);
            }
            endTime = DateTimeUtils.getEndOfDay(DateTimeUtils.parseDatabaseTimeToCalendar(endTime).getTimeInMillis());
        } else {
            // A selected time of 0 means no time was chosen, so the selected day is used instead.
            if (currentEvent.getSelectedTime() == 0L) {
                currentTime = currentEvent.getSelectedDay(getActivity());
            } else {
                currentTime = currentEvent.getSelectedTime();
            }

            // For example, a selected time of 14:30 gives an end at the next day's 00:00. After
            // the normalisation below, the start is that day's 00:00, so only sessions that lie
            // wholly within that day match.
            Calendar selectedCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(currentTime);
            long startOfDayLong = DateTimeUtils.getStartOfDay(selectedCalendar.getTimeInMillis());
            selectedCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(startOfDayLong);
            selectedCalendar.add(Calendar.DATE, 1);
            endTime = selectedCalendar.getTimeInMillis();
        }

        // The start is cut to the start of its day in both modes, so sessions earlier on that day
        // are included.
        currentTime = DateTimeUtils.getStartOfDay(DateTimeUtils.parseDatabaseTimeToCalendar(currentTime).getTimeInMillis());

        // The clause is assembled in order: time range, then tracks, then the parent and child
        // filter, then the extra condition from the arguments.
        sessionsQuery = EntityColumns.SESSION.START_TIME_EPOCH + ">=" + currentTime + " AND " + EntityColumns.SESSION.END_TIME_EPOCH + "<=" + endTime;

        if (!TextUtils.isEmpty(tracksQuery)) {
            sessionsQuery = sessionsQuery + " AND " + tracksQuery;
        }

        String newSessionsQuery = sessionsQuery;
        if (!isShowAllSessionsEnabled()) {
            boolean hasParent = MeglinkUtils.isMeglinkSubSessionEnabled(getMegLink());
            boolean hasChild = MeglinkUtils.isMeglinkParentSessionEnabled(getMegLink());
            newSessionsQuery = ListViewFragmentUtils.getSessionsQuery(sessionsQuery, hasChild, hasParent);
        }

        if (!TextUtils.isEmpty(sortQuery)) {
            newSessionsQuery = newSessionsQuery + " AND " + sortQuery;
        }
        sessionsQuery = newSessionsQuery;

        // Restarting loader 0 drops any earlier load, so onCreateLoader reads the sessionsQuery
        // just built.
        getLoaderManager().restartLoader(0, null, this);
    }

}
