package com.sollezo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.sollezo.ApplicationManager;
import com.sollezo.interfaces.EditTextImeBackListener;
import com.sollezo.utils.FontUtils;

/**
 * Edit text in the app-wide font style that reports the back key pressed while its keyboard is
 * open, which a plain EditText does not pass to its listeners.
 */
public class MegEditText extends AppCompatEditText {

    public EditTextImeBackListener onImeBackListener;

    public MegEditText(Context context) {
        super(context);
        setupTypeface();
    }

    public MegEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTypeface();
    }

    public MegEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTypeface();
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        this.onImeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once, on release. The key is still handed on, so the keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
            onImeBackListener.onImeBack(this, getText() != null ? getText().toString() : "");
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private void setupTypeface() {
        // As in MegButton: "Default" keeps the platform font, other styles load their "normal" face.
        if (isInEditMode() || ApplicationManager.getInstance(getContext()).getFontStyle().equals("Default")) {
            return;
        }

        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(FontUtils.getCustomTypeFace(getContext(), "normal"), style);
    }
}
