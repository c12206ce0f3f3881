/*
 * Holds global schedule-view switches and overlap tests for schedule events. Two events overlap
 * when each starts before the other ends, and events are checked only against others with a
 * different id, compared ignoring case. hasOverlap also requires an equal location. placeInColumn
 * adds an event to the first column in a map with no clash, and sortByTime orders events by start,
 * then by end.
 */
package com.sollezo.scheduleview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleViewUtil {

    /**
     * These static, non-final settings are shared across the process, so a change made by one
     * reader is seen by every other reader.
     */
    public static int maxDisplayCount = 200;

    public static boolean revertScrollEnabled = true;
    public static boolean scrollToNowEnabled = true;
    public static boolean showNowLine = true;
    public static boolean displayAllDays = true;

    public static boolean mainColorInHeaderColumn = true;
    public static boolean drawEventWithShadow = true;
    public static boolean drawHourSeparator = true;
    public static boolean mergeOverlappingEvents = true;

    public static boolean displayDateInSeparateRow = true;
    public static boolean showHeaderRowTextInMiddle = false;
    public static boolean showFavoriteRight = false;

    /**
     * Compares every ordered pair, so n events take up to n² checks. Pairs with equal ids,
     * including each event with itself, are skipped. For A 9:00–10:00 and B 9:30–11:00 at one
     * location the first such pair returns true.
     */
    public static boolean hasOverlap(List<ScheduleViewEvent> events) {
        for (ScheduleViewEvent event1 : events) {
            for (ScheduleViewEvent event2 : events) {
                if (event1.getId().equalsIgnoreCase(event2.getId())) {
                    continue;
                }

                // Location.equals compares uuids ignoring case; event1's location must be non-null
                // here.
                if (!event1.getLocation().equals(event2.getLocation())) {
                    continue;
                }

                if (overlaps(event1, event2)) {
                    return true;
                }
            }
        }

        return false;
    }

    // Adds the event to the first column without an overlapping event and returns that column
    public static int placeInColumn(ScheduleViewEvent eventToPlace, HashMap<Integer, ArrayList<ScheduleViewEvent>> columns) {
        int column = 0;
        for (Map.Entry<Integer, ArrayList<ScheduleViewEvent>> integerListEntry : columns.entrySet()) {
            column = integerListEntry.getKey();
            ArrayList<ScheduleViewEvent> events = integerListEntry.getValue();
            boolean columnOverlaps = false;
            for (ScheduleViewEvent currentEvent : events) {
                // Skipping an equal id lets an event already in a column be placed again without
                // clashing with itself.
                if (eventToPlace.getId().equalsIgnoreCase(currentEvent.getId())) {
                    continue;
                }

                if (overlaps(eventToPlace, currentEvent)) {
                    columnOverlaps = true;
                    break;
                }
            }

            if (!columnOverlaps) {
                events.add(eventToPlace);
                return column;
            }
        }
        // Reached only when every column clashes or the map is empty; the event is then added
        // nowhere, and the result is the last key visited, or 0 for an empty map.
        return column;
    }

    public static boolean overlapsAny(ScheduleViewEvent eventToCheck, List<ScheduleViewEvent> events) {
        boolean overlaps = false;
        for (ScheduleViewEvent currentEvent : events) {
            if (eventToCheck.getId().equalsIgnoreCase(currentEvent.getId())) {
                continue;
            }

            if (overlaps(eventToCheck, currentEvent)) {
                overlaps = true;
                break;
            }
        }

        return overlaps;
    }

    /**
     * Intervals act as half-open: 9:00–10:00 and 10:00–11:00 do not overlap, since 10:00 < 10:00
     * fails, while a zero-length event at 9:30 does overlap 9:00–10:00.
     */
    public static boolean overlaps(ScheduleViewEvent event1, ScheduleViewEvent event2) {
        long event1_startTimeMS = event1.getStartTimeCalendar().getTimeInMillis();
        long event1_endTimeMS = event1.getEndTimeCalendar().getTimeInMillis();
        long event2_startTimeMS = event2.getStartTimeCalendar().getTimeInMillis();
        long event2_endTimeMS = event2.getEndTimeCalendar().getTimeInMillis();
        boolean overlaps = false;

        if (event1_startTimeMS < event2_endTimeMS && event1_endTimeMS > event2_startTimeMS) {
            overlaps = true;
        }

        return overlaps;
    }

    /**
     * Sorts the list in place. Ties on start go to the earlier end, so 9:00–9:30 precedes
     * 9:00–10:00. Collections.sort is stable, so events with equal start and end keep their input
     * order.
     */
    public static void sortByTime(List<? extends ScheduleViewEvent> events) {
        Collections.sort(events, (first, second) -> {
            int result =
                    Long.compare(first.getStartTimeCalendar().getTimeInMillis(), second.getStartTimeCalendar().getTimeInMillis());

            if (result == 0) {
                result =
                        Long.compare(first.getEndTimeCalendar().getTimeInMillis(), second.getEndTimeCalendar().getTimeInMillis());
            }

            return result;
        });
    }

}
