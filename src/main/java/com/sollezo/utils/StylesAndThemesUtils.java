/*
 * Applies the app's colors, fonts and themes to activity chrome. This covers the drawer or up
 * indicator, a transparent status bar with toolbar padding, dialog theme wrappers, the light or
 * dark base style and the styled toolbar title. Colors come from ColorUtils and the font style
 * from ApplicationManager. The font style name picks both an integer resource for the title size
 * and a font asset file. Every method is static and works on whatever Context or Activity is
 * passed in.
 */
package com.sollezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.sollezo.ApplicationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.main.BaseActivity;
import com.sollezo.main.EventsListActivity;
import com.sollezo.main.MainActivity;
import com.sollezo.widget.TypefaceSpan;
import com.google.android.material.appbar.AppBarLayout;

public class StylesAndThemesUtils {

    @SuppressWarnings("deprecation")
    public static void configureDrawerIndicatorVisibility(Context context, boolean showDrawerIndicator) {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            if (mainActivity.getDrawerToggle() != null) {
                mainActivity.getDrawerToggle().setDrawerIndicatorEnabled(showDrawerIndicator);
            }
            if (!showDrawerIndicator) {
                configureHomeAsUpIconInActionBar(context);
            }
        }
        else if (context instanceof EventsListActivity) {
            ((BaseActivity) context).showToolbarNavigationIcon(!showDrawerIndicator);
        }
    }

    /**
     * The context must be an AppCompatActivity with a support action bar. The back-arrow vector is
     * tinted with the primary foreground color, and the SRC_ATOP filter applies that color again
     * over the drawable.
     */
    public static void configureHomeAsUpIconInActionBar(Context context) {
        Drawable upArrowDrawable = ImageUtils.getVectorDrawableWithColor(context.getResources(), R.drawable.abc_ic_ab_back_mtrl_am_alpha, ColorUtils.getPrimaryForegroundColor());
        upArrowDrawable.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity)context).getSupportActionBar().setHomeAsUpIndicator(upArrowDrawable);
    }

    public static void configureStatusBar(Activity activity, Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // With a transparent status bar the toolbar draws behind it, and top padding equal to the
        // status bar height keeps the toolbar content below it. getDimension returns pixels, which
        // are used here as end padding.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        int statusBarHeight = ActionBarUtils.getStatusBarHeight(activity);
        int actionBarHeight = ActionBarUtils.getActionBarSize(activity);
        int endMarginDp = (int) activity.getResources().getDimension(R.dimen.status_bar_margin_end);
        toolbar.setPadding(0, statusBarHeight, endMarginDp, 0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        if (params != null) {
            // The toolbar grows by the status bar height; for example, a 56 px action bar plus a
            // 24 px status bar gives 80 px.
            params.height = actionBarHeight + statusBarHeight;
        }
    }

    public static ContextThemeWrapper getAlertDialogTheme (Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
    }

    /**
     * Every call also sets AppCompatDelegate's default night mode to follow the system. A
     * night-mode context gets DefaultDark at once. Otherwise the style depends on the primary
     * color, and any exception leaves DefaultLight.
     */
    public static int getApplicationStyle (boolean isNightModeContext) {
        int style = R.style.DefaultLight;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        try {
            if (isNightModeContext) {
                return R.style.DefaultDark;
            }
            String appType = AppConfigurationProvider.getAppType();
            int primaryColor = ColorUtils.getPrimaryColor();
            String primary = Integer.toHexString(primaryColor);
            if (primary.length() > 0 && appType != null) {
                // toHexString of an opaque ARGB color such as 0xFF3366CC is "ff3366cc"; dropping
                // the first two characters removes the alpha and gives "#3366cc".
                String hexColor = "#" + Integer.toHexString(primaryColor).substring(2);
                int color = ColorUtils.getMatchingForegroundColorForBackgroundColor(hexColor);
                // When the matching foreground is black or dark gray the light style is used; any
                // other foreground selects the dark style.
                if (color == Color.BLACK || color == Color.DKGRAY) {
                    style = R.style.DefaultLight;
                }
                else {
                    style = R.style.DefaultDark;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return style;
    }

    /**
     * Null, empty or the literal string "null" yields an empty title. Otherwise the text is
     * wrapped in an HTML font tag in the primary foreground color, then given a size and,
     * optionally, a custom typeface.
     */
    public static SpannableString getEventToolBarTitle(Context context, CharSequence input) {
        if (input == null || input.equals("null") || input.equals("")) {
            return new SpannableString("");
        }
        int fontColor = ColorUtils.getPrimaryForegroundColor();
        String foregroundColor = "#" + Integer.toHexString(fontColor).substring(2);
        Spanned ss = Html.fromHtml("<font color='" + foregroundColor + "'>" + input + "</font>");
        String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
        SpannableString s = new SpannableString(ss);

        // getResourcesInteger returns a resource id, with 0 meaning not found, so an unknown font
        // style falls back to the Default height resource.
        int defaultHeightStyle = Utils.getResourcesInteger("action_bar_text_height_".concat(fontStyle));
        if (defaultHeightStyle == 0) {
            defaultHeightStyle = Utils.getResourcesInteger("action_bar_text_height_Default");
        }
        // The resource value is read as sp and converted to pixels; for example, 18 sp on a
        // display with a font scale of 2 becomes 36 px.
        int defaultHeightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(defaultHeightStyle), context.getResources().getDisplayMetrics());
        AbsoluteSizeSpan absoluteSpanSizeSpan = new AbsoluteSizeSpan(defaultHeightInPx);
        s.setSpan(absoluteSpanSizeSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Any style other than Default loads fonts/normal<style>.ttf, so "Bold" gives
        // fonts/normalBold.ttf. If loading throws, the title keeps only its color and size.
        if (!fontStyle.equals("Default")) {
            try {
                TypefaceSpan typefaceSpan = new TypefaceSpan(context, "fonts/normal" + fontStyle + ".ttf");
                s.setSpan(typefaceSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public static ContextThemeWrapper getProgressDialogTheme (Context context) {
        return new ContextThemeWrapper(context, R.style.DialogStyle);
    }
}
