package com.sollezo.widget.scrollview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.sollezo.interfaces.FloatingMenuScrollListener;
import com.sollezo.interfaces.ScrollDirectionListener;
import com.sollezo.interfaces.ShortcutsScrollListener;

import java.util.ArrayList;

/**
 * The one scroll listener of a fragment's list or grid. It passes every scroll on to the listeners
 * added with addScrollListener, and tells which way the user scrolls: moving down the list hides
 * the shortcuts bar and the floating menu, moving back up shows them again. Within one row a move
 * counts only once it is larger than the scroll threshold.
 */
public class ListViewScrollDetectorImpl implements AbsListView.OnScrollListener {

    public ArrayList<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();
    public ScrollDirectionListener scrollDirectionListener;
    public ShortcutsScrollListener onShortcutsScrollListener;
    public FloatingMenuScrollListener onFloatingMenuScrollListener;

    public ListView listView;
    public GridView gridView;
    public int scrollThreshold;

    public int previousFirstVisibleItem;
    public int lastScrollY;

    public void setScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {
        this.scrollDirectionListener = scrollDirectionListener;
    }

    public void setOnShortcutsScrollListener(ShortcutsScrollListener onShortcutsScrollListener) {
        this.onShortcutsScrollListener = onShortcutsScrollListener;
    }

    public void setOnFloatingMenuScrollListener(FloatingMenuScrollListener onFloatingMenuScrollListener) {
        this.onFloatingMenuScrollListener = onFloatingMenuScrollListener;
    }

    public FloatingMenuScrollListener getOnFloatingMenuScrollListener() {
        return onFloatingMenuScrollListener;
    }

    /**
     * Null and a listener already added are ignored, so configuring the detector again does not
     * call a listener twice.
     */
    public void addScrollListener(AbsListView.OnScrollListener scrollListener) {
        if (scrollListener != null && !scrollListeners.contains(scrollListener)) {
            scrollListeners.add(scrollListener);
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener scrollListener : scrollListeners) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener scrollListener : scrollListeners) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Only the list or grid set on this detector is tracked, and only while it has rows.
        if ((view != listView && view != gridView) || totalItemCount == 0) {
            return;
        }

        int scrollY = getTopItemScrollY(view);
        if (firstVisibleItem == previousFirstVisibleItem) {
            // The top of the first row moves up as the user moves down the list.
            if (Math.abs(lastScrollY - scrollY) > scrollThreshold) {
                onDirection(scrollY < lastScrollY, isScrolledToTop(view, firstVisibleItem));
                lastScrollY = scrollY;
            }
        } else {
            onDirection(firstVisibleItem > previousFirstVisibleItem, isScrolledToTop(view, firstVisibleItem));
            previousFirstVisibleItem = firstVisibleItem;
            lastScrollY = scrollY;
        }
    }

    private void onDirection(boolean down, boolean scrolledToTop) {
        if (down) {
            if (scrollDirectionListener != null) {
                scrollDirectionListener.onScrollDown();
            }
            if (onShortcutsScrollListener != null) {
                onShortcutsScrollListener.onShortcutsHide();
            }
            if (onFloatingMenuScrollListener != null) {
                onFloatingMenuScrollListener.onFloatingMenuHide();
            }
        } else {
            if (scrollDirectionListener != null) {
                scrollDirectionListener.onScrollUp();
            }
            if (onShortcutsScrollListener != null) {
                onShortcutsScrollListener.onShortcutsShow();
            }
            if (onFloatingMenuScrollListener != null) {
                onFloatingMenuScrollListener.onFloatingMenuShow(scrolledToTop);
            }
        }
    }

    private static int getTopItemScrollY(AbsListView view) {
        View topChild = view.getChildAt(0);
        return topChild == null ? 0 : topChild.getTop();
    }

    private static boolean isScrolledToTop(AbsListView view, int firstVisibleItem) {
        return firstVisibleItem == 0 && getTopItemScrollY(view) >= view.getPaddingTop();
    }
}
