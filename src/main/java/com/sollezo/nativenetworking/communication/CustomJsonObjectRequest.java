/*
 * A JsonObjectRequest base class shared by this package's requests. It adds replaceable headers
 * and tolerant JSON parsing. A caller builds the request, may call setHeaders, and Volley then
 * calls getHeaders and parseNetworkResponse. Those methods return the custom map and turn a 304 or
 * an unparsable 200 into an empty JSONObject success. parseNetworkError passes errors through
 * unchanged.
 */
package com.sollezo.nativenetworking.communication;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class CustomJsonObjectRequest extends JsonObjectRequest {

    /**
     * Replaces the default headers entirely when set; subclasses fill it from their factories.
     */
    public Map<String, String> customHeaders;

    public CustomJsonObjectRequest(int method,
                                   String url,
                                   JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setHeaders(Map<String, String> headers){
        customHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (customHeaders != null) {
            return customHeaders;
        }
        else {
            return super.getHeaders();
        }
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        // Errors are passed through unchanged, so listeners see the base class's error.
        return super.parseNetworkError(volleyError);
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        // Returns null for a null response; subclasses such as MeRequest check for this.
        if (response == null) return null;
        try {
            if (!response.notModified) {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
            else {
                // A 304 carries no body, so an empty object stands in and no fields can be read
                // from it.
                return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (Exception e) {
            try {
                // Parsing of a 200 that fails is still reported as success with an empty object.
                // For example, a DELETE answered with an empty body does not surface as an error.
                if (response.statusCode == 200) {
                    return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
                }
                // Any non-200 status whose body fails to parse is delivered to the error listener
                // as a ParseError.
                return Response.error(new ParseError(e));
            } catch (Exception f) {
                f.printStackTrace();
                return null;
            }
        }
    }


}
