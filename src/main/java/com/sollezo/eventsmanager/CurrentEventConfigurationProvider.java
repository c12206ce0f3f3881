/*
 * Answers questions about the configuration of the currently selected event through static
 * getters, and each getter looks the event up again from EventsManager on every call. When no
 * event is current, a getter returns a fixed fallback such as false, true, 0, null, an empty
 * string, an empty array or an empty list. Otherwise it fetches a named section from the event
 * with getConfiguration, for example "android_general" or "android_maps", casts it to the matching
 * configuration class and returns that object's answer. The class keeps no state of its own: the
 * shared state is the current event held by EventsManager, so results change as soon as that event
 * changes. Several colour getters treat 0 as "not set" and put a default in its place, and some
 * getters need a Context to read resource colours or to build images.
 */
package com.sollezo.eventsmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sollezo.R;
import com.sollezo.adapters.listbottomlabel.BottomLabel;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.configurations.AboutScreenConfiguration;
import com.sollezo.eventsmanager.configurations.BottomBannerAdsConfiguration;
import com.sollezo.eventsmanager.configurations.DataConfiguration;
import com.sollezo.eventsmanager.configurations.DetailScreensConfiguration;
import com.sollezo.eventsmanager.configurations.EulaScreenConfiguration;
import com.sollezo.eventsmanager.configurations.GeneralConfiguration;
import com.sollezo.eventsmanager.configurations.HomeScreenConfiguration;
import com.sollezo.eventsmanager.configurations.ListCellsConfiguration;
import com.sollezo.eventsmanager.configurations.LoadingScreenConfiguration;
import com.sollezo.eventsmanager.configurations.MapsConfiguration;
import com.sollezo.eventsmanager.configurations.MenuConfiguration;
import com.sollezo.eventsmanager.configurations.MenuIconsConfiguration;
import com.sollezo.eventsmanager.configurations.PasswordsConfiguration;
import com.sollezo.eventsmanager.configurations.SessionsScreenConfiguration;
import com.sollezo.eventsmanager.configurations.SessionsTimetableScreenConfiguration;
import com.sollezo.eventsmanager.configurations.SplashScreenConfiguration;
import com.sollezo.eventsmanager.configurations.TableBannerAdsConfiguration;
import com.sollezo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.sollezo.eventsmanager.configurations.WelcomeVideoConfiguration;
import com.sollezo.menu.MenuSection;
import com.sollezo.menu.MenuShortcutItem;
import com.sollezo.utils.ColorUtils;

import java.util.ArrayList;

/**
 * Declares no fields, so every answer comes from EventsManager's current event at the moment of
 * the call. Getters in the same group cast the section stored under the same key to the same
 * class, so each key must map to an object of that class whenever an event is current. Otherwise
 * the cast throws ClassCastException.
 */
public class CurrentEventConfigurationProvider {

    //android_general
    public static String getEventDisplayName() {
        // With no current event the result is an empty string, not null, so a caller can use the
        // name without a null check.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return "";
        }
        // The result is cast and dereferenced directly, so an event must carry a
        // GeneralConfiguration under "android_general". The same holds for every general getter
        // that does not check the section for null.
        String customDisplayName = ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getDisplayName();
        // TextUtils.isEmpty is true for both null and "", so either one falls through to the event
        // title. For example, a display name of "" together with a title "Expo" returns "Expo",
        // while a display name "Expo Live" returns "Expo Live".
        if (!TextUtils.isEmpty(customDisplayName)) {
            return customDisplayName;
        }
        return EventsManager.getInstance().getCurrentEvent().getEventTitle();
    }

    public static boolean isRestoreDocumentStateEnabled() {
        // The fallback is true, so restoring document state is on until an event's general section
        // says otherwise.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isRestoreDocumentStateEnabled();
    }

    public static int getNotificationBackgroundColor() {
        // With no event, the notification background, text and action colours all fall back to 0.
        // The configured value is returned as it is, even when it is 0, and nothing is substituted
        // for it.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 0;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getNotificationBackgroundColor();
    }

    public static int getNotificationDuration() {
        // The fallback duration is the plain number 5, and the configured value replaces it
        // whenever an event is current. The unit is whatever the notification code that reads it
        // expects.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 5;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getNotificationDuration();
    }

    public static int getNotificationTextColor() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 0;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getNotificationTextColor();
    }

    public static int getNotificationActionColor() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 0;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getNotificationActionColor();
    }

    public static int getNoteHighlightColor() {
        // Reads the event once into a local and reuses it, so both checks and the configuration
        // lookup see the same event object.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return ColorUtils.getNoteColor();
        }
        int configurationColor = ((GeneralConfiguration) currentEvent.getConfiguration("android_general")).getNoteHighlightColor();
        // A configured value of 0 means "not set" here. Because 0 is also the ARGB int for fully
        // transparent black, that colour can never be configured and returned. For example, a
        // configured 0 returns ColorUtils.getNoteColor(), while any non-zero int is returned
        // unchanged.
        if (configurationColor == 0) {
            return ColorUtils.getNoteColor();
        }
        else {
            return configurationColor;
        }
    }

    public static String[] getNotesListTabsOrderArray() {
        // A new zero-length array with no event, so callers can loop over the tab order without a
        // null check. With an event, the array is whatever the general section supplies.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getNotesListTabsOrderArray();
    }

    public static int getFavoriteHighlightColor() {
        // Follows the same 0-means-unset rule as the note colour, but falls back to
        // ColorUtils.getSecondaryColor() both when no event is current and when the configured
        // value is 0.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return ColorUtils.getSecondaryColor();
        }
        int configurationColor = ((GeneralConfiguration) currentEvent.getConfiguration("android_general")).getFavoriteHighlightColor();
        if (configurationColor == 0) {
            return ColorUtils.getSecondaryColor();
        }
        else {
            return configurationColor;
        }
    }

    public static String[] getFavoritesListTabsOrderArray() {
        // Like the notes tab order, an empty array stands for "no order" when no event is current.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFavoritesListTabsOrderArray();
    }

    public static int getPackageSizeWarningLimit() {
        // The fallback applies only without an event. With one, the configured limit is returned
        // even if it is 0 or negative.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 25000000; //25 MB
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getPackageSizeWarningLimit();
    }

    public static boolean isSearchInDescriptionsEnabled() {
        // Search in descriptions, the update, legal and settings menu entries, networking messages
        // and meetings, and round people images all default to true without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isSearchInDescriptionsEnabled();
    }

    public static boolean isUpdateInMenuEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isUpdateInMenuEnabled();
    }

    public static boolean isLegalInMenuEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isLegalInMenuEnabled();
    }

    public static boolean isSettingsInMenuEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isSettingsInMenuEnabled();
    }

    public static boolean isNetworkingMessagesEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNetworkingMessagesEnabled();
    }

    public static boolean isNetworkingMeetingsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNetworkingMeetingsEnabled();
    }

    public static boolean isRoundImagesForPeopleEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isRoundImagesForPeopleEnabled();
    }

    public static boolean isShortcutsReadModeEnabled() {
        // Defaults to false, unlike most neighbouring flags, so shortcuts read mode stays off
        // until an event turns it on.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isShortcutsReadModeEnabled();
    }

    public static boolean isDocumentListIconsEnabled() {
        // This getter's name and the configuration method it calls differ only in "Document"
        // versus "Documents". The fallback is true.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isDocumentsListIconsEnabled();
    }

    public static boolean isNewsListIconsEnabled() {
        // Whether news list icons show is taken from the general section's isRssImagesEnabled
        // value, and the fallback is false.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isRssImagesEnabled();
    }

    public static boolean isOpenDocumentsOutsideAppEnabled() {
        // Opening documents outside the app, and read mode below, both default to true without an
        // event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isOpenDocumentsOutsideAppEnabled();
    }

    public static boolean isReadModeEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isReadModeEnabled();
    }

    public static String getSnsTopic() {
        // Returns null rather than an empty string when no event is current, so callers must check
        // for null before using the topic.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getSnsTopic();
    }

    public static boolean isExhibitorLocationFilterEnabled() {
        // Both the exhibitor location filter flag and the recommended-in-sections flag default to
        // true without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isExhibitorLocationFilterEnabled();
    }

    public static boolean isShowRecommendedInSectionsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isShowRecommendedInSectionsEnabled();
    }

    public static int getEventPrimaryColor() {
        // Color.parseColor turns a "#RRGGBB" string into an opaque ARGB int. The parse runs on
        // every call, even when a configured colour is returned in the end.
        int defaultColor = Color.parseColor("#005461");

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return defaultColor;
        }
        // Unlike the simple getters above, the colour getters also guard against a missing general
        // section and return the default instead of throwing.
        GeneralConfiguration generalConfiguration = (GeneralConfiguration)currentEvent.getConfiguration("android_general");
        if (generalConfiguration == null) {
            return defaultColor;
        }
        int primaryColor = generalConfiguration.getPrimaryColor();
        // There are three ways to reach the default: no event, no general section, or a configured
        // 0. For example, a section holding 0 returns the parsed default, and any non-zero primary
        // colour is returned as it is.
        if (primaryColor == 0) {
            return defaultColor;
        }
        else {
            return primaryColor;
        }
    }

    public static int getEventSecondaryColor() {
        // The default secondary colour is 0, and a configured 0 is passed through unchanged.
        // Callers therefore get 0 both when nothing is configured and when 0 was configured.
        int defaultColor = 0;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return defaultColor;
        }
        GeneralConfiguration generalConfiguration = (GeneralConfiguration)currentEvent.getConfiguration("android_general");
        if (generalConfiguration == null) {
            return defaultColor;
        }
        return generalConfiguration.getSecondaryColor();
    }

    public static int getEventPrimaryForegroundColor() {
        // The foreground default is another parsed hex string. Like the primary colour, a
        // configured 0 is replaced by the default rather than returned.
        int defaultColor = Color.parseColor("#ffffff");
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return defaultColor;
        }
        GeneralConfiguration generalConfiguration = (GeneralConfiguration) currentEvent.getConfiguration("android_general");
        if (generalConfiguration == null) {
            return defaultColor;
        }
        int primaryForegroundColor = generalConfiguration.getPrimaryForegroundColor();
        if (primaryForegroundColor == 0) {
            return defaultColor;
        } else {
            return primaryForegroundColor;
        }
    }

    public static int getEventSecondaryForegroundColor() {
        // Mirrors the secondary colour: 0 with no event or no section, and otherwise the
        // configured value with no substitution.
        int defaultColor = 0;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return defaultColor;
        }
        GeneralConfiguration generalConfiguration = (GeneralConfiguration)currentEvent.getConfiguration("android_general");
        if (generalConfiguration == null) {
            return defaultColor;
        }
        return generalConfiguration.getSecondaryForegroundColor();
    }

    public static int getEventPrimaryTitleColor() {
        // The default here is the resolved primary colour, so the title colour falls back through
        // two levels. For example, with title colour 0 and primary colour P the result is P. With
        // both at 0 it is the parsed default from getEventPrimaryColor, and with no event at all
        // it is also that parsed default.
        int defaultColor = getEventPrimaryColor();
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return defaultColor;
        }
        GeneralConfiguration generalConfiguration = (GeneralConfiguration)EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general");
        if (generalConfiguration == null) {
            return defaultColor;
        }
        int primaryTitleColor = generalConfiguration.getEventPrimaryTitleColor();
        // Only a non-zero title colour counts as configured, and every other case returns the
        // default computed above.
        if (primaryTitleColor != 0)
            return primaryTitleColor;
        else {
            return defaultColor;
        }
    }

    public static boolean isDocumentsPasswordEnabled() {
        // Password getters read the "android_passwords" section and must receive a
        // PasswordsConfiguration there. Without an event every password flag is false, so no
        // password prompt is implied.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordEnabled();
    }

    public static boolean isDocumentsPasswordCaseSensitiveEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordCaseSensitive();
    }

    public static String getDocumentsPasswordValue() {
        // Returns null with no event, so a caller comparing input against this value must handle
        // null first.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getDocumentsPasswordValue();
    }

    public static boolean isEventPasswordEnabled() {
        // Event password checks follow the same pattern as the documents password: disabled and
        // case-insensitive without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordEnabled();
    }

    public static boolean isEventPasswordCaseSensitiveEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordCaseSensitive();
    }

    public static String getEventPasswordValue() {
        // Like the documents password value, this is null when no event is current.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getEventPasswordValue();
    }

    public static boolean isTitleBarAdsEnabled() {
        // Titlebar ad getters read "android_titlebar_ads" as a TitlebarAdsConfiguration, and ads
        // are off without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).isEnabled();
    }

    public static ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> getTitleBarAdsList() {
        // A new empty list is returned per call, so a caller that adds to it changes nothing
        // shared.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new ArrayList<>();
        }
        TitlebarAdsConfiguration.TitlebarAdsList adsList = ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getTitlebarAdsList();
        // A configuration without an ads list also yields a new empty list, so the null case
        // covers both no event and no list.
        return (adsList == null) ? new ArrayList<>() : adsList.getTitleBarAdItems();
    }

    public static String[] getTitleBarAdsDisplayOrder() {
        // The display order is an empty array without an event and the configured array otherwise.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getDisplayOrder();
    }

    public static int getTitleBarAdsBackgroundColor(Context context) {
        // The context check runs before the event check, so a null context or null resources
        // returns 0 even when an event with a configured background is current.
        if (context == null || context.getResources() == null) {
            return 0;
        }
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            // Without an event, the colour comes from the app's primary_foreground_color resource
            // through the supplied context.
            int background = context.getResources().getColor(R.color.primary_foreground_color);
            return background;
        }
        return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getBackgroundColor();
    }

    public static ArrayList<DatabaseEntityHelper.DatabaseEntityAliases> getHiddenEntityTypesList() {
        // Hidden entity types come from the same "android_titlebar_ads" section as the titlebar
        // ads. Without an event the result is an empty list.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new ArrayList<>();
        }
        return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getHiddenEntityTypesList();
    }

    public static boolean isTableBannerAdsEnabled() {
        // Table banner getters read "android_table_banner_ads". Enabled and blocked are both false
        // without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).isEnabled();
    }

    public static boolean isTableBannerAdBlocked() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).isBlocked();
    }

    public static Bitmap getTableBannerAdsImage() {
        // Without an event there is no banner image and the result is null; the link below is null
        // in the same case.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getImage();
    }

    public static String getTableBannerAdsLink() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getLink();
    }

    public static boolean isWelcomeVideoEnabled() {
        // The welcome video is off and its path null without an event, and both read
        // "android_welcome_video".
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((WelcomeVideoConfiguration) (EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video"))).isEnabled();
    }

    public static String getWelcomeVideoFilePath() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((WelcomeVideoConfiguration) (EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video"))).getFilePath();
    }

    public static ArrayList<MenuSection> getMenuSectionsList(Context context) {
        // Returns null, not an empty list, when no event is current, so menu-building callers must
        // check for null. With an event, the context is handed to the menu configuration to build
        // the sections.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((MenuConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu")).getMenuSections(context);
    }

    public static Drawable getMenuItemIcon(Context context, String menuItemIdentifier) {
        // The icon is looked up by identifier through the "android_menu_icons" section with the
        // caller's context. The result is null without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((MenuIconsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu_icons")).getMenuItemIcon(context, menuItemIdentifier);
    }

    public static String getEulaFilePath() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return null;
        }
        // Fetches the EULA section and its file twice, once to test the file for null and once to
        // read the path. A missing file gives null, just as a missing event does.
        return ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).getFile() != null ? ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).getFile().getPath() : null;
    }

    public static boolean isShowFooterEnabled() {
        // The about-screen footer shows by default. The content list below is null without an
        // event, so callers must guard it.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((AboutScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_about_screen")).isShowFooterEnabled();
    }

    public static ArrayList<String> getContentList() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((AboutScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_about_screen")).getContent();
    }

    public static boolean isEulaEnabled() {
        // The EULA is disabled without an event, which matches getEulaFilePath returning null in
        // the same case.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).isEnabled();
    }

    //android_data
    public static ArrayList<String> getAvailableLanguages() {
        // Without an event a fresh one-element list holding "de" is built each time. This matches
        // the "de" default language id returned by the next getter.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            ArrayList<String> returnList = new ArrayList<String>();
            returnList.add("de");
            return returnList;
        }
        return ((DataConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_data")).getAvailableLanguages();
    }

    public static String getEventDefaultLanguageId() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return "de";
        }
        // With an event, the default language comes from the "android_data" section and may differ
        // from any entry in the available list.
        return ((DataConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_data")).getDefaultLanguage();
    }

    //android_home_screen
    public static ArrayList<MenuShortcutItem> getHomeJson(Context context) {
        // Home shortcuts are built from "android_home_screen" with the given context. An empty
        // list stands for no shortcuts when no event is current.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new ArrayList<>();
        }
        return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcuts(context);
    }

    public static int getHomeScreenBackgroundColor(Context context) {
        // Unlike the other background getters, a null context or null resources gives Color.WHITE
        // here, not 0. As elsewhere, this check comes before the event check.
        if (context == null || context.getResources() == null) {
            return Color.WHITE;
        }
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            int background = context.getResources().getColor(R.color.primary_foreground_color);
            return background;
        }
        return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getBackgroundColor();
    }

    public static Bitmap getHomeScreenEventImage(boolean isLandscape) {
        // The orientation flag is passed straight to the configuration, which picks the image. The
        // result is null without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getHomeScreenImage(isLandscape);
    }

    public static String getHomeScreenContentMeglink() {
        // The content link for the home screen is null without an event, so a caller must handle
        // null before using it.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getHomeScreenContentMeglink();
    }

    public static boolean isHomescreenPhoneLandscapeEnabled() {
        // Phone and tablet landscape home screens are both off by default, and material design
        // shortcuts below also default to false.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).isHomescreenPhoneLandscapeEnabled();
    }

    public static boolean isHomescreenTabletLandscapeEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).isHomescreenTabletLandscapeEnabled();
    }

    public static boolean isShortcutsMaterialDesignEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).isShortcutsMaterialDesignEnabled();
    }

    //android_sessions_screen
    public static boolean isSessionOrderByTitleEnabled() {
        // Session screen getters read "android_sessions_screen" as a SessionsScreenConfiguration.
        // Ordering by title is off by default.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isOrderByTitleEnabled();
    }

    public static boolean isShowTimeSelectorEnabled() {
        // The time selector, the date selector, and the live and upcoming list all show by
        // default.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowTimeSelectorEnabled();
    }

    public static boolean isShowDateSelectorEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowDateSelectorEnabled();
    }

    public static boolean isShowLiveUpcomingSessionsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowLiveUpcomingSessionsEnabled();
    }

    public static boolean isSessionRemindersEnabled() {
        // Because && short-circuits, the configuration is read only when an event exists, and the
        // result is false otherwise. This is the same as the if-form used by other getters.
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isReminderEnabled();
    }

    public static int getSessionReminderInterval() {
        // The interval comes from the configuration's reminder duration, and 0 is the fallback
        // without an event. Its unit follows whatever the reminder code expects.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 0;
        }
        return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).getReminderDuration();
    }

    public static boolean isSeparateSessionsAndSubsessionsEnabled() {
        // Sessions and subsessions are separated by default, unlike the three short-circuit flags
        // that follow, which are false without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isSeparateSessionsAndSubsessionsEnabled();
    }

    public static boolean isShowStarInListEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowStarInListEnabled();
    }

    public static boolean isShowSubsessionsInLocationEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowSubsessionsInLocationEnabled();
    }

    public static boolean isCompleteTracksFilterListEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isCompleteTracksFilterListEnabled();
    }

    //android_maps
    public static boolean isMapFavoritesEnabled() {
        // Map getters read "android_maps" as a MapsConfiguration. Favourites, exhibitor logos and
        // exhibitor info on the map are off without an event.
        return EventsManager.getInstance().getCurrentEvent() != null && ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isFavoritesEnabled();
    }

    public static boolean isMapExhibitorLogosEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorLogoEnabled();
    }

    public static boolean isMapExhibitorInfoEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorInfoEnabled();
    }

    public static int getMapExhibitorLogoZoomLevel() {
        // The fallback zoom level is the plain number 10. With an event, the configured level is
        // returned without any range check.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 10;
        }
        return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorLogoZoomLevel();
    }

    public static int getMapExhibitorInfoTopTextColor(Context context) {
        // The context is checked only in the no-event branch, so with an event the context is
        // never used and may be null. Without an event, a null context gives 0 and otherwise the
        // primary_foreground_color resource.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            if (context == null || context.getResources() == null) {
                return 0;
            }
            int background = context.getResources().getColor(R.color.primary_foreground_color);
            return background;
        }

        return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoTitleColor();
    }

    public static int getMapExhibitorInfoBottomTextColor(Context context) {
        // Same shape as the top text colour, but with an event it reads the exhibitor info
        // location colour instead of the title colour.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            if (context == null || context.getResources() == null) {
                return 0;
            }
            int background = context.getResources().getColor(R.color.primary_foreground_color);
            return background;
        }

        return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoLocationColor();
    }

    public static int getMapPinColor(Context context) {
        // The fallback pin colour is the red_color resource, which needs a usable context. Only
        // the no-event path touches the context.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            if (context == null || context.getResources() == null) {
                return 0;
            }
            return context.getResources().getColor(R.color.red_color);
        }

        return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getMapPinColor();
    }

    //android_bottom_banner_ads
    public static boolean isBottomBannerAdsEnabled() {
        // Bottom banner getters read "android_bottom_banner_ads". Enabled and blocked are both
        // false without an event, and the image and link are null.
        return EventsManager.getInstance().getCurrentEvent() != null && ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).isEnabled();
    }

    public static boolean isBottomBannerAdsBlocked() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).isBlocked();
    }

    public static Bitmap getBottomBannerAdsImage() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).getImage();
    }

    public static String getBottomBannerAdsLink() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).getLink();
    }

    //android_splash_screen
    public static boolean isSplashScreenEnabled() {
        // Splash getters read "android_splash_screen" as a SplashScreenConfiguration. The splash
        // is off and not blocked without an event.
        return EventsManager.getInstance().getCurrentEvent() != null && ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).isEnabled();
    }

    public static boolean isSplashScreenBlocked() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).isBlocked();
    }

    public static int getSplashScreenDuration() {
        // A duration of 0 without an event, and the configured duration otherwise, in whatever
        // unit the splash code uses.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 0;
        }
        return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getDuration();
    }

    public static Drawable getSplashScreenImage(Context context, boolean isLandscape) {
        // The image is built by the configuration from the context and orientation. Without an
        // event it is null and nothing is built.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getImage(context, isLandscape);
    }

    public static String getSplashScreenLink() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getLink();
    }

    public static int getSplashScreenBackgroundColor(Context context) {
        // The context check comes first, so a null context gives 0 even with an event. Without an
        // event the primary_foreground_color resource is used.
        if (context == null || context.getResources() == null) {
            return 0;
        }
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            int background = context.getResources().getColor(R.color.primary_foreground_color);
            return background;
        }
        return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getBackgroundColor();
    }

    //android_loading_screen
    public static boolean isLoadingScreenEnabled() {
        // Loading screen getters read "android_loading_screen". They mirror the splash getters but
        // have no blocked flag and no link.
        return EventsManager.getInstance().getCurrentEvent() != null && ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).isEnabled();
    }

    public static int getLoadingScreenDuration() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return 0;
        }
        return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getDuration();
    }

    public static Drawable getLoadingScreenImage(Context context, boolean isLandscape) {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return null;
        }
        return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getImage(context, isLandscape);
    }

    public static int getLoadingScreenBackgroundColor(Context context) {
        // As with the splash background, a missing context returns 0 before the event is even
        // checked.
        if (context == null || context.getResources() == null) {
            return 0;
        }
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            int background = context.getResources().getColor(R.color.primary_foreground_color);
            return background;
        }
        return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getBackgroundColor();
    }

    //android_detail_screens
    public static String[] getSessionDetailSections() {
        // Detail-screen getters all read "android_detail_screens" as a DetailScreensConfiguration
        // and return String arrays. Each gives a new empty array without an event, so a missing
        // event means no sections and no actions.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getSessionSections();
    }

    public static String[] getSessionPrimaryActions() {
        // Session actions are split into primary and secondary arrays, and the same split applies
        // to every entity type below.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getSessionPrimaryActions();
    }

    public static String[] getSessionSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getSessionSecondaryActions();
    }

    public static String[] getExhibitorDetailSections() {
        // Exhibitor sections and actions follow the session pattern with their own configuration
        // getters.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getExhibitorSections();
    }

    public static String[] getExhibitorPrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getExhibitorPrimaryActions();
    }

    public static String[] getExhibitorSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getExhibitorSecondaryActions();
    }

    public static String[] getLocationDetailSections() {
        // Location detail sections and actions, with empty arrays without an event.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getLocationSections();
    }

    public static String[] getLocationPrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getLocationPrimaryActions();
    }

    public static String[] getLocationSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getLocationSecondaryActions();
    }

    public static String[] getProductDetailSections() {
        // Product detail sections and actions, using the same empty-array fallback.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getProductSections();
    }

    public static String[] getProductPrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getProductPrimaryActions();
    }

    public static String[] getProductSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getProductSecondaryActions();
    }

    public static String[] getNewsFeedDetailSections() {
        // News sections are read through getNewsSections even though this getter's name says
        // NewsFeed.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getNewsSections();
    }

    public static String[] getNewsPrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getNewsPrimaryActions();
    }

    public static String[] getNewsSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getNewsSecondaryActions();
    }

    public static boolean isShowShareButtonEnabled() {
        // The share button shows by default, and news full-content-only also defaults to true,
        // unlike the array getters, which fall back to empty.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).isShowShareButtonEnabled();
    }

    public static boolean isNewsFullContentOnlyEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return true;
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).isNewsFullContentOnlyEnabled();
    }

    public static String[] getAttendeeDetailSections() {
        // Attendee, person and profile getters follow the same pattern, and profile has actions
        // but no sections getter.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getAttendeeSections();
    }

    public static String[] getAttendeePrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getAttendeePrimaryActions();
    }

    public static String[] getAttendeeSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getAttendeeSecondaryActions();
    }

    public static String[] getPersonDetailSections() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPersonSections();
    }

    public static String[] getPersonPrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPersonPrimaryActions();
    }

    public static String[] getPersonSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPersonSecondaryActions();
    }

    public static String[] getProfilePrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getProfilePrimaryActions();
    }

    public static String[] getProfileSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getProfileSecondaryActions();
    }

    public static String[] getMoreTabDetailSections() {
        // The "more tab" getters map to the configuration's page sections and page actions.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPageSections();
    }

    public static String[] getMoreTabItemPrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPagePrimaryActions();
    }

    public static String[] getMoreTabItemSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPageSecondaryActions();
    }

    public static String[] getScanDetailSections() {
        // Scan detail sections and actions are the last detail-screen group, again with
        // empty-array fallbacks.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getScanSections();
    }

    public static String[] getScanPrimaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getScanPrimaryActions();
    }

    public static String[] getScanSecondaryActions() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new String[0];
        }
        return ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getScanSecondaryActions();
    }

    //android_sessions_timetable_screen
    public static boolean isSessionsTimetableScreenEnabled() {
        // Short-circuit form: false without an event, and otherwise the
        // "android_sessions_timetable_screen" section decides.
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isEnabled();
    }

    //android_list_cells
    public static ArrayList<BottomLabel> getCellBottomLabelListForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        // Bottom labels are chosen per entity alias by the "android_list_cells" section. A new
        // empty list is returned without an event, so cells show no bottom labels.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return new ArrayList<>();
        }
        return ((ListCellsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_list_cells")).getBottomLabelListForEntity(entity);
    }

    public static boolean isPeopleBottomLabelSeparated() {
        // False without an event. Otherwise the list-cells section decides whether people bottom
        // labels are separated.
        return EventsManager.getInstance().getCurrentEvent() != null && ((ListCellsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_list_cells")).isPeopleBottomLabelSeparated();
    }
}
