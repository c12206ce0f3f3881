package com.sollezo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.OneTimeWorkRequest;

import com.sollezo.ApplicationManager;
import com.sollezo.ApplicationUtils;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.dialogs.AuthenticationDialog;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.ConfigurationUtils;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.favorites.workers.CopyFavoritesFromDBWorker;
import com.sollezo.fragments.HomeScreenFragment;
import com.sollezo.fragments.VideoFragment;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.main.tasks.DownloadMapAssetsTask;
import com.sollezo.main.tasks.SaveMapBinariesToInternalStorageWorker;
import com.sollezo.map.MapParentViewFragment;
import com.sollezo.meglinks.Meglink;
import com.sollezo.menu.MenuFragment;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.list.AttendeesSyncManager;
import com.sollezo.nativenetworking.list.VolleyNetworkQueue;
import com.sollezo.nativenetworking.messaging.NetworkingMessagingManager;
import com.sollezo.news.NewsRSSDownloadManagerTask;
import com.sollezo.notifications.NotificationLauncher;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.provider.MultiEventContentProvider;
import com.sollezo.push.PushUtils;
import com.sollezo.push.sync.SyncMessagesManager;
import com.sollezo.scan.ScanUtils;
import com.sollezo.settings.BasePreferenceFragment;
import com.sollezo.settings.LegalFragment;
import com.sollezo.shortcuts.ShortcutsManager;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.FragmentUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.StylesAndThemesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The flow of work is the following: {@link MainActivity#onCreate(Bundle)}, {@link MainActivity#onResume()},
 * {@link MainActivity#onPostResume()}. Then all calls will be: {@link MainActivity#onPause()} -&gt;
 * {@link MainActivity#onStop()} -&gt; {@link MainActivity#onDestroy()}.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Runs the scheduled activity update.
	 */
	public Handler pollHandler;
	public ActionBarDrawerToggle drawerToggle;
	public NewsRSSDownloadManagerTask newsDownloadTask;
	public JSONArray packageUpdates;
	public Timer adsTimer;
	public TimerTask adsTimerTask;
	public Handler loadingDismissHandler; // Handler in UIThread
	public Handler startupReady;
	public int loadingDefaultDelay = 3000;
	public int loadingDuration = 0;
	public long loadingElapsedMillis = 0;
	public long loadingStartMillis = 0;
	public boolean startupComplete = false;
	public boolean splashSkipRequested;
	public boolean activityResumed = true;
	public Dialog loadingDialog = null;
	public boolean mainContentShown = false;
	public AlertDialog authenticationDialog = null;
	public AlertDialog outdatedDataDialog = null;
	public AlertDialog eulaDialog = null;
	public boolean showStartScreen = false;
	public boolean showLoadingScreen = false;
	public boolean showSplashScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a current event nothing below can be set up, so the app restarts and this
		// instance returns before creating handlers or fragments.
		if (EventsManager.getInstance().getCurrentEvent() == null) {
			setLoadingScreenDisplayed(false);
			MainUtils.restartApplication(this, false);
			return;
		}

		/* Handler for the scheduled activity update */
		pollHandler = new Handler(Looper.getMainLooper());

		OrientationUtils.INSTANCE.configureApplicationOrientation(this);
		// Set to false before showStartScreenIfNeeded so the first decision treats this as a fresh
		// launch. onPostResume sets it back to true.
		activityResumed = false;
		if (AppConfigurationProvider.isEventsListEnabled()) {
			showStartScreenIfNeeded();
		}

		migrateUserDatabase();
		setupHomeFragments();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NotNull String permissions[], @NotNull int[] grantResults
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// A grant for request 987 starts the scanner and marks the return, so the next resume
		// skips the content checks.
		if (requestCode == 987) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				returnFromAnotherActivity = true;
				ScanUtils.startScanner(this);
			}
		}

		Fragment fragment = FragmentUtils.getLastFragmentFromStack(this);
		// Results are forwarded only to a BaseFragment on top of the stack and only on API 23 or
		// later.
		if (!(fragment instanceof BaseFragment) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Fragment permissions only supported for devices with API version >= 23.
			return;
		}

		fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after on restoreInstanceState has occurred.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// If we do not come back from another activity, show the loading screen again unless it is already showing.
		if (!returnFromAnotherActivity &&
				(loadingDialog == null || !loadingDialog.isShowing())) {

			showStartScreenIfNeeded();
		}
	}

	@Override
	public void onPostResume() {
		activityResumed = true;

		// After returning from the scanner or another activity, the content checks are skipped
		// once and the flag is cleared for the next resume.
		if (returnFromAnotherActivity) {
			returnFromAnotherActivity = false;
		} else {
			runContentUpdateChecks();
		}

		super.onPostResume();
	}

	public final void runContentUpdateChecks() {
		// An unreadable database has its data package version reset before the pending package is
		// applied and the update checks run.
		if (!DatabaseUtils.isDatabaseReadable(this)) {
			OnScreenLogging.logOnScreen("Database error!");
			DatabaseUtils.resetDataPackageVersion();
		}

		applyPendingDataPackage();

		// Check for content updates for current event.
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			currentEvent.checkForContentUpdates(this, false);
		}

		// Check for application content updates.
		performAppContentUpdate(false, false);

		// Check for map assets updates.
		new DownloadMapAssetsTask(this).execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		configureActionBar();
		setupDrawer();
		refreshShortcutsBar(true);
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			currentEvent.getConfiguration("android_titlebar_ads").update();
		}
		configureTitleBar();
		syncNetworkingData();
		proceedAfterStartupDialogs();
		startPollingLoop();
		AppShortcutsManager.configureAppShortcuts(this);
		startAdsTimer();
	}

	@Override
	public void onPause() {
		super.onPause();

		stopAdsTimer();
		// Leaving the activity counts as a completed startup. On return, showStartScreenIfNeeded
		// treats the activity as resumed rather than freshly launched.
		startupComplete = true;
		hideAdsTitleBar();
		mainContentShown = false;
		// Reset for the next onResume invocation
		showStartScreen = false;
		showLoadingScreen = false;
		showSplashScreen = false;
	}

	@Override
	public void onStop() {
		super.onStop();

		dismissLoadingScreenAfter(0);
		if (loadingDismissHandler != null) {
			loadingDismissHandler.removeCallbacksAndMessages(null);
		}
		if (startupReady != null) {
			startupReady.removeCallbacksAndMessages(null);
		}
		if (pollHandler != null) {
			pollHandler.removeCallbacksAndMessages(null);
		}

		// Disconnect from messaging only if the Events List is disabled
		// or if no activity is visible.
		if (!AppConfigurationProvider.isEventsListEnabled() ||
				!MainUtils.isAnyActivityVisible(this)) {
			// Messaging is disconnected with false here and with true in onDestroy, only when the
			// events list is disabled or no activity is visible.
			NetworkingMessagingManager.getInstance(this).disconnect(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceivers();
		// Dismissed only while not finishing. The flag is cleared either way.
		if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.dismiss();
		}
		mainContentShown = false;

		// Cancel all pending network requests.
		VolleyNetworkQueue.getInstance(this).cancellAll();
		VolleyNetworkQueue.getInstance(this).clearInstance();

		// Disconnect from messaging only if the Events List is disabled
		// or if no activity is visible.
		if (!AppConfigurationProvider.isEventsListEnabled() ||
				!MainUtils.isAnyActivityVisible(this)) {
			NetworkingMessagingManager.getInstance(this).disconnect(true);
		}

		// In multi-window mode on API versions >= 24, return here to not close the event.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
			return;
		}

		closeEventAndFinish();
	}

	/**
	 * If the events list is enabled then close the current event, then close the database and finish the activity.
	 */
	public final void closeEventAndFinish() {
		// The current event is cleared only when the events list is enabled, so a single-event app
		// keeps it.
		if (AppConfigurationProvider.isEventsListEnabled()) {
			EventsManager.getInstance().setCurrentEvent(null);
		}

		// Close database.
		MultiEventContentProvider.closeDatabase();

		setLoadingScreenDisplayed(false);

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, the drawer fragment decides action bar visibility. Otherwise
		// the top stack fragment decides, then the sub container fragment, which wins because it
		// is applied last.
		DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);

		// Update actionbar visibility depending on each fragment's specification.
		if (drawerLayout.isDrawerOpen(findViewById(R.id.leftDrawer))) {
			Fragment drawerFragment = getFragmentManager().findFragmentById(R.id.leftDrawer);
			BaseFragment baseFragment = (BaseFragment) drawerFragment;
			updateActionBarVisibility(baseFragment);
		} else {
			Fragment fragment = FragmentUtils.getLastFragmentFromStack(this);
			if (fragment instanceof BaseFragment) {
				BaseFragment baseFragment = (BaseFragment) fragment;
				updateActionBarVisibility(baseFragment);
			}

			fragment = getFragmentManager().findFragmentById(R.id.sub_fragment_container);
			if (fragment instanceof BaseFragment) {
				BaseFragment baseFragment = (BaseFragment) fragment;
				updateActionBarVisibility(baseFragment);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 123 comes from the scanner. With no meglink string it returns without any further
		// change.
		if (resultCode == 123) {
			// Returning from the scanner.
			returnFromAnotherActivity = data.getBooleanExtra("scanner_result_finished", false);
			String meglinkString = data.getStringExtra("scanner_result_key");

			if (meglinkString == null) {
				return;
			}

			Meglink meglink = new Meglink(meglinkString);
			NetworkingFragmentUtils.openScanDetailViewScreen(this, meglink);
		}
		returnFromAnotherActivity = true;
	}

	@Override
	public void onConfigurationChanged(@NotNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// On device rotation, adjust the drawer's width.
		setDrawerWidth(findViewById(R.id.leftDrawer));
		// Also check if we have to show start screen
		if (!mainContentShown && !activityResumed && !returnFromAnotherActivity) {
			showStartScreenIfNeeded();
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		boolean wasHandled = false;
		DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);

		// The drawer toggle gets the item first. If it handles it, the keyboard is hidden and the
		// fragments never see the item.
		if (drawerToggle.onOptionsItemSelected(item)) {
			// Hide the keyboard when the drawer toggle is used.
			final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null && drawerLayout != null) {
				inputMethodManager.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
			}
			return true;
		}

		if (drawerLayout.isDrawerOpen(findViewById(R.id.leftDrawer))) {
			Fragment drawerFragment = getFragmentManager().findFragmentById(R.id.leftDrawer);
			if (drawerFragment != null) {
				drawerFragment.onOptionsItemSelected(item);
				wasHandled = true;
			}
		} else {
			// Both the content fragment and the sub fragment receive the item when both are
			// present.
			Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment != null) {
				wasHandled = true;
				fragment.onOptionsItemSelected(item);
			}

			Fragment contentFragment = getFragmentManager().findFragmentById(R.id.sub_fragment_container);
			if (contentFragment != null) {
				wasHandled = true;
				contentFragment.onOptionsItemSelected(item);
			}
		}

		return wasHandled;
	}

	@Override
	public void onBackPressed() {
		try {
			// Exceptions from fragment handling are caught and printed, so back never crashes the
			// activity.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				Fragment fragment = FragmentUtils.getLastFragmentFromStack(this);
				if (fragment == null) {
					return;
				}

				// Legal and map fragments always pop the back stack without asking the fragment.
				if (fragment instanceof LegalFragment) {
					// The legal fragment always goes back.
					super.onBackPressed();
				} else if (fragment instanceof MapParentViewFragment) {
					// The map fragment always goes back.
					super.onBackPressed();
				} else if (fragment instanceof BaseFragment) {
					BaseFragment baseFragment = (BaseFragment) fragment;
					// A BaseFragment can consume back through onKey with an ACTION_UP event. Only
					// if it does not is the back stack popped and the drawer indicator restored.
					if (!baseFragment.onKey(
							getWindow().getDecorView(), KeyEvent.KEYCODE_BACK,
							new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
					)){
						// If the BaseFragment doesn't handle the back key
						// just go back and set the navigation indicator.
						if (drawerToggle != null) {
							drawerToggle.setDrawerIndicatorEnabled(true);
						}
						super.onBackPressed();
					}
				}

				// We need to update the last fragment to force it to be reloaded.
				FragmentUtils.updateLastFragment(this);
				// A sub container left with exactly one child is passed to the two-argument
				// overload with 0. One left with no children is removed entirely.
				if (findViewById(R.id.sub_fragment_container) != null
						&& ((ViewGroup)findViewById(R.id.sub_fragment_container)).getChildCount() ==  1) {
					FragmentUtils.removeSubContainerAndUpdateViews(this, 0);
				}

				// If there is no child view, remove the sub_fragment_container.
				if (findViewById(R.id.sub_fragment_container) != null
						&& ((ViewGroup)findViewById(R.id.sub_fragment_container)).getChildCount() == 0) {
					FragmentUtils.removeSubContainerAndUpdateViews(this);
				}
			} else {
				// With an empty back stack, an open drawer is closed first. Otherwise the activity
				// finishes, and with the events list enabled the event is also closed.
				DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
				if (drawerLayout != null) {
					View leftDrawer = findViewById(R.id.leftDrawer);
					if (drawerLayout.isDrawerOpen(leftDrawer)) {
						MainUtils.closeNavigationDrawer(this);
						return;
					}
				}

				if (!AppConfigurationProvider.isEventsListEnabled()) {
					super.onBackPressed();
				} else {
					closeEventAndFinish();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBarView) {
			if (FragmentUtils.isEditModeEnabled(this)) {
				return;
			}

			ViewFlipper viewFlipper = (ViewFlipper) v;
			View view = viewFlipper.getCurrentView();
			String link = (String) view.getTag(R.id.titlebar_link);
			if (!TextUtils.isEmpty(link)) {
				LoggingUtils.logEvent(this, null, "ads", "open_title_banner_link", link);
				FragmentLauncher.handleMeglink(this, new Meglink(link));
			}
		}
	}
	
	/**
	 * Polls until the startup is complete, then handles the launch meglink.
	 *
	 * The polling handler is saved in {@link MainActivity#startupReady}.
	 */
	public final void startPollingLoop() {
		// The first check runs after getLoadingDelay(). Until startupComplete is true it re-posts
		// itself on the same handler with the current delay. onStop clears this handler, so
		// polling stops when the activity is no longer visible.
		startupReady = new Handler();
		startupReady.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						if (isStartupComplete(MainActivity.this)) {
							// Handle the launch meglink when startup is complete
							handleLaunchIntents(MainActivity.this);

							// Remove all callbacks for this loop
							getPollHandler(MainActivity.this)
									.removeCallbacksAndMessages(this);
						} else {
							// Run again after a number of milliseconds
							getPollHandler(MainActivity.this).postDelayed(
									this, getLoadingDelayFor(MainActivity.this)
							);
						}
					}
				},
				this.getLoadingDelay()
		);
	}

	public static void handleLaunchIntents(MainActivity activity) {
		activity.handleLaunchMeglink();
	}

	/**
	 * @return The handler used for the startup polling loop
	 */
	public static Handler getPollHandler(MainActivity activity) {
		return activity.startupReady;
	}

	/**
	 * @return How much time to wait until checking for the startup to be finished
	 */
	public static int getLoadingDelayFor(MainActivity activity) {
		return activity.getLoadingDelay();
	}

	/**
	 * @return The loading delay in milliseconds
	 */
	public final int getLoadingDelay() {
		// A loadingDuration of 0 means no screen set a duration, so the 3000 ms default is used. A
		// start screen sets it to the default explicitly.
		return (loadingDuration == 0) ? loadingDefaultDelay : loadingDuration;
	}

	/**
	 * @return <b>true</b> if the startup dialogs are done
	 */
	public static boolean isStartupComplete(MainActivity activity) {
		return activity.startupComplete;
	}

	/**
	 * Schedules {@link #updateActivity()} to run at the given time.
	 *
	 * @param endUtcTime The database time at which the activity is updated.
	 */
	public final void scheduleUpdateTimer(long endUtcTime) {
		// Get time values from arguments
		Calendar currentTime = DateTimeUtils.parseDatabaseTimeToCalendar(
				System.currentTimeMillis());

		Calendar futureTime = DateTimeUtils.parseDatabaseTimeToCalendar(
				endUtcTime);

		long currentTimeMillis = currentTime.getTimeInMillis();
		long futureTimeMillis = futureTime.getTimeInMillis() * 1000;

		// Sanity check, the currentTimeMillis should be less than futureTimeMillis
		if (currentTimeMillis >= futureTimeMillis) return;

		// Trigger action in the future
		long delay = futureTimeMillis - currentTimeMillis;

		// Delay should be greater than 0
		if (delay < 0) return;

		// Instantiate the handler if it is not instantiated yet
		if (pollHandler == null) {
			pollHandler = new Handler(Looper.getMainLooper());
		}
		pollHandler.postDelayed(
				this::updateActivity,
				delay
		);
	}

	/**
	 * Downloads the news feed at regular intervals.
	 */
	public final void startAdsTimer() {
		adsTimer = new Timer();
		adsTimerTask = new TimerTask() {
			public void run() {
				downloadNewsOnTimer(MainActivity.this);
			}
		};
		// First news download after 3 s, then every 300000 ms (5 minutes) at a fixed rate. The
		// timer runs on its own thread, not the main thread.
		adsTimer.scheduleAtFixedRate(
				adsTimerTask,
				3000L,
				300000L
		);
	}

	public static void downloadNewsOnTimer(MainActivity activity) {
		activity.downloadNewsFeed();
	}

	public final void downloadNewsFeed() {
		// Start a new download only if no previous download is still running.
		if (newsDownloadTask != null) {
			if (newsDownloadTask.getStatus() == AsyncTask.Status.FINISHED) {
				newsDownloadTask = new NewsRSSDownloadManagerTask(this);
				newsDownloadTask.execute();
			}
		} else {
			newsDownloadTask = new NewsRSSDownloadManagerTask(this);
			newsDownloadTask.execute();
		}
	}

	/**
	 * Both references are set to null so startAdsTimer in the next onResume creates a fresh Timer.
	 * A cancelled Timer cannot be scheduled again.
	 */
	public final void stopAdsTimer() {
		if (adsTimer != null ) {
			adsTimer.cancel();
		}
		if (adsTimerTask != null) {
			adsTimerTask.cancel();
		}
		adsTimer = null;
		adsTimerTask = null;
	}

	@SuppressWarnings("ConstantConditions")
	public final void setupHomeFragments() {
		if (EventsManager.getEventSharedPreferences(this).getBoolean("app_opened_for_first_time", true)) {
			EventsManager.getEventSharedPreferences(this).edit().putBoolean("app_opened_for_first_time", false).apply();
		}

		Fragment contentFragment = new HomeScreenFragment();
		Fragment drawerFragment = new MenuFragment();
		// The drawer and home fragments are replaced in one transaction. Allowing state loss lets
		// the commit go through even after the state has been saved.
		getFragmentManager().beginTransaction()
				.replace(R.id.leftDrawer, drawerFragment)
				.replace(R.id.fragment_container, contentFragment)
				.commitAllowingStateLoss();
	}

	public final void setLoadingScreenDisplayed(boolean value) {
		EventsManager.getEventSharedPreferences(this)
				.edit()
				.putBoolean("SHARED_PREFERENCE_MAIN_ACTIVITY_LOADING_SCREEN_DISPLAYED", value)
				.apply();
	}

	/**
	 * Refreshes the action bar and the titlebar, then restarts the application if the attendee
	 * is no longer logged in or the current event is no longer accessible.
	 */
	@Override
	public void updateActivity() {
		super.updateActivity();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorUtils.getPrimaryColor()));
		}

		configureTitleBar();

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();

		// Restart if:
		// 1. There is app level login and the attendee is not logged in.
		// 2. The current event is no longer accessible.
		if ((AppConfigurationProvider.isAppLevelLoginEnabled() && !NetworkingManager.getInstance(this).isAttendeeLogged()) ||
				(currentEvent != null && !EventsManager.getInstance().isEventAccessible(currentEvent))) {
			MainUtils.restartApplication(this);
		} else {
			FragmentUtils.updateLastFragment(this);
		}
	}

	/**
	 * Copies the user values from the previous database to the current one, if the current database is readable.
	 */
	public final void migrateUserDatabase() {
		// Migration takes place only if the current database is readable.
		if (!DatabaseUtils.isDatabaseReadable(this)) {
			return;
		}

		// User values are copied before the map binaries work is queued and before the
		// first-launch flag is cleared. An unreadable database skips all three.
		DatabaseUtils.copyUserValuesFromPreviousToCurrentDatabase(this);

		// Save the map binaries to internal storage.
		enqueueMapBinariesWork();

		// Clear the first launch flag.
		if (EventsManager.getEventSharedPreferences(getApplicationContext()).getBoolean("EVENT_LAUNCHED_FIRST_TIME", true)) {
			EventsManager.getEventSharedPreferences(getApplicationContext())
					.edit()
					.putBoolean("EVENT_LAUNCHED_FIRST_TIME", false)
					.apply();
		}
	}

	public final void enqueueMapBinariesWork() {
		OneTimeWorkRequest workRequest;

		if (getWorkManager() == null) {
			return;
		}
		workRequest = OneTimeWorkRequest.from(SaveMapBinariesToInternalStorageWorker.class);
		getWorkManager().enqueue(workRequest);
	}

	/**
	 * Sets the drawer width to be a little less than the screen real estate.
	 *
	 * @param leftDrawer The left drawer that should have the width adjusted.
	 */
	public final void setDrawerWidth(View leftDrawer) {
		if (leftDrawer == null) {
			return;
		}

		// Calculating the free width depending on the current orientation of the device.
		float drawerFreeWidthPercent = 0.15f;

		if (OrientationUtils.INSTANCE.isInLandscapeMode(this)) {
			drawerFreeWidthPercent = 0.60f;
		}

		// Getting the screen width.
		float screenWidth = getResources().getDisplayMetrics().widthPixels;
		float drawerFreeWidthPixels = drawerFreeWidthPercent * screenWidth;
		float drawerWidthPixels = screenWidth - drawerFreeWidthPixels;

		// Set the drawer's width.
		ViewGroup.LayoutParams layoutParams = leftDrawer.getLayoutParams();
		if (layoutParams == null) {
			return;
		}

		layoutParams.width = (int) drawerWidthPixels;
		leftDrawer.setLayoutParams(layoutParams);
	}

	/**
	 * Checks if the authentication is required and if the EULA file should be displayed.
	 * If one of these dialogs is shown then we stop here.
	 *
	 * If no dialogs are shown then we will also check if the welcome video should be displayed
	 * and eventually show it. If all conditions fail then we mark
	 * the startup as completed.
	 */
	public final void proceedAfterStartupDialogs() {
		// Startup is marked incomplete first, so the polling loop waits while any dialog or video
		// is pending. Authentication is checked before the EULA. The authentication dialog's
		// dismissal and EULA acceptance both call this method again, so the checks run in order
		// until none applies.
		startupComplete = false;
		if (ApplicationUtils.authenticationRequired(this)) {
			// Authentication dialog.
			showStoreUpdateDialog(4);
			return;
		}

		if (ApplicationUtils.shouldDisplayEULA(this)) {
			// EULA dialog.
			showStoreUpdateDialog(5);
			return;
		}

		if (ApplicationUtils.shouldDisplayWelcomeVideo(this)) {
			// The welcome video starts after 3000 ms in testing mode and immediately otherwise.
			// startupComplete stays false until the video's dismiss listener records it as shown
			// and calls this method again.
			new Handler().postDelayed(() -> {
				try {
					showWelcomeVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, (ApplicationManager.getInstance(this).isInTestingMode()) ? 3000 : 0);
		} else {
			// Only reached when no dialog or video is needed. This lets startPollingLoop go on to
			// handleLaunchMeglink.
			startupComplete = true;
		}
	}

	public final void dismissLoadingScreenAfter(long delayMillis) {
		loadingDismissHandler = new Handler(Looper.getMainLooper());

		// The action bar is restored and mainContentShown is set even when there is no dialog left
		// to dismiss.
		loadingDismissHandler.postDelayed(() -> {
			// Show the elements from the main UI.
			if (getSupportActionBar() != null) {
				getSupportActionBar().show();
			}
			invalidateOptionsMenu();

			mainContentShown = true;

			if (loadingDialog == null) return;
			if (!loadingDialog.isShowing()) return;
			if (isFinishing()) return;

			// Hide the loading screen.
			loadingDialog.dismiss();
			loadingDialog = null;
			// Remove all dismiss loading screen messages
			loadingDismissHandler.removeCallbacksAndMessages(null);
		}, delayMillis);
	}

	public final void dismissLoadingScreen() {
		dismissLoadingScreenAfter(loadingElapsedMillis);
	}

	/**
	 * Shows the welcome video.
	 *
	 * When the video is dismissed we set the EVENT_WELCOME_VIDEO_DISPLAYED flag
	 * and continue with the startup.
	 */
	public final void showWelcomeVideo() {
		VideoFragment welcomeVideo = VideoFragment.newInstance(MainUtils.getApplicationOrEventTitle(this));
		// Closing the video persists that it was shown and continues the startup chain.
		welcomeVideo.setOnDismissListener(dialog -> {
			EventsManager.getEventSharedPreferences(this).edit().putBoolean("EVENT_WELCOME_VIDEO_DISPLAYED", true).apply();
			proceedAfterStartupDialogs();
		});
		welcomeVideo.setOnCompletionListener(mp -> welcomeVideo.dismiss());
		welcomeVideo.setVideoPath(CurrentEventConfigurationProvider.getWelcomeVideoFilePath());
		welcomeVideo.setWelcomeVideo(true);
		welcomeVideo.show(getFragmentManager(), "EVENT_WELCOME_VIDEO_DISPLAYED");
	}

	/**
	 * Syncs the push messages, the attendees and messaging connection (if attendee management is enabled)
	 * and the favorites.
	 */
	public final void syncNetworkingData() {
		// Sync messaging.
		SyncMessagesManager.getInstance(getApplicationContext()).syncPushMessages();

		// Sync attendees and connect to the messaging server.
		if (AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
			// The messaging library is initialized before the attendee sync and before connecting
			// to the messaging server.
			AndroidSmackInitializer initializer;
			initializer = new AndroidSmackInitializer();
			initializer.initialize();
			AttendeesSyncManager.getInstance(this).sync();
			NetworkingMessagingManager.getInstance(this).connectToMessagingServerImmediate();
		}

		// Sync favorites.
		SyncManager.getInstance(this).startSync(false);
	}

	/**
	 * Checks if there is a downloaded data package waiting to be installed and applies it.
	 */
	public final void applyPendingDataPackage() {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent == null) {
			return;
		}

		// Apply only if no package update is in progress.
		if (!currentEvent.isPackageUpdatesInProgress() &&
				DatabaseUtils.downloadedDataPackageIsWaitingToBeInstalled()) {
			updateDataPackage();
		}
	}

	/**
	 * Applies the downloaded data package to the current event.
	 */
	public final void updateDataPackage() {
		// Show a progress dialog.
		ProgressDialog progressDialog = new ProgressDialog(StylesAndThemesUtils.getProgressDialogTheme(this));
		progressDialog.setMessage("Updating........");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		// The progress dialog is shown and dismissed within this one call. All steps between run
		// on the calling thread.
		progressDialog.show();

		// Copy the user data to the new databases if the current database is readable.
		if (DatabaseUtils.isDatabaseReadable(this)) {
			if (!DatabaseUtils.copyUserDataOnAllAvailableLanguageUpdateDatabases(this)) {
				OnScreenLogging.logOnScreen("Failed to copy user data from current database to new data package databases!");
				Log.i("APPLY LOG:", "Failed to copy user data from current database to new data package databases!");
			}
		}

		// Close the current database.
		MultiEventContentProvider.closeDatabase();

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			// Apply data package to the current event.
			boolean newDataDownloadSuccessfully = currentEvent.applyDownloadedUpdateForPackage("android_data");

			// Reopen the database.
			MultiEventContentProvider.openDatabase(this);

			// Apply the content permissions to the current event.
			PermissionsManager.getInstance(this).applyContentPermissionsToCurrentEvent();

			// The new package is kept only if applying it succeeded and the reopened database can
			// be read. Otherwise the previous package is restored.
			if (newDataDownloadSuccessfully && DatabaseUtils.isDatabaseReadable(this)) {
				ConfigurationUtils.deleteTmpAndUpdatePackageFiles("android_data");

				enqueueMapBinariesWork();

				OnScreenLogging.logOnScreen("Data package successfully applied and new database is readable.");
				Log.i("APPLY LOG:", "Data package successfully applied and new database is readable.");
			} else {
				DatabaseUtils.restoreDataPackageAfterUnsuccessfulUpdate(this);

				OnScreenLogging.logOnScreen("Data package failed to be applied or database is corrupted!");
				Log.i("APPLY LOG:", "Data package failed to be applied or database is corrupted!");
			}
		}

		// Hide the loading dialog.
		progressDialog.dismiss();
	}

	/**
	 * Sets up the navigation drawer and configures the action bar.
	 */
	public final void setupDrawerAndActionBar() {
		setupDrawer();
		configureActionBar();
	}

	/**
	 * Handles a SWITCH_EVENT intent by launching the meglink it carries.
	 */
	public final void handleSwitchEventIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		if (intent.getAction() == null) {
			return;
		}

		if (intent.getAction().equals("SWITCH_EVENT")) {
			if (intent.getExtras() == null) {
				return;
			}
			String meglink = intent.getExtras().getString("SWITCH_EVENT_MEGLINK");

			FragmentLauncher.handleMeglink(this, new Meglink(meglink));

			// The action is cleared so the same intent does not launch its meglink again on a
			// later startup poll.
			intent.setAction("");
		}
	}

	/**
	 * Hides the loading screen and tries to launch the meglink returned by {@link NotificationLauncher#launchNotification()}.
	 *
	 * If the meglink is not associated with the current event
	 * then the events list is launched for it.
	 */
	public final void handleLaunchMeglink() {
		// Hide the loading screen.
		dismissLoadingScreen();

		String appLink = null;
		NotificationLauncher notificationLauncher;

		notificationLauncher = new NotificationLauncher(this);
		appLink = notificationLauncher.launchNotification();
		// An unknown event identifier falls back to the default event. If there is none either,
		// the meglink is dropped. A meglink for another event opens the events list instead of
		// navigating.
		if (!TextUtils.isEmpty(appLink)) {
			Meglink meglink = new Meglink(appLink);

			// Get the event associated with the meglink.
			String eventIdentifier = meglink.getEventIdentifier();
			Event event = EventsManager.getInstance().getEventFromIdentifier(eventIdentifier);

			if (event == null) {
				event = EventsManager.getInstance().getDefaultEvent();
			}

			if (event != null) {
				if (meglink.isCurrentEventMeglink()) {
					FragmentLauncher.handleMeglink(this, meglink);
				} else {
					// If the meglink is not current event's then let's launch the list.
					BroadcastUtils.sendBroadcastEvent(new BroadcastEvent(BroadcastEvent.BroadcastEventAction.MULTI_EVENT_LAUNCH_EVENTS_LIST, meglink));
				}
			}
		}

		// The switch-event intent is handled after the notification meglink, and the splash link
		// last.
		handleSwitchEventIntent();

		// Splash screen handling.
		if (splashSkipRequested) {
			splashSkipRequested = false;

			String link = CurrentEventConfigurationProvider.getSplashScreenLink();
			if (link != null) {
				if (!TextUtils.isEmpty(link)) {
					LoggingUtils.logEvent(this, null, "ads", "open_splash_screen_link", link);
					FragmentLauncher.handleMeglink(this, new Meglink(link));
				}
			}
		}
	}

	/**
	 * Decides whether the start screen, the loading screen or the splash screen should be shown,
	 * depending on the configuration and the activity state, and shows it in a full screen dialog.
	 */
	public final void showStartScreenIfNeeded() {
		// Hide elements while the loading screen is loaded.
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		OrientationUtils.INSTANCE.configureApplicationOrientation(this);

		// The start, loading and splash flags are chosen only when none is already set. onPause
		// clears all three, so each visible period decides afresh. Start screen takes priority
		// over loading screen, which takes priority over splash screen, and only one branch sets a
		// flag.
		boolean loadingScreenDisplayed = EventsManager.getEventSharedPreferences(this).
				getBoolean("SHARED_PREFERENCE_MAIN_ACTIVITY_LOADING_SCREEN_DISPLAYED", false);
		boolean displayLoadingScreen = CurrentEventConfigurationProvider.isLoadingScreenEnabled();
		boolean displaySplashScreen = CurrentEventConfigurationProvider.isSplashScreenEnabled();

		if (!showStartScreen && !showLoadingScreen && !showSplashScreen) {
			// While authentication or the EULA is pending, a full-screen image is always chosen:
			// the loading screen if it is enabled, otherwise the start screen.
			if (ApplicationUtils.authenticationRequired(this) || ApplicationUtils.shouldDisplayEULA(this)) {
				// Authentication or EULA is pending: show the start screen or the loading screen.
				if (!displayLoadingScreen) {
					showStartScreen = true;
				} else if (displayLoadingScreen) {
					showLoadingScreen = true;
				}
			} else if (!displayLoadingScreen && !displaySplashScreen) {
				if ((activityResumed && startupComplete) || isEventsListLoadingScreenDisplayed()) {
					// Nothing to show again.
				} else {
					showStartScreen = true;
				}
			} else if (displayLoadingScreen && !displaySplashScreen) {
				// activityResumed together with startupComplete means the activity is coming back
				// after a full startup rather than launching fresh. In that case the loading
				// screen is shown again only if the persisted flag says it has not been shown yet.
				if (activityResumed && startupComplete) {
					if (!loadingScreenDisplayed) {
						showLoadingScreen = true;
					}
				} else if (AppConfigurationProvider.isEventsListEnabled()) {
					showLoadingScreen = true;
				} else if (!isEventsListLoadingScreenDisplayed()) {
					showLoadingScreen = true;
				}
			} else if (displayLoadingScreen && displaySplashScreen) {
				if (activityResumed && startupComplete) {
					boolean splashScreenBlocked = CurrentEventConfigurationProvider.isSplashScreenBlocked();
					// On a return, the splash screen replaces the loading screen only after the
					// loading screen has been shown once and the splash is not blocked.
					if (loadingScreenDisplayed && !splashScreenBlocked) {
						showSplashScreen = true;
					} else {
						showLoadingScreen = true;
					}
				} else if (AppConfigurationProvider.isEventsListEnabled()) {
					showLoadingScreen = true;
				} else if (!isEventsListLoadingScreenDisplayed()) {
					showLoadingScreen = true;
				}
			} else if (!displayLoadingScreen && displaySplashScreen) {
				boolean splashScreenBlocked = CurrentEventConfigurationProvider.isSplashScreenBlocked();
				if (activityResumed && !splashScreenBlocked) {
					showSplashScreen = true;
				} else if (!isEventsListLoadingScreenDisplayed()) {
					showStartScreen = true;
				}
			}
		}

		int backgroundColor = getResources().getColor(R.color.background_color);
		Drawable backgroundImage = null;
		Drawable backgroundLandscapeImage;
		ScaleType scaleType = ScaleType.CENTER_CROP;
		boolean isSplashScreen = false;

		if (showStartScreen) {
			loadingDuration = loadingDefaultDelay;
			backgroundColor = ApplicationManager
					.getInstance(this)
					.getStartScreenBackgroundColor();
			backgroundImage = ApplicationManager
					.getInstance(getApplicationContext())
					.getStartScreenImage(false);
			backgroundLandscapeImage = ApplicationManager
					.getInstance(getApplicationContext())
					.getStartScreenImage(true);

			if (OrientationUtils.INSTANCE.isInLandscapeMode(this)
					&& backgroundLandscapeImage != null) {
				backgroundImage = backgroundLandscapeImage;
			}

			if (OrientationUtils.INSTANCE.isInLandscapeMode(this)) {
				// In landscape without a landscape image, the portrait image is shown with
				// CENTER_INSIDE so it is not cropped. A real landscape image keeps CENTER_CROP.
				scaleType = (backgroundLandscapeImage == null) ?
						ScaleType.CENTER_INSIDE : ScaleType.CENTER_CROP;
			}

			activityResumed = true;
		} else if (showLoadingScreen) {
			// Configured durations are in seconds. For example, 2 becomes 2000 ms, which
			// getLoadingDelay then uses as the first startup poll delay.
			loadingDuration = CurrentEventConfigurationProvider.getLoadingScreenDuration() * 1000;
			backgroundColor = CurrentEventConfigurationProvider.getLoadingScreenBackgroundColor(this);
			backgroundImage = CurrentEventConfigurationProvider.getLoadingScreenImage(this, false);
			backgroundLandscapeImage = CurrentEventConfigurationProvider.getLoadingScreenImage(this, true);

			if (OrientationUtils.INSTANCE.isInLandscapeMode(this) && backgroundLandscapeImage != null) {
				backgroundImage = backgroundLandscapeImage;
			}

			if (OrientationUtils.INSTANCE.isInLandscapeMode(this)) {
				scaleType = (backgroundLandscapeImage == null) ?
						ScaleType.CENTER_INSIDE : ScaleType.CENTER_CROP;
			}

			activityResumed = true;
		} else if (showSplashScreen) {
			isSplashScreen = true;
			loadingDuration = CurrentEventConfigurationProvider.getSplashScreenDuration() * 1000;
			backgroundColor = CurrentEventConfigurationProvider.getSplashScreenBackgroundColor(this);
			backgroundImage = CurrentEventConfigurationProvider.getSplashScreenImage(this, false);
			backgroundLandscapeImage = CurrentEventConfigurationProvider.getSplashScreenImage(this, true);

			if (OrientationUtils.INSTANCE.isInLandscapeMode(this) && backgroundLandscapeImage != null) {
				backgroundImage = backgroundLandscapeImage;
			}

			if (OrientationUtils.INSTANCE.isInLandscapeMode(this)) {
				scaleType = (backgroundLandscapeImage == null) ?
						ScaleType.CENTER_INSIDE : ScaleType.CENTER_CROP;
			}
		}

		// With no image for the chosen screen, nothing is shown and the persisted "displayed" flag
		// is left unchanged.
		if (backgroundImage == null) {
			return;
		}

		// The loading screen was displayed so mark it as displayed.
		setLoadingScreenDisplayed(true);

		// The dialog is reused across calls, so the background colour is applied only when it is
		// first created. Later calls change only the image and scale type.
		if (loadingDialog == null) {
			// Show the loading dialog.
			loadingDialog = new Dialog(this, R.style.FullScreenDialogStyle);
			loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			loadingDialog.setCancelable(false);

			View loadingView = View.inflate(this, R.layout.main_loading_screen, null);
			loadingView.setBackgroundColor(backgroundColor);
			loadingDialog.setContentView(loadingView);
		}

		ImageView loadingBackground = loadingDialog.findViewById(R.id.mainBackground);
		loadingBackground.setImageDrawable(null);
		loadingBackground.setBackground(null);
		loadingBackground.setScaleType(scaleType);
		loadingBackground.setImageDrawable(backgroundImage);

		if (isSplashScreen) {
			// Tapping the splash marks a skip request. handleLaunchMeglink later opens the splash
			// screen link once and clears the request.
			loadingBackground.setOnClickListener(v -> {
				splashSkipRequested = true;
				loadingDialog.dismiss();
			});
		}

		if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
			// The start time is taken just before show(). The listener stores how long showing
			// took, and dismissLoadingScreen reuses that value as its delay.
			loadingDialog.setOnShowListener(dialog -> loadingElapsedMillis = System.currentTimeMillis() - loadingStartMillis);
			loadingStartMillis = System.currentTimeMillis();
			loadingDialog.show();
		}
	}

	/**
	 * Sets up the toolbar for the activity.
	 */
	@Override
	public void configureActionBar() {
		if (getSupportActionBar() == null) {
			return;
		}

		// Set ActionBar home button.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// Initialize the toolbar title to the fragment's title.
		// If the fragment doesn't have a title then use the event one.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
		Fragment subFragment = getFragmentManager().findFragmentById(R.id.sub_fragment_container);
		// A sub fragment with a non-empty title takes precedence. Otherwise the content fragment's
		// title is used, falling back to the event display name.
		if (subFragment instanceof BaseFragment && !TextUtils.isEmpty(((BaseFragment) subFragment).getTitle())) {
			BaseFragment baseFragment = (BaseFragment) subFragment;
			setTitle(baseFragment.getTitle());
		} else if (fragment instanceof BaseFragment) {
			BaseFragment baseFragment = (BaseFragment) fragment;
			if (!TextUtils.isEmpty(baseFragment.getTitle())) {
				setTitle(baseFragment.getTitle());
			} else {
				setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
			}
		} else {
			setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
		}

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorUtils.getPrimaryColor()));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		initViews();
	}

	public boolean canLoadTitleBar() {
		Fragment fragment = FragmentUtils.getLastFragmentFromStack(this);
		if (FragmentUtils.isTitlebarHiddenForFragment(fragment)) {
			return false;
		}

		if (!CurrentEventConfigurationProvider.isTitleBarAdsEnabled()) {
			return false;
		}

		String[] order = CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder();
		if (order.length <= 0) {
			return false;
		}

		if (order[0].equals("")) {
			return false;
		}

		ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> ads = CurrentEventConfigurationProvider.getTitleBarAdsList();
		if (ads == null) {
			return false;
		}

		if (ads.size() == 0) {
			return false;
		}

		// True when at least one non-null ad is not blocked. Null entries are skipped.
		boolean oneSpecified = false;
		for (TitlebarAdsConfiguration.TitlebarAdItem item : ads) {
			// If at least one ad is enabled to be displayed then we return true;
			if (item != null && !item.isBlocked()) {
				oneSpecified = true;
			}
		}

		if (!oneSpecified) {
			return false;
		}

		return true;
	}

	/**
	 * Sets up the titlebar for the activity.
	 */
	public void configureTitleBar() {
		View viewFlipper = getTitleBarView();
		if (viewFlipper == null) {
			return;
		}

		viewFlipper.setVisibility(View.GONE);
		viewFlipper.setBackgroundColor(CurrentEventConfigurationProvider.getTitleBarAdsBackgroundColor(this));

		String[] order = CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder();
		if (order == null) {
			return;
		}

		if (order.length <= 0) {
			return;
		}

		if (order[0].equals("")) {
			return;
		}

		List<String> adsOrder = Arrays.asList(order);
		if (adsOrder.size() == 0) {
			return;
		}

		ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> ads = CurrentEventConfigurationProvider.getTitleBarAdsList();
		if (ads == null) {
			return;
		}

		if (ads.size() == 0) {
			return;
		}

		viewFlipper.setOnClickListener(this);

		// Refill the viewFlipper with the ad images in the configured order.
		ViewGroup viewFlipperGroup = (ViewGroup) viewFlipper;
		viewFlipperGroup.removeAllViews();

		// Children are added in the configured order, one per unblocked ad whose id matches. An id
		// listed twice adds its ad twice. An id with no matching ad adds nothing.
		for (String id : adsOrder) {
			for (TitlebarAdsConfiguration.TitlebarAdItem item : ads) {
				if (!item.getId().equals(id) || item.isBlocked()) {
					continue;
				}

				ImageView imageView;
				imageView = new ImageView(this);
				imageView.setTag(R.id.titlebar_link, item.getLink());
				imageView.setTag(R.id.titlebar_duration, item.getDuration());
				imageView.setImageBitmap(item.getAdFile());
				viewFlipperGroup.addView(imageView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT)
				);
			}
		}

		// The titlebar stays hidden unless every check below passes. It is never shown on the home
		// screen or on preference fragments.
		hideAdsTitleBar();
		final int childCount = viewFlipperGroup.getChildCount();
		Fragment fragment = FragmentUtils.getLastFragmentFromStack(this);
		if (fragment == null) {
			return;
		}

		if (childCount == 0
				|| fragment instanceof HomeScreenFragment
				|| fragment instanceof BasePreferenceFragment
				|| (fragment instanceof BaseFragment
						&& FragmentUtils.isTitlebarHiddenForFragment(fragment))
				|| !canLoadTitleBar()) {

			hideAdsTitleBar();
			return;
		}

		showAdsTitleBar();
	}

	/**
	 * Hides the ads titlebar and stops its flipping.
	 */
	public void hideAdsTitleBar() {
		if (getTitleBarView() != null && ((ViewFlipper) getTitleBarView()).isFlipping()) {
			((ViewFlipper) getTitleBarView()).stopFlipping();
		}
		if (getTitleBarView() != null) {
			getTitleBarView().setVisibility(View.GONE);
		}
		if (getTitleBarDivider() != null) {
			getTitleBarDivider().setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the ads titlebar and starts flipping its items.
	 */
	public void showAdsTitleBar() {
		if (!canLoadTitleBar()) {
			hideAdsTitleBar();
			return;
		}

		if (getTitleBarView() != null) {
			getTitleBarView().setVisibility(View.VISIBLE);
		}
		if (getTitleBarDivider() != null) {
			getTitleBarDivider().setVisibility(View.VISIBLE);
		}

		startTitleBarFlipping();
	}

	public final void setupDrawer() {
		final DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
		View leftDrawer = findViewById(R.id.leftDrawer);

		setDrawerWidth(leftDrawer);

		// A new toggle is created on every resume and replaces the drawer listener.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolBar(), R.string.open, R.string.discard) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				invalidateOptionsMenu();

				Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
				if (fragment instanceof BaseFragment) {
					BaseFragment baseFragment = (BaseFragment) fragment;
					baseFragment.onDrawerClosed(drawerView);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				if (FavoritesManager.getInstance(MainActivity.this).isFavoritesModified()) {
					// Update the menu list if favorites are modified
					BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.UPDATE_MENU);
				}

				// Reset the navigation mode and hide the custom view.
				if (getSupportActionBar() != null) {
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					getSupportActionBar().setDisplayShowCustomEnabled(false);
				}

				// Get the current content and sub content fragments.
				Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
				Fragment subFragment = getFragmentManager().findFragmentById(R.id.sub_fragment_container);

				// Notify the fragments that the drawer was opened.
				if (subFragment instanceof BaseFragment) {
					BaseFragment baseFragment = (BaseFragment) subFragment;
					baseFragment.onDrawerOpened(drawerView);
				}
				if (fragment instanceof BaseFragment) {
					BaseFragment baseFragment = (BaseFragment) fragment;
					baseFragment.onDrawerOpened(drawerView);
				}

				// Set the title of the toolbar.
				BaseFragment baseFragment;
				if (subFragment instanceof BaseFragment && !TextUtils.isEmpty(((BaseFragment) subFragment).getTitle())) {
					baseFragment = (BaseFragment) subFragment;
					setTitle(baseFragment.getTitle());
				} else if (fragment instanceof BaseFragment) {
					baseFragment = (BaseFragment) fragment;
					if (!TextUtils.isEmpty(baseFragment.getTitle())) {
						setTitle(baseFragment.getTitle());
					} else {
						setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
					}
				} else {
					setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
				}
				invalidateOptionsMenu();
			}
		};
		// The callback when we click the back button from the main toolbar is set here.
		drawerToggle.setToolbarNavigationClickListener(view -> onBackPressed());
		drawerToggle.getDrawerArrowDrawable().setColor(ColorUtils.getPrimaryForegroundColor());

		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerToggle.syncState();

		drawerLayout.setDrawerListener(drawerToggle);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
	}

	public final void refreshShortcutsBar(boolean shouldUpdateAppShortcuts) {
		View shortcutsView = findViewById(R.id.shortcutsBar);
		if (shortcutsView == null) {
			return;
		}

		ShortcutsManager.getInstance(this).setShortcutsLayoutView(shortcutsView);
		ShortcutsManager.getInstance(this).clearShortcutViews();
		// The current visibility of the bar is kept. The bar is only re-customized, not shown or
		// hidden by configuration.
		if (shortcutsView.getVisibility() == View.VISIBLE) {
			ShortcutsManager.getInstance(this).showShortcutsBar();
		} else {
			ShortcutsManager.getInstance(this).hideShortcutsBar();
		}

		ShortcutsManager.getInstance(this).customizeShortcutViews();

		if (shouldUpdateAppShortcuts) {
			AppShortcutsManager.configureAppShortcuts(this);
		}
	}

	public final void handleContentUpdate(BroadcastEvent event) {
		if (event == null) {
			return;
		}

		boolean downloadWithoutAskingUser = true;
		int totalPackagesSize = 0;
		// The three broadcast constants are mapped to localization keys. Any other non-empty
		// message is looked up as a key unchanged.
		if (event.getMessage() instanceof String) {
			String message = (String) event.getMessage();
			if (!TextUtils.isEmpty(message)) {
				switch (message) {
					case "BROADCAST_PARAM_EVENT_UPDATE_FINISHED":
						message = "successfully_updated";
						break;
					case "BROADCAST_PARAM_EVENT_UPDATE_ERROR":
						message = "error_updating";
						break;
					case "BROADCAST_PARAM_EVENT_NO_UPDATES":
						message = "no_updates_found";
						break;
				}

				String finalMessage = message;
				runOnUiThread(() -> DialogUtils.showToast(MainActivity.this, LocalizationManager.getString(finalMessage), Toast.LENGTH_SHORT));
			}
		}

		// Stored in a field because the outdated-data dialog buttons read packageUpdates when
		// tapped, which is the list most recently received.
		packageUpdates = (JSONArray) event.getObject();
		if (packageUpdates == null) {
			return;
		}

		if (packageUpdates.length() == 0) {
			return;
		}

		if (!NetworkUtils.isInternetActivated(this)) {
			return;
		}

		if (!NetworkUtils.isWifiConnected(this)) {
			try {
				int packageSizeWarningLimit = CurrentEventConfigurationProvider.getPackageSizeWarningLimit();

				// Without wifi, only packages at or above the warning limit count toward the size
				// shown to the user. For example, with a limit of 5,000,000 and packages of
				// 6,000,000 and 1,000,000, the total is 6,000,000 and the user is asked. A JSON
				// error drops the whole update.
				for (int i = 0; i < packageUpdates.length(); i++) {
					JSONObject pck = packageUpdates.getJSONObject(i);
					int packageSize = pck.getInt("package_size");

					if (packageSize >= packageSizeWarningLimit) {
						totalPackagesSize += packageSize;
						downloadWithoutAskingUser = false;
					}
				}
			} catch (Exception e) {
				return;
			}
		}

		if (downloadWithoutAskingUser) {
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if (currentEvent == null) {
				return;
			}
			currentEvent.downloadContentUpdates(this, packageUpdates, event.isByUser(), true);
		} else {
			// Packages at or above the size limit without wifi.
			// Ask the user whether to download the update now.
			int finalTotalPackagesSize = totalPackagesSize;
			runOnUiThread(() -> showOutdatedDataDialog(event, finalTotalPackagesSize));
		}
	}

	@Override
	public void setTitle(CharSequence requestedTitle) {
		super.setTitle(requestedTitle);

		// Every title change goes through the styled toolbar title.
		updateToolbarTitle(requestedTitle);
	}

	/**
	 * Sets the styled title on the action bar, falling back to its current title.
	 */
	public final void updateToolbarTitle(CharSequence title) {
		if (getSupportActionBar() == null) {
			return;
		}

		// A null title falls back to the action bar's current title. An empty title hides the
		// title display.
		if (title == null) {
			title = getSupportActionBar().getTitle();
		}

		if (title == null) {
			return;
		}

		getSupportActionBar().setDisplayShowTitleEnabled(!TextUtils.isEmpty(title));
		SpannableString eventToolBarTitle = StylesAndThemesUtils.getEventToolBarTitle(this, title);
		getSupportActionBar().setTitle(eventToolBarTitle);
	}

	/**
	 * Shows or hides the action bar depending on the fragment's specification.
	 */
	public final void updateActionBarVisibility(BaseFragment fragment) {
		if (fragment == null) {
			return;
		}

		if (getSupportActionBar() == null) {
			return;
		}

		if (!fragment.shouldDisplayActionBar()) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
		BroadcastEvent.BroadcastEventAction action;

		if (broadcastEvent == null) {
			return;
		}

		action = broadcastEvent.getBroadcastEventAction();
		if (action == null) {
			return;
		}

		if (action == BroadcastEvent.BroadcastEventAction.NETWORKING_MESSAGE_RECEIVED) {
			refreshShortcutsBar(false);
		} else if (action == BroadcastEvent.BroadcastEventAction.NETWORKING_MEETING_RECEIVED) {
			refreshShortcutsBar(false);
		} else if (action == BroadcastEvent.BroadcastEventAction.EVENT_PACKAGE_UPDATE_READY_TO_INSTALL) {
			if (DatabaseUtils.downloadedDataPackageIsWaitingToBeInstalled()) {
				updateDataPackage();
			}
		} else if (action == BroadcastEvent.BroadcastEventAction.EVENT_PACKAGE_UPDATE_INSTALLED) {
			Bundle extras = broadcastEvent.getBundle();
			if (extras == null) {
				return;
			}

			String packageName = extras.getString("BROADCAST_PARAM_PACKAGE_NAME");
			if (packageName == null) {
				return;
			}

			switch (packageName) {
				case "android_general":
					setupDrawerAndActionBar();

					String currentTopic = CurrentEventConfigurationProvider.getSnsTopic();
					String previousTopic = PushUtils.getEventSNSTopic(this);

					// Treated as a change when the topic appeared, disappeared or differs ignoring
					// case. Because of the first two clauses, the third is reached only when both
					// topics are non-null, so equalsIgnoreCase never runs on null.
					if ((previousTopic != null && currentTopic == null) ||
							(previousTopic == null && currentTopic != null) ||
							(previousTopic != null && !currentTopic.equalsIgnoreCase(previousTopic))) {
						PushUtils.setEventSNSTopicRegistered(this, false);
						startMessagingServiceIfAvailable();
					}

					break;
				case "android_titlebar_ads":
					configureTitleBar();
					break;
				case "android_data":
					getWorkManager().enqueue(OneTimeWorkRequest.from(CopyFavoritesFromDBWorker.class));
					break;
				case "android_home_screen":
					refreshShortcutsBar(true);
					ShortcutsManager.getInstance(this).setShortcutSelected(ShortcutsManager.getInstance(this).getShortcutMeglinkSelected());
					break;
			}
		} else if (action == BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT_PERMISSIONS_FINISHED) {
			PermissionsManager.getInstance(this).handleContentPermissionsUpdate();
		} else if (action == BroadcastEvent.BroadcastEventAction.UPDATE_SHORTCUTS_ADAPTER) {
			refreshShortcutsBar(true);
		} else if (action == BroadcastEvent.BroadcastEventAction.UPDATE_CONTENT) {
			handleContentUpdate(broadcastEvent);
		} else if (action == BroadcastEvent.BroadcastEventAction.START_UPDATE_TIMER) {
			Object messageObject = broadcastEvent.getMessage();
			// Only a Long message schedules the update timer. Any other message type is ignored.
			if (messageObject instanceof Long) {
				long utcTime = (long) messageObject;
				scheduleUpdateTimer(utcTime);
			}
		} else if (action == BroadcastEvent.BroadcastEventAction.ATTENDEE_DOWNLOAD_DATA) {
			String message;

			if (broadcastEvent.isSuccess()) {
				message = (AppConfigurationProvider.isSollezoOnly()) ?
						LocalizationManager.getString("attendee_download_data_message_success_sollezo") :
						LocalizationManager.getString("attendee_download_data_message_success");
			} else {
				message = LocalizationManager.getString("attendee_download_data_message_failure");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(this));
			builder.setMessage(message);
			builder.setPositiveButton(LocalizationManager.getString("ok"), (dialog, which) -> dialog.dismiss());
			AlertDialog messagingAlertDialog = builder.create();
			messagingAlertDialog.setCancelable(false);

			if (!messagingAlertDialog.isShowing() && !isFinishing()) {
				messagingAlertDialog.show();
			}
		} else if (action == BroadcastEvent.BroadcastEventAction.MULTI_EVENT_LAUNCH_EVENTS_LIST) {
			Meglink meglink = broadcastEvent.getMeglink();
			if (meglink == null) {
				return;
			}

			MegDialogManager dialogManager = new MegDialogManager(this);
			dialogManager.showChangeEventDialog(meglink);
		} else if (action == BroadcastEvent.BroadcastEventAction.UPDATE_PERMISSIONS_FINISHED) {
			refreshShortcutsBar(true);
		} else if (action == BroadcastEvent.BroadcastEventAction.EXTRACT_PACKAGE_STARTED ||
				action == BroadcastEvent.BroadcastEventAction.EXTRACT_PACKAGE_FINISHED) {
			Bundle extras = broadcastEvent.getBundle();
			if (extras == null) {
				return;
			}

			String packageIdentifier = extras.getString("BROADCAST_PARAM_PACKAGE_IDENTIFIER");
			try {
				Event currentEvent = EventsManager.getInstance().getCurrentEvent();
				if (currentEvent == null) {
					return;
				}

				// Progress is reset to 0. The status becomes Extracting on start and
				// ContentOnDevice on finish, and the matching event-level extract broadcast is
				// sent on.
				currentEvent.setDownloadProgress(0);

				Event.EventContentStatus status = Event.EventContentStatus.Extracting;
				BroadcastEvent.BroadcastEventAction nextAction = BroadcastEvent.BroadcastEventAction.EXTRACT_EVENT_CONTENT_STARTED;
				if (action == BroadcastEvent.BroadcastEventAction.EXTRACT_PACKAGE_FINISHED) {
					status = Event.EventContentStatus.ContentOnDevice;
					nextAction = BroadcastEvent.BroadcastEventAction.EXTRACT_EVENT_CONTENT_FINISHED;
				}

				currentEvent.setContentStatus(status);
				Bundle bundle = new Bundle();
				bundle.putString("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier);
				bundle.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", currentEvent.getIdentifier());
				BroadcastUtils.sendBroadcastWithBundle(nextAction, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// After its own handling, every event also goes to the superclass and to the last fragment
		// on the stack. The early returns inside the branches above skip this forwarding.
		super.handleBroadcastEvent(broadcastEvent);
		Fragment lastFragment = FragmentUtils.getLastFragmentFromStack(this);
		if (lastFragment instanceof BaseFragment) {
			((BaseFragment) lastFragment).handleBroadcastEvent(broadcastEvent);
		}
	}

	public final AlertDialog createAuthenticationDialog() {
		AlertDialog authenticationDialog = new AuthenticationDialog(this, true);

		authenticationDialog.setCancelable(false);
		// The dialog is not cancelable by the user. A cancel closes the event, while a normal
		// dismissal continues startup.
		authenticationDialog.setOnCancelListener(dialog -> {
			dialog.dismiss();
			closeEventAndFinish();
		});
		authenticationDialog.setOnDismissListener(dialog -> {
			dialog.dismiss();
			proceedAfterStartupDialogs();
		});

		return authenticationDialog;
	}

	public final void showOutdatedDataDialog(final BroadcastEvent broadcastEvent, int dataPackageSize) {
		if (broadcastEvent == null) {
			return;
		}

		// Create the dialog to ask the user if he wants to download the updates or not.
		ContextThemeWrapper alertDialogCtw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
		// A data dialog that is already showing is kept, so repeated update broadcasts do not
		// stack dialogs.
		if (outdatedDataDialog != null && outdatedDataDialog.isShowing() && !isFinishing()) {
			return;
		}

		outdatedDataDialog = buildOutdatedDataDialog(alertDialogCtw, broadcastEvent, dataPackageSize);

		if (outdatedDataDialog != null) {
			outdatedDataDialog.show();
		}
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}

	public final AlertDialog buildOutdatedDataDialog(ContextThemeWrapper themedContext, final BroadcastEvent broadcastEvent, int dataPackageSize) {
		if (broadcastEvent == null) {
			return null;
		}

		String size = FileUtils.byteCountToDisplaySize(dataPackageSize);
		String message = String.format(LocalizationManager.getString("data_outdated_alert_message_with_size"), size);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(this));
		alertDialog.setTitle(LocalizationManager.getString("data_outdated_alert_title"))
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(LocalizationManager.getString("yes"), (DialogInterface dialogInterface, int i) -> {
					Event currentEvent = EventsManager.getInstance().getCurrentEvent();
					if (currentEvent != null) {
						currentEvent.downloadContentUpdates(this, packageUpdates, broadcastEvent.isByUser(), true);
					}
				}).setNegativeButton(LocalizationManager.getString("later"), (DialogInterface dialogInterface, int i) -> {
					Event currentEvent = EventsManager.getInstance().getCurrentEvent();
					if (currentEvent != null) {
						currentEvent.downloadContentUpdates(this, packageUpdates, broadcastEvent.isByUser(), false);
					}
					dialogInterface.cancel();
				});

		return alertDialog.create();
	}

	/**
	 * Creates the dialog for accepting or rejecting the EULA file.
	 *
	 * If there is no EULA file path then we return null.
	 *
	 * @return Dialog for accepting or rejecting EULA file.
	 */
	public final AlertDialog createEulaDialog() {
		String eulaFile = CurrentEventConfigurationProvider.getEulaFilePath();
		if (eulaFile == null) {
			return null;
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(StylesAndThemesUtils.getAlertDialogTheme(this));
		WebView webView = new WebView(this);
		webView.loadUrl("file://" + eulaFile);
		alertDialog.setTitle(LocalizationManager.getString("end_user_acceptance_license"));
		alertDialog.setView(webView).setCancelable(false).setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
			// Back closes the event but returns false, so the key is not consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				closeEventAndFinish();
			}
			return false;
		}).setPositiveButton(LocalizationManager.getString("i_accept"), (DialogInterface dialog, int id) -> {

			// Save user has accepted the EULA.
			EventsManager.getEventSharedPreferences(this).edit().putBoolean("eulaAccepted", true).apply();

			proceedAfterStartupDialogs();

		}).setNegativeButton(LocalizationManager.getString("reject"), (DialogInterface dialog, int id) -> closeEventAndFinish());

		return alertDialog.create();
	}

	@Override
	public void showStoreUpdateDialog(int dialogInt) {
		super.showStoreUpdateDialog(dialogInt);

		// 4 is the authentication dialog and 5 is the EULA dialog. A dialog that is already
		// showing is kept rather than created again.
		if (dialogInt == 4) {
			// Authentication dialog.
			if (authenticationDialog != null && authenticationDialog.isShowing() && !isFinishing()) {
				return;
			}

			authenticationDialog = createAuthenticationDialog();
			if (authenticationDialog != null) {
				authenticationDialog.show();
			}
		} else if (dialogInt == 5) {
			// EULA dialog.
			if (eulaDialog != null && eulaDialog.isShowing() && !isFinishing()) {
				return;
			}

			eulaDialog = createEulaDialog();
			if (eulaDialog != null) {
				eulaDialog.show();
			}
		}
	}

	/**
	 * Starts flipping the titlebar ads when there is more than one,
	 * using the duration configured for each ad as the flip interval.
	 */
	public final void startTitleBarFlipping() {
		final View viewFlipper = getTitleBarView();
		if (getTitleBarView() == null) {
			return;
		}

		int childCount = ((ViewGroup) viewFlipper).getChildCount();
		if (childCount == 0) {
			return;
		}

		// With fewer than two ads there is nothing to flip, so a single ad stays static.
		if (childCount == 1) {
			return;
		}

		// This is the initial delay set for getting the first animation started.
		((ViewFlipper) viewFlipper).setFlipInterval(((Integer) ((ViewFlipper) viewFlipper).getCurrentView().getTag(R.id.titlebar_duration)) * 1000);
		((ViewFlipper) viewFlipper).setAnimateFirstView(true);
		((ViewFlipper) viewFlipper).setAutoStart(true);
		((ViewFlipper) viewFlipper).startFlipping();

		// On each in animation, set the flip interval of the current view.
		if (((ViewFlipper) viewFlipper).getInAnimation() == null) {
			return;
		}
		((ViewFlipper) viewFlipper).getInAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Each in-animation re-reads the incoming view's duration, so every ad keeps its
				// own display time. Without an in-animation, only the first interval applies.
				View view = ((ViewFlipper) viewFlipper).getCurrentView();
				if (view == null) {
					return;
				}

				int duration = (int) view.getTag(R.id.titlebar_duration);
				((ViewFlipper) viewFlipper).setFlipInterval(duration * 1000);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	public final View getTitleBarDivider() {
		return findViewById(R.id.titleBarViewDivider);
	}

	public final View getTitleBarView() {
		return findViewById(R.id.titleBarView);
	}
}
