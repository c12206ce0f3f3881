package com.sollezo.nativenetworking.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.communication.MeRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.widget.MegButton;
import com.sollezo.widget.MegTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment which shows a information and serves to maintain the user opt-in.
 */
public class OptInFragment extends NetworkingBaseFragment implements View.OnClickListener {

    // ==============================
    //  Member fields
    // ==============================

    /** The root view */
    public View rootView;

    /** The meglink parameter which needs to be redirected after the user opt-in*/
    public Meglink meglink;

    /** The text which informs about this screen */
    public MegTextView messageView;

    /** The button which opts the attendee in */
    public MegButton cancelButton;

    /**
     * Constructor.
     */
    public OptInFragment() {
        // Required empty public constructor
    }

    /**
     * Creates and returns a new instance of this fragment;
     * @param meglink the meglink parameter which needs to be redirected after the user opt-in
     * @return the new opt-in fragment
     */
    public static OptInFragment newInstance(Meglink meglink) {
        // The meglink is also kept in the arguments Bundle, so it survives the fragment being
        // recreated.
        OptInFragment fragment = new OptInFragment();
        fragment.meglink = meglink;
        Bundle args = new Bundle();
        args.putParcelable("MEGLINK_BUNDLE", meglink);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Interconnects the views declared in xml layout with the corresponding variables.
     */
    public final void findViews(){
        messageView = (MegTextView)rootView.findViewById(R.id.txtVwOptInMessage);
        cancelButton = (MegButton)rootView.findViewById(R.id.btnEmailAuthenticationCancel);
    }

    /**
     * Starts a me request to update the information about the current user.
     * @param forceRefresh the flag passed on to the me request
     */
    public final void sendMeRequest(boolean forceRefresh){
        // Both callbacks go to the base class handlers, so the me response is processed there and
        // not in this fragment.
        MeRequest request =
                MeRequest.newRequest(getActivity(), forceRefresh, response -> OptInFragment.super.onResponse(response),
                        error -> OptInFragment.super.onErrorResponse(error));
        // Without a queue the request is not sent, and neither callback runs.
        if (getVolleyNetworkQueue() != null) {
            getVolleyNetworkQueue().sendJSONRequest(request);
        }
    }
    
    /**
     * Styles all the views.
     */
    public final void styleViews(){
        messageView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));

        cancelButton.setTextColor(getResources().getColor(R.color.primary_foreground_color));
        cancelButton.setOnClickListener(this);
        // The button works only while Online; handleNetworkStateChange keeps it in step after
        // this.
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        cancelButton.setEnabled(currentNetworkState == NetworkStateManager.NetworkState.Online);
        cancelButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getActivity(), ColorUtils.getPrimaryColor()));
    }

    /**
     * Sets the localized texts where needed.
     */
    public final void setLocalizedTexts(){
        messageView.setText(LocalizationManager.getString("opt_in_info_label"));
        cancelButton.setText(LocalizationManager.getString("opt_in_button_text"));
    }

    /**
     * Opt-ins the attendee in the server.
     */
    public final void optInAttendee(){
        // The result of the server update comes back as an ATTENDEE_DETAILS_UPDATE_FINISHED
        // broadcast, handled in handleBroadcastEvent.
        Attendee attendee = NetworkingManager.getInstance(getActivity()).getLoggedAttendee();
        if(attendee == null){
            // No attendee so we cant 'do' anything.
            return;
        }
        // The local attendee is marked as opted in before the server confirms it.
        attendee.setOptedOut(false);
        sendAttendeeDetailsUpdateToServer(attendee, null, false, true);
    }

    // ==============================
    //  Event handlers
    // ==============================

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        // The dialog is dismissed for every broadcast, before the visibility and null checks, so
        // it closes even when this fragment ignores the event.
        dismissProgressDialog();

        // Every early return below also skips super.handleBroadcastEvent, so the base class sees
        // only events that get through these checks.
        if(!isVisible()){
            // Fragment is no more visible; no need to handle the broadcast.
            return;
        }

        if(broadcastEvent == null){
            return;
        }
        BroadcastEvent.BroadcastEventAction action = broadcastEvent.getBroadcastEventAction();
        if(action == null){
            return;
        }

        if(action == BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED){
            Bundle bundle = broadcastEvent.getBundle();
            if(bundle == null){
                return;
            }
            NetworkingConstants.NetworkResult result = (NetworkingConstants.NetworkResult)bundle.getSerializable("BROADCAST_PARAM");
            if(result == null){
                return;
            }
            switch (result){
                case Succeeded:{

                    // Order on success: refresh the user, apply the opt-in, remove this screen,
                    // then open the stored meglink.
                    sendMeRequest(true);
                    NetworkingLogoutUtils.handleNetworkingOptIn(getActivity());
                    FragmentUtils.removeLastFragmentFromStack(getActivity());

                    //We redirect the view to the desired screen.
                    Bundle meglinkBundle = new Bundle();
                    // The same meglink goes under both keys that FragmentLauncher.handleMeglink
                    // reads from the bundle.
                    meglinkBundle.putParcelable("MEGLINK_BUNDLE", meglink);
                    meglinkBundle.putParcelable("REDIRECT_MEGLINK", meglink);
                    FragmentLauncher.handleMeglink(getActivity(), meglinkBundle);

                    break;
                }
                // Any result other than Succeeded leaves the screen as it is.
                default:
                {
                }
                break;
            }
        }

        super.handleBroadcastEvent(broadcastEvent);
    }

    @Override
    public void handleNetworkStateChange(boolean isPreviouslyOnline, boolean isNowOnline) {
        super.handleNetworkStateChange(isPreviouslyOnline, isNowOnline);
        // Despite its name, cancelButton is the opt-in button, so it follows connectivity like
        // other network actions.
        cancelButton.setEnabled(isNowOnline);
    }

    @Override
    public void onClick(View v) {
        if(v == cancelButton){
            optInAttendee();
        }
    }

    // ==============================
    //  Android lifecycle methods
    // ==============================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied.
        rootView = View.inflate(getActivity(), R.layout.nn_opt_in_fragment, null);
        if (meglink == null && getArguments() != null) {
            meglink = getArguments().getParcelable("MEGLINK_BUNDLE");
        }

        // findViews must run first, because styling and texts use the fields it sets.
        findViews();
        styleViews();
        setLocalizedTexts();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Attendee attendee = NetworkingManager.getInstance(getActivity()).getLoggedAttendee();
        // Without a logged attendee the screen stays up, but full authentication is marked as not
        // completed.
        if(attendee == null){
            // Current attendee not available. Nothing to be done.
            NetworkingManager.getInstance(getActivity()).setAttendeeFullyAuthenticatedSuccessful(false);
            return;
        }

        // The screen waits for the user only when the attendee is opted out. Otherwise the update
        // is sent right away, and on success the meglink redirect follows.
        if(attendee.isOptedOut()){
            //Attendee is opt-out. We need to ask the user to opt-in
            if(!TextUtils.isEmpty(getTitle())) {
                // With app-level login enabled, the activity title is left unchanged.
                if(!AppConfigurationProvider.isAppLevelLoginEnabled()) {
                    getActivity().setTitle(LocalizationManager.getString(this.getTitle()));
                }
            }
        } else {
            optInAttendee();
        }
    }
}
