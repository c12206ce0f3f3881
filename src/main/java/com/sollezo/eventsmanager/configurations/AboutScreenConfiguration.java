package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Configuration;
import com.sollezo.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration class to manage the about screen configuration.
 */
public class AboutScreenConfiguration extends Configuration {

	/**
	 * True if footer must be shown
	 */
	public boolean showFooter;

	/**
	 * Comma separated content entries, "sollezo" by default
	 */
	public String content = "sollezo";

	/**
	 * Creates a new instance of {@link AboutScreenConfiguration} class.
	 */
	public AboutScreenConfiguration(String eventId) {
		setEventIdentifier(eventId);
		this.packageName = "android_about_screen";
	}

	/**
	 * Splits the stored string on commas, e.g. "sollezo,globit" gives the entries sollezo and
	 * globit.
	 */
	public ArrayList<String> getContent(){
		return Utils.getListFromCommaSeparatedString(this.content);
	}

	/**
	 * @return true if footer enabled, false otherwise
	 */
	public boolean isShowFooterEnabled(){
		return this.showFooter;
	}

	/**
	 * Populate helper properties
	 */
	@Override
	public void populateConfigurationValues() throws JSONException {
		// Set values
		if (configuration == null) {
			return;
		}

		JSONObject config = configuration.getJSONObject("config");

		// Populate values
		if(config == null){
			return;
		}

		// The footer is shown unless show_footer is present and false. The field's false default
		// only survives when populate returns early.
		this.showFooter = true;
		if(config.has("show_footer")){
			this.showFooter = config.getBoolean("show_footer");
		}

		// Reset on every populate: "sollezo,globit" for Globit apps, "sollezo" otherwise. An
		// explicit content key overrides both.
		this.content = "sollezo";
		if (AppConfigurationProvider.isGlobitApp()) {
			this.content = "sollezo,globit";
		}

		if(config.has("content"))
			this.content = config.getString("content");
	}
}
