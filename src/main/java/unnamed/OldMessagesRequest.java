package unnamed;

import android.content.Context;

import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.util.XmppDateTime;

/**
 * Asks the chat server's message archive for every message since the last fetch, in the archive
 * namespace whose "result" elements NetworkingMessagingManager registers a provider for:
 * <iq type='get'><query xmlns='urn:xmpp:mam:tmp'><start>2030-05-14T09:00:00.000+00:00</start></query></iq>.
 * The server answers with one message per archived stanza, each carrying the original message
 * forwarded inside a "result" element.
 */
public class OldMessagesRequest extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "urn:xmpp:mam:tmp";

    public final long lastFetchTime;

    /**
     * @param lastFetchTime milliseconds since the epoch; 0 asks for the whole archive
     */
    public OldMessagesRequest(long lastFetchTime, Context context) {
        super(ELEMENT, NAMESPACE);
        this.lastFetchTime = lastFetchTime;
        setType(Type.get);

        // The archive belongs to the logged attendee, so the query goes to their bare JID.
        Attendee loggedAttendee = NetworkingManager.getInstance(context).getLoggedAttendee();
        if (loggedAttendee != null) {
            setTo(String.format("%s@%s", loggedAttendee.getJabberId(), AppConfigurationProvider.getNetworkXmppHost()));
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.element("start", XmppDateTime.formatXEP0082Date(new Date(lastFetchTime)));
        return xml;
    }
}
