/*
 * Shows the meeting list, feeding it from a local loader while a network request refreshes the
 * stored data. onViewCreated attaches the adapter, starts loader 0 and calls loadMeetings, which
 * shows the refresh spinner and sends GetAllMeetingRequest with this fragment as both the success
 * and the error listener. A success restarts the loader, whose new cursor is swapped into the
 * adapter. A failure only stops the spinner and may show a toast. Pull-to-refresh and coming back
 * online both call loadMeetings again, and a tapped row opens that meeting's detail screen by its
 * UUID.
 */
package com.sollezo.nativenetworking.meeting;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.CustomSwipeRefreshLayout;

import java.util.Collections;

public class MeetingsListFragment extends NetworkingBaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    public String meetingsTitle;
    public MeetingsAdapter adapter;
    public CustomSwipeRefreshLayout swipeRefreshLayout;

    public MeetingsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created with no cursor; the list stays empty until onLoadFinished swaps in the first
        // cursor.
        adapter = new MeetingsAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meetings, container, false);

        swipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.swip_refresh_a, R.color.swip_refresh_b, R.color.swip_refresh_c, R.color.swip_refresh_d);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Enabled only when a network connection exists; see setSwipeRefreshEnabled.
        setSwipeRefreshEnabled(true);
        setRefreshingIndicator(true);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.lstVwMessages);

        View footerView = getListFooterView();
        if (footerView != null) {
            // Added before setAdapter. The false argument makes the footer unselectable, so taps
            // on it do not reach onItemClick as a meeting row.
            list.addFooterView(footerView, null, false);
        }

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(this);

        setListView(list);
        setListViewScrollListener(this);

        TextView txtVwNoMessages = (TextView) view.findViewById(R.id.txtVwNoMessages);
        txtVwNoMessages.setText(LocalizationManager.getString("no_meetings"));
        // While the cursor has no rows, the list shows the localized "no meetings" text instead.
        list.setEmptyView(txtVwNoMessages);

        // Local data is shown at once, then the network refresh below updates it.
        getLoaderManager().restartLoader(0, null, this);

        loadMeetings();
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);

        setRefreshingIndicator(false);
        // Restarting the loader re-reads the data that this response has just stored, so the list
        // catches up with the server.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        setRefreshingIndicator(false);

        // Once the fragment is detached there is no context for the toast, so the spinner is only
        // stopped.
        if (getActivity() == null) return;

        NetworkingManager networkingManager = NetworkingManager.getInstance(getActivity());
        Attendee loggedAttendee = networkingManager.getLoggedAttendee();
        // No toast is shown when nobody is logged in or the logged-in attendee opted out.
        if (loggedAttendee == null || loggedAttendee.isOptedOut()) return;

        DialogUtils.showToast(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT);
    }

    @Override
    public void handleNetworkStateChange(boolean previousOnline, boolean currentOnline) {
        super.handleNetworkStateChange(previousOnline, currentOnline);

        // Reloads only when going online; going offline keeps the list as it is.
        if (currentOnline) {
            loadMeetings();
        }
    }

    @Override
    public void onResume() {
        if (TextUtils.isEmpty(meetingsTitle)) setTitle(meetingsTitle);
        getActivity().setTitle(meetingsTitle);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setAcceptEvents();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);

        int meetingUuidColumn = cursor.getColumnIndex("UUID");
        // Reads the meeting UUID from the clicked row's "UUID" column, so the loader's cursor must
        // contain that column.
        String meetingUuid = cursor.getString(meetingUuidColumn);

        NetworkingFragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid, isShowSubFragment());
    }

    @Override
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            // An empty title falls back to the general meetings menu key. The stored title is
            // always the localized string, not the key.
            title = "menu_section_general_meetings";
        }

        meetingsTitle = LocalizationManager.getString(title);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MeetingLoader(getActivity(), null, true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor returns the old cursor instead of closing it, and the result here is not
        // kept.
        adapter.swapCursor(cursor);
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(adapter));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spinner and its animation so they do not keep running while the fragment is
        // not visible.
        if (swipeRefreshLayout == null) return;

        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.destroyDrawingCache();
        swipeRefreshLayout.clearAnimation();
    }

    @Override
    public void onRefresh() {
        loadMeetings();
    }

    public final void setSwipeRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout == null) return;

        // Disabling needs no network check; enabling depends on the current connection.
        if (!enabled) {
            swipeRefreshLayout.setEnabled(enabled);
            return;
        }

        NetworkStateManager networkStateManager = NetworkStateManager.getInstance();
        boolean connectedToNetwork = networkStateManager.isConnectedToNetwork(getActivity());

        swipeRefreshLayout.setEnabled(connectedToNetwork);
    }

    public final void setRefreshingIndicator(boolean refreshing) {
        if (swipeRefreshLayout == null) return;
        // A request to start is skipped when the spinner is already running, so the call does not
        // restart the animation.
        if (refreshing && swipeRefreshLayout.isRefreshing()) return;

        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public final void loadMeetings() {
        setRefreshingIndicator(true);

        // This fragment is passed as both the response and the error listener, which routes the
        // result to onResponse or onErrorResponse.
        getVolleyNetworkQueue().sendJSONRequest(GetAllMeetingRequest.createRequest(getActivity(), null, this, this));
    }
}
