/*
 * Turns a raw session section value into a header label. With time sections enabled, a database
 * time becomes a time of day. A numeric timestamp becomes a date, prefixed with a localized
 * sessions or subsessions label in detail view. Otherwise a database time becomes a time of day,
 * or in detail view that label plus a weekday and medium date. If parsing fails, the value is
 * returned as given. sectionValue is only a holder for getSectionValue and setSectionValue.
 */
package com.sollezo.adapters;

import android.content.Context;
import android.database.Cursor;

import com.sollezo.LocalizationManager;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.utils.DateTimeUtils;

import java.util.Calendar;

public class SessionCustomSimpleCursorAdapter extends CustomSimpleCursorAdapter {

	public Context context;
	public String sectionValue;

	public SessionCustomSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
	}

	@Override
	public String convertSectionValue(String sectionValue) {
		if (isTimeSectionEnabled()) {
			Calendar cal = null;
			try {
				cal = DateTimeUtils.parseDatabaseTimeToCalendar(sectionValue);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cal != null) {
				sectionValue = ((DateTimeUtils.getFormattedTime(this.context, cal, true)));
			}
		} else if (!CurrentEventConfigurationProvider.isShowDateSelectorEnabled()
				&& !CurrentEventConfigurationProvider.isShowTimeSelectorEnabled()
				|| isFavoritesList() || isDaySectionEnabled()) {
			// Because && binds before ||, this branch runs when both selectors are off, or
			// whenever the list is favorites or day-sectioned. A value that is not a long makes
			// parseLong throw, and the raw value is returned.
			try {
				long timeStamp = Long.parseLong(sectionValue);
				sectionValue = DateTimeUtils.getFormattedDate(this.context, timeStamp);
				if (isInDetailView()) {
					sectionValue = (isSubSession() ?
							LocalizationManager.getString("subsessions") :
							LocalizationManager.getString("sessions")) + " | "
							+ sectionValue;
				}
			} catch (Exception ignored) {}// catch parsing error for non-long value
		} else {
			Calendar cal = null;
			try {
				cal = DateTimeUtils.parseDatabaseTimeToCalendar(sectionValue);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cal != null) {
				if (isInDetailView()) {
					sectionValue = (isSubSession() ?
							LocalizationManager.getString("subsessions") :
							LocalizationManager.getString("sessions")) + " | "
							+ DateTimeUtils.getWeekdayAndMediumFormattedDate(this.context, cal.getTimeInMillis());
				} else {
					sectionValue = ((DateTimeUtils.getFormattedTime(this.context, cal, true)));
				}
			}
		}

		return sectionValue;
	}

	@Override
	public String getSectionValue() {
		return sectionValue;
	}

	@Override
	public void setSectionValue(String s) {
		sectionValue = s;
	}

}
