/*
 * Runs a bulk document operation on a background thread and reports one boolean outcome to a
 * listener. doInBackground checks the uuid list and the action. For SHARE or DOWNLOAD it passes
 * the uuids to downloadPendingDocuments, which calls downloadDocument for each shareable document
 * not yet on disk. DELETE does no work here and reports success. The context is held only weakly,
 * so each helper call reads contextRef again and may get null once the context is gone.
 */
package com.sollezo.documents;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.interfaces.DocumentsDownloadListener;
import com.sollezo.listview.ListViewFragment;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.utils.DocumentUtils;
import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BulkDocumentDownloadAsyncTask extends AsyncTask<Void, Void, Boolean> {
    public final WeakReference<Context> contextRef;
    public final DocumentsDownloadListener listener;
    public final ListViewFragment.DocumentsAction action;
    public final ArrayList<String> documentUuids;

    public BulkDocumentDownloadAsyncTask(Context context,
                                         DocumentsDownloadListener listener,
                                         ArrayList<String> documentUuids,
                                         ListViewFragment.DocumentsAction action) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.documentUuids = documentUuids;
        this.action = action;
    }

    public final void notifyCanceled() {
        if (listener == null) {
            return;
        }
        listener.onDocumentsDownloadCanceled();
    }

    /**
     * Reads the document's first database row and resolves its full URL to a path under the event
     * assets storage directory, then saves the URL's content there. A file that already exists
     * counts as success with no download. A missing row, or a file with no parent directory,
     * returns false. On any exception the file is deleted so that a later call's exists() check
     * does not treat a partial file as finished, and false is returned.
     */
    public final boolean downloadDocument(String uuid) {
        String meglink = MeglinkUtils.getDetailViewMeglink(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT, uuid);
        LoggingUtils.logEvent(contextRef.get(), null, "navigation", "switch_to_screen", meglink);

        ContentValues contentValues = DBQueriesProvider.getDocumentFirstRowQuery(contextRef.get(), uuid)
                .toContentValues(contextRef.get());

        if (contentValues == null) {
            return false;
        }

        String url = contentValues.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
        String path = DocumentUtils.getFinalFilePath(url);

        File file = new File(StorageUtils.getInstance().getEventAssetsStoragePath() + "/" + path);
        boolean success = false;

        try {
            if (file.exists()) {
                return true;
            }

            if (file.getParentFile() == null) {
                return false;
            }

            file.getParentFile().mkdirs();
            // The empty file exists before saveUrlToFile runs, which is why the catch block must
            // remove it on failure.
            file.createNewFile();

            DocumentUtils.saveUrlToFile(contextRef.get(), url, file, uuid);
            success = true;
        } catch (Exception e) {
            if (file.exists()) {
                file.delete();
            }

            e.printStackTrace();
        }

        return success;
    }

    /**
     * Skips documents that cannot be shared or are already downloaded, and stops at the first
     * failed download. Documents that are all there already count as a success.
     */
    public final boolean downloadPendingDocuments() {

        boolean success = true;

        for (String uuid : documentUuids) {
            if (!DocumentUtils.canShareDocument(contextRef.get(), uuid)) {
                continue;
            }
            if (DocumentUtils.isDocumentDownloaded(contextRef.get(), uuid)) {
                continue;
            }
            success = downloadDocument(uuid);
            if (!success) {
                return false;
            }
        }

        return success;
    }

    public final void notifyFinished(boolean bulkDocumentDownloadSuccessful) {
        if (listener == null) {
            return;
        }
        listener.onDocumentsDownloadFinished(bulkDocumentDownloadSuccessful, action);
    }

    @Override
    public void onCancelled() {
        // AsyncTask skips onPostExecute after cancellation, so in that case the listener gets only
        // onDocumentsDownloadCanceled.
        notifyCanceled();
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // A null or empty uuid list, or a null action, returns null rather than false;
        // onPostExecute turns null into an unsuccessful finish.
        if (documentUuids == null) {
            return null;
        }

        if (documentUuids.size() == 0) {
            return null;
        }

        boolean success = false;

        if (action == null) {
            return null;
        }

        // SHARE takes the same path as DOWNLOAD, so every shareable document is fetched first. Any
        // action not listed leaves success false.
        switch (action) {
            case SHARE:
            case DOWNLOAD:
                success = downloadPendingDocuments();
                break;
            case DELETE:
                success = true;
                break;
            default:
                break;
        }

        return success;
    }

    @Override
    public void onPostExecute(Boolean success) {
        // Boolean.TRUE.equals maps the null result for invalid input to false without unboxing a
        // null.
        notifyFinished(Boolean.TRUE.equals(success));
    }
}
