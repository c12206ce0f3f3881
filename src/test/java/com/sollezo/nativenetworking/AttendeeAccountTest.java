package com.sollezo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.sollezo.R;
import com.sollezo.eventsmanager.Configuration;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.main.EventsListActivity;
import com.sollezo.user_database.UserDatabaseHelper;
import com.sollezo.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Jobs of the attendee account against the stand-in server: sign-in (36), the own profile (37),
 * the attendee directory (38) and logout (41), as a person does them from the app's start.
 */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h2600dp")   // a screen on which the menu and the profile show whole
public class AttendeeAccountTest {
    @Rule public final RunningApp app = new RunningApp();

    @Before
    public void quickSteps() {
        app.settleQuietMs = 1_500;   // the stand-in answers at once: a step is done after 1.5 s with nothing to do
    }

    static final String ANNA = "5d0c1a2e-0001-4a7e-9c11-000000000001", BEN = "5d0c1a2e-0002-4a7e-9c11-000000000002",
            EVA = "5d0c1a2e-0004-4a7e-9c11-000000000004", FELIX = "5d0c1a2e-0005-4a7e-9c11-000000000005",
            HEALTH_FORUM = "e1a7c0de-0002-4c0f-9a11-000000000002";

    // ---- job 36: sign-in ------------------------------------------------------------------------

    @Test
    public void socialLoginReachesTheProviderAndOpenSignUpIsVerifiedByTheMailedLink() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        app.tap("Log in with LinkedIn");
        String authorization = shadowOf(shown(WebView.class)).getLastLoadedUrl();
        assertTrue(authorization, authorization.startsWith("https://www.linkedin.com/oauth/v2/authorization?"));
        assertTrue(authorization, authorization.contains("client_id=events-app-linkedin"));
        assertTrue(authorization, authorization.contains("redirect_uri=https%3A%2F%2Flogin.appservice.example"));
        // the provider sends the browser to the callback server, which hands the code to the app
        launch("meg-events://login?scheme=meg-events&redirectScreen=login&service=linkedin&code=provider-code");
        assertEquals(EventsListActivity.class, app.top.getClass());
        app.assertShows("The LinkedIn login failed.");   // the code can't be exchanged: no provider here
        assertNull(NetworkingManager.getInstance(app.top).getSessionToken());

        tapTab("Sign up");
        signUp("Nora", "Quist", "anna.becker@example.com");
        app.assertShows("This e-mail address is already registered.");
        signUp("Nora", "Quist", "nora.quist@example.com");
        app.assertShows("nora.quist@example.com", "Change e-mail");
        String mail = lastMail("nora.quist@example.com");
        assertEquals(200, open(mail.substring(mail.indexOf("http"), mail.indexOf(" to verify"))));
        // the screen asks the server again 3 s after it opened, on a timer of its own
        for (int i = 0; i < 20 && !NetworkingManager.getInstance(app.top).isAttendeeLogged(); i++) app.settle();
        app.settle();
        assertEquals(EventsListActivity.class, app.top.getClass());
        assertEquals("Nora Quist", NetworkingManager.getInstance(app.top).getLoggedAttendee().getFullName());
    }

    @Test
    public void restrictedAttendeesAskForALoginAndAForgottenPasswordIsMailed() throws Exception {
        openTechSummit();
        openAttendeesFromTheMenu();
        app.assertShows("Please log in", "Log in to see who else is attending.");
        app.tap("Log in");
        logIn("eva.lindqvist@example.com", "wrong");
        app.assertShows("E-mail or password is not correct.");

        app.tap("Forgot your password?");
        app.type("edtTxtEmailOrUsername", "nobody@example.com").tap("#btnResendCredentials");
        app.assertShows("Please enter a valid e-mail address.");
        app.type("edtTxtEmailOrUsername", "eva.lindqvist@example.com").tap("#btnResendCredentials");
        assertEquals("We have sent you an e-mail to reset your password.", ShadowToast.getTextOfLatestToast());
        String mail = lastMail("eva.lindqvist@example.com");

        openAttendeesFromTheMenu();
        app.tap("Log in");
        logIn("eva.lindqvist@example.com", mail.substring(mail.lastIndexOf(": ") + 2).trim());
        app.assertShows("Show your profile to other attendees so that they can contact you.");
        assertFalse("an opted-out attendee is listed", app.shows("Ben Okafor"));
        app.tap("Join networking");
        assertFalse(attendee(EVA).get("opted_out").getAsBoolean());
        app.assertShows("Eva Lindqvist", "Ben Okafor");
    }

    @Test
    public void closedRegistrationStartsWithTheAccessCodeAndAddsTheEMailToItsAccount() throws Exception {
        app.launchAndConsent();
        configure("registration_type", "REGISTRATION_CLOSED");
        tapLoginButton();
        app.assertShows("Enter the access code you received by e-mail.");

        app.tap("Resend access code");
        app.type("edtTxtEmailOrUsername", "anna.becker@example.com").tap("#btnResendCredentials");
        assertEquals("Your access code has been sent to you.", ShadowToast.getTextOfLatestToast());
        assertTrue(lastMail("anna.becker@example.com").contains("ANNA4821"));

        tapLoginButton();
        app.type("edtTxtAccessCode", "WRONG1").tap("#btnSubmitAccessCode");
        app.assertShows("This access code is not valid.");
        app.type("edtTxtAccessCode", "FELIX3307").tap("#btnSubmitAccessCode");
        tapTab("Sign up");
        app.type("edtTxtEmailOrUsername", "felix.wagner@example.com").type("edtTxtPassword", "alpen2030");
        AppHost.tap("#agree_switch");
        app.tap("#btnSignupWithEmailAndPassword").tap("Agree");
        app.assertShows("Verify your e-mail", "felix.wagner@example.com");
        assertEquals("felix.wagner@example.com", attendee(FELIX).get("login").getAsString());

        app.tap("Change e-mail");
        assertFalse("the unverified e-mail stays", attendee(FELIX).has("login"));
        app.assertShows("Enter the access code you received by e-mail.");
    }

    @Test
    public void appLevelLoginComesBeforeTheEventsList() throws Exception {
        app.launchAndConsent();
        configure("app_level_login", true);
        launch(null);
        app.assertShows("Forgot your password?");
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
        app.type("edtTxtAuthenticationDialogPassword", "health2030").tap("#btnAuthenticationDialogVerify");
        openAttendeesFromTheMenu();
        app.assertShows("Enter the access code you received by e-mail.");
        app.type("edtTxtAccessCode", "HEALTH2030").tap("#btnSubmitAccessCode");
        app.assertShows("Dr. Anna Becker", "Clara Dumont", "Digital Health", "Ben Okafor");
        assertTrue(attendee(BEN).getAsJsonArray("events").toString().contains(HEALTH_FORUM));
    }

    // ---- job 37: own profile ----------------------------------------------------------------------

    @Test
    public void ownProfileIsEditedAndItsActionsReachTheServer() throws Exception {
        openTechSummit();
        app.tap("Open").tap("Log in or sign up");
        logIn("anna.becker@example.com", "summit2030");
        app.assertShows("My profile", "Head of Product");
        app.tap("Edit profile");
        app.type("Head of Product", "Chief Product Officer");
        app.tap("Change picture");
        Intent pick = AppHost.handedOut.get(AppHost.handedOut.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File("src/main/content/android_app_content/android_app_config/techsummit.png").getAbsoluteFile();
        shadowOf(app.top).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        tapQuietly("Save");
        app.assertShows("Chief Product Officer");
        assertEquals("Chief Product Officer", attendee(ANNA).get("position").getAsString());
        String image = attendee(ANNA).get("image_full_url").getAsString();
        assertTrue(image, image.startsWith(app.server.state.base + "/uploads/"));
        assertEquals(image, NetworkingManager.getInstance(app.top).getLoggedAttendee().getImageUrl());

        app.tap("Change password");
        app.type("edtTxtOldPassword", "wrong").type("edtTxtNewPassword", "nordlicht1").tap("#btnChangePassword");
        assertEquals("summit2030", attendee(ANNA).get("password").getAsString());
        assertEquals("The request failed. Please try again later.", ShadowToast.getTextOfLatestToast());
        app.tap("Change password").type("edtTxtOldPassword", "summit2030").type("edtTxtNewPassword", "nordlicht1").tap("#btnChangePassword");
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("nordlicht1", attendee(ANNA).get("password").getAsString());

        app.tap("Download my data").assertShows("We have sent your data to your e-mail address.");
        assertTrue(lastMail("anna.becker@example.com").contains("Subject: Your data"));
        app.tap("OK");

        tapQuietly("#swtOptInOut");
        app.tap("Yes");
        assertTrue(attendee(ANNA).get("opted_out").getAsBoolean());
        app.tap("Open").tap("#loginOrAttendeeName");   // the networking screens closed: back to the profile
        tapQuietly("#swtOptInOut");
        assertFalse(attendee(ANNA).get("opted_out").getAsBoolean());

        app.tap("#header_image_edit");
        RecyclerView backgrounds = shown(RecyclerView.class);
        touch(backgrounds.getChildAt(3));
        tapQuietly("Save");
        tapQuietly("#action_mode_close_button");
        assertEquals("profile_header_background_4", attendee(ANNA).get("header_background").getAsString());

        app.tap("Delete account").tap("#button1");
        assertNull("the account is gone", app.server.state.attendees.get(ANNA));
        assertFalse(NetworkingManager.getInstance(app.top).isAttendeeLogged());
    }

    @Test
    public void eMailNotificationsAreSwitchedOffInTheSettings() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        logIn("ben.okafor@example.com", "summit2030");
        tapFloatingButton(R.id.menu_section_general_settings);
        app.assertShows("E-mail notifications", "Receive e-mails about the events you attend.");
        app.tap("E-mail notifications");
        assertTrue(attendee(BEN).get("email_opt_out").getAsBoolean());
    }

    // ---- job 38: attendee directory ---------------------------------------------------------------

    @Test
    public void directoryListsSectionsWithTagsAndOpensAFavouriteAttendee() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        logIn("clara.dumont@example.com", "summit2030");
        openTechSummit();
        openAttendeesFromTheMenu();
        app.assertShows("B", "Dr. Anna Becker", "Nordlicht Software GmbH", "D", "Clara Dumont", "O", "Ben Okafor", "All tags");
        assertEquals(3, rows("ATTENDEES"));

        app.tap("Security");
        assertFalse("the tag filter keeps Ben only", app.shows("Dr. Anna Becker"));
        app.tap("Ben Okafor");
        app.assertShows("CTO", "Security and infrastructure; looking for pilot customers.", "Favourite");

        app.tap("Favourite").assertShows("Remove favourite");
    }

    // ---- job 41: logout ---------------------------------------------------------------------------

    @Test
    public void logoutFromTheEventsListOrByAnInvalidSessionClearsTheAttendeeData() throws Exception {
        app.launchAndConsent();
        tapLoginButton();
        logIn("anna.becker@example.com", "summit2030");
        assertTrue(NetworkingManager.getInstance(app.top).isAttendeeLogged());
        assertEquals("Log out", loginButton().getTitle());
        tapLoginButton();
        app.assertShows("Do you want to log out?");
        app.tap("Yes");
        assertFalse(NetworkingManager.getInstance(app.top).isAttendeeLogged());
        assertNull(NetworkingManager.getInstance(app.top).getSessionToken());
        assertEquals("Log in", loginButton().getTitle());

        openTechSummit();
        openAttendeesFromTheMenu();
        app.tap("Log in");
        logIn("ben.okafor@example.com", "summit2030");
        assertEquals(3, rows("ATTENDEES"));
        app.server.state.sessions.clear();   // the server ended the session
        openAttendeesFromTheMenu();
        app.assertShows("Forgot your password?");
        assertFalse(NetworkingManager.getInstance(app.top).isAttendeeLogged());
        assertEquals(0, rows("ATTENDEES"));
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** First start, consent, into the bundled event past its licence agreement. */
    void openTechSummit() throws Exception {
        if (app.top == null) app.launchAndConsent();
        app.tap("Berlin").tap("I accept");
    }

    /** Start the app again from the launcher (null) or a link: its start screen stays for 2 s. */
    void launch(String link) throws Exception {
        app.settleQuietMs = 3_000;
        if (link == null) app.launch(); else app.launch(link);
        quickSteps();
    }

    /** Tap the tab with this title (its text view has no click handler of its own). */
    void tapTab(String title) throws Exception {
        TabLayout tabs = shown(TabLayout.class);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        }
        app.settle();
    }

    void openAttendeesFromTheMenu() throws Exception {
        app.tap("Open");
        tapQuietly("Attendees");
    }

    void logIn(String email, String password) throws Exception {
        app.type("edtTxtEmailOrUsername", email).type("edtTxtPassword", password).tap("#btnLoginWithEmailAndPassword");
    }

    void signUp(String firstName, String lastName, String email) throws Exception {
        app.type("edtTxtFirstName", firstName).type("edtTxtLastName", lastName).type("edtTxtEmailOrUsername", email)
                .type("edtTxtPassword", "secret12");
        if (!((android.widget.Switch) app.top.findViewById(R.id.agree_switch)).isChecked()) AppHost.tap("#agree_switch");
        app.tap("#btnSignupWithEmailAndPassword").tap("Agree");
    }

    /** The events list's floating login (or logout) button, after opening its menu. */
    void tapLoginButton() throws Exception {
        tapFloatingButton(R.id.loginOrAttendeeName);
    }

    void tapFloatingButton(int tag) throws Exception {
        app.tap("#fab_expand_menu_button");
        app.top.getWindow().getDecorView().findViewWithTag(Integer.toString(tag)).performClick();
        app.settle();
    }

    com.sollezo.widget.floatingbutton.library.FloatingActionButton loginButton() {
        return app.top.getWindow().getDecorView().findViewWithTag(Integer.toString(R.id.loginOrAttendeeName));
    }

    /** A tap whose view reports no click handler of its own (a menu item, a switch, an action). */
    void tapQuietly(String text) throws Exception {
        assertTrue("not shown: " + text + " in " + app.texts(), AppHost.tap(text) || app.shows(text) || text.startsWith("#"));
        app.settle();
    }

    /** A finger's tap on the view (for lists that take touches, not clicks). */
    void touch(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T shown(Class<T> type) {
        for (View root : AppHost.rootViews()) {
            T view = find(root, type);
            if (view != null) return view;
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return (T) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Changes one setting of the app's configuration, as another app's configuration would have
     * it: in its file once the content update (version 2) is in, and in the loaded configuration.
     */
    void configure(String key, Object value) throws Exception {
        for (int i = 0; i < 20 && EventsManager.getInstance().getConfiguration("android_app_config").packageVersion < 2; i++) app.settle();
        app.settleQuietMs = 3_000;   // the events list is shown again
        app.settle();
        quickSteps();
        Configuration config = EventsManager.getInstance().getConfiguration("android_app_config");
        File file = new File(StorageUtils.getInstance().getAppConfigurationStoragePath(), "config.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        json.getJSONObject("config").put(key, value);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        config.update();
    }

    JsonObject attendee(String uuid) {
        synchronized (app.server.state) {
            return app.server.state.attendees.get(uuid).deepCopy();
        }
    }

    String lastMail(String to) {
        List<String> mails = app.server.mails();
        for (int i = mails.size() - 1; i >= 0; i--) if (mails.get(i).startsWith("To: " + to)) return mails.get(i);
        throw new AssertionError("no mail to " + to + " in " + mails);
    }

    int rows(String table) {
        try (android.database.Cursor cursor = UserDatabaseHelper.getInstance(app.top).rawQuery("select * from " + table)) {
            return cursor.getCount();
        }
    }

    static int open(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        return connection.getResponseCode();
    }
}
