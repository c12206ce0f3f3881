/*
 * Stand-in for the maker's content and networking REST servers, for this app's runs and tests
 * (see StubServer): its side of the chat server, Debian's prosody as build/xmpp-test-server.sh
 * sets it up in target/xmpp-test.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The chat server knows each attendee as "<attendee uuid>@localhost" with the latest session
 * token as password: the account is registered, or its password replaced, with prosodyctl when a
 * token is issued. A meeting that is asked for or answered goes to the other attendee as a
 * headline message from "meetings@localhost" in the app's extension namespace, as
 * NetworkingMessagingManager.processMeetingMessage reads it. The JVM's trust store must hold the
 * server's certificate (truststore.p12). Without the script's config both do nothing.
 */
public class Prosody {

    public static final String DOMAIN = "localhost";
    public static final String NAMESPACE = "http://meg-xmpp-extensions";
    public static final String[] ATTENDEE_KEYS = {"uuid", "url", "title", "first_name", "last_name", "company", "position",
            "opted_out", "hidden_in_app"};

    public final Path config;
    public final ExecutorService sender = Executors.newSingleThreadExecutor();
    public XMPPTCPConnection connection;

    public Prosody(Path dir) {
        config = dir.resolve("prosody.cfg.lua");
    }

    public boolean isSetUp() {
        return Files.isRegularFile(config);
    }

    public void register(String user, String password) {
        if (!isSetUp()) {
            return;
        }
        try {
            Process process = new ProcessBuilder("prosodyctl", "--config", config.toString(), "register", user, DOMAIN, password)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                System.out.println("[stand-in server] prosodyctl register " + user + " failed: " + output);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("[stand-in server] prosodyctl register " + user + " failed: " + e);
        }
    }

    /**
     * Sends the meeting (as MeetingHandler.meetingJson gives it) to the recipient, told by the
     * sender, both attendee records.
     */
    public void sendMeeting(JsonObject meeting, JsonObject from, JsonObject to) {
        if (!isSetUp()) {
            return;
        }
        Message message = new Message(State.str(to, "uuid") + "@" + DOMAIN, Message.Type.headline);
        DefaultExtensionElement info = new DefaultExtensionElement("message_info", NAMESPACE);
        info.setValue("date_sent", String.valueOf(System.currentTimeMillis() / 1000));
        info.setValue("event_uuid", State.str(meeting, "event_uuid"));
        message.addExtension(info);
        message.addExtension(attendeeElement("sender_attendee", from));
        message.addExtension(attendeeElement("recipient_attendee", to));
        DefaultExtensionElement element = new DefaultExtensionElement("meeting", NAMESPACE);
        element.setValue("uuid", State.str(meeting, "uuid"));
        element.setValue("status", State.str(meeting, "state"));
        element.setValue("start_time", State.str(meeting, "start_time"));
        element.setValue("end_time", State.str(meeting, "end_time"));
        element.setValue("initiator_uuid", State.str(meeting, "initiator"));
        element.setValue("invitee_uuid", State.str(meeting, "invitee"));
        element.setValue("location_en", State.str(meeting, "location_en"));
        message.addExtension(element);
        sender.execute(() -> {
            try {
                connection().sendStanza(message);
            } catch (Exception e) {
                System.out.println("[stand-in server] meeting message to " + message.getTo() + " not sent: " + e);
            }
        });
    }

    public static DefaultExtensionElement attendeeElement(String name, JsonObject attendee) {
        DefaultExtensionElement element = new DefaultExtensionElement(name, NAMESPACE);
        for (String key : ATTENDEE_KEYS) {
            JsonElement value = attendee.get(key);
            if (value != null && value.isJsonPrimitive()) {
                element.setValue(key, value.getAsString());
            }
        }
        return element;
    }

    /**
     * The stand-in's own account, signed in on first use (and again after a drop).
     */
    public XMPPTCPConnection connection() throws Exception {
        if (connection == null || !connection.isAuthenticated()) {
            String password = UUID.randomUUID().toString();
            register("meetings", password);
            if (connection != null) {
                connection.disconnect();
            }
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword("meetings", password).setServiceName(DOMAIN).setHost(DOMAIN).setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setResource("stand-in").build());
            connection.connect();
            connection.login();
        }
        return connection;
    }

    public void stop() {
        sender.execute(() -> {
            if (connection != null) {
                connection.disconnect();
            }
        });
        sender.shutdown();
    }
}
