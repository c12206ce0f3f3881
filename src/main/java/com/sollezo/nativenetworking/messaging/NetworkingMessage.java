/*
 * Holds one networking chat message as an inbox message with extra fields for delivery, direction,
 * meeting and remote participant. initFromCursor first lets the parent read its columns, then
 * reads its own, and then builds the optional Meeting and the remote Attendee from a copy of the
 * whole row. toContentValues goes the other way, adding these columns to the parent's values for
 * storage. The event is either set directly or looked up on demand from the message URL.
 */
package com.sollezo.nativenetworking.messaging;

import android.content.ContentValues;
import android.database.Cursor;

import com.sollezo.database.DatabaseUtils;
import com.sollezo.eventsmanager.Event;
import com.sollezo.inbox.message.GenericMessage;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.meeting.Meeting;

import java.util.Date;

public class NetworkingMessage extends GenericMessage {
    public String remoteParticipantUuid;
    public boolean sent;
    public boolean incoming;
    public int meetingStatus;
    public String meetingUuid;

    public String relatedEntityUuid;
    public Meeting meeting;
    public Attendee remoteAttendee;

    public NetworkingMessage() {

    }

    public NetworkingMessage(String uuid) {
        super();

        this.uuid = uuid;
    }

    /**
     * The cursor must already sit on the row to read, because initFromCursor reads the current row
     * without moving it.
     */
    public NetworkingMessage(Cursor cursor) {
        initFromCursor(cursor);
    }

    public final void initRemoteAttendee(ContentValues contentValues) {
        remoteAttendee = Attendee.initForInbox(contentValues);
    }

    /**
     * Only type 2 messages get a new Meeting, filled from the row's columns prefixed with
     * MEETING.; for any other type the meeting field keeps whatever it held before.
     */
    public final void initMeeting(ContentValues contentValues) {
        // type 2 marks a meeting message
        if (getType() == 2) {
            this.meeting = new Meeting();
            meeting.initFromContentValues("MEETING.", contentValues);
        }
    }

    public void setMeetingStatus(int a_meetingStatus) {
        this.meetingStatus = a_meetingStatus;
    }

    /**
     * An event set through setEvent wins; otherwise it is looked up from the message URL on every
     * call without caching, so toContentValues can trigger two lookups.
     */
    @Override
    public Event getEvent() {
        if (this.event != null)
            return this.event;

        return NetworkingManager.getMessageOrMeetingEvent(null, getUrl(), isEventUuidAvailable());
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public int getMeetingStatus() {
        return meetingStatus;
    }

    public String getMeetingUuid() {
        return meetingUuid;
    }

    public Attendee getRemoteAttendee() {
        return remoteAttendee;
    }

    public String getRemoteParticipantUuid() {
        return remoteParticipantUuid;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        super.initFromCursor(cursor);

        this.remoteParticipantUuid = cursor.getString(cursor.getColumnIndex("REMOTE_PARTICIPANT_UUID"));
        // Flags are stored as numbers and only exactly 1 counts as true, so any other stored value
        // gives false.
        this.incoming = cursor.getShort(cursor.getColumnIndex("IS_INCOMING")) == 1;
        this.sent = cursor.getShort(cursor.getColumnIndex("DELIVERY_STATUS")) == 1;
        this.relatedEntityUuid = cursor.getString(cursor.getColumnIndex("RELATED_ENTITY_UUID"));
        this.meetingUuid = cursor.getString(cursor.getColumnIndex("MEETING_UUID"));
        this.meetingStatus = cursor.getInt(cursor.getColumnIndex("MEETING_STATUS"));
        // The whole row is copied so that Meeting and Attendee can pick out the other columns of
        // the same row from one ContentValues.
        ContentValues contentValues = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
        initMeeting(contentValues);
        initRemoteAttendee(contentValues);
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setDateTime(Date date) {
        this.date = date.getTime();
    }

    @Override
    public void setEvent(Event a_event) {
        this.event = a_event;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setMeetingUuid(String a_meetingUuid) {
        this.meetingUuid = a_meetingUuid;
    }

    public void setRemoteParticipantUuid(String remoteParticipantUuid) {
        this.remoteParticipantUuid = remoteParticipantUuid;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();
        contentValues.putAll(super.toContentValues());
        contentValues.put("REMOTE_PARTICIPANT_UUID", remoteParticipantUuid);
        // Booleans go in as Boolean values, which SQLite stores as 1 or 0, matching the == 1 test
        // used when reading them back.
        contentValues.put("DELIVERY_STATUS", sent);
        contentValues.put("IS_INCOMING", incoming);
        contentValues.put("RELATED_ENTITY_UUID", relatedEntityUuid);
        contentValues.put("MEETING_STATUS", meetingStatus);
        contentValues.put("MEETING_UUID", meetingUuid);
        // EVENT_UUID is null when neither a set event nor the lookup yields one.
        contentValues.put("EVENT_UUID", getEvent() != null ? getEvent().getUuid() : null);

        return contentValues;
    }
}
