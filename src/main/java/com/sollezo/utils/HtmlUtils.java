/*
 * Prepares HTML descriptions for display in a TextView. bindHtmlToTextView calls
 * buildHtmlSpannable, which first rewrites the text in getStringToSupportedHtmlFormat (100% width
 * before every "src=", a font-size taken from an integer resource, "*" selectors turned into
 * "body"), then strips the first style block in removeStyleFromDescription, and finally parses it
 * with Html.fromHtml using an image parser tied to the view and a custom tag handler. If that
 * throws, a second attempt runs with base64 data prefixes removed, and as a last resort the raw
 * text is shown.
 */
package com.sollezo.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.sollezo.ApplicationManager;
import com.sollezo.widget.HtmlToTextViewTagHandler;
import com.sollezo.widget.images.URLImageParser;

import java.util.regex.Pattern;

/**
 * Convenience class for handling HTML related tasks.
 */
public class HtmlUtils {

    /**
     * Sets the image widths correctly, so that huge images can be resized correctly.
     *
     * @param input The text
     * @return The fixed HTML
     */
    public static String addImageWidths(String input) {
        StringBuilder html = new StringBuilder(input);

        try {
            int counter = 0;
            int secondCounter = 0;

            // The search runs on the unchanged input while inserts go into the builder, so each
            // earlier insert shifts later positions by 13, the length of the inserted text.
            // Example: "src=" found at 5 and 20 in the input is inserted at 5, then at 20 + 13 =
            // 33.
            while (counter != -1) {
                counter = input.indexOf("src=", counter + 1);
                if (counter != -1) {
                    html.insert(counter + (secondCounter * 13), "width=\"100%\" ");
                }
                secondCounter++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }

        return html.toString();
    }

    public static SpannableStringBuilder buildHtmlSpannable(Context context, String description, TextView tvView) {
        String result;

        result = getStringToSupportedHtmlFormat(context, description);

        result = removeStyleFromDescription(result);
        return toSpannableHtml(context, result, tvView);
    }

    public static void bindHtmlToTextView(Context context, String description, TextView tvView) {
        try {
            SpannableStringBuilder spannableHtml = buildHtmlSpannable(context, description, tvView);
            // An empty result leaves whatever text the view already had.
            if(!TextUtils.isEmpty(spannableHtml)){
                tvView.setText(spannableHtml, TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                // The retry removes text matched by the "data...base64," pattern; if this parse
                // also throws, the raw description is set without any HTML parsing.
                String fixedDescription = description.replaceAll("data:*.*base64,", "");

                SpannableStringBuilder spannableHtml = buildHtmlSpannable(context, fixedDescription, tvView);

                if(!TextUtils.isEmpty(spannableHtml)){
                    tvView.setText(spannableHtml, TextView.BufferType.SPANNABLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvView.setText(description, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Used to resolve HTML tags into an Spannable formatted text.
     *
     * @param context The application context
     * @param input   The condensed text containing HTML tags
     * @param tvView  The TextView the images are loaded for
     * @return The converted text
     */

    public static SpannableStringBuilder toSpannableHtml(Context context, String input, TextView tvView) {
        // The parser is bound to tvView, so images referenced in the HTML are loaded for this
        // view.
        URLImageParser imageParser = new URLImageParser(context, tvView);
        HtmlToTextViewTagHandler tagHandler = new HtmlToTextViewTagHandler();

        return new SpannableStringBuilder(Html.fromHtml(input, imageParser, tagHandler));
    }

    public static String getStringToSupportedHtmlFormat(Context context, String input) {
        if (input == null) {
            return null;
        }

        String result = addImageWidths(input);

        // The resource name is "xlarge" plus the font style; a zero id leaves fontSize at 0, which
        // keeps the original font-size rule.
        String xlargeFontStyle = "xlarge" + ApplicationManager.getInstance(context).getFontStyle();
        int xlargeFontStyleResId = Utils.getResourcesInteger(xlargeFontStyle);

        int fontSize = 0;
        if (xlargeFontStyleResId != 0) {
            fontSize = context.getResources().getInteger(xlargeFontStyleResId);
        }

        if (fontSize != 0) {
            // Only the first exact "font-size: 15px;" is changed, e.g. to "font-size: 18pt;" when
            // the resource holds 18.
            result = result.replaceFirst(Pattern.quote("font-size: 15px;"), "font-size: " + fontSize + "pt;");
        }

        // Replaces the first two "*" inside the first style block only.
        int styleStart = result.indexOf("<style>");
        // The substring includes "<style>" but stops before "</style>"; with no opening tag the
        // condition below is false and nothing changes.
        int styleEnd = result.indexOf("</style>", styleStart);
        if (styleStart != -1 && styleEnd != -1) {
            String style = result.substring(styleStart, styleEnd);
            style = style.replaceFirst(Pattern.quote("*"), "body");
            style = style.replaceFirst(Pattern.quote("*"), "body");
            result = result.substring(0, styleStart) + style + result.substring(styleEnd);
        }

        return result;
    }

    public static String removeStyleFromDescription(String description) {
        int start = description.indexOf("<style>");
        int end = description.indexOf("</style>", start);
        if (start != -1 && end != -1) {
            // Adding 8, the length of "</style>", makes the removed text include the closing tag;
            // replace then drops every identical copy of that block.
            end = end + 8;
            description = description.replace(description.substring(start, end), "");
        }
        return description;
    }
}
