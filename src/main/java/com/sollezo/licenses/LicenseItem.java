package com.sollezo.licenses;

/**
 * One entry of the licenses list: the library title, its copyright line, the licence text and a
 * link to the licence.
 */
public class LicenseItem {
    public String title;
    public String copyright;
    public String text;
    public String link;

    public LicenseItem(String title, String copyright, String text, String link) {
        this.title = title;
        this.copyright = copyright;
        this.text = text;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }
}
