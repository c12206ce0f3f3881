/*
 * Holds the shared data of an inbox item and the type and filter constants used across the inbox.
 * toContentValues and initFromCursor map the fields to and from database columns under the same
 * column names, so a stored item reads back with the same values. getIconLayoutId picks a drawable
 * from the type, and getFormattedDate chooses between a time-only and a date-and-time text. The
 * linked event is stored only as its UUID and resolved through EventsManager when a row is read.
 */
package com.sollezo.inbox.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.sollezo.R;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.interfaces.Inboxable;
import com.sollezo.utils.DateTimeUtils;

import java.util.TimeZone;
import java.util.UUID;

/**
 * message type is:
 * - push message
 * - conversation message
 * - meeting
 * - session reminder
 */
public abstract class GenericMessage implements Inboxable {

	/**
	 * Starts as NO_TYPE until a constructor, setType or initFromCursor sets it.
	 */
	public int type = NO_TYPE;

	public String uuid;
	public String title;
	public String text;
	public String longText;
	public long date;
	public boolean read;
	public boolean deleted;
	public boolean displayed;
	public String tableImage;
	public String detailImage;
	public Event event;
	public String url;
	/**
	 * Neither toContentValues nor initFromCursor touches this flag, so it does not survive a store
	 * and reload.
	 */
	public boolean eventUuidAvailable = false;

	// region CONSTANTS

	public static final int TYPE_PUSH = 3;
	/**
	 * Type values are 0, 1, 2, 3 and 5; READ (7) and UNREAD (6) are not types but filter modes for
	 * MessageManager.messageCursorToItems, chosen so they never equal a type.
	 */
	public static final int TYPE_SESSION_REMINDER = 5;
	public static final int TYPE_CONVERSATION = 1;
	public static final int TYPE_MEETING = 2;
	public static final int NO_TYPE = 0;
	public static final int READ = 7;
	public static final int UNREAD = 6;

	// endregion

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLongText() {
		return longText;
	}

	@Override
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String getUuid() {
		// An empty UUID is replaced by a random one on first call, and later calls return that
		// same value; toContentValues calls this, so every stored row gets a UUID.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
		}
		return uuid;
	}

	@Override
	public int getIconLayoutId() {
		// NO_TYPE and any unknown type yield 0 instead of a drawable id.
		switch (type) {
			case TYPE_PUSH:
				return R.drawable.action_email;
			case TYPE_CONVERSATION:
				return R.drawable.menu_icons_q_and_a_normal;
			case TYPE_MEETING:
				return R.drawable.menu_icons_meetings_normal;
			case TYPE_SESSION_REMINDER:
				return R.drawable.menu_icons_sessions_normal;
			case NO_TYPE:
			default:
				return 0;
		}
	}

	@Override
	public String getFormattedDate(Context context) {
		String formattedDate;

		// Both times are formatted as eight-digit year-month-day numbers, so the two are equal
		// only when the message falls on the current calendar day; then only the time is shown.
		if (Integer.parseInt(DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()) ==
				Integer.parseInt(DateFormat.format("yyyyMMdd", date).toString())) {
			formattedDate = DateTimeUtils.getTimezoneFormattedTime(context, date, TimeZone.getDefault());
		} else {
			// Any other day gives the date, a comma and the time, all in the default time zone.
			formattedDate = DateTimeUtils.getFormattedDate(context, date) + ", " + DateTimeUtils.getTimezoneFormattedTime(context, date, TimeZone.getDefault());
		}
		return formattedDate;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public String getTableImage() {
		return tableImage;
	}

	public String getDetailImage() {
		return detailImage;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	@Override
	public ContentValues toContentValues() {
		// make content values from object
		ContentValues mEntry = new ContentValues();
		mEntry.put("UUID", getUuid());
		mEntry.put("TEXT", text);
		mEntry.put("LONG_TEXT", longText);
		mEntry.put("DATE", String.valueOf(date));
		// The booleans are put as Boolean values; initFromCursor treats a stored 1 as true and
		// anything else as false.
		mEntry.put("READ", read);
		mEntry.put("DELETED", deleted);
		mEntry.put("DISPLAYED", displayed);
		mEntry.put("TABLE_IMAGE", tableImage);
		mEntry.put("DETAIL_IMAGE", detailImage);
		mEntry.put("TYPE", type);
		mEntry.put("TITLE", title);
		mEntry.put("URL", url);
		// EVENT_UUID is written only when an event is linked; without one the column is left out
		// of the values.
		if (getEvent() != null) {
			mEntry.put("EVENT_UUID", getEvent().getUuid());
		}

		return mEntry;
	}

	@Override
	public void initFromCursor(Cursor cursor) {
		uuid = cursor.getString(cursor.getColumnIndex("UUID"));
		title = cursor.getString(cursor.getColumnIndex("TITLE"));
		text = cursor.getString(cursor.getColumnIndex("TEXT"));
		longText = cursor.getString(cursor.getColumnIndex("LONG_TEXT"));

		read = cursor.getShort(cursor.getColumnIndex("READ")) == 1;
		deleted = cursor.getShort(cursor.getColumnIndex("DELETED")) == 1;
		displayed = cursor.getShort(cursor.getColumnIndex("DISPLAYED")) == 1;
		tableImage = cursor.getString(cursor.getColumnIndex("TABLE_IMAGE"));
		detailImage = cursor.getString(cursor.getColumnIndex("DETAIL_IMAGE"));
		date = cursor.getLong(cursor.getColumnIndex("DATE"));


		String eventIdentifier = cursor.getString(cursor.getColumnIndex("EVENT_UUID"));
		// The event is looked up by the stored UUID, so only its identifier is kept in the row.
		event = EventsManager.getInstance().getEventWithUuid(eventIdentifier);
		type = cursor.getShort(cursor.getColumnIndex("TYPE"));
		url = cursor.getString(cursor.getColumnIndex("URL"));
	}

	public String getUrl() {
		return url;
	}

	public boolean isEventUuidAvailable() {
		return eventUuidAvailable;
	}

	public void setEventUuidAvailable(boolean eventUuidAvailable) {
		this.eventUuidAvailable = eventUuidAvailable;
	}
}
