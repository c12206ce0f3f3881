/*
 * Keeps parsed Atom entries in document order; getItems returns that same list.
 */
package com.evbetra.earl;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed Atom feed.
 */
public class AtomFeed implements Feed {

    public final List<AtomEntry> entries = new ArrayList<>();

    @Override
    public List<AtomEntry> getItems() {
        return entries;
    }
}
