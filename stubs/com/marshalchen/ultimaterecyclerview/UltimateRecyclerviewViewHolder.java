/*
 * Stand-in for UltimateRecyclerView's view holder (library not served): findViewByIdEfficient(id)
 * finds a view of the row (cached), getObject() gives the object the row shows.
 */
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class UltimateRecyclerviewViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private Object object;

    public UltimateRecyclerviewViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewByIdEfficient(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
