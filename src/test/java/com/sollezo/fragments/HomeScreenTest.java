/*
 * Checks the event's home screen as a new user sees it: the event image and only the top sponsors,
 * five quick logo taps opening settings and a long press reporting the content state. A second
 * test makes the stub store offer a newer version and expects the immediate update flow; a third
 * types queries into the search opened from the search icon and checks the result groups and their
 * counts before opening one result.
 */
package com.sollezo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.sollezo.R;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.main.MainActivity;
import com.sollezo.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubplaystore.StubPlayStore;

/** The event's home screen, the store update prompt while it shows and the search from its search icon. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void homeShowsImageAndTopSponsors_fiveLogoTapsOpenSettings_longPressAsksForAnUpdate() throws Exception {
        app.enterTechSummit();
        ImageView logo = app.top.findViewById(R.id.home_screen_event_logo);
        assertNotNull("event image", logo.getDrawable());
        app.assertShows("Tech Summit 2030", "Our top sponsors", "Nimbus Cloud GmbH", "Quantum Labs AG");
        assertFalse("only top sponsors", app.shows("SecureNet"));

        // The taps go straight through AppHost without settling in between, so the app sees them
        // in quick succession; the settle after them lets the settings activity start.
        for (int i = 0; i < 5; i++) AppHost.tap("#home_screen_event_logo");   // five quick taps
        app.settle();
        assertEquals(SettingsActivity.class, app.top.getClass());

        app.back();
        assertEquals(MainActivity.class, app.top.getClass());
        app.longTap("#home_screen_event_logo");
        assertEquals("The content is up to date.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionInTheStoreStartsTheImmediateUpdate() throws Exception {
        // Read by the stub store; cleared in finally so a failure here cannot leave a newer
        // version offered to later tests.
        System.setProperty("store.version", "2");   // the app is version 1
        try {
            app.enterTechSummit();
            // Advances the paused main looper's clock by ten seconds at once, so the delayed check
            // runs without the test waiting for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // checkForAppUpdate's delay after the resume
            app.settle();
        } finally {
            System.clearProperty("store.version");
        }
        assertTrue("immediate update flow started", StubPlayStore.store.isImmediateFlowVisible());
    }

    @Test
    public void searchFindsBoothsProductsSessionsPeopleBrandsCategoriesDocumentsAndPagesAndOpensAResult() throws Exception {
        app.enterTechSummit().tap("#search_icon");
        // Each type replaces the field's whole text, so every query stands alone.
        app.type("search_src_text", "nimbus");
        app.assertShows("Exhibitors (1)", "Nimbus Cloud GmbH", "Products (2)", "Nimbus Compute", "Sessions (2)", "Keynote: The Next Decade of Computing");
        app.type("search_src_text", "editor");
        app.assertShows("People (1)", "Clara Lindqvist");
        app.type("search_src_text", "vault");
        app.assertShows("Brands (1)", "SkyVault");
        // No product matches this query, so no products group heading is shown.
        assertFalse(app.shows("Products ("));
        app.type("search_src_text", "storage");
        app.assertShows("Product categories (2)", "Cloud services", "Storage");
        app.type("search_src_text", "programme");
        app.assertShows("Documents (1)", "Pages (1)", "Programme (PDF)");

        app.type("search_src_text", "compute");
        app.tap("Nimbus Compute");
        app.assertShows("Products", "Nimbus Compute", "Location: Hall 1 / A10");
        assertTrue(app.top instanceof MainActivity);
    }
}
