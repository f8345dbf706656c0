/*
 * Debounces clicks for each view id. Views bound with bindClickView have their clicks routed to
 * onViewClicked at most once every clickInterval milliseconds. Clicks on any other view go to
 * onFirstClick. clickTimes is created in onCreate, so binding must happen after it.
 */
package com.zaltatro.android.ringtone.base.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.zaltatro.framework.component.base.PlayWorkerFragment;

/**
 * 防止快速重复点击的fragment基类
 */
public abstract class BaseWorkerOnClickFragment extends PlayWorkerFragment implements View.OnClickListener {
    /**
     * Holds the last accepted click time for each view id, seeded with 0 by bindClickView.
     */
    private SparseArray<Long> clickTimes;
    private int clickInterval = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickTimes = new SparseArray<>();
    }

    @Override
    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (clickTimes.get(v.getId()) != null) {
            // For example, after an accepted click at 5000 ms, a click at 5600 is ignored and one
            // at 6000 is accepted and becomes the new reference. Ignored clicks never move the
            // reference time.
            if (Math.abs(currentTime - clickTimes.get(v.getId()).longValue()) >= clickInterval) {
                onViewClicked(v);
                clickTimes.put(v.getId(), currentTime);
            }
        } else {
            // Views wired only with bindClickListener never get a time entry, so every one of
            // their clicks lands here.
            onFirstClick(v);
        }
    }

    public void bindClickView(View view) {
        if (view != null) {
            view.setOnClickListener(this);
            clickTimes.put(view.getId(), 0l);
        }
    }

    public void bindClickListener(View view) {
        view.setOnClickListener(this);
    }

    public void onViewClicked(View v) {
    }

    public void onFirstClick(View v) {
    }
}
