/*
 * Turns server meeting JSON into Meeting objects, and maps meeting status between strings, numeric
 * codes, colors and localized labels. fromJsonObject works out which side of the meeting the
 * logged-in attendee is on, and gathers the location fields into one string. statusToInt and
 * statusIntToString convert between the names and the codes 1 to 5. The color and text methods
 * both read the status through statusToInt, so every status that is not recognized gets code 5 and
 * is treated like a cancellation.
 */
package com.sollezo.nativenetworking.meeting;

import android.content.Context;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.utils.ColorUtils;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class MeetingsManager {

    public static Meeting fromJsonObject(Context context, JSONObject json) {
        Meeting meeting = new Meeting();

        String state = json.optString("state");
        JSONObject invitee = json.optJSONObject("invitee");
        JSONObject initiator = json.optJSONObject("initiator");

        NetworkingManager networkingManager = NetworkingManager.getInstance(context);
        Attendee loggedAttendee = networkingManager.getLoggedAttendee();
        boolean remoteInvitee = false;
        if (invitee != null) {
            // Needs a logged-in attendee whenever the JSON has an invitee, because the attendee's
            // UUID is read here.
            remoteInvitee = invitee.optString("uuid").equals(loggedAttendee.getUuid());
        }

        String remoteAttendeeUuid = null;
        // The remote attendee is set only when both sides are present: the initiator if the
        // logged-in user is the invitee, otherwise the invitee.
        if (invitee != null && initiator != null) {
            if (remoteInvitee) {
                remoteAttendeeUuid = initiator.optString("uuid");
            } else {
                remoteAttendeeUuid = invitee.optString("uuid");
            }
        }

        Iterator<String> keys = json.keys();
        StringBuilder location = new StringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            String lowerCaseKey = key.toLowerCase(Locale.getDefault());

            // Each key such as "location_room" adds an entry such as "ROOM:<value>,". The plain
            // "location" key is skipped. The entries follow the order in which the JSON object's
            // keys come back.
            if (lowerCaseKey.startsWith("location") && !lowerCaseKey.equals("location")) {
                String[] parts = lowerCaseKey.split("location_");
                // Splitting "location_room" on "location_" gives ["", "room"], so index 1 holds
                // the suffix.
                String subPart = parts[1].toUpperCase(Locale.getDefault());
                location.append(subPart);
                location.append(":");
                location.append(json.optString(key));
                location.append(",");
            }
        }

        if (location.length() > 0) {
            // Removes the trailing comma. For example, room 12 and floor 2 give "ROOM:12,FLOOR:2".
            location.deleteCharAt(location.length() - 1);
        }

        // The server times are in seconds and Meeting stores milliseconds, so a start of 1700
        // becomes 1700000.
        meeting.endDate = json.optLong("end_time") * 1000L;
        meeting.startDate = json.optLong("start_time") * 1000L;
        meeting.status = MeetingsManager.statusToInt(state);
        // The flag is true exactly when the logged-in attendee is the invitee, meaning the other
        // side started the meeting.
        meeting.initiatedByRemoteAttendee = remoteInvitee;
        meeting.remoteAttendeeUuid = remoteAttendeeUuid;
        meeting.location = location.toString();
        meeting.uuid = json.optString("uuid");
        meeting.eventUuid = json.optString("event_uuid");

        meeting.setLocation(meeting.location);

        return meeting;
    }

    public static int getMeetingStatusColor(Meeting meeting) {
        if (meeting == null) {
            // With no meeting, the color is the same red used for rejected and cancelled meetings.
            return R.color.red_color;
        }

        String status = meeting.getStatusString();
        int statusValue = MeetingsManager.statusToInt(status);

        int color = ColorUtils.getPrimaryColor();
        switch (statusValue) {
            case 1:
                // A pending meeting gets a different color depending on which side started it.
                color = !meeting.isInitiatedByRemoteAttendee() ? R.color.meeting_by_attendee_pending : R.color.meeting_pending;
                break;
            case 2:
                color = R.color.green_color;
                break;
            case 3:
            case 4:
            case 5:
                color = R.color.red_color;
                break;
        }

        return color;
    }

    public static String getMeetingStatusText(Meeting meeting, boolean inbox) {
        if (meeting == null) {
            // A null meeting gets the cancelled label, in its inbox form or its list form.
            return inbox ? LocalizationManager.getString("meeting_inbox_status_cancelled") : LocalizationManager.getString("meeting_status_cancelled");
        }

        String status = meeting.getStatusString();
        int statusValue = MeetingsManager.statusToInt(status);
        String result = "";

        switch (statusValue) {
            case 1:
                if (inbox) {
                    result = LocalizationManager.getString("meeting_inbox_status_pending");
                } else {
                    // The list view shows "pending" when the logged-in user sent the invitation,
                    // and the RSVP label when the other attendee did.
                    result = !meeting.isInitiatedByRemoteAttendee() ? LocalizationManager.getString("meeting_status_pending") : LocalizationManager.getString("meeting_status_rsvp");
                }
                break;
            case 2:
                result = inbox ? LocalizationManager.getString("meeting_inbox_status_accepted") : LocalizationManager.getString("meeting_status_accepted");
                break;
            case 3:
                result = inbox ? LocalizationManager.getString("meeting_inbox_status_declined") : LocalizationManager.getString("meeting_status_declined");
                break;
            case 4:
            case 5:
                result = inbox ? LocalizationManager.getString("meeting_inbox_status_cancelled") : LocalizationManager.getString("meeting_status_cancelled");
                break;
        }

        return result;
    }

    /**
     * The match ignores case. Null, an empty string and any other unknown value all become 5.
     */
    public static int statusToInt(String status) {
        if ("pending".equalsIgnoreCase(status)) {
            return 1;
        } else if ("accepted".equalsIgnoreCase(status)) {
            return 2;
        } else if ("rejected".equalsIgnoreCase(status)) {
            return 3;
        } else if ("cancelled".equalsIgnoreCase(status)) {
            return 4;
        } else {
            return 5;
        }
    }

    public static String statusIntToString(int statusInt) {
        switch (statusInt) {
            case 1:
                return "pending";
            case 2:
                return "accepted";
            case 3:
                return "rejected";
            case 4:
                return "cancelled";
            case 5:
                return "cancelled_by_system";
            default:
                // Any code outside 1 to 5 has no name and returns null.
                return null;
        }
    }
}
