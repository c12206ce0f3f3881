/*
 * Base activity that ties app-wide behaviour to the Android lifecycle. onCreate themes and
 * inflates the shared layout, sets up the toolbar and floating buttons, initializes managers,
 * event configurations and database migration, then schedules the push service. onResume registers
 * with EventBus and three broadcast receivers, checks store and permission updates and requests a
 * content update; onPause and onStop undo those registrations. performAppContentUpdate downloads
 * packages in the background and reports through BroadcastEvent actions, which
 * handleBroadcastEvent turns into flag changes, configuration reloads, logouts or notifications.
 * The flags appInitializing, updateSuppressed and performingAppContentUpdate together decide
 * whether a new update may start.
 */
package com.sollezo.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.work.WorkManager;

import com.arasthel.asyncjob.AsyncJob;
import com.sollezo.ApplicationManager;
import com.sollezo.ApplicationUtils;
import com.sollezo.LocalizationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.R;
import com.sollezo.crashmanager.CrashUtils;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.interfaces.AsyncResponse;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.main.eventbus.BroadcastEvent.BroadcastEventAction;
import com.sollezo.main.tasks.CheckStoreUpdateTask;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkStateManager.NetworkState;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.MeRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.list.VolleyNetworkQueue;
import com.sollezo.nativenetworking.messaging.NetworkingMessagingManager;
import com.sollezo.nativenetworking.messaging.conversation.ConversationFragment;
import com.sollezo.notifications.NotificationUtils;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.push.CustomFirebaseMessagingService;
import com.sollezo.push.amazon.AWSMobileClient;
import com.sollezo.retrofit.NetworkingCall;
import com.sollezo.user_database.UserDatabaseHelper;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.StylesAndThemesUtils;
import com.sollezo.widget.floatingbutton.CustomFloatingActionButton;
import com.sollezo.widget.floatingbutton.CustomFloatingActionsMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Implements AsyncResponse so background callers can hand a download URL and file name to
 * processAsyncResponseFinish, which queues the file with DownloadManager.
 */
public class BaseActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Filled in by initViews from the shared layout; it stays null when the layout has no view
     * with that id.
     */
    public CoordinatorLayout snackBarCoordinatorLayout;
    public CustomFloatingActionButton floatingActionButton;
    public CustomFloatingActionsMenu floatingActionsMenu;

    /**
     * Created lazily by getWorkManager rather than in onCreate.
     */
    public WorkManager workManager;

    public Toolbar toolbar;

    /**
     * Only read in this class: when true, checkForAppUpdate and the delayed notification check in
     * onPostResume return early.
     */
    public boolean returnFromAnotherActivity = false;

    /**
     * appInitializing, updateSuppressed and performingAppContentUpdate are all checked by
     * isReadyForContentUpdate, and any one of them being true blocks a new content update.
     */
    public boolean appInitializing = false;
    public boolean updateSuppressed = false;
    /**
     * Set true on CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED and back to false on the FINISHED,
     * FAILED and NO_UPDATE_FINISHED actions in handleBroadcastEvent.
     */
    public boolean performingAppContentUpdate = false;

    /**
     * Kept so checkForAppUpdate can tell whether an earlier store check is still running and avoid
     * starting a second one.
     */
    public CheckStoreUpdateTask storeUpdateTask;

    /**
     * Holds the store update dialog built by showStoreUpdateDialog; it is created once and then
     * reused for later displays.
     */
    public AlertDialog permissionAlertDialog;

    /**
     * Created in checkForAppUpdate; onResume uses it only once it is non-null, to resume an
     * immediate update already in progress.
     */
    public AppUpdateManager appUpdateManager;

    /**
     * Runs when DownloadManager reports a finished download: it looks up that download's row by ID
     * and hands the cursor to DocumentUtils to inspect the result.
     */
    public final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            final String action = intent.getAction();
            if(action == null){
                return;
            }
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // With no ID extra the value defaults to 0 and is still used as the query filter.
                final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // requireNonNull throws if the download service cannot be obtained, so the query
                // never runs on a null manager.
                Cursor cursor = Objects.requireNonNull((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(query);
                // moveToFirst is false when no row matches the ID; the cursor is closed in both
                // cases.
                if (cursor.moveToFirst()) {
                    DocumentUtils.checkDocumentDownloadStatus(BaseActivity.this, cursor);
                }
                cursor.close();
            }
        }
    };

    /**
     * Every connectivity broadcast goes to NetworkStateManager, whose current and previous states
     * are later compared in the NETWORK_STATE_CHANGED branch of handleBroadcastEvent.
     */
    public final BroadcastReceiver networkStateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkStateManager.getInstance().updateNetworkState(intent, context);
        }
    };

    /**
     * Handles the two in-app notification actions registered in registerReceivers: a push
     * notification with an optional image and link, and a session reminder.
     */
    public final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() == null){
                return;
            }
            // A new dialog manager is built per broadcast from the receiving context, so dialogs
            // attach to whichever activity got the broadcast.
            final MegDialogManager megDialogManager = new MegDialogManager(context);
            switch (intent.getAction()) {
                case "PUSH_NOTIFICATION_INTENT_ACTION": {
                    final String notificationMessage = intent.getStringExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_MESSAGE_EXTRA");
                    // requireNonNull throws when the intent carries no extras at all; a missing
                    // image extra only leaves the image null.
                    Bitmap image = (Bitmap) Objects.requireNonNull(intent.getExtras()).get("BROADCAST_PARAM_PUSH_NOTIFICATION_IMAGE_EXTRA");
                    BitmapDrawable notificationImage = null;
                    if (image != null) {
                        notificationImage = new BitmapDrawable(getResources(), image);
                    }
                    // An empty or missing message shows nothing, even if an image was sent.
                    if(TextUtils.isEmpty(notificationMessage)){
                        return;
                    }
                    final String megLink = intent.getStringExtra("BROADCAST_PARAM_PUSH_NOTIFICATION_MEGLINK_EXTRA");
                    // Only EventsListActivity without the welcome screen gets a dialog; every
                    // other activity, or the welcome screen, gets a snackbar. For example, a push
                    // arriving while a non-list activity is open appears as a snackbar.
                    if (!(context instanceof EventsListActivity) || ApplicationUtils.isWelcomeScreenDisplayed(context)) {
                        megDialogManager.showPushNotificationSnackbar(notificationMessage, megLink, notificationImage);
                    } else {
                        megDialogManager.showPushNotificationDialog(notificationMessage, megLink, notificationImage);
                    }

                    break;
                }
                case "SESSION_NOTIFICATION_INTENT_ACTION": {
                    final String notificationMessage = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
                    final String sessionUuid = intent.getStringExtra("NOTIFICATION_SESSION_UUID");
                    final String megEventUuid = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER");
                    megDialogManager.showSessionReminderSnackbarNotification(notificationMessage, sessionUuid, megEventUuid);
                    break;
                }
            }
        }
    };

    static {
        // Runs once when the class loads, so AppCompat can inflate vector drawables from resources
        // before any subclass sets its content.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Plain alias for removeLayoutListenerSafely, kept for callers that use this name.
     */
    public static void removeLayoutListener(final View toObserve, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeLayoutListenerSafely(toObserve, listener);
    }

    /**
     * Each null check returns silently, so callers may pass a view or listener that is not yet
     * available without guarding it themselves.
     */
    public static void removeLayoutListenerSafely(final View toObserve, final ViewTreeObserver.OnGlobalLayoutListener listener){
        if(toObserve == null){
            return;
        }
        if(toObserve.getViewTreeObserver() == null){
            return;
        }
        if(listener == null){
            return;
        }
        toObserve.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Empty hook for subclasses; loadAppConfigurationAndEvents calls it right before initViews
     * after a configuration reload.
     */
    public void configureActionBar() {

    }

    /**
     * Empty hook for subclasses; loadAppConfigurationAndEvents calls it last, once configuration
     * and events are ready.
     */
    public void updateActivity() {

    }

    /**
     * Called from onResume and paired with unregisterReceivers in onPause, so the receivers are
     * only live while the activity is in the foreground.
     */
    public void registerReceivers() {
        // The download and connectivity receivers are registered without an export flag, unlike
        // the notification receiver below.
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Not exported (the flag is honoured from API 33), so only broadcasts from this app reach
        // the receiver. It is registered twice, once per action.
        registerReceiver(notificationReceiver, new IntentFilter("PUSH_NOTIFICATION_INTENT_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(notificationReceiver, new IntentFilter("SESSION_NOTIFICATION_INTENT_ACTION"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Suppresses content updates while true; read through isUpdateSuppressed by
     * isReadyForContentUpdate.
     */
    public void setUpdateSuppressed(final boolean isUpdateSuppressed){
        this.updateSuppressed = isUpdateSuppressed;
    }

    public void setAppInitializing(final boolean isAppInitializing){
        this.appInitializing = isAppInitializing;
    }

    /**
     * Compares the version code stored in shared preferences with the running one; on a mismatch
     * it stores the new code and marks the app as launched for the first time. On a fresh install
     * the stored value defaults to 0, so it counts as changed. Example: stored 41 and current 42
     * store 42 and set the first-launch flag, which makes checkDatabaseUpgrade, checkForAppUpdate,
     * onPostResume and performAppContentUpdate return early.
     */
    public final void checkAppVersionChanged(){
        int savedApplicationVersion = ApplicationManager.getInstance(BaseActivity.this)
                .getAppSharedPreferences().getInt("APPLICATION_CODE_VERSION", 0);
        int currentApplicationCodeVersion = MainUtils.currentVersionCode(BaseActivity.this);
        if(savedApplicationVersion != currentApplicationCodeVersion){
            ApplicationManager.getInstance(BaseActivity.this)
                    .getAppSharedPreferences().edit().putInt("APPLICATION_CODE_VERSION", currentApplicationCodeVersion).apply();
            ApplicationUtils.setApplicationLaunchedForFirstTime(BaseActivity.this, true);
        }
    }

    /**
     * Apply the application theme
     */
    public final void applyApplicationStyle(final boolean updateActionBar) {
        // StylesAndThemesUtils returns -1 when there is no theme to apply, and the activity then
        // keeps its current theme.
        final int currentTheme = StylesAndThemesUtils.getApplicationStyle(updateActionBar);
        if(currentTheme != -1){
            setTheme(currentTheme);
        }
    }

    /**
     * Persisted in shared preferences so the value outlives the activity;
     * isEventsListLoadingScreenDisplayed reads it back.
     */
    public void setEventsListLoadingScreenDisplayed(final boolean isEventsListLoadingScreenDisplayed) {
        ApplicationManager.getInstance(BaseActivity.this).getAppSharedPreferences()
                .edit().putBoolean("SHARED_PREFERENCE_EVENTS_LIST_LOADING_SCREEN_DISPLAYED", isEventsListLoadingScreenDisplayed).apply();
    }

    /**
     * Tint the overflow icon (right side ActionBar item) to match the primary color
     */
    public final void applyOverflowIconColor() {
        // The overflow button is found by its content description, so this localized text must
        // match the description the toolbar gives that button.
        final String text = LocalizationManager.getString("abc_action_menu_overflow_description");
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // A layout listener is used because the overflow view exists only after the menu is laid
        // out; it runs on every layout pass until a match is found, then removes itself.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> views = new ArrayList<>();
                decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (views.isEmpty()) {
                    return;
                }
                // Only the first match is tinted; it must be an AppCompatImageView or the cast
                // throws ClassCastException.
                final AppCompatImageView overflow = (AppCompatImageView) views.get(0);
                // Uses a foreground colour chosen to contrast with the primary colour, which
                // initViews also applies to the toolbar background.
                overflow.setColorFilter(ColorUtils.getMatchingForegroundColorForBackgroundColor(ColorUtils.getPrimaryColor()));
                BaseActivity.removeLayoutListener(decorView, this);
            }
        });
    }

    /**
     * Automatically call the migration parts if this is a version upgrade
     */
    public final void checkDatabaseUpgrade() {

        // Create the UserDatabaseHelper instance up front
        UserDatabaseHelper.getInstance(BaseActivity.this);

        // On a first launch there is nothing to migrate, but the helper instance above is still
        // created either way.
        if(ApplicationUtils.isApplicationLaunchedForFirstTime(BaseActivity.this)){
            return;
        }

        // checkAndUpgradeDatabaseVersion runs migrations for a version upgrade; onCreate wraps
        // this method and only prints any exception.
        UserDatabaseHelper.getInstance(BaseActivity.this).checkAndUpgradeDatabaseVersion();
    }

    /**
     * Init the ApplicationManager
     */
    public final void initApplicationManager(){
        // getInstance creates the singleton as a side effect; the return value is not needed here.
        ApplicationManager.getInstance(BaseActivity.this);
    }

    /**
     * Load the App Configuration for the Multi-Events App
     */
    public final void initEvents(){
        // The context must be set before init, and init must run before the app configurations are
        // loaded.
        EventsManager eventsManager = EventsManager.getInstance();
        eventsManager.setContext(BaseActivity.this);
        eventsManager.init();
        eventsManager.loadAllAppConfigurations();
    }

    /**
     * Start the messaging service to receive push notifications
     */
    public void startMessagingServiceIfAvailable() {

        // Push messages depend on Google Play services; any result other than SUCCESS skips the
        // service start.
        final boolean googlePlayServicesAvailable = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(BaseActivity.this) == ConnectionResult.SUCCESS;

        if(!googlePlayServicesAvailable){
            return;
        }

        final String arnEndpoint = ApplicationManager.getInstance(BaseActivity.this).getAmazonSnsArn();
        final String arnPlatform = ApplicationManager.getInstance(BaseActivity.this).getAmazonSnsTopicArn();

        // Both Amazon SNS identifiers are required; if either is empty, no messaging connection is
        // made.
        if(TextUtils.isEmpty(arnEndpoint) || TextUtils.isEmpty(arnPlatform)){
            return;
        }

        // The Handler binds to the calling thread's looper (the main thread from onCreate), and
        // the start is delayed by 5000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            try {
                // The background job checks visibility again after the delay, so leaving the app
                // within those 5 seconds skips the client setup and service start.
                new AsyncJob.AsyncJobBuilder<>().doInBackground(() -> {
                    /*App in background ? Do not init connection to the Amazon messaging service*/
                    if (!MainUtils.isAnyActivityVisible(BaseActivity.this)) {
                        return true;
                    }

                    AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());

                    // Start the service to receive Push Notifications
                    final Intent messagingIntent = new Intent(BaseActivity.this, CustomFirebaseMessagingService.class);
                    startService(messagingIntent);
                    return true;
                }).create().start();
            } catch (Exception e) {
                // The catch covers building and starting the job; a failure is sent as a crash
                // report instead of ending onCreate.
                CrashUtils.sendCrashReport("Cannot start CustomFirebaseMessagingService!" + e.getMessage());
            }
        }, 5000);
    }

    /**
     * onPause and onDestroy both call this, so the second call usually finds the receivers already
     * unregistered; the resulting exception is caught and printed. All three calls share one try,
     * so a throw on an earlier call skips the later ones.
     */
    public void unregisterReceivers() {
        try {
            unregisterReceiver(downloadCompleteReceiver);
            unregisterReceiver(networkStateReceiver);
            unregisterReceiver(notificationReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomFloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    public CustomFloatingActionsMenu getFloatingActionsMenu() {
        return floatingActionsMenu;
    }

    public CoordinatorLayout getSnackBarCoordinatorLayout(){
        return snackBarCoordinatorLayout;
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    /**
     * Returns null when no Application is attached yet; otherwise the WorkManager instance is
     * created on first use and cached.
     */
    public WorkManager getWorkManager(){
        if(workManager == null && getApplication() != null){
            workManager = WorkManager.getInstance(BaseActivity.this);
        }
        return workManager;
    }

    /**
     * Called by EventBus on the main thread, and only between onResume, which registers, and
     * onStop, which unregisters. Each branch handles one BroadcastEventAction, and a null event or
     * action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {

        if(broadcastEvent == null){
            return;
        }

        final BroadcastEventAction action = broadcastEvent.getBroadcastEventAction();

        if(action == null){
            return;
        }

        if(action == BroadcastEventAction.UPDATE_APP_CONTENT){
            // An explicit content update is treated as both user-triggered and triggered by an
            // extraction failure.
            performAppContentUpdate(true, true);
        }
        else if(action == BroadcastEventAction.DELETE_SUCCESSFUL || action == BroadcastEventAction.LOGOUT_SUCCESSFUL){
            NetworkingLogoutUtils.logoutUser(this);
        }
        else if(action == BroadcastEventAction.DELETE_FAILED || action == BroadcastEventAction.LOGOUT_FAILED){
            // The backend message is read from BROADCAST_PARAM as a Serializable cast to String;
            // if it is absent or empty, the localized generic request-failed text is shown
            // instead.
            String backendResponseMessage = null;
            Bundle bundle = broadcastEvent.getBundle();
            if(bundle != null && bundle.keySet().contains("BROADCAST_PARAM")){
                backendResponseMessage = (String) bundle.getSerializable("BROADCAST_PARAM");
            }
            if(TextUtils.isEmpty(backendResponseMessage)){
                backendResponseMessage = LocalizationManager.getString("error_message_request_failed");
            }
            DialogUtils.showToast(this, backendResponseMessage, Toast.LENGTH_SHORT);
        }
        else if(action == BroadcastEventAction.STORE_UPDATE){
            // A failed store check shows nothing; on success the dialog appears after 3 seconds,
            // with 2 being the only value showStoreUpdateDialog acts on.
            if(!broadcastEvent.isSuccess()){
                return;
            }
            new Handler().postDelayed(() -> showStoreUpdateDialog(2), 3000);
        }
        else if(action == BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED){
            // Marks an update as running so isReadyForContentUpdate refuses to start another one.
            performingAppContentUpdate = true;
        }
        else if(action == BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED){
            // Defaults to true when the bundle lacks the key, unlike the FAILED branch, whose
            // default is false. Because the value is passed as isActionTriggeredByUser, a bundle
            // without the key clears the first-launch flag in loadAppConfigurationAndEvents.
            boolean isActionTriggeredByExtractionFail = true;
            Bundle bundle = broadcastEvent.getBundle();

            if(bundle != null && bundle.keySet().contains("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL")){
                isActionTriggeredByExtractionFail = bundle.getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", false);
            }

            loadAppConfigurationAndEvents(isActionTriggeredByExtractionFail);

            // Cleared only after the reload returns, so no new update can start during
            // loadAppConfigurationAndEvents.
            performingAppContentUpdate = false;
        }
        else if(action == BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED){
            // Both flags default to false without a bundle, so a failure then just clears the
            // in-progress flag.
            boolean showToast = false;
            boolean isActionTriggeredByExtractionFail = false;
            Bundle bundle = broadcastEvent.getBundle();
            if(bundle != null){
                showToast = bundle.getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", false);
                isActionTriggeredByExtractionFail = bundle.getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", false);
            }
            if(showToast){
                // Posted to the main looper so the toast is queued on the UI thread.
                new Handler(Looper.getMainLooper())
                        .post(() -> DialogUtils.showToast(BaseActivity.this, LocalizationManager.getString("app_update_error"), Toast.LENGTH_SHORT));
            }
            if(isActionTriggeredByExtractionFail){
                // An extraction failure that also fails to download leaves the app: it is marked
                // as first launch and finished, but its data is kept.
                exitApp(false);
            }
            performingAppContentUpdate = false;
        }
        else if(action == BroadcastEventAction.NETWORKING_MESSAGE_RECEIVED){
            final Bundle bundle = broadcastEvent.getBundle();
            if(bundle == null){
                return;
            }
            // Has another conversation open?
            String attendeeUuid = bundle.getString("BROADCAST_PARAM");
            String eventUuid = bundle.getString("BROADCAST_SECOND_PARAM");
            // An empty event UUID counts as the current event; otherwise the UUID is compared
            // case-insensitively with the current event. Example: message for event "AB12" while
            // "ab12" is current counts as the current event.
            boolean actionForCurrentEvent = TextUtils.isEmpty(eventUuid);
            Event event = EventsManager.getInstance().getCurrentEvent();
            if(event != null && !actionForCurrentEvent){
                actionForCurrentEvent = event.getUuid().equalsIgnoreCase(eventUuid);
            }

            // Reads the fragment in the shared container through the framework fragment manager;
            // the cast requires it to be a BaseFragment.
            Object currentVisibleFragment = null;
            if (getFragmentManager() != null ){
                currentVisibleFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            }

            boolean shouldDisplay = true;

            // The snackbar is suppressed only when the open conversation is with the sender and
            // belongs to the same event. Example: a message from attendee X while chatting with X
            // shows nothing, while a message from Y still shows a snackbar.
            if (currentVisibleFragment instanceof ConversationFragment && actionForCurrentEvent) {
                Attendee openedConversationAttendee = ((ConversationFragment) currentVisibleFragment).getRemoteAttendee();
                if (openedConversationAttendee != null) {
                    shouldDisplay = !(attendeeUuid != null && attendeeUuid.equalsIgnoreCase(openedConversationAttendee.getUuid()));
                }
            }

            if (shouldDisplay) {
                new MegDialogManager(this).showNetworkingMessageSnackbarNotification(attendeeUuid, eventUuid, actionForCurrentEvent);
            }

        }
        else if(action == BroadcastEventAction.NETWORKING_MEETING_RECEIVED){
            final Bundle bundle = broadcastEvent.getBundle();
            if(bundle == null){
                return;
            }

            String sender = bundle.getString("BROADCAST_PARAM");
            // A missing meeting type defaults to 0 and is passed on unchanged.
            int meetingType = bundle.getInt("BROADCAST_SECOND_PARAM", 0);
            String eventUuid = bundle.getString("BROADCAST_THIRD_PARAM");
            boolean actionForCurrentEvent = TextUtils.isEmpty(eventUuid);
            Event event = EventsManager.getInstance().getCurrentEvent();
            if(event != null && !actionForCurrentEvent){
                actionForCurrentEvent = event.getUuid().equalsIgnoreCase(eventUuid);
            }
            final MegDialogManager megDialogManager = new MegDialogManager(this);

            // Unlike the message branch, meeting notifications are always shown, whatever screen
            // is open.
            megDialogManager.showNetworkingMeetingMessageSnackbarNotification(sender, meetingType, eventUuid, actionForCurrentEvent);

        }
        else if(action == BroadcastEventAction.SESSION_TOKEN_INVALID){
            // The networking messaging connection is dropped when the session token is reported
            // invalid.
            NetworkingMessagingManager.getInstance(this).disconnect(false);
        }
        else if(action == BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_NO_UPDATE_FINISHED){
            // A check that found nothing new only clears the in-progress flag.
            performingAppContentUpdate = false;
        }
        else if(action == BroadcastEventAction.UPDATE_ALL){
            // Refreshes everything: content of the current event, if any, app packages as a
            // user-triggered update, and permissions.
            final Event event = EventsManager.getInstance().getCurrentEvent();
            if(event != null){
                event.checkForContentUpdates(BaseActivity.this, true);
            }
            performAppContentUpdate(true, false);
            PermissionsManager.getInstance(this).checkForPermissionsUpdates(this);
        }
        else if(action == BroadcastEventAction.ATTENDEE_NOT_ACTIVATED){
            // The attendee is logged out, and with app-level login the whole app restarts.
            NetworkingLogoutUtils.logoutUser(this);

            if(AppConfigurationProvider.isAppLevelLoginEnabled()){
                MainUtils.restartApplication(BaseActivity.this);
            }
        }
        else if(action == BroadcastEventAction.UPDATE_PERMISSIONS_FINISHED){
            final Event event = EventsManager.getInstance().getCurrentEvent();

            // Without a current event, a logged-in attendee under app-level login is sent to the
            // events list or default event; otherwise nothing else happens.
            if(event == null){
                if(AppConfigurationProvider.isAppLevelLoginEnabled() && NetworkingManager.getInstance(this).isAttendeeLogged()){
                    FragmentUtils.openEventsListOrDefaultEvent(this);
                }
                return;
            }

            // By default an event is accessible unless it is restricted; with both app-level login
            // and attendee management enabled, the permission manager's explicit accessibility
            // check decides instead.
            boolean isEventAccessible = !PermissionsManager.getInstance(this).isEventRestricted(event);
            if(AppConfigurationProvider.isAppLevelLoginEnabled() && AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()){
                isEventAccessible = PermissionsManager.getInstance(this).isEventAccessible(event);
            }

            // An inaccessible event closes this activity when an events list exists to fall back
            // to; in a single-event app, the user is logged out and the app restarts instead.
            if(!isEventAccessible){
                DialogUtils.showToast(this, LocalizationManager.getString("event_not_accessible"), Toast.LENGTH_LONG);
                if(AppConfigurationProvider.isEventsListEnabled()){
                    finish();
                }
                else{
                    // In event app context
                    NetworkingLogoutUtils.logoutUser(this);
                    MainUtils.restartApplication(BaseActivity.this);
                }
            }
            else{
                // The event is open but networking is not, so a logged-in attendee is logged out
                // while the event stays usable.
                if(!PermissionsManager.getInstance(this).isNetworkingAccessibleForEvent(event) && NetworkingManager.getInstance(this).getLoggedAttendee() != null){
                    DialogUtils.showToast(this, LocalizationManager.getString("networking_not_accessible"), Toast.LENGTH_SHORT);
                    NetworkingLogoutUtils.logoutUser(this);
                }
            }
        }
        else if(action == BroadcastEventAction.NETWORK_STATE_CHANGED){
            NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
            NetworkState previousNetworkState = NetworkStateManager.getInstance().getPreviousNetworkState();

            // Only real transitions act: going online reconnects the messaging server, and going
            // offline clears the offline reminder flag, both only with attendee management
            // enabled.
            if(previousNetworkState == NetworkState.Offline && currentNetworkState == NetworkState.Online){
                if(AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()){
                    NetworkingMessagingManager.getInstance(getApplicationContext()).connectToMessagingServerImmediate();
                }
            }
            else if(previousNetworkState == NetworkState.Online && currentNetworkState == NetworkState.Offline){
                if(AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()){
                    SyncManager.getInstance(getApplicationContext()).setSyncOfflineReminderDisplayed(false);
                }
            }
        }
    }

    public void hideToolbar() {
        // The toolbar slides up by its own bottom offset so it moves fully out of view; the action
        // bar is hidden as the animation starts. Requires a toolbar.
        getToolBar().animate()
                .translationY(-getToolBar().getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (getSupportActionBar() != null)
                            getSupportActionBar().hide();
                    }
                }).start();
    }

    public boolean isAppInitializing(){
        return appInitializing;
    }

    public boolean isPerformingAppContentUpdate(){
        return performingAppContentUpdate;
    }

    public final boolean isReadyForContentUpdate(){
        // All four conditions must hold: no update running, not initializing, not suppressed, and
        // no event content being downloaded or extracted.
        return !isPerformingAppContentUpdate() && !isAppInitializing() && !isUpdateSuppressed() && !EventsManager.getInstance().eventContentIsBeingDownloadedOrExtracted();
    }

    /**
     * Skipped on a first launch, after returning from another activity, or once the store dialog
     * has been shown 3 times. Otherwise, after 10 seconds it queries Google Play: an available
     * immediate update starts the Play flow with request code 32, handled in onActivityResult; if
     * not, the CheckStoreUpdateTask fallback runs.
     */
    public final void checkForAppUpdate(){

        if(ApplicationUtils.isApplicationLaunchedForFirstTime(BaseActivity.this)) {
            return;
        }

        if(returnFromAnotherActivity){
            return;
        }

        if(ApplicationUtils.getStoreUpdateDialogDisplayCounter(this) == 3){
            return;
        }

        final Handler handler = new Handler();
        handler.postDelayed(() -> {

            appUpdateManager = AppUpdateManagerFactory.create(BaseActivity.this);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                boolean isUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
                boolean isUpdateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
                if(isUpdateAvailable && isUpdateAllowed){
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, BaseActivity.this, 32);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // A new store check is started only when there is none yet or the previous one
                    // has finished; a running task is left alone.
                    if (storeUpdateTask != null) {
                        if (storeUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                            storeUpdateTask = new CheckStoreUpdateTask(BaseActivity.this);
                            storeUpdateTask.execute();
                        }
                    }
                    else {
                        storeUpdateTask = new CheckStoreUpdateTask(BaseActivity.this);
                        storeUpdateTask.execute();
                    }
                }
            });
        }, 10000);
    }

    /**
     * Called from onCreate and again from loadAppConfigurationAndEvents, so colours reflect the
     * latest configuration after a reload.
     */
    @SuppressLint("RestrictedApi")
    public void initViews() {

        final AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);

        snackBarCoordinatorLayout = findViewById(R.id.snackBarCoordinatorLayout);

        floatingActionsMenu = findViewById(R.id.floating_action_menu);

        if (floatingActionsMenu != null) {
            floatingActionsMenu.setShowLabelsEnabled(true);
            floatingActionsMenu.setAddButtonPlusColorColor(ColorUtils.getPrimaryForegroundColor());
            floatingActionsMenu.updateAddButtonPlus();
            floatingActionsMenu.setAddButtonColorNormal(ColorUtils.getPrimaryColor());
            // The pressed colour is the primary colour at alpha 200 out of 255.
            floatingActionsMenu.setAddButtonColorPressed(androidx.core.graphics.ColorUtils.setAlphaComponent(ColorUtils.getPrimaryColor(), 200));
            floatingActionsMenu.setVisibility(View.GONE);
        }

        floatingActionButton = findViewById(R.id.floating_action_button);

        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(View.GONE);
        }

        // A toolbar set earlier by a subclass is kept; only a missing one is looked up from the
        // base layout.
        if (toolbar == null) {
            toolbar = findViewById(R.id.base_toolbar);
        }

        // Without a toolbar there is no action bar to set up, so the method ends after handling
        // the floating buttons.
        if (toolbar == null) {
            return;
        }

        toolbar.setBackgroundColor(ColorUtils.getPrimaryColor());

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setShowHideAnimationEnabled(true);
        }
    }

    /**
     * Only the value 2 builds and shows the dialog; any other value does nothing. "Yes" opens the
     * store page for this package.
     */
    public void showStoreUpdateDialog(final int nightMode) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(BaseActivity.this));

        if(nightMode == 2){
            builder.setTitle(LocalizationManager.getString("application_update_title"))
                    .setMessage(LocalizationManager.getString("application_update_message"))
                    .setPositiveButton(LocalizationManager.getString("yes"), (dialog, which) -> {
                        final String packageName = MultiEventsApplication.getInstance().getApplicationPackage();
                        try {
                            // Tries the market scheme first; if no activity can handle it, the web
                            // store URL is opened instead.
                            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), 0);
                        } catch (ActivityNotFoundException anfe) {
                            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), 0);
                        }
                    })
                    .setNegativeButton(LocalizationManager.getString("no"), (dialog, which) -> dialog.dismiss());

            // The dialog is built once per activity and reused, so later calls rebuild the builder
            // but show the first dialog.
            if(permissionAlertDialog == null){
                permissionAlertDialog = builder.create();
            }

            // The display counter rises only when the dialog is actually shown; checkForAppUpdate
            // stops offering updates once it reaches 3.
            if (!permissionAlertDialog.isShowing() && !isFinishing()) {
                ApplicationUtils.updateStoreUpdateDialogDisplayCounter(this);
                permissionAlertDialog.show();
            }

        }
    }

    /**
     * Exit the app
     *
     * @param eventsDownloadFailed whether the user is logged out and the app data is cleared
     */
    public void exitApp(boolean eventsDownloadFailed) {
        // Setting the first-launch flag makes the next start behave like a fresh one, skipping
        // migration and update checks; when true, the flag also logs the user out and clears app
        // data.
        ApplicationUtils.setApplicationLaunchedForFirstTime(BaseActivity.this, true);
        if(eventsDownloadFailed){
            NetworkingLogoutUtils.logoutUser(this);
            MainUtils.clearAppData(BaseActivity.this);
        }
        finish();
    }

    /**
     * An invalid configuration exits while keeping data; invalid events exit and clear data. In
     * both cases the method returns early, and updateActivity runs only after both succeed.
     */
    public final void loadAppConfigurationAndEvents(boolean isActionTriggeredByUser) {

        final boolean isAppConfigurationValid = EventsManager.getInstance().loadDynamicAppConfiguration();

        if(!isAppConfigurationValid){
            exitApp(false);
            return;
        }
        else {
            configureActionBar();
            initViews();
        }

        final boolean isEventSourceValid = EventsManager.getInstance().prepareEvents();

        if (!isEventSourceValid) {
            exitApp(true);
            return;
        }

        EventsManager.getInstance().updateEventsContentStatusFlag();

        // Clearing the first-launch flag turns on the update, migration and notification checks
        // that are skipped on a first launch.
        if(isActionTriggeredByUser){
            ApplicationUtils.setApplicationLaunchedForFirstTime(BaseActivity.this, false);
        }

        updateActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 32 is the request code used in startUpdateFlowForResult; a cancelled or failed flow is
        // only logged.
        if (requestCode == 32 && resultCode != RESULT_OK) {
            Log.e("UPDATE", "Update flow failed! Result code: " + resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // In the events list, going back while fragments are on the back stack removes the toolbar
        // back arrow before the pop.
        if(this instanceof EventsListActivity){
            if(getFragmentManager().getBackStackEntryCount() > 0){
                showToolbarNavigationIcon(false);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar is set up again after a configuration change such as rotation.
        StylesAndThemesUtils.configureStatusBar(BaseActivity.this, toolbar);
    }

    @AddTrace(name = "onCreateTrace", enabled = true)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A manual trace is started alongside the annotation and stopped at the end of onCreate.
        final Trace onCreateTrace = FirebasePerformance.startTrace("onCreateTrace");

        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so the inflated views pick it up.
        applyApplicationStyle(false);
        setContentView(R.layout.base_activity_layout);

        OrientationUtils.INSTANCE.configureApplicationOrientation(BaseActivity.this);

        initViews();
        applyOverflowIconColor();

        // Must run before checkDatabaseUpgrade, because the first-launch flag it may set decides
        // whether migration is skipped.
        checkAppVersionChanged();

        initApplicationManager();
        initEvents();

        try {
            // Migration failures are printed rather than rethrown, so onCreate continues with the
            // messaging setup.
            checkDatabaseUpgrade();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        startMessagingServiceIfAvailable();

        onCreateTrace.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceivers catches the exception thrown when onPause has already unregistered
        // the receivers.
        unregisterReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the visibility flag that onResume sets, before the receivers are removed.
        MultiEventsApplication.getInstance().setActivityVisible(false);
        unregisterReceivers();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        if(ApplicationUtils.isApplicationLaunchedForFirstTime(BaseActivity.this)) {
            return;
        }

        if(returnFromAnotherActivity){
            return;
        }

        final Handler handler = new Handler();
        // After 3 seconds it checks notification settings. displayNotificationsDisabledDialog
        // always runs first; the enabled-state comparison is used only when it returns false, so
        // the result is true if a dialog was shown or the state changed since it was last
        // recorded.
        handler.postDelayed(() -> {
            final boolean isNotificationsEnabled = NotificationUtils.areNotificationsEnabled(BaseActivity.this);
            final boolean previousNotificationsEnabledState = NotificationUtils.getNotificationsEnabledPreviousState(BaseActivity.this);

            final boolean dialogDisplayed = NotificationUtils.displayNotificationsDisabledDialog(BaseActivity.this) || isNotificationsEnabled != previousNotificationsEnabledState;

            NotificationUtils.checkForDisabledNotifications(BaseActivity.this, dialogDisplayed);
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The style and orientation are applied again on every resume, since the configuration may
        // have changed while the activity was in the background.
        applyApplicationStyle(false);

        OrientationUtils.INSTANCE.configureApplicationOrientation(BaseActivity.this);
        StylesAndThemesUtils.configureStatusBar(BaseActivity.this, toolbar);

        // Resumes an immediate update already started through Google Play, with the same request
        // code 32.
        if(appUpdateManager != null){
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, BaseActivity.this, 32);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The registration check prevents registering twice, since onResume can run again after
        // onPause without an onStop in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        MultiEventsApplication.getInstance().setActivityVisible(true);

        // The receivers are registered again on every resume, because onPause removes them.
        registerReceivers();

        checkForAppUpdate();
        PermissionsManager.getInstance(BaseActivity.this).checkForPermissionsUpdates(BaseActivity.this);

        NetworkingManager.getInstance(this).registerDeviceToNetworking();

        // For attendee management, send a "me" request
        if(AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() && NetworkingManager.getInstance(this).getLoggedAttendee() != null) {

            // The request is sent only for a logged-in attendee with attendee management enabled;
            // both success and error callbacks are empty.
            MeRequest request = MeRequest.newRequest(BaseActivity.this, false, response -> {
                // Nothing to do in case of success
            }, error -> {
            });
            VolleyNetworkQueue.getInstance(BaseActivity.this).sendJSONRequest(request);
        }

        // A resume-triggered update; it is neither user-triggered nor caused by an extraction
        // failure, and it is skipped by the same guards as any other update.
        performAppContentUpdate(false, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public final boolean isUpdateSuppressed(){
        return updateSuppressed;
    }

    /**
     * Reloads the app configurations on every call, even when it then returns false. It returns
     * true only when the background job was started; that job sends STARTED, which sets
     * performingAppContentUpdate in handleBroadcastEvent, then downloads each package named in
     * EventsManager.appPackageNames in turn.
     */
    public boolean performAppContentUpdate(boolean isActionTriggeredByUser, boolean isActionTriggeredByExtractionFail) {
        EventsManager.getInstance().loadAllAppConfigurations();

        if (ApplicationUtils.isApplicationLaunchedForFirstTime(BaseActivity.this)) {
            return false;
        }

        if (!isReadyForContentUpdate()) {
            return false;
        }

        new AsyncJob.AsyncJobBuilder<>().doInBackground(() -> {
            /*Downloading updated app packages*/
            final Bundle bundle = new Bundle();
            bundle.putBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", isActionTriggeredByUser);
            BroadcastUtils.sendBroadcastWithBundle(BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED, bundle);
            for (String packageName : EventsManager.appPackageNames) {
                NetworkingCall.downloadAndExtractAppPackages(BaseActivity.this, packageName, isActionTriggeredByUser, isActionTriggeredByExtractionFail);
            }
            return true;
        }).create().start();

        return true;
    }

    @Override
    public void processAsyncResponseFinish(final String eventUuid, final String fileName) {
        // The eventUuid parameter is used as the download URL; when it is null, nothing is queued.
        if(eventUuid == null){
            return;
        }
        String url = eventUuid;
        // The URL may contain spaces
        url = url.replaceAll(" ", "%20");

        Uri uri = Uri.parse(url);

        String eventDirectoryPath = DocumentUtils.getFinalFilePath(fileName);
        // The saved name is the text after the last slash; with no slash, lastIndexOf gives -1 and
        // the whole path is used.
        String downloadFileName = eventDirectoryPath.substring(eventDirectoryPath.lastIndexOf("/") + 1);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(downloadFileName);
        request.setDescription(MainUtils.getAppTitle());
        // The file goes to the app-specific external Downloads folder; completion is picked up by
        // downloadCompleteReceiver while it is registered.
        request.setDestinationInExternalFilesDir(BaseActivity.this, Environment.DIRECTORY_DOWNLOADS,
                downloadFileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Wi-Fi or mobile data is allowed, but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(true);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if(downloadManager != null) {
            downloadManager.enqueue(request);
        }
    }

    @Override
    public void onAsyncResponseProcessFinish() {
    }

    public boolean isEventsListLoadingScreenDisplayed() {
        // Defaults to false until setEventsListLoadingScreenDisplayed has stored a value.
        return ApplicationManager.getInstance(BaseActivity.this).getAppSharedPreferences()
                .getBoolean("SHARED_PREFERENCE_EVENTS_LIST_LOADING_SCREEN_DISPLAYED", false);
    }

    public void showToolbar() {
        // Reverses hideToolbar: the toolbar slides back to its resting position, and the action
        // bar is shown once the animation ends.
        getToolBar().animate()
                .translationY(0)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (getSupportActionBar() != null)
                            getSupportActionBar().show();
                    }
                }).start();
    }

    public void showToolbarNavigationIcon(boolean show) {
        // Only EventsListActivity changes the icon; in every other activity the call does nothing.
        if(getToolBar() == null){
            return;
        }
        if(this instanceof EventsListActivity){
            if(show){
                // The back arrow is tinted with the primary foreground colour, and tapping it
                // calls onBackPressed, which clears the icon again while the back stack has
                // entries.
                final Drawable drawable = ImageUtils.getVectorDrawableWithColor(getResources(), R.drawable.abc_ic_ab_back_mtrl_am_alpha, ColorUtils.getPrimaryForegroundColor());
                drawable.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_ATOP);
                getToolBar().setNavigationIcon(drawable);
                getToolBar().setNavigationOnClickListener(v -> onBackPressed());
            }
            else{
                getToolBar().setNavigationIcon(null);
            }
        }
    }
}
