/*
 * Chooses the app language and resolves text keys. getDeviceLanguage starts from the event default
 * language, then the app default, then German, and replaces it with the device's preferred
 * language when that language is available for the current event or, with no event, for the app.
 * getString looks a key up in the current event's android_i18n map for that language, then for the
 * event default language, then in the app-level android_app_i18n map, then in Android string
 * resources, and finally falls back to the key itself.
 */
package com.sollezo;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.eventsmanager.configurations.AppI18nConfiguration;
import com.sollezo.eventsmanager.configurations.I18nConfiguration;
import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class LocalizationManager {

    public static ArrayList<String> getAvailableLanguages() {
        return AppConfigurationProvider.getAppAvailableLanguages();
    }

    public static String getAppDefaultLanguageId() {
        return AppConfigurationProvider.getAppDefaultLanguageId();
    }

    public static ArrayList<String> getCurrentAvailableLanguages() {
        return EventsManager.getInstance().getCurrentEvent() != null ? getEventAvailableLanguages() : getAvailableLanguages();
    }

    public static ArrayList<String> getEventAvailableLanguages() {
        return CurrentEventConfigurationProvider.getAvailableLanguages();
    }

    public static String getResourceString(String key) {
        String result = key;
        // Reads the context stored by MultiEventsApplication, whose onCreate or setContext must
        // have set mActivityRef before this runs.
        Context context = MultiEventsApplication.mActivityRef.get();
        if (context != null && context.getResources() != null) {
            int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (resId != 0) {
                result = context.getString(resId);
            }
        }
        return result;
    }

    public static Locale getCurrentLocale(Context context) {
        if (context == null) {
            return null;
        }
        if (context.getResources() == null) {
            return null;
        }
        if (context.getResources().getConfiguration() == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration holds a list of locales, and the first one is the
            // primary one.
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    public static String getDeviceLanguage() {
        String selectedLanguageId = getEventDefaultLanguageId();
        if (selectedLanguageId == null) {
            selectedLanguageId = getAppDefaultLanguageId();
        }
        if (selectedLanguageId == null) {
            selectedLanguageId = Locale.GERMAN.getLanguage();
        }

        ArrayList<String> availableLanguages = getCurrentAvailableLanguages();

        if (availableLanguages != null && availableLanguages.size() != 0) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Before API 24 only the single system default language is considered.
                    String languageId = Locale.getDefault().getLanguage().toLowerCase();
                    if (availableLanguages.contains(languageId)) {
                        selectedLanguageId = languageId;
                    }
                } else {
                    String[] languages = new String[availableLanguages.size()];
                    // getFirstMatch returns the first device locale that matches one of the
                    // supported languages, or the first device locale when none match, hence the
                    // contains check: device [fr, de] with available [en, de] selects de, while
                    // device [fr] keeps the default.
                    Locale first = LocaleList.getDefault().getFirstMatch(availableLanguages.toArray(languages));
                    String languageId = first.getLanguage().toLowerCase();
                    if (availableLanguages.contains(languageId)) {
                        selectedLanguageId = languageId;
                    }
                }
            } catch (Exception exception) {
                // keep the default language
            }
        }
        return selectedLanguageId;
    }

    public static String getEventDefaultLanguageId() {
        return CurrentEventConfigurationProvider.getEventDefaultLanguageId();
    }

    public static Locale getLocale(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale = getCurrentLocale(context);
        if (getDeviceLanguage() != null) {
            // Builds a language-only locale, e.g. "de" with no country.
            locale = new Locale(getDeviceLanguage());
        }
        return locale;
    }

    public static String getString(String key) {
        if (key == null) {
            return "";
        }

        // In localization-keys mode the raw key is shown instead of any translation.
        if (EventsManager.getInstance().isLocalizationKeysEnabled()) {
            return key;
        }

        if (Utils.isNumeric(key)) {
            return key;
        }

        String localizedString;
        try {
            String languageId = getDeviceLanguage();

            // Any failure here, such as no current event, a missing configuration or a key absent
            // from the map, leaves localizedString null so that the app-level map is tried next.
            try {
                I18nConfiguration configuration = (I18nConfiguration) EventsManager.getInstance()
                        .getCurrentEvent()
                        .getConfiguration("android_i18n");
                JSONObject localizationMap = (JSONObject) configuration.getLocalizations().get(languageId);

                if (localizationMap == null) {
                    localizationMap = (JSONObject) configuration.getLocalizations().get(getEventDefaultLanguageId());
                }

                if (localizationMap != null) {
                    localizedString = localizationMap.getString(key);
                } else {
                    localizedString = null;
                }
            } catch (Exception e) {
                localizedString = null;
            }

            // A translation stored as the text null, in any case, renders as an empty string
            // instead of falling back.
            if (localizedString != null && localizedString.equalsIgnoreCase("null")) {
                return "";
            }

            if (localizedString == null) {
                AppI18nConfiguration appConfiguration = (AppI18nConfiguration) EventsManager.getInstance()
                        .getConfiguration("android_app_i18n");
                // If this map lacks the key, getString throws JSONException and the outer catch
                // falls back to the Android string resource.
                JSONObject localizationMap = (JSONObject) appConfiguration.getLocalizations().get(languageId);

                if (localizationMap != null) {
                    localizedString = localizationMap.getString(key);
                } else {
                    localizedString = getResourceString(key);
                }
            }
        } catch (Exception e) {
            localizedString = getResourceString(key);
        }

        // Applies the same null-text rule to values from the app map or from string resources.
        if (localizedString != null && localizedString.equalsIgnoreCase("null")) {
            return "";
        }

        return localizedString != null ? localizedString : key;
    }
}
