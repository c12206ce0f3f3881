/*
 * Builds the event's navigation menu from the config "menu" array and adds fixed entries: Home at
 * the top, then Update, Settings and Legal appended at the end when the current event enables
 * each. The create methods build these entries as non-section, unrestricted items with no
 * sub-items and no restricted item. getMenuSections runs the assembled list through
 * PermissionsManager, so only accessible entries reach the caller.
 */
package com.sollezo.eventsmanager.configurations;

import android.content.Context;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.menu.MenuParser;
import com.sollezo.menu.MenuSection;
import com.sollezo.menu.MenuShortcutItem;
import com.sollezo.permissions.PermissionsManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfiguration extends Configuration {
    /**
     * Starts empty in the constructor so getMenuSections works before population; population
     * replaces it with a newly parsed list.
     */
    public ArrayList<MenuSection> menuSections;

    public MenuConfiguration(String eventIdentifier) {
        this.menuSections = new ArrayList<>();
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_menu";
    }

    /**
     * No duplicate check: each call inserts another Home entry at index 0.
     * populateConfigurationValues calls it right after replacing the list, so there it adds
     * exactly one.
     */
    public void addHomeSection() {
        // Unlike the other fixed entries, the Home link is a fixed string rather than one built
        // with the event identifier.
        MenuSection homeItem = new MenuSection("home_uuid", "home", "meglink://home_screen/collection", true, true, "menu_icons_home_normal.png");

        ArrayList<MenuShortcutItem> items = new ArrayList<>();

        homeItem.addItems(items);
        homeItem.setIsSection(false);
        homeItem.setRestricted(false);
        homeItem.setRestrictedItem(null);

        menuSections.add(0, homeItem);
    }

    /**
     * Each call builds a new section, so the caller decides whether to add it.
     */
    public MenuSection createLegalSection() {
        MenuSection legalSection = new MenuSection("legal_uuid", "legal", MeglinkUtils.constructMeglinkWithEventIdentifier(MeglinkUtils.MEGLINK_LEGAL), true, true, "menu_icons_imprint_normal.png");

        ArrayList<MenuShortcutItem> items = new ArrayList<>();

        legalSection.addItems(items);

        // Unrestrict the Legal section
        legalSection.setRestricted(false);
        legalSection.setIsSection(false);
        legalSection.setRestrictedItem(null);

        return legalSection;
    }

    public MenuSection createSettingsSection() {
        MenuSection settingsSection = new MenuSection("settings_uuid", "settings", MeglinkUtils.constructMeglinkWithEventIdentifier(MeglinkUtils.MEGLINK_SETTINGS), true, true, "menu_icons_settings_normal.png");

        ArrayList<MenuShortcutItem> items = new ArrayList<>();

        settingsSection.addItems(items);
        settingsSection.setIsSection(false);
        settingsSection.setRestricted(false);
        settingsSection.setRestrictedItem(null);

        return settingsSection;
    }

    public MenuSection createUpdateSection() {
        MenuSection updateSection = new MenuSection("update_uuid", "update", MeglinkUtils.constructMeglinkWithEventIdentifier(MeglinkUtils.MEGLINK_UPDATE), true, true, "menu_icons_update_normal.png");

        ArrayList<MenuShortcutItem> items = new ArrayList<>();

        updateSection.addItems(items);

        // Unrestrict the Update section
        updateSection.setRestricted(false);

        updateSection.setIsSection(false);

        updateSection.setRestrictedItem(null);

        return updateSection;
    }

    public ArrayList<MenuSection> getMenuSections(Context context) {
        // Filtering runs on every call rather than once at population.
        return PermissionsManager.getInstance(context).getAccessibleMenuSections(menuSections);
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }

        // Throws JSONException when the config object or its "menu" array is missing, before the
        // section list is replaced.
        JSONObject config = configuration.getJSONObject("config");

        // Menu items
        menuSections = MenuParser.parseMenuItems(config.getJSONArray("menu"));

        // Home
        addHomeSection();

        // Update
        MenuSection updateSection = createUpdateSection();

        // The contains check skips Update when an equal section, as judged by MenuSection.equals,
        // is already in the parsed list.
        if (CurrentEventConfigurationProvider.isUpdateInMenuEnabled() && !menuSections.contains(updateSection)) {
            // Adding at size() appends, so the fixed entries end the list in the order Update,
            // Settings, Legal, for whichever are enabled.
            menuSections.add(menuSections.size(), updateSection);
        }

        // Settings
        MenuSection settingsSection = createSettingsSection();

        // Same rule for Settings, checked after Update has been appended.
        if (CurrentEventConfigurationProvider.isSettingsInMenuEnabled() && !menuSections.contains(settingsSection)) {
            menuSections.add(menuSections.size(), settingsSection);
        }

        // Legal
        MenuSection legalSection = createLegalSection();

        // Same rule for Legal, which comes last when enabled.
        if (CurrentEventConfigurationProvider.isLegalInMenuEnabled() && !menuSections.contains(legalSection)) {
            menuSections.add(menuSections.size(), legalSection);
        }
    }
}
