/*
 * Adapter for a horizontal row of category tabs, each a single TextView bound to one CategoryItem.
 * It works on the caller's list in place: a tap clears every item's selected flag, marks the
 * tapped item, reports that item's filter index to the scroll listener and redraws all rows.
 * selectCategory lets other code move the highlight by category id without firing the listener, so
 * tabs can follow a selection made elsewhere.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

import java.util.List;

/**
 * 滤镜分类栏adapter
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Same list object the caller passed in; selection flags are changed on it directly rather
     * than on a copy.
     */
    private final List<CategoryItem> items;
    private final OnCategoryScrollListener listener;

    public CategoryAdapter(List<CategoryItem> items, OnCategoryScrollListener l) {
        this.items = items;
        this.listener = l;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView inflate = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false);
        return new CategoryViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryItem item = items.get(position);
        holder.nameView.setText(item.text);
        // The selected flag drives the TextView's selected state, so the highlight comes from the
        // layout's state-based styling.
        holder.nameView.setSelected(item.selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every flag is cleared first; if the adapter position is invalid (for example
                    // NO_POSITION, -1), nothing is reselected, the listener is not called and no
                    // redraw happens.
                    for (CategoryItem item : items) {
                        item.selected = false;
                    }
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < items.size()) {
                        CategoryItem item = items.get(getAdapterPosition());
                        item.selected = true;
                        if (listener != null) {
                            // Passes item.position, the index of the category's first filter in
                            // the filter list, not the tab's own index.
                            listener.onCategoryScroll(item.position);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            nameView = (TextView) itemView;
        }
    }

    /**
     * Matches on categoryId; a pid with no matching tab leaves every tab unselected. Several tabs
     * with the same id would all be selected.
     */
    public void selectCategory(int pid) {
        for (CategoryItem item : items) {
            item.selected = false;
            if (item.categoryId == pid) {
                item.selected = true;
            }
        }
        notifyDataSetChanged();
    }

    public interface OnCategoryScrollListener {
        void onCategoryScroll(int pos);
    }
}
