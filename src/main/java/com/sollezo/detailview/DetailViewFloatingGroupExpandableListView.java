package com.sollezo.detailview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list whose current group header floats at the top while its rows scroll beneath it,
 * until the next group's header pushes it away. The header is only drawn there; touches reach the
 * rows beneath it. Floating is on unless switched off.
 */
public class DetailViewFloatingGroupExpandableListView extends ExpandableListView {

    public BaseExpandableListAdapter detailViewAdapter;
    public boolean floatingGroupEnabled = true;

    /**
     * The floating header, built from the adapter and kept until its group or the data changes.
     */
    public View floatingGroupView;
    public int floatingGroupPosition = -1;

    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            floatingGroupView = null;
        }

        @Override
        public void onInvalidated() {
            floatingGroupView = null;
        }
    };

    public DetailViewFloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDetailViewAdapter(BaseExpandableListAdapter adapter) {
        if (detailViewAdapter != null) {
            detailViewAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        detailViewAdapter = adapter;
        floatingGroupView = null;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        setAdapter(adapter);
    }

    public void setFloatingGroupEnabled(boolean floatingGroupEnabled) {
        this.floatingGroupEnabled = floatingGroupEnabled;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!floatingGroupEnabled || detailViewAdapter == null || getChildCount() == 0) {
            return;
        }

        int firstPosition = getFirstVisiblePosition();
        long packedPosition = getExpandableListPosition(firstPosition);
        int group = getPackedPositionGroup(packedPosition);
        // Header and footer views belong to no group; a group header still fully shown needs no copy.
        if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_NULL
                || (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }

        if (floatingGroupView == null || floatingGroupPosition != group) {
            floatingGroupView = detailViewAdapter.getGroupView(group, isGroupExpanded(group), null, this);
            floatingGroupPosition = group;
        }

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        floatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = floatingGroupView.getMeasuredHeight();
        floatingGroupView.layout(0, 0, width, height);

        // The next group's header pushes the floating one up as it arrives at the top.
        int offset = 0;
        if (group + 1 < detailViewAdapter.getGroupCount()) {
            int nextIndex = getFlatListPosition(getPackedPositionForGroup(group + 1)) - firstPosition;
            if (nextIndex > 0 && nextIndex < getChildCount()) {
                offset = Math.min(0, getChildAt(nextIndex).getTop() - getPaddingTop() - height);
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        floatingGroupView.draw(canvas);
        canvas.restore();
    }
}
