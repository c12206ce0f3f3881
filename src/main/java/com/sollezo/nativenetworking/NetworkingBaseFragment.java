/*
 * Shared base for the networking screens: it turns session state, Volley results and event-bus
 * login broadcasts into dialogs, toasts and screen changes. Volley errors go from onErrorResponse
 * to handleErrorResponseCode, which maps HTTP 403 reasons to redirects and 401 to logout, while an
 * empty session token found on menu creation or after a transport error also forces logout. Login
 * and signup broadcasts go from handleBroadcastEvent to handleBroadcastResult, which on success
 * records the service and calls refreshMeAndRedirect, whose response callback runs
 * completeLoginNavigation. The progressDialog field is created in onViewCreated and shared by all
 * these paths; the show and dismiss helpers do nothing until it exists.
 */
package com.sollezo.nativenetworking;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.communication.MeRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.list.AttendeesSyncManager;
import com.sollezo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.sollezo.nativenetworking.login.EmailAuthenticationFragment;
import com.sollezo.nativenetworking.login.OptInFragment;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.widget.MegProcessDialog;

import java.io.File;
import java.net.URLDecoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Abstract, so it is only used through subclasses, which inherit the error, broadcast and
 * network-banner handling by calling the super methods it overrides.
 */
public abstract class NetworkingBaseFragment extends BaseFragment {

    public static String PARENT_TAB = "PARENT_TAB";

    /**
     * Its value equals the literal key completeLoginNavigation uses when it bundles the redirect
     * link.
     */
    public static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";

    /**
     * Null until onViewCreated runs, so showProgressDialog and dismissProgressDialog return early
     * before then; getProgressDialog hands out this same reference.
     */
    public MegProcessDialog progressDialog;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Each time the options menu is built, an empty session token logs the user out and opens
        // the login screen, so a token cleared elsewhere is caught the next time this screen
        // builds its menu.
        checkSessionTokenExists();
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);

        // Every successful response broadcasts a status change after base handling;
        // refreshMeAndRedirect routes its response here, so this broadcast goes out before login
        // navigation starts.
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.NETWORKING_STATUS_CHANGED);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        // With a null error only the base handling runs.
        if (error == null) {
            return;
        }

        NetworkResponse networkResponse = error.networkResponse;

        // A network response means the server answered, so its status code and body decide the
        // outcome.
        if (networkResponse != null) {
            try {
                handleErrorResponseCode(networkResponse, error);
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            // Returning here keeps the transport-error branch below from also running for the same
            // error.
            return;
        }

        // Without a response, only this message text is treated as an authentication failure; any
        // other failure, such as a timeout, only re-checks the token, so a user with a valid token
        // stays on the current screen.
        if ((error.getMessage() != null) && error.getMessage().contains("No authentication challenges found")) {
            logoutAndOpenLoginScreen();
        } else {
            checkSessionTokenExists();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Reads the state once at view creation; later changes reach the banner through
        // handleNetworkStateChange.
        boolean isNetworkConnected = (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Online);

        View layoutNotConnected = v.findViewById(R.id.layout_not_connected);

        // Layouts without the banner skip this; txt_not_connected is read with no null check, so
        // any layout that has the banner must also have that text view.
        if (layoutNotConnected != null) {
            layoutNotConnected.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);

            TextView txtNotConnectedMessage = v.findViewById(R.id.txt_not_connected);
            txtNotConnectedMessage.setText(LocalizationManager.getString("no_internet_connection"));
        }

        // onViewCreated can run again on the same fragment when its view is recreated, so an
        // existing dialog is kept rather than replaced; it is cancelable so the user can close it.
        if (progressDialog == null) {
            progressDialog = new MegProcessDialog(getActivity());
            progressDialog.setLoadingDialogCancelable(true);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        super.handleBroadcastEvent(broadcastEvent);

        if (broadcastEvent == null) {
            return;
        }

        BroadcastEvent.BroadcastEventAction broadcastEventAction = broadcastEvent.getBroadcastEventAction();

        if (broadcastEventAction == null) {
            return;
        }

        // A failed sign-up or login gets the generic toast here and never reaches
        // handleBroadcastResult.
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SIGN_UP_LOGIN_FAILED) {
            dismissProgressDialog();

            String errorMessage = LocalizationManager.getString("error_message_request_failed");
            DialogUtils.showToast(getActivity(), errorMessage, Toast.LENGTH_SHORT);

            return;
        }

        // Every other action is passed on; handleBroadcastResult repeats the null checks because
        // it is public and can be called directly.
        handleBroadcastResult(broadcastEvent);
    }

    @Override
    public void handleNetworkStateChange(boolean wasConnected, boolean isConnected) {
        super.handleNetworkStateChange(wasConnected, isConnected);

        // getView is null before the view is created or after it is destroyed, and then there is
        // no banner to update.
        if (getView() == null) {
            return;
        }

        View layoutNotConnected = getView().findViewById(R.id.layout_not_connected);

        if (layoutNotConnected == null) {
            return;
        }

        layoutNotConnected.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    public void sendAttendeeDetailsUpdateToServer(Attendee attendee, File imageFile, boolean isStatusChange, boolean shouldUpdateProfile) {
        // The dialog is shown before the update call and is not dismissed in this method.
        showProgressDialog();

        NetworkingCall.attendeeDetailsUpdate(getActivity(), attendee, imageFile, isStatusChange, shouldUpdateProfile);
    }

    /**
     * Returns the message to use rather than showing it: a localized service-specific text
     * replaces the input when a translation exists, otherwise the input comes back unchanged; a
     * null service returns the input as is.
     */
    public String displayLoginFailedValidationMessage(String message, NetworkingManager.NetworkingAuthenticationService authenticationService) {
        if (authenticationService == null) {
            return message;
        }

        String errorMessage = null;

        // a localized value equal to its key means no translation exists
        switch (authenticationService) {
            // For EMAIL the choice between the two email keys is made by
            // getEmailLoginValidationMessage.
            case EMAIL:
                errorMessage = getEmailLoginValidationMessage();
                break;
            case LINKEDIN:
                errorMessage = LocalizationManager.getString("validation_message_invalid_linkedin_credentials");
                // Example: if getString returns the key text itself, errorMessage becomes null and
                // a server message such as "Bad token" is returned unchanged.
                if ("validation_message_invalid_linkedin_credentials".equalsIgnoreCase(errorMessage)) {
                    errorMessage = null;
                }
                break;
            case FACEBOOK:
                errorMessage = LocalizationManager.getString("validation_message_invalid_facebook_credentials");
                if ("validation_message_invalid_facebook_credentials".equalsIgnoreCase(errorMessage)) {
                    errorMessage = null;
                }
                break;
            case SOLLEZO:
                errorMessage = LocalizationManager.getString("validation_message_invalid_sollezo_credentials");
                if ("validation_message_invalid_sollezo_credentials".equalsIgnoreCase(errorMessage)) {
                    errorMessage = null;
                }
                break;
            // Other services, such as NONE, keep the caller's message.
            default:
                errorMessage = message;
                break;
        }

        // An empty or null localized text never overwrites the message, so a null input with no
        // translation returns null.
        if (!TextUtils.isEmpty(errorMessage)) {
            message = errorMessage;
        }

        return message;
    }

    /**
     * Picks the key by app configuration and returns null when that key has no translation, which
     * makes displayLoginFailedValidationMessage keep the original message.
     */
    public final String getEmailLoginValidationMessage() {
        String emailLoginValidationMessage = null;

        if (AppConfigurationProvider.isGlobitApp()) {
            emailLoginValidationMessage = LocalizationManager.getString("validation_message_invalid_globit_credentials");

            if ("validation_message_invalid_globit_credentials".equalsIgnoreCase(emailLoginValidationMessage)) {
                emailLoginValidationMessage = null;
            }
        } else {
            emailLoginValidationMessage = LocalizationManager.getString("validation_message_invalid_credentials");
            if ("validation_message_invalid_credentials".equalsIgnoreCase(emailLoginValidationMessage)) {
                emailLoginValidationMessage = null;
            }
        }

        return emailLoginValidationMessage;
    }

    public String displaySignupWithEmailPasswordFailedValidationMessage(String message) {
        // Null or empty server text is replaced by the localized email-taken text; any non-empty
        // server text passes through.
        if (TextUtils.isEmpty(message)) {
            message = LocalizationManager.getString("validation_message_email_taken");
        }

        return message;
    }

    public String displaySignupWithAccountFailedValidationMessage(String message) {
        // Same rule as the email variant, with the account-taken text as the fallback.
        if (TextUtils.isEmpty(message)) {
            message = LocalizationManager.getString("validation_message_account_taken");
        }

        return message;
    }

    public final void showRequestFailedMessage(String message) {
        // Falls back to the generic request-failed text, so the toast never shows an empty string.
        if (TextUtils.isEmpty(message)) {
            message = LocalizationManager.getString("error_message_request_failed");
        }

        DialogUtils.showToast(getActivity(), message, Toast.LENGTH_SHORT);
    }

    public final void refreshMeAndRedirect(Meglink megLink, boolean editProfile) {
        // On success the order is: broadcast through onResponse, navigate, then dismiss the
        // dialog; on failure the error goes through the 403/401 handling before the dialog is
        // dismissed.
        MeRequest request = MeRequest.newRequest(getActivity(), false, response -> {
                    onResponse(response);
                    completeLoginNavigation(megLink, editProfile);
                    dismissProgressDialog();
                },
                error -> {
                    onErrorResponse(error);
                    dismissProgressDialog();
                });

        // With no queue the request is never sent and no dialog is shown; handleBroadcastResult
        // checks the same condition so it can dismiss its own dialog in that case.
        if (getVolleyNetworkQueue() != null) {
            showProgressDialog();

            getVolleyNetworkQueue().sendJSONRequest(request);
        }
    }

    public final void handleBroadcastResult(BroadcastEvent broadcastEvent) {
        if (broadcastEvent == null) {
            return;
        }

        BroadcastEvent.BroadcastEventAction broadcastEventAction = broadcastEvent.getBroadcastEventAction();

        if (broadcastEventAction == null) {
            return;
        }

        // The instanceof test also rejects a null message, so events with no result stop here.
        if (!(broadcastEvent.getMessage() instanceof NetworkingConstants.NetworkResult)) {
            return;
        }

        NetworkingConstants.NetworkResult networkResult = (NetworkingConstants.NetworkResult) broadcastEvent.getMessage();

        if (networkResult == null) {
            return;
        }

        // The second message must be a String or null; any other type makes this cast throw.
        String message = (String) broadcastEvent.getSecondMessage();

        boolean isClosedSignupWithEmail = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.CLOSED_SIGN_UP_WITH_EMAIL_AND_PASSWORD);
        boolean isOpenSignupWithEmail = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.OPEN_SIGN_UP_WITH_EMAIL_AND_PASSWORD);
        boolean isSignupWithLinkedIn = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SIGN_UP_WITH_LINKEDIN);
        boolean isSignupWithFacebook = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SIGN_UP_WITH_FACEBOOK);
        boolean isSignupWithSollezo = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SIGN_UP_WITH_SOLLEZO);
        boolean isLoginWithEmail = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.LOGIN_WITH_EMAIL_AND_PASSWORD);
        boolean isGlobitLogin = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.GLOBIT_LOGIN);
        boolean isLoginWithLinkedIn = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.LOGIN_WITH_LINKEDIN);
        boolean isLoginWithFacebook = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.LOGIN_WITH_FACEBOOK);
        boolean isLoginWithSollezo = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.LOGIN_WITH_SOLLEZO);
        boolean isDynamicWithSollezo = (broadcastEventAction == BroadcastEvent.BroadcastEventAction.DYNAMIC_WITH_SOLLEZO);

        // Actions outside these eleven login and signup actions only close the dialog.
        if (!isClosedSignupWithEmail
                && !isOpenSignupWithEmail
                && !isSignupWithLinkedIn
                && !isSignupWithFacebook
                && !isSignupWithSollezo
                && !isLoginWithEmail
                && !isGlobitLogin
                && !isLoginWithLinkedIn
                && !isLoginWithFacebook
                && !isLoginWithSollezo
                && !isDynamicWithSollezo) {
            dismissProgressDialog();

            return;
        }

        switch (networkResult) {
            case Succeeded: {
                // The dialog stays up through the refresh started below; the closing check after
                // the switch leaves it open for Succeeded.
                showProgressDialog();

                NetworkingManager.NetworkingAuthenticationService networkingAuthenticationService;

                // Example: GLOBIT_LOGIN maps to EMAIL and DYNAMIC_WITH_SOLLEZO maps to SOLLEZO;
                // the stored service is what later code reads back from the manager.
                if (isLoginWithEmail || isGlobitLogin || isClosedSignupWithEmail || isOpenSignupWithEmail) {
                    networkingAuthenticationService = NetworkingManager.NetworkingAuthenticationService.EMAIL;
                } else if (isLoginWithLinkedIn || isSignupWithLinkedIn) {
                    networkingAuthenticationService = NetworkingManager.NetworkingAuthenticationService.LINKEDIN;
                } else if (isLoginWithFacebook || isSignupWithFacebook) {
                    networkingAuthenticationService = NetworkingManager.NetworkingAuthenticationService.FACEBOOK;
                } else if (isLoginWithSollezo || isSignupWithSollezo || isDynamicWithSollezo) {
                    networkingAuthenticationService = NetworkingManager.NetworkingAuthenticationService.SOLLEZO;
                } else {
                    networkingAuthenticationService = NetworkingManager.NetworkingAuthenticationService.NONE;
                }

                NetworkingManager.getInstance(getActivity()).setAuthenticationService(networkingAuthenticationService);

                String redirectUrl = null;
                Meglink resultMeglink = broadcastEvent.getMeglink();

                if (resultMeglink != null) {
                    redirectUrl = resultMeglink.getLink();
                }

                boolean isEmailAuthenticationSuccess = isClosedSignupWithEmail || isOpenSignupWithEmail;
                boolean editProfile = !TextUtils.isEmpty(redirectUrl) && redirectUrl.equalsIgnoreCase("meglink://networking/edit_profile");

                // Example: an open email signup always edits the profile; a Facebook login does so
                // only when its event link is the edit-profile link.
                editProfile = isEmailAuthenticationSuccess || editProfile;

                // Navigation uses this fragment's redirect meglink; the event's own link only
                // decides the editProfile flag.
                refreshMeAndRedirect(getRedirectMeglink(), editProfile);

                break;
            }
            case Invalid: {
                // Failed signups drop the session and send the user back to the access code
                // screen; failed logins only derive a validation message.
                if (isClosedSignupWithEmail || isOpenSignupWithEmail || isSignupWithLinkedIn || isSignupWithFacebook || isSignupWithSollezo) {
                    if (isClosedSignupWithEmail || isOpenSignupWithEmail) {
                        // Email signups also clear the stored authentication email so a stale
                        // address is not kept.
                        NetworkingManager.getInstance(getActivity()).setLoggedAttendeeAuthenticationEmail(null);
                    }

                    //login with access code
                    NetworkingManager.getInstance(getActivity()).setSessionToken(null);
                    NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(false);

                    NetworkingFragmentUtils.openAccessCodeScreen(getActivity(), getRedirectMeglink(), false);
                } else {
                    if (isLoginWithEmail || isGlobitLogin) {
                        displayLoginFailedValidationMessage(message, NetworkingManager.NetworkingAuthenticationService.EMAIL);
                    } else if (isLoginWithLinkedIn) {
                        displayLoginFailedValidationMessage(message, NetworkingManager.NetworkingAuthenticationService.LINKEDIN);
                    } else if (isLoginWithFacebook) {
                        displayLoginFailedValidationMessage(message, NetworkingManager.NetworkingAuthenticationService.FACEBOOK);
                    } else if (isLoginWithSollezo) {
                        displayLoginFailedValidationMessage(message, NetworkingManager.NetworkingAuthenticationService.SOLLEZO);
                    }
                }

                break;
            }
            case AccountTaken: {
                // Only email signups react to this result; every other action falls through to the
                // dialog dismissal.
                if (isClosedSignupWithEmail || isOpenSignupWithEmail) {
                    displaySignupWithAccountFailedValidationMessage(message);
                }

                break;
            }
            case EmailTaken: {
                if (isClosedSignupWithEmail || isOpenSignupWithEmail) {
                    // Clearing the stored email means the taken address is not kept as the logged
                    // attendee's email.
                    NetworkingManager.getInstance(getActivity()).setLoggedAttendeeAuthenticationEmail(null);

                    displaySignupWithEmailPasswordFailedValidationMessage(message);
                }

                break;
            }
            case RequestFailed: {
                // DYNAMIC_WITH_SOLLEZO is in neither list, so a failed request for it shows no
                // toast.
                if (isClosedSignupWithEmail || isOpenSignupWithEmail || isSignupWithLinkedIn || isSignupWithFacebook || isSignupWithSollezo) {
                    if (isClosedSignupWithEmail || isOpenSignupWithEmail) {
                        NetworkingManager.getInstance(getActivity()).setLoggedAttendeeAuthenticationEmail(null);
                    }

                    showRequestFailedMessage(message);
                } else {
                    if (isLoginWithEmail || isGlobitLogin || isLoginWithLinkedIn || isLoginWithFacebook || isLoginWithSollezo) {
                        showRequestFailedMessage(message);
                    }
                }

                break;
            }
            // Unlisted results do nothing beyond the dismissal below.
            default: {
                break;
            }
        }

        // Reached after every result. Succeeded keeps the dialog while its refresh request is in
        // flight, since the request callbacks dismiss it.
        if (networkResult != NetworkingConstants.NetworkResult.Succeeded || getVolleyNetworkQueue() == null) {
            dismissProgressDialog();
        }
    }

    /**
     * Clears the back stack, starts the attendee and favorites syncs and registers the device
     * before choosing a screen, so the new screen opens on an empty stack.
     */
    public final void completeLoginNavigation(Meglink redirectMeglink, boolean editProfile) {
        FragmentUtils.clearFragmentBackStack(getActivity());

        AttendeesSyncManager.getInstance(getActivity()).sync();
        SyncManager.getInstance(getActivity()).startSync(false);

        NetworkingManager.getInstance(getActivity()).registerDeviceToNetworking();

        // With app-level login the redirect link is ignored and the events list or default event
        // opens instead.
        if (AppConfigurationProvider.isAppLevelLoginEnabled()) {
            FragmentUtils.openEventsListOrDefaultEvent(getActivity());
        } else {
            String decodedString = null;

            try {
                // A null meglink or null link throws inside the try, which leaves decodedString
                // null and leads to the profile screen; URLDecoder also turns any '+' into a
                // space.
                decodedString = URLDecoder.decode(redirectMeglink.getLink(), "UTF-8");
                decodedString = decodedString.replaceAll("%253A", ":");
                decodedString = decodedString.replaceAll("%3A", ":");
                decodedString = decodedString.replaceAll("%252F", "/");
                decodedString = decodedString.replaceAll("%2F", "/");
            } catch (Exception exception) {
                exception.printStackTrace();
                decodedString = null;
            }

            if (decodedString == null) {
                NetworkingFragmentUtils.openMyProfileScreen(getActivity(), redirectMeglink);
            } else {
                // Changes the caller's Meglink object in place, so the caller sees the decoded
                // link afterwards.
                redirectMeglink.setLink(decodedString);

                if (editProfile) {
                    NetworkingFragmentUtils.openEditProfileScreen(getActivity(), redirectMeglink);
                } else {
                    Bundle meglinkBundle = new Bundle();
                    // The same object goes under both keys for the meglink handler.
                    meglinkBundle.putParcelable("MEGLINK_BUNDLE", redirectMeglink);
                    meglinkBundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);

                    FragmentLauncher.handleMeglink(getActivity(), meglinkBundle);
                }
            }
        }
    }

    /**
     * A body that is not valid JSON throws, and the catch then skips both the redirect and the
     * broadcast.
     */
    public final void handleErrorResponseCode(NetworkResponse networkResponse, VolleyError error) {
        if (networkResponse == null) {
            return;
        }

        try {
            // Decodes the body bytes with the platform default charset.
            String dataString = new String(networkResponse.data);
            JSONObject responseJson = new JSONObject(dataString);

            // optString gives "" when "code" is missing, so only the message-text tests can match
            // then.
            String errorCode = responseJson.optString("code");

            // Reasons are tested in order and the first match wins; example: code
            // "attendee_opted_out" leads to the opt-out screen, and an unknown 403 reason logs out
            // to the default access code screen.
            if (networkResponse.statusCode == 403) {
                if ("email_not_verified".equals(errorCode)
                        || ((error.getMessage() != null) && error.getMessage().contains("Email Not Verified"))) {
                    redirectToEmailAuthentication();
                } else if ("email_verification_expired".equals(errorCode)
                        || ((error.getMessage() != null) && error.getMessage().contains("Email Verification Link Expired"))) {
                    logoutAndOpenAccessCodeScreen();
                } else if ("attendee_opted_out".equals(errorCode)
                        || ((error.getMessage() != null) && error.getMessage().contains("Attendee has opted out of networking"))) {
                    redirectToOptOutScreen();
                } else if ("no_networking_access".equals(errorCode)
                        || ((error.getMessage() != null) && error.getMessage().contains("No access to closed networking."))) {
                    redirectToAccessCodeAuthentication();
                } else {
                    logoutAndOpenDefaultAccessCodeScreen();
                }
            } else if (networkResponse.statusCode == 401) {
                logoutAndOpenLoginScreen();
            }

            // Sent after any successfully parsed error body, including status codes other than 403
            // and 401, which get no other handling.
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.NETWORKING_STATUS_CHANGED);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public final void redirectToOptOutScreen() {
        // The opted-out flag is set even when no navigation follows.
        NetworkingManager.getInstance(getActivity()).setLoggedAttendeeOptedOut(true);

        Fragment lastFragment = FragmentUtils.getLastFragmentFromStack(getActivity());

        final boolean isNetworkingActivity = (NetworkingFragmentUtils.isNetworkingFragment(lastFragment));
        final boolean isOptOutScreen = lastFragment instanceof OptInFragment;

        // Does nothing unless the top fragment is a networking screen, and does not open the
        // opt-out screen on top of an OptInFragment.
        if (!isNetworkingActivity || isOptOutScreen) {
            return;
        }

        // Without a redirect meglink only the flag changes; with one, the manager decides from its
        // link whether the screen is shown.
        if (getRedirectMeglink() != null) {
            final boolean shouldDisplayOptOutScreen = NetworkingManager.getInstance(getActivity()).shouldDisplayOptOutScreen(getRedirectMeglink().getLink());

            if (!shouldDisplayOptOutScreen) {
                return;
            }

            FragmentUtils.clearFragmentBackStack(getActivity());

            NetworkingFragmentUtils.openOptOutScreen(getActivity(), getRedirectMeglink());
        }
    }

    public final void redirectToAccessCodeAuthentication() {
        // The success flag is cleared before the checks, so it is reset even when no screen opens.
        NetworkingManager.getInstance(getActivity()).setAccessCodeAuthenticationSuccessful(false);

        Fragment lastFragment = FragmentUtils.getLastFragmentFromStack(getActivity());

        final boolean isNetworkingActivity = (NetworkingFragmentUtils.isNetworkingFragment(lastFragment));
        final boolean isAccessCodeScreen = lastFragment instanceof AccessCodeAuthenticationFragment;

        if (!isNetworkingActivity || isAccessCodeScreen) {
            return;
        }

        // Only the top fragment is removed, unlike the other redirects, which clear the whole
        // stack.
        FragmentUtils.removeLastFragmentFromStack(getActivity());

        final Meglink megLink;

        if ((getMegLink() != null) && !TextUtils.isEmpty(getMegLink().getLink())) {
            megLink = getMegLink();
        } else {
            megLink = new Meglink(MeglinkUtils.MEGLINK_ATTENDEE_COLLECTION);
        }

        // Target order: the redirect meglink, then this fragment's meglink, then the attendee
        // collection, each used only when its link is non-empty.
        final Meglink redirectMeglink;

        if ((getRedirectMeglink() != null) && !TextUtils.isEmpty(getRedirectMeglink().getLink())) {
            redirectMeglink = getRedirectMeglink();
        } else {
            redirectMeglink = megLink;
        }

        NetworkingFragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink, true);
    }

    public final void redirectToEmailAuthentication() {
        // Marks email authentication as not done before deciding whether to open the verification
        // screen.
        NetworkingManager.getInstance(getActivity()).setAttendeeEmailAuthenticatedSuccessfully(false);

        Fragment lastFragment = FragmentUtils.getLastFragmentFromStack(getActivity());

        final boolean isNetworkingActivity = (NetworkingFragmentUtils.isNetworkingFragment(lastFragment));
        final boolean isEmailVerificationScreen = lastFragment instanceof EmailAuthenticationFragment;

        if (!isNetworkingActivity || isEmailVerificationScreen) {
            return;
        }

        FragmentUtils.clearFragmentBackStack(getActivity());

        // The verification screen always redirects to my profile, whatever link this fragment
        // holds.
        NetworkingFragmentUtils.openEmailAuthenticationScreen(getActivity(), new Meglink("meglink://networking/my_profile"));
    }

    public final void logoutAndOpenAccessCodeScreen() {
        // Logs out first, then restarts the app when app-level login is on, or otherwise opens the
        // access code screen for the redirect link or the attendee collection.
        NetworkingLogoutUtils.logoutUser(getActivity());

        if (AppConfigurationProvider.isAppLevelLoginEnabled()) {
            MainUtils.restartApplication(getActivity());
        } else {
            final Meglink redirectMeglink;

            if ((getRedirectMeglink() != null) && !TextUtils.isEmpty(getRedirectMeglink().getLink())) {
                redirectMeglink = getRedirectMeglink();
            } else {
                redirectMeglink = new Meglink(MeglinkUtils.MEGLINK_ATTENDEE_COLLECTION);
            }

            NetworkingFragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink, false);
        }
    }

    public final void logoutAndOpenDefaultAccessCodeScreen() {
        // Same as logoutAndOpenAccessCodeScreen but ignores any redirect link and always targets
        // the attendee collection.
        NetworkingLogoutUtils.logoutUser(getActivity());

        if (AppConfigurationProvider.isAppLevelLoginEnabled()) {
            MainUtils.restartApplication(getActivity());
        } else {
            Meglink megLink = new Meglink(MeglinkUtils.MEGLINK_ATTENDEE_COLLECTION);

            NetworkingFragmentUtils.openAccessCodeScreen(getActivity(), megLink, false);
        }
    }

    public final void logoutAndOpenLoginScreen() {
        // Same logout step, but without app-level login it opens the login screen, keeping a
        // non-empty redirect link.
        NetworkingLogoutUtils.logoutUser(getActivity());

        if (AppConfigurationProvider.isAppLevelLoginEnabled()) {
            MainUtils.restartApplication(getActivity());
        } else {
            final Meglink megLink;

            if ((getRedirectMeglink() != null) && !TextUtils.isEmpty(getRedirectMeglink().getLink())) {
                megLink = getRedirectMeglink();
            } else {
                megLink = new Meglink(MeglinkUtils.MEGLINK_ATTENDEE_COLLECTION);
            }

            NetworkingFragmentUtils.openLoginScreen(getActivity(), megLink);
        }
    }

    public void checkSessionTokenExists() {
        // A null or empty token counts as no session; this runs on menu creation and after
        // transport errors without a response.
        boolean isSessionTokenEmpty = TextUtils.isEmpty(NetworkingManager.getInstance(getActivity()).getSessionToken());

        if (!isSessionTokenEmpty) {
            return;
        }

        logoutAndOpenLoginScreen();
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            return;
        }

        // The showing check keeps repeated calls from stacking dialogs.
        if (progressDialog.isLoadingDialogShowing()) {
            return;
        }

        progressDialog.showLoadingDialog();
    }

    public void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }

        // The matching check lets callers dismiss freely, even if nothing is showing.
        if (!progressDialog.isLoadingDialogShowing()) {
            return;
        }

        progressDialog.dismissLoadingDialog();
    }

    public MegProcessDialog getProgressDialog() {
        return progressDialog;
    }

    public boolean isSocialAuthorizationProcess() {
        // Each flag is a separate preference key; any one in progress makes this true.
        boolean isLinkedInAuthorizing = NetworkingManager.getInstance(getActivity()).isAuthorizingWithSocial(getActivity(), "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS");
        boolean isFacebookAuthorizing = NetworkingManager.getInstance(getActivity()).isAuthorizingWithSocial(getActivity(), "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS");
        boolean isSollezoAuthorizing = NetworkingManager.getInstance(getActivity()).isAuthorizingWithSocial(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS");

        return (isLinkedInAuthorizing || isFacebookAuthorizing || isSollezoAuthorizing);
    }

    public void handleSocialAuthorizationProcess(NetworkingManager.NetworkingAuthenticationType authenticationType) {
        // With no social flow in progress nothing changes.
        if (!isSocialAuthorizationProcess()) {
            return;
        }

        boolean isLinkedinAuthorizing = NetworkingManager.getInstance(getActivity()).isAuthorizingWithSocial(getActivity(), "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS");
        boolean isFacebookAuthorizing = NetworkingManager.getInstance(getActivity()).isAuthorizingWithSocial(getActivity(), "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS");
        boolean isSollezoAuthorizing = NetworkingManager.getInstance(getActivity()).isAuthorizingWithSocial(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS");

        // Without meglink parameters the pending flags are cleared, except under app-level login,
        // where they are left set.
        if (getMegLinkParameters() == null) {
            if (isLinkedinAuthorizing && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
                NetworkingManager.getInstance(getActivity()).setSocialAuthorizationInProgress(getActivity(), "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false);
            }

            if (isFacebookAuthorizing && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
                NetworkingManager.getInstance(getActivity()).setSocialAuthorizationInProgress(getActivity(), "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS", false);
            }

            if (isSollezoAuthorizing && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
                NetworkingManager.getInstance(getActivity()).setSocialAuthorizationInProgress(getActivity(), "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS", false);
            }
        } else {
            // With parameters each flagged service starts its own sign-up or login call, so two
            // set flags start two calls with the same meglink and authentication type.
            if (isLinkedinAuthorizing) {
                NetworkingManager.getInstance(getActivity()).signUpOrLoginWithSocial(getActivity(), getMegLink(), authenticationType, NetworkingManager.NetworkingAuthenticationService.LINKEDIN);
            }

            if (isFacebookAuthorizing) {
                NetworkingManager.getInstance(getActivity()).signUpOrLoginWithSocial(getActivity(), getMegLink(), authenticationType, NetworkingManager.NetworkingAuthenticationService.FACEBOOK);
            }

            if (isSollezoAuthorizing) {
                NetworkingManager.getInstance(getActivity()).signUpOrLoginWithSocial(getActivity(), getMegLink(), authenticationType, NetworkingManager.NetworkingAuthenticationService.SOLLEZO);
            }
        }
    }
}
