/*
 * Pager adapter that cycles a small list of guide views, mapping every pager position onto one of
 * the first three views by position modulo three.
 */
package com.zaltatro.android.ringtone.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class GuideAdapter extends PagerAdapter {

	/**
	 * Must be assigned before the pager first calls getCount.
	 */
	public List<View> pages;

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Position 4 maps to view 1; once the pager holds three children, that view is detached before
	 * being re-added at index 0.
	 */
	@Override
	public Object instantiateItem(View view, int position) {
		// the pager holds at most three pages at once, reused cyclically
		if (((ViewPager) view).getChildCount() == 3) {
			((ViewPager) view).removeView(pages.get(position % 3));
		}
		((ViewPager) view).addView(pages.get(position % 3), 0);
		return pages.get(position % 3);
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(pages.get(position % 3));
	}
	 /**
	  * Returning null means no pager state is saved.
	  */
	 @Override
	    public Parcelable saveState() {
	        return null;
	    }
}
