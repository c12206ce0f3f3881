/*
 * Reads and writes two values per event in the app's shared preferences: the SNS topic ARN saved
 * for the current event, and a flag that tells whether the device has subscribed to that topic.
 * Each key is the current event's string form followed by a fixed suffix, so changing the current
 * event changes which entries are used. When the context or the current event is null, getters
 * return null or false and setters do nothing.
 */
package com.sollezo.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollezo.ApplicationManager;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.push.amazon.AWSConfiguration;

public class PushUtils {
	public static String getEventSNSTopic(Context context) {
		if (context == null) return null;
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent == null) return null;
		SharedPreferences prefs = ApplicationManager.getInstance(context).getAppSharedPreferences();
		// For an event whose string form is "E1", the key is "E1SHARED_PREFS_EVENT_SNS_TOPIC".
		// Null is returned when nothing has been saved for that event.
		return prefs.getString(currentEvent + AWSConfiguration.SHARED_PREFS_EVENT_SNS_TOPIC, null);
	}

	public static boolean isEventSNSTopicRegistered(Context context) {
		if (context == null) return false;
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent == null) return false;
		SharedPreferences prefs = ApplicationManager.getInstance(context).getAppSharedPreferences();
		// Defaults to false for an event that was never flagged, which makes PushManager subscribe
		// it.
		return prefs.getBoolean(currentEvent + AWSConfiguration.SHARED_PREFS_REGISTERED_TO_EVENT_SNS_TOPIC, false);
	}

	public static void setEventSNSTopic(Context context, String topic) {
		if (context == null) return;
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent == null) return;
		SharedPreferences prefs = ApplicationManager.getInstance(context).getAppSharedPreferences();
		// apply makes the value visible to later reads at once and writes it to disk in the
		// background.
		prefs.edit().putString(currentEvent + AWSConfiguration.SHARED_PREFS_EVENT_SNS_TOPIC, topic).apply();
	}

	public static void setEventSNSTopicRegistered(Context context, boolean registered) {
		if (context == null) return;
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent == null) return;
		SharedPreferences prefs = ApplicationManager.getInstance(context).getAppSharedPreferences();
		prefs.edit().putBoolean(currentEvent + AWSConfiguration.SHARED_PREFS_REGISTERED_TO_EVENT_SNS_TOPIC, registered).apply();
	}
}
