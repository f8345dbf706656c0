/*
 * Generic adapter for a single item layout that hands all view work to the ItemBindCallback given
 * at construction.
 */
package com.lanbetec.ktv.recyclerview.IRecycler.Adapters;

import android.view.View;

import com.lanbetec.ktv.recyclerview.IRecycler.ItemBindCallback;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

/**
 * One-layout list adapter: onBindHeader runs once for each new row holder, onBindItem for each
 * row shown and onBindFooter when a row is tapped.
 */
public class SimpleAdapter<T> extends com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter<T> {

    private final int layoutId;
    private final ItemBindCallback<T> callback;

    public SimpleAdapter(List<T> data, int layoutId, ItemBindCallback<T> callback) {
        super(data);
        this.layoutId = layoutId;
        this.callback = callback;
    }

    @Override
    protected int getNormalLayoutResId() {
        return layoutId;
    }

    /**
     * Runs once for each holder, not for each item, so the click listener set here serves every
     * item that holder later shows. It passes the holder instead of an item because the item
     * changes with each rebind.
     */
    @Override
    protected void onHolderCreated(final UltimateRecyclerviewViewHolder holder) {
        callback.onBindHeader(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBindFooter(v, holder);
            }
        });
    }

    @Override
    protected void withBindHolder(UltimateRecyclerviewViewHolder holder, T item, int position) {
        callback.onBindItem(holder, item, position);
    }
}
