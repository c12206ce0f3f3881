/*
 * Static helpers over two preference stores, combined with flags from the current event
 * configuration: app-wide preferences reached through ApplicationManager, and event preferences
 * from EventsManager. A null context makes each method return a fixed default or do nothing,
 * without touching preferences.
 */
package com.sollezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;

public class ApplicationUtils {

    /**
     * Authentication is required only when an event password is enabled and non-empty and the
     * stored startupAuthenticate value does not match it. A missing stored value never matches, so
     * it requires login. Example: password "Abc" with stored "abc" requires login when case
     * sensitivity is on and not when it is off.
     */
    public static boolean authenticationRequired(Context context) {
        if (context == null) {
            return false;
        }
        if (!CurrentEventConfigurationProvider.isEventPasswordEnabled()) {
            return false;
        }
        String password = CurrentEventConfigurationProvider.getEventPasswordValue();
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        String startupAuthenticate = EventsManager.getEventSharedPreferences(context)
                .getString("startupAuthenticate", null);
        return CurrentEventConfigurationProvider.isEventPasswordCaseSensitiveEnabled() ?
                !password.equals(startupAuthenticate) : !password.equalsIgnoreCase(startupAuthenticate);
    }


    /**
     * The counter defaults to 0 when it has never been written.
     */
    public static int getStoreUpdateDialogDisplayCounter(Context context) {
        return context != null ? ApplicationManager.getInstance(context)
                .getAppSharedPreferences()
                .getInt("SHARED_PREFERENCE_STORE_UPDATE_DIALOG_COUNTER", 0)
                : 0;
    }

    /**
     * Unlike the other getters, a null context yields true here, so an unknown state counts as a
     * first launch.
     */
    public static boolean isApplicationLaunchedForFirstTime(Context context) {
        return context == null || ApplicationManager.getInstance(context)
                .getAppSharedPreferences()
                .getBoolean("APPLICATION_LAUNCHED_FIRST_TIME", true);
    }

    public static boolean isWelcomeScreenDisplayed(Context context) {
        return context != null && ApplicationManager.getInstance(context)
                .getAppSharedPreferences()
                .getBoolean("SHARED_PREFERENCE_WELCOME_SCREEN_DISPLAYED", false);
    }

    public static boolean isWelcomeScreenVisible(Context context) {
        return context != null && ApplicationManager.getInstance(context)
                .getAppSharedPreferences()
                .getBoolean("SHARED_PREFERENCE_WELCOME_SCREEN_IS_VISIBLE", false);
    }

    public static void resetStoreUpdateDialogDisplayCounter(Context context) {
        if (context == null) {
            return;
        }
        ApplicationManager.getInstance(context)
                .getAppSharedPreferences()
                .edit()
                .putInt("SHARED_PREFERENCE_STORE_UPDATE_DIALOG_COUNTER", 0)
                .apply();
    }

    public static void setApplicationLaunchedForFirstTime(Context context, boolean launchFlag) {
        if (context == null) {
            return;
        }
        ApplicationManager.getInstance(context)
                .getAppSharedPreferences()
                .edit()
                .putBoolean("APPLICATION_LAUNCHED_FIRST_TIME", launchFlag)
                .apply();
    }

    /**
     * Updates the shared preferences key used to determine if the welcome screen is visible.
     *
     * @param context context used to access the application preferences
     * @param visible boolean object indicating if the welcome screen is visible
     */
    public static void setWelcomeScreenVisible(Context context, boolean visible) {
        if (context == null) {
            return;
        }
        ApplicationManager.getInstance(context)
                .getAppSharedPreferences()
                .edit()
                .putBoolean("SHARED_PREFERENCE_WELCOME_SCREEN_IS_VISIBLE", visible)
                .apply();
    }

    /**
     * The EULA flag is checked before the context, so a disabled EULA returns false even for a
     * null context.
     */
    public static boolean shouldDisplayEULA(Context context) {
        return CurrentEventConfigurationProvider.isEulaEnabled()
                && context != null
                && !EventsManager.getEventSharedPreferences(context).getBoolean("eulaAccepted", false);
    }

    /**
     * The video is shown only until EVENT_WELCOME_VIDEO_DISPLAYED is set true in the event
     * preferences.
     */
    public static boolean shouldDisplayWelcomeVideo(Context context) {
        return context != null
                && CurrentEventConfigurationProvider.isWelcomeVideoEnabled()
                && !EventsManager.getEventSharedPreferences(context).getBoolean("EVENT_WELCOME_VIDEO_DISPLAYED", false);
    }

    /**
     * Reads, increments and writes back: a stored 2 becomes 3, and a missing value becomes 1.
     */
    public static void updateStoreUpdateDialogDisplayCounter(Context context) {
        if (context == null) {
            return;
        }
        int counter = getStoreUpdateDialogDisplayCounter(context) + 1;
        SharedPreferences.Editor editor = ApplicationManager.getInstance(context)
                .getAppSharedPreferences()
                .edit()
                .putInt("SHARED_PREFERENCE_STORE_UPDATE_DIALOG_COUNTER", counter);
        if (editor != null) {
            editor.apply();
        }
    }
}
