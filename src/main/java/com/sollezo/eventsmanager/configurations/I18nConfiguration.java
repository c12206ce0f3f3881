/*
 * Loads one localization JSON object per language code from the event's android_i18n package,
 * preferring a "_mini" file and falling back to the full file. populateConfigurationValues builds
 * the localizations map only when a configuration is present. getLocalizations hands back that
 * map, or an empty one before population.
 */
package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class I18nConfiguration extends Configuration {
    public HashMap<String, JSONObject> localizations;

    /**
     * Fixed list of codes to load, in this order; each code becomes a key in localizations on the
     * next population.
     */
    public List<String> languageCodes = Arrays.asList("en", "de", "it", "fr", "es");

    public I18nConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_i18n";
    }

    public HashMap<String, JSONObject> getLocalizations() {
        // While unpopulated this returns a new empty map on every call, so anything a caller puts
        // into it is not kept.
        return localizations == null ? new HashMap<String, JSONObject>() : localizations;
    }

    @Override
    public void populateConfigurationValues() {
        if (configuration == null) {
            return;
        }

        localizations = new HashMap<>();

        for (int i = 0; i < languageCodes.size(); i++) {
            String code = languageCodes.get(i);

            // check for localization_code_mini file
            File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, code.concat("_mini").concat(".json"));

            // fall back to the full language file if the mini file does not exist
            if (file == null) {
                file = PackageManager.getInstance().getFile(eventIdentifier, packageName, code.concat(".json"));
            }

            // A code with neither file still gets an entry holding an empty object, so a lookup by
            // any listed code finds a key.
            JSONObject language = file != null ? FileUtils.getLocalizationsFromFile(file) : new JSONObject();
            localizations.put(code, language);
        }
    }
}
