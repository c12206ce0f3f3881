/*
 * Resolves theme colors at call time. Each theme getter asks EventsManager whether an event is
 * current, then reads from CurrentEventConfigurationProvider if one is and from
 * AppConfigurationProvider if not. A stored value of 0 means unset, and several getters then fall
 * back to the primary or primary foreground color, so the secondary, note and notification colors
 * are derived from those two. Pure helpers scale a color's alpha and pick a readable text color
 * from a background's luminance. setColoredText and setCursorDrawableColor apply these colors to
 * views.
 */
package com.sollezo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.EventsManager;

import java.lang.reflect.Field;

public class ColorUtils {
    /**
     * Color.TRANSPARENT is 0, the same value the getters below treat as "not configured", so a
     * configured fully transparent color cannot be told apart from a missing one.
     */
    public static final int TRANSPARENT_COLOR = Color.TRANSPARENT;
    public static final int WHITE_COLOR = Color.WHITE;
    public static final int LIGHT_GRAY_COLOR = Color.LTGRAY;
    public static final int DARK_GRAY_COLOR = Color.DKGRAY;
    /**
     * These strings begin with '#', so the String overload of
     * getMatchingForegroundColorForBackgroundColor parses them with Color.parseColor.
     */
    public static final String DEFAULT_PRIMARY_COLOR = "#005461";
    public static final String DEFAULT_PRIMARY_FOREGROUND_COLOR = "#ffffff";
    public static final String DEFAULT_EVENTS_LIST_BACKGROUND_COLOR = "#EDEDED";
    public static final String DEFAULT_EVENT_PRIMARY_COLOR = "#005461";
    public static final String DEFAULT_EVENT_PRIMARY_FOREGROUND_COLOR = "#ffffff";

    /**
     * Returns the given color with the requested opacity level.
     *
     * @param color color
     * @param opacity percentage of opacity (from 0f to 1f)
     *
     * @return color with opacity
     */

    public static int getColorWithAlpha(int color, float opacity) {
        // The opacity multiplies the color's existing alpha rather than replacing it. For example,
        // opacity 0.5 on an opaque color gives round(0.5 * 255) = 128, while 0.5 on a color whose
        // alpha is already 100 gives 50; the RGB channels are kept.
        return Color.argb(
                Math.round(opacity*Color.alpha(color)),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * Accepts either a "#RRGGBB"/"#AARRGGBB" string or a decimal integer string such as the result
     * of Integer.toString(color). Malformed input makes Color.parseColor or Integer.parseInt
     * throw.
     */
    public static int getMatchingForegroundColorForBackgroundColor(String backgroundColorString) {
        int backgroundColorToParse = 0;
        // A null string leaves the value at 0, which has luminance 0 and so yields
        // LIGHT_GRAY_COLOR.
        if (backgroundColorString != null) {
            if (backgroundColorString.startsWith("#")) {
                backgroundColorToParse = Color.parseColor(backgroundColorString);
            } else {
                // Any string without a leading '#' must be a signed decimal int; negative values
                // are normal here because opaque ARGB colors exceed Integer.MAX_VALUE as unsigned
                // numbers.
                backgroundColorToParse = Integer.parseInt(backgroundColorString);
            }
        }
        return getMatchingForegroundColorForBackgroundColor(backgroundColorToParse);
    }

    /**
     * Returns a foreground color (dark gray, black, white or light gray)
     * depending on the relative luminance of the given color.
     *
     * @param backgroundColor background color
     * @return a color matching the given background color
     */
    public static int getMatchingForegroundColorForBackgroundColor(int backgroundColor) {

        float luminance = 0;

        // relative luminance = 0.2126 * R + 0.7152 * G + 0.0722 * B

        float red = Color.red(backgroundColor) / 255f;
        float green = Color.green(backgroundColor) / 255f;
        float blue = Color.blue(backgroundColor) / 255f;

        // Alpha is ignored and the weights are applied directly to the 0..1 channel values. For
        // the default primary #005461: G = 84/255 ≈ 0.329 and B = 97/255 ≈ 0.380, so luminance ≈
        // 0.7152·0.329 + 0.0722·0.380 ≈ 0.263.
        luminance = 0.2126f * red + 0.7152f * green + 0.0722f * blue;

        // The bands are checked from brightest down. Above 0.9 (near white) gives dark gray,
        // 0.65–0.9 gives black, 0.1–0.65 gives white (so the 0.263 above gets white), and 0.1 or
        // below (near black) gives light gray.
        if (luminance > 0.9f) {
            return DARK_GRAY_COLOR;
        } else if (luminance > 0.65f) {
            return Color.BLACK;
        } else if (luminance > 0.1f) {
            return WHITE_COLOR;
        } else {
            return LIGHT_GRAY_COLOR;
        }
    }
    /**
     * Returns note color.
     *
     * @return note color
     */
    public static int getNoteColor() {
        // Uses the secondary color unless it equals the primary color, which also happens when no
        // secondary is configured because getSecondaryColor() then returns the primary. In that
        // case the primary foreground color is used, so notes stay visible on a primary
        // background.
        int noteColor = getSecondaryColor();
        if (noteColor == getPrimaryColor()) {
            noteColor = getPrimaryForegroundColor();
        }
        return noteColor;
    }


    /**
     * Returns notification action color.
     *
     * @return notification action color.
     */
    public static int getNotificationActionColor() {
        int notificationActionColor = 0;

        // With no current event the app-wide configuration is used; otherwise the event's own
        // configuration is used. The same split is repeated in every getter below.
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            notificationActionColor = AppConfigurationProvider.getNotificationActionColor();
        } else {
            notificationActionColor = CurrentEventConfigurationProvider.getNotificationActionColor();
        }

        // An unset (0) action color falls back to the primary color.
        if (notificationActionColor == 0) {
            notificationActionColor = getPrimaryColor();
        }

        return notificationActionColor;
    }

    /**
     * Returns notification background color.
     *
     * @return notification background color.
     */
    public static int getNotificationBackgroundColor() {

        int notificationColor = 0;

        if (EventsManager.getInstance().getCurrentEvent() == null) {
            notificationColor = AppConfigurationProvider.getNotificationBackgroundColor();
        } else {
            notificationColor = CurrentEventConfigurationProvider.getNotificationBackgroundColor();
        }

        // There is no fallback here, so 0 (transparent) is returned when nothing is configured.
        return notificationColor;
    }

    /**
     * Returns notification text color.
     *
     * @return notification text color.
     */
    public static int getNotificationTextColor() {
        int notificationTextColor = 0;
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            notificationTextColor = AppConfigurationProvider.getNotificationTextColor();
        } else {
            notificationTextColor = CurrentEventConfigurationProvider.getNotificationTextColor();
        }
        // An unset text color defaults to white.
        if (notificationTextColor == 0) {
            notificationTextColor = WHITE_COLOR;
        }
        return notificationTextColor;
    }

    /**
     * Returns primary color.
     *
     * @return primary color
     */
    public static int getPrimaryColor() {
        int primaryColor = 0;

        if (EventsManager.getInstance().getCurrentEvent() == null) {
            primaryColor = AppConfigurationProvider.getPrimaryColor();
        } else {
            primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
        }
        // Returns the configured value as is, including 0 when unconfigured; other getters rely on
        // this value as their fallback.
        return primaryColor;
    }

    /**
     * Returns primary color of text when containing background color.
     *
     * @return primary foreground color
     */
    public static int getPrimaryForegroundColor() {
        int primaryForegroundColor = 0;

        if (EventsManager.getInstance().getCurrentEvent() == null) {
            primaryForegroundColor = AppConfigurationProvider.getPrimaryForegroundColor();
        } else {
            primaryForegroundColor = CurrentEventConfigurationProvider.getEventPrimaryForegroundColor();
        }

        return primaryForegroundColor;
    }

    /**
     * Returns primary theme title color.
     *
     * @return primary title color.
     */
    public static int getPrimaryTitleColor() {
        int primaryTitleColor = 0;

        if (EventsManager.getInstance().getCurrentEvent() == null) {
            primaryTitleColor = AppConfigurationProvider.getPrimaryTitleColor();
        } else {
            primaryTitleColor = CurrentEventConfigurationProvider.getEventPrimaryTitleColor();
        }

        return primaryTitleColor;
    }

    /**
     * Returns secondary color.
     *
     * @return secondary color
     */
    public static int getSecondaryColor() {
        // Passing false means an unset secondary color falls back to the primary color rather than
        // the primary foreground color.
        return getSecondaryColor(false);
    }

    /**
     * Returns secondary foreground color.
     *
     * @return secondary foreground color
     */
    public static int getSecondaryForegroundColor() {
        // Passing false means that, when no secondary pair is configured, the primary foreground
        // color is returned instead of a luminance-matched color.
        return getSecondaryForegroundColor(false);
    }

    /**
     * Sets the text of the view, colored with the primary color up to and including
     * the first '|' and with the secondary color after it.
     *
     * @param view text view
     * @param text text to color
     */
    public static void setColoredText(TextView view, String text) {
        if (view == null) {
            return;
        }

        if (text == null) {
            return;
        }

        Spannable spannable = new SpannableString(text);

        // The '|' itself stays visible and takes the primary color. For "Live|Stage", indexOf
        // gives 4, so "Live|" (0..5) is primary and "Stage" (5..10) is secondary. A trailing '|'
        // leaves the secondary span empty, and an empty text gets an empty primary span.
        if (text.contains("|")) {
            spannable.setSpan(new ForegroundColorSpan(getPrimaryColor()),
                    0, text.indexOf("|") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getSecondaryColor()),
                    text.indexOf("|") + 1,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }


    /**
     * Sets cursor drawable color for EditText.
     *
     * @param editText editText
     * @param color color
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            int drawable;
            // Reads TextView's private cursor resource id by reflection, because the cursor
            // drawable is not reachable through the public API used here.
            Field drawableField = TextView.class.getDeclaredField("mCursorDrawableRes");
            drawableField.setAccessible(true);
            drawable = drawableField.getInt(editText);

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            // The editor object can be null for a TextView that is not editable, and there is then
            // no cursor to recolor.
            if (editor == null) {
                return;
            }
            Class editorClass = editor.getClass();
            Field drawableFieldEditor = editorClass.getDeclaredField("mCursorDrawable");
            drawableFieldEditor.setAccessible(true);

            // The editor's mCursorDrawable field is set to a two-element array. Each slot gets its
            // own drawable instance so that tinting one does not depend on sharing state with the
            // other.
            Drawable[] drawables = new Drawable[2];
            Context context = editText.getContext();
            drawables[0] = ContextCompat.getDrawable(context, drawable);
            drawables[1] = ContextCompat.getDrawable(context, drawable);
            if (drawables[0] != null) {
                // SRC_IN keeps the drawable's shape and alpha but replaces its pixels with the
                // given color.
                drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            if (drawables[1] != null) {
                drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            // Any failure along the way, such as a missing field on a platform version, is
            // swallowed, leaving the cursor unchanged.
            drawableFieldEditor.set(editor, drawables);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Returns secondary color.
     *
     * @param returnForegroundColor if foreground color is required to fill a primary color
     * @return secondary color
     */
    public static int getSecondaryColor(boolean returnForegroundColor) {
        int secondaryColor = 0;

        if (EventsManager.getInstance().getCurrentEvent() == null) {
            secondaryColor = AppConfigurationProvider.getSecondaryColor();
        } else {
            secondaryColor = CurrentEventConfigurationProvider.getEventSecondaryColor();
        }

        // The flag only matters when no secondary color is configured: true falls back to the
        // primary foreground color (for use on a primary background), and false falls back to the
        // primary color.
        if (secondaryColor == 0) {
            if (returnForegroundColor) {
                secondaryColor = getPrimaryForegroundColor();
            } else {
                secondaryColor = getPrimaryColor();
            }
        }
        return secondaryColor;
    }

    /**
     * Returns secondary foreground color.
     *
     * @param returnMatchingForegroundColor if foreground matching color is required.
     * @return secondary foreground color
     */
    public static int getSecondaryForegroundColor(boolean returnMatchingForegroundColor) {
        int secondaryForegroundColor = 0;
        int secondaryColor = 0;

        if (EventsManager.getInstance().getCurrentEvent() == null) {
            secondaryColor = AppConfigurationProvider.getSecondaryColor();
        } else {
            secondaryColor = CurrentEventConfigurationProvider.getEventSecondaryColor();
        }

        if (EventsManager.getInstance().getCurrentEvent() == null) {
            secondaryForegroundColor = AppConfigurationProvider.getSecondaryForegroundColor();
        } else {
            secondaryForegroundColor = CurrentEventConfigurationProvider.getEventSecondaryForegroundColor();
        }

        // The secondary pair is used only when both the secondary color and its foreground are
        // configured (non-zero). If either is missing, the configured foreground is discarded even
        // when it is set.
        boolean fillsPrimary = (secondaryColor != 0 && secondaryForegroundColor != 0);

        if (!fillsPrimary) {
            // The contrast color is computed against the primary foreground color, not the primary
            // color. For a white primary foreground, luminance 1.0 gives dark gray. It is then
            // overwritten below unless the caller asked for the matching color.
            secondaryForegroundColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(getPrimaryForegroundColor());

            if (!returnMatchingForegroundColor) {
                secondaryForegroundColor = ColorUtils.getPrimaryForegroundColor();
            }
        }

        return secondaryForegroundColor;
    }
}
