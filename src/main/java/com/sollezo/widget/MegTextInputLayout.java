package com.sollezo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;
import com.sollezo.ApplicationManager;
import com.sollezo.utils.FontUtils;

/**
 * Text input layout whose floating hint and error text use the app-wide font style.
 */
public class MegTextInputLayout extends TextInputLayout {

    public MegTextInputLayout(Context context) {
        super(context);
        setupTypeface();
    }

    public MegTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTypeface();
    }

    public MegTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTypeface();
    }

    private void setupTypeface() {
        // "Default" keeps the platform font, as in MegTextView.
        if (isInEditMode() || ApplicationManager.getInstance(getContext()).getFontStyle().equals("Default")) {
            return;
        }

        setTypeface(FontUtils.getCustomTypeFace(getContext(), "normal"));
    }
}
