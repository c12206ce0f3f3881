/*
 * Holds the display and reminder options of the sessions screen for one event.
 * populateConfigurationValues reads them from the "config" object of the inherited configuration
 * JSON. Until that method runs, the public fields keep their Java defaults, so callers should read
 * the getters only after population. Each option is reset to its default before its key is looked
 * up, so a repeated population never keeps a value from an earlier JSON that lacked the key.
 */
package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionsScreenConfiguration extends Configuration {

    public int reminderDuration;
    public boolean reminderEnabled;
    public boolean orderByTitle;
    public boolean showSubsessionsInLocation;
    public boolean showStarInList;
    public boolean showDateSelector;
    public boolean separateSessionsAndSubsessions;
    public boolean completeTracksFilterListEnabled;
    /**
     * This is the only option initialised at its declaration. It reads true before population,
     * whereas showStarInList, showDateSelector, showTimeSelector and
     * completeTracksFilterListEnabled read false until population sets their default of true.
     */
    public boolean showLiveUpcomingSessions = true;
    public boolean showTimeSelector;

    /**
     * Records the event identifier and the package name for this screen; no option is read here.
     */
    public SessionsScreenConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_sessions_screen";
    }

    public int getReminderDuration() {
        return reminderDuration;
    }

    public boolean isCompleteTracksFilterListEnabled() {
        return completeTracksFilterListEnabled;
    }

    public boolean isOrderByTitleEnabled() {
        return orderByTitle;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public boolean isSeparateSessionsAndSubsessionsEnabled() {
        return separateSessionsAndSubsessions;
    }

    public boolean isShowDateSelectorEnabled() {
        return showDateSelector;
    }

    public boolean isShowLiveUpcomingSessionsEnabled() {
        return showLiveUpcomingSessions;
    }

    public boolean isShowStarInListEnabled() {
        return showStarInList;
    }

    public boolean isShowSubsessionsInLocationEnabled() {
        return showSubsessionsInLocation;
    }

    public boolean isShowTimeSelectorEnabled() {
        return showTimeSelector;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        // Without a loaded configuration the method returns and every field keeps its current
        // value.
        if (configuration == null)
            return;

        // getJSONObject throws JSONException when "config" is absent or is not an object, so a
        // loaded configuration must carry it.
        JSONObject config = configuration.getJSONObject("config");

        reminderEnabled = false;
        if (config.has("reminders_enabled"))
            reminderEnabled = config.getBoolean("reminders_enabled");

        // reminderDuration falls back to 0 when "reminders_interval" is missing. getInt also
        // accepts a numeric string, so "15" yields 15.
        reminderDuration = 0;
        if (config.has("reminders_interval"))
            reminderDuration = config.getInt("reminders_interval");

        orderByTitle = false;
        if (config.has("sessions_ordered_by_title"))
            orderByTitle = config.getBoolean("sessions_ordered_by_title");

        // Defaults differ per key: the tracks filter list, star, date selector, time selector and
        // live upcoming flags default to true, and the rest default to false. A present key whose
        // value is neither a boolean nor the string "true" or "false" makes getBoolean throw
        // JSONException.
        completeTracksFilterListEnabled = true;
        if (config.has("complete_sessions_tracks_filter_list_enabled"))
            completeTracksFilterListEnabled = config.getBoolean("complete_sessions_tracks_filter_list_enabled");

        showSubsessionsInLocation = false;
        if (config.has("show_subsessions_in_locations"))
            showSubsessionsInLocation = config.getBoolean("show_subsessions_in_locations");

        showStarInList = true;
        if (config.has("show_star_in_list"))
            showStarInList = config.getBoolean("show_star_in_list");

        showDateSelector = true;
        if (config.has("show_date_selector"))
            showDateSelector = config.getBoolean("show_date_selector");

        showTimeSelector = true;
        if (config.has("show_time_selector"))
            showTimeSelector = config.getBoolean("show_time_selector");

        separateSessionsAndSubsessions = false;
        if (config.has("separate_sessions_and_subsessions"))
            separateSessionsAndSubsessions = config.getBoolean("separate_sessions_and_subsessions");

        showLiveUpcomingSessions = true;
        if (config.has("show_live_upcoming_sessions"))
            showLiveUpcomingSessions = config.getBoolean("show_live_upcoming_sessions");
    }
}
