package com.sollezo.nativenetworking;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sollezo.R;
import com.sollezo.eventsmanager.Configuration;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.user_database.UserDatabaseHelper;
import com.sollezo.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * What the attendee account tests share: the app started against the stand-in server, its steps
 * settling quickly, and the steps and looks of the account screens.
 */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h2600dp")   // a screen on which the menu and the profile show whole
public abstract class AttendeeAccountSteps {
    @Rule public final RunningApp app = new RunningApp();

    @Before
    public void quickSteps() {
        app.settleQuietMs = 1_500;   // the stand-in answers at once: a step is done after 1.5 s with nothing to do
    }

    static final String ANNA = "5d0c1a2e-0001-4a7e-9c11-000000000001", BEN = "5d0c1a2e-0002-4a7e-9c11-000000000002",
            EVA = "5d0c1a2e-0004-4a7e-9c11-000000000004", FELIX = "5d0c1a2e-0005-4a7e-9c11-000000000005",
            HEALTH_FORUM = "e1a7c0de-0002-4c0f-9a11-000000000002";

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

    <T extends View> T shown(Class<T> type) {
        return AppHost.shown(type);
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
