/*
 * Central networking sign-in state for the app, built as a lazily created singleton that reads and
 * writes login flags, tokens and the logged attendee through the app's shared preferences. Social
 * sign-in runs in two phases. First, loginToSocialNetwork builds a callback URL and one of the
 * start*Authorization methods creates an OAuth20Service, keeps it in a field, and hands its
 * authorization URL to launchAuthorizationUrl. Later, signUpOrLoginWithSocial picks that same
 * stored service again, exchanges the returned code for tokens in the background, and passes the
 * result to NetworkingCall.signupAndLogin. The logged attendee lives in memory, and
 * loadLoggedAttendeeFromDisk or updateLoggedAttendee keep it in step with the saved JSON.
 */
package com.sollezo.nativenetworking;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.arasthel.asyncjob.AsyncJob;
import com.sollezo.ApplicationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.communication.DownloadAttendeeDataTask;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.login.SollezoLoginApi20;
import com.sollezo.nativenetworking.login.SollezoRegisterApi20;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.retrofit.NetworkingCallUtils;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.Utils;
import com.github.scribejava.apis.FacebookApi;
import com.github.scribejava.apis.LinkedInApi20;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.oauth.OAuth20Service;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkingManager {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance from any
     * thread.
     */
    public static volatile NetworkingManager sharedInstance;

    /**
     * Static, so it is shared by every caller; downloadAttendeeDataTask uses it to allow only one
     * attendee download at a time.
     */
    public static DownloadAttendeeDataTask attendeeDataTask;

    /**
     * Weak so the singleton does not keep the first context it was given alive; every getter that
     * dereferences it depends on that context still existing.
     */
    public WeakReference<Context> contextReference;

    /**
     * In-memory copy of the signed-in attendee; it starts null and is filled by setLoggedAttendee,
     * updateLoggedAttendee or loadLoggedAttendeeFromDisk.
     */
    public Attendee loggedAttendee;

    /**
     * These services are created by the start*Authorization methods and read back by
     * signUpOrLoginWithSocial, so the start call must run on this same instance before the code
     * exchange.
     */
    public OAuth20Service sollezoLoginService;
    public OAuth20Service sollezoRegisterService;
    public OAuth20Service linkedinService;
    public OAuth20Service facebookService;

    public enum NetworkingRegistrationType {
        REGISTRATION_CLOSED, REGISTRATION_OPEN;
    }

    /**
     * Screen flow the attendee is in; the helper methods below group these into sign-up and login
     * families.
     */
    public enum NetworkingAuthenticationType {
        DYNAMIC_SIGN_UP, DYNAMIC_LOGIN, GLOBIT_LOGIN, LOGIN, OPEN_SIGNUP, CLOSED_SIGNUP
    }

    /**
     * Provider chosen for authentication; only LINKEDIN, FACEBOOK and SOLLEZO have an OAuth flow
     * in this class.
     */
    public enum NetworkingAuthenticationService {
        LINKEDIN, FACEBOOK, SOLLEZO, EMAIL, NONE
    }

    /**
     * Direction passed to NetworkingCall.registerUnregisterDevice.
     */
    public enum NETWORK_DEVICE_ACTION {
        REGISTER, UNREGISTER
    }

    public NetworkingManager(Context context) {
        contextReference = new WeakReference<>(context);
    }

    /**
     * The context is used only on the first call that creates the instance; later calls return the
     * existing manager and ignore their argument.
     */
    public static NetworkingManager getInstance(Context context) {
        if (sharedInstance == null) {
            synchronized (NetworkingManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new NetworkingManager(context);
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Returns null when the UUID matches nothing and either the fallback is disabled or the link
     * carries no event identifier.
     */
    public static Event getMessageOrMeetingEvent(String eventUuid, String eventLink, boolean doNotFromEventIdentifier) {
        // Look up by UUID first, then fall back to the event identifier of the link
        Event event = EventsManager.getInstance().getEventWithUuid(eventUuid);
        if (event != null) {
            return event;
        }

        // When the flag is true, only an exact UUID match is accepted and the link is never
        // parsed.
        if (doNotFromEventIdentifier) {
            return null;
        }

        Meglink trackingMeglink = new Meglink(eventLink);
        String eventIdentifier = trackingMeglink.getEventIdentifier();
        if (TextUtils.isEmpty(eventIdentifier)) {
            return null;
        }
        return EventsManager.getInstance().getEventFromIdentifier(eventIdentifier);
    }

    /**
     * The argument must be non-null, because calling equals on null throws NullPointerException;
     * the same holds for the other static type checks below.
     */
    public static boolean isClosedSignUpAuthenticationType(NetworkingAuthenticationType networkingAuthenticationType) {
        return networkingAuthenticationType.equals(NetworkingAuthenticationType.CLOSED_SIGNUP);
    }

    /**
     * Matches both dynamic variants, sign-up and login.
     */
    public static boolean isDynamicAuthenticationType(NetworkingAuthenticationType networkingAuthenticationType) {
        return networkingAuthenticationType.equals(NetworkingAuthenticationType.DYNAMIC_SIGN_UP) ||
                networkingAuthenticationType.equals(NetworkingAuthenticationType.DYNAMIC_LOGIN);
    }

    public static boolean isGlobitLoginAuthenticationType(NetworkingAuthenticationType networkingAuthenticationType) {
        return networkingAuthenticationType.equals(NetworkingAuthenticationType.GLOBIT_LOGIN);
    }

    public static boolean isLoginAuthenticationType(NetworkingAuthenticationType networkingAuthenticationType) {
        return networkingAuthenticationType.equals(NetworkingAuthenticationType.LOGIN);
    }

    public static boolean isOpenSignUpAuthenticationType(NetworkingAuthenticationType networkingAuthenticationType) {
        return networkingAuthenticationType.equals(NetworkingAuthenticationType.OPEN_SIGNUP);
    }

    public void clearLoggedAttendee() {
        loggedAttendee = null;
    }

    /**
     * Returns null both when the context has been collected and when no id has been stored yet;
     * getSessionId treats either case as a reason to create a new id.
     */
    public final String getTempSessionId() {
        if (contextReference.get() == null)
            return null;

        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getString("SHARED_PREFERENCE_KEY_TEMP_SESSION_ID", null);
    }

    public final boolean isAttendeeLoggedInSuccessfully() {
        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFUL", false);
    }

    /**
     * Opting out is offered only when attendee management is enabled, the attendee passes every
     * isAttendeeLogged check, and the opt-out flag is not already set.
     */
    public boolean canLoggedAttendeeEmailOptOut() {
        return AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() && isAttendeeLogged() && !isLoggedAttendeeOptedOut();
    }

    /**
     * Unlike the static checks above, this one returns false on null. It treats CLOSED_SIGNUP,
     * OPEN_SIGNUP and DYNAMIC_SIGN_UP as sign-up.
     */
    public final boolean isSignUpAuthenticationType(NetworkingAuthenticationType networkingAuthenticationType) {
        if (networkingAuthenticationType == null) {
            return false;
        }
        return networkingAuthenticationType.equals(NetworkingAuthenticationType.CLOSED_SIGNUP) ||
                networkingAuthenticationType.equals(NetworkingAuthenticationType.OPEN_SIGNUP) ||
                networkingAuthenticationType.equals(NetworkingAuthenticationType.DYNAMIC_SIGN_UP);
    }

    public void downloadAttendeeDataTask() {
        // A new download starts only if none exists yet or the previous one has FINISHED; a
        // PENDING or RUNNING task makes this call do nothing.
        boolean canDownloadTask = attendeeDataTask == null || attendeeDataTask.getStatus() == AsyncTask.Status.FINISHED;
        if (!canDownloadTask) {
            return;
        }

        attendeeDataTask = new DownloadAttendeeDataTask(contextReference.get());
        // Runs on the thread pool executor, so it can run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        attendeeDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing unless the attendee passes every isAttendeeLogged check.
     */
    public void fetchLoggedAttendeeAvailableMeetingTimesFromServer() {
        if (!isAttendeeLogged()) {
            return;
        }

        NetworkingCall.fetchMeetingsAvailability(contextReference.get());
    }

    /**
     * The OAuth state is a 21-character alphanumeric string drawn from SecureRandom. It is stored
     * once and reused on every later call while the stored value is non-empty.
     */
    public final void startSollezoAuthorization(Context context, String callBackUrl, NetworkingAuthenticationType networkingAuthenticationType, Meglink redirectMeglink) {
        String state = ApplicationManager.getInstance(context).getAppSharedPreferences().getString("SHARED_PREFERENCE_SOLLEZO_STATE", null);
        if (TextUtils.isEmpty(state)) {
            state = RandomStringUtils.random(21, 0, 0, true, true, null, new SecureRandom());
            ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putString("SHARED_PREFERENCE_SOLLEZO_STATE", state).apply();
        }

        // In Sollezo-only mode a sign-up type uses the register API. Every other case, including a
        // null type, uses the login API. signUpOrLoginWithSocial repeats this same test to pick
        // the matching field.
        if (AppConfigurationProvider.isSollezoOnly() && NetworkingManager.getInstance(context).isSignUpAuthenticationType(networkingAuthenticationType)) {
            sollezoRegisterService = new ServiceBuilder(AppConfigurationProvider.getSollezoConsumerKey())
                    .scope("basic")
                    .state(state)
                    .apiSecret(AppConfigurationProvider.getSollezoConsumerSecretKey())
                    .callback(callBackUrl)
                    .build(SollezoRegisterApi20.instance());
            launchAuthorizationUrl(context, sollezoRegisterService, networkingAuthenticationType, redirectMeglink);
        } else {
            sollezoLoginService = new ServiceBuilder(AppConfigurationProvider.getSollezoConsumerKey())
                    .scope("basic")
                    .state(state)
                    .apiSecret(AppConfigurationProvider.getSollezoConsumerSecretKey())
                    .callback(callBackUrl)
                    .build(SollezoLoginApi20.instance());
            launchAuthorizationUrl(context, sollezoLoginService, networkingAuthenticationType, redirectMeglink);
        }
    }

    public String getSollezoAccessToken() {
        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getString("SHARED_PREFERENCE_SOLLEZO_ACCESS_TOKEN", null);
    }

    public Attendee getLoggedAttendee() {
        return loggedAttendee;
    }

    public String getLoggedAttendeeAuthenticationEmail() {
        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getString("SHARED_PREFERENCE_USER_EMAIL_FOR_AUTHENTICATION", null);
    }

    /**
     * Returns the stored temporary id if there is one. Otherwise it creates a 32-character hex id,
     * a 36-character UUID with its four dashes removed, and stores it so later calls return the
     * same value.
     */
    public String getSessionId() {
        String sessionId = getTempSessionId();
        if (sessionId != null){
            return sessionId;
        } else {
            sessionId = UUID.randomUUID().toString().replace("-","");
            // Storing the new id makes the session id stable across calls until it is overwritten.
            setTempSessionId(sessionId);
        }

        return sessionId;
    }

    public String getSessionToken() {
        if (contextReference.get() == null)
            return null;

        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getString("SHARED_PREFERENCE_KEY_SESSION_TOKEN", null);
    }

    /**
     * Here the state is supplied by the caller. loginToSocialNetwork passes a JSON string that
     * holds routing data plus a random state, instead of a bare random value.
     */
    public final void startFacebookAuthorization(Context context, String callBackUrl, String state, Meglink redirectMeglink) {
        facebookService = new ServiceBuilder(AppConfigurationProvider.getFacebookConsumerKey())
                .apiSecret(AppConfigurationProvider.getFacebookConsumerSecretKey())
                .scope("public_profile, email")
                .state(state)
                .callback(callBackUrl)
                .build(FacebookApi.instance());
        launchAuthorizationUrl(context, facebookService, null, redirectMeglink);
    }

    /**
     * Same stored-and-reused random state scheme as the Sollezo flow, kept under its own
     * preference key.
     */
    public final void startLinkedinAuthorization(Context context, String callBackUrl, Meglink redirectMeglink) {
        String state = ApplicationManager.getInstance(context).getAppSharedPreferences().getString("SHARED_PREFERENCE_LINKEDIN_STATE", null);
        if (TextUtils.isEmpty(state)) {
            state = RandomStringUtils.random(21, 0, 0, true, true, null, new SecureRandom());
            ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putString("SHARED_PREFERENCE_LINKEDIN_STATE", state).apply();
        }

        linkedinService = new ServiceBuilder(AppConfigurationProvider.getLinkedinConsumerKey())
                .scope("r_liteprofile r_emailaddress")
                .state(state)
                .apiSecret(AppConfigurationProvider.getLinkedinConsumerSecretKey())
                .callback(callBackUrl)
                .build(LinkedInApi20.instance());
        // The type is passed as null, so in Sollezo-only mode launchAuthorizationUrl sends this
        // URL as a registration URL.
        launchAuthorizationUrl(context, linkedinService, null, redirectMeglink);
    }

    public boolean isAccessCodeAuthenticationSuccessful() {
        if (contextReference.get() == null)
            return false;

        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getBoolean("SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL", false);
    }

    public boolean isAttendeeEmailAuthenticatedSuccessfully() {
        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getBoolean("SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL", false);
    }

    /**
     * All five conditions must hold: a session token, the signed-up, logged-in and
     * email-authenticated flags, and a loaded attendee. Clearing any one of them, for example with
     * clearLoggedAttendee, makes the attendee count as logged out.
     */
    public boolean isAttendeeLogged() {
        return (getSessionToken() != null) &&
                isAttendeeSignedUpSuccessfully() &&
                isAttendeeLoggedInSuccessfully() &&
                isAttendeeEmailAuthenticatedSuccessfully() &&
                getLoggedAttendee() != null;
    }

    public boolean isAttendeeSignedUpSuccessfully() {
        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFUL", false);
    }

    public boolean isAuthorizingWithSocial(Context context, String preferenceKey) {
        return ApplicationManager.getInstance(context).getAppSharedPreferences().getBoolean(preferenceKey, false);
    }

    /**
     * A missing preference defaults to NONE, so this is true only after setAuthenticationService
     * stored EMAIL; the name comparison ignores case.
     */
    public boolean isEmailUsedAsAuthenticationService() {
        if (contextReference.get() == null)
            return false;

        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getString("SHARED_PREFERENCE_NETWORKING_AUTHENTICATION_SERVICE", NetworkingAuthenticationService.NONE.name()).equalsIgnoreCase(NetworkingAuthenticationService.EMAIL.name());
    }

    /**
     * Identity is compared by UUID, not by object reference, so a different Attendee object with
     * the same UUID still matches.
     */
    public boolean isLoggedAttendee(Attendee attendee) {
        if (attendee == null) {
            return false;
        }

        Attendee loggedAttendee = getLoggedAttendee();
        return loggedAttendee != null && loggedAttendee.getUuid().equals(attendee.getUuid());
    }

    public boolean isLoggedAttendeeOptedOut() {
        return ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getBoolean("SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL", false);
    }

    /**
     * Treats LOGIN, GLOBIT_LOGIN and DYNAMIC_LOGIN as login; null and every sign-up type return
     * false.
     */
    public boolean isLoginNetworkingAuthenticationType(NetworkingAuthenticationType networkingAuthenticationType) {
        if (networkingAuthenticationType == null) {
            return false;
        }
        return networkingAuthenticationType.equals(NetworkingAuthenticationType.LOGIN) ||
                networkingAuthenticationType.equals(NetworkingAuthenticationType.GLOBIT_LOGIN) ||
                networkingAuthenticationType.equals(NetworkingAuthenticationType.DYNAMIC_LOGIN);
    }

    /**
     * Any exception while building the URL is printed and treated like a null URL, which
     * broadcasts SIGN_UP_LOGIN_FAILED and stops.
     */
    public final void launchAuthorizationUrl(Context context, OAuth20Service service, NetworkingAuthenticationType networkingAuthenticationType, Meglink redirectMeglink) {
        String authorizationUrl = null;

        try {
            authorizationUrl = service.getAuthorizationUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (authorizationUrl == null) {
            BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.SIGN_UP_LOGIN_FAILED));
            return;
        }

        Uri uri = Uri.parse(authorizationUrl);
        Meglink meglink = new Meglink(uri.toString());
        // The flag marks this link as the provider's sign-in web page, not an ordinary in-app
        // link.
        meglink.setIsSocialLoginWebsite(true);

        //Add meglink to app
        Bundle bundle = new Bundle();
        // The bundle is only used by the non-Sollezo-only branch below, which opens the page
        // through FragmentLauncher.
        bundle.putParcelable("MEGLINK_BUNDLE", meglink);
        bundle.putParcelable("REDIRECT_MEGLINK", redirectMeglink);

        // In Sollezo-only mode the URL goes out as a broadcast, as a login URL or otherwise a
        // registration URL. In other modes the context is cast to Activity, so callers must pass
        // an Activity there.
        if (AppConfigurationProvider.isSollezoOnly()) {
            if (getInstance(context).isLoginNetworkingAuthenticationType(networkingAuthenticationType)) {
                BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.SOCIAL_LOGIN_URL, meglink));
            } else {
                BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.SOCIAL_REGISTRATION_URL, meglink));
            }
        } else {
            FragmentLauncher.handleMeglink((Activity) context, bundle);
        }
    }

    public final void saveLoggedAttendeeJson(JSONObject json) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putString("SHARED_PREF_LOGGED_ATTENDEE", json.toString()).apply();
    }

    public void setAuthenticationService(NetworkingAuthenticationService networkingAuthenticationService) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putString("SHARED_PREFERENCE_NETWORKING_AUTHENTICATION_SERVICE", networkingAuthenticationService.name()).apply();
    }

    /**
     * Leaves loggedAttendee unchanged when nothing is stored or the stored JSON fails to parse.
     */
    public void loadLoggedAttendeeFromDisk() {
        String attendeeAsStringJson = ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().getString("SHARED_PREF_LOGGED_ATTENDEE", null);

        if (attendeeAsStringJson == null) {
            return;
        }

        try {
            JSONObject attendeeJson = new JSONObject(attendeeAsStringJson);
            loggedAttendee = Attendee.attendeeFromJSON(contextReference.get(), attendeeJson);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public boolean loggedAttendeeHasImage() {
        return loggedAttendee != null && !TextUtils.isEmpty(loggedAttendee.getDetailImageUrl()) && loggedAttendee.getDetailImageUrl() != null;
    }

    /**
     * Marks the provider's authorization as in progress under preferenceKey, then picks that
     * provider's configured callback URL. EMAIL and NONE have no callback URL, so for them nothing
     * else happens.
     */
    public void loginToSocialNetwork(Context appContext, String preferenceKey, NetworkingAuthenticationService networkingAuthenticationService, NetworkingAuthenticationType networkingAuthenticationType, Meglink redirectMeglink) {
        NetworkingManager.getInstance(appContext).setSocialAuthorizationInProgress(appContext, preferenceKey, true);

        Event event = EventsManager.getInstance().getCurrentEvent();
        String eventIdentifier = null;
        if (event != null) {
            eventIdentifier = event.getIdentifier();
        }

        String serviceCallBackUrl = null;
        if (networkingAuthenticationService.equals(NetworkingAuthenticationService.LINKEDIN)) {
            serviceCallBackUrl = AppConfigurationProvider.getNetworkingLinkedinCallBackUrl();
        } else if (networkingAuthenticationService.equals(NetworkingAuthenticationService.FACEBOOK)) {
            serviceCallBackUrl = AppConfigurationProvider.getNetworkingFacebookCallBackUrl();
        } else if (networkingAuthenticationService.equals(NetworkingAuthenticationService.SOLLEZO)) {
            serviceCallBackUrl = AppConfigurationProvider.getNetworkingSollezoCallBackUrl();
        }

        if (serviceCallBackUrl != null) {
            // Facebook keeps its configured callback URL unchanged and carries the routing data in
            // its state instead. The other providers get that data as query parameters on a
            // rebuilt callback URL.
            if (!networkingAuthenticationService.equals(NetworkingAuthenticationService.FACEBOOK)) {
                boolean isSollezoService = networkingAuthenticationService.equals(NetworkingAuthenticationService.SOLLEZO);
                String scheme = serviceCallBackUrl.substring(0, serviceCallBackUrl.indexOf("/") - 1);
                if (TextUtils.isEmpty(scheme)) {
                    scheme = "https";
                }
                String authority = serviceCallBackUrl.substring(serviceCallBackUrl.indexOf("/") + 2);
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(scheme)
                        .authority(authority);
                // LinkedIn gets an empty path segment, which adds a trailing slash after the
                // authority; the Sollezo URL does not get one.
                if (!isSollezoService) {
                    builder.appendPath("");
                }
                // scheme
                builder.appendQueryParameter("scheme", ApplicationManager.getInstance(appContext).getApplicationScheme());
                // EVENT_IDENTIFIER
                builder.appendQueryParameter("EVENT_IDENTIFIER", eventIdentifier);
                // Authentication type to know what view to show
                if (networkingAuthenticationType != null) {
                    // Lower-cased with Locale.ROOT so the value does not depend on the device
                    // language; for example, DYNAMIC_LOGIN becomes "dynamic_login".
                    builder.appendQueryParameter("redirectScreen", networkingAuthenticationType.name().toLowerCase(Locale.ROOT));
                }
                // Redirection meglink to go to when we log in
                if (redirectMeglink != null) {
                    builder.appendQueryParameter("REDIRECT_MEGLINK", redirectMeglink.getLink());
                }
                // Authentication service
                builder.appendQueryParameter("service", networkingAuthenticationService.name().toLowerCase(Locale.ROOT));
                // For sollezo outside sollezo-only mode, ask for the link to switch between login and register
                if (isSollezoService && !AppConfigurationProvider.isSollezoOnly()) {
                    builder.appendQueryParameter("show_switch_link", null);
                }
                // The rebuilt URL replaces the configured one and is passed to the provider as the
                // OAuth callback.
                serviceCallBackUrl = builder.build().toString();
            }

            if (networkingAuthenticationService.equals(NetworkingAuthenticationService.LINKEDIN)) {
                startLinkedinAuthorization(appContext, serviceCallBackUrl, redirectMeglink);
            } else if (networkingAuthenticationService.equals(NetworkingAuthenticationService.SOLLEZO)) {
                startSollezoAuthorization(appContext, serviceCallBackUrl, networkingAuthenticationType, redirectMeglink);
            } else if (networkingAuthenticationService.equals(NetworkingAuthenticationService.FACEBOOK)) {
                // Facebook gets the same stored-and-reused random state, but it is wrapped in a
                // JSON object together with the routing data that the other providers carry in the
                // URL.
                String state = ApplicationManager.getInstance(appContext).getAppSharedPreferences().getString("SHARED_PREFERENCE_FACEBOOK_STATE", null);
                if (TextUtils.isEmpty(state)) {
                    state = RandomStringUtils.random(21, 0, 0, true, true, null, new SecureRandom());
                    ApplicationManager.getInstance(appContext).getAppSharedPreferences().edit().putString("SHARED_PREFERENCE_FACEBOOK_STATE", state).apply();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("scheme", ApplicationManager.getInstance(appContext).getApplicationScheme());
                    jsonObject.put("EVENT_IDENTIFIER", eventIdentifier);
                    jsonObject.put("redirectScreen", networkingAuthenticationType != null ? networkingAuthenticationType.name().toLowerCase(Locale.ROOT) : null);
                    jsonObject.put("REDIRECT_MEGLINK", redirectMeglink);
                    jsonObject.put("service", networkingAuthenticationService.name().toLowerCase(Locale.ROOT));
                    jsonObject.put("state", state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The whole JSON text is used as the OAuth state parameter.
                startFacebookAuthorization(appContext, serviceCallBackUrl, jsonObject.toString(), redirectMeglink);
            }
        }
    }

    public void setTempSessionId(String sessionId) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putString("SHARED_PREFERENCE_KEY_TEMP_SESSION_ID", sessionId).apply();
    }

    /**
     * Both device actions run only while isAttendeeLogged holds, so unregistering after the login
     * flags have been cleared sends nothing.
     */
    public void unregisterDeviceFromNetworking() {
        if (!getInstance(contextReference.get()).isAttendeeLogged()) {
            return;
        }
        NetworkingCall.registerUnregisterDevice(contextReference.get(), NETWORK_DEVICE_ACTION.UNREGISTER);
    }

    public void registerDeviceToNetworking() {
        if (!getInstance(contextReference.get()).isAttendeeLogged()) {
            return;
        }
        NetworkingCall.registerUnregisterDevice(contextReference.get(), NETWORK_DEVICE_ACTION.REGISTER);
    }

    /**
     * Resets the Social Authorization in Progress flags
     */
    public void resetAllSocialAuthorizationInProgress(Context appContext) {
        // Clears the in-progress flag for every provider that has an OAuth flow here: LinkedIn,
        // Facebook and Sollezo.
        NetworkingManager.getInstance(appContext).setSocialAuthorizationInProgress(appContext, "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false);
        NetworkingManager.getInstance(appContext).setSocialAuthorizationInProgress(appContext, "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS", false);
        NetworkingManager.getInstance(appContext).setSocialAuthorizationInProgress(appContext, "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS", false);
    }

    public void setAccessCodeAuthenticationSuccessful(boolean isSuccessful) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL", isSuccessful).apply();
    }

    public void setAttendeeEmailAuthenticatedSuccessfully(boolean isAuthenticated) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL", isAuthenticated).apply();
    }

    /**
     * Sets three flags to the same value. The login flag is left unchanged, so it is set
     * separately through setAttendeeLoggedInSuccessfully.
     */
    public void setAttendeeFullyAuthenticatedSuccessful(boolean isSuccessful) {
        setAccessCodeAuthenticationSuccessful(isSuccessful);
        setAttendeeSignedUpSuccessfully(isSuccessful);
        setAttendeeEmailAuthenticatedSuccessfully(isSuccessful);
    }

    public void setAttendeeLoggedInSuccessfully(boolean isSuccessful) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFUL", isSuccessful).apply();
    }

    public void setAttendeeSignedUpSuccessfully(boolean isSuccessful) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFUL", isSuccessful).apply();
    }

    public void setSollezoAccessToken(String accessToken) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putString("SHARED_PREFERENCE_SOLLEZO_ACCESS_TOKEN", accessToken).apply();
    }

    public void setLoggedAttendee(Attendee loggedAttendee) {
        this.loggedAttendee = loggedAttendee;
    }

    public void setLoggedAttendeeAuthenticationEmail(String email) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putString("SHARED_PREFERENCE_USER_EMAIL_FOR_AUTHENTICATION", email).apply();
    }

    public void setLoggedAttendeeOptedOut(boolean isOptedOut) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL", isOptedOut).apply();
    }

    public void setSessionToken(String sessionToken) {
        ApplicationManager.getInstance(contextReference.get()).getAppSharedPreferences().edit().putString("SHARED_PREFERENCE_KEY_SESSION_TOKEN", sessionToken).apply();
    }

    public void setSocialAuthorizationInProgress(Context context, String preferenceKey, boolean isAuthorizing) {
        ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putBoolean(preferenceKey, isAuthorizing).apply();
    }

    /**
     * A null URI counts as a match. Otherwise any listed substring matches; "meeting" alone
     * already covers "meetings", so a URI such as "x/meetings/1" returns true.
     */
    public boolean shouldDisplayOptOutScreen(String uri) {
        return uri == null || uri.contains("opt_in") || uri.contains("attendees/collection") || uri.contains("attendee/collection") || uri.contains("meetings") || uri.contains("meeting");
    }

    /**
     * Second half of the social flow. It reuses the service field set by the matching
     * start*Authorization call; if that field is still null, the background step returns an empty
     * bundle.
     */
    public void signUpOrLoginWithSocial(Context appContext, Meglink meglink, NetworkingAuthenticationType networkingAuthenticationType, NetworkingAuthenticationService networkingAuthenticationService) {
        String preferenceKey = null;
        OAuth20Service socialService = null;
        if (networkingAuthenticationService.equals(NetworkingAuthenticationService.SOLLEZO)) {
            socialService = (AppConfigurationProvider.isSollezoOnly() && NetworkingManager.getInstance(appContext).isSignUpAuthenticationType(networkingAuthenticationType)) ? sollezoRegisterService : sollezoLoginService;
            preferenceKey = "SHARED_PREFERENCE_SOLLEZO_AUTHORIZATION_IN_PROGRESS";
        } else if (networkingAuthenticationService.equals(NetworkingAuthenticationService.FACEBOOK)) {
            socialService = facebookService;
            preferenceKey = "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS";
        } else if (networkingAuthenticationService.equals(NetworkingAuthenticationService.LINKEDIN)) {
            socialService = linkedinService;
            preferenceKey = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
        }

        // Reset the authorization in progress flag
        NetworkingManager.getInstance(appContext).setSocialAuthorizationInProgress(appContext, preferenceKey, false);

        if (meglink == null) {
            return;
        }

        final OAuth20Service oauthSocialService = socialService;
        // The code is read from the "code" parameter first and falls back to "authorizationCode"
        // when that is empty.
        String encodedAuthorizationCode = meglink.getMeglinkParameterValue("code");
        if (TextUtils.isEmpty(encodedAuthorizationCode)) {
            encodedAuthorizationCode = meglink.getMeglinkParameterValue("authorizationCode");
        }

        final String authorizationCode = encodedAuthorizationCode;
        // The token exchange and sign-up call only run when the context is a BaseActivity; any
        // other context ends the method here.
        if (appContext instanceof BaseActivity) {
            new AsyncJob.AsyncJobBuilder<Bundle>().doInBackground(() -> {
                Bundle socialJsonBundle = new Bundle();
                if (oauthSocialService != null) {
                    // Network token exchange done off the main thread; its result bundle is then
                    // handed to NetworkingCall.signupAndLogin in doWhenFinished.
                    socialJsonBundle = NetworkingCallUtils.getSignupAndLoginAccessAndRefreshToken(networkingAuthenticationService, oauthSocialService, authorizationCode);
                }
                return socialJsonBundle;
            }).doWhenFinished((AsyncJob.AsyncResultAction<Bundle>) socialJsonBundle -> {
                // Copy the received tokens
                final String accessToken = socialJsonBundle.getString("access_token");
                final String refreshToken = socialJsonBundle.getString("refresh_token");
                Bundle userJsonBundle = new Bundle();
                if (!TextUtils.isEmpty(accessToken)) {
                    userJsonBundle.putString("access_token", accessToken);
                }
                if (!TextUtils.isEmpty(refreshToken)) {
                    userJsonBundle.putString("refresh_token", refreshToken);
                }
                NetworkingCall.signupAndLogin(appContext, socialJsonBundle, networkingAuthenticationService, networkingAuthenticationType);
            }).create().start();
        }
    }

    /**
     * Keeps three copies in step: the in-memory field, the saved JSON that
     * loadLoggedAttendeeFromDisk reads back, and the attendee database row.
     */
    public void updateLoggedAttendee(Attendee attendee, JSONObject attendeeDataJson) {
        setLoggedAttendee(attendee);
        saveLoggedAttendeeJson(attendeeDataJson);
        AttendeeQueries.getInstance(contextReference.get()).insertOrUpdateAttendee(attendee);
        // The app-wide email notification setting is the inverse of the attendee's
        // "email_opted_out" value.
        boolean isEmailNotificationsOptedOut = Utils.getBooleanFromJSON(attendeeDataJson, "email_opted_out");
        EventsManager.getInstance().setEmailNotificationsEnabled(!isEmailNotificationsOptedOut);
    }

    /**
     * Same UUID comparison as the Attendee overload, for callers that hold only the UUID.
     */
    public boolean isLoggedAttendee(String attendeeUuid) {
        if (attendeeUuid == null) {
            return false;
        }

        Attendee loggedAttendee = getLoggedAttendee();
        return loggedAttendee != null && loggedAttendee.getUuid().equals(attendeeUuid);
    }
}
