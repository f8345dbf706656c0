/*
 * Footer view for a paged list that shows one centered grey line of text for the current load
 * state, which callers set through setState. A tap calls the retry listener only while the state
 * is LOAD_FAIL. After setHideWhenNoMore(true), each setState also sets visibility: GONE for
 * NO_MORE, VISIBLE for every other state.
 */
package com.dalrevan.recyclerview.headfoot;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Footer of a load-more list: one line that tells the load state. A tap in the failed state
 * asks its listener to load again.
 */
public class LoadMoreView extends LinearLayout {

    public enum STATE {
        NORMAL, LOADING, NO_MORE, LOAD_FAIL
    }

    public interface OnRetryListener {
        void onRetry(LoadMoreView view);
    }

    private STATE state = STATE.NORMAL;
    private final TextView textView;
    private OnRetryListener retryListener;
    private boolean hideWhenNoMore;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 12dp converted to pixels for this screen, e.g. 24px at density 2.0, used as the top and
        // bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(0xFF999999);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The whole footer is clickable; state is read at click time, so taps in NORMAL, LOADING
        // or NO_MORE do nothing, and a null listener is skipped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (state == STATE.LOAD_FAIL && retryListener != null) {
                    retryListener.onRetry(LoadMoreView.this);
                }
            }
        });
        // Sets the NORMAL text before the first layout.
        setState(STATE.NORMAL);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    /** With true, NO_MORE hides the footer instead of telling it. */
    public void setHideWhenNoMore(boolean hide) {
        // Only stored; visibility changes on the next setState call, not here.
        hideWhenNoMore = hide;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
        switch (state) {
            case LOADING:
                textView.setText("正在加载...");
                break;
            case NO_MORE:
                textView.setText("没有更多了");
                break;
            case LOAD_FAIL:
                textView.setText("加载失败，点击重试");
                break;
            default:
                textView.setText("上拉加载更多");
                break;
        }
        // With hiding off, visibility is not touched, so a footer made GONE earlier stays GONE.
        if (hideWhenNoMore) {
            setVisibility(state == STATE.NO_MORE ? GONE : VISIBLE);
        }
    }
}
