/*
 * Converts epoch milliseconds to and from calendars, day bounds and display strings. Most methods
 * use the time zone of EventsManager's current event and fall back to the device default, or to 0,
 * when no event is current. Display formats follow device settings: the system date format when
 * one is set, and the 12/24-hour choice. The class also writes sessions to the device calendar,
 * either through an insert intent handled by a calendar app or directly through the
 * CalendarContract provider. There, bulkAddToCalendar keeps a map from session UUID to calendar
 * event ID in CalendarEntriesQueries so that repeated runs update events rather than duplicate
 * them.
 */
package com.sollezo.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollezo.LocalizationManager;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.user_database.CalendarEntriesQueries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Maps a saved session row to CalendarContract event columns. Start and end are passed as the
     * stored epoch-millisecond strings, and ROW_BOTTOM becomes the event location.
     */
    public static ContentValues buildCalendarEventValues(Context context, ContentValues savedSession) {
        int calId = getDefaultCalendarId(context);
        String title = savedSession.getAsString(EntityColumns.TITLE);
        String eventBeginTime = savedSession.getAsString(EntityColumns.START_TIME_EPOCH);
        String eventEndTime = savedSession.getAsString(EntityColumns.END_TIME_EPOCH);
        String location = savedSession.getAsString(EntityColumns.ROW_BOTTOM);
        // The description is the session's share text built by ShareUtils.
        String description = ShareUtils.getSessionExportData(context, savedSession, 0);

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        String eventTimezone = null;

        // Without a current event the timezone column is put as null.
        if (currentEvent != null) {
            eventTimezone = currentEvent.getTimeZone().getID();
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, eventBeginTime);
        values.put(CalendarContract.Events.DTEND, eventEndTime);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimezone);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        return values;
    }

    /*
    Creates an external event from current entry
     */
    public static void addToCalendar(Context activity, Calendar cal, Calendar calEnd, String title, String location, String description) {

        // Returns silently when the calendar write permission is missing; no intent is started.
        if (!AndroidPermissionsUtils.isWriteCalendarPermissionGranted(activity)) {
            return;
        }

        // This path does not write to the provider itself: the intent opens a calendar app's
        // insert screen prefilled with these values. The context must be an Activity because it is
        // cast for startActivityForResult.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal != null ? cal.getTimeInMillis() : null)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calEnd != null ? calEnd.getTimeInMillis() : null)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location);

        ((Activity) activity).startActivityForResult(intent, 0);
    }

    /**
     * The read-calendar permission is not checked here; callers must hold it, otherwise the query
     * throws.
     */
    @SuppressLint("MissingPermission")
    public static int getDefaultCalendarId(Context context) {

        // Run query
        Cursor cur;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Calendars.CONTENT_URI;

        String[] projection = new String[]{
                Calendars._ID,
                Calendars.ACCOUNT_NAME,
                Calendars.CALENDAR_DISPLAY_NAME,
                Calendars.OWNER_ACCOUNT,
                Calendars.IS_PRIMARY};

        // Columns are read by position below: 0 is _ID, 2 is the display name and 4 is IS_PRIMARY.
        cur = cr.query(uri, projection, null, null, null);

        // With no provider result or no calendars, 1 is returned as a default calendar ID.
        if (cur == null)
            return 1;
        if (!cur.moveToFirst()) {
            cur.close();
            return 1;
        }
        int calID ;
        // Use the cursor to step through the returned records
        do {
            long calenderID;

            calenderID = cur.getLong(0);
            String displayName = cur.getString(2);
            String isPrimary = cur.getString(4);

            Log.e("Calendar Id : ", calenderID + " : " + displayName + " : " + isPrimary);

            // The first calendar flagged primary wins. If none is flagged, the loop ends holding
            // the last row's ID; for example, rows (3, "0") and (7, "0") give 7.
            if ("1".equals(isPrimary)) {
                cur.close();
                return (int) calenderID;
            }

            calID = (int) calenderID;
        } while (cur.moveToNext());

        cur.close();
        return calID;
    }

    /**
     * Writes every favorite session with both times set into the device calendar, updating events
     * it has inserted before. A success toast is shown once after the loop, and any exception that
     * reaches the outer catch shows an error toast and stops the remaining sessions.
     */
    public static void bulkAddToCalendar(Context context) {
        if(context == null){
            return;
        }
        try {
            List<ContentValues> all;
            // cursor object of running query
            Cursor cls = DBQueriesProvider.getFavoritesQueryForEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.SESSION).toCursor(context);
            // A null cursor returns without any toast.
            if (cls == null) {
                return;
            }
            if (cls.getCount() < 1) {
                cls.close();
                return;
            }
            // All rows are copied into ContentValues first so that the database cursor can be
            // closed before any calendar provider calls are made.
            all = new ArrayList<>();
            cls.moveToFirst();
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cls, values);
                all.add(values);
            }while (cls.moveToNext());
            cls.close();
            CalendarEntriesQueries calendarEntries = CalendarEntriesQueries.getInstance(context);
            for (ContentValues savedSession : all) {
                if(savedSession == null){
                    continue;
                }
                String eventId = savedSession.getAsString(EntityColumns.UUID);
                String eventBeginTime = savedSession.getAsString(EntityColumns.START_TIME_EPOCH);
                String eventEndTime = savedSession.getAsString(EntityColumns.END_TIME_EPOCH);
                // Sessions missing a start or end time are skipped without notice.
                if (TextUtils.isEmpty(eventBeginTime) || TextUtils.isEmpty(eventEndTime)){
                    continue;
                }

                ContentValues values = buildCalendarEventValues(context, savedSession);
                // Looks up the calendar event ID previously stored for this session's UUID, which
                // is empty when the session was never exported.
                String existId = calendarEntries.getCalendarEventId(eventId);

                // The update path needs both the write permission and a stored ID. Otherwise a
                // fresh insert is attempted, and without permission that insert throws into the
                // outer catch.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(existId)) {
                    Uri updateUri;
                    // A stored ID that is not numeric throws here, outside the inner try, and ends
                    // the whole run with the error toast.
                    updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(existId));
                    ContentResolver contentResolver = context.getContentResolver();
                    try {
                        // Checks whether the stored event still exists, because the user may have
                        // deleted it in the calendar app.
                        Cursor cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                                " " + CalendarContract.Events._ID + " = ? ", new String[]{existId}, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            context.getContentResolver().update(updateUri, values, null, null);
                        } else {
                            // The event is gone, so it is recreated and the mapping is replaced
                            // with the new ID; delete comes before insert so that the UUID keeps
                            // only one entry.
                            updateUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                            if (updateUri != null) {
                                String uid = updateUri.getLastPathSegment();
                                calendarEntries.delete(eventId);
                                calendarEntries.insert(eventId, uid);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        // Failures in the update path are only logged, and the loop continues with
                        // the next session.
                        e.printStackTrace();
                    }
                } else {
                    // The new event's row ID is the last path segment of the returned URI, and it
                    // is stored so that the next run takes the update path.
                    Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                    if (uri != null) {
                        calendarEntries.insert(eventId, uri.getLastPathSegment());
                    }
                }
            }
            DialogUtils.showToast(context, LocalizationManager.getString("added_to_calendar"), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            DialogUtils.showToast(context, LocalizationManager.getString("error_updating"), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Returns a new formatter on every call, so callers can change its time zone without affecting
     * others. The user's system date-format setting is used when present, otherwise the locale's
     * MEDIUM date style; its zone is the current event's when one exists.
     */
    public static SimpleDateFormat createDateFormat(Context context) {
        SimpleDateFormat formatter;
        String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(dateFormat)) {
            formatter = ((SimpleDateFormat) SimpleDateFormat
                    .getDateInstance(SimpleDateFormat.MEDIUM, LocalizationManager.getLocale(context)));
        } else {
            formatter = new SimpleDateFormat(dateFormat, LocalizationManager.getLocale(context));
        }

        // Without a current event the formatter keeps the default time zone from its construction.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            formatter.setTimeZone(currentEvent.getTimeZone());
        }

        return formatter;
    }

    /**
     * Gives 23:59:59.999 of the day containing the given instant, in the event's zone. Without a
     * current event it returns 0 rather than using the device zone.
     */
    public static Long getEndOfDay(long timeInMillis) {

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent != null) {

            Calendar calendar = Calendar.getInstance(currentEvent.getTimeZone());
            calendar.setTimeInMillis(timeInMillis);

            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            return calendar.getTimeInMillis();
        }

        return 0L;
    }

    public static String getFormattedDate(Context context, long dateInMillis, TimeZone timeZone) {

        SimpleDateFormat formatter = createDateFormat(context);
        // The explicit zone replaces the event zone set by createDateFormat.
        formatter.setTimeZone(timeZone);

        return formatter.format(new Date(dateInMillis));
    }

    /**
     * Parses with the same pattern and zone that createDateFormat produces for display, so it
     * reverses getFormattedDate(context, long). Unparseable input returns 0, which is
     * indistinguishable from the epoch instant itself.
     */
    public static long getFormattedDateInMillis(Context context, String formattedDate) {

        SimpleDateFormat formatter = createDateFormat(context);

        try {
            Date date = formatter.parse(formattedDate);
            if (date == null) {
                return 0L;
            }
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * The value goes through a string and is parsed back, then formatted as hours and minutes in
     * the event zone.
     */
    public static String getFormattedTime(Context context, long startTime) {
        Calendar date = parseDatabaseTimeToCalendar(Long.toString(startTime));
        if (date != null) {
            return getFormattedTime(context, date, false);
        }
        return null;
    }

    public static long getStartOfCurrentDayInMillis() {

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        // Unlike getStartOfDay, this falls back to the device zone when there is no current event.
        Calendar calendar = Calendar.getInstance(currentEvent == null ? TimeZone.getDefault() : currentEvent.getTimeZone());
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Midnight of the day containing the instant, in the event zone. Without a current event it
     * returns 0.
     */
    public static Long getStartOfDay(long timeInMillis) {

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent != null) {

            Calendar calendar = Calendar.getInstance(currentEvent.getTimeZone());
            calendar.setTimeInMillis(timeInMillis);

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis();
        } else {
            return 0L;
        }
    }

    /**
     * Truncates to the start of the hour in the event zone; for example, 10:42:17.500 becomes
     * 10:00:00.000.
     */
    public static Calendar getStartOfTime(long startOfEntity) {
        Calendar c = parseDatabaseTimeToCalendar(startOfEntity);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }

    /**
     * The time is shown in the given zone because getFormattedTime takes the zone from the
     * calendar.
     */
    public static String getTimezoneFormattedTime(Context context, long dateInMillis, TimeZone timeZone) {

        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(dateInMillis);
        return getFormattedTime(context, calendar, false);
    }

    public static String getWeekdayAndMediumFormattedDate(Context context, long startTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, ", LocalizationManager.getLocale(context));
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            formatter.setTimeZone(currentEvent.getTimeZone());
        }
        // The weekday name and a comma are prefixed to the createDateFormat date; both parts use
        // the event zone.
        return formatter.format(new Date(startTime)) + getFormattedDate(context, startTime);
    }

    /**
     * Follows the device's 24-hour setting.
     */
    public static boolean is12HoursFormat(Context context) {
        return !android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * Throws NumberFormatException for null or non-numeric strings.
     */
    public static Calendar parseDatabaseTimeToCalendar(String timeToParse) {
        return parseDatabaseTimeToCalendar(Long.parseLong(timeToParse));
    }

    /**
     * 14:05 renders as "02:05 PM" (with a locale-specific marker) in 12-hour mode and as "14:05"
     * otherwise.
     */
    public static String getTimeFormat(Context context) {
        return (is12HoursFormat(context) ? "hh:mm a" : "HH:mm");
    }

    /**
     * The "00" is literal text in the pattern, so minutes are always shown as zero: 14:37 renders
     * as "02:00 PM" or "14:00".
     */
    public static String getHourFormat(Context context) {
        return (is12HoursFormat(context) ? "hh:00 a" : "HH:00");
    }

    public static String getFormattedTime(Context context, Calendar date, boolean byHour) {
        String time = (byHour ? getHourFormat(context) : getTimeFormat(context));
        SimpleDateFormat formatter = new SimpleDateFormat(time, LocalizationManager.getLocale(context));
        // Formats in the calendar's own zone, so the result depends on how the caller built the
        // Calendar rather than on the current event.
        formatter.setTimeZone(date.getTimeZone());
        return formatter.format(new Date(date.getTimeInMillis()));
    }

    public static Calendar parseDatabaseTimeToCalendar(long timeToParse) {

        // The returned calendar carries the event zone, or the device zone when no event is
        // current; the instant itself is unchanged.
        TimeZone eventTimezone = TimeZone.getDefault();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            eventTimezone = currentEvent.getTimeZone();
        }

        Calendar date = Calendar.getInstance(eventTimezone);
        date.setTimeInMillis(timeToParse);
        return date;
    }

    public static String getFormattedDate(Context context, long date) {
        SimpleDateFormat format = createDateFormat(context);
        return format.format(new Date(date));
    }

    /**
     * Same result as getEndOfDay(long) but in a caller-given zone, so it does not depend on a
     * current event and never returns 0.
     */
    public static Long getEndOfDay(long timeInMillis, TimeZone timeZone) {

        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(timeInMillis);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /*
    Returns the date and time of the given millis in the given time zone, as "date (time) ".
    */
    public static String fromMillisToDate(Context context, long timeInMillis, TimeZone eventTimeZone) {

        // The date and the time are both formatted in the given zone, because the date formatter's
        // zone is overwritten with the calendar's.
        Calendar calendar = Calendar.getInstance(eventTimeZone);
        calendar.setTimeInMillis(timeInMillis);
        String time = getFormattedTime(context, calendar, false);

        SimpleDateFormat formatter = createDateFormat(context);
        formatter.setTimeZone(calendar.getTimeZone());

        String date = formatter.format(new Date(calendar.getTimeInMillis()));

        // The result ends with a space after the closing parenthesis.
        date = date.concat(" (").concat(time).concat(") ");

        return date;
    }

    public static long getEndOfCurrentDayInMillis() {
        // Adds a fixed 86,400,000 ms (24 × 60 × 60 × 1000) to today's midnight. On a 24-hour day
        // this is the next midnight, 1 ms past what getEndOfDay returns.
        return getStartOfCurrentDayInMillis() + 24L * 60L * 60L * 1000L;
    }
}
