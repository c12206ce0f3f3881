package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One page of a document in a ReaderView. It shows the whole page drawn once at about the size it takes on screen,
 * and, while zoomed in, a sharper patch drawn for just the part in view. Drawing runs in the background; a
 * result that arrives after the page changed is dropped. Views added through addLayer cover the whole page and are
 * laid out at its size, over the drawn page.
 */
public abstract class PageView extends ViewGroup {
    // a core may block a drawing for long (an image core waits for its decoder), so each drawing gets a thread
    public static final ExecutorService RENDERER = Executors.newCachedThreadPool();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int page;
    // page size in the core's units; null until setPage
    public PointF size;
    public ImageView entire;
    public ImageView patch;
    // the size the whole-page bitmap was drawn at; null while it has to be drawn again
    public Point entireSize;
    // the part of this view the patch covers, and the view size it was drawn for
    public Rect patchArea;
    public Point patchViewSize;
    // each request gets the next number; a finished drawing whose number is no longer the latest is dropped
    public int entireRequest;
    public int patchRequest;

    public PageView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        entire = new ImageView(context);
        entire.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(entire);
        patch = new ImageView(context);
        patch.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(patch);
    }

    /**
     * Draws the part (patchX, patchY, patchW, patchH) of this page drawn at sizeX x sizeY. Runs in the background.
     */
    public abstract Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY, int patchW, int patchH);

    public void setPage(int page, PointF size) {
        releaseResources();
        this.page = page;
        this.size = size;
        requestLayout();
    }

    /**
     * Drops both bitmaps and any drawing still under way.
     */
    public void releaseResources() {
        entireRequest++;
        entire.setImageBitmap(null);
        entireSize = null;
        removeHq();
    }

    /**
     * Draws the whole page again at the next layout; the old bitmap shows until the new one is ready.
     */
    public void update() {
        entireSize = null;
        requestLayout();
    }

    /**
     * Draws the patch for the part of the page that shows in the parent, when the page is larger than its whole-page
     * bitmap. Without update an existing patch for the same area and size is kept.
     */
    public void addHq(boolean update) {
        View parent = (View) getParent();
        if (parent == null || size == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (entireSize != null && getWidth() <= entireSize.x && getHeight() <= entireSize.y) {
            // the whole-page bitmap is already as sharp as the page is large
            removeHq();
            return;
        }
        Rect area = new Rect(0, 0, parent.getWidth(), parent.getHeight());
        if (!area.intersect(getLeft(), getTop(), getRight(), getBottom())) {
            return;
        }
        area.offset(-getLeft(), -getTop());
        Point viewSize = new Point(getWidth(), getHeight());
        if (!update && area.equals(patchArea) && viewSize.equals(patchViewSize)) {
            return;
        }
        render(true, ++patchRequest, viewSize, area);
    }

    public void removeHq() {
        patchRequest++;
        patch.setImageBitmap(null);
        patchArea = null;
        patchViewSize = null;
    }

    /**
     * Adds a view that covers the page, on top of what is there; it leaves its former parent first.
     */
    public void addLayer(View layer) {
        if (layer.getParent() == this) {
            return;
        }
        if (layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        addView(layer);
    }

    public final void render(final boolean isPatch, final int request, final Point viewSize, final Rect area) {
        RENDERER.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = drawPage(viewSize.x, viewSize.y, area.left, area.top, area.width(), area.height());
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            handler.post(() -> onRendered(isPatch, request, result, viewSize, area));
        });
    }

    public final void onRendered(boolean isPatch, int request, Bitmap bitmap, Point viewSize, Rect area) {
        if (bitmap == null) {
            return;
        }
        if (!isPatch) {
            if (request == entireRequest) {
                entire.setImageBitmap(bitmap);
            }
        } else if (request == patchRequest) {
            patch.setImageBitmap(bitmap);
            patchArea = area;
            patchViewSize = viewSize;
            requestLayout();
        }
    }

    /**
     * Measured without limits the view asks for the page size in the core's units, so that its parent can work out
     * the scale; otherwise it takes the size it is given.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = size == null ? 0 : (int) size.x;
            height = size == null ? 0 : (int) size.y;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == patch) {
                if (patchArea != null) {
                    patch.measure(MeasureSpec.makeMeasureSpec(patchArea.width(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(patchArea.height(), MeasureSpec.EXACTLY));
                }
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != patch) {
                child.layout(0, 0, width, height);
            }
        }

        // A patch drawn for another page size (during a zoom) would sit in the wrong place, so it waits for the next
        // addHq.
        if (patchArea != null && patchViewSize != null && patchViewSize.x == width && patchViewSize.y == height) {
            patch.setVisibility(View.VISIBLE);
            patch.layout(patchArea.left, patchArea.top, patchArea.right, patchArea.bottom);
        } else {
            patch.setVisibility(View.INVISIBLE);
        }

        if (entireSize == null && size != null && width > 0 && height > 0) {
            // The whole page is drawn at its size on screen, at most as large as the screen itself: a zoomed-in page
            // gets its detail from the patch.
            View parent = (View) getParent();
            int screenSide = parent == null ? Math.max(width, height) : Math.max(parent.getWidth(), parent.getHeight());
            float factor = Math.min(1f, (float) screenSide / Math.max(width, height));
            entireSize = new Point(Math.max(1, (int) (width * factor)), Math.max(1, (int) (height * factor)));
            render(false, ++entireRequest, entireSize, new Rect(0, 0, entireSize.x, entireSize.y));
        }
    }
}
