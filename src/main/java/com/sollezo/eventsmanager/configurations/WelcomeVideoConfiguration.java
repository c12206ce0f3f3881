/*
 * Tells whether a welcome video is enabled for one event and where its "welcome_video.mp4" file
 * lies in PackageManager storage. "enabled" is a required key, so its absence makes population
 * throw JSONException.
 */
package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeVideoConfiguration extends Configuration {

    public boolean enabled;

    public WelcomeVideoConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_welcome_video";
    }

    /**
     * Returns File.getPath rather than an absolute path, and null when PackageManager has no file
     * for this event and package.
     */
    public String getFilePath() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "welcome_video.mp4");
        if (file != null) {
            return file.getPath();
        } else {
            return null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null)
            return;

        JSONObject config = configuration.getJSONObject("config");
        enabled = config.getBoolean("enabled");
    }

}
