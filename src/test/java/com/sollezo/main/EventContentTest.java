/*
 * Enters the bundled event with the server running and checks what its content update leaves
 * behind: both configurations at package version 2, a speaker page from the new database, and
 * floor plan files cached byte for byte as served.
 */
package com.sollezo.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.map.MapUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.nio.file.Paths;

/** An event's content kept current: package updates with a new database, cached map files. */
@RunWith(ProvidersRunner.class)
public class EventContentTest {
    @Rule public final RunningApp app = new RunningApp();

    @After
    public void noDownloadOutlivesTheTest() throws Exception {
        app.settleBackgroundJobs();
    }

    @Test
    public void newerPackagesAndANewDatabaseAreInstalledOnEnteringTheEvent() throws Exception {
        app.launchAndConsent().tap("Tech Summit Berlin 2030").tap("I accept");
        // Both the home screen and data configurations must report package version 2 once the
        // event is entered and the EULA accepted, so the update is in before any check below.
        assertEquals(2, EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen").packageVersion);
        assertEquals(2, EventsManager.getInstance().getCurrentEvent().getConfiguration("android_data").packageVersion);

        app.launch("meg-events://events/techsummit/speakers/per-02");
        app.assertShows("Ben Okafor", "Green Computing", "AI in Practice: Lessons from Production");
    }

    @Test
    public void theMapFilesTheDatabaseNamesAreCachedInTheEventsAssets() throws Exception {
        app.launchAndConsent().tap("Tech Summit Berlin 2030").tap("I accept");
        for (String name : new String[] {"hall1.png", "hall2.pdf"}) {
            // Each file read from the server's content directory must equal the local file
            // MapUtils resolves for the same URL, so the cache holds the whole file.
            byte[] served = Files.readAllBytes(Paths.get("stubs/server/content/assets/floorplans", name));
            assertArrayEquals(served, Files.readAllBytes(MapUtils.getMapFile("http://127.0.0.1:8088/assets/floorplans/" + name).toPath()));
        }
    }
}
