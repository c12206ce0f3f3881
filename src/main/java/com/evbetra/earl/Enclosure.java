package com.evbetra.earl;

/**
 * A file attached to a feed entry. The length is null when the feed does not give one.
 */
public interface Enclosure {

    String getLink();

    String getType();

    Integer getLength();
}
