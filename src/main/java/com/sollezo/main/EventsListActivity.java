/*
 * Runs the launch flow of the multi-event app. It covers the action bar with a full-screen loading
 * dialog, and on first launch it extracts bundled content through background workers. It then
 * loads the events configuration and routes the launching intent (deep link, event switch, crash
 * restart or notification) to a screen, falling back to the welcome screen. onCreate calls
 * showLoadingScreenIfNeeded and then startAppInitialization. On first launch the workers report
 * back through handleBroadcastEvent into onExtractionResult; otherwise finishAppInitialization
 * runs after a delay. The shared contentReady flag decides whether the loading screen and action
 * bar are shown, and configuration must load before routeIntentAction runs.
 */
package com.sollezo.main;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.OneTimeWorkRequest;

import com.sollezo.ApplicationManager;
import com.sollezo.ApplicationUtils;
import com.sollezo.LocalizationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.R;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.fragments.WelcomeScreenFragment;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.main.tasks.ExtractBundleEventContentWorker;
import com.sollezo.main.tasks.ExtractBundledAppContentWorker;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.nativenetworking.NetworkingLogoutUtils;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.messaging.NetworkingMessagingManager;
import com.sollezo.notifications.NotificationLauncher;
import com.sollezo.notifications.NotificationMessage;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Hosts the events list and the other fragments in the activity's fragment stack; broadcast events
 * and option items are forwarded to the fragment on top of that stack.
 */
public class EventsListActivity extends BaseActivity {

    /**
     * Set in onPause and cleared in onResume; while it is true, updateActivity does not refresh
     * the top fragment.
     */
    public boolean paused = false;
    /**
     * Created lazily on first launch and reused when a new intent restarts initialization;
     * onExtractionResult dismisses it.
     */
    public ProgressDialog extractionProgressDialog;
    /**
     * Time in milliseconds when showLoadingScreen last showed the loading dialog.
     */
    public long loadingScreenShownTime = 0;
    /**
     * Full-screen, non-cancelable dialog. hideLoadingScreen sets it to null after dismissing it,
     * and onResume or showLoadingScreen create it again.
     */
    public Dialog loadingDialog;
    /**
     * True once the loading screen has been hidden or the activity was opened from the main
     * activity. While it is false, the action bar stays hidden and configuration changes re-show
     * the loading screen.
     */
    public boolean contentReady;


    /**
     * Returns true for a missing intent or action and false only for the main-activity action.
     * That false case also sets contentReady as a side effect, so every caller, including
     * startAppInitialization, suppresses the loading screen.
     */
    public final boolean isNotFromMainActivityIntent() {
        if (getIntent() == null) return true;

        String action = getIntent().getAction();
        if (action == null) return true;

        if (action.equals("OPEN_EVENTS_LIST_FROM_MAIN_ACTIVITY_INTENT_ACTION")) {
            this.contentReady = true; // avoid loading the loading screen
            return false;
        }
        return true;
    }


    /**
     * Called from the setTitle override. A null title falls back to the title already in the
     * action bar; an empty title hides the title display, although a resolved fallback text is
     * still set.
     */
    public final void updateActionBarTitle(CharSequence title) {
        // update action bar when using setTitle in fragments

        if (getSupportActionBar() == null) return;

        // fall back to the title currently shown in the action bar
        if (title == null) {
            title = getSupportActionBar().getTitle();
        }

        if (title == null) return;

        getSupportActionBar().setDisplayShowTitleEnabled(!TextUtils.isEmpty(title));
        getSupportActionBar().setTitle(getEventsListToolbarTitle(title.toString()));
    }


    public final void showLoadingScreenIfNeeded() {

        // Opening from the main activity skips the loading screen entirely and also marks content
        // as ready.
        if (!isNotFromMainActivityIntent()) return;

        // The loading screen is needed when the events list is enabled, on first launch, or when
        // app-level login is on and no attendee is logged in. In every one of these cases it is
        // skipped once content is ready.
        if (AppConfigurationProvider.isEventsListEnabled() || ApplicationUtils.isApplicationLaunchedForFirstTime(this) || (AppConfigurationProvider.isAppLevelLoginEnabled() && !NetworkingManager.getInstance(this).isAttendeeLogged())) {
            if (contentReady) return;
            setEventsListLoadingScreenDisplayed(true);
            showLoadingScreen();
        }
    }

    /**
     * Returns true when the deep link was taken over, which stops routeIntentAction from showing
     * the welcome screen. A link whose text contains "service" goes through the social branch and
     * is always reported as handled. Any other link is handled only when its event identifier
     * resolves to a known event.
     */
    public final boolean handleMeglinkIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) return false;

        String meglink = uri.toString();

        String currentMeglink = meglink;

        if (meglink.contains("service")) { // Social media meglink
            currentMeglink = MeglinkUtils.reconstructMeglinkWithSocialParametersFromUri(uri);
            String identifier = uri.getQueryParameter("EVENT_IDENTIFIER");

            // Flags an authentication in progress before any event is launched, so that later code
            // reading this preference sees the social login under way.
            ApplicationManager.getInstance(this).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true).apply();

            Event event = EventsManager.getInstance().getEventFromIdentifier(identifier);
            // Launches the event directly only when there is neither app-level login nor an events
            // list and the event is accessible. Even then the meglink is still handed to
            // FragmentLauncher below.
            if (event != null && !AppConfigurationProvider.isAppLevelLoginEnabled() && !AppConfigurationProvider.isEventsListEnabled() && PermissionsManager.getInstance(this).isEventAccessible(event)) {
                finish();
                FragmentUtils.launchEvent(event, this, new Meglink(currentMeglink), intent);
                intent.setAction("");
            }

            Bundle args = new Bundle();
            args.putParcelable("MEGLINK_BUNDLE", new Meglink(currentMeglink));
            FragmentLauncher.handleMeglink(this, args);
            return true;
        } else { // Internal meglink
            // add the event identifier to the meglink
            currentMeglink = MeglinkUtils.constructMeglinkWithEventIdentifier(currentMeglink);

            Meglink currentMeglinkObject = new Meglink(currentMeglink);
            String eventIdentifier = currentMeglinkObject.getEventIdentifier();

            Event event = EventsManager.getInstance().getEventFromIdentifier(eventIdentifier);
            // An unknown event returns false, so the welcome screen is shown with the routing
            // fallback.
            if (event == null) return false;

            // Without an events list this activity is not needed behind the event, so it finishes;
            // otherwise it stays and only drops its loading screen.
            if (!AppConfigurationProvider.isEventsListEnabled()) {
                finish();
            } else {
                hideLoadingScreen();
            }

            // The restricted and accessible checks are independent, so each one that matches runs
            // its own handler.
            if (PermissionsManager.getInstance(this).isEventRestricted(event)) {
                FragmentUtils.handleRestrictedEvent(event, this, new Meglink(currentMeglink));
            }

            if (PermissionsManager.getInstance(this).isEventAccessible(event)) {
                FragmentUtils.launchEvent(event, this, new Meglink(currentMeglink), intent);
            }

            // Clearing the action means a later routeIntentAction on the same intent matches no
            // case and falls through to the welcome screen instead of opening the link again.
            intent.setAction("");
            return true;
        }
    }

    /**
     * Runs on the non-first-launch path after the delay set in startAppInitialization. It lifts
     * update suppression and the initializing state before loading the configuration.
     */
    public final void finishAppInitialization() {
        setUpdateSuppressed(false);
        setAppInitializing(false);

        PermissionsManager.getInstance(this).installPermissions(false);
        // On failure loadEventsConfiguration has already called exitApp, so routing and the
        // content update are skipped.
        if (!loadEventsConfiguration()) return;
        ApplicationUtils.setApplicationLaunchedForFirstTime(this, false);
        routeIntentAction();

        performAppContentUpdate(false, false);
    }


    /**
     * isOuterContentExtraction separates the app-content worker from the bundled-events worker.
     * Success of the app-content worker finishes initialization and routing. Success of the
     * bundled-events worker lifts update suppression and schedules a content update.
     */
    public final void onExtractionResult(boolean success, boolean isOuterContentExtraction) {

        // The dialog is only dismissed while the activity is not finishing, because dismissing a
        // dialog of a finishing activity can fail.
        if (extractionProgressDialog != null && !isFinishing()) {
            extractionProgressDialog.dismiss();
        }

        if (!success) {
            onExtractionFailed();
            return;
        }

        if (isOuterContentExtraction) {
            // Mirrors finishAppInitialization, except that update suppression stays on until the
            // bundled-events worker reports back.
            ApplicationUtils.setApplicationLaunchedForFirstTime(this, false);
            // register notifications and location receiver
            PermissionsManager.getInstance(EventsListActivity.this).installPermissions(false);
            // proceed with the app/events configuration loading
            loadEventsConfiguration();
            // route the intent
            routeIntentAction();
        } else {
            setUpdateSuppressed(false);
            setAppInitializing(false);
            // Waits 3000 ms on the main looper before starting the content update.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                performAppContentUpdate(false, false);
            }, 3000);

        }

    }


    /// When extraction of outer assets fails we exit the application
    public final void onExtractionFailed() {
        // The first-launch flag stays set on failure, so the next start retries extraction. The
        // exit dialog ends the app.
        performAppContentUpdate(false, false);
        ApplicationUtils.setApplicationLaunchedForFirstTime(this, true);
        // Both kinds of extraction failure end here; confirming the dialog calls exitApp(true).
        new MegDialogManager(this).showExtractionCrashDialog((dialog, which) -> exitApp(true));
    }


    public final void showWelcomeScreen(Meglink meglink) {

        // The welcome screen was already displayed and this is not the first launch:
        // go on to the login screen, the events list or the default event
        if (!ApplicationUtils.isApplicationLaunchedForFirstTime(this) && ApplicationUtils.isWelcomeScreenDisplayed(this)) {

            if (AppConfigurationProvider.isAppLevelLoginEnabled()) {
                hideLoadingScreen();
                NetworkingFragmentUtils.openLoginScreen(this, meglink);
                FragmentUtils.removeWelcomeScreen(this);
            } else if (AppConfigurationProvider.isEventsListEnabled()) {
                hideLoadingScreen();
                FragmentUtils.showEventsListFragment(this);
                FragmentUtils.removeWelcomeScreen(this);
            } else {
                // The default event is launched without hiding the loading screen, since this
                // activity is not the destination.
                FragmentUtils.launchDefaultEvent(this, meglink, getIntent());
            }

            return;
        }

        // Guards against adding the welcome dialog fragment twice. onStop clears the visible flag
        // again when the welcome screen was never completed.
        if (ApplicationUtils.isWelcomeScreenVisible(this)) return;

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        DialogFragment fragment = WelcomeScreenFragment.newInstance(meglink);
        // Not cancelable, so the back key cannot dismiss it; leaving it goes through the
        // WELCOME_SCREEN_DISPLAYED broadcast.
        fragment.setCancelable(false);
        fragmentTransaction.add(fragment, "WelcomeScreenFragment");
        // commitAllowingStateLoss avoids an exception when this runs from a posted callback after
        // the activity state was saved.
        fragmentTransaction.commitAllowingStateLoss();
        ApplicationUtils.setWelcomeScreenVisible(this, true);
        hideLoadingScreen();

    }

    /**
     * Returns true when the notification was routed, which suppresses the welcome-screen fallback.
     * Without an events list or app-level login the activity finishes and reports false.
     */
    public final boolean handleNotificationIntent(Intent intent, String meglink) {
        if (!AppConfigurationProvider.isEventsListEnabled() && !AppConfigurationProvider.isAppLevelLoginEnabled()) {
            finish();
            return false;
        }

        // if no meglink provided, let the notification launcher provide one
        if (TextUtils.isEmpty(meglink) && intent != null && intent.getExtras() != null) {
            NotificationMessage notification = intent.getExtras().getParcelable("BROADCAST_PARAM_NOTIFICATION_MESSAGE");
            // Stores the parcelled message on the application object so that NotificationLauncher
            // can read it and return a meglink.
            MultiEventsApplication.getInstance().setNotificationMessage(notification);
            NotificationLauncher launcher = new NotificationLauncher(EventsListActivity.this);
            meglink = launcher.launchNotification();
        }

        // A notification that yields no meglink returns false, so routeIntentAction shows the
        // welcome screen with a null-link Meglink.
        if (TextUtils.isEmpty(meglink)) {
            return false;
        }

        hideLoadingScreen();
        if (AppConfigurationProvider.isAppLevelLoginEnabled()) {
            NetworkingFragmentUtils.openLoginScreen(this, new Meglink(meglink));
        } else {
            if (!AppConfigurationProvider.isEventsListEnabled()) { // Safety event list enabled check
                finish();
                return false;
            }
            // bring the events list always at front
            FragmentUtils.showEventsListFragment(this);
            FragmentUtils.removeWelcomeScreen(this);
        }

        // handle the meglink after the fragments were added to the stack
        String finalMeglink = meglink;
        // Handler() binds to the calling thread's looper, which here is the main thread; the 700
        // ms delay lets the login or list transaction settle first.
        new Handler().postDelayed(() -> FragmentLauncher.handleMeglink(this, new Meglink(finalMeglink)), 700);

        // Clearing the action stops a repeated routing pass on this intent from handling the
        // notification twice.
        if (intent != null) intent.setAction("");
        return true;
    }

    /**
     * Opens the event named by the SWITCH_EVENT_MEGLINK extra. An events-list meglink or an
     * unresolved event returns false, and routing then falls back to the welcome screen.
     */
    public final boolean handleSwitchEventIntent(Intent intent) {
        if (!AppConfigurationProvider.isEventsListEnabled()) {
            finish();
            return false;
        }

        if (intent == null) return false;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return false;
        String switchEventMeglink = bundle.getString("SWITCH_EVENT_MEGLINK");

        Meglink switchEventMeglinkObject = new Meglink(switchEventMeglink);
        if (switchEventMeglinkObject.isEventsListMeglink()) return false;


        // we received a valid event meglink
        Event event = switchEventMeglinkObject.getEvent();
        if (event == null) return false;

        hideLoadingScreen();
        FragmentUtils.launchEvent(event, this, switchEventMeglinkObject, intent);
        intent.setAction("");

        return true;
    }


    /**
     * Only builds the dialog shell with the start-screen background color; showLoadingScreen fills
     * in the image that fits the orientation.
     */
    public final void createLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.FullScreenDialogStyle);

        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        loadingDialog.setCancelable(false);

        View view = View.inflate(this, R.layout.main_loading_screen, null);
        view.setBackgroundColor(ApplicationManager.getInstance(this).getStartScreenBackgroundColor());
        loadingDialog.setContentView(view);
    }


    /**
     * Runs from onCreate, from loadEventsConfiguration once the dynamic configuration is in, and
     * from updateActivity. Each run reapplies the icon and title from the current configuration.
     */
    @Override
    public void configureActionBar() {
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayUseLogoEnabled(false);

            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(AppConfigurationProvider.isTitlebarIconEnabled());
            getSupportActionBar().setIcon(ApplicationManager.getInstance(this).getApplicationRoundIcon());

            SpannableString titleSpanableString = getEventsListToolbarTitle(null);
            getSupportActionBar().setTitle(titleSpanableString);
        }

        // disable navigation drawer
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        // The drawer is locked closed on this screen, so it cannot be swiped open.
        if (drawerLayout != null) drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        initViews();
    }


    /**
     * Resolves the title shown in the toolbar. A null, empty or "null" title is replaced by the
     * localized events_list_title string; when that string is empty, "null" or just the key
     * itself, the app title is used. For example, "Agenda" is kept as it is, while "" with no
     * translation becomes MainUtils.getAppTitle().
     */
    public SpannableString getEventsListToolbarTitle(String title) {
        if (title == null || title.equalsIgnoreCase("null") || title.equalsIgnoreCase("")) {
            String toolbarTitle = LocalizationManager.getString("events_list_title");
            if (TextUtils.isEmpty(toolbarTitle) || toolbarTitle.equals("null") || toolbarTitle.equalsIgnoreCase("events_list_title")) toolbarTitle = null;
            if (!TextUtils.isEmpty(toolbarTitle)) {
                title = toolbarTitle;
            } else {
                title = MainUtils.getAppTitle();
            }
        }

        return StylesAndThemesUtils.getEventToolBarTitle(this, title);
    }

    /**
     * Delivered on the main thread by EventBus. Launching the list, showing the welcome screen and
     * bundled-events failures return early. Every other action, including unknown ones, also
     * reaches super and the fragment on top of the stack.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        if (broadcastEvent == null) return;

        BroadcastEvent.BroadcastEventAction broadcastEventAction = broadcastEvent.getBroadcastEventAction();
        if (broadcastEventAction == null) {
            return;
        }

        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.MULTI_EVENT_LAUNCH_EVENTS_LIST) {
            FragmentUtils.launchEventsList(this, broadcastEvent.getMeglink());
            return;
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.WELCOME_SCREEN_DISPLAYED) {
            ApplicationManager.getInstance(this).getAppSharedPreferences().edit().putBoolean("SHARED_PREFERENCE_WELCOME_SCREEN_DISPLAYED", true).apply();
            showWelcomeScreen(broadcastEvent.getMeglink());
            return;
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EXTRACT_APP_CONTENT_FINISHED) {

            // After the app content is extracted, the bundled-events worker is enqueued; it
            // reports back as EXTRACT_BUNDLED_EVENTS_FINISHED or EXTRACT_BUNDLED_EVENTS_FAILED.
            onExtractionResult(true, true);


            // Custom events events bundles copy work request
            getWorkManager().enqueue(OneTimeWorkRequest.from(ExtractBundleEventContentWorker.class));

        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EXTRACT_APP_CONTENT_FAILED) {
            onExtractionResult(false, true);
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EXTRACT_BUNDLED_EVENTS_FAILED || broadcastEventAction == BroadcastEvent.BroadcastEventAction.COPY_BUNDLED_EVENTS_BUNDLE_FAILED) {
            onExtractionResult(false, false);
            return;
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EXTRACT_BUNDLED_EVENTS_FINISHED) {

            onExtractionResult(true, false);

        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.SESSION_TOKEN_INVALID) {
            // An invalid token is ignored unless an attendee is logged in.
            if (!NetworkingManager.getInstance(this).isAttendeeLogged()) return;

            NetworkingLogoutUtils.logoutUser(this);

            boolean networkingEnabledForAppLevelLogin = AppConfigurationProvider.isAppLevelLoginEnabled();

            // With app-level login the whole app restarts to reach the login screen; otherwise
            // only this activity is refreshed.
            if (networkingEnabledForAppLevelLogin) {
                MainUtils.restartApplication(this);
            } else {
                updateActivity();
            }
        }

        super.handleBroadcastEvent(broadcastEvent);

        Fragment fragment = FragmentUtils.getLastFragmentFromStack(this);

        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.handleBroadcastEvent(broadcastEvent);
        }
    }


    public final void startAppInitialization() {

        if (ApplicationUtils.isApplicationLaunchedForFirstTime(this)) {
            // show progress dialog

            if (extractionProgressDialog == null) {
                extractionProgressDialog = new ProgressDialog(StylesAndThemesUtils.getProgressDialogTheme(this));
            }
            extractionProgressDialog.setMessage(LocalizationManager.getString("bundled_events_extraction_wait"));
            extractionProgressDialog.setCancelable(false);
            extractionProgressDialog.show();

            // Without a WorkManager no extraction is started and the progress dialog stays up.
            if (getWorkManager() == null) return;

            // Content updates stay suppressed until onExtractionResult finishes the bundled-events
            // stage.
            setUpdateSuppressed(true);

            // Start background outer content extraction work request
            getWorkManager().enqueue(OneTimeWorkRequest.from(ExtractBundledAppContentWorker.class));

        } else {

            // && binds before ||, so the condition reads: not from the main activity and (events
            // list enabled, or login enabled with no logged attendee). With the events list
            // enabled on a normal start the delay is 2000 ms; opened from the main activity it is
            // 0 ms.
            boolean eventsListEnabledOrLoginEnabled = isNotFromMainActivityIntent() && (AppConfigurationProvider.isEventsListEnabled() || AppConfigurationProvider.isAppLevelLoginEnabled() && !NetworkingManager.getInstance(this).isAttendeeLogged());
            int INTERNAL_DELAY = eventsListEnabledOrLoginEnabled ? 2000 : 0;
            new Handler().postDelayed(this::finishAppInitialization, INTERNAL_DELAY);

        }
    }

    /**
     * Returns false after calling exitApp when the dynamic configuration fails (exitApp(false)) or
     * when event preparation fails (exitApp(true)). The action bar is reconfigured between these
     * steps so it reflects the freshly loaded configuration.
     */
    public final boolean loadEventsConfiguration() {
        boolean success = EventsManager.getInstance().loadDynamicAppConfiguration();

        if (!success) {
            exitApp(false);
            return false;
        } else {
            configureActionBar();
        }

        success = EventsManager.getInstance().prepareEvents();

        if (!success) {
            exitApp(true);
            return false;
        }

        EventsManager.getInstance().updateEventsContentStatusFlag();
        return true;
    }


    /**
     * showWelcomeScreen is true when a handler took over the intent, and that suppresses the
     * welcome-screen fallback. The crash action only extracts a meglink, so the welcome screen
     * then opens with that link.
     */
    public final void routeIntentAction() {
        boolean showWelcomeScreen = false;
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;
        String meglink = null;

        if (intent == null) {
            showWelcomeScreen(null);
        } else {

            if (action != null) {
                switch (action) {
                    case Intent.ACTION_VIEW:
                        showWelcomeScreen = handleMeglinkIntent(intent);
                        break;
                    case "SWITCH_EVENT":
                        showWelcomeScreen = handleSwitchEventIntent(intent);
                        break;
                    case "APP_CRASHED_INTENT_ACTION":
                        if (intent.getExtras() != null) {
                            meglink = intent.getExtras().getString("APP_CRASHED_MEGLINK_EXTRA", null);
                        }
                        break;
                    case "NOTIFICATION_INTENT":
                        if (intent.getExtras() != null) {
                            meglink = intent.getExtras().getString("PUSH_NOTIFICATION_GROUP_MEGLINK");
                        }
                        showWelcomeScreen = handleNotificationIntent(intent, meglink);
                        break;
                }
            }

            // in case the intent was not handled, show welcome screen
            if (action == null || !showWelcomeScreen) {
                // Unknown actions and unhandled intents reach here. meglink may still be null, in
                // which case Meglink is built from null.
                showWelcomeScreen(new Meglink(meglink));
            }

        }
    }


    /**
     * Runs after a 1000 ms delay on the main looper. contentReady is set before the dismiss check,
     * so the flag flips even when no dialog is showing. invalidateOptionsMenu re-runs
     * onCreateOptionsMenu, which keeps the action bar visible.
     */
    public final void hideLoadingScreen() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {

                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                invalidateOptionsMenu();

                contentReady = true;
                if (loadingDialog == null || !loadingDialog.isShowing() || isFinishing()) return;

                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);
    }

    /**
     * Shows the loading screen with the configured start screen image
     */
    public final void showLoadingScreen() {


        OrientationUtils.INSTANCE.configureApplicationOrientation(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;
        Drawable backgroundDrawable = ApplicationManager.getInstance(this.getApplicationContext()).getStartScreenImage(true);
        Drawable defaultBackgroundDrawable = ApplicationManager.getInstance(this.getApplicationContext()).getStartScreenImage(false);

        Drawable showingDrawable;
        // Portrait always uses the default start image. Landscape prefers the dedicated landscape
        // image; when that is missing it falls back to the default image and centers it inside.
        if (!OrientationUtils.INSTANCE.isInLandscapeMode(this)) {
            showingDrawable = defaultBackgroundDrawable;
        } else {
            showingDrawable = (backgroundDrawable != null) ? backgroundDrawable : defaultBackgroundDrawable;
        }

        if (OrientationUtils.INSTANCE.isInLandscapeMode(this)) {
            imageScaleType = (backgroundDrawable != null) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE;
        }

        // onResume normally creates the dialog, but hideLoadingScreen may have set it to null
        // since then.
        if (loadingDialog == null) {
            createLoadingDialog();
        }

        ImageView backgroundImageView = loadingDialog.findViewById(R.id.mainBackground);

        // The dialog is reused across calls, for example on rotation, so the previous image is
        // cleared before the new one is set.
        backgroundImageView.setBackground(null);
        backgroundImageView.setImageDrawable(null);

        backgroundImageView.setScaleType(imageScaleType);
        backgroundImageView.setImageDrawable(showingDrawable);

        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.setOnShowListener(dialog -> System.currentTimeMillis());
            // The show-listener's result is discarded, so the shown time is recorded here just
            // before show.
            loadingScreenShownTime = System.currentTimeMillis();
            loadingDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // After a pop, the new top fragment is refreshed, and the sub container is removed once it
        // holds no views.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            FragmentUtils.updateLastFragment(this);

            if (findViewById(R.id.sub_fragment_container) != null) {
                if (((ViewGroup) findViewById(R.id.sub_fragment_container)).getChildCount() == 0) {
                    FragmentUtils.removeSubContainerAndUpdateViews(this);
                }
            }

        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation before content is ready re-shows the loading screen so the image matches the
        // new orientation.
        if (!this.contentReady) {
            showLoadingScreenIfNeeded();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is fixed first, so the loading screen is laid out for the final
        // orientation.
        OrientationUtils.INSTANCE.configureApplicationOrientation(this);

        configureActionBar();

        // Marked as initializing until finishAppInitialization or onExtractionResult clears it.
        setAppInitializing(true);
        showLoadingScreenIfNeeded();
        startAppInitialization();

        ApplicationUtils.resetStoreUpdateDialogDisplayCounter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (getSupportActionBar() != null) {
            // The action bar stays hidden behind the loading screen until contentReady is set.
            if (!this.contentReady) {
                this.getSupportActionBar().hide();
            } else {
                this.getSupportActionBar().show();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();

        // hideLoadingScreen posts a delayed callback whose dismiss step is skipped while the
        // activity is finishing.
        setEventsListLoadingScreenDisplayed(false);
        hideLoadingScreen();

        this.contentReady = false;

        if (AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() && AppConfigurationProvider.isEventsListEnabled()) {
            // With no current event, messaging is reconnected so it stays available for the
            // events-list context after this activity is gone.
            if (EventsManager.getInstance().getCurrentEvent() == null) {
                NetworkingMessagingManager.getInstance(this).disconnect(false);
                NetworkingMessagingManager.getInstance(this).connectToMessagingServerImmediate();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one before initialization reruns, so routeIntentAction
        // sees its action.
        setIntent(intent);
        startAppInitialization();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        Fragment fragment = FragmentUtils.getLastFragmentFromStack(this);
        // The item counts as consumed whenever a fragment exists, whatever the fragment itself
        // returns.
        if (fragment != null) {
            fragment.onOptionsItemSelected(item);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;

        // The dialog may have been set to null by hideLoadingScreen; it is recreated so that later
        // showLoadingScreen calls have a dialog.
        if (this.loadingDialog == null) this.createLoadingDialog();

        if (AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() && AppConfigurationProvider.isEventsListEnabled()) {
            // Messaging connects only while no event is open, which matches the disconnect in
            // onStop.
            if (EventsManager.getInstance().getCurrentEvent() == null) {
                NetworkingMessagingManager.getInstance(this).connectToMessagingServerImmediate();
            }
        }

        AppShortcutsManager.configureAppShortcuts(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (AppConfigurationProvider.isNetworkingAttendeeManagementEnabled() && AppConfigurationProvider.isEventsListEnabled()) {
            if (EventsManager.getInstance().getCurrentEvent() == null) {
                NetworkingMessagingManager.getInstance(this).disconnect(false);
            }
        }

        // If the welcome screen was never completed, its visible flag is reset so
        // showWelcomeScreen can add it again on return.
        if (!ApplicationUtils.isWelcomeScreenDisplayed(this)) {
            ApplicationUtils.setWelcomeScreenVisible(this, false);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Routes fragment setTitle calls into the toolbar, which uses the events-list title
        // fallbacks.
        updateActionBarTitle(title);
    }

    @Override
    public void updateActivity() {
        super.updateActivity();
        configureActionBar();

        Fragment fragment = FragmentUtils.getLastFragmentFromStack(this);
        if (fragment == null) {
            return;
        }

        // A networking fragment on top without app-level login restarts the app. Otherwise the top
        // fragment is refreshed only while the activity is not paused.
        if (!AppConfigurationProvider.isAppLevelLoginEnabled() && NetworkingFragmentUtils.isNetworkingFragment(fragment)) {
            MainUtils.restartApplication(this);
        } else if (!paused) {
            FragmentUtils.updateLastFragment(this);
        }
    }
}
