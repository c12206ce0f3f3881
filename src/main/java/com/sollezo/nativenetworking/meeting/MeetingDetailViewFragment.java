/*
 * getInstance stores the meeting uuid both in a field and in the arguments bundle, and
 * onViewCreated restores the field from the arguments when it is null. onViewCreated then restarts
 * loader 0 and sends a GetMeetingRequest, with this fragment as its last two arguments. Each
 * onLoadFinished rebinds the meeting row, keeps the Meeting for the click handlers, and sets the
 * buttons' visibility from the stored remote attendee. The button clicks read the kept Meeting to
 * open the attendee's detail meglink or a conversation.
 */
package com.sollezo.nativenetworking.meeting;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.MeetingQueries;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.MegButton;

/**
 * Shows one meeting as the meetings list does (the other attendee, state, time and place) with
 * buttons to that attendee's profile and to a chat with them. The stored meeting is shown at once
 * through a MeetingLoader, the server's copy is fetched alongside (GetMeetingRequest stores it and
 * the loader reloads), and opening the meeting marks it read.
 */
public class MeetingDetailViewFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Can be null in an instance the framework rebuilds, until onViewCreated reads it back from
     * the arguments.
     */
    public String meetingUuid;
    /**
     * Null until the first load finishes, and onClick ignores taps until then.
     */
    public Meeting meeting;
    /**
     * A meetings-list row reused inside this screen and filled by MeetingsAdapter.bindItemViews;
     * it is made visible only once a row has loaded.
     */
    public View meetingItem;
    public MegButton profileButton;
    public MegButton messageButton;

    public static MeetingDetailViewFragment getInstance(String meetingUuid) {
        MeetingDetailViewFragment fragment = new MeetingDetailViewFragment();
        fragment.meetingUuid = meetingUuid;
        Bundle args = new Bundle();
        // The arguments copy under "meetingUuid" survives recreation, unlike the field.
        args.putString("meetingUuid", meetingUuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nn_meeting_detail_view_fragment, container, false);

        meetingItem = rootView.findViewById(R.id.meeting_item);
        profileButton = rootView.findViewById(R.id.btnMeetingAttendeeProfile);
        messageButton = rootView.findViewById(R.id.btnMeetingMessage);
        // Both buttons share the primary-colour style and this click listener; onClick tells them
        // apart by identity.
        for (MegButton button : new MegButton[]{profileButton, messageButton}) {
            button.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            button.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getActivity(), ColorUtils.getPrimaryColor()));
            button.setOnClickListener(this);
        }
        profileButton.setText(LocalizationManager.getString("meeting_button_title_profile"));
        messageButton.setText(LocalizationManager.getString("attendee_details_button_title_message"));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (meetingUuid == null && getArguments() != null) {
            meetingUuid = getArguments().getString("meetingUuid");
        }

        // restartLoader drops any existing loader 0 and builds a new MeetingLoader, so the loader
        // always uses the meetingUuid restored just above.
        getLoaderManager().restartLoader(0, null, this);

        // No request without a current event; the stored meeting is shown anyway.
        GetMeetingRequest request = GetMeetingRequest.createRequest(getActivity(), meetingUuid, this, this);
        // Without a queue the request is not sent and only the stored meeting is shown.
        if (request != null && getVolleyNetworkQueue() != null) {
            getVolleyNetworkQueue().sendJSONRequest(request);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawerIndicatorVisibility(false);
        getActivity().setTitle(LocalizationManager.getString("menu_section_general_meetings"));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // false turns off the current-event filter. With a null uuid the loader would return every
        // meeting, and the first row, the soonest, would be shown.
        return new MeetingLoader(getActivity(), meetingUuid, false);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A meeting that is not stored yet gives an empty cursor, which leaves the row hidden
        // until the request stores the meeting and the loader reloads. A detached fragment also
        // skips binding.
        if (cursor == null || !cursor.moveToFirst() || getActivity() == null) {
            return;
        }

        // The current row is copied into ContentValues so an Attendee can be built from the joined
        // attendee columns, while the Meeting is read from the same cursor.
        ContentValues values = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, values);
        Attendee attendee = Attendee.attendeeFromContentValues(values);
        meeting = Meeting.fromCursor(cursor);

        meetingItem.setVisibility(View.VISIBLE);
        MeetingsAdapter.bindItemViews(getActivity(), meetingItem, attendee, meeting);

        // The joined attendee columns belong to the other attendee; the buttons need them stored.
        Attendee remoteAttendee = AttendeeQueries.getInstance(getActivity()).getAttendeeFromUuid(meeting.getRemoteAttendeeUuid());
        // The profile button shows when the remote attendee is stored and not opted out. The
        // message button also needs networking messages enabled; for example, a stored attendee
        // with messages off shows only the profile button.
        boolean reachable = remoteAttendee != null && !remoteAttendee.isOptedOut();
        profileButton.setVisibility(reachable ? View.VISIBLE : View.GONE);
        messageButton.setVisibility(reachable && CurrentEventConfigurationProvider.isNetworkingMessagesEnabled() ? View.VISIBLE : View.GONE);

        // Every load whose row is still unread marks it read and sends UPDATE_MENU. Once the
        // stored row reads as read, later loads skip this.
        if (!meeting.isRead()) {
            MeetingQueries.getInstance(getActivity()).markMeetingAsRead(meeting.getUuid());
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View view) {
        // Taps before the first load are ignored, because the remote uuid comes from the Meeting.
        if (meeting == null) {
            return;
        }

        if (view == profileButton) {
            // The same attendee detail meglink goes in as both MEGLINK_BUNDLE and
            // REDIRECT_MEGLINK. It opens full screen unless this fragment is shown as a
            // sub-fragment.
            Meglink meglink = new Meglink(MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, meeting.getRemoteAttendeeUuid()));
            meglink.setShowAsFullScreen(!isShowSubFragment());
            Bundle bundle = new Bundle();
            bundle.putParcelable("MEGLINK_BUNDLE", meglink);
            bundle.putParcelable("REDIRECT_MEGLINK", meglink);
            FragmentLauncher.handleMeglink(getActivity(), bundle);
        } else if (view == messageButton) {
            // The attendee is looked up again at click time. The button is visible only if the
            // last load found the attendee stored and not opted out.
            Attendee remoteAttendee = AttendeeQueries.getInstance(getActivity()).getAttendeeFromUuid(meeting.getRemoteAttendeeUuid());
            NetworkingFragmentUtils.openConversationScreen(getActivity(), remoteAttendee, isShowSubFragment());
        }
    }
}
