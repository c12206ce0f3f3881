/*
 * Builds a Volley GET for one scan's details at the scan's URL, sending session, language and
 * If-None-Match headers. parseNetworkResponse stores the returned scan, with its new etag, through
 * ScansQueries unless the server returns the same etag that was sent. It then hands the parsed
 * response on to the listener.
 */
package com.sollezo.scan.communication;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.CustomJsonObjectRequest;
import com.sollezo.scan.ScanUtils;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanDetailsRequest extends CustomJsonObjectRequest{

    /**
     * This is the etag sent in If-None-Match. parseNetworkResponse compares it with the response's
     * ETag header.
     */
    public String requestEtag;

    public Context context;

    public ScanDetailsRequest(Context context, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        super(Method.GET, url, null, listener, errorListener);
        this.context = context;
        // Volley's response cache is turned off, so freshness depends only on the etag exchange
        // handled in this class.
        this.setShouldCache(false);
    }

    public static ScanDetailsRequest newRequest(Context context, String scanID, String etag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        String strUrl = String.format("%s/v1/networks/%s/globit_scans/%s", AppConfigurationProvider.getNetworkApiHost(), AppConfigurationProvider.getNetworkApiKey(), scanID);
        ScanDetailsRequest scanRequest = new ScanDetailsRequest(context, strUrl, listener, errorListener);

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
        headers.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
        headers.put("If-None-Match", etag);

        scanRequest.setHeaders(headers);
        scanRequest.requestEtag = etag;
        return scanRequest;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response){

        // A null or failed parse is returned as it is, without touching the database.
        Response<JSONObject> responseValue = super.parseNetworkResponse(response);
        if (responseValue == null) {
            return null;
        } else if (!responseValue.isSuccess()) {
            return responseValue;
        }

        String newEtag = response.headers.get("ETag");
        // Uses the same rule as the list fetch. An empty sent etag always stores the scan, and a
        // changed etag stores it too. If "a" is sent and "a" comes back, the write is skipped but
        // the response still reaches the listener.
        if (TextUtils.isEmpty(requestEtag) || !requestEtag.equals(newEtag)) {

            // we are fetching a new scan and update it in database
            try {
                Scan scan = ScanUtils.getScanFromJSON(this.context, responseValue.result, newEtag);
                ScansQueries.getInstance(this.context).insertOrUpdateScan(scan);
            } catch (Exception e) {
                // A failed build or database write is only logged, and the response is still
                // passed on as successful.
                e.printStackTrace();
            }
        }

        return responseValue;
    }
}
