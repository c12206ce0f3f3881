/*
 * Builds the title bar ads of one event from the "config" JSON. The ids in "display_order" pick
 * entries out of the "ads" object, and each entry becomes a TitlebarAdItem with its decoded image,
 * link, duration and blocked time spans. TitlebarAdsList keeps the items in display order
 * alongside their ids, and the ids serve to skip repeats. "hide_for_types" lists entity type names
 * that getHiddenEntityTypesList maps to DatabaseEntityHelper aliases. Ads are built only when the
 * feature is enabled, and the list is rebuilt from scratch on each population.
 */
package com.sollezo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.Configuration;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.blockedtimes.BlockedAdsUtils;
import com.sollezo.utils.blockedtimes.BlockedTime;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitlebarAdsConfiguration extends Configuration {

    public int backgroundColor;
    public boolean enabled;
    public TitlebarAdsList titlebarAdsList;
    public String[] displayOrder;
    /**
     * Empty from the constructor and replaced only when "hide_for_types" is present, so an earlier
     * value survives a population without that key.
     */
    public String[] hiddenEntityTypes;

    public TitlebarAdsConfiguration(String eventIdentifier) {
        hiddenEntityTypes = new String[0];

        setEventIdentifier(eventIdentifier);
        this.packageName = "android_titlebar_ads";
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String[] getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Resolves each stored type name through DatabaseEntityHelper.resolveToDatabaseEntity and
     * drops results whose name matches NONE, compared case-insensitively. The order of the stored
     * names is kept.
     */
    public ArrayList<DatabaseEntityHelper.DatabaseEntityAliases> getHiddenEntityTypesList() {
        ArrayList<DatabaseEntityHelper.DatabaseEntityAliases> list = new ArrayList<>();

        for (String hiddenEntityTypeString : hiddenEntityTypes) {

            DatabaseEntityHelper.DatabaseEntityAliases databaseEntity = DatabaseEntityHelper.resolveToDatabaseEntity(hiddenEntityTypeString);

            if (!databaseEntity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.NONE.name()))
                list.add(databaseEntity);
        }

        return list;
    }

    public TitlebarAdsList getTitlebarAdsList() {
        return titlebarAdsList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null)
            return;

        JSONObject config = configuration.getJSONObject("config");

        enabled = false;
        if (config.has("enabled"))
            enabled = config.getBoolean("enabled");

        // An empty array means no order, which later skips building ads.
        displayOrder = new String[0];
        if (config.has("display_order")) {
            String displayOrderString = config.getString("display_order");
            displayOrder = Configuration.toSegmentsArray(displayOrderString, true);
        }

        backgroundColor = Color.WHITE;
        // An explicit JSON null keeps the white default instead of reaching Color.parseColor,
        // which throws IllegalArgumentException for unrecognised strings.
        if (config.has("titlebar_background_color") && !config.isNull("titlebar_background_color")) {
            backgroundColor = Color.parseColor(config.getString("titlebar_background_color"));
        }

        if (config.has("hide_for_types")) {
            String hiddenTypes = config.getString("hide_for_types");
            hiddenEntityTypes = Configuration.toSegmentsArray(hiddenTypes, true);
        }

        // A new list is created on every population, even when ads end up disabled, so once this
        // line runs getTitlebarAdsList no longer returns ads from an earlier JSON.
        titlebarAdsList = new TitlebarAdsList();

        // Ads are read only when the feature is enabled and the first order entry is non-empty. If
        // displayOrder were {"", "a"}, nothing would be built, even though "a" is non-empty.
        if (enabled && displayOrder.length > 0 && !displayOrder[0].equals("")) {
            // "ads" must exist once this branch runs, or getJSONObject throws JSONException.
            JSONObject ads = config.getJSONObject("ads");

            for (String id : displayOrder) {
                // Empty ids and ids already added are skipped, so an order of {"a", "b", "a"}
                // yields two items, a then b.
                if (titlebarAdsList.getShortcutIds().contains(id) || TextUtils.isEmpty(id))
                    continue;

                // ads.get throws JSONException for an id missing from "ads", and the cast fails
                // with ClassCastException when the entry is not an object.
                JSONObject adObject = (JSONObject) ads.get(id);
                Bitmap adImage = null;
                if (adObject.has("filename")) {
                    File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, adObject.getString("filename"));
                    if (file != null) {
                        String path = file.getAbsolutePath();

                        adImage = ImageUtils.getDecodedBitmapFromFile(path);
                    }
                }
                String adLink = "";
                if (adObject.has("link"))
                    adLink = adObject.getString("link");

                int adDuration = 0;
                // The duration is read as a string and then parsed, so both 30 and "30" give 30,
                // while a fractional value such as 2.5 makes Integer.parseInt throw
                // NumberFormatException.
                if (adObject.has("duration"))
                    adDuration = Integer.parseInt(adObject.getString("duration"));

                TitlebarAdItem item = new TitlebarAdItem(id, adImage, adLink, adDuration);

                if (adObject.has("blocked_time_spans")) {
                    JSONArray blockedTimes = adObject.getJSONArray("blocked_time_spans");

                    for (int i = 0; i < blockedTimes.length(); i++) {
                        JSONObject blockedTimeObject = blockedTimes.getJSONObject(i);

                        if (blockedTimeObject == null)
                            continue;

                        long startTime = blockedTimeObject.getLong("start_time");
                        long endTime = blockedTimeObject.getLong("end_time");

                        if (startTime == 0 || endTime == 0)
                            continue;

                        BlockedTime blockedTime = new BlockedTime(startTime, endTime);
                        item.addBlockedTime(blockedTime);

                        BlockedAdsUtils.startTimer(startTime);
                        BlockedAdsUtils.startTimer(endTime);
                    }
                }

                // The id is recorded together with its item so the duplicate check above sees it
                // on later iterations.
                titlebarAdsList.addShortcutID(id);
                titlebarAdsList.addShortcut(item);
            }
        }
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing configuration. As
     * populated here it keeps two parallel lists, in which index i of each list belongs to the
     * same ad.
     */
    public class TitlebarAdsList {

        public ArrayList<TitlebarAdItem> titleBarAdItems;
        public ArrayList<String> shortcutIds;

        public TitlebarAdsList() {
            titleBarAdItems = new ArrayList<>();
            shortcutIds = new ArrayList<>();
        }

        public ArrayList<String> getShortcutIds() {
            return shortcutIds;
        }

        public void addShortcut(TitlebarAdItem titlebarAdItem) {
            titleBarAdItems.add(titlebarAdItem);
        }

        public void addShortcutID(String id) {
            shortcutIds.add(id);
        }

        public ArrayList<TitlebarAdItem> getTitleBarAdItems() {
            return titleBarAdItems;
        }

    }

    /**
     * One ad entry. adFile is null when the ad had no file name or PackageManager had no such
     * file. Its blocked spans start empty and are added during population, and isBlocked is true
     * when BlockedAdsUtils.isBlocked holds for any non-null span.
     */
    public static class TitlebarAdItem {

        public Bitmap adFile;
        public ArrayList<BlockedTime> blockedTimes;
        public String link;
        public String id;
        public int duration;

        public TitlebarAdItem(String id, Bitmap adFile, String link, int duration) {
            this.id = id;
            this.adFile = adFile;
            this.link = link;
            this.duration = duration;

            blockedTimes = new ArrayList<>();
        }

        public void addBlockedTime(BlockedTime blockedTime) {
            blockedTimes.add(blockedTime);
        }

        public Bitmap getAdFile() {
            return adFile;
        }

        public int getDuration() {
            return duration;
        }

        public String getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public boolean isBlocked() {
            if (blockedTimes == null)
                return false;

            boolean isBlocked = false;
            for (BlockedTime blockedTime : blockedTimes) {

                if (blockedTime == null)
                    continue;

                if (BlockedAdsUtils.isBlocked(blockedTime.getStartTimestamp(), blockedTime.getEndTimestamp())) {
                    isBlocked = true;
                    break;
                }
            }
            return isBlocked;
        }

    }
}
