/*
 * Enters the bundled event and checks how one moves around inside it: the drawer menu's rows, its
 * locked item and favourites badge, the shortcuts bar that hides while a list scrolls down, the
 * title bar, table and bottom ad banners, and the launcher's dynamic shortcuts. Drawer rows are
 * found only among the views laid out, so the tests scroll the drawer by selection first. List
 * scrolling is driven by synthetic touch swipes.
 */
package com.sollezo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ViewFlipper;

import com.sollezo.R;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.main.MainActivity;
import com.sollezo.shortcuts.ShortcutsReadModeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Inside an event: the drawer menu, the shortcuts bar, the ad banners and the launcher's app shortcuts. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void drawerListsSectionsItemsAndBuiltIns_lockedItemAsksForLogin_favouritesBadge_itemOpensItsLink() throws Exception {
        app.enterTechSummit().tap("Open");
        app.assertShows("All events", "Tech Summit 2030", "Home", "PROGRAMME", "Sessions", "Live now", "Speakers", "Log in or sign up");

        ExpandableListView menu = app.top.findViewById(R.id.menu_list);
        // The drawer lays out only the rows on screen; selecting the last position brings the
        // bottom items in.
        menu.setSelection(menu.getCount() - 1);   // a finger scrolls the drawer to its end
        app.settle();
        app.assertShows("Attendees", "Support", "Update", "Settings", "Legal");
        View attendees = row(menu, "Attendees");
        // The restricted icon marks Attendees as an item that needs a login.
        assertEquals(View.VISIBLE, attendees.findViewById(R.id.restrictedIcon).getVisibility());
        AppHost.tap("Attendees");   // the drawer's item click reports "not handled", as MenuFragment returns false
        app.settle().assertShows("Please log in", "Log in to see who else is attending.");
        app.tap("Cancel").tap("Open");   // the tap closed the drawer
        // Back to the top so the Speakers row is laid out again before AppHost.tap looks for its
        // text.
        menu.setSelection(0);
        app.settle();
        AppHost.tap("Speakers");
        app.settle().assertShows("Speakers", "Dev Kapoor", "Clara Lindqvist");
        assertFalse("a speaker list, not all people", app.shows("Eva Wagner"));

        app.tap("Dev Kapoor").tap("Favourite").back().tap("Open");
        // Looked up again after navigating away, so the checks below read the menu list now in the
        // window.
        menu = app.top.findViewById(R.id.menu_list);
        scrollTo(menu, "Favourites");
        // Favouriting a speaker shows the badge on Favourites, while Notes, with nothing added,
        // keeps it hidden.
        assertEquals(View.VISIBLE, row(menu, "Favourites").findViewById(R.id.menu_badge).getVisibility());
        assertEquals(View.GONE, row(menu, "Notes").findViewById(R.id.menu_badge).getVisibility());
    }

    @Test
    public void shortcutsBarOpensItsLinkAndHidesWhileTheListScrollsDown() throws Exception {
        app.enterTechSummit().tap("meglink://exhibitors/collection");
        app.assertShows("Exhibitors", "Recommended exhibitors", "Nimbus Cloud GmbH");
        assertTrue(shortcutsBarOut());

        swipe(app.top.findViewById(android.R.id.list), true);
        app.settle();
        assertFalse("hidden while reading down the list", shortcutsBarOut());
        swipe(app.top.findViewById(android.R.id.list), false);
        app.settle();
        assertTrue("back when scrolling up", shortcutsBarOut());
    }

    @Test
    public void titleBarTableAndBottomBannersShowTheirAdsAndOpenTheirLinks() throws Exception {
        app.enterTechSummit().tap("meglink://exhibitors/collection");
        ViewFlipper titleBar = app.top.findViewById(R.id.titleBarView);
        assertTrue(titleBar.isShown());
        assertEquals("both title bar ads rotate", 2, titleBar.getChildCount());
        assertTrue(titleBar.isFlipping());
        // Which of the two ads is showing depends on when the flipper is read, so the expected
        // exhibitor is chosen from the current ad's link.
        String link = (String) titleBar.getCurrentView().getTag(R.id.titlebar_link);
        app.tap("#titleBarView");
        app.assertShows(link.endsWith("exh-01") ? "Nimbus Cloud GmbH" : "Quantum Labs AG", "Favourite");
        app.back();

        View list = app.top.findViewById(android.R.id.list);
        // Up to four swipes, stopping once RoboLogic shows, bring the list far enough for the
        // banners.
        for (int i = 0; i < 4 && !app.shows("RoboLogic"); i++) {
            swipe(list, true);
            app.settle();
        }
        assertTrue("bottom banner once the list scrolls", app.top.findViewById(R.id.adViewBottomImage).isShown());
        app.tap("#adView");   // the table banner below the seventh exhibitor
        app.assertShows("Nimbus Cloud GmbH", "Location: Hall 1");
        app.back().tap("#adViewBottomImage");
        app.assertShows("SecureNet Ltd.", "Location: Hall 2");
    }

    @Test
    public void launcherShortcutsListTheDownloadedEventAndItsHomeShortcutsAndOpenThem() throws Exception {
        app.launchAndConsent();
        List<ShortcutInfo> shortcuts = dynamicShortcuts();
        // Before any event is entered, only the one downloaded event is offered, with its event
        // link in the extra.
        assertEquals(1, shortcuts.size());
        assertEquals("Tech Summit Berlin 2030", shortcuts.get(0).getShortLabel().toString());
        assertEquals("meglink://events/techsummit/", shortcuts.get(0).getIntent().getStringExtra("SWITCH_EVENT_MEGLINK"));

        // A copy of the shortcut's intent, started as a new activity, replaces app.top for the
        // steps that follow.
        app.top = AppHost.start(new Intent(shortcuts.get(0).getIntent()));   // as the launcher starts it
        app.settle().tap("I accept");
        assertEquals(MainActivity.class, app.top.getClass());
        app.assertShows("Tech Summit 2030", "Our top sponsors");

        List<String> labels = new ArrayList<>();
        Intent speakers = null;
        for (ShortcutInfo shortcut : dynamicShortcuts()) {
            labels.add(shortcut.getShortLabel().toString());
            if ("Speakers".contentEquals(shortcut.getShortLabel())) speakers = shortcut.getIntent();
        }
        // Once inside the event, the list is replaced by the event's four home shortcuts.
        assertEquals(4, labels.size());
        assertTrue(labels.toString(), labels.containsAll(List.of("Sessions", "Speakers", "Exhibitors", "Floor plans")));
        assertNotNull(speakers);
        app.top = AppHost.start(new Intent(speakers));
        app.settle().assertShows("Recommended people", "Dev Kapoor");
    }

    /**
     * Read fresh on each call, so it reflects the shortcuts published by then.
     */
    private List<ShortcutInfo> dynamicShortcuts() {
        return app.app().getSystemService(ShortcutManager.class).getDynamicShortcuts();
    }

    /** Whether the shortcuts bar is out (read mode moves it off screen while one reads down a list). */
    private boolean shortcutsBarOut() {
        return ((ShortcutsReadModeView) app.top.findViewById(R.id.shortcutsBar)).isShortcutsVisible();
    }

    /** The row of the drawer menu that shows this title. */
    private static View row(ExpandableListView menu, String title) {
        // Only the children laid out are searched, not the whole adapter, so the row must be on
        // screen; contentEquals compares the shown text whatever CharSequence type it is.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            View text = row.findViewById(android.R.id.title);
            if (text instanceof android.widget.TextView && title.contentEquals(((android.widget.TextView) text).getText())) return row;
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** Scroll the drawer menu until the item with this title is on screen, as a finger would. */
    private void scrollTo(ExpandableListView menu, String title) throws Exception {
        // Walks every adapter position; items that are neither shortcut items nor sections give a
        // null title and never match, and an unknown title fails the test.
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            String itemTitle = item instanceof MenuShortcutItem ? ((MenuShortcutItem) item).getTitle()
                    : item instanceof MenuSection ? ((MenuSection) item).getTitle() : null;
            if (title.equals(itemTitle)) {
                menu.setSelection(i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** A finger drawn along most of the list's height: up (reading down the list) or down. */
    private static void swipe(View list, boolean up) {
        // For a 1000 px tall list, up runs from y 800 to 200 and down from 200 to 800, at the
        // horizontal centre.
        float x = list.getWidth() / 2f, from = list.getHeight() * (up ? 0.8f : 0.2f), to = list.getHeight() * (up ? 0.2f : 0.8f);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves 20 ms apart each cover a tenth of the way; with the numbers above, the fifth
        // move is at y 500.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // The finger lifts 20 ms after the last move, at the end point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, to, 0));
    }
}
