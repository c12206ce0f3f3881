/*
 * Computes the app's file-system paths from one shared instance. getBasePath picks app-specific
 * external storage in testing mode or when external storage is enabled, and internal files
 * otherwise. Every other path builds on getStoragePath, which appends the application package to
 * that base. setContext must be called before any path method, because getContext dereferences the
 * weak reference field and the base path needs a live Context.
 */
package com.sollezo.utils;

import android.content.Context;
import android.os.Environment;

import com.sollezo.ApplicationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;

import java.lang.ref.WeakReference;

/**
 * <b>Shared instance.</b><br>
 * <br>
 * Used to get file paths of the application.<br> <br> Singleton class.
 * 
 */
public class StorageUtils {

	public WeakReference<Context> context;
	public static volatile StorageUtils instance;

	/**
	 * Lazy double-checked singleton; because the field is volatile, other threads see the instance
	 * fully built once it is published.
	 */
	public static StorageUtils getInstance() {
		if (instance == null) {
			synchronized (StorageUtils.class) {
				if (instance == null) {
					instance = new StorageUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * When media is mounted, returns the app-specific external files directory with a trailing
	 * slash. If media is not mounted or the lookup throws, it falls back to a documents folder
	 * under the shared external storage root.
	 */
	public final String getExternalStoragePath () {
		try {
			if (isExternalStorageMounted()) {
				return getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return Environment.getExternalStorageDirectory().getPath() + "/documents/";
	}

	public final String getBasePath () {
		if (ApplicationManager.getInstance(getContext()).isInTestingMode() || ApplicationManager.getInstance(getContext()).isExternalStorageEnabled()) {
			return getExternalStoragePath();
		}
		// Falls back to the root "/" when the internal files directory is unavailable.
		if (getContext().getFilesDir() != null) {
			return getContext().getFilesDir().getAbsolutePath() + "/";
		}
		return "/";
	}

	public final boolean isExternalStorageMounted () {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The nesting under the storage path is config, then config/android_app_content, then
	 * config/android_app_content/android_app_config.
	 */
	public String getAppConfigStoragePath () {
		return getStoragePath() + "/config";
	}

	public String getAppConfigurationStoragePath () {
		return getAppContentStoragePath() + "/android_app_config";
	}

	public String getAppContentStoragePath () {
		return getAppConfigStoragePath() + "/android_app_content";
	}

	public Context getContext () {
		return context.get();
	}

	/**
	 * If the current event's identifier is "42", this gives content/42/assets; with no current
	 * event it gives the content directory with a trailing slash.
	 */
	public String getEventAssetsStoragePath () {
		Event event = EventsManager.getInstance().getCurrentEvent();
		if (event != null) {
			return getEventContentStoragePath() + "/" + event.getIdentifier() + "/assets";
		}
		return getEventContentStoragePath() + "/";
	}

	public String getEventContentStoragePath () {
		return getStoragePath() + "/content";
	}

	public String getEventLogFilePath () {
		return getEventContentStoragePath() + "/log";
	}

	public String getNNDatabasePath () {
		return getStoragePath() + "/native_networking.sqlite";
	}

	public String getPermissionsStoragePath () {
		return getStoragePath() + "/permissions";
	}

	/**
	 * The base already ends in "/", so the package name follows it directly. For example, base
	 * ".../files/" and package "com.example" give ".../files/com.example", and each derived path
	 * adds its own leading slash.
	 */
	public String getStoragePath () {
		return getBasePath() + MultiEventsApplication.getInstance().getApplicationPackage();
	}

	// Used to store custom data created by user
	public String getUserDataStoragePath() {
		// Appending without a slash makes a sibling directory of the storage path, e.g.
		// ".../com.example_user_data/".
		return getStoragePath() + "_user_data/";
	}

	/**
	 * The Context is held weakly, so it can be garbage-collected; after that, getContext returns
	 * null and the path methods have no Context.
	 */
	public void setContext(Context context) {
    	this.context = new WeakReference<>(context);
	}
}
