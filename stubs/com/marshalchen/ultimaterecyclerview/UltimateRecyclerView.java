/*
 * Stand-in for UltimateRecyclerView (library not served), with the members its subclasses use,
 * under the library's names: mRecyclerView the inner RecyclerView, mPadding..mClipToPadding its
 * padding and clipping, mEmpty/mEmptyView/mEmptyId the empty view stub, view and layout,
 * mSwipeRefreshLayout the swipe layout; initViews() builds the views, setEmptyView(layout, policy)
 * sets the empty view, setDefaultScrollListener() watches the inner list for its end,
 * reenableLoadmore()/disableLoadmore() switch load-more on/off, scroll_load_more_detection(list)
 * checks whether the end is reached. setDefaultLayoutManager() and allowNextLoadMore() have no
 * counterpart in the library: the first gives the inner list a vertical layout, the second allows
 * the next load-more. Subclasses inflate a layout holding the list, so this class adds no view of
 * its own.
 */
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

public class UltimateRecyclerView extends FrameLayout {
    /** Empty-view policy: shown while the adapter holds no rows. */
    public static final int EMPTY_CLEAR_ALL = 0;

    public RecyclerView mRecyclerView;
    protected int mPadding;
    protected int mPaddingTop;
    protected int mPaddingBottom;
    protected int mPaddingLeft;
    protected int mPaddingRight;
    protected boolean mClipToPadding;
    protected ViewStub mEmpty;
    protected View mEmptyView;
    protected int mEmptyId;
    protected VerticalSwipeRefreshLayout mSwipeRefreshLayout;

    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private View loadMoreView;
    private UltimateViewAdapter adapter;

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /** Builds the views; subclasses inflate their layout and take the list from it. */
    protected void initViews() {
    }

    /** Sets the empty view layout. */
    public void setEmptyView(int emptyLayout, int policy) {
        mEmptyId = emptyLayout;
        if (mEmpty != null && mEmpty.getParent() != null && emptyLayout != 0) {
            mEmpty.setLayoutResource(emptyLayout);
            mEmptyView = mEmpty.inflate();
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /** Watches the scrolling of the inner list for the end of the rows. */
    protected void setDefaultScrollListener() {
        if (mRecyclerView == null) return;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scroll_load_more_detection(recyclerView);
            }
        });
    }

    /** Gives the inner list a vertical layout until a caller sets another. */
    protected void setDefaultLayoutManager() {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null && loadMoreView != null) {
            adapter.setCustomLoadMoreView(loadMoreView);
        }
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyView();
                }
            });
        }
        updateEmptyView();
    }

    public UltimateViewAdapter getAdapter() {
        return adapter;
    }

    private void updateEmptyView() {
        if (mEmptyView != null && adapter != null) {
            mEmptyView.setVisibility(adapter.getAdapterItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreView(View view) {
        this.loadMoreView = view;
        if (adapter != null) {
            adapter.setCustomLoadMoreView(view);
        }
    }

    /** Switches load-more on. */
    public void reenableLoadmore() {
        loadMoreEnabled = true;
        if (adapter != null) {
            adapter.setFooterShown(true);
        }
    }

    /** Switches load-more off. */
    public void disableLoadmore() {
        loadMoreEnabled = false;
        if (adapter != null) {
            adapter.setFooterShown(false);
        }
    }

    /** Lets the next load-more start once the previous page has come in. */
    public void allowNextLoadMore() {
        loadingMore = false;
    }

    /** Asks for the next page when the list shows its last row. */
    public void scroll_load_more_detection(RecyclerView recyclerView) {
        if (!loadMoreEnabled || loadingMore || loadMoreListener == null || adapter == null) return;
        int last = lastVisiblePosition(recyclerView.getLayoutManager());
        if (last >= adapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreListener.loadMore(adapter.getAdapterItemCount(), last);
        }
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int pos : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, pos);
            }
            return last;
        }
        return manager == null ? -1 : manager.getItemCount() - 1;
    }

    /** Load-more listener: the row count and the last visible position. */
    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }
}
