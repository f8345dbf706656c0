/*
 * Shows the built-in emoji sets as pages of a 9-column grid, with a delete key at the end of each
 * page and dot indicators below. The layout height arrives through the fragment arguments. It is
 * read on attach and applied after the pages are built, and updateEmojiHeight adjusts grid spacing
 * and icon size for later height changes. Taps on a grid cell are turned into insertEmoji or
 * deleteEmoji on the edit callback.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.EmojiGridAdapter;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.Emojicon;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.EmojiDataSetA;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.EmojiDataSetB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NomalEmojiFragment extends BaseEmojiFragment {
    private static final String TAG = NomalEmojiFragment.class.getSimpleName();
    private ViewPager emojiPager;
    private PagerPointer pointer;
    private EmojiPagerAdapter pagerAdapter;
    private List<Emojicon> emojis;
    private List<View> pages;
    private int emojisPerPage;
    private FragmentActivity activity;
    private int layoutHeight=0;

    public NomalEmojiFragment() {
    }

    /**
     * The height goes into the arguments bundle, which the framework restores along with the
     * fragment.
     */
    public static NomalEmojiFragment newInstance(int layoutHeight) {
        NomalEmojiFragment emojiFragment = new NomalEmojiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("emojiLayoutHeight", layoutHeight);
        emojiFragment.setArguments(bundle);
        return emojiFragment;
    }

    @Override
    protected void initAttachedData(Context context) {
        Logger.logDebugTagged(TAG, "into attached");
    Bundle bundle = this.getArguments();
    // Read on attach, before onCreateView, so buildEmojiPages can apply it.
    this.layoutHeight = bundle.getInt("emojiLayoutHeight");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle, Bundle savedInstanceState) {
        Logger.logDebugTagged(TAG, "into initFragmentView");
        return inflater.inflate(R.layout.fragment_normal_emoji, container, false);
    }

    @Override
    protected void findViews(View contentView) {
        Logger.logDebugTagged(TAG, "into findViews");
        this.emojiPager = (ViewPager)contentView.findViewById(R.id.normal_emoji_input_vp);
        this.pointer = (PagerPointer)contentView.findViewById(R.id.normal_emoji_input_vpp);
    }

    @Override
    protected void initData(Bundle bundle, Bundle savedInstanceState) {
        Logger.logDebugTagged(TAG, "into initData");
        this.activity = this.getActivity();
        // 26 emojis plus the delete key make 27 cells, which is 3 rows of 9 columns, matching the
        // 3 rows used in the spacing calculation.
        this.emojisPerPage = 26;
        this.initPager();
    }

    @Override
    protected void setListeners(Bundle bundle, Bundle savedInstanceState) {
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
        this.emojiEditCallback = emojiEditCallback;
    }

    private void initPager() {
        this.buildEmojiPages();
        this.pagerAdapter = new EmojiPagerAdapter(this.pages);
        this.emojiPager.setAdapter(this.pagerAdapter);
        this.pointer.setViewPager(this.emojiPager);
    }

    private void buildEmojiPages() {
        this.emojis = new ArrayList<>();
        // Set B comes first, so its emojis fill the first pages.
        Collections.addAll(this.emojis, EmojiDataSetB.emojis);
        Collections.addAll(this.emojis, EmojiDataSetA.emojis);
        int emojiCount = this.emojis.size();

        // Rounds up and caps at 6 pages, e.g. 200 emojis gives ceil(200 / 26) = 8, which becomes
        // 6. Only the first 6 × 26 = 156 emojis then get a page.
        int pageCount = (int)Math.ceil((double)emojiCount / (double)this.emojisPerPage);

        if(pageCount > 6) {
            pageCount = 6;
        }

        this.pages = new ArrayList<>();
        // One marker emoji is shared by all pages. The click handler recognises it by its id
        // string and calls delete instead of insert.
        Emojicon deleteIcon = new Emojicon("DEL_ICON_POSITION");

        for(int i = 0; i < pageCount; ++i) {
            ArrayList emojiList = new ArrayList();
            // The end bound is clipped to the list size, so the last page can hold fewer than 26
            // emojis before the delete key.
            emojiList.addAll(this.emojis.subList(this.emojisPerPage * i, Math.min(this.emojisPerPage * (i + 1), emojiCount)));
            emojiList.add(deleteIcon);
            EmojiGridAdapter gridAdapter = new EmojiGridAdapter(this.activity, emojiList);
            View view = LayoutInflater.from(this.activity).inflate(R.layout.emoji_input_gridview, (ViewGroup)null);
            GridView gridView = (GridView)view.findViewById(R.id.emoji_input_gridview);
            gridView.setNumColumns(9);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are dropped while no callback is set.
                    Emojicon emojicon = (Emojicon)parent.getAdapter().getItem(position);
                    if(NomalEmojiFragment.this.emojiEditCallback != null) {
                        if("DEL_ICON_POSITION".equals(emojicon.getId())) {
                            NomalEmojiFragment.this.emojiEditCallback.deleteEmoji();
                        } else {
                            NomalEmojiFragment.this.emojiEditCallback.insertEmoji(emojicon);
                        }
                    }

                }
            });
            this.pages.add(view);
        }
        // Applies the height read at attach to the new grids. This works because initData set
        // activity before calling initPager.
        updateEmojiHeight( layoutHeight);
    }

    @Override
    protected void updateEmojiHeight(int layoutHeight) {
        if(this.activity != null) {
            int iconSize = this.activity.getResources().getDimensionPixelSize(R.dimen.normal_emoji_iv_height);
            int[] result = EmojiInputLayout.calculateEmojiSpacing(this.activity, iconSize, 3, this.activity.getResources().getDimensionPixelSize(R.dimen.emojiicon_vpp_height), layoutHeight);
            if(this.pages != null) {
                for (int i = 0; i < this.pages.size(); ++i) {
                    GridView emojiGirdView = (GridView) this.pages.get(i).findViewById(R.id.emoji_input_gridview);
                    emojiGirdView.setVerticalSpacing(result[0]);
                    if(result[1] != -1) {
                        EmojiGridAdapter adapter = (EmojiGridAdapter) emojiGirdView.getAdapter();
                        adapter.updateEmojiHeight(result[1]);
                    }
                }
            }

            this.layoutHeight = layoutHeight;
        }
    }
}
