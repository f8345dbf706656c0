/*
 * Provides a GridView that enforces its minimum height in its own measure pass and suppresses
 * over-scroll, so a page of emoji never shifts when dragged.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon.localemoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 本地表情自己处理不需要滑动的问题。
 */
public class LocalEmojiGridView extends GridView {

    /**
     * Holds the last value given to setMinimumHeight, for onMeasure to read; it is zero until that
     * is called.
     */
    private int minHeight;

    public LocalEmojiGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LocalEmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);

        this.minHeight = minHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Raises the measured height to the minimum plus vertical padding, e.g. a 90 px minimum
        // with 5 px top and bottom padding over an 80 px measure gives 100 px.
        setMeasuredDimension(getMeasuredWidth(), Math.max(minHeight + getPaddingTop() + getPaddingBottom(), getMeasuredHeight()));
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Skipping super means onOverScrolled is never reached, so no over-scroll offset is
        // applied.
        return true;
    }
}
