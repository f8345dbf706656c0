/*
 * List view built on the ultimate recycler view library's custom view, with no swipe-refresh
 * layout, an empty view chosen by a layout attribute, and a delayed load-more callback. The
 * constructor reads the attribute, picks one of two empty layouts, routes the library's load-more
 * event to a RecyclerRefreshListener given later through setListener, and assigns a default id
 * when none is set. initViews inflates the library's own layout and connects the list, the
 * floating button stub and the empty view stub.
 */
package com.lanbetec.ktv.recyclerview.IRecycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.recyclerview.IRecycler.view.RingPtrDefaultHeader;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.FloatingActionButton;

public class FinalRecyclerView extends CustomUltimateRecyclerview {

	private final float density = getResources().getDisplayMetrics().density;
	private RingPtrDefaultHeader headerView;
	private RecyclerRefreshListener listener;
	private View loadMoreView;
	private boolean emptyViewEnabled = true;

	public FinalRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FinalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if (attrs != null) {
			// The attributes are read inside try/finally so the TypedArray is recycled even if
			// reading throws. A missing attribute leaves the flag at true.
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.IRecyclerView);//获取我们自定义属性的集合
			try {
				emptyViewEnabled = array.getBoolean(R.styleable.IRecyclerView_recyclerView_initEmpty, true);//通过key值获取对应属性值，
			} finally {
				array.recycle();
			}
		}

		// Both branches use EMPTY_CLEAR_ALL and differ only in layout, so turning the attribute
		// off swaps in none_empty_view rather than removing the empty view.
		if (emptyViewEnabled) {
			setEmptyView(R.layout.i_empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL);
		} else {
			setEmptyView(R.layout.none_empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL);
		}

		// The listener is checked when the event fires, not when this is wired, so setListener may
		// be called after construction. onLoadMore then runs 500 ms later through the view's
		// message queue, and nothing happens if no listener is set at that moment.
		setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
				if (null != listener) {
					postDelayed(new Runnable() {
						public void run() {
							listener.onLoadMore();
						}
					}, 500);
				}
			}
		});

		// -1 equals View.NO_ID, so a view created in code or inflated without an id gets
		// template_list.
		if (getId() == -1) {
			setId(R.id.template_list);
		}
	}

	@Override
	protected void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(com.marshalchen.ultimaterecyclerview.R.layout.custom_recycler_view_layout, this);

		mRecyclerView = (RecyclerView) view.findViewById(com.marshalchen.ultimaterecyclerview.R.id.ultimate_list);
		mSwipeRefreshLayout = null;
		d();
		if (mRecyclerView != null) {
			mRecyclerView.setClipToPadding(mClipToPadding);

			// When mPadding differs from the -1.1f value, that one padding is applied to all four
			// sides; otherwise each side takes its own value.
			if (mPadding != -1.1f) {
				mRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);
			} else {
				mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
			}
		}

		defaultFloatingActionButton = (FloatingActionButton) view.findViewById(com.marshalchen.ultimaterecyclerview.R.id.defaultFloatingActionButton);
		setDefaultScrollListener();
		mEmpty = (ViewStub) view.findViewById(com.marshalchen.ultimaterecyclerview.R.id.emptyview);
		mFloatingButtonViewStub = (ViewStub) view.findViewById(com.marshalchen.ultimaterecyclerview.R.id.floatingActionViewStub);
		// The stub's layout must be set before inflate. An id of 0 skips inflation. Hiding the
		// stub afterwards also hides an inflated empty view, because a ViewStub passes visibility
		// on to the view it inflated.
		mEmpty.setLayoutResource(mEmptyId);
		mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);
		if (mEmptyId != 0) {
			mEmptyView = mEmpty.inflate();
		}
		mEmpty.setVisibility(View.GONE);
		// The floating button is inflated and shown only when a layout id is set.
		if (mFloatingButtonId != 0) {
			mFloatingButtonView = mFloatingButtonViewStub.inflate();
			mFloatingButtonView.setVisibility(View.VISIBLE);
		}

	}

	public void setListener(RecyclerRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Ids of 0 or less are ignored and the current load-more view stays. Otherwise the layout is
	 * inflated without a parent and passed to the View overload.
	 */
	public void setLoadMoreView(@LayoutRes int id) {
		if (id > 0) {
			setLoadMoreView(View.inflate(getContext(), id, null));
		}
	}

	/**
	 * The view is kept in this class as well as handed to the base class.
	 */
	public void setLoadMoreView(View view) {
		this.loadMoreView = view;
		super.setLoadMoreView(view);
	}

	/**
	 * Has an effect only while headerView is set. The flag then selects which of two calls is
	 * made.
	 */
	public void setRefreshing(boolean refreshing) {
		if (headerView != null) {
			if (refreshing) {
				a.d();
			} else {
				a.c();
			}
		}
	}

}
