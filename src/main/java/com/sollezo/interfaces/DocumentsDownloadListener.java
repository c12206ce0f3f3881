package com.sollezo.interfaces;

import com.sollezo.listview.ListViewFragment;

/**
 * Finish and cancel are separate callbacks; only the finish callback carries the success flag and
 * the action that ran.
 */
public interface DocumentsDownloadListener {

    /**
     * Called when downloading the documents has finished
     *
     * @param success true if the download was successful
     * @param action DownloadDocuments
     */
    void onDocumentsDownloadFinished(boolean success, ListViewFragment.DocumentsAction action);

    /**
     * Called when downloading the documents has been canceled
     */
    void onDocumentsDownloadCanceled();
}
