/*
 * Shows one centered line of text and rewrites it as the pull-to-refresh frame reports reset,
 * prepare, refresh start and completion. Reset and prepare show the same text as a pull that has
 * not yet reached the refresh offset.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: one line of text that follows the pull state of the frame.
 */
public class PtrDefaultHeader extends FrameLayout implements PtrUIHandler {
    private TextView titleView;

    public PtrDefaultHeader(Context context) {
        this(context, null);
    }

    public PtrDefaultHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setTextColor(0xFF888888);
        // Puts 15 dp above and below the text, converted to pixels for this display.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());
        titleView.setPadding(0, padding, 0, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        titleView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        titleView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        titleView.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        titleView.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator indicator) {
        // The text switches only while the finger is down and the frame is still in prepare state.
        // It shows the release text once the pull reaches the frame's refresh offset and the pull
        // text below it.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            titleView.setText(indicator.getCurrentPosY() >= frame.getOffsetToRefresh()
                    ? "释放刷新" : "下拉刷新");
        }
    }
}
