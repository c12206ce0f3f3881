package com.sollezo.map;

/**
 * Takes the clicks on the map's bottom bar: its icons (by view id) and the floor spinner (by position). Returns
 * whether it handled them.
 */
public interface OnBottomBarListener {
    boolean onBottomBarItemClick(int viewId);

    boolean onBottomBarSpinnerItemSelected(int position);
}
