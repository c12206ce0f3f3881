/*
 * Checks in the background whether the store listing shows a newer version than the installed app,
 * then broadcasts the answer. doInBackground first resolves storeUrl, then isUpdateAvailable
 * downloads the listing page, pulls the version text out with two regular expressions and compares
 * it as a number with the local version code or version name. onPostExecute puts the Boolean into
 * the success flag of a STORE_UPDATE BroadcastEvent. Every failure along the way yields false, so
 * a receiver cannot tell an error from no update.
 */
package com.sollezo.main.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.sollezo.ApplicationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.utils.BroadcastUtils;
import com.sollezo.utils.MainUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CheckStoreUpdateTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Holds the application context weakly; isUpdateAvailable returns false once it has been
     * collected.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Set by resolveStoreUrl and null until doInBackground runs.
     */
    public String storeUrl;

    public CheckStoreUpdateTask(final Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Returns capture group 1 of the first match, or null when nothing matches or the pattern does
     * not compile.
     */
    public final String findFirstGroup(final String pattern, final String content) {
        try {
            final Matcher matcher = Pattern.compile(pattern).matcher(content);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (final PatternSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final String fetchStoreVersion(String urlString) throws IOException {
        final StringBuilder buffer = new StringBuilder();
        URL url = new URL(urlString);
        // The connection is wrapped for Firebase Performance monitoring before use.
        URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        if (urlConnection == null) {
            return null;
        }
        urlConnection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
        // Lines are joined without separators, so the patterns below see the whole page as one
        // line.
        final BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        try {
            String buf;
            while ((buf = in.readLine()) != null) {
                buffer.append(buf);
            }
        } finally {
            in.close();
        }

        // First pass isolates the markup following the Current Version label; only its first
        // capture group is passed on.
        final String storeVersion = findFirstGroup("<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>", buffer.toString());
        if (storeVersion == null) {
            return null;
        }

        // Second pass takes the characters between htlgb"> and the next </s, which is the text the
        // caller parses.
        return findFirstGroup("htlgb\">([^<]*)</s", storeVersion);
    }

    public final String getStoreUrl() {
        return storeUrl;
    }

    public final boolean isUpdateAvailable() {
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }

        // Both local values are read as longs; the custom version name setting decides which of
        // them is compared.
        final long currentUpdateVersion = MainUtils.currentVersionCode(contextRef.get());
        final long versionName = MainUtils.currentVersionName(contextRef.get());
        boolean useVersionName = ApplicationManager.getInstance(contextRef.get()).isVersionNameCustom();
        try {
            final String rawVersionData = fetchStoreVersion(getStoreUrl());
            if (rawVersionData == null)
                return false;
            // The first two characters are dropped before parsing; if the rest is not a plain
            // number, as with .2.3 left from 1.2.3, NumberFormatException is caught below and the
            // result is false.
            final long storeUpdateVersion = Long.parseLong(rawVersionData.substring(2));

            // Return true in case version is greater than the current one
            if (useVersionName) {
                // For example, local 41 against store 42 reports an update, while equal values
                // report none.
                return versionName < storeUpdateVersion;
            } else {
                return currentUpdateVersion < storeUpdateVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void resolveStoreUrl() {
        storeUrl = "https://play.google.com/store/apps/details?id=" + MultiEventsApplication.getInstance().getApplicationPackage() + "&hl=en";
        // Testing mode replaces the package-based URL with a fixed listing, so the check runs
        // against that app instead.
        if (ApplicationManager.getInstance(contextRef.get()).isInTestingMode()) {
            storeUrl = "https://play.google.com/store/apps/details?id=de.sollezo.cmeforme&hl=en";
        }
    }

    @Override
    public Boolean doInBackground(String... params) {
        resolveStoreUrl();

        return isUpdateAvailable();
    }

    @Override
    public void onPostExecute(final Boolean success) {
        // success is never null here because isUpdateAvailable returns a primitive boolean that
        // gets boxed.
        BroadcastEvent broadcastEvent = new BroadcastEvent(BroadcastEvent.BroadcastEventAction.STORE_UPDATE);
        broadcastEvent.setSuccess(success);
        BroadcastUtils.sendBroadcastEvent(broadcastEvent);
    }
}
