/*
 * Serves files from the app's cache directory to other apps as read-only file descriptors,
 * addressed by a content URI whose single path segment is the file name. onCreate stores the
 * authority string in the app's shared preferences, so the static getAuthority can hand it out
 * without a provider instance, and registers that authority in the matcher that openFile consults.
 * Only openFile does work; the database-style methods return 0 or null.
 */
package com.sollezo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.sollezo.ApplicationManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * ContentProvider for reading a cached file like a (user-)shared file.
 */
public class CachedFileProvider extends ContentProvider {
    /**
     * Returns null until onCreate has stored the authority under authorityPrefKey.
     */
    static public String getAuthority(Context context) {
        return ApplicationManager.getInstance(context).getAppSharedPreferences().getString(authorityPrefKey, null);
    }

    public static String authorityPrefKey = "SHARED_PREFS_CACHE_FILE_AUTHORITY";
    public UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        // Code 1 goes to any one-segment path under the authority; deeper paths stay NO_MATCH and
        // reach the default branch of openFile.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        setAuthority("com.sollezo.provider.CachedFileProvider");
        uriMatcher.addURI("com.sollezo.provider.CachedFileProvider", "*", 1);
        setUriMatcher(uriMatcher);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, @NotNull String mode) throws FileNotFoundException {
        Log.v("-openFile", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());
        switch (getUriMatcher().match(uri)) {
            case 1:
                if (getContext() == null) {
                        return null;
                }
                File cacheDir = getContext().getCacheDir();
                // For example, a uri whose last segment is report.pdf resolves to
                // cacheDir/report.pdf.
                String filePath = cacheDir + File.separator + uri.getLastPathSegment();
                File file = new File(filePath);
                // A segment that resolves outside the cache directory fails the same way as an
                // unmatched uri.
                if (!isInsideDirectory(cacheDir, file)) {
                    Log.v("-openFile", "Unsupported uri: '" + uri + "'.");
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                // The file is opened read-only whatever mode was requested, and a missing file
                // makes open throw FileNotFoundException.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            default:
                Log.v("-openFile", "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve "..", "." and symbolic links before the prefix test, and the
            // trailing separator keeps a sibling such as /data/cache2/x from passing as inside
            // /data/cache. An IOException while resolving counts as outside.
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void setAuthority(String name) {
        ApplicationManager.getInstance(getContext()).getAppSharedPreferences().edit().putString(authorityPrefKey, name).apply();
    }

    public final UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    public void setUriMatcher(UriMatcher uriMatcher) {
        this.uriMatcher = uriMatcher;
    }

    // Not needed methods (only for file sharing, no database access)
    @Override
    public int delete(@NotNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NotNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NotNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(@NotNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(@NotNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
