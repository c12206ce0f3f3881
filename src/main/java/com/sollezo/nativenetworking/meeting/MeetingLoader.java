package com.sollezo.nativenetworking.meeting;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.sollezo.database.MEGCursorLoader;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.user_database.UserDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor of meetings, each row carrying the MEETING columns (UUID is the meeting's) and the remote
 * attendee's name, company, position and picture columns, as MeetingsAdapter binds them. With a
 * meeting uuid it holds that meeting only, otherwise every meeting, optionally only those of the
 * current event, soonest first. It reloads when the user database signals the meeting's uuid, or
 * "allMeetings" for the list.
 */
public class MeetingLoader extends MEGCursorLoader {

    public final String meetingUuid;
    public final boolean currentEventOnly;
    public final String contentKey;

    public MeetingLoader(Context context, String meetingUuid, boolean currentEventOnly) {
        super(context);
        this.meetingUuid = meetingUuid;
        this.currentEventOnly = currentEventOnly;
        this.contentKey = meetingUuid != null ? meetingUuid : "allMeetings";
    }

    @Override
    public Cursor loadCursor() {
        List<String> conditions = new ArrayList<>();
        List<String> arguments = new ArrayList<>();
        if (meetingUuid != null) {
            conditions.add("MEETING.UUID=?");
            arguments.add(meetingUuid);
        }
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (currentEventOnly && event != null) {
            conditions.add("MEETING.EVENTUUID=?");
            arguments.add(event.getUuid());
        }

        // CursorAdapter needs an _id column; MEETING has none, so its rowid stands in.
        String query = "SELECT MEETING.rowid AS _id, MEETING.*, ATTENDEES.EFN, ATTENDEES.TITLE, ATTENDEES.FULL_NAME,"
                + " ATTENDEES.FIRST_NAME, ATTENDEES.LAST_NAME, ATTENDEES.COMPANY, ATTENDEES.POSITION, ATTENDEES.URL,"
                + " ATTENDEES.TABLE_IMAGE_URL, ATTENDEES.IMAGE_URL, ATTENDEES.OPTED_OUT, ATTENDEES.HIDDEN_IN_APP"
                + " FROM MEETING LEFT JOIN ATTENDEES ON MEETING.REMOTE_ATTENDEE_UUID=ATTENDEES.UUID"
                + (conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions))
                + " ORDER BY MEETING.START_DATE ASC";

        return UserDatabaseHelper.getInstance(getContext()).getReadableDatabase()
                .rawQuery(query, arguments.toArray(new String[0]));
    }

    @Override
    public void registerObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(contentKey, observer);
    }

    @Override
    public void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(contentKey, observer);
    }
}
