/*
 * Holds one meeting's data and converts it between database rows and objects. It loads from a
 * Cursor or from ContentValues whose column names may carry a prefix, and writes back through
 * toContentValues under the unprefixed names. The raw location string is kept as is and also split
 * into a language-to-text map. getLocation reads that map to pick the text for the event's default
 * language or, failing that, the device language.
 */
package com.sollezo.nativenetworking.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Meeting {
	public long endDate;
	public String eventUuid;
	public String location;
	/**
	 * Rebuilt by setLocation from location, with keys that are lower-cased language codes.
	 */
	public Map<String, String> localizedLocations = new HashMap<>();
	public String remoteAttendeeUuid;
	public long startDate;
	public int status;
	public String uuid;
	public boolean initiatedByRemoteAttendee;
	public boolean read;
	
	public long getEndDate() {
		return endDate;
	}
	public String getEventUuid() {
		return eventUuid;
	}

	public static Meeting fromCursor(Cursor cursor) {
		Meeting meeting = new Meeting();
		meeting.loadFromCursor(cursor);
		return meeting;
	}

	/**
	 * Each boolean column is read as an integer and counts as true only when it equals 1.
	 * setLocation runs last so that localizedLocations matches the loaded location string.
	 */
	public final void loadFromCursor(Cursor cursor) {
		endDate = cursor.getLong(cursor.getColumnIndex("END_DATE"));
		startDate = cursor.getLong(cursor.getColumnIndex("START_DATE"));
		status = cursor.getInt(cursor.getColumnIndex("STATUS"));
		remoteAttendeeUuid = cursor.getString(cursor.getColumnIndex("REMOTE_ATTENDEE_UUID"));
		initiatedByRemoteAttendee = cursor.getInt(cursor.getColumnIndex("INITIATED_BY_REMOTE_ATTENDEE"))==1;
		location = cursor.getString(cursor.getColumnIndex("LOCATION"));
		read = cursor.getInt(cursor.getColumnIndex("READ"))==1;
		uuid = cursor.getString(cursor.getColumnIndex("UUID"));
		eventUuid = cursor.getString(cursor.getColumnIndex("EVENTUUID"));
		setLocation(location);
	}

	/**
	 * Lookup order is the event default language, then the device language. If neither key has
	 * non-empty text, the result is "". Keys are looked up exactly as LocalizationManager returns
	 * them.
	 */
	public String getLocation() {
		if(localizedLocations==null) {
			return "";
		}
		String location = "";
		String languageId = LocalizationManager.getEventDefaultLanguageId();
		if (localizedLocations.containsKey(languageId)) {
			location = localizedLocations.get(languageId);
		}
		if (TextUtils.isEmpty(location)) {
			languageId = LocalizationManager.getDeviceLanguage();
			if (localizedLocations.containsKey(languageId)) {
				location = localizedLocations.get(languageId);
			}
		}
		return location;
	}

	public String getRemoteAttendeeUuid() {
		return remoteAttendeeUuid;
	}
	public long getStartDate() {
		return startDate;
	}
	
	public int getStatus() {
		return status;
	}
	public String getStatusString() {
		return MeetingsManager.statusIntToString(status);
	}
	public String getUuid() {
		// An empty UUID is replaced by a random one and kept, so repeated calls and
		// toContentValues agree on the same value.
		if(TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
		}
		return uuid;
	}
	
	/**
	 * columnsPrefix lets the same fields be read from prefixed column names, and a null prefix
	 * becomes empty. A missing END_DATE, START_DATE or INITIATED_BY_REMOTE_ATTENDEE value unboxes
	 * null and throws. The catch logs it, and the fields after that point keep their earlier
	 * values.
	 */
	public void initFromContentValues(String columnsPrefix, ContentValues contentValues) {
		if(TextUtils.isEmpty(columnsPrefix)) {
			columnsPrefix = "";
		}
		try {
			endDate = contentValues.getAsLong(columnsPrefix+"END_DATE");
			startDate = contentValues.getAsLong(columnsPrefix+"START_DATE");
			// STATUS defaults to 0 when absent, and READ below defaults to false.
			status = contentValues.getAsInteger(columnsPrefix+"STATUS")!=null?contentValues.getAsInteger(columnsPrefix+"STATUS"):0;
			remoteAttendeeUuid = contentValues.getAsString(columnsPrefix+"REMOTE_ATTENDEE_UUID");
			initiatedByRemoteAttendee = contentValues.getAsInteger(columnsPrefix+"INITIATED_BY_REMOTE_ATTENDEE")==1;
			location = contentValues.getAsString(columnsPrefix+"LOCATION");
			read = contentValues.getAsInteger(columnsPrefix+"READ")!=null?contentValues.getAsInteger(columnsPrefix+"READ")==1:false;
			uuid = contentValues.getAsString(columnsPrefix+"UUID");
			eventUuid = contentValues.getAsString(columnsPrefix+"EVENTUUID");
			setLocation(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isInitiatedByRemoteAttendee() {
		return initiatedByRemoteAttendee;
	}
	public boolean isRead() {
		return read;
	}
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
	public void setEventUuid(String eventUuid) {
		this.eventUuid = eventUuid;
	}
	public void setInitiatedByRemoteAttendee(boolean initiatedByRemoteAttendee) {
		this.initiatedByRemoteAttendee = initiatedByRemoteAttendee;
	}
	// Parses "language:text" pairs separated by commas into localizedLocations
	public void setLocation(String location) {
		// Clearing first means a null or empty location leaves the map empty.
		localizedLocations.clear();
		this.location = location;
		if(!TextUtils.isEmpty(this.location)) {
			// For example, "en:Room 1,FR:Salle 1" gives {en=Room 1, fr=Salle 1}. A pair without a
			// colon is dropped, and from "en:10:30" only "10" is kept.
			String[] locs = this.location.split(",");
			for( String l : locs ) {
				String[] c = l.split(":");
				if(c.length>1) {
					localizedLocations.put(c[0].toLowerCase(Locale.getDefault()), c[1]);
				}
			}
		}
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setRemoteAttendeeUuid(String remoteAttendeeUuid) {
		this.remoteAttendeeUuid = remoteAttendeeUuid;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("END_DATE", endDate);
		values.put("START_DATE", startDate);
		values.put("STATUS", status);
		values.put("REMOTE_ATTENDEE_UUID", remoteAttendeeUuid);
		values.put("INITIATED_BY_REMOTE_ATTENDEE", initiatedByRemoteAttendee);
		// getUuid is used so that a meeting without a UUID gets one assigned before it is written.
		values.put("UUID", getUuid());
		values.put("EVENTUUID", eventUuid);
		values.put("LOCATION", location);
		values.put("READ", read);
		return values;
	}
}
