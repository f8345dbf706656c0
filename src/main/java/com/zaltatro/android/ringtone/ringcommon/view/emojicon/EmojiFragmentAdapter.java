/*
 * Supplies one fragment per emoji category to a ViewPager, each built by the category's own
 * factory. It passes the edit callback to new fragments and to fragments the FragmentManager
 * already holds. updateFragmentsHeight forwards a new layout height to every attached emoji
 * fragment.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.view.emojicon.category.EmojiCategory;

import java.util.List;

public class EmojiFragmentAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = EmojiFragmentAdapter.class.getSimpleName();
    private Context context;
    private FragmentManager fragmentManager;
    private List<EmojiCategory> categories;
    private EmojiEditCallback emojiEditCallback;

    public EmojiFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public EmojiFragmentAdapter(FragmentManager fm, Context context, List<EmojiCategory> categories, EmojiEditCallback emojiEditCallback) {
        this(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.categories = categories;
        this.emojiEditCallback = emojiEditCallback;
        // Fragments the manager already holds, such as ones restored by the framework, are not
        // created through getItem. This loop gives them the callback instead.
        List nowFragments = fm.getFragments();
        if (nowFragments != null && nowFragments.size() > 0&&emojiEditCallback != null) {
            Log.d(TAG, "nowFragments.size()=" + nowFragments.size());

            for (int emojiEditCallBack = 0; emojiEditCallBack < nowFragments.size(); ++emojiEditCallBack) {
                Fragment i = (Fragment) nowFragments.get(emojiEditCallBack);
                if(i != null && i instanceof BaseEmojiFragment) {
                    Log.d(TAG, "nowFragments setEmojiEditCallBack=" + emojiEditCallback);
                    ((BaseEmojiFragment) i).setEmojiEditCallback(emojiEditCallback);
                }
            }
        }

    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment from the factory each time. The pager base class calls this only
        // when it has no live instance for the position.
        BaseEmojiFragment emojiFragment = this.categories.get(position).getFragmentFactory().createFragment();
        if(this.emojiEditCallback != null) {
            emojiFragment.setEmojiEditCallback(this.emojiEditCallback);
        }

        return emojiFragment;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    /**
     * Only fragments that are currently added are resized. Fragments created later get their
     * height from the factory when they are built.
     */
    public void updateFragmentsHeight(int layoutHeight) {
        List nowFragments = this.fragmentManager.getFragments();
        if(nowFragments != null && nowFragments.size() > 0) {
            Log.d(TAG, "nowFragments.size()=" + nowFragments.size());

            for(int i = 0; i < nowFragments.size(); ++i) {
                Fragment fragment = (Fragment)nowFragments.get(i);
                if(fragment != null && fragment instanceof BaseEmojiFragment && fragment.isAdded()) {
                    Log.d(TAG, "nowFragments call updateEmojiHeight");
                    ((BaseEmojiFragment)fragment).updateEmojiHeight(layoutHeight);
                }
            }
        }

    }
}
