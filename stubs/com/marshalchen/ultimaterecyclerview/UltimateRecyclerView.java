/*
 * Stand-in for UltimateRecyclerView (library not served), with the members under the names its
 * subclasses use: i the inner RecyclerView, l/m/n/o/p/q its padding and clipping, r/s/t the empty
 * view stub, view and layout, x the swipe layout; a() builds the views, a(layout, policy) sets the
 * empty view, o()/p() set up the inner list, g()/h() switch load-more on/off, q() allows the next
 * load-more, b(list) checks whether the end is reached. Subclasses inflate a layout holding the
 * list, so this class adds no view of its own.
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
    public static final int b_3 = 0;

    public RecyclerView i;
    protected int l;
    protected int m;
    protected int n;
    protected int o;
    protected int p;
    protected boolean q;
    protected ViewStub r;
    protected View s;
    protected int t;
    protected VerticalSwipeRefreshLayout x;

    private b loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private View loadMoreView;
    private UltimateViewAdapter adapter;

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        a();
    }

    /** Builds the views; subclasses inflate their layout and take the list from it. */
    protected void a() {
    }

    /** Sets the empty view layout. */
    public void a(int emptyLayout, int policy) {
        t = emptyLayout;
        if (r != null && r.getParent() != null && emptyLayout != 0) {
            r.setLayoutResource(emptyLayout);
            s = r.inflate();
            s.setVisibility(View.GONE);
        }
    }

    /** Watches the scrolling of the inner list for the end of the rows. */
    protected void o() {
        if (i == null) return;
        i.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                b(recyclerView);
            }
        });
    }

    /** Gives the inner list a vertical layout until a caller sets another. */
    protected void p() {
        if (i != null && i.getLayoutManager() == null) {
            i.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null && loadMoreView != null) {
            adapter.setCustomLoadMoreView(loadMoreView);
        }
        i.setAdapter(adapter);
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
        if (s != null && adapter != null) {
            s.setVisibility(adapter.getAdapterItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnLoadMoreListener(b listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreView(View view) {
        this.loadMoreView = view;
        if (adapter != null) {
            adapter.setCustomLoadMoreView(view);
        }
    }

    /** Switches load-more on. */
    public void g() {
        loadMoreEnabled = true;
        if (adapter != null) {
            adapter.setFooterShown(true);
        }
    }

    /** Switches load-more off. */
    public void h() {
        loadMoreEnabled = false;
        if (adapter != null) {
            adapter.setFooterShown(false);
        }
    }

    /** Lets the next load-more start once the previous page has come in. */
    public void q() {
        loadingMore = false;
    }

    /** Asks for the next page when the list shows its last row. */
    public void b(RecyclerView recyclerView) {
        if (!loadMoreEnabled || loadingMore || loadMoreListener == null || adapter == null) return;
        int last = lastVisiblePosition(recyclerView.getLayoutManager());
        if (last >= adapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreListener.a(adapter.getAdapterItemCount(), last);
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
    public interface b {
        void a(int itemsCount, int maxLastVisiblePosition);
    }
}
