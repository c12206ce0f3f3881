package com.artifex.mupdf;

import android.graphics.RectF;

/**
 * A word built character by character: its text and the box around all of its characters.
 */
public class TextWord extends RectF {
    public String w;

    public TextWord() {
        super();
        w = "";
    }

    /**
     * The first character sets the box; later ones widen it.
     */
    public void Add(TextChar tc) {
        if (w.isEmpty()) {
            set(tc);
        } else {
            union(tc);
        }
        w = w.concat(String.valueOf(tc.c));
    }
}
