/*
 * Holds two password gates read from the event config, one for the event and one for documents,
 * each with an on/off flag, a case-sensitivity flag and the expected value.
 * populateConfigurationValues sets the values, and the getters expose them.
 */
package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordsConfiguration extends Configuration {
    public boolean eventPasswordEnabled;
    public boolean eventPasswordCaseSensitive;
    /**
     * Null until population; an empty string after population when no value is configured.
     */
    public String eventPasswordValue;

    public boolean documentsPasswordEnabled;
    public boolean documentsPasswordCaseSensitive;
    public String documentsPasswordValue;

    public PasswordsConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_passwords";
    }

    public String getDocumentsPasswordValue() {
        return documentsPasswordValue;
    }

    public String getEventPasswordValue() {
        return eventPasswordValue;
    }

    public boolean isDocumentsPasswordCaseSensitive() {
        return documentsPasswordCaseSensitive;
    }

    public boolean isDocumentsPasswordEnabled() {
        return documentsPasswordEnabled;
    }

    public boolean isEventPasswordCaseSensitive() {
        return eventPasswordCaseSensitive;
    }

    public boolean isEventPasswordEnabled() {
        return eventPasswordEnabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }

        // Both *_password_enabled keys are required: getBoolean throws JSONException when one is
        // missing. The event settings are written before the documents key is read, so a missing
        // documents key leaves the event values already updated.
        JSONObject config = configuration.getJSONObject("config");

        // Event Password
        eventPasswordEnabled = config.getBoolean("event_password_enabled");

        // Reset before each read, so a key dropped between populations falls back to false instead
        // of keeping the old value.
        eventPasswordCaseSensitive = false;

        if (config.has("event_password_case_sensitive")) {
            eventPasswordCaseSensitive = config.getBoolean("event_password_case_sensitive");
        }

        // Empty string when event_password_value is absent.
        eventPasswordValue = "";

        if (config.has("event_password_value")) {
            eventPasswordValue = config.getString("event_password_value");
        }

        // Documents Password
        documentsPasswordEnabled = config.getBoolean("documents_password_enabled");

        // Same defaults as the event password: case-insensitive unless configured.
        documentsPasswordCaseSensitive = false;

        if (config.has("documents_password_case_sensitive")) {
            documentsPasswordCaseSensitive = config.getBoolean("documents_password_case_sensitive");
        }

        // Empty string when documents_password_value is absent.
        documentsPasswordValue = "";

        if (config.has("documents_password_value")) {
            documentsPasswordValue = config.getString("documents_password_value");
        }
    }
}
