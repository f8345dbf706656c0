/*
 * Decides whether a scrolling view shows its last content. A RecyclerView is at the end when its
 * last adapter item is completely visible. A HorizontalScrollView is at the end when its child's
 * remaining width fits in the view. Any other view counts as at the end.
 */
package com.dalvilia.library;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ScrollEndDetector implements ICallback {
    @Override
    public boolean isAtEnd(View targetView) {
        if (targetView instanceof RecyclerView) {
            return isRecyclerViewAtEnd((RecyclerView) targetView);
        } else if (targetView instanceof HorizontalScrollView) {
            // Example: a child 1500 wide in a view 500 wide at scrollX 1000 leaves 500, which is
            // <= 500, so true; at scrollX 900 it leaves 600, so false.
            int viewWidth = targetView.getMeasuredWidth();
            int scrollDistance = ((HorizontalScrollView) targetView).getChildAt(0)
                    .getMeasuredWidth() - targetView.getScrollX();
            return scrollDistance <= viewWidth;
        } else {
            return true;
        }
    }

    private boolean isRecyclerViewAtEnd(RecyclerView recyclerView) {
        boolean isEnd = false;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // A missing or empty adapter returns false.
        if (adapter != null && adapter.getItemCount() != 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int lastVisiblePosition = RecyclerView.NO_POSITION;

            if (layoutManager instanceof GridLayoutManager) {
                lastVisiblePosition = ((GridLayoutManager) layoutManager)
                        .findLastCompletelyVisibleItemPosition();

            } else if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager)
                        .findLastCompletelyVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Each span reports its own last completely visible position, or -1 if it has
                // none, and the largest is kept; e.g. spans {7, 9} give 9.
                int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager)
                        .findLastCompletelyVisibleItemPositions(into);
                lastVisiblePosition = into[0];
                for (int value : into) {
                    if (value > lastVisiblePosition) {
                        lastVisiblePosition = value;
                    }
                }
            } else {
                // still not support other LayoutManager
                throw new IllegalArgumentException("still not support other LayoutManager");
            }

            // With 10 items the view is at the end only when position 9 is completely visible;
            // NO_POSITION (-1) never matches a non-empty adapter.
            isEnd = lastVisiblePosition == adapter.getItemCount() - 1;
        }

        return isEnd;
    }
}
