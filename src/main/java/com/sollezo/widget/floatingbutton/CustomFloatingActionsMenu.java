/*
 * An expanding menu of floating buttons that hides and shows on scroll, the same way the single
 * custom button does. It also keeps a favourite button and a note button, each with a boolean
 * state that sets its icon tint and title. Callers store a button, set its state, then call the
 * matching update method to restyle it. Every button passed to addButton is also recorded in
 * floatingButtons, so clearButtons and reset can take them all out again. Scroll callbacks pass
 * the new visibility to configureBackground after moving the menu.
 */
package com.sollezo.widget.floatingbutton;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.interfaces.FloatingMenuScrollListener;
import com.sollezo.utils.ColorUtils;
import com.sollezo.widget.floatingbutton.library.FloatingActionButton;
import com.sollezo.widget.floatingbutton.library.FloatingActionsMenu;
import com.sollezo.widget.scrollview.ListViewScrollDetectorImpl;

import java.util.ArrayList;

public class CustomFloatingActionsMenu extends FloatingActionsMenu implements FloatingMenuScrollListener {

    /**
     * Mirrors the buttons passed to addButton, and clearButtons walks this list to remove them.
     * The field is public and can be reassigned, so its readers check for null.
     */
    public ArrayList<FloatingActionButton> floatingButtons = new ArrayList<>();
    /**
     * Kept apart from the list so the update methods can restyle this button in place. A null
     * value makes updateFavoriteFloatingMenuButton do nothing.
     */
    public FloatingActionButton favoriteFloatingMenuButton;
    public FloatingActionButton noteFloatingMenuButton;

    /**
     * A shared easing curve for the 200 ms show and hide animations.
     */
    public final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Every constructor sets this to true, to match an untranslated menu.
     */
    public boolean visible;
    /**
     * Kept so the update methods can load icon drawables from resources.
     */
    public Context context;

    //Variable to control if we have the resources mentioned in the variable name
    public boolean favoriteFloatingMenuButtonState;
    public boolean noteFloatingMenuButtonState;

    public CustomFloatingActionsMenu(Context context) {
        super(context);
        this.context = context;
        visible = true;
    }

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        visible = true;
    }

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        visible = true;
    }

    /**
     * Only buttons added through this override are tracked. Buttons added any other way are not
     * removed by clearButtons.
     */
    @Override
    public void addButton(FloatingActionButton button) {
        super.addButton(button);
        floatingButtons.add(button);
    }

    private FloatingActionButton getFavoriteFloatingMenuButton() {
        return favoriteFloatingMenuButton;
    }

    /**
     * Returns 0 unless the parent gives MarginLayoutParams, so a hidden menu moves by its height
     * plus any bottom margin.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    private FloatingActionButton getNoteFloatingMenuButton() {
        return noteFloatingMenuButton;
    }

    /**
     * Static entry point that the deferred pre-draw listener uses to run animateVisibility again.
     */
    public static void applyVisibility(final CustomFloatingActionsMenu menu, final boolean visible, final boolean animate, boolean ignoreViewGroup) {
        menu.animateVisibility(visible, animate, ignoreViewGroup);
    }

    /**
     * A null detector is ignored. The initial show passes true so it runs even though visible
     * already starts as true.
     */
    public void attachToListView(ListViewScrollDetectorImpl dectectorImpl) {
        if (dectectorImpl == null) return;

        // Create callback on floating button scroll
        dectectorImpl.setOnFloatingMenuScrollListener(this);

        // This line is required to initialize floating button position
        dectectorImpl.getOnFloatingMenuScrollListener().onFloatingMenuShow(true);
    }

    public boolean getFavoriteFloatingMenuButtonState() {
        return favoriteFloatingMenuButtonState;
    }

    public ArrayList<FloatingActionButton> getListOfFloatingButtons() {
        // Returns a new empty list when the field is null. Otherwise it returns the live list, so
        // changes the caller makes also change the menu's own tracking.
        return floatingButtons == null ? new ArrayList<>() : floatingButtons;
    }

    public boolean getNoteFloatingMenuButtonState() {
        return noteFloatingMenuButtonState;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onFloatingMenuHide() {
        hide(true);
        configureBackground(false);
    }

    @Override
    public void onFloatingMenuShow(boolean isInitializing) {
        // isInitializing is passed as ignoreViewGroup, so the first call skips both the
        // unchanged-state guard and the wait for a measured height.
        show(true, isInitializing);
        configureBackground(true);
    }

    /**
     * Puts the menu back to an empty state: no stored buttons, both states false, and visible
     * true.
     */
    public void reset() {

        favoriteFloatingMenuButton = null;
        noteFloatingMenuButton = null;

        this.visible = true;

        // This has to run while floatingButtons still holds the old buttons. If the list were
        // replaced first, the old buttons would stay in the menu.
        this.clearButtons();

        floatingButtons = new ArrayList<>();

        noteFloatingMenuButtonState = false;
        favoriteFloatingMenuButtonState = false;

    }

    public void setFavoriteFloatingMenuButton(FloatingActionButton floatingMenuButton) {
        this.favoriteFloatingMenuButton = floatingMenuButton;
    }

    public void setFavoriteFloatingMenuButtonState(boolean resourcesAvailable) {
        this.favoriteFloatingMenuButtonState = resourcesAvailable;
    }

    public void setNoteFloatingMenuButton(FloatingActionButton floatingMenuButton) {
        this.noteFloatingMenuButton = floatingMenuButton;
    }

    public void setNoteFloatingMenuButtonState(boolean resourcesAvailable) {
        this.noteFloatingMenuButtonState = resourcesAvailable;
    }

    public final void hide(boolean animate) {
        animateVisibility(false, animate, false);
    }

    /**
     * Restyles the stored favourite button from its state. When the state is true, it uses the
     * "on" icon, the event's favourite highlight colour and the "unfavorite" title. When false, it
     * uses the "off" icon, the primary colour and the "favorite" title. Set the state before
     * calling this.
     */
    public void updateFavoriteFloatingMenuButton() {
        FloatingActionButton floatingActionButton = getFavoriteFloatingMenuButton();
        if (floatingActionButton == null) return;

        String iconTitle;
        int iconId, iconBackgroundColor;

        if (favoriteFloatingMenuButtonState) {
            iconId = R.drawable.action_myplan_on;
            iconBackgroundColor = CurrentEventConfigurationProvider.getFavoriteHighlightColor();
            iconTitle = LocalizationManager.getString("unfavorite");
        } else {
            iconId = R.drawable.action_myplan_off;
            iconBackgroundColor = ColorUtils.getPrimaryColor();
            iconTitle = LocalizationManager.getString("favorite");
        }

        floatingActionButton.setTitle(iconTitle);
        Drawable drawable = context.getResources().getDrawable(iconId);
        // SRC_IN paints the chosen colour only over the icon's drawn pixels, so the icon keeps its
        // shape.
        drawable.setColorFilter(iconBackgroundColor, PorterDuff.Mode.SRC_IN);
        floatingActionButton.setIconDrawable(drawable);

        setFavoriteFloatingMenuButton(floatingActionButton);

        // A new title can change the size of the label, so the menu is laid out again.
        requestLayout();
    }

    /**
     * Both branches use the same drawable. With a note present, the button gets the note highlight
     * colour and the "view_note" title. Without one, it gets the primary colour and the
     * "add_a_note" title.
     */
    public void updateNoteFloatingMenuButton() {

        FloatingActionButton floatingActionButton = getNoteFloatingMenuButton();
        if (floatingActionButton == null) return;

        String iconTitle;
        int iconId;
        int iconBackgroundColor;

        if (noteFloatingMenuButtonState) {
            iconId = R.drawable.menu_icons_notes_normal;
            iconBackgroundColor = CurrentEventConfigurationProvider.getNoteHighlightColor();
            iconTitle = LocalizationManager.getString("view_note");

        } else {
            iconId = R.drawable.menu_icons_notes_normal;
            iconBackgroundColor = ColorUtils.getPrimaryColor();
            iconTitle = LocalizationManager.getString("add_a_note");
        }

        floatingActionButton.setTitle(iconTitle);
        Drawable drawable = context.getResources().getDrawable(iconId);
        drawable.setColorFilter(iconBackgroundColor, PorterDuff.Mode.SRC_IN);
        floatingActionButton.setIconDrawable(drawable);

        setNoteFloatingMenuButton(floatingActionButton);

        requestLayout();
    }

    /**
     * Takes each tracked button out of the menu through the superclass removeButton, then empties
     * the list. A null list does nothing.
     */
    public final void clearButtons() {
      if (floatingButtons == null) return;
       for (FloatingActionButton button : floatingButtons) {
           removeButton(button);
       }
       // The list is cleared after the loop ends, because removing items while iterating would
       // throw ConcurrentModificationException.
       floatingButtons.clear();
    }

    public final void show(boolean animate, boolean ignoreViewGroup) {
        animateVisibility(true, animate, ignoreViewGroup);
    }

    /**
     * Example: height 120 and bottom margin 16 give a hidden translationY of 136, and shown is 0.
     * If the observer is not alive, the code goes on with height 0, so hiding moves the menu by
     * the margin only.
     */
    public final void animateVisibility(final boolean visible, final boolean animate, final boolean ignoreViewGroup) {
        if (this.visible != visible || ignoreViewGroup) {
            this.visible = visible;
            final int height = getHeight();

            // Height 0 means the menu is not laid out yet, so the move waits for the first
            // pre-draw. When ignoreViewGroup is true, height 0 is used as it is.
            if (height == 0 && !ignoreViewGroup) {
                ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                // The listener detaches itself so the deferred change runs once.
                                currentVto.removeOnPreDrawListener(this);
                            }
                            applyVisibility(CustomFloatingActionsMenu.this, visible, animate, true);
                            return true;
                        }
                    });
                    // visible is already set here, so a repeat call before drawing is skipped. The
                    // deferred call gets past the guard by passing true.
                    return;
                }
            }

            int translationY = visible ? 0 : height + getMarginBottom();
            if (animate) {
                ViewCompat.animate(this).setInterpolator(interpolator).setDuration(200).translationY(translationY);
            } else {
                setTranslationY(translationY);
            }
        }
    }
}
