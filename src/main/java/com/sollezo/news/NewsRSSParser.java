/*
 * SAX content handler that turns RSS markup into NewsRSSItem objects, appending each to the shared
 * list when its item tag opens. startElement records which tracked tag is open and resets the text
 * buffer. characters collects text only while inside an item, and endElement hands the collected
 * text to the matching setter. Text outside item elements, such as the channel's own title, is
 * ignored because both characters and finishTag check insideItem.
 */
package com.sollezo.news;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsRSSParser extends DefaultHandler {

    /**
     * Positions are the case numbers in finishTag's switch, so the order must stay in step with
     * it; content and encoded both map to the summary.
     */
    public static final String[] tagNames = {"title", "description", "guid", "link", "pubDate", "content", "encoded"};
    public final WeakReference<Context> contextRef;
    public ArrayList<NewsRSSItem> items;
    public NewsRSSItem currentItem = null;
    /**
     * -1 means no tracked tag is open.
     */
    public int currentTagIndex = -1;
    public boolean insideItem = false;
    public StringBuilder textBuffer = new StringBuilder();
    public NewsUrlItem urlItem;

    public NewsRSSParser(Context context, ArrayList<NewsRSSItem> items, NewsUrlItem urlItem) {
        this.contextRef = new WeakReference<>(context);
        this.items = items;
        this.urlItem = urlItem;
    }

    public final int tagIndexOf(String elementName) {
        for (int i = 0; i < tagNames.length; i++) {
            if (elementName.equalsIgnoreCase(tagNames[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // One element's text can arrive in several chunks, so it is appended rather than replaced.
        // textBuffer is null while an untracked element is open.
        if (insideItem && -1 != currentTagIndex && textBuffer != null) {
            textBuffer.append(ch, start, length);
        }
    }

    public final void finishTag(final String localName) {
        if (localName.equalsIgnoreCase("item")) {
            insideItem = false;
        } else if (currentTagIndex != -1 && insideItem) {
            switch (currentTagIndex) {
                case 0:
                    currentItem.setTitle(textBuffer.toString());
                    break;
                case 1:
                    currentItem.setDescription(textBuffer.toString());
                    break;
                case 2:
                    currentItem.setGuid(textBuffer.toString());
                    break;
                case 3:
                    currentItem.setLink(textBuffer.toString());
                    break;
                case 4:
                    currentItem.setPubDateFromText(this.contextRef.get(), textBuffer.toString());
                    break;
                case 5:
                case 6:
                    currentItem.setSummary(textBuffer.toString());
                    break;
            }
            // Reset so that no more text is collected until the next tracked tag opens.
            currentTagIndex = -1;
        }
    }

    public final void handleStartTag(final String localName, Attributes atts) {
        if (localName.equalsIgnoreCase("item")) {
            currentItem = new NewsRSSItem();
            currentItem.setMoreTabUuid(this.urlItem.getMoreTabUuid());
            currentItem.setMoreTabLink(this.urlItem.getLink());
            currentTagIndex = -1;
            insideItem = true;
            // Added before its fields are filled, so the list holds every item that was started,
            // even if parsing fails later.
            items.add(currentItem);
        } else if (localName.equalsIgnoreCase("enclosure")) {
            final String url = atts.getValue("url");
            // A missing type becomes empty and matches neither image nor pdf; a type containing
            // both sets both URLs.
            String type = atts.getValue("type") != null ? atts.getValue("type") : "";
            if (type.contains("image")) {
                currentItem.setImageUrl(url);
            }
            if (type.contains("pdf")) {
                currentItem.setEnclosureUrl(url);
            }
        } else if (localName.equalsIgnoreCase("thumbnail")) {
            String thumbnailUrl = atts.getValue("url");
            currentItem.setImageUrl(thumbnailUrl);
        } else {
            currentTagIndex = tagIndexOf(localName);
            // Any other element, tracked or not, replaces the buffer, so text gathered earlier for
            // a different tag is discarded.
            textBuffer = null;
            if (-1 != currentTagIndex) {
                textBuffer = new StringBuilder();
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        finishTag(localName);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);
        handleStartTag(localName, atts);
    }
}
