/*
 * Spinner entry that is either a date, built from epoch milliseconds with its time choices, or a
 * plain text label given as a localization key. toString picks what the spinner shows: the
 * formatted date when millis is set, otherwise the localized label.
 */
package com.sollezo.listview;

import android.content.Context;

import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class DateSpinnerItem {
    /**
     * -1 marks a text-only item; the text constructor leaves millis at this value and timeItems at
     * null.
     */
    public long millis = -1;
    public String text;
    public Context context;

    public ArrayList<TimeSpinnerItem> timeItems = null;

    public DateSpinnerItem(Context context, long millis, ArrayList<TimeSpinnerItem> timeItems) {
        this.context = context;
        this.millis = millis;
        this.timeItems = timeItems;
    }

    public ArrayList<TimeSpinnerItem> getTimeItems() {
        return timeItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || DateSpinnerItem.class != o.getClass()) {
            return false;
        }

        DateSpinnerItem that = (DateSpinnerItem) o;

        // Equality and the hash use millis only, so two dates with the same millis match whatever
        // their time items, and every text-only item equals every other.
        return millis == that.millis;
    }

    @Override
    public int hashCode() {
        return (int) (millis ^ (millis >>> 32));
    }

    public DateSpinnerItem(Context context, String string) {
        this.context = context;
        this.text = string;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        if (millis != -1) {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                // Formats in the current event's time zone when there is one, otherwise in the
                // device default.
                return DateTimeUtils.getFormattedDate(context, millis, currentEvent.getTimeZone());
            }
            return DateTimeUtils.getFormattedDate(context, millis, TimeZone.getDefault());
        }

        return null;
    }

    public long getMillis() {
        return millis;
    }

    @NotNull
    @Override
    public String toString() {
        String date = getDate();
        if (date == null) {
            return LocalizationManager.getString(getText());
        }
        return date;
    }
}
