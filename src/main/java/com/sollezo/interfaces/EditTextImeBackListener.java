package com.sollezo.interfaces;

import com.sollezo.widget.MegEditText;

/**
 * Interface definition for a callback to be invoked when
 * the back button was pressed with focus in the edit text.
 */
public interface EditTextImeBackListener {

    /**
     * Called when the back button was pressed with focus in the edit text.
     *
     * @param editText whose IME back has been received
     * @param latestEvent text that was pressed
     */
    void onImeBack(MegEditText editText, String latestEvent);
}
