/*
 * Stand-in for UltimateRecyclerView's list adapter (library not served), under the callers' names:
 * l the rows, a(list) appends rows, k() tells whether there are none. Subclasses give the row
 * layout and bind a row.
 */
package com.marshalchen.ultimaterecyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

public abstract class a<T> extends UltimateViewAdapter {
    protected List<T> l;

    public a(List<T> list) {
        this.l = list;
    }

    public void a(List<T> items) {
        l.addAll(items);
        notifyDataSetChanged();
    }

    public boolean k() {
        return l.isEmpty();
    }

    @Override
    public int b() {
        return l.size();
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
        T item = l.get(position);
        ((UltimateRecyclerviewViewHolder) holder).setObject(item);
        withBindHolder((UltimateRecyclerviewViewHolder) holder, item, position);
    }
}
