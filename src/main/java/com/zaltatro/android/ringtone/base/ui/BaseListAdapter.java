/*
 * Base list adapter where a subclass supplies a layout id for each item and fills the row in
 * bindView. getView inflates a row only when no recycled view is passed, then always calls
 * bindView. getItemViewType maps each distinct layout id to a small index, in the order the ids
 * are first seen. findView caches child lookups in the row's tag. registerClickable stores a data
 * object per view, and any click on that view goes to the one ItemClickCallback with that data.
 */
package com.zaltatro.android.ringtone.base.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseListAdapter<T> extends BaseAdapter implements View.OnClickListener {

    protected Context context;
    protected LayoutInflater inflater;

    protected List<T> items;
    private ItemClickCallback itemClickListener;
    /**
     * Keyed by view, so re-registering a recycled row replaces its old data. Entries are never
     * removed, so the map holds every view ever registered.
     */
    private Map<View, Object> viewTags = new HashMap<View, Object>();

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTypes = new ArrayList<Integer>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return getLayoutTypeCount();
    }

    /**
     * Layout ids in the order first met, where the list index is the view type. The list's size
     * must stay at or below getViewTypeCount, or ListView gets an out-of-range type.
     */
    private List<Integer> viewTypes;

    @Override
    public final int getItemViewType(int position) {
        // Example: if items resolve to layouts A, B, A, the types are 0, 1, 0, because B is
        // appended after A and the second A is found at index 0.
        int layoutId = getLayoutId(getItem(position), position);
        if (!viewTypes.contains(layoutId)) {
            viewTypes.add(layoutId);
        }
        return viewTypes.indexOf(layoutId);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        T t = getItem(position);
        View view;
        // ListView only hands back a convertView of the same view type, so a recycled row already
        // has this item's layout and needs no inflate.
        if (convertView == null) {
            int layoutId = getLayoutId(getItem(position), position);
            view = inflater.inflate(layoutId, parent, false);
        } else {
            view = convertView;
        }
        // Runs for fresh and recycled rows alike, so bindView must reset every field it sets, or
        // old item state shows through.
        bindView(position, view, t, getLayoutId(getItem(position), position));
        return view;
    }

    static private class ViewHolder {

        public SparseArray<View> views = new SparseArray<View>();
    }

    /**
     * A subclass whose getLayoutId can return more than one id must override this with at least
     * the number of distinct ids.
     */
    public int getLayoutTypeCount() {
        return 1;
    }

    public abstract int getLayoutId(T item, int position);

    /**
     * The first lookup of an id runs findViewById and caches the result in a ViewHolder kept in
     * the parent's tag. Later calls for the same id read the cache.
     */
    public static <P extends View> P findView(View parent, int id) {
        // The parent's tag is reserved for the holder; any other tag object makes this cast throw
        // ClassCastException.
        ViewHolder viewHolder = (ViewHolder) parent.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            parent.setTag(viewHolder);
        }

        View view = viewHolder.views.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            viewHolder.views.put(id, view);
        }
        // Unchecked cast: if the caller's declared type doesn't match the real view, the
        // ClassCastException surfaces at the caller's assignment.
        return (P) view;
    }

    public abstract View bindView(int position, View view, T t, int layoutId);

    public void setItemClickListener(ItemClickCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // Passes the data from the latest registerClickable call for this view, or null if the
            // view was never registered.
            itemClickListener.onItemClick(v, viewTags.get(v));
        }
    }

    protected void registerClickable(View view, Object data) {
        view.setClickable(true);
        view.setOnClickListener(this);
        viewTags.put(view, data);
    }
}
