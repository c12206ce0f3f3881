package com.sollezo.interfaces;

/**
 * Only a failed email opt-out upload is reported, together with its error message.
 */
public interface SettingsPreferenceListener {

    /**
     * Called when there has been an error while
     * when trying to upload the new email opt-out preference
     */
    void onEmailOptOutFailed(String errorMessage);

}
