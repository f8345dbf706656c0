/*
 * Adapter for the filter strip. Each row shows a filter's mCode as text, a thumbnail found by
 * drawable name, and a green background when mCheck is set. A tap leaves only the tapped filter
 * checked, selects its category in the shared CategoryAdapter, reports the filter to the select
 * listener and redraws. The filter list and its flags are the dialog's own objects, changed in
 * place.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.sourcemix.config.SdkEnvironment;
import com.zaltatro.sourcemix.entity.FilterInfo;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {
    private final List<FilterInfo> filters;
    private final CategoryAdapter categoryAdapter;
    private FilterDialog.OnFilterSelectListener selectListener;

    public FilterListAdapter(List<FilterInfo> filters, CategoryAdapter categoryAdapter) {
        this.filters = filters;
        this.categoryAdapter = categoryAdapter;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_list, parent, false);
        return new FilterViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        FilterInfo item = filters.get(position);
        // The label is the filter's mCode, not a name from FilterNames.
        holder.nameView.setText(item.mCode);
        Resources res = SdkEnvironment.getResources();
        String packageName = SdkEnvironment.getApplication().getPackageName();
        // Looks the thumbnail up by the resource name in mRes, in the drawable type of the
        // application package; getIdentifier returns 0 when there is no such name.
        int resIdThumb = res.getIdentifier(item.mRes, "drawable", packageName);
        holder.image.setImageResource(resIdThumb);
        // Colour resources are used as the background image, so the whole row background changes
        // with the checked state.
        if (item.mCheck) {
            holder.background.setImageResource(R.color.high_light_green);
        } else {
            holder.background.setImageResource(R.color.transparent);
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        private final ImageView background;
        private final TextView nameView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.bg);
            image = itemView.findViewById(R.id.img);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each filter is compared by its index against the tapped position, so exactly
                    // one filter ends up checked. With an invalid position (-1) all are cleared
                    // and no listener is called, but the list still redraws.
                    for (FilterInfo filter : filters) {
                        int i = filters.indexOf(filter);
                        if (i == getAdapterPosition()) {
                            // Keeps the category tabs in step with a filter tap; this does not
                            // trigger the category scroll callback.
                            categoryAdapter.selectCategory(filter.mPid);
                            filter.mCheck = true;
                            if (selectListener != null) {
                                selectListener.onFilterSelected(filter);
                            }
                        } else {
                            filter.mCheck = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setOnFilterSelectListener(FilterDialog.OnFilterSelectListener listener) {
        this.selectListener = listener;
    }
}
