/*
 * Holds one shared bitmap; setBm recycles the previous bitmap only when a different one replaces
 * it, while drop just forgets it.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;

public class BitmapHolder {
	public BitmapHolder() {
		bm = null;
	}

    public synchronized void drop() {
        bm = null;
    }

	public synchronized void setBm(Bitmap abm) {
		if (bm != null && bm != abm) bm.recycle();
		bm = abm;
	}

	public synchronized Bitmap getBm() {
		return bm;
	}

	public Bitmap bm;
}
