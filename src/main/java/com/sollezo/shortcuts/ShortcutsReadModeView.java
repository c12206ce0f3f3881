package com.sollezo.shortcuts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.sollezo.interfaces.ShortcutsScrollListener;
import com.sollezo.widget.scrollview.ListViewScrollDetectorImpl;

/**
 * Shortcuts bar that slides out of view on scroll and back in
 */
public class ShortcutsReadModeView extends LinearLayout implements ShortcutsScrollListener
{
    //////////////////////////// --- Static & Constant member variables --- //////////////////////////////////
    public final Interpolator translationInterpolator = new AccelerateDecelerateInterpolator();

    //////////////////////////// --- Instance member variables --- //////////////////////////////////

    // By default shortcutsReadModeView buttons on show state
    public boolean shown = true;


    /////////////////////////// --- Class life cycle methods --- /////////////////////////////////
    public ShortcutsReadModeView(Context context)
    {
        super(context);
    }

    public ShortcutsReadModeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShortcutsReadModeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    ////////////////////////////
    /// Getter & Setter methods
    ///////////////////////////

    /**
     * Obtains View margin from bottom
     */
    private int getMarginBottom()
    {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Layout params without margins count as a 0 bottom margin.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    public void attachToListView(ListViewScrollDetectorImpl listView)
    {
        if (listView != null){
            listView.setOnShortcutsScrollListener(this);
        }
    }

    /**
     * Show the ShortcutsBar
     */
    public void show()
    {
        // Always animated and never forced, so repeated calls in the same state do nothing.
        animateVisibility(true, true, false);
    }

    /**
     * Hide the ShortcutsBar
     */
    public final void hideBar()
    {
        animateVisibility(false, true, false);
    }

    /**
     * Returns if ShortcutsBar is shown at current moment
     */
    public final boolean isShortcutsVisible()
    {
        return shown;
    }

    //////////////////////////
    /// Layout methods
    ///////////////////////

    /**
     * Animate the visibility of the shortcuts bar
     *
     * @param visible Whether it is animated to visible or invisible
     * @param animate Whether it should be animated
     * @param force Whether to apply even if the visibility did not change
     */
    public final void animateVisibility(final boolean visible, final boolean animate, final boolean force)
    {
        // Does nothing when the state is unchanged, unless forced.
        if (this.isShortcutsVisible() != visible || force)
        {
            // Set before the height check, so a deferred animation already counts as shown or
            // hidden.
            shown = visible;
            final int height = getHeight();
            // A height of 0 means the view is not laid out yet, so the move is retried before the
            // next draw.
            if (height == 0 && !force)
            {
                // Not laid out yet: retry before the next draw
                final ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive())
                {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                    {

                        @Override
                        public boolean onPreDraw()
                        {
                            ViewTreeObserver currentVto = getViewTreeObserver();
                            if (currentVto.isAlive())
                            {
                                // Removed so the retry runs only once.
                                currentVto.removeOnPreDrawListener(this);
                            }
                            // force is required because shown already equals visible and would
                            // otherwise stop the retry.
                            animateVisibility(visible, animate, true);
                            // Returning true lets the current draw go ahead.
                            return true;
                        }

                    });
                    return;
                }
            }

            // If we should animate, animate
            int translationY = visible ? 0 : height + getMarginBottom();
            if (animate)
            {
                ViewCompat.animate(this)
                        .setInterpolator(translationInterpolator)
                        .setDuration(200)
                        .translationY(translationY);
            }
            else
            {
                setTranslationY(translationY);
            }

        }
    }


    /**
     * Listener to hide the ShortcutsBar on scroll
     */
    @Override
    public void onShortcutsHide()
    {
        this.hideBar();
    }

    /**
     * Listener to show the ShortcutsBar on scroll
     */
    @Override
    public void onShortcutsShow()
    {
        this.show();
    }
}
