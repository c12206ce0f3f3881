/*
 * Shows the logged attendee's meeting time slots grouped by day and lets the user toggle which
 * slots are blocked. onCreate requests the data, and the result arrives in handleBroadcastEvent.
 * That JSON is parsed into day groups (timesByDay) and blocked spans (selectedTimes, with
 * blockedTimes as the unedited copy), and then setupView rebuilds the list. Every grid adapter
 * edits the same selectedTimes list in place. The action mode's done and cancel items compare it
 * with blockedTimes to decide whether to save, ask or just leave. Ending the action mode in any
 * way runs closeScreen, and the save result arrives as another broadcast event.
 */
package com.sollezo.nativenetworking.availability;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.detailview.DetailViewFloatingGroupExpandableListView;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.widget.MegProcessDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  Fragment class to display available time spans for planned meetings and let user update his availability
 */

public class MeetingsAvailabilityFragment extends BaseFragment implements ActionMode.Callback, ExpandableListView.OnGroupClickListener {

    public View rootView;
    public ActionMode actionMode;
    public ProgressBar progressBar;

    public Meglink meglink;

    public LinearLayout notConnectedLayout;
    public boolean isOnline;
    public MegProcessDialog processDialog;

    /**
     * Raw payload of the latest successful fetch, read by parseResponse.
     */
    public String responseJson;

    public MeetingsAvailabilityAdapter availabilityAdapter;

    /**
     * Day key to that day's slots. LongSparseArray iterates keys in ascending order, so
     * populateSections adds days in key order.
     */
    public LongSparseArray<ArrayList<AvailableTime>> timesByDay = new LongSparseArray<>();
    /**
     * The list that all grid adapters toggle and saveAvailability sends. blockedTimes holds the
     * server's version for hasChanges to compare against.
     */
    public ArrayList<AvailableTime> selectedTimes = new ArrayList<>();
    public ArrayList<AvailableTime> blockedTimes = new ArrayList<>();

    public static MeetingsAvailabilityFragment newInstance(Meglink meglink) {
        MeetingsAvailabilityFragment meetingsAvailabilityFragment = new MeetingsAvailabilityFragment();
        // Kept on the instance so that closeScreen can redirect to this link after the screen is
        // left.
        meetingsAvailabilityFragment.meglink = meglink;
        return meetingsAvailabilityFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        // The drawer stays locked while this screen is open, and closeScreen unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        DialogUtils.showToast(getActivity(), LocalizationManager.getString("availability_status_message_fetching"), Toast.LENGTH_SHORT);
        // The outcome comes back as a LOGGED_ATTENDEE_AVAILABLE_TIMES_* broadcast handled in
        // handleBroadcastEvent.
        NetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeAvailableMeetingTimesFromServer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The root view is reused when the fragment's view is recreated. It must first be detached
        // from its old parent, because Android rejects adding a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.nn_meetings_availability_layout, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        // A new action mode starts with every view creation, and its done and cancel items drive
        // saving and leaving.
        actionMode = getActivity().startActionMode(this);
        processDialog = new MegProcessDialog(getActivity());
        processDialog.setLoadingDialogCancelable(false);

        notConnectedLayout = rootView.findViewById(R.id.layout_not_connected);
        TextView txtNoInternet = notConnectedLayout.findViewById(R.id.txt_not_connected);
        txtNoInternet.setText(LocalizationManager.getString("no_internet_connection"));
        progressBar = rootView.findViewById(R.id.progress_bar);
        // Before the fetch returns, timesByDay is empty, so this first call shows the empty-screen
        // text.
        setupView();

        return rootView;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        // The system dismiss also ends up here, so every way out of the action mode closes the
        // screen.
        closeScreen();
    }

    @Override
    public void updateFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideNavigationUI();
        setMarginsToFragmentContainer(false);

        // isOnline is set here on resume and kept current by handledNetworkStateChange.
        // saveAvailability checks it before sending.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
            isOnline = false;
        } else {
            notConnectedLayout.setVisibility(View.GONE);
            isOnline = true;
        }
    }

    @Override
    public void handledNetworkStateChange() {
        super.handledNetworkStateChange();
        NetworkStateManager.NetworkState networkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        if (networkState == NetworkStateManager.NetworkState.Online) {
            notConnectedLayout.setVisibility(View.GONE);
            isOnline = true;
        } else if (networkState == NetworkStateManager.NetworkState.Offline) {
            notConnectedLayout.setVisibility(View.VISIBLE);
            isOnline = false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        final Activity activity = getActivity();
        if (activity == null) {
            return true;
        }
        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.attendee_available_meeting_times_menu, menu);
        if (menu == null) {
            return true;
        }
        MenuItem menuItem = menu.findItem(R.id.done);
        Drawable doneIcon = menuItem.getIcon();
        doneIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        menuItem = menu.findItem(R.id.cancel);
        Drawable cancelIcon = menuItem.getIcon();
        cancelIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Cancel with edits asks whether to save first, and cancel without edits closes at once.
        if (menuItem.getItemId() == R.id.cancel) {
            if (hasChanges()) {
                showSaveBeforeExitDialog();
            } else {
                finishActionMode();
            }
        }
        // Done with edits saves but does not close here. The screen closes only when the update
        // result is Succeeded or Invalid.
        if (menuItem.getItemId() == R.id.done) {
            if (hasChanges()) {
                saveAvailability();
            } else {
                finishActionMode();
            }
        }
        return true;
    }

    /**
     * Builds a new map and replaces timesByDay, so days from an earlier response are dropped.
     * Slots with the same day key share one list in their input order. For example, slots on the
     * same day at 9:00 and 9:15 plus one at 9:00 the next day give two keys, holding two slots and
     * one slot.
     */
    public final void groupTimesByDay(ArrayList<AvailableTime> times) {
        // for each start time, group all available meeting times for that date
        LongSparseArray<ArrayList<AvailableTime>> newList = new LongSparseArray<>();
        for (AvailableTime time: times) {
            long id = time.getDateInMillis();
            ArrayList<AvailableTime> existingTimesForDay = newList.get(id);
            if (existingTimesForDay != null) {
                existingTimesForDay.add(time);
                // The list was already changed in place, so this re-append only stores the same
                // list again under the same key.
                newList.append(id, existingTimesForDay);
            } else {
                newList.append(id, new ArrayList<>(Collections.singletonList(time)));
            }
        }
        this.timesByDay = newList;
    }

    public final void finishActionMode() {
        // actionMode is set to null in onDestroyActionMode, so calls after the mode has ended do
        // nothing.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Pressing OK ends the action mode, which closes the screen without saving the edits.
     */
    public final void showNoInternetDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog alert = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(activity))
                .setTitle(LocalizationManager.getString("no_internet_connection"))
                .setMessage(LocalizationManager.getString("profile_changes_not_saved"))
                .setPositiveButton(LocalizationManager.getString("ok"),
                        (dialog, which) -> finishActionMode()
                ).create();

        // Showing is skipped while the activity is finishing, because a dialog cannot be shown on
        // a closing window.
        if (alert != null && !alert.isShowing() && !activity.isFinishing()) {
            alert.show();
        }
    }

    public final void showSaveBeforeExitDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog alert = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(activity))
                .setMessage(LocalizationManager.getString("save_before_exit"))
                .setPositiveButton(LocalizationManager.getString("save"),
                        (dialog, which) -> {
                            // Saving does not close the screen directly; it closes when the update
                            // result arrives. When offline, this leads to the no-internet dialog
                            // instead.
                            saveAvailability();
                        }
                )
                .setNegativeButton(LocalizationManager.getString("discard"),
                        (dialog, which) -> finishActionMode()
                ).create();

        if (alert != null && !alert.isShowing() && !activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Indices start at 1 because index 0 holds the header section. Days with no slots are skipped
     * without using an index. For example, days with 3, 0 and 2 slots become sections 1 and 2.
     * Each section gets the shared selectedTimes list.
     */
    public final void populateSections() {
        int runningCount = 1;
        for (int i = 0; i < timesByDay.size(); i++) {
            long timeID = timesByDay.keyAt(i);
            ArrayList<AvailableTime> times = timesByDay.get(timeID);
            if (times.size() > 0) {
                MeetingsAvailabilityGridViewSectionAdapter section = new MeetingsAvailabilityGridViewSectionAdapter(getActivity(), times, selectedTimes);
                section.setTitle(DateTimeUtils.getFormattedDate(getActivity(), timeID));
                availabilityAdapter.setSection(runningCount++, section);
                MainUtils.notifyAdapters(getActivity(), Collections.singletonList(availabilityAdapter));
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent event) {
        super.handleBroadcastEvent(event);

        // The progress bar is hidden on every event received, before the null and action checks.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (event == null) {
            return;
        }
        BroadcastEvent.BroadcastEventAction broadcastEventAction = event.getBroadcastEventAction();
        if (broadcastEventAction == null) {
            return;
        }
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE) {
            DialogUtils.showToast(getActivity(), LocalizationManager.getString("availability_error_message_fetch_failed"), Toast.LENGTH_SHORT);
            // A failed fetch ends the action mode, which closes the screen.
            finishActionMode();
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER) {

            Bundle bundle = event.getBundle();
            if (bundle == null) {
                return;
            }
            responseJson = bundle.getString("BROADCAST_PARAM");
            if (TextUtils.isEmpty(responseJson)) {
                // A missing or empty payload leaves the current view as it is.
                return;
            }
            // Parsing must come first, because setupView builds the sections from the timesByDay
            // and selectedTimes that parseResponse replaces.
            parseResponse();
            setupView();

        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED) {
            if (processDialog.isLoadingDialogShowing()) {
                processDialog.dismissLoadingDialog();
            }
            Bundle bundle = event.getBundle();
            if (bundle == null) {
                return;
            }
            NetworkingConstants.NetworkResult networkResult = (NetworkingConstants.NetworkResult) bundle.getSerializable("BROADCAST_PARAM");
            if (networkResult == null) {
                return;
            }
            switch (networkResult) {
                case Succeeded:
                    DialogUtils.showToast(getActivity(), LocalizationManager.getString("availability_status_message_success"), Toast.LENGTH_SHORT);
                    finishActionMode();
                    break;
                case Invalid:
                    DialogUtils.showToast(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"), Toast.LENGTH_SHORT);
                    // An Invalid result clears the session token and leaves the screen. A
                    // RequestFailed result keeps the screen open so the user can save again.
                    NetworkingManager.getInstance(getActivity()).setSessionToken(null);
                    finishActionMode();
                    break;
                case RequestFailed:
                    DialogUtils.showToast(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlocks the drawer, hides the keyboard and pops this fragment. It then opens the stored
     * meglink if it has a link, or otherwise opens the profile screen with the base class's
     * getMegLink().
     */
    public final void closeScreen() {
        if (getActivity() == null)
            return;
        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (rootView != null) {
            IBinder windowToken = rootView.getWindowToken();
            hideKeyBoard(windowToken);
        }
        FragmentUtils.removeLastFragmentFromStack(getActivity());

        if (meglink != null && !TextUtils.isEmpty(meglink.getLink())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("MEGLINK_BUNDLE", meglink);
            bundle.putParcelable("REDIRECT_MEGLINK", meglink);
            FragmentLauncher.handleMeglink(getActivity(), bundle);
        }else{
            NetworkingFragmentUtils.openMyProfileScreen(getActivity(), getMegLink());
        }
    }

    /**
     * Returning true consumes the click, so ExpandableListView does not collapse a group. All
     * groups therefore stay expanded as setupView left them.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // groups cannot be clicked
        return true;
    }

    /**
     * Splits a span into consecutive slots of intervalSeconds each, starting at startTimeMillis. A
     * step of zero or less would never advance currTime, so such spans add nothing; this includes
     * spans that have no "interval" key. The loop runs until a slot end reaches endTimeMillis, so
     * the last slot can go past it. For example, 9:00 to 10:10 in 900-second steps gives five
     * slots, the last being 10:00 to 10:15.
     */
    public final void addIntervalTimes(long startTimeMillis, long endTimeMillis, int intervalSeconds, ArrayList<AvailableTime> out) {
        if (intervalSeconds <= 0) {
            return;
        }
        long currTime = startTimeMillis;
        long endTime = 0;
        while (endTimeMillis > endTime) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currTime);
            cal.add(Calendar.SECOND, intervalSeconds);
            endTime = cal.getTimeInMillis();
            // Slots that have already ended are not added, but the loop still steps past them.
            if (endTime > System.currentTimeMillis()) {
                out.add(new AvailableTime(getActivity(), currTime, endTime));
            }
            currTime = endTime;
        }
    }

    /**
     * Span times are in seconds and are scaled to milliseconds. A JSONException stops reading at
     * that entry but keeps the slots already built.
     */
    public final ArrayList<AvailableTime> parseEventTimes(JSONArray arr) {
        ArrayList<AvailableTime> times = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                long startTimeMillis = Long.parseLong(arr.getJSONObject(i).getString("start_time")) * 1000L;
                long endTimeMillis = Long.parseLong(arr.getJSONObject(i).getString("end_time")) * 1000L;
                int interval = arr.getJSONObject(i).has("interval") ? Integer.parseInt(arr.getJSONObject(i).getString("interval")) : 0;
                addIntervalTimes(startTimeMillis, endTimeMillis, interval, times);
            }
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }
        // Sorting by start keeps each day's list in time order and gives groupTimesByDay its keys
        // in ascending order.
        Collections.sort(times, new StartTimeComparator());
        return times;
    }

    /**
     * Blocked spans are stored as whole spans without splitting or sorting. The grid shows one as
     * selected only if its date text and time range text match a slot exactly.
     */
    public final ArrayList<AvailableTime> parseBlockedTimes(JSONArray arr) {
        ArrayList<AvailableTime> times = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                String startTime = arr.getJSONObject(i).getString("start_time");
                String endTime = arr.getJSONObject(i).getString("end_time");
                times.add(new AvailableTime(getActivity(), Long.parseLong(startTime) * 1000, Long.parseLong(endTime) * 1000));
            }
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }
        return times;
    }

    /**
     * Each call makes a new adapter, so sections from an earlier call are dropped.
     */
    public final void setupView() {
        availabilityAdapter = new MeetingsAvailabilityAdapter(getActivity());

        TextView txtEmpty = rootView.findViewById(R.id.emptyText);
        txtEmpty.setVisibility(View.GONE);
        rootView.findViewById(R.id.main_availability_layout).setVisibility(View.VISIBLE);

        DetailViewFloatingGroupExpandableListView expListView = rootView.findViewById(R.id.available_times_list);
        expListView.setVisibility(View.VISIBLE);
        expListView.setCacheColorHint(0);
        expListView.setDetailViewAdapter(this.availabilityAdapter);
        expListView.setFastScrollEnabled(true);
        expListView.setOnGroupClickListener(this);
        expListView.setItemsCanFocus(false);

        // The header section's null times list is never read, because the outer adapter draws
        // group 0's child itself.
        MeetingsAvailabilityGridViewSectionAdapter header = new MeetingsAvailabilityGridViewSectionAdapter(getActivity(), null, null);
        header.setTitle(null);

        availabilityAdapter.setSection(0, header);
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(availabilityAdapter));

        populateSections();
        // With no days loaded, the list is hidden and only the empty text is shown.
        if (timesByDay == null || timesByDay.size() == 0) {
            rootView.findViewById(R.id.main_availability_layout).setVisibility(View.GONE);
            expListView.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText(LocalizationManager.getString("empty_availability_screen_text"));
        }

        // Every group starts expanded, and onGroupClick keeps them expanded.
        for (int i = 0; i < availabilityAdapter.getGroupCount(); i++) {
            expListView.expandGroup(i);
        }
    }

    /**
     * Lists of different sizes always count as a change. For equal sizes, removeAll compares by
     * identity, since AvailableTime does not override equals. Untouched lists share the same
     * instances, which gives false. A slot unchecked and then checked again is re-added as the
     * grid's slot object rather than the parsed one, so it counts as a change.
     */
    public final boolean hasChanges() {
        ArrayList<AvailableTime> toCheck = new ArrayList<>(selectedTimes);
        boolean hasChanges = toCheck.size() != blockedTimes.size();
        if (toCheck.size() == blockedTimes.size()) {
            toCheck.removeAll(blockedTimes);
            if (toCheck.size() > 0) {
                hasChanges = true;
            }
        }
        return hasChanges;
    }

    /**
     * A missing key leaves the matching field as it was. A JSONException, such as one from a
     * missing "availability" object, keeps whatever was parsed before it.
     */
    public final void parseResponse() {

        try {
            JSONObject availabilityJson = (JSONObject) new JSONObject(responseJson).get("availability");
            if (availabilityJson.has("event_time_spans")) {
                ArrayList<AvailableTime> times = parseEventTimes(availabilityJson.getJSONArray("event_time_spans"));
                groupTimesByDay(times);
            }
            if (availabilityJson.has("blocked_time_spans")) {
                selectedTimes = parseBlockedTimes(availabilityJson.getJSONArray("blocked_time_spans"));
                // This is a separate list holding the same objects, so later toggles change only
                // selectedTimes and hasChanges can see the difference.
                blockedTimes = new ArrayList<>(selectedTimes);
            }
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }
    }

    // sort the available times in ascending order of their start time
    public class StartTimeComparator implements Comparator<AvailableTime> {

        /**
         * Orders slots by ascending start time. Collections.sort is stable, so slots with equal
         * starts keep their input order.
         */
        @Override
        public int compare(AvailableTime lhs, AvailableTime rhs) {
            Long s1 = lhs.getStartTimeMillis();
            Long s2 = rhs.getStartTimeMillis();
            return s1.compareTo(s2);
        }
    }

    /**
     * Sends the current selectedTimes. The result comes back as
     * ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED.
     */
    public final void saveAvailability() {
        if (this.isOnline) {
            NetworkingCall.meetingsAvailabilityUpdate(getActivity(), selectedTimes);
        } else {
            DialogUtils.showToast(getActivity(), LocalizationManager.getString("availability_error_message_no_connection"), Toast.LENGTH_SHORT);
            showNoInternetDialog();
        }
    }
}
