/*
 * Fetches the logged-in attendee's profile with a GET to the network's /me endpoint. If an
 * attendee is logged in, the request is conditional on that attendee's stored etag.
 * parseNetworkResponse runs on a Volley worker thread. On a successful response it reads the
 * "attendee" object and the ETag header and calls saveAttendee. saveAttendee builds an Attendee,
 * stores the access token, syncs favorite state, sets the authenticated flag and updates the
 * logged attendee. It may connect messaging and then writes the attendee to the database. All of
 * this finishes before the listener receives the JSON.
 */
package com.sollezo.nativenetworking.communication;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.messaging.NetworkingMessagingManager;
import com.sollezo.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeRequest extends CustomJsonObjectRequest {

    /**
     * Used by the save methods to reach the manager singletons.
     */
    public Context context;
    /**
     * Messaging is connected immediately only when this flag is false.
     */
    public boolean connectMessaging;

    public MeRequest(Context context,
                     String url,
                     boolean connectMessaging,
                     Response.Listener<JSONObject> listener,
                     Response.ErrorListener errorListener) {
        super(Method.GET, url, (JSONObject)null, listener, errorListener);
        setShouldCache(false);
        this.context = context;
        this.connectMessaging = connectMessaging;
    }

    public static MeRequest newRequest(Context context,
                                       boolean connectMessaging,
                                       Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {
        
        String networkApiHost = AppConfigurationProvider.getNetworkApiHost();
        String networkApiKey = AppConfigurationProvider.getNetworkApiKey();
        Attendee me = NetworkingManager.getInstance(context).getLoggedAttendee();
        String sessionToken = NetworkingManager.getInstance(context).getSessionToken();
        // For host H and key K this gives "H/v1/networks/K/me".
        String url = String.format("%s/v1/networks/%s/me", networkApiHost, networkApiKey);

        MeRequest request = new MeRequest(context, url, connectMessaging, listener, errorListener);

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Session-Token", sessionToken);
        headers.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
        // With the etag sent, the server may answer 304. The base class then returns an empty
        // object with no "attendee", so nothing is saved.
        if (me != null) {
            headers.put("If-None-Match", me.getEtag());
        }
        request.setHeaders(headers);

        return request;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        Response<JSONObject> jsonResponse = super.parseNetworkResponse(response);
        // Null from the base class, for a null response or a failed fallback, is passed on as
        // null.
        if (jsonResponse == null) return null;
        try {

            if (jsonResponse.isSuccess()) {
                // Stored with the attendee so the next request can send it as If-None-Match.
                String etag = response.headers.get("ETag");
                JSONObject jsonObject = jsonResponse.result;
                if (jsonObject != null) {
                    JSONObject jsonAttendee = jsonObject.optJSONObject("attendee");
                    if (jsonAttendee != null) {
                        // save new attendee
                        saveAttendee(etag, jsonAttendee);
                    }
                }
            }

            return jsonResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when inspecting the response throws, so the parsed result is dropped.
        return null;
    }

    /**
     * saveAttendee catches and prints its own exceptions, so a failure part-way leaves the earlier
     * steps applied.
     */
    public final void saveAttendee(String etag, JSONObject jsonAttendee) {

        try {
            Attendee attendee = null;
            attendee = Attendee.attendeeFromJSON(context, jsonAttendee, etag);
            if (attendee != null) {

                // save sollezo_access_token
                saveSollezoAccessToken(jsonAttendee);

                // save by synced favorite state
                FavoritesManager.getInstance(context).updateFavoriteState(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES,
                        attendee.getUuid(), 0L, attendee.isFavorited());

                NetworkingManager.getInstance(context).setAttendeeFullyAuthenticatedSuccessful(true);

                // update attendee
                NetworkingManager.getInstance(context).updateLoggedAttendee(attendee, jsonAttendee);

                // connect to messaging server
                if (connectMessaging == false) {
                    // connectToMessagingServerImmediate runs on the Volley worker thread, because
                    // this method is called from parseNetworkResponse.
                    NetworkingMessagingManager.getInstance(context).connectToMessagingServerImmediate();
                }
            }
            else {
                // If attendeeFromJSON yields null, the authenticated flag is cleared and the
                // logged attendee is left unchanged.
                NetworkingManager.getInstance(context).setAttendeeFullyAuthenticatedSuccessful(false);
            }

            // save everything to database
            AttendeeQueries.getInstance(context).insertOrUpdateAttendee(attendee);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts either the attendee object or a wrapper that holds it under "attendee".
     */
    public final void saveSollezoAccessToken(final JSONObject jsonObject) {
        if (jsonObject == null) return;
        try {
            JSONObject jsonAttendee = jsonObject;
            if (jsonObject.has("attendee")) {
                jsonAttendee = jsonObject.getJSONObject("attendee");
            }

            String sollezoAccessToken = Utils.getStringFromJSON(jsonAttendee, "sollezo_access_token");
            boolean saveAccessToken = false;
            String cacheAccessToken = NetworkingManager.getInstance(context).getSollezoAccessToken();
            // A new token is written when none is cached or when it differs ignoring case. For
            // example, cached "AbC" and new "abc" are left as they are. If the new value is null
            // and a token is cached, equalsIgnoreCase returns false and null is stored.
            if (cacheAccessToken == null) {
                saveAccessToken = true;
            }
            else if (cacheAccessToken.equalsIgnoreCase(sollezoAccessToken) == false) {
                saveAccessToken = true;
            }
            if (saveAccessToken) {
                NetworkingManager.getInstance(context).setSollezoAccessToken(sollezoAccessToken);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
