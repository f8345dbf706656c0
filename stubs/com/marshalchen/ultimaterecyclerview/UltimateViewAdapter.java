/*
 * Stand-in for UltimateRecyclerView's UltimateViewAdapter (library not served): getAdapterItemCount()
 * the number of data rows, setCustomLoadMoreView(view) the load-more footer,
 * revealDispatchLoadMoreView() shows that footer again.
 */
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class UltimateViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = -2;
    private View loadMoreView;
    private boolean footerShown;

    public abstract int getAdapterItemCount();

    protected abstract RecyclerView.ViewHolder onCreateRowHolder(ViewGroup parent);

    protected abstract void onBindRowHolder(RecyclerView.ViewHolder holder, int position);

    public void setCustomLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void revealDispatchLoadMoreView() {
        setFooterShown(true);
    }

    void setFooterShown(boolean shown) {
        if (footerShown != shown) {
            footerShown = shown;
            notifyDataSetChanged();
        }
    }

    private boolean hasFooter() {
        return footerShown && loadMoreView != null;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasFooter() && position == getAdapterItemCount() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (loadMoreView.getParent() != null) {
                ((ViewGroup) loadMoreView.getParent()).removeView(loadMoreView);
            }
            return new UltimateRecyclerviewViewHolder(loadMoreView);
        }
        return onCreateRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            onBindRowHolder(holder, position);
        }
    }
}
