/*
 * Downloads every map image referenced in the location table into the event assets folder.
 * onPreExecute, on the UI thread, queries the non-empty original map URLs into pendingUrls;
 * doInBackground then fetches them one after another, skipping files already on disk. The task
 * returns no result and does nothing extra after executing.
 */
package com.sollezo.main.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

public class DownloadMapAssetsTask extends AsyncTask<String, Long, String> {

    public final WeakReference<Context> contextRef;
    /**
     * Filled only in onPreExecute; a URL listed twice is normally skipped the second time because
     * its file already exists.
     */
    public Vector<String> pendingUrls;

    public DownloadMapAssetsTask(final Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public final void downloadAsset(String url) {
        if (url == null) {
            return;
        }
        // The local name is derived from the URL, so the same URL always maps to the same file,
        // which serves as the cache check.
        String currentFileName = DocumentUtils.getFinalFilePath(url);
        File eventAssetsFile = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + currentFileName);

        // Check if file exists before downloading it
        if (eventAssetsFile.exists()) {
            if (eventAssetsFile.length() > 0) {
                return;
            } else { // If file has zero size, delete zero-size file
                eventAssetsFile.delete();
            }
        }

        try {
            // Without a parent directory there is nowhere to create the file, so the asset is
            // skipped silently.
            if (eventAssetsFile.getParentFile() == null) {
                return;
            }
            eventAssetsFile.getParentFile().mkdirs();
            // An empty file is created before saving; if the save leaves it empty, the next run
            // deletes it and downloads again.
            eventAssetsFile.createNewFile();

            // Failures only print the stack trace, and downloadAllAssets continues with the next
            // URL.
            DocumentUtils.saveUrlToFile(contextRef.get(), url, eventAssetsFile, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void downloadAllAssets() {
        if (pendingUrls == null) {
            return;
        }

        if (pendingUrls.size() == 0) {
            return;
        }

        for (String url : pendingUrls) {
            downloadAsset(url);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        String[] queryColumns = {EntityColumns.MAP_ORIGINAL_FULL_URL};
        // length() of NULL is NULL and of an empty string is 0, so rows without a map URL are
        // never queued.
        String whereQuery = "length(" + EntityColumns.MAP_ORIGINAL_FULL_URL + ")>0";
        Cursor cursor = DBQueriesProvider.getLocationQuery(contextRef.get(), queryColumns, whereQuery, null).toCursor(contextRef.get());
        pendingUrls = new Vector<>();

        if (cursor == null) {
            return;
        }

        // An empty result closes the cursor and leaves pendingUrls empty, which downloadAllAssets
        // treats as nothing to do.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        do {
            pendingUrls.add(cursor.getString(0));
        } while (cursor.moveToNext());

        cursor.close();
    }

    @Override
    public String doInBackground(String... params) {
        downloadAllAssets();
        return null;
    }

    @Override
    public void onPostExecute(final String result) {
        super.onPostExecute(result);
    }
}
