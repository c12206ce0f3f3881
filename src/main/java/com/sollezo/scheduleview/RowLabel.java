package com.sollezo.scheduleview;

import android.graphics.PointF;

/**
 * The time drawn above a schedule slot, the slot's start in milliseconds, and where it is drawn.
 */
public class RowLabel {
    public long time;
    public String name;
    public PointF position;

    public RowLabel(long time, String name, PointF position) {
        this.time = time;
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public PointF getPosition() {
        return position;
    }
}
