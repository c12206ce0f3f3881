package com.sollezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout that holds back touches from its list while a refresh is shown, so rows
 * are not opened while their content is being reloaded.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public boolean acceptEvents = true;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        acceptEvents = !refreshing;
    }

    /**
     * Lets touches through again even if a refresh was left running.
     */
    public void setAcceptEvents() {
        acceptEvents = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A held back touch counts as handled, so it does not reach views behind the layout.
        return !acceptEvents || super.dispatchTouchEvent(ev);
    }
}
