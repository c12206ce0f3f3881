/*
 * Fetches the meetings of the current event, optionally filtered by state, and stores them locally
 * while the response is parsed. createRequest builds the URL and headers. Volley then hands the
 * raw response to parseNetworkResponse, which turns each array element into a Meeting and writes
 * it and its remote attendee to the local databases. It notifies observers by each meeting UUID
 * and then once with "allMeetings". The context given to createRequest is kept on the instance for
 * these database and manager calls.
 */
package com.sollezo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.CustomJsonArrayRequest;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.MeetingQueries;
import com.sollezo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllMeetingRequest extends CustomJsonArrayRequest {
	
	public Context context;
	
	public GetAllMeetingRequest(Context context, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.context = context;
		// With caching off, the list comes from the server each time and the storing side effects
		// in parseNetworkResponse run for every response.
		this.setShouldCache(false);
	}
	
    @Keep
	public static GetAllMeetingRequest createRequest(Context context, String state, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener)
	{		
		GetAllMeetingRequest request = null;
		
		String apiHost = AppConfigurationProvider.getNetworkApiHost();
		String apiKey = AppConfigurationProvider.getNetworkApiKey();

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();

		// Returns null when no event is selected, and the caller has to check for that before
		// adding the request to a queue.
		if(currentEvent==null) {
			return null;
		}
		String url = String.format("%s/v1/networks/%s/meetings?event_uuid=%s", apiHost, apiKey, currentEvent.getUuid());
		// A null or empty state leaves the filter off. A state s is appended as &state=s after the
		// event UUID.
		if(!TextUtils.isEmpty(state)) {
			url += "&state="+state;
		}
		request = new GetAllMeetingRequest(context, url, listener, errorListener);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
        headers.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
        request.setHeaders(headers);
		return request;
	}

	/**
	 * Stores the other party of the meeting: the initiator when the remote attendee started it,
	 * otherwise the invitee. A missing object is skipped. The attendee's favorite flag is pushed
	 * to FavoritesManager before the attendee row is inserted or updated, and a JSONException is
	 * only logged.
	 */
	public final void saveAttendee(Meeting meeting, JSONObject meetingObj) {
		JSONObject attendeeObj;
		if(meeting.isInitiatedByRemoteAttendee()) {
			attendeeObj = meetingObj.optJSONObject("initiator");
		}
		else {
			attendeeObj = meetingObj.optJSONObject("invitee");
		}
		if(attendeeObj!=null) {
			Attendee attendee;
			try {
				attendee = Attendee.attendeeFromJSON(context, attendeeObj);
				if(attendee!=null) {
					FavoritesManager.getInstance(context).updateFavoriteState(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, attendee.getUuid(), 0L, attendee.isFavorited());
					AttendeeQueries.getInstance(context).insertOrUpdateAttendee(attendee);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		// The storing work runs only after the base class has parsed a successful response. A null
		// or failed result is returned untouched.
		Response<JSONArray> finalResponse = super.parseNetworkResponse(response);
		if(finalResponse==null) {
			return null;
		}
		if(!finalResponse.isSuccess()) {
			return finalResponse;
		}
		JSONArray meetingsArray = finalResponse.result;
		if(meetingsArray!=null) {
			for(int i = 0; i<meetingsArray.length();++i) {
				JSONObject meetingObj = meetingsArray.optJSONObject(i);
				// Nothing is stored when no attendee is logged in, but the array is still returned
				// to the listener and "allMeetings" is still notified.
				if(NetworkingManager.getInstance(context).getLoggedAttendee()!=null){
					Meeting meeting = MeetingsManager.fromJsonObject(context, meetingObj);
					ContentValues meetingContentValues = meeting.toContentValues();
					MeetingQueries.getInstance(context).insertOrUpdateMeeting(meetingContentValues);
                    // Observers keyed by this meeting's UUID are told to refresh before its
                    // attendee is saved.
                    UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(meeting.getUuid());
						saveAttendee(meeting, meetingObj);
				}
			}
            // One list-wide notification follows the per-meeting ones, and it is sent even for an
            // empty array.
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("allMeetings");
		}
		return finalResponse;
	}
}
