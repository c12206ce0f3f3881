/*
 * Holds one parsed news item on its way from either feed parser into saveItems. The setters clean
 * text as it comes in, stripping whitespace, dropping an inline image tag and decoding HTML, so
 * stored values are mostly plain text.
 */
package com.sollezo.news;

import android.content.Context;
import android.text.Html;

import com.sollezo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import unnamed.NewsEnclosure;

public class NewsRSSItem {
    /**
     * Filled only by the Atom path through addEnclosure; it starts empty so saveItems can always
     * iterate it.
     */
    public List<NewsEnclosure> enclosures = new ArrayList<>();
    public String moreTabUuid;
    public String moreTabLink;
    public String title;
    public String link;
    public String description;
    public String guid;
    public String enclosureUrl;
    /**
     * Epoch milliseconds; 0 when the RSS date text matched none of parseRssDate's patterns.
     */
    public long pubDate;
    public String imageUrl;
    public String summary;

    public void addEnclosure(NewsEnclosure enclosure) {
        this.enclosures.add(enclosure);
    }

    public String getEnclosureUrl() {
        return enclosureUrl;
    }

    public List<NewsEnclosure> getEnclosures() {
        return enclosures;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getMoreTabLink() {
        return moreTabLink;
    }

    public String getMoreTabUuid() {
        return moreTabUuid;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return this.link;
    }

    /**
     * HTML entities and tags in the stored title are decoded on every read, so toContentValues
     * stores plain text.
     */
    public String getTitle() {
        return Html.fromHtml(this.title).toString();
    }

    public long getPubDate() {
        return pubDate;
    }

    public String getSummary() {
        return summary;
    }

    public void setEnclosureUrl(String enclosureUrl) {
        this.enclosureUrl = enclosureUrl;
    }

    public void setGuid(String guid) {
        this.guid = Utils.splitAndGetLast(guid);
    }

    public void setMoreTabLink(String moreTabLink) {
        this.moreTabLink = moreTabLink;
    }

    public void setMoreTabUuid(String moreTabUuid) {
        this.moreTabUuid = moreTabUuid;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * Delegates to parseRssDate, which yields 0 for text it cannot parse.
     */
    public void setPubDateFromText(Context context, String pubDate) {
        this.pubDate = NewsRSSUtils.parseRssDate(pubDate, context);
    }

    public void setSummary(String summary) {
        this.summary = StringUtils.strip(summary);
    }

    /**
     * Removes only the first <img src ... /> tag, then strips and decodes the rest. Example: in Hi
     * <img src="a.png"/> there, the span from <img src up to and including /> is cut out. With no
     * such tag indexOf returns -1 and substring throws; the exception is logged and the text goes
     * on unchanged.
     */
    public void setDescription(String description) {
        try {
            String imageTagName = "<img src";
            int startIndex = description.indexOf(imageTagName);
            String imageTag = description.substring(startIndex, description.indexOf("/>", startIndex) + 2);
            description = description.replace(imageTag, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.description = StringUtils.strip(description);
        this.description = Html.fromHtml(this.description).toString();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = StringUtils.strip(title);
    }
}
