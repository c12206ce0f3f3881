package com.sollezo.interfaces;

/**
 * Downward and upward list scrolling each have their own callback; no scroll distance is passed.
 */
public interface ScrollDirectionListener {

    /**
     * Called when the listview is being scrolled down
     */
    void onScrollDown();

    /**
     * Called when the listview is being scrolled up
     */
    void onScrollUp();
}
