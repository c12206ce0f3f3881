package com.sollezo.news;

/**
 * A news feed to download: its feed URL and the uuid of the more tab that shows it.
 */
public class NewsUrlItem {
    public String moreTabUuid;
    public String link;

    public NewsUrlItem(String moreTabUuid, String link) {
        this.moreTabUuid = moreTabUuid;
        this.link = link;
    }

    public String getMoreTabUuid() {
        return moreTabUuid;
    }

    public String getLink() {
        return link;
    }
}
