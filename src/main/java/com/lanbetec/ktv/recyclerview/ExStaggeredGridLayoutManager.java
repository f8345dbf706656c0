/*
 * Staggered grid layout manager that, before each measure pass, tries to mark every item that the
 * span lookup reports as wider than one span as full-span, so those items stretch across all
 * columns. Measuring then proceeds as in the base class.
 */
package com.lanbetec.ktv.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager{
	private final String tag = getClass().getSimpleName();
	GridLayoutManager.SpanSizeLookup spanSizeLookup;
	public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}
	
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		// 跨多列的 item 设为占满整行
		for (int i = 0; i < getItemCount(); i++) {
			if (spanSizeLookup.getSpanSize(i) > 1) {
				// If fetching the view or casting its layout params throws, the stack trace is
				// printed and the loop moves on to the next position.
				try {
					View v = recycler.getViewForPosition(i);
					if (v != null) {
						StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
						params.setFullSpan(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onMeasure(recycler, state, widthSpec, heightSpec);
	}
}
