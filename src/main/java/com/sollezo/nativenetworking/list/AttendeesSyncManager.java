package com.sollezo.nativenetworking.list;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.AttendeeSectionQueries;
import com.sollezo.utils.BroadcastUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the attendee directory of the current event in the user database. sync() fetches the
 * section list (AttendeeInfoRequest stores it) and then every section's attendees
 * (AttendeeSectionContentRequest stores them, revalidated with the section's ETag). Both requests
 * notify the database observers ("sectionInfo" and the section label) when rows change;
 * NETWORKING_ATTENDEES_SYNC_FINISHED is broadcast once nothing is in flight any more.
 */
public class AttendeesSyncManager {

    public static AttendeesSyncManager instance;

    public final Context context;
    public boolean fetchingSections;
    /**
     * Labels whose content request is in flight, and labels fetched or failed since the last
     * sync. A section is asked for once per sync, so a list that keeps redrawing does not keep
     * sending requests.
     */
    public final Set<String> pendingSections = new HashSet<>();
    public final Set<String> syncedSections = new HashSet<>();
    public final Set<String> failedSections = new HashSet<>();
    /**
     * The directory screen while it is shown: it is told of failed requests, so that a 401 or 403
     * leads to the login, access code or opt-in screen.
     */
    public Response.ErrorListener errorListener;

    public AttendeesSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AttendeesSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new AttendeesSyncManager(context);
        }
        return instance;
    }

    /**
     * Does nothing without a logged attendee or while the section list is being fetched.
     */
    public void sync() {
        if (fetchingSections || !NetworkingManager.getInstance(context).isAttendeeLogged()) {
            return;
        }

        AttendeeInfoRequest request = AttendeeInfoRequest.newRequest(context, this::onSectionsFetched, error -> {
            fetchingSections = false;
            notifyIfFinished();
            reportError(error);
        });
        // null without a current event
        if (request == null) {
            return;
        }

        syncedSections.clear();
        failedSections.clear();
        fetchingSections = true;
        VolleyNetworkQueue.getInstance(context).sendJSONRequest(request);
    }

    public final void onSectionsFetched(JSONArray sections) {
        fetchingSections = false;
        if (sections != null) {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.optJSONObject(i);
                if (section != null) {
                    syncSection(section.optString("label"));
                }
            }
        }
        notifyIfFinished();
    }

    /**
     * Fetches one section's attendees. Returns true when the section is being fetched, false when
     * it can't be (no current event, or it failed since the last sync); true also when it
     * was fetched since the last sync.
     */
    public boolean syncSection(String label) {
        if (pendingSections.contains(label) || syncedSections.contains(label)) {
            return true;
        }
        if (failedSections.contains(label)) {
            return false;
        }

        ContentValues section = AttendeeSectionQueries.getInstance(context).getSection(label);
        String etag = section != null ? section.getAsString("ETAG") : null;
        AttendeeSectionContentRequest request = AttendeeSectionContentRequest.newRequest(context, label, etag == null ? "" : etag,
                response -> {
                    pendingSections.remove(label);
                    syncedSections.add(label);
                    notifyIfFinished();
                },
                error -> {
                    pendingSections.remove(label);
                    failedSections.add(label);
                    notifyIfFinished();
                    reportError(error);
                });
        if (request == null) {
            return false;
        }

        pendingSections.add(label);
        VolleyNetworkQueue.getInstance(context).sendJSONRequest(request);
        return true;
    }

    public boolean isSyncing() {
        return fetchingSections || !pendingSections.isEmpty();
    }

    public final void reportError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    public final void notifyIfFinished() {
        if (!isSyncing()) {
            BroadcastUtils.sendBroadcastEvent(BroadcastEvent.BroadcastEventAction.NETWORKING_ATTENDEES_SYNC_FINISHED);
        }
    }
}
