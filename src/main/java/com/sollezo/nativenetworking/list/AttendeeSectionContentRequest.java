/*
 * Builds a GET request for one attendee section of the current event and stores the response in
 * the local database while Volley parses it. newRequest builds the URL from the configured host,
 * the network key, the event UUID and the encoded section, then sets the session, language and
 * If-None-Match headers. It returns null when no event is current. parseNetworkResponse runs the
 * parent parser first, then writes the section row and its attendees, and notifies database
 * observers after writing.
 */
package com.sollezo.nativenetworking.list;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.CustomJsonObjectRequest;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.AttendeeSectionQueries;
import com.sollezo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeSectionContentRequest extends CustomJsonObjectRequest {
    public final String section;
    public final Context context;
    /**
     * Value sent as If-None-Match; when it is null or empty, parseNetworkResponse rewrites the
     * section whatever ETag is stored.
     */
    public String eTag;

    public AttendeeSectionContentRequest(Context context, String url, String section, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        this.context = context;
        this.section = section;
        // With Volley's cache off, freshness rests only on the If-None-Match header and the ETAG
        // column in the database.
        setShouldCache(false);
    }

    public static AttendeeSectionContentRequest newRequest(Context context, String section, String eTag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String networkApiHost = AppConfigurationProvider.getNetworkApiHost();
        String networkApiKey = AppConfigurationProvider.getNetworkApiKey();
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            String eventUUID = event.getUuid();
            String encodedSection = Uri.encode(section);
            // Uri.encode keeps reserved characters out of the query, e.g. section "A B" is sent as
            // "section=A%20B".
            String fullUrl = String.format("%s/v1/networks/%s/attendees?event_uuid=%s&section=%s", networkApiHost, networkApiKey, eventUUID, encodedSection);
            AttendeeSectionContentRequest request = new AttendeeSectionContentRequest(context, fullUrl, section, listener, errorListener);
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
            headerParams.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
            headerParams.put("If-None-Match", eTag);
            request.eTag = eTag;
            request.setHeaders(headerParams);
            return request;
        }
        return null;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Nothing is stored when the parent parse yields null or an error, or when no event is
        // current; the result is passed through as is.
        Response<JSONObject> inner = super.parseNetworkResponse(response);
        if (inner == null) {
            return null;
        }
        if (!inner.isSuccess()) {
            return inner;
        }
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            return inner;
        }
        String eventUUID = event.getUuid();
        // Key shared by the section row and its attendees, e.g. event "abc" and section "VIP" give
        // "abc_VIP".
        String sectionUUID = eventUUID + "_" + section;

        String etag = response.headers.get("ETag");
        ContentValues sectionInfo = AttendeeSectionQueries.getInstance(context).getSection(section);

        if (inner.result == null) {
            return inner;
        }

        // The section is rewritten when the request carried no ETag or when the response's ETag
        // differs, ignoring case, from the stored ETAG; a matching ETag leaves the database
        // untouched.
        if (TextUtils.isEmpty(eTag) || !Objects.requireNonNull(etag).equalsIgnoreCase(sectionInfo.getAsString("ETAG"))) {
            // This branch needs a non-null "items" array with at least one entry; an empty array
            // goes to the else-if branch, and a missing or null one skips all writes.
            if (!inner.result.isNull("items") && Objects.requireNonNull(inner.result.optJSONArray("items")).length() > 0) {
                // En caso de tener items
                // Actualizar sección sin ETag con el URL en la BD y la cantidad de items
                sectionInfo.put("UUID", sectionUUID);
                sectionInfo.put("URL", inner.result.optString("URL"));
                sectionInfo.put("ITEMS_COUNT", inner.result.optString("count"));
                // The section is written without ETag and with flag false before the attendees are
                // inserted, then again with the ETag and flag true; an insert exception returns an
                // error, so the second write does not run.
                sectionInfo.putNull("ETAG");

                AttendeeSectionQueries.getInstance(context).updateSection(sectionInfo, false);

                JSONArray items = inner.result.optJSONArray("items");
                try {
                    AttendeeQueries.getInstance(context).insertAttendees(sectionUUID, section, Objects.requireNonNull(items), false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Returning an error makes Volley call the error listener, so the success
                    // listener never sees a section whose attendees failed to insert.
                    return Response.error(new ParseError(ex));
                }

                // Actualiza los items con el ETag y sección completada en BD.
                sectionInfo.put("ETAG", etag);
                AttendeeSectionQueries.getInstance(context).updateSection(sectionInfo, true);
                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(section);
            } else if (!inner.result.isNull("items")) {
                // Actualiza la sección sin items en la base de datos y con el eTag como se descargó por completo
                sectionInfo.put("UUID", sectionUUID);
                sectionInfo.put("EVENT_UUID", eventUUID);
                sectionInfo.put("URL", inner.result.optString("URL"));
                sectionInfo.put("ITEMS_COUNT", 0);
                sectionInfo.put("ETAG", etag);
                // Attendees stored earlier under this section label are removed, so a section that
                // is now empty shows no stale rows.
                AttendeeQueries.getInstance(context).deleteAttendeesByLabel(section, null);
                AttendeeSectionQueries.getInstance(context).updateSection(sectionInfo, true);
                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(section);
                // Only the empty-section path also notifies observers of the "sectionInfo" key.
                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("sectionInfo");
            }
        }
        return inner;
    }
}
