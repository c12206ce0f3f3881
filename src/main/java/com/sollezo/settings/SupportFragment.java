/*
 * Builds a read-only diagnostics screen in onCreate. It reads device, app, token, locale and
 * timezone values from several managers and shared preferences, and lists them under an
 * application information category. A second category lists package versions, and a third holds
 * one entry that calls LoggingUtils.sendLogcatMail. All values are read once when the fragment is
 * created, so the screen shows a snapshot until it is rebuilt. The appLevel flag, set through
 * setAppLevel before onCreate, decides whether per-event package versions are listed.
 */
package com.sollezo.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.sollezo.ApplicationManager;
import com.sollezo.Installation;
import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.OrientationUtils;

import java.util.TimeZone;

import unnamed.InfoPreferenceFactory;

public class SupportFragment extends BasePreferenceFragment {
    /**
     * When an event is current, onCreate extends this to "event_" plus the event identifier plus
     * "_"; for example, identifier 42 gives event_42_.
     */
    public String eventKeyPrefix = "event_";
    /**
     * onCreate reads this once, so setAppLevel must be called before the fragment is created for
     * it to affect which package rows appear.
     */
    public boolean appLevel = false;

    public final boolean isAppLevel() {
        return appLevel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (EventsManager.getInstance().getCurrentEvent() != null) {
            eventKeyPrefix = eventKeyPrefix.concat(EventsManager.getInstance().getCurrentEvent().getIdentifier()).concat("_");
        }

        String deviceId = MainUtils.getDeviceName();
        String appId = ApplicationManager.getInstance(getActivity()).getApplicationIdentifier();
        String appVersion = MainUtils.getApplicationVersionName(getActivity());
        int codeVersion = MainUtils.currentVersionCode(getActivity());

        String environment = ApplicationManager.getInstance(getActivity()).getEnvironment();
        String appBranch = ApplicationManager.getInstance(getActivity()).getApplicationBranch();
        String contentVersion = DatabaseUtils.getDatabaseVersion(getActivity());
        // Read directly from the app's shared preferences, with null as the default when the key
        // was never written.
        String deviceToken = ApplicationManager.getInstance(getActivity()).getAppSharedPreferences().getString("SHARED_PREFS_DEVICE_TOKEN", null);
        String installationId = Installation.id(getActivity());
        // Defaults to false when registration was never recorded, and is shown as the text "true"
        // or "false".
        boolean deviceTokenRegistered = ApplicationManager.getInstance(getActivity()).getAppSharedPreferences().getBoolean("SHARED_PREFS_DEVICE_TOKEN_REGISTERED", false);
        String nwRestToken = NetworkingManager.getInstance(getActivity()).getSessionToken();
        String accessToken = NetworkingManager.getInstance(getActivity()).getSollezoAccessToken();
        String arn = ApplicationManager.getInstance(getActivity()).getAppSharedPreferences().getString("SHARED_PREFS_KEY_ENDPOINT_ARN", null);
        // Stays null when no event is current; the Event Arn row is still added with that value.
        String eventArn = null;
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            eventArn = CurrentEventConfigurationProvider.getSnsTopic();
        }
        String deviceId2 = SyncManager.getInstance(getActivity()).getSyncDevice();
        String deviceLanguage = LocalizationManager.getDeviceLanguage();
        String currentLocaleString = LocalizationManager.getCurrentLocale(getActivity()).toString();

        TimeZone tz = TimeZone.getDefault();
        // Passing false requests the standard-time short name even while daylight saving is in
        // effect. The Timezone ID row below shows the full ID of the same TimeZone.
        String timeZone = tz.getDisplayName(false, TimeZone.SHORT);

        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        // Each category is added to the screen before any row is added to it, because rows
        // attaching to a platform preference category need the screen's PreferenceManager.
        PreferenceCategory infoCategory = new CustomPreferenceCategory(getActivity());
        infoCategory.setTitle("Application Information");
        preferenceScreen.addPreference(infoCategory);

        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Device name", deviceId, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "App Identifier", appId, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "App Version", appVersion, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Code Version", Integer.toString(codeVersion), false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Environment", environment, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Branch", appBranch, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Content Version", contentVersion, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Device Token", deviceToken, true));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Installation ID", installationId, true));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Networking registration enabled", String.valueOf(deviceTokenRegistered), false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Session token", nwRestToken, true));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Acme access token", accessToken, true));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Arn", arn, true));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Event Arn", eventArn, true));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Device ID", deviceId2, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Device Language", deviceLanguage, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Current Locale", currentLocaleString, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Default Timezone", timeZone, false));
        infoCategory.addPreference(InfoPreferenceFactory.create(getActivity(), "Timezone ID", tz.getID(), false));

        PreferenceCategory versionsCategory = new CustomPreferenceCategory(getActivity());
        versionsCategory.setTitle("Packages Information");
        preferenceScreen.addPreference(versionsCategory);

        // One row for each name in EventsManager.appPackageNames, showing the version from that
        // package's configuration. These rows appear whether or not an event is current.
        for (String appPackage : EventsManager.appPackageNames) {
            int version = EventsManager.getInstance().getConfiguration(appPackage).getPackageVersion();
            versionsCategory.addPreference(InfoPreferenceFactory.create(getActivity(), appPackage, Integer.toString(version), false));
        }

        // Event package rows appear only on event-level screens with a current event. A package
        // that has no configuration is shown with version 0.
        if (!isAppLevel() && EventsManager.getInstance().getCurrentEvent() != null) {
            for (String eventPackage : Event.packageNames) {
                int version = 0;
                if (EventsManager.getInstance().getCurrentEvent() != null && EventsManager.getInstance().getCurrentEvent().getConfiguration(eventPackage) != null) {
                    version = EventsManager.getInstance().getCurrentEvent().getConfiguration(eventPackage).getPackageVersion();
                }
                versionsCategory.addPreference(InfoPreferenceFactory.create(getActivity(), eventPackage, Integer.toString(version), false));
            }
        }


        PreferenceCategory shareCategory = new CustomPreferenceCategory(getActivity());
        shareCategory.setTitle("Share");
        preferenceScreen.addPreference(shareCategory);

        // Created with an empty summary. Clicking calls LoggingUtils.sendLogcatMail with the
        // activity and returns true to mark the click handled.
        Preference sendApplicationInformationPreference = InfoPreferenceFactory.create(getActivity(), "Send application information", "", true);
        sendApplicationInformationPreference.setOnPreferenceClickListener(preference -> {
            LoggingUtils.sendLogcatMail(getActivity());

            return true;
        });
        shareCategory.addPreference(sendApplicationInformationPreference);

        setPreferenceScreen(preferenceScreen);
    }

    public void setAppLevel(boolean appLevel) {
        this.appLevel = appLevel;
    }

    /**
     * As in the settings screen, the title is set through setTitle2 before super.onResume runs.
     */
    @Override
    public void onResume() {
        setTitle2(LocalizationManager.getString("Information"));
        super.onResume();

        OrientationUtils.INSTANCE.configureApplicationOrientation(getActivity());
    }
}
