/*
 * Pairs a row label with its bounds, copying only the left and right edges into fields; with null
 * bounds both stay 0.
 */
package com.sollezo.scheduleview;

import android.graphics.RectF;

public class RowRect {

    public RowLabel label;
    public RectF bounds;

    public float left;
    public float right;

    public RowRect(RowLabel label, RectF bounds) {
        this.label = label;
        this.bounds = bounds;
        if (bounds != null) {
            this.left = bounds.left;
            this.right = bounds.right;
        }
    }

    public RowLabel getLabel() {
        return label;
    }
}
