/*
 * A RelativeLayout that switches a read-more control between its collapsed and expanded look. It
 * relies on two children, read_more_symbol and read_more_text, which must already be in its
 * layout. Each state sets a localized label and rearranges the two children by editing their
 * RelativeLayout rules in place. In the expanded state the symbol moves above the text and is
 * flipped 180 degrees.
 */
package com.sollezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;

public class ReadMoreButton extends RelativeLayout {

    public ReadMoreButton(Context context) {
        super(context);
    }

    public ReadMoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadMoreButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView getReadMoreSymbol() {
        // Looked up anew on each call. If the child is absent this returns null, and the state
        // methods then fail when they read its layout params.
        return (ImageView) findViewById(R.id.read_more_symbol);
    }

    private TextView getReadMoreText() {
        return (TextView) findViewById(R.id.read_more_text);
    }

    public void setContentCollapsed() {
        String strText = LocalizationManager.getString("news_read_more");
        getReadMoreText().setText(strText);

        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) getReadMoreSymbol()
                .getLayoutParams();
        // Passing 0 removes a rule. Here the symbol drops its top alignment and sits below the
        // text.
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        imageLayoutParams.addRule(RelativeLayout.BELOW, R.id.read_more_text);

        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) getReadMoreText()
                .getLayoutParams();
        // The text's BELOW rule must be cleared because the symbol is now below it. Two views
        // placed below each other would form a circular dependency, which RelativeLayout rejects.
        textLayoutParams.addRule(RelativeLayout.BELOW, 0);

        getReadMoreSymbol().setRotation(0);
    }

    public void setContentExpanded() {
        String strText = LocalizationManager.getString("news_read_less");
        getReadMoreText().setText(strText);

        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) getReadMoreSymbol()
                .getLayoutParams();
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        // This is the mirror of the collapsed state: the symbol is pinned to the top and its BELOW
        // rule is removed before the text is placed below it.
        imageLayoutParams.addRule(RelativeLayout.BELOW, 0);

        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) getReadMoreText()
                .getLayoutParams();
        textLayoutParams.addRule(RelativeLayout.BELOW, R.id.read_more_symbol);

        getReadMoreSymbol().setRotation(180);
    }
}
