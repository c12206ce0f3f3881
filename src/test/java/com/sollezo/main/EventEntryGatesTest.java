package com.sollezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Entering an event: its password, EULA, welcome video, loading and splash screens, each remembered. */
@RunWith(ProvidersRunner.class)
public class EventEntryGatesTest {
    @Rule public final RunningApp app = new RunningApp();

    @After
    public void noDownloadOutlivesTheTest() throws Exception {
        app.settleBackgroundJobs();
    }

    private boolean startScreenShown() {
        return ((MainActivity) app.top).loadingDialog != null && ((MainActivity) app.top).loadingDialog.isShowing();
    }

    @Test
    public void eulaOnceThenLoadingScreenThenSplashScreenWithItsLink() throws Exception {
        app.launchAndConsent().tap("Tech Summit Berlin 2030");
        assertTrue(startScreenShown());
        app.assertShows("End user licence agreement");
        app.settleQuietMs = 8_000;   // the start screen goes after its 2 s and as long again as it took to show
        app.tap("I accept");
        assertFalse(startScreenShown());
        app.assertShows("Our top sponsors");

        app.settleQuietMs = 1_000;
        app.leaveAndReturn();   // coming back to the event shows the splash screen; tapping it opens its link
        assertTrue(startScreenShown());
        app.settleQuietMs = 8_000;
        app.tap("#mainBackground");
        app.assertShows("Nimbus Cloud GmbH", "Add to contacts");

        app.back().assertShows("Our top sponsors");   // the link's screen is on the event's back stack: back shows the home
        app.back().tap("Tech Summit Berlin 2030");
        assertEquals(MainActivity.class, app.top.getClass());
        assertFalse(app.shows("End user licence agreement"));
    }

    @Test
    public void theEventPasswordRefusesAWrongOneThenTheWelcomeVideoShowsOnce() throws Exception {
        app.launchAndConsent().tap("Download").tap("Health Forum 2030");
        app.tap("Cancel").tap("Health Forum 2030");   // a cancel leaves the event, its dialog goes with it
        app.type("Password", "health2029").tap("OK");
        app.assertShows("The password is not correct.");
        app.tap("OK").type("Password", "HEALTH2030").tap("OK");   // not case-sensitive, as configured
        assertFalse(app.shows("Password"));
        assertTrue(welcomeVideoShown());

        app.back();
        assertFalse(welcomeVideoShown());
        View home = app.top.findViewById(com.sollezo.R.id.home_screen);   // its home screen names no background colour: white
        assertEquals(Color.WHITE, ((ColorDrawable) home.getBackground()).getColor());
        app.back().tap("Health Forum 2030");
        assertEquals(MainActivity.class, app.top.getClass());
        assertFalse(app.shows("Password"));
        assertFalse(welcomeVideoShown());
    }

    private boolean welcomeVideoShown() {
        android.app.Fragment video = app.top.getFragmentManager().findFragmentByTag("EVENT_WELCOME_VIDEO_DISPLAYED");
        return video != null && video.isVisible();
    }
}
