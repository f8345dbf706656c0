/*
 * List view on XUltimateRecyclerView that adds optional pull-to-refresh through a PtrFrameLayout
 * and a load-more footer, sending both events to one RecyclerRefreshListener. The constructor
 * picks the empty layout from an attribute, forwards the library's load-more event to the listener
 * after 500 ms, and assigns a default id. Refresh needs initRefreshHeader, which finds the frame
 * in the inflated layout, installs the ring header and enables refresh. addLoadMoreFooter needs an
 * adapter set first. refreshComplete ends a refresh and resetLoadMoreState reopens load-more.
 */
package com.lanbetec.ktv.recyclerview.IRecycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.recyclerview.IRecycler.view.RingPtrDefaultHeader;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class IRecyclerView extends XUltimateRecyclerView {
	/**
	 * Pixels per dp, used to size the load-more footer.
	 */
	private final float density = getResources().getDisplayMetrics().density;
	private RingPtrDefaultHeader headerView;
	/**
	 * Starts false, so checkCanDoRefresh refuses every pull until initRefreshHeader or
	 * setRefreshEnabled(true) sets it.
	 */
	private boolean refreshEnabled;
	private RecyclerRefreshListener listener;
	private View loadMoreView;
	private boolean initEmpty = true;
	protected Drawable backgroundDrawable;
	/**
	 * Null until initPtrFrame runs. refreshComplete reaches it only when headerView is set, and
	 * initRefreshHeader sets that after initPtrFrame.
	 */
	public PtrFrameLayout ptrFrame;

	/**
	 * Looks the frame up by id in this view's children, so it must run after initViews has
	 * inflated the layout.
	 */
	public void initPtrFrame() {
		ptrFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setDurationToCloseHeader(1000);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	public IRecyclerView(Context context) {
		this(context, null);
	}

	public IRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IRecyclerView);//获取我们自定义属性的集合
			// A missing attribute defaults to true, which selects the i_empty_view layout.
			initEmpty = array.getBoolean(R.styleable.IRecyclerView_recyclerView_initEmpty, true);//通过key值获取对应属性值，
			array.recycle();
		}

		if (initEmpty) {
			setEmptyView(R.layout.i_empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL);
		} else {
			setEmptyView(R.layout.none_empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL);
		}

		// Scroll-driven load-more goes through this callback: with a listener set, onLoadMore runs
		// half a second after the library reports the end of the list.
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

		if (getId() == View.NO_ID) {
			setId(R.id.template_list);
		}

	}

	/**
	 * Overrides View.setBackgroundDrawable, so the drawable goes to the inner list rather than to
	 * this container. It is also stored, so initViews can apply it to a list created later.
	 */
	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
		if (mRecyclerView != null) {
			mRecyclerView.setBackgroundDrawable(backgroundDrawable);
		}
	}

	/**
	 * Inflates final_recycler_view_layout into this view. The layout must hold ultimate_list and
	 * emptyview, plus store_house_ptr_frame if initRefreshHeader will be used.
	 */
	@Override
	protected void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.final_recycler_view_layout, this);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.ultimate_list);

		if (mRecyclerView != null) {
			mRecyclerView.setClipToPadding(mClipToPadding);
			if (mPadding != -1.1f) {
				mRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);

			} else {
				mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

			}
			if (backgroundDrawable != null) {
				mRecyclerView.setBackgroundDrawable(backgroundDrawable);
			}
		}

		mSwipeRefreshLayout = null;
		setDefaultScrollListener();
		setDefaultLayoutManager();
		mEmpty = (ViewStub) view.findViewById(R.id.emptyview);
		mEmpty.setLayoutResource(mEmptyId);

		// An empty id of 0 leaves mEmptyView unset, and the stub is hidden either way.
		if (mEmptyId != 0) {// 如果EmptyView存在
			mEmptyView = mEmpty.inflate();
		}
		mEmpty.setVisibility(View.GONE);
	}

	public void setListener(RecyclerRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * The frame is set up first because the header is attached to it. The header is then
	 * registered both as the drawn header view and as a UI handler, so it follows pull and refresh
	 * state.
	 */
	public void initRefreshHeader() {
		initPtrFrame();
		headerView = new RingPtrDefaultHeader(getContext());
		headerView.setLayoutParams(new PtrFrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		ptrFrame.setHeaderView(headerView);
		ptrFrame.addPtrUIHandler(headerView);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only while enabled and while the content cannot scroll
				// further up, so a downward pull in mid-list scrolls the list instead.
				return refreshEnabled && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The listener's onRefresh runs 500 ms after the refresh begins. With no listener,
				// nothing is called.
				if (null != listener) {
					postDelayed(new Runnable() {
						public void run() {
							listener.onRefresh();
						}
					}, 500);
				}
			}
		});
		setRefreshEnabled(true);
	}

	/**
	 * The footer height is 56 dp in pixels: with density 3.0 it is (int)(56 × 3.0) = 168 px. The
	 * view is passed to both this view and the adapter, which must already be set and must be an
	 * UltimateViewAdapter. Load-more is then enabled.
	 */
	public void addLoadMoreFooter() {
		loadMoreView = View.inflate(getContext(), R.layout.i_bottom_progressbar, null);
		loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) (56f * density)));
		setLoadMoreView(loadMoreView);
		((UltimateViewAdapter) getAdapter()).setCustomLoadMoreView(loadMoreView);
		setLoadMoreEnabled(true);
	}

	public void setLoadMoreView(@LayoutRes int id) {
		if (id > 0) {
			setLoadMoreView(View.inflate(getContext(), id, null));
		}
	}

	public void setLoadMoreView(View view) {
		this.loadMoreView = view;
		super.setLoadMoreView(view);
	}

	public boolean hasLoadMoreView() {
		return loadMoreView != null;
	}

	public boolean hasRefreshHeader() {
		return headerView != null;
	}

	/**
	 * Both overrides are empty, so the old entry points have no effect. setLoadMoreEnabled reaches
	 * the base versions through super.
	 */
	@Deprecated
	@Override
	public void reenableLoadmore() {
	}

	@Deprecated
	@Override
	public void disableLoadmore() {
	}

	/**
	 * Calls the listener at once, without the 500 ms delay used by the pull and scroll paths. Does
	 * nothing when no listener is set.
	 */
	public void notifyRefresh() {
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void notifyLoadMore() {
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * Needs the list created by initViews. After switching, if the adapter has items and the list
	 * cannot scroll further down, load-more detection runs right away, so a short list that cannot
	 * scroll still gets a chance to load more.
	 */
	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		if (loadMoreEnabled) {
			super.reenableLoadmore();
		} else {
			super.disableLoadmore();
		}
		// 重置加载更多
		UltimateViewAdapter adapter = (UltimateViewAdapter) mRecyclerView.getAdapter();
		if (adapter != null && adapter.getAdapterItemCount() > 0 && !mRecyclerView.canScrollVertically(1)) {
			scroll_load_more_detection(mRecyclerView);
		}

	}

	/**
	 * The adapter must be set before this runs, because mRecyclerView.getAdapter() is called on the list.
	 */
	public void resetLoadMoreState() {
		// The footer is shown again only when the adapter has items, so an empty list gets no
		// footer.
		super.allowNextLoadMore();
		UltimateViewAdapter adapter = (UltimateViewAdapter) mRecyclerView.getAdapter();
		if (adapter != null && adapter.getAdapterItemCount() > 0) adapter.revealDispatchLoadMoreView();
	}

	public void setRefreshEnabled(boolean refreshEnabled) {
		this.refreshEnabled = refreshEnabled;
	}

	/**
	 * Does nothing before initRefreshHeader, since headerView is still null then.
	 */
	public void refreshComplete() {
		if (headerView != null) {
			ptrFrame.refreshComplete();
		}
	}
}
