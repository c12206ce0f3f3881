/*
 * Shows a waiting screen while the user's e-mail address is being verified. onResume starts a
 * Timer that, 3 s after starting and then every 10 s, posts checkVerification to the UI thread.
 * There it sends a MeRequest, and any success response stops polling and calls finishVerification,
 * which marks the e-mail as authenticated, syncs attendees, registers the device and replaces the
 * back stack with the edit-profile screen. A 401 error, or a tap on the cancel button, leads to
 * abortVerification, which logs the user out and opens the access-code screen. Polling stops in
 * onPause and onDestroy, and the cancel button is enabled only while online.
 */
package com.sollezo.nativenetworking.login;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.CancelEmailAuthenticationRequest;
import com.sollezo.nativenetworking.communication.MeRequest;
import com.sollezo.nativenetworking.list.AttendeesSyncManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.MegButton;
import com.sollezo.widget.MegProcessDialog;
import com.sollezo.widget.MegTextView;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class EmailAuthenticationFragment extends NetworkingBaseFragment implements View.OnClickListener {
    public View rootView;

    public MegTextView titleView;
    public MegTextView emailView;
    public MegTextView openLinkView;
    public MegTextView changeEmailLabelView;
    public MegButton cancelButton;

    /**
     * Shown when cancel is tapped; it is dismissed in onPause only if it is still showing.
     */
    public MegProcessDialog progressDialog2;

    /**
     * Both are set by startPolling and set back to null by stopPolling.
     */
    public Timer pollTimer;
    public TimerTask pollTask;

    /**
     * Passed on to whichever screen comes next, edit profile or access code.
     */
    public Meglink meglink;

    public static EmailAuthenticationFragment newInstance(Meglink meglink) {
        EmailAuthenticationFragment emailAuthenticationFragment = new EmailAuthenticationFragment();

        // Assigned directly on the instance, not through an arguments Bundle.
        emailAuthenticationFragment.meglink = meglink;
        return emailAuthenticationFragment;
    }

    public final ColorStateList createButtonColorStates() {
        int brandPrimaryColor = ColorUtils.getPrimaryColor();
        int greyColor = getResources().getColor(R.color.disabled_state_color);

        // A ColorStateList uses the first row that matches. A disabled, unpressed button fails
        // rows 0 to 2 and matches row 3, so it is grey. A pressed button matches row 0 and gets
        // the primary color even when disabled.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed }, // pressed
                new int[] { android.R.attr.state_enabled },
                new int[] { android.R.attr.state_focused, android.R.attr.state_pressed},
                new int[] { -android.R.attr.state_enabled },
                new int[] { }  // default.
        };

        int[] colors = new int[] {
                brandPrimaryColor,
                brandPrimaryColor,
                brandPrimaryColor,
                greyColor,
                brandPrimaryColor
        };

        return new ColorStateList(states, colors);
    }

    public final void finishVerification() {
        // The flag is set before the sync and device registration start.
        NetworkingManager.getInstance(getActivity()).setAttendeeEmailAuthenticatedSuccessfully(true);

        AttendeesSyncManager.getInstance(getActivity()).sync();
        NetworkingManager.getInstance(getActivity()).registerDeviceToNetworking();

        // clear the backstack and go to edit profile
        FragmentUtils.clearFragmentBackStack(getActivity());

        NetworkingFragmentUtils.openEditProfileScreen(getActivity(), meglink);
    }

    public final void bindViews() {
        titleView = rootView.findViewById(R.id.txtVwEmailAuthenticationTitle);
        emailView = rootView.findViewById(R.id.txtVwEmailAuthenticationEmail);
        openLinkView = rootView.findViewById(R.id.txtVwEmailAuthenticationMessage);
        changeEmailLabelView = rootView.findViewById(R.id.txtVwEmailAuthenticationChangeEmailLabel);
        cancelButton = rootView.findViewById(R.id.btnEmailAuthenticationCancel);

        progressDialog2 = new MegProcessDialog(getActivity());
        progressDialog2.setLoadingDialogCancelable(false);
    }

    public final void abortVerification() {
        // Polling stops first, so no further MeRequest fires while logging out.
        stopPolling();

        NetworkingManager.getInstance(getActivity()).setAttendeeFullyAuthenticatedSuccessful(false);
        NetworkingLogoutUtils.logoutUser(getActivity());
        NetworkingFragmentUtils.openAccessCodeScreen(getActivity(), meglink, false);
    }

    public final void cancelVerification() {
        // Both success and error end in abortVerification, so the server's answer does not change
        // where the user goes next.
        CancelEmailAuthenticationRequest request = CancelEmailAuthenticationRequest.newRequest(getActivity(), response -> {
            // Inside the lambda, super refers to the enclosing fragment's superclass,
            // NetworkingBaseFragment.
            super.onResponse(response);
            abortVerification();
        }, error -> {
            super.onErrorResponse(error);
            abortVerification();
        });

        getVolleyNetworkQueue().sendJSONRequest(request);
    }

    public final void checkVerification() {
        MeRequest request = MeRequest.newRequest(getActivity(), false, response -> {
            super.onResponse(response);

            // Any successful response is taken as verified; polling stops before the back stack is
            // cleared.
            stopPolling();
            finishVerification();

        }, error -> {
            super.onErrorResponse(error);

            NetworkResponse networkResponse = error.networkResponse;

            // Only HTTP 401 aborts. Other errors, or errors without a response, leave polling
            // running for the next tick.
            if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                abortVerification();
            }
        });

        // If there is no queue, this tick sends nothing and the next one tries again.
        if (getVolleyNetworkQueue() != null) {
            getVolleyNetworkQueue().sendJSONRequest(request);
        }
    }

    public final void styleViews() {
        titleView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        emailView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        openLinkView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        changeEmailLabelView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        cancelButton.setTextColor(createButtonColorStates());
        cancelButton.setOnClickListener(this);

        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        // The button's initial state follows connectivity; handleNetworkStateChange updates it
        // afterwards.
        cancelButton.setEnabled(currentNetworkState == NetworkStateManager.NetworkState.Online);
    }

    public final void populateTexts() {
        titleView.setText(LocalizationManager.getString("email_verification_email_sent"));

        String loggedAttendeeAuthenticationEmail = NetworkingManager.getInstance(getActivity()).getLoggedAttendeeAuthenticationEmail();
        emailView.setText(loggedAttendeeAuthenticationEmail);

        openLinkView.setText(LocalizationManager.getString("email_verification_open_link"));
        changeEmailLabelView.setText(LocalizationManager.getString("email_verification_change_email_label"));
        cancelButton.setText(LocalizationManager.getString("email_verification_change_email_button_text"));
    }

    // periodically asks the server whether the e-mail address has been verified
    public final void startPolling() {
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's background thread. With the fragment detached, the
                // tick is skipped; otherwise the request is posted to the UI thread.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(EmailAuthenticationFragment.this::checkVerification);
            }
        };

        // Fixed-rate scheduling: first run at 3000 ms, then every 10000 ms after that start.
        pollTimer.scheduleAtFixedRate(pollTask, 3000, 10000);
    }

    public final void stopPolling() {
        if (pollTimer != null) {
            // A cancelled Timer cannot be rescheduled, so both references are cleared and
            // startPolling creates a new Timer on the next resume.
            pollTimer.cancel();
        }

        if (pollTask != null) {
            pollTask.cancel();
        }

        pollTimer = null;
        pollTask = null;
    }

    @Override
    public void handleNetworkStateChange(boolean oldValue, boolean newValue) {
        super.handleNetworkStateChange(oldValue, newValue);

        // newValue is used directly as whether the button is enabled.
        cancelButton.setEnabled(newValue);
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            progressDialog2.showLoadingDialog();
            cancelVerification();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.nn_email_authentication_fragment, null);

        bindViews();
        styleViews();
        populateTexts();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPolling();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissed here because the screen may leave while cancel requests are still in flight.
        if (progressDialog2.isLoadingDialogShowing()) {
            progressDialog2.dismissLoadingDialog();
        }
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarted on every resume, after onPause has stopped the previous timer.
        startPolling();
        // The title is skipped when app-level login is enabled.
        if (!TextUtils.isEmpty(getTitle()) && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }
    }
}
