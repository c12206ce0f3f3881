/*
 * Shows a list of event sessions from the local database, spread across one or more cursor
 * adapters, under a header of up to three spinners. The spinners filter by day, jump to an hour
 * and filter by track. onCreate reads the base query from the arguments, builds the day items
 * (each real day carrying its own hour items) and registers the adapters whose queries the loaders
 * run. onResume wires the spinners and restores the saved day and hour. Choosing a day rewrites
 * every adapter query through updateAdaptersForDay and restarts the loaders. Each finished list
 * load refills its adapter, rebuilds the start-time-to-row map used for hour jumps, and queues a
 * reload at every session start time.
 */
package com.sollezo.listview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.MEGArrayAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DBQuery;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesFilterItem;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The fragment is its own spinner selection listener. The tag set on each spinner decides whether
 * a selection goes to the track handling in the parent or to handleSpinnerItemSelected here.
 */
public class SessionsListViewFragment extends ListViewFragment implements
        AdapterView.OnItemSelectedListener {

    /**
     * Bundle key under which newInstance stores the base query and onCreate reads it back.
     */
    public static String queryArgumentKey = "query";

	/**
	 * Adapters behind the first (day) and second (hour) spinners. buildDateSpinnerAdapter and
	 * buildTimeSpinnerAdapter replace them with a fresh MultiAdapter holding one MEGArrayAdapter
	 * over the current item list, so handleSpinnerItemSelected reads items from sub adapter 0.
	 */
	public MultiAdapter dateAdapter;
	public MultiAdapter timeAdapter;
	/**
	 * Text of the pseudo day items that addPreviewDateItems puts in front of the real days.
	 * buildSectionQuery compares the chosen label against these two values to decide which preview
	 * query to run.
	 */
	public String sessionPreviewLabel = "session_preview_label";
	public String subsessionPreviewLabel = "subsession_preview_label";

    /**
     * Meglink flags copied in onCreate by readSubSessionMeglinkFlag and
     * loadParentSessionMeglinkFlag. They feed every ListViewFragmentUtils.getSessionsQuery call
     * that narrows non-flexible lists.
     */
    public boolean subSessionMeglinkEnabled;
    public boolean parentSessionMeglinkEnabled;
    /**
     * When true, onCreate adds the recommended adapter first, so it sits at index 0 of the adapter
     * vector. updateScrollPositionsMap and updateTimeSpinnerFromScroll treat that adapter's rows
     * as leading header rows.
     */
    public boolean showRecommendation;

    /**
     * Cached list modes. isPreviewMode and isUpcoming2 overwrite previewMode and upcoming from the
     * meglink whenever one is set, so the setters only decide the result when there is no meglink.
     */
    public boolean previewMode;
    public boolean upcoming;
    public boolean favoriteList;
    public boolean subFlexibleList;

    /**
     * Set by restoreSelectedDate when today was picked automatically and the date selector is
     * visible. onLoadFinished then scrolls to the current hour. refreshTimeSpinner clears it when
     * the day has no hours.
     */
    public boolean dayPreselected = false;
	/**
	 * Raised just before the hour spinner is moved to follow scrolling. The selection callback
	 * that follows then only stores the index and does not scroll the list back.
	 */
	public boolean ignoreSecondSpinnerSelection = false;
	/**
	 * Set by onItemClick and cleared after the next list load. While set, picking a day keeps the
	 * stored first visible row, and an hour callback restores that row instead of jumping.
	 */
	public boolean itemClicked = false;

    /**
     * Day items in first-spinner order: preview labels first for flexible lists, then one item per
     * start day with matching sessions, ascending. selectedDateIndex indexes into this list.
     */
    public ArrayList<DateSpinnerItem> dateSpinnerItems;
    public ArrayList<TimeSpinnerItem> timeSpinnerItems;
    public Dialog overlayDialog = null;
    /**
     * Extra SQL where clause from the arguments, combined with every adapter query. When it is
     * null, the adapter builders fall back to the meglink session query.
     */
    public String baseQuery;

	/**
	 * Maps a start time to the first list row with that time. The key is the hour start when a
	 * selector is visible, otherwise the start day. It is rebuilt after every list load and read
	 * by getScrollToTimePosition.
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Long, Integer> scrollPositionsByTime = new HashMap<Long, Integer>();

	/**
	 * Holds the delayed list reloads posted by scheduleLoaderRestarts. The pending ones are
	 * dropped in onStop and whenever a new schedule replaces them.
	 */
	public Handler handler;

	public Spinner firstSpinner;

	public Spinner secondSpinner;
    public Spinner thirdSpinner;

    /**
     * When non-empty, buildSectionQuery adds a substring match on the session track uuid to each
     * day query.
     */
    public String tracksQuery = null;
	/**
	 * Passed to getNonRecommendedQuery and to the factory adapters; it decides whether recommended
	 * sessions are left out of the plain lists.
	 */
	public boolean excludeRecommended = true;
	public boolean allSessionsEnabled = false;

	public boolean overlayEnabled = true;
	/**
	 * A value of -1 means nothing chosen yet. getSelectedDateIndex and the spinner restore code
	 * read -1 as position 0.
	 */
	public int selectedDateIndex = -1;
	public int selectedTimeIndex = -1;
	public int selectedTrackIndex = -1;
    /**
     * The row last reached by an automatic scroll. onLoadFinished only scrolls automatically again
     * while the stored first visible row still equals it, so a row the user scrolled to survives
     * reloads.
     */
    public int lastSelectedSingleListPosition = 0;

	/**
	 * Only the base query travels in the arguments Bundle; the meglink and the two flags are set
	 * directly on the new instance. An existing Bundle is reused, so other arguments already on it
	 * are kept.
	 */
	public static SessionsListViewFragment newInstance(boolean showRecommended,
                                                       Meglink link, String baseQuery, boolean excludeRecommended) {
		SessionsListViewFragment fragment = new SessionsListViewFragment();
        fragment.setMeglink(link);
		fragment.setShowRecommendation(showRecommended);
		fragment.setExcludeRecommended(excludeRecommended);
		Bundle args = fragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putString(queryArgumentKey, baseQuery);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Each has* check runs a count query. Because both labels are inserted at index 0, the session
	 * preview label ends up first and the subsession label second when both exist. This must run
	 * before getDateSpinnerList, which appends the real days after these items.
	 */
	public final void addPreviewDateItems() {
		boolean seperateSessionsAndSubSessions = CurrentEventConfigurationProvider
				.isSeparateSessionsAndSubsessionsEnabled();
		if (!seperateSessionsAndSubSessions) {
			if (hasPreviewSessions()) {
				DateSpinnerItem dateSpinnerItem = new DateSpinnerItem(
						getActivity(), sessionPreviewLabel);
				dateSpinnerItems.add(0, dateSpinnerItem);
			}
		} else {
			if (hasSubSessionPreviewItems()) {
				DateSpinnerItem dateSpinnerItem = new DateSpinnerItem(
						getActivity(), subsessionPreviewLabel);
				dateSpinnerItems.add(0, dateSpinnerItem);
			}
			if (hasSessionPreviewItems()) {
				DateSpinnerItem dateSpinnerItem = new DateSpinnerItem(
						getActivity(), sessionPreviewLabel);
				dateSpinnerItems.add(0, dateSpinnerItem);
			}

		}
	}

	/**
	 * Keeps the event's selected day inside the event's span by comparing raw millis. For example,
	 * start 1000, end 5000 and selected 7000 store 5000, while selected 3000 is stored unchanged.
	 * Without a current event nothing is stored.
	 */
	public final void clampSelectedDay(long startDay, long endDay, long selectedDay) {
		// We need to set the selected day on the Event object, taking into
		// account if we are currently inside or outside of the event
		Event event = EventsManager.getInstance().getCurrentEvent();
		if (event == null) {
			return;
		}

		if (selectedDay < startDay)
			event.setSelectedDay(startDay); // day of the event is outside of
											// that event, set the first day
		else if (selectedDay > endDay) {
			event.setSelectedDay(endDay);
		} else
			event.setSelectedDay(selectedDay); // day of the event is inside of
												// that event, set that day
	}

	/**
	 * With no base query, flexible or all-sessions lists take every recommended session, and other
	 * lists take the meglink session query. Once a day is applied, buildSectionQuery appends
	 * recommended = 1 to this adapter's query because its section column is RECOMMENDED. It is
	 * sorted by rank on that column and shows headers for it.
	 */
	public final void addRecommendedSessionsAdapter() {
		CustomSimpleCursorAdapter adapterForId = AdapterFactory.adapterForId(
				getActivity(),
				DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
		ListQueryProvider queryProvider = adapterForId.getQueryProvider();
        if (baseQuery == null) {
            String query = isFlexibleList() || isAllSessionsEnabled() ?
                    EntityColumns.SESSION.RECOMMENDED + " = 1" :
                    ListViewFragmentUtils.getSessionsQuery(null, isParentSessionMeglinkEnabled(), isSubSessionMeglinkEnabled());
            queryProvider.query = query;
        } else {
            queryProvider.query = "(" + baseQuery + ") and " + EntityColumns.SESSION.RECOMMENDED + " = 1 ";
        }
        queryProvider.sectionColumnName = EntityColumns.SESSION.RECOMMENDED;
		queryProvider.sortOrder = DatabaseEntityHelper
				.getSessionSortByRank(queryProvider.sectionColumnName);
		// set header values
		adapterForId.setDisplaySection(true,
                EntityColumns.SESSION.RECOMMENDED);
        adapterForId.setQueryProvider(queryProvider);
		addAdapter(adapterForId);
	}

	public boolean isParentSessionMeglinkEnabled() {
		return parentSessionMeglinkEnabled;
	}

	public final void setExcludeRecommended(boolean excludeRecommended) {
		this.excludeRecommended = excludeRecommended;
	}

	/**
	 * Builds the adapters used by flexible lists without a date selector. Preview rows come first,
	 * either as a parent and a subsession adapter or as one combined adapter, each sorted by rank
	 * on the preview column. The dated sessions follow in the same split. The order of addAdapter
	 * calls fixes each adapter's index, which is also the loader id onCreateLoader uses for it.
	 */
	public final void addPreviewAndSessionAdapters() {
		// adding a separate alphabetical list for the preview items
		boolean seperateSessionsAndSubSessions = CurrentEventConfigurationProvider
				.isSeparateSessionsAndSubsessionsEnabled();
		// The boolean flags passed to getPreviewSessionsQuery and getSessionsQuery select, in
		// order: alphabetical, parent sessions only, subsessions only.
		if (seperateSessionsAndSubSessions) {

			// Preview Sessions
			boolean alphabetical = false;
			String previewParentSessionsQuery = DBQueriesProvider
					.getPreviewSessionsQuery(baseQuery, alphabetical, true,
							false);
			CustomSimpleCursorAdapter previewParentSessionsAdapterForId = ListViewFragmentFactory
					.createPreviewSessionsFavoritesAdapter(
							getActivity(),
							FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY,
							previewParentSessionsQuery, excludeRecommended);
			previewParentSessionsAdapterForId.getQueryProvider().sortOrder = DatabaseEntityHelper
					.getSessionSortByRank(EntityColumns.SESSION.PREVIEW_SESSION);
			addAdapter(previewParentSessionsAdapterForId);

			// Preview Subsessions
			String previewSubsessionQuery = DBQueriesProvider
					.getPreviewSessionsQuery(baseQuery, alphabetical, false,
							true);
			CustomSimpleCursorAdapter previewSubSessionsAdapterForId = ListViewFragmentFactory
					.createPreviewSessionsFavoritesAdapter(
							getActivity(),
							FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY,
							previewSubsessionQuery, excludeRecommended);
			previewSubSessionsAdapterForId.getQueryProvider().sortOrder = DatabaseEntityHelper
					.getSessionSortByRank(EntityColumns.SESSION.PREVIEW_SESSION);
			previewSubSessionsAdapterForId.setIsSubSession(true);
			addAdapter(previewSubSessionsAdapterForId);
		} else {
			String previewSessionsQuery = DBQueriesProvider
					.getPreviewSessionsQuery(baseQuery);
			CustomSimpleCursorAdapter previewSessionsAdapterForId = ListViewFragmentFactory
					.createPreviewSessionsFavoritesAdapter(
							getActivity(),
							FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY,
							previewSessionsQuery, excludeRecommended);
			previewSessionsAdapterForId.getQueryProvider().sortOrder = DatabaseEntityHelper
					.getSessionSortByRank(EntityColumns.SESSION.PREVIEW_SESSION);
			addAdapter(previewSessionsAdapterForId);
		}

		// ADDITIONAL SECTIONS FOR SESSIONS
		if (CurrentEventConfigurationProvider
				.isSeparateSessionsAndSubsessionsEnabled()) {

			// Session
			String sessionQuery = DBQueriesProvider.getSessionsQuery(baseQuery,
					false, true, false);
			CustomSimpleCursorAdapter sessionAdapterForId = ListViewFragmentFactory
					.createSessionsFavoritesAdapter(getActivity(),
							(DatabaseEntityHelper.DatabaseEntityAliases.SESSION),
							FavoritesFilterItem.FavoritesFilterType.BY_DATE, baseQuery,
							sessionQuery, excludeRecommended);
			sessionAdapterForId.getQueryProvider().sortOrder = DatabaseEntityHelper
					.getSessionSortByRank(EntityColumns.SESSION.START_DAY_EPOCH);

			// Both split dated adapters show day section headers in detail-view style; the
			// subsession one is also flagged as subsession so its rows are marked apart.
			sessionAdapterForId.setIsInDetailView();
			sessionAdapterForId.setIsDisplayDaySectionEnabled(true);
			addAdapter(sessionAdapterForId);

			// Subsession
			String subSessionQuery = DBQueriesProvider.getSessionsQuery(
					baseQuery, false, false, true);

			CustomSimpleCursorAdapter subSessionAdapterForId = ListViewFragmentFactory
					.createSessionsFavoritesAdapter(getActivity(),
							(DatabaseEntityHelper.DatabaseEntityAliases.SESSION),
							FavoritesFilterItem.FavoritesFilterType.BY_DATE, baseQuery,
							subSessionQuery, excludeRecommended);
			subSessionAdapterForId.getQueryProvider().sortOrder = DatabaseEntityHelper
					.getSessionSortByRank(EntityColumns.SESSION.START_DAY_EPOCH);
			subSessionAdapterForId.setIsSubSession(true);
			subSessionAdapterForId.setIsInDetailView();
			subSessionAdapterForId.setIsDisplayDaySectionEnabled(true);
			addAdapter(subSessionAdapterForId);
		} else {
			String query = DBQueriesProvider.getSessionsQuery(baseQuery);
			CustomSimpleCursorAdapter adapter = ListViewFragmentFactory
					.createSessionsFavoritesAdapter(getActivity(),
							(DatabaseEntityHelper.DatabaseEntityAliases.SESSION),
							FavoritesFilterItem.FavoritesFilterType.BY_DATE, baseQuery, query,
							excludeRecommended);
			adapter.getQueryProvider().sortOrder = DatabaseEntityHelper
					.getSessionSortByRank(EntityColumns.SESSION.START_DAY_EPOCH);
			// The combined dated list shows day headers only when some preview rows exist, which
			// costs three count queries here.
			boolean hasPreviewItems = hasSessionPreviewItems()
					|| hasSubSessionPreviewItems() || hasPreviewSessions();
			adapter.setIsDisplayDaySectionEnabled(hasPreviewItems);
			addAdapter(adapter);
		}
	}

	public final void readSubSessionMeglinkFlag() {
		subSessionMeglinkEnabled = MeglinkUtils
				.isMeglinkSubSessionEnabled(getMegLink());
	}

	/**
	 * The query follows the same fallback as the recommended adapter but passes through
	 * getNonRecommendedQuery with excludeRecommended. Rows sort by start time when either selector
	 * is visible, otherwise by start day. Sections always use the start time column, which
	 * updateAdaptersForDay looks for when it switches section styles.
	 */
	public final void addNonRecommendedSessionsAdapter() {
		CustomSimpleCursorAdapter adapterForId = AdapterFactory.adapterForId(
				getActivity(),
				DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
		ListQueryProvider queryProvider = adapterForId.getQueryProvider();
		if (baseQuery == null && !isFlexibleList() && !isAllSessionsEnabled()) {
			queryProvider.query = ListViewFragmentFactory.getNonRecommendedQuery(
					ListViewFragmentUtils.getSessionsQuery(null, isParentSessionMeglinkEnabled(), isSubSessionMeglinkEnabled()),
					excludeRecommended);
		} else {
			queryProvider.query = ListViewFragmentFactory.getNonRecommendedQuery(
					baseQuery, excludeRecommended);
		}
		queryProvider.sortOrder = DatabaseEntityHelper
				.getSessionSortByRank(isDateSelectorShown() || isTimeSelectorShown() ? EntityColumns.SESSION.START_TIME_EPOCH
						: EntityColumns.SESSION.START_DAY_EPOCH);
		queryProvider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
		// set header values
		adapterForId.setDisplaySection(true,
				queryProvider.sectionColumnName);
		adapterForId.setQueryProvider(queryProvider);
		addAdapter(adapterForId);
	}

	/**
	 * The adapter is replaced even when the item list is null, so callers get a non-null
	 * timeAdapter whose count is 0. Each row is drawn in the secondary colours, and the colour
	 * swatch view is hidden when the layout has one.
	 */
	public final void buildTimeSpinnerAdapter() {
		timeAdapter = new MultiAdapter(getActivity());

        if(timeSpinnerItems == null) {
            return;
        }

		MEGArrayAdapter<TimeSpinnerItem> headerAdapter2 = new MEGArrayAdapter<TimeSpinnerItem>(
				getActivity(),
				ListViewFragmentUtils.getSpinnerLayout(),
				R.id.spinner_text, timeSpinnerItems) {
			@Override
			@NonNull
			public View getView(int position, View convertView,
					@NonNull ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				v.setBackgroundColor(ColorUtils.getSecondaryColor());
				((TextView) v.findViewById(R.id.spinner_text))
						.setTextColor(ColorUtils.getSecondaryForegroundColor());
				View item = v.findViewById(R.id.spinnerColor);
				if (item != null) {
					item.setVisibility(View.GONE);
				}
				return v;
			}
		};

		timeAdapter.addAdapter(headerAdapter2);
	}

	/**
	 * Unless all sessions are enabled, the preview query is narrowed by the meglink flags. Only
	 * parent set gives parent sessions only, only subsession set gives subsessions only, and both
	 * or neither give no narrowing. Rows are grouped and sorted by first letter.
	 */
	public final void addAlphabeticalPreviewAdapter() {
		CustomSimpleCursorAdapter adapterForId = AdapterFactory.adapterForId(
				getActivity(),
				DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
		ListQueryProvider queryProvider = adapterForId.getQueryProvider();
		String query = DBQueriesProvider.getPreviewSessionsQuery(baseQuery);
		if (!isAllSessionsEnabled()) {
			boolean showParentSessions = MeglinkUtils
					.isMeglinkParentSessionEnabled(getMegLink());
			boolean showSubSessions = MeglinkUtils
					.isMeglinkSubSessionEnabled(getMegLink());
			boolean parentSessionsOnly = showParentSessions && !showSubSessions;
			boolean subSessionsOnly = !showParentSessions && showSubSessions;
			query = DBQueriesProvider.getPreviewSessionsQuery(baseQuery, false,
					parentSessionsOnly, subSessionsOnly);
		}
		queryProvider.query = ListViewFragmentFactory.getNonRecommendedQuery(
				query, excludeRecommended);

		queryProvider.sortOrder = DatabaseEntityHelper
				.getSessionSortByRank(EntityColumns.SESSION.FIRST_LETTER);
		queryProvider.sectionColumnName = EntityColumns.SESSION.FIRST_LETTER;
		// set header values
		adapterForId.setDisplaySection(true,
				queryProvider.sectionColumnName);
		adapterForId.setQueryProvider(queryProvider);
		addAdapter(adapterForId);
	}

	/**
	 * Shows the track row and looks up the spinner once. When either the day or the hour adapter
	 * is empty, it also reveals the first spinner layout. The track adapter is only attached when
	 * it has rows, and a saved index of -1 restores position 0.
	 */
	public final void showThirdSpinner() {
		if (getView() == null) {
			return;
		}
		View v = getView().findViewById(R.id.spinnerHeaderLayout);
		if (v == null) {
			return;
		}

		if (v.findViewById(R.id.third_spinner_layout) != null)
			v.findViewById(R.id.third_spinner_layout).setVisibility(View.VISIBLE);

		if (thirdSpinner == null)
			thirdSpinner = (Spinner) v.findViewById(R.id.third_spinner);


		if ((timeAdapter == null || timeAdapter.getCount() == 0)
				||
				(dateAdapter == null || dateAdapter.getCount() == 0)) {

			if (v.findViewById(R.id.first_spinner_layout) != null)
				v.findViewById(R.id.first_spinner_layout).setVisibility(
					View.VISIBLE);
		}

        if(trackFilterAdapter != null && trackFilterAdapter.getCount() > 0) {
            thirdSpinner.setVisibility(View.VISIBLE);
            thirdSpinner.setOnItemSelectedListener(this);
            thirdSpinner.setAdapter(trackFilterAdapter);
            thirdSpinner.setTag("LIST_HEADER_THIRD_SPINNER_TAG");
            thirdSpinner.setSelection(selectedTrackIndex == -1? 0 : selectedTrackIndex);

            if (v.findViewById(R.id.third_spinner_arrow) != null)
                v.findViewById(R.id.third_spinner_arrow)
                        .setVisibility(View.VISIBLE);
        }
	}

	/**
	 * The landscape timetable is offered only for plain session lists. Favourite, preview,
	 * upcoming and nested lists, or a disabled timetable screen, never open it.
	 */
	public final boolean shouldShowScheduleView() {
		return CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()
                && !isFavoriteList() && !isPreviewMode() && !isUpcoming2() && !isNestedFragment();
    }

	/**
	 * A translucent full-screen dialog. A tap anywhere on its layout dismisses it and records that
	 * it was shown.
	 */
	public final void createOverlayDialog() {
		overlayDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		overlayDialog.setContentView(R.layout.sessions_list_overlay);
		RelativeLayout overlayLayout = (RelativeLayout) overlayDialog
				.findViewById(R.id.sessions_overlay_layout);
		overlayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissOverlayDialog();
			}
		});
		MegTextView text = (MegTextView) overlayDialog
				.findViewById(R.id.sessions_overlay_text);
		text.setText(LocalizationManager.getString("sessions_overlay_text"));
	}

	/**
	 * Compares the formatted device date with the formatted item date, so the match is by
	 * displayed calendar day, not by millis. It is false until a day index is set.
	 */
	public final boolean isSelectedDateToday() {
		if (dateSpinnerItems == null) {
			return false;
		}
		if (selectedDateIndex == -1) {
			return false;
		}
		long today = System.currentTimeMillis();
		String formattedToday = DateTimeUtils.getFormattedDate(getActivity(),
				today);
		DateSpinnerItem dateSpinnerItem = dateSpinnerItems
				.get(selectedDateIndex);
		String formattedSpinnerItemDate = dateSpinnerItem.getDate();

		return formattedToday.equals(formattedSpinnerItemDate);
	}

	/**
	 * An item whose getMillis is -1 is a preview label. The hour spinner is hidden and every
	 * adapter is switched to the preview query for that label. For a real day the hour spinner is
	 * shown and the event's selected day is clamped to the selected event's span. The lists are
	 * then rebuilt from the event's selected day, which can differ from the item's millis after
	 * clamping.
	 */
	public final void applyDateItem(DateSpinnerItem dateSpinnerItem) {
		if (dateSpinnerItem == null) {
			return;
		}
		if (dateSpinnerItem.getMillis() == -1) {
			hideSecondSpinner();
			updateAdaptersForDay(-1, dateSpinnerItem.getText());
			updateFilterHeaderVisibility();
		} else {
			showSecondSpinner();
			Event event = EventsManager.getInstance().getCurrentEvent();
            if(event == null) {
                return;
            }
			long selectedDay = dateSpinnerItem.getMillis();
			// If event is still going on select that day
			ContentValues selectedEvent = event.getSelectedEvent(getActivity());
			// Without a selected event the clamp is skipped, and the event's previously stored day
			// is used unchanged.
			if (selectedEvent != null) {
				Calendar startingCalendar = DateTimeUtils
						.parseDatabaseTimeToCalendar(selectedEvent
								.getAsString(EntityColumns.START_TIME_EPOCH));
				Calendar endingCalendar = DateTimeUtils
						.parseDatabaseTimeToCalendar(selectedEvent
								.getAsString(EntityColumns.END_TIME_EPOCH));
				clampSelectedDay(startingCalendar.getTimeInMillis(),
						endingCalendar.getTimeInMillis(), selectedDay);
			}
			updateAdaptersForDay(event.getSelectedDay(getActivity()), null);
		}
	}

	/**
	 * Does nothing unless the time selector is visible. The hour adapter is attached only when it
	 * has items, and the saved hour is reselected only when one was set.
	 */
	public final void showSecondSpinner() {
		if (getView() == null)
			return;

		if (!isTimeSelectorShown()) {
			return;
		}

		View v = getView().findViewById(R.id.spinnerHeaderLayout);
		v.findViewById(R.id.second_spinner_layout).setVisibility(View.VISIBLE);

		if (secondSpinner == null)
			secondSpinner = (Spinner) v.findViewById(R.id.second_spinner);
		if (timeAdapter != null && timeAdapter.getCount() > 0) {
			secondSpinner.setVisibility(View.VISIBLE);

			secondSpinner.setOnItemSelectedListener(this);
			secondSpinner.setAdapter(timeAdapter);
			secondSpinner.setTag("LIST_HEADER_SECOND_SPINNER_TAG");
			if (selectedTimeIndex != -1) {
				secondSpinner.setSelection(selectedTimeIndex);
			}
			v.findViewById(R.id.second_spinner_arrow)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The header is shown only when at least one filter is both enabled and has items. A filter
	 * that is enabled but empty, such as a day list with no rows, still leaves the header hidden.
	 */
	public final void updateFilterHeaderVisibility() {
		if (getView() == null)
			return;

		View v = getView().findViewById(R.id.spinnerHeaderLayout);
		if (v == null) {
			return;
		}

		if (!isDateSelectorShown() && !isTimeSelectorShown()
                && !isTrackFilterEnabled() && !isBoothLocationFilterEnabled()) {
			v.setVisibility(View.GONE);
			return;
		}
		if ((dateAdapter != null && dateAdapter.getCount() > 0 && isDateSelectorShown())
				|| (timeAdapter != null && timeAdapter.getCount() > 0 && isTimeSelectorShown())
                || hasTrackItems()) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the hour items and adapter from the selected day. When the day has no hours,
	 * dayPreselected is cleared so no automatic scroll to the current hour follows.
	 */
	public final void refreshTimeSpinner() {
		// Update the timeSpinnerItems, build adapter, select first element
		timeSpinnerItems = getTimeSpinnerItemsForSelectedDate();
		buildTimeSpinnerAdapter();

		if (null != timeSpinnerItems && timeSpinnerItems.size() == 0) {
			setDayPreselected(false);
		}

		MainUtils.notifyAdapters(getActivity(), Collections.singletonList(timeAdapter));

		// If the event has one day, display the date selector and data for that
		// day
		if ((int) EventsManager.getInstance().getTotalEventDays() > 1) {
			return;
		}
		// If there is no date filter, then we already loaded all sessions
        if (isFlexibleList() && !isDateSelectorShown()) {
			return;
		}
		// Need to get the refreshed time after the spinner load
		Event event = EventsManager.getInstance().getCurrentEvent();
        if(event == null) {
            return;
        }
		updateAdaptersForDay(event.getSelectedDay(getActivity()), null);
	}

	/**
	 * The shown flag is written before dismissing, so it persists even if the dismiss fails. Any
	 * exception, including one from a dialog that was never created, is printed rather than
	 * thrown.
	 */
	public final void dismissOverlayDialog() {
		try {
			EventsManager.getEventSharedPreferences(getActivity()).edit()
					.putBoolean("sessions_overlay_displayed", true)
					.apply();
			overlayDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs once per event: the shared preference blocks later calls. A fresh dialog is created
	 * each time the checks pass.
	 */
	public final void showOverlayIfNeeded() {
		if (!overlayEnabled) {
			return;
		}
		if (!shouldShowScheduleView()) {
			return;
		}
		// If overlay already shown, don't show anymore
		if (EventsManager.getEventSharedPreferences(getActivity()).getBoolean(
				"sessions_overlay_displayed", false))
			return;

		createOverlayDialog();
		if (overlayDialog != null && !overlayDialog.isShowing())
			overlayDialog.show();

	}

    /**
     * Putting group by inside the where part makes the query return one row per distinct non-null
     * start day, in ascending order.
     */
    public DBQuery createDateSpinnerQuery() {
		DBQuery dbQuery = new DBQuery();
		dbQuery.alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        dbQuery.selectPart = new String[] { EntityColumns.SESSION.START_DAY_EPOCH };
		dbQuery.wherePart = EntityColumns.SESSION.START_DAY_EPOCH
				+ " is not null group by "
				+ EntityColumns.SESSION.START_DAY_EPOCH;
		dbQuery.orderByPart = EntityColumns.SESSION.START_DAY_EPOCH + " asc";
		return dbQuery;
	}

    /**
     * For example, bounds 1000 and 2000 with base query x=1 give "(start >= 1000 and start < 2000)
     * and (x=1)", where start is the session start time column. Non-flexible, non-all-sessions
     * lists then append the meglink session clause. An empty base query leaves only the time
     * clause.
     */
    public String buildTimeRangeQuery(long dayBeginMillis, long dayEndMillis) {
        StringBuilder query;
        String timeClause = EntityColumns.SESSION.START_TIME_EPOCH + ">=" + dayBeginMillis + " and "
                + EntityColumns.SESSION.START_TIME_EPOCH + "<" + dayEndMillis;

        // combine time range with base query
        if (!TextUtils.isEmpty(baseQuery)) {
            query = new StringBuilder("(").append(timeClause).append(") and (").append(baseQuery).append(")");
        } else {
            query = new StringBuilder(timeClause);
        }

        if (!isFlexibleList() && !isAllSessionsEnabled()) {
            query.append(" and ").append(ListViewFragmentUtils.getSessionsQuery(null,
                    isParentSessionMeglinkEnabled(), isSubSessionMeglinkEnabled()));
        }

        return query.toString();
    }

	/**
	 * Maps the unset value -1 to the first day.
	 */
	public final int getSelectedDateIndex() {
		return selectedDateIndex == -1 ? 0 : selectedDateIndex;
	}

	/**
	 * Returns an empty list when there are no day items or the index is past the end, so callers
	 * never see null from these two checks.
	 */
	public final ArrayList<TimeSpinnerItem> getTimeSpinnerItemsForSelectedDate() {
		ArrayList<TimeSpinnerItem> itemsList = new ArrayList<TimeSpinnerItem>();
        if (dateSpinnerItems == null) {
			return itemsList;
		}
		int selectedDayIndex = getSelectedDateIndex();
		if (selectedDayIndex >= dateSpinnerItems.size()) {
			return itemsList;
		}
        return dateSpinnerItems.get(selectedDayIndex).getTimeItems();
	}

	/**
	 * Has two modes. With beginHour -1, currentDay is a preview label and only the matching
	 * preview query is used; a label that matches neither constant leaves the query empty.
	 * Otherwise the range runs from beginHour up to the event's selected day plus one calendar
	 * day. It then gets the meglink clause for non-flexible lists and the base query. Both modes
	 * add the recommended and track filters.
	 */
	public final String buildSectionQuery(
			CustomSimpleCursorAdapter sessionsListCursorAdapter,
			long beginHour, String currentDay) {
		StringBuilder builtQuery = null;
		if (beginHour == -1) {
			builtQuery = new StringBuilder();
			if(CurrentEventConfigurationProvider.isSeparateSessionsAndSubsessionsEnabled()){
				if (currentDay.equals(subsessionPreviewLabel)) {
					builtQuery.append(DBQueriesProvider
							.getPreviewSessionsQuery(baseQuery, false, false,
									true));
				} else if (currentDay.equals(sessionPreviewLabel)) {
					builtQuery.append(DBQueriesProvider
							.getPreviewSessionsQuery(baseQuery, false, true,
									false));
				}
			} else {
				if (currentDay.equals(sessionPreviewLabel)) {
					builtQuery.append(DBQueriesProvider
							.getPreviewSessionsQuery(baseQuery));
				}
			}
		} else {
			Event event = EventsManager.getInstance().getCurrentEvent();
            if(event == null) {
                // Returns null when there is no current event, and the calling adapter's query
                // becomes null.
                return null;
            }
			long selectedDay = event.getSelectedDay(getActivity());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(selectedDay);
			// Calendar.add moves by a calendar day, so across a clock change the range can be 23
			// or 25 hours long.
			calendar.add(Calendar.DATE, 1);
			long nextDay = calendar.getTimeInMillis();
			builtQuery = new StringBuilder(EntityColumns.SESSION.START_TIME_EPOCH + ">="
					+ beginHour + " and " + EntityColumns.SESSION.START_TIME_EPOCH + "<" + nextDay);

			if (!isFlexibleList() && !isAllSessionsEnabled()) {
                builtQuery.append(" and ");
                builtQuery.append(ListViewFragmentUtils.getSessionsQuery(null,
                        isParentSessionMeglinkEnabled(), isSubSessionMeglinkEnabled()));
			}

            if (!TextUtils.isEmpty(baseQuery)) {
                builtQuery.append(" and (");
                builtQuery.append(baseQuery);
                builtQuery.append(")");
            }
		}
        if(builtQuery == null) {
            return null;
        }

		String columnName = sessionsListCursorAdapter.getQueryProvider().sectionColumnName;
		if (EntityColumns.SESSION.RECOMMENDED.equals(columnName)) {
			builtQuery.append(" and ");
			builtQuery.append(EntityColumns.SESSION.RECOMMENDED);
			builtQuery.append("=1");
		}
		if (!TextUtils.isEmpty(tracksQuery)) {
			builtQuery.append(" and ");
			builtQuery.append(EntityColumns.SESSION.TRACK_UUID);
			builtQuery.append(" like '%");
			// quotes are doubled so the value cannot end the SQL string literal
			builtQuery.append(tracksQuery.replace("'", "''"));
			builtQuery.append("%'");
		}
		return builtQuery.toString();
	}

	/**
	 * Makes one hour item per distinct formatted label, in cursor row order. If three sessions map
	 * to labels 9, 9 and 10, two items result. The cursor is left at its end and is not closed
	 * here; getDateSpinnerList closes it.
	 */
	public ArrayList<TimeSpinnerItem> buildTimeSpinnerItems(Cursor cursor) {
		LinkedHashSet<String> hoursSet = new LinkedHashSet<String>();
		ArrayList<TimeSpinnerItem> items = new ArrayList<TimeSpinnerItem>();

		if (cursor == null) {
			return items;
		}

		if (!cursor.moveToFirst()) {
			return items;
		}
		// moveToFirst already moved onto row 0, so the cursor is rewound to -1 to let the loop
		// read every row, the first included.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			ContentValues sessionsProviderValues = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor,
					sessionsProviderValues);

			long startTimeMillis = Long.parseLong(sessionsProviderValues
					.getAsString(EntityColumns.START_TIME_EPOCH));
			Calendar calendar = DateTimeUtils
					.getStartOfTime(startTimeMillis);
			if (null != calendar) {
				String hour = DateTimeUtils.getFormattedTime(getActivity(),
						calendar, true);
				if (!hoursSet.contains(hour)) {
					hoursSet.add(hour);
					TimeSpinnerItem spinnerItem = new TimeSpinnerItem(
							getActivity(), calendar);
					items.add(spinnerItem);
				}
			}
		}
		return items;
	}

	/**
	 * The first time while the event is running, the code tries to jump to today. A match with the
	 * date selector visible marks the day as preselected for the later scroll to the current hour.
	 * In every other case the stored day, or day 0, is reselected.
	 */
	public final void restoreSelectedDate() {
		if (EventsManager.getInstance().isCurrentEventRunningNow()
				&& selectedDateIndex == -1) {
			if (selectTodayIfPresent()) {
				if (isDateSelectorShown()) {
					setDayPreselected(true);
				}
			}
		} else {
			selectedDateIndex = getSelectedDateIndex();
			selectDateIndex(selectedDateIndex);
		}
	}

	// selects the time spinner entry matching the first visible session
	public final void updateTimeSpinnerFromScroll() {
		// When there is more than one adapter, the rows of adapter 0 are counted as header rows in
		// front of adapter 1. For example, top row 12 with 5 rows in adapter 0 reads item 7 of
		// adapter 1, and a top row inside the header reads item 0.
		int topIndex = listView != null ? listView.getFirstVisiblePosition()
				: -1;
		if (topIndex == -1) {
			return;
		}
		if (getQueryProviderVector() == null) {
			return;
		}

		int adaptersHeadersCount = 0;
		int adapterIndex = 0;

		if (getQueryProviderVector().size() > 1) {
			CustomSimpleCursorAdapter adapter = getQueryProviderVector().get(0);
			adaptersHeadersCount = adapter.getCursor().getCount();
			adapterIndex = 1;
		}

		if (adapterIndex > getQueryProviderVector().size()) {
			return;
		}

		CustomSimpleCursorAdapter adapter2 = getQueryProviderVector().get(
				adapterIndex);
		if (adapter2 == null) {
			return;
		}
		// Subtracts the header rows from the top row; a result at or below zero is read as item 0
		// of the second adapter.
		int backUnseenOffset = (topIndex - adaptersHeadersCount <= 0) ? 0
				: topIndex - adaptersHeadersCount;
		Cursor item = (Cursor) adapter2.getItem(backUnseenOffset);
		if (item == null) {
			return;
		}

        if (item.getColumnIndex(EntityColumns.START_TIME_EPOCH) == -1) {
			return;
		}

		String startHour = item.getString(item
				.getColumnIndex(EntityColumns.START_TIME_EPOCH));
		if (startHour == null) {
			return;
		}

		Calendar startCal = DateTimeUtils.getStartOfTime(Long
				.parseLong(startHour));
		String calTime = null;
		if (startCal != null) {
			calTime = DateTimeUtils.getFormattedTime(getActivity(), startCal,
					true);
		}

		if (calTime != null) {
			if (timeSpinnerItems != null && timeSpinnerItems.size() > 0) {
				for (int i = 0; i < timeSpinnerItems.size(); i++) {
					if (calTime.equals(timeSpinnerItems.get(i).getTime())) {
						// ignoreSecondSpinnerSelection is raised only when the index really
						// changes, so the flag is not left set without a callback to consume it.
						if (selectedTimeIndex != i) {
							ignoreSecondSpinnerSelection = true;

							selectTimeIndex(i);
						}
						break;
					}
				}
			}
		} else {

			// If the row's time cannot be formatted, the hour spinner falls back to its first
			// entry.
			if (selectedTimeIndex != 0) {
				ignoreSecondSpinnerSelection = true;

				selectTimeIndex(0);
			}
		}
	}

	/**
	 * Rebuilds the hour items for the current day first, so the saved hour index refers to the new
	 * list. With no saved hour, the index starts at 0.
	 */
	public final void restoreSelectedTime() {
		refreshTimeSpinner();
		if (selectedTimeIndex != -1) {
			selectTimeIndex(selectedTimeIndex);
		} else {
			selectedTimeIndex = 0;
			if (timeSpinnerItems != null) {
				selectedTimeIndex = 0;
			}
		}
	}

    /**
     * Sub adapter 0 is skipped, so only rows in later sub adapters count. For example, sub
     * adapters with 1, 0 and 3 rows give 3, which is true. A single sub adapter is always false.
     */
    public final boolean hasTrackItems() {
        if(trackFilterAdapter == null) {
            return false;
        }
        if(trackFilterAdapter.getAdapters() == null) {
            return false;
        }
        if (trackFilterAdapter.getAdapters().size() == 1) {
            return false;
        }
        int itemsAdded = 0;
        for (int i=1; i < trackFilterAdapter.getAdapters().size(); i++) {
            itemsAdded += trackFilterAdapter.getAdapter(i).getCount();
        }
        return itemsAdded != 0;
    }

	/**
	 * Each of these three checks runs a query on the calling thread, fetching only ids, and closes
	 * the cursor before returning whether any row matched.
	 */
	public final boolean hasPreviewSessions() {
		String[] projection = { EntityColumns._ID };
		Cursor c = DBQueriesProvider
				.getQueryForEntity(
						getActivity(),
						DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
						projection,
						DBQueriesProvider.getPreviewSessionsQuery(baseQuery),
						null).toCursor(getActivity());
		boolean hasRows = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return hasRows;
	}

	/**
	 * With all sessions enabled, every preview session counts; otherwise only parent preview
	 * sessions do.
	 */
	public final boolean hasSessionPreviewItems() {
		String[] projection = { EntityColumns._ID };
		String query;
		if (isAllSessionsEnabled()) {
			query = DBQueriesProvider.getPreviewSessionsQuery(baseQuery);
		} else {
			query = DBQueriesProvider.getPreviewSessionsQuery(baseQuery, false,
					true, false);
		}
		Cursor c = DBQueriesProvider
				.getQueryForEntity(
						getActivity(),
						DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
						projection, query, null).toCursor(getActivity());
		boolean hasRows = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return hasRows;
	}

	public final boolean hasSubSessionPreviewItems() {

		String[] projection = { EntityColumns._ID };
		Cursor c = DBQueriesProvider
				.getQueryForEntity(
						getActivity(),
						DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
						projection,
						DBQueriesProvider.getPreviewSessionsQuery(baseQuery,
								false, false, true), null).toCursor(getActivity());
		boolean hasRows = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return hasRows;
	}

	/**
	 * Each view is hidden only when found, so calling this before the header layout exists is a
	 * no-op.
	 */
	public final void hideThirdSpinner() {
		if (getView() == null) {
			return;
		}
		View v = getView().findViewById(R.id.spinnerHeaderLayout);
		if (v==null){
			return;
		}
		if (v.findViewById(R.id.third_spinner_layout)!=null)
		v.findViewById(R.id.third_spinner_layout).setVisibility(View.GONE);
		if (thirdSpinner !=null)
			thirdSpinner.setVisibility(View.GONE);

		if (v.findViewById(R.id.third_spinner_arrow)!=null)
		v.findViewById(R.id.third_spinner_arrow).setVisibility(View.GONE);
	}

	/**
	 * Hides the hour spinner row and its arrow; the spinner itself is hidden only once it has been
	 * looked up.
	 */
	public final void hideSecondSpinner() {
		if (getView() == null) {
			return;
		}
		View v = getView().findViewById(R.id.spinnerHeaderLayout);
		v.findViewById(R.id.second_spinner_layout).setVisibility(View.GONE);
		if (secondSpinner !=null)
			secondSpinner.setVisibility(View.GONE);

		v.findViewById(R.id.second_spinner_arrow).setVisibility(View.GONE);
	}

	/**
	 * A meglink, when present, overrides the stored flag on every call and writes its value back
	 * into the field.
	 */
	public boolean isAllSessionsEnabled() {
		if (getMegLink() != null) {
			allSessionsEnabled = getMegLink().isAllEnabled();
		}
		return allSessionsEnabled;
	}

	public final boolean isFavoriteList() {
		return favoriteList;
	}

	/**
	 * Called from onResume. It shows the header when a filter has items and binds the day spinner
	 * only for multi-day events. It loads hour items where no day choice will, shows the hour
	 * spinner when it has items, and shows the track spinner for track or booth filters with rows.
	 */
	@Override
	public void configureFilterSpinnerView() {
		if (getView() == null) {
			return;
		}
		View filterSpinnerView = getFilterSpinnerView(getView());
		if (filterSpinnerView == null) {
			return;
		}
		if (!isDateSelectorShown() && !isTimeSelectorShown()
				&& !isTrackFilterEnabled() && !isBoothLocationFilterEnabled()) {
			return;
		}
		if ((dateAdapter != null && dateAdapter.getCount() > 0 && isDateSelectorShown())
				|| (timeAdapter != null && timeAdapter.getCount() > 0 && isTimeSelectorShown())
				|| hasTrackItems()) {
			filterSpinnerView.setVisibility(View.VISIBLE);
		}

		firstSpinner = (Spinner) filterSpinnerView.findViewById(R.id.first_spinner);
		secondSpinner = (Spinner) filterSpinnerView.findViewById(R.id.second_spinner);

		if (isDateSelectorShown()) {
			if (dateAdapter != null && dateAdapter.getCount() > 0) {
				// a single day event needs no date selector
				if ((int) EventsManager.getInstance().getTotalEventDays() == 1) {
					filterSpinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.GONE);
					// Upcoming lists skip the hour refresh, which would otherwise also reload the
					// day's sessions.
					if (!isUpcoming2()) {
						refreshTimeSpinner();
					}
				} else {
					filterSpinnerView.findViewById(R.id.first_spinner_layout).setVisibility(View.VISIBLE);
					firstSpinner.setVisibility(View.VISIBLE);
					firstSpinner.setOnItemSelectedListener(this);
					firstSpinner.setAdapter(dateAdapter);
					firstSpinner.setTag("LIST_HEADER_FIRST_SPINNER_TAG");
					if (selectedDateIndex != -1) {
						firstSpinner.setSelection(selectedDateIndex);
					}
					filterSpinnerView.findViewById(R.id.first_spinner_arrow).setVisibility(View.VISIBLE);
				}
			}
		}

		// Plain lists without a date selector still load hour items for the selected day, so the
		// hour spinner can work on its own.
		if (!isDateSelectorShown() && !isUpcoming2() && !isFlexibleList() && !isPreviewMode()) {
			refreshTimeSpinner();
		}

		if (timeAdapter != null && timeAdapter.getCount() > 0) {
			showSecondSpinner();
		}

		thirdSpinner = (Spinner) filterSpinnerView.findViewById(R.id.third_spinner);
		if (isTrackFilterEnabled() || isBoothLocationFilterEnabled()) {
			if (trackFilterAdapter != null && trackFilterAdapter.getCount() > 0) {
				showThirdSpinner();
			}
		}
	}

	public boolean isPreviewMode() {
		if (getMegLink() != null) {
			previewMode = getMegLink().isPreview();
		}
		return previewMode;
	}

    public final boolean isUpcoming2() {
        if (getMegLink() != null) {
            upcoming = getMegLink().isUpcoming();
        }
        return upcoming;
    }

	public final boolean isDayPreselected() {
		return dayPreselected;
	}

	/**
	 * Empty day items always hide the selector. A meglink parameter overrides the event
	 * configuration, and Boolean.parseBoolean treats any value other than true (in any case) as
	 * false.
	 */
	public final boolean isDateSelectorShown() {
        if(dateSpinnerItems == null || dateSpinnerItems.size() == 0) {
            return false;
        }

        if (getMegLink() != null && getMegLink().hasParameter(MeglinkUtils.MeglinkParams.show_date_selector.name())) {
            return Boolean.parseBoolean(
                    getMegLink().getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_date_selector.name()));
        }
        return CurrentEventConfigurationProvider.isShowDateSelectorEnabled();
	}

	/**
	 * Multi-day events need the date selector for the hour spinner, and single-day flexible lists
	 * need it as well. After that, a meglink parameter overrides the event setting in the same way
	 * as for the date selector.
	 */
	public final boolean isTimeSelectorShown() {
        if(timeSpinnerItems == null || timeSpinnerItems.size() == 0) {
            return false;
        }
        if ((int) EventsManager.getInstance().getTotalEventDays() > 1) {
			if (!isDateSelectorShown()) {
				return false;
			}
		} else {
            if (isFlexibleList() && !isDateSelectorShown()) {
                return false;
            }
		}

        if (getMegLink() != null && getMegLink().hasParameter(MeglinkUtils.MeglinkParams.show_time_selector.name())) {
            return Boolean.parseBoolean(
                    getMegLink().getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_time_selector.name()));
        }
        return CurrentEventConfigurationProvider.isShowTimeSelectorEnabled();
	}

	/**
	 * Appends to the existing dateSpinnerItems without clearing them, so the preview labels added
	 * earlier stay in front. Calling it twice would add every day again. The query returns
	 * distinct start days; each day is kept only if the base-filtered range query finds a session,
	 * and it carries the hour items built from those sessions.
	 */
	public ArrayList<DateSpinnerItem> getDateSpinnerList() {
		DBQuery dbQuery = createDateSpinnerQuery();
		if (dbQuery == null) {
			return dateSpinnerItems;
		}
		Cursor cursor = dbQuery.toCursor(getActivity());
		if (cursor == null) {
			return dateSpinnerItems;
		}
		if ((!cursor.moveToFirst()) || cursor.getCount() == 0) {

			cursor.close();
			return dateSpinnerItems;
		}
		cursor.moveToPosition(-1);
        // every day with sessions becomes a date spinner item
		while (cursor.moveToNext()) {
			String startDayEpoch = cursor.getString(cursor
					.getColumnIndex(EntityColumns.SESSION.START_DAY_EPOCH));
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(Long.parseLong(startDayEpoch));
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.add(Calendar.DATE, 1);
            // The day range is [day start, day start plus one calendar day), combined with the
            // base query and meglink clause by buildTimeRangeQuery.
            String selection = buildTimeRangeQuery(
                    startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
            Cursor sessions = DatabaseUtils.getCursorForSessionDay(getActivity(), selection);
			if (sessions != null && sessions.getCount() > 0) {
				ArrayList<TimeSpinnerItem> timeSpinnerItems = buildTimeSpinnerItems(sessions);
				DateSpinnerItem day = new DateSpinnerItem(getActivity(),
						startCalendar.getTimeInMillis(), timeSpinnerItems);
				dateSpinnerItems.add(day);
			}
			if (sessions != null) {
				sessions.close();
			}
		}
		cursor.close();
		return dateSpinnerItems;
	}

    /**
     * Walks the map in ascending key order and normalises each key with
     * DateTimeUtils.getStartOfTime before comparing it with time. It returns the first matching
     * row, or 0 when the map is empty or nothing matches. For example, entries {t1: 0, t2: 14} and
     * a request for t2 return 14.
     */
    public int getScrollToTimePosition(long time) {
        if (scrollPositionsByTime == null) {
            return 0;
        }
        if (scrollPositionsByTime.size() == 0) {
            return 0;
        }
        Map<Long, Integer> sortedMap = new TreeMap<Long, Integer>(
                scrollPositionsByTime);
        for (Map.Entry<Long, Integer> sortedEntry : sortedMap.entrySet()) {
            int entryPos = sortedEntry.getValue();
            long entryKey = DateTimeUtils.getStartOfTime(sortedEntry.getKey())
                    .getTimeInMillis();
            if (Long.toString(entryKey).equalsIgnoreCase(Long.toString(time))
                    || time == entryKey) {
                return entryPos;
            }
        }

        return 0;
    }

	public final boolean isSubFlexibleList() {
		return subFlexibleList;
	}
	/**
	 * Hides the list and the empty text first, then shows whichever fits. The empty text is blank
	 * by default, names the track when a track other than position 0 is selected, and any search
	 * in progress replaces it with the search message. isListEmpty records the outcome.
	 */
	@Override
	public void handleEmptyList() {
		if (emptyTextView == null) {
			return;
		}

		if (getView() != null) {
			getView().findViewById(android.R.id.list).setVisibility(View.GONE);
		}
		emptyTextView.setVisibility(View.GONE);
		if (isCursorAdaptersEmpty()) {
			emptyTextView.setVisibility(View.VISIBLE);
			String emptyTextText = "";
			if (thirdSpinner != null
					&& thirdSpinner.getSelectedItemPosition() != 0) {
				Cursor trackCursor = (Cursor) thirdSpinner.getSelectedItem();
				if (trackCursor != null) {
					String trackTitle = trackCursor.getString(trackCursor
							.getColumnIndex(EntityColumns.TRACK.TITLE));
					if (!TextUtils.isEmpty(trackTitle)) {
						emptyTextText = String
								.format(LocalizationManager
										.getString("empty_table_view_text_sessions_track_filter_on"),
										trackTitle);
					}
				}
			}
			if (searchQueries != null) {
				emptyTextText = LocalizationManager.getString("empty_search_text");
			}

			emptyTextView.setText(emptyTextText);
			isListEmpty = true;
		} else {
			if (getView() != null) {
				getView().findViewById(android.R.id.list).setVisibility(
						View.VISIBLE);
			}
			isListEmpty = false;
		}
	}

	/**
	 * First spinner: unless returning from an item click, the scroll is reset. The day is
	 * selected, its hour items are rebuilt and reattached, and the chosen item is applied. Second
	 * spinner: the index is always stored. Programmatic moves are consumed, a click restores the
	 * previous row, and a real choice saves the hour on the event and scrolls to the first row of
	 * that hour.
	 */
	@Override
	public void handleSpinnerItemSelected(String tag, int position) {
        if (tag == null) {
            return;
        }
        if (tag
				.equalsIgnoreCase("LIST_HEADER_FIRST_SPINNER_TAG")) {
			if (!itemClicked) {
				listItemFirstVisiblePosition = 0;
			}
			selectDateIndex(position);
			selectTimeIndex(selectedTimeIndex);
			refreshTimeSpinner();
			if (null != secondSpinner) {
				secondSpinner.setAdapter(timeAdapter);
			}
			// The item is read from sub adapter 0 at the spinner position, which matches the
			// single sub adapter that buildDateSpinnerAdapter creates.
			if (dateAdapter != null && dateAdapter.getAdapters().size() > 0) {
				DateSpinnerItem item = (DateSpinnerItem) dateAdapter
						.getAdapter(0).getItem(position);
				applyDateItem(item);
			}
		}

		if (tag.equalsIgnoreCase("LIST_HEADER_SECOND_SPINNER_TAG")) {
			selectedTimeIndex = position;
			if (ignoreSecondSpinnerSelection) {
				ignoreSecondSpinnerSelection = false;
				return;
			}
			if (itemClicked) {
				listView.setSelection(listItemFirstVisiblePosition);
				return;
			}
            if(timeAdapter == null) {
                return;
            }
			if (timeAdapter.getAdapters().size() == 0) {
				return;
			}
			TimeSpinnerItem item = (TimeSpinnerItem) timeAdapter.getAdapter(0)
					.getItem(position);
			if (item == null) {
				return;
			}
			Event event = EventsManager.getInstance().getCurrentEvent();
            if(event != null) {
                event.setSelectedTime(item.getTimeInMillis());
            }
			int positionToScroll = getScrollToTimePosition(item
					.getTimeInMillis());

			// Keeps listItemFirstVisiblePosition in step with the target row, so the next load
			// restores the hour the user picked.
			if (positionToScroll != listItemFirstVisiblePosition) {
				listItemFirstVisiblePosition = positionToScroll;
			}
			setListItemFirstVisiblePosition(positionToScroll);

			listView.setSelection(positionToScroll);

		}
	}

    public boolean isSubSessionMeglinkEnabled() {
		return subSessionMeglinkEnabled;
	}

	/**
	 * Runs a database check on every call, and onResume calls it several times.
	 */
	@Override
	public boolean isTrackFilterEnabled() {
		return DatabaseUtils.isTracksForEntityEnabled(getActivity(),baseQuery, DatabaseEntityHelper.DatabaseEntityAliases.SESSION);	}

	/**
	 * Uses GONE and frees the placeholder's space. makeFilterPlaceholderInvisible uses INVISIBLE
	 * and keeps the space.
	 */
	public final void hideFilterPlaceholder() {
		if (getView() == null) {
			return;
		}
		View view = getView().findViewById(R.id.filter_placeholder);
		if (view == null) {
			return;
		}
		view.setVisibility(View.GONE);
	}

	/**
	 * With dayMillis -1, adapters sectioned by start time switch to first-letter sections, and
	 * every query becomes the preview query for dayLabel. For a real day, start-time adapters are
	 * re-sorted. When the date selector is visible, first-letter adapters switch back to
	 * start-time sections with day headers off. Every query, the recommended adapter's included,
	 * is rebuilt for that day before the track, list and start-time loaders restart.
	 */
	public final void updateAdaptersForDay(long dayMillis, String dayLabel) {
		for (CustomSimpleCursorAdapter cursorAdapter : getQueryProviderVector()) {
			if (dayMillis == -1) {
				if (EntityColumns.SESSION.START_TIME_EPOCH
						.equals(cursorAdapter.getQueryProvider().sectionColumnName)) {
					// preview items are sectioned by first letter
					cursorAdapter.getQueryProvider().sectionColumnName = EntityColumns.SESSION.FIRST_LETTER;
					cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper
							.getSessionSortByRank(EntityColumns.SESSION.FIRST_LETTER);
					cursorAdapter.setDisplaySection(true,
                            EntityColumns.SESSION.FIRST_LETTER);
				}
				String sectionQuery = buildSectionQuery(cursorAdapter, -1,
						dayLabel);
				cursorAdapter.getQueryProvider().query = sectionQuery;
			} else {
				if (EntityColumns.SESSION.START_TIME_EPOCH
						.equals(cursorAdapter.getQueryProvider().sectionColumnName)) {
					cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper
							.getSessionSortByRank((isDateSelectorShown() || isTimeSelectorShown() ? EntityColumns.SESSION.START_TIME_EPOCH
									: EntityColumns.SESSION.START_DAY_EPOCH));
				}
				if (isDateSelectorShown()) {
					if (EntityColumns.SESSION.FIRST_LETTER
							.equals(cursorAdapter.getQueryProvider().sectionColumnName)) {
						cursorAdapter.setIsDisplayDaySectionEnabled(false);

						cursorAdapter.getQueryProvider().sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
						cursorAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper
								.getSessionSortByRank(EntityColumns.SESSION.START_TIME_EPOCH);
						cursorAdapter.setDisplaySection(true,
                                EntityColumns.SESSION.START_TIME_EPOCH);
					}
				}
				cursorAdapter.getQueryProvider().query = buildSectionQuery(
						cursorAdapter, dayMillis, null);
			}
		}

		restoreTrackSelection();
		restartListLoaders();
		// reload the session start times used to schedule list refreshes
		getLoaderManager().restartLoader(998, null, this);
	}

    /**
     * Reselects the saved track, or position 0, and restarts the filter loaders. When the complete
     * tracks list is enabled, both steps are skipped.
     */
    public final void restoreTrackSelection() {
        if(CurrentEventConfigurationProvider.isCompleteTracksFilterListEnabled()) {
            return;
        }
        if (isTrackFilterEnabled()) {
            if (thirdSpinner != null) {
                thirdSpinner.setSelection(selectedTrackIndex == -1 ? 0 : selectedTrackIndex);
            }
        }
        restartFilterLoaders();
    }

    /**
     * Any orientation other than portrait opens the timetable, with base query and filter, as a
     * child dialog fragment and hides the action bar. An IllegalStateException from showing it
     * after state is saved is printed, not thrown. onLoadFinished also calls this method, so a
     * list that finishes loading while already in landscape opens the timetable.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
			if (shouldShowScheduleView()) {
                LoggingUtils.logEvent(getActivity(), getMegLink()!=null?getMegLink().getLink():null, "navigation", "open_schedule_view", null);
                if (overlayDialog != null && overlayDialog.isShowing()) {
					dismissOverlayDialog();
				}

				getActionBar(getActivity()).hide();
                LoggingUtils.logEvent(getActivity(), "meglink://sessions/schedule_view", "navigation", "open_schedule_view", getMegLink()!=null?getMegLink().getLink():null);
                SessionsScheduleViewFragment fragment = SessionsScheduleViewFragment
						.newInstance(baseQuery, filter);
				fragment.setShowAllSessionsEnabled(isAllSessionsEnabled());
				try {
						fragment.show(getChildFragmentManager()
								.beginTransaction(), "SessionsTimetableFragment");
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The order matters. The base query and meglink flags come first because every query uses
	 * them. Both item lists are created before addPreviewDateItems and getDateSpinnerList append
	 * to them. The recommended adapter is added before any other so it takes index 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			baseQuery = getArguments().getString(queryArgumentKey);
		}
		readSubSessionMeglinkFlag();
		loadParentSessionMeglinkFlag();
		dateSpinnerItems = new ArrayList<DateSpinnerItem>();
		timeSpinnerItems = new ArrayList<TimeSpinnerItem>();
        if (isFlexibleList()) {
            addPreviewDateItems();
        }
		dateSpinnerItems = getDateSpinnerList();
		buildDateSpinnerAdapter();



		if (showRecommendation) {
			addRecommendedSessionsAdapter();
		}

		setOnItemOnClickListener(new ListViewItemClickListenerImpl());

        // Upcoming and favourite lists that do not take the first branch get no adapter here
        // beyond the optional recommended one.
        if (isFlexibleList() && !isDateSelectorShown()) {
            addPreviewAndSessionAdapters();
        } else {
			if (!isUpcoming2() && !isFavoriteList()) {
				if (isPreviewMode() || hasSessionPreviewItems()) {
					addAlphabeticalPreviewAdapter();
				} else {
					// The flexible flag is recomputed from the preview counts before
					// addNonRecommendedSessionsAdapter, which reads that flag while building its
					// query.
					setIsFlexibleList(hasSessionPreviewItems()|| hasSubSessionPreviewItems() || isFlexibleList());
					addNonRecommendedSessionsAdapter();
				}
			}
		}
	}

	/**
	 * Ids 999 and 1000 go to the parent. Id 998 loads the distinct start times of the current
	 * query. Any other id is an index into the adapter vector, and its query runs with the current
	 * search terms and filter. forceLoad starts that load at once.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		if (i == 999 || i == 1000) {
			return super.onCreateLoader(i, bundle);
		} else if (i == 998) {
			return DBQueriesProvider
					.getDistinctSessionsStartTimeQuery(getActivity(),
							getCurrentQuery())
					.toCursorLoader(getActivity());

		} else {
			ListQueryProvider provider = getQueryProviderVector().get(i)
					.getQueryProvider();
			CursorLoader cursorLoader = DBQueriesProvider
					.getQueryForListQueryProvider(getActivity(), provider,
							searchQueries, filter).toCursorLoader(
                            getActivity());
			cursorLoader.forceLoad();
			return cursorLoader;
		}
	}

	/**
	 * Remembers the click so the next hour callback and list load keep the row the user left from.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		itemClicked = true;
	}

	/**
	 * The track spinner records its index here and is then handled by the parent; the day and hour
	 * spinners, and an untagged view, go to handleSpinnerItemSelected.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		final String viewTag = (String) parent.getTag();

		if (viewTag != null
                && viewTag.equalsIgnoreCase("LIST_HEADER_THIRD_SPINNER_TAG")) {
			selectTrackIndex(position);
            super.handleSpinnerItemSelected(viewTag, position);
		}else {
			handleSpinnerItemSelected(viewTag, position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * The filter loaders restart before the spinners are wired, so their results can show or hide
	 * the track spinner. Day and hour are restored only for lists that are neither preview nor
	 * upcoming. Lists with no filter at all reload directly, since no filter load will trigger the
	 * reload.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (isSubFlexibleList()) {
			configureDrawerIndicatorVisibility(false);
		}

		if (shouldShowScheduleView()) {
			OrientationUtils.INSTANCE.forceUserOrientation(
					getActivity());
		}

        restartFilterLoaders();
		configureFilterSpinnerView();

        if (!(isPreviewMode() || isUpcoming2())) {
			if (isDateSelectorShown()) {
				restoreSelectedDate();
				restoreSelectedTime();
				if (isTrackFilterEnabled() || isBoothLocationFilterEnabled()) {
                    // A track filter with no saved choice starts at position 0.
                    selectedTrackIndex = selectedTrackIndex == -1 ? 0 : selectedTrackIndex;
				}
			} else {
                if (!isDateSelectorShown()) {
                    restoreSelectedDate();
                }
			}
		}

        if (!isDateSelectorShown() && !isTimeSelectorShown() && !isTrackFilterEnabled() &&
                !isBoothLocationFilterEnabled() && !isUpcoming2()) {
            restartListLoaders();
        }
		showOverlayIfNeeded();
	}

	/**
	 * The first visible row is stored on every scroll state change. The time spinner syncs to the
	 * list 500 ms after scrolling stops, except in favourites lists.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The first visible row is stored on every state change, so a later load returns to it.
		super.onScrollStateChanged(view, scrollState);
		if (listView != null) {
			setListItemFirstVisiblePosition(listView
					.getFirstVisiblePosition());
		}

		try {
			if (scrollState == SCROLL_STATE_IDLE)
				if (isDateSelectorShown() || isTimeSelectorShown()) {
					if (!isFavoriteList()) {
						// A new Handler is made on each idle event, so several short stops can
						// each queue a sync; errors from the sync are printed rather than thrown.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									updateTimeSpinnerFromScroll();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the reloads queued at session start times; they are queued again only when loader
	 * 998 finishes.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void setUpcoming(boolean upcoming) {
		this.upcoming = upcoming;
	}

    public void setAllSessionsEnabled(boolean allSessionsEnabled) {
        this.allSessionsEnabled = allSessionsEnabled;
    }

	public void setCanDisplayOverlay(boolean overlayEnabled) {
		this.overlayEnabled = overlayEnabled;
	}

	public void setIsFavoriteList(boolean favoriteList) {
		this.favoriteList = favoriteList;

	}

	public void setIsSubFlexibleList(boolean subFlexibleList) {
		this.subFlexibleList = subFlexibleList;
	}

	public void setPreviewList(boolean previewList) {
		this.previewMode = previewList;
	}

	public void setShowRecommendation(boolean showRecommendation) {
		this.showRecommendation = showRecommendation;
	}

	/**
	 * Takes effect the next time buildSectionQuery runs, that is, on the next day change.
	 */
	public void setTracksQuery(String tracksQuery) {
		this.tracksQuery = tracksQuery;
	}

	/**
	 * Selects the first day item whose formatted date equals today's, and reports whether one was
	 * found.
	 */
	public final boolean selectTodayIfPresent() {
		if (dateSpinnerItems == null) {
			return false;
		}
		long today = System.currentTimeMillis();
		String formattedToday = DateTimeUtils.getFormattedDate(getActivity(),
				today);

		for (int i = 0; i < dateSpinnerItems.size(); i++) {
			DateSpinnerItem dateSpinnerItem = dateSpinnerItems.get(i);
			if (formattedToday.equals(dateSpinnerItem.getDate())) {
				selectDateIndex(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the handler and queues one list reload per distinct start time, delayed until that
	 * time. For example, a session starting 90000 ms from now reloads the list in 90 s. Handler
	 * treats a negative delay as zero, so times already past reload right away. Rows with start
	 * time 0 are skipped, and the cursor is closed after reading.
	 */
	public final void scheduleLoaderRestarts(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		handler = new Handler();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			long hour = cursor.getLong(cursor.getColumnIndex(EntityColumns.START_TIME_EPOCH));
			if (hour == 0) {
				continue;
			}
			long timeForFuture = hour - System.currentTimeMillis();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					restartListLoaders();

				}
			}, timeForFuture);
		}
		cursor.close();
	}

	public final void loadParentSessionMeglinkFlag() {
		parentSessionMeglinkEnabled = MeglinkUtils
				.isMeglinkParentSessionEnabled(getMegLink());
	}

	/**
	 * Truncates now to the hour in the event's time zone and selects the hour item with the same
	 * label. It scrolls to the first row of that hour, or to row 0 if the map has no entry, and
	 * stores that row as the last automatic position.
	 */
	public final void scrollToCurrentTime() {
		Event event = EventsManager.getInstance().getCurrentEvent();
        if(event == null) {
            return;
        }
		Calendar cal = Calendar.getInstance(event.getTimeZone());
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long now = cal.getTimeInMillis();
		String formattedTime = DateTimeUtils.getFormattedTime(getActivity(),
				cal, true);

		if (timeSpinnerItems != null) {
			// The loop stops before the last hour item, so the final entry is never selected here.
			for (int i = 0; i < timeSpinnerItems.size() - 1; i++) {
				if (formattedTime.equals(timeSpinnerItems.get(i).getTime())) {
					selectTimeIndex(i);
					break;
				}
			}
		}
		int pos = getScrollToTimePosition(now);
		setListItemFirstVisiblePosition(pos);
        lastSelectedSingleListPosition = pos;
		listView.setSelection(pos);
	}

	/**
	 * Like buildTimeSpinnerAdapter, it leaves an empty MultiAdapter when there are no items and
	 * styles each row with the secondary colours.
	 */
	public final void buildDateSpinnerAdapter() {
		dateAdapter = new MultiAdapter(getActivity());

        if(dateSpinnerItems == null) {
            return;
        }

		MEGArrayAdapter<DateSpinnerItem> headerAdapter1 = new MEGArrayAdapter<DateSpinnerItem>(
				getActivity(),
				ListViewFragmentUtils.getSpinnerLayout(),
				R.id.spinner_text, dateSpinnerItems) {
			@Override
			@NonNull
			public View getView(int position, View convertView,
					@NonNull ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				v.setBackgroundColor(ColorUtils.getSecondaryColor());
				((TextView) v.findViewById(R.id.spinner_text))
						.setTextColor(ColorUtils.getSecondaryForegroundColor());
				View item = v.findViewById(R.id.spinnerColor);
				if (item != null) {
					item.setVisibility(View.GONE);
				}
				return v;
			}
		};

		dateAdapter.addAdapter(headerAdapter1);
	}

	/**
	 * Choosing a different day resets the stored scroll row, the hour and the track to 0.
	 * Reselecting the same day keeps them, and the spinner is moved in both cases.
	 */
	public final void selectDateIndex(int position) {
		if (selectedDateIndex != position) {
			setListItemFirstVisiblePosition(0);
		}

		if (selectedDateIndex != position) {
			selectedTimeIndex = 0;
			selectedTrackIndex = 0;
		}
		if (firstSpinner != null) {
			firstSpinner.setSelection(position);
		}
		selectedDateIndex = position;
	}

	/**
	 * Does nothing when the index is unchanged, so no spinner callback is triggered for it.
	 */
	public final void selectTimeIndex(int position) {
		if (selectedTimeIndex == position) {
			return;
		}
		selectedTimeIndex = position;
		if (secondSpinner != null) {
			secondSpinner.setSelection(position);
		}
	}

	public final void selectTrackIndex(int position) {
        selectedTrackIndex = position;
		if (thirdSpinner != null) {
            thirdSpinner.setSelection(position);
		}
	}

	public final void setDayPreselected(boolean dayPreselected) {
		this.dayPreselected = dayPreselected;
	}

	public final void makeFilterPlaceholderInvisible() {
		if (getView() == null) {
			return;
		}
		View v = getView().findViewById(R.id.filter_placeholder);
		if (v == null) {
            return;
        }

        v.setVisibility(View.INVISIBLE);
	}

	/**
	 * Skips the recommended adapter but counts its rows as leading rows, then adds each later
	 * adapter's rows in vector order. For example, 3 recommended rows, then times A, A, B, then C
	 * give A to 3, B to 5 and C to 6. Only the first row of each time is kept, and rows with time
	 * 0 are left out.
	 */
	@SuppressLint("UseSparseArrays")
	public final void updateScrollPositionsMap() {
		scrollPositionsByTime = new HashMap<Long, Integer>();
		int addedHeaderItems = 0;
        if(showRecommendation) {
            if(getQueryProviderVector() != null && getQueryProviderVector().size() > 1) {
                if(((CustomSimpleCursorAdapter) getQueryProviderVector().get(0)).getCursor()!=null) {
                    addedHeaderItems = ((CustomSimpleCursorAdapter) getQueryProviderVector().get(0))
                            .getCursor().getCount();
                }
            }
        }
        Vector<CustomSimpleCursorAdapter> mAdaptersVector = null;
		if (getQueryProviderVector() != null) {
			mAdaptersVector = new Vector<CustomSimpleCursorAdapter>(
					getQueryProviderVector());
		} else {
			mAdaptersVector = new Vector<CustomSimpleCursorAdapter>();
		}
		if (showRecommendation) {
			mAdaptersVector.remove(getQueryProviderVector().get(0));
		}
		int factor = 0;
		for (CustomSimpleCursorAdapter adapter : mAdaptersVector) {
			if (adapter == null) {
				continue;
			}
			int adapterCount = adapter.getCursor().getCount();
			for (int i = 0; i < adapterCount; i++) {
				Cursor cursor = (Cursor) adapter.getItem(i);
                long time = 0;
                if (!isDateSelectorShown() && !isTimeSelectorShown()) {
                    time = Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(EntityColumns.START_DAY_EPOCH)));
                } else {
                    time = DateTimeUtils.getStartOfTime(
                            Long.parseLong(cursor.getString(cursor
                                    .getColumnIndex(EntityColumns.START_TIME_EPOCH)))).getTimeInMillis();
                }
				if (time == 0) {
					continue;
				}
				if (!scrollPositionsByTime.containsKey(time)) {
					scrollPositionsByTime.put(time, addedHeaderItems + i
							+ factor);
				}

			}
			factor += adapterCount;
		}
	}

	/**
	 * Id 998 schedules the start-time reloads. For ids 999 and 1000, the track spinner and
	 * placeholder follow the row count before the lists reload. Any other id swaps its cursor into
	 * the adapter at that index and refreshes the list. It then rebuilds the scroll map, restores
	 * the row and may scroll automatically.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 998) {
			scheduleLoaderRestarts(cursor);
		} else if (loader.getId() == 999 || loader.getId() == 1000) {
			super.onLoadFinished(loader, cursor);
			if (cursor != null) {
                if (cursor.getCount() == 0) {
                    hideThirdSpinner();
                    makeFilterPlaceholderInvisible();
                } else if (cursor.getCount() > 0) {
                    showThirdSpinner();
                    hideFilterPlaceholder();
                }
            }
			restartListLoaders();
			updateFilterHeaderVisibility();
		} else {
			CustomSimpleCursorAdapter adapter = getQueryProviderVector().get(
					loader.getId());
			adapter.swapCursor(cursor);
            MainUtils.notifyAdapters(getActivity(), Collections.singletonList(getAdapter()));
			if (getView() != null) {
				getView().findViewById(R.id.progress_bar).setVisibility(
						View.GONE);
			}
			handleEmptyList();

			if (shouldShowScheduleView()) {
				onConfigurationChanged(getResources()
						.getConfiguration());
			}
			// A row whose time is null or not numeric makes Long.parseLong throw; the error is
			// ignored so the list still shows with a partial map.
			try {
				updateScrollPositionsMap();
			} catch (Exception ignored) {
			}
			listView.setSelection(listItemFirstVisiblePosition);
			// A preselected today scrolls to the current hour. Without a date selector, a running
			// event scrolls to the first row of today. Both happen only while the stored row still
			// equals the last automatic one, so a user scroll is kept.
			if (isDayPreselected() && isDateSelectorShown()
					&& isSelectedDateToday()) {
				try {
                    if(lastSelectedSingleListPosition == listItemFirstVisiblePosition) {
                        scrollToCurrentTime();
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
                if(!isDateSelectorShown() && EventsManager.getInstance().isCurrentEventRunningNow()) {
                    try {
                        if(lastSelectedSingleListPosition == listItemFirstVisiblePosition) {
                            int pos = getScrollToTimePosition(DateTimeUtils.getStartOfCurrentDayInMillis());
                            lastSelectedSingleListPosition = pos;
                            setListItemFirstVisiblePosition(pos);
                            listView.setSelection(pos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
			// The click only affects the load that follows it; after that, day and hour choices
			// scroll normally again.
			if (itemClicked) {
				itemClicked = false;
			}
		}
	}

}
