package com.sollezo.favorites.sync;

import static com.sollezo.favorites.FavoritesTest.addNote;
import static com.sollezo.favorites.FavoritesTest.count;
import static com.sollezo.favorites.FavoritesTest.enterTechSummit;
import static com.sollezo.favorites.FavoritesTest.open;
import static com.sollezo.favorites.FavoritesTest.scrollTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Favourites and notes synced with the signed-in attendee's account on the stand-in server. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SyncTest {
    @Rule public final RunningApp app = new RunningApp();

    /** Anna Becker's account and Tech Summit: the key of what the server keeps for her there. */
    static final String ANNA_AT_TECH_SUMMIT = "5d0c1a2e-0001-4a7e-9c11-000000000001/e1a7c0de-0001-4c0f-9a11-000000000001";

    /** What Anna's other device uploaded (timestamps in seconds, as the app sends them). */
    void uploadedByAnotherDevice(String json) {
        app.server.state.syncStores.put(ANNA_AT_TECH_SUMMIT, JsonParser.parseString(json).getAsJsonObject());
    }

    void signInAsAnna() throws Exception {
        open(app, "networking/login");
        app.type("edtTxtEmailOrUsername", "anna.becker@example.com").type("edtTxtPassword", "summit2030").settleQuietMs = 2_000;   // sign-in, then the first sync
        app.tap("#btnLoginWithEmailAndPassword").assertShows("Dr. Anna Becker");
    }

    /** The entries the server keeps for Anna in a section ("favorites", "notes") and entity. */
    JsonObject kept(String section, String entity) {
        JsonObject store = app.server.state.syncStores.get(ANNA_AT_TECH_SUMMIT);
        return store.getAsJsonObject(section).getAsJsonObject(entity);
    }

    /** Lets the app work until the server keeps this session as a favourite (a change is uploaded 5 s after it). */
    void awaitUploadedFavourite(String session) throws Exception {
        awaitUploaded("favorites", session);
    }

    /** The same for an entry of another section (a note: kept at all). */
    void awaitUploaded(String section, String session) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            JsonObject entry = kept(section, "sessions").getAsJsonObject(session);
            if (entry != null && (!entry.has("favorited") || entry.get("favorited").getAsBoolean())) return;
            app.settle();
        }
        throw new AssertionError("not uploaded: " + app.server.state.syncStores.get(ANNA_AT_TECH_SUMMIT));
    }

    @Test
    public void aSecondDeviceSignedInAsTheSameAttendeeReceivesHerFavouritesAndNotesAndSendsItsOwn() throws Exception {
        uploadedByAnotherDevice("{\"favorites\": {\"sessions\": {\"ses-201\": {\"timestamp\": 1900000000, \"favorited\": true}}},"
                + " \"notes\": {\"sessions\": {\"ses-201\": {\"uuid\": \"ses-201\", \"title\": null, \"body\": \"Bring the threat model\", \"timestamp\": 1900000000}}},"
                + " \"last_sync\": 1900000000000}");
        enterTechSummit(app);
        signInAsAnna();

        open(app, "favorites");
        assertEquals("hers and the preselected reception", "2", count(app, "Sessions"));
        app.tap("Sessions").assertShows("Security by Design");
        open(app, "sessions/ses-201");
        scrollTo(app, "Bring the threat model");
        assertFalse("a note without a title shows none", app.shows("null"));

        open(app, "sessions/ses-101");
        app.tap("Favourite");
        awaitUploadedFavourite("ses-101");
        assertTrue(kept("favorites", "sessions").has("ses-201"));
    }

    @Test
    public void theMergeKeepsTheNewerSideOfEachFavouriteAndNote() throws Exception {
        uploadedByAnotherDevice("{\"favorites\": {\"sessions\": {\"ses-101\": {\"timestamp\": 1, \"favorited\": false},"
                + " \"ses-202\": {\"timestamp\": 4102444800, \"favorited\": false}}},"
                + " \"notes\": {\"sessions\": {\"ses-101\": {\"uuid\": \"ses-101\", \"title\": \"\", \"body\": \"Edited on the tablet\", \"timestamp\": 4102444800}}}}");
        enterTechSummit(app);
        open(app, "sessions/ses-101");
        app.tap("Favourite");
        addNote(app, "Written on the phone");
        signInAsAnna();

        open(app, "favorites");
        assertEquals("the phone's newer favourite stays, the other device's removal of an unknown one adds none", "2", count(app, "Sessions"));
        app.tap("Sessions");
        assertFalse(app.shows("Panel: The Future of AI"));
        open(app, "sessions/ses-101");
        app.assertShows("Remove favourite");
        scrollTo(app, "Edited on the tablet");
    }

    @Test
    public void aNoteSavedWithoutATitleDoesNotStopTheSyncsAfterIt() throws Exception {
        enterTechSummit(app);
        signInAsAnna();
        open(app, "sessions/ses-201");
        addNote(app, "Ask about threat models");   // saved without a title
        awaitUploaded("notes", "ses-201");
        open(app, "sessions/ses-204");
        app.tap("Favourite");
        awaitUploadedFavourite("ses-204");   // its sync first merges the note the server kept
    }
}
