package com.sollezo.interfaces;

/**
 * Tells the listener when to show and when to hide the shortcuts.
 */
public interface ShortcutsScrollListener {

    /**
     * Called when the shortcuts has to be shown
     */
    void onShortcutsShow();

    /**
     * Called when the shortcuts has to be hidden
     */
    void onShortcutsHide();
}
