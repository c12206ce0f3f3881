/*
 * Holds app-wide display settings for one event: brand and notification colours, menu and feature
 * flags, favourites and notes tab orders, a notification duration and a package size threshold.
 * The constructor fills a few defaults. populateConfigurationValues then reads the config object
 * of the inherited configuration JSON, resets most fields to a fixed default and applies any key
 * that is present, parsing colour strings with Color.parseColor. Getters mostly return fields as
 * stored. The exceptions are the tab-order getters, which rewrite session_related entries in
 * place, and the package limit getter, which scales its value.
 */
package com.sollezo.eventsmanager.configurations;

import android.graphics.Color;

import com.sollezo.eventsmanager.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralConfiguration extends Configuration {

    public boolean documentsListIconsEnabled;
    public String displayName;
    public boolean searchInDescriptionsEnabled;
    public int primaryColor;
    public int primaryForegroundColor;
    public int secondaryColor;
    public int secondaryForegroundColor;
    public int eventPrimaryTitleColor;
    public int favoriteHighlightColor;
    public int noteHighlightColor;
    /**
     * Defaults are set in the constructor. These arrays are replaced only when the matching
     * *_tab_order key is present and are never reset.
     */
    public String[] favoritesListTabsOrder;
    public String[] notesListTabsOrder;
    public boolean shortcutsReadModeEnabled;
    public boolean networkingMeetingsEnabled;
    public boolean networkingMessagesEnabled;
    public boolean readModeEnabled;
    public boolean rssImagesEnabled;
    public boolean settingsInMenuEnabled;
    public boolean legalInMenuEnabled;
    public boolean updateInMenuEnabled;
    public boolean roundImagesForPeopleEnabled;
    public boolean openDocumentsOutsideAppEnabled;
    public String snsTopic;
    public int notificationBackgroundColor;
    public int notificationActionColor;
    public int notificationTextColor;
    /**
     * Starts at 5 from the constructor. Unlike most fields, it is not reset during population, so
     * an absent key keeps the last value.
     */
    public int notificationDuration;
    public boolean showRecommendedInSectionsEnabled;
    public boolean restoreDocumentStateEnabled;
    /**
     * Stored as read from package_size_warning_limit; getPackageSizeWarningLimit multiplies it by
     * 1000000.
     */
    public int packageSizeWarningLimit;

    /**
     * Colours start at 0, the same value population uses when a colour key is absent or holds the
     * string null. The boolean fields not set here stay false until population runs.
     */
    public GeneralConfiguration(String eventIdentifier) {
        this.favoritesListTabsOrder = new String[] { "BOOTH", "SESSION", "PRODUCT", "PERSON", "DOCUMENT", "BRAND", "ATTENDEES", "SCAN"};
        this.notesListTabsOrder = new String[] { "BOOTH", "SESSION", "PRODUCT", "PERSON", "DOCUMENT", "ATTENDEES", "SCAN" };
        this.primaryColor = 0;
        this.primaryForegroundColor = 0;
        this.secondaryColor = 0;
        this.secondaryForegroundColor = 0;
        this.eventPrimaryTitleColor = 0;
        this.favoriteHighlightColor = 0;
        this.noteHighlightColor = 0;
        this.shortcutsReadModeEnabled = true;
        this.notificationBackgroundColor  = 0;
        this.notificationActionColor = 0;
        this.notificationTextColor = 0;
        this.notificationDuration = 5;
        setEventIdentifier(eventIdentifier);
        packageName = "android_general";
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getEventPrimaryTitleColor() {
        return eventPrimaryTitleColor;
    }

    public int getFavoriteHighlightColor() {
        return favoriteHighlightColor;
    }

    public String[] getFavoritesListTabsOrderArray() {
        // Rewrites the stored array itself, matching session_related in any letter case, so the
        // first call changes it for good. For example, BOOTH, Session_Related becomes BOOTH,
        // SESSION, and that same array is returned.
        for (int i = 0; i < favoritesListTabsOrder.length; i++) {
            if (favoritesListTabsOrder[i].equalsIgnoreCase("session_related")) {
                favoritesListTabsOrder[i] = "SESSION";
            }
        }
        return favoritesListTabsOrder;
    }

    public int getNoteHighlightColor() {
        return noteHighlightColor;
    }

    /**
     * Same in-place rewrite as the favourites getter, applied to the notes array.
     */
    public String[] getNotesListTabsOrderArray() {
        for (int i = 0; i < notesListTabsOrder.length; i++) {
            if (notesListTabsOrder[i].equalsIgnoreCase("session_related")) {
                notesListTabsOrder[i] = "SESSION";
            }
        }
        return notesListTabsOrder;
    }

    public int getNotificationActionColor() { return notificationActionColor; }

    public int getNotificationBackgroundColor() { return notificationBackgroundColor; }

    public int getNotificationDuration() { return notificationDuration; }

    public int getNotificationTextColor() { return notificationTextColor; }

    public int getPackageSizeWarningLimit() {
        // Example: the population default 25 yields 25000000, while before any population the
        // field is 0 and so is the result. The product stays within int range only for stored
        // values up to 2147.
        return packageSizeWarningLimit * 1000000;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getPrimaryForegroundColor() {
        return primaryForegroundColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getSecondaryForegroundColor() {
        return secondaryForegroundColor;
    }

    public String getSnsTopic() {
        return snsTopic;
    }

    public boolean isDocumentsListIconsEnabled() {
        return documentsListIconsEnabled;
    }

    public boolean isExhibitorLocationFilterEnabled() {
        // Returns true regardless of configuration; location_filter_enabled is read during
        // population but never stored.
        return true;
    }

    public boolean isLegalInMenuEnabled() {
        return legalInMenuEnabled;
    }

    public boolean isNetworkingMeetingsEnabled() {
        return networkingMeetingsEnabled;
    }

    public boolean isNetworkingMessagesEnabled() {
        return networkingMessagesEnabled;
    }

    public boolean isOpenDocumentsOutsideAppEnabled() {
        return openDocumentsOutsideAppEnabled;
    }

    public boolean isReadModeEnabled() {
        return readModeEnabled;
    }

    public boolean isRestoreDocumentStateEnabled() {
        return restoreDocumentStateEnabled;
    }

    public boolean isRoundImagesForPeopleEnabled() {
        return roundImagesForPeopleEnabled;
    }

    public boolean isRssImagesEnabled() {
        return rssImagesEnabled;
    }

    public boolean isSearchInDescriptionsEnabled() {
        return searchInDescriptionsEnabled;
    }

    public boolean isSettingsInMenuEnabled() {
        return settingsInMenuEnabled;
    }

    public boolean isShortcutsReadModeEnabled() {
        return shortcutsReadModeEnabled;
    }

    public boolean isShowRecommendedInSectionsEnabled() {
        return showRecommendedInSectionsEnabled;
    }

    public boolean isUpdateInMenuEnabled() {
        return updateInMenuEnabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        // With no configuration loaded, the constructor defaults stay in place. Flags that
        // population would default to true, such as networkingMeetingsEnabled, are therefore still
        // false.
        if (configuration == null) {
            return;
        }

        // A missing or non-object config makes getJSONObject throw JSONException before any field
        // changes.
        JSONObject objJson = configuration.getJSONObject("config");

        // Each field below is first set to its default, so a key dropped from a later
        // configuration returns the field to that default instead of keeping the earlier value.
        displayName = "";
        if (objJson.has("display_name")) {
            displayName = objJson.getString("display_name");
        }

        // Null, not an empty string, when amazon_sns_topic_arn is absent, so callers must handle
        // null.
        snsTopic = null;
        if (objJson.has("amazon_sns_topic_arn")) {
            snsTopic = objJson.getString("amazon_sns_topic_arn");
        }

        this.documentsListIconsEnabled = true;
        if (objJson.has("documents_list_icons_enabled")) {
            this.documentsListIconsEnabled = objJson.getBoolean("documents_list_icons_enabled");
        }

        this.searchInDescriptionsEnabled = true;
        if (objJson.has("search_in_description_enabled")) {
            this.searchInDescriptionsEnabled = objJson.getBoolean("search_in_description_enabled");
        }

        this.rssImagesEnabled = true;
        if (objJson.has("news_list_icons_enabled")) {
            this.rssImagesEnabled = objJson.getBoolean("news_list_icons_enabled");
        }

        primaryColor = 0;
        if (objJson.has("primary_event_color")) {
            // A value whose string form equals null in any letter case keeps the colour at 0. Any
            // other string goes to Color.parseColor, where #FF0000 gives 0xFFFF0000 and an
            // unrecognised format throws IllegalArgumentException, an unchecked exception outside
            // the declared JSONException.
            if (!objJson.getString("primary_event_color").equalsIgnoreCase("null")) {
                primaryColor = Color.parseColor(objJson.getString("primary_event_color"));
            }
        }

        primaryForegroundColor = 0;
        if (objJson.has("default_font_color")) {
            if (!objJson.getString("default_font_color").equalsIgnoreCase("null")) {
                primaryForegroundColor = Color.parseColor(objJson.getString("default_font_color"));
            }
        }

        secondaryColor = 0;
        if (objJson.has("secondary_event_color")) {
            if (!objJson.getString("secondary_event_color").equalsIgnoreCase("null")) {
                secondaryColor = Color.parseColor(objJson.getString("secondary_event_color"));
            }
        }

        secondaryForegroundColor = 0;
        if (objJson.has("secondary_foreground_color")) {
            if (!objJson.getString("secondary_foreground_color").equalsIgnoreCase("null")) {
                secondaryForegroundColor = Color.parseColor(objJson.getString("secondary_foreground_color"));
            }
        }

        eventPrimaryTitleColor = 0;
        if (objJson.has("primary_title_color")) {
            if (!objJson.getString("primary_title_color").equalsIgnoreCase("null")) {
                eventPrimaryTitleColor = Color.parseColor(objJson.getString("primary_title_color"));
            }
        }

        // Read with the same "null" check used above.
        favoriteHighlightColor = 0;
        if (objJson.has("default_favorite_highlight_color")) {
            if (!objJson.getString("default_favorite_highlight_color").equalsIgnoreCase("null")) {
                favoriteHighlightColor = Color.parseColor(objJson.getString("default_favorite_highlight_color"));
            }
        }

        noteHighlightColor = 0;
        if (objJson.has("default_note_highlight_color")) {
            if (!objJson.getString("default_note_highlight_color").equalsIgnoreCase("null")) {
                noteHighlightColor = Color.parseColor(objJson.getString("default_note_highlight_color"));
            }
        }

        // Tab orders are converted with true as the second argument of toSegmentsArray, unlike the
        // false used for the detail screen lists. Any session_related entries are renamed only
        // later, by the getters.
        if (objJson.has("favorites_list_tab_order")) {
            favoritesListTabsOrder = toSegmentsArray(objJson.getString("favorites_list_tab_order"), true);
        }

        if (objJson.has("notes_list_tab_order")) {
            notesListTabsOrder = toSegmentsArray(objJson.getString("notes_list_tab_order"), true);
        }

        // getBoolean still throws JSONException if the value is present but not a boolean, which
        // stops population at this point.
        if (objJson.has("location_filter_enabled")) {
            objJson.getBoolean("location_filter_enabled");      // Obteniendo y desechando el valor del JSON
        }

        networkingMeetingsEnabled = true;
        if (objJson.has("meetings_enabled")) {
            networkingMeetingsEnabled = objJson.getBoolean("meetings_enabled");
        }

        networkingMessagesEnabled = true;
        if (objJson.has("messaging_enabled")) {
            networkingMessagesEnabled = objJson.getBoolean("messaging_enabled");
        }

        readModeEnabled = false;
        if (objJson.has("read_mode_enabled")) {
            readModeEnabled = objJson.getBoolean("read_mode_enabled");
        }

        settingsInMenuEnabled = true;
        if (objJson.has("settings_in_menu_enabled")) {
            settingsInMenuEnabled = objJson.getBoolean("settings_in_menu_enabled");
        }

        legalInMenuEnabled = true;
        if (objJson.has("legal_in_menu_enabled")) {
            legalInMenuEnabled = objJson.getBoolean("legal_in_menu_enabled");
        }

        updateInMenuEnabled = false;
        if (objJson.has("update_in_menu_enabled")) {
            updateInMenuEnabled = objJson.getBoolean("update_in_menu_enabled");
        }

        roundImagesForPeopleEnabled = true;
        if (objJson.has("round_images_for_people")) {
            roundImagesForPeopleEnabled = objJson.getBoolean("round_images_for_people");
        }

        openDocumentsOutsideAppEnabled= false;
        if (objJson.has("open_documents_outside_app")) {
            openDocumentsOutsideAppEnabled= objJson.getBoolean("open_documents_outside_app");
        }

        // The three notification colours skip the reset used for the other colours. An absent key
        // therefore keeps the constructor's 0 or the value from an earlier population.
        if (objJson.has("notification_background_color")) {
            if (!objJson.getString("notification_background_color").equalsIgnoreCase("null")) {
                notificationBackgroundColor = Color.parseColor(objJson.getString("notification_background_color"));
            }
        }

        if (objJson.has("notification_action_color")) {
            if (!objJson.getString("notification_action_color").equalsIgnoreCase("null")) {
                notificationActionColor = Color.parseColor(objJson.getString("notification_action_color"));
            }
        }

        if (objJson.has("notification_text_color")) {
            if (!objJson.getString("notification_text_color").equalsIgnoreCase("null")) {
                notificationTextColor = Color.parseColor(objJson.getString("notification_text_color"));
            }
        }

        // getInt throws JSONException when the value cannot be read as a number.
        if (objJson.has("notification_duration")) {
            notificationDuration = objJson.getInt("notification_duration");
        }

        shortcutsReadModeEnabled = true;
        if (objJson.has("shortcuts_read_mode_enabled")) {
            shortcutsReadModeEnabled = objJson.getBoolean("shortcuts_read_mode_enabled");
        }

        showRecommendedInSectionsEnabled = true;
        if (objJson.has("show_recommended_in_section")) {
            showRecommendedInSectionsEnabled = objJson.getBoolean("show_recommended_in_section");
        }

        restoreDocumentStateEnabled = true;
        if (objJson.has("restore_document_state")) {
            restoreDocumentStateEnabled = objJson.getBoolean("restore_document_state");
        }

        // Defaults to 25 when absent; any value over 2147 makes the scaled getter result exceed
        // int range.
        packageSizeWarningLimit = 25;
        if (objJson.has("package_size_warning_limit")) {
            packageSizeWarningLimit = objJson.getInt("package_size_warning_limit");
        }

    }
}
