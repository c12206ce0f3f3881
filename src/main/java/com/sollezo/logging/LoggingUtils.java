/*
 * Builds analytics parameter bundles, sends them to Firebase Analytics, echoes events to the
 * on-screen log, and assembles a support email with device details and a logcat dump. logEvent is
 * the usual entry point: it logs on screen, then, only if analytics is enabled, calls
 * logFirebaseEvent. That method gets its parameters from buildBundle, which stores each value
 * through putSplitString so that long strings are cut into 100-character pieces. sendLogcatMail
 * always casts the given Context to Activity, and logFirebaseEvent does so when a screen is given,
 * so callers must pass an Activity there.
 */
package com.sollezo.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollezo.ApplicationManager;
import com.sollezo.Installation;
import com.sollezo.LocalizationManager;
import com.sollezo.crashmanager.CrashUtils;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.MainUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.TimeZone;

public class LoggingUtils {

    /**
     * These names serve both as bundle parameter keys in buildBundle and as user property names in
     * logFirebaseEvent.
     */
    public static String actionKey = "action";
    public static String targetKey = "target";
    public static String target2Key = "target2";
    public static String versionKey = "version";
    public static String eventIdentifierKey = "event_identifier";
    public static String appIdentifierKey = "app_identifier";
    public static String codeVersionKey = "code_version";
    public static String categoryKey = "category";
    public static String environmentKey = "environment";
    public static String screenKey = "screen";

    // Stores the first 100 characters under keyA and the next 100 under keyB (if given).
    public static void putSplitString(String keyA, String keyB, String string, Bundle bundle){
        // A null value or a null primary key adds nothing to the bundle.
        if(string == null){
            return;
        }

        if(keyA == null){
            return;
        }

        if(bundle == null) {
            bundle = new Bundle();
        }

        // Trimming happens before the length check, so surrounding whitespace does not count
        // toward the limit; a string of exactly 100 characters takes the else branch, but keyA
        // still receives all of it.
        string = string.trim();
        if(string.length() < 100){
            bundle.putString(keyA, string);
        }else{
            bundle.putString(keyA, string.substring(0, 100));

            // With no second key, anything past character 100 is dropped without a crash report.
            if(keyB == null){
                return;
            }

            // The end index is the smaller of 200 and the length. A 150-character value puts
            // characters 100 to 149 under keyB. A 250-character value puts characters 100 to 199
            // there, drops the last 50 and triggers the report below.
            int maxLength = 200;

            bundle.putString(keyB, string.substring(100, (maxLength < string.length()) ? maxLength : string.length()));

            if(string.length() > 200){
                // The report carries the whole trimmed string, not just the dropped tail.
                CrashUtils.sendCrashReport("Warning message: Analytics value too long!", string);
            }
        }
    }

    /**
     * Collects the parameters for one analytics event into a new bundle, where any optional
     * argument left null adds no entry and the version parameter is always the fixed value 2.0.
     * The meglink is passed through MeglinkUtils.constructMeglinkWithEventIdentifier and may span
     * target and target2; every other value is limited to its first 100 characters.
     */
    public static Bundle buildBundle(Context context, String screen, String category, String action, String meglink){
        Bundle bundle = new Bundle();

        if(meglink != null){
            putSplitString(targetKey, target2Key, MeglinkUtils.constructMeglinkWithEventIdentifier(meglink), bundle);
        }

        putSplitString(versionKey, null, "2.0", bundle);

        if(action != null){
            putSplitString(actionKey, null, action, bundle);
        }

        // With no current event, the event_identifier parameter is omitted.
        String eventIdentifier = (EventsManager.getInstance().getCurrentEvent() == null) ? null : EventsManager.getInstance().getCurrentEvent().getIdentifier();
        if(eventIdentifier != null){
            putSplitString(eventIdentifierKey, null, eventIdentifier, bundle);
        }

        // These three values come from ApplicationManager and are added on every call unless the
        // returned value is null.
        putSplitString(appIdentifierKey, null, ApplicationManager.getInstance(context).getApplicationIdentifier(), bundle);
        putSplitString(codeVersionKey, null, ApplicationManager.getInstance(context).getApplicationBranch(), bundle);
        putSplitString(environmentKey, null, ApplicationManager.getInstance(context).getEnvironment(), bundle);

        if(category != null){
            putSplitString(categoryKey, null, category, bundle);
        }

        if (screen != null) {
            putSplitString(screenKey, null, screen, bundle);
        }

        return bundle;
    }

    /**
     * Sends one Firebase event, with the bundle from buildBundle, and sets the event, app, code
     * version and environment user properties again on every call. Nothing is sent when action or
     * context is null or analytics is disabled.
     */
    public static void logFirebaseEvent(String screen, String category, String action, String meglink, Context context) {
        if (action == null) {
            return;
        }

        if(context == null){
            return;
        }

        if (!EventsManager.getInstance().isAnalyticsEnabled()) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = buildBundle(context, screen, category, action, meglink);

        // Without a current event, this call leaves the event identifier user property untouched.
        Event event = EventsManager.getInstance().getCurrentEvent();

        if (event != null) {
            String identifier = event.getIdentifier();
            firebaseAnalytics.setUserProperty(eventIdentifierKey, identifier);
        }

        firebaseAnalytics.setUserProperty(appIdentifierKey, ApplicationManager.getInstance(context).getApplicationIdentifier());

        String branch = ApplicationManager.getInstance(context).getApplicationBranch();
        firebaseAnalytics.setUserProperty(codeVersionKey, branch);

        String environment = ApplicationManager.getInstance(context).getEnvironment();
        firebaseAnalytics.setUserProperty(environmentKey, environment);

        if (screen != null) {
            // This is the only cast to Activity here, so callers that pass a screen must supply an
            // Activity.
            firebaseAnalytics.setCurrentScreen((Activity) context, screen, null);
        }

        // The action string itself is the Firebase event name, not only a parameter.
        firebaseAnalytics.logEvent(action, bundle);
    }

    /**
     * Writes a short text to the on-screen log whether or not analytics is enabled, then forwards
     * to logFirebaseEvent with the meglink run through constructMeglinkWithEventIdentifier; a null
     * context returns at once.
     */
    public static void logEvent(Context context, String screen, String category, String action, String meglink){
        if(context == null) return;

        String strOnScreenLog = null;
        // The on-screen text is whichever of action and meglink is non-empty, or both joined with
        // a colon: action open and meglink abc give open:abc. If both are empty, nothing is logged
        // on screen.
        if (TextUtils.isEmpty(action)) {
            strOnScreenLog = meglink;
        } else if (TextUtils.isEmpty(meglink)) {
            strOnScreenLog = action;
        } else if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(meglink)) {
            strOnScreenLog = action.concat(":").concat(meglink);
        }

        if (!TextUtils.isEmpty(strOnScreenLog)) {
            OnScreenLogging.logOnScreen(strOnScreenLog);
        }

        // Only the Firebase step depends on this flag.
        if(!EventsManager.getInstance().isAnalyticsEnabled()){ return; }

        logFirebaseEvent(screen, category, action, MeglinkUtils.constructMeglinkWithEventIdentifier(meglink), context);
    }

    /**
     * Records a send_support_email analytics event, dumps the device log into logcat.txt and
     * gathers device, account and configuration details into a plain-text body. It then opens a
     * chooser to send them with the log file attached. The context must be an Activity, because it
     * is cast for the version lookup, the attachment URI and starting the chooser.
     */
    public static void sendLogcatMail(Context context) {
        logEvent(context, MeglinkUtils.MEGLINK_SUPPORT, "export", "send_support_email", null);

        /***** Error logging: START ******/

        File logcatFile = LogcatToFile.getInstance().getLogcatFile();
        // If the log file could not be created, no email is offered at all, not even one without
        // the attachment.
        if(logcatFile == null) return;

        try {
            // The logcat process is not waited for; with -d it writes the current log to the file
            // and then exits.
            Runtime.getRuntime().exec("logcat -d -f " + logcatFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        /***** Error logging: END ******/

        /***** Email construction: START ******/

        final String event_confID = (EventsManager.getInstance().getCurrentEvent() != null) ? EventsManager.getInstance().getCurrentEvent().getIdentifier() : "";

        String appTitle = MainUtils.getAppTitle();

        String object_mail = appTitle + " : Application report for '" + event_confID + "' event.";
        String[] to_address = {"support@mail.example"};

        /** LOG INFO */
        String device_name = MainUtils.getDeviceName();
        String app_identifier = ApplicationManager.getInstance(context).getApplicationIdentifier();
        String app_version = MainUtils.getApplicationVersionName((Activity)context);
        int code_version = MainUtils.currentVersionCode(context);
        String environment = ApplicationManager.getInstance(context).getEnvironment();
        String branch = ApplicationManager.getInstance(context).getApplicationBranch();
        String db_version = DatabaseUtils.getDatabaseVersion(context);
        // Push registration values are read straight from the app's shared preferences, where
        // missing keys give null or false.
        String deviceToken = ApplicationManager.getInstance(context).getAppSharedPreferences().getString("SHARED_PREFS_DEVICE_TOKEN", null);
        String installationId = Installation.id(context);
        boolean isRegistered = ApplicationManager.getInstance(context).getAppSharedPreferences().getBoolean("SHARED_PREFS_DEVICE_TOKEN_REGISTERED", false);
        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
        String accessToken = NetworkingManager.getInstance(context).getSollezoAccessToken();
        String deviceArn = ApplicationManager.getInstance(context).getAppSharedPreferences().getString("SHARED_PREFS_KEY_ENDPOINT_ARN", null);
        // The SNS topic is only looked up when an event is current.
        String currentEventSnsTopic = (EventsManager.getInstance().getCurrentEvent() != null) ? CurrentEventConfigurationProvider.getSnsTopic() : null;
        String deviceId = SyncManager.getInstance(context).getSyncDevice();
        String deviceLanguage = LocalizationManager.getDeviceLanguage();
        // requireNonNull throws NullPointerException if no locale is returned, which aborts the
        // whole email.
        String currentLocale = Objects.requireNonNull(LocalizationManager.getCurrentLocale(context)).toString();
        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneDisplayName = timeZone.getDisplayName(false, TimeZone.SHORT);

        StringBuilder finalBody = new StringBuilder("\n");

        // Null and empty values are shown as "NULL". The session and access tokens are secrets, so
        // only whether they are set is shown.
        finalBody.append("Device name: " + (TextUtils.isEmpty(device_name) ? "NULL" : device_name) + "\n\n");
        finalBody.append("App Identifier: " + (TextUtils.isEmpty(app_identifier) ? "NULL" : app_identifier) + "\n\n");
        finalBody.append("App Version: " + (TextUtils.isEmpty(app_version) ? "NULL" : app_version) + "\n\n");
        finalBody.append("Code Version: " + code_version + "\n\n");
        finalBody.append("Environment: " + (TextUtils.isEmpty(environment) ? "NULL" : environment) + "\n\n");
        finalBody.append("Branch: " + (TextUtils.isEmpty(branch) ? "NULL" : branch) + "\n\n");
        finalBody.append("Content Version: " + (TextUtils.isEmpty(db_version) ? "NULL" : db_version) + "\n\n");
        finalBody.append("Device Token: " + (TextUtils.isEmpty(deviceToken) ? "NULL" : deviceToken) + "\n\n");
        finalBody.append("Installation ID: " + (TextUtils.isEmpty(installationId) ? "NULL" : installationId) + "\n\n");
        finalBody.append("Device Registered: " + isRegistered + "\n\n");
        finalBody.append("Session Token: " + (TextUtils.isEmpty(sessionToken) ? "NULL" : "SET") + "\n\n");
        finalBody.append("Sollezo access token: " + (TextUtils.isEmpty(accessToken) ? "NULL" : "SET") + "\n\n");
        finalBody.append("ARN: " + (TextUtils.isEmpty(deviceArn) ? "NULL" : deviceArn) + "\n\n");
        finalBody.append("Event ARN: " + (TextUtils.isEmpty(currentEventSnsTopic) ? "NULL" : currentEventSnsTopic) + "\n\n");
        finalBody.append("Device ID: " + (TextUtils.isEmpty(deviceId) ? "NULL" : deviceId) + "\n\n");
        finalBody.append("Device Language: " + (TextUtils.isEmpty(deviceLanguage) ? "NULL" : deviceLanguage) + "\n\n");
        finalBody.append("Current Locale: " + (TextUtils.isEmpty(currentLocale) ? "NULL" : currentLocale) + "\n\n");
        // This line ends with a single newline, so Timezone ID follows it with no blank line
        // between.
        finalBody.append("Default TimeZone: " + (TextUtils.isEmpty(timeZoneDisplayName) ? "NULL" : timeZoneDisplayName) + "\n");
        // The triple newline separates the details from the package version list below.
        finalBody.append("Timezone ID: " + timeZone.getID() + "\n\n\n");

        // App-wide packages are listed first, then the current event's packages when an event is
        // current, each as name:version.
        for(String packageName : EventsManager.appPackageNames){
            String packageVersion = Integer.toString(EventsManager.getInstance().getConfiguration(packageName).getPackageVersion());
            finalBody.append(packageName + ":" + packageVersion + "\n");
        }

        if(EventsManager.getInstance().getCurrentEvent() != null){
            for(String packageName : Event.packageNames){
                String packageVersion = Integer.toString(EventsManager.getInstance().getCurrentEvent().getConfiguration(packageName).getPackageVersion());
                finalBody.append(packageName + ":" + packageVersion + "\n");
            }
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to_address);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "File Attached!\n\n" + finalBody.toString());
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriFromFile((Activity)context, logcatFile));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, object_mail);

        // Grants the app picked from the chooser read access to the attachment URI set above.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ((Activity)context).startActivityForResult( Intent.createChooser(emailIntent, "Send information..."), 0);
        /***** Email construction: END ******/
    }
}
