/*
 * Builds a Volley request for the attendee metadata of the current event on the configured
 * networking API. It stores a successful JSON array in the local attendee section tables before
 * the listener receives it. newRequest assembles the URL from the API host, the network key and
 * the current event's UUID, and adds the session token and the device language as headers. When
 * there is no current event it returns null, so callers must check before queueing.
 * parseNetworkResponse runs on Volley's network thread, so the database insert happens off the
 * main thread.
 */
package com.sollezo.nativenetworking.list;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.CustomJsonArrayRequest;
import com.sollezo.nativenetworking.database.AttendeeSectionQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AttendeeInfoRequest extends CustomJsonArrayRequest {
    public final Context context;

    public AttendeeInfoRequest(Context context, String url, Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.context = context;
        // With caching off, every request goes to the server rather than being served from
        // Volley's cache.
        setShouldCache(false);
    }

    public static AttendeeInfoRequest newRequest(Context context, Response.Listener<JSONArray> listener,
                                                 Response.ErrorListener errorListener) {
        String domain = AppConfigurationProvider.getNetworkApiHost();
        // The configured key is used as the network path segment in the URL.
        String path = AppConfigurationProvider.getNetworkApiKey();

        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            // The URL has the form
            // host/v1/networks/key/attendees?event_uuid=uuid&meta_data_only=1.
            String url = String.format("%s/v1/networks/%s/attendees?event_uuid=%s&meta_data_only=1",
                    domain, path, event.getUuid());

            AttendeeInfoRequest request =
                    new AttendeeInfoRequest(context, url, listener, errorListener);

            Map<String, String> headers = new HashMap<>();
            headers.put("X-Session-Token",
                    NetworkingManager.getInstance(context).getSessionToken());
            headers.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
            request.setHeaders(headers);

            return request;
        }

        return null;
    }

    /**
     * Lets the superclass parse the body first. Only a successful result is written to the
     * database.
     */
    @Override
    public Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> resp = super.parseNetworkResponse(response);
        // A null from the superclass is passed through unchanged.
        if (resp == null) {
            return null;
        }

        if (!resp.isSuccess()) {
            return resp;
        }

        try {
            // The section rows are stored before Response is returned, so they are already in the
            // database when the listener runs.
            AttendeeSectionQueries.getInstance(context)
                    .insertAttendeeSections(resp.result);
            return resp;
        } catch (Exception e) {
            // A failed insert is only logged. The parsed response is still delivered to the
            // listener.
            e.printStackTrace();
        }
        return resp;
    }
}
