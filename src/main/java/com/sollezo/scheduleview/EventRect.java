/*
 * Pairs a schedule event with its rectangle and copies the four edges into fields at construction.
 * With null bounds the edges stay 0, and later changes to bounds are not mirrored into them.
 */
package com.sollezo.scheduleview;

import android.graphics.RectF;

public class EventRect {

    public ScheduleViewEvent event;
    public RectF bounds;
    public float left;
    public float top;
    public float bottom;
    public float right;

    public EventRect(ScheduleViewEvent event, RectF bounds) {
        this.event = event;
        this.bounds = bounds;
        if (bounds != null) {
            this.left = bounds.left;
            this.top = bounds.top;
            this.bottom = bounds.bottom;
            this.right = bounds.right;
        }
    }
}
