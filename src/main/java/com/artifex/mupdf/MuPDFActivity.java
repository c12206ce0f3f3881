package com.artifex.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.sollezo.R;
import com.sollezo.map.HotSpot;
import com.sollezo.map.MapUtils;
import com.sollezo.map.MapViewFragment;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

/**
 * Not an Activity: the viewer that PDFActivity and MapViewFragment place in their own layouts. It opens a stored file
 * (a PDF through MuPDFCore, any other file as an image map through MEGMapImageCore) in a ReaderView. As a map (the
 * default) it tells the hot spots under a tap or long press to its listener and, once the page first rests, sends
 * the "pdf_loaded" broadcast that shows the map layers; whether the document counts as loaded is the callers' to set.
 */
public class MuPDFActivity {
    public final Activity activity;
    public final MapViewFragment.OnReaderViewOnTouchFinished touchListener;
    public MEGMapsCoreInterface core;
    public String documentPath;
    public ReaderView readerView;
    public MuPDFPageAdapter adapter;
    public boolean map = true;
    public boolean pdfLoaded;
    public OnClickHotspots hotspotClickListener;
    public final Vector<HotSpot> hotSpots = new Vector<>();

    public MuPDFActivity(Activity activity, MapViewFragment.OnReaderViewOnTouchFinished touchListener) {
        this.activity = activity;
        this.touchListener = touchListener;
    }

    /**
     * Returns the reader for the file at path, or null when the file is missing, empty or cannot be opened. The same
     * path gives the same reader again; another path closes the open document first.
     */
    public ViewGroup getView(String path) {
        if (path == null) {
            return null;
        }
        if (readerView != null && path.equals(documentPath)) {
            return readerView;
        }
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            return null;
        }

        onDestroyPdfViewer();
        try {
            if (file.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                core = new MuPDFCore(path);
            } else {
                core = new MEGMapImageCore(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            core = null;
            return null;
        }
        documentPath = path;

        readerView = new ReaderView(activity, touchListener) {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean handled = super.onSingleTapUp(e);
                return passHotSpots(e, false) || handled;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                passHotSpots(e, true);
            }

            @Override
            public void onSettle(View v) {
                super.onSettle(v);
                if (map && !pdfLoaded) {
                    activity.sendBroadcast(new Intent("pdf_loaded").setPackage(activity.getPackageName()));
                }
            }
        };
        readerView.setBackground(MapUtils.getLayoutBackgroundColor(activity.getResources().getColor(R.color.primary_background_color)));
        adapter = new MuPDFPageAdapter(activity, core);
        readerView.setAdapter(adapter);
        return readerView;
    }

    /**
     * Tells the listener the hot spots that contain the point of the current page under the event. Returns whether
     * there were any.
     */
    public final boolean passHotSpots(MotionEvent e, boolean longPress) {
        View page = readerView == null ? null : readerView.getSelectedView();
        if (!map || hotspotClickListener == null || page == null || page.getWidth() == 0 || page.getHeight() == 0) {
            return false;
        }
        // hot spot outlines are fractions of the page
        float x = (e.getX() - page.getLeft()) / page.getWidth();
        float y = (e.getY() - page.getTop()) / page.getHeight();
        Vector<HotSpot> hits = new Vector<>();
        for (HotSpot hotSpot : hotSpots) {
            if (hotSpot.contains(x, y)) {
                hits.add(hotSpot);
            }
        }
        if (hits.isEmpty()) {
            return false;
        }
        if (longPress) {
            hotspotClickListener.onLongPressHotSpots(hits);
        } else {
            hotspotClickListener.onClickHotSpots(hits);
        }
        return true;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public ReaderView getPdfReaderView() {
        return readerView;
    }

    public MuPDFPageAdapter getAdapter() {
        return adapter;
    }

    public void setMap(boolean map) {
        this.map = map;
    }

    public void setPDFLoaded(boolean loaded) {
        pdfLoaded = loaded;
    }

    public boolean isPDFLoaded() {
        return pdfLoaded;
    }

    /**
     * Shows rect, a part of the page given as fractions of it (an annotation's box), zoomed to fill the view.
     */
    public void setCenterAndScale(RectF rect) {
        if (readerView != null) {
            readerView.setCenterAndFocusRect(rect);
        }
    }

    public void setHotspotClickListener(OnClickHotspots listener) {
        hotspotClickListener = listener;
    }

    public void clearAllHotSpots() {
        hotSpots.clear();
    }

    public void addHotSpot(HotSpot hotSpot) {
        hotSpots.add(hotSpot);
    }

    /**
     * Closes the open document: its pages let go of their bitmaps and the core is destroyed.
     */
    public void onDestroyPdfViewer() {
        if (readerView != null) {
            readerView.applyToChildren(v -> ((PageView) v).releaseResources());
        }
        if (core != null) {
            core.onDestroy();
        }
        core = null;
        documentPath = null;
        readerView = null;
        adapter = null;
        pdfLoaded = false;
    }
}
