/*
 * Enters the Tech Summit event and opens detail views by meglink for sessions, an exhibitor, a
 * speaker, a product and a location. It checks the fields each view shows and what each action
 * starts, such as an intent, an in-app page or another screen. Each link goes through
 * FragmentLauncher and then lets the app settle. Action rows may be off screen, so scrollTo moves
 * the list until the row appears, and only then is it tapped.
 */
package com.sollezo.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;


/** The detail view of each kind of entity, with the actions that android_detail_screens gives by default. */
@RunWith(ProvidersRunner.class)
public class DetailViewTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void detailViewsShowTheirEntityAndTheirActionsHandOnTheirIntents() throws Exception {
        app.enterTechSummit();
        open("meglink://sessions/ses-101");
        app.assertShows("Keynote: The Next Decade of Computing", "Location: Main Stage", "Type: Keynote");
        scrollTo("Add to calendar");
        app.tap("Add to calendar");
        // nextStartedIntent returns the intent that the last tap started; the calendar insert
        // carries the title and the begin time in milliseconds since the epoch.
        Intent calendar = app.nextStartedIntent();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Keynote: The Next Decade of Computing", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1904972400000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Tapping Favourite turns the row's label into Remove favourite.
        app.tap("Favourite").assertShows("Remove favourite");
        app.tap("Survey");   // the survey link opens inside the app
        // The survey page is loaded in the app's own WebView, not handed to a browser.
        assertEquals("http://127.0.0.1:8088/assets/pages/survey.html", shadowOf(AppHost.shown(WebView.class)).getLastLoadedUrl());
        // Back leaves the survey for the session detail, and Location opens the floor plans with
        // the session's hall and stage.
        app.back().tap("Location");   // locate in map
        app.assertShows("Tech Summit floor plans", "Hall 1", "Main Stage");
        app.back();
        scrollTo("Share");
        app.tap("Share");
        // Share starts a chooser, so the send intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent share = app.nextStartedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Keynote: The Next Decade of Computing"));

        open("meglink://sessions/ses-103");   // a recurring session: its other times
        scrollTo("Other times");
        app.tap("Other times");
        // Picking another time opens the detail of that occurrence, which has its own uuid.
        app.tap("Wednesday, May 15, 2030 - 01:00 PM");
        // The fragment in the container is the detail view now shown, so its uuid tells which
        // session was opened.
        assertEquals("ses-203", ((DetailViewFragment) app.top.getFragmentManager().findFragmentById(com.sollezo.R.id.fragment_container)).uuid);

        open("meglink://exhibitors/exh-01");
        app.assertShows("Nimbus Cloud GmbH", "Location: Hall 1");
        scrollTo("Add to contacts");
        app.tap("Add to contacts");
        Intent contact = app.nextStartedIntent();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Nimbus Cloud GmbH", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        scrollTo("+49 30 5550 1000");   // a contact row
        app.tap("+49 30 5550 1000");
        // The dial link carries the number with its spaces removed.
        assertEquals("tel:+493055501000", app.nextStartedIntent().getDataString());

        open("meglink://speakers/per-01");
        scrollTo("ada.meyer@nimbus.example");
        app.tap("ada.meyer@nimbus.example");
        Intent mail = app.nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // An email row opens a send intent with the address as its first recipient.
        assertEquals("ada.meyer@nimbus.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        open("meglink://products/pro-01");
        app.assertShows("Nimbus Compute", "Location: Hall 1 / A10");
        open("meglink://locations/loc-st");
        app.assertShows("Main Stage", "Preview: Tech Summit 2031");
        // The product must still resolve and show the same fields as when the link has no query.
        open("meglink://products/pro-01?ref=news/partners");   // a query that holds a slash
        app.assertShows("Nimbus Compute", "Location: Hall 1 / A10");
    }

    /**
     * Opens a link as the app would and waits until the resulting screen has settled.
     */
    private void open(String link) throws Exception {
        FragmentLauncher.handleMeglink(app.top, new Meglink(link));
        app.settle();
    }

    /** Scrolls the detail view down, row by row as a finger would, until the text shows. */
    private void scrollTo(String text) throws Exception {
        // The detail view is the expandable list currently on screen.
        DetailViewFloatingGroupExpandableListView detail = AppHost.shown(DetailViewFloatingGroupExpandableListView.class);
        // The loop stops at the last row or as soon as the text shows, and settles after each step
        // so the list lays out its new rows.
        for (int i = 0; i < detail.getCount() && !app.shows(text); i++) {
            detail.setSelection(i);
            app.settle();
        }
        // The message lists every text on screen, to show what was there when the row never
        // appeared.
        assertTrue("not shown: " + text + " in " + app.texts(), app.shows(text));
    }
}
