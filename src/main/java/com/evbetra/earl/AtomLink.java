package com.evbetra.earl;

/**
 * An Atom link element. Links with rel="enclosure" are the entry's enclosures.
 */
public class AtomLink implements Enclosure {

    public final String href;
    public final String rel;
    public final String type;
    public final Integer length;

    public AtomLink(String href, String rel, String type, Integer length) {
        this.href = href;
        // An absent rel means "alternate" (RFC 4287, 4.2.7.2).
        this.rel = rel == null ? "alternate" : rel;
        this.type = type;
        this.length = length;
    }

    @Override
    public String getLink() {
        return href;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Integer getLength() {
        return length;
    }
}
