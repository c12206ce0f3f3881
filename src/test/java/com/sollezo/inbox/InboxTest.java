package com.sollezo.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.meglinks.Meglink;
import com.sollezo.menu.MenuManager;
import com.sollezo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The inbox: push messages synced from the stand-in, read state sent back, a message and its link, delete in edit mode. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InboxTest {
    @Rule public final RunningApp app = new RunningApp();

    public static final String KEYNOTE = "7f3b9e10-0002-4d2a-8b55-000000000002";

    /** A drawer row: the menu handles the tap but reports it as not consumed, so RunningApp.tap's check can't be used. */
    public void tapMenu(String title) throws Exception {
        AppHost.tap(title);
        app.settle();
    }

    public String inboxBadge() {
        return MenuManager.getInstance(app.app()).getBadgeTextForMeglink(new Meglink("meglink://general/inbox"), "badge");
    }

    @Test
    public void pushMessagesSyncedReadAndDeletedInTheInbox() throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept");
        app.tap("Open");
        tapMenu("Log in or sign up");
        app.type("edtTxtEmailOrUsername", "anna.becker@example.com").type("edtTxtPassword", "summit2030");
        app.tap("#btnLoginWithEmailAndPassword").assertShows("Dr. Anna Becker");

        app.tap("Open").tap("PROGRAMME").tap("EXHIBITION").tap("INFORMATION");
        tapMenu("Inbox");
        app.assertShows("Unread", "Keynote moved", "The opening keynote of Tech Summit 2030 starts at 09:30", "Welcome");
        assertEquals("2", inboxBadge());

        app.tap("Keynote moved").assertShows("The opening keynote moves to 09:30 in Hall A, and the morning sessions", "View");
        app.back().assertShows("Read", "Keynote moved");
        assertEquals("1", inboxBadge());
        // pulling the list down syncs: the read state goes back to the stand-in
        ((InboxFragment) FragmentUtils.getLastFragmentFromStack(app.top)).onRefresh();
        app.settle();
        assertEquals("read", app.server.state.readStates.get("5d0c1a2e-0001-4a7e-9c11-000000000001/" + KEYNOTE));

        app.tap("#edit").tap("Keynote moved").assertShows("1 selected");
        app.tap("#delete");
        assertFalse(app.shows("Keynote moved"));

        // the inbox's tabs are links naming one kind of message
        app.launch("meg-events://general/inbox/reminders").assertShows("You have no messages.");
        app.launch("meg-events://general/inbox/push").assertShows("Welcome");

        // a message opens through its link, and its button opens the message's own link
        app.tap("Welcome").assertShows("Welcome to the events app.");
        app.tap("View").assertShows("Our events", "Health Forum 2030");
    }
}
