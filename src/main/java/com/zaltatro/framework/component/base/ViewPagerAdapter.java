package com.zaltatro.framework.component.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The tag FragmentPagerAdapter gives the page at this position (its item id is the position),
     * so a page kept by the FragmentManager can be found again after a restore.
     */
    public static String makeFragmentTag(int viewId, int position, String className) {
        return "android:switcher:" + viewId + ":" + position;
    }

	/**
	 * Returning -2 makes every page count as changed, so notifyDataSetChanged rebuilds all visible
	 * pages.
	 */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE：每次刷新都重新创建页面
		return -2;
	}

	/**
	 * Pages are never removed, so every fragment in the list stays attached once it has been
	 * shown.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不销毁页面
	}
}
