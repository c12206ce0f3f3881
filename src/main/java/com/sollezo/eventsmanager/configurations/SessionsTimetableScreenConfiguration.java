/*
 * Reads a single required "enabled" flag for the sessions timetable screen from the "config"
 * object. A missing key makes getBoolean throw JSONException, and a null configuration leaves the
 * flag at its current value.
 */
package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionsTimetableScreenConfiguration extends Configuration {

    public boolean enabled;

    public SessionsTimetableScreenConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_sessions_timetable_screen";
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
