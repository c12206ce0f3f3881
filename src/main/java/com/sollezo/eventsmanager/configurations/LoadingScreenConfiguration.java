/*
 * Reads the loading screen's on/off flag, display duration and background colour from the event's
 * android_loading_screen package config. Portrait and landscape images come from files in the same
 * package and are decoded again on each call, not cached.
 */
package com.sollezo.eventsmanager.configurations;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.utils.ImageUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingScreenConfiguration extends Configuration {
    public boolean enabled;
    public int duration;
    public int backgroundColor;

    public LoadingScreenConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_loading_screen";
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDuration() {
        return duration;
    }

    public Drawable getImage(Context context, boolean isLandscapeMode) {
        // Picks the image by orientation only; neither branch falls back to the other image when
        // its own file is absent.
        return isLandscapeMode ? getLandscapeImage(context) : getPortraitImage(context);
    }

    public Drawable getLandscapeImage(Context context) {
        File imageFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, "loading_screen_landscape.png");

        if (imageFile == null) {
            // No image file gives null, which callers of getImage must handle.
            return null;
        }

        // Builds a new drawable from a freshly decoded bitmap on every call.
        return new BitmapDrawable(context.getResources(), ImageUtils.getDecodedBitmapFromFile(imageFile.getAbsolutePath()));
    }

    public Drawable getPortraitImage(Context context) {
        File imageFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, "loading_screen.png");

        if (imageFile == null) {
            return null;
        }

        return new BitmapDrawable(context.getResources(), ImageUtils.getDecodedBitmapFromFile(imageFile.getAbsolutePath()));
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }

        // Throws JSONException when the config object is missing, and also when it lacks
        // "enabled", since that key is read without a has check.
        JSONObject config = configuration.getJSONObject("config");

        // Is the Loading Screen enabled?
        enabled = config.getBoolean("enabled");

        // Duration
        duration = 0;

        // Duration is reset to 0 before reading, so a key removed between populations does not
        // leave the previous value.
        if (config.has("duration")) {
            duration = config.getInt("duration");
        }

        // Background color
        backgroundColor = Color.WHITE;

        // Background colour is white unless configured.
        if (config.has("background_color")) {
            // Color.parseColor takes forms like #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for a string it cannot parse.
            backgroundColor = Color.parseColor(config.getString("background_color"));
        }
    }
}
