/*
 * Collects an access code and sends it with NetworkingCall.accessCodeAuthorization, passing the
 * closedNetworking flag along. Submit is enabled only while the trimmed field holds text and the
 * device is online, and both typing and network changes re-run that check. A progress dialog stays
 * up from the click until a matching broadcast reaches handleBroadcastEvent, which dismisses it
 * and passes the NetworkResult to handleAccessCodeResult. Other broadcasts go to the base
 * fragment. setPredefinedAccessCode must be called before onCreateView, since the code is only
 * read there.
 */
package com.sollezo.nativenetworking.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingBaseFragment;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.MegButton;
import com.sollezo.widget.MegEditText;
import com.sollezo.widget.MegTextInputLayout;
import com.sollezo.widget.MegTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The access code step of the networking login. Without a session it logs in with the code
 * (auth/access_code_login) and goes on to sign-up, or to login when the code was already used. In
 * closed networking a logged-in attendee adds the code to the account (auth/access_code_add) and
 * goes on to the screen that asked for it. The result arrives as a broadcast from NetworkingCall.
 */
public class AccessCodeAuthenticationFragment extends NetworkingBaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * The view fields are set in onCreateView and are null before it runs, so updateSubmitEnabled,
     * the click handler and the text watcher all depend on the view having been created.
     */
    public View rootView;
    public MegTextView promptView;
    public MegEditText accessCodeField;
    public MegTextInputLayout accessCodeLayout;
    public MegButton submitButton;
    public MegButton requestCodeButton;
    /**
     * Set only through newInstance. It chooses between adding the code to the account and the
     * login or sign-up path, and decides whether the session check runs.
     */
    public boolean closedNetworking;
    public String predefinedAccessCode;

    /**
     * The redirect meglink is kept by the base fragment and later passed on to the sign-up, login
     * and resend screens, or used as the target after a closed-networking success.
     */
    public static AccessCodeAuthenticationFragment newInstance(Meglink redirectMeglink, boolean closedNetworking) {
        AccessCodeAuthenticationFragment fragment = new AccessCodeAuthenticationFragment();
        fragment.setRedirectMeglink(redirectMeglink);
        fragment.closedNetworking = closedNetworking;
        return fragment;
    }

    /**
     * A code that came with the link (its access_code parameter) is filled in for the user.
     */
    public void setPredefinedAccessCode(String predefinedAccessCode) {
        this.predefinedAccessCode = predefinedAccessCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.nn_access_code_fragment, null);

        promptView = rootView.findViewById(R.id.txtVwAccessCodePrompt);
        accessCodeField = rootView.findViewById(R.id.edtTxtAccessCode);
        accessCodeLayout = rootView.findViewById(R.id.edtTxtAccessCodeLayout);
        submitButton = rootView.findViewById(R.id.btnSubmitAccessCode);
        requestCodeButton = rootView.findViewById(R.id.btnRequestAccessCode);

        promptView.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        promptView.setText(LocalizationManager.getString("label_enter_access_code"));
        accessCodeLayout.setHint(LocalizationManager.getString("input_field_hint_access_code"));
        accessCodeField.setTextColor(getResources().getColor(R.color.networking_screens_text_color));
        // The watcher is attached before the field is filled below, so filling it already runs
        // afterTextChanged; submitButton has been found by then, so the enable check can use it.
        accessCodeField.addTextChangedListener(this);

        submitButton.setText(LocalizationManager.getString("button_label_submit_access_code"));
        submitButton.setTextColor(getResources().getColor(R.color.primary_foreground_color));
        submitButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getActivity(), ColorUtils.getPrimaryColor()));
        submitButton.setOnClickListener(this);

        requestCodeButton.setText(LocalizationManager.getString("screen_title_request_access_code"));
        requestCodeButton.setOnClickListener(this);

        // An empty or absent predefined code fires no text change, so the explicit call after this
        // block sets the initial state; for example, an empty field leaves submit disabled.
        if (!TextUtils.isEmpty(predefinedAccessCode)) {
            accessCodeField.setText(predefinedAccessCode);
        }
        updateSubmitEnabled();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer indicator is hidden only when the host is EventsListActivity and app-level
        // login is off; any other host, or app-level login on, shows it.
        configureDrawerIndicatorVisibility(!(getActivity() instanceof EventsListActivity) || AppConfigurationProvider.isAppLevelLoginEnabled());
        // getTitle returns a localization key, and it becomes the activity title only when it is
        // non-empty and app-level login is off.
        if (!TextUtils.isEmpty(getTitle()) && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }
    }

    @Override
    public void onPause() {
        // getView is null when no view was created, and then there is no window token to hide the
        // keyboard with.
        if (getView() != null) {
            hideKeyBoard(getView().getWindowToken());
        }
        super.onPause();
    }

    /**
     * Before the code is accepted there is no session yet, so a missing token must not log out.
     * In closed networking the attendee is logged in and the usual check applies.
     */
    @Override
    public void checkSessionTokenExists() {
        if (closedNetworking) {
            super.checkSessionTokenExists();
        }
    }

    public final void updateSubmitEnabled() {
        // Whitespace does not count as a code: "  abc " enables submit when online, while "   " or
        // an empty field does not.
        boolean hasCode = accessCodeField.getText() != null && accessCodeField.getText().toString().trim().length() > 0;
        // Connectivity is read at call time, which is why handleNetworkStateChange calls this
        // method again.
        submitButton.setEnabled(hasCode && NetworkUtils.isInternetActivated(getActivity()));
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for either button before acting.
        hideKeyBoard(accessCodeField.getWindowToken());

        if (view == submitButton) {
            // Clears any invalid-code error left by an earlier Failed result before the new
            // attempt.
            accessCodeLayout.setErrorEnabled(false);
            showProgressDialog();
            // The same trimmed text the enable check tested is sent. The answer comes back as a
            // broadcast, and only that broadcast dismisses the progress dialog shown just above.
            NetworkingCall.accessCodeAuthorization(getActivity(), accessCodeField.getText().toString().trim(), closedNetworking);
        } else if (view == requestCodeButton) {
            // The resend screen gets the same redirect meglink, so the flow can continue to the
            // same target from there.
            NetworkingFragmentUtils.openAccessCodeResendScreen(getActivity(), getRedirectMeglink());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        // Guards against a null event before the action is compared.
        BroadcastEvent.BroadcastEventAction action = broadcastEvent != null ? broadcastEvent.getBroadcastEventAction() : null;
        boolean isAccessCodeResult = action == BroadcastEvent.BroadcastEventAction.ACCESS_CODE_AUTHENTICATION_FINISHED
                || action == BroadcastEvent.BroadcastEventAction.ACCESS_CODE_CLOSED_NETWORKING_AUTHENTICATION_FINISHED;

        // Only the two access-code actions that carry a bundle are handled here; every other
        // event, including those actions without a bundle, goes to the base fragment.
        if (isAccessCodeResult && broadcastEvent.getBundle() != null) {
            dismissProgressDialog();
            // A bundle with no BROADCAST_PARAM entry yields null, which handleAccessCodeResult
            // treats as a generic failure.
            NetworkingConstants.NetworkResult result = (NetworkingConstants.NetworkResult) broadcastEvent.getBundle().getSerializable("BROADCAST_PARAM");
            handleAccessCodeResult(result);
            return;
        }

        super.handleBroadcastEvent(broadcastEvent);
    }

    public final void handleAccessCodeResult(NetworkingConstants.NetworkResult result) {
        // The null check has to come first, because a switch on a null enum throws.
        if (result == null) {
            showRequestFailedMessage(null);
            return;
        }

        switch (result) {
            // Both results mean the code is accepted. Closed networking treats them alike, while
            // the open path uses them to pick between sign-up and login.
            case Succeeded:
            case AlreadyActivated:
                if (closedNetworking) {
                    // The code now grants access: refresh the attendee and open the screen that asked.
                    refreshMeAndRedirect(getRedirectMeglink(), false);
                } else {
                    // Replaces this step with the next one: sign-up, or login for a code already used.
                    FragmentUtils.removeLastFragmentFromStack(getActivity());
                    if (result == NetworkingConstants.NetworkResult.Succeeded) {
                        NetworkingFragmentUtils.openSignupScreen(getActivity(), getRedirectMeglink());
                    } else {
                        NetworkingFragmentUtils.openLoginScreen(getActivity(), getRedirectMeglink());
                    }
                }
                break;
            case Failed:
                // An invalid code shows an inline error and keeps the user on this screen; the
                // next edit or submit clears it.
                accessCodeLayout.setError(LocalizationManager.getString("validation_message_invalid_access_code"));
                break;
            // Any other result value gets the generic request-failed message.
            default:
                showRequestFailedMessage(null);
                break;
        }
    }

    @Override
    public void handleNetworkStateChange(boolean wasConnected, boolean isConnected) {
        // Going offline with a code typed disables submit, and coming back online enables it
        // again.
        super.handleNetworkStateChange(wasConnected, isConnected);
        updateSubmitEnabled();
    }

    /**
     * Unused: only afterTextChanged reacts to edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit removes the invalid-code error and rechecks whether submit may be enabled.
        accessCodeLayout.setErrorEnabled(false);
        updateSubmitEnabled();
    }
}
