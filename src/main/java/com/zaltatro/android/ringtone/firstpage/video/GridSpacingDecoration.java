/*
 * Adds gaps between the cells of a grid whose column count is passed in. Every cell gets a top gap
 * except those in the first row, cells in the last row get a fixed 5-pixel bottom gap, and cells
 * in the first column get a full left gap while the others get half.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        int itemPosition = parent.getChildLayoutPosition(view);
        int itemCount = parent.getChildCount();

        if (isFirstRow(itemPosition)) {
            outRect.top = 0;
        }

        if (isLastRow(itemPosition, itemCount)) {
            outRect.bottom = 5;
        }


        // A column count of Integer.MAX_VALUE turns the horizontal gaps off. Otherwise, with
        // spacing 10 and 4 columns, positions 0, 4 and 8 get left 10 and the others get left 5.
        if (spanCount != Integer.MAX_VALUE) {
            if (parent.getChildLayoutPosition(view) % spanCount == 0) {
                outRect.left = spacing;
            } else {
                outRect.left = spacing / 2;
            }
        }
    }

    boolean isFirstRow(int position) {
        return (position < spanCount);
    }

    boolean isLastRow(int position, int itemCount) {
        return (itemCount - position) <= spanCount;
    }
}
