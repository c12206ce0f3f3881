package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.sollezo.interfaces.OnPageChangeListener;
import com.sollezo.map.MapViewFragment;

import java.util.LinkedList;

import unnamed.ChildrenRefresher;
import unnamed.FocusedPageHolder;

/**
 * Shows the pages an adapter hands out, side by side or, with ScrollType.VERTICAL, one below the other. Only the
 * current page and its two neighbours are laid out; the others go back to a cache for the adapter to reuse. A page
 * first fits the view (vertical pages fit its width). Dragging moves it, pinching zooms it about the fingers, a page
 * dragged more than half out of the view hands over to its neighbour, a fling turns the page when its edge shows, and
 * on release the page slides to where it leaves no empty space it can avoid. Once it rests it is settled. The on...
 * methods are the hooks a subclass overrides.
 */
public class ReaderView extends AdapterView<Adapter> {

    public enum ScrollType {
        HORIZONTAL,
        VERTICAL
    }

    public interface ViewMapper {
        void applyToView(View view);
    }

    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 5.0f;
    // space between two pages, in pixels
    public static final int GAP = 20;
    public static final int SLIDE_DURATION = 400;

    public Adapter adapter;
    public int mCurrent;
    public final SparseArray<View> childViews = new SparseArray<>();
    public final LinkedList<View> viewCache = new LinkedList<>();
    public ScrollType scrollType = ScrollType.HORIZONTAL;
    public float scale = 1.0f;
    // movement not applied yet to the current page; each layout applies the whole pixels
    public float xScroll;
    public float yScroll;
    public boolean resetLayout;
    // set when the page may have come to rest; the next layout slides it into place or settles it
    public boolean slidePending;
    public RectF pendingFocusRect;
    public boolean userInteracting;
    public boolean scrolling;
    // true while the touch went to a child that handles it (a map marker), so taps are not the reader's
    public boolean childTouch;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleGestureDetector;
    public final Scroller scroller;
    public int scrollerLastX;
    public int scrollerLastY;
    public final Runnable stepper = this::stepScroller;
    public OnPageChangeListener pageChangeListener;
    public final MapViewFragment.OnReaderViewOnTouchFinished touchFinishedListener;

    public ReaderView(Context context, MapViewFragment.OnReaderViewOnTouchFinished touchFinishedListener) {
        super(context);
        this.touchFinishedListener = touchFinishedListener;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return ReaderView.this.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return !childTouch && ReaderView.this.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!childTouch) {
                    ReaderView.this.onLongPress(e);
                }
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                unsettleCurrent();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    //HOOKS---------------------------------------------------------------------------------------------------------------

    /**
     * Page i came from the adapter. A document page that reports a change has every page drawn again.
     */
    public void onChildSetup(int i, View v) {
        if (v instanceof MuPDFPageView) {
            ((MuPDFPageView) v).setChangeReporter(() -> applyToChildren(new ChildrenRefresher(this)));
        }
    }

    /**
     * Page i became the current page. A form field focused on another page loses the focus.
     */
    public void onMoveToChild(int i) {
        if (FocusedPageHolder.get() != null && FocusedPageHolder.get().pageNumber != i) {
            FocusedPageHolder.set(null);
            resetupChildren();
        }
    }

    /**
     * The page left the reader and waits in the cache.
     */
    public void onNotInUse(View v) {
        if (v instanceof PageView) {
            ((PageView) v).releaseResources();
        }
    }

    /**
     * The current page came to rest: it gets its sharp patch.
     */
    public void onSettle(View v) {
        if (v instanceof PageView) {
            ((PageView) v).addHq(false);
        }
    }

    /**
     * The current page starts to move or zoom: its patch would be out of place.
     */
    public void onUnsettle(View v) {
        if (v instanceof PageView) {
            ((PageView) v).removeHq();
        }
    }

    /**
     * A long press on the reader itself (not on a child that handles touches). The reader does nothing with it.
     */
    public void onLongPress(MotionEvent e) {
    }

    /**
     * A drag moves the current page by the distance.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrolling) {
            scrolling = true;
            unsettleCurrent();
        }
        xScroll -= distanceX;
        yScroll -= distanceY;
        requestLayout();
        return true;
    }

    /**
     * A tap on the reader itself goes to the page under it, where a form field may take it.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        View v = getSelectedView();
        if (!(v instanceof MuPDFPageView)) {
            return false;
        }
        float x = e.getX() - v.getLeft();
        float y = e.getY() - v.getTop();
        if (x < 0 || y < 0 || x > v.getWidth() || y > v.getHeight()) {
            return false;
        }
        ((MuPDFPageView) v).passClickEvent(x, y);
        return true;
    }

    //TOUCH---------------------------------------------------------------------------------------------------------------

    /**
     * Every touch passes the gesture detectors here first; once it drags or pinches the reader takes it from the
     * child it went to.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // until onTouchEvent gets the same down, which means no child took it
            childTouch = true;
        }
        handleTouch(event);
        return scrolling || scaleGestureDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the down has already been through onInterceptTouchEvent
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            childTouch = false;
        } else {
            handleTouch(event);
        }
        return true;
    }

    public final void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            userInteracting = true;
            scrolling = false;
            scroller.forceFinished(true);
        }

        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            userInteracting = false;
            scrolling = false;
            if (touchFinishedListener != null) {
                touchFinishedListener.readerViewOnTouchFinished();
            }
            // after a fling the scroller brings the page to rest
            if (scroller.isFinished()) {
                slidePending = true;
                requestLayout();
            }
        }
    }

    public final void unsettleCurrent() {
        View v = getSelectedView();
        if (v != null) {
            onUnsettle(v);
        }
    }

    /**
     * Zooms by factor, within MIN_SCALE and MAX_SCALE, keeping the point of the page under (focusX, focusY) there.
     */
    public final void zoom(float factor, float focusX, float focusY) {
        float previous = scale;
        scale = clampScale(scale * factor);
        View v = getSelectedView();
        if (v == null || scale == previous) {
            return;
        }
        float applied = scale / previous;
        float pageX = focusX - (v.getLeft() + xScroll);
        float pageY = focusY - (v.getTop() + yScroll);
        xScroll += pageX - pageX * applied;
        yScroll += pageY - pageY * applied;
        requestLayout();
    }

    /**
     * A fling towards a neighbour, while the current page shows its edge on that side, slides the neighbour into
     * place. Any other fling moves the page, at most until its edges meet the view's.
     */
    public final void fling(float velocityX, float velocityY) {
        View v = getSelectedView();
        if (v == null || scaleGestureDetector.isInProgress()) {
            return;
        }
        boolean horizontal = scrollType == ScrollType.HORIZONTAL;
        float velocity = horizontal ? velocityX : velocityY;
        boolean along = Math.abs(velocity) > Math.abs(horizontal ? velocityY : velocityX);
        int start = horizontal ? v.getLeft() : v.getTop();
        int end = horizontal ? v.getRight() : v.getBottom();
        int viewSize = horizontal ? getWidth() : getHeight();

        View next = childViews.get(mCurrent + 1);
        View previous = childViews.get(mCurrent - 1);
        int distance = 0;
        if (along && velocity < 0 && end <= viewSize && next != null) {
            int size = horizontal ? next.getMeasuredWidth() : next.getMeasuredHeight();
            int target = size <= viewSize ? (viewSize - size) / 2 : 0;
            distance = target - (end + GAP);
        } else if (along && velocity > 0 && start >= 0 && previous != null) {
            int size = horizontal ? previous.getMeasuredWidth() : previous.getMeasuredHeight();
            int target = size <= viewSize ? (viewSize + size) / 2 : viewSize;
            distance = target - (start - GAP);
        }
        if (distance != 0) {
            startSlide(horizontal ? distance : 0, horizontal ? 0 : distance);
            return;
        }

        int minX = Math.min(0, getWidth() - v.getRight());
        int maxX = Math.max(0, -v.getLeft());
        int minY = Math.min(0, getHeight() - v.getBottom());
        int maxY = Math.max(0, -v.getTop());
        scrollerLastX = 0;
        scrollerLastY = 0;
        scroller.fling(0, 0, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
        removeCallbacks(stepper);
        postOnAnimation(stepper);
    }

    public final void startSlide(int dx, int dy) {
        scrollerLastX = 0;
        scrollerLastY = 0;
        scroller.startScroll(0, 0, dx, dy, SLIDE_DURATION);
        removeCallbacks(stepper);
        postOnAnimation(stepper);
    }

    public final void stepScroller() {
        boolean more = scroller.computeScrollOffset();
        xScroll += scroller.getCurrX() - scrollerLastX;
        yScroll += scroller.getCurrY() - scrollerLastY;
        scrollerLastX = scroller.getCurrX();
        scrollerLastY = scroller.getCurrY();
        if (more) {
            postOnAnimation(stepper);
        } else {
            slidePending = true;
        }
        requestLayout();
    }

    public final void postSettle(final View v) {
        post(() -> {
            if (!userInteracting && scroller.isFinished() && v == getSelectedView()) {
                onSettle(v);
            }
        });
    }

    //LAYOUT--------------------------------------------------------------------------------------------------------------

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || adapter.getCount() == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int count = adapter.getCount();
        mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
        boolean horizontal = scrollType == ScrollType.HORIZONTAL;
        int dx = (int) xScroll;
        int dy = (int) yScroll;
        xScroll -= dx;
        yScroll -= dy;

        View cv = childViews.get(mCurrent);
        int cvLeft = 0;
        int cvTop = 0;
        boolean placed = cv != null && !resetLayout;
        if (placed) {
            cvLeft = cv.getLeft() + dx;
            cvTop = cv.getTop() + dy;
            measureView(cv);
            int start = horizontal ? cvLeft : cvTop;
            int end = start + (horizontal ? cv.getMeasuredWidth() : cv.getMeasuredHeight());
            int half = (horizontal ? getWidth() : getHeight()) / 2;
            if (end + GAP / 2 < half && mCurrent + 1 < count) {
                // the next page fills more than half of the view: it becomes the current one, GAP after this one
                moveToChild(mCurrent + 1);
                if (horizontal) {
                    cvLeft = end + GAP;
                } else {
                    cvTop = end + GAP;
                }
            } else if (start - GAP / 2 >= half && mCurrent > 0) {
                moveToChild(mCurrent - 1);
                View previous = getOrCreateChild(mCurrent);
                if (horizontal) {
                    cvLeft = start - GAP - previous.getMeasuredWidth();
                } else {
                    cvTop = start - GAP - previous.getMeasuredHeight();
                }
            }
        }

        // only the current page and its neighbours stay
        for (int i = childViews.size() - 1; i >= 0; i--) {
            int index = childViews.keyAt(i);
            if (index < mCurrent - 1 || index > mCurrent + 1) {
                View v = childViews.valueAt(i);
                childViews.removeAt(i);
                removeViewInLayout(v);
                viewCache.add(v);
                onNotInUse(v);
            }
        }

        cv = getOrCreateChild(mCurrent);
        if (pendingFocusRect != null) {
            // The rect (a fraction of the page) fills the view in its tighter direction, centred.
            RectF rect = pendingFocusRect;
            pendingFocusRect = null;
            resetLayout = false;
            if (rect.width() > 0 && rect.height() > 0) {
                float fittedWidth = cv.getMeasuredWidth() / scale;
                float fittedHeight = cv.getMeasuredHeight() / scale;
                scale = clampScale(Math.min(getWidth() / (rect.width() * fittedWidth), getHeight() / (rect.height() * fittedHeight)));
                measureView(cv);
            }
            cvLeft = Math.round(getWidth() / 2f - rect.centerX() * cv.getMeasuredWidth());
            cvTop = Math.round(getHeight() / 2f - rect.centerY() * cv.getMeasuredHeight());
            cvLeft += correction(cvLeft, cv.getMeasuredWidth(), getWidth());
            cvTop += correction(cvTop, cv.getMeasuredHeight(), getHeight());
            onUnsettle(cv);
            slidePending = true;
        } else if (!placed) {
            // a page shown anew is centred where it is smaller than the view, else it starts at its top left corner
            resetLayout = false;
            cvLeft = Math.max(0, (getWidth() - cv.getMeasuredWidth()) / 2);
            cvTop = Math.max(0, (getHeight() - cv.getMeasuredHeight()) / 2);
            slidePending = true;
        }

        int cw = cv.getMeasuredWidth();
        int ch = cv.getMeasuredHeight();
        // across the scroll direction a page never leaves space it can avoid
        if (horizontal) {
            cvTop += correction(cvTop, ch, getHeight());
        } else {
            cvLeft += correction(cvLeft, cw, getWidth());
        }
        cv.layout(cvLeft, cvTop, cvLeft + cw, cvTop + ch);

        if (mCurrent > 0) {
            View previous = getOrCreateChild(mCurrent - 1);
            int pw = previous.getMeasuredWidth();
            int ph = previous.getMeasuredHeight();
            if (horizontal) {
                int pt = cvTop + correction(cvTop, ph, getHeight());
                previous.layout(cvLeft - GAP - pw, pt, cvLeft - GAP, pt + ph);
            } else {
                int pl = cvLeft + correction(cvLeft, pw, getWidth());
                previous.layout(pl, cvTop - GAP - ph, pl + pw, cvTop - GAP);
            }
        }
        if (mCurrent + 1 < count) {
            View next = getOrCreateChild(mCurrent + 1);
            int nw = next.getMeasuredWidth();
            int nh = next.getMeasuredHeight();
            if (horizontal) {
                int nt = cvTop + correction(cvTop, nh, getHeight());
                next.layout(cvLeft + cw + GAP, nt, cvLeft + cw + GAP + nw, nt + nh);
            } else {
                int nl = cvLeft + correction(cvLeft, nw, getWidth());
                next.layout(nl, cvTop + ch + GAP, nl + nw, cvTop + ch + GAP + nh);
            }
        }

        if (slidePending && !userInteracting && scroller.isFinished()) {
            slidePending = false;
            int slideX = correction(cvLeft, cw, getWidth());
            int slideY = correction(cvTop, ch, getHeight());
            if (slideX != 0 || slideY != 0) {
                startSlide(slideX, slideY);
            } else {
                postSettle(cv);
            }
        }
        invalidate();
    }

    /**
     * How far a page at position with size must move so that it is centred where it is smaller than the view, and
     * otherwise leaves no space at either end. A page 300 wide at 100 in a view 1000 wide moves 250; one 1500 wide
     * at -600 moves 100.
     */
    public static int correction(int position, int size, int viewSize) {
        if (size <= viewSize) {
            return (viewSize - size) / 2 - position;
        }
        if (position > 0) {
            return -position;
        }
        if (position + size < viewSize) {
            return viewSize - (position + size);
        }
        return 0;
    }

    public static float clampScale(float value) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, value));
    }

    /**
     * Measures a page at its own size fitted to the view (vertical pages to its width), times the zoom.
     */
    public final void measureView(View v) {
        v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        float fit = 1f;
        if (width > 0 && height > 0) {
            fit = scrollType == ScrollType.VERTICAL ? (float) getWidth() / width
                    : Math.min((float) getWidth() / width, (float) getHeight() / height);
        }
        v.measure(MeasureSpec.makeMeasureSpec((int) (width * fit * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (height * fit * scale), MeasureSpec.EXACTLY));
    }

    public final View getOrCreateChild(int i) {
        View v = childViews.get(i);
        if (v == null) {
            v = adapter.getView(i, viewCache.poll(), this);
            LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(v, 0, params, true);
            childViews.append(i, v);
            onChildSetup(i, v);
        }
        measureView(v);
        return v;
    }

    public final void moveToChild(int i) {
        unsettleCurrent();
        mCurrent = i;
        onMoveToChild(i);
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(i);
        }
    }

    //PUBLIC METHODS------------------------------------------------------------------------------------------------------

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Drops every page view and starts again at the first page.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        for (int i = 0; i < childViews.size(); i++) {
            onNotInUse(childViews.valueAt(i));
        }
        childViews.clear();
        viewCache.clear();
        removeAllViewsInLayout();
        this.adapter = adapter;
        mCurrent = 0;
        resetLayout = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return childViews.get(mCurrent);
    }

    /**
     * Shows the page at position from its start, keeping the zoom.
     */
    @Override
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        if (position != mCurrent) {
            moveToChild(position);
        }
        resetLayout = true;
        requestLayout();
    }

    public int getmCurrent() {
        return mCurrent;
    }

    public float getScale() {
        return scale;
    }

    public void setScrollType(ScrollType scrollType) {
        this.scrollType = scrollType;
        resetLayout = true;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The part of the current page in view, as fractions of the page (0 to 1), or null without a page.
     */
    public RectF getCurrentFocusingRect() {
        View v = getSelectedView();
        if (v == null || v.getWidth() == 0 || v.getHeight() == 0) {
            return null;
        }
        Rect visible = new Rect(0, 0, getWidth(), getHeight());
        if (!visible.intersect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom())) {
            return null;
        }
        return new RectF((float) (visible.left - v.getLeft()) / v.getWidth(), (float) (visible.top - v.getTop()) / v.getHeight(),
                (float) (visible.right - v.getLeft()) / v.getWidth(), (float) (visible.bottom - v.getTop()) / v.getHeight());
    }

    /**
     * Zooms so that rect, a part of the current page given as fractions of it (as getCurrentFocusingRect returns),
     * fills the view, and centres it. Applied at the next layout, so it also works before the view is laid out.
     */
    public void setCenterAndFocusRect(RectF rect) {
        pendingFocusRect = rect;
        requestLayout();
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < childViews.size(); i++) {
            mapper.applyToView(childViews.valueAt(i));
        }
    }

    /**
     * Binds every page view to its page again and sets it up as if new.
     */
    public void resetupChildren() {
        for (int i = 0; i < childViews.size(); i++) {
            int index = childViews.keyAt(i);
            View v = childViews.valueAt(i);
            adapter.getView(index, v, this);
            onChildSetup(index, v);
        }
        requestLayout();
    }
}
