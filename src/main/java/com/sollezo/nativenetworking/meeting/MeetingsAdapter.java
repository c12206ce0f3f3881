/*
 * Turns joined meeting-and-attendee rows from a Cursor into list items, one row per meeting.
 * bindView builds an Attendee from a copy of the current row and a Meeting from the same cursor,
 * then hands both to the static bind helpers. The helpers look up views by id and do nothing when
 * the id is missing, so other layouts that hold only some of these views can use them. When there
 * is no attendee, or the attendee opted out, the item shows a placeholder image and a localized
 * label instead of personal data.
 */
package com.sollezo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.widget.MegTextView;

public class MeetingsAdapter extends CursorAdapter {

    public LayoutInflater mInflater;

    public MeetingsAdapter(Context context, Cursor cursor) {
        // The false argument turns off automatic requery, so new data reaches the list only
        // through swapCursor from the owner.
        super(context, cursor, false);

        mInflater = LayoutInflater.from(context);
    }

    /**
     * The order does not matter, because each helper writes to its own view. Meeting must not be
     * null, because the time, location and status helpers read from it directly.
     */
    public static void bindItemViews(Context context, View view, Attendee attendee, Meeting meeting) {
        bindAttendeeName(view, attendee);
        bindAttendeeImage(context, view, attendee);
        bindMeetingTime(view, meeting);
        bindMeetingLocation(view, meeting);
        bindMeetingStatus(view, meeting);
    }

    public static void bindAttendeeImage(Context context, View view, Attendee attendee) {
        ImageView image = (ImageView) view.findViewById(R.id.image);
        if (image == null) return;

        // Clearing the bitmap and background first stops a recycled row from still showing the
        // previous attendee's picture under the placeholder.
        if (attendee == null || attendee.isOptedOut()) {
            image.setImageBitmap(null);
            image.setBackground(null);
            NetworkingUtils.setupItemImageBitmapWithPlaceHolder(context, NetworkingUtils.getLoggedOutAttendeeBitmap(context), image, "");
        } else {
            // Initials are passed along with the image URL, so the helper has something to show
            // when there is no image.
            NetworkingUtils.setupItemImageUrlWithPlaceHolder(context, image, attendee.getInitials(), attendee.getTableImageUrl());
        }
    }

    public static void bindAttendeeName(View view, Attendee attendee) {
        MegTextView fullname = (MegTextView) view.findViewById(R.id.txtTitle);
        if (fullname == null) return;

        if (attendee == null || attendee.isOptedOut()) {
            fullname.setText(LocalizationManager.getString("opted_out_attendee_label"));
        } else {
            fullname.setText(attendee.getFullName());
        }
    }

    public static void bindMeetingLocation(View view, Meeting meeting) {
        MegTextView venue = (MegTextView) view.findViewById(R.id.txtMeetingLocation);
        if (venue == null) return;

        venue.setText(meeting.getLocation());
    }

    public static void bindMeetingStatus(View view, Meeting meeting) {
        MegTextView status = (MegTextView) view.findViewById(R.id.txtMeetingStatus);
        if (status == null) return;

        // Set to visible every time, so a recycled row that was hidden elsewhere shows the status
        // again.
        status.setVisibility(View.VISIBLE);

        int color = MeetingsManager.getMeetingStatusColor(meeting);
        String message = MeetingsManager.getMeetingStatusText(meeting, false);

        status.setText(message);
        status.setBackgroundColor(color);
    }

    public static void bindMeetingTime(View view, Meeting meeting) {
        MegTextView time = (MegTextView) view.findViewById(R.id.txtMeetingTime);
        if (time == null) return;

        long startDate = meeting.getStartDate();
        long endDate = meeting.getEndDate();

        String day = DateTimeUtils.getFormattedDate(view.getContext(), startDate);
        String timeFrom = DateTimeUtils.getFormattedTime(view.getContext(), startDate);
        String timeTo = DateTimeUtils.getFormattedTime(view.getContext(), endDate);

        // For example, a start at 10:00 and an end at 11:00 give "10:00 - 11:00", which goes into
        // the localized template together with the formatted start day.
        String hours = timeFrom.concat(" - ").concat(timeTo);

        time.setText(String.format(LocalizationManager.getString("meeting_date_and_time"), day, hours));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The current row is copied into ContentValues so Attendee can be built from it, while
        // Meeting reads the same row straight from the cursor; the row must hold both sets of
        // columns.
        ContentValues contentValues = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

        Attendee attendee = Attendee.attendeeFromContentValues(contentValues);
        Meeting meeting = Meeting.fromCursor(cursor);

        bindItemViews(context, view, attendee, meeting);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.list_item_meeting, parent, false);
    }
}
