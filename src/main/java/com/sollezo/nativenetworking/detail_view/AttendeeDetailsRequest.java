package com.sollezo.nativenetworking.detail_view;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.CustomJsonObjectRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttendeeDetailsRequest extends CustomJsonObjectRequest
{
    public final Context context;
    public String etag;

    /**
     * Create a Volley request to fetch attendee details
     *
     * @param context  the context
     * @param url      the url
     * @param listener the callback listener
     */
    public AttendeeDetailsRequest(Context context, String url,
                                  Response.Listener<?> listener,
                                  Response.ErrorListener errorListener)
    {
        // The listener cast is unchecked. A listener that does not accept JSONObject fails only
        // when the response is delivered.
        super(Request.Method.GET,
                url,
                null,
                (Response.Listener<JSONObject>) listener,
                errorListener);
        this.context = context;
        // Volley's own cache is bypassed, and freshness is handled through the ETag sent in
        // If-None-Match.
        setShouldCache(false);
    }

    /**
     * Returns a volley JSON object request to fetch the details of an attendee
     *
     * @param context    the client context
     * @param uuid       the UUID of the attendee
     * @param etag       the last known etag for the requested entity
     * @param onResponse the callback listener for the request
     * @return the volley JSON object request
     */
    public static AttendeeDetailsRequest newRequest(Context context, String uuid,
                                                    String etag,
                                                    Response.Listener<?> onResponse,
                                                    Response.ErrorListener onError)
    {
        String url = String.format("%s/v1/networks/%s/attendees/%s", AppConfigurationProvider.getNetworkApiHost(),
                AppConfigurationProvider.getNetworkApiKey(), uuid);

        AttendeeDetailsRequest insideNetworkingRequest = new AttendeeDetailsRequest(context, url, onResponse, onError);
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
        requestHeaders.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
        requestHeaders.put("If-None-Match", etag);
        insideNetworkingRequest.setHeaders(requestHeaders);
        insideNetworkingRequest.etag = etag;

        return insideNetworkingRequest;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        // Standard response parsing
        Response<JSONObject> result = super.parseNetworkResponse(response);
        // Null or failed parses are returned untouched, before any database work.
        if (result == null)
        {
            return null;
        }
        if (!result.isSuccess())
        {
            return result;
        }

        // Parse the results
        String etag = response.headers.get("ETag");
        // An unchanged ETag means the stored attendee is current, so database writes are skipped
        // and the parsed result is delivered as is.
        if (!TextUtils.isEmpty(this.etag) && this.etag.equals(etag))
        {
            return result;
        }
        try
        {
            // The new ETag is stored with the attendee so later requests can send it. A null
            // attendee leaves the database untouched.
            Attendee attendee = Attendee.attendeeFromJSON(context, result.result, etag);
            // Store results in local database
            if (attendee == null)
            {
                return result;
            }

            FavoritesManager.getInstance(context).updateFavoriteState(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendee.getUuid(), 0L, attendee.isFavorited());
            // The logged-in attendee's own profile is also refreshed from the raw JSON.
            if (NetworkingManager.getInstance(context).isLoggedAttendee(attendee.getUuid()))
            {
                NetworkingManager.getInstance(context).updateLoggedAttendee(attendee, result.result);
            }

            AttendeeQueries.getInstance(context).insertOrUpdateAttendee(attendee);
            AttendeeQueries.getInstance(context).insertOrReplaceAttendeeSection(attendee, null, true);
        }
        catch (Exception e)
        {
            // Any failure while storing is only logged, and the listener still receives the
            // successful result.
            e.printStackTrace();
        }

        return result;
    }


}
