package com.sollezo.host;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Registered in META-INF/services, so it runs for EVERY Robolectric test (any runner), before the
 * test's Application is created. Robolectric reuses a sandbox (class loader + statics) across
 * tests and resets only Android's own state; library singletons would otherwise survive into the
 * next test bound to the previous test's Application ("WorkManager is already initialized", stale
 * contexts, deleted temp dirs). The app's own singletons and static state are reset here too.
 */
public class ResetLibrarySingletonsPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();   // the sandbox class loader
        try {
            nullStatic(cl, "androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance");
            nullStatic(cl, "androidx.startup.AppInitializer", "sInstance");
            nullStatic(cl, "org.greenrobot.eventbus.EventBus", "defaultInstance");   // else the last test's activities still get broadcasts
            Class<?> messaging = load(cl, "com.sollezo.nativenetworking.messaging.NetworkingMessagingManager");
            Object chat = messaging == null ? null : messaging.getField("instance").get(null);
            Object connection = chat == null ? null : messaging.getField("connection").get(chat);
            if (connection != null) connection.getClass().getMethod("disconnect").invoke(connection);   // Smack's threads would go on
            for (String singleton : APP_SINGLETONS) nullStatic(cl, singleton, "instance");
            nullStatic(cl, "com.sollezo.nativenetworking.NetworkingManager", "sharedInstance", "attendeeDataTask");
            nullStatic(cl, "com.sollezo.provider.MultiEventContentProvider", "databaseHelper", "uriMatcher");
            Class<?> provider = load(cl, "com.sollezo.provider.MultiEventContentProvider");
            if (provider != null) provider.getField("pendingUris").set(null, new java.util.Vector<>());   // closeDatabase() leaves null
            nullStatic(cl, "com.sollezo.Installation", "cachedId");
            nullStatic(cl, "unnamed.ApiClient", "contentClient", "networkingClient");
            nullStatic(cl, "com.artifex.mupdf.OutlineActivityData", "singleton");
            Class<?> fileProvider = load(cl, "androidx.core.content.FileProvider");
            if (fileProvider != null) {   // its roots cached by authority would point into the last test's data dir
                Field roots = fileProvider.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((java.util.Map<?, ?>) roots.get(null)).clear();
            }
            Class<?> firebase = load(cl, "com.google.firebase.FirebaseApp");
            if (firebase != null) firebase.getMethod("clearInstancesForTest").invoke(null);
            // the app's CrashHandler wraps the default handler it finds: the system's, not the last test's
            Class<?> systemHandler = load(cl, "com.sollezo.host.SystemCrashHandler");
            systemHandler.getField("lastCrash").set(null, null);
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) systemHandler.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("resetting library singletons failed", e);
        }
    }

    /** The app's singletons: each keeps itself in a static field named instance. */
    private static final String[] APP_SINGLETONS = {
            "com.sollezo.MultiEventsApplication", "com.sollezo.ApplicationManager", "com.sollezo.utils.StorageUtils",
            "com.sollezo.eventsmanager.EventsManager", "com.sollezo.packagemanager.PackageManager",
            "com.sollezo.permissions.PermissionsManager", "com.sollezo.provider.DatabaseHelper",
            "com.sollezo.user_database.UserDatabaseHelper", "com.sollezo.user_database.UserDatabaseQueries",
            "com.sollezo.user_database.FavoritesQueries", "com.sollezo.user_database.NotesQueries",
            "com.sollezo.user_database.CalendarEntriesQueries", "com.sollezo.favorites.FavoritesManager",
            "com.sollezo.favorites.NotesManager", "com.sollezo.favorites.SessionReminderManager",
            "com.sollezo.favorites.sync.SyncManager", "com.sollezo.shortcuts.ShortcutsManager", "com.sollezo.menu.MenuManager",
            "com.sollezo.inbox.message.MessageManager", "com.sollezo.push.sync.SyncMessagesManager",
            "com.sollezo.scan.ScansManager", "com.sollezo.scan.ScansExportManager", "com.sollezo.scan.database.ScansQueries",
            "com.sollezo.logging.LogcatToFile", "com.sollezo.nativenetworking.NetworkStateManager",
            "com.sollezo.nativenetworking.database.MessageQueries", "com.sollezo.nativenetworking.database.AttendeeQueries",
            "com.sollezo.nativenetworking.database.MeetingQueries", "com.sollezo.nativenetworking.database.AttendeeSectionQueries",
            "com.sollezo.nativenetworking.messaging.NetworkingMessagingManager",
            "com.sollezo.nativenetworking.list.AttendeesSyncManager", "com.sollezo.nativenetworking.list.VolleyNetworkQueue",
    };

    private static Class<?> load(ClassLoader cl, String name) {
        try { return Class.forName(name, false, cl); } catch (ClassNotFoundException e) { return null; }
    }

    private static void nullStatic(ClassLoader cl, String className, String... fields) throws ReflectiveOperationException {
        Class<?> c = load(cl, className);
        if (c == null) return;
        for (String f : fields) {
            Field field = c.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
