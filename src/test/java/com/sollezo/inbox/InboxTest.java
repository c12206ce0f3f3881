package com.sollezo.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.meglinks.Meglink;
import com.sollezo.menu.MenuManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The inbox: push messages received, read state, a message and its link, delete in edit mode. */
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
    public void pushMessagesListedReadAndDeletedInTheInbox() throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept");
        AppHost.step("push=uuid=" + KEYNOTE + "&title=Keynote moved&body=The opening keynote starts at 09:30 in Hall A."
                + "&meglink=meglink://sessions/collection");
        AppHost.step("push=uuid=7f3b9e10-0005-4d2a-8b55-000000000005&title=Welcome&body=Welcome to the events app."
                + "&meglink=meglink://events");
        app.settle();

        app.tap("Open").tap("PROGRAMME").tap("EXHIBITION").tap("INFORMATION");
        tapMenu("Inbox");
        app.assertShows("Unread", "Keynote moved", "The opening keynote starts at 09:30", "Welcome");
        assertEquals("2", inboxBadge());

        app.tap("Keynote moved").assertShows("The opening keynote starts at 09:30 in Hall A.", "View");
        app.back().assertShows("Read", "Keynote moved");
        assertEquals("1", inboxBadge());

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
