/*
 * Holds, for each kind of detail screen (exhibitor, session, product, person, location, attendee,
 * scan, news and page), the ordered lists of section keys and of primary and secondary action
 * keys, starting from built-in defaults; profile has action lists only.
 * populateConfigurationValues reads the config object of the inherited configuration JSON. It
 * overwrites only the arrays whose keys are present, each converted by the inherited
 * toSegmentsArray, and then sets the two boolean flags. The getters hand out the stored arrays
 * directly, so callers see whatever the last population left in place.
 */
package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and the getters return the same array references, not copies. A caller that
 * writes into a returned array changes the order that every later reader sees, so copy the array
 * before editing it.
 */
public class DetailScreensConfiguration extends Configuration {

    /**
     * Holds the Java default false until populateConfigurationValues runs. That method sets it to
     * true unless show_share_button says otherwise, but it returns early with the flag still false
     * when no configuration is loaded.
     */
    public boolean showShareButton;
    /**
     * Stays false unless news_full_content_only is present and true, and is reset to false on
     * every population.
     */
    public boolean newsFullContentOnly;

    /**
     * Default section order for exhibitor screens. When v3_section_order_company is present, this
     * whole array is replaced rather than merged, so a server list without a key leaves that key
     * out of the array.
     */
    public String[] exhibitorSections = { "header",
        "primary_actions",
        "related_contact_person",
        "address",
        "contact_details",
        "social_networks",
        "company_portrait",
        "description",
        "related_documents",
        "related_products",
        "related_categories",
        "related_brands",
        "related_sessions",
        "note",
        "share",
        "secondary_actions" };

    /**
     * The exhibitor arrays are fed by the *_company JSON keys, not by keys named after exhibitors.
     */
    public String[] exhibitorPrimaryActions = { "favorite", "locate_in_map", "add_to_contacts" };
    public String[] exhibitorSecondaryActions = { "add_to_calendar", "share" };

    public String[] sessionSections = { "header",
        "primary_actions",
        "description",
        "address",
        "contact_details",
        "social_networks",
        "related_documents",
        "related_people",
        "related_parent_session",
        "related_sessions",
        "related_companies",
        "note",
        "share",
        "secondary_actions" };

    public String[] sessionPrimaryActions = { "favorite", "add_to_calendar", "locate_in_map", "recurring", "survey", "question", "voting", "rating" };

    public String[] sessionSecondaryActions = { "share" };

    public String[] productSections = { "header",
        "primary_actions",
        "related_companies",
        "description",
        "address",
        "contact_details",
        "social_networks",
        "related_documents",
        "note",
        "share",
        "secondary_actions" };

    public String[] productPrimaryActions = { "favorite" };

    public String[] productSecondaryActions = { "add_to_contacts", "share" };

    public String[] personSections = { "header",
        "primary_actions",
        "address",
        "contact_details",
        "social_networks",
        "description",
        "related_documents",
        "related_sessions",
        "share",
        "note",
        "secondary_actions" };

    public String[] personPrimaryActions = { "favorite", "survey", "question", "voting", "rating" };
    public String[] personSecondaryActions = { "add_to_contacts", "share" };

    public String[] locationSections = {"header",
        "primary_actions",
        "related_sessions",
        "secondary_actions" };

    public String[] locationPrimaryActions = { "locate_in_map" };
    /**
     * Empty by default; only secondary_actions_location can fill it.
     */
    public String[] locationSecondaryActions = { };

    public String[] attendeeSections = {"header",
        "tags",
        "primary_actions",
        "about_me",
        "about_my_company",
        "networking_buttons",
        "address",
        "contact_details",
        "social_networks",
        "opt_in_out",
        "note",
        "share",
        "download",
        "delete",
        "logout",
        "secondary_actions"};

    public String[] attendeePrimaryActions = { "favorite", "message", "meeting", "edit", "availability" };
    public String[] attendeeSecondaryActions = {"share", "change_password", "download", "delete", "logout" };

    /**
     * Profile has action arrays but no section array, and no v3_section_order_profile key is read.
     */
    public String[] profilePrimaryActions = { "edit", "availability" };
    public String[] profileSecondaryActions = {"share", "change_password", "download", "delete", "logout" };

    public String[] scanSections = {"header",
            "primary_actions",
            "category",
            "address",
            "contact_details",
            "social_networks",
            "note",
            "share",
            "secondary_actions"};

    public String[] scanPrimaryActions = { "favorite" };
    public String[] scanSecondaryActions = {"share"};

    /**
     * News uses its own news_header, news_description and news_enclosures keys in place of the
     * generic header and description entries.
     */
    public String[] newsSections = {"news_header",
            "primary_actions",
            "news_description",
            "news_enclosures",
            "share",
            "secondary_actions"};

    public String[] newsPrimaryActions = { "link" };
    public String[] newsSecondaryActions = {"share"};

    public String[] pageSections = {"header",
            "primary_actions",
            "description_web",
            "address",
            "contact_details",
            "social_networks",
            "secondary_actions"};

    /**
     * Both page action arrays start empty and change only if primary_actions_page or
     * secondary_actions_page is present.
     */
    public String[] pagePrimaryActions = { };
    public String[] pageSecondaryActions = { };

    /**
     * Only records the event and the package name android_detail_screens. The arrays keep their
     * declared defaults until populateConfigurationValues runs.
     */
    public DetailScreensConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        packageName = "android_detail_screens";
    }

    public String[] getAttendeePrimaryActions() {
        return attendeePrimaryActions;
    }

    public String[] getAttendeeSecondaryActions() {
        return attendeeSecondaryActions;
    }

    public String[] getAttendeeSections() {
        return attendeeSections;
    }

    public String[] getExhibitorPrimaryActions() {
        return exhibitorPrimaryActions;
    }

    public String[] getExhibitorSecondaryActions() {
        return exhibitorSecondaryActions;
    }

    public String[] getExhibitorSections() {
        return exhibitorSections;
    }

    public String[] getLocationPrimaryActions() {
        return locationPrimaryActions;
    }

    public String[] getLocationSecondaryActions() {
        return locationSecondaryActions;
    }

    public String[] getLocationSections() {
        return locationSections;
    }

    public String[] getNewsPrimaryActions() {
        return newsPrimaryActions;
    }

    public String[] getNewsSecondaryActions() {
        return newsSecondaryActions;
    }

    public String[] getNewsSections() {
        return newsSections;
    }

    public String[] getPagePrimaryActions() {
        return pagePrimaryActions;
    }

    public String[] getPageSecondaryActions() {
        return pageSecondaryActions;
    }

    public String[] getPageSections() {
        return pageSections;
    }

    public String[] getPersonPrimaryActions() {
        return personPrimaryActions;
    }

    public String[] getPersonSecondaryActions() {
        return personSecondaryActions;
    }

    public String[] getPersonSections() {
        return personSections;
    }

    public String[] getProductPrimaryActions() {
        return productPrimaryActions;
    }

    public String[] getProductSecondaryActions() {
        return productSecondaryActions;
    }

    public String[] getProductSections() {
        return productSections;
    }

    public String[] getProfilePrimaryActions() {
        return profilePrimaryActions;
    }

    public String[] getProfileSecondaryActions() {
        return profileSecondaryActions;
    }

    public String[] getScanPrimaryActions() {
        return scanPrimaryActions;
    }

    public String[] getScanSecondaryActions() {
        return scanSecondaryActions;
    }

    public String[] getScanSections() {
        return scanSections;
    }

    public String[] getSessionPrimaryActions() {
        return sessionPrimaryActions;
    }

    public String[] getSessionSecondaryActions() {
        return sessionSecondaryActions;
    }

    public String[] getSessionSections() {
        return sessionSections;
    }

    public boolean isNewsFullContentOnlyEnabled() {
        return newsFullContentOnly;
    }

    public boolean isShowShareButtonEnabled() {
        return showShareButton;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        // Without a loaded configuration, every field keeps its current value, including false for
        // showShareButton.
        if (configuration == null) {
            return;
        }

        // getJSONObject throws JSONException when config is missing or is not an object, so no
        // field changes in that case.
        JSONObject objJson = configuration.getJSONObject("config");

        // Every array below follows one pattern: has() guards the key, so an absent key keeps the
        // default or previously loaded array, while a present key replaces it via toSegmentsArray
        // with false as the second argument. For example, if config holds v3_section_order_company
        // but not primary_actions_company, exhibitorSections changes and exhibitorPrimaryActions
        // keeps favorite, locate_in_map, add_to_contacts.
        if (objJson.has("v3_section_order_company")) {
            exhibitorSections = toSegmentsArray(objJson.getString("v3_section_order_company"), false);
        }

        if (objJson.has("primary_actions_company")) {
            exhibitorPrimaryActions = toSegmentsArray(objJson.getString("primary_actions_company"), false);
        }

        if (objJson.has("secondary_actions_company")) {
            exhibitorSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_company"), false);
        }

        if (objJson.has("v3_section_order_session")) {
            sessionSections = toSegmentsArray(objJson.getString("v3_section_order_session"), false);
        }

        if (objJson.has("primary_actions_session")) {
            sessionPrimaryActions = toSegmentsArray(objJson.getString("primary_actions_session"), false);
        }

        if (objJson.has("secondary_actions_session")) {
            sessionSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_session"), false);
        }

        if (objJson.has("v3_section_order_product")) {
            productSections = toSegmentsArray(objJson.getString("v3_section_order_product"), false);
        }

        if (objJson.has("primary_actions_product")) {
            productPrimaryActions = toSegmentsArray(objJson.getString("primary_actions_product"), false);
        }

        if (objJson.has("secondary_actions_product")) {
            productSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_product"), false);
        }

        if (objJson.has("v3_section_order_person")) {
            personSections = toSegmentsArray(objJson.getString("v3_section_order_person"), false);
        }

        if (objJson.has("primary_actions_person")) {
            personPrimaryActions = toSegmentsArray(objJson.getString("primary_actions_person"), false);
        }

        if (objJson.has("secondary_actions_person")) {
            personSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_person"), false);
        }

        if (objJson.has("v3_section_order_location")) {
            locationSections = toSegmentsArray(objJson.getString("v3_section_order_location"), false);
        }

        if (objJson.has("primary_actions_location")) {
            locationPrimaryActions = toSegmentsArray(objJson.getString("primary_actions_location"), false);
        }

        if (objJson.has("secondary_actions_location")) {
            locationSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_location"), false);
        }

        if (objJson.has("v3_section_order_attendee")) {
            attendeeSections = toSegmentsArray(objJson.getString("v3_section_order_attendee"), false);
        }

        if (objJson.has("primary_actions_attendee")) {
            attendeePrimaryActions = toSegmentsArray(objJson.getString("primary_actions_attendee"), false);
        }

        if (objJson.has("secondary_actions_attendee")) {
            attendeeSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_attendee"), false);
        }

        if (objJson.has("primary_actions_profile")) {
            profilePrimaryActions = toSegmentsArray(objJson.getString("primary_actions_profile"), false);
        }

        if (objJson.has("secondary_actions_profile")) {
            profileSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_profile"), false);
        }

        if (objJson.has("v3_section_order_scan")) {
            scanSections = toSegmentsArray(objJson.getString("v3_section_order_scan"), false);
        }

        if (objJson.has("primary_actions_scan")) {
            scanPrimaryActions = toSegmentsArray(objJson.getString("primary_actions_scan"), false);
        }

        if (objJson.has("secondary_actions_scan")) {
            scanSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_scan"), false);
        }

        if (objJson.has("v3_section_order_news")) {
            newsSections = toSegmentsArray(objJson.getString("v3_section_order_news"), false);
        }

        if (objJson.has("primary_actions_news")) {
            newsPrimaryActions = toSegmentsArray(objJson.getString("primary_actions_news"), false);
        }

        if (objJson.has("secondary_actions_news")) {
            newsSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_news"), false);
        }

        if (objJson.has("v3_section_order_page")) {
            pageSections = toSegmentsArray(objJson.getString("v3_section_order_page"), false);
        }

        if (objJson.has("primary_actions_page")) {
            pagePrimaryActions = toSegmentsArray(objJson.getString("primary_actions_page"), false);
        }

        if (objJson.has("secondary_actions_page")) {
            pageSecondaryActions = toSegmentsArray(objJson.getString("secondary_actions_page"), false);
        }

        // Unlike the arrays, both flags are reset before each lookup. If a later configuration
        // drops the key, they return to true and false respectively instead of keeping an older
        // value.
        showShareButton = true;
        if (objJson.has("show_share_button")) {
            showShareButton = objJson.getBoolean("show_share_button");
        }

        newsFullContentOnly = false;
        if (objJson.has("news_full_content_only")) {
            newsFullContentOnly = objJson.getBoolean("news_full_content_only");
        }
    }
}
