/*
 * Variant of IRecyclerView that changes only the layout inflated in initViews,
 * final_recycler_view_head_layout. That layout must contain the ultimate_list and emptyview ids,
 * because the empty stub is used without a null check. The other steps match the parent's: padding
 * and background on the list, no swipe-refresh layout, default scroll listener and layout manager,
 * and an empty view that starts hidden.
 */
package com.lanbetec.ktv.recyclerview.IRecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.lanbetec.ktv.R;

/**
 * 使用带头部的列表布局
 */
public class IHeaderRecyclerView extends IRecyclerView {

	public IHeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IHeaderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.final_recycler_view_head_layout, this);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.ultimate_list);

		if (mRecyclerView != null) {
			mRecyclerView.setClipToPadding(mClipToPadding);
			if (mPadding != -1.1f) {
				mRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);

			} else {
				mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

			}
			// A drawable passed in before the list was created is applied here.
			if (backgroundDrawable != null) {
				mRecyclerView.setBackgroundDrawable(backgroundDrawable);
			}
		}

		mSwipeRefreshLayout = null;
		setDefaultScrollListener();
		setDefaultLayoutManager();
		mEmpty = (ViewStub) view.findViewById(R.id.emptyview);
		mEmpty.setLayoutResource(mEmptyId);

		// With mEmptyId 0 nothing is inflated and mEmptyView keeps its earlier value.
		if (mEmptyId != 0) {// 如果EmptyView存在
			mEmptyView = mEmpty.inflate();
		}
		mEmpty.setVisibility(View.GONE);
	}
}
