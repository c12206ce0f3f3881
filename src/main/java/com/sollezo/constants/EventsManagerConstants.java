/*
 * Collects the string constants the app uses as file names, content package names, configuration
 * keys, and intent action and extra names, all as fields of one interface with no methods. Most
 * values are plain literals. The content file, directory and package names are built by prefixing
 * ANDROID_PREFIX, and the detail-screen section-order keys by prefixing version. Every field is a
 * compile-time constant, so each caller gets the string inlined, and a changed value reaches only
 * callers that are recompiled. Many constants hold the same string as another constant, so a
 * lookup through either name reads the same key.
 */
package com.sollezo.constants;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written on each line change nothing. Any class implementing this interface can use the names
 * unqualified.
 */
public interface EventsManagerConstants {

	/**
	 * Prefix for the app content file and directory and for every PACKAGE_NAME_ constant; changing
	 * it renames all of them together. For example, PACKAGE_NAME_MAPS is this plus "maps", giving
	 * "android_maps". EVENTS_CONTENT_PACKAGE_FILENAME spells "android_" as its own literal, so it
	 * does not follow this constant.
	 */
	public static final String ANDROID_PREFIX = "android_";
	/**
	 * Evaluates to "android_app_content.tar". The directory name on the next line is the same text
	 * without the ".tar" extension: "android_app_content".
	 */
	public static final String APP_CONTENT_PACKAGE_FILENAME= ANDROID_PREFIX + "app_content.tar";
	public static final String APP_CONTENT_DIRECTORY= ANDROID_PREFIX + "app_content";

    /**
     * A bare file name with no directory component.
     */
    public static final String DATABASE_NAME = "database.sqlite";

    /**
     * Prepended only to the DETAIL_SCREEN_*_SECTION_CONFIG_KEY constants, giving for example
     * "v3_section_order_session". The primary and secondary action keys and all other keys are
     * unversioned, so editing this string changes only the section-order keys. The trailing
     * underscore separates the version from the suffix.
     */
    public static final String version = "v3_";
	
	/**
	 * Each package name is ANDROID_PREFIX plus a short suffix; this one is "android_about_screen".
	 * Two names are easy to confuse: PACKAGE_NAME_APP_I18N is "android_app_i18n" and
	 * PACKAGE_NAME_I18N is "android_i18n", which are different strings.
	 */
	public static final String PACKAGE_NAME_ABOUT_SCREEN			= ANDROID_PREFIX + "about_screen";
	public static final String PACKAGE_NAME_APP_CONFIG				= ANDROID_PREFIX + "app_config";
	public static final String PACKAGE_NAME_APP_I18N				= ANDROID_PREFIX + "app_i18n";
	public static final String PACKAGE_NAME_APP_LEGAL				= ANDROID_PREFIX + "app_legal";
    /**
     * One of three ad package names; the others are PACKAGE_NAME_TABLE_BANNER_ADS
     * ("android_table_banner_ads") and PACKAGE_NAME_TITLEBAR_ADS ("android_titlebar_ads").
     */
    public static final String PACKAGE_NAME_BOTTOM_BANNER_ADS       = ANDROID_PREFIX + "bottom_banner_ads";
    public static final String PACKAGE_NAME_DATA                    = ANDROID_PREFIX + "data";
    public static final String PACKAGE_NAME_DETAIL_SCREENS          = ANDROID_PREFIX + "detail_screens";
    public static final String PACKAGE_NAME_GENERAL                 = ANDROID_PREFIX + "general";
    public static final String PACKAGE_NAME_HOME_SCREEN             = ANDROID_PREFIX + "home_screen";
    public static final String PACKAGE_NAME_LIST_CELLS              = ANDROID_PREFIX + "list_cells";
	public static final String PACKAGE_NAME_EULA_SCREEN				= ANDROID_PREFIX + "eula_screen";
    public static final String PACKAGE_NAME_I18N                    = ANDROID_PREFIX + "i18n";
    public static final String PACKAGE_NAME_LOADING_SCREEN          = ANDROID_PREFIX + "loading_screen";
	public static final String PACKAGE_NAME_MAPS					= ANDROID_PREFIX + "maps";
    public static final String PACKAGE_NAME_MENU                    = ANDROID_PREFIX + "menu";
    public static final String PACKAGE_NAME_MENU_ICONS              = ANDROID_PREFIX + "menu_icons";
    public static final String PACKAGE_NAME_PASSWORDS               = ANDROID_PREFIX + "passwords";
    public static final String PACKAGE_NAME_SESSIONS_SCREEN         = ANDROID_PREFIX + "sessions_screen";
    public static final String PACKAGE_NAME_SESSIONS_TIMETABLE_SCREEN = ANDROID_PREFIX + "sessions_timetable_screen";
    public static final String PACKAGE_NAME_SPLASH_SCREEN           = ANDROID_PREFIX + "splash_screen";
    public static final String PACKAGE_NAME_TABLE_BANNER_ADS        = ANDROID_PREFIX + "table_banner_ads";
    public static final String PACKAGE_NAME_TITLEBAR_ADS            = ANDROID_PREFIX + "titlebar_ads";
	public static final String PACKAGE_NAME_WELCOME_VIDEO			= ANDROID_PREFIX + "welcome_video";

	/**
	 * Both values are key names such as "public_network_api_token"; no token or domain value is
	 * held in this interface.
	 */
	public static final String PUBLIC_NETWORK_API_TOKEN		= "public_network_api_token";
	public static final String PRIVATE_ASSETS_DOMAIN		= "private_assets_domain";
	
	/**
	 * APP_I18N_DEFAULT_LANGUAGE and DATABASE_DEFAULT_LANGUAGE are both "default_language". The
	 * available-languages keys differ, though: "languages" here and "available_languages" for the
	 * database. The two pairs therefore cannot be swapped for one another.
	 */
	public static final String APP_I18N_DEFAULT_LANGUAGE	= "default_language";
	public static final String APP_I18N_AVAILABLE_LANGUAGES	= "languages";

    public static final String DATABASE_DEFAULT_LANGUAGE   = "default_language";
    public static final String DATABASE_AVAILABLE_LANGUAGES = "available_languages";
    public static final String DATABASE_FILES               = "files";
	
	/**
	 * APP_PRIMARY_TITLE_COLOR_CONFIG_KEY and GENERAL_PRIMARY_TITLE_COLOR_CONFIG_KEY are both
	 * "primary_title_color". APP_SECONDARY_FONT_COLOR_CONFIG_KEY and
	 * GENERAL_SECONDARY_FOREGROUND_COLOR_CONFIG_KEY are both "secondary_foreground_color". By
	 * contrast, APP_PRIMARY_FOREGROUND_COLOR_CONFIG_KEY ("primary_foreground_color") and
	 * GENERAL_PRIMARY_FOREGROUND_COLOR_CONFIG_KEY ("default_font_color") differ despite their
	 * similar names.
	 */
	public static final String APP_TYPE_CONFIG_KEY				= "app_type";
	public static final String APP_PRIMARY_COLOR_CONFIG_KEY		= "primary_color";
	public static final String APP_PRIMARY_TITLE_COLOR_CONFIG_KEY		= "primary_title_color";
	public static final String APP_PRIMARY_FOREGROUND_COLOR_CONFIG_KEY		= "primary_foreground_color";
	public static final String APP_SECONDARY_COLOR_CONFIG_KEY	= "secondary_color";
	public static final String APP_SECONDARY_FONT_COLOR_CONFIG_KEY = "secondary_foreground_color";
	public static final String APP_TITLE						= "app_title";

	/**
	 * Ends with a dot, so a simple name can be appended directly. For example, this constant + "X"
	 * gives "com.sollezo.eventsmanager.configurations.X".
	 */
	public static final String CONFIGURATION_PACKAGES_HIERARCHY	= "com.sollezo.eventsmanager.configurations.";
	public static final String SERVER_URL_CONFIG_KEY			= "server_url";

	/**
	 * Each crash action and extra holds its own field name as its value; for example, the action
	 * string is "APP_CRASHED_INTENT_ACTION". Unlike ANDROID_VIEW_INTENT_ACTION, these carry no
	 * dotted package qualifier.
	 */
	public static final String APP_CRASHED_INTENT_ACTION		= "APP_CRASHED_INTENT_ACTION";
	public static final String APP_CRASHED_LAST_EXCEPTION_EXTRA	= "APP_CRASHED_LAST_EXCEPTION_EXTRA";
	public static final String APP_CRASHED_MEGLINK_EXTRA		= "APP_CRASHED_MEGLINK_EXTRA";
	public static final String APP_CRASHED_RESTARTED_EXTRA		= "APP_CRASHED_RESTARTED_EXTRA";
	
	/**
	 * Same text as the platform's Intent.ACTION_VIEW. It is written as a literal, so this
	 * interface imports nothing from the platform.
	 */
	public static final String ANDROID_VIEW_INTENT_ACTION		= "android.intent.action.VIEW";
	/**
	 * Like the crash names above, these values are bare identifiers equal to their field names.
	 */
	public static final String SWITCH_EVENT						= "SWITCH_EVENT";
	public static final String SWITCH_EVENT_MEGLINK				= "SWITCH_EVENT_MEGLINK";
	public static final String NOTIFICATION_INTENT				= "NOTIFICATION_INTENT";
	
	/**
	 * A relative file name with no directory part.
	 */
	public static final String CONFIG_FILE_PATH					= "config.json";
	public static final String EVENTS_CONFIG_ARRAY_KEY			= "events";
	public static final String SHOW_EVENTS_LIST_CONFIG_KEY		= "show_events_list";
	public static final String EVENTS_IDENTIFIER_CONFIG_KEY		= "identifier";
	public static final String EVENTS_TITLE_CONFIG_KEY			= "title_text";
	public static final String EVENTS_PLACEHOLDER_CONFIG_KEY	= "is_placeholder";
	public static final String EVENTS_LOCATION_CONFIG_KEY		= "location_text";
	public static final String EVENTS_API_KEY_CONFIG_KEY		= "api_key";
	public static final String EVENTS_LIST_IMAGE_FILENAME_CONFIG_KEY	= "list_image_filename";
	public static final String EVENTS_LANDSCAPE_IMAGE_FILENAME_CONFIG_KEY	= "landscape_image_filename";
	/**
	 * Sits among the event keys but is a file name. Its "android_" start is a literal and does not
	 * change with ANDROID_PREFIX.
	 */
	public static final String EVENTS_CONTENT_PACKAGE_FILENAME	= "android_events_content.tar";
	public static final String EVENTS_START_DATE_CONFIG_KEY		= "start_date";
	public static final String EVENTS_END_DATE_CONFIG_KEY		= "end_date";
	public static final String EVENTS_TIMEZONE_CONFIG_KEY		= "timezone";
	/**
	 * The field name says ACCESSIBILITY_STATUS, but the key text is "show_in_events_list". When
	 * tracing where it is read, search for the string rather than the name.
	 */
	public static final String EVENTS_ACCESSIBILITY_STATUS_CONFIG_KEY	= "show_in_events_list";
	
	public static final String HOME_SCREEN_CONTENT_MEGLINK_CONFIG_KEY	= "content_meglink";
	/**
	 * HOME_SCREEN_BACKGROUND_COLOR_CONFIG_KEY, BACKGROUND_COLOR_CONFIG_KEY and
	 * LOADING_SCREEN_BACKGROUND_COLOR_CONFIG_KEY are all "background_color". The separate names
	 * say which screen is meant, but all three resolve to one key string.
	 */
	public static final String HOME_SCREEN_BACKGROUND_COLOR_CONFIG_KEY	= "background_color";
	public static final String BACKGROUND_COLOR_CONFIG_KEY		= "background_color";
	/**
	 * Image names come in pairs, a plain file and one with a "_landscape" suffix, as in
	 * "home_screen.png" and "home_screen_landscape.png". The loading and splash screen names below
	 * follow the same pattern.
	 */
	public static final String HOME_SCREEN_EVENT_IMAGE_FILE		= "home_screen.png";
	public static final String HOME_SCREEN_EVENT_LANDSCAPE_IMAGE_FILE		= "home_screen_landscape.png";
	public static final String HOME_SCREEN_SHORTCUTS_ARRAY_KEY	= "shortcuts";
	/**
	 * These two hold the same strings as LANDSCAPE_MODE_FOR_TABLE_ENABLED_CONFIG_KEY and
	 * LANDSCAPE_MODE_FOR_PHONE_ENABLED_CONFIG_KEY further down: "landscape_mode_enabled_tablet"
	 * and "landscape_mode_enabled_phone".
	 */
	public static final String HOME_SCREEN_SHORTCUTS_TABLET_LANDSCAPE_MODE_ENABLED_CONFIG_KEY = "landscape_mode_enabled_tablet";
	public static final String HOME_SCREEN_SHORTCUTS_PHONE_LANDSCAPE_MODE_ENABLED_CONFIG_KEY = "landscape_mode_enabled_phone";
	public static final String HOME_SCREEN_SHORTCUTS_MATERIAL_DESIGN_ENABLED_CONFIG_KEY	= "shortcuts_material_design_enabled";

    /**
     * TITLEBAR_ADS_SECTION ("ads") is a key name separate from PACKAGE_NAME_TITLEBAR_ADS
     * ("android_titlebar_ads"). TITLEBAR_ADS_KEY_LINK has the same value, "link", as the
     * bottom-banner, table-banner and splash-screen link keys.
     */
    public static final String TITLEBAR_ADS_SECTION			= "ads";
	public static final String TITLEBAR_ADS_ENABLED_CONFIG_KEY	= "enabled";
	public static final String TITLEBAR_ADS_DISPLAY_ORDER_CONFIG_KEY	= "display_order";
	public static final String TITLEBAR_ADS_KEY_FILENAME		= "filename";
	public static final String TITLEBAR_ADS_KEY_DURATION		= "duration";
	public static final String TITLEBAR_ADS_KEY_LINK			= "link";
    public static final String TITLEBAR_ADS_HIDE_FOR_TYPES_KEY      = "hide_for_types";
    public static final String TITLEBAR_ADS_BACKGROUND_COLOR_KEY      = "titlebar_background_color";

    public static final String TITLEBAR_ICON_ENABLED_CONFIG_KEY  = "titlebar_icon_enabled";

    /**
     * The bottom-banner, table-banner, welcome-video, loading-screen, splash-screen,
     * session-timetable, EULA and titlebar-ads enabled keys are all the single string "enabled". A
     * lookup with any of them returns whichever "enabled" entry the object being read contains, so
     * only the package or section read decides which feature the flag belongs to.
     */
    public static final String BOTTOM_BANNER_ADS_ENABLED_CONFIG_KEY	= "enabled";
	public static final String BOTTOM_BANNER_ADS_LINK_CONFIG_KEY	= "link";
    /**
     * An image name without ANDROID_PREFIX. The table banner image mirrors it as
     * "table_banner_ad.png".
     */
    public static final String BOTTOM_BANNER_IMAGE                 = "bottom_banner_ad.png";

    public static final String TABLE_BANNER_ADS_ENABLED_CONFIG_KEY	= "enabled";
	public static final String TABLE_BANNER_ADS_LINK_CONFIG_KEY  = "link";
	public static final String TABLE_BANNER_ADS_IMAGE                 = "table_banner_ad.png";
    public static final String WELCOME_VIDEO_ENABLED_CONFIG_KEY	= "enabled";
    public static final String WELCOME_VIDEO_FILE               = "welcome_video.mp4";

	public static final String LOADING_SCREEN_ENABLED_CONFIG_KEY	= "enabled";
	/**
	 * LOADING_SCREEN_DURATION_CONFIG_KEY, SPLASH_SCREEN_DURATION_CONFIG_KEY and
	 * TITLEBAR_ADS_KEY_DURATION all hold "duration"; nothing in this interface fixes the unit.
	 */
	public static final String LOADING_SCREEN_DURATION_CONFIG_KEY	= "duration";
	public static final String LOADING_SCREEN_BACKGROUND_COLOR_CONFIG_KEY		= "background_color";
	public static final String LOADING_SCREEN_IMAGE     = "loading_screen.png";
	public static final String   LOADING_SCREEN_LANDSCAPE_IMAGE    = "loading_screen_landscape.png";

    public static final String SPLASH_SCREEN_ENABLED_CONFIG_KEY	= "enabled";
	public static final String SPLASH_SCREEN_DURATION_CONFIG_KEY	= "duration";
	public static final String SPLASH_SCREEN_LINK_CONFIG_KEY	= "link";
	public static final String SPLASH_SCREEN_IMAGE     = "splash_screen.png";
	/**
	 * Ends in ".9.png", the nine-patch naming the platform uses for stretchable images. The four
	 * splash names cover plain and nine-patch images, each in portrait and landscape form.
	 */
	public static final String SPLASH_SCREEN_NINE_PATCH_IMAGE     = "nine_patch_splash_screen.9.png";
	public static final String SPLASH_SCREEN_LANDSCAPE_IMAGE    = "splash_screen_landscape.png";
	public static final String SPLASH_SCREEN_NINE_PATCH_LANDSCAPE_IMAGE    = "nine_patch_splash_screen_landscape.9.png";

	/**
	 * All session-screen keys are unversioned and unprefixed, for example "reminders_interval".
	 * Note that SESSIONS_SCREEN_SHOW_SUBSESSIONS_IN_LOCATION_CONFIG_KEY holds
	 * "show_subsessions_in_locations", with a plural ending its field name lacks.
	 */
	public static final String SESSIONS_SCREEN_SHOW_STAR_IN_LIST_CONFIG_KEY	= "show_star_in_list";
	public static final String SESSIONS_SCREEN_ORDER_BY_TITLE_ENABLED_CONFIG_KEY	= "sessions_ordered_by_title";
	public static final String SESSIONS_SCREEN_COMPLETE_TRACKS_FILTER_LIST_ENABLED_CONFIG_KEY	= "complete_sessions_tracks_filter_list_enabled";
	public static final String SESSIONS_SCREEN_REMINDER_ENABLED_CONFIG_KEY	= "reminders_enabled";
	public static final String SESSIONS_SCREEN_REMINDER_INTERVAL_CONFIG_KEY	= "reminders_interval";
	public static final String SESSIONS_SCREEN_SHOW_SUBSESSIONS_IN_LOCATION_CONFIG_KEY = "show_subsessions_in_locations";
	public static final String SESSIONS_SCREEN_SEPARATE_SESSIONS_AND_SUBSESSIONS_CONFIG_KEY = "separate_sessions_and_subsessions";
    public static final String SESSIONS_SCREEN_SHOW_DATE_SELECTOR_CONFIG_KEY = "show_date_selector";
    public static final String SESSIONS_SCREEN_SHOW_TIME_SELECTOR_CONFIG_KEY = "show_time_selector";
    public static final String SESSIONS_SCREEN_SHOW_LIVE_UPCOMING_SESSIONS_CONFIG_KEY = "show_live_upcoming_sessions";

    /**
     * Another "enabled" key. SESSION is singular in this field name, while the package constant is
     * PACKAGE_NAME_SESSIONS_TIMETABLE_SCREEN.
     */
    public static final String SESSION_TIMETABLE_SCREEN_ENABLED_CONFIG_KEY = "enabled";

	public static final String MAPS_PIN_COLOR_CONFIG_KEY		= "pin_color";
	public static final String MAPS_FAVORITES_ENABLED_CONFIG_KEY		= "favorites_enabled";

	/**
	 * The field names say BOOTH_LOGOS but the values start with "exhibitor_logo_". The
	 * EXHIBITOR_INFO fields below are the reverse: their values start with "booth_info_". Names
	 * and values are crossed, so match on the string.
	 */
	public static final String MAPS_BOOTH_LOGOS_ENABLED_CONFIG_KEY		= "exhibitor_logo_enabled";
	public static final String MAPS_BOOTH_LOGOS_ZOOM_LEVEL_CONFIG_KEY	= "exhibitor_logo_zoom_level";

    public static final String MAPS_EXHIBITOR_INFO_ENABLED_CONFIG_KEY = "booth_info_enabled";
    public static final String MAPS_EXHIBITOR_INFO_BOTTOM_TEXT_COLOR_CONFIG_KEY = "booth_info_bottom_text_color";
    public static final String MAPS_EXHIBITOR_INFO_TOP_TEXT_COLOR_CONFIG_KEY = "booth_info_top_text_color";

	/**
	 * Document and event password settings come in parallel triples of enabled, value and
	 * case-sensitive. Each key starts with "documents_password_" or "event_password_".
	 */
	public static final String PASSWORD_DOCUMENT_ENABLED_CONFIG_KEY	= "documents_password_enabled";
	public static final String PASSWORD_DOCUMENT_VALUE_CONFIG_KEY	= "documents_password_value";
	public static final String PASSWORD_DOCUMENT_CASE_SENSITIVE_CONFIG_KEY	= "documents_password_case_sensitive";
	public static final String PASSWORD_EVENT_ENABLED_CONFIG_KEY	= "event_password_enabled";
	public static final String PASSWORD_EVENT_VALUE_CONFIG_KEY	= "event_password_value";
	public static final String PASSWORD_EVENT_CASE_SENSITIVE_CONFIG_KEY	= "event_password_case_sensitive";
	
	/**
	 * MENU_SECTION_KEY_UUID and MENU_SHORTCUT_ITEM_KEY_UUID are both "uuid", as is
	 * NETWORKING_API_KEY further down. Likewise, the image_normal, location, restricted_location
	 * and restricted_message keys exist once for sections and once for items, with identical
	 * values.
	 */
	public static final String MENU_ARRAY_KEY					= "menu";
	public static final String MENU_KEY_ITEMS					= "items";
	public static final String MENU_SECTION_KEY_UUID			= "uuid";
	public static final String MENU_SECTION_KEY_IMAGE_NORMAL	= "image_normal";
	public static final String MENU_SECTION_KEY_LOCATION		= "location";
	
	public static final String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_TITLE			= "title";
	public static final String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_VERSION		= "version";
	public static final String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_CONFIGURATION	= "configuration";
	public static final String MENU_SHORTCUT_ITEM_KEY_STYLE						= "style";
	public static final String MENU_SHORTCUT_ITEM_KEY_UUID						= "uuid";
	public static final String MENU_SHORTCUT_ITEM_KEY_IMAGE_NORMAL				= "image_normal";
	public static final String MENU_SHORTCUT_ITEM_KEY_IMAGE_HIGHLIGHTED			= "image_highlighted";
	public static final String MENU_SHORTCUT_ITEM_KEY_LOCATION					= "location";
	public static final String MENU_SHORTCUT_ITEM_KEY_RESTRICTED_LOCATION		= "restricted_location";
	public static final String MENU_SHORTCUT_ITEM_KEY_RESTRICTED_MESSAGE		= "restricted_message";
	
	public static final String MENU_SECTION_KEY_EXPANDABLE			= "expandable";
	public static final String MENU_SECTION_KEY_EXPANDED			= "expanded";
	public static final String MENU_SECTION_KEY_RESTRICTED_LOCATION	= "restricted_location";
	public static final String MENU_SECTION_KEY_RESTRICTED_MESSAGE	= "restricted_message";
	
	public static final String GENERAL_AMAZON_SNS_TOPIC_ARN = "amazon_sns_topic_arn";
	
	/**
	 * NETWORKING_ATTENDEE_MANAGEMENT ("attendee_management") is distinct from
	 * NETWORKING_ATTENDEE_MANAGEMENT_ENABLED, which is the shared "enabled" string.
	 */
	public static final String NETWORKING_ATTENDEE_MANAGEMENT	= "attendee_management";
	public static final String NETWORKING_ATTENDEE_MANAGEMENT_ENABLED	= "enabled";
	public static final String NETWORKING_APP_LEVEL_LOGIN = "app_level_login";
	public static final String NETWORKING_EMAIL_ENABLED = "email_enabled";
	public static final String NETWORKING_SOLLEZO_ENABLED = "sollezo_enabled";
	public static final String NETWORKING_FACEBOOK_ENABLED = "facebook_enabled";
	public static final String NETWORKING_LINKEDIN_ENABLED = "linkedin_enabled";
	public static final String NETWORKING_REGISTRATION_TYPE	= "registration_type";
	/**
	 * Named API_KEY but holds "uuid", the same text as the menu uuid keys.
	 */
	public static final String NETWORKING_API_KEY	= "uuid";
    public static final String NETWORKING_API_HOST	= "api_host";
	/**
	 * Each login provider gets a triple of consumer key, consumer secret and callback URL keys.
	 * The values are key names, not credentials.
	 */
	public static final String NETWORKING_FACEBOOK_CONSUMER_KEY = "facebook_consumer_key";
	public static final String NETWORKING_FACEBOOK_CONSUMER_SECRET = "facebook_consumer_secret";
	public static final String NETWORKING_FACEBOOK_CALLBACKURL = "facebook_callback_url";
	public static final String NETWORKING_LINKEDIN_CONSUMER_KEY = "linkedin_consumer_key";
	public static final String NETWORKING_LINKEDIN_CONSUMER_SECRET = "linkedin_consumer_secret";
	public static final String NETWORKING_LINKEDIN_CALLBACKURL = "linkedin_callback_url";
	/**
	 * These two fields are named CONSUMER_KEY and CONSUMER_SECRET, but their strings use
	 * "client_id" and "client_secret".
	 */
	public static final String NETWORKING_SOLLEZO_CONSUMER_KEY = "sollezo_client_id";
	public static final String NETWORKING_SOLLEZO_CONSUMER_SECRET = "sollezo_client_secret";
	public static final String NETWORKING_SOLLEZO_CALLBACKURL = "sollezo_callback_url";
    public static final String NETWORKING_SOLLEZO_SHOW_LOGIN_ONLY_ENABLED = "sollezo_show_login_only";
	/**
	 * Host and port are separate keys, and no default port is defined here.
	 */
	public static final String NETWORKING_XMPP_HOST = "xmpp_server_host";
	public static final String NETWORKING_XMPP_PORT = "xmpp_server_port";
	public static final String GENERAL_NETWORKING_MESSAGES_ENABLED = "messaging_enabled";
	public static final String GENERAL_NETWORKING_MEETINGS_ENABLED = "meetings_enabled";
	
	/**
	 * There is one key per list type, each "bottom_labels_" plus a type name. Spelling varies:
	 * "bottom_labels_productcategories" has no inner underscore, and the messages key is
	 * "bottom_labels_generic_messages".
	 */
	public static final String LIST_CELL_NEWS_BOTTOM_LABELS_CONFIG_KEY			= "bottom_labels_news";
	public static final String LIST_CELL_DOCUMENT_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_documents";
	public static final String LIST_CELL_BOOTHS_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_booths";
	public static final String LIST_CELL_BRANDS_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_brands";
	public static final String LIST_CELL_ATTENDEES_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_attendees";
	public static final String LIST_CELL_PEOPLE_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_people";
	public static final String LIST_CELL_SESSIONS_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_sessions";
	public static final String LIST_CELL_LISTS_BOTTOM_LABELS_CONFIG_KEY			= "bottom_labels_lists";
	public static final String LIST_CELL_PRODUCT_CATEGORIES_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_productcategories";
	public static final String LIST_CELL_PRODUCT_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_products";
	public static final String LIST_CELL_SCAN_BOTTOM_LABELS_CONFIG_KEY			= "bottom_labels_scans";
	public static final String LIST_CELL_MESSAGES_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_generic_messages";
	public static final String LIST_CELL_MEETING_BOTTOM_LABELS_CONFIG_KEY		= "bottom_labels_meeting_messages";
	public static final String LIST_CELL_CONVERSATION_BOTTOM_LABELS_CONFIG_KEY	= "bottom_labels_conversation_messages";

    public static final String BOTTOM_LABEL_PEOPLE_SEPARATED_ENABLED = "bottom_labels_people_separated_enabled";
	
	/**
	 * Each section-order key is version plus "section_order_" plus a type. For example, the
	 * EXHIBITOR constant gives "v3_section_order_company" and the ATTENDEES constant gives
	 * "v3_section_order_attendee". Changing version moves all of them together.
	 */
	public static final String DETAIL_SCREEN_SESSION_SECTION_CONFIG_KEY = version + "section_order_session";
	public static final String DETAIL_SCREEN_SCAN_SECTION_CONFIG_KEY = version + "section_order_scan";
	public static final String DETAIL_SCREEN_NEWS_SECTION_CONFIG_KEY = version + "section_order_news";
	public static final String DETAIL_SCREEN_PERSON_SECTION_CONFIG_KEY = version + "section_order_person";
	public static final String DETAIL_SCREEN_LOCATION_SECTION_CONFIG_KEY = version + "section_order_location";
	public static final String DETAIL_SCREEN_EXHIBITOR_SECTION_CONFIG_KEY = version + "section_order_company";
	public static final String DETAIL_SCREEN_ATTENDEES_SECTION_CONFIG_KEY = version + "section_order_attendee";
	public static final String DETAIL_SCREEN_PRODUCT_SECTION_CONFIG_KEY = version + "section_order_product";

    /**
     * Also versioned, giving "v3_section_order_page".
     */
    public static final String DETAIL_SCREEN_MORE_TAB_ITEM_SECTION_CONFIG_KEY = version + "section_order_page";

    public static final String DETAIL_SCREEN_SECTION_NEWS_FULL_CONTENT_ONLY_ENABLED = "news_full_content_only";
    public static final String DETAIL_SCREEN_SECTION_SHOW_SHARE_BUTTON_ENABLED = "show_share_button";

    /**
     * The primary and secondary action keys are not versioned; for example, EXHIBITOR gives
     * "secondary_actions_company". Each list has ten entries covering the same ten types,
     * including profile, which has no section-order key.
     */
    public static final String DETAIL_SCREEN_NEWS_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_news";
	public static final String DETAIL_SCREEN_SCAN_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_scan";
	public static final String DETAIL_SCREEN_PERSON_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_person";
	public static final String DETAIL_SCREEN_SESSION_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_session";
	public static final String DETAIL_SCREEN_EXHIBITOR_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_company";
	public static final String DETAIL_SCREEN_ATTENDEES_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_attendee";
	public static final String DETAIL_SCREEN_PAGE_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_page";
    public static final String DETAIL_SCREEN_PRODUCT_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_product";
    public static final String DETAIL_SCREEN_PROFILE_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_profile";
    public static final String DETAIL_SCREEN_LOCATION_SECONDARY_ACTIONS_CONFIG_KEY = "secondary_actions_location";

    public static final String DETAIL_SCREEN_NEWS_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_news";
	public static final String DETAIL_SCREEN_SCAN_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_scan";
	public static final String DETAIL_SCREEN_PERSON_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_person";
	public static final String DETAIL_SCREEN_SESSION_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_session";
	public static final String DETAIL_SCREEN_EXHIBITOR_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_company";
	public static final String DETAIL_SCREEN_ATTENDEES_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_attendee";
	public static final String DETAIL_SCREEN_PAGE_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_page";
    public static final String DETAIL_SCREEN_PRODUCT_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_product";
    public static final String DETAIL_SCREEN_PROFILE_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_profile";
    public static final String DETAIL_SCREEN_LOCATION_PRIMARY_ACTIONS_CONFIG_KEY = "primary_actions_location";
	
	public static final String GENERAL_RESTORE_DOCUMENT_STATE_CONFIG_KEY	= "restore_document_state";
	public static final String GENERAL_FAVORITES_LIST_TAB_ORDER_CONFIG_KEY	= "favorites_list_tab_order";
	public static final String GENERAL_NOTES_LIST_TAB_ORDER_CONFIG_KEY	= "notes_list_tab_order";
	public static final String GENERAL_DOCUMENTS_LIST_ICONS_ENABLED_CONFIG_KEY	= "documents_list_icons_enabled";
	public static final String GENERAL_NEWS_LIST_ICONS_ENABLED_CONFIG_KEY	= "news_list_icons_enabled";
	public static final String GENERAL_SEARCH_IN_DESCRIPTIONS_ENABLED_CONFIG_KEY	= "search_in_description_enabled";
	public static final String GENERAL_DEFAULT_NOTE_HIGHLIGHT_COLOR_CONFIG_KEY	= "default_note_highlight_color";
	public static final String GENERAL_DEFAULT_FAVORITE_HIGHLIGHT_COLOR_CONFIG_KEY = "default_favorite_highlight_color";
	public static final String GENERAL_PRIMARY_FOREGROUND_COLOR_CONFIG_KEY		= "default_font_color";
	public static final String GENERAL_PRIMARY_EVENT_COLOR_CONFIG_KEY		= "primary_event_color";
	public static final String GENERAL_SECONDARY_EVENT_COLOR_CONFIG_KEY	= "secondary_event_color";
	public static final String GENERAL_PRIMARY_TITLE_COLOR_CONFIG_KEY		= "primary_title_color";
	public static final String GENERAL_SECONDARY_FOREGROUND_COLOR_CONFIG_KEY = "secondary_foreground_color";

	/**
	 * Each GENERAL_NOTIFICATION_ constant holds the same string as its NOTIFICATION_ counterpart
	 * below, so either name reads the same key.
	 */
	public static final String GENERAL_NOTIFICATION_TEXT_COLOR_CONFIG_KEY = "notification_text_color";
	public static final String GENERAL_NOTIFICATION_BACKGROUND_COLOR_CONFIG_KEY = "notification_background_color";
	public static final String GENERAL_NOTIFICATION_ACTION_COLOR_CONFIG_KEY = "notification_action_color";
	public static final String GENERAL_NOTIFICATION_DURATION_CONFIG_KEY = "notification_duration";

	public static final String NOTIFICATION_TEXT_COLOR_CONFIG_KEY = "notification_text_color";
	public static final String NOTIFICATION_BACKGROUND_COLOR_CONFIG_KEY = "notification_background_color";
	public static final String NOTIFICATION_ACTION_COLOR_CONFIG_KEY = "notification_action_color";
	public static final String NOTIFICATION_DURATION_CONFIG_KEY = "notification_duration";

	public static final String GENERAL_READ_MODE_ENABLED = "read_mode_enabled";
    public static final String GENERAL_SHORTCUTS_READ_MODE_ENABLED = "shortcuts_read_mode_enabled";
    public static final String GENERAL_LEGAL_IN_MENU_ENABLED = "legal_in_menu_enabled";
    public static final String GENERAL_SETTINGS_IN_MENU_ENABLED = "settings_in_menu_enabled";
    public static final String GENERAL_UPDATE_IN_MENU_ENABLED = "update_in_menu_enabled";
    public static final String GENERAL_SHOW_RECOMMENDED_IN_SECTIONS = "show_recommended_in_section";
    public static final String GENERAL_EXHIBITOR_LOCATION_FILTER_ENABLED = "location_filter_enabled";
    /**
     * Holds only a key name; no limit value or unit is set in this interface.
     */
    public static final String GENERAL_PACKAGE_SIZE_WARNING_LIMIT = "package_size_warning_limit";
    public static final String GENERAL_ROUND_IMAGES_FOR_PEOPLE_ENABLED = "round_images_for_people";
    public static final String GENERAL_DISPLAY_NAME = "display_name";
    public static final String GENERAL_OPEN_DOCUMENTS_OUTSIDE_APP_ENABLED = "open_documents_outside_app";

	public static final String LANDSCAPE_MODE_FOR_PHONE_ENABLED_CONFIG_KEY  = "landscape_mode_enabled_phone";
	/**
	 * The field name ends in TABLE, but the value reads "landscape_mode_enabled_tablet".
	 */
	public static final String LANDSCAPE_MODE_FOR_TABLE_ENABLED_CONFIG_KEY  = "landscape_mode_enabled_tablet";

    /**
     * An enable flag paired with the key that holds the user agent text itself,
     * "custom_user_agent".
     */
    public static final String CUSTOM_USER_AGENT_ENABLED_CONFIG_KEY = "custom_user_agent_enabled";
    public static final String CUSTOM_USER_AGENT_CONFIG_KEY = "custom_user_agent";

	public static final String EULA_ENABLED_CONFIG_KEY	= "enabled";
	public static final String EULA_FILE	= "eula.html";

    public static final String ABOUT_SCREEN_CONTENT_CONFIG_KEY		         = "content";
    public static final String ABOUT_SCREEN_SHOW_FOOTER_CONFIG_KEY          = "show_footer";

    public static final String ADS_BLOCKED_START_TIME_CONFIG_KEY       = "start_time";
    public static final String ADS_BLOCKED_END_TIME_CONFIG_KEY         = "end_time";

    /**
     * Declared after the start and end keys it sits beside; the value is "blocked_time_spans".
     */
    public static final String ADS_BLOCKED_TIMES_CONFIG_KEY            = "blocked_time_spans";

    /**
     * Two more action strings whose values equal their field names, without a package qualifier,
     * like APP_CRASHED_INTENT_ACTION.
     */
    public static final String OPEN_EVENTS_LIST_FROM_MAIN_ACTIVITY_INTENT_ACTION = "OPEN_EVENTS_LIST_FROM_MAIN_ACTIVITY_INTENT_ACTION";
    public static final String OPEN_EVENTS_SETTINGS_FROM_APP_LEVEL_INTENT_ACTION = "OPEN_EVENTS_SETTINGS_FROM_APP_LEVEL_INTENT_ACTION";
}
