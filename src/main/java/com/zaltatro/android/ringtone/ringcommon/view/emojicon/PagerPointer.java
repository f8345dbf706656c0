/*
 * Draws one dot per ViewPager page and marks the current page by enabling only its dot, with the
 * look taken from the dot's selector background. setViewPager rebuilds the dots from the adapter's
 * count and installs a page listener that moves the highlight.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.ringtone.ringcommon.R;

public class PagerPointer extends LinearLayout {
    private Context context;
    /**
     * Pixel gap added to the right of each dot except the last.
     */
    private int pointMargin = 7;
    private int pointCount;

    public PagerPointer(Context context) {
        super(context);
        this.init(context);
    }

    public PagerPointer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        if(pager != null) {
            this.removeAllViews();
            // The dot count is fixed when this runs. Pages added to the adapter later get no dot
            // until setViewPager is called again.
            this.pointCount = pager.getAdapter().getCount();
            int position = pager.getCurrentItem();

            for(int i = 0; i < this.pointCount; ++i) {
                boolean marginMode = i < this.pointCount - 1;
                ImageView point = this.createPoint(marginMode, i == position);
                this.addView(point);
            }

            // Uses the single-listener setter, which replaces a listener set the same way earlier.
            // Listeners added with addOnPageChangeListener, like the one in EmojiInputLayout, are
            // not affected.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int position) {
                    for(int i = 0; i < PagerPointer.this.pointCount; ++i) {
                        PagerPointer.this.getChildAt(i).setEnabled(i == position);
                    }

                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private ImageView createPoint(boolean marginMode, boolean isSelected) {
        ImageView point = new ImageView(this.context);
        // The dimension is truncated to whole pixels and used for both width and height, so each
        // dot is square.
        int dotSize = (int)this.context.getResources().getDimension(R.dimen.banner_point_size);
        LayoutParams params = new LayoutParams(dotSize, dotSize);
        if(marginMode) {
            params.rightMargin = this.pointMargin;
        }

        point.setLayoutParams(params);
        point.setBackgroundResource(R.drawable.point_selector);
        point.setEnabled(isSelected);
        return point;
    }
}
