/*
 * Banner that shows the views in pages through a ViewPager, with a row of dots at the bottom
 * marking the current page. The pager adapter reads the same pages list as the dots and the
 * auto-play task, so all three follow its size. Auto play is a self-reposting task on the
 * main-thread handler: startAutoPlay sets the playing flag and schedules it, each run turns one
 * page and schedules the next, and stopAutoPlay or detaching from the window removes the pending
 * run. Page changes, by swipe or by auto play, recolour the dots through the page listener.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: a pager of pages with a dot indicator, turning to the next page every delay
 * milliseconds while auto play is on.
 */
public class ImageSlideshow extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<View> pages = new ArrayList<View>();
    /**
     * The main looper makes page turns run on the UI thread, where the ViewPager must be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener itemClickListener;
    /**
     * Milliseconds between automatic page turns.
     */
    private int delay = 3000;
    private int dotSize;
    private int dotSpace;
    /**
     * Checked by each run of nextPage, so clearing it stops the chain even if a run is already
     * queued.
     */
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 pages nothing turns and no new run is posted, so the chain ends until
            // startAutoPlay is called again.
            if (playing && pages.size() > 1) {
                // The modulo wraps from the last page to the first; with 3 pages, page 2 goes to
                // page 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
                // Reposting only after a turn keeps exactly one pending run per chain.
                handler.postDelayed(this, delay);
            }
        }
    };

    public ImageSlideshow(Context context) {
        this(context, null);
    }

    public ImageSlideshow(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        // The dot row overlays the pager along its bottom edge.
        addView(indicator, indicatorParams);
        dotSize = dp(6);
        dotSpace = dp(6);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key object, so it is matched by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // The same view object from pages is added each time, so a page view appears in
                // only one pager slot at once.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view when the pager drops a position lets it be added again later.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Takes effect from the next scheduled turn; a run already queued keeps the old delay.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** Dot size and spacing of the indicator, in dp. */
    public void setIndicatorParams(int size, int space) {
        dotSize = dp(size);
        // Each side of a dot gets a third of the converted spacing; at density 1, space 9 gives 3
        // px left and 3 px right.
        dotSpace = dp(space) / 3;
        rebuildIndicator();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void startAutoPlay() {
        playing = true;
        // Removing any queued run first stops repeated calls from starting parallel chains that
        // would turn pages faster.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, delay);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(nextPage);
    }

    private void rebuildIndicator() {
        indicator.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = dotSpace;
            params.rightMargin = dotSpace;
            // The bottom margin equals the dot size, lifting the dots off the edge by one dot
            // height.
            params.bottomMargin = dotSize;
            indicator.addView(dot, params);
        }
        // The new dots are coloured at once for the page already showing.
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int current) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The current page's dot is solid white and the rest translucent white.
            shape.setColor(i == current ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            indicator.getChildAt(i).setBackground(shape);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the queued turn so the handler holds no run while detached; playing is left as it
        // is, so only a later startAutoPlay restarts turning.
        handler.removeCallbacks(nextPage);
    }
}
