/*
 * Builds a POST request that asks the networking API to create a speed meeting with the attendee
 * whose UUID is given, within the current event. The JSON body carries the current event UUID and
 * that invitee UUID. The session token and device language travel as headers, the same way the
 * other meeting requests send them.
 */
package com.sollezo.nativenetworking.meeting;

import android.content.Context;

import com.android.volley.Response;
import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.communication.CustomJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMeetingRequest extends CustomJsonObjectRequest {
	public CreateMeetingRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, jsonRequest, listener, errorListener);
		// Caching is switched off for this request, so a repeated POST is not answered from the
		// Volley cache.
		this.setShouldCache(false);
	}
	
	public static CreateMeetingRequest createRequest(Context context, String attendeeUuid, Response.Listener listener, Response.ErrorListener errorListener)
	{
		CreateMeetingRequest request = null;

		String apiHost = AppConfigurationProvider.getNetworkApiHost();
		String apiKey = AppConfigurationProvider.getNetworkApiKey();

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();

		// With no current event there is no event UUID to send, so callers get null and must check
		// for it before queuing.
		if(currentEvent==null) {
			return null;
		}

		String url = String.format("%s/v1/networks/%s/meetings/speed", apiHost, apiKey);
		
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("event_uuid", currentEvent.getUuid());
			jsonRequest.put("invitee_uuid", attendeeUuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request = new CreateMeetingRequest(url, jsonRequest, listener, errorListener);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Session-Token", NetworkingManager.getInstance(context).getSessionToken());
		headers.put("X-Client-Language", LocalizationManager.getDeviceLanguage());
		request.setHeaders(headers);
		return request;
	}
}
