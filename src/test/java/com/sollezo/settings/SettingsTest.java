/*
 * Walks twice through SettingsActivity. Without a login, the first test opens it from the events
 * list and mails the app information with a log file attached. It then turns usage statistics and
 * favourite sync off and checks that choosing the event logs no analytics event. It also reaches
 * the screen again by five taps on the event logo, through the drawer's Support entry and by a
 * settings deep link. The second test signs in and turns e-mail notifications off on the server.
 * It checks that the mailed text gives the session token only as set, then unlocks developer
 * options by repeated double taps. There it shows localization keys in place of texts and deletes
 * all data, which returns to the events list signed out. toTheEnd scrolls the lists fully so that
 * rows below the fold can be tapped.
 */
package com.sollezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.sync.SyncManager;
import com.sollezo.host.AppHost;
import com.sollezo.host.ChatServer;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.main.EventsListActivity;
import com.sollezo.nativenetworking.NetworkingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;

import stubfirebase.RecordingFirebase;

@RunWith(ProvidersRunner.class)
public class SettingsTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void settingsFromTheEventsListStoreTheSwitchesAndSupportMailsTheAppInformation() throws Exception {
        app.launchAndConsent().settleBackgroundJobs().tap("Settings");   // the app packages' update from the server is unpacked first
        assertEquals(SettingsActivity.class, app.top.getClass());
        app.assertShows("Synchronise favourites and notes", "Usage statistics", "System settings");

        // The first tap opens an information screen whose send action sits at its bottom, hence
        // toTheEnd before the second tap.
        app.tap("Send application information");
        app.assertShows("Information", "Device name", "App Identifier", "events", "App Version");
        toTheEnd().tap("Send application information");
        // The started intent carries the mail in its EXTRA_INTENT, so the mail is taken from
        // there.
        Intent mail = app.nextStartedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Identifier: events"));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared as a content uri of the app's file provider ending in log/logcat.txt;
        // any path in between is accepted.
        assertTrue(log.toString(), log.toString().matches("content://com.sollezo.provider.CustomFileProvider/.*/log/logcat.txt"));
        try (InputStream file = app.app().getContentResolver().openInputStream(log)) {
            // The provider must actually serve the file, not only name it.
            assertNotNull(file);
        }

        // Each of the two taps turns its switch off.
        app.back().tap("Usage statistics").tap("Synchronise favourites and notes");
        assertFalse(EventsManager.getInstance().isAnalyticsEnabled());
        assertFalse(SyncManager.getInstance(app.app()).isSyncEnabled());
        // Cleared just before the event is chosen, so the empty check covers only what that choice
        // logs.
        RecordingFirebase.events.clear();
        app.back().tap("Berlin");
        assertTrue(RecordingFirebase.events.toString(), RecordingFirebase.events.isEmpty());

        // the other ways in: five quick taps on the event's logo, the menu's Support entry, the settings link
        app.tap("I accept");
        View logo = app.top.findViewById(com.sollezo.R.id.home_screen_event_logo);
        // Five clicks in a row on the logo, made directly on the view.
        for (int tap = 0; tap < 5; tap++) logo.performClick();
        // settle runs the queued activity start before the top activity is read.
        assertEquals(SettingsActivity.class, app.settle().top.getClass());
        app.back().openDrawer();
        // The drawer's list is scrolled to its end, where Support sits.
        toTheEnd().tap("Support");
        assertEquals(SettingsActivity.class, app.top.getClass());   // support opens the settings, as the settings link does
        app.back().launch("meg-events://general/settings");
        assertEquals(SettingsActivity.class, app.top.getClass());
    }

    @Test
    public void developerOptionsShowLocalizationKeysAndDeleteAllData() throws Exception {
        ChatServer.start();   // a signed-in attendee's chat connects
        app.launchAndConsent().tap("Log in")
                .type("edtTxtEmailOrUsername", "anna.becker@example.com").type("edtTxtPassword", "summit2030")
                .tap("#btnLoginWithEmailAndPassword").tap("Settings");
        app.tap("E-mail notifications");   // signed in: the e-mail switch, stored on the server
        assertFalse(EventsManager.getInstance().isEmailNotificationsEnabled());
        // The server keeps the choice as email_opt_out set to true on the attendee's record, keyed
        // by uuid.
        assertTrue(app.server.state.attendees.get("5d0c1a2e-0001-4a7e-9c11-000000000001").get("email_opt_out").getAsBoolean());
        // The first tap opens the information screen and the second sends from it, each after
        // scrolling to the end.
        toTheEnd().tap("Send application information");
        toTheEnd().tap("Send application information");
        String mailed = ((Intent) app.nextStartedIntent().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mailed, mailed.contains("Session Token: SET"));   // whether it is set, not the token itself, goes to any mail app
        // The token's value itself must not appear in the mail text.
        assertFalse(mailed.contains(NetworkingManager.getInstance(app.app()).getSessionToken()));
        app.back();
        // Three double taps on the System settings row, after which the Developer options row is
        // expected at the end of the list.
        for (int i = 0; i < 3; i++) AppHost.doubleTap("System settings");
        toTheEnd().tap("Developer options").tap("Show localization keys");
        assertTrue(EventsManager.getInstance().isLocalizationKeysEnabled());
        app.back().back().tap("Settings");   // the keys in place of the texts; the row stays while the option is on
        // The rows now show their localization keys in place of their texts.
        app.assertShows("setting_analytics_enabled", "setting_system_settings");

        // continue confirms the deletion.
        toTheEnd().tap("Developer options").tap("Delete all data").tap("continue");
        assertFalse(NetworkingManager.getInstance(app.app()).isAttendeeLogged());
        // The shadowed ActivityManager records whether the app asked to clear its user data.
        assertTrue(shadowOf((ActivityManager) app.app().getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        assertEquals(EventsListActivity.class, app.top.getClass());
    }

    /** Swipes the shown lists down to their last rows. */
    private RunningApp toTheEnd() throws Exception {
        while (AppHost.scroll()) app.settle();
        // Returned so a tap can be chained on; the loop above settles after each swipe and stops
        // once AppHost.scroll returns false.
        return app;
    }
}
