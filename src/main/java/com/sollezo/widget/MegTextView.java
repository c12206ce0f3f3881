/*
 * A text view that, when inflated from XML, replaces its declared textSize and textStyle with
 * values chosen by the app-wide font style, which is read once in each constructor and kept in
 * fontStyle. When the view is being previewed in a layout editor, all the constructors skip that
 * setup, and the one-argument constructor has no attributes to adjust. After every layout pass it
 * calls an optional listener. It also has helpers for a rounded colored background and for
 * switching to italic under the same font style.
 */
package com.sollezo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.sollezo.ApplicationManager;
import com.sollezo.R;
import com.sollezo.utils.FontUtils;
import com.sollezo.utils.Utils;

public class MegTextView extends AppCompatTextView {

    public OnLayoutListener onLayoutListener;
    public String fontStyle;

    public MegTextView(Context context) {
        super(context);
        this.fontStyle = ApplicationManager.getInstance(context).getFontStyle();
        if (isInEditMode()) {
            return;
        }
    }

    /**
     * Only the constructors that receive XML attributes can rewrite the size and style, because
     * both setup methods read the raw attribute strings.
     */
    public MegTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fontStyle = ApplicationManager.getInstance(context).getFontStyle();

        if (isInEditMode()) {
            return;
        }

        setupTextSize(attrs);
        setupTextStyle(attrs);
    }

    public MegTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.fontStyle = ApplicationManager.getInstance(context).getFontStyle();

        if (isInEditMode()) {
            return;
        }

        setupTextSize(attrs);
        setupTextStyle(attrs);
    }

    private void setupTextSize(AttributeSet attrs) {
        // The attribute is read with no namespace, so only an unprefixed textSize attribute is
        // found. Its raw string is joined to fontStyle to name an integer resource; for example,
        // "a" with style "B" looks up "aB".
        String textSize = attrs.getAttributeValue(null, "textSize");
        if (textSize == null) {
            return;
        }

        int textSizeRes = Utils.getResourcesInteger(textSize.concat(fontStyle));
        // A result of zero is treated as "no such resource", so the size set by the superclass
        // constructor stays.
        if (textSizeRes == 0) {
            return;
        }

        // The integer value is applied in sp, so a resource value of 14 gives 14sp.
        float textSizeIn = getContext().getResources().getInteger(textSizeRes);

        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeIn);
    }

    private void setupTextStyle(AttributeSet attrs) {
        String textStyle = attrs.getAttributeValue(null, "textStyle");
        if (textStyle == null) {
            return;
        }

        // Under "Default" the platform family is kept and only the bold or italic style changes;
        // any other style replaces the whole typeface with a custom one.
        if (fontStyle.equals("Default")) {
            setTypeface(null, FontUtils.getTypeFaceStyle(textStyle));
        } else {
            setTypeface(FontUtils.getCustomTypeFace(getContext(), textStyle));
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Reports the click as handled whatever the superclass returned.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The listener runs after the superclass has placed the text, on every layout pass, even
        // when the bounds did not change.
        if (onLayoutListener != null) {
            onLayoutListener.onLayouted(this);
        }
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public interface OnLayoutListener {
        void onLayouted(MegTextView view);
    }

    public void setCardViewBackground(Context context, int idColor) {

        // The corner radius is cut to whole pixels. The color comes from the passed context, and
        // each call builds a new drawable.
        int radius = (int) context.getResources().getDimension(R.dimen.conversation_message_corner_radius);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(context.getResources().getColor(idColor));
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);

        this.setBackground(shape);
    }

    public void setupItalicsTextStyle(){
        if(fontStyle.equals("Default")){
            setTypeface(null, Typeface.ITALIC);
        }
        else {
            setTypeface(FontUtils.getCustomTypeFace(getContext(), "italic"));
        }
    }

}
