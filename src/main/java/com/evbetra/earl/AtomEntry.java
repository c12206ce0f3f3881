package com.evbetra.earl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One entry of an Atom feed (RFC 4287), as EarlParser reads it.
 */
public class AtomEntry implements Item {

    public String id;
    public AtomText title;
    public Date published;
    public Date updated;
    public AtomText content;
    public AtomText summary;
    public final List<AtomLink> links = new ArrayList<>();

    @Override
    public String getTitle() {
        return title == null ? null : title.value;
    }

    /**
     * The entry's alternate link, else its first link of any kind.
     */
    @Override
    public String getLink() {
        for (AtomLink link : links) {
            if (link.rel.equals("alternate")) {
                return link.href;
            }
        }
        return links.isEmpty() ? null : links.get(0).href;
    }

    /**
     * Atom makes updated mandatory and published optional, so the updated date stands in for a
     * missing publication date.
     */
    @Override
    public Date getPublicationDate() {
        return published != null ? published : updated;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The first enclosure that is an image.
     */
    @Override
    public String getImageLink() {
        for (AtomLink enclosure : getEnclosures()) {
            if (enclosure.type != null && enclosure.type.startsWith("image/")) {
                return enclosure.href;
            }
        }
        return null;
    }

    @Override
    public List<AtomLink> getEnclosures() {
        List<AtomLink> enclosures = new ArrayList<>();
        for (AtomLink link : links) {
            if (link.rel.equals("enclosure")) {
                enclosures.add(link);
            }
        }
        return enclosures;
    }
}
