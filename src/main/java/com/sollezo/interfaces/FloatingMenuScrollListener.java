package com.sollezo.interfaces;

/**
 * Hide takes no argument; show reports whether the scroll view is back at its top.
 */
public interface FloatingMenuScrollListener {
    /**
     * On this callback the user will have to force
     * the floating menu/s to hide on scroll
     */
    void onFloatingMenuHide();

    /**
     * Called when the floating menu has to be shown.
     * Use boolean scrolledToTop to know if the scrollview
     * has been scrolled to the its origin.
     */
    void onFloatingMenuShow(boolean scrolledToTop);
}
