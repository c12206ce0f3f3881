/*
 * Turns font file paths in the app's assets into Typeface objects and keeps each one in a shared
 * static cache keyed by asset path, so later requests for that path reuse it. resolveTypeface can
 * first turn a "@string/" reference into the path through reflection on R.string, then hands off
 * to loadAssetTypeface, which owns the cache. getCustomTypeFace builds the path from a font name
 * and the current font style. Load failures are printed and yield null.
 */
package com.sollezo.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.sollezo.ApplicationManager;
import com.sollezo.R;
import com.sollezo.widget.TypefaceSpan;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class FontUtils {
    /**
     * Singleton Typeface variable which caches every used Typeface.
     */
    public static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();


    /**
     * Takes the Typefaces out of the assets folder
     *
     * @param context   Used to access resources and assets
     * @param assetPath The asset path of the font or a "@string/" reference to it
     */
    public static Typeface resolveTypeface(Context context, String assetPath) {
        Typeface typeface = null;

        try {
            if (assetPath == null) {
                return null;
            }

            if (assetPath.startsWith("@string")) {
                // For "@string/app_font" this reads the static field app_font on R.string with
                // getInt(null); an unknown name throws, and the catch below makes the method
                // return null.
                Field field = R.string.class.getField(assetPath.replace("@string/", ""));
                assetPath = context.getResources().getString(field.getInt(null));
            }

            typeface = loadAssetTypeface(assetPath, context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return typeface;
    }

    public static Typeface loadAssetTypeface(String assetPath, Context context) {
        Typeface typeface = typefaceCache.get(assetPath);

        if (typeface != null) {
            return typeface;
        } else {
            try {
                // A failed load caches nothing, so the next call for the same path tries the asset
                // again.
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                typefaceCache.put(assetPath, typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return typeface;
    }


    public static Typeface getCustomTypeFace(Context context, String fontName) {
        if (fontName == null) {
            return null;
        }

        // For example, fontName "Roboto" with a font style of "Bold" gives "fonts/RobotoBold.ttf".
        String fontPath = "fonts/" + fontName + ApplicationManager.getInstance(context).getFontStyle() + ".ttf";

        return resolveTypeface(context, fontPath);
    }

    public static int getTypeFaceStyle(String typeFace) {
        int fontStyle = Typeface.NORMAL;
        // A null typeFace throws NullPointerException from the String switch; any unlisted value,
        // such as "light", stays NORMAL.
        switch (typeFace) {
            case "italic":
            case "light_italic":
                fontStyle = Typeface.ITALIC;
                break;
            case "semi_bold":
            case "bold":
                fontStyle = Typeface.BOLD;
                break;
            case "bold_italic":
                fontStyle = Typeface.BOLD_ITALIC;
                break;
        }

        return fontStyle;
    }

    public static boolean isFontSupported(Context context, String fontName){
        if(context == null){
            return false;
        }

        if(fontName == null){
            return false;
        }

        try{
            // The prefix here is "fonts/normal", unlike getCustomTypeFace; the result is true
            // whenever the TypefaceSpan constructor finishes without an exception, and the span is
            // discarded.
            String fontPath = "fonts/normal" + fontName + ".ttf";
            TypefaceSpan typefaceSpan = new TypefaceSpan(context, fontPath);
            return true;
        }catch (Exception e){
            // does nothing.
        }
        return false;
    }
}
