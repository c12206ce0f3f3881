/*
 * Supplies an identifier for this installation: a random UUID persisted under device_id in the
 * device_id.xml preferences and reused on later launches. The constructor fills the static
 * installationId once under double-checked locking. id wraps it in a synchronized cache held in
 * cachedId, and generates and saves a fresh UUID if loading fails.
 */
package com.sollezo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Class for the Unique Device ID
 */
public class Installation {

    /**
     * Volatile so that the unlocked check in the constructor sees a value published by another
     * thread.
     */
    public volatile static String installationId;

    public static String cachedId;

    public Installation(Context context) {
        if (installationId != null) {
            return;
        }
        synchronized (Installation.class) {
            if (installationId != null) {
                return;
            }
            SharedPreferences sharedPrefs = context.getSharedPreferences("device_id.xml",
                    Context.MODE_PRIVATE);
            String id = sharedPrefs.getString("device_id", null);
            if (id != null) {
                installationId = id;
            } else {
                installationId = UUID.randomUUID().toString();
            }
            // Only a newly generated id is written back; a stored one is left as it is.
            if (id == null) {
                Installation.saveDeviceId(context, installationId);
            }
        }
    }

    public static String getInstallationId() {
        return installationId;
    }

    public static void saveDeviceId(Context context, String id) {
        if (context == null) {
            return;
        }
        // Save the device ID
        final SharedPreferences prefs = context.getSharedPreferences("device_id.xml",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_id", id);
        editor.apply();
    }

    /**
     * A null context returns null without caching anything; after the first success the context is
     * no longer consulted.
     */
    public synchronized static String id(Context context) {
        if (context == null) {
            return null;
        }
        if (cachedId != null) {
            return cachedId;
        }
        try {
            new Installation(context);
            cachedId = getInstallationId();
        } catch (Exception e) {
            e.printStackTrace();

            cachedId = UUID.randomUUID().toString();

            // Save the device ID
            Installation.saveDeviceId(context, cachedId);
        }
        return cachedId;
    }
}
