/*
 * Wraps one link string and derives from it the query parameters, an event identifier, view flags
 * (all, preview, upcoming, inbox, note), a scheme-authority-path string with its pieces, an entity
 * alias, an action and a uuid. Each constructor sets the link with spaces stripped, parses
 * parameters next, then runs the parse methods in a fixed order. The segment parsers for all,
 * preview, upcoming and note cut their segment out of link, so parseUri, parseEntity, parseAction
 * and parseUuid only see the shortened link. The is* predicates mostly test substrings or prefixes
 * of the current link. Equality and hashing use the link alone, ignoring case, and a Parcel
 * carries only the link, event identifier, seven flags and html, with the rest re-derived on read.
 */
package com.sollezo.meglinks;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

public class Meglink implements Parcelable {

    /**
     * Set only through setHtml or the constructors; isHtml counts it as present only when it is
     * not blank after trimming.
     */
    public String html;

    /**
     * Never derived from link; it changes only through setUrl, and neither clone nor the Parcel
     * round trip carries it.
     */
    public String url;

    /**
     * Not a fixed input: setLink strips spaces, the segment parsers cut segments out,
     * normalizeLink drops a trailing slash, and isCurrentEventMeglink may replace it entirely.
     */
    public String link;

    public boolean allEnabled;

    public boolean preview;

    public boolean upcoming;

    public boolean inbox;

    public boolean video;

    public boolean note;

    /**
     * Defaults to true; clone and the Parcel constructor do not copy it, so copies always start
     * full screen.
     */
    public boolean fullScreen = true;

    public String eventIdentifier;

    public String action;

    /**
     * A null value means not parsed yet; parseUuid returns at once when this is non-null, which is
     * why setLinkWithParameters clears it first.
     */
    public String uuid;

    /**
     * Built by parseUri as scheme, "://", authority and path, so any query and fragment are left
     * out.
     */
    public String path;

    public String[] pathPieces;

    public DatabaseEntityHelper.DatabaseEntityAliases entity;

    public boolean socialLoginWebsite;

    /**
     * Set only through setRestrictedItem; clone and the Parcel round trip leave it null.
     */
    public RestrictedItem restrictedItem = null;

    /**
     * May be null; use getParameters, which hands back an empty list in that case.
     */
    public ArrayList<MeglinkParameter> parameters;

    public void setParameters(ArrayList<MeglinkParameter> parameters) {
        this.parameters = parameters;
    }

    @Override
    public int describeContents() {
        // writeToParcel writes only strings and ints, no file descriptors, so no content flags are
        // reported.
        return 0;
    }

    /**
     * Writes the result back into link as well as returning it; a null or empty link returns null
     * and leaves link untouched. Only one trailing slash goes, so "speakers/42//" becomes
     * "speakers/42/".
     */
    public final String normalizeLink() {
        if (link == null) {
            return null;
        }

        if (link.length() < 1) {
            return null;
        }

        if (link.substring(link.length() - 1).equals("/")) {
            link = link.substring(0, link.length() - 1);
        }

        // Remove all white spaces
        link = link.replace(" ", "");

        return link;
    }

    /**
     * Leaves action empty rather than null when link is null or parsing throws.
     */
    public final void parseAction() {
        action = "";

        if (link == null) {
            return;
        }

        try {
            // Taken before normalizeLink drops the slash so the slash can be put back afterwards;
            // a one-character link or the text "null" never counts as ending in a slash.
            boolean linkEndsWithSlash = !link.isEmpty() && !link.equals("null") && link.length() > 1 && link.substring(link.length() - 1).equals("/");

            // Remove trailing slash
            link = normalizeLink();

            if (link != null) {
                action = link.substring(link.split("\\?")[0].lastIndexOf("/") + 1);

                if (linkEndsWithSlash) {
                    link = link.concat("/");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A whole "/all" segment wins over every parameter. "sessions/all?x=1" becomes "sessions?x=1"
     * with allEnabled true, while "/allergies" does not match. Parameters were parsed before the
     * cut, so they still describe the original link.
     */
    public final void parseAllFlag() {
        allEnabled = false;

        if (link == null) {
            return;
        }

        // Check if the "all" segment is present in the link
        if (link.matches(".*/all([/?#].*)?")) {
            link = link.replaceAll("/all(?=[/?#]|$)", "");
            allEnabled = true;

            // Check if the "all" parameter is present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.all.name())) {
            allEnabled = Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.all.name()));

            // Check if the "show_all" parameter is present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.show_all.name())) {
            allEnabled = Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_all.name()));

            // Check if "show_parent_sessions", "show_subsessions" and "show_preview" parameters are present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.show_parent_sessions.name()) && hasParameter(MeglinkUtils.MeglinkParams.show_subsessions.name()) && hasParameter(MeglinkUtils.MeglinkParams.show_preview.name())) {
            allEnabled =
                    Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_parent_sessions.name())) &&
                            Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_subsessions.name())) &&
                            Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_preview.name()));

            // Check if "show_parent_sessions" and "show_subsessions" parameters are present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.show_parent_sessions.name()) && hasParameter(MeglinkUtils.MeglinkParams.show_subsessions.name())) {
            allEnabled =
                    Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_parent_sessions.name())) &&
                            Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_subsessions.name()));

            // Check if the "show_subsessions" parameter is present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.show_subsessions.name())) {
            allEnabled = Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_subsessions.name()));
        }
    }

    /**
     * Parses the entity name (e.g. "speakers", "exhibitors",...) from the link and sets it
     */
    public final void parseEntity() {
        // Starts from NONE, so a null link, an empty link or a thrown exception all leave entity
        // as NONE.
        entity = DatabaseEntityHelper.DatabaseEntityAliases.NONE;

        if (link == null) {
            return;
        }

        try {
            boolean linkEndsWithSlash = !link.isEmpty() && !link.equals("null") && link.length() > 1 && link.substring(link.length() - 1).equals("/");

            // Remove trailing slash
            link = normalizeLink();

            if (link == null || link.isEmpty() || link.equals("null")) {
                return;
            }

            // Check if link contains entity
            if (link.contains("/")) {
                // Get rid of last piece
                String lastPiece = link.substring(link.split("\\?")[0].lastIndexOf("/"));
                String linkWithoutLastPiece = link.replace(lastPiece, "");

                String entityName = linkWithoutLastPiece.substring(linkWithoutLastPiece.lastIndexOf("/") + 1);
                entity = DatabaseEntityHelper.resolveToDatabaseEntity(entityName);
            } else {
                // Without any slash the whole link is treated as the entity name.
                entity = DatabaseEntityHelper.resolveToDatabaseEntity(link);
            }

            if (linkEndsWithSlash) {
                link = link.concat("/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explicit parameters come first, camelCase before snake_case. Otherwise the identifier is the
     * first path segment after the scheme and any "events/" prefix. When nothing is found the
     * field keeps whatever value it had.
     */
    public final void parseEventIdentifier() {
        if (hasParameter("eventIdentifier")) {
            eventIdentifier = getMeglinkParameterValue("eventIdentifier");
            return;
        }

        if (hasParameter("event_identifier")) {
            eventIdentifier = getMeglinkParameterValue("event_identifier");
            return;
        }

        String copyDeepLinkLink = MeglinkUtils.constructMeglinkWithEventIdentifier(link);

        if (copyDeepLinkLink == null) {
            return;
        }

        // Strip out deep link protocol "meg-"
        if (copyDeepLinkLink.startsWith("meg-")) {
            // Cuts everything up to and including the "//" after the scheme, using the first "/"
            // plus two characters.
            copyDeepLinkLink = copyDeepLinkLink.replace(copyDeepLinkLink.substring(0, copyDeepLinkLink.indexOf("/") + 2), "");
        }

        // Strip out deep link protocol "meglink"
        if (copyDeepLinkLink.startsWith("meglink")) {
            copyDeepLinkLink = copyDeepLinkLink.replace(copyDeepLinkLink.substring(0, copyDeepLinkLink.indexOf("/") + 2), "");
        }

        // Remove the prefix, so it is a relative link
        if (copyDeepLinkLink.contains("events")) {
            // The test looks for "events" but only "events/" is removed, so "events/abc/speakers"
            // becomes "abc/speakers".
            copyDeepLinkLink = copyDeepLinkLink.replace("events/", "");
        }

        // Guards nextToken below, which throws on a string with no tokens.
        if (copyDeepLinkLink.isEmpty()) {
           return;
        }

        // Remove all after "/"
        StringTokenizer tokenizer = new StringTokenizer(copyDeepLinkLink, "/");
        // The first token before any "/"; in the example above this is "abc".
        eventIdentifier = tokenizer.nextToken();
    }

    public Event getEvent() {
        // Looked up through the EventsManager singleton each call, using the identifier parsed at
        // construction.
        return EventsManager.getInstance().getEventFromIdentifier(getEventIdentifier());
    }

    public String getEventIdentifier() {
        return eventIdentifier;
    }

    public String getLink() {
        return link;
    }

    /**
     * Keys match ignoring case, and parameters with null keys are skipped; getMeglinkParameter and
     * getMeglinkParameterValue use the same rule and return the first match.
     */
    public boolean hasParameter(String parameterName) {
        if (parameterName == null) {
            return false;
        }

        if (getParameters() == null) {
            return false;
        }

        for (MeglinkParameter p : getParameters()) {
            if (p.getKey() == null) {
                continue;
            }

            if (p.getKey().equalsIgnoreCase(parameterName)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasParameters() {
        if (getParameters() == null) {
            return false;
        }
        return getParameters().size() > 0;
    }

    public boolean hasServiceAsParameter() {
        // getParameters never returns null, so the first test always passes; the result depends on
        // a "service" key with a non-empty value.
        return getParameters() != null && hasParameter("service") && !TextUtils.isEmpty(getMeglinkParameterValue("service"));
    }

    public MeglinkParameter getMeglinkParameter(String parameterName) {
        if (parameterName == null) {
            return null;
        }

        if (getParameters() == null) {
            return null;
        }

        for (MeglinkParameter p : getParameters()) {
            if (p.getKey() == null) {
                continue;
            }

            if (p.getKey().equalsIgnoreCase(parameterName)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Returns null both when the key is missing and when its value is null; the flag parsers turn
     * either case into false.
     */
    public String getMeglinkParameterValue(String parameterName) {
        if (parameterName == null) {
            return null;
        }

        if (getParameters() == null) {
            return null;
        }

        for (MeglinkParameter p : getParameters()) {
            if (p.getKey() == null) {
                continue;
            }

            if (p.getKey().equalsIgnoreCase(parameterName)) {
                return p.getValue();
            }
        }

        return null;
    }

    /**
     * The empty list for a null field is new on each call, so anything added to it is not kept.
     */
    public ArrayList<MeglinkParameter> getParameters() {
        if (parameters == null) {
            return new ArrayList<>();
        }
        return parameters;
    }

    /**
     * Only plain spaces are removed; tabs and other whitespace stay in the link.
     */
    public void setLink(String _link) {
        link = _link;

        if (link == null) {
            return;
        }

        // Remove all white spaces
        link = link.replace(" ", "");
    }

    public String getAction()
    {
        return action;
    }

    public DatabaseEntityHelper.DatabaseEntityAliases getEntity()
    {
        return entity;
    }

    /**
     * Returns the link without the protocol (meglink://...) and without the event name in the link (events/project-identifier/)
     */
    public Meglink getSubstructedMeglink()
    {
        String substructedLink = link;

        // Check if its deeplink
        if (substructedLink.contains("meglink") || substructedLink.contains("meg-"))
        {

            substructedLink = substructedLink.replace(substructedLink.substring(0, substructedLink.indexOf("/") + 2), "");
        }

        if (link.contains("events"))
        {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null)
            {
                String path = "events/" + currentEvent.getIdentifier() + "/";
                substructedLink = substructedLink.replace(path ,"");
            }
        }

        // The copy keeps these flags as they are and re-derives parameters, path, entity, action
        // and uuid from the shortened link, so its first path piece is the first segment after
        // scheme and event.
        return new Meglink(substructedLink, eventIdentifier, allEnabled, preview, upcoming, socialLoginWebsite, inbox, video, html, note);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A whole "/preview" segment wins; "speakers/42/preview" becomes "speakers/42", so the uuid
     * later parsed is "42". Otherwise show_preview is checked before preview, and the first one
     * present decides.
     */
    public final void parsePreview() {
        preview = false;

        if (link == null) {
            return;
        }

        // Check if the "/preview" segment is present in the link
        if (link.matches(".*/preview([/?#].*)?")) {
            link = link.replaceAll("/preview(?=[/?#]|$)", "");
            preview = true;

            // Check if the "show_preview" parameter is present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.show_preview.name())) {
            preview = Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_preview.name()));

            // Check if the "preview" parameter is present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.preview.name())) {
            preview = Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.preview.name()));
        }
    }

    /**
     * Same scheme as parsePreview: a whole "/upcoming" segment is cut out and wins, then the
     * upcoming parameter, then show_upcoming.
     */
    public final void parseUpcoming() {
        upcoming = false;

        if (link == null) {
            return;
        }

        // Check if the "/upcoming" segment is present in the link
        if (link.matches(".*/upcoming([/?#].*)?")) {
            link = link.replaceAll("/upcoming(?=[/?#]|$)", "");
            upcoming = true;

            // Check if the "upcoming" parameter is present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.upcoming.name())) {
            upcoming = Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.upcoming.name()));

            // Check if the "show_upcoming" parameter is present
        } else if (hasParameter(MeglinkUtils.MeglinkParams.show_upcoming.name())) {
            upcoming = Boolean.parseBoolean(getMeglinkParameterValue(MeglinkUtils.MeglinkParams.show_upcoming.name()));
        }
    }

    public void setIsSocialLoginWebsite(boolean isSocialLoginWebsite)
    {
        this.socialLoginWebsite = isSocialLoginWebsite;
    }

    /**
     * Unlike the other flag parsers it removes nothing from the link and reads no parameter; a
     * plain substring anywhere in the link is enough.
     */
    public final void parseInbox() {
        inbox = false;

        if (link == null) {
            return;
        }

        // Check if "inbox" is present in the link
        if (link.contains("inbox") || link.contains("messages/collection") || link.contains("message/collection") || link.contains("messages") || link.contains("messages_inbox")) {
            inbox = true;
        }
    }

    /**
     * Only a singular "note" path segment counts. Any link containing "notes" is excluded, and only
     * the "/note" segment is removed from the link.
     */
    public final void parseNote() {
        note = false;

        if (link == null) {
            return;
        }

        // Check if the "note" segment is present in the link
        if (link.matches(".*/note([/?#].*)?") && !link.contains("notes") && !link.contains("notes_only") && !link.contains("notesonly")) {
            link = link.replaceAll("/note(?=[/?#]|$)", "");
            note = true;
        }
    }

    public void setIsVideo(boolean isVideo)
    {
        this.video = isVideo;
    }

    public void setHtml(String html)
    {
        this.html = html;
    }

    /**
     * path is reset first, but pathPieces is not; if java.net.URI throws on the link or yields no
     * part, pathPieces keeps its earlier value.
     */
    public final void parseUri() {
        path = null;
        if (link == null) return;

        try {
            URI uri = new URI(link);

            if (uri.getScheme() != null) {
                path = uri.getScheme();
            }

            if (uri.getAuthority() != null) {
                path = path != null ? path + "://" + uri.getAuthority() : uri.getAuthority();
            }

            if (uri.getPath() != null) {
                path = path != null ? path + uri.getPath() : uri.getPath();
            }

            if (path != null) {
                pathPieces = path.split("/");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path WITHOUT the query params and the hash
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the field's own array, so changes made to it by the caller show up here.
     */
    public String[] getPathPieces() {
        return pathPieces;
    }

    public final void parseUuid() {
        // Only runs once per instance unless uuid is cleared, so a value from setUuid survives the
        // constructors' parse calls.
        if (uuid != null) return;

        uuid = "";
        if (link == null) return;

        try {
            boolean linkEndsWithSlash = !link.isEmpty() && !link.equals("null") && link.length() > 1 && link.substring(link.length() - 1).equals("/");
            boolean hasQueryParam = link.indexOf('?') != -1;

            // Remove trailing slash
            link = normalizeLink();

            if (link == null)
            {
                return;
            }

            if (hasQueryParam) {
                // "speakers/42?x=1": the part before "?" is "speakers/42", its last slash is at 8,
                // so the text from 9 up to the "?" is "42". Any "#" fragment is not cut off.
                uuid = link.substring(link.split("\\?")[0].lastIndexOf("/") + 1, link.indexOf('?'));
            } else {
                // The trailing slash is already gone, so "speakers/42/" also yields "42".
                uuid = link.substring(link.lastIndexOf("/") + 1);
            }

            if (linkEndsWithSlash) {
                link = link.concat("/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Checks in order: no link, the events list, websites, "meg-" links and links without "events"
     * all return early. Otherwise link is overwritten with the result of
     * MeglinkUtils.constructMeglinkWithEventIdentifier. It returns true when that link contains
     * the current event's identifier or uuid as a substring.
     */
    public boolean isCurrentEventMeglink() {
        if (link == null) {
            return true;
        }

        if (isEventsListMeglink()) {
            return false;
        }

        if (isWebsite()) {
            return true;
        }

        if (link.startsWith("meg-")) {
            return true;
        }

        // If the link does not contain "events/" then it could not be an event link
        if (!link.contains("events")) {
            return true;
        }

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return false;
        }

        link = MeglinkUtils.constructMeglinkWithEventIdentifier(link);

        // Trim whitespaces as well
        if (link != null) {
            link = link.replace(" ", "");
        }

        return (currentEvent.getIdentifier() != null && link.contains(currentEvent.getIdentifier())) || (currentEvent.getUuid() != null && link.contains(currentEvent.getUuid()));
    }

    public boolean isEventsListMeglink() {
        return !TextUtils.isEmpty(link) && (link.equalsIgnoreCase("meglink://events") || link.equalsIgnoreCase("meglink://events/"));
    }

    public boolean isMapMeglink() {
        return !TextUtils.isEmpty(link) && (link.contains("maps") || link.contains("map_halls_list"));
    }

    /**
     * Each alias name is lower-cased and searched as a substring of the lower-cased link, so a
     * link counts when it contains any of the five names anywhere.
     */
    public boolean isFavoriteMeglink() {
        if (link == null) {
            return false;
        }

        String lowercaseLink = link.toLowerCase(Locale.ROOT);

        boolean containsFavoritesAndNotesEntity = lowercaseLink.contains(DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES.toString().toLowerCase(Locale.ROOT));
        boolean containsNotesAndFavoritesEntity = lowercaseLink.contains(DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_AND_NOTES.toString().toLowerCase(Locale.ROOT));
        boolean containsNotesOnlyEntity = lowercaseLink.contains(DatabaseEntityHelper.DatabaseEntityAliases.NOTES_ONLY.toString().toLowerCase(Locale.getDefault()));
        boolean containsFavoritesOnlyEntity = lowercaseLink.contains(DatabaseEntityHelper.DatabaseEntityAliases.FAVORITES_ONLY.toString().toLowerCase(Locale.ROOT));
        boolean containsNoteEntity = lowercaseLink.contains(DatabaseEntityHelper.DatabaseEntityAliases.NOTES.toString().toLowerCase(Locale.getDefault()));

        return (containsFavoritesAndNotesEntity || containsNotesAndFavoritesEntity || containsNotesOnlyEntity || containsFavoritesOnlyEntity
                || containsNoteEntity);
    }

    /**
     * The keyword route applies only to links that are not favorites or notes and do not start
     * with "meg-" or "http". Otherwise the link counts only for the email verification text or the
     * password reset action.
     */
    public boolean isNetworkingMeglink() {
        if (link != null && !isFavoriteMeglink() && !isNote()) {
            if (link.contains("networking") || link.contains("attendee") || link.contains("scan")) {
                if (!link.startsWith("meg-") && !link.startsWith("http")) {
                    return true;
                }
            }
        }

        return (link != null && link.contains("email_verification_successful")) || (action != null && action.equalsIgnoreCase("password-reset-successful"));
    }

    public boolean isMessageMeglink() {
        // Any link containing "message", including "messages", matches.
        return (link != null) && (link.contains("message") || link.contains("message/"));
    }

    public boolean isHtml() {
        return html != null && !TextUtils.isEmpty(html.trim());
    }

    public String getHtml() {
        return html;
    }

    public boolean isHome() {
        return !TextUtils.isEmpty(link) && (link.contains("home") || link.contains("home_screen"));
    }

    public boolean isLegalMeglink() {
        return !TextUtils.isEmpty(link) && (link.contains("legal") || link.contains("data_policy") || link.contains("email_notice") || link.contains("terms_of_service"));
    }

    /**
     * Builds a new shortened Meglink on every call. The local entity hides the field of the same
     * name and is the first path piece of that shortened link.
     */
    public boolean isGeneral() {
        if (getPathPieces() == null || getPathPieces().length == 0) {
            return false;
        }

        boolean isGeneral = false;

        String entity = getSubstructedMeglink().getPathPieces()[0];

        if ((action != null && action.equalsIgnoreCase("general")) || (path != null && path.contains("general")) || (entity != null && entity.equals("general"))) {
            isGeneral = true;
        }

        return isGeneral;
    }

    public boolean isCollection() {
        if (getPathPieces() == null || getPathPieces().length == 0) {
            return false;
        }

        boolean isCollection = false;

        String entity = getSubstructedMeglink().getPathPieces()[0];
        String action = getSubstructedMeglink().getPathPieces().length > 1 ? getSubstructedMeglink().getPathPieces()[1] : "";

        if ((this.action != null && this.action.equalsIgnoreCase("collection")) || (path != null && path.contains("collection")) || (action != null && action.equals("collection")) || (DatabaseEntityHelper.isEntity(entity) && TextUtils.isEmpty(action))) {
            isCollection = true;
        }

        return isCollection;
    }

    public boolean isComingSoon() {
        return !TextUtils.isEmpty(link) && (action.contains("coming_soon") || link.contains("/coming_soon"));
    }

    public boolean isMail() {
        return !TextUtils.isEmpty(link) && (link.contains("mailto:") || link.contains("mail:"));
    }

    public boolean isTelephone() {
        return !TextUtils.isEmpty(link) && (link.contains("tel:") || link.contains("call:") || link.contains("phone:") || link.contains("tel/") || link.contains("call/") || link.contains("phone/"));
    }

    public boolean isFlexibleList() {
        if (link == null) {
            return false;
        }

        return link.contains("lists");
    }

    public boolean isWebsite() {
        // The "http" prefix already covers "https"; "www" accepts links without a scheme.
        return !TextUtils.isEmpty(link) && (link.startsWith("http") || link.startsWith("https") || link.startsWith("www"));
    }

    public boolean isAllEnabled() {
        return allEnabled;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isUpcoming() {
        return upcoming;
    }

    public boolean isSocialLoginWebsite()
    {
        return socialLoginWebsite;
    }

    public boolean isInbox() {
        return inbox;
    }

    public boolean isNote()
    {
        return note;
    }

    public boolean isVideo()
    {
        return video;
    }

    public boolean isPDF() {
        // ".pdf" matches anywhere in the link, while the upper-case form is accepted only at the
        // end.
        return !TextUtils.isEmpty(link) && (link.contains(".pdf") || link.endsWith(".pdf") || link.endsWith(".PDF"));
    }

    public void setRestrictedItem(RestrictedItem restrictedItem) {
        this.restrictedItem = restrictedItem;
    }

    public RestrictedItem getRestrictedItem() {
        return restrictedItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Meglink)) {
            return false;
        }

        Meglink input = (Meglink) obj;

        if (input.getLink() == null) {
            return false;
        }

        return input.getLink().equalsIgnoreCase(link);
    }

    /**
     * Folds the case of each character as equalsIgnoreCase compares them, so equal links hash
     * alike. A null link hashes to 0.
     */
    @Override
    public int hashCode() {
        if (link == null) {
            return 0;
        }

        int hash = 0;
        for (int i = 0; i < link.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(link.charAt(i)));
        }
        return hash;
    }

    @Override
    @NotNull
    public Meglink clone()
    {
        // Builds a new instance from the link and flags, so parameters, path, entity, action and
        // uuid are parsed again, while url, fullScreen and restrictedItem keep their defaults.
        return new Meglink(link, eventIdentifier, allEnabled, preview, upcoming, socialLoginWebsite, inbox, video, html, note);
    }

    public void setShowAsFullScreen(boolean bool) {
        fullScreen = bool;
    }

    public boolean showAsFullScreen() {
        return fullScreen;
    }

    /**
     * Re-parses everything for a new link. Parameters come first because the event identifier and
     * flag parsers read them. The segment parsers run before parseUri, parseEntity, parseAction
     * and parseUuid so that removed segments never become the action or uuid. The social login,
     * video and html setters keep the values already held.
     */
    public void setLinkWithParameters(String link) {
        this.setLink(link);

        parseParameters();
        parseEventIdentifier();
        parseAllFlag();
        parsePreview();
        parseUpcoming();
        setIsSocialLoginWebsite(socialLoginWebsite);
        parseInbox();
        setIsVideo(video);
        setHtml(html);
        parseNote();
        parseUri();
        parseEntity();
        parseAction();
        // parseUuid returns early when uuid is non-null, so the old value must be cleared first.
        uuid = null;
        parseUuid();
    }

    public final void parseParameters() {
        // Receives this instance, so every caller sets the link before calling it.
        this.parameters = MeglinkParameterUtils.getParametersFromLink(this);
    }

    /**
     * Constructor
     */
    public Meglink(String link, String eventIdentifier, boolean allEnabled, boolean preview, boolean upcoming, boolean isSocialLoginWebsite, boolean inbox, boolean video, String html, boolean note) {

        // Flags are taken as given instead of being read from the link, so no segment is cut out
        // here; only parameters, path, entity, action and uuid are derived.
        this.setLink(link);

        this.parseParameters();

        this.eventIdentifier = eventIdentifier;
        this.allEnabled = allEnabled;
        this.preview = preview;
        this.upcoming = upcoming;
        this.socialLoginWebsite = isSocialLoginWebsite;
        this.inbox = inbox;
        this.video = video;
        this.html = html;
        this.note = note;
        parseUri();
        parseEntity();
        parseAction();
        parseUuid();
    }

    /**
     * Derives everything from the link alone, in the same order as setLinkWithParameters; social
     * login, video and html start off and empty.
     */
    public Meglink(String link) {
        this.setLink(link);
        this.parseParameters();
        this.parseEventIdentifier();
        this.parseAllFlag();
        this.parsePreview();
        this.parseUpcoming();
        this.socialLoginWebsite = false;
        this.parseInbox();
        this.setIsVideo(false);
        this.setHtml(null);
        this.parseNote();
        this.parseUri();
        this.parseEntity();
        this.parseAction();
        this.parseUuid();
    }

    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<Meglink> CREATOR = new Parcelable.Creator<Meglink>() {
        @Override
        public Meglink createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads fields in the order writeToParcel
            // writes them.
            return new Meglink(in);
        }

        @Override
        public Meglink[] newArray(int size) {
            return new Meglink[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The read order in Meglink(Parcel) must match this order exactly. Booleans are written as
        // 1 or 0. Parameters, path, entity, action and uuid are not written because the reader
        // re-derives them from the link.
        parcel.writeString(link);
        parcel.writeString(eventIdentifier);
        parcel.writeInt(allEnabled ? 1 : 0);
        parcel.writeInt(preview ? 1 : 0);
        parcel.writeInt(upcoming ? 1 : 0);
        parcel.writeInt(socialLoginWebsite ? 1 : 0);
        parcel.writeInt(inbox ? 1 : 0);
        parcel.writeInt(video ? 1 : 0);
        parcel.writeInt(note ? 1 : 0);
        parcel.writeString(html);
    }

    public Meglink(Parcel in) {
        // The link is read and its parameters parsed before the other fields; the booleans count
        // as true only when the stored int is exactly 1.
        this.setLink(in.readString());
        this.parseParameters();
        eventIdentifier = in.readString();
        allEnabled = (in.readInt() == 1);
        preview = (in.readInt() == 1);
        upcoming = (in.readInt() == 1);
        socialLoginWebsite = (in.readInt() == 1);
        inbox = (in.readInt() == 1);
        video = (in.readInt() == 1);
        note = (in.readInt() == 1);
        html = in.readString();
        parseUri();
        parseEntity();
        parseAction();
        parseUuid();
    }
}
