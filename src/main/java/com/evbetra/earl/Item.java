package com.evbetra.earl;

import java.util.Date;
import java.util.List;

/**
 * One entry of a parsed feed. The news task casts each item to the concrete entry type of its
 * feed format.
 */
public interface Item {

    String getTitle();

    String getLink();

    Date getPublicationDate();

    String getId();

    String getImageLink();

    List<? extends Enclosure> getEnclosures();
}
