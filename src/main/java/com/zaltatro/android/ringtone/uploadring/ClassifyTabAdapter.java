/*
 * Adapts a list of classify tabs to a RecyclerView of single-text chips whose look follows each
 * tab's check flag. onCreateViewHolder and onBindViewHolder pass straight to createTagViewHolder
 * and bindTagViewHolder, which inflate the chip layout and fill it from tabList. The constructor
 * keeps the caller's list by reference, so changes the caller makes to it show up on the next
 * bind. Taps go to the ItemActionListener set through setOnItemClickListener.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.List;

public class ClassifyTabAdapter extends RecyclerView.Adapter {
    private static final String TAG = ClassifyTabAdapter.class.getSimpleName();
    /**
     * Shared with the caller; getItemCount and bindTagViewHolder read it directly, so its size
     * must not change without notifying the adapter, as RecyclerView requires.
     */
    private final List<ClassiflyTabList.SonInfot> tabList;
    private ItemActionListener itemClickListener;
    private Context context;

    public ClassifyTabAdapter(List<ClassiflyTabList.SonInfot> tabs, Context context) {
        tabList = tabs;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so one layout and one holder kind serve all positions.
        return 1;
    }

    /* 定义一个ViewHolder，对应一个子项的布局 */
    public class ClassifyTabViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ClassiflyTabList.SonInfot tab;
        public View itemView;
        public int position;


        public ClassifyTabViewHolder(View view, int position) {
            super(view);
            itemView = view;
            this.position = position;
            nameText = (TextView) view.findViewById(R.id.classify_tab_son_item_content);
        }


        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTagViewHolder((ClassifyTabViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleTagViewHolder((ClassifyTabViewHolder)holder);
    }

    public ClassifyTabViewHolder createTagViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_tag_upload, parent, false);
        return new ClassifyTabViewHolder(view, viewType);
    }

    public void bindTagViewHolder(final ClassifyTabViewHolder holder, int position){
        int viewType = getItemViewType(position);
        // Keeping the tab on the holder lets the click listener report the tab bound at click
        // time, not the one bound when the listener was made.
        holder.tab = tabList.get(position);
        // Concatenating with an empty string means a null name is shown as the text null instead
        // of throwing.
        holder.nameText.setText(""+holder.tab.getName());
        // Both branches set background and text colour, so a recycled chip never keeps the style
        // of its previous tab; a check value of 1 means selected, and any other value means
        // unselected.
        if (holder.tab.getIsCheck()==1) {
                holder.nameText.setBackgroundResource(R.drawable.shape_green_all_bg);
                holder.nameText.setTextColor(Color.WHITE);
            } else {
            holder.nameText.setBackgroundResource(R.drawable.shape_gray_upload_diy_bg);
            holder.nameText.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.title_color));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    // getAdapterPosition is read at click time, so the reported position follows
                    // inserts and removals made after binding.
                    itemClickListener.onItemClick(v, holder.tab, holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return tabList.size();
    }

    public void recycleTagViewHolder(ClassifyTabViewHolder holder){
        // Calls the base implementation directly, because this class's onViewRecycled routes here
        // and calling that override would recurse.
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG,"into onViewRecycled");
    }

    public void setOnItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }
}
