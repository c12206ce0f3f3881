/*
 * Checks how the server's permission data shapes what the app shows. Public permissions hide
 * documents and lock the attendee list until a login loads the attendee's own permissions, which
 * open them. Two tests change app.server.state.permissions before the app is launched, so the
 * first fetch already sees a blacklisted menu section or an event that has been removed. After
 * each test, settleBackgroundJobs runs so that no started download carries on into the next test.
 */
package com.sollezo.permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Permissions from the stand-in: the public ones hide and lock, the attendee's own ones open up. */
@RunWith(ProvidersRunner.class)
public class PermissionsTest {
    @Rule public final RunningApp app = new RunningApp();

    @After
    public void noDownloadOutlivesTheTest() throws Exception {
        app.settleBackgroundJobs();
    }

    @Test
    @Config(qualifiers = "w360dp-h2600dp")   // the whole drawer menu on the screen
    public void publicPermissionsHideAndLockUntilTheAttendeesOwnOnesOpenThem() throws Exception {
        app.launchAndConsent().tap("Tech Summit Berlin 2030").tap("I accept");
        PermissionsManager permissions = PermissionsManager.getInstance(app.app());
        // A non-empty default etag shows that the public permissions were fetched when the app
        // started.
        assertFalse(permissions.getDefaultPermissionsEtag().isEmpty());

        // The documents collection is protected by a password; with only the public permissions,
        // the handbook stays hidden.
        app.launch("meg-events://events/techsummit/documents/collection").type("Password", "docs2030").tap("OK");
        app.assertShows("Event guide");
        assertFalse(app.shows("Attendee handbook"));
        app.openDrawer();
        AppHost.tap("Attendees");   // the drawer menu reports its rows' taps as unhandled
        app.settle().assertShows("Log in to see who else is attending.");

        // "#button1" is the dialog's positive button, which leads to the login form.
        app.tap("#button1").type("edtTxtEmailOrUsername", "ben.okafor@example.com").type("edtTxtPassword", "summit2030")
                .tap("#btnLoginWithEmailAndPassword");
        app.assertShows("Ben Okafor", "Clara Dumont");   // the attendees now open
        // After the login the attendee's own permissions are fetched and get an etag of their own,
        // and they mark another event as restricted.
        assertFalse(permissions.getPermissionsEtag().isEmpty());
        assertTrue(permissions.isEventRestricted(EventsManager.getInstance().getEventFromIdentifier("designweek")));

        app.launch("meg-events://events/techsummit/documents/collection");
        // Reopening the documents after the login shows the handbook alongside the guide.
        app.assertShows("Attendee handbook", "Event guide");
    }

    @Test
    @Config(qualifiers = "w360dp-h2600dp")
    public void aBlacklistedMenuSectionIsNotShown() throws Exception {
        // The BLACKLIST rule hides the listed section id, and restricted_ids is empty, so nothing
        // is only locked. Only the programme section should be missing from the drawer.
        app.server.state.permissions.getAsJsonObject("public").getAsJsonObject("events").getAsJsonObject("e1a7c0de-0001-4c0f-9a11-000000000001")
                .getAsJsonObject("menu").add("sections", JsonParser.parseString("{\"type\": \"BLACKLIST\", \"ids\": [\"menu-programme\"], \"restricted_ids\": []}"));
        app.launchAndConsent().tap("Tech Summit Berlin 2030").tap("I accept").openDrawer();
        app.assertShows("EXHIBITION");
        assertFalse(app.shows("PROGRAMME"));
    }

    @Test
    public void anEventMissingFromThePermissionsIsNotListed() throws Exception {
        // With this event's entry removed from the public permissions before launch, the events
        // list leaves that event out.
        app.server.state.permissions.getAsJsonObject("public").getAsJsonObject("events").remove("e1a7c0de-0002-4c0f-9a11-000000000002");
        app.launchAndConsent();
        app.assertShows("Tech Summit Berlin 2030");
        assertFalse(app.shows("Health Forum 2030"));
    }
}
