package com.evbetra.earl;

import java.util.List;

/**
 * A parsed feed: its entries in document order.
 */
public interface Feed {

    List<? extends Item> getItems();
}
