/*
 * Pairs a column label with its drawn bounds and copies the bounds' bottom edge into its own
 * field; with null bounds, bottom stays 0 and bounds stays null.
 */
package com.sollezo.scheduleview;

import android.graphics.RectF;

public class ColumnRect {

    public ColumnLabel label;
    public RectF bounds;
    public float bottom;

    public ColumnRect(ColumnLabel label, RectF bounds) {
        this.label = label;
        this.bounds = bounds;
        if (bounds != null) {
            float left = bounds.left;
            float top = bounds.top;
            this.bottom = bounds.bottom;
            float right = bounds.right;
        }
    }

    public ColumnLabel getLabel() {
        return label;
    }
}
