/*
 * Reaches a session by link and then raises a crash through the host. The first crash must restart
 * the app on its events list, with the crash action and the last link as extras. The same crash
 * raised right after the restart must reach the system handler instead.
 * SystemCrashHandler.lastCrash records what got through to the system.
 */
package com.sollezo.crashmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.host.SystemCrashHandler;
import com.sollezo.main.EventsListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Crash recovery in the production environment of the bundled app_config.json. */
@RunWith(ProvidersRunner.class)
public class CrashRecoveryTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void aCrashRestartsTheAppWithTheLastLinkAndTheSameCrashRightAfterGoesToTheSystem() throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept").launch("meg-events://sessions/ses-101");
        app.assertShows("Keynote: The Next Decade of Computing");
        // The app's handler must be installed as the default one before any crash is raised.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppExceptionHandler);

        RuntimeException crash = new IllegalStateException("crash in a background task");
        AppHost.crash(crash);
        // Null here shows the app's handler took this crash and did not pass it on to the system.
        assertNull(SystemCrashHandler.lastCrash);
        app.settle();   // restarted: the events list (shown, as this app has one), with the crash and the last link
        assertEquals(EventsListActivity.class, app.top.getClass());
        assertEquals("APP_CRASHED_INTENT_ACTION", app.top.getIntent().getAction());
        assertEquals("meglink://events/techsummit/sessions/ses-101", app.top.getIntent().getStringExtra("APP_CRASHED_MEGLINK_EXTRA"));
        app.assertShows("Tech Summit Berlin 2030", "Health Forum 2030");

        // The same exception raised straight after the restart is passed on to the system handler
        // unchanged.
        AppHost.crash(crash);
        assertSame(crash, SystemCrashHandler.lastCrash);
    }
}
