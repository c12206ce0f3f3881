package com.sollezo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Favourites, notes, session reminders and the export, on the bundled Tech Summit, as a new user uses them. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoritesTest {
    @Rule public final RunningApp app = new RunningApp();

    static final String KEYNOTE = "Keynote: The Next Decade of Computing";

    /** First start: analytics consent, into Tech Summit, the licence accepted ("I accept", its positive button). */
    void enterTechSummit() throws Exception {
        app.settleQuietMs = 5_000;   // a first start also fetches and installs the newer app packages in the background
        app.launchAndConsent().settleQuietMs = 2_000;
        app.tap("Berlin").tap("#button1");
    }

    /** A link into the event, tapped elsewhere. */
    void open(String path) throws Exception {
        app.launch("meg-events://events/techsummit/" + path);
    }

    /** The count the favourites (or notes) overview shows for an entity. */
    String count(String entity) {
        List<String> texts = app.texts();
        int i = texts.indexOf("AppCompatTextView#entityTitle: " + entity);
        assertTrue("no " + entity + " in " + texts, i >= 0);
        return texts.get(i + 1).replace("AppCompatTextView#favoriteEntityCount: ", "");
    }

    /** Writes a note through the note section of the detail view that is shown. */
    void addNote(String text) throws Exception {
        while (!app.shows("Add a note")) app.scroll();
        app.tap("Add a note").type("edt_note_body", text).tap("#save").tap("Save");
    }

    @Test
    public void favouritesMarkedOnDetailViewsAreListedCountedAndKeptWhenTheEventIsOpenedAgain() throws Exception {
        enterTechSummit();
        open("favorites");
        assertEquals("the reception the organiser preselected", "1", count("Sessions"));

        open("sessions/ses-101");
        app.tap("Favourite").assertShows("Remove favourite");
        open("exhibitors/exh-01");
        app.tap("Favourite").assertShows("Remove favourite");
        open("sessions/ses-105");
        app.tap("Remove favourite").assertShows("Favourite");

        app.launch();   // the launcher again: the events list, and into the event once more
        app.tap("Berlin");
        open("favorites");
        assertEquals("1", count("Sessions"));
        assertEquals("1", count("Exhibitors"));
        assertEquals("0", count("People"));
        app.tap("Sessions").assertShows(KEYNOTE);
        assertFalse("a removed preselection stays removed", app.shows("Evening reception"));
    }

    @Test
    public void aNoteIsWrittenEditedListedAndDeleted() throws Exception {
        enterTechSummit();
        open("sessions/ses-101");
        addNote("Ask about the roadmap");
        while (!app.shows("Ask about the roadmap")) app.scroll();

        app.tap("Ask about the roadmap").type("edt_note_body", "Ask about the 2031 roadmap").tap("#save").tap("Save");
        while (!app.shows("Ask about the 2031 roadmap")) app.scroll();
        open("notes");
        assertEquals("1", count("Sessions"));

        open("sessions/ses-101");
        while (!app.shows("Ask about the 2031 roadmap")) app.scroll();
        app.tap("Ask about the 2031 roadmap").tap("#delete").tap("Yes");   // the toolbar's delete
        while (!app.shows("Add a note")) app.scroll();
        open("notes");
        assertEquals("0", count("Sessions"));
    }

    @Test
    public void aFavouriteSessionGetsAReminderThatPostsANotificationAndAnInboxMessage() throws Exception {
        enterTechSummit();
        open("sessions/ses-101");
        app.tap("Favourite");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("ses-101".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTIFICATION_SESSION_UUID"))) reminder = alarm;
        }
        assertNotNull("no reminder in " + alarms.getScheduledAlarms(), reminder);
        assertEquals("15 minutes before 09:00 on 14 May 2030, Berlin", 1904972400000L - 15 * 60_000, reminder.getTriggerAtMs());

        AppHost.home();
        alarms.fireAlarm(reminder);
        app.settle();
        Notification posted = shadowOf((NotificationManager) app.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(shadowOf(posted).getContentText().toString().contains(KEYNOTE));

        open("general/inbox");
        app.assertShows(KEYNOTE);
        open("sessions/ses-101");
        app.tap("Remove favourite");
        assertFalse("unfavouriting cancels the reminder", alarms.getScheduledAlarms().contains(reminder));
    }

    @Test
    public void favouritesAndNotesGoOutAsAMailAndFavouriteSessionsIntoTheCalendar() throws Exception {
        enterTechSummit();
        open("sessions/ses-101");
        app.tap("Favourite");
        addNote("Ask about the roadmap");

        open("favorites");
        app.tap("#floating_action_button");
        Intent mail = app.nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Tech Summit 2030 - Favourites", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains(KEYNOTE) && text.contains("Ask about the roadmap") && text.contains("Evening reception"));

        app.tap("Sessions").tapFloatingButton("Add to calendar");
        List<String> titles = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.app().getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) titles.add(insert.getContentValues().getAsString(CalendarContract.Events.TITLE));
        }
        assertTrue(titles.toString(), titles.contains(KEYNOTE) && titles.contains("Evening reception"));
        assertEquals("Added to your calendar.", ShadowToast.getTextOfLatestToast());
    }
}
