/*
 * Helpers for configuration packages: deriving a configuration class name from its key, and
 * removing or promoting the current event's subpackage directories. The directory helpers return
 * without doing anything when EventsManager has no current event. Otherwise they resolve that
 * event's directories through PackageManager. The temporary directory is the current directory's
 * path with "_tmp" appended, a naming that deleteTmpAndUpdatePackageFiles and
 * renameTmpToCurrentPackageFile share.
 */
package com.sollezo.eventsmanager;

import com.sollezo.packagemanager.PackageManager;
import com.sollezo.utils.FileUtils;

import java.io.File;
import java.util.StringTokenizer;

public class ConfigurationUtils {

    /**
     * Maps a configuration key to its class name. Example: "android_app_i18n" ->
     * "com.sollezo.eventsmanager.configurations.AppI18nConfiguration". Every "android_" occurrence
     * is removed, not only a leading one. StringTokenizer skips empty segments, so each token has
     * at least one character to capitalise. A null key throws.
     */
    public static String getConfigurationClassName(String configKey) {
        StringBuilder className = new StringBuilder("com.sollezo.eventsmanager.configurations.");
        // For example, "android_app_config" becomes "app_config", which splits into "app" and
        // "config" and gives "…AppConfigConfiguration". A key made only of underscores yields no
        // tokens and just "…Configuration".
        configKey = configKey.replace("android_", "");
        StringTokenizer st = new StringTokenizer(configKey, "_");
        while (st.hasMoreElements()) {
            StringBuilder sb = new StringBuilder(st.nextToken());
            // Only the first character is upper-cased and the rest keeps its case, so "i18n"
            // becomes "I18n".
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            className.append(sb);
        }
        className.append("Configuration");
        return className.toString();
    }

    public static void deleteCurrentAndUpdatePackageFiles(String packageName) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return;
        }
        String eventId = currentEvent.getIdentifier();
        File currentPackagePath = PackageManager.getInstance().getSubpackageDirectory(eventId, packageName);
        File updatePackagePath = PackageManager.getInstance().getSubpackageUpdateDirectory(eventId, packageName);
        // Removes both the active and the update directories; a leftover _tmp directory stays.
        FileUtils.deleteRecursive(currentPackagePath);
        FileUtils.deleteRecursive(updatePackagePath);
    }

    public static void deleteTmpAndUpdatePackageFiles(String packageName) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return;
        }
        String eventId = currentEvent.getIdentifier();
        File currentPackagePath = PackageManager.getInstance().getSubpackageDirectory(eventId, packageName);
        File updatePackagePath = PackageManager.getInstance().getSubpackageUpdateDirectory(eventId, packageName);
        // The current directory is only used to build this path and is kept, unlike in
        // deleteCurrentAndUpdatePackageFiles.
        File tmpPackagePath = new File(currentPackagePath + "_tmp");
        FileUtils.deleteRecursive(tmpPackagePath);
        FileUtils.deleteRecursive(updatePackagePath);
    }

    public static void renameTmpToCurrentPackageFile(String packageName) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return;
        }
        String eventId = currentEvent.getIdentifier();
        File currentPackagePath = PackageManager.getInstance().getSubpackageDirectory(eventId, packageName);
        File tmpPackagePath = new File(currentPackagePath + "_tmp");
        // Moves the _tmp directory onto the current path. File.renameTo signals failure by
        // returning false rather than throwing, and that result is not examined here.
        tmpPackagePath.renameTo(currentPackagePath);
    }

}
