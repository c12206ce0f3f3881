package com.sollezo.interfaces;

/**
 * Notifies the listener after a message is deleted; which message is not passed.
 */
public interface InboxDeleteMessagesListener {

    /**
     * Called when a message has been deleted
     */
    void onMessageDeleted();
}
