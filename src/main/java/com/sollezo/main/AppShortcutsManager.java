/*
 * Builds lists of Android dynamic launcher shortcuts, at most four each, from either upcoming
 * events or configured menu shortcut items. configureAppShortcuts only queues a one-time
 * AppShortcutsWorker on the activity's WorkManager. The two builder methods return null below API
 * 25 or when their source list is null or empty, and the events builder also returns null when its
 * feature or login checks fail. Otherwise they return a list that may be empty. Every shortcut
 * opens an activity with the action SWITCH_EVENT.
 */
package com.sollezo.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.work.OneTimeWorkRequest;

import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.main.tasks.AppShortcutsWorker;
import com.sollezo.menu.MenuShortcutItem;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.shortcuts.ShortcutsManager;

import java.util.ArrayList;
import java.util.List;

public class AppShortcutsManager {

    public static void configureAppShortcuts(Context context) {

        // Other contexts, such as an application context, are ignored, so no work is queued for
        // them.
        if (!(context instanceof BaseActivity)) return;

        ((BaseActivity) context).getWorkManager().enqueue(OneTimeWorkRequest.from(AppShortcutsWorker.class));
    }

    @TargetApi(25)
    public static List<ShortcutInfo> configureEventsListAppShortcuts(Context context) {

        // ShortcutInfo exists only from API 25; the TargetApi annotation silences lint but does
        // not guard at runtime, so this check does.
        if (Build.VERSION.SDK_INT <= 24) return null;

        if(!AppConfigurationProvider.isEventsListEnabled()) return null;

        // With app-level login on, no event shortcuts are offered until an attendee is logged in.
        if (AppConfigurationProvider.isAppLevelLoginEnabled()) {
            // if attendee is not logged, the shortcuts must be null !
            if (!NetworkingManager.getInstance(context).isAttendeeLogged()) return null;
        }

        List<ShortcutInfo> dynamicShortcuts = new ArrayList<>();

        ArrayList<Event> shortcutsUpcomingEvents = EventsManager.getInstance().getUpComingEvents();

        if (shortcutsUpcomingEvents == null || shortcutsUpcomingEvents.size() == 0)
            return null;

        for (Event event : shortcutsUpcomingEvents) {

            // The cap is checked before each next item, so with six eligible events the loop
            // returns on its fifth pass, holding four.
            if (dynamicShortcuts.size() == 4) return dynamicShortcuts;

            // An event is added only if it has an identifier, is not restricted, is accessible and
            // has its content on the device; skipped events do not count toward the cap.
            if (event != null && event.getIdentifier() != null && !PermissionsManager.getInstance(context).isEventRestricted(event) && event.getAccessibilityStatus() == Event.EventAccessibilityStatus.Accessible && event.getContentStatus() == Event.EventContentStatus.ContentOnDevice) {

                Intent intent = new Intent(context, EventsListActivity.class);
                intent.setAction("SWITCH_EVENT");
                intent.putExtra("SWITCH_EVENT_MEGLINK", "meglink://events/" + event.getIdentifier() + "/");

                // The shortcut id comes from the event's uuid, while the link uses its identifier;
                // the title fills both labels.
                ShortcutInfo.Builder shortcutInfoBuilder = new ShortcutInfo.Builder(context, event.getUuid())
                        .setLongLabel(event.getEventTitle())
                        .setShortLabel(event.getEventTitle())
                        .setIntent(intent);

                Icon icon = null;
                // The logo is preferred, then the landscape image, then a bundled resource, so an
                // icon is always set here.
                Bitmap bitmap = event.getEventLogo() != null ? event.getEventLogo() : event.getEventLandscapeImage();
                if (bitmap != null) {
                    icon = Icon.createWithBitmap(bitmap);
                } else {
                    icon = Icon.createWithResource(context, R.drawable.menu_icons_special_normal);
                }

                if (icon != null) {
                    shortcutInfoBuilder.setIcon(icon);
                }

                dynamicShortcuts.add(shortcutInfoBuilder.build());
            }
        }

        // This can be an empty list when no event qualified, unlike the earlier null returns, so
        // callers must handle both.
        return dynamicShortcuts;
    }

    @TargetApi(25)
    public static List<ShortcutInfo> configureMainAppShortcuts(Context context) {

        if (Build.VERSION.SDK_INT <= 24) return null;

        List<ShortcutInfo> dynamicShortcuts = new ArrayList<>();

        ArrayList<MenuShortcutItem> shortcuts = ShortcutsManager.getInstance(context).getShortcuts();

        if (shortcuts == null || shortcuts.size() == 0)
            return null;

        for (MenuShortcutItem menuShortcutItem : shortcuts) {

            if (dynamicShortcuts.size() == 4) return dynamicShortcuts;

            // An item is skipped if its own flag or the permissions manager, looked up by its
            // uuid, marks it restricted.
            if (menuShortcutItem != null && !menuShortcutItem.isRestricted() && !PermissionsManager.getInstance(context).isRestricted(menuShortcutItem.getUuid())) {

                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction("SWITCH_EVENT");
                // Without a link the intent carries only the action.
                if (menuShortcutItem.getMeglink() != null && menuShortcutItem.getMeglink().getLink() != null)
                    intent.putExtra("SWITCH_EVENT_MEGLINK", menuShortcutItem.getMeglink().getLink());

                ShortcutInfo.Builder shortcutInfoBuilder = new ShortcutInfo.Builder(context, menuShortcutItem.getUuid())
                        .setLongLabel(menuShortcutItem.getTitle())
                        .setShortLabel(menuShortcutItem.getTitle())
                        .setIntent(intent);

                Icon icon = null;
                Drawable drawable = menuShortcutItem.getShortcutNormalDrawable(context);
                // no icon is set when the item has no drawable
                if (drawable != null) {
                    // The drawable must be a BitmapDrawable for this cast to succeed.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                    if (bitmap != null) {
                        icon = Icon.createWithBitmap(bitmap);
                    } else {
                        // A bitmap-less drawable falls back to the bundled resource icon.
                        icon = Icon.createWithResource(context, R.drawable.menu_icons_special_normal);
                    }
                }

                if (icon != null) {
                    shortcutInfoBuilder.setIcon(icon);
                }

                dynamicShortcuts.add(shortcutInfoBuilder.build());
            }
        }

        // As above, this may be empty rather than null.
        return dynamicShortcuts;
    }
}
