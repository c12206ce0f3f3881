/*
 * A floating action button that slides down out of view and back when it receives scroll
 * callbacks. attachToListView registers it as the detector's listener and at once calls
 * onFloatingMenuShow(true), so the button is positioned before any scroll happens. The visible
 * field holds the current state, and hide and show both go through animateVisibility. To hide, the
 * button is translated down by its height plus its bottom margin; to show, it is translated back
 * to zero. If the view has not been measured yet, the change waits for a one-shot pre-draw
 * listener, which calls back in through applyVisibility with ignoreViewGroup set.
 */
package com.sollezo.widget.floatingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

import com.sollezo.interfaces.FloatingMenuScrollListener;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;
import com.sollezo.widget.scrollview.ListViewScrollDetectorImpl;

public class CustomFloatingActionButton extends FloatingActionButton implements FloatingMenuScrollListener {

  /**
   * One shared easing curve, so every show and hide speeds up and slows down the same way.
   */
  public final Interpolator interpolator = new AccelerateDecelerateInterpolator();

  /**
   * Starts true to match an untranslated view. animateVisibility compares against it to skip
   * requests that would not change anything.
   */
  public boolean visible = true;

  public CustomFloatingActionButton(Context context) {
    super(context);
  }

  public CustomFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Reads the margin only when the parent supplies MarginLayoutParams. Otherwise it returns 0, and
   * a hidden button moves by its height alone.
   */
  private int getMarginBottom() {
    int marginBottom = 0;
    final ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
    }
    return marginBottom;
  }

  /**
   * Static entry point that the deferred pre-draw listener uses to run animateVisibility again on
   * this button.
   */
  public static void applyVisibility(final CustomFloatingActionButton button, final boolean visible, final boolean animate, boolean ignoreViewGroup) {
    button.animateVisibility(visible, animate, ignoreViewGroup);
  }

  /**
   * A null detector is ignored. Passing isInitializing as true makes the first show run even
   * though visible already starts as true.
   */
  public void attachToListView(ListViewScrollDetectorImpl dectectorImpl) {
    if (dectectorImpl == null) return;

    // Create callback on floating button scroll
    dectectorImpl.setOnFloatingMenuScrollListener(this);

    // This line is required to initialize floating button position
    dectectorImpl.getOnFloatingMenuScrollListener().onFloatingMenuShow(true);
  }

  public boolean isVisible() {
    return visible;
  }

  @Override
  public void onFloatingMenuHide() {
    hide(true);
  }

  @Override
  public void onFloatingMenuShow(boolean isInitializing) {
    show(true, isInitializing);
  }

  public final void hide(boolean animate) {
    animateVisibility(false, animate, false);
  }

  public final void show(boolean animate, boolean ignoreViewGroup) {
    animateVisibility(true, animate, ignoreViewGroup);
  }

  /**
   * Example: height 56 and bottom margin 16 give a hidden translationY of 72, and shown is always
   * 0. If the ViewTreeObserver is not alive, the code falls through with height 0, so hiding moves
   * the button by the margin only.
   */
  public final void animateVisibility(final boolean visible, final boolean animate, final boolean ignoreViewGroup) {
    if (this.visible != visible || ignoreViewGroup) {
      this.visible = visible;
      final int height = getHeight();

      // A height of 0 means the view is not laid out yet, so the move is put off until the first
      // pre-draw. When ignoreViewGroup is true, height 0 is accepted and used as it is.
      if (height == 0 && !ignoreViewGroup) {
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
          vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
              ViewTreeObserver currentVto = getViewTreeObserver();
              if (currentVto.isAlive()) {
                // The listener removes itself so that the deferred change runs only once.
                currentVto.removeOnPreDrawListener(this);
              }
              applyVisibility(CustomFloatingActionButton.this, visible, animate, true);
              // Returning true lets the pending frame draw.
              return true;
            }
          });
          // visible is already updated here, so a repeat call made before the draw is stopped by
          // the guard. The listener passes ignoreViewGroup as true to get past that guard.
          return;
        }
      }

      int translationY = visible ? 0 : height + getMarginBottom();
      if (animate) {
        // Animates to the target over 200 ms. The non-animated branch below jumps straight to the
        // same value.
        ViewCompat.animate(this).setInterpolator(interpolator).setDuration(200).translationY(translationY);
      } else {
        setTranslationY(translationY);
      }
    }
  }
}
