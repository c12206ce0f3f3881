/*
 * Reads the action bar and status bar heights in pixels from the theme and system resources, and
 * recolors an Activity's contextual action-mode bar.
 */
package com.sollezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.appcompat.widget.ActionBarContextView;

import com.sollezo.R;

public class ActionBarUtils {

    public static int getActionBarSize(Context context) {
        final TypedValue typedValue = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize. Otherwise the dimension is
        // converted to pixels using the current display metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimen is not found, so the height then stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setActionBarBackgroundColor(Context context) {
        if (context == null) return;
        // The Context must be an Activity whose decor view holds action_mode_bar. A failed cast or
        // a missing view only logs a stack trace.
        try {
            ((Activity) context).getWindow().setStatusBarColor(Color.TRANSPARENT);
            ((ActionBarContextView) ((Activity) context).getWindow().getDecorView().
                    findViewById(R.id.action_mode_bar)).setBackgroundColor(ColorUtils.getSecondaryColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
