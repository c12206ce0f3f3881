/*
 * Posts the device ID and a list of scans to the scan endpoint, then stores each scan object the
 * server returns through ScansQueries. ScansManager.startNewScanCallTask starts it with the scans
 * whose details are missing. doInBackground goes from sendScanIds, which fills the response
 * fields, to processResponseCode and parseScansResponse. onPostExecute broadcasts
 * NEW_SCANS_FINISHED with the result.
 */
package com.sollezo.scan.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.sollezo.Installation;
import com.sollezo.LocalizationManager;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.scan.ScanUtils;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.utils.BroadcastUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"device_id":"abcd-dcba","scans":[{"scan_id":"1234567890", "scan_timestamp":1531565003}, {"scan_id":"1234567890", "scan_timestamp":1531565003}]}
 **/
public class NewScanIDTask extends AsyncTask<Void, Void, Void> {

    public final WeakReference<Context> contextReference;

    /**
     * The list is read on the background thread by buildRequestBody, so it should not be changed
     * after the task starts.
     */
    public ArrayList<Scan> scans;

    public HttpURLConnection connection = null;

    public String responseBody = null;
    public int responseCode = 0;

    public NetworkingConstants.NetworkResult result = NetworkingConstants.NetworkResult.Undefined;

    public NewScanIDTask(Context context, ArrayList<Scan> scans) {
        this.contextReference = new WeakReference<>(context);
        this.scans = scans;
    }

    public final JSONObject buildRequestBody() throws JSONException{
        JSONObject body = new JSONObject();
        body.put("device_id", Installation.id(this.contextReference.get()));

        JSONArray scansArray = new JSONArray();

        JSONObject scanObject;
        for(Scan scan : this.scans){
            scanObject = new JSONObject();
            scanObject.put("scan_id", scan.getScanID());
            // Local timestamps in milliseconds become whole seconds by integer division, so
            // 1531565003999 is sent as 1531565003.
            scanObject.put("scan_timestamp", scan.getScanTimestamp() / 1000);
            scansArray.put(scanObject);
        }
        body.put("scans", scansArray);
        return body;
    }

    /**
     * Only a 200 is parsed. Any other code becomes RequestFailed, and its body was never read
     * anyway.
     */
    public final void processResponseCode() throws JSONException{
        if (this.responseCode == HttpURLConnection.HTTP_OK) {
            this.parseScansResponse();

        } else {
            this.result = NetworkingConstants.NetworkResult.RequestFailed;
        }
    }

    public final void parseScansResponse() throws JSONException{
        // The result is preset to failure, so a null body or a thrown JSONException leaves
        // RequestFailed.
        this.result = NetworkingConstants.NetworkResult.RequestFailed;
        if (this.responseBody == null) {
            return;
        }

        JSONObject responseJSON = new JSONObject(this.responseBody);
        JSONArray scansArray = responseJSON.getJSONArray("scans");
        JSONObject jsonObject;
        Scan scan;
        for(int i = 0; i < scansArray.length(); i++){
            jsonObject = scansArray.getJSONObject(i);
            scan = ScanUtils.getNewScanFromJSON(this.contextReference.get(), jsonObject);
            // If a later element throws, the loop stops but scans already inserted remain in the
            // database.
            ScansQueries.getInstance(this.contextReference.get()).insertOrUpdateScan(scan);
        }

        this.result = NetworkingConstants.NetworkResult.Succeeded;
    }

    public final boolean sendScanIds() throws JSONException{

        String strUrl = String.format("%s/v1/networks/%s/globit_scans", AppConfigurationProvider.getNetworkApiHost(), AppConfigurationProvider.getNetworkApiKey());

        // The body is built outside the try, so a JSONException here goes straight to
        // doInBackground's catch instead of being turned into false.
        JSONObject body = this.buildRequestBody();

        boolean isSucceeded = false;
        try {

            URL url = new URL(strUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestProperty("User-Agent", "Mozilla/4.0");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Encoding", "UTF-8");
            connection.setRequestProperty("X-Session-Token", NetworkingManager.getInstance(this.contextReference.get()).getSessionToken());
            connection.setRequestProperty("X-Client-Language", LocalizationManager.getDeviceLanguage());

            connection.setDoOutput(true);
            connection.setDoInput(true);

            // The body is written before connect(). Opening the output stream already connects, so
            // the later connect() call does nothing more.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(body.toString());
            writer.flush();
            writer.close();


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
            }
            // Any response code reaches this line. Only an exception makes the method return
            // false.
            isSucceeded = true;
        }
        catch(Exception e) {
            isSucceeded = false;
            e.printStackTrace();
        }
        finally { if (connection != null) { connection.disconnect();} }
        return isSucceeded;
    }


    @Override
    public Void doInBackground(Void... voids){

        // With a null list the result stays Undefined, and with an empty list it is Succeeded with
        // no request sent. The broadcast is sent in both cases.
        if(this.scans == null){
            this.result = NetworkingConstants.NetworkResult.Undefined;
            return null;
        }else if(this.scans.size() == 0){
            this.result = NetworkingConstants.NetworkResult.Succeeded;
            return null;
        }

        try{
            // When the request throws, sendScanIds returns false and the result is RequestFailed.
            if(this.sendScanIds()){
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
        // This runs on the main thread after doInBackground and reports every result, including
        // Undefined.
        BroadcastUtils.sendBroadcastWithResult(BroadcastEvent.BroadcastEventAction.NEW_SCANS_FINISHED, this.result);
    }
}
