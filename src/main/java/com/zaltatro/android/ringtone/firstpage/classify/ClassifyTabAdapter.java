/*
 * Lists category groups as rows, each with an optional title and a nested grid of child entries
 * built by a new SonTabAdapter on every bind. The group list is kept as passed in, so getItemCount
 * and binding read whatever that list holds at the time. Binding picks the nested grid's shape by
 * row: the first row gets icon cells in four columns, every other row text cells in three columns.
 * Row clicks go to an optional OnTabClickListener with the row's current adapter position.
 */
package com.zaltatro.android.ringtone.firstpage.classify;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.List;

public class ClassifyTabAdapter extends RecyclerView.Adapter<ClassifyTabAdapter.TabTitleHolder> {
    private static final String TAG = ClassifyTabAdapter.class.getSimpleName();
    /**
     * Stored as passed to the constructor, not copied; whoever changes this list must notify the
     * adapter afterwards.
     */
    private final List<ClassiflyTabList.TagList> tabs;

    private Context context;

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private ClassifyTabAdapter.OnTabClickListener listener;

    @Override
    public void onBindViewHolder(TabTitleHolder holder, int position) {
        bindTabViewHolder(holder, position);
    }

    @Override
    public TabTitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(TabTitleHolder holder) {
        releaseTabViewHolder(holder);
    }


    public ClassifyTabAdapter(List<ClassiflyTabList.TagList> itemList, Context context) {
        this.tabs = itemList;
        this.context = context;
    }


    /**
     * Every row uses type 1, which is also the only type for which TabTitleHolder looks up its
     * child views.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;

    }

    public TabTitleHolder createTabViewHolder(ViewGroup parent, int viewType) {
        Logger.logDebugTagged(TAG, "into onCreateViewHolder ,viewType=" + viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_rv_tab_title, parent, false);

        return new TabTitleHolder(view, viewType);
    }


    /**
     * Rebinds everything a recycled holder may still carry from another row: the group, the nested
     * grid's layout manager and adapter, the title and the click listener.
     */
    public void bindTabViewHolder(final TabTitleHolder holder, int position) {
        int type = getItemViewType(position);
        Logger.logDebugTagged(TAG, "into onBindViewHolder position=" + position + ",viewType=" + type);
        if (type == 1) {
            holder.tag = tabs.get(position);
            List<ClassiflyTabList.SonInfot> son = holder.tag.getSon();
            // When a group has no children, the recycled grid has its adapter cleared so it shows
            // nothing from whatever group it showed before.
            if (son != null && son.size() > 0) {
                SonTabAdapter sonTabAdapter;
                // Only row 0 uses icon mode and four columns. For example, a group of 8 children
                // at position 0 shows two rows of 4, while at position 2 it shows three rows of 3,
                // 3 and 2.
                if (position == 0) {
                    sonTabAdapter = new SonTabAdapter(son, context,true);
                    holder.sonRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));

                } else {
                    sonTabAdapter = new SonTabAdapter(son, context,false);
                    holder.sonRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));

                }
                holder.sonRecyclerView.setAdapter(sonTabAdapter);
            } else {
                holder.sonRecyclerView.setAdapter(null);
            }
            // The title is hidden and cleared for one fixed group name; every other group shows
            // its name, and a null name is shown as the text null because of the string
            // concatenation.
            if (!TextUtils.isEmpty(holder.tag.getName()) && holder.tag.getName().equals("特色专区")) {
                holder.titleText.setVisibility(View.GONE);
                holder.titleText.setText("");
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText("" + holder.tag.getName());
            }

            // A new listener is set on each bind. It reads getAdapterPosition at click time, so it
            // reports the row's current position even after items have moved.
            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.rootView, holder.getAdapterPosition());
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public void releaseTabViewHolder(TabTitleHolder holder) {
        // Calls the base adapter's onViewRecycled directly, because the overridden onViewRecycled
        // delegates here and calling it would loop back into this method.
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }


    public class TabTitleHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView titleText;
        public RecyclerView sonRecyclerView;
        public int position;
        public ClassiflyTabList.TagList tag;


        /**
         * The second argument is the view type from createTabViewHolder, kept in a field named
         * position. Child views are found only for type 1 and stay null for any other type.
         */
        public TabTitleHolder(View convertView, int position) {
            super(convertView);

            this.rootView = convertView;
            this.position = position;
            if (position == 1) {
                sonRecyclerView = (RecyclerView) convertView.findViewById(R.id.classification_tab_sun_item_recyclerview);
                titleText = (TextView) convertView.findViewById(R.id.classify_tab_item_content);
            }


        }


        @Override
        public String toString() {
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }

    public interface OnTabClickListener {
        /**
         * Called when a tab item has been clicked.
         *
         * @param itemView The view that was clicked.
         * @param position The position of the view in the list.
         */
        public void onItemClick(View itemView, int position);
    }

}
