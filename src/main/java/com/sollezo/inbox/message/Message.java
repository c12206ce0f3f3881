/*
 * Implements the concrete inbox message used for push messages, session reminders and every type
 * that is not a networking message. It can be built from values or from a database cursor, and it
 * treats an empty URL as no URL. It builds the link that opens its own detail screen and falls
 * back to localized titles when the stored title is missing.
 */
package com.sollezo.inbox.message;

import android.database.Cursor;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.Event;
import com.sollezo.meglinks.MeglinkUtils;

public class Message extends GenericMessage {

	@Override
	public String getUrl() {
		// An empty string is returned as null, so callers need to check for null only.
		return TextUtils.isEmpty(super.getUrl()) ? null : super.getUrl();
	}

	public Message(String uuid, int type, long date, String title, String text, String longText,
				   String url,
				   boolean read, boolean deleted, boolean displayed, String tableImage, String detailImage, Event event) {
		this.uuid = uuid;
		this.type = type;
		this.date = date;
		this.title = title;
		this.text = text;
		this.longText = longText;
		this.url = url;
		this.read = read;
		this.deleted = deleted;
		this.displayed = displayed;
		this.tableImage = tableImage;
		this.detailImage = detailImage;
		this.event = event;
	}

	/**
	 * This short form sets the rest: no long text or images, not deleted, displayed.
	 */
	public Message(String uuid, int type, long date, String title, String text,
				   String url, boolean isRead, Event event) {
		this.uuid = uuid;
		this.type = type;
		this.date = date;
		this.title = title;
		this.text = text;
		this.longText = null;
		this.url = url;
		this.read = isRead;
		this.deleted = false;
		this.displayed = true;
		this.tableImage = null;
		this.detailImage = null;
		this.event = event;
	}

	public Message(Cursor cursor) {
		initFromCursor(cursor);
	}

	public String getDetailViewMeglink() {
		// getUuid can generate a UUID here if none is set; with a linked event the event
		// identifier is added to the link.
		String meglinkString = "meglink://message/" + getUuid();
		if (event == null) return meglinkString;
		return MeglinkUtils.constructMeglinkWithEventIdentifier(meglinkString, event.getIdentifier());
	}

	public String getDetailViewTitle() {
		String title = getTitle();

		// The stored title is used unless it is empty or reads "null" ignoring case and
		// surrounding spaces.
		if (!TextUtils.isEmpty(title) && !title.trim().equalsIgnoreCase("null")) return title;

		title = "";
		switch (type) {
			case TYPE_PUSH:
				title = LocalizationManager.getString("detail_view_title_push_message");
				break;
			case TYPE_SESSION_REMINDER:
				title = LocalizationManager.getString("message_cell_title_session_reminder");
				break;
			default:
				break;
		}
		// For types with no localized fallback, the raw title is returned whenever it is not
		// empty.
		if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(getTitle())) {
			title = getTitle();
		}

		return title;
	}

	public String getCellMeglink() {
		// Session reminders open their own URL; all other messages open their detail screen.
		return getType() == TYPE_SESSION_REMINDER ? getUrl() : getDetailViewMeglink();
	}

	/**
	 * Same fallback as getDetailViewTitle but without the raw-title step, so other types with no
	 * usable title get an empty string.
	 */
	public String getListViewTitle() {
		String title = getTitle();

		if (!TextUtils.isEmpty(title) && !title.trim().equalsIgnoreCase("null")) return title;

		title = "";
		switch (type) {
			case TYPE_PUSH:
				title = LocalizationManager.getString("detail_view_title_push_message");
				break;
			case TYPE_SESSION_REMINDER:
				title = LocalizationManager.getString("message_cell_title_session_reminder");
				break;
			default:
				break;
		}

		return title;
	}

}
