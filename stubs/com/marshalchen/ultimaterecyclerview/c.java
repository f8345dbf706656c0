/*
 * Stand-in for UltimateRecyclerView's view holder (library not served), under the callers' names:
 * a(id) finds a view of the row, a() gives the object the row shows.
 */
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class c extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private Object object;

    public c(View itemView) {
        super(itemView);
    }

    public View a(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public Object a() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
