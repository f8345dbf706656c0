/*
 * Builds a row of equally wide text tabs from a ViewPager's adapter and keeps the selection in
 * step with the pager. Page changes and tab clicks both end in select, which calls the select
 * listener, recolors every title and redraws the underline. A click on another tab only moves the
 * pager and lets its page-change callback do the selecting. Clicks also record the last tapped tab
 * and time to detect double taps. Until setupWithViewPager runs there are no tabs, so getTabAt
 * returns null and getTabCount returns 0.
 */
package com.zaltatro.android.ringtone.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip bound to a ViewPager: one text tab per page, an indicator under the selected one,
 * a select listener and a double-tap listener.
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectListener {
        void onTabSelected(TabItem tab);

        void onTabUnselected(TabItem tab);

        void onTabReselected(TabItem tab);
    }

    public interface OnTabDoubleClickListener {
        void onTabDoubleClick(int position);
    }

    /** The view of one tab: its title text. */
    public static class TabView extends LinearLayout {
        private final TextView mTextView;

        public TabView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            mTextView = new TextView(context);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public TextView getmTextView() {
            return mTextView;
        }
    }

    /** One tab: its position and its view. */
    public class TabItem {
        private final int position;
        public final TabView tabView;

        TabItem(int position, TabView tabView) {
            this.position = position;
            this.tabView = tabView;
        }

        public TabItem setText(CharSequence text) {
            tabView.getmTextView().setText(text);
            return this;
        }

        public View getView() {
            return tabView;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * The largest gap, in milliseconds, between two clicks on the same tab that still counts as a
     * double tap.
     */
    private static final long DOUBLE_CLICK_TIME = 300;

    private final LinearLayout strip;
    private final List<TabItem> tabs = new ArrayList<TabItem>();
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    /**
     * Index of the selected tab, or -1 when none is selected; it drives the underline and the text
     * colors.
     */
    private int selected = -1;
    private int normalColor = Color.parseColor("#888888");
    private int selectedColor = Color.parseColor("#333333");
    private OnTabSelectListener selectListener;
    private OnTabDoubleClickListener doubleClickListener;
    private long lastClickTime;
    /**
     * Starts at -1, so the very first click can never be a double tap.
     */
    private int lastClickPosition = -1;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport makes the strip at least as wide as this view, so the weighted tabs
        // share that width.
        setFillViewport(true);
        // HorizontalScrollView is a ViewGroup, and ViewGroups skip onDraw by default; the
        // underline needs onDraw to run.
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.parseColor("#FF5A5F"));
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        // Old tabs and the old selection are cleared, so each call rebuilds the strip from the
        // current adapter.
        strip.removeAllViews();
        tabs.clear();
        selected = -1;
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TabView tabView = new TabView(getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            tabView.setPadding(padding, 0, padding, 0);
            tabView.getmTextView().setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            strip.addView(tabView, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabs.add(new TabItem(i, tabView));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // selected was reset to -1, so this call fires onTabSelected and never a reselect or an
        // unselect.
        select(pager.getCurrentItem());
    }

    private void onTabClick(int position) {
        long now = System.currentTimeMillis();
        // Taps at 1000 and 1200 ms on the same tab are 200 ms apart and count as a double tap. The
        // time is updated on every click, so a third tap at 1400 ms counts again.
        if (position == lastClickPosition && now - lastClickTime < DOUBLE_CLICK_TIME
                && doubleClickListener != null) {
            doubleClickListener.onTabDoubleClick(position);
        }
        lastClickTime = now;
        lastClickPosition = position;
        // A page change lets the pager's onPageSelected call select. Tapping the current tab
        // selects directly, which reports a reselect.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        } else {
            select(position);
        }
    }

    private void select(int position) {
        // Out-of-range positions are ignored, including every position while there are no tabs.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selected;
        selected = position;
        if (selectListener != null) {
            if (old == position) {
                selectListener.onTabReselected(tabs.get(position));
            } else {
                // No unselect call is made when nothing was selected before.
                if (old >= 0 && old < tabs.size()) {
                    selectListener.onTabUnselected(tabs.get(old));
                }
                selectListener.onTabSelected(tabs.get(position));
            }
        }
        updateColors();
        invalidate();
    }

    private void updateColors() {
        for (TabItem tab : tabs) {
            tab.tabView.getmTextView().setTextColor(tab.position == selected ? selectedColor : normalColor);
        }
    }

    public TabItem getTabAt(int index) {
        // Returns null outside 0 to count - 1.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setTabTextColors(int normal, int selectedColor) {
        this.normalColor = normal;
        this.selectedColor = selectedColor;
        // The colors apply at once to the existing tabs, not only to later selections.
        updateColors();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
    }

    public void setDoubleClickListener(OnTabDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected < 0 || selected >= tabs.size()) {
            return;
        }
        View tab = tabs.get(selected).tabView;
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        // The underline spans the middle half of the selected tab and is 2 dp high at the bottom:
        // a tab at left 100 and 200 wide gets 150 to 250.
        canvas.drawRect(tab.getLeft() + tab.getWidth() / 4, getHeight() - height,
                tab.getRight() - tab.getWidth() / 4, getHeight(), indicatorPaint);
    }
}
