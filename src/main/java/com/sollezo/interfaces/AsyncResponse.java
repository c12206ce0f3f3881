package com.sollezo.interfaces;

/**
 * One callback carries the output or an error message; the other signals completion without data.
 */
public interface AsyncResponse {

    /**
     * Called when the async task execution has finished
     *
     * @param output contains the AsyncTask response
     */
    void processAsyncResponseFinish(String output, String errorMessage);

    void onAsyncResponseProcessFinish();
}
