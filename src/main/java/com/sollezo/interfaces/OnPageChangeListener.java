package com.sollezo.interfaces;

/**
 * Receives the index of the page that is now shown.
 */
public interface OnPageChangeListener {

    /**
     * Called when the page has changed
     *
     * @param position that the page has change to.
     */
    void onPageChanged(int position);
}
