/*
 * Holds the app-wide settings read from the "config" object of the inherited configuration JSON:
 * colors, notification styling, orientation, social login keys and callbacks, the XMPP endpoint,
 * registration type and attendee management. populateConfigurationValues copies keys into the
 * public fields. Some fields are reset to a default first and then overridden, while others keep
 * whatever an earlier populate or the initializer left. Getters never trigger a populate, so
 * before one runs they return the initializer values. A few getters derive their result:
 * getAppType and getServerUrl fall back to defaults, and isEventsListEnabled also asks
 * EventsManager for the loaded events.
 */
package com.sollezo.eventsmanager.configurations;

import android.graphics.Color;
import android.text.TextUtils;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.nativenetworking.NetworkingManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage app configuration file. Reads and fill params to configuration object.
 */
public class AppConfigConfiguration extends Configuration {

	// Colors
	public int primaryColor = 0;
	/**
	 * Colors are packed ARGB ints; 0 is the same value as Color.TRANSPARENT, which populate
	 * assigns when a color key is absent or null.
	 */
	public int primaryForegroundColor = 0;
	public int secondaryColor = 0;
	public int secondaryForegroundColor = 0;
	public int eventsListBackgroundColor = 0;
	public int primaryTitleColor = 0;
	public boolean titlebarIconEnabled = false;

	// Notification
	public int notificationBackgroundColor = 0;
	public int notificationActionColor = 0;
	public int notificationTextColor = 0;
	/**
	 * Kept unless notification_duration is present; populate never resets it, so a value from an
	 * earlier populate survives a config that drops the key.
	 */
	public int notificationDuration = 5;

	// App
	public String appTitle, appType, serverUrl, privateAssetsDomain = "https://assets.appservice.example/";

	// Events List
	public boolean showEventsList;

	// Orientation
	public boolean landscapeModeForPhoneEnabled = false;
	/**
	 * Populate changes these only when the matching landscape key is present and never resets
	 * them, so phones default to no landscape and tablets to landscape.
	 */
	public boolean landscapeModeForTabletEnabled = true;

	// Networking Facebook
	public boolean networkingFacebookEnabled;
	/**
	 * Start empty and are only overwritten when the consumer key or secret key is present; like
	 * the LinkedIn and Sollezo keys, populate never clears them.
	 */
	public String facebookConsumerKey = "";
	public String facebookConsumerSecretKey = "";
	public String networkingFacebookCallBackUrl = "";

	// Networking Sollezo
	public boolean networkingSollezoEnabled;
	public String sollezoConsumerKey = "";
	public String sollezoConsumerSecretKey = "";
	public String networkingSollezoCallBackUrl = "";

	// Networking Linkedin
	public boolean networkingLinkedinEnabled;
	public String linkedinConsumerKey = "";
	public String linkedinConsumerSecretKey = "";
	public String networkingLinkedinCallBackUrl = "";

	// Networking Email
	public boolean networkingEmailEnabled;

	// RegistrationType
	public String networkingRegistrationType;

	// Custom User Agent
	public boolean customUserAgentEnabled = true;
	/**
	 * Neither this nor the enabled flag is reset by populate; both change only when their keys are
	 * present.
	 */
	public String customUserAgent = "EventApp";

	// Networking XMPP
	public String networkXmppHost;
	/**
	 * Stays 0 until a populate runs, which sets 5222 unless xmpp_server_port is given.
	 */
	public int networkXmppPort;

	// Networking Attendee Management
	public boolean networkingAttendeeManagementEnabled;
	/**
	 * Read from app_level_login, but forced back to false at the end of populate whenever
	 * attendee_management is missing.
	 */
	public boolean appLevelLoginEnabled;

	// Networking api
	public String networkApiHost;
	/**
	 * Null until attendee_management supplies a uuid; isNetworkingAttendeeManagementEnabled
	 * depends on it.
	 */
	public String networkApiKey;

	// Network Public Token
	public String publicNetworkingApiToken;

	// Sollezo Login
	public boolean sollezoLoginOnly = true;

	/**
	 * Creates a new instance of {@link com.sollezo.eventsmanager.configurations.AppConfigConfiguration} class.
	 */
	public AppConfigConfiguration() {
		// No event identifier is set here, unlike the event-bound configurations that call
		// setEventIdentifier.
		this.packageName = "android_app_config";
	}

	public final boolean isShowEventsList(){
		return this.showEventsList;
	}

	/**
	 * @return app title
	 */
	public String getAppTitle(){
		return this.appTitle;
	}

	/**
	 * @return app type
	 */
	public String getAppType(){
		// A null type, as before any populate, falls back to the lowercased DEFAULT constant, e.g.
		// "default". This keeps isGlobitApp from hitting a null.
		if(this.appType == null){
			return EventsManager.AppType.DEFAULT.name().toLowerCase(Locale.getDefault());
		}

		return this.appType;
	}

	public String getCustomUserAgent() {
		return customUserAgent;
	}

	/**
	 * @return sollezo consumer key
	 */
	public String getSollezoConsumerKey() {
		return sollezoConsumerKey;
	}

	/**
	 * @return sollezo consumer secret key
	 */
	public String getSollezoConsumerSecretKey() {
		return sollezoConsumerSecretKey;
	}

	/**
	 * @return background color
	 */
	public int getEventsListBackgroundColor(){
		return this.eventsListBackgroundColor;
	}

	/**
	 * @return facebook consumer key
	 */
	public String getFacebookConsumerKey() {
		return facebookConsumerKey;
	}

	/**
	 * @return facebook consumer secret key
	 */
	public String getFacebookConsumerSecretKey() {
		return facebookConsumerSecretKey;
	}

	/**
	 * @return consumer key
	 */
	public String getLinkedinConsumerKey() {
		return linkedinConsumerKey;
	}

	/**
	 * @return consumer secret key
	 */
	public String getLinkedinConsumerSecretKey() {
		return linkedinConsumerSecretKey;
	}

	/**
	 * @return base url for networking api
	 */
	public String getNetworkApiHost() {
		return this.networkApiHost;
	}

	/**
	 * @return key for networking api
	 */
	public String getNetworkApiKey() {
		return this.networkApiKey;
	}

	/**
	 * @return host for networking XMPP
	 */
	public String getNetworkXmppHost() {
		return this.networkXmppHost;
	}

	/**
	 * @return port for networking XMPP
	 */
	public int getNetworkXmppPort() {
		return this.networkXmppPort;
	}

	/**
	 * @return sollezo callback url
	 */
	public String getNetworkingSollezoCallBackUrl() {
		return networkingSollezoCallBackUrl;
	}

	/**
	 * @return facebook callback url
	 */
	public String getNetworkingFacebookCallBackUrl() {
		return networkingFacebookCallBackUrl;
	}

	/**
	 * @return callback url
	 */
	public String getNetworkingLinkedinCallBackUrl() {
		return networkingLinkedinCallBackUrl;
	}

	public int getNotificationActionColor(){
		return this.notificationActionColor;
	}

	public int getNotificationBackgroundColor(){
		return this.notificationBackgroundColor;
	}

	public int getNotificationDuration(){
		return this.notificationDuration;
	}

	public int getNotificationTextColor(){
		return this.notificationTextColor;
	}

	/**
	 * @return primary color
	 */
	public int getPrimaryColor(){
		return this.primaryColor;
	}

	/**
	 * @return primary foreground color
	 */
	public int getPrimaryForegroundColor(){
		return this.primaryForegroundColor;
	}

	/**
	 * @return primary title color
	 */
	public int getPrimaryTitleColor(){
		return this.primaryTitleColor;
	}

	public String getPrivateAssetsDomain(){
		return this.privateAssetsDomain;
	}

	/**
	 * @return token
	 */
	public String getPublicNetworkingApiToken() {
		return publicNetworkingApiToken;
	}

	/**
	 * @return secondary color
	 */
	public int getSecondaryColor(){
		return this.secondaryColor;
	}

	/**
	 * @return secondary foreground color
	 */
	public int getSecondaryForegroundColor(){
		return this.secondaryForegroundColor;
	}

	/**
	 * Returns the server URL to connect.
	 *
	 * @return server url
	 */
	public String getServerUrl() {
		// A null or empty URL is replaced by the fallback and stored back into the field, so this
		// getter mutates state. Populate reads server_url with getString, which throws when the
		// key is missing, but it can still store an empty string.
		if (TextUtils.isEmpty(this.serverUrl)) {
			this.serverUrl = "https://config.appservice.example";
		}

		return this.serverUrl;
	}

	/**
	 * @return true if login is enabled on app level
	 */
	public boolean isAppLevelLoginEnabled() {
		return this.appLevelLoginEnabled;
	}

	/**
	 * @return true if custom user agent is enabled
	 */
	public boolean isCustomUserAgentEnabled() {
		return customUserAgentEnabled;
	}

	/**
	 * @return true if only the sollezo login is shown
	 */
	public boolean isSollezoLoginOnly() {
		return sollezoLoginOnly;
	}

	/**
	 * @return true if enabled, false otherwise
	 */
	public boolean isEventsListEnabled(){
		ArrayList<Event> events = EventsManager.getInstance().getEvents();
		// True when the flag is set, or when the event count is anything but exactly one. With the
		// flag off: 0 events gives true, 1 event gives false, 3 events gives true, and a null list
		// gives true.
		return (isShowEventsList() || (events == null || events.size() != 1));
	}

	/**
	 * @return true if glob it app, false otherwise
	 */
	public boolean isGlobitApp(){
		// Case-insensitive comparison with the enum constant name, so an app_type of "globit"
		// matches GLOBIT.
		return this.getAppType().equalsIgnoreCase(EventsManager.AppType.GLOBIT.name());
	}

	/**
	 * @return true if landscape mode is enabled for phone
	 */
	public boolean isLandscapeModeForPhoneEnabled(){
		return this.landscapeModeForPhoneEnabled;
	}

	/**
	 * @return true if landscape mode is enabled for tablet
	 */
	public boolean isLandscapeModeForTabletEnabled(){
		return this.landscapeModeForTabletEnabled;
	}

	/**
	 * @return true if networking attendee management enabled, false otherwise
	 */
	public boolean isNetworkingAttendeeManagementEnabled() {
		// Both the enabled flag and a non-empty uuid from attendee_management are required;
		// TextUtils.isEmpty treats a null key as empty.
		return (this.networkingAttendeeManagementEnabled && !TextUtils.isEmpty(this.networkApiKey) && this.networkApiKey.length() > 0);
	}

	/**
	 * @return true if email login enabled
	 */
	public boolean isNetworkingEmailEnabled() {
		return this.networkingEmailEnabled;
	}

	/**
	 * @return true if enabled
	 */
	public boolean isNetworkingSollezoEnabled() {
		return networkingSollezoEnabled;
	}

	/**
	 * @return true if facebook login enabled
	 */
	public boolean isNetworkingFacebookEnabled() {
		return networkingFacebookEnabled;
	}

	/**
	 * @return true if linkedin login enabled
	 */
	public boolean isNetworkingLinkedinEnabled() {
		return networkingLinkedinEnabled;
	}

	/**
	 * @return true if registration type is set to closed
	 */
	public boolean isNetworkingRegistrationClosed() {
		// A null type counts as closed. A value that is neither constant name leaves both this
		// check and isNetworkingRegistrationOpen false.
		return (this.networkingRegistrationType == null || this.networkingRegistrationType.equalsIgnoreCase(NetworkingManager.NetworkingRegistrationType.REGISTRATION_CLOSED.name()));
	}

	/**
	 * @return true if registration type is set to open
	 */
	public boolean isNetworkingRegistrationOpen() {
		// Only an exact case-insensitive match of the REGISTRATION_OPEN name counts as open; null
		// is never open.
		return (this.networkingRegistrationType != null && this.networkingRegistrationType.equalsIgnoreCase(NetworkingManager.NetworkingRegistrationType.REGISTRATION_OPEN.name()));
	}

	/**
	 * @return true if enabled, false otherwise
	 */
	public boolean isTitlebarIconEnabled() {
		return titlebarIconEnabled;
	}

	/**
	 * Populate helper properties
	 */
	@Override
	public void populateConfigurationValues() throws JSONException {
		// Set values
		if (this.configuration == null) {
			return;
		}

		// getJSONObject, getString and getBoolean throw JSONException when "config", server_url,
		// app_type or show_events_list is missing. Populate then stops partway, so fields set
		// before the throw are updated and later ones are not.
		JSONObject config = this.configuration.getJSONObject("config");

		// Backend configuration
		this.serverUrl = config.getString("server_url");

		// App configuration
		this.appType = config.getString("app_type");

		// Events list
		this.showEventsList = config.getBoolean("show_events_list");

		// Colors
		this.primaryColor = Color.TRANSPARENT;
		// Each color is reset to transparent, then parsed only if the key exists and is not the
		// text "null", which is how org.json reads back a JSON null. Color.parseColor accepts
		// forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on anything
		// it cannot parse.
		if (config.has("primary_color") && !config.getString("primary_color").equalsIgnoreCase("null")) {
			this.primaryColor = Color.parseColor(config.getString("primary_color"));
		}

		this.primaryForegroundColor = Color.TRANSPARENT;
		if (config.has("primary_foreground_color") && !config.getString("primary_foreground_color").equalsIgnoreCase("null")) {
			this.primaryForegroundColor = Color.parseColor(config.getString("primary_foreground_color"));
		}

		this.secondaryColor = Color.TRANSPARENT;
		if (config.has("secondary_color") && !config.getString("secondary_color").equalsIgnoreCase("null")) {
			this.secondaryColor = Color.parseColor(config.getString("secondary_color"));
		}

		this.secondaryForegroundColor = Color.TRANSPARENT;
		if (config.has("secondary_foreground_color") && !config.getString("secondary_foreground_color").equalsIgnoreCase("null")) {
			this.secondaryForegroundColor = Color.parseColor(config.getString("secondary_foreground_color"));
		}

		this.primaryTitleColor = Color.TRANSPARENT;
		if (config.has("primary_title_color") && !config.getString("primary_title_color").equalsIgnoreCase("null")) {
			this.primaryTitleColor = Color.parseColor(config.getString("primary_title_color"));
		}

		this.eventsListBackgroundColor = Color.TRANSPARENT;
		if (config.has("background_color") && !config.getString("background_color").equalsIgnoreCase("null")) {
			this.eventsListBackgroundColor = Color.parseColor(config.getString("background_color"));
		}

		// App title
		if (config.has("app_title"))
			this.appTitle = config.getString("app_title");

		// Titlebar icon
		if (config.has("titlebar_icon_enabled")) {
			this.titlebarIconEnabled = config.getBoolean("titlebar_icon_enabled");
		}

		// Unlike the colors above, the notification colors are not reset first, so a missing key
		// keeps the previous value, which is 0 on the first populate.
		if (config.has("notification_background_color") && !config.getString("notification_background_color").equalsIgnoreCase("null")) {
			this.notificationBackgroundColor = Color.parseColor(config.getString("notification_background_color"));
		}

		if (config.has("notification_action_color") && !config.getString("notification_action_color").equalsIgnoreCase("null")) {
			this.notificationActionColor = Color.parseColor(config.getString("notification_action_color"));
		}

		if (config.has("notification_text_color") && !config.getString("notification_text_color").equalsIgnoreCase("null")) {
			this.notificationTextColor = Color.parseColor(config.getString("notification_text_color"));
		}

		if (config.has("notification_duration")) {
			this.notificationDuration = config.getInt("notification_duration");
		}

		// Landscape - Mobile
		if (config.has("landscape_mode_enabled_phone"))
			this.landscapeModeForPhoneEnabled = config.getBoolean("landscape_mode_enabled_phone");

		// Landscape - Tablet
		if (config.has("landscape_mode_enabled_tablet"))
			this.landscapeModeForTabletEnabled = config.getBoolean("landscape_mode_enabled_tablet");

		// Email
		this.networkingEmailEnabled = true;
		// Email, Facebook, LinkedIn and Sollezo login all default to enabled on every populate
		// when their key is absent.
		if (config.has("email_enabled")) {
			this.networkingEmailEnabled = config.getBoolean("email_enabled");
		}

		// Facebook
		this.networkingFacebookCallBackUrl = "https://login.appservice.example";
		// Each provider's callback URL is reset to the shared login URL and replaced only when its
		// own key is present.
		if (config.has("facebook_callback_url")) {
			this.networkingFacebookCallBackUrl = config.getString("facebook_callback_url");
		}

		this.networkingFacebookEnabled = true;
		if (config.has("facebook_enabled")) {
			this.networkingFacebookEnabled = config.getBoolean("facebook_enabled");
		}

		if (config.has("facebook_consumer_key")) {
			this.facebookConsumerKey = config.getString("facebook_consumer_key");
		}

		if (config.has("facebook_consumer_secret")) {
			this.facebookConsumerSecretKey = config.getString("facebook_consumer_secret");
		}

		// Linkedin
		this.networkingLinkedinCallBackUrl = "https://login.appservice.example";
		if (config.has("linkedin_callback_url")) {
			this.networkingLinkedinCallBackUrl = config.getString("linkedin_callback_url");
		}

		this.networkingLinkedinEnabled = true;
		if (config.has("linkedin_enabled")) {
			this.networkingLinkedinEnabled = config.getBoolean("linkedin_enabled");
		}

		if (config.has("linkedin_consumer_key")) {
			this.linkedinConsumerKey = config.getString("linkedin_consumer_key");
		}

		if (config.has("linkedin_consumer_secret")) {
			this.linkedinConsumerSecretKey = config.getString("linkedin_consumer_secret");
		}

		// Sollezo
		this.networkingSollezoCallBackUrl = "https://login.appservice.example";
		if (config.has("sollezo_callback_url")) {
			this.networkingSollezoCallBackUrl = config.getString("sollezo_callback_url");
		}

		this.networkingSollezoEnabled = true;
		if (config.has("sollezo_enabled")) {
			this.networkingSollezoEnabled = config.getBoolean("sollezo_enabled");
		}

		if (config.has("sollezo_client_id")) {
			this.sollezoConsumerKey = config.getString("sollezo_client_id");
		}

		if (config.has("sollezo_client_secret")) {
			this.sollezoConsumerSecretKey = config.getString("sollezo_client_secret");
		}

		// This value can still be cleared by the attendee_management else branch further down,
		// which runs after it.
		if (config.has("app_level_login")) {
			this.appLevelLoginEnabled = config.getBoolean("app_level_login");
		}

		// Xmpp
		this.networkXmppHost = "xmpp.appservice.example";
		if (config.has("xmpp_server_host")) {
			this.networkXmppHost = config.getString("xmpp_server_host");
		}

		// Reset on every populate to 5222 so that a config without a port gets this fixed value
		// rather than keeping an old one.
		this.networkXmppPort = 5222;
		if (config.has("xmpp_server_port")) {
			this.networkXmppPort = config.getInt("xmpp_server_port");
		}

		// Networking registration type
		this.networkingRegistrationType = NetworkingManager.NetworkingRegistrationType.REGISTRATION_CLOSED.name();
		// Stored exactly as given; it is compared case-insensitively with the enum names only in
		// the isNetworkingRegistration checks.
		if (config.has("registration_type")) {
			this.networkingRegistrationType = config.getString("registration_type");
		}

		// Public networking api token
		this.publicNetworkingApiToken = null;
		// Cleared on each populate, so the token is null unless this config supplies one.
		if(config.has("public_network_api_token")){
			this.publicNetworkingApiToken = config.getString("public_network_api_token");
		}

		// Private assets
		this.privateAssetsDomain = "https://assets.appservice.example/";
		// A missing key, the text "null" or an empty string all keep the default domain; any other
		// string replaces it unchanged.
		if(config.has("private_assets_domain") && !config.getString("private_assets_domain").equalsIgnoreCase("null") && !config.getString("private_assets_domain").equalsIgnoreCase("")){
			this.privateAssetsDomain = config.getString("private_assets_domain");
		}

		// Custom user agent
		if (config.has("custom_user_agent_enabled")) {
			this.customUserAgentEnabled = config.getBoolean("custom_user_agent_enabled");
		}

		if (config.has("custom_user_agent")) {
			this.customUserAgent = config.getString("custom_user_agent");
		}

		// Sollezo login
		this.sollezoLoginOnly = true;
		// Reset to true on each populate, so only an explicit false from sollezo_show_login_only
		// turns it off.
		if (config.has("sollezo_show_login_only")) {
			this.sollezoLoginOnly = config.getBoolean("sollezo_show_login_only");
		}

		// Attendee management
		if (config.has("attendee_management")) {
			// The value must be a JSON object, or getJSONObject throws. The enabled flag and uuid
			// keep their earlier values if absent, while api_host resets to its default on each
			// populate.
			JSONObject jsonObject = config.getJSONObject("attendee_management");
			if (jsonObject.has("enabled")) {
				this.networkingAttendeeManagementEnabled = jsonObject.getBoolean("enabled");
			}

			if (jsonObject.has("uuid")) {
				this.networkApiKey = jsonObject.getString("uuid");
			}

			this.networkApiHost = "https://cms.appservice.example/";
			if (jsonObject.has("api_host")) {
				this.networkApiHost = jsonObject.getString("api_host");
			}
		} else {
			// Without an attendee_management block, both attendee management and the
			// app_level_login value read earlier are switched off.
			this.networkingAttendeeManagementEnabled = false;
			this.appLevelLoginEnabled = false;
		}
	}
}
