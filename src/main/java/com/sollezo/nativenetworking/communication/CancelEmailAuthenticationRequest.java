/*
 * Builds a Volley DELETE request to the network's email_delete auth endpoint with no request body.
 * The static factory reads the API host and key from configuration and the session token and
 * logged attendee from NetworkingManager, then attaches its own header map. Because
 * CustomJsonObjectRequest returns that map in place of the default headers, these headers are the
 * full set sent. Responses go through the lenient parsing inherited from CustomJsonObjectRequest.
 */
package com.sollezo.nativenetworking.communication;

import android.content.Context;

import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelEmailAuthenticationRequest extends CustomJsonObjectRequest {

    public CancelEmailAuthenticationRequest(String url,
                              Response.Listener<?> listener,
                              Response.ErrorListener errorListener) {
        // The generic listener is cast unchecked to a JSONObject listener, so callers must pass
        // one that accepts JSONObject or delivery fails at runtime.
        super(Method.DELETE, url, (JSONObject)null, (Response.Listener<JSONObject>)listener, errorListener);
        setShouldCache(false);
    }

    public static CancelEmailAuthenticationRequest newRequest(Context context,
                                         Response.Listener<?> listener,
                                         Response.ErrorListener errorListener) {
        
        String networkApiHost = AppConfigurationProvider.getNetworkApiHost();
        String networkApiKey = AppConfigurationProvider.getNetworkApiKey();
        Attendee me = NetworkingManager.getInstance(context).getLoggedAttendee();
        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
        // For host H and key K this gives "H/v1/networks/K/auth/email_delete".
        String url = String.format("%s/v1/networks/%s/auth/email_delete", networkApiHost, networkApiKey);

        CancelEmailAuthenticationRequest request = new CancelEmailAuthenticationRequest(url, listener, errorListener);

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Session-Token", sessionToken);
        headers.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
        // The etag header is sent only while an attendee is logged in.
        if (me != null) {
            headers.put("If-None-Match", me.getEtag());
        }
        request.setHeaders(headers);

        return request;
    }
}
