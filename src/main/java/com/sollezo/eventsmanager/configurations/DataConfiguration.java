package com.sollezo.eventsmanager.configurations;

import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.Configuration;
import com.sollezo.packagemanager.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to read, validate and manage data configuration file.
 *
 */
public class DataConfiguration extends Configuration {

	/**
	 * This property stores the default language for the data package.
	 */
	public String defaultLanguage;

	/**
	 * This property stores the available databases.
	 */
	public ArrayList<String> availableDatabaseFiles;

	/**
	 * This property stores the available languages.
	 */
	public ArrayList<String> availableLanguages;

	/**
	 * Creates a new instance of {@link DataConfiguration} class.
	 */
	public DataConfiguration(String eventId) {
		// "de" stays the default language until a configuration with available_languages is
		// loaded.
		this.defaultLanguage = "de";
		this.availableDatabaseFiles = new ArrayList<>();
		this.availableLanguages = new ArrayList<>();
		setEventIdentifier(eventId);
		this.packageName = "android_data";
	}

	/**
	 * @return the available languages for data package.
	 */
	public ArrayList<String> getAvailableLanguages() {
		return this.availableLanguages;
	}

	/**
	 * Returns the database name.
	 *
	 * @return the database name with selected language.
	 */
	public String getDatabaseName() {
		// Validate available database
		if (this.availableDatabaseFiles == null || this.availableDatabaseFiles.size() == 0) {
			// With no listed files, the plain name is used and no language suffix is added.
			return "database.sqlite";
		}

		String localLanguage = LocalizationManager.getDeviceLanguage();
		String databaseName = "database.sqlite";
		// For example, device language "en" gives "database_en.sqlite", and default language "de"
		// gives the fallback "database_de.sqlite".
		databaseName = databaseName.replace("database", "database_" + localLanguage);

		String defaultDatabaseName = "database.sqlite";
		defaultDatabaseName = defaultDatabaseName.replace("database", "database_" + this.defaultLanguage);

		// The fallback name is returned even when it is not among the listed files.
		if (!this.availableDatabaseFiles.contains(databaseName)) {
			databaseName = defaultDatabaseName;
		}

		return databaseName;
	}

	/**
	 * Returns the database path with selected language.
	 *
	 * @return the database path
	 */
	public String getDatabasePath() {
		File file = this.getFile();
		// Null when the package manager finds no file for the current database name.
		return (file == null) ? null : file.getPath();
	}

	/**
	 * @return default language
	 */
	public String getDefaultLanguage() {
		return this.defaultLanguage;
	}

	/**
	 * Returns the database file with selected language.
	 *
	 * @return the file or null if doesn't exists.
	 */
	public final File getFile() {
		// Get the file
		PackageManager packageManager = PackageManager.getInstance();
		// The name depends on the device language at call time, so the returned file can change
		// when that language changes.
		return packageManager.getFile(this.eventIdentifier, this.packageName, this.getDatabaseName());
	}

	/**
	 * Populate configuration values
	 *
	 * @throws JSONException
	 */
	@Override
	public void populateConfigurationValues() throws JSONException {
		if (this.configuration == null) {
			return;
		}

		// Add available database names
		JSONArray availableDatabaseFiles = this.configuration.getJSONArray("files");
		JSONObject config;

		this.availableDatabaseFiles.clear();
		this.availableLanguages.clear();
		for (int i = 0; i < availableDatabaseFiles.length(); i++) {
			this.availableDatabaseFiles.add((String) availableDatabaseFiles.get(i));
		}

		// Populate basic configuration
		config = this.configuration.getJSONObject("config");

		// Default language
		this.defaultLanguage = "de";

		// The keys of available_languages are the language codes. Their values are only used for
		// the default-language lookup below.
		if (config.has("available_languages")) {
			JSONObject availableLanguages = config.getJSONObject("available_languages");
			Iterator<String> keys = availableLanguages.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				this.availableLanguages.add(key);
			}

			// default_language is required whenever available_languages is present.
			this.defaultLanguage = config.getString("default_language");
			// Throws if the default language is not among the available languages
			availableLanguages.getString(this.defaultLanguage);
		} else {
			// Without available_languages the file list is emptied, so getDatabaseName falls back
			// to the plain "database.sqlite".
			this.availableDatabaseFiles.clear();
		}
	}
}
