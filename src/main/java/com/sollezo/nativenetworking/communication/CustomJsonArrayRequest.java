/*
 * A JsonArrayRequest that lets callers replace the request headers and parses responses leniently.
 * The url-only constructor makes it a GET. In parseNetworkResponse, a 304 or a 200 whose body
 * fails to parse becomes a successful empty array. Other parse failures become a ParseError.
 */
package com.sollezo.nativenetworking.communication;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

public class CustomJsonArrayRequest extends JsonArrayRequest {

    /**
     * When non-null this map is sent as the whole header set; it is not merged with the defaults.
     */
    public Map<String, String> customHeaders;

    public CustomJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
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
    public Response<JSONArray> parseNetworkResponse(NetworkResponse response) {


        // A null response yields null rather than a Response object.
        if (response == null) return null;
        try {
            // On 304 Not Modified the body is not parsed and listeners get an empty array.
            if (!response.notModified) {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
            else {
                return Response.success(new JSONArray(), HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (Exception e) {
            try {
                // A 200 whose body is not a JSON array, such as an empty body, is still reported
                // as success with an empty array. Other statuses produce a ParseError.
                if (response.statusCode == 200) {
                    return Response.success(new JSONArray(), HttpHeaderParser.parseCacheHeaders(response));
                }
                return Response.error(new ParseError(e));
            } catch (Exception f) {
                f.printStackTrace();
                return null;
            }
        }
    }
}
