/*
 * Checks chat between the app, signed in as Anna, and a second attendee on a real Smack XMPP
 * client connected to the local chat server. Ben's client logs in with the session token that the
 * server's state hands out, and his incoming messages are collected in a queue that the test polls
 * with a timeout. Ben's outgoing messages carry the same extension elements the app itself sends,
 * under NetworkingMessagingManager.namespace, so the app can show them. Partway through, the app's
 * socket is closed, and the test checks that the app connects again and still receives messages.
 */
package com.sollezo.nativenetworking.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sollezo.host.ChatServer;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.State;

/** Chat over the local chat server: the app signed in as Anna, Ben on a plain XMPP client. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w411dp-h891dp")   // tall enough for the attendee's action buttons
public class ChatTest {
    @Rule public final RunningApp app = new RunningApp();

    static final String ANNA = "5d0c1a2e-0001-4a7e-9c11-000000000001", BEN = "5d0c1a2e-0002-4a7e-9c11-000000000002";
    static final String TECH_SUMMIT = "e1a7c0de-0001-4c0f-9a11-000000000001";

    @Test
    public void annaAndBenExchangeMessagesAndTheAppReconnectsAfterADrop() throws Exception {
        ChatServer.start();
        app.launch().tap("Agree").tap("Berlin").tap("I accept");
        app.launch("meg-events://networking/conversation?attendee_uuid=" + BEN);   // signed out: the sign-in gate
        app.type("edtTxtEmailOrUsername", "anna.becker@example.com").type("edtTxtPassword", "summit2030").tap("#btnLoginWithEmailAndPassword");
        // Opening the conversation from Ben's detail action starts it with no earlier messages.
        app.launch("meg-events://attendees/" + BEN).tap("Message");   // the attendee's detail action
        app.assertShows("Conversation", "Ben Okafor", "You have no messages.");
        NetworkingMessagingManager messaging = NetworkingMessagingManager.getInstance(app.app());
        assertTrue("not connected", awaitConnected(messaging));   // though the server refused the old archive query (urn:xmpp:mam:tmp)

        // Ben's client is connected and logged in before the app sends, so the message can't
        // arrive before the listener is in place.
        XMPPTCPConnection ben = signIn(BEN);
        BlockingQueue<Message> benReceived = new LinkedBlockingQueue<>();
        // Only message stanzas with a body are queued, so stanzas without a body never reach the
        // queue.
        ben.addAsyncStanzaListener(stanza -> benReceived.add((Message) stanza), stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);

        app.type("Write a message", "Hello Ben, coffee after the keynote?").tap("#btnSendMessage");
        // poll waits up to 10 s and returns null on timeout, which the next assertion reports.
        Message received = benReceived.poll(10, TimeUnit.SECONDS);
        assertNotNull("Ben got nothing", received);
        assertEquals("Hello Ben, coffee after the keynote?", received.getBody());
        // The app marks its messages with a sender_attendee extension whose uuid is Anna's.
        assertEquals(ANNA, ((DefaultExtensionElement) received.getExtension("sender_attendee", NetworkingMessagingManager.namespace)).getValue("uuid"));
        app.assertShows("Hello Ben, coffee after the keynote?");

        ben.sendStanza(messageToAnna("Sure, see you at the bar."));
        awaitShown("Sure, see you at the bar.");

        app.launch("meg-events://general/inbox");
        ben.sendStanza(messageToAnna("Bring your badge."));
        // While the inbox is open, a message from Ben arrives as a "New message" notice and a
        // "Chat with" entry instead of in an open conversation.
        awaitShown("New message from Ben Okafor");
        app.assertShows("Chat with Ben Okafor");

        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");   // the network drops
        socket.setAccessible(true);
        ((Socket) socket.get(messaging.connection)).close();
        app.settle();
        assertTrue("not connected again after the drop", awaitConnected(messaging));
        ben.sendStanza(messageToAnna("Still there?"));
        // The message sent after the reconnect must reach the conversation opened from the inbox
        // entry.
        app.settle().tap("Chat with Ben Okafor");
        awaitShown("Still there?");
        // Ben's connection is closed at the end.
        ben.disconnect();
    }

    /** A second attendee's client: signed in by the stand-in server (which gives the chat server the token), then on XMPP. */
    XMPPTCPConnection signIn(String uuid) throws Exception {
        String token;
        synchronized (app.server.state) {
            // The server's login gives the chat server the token that Ben's XMPP password relies
            // on, so it must run before the connection is made.
            token = State.str(app.server.state.login(app.server.state.attendees.get(uuid), false), "session_token");
        }
        // The username is the attendee UUID and the password the session token. Port 5222 is the
        // usual XMPP client port, and SecurityMode.required makes the connection fail unless TLS
        // is set up.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(uuid, token).setServiceName("localhost").setHost("localhost").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect();
        connection.login();
        return connection;
    }

    /** What Ben's app sends: the text and who sends it to whom, in the app's extension namespace. */
    static Message messageToAnna(String text) {
        // A chat-type message addressed to Anna's JID on the localhost service.
        Message message = new Message(ANNA + "@localhost", Message.Type.chat);
        message.setBody(text);
        DefaultExtensionElement info = new DefaultExtensionElement("message_info", NetworkingMessagingManager.namespace);
        // date_sent is given in epoch seconds, so the milliseconds are divided by 1000.
        info.setValue("date_sent", String.valueOf(System.currentTimeMillis() / 1000));
        info.setValue("event_uuid", TECH_SUMMIT);
        message.addExtension(info);
        DefaultExtensionElement sender = new DefaultExtensionElement("sender_attendee", NetworkingMessagingManager.namespace);
        sender.setValue("uuid", BEN);
        sender.setValue("first_name", "Ben");
        sender.setValue("last_name", "Okafor");
        message.addExtension(sender);
        DefaultExtensionElement recipient = new DefaultExtensionElement("recipient_attendee", NetworkingMessagingManager.namespace);
        recipient.setValue("uuid", ANNA);
        message.addExtension(recipient);
        return message;
    }

    boolean awaitConnected(NetworkingMessagingManager messaging) throws Exception {
        // The loop settles up to 20 times, then returns the final state for the caller to assert
        // on.
        for (int i = 0; i < 20 && !messaging.isConnectedAndAuthenticated(); i++) app.settle();
        return messaging.isConnectedAndAuthenticated();
    }

    void awaitShown(String text) throws Exception {
        // The loop settles up to 10 times, then assertShows reports the missing text if it never
        // appeared.
        for (int i = 0; i < 10 && !app.shows(text); i++) app.settle();
        app.assertShows(text);
    }
}
