/*
 * Builds the settings screen in code during onCreate. It adds toggles for content sync, analytics
 * and email notifications, and entries that open system settings, support information and
 * developer options, each added only when its condition holds. The sync and analytics toggles flip
 * a flag held by a manager singleton on click. The email toggle sends a request through
 * NetworkingCall and, if that fails, resets the checkbox from EventsManager. While the fragment is
 * registered on the EventBus, network broadcasts enable or disable the email toggle. Touches on
 * the list feed a GestureDetector, so three double taps or long presses within ten seconds of the
 * first switch developer options on or off.
 */
package com.sollezo.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.interfaces.SettingsPreferenceListener;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.InfoPreference;

public class SettingsFragment extends BasePreferenceFragment implements SettingsPreferenceListener, View.OnTouchListener {
    /**
     * Created only when the logged attendee may opt out of email, so it stays null otherwise. The
     * network handler and the failure callback both check for null before using it.
     */
    public CustomCheckBoxPreference emailNotificationPreference;
    public PreferenceScreen preferenceScreen;
    /**
     * Holds the developer options entry created most recently, so that a later triple tap can
     * remove that exact object from preferenceScreen.
     */
    public InfoPreference developerOptionsPreference;
    /**
     * Read when the support entry is clicked, not when its listener is built, so a call to
     * setIsAppLevel at any time before that click takes effect.
     */
    public boolean isAppLevel = false;
    /**
     * Number of gestures in the current series. It is set to 1 when a series starts and reset to 0
     * after the third gesture toggles developer options.
     */
    public int tapCount = 0;
    /**
     * Start time of the current series in epoch milliseconds, where 0 means no series has started
     * yet. It is not updated on later taps, so the ten-second window is measured from the first
     * tap.
     */
    public long lastTapTime = 0;
    public GestureDetector gestureDetector;

    /**
     * Runs on the main thread because it changes a preference's enabled state. A null event or a
     * null action is ignored, and only NETWORK_STATE_CHANGED leads to any work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(final BroadcastEvent event) {
        if (event == null) return;
        BroadcastEvent.BroadcastEventAction action = event.getBroadcastEventAction();
        if (action == null) return;

        if (action == BroadcastEvent.BroadcastEventAction.NETWORK_STATE_CHANGED) {
            updateEmailPreferenceForNetworkState();
        }
    }

    /**
     * The initial checked state comes from EventsManager rather than from stored preference data,
     * so each time the screen is built the box mirrors the manager's flag.
     */
    public final CustomCheckBoxPreference createAnalyticsPreference() {
        CustomCheckBoxPreference analyticsPreference = new CustomCheckBoxPreference(getActivity());
        analyticsPreference.setTitle(LocalizationManager.getString("setting_analytics_enabled"));
        analyticsPreference.setKey("PREFERENCE_ANALYTICS_ENABLED");
        boolean isAnalyticsEnabled = EventsManager.getInstance().isAnalyticsEnabled();
        analyticsPreference.setChecked(isAnalyticsEnabled);
        return analyticsPreference;
    }

    /**
     * Only the support entry uses this. Its empty summary is replaced in onCreate when a support
     * footer string exists.
     */
    public final InfoPreference createInfoPreference(String title) {
        InfoPreference infoPreference = new InfoPreference(getActivity());
        infoPreference.setTitle(title);
        infoPreference.setSummary("");
        infoPreference.setSelectable(true);
        return infoPreference;
    }

    /**
     * Also stores the new entry in developerOptionsPreference, overwriting the previous reference,
     * so handleTap can remove the entry that was added last.
     */
    public final InfoPreference createDeveloperOptionsPreference() {
        this.developerOptionsPreference = new InfoPreference(getActivity());
        developerOptionsPreference.setTitle(LocalizationManager.getString("Developer options"));
        developerOptionsPreference.setSummary("");
        developerOptionsPreference.setSelectable(true);

        developerOptionsPreference.setOnPreferenceClickListener(preference -> {
            FragmentUtils.openDeveloperOptionsFragment(getActivity(), true);
            return true;
        });

        return developerOptionsPreference;
    }

    /**
     * The checked state comes from EventsManager. Whether the entry is enabled is decided later,
     * in onCreate and by the network updates.
     */
    public final CustomCheckBoxPreference createEmailNotificationsPreference() {
        CustomCheckBoxPreference emailNotificationsPreference = new CustomCheckBoxPreference(getActivity());
        emailNotificationsPreference.setTitle(LocalizationManager.getString("setting_email_notifications_enabled"));
        emailNotificationsPreference.setKey("PREFERENCE_EMAIL_NOTIFICATIONS_ENABLED");
        boolean isEmailNotificationsEnabled = EventsManager.getInstance().isEmailNotificationsEnabled();
        emailNotificationsPreference.setChecked(isEmailNotificationsEnabled);

        return emailNotificationsPreference;
    }

    public final CustomCheckBoxPreference createSyncPreference() {
        CustomCheckBoxPreference syncPreference = new CustomCheckBoxPreference(getActivity());
        syncPreference.setTitle(LocalizationManager.getString("setting_content_sync_enabled"));
        syncPreference.setKey("PREFERENCE_SYNC");
        // Checked state is read from SyncManager for the current activity, the same source the
        // click listener flips.
        boolean isSyncEnabled = SyncManager.getInstance(getActivity()).isSyncEnabled();
        syncPreference.setChecked(isSyncEnabled);

        return syncPreference;
    }

    public final InfoPreference createSystemSettingsPreference() {
        InfoPreference systemSettingsPreference = new InfoPreference(getActivity());
        systemSettingsPreference.setTitle(LocalizationManager.getString("setting_system_settings"));
        String systemSettingsPreferenceFooter = LocalizationManager.getString("setting_system_settings_footer");
        // TextUtils.isEmpty covers both null and "", so a missing footer leaves the summary unset.
        if (!TextUtils.isEmpty(systemSettingsPreferenceFooter))
            systemSettingsPreference.setSummary(systemSettingsPreferenceFooter);
        systemSettingsPreference.setSelectable(true);
        return systemSettingsPreference;
    }

    /**
     * Enables the toggle when NetworkStateManager reports Online and disables it when Offline; any
     * other state leaves it unchanged. Does nothing when the toggle was never created.
     */
    public final void updateEmailPreferenceForNetworkState() {

        if (emailNotificationPreference == null)
            return;

        NetworkStateManager.NetworkState state = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (state == NetworkStateManager.NetworkState.Online) {
            emailNotificationPreference.setEnabled(true);
        } else if (state == NetworkStateManager.NetworkState.Offline) {
            emailNotificationPreference.setEnabled(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is built off-view and attached only at the end through setPreferenceScreen,
        // after every entry has been added.
        preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        // Created in onCreate, which runs before onViewCreated, so the detector already exists
        // when onTouch is wired to the list.
        gestureDetector = new GestureDetector(getActivity(), new DeveloperOptionsTapListener());

        // The sync toggle appears only when the app configuration enables attendee-management
        // networking.
        if (AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
            CheckBoxPreference syncPreference = createSyncPreference();
            String syncPreferenceFooter = LocalizationManager.getString("setting_content_sync_footer");
            if (!TextUtils.isEmpty(syncPreferenceFooter))
                syncPreference.setSummary(syncPreferenceFooter);

            // Flips the value read back from SyncManager rather than the checkbox state, so the
            // stored flag and the box stay in step as long as they matched when the screen was
            // built. Returning true marks the click as handled.
            syncPreference.setOnPreferenceClickListener(preference -> {
                boolean isSyncEnabled = SyncManager.getInstance(getActivity()).isSyncEnabled();
                SyncManager.getInstance(getActivity()).setSyncEnabled(!isSyncEnabled);
                return true;
            });
            preferenceScreen.addPreference(syncPreference);
        }

        CheckBoxPreference analyticsPreference = createAnalyticsPreference();
        String analyticsPreferenceFooter = LocalizationManager.getString("setting_analytics_footer");
        if (!TextUtils.isEmpty(analyticsPreferenceFooter))
            analyticsPreference.setSummary(analyticsPreferenceFooter);

        // Flips the flag in EventsManager the same way as the sync toggle, and logs an
        // opt_in_analytics event on every click in either direction.
        analyticsPreference.setOnPreferenceClickListener(preference -> {
            boolean isAnalyticsEnabled = EventsManager.getInstance().isAnalyticsEnabled();
            EventsManager.getInstance().setAnalyticsEnabled(!isAnalyticsEnabled);
            LoggingUtils.logEvent(getActivity(), null, "settings", "opt_in_analytics", null);
            return true;
        });
        preferenceScreen.addPreference(analyticsPreference);

        // Shown only when NetworkingManager says the logged attendee may opt out of email.
        if (NetworkingManager.getInstance(getActivity()).canLoggedAttendeeEmailOptOut()) {
            emailNotificationPreference = createEmailNotificationsPreference();
            String emailNotificationPreferenceFooter = LocalizationManager.getString("setting_email_notifications_footer");
            if (!TextUtils.isEmpty(emailNotificationPreferenceFooter))
                emailNotificationPreference.setSummary(emailNotificationPreferenceFooter);

            // Starts enabled and is disabled at once if NetworkUtils reports no internet. Later
            // changes arrive through handleBroadcastEvent.
            emailNotificationPreference.setEnabled(true);
            if (!NetworkUtils.isInternetActivated(getActivity())) {
                emailNotificationPreference.setEnabled(false);
            }

            // Passes the current EventsManager value to NetworkingCall.emailOptOut, with this
            // fragment as the SettingsPreferenceListener. On failure, onEmailOptOutFailed brings
            // the checkbox back to the manager's value.
            emailNotificationPreference.setOnPreferenceClickListener(preference -> {
                boolean isEmailNotificationsEnabled = EventsManager.getInstance().isEmailNotificationsEnabled();
                NetworkingCall.emailOptOut(getActivity(), isEmailNotificationsEnabled, SettingsFragment.this);
                return true;
            });

            preferenceScreen.addPreference(emailNotificationPreference);
        }

        Preference systemSettingsPreference = createSystemSettingsPreference();
        systemSettingsPreference.setOnPreferenceClickListener(preference -> {
            MainUtils.openSystemSettings(getActivity());
            return true;
        });
        preferenceScreen.addPreference(systemSettingsPreference);

        Preference infoPreference = createInfoPreference(LocalizationManager.getString("setting_support_information"));
        String infoPreferenceFooter = LocalizationManager.getString("setting_support_footer");
        if (!TextUtils.isEmpty(infoPreferenceFooter))
            infoPreference.setSummary(infoPreferenceFooter);

        preferenceScreen.addPreference(infoPreference);
        // Added after the entry is already on screen; isAppLevel is read only when the user
        // clicks.
        infoPreference.setOnPreferenceClickListener(preference -> {
            FragmentUtils.openSupportFragment(getActivity(), isAppLevel, true);
            return true;
        });


        // Added here only if developer options are already switched on. Otherwise the tap gesture
        // adds the entry later.
        if (EventsManager.getInstance().isDeveloperOptionsEnabled())
            preferenceScreen.addPreference(createDeveloperOptionsPreference());


        setPreferenceScreen(preferenceScreen);
    }


    /**
     * Failure callback for the email opt-out request. It shows the error as a short toast, then
     * sets the checkbox to the value EventsManager still holds.
     */
    @Override
    public void onEmailOptOutFailed(String errorMessage) {
        DialogUtils.showToast(getActivity(), errorMessage, Toast.LENGTH_SHORT);
        if (emailNotificationPreference == null)
            return;

        boolean isEmailNotificationsEnabled = EventsManager.getInstance().isEmailNotificationsEnabled();
        emailNotificationPreference.setChecked(isEmailNotificationsEnabled);
    }

    /**
     * The title is set through setTitle2 before super.onResume and again on the activity
     * afterwards. Registration is guarded because EventBus rejects registering the same subscriber
     * twice, and a pause followed by a resume comes back here without passing through onStop.
     */
    @Override
    public void onResume() {
        setTitle2(LocalizationManager.getString("settings"));
        super.onResume();

        getActivity().setTitle(LocalizationManager.getString("settings"));

        OrientationUtils.INSTANCE.configureApplicationOrientation(getActivity());

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        StylesAndThemesUtils.configureDrawerIndicatorVisibility(getActivity(), false);
    }

    /**
     * Pairs with the guarded registration in onResume, so network broadcasts stop reaching the
     * fragment once it is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // android.R.id.list is the ListView id used by the platform preference fragment. If the
        // layout lacks it, the tap gesture is never wired up.
        View listView = view.findViewById(android.R.id.list);

        if (listView == null)
            return;

        listView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }


    public void setIsAppLevel(boolean appLevel) {
        isAppLevel = appLevel;
    }


    /**
     * Double taps and long presses both call handleTap, so either gesture advances the same
     * series.
     */
    public class DeveloperOptionsTapListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            handleTap();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            handleTap();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Required to capture all events within the view
            return true;
        }


        /**
         * Example: gestures at 0 s, 4 s and 9 s give tapCount 1, 2 and 3 and toggle the option. A
         * gesture at 11 s would instead start a new series with tapCount 1, because 11000 ms since
         * the first tap exceeds 10000.
         */
        public final void handleTap() {
            long currentTime = System.currentTimeMillis();

            // Reset tap count if too much time has passed since the first tap of the series
            if (lastTapTime == 0 || (currentTime - lastTapTime) > 10000) {
                lastTapTime = currentTime;
                tapCount = 1;
            } else {
                tapCount++;
            }

            if (tapCount == 3) {
                // When turning the option off, the entry is removed and the activity is recreated
                // to rebuild the screen. If this fragment never created the entry, the flag is
                // still cleared but nothing is removed or recreated.
                if (EventsManager.getInstance().isDeveloperOptionsEnabled()) {
                    EventsManager.getInstance().setDeveloperOptionsEnabled(false);

                    if (preferenceScreen != null && developerOptionsPreference != null) {
                        preferenceScreen.removePreference(developerOptionsPreference);
                        getActivity().recreate();
                    }

                } else {
                    // When turning the option on, a fresh entry is created, stored in
                    // developerOptionsPreference and appended to the end of the screen.
                    EventsManager.getInstance().setDeveloperOptionsEnabled(true);
                    if (preferenceScreen != null)
                        preferenceScreen.addPreference(createDeveloperOptionsPreference());
                }
                // After this reset the next gesture counts as 1, whether it lands inside the old
                // window (0 incremented) or outside it (reset to 1).
                tapCount = 0;
            }
        }
    }


}
