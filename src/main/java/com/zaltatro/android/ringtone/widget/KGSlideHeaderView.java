/*
 * Header image whose height is set from outside as a drawer is pulled. Each height change is
 * applied to this view, to an optional companion view passed in, and to the parent unless the
 * parent wraps its content, so all three grow and shrink together. The default height is stored
 * separately from the current one so callers can return to it.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Background image of RingPullListView's drawer header. Its height follows the pull; the drawer
 * view laid over it takes the same height.
 */
public class KGSlideHeaderView extends AppCompatImageView {
    private int defaultHeight;
    private int height;

    public KGSlideHeaderView(Context context) {
        this(context, null);
    }

    public KGSlideHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // The header starts at zero height until a height is set.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public int getDefaultSlideHeaderViewHeight() {
        return defaultHeight;
    }

    public void setDefaultSlideHeaderViewHeight(int height, View slideView) {
        defaultHeight = height;
        setSlideHeaderViewHeight(height, slideView);
    }

    public int getSlideHeaderViewHeight() {
        return height;
    }

    public void setSlideHeaderViewHeight(int height, View slideView) {
        // Negative heights are clamped to 0; a pull that computes -20 leaves the header collapsed
        // at 0.
        this.height = Math.max(0, height);
        applyHeight(this, this.height);
        if (slideView != null) {
            applyHeight(slideView, this.height);
        }
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            ViewGroup.LayoutParams params = parent.getLayoutParams();
            // A parent whose height is WRAP_CONTENT already follows this view, so only a fixed
            // parent height is overwritten.
            if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = this.height;
                parent.setLayoutParams(params);
            }
        }
    }

    private static void applyHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view with no layout params yet gets full-width FrameLayout params before the
            // height is applied.
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        // Setting the params again triggers a new layout so the height change shows.
        view.setLayoutParams(params);
    }

    public void setSlideHeaderBackground(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setSlideHeaderBackground(int id) {
        setImageResource(id);
    }
}
