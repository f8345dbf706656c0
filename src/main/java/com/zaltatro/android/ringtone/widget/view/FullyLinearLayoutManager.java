/*
 * Measures a RecyclerView from its items rather than from the space it is offered. onMeasure walks
 * every adapter position and calls measureChild, which takes the view from the recycler, measures
 * it, writes its size plus margins into the shared childSize array, and recycles it. onMeasure
 * reads that array right after each call, before the next call overwrites it, and adds the sizes
 * along the layout's orientation.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 根据子view的大小测量自身宽高的LinearLayoutManager
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	/**
	 * 保存每个子view的width和height
	 */
	private int[] childSize = new int[2];
	/**
	 * 设置是否可以左右滑动
	 */
	private boolean horizontalScrollable = true;

	public FullyLinearLayoutManager(Context context) { 
		super(context);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		/***
		 * 计算RecyclerView的高度和宽度可以有以下测量模式： EXACTLY 表示设置了精确的值
		 * AT_MOST 表示子布局限制在一个最大值内 UNSPECIFIED 表示子布局想要多大就多大
		 *
		 * 当相对于开发者指定了一个精确的值时，宽，高使用此值
		 * 当开发者没有指定精确的值而指定了一个承载布局时，将根据布局的布局大小和子布局获取合适的宽高值
		 */
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);
		int width = 0;
		int height = 0;
		// Along the orientation the sizes add up; across it only the first item's size is kept.
		// For example, items 100, 120 and 80 wide in a horizontal list give a width of 300 and the
		// first item's height. With no items both stay 0.
		for (int i = 0; i < getItemCount(); i++) {
			// Every item is measured from its own view, and the measured size is always the last
			// value written into childSize.
			measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

			if (getOrientation() == HORIZONTAL) {
				width += childSize[0];
				if (i == 0) {
					height = childSize[1];
				}
			} else {
				height += childSize[1];
				if (i == 0) {
					width = childSize[0];
				}
			}
		}
		// Only EXACTLY replaces the summed size with the spec's size. AT_MOST and UNSPECIFIED do
		// nothing, so the summed size is used as is, even when it exceeds an AT_MOST limit.
		switch (widthMode){
			case View.MeasureSpec.EXACTLY:
				width = widthSize;
				break;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
		}
		switch (heightMode){
			case View.MeasureSpec.EXACTLY:
				height = heightSize;
				break;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
		}

		setMeasuredDimension(width,height);
	}


	/**
	 * Child specs come from the given specs minus this manager's padding, combined with the view's
	 * own layout params. When the view is null, dimensions keeps its earlier values. Any exception
	 * is printed and not rethrown, so the caller carries on with whatever dimensions holds.
	 */
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
							  int heightSpec, int[] dimensions) {
		View view ;
		try {
			// The view for the given position is fetched.
			view = recycler.getViewForPosition(position);
			if(view != null){
				/**
				 * 从recycler里面取出对应位置的子view用来测量
				 */
				RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
				/**
				 * 对子View进行测量
				 */
				int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
						getPaddingLeft() + getPaddingRight(), p.width);
				int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
						getPaddingTop() + getPaddingBottom(), p.height);
				view.measure(childWidthSpec, childHeightSpec);
				// 子view的width和height加上它的外边距才是它占的真实的宽度和高度
				dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
				dimensions[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
				/**
				 * 计算完毕，回收它
				 */
				recycler.recycleView(view);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 只有允许左右滑动时才可以水平滚动
	 * @return
	 */
	@Override
	public boolean canScrollHorizontally() {
		return horizontalScrollable && super.canScrollHorizontally();
	}
}
