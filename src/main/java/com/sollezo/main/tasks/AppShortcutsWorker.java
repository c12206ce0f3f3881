/*
 * Background WorkManager job that rebuilds the launcher's dynamic shortcuts: it clears the
 * existing ones, asks AppShortcutsManager for a list chosen by whether an event is currently open,
 * and installs that list.
 */
package com.sollezo.main.tasks;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.main.AppShortcutsManager;

import java.util.List;

public class AppShortcutsWorker extends Worker {

    public Context context;

    public AppShortcutsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    @NonNull
    @Override
    public Result doWork() {
        // Dynamic shortcuts need API 25, so on 24 or lower the work fails without touching
        // ShortcutManager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return Result.failure();
        }

        if (this.context == null) {
            return Result.failure();
        }

        try {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return Result.failure();
            }

            // Old shortcuts are removed before the new list is built, so a failure below leaves no
            // dynamic shortcuts rather than stale ones.
            shortcutManager.removeAllDynamicShortcuts();

            List<ShortcutInfo> dynamicShortcuts;

            // With no current event the events-list set is used; otherwise the main set is used.
            if (EventsManager.getInstance().getCurrentEvent() == null) {
                dynamicShortcuts = AppShortcutsManager.configureEventsListAppShortcuts(this.context);
            } else {
                dynamicShortcuts = AppShortcutsManager.configureMainAppShortcuts(this.context);
            }

            if (dynamicShortcuts == null) {
                return Result.failure();
            }
            if (dynamicShortcuts.size() == 0) {
                return Result.failure();
            }

            shortcutManager.setDynamicShortcuts(dynamicShortcuts);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }

        return Result.success();
    }
}
