/*
 * Walks the events list through its paths: the upcoming and past tabs with search, opening an
 * event from a link, remembering the analytics answer, downloading and deleting an event's
 * content, switching events from a drawer link, applying newer app packages once the server is
 * back, and a store update check that ends without a dialog. Each test gets its own RunningApp
 * from the rule field and settles background jobs afterwards.
 */
package com.sollezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollezo.ApplicationUtils;
import com.sollezo.LegalManager;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.settings.SettingsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

/** The events list: browsing, opening, downloading and switching events, consent, updates. */
@RunWith(ProvidersRunner.class)
public class EventsListTest {
    @Rule public final RunningApp app = new RunningApp();

    @After
    public void noDownloadOutlivesTheTest() throws Exception {
        app.settleBackgroundJobs();
    }

    @Test
    public void upcomingAndPastTabsSearchSettingsAndLogin() throws Exception {
        app.launchAndConsent();
        app.assertShows("Tech Summit Berlin 2030", "Health Forum 2030");

        app.tap("Past");
        app.assertShows("Design Week 2025", "Milan");
        // Past filters out upcoming events, so Health Forum must be gone.
        assertFalse(app.shows("Health Forum 2030"));

        // The query "vienna" must leave Health Forum and drop Tech Summit, so search filters the
        // upcoming list.
        app.tap("Upcoming").tap("#search_icon").type("search_src_text", "vienna");
        app.assertShows("Health Forum 2030");
        assertFalse(app.shows("Tech Summit"));

        app.back().tapFloatingButton("Settings");
        assertEquals(SettingsActivity.class, app.top.getClass());
        app.back();

        app.tapFloatingButton("Log in");
        app.assertShows("Log in with LinkedIn", "Forgot your password?");
    }

    @Test
    public void aLinkIntoAnEventOpensIt() throws Exception {
        // Reopening first means the link reaches an app already past consent, and it still lands
        // in MainActivity with the EULA before the exhibitors.
        app.launchAndConsent().reopen();
        app.launch("meg-events://events/techsummit/exhibitors/collection");
        assertEquals(MainActivity.class, app.top.getClass());
        app.tap("I accept");
        app.assertShows("Tech Summit 2030", "Nimbus Cloud GmbH");
    }

    @Test
    public void analyticsConsentIsAskedOnceAndRemembered() throws Exception {
        app.launch().tap("Disagree");
        assertFalse(EventsManager.getInstance().isAnalyticsEnabled());
        app.assertShows("Tech Summit Berlin 2030");

        // The Disagree answer is the one kept: a reopen neither asks again nor turns analytics on.
        app.reopen();
        assertFalse(app.shows("may we collect anonymous usage statistics?"));
        app.assertShows("Tech Summit Berlin 2030");
        assertFalse(EventsManager.getInstance().isAnalyticsEnabled());
    }

    @Test
    public void downloadingAnEventsContentThenDeletingIt() throws Exception {
        // The Download tap is expected to finish before the next line, leaving the event's content
        // under the files directory in a folder named by the event's identifier.
        File content = new File(app.launchAndConsent().tap("Download").app().getFilesDir(), "com.sollezo/content/healthforum");
        assertTrue(new File(content, "android_data/database_en.sqlite").isFile());
        assertFalse(app.shows("Download"));

        app.tap("Health Forum 2030");
        assertEquals(MainActivity.class, app.top.getClass());
        app.assertShows("Health Forum 2030", "Password");
        // Cancelling the password dialog leaves the event and returns to the list, where the
        // delete row lives.
        app.tap("Cancel");
        assertEquals(EventsListActivity.class, app.top.getClass());

        // Delete asks twice; after Continue the whole content folder is gone and the Download
        // button is back.
        app.tapInRow("Health Forum 2030", "#imgVwDelete").tap("Delete").tap("Continue");
        assertFalse(content.exists());
        app.assertShows("Download");
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")   // the whole drawer menu on the screen
    public void aLinkToAnotherEventAsksAndSwitchesThroughTheList() throws Exception {
        app.launchAndConsent().tap("Download").tap("Tech Summit Berlin 2030").tap("I accept");
        app.openDrawer();
        AppHost.tap("Also: Health Forum 2030");   // the drawer menu reports its rows' taps as unhandled
        app.settle();
        app.assertShows("Change event");
        app.tap("Yes");
        // Yes makes Health Forum the current event, which then asks for its password.
        assertEquals(EventsManager.getInstance().getEventFromIdentifier("healthforum"), EventsManager.getInstance().getCurrentEvent());
        app.assertShows("Health Forum 2030", "Password");
    }

    @Test
    public void newerAppPackagesAreDownloadedAndApplied() throws Exception {
        // Stopping the server before the first launch forces the bundled packages, whose legal
        // text lacks Version 2.
        app.server.stop();   // a first start without a connection shows the bundled app packages
        app.launchAndConsent();
        app.assertShows("Tech Summit 2030", "Events");
        assertFalse(LegalManager.getLegal(app.app(), "terms_of_service").contains("Version 2"));

        // A new server on the repository directory (the repo.dir property, or the working
        // directory) is put in app.server so the Update tap can reach it.
        app.server = StubServer.start(new File(System.getProperty("repo.dir", ".")));
        app.tapFloatingButton("Update");
        app.assertShows("Tech Summit Berlin 2030", "Our events");
        assertTrue(LegalManager.getLegal(app.app(), "terms_of_service").contains("Version 2"));
    }

    @Test
    public void theStoreUpdateCheckReachesNoStoreAndTheAppGoesOn() throws Exception {
        app.launchAndConsent().reopen();
        app.settleQuietMs = 12_000;   // the check starts 10 s after the list shows
        app.settle();
        // the store (stand-in) offers no update: the app checks the store page, which it can't reach from here
        assertEquals(android.os.AsyncTask.Status.FINISHED, ((BaseActivity) app.top).storeUpdateTask.getStatus());
        app.assertShows("Tech Summit Berlin 2030");
        assertFalse(app.shows("Update available"));
        // A zero counter means the update dialog was never shown.
        assertEquals(0, ApplicationUtils.getStoreUpdateDialogDisplayCounter(app.app()));
    }
}
