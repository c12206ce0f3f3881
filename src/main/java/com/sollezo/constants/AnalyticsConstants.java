/*
 * Defines string keys for recording analytics events. Category keys end in _CATEGORY and action
 * keys end in _ACTION, and all values are lowercase snake_case. As interface fields, each is
 * implicitly public, static and final, so each is a compile-time constant that any implementing
 * class can use unqualified.
 */
package com.sollezo.constants;

public interface AnalyticsConstants {

    /**
     * This key comes before the first category key, so its position does not show which category
     * it belongs to.
     */
    String OMNI_SEARCH_ACTION = "omni_search";

    String ADS_CATEGORY = "ads";

    String OPEN_SCHEDULE_VIEW_ACTION = "open_schedule_view";
    String EXPORT_FAVORITES_ACTION = "export_favorites";
    String OPEN_EVENT_ACTION = "open_event";
    String ADD_TO_FAVORITES_ACTION = "add_to_favorites";
    String DELETE_NOTE_ACTION = "delete_note";
    String REMOVE_FROM_FAVORITES_ACTION = "remove_from_favorites";
    String SHARE_INFO_ACTION = "share_info";
    String SAVE_NOTE_ACTION = "save_note";
    String OPEN_ANNOTATION_ACTION = "open_annotation";
    String SWITCH_TO_SCREEN_ACTION = "switch_to_screen";
    String SWITCH_TO_FLOOR_ACTION = "switch_to_floor";
    String LOCATE_IN_MAP_ACTION = "locate_in_map";
    String DOWNLOAD_EVENT_ACTION = "download_event";
    /**
     * Unlike the other category keys, this one comes after the actions listed above it.
     */
    String EXPORT_CATEGORY = "export";

    String SETTINGS_CATEGORY = "settings";

    String LOGOUT_ACTION = "logout";
    String OPT_IN_ACTION = "opt_in";
    String OPT_OUT_ACTION = "opt_out";
    String SEND_SUPPORT_EMAIL_ACTION = "send_support_email";
    String REQUEST_UPDATE_ACTION = "request_update";
    /**
     * These values differ from OPT_IN_ACTION and OPT_OUT_ACTION only by the _analytics suffix, so
     * the two pairs are recorded as distinct actions.
     */
    String OPT_IN_ANALYTICS_ACTION = "opt_in_analytics";
    String OPT_OUT_ANALYTICS_ACTION = "opt_out_analytics";

    String NAVIGATION_CATEGORY = "navigation";

    String OPEN_SPLASH_SCREEN_LINK_ACTION = "open_splash_screen_link";
    String OPEN_TITLE_BANNER_LINK_ACTION = "open_title_banner_link";
    String OPEN_TABLE_BANNER_LINK_ACTION = "open_table_banner_link";

    String MY_PLAN_CATEGORY = "my_plan";

    String SEND_MEETING_REQUEST_ACTION = "send_meeting_request";
    String OPEN_QUESTION_LINK_ACTION = "open_question_link";
    String OPEN_SURVEY_LINK_ACTION = "open_survey_link";
    String OPEN_VOTING_LINK_ACTION = "open_voting_link";
    String OPEN_NOTIFICATION_LINK_ACTION = "open_notification_link";
    String OPEN_RATING_LINK_ACTION = "open_rating_link";
    String OPEN_BOTTOM_BANNER_LINK_ACTION = "open_bottom_banner_link";
    String ADD_TO_CALENDAR_ACTION = "add_to_calendar";

    String MAPS_CATEGORY = "maps";

    String VISIT_WEBSITE_ACTION = "visit_website";
    String SEND_EMAIL_ACTION = "send_email";
    String VIEW_ADDRESS_ACTION = "view_address";
    String PHONE_CALL_ACTION = "phone_call";
    String ADD_TO_CONTACTS_ACTION = "add_to_contacts";


    /**
     * This is the last key, and no action keys follow it.
     */
    String NETWORKING_CATEGORY = "networking";


}
