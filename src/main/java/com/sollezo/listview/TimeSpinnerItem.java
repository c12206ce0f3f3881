/*
 * Wraps a calendar for a time spinner, giving its millis and a time string formatted by
 * DateTimeUtils.
 */
package com.sollezo.listview;

import android.content.Context;

import com.sollezo.utils.DateTimeUtils;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public class TimeSpinnerItem {
    public Context context;
    public Calendar calendar;

    public TimeSpinnerItem(Context context, Calendar cal) {
        this.context = context;
        this.calendar = cal;
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public String getTime() {
        return DateTimeUtils.getFormattedTime(context, calendar, true);
    }

    @NotNull
    @Override
    public String toString() {
        // Returns the formatted time, so anything that shows the item as text displays that time.
        return getTime();
    }
}
