/*
 * Caps the width of the first child TextView in a horizontal LinearLayout so it leaves room for
 * its siblings when the available width is below a device limit. During onMeasure it measures
 * every later visible child unconstrained and sums their left margins and widths. It then sets the
 * first child's max width to the space that remains, before normal LinearLayout measurement runs.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.util.ToolUtils;

/**
 * 线形布局，对子元素View设置的maxWidth不起作用的问题，临时解决方案
 */
public class LinearLimitTextSizeLayout extends LinearLayout {
    Context context;
    public LinearLimitTextSizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }
    public LinearLimitTextSizeLayout(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() == HORIZONTAL) {
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            // This is the inner width available to children, with padding removed so the cap
            // excludes it. For example, a 720 px spec with 16 px padding on each side leaves 688.
            int specWidth = MeasureSpec.getSize(widthMeasureSpec)
                    - getPaddingLeft() - getPaddingRight();
            int cnt = getChildCount();
            int mLimitWidth = ToolUtils.getLimitWidth(context);
            // Adjusts only when there is at least one sibling and the space is narrower than the
            // limit from ToolUtils.getLimitWidth. Otherwise the first child's existing max width
            // is left as it was.
            if (cnt > 1 && specWidth < mLimitWidth) {
                int offset = 0;
                for (int i = 1; i < cnt; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        MarginLayoutParams lp = ((LayoutParams) child
                                .getLayoutParams());
                        // UNSPECIFIED in both directions makes the sibling report its natural size
                        // rather than a size squeezed by the current spec.
                        child.measure(MeasureSpec.makeMeasureSpec(0,
                                MeasureSpec.UNSPECIFIED), MeasureSpec
                                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        // Only the left margin is added, so sibling right margins do not shrink
                        // the cap. For example, siblings of 100 and 60 px with 8 px left margins
                        // give offset 176, so a 688 px width caps the first TextView at 512.
                        offset = offset + lp.leftMargin
                                + child.getMeasuredWidth();
                    }
                }
                View child = getChildAt(0);
                if (child instanceof TextView) {
                    TextView tmp = (TextView) child;
                    tmp.setMaxWidth(specWidth - offset);
                }
            }
        }
        // Runs after setMaxWidth so that the parent measurement sees the new cap.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
