package com.sollezo.interfaces;

/**
 * Notifies the listener after a scan is deleted; which scan is not passed.
 */
public interface EditScanListener {
    /**
     * Called when a scan has been deleted
     */
    void onScanDeleted();
}
