/*
 * Reads one enabled flag for the event's EULA screen and locates its eula.html file through
 * PackageManager.
 */
package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EulaScreenConfiguration extends Configuration {

    public boolean enabled;

    public EulaScreenConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        packageName = "android_eula_screen";
    }

    public File getFile() {
        // Looks the file up by the event identifier and the android_eula_screen package name set
        // in the constructor.
        return PackageManager.getInstance().getFile(eventIdentifier, packageName, "eula.html");
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }

        JSONObject objJson = configuration.getJSONObject("config");
        // No has() guard here, so a config without enabled makes getBoolean throw JSONException.
        enabled = objJson.getBoolean("enabled");
    }
}
