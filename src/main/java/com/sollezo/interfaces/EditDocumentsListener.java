package com.sollezo.interfaces;

import com.sollezo.listview.ListViewFragment;

/**
 * Passes the chosen document action to the listener.
 */
public interface EditDocumentsListener {
    /**
     * Called when a document action has been selected
     */
    void onDocumentAction(ListViewFragment.DocumentsAction action);
}
