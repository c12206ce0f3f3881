/*
 * Runs a background GET to the network's attendee_download endpoint, authenticated with the
 * session token. It reports only whether the server answered with status 200; the response body is
 * never read. The task holds its Context weakly, so it does not keep that context alive. When the
 * request finishes, the result is posted on the event bus as an ATTENDEE_DOWNLOAD_DATA broadcast
 * event.
 */
package com.sollezo.nativenetworking.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.utils.BroadcastUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAttendeeDataTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Weak so a finished screen can be collected; get() may return null by the time the task runs.
     */
    public final WeakReference<Context> contextRef;

    public DownloadAttendeeDataTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override public Boolean doInBackground(Void... v) {
        return downloadAttendeeData();
    }

    /**
     * AsyncTask calls this on the main thread with the value from doInBackground.
     */
    @Override public void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // notify event bus of result
        BroadcastEvent broadcastEvent = new BroadcastEvent();
        broadcastEvent.setBroadcastEventAction(BroadcastEvent.BroadcastEventAction.ATTENDEE_DOWNLOAD_DATA);
        broadcastEvent.setSuccess(success);
        BroadcastUtils.sendBroadcastEvent(broadcastEvent);
    }

    public final boolean downloadAttendeeData() {

        Context context = contextRef.get();
        boolean result = false;
        HttpURLConnection connection = null;
        try {
            String networkApiHost = AppConfigurationProvider.getNetworkApiHost();
            String networkApiKey = AppConfigurationProvider.getNetworkApiKey();
            String urlString = String.format("%s/v1/networks/%s/attendee_download/", networkApiHost, networkApiKey);
            URL url = new URL(urlString);

            // Wrapped for Firebase Performance Monitoring so the request's timing is recorded.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestProperty("User-Agent", "Mozilla/4.0");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Encoding", "UTF-8");
            connection.setRequestProperty("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
            connection.setRequestProperty("X-Client-Language", LocalizationManager.getDeviceLanguage());
            connection.setDoInput(true);
            connection.setDoOutput(false);

            connection.connect();

            // getResponseCode blocks until the status line arrives.
            int responseCode = connection.getResponseCode();

            // Only exactly 200 counts as success; for example, 204 or 302 yields false.
            result = (responseCode == 200);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on success and on failure, releasing the connection whenever one was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }
}
