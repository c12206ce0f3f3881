/*
 * Fetches the user's scan list in the background with a conditional GET and stores each returned
 * scan through ScansQueries. doInBackground runs requestScansList, which fills the response code
 * and body fields, then processResponseCode and parseScansList, which read those fields and set
 * result. onPostExecute broadcasts LIST_SCANS_FINISHED with that result. The new etag is saved
 * through ScansManager only after a full parse.
 */
package com.sollezo.scan.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.scan.ScanUtils;
import com.sollezo.scan.ScansManager;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.utils.BroadcastUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchScansListTask extends AsyncTask<Void, Void, Void>{

    public final WeakReference<Context> contextReference;

    /**
     * The connection is kept as a field so that parseScansList can read the Etag response header
     * after the request has finished.
     */
    public HttpURLConnection connection = null;

    /**
     * requestScansList fills the response body only for a 200 response, so for every other code it
     * stays null.
     */
    public String responseBody = null;
    public int responseCode = 0;

    public String etag;

    /**
     * The result stays Undefined until doInBackground runs, and every path through it then sets
     * Succeeded or RequestFailed.
     */
    public NetworkingConstants.NetworkResult result = NetworkingConstants.NetworkResult.Undefined;

    public FetchScansListTask(Context context, String etag){
        this.contextReference = new WeakReference<>(context);
        this.etag = etag;
    }

    /**
     * A 200 is parsed, and a 304 counts as success with nothing stored, because the local list is
     * already current. Any other code, for example 401, becomes RequestFailed.
     */
    public final void processResponseCode() throws JSONException{
        switch(this.responseCode){
            case HttpURLConnection.HTTP_OK:
                this.parseScansList();
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                this.result = NetworkingConstants.NetworkResult.Succeeded;
                break;
            default:
                this.result = NetworkingConstants.NetworkResult.RequestFailed;
                break;
        }
    }

    public final void parseScansList() throws JSONException{

        // The result is set to failure first, so an early return or a thrown JSONException leaves
        // RequestFailed. Only reaching the end of the method marks success.
        this.result = NetworkingConstants.NetworkResult.RequestFailed;
        if(this.responseBody == null){
            return;
        }

        String newEtag = this.connection != null ? this.connection.getHeaderField("Etag") : null;

        // Parsing is skipped when the server returns the etag that was sent. An empty sent etag
        // always parses. The new etag is saved only after every scan is stored, so a parse that
        // throws keeps the old etag and the next fetch gets the list again.
        if(TextUtils.isEmpty(etag) || !this.etag.equals(newEtag)){
            //We are fetching a new scan list
            JSONObject responseJSON = new JSONObject(this.responseBody);
            JSONArray scansArray = responseJSON.getJSONArray("scans");

            JSONObject scanJSON;
            Scan scan;

            for(int i = 0; i < scansArray.length(); i++){
                scanJSON = scansArray.getJSONObject(i);
                // A null etag is passed here because per-scan etags come only from the single-scan
                // details request.
                scan = ScanUtils.getScanFromJSON(this.contextReference.get(), scanJSON, null);
                ScansQueries.getInstance(this.contextReference.get()).insertOrUpdateScan(scan);
            }
            ScansManager.getInstance(this.contextReference.get()).setScansListEtag(newEtag);
        }
        this.result = NetworkingConstants.NetworkResult.Succeeded;
    }

    /**
     * Fetch user's  scans from server
     *
     * @return false if the request threw an exception
     */
    public final boolean requestScansList(){
        String strUrl = String.format("%s/v1/networks/%s/globit_scans", AppConfigurationProvider.getNetworkApiHost(), AppConfigurationProvider.getNetworkApiKey());

        boolean isSucceeded = true;
        try{
            URL url = new URL(strUrl);

            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestProperty("User-Agent", "Mozilla/4.0");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Encoding", "UTF-8");
            connection.setRequestProperty("X-Session-Token", NetworkingManager.getInstance(this.contextReference.get()).getSessionToken());
            connection.setRequestProperty("X-Client-Language", LocalizationManager.getDeviceLanguage());
            // This sends the etag saved from the last full fetch, so the server can answer 304
            // when the list is unchanged.
            connection.setRequestProperty("If-None-Match", this.etag);

            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();

            //Response Code
            if(connection != null){
                responseCode = connection.getResponseCode();
            }

            //Response message
            if(responseCode == HttpURLConnection.HTTP_OK){
                if(connection != null){
                    InputStream inputStream = connection.getInputStream();
                    responseBody = NetworkingUtils.getResponseMessageFromInputStream(inputStream);
                }
                isSucceeded = true;
            }else{
                // Any response code counts as a completed request. processResponseCode then sorts
                // success from failure, so only a thrown exception returns false.
                isSucceeded = true;

            }
        }catch(Exception e){
            isSucceeded = false;
            e.printStackTrace();
        }finally{
            if(connection != null){
                connection.disconnect();
            }
        }
        return isSucceeded;
    }

    @Override
    public Void doInBackground(Void... voids){
        try{
            // The outer catch turns parse errors into RequestFailed, for example a 200 body that
            // has no "scans" array.
            if(this.requestScansList()){
                this.processResponseCode();
            }else{
                this.result = NetworkingConstants.NetworkResult.RequestFailed;
            }
        }catch(Exception e){
            this.result = NetworkingConstants.NetworkResult.RequestFailed;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void nothing){
        super.onPostExecute(nothing);
        // This runs on the main thread and broadcasts for every outcome, including Undefined if
        // the task never set a result.
        BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.LIST_SCANS_FINISHED, result);
    }
}
