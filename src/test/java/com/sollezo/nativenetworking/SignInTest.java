/*
 * Signs in through each route the app offers and checks the screens, the toasts, the mails read by
 * lastMail and the server's attendee records. Steps that need a link, a new password or an access
 * code cut it out of the last mail sent to an address, so they must come after the action that
 * sent that mail. configure(key, value) sets an app setting such as registration_type or
 * app_level_login before the screens that read it are opened. Each test signs in a different
 * fixture attendee and checks that attendee's record.
 */
package com.sollezo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sollezo.host.AppHost;
import com.sollezo.main.EventsListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in against the stand-in server, as a person does it from the app's start: e-mail
 * sign-up (open and closed registration), login, access codes, password reset, verification,
 * opt-in, the login for restricted items and at the app's start, and a provider's login.
 */
public class SignInTest extends AttendeeAccountSteps {
    // ---- sign-in ------------------------------------------------------------------------

    @Test
    public void socialLoginReachesTheProviderAndOpenSignUpIsVerifiedByTheMailedLink() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        app.tap("Log in with LinkedIn");
        // The LinkedIn button loads the provider's authorization URL in a WebView; only the URL's
        // start, client_id and encoded redirect_uri are checked.
        String authorization = shadowOf(shown(WebView.class)).getLastLoadedUrl();
        assertTrue(authorization, authorization.startsWith("https://www.linkedin.com/oauth/v2/authorization?"));
        assertTrue(authorization, authorization.contains("client_id=events-app-linkedin"));
        assertTrue(authorization, authorization.contains("redirect_uri=https%3A%2F%2Flogin.appservice.example"));
        // the provider sends the browser to the callback server, which hands the code to the app
        launch("meg-events://login?scheme=meg-events&redirectScreen=login&service=linkedin&code=provider-code");
        assertEquals(EventsListActivity.class, app.top.getClass());
        app.assertShows("The LinkedIn login failed.");   // the code can't be exchanged: no provider here
        // A failed provider login leaves no session token behind.
        assertNull(NetworkingManager.getInstance(app.top).getSessionToken());

        app.tap("Sign up");
        // A sign-up with an address that is already registered is refused; the second attempt uses
        // a new address and reaches the "Change e-mail" screen that waits for verification.
        signUp("Nora", "Quist", "anna.becker@example.com");
        app.assertShows("This e-mail address is already registered.");
        signUp("Nora", "Quist", "nora.quist@example.com");
        app.assertShows("nora.quist@example.com", "Change e-mail");
        String mail = lastMail("nora.quist@example.com");
        assertEquals(200, open(mail.substring(mail.indexOf("http"), mail.indexOf(" to verify"))));
        // the screen asks the server again 3 s after it opened, on a timer of its own
        for (int i = 0; i < 20 && !NetworkingManager.getInstance(app.top).isAttendeeLogged(); i++) app.settle();
        // The loop settles up to 20 times until the timer has logged the attendee in. One more
        // settle lets the screen move on to the events list.
        app.settle();
        assertEquals(EventsListActivity.class, app.top.getClass());
        assertEquals("Nora Quist", NetworkingManager.getInstance(app.top).getLoggedAttendee().getFullName());
    }

    @Test
    public void restrictedAttendeesAskForALoginAndAForgottenPasswordIsMailed() throws Exception {
        openTechSummit();
        openAttendeesFromTheMenu();
        // Signed out, the restricted attendee list shows a login prompt instead of rows.
        app.assertShows("Please log in", "Log in to see who else is attending.");
        app.tap("Log in");
        logIn("eva.lindqvist@example.com", "wrong");
        app.assertShows("E-mail or password is not correct.");

        app.tap("Forgot your password?");
        app.type("edtTxtEmailOrUsername", "nobody@example.com").tap("#btnResendCredentials");
        // An address the server doesn't know is answered with the validation message, and no mail
        // is sent.
        app.assertShows("Please enter a valid e-mail address.");
        app.type("edtTxtEmailOrUsername", "eva.lindqvist@example.com").tap("#btnResendCredentials");
        assertEquals("We have sent you an e-mail to reset your password.", ShadowToast.getTextOfLatestToast());
        String mail = lastMail("eva.lindqvist@example.com");

        openAttendeesFromTheMenu();
        app.tap("Log in");
        // The new password is whatever follows the last ": " in the mail, trimmed. For a mail
        // ending "Password: abc123\n", that gives "abc123".
        logIn("eva.lindqvist@example.com", mail.substring(mail.lastIndexOf(": ") + 2).trim());
        app.assertShows("Show your profile to other attendees so that they can contact you.");
        // Eva's record is opted out, so her list shows the join prompt and not the other
        // attendees; "Join networking" clears opted_out and the list appears.
        assertFalse("an opted-out attendee is listed", app.shows("Ben Okafor"));
        app.tap("Join networking");
        assertFalse(attendee(EVA).get("opted_out").getAsBoolean());
        app.assertShows("Eva Lindqvist", "Ben Okafor");
    }

    @Test
    public void closedRegistrationStartsWithTheAccessCodeAndAddsTheEMailToItsAccount() throws Exception {
        app.launchAndConsent();
        // configure runs after the first launch, so the login button opens the access-code screen
        // for closed registration.
        configure("registration_type", "REGISTRATION_CLOSED");
        tapLoginButton();
        app.assertShows("Enter the access code you received by e-mail.");

        app.tap("Resend access code");
        app.type("edtTxtEmailOrUsername", "anna.becker@example.com").tap("#btnResendCredentials");
        assertEquals("Your access code has been sent to you.", ShadowToast.getTextOfLatestToast());
        // The resend flow mails the attendee's own access code, which the mail text must contain.
        assertTrue(lastMail("anna.becker@example.com").contains("ANNA4821"));

        tapLoginButton();
        app.type("edtTxtAccessCode", "WRONG1").tap("#btnSubmitAccessCode");
        app.assertShows("This access code is not valid.");
        // A wrong code is rejected with a message. A valid code leads on to sign-up, where the
        // e-mail and password are attached to the account that code belongs to.
        app.type("edtTxtAccessCode", "FELIX3307").tap("#btnSubmitAccessCode");
        app.tap("Sign up");
        app.type("edtTxtEmailOrUsername", "felix.wagner@example.com").type("edtTxtPassword", "alpen2030");
        AppHost.tap("#agree_switch");
        app.tap("#btnSignupWithEmailAndPassword").tap("Agree");
        app.assertShows("Verify your e-mail", "felix.wagner@example.com");
        // The login address is stored in the record at sign-up, before it is verified.
        assertEquals("felix.wagner@example.com", attendee(FELIX).get("login").getAsString());

        app.tap("Change e-mail");
        // "Change e-mail" removes login from the record and returns to the access-code screen.
        assertFalse("the unverified e-mail stays", attendee(FELIX).has("login"));
        app.assertShows("Enter the access code you received by e-mail.");
    }

    @Test
    public void appLevelLoginComesBeforeTheEventsList() throws Exception {
        app.launchAndConsent();
        configure("app_level_login", true);
        // launch(null) starts the app again with no deep link, so the app_level_login setting
        // applies from the start.
        launch(null);
        app.assertShows("Forgot your password?");
        // Until the login, the events list's entries stay hidden.
        assertFalse(app.shows("Health Forum 2030"));
        logIn("clara.dumont@example.com", "summit2030");
        app.assertShows("Health Forum 2030");
    }

    @Test
    public void aClosedNetworkingAsksForTheEventsAccessCode() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        logIn("ben.okafor@example.com", "summit2030");
        app.tap("Download").tap("Health Forum 2030");
        // Downloading the protected event asks for its password first. Its closed networking then
        // asks for the event's access code, and submitting that code adds the event to BEN's
        // events list on the server.
        app.type("edtTxtAuthenticationDialogPassword", "health2030").tap("#btnAuthenticationDialogVerify");
        openAttendeesFromTheMenu();
        app.assertShows("Enter the access code you received by e-mail.");
        app.type("edtTxtAccessCode", "HEALTH2030").tap("#btnSubmitAccessCode");
        app.assertShows("Dr. Anna Becker", "Clara Dumont", "Digital Health", "Ben Okafor");
        assertTrue(attendee(BEN).getAsJsonArray("events").toString().contains(HEALTH_FORUM));
    }
}
