/*
 * Ends a networking session by resetting the logged attendee's authentication state across several
 * managers, removing session preferences, cookies, web storage and local networking tables, and
 * then reinstalling default permissions. It rebuilds the UI by clearing fragment stacks,
 * restarting the app when app-level login is enabled, and broadcasting menu, shortcut and logout
 * events. Opt-in and opt-out toggle the attendee's opted-out flag and connect or disconnect
 * messaging. All three entry points first log an analytics event through logNetworkingEvent, which
 * reads the logged attendee, so that logging must happen before the attendee is cleared.
 */
package com.sollezo.nativenetworking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebStorage;

import androidx.work.OneTimeWorkRequest;

import com.sollezo.ApplicationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.favorites.NotesManager;
import com.sollezo.favorites.SessionReminderManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.favorites.workers.CopyFavoritesFromDBWorker;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.MeetingQueries;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.nativenetworking.messaging.NetworkingMessagingManager;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.push.sync.SyncMessagesManager;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.Utils;

/**
 * Provides networking opt-in, opt-out and logout utilities.
 */
public class NetworkingLogoutUtils {

    /**
     * Logout from networking
     */
    public static void logoutUser(Activity activity) {
        // Logged first because the event links to the logged attendee, which is set to null a few
        // lines later.
        logNetworkingEvent(activity, "logout");

        // Runs while the session token and logged attendee are still set, before the setters below
        // clear them.
        NetworkingManager.getInstance(activity).unregisterDeviceFromNetworking();
        NetworkingManager.getInstance(activity).setLoggedAttendee(null);
        NetworkingManager.getInstance(activity).setSessionToken(null);
        NetworkingManager.getInstance(activity).setTempSessionId(null);
        NetworkingManager.getInstance(activity).setAuthenticationService(NetworkingManager.NetworkingAuthenticationService.NONE);
        NetworkingManager.getInstance(activity).setAccessCodeAuthenticationSuccessful(false);
        NetworkingManager.getInstance(activity).setAttendeeSignedUpSuccessfully(false);
        NetworkingManager.getInstance(activity).setAttendeeLoggedInSuccessfully(false);
        NetworkingManager.getInstance(activity).setSollezoAccessToken(null);
        NetworkingManager.getInstance(activity).setLoggedAttendeeAuthenticationEmail(null);
        NetworkingManager.getInstance(activity).setAttendeeEmailAuthenticatedSuccessfully(false);
        NetworkingManager.getInstance(activity).setAttendeeFullyAuthenticatedSuccessful(false);

        PermissionsManager.getInstance(activity).setDefaultPermissionsEtag(null);
        PermissionsManager.getInstance(activity).setPermissionsEtag(null);
        SyncMessagesManager.getInstance(activity).setPushMessagesEtag(null);
        // Sync is switched back on for the logged-out state.
        SyncManager.getInstance(activity).setSyncEnabled(true);

        // Clear Shared preferences which were used during Networking session
        clearSessionPreferences(activity);
        // Both the native cookies and the WebView's stored data are cleared, so web content no
        // longer holds session data.
        Utils.clearCookies(activity);
        WebStorage.getInstance().deleteAllData();

        // Messaging is disconnected before the message and meeting tables are wiped.
        NetworkingMessagingManager.getInstance(activity).disconnect(true);
        DatabaseUtils.deleteEventNewsTableContents(activity);
        ScansQueries.getInstance(activity).deleteScanTableContents();

        AttendeeQueries.getInstance(activity).deleteAttendeeDatabaseContents();
        MessageQueries.getInstance(activity).deleteAllMessages();
        MeetingQueries.getInstance(activity).deleteAllMeetings();
        SessionReminderManager.getInstance(activity).deleteSesssionReminders();
        FavoritesManager.getInstance(activity).deleteFavorites();
        //copy favorites from the DB
        if(activity instanceof BaseActivity) {
            // The copy is queued only when the activity is a BaseActivity, because the WorkManager
            // is reached through it; otherwise favorites stay empty after the deletion above. The
            // worker runs later, after the deletion has already been issued.
            OneTimeWorkRequest copyFavoritesFromDBWorkerRequest = new OneTimeWorkRequest.Builder(CopyFavoritesFromDBWorker.class).build();
            ((BaseActivity)activity).getWorkManager().enqueue(copyFavoritesFromDBWorkerRequest);
        }
        NotesManager.getInstance(activity).deleteNotes();
        NetworkingManager.getInstance(activity).clearLoggedAttendee();
        SyncManager.getInstance(activity).resetSyncManager();

        // The permission file is deleted and then reinstalled; the permission etags were already
        // nulled near the start of logout.
        PermissionsManager.getInstance(activity).deletePermissionFile();
        PermissionsManager.getInstance(activity).installPermissions(true);

        // Networking fragments are removed before the whole back stack is cleared, so no
        // networking screen stays reachable.
        NetworkingFragmentUtils.removeAllNetworkingFragmentsFromStack(activity);
        FragmentUtils.clearFragmentBackStack(activity);

        // The restart happens only with app-level login; in either case the broadcasts below are
        // still sent.
        if (AppConfigurationProvider.isAppLevelLoginEnabled()) {
            MainUtils.restartApplication(activity);
        }

        // Listeners refresh the shortcuts and menu, which depend on the logged-in state.
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER);
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
        BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.NETWORKING_LOGOUT_SUCCESSFUL);
        OnScreenLogging.logOnScreen("NETWORKING_LOGOUT_SUCCESSFUL");
    }

    /**
     * Clears all networking session explicit preferences from Shared Preferences.
     */
    public static void clearSessionPreferences(Context context) {
        // All keys are removed through one editor, and apply() makes the removals visible in
        // memory at once while writing to disk in the background.
        SharedPreferences preferences = ApplicationManager.getInstance(context).getAppSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("SHARED_PREFERENCE_SOLLEZO_ACCESS_TOKEN");
        editor.remove("SHARED_PREFERENCE_KEY_SESSION_TOKEN");
        editor.remove("SHARED_PREFERENCE_KEY_TEMP_SESSION_ID");
        editor.remove("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME");
        editor.remove("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS");
        editor.remove("SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS");
        editor.remove("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS");
        editor.remove("SHARED_PREFERENCE_ACCESS_CODE_SUCCESSFUL");
        editor.remove("SHARED_PREFERENCE_SIGNUP_SUCCESSFUL");
        editor.remove("SHARED_PREFERENCE_LOGIN_SUCCESSFUL");
        editor.remove("SHARED_PREFERENCE_EMAIL_AUTHENTICATION_SUCCESSFUL");
        editor.remove("SHARED_PREFERENCE_OPT_OUT_SUCCESSFUL");
        editor.remove("PREFERENCE_SYNC");
        editor.remove("SHARED_PREFERENCE_SYNC_OFFLINE_REMINDER");
        editor.remove("SHARED_PREFERENCE_SYNC_LOGIN_REMINDER");
        editor.remove("SHARED_PREFERENCE_LAST_SYNC_TIMESTAMP");
        editor.remove("SHARED_PREF_LOGGED_ATTENDEE");

        // Removing a key that is not present does nothing, so this can also run when no session
        // exists.
        editor.remove("SYNC_SCANS_ETAG");
        editor.remove("DEFAULT_PERMISSIONS_ETAG");
        editor.remove("PERMISSIONS_ETAG");

        editor.apply();
    }

    /**
     * Sends a "networking" event with the given action, attaching a meglink to the logged
     * attendee's detail view, or null when nobody is logged in.
     */
    public static void logNetworkingEvent(Activity activity, String action) {
        Attendee loggedAttendee = NetworkingManager.getInstance(activity).getLoggedAttendee();
        LoggingUtils.logEvent(activity, null, "networking", action,
                loggedAttendee != null ? MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, loggedAttendee.getUuid()) : null);
    }

    /**
     * Handle Opting in the logged user.
     */
    public static void handleNetworkingOptIn(Activity activity) {
        // A null activity returns without logging or changing any state.
        if (activity == null) {
            return;
        }

        logNetworkingEvent(activity, "opt_in");

        // The opted-out flag is cleared before reconnecting to the messaging server.
        NetworkingManager.getInstance(activity).setLoggedAttendeeOptedOut(false);
        NetworkingMessagingManager.getInstance(activity).connectToMessagingServerImmediate();
    }

    /**
     * Handle Opting out logged user.
     */
    public static void handleNetworkingOptOut(Activity activity) {
        // A null activity returns without logging or changing any state.
        if (activity == null) {
            return;
        }

        logNetworkingEvent(activity, "opt_out");

        // The flag is set first, then messaging is disconnected and networking screens are removed
        // from the stack.
        NetworkingManager.getInstance(activity).setLoggedAttendeeOptedOut(true);
        NetworkingMessagingManager.getInstance(activity).disconnect(true);
        NetworkingFragmentUtils.removeAllNetworkingFragmentsFromStack(activity);
    }
}
