/*
 * Holds home screen settings for one event: background colour, layout and landscape flags, an
 * optional content link and the list of menu shortcuts. populateConfigurationValues reads the
 * config object of the inherited configuration JSON and resets each field to a default before
 * applying a present key. It passes the shortcuts array to MenuParser, first dropping the leading
 * entry when the array is version 2. getShortcuts filters that list through PermissionsManager on
 * every call, and getHomeScreenImage loads a picture from the event package.
 */
package com.sollezo.eventsmanager.configurations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.menu.MenuParser;
import com.sollezo.menu.MenuShortcutItem;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.permissions.PermissionsManager;
import com.sollezo.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenConfiguration extends Configuration {

    public int backgroundColor;
    public ArrayList<MenuShortcutItem> shortcutsList;
    public boolean shortcutsMaterialDesignEnabled;
    public String homeScreenContentMeglink;
    public boolean homescreenPhoneLandscapeEnabled;
    public boolean homescreenTabletLandscapeEnabled;
    public int shortcutsVersion;

    /**
     * homescreenPhoneLandscapeEnabled starts true here, but population resets it to false when
     * landscape_mode_enabled_phone is absent. Its value therefore depends on whether population
     * has run.
     */
    public HomeScreenConfiguration(String eventIdentifier) {
        this.shortcutsList = new ArrayList<>();
        this.shortcutsMaterialDesignEnabled  = true;
        this.homeScreenContentMeglink = null;
        this.homescreenPhoneLandscapeEnabled  = true;
        this.homescreenTabletLandscapeEnabled = true;
        setEventIdentifier(eventIdentifier);
        packageName = "android_home_screen";
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getHomeScreenContentMeglink() {
        return homeScreenContentMeglink;
    }

    public Bitmap getHomeScreenImage(boolean isLandscape) {
        String imageName;
        File file;

        // Portrait uses home_screen.png and landscape uses home_screen_landscape.png. A null file
        // from PackageManager yields null without a decode attempt.
        imageName = (!isLandscape) ? "home_screen.png" : "home_screen_landscape.png";
        file = PackageManager.getInstance().getFile(eventIdentifier, packageName, imageName);
        if(file == null) {
            return null;
        }

        return ImageUtils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    public ArrayList<MenuShortcutItem> getShortcuts(Context context) {
        PermissionsManager pm = PermissionsManager.getInstance(context);
        // Passes a copy of the list, so whatever the permission filter does to the list it
        // receives leaves shortcutsList as parsed; the items themselves are shared.
        ArrayList<MenuShortcutItem> shortcuts = pm.getAccessibleMenuItems(new ArrayList<>(shortcutsList));
        return shortcuts;
    }

    public boolean isHomescreenPhoneLandscapeEnabled() {
        return homescreenPhoneLandscapeEnabled;
    }

    public boolean isHomescreenTabletLandscapeEnabled() {
        return homescreenTabletLandscapeEnabled;
    }

    public boolean isShortcutsMaterialDesignEnabled() {
        return shortcutsMaterialDesignEnabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }

        JSONObject objJson = configuration.getJSONObject("config");

        // There is no null-string check here, unlike the colours in GeneralConfiguration. Any
        // present value goes straight to Color.parseColor, which throws IllegalArgumentException
        // if it cannot parse it.
        backgroundColor = Color.WHITE;
        if (objJson.has("background_color")) {
            backgroundColor = Color.parseColor(objJson.getString("background_color"));
        }

        shortcutsMaterialDesignEnabled = true;
        if (objJson.has("shortcuts_material_design_enabled")) {
            shortcutsMaterialDesignEnabled = objJson.getBoolean("shortcuts_material_design_enabled");
        }

        homeScreenContentMeglink = null;
        if (objJson.has("content_meglink")) {
            homeScreenContentMeglink = objJson.getString("content_meglink");
        }

        homescreenPhoneLandscapeEnabled = false;
        if (objJson.has("landscape_mode_enabled_phone")) {
            homescreenPhoneLandscapeEnabled = objJson.getBoolean("landscape_mode_enabled_phone");
        }

        homescreenTabletLandscapeEnabled = true;
        if (objJson.has("landscape_mode_enabled_tablet")) {
            homescreenTabletLandscapeEnabled = objJson.getBoolean("landscape_mode_enabled_tablet");
        }

        // Reset first, so an absent or empty shortcuts array leaves an empty list.
        // shortcutsVersion is not reset and in that case keeps its earlier value, 0 by default.
        shortcutsList = new ArrayList<>();
        if (objJson.has("shortcuts") && objJson.getJSONArray("shortcuts").length() > 0) {
            JSONArray shortcutsJsonArray = objJson.getJSONArray("shortcuts");
            shortcutsVersion = MenuParser.getMenuShortcutsVersion(shortcutsJsonArray.getJSONObject(0));        // Obtiene la version a partir del primer elemento
            if (shortcutsVersion == 2) {
                shortcutsJsonArray = skipFirstItem(shortcutsJsonArray);                   // En la version 2 el primer elemento no es un acceso directo
            }
            shortcutsList = MenuParser.parseShortcutItems(shortcutsJsonArray);
        }

    }

    /**
     * Copies every element from index 1 onward into a new array, leaving the input untouched. For
     * example, v, a, b gives a, b, and a one-element input gives an empty array, which MenuParser
     * then receives.
     */
    public final JSONArray skipFirstItem(JSONArray original) throws JSONException {
        JSONArray result = new JSONArray();
        for(int i = 1 ; i < original.length() ; i++) {
            result.put(original.get(i));
        }
        return result;
    }
}
