package com.sollezo.interfaces;

/**
 * Reports the list position, the new int value and the uuid of the clicked checkbox.
 */
public interface CheckBoxListener {

    /**
     * Called when a checkbox has been clicked
     *
     * @param position of the clicked item
     * @param newValue the new value for the checkbox
     * @param uuid of the clicked item
     */
    void onCheckBoxSelected(int position, int newValue, String uuid);
}
