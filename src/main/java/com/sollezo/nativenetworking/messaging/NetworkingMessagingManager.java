/*
 * Runs the app's XMPP messaging: it keeps a single connection for the logged-in attendee, sends
 * locally stored outgoing messages, and turns incoming chat, archive and meeting stanzas into
 * stored messages, meetings, tones and broadcasts. startConnectTask starts an XmppConnectTask on a
 * new thread, which connects, logs in, asks for old messages and registers the chat listener.
 * onConnectFinished then either starts the sync thread or schedules a reconnect on the main-thread
 * handler. The connecting and syncing flags keep connect and sync work from overlapping, and the
 * chats map is guarded by locking on itself. Connection status reaches registered listeners on the
 * main thread.
 */
package com.sollezo.nativenetworking.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.arasthel.asyncjob.AsyncJob;
import com.sollezo.ApplicationManager;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.logging.OnScreenLogging;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.nativenetworking.NetworkStateManager;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.nativenetworking.database.AttendeeQueries;
import com.sollezo.nativenetworking.database.MeetingQueries;
import com.sollezo.nativenetworking.database.MessageQueries;
import com.sollezo.nativenetworking.meeting.Meeting;
import com.sollezo.nativenetworking.meeting.MeetingsManager;
import com.sollezo.user_database.UserDatabaseHelper;
import com.sollezo.utils.BroadcastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.time.EntityTimeManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppStringUtils;

import unnamed.OldMessagesRequest;

public class NetworkingMessagingManager implements ConnectionListener, ChatManagerListener, ChatMessageListener, StanzaListener, ExceptionCallback {

    /**
     * Shared singleton, volatile so the double-checked locking in getInstance publishes a fully
     * built object; resetConnectionState sets it back to null.
     */
    public static volatile NetworkingMessagingManager instance;

    public Context context;

    /**
     * Namespace of every custom extension built here; processMessage reads extensions under it
     * when the stanza carries it, otherwise under "jabber:client".
     */
    public static String namespace = "http://meg-xmpp-extensions";

    /**
     * Element and value-key names of the message_info extension; date_sent holds seconds, not
     * milliseconds.
     */
    public static String messageInfoElement = "message_info";
    public static String eventUuidKey = "event_uuid";
    public static String dateSentKey = "date_sent";

    /**
     * Keys read from a meeting extension by processMeetingMessage; start and end times arrive as
     * seconds.
     */
    public static String meetingElement = "meeting";
    public static String uuidKey = "uuid";
    public static String statusKey = "status";
    public static String startTimeKey = "start_time";
    public static String endTimeKey = "end_time";
    public static String initiatorUuidKey = "initiator_uuid";
    public static String inviteeUuidKey = "invitee_uuid";

    /**
     * Element names of the sender and recipient extensions, followed by the keys used to write and
     * read an attendee's fields in them.
     */
    public static String senderAttendeeKey = "sender_attendee";
    public static String recipientAttendeeKey = "recipient_attendee";
    public static String urlKey = "url";
    public static String titleKey = "title";
    public static String fullNameKey = "full_name";
    public static String firstNameKey = "first_name";
    public static String lastNameKey = "last_name";
    public static String companyKey = "company";
    public static String tagsKey = "tags";
    public static String optedOutKey = "opted_out";
    public static String hiddenInAppKey = "hidden_in_app";
    public static String positionKey = "position";
    public static String tableImageUrlKey = "table_image_url";

    /**
     * Created once by XmppConnectTask and reused on later attempts; it is set back to null only
     * when connecting or logging in fails.
     */
    public AbstractXMPPConnection connection;
    /**
     * Chat cache keyed by remote attendee uuid; every read and write locks on the map itself, and
     * onConnectFinished clears it after each successful connect.
     */
    public HashMap<String,Chat> chats;

    private ToneGenerator toneGenerator;

    /**
     * Per-thread outcome of the last sendMessageStanza call, read right after the call by
     * sendPendingMessages on the same sync thread.
     */
    private final ThreadLocal<Boolean> lastSendFailed = new ThreadLocal<>();

    public String xmppHost;
    public int xmppPort;

    /**
     * True from the moment startConnectTask launches a connect thread until onConnectFinished ends
     * it; it blocks a second parallel attempt.
     */
    public boolean connecting;

    // Used to sync the pending messages

    public boolean syncing;

    /**
     * Body of the sync thread; syncing is cleared after sending ends, even after an
     * XmppStringprepException, so a later startSyncThread can start another pass.
     */
    public final Runnable syncRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try {
                sendPendingMessages();

            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }

            syncing = false;
        }
    };

    // Used to (re)connect to the server

    public Handler handler;

    /**
     * Removes any other queued copies of itself before connecting, so several scheduled reconnects
     * lead to one attempt.
     */
    public Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);

            startConnectTask();
        }
    };

    // Used to notify connection status

    public Set<OnXMPPConnectionListener> connectionListeners;

    /**
     * Double-checked locking: the unsynchronized read serves the common case, and the second null
     * check inside the lock stops two threads from both building a manager.
     */
    public static NetworkingMessagingManager getInstance(Context context) {
        if(instance != null) {
            return instance;
        }

        synchronized (NetworkingMessagingManager.class) {
            if (instance == null) {
                instance = new NetworkingMessagingManager(context);
            }
        }

        return instance;
    }


    /**
     * Callbacks run on the main thread through handler; onXMPPDisconnected gets null for a normal
     * close or a reset, and the exception for an error close.
     */
    public interface OnXMPPConnectionListener {
        void onXMPPConnected();
        void onXMPPDisconnected(Exception exception);
    }

    /**
     * Keeps only the application context, so the singleton does not hold an Activity; the handler
     * is bound to the main looper, where reconnects and listener callbacks run.
     */
    public NetworkingMessagingManager(Context context) {
        super();

        this.context = context != null ? context.getApplicationContext() : null;
        this.xmppHost = AppConfigurationProvider.getNetworkXmppHost();
        this.xmppPort = AppConfigurationProvider.getNetworkXmppPort();

        chats = new HashMap<>();
        connectionListeners = new HashSet<>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Removing before posting leaves exactly one reconnect queued, and it runs as soon as the main
     * thread is free instead of after the 5 second delay.
     */
    public void connectToMessagingServerImmediate() {
        handler.removeCallbacks(reconnectRunnable);

        handler.post(reconnectRunnable);
    }

    /**
     * Work runs on a background job. While a connect attempt is still running and not yet
     * authenticated, it re-posts itself every 100 ms until the attempt ends; once authenticated it
     * closes the connection, which fires connectionClosed.
     */
    public void disconnect(final boolean clearInstance) {
        new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(() -> {
                    if(clearInstance) {
                        resetConnectionState();
                    }

                    if(handler == null) {
                        return false;
                    }

                    handler.removeCallbacks(reconnectRunnable);

                    if(!isConnectedAndAuthenticated()) {
                        if(connecting) {
                            handler.postDelayed(() -> disconnect(clearInstance), 100);
                        }
                    }
                    else if(connection != null) {
                        connection.disconnect();
                    }

                    return true;
                }).create().start();
    }

    /**
     * Any exception from the connection check is swallowed and read as not connected.
     */
    public boolean isConnected() {
        boolean isConnected = false;

        try {
            if (connection != null && connection.isConnected()) {
                isConnected = true;
            }
        } catch (Exception ignored) {
        }

        return isConnected;
    }

    /**
     * Authenticated here means connected and logged in; every send and notify path gates on this,
     * not on isConnected.
     */
    public boolean isConnectedAndAuthenticated() {
        boolean isConnected = false;

        try {
            if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
                isConnected = true;
            }
        } catch (Exception ignored) {
        }

        return isConnected;
    }

    public void registerXMPPConnectionListener(OnXMPPConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void unRegisterXMPPConnectionListener(OnXMPPConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Marks the message as an outgoing, unsent, already-read text message (type 1), stores it,
     * then wakes the sync thread that sends it.
     */
    public void sendConversation(Context context, NetworkingMessage message) {
        message.setSent(false);
        message.setIncoming(false);
        message.setRead(true);
        // text message
        message.setType(1);

        MessageManager.getInstance(context).storeMessage(message);

        startSyncThread();
    }

    /**
     * Returns without doing anything when no attendee is logged in, a connect is already running,
     * the session is already authenticated, or the device has no network. The flag and connection
     * checks are repeated inside the lock so two callers cannot both start a thread. The session
     * token is used as the XMPP password.
     */
    public final void startConnectTask() {
        Attendee userAttendee = NetworkingManager.getInstance(context).getLoggedAttendee();

        if(userAttendee == null) {
            return;
        }

        if(connecting) {
            return;
        }

        if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
            return;
        }

        synchronized (this) {
            if (connecting) {
                return;
            }

            if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
                return;
            }

            if(!NetworkStateManager.getInstance().isConnectedToNetwork(context)) {
                return;
            }

            connecting = true;

            String jid = userAttendee.getJabberId();
            String password = NetworkingManager.getInstance(context).getSessionToken();

            // connecting is set before the thread starts and is cleared only by
            // XmppConnectTask.onConnectFinished.
            XmppConnectTask xmppConnectTask = new XmppConnectTask(jid, password);
            new Thread(xmppConnectTask).start();
        }
    }

    /**
     * The outer loop re-runs the pending-conversations query after each pass and ends only when it
     * returns no rows, the connection is not authenticated (a reconnect is then started), or a
     * send fails. A failed send leaves that row and the ones after it unsent for the next sync.
     */
    public final void sendPendingMessages() throws XmppStringprepException {
        Cursor cursor = null;

        Attendee loggedAttendee = NetworkingManager.getInstance(context).getLoggedAttendee();

        while (true) {
            if(!isConnectedAndAuthenticated()) {
                startConnectTask();

                if(cursor != null) {
                    cursor.close();
                }

                break;
            }

            if(cursor != null) {
                cursor.requery();
            }
            else {
                cursor = MessageQueries.getInstance(context).getPendingConversations();
            }

            if(cursor == null || !cursor.moveToFirst()) {
                break;
            }

            // One NetworkingMessage is reused and re-filled from each cursor row.
            NetworkingMessage networkingMessage = new NetworkingMessage();

            do {
                if(!isConnectedAndAuthenticated()) {
                    startConnectTask();

                    cursor.close();

                    return;
                }

                networkingMessage.initFromCursor(cursor);

                String recipientUuid = networkingMessage.getRemoteParticipantUuid();
                Attendee recipientAttendee = AttendeeQueries.getInstance(context).getAttendeeFromUuid(recipientUuid);

                sendMessageStanza(getChat(recipientUuid), loggedAttendee, recipientAttendee, networkingMessage);

                // sendMessageStanza sets the flag on this same thread, so this reads the result of
                // the send just made.
                if(Boolean.TRUE.equals(lastSendFailed.get())) {
                    cursor.close();

                    return;
                }

                // A row is marked sent and written back only after its stanza went out.
                networkingMessage.setSent(true);

                MessageQueries.getInstance(context).updateNetworkingMessage(networkingMessage);
            } while(cursor.moveToNext());
        }

        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Asks for messages since the stored fetch time (0 on the first run), then saves the server's
     * time as the next fetch time, or the device clock if the server time is unavailable. Failures
     * are only printed.
     */
    public void getOldMessages() {
        try {
            long lastFetchTime = ApplicationManager.getInstance(context).getAppSharedPreferences().getLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", 0);
            connection.sendStanza(new OldMessagesRequest(lastFetchTime, context));

            Date lastServerTime = getServerTime();

            if (lastServerTime == null) {
                ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", System.currentTimeMillis()).apply();
            } else {
                ApplicationManager.getInstance(context).getAppSharedPreferences().edit().putLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", lastServerTime.getTime()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the entity time of the user's own full JID; returns null when there is no
     * connection or the query fails.
     */
    public Date getServerTime() {
        if(connection == null) {
            return null;
        }

        EntityTimeManager etm = EntityTimeManager.getInstanceFor(connection);

        try {
            Date serverTime = etm.getTime(connection.getUser()).getTime();
            return serverTime;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same double-checked pattern as startConnectTask, with syncRunnable as the lock; while
     * syncing is true, further calls return at once, so at most one sync thread runs.
     */
    public final void startSyncThread() {
        if(syncing) {
            return;
        }

        synchronized (syncRunnable) {
            if(syncing) {
                return;
            }

            syncing = true;

            new Thread(syncRunnable).start();
        }
    }

    /**
     * Delay is 5000 ms; the same runnable is also used by connectToMessagingServerImmediate and
     * onConnectFinished.
     */
    public final void scheduleReconnect() {
        handler.postDelayed(reconnectRunnable, 5000);
    }

    /**
     * Synchronized so the lazily created ToneGenerator is built only once; it plays a beep on the
     * notification stream at volume 100, and errors are only printed.
     */
    public final synchronized void playTone() {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // XmppConnectTask

    public class XmppConnectTask implements Runnable {

        /**
         * Full JID and session token that login uses as user and password.
         */
        public String jid;
        public String sessionToken;

        public XmppConnectTask(String jid, String sessionToken) {
            super();

            this.jid = jid;
            this.sessionToken = sessionToken;
        }

        /**
         * The resource id is stored in preferences, so every connect uses the same resource. A
         * connection is built and given listeners and providers only when none exists; connect and
         * login are skipped when already done. The chat listener is removed before it is added so
         * repeated connects do not register it twice. On any failure the connection is closed and
         * dropped, so the next attempt builds a new one.
         */
        @Override
        public void run() {
            try {
                SharedPreferences sharedPreferences = ApplicationManager.getInstance(context).getAppSharedPreferences();
                // A random UUID is generated and saved when the preference is missing or empty.
                String resourceId = sharedPreferences.getString("XMPPResourceId", null);

                if (TextUtils.isEmpty(resourceId)) {
                    resourceId = UUID.randomUUID().toString();
                    sharedPreferences.edit().putString("XMPPResourceId", resourceId).apply();
                }

                if(connection == null) {
                    String xmppDomain = AppConfigurationProvider.getNetworkXmppHost();

                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(jid, sessionToken)
                            .setServiceName(JidCreate.domainBareFrom(xmppDomain).toString())
                            .setHost(xmppHost)
                            .setPort(xmppPort).
                            setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                            .setCompressionEnabled(true)
                            .setDebuggerEnabled(false)
                            .setConnectTimeout(10000)
                            .setResource(resourceId)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                            .build();

                    connection = new XMPPTCPConnection(config);
                    connection.setPacketReplyTimeout(10000);
                    connection.addConnectionListener(NetworkingMessagingManager.this);
                    connection.addAsyncStanzaListener(NetworkingMessagingManager.this, null);

                    registerProviders();
                }

                if (! connection.isConnected()) {
                    connection.connect();
                }

                if (! connection.isAuthenticated()) {
                    connection.login(jid, sessionToken, resourceId);
                }

                try {
                    // Old-message fetching runs right after login and before the chat listener is
                    // added; its errors do not fail the connect.
                    getOldMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ChatManager chatManager = ChatManager.getInstanceFor(connection);
                chatManager.removeChatListener(instance);
                chatManager.addChatListener(instance);
            } catch (Exception e) {
                OnScreenLogging.logOnScreen("********** XMPP: Connection or authentication failed! **********");

                e.printStackTrace();

                if (connection != null) {
                    connection.disconnect();

                    connection = null;
                }
            }

            // Runs whether the attempt succeeded or failed, so connecting is always cleared.
            onConnectFinished();
        }

        /**
         * On success, cached Chat objects are dropped so getChat creates new ones through the
         * current connection, and unsent messages are pushed. Otherwise a reconnect is scheduled
         * in 5 s. connecting is cleared last, after the follow-up work is set in motion.
         */
        public void onConnectFinished() {
            if (isConnectedAndAuthenticated()) {
                synchronized (chats) { chats.clear(); }

                startSyncThread();
            } else {
                handler.postDelayed(reconnectRunnable, 5000);
            }

            connecting = false;
        }

        /**
         * Registers a provider for the "result" element in "urn:xmpp:mam:tmp" that unwraps it to
         * its first embedded child; a result with no children makes get(0) throw.
         */
        public final void registerProviders() {
            ProviderManager.addExtensionProvider("result", "urn:xmpp:mam:tmp", new EmbeddedExtensionProvider<ExtensionElement>()
            {
                @Override
                public ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content)
                {
                    return content.get(0);
                }
            });
        }
    }

    // Notify connection status

    public final void notifyConnected() {
        // State is checked before posting and again on the main thread, so a notification is
        // dropped if the session changed in between.
        if(!isConnectedAndAuthenticated()) {
            return;
        }

        handler.post(() -> {
            if(connectionListeners != null) {
                if(!isConnectedAndAuthenticated()) {
                    return;
                }

                for(OnXMPPConnectionListener listener : connectionListeners) {
                    listener.onXMPPConnected();
                }
            }
        });
    }

    /**
     * Mirror of notifyConnected: listeners hear of a disconnect only if the session is still not
     * authenticated when the posted task runs.
     */
    public final void notifyDisconnected(Exception e) {
        if(isConnectedAndAuthenticated()) {
            return;
        }

        handler.post(() -> {
            if(connectionListeners != null) {
                if(isConnectedAndAuthenticated()) {
                    return;
                }

                for(OnXMPPConnectionListener listener : connectionListeners) {
                    listener.onXMPPDisconnected(e);
                }
            }
        });
    }

    /**
     * On the main thread, tells every listener it is disconnected with a null exception, clears
     * the static instance so getInstance builds a fresh manager, and empties the listener set.
     */
    public final void resetConnectionState() {
        if(handler == null) {
            return;
        }

        handler.post(() -> {
            if(connectionListeners != null) {
                for(OnXMPPConnectionListener listener : connectionListeners) {
                    listener.onXMPPDisconnected(null);
                }
            }

            NetworkingMessagingManager.this.instance = null;

            if(connectionListeners != null) {
                connectionListeners.clear();
            }
        });
    }

    // Messaging

    public final Chat getChat(String attendeeUuid) throws XmppStringprepException {
        // Returns the cached chat for the uuid, or creates one addressed to uuid@host with this
        // object as message listener. It returns null when there is no connection yet.
        String jid = buildJid(attendeeUuid);

        Chat chat;

        synchronized (chats) {
            chat = chats.get(attendeeUuid);

            if(chat == null && connection != null) {
                chat = ChatManager.getInstanceFor(connection).createChat(JidCreate.from(jid).toString(), this);
                chats.put(attendeeUuid,chat);
            }
        }

        return chat;
    }

    /**
     * Decides which side is remote by comparing the logged attendee's uuid with the sender's,
     * ignoring case: for a copy of our own message the recipient is remote, otherwise the sender.
     * A live incoming chat is cached under the remote uuid if none is cached yet.
     */
    public final void storeIncomingMessage(Chat chat, Message message, long sentTime, Attendee senderAttendee, Attendee recipientAttendee, String eventUuid) {

        boolean sentByLoggedAttendee = NetworkingManager.getInstance(context).getLoggedAttendee().getUuid().equalsIgnoreCase(senderAttendee.getUuid());
        Attendee remoteAttendee = sentByLoggedAttendee ? recipientAttendee : senderAttendee;

        synchronized (chats) {
            if(chat != null && !chats.containsKey(remoteAttendee.getUuid())) {
                chats.put(remoteAttendee.getUuid(), chat);
            }
        }

        boolean hasEvent = !TextUtils.isEmpty(eventUuid);

        // The stanza id becomes the message id, which is also how existing rows are looked up
        // below.
        NetworkingMessage networkingMessage = new NetworkingMessage(message.getStanzaId());
        networkingMessage.setDateTime(new Date(sentTime));
        networkingMessage.setIncoming(!sentByLoggedAttendee);
        networkingMessage.setRead(false);
        networkingMessage.setEventUuidAvailable(hasEvent);
        Event event = NetworkingManager.getMessageOrMeetingEvent(eventUuid, null, hasEvent);
        networkingMessage.setEvent(event);
        networkingMessage.setRemoteParticipantUuid(remoteAttendee.getUuid());
        networkingMessage.setSent(true);
        networkingMessage.setText(message.getBody());
        // text message
        networkingMessage.setType(1);

        boolean didStoreMessage = false;

        // didStoreMessage is true when a row with this stanza id already existed before this
        // store; in that case the conversation observers are not notified again.
        Cursor cursor = MessageQueries.getInstance(context).getMessageCursor(message.getStanzaId());

        if(cursor != null) {
            didStoreMessage = cursor.getCount() > 0;

            cursor.close();
        }

        MessageManager.getInstance(context).storeMessage(networkingMessage);

        if(chat != null) { //Do not notify on historic messages
            playTone();

            Bundle bundle = new Bundle();

            bundle.putString("BROADCAST_PARAM", remoteAttendee.getUuid());
            bundle.putString("BROADCAST_SECOND_PARAM", networkingMessage.getEvent() != null ? networkingMessage.getEvent().getUuid() : null);
            BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.NETWORKING_MESSAGE_RECEIVED, bundle);
        }

        //Only update the conversation if a new message was stored
        if(!didStoreMessage) {
            // Observer key is the remote uuid followed by "conversation", e.g. "abc" gives
            // "abcconversation".
            String observerString = remoteAttendee.getUuid() + "conversation";
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(observerString);
        }
    }

    /**
     * lastSendFailed is set to true first, so an early return or any exception leaves it true; it
     * turns false only after chat.sendMessage returns. The stanza id is the local message uuid, so
     * copies of the message that come back can be matched against the stored row.
     */
    public final void sendMessageStanza(Chat chat, Attendee senderAttendee, Attendee recipientAttendee, NetworkingMessage networkingMessage) {
        lastSendFailed.set(true);

        if(!isConnectedAndAuthenticated()) {
            return;
        }

        try {
            Message message = new Message();
            message.setStanzaId(networkingMessage.getUuid());
            message.setType(Message.Type.chat);
            message.setFrom(JidCreate.from(buildJid(senderAttendee.getJabberId())).toString());
            message.setTo(JidCreate.from(buildJid(networkingMessage.getRemoteParticipantUuid())).toString());
            message.setBody(networkingMessage.getText());;
            message.addExtension(buildMessageInfoExtension(networkingMessage.getDate(), networkingMessage.getEvent()));
            message.addExtension(buildSenderExtension(senderAttendee));
            message.addExtension(buildRecipientExtension(recipientAttendee));

            chat.sendMessage(message);
            lastSendFailed.set(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ChatMessageListener

    @Override
    public void processMessage(Chat chat, Message message) {
        // Extensions are looked up under the custom namespace when the stanza has an extension in
        // it, else under "jabber:client". A stanza missing message_info, sender_attendee or
        // recipient_attendee is ignored.
        String ns = message.hasExtension(namespace) ? namespace : "jabber:client";

        DefaultExtensionElement messageinfoElement = (DefaultExtensionElement) message.getExtension(messageInfoElement, ns);
        if(messageinfoElement != null) {
            long sentTime = parseSentTime(messageinfoElement);

            String eventUuid = null;
            if(messageinfoElement.getNames().contains(eventUuidKey)) {
                eventUuid = messageinfoElement.getValue(eventUuidKey);
            }

            DefaultExtensionElement senderAttendeeElement = (DefaultExtensionElement) message.getExtension(senderAttendeeKey, ns);
            if(senderAttendeeElement != null) {
                Attendee senderAttendee = parseAttendee(senderAttendeeElement);

                DefaultExtensionElement recipientAttendeeElement = (DefaultExtensionElement) message.getExtension(recipientAttendeeKey, ns);
                if(recipientAttendeeElement != null) {
                    Attendee recipientAttendee = parseAttendee(recipientAttendeeElement);

                    // The attendees named in the stanza must be the ones it really comes from and goes to
                    boolean attendeesMatchStanza = XmppStringUtils.parseLocalpart(String.valueOf(message.getFrom())).equalsIgnoreCase(senderAttendee.getUuid())
                            && XmppStringUtils.parseLocalpart(String.valueOf(message.getTo())).equalsIgnoreCase(recipientAttendee.getUuid());

                    // A null chat means the stanza came from processPacket or an archive forward;
                    // both attendees are then upserted, and any failure is ignored.
                    if(chat == null && attendeesMatchStanza) { //New or historical message
                        try {
                            AttendeeQueries.getInstance(context).insertOrUpdateAttendee(senderAttendee);
                        } catch (Exception e) {}

                        try {
                            AttendeeQueries.getInstance(context).insertOrUpdateAttendee(recipientAttendee);
                        } catch (Exception e) {}
                    }

                    // Meeting stanzas go to processMeetingMessage whether or not the attendees
                    // match; plain text is stored only when they do.
                    DefaultExtensionElement meetingElement = (DefaultExtensionElement) message.getExtension(NetworkingMessagingManager.meetingElement, ns);
                    if(meetingElement != null) {
                        processMeetingMessage(message, sentTime, eventUuid);
                    }
                    else if(attendeesMatchStanza) {
                        storeIncomingMessage(chat, message, sentTime, senderAttendee, recipientAttendee, eventUuid);
                    }
                }
            }
        }
    }

    /**
     * Builds a Meeting and a type 2 message from the meeting extension, stores both, notifies the
     * "allMeetings" and per-meeting observers, beeps and broadcasts. Start and end times are
     * seconds multiplied by 1000; a missing or non-numeric value makes Long.parseLong throw out of
     * this method.
     */
    public final void processMeetingMessage(Message message, long sentTime, String eventUuid) {
        String ns = message.hasExtension(namespace) ? namespace : "jabber:client";

        DefaultExtensionElement meetingElement = (DefaultExtensionElement) message.getExtension(NetworkingMessagingManager.meetingElement, ns);

        String meetingUuid = meetingElement.getValue(uuidKey);
        String endTime = meetingElement.getValue(endTimeKey);
        String initiatoUuid = meetingElement.getValue(initiatorUuidKey);
        String startTime = meetingElement.getValue(startTimeKey);
        String inviteeUuid = meetingElement.getValue(inviteeUuidKey);
        String status = meetingElement.getValue(statusKey);

        boolean hasEvent = !TextUtils.isEmpty(eventUuid);

        StringBuilder stringBuilder = new StringBuilder();

        // Each key containing "location" adds its part after the last underscore, upper-cased,
        // then ":", the value and " ,". For example, "location_room" with value "12B" adds
        // "ROOM:12B ,".
        for(String key : meetingElement.getNames()) {
            if(key.contains("location")) {
                stringBuilder.append(key.substring(key.lastIndexOf("_") + 1).toUpperCase(Locale.getDefault()));
                stringBuilder.append(":");
                stringBuilder.append(meetingElement.getValue(key));
                stringBuilder.append(" ,");
            }
        }

        // Drops only the final comma, so one entry ends as "ROOM:12B " with its trailing space.
        if(stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
        }

        // If the logged attendee is the invitee, the remote side is the initiator and started the
        // meeting; otherwise the remote side is the invitee.
        boolean loggedAttendeeIsInvitee = NetworkingManager.getInstance(context).getLoggedAttendee().getUuid().equals(inviteeUuid);

        Meeting meeting = new Meeting();
        meeting.setUuid(meetingUuid);
        meeting.setEventUuid(eventUuid);
        meeting.setEndDate(Long.parseLong(endTime) * 1000);
        meeting.setStartDate(Long.parseLong(startTime) * 1000);
        meeting.setInitiatedByRemoteAttendee(loggedAttendeeIsInvitee);
        meeting.setRemoteAttendeeUuid(loggedAttendeeIsInvitee ? initiatoUuid : inviteeUuid);
        meeting.setStatus(MeetingsManager.statusToInt(status));
        meeting.setLocation(stringBuilder.toString());

        NetworkingMessage networkingMessage = new NetworkingMessage();
        networkingMessage.setDateTime(new Date(sentTime));
        networkingMessage.setEventUuidAvailable(hasEvent);
        Event event = NetworkingManager.getMessageOrMeetingEvent(eventUuid, null, hasEvent);
        networkingMessage.setEvent(event);
        networkingMessage.setIncoming(true);
        networkingMessage.setRemoteParticipantUuid(meeting.getRemoteAttendeeUuid());
        // meeting message
        networkingMessage.setType(2);
        networkingMessage.setMeetingUuid(meetingUuid);
        networkingMessage.setMeetingStatus(meeting.getStatus());

        UserDatabaseHelper userDatabaseHelper = UserDatabaseHelper.getInstance(context);

        MeetingQueries.getInstance(context).insertOrUpdateMeeting(meeting.toContentValues());
        MessageManager.getInstance(context).storeMessage(networkingMessage);

        userDatabaseHelper.notifyObserversOnUIThread("allMeetings");
        userDatabaseHelper.notifyObserversOnUIThread(meeting.getUuid());

        playTone();

        Bundle bundle = new Bundle();

        bundle.putString("BROADCAST_PARAM", meeting.getUuid());
        bundle.putInt("BROADCAST_SECOND_PARAM", MeetingsManager.statusToInt(meeting.getStatusString()));
        bundle.putString("BROADCAST_THIRD_PARAM", networkingMessage.getEvent() != null ? networkingMessage.getEvent().getUuid() : null);
        BroadcastUtils.sendBroadcastWithBundle(BroadcastEvent.BroadcastEventAction.NETWORKING_MEETING_RECEIVED, bundle);
    }

    /**
     * Only forwarded Message stanzas are handled, and always as historic ones, with a null chat.
     */
    public final void processForwardedStanza(Stanza forwardedStanza) {
        if(forwardedStanza instanceof Message) {
            processMessage(null, (Message) forwardedStanza);
        }
    }

    // Packet builders

    public final ExtensionElement buildMessageInfoExtension(long sentTime, Event event) {
        DefaultExtensionElement extension = new DefaultExtensionElement(messageInfoElement, namespace);
        extension.setValue(dateSentKey, String.valueOf((sentTime/1000)));

        if(event != null) {
            extension.setValue(eventUuidKey, event.getUuid());
        }

        return extension;
    }

    public final ExtensionElement buildSenderExtension(Attendee attendee) {
        DefaultExtensionElement extension = new DefaultExtensionElement(senderAttendeeKey, namespace);

        return populateAttendeeElement(extension, attendee);
    }

    public final ExtensionElement buildRecipientExtension(Attendee attendee) {
        DefaultExtensionElement extension = new DefaultExtensionElement(recipientAttendeeKey, namespace);

        return populateAttendeeElement(extension, attendee);
    }

    // Packet parsers

    public final long parseSentTime(DefaultExtensionElement extension) {
        // Turns seconds into milliseconds by appending "000" to the text, e.g. "1500" gives
        // 1500000. An empty or unparsable value gives 0.
        String sentTime = extension.getValue(dateSentKey);

        if(!TextUtils.isEmpty(sentTime)) {
            try {
                return Long.parseLong(sentTime+"000");
            } catch (Exception e) {}
        }

        return 0;
    }

    /**
     * opted_out and hidden_in_app count as true only for a case-insensitive "true"; any other
     * value, or none, gives false.
     */
    public final Attendee parseAttendee(DefaultExtensionElement extension) {
        String uuid = extension.getValue(uuidKey);
        String url = extension.getValue(urlKey);
        String title = extension.getValue(titleKey);
        String fullName = extension.getValue(fullNameKey);
        String firstName = extension.getValue(firstNameKey);
        String lastName = extension.getValue(lastNameKey);
        String company = extension.getValue(companyKey);
        String position = extension.getValue(positionKey);
        String tableImageUrl = extension.getValue(tableImageUrlKey);
        String tags = extension.getValue(tagsKey);
        boolean optedOut = "true".equalsIgnoreCase(extension.getValue(optedOutKey));
        boolean hidden = "true".equalsIgnoreCase(extension.getValue(hiddenInAppKey));

        Attendee attendee = new Attendee();
        attendee.setUuid(uuid);
        attendee.setTitle(title);
        attendee.setFullName(fullName);
        attendee.setFirstName(firstName);
        attendee.setLastName(lastName);
        attendee.setCompany(company);
        attendee.setPosition(position);
        attendee.setUrl(url);
        attendee.setTableImageUrl(tableImageUrl);
        attendee.setTags(tags);
        attendee.setOptedOut(optedOut);
        attendee.setHidden(hidden);

        return attendee;
    }

    // Packet helpers

    public static void packetSetValueForKey(DefaultExtensionElement element, String key, String value) {
        // Null or empty values are left out of the element, not written as empty strings.
        if(TextUtils.isEmpty(value)) {
            return;
        }

        element.setValue(key, value);
    }

    /**
     * The two boolean flags are always written, as "true" or "false"; the other fields only when
     * non-empty.
     */
    public static DefaultExtensionElement populateAttendeeElement(DefaultExtensionElement element, Attendee attendee) {
        packetSetValueForKey(element, uuidKey, attendee.getUuid());
        packetSetValueForKey(element, urlKey, attendee.getUrl());
        packetSetValueForKey(element, titleKey, attendee.getTitle());
        packetSetValueForKey(element, fullNameKey, attendee.getFullName());
        packetSetValueForKey(element, firstNameKey, attendee.getFirstName());
        packetSetValueForKey(element, lastNameKey, attendee.getLastName());
        packetSetValueForKey(element, companyKey, attendee.getCompany());
        packetSetValueForKey(element, tagsKey, attendee.getTags());
        packetSetValueForKey(element, optedOutKey, attendee.isOptedOut() ? "true" : "false");
        packetSetValueForKey(element, hiddenInAppKey, attendee.isHidden() ? "true" : "false");
        packetSetValueForKey(element, positionKey,attendee.getPosition());
        packetSetValueForKey(element, tableImageUrlKey,attendee.getTableImageUrl());

        return element;
    }

    /**
     * Gives "uuid@host", e.g. "abc" with host "h" gives "abc@h", or null when either part is null.
     */
    public final String buildJid(String attendeeUuid) {
        if(xmppHost == null || attendeeUuid == null) {
            return null;
        }

        return String.format("%s@%s", attendeeUuid, xmppHost);
    }

    // ChatManagerListener

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // Locally created chats already got this listener in getChat; only chats opened by the
        // remote side are hooked up here.
        if(createdLocally) {
            return;
        }

        chat.addMessageListener(this);
    }

    // ConnectionListener

    @Override
    public void connected(XMPPConnection connection) {
        // A connect or reconnect that succeeded cancels any queued reconnect.
        handler.removeCallbacks(reconnectRunnable);
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        notifyConnected();
    }

    /**
     * A normal close cancels pending reconnects, so a deliberate disconnect stays disconnected.
     */
    @Override
    public void connectionClosed() {
        handler.removeCallbacks(reconnectRunnable);

        notifyDisconnected(null);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // An error close schedules a reconnect in 5 s and tells listeners, passing the error.
        e.printStackTrace();

        scheduleReconnect();

        notifyDisconnected(e);
    }

    @Override
    public void reconnectionSuccessful() {
        handler.removeCallbacks(reconnectRunnable);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        scheduleReconnect();
    }

    @Override
    public void reconnectingIn(int seconds) {

    }

    // ExceptionCallback

    @Override
    public void processException(Exception exception) {
        exception.printStackTrace();
    }

    // StanzaListener

    @Override
    public void processPacket(Stanza packet) {
        // Only Message stanzas are looked at; each of their extensions is checked in turn.
        if(!(packet instanceof Message)) {
            return;
        }

        for(ExtensionElement extension : packet.getExtensions()) {

            if(extension instanceof Forwarded) {
                // Only the own account's archive forwards stanzas; anyone else could forward one with a made-up sender
                String from = packet.getFrom();
                // A forward is taken only when the stanza has no sender or its bare JID equals the
                // logged attendee's own JID, ignoring case.
                if(TextUtils.isEmpty(from) || XmppStringUtils.parseBareJid(from).equalsIgnoreCase(buildJid(NetworkingManager.getInstance(context).getLoggedAttendee().getJabberId()))) {
                    Forwarded forwarded = (Forwarded) extension;
                    processForwardedStanza(forwarded.getForwardedPacket());
                }
            }
            else {
                String name = extension.getElementName();

                // A message with a meeting extension is processed as historic, with a null chat,
                // once for each such extension.
                if (name.equals(NetworkingMessagingManager.meetingElement)) {
                    processMessage(null, (Message) packet);
                }
            }
        }
    }
}
