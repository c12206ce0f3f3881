/*
 * Holds the table banner ad of one event. Population reads an enabled flag, a link and the blocked
 * time spans from "config", and getImage decodes the image from "table_banner_ad.png" in
 * PackageManager on each call. Spans with a zero boundary are dropped, and the start and end of
 * each kept span are passed to BlockedAdsUtils.startTimer. isBlocked reports whether
 * BlockedAdsUtils.isBlocked holds for any stored span.
 */
package com.sollezo.eventsmanager.configurations;

import android.graphics.Bitmap;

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

public class TableBannerAdsConfiguration extends Configuration {

    public boolean enabled;
    public String link;
    public ArrayList<BlockedTime> blockedTimes;

    public TableBannerAdsConfiguration(String eventIdentifier) {
        blockedTimes = new ArrayList<>();

        setEventIdentifier(eventIdentifier);
        this.packageName = "android_table_banner_ads";
    }

    /**
     * Returns null when PackageManager has no file; otherwise it returns whatever
     * ImageUtils.getDecodedBitmapFromFile yields for the file's absolute path.
     */
    public Bitmap getImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "table_banner_ad.png");
        if (file != null) {
            String path = file.getAbsolutePath();

            return ImageUtils.getDecodedBitmapFromFile(path);
        }

        return null;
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

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null)
            return;

        JSONObject config = configuration.getJSONObject("config");

        // Both keys are optional here: a missing "enabled" means false and a missing "link" means
        // an empty string.
        enabled = false;
        if (config.has("enabled"))
            enabled = config.getBoolean("enabled");

        link = "";
        if (config.has("link"))
            link = config.getString("link");

        // The field list is replaced only when this key exists, so without it the spans from the
        // constructor or an earlier population remain. The local array shadows the field, which is
        // why the loop writes to this.blockedTimes explicitly.
        if (config.has("blocked_time_spans")) {
            blockedTimes = new ArrayList<>();
            JSONArray blockedTimes = config.getJSONArray("blocked_time_spans");

            for (int i = 0; i < blockedTimes.length(); i++) {
                JSONObject blockedTimeObject = blockedTimes.getJSONObject(i);

                if (blockedTimeObject == null)
                    continue;

                long startTime = blockedTimeObject.getLong("start_time");
                long endTime = blockedTimeObject.getLong("end_time");

                if (startTime == 0 || endTime == 0)
                    continue;

                BlockedTime blockedTime = new BlockedTime(startTime, endTime);
                this.blockedTimes.add(blockedTime);

                BlockedAdsUtils.startTimer(startTime);
                BlockedAdsUtils.startTimer(endTime);
            }
        }
    }
}
