/*
 * Shows the app's events in a grid, with upcoming and past tabs when the list is taller than the
 * screen, a text search, swipe-to-refresh and a floating actions menu. Event-bus broadcasts about
 * content downloads, configuration updates, permission updates and logout drive the screen. They
 * hide the refresh spinner, rebuild the whole view through updateEventsView, or restyle single
 * cells through refreshEventStatus. The shared state is selectedTab, whose tag carries the event
 * list to show, plus the contentExceedsScreen and searchActive flags. populateEventsList passes
 * both flags into every new adapter, so they must be set before it runs. updateEventsView and
 * filterEvents use views without null checks, so they need onCreateView to have run first.
 */
package com.sollezo.listview;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.EventListItemAdapter;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.main.AppShortcutsManager;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.CustomSwipeRefreshLayout;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.sollezo.widget.floatingbutton.FloatingActionMenuUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the swipe listener, the click listener for the floating buttons and the scroll
 * listener for the grid. The scroll callbacks do nothing.
 */
public class EventsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Its adapter is replaced by a new EventListItemAdapter on every populateEventsList call, not
     * updated in place.
     */
    public GridView gridView;
    public TextView noEventsTextView;
    public View rootView;
    public View eventsListTabs;
    public View upcomingTabLine;
    public View pastTabLine;
    public View pastEventsLayout;
    public View upcomingEventsLayout;

    public CustomSwipeRefreshLayout swipeRefreshLayout;
    public EventListItemAdapter eventListItemAdapter;

    /**
     * Set by updateContentExceedsScreen from the measured list height and forced true or false by
     * filterEvents. It decides whether tabs are shown and whether onCreateOptionsMenu adds the
     * search view.
     */
    public boolean contentExceedsScreen;
    /**
     * True only while a non-empty search filter is applied. updateEventsView clears it whenever it
     * rebuilds the list.
     */
    public boolean searchActive = false;

    public RadioButton upcomingEventsButton, pastEventsButton;
    /**
     * The tab whose tag holds the ArrayList<Event> being shown. It is null when the tabs are
     * hidden, and then the full non-hidden list stays in the grid.
     */
    public View selectedTab;
    /**
     * Set only by configureFloatingMenu when attendee management is enabled. onClick relabels it
     * after a login or logout click.
     */
    public FloatingActionButton loginFloatingActionButton;

    // *****************************************************************************************************************
    // *                                            Lifecycle
    // ****************************************************************************************************************/

    @SuppressWarnings("unused")
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        // The base class handles the event first. Each action below then runs its own branch and
        // most branches return, so one broadcast triggers at most one reaction here.
        super.handleBroadcastEvent(broadcastEvent);

        if (broadcastEvent == null) {
            return;
        }

        BroadcastEvent.BroadcastEventAction broadcastEventAction = broadcastEvent.getBroadcastEventAction();
        if (broadcastEventAction == null) {
            return;
        }

        // After a logout the content is refreshed and the floating menu is rebuilt, so the login
        // button's title and icon follow the new login state.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.LOGOUT_SUCCESSFUL || broadcastEventAction == BroadcastEvent.BroadcastEventAction.NETWORKING_LOGOUT_SUCCESSFUL) {
            refreshContent(false);
            configureFloatingMenu();
            return;
        }

        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.LOGOUT_FAILED) {
            refreshContent(false);
            configureFloatingMenu();
            return;
        }

        // A failed extraction can leave any event's content status changed, so every cell is
        // restyled by identifier rather than rebuilding the list.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EXTRACT_BUNDLED_EVENTS_FAILED) {
            hideRefreshIndicator();

            ArrayList<Event> events = EventsManager.getInstance().getEvents();

            if (events != null) {
                for (Event event : events) {
                    refreshEventStatus(event.getIdentifier());
                }
            }
            return;
        }

        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.COPY_BUNDLED_EVENTS_BUNDLE_FAILED) {
            hideRefreshIndicator();

            ArrayList<Event> events = EventsManager.getInstance().getEvents();

            if (events != null) {
                for (Event event : events) {
                    refreshEventStatus(event.getIdentifier());
                }
            }
            return;
        }

        // No new configuration arrived, so only the spinner started by refreshContent is stopped.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_NO_UPDATE_FINISHED) {
            hideRefreshIndicator();
            return;
        }

        // A new configuration can change colours, the event set and the enabled menu entries, so
        // the view and the floating menu are both rebuilt.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED) {
            hideRefreshIndicator();
            updateEventsView();
            configureFloatingMenu();
            return;
        }

        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED) {
            hideRefreshIndicator();

            ArrayList<Event> events = EventsManager.getInstance().getEvents();

            if (events != null) {
                for (Event event : events) {
                    refreshEventStatus(event.getIdentifier());
                }
            }
            return;
        }

        // When the broadcast carries a Meglink parcel, the finished download was for a link, and
        // the app navigates to it. Otherwise only the cell for the named event is restyled.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.DOWNLOAD_AND_EXTRACT_EVENT_CONTENT_FINISHED) {
            Bundle bundle = broadcastEvent.getBundle();

            if (bundle == null) {
                return;
            }

            if (bundle.keySet().contains("BROADCAST_PARAM") && bundle.getParcelable("BROADCAST_PARAM") != null) {
                Meglink meglink = (Meglink) bundle.getParcelable("BROADCAST_PARAM");
                FragmentLauncher.handleMeglink(getActivity(), meglink);
            } else {
                String eventIdentifier = bundle.getString("BROADCAST_PARAM_EVENT_IDENTIFIER");

                if (eventIdentifier == null) {
                    return;
                }

                refreshEventStatus(eventIdentifier);
            }
            return;
        }

        // Download progress events only change one cell's look, so the grid is not rebuilt.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_STARTED || broadcastEventAction == BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_FAILED || broadcastEventAction == BroadcastEvent.BroadcastEventAction.EXTRACT_EVENT_CONTENT_FINISHED || broadcastEventAction == BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_FINISHED) {
            Bundle bundle = broadcastEvent.getBundle();

            if (bundle == null) {
                return;
            }

            String eventIdentifier = bundle.getString("BROADCAST_PARAM_EVENT_IDENTIFIER");

            if (eventIdentifier == null) {
                return;
            }

            refreshEventStatus(eventIdentifier);
            return;
        }

        // The spinner is left running while the activity still performs an app content update or
        // any event content is downloading or extracting. It is hidden only when none of that work
        // remains.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EXTRACT_BUNDLED_EVENTS_FINISHED) {
            if (!AppConfigurationProvider.isEventsListEnabled()) {
                return;
            }

            if ((getActivity() instanceof EventsListActivity && ((EventsListActivity) getActivity()).isPerformingAppContentUpdate()) || EventsManager.getInstance().eventContentIsBeingDownloadedOrExtracted()) {
                return;
            }

            hideRefreshIndicator();
            return;
        }

        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.UPDATE_PERMISSIONS_FINISHED) {
            updateEventsView();
        }

        // The identifier from the bundle goes straight to refreshEventStatus, which looks the
        // event up on the main thread.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EVENT_STATUS_UPDATED) {
            Bundle bundle = broadcastEvent.getBundle();

            if (bundle == null) {
                return;
            }

            String eventIdentifier = bundle.getString("BROADCAST_PARAM_EVENT_IDENTIFIER");

            refreshEventStatus(eventIdentifier);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The search view exists only when the list was last judged taller than the screen. That
        // is the same condition that shows the tabs.
        if (isContentExceedsScreen() && getActivity() != null) {
            addSearchView(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The cast assumes the host is a BaseActivity. The menu is cleared and hidden while
        // paused, and onResume rebuilds it through configureFloatingMenu.
        CustomFloatingActionsMenu floatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();

        if (floatingActionsMenu == null) {
            return;
        }

        floatingActionsMenu.reset();

        handleFloatingActionsMenuVisibility(View.GONE);
    }

    /**
     * Returning false leaves the SearchView's default handling in place. The grid is filtered on
     * every keystroke.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        filterEvents(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterEvents(query);
        // Submitting keeps the filter and brings the floating menu back, which
        // onMenuItemActionExpand had hidden.
        handleFloatingActionsMenuVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onRefresh() {
        // A user swipe asks for a silent content update. The spinner is already showing from the
        // gesture itself.
        refreshContent(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume the current event is cleared, the grid is rebuilt from EventsManager's
        // data and a content update is requested, in that order.
        configureDrawerIndicatorVisibility(true);

        setMarginsToFragmentContainer(false);

        EventsManager.getInstance().setCurrentEvent(null);

        updateEventsView();

        refreshContent(false);

        // This Handler binds to the looper of the calling thread, which is the main thread in
        // onResume. The menu is configured 500 ms later rather than inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                configureFloatingMenu();
            }
        }, 500);

        // Only an EventsListActivity supplies a custom toolbar title. Other hosts keep their own
        // title.
        if (!(getActivity() instanceof EventsListActivity)) {
            return;
        }

        EventsListActivity eventsListActivity = (EventsListActivity) getActivity();
        getActivity().setTitle(eventsListActivity.getEventsListToolbarTitle(getTitle()));
    }

    @Override
    public void updateFragment() {
        // The existing adapter redraws its rows, then a content update is requested, which may
        // later trigger a full rebuild through broadcasts.
        if (eventListItemAdapter != null) {
            eventListItemAdapter.notifyDataSetChanged();
        }

        refreshContent(false);
    }

    // *****************************************************************************************************************
    // *                                            Private methods
    // ****************************************************************************************************************/

    public final void populateEventsList(ArrayList<Event> events) {
        // Drops every event EventsManager reports as not accessible, then builds a fresh adapter
        // with the current contentExceedsScreen and searchActive flags. Callers that change those
        // flags must populate again for the adapter to see them.
        ArrayList<Event> accessibleEvents = new ArrayList<>();
        for (Event event : events) {
            if (!EventsManager.getInstance().isEventAccessible(event)) {
                continue;
            }

            accessibleEvents.add(event);
        }

        eventListItemAdapter = new EventListItemAdapter(getActivity(), R.layout.events_list_item, accessibleEvents, isContentExceedsScreen(), isSearchActive());
        gridView.setAdapter(eventListItemAdapter);

        // App shortcuts are reconfigured after every repopulation, so they follow the list
        // actually shown.
        AppShortcutsManager.configureAppShortcuts(getActivity());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void updateContentExceedsScreen() {
        // Compares the estimated list height plus the theme's action bar height with the display
        // height in pixels. For example, a 1600 px list plus a 168 px bar is 1768, which is below
        // 1920, so the content does not exceed the screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        if ((calculateListHeight() + actionBarHeight) < height) {
            setContentExceedsScreen(false);
        } else {
            setContentExceedsScreen(true);
        }
    }

    /**
     * Estimates the height as the grid's unconstrained measured height times the event count, plus
     * 35 dp converted to pixels. For instance, 300 px × 4 events plus 105 px gives 1305. Divider
     * is 0, so its term adds nothing. It returns 0 when no adapter has been set yet.
     */
    public final int calculateListHeight() {
        int total = 0;
        int divider = 0;

        if (eventListItemAdapter == null) {
            return 0;
        }

        gridView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        total += gridView.getMeasuredHeight() * eventListItemAdapter.getEvents().size();

        total += eventListItemAdapter.getEvents().size() * divider;

        total += Utils.dpToPx(35, getActivity());

        return total;
    }

    public final int getPrimaryColor() {
        return ColorUtils.getPrimaryColor();
    }

    public final int getPrimaryTextColor() {
        // The colour is ARGB, so the alpha byte is masked off and the rest is written as six
        // zero-padded digits. For example, 0x80FF0000 becomes "ff0000", which parses as opaque red.
        String hexColor = String.format(Locale.US, "%06x", ColorUtils.getPrimaryForegroundColor() & 0xFFFFFF);
        return Color.parseColor("#" + hexColor);
    }

    /**
     * Reapplies the configured colours, then picks one of three layouts: the empty message, a
     * single untabbed list, or upcoming and past tabs.
     */
    public final void updateEventsView() {
        if (rootView != null) {
            rootView.setBackgroundColor(AppConfigurationProvider.getEventsListBackgroundColor());
        }

        if (gridView != null) {
            gridView.setBackgroundColor(AppConfigurationProvider.getEventsListBackgroundColor());
        }

        if (upcomingEventsButton != null) {
            upcomingEventsButton.setTextColor(getPrimaryTextColor());
        }

        if (pastEventsButton != null) {
            pastEventsButton.setTextColor(getPrimaryTextColor());
        }

        // Redrawing the footer picks up colour changes applied above.
        if (getListFooterView() != null) {
            getListFooterView().invalidate();
        }

        // The combined upcoming and past list, minus hidden events, decides whether anything is
        // shown at all.
        ArrayList<Event> events = EventsManager.getInstance().getUpcomingAndPastEvents();
        ArrayList<Event> nonHiddenEvents = EventsManager.getInstance().getNonHiddenEvents(events);
        // With no non-hidden events, only the empty text is shown. The grid is emptied and the
        // tabs are hidden.
        boolean hasEvents = nonHiddenEvents.size() > 0;

        if (!hasEvents) {
            populateEventsList(nonHiddenEvents);
            eventsListTabs.setVisibility(View.GONE);
            noEventsTextView.setText(LocalizationManager.getString("no_events"));
            noEventsTextView.setVisibility(View.VISIBLE);
            AppShortcutsManager.configureAppShortcuts(getActivity());
            return;
        }

        // The grid must hold the full list before updateContentExceedsScreen measures it, because
        // calculateListHeight returns 0 without an adapter.
        populateEventsList(nonHiddenEvents);

        updateContentExceedsScreen();

        // Any earlier search result is discarded because the grid now holds unfiltered data.
        setSearchActive(false);

        noEventsTextView.setVisibility(View.GONE);

        if (!isContentExceedsScreen()) {
            eventsListTabs.setVisibility(View.GONE);
            // Without tabs there is no selection, so the list shown is the full non-hidden set,
            // populated again here with the updated flags.
            selectedTab = null;
            populateEventsList(nonHiddenEvents);
        } else {
            // Each tab button keeps its own filtered event list as its tag. The selected tab's
            // list then replaces the full list in the grid.
            eventsListTabs.setVisibility(View.VISIBLE);

            upcomingTabLine.setBackground(new ColorDrawable(ColorUtils.getPrimaryColor()));
            upcomingTabLine.setVisibility(View.VISIBLE);

            pastTabLine.setBackground(new ColorDrawable(ColorUtils.getPrimaryColor()));
            pastTabLine.setVisibility(View.VISIBLE);

            ArrayList<Event> upcomingEvents = EventsManager.getInstance().getUpComingEvents();
            upcomingEvents = EventsManager.getInstance().getNonHiddenEvents(upcomingEvents);

            upcomingEventsLayout.setVisibility(View.VISIBLE);
            upcomingEventsButton.setVisibility(View.VISIBLE);
            upcomingEventsButton.setTag(EventsManager.getInstance().getNonHiddenEvents(upcomingEvents));
            upcomingEventsButton.setEnabled(true);
            upcomingEventsButton.setOnClickListener(tabClickListener);
            upcomingEventsButton.setText(LocalizationManager.getString("upcoming_events"));
            upcomingEventsButton.setBackgroundColor(getPrimaryColor());

            events = EventsManager.getInstance().getPastEvents();
            events = EventsManager.getInstance().getNonHiddenEvents(events);
            pastEventsLayout.setVisibility(View.VISIBLE);
            pastEventsButton.setVisibility(View.VISIBLE);
            pastEventsButton.setTag(events);
            pastEventsButton.setEnabled(true);
            pastEventsButton.setOnClickListener(tabClickListener);
            pastEventsButton.setText(LocalizationManager.getString("past_events"));
            pastEventsButton.setBackgroundColor(getPrimaryColor());

            // A tab with no non-hidden events is hidden together with its layout, so at most one
            // tab may remain.
            boolean pastEventsAvailable = events != null && events.size() != 0;
            if (!pastEventsAvailable) {
                pastEventsLayout.setVisibility(View.GONE);
                pastEventsButton.setVisibility(View.GONE);
            }
            boolean upcomingEventsAvailable = upcomingEvents != null && upcomingEvents.size() != 0;
            if (!upcomingEventsAvailable) {
                upcomingEventsLayout.setVisibility(View.GONE);
                upcomingEventsButton.setVisibility(View.GONE);
            }
            // The upcoming tab is preferred as the initial selection, and the past tab is used
            // only when there are no upcoming events.
            if (upcomingEventsAvailable) {
                selectedTab = upcomingEventsButton;
                upcomingEventsButton.setBackground(createTabBackground("upcoming"));
                selectedTab.setBackground(createTabBackground("upcoming"));
            } else if (pastEventsAvailable) {
                selectedTab = pastEventsButton;
                pastEventsButton.setBackground(createTabBackground("past"));
                selectedTab.setBackground(createTabBackground("past"));
            }
        }

        // Shows the selected tab's events. In the untabbed branch selectedTab is null, so the full
        // list populated above stays.
        if (selectedTab != null) {
            populateEventsList((ArrayList<Event>) selectedTab.getTag());
        }

        AppShortcutsManager.configureAppShortcuts(getActivity());
    }

    public final void showRefreshIndicator() {
        swipeRefreshLayout.setRefreshing(true);
    }

    public final void hideRefreshIndicator() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The spinner is shown only when the activity reports that an update actually started.
     * Broadcasts such as the configuration finished or failed events hide it later. The
     * permissions check runs on every call, whether or not an update started.
     */
    public final void refreshContent(boolean silently) {
        boolean performingAppUpdate = ((BaseActivity) getActivity()).performAppContentUpdate(silently, false);

        if (performingAppUpdate) {
            showRefreshIndicator();
        }

        PermissionsManager permissionsManager = PermissionsManager.getInstance(getActivity());
        permissionsManager.checkForPermissionsUpdates(getActivity());
    }

    public final boolean isContentExceedsScreen() {
        return contentExceedsScreen;
    }

    public final void setContentExceedsScreen(boolean contentExceedsScreen) {
        this.contentExceedsScreen = contentExceedsScreen;
    }

    public final boolean isSearchActive() {
        return searchActive;
    }

    public final void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    /**
     * Stacks two rectangles. The first is the primary colour filling the whole view. The second is
     * the secondary colour, inset 45 dp from the top, so it shows only in the view's height below
     * that line, as a bottom strip. For "upcoming" (any case) the strip is also inset by the cell
     * side margin on the left, and for any other string on the right.
     */
    public final Drawable createTabBackground(String tab) {
        // Converts 45 dp to pixels with the current display density. For example, at density 2.0
        // this gives 90 px.
        int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
        mDrawable.getPaint().setColor(getPrimaryColor());
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(ColorUtils.getSecondaryColor(true));
        LayerDrawable backgroundDrawable = new LayerDrawable(new Drawable[]{mDrawable, border});

        int sideMargins = (int) getActivity().getResources().getDimension(R.dimen.events_list_cell_margin_start_end);
        if (tab.equalsIgnoreCase("upcoming")) {
            backgroundDrawable.setLayerInset(1, sideMargins, tabHeight, 0, 0);
        } else {
            backgroundDrawable.setLayerInset(1, 0, tabHeight, sideMargins, 0);
        }
        // An empty state set matches every state, so the same layered drawable is drawn whether
        // the radio button is checked, pressed or idle.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{}, backgroundDrawable);
        return stateListDrawable;
    }

    /**
     * Empty or null text restores the tabbed view with the selected tab's list. Any other text
     * searches upcoming and past events together and shows them untabbed.
     */
    public final void filterEvents(String text) {
        noEventsTextView.setVisibility(View.GONE);

        if (text == null || TextUtils.isEmpty(text)) {
            // Forced to true to match the state in which the search view was added, so the adapter
            // and the tabs return to their tabbed mode.
            setContentExceedsScreen(true);
            eventsListTabs.setVisibility(View.VISIBLE);
            setSearchActive(false);
            if (selectedTab != null) {
                populateEventsList((ArrayList<Event>) selectedTab.getTag());
            }
            return;
        }

        //Upcoming events
        ArrayList<Event> events = EventsManager.getInstance().getUpComingEvents();
        ArrayList<Event> tempEvents = new ArrayList<>();
        for (Event event : EventsManager.getInstance().getNonHiddenEvents(events)) {
            if (event.getEventTitle().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())) || event.getStartDate().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())) || event.getEndDate().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())) || event.getEventLocation().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) {
                tempEvents.add(event);
            }
        }
        //Past events
        events = EventsManager.getInstance().getPastEvents();
        ArrayList<Event> pastEvents = new ArrayList<>();
        for (Event event : EventsManager.getInstance().getNonHiddenEvents(events)) {
            if (event.getEventTitle().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())) || event.getStartDate().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())) || event.getEndDate().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())) || event.getEventLocation().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) {
                pastEvents.add(event);
            }
        }

        // The filtered lists are also handed to EventsManager's temporary lists, separate from the
        // grid's own list.
        EventsManager.getInstance().setTempPastEvents(pastEvents);
        EventsManager.getInstance().setTempUpComingEvents(tempEvents);
        // Upcoming matches come first, followed by past matches, in one list.
        events = new ArrayList<>(tempEvents);
        events.addAll(pastEvents);

        // The flags are set before populateEventsList so the new adapter is built in search mode
        // without tabs.
        setContentExceedsScreen(false);
        eventsListTabs.setVisibility(View.GONE);
        setSearchActive(true);

        populateEventsList(events);

        // With no matches, the empty-search message is shown in place of the grid content.
        if (events.size() == 0) {
            noEventsTextView.setText(LocalizationManager.getString("empty_search_text"));
            noEventsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the events list is disabled in the configuration. Otherwise it posts to
     * the main looper, so it can be called from any thread.
     */
    public final void refreshEventStatus(final String eventIdentifier) {
        if (!AppConfigurationProvider.isEventsListEnabled()) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cell is found by its tag, which must be the Event object. If no view in the
                // grid carries it, no cell is restyled, but app shortcuts are still reconfigured.
                Event event = EventsManager.getInstance().getEventFromIdentifier(eventIdentifier);
                View view = gridView.findViewWithTag(event);
                if (view != null) {
                    eventListItemAdapter.updateViewAppearanceAccordingToEventContentStatus(view);
                }

                AppShortcutsManager.configureAppShortcuts(getActivity());
            }
        });
    }

    /**
     * Selecting a tab gives it the layered strip background and the other tab a flat primary
     * colour, then shows the list stored in the clicked view's tag.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            selectedTab = view;
            if (view.getId() == R.id.rdbPastEvents) {
                pastEventsButton.setBackground(createTabBackground("past"));
                upcomingEventsButton.setBackgroundColor(getPrimaryColor());
            } else if (view.getId() == R.id.rdBtnUpcomingEvents) {
                upcomingEventsButton.setBackground(createTabBackground("upcoming"));
                pastEventsButton.setBackgroundColor(getPrimaryColor());
            }
            populateEventsList((ArrayList<Event>) selectedTab.getTag());
        }
    };

    // *****************************************************************************************************************
    // *                                            Interface methods
    // ****************************************************************************************************************/

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // The floating menu returns when the search action view closes, and is hidden while it is
        // open.
        handleFloatingActionsMenuVisibility(View.VISIBLE);

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        handleFloatingActionsMenuVisibility(View.GONE);

        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Floating buttons are matched by their tag, which configureFloatingMenu sets to the resource
     * id as a string. A view with no tag falls through without collapsing the menu.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.search_close_btn) {
            handleFloatingActionsMenuVisibility(View.VISIBLE);
            return;
        }

        if (view.getTag() == null) {
            return;
        }

        // The login state is read before opening the login screen or the logout dialog. That state
        // picks the screen and the button's title and icon, and logout broadcasts rebuild the menu
        // afterwards.
        if (view.getTag().equals(Integer.toString(R.id.loginOrAttendeeName))) {
            NetworkingManager networkingManager = NetworkingManager.getInstance(getActivity());
            boolean attendeeLogged = networkingManager.isAttendeeLogged();

            if (!attendeeLogged) {
                Meglink meglink = new Meglink("meglink://events");
                NetworkingFragmentUtils.openLoginScreen(getActivity(), meglink);
            } else {
                MegDialogManager megDialogManager = new MegDialogManager(getActivity());
                megDialogManager.showLogoutDialog();
            }

            if (loginFloatingActionButton == null) {
                return;
            }

            String title = attendeeLogged ? LocalizationManager.getString("logout") : LocalizationManager.getString("login");
            int icon = attendeeLogged ? R.drawable.logout : R.drawable.login;

            // mutate keeps the colour filter on this drawable instance instead of sharing it with
            // other users of the same resource.
            Drawable iconDrawable = getActivity().getResources().getDrawable(icon);
            iconDrawable.mutate();
            iconDrawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

            loginFloatingActionButton.setIconDrawable(iconDrawable);
            loginFloatingActionButton.setTitle(title);

            if (!(getActivity() instanceof BaseActivity)) {
                return;
            }

            CustomFloatingActionsMenu floatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();

            if (floatingActionsMenu != null) {
                floatingActionsMenu.requestLayout();
            }
        } else if (view.getTag().equals(Integer.toString(R.id.menu_section_general_settings))) {
            FragmentUtils.startSettingsActivity(getActivity());
        } else if (view.getTag().equals(Integer.toString(R.id.refresh))) {
            refreshContent(true);
        }

        // Reached for refresh, settings and any other tagged view, and on the login path only when
        // both the button and a BaseActivity host exist.
        collapseFloatingActionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (swipeRefreshLayout != null) {
            // The spinner is stopped before the view goes away, so no refresh animation is left
            // running.
            hideRefreshIndicator();
            swipeRefreshLayout.setAcceptEvents();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The menu is relaid out and rebuilt 500 ms after the configuration change. The run first
        // checks that the fragment still has a BaseActivity host.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                if (!(getActivity() instanceof BaseActivity)) {
                    return;
                }

                CustomFloatingActionsMenu floatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();

                if (floatingActionsMenu != null) {
                    floatingActionsMenu.requestLayout();
                }

                configureFloatingMenu();
            }
        }, 500);
    }

    /**
     * Returns false when the base class declines or no BaseActivity menu exists. Otherwise it
     * clears the menu, reattaches the scroll detector and adds refresh, settings and, when
     * enabled, login buttons. It shows or hides the menu based on its button count.
     */
    @Override
    public boolean configureFloatingMenu() {
        if (!super.configureFloatingMenu()) {
            return false;
        }

        if (!(getActivity() instanceof BaseActivity)) {
            return false;
        }

        CustomFloatingActionsMenu floatingActionsMenu = ((BaseActivity) getActivity()).getFloatingActionsMenu();

        if (floatingActionsMenu == null) {
            return false;
        }

        //Reset
        if (floatingActionsMenu.getListOfFloatingButtons().size() > 0) {
            floatingActionsMenu.reset();
        }

        if (gridView != null) {
            floatingActionsMenu.attachToListView(getListViewScrollDetector());
        }

        // The tag string is the resource id converted to text, which is what onClick compares
        // against.
        FloatingActionButton refreshFloatingActionButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.refresh), LocalizationManager.getString("update"), R.drawable.menu_icons_update_normal);
        refreshFloatingActionButton.setOnClickListener(this);
        floatingActionsMenu.addButton(refreshFloatingActionButton);

        FloatingActionButton floatingActionButtonSettings = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.menu_section_general_settings), LocalizationManager.getString("settings"), R.drawable.menu_icons_settings_normal);
        floatingActionButtonSettings.setOnClickListener(this);
        floatingActionsMenu.addButton(floatingActionButtonSettings);

        if (AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
            NetworkingManager networkingManager = NetworkingManager.getInstance(getActivity());
            boolean attendeeLogged = networkingManager.isAttendeeLogged();

            String title = attendeeLogged ? LocalizationManager.getString("logout") : LocalizationManager.getString("login");
            int icon = attendeeLogged ? R.drawable.logout : R.drawable.login;

            loginFloatingActionButton = FloatingActionMenuUtils.getFloatingActionMenuButton(getActivity(), Integer.toString(R.id.loginOrAttendeeName), title, icon);
            loginFloatingActionButton.setOnClickListener(this);
            floatingActionsMenu.addButton(loginFloatingActionButton);
        }

        if (floatingActionsMenu.getListOfFloatingButtons().size() == 0) {
            handleFloatingActionsMenuVisibility(View.GONE);
        } else {
            handleFloatingActionsMenuVisibility(View.VISIBLE);
        }

        return true;
    }

    // *****************************************************************************************************************
    // *                                                    Views
    // ****************************************************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is looked up here. The methods above that touch the tabs, grid or text
        // view rely on this having run.
        rootView = inflater.inflate(R.layout.events_list_fragment, container, false);
        rootView.setBackgroundColor(AppConfigurationProvider.getEventsListBackgroundColor());

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        gridView.setBackgroundColor(AppConfigurationProvider.getEventsListBackgroundColor());
        // The grid and this fragment's scroll listener are handed to the base class, which
        // supplies getListViewScrollDetector used by configureFloatingMenu.
        setGridView(gridView);
        setListViewScrollListener(this);

        eventsListTabs = rootView.findViewById(R.id.eventsListTabs);
        upcomingTabLine = rootView.findViewById(R.id.bottom_upcoming_tab_line);
        pastTabLine = rootView.findViewById(R.id.bottom_past_tab_line);
        upcomingEventsButton = (RadioButton) rootView.findViewById(R.id.rdBtnUpcomingEvents);
        pastEventsButton = (RadioButton) rootView.findViewById(R.id.rdbPastEvents);
        pastEventsLayout = rootView.findViewById(R.id.pastEventsLayout);
        upcomingEventsLayout = rootView.findViewById(R.id.upcomingEventsLayout);

        noEventsTextView = (TextView) rootView.findViewById(R.id.txtNoEvents);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.swip_refresh_a, R.color.swip_refresh_b, R.color.swip_refresh_c, R.color.swip_refresh_d);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Without this call onCreateOptionsMenu is never invoked, and the search view is never
        // added.
        setHasOptionsMenu(true);

        return rootView;
    }
}
