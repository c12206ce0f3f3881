/*
 * Shows a one-to-one chat with a remote attendee: a header with that attendee's photo, name,
 * position and company, a cursor-backed message list, and a text box with a send button. A
 * ConversationLoader with id 1 reads the stored messages for remoteAttendeeUuid. Each finished
 * load rebinds the adapter, marks the conversation read, broadcasts shortcut and menu refreshes,
 * and asks the server for the attendee's details. Sending writes an outgoing message through the
 * messaging manager and restarts the loader so the message appears. updateViewState combines
 * network, XMPP login, event settings and opt-out flags into what the user may do, and it reruns
 * on network changes, XMPP events, resume and detail responses. remoteAttendeeUuid is set through
 * setRemoteAttendeeUuid before onCreate, or restored there from saved state.
 */
package com.sollezo.nativenetworking.messaging.conversation;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.interfaces.EditTextImeBackListener;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.nativenetworking.detail_view.AttendeeDetailsRequest;
import com.sollezo.nativenetworking.messaging.NetworkingMessage;
import com.sollezo.nativenetworking.messaging.NetworkingMessagingManager;
import com.sollezo.shortcuts.ShortcutsManager;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.MegEditText;

import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every listener interface: touches and text changes on the message box,
 * clicks on the send button and the header, loader callbacks for the message cursor, and XMPP
 * connection events.
 */
public class ConversationFragment extends NetworkingBaseFragment implements View.OnTouchListener,
        EditTextImeBackListener, View.OnClickListener, TextWatcher,
        LoaderManager.LoaderCallbacks<Cursor>, NetworkingMessagingManager.OnXMPPConnectionListener {

    public View rootView;
    public TextView titleTextView;
    public TextView positionTextView;
    public TextView companyTextView;
    public ImageView remoteAttendeeImage;
    public ListView messagesListView;
    public TextView noMessagesTextView;
    public MegEditText messageEditText;
    public View sendButton;
    public ImageView sendImageView;
    public String remoteAttendeeUuid;
    public Attendee remoteAttendee;
    public Attendee loggedAttendee;
    public ConversationAdapter conversationAdapter;
    public TextView notConnectedTextView;
    /**
     * True while a details request is in flight. loadAttendeeDetails returns early while it is
     * set, so repeated cursor loads don't stack requests, and both response paths clear it.
     */
    public boolean loadingDetails;
    /**
     * Together with remoteAttendeeHidden, this is copied into placeholder attendees built when no
     * stored attendee record exists. A 404 on the details request sets both flags to true.
     */
    public boolean remoteAttendeeOptedOut;
    public boolean remoteAttendeeHidden;

    public ConversationFragment() {
    }

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    /**
     * Works out the controls' state from several checks. remoteBlocked is true when the logged
     * attendee or the remote one opted out, or when no remote attendee is loaded. Sending is
     * allowed only when the device is online, event messaging is enabled, the XMPP session is
     * authenticated and nothing is blocked.
     */
    public final void updateViewState() {
        boolean isOnline = NetworkStateManager.getInstance().getCurrentNetworkState()
                == NetworkStateManager.NetworkState.Online;
        boolean connected = NetworkingMessagingManager.getInstance(getActivity()).isConnected();
        boolean authenticated = NetworkingMessagingManager.getInstance(getActivity())
                .isConnectedAndAuthenticated();
        boolean messagesEnabled = CurrentEventConfigurationProvider.isNetworkingMessagesEnabled();
        boolean remoteBlocked = loggedAttendee.isOptedOut() || remoteAttendee == null
                || remoteAttendee.isOptedOut();
        boolean isInteractable =
                isOnline && messagesEnabled && authenticated && !remoteBlocked;

        // && binds tighter than ||, so this reduces to online and (authenticated or blocked), and
        // the banner is hidden when it is true. Example: online, connected but not yet
        // authenticated, remote not blocked gives false, so the banner shows the server message.
        boolean disconnectVisibility =
                isOnline && authenticated || remoteBlocked && isOnline && !authenticated;

        if (getView() != null) {
            View disconnectViewLayout =
                    getView().findViewById(R.id.layout_not_connected);
            disconnectViewLayout.setVisibility(
                    disconnectVisibility ? View.GONE : View.VISIBLE);
        }

        // With a blocked or missing remote attendee, the header stops opening the detail screen.
        // Otherwise the listener is put back, since this method runs again each time the state
        // changes.
        if (remoteBlocked) {
            rootView.findViewById(R.id.layoutRemoteAttendee).setOnClickListener(null);
        } else {
            rootView.findViewById(R.id.layoutRemoteAttendee).setOnClickListener(this);
        }


        // onDestroyView sets these views to null, hence the checks.
        if (messageEditText != null) messageEditText.setEnabled(isInteractable);
        if (sendButton != null) sendButton.setEnabled(isInteractable);
        if (sendImageView != null) sendImageView.setEnabled(isInteractable);
        notConnectedTextView.setVisibility(disconnectVisibility ? View.GONE : View.VISIBLE);

        // Being offline takes priority over server problems. A missing connection and a connected
        // but unauthenticated session show the same text. When no branch matches, the earlier text
        // stays, hidden by the visibility set above.
        if (!isOnline) {
            notConnectedTextView.setText(LocalizationManager.getString("no_internet_connection"));
        } else if (!connected) {
            notConnectedTextView
                    .setText(LocalizationManager.getString("no_connection_to_message_server_bar_title"));
        } else if (!authenticated) {
            notConnectedTextView
                    .setText(LocalizationManager.getString("no_connection_to_message_server_bar_title"));
        }
    }

    /**
     * Fetches the remote attendee from the server, sending the stored etag when one is known. On
     * success the parsed attendee's favorite state and fields are stored, it is reloaded from the
     * local database, and the header and controls are redrawn. A null or empty JSON response
     * leaves everything as it is. A 404 turns this into a conversation with a removed attendee.
     */
    public final void loadAttendeeDetails() {
        if (loadingDetails) {
            return;
        }
        setLoadingDetails(true);
        String etag = getRemoteAttendee() != null ? getRemoteAttendee().getEtag() : null;

        AttendeeDetailsRequest request =
                AttendeeDetailsRequest.newRequest(getActivity(), getRemoteAttendee().getUuid(), etag,
                        object -> {
                            // Inside a lambda, super refers to the fragment's superclass, so this
                            // runs the base response handling and not this class's onResponse
                            // override.
                            super.onResponse(object);
                            setLoadingDetails(false);

                            if (object == null) {
                                return;
                            }

                            try {
                                JSONObject attendeeJSON = (JSONObject) object;

                                if (attendeeJSON.length() == 0) {
                                    return;
                                }

                                Attendee attendee =
                                        Attendee.attendeeFromJSON(getActivity(), attendeeJSON);

                                if (attendee != null) {
                                    // Stores the server's favorite flag for this attendee locally.
                                    FavoritesManager.getInstance(getActivity()).updateFavoriteState(
                                            DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES,
                                            attendee.getUuid(), 0, attendee.isFavorited());

                                    setRemoteAttendeeUuid(attendee.getUuid());
                                    setRemoteAttendeeOptedOut(attendee.isOptedOut());
                                    setRemoteAttendeeHidden(attendee.isHidden());

                                    // Reads the attendee back through AttendeeQueries instead of
                                    // using the parsed object. If no row is found, a placeholder
                                    // built from the fields just set is used.
                                    loadRemoteAttendee(attendee.getUuid());
                                }

                                updateRemoteAttendeeViews();

                                updateViewState();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }, error -> {
                            super.onErrorResponse(error);
                            setLoadingDetails(false);

                            // Only a 404 is handled here. Any other error just clears the loading
                            // flag and leaves the view unchanged.
                            if (error.networkResponse != null &&
                                    error.networkResponse.statusCode == 404) {
                                setRemoteAttendeeOptedOut(true);
                                setRemoteAttendeeHidden(true);
                                // The placeholder takes the flags set just above, so it is created
                                // opted out and hidden, and the header falls back to the opted-out
                                // look. The keyboard is closed because sending becomes disabled.
                                remoteAttendee = createPlaceholderAttendee();

                                if (rootView != null && rootView
                                        .findViewById(R.id.layoutRemoteAttendee) != null) {
                                    rootView.findViewById(R.id.layoutRemoteAttendee)
                                            .setVisibility(View.VISIBLE);
                                }
                                if (messageEditText != null) {
                                    hideKeyBoard(messageEditText.getWindowToken());
                                }

                                // Incoming messages from this attendee are flagged as deleted in
                                // the local database, keyed by the placeholder's uuid, which is
                                // remoteAttendeeUuid.
                                MessageQueries.getInstance(getActivity())
                                        .markAllIncomingConversationsAsDeleted(remoteAttendee.getUuid());

                                updateRemoteAttendeeViews();

                                updateViewState();
                            }
                        });

        getVolleyNetworkQueue().sendJSONRequest(request);
    }

    /**
     * Builds a bare Attendee from the fragment's stored uuid and flags. loadRemoteAttendee uses it
     * when no database record exists, so that method never leaves remoteAttendee null.
     */
    public final Attendee createPlaceholderAttendee() {
        Attendee att = new Attendee();
        att.setUuid(remoteAttendeeUuid);
        att.setOptedOut(remoteAttendeeOptedOut);
        att.setHidden(remoteAttendeeHidden);

        return att;
    }

    /**
     * The activity is captured before the thread starts because getActivity can return null once
     * the fragment detaches, and the database write runs off the main thread. Nothing happens
     * without an activity or a uuid. The uuid field is read when the thread runs.
     */
    public final void markConversationsAsRead() {
        final Activity activity = getActivity();

        if (activity != null && remoteAttendeeUuid != null) {
            new Thread() {
                @Override
                public void run() {
                    MessageQueries.getInstance(activity).markAllConversationsAsRead
                            (remoteAttendeeUuid);
                }
            }.start();
        }
    }

    /**
     * A missing or opted-out attendee gets the placeholder header. Otherwise the image loads the
     * profile URL with the initials as placeholder. Each text field is set only when its value is
     * non-empty, so an empty value keeps whatever text the view already shows.
     */
    public final void updateRemoteAttendeeViews() {
        Attendee attendee = getRemoteAttendee();
        if (attendee == null) {
            showLoggedOutAttendee();
        } else if (attendee.isOptedOut()) {
            showLoggedOutAttendee();
        } else {
            String profileImageUrl = attendee.getTableImageUrl();

            NetworkingUtils.setupItemImageUrlWithPlaceHolder(getActivity(), remoteAttendeeImage,
                    attendee.getInitials(), profileImageUrl);

            if (titleTextView != null && !TextUtils.isEmpty(attendee.getFullName())) {
                titleTextView.setText(attendee.getFullName());
            }

            if (positionTextView != null && !TextUtils.isEmpty(attendee.getPosition())) {
                positionTextView.setText(attendee.getPosition());
            }

            if (companyTextView != null && !TextUtils.isEmpty(attendee.getCompany())) {
                companyTextView.setText(attendee.getCompany());
            }
        }
    }

    /**
     * Clears the image's background and bitmap before the logged-out bitmap is applied. Then it
     * shows the localized opted-out title and empties the position and company.
     */
    public final void showLoggedOutAttendee() {

        if (remoteAttendeeImage != null) {
            remoteAttendeeImage.setBackground(null);
            remoteAttendeeImage.setImageBitmap(null);
            remoteAttendeeImage.setBackground(null);
        }


        Bitmap placeholder =
                NetworkingUtils.getLoggedOutAttendeeBitmap(getActivity());
        NetworkingUtils.setupItemImageBitmapWithPlaceHolder(getActivity(), placeholder,
                remoteAttendeeImage, "");

        if (titleTextView != null) {
            titleTextView
                    .setText(LocalizationManager.getString("opted_out_attendee_message"));
        }

        if (positionTextView != null) {
            positionTextView.setText("");
        }

        if (companyTextView != null) {
            companyTextView.setText("");
        }
    }

    /**
     * Whitespace-only input is dropped: "  hi " is sent as "hi", and "   " sends nothing. A null
     * getText result makes requireNonNull throw a NullPointerException.
     */
    public final void sendMessage() {
        String messageText = Objects.requireNonNull(messageEditText.getText()).toString().trim();

        if (TextUtils.isEmpty(messageText)) {
            return;
        }

        // Server time is preferred so message times follow the server's clock. The device clock is
        // the fallback when the manager has no server time.
        Date date = NetworkingMessagingManager.getInstance(getActivity()).getServerTime();

        if (date == null) {
            date = new Date(System.currentTimeMillis());
        }

        Event event = EventsManager.getInstance().getCurrentEvent();
        boolean reliesEvent = (event != null);

        // The outgoing message starts unsent and already read. setEventUuidAvailable records
        // whether an event is current, and the event reference is attached only in that case.
        NetworkingMessage messageToBeSent = new NetworkingMessage();
        messageToBeSent.setText(messageText);
        messageToBeSent.setRemoteParticipantUuid(remoteAttendeeUuid);
        messageToBeSent.setDateTime(date);
        messageToBeSent.setIncoming(false);
        messageToBeSent.setEventUuidAvailable(reliesEvent);
        if (event != null) {
            messageToBeSent.setEvent(NetworkingManager.getMessageOrMeetingEvent(event.getUuid(), null,
                    reliesEvent));
        }
        messageToBeSent.setSent(false);
        messageToBeSent.setRead(true);

        NetworkingMessagingManager.getInstance(getActivity())
                .sendConversation(getActivity(), messageToBeSent);

        // Restarting loader 1 reloads the cursor so the new message shows. The resulting
        // onLoadFinished also marks the conversation read and requests the details again.
        getLoaderManager().restartLoader(1, null, this);
    }

    public final void setLoadingDetails(boolean loadingDetails) {
        this.loadingDetails = loadingDetails;
    }

    /**
     * Builds a rounded rectangle for the message box. The fill comes from the send-message
     * background color, the stroke is 1 dp in the edit-text stroke color, and the corner radius
     * comes from the card dimension.
     */
    public final void setupMessageBoxBackground() {

        int borderWidth = Utils.dpToPx(1, getActivity());
        int backgroundColor =
                getActivity().getResources().getColor(R.color.conversation_edit_text_stroke_color);
        int radius = (int) getActivity().getResources()
                .getDimension(R.dimen.card_view_corner_radius);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(
                getActivity().getResources().getColor(R.color.conversation_send_message_background_color));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(borderWidth, backgroundColor);
        gradientDrawable.setCornerRadius(radius);

        messageEditText.setBackground(gradientDrawable);
    }

    /**
     * Looks up the attendee in the local database. When no record exists, the placeholder uses
     * remoteAttendeeUuid rather than the argument, so callers set that field first, as the details
     * callback does.
     */
    public final void loadRemoteAttendee(String attendeeUuid) {
        Attendee attendee =
                AttendeeQueries.getInstance(getActivity()).getAttendeeFromUuid(attendeeUuid);

        if (attendee == null) {
            remoteAttendee = createPlaceholderAttendee();
        } else {
            remoteAttendee = attendee;
        }
    }

    public Attendee getRemoteAttendee() {
        return remoteAttendee;
    }


    @Override
    public void handleNetworkStateChange(boolean isNetworkAvailable,
                                         boolean isNetworkChangedFromPreviousState) {
        super.handleNetworkStateChange(isNetworkAvailable, isNetworkChangedFromPreviousState);
        updateViewState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created in onCreate, before the view exists, and attached here once the
        // list view has been inflated.
        messagesListView.setAdapter(conversationAdapter);
    }

    @Override
    public void onClick(View v) {
        // sendMessage reads the box before it is cleared on the next line; swapping the two calls
        // would send nothing.
        if (v == sendButton) {
            sendMessage();
            messageEditText.setText("");
        } else if (v.getId() == R.id.layoutRemoteAttendee) {
            // The header opens the attendee's detail screen through a meglink built from
            // remoteAttendeeUuid. The same meglink is passed under both bundle keys.
            Meglink meglink;
            String remoteAttendeeUuid = this.remoteAttendeeUuid;

            meglink = new Meglink(
                    MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES,
                            remoteAttendeeUuid));

            Bundle bundle = new Bundle();
            bundle.putParcelable("MEGLINK_BUNDLE", meglink);
            bundle.putParcelable("REDIRECT_MEGLINK", meglink);
            FragmentLauncher.handleMeglink(getActivity(), bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggedAttendee = NetworkingManager.getInstance(getActivity()).getLoggedAttendee();

        // A uuid already set through setRemoteAttendeeUuid takes priority. The saved state is used
        // only when the field is still null, as after recreation.
        if (this.remoteAttendeeUuid == null && savedInstanceState != null) {
            this.remoteAttendeeUuid = savedInstanceState.getString("remoteAttendeeUuid");
        }

        loadRemoteAttendee(this.remoteAttendeeUuid);
        conversationAdapter =
                new ConversationAdapter(getActivity(), loggedAttendee, getRemoteAttendee());

        // The loader starts here, so the messages can already be loaded when the adapter is
        // attached in onActivityCreated.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each load queries the messages of the current remoteAttendeeUuid.
        return new ConversationLoader(getActivity(), remoteAttendeeUuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.conversation_fragment, container, false);
        messagesListView = rootView.findViewById(R.id.lstVwMessages);
        noMessagesTextView = rootView.findViewById(R.id.txtVwNoMessages);
        noMessagesTextView.setText(LocalizationManager.getString("no_messages"));
        messageEditText = rootView.findViewById(R.id.edtTxtMessageToBeSent);
        messageEditText.addTextChangedListener(this);
        messageEditText.setTextColor(getActivity().getResources()
                .getColor(R.color.conversation_send_message_foreground_color));
        messageEditText.setOnEditTextImeBackListener(this);
        messageEditText.setOnTouchListener(this);
        messageEditText.setLines(1);
        setupMessageBoxBackground();

        messageEditText.setOnKeyListener(this);
        messageEditText.setHint(LocalizationManager.getString("conversation_message_textbox_hint"));
        messageEditText.setHintTextColor(getActivity().getResources()
                .getColor(R.color.conversation_send_message_hint_foreground_color));

        // The action id is masked with IME_MASK_ACTION so extra option flags don't break the
        // comparison. Only Done closes the keyboard and shows the header again. Returning true
        // consumes every editor action.
        messageEditText.setOnEditorActionListener((v, actionId, event) -> {

            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_DONE: {
                    if (messageEditText != null) {
                        hideKeyBoard(messageEditText.getWindowToken());
                    }

                    if (getView() != null) {
                        getView().findViewById(R.id.layoutRemoteAttendee)
                                .setVisibility(View.VISIBLE);
                    }
                }
            }

            return true;
        });



        int cornerRadius =
                (int) getActivity().getResources().getDimension(R.dimen.card_view_corner_radius);

        sendButton = rootView.findViewById(R.id.btnSendMessage);
        // Both rounded rectangles use the secondary color. The disabled one has an alpha of 128
        // out of 255, about half opacity.
        GradientDrawable disabledButton = new GradientDrawable();
        disabledButton.setColor(ColorUtils.getSecondaryColor());
        disabledButton.setShape(GradientDrawable.RECTANGLE);
        disabledButton.setCornerRadius(cornerRadius);
        disabledButton.setAlpha(128);

        GradientDrawable enabledButton = new GradientDrawable();
        enabledButton.setColor(ColorUtils.getSecondaryColor());
        enabledButton.setShape(GradientDrawable.RECTANGLE);
        enabledButton.setCornerRadius(cornerRadius);

        // A StateListDrawable uses the first state set that matches, so a pressed or disabled
        // button gets the faded shape. The empty set at the end matches any remaining state.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, disabledButton);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledButton);
        drawable.addState(new int[]{android.R.attr.state_enabled}, enabledButton);
        drawable.addState(new int[]{}, enabledButton);

        sendButton.setBackground(drawable);

        sendButton.setOnClickListener(this);

        // Send imageview
        sendImageView = rootView.findViewById(R.id.imgSendMessage);
        sendImageView.setImageDrawable(
                ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.send_message,
                        ColorUtils.getSecondaryForegroundColor()));

        // While the adapter is empty, the list shows the localized no-messages text instead.
        messagesListView.setEmptyView(noMessagesTextView);

        remoteAttendeeImage = rootView.findViewById(R.id.image);
        titleTextView = rootView.findViewById(R.id.txtTitle);
        positionTextView = rootView.findViewById(R.id.txtRemoteAttendeePosition);
        companyTextView = rootView.findViewById(R.id.txtRemoteAttendeeCompany);
        // The header starts clickable and visible. updateViewState later removes the click
        // listener if the remote attendee is blocked.
        rootView.findViewById(R.id.layoutRemoteAttendee).setOnClickListener(this);
        rootView.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);

        notConnectedTextView = rootView.findViewById(R.id.txt_not_connected);

        return rootView;
    }

    /**
     * Drops the view references and loader 1 so no cursor is delivered to views being destroyed.
     * The adapter outlives the view, so it is emptied and its views notified.
     */
    @Override
    public void onDestroyView() {
        titleTextView = null;
        positionTextView = null;
        companyTextView = null;
        messagesListView = null;
        noMessagesTextView = null;
        messageEditText = null;
        sendButton = null;
        remoteAttendeeImage = null;

        getLoaderManager().destroyLoader(1);

        super.onDestroyView();
        conversationAdapter.clear();
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(conversationAdapter));
    }

    /**
     * Opening the drawer shows the event name as the title, closes the keyboard and brings the
     * header back.
     */
    @Override
    public void onDrawerOpened(@NotNull View view) {
        if (getActivity() != null) {
            getActivity().setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
        }
        hideKeyBoard(messageEditText.getWindowToken());
        rootView.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Refreshes the adapter after a failed request handled by this fragment.
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(conversationAdapter));
    }

    /**
     * The IME back key closes the keyboard with the root view's token and brings back the header
     * that typing hid.
     */
    @Override
    public void onImeBack(MegEditText editText, String text) {
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }

        if (rootView != null) {
            rootView.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each cursor delivery rebinds the adapter, marks the conversation read in the background,
     * asks the shortcut bar and menu to refresh, and requests attendee details. The loadingDetails
     * flag keeps repeated deliveries from sending overlapping requests.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        conversationAdapter.setCursor(data);
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(conversationAdapter));
        markConversationsAsRead();
        BroadcastUtils
                .sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
        loadAttendeeDetails();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Pairs with onResume. The XMPP listener is registered only while the fragment is resumed, so
     * connection events don't reach a paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyBoard(messageEditText.getWindowToken());
        rootView.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);

        NetworkingMessagingManager.getInstance(getActivity()).unRegisterXMPPConnectionListener(this);
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        MainUtils.notifyAdapters(getActivity(), Collections.singletonList(conversationAdapter));
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawerIndicatorVisibility(false);
        // On phones the shortcut bar is hidden to give the chat more room. Tablets keep it.
        if (!OrientationUtils.INSTANCE.isTablet(getActivity()))
            ShortcutsManager.getInstance(getActivity()).hideShortcutsBar();
        setMarginsToFragmentContainer(false);

        getActivity().setTitle(LocalizationManager.getString("screen_title_conversation"));
        // The header and controls are recomputed on every resume because network and XMPP state
        // may have changed while paused.
        updateRemoteAttendeeViews();
        updateViewState();
        rootView.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
        NetworkingMessagingManager.getInstance(getActivity()).registerXMPPConnectionListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back only when no uuid was set directly.
        outState.putString("remoteAttendeeUuid", remoteAttendeeUuid);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Any text change hides the header, leaving more room for the list while typing. It comes back
     * on IME back, Done, drawer open, pause and resume.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        rootView.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.GONE);
    }

    /**
     * The header hides when the finger lifts, and the keyboard is requested on every touch event.
     * Returning false lets the edit text still handle the touch itself, such as placing the cursor
     * and taking focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            rootView.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.GONE);
        }
        showKeyBoard(rootView);
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears rows left from an earlier view before the fresh load. The bundle carries the
        // current time.
        conversationAdapter.clear();
        Bundle bundle = new Bundle();
        bundle.putLong("time", System.currentTimeMillis());
        getLoaderManager().restartLoader(1, bundle, this);
    }

    /**
     * Once connected, the controls are refreshed and older messages are requested from the server.
     */
    @Override
    public void onXMPPConnected() {
        updateViewState();
        NetworkingMessagingManager.getInstance(getActivity())
                .getOldMessages();
    }

    @Override
    public void onXMPPDisconnected(Exception e) {
        // On disconnect only the view state is refreshed; the exception is not inspected.
        updateViewState();
    }

    public void setRemoteAttendeeHidden(boolean remoteAttendeeHidden) {
        this.remoteAttendeeHidden = remoteAttendeeHidden;
    }

    public void setRemoteAttendeeOptedOut(boolean remoteAttendeeOptedOut) {
        this.remoteAttendeeOptedOut = remoteAttendeeOptedOut;
    }

    public void setRemoteAttendeeUuid(String remoteAttendeeUuid) {
        this.remoteAttendeeUuid = remoteAttendeeUuid;
    }
}
