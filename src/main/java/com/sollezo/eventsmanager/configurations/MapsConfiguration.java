/*
 * Holds map display settings for the event: favourites, exhibitor logos and their zoom level, the
 * exhibitor info overlay with its two text colours, and the pin colour.
 * populateConfigurationValues sets each field to a fixed default and then overrides it when the
 * config has the key, so a key dropped between populations falls back to the default rather than
 * keeping its old value.
 */
package com.sollezo.eventsmanager.configurations;

import android.graphics.Color;

import com.sollezo.eventsmanager.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsConfiguration extends Configuration {
    public boolean favoritesEnabled;

    public boolean exhibitorLogoEnabled;
    /**
     * Defaults to 10; a configured value is taken as given, with no range check.
     */
    public int exhibitorLogoZoomLevel;

    /**
     * Read from the booth_info_* keys; unlike the other flags it defaults to true.
     */
    public boolean exhibitorInfoEnabled;
    public int exhibitorInfoTitleColor;
    public int exhibitorInfoLocationColor;

    public int mapPinColor;

    public MapsConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_maps";
    }

    public int getExhibitorInfoLocationColor() {
        return exhibitorInfoLocationColor;
    }

    public int getExhibitorInfoTitleColor() {
        return exhibitorInfoTitleColor;
    }

    public int getExhibitorLogoZoomLevel() {
        return exhibitorLogoZoomLevel;
    }

    public int getMapPinColor() {
        return mapPinColor;
    }

    public boolean isExhibitorInfoEnabled() {
        return exhibitorInfoEnabled;
    }

    public boolean isExhibitorLogoEnabled() {
        return exhibitorLogoEnabled;
    }

    public boolean isFavoritesEnabled() {
        return favoritesEnabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }

        // Throws JSONException when the config object is missing; the fields then keep whatever
        // they held before.
        JSONObject config = configuration.getJSONObject("config");

        favoritesEnabled = false;

        if (config.has("favorites_enabled")) {
            // getBoolean throws JSONException if the value cannot be read as a boolean, stopping
            // population partway with later fields unchanged.
            favoritesEnabled = config.getBoolean("favorites_enabled");
        }

        exhibitorLogoEnabled = false;

        if (config.has("exhibitor_logo_enabled")) {
            exhibitorLogoEnabled = config.getBoolean("exhibitor_logo_enabled");
        }

        exhibitorLogoZoomLevel = 10;

        if (config.has("exhibitor_logo_zoom_level")) {
            exhibitorLogoZoomLevel = config.getInt("exhibitor_logo_zoom_level");
        }

        exhibitorInfoEnabled = true;

        if (config.has("booth_info_enabled")) {
            exhibitorInfoEnabled = config.getBoolean("booth_info_enabled");
        }

        exhibitorInfoTitleColor = Color.WHITE;

        if (config.has("booth_info_top_text_color")) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as a colour without its leading #.
            exhibitorInfoTitleColor = Color.parseColor(config.getString("booth_info_top_text_color"));
        }

        exhibitorInfoLocationColor = Color.WHITE;

        if (config.has("booth_info_bottom_text_color")) {
            exhibitorInfoLocationColor = Color.parseColor(config.getString("booth_info_bottom_text_color"));
        }

        // Pins are red unless pin_color is configured.
        mapPinColor = Color.RED;

        if (config.has("pin_color")) {
            mapPinColor = Color.parseColor(config.getString("pin_color"));
        }
    }
}
