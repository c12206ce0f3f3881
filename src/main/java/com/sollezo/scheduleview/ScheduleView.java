/*
 * Draws a scrollable, zoomable grid of timed events: locations run down the left side as
 * horizontal bands, times run across the top as equal-width columns, and each event stretches from
 * its start minute to its end minute inside its location's band. Callers set the lists and flags
 * through the setters, then call initialize, which converts sizes, builds paints and gesture
 * detectors, and groups events by location when any of them overlap. Each onDraw recomputes the
 * layout from scrollOffset and rowHeight, rebuilds the per-location columnRects and the per-time
 * rowRects, and paints the events before the headers so the headers cover scrolled content. Touch
 * gestures change scrollOffset or set pendingRowHeight, and taps are tested against the EventRect
 * bounds stored on each event by the last draw.
 */
package com.sollezo.scheduleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.scheduleview.interfaces.DateTimeLocationInterpreter;
import com.sollezo.scheduleview.interfaces.ScheduleViewEventClickListener;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ScheduleView extends SurfaceView {
    /**
     * Lock for the current drag: LEFT is chosen when the finger's scroll distance is positive on
     * x, RIGHT when it is negative, and VERTICAL once the first move is mostly up or down.
     */
    public enum ScrollDirection {
        NONE, LEFT, RIGHT, VERTICAL
    }

    /**
     * Read in initialize and in every layout pass; locationCount is taken from its size only
     * inside initialize, so replacing the list later leaves the count unchanged.
     */
    public List<Location> locationsList;
    /**
     * Without displayAllDays each entry is cast to int and used as an hour of day on dateMillis;
     * with it, each entry is treated as a full timestamp.
     */
    public List<Long> timesList;
    /**
     * Replaced by locationsList.size() in initialize; it bounds the vertical content height and
     * the grid line loop.
     */
    public int locationCount = 10;
    /**
     * Kept at 24 only when timesList is null at initialize; otherwise it becomes the list size and
     * caps visibleColumns.
     */
    public int timeCount = 24;

    // Paints.
    public Paint columnBackgroundPaint;
    public Paint headerBackgroundPaint;
    public Paint dateBackgroundPaint;
    public Paint gridPaint;
    public Paint nowLinePaint;
    public Paint hourSeparatorPaint;
    public Paint daySeparatorPaint;
    public Paint headerDividerPaint;
    public Paint headerTextPaint;
    public Paint timeTextPaint;
    /**
     * Used for events that overlap nothing; its size comes from dateTextSize, not eventTextSize.
     */
    public TextPaint eventTextPaint;
    /**
     * Smaller paint for events that overlap another event in the same location, sized from
     * eventTextSize.
     */
    public TextPaint narrowEventTextPaint;
    /**
     * Paint for the collapsed "+ more" label, tinted with the primary color.
     */
    public TextPaint moreTextPaint;
    public Paint eventBackgroundPaint;

    /**
     * Receives the list of events under a confirmed tap; taps are ignored while it is null.
     */
    public ScheduleViewEventClickListener mScheduleViewEventClickListener;

    // Tracks.
    public float trackWidth = 15;

    // Zoom icon.
    public boolean zoomIconEnabled = true;

    // Others.
    public ScrollDirection scrollDirection;
    /**
     * scrollDirection follows the drag in progress, while lastScrollDirection holds the direction
     * a fling started with; both go back to NONE whenever a programmatic scroll starts.
     */
    public ScrollDirection lastScrollDirection = scrollDirection = ScrollDirection.NONE;
    /**
     * Replaced by the system's scaled touch slop in initialize; a horizontal drag flips direction
     * only after moving past it the other way.
     */
    public int touchSlop = 0;
    /**
     * True between onScaleBegin and onScaleEnd; while it is set, scroll and fling callbacks do
     * nothing and the zoom icon is hidden.
     */
    public boolean isScaling;
    /**
     * Set by the first scroll-to-now attempt, even when no matching time key is found, so the jump
     * is tried at most once.
     */
    public boolean scrolledToNow = false;
    /**
     * Set on the first scrollToToday call, so the jump to the selected day happens only on the
     * first draw.
     */
    public boolean dayScrolled = false;

    // scroller
    public OverScroller scroller;
    /**
     * Horizontal drag and fling distances are multiplied by this; vertical movement is not.
     */
    public float scrollSpeed = 5;
    /**
     * Duration in milliseconds for the scroller animations started by resetHorizontalScroll and
     * scrollToX.
     */
    public int scrollDuration = 500;

    /**
     * Per-location band geometry keyed by location uuid, rebuilt on each draw; a band whose top
     * lies below the view is left out.
     */
    public HashMap<String, ColumnRect> columnRects;
    /**
     * Per-time header cell geometry keyed by rounded time in milliseconds; LongSparseArray keeps
     * keys ascending, so index order is time order.
     */
    public LongSparseArray<RowRect> rowRects;
    /**
     * Events grouped per location uuid by groupEventsByLocation; filled only when initialize sees
     * overlapping events.
     */
    public HashMap<String, List<ScheduleViewEvent>> locationEvents;
    /**
     * Number of stacked sub-rows each location needs: the largest overlap count found for it plus
     * one.
     */
    public HashMap<String, Integer> locationColumnCounts;
    /**
     * When set, a location shows at most three sub-rows, and the events beyond them are collapsed
     * under a "+ more" label.
     */
    public boolean mergeOverlappingEvents = false;

    // zooming
    public ScaleGestureDetector scaleDetector;
    /**
     * Row height asked for by a pinch gesture; -1 means none is pending, and updateLayout clamps
     * it and applies it on the next draw.
     */
    public int pendingRowHeight = -1;
    /**
     * Lower clamp for pinch zoom, set in initialize; the upper clamp is a fixed 600 px in
     * updateLayout.
     */
    public int minZoomRowHeight = 0;

    /**
     * x is the horizontal scroll in pixels, and its sign convention depends on
     * revertScrollEnabled; y is the vertical scroll, kept between the negative overflow of the
     * content and 0.
     */
    public PointF scrollOffset = new PointF(0, 0);
    /**
     * Selected day; the date label and scrollToToday use it, and so do the time keys when
     * displayAllDays is off.
     */
    public long dateMillis;

    /**
     * Created in initialize; until then onTouchEvent skips gesture handling.
     */
    public GestureDetectorCompat gestureDetector;
    /**
     * Constructors only store the context; initialize must run before the first draw with events
     * set, since drawing uses the paints and maps it creates.
     */
    public ScheduleView(Context context) {
        this(context, null);
        mContext = context;
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public ScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Display flags are read at draw time, except mainColorInHeaderColumnEnabled, which is read
     * only while initialize builds the paints.
     */
    public boolean showNowLine = false;
    public boolean scrollToNowEnabled = false;
    public boolean headerRowTextMiddle = false;
    public boolean displayAllDays = false;
    public boolean revertScrollEnabled = true;
    public boolean showFavoriteRight = true;
    public boolean drawEventWithShadow = true;
    public boolean displayDateInSeparateRow = true;
    public boolean mainColorInHeaderColumnEnabled = true;
    public boolean drawHourSeparatorEnabled = true;

    /**
     * Gesture callbacks translate touch input into changes of scrollOffset and the scroller, and
     * route taps to the click listener.
     */
    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            // Each touch-down stops any running animation and starts a scroll of x back toward 0,
            // clearing both direction fields.
            resetHorizontalScroll();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning false without a listener lets the tap go unhandled.
            if(mScheduleViewEventClickListener == null) {
                return false;
            }

            // Bounds are the ones stored during the last draw, so a tap is matched against what is
            // on screen.
            if(scheduleViewEvents == null) return false;
            // More than one event can match: events collapsed under "+ more" share the same
            // bounds, so a tap there returns all of them.
            ArrayList<ScheduleViewEvent> clickedEvents = new ArrayList<>();
            for(ScheduleViewEvent event : scheduleViewEvents){
                if(event == null) continue;

                EventRect eventRect = event.getEventRect();
                if(eventRect == null || eventRect.bounds == null) continue;
                // Strict comparisons, so a tap exactly on an edge does not count; events with no
                // placed bounds were skipped above.
                if(e.getX() > eventRect.bounds.left && e.getX() < eventRect.bounds.right && e.getY() > eventRect.bounds.top && e.getY() < eventRect.bounds.bottom) {
                    clickedEvents.add(eventRect.event);
                }
            }
            // Called even when the list is empty, so the listener sees taps on empty space too.
            mScheduleViewEventClickListener.onScheduleViewEventClick(clickedEvents);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Ignored during a pinch so a zoom does not start a fling.
            if(isScaling) return true;

            ScrollDirection primaryScrollDirection = lastScrollDirection;
            primaryScrollDirection = ScrollDirection.VERTICAL;
            // Stops any running animation so the fling starts from the current offset.
            scroller.forceFinished(true);
            // Saving the direction makes onTouchEvent skip its release handling on ACTION_UP, and
            // makes computeScroll reset the horizontal scroll on its next pass.
            lastScrollDirection = scrollDirection;
            switch (lastScrollDirection) {
                case LEFT:
                case RIGHT:
                    // The y limits span from the negative content overflow up to 0, the same band
                    // updateLayout clamps to; horizontally the fling is unbounded and the velocity
                    // is scaled by scrollSpeed.
                    scroller.fling((int) scrollOffset.x, (int) scrollOffset.y, (int) (velocityX * scrollSpeed), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, (int) -((rowHeight * locationCount) + headerHeight + timeRowHeight + 2 * verticalPadding + headerTextHeight / 2 - getHeight()), 0);
                    break;
                case VERTICAL:
                    // Vertical flings keep x fixed and use the raw y velocity.
                    scroller.fling((int) scrollOffset.x, (int) scrollOffset.y, 0, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, (int) -((rowHeight * locationCount) + headerHeight + timeRowHeight + 2 * verticalPadding + headerTextHeight / 2 - getHeight()), 0);
                    break;
            }
            ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(isScaling) return true;

            // Decides the direction lock: the first move picks the dominant axis, and a horizontal
            // lock can flip only on a reversal larger than touchSlop, while a vertical lock stays
            // for the whole gesture.
            switch(scrollDirection){
                case NONE:
                    // Ties between the two axes go to VERTICAL, since the horizontal branch needs
                    // strictly larger x movement.
                    if(Math.abs(distanceX) > Math.abs(distanceY)) {
                        if (distanceX > 0) {
                            scrollDirection = ScrollDirection.LEFT;
                        } else {
                            scrollDirection = ScrollDirection.RIGHT;
                        }
                    } else {
                        scrollDirection = ScrollDirection.VERTICAL;
                    }
                    break;
                case LEFT:
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        // distanceX is the finger's previous position minus its current one, so a
                        // value below -touchSlop means the finger moved right by more than the
                        // slop.
                        if (distanceX < -touchSlop) {
                            scrollDirection = ScrollDirection.RIGHT;
                        }
                    }
                    break;
                case RIGHT:
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        if (distanceX > touchSlop) {
                            scrollDirection = ScrollDirection.LEFT;
                        }
                    }
                    break;
            }

            // Only the locked axis moves, so a diagonal drag scrolls along a single axis.
            switch (scrollDirection) {
                case LEFT:
                case RIGHT:
                    // Example: a drag distance of 4 px with scrollSpeed 5 moves x by 20 px;
                    // updateRowRects then snaps the layout to whole columns.
                    scrollOffset.x -= distanceX * scrollSpeed;
                    ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
                    break;
                case VERTICAL:
                    // Vertical scroll is 1:1 with the finger; updateLayout clamps y on the next
                    // draw.
                    scrollOffset.y -= distanceY;
                    ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
                    break;
            }
            return true;
        }
    };

    // Size and measurements.
    public float rowHeaderWidth;
    /**
     * Height of the separate date strip; 0 when displayDateInSeparateRow is off.
     */
    public float headerHeight;
    public float columnWidth;
    public int columnGap = 3;
    public float headerTextHeight;
    public float timeTextHeight;
    /**
     * Height of the time label text; the whole time header strip is this plus 2 * verticalPadding.
     */
    public float timeRowHeight;
    public int headerTextSize = 12;
    public int padding = 10;
    /**
     * Width of the widest location label or date text, measured by measureHeaderWidth.
     */
    public float headerColumnWidth;
    /**
     * Number of time columns that share the width beside the location column; capped to timeCount
     * in initialize.
     */
    public int visibleColumns = 6;
    /**
     * Raw pixels, not converted by density; initialize and zoom never let rowHeight drop below it.
     */
    public int minRowHeight = 180;
    /**
     * Height of one location band; initialize computes it from the screen height and pinch zoom
     * changes it.
     */
    public int rowHeight = 180;
    public int verticalPadding = 10;
    public int lineWidth = 1;
    public int hourSeparatorWidth = 5;
    public int daySeparatorWidth = 3;
    public int dateTextSize = 12;
    public int eventTextSize = 9;

    // Event settings.
    public int eventPadding = 2;

    /**
     * When unset, the default built in getDateTimeInterpreter is used.
     */
    public DateTimeLocationInterpreter dateTimeInterpreter;
    /**
     * Drawing does nothing while this is null; grouping by location happens only in initialize, so
     * a list set later is not regrouped.
     */
    public List<ScheduleViewEvent> scheduleViewEvents;
    public Context mContext;
    /**
     * Picks the date for the corner or header label. With displayAllDays it scans time keys in
     * ascending order and takes the first whose left value lies past the location column minus two
     * gaps, so the label follows the first visible day; otherwise it uses dateMillis.
     */
    private String getDateText(){
        Calendar date = DateTimeUtils.parseDatabaseTimeToCalendar(getDateMillis());
        if(displayAllDays){
            for(int i=0; i<rowRects.size(); i++) {
                long timeInMillis = rowRects.keyAt(i);
                RowRect rowRect = rowRects.get(timeInMillis);
                if(rowRect.left > (rowHeaderWidth - columnGap * 2)){
                    date = DateTimeUtils.parseDatabaseTimeToCalendar(timeInMillis);
                    break;
                }
            }
        }
        // An empty string is returned when no date could be parsed, so measuring and drawing still
        // work.
        if(date == null) return "";
        SimpleDateFormat simpleForm = new SimpleDateFormat("EEEE, MMM d",  LocalizationManager.getLocale(mContext));
        return simpleForm.format(date.getTime()).toUpperCase(LocalizationManager.getLocale(mContext));
    }

    private long getDateMillis() {
        return dateMillis;
    }

    /**
     * Lazily creates the default interpreter on first use and keeps it in dateTimeInterpreter.
     */
    private DateTimeLocationInterpreter getDateTimeInterpreter(){
        if(dateTimeInterpreter == null) dateTimeInterpreter = new DateTimeLocationInterpreter() {
            @Override
            public String interpretLocation(String location) {
                // A null location makes toUpperCase throw; the catch turns that into an empty
                // label.
                try {
                    return location.toUpperCase(Locale.getDefault());
                } catch (Exception e){
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public Calendar interpretTime(long timeInMillis) {
                Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(timeInMillis);
                calendar.set(Calendar.MINUTE, 0);
                return calendar;
            }

            @Override
            public Calendar interpretTime(int hour, long timeInMillis) {
                Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(timeInMillis);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, 0);
                return calendar;
            }
        };
        return dateTimeInterpreter;
    }


    /**
     * Draws the tinted favorite star inside the event and returns its side length, which callers
     * add to the text indent so the text starts after the star.
     */
    public final float drawFavoriteIcon(EventRect eventRect, Canvas canvas){
        RectF bounds = eventRect.bounds;
        if (bounds == null) return 0;
        // A rectangle with negative width or height draws nothing and reports 0 width.
        if (bounds.right - bounds.left < 0) return 0;
        if (bounds.bottom - bounds.top < 0) return 0;

        // The star is a vector drawable, which BitmapFactory does not decode: it is drawn into a bitmap.
        Drawable star = getResources().getDrawable(R.drawable.action_myplan_on, null);
        Bitmap icon = Bitmap.createBitmap(star.getIntrinsicWidth(), star.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        star.setBounds(0, 0, icon.getWidth(), icon.getHeight());
        star.draw(new Canvas(icon));
        float size = 30;
        // Side length is 30 px or the event width when narrower; an event 20 px wide gets a 20 px
        // star.
        size = bounds.right - bounds.left < size ? bounds.right - bounds.left : size;
        RectF iconBounds;
        // Right placement anchors the star at the bottom-right corner; left placement puts it at
        // the top-left, inset by eventPadding.
        if(showFavoriteRight)
            iconBounds = new RectF(bounds.right - size, bounds.bottom - size, bounds.right, bounds.bottom);
        else
            iconBounds = new RectF(bounds.left + eventPadding/2f, bounds.top + eventPadding, bounds.left + size + eventPadding/2f, bounds.top + size + eventPadding);

        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(CurrentEventConfigurationProvider.getFavoriteHighlightColor(), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, null, iconBounds, paint);
        return size;
    }

    /**
     * Paints the corner where the date row, time row and location column meet; onDraw calls it
     * after them so it covers their scrolled content.
     */
    public final void drawTopLeftCorner(Canvas canvas){

        // Draw top left column
        canvas.drawRect(0, 0, (headerColumnWidth + padding * 2), (headerHeight + timeRowHeight + 2 * verticalPadding), headerBackgroundPaint);
        // The date appears here only when it has no row of its own.
        if(!displayDateInSeparateRow) {
            canvas.drawText(getDateText(), headerColumnWidth/2 + padding, timeTextHeight + verticalPadding, timeTextPaint);
        }
    }

    public final boolean isHeaderRowTextMiddle(){
        return headerRowTextMiddle;
    }
    /**
     * Paints the location column over the events, then each visible band's label and a divider
     * under it.
     */
    public final void drawLocationColumn(Canvas canvas){
        // Draw Locations Column
        canvas.drawRect(0, headerHeight + timeRowHeight + 2 * verticalPadding, rowHeaderWidth, getHeight(), columnBackgroundPaint);
        final Collection<ColumnRect> values = columnRects.values();
        for (ColumnRect columnRect : values){
            final ColumnLabel label = columnRect.getLabel();
            final String name = label.getName();
            final PointF loc = label.getPosition();
            canvas.drawText(name, loc.x, loc.y, headerTextPaint);
            // Dividers are skipped for bands that reach within verticalPadding of the bottom edge.
            if(columnRect.bottom + verticalPadding < getHeight()) {
                drawColumnDivider(canvas, columnRect);
            }
        }

        // Draw location divider
        canvas.drawLine(rowHeaderWidth, headerHeight + timeRowHeight + 2 * verticalPadding, rowHeaderWidth, getHeight(), headerDividerPaint);
    }

    /**
     * Horizontal line just under a location band, stopping columnGap short of the vertical
     * divider.
     */
    public final void drawColumnDivider(Canvas canvas, ColumnRect columnRect){
        canvas.drawLine(0, columnRect.bottom + lineWidth, rowHeaderWidth - columnGap, columnRect.bottom + lineWidth, gridPaint);
    }

    /**
     * Writes a date label over the first time column and over the column after each day change, so
     * each day that appears gets one label.
     */
    public final void drawDateHeaders(Canvas canvas) {

        // Draw the date row
        canvas.drawRect(rowHeaderWidth, 0, getWidth(), headerHeight, dateBackgroundPaint);
        SimpleDateFormat simpleForm = new SimpleDateFormat("EEEE, MMM d",  LocalizationManager.getLocale(mContext));
        long previousTimeInMillis = 0;
        int times = 0;
        for(int i=0; i<rowRects.size(); i++) {
            long timeInMillis = rowRects.keyAt(i);
            // The first key always gets a label, placed half a column plus two paddings past its
            // left edge.
            if(times == 0) {
                float dateLabelX = rowRects.get(timeInMillis).bounds.left + columnWidth / 2 + padding * 2;
                canvas.drawText(simpleForm.format(DateTimeUtils.parseDatabaseTimeToCalendar(timeInMillis).getTime()).toUpperCase(Locale.getDefault()), dateLabelX, headerHeight - verticalPadding, timeTextPaint);
            }
            // 0 marks that no previous key exists yet; a label is added when the start of day
            // changes between consecutive keys.
            if(previousTimeInMillis != 0) {
                if (DateTimeUtils.getStartOfDay(timeInMillis).compareTo(DateTimeUtils.getStartOfDay(previousTimeInMillis)) != 0) {
                    float dateLabelX = rowRects.get(previousTimeInMillis).bounds.right + columnWidth / 2 + padding * 2;
                    canvas.drawText(simpleForm.format(DateTimeUtils.parseDatabaseTimeToCalendar(timeInMillis).getTime()).toUpperCase(Locale.getDefault()), dateLabelX, headerHeight - verticalPadding, timeTextPaint);
                }
            }
            previousTimeInMillis = timeInMillis;
            times++;
        }
    }

    /**
     * Paints the time label strip below the date row, then each time key's label at the position
     * stored by updateRowRects.
     */
    public final void drawRowLabels(Canvas canvas){
        // Draw label headers
        float labelHeight = timeRowHeight + 2 * verticalPadding;
        float labelWidth = getWidth();
        // The strip runs from the location column to the right edge and is timeRowHeight + 2 *
        // verticalPadding tall.
        canvas.drawRect(rowHeaderWidth, headerHeight, labelWidth, headerHeight + labelHeight, dateBackgroundPaint);
        for(int i=0;i< rowRects.size();i++){
            long time = rowRects.keyAt(i);
            RowRect rowRect = rowRects.get(time);
            RowLabel rowLabel = rowRect.getLabel();
            String name = rowLabel.getName();
            PointF loc = rowLabel.getPosition();
            canvas.drawText(name, loc.x, loc.y, timeTextPaint);
        }
    }

    /**
     * Shades every other time column by drawing, for even indexes only, a vertical line as wide as
     * a column (updateLayout sets that stroke width) centered on the column.
     */
    public final void drawHourSeparators(Canvas canvas){
        int i=0;
        for(int j=0; j< rowRects.size(); j++) {
            long hour = rowRects.keyAt(j);
            RowRect rowRect = rowRects.get(hour);
            float rightX = rowRect.bounds.right - columnWidth / 2;
            float rightY = getHeight();
            // i counts the same keys as j, so even indexes get a band and odd ones stay plain.
            if(i % 2 == 0) {
                canvas.drawLine(rightX, 0, rightX, rightY, hourSeparatorPaint);
            }
            i++;
        }
    }

    /**
     * Draws a vertical line after the last time column of each day, found by comparing the start
     * of day of consecutive keys.
     */
    public final void drawDaySeparators(Canvas canvas){
        long previousTimeInMillis = 0;
        for (int i=0; i< rowRects.size(); i++) {
            long timeInMillis = rowRects.keyAt(i);
            if(previousTimeInMillis != 0 ){
                if(DateTimeUtils.getStartOfDay(timeInMillis).compareTo(DateTimeUtils.getStartOfDay(previousTimeInMillis)) != 0) {
                    // Placed daySeparatorWidth past the right edge of the earlier column, inside
                    // the gap before the next day.
                    float rightX = rowRects.get(previousTimeInMillis).bounds.right + daySeparatorWidth;
                    float rightY = getHeight();
                    canvas.drawLine(rightX, 0, rightX, rightY, daySeparatorPaint);
                }
            }
            previousTimeInMillis = timeInMillis;
        }
    }

    /**
     * Draws a vertical line at the current time and, once, scrolls so the time column before now
     * comes into view.
     */
    public final void drawNowLine(Canvas canvas){
        Calendar timeNow = DateTimeUtils.parseDatabaseTimeToCalendar(System.currentTimeMillis());
        Calendar timeNowRounded = DateTimeUtils.getStartOfTime(timeNow.getTimeInMillis());
        long roundedTime = timeNowRounded.getTimeInMillis();
        RowRect timeNowLeftRect = rowRects.get(roundedTime);
        if (timeNowLeftRect == null) return;
        // Each column covers sixty minutes, so one minute is columnWidth/60 pixels.
        float columnPortion = columnWidth/60;
        int currentMinutes = timeNow.get(Calendar.MINUTE);
        // Example: at 25 minutes past the hour with columnWidth 120, x is that hour's left edge
        // plus 50 px.
        float x = timeNowLeftRect.bounds.left + columnPortion * currentMinutes;
        float y = headerHeight + timeRowHeight + 2 * verticalPadding;
        float yt = getHeight();
        // Hidden when the line would fall on or left of the location column.
        if(isShowNowLine()&&  rowHeaderWidth < x ) canvas.drawLine(x ,y ,x ,yt ,nowLinePaint);
        // Runs only on the first call that finds the current hour in the keys, because
        // scrolledToNow is set before the lookup.
        if(isScrollToNowEnabled() && !scrolledToNow){
            scrolledToNow = true;
            // Calendar is lenient, so at hour 0 this rolls back to 23:00 of the previous day.
            timeNowRounded.set(Calendar.HOUR_OF_DAY, timeNowRounded.get(Calendar.HOUR_OF_DAY) - 1);
            timeNowLeftRect = rowRects.get(timeNowRounded.getTimeInMillis());
            if(timeNowLeftRect == null) return;
            scrollToX(timeNowLeftRect.bounds.left);
        }
    }
    public final boolean isScrollToNowEnabled(){
        return scrollToNowEnabled;
    }

    public final boolean isShowNowLine(){
        return showNowLine;
    }


    /**
     * Lays out and draws events when some overlap: per location it stacks overlapping events in
     * sub-rows of the band and, with merging on, collapses events past the third sub-row into one
     * "+ more" block.
     */
    public final void drawMergedEvents(Canvas canvas){
        float columnPortion = columnWidth/60;
        for(int i=0; i<locationsList.size(); i++){
            final Location location = locationsList.get(i);
            final String locationUuid = location.getUuid();
            final List<ScheduleViewEvent> eventsOfLocation = locationEvents != null ? locationEvents.get(locationUuid) : new ArrayList<>();
            // The sub-row count comes from groupEventsByLocation; 0 is used only when the count
            // map does not exist.
            int requiredColumnCount = locationColumnCounts != null ? locationColumnCounts.get(locationUuid) : 0;
            final ColumnRect column = columnRects.get(locationUuid);
            // A location without a band (below the view) gives its events placeholder rects
            // without bounds, so taps ignore them.
            if(column == null) {
                if(eventsOfLocation != null) {
                    for(ScheduleViewEvent event : eventsOfLocation) event.setEventRect(new EventRect(event, null));
                }
                continue;
            }
            final RectF bounds = column.bounds;
            final float columnHeight = bounds.bottom - bounds.top;

            // Initialize column map and assign columns to eventRects
            final HashMap<Integer, ArrayList<ScheduleViewEvent>> columnMap = new LinkedHashMap<>();
            // One empty list per sub-row, created before any cap so indexes match the full count.
            for(int key=0; key<requiredColumnCount; key++){
                columnMap.put(key, new ArrayList<>());
            }
            // Events are sorted by start time before placement, and placeInColumn assigns sub-rows
            // in that order.
            ScheduleViewUtil.sortByTime(eventsOfLocation);
            final int defaultMaximumColumnCount = 3;
            // The cap changes only the sub-row height; columnMap still holds the uncapped keys.
            if(mergeOverlappingEvents && requiredColumnCount > defaultMaximumColumnCount) requiredColumnCount = defaultMaximumColumnCount;

            // Example: a 180 px band with 3 sub-rows gives eachHeight 60.
            final float eachHeight = (columnHeight)/requiredColumnCount;

            // Compute the bounds of each event
            for(ScheduleViewEvent scheduleViewEvent : Objects.requireNonNull(eventsOfLocation)){
                Calendar startTime = scheduleViewEvent.getStartTimeCalendar();
                Calendar endTime = scheduleViewEvent.getEndTimeCalendar();
                // Events that do not end after they start are skipped and keep whatever rect they
                // had before.
                if(startTime.compareTo(endTime) >= 0) continue;

                EventRect eventRect = new EventRect(scheduleViewEvent, null);
                scheduleViewEvent.setEventRect(eventRect);
                Calendar startTimeRounded = DateTimeUtils.getStartOfTime(startTime.getTimeInMillis());
                Calendar endTimeRounded = DateTimeUtils.getStartOfTime(endTime.getTimeInMillis());
                // Give eventRect our location left and right
                RowRect startRowRect = rowRects.get(startTimeRounded.getTimeInMillis());
                // An event whose start or end hour has no time key is left with null bounds and is
                // not drawn.
                if(startRowRect == null) continue;
                RowRect endRowRect = rowRects.get(endTimeRounded.getTimeInMillis());
                if(endRowRect == null) continue;
                eventRect.left = startRowRect.bounds.left;
                eventRect.right = endRowRect.bounds.right;

                // Offset left and right by the minutes, then calculate top, bottom and column
                int minutesFromStart = startTime.get(Calendar.MINUTE);
                // minutesToEnd trims the end column back from its right edge; an end at 10:30 with
                // a one-minute width of 2 px ends 60 px before the 10:00 column's right edge.
                int minutesToEnd = 60 - endTime.get(Calendar.MINUTE);
                eventRect.left = startRowRect.bounds.left + minutesFromStart * columnPortion;
                eventRect.right = endRowRect.bounds.right - minutesToEnd * columnPortion;

                scheduleViewEvent.setEventRect(eventRect);
                // An event that overlaps nothing spans the full band height even when other events
                // in the band are stacked.
                if(!ScheduleViewUtil.overlapsAny(scheduleViewEvent, eventsOfLocation)) {
                    eventRect.top = column.bounds.top;
                    eventRect.bottom = column.bounds.bottom;
                }else {
                    // Example with eachHeight 60 and index 1: top is band top + 60, and bottom is
                    // band bottom - 60 - 3, a 57 px sub-row with a 3 px gap below.
                    int columnIndex = ScheduleViewUtil.placeInColumn(scheduleViewEvent, columnMap);
                    eventRect.top = bounds.top + eachHeight * columnIndex;
                    // The gap is left out only when the index equals the sub-row count.
                    float spaceBetween = columnIndex == requiredColumnCount ? 0 : 3;
                    float offset = columnHeight - (eachHeight * (columnIndex+1));
                    eventRect.bottom = bounds.bottom - offset - spaceBetween;
                }

                // A trackColor of -1 means no track bar; otherwise bounds start trackWidth to the
                // right so the bar sits outside them.
                float trackWidth = scheduleViewEvent.getTrackColor() != -1 ? this.trackWidth : 0;
                eventRect.bounds = new RectF(eventRect.left + trackWidth, eventRect.top, eventRect.right, eventRect.bottom);
                scheduleViewEvent.setEventRect(eventRect);
            }
            List<ScheduleViewEvent> moreEvents = new ArrayList<>();
            // assign the leftover events to last column
            if(mergeOverlappingEvents && columnMap.size() > defaultMaximumColumnCount){
                // Collects events from index defaultMaximumColumnCount - 1 on, so the third
                // sub-row and every one after it fall into the overflow group.
                for(int j=defaultMaximumColumnCount-1; j<columnMap.size(); j++){
                    ArrayList<ScheduleViewEvent> events = columnMap.get(j);
                    if(events == null) continue;
                    moreEvents.addAll(events);
                }

                // Collapse the leftover events into the last visible row
                float top = column.bounds.top + eachHeight * (requiredColumnCount - 1);
                // Top and bottom are those of the last allowed sub-row, computed the same way as
                // for a placed event with a 3 px gap.
                float offset = columnHeight - (eachHeight * (requiredColumnCount));
                float bottom = column.bounds.bottom - offset - 3;

                // 1e9f and 0 are starting values for the minimum left and maximum right, so the
                // block spans from the earliest start to the latest end of the group.
                float left = 1e9f;
                float right = 0;
                for(ScheduleViewEvent event : moreEvents){
                    left = (left > event.getEventRect().bounds.left) ? event.getEventRect().bounds.left : left;
                    right = (right > event.getEventRect().bounds.right) ? right : event.getEventRect().bounds.right;
                }
                // Every collapsed event gets the same rect, so a tap on the block reports the
                // whole group.
                for(ScheduleViewEvent event : moreEvents){
                    EventRect eventRect = event.getEventRect();
                    eventRect.left = left;
                    eventRect.right = right;
                    eventRect.top = top;
                    eventRect.bottom = bottom;
                    eventRect.bounds = new RectF(eventRect.left, eventRect.top, eventRect.right, eventRect.bottom);
                    event.setEventRect(eventRect);
                }
                // And now display more event
                if(moreEvents.size() > 0){
                    // Only one background and one label are drawn for the whole group, using the
                    // rect of its first event.
                    EventRect eventRect = moreEvents.get(0).getEventRect();
                    ScheduleViewEvent moreEvent = new ScheduleViewEvent("+ " + LocalizationManager.getString("more"), null);
                    drawEventBackground(canvas, eventRect);
                    drawEventText(moreEvent, eventRect, canvas,true, true, 0);
                }
            }

            // Draw the rest of the events
            for(ScheduleViewEvent event : eventsOfLocation){
                // Collapsed events were drawn as the "+ more" block and are not drawn again.
                if(moreEvents.contains(event)) continue;
                EventRect eventRect = event.getEventRect();
                if(eventRect == null || eventRect.bounds == null) continue;
                drawEventBackground(canvas, eventRect);
                drawEventTrackBar(event.getTrackColor(), trackWidth, eventRect, canvas);
                float iconOffset = 0;
                // Events overlapping another in this location use the smaller narrow text paint.
                boolean isNarrow = ScheduleViewUtil.overlapsAny(event, eventsOfLocation);
                // The star's width plus half the event padding is added to the text indent.
                if (event.isFavorited()) {
                    iconOffset += drawFavoriteIcon(eventRect, canvas);
                    iconOffset += eventPadding / 2f;
                }
                drawEventText(event, eventRect, canvas, isNarrow, false, iconOffset);
            }
        }
    }

    /**
     * Draws horizontal lines at each location boundary, one segment per visible time column,
     * clipped so they start after the location column and stay below the header.
     */
    public final void drawGridLines(Canvas canvas, boolean reverseScrolling){
        // One more line than whole rows fit in the visible band area.
        int horizontalLinesCount = (int) ((getHeight() - headerHeight - timeRowHeight - 2 * verticalPadding) / rowHeight) + 1;
        // Four floats per line (startX, y, endX, y) for drawLines; the buffer is reused for every
        // column, with each column filling it from the start.
        float[] horizontalLines = new float[((visibleColumns + 1)) * horizontalLinesCount * 4];


        // Number of whole column steps (width plus gap) that x has scrolled past.
        int offsetColumnCount = (int) Math.floor(scrollOffset.x / ((columnWidth + columnGap)));
        float offsetX = scrollOffset.x;
        // Without reversed scrolling the first column starts after the location column, shifted by
        // whole columns.
        if(!reverseScrolling) {
            offsetX += offsetColumnCount * (columnWidth + columnGap) + rowHeaderWidth;
        }
        float offsetColumnCountFloat = reverseScrolling ? -offsetColumnCount : offsetColumnCount;
        for(int i = offsetColumnCount + 1; i <= visibleColumns + offsetColumnCountFloat + 1; i++) {
            // Calculate hour line x and y position.
            float lineTop = offsetX < rowHeaderWidth ? rowHeaderWidth : offsetX;
            // Counts the lines written for this column, which also decides where each one lands in
            // the buffer.
            int lineCount = 0;
            for (int j = 0; j < locationCount + 1; j++) {
                float lineY = headerHeight + timeRowHeight + 2 * verticalPadding + scrollOffset.y + rowHeight * j;
                // A line is kept only when it lies below the header area and above the bottom of
                // the view, and when the column still has visible width after clamping its start
                // to the location column.
                boolean shouldVisible = lineY > headerHeight + timeRowHeight + 2 * verticalPadding + headerTextHeight/2 - lineWidth && lineY < getHeight() && columnWidth + (offsetX - lineTop) > 0;
                if (shouldVisible) {
                    horizontalLines[lineCount * 4] = lineTop + 0;
                    horizontalLines[lineCount * 4 + 1] = lineY;
                    horizontalLines[lineCount * 4 + 2] = columnWidth + offsetX;
                    horizontalLines[lineCount * 4 + 3] = lineY;
                    lineCount++;
                }
            }
            canvas.drawLines(horizontalLines, gridPaint);

            // Moves one column plus gap to the right for the next segment.
            offsetX += columnWidth + columnGap;
        }
    }

    /**
     * On the first draw only, scrolls to the last time column before the selected day so the day
     * boundary is in view.
     */
    public final void scrollToToday() {
        // The flag is set before the search, so even a failed search is not repeated.
        if(dayScrolled) return;
        dayScrolled = true;
        long previousTimeRect = 0;
        for (int i=0; i< rowRects.size(); i++) {
            long timeInMillis = rowRects.keyAt(i);
            // Keys are scanned in ascending order; each key on another day becomes the candidate
            // to scroll to.
            if(DateTimeUtils.getStartOfDay(timeInMillis).compareTo(DateTimeUtils.getStartOfDay(getDateMillis())) != 0){
                previousTimeRect = timeInMillis;
                continue;
            }
            // When the first key already falls on the selected day, there is no earlier column and
            // nothing scrolls.
            if(previousTimeRect != 0) {
                scrollToX(rowRects.get(previousTimeRect).bounds.left);
            }
            break;
        }
    }

    /**
     * Starts an animation of x toward 0 and clears both direction fields; it does nothing before
     * initialize creates the scroller.
     */
    public final void resetHorizontalScroll(){
        if(scroller == null) return;
        scroller.forceFinished(true);
        // dx is -x, so the scroll ends at x = 0 with y unchanged.
        scroller.startScroll((int) scrollOffset.x, (int) scrollOffset.y, -(int) scrollOffset.x, 0, scrollDuration);
        ViewCompat.postInvalidateOnAnimation(this);
        // Clearing lastScrollDirection stops computeScroll from calling this again on its next
        // pass.
        lastScrollDirection = scrollDirection = ScrollDirection.NONE;
    }

    /**
     * Sets x straight to the target column position, with its sign flipped when
     * revertScrollEnabled is on, then starts the scroller from there.
     */
    public final void scrollToX(float x){
        scroller.forceFinished(true);
        // The value is cast to int, so sub-pixel positions are dropped.
        scrollOffset.x = (int) (revertScrollEnabled ? -x : x);
        scroller.startScroll((int) scrollOffset.x, (int) scrollOffset.y, revertScrollEnabled ? (int) scrollOffset.x : -(int) scrollOffset.x, 0, scrollDuration);
        ViewCompat.postInvalidateOnAnimation(this);
        lastScrollDirection = scrollDirection = ScrollDirection.NONE;
    }

    /**
     * Draws the bold event name inside the event's bounds, indented by iconOffset and cut with an
     * ellipsis to as many lines as fit; nothing is drawn when even one line does not fit.
     */
    public final void drawEventText(ScheduleViewEvent event, EventRect eventRect, Canvas canvas, boolean shouldBeNarrow, boolean isMoreEvent, float iconOffset) {
        // Pick the paint for the kind of event
        TextPaint paint = shouldBeNarrow ? narrowEventTextPaint : eventTextPaint;
        // The "+ more" label uses its own paint whatever the narrow flag is.
        if(isMoreEvent) paint = moreTextPaint;

        RectF bounds = eventRect.bounds;
        if (bounds == null) return;
        // Events narrower or shorter than twice the padding draw no text.
        if (bounds.right - bounds.left - eventPadding * 2 < 0) return;
        if (bounds.bottom - bounds.top - eventPadding * 2 < 0) return;

        // A null name leaves the text empty, so only an empty layout is drawn.
        SpannableStringBuilder bob = new SpannableStringBuilder();
        if (event.getName() != null) {
            bob.append(event.getName());
            bob.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, bob.length(), 0);
            bob.append(' ');
        }

        // Room left after padding on both sides and, for width, after the star.
        int availableHeight = (int) (bounds.bottom - bounds.top - eventPadding * 2);
        int availableWidth = (int) (bounds.right - bounds.left - eventPadding * 2 - iconOffset);
        if (availableWidth < 0) return;

        // This first layout serves only to measure the height of one line.
        StaticLayout layout = new StaticLayout(bob, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // Average line height; the number of lines that fit is derived from it.
        int lineHeight = layout.getHeight() / layout.getLineCount();

        // If one line does not fit, no text is drawn.
        if (availableHeight >= lineHeight) {
            // Calculate available number of line counts.
            int availableLineCount = availableHeight / lineHeight;
            // Example: 50 px of height with 20 px lines allows 2 lines, so the text is ellipsized
            // to twice the width; the loop keeps shrinking by one line until the layout height
            // fits.
            do {
                // Ellipsize text to fit into event rect.
                layout = new StaticLayout(TextUtils.ellipsize(bob, paint, availableLineCount * availableWidth, TextUtils.TruncateAt.END), paint, (int) (bounds.right - bounds.left - eventPadding * 2 - iconOffset), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                // Counts down after each try, so the next pass ellipsizes to one fewer line.
                availableLineCount--;
            } while (layout.getHeight() > availableHeight);

            // The translate moves the layout origin to the padded, icon-shifted top-left of the
            // event.
            canvas.save();
            canvas.translate(bounds.left + eventPadding + iconOffset, bounds.top + eventPadding);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Fills the event rect with a nine-patch shadow background when shadows are on, and otherwise
     * with the flat background paint.
     */
    public final void drawEventBackground(Canvas canvas, EventRect eventRect){
        // Draw the background color for the event rect
        NinePatchDrawable drawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.km_detail_section_body_background);
        // With shadows off, or if the drawable is missing, a flat rect is drawn.
        if(drawable != null && drawEventWithShadow) {
            drawable.setBounds(new Rect((int) eventRect.bounds.left, (int) eventRect.bounds.top, (int) eventRect.bounds.right, (int) eventRect.bounds.bottom));
            drawable.draw(canvas);
        }
        else canvas.drawRect(eventRect.bounds, eventBackgroundPaint);
    }

    /**
     * Draws the colored track bar in the trackWidth strip left of the event's bounds; a trackColor
     * of -1 means no bar.
     */
    public final void drawEventTrackBar(int trackColor, float trackWidth, EventRect eventRect, Canvas c){
        if (trackColor == -1) return;
        // With shadows on, the bar ends 5 px above the event bottom.
        float top = drawEventWithShadow ? eventRect.bottom - 5 : eventRect.bottom;
        RectF colorRect = new RectF(eventRect.left, eventRect.top, eventRect.left + trackWidth, top);
        Paint eventColorPaint = new Paint();
        eventColorPaint.setColor(trackColor);
        c.drawRect(colorRect, eventColorPaint);
    }

    /**
     * Lays out and draws events when none overlap: each event fills its location's band from its
     * start minute to its end minute.
     */
    public final void drawEventsSimple(Canvas canvas){
        // Prepare the events
        List<EventRect> eventRects = new ArrayList<>();
        // Every event with a valid time range first gets a rect without bounds, so events that
        // later have no band or hour key stay untappable.
        for(ScheduleViewEvent scheduleViewEvent : scheduleViewEvents){
            Calendar startTime = scheduleViewEvent.getStartTimeCalendar();
            Calendar endTime = scheduleViewEvent.getEndTimeCalendar();
            if(startTime.compareTo(endTime) >= 0) continue;

            EventRect eventRect = new EventRect(scheduleViewEvent, null);
            scheduleViewEvent.setEventRect(eventRect);
            eventRects.add(eventRect);
        }

        // setup the params
        final float columnPortion = columnWidth/60;
        // Bands come from the event's own location uuid, so events need no grouping on this path.
        for(EventRect eventRect : eventRects){
            ScheduleViewEvent scheduleViewEvent = eventRect.event;
            String locationUuid = scheduleViewEvent.getLocation().getUuid();
            ColumnRect column = columnRects.get(locationUuid);
            if(column == null) continue;
            RectF columnBounds = column.bounds;

            // With no overlaps the event takes the full band height.
            eventRect.top = columnBounds.top;
            eventRect.bottom = columnBounds.bottom;

            Calendar startTimeRounded = DateTimeUtils.getStartOfTime(scheduleViewEvent.getStartTimeCalendar().getTimeInMillis());
            Calendar endTimeRounded = DateTimeUtils.getStartOfTime(scheduleViewEvent.getEndTimeCalendar().getTimeInMillis());
            // Give eventRect our location left and right
            RowRect startRowRect = rowRects.get(startTimeRounded.getTimeInMillis());
            if(startRowRect == null) continue;
            RowRect endRowRect = rowRects.get(endTimeRounded.getTimeInMillis());
            if(endRowRect == null) continue;
            eventRect.left = startRowRect.bounds.left;
            eventRect.right = endRowRect.bounds.right;

            // Offset left and right by the minutes
            int minutesFromStart = scheduleViewEvent.getStartTimeCalendar().get(Calendar.MINUTE);
            int minutesToEnd = 60 - scheduleViewEvent.getEndTimeCalendar().get(Calendar.MINUTE);
            // Same minute math as the merged path: one minute is columnWidth/60 pixels from the
            // start column's left edge and from the end column's right edge.
            eventRect.left = startRowRect.bounds.left + minutesFromStart * columnPortion;
            eventRect.right = endRowRect.bounds.right - minutesToEnd * columnPortion;
            float trackWidth = scheduleViewEvent.getTrackColor() != -1 ? this.trackWidth : 0;
            eventRect.bounds = new RectF(eventRect.left + trackWidth, eventRect.top, eventRect.right, eventRect.bottom);
            drawEventBackground(canvas, eventRect);
            drawEventTrackBar(scheduleViewEvent.getTrackColor(), trackWidth,eventRect, canvas);

            float iconOffset = 0;
            if (scheduleViewEvent.isFavorited()) {
                iconOffset += drawFavoriteIcon(eventRect, canvas);
                iconOffset += eventPadding / 2f;
            }
            drawEventText(scheduleViewEvent, eventRect, canvas, false, false, iconOffset);

            // Stores the final rect for tap detection.
            scheduleViewEvent.setEventRect(eventRect);
        }
    }

    /**
     * Sets headerColumnWidth to the width of the widest location label or of the date text, using
     * headerTextPaint.
     */
    public final void measureHeaderWidth(){
        headerColumnWidth = 0;
        for(int i = 0; i< locationCount; i++){
            String locationLabel = getDateTimeInterpreter().interpretLocation(locationsList.get(i).getLabel());
            if (locationLabel == null)
                throw new IllegalStateException("A DateTimeInterpreter must not return null time");
            headerColumnWidth = Math.max(headerColumnWidth, headerTextPaint.measureText(locationLabel));
        }
        // The date text counts too, since the corner cell can show it and shares this width.
        headerColumnWidth = Math.max(headerColumnWidth, headerTextPaint.measureText(getDateText()));
    }

    /**
     * Computes column sizes and the header height from the view size, applies any pending zoom,
     * and clamps scrollOffset; onDraw runs it first on every frame.
     */
    public final void updateLayout(){
        rowHeaderWidth = (headerColumnWidth + 2 * padding);
        columnWidth = (getWidth() - rowHeaderWidth);
        columnWidth -= columnGap * (visibleColumns - 1);
        columnWidth /= visibleColumns;

        // The hour separator stroke is as wide as a column, which turns each separator line into a
        // shaded band.
        hourSeparatorWidth = (int) columnWidth;
        hourSeparatorPaint.setStrokeWidth(hourSeparatorWidth);

        // Header strip height is the text height plus two paddings, or 0 when the date shares the
        // corner cell.
        headerHeight = displayDateInSeparateRow ? timeTextHeight + (2 * padding) : 0;
        timeRowHeight = timeTextHeight;

        // Applies a pinch: the pending height is clamped between minZoomRowHeight and 600, then
        // consumed by resetting it to -1.
        if(pendingRowHeight > 0){
            if(pendingRowHeight < minZoomRowHeight) pendingRowHeight = minZoomRowHeight;
            else if (pendingRowHeight > 600) pendingRowHeight = 600;
            // Keeps the same content at the top: y = -360 at height 180 zoomed to 240 becomes
            // -480.
            scrollOffset.y = (float) scrollOffset.y / rowHeight * pendingRowHeight;
            rowHeight = pendingRowHeight;
            pendingRowHeight = -1;
        }

        // Correct vertical strecking
        if(scrollOffset.y < getHeight() - rowHeight * locationCount - headerHeight - timeRowHeight - 2 * verticalPadding - headerTextHeight/2){
            scrollOffset.y = getHeight() - rowHeight * locationCount - headerHeight - timeRowHeight - 2 * verticalPadding - headerTextHeight/2;
        }
        // y never goes above 0, so the top band cannot move below the header.
        if(scrollOffset.y > 0) scrollOffset.y = 0;

        // Correct horizontal striking
        if(!revertScrollEnabled) {
            // In normal mode x stays between 0 and the width of the columns past the visible ones,
            // minus a gap per time column.
            if (scrollOffset.x < 0) scrollOffset.x = 0;
            if (scrollOffset.x > columnWidth * (timeCount - visibleColumns) - columnGap * timeCount)
                scrollOffset.x = columnWidth * (timeCount - visibleColumns) - columnGap * timeCount;
        } else {
            // In reversed mode the same bounds apply with negated signs, and the upper bound comes
            // from rowHeaderWidth.
            if(scrollOffset.x > rowHeaderWidth - columnGap * timeCount) scrollOffset.x =  rowHeaderWidth - columnGap * timeCount;
            if(scrollOffset.x < -(columnWidth * (timeCount - visibleColumns)) - columnGap * timeCount) scrollOffset.x = -(columnWidth * (timeCount - visibleColumns)) - columnGap * timeCount;
        }
    }

    /**
     * Draws the zoom icon as a 20 dp square 10 dp from the bottom-right corner, tinted with the
     * primary color.
     */
    public final void drawZoomIcon(Canvas canvas){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.action_zoom, options);
        // Draw icon in the bottom right corner
        float zoomIconHeight = Utils.dpToPx(20, mContext);
        float zoomIconMargin = Utils.dpToPx(10, mContext);

        RectF iconRect = new RectF();
        float left = (float) (getWidth() - zoomIconHeight - zoomIconMargin);
        float top = (float) (getHeight() - zoomIconHeight - zoomIconMargin);
        float right = (float) (getWidth() - zoomIconMargin);
        float bottom = (float) (getHeight() - zoomIconMargin);
        iconRect.set(left, top, right, bottom);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, iconRect, paint);
    }

    /**
     * Applies the scroller's position to scrollOffset each frame while it runs. Once scrolledToNow
     * or dayScrolled is set, this returns before touching the scroller, and a finished or
     * direction-tagged scroll triggers a reset instead.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        // scrollToToday sets dayScrolled on the first draw, so the scroller is read only until
        // then.
        if(scrolledToNow) return;
        if(dayScrolled) return;
        if(scroller == null) return;
        // A finished scroll after a fling resets the horizontal offset; otherwise nothing is left
        // to apply.
        if (scroller.isFinished()) {
            if (lastScrollDirection != ScrollDirection.NONE) {
                resetHorizontalScroll();
            }
            return;
        } else if (lastScrollDirection != ScrollDirection.NONE) {
            resetHorizontalScroll();
            return;
        }

        // Both axes are taken from the scroller, and another frame is scheduled while it still
        // moves.
        boolean needsInvalidate = false;
        if (scroller.computeScrollOffset()) {
            scrollOffset.y = scroller.getCurrY();
            scrollOffset.x = scroller.getCurrX();
            needsInvalidate = true;
        }
        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Must run once after the setters: it reads the lists, events and header color flag, converts
     * sizes in place, and builds every paint, map and detector that drawing uses.
     */
    public void initialize(){
        setBackgroundColor(mContext.getResources().getColor(R.color.background_color));

        // Convert given sizes for scaling up
        headerTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, headerTextSize, mContext.getResources().getDisplayMetrics());
        // Each call converts the stored numbers again, so a second call would scale them twice.
        dateTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dateTextSize, mContext.getResources().getDisplayMetrics());
        eventTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, eventTextSize, mContext.getResources().getDisplayMetrics());
        eventPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, eventPadding, mContext.getResources().getDisplayMetrics());
        columnGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnGap, mContext.getResources().getDisplayMetrics());
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, mContext.getResources().getDisplayMetrics());
        verticalPadding =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalPadding, mContext.getResources().getDisplayMetrics());

        // Rect and grouping containers
        columnRects = new HashMap<>();
        // rowRects must exist before measureHeaderWidth, because getDateText reads it.
        rowRects = new LongSparseArray<>();
        locationEvents = new HashMap<>();
        locationColumnCounts = new HashMap<>();
        // locationCount is fixed here from the list size, or 0 when no list is set.
        locationCount = locationsList != null ? locationsList.size(): 0;
        // Screen height in pixels, used to fit the bands on one screen.
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        // headerHeight and timeRowHeight are still 0 here on the first call, since updateLayout
        // sets them; with 2000 px of screen, 30 px of vertical padding and 4 locations, each band
        // gets 485 px.
        if(locationCount <= 2){
            rowHeight = (int) (screenHeight - headerHeight - timeRowHeight - 2 * verticalPadding) / 2;
        } else {
            rowHeight = (int) (screenHeight - headerHeight - timeRowHeight - 2 * verticalPadding) / locationCount;
        }

        // After this clamp rowHeight is at least minRowHeight, so the next line always picks
        // minRowHeight.
        if(rowHeight < minRowHeight) rowHeight = minRowHeight;
        minZoomRowHeight = rowHeight >= minRowHeight ? minRowHeight : rowHeight;

        // Time initialization
        timeCount = timesList != null ? timesList.size() : timeCount;
        // Prevents columns wider than the data needs when there are fewer times than
        // visibleColumns.
        if(visibleColumns > timeCount) visibleColumns = timeCount;


        // We got to check for overlaps, if we detect none we got faster operations
        if(ScheduleViewUtil.hasOverlap(scheduleViewEvents)){
            // Grouping is built only when overlaps exist, matching onDraw, which takes the merged
            // path only then.
            groupEventsByLocation();
        }

        // Detectors are created here, so touches before initialize reach neither of them.
        gestureDetector = new GestureDetectorCompat(mContext, gestureListener);
        // The interpolator shapes the startScroll animations of resetHorizontalScroll and
        // scrollToX.
        scroller = new OverScroller(mContext, new FastOutLinearInInterpolator());
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        // Set default text color and size
        headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Right alignment means a location label's x marks where its text ends.
        headerTextPaint.setTextAlign(Paint.Align.RIGHT);
        headerTextPaint.setTextSize(headerTextSize);
        if(mainColorInHeaderColumnEnabled) headerTextPaint.setColor(ColorUtils.getPrimaryForegroundColor());
        else headerTextPaint.setColor(mContext.getResources().getColor(R.color.secondary_foreground_color));

        headerTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The height of a sample word sets headerTextHeight, which positions labels and limits
        // grid lines.
        Rect rect = new Rect();
        headerTextPaint.getTextBounds("Location", 0, "Location".length(), rect);
        headerTextHeight = rect.height();

        // Needs headerTextPaint with its final size, so it runs after the paint is set up.
        measureHeaderWidth();
        // Centered alignment makes each time label's x its midpoint.
        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(ColorUtils.getPrimaryColor()));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(headerTextSize);

        // Measured before the bold typeface is set, so the height comes from the default face.
        timeTextPaint.getTextBounds("00:00 PM", 0, "00:00 PM".length(), rect);
        timeTextHeight = rect.height();
        timeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Header, date row and location column share the primary color and alpha so they read as
        // one frame.
        headerBackgroundPaint = new Paint();
        headerBackgroundPaint.setColor(ColorUtils.getPrimaryColor());
        headerBackgroundPaint.setAlpha(ScheduleViewUtil.maxDisplayCount);
        dateBackgroundPaint = new Paint();
        dateBackgroundPaint.setColor(ColorUtils.getPrimaryColor());
        dateBackgroundPaint.setAlpha(ScheduleViewUtil.maxDisplayCount);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setColor(getResources().getColor(R.color.secondary_foreground_color));

        nowLinePaint = new Paint();
        nowLinePaint.setStyle(Paint.Style.STROKE);
        nowLinePaint.setStrokeWidth((float) 3);
        nowLinePaint.setColor(mContext.getResources().getColor(R.color.green_color));


        // Stroke width here is the initial value; updateLayout replaces it with the column width
        // on each draw.
        hourSeparatorPaint = new Paint();
        hourSeparatorPaint.setStyle(Paint.Style.STROKE);
        hourSeparatorPaint.setStrokeWidth(hourSeparatorWidth);
        hourSeparatorPaint.setColor(mContext.getResources().getColor(R.color.secondary_foreground_color));

        daySeparatorPaint = new Paint();
        daySeparatorPaint.setStyle(Paint.Style.STROKE);
        daySeparatorPaint.setStrokeWidth(daySeparatorWidth);
        daySeparatorPaint.setColor(ColorUtils.getPrimaryColor());

        headerDividerPaint = new Paint();
        headerDividerPaint.setStyle(Paint.Style.STROKE);
        headerDividerPaint.setStrokeWidth(2);
        headerDividerPaint.setColor(mContext.getResources().getColor(R.color.secondary_foreground_color));

        eventBackgroundPaint = new Paint();
        eventBackgroundPaint.setColor(getResources().getColor(R.color.background_color));

        columnBackgroundPaint = new Paint();
        if(mainColorInHeaderColumnEnabled) {
            columnBackgroundPaint.setColor(ColorUtils.getPrimaryColor());
            columnBackgroundPaint.setAlpha(ScheduleViewUtil.maxDisplayCount);
        } else columnBackgroundPaint.setColor(mContext.getResources().getColor(R.color.background_color));

        // Regular event text is sized from dateTextSize.
        eventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
        eventTextPaint.setStyle(Paint.Style.FILL);
        eventTextPaint.setColor(mContext.getResources().getColor(R.color.secondary_foreground_color));
        eventTextPaint.setTextSize(dateTextSize);

        // Narrow and "+ more" text share eventTextSize.
        narrowEventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
        narrowEventTextPaint.setStyle(Paint.Style.FILL);
        narrowEventTextPaint.setColor(mContext.getResources().getColor(R.color.secondary_foreground_color));
        narrowEventTextPaint.setTextSize(eventTextSize);

        moreTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
        moreTextPaint.setStyle(Paint.Style.FILL);
        moreTextPaint.setColor(ColorUtils.getPrimaryColor());
        moreTextPaint.setTextSize(eventTextSize);

        // A pinch changes only pendingRowHeight; the next draw applies and clamps it, and the zoom
        // icon is hidden until the pinch ends.
        scaleDetector = new ScaleGestureDetector(mContext, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so each callback scales
                // the current rowHeight: 180 at factor 1.1 asks for 198.
                pendingRowHeight = Math.round(rowHeight * detector.getScaleFactor());
                invalidate();
                zoomIconEnabled = false;
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Starting a pinch stops horizontal scrolling and blocks scroll and fling
                // callbacks until onScaleEnd.
                isScaling = true;
                zoomIconEnabled = false;
                resetHorizontalScroll();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;
                zoomIconEnabled = true;
            }
        });

        // Requests the first draw with the new paints and layout.
        invalidate();
    }

    /**
     * Splits events into per-location lists in locationsList order and counts how many stacked
     * sub-rows each location needs.
     */
    public final void groupEventsByLocation(){
        locationEvents.clear();
        locationColumnCounts.clear();
        for(int i=0; i<locationsList.size(); i++){
            String locationUuid = locationsList.get(i).getUuid();
            // Every location starts with an empty list and a count of 1, even when it has no
            // events.
            locationEvents.put(locationUuid, new ArrayList<>());
            locationColumnCounts.put(locationUuid, 1);
            // Group the events by location
            for(ScheduleViewEvent event : scheduleViewEvents){
                // Uuids are matched without regard to case.
                if(event.getLocation().getUuid().equalsIgnoreCase(locationUuid)){
                    if(locationEvents != null && locationEvents.get(locationUuid) != null)
                        locationEvents.get(locationUuid).add(event);
                }
            }
            // Now run over this list and look for every eventRect array if there the eventRect is overlapping with another eventRect
            // If this is true then extend the location by 1
            List<ScheduleViewEvent> eventArray = locationEvents.get(locationUuid);
            if (eventArray == null) return;
            // For each event j, counts the later events it overlaps and keeps the largest count;
            // example: A 9-11, B 10-12 and C 10:30-11:30 give 2 for A and 1 for B, so 3 sub-rows.
            int maximumOverlaps = 0;
            int currentOverLaps = 0;
            // The maximum is taken at the top of each pass, so the final event's count is left
            // out, and that count is 0 because no later event follows it.
            for(int j=0; j<eventArray.size(); j++){
                maximumOverlaps = Math.max(maximumOverlaps, currentOverLaps);
                currentOverLaps = 0;
                // Starting at k = j compares each pair only once.
                for(int k=j; k<eventArray.size(); k++){
                    if( (j != k) &&  ScheduleViewUtil.overlaps(eventArray.get(j), eventArray.get(k))){
                        currentOverLaps++;
                    }
                }
            }
            // The +1 counts the event itself, so a location with no overlaps gets one sub-row.
            maximumOverlaps += 1;
            locationColumnCounts.put(locationUuid, maximumOverlaps);
        }
    }

    /**
     * Rebuilds each location's band rectangle and label position from the vertical scroll offset.
     */
    public final void updateColumnRects(){
        columnRects.clear();
        for(int i=0; i<locationsList.size(); i++){

            final String locationLabel = locationsList.get(i).getLabel();
            final String locationUuid = locationsList.get(i).getUuid();
            // Bands are stacked rowHeight apart below the date and time header strips, shifted by
            // the vertical scroll.
            float columnTop = scrollOffset.y + rowHeight * i + headerHeight + timeRowHeight + 2 * verticalPadding;
            // Get the interpreted location name to check if its valid. Stop if not valid.
            String interpretedName = getDateTimeInterpreter().interpretLocation(locationLabel);
            // A null interpreted name stops the rebuild, leaving the remaining locations without
            // bands.
            if(interpretedName == null) return;
            // Bands starting below the bottom edge get no rect; bands above the top edge are still
            // kept.
            if (columnTop < getHeight()) {
                // Labels end at this x because headerTextPaint is right-aligned.
                float nameLeft = headerColumnWidth + padding;
                float nameOffsetY = (timeRowHeight + headerTextHeight +  2 * verticalPadding) / 2;
                // Label baseline is pushed down from the band top by the text height plus half the
                // header strip height.
                PointF labelLocation = new PointF(nameLeft, columnTop + headerTextHeight + nameOffsetY);
                ColumnLabel columnLabel = new ColumnLabel(locationUuid, interpretedName, labelLocation);
                // Inset by lineWidth at top and bottom so the grid lines stay visible between
                // bands.
                RectF bounds = new RectF(0, columnTop + lineWidth, rowHeaderWidth, columnTop + rowHeight - lineWidth);
                ColumnRect columnRect = new ColumnRect(columnLabel, bounds);
                columnRects.put(locationUuid, columnRect);
            }
        }
    }

    /**
     * Rebuilds one header cell per time entry, placed left to right from the horizontal scroll
     * snapped to whole columns, and keyed by the rounded time millis.
     */
    public final void updateRowRects(){
        // Rounding up snaps scrolling to whole columns: x = -250 with a 123 px step gives
        // ceil(-2.03) = -2, so the first cell starts two steps left of the location column.
        final int offsetColumnCount = (int) (revertScrollEnabled ? Math.ceil(scrollOffset.x / (columnWidth + columnGap)) : -Math.ceil(scrollOffset.x / (columnWidth + columnGap)));
        float offsetX = rowHeaderWidth + (columnWidth + columnGap) * offsetColumnCount;
        rowRects.clear();
        for (Long timeInMillis : timesList){
            // The two interpreter overloads match the two meanings of timesList entries described
            // at that field.
            Calendar time = displayAllDays ? getDateTimeInterpreter().interpretTime(timeInMillis) : getDateTimeInterpreter().interpretTime((int) (long) timeInMillis, getDateMillis());
            final Calendar timeRoundCalendar = DateTimeUtils.getStartOfTime(time.getTimeInMillis());
            // This key is the one events and the now line look up; two entries that round to the
            // same time leave only the later one.
            final long timeRounded = timeRoundCalendar.getTimeInMillis();
            final String timeString = DateTimeUtils.getFormattedTime(mContext, timeRounded);
            // A 12-hour time shifts its label 40 px right; headerRowTextMiddle instead centers it
            // over the column.
            final int is12Hours = DateTimeUtils.is12HoursFormat(mContext) ? 40 : 0;
            float timeLabelX = padding + offsetX + columnGap * 2 + is12Hours;
            if(isHeaderRowTextMiddle()) timeLabelX = offsetX + columnWidth/2;
            PointF timeLabelLocation = new PointF(timeLabelX, headerHeight + timeTextHeight + verticalPadding);
            final RowLabel rowLabel = new RowLabel(timeRounded, timeString, timeLabelLocation);
            // The cell width excludes columnGap; these left and right edges position every event
            // horizontally.
            RectF rowRectBounds = new RectF(offsetX, headerHeight, offsetX + columnWidth - columnGap, headerHeight + timeRowHeight + 2 * verticalPadding);
            final RowRect rowRect = new RowRect(rowLabel, rowRectBounds);
            // append keeps keys sorted and is cheapest when times come in ascending order.
            rowRects.append(timeRounded, rowRect);
            offsetX += columnWidth + columnGap;
        }
    }
    /**
     * Each frame recomputes layout, rebuilds the geometry, then paints back to front: separators
     * and events first, then headers, location column and corner over them, then grid lines, the
     * one-time scrolls and overlays.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until events are set; drawing with events before initialize would reach
        // the null paints.
        if(scheduleViewEvents == null) return;
        // Layout must come first, since both rect builders read columnWidth, rowHeight and the
        // clamped scrollOffset.
        updateLayout();
        updateRowRects();
        updateColumnRects();
        if(displayAllDays) {
            if(drawHourSeparatorEnabled) drawHourSeparators(canvas);
            drawDaySeparators(canvas);
        }
        // The overlap test runs each frame, but the grouping drawMergedEvents needs was built only
        // in initialize.
        boolean hasOverlap = ScheduleViewUtil.hasOverlap(scheduleViewEvents);
        if(hasOverlap) drawMergedEvents(canvas);
        else drawEventsSimple(canvas);
        // Headers are drawn after events so events scrolled under them are hidden.
        if(displayDateInSeparateRow) drawDateHeaders(canvas);
        drawRowLabels(canvas);
        drawLocationColumn(canvas);
        drawTopLeftCorner(canvas);
        // Grid lines are drawn last among the layers, so they also cross event backgrounds.
        drawGridLines(canvas, revertScrollEnabled);
        // These calls use the rowRects from this frame, and each scroll happens at most once.
        scrollToToday();
        drawNowLine(canvas);
        if(zoomIconEnabled && !isScaling) drawZoomIcon(canvas);
    }

    /**
     * Feeds each touch to the scale detector and then the gesture detector, and returns the
     * gesture detector's result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event == null) return false;
        boolean val = false;
        // The scale detector sees every event first, so isScaling is current when the gesture
        // callbacks run.
        if(scaleDetector != null) scaleDetector.onTouchEvent(event);
        if(gestureDetector != null) val =  gestureDetector.onTouchEvent(event);

        // On release after a horizontal drag with no fling, the horizontal scroll starts back
        // toward 0 and the direction lock clears for the next gesture.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if (!isScaling) {
                if(lastScrollDirection == ScrollDirection.NONE){
                    if(scrollDirection == ScrollDirection.RIGHT || scrollDirection == ScrollDirection.LEFT){
                        resetHorizontalScroll();
                    }
                    scrollDirection = ScrollDirection.NONE;
                }
            }
        }
        return val;
    }
    // Setters.
    public void setDateMillis(long dateMillis) {
        // Only stored; it affects the next draw's labels, keys and day scroll, but the day scroll
        // runs only once.
        this.dateMillis = dateMillis;
    }

    /**
     * Must be set before initialize, which takes locationCount from it and uses it for grouping
     * and label widths.
     */
    public void setLocationsList(List<Location> locationsList) {
        this.locationsList = locationsList;
    }

    /**
     * Must be set before initialize, which takes timeCount from it; each draw reads it for the
     * time columns.
     */
    public void setTimesList(List<Long> timesList) {
        this.timesList = timesList;
    }

    public void setHeaderRowTextMiddle(boolean headerRowTextMiddle){
        this.headerRowTextMiddle = headerRowTextMiddle;
    }

    public void setDisplayAllDays(boolean displayAllDays){
        this.displayAllDays = displayAllDays;
    }

    public void setMergeOverlappingEvents(boolean mergeOverlappingEvents) {
        this.mergeOverlappingEvents = mergeOverlappingEvents;
    }

    /**
     * Grouping by location happens only in initialize, so a list set after it is drawn without
     * being regrouped.
     */
    public void setScheduleViewEvents(List<ScheduleViewEvent> scheduleViewEvents) {
        this.scheduleViewEvents = scheduleViewEvents;
    }

    /**
     * Changes how scrollOffset.x is signed, clamped and snapped from the next draw on.
     */
    public void setRevertScrollEnabled(boolean revertScrollEnabled) {
        this.revertScrollEnabled = revertScrollEnabled;
    }

    public void setDisplayDateInSeparateRow(boolean displayDateInSeparateRow) {
        this.displayDateInSeparateRow = displayDateInSeparateRow;
    }

    public void setScrollingToNow(boolean scrollToNowEnabled) {
        this.scrollToNowEnabled = scrollToNowEnabled;
    }

    public void setShowNowLine(boolean showNowLine) {
        this.showNowLine = showNowLine;
    }

    public void setOnEventClickListener(ScheduleViewEventClickListener mScheduleViewEventClickListener) {
        this.mScheduleViewEventClickListener = mScheduleViewEventClickListener;
    }

    public void setShowFavoriteRight(boolean showFavoriteRight) {
        this.showFavoriteRight = showFavoriteRight;
    }

    public void setDrawEventWithShadow(boolean drawEventWithShadow){
        this.drawEventWithShadow = drawEventWithShadow;
    }

    public void setDrawHourSeparatorEnabled(boolean drawHourSeparatorEnabled){
        this.drawHourSeparatorEnabled = drawHourSeparatorEnabled;
    }

    /**
     * Read only when initialize builds the header paints, so it must be set before that call.
     */
    public void setMainColorInHeaderColumnEnabled(boolean mainColorInHeaderColumnEnabled) {
        this.mainColorInHeaderColumnEnabled = mainColorInHeaderColumnEnabled;
    }

}
