package com.sollezo.scheduleview;

import android.graphics.PointF;

/**
 * The location name drawn at the head of a schedule row, and where it is drawn.
 */
public class ColumnLabel {
    public String locationUuid;
    public String name;
    public PointF position;

    public ColumnLabel(String locationUuid, String name, PointF position) {
        this.locationUuid = locationUuid;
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
