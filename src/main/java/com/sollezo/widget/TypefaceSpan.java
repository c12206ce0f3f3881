/*
 * A span that draws and measures text with a font loaded from the app's assets. Instances share
 * typefaces through a static cache keyed by asset path, so each font file is loaded only once
 * while it stays cached.
 */
package com.sollezo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

/**
 * Used to apply custom fonts to spans
 */
public class TypefaceSpan extends MetricAffectingSpan {

    /**
     * An <code>LruCache</code> for previously loaded typefaces.
     */
    private static final LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    public Typeface typeface;

    /**
     * Load the {@link Typeface} from the assets.
     */
    public TypefaceSpan(Context context, String typefaceName) {
        // On a cache miss the font is read from assets and stored. The cache evicts the least
        // recently used font once it holds more than 12.
        typeface = typefaceCache.get(typefaceName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), typefaceName);
            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
        // The same typeface and flag are set for measuring and for drawing, so measured widths
        // match the drawn text. OR keeps the paint's existing flags.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
