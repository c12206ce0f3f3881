/*
 * Drives the app as a new user through the RunningApp rule, reusing the entry, link and note
 * helpers of FavoritesTest, and inspects the results through Robolectric's shadows of the alarm
 * manager, notification manager, content resolver and toasts. One test follows a favourite
 * session's reminder from scheduling through cancellation to the notification and inbox message it
 * produces; the other exports favourites and notes as a mail and favourite sessions into the
 * calendar.
 */
package com.sollezo.favorites;

import static com.sollezo.favorites.FavoritesTest.addNote;
import static com.sollezo.favorites.FavoritesTest.enterTechSummit;
import static com.sollezo.favorites.FavoritesTest.open;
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

/** Session reminders and the export of favourites and notes, on the bundled Tech Summit, as a new user uses them. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemindersAndExportTest {
    @Rule public final RunningApp app = new RunningApp();

    static final String KEYNOTE = FavoritesTest.KEYNOTE;

    @Test
    public void aFavouriteSessionGetsAReminderThatPostsANotificationAndAnInboxMessage() throws Exception {
        enterTechSummit(app);
        open(app, "sessions/ses-101");
        app.tap("Favourite");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // A reminder is recognised by the session id the app puts into the extras of the
            // alarm's PendingIntent; if several alarms match, the last one wins.
            if ("ses-101".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTIFICATION_SESSION_UUID"))) reminder = alarm;
        }
        assertNotNull("no reminder in " + alarms.getScheduledAlarms(), reminder);
        // The trigger is the session start minus 15 * 60_000 = 900_000 ms.
        assertEquals("15 minutes before 09:00 on 14 May 2030, Berlin", 1904972400000L - 15 * 60_000, reminder.getTriggerAtMs());
        app.tap("Remove favourite");
        assertFalse("unfavouriting cancels the reminder", alarms.getScheduledAlarms().contains(reminder));
        // Favouriting again schedules a fresh reminder, since the first one was cancelled; the
        // clock step below needs one to fire.
        app.tap("Favourite");

        AppHost.home();
        // AppHost.clock fires every scheduled alarm due by this moment, read in the open event's
        // time zone; one minute past the reminder's trigger is enough for it to go off.
        assertTrue(AppHost.step("clock=2030-05-14 08:46"));   // Berlin time, the event's
        app.settle();
        // The first posted notification is taken as the reminder's.
        Notification posted = shadowOf((NotificationManager) app.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(shadowOf(posted).getContentText().toString().contains(KEYNOTE));

        open(app, "general/inbox");
        app.assertShows(KEYNOTE);
    }

    @Test
    public void favouritesAndNotesGoOutAsAMailAndFavouriteSessionsIntoTheCalendar() throws Exception {
        enterTechSummit(app);
        open(app, "sessions/ses-101");
        app.tap("Favourite");
        addNote(app, "Ask about the roadmap");

        open(app, "favorites");
        app.tap("#floating_action_button");
        Intent mail = app.nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Tech Summit 2030 - Favourites", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The text doubles as the failure message; the export also holds the organiser's
        // preselected reception, not only what the user added.
        assertTrue(text, text.contains(KEYNOTE) && text.contains("Ask about the roadmap") && text.contains("Evening reception"));

        app.tap("Sessions").tapFloatingButton("Add to calendar");
        List<String> titles = new ArrayList<>();
        // The shadow resolver records every insert; only those into the calendar's events table
        // are kept, by their title.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.app().getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) titles.add(insert.getContentValues().getAsString(CalendarContract.Events.TITLE));
        }
        assertTrue(titles.toString(), titles.contains(KEYNOTE) && titles.contains("Evening reception"));
        assertEquals("Added to your calendar.", ShadowToast.getTextOfLatestToast());
    }
}
