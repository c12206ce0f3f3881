/*
 * Declares conversions of long times, optionally with a year, into Calendars, and of location
 * labels into strings.
 */
package com.sollezo.scheduleview.interfaces;

import java.util.Calendar;

public interface DateTimeLocationInterpreter {

    Calendar interpretTime(long time);

    Calendar interpretTime(int year, long time);

    String interpretLocation(String label);
}
