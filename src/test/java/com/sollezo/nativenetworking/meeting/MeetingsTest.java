/*
 * Plays one attendee in the app and the other through direct HTTP calls to the server, and follows
 * a meeting request from sending to acceptance, then saves an availability block and reloads it.
 * ChatServer.start() comes first because the acceptance reaches the app as a chat message, so the
 * app must be connected to the chat server before asBen changes the meeting's state. asBen logs
 * Ben in on the server's state and sends an authenticated request, and any status other than 200
 * fails the test. isChecked walks the view tree to read a time slot's toggle state.
 */
package com.sollezo.nativenetworking.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollezo.host.AppHost;
import com.sollezo.host.ChatServer;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.nativenetworking.messaging.NetworkingMessagingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.State;

/** Meetings between Anna (the app) and Ben (his requests go to the stand-in server), and Anna's availability. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w411dp-h891dp")   // tall enough for the attendee's action buttons
public class MeetingsTest {
    /**
     * JUnit applies this rule around each test method, and the test reaches the app, its server
     * and its state through it.
     */
    @Rule public final RunningApp app = new RunningApp();

    /**
     * These UUIDs must match the attendee and event records in the server's fixture data.
     */
    static final String BEN = "5d0c1a2e-0002-4a7e-9c11-000000000002", TECH_SUMMIT = "e1a7c0de-0001-4c0f-9a11-000000000001";

    @Test
    public void annaAsksBenForAMeetingBenAcceptsAndAnnaBlocksATime() throws Exception {
        ChatServer.start();
        // The first launch goes through consent and choosing the event before any deep link is
        // used.
        app.launch().tap("Agree").tap("Berlin").tap("I accept");
        app.launch("meg-events://attendees/" + BEN);   // signed out: the sign-in gate
        // The first deep link only reaches the sign-in gate, so after the login the same link is
        // launched again to reach Ben's profile.
        app.type("edtTxtEmailOrUsername", "anna.becker@example.com").type("edtTxtPassword", "summit2030").tap("#btnLoginWithEmailAndPassword");
        app.launch("meg-events://attendees/" + BEN);
        app.tap("Meeting").tap("Send");
        app.assertShows("Meeting request sent");
        app.tap("OK").tap("Meeting").tap("Send");   // one pending meeting per pair: the server refuses a second (422)
        app.assertShows("Request pending", "Ben Okafor for a meeting.");
        app.tap("View");
        // "View" opens the meeting list with the pending request's time, its place and the actions
        // on it.
        app.assertShows("Meetings", "Pending", "May 14, 2030 at 10:00 AM - 10:30 AM", "Table 1", "Profile", "Message");

        JsonArray bensMeetings = JsonParser.parseString(asBen("GET", "meetings?event_uuid=" + TECH_SUMMIT, null)).getAsJsonArray();
        // From Ben's side the server lists exactly one meeting for the event, so the second
        // request was not stored.
        assertEquals(1, bensMeetings.size());
        JsonObject meeting = bensMeetings.get(0).getAsJsonObject();
        assertEquals("pending", meeting.get("state").getAsString());

        app.launch("meg-events://networking/meetings");
        app.assertShows("Ben Okafor", "Pending", "Table 1");
        NetworkingMessagingManager messaging = NetworkingMessagingManager.getInstance(app.app());
        // The loop settles up to 20 times until the messaging manager reports a live,
        // authenticated chat connection.
        for (int i = 0; i < 20 && !messaging.isConnectedAndAuthenticated(); i++) app.settle();
        assertTrue("not connected to the chat server", messaging.isConnectedAndAuthenticated());
        // Ben accepts through a PUT of the new state. The app only learns of it through the chat
        // message that the server sends.
        asBen("PUT", "meetings/" + meeting.get("uuid").getAsString(), "{\"state\":\"accepted\"}");
        for (int i = 0; i < 10 && !app.shows("Accepted"); i++) app.settle();   // the meeting message, not a new fetch
        app.assertShows("Accepted", "Your meeting request was accepted");

        app.launch("meg-events://networking/availability");
        app.tap("11:00 AM - 11:30 AM").tap("#done");
        assertEquals("Your availability has been saved.", ShadowToast.getTextOfLatestToast());
        String key = "5d0c1a2e-0001-4a7e-9c11-000000000001/" + TECH_SUMMIT;
        // Blocked times are keyed by "attendeeUuid/eventUuid" and stored as start/end pairs in
        // epoch seconds. Here 1904981400 - 1904979600 = 1800 s, which is the one 30-minute slot
        // tapped.
        assertEquals("[{\"start_time\":1904979600,\"end_time\":1904981400}]", String.valueOf(app.server.state.blockedTimes.get(key)));
        app.launch("meg-events://networking/availability");
        // The last root view is the topmost window, the availability screen that was just
        // reopened, so this reads the slot as loaded from the server.
        assertTrue("the blocked time is not shown as blocked", isChecked(AppHost.rootViews().get(AppHost.rootViews().size() - 1), "11:00 AM - 11:30 AM"));
    }

    /** A request of Ben's app to the stand-in server, signed in as Ben. */
    String asBen(String method, String path, String body) throws Exception {
        String token;
        // The login runs on the server's shared state while holding that object's monitor, and the
        // session token is read from its result with State.str.
        synchronized (app.server.state) {
            token = State.str(app.server.state.login(app.server.state.attendees.get(BEN), false), "session_token");
        }
        HttpURLConnection http = (HttpURLConnection) new URL(app.server.state.networkUrl(path)).openConnection();
        http.setRequestMethod(method);
        // The token goes in the X-Session-Token header, which is how these requests are signed in
        // as Ben.
        http.setRequestProperty("X-Session-Token", token);
        if (body != null) {
            // setDoOutput is needed before writing a body; GET requests pass null and send none.
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        assertEquals(200, http.getResponseCode());
        // readAllBytes reads the whole response body, which is decoded as UTF-8.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Whether a shown time slot with this text is on (blocked). */
    static boolean isChecked(View v, String text) {
        // A view matches only if it is a visible ToggleButton whose text equals the slot label
        // exactly; the match then answers with its checked state.
        if (v instanceof ToggleButton && v.isShown() && text.equals(String.valueOf(((ToggleButton) v).getText()))) return ((ToggleButton) v).isChecked();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            // An unchecked match doesn't end the search, so the result is true if any visible
            // matching toggle is checked anywhere in the tree.
            if (isChecked(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
