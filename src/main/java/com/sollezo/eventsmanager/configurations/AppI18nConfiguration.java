package com.sollezo.eventsmanager.configurations;

import com.sollezo.eventsmanager.Configuration;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to read, validate and manage app i18n configuration file.
 */
public class AppI18nConfiguration extends Configuration {

	/**
	 * List of available localizations (JSON Objects)
	 */
	public HashMap<String, JSONObject> localizations;

	/**
	 * Default language
	 */
	public String defaultLanguage;

	/**
	 * List of available languages
	 */
	public ArrayList<String> availableLanguages;

	/**
	 * Creates a new instance of {@link com.sollezo.eventsmanager.configurations.AppI18nConfiguration} class.
	 */
	public AppI18nConfiguration() {
		this.availableLanguages = new ArrayList<>();
		this.defaultLanguage = "de";

		this.packageName = "android_app_i18n";
	}

	/**
	 * @return all the available languages
	 */
	public ArrayList<String> getAvailableLanguages() {
		return this.availableLanguages;
	}

	/**
	 * @return default language
	 */
	public String getDefaultLanguage() {
		return this.defaultLanguage;
	}

	/**
	 * Returns the list of localizations.
	 *
	 * @return list of localizations in JSON Objects.
	 */
	public HashMap<String, JSONObject> getLocalizations() {
		return localizations;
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
		JSONObject translationObj;
		File file;
		String local;
		// Both the files array and the config object are required; a missing one throws.
		JSONArray configArray = this.configuration.getJSONArray("files");
		JSONObject config = this.configuration.getJSONObject("config");

		// Set the default language and clear available languages
		this.defaultLanguage = "de";
		// Languages and localizations are rebuilt from scratch on every populate.
		this.availableLanguages = new ArrayList<>();
		this.localizations = new HashMap<>();

		// Iterate configuration
		for (int i = 0; i < configArray.length(); i++) {
			local = configArray.getString(i);
			// For example, "en.json" gives the key "en". replace removes every ".json", not only a
			// trailing one.
			String localizationKey = local.replace(".json", "");

			// Localization files are read from the app content storage folder named after this
			// package.
			String targetFolder = StorageUtils.getInstance().getAppContentStoragePath() + "/" + this.packageName;
			file = new File(targetFolder, local);
			translationObj = FileUtils.getLocalizationsFromFile(file);
			localizations.put(localizationKey, translationObj);

			if (!this.availableLanguages.contains(localizationKey)) {
				this.availableLanguages.add(localizationKey);
			}

			// The first listed file sets the default language unless default_language overrides
			// it. With no files, the default stays "de".
			if (i == 0) {
				this.defaultLanguage = localizationKey;
			}
		}

		// Add languages
		if(config.has("languages")) {
			// languages must be a JSON string or the cast throws. Entries are split on commas
			// without trimming, so "de, en" adds "de" and " en". Languages added here have no
			// entry in localizations.
			String tempIds = (String) config.get("languages");
			for (String lan : tempIds.split(",")) {
				if (!availableLanguages.contains(lan))
					availableLanguages.add(lan);
			}
		}

		if (config.has("default_language")) {
			// The configured default is not checked against the available languages.
			this.defaultLanguage = config.getString("default_language");
		}
	}
}
