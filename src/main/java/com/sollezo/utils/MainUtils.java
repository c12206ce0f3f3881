/*
 * Static helpers that activities share for app-wide chores: reading package version data, choosing
 * titles, opening the browser and system settings screens, refreshing list adapters on the UI
 * thread, and resetting the app. clearAppData and restartApplication form one flow. After user
 * data is cleared, the current event is reset and the task is rebuilt around the events list
 * screen; if clearing fails, the update error toast is shown instead. Several methods return
 * early, doing nothing, when given a null context or activity.
 */
package com.sollezo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sollezo.LocalizationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.R;
import com.sollezo.adapters.ContactDetailAdapter;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.adapters.DetailViewAdapter;
import com.sollezo.adapters.MEGBaseAdapter;
import com.sollezo.adapters.MegCardViewAdapter;
import com.sollezo.adapters.MegCursorAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.adapters.SearchAdapter;
import com.sollezo.detailview.sections.CategorySectionAdapter;
import com.sollezo.detailview.sections.CompanyPortraitSectionAdapter;
import com.sollezo.detailview.sections.OptInOutSectionAdapter;
import com.sollezo.detailview.sections.PrimaryActionsAdapter;
import com.sollezo.detailview.sections.SecondaryActionsAdapter;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesListViewAdapter;
import com.sollezo.inbox.InboxAdapter;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.MainActivity;
import com.sollezo.menu.MenuAdapter;
import com.sollezo.nativenetworking.availability.MeetingsAvailabilityAdapter;
import com.sollezo.nativenetworking.availability.MeetingsAvailabilityGridViewSectionAdapter;
import com.sollezo.nativenetworking.list.AttendeeSectionAdapter;
import com.sollezo.nativenetworking.meeting.MeetingsAdapter;
import com.sollezo.nativenetworking.messaging.conversation.ConversationAdapter;
import com.sollezo.scan.list.ScansAdapter;
import com.sollezo.settings.SettingsActivity;

import java.util.List;

/**
 * Holds only static methods and keeps no fields, so every call reads system services, package data
 * or app singletons at the moment it runs.
 */
public class MainUtils {

    /**
     * Shows the localized "error_updating" text as a short toast; clearAppData uses it as its
     * failure path, both for a false result and for any thrown exception.
     */
    public static void showUpdateErrorToast(final Activity activity) {

        String message = LocalizationManager.getString("error_updating");

        DialogUtils.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    /**
     * Clears the app's user data and, when that reports success, restarts into the events list
     * through restartApplication(activity), which also clears the fragment back stack.
     */
    public static void clearAppData(Activity activity) {
        try {

            boolean result = false;

            // From KitKat on, the ActivityManager call does the clearing and returns its own
            // success flag; older releases instead run the package manager's clear command for
            // this package in a shell process.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                // A missing activity or a missing activity service counts as failure, so the error
                // toast is shown instead of reaching the cast below.
                if (activity == null || activity.getSystemService(Context.ACTIVITY_SERVICE) == null) {
                    result = false;
                } else {
                    ActivityManager manage = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    result = manage.clearApplicationUserData();
                }
            } else {
                Context context = activity.getApplicationContext();
                String packageName = context.getPackageName();
                // The process is started but not awaited, so success on this path means only that
                // the command was launched.
                Runtime.getRuntime().exec("pm clear " + packageName);
                result = true;
            }

            if (result) {
                restartApplication(activity);
            } else {
                showUpdateErrorToast(activity);
            }

        } catch (Exception e) {
            showUpdateErrorToast(activity);
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the start-side drawer of the view with id drawerLayout is open; a null
     * activity or a layout without that view makes this a no-op.
     */
    public static void closeNavigationDrawer(Activity activity) {

        if (activity == null) {
            return;
        }

        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);

        if (drawerLayout == null) {
            return;
        }

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Returns the version code of the app
     *
     * @param ctx application context
     * @return the version code of the app
     */
    public static int currentVersionCode(Context ctx) {
        // Stays 0 when the package lookup throws, so callers get 0 instead of an exception.
        int currentVersionCode = 0;

        try {

            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        return currentVersionCode;
    }

    /**
     * Returns the version name of the app without its first two characters, parsed as a number
     *
     * @param ctx application context
     * @return the parsed version name of the app
     */
    @SuppressWarnings("unused")
    public static int currentVersionName(Context ctx) {
        int currentVersionCode = 0;

        try {

            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String currentVersionName = packageInfo.versionName;
            // Drops the first two characters and parses the rest, e.g. "1.23" gives "23" and then
            // 23; "1" is too short and throws an index exception, and "1.2.3" gives "2.3", which
            // fails to parse, so both cases return 0.
            currentVersionName = currentVersionName.substring(2);
            currentVersionCode = (int) Long.parseLong(currentVersionName);

        } catch (NumberFormatException | IndexOutOfBoundsException e) {

            e.printStackTrace();

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        return currentVersionCode;
    }

    /**
     * The configured app title wins; the localized "app_name" string is used only when the
     * configured value is null or empty.
     */
    public static String getAppTitle() {
        String appName = AppConfigurationProvider.getAppTitle();

        // TextUtils.isEmpty is true for both null and "", so either case switches to the localized
        // fallback.
        if (TextUtils.isEmpty(appName) || appName.equals("")) {
            appName = LocalizationManager.getString("app_name");
        }

        return appName;
    }

    /**
     * Returns the title of the current event, or else the title of the app
     *
     * @param context the context constant
     * @return title of event or app
     */
    public static String getApplicationOrEventTitle(Activity context) {
        // The event display name is preferred; with a null context the fallback is skipped and the
        // event's null or empty name is returned unchanged.
        String appName = CurrentEventConfigurationProvider.getEventDisplayName();

        if (TextUtils.isEmpty(appName) || appName.equals("")) {
            if (context != null) {
                appName = getAppTitle();
            }
        }

        return appName;
    }

    /**
     * Returns the version name of the app
     *
     * @param context android context
     * @return app version name as a String
     */
    public static String getApplicationVersionName(Activity context) {

        // Stays null when the package lookup throws or returns no PackageInfo.
        String versionName = null;
        PackageInfo pinfo;

        try {

            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                versionName = pinfo.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        return versionName;
    }

    /**
     * Builds a readable device label, e.g. manufacturer "Acme" with model "X1" gives "Acme X1",
     * while model "Acme X1" is returned alone.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive, so a model that repeats the manufacturer in different
        // case still gets the manufacturer prepended.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * A thread without a Looper gets null from myLooper, which never equals the main Looper, so
     * the result is false.
     */
    public static boolean inMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isAnyActivityVisible(Context context) {

        if (context == null) {
            return false;
        }

        // Casts the application context to MultiEventsApplication and asks it whether an activity
        // is visible; a null context gives false.
        return ((MultiEventsApplication) context.getApplicationContext()).isActivityVisible();
    }

    /**
     * Returns whether the chrome custom tabs is available on the device or not.
     *
     * @param context
     * @return true if supported
     */
    public static boolean isChromeCustomTabsSupported(Context context) {

        if (context == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();

        if (packageManager == null) {
            return false;
        }

        // Only this one package is queried, so another browser that offers the custom tabs service
        // does not make the result true.
        String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

        Intent customTabsIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        customTabsIntent.setPackage(CUSTOM_TAB_PACKAGE_NAME);

        // An empty result means no service in that package handles the custom tabs connection
        // action.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(customTabsIntent, 0);

        return !resolveInfos.isEmpty();
    }

    /**
     * Calls notifyDataSetChanged on each listed adapter; the list is typed as Object because the
     * adapters share no common type that this method could use.
     */
    public static void notifyAdapters(Context context, List<Object> adapters) {

        if (adapters == null) {
            return;
        }

        if (adapters.size() == 0) {
            return;
        }

        if (context == null) {
            return;
        }

        // Only an Activity offers runOnUiThread, so any other context kind leaves the adapters
        // untouched.
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;

        // Adapter refreshes must run on the UI thread; the list is iterated when the posted
        // runnable runs, not at call time.
        activity.runOnUiThread(() -> {

            for (Object adapter : adapters) {

                if (adapter == null) {
                    continue;
                }

                // The checks run top to bottom and the first match wins; the generic
                // BaseExpandableListAdapter and BaseAdapter checks near the end catch remaining
                // framework adapters, and objects matching no listed type are skipped silently.
                if (adapter instanceof CompanyPortraitSectionAdapter) {
                    ((CompanyPortraitSectionAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof ContactDetailAdapter) {
                    ((ContactDetailAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof ConversationAdapter) {
                    ((ConversationAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof OptInOutSectionAdapter) {
                    ((OptInOutSectionAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof MeetingsAvailabilityGridViewSectionAdapter) {
                    ((MeetingsAvailabilityGridViewSectionAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof MeetingsAvailabilityAdapter) {
                    ((MeetingsAvailabilityAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof AttendeeSectionAdapter) {
                    ((AttendeeSectionAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof PrimaryActionsAdapter) {
                    ((PrimaryActionsAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof SecondaryActionsAdapter) {
                    ((SecondaryActionsAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof CategorySectionAdapter) {
                    ((CategorySectionAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof ScansAdapter) {
                    ((ScansAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof MenuAdapter) {
                    ((MenuAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof MeetingsAdapter) {
                    ((MeetingsAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof InboxAdapter) {
                    ((InboxAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof FavoritesListViewAdapter) {
                    ((FavoritesListViewAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof SearchAdapter) {
                    ((SearchAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof MegCardViewAdapter) {
                    ((MegCardViewAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof DetailViewAdapter) {
                    ((DetailViewAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof BaseExpandableListAdapter) {
                    ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof CustomSimpleCursorAdapter) {
                    ((CustomSimpleCursorAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof MegCursorAdapter) {
                    ((MegCursorAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof MultiAdapter) {
                    ((MultiAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof MEGBaseAdapter) {
                    ((MEGBaseAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens this app's notification settings screen, using the package name from the application
     * singleton rather than from the passed context.
     */
    public static void openDeviceNotificationSettings(Context context) {

        if (context == null) {
            return;
        }

        Intent i = new Intent();
        String packageName = MultiEventsApplication.getInstance().getApplicationPackage();
        // API 26 and later take the package through the official extra; API 21 to 25 read the
        // "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            i.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            i.putExtra("app_package", packageName);
            i.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // recents once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        ((Activity) context).startActivityForResult(i, 0);
    }

    public static void openInBrowser(Activity activity, String url) {

        if (url == null) {
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // The same slide animations are used for entering and leaving the custom tab.
        builder.setStartAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        builder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Tints the tab toolbar with the app's primary color from ColorUtils.
        builder.setToolbarColor(ColorUtils.getPrimaryColor());

        builder.enableUrlBarHiding();

        CustomTabsIntent customTabsIntent = builder.build();

        customTabsIntent.intent.setData(Uri.parse(url));

        // Request code 12345 is the code that the activity's onActivityResult receives when the
        // tab closes.
        activity.startActivityForResult(customTabsIntent.intent, 12345);
    }

    public static void openSystemSettings(Activity activity) {

        if (activity == null) {
            return;
        }

        String packageName = MultiEventsApplication.getInstance().getApplicationPackage();
        // Builds a "package:" URI naming this app, which the details settings screen needs to know
        // which app to show.
        Uri uri = Uri.fromParts("package", packageName, null);

        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        activity.startActivity(i);
    }

    /**
     * Defaults clearFragmentStack to true, so the plain restart always empties the fragment back
     * stack first.
     */
    public static void restartApplication(Activity activity) {
        restartApplication(activity, true);
    }

    /**
     * Calls updateActivity on whichever of the three activity types the context is; any other
     * context, including null, is ignored.
     */
    public static void updateActivities(Context activity) {

        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).updateActivity();
        } else if (activity instanceof EventsListActivity) {
            ((EventsListActivity) activity).updateActivity();
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateActivity();
        }

    }

    /**
     * Order matters: fragments are cleared while the activity is still alive, the current event is
     * reset, and then the activity finishes before the events list starts.
     */
    public static void restartApplication(Activity activity, boolean clearFragmentStack) {

        if (clearFragmentStack) {
            FragmentUtils.clearFragmentBackStack(activity);
        }

        // Resetting the current event means the restarted app opens with no event selected.
        EventsManager.getInstance().setCurrentEvent(null);

        activity.finish();

        Intent intent = new Intent(activity, EventsListActivity.class);

        // NEW_TASK together with CLEAR_TASK discards the existing task, so the events list becomes
        // the only activity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("OPEN_EVENTS_LIST_FROM_MAIN_ACTIVITY_INTENT_ACTION");

        activity.startActivity(intent);

    }
}
