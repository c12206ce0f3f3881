/*
 * Checks the sessions agenda: which rows it lists per day and track, where sub-sessions appear,
 * the preview, "live now" and all-sessions lists, and the landscape timetable grid with its
 * favourite and its tap. Rows are read straight from the list's adapter as Cursors with a "title"
 * column. That means rows() and scrollTo see every row, not only those laid out on screen. The
 * spinners are driven by position or by the text their rows show, and each pick is followed by a
 * settle so the list reloads before it is read.
 */
package com.sollezo.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.sollezo.R;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.scheduleview.ScheduleView;
import com.sollezo.scheduleview.ScheduleViewEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The sessions agenda and its timetable grid. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SessionsListTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void agendaFiltersByDayAndTrack_subSessionsInTheirParent_previewAllAndUpcomingLists() throws Exception {
        app.enterTechSummit();
        ListsTest.openFromMenu(app, "Sessions");
        // Tapping the hint dismisses it. Otherwise it would stay in the texts that later
        // assertions read.
        app.tap("Turn your device to see the timetable.");   // the one-time hint
        app.assertShows("May 14, 2030", "09:00 AM", "All tracks", "Workshop: Cloud Native in Practice");
        assertTrue(rows().containsAll(List.of("Keynote: The Next Decade of Computing", "Guided expo tour", "Evening reception")));
        // The agenda lists only top-level sessions, so a workshop's parts must be absent here.
        assertFalse("sub-sessions stay in their parent", rows().contains("Part 1: Containers"));
        assertFalse(rows().contains("Security by Design"));

        // Position 1 of the date selector is the second day, May 15, 2030.
        select(R.id.first_spinner, 1);   // the second day, picked from the date selector
        app.assertShows("May 15, 2030");
        assertTrue(rows().containsAll(List.of("Security by Design", "Panel: The Future of AI")));
        assertFalse(rows().contains("Workshop: Cloud Native in Practice"));
        select(R.id.third_spinner, "AI");
        assertTrue(rows().contains("Panel: The Future of AI"));
        assertFalse(rows().contains("Security by Design"));

        // The day and track are reset first, because the workshop only runs on the first day under
        // all tracks.
        select(R.id.first_spinner, 0);
        select(R.id.third_spinner, "All tracks");
        scrollTo("Workshop: Cloud Native in Practice");
        app.tap("Workshop: Cloud Native in Practice");
        // The parts are shown inside the parent's detail view, and Part 1 may lie below the screen
        // until that view is scrolled.
        assertTrue(showsFurtherDown("Part 1: Containers") && app.shows("Part 2: Orchestration"));
        app.back();

        ListsTest.openFromMenu(app, "Preview sessions");
        // assertEquals with a one-element list requires the preview list to hold exactly this one
        // session.
        assertEquals(List.of("Preview: Tech Summit 2031"), rows());

        ListsTest.openFromMenu(app, "Live now");   // the event lies ahead: every session is still to come
        assertTrue(rows().contains("Keynote: The Next Decade of Computing"));

        FragmentLauncher.handleMeglink(app.top, new Meglink("meglink://sessions/all"));
        app.settle();
        // Opened through its link, the list also includes sub-sessions, unlike the agenda above.
        assertTrue("all sessions, sub-sessions too", rows().contains("Part 1: Containers"));
    }

    /** Whether the text shows once the detail view is scrolled down far enough. */
    private boolean showsFurtherDown(String text) throws Exception {
        android.widget.AbsListView detail = AppHost.shown(com.sollezo.detailview.DetailViewFloatingGroupExpandableListView.class);
        // This steps the selection one position at a time and stops once the text shows or the
        // positions run out. Each step settles with a 3 s limit and 200 ms of quiet, instead of
        // the rule's defaults.
        for (int i = 0; i < detail.getCount() && !app.shows(text); i++) {
            detail.setSelection(i);
            app.top = AppHost.settle(app.top, 3_000, 200, true);
        }
        return app.shows(text);
    }

    /** Scrolls the shown list to the row with this title, as a finger would. */
    private void scrollTo(String title) throws Exception {
        android.widget.ListView list = app.top.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Rows that are not Cursors are skipped, and the title is read from the "title"
            // column.
            if (row instanceof android.database.Cursor && title.equals(((android.database.Cursor) row).getString(((android.database.Cursor) row).getColumnIndex("title")))) {
                list.setSelection(i);
                app.settle();
                return;
            }
        }
        // The assertion is reached only when no Cursor row has this title.
        throw new AssertionError("no row " + title);
    }

    /** The titles of the rows of the shown list, in order (all of them, not only those on screen). */
    private List<String> rows() {
        android.widget.ListView list = app.top.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Non-Cursor rows, if any, are left out, so the result holds only titled Cursor rows
            // in adapter order.
            if (row instanceof android.database.Cursor) {
                android.database.Cursor cursor = (android.database.Cursor) row;
                titles.add(cursor.getString(cursor.getColumnIndex("title")));
            }
        }
        return titles;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turningTheSessionsListShowsTheTimetableWithFavouritesAndTappingASessionOpensIt() throws Exception {
        app.enterTechSummit();
        ListsTest.openFromMenu(app, "Sessions");
        app.tap("Turn your device to see the timetable.");
        scrollTo("Keynote: The Next Decade of Computing");   // the first row: texts are read before the list lays out its selection again
        app.tap("Keynote: The Next Decade of Computing").tap("Favourite").back();

        // Adding "+land" changes the qualifiers. Passing the new configuration to the last started
        // activity's controller turns the device as Android would, and the sessions list switches
        // to the grid.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = app.app().getResources().getConfiguration();
        AppHost.started.get(AppHost.started.size() - 1).configurationChange(landscape);
        app.settle();
        AppHost.capture();   // a frame of the grid, with the favourite's star
        ScheduleView grid = AppHost.shown(ScheduleView.class);
        List<String> names = new ArrayList<>();
        ScheduleViewEvent workshop = null;
        // Any event whose name starts with "Workshop" is kept, so a later match would replace an
        // earlier one.
        for (ScheduleViewEvent event : grid.scheduleViewEvents) {
            names.add(event.getName());
            if (event.getName().startsWith("Workshop")) workshop = event;
        }
        assertTrue(names.toString(), names.containsAll(List.of("Keynote: The Next Decade of Computing", "Security by Design", "Evening reception")));

        // A down event and an up event 50 ms apart at the centre of the workshop's drawn rectangle
        // make one tap on it.
        float x = workshop.getEventRect().bounds.centerX(), y = workshop.getEventRect().bounds.centerY();
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle().assertShows("Workshop: Cloud Native in Practice", "Location: Room A");
    }

    /** Picks the entry at this position from the list's selector (day, time or track). */
    private void select(int spinnerId, int position) throws Exception {
        ((Spinner) app.top.findViewById(spinnerId)).setSelection(position);
        app.settle();
    }

    private void select(int spinnerId, String entry) throws Exception {
        Spinner spinner = app.top.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // A fresh row view is built for each entry so its R.id.spinner_text can be compared.
            // contentEquals compares the text as a CharSequence, whatever its span type.
            View row = spinner.getAdapter().getView(i, null, spinner);
            View text = row.findViewById(R.id.spinner_text);
            if (text instanceof android.widget.TextView && entry.contentEquals(((android.widget.TextView) text).getText())) {
                select(spinnerId, i);
                return;
            }
        }
        // This fails the test when no entry of the selector shows this exact text.
        throw new AssertionError("no entry " + entry);
    }

}
