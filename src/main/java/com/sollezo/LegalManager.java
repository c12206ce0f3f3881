/*
 * Returns a disclaimer text from the app-level android_app_legal configuration, keyed by type and
 * current language, e.g. type "privacy" with language "en" looks up "privacy.en"; a missing
 * configuration or disclaimer map gives null.
 */
package com.sollezo;

import android.content.Context;

import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.eventsmanager.configurations.AppLegalConfiguration;

public class LegalManager {

    public static String getLegal(final Context context, final String disclaimerType) {
        String languageId = LocalizationManager.getDeviceLanguage().toLowerCase(LocalizationManager.getLocale(context));

        AppLegalConfiguration configuration = (AppLegalConfiguration) EventsManager.getInstance()
                .getConfiguration("android_app_legal");
        if (configuration == null) {
            return null;
        }
        if (configuration.getDisclaimers() == null) {
            return null;
        }
        return configuration.getDisclaimers().get(disclaimerType + "." + languageId);
    }
}
