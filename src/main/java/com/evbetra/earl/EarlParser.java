/*
 * Turns an Atom document into an AtomFeed of AtomEntry objects using a namespace-aware pull
 * parser. parseOrThrow checks the root element, then walks the feed's children and passes each
 * wanted entry to readEntry. readEntry sends each child to readText, readDate or the link branch,
 * and sends everything else to skip. Each of these readers starts on an element's start tag and
 * leaves the parser on that element's end tag, so the caller's next nextTag lands on the following
 * sibling.
 */
package com.evbetra.earl;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an Atom feed (RFC 4287) from a stream with the platform's XmlPullParser. RSS documents are
 * told apart and parsed by the caller, so any other root element is an error here.
 */
public class EarlParser {

    /**
     * Elements are matched by this namespace URI, not by prefix, so a default namespace and any
     * prefix bound to it both match.
     */
    public static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";

    /**
     * @param maxItems the number of entries to read; 0 reads all of them
     */
    public static Feed parseOrThrow(InputStream inputStream, int maxItems) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // With a null encoding the parser works out the input encoding itself.
        parser.setInput(inputStream, null);
        parser.nextTag();
        if (!"feed".equals(parser.getName()) || !ATOM_NAMESPACE.equals(parser.getNamespace())) {
            throw new XmlPullParserException("Not an Atom feed: <" + parser.getName() + ">", parser, null);
        }
        AtomFeed feed = new AtomFeed();
        // The loop ends when nextTag reaches the feed's own end tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // Entries past maxItems are skipped rather than read, but the document is still walked
            // to its end; with maxItems 2, the third and later entries go to skip.
            if (isAtom(parser, "entry") && (maxItems <= 0 || feed.entries.size() < maxItems)) {
                feed.entries.add(readEntry(parser));
            } else {
                skip(parser);
            }
        }
        return feed;
    }

    public static AtomEntry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        AtomEntry entry = new AtomEntry();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (isAtom(parser, "id")) {
                // If an element appears twice in one entry, the later value overwrites the earlier
                // one.
                entry.id = parser.nextText().trim();
            } else if (isAtom(parser, "title")) {
                entry.title = readText(parser);
            } else if (isAtom(parser, "published")) {
                entry.published = readDate(parser);
            } else if (isAtom(parser, "updated")) {
                entry.updated = readDate(parser);
            } else if (isAtom(parser, "content")) {
                entry.content = readText(parser);
            } else if (isAtom(parser, "summary")) {
                entry.summary = readText(parser);
            } else if (isAtom(parser, "link")) {
                // Attributes are read while the parser is still on the link's start tag, before
                // skip moves past it. isDigitsOnly rejects signs and decimals, and parseLength
                // turns a digit string too big for an int, such as 99999999999, into null.
                String length = parser.getAttributeValue(null, "length");
                entry.links.add(new AtomLink(parser.getAttributeValue(null, "href"), parser.getAttributeValue(null, "rel"),
                        parser.getAttributeValue(null, "type"), !TextUtils.isEmpty(length) && TextUtils.isDigitsOnly(length) ? parseLength(length) : null));
                skip(parser);
            } else {
                skip(parser);
            }
        }
        return entry;
    }

    /**
     * A text construct. Plain text and escaped html are the element's text; xhtml is the markup
     * inside the wrapping div, written back out as a string.
     */
    public static AtomText readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Any type other than xhtml, including a missing one, takes the nextText path, which
        // throws if the element has child elements.
        String type = parser.getAttributeValue(null, "type");
        if (!"xhtml".equals(type)) {
            return new AtomText(type == null ? "text" : type, parser.nextText());
        }
        StringBuilder markup = new StringBuilder();
        // depth counts the content element itself as open, so only tags nested inside the div, and
        // the text inside the div, are written out. For <div><p>a&lt;b</p></div> the value is
        // <p>a&lt;b</p>: the parser decodes the text, and htmlEncode escapes it again.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                // depth 1 is the wrapping xhtml div, which is not part of the value
                if (depth++ > 1) {
                    // With namespace processing on, getName returns the local name, so prefixes
                    // are not written back.
                    markup.append('<').append(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        markup.append(' ').append(parser.getAttributeName(i)).append("=\"")
                                .append(TextUtils.htmlEncode(parser.getAttributeValue(i))).append('"');
                    }
                    markup.append('>');
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (--depth > 1) {
                    markup.append("</").append(parser.getName()).append('>');
                }
            } else if (event == XmlPullParser.TEXT && depth > 1) {
                markup.append(TextUtils.htmlEncode(parser.getText()));
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of feed", parser, null);
            }
        }
        return new AtomText(type, markup.toString().trim());
    }

    /**
     * An RFC 3339 date such as 2030-05-14T09:00:00+02:00; null when it can't be read.
     */
    public static Date readDate(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText sits outside the try, so malformed XML still throws and only an unreadable date
        // becomes null. A value without an offset, such as 2030-05-14T09:00:00, fails to parse.
        String text = parser.nextText().trim();
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (Exception e) {
            return null;
        }
    }

    private static Integer parseLength(String length) {
        try {
            return Integer.valueOf(length);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isAtom(XmlPullParser parser, String name) {
        return name.equals(parser.getName()) && ATOM_NAMESPACE.equals(parser.getNamespace());
    }

    /**
     * Skips the current element with everything inside it.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // If the document ends before the matching end tag, this throws instead of looping
        // forever.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of feed", parser, null);
            }
        }
    }
}
