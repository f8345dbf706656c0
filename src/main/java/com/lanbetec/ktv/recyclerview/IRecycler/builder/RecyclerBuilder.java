/*
 * Collects list settings through chained setters and applies them to the wrapped IRecyclerView in
 * build. The first build picks the layout manager, sets the adapter and listener, and adds the
 * refresh header and load-more footer when they are enabled. The built flag keeps later builds
 * from repeating that, so they only re-apply the two enabled flags. Setters must therefore run
 * before the first build to affect layout, adapter or views. start builds and, when auto-load is
 * on, asks for the first page.
 */
package com.lanbetec.ktv.recyclerview.IRecycler.builder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.lanbetec.ktv.recyclerview.ExStaggeredGridLayoutManager;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.lanbetec.ktv.recyclerview.IRecycler.RecyclerRefreshListener;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

/**
 * Sets up an IRecyclerView: layout (1 a vertical list, 2 a two-column staggered grid), adapter,
 * refresh header, load-more footer and the listener that loads the pages.
 */
public class RecyclerBuilder {

    private final IRecyclerView recyclerView;
    private UltimateViewAdapter adapter;
    private RecyclerRefreshListener refreshListener;
    /**
     * Default 1; only the value 2 chooses the grid, so 0, 1 or 3 all give a linear list.
     */
    private int layoutType = 1;
    private boolean loadMoreEnabled;
    private boolean refreshEnabled;
    private boolean autoLoad;
    /**
     * Set on the first build so a second call does not repeat initRefreshHeader or
     * addLoadMoreFooter.
     */
    private boolean built;

    public RecyclerBuilder(IRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerBuilder setAdapter(UltimateViewAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public RecyclerBuilder setRefreshListener(RecyclerRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public RecyclerBuilder setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        return this;
    }

    public RecyclerBuilder setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        return this;
    }

    public RecyclerBuilder setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        return this;
    }

    public RecyclerBuilder setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        return this;
    }

    /**
     * The page numbers are kept by the ListPresenter (AdapterBuilder.withStartPage sets its first
     * page), so the builder has nothing to store here.
     */
    public RecyclerBuilder setStartPage(int startPage) {
        return this;
    }

    public IRecyclerView build() {
        if (!built) {
            built = true;
            if (layoutType == 2) {
                recyclerView.mRecyclerView.setLayoutManager(new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            } else {
                recyclerView.mRecyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            }
            recyclerView.setAdapter(adapter);
            recyclerView.setListener(refreshListener);
            if (refreshEnabled) {
                recyclerView.initRefreshHeader();
            }
            if (loadMoreEnabled) {
                recyclerView.addLoadMoreFooter();
            }
        }
        // Applied on every build, so another build after setRefreshEnabled(false) switches refresh
        // off; a header added earlier stays in place.
        recyclerView.setRefreshEnabled(refreshEnabled);
        recyclerView.setLoadMoreEnabled(loadMoreEnabled);
        return recyclerView;
    }

    /**
     * Builds the list and, with auto-load on, asks for the first page.
     */
    public IRecyclerView start() {
        build();
        if (autoLoad) {
            // With refresh on, the first page arrives through the refresh path; otherwise it
            // arrives through load more.
            if (refreshEnabled) {
                recyclerView.notifyRefresh();
            } else {
                recyclerView.notifyLoadMore();
            }
        }
        return recyclerView;
    }
}
