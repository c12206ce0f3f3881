/*
 * Exposes app-wide settings as static getters with built-in fallbacks: networking keys and hosts,
 * login and feature flags, colours, notification settings and languages. Each getter asks the
 * EventsManager singleton for the configuration object registered under "android_app_config" (or
 * "android_app_i18n" for languages) on every call, then casts it and delegates to it. Nothing is
 * cached, so a result changes as soon as the registered object changes. When no object is
 * registered the getter returns a hardcoded default, which may be null. Several colour getters
 * also treat a configured 0 as unset, and a few results are built from other getters.
 */
package com.sollezo.eventsmanager;

import android.graphics.Color;

import com.sollezo.eventsmanager.configurations.AppConfigConfiguration;
import com.sollezo.eventsmanager.configurations.AppI18nConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AppConfigurationProvider {

    public static String getSollezoConsumerKey() {

        // The configuration is looked up again on every call. The key "android_app_config" maps to
        // the AppConfigConfiguration class name under
        // ConfigurationUtils.getConfigurationClassName, which matches this cast. An object of
        // another type under this key would throw ClassCastException here.
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getSollezoConsumerKey();
        }
        // With no loaded configuration the key is null, so callers must handle a missing value.
        // The other credential, token and callback-URL getters below use the same null fallback.
        return null;
    }

    public static String getSollezoConsumerSecretKey() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getSollezoConsumerSecretKey();
        }
        return null;
    }

    public static String getFacebookConsumerKey() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getFacebookConsumerKey();
        }
        return null;
    }

    public static String getFacebookConsumerSecretKey() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getFacebookConsumerSecretKey();
        }
        return null;
    }

    public static String getLinkedinConsumerKey() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getLinkedinConsumerKey();
        }
        return null;
    }

    public static String getLinkedinConsumerSecretKey() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getLinkedinConsumerSecretKey();
        }
        return null;
    }

    public static String getPublicNetworkingApiToken() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getPublicNetworkingApiToken();
        }
        return null;
    }

    public static String getNetworkApiHost() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNetworkApiHost();
        }
        // Unlike the credential getters, the host and URL getters fall back to fixed backend
        // addresses. This fallback ends with a slash while the getServerUrl fallback does not, so
        // code that appends paths must allow for the difference.
        return "https://cms.app-backend.example/";
    }

    public static String getNetworkApiKey() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNetworkApiKey();
        }
        return null;
    }

    public static String getAppType() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getAppType();
        }
        // The fallback is the DEFAULT constant's name lower-cased with the device locale, which
        // gives "default". A configured value is returned as stored, without lower-casing.
        return EventsManager.AppType.DEFAULT.name().toLowerCase(Locale.getDefault());
    }

    public static String getNetworkXmppHost() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNetworkXmppHost();
        }
        return "xmpp.app-backend.example";
    }

    public static int getNetworkXmppPort() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNetworkXmppPort();
        }
        // Falls back to 5222, the standard XMPP client port, which pairs with the fallback host
        // above.
        return 5222;
    }

    public static String getServerUrl() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getServerUrl();
        }
        return "https://fis.app-backend.example";
    }

    public static String getPrivateAssetsDomain() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getPrivateAssetsDomain();
        }
        return "https://asset-proxy.app-backend.example/";
    }

    public static String getNetworkingSollezoCallBackUrl() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNetworkingSollezoCallBackUrl();
        }
        return null;
    }

    public static String getNetworkingFacebookCallBackUrl() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNetworkingFacebookCallBackUrl();
        }
        return null;
    }

    public static String getNetworkingLinkedinCallBackUrl() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNetworkingLinkedinCallBackUrl();
        }
        return null;
    }

    public static boolean isSollezoOnly() {

        // True only when Sollezo networking is on and LinkedIn, Facebook and email networking are
        // all off. With no configuration all four getters default to true, so this returns false.
        // Each operand does its own configuration lookup, and evaluation stops at the first term
        // that fails.
        return AppConfigurationProvider.isNetworkingSollezoEnabled()
                && !AppConfigurationProvider.isNetworkingLinkedinEnabled()
                && !AppConfigurationProvider.isNetworkingFacebookEnabled()
                && !AppConfigurationProvider.isNetworkingEmailEnabled();
    }

    public static boolean isNetworkingRegistrationOpen() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isNetworkingRegistrationOpen();
        }
        // The open and closed flags are read separately from the configuration. Without one they
        // default to open and not closed.
        return true;
    }

    public static boolean isNetworkingRegistrationClosed() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isNetworkingRegistrationClosed();
        }
        return false;
    }

    public static boolean isNetworkingSollezoEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isNetworkingSollezoEnabled();
        }
        return true;
    }

    public static boolean isSollezoLoginOnly() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isSollezoLoginOnly();
        }
        // Defaults to true without configuration, whereas isSollezoOnly returns false in that
        // case, so the two cannot replace each other.
        return true;
    }

    public static boolean isNetworkingLinkedinEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isNetworkingLinkedinEnabled();
        }
        return true;
    }

    public static boolean isNetworkingFacebookEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isNetworkingFacebookEnabled();
        }
        return true;
    }

    public static boolean isNetworkingEmailEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isNetworkingEmailEnabled();
        }
        return true;
    }

    public static boolean isEventsListEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isEventsListEnabled();
        }
        return false;
    }

    public static boolean isLandscapeModeForPhoneEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isLandscapeModeForPhoneEnabled();
        }
        return true;
    }

    public static boolean isLandscapeModeForTabletEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isLandscapeModeForTabletEnabled();
        }
        return true;
    }

    public static boolean isAppLevelLoginEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isAppLevelLoginEnabled();
        }
        return false;
    }

    public static boolean isNetworkingAttendeeManagementEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isNetworkingAttendeeManagementEnabled();
        }
        return false;
    }

    public static boolean isCustomUserAgentEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isCustomUserAgentEnabled();
        }
        return true;
    }

    public static String getCustomUserAgent() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getCustomUserAgent();
        }
        return "EventApp";
    }

    public static boolean isGlobitApp() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.isGlobitApp();
        }
        return false;
    }

    public static boolean isTitlebarIconEnabled() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");
        // Same lookup with the null check reversed: no configuration means no title bar icon.
        if (config == null) {
            return false;
        }
        return config.isTitlebarIconEnabled();
    }

    public static String getAppTitle() {

        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getAppTitle();
        }
        return null;
    }

    public static int getPrimaryForegroundColor() {
        // The default is parsed on every call. A configured 0 is treated as unset. Because 0 is
        // also the packed value of fully transparent black, that colour cannot be configured here
        // and yields the default instead.
        int DEFAULT_COLOR = Color.parseColor("#ffffff");
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");
        if (config == null) {
            return DEFAULT_COLOR;
        }

        int result = config.getPrimaryForegroundColor();

        return result != 0 ? result : DEFAULT_COLOR;
    }

    public static int getPrimaryTitleColor() {
        // The primary colour, including its own default, is resolved first because a missing or 0
        // title colour falls back to it rather than to a fixed constant. This costs two
        // configuration lookups per call. With no configuration the result equals
        // getPrimaryColor's default.
        int primaryColor = getPrimaryColor();
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");
        if (config == null) {
            return primaryColor;
        }

        int result = config.getPrimaryTitleColor();

        return result != 0 ? result : primaryColor;
    }

    public static int getPrimaryColor() {
        int DEFAULT_COLOR = Color.parseColor("#005461");
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");
        if (config == null) {
            return DEFAULT_COLOR;
        }

        int result = config.getPrimaryColor();

        return result != 0 ? result : DEFAULT_COLOR;
    }

    public static int getSecondaryForegroundColor() {
        // No default is applied: a missing configuration and an unset value both give 0, so
        // callers decide what 0 means. The notification colour getters below behave the same way.
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getSecondaryForegroundColor();
        }
        return 0;
    }

    public static int getSecondaryColor() {
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getSecondaryColor();
        }
        return 0;
    }

    public static int getEventsListBackgroundColor() {
        int DEFAULT_COLOR = Color.parseColor("#EDEDED");
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");
        if (config == null) {
            return DEFAULT_COLOR;
        }

        int result = config.getEventsListBackgroundColor();

        return result != 0 ? result : DEFAULT_COLOR;
    }

    public static int getNotificationDuration() {
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNotificationDuration();
        }
        // Falls back to 5 when no configuration exists. A configured value is passed through
        // without checks.
        return 5;
    }

    public static int getNotificationBackgroundColor() {
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNotificationBackgroundColor();
        }
        return 0;
    }

    public static int getNotificationTextColor() {
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNotificationTextColor();
        }
        return 0;
    }

    public static int getNotificationActionColor() {
        AppConfigConfiguration config = (AppConfigConfiguration) EventsManager.getInstance().getConfiguration("android_app_config");

        if (config != null) {
            return config.getNotificationActionColor();
        }
        return 0;
    }

    public static int getAppNotificationDisabledDialogNoOfUses() {
        // Fixed value; the configuration is never consulted.
        return 40;
    }

    public static ArrayList<String> getAppAvailableLanguages() {
        AppI18nConfiguration config = (AppI18nConfiguration) EventsManager.getInstance().getConfiguration("android_app_i18n");

        if (config != null) {
            return config.getAvailableLanguages();
        }

        // A new mutable list is built on each call, so a caller that changes the fallback list
        // affects no other caller.
        return new ArrayList<>(Collections.singletonList("de"));
    }

    public static String getAppDefaultLanguageId() {
        AppI18nConfiguration config = (AppI18nConfiguration) EventsManager.getInstance().getConfiguration("android_app_i18n");

        if (config != null) {
            return config.getDefaultLanguage();
        }

        // Matches the single entry of the getAppAvailableLanguages fallback, so without i18n
        // configuration the default language is among the available ones.
        return "de";
    }
}
