/*
 * Checks the drawer items of the bundled Tech Summit event and what each opens: filtered entity
 * lists, details, password-protected documents, and pages of each type (detail, phone, link, PDF,
 * news feed). Each test first calls enterTechSummit, which gives consent, opens the event and
 * accepts its licence. Then openFromMenu finds an item in the drawer's expandable list by its
 * title, scrolls it into view and taps it. SessionsListTest reuses openFromMenu. Results are read
 * as shown texts, the intent handed to another app, the WebView's last URL, or the fragment in
 * fragment_container.
 */
package com.sollezo.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.artifex.mupdf.MuPDFFragment;
import com.sollezo.R;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.menu.MenuSection;
import com.sollezo.menu.MenuShortcutItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The lists of an event and the pages. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void entityListsShowTheirRowsAndRowsOpenDetails() throws Exception {
        app.enterTechSummit();
        openFromMenu(app, "Top sponsors");
        app.assertShows("Top sponsors", "Nimbus Cloud GmbH", "Quantum Labs AG");
        // The filter is proved by a company that the unfiltered list would show but this one must
        // not.
        assertFalse(app.shows("PixelForge"));

        openFromMenu(app, "Products");
        app.assertShows("Recommended products", "Nimbus Compute", "Q-Sim", "Forge Engine");
        app.tap("Forge Engine").assertShows("Forge Engine", "Location: Hall 2 / D12");
        app.back();

        openFromMenu(app, "Brands");
        app.assertShows("NimbusOne", "Qubit", "SkyVault");

        openFromMenu(app, "Product categories");
        app.assertShows("Cloud services", "Quantum computing", "Security");
        // Sub-categories only appear after their parent is tapped, so Storage must not appear yet.
        assertFalse("top level only", app.shows("Storage"));
        app.tap("Cloud services").assertShows("Compute", "Storage");
        app.back();

        openFromMenu(app, "Must-see exhibitors");
        app.assertShows("Must-see exhibitors", "Nimbus Cloud GmbH", "SecureNet Ltd.");
        assertFalse(app.shows("Quantum Labs AG"));

        openFromMenu(app, "Documents");
        app.type("Password", "docs2030").tap("OK");
        app.assertShows("Event guide", "Programme");

        openFromMenu(app, "Hackathon results");
        app.assertShows("This part of the event will be available soon.");
    }

    @Test
    public void pagesOfEachTypeOpen() throws Exception {
        app.enterTechSummit();
        openFromMenu(app, "Venue");   // a detail page
        app.assertShows("Venue", "+49 30 1234 5670", "info@techsummit.example");

        openFromMenu(app, "Hotline");   // a phone page
        // A phone page shows nothing of its own. It hands a dial intent to another app, which
        // nextStartedIntent takes from AppHost.handedOut first, or else from the shadow's started
        // activities.
        Intent dial = app.nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+493012345678", dial.getDataString());

        openFromMenu(app, "Event website");   // a link page
        WebView web = AppHost.shown(WebView.class);
        assertEquals("http://127.0.0.1:8088/assets/pages/about.html", shadowOf(web).getLastLoadedUrl());

        openFromMenu(app, "Programme (PDF)");   // a PDF page, behind the documents password
        app.type("Password", "docs2030").tap("OK");
        // This makes at most 5 extra settles, each bounded by settleMaxMs, stopping as soon as a
        // MuPDFFragment fills the container. If it never appears, the assertEquals below fails on
        // the fragment's class.
        for (int i = 0; i < 5 && !(app.top.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MuPDFFragment); i++) {
            app.settle();   // the download runs on a thread that settle does not wait for
        }
        app.assertShows("Programme (PDF)");
        assertEquals(MuPDFFragment.class, app.top.getFragmentManager().findFragmentById(R.id.fragment_container).getClass());

        openFromMenu(app, "Partner news");   // a news feed page
        app.assertShows("Partner news");
    }

    /** Opens the drawer, scrolls it to the item and taps it, as a person does. */
    static void openFromMenu(RunningApp app, String title) throws Exception {
        app.tap("Open");
        ExpandableListView menu = app.top.findViewById(R.id.menu_list);
        // This walks the flat positions of the expandable list, covering groups and any expanded
        // children. Only MenuShortcutItem and MenuSection rows have a title. Any other row yields
        // null, which never equals the title.
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            String itemTitle = item instanceof MenuShortcutItem ? ((MenuShortcutItem) item).getTitle()
                    : item instanceof MenuSection ? ((MenuSection) item).getTitle() : null;
            if (title.equals(itemTitle)) {
                // setSelection scrolls the row on screen, because AppHost.tap only finds views
                // that are shown.
                menu.setSelection(i);
                app.settle();
                AppHost.tap(title);   // the drawer's item click reports "not handled", as MenuFragment returns false
                app.settle();
                return;
            }
        }
        // This is reached only when no row of the drawer carries this exact title.
        throw new AssertionError("no drawer item " + title);
    }
}
