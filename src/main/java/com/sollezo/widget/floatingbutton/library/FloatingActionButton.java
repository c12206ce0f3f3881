package com.sollezo.widget.floatingbutton.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the floating action button of com.getbase:floatingactionbutton, which has
 * everything the app calls on it.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
