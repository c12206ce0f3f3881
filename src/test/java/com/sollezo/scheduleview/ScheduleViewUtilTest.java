/*
 * Checks the ScheduleViewUtil layout rules on sessions built by the session helper: overlap,
 * column placement and sort order. Overlap counts only within one location and treats end times as
 * exclusive, so sessions that follow each other do not clash. A clashing session goes to the first
 * column it does not overlap. Sorting orders by start time, then by shorter duration.
 */
package com.sollezo.scheduleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The timetable grid lays sessions out in columns by these overlap rules. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleViewUtilTest {
    private static final Location HALL_A = new Location("hall-a", "Hall A");
    private static final Location HALL_B = new Location("hall-b", "Hall B");

    /**
     * Every session falls on the same fixed day at whole hours; the end is cloned from the start,
     * so only the hour differs, and the id also serves as the title.
     */
    private static ScheduleViewEvent session(String id, Location location, int startHour, int endHour) {
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.MAY, 4, startHour, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, endHour);
        return new ScheduleViewEvent(id, id, location, start, end);
    }

    @Test
    public void overlapIsHalfOpenAndPerLocation() {
        ScheduleViewEvent keynote = session("keynote", HALL_A, 10, 11);
        assertFalse(ScheduleViewUtil.hasOverlap(Arrays.asList(keynote, session("next", HALL_A, 11, 12))));
        assertFalse(ScheduleViewUtil.hasOverlap(Arrays.asList(keynote, session("elsewhere", HALL_B, 10, 11))));
        // 10 to 12 against 10 to 11 in the same hall shares the hour from 10 to 11, so they
        // overlap.
        assertTrue(ScheduleViewUtil.hasOverlap(Arrays.asList(keynote, session("clash", HALL_A, 10, 12))));
        // the same session (ids equal ignoring case) never overlaps itself
        assertFalse(ScheduleViewUtil.overlapsAny(keynote, Arrays.asList(session("KEYNOTE", HALL_A, 10, 11))));
    }

    @Test
    public void overlappingSessionGoesToTheFirstFreeColumn() {
        HashMap<Integer, ArrayList<ScheduleViewEvent>> columns = new HashMap<>();
        columns.put(0, new ArrayList<>(Arrays.asList(session("long", HALL_A, 9, 12))));
        columns.put(1, new ArrayList<>(Arrays.asList(session("short", HALL_A, 9, 10))));
        ScheduleViewEvent late = session("late", HALL_A, 10, 11);
        // late (10 to 11) overlaps long (9 to 12) in column 0 but not short (9 to 10) in column 1,
        // because 10 is short's end, so it goes to column 1 and is added there.
        assertEquals(1, ScheduleViewUtil.placeInColumn(late, columns));
        assertTrue(columns.get(1).contains(late));
    }

    @Test
    public void sortsByStartThenShorterFirst() {
        List<ScheduleViewEvent> events = new ArrayList<>(Arrays.asList(
                session("afternoon", HALL_A, 14, 15), session("morning-long", HALL_A, 9, 12), session("morning", HALL_A, 9, 10)));
        // Sorts the list in place.
        ScheduleViewUtil.sortByTime(events);
        assertEquals("morning", events.get(0).getId());
        // Both morning sessions start at 9, so the one ending at 10 comes before the one ending at
        // 12.
        assertEquals("morning-long", events.get(1).getId());
        assertEquals("afternoon", events.get(2).getId());
    }
}
