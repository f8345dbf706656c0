/*
 * Keeps one source for the current page's scrolling view, either a listener or a container. Each
 * setter clears the other, so the latest call wins. isTop checks that view's scroll position with
 * a test suited to its type, and fling forwards a vertical fling to it.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.zaltatro.android.ringtone.widget.view.scrollable.ScrollableContainer;

/**
 * Tells KGScrollableLayout whether the current page's list is at its top, and passes a fling on
 * to that list.
 */
public class ScrollHelper {

    /** A page that hands out its scrolling view (video lists). */
    public interface OnVideoItemListener {
        View getScrollView();
    }

    private OnVideoItemListener currentListener;
    private ScrollableContainer currentContainer;

    public void setCurrentListener(OnVideoItemListener listener) {
        currentListener = listener;
        currentContainer = null;
    }

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        currentContainer = container;
        currentListener = null;
    }

    private View getScrollableView() {
        if (currentListener != null) {
            return currentListener.getScrollView();
        }
        if (currentContainer != null) {
            return currentContainer.getScrollableView();
        }
        return null;
    }

    /** True when the current page's view is scrolled to its top (or there is none). */
    public boolean isTop() {
        View view = getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            // An empty list counts as being at the top.
            if (listView.getChildCount() == 0) {
                return true;
            }
            // The list is at the top only when the first item is showing and its top has not moved
            // above the top padding.
            return listView.getFirstVisiblePosition() == 0
                    && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
        }
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                View child = recyclerView.getChildAt(0);
                // first is -1 for an empty list, and with no child the list also counts as at the
                // top.
                return first <= 0 && (child == null || child.getTop() >= recyclerView.getPaddingTop());
            }
            // Other layout managers fall back to asking whether the view can scroll up.
            return !recyclerView.canScrollVertically(-1);
        }
        if (view instanceof ScrollView) {
            return view.getScrollY() <= 0;
        }
        // Any other view is at the top when it cannot scroll up.
        return !view.canScrollVertically(-1);
    }

    /** Hands a fling on to the current page's view. */
    @SuppressLint("NewApi")
    public void fling(int velocityY, int distance, int duration) {
        // A missing view, or one that is not a list, ScrollView or RecyclerView, is ignored. A
        // RecyclerView gets a vertical-only fling.
        View view = getScrollableView();
        if (view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            // AbsListView.fling exists from API 21 on; older versions scroll by the given distance
            // over the given duration instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.fling(velocityY);
            } else {
                listView.smoothScrollBy(distance, duration);
            }
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        }
    }
}
