/*
 * Fetches one meeting by UUID within the current event and stores the meeting and its remote
 * attendee locally while parsing. createRequest builds the GET URL and the session and language
 * headers. Volley passes the response to parseNetworkResponse, which expects the meeting under a
 * "meeting" key. It writes that meeting through MeetingQueries, saves the attendee, and notifies
 * observers by meeting UUID and then with "allMeetings".
 */
package com.sollezo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.CustomJsonObjectRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.MeetingQueries;
import com.sollezo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingRequest extends CustomJsonObjectRequest {
	
	public Context context;



	public GetMeetingRequest(Context context, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// A GET with no body. Caching is left at the Volley default, unlike in the list request.
		super(Method.GET, url, null, listener, errorListener);
		this.context = context;
	}



	public static GetMeetingRequest createRequest(Context context, String meetingUuid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{		
		GetMeetingRequest request = null;
		
		String apiHost = AppConfigurationProvider.getNetworkApiHost();
		String apiKey = AppConfigurationProvider.getNetworkApiKey();

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();

		// Without a current event the method returns null, so callers must check before queuing.
		if(currentEvent==null) {
			return null;
		}

		// For example, meeting m1 in event e1 gives
		// host/v1/networks/key/meetings/m1?event_uuid=e1.
		String url = String.format("%s/v1/networks/%s/meetings/%s?event_uuid=%s", apiHost, apiKey, meetingUuid, currentEvent.getUuid());
		request = new GetMeetingRequest(context, url, listener, errorListener);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
        headers.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
        request.setHeaders(headers);
		return request;
	}



	/**
	 * Returns early on a null meeting or object. Otherwise it picks the initiator object when the
	 * remote attendee started the meeting, else the invitee, so the stored attendee is the other
	 * party. The chosen object goes straight to Attendee.attendeeFromJSON, and a JSONException
	 * there is only logged.
	 */
	public final void saveAttendee(Meeting meeting, JSONObject meetingObject) {
		if(meeting==null) {
			return;
		}
		if(meetingObject==null) {
			return;
		}
		JSONObject attendeeObj;
		if(meeting.isInitiatedByRemoteAttendee()) {
			attendeeObj = meetingObject.optJSONObject("initiator");
		}
		else {
			attendeeObj = meetingObject.optJSONObject("invitee");
		}
		Attendee attendee;
		try {
			attendee = Attendee.attendeeFromJSON(context, attendeeObj);
			if(attendee!=null) {
				// The favorite flag from the server is synced before the attendee row is written.
				FavoritesManager.getInstance(context).updateFavoriteState(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendee.getUuid(), 0L, attendee.isFavorited());
				AttendeeQueries.getInstance(context).insertOrUpdateAttendee(attendee);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	@Override
	public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> finalResponse = super.parseNetworkResponse(response);
		if(finalResponse==null) {
			return null;
		}
		if(!finalResponse.isSuccess()) {
			return finalResponse;
		}
		JSONObject responseObject = finalResponse.result;
		if(responseObject!=null) {
			JSONObject meetingObservableObj = responseObject.optJSONObject("meeting");

			// A successful response without a "meeting" object yields null instead of the parsed
			// response, so nothing is stored or notified.
			if(meetingObservableObj==null) {
				return null;
			}

			// Storing only happens for a logged-in attendee. Otherwise only the "allMeetings"
			// notification below is sent.
			if(NetworkingManager.getInstance(context).getLoggedAttendee()!=null){
				Meeting meeting = MeetingsManager.fromJsonObject(context, meetingObservableObj);
				ContentValues meetingContentValues = meeting.toContentValues();
				MeetingQueries.getInstance(context).insertOrUpdateMeeting(meetingContentValues);
					// Here the attendee is saved before observers of the meeting UUID are
					// notified.
					saveAttendee(meeting, meetingObservableObj);
                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(meeting.getUuid());
			}
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("allMeetings");
		}
		return finalResponse;
	}
}
