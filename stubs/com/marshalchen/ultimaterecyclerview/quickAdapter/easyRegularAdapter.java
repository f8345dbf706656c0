/*
 * Stand-in for UltimateRecyclerView's list adapter easyRegularAdapter (library not served): source
 * the rows, insert(list) appends rows, isEmpty() tells whether there are none. Subclasses give the
 * row layout and bind a row.
 */
package com.marshalchen.ultimaterecyclerview.quickAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

public abstract class easyRegularAdapter<T> extends UltimateViewAdapter {
    protected List<T> source;

    public easyRegularAdapter(List<T> list) {
        this.source = list;
    }

    public void insert(List<T> items) {
        source.addAll(items);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return source.isEmpty();
    }

    @Override
    public int getAdapterItemCount() {
        return source.size();
    }

    protected abstract int getNormalLayoutResId();

    protected void onHolderCreated(UltimateRecyclerviewViewHolder holder) {
    }

    protected abstract void withBindHolder(UltimateRecyclerviewViewHolder holder, T item, int position);

    @Override
    protected RecyclerView.ViewHolder onCreateRowHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getNormalLayoutResId(), parent, false);
        UltimateRecyclerviewViewHolder holder = new UltimateRecyclerviewViewHolder(view);
        onHolderCreated(holder);
        return holder;
    }

    @Override
    protected void onBindRowHolder(RecyclerView.ViewHolder holder, int position) {
        T item = source.get(position);
        ((UltimateRecyclerviewViewHolder) holder).setObject(item);
        withBindHolder((UltimateRecyclerviewViewHolder) holder, item, position);
    }
}
