package com.sollezo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.sollezo.ApplicationManager;
import com.sollezo.utils.FontUtils;

/**
 * Button drawn in the app-wide font style, read once at construction like MegTextView.
 */
public class MegButton extends AppCompatButton {

    public MegButton(Context context) {
        super(context);
        setupTypeface();
    }

    public MegButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTypeface();
    }

    public MegButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTypeface();
    }

    private void setupTypeface() {
        // "Default" keeps the platform font. Other styles load their "normal" face and keep the
        // bold or italic flag from the layout.
        if (isInEditMode() || ApplicationManager.getInstance(getContext()).getFontStyle().equals("Default")) {
            return;
        }

        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(FontUtils.getCustomTypeFace(getContext(), "normal"), style);
    }
}
