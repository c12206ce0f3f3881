package com.sollezo.host;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Registered in META-INF/services, so it runs for EVERY Robolectric test (any runner), before the
 * test's Application is created. Robolectric reuses a sandbox (class loader + statics) across
 * tests and resets only Android's own state; library singletons would otherwise survive into the
 * next test bound to the previous test's Application ("WorkManager is already initialized", stale
 * contexts, deleted temp dirs). Add the app's own singletons here too.
 */
public class ResetLibrarySingletonsPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();   // the sandbox class loader
        try {
            nullStatic(cl, "androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance");
            nullStatic(cl, "androidx.startup.AppInitializer", "sInstance");
            Class<?> firebase = load(cl, "com.google.firebase.FirebaseApp");
            if (firebase != null) firebase.getMethod("clearInstancesForTest").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("resetting library singletons failed", e);
        }
    }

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
