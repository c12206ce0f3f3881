/*
 * Drives the app through a signed-in attendee's own account and checks each effect twice: on
 * screen, and in the server's records read back through attendee(...) or app.server.state. The
 * helpers it calls, such as openTechSummit, logIn, tapQuietly, rows and lastMail, are inherited
 * from AttendeeAccountSteps. In the profile test the steps run in a fixed order because each one
 * builds on the session and data left by the step before. Account deletion comes last because it
 * removes the attendee and logs the app out. The logout test signs in again between its three
 * logouts, since each logout ends the session it needs.
 */
package com.sollezo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.sollezo.R;
import com.sollezo.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The attendee's own account against the stand-in server, as a person uses it from the app's start:
 * the own profile, the attendee directory and logout.
 */
public class AttendeeAccountTest extends AttendeeAccountSteps {
    // ---- own profile ----------------------------------------------------------------------

    @Test
    public void ownProfileIsEditedAndItsActionsReachTheServer() throws Exception {
        // The login is reached from inside the event rather than from the events list, and once
        // logIn finishes the own profile is shown, which the next assertion relies on.
        openTechSummit();
        app.tap("Open").tap("Log in or sign up");
        logIn("anna.becker@example.com", "summit2030");
        app.assertShows("My profile", "Head of Product");
        app.tap("Edit profile");
        app.type("Head of Product", "Chief Product Officer");
        app.tap("Change picture");
        // The picture chooser goes out as an intent that AppHost records in handedOut, and the
        // last entry is the one "Change picture" just sent.
        Intent pick = AppHost.handedOut.get(AppHost.handedOut.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File("src/main/content/android_app_content/android_app_config/techsummit.png").getAbsoluteFile();
        // Robolectric's shadow hands the result back to the top activity as if the chooser had
        // returned RESULT_OK with a file: Uri, so the upload sends the bytes of a real PNG from
        // the app's content folder.
        shadowOf(app.top).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        tapQuietly("Save");
        app.assertShows("Chief Product Officer");
        assertEquals("Chief Product Officer", attendee(ANNA).get("position").getAsString());
        String image = attendee(ANNA).get("image_full_url").getAsString();
        // The server stores the uploaded picture under its base URL followed by "/uploads/". The
        // next assertion checks that the attendee held by NetworkingManager carries the same URL.
        assertTrue(image, image.startsWith(app.server.state.base + "/uploads/"));
        assertEquals(image, NetworkingManager.getInstance(app.top).getLoggedAttendee().getImageUrl());

        app.tap("Change password");
        // A wrong old password leaves the stored password untouched and ends in the generic
        // failure toast; the dialog is then opened again for the attempt with the right password.
        app.type("edtTxtOldPassword", "wrong").type("edtTxtNewPassword", "nordlicht1").tap("#btnChangePassword");
        assertEquals("summit2030", attendee(ANNA).get("password").getAsString());
        assertEquals("The request failed. Please try again later.", ShadowToast.getTextOfLatestToast());
        app.tap("Change password").type("edtTxtOldPassword", "summit2030").type("edtTxtNewPassword", "nordlicht1").tap("#btnChangePassword");
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("nordlicht1", attendee(ANNA).get("password").getAsString());

        // The data export shows a confirmation dialog and sends a mail to the attendee's address,
        // which lastMail reads back.
        app.tap("Download my data").assertShows("We have sent your data to your e-mail address.");
        assertTrue(lastMail("anna.becker@example.com").contains("Subject: Your data"));
        app.tap("OK");

        // Opting out needs the "Yes" confirmation. Opting back in further down happens without it,
        // and it sets opted_out back to false.
        tapQuietly("#swtOptInOut");
        app.tap("Yes");
        assertTrue(attendee(ANNA).get("opted_out").getAsBoolean());
        app.tap("Open").tap("#loginOrAttendeeName");   // the networking screens closed: back to the profile
        tapQuietly("#swtOptInOut");
        assertFalse(attendee(ANNA).get("opted_out").getAsBoolean());

        app.tap("#header_image_edit");
        // The header backgrounds are items in a RecyclerView. Child index 3 is the fourth item,
        // and the server stores it as profile_header_background_4, so the stored names count from
        // 1.
        RecyclerView backgrounds = shown(RecyclerView.class);
        touch(backgrounds.getChildAt(3));
        tapQuietly("Save");
        // The header is saved with "Save", but the server record is only checked after the action
        // mode has been closed as well.
        tapQuietly("#action_mode_close_button");
        assertEquals("profile_header_background_4", attendee(ANNA).get("header_background").getAsString());

        // "#button1" is the positive button of an Android AlertDialog. Confirming removes the
        // attendee from the server state and clears the local login.
        app.tap("Delete account").tap("#button1");
        assertNull("the account is gone", app.server.state.attendees.get(ANNA));
        assertFalse(NetworkingManager.getInstance(app.top).isAttendeeLogged());
    }

    @Test
    public void eMailNotificationsAreSwitchedOffInTheSettings() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        logIn("ben.okafor@example.com", "summit2030");
        // The general settings are reached through the floating button's menu entry, not through
        // the profile.
        tapFloatingButton(R.id.menu_section_general_settings);
        app.assertShows("E-mail notifications", "Receive e-mails about the events you attend.");
        app.tap("E-mail notifications");
        // One tap on the row flips email_opt_out to true in BEN's server record.
        assertTrue(attendee(BEN).get("email_opt_out").getAsBoolean());
    }

    // ---- attendee directory ---------------------------------------------------------------

    @Test
    public void directoryListsSectionsWithTagsAndOpensAFavouriteAttendee() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        logIn("clara.dumont@example.com", "summit2030");
        openTechSummit();
        openAttendeesFromTheMenu();
        // The directory groups attendees under letter headers (B, D, O). rows("ATTENDEES") counts
        // only the three attendee rows.
        app.assertShows("B", "Dr. Anna Becker", "Nordlicht Software GmbH", "D", "Clara Dumont", "O", "Ben Okafor", "All tags");
        assertEquals(3, rows("ATTENDEES"));

        app.tap("All tags");   // the filter's drop-down lists the tags by their titles
        // app.texts() entries have the form "ViewClass#id: text", so this matches the spinner's
        // text view that shows the tag title.
        assertTrue("not in the drop-down: Security in " + app.texts(), app.texts().contains("AppCompatTextView#spinner_text: Security"));
        app.tap("Security");
        assertFalse("the tag filter keeps Ben only", app.shows("Dr. Anna Becker"));
        app.tap("Ben Okafor");
        // The detail screen shows the position and the description from Ben's record, plus the
        // favourite action.
        app.assertShows("CTO", "Security and infrastructure; looking for pilot customers.", "Favourite");

        // After the tap the same button reads "Remove favourite", so the action toggles.
        app.tap("Favourite").assertShows("Remove favourite");
    }

    // ---- logout ---------------------------------------------------------------------------

    @Test
    public void logoutFromTheEventsListAnInvalidSessionOrTheProfileClearsTheAttendeeData() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        logIn("anna.becker@example.com", "summit2030");
        assertTrue(NetworkingManager.getInstance(app.top).isAttendeeLogged());
        // The events list's login menu item changes its title between "Log in" and "Log out" with
        // the login state.
        assertEquals("Log out", loginButton().getTitle());
        tapLoginButton();
        app.assertShows("Do you want to log out?");
        app.tap("Yes");
        assertFalse(NetworkingManager.getInstance(app.top).isAttendeeLogged());
        // A logout clears both the logged flag and the session token.
        assertNull(NetworkingManager.getInstance(app.top).getSessionToken());
        assertEquals("Log in", loginButton().getTitle());

        openTechSummit();
        openAttendeesFromTheMenu();
        app.tap("Log in");
        logIn("ben.okafor@example.com", "summit2030");
        assertEquals(3, rows("ATTENDEES"));
        app.server.state.sessions.clear();   // the server ended the session
        // Reopening the attendees asks the server with a token it no longer knows. The app then
        // treats itself as logged out: it shows the login screen and lists no attendees.
        openAttendeesFromTheMenu();
        app.assertShows("Forgot your password?");
        assertFalse(NetworkingManager.getInstance(app.top).isAttendeeLogged());
        assertEquals(0, rows("ATTENDEES"));

        logIn("ben.okafor@example.com", "summit2030");   // and out again by the profile's action (locally: not the Globit app)
        assertEquals(3, rows("ATTENDEES"));
        app.tap("Open").tap("#loginOrAttendeeName").tap("Log out");
        app.assertShows("Do you want to log out?");
        app.tap("Yes");
        assertFalse(NetworkingManager.getInstance(app.top).isAttendeeLogged());
        assertEquals(0, rows("ATTENDEES"));
        // After the logout, the networking login deep link still opens the event's login screen.
        launch("meg-events://events/techsummit/networking/login");   // the event opens again after logout
        app.assertShows("Forgot your password?");
    }
}
