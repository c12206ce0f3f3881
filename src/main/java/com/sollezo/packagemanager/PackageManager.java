/*
 * Manages content packages on disk under a root directory supplied by the caller. It resolves
 * package and subpackage paths, reads a subpackage's config.json, and unpacks .tar, .gz and
 * .tar.gz archives, deleting each archive after unpacking. Extraction broadcasts start and finish
 * events keyed by package name, and root extractions also unpack nested event archives.
 * extractAppPackage backs up the app content folder, installs the new archive, and restores the
 * backup if installing reports failure. extractPackagesBundleToDirectory unpacks a bundle, then
 * extracts the archives that match upcoming events while updating each event's content status.
 * setPackagesRootDirectory must be called before the path methods, which all build on that root.
 */
package com.sollezo.packagemanager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.FileUtils;
import com.sollezo.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class PackageManager {

    public File packagesRootDirectory;
    /**
     * Holds the context weakly, so this long-lived singleton does not keep an activity from being
     * collected.
     */
    public WeakReference<Context> mActivityRef;
    public static PackageManager instance;

    /**
     * Created on the first call; every later call returns the same object, so state set through
     * the setters is shared by all callers.
     */
    public static PackageManager getInstance() {
        if (instance == null) {
            instance = new PackageManager();
        }
        return instance;
    }


    public void setContext(Context context) {
        mActivityRef = new WeakReference<Context>(context);
    }

    public void setPackagesRootDirectory(File packagesRoot) {
        this.packagesRootDirectory = packagesRoot;
    }

    /**
     * Builds <root>/<package>/<subpackage>.update, e.g. package "p" and subpackage "s" give
     * root/p/s.update. Any existing folder there is deleted first so the caller gets an empty one,
     * and mkdirs also creates missing parents.
     */
    public File createSubpackageUpdateDirectory(String packageName, String subpackageName) {
        File parentDirectory = new File(this.packagesRootDirectory, packageName);
        File directory;

        directory = new File(parentDirectory, subpackageName + ".update");
        if (directory.exists()) {
            FileUtils.deleteRecursive(directory);
        }
        directory.mkdirs();

        return directory;
    }

    /**
     * Same path as createSubpackageUpdateDirectory, but it neither creates nor clears the folder.
     */
    public File getSubpackageUpdateDirectory(String packageName, String subpackageName) {
        File parentDirectory = new File(this.packagesRootDirectory, packageName);
        File directory;

        directory = new File(parentDirectory, subpackageName + ".update");

        return directory;
    }

    public File getPackageDirectory(String packageName) {
        File packageDirectory = new File(this.packagesRootDirectory, packageName);
        return packageDirectory;
    }

    public File getSubpackageDirectory(String packageName, String subpackageName) {
        File parentDirectory = new File(this.packagesRootDirectory, packageName);
        File directory;

        directory = new File(parentDirectory, subpackageName);

        return directory;
    }

    /**
     * Reads <root>/<package>/<subpackage>/config.json line by line, rejoining lines with "\n"
     * before parsing. Returns null if the file is missing or if reading or parsing throws.
     */
    public JSONObject getSubpackageConfiguration(String packageName, String subpackageName) {
        String filePath = this.packagesRootDirectory + File.separator + packageName + File.separator + subpackageName + File.separator + "config.json";
        File file = new File(filePath);

        if (file.exists()) {
            try {

                FileInputStream inputStream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
                reader.close();
                inputStream.close();
                return new JSONObject(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null instead of a File when the path does not exist, so callers must check before
     * use.
     */
    public File getFile(String packageName, String subpackage, String filename) {
        String filePath = this.packagesRootDirectory + File.separator + packageName + File.separator + subpackage + File.separator + filename;
        File file = new File(filePath);

        if (file.exists() == false) {
            return null;
        }
        return file;
    }

    /**
     * Both broadcasts carry the name derived from the source file, e.g. "expo.tar.gz" gives
     * "expo". The finish broadcast is sent whatever extractArchive returns, because that result is
     * not checked here.
     */
    public void extractPackageToDirectory(File source, File destination, boolean isRoot) {
        String packageName = getPackageNameFromFile(source);

        Bundle data = new Bundle();
        data.putString("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageName);
        BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.EXTRACT_PACKAGE_STARTED, data);
        extractArchive(source, destination);

        // For root packages, nested archives inside destination/<packageName> are unpacked after
        // the main archive.
        if (isRoot) {
            extractEventPackages(source, destination);
        }

        data = new Bundle();
        data.putString("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageName);
        BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.EXTRACT_PACKAGE_FINISHED, data);
    }

    /**
     * Lists destination/<name from source>; requireNonNull throws NullPointerException if that
     * folder cannot be listed. It collects the visible .tar and .gz files first, then extracts
     * each one into the same folder, where extractArchive deletes it.
     */
    public static void extractEventPackages(File source, File destination) {
        String packageName = getPackageNameFromFile(source);
        File directory = new File(destination + File.separator + packageName);
        ArrayList<File> eventsPackages = new ArrayList<>();
        for (File eventPackage: Objects.requireNonNull(directory.listFiles())) {
            if (eventPackage.isFile()) {
                if (!eventPackage.isHidden()) {
                    // A ".tar.gz" name also matches through its ".gz" ending.
                    if (eventPackage.getName().endsWith(".tar") || eventPackage.getName().endsWith(".gz")) {
                        eventsPackages.add(eventPackage);
                    }
                }
            }
        }

        for (File eventPackage: eventsPackages) {
            extractArchive(eventPackage, directory);
        }
    }

    /**
     * For subpackage "app", the live folder is content/app, the archive is content/app.tar.gz and
     * the backup is content/app_tmp. If copying to the backup fails, the backup is removed and
     * false is returned with the live folder untouched.
     */
    public boolean extractAppPackage(String subpackageId) {
        try {
            File appDir = new File(StorageUtils.getInstance().getAppContentStoragePath() + "/" + subpackageId);
            File packageFile = new File(StorageUtils.getInstance().getAppContentStoragePath(),subpackageId + ".tar.gz");

            if (!appDir.exists()) {
                appDir.mkdir();
            }

            File tmpDir = new File(appDir + "_" + "tmp");

            if (FileUtils.copyFolder(appDir,tmpDir)!=true) {
                FileUtils.deleteRecursive(tmpDir);
                return false;
            } else {
                // The live folder is removed before installing, so the archive unpacks into an
                // empty location.
                FileUtils.deleteRecursive(appDir);
                // On failure, the archive and any partial folder are removed and the backup is
                // renamed back; the return value is whether that rename succeeded.
                if (installPackageFile(packageFile)!=true) {
                    FileUtils.deleteRecursive(packageFile);
                    FileUtils.deleteRecursive(appDir);
                    boolean reNamed;
                    reNamed = tmpDir.renameTo(appDir);
                    return reNamed;
                } else {
                    // On success the backup is no longer needed and is removed.
                    FileUtils.deleteRecursive(tmpDir);
                    //zasoby aplikacji nadpisane
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Extracts into the app content storage root with isRoot false, so nested archives are
     * skipped. Returns true whenever no exception escapes, whatever extractArchive reported.
     */
    public static boolean installPackageFile(File packageFile) {

        try {

            File directory = new File(StorageUtils.getInstance().getAppContentStoragePath());
            PackageManager.getInstance().extractPackageToDirectory(packageFile,directory,false);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Runs two stages with separate error logging and returns false if either throws; the first
     * stage already deletes the bundle archive.
     */
    public boolean extractPackagesBundleToDirectory(File archivePath, File destinationPath) {
        try {
            extractArchive(archivePath, destinationPath);
        } catch (Exception ex) {
            OnScreenLogging.logOnScreen("Error extracting packages bundle root archive");
            Log.i("LOG: ", "Error extracting packages bundle root archive");
            ex.printStackTrace();
            return false;
        }

        try {
            // Event content is expected in an android_events_content folder inside the
            // destination.
            File eventsContentDir = new File(destinationPath.getAbsolutePath().concat("/android_events_content"));
            extractUpcomingEventPackages(destinationPath, eventsContentDir);
        } catch (Exception ex) {
            OnScreenLogging.logOnScreen("Error unziping and extracting bundle event packages. (The app did not crash.)");
            Log.i("LOG: ", "Error unziping and extracting bundle event packages. (The app did not crash.)");
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Suffixes are checked longest first, so "a.tar.gz" yields "a" rather than "a.tar". replace
     * removes every occurrence of the suffix text, not only the ending. Names with none of these
     * suffixes give null.
     */
    public static String getPackageNameFromFile(File file) {
        if (file.getName().endsWith(".tar.gz")) {
            return file.getName().replace(".tar.gz", "");
        } else if (file.getName().endsWith(".gz")) {
            return file.getName().replace(".gz", "");
        } else if (file.getName().endsWith(".tar")) {
            return file.getName().replace(".tar", "");
        } else {
            return null;
        }
    }

    /**
     * A .gz source is gunzipped into destination and deleted, and the tar is then expected at the
     * source path without ".gz", e.g. /d/a.tar.gz gives /d/a.tar. A plain .tar skips that step.
     * Returns false if gunzip or that deletion fails.
     */
    public static boolean extractArchive(File source, File destination) {
        if (source == null) {
            return false;
        }

        if (source.getName().endsWith(".gz")) {
            if (FileUtils.unGzip(source, destination)) {
                // replace strips every ".gz" in the absolute path, including any in folder names.
                String targetPath = source.getAbsolutePath().replace(".gz", "");

                if (FileUtils.deleteFile(source)) {
                    source = new File(targetPath);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        if (FileUtils.unTar(source, destination) == false) {
            // The source is deleted whether or not untar succeeds, and the result reflects only
            // the deletion.
            return source.delete();
        } else {
            return FileUtils.deleteFile(source);
        }
    }

    /**
     * First merges android_events_content into the parent folder and removes it. Then, for each
     * upcoming event, it extracts the archives whose name up to the first dot equals the event
     * identifier, ignoring case; e.g. "Expo.tar.gz" matches an event identified "expo".
     */
    public final void extractUpcomingEventPackages(File parentDirectory, File eventsContentDirectory) {
        File[] contentDirectoryFiles;

        if (eventsContentDirectory == null) {
            return;
        }

        if (eventsContentDirectory.exists()) {
            FileUtils.copyFolder(eventsContentDirectory, parentDirectory);
            FileUtils.deleteRecursive(eventsContentDirectory);
        }

        // The listing is taken once, before any extraction, so files created by extracting are not
        // revisited; requireNonNull below throws if the parent folder cannot be listed.
        contentDirectoryFiles = parentDirectory.listFiles();

        for (Event event : EventsManager.getInstance().getUpComingEvents()) {
            if (event == null) {
                continue;
            }

            for (File file : Objects.requireNonNull(contentDirectoryFiles)) {
                if (file == null) {
                    continue;
                }

                if (file.isFile()) {
                    if (!file.isHidden()) {
                        if (file.getName().endsWith(".tar") || file.getName().endsWith(".gz")) {
                            String identifier = file.getName().substring(0, file.getName().indexOf("."));

                            if (event.getIdentifier().equalsIgnoreCase(identifier)) {
                                // Extraction is reported as a download: Downloading with progress
                                // 0 and a start broadcast before, then ContentOnDevice and a
                                // finish broadcast after.
                                event.setContentStatus(Event.EventContentStatus.Downloading);
                                event.setDownloadProgress(0f);

                                Bundle data = new Bundle();
                                data.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
                                BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_STARTED, data);

                                // isRoot is true, so archives nested inside the event's extracted
                                // folder are unpacked too.
                                extractPackageToDirectory(file, parentDirectory, true);

                                event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
                                event.setDownloadProgress(0f);

                                data = new Bundle();
                                data.putString("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
                                BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.DOWNLOAD_EVENT_CONTENT_FINISHED, data);
                            }
                        }
                    }
                }
            }
        }

    }
}
