/*
 * Describes the splash screen of one event: whether it shows, for how long, its link, its
 * background colour, its image and the time spans in which it is blocked.
 * populateConfigurationValues fills the scalar fields and the blocked spans from the "config"
 * JSON, and passes each span's boundaries to BlockedAdsUtils.startTimer. Images are not stored.
 * Each getImage call looks up files in PackageManager under this event and package name and
 * decodes them anew, preferring a nine-patch file over a plain PNG for the requested orientation.
 * isBlocked then checks the stored spans with BlockedAdsUtils.isBlocked.
 */
package com.sollezo.eventsmanager.configurations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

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

public class SplashScreenConfiguration extends Configuration {

    public int backgroundColor;
    public int duration;
    public boolean enabled;
    public String link;
    /**
     * Starts empty from the constructor. Population replaces it with a fresh list only when the
     * JSON has "blocked_time_spans"; otherwise the earlier spans stay.
     */
    public ArrayList<BlockedTime> blockedTimes;

    public SplashScreenConfiguration(String eventIdentifier) {
        blockedTimes = new ArrayList<>();

        setEventIdentifier(eventIdentifier);
        this.packageName = "android_splash_screen";
    }

    public void addBlockedTime(BlockedTime blockedTime) {
        blockedTimes.add(blockedTime);
    }

    /**
     * Returns null only when PackageManager has no landscape nine-patch file. If the file exists
     * but decodes to null, createDrawable yields an empty BitmapDrawable instead.
     */
    public Drawable getNinePatchLandscapeImage(Context context) {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "nine_patch_splash_screen_landscape.9.png");
        if (file != null) {
            String path = file.getAbsolutePath();
            Bitmap bitmap = ImageUtils.getDecodedBitmapFromFile(path);

            return createDrawable(context, bitmap);
        } else {
            return null;
        }
    }

    public Drawable getNinePatchPortraitImage(Context context) {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "nine_patch_splash_screen.9.png");
        if (file != null) {
            String path = file.getAbsolutePath();
            Bitmap bitmap = ImageUtils.getDecodedBitmapFromFile(path);

            return createDrawable(context, bitmap);
        } else {
            return null;
        }
    }

    /**
     * Uses the bitmap's nine-patch chunk when NinePatch.isNinePatchChunk accepts it, so the image
     * stretches by its embedded patch data, with zero padding from the empty Rect. Otherwise the
     * bitmap is drawn as a plain BitmapDrawable. A null bitmap gives an empty drawable, never
     * null.
     */
    public Drawable createDrawable(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return new BitmapDrawable();
        } else {
            if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                return new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
            } else {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDuration() {
        return duration;
    }

    public Drawable getImage(Context context, boolean landscape) {
        if (!landscape) {
            return getPortraitImage(context);
        } else {
            return getLandscapeImage(context);
        }
    }

    /**
     * Prefers the nine-patch drawable. The plain "splash_screen_landscape.png" is still decoded
     * even when the nine-patch result wins, and it is returned only when no nine-patch file
     * exists. The result is null when neither file exists.
     */
    public Drawable getLandscapeImage(Context context) {
        Drawable landscape = getNinePatchLandscapeImage(context);
        Drawable fileDrawable = null;
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "splash_screen_landscape.png");
        if (file != null) {
            String path = file.getAbsolutePath();
            Bitmap bitmap = ImageUtils.getDecodedBitmapFromFile(path);
            fileDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return landscape == null ? fileDrawable : landscape;
    }

    public String getLink() {
        return link;
    }

    /**
     * Makes the same choice as getLandscapeImage, trying "nine_patch_splash_screen.9.png" first
     * and falling back to "splash_screen.png".
     */
    public Drawable getPortraitImage(Context context) {
        Drawable portrait = getNinePatchPortraitImage(context);
        Drawable fileDrawable = null;
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "splash_screen.png");
        if (file != null) {
            String path = file.getAbsolutePath();

            Bitmap bitmap = ImageUtils.getDecodedBitmapFromFile(path);
            fileDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return portrait == null ? fileDrawable : portrait;
    }

    /**
     * Returns true as soon as BlockedAdsUtils.isBlocked reports any non-null span as blocked; an
     * empty list gives false.
     */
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
        // Unlike the other options, "enabled" is required: getBoolean throws JSONException when it
        // is absent.
        enabled = config.getBoolean("enabled");

        link = "";
        if (config.has("link"))
            link = config.getString("link");

        duration = 0;
        if (config.has("duration"))
            duration = config.getInt("duration");

        // Color.parseColor throws IllegalArgumentException, not JSONException, for an unrecognised
        // colour string such as "#12345".
        backgroundColor = Color.WHITE;
        if (config.has("background_color")) {
            backgroundColor = Color.parseColor(config.getString("background_color"));
        }

        if (config.has("blocked_time_spans")) {
            blockedTimes = new ArrayList<>();
            // This local array shadows the field of the same name; addBlockedTime still writes to
            // the field list created just above.
            JSONArray blockedTimes = config.getJSONArray("blocked_time_spans");

            for (int i = 0; i < blockedTimes.length(); i++) {
                JSONObject blockedTimeObject = blockedTimes.getJSONObject(i);

                if (blockedTimeObject == null)
                    continue;

                long startTime = blockedTimeObject.getLong("start_time");
                long endTime = blockedTimeObject.getLong("end_time");

                // A span with a start or end of 0 is skipped and gets no timers, so
                // {"start_time":0,"end_time":1700} adds nothing.
                if (startTime == 0 || endTime == 0)
                    continue;

                BlockedTime blockedTime = new BlockedTime(startTime, endTime);
                addBlockedTime(blockedTime);

                // Both boundaries of each kept span go to BlockedAdsUtils.startTimer, and another
                // population calls startTimer for them again.
                BlockedAdsUtils.startTimer(startTime);
                BlockedAdsUtils.startTimer(endTime);
            }
        }
    }

}
