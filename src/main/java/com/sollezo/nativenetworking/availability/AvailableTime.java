package com.sollezo.nativenetworking.availability;

import android.content.Context;

import com.sollezo.utils.DateTimeUtils;

// class to represent an available time period for a meeting
public class AvailableTime {

    public final long startTimeMillis;
    public final long endTimeMillis;

    public final Context context;

    public AvailableTime(Context c, long startTimeMillis, long endTimeMillis) {
        context = c;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
    }

    /**
     * The day key comes from formatting the start time as a date and parsing that text back, so
     * all times on the same calendar day share one key.
     */
    public long getDateInMillis() {
        // the formatted date without time is used as the "id" for the date
        return DateTimeUtils.getFormattedDateInMillis(context, getDateText());
    }

    public String getDateText() {
        return DateTimeUtils.getFormattedDate(context, startTimeMillis);
    }

    /**
     * Grid buttons match saved times against this text, so two times with the same date and time
     * text count as equal.
     */
    public String getTimeRangeText() {
        return DateTimeUtils.getFormattedTime(context, startTimeMillis).concat(" - ")
                .concat(DateTimeUtils.getFormattedTime(context, endTimeMillis));
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }
}
