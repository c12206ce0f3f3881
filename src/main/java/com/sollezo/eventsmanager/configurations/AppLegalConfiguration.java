package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage app legal configuration file.
 */
public class AppLegalConfiguration extends Configuration {

	/**
	 * List of disclaimers
	 */
	public HashMap<String, String> disclaimers;

	/**
	 * Creates a new instance of {@link com.sollezo.eventsmanager.configurations.AppLegalConfiguration} class.
	 */
	public AppLegalConfiguration() {
		this.packageName = "android_app_legal";
	}

	/**
	 * Returns the list of disclaimers
	 */
	public HashMap<String, String> getDisclaimers() {
		// Null until populate has run with a configuration.
		return this.disclaimers;
	}

	/**
	 * Populate available disclaimer
	 */
	@Override
	public void populateConfigurationValues() throws JSONException {
		if (this.configuration == null) {
			return;
		}

		JSONObject config = this.configuration.getJSONObject("config");

		this.disclaimers = new HashMap<>();
		// Every key in config becomes a disclaimer. Each value must be a string, or the cast
		// throws ClassCastException.
		Iterator<String> keys = config.keys();

		while(keys.hasNext()) {
			String key = keys.next();
			if (config.has(key)) {
				String disclaimer = (String) config.get(key);
				this.disclaimers.put(key, disclaimer);
			}
		}
	}
}
