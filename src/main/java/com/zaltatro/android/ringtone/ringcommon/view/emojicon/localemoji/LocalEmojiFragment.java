/*
 * Shows local emoji as pages in a ViewPager with a PagerPointer indicator, running inside the
 * lifecycle hooks of BaseEmojiFragment. The base class inflates the layout, then findViews locates
 * the pager and indicator, and initData caches the activity and calls setupAdapter. That order
 * matters because setupAdapter needs both views already found. When the emoji area height changes,
 * updateEmojiHeight resizes the grid on each page to fit two rows.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon.localemoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.BaseEmojiFragment;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiEditCallback;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiInputLayout;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.EmojiPagerAdapter;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.PagerPointer;

import java.util.List;

/**
 * 本地表情主Fragment
 * <p/>
 * 此文件请结合{@link BaseEmojiFragment } 以及xml: fragment_local_emoji.xml 使用
 */
public class LocalEmojiFragment extends BaseEmojiFragment {

    private static final String TAG = LocalEmojiFragment.class.getSimpleName();

    private FragmentActivity activity;
    private List<View> pages;

    // 界面
    private ViewPager viewPager;
    private PagerPointer pointer;

    // 适配
    private EmojiPagerAdapter adapter;
    private int pageCount;

    /**
     * No-op hook that only logs, as do the listener, save-state and detach hooks below.
     */
    @Override
    protected void initAttachedData(Context context) {
        Logger.logDebugTagged(TAG, "into attached");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState, Bundle argument) {
        Logger.logDebugTagged(TAG, "into initFragmentView");
        return inflater.inflate(R.layout.fragment_local_emoji, container, false);
    }

    @Override
    protected void findViews(View fragmentContextView) {
        Logger.logDebugTagged(TAG, "into findViews");
        // Both views must be found here, because setupAdapter dereferences them during initData.
        viewPager = (ViewPager) fragmentContextView.findViewById(R.id.local_emoji_input_vp);
        pointer = (PagerPointer) fragmentContextView.findViewById(R.id.local_emoji_input_vpp);
    }

    @Override
    protected void initData(Bundle savedInstanceState, Bundle argument) {
        Logger.logDebugTagged(TAG, "into initData");
        // updateEmojiHeight does nothing until this is set.
        activity = getActivity();
        pageCount = 8;
        setupAdapter();
    }

    @Override
    protected void setListeners(Bundle savedInstanceState, Bundle argument) {
        Logger.logDebugTagged(TAG, "into setListener");
    }

    @Override
    protected void saveState(Bundle outState) {
        Logger.logDebugTagged(TAG, "into saveInstance");
    }

    @Override
    protected void onFragmentDetached() {
        Logger.logDebugTagged(TAG, "into detached");
    }


    @Override
    public void setEmojiEditCallback(EmojiEditCallback emojiEditCallback) {
        // Stores the callback in the field inherited from BaseEmojiFragment.
        this.emojiEditCallback = emojiEditCallback;
    }

    private void setupAdapter() {
        // The adapter is built from the pages list, which updateEmojiHeight also walks.
        adapter = new EmojiPagerAdapter(pages);

        viewPager.setAdapter(adapter);
        // Binds the indicator only after the pager already holds its adapter.
        pointer.setViewPager(viewPager);
    }

    /**
     * 根据表情区域高度调整每页表情的行间距和最小高度
     *
     * @param emojiHeight 表情区域高度
     */
    @Override
    protected void updateEmojiHeight(int emojiHeight) {
        if (null != activity) {
            int emojiIvHeightGv = activity.getResources().getDimensionPixelSize(R.dimen.local_emoji_iv_height);
            // Passes the item height, a row count of 2, the indicator height and the available
            // area height; only the first element of the result is used, as the vertical gap
            // between rows.
            int[] emojiSpacing = EmojiInputLayout.calculateEmojiSpacing(activity,
                    emojiIvHeightGv, 2, activity.getResources().getDimensionPixelSize(R.dimen.emojiicon_vpp_height), emojiHeight);

            if (null != pages) {
                for (int i = 0; i < pages.size(); i++) {
                    // Each page view must contain a GridView with this id, or the cast or the call
                    // below fails.
                    GridView gv = (GridView) pages.get(i).findViewById(R.id.emoji_input_gridview);
                    gv.setVerticalSpacing(emojiSpacing[0]);
                    // Two item rows plus one gap, e.g. a 40 px item height and a 10 px gap give 40
                    // * 2 + 10 = 90 px.
                    gv.setMinimumHeight(emojiIvHeightGv * 2 + emojiSpacing[0]);
                }
            }
        }
    }
}
