/*
 * Pager adapter over a public list of views that wraps positions with a modulo of the list size.
 * The size is cached by getCount, which instantiateItem then uses, so getCount must run before
 * pages are built.
 */
package com.zaltatro.android.ringtone.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {
	
	public ArrayList<View> views;
	private int pageCount;
	
	/**
	 * Position 0 is never removed, and nothing is removed while the list is null or empty.
	 */
	@Override
	public void destroyItem(View view, int position, Object object) {
		if (position > 0 &&                                              
                (views != null && views.size() > 0)){
            ((ViewPager) view).removeView(views.get(position));
        }
	}

	public void finishUpdate(View view) {
	}

	@Override
	public int getCount() {
		// pageCount follows the current size of the view list.
		pageCount = (views != null) ? views.size() : 0;
		return pageCount;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		// Any exception from addView is dropped, and the same view is still returned as the page
		// key.
		try{
			((ViewPager) view).addView(views.get(position % pageCount), 0);
		}catch (Exception e){
			
		}
		return views.get(position % pageCount);
	}
	
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	};
	
	public float getPageWidth(int position) {
		return super.getPageWidth(position);
	};

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View view) {
	}
}
