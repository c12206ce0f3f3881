/*
 * Base class for one configuration package: it loads a JSON configuration, derives a package
 * version from it, and lets a subclass read its own values. update() runs loadConfiguration,
 * applyVersion and populateConfigurationValues in that order, and prints rather than propagates
 * exceptions. When eventIdentifier is set, the JSON comes from the event's subpackage through
 * PackageManager. Otherwise it comes from config.json in the app content storage folder named by
 * packageName.
 */
package com.sollezo.eventsmanager;

import com.sollezo.packagemanager.PackageManager;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {

    public String eventIdentifier;
    public String packageName = null;
    public JSONObject configuration = null;

    public int packageVersion;
    public boolean versionReset = false;

    /**
     * Splits a comma list after removing space characters, so " a, b ,c" gives ["a","b","c"]. Tabs
     * are not removed, trailing empty segments are dropped ("a,b," gives two elements), and ""
     * gives one empty string. Upper-casing uses the device locale.
     */
    public static String[] toSegmentsArray(String string, boolean toUpperCase) {
        if (string == null) {
            return new String[0];
        }
        if (toUpperCase)  {
            string = string.toUpperCase(Locale.getDefault());
        }
        return string.replaceAll(" ", "").split(",");
    }

    public final int parseVersion(JSONObject configObject) throws JSONException {
        if (configObject == null) {
            return 0;
        }
        int version = 0;
        // A missing version counts as 0. A value that cannot be read as an int makes getInt throw
        // JSONException.
        if (!configObject.has("version")) {
            return version;
        }
        version = configObject.getInt("version");
        return version;
    }

    public final void loadConfiguration() {
        if (this.eventIdentifier != null) {
            this.configuration = PackageManager.getInstance().getSubpackageConfiguration(this.eventIdentifier, this.packageName);
        }
        else {
            try {
                File configFile = new File(StorageUtils.getInstance().getAppContentStoragePath() + "/" + this.packageName, "config.json");
                // If the file is absent or reading it throws, configuration keeps its previous
                // value instead of being cleared.
                if (configFile.exists()) {
                    this.configuration = FileUtils.getJSONObjectFromJSONFile(configFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void applyVersion() throws JSONException {
        // Once resetVersion() sets versionReset, nothing here clears it, so every later call
        // reports version 0.
        if (this.configuration == null || this.versionReset) {
            this.packageVersion = 0;
        }
        else {
            this.packageVersion = parseVersion(this.configuration);
        }
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getPackageVersion() {
        return this.packageVersion;
    }

    public void resetVersion() {
        this.versionReset = true;
    }

    public void setConfiguration(JSONObject configuration) {
        this.configuration = configuration;
    }

    public void setEventIdentifier(String eventIdentifier) {
        this.eventIdentifier = eventIdentifier;
    }

    public void update() {
        // Order matters: the version step and the subclass step both read the configuration loaded
        // just before. A JSONException from the version step is printed, and population still
        // runs.
        this.loadConfiguration();

        try {
            this.applyVersion();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.populateConfigurationValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateConfigurationValues() throws JSONException {
        // Subclasses read their values from the loaded configuration here.
    }
}
