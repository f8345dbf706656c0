/*
 * Pager adapter whose pages are views from an internal list. instantiateItem delegates to addPage,
 * which attaches the view at that position and returns it as the page key. destroyItem detaches
 * the same view, matched through isViewFromObject by identity.
 */
package com.zaltatro.android.ringtone.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class SlideImageAdapter extends PagerAdapter {

	/**
	 * views starts empty, so getCount returns zero until it holds pages.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	public Object instantiateItem(View collection, int position) {
		return addPage(collection, position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	/**
	 * Appends the view at the end of the pager's children, unlike an indexed insert. Position must
	 * be within the list.
	 */
	public View addPage(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

}
