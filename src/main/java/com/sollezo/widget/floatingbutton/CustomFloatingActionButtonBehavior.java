/*
 * A CoordinatorLayout behavior that lifts the button above a Snackbar while the Snackbar is
 * showing, by setting the button's translationY from the Snackbar's position.
 */
package com.sollezo.widget.floatingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.jetbrains.annotations.NotNull;

public class CustomFloatingActionButtonBehavior extends CoordinatorLayout.Behavior<CustomFloatingActionButton> {

    public CustomFloatingActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NotNull CoordinatorLayout parent, @NotNull CustomFloatingActionButton child, @NotNull View dependency) {
        // Only Snackbar layouts are treated as dependencies, so only they trigger
        // onDependentViewChanged.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NotNull CoordinatorLayout parent, CustomFloatingActionButton child, View dependency) {
        // Example: a Snackbar 48 tall at translation 0 gives -48, which lifts the button 48 px. As
        // the Snackbar slides out to a translation of 48, the value reaches 0. min never lets the
        // value go above 0, so the button never moves below its laid-out spot.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
