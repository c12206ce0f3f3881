/*
 * Supplies menu icons, loading a named image from the event's android_menu_icons package or, when
 * the package lacks it, the app's bundled drawable of the same name. populateConfigurationValues
 * only checks that a config object exists.
 */
package com.sollezo.eventsmanager.configurations;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sollezo.R;
import com.sollezo.eventsmanager.Configuration;
import com.sollezo.packagemanager.PackageManager;
import com.sollezo.utils.ImageUtils;

import java.io.File;

import org.json.JSONException;

public class MenuIconsConfiguration extends Configuration {
    public MenuIconsConfiguration(String eventIdentifier) {
        setEventIdentifier(eventIdentifier);
        this.packageName = "android_menu_icons";
    }

    /**
     * Any exception, including a name with no matching bundled drawable, ends in null rather than
     * propagating.
     */
    public Drawable getMenuItemIcon(Context context, String iconName) {
        try {
            File iconFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, iconName);

            // The fallback strips ".png" and finds the resource ID by reflection on R.drawable, so
            // "menu_icons_home_normal.png" looks up the field menu_icons_home_normal.
            if (iconFile == null) {
                // fall back to the bundled drawable with the same name
                return context.getResources().getDrawable(
                        R.drawable.class
                                .getField(iconName.replace(".png", ""))
                                .getInt(null));
            }

            // Decodes the file anew on each call; nothing is cached.
            return new BitmapDrawable(context.getResources(), ImageUtils.getDecodedBitmapFromFile(iconFile.getAbsolutePath()));
        }
        catch (Exception e) {
            return null;
        }
    }


    @Override
    public void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }

        // The returned object is not used; the call only makes population throw JSONException when
        // config is missing.
        configuration.getJSONObject("config");
    }
}
