/*
 * Tab strip: a horizontal row of equal-width text tabs with a thin indicator line along the
 * bottom. The caller feeds setScrollProgress a position and fraction; it blends each tab's colour
 * and text size by distance from that point and records the current tab and offset, which the
 * inner IndicatorView reads on redraw to stretch its line toward the next tab. Tabs must be added
 * with addTabs before progress is fed, since only existing children are updated. A tab click
 * reports that tab's index through OnTabCheckedListener.
 */
package com.lanbetec.ktv.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.utils.CommonUtils;

public class ItemTitle extends RelativeLayout implements View.OnClickListener {
    private TextView currentTab;
    private IndicatorView indicator;
    private LinearLayout tabContainer;
    private OnTabCheckedListener checkedListener;
    /**
     * Text sizes in sp; a tab's size moves between these two as it nears the scroll position.
     */
    private int normalTextSize = 15;
    private int selectedTextSize = 18;
    private ArgbEvaluator colorEvaluator;
    private float scrollOffset;
    private int scrollPosition;
    private int selectedColor;
    private int normalColor;
    /**
     * Also the height of the indicator view, so the stroke fills it exactly.
     */
    private int indicatorStrokeWidth = CommonUtils.dpToPx(3);
    private int indicatorWidth = CommonUtils.dpToPx(18);


    public ItemTitle(Context context) {
        super(context);
        initViews();
    }

    public ItemTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ItemTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Runs from each constructor after field initializers, so the pixel widths above are already
     * set. The indicator is added after the tab row and so draws over its bottom edge.
     */
    private void initViews() {
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, containerParams);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorStrokeWidth);
        indicator = new IndicatorView(getContext());
        indicator.setId(R.id.item_title_line);
        indicator.setIndicatorWidth(indicatorWidth);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicator, indicatorParams);
        colorEvaluator = new ArgbEvaluator();
    }

    /**
     * Appends one tab per title, each with weight 1 so they share the width equally. Every tab
     * starts in the selected colour at normal size until setScrollProgress recolours it; a second
     * call adds more tabs rather than replacing them.
     */
    public void addTabs(String[] tabs, int unselectedColor, int selectedColor) {
        this.selectedColor = selectedColor;
        this.normalColor = unselectedColor;
        for (String title : tabs) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalTextSize);
            tab.setTextColor(this.selectedColor);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 0, 0, 0);
            tab.setOnClickListener(this);
            tab.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            tabParams.weight = 1;
            tabContainer.addView(tab, tabParams);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void addTabs(String[] tabs) {
        // The first argument becomes the unselected colour, so light grey is unselected and dark
        // grey is selected.
        addTabs(tabs, Color.parseColor("#888888"), Color.parseColor("#333333"));
    }

    /**
     * Linear step from current to next, rounded: lerp(100, 200, 0.25) is 125.
     */
    static int lerp(int currentWidth, int nextWidth, float positionOffset) {
        return Math.round((nextWidth - currentWidth) * positionOffset) + currentWidth;
    }

    /**
     * Example: position 1 and offset 0.3 give progress 1.3; tab 1 is 0.3 away and gets weight 0.7,
     * tab 2 is 0.7 away and gets 0.3, and tab 0 is 1.3 away and gets 0, the plain colour and size.
     */
    public void setScrollProgress(int currentPosition, float positionOffset) {
        this.scrollOffset = positionOffset;
        this.scrollPosition = currentPosition;
        float scrollProgress = currentPosition + positionOffset;
        indicator.setOffset(scrollProgress);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            // currentTab changes only when currentPosition names an existing tab; otherwise the
            // previous one stays.
            if (i == currentPosition) {
                currentTab = tab;
            }
            float f = Math.abs(i - scrollProgress);
            float fractionOffset = f > 1 ? 0 : 1 - f;
            // At weight 1 the evaluator gives selectedColor, at weight 0 normalColor, as the
            // arguments are ordered.
            int color = (Integer) colorEvaluator.evaluate(fractionOffset, normalColor, selectedColor);
            tab.setTextColor(color);
            // The colour evaluator is reused on the sp sizes: 15 and 18 sit in the lowest byte, so
            // the result is a whole size between them.
            int textSize = (Integer) colorEvaluator.evaluate(fractionOffset, normalTextSize, selectedTextSize);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public interface OnTabCheckedListener {
        void onTabChecked(int checkedPosition);
    }

    @Override
    public void onClick(View v) {
        if (null != checkedListener) {
            // Index within the row, in the order addTabs added the titles.
            int position = tabContainer.indexOfChild(v);
            checkedListener.onTabChecked(position);
        }
    }

    public void setCheckedChangeListener(OnTabCheckedListener listener) {
        this.checkedListener = listener;
    }

    public void setLineVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    public void setLineColor(int color) {
        indicator.setColor(color);
    }

    public void setLineWidth(int width) {
        indicator.setIndicatorWidth(width);
    }

    /**
     * Non-static so it can read currentTab, scrollPosition, scrollOffset and the tab row from the
     * enclosing strip.
     */
    private class IndicatorView extends View {

        private final Paint paint;
        private float offset;
        private int indicatorWidth;

        public IndicatorView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#11c379"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(indicatorStrokeWidth);
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public void setIndicatorWidth(int width) {
            indicatorWidth = width;
        }

        /**
         * Triggers a redraw on every scroll step.
         */
        public void setOffset(float offset) {
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getVisibility() == View.VISIBLE) {
                int right = -1;
                int left = -1;
                // Until a tab has been chosen and laid out, both ends stay at -1.
                if (null != currentTab && currentTab.getWidth() > 0) {
                    int tabWidth = currentTab.getRight() - currentTab.getLeft();
                    // Starts at the current tab's left end, which the first half of a scroll
                    // keeps.
                    left = currentTab.getLeft() + tabWidth / 2 - indicatorWidth / 2;
                    int currentRight = currentTab.getRight() - tabWidth / 2 + indicatorWidth / 2;
                    int currentLeft = currentTab.getLeft() + tabWidth / 2 - indicatorWidth / 2;
                    // The bound requires a tab after scrollPosition, so getChildAt(scrollPosition
                    // + 1) is never null here.
                    if (scrollOffset > 0 && scrollPosition + 1 < tabContainer.getChildCount()) {
                        View nextTab = tabContainer.getChildAt(scrollPosition + 1);
                        int nextTabWidth = nextTab.getRight() - nextTab.getLeft();
                        int nextRight = nextTab.getRight() - nextTabWidth / 2 + indicatorWidth / 2;
                        int nextLeft = nextTab.getLeft() + nextTabWidth / 2 - indicatorWidth / 2;
                        // The first half stretches the right end to the next tab and the second
                        // half pulls the left end after it. Example: offset 0.25 moves right
                        // halfway from currentRight to nextRight, and 0.75 leaves right at
                        // nextRight and moves left halfway.
                        if (scrollOffset <= 0.5f) {
                            right = lerp(currentRight, nextRight, scrollOffset * 2);
                        } else {
                            right = nextRight;
                            left = lerp(currentLeft, nextLeft, (scrollOffset - 0.5f) * 2);
                        }
                    } else {
                        right = currentRight;
                        left = currentLeft;
                    }
                }
                // y is half the stroke, the vertical centre of a view as tall as the stroke, so
                // the line fills it.
                canvas.drawLine(left, indicatorStrokeWidth / 2, right, indicatorStrokeWidth / 2, paint);
            }
            super.onDraw(canvas);
        }
    }


}
