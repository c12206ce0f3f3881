package com.sollezo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.meglinks.Meglink;
import com.sollezo.menu.MenuManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

/** Favourites and notes on the bundled Tech Summit, as a new user uses them. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoritesTest {
    @Rule public final RunningApp app = new RunningApp();

    static final String KEYNOTE = "Keynote: The Next Decade of Computing";

    /** First start: analytics consent, into Tech Summit, the licence accepted. */
    public static void enterTechSummit(RunningApp app) throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept").settleQuietMs = 700;   // taps inside the event settle sooner
    }

    /** A link into the event, tapped elsewhere. */
    public static void open(RunningApp app, String path) throws Exception {
        app.settleQuietMs = 2_000;   // the events list hands the link on 700 ms after taking it
        app.launch("meg-events://events/techsummit/" + path).settleQuietMs = 700;
    }

    /** The count the favourites (or notes) overview shows for an entity. */
    public static String count(RunningApp app, String entity) {
        List<String> texts = app.texts();
        int i = texts.indexOf("AppCompatTextView#entityTitle: " + entity);
        assertTrue("no " + entity + " in " + texts, i >= 0);
        return texts.get(i + 1).replace("AppCompatTextView#favoriteEntityCount: ", "");
    }

    public static void scrollTo(RunningApp app, String text) throws Exception {
        while (!app.shows(text)) app.scroll();
    }

    /** Writes a note through the note section of the detail view that is shown. */
    public static void addNote(RunningApp app, String text) throws Exception {
        scrollTo(app, "Add a note");
        app.tap("Add a note").type("edt_note_body", text).tap("#save").tap("Save");
    }

    @Test
    public void favouritesMarkedOnDetailViewsAreListedCountedAndKeptWhenTheEventIsOpenedAgain() throws Exception {
        enterTechSummit(app);
        open(app, "favorites");
        assertEquals("the reception the organiser preselected", "1", count(app, "Sessions"));

        open(app, "sessions/ses-101");
        app.tap("Favourite").assertShows("Remove favourite");
        open(app, "exhibitors/exh-01");
        app.tap("Favourite").assertShows("Remove favourite");
        open(app, "sessions/ses-105");
        app.tap("Remove favourite").assertShows("Favourite");

        app.settleQuietMs = 2_000;
        app.launch().tap("Berlin");   // the launcher again: the events list, and into the event once more
        open(app, "favorites");
        assertEquals("1", count(app, "Sessions"));
        assertEquals("1", count(app, "Exhibitors"));
        assertEquals("0", count(app, "People"));
        assertEquals("the menu's badge", "2", MenuManager.getInstance(app.app()).getBadgeTextForMeglink(new Meglink("meglink://favorites"), "badge"));
        app.tap("Sessions").assertShows(KEYNOTE);
        assertFalse("a removed preselection stays removed", app.shows("Evening reception"));
    }

    @Test
    public void aNoteIsWrittenEditedListedAndDeleted() throws Exception {
        enterTechSummit(app);
        open(app, "sessions/ses-101");
        addNote(app, "Ask about the roadmap");
        scrollTo(app, "Ask about the roadmap");

        app.tap("Ask about the roadmap").type("edt_note_body", "Ask about the 2031 roadmap").tap("#save").tap("Save");
        scrollTo(app, "Ask about the 2031 roadmap");
        open(app, "notes");
        assertEquals("1", count(app, "Sessions"));

        open(app, "sessions/ses-101");
        scrollTo(app, "Ask about the 2031 roadmap");
        app.tap("Ask about the 2031 roadmap").tap("#delete").tap("Yes");   // the toolbar's delete
        scrollTo(app, "Add a note");
        open(app, "notes");
        assertEquals("0", count(app, "Sessions"));
    }
}
