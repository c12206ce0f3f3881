package com.artifex.mupdf;

import com.sollezo.map.HotSpot;

import java.util.Vector;

/**
 * Told which hot spots of the shown map lie under a tap or a long press, in the order they were added.
 */
public interface OnClickHotspots {
    void onClickHotSpots(Vector<HotSpot> hotspots);

    void onLongPressHotSpots(Vector<HotSpot> hotspots);
}
