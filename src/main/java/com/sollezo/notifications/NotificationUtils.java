/*
 * Checks whether the app may post notifications, and keeps that result plus the
 * disabled-notifications dialog bookkeeping in the app's shared preferences. On API level 24 and
 * above it asks NotificationManagerCompat; below that it reads the app-op through reflection on
 * AppOpsManager. checkForDisabledNotifications records the current state and then decides whether
 * to show the dialog. Before showing it, it resets the counter that
 * displayNotificationsDisabledDialog later increments against a configured limit.
 */
package com.sollezo.notifications;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.sollezo.ApplicationManager;
import com.sollezo.dialogs.MegDialogManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtils {

    /**
     * Reads the OP_POST_NOTIFICATION constant and calls checkOpNoThrow through reflection. Any
     * reflection failure is printed and yields false, as does any mode other than MODE_ALLOWED.
     */
    public static boolean isNotificationsEnabledByAppOps(Context context) {
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean isEnableOperationStatus = false;

        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to getInt is ignored.
            int value = opPostNotificationValue.getInt(Integer.class);
            int ret = (Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);
            if (ret == AppOpsManager.MODE_ALLOWED) {
                isEnableOperationStatus = true;
            }

        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return isEnableOperationStatus;
    }

    public static boolean areNotificationsEnabled(Context context) {
        // API level 24 and above use the public compat check; older levels fall back to the
        // reflective app-op check.
        if (Build.VERSION.SDK_INT >= 24)
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        return isNotificationsEnabledByAppOps(context);
    }

    public static void saveNotificationsEnabledState(Context context) {
        boolean notificationsEnabled = NotificationUtils.areNotificationsEnabled(context);
        ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putBoolean("NOTIFICATIONS_ENABLED_STATE", notificationsEnabled).apply();
    }

    public static void checkForDisabledNotifications(Context context, boolean forceShow) {
        saveNotificationsEnabledState(context);
        boolean enabled = NotificationUtils.areNotificationsEnabled(context);
        if (enabled) {
            return;
        }
        if (!forceShow) {
            // Without forceShow, a stored true flag suppresses the dialog. With forceShow, the
            // flag is cleared instead, and the dialog is shown whenever notifications are off.
            boolean alreadyDisplayed = ApplicationManager.getInstance(context).getAppSharedPreferences().getBoolean("SHOW_NOTIFICATIONS_DISABLED_DIALOG", false);
            if (alreadyDisplayed) return;
        } else {
            setNotificationsDisabledDialogDisplayed(context, false);
        }
        // The counter restarts at 0 each time the dialog is shown, so
        // displayNotificationsDisabledDialog counts uses of this showing only.
        ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putInt("SHOW_NOTIFICATIONS_DISABLED_DIALOG_COUNTER", 0).apply();
        MegDialogManager dialogManager = new MegDialogManager(context);
        dialogManager.showNotificationsDisabledDialog();
    }

    /**
     * Increments and stores the counter, then compares it with the configured limit. With a limit
     * of 3, successive calls return false, false, true, and true after that, because nothing here
     * resets the counter.
     */
    public static boolean displayNotificationsDisabledDialog(Context context) {
        int counter = ApplicationManager.getInstance(context).getAppSharedPreferences().getInt("SHOW_NOTIFICATIONS_DISABLED_DIALOG_COUNTER", 0);
        counter++;
        ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putInt("SHOW_NOTIFICATIONS_DISABLED_DIALOG_COUNTER", counter).apply();
        int dismissTolerance = AppConfigurationProvider.getAppNotificationDisabledDialogNoOfUses();
        return counter >= dismissTolerance;
    }

    public static boolean getNotificationsEnabledPreviousState(Context context) {
        // Defaults to true when no state has been saved yet, so before the first save the previous
        // state reads as enabled.
        boolean enabled = ApplicationManager.getInstance(context).getAppSharedPreferences().getBoolean("NOTIFICATIONS_ENABLED_STATE", true);
        return enabled;
    }

    public static void setNotificationsDisabledDialogDisplayed(Context context, boolean displayed) {
        ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putBoolean("SHOW_NOTIFICATIONS_DISABLED_DIALOG", displayed).apply();
    }
}
