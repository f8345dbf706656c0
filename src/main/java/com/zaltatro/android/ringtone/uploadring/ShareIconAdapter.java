/*
 * Shows a fixed set of six share icons in a RecyclerView and reports taps on them. The constructor
 * copies the drawable ids from shareIcons into iconList, which getItemCount and
 * bindShareViewHolder read. Nothing else changes iconList, so the item count is always six. Each
 * tap passes the icon's drawable id and its adapter position to the listener set through
 * setItemClickListener.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed grid of share icons. Their order is the contract with
 * UploadDiySuccessFragment.onItemClick, which switches on the position.
 */
public class ShareIconAdapter extends RecyclerView.Adapter {
    private static final String TAG = ShareIconAdapter.class.getSimpleName();
    /**
     * Six entries, matching cases 0 to 5 of the switch in UploadDiySuccessFragment.onItemClick; a
     * seventh entry would show an icon that no case handles.
     */
    private int[] shareIcons = new int[]{
            R.drawable.share_wechat_friends_btn,
            R.drawable.share_qq_btn,
            R.drawable.share_sina_btn,
            R.drawable.share_wechat_btn,
            R.drawable.share_qq_space_btn,
            R.drawable.copy_url
    };
    private List<Integer> iconList = new ArrayList<>();
    /**
     * May stay null; the click handler checks it before use, so taps made before
     * setItemClickListener are dropped.
     */
    ItemActionListener itemClickListener;


    public class ShareIconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public Integer iconRes;
        public View itemView;

        public ShareIconViewHolder(View view, int position) {
            super(view);
            itemView = view;
            iconView = (ImageView) view.findViewById(R.id.diy_share_icon);
        }

    }


    public ShareIconAdapter() {
        // Each int is boxed into iconList once here, and iconList is then the only source the
        // adapter reads.
        for(int i= 0; i<shareIcons.length; i++) {
            iconList.add(shareIcons[i]);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShareViewHolder((ShareIconViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleShareViewHolder((ShareIconViewHolder)holder);
    }

    public ShareIconViewHolder createShareViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_rv_diy_share, parent, false);
        return new ShareIconViewHolder(view, viewType);
    }

    public void bindShareViewHolder(final ShareIconViewHolder holder, int position){
        int viewType =getItemViewType(position);
        holder.iconRes = iconList.get(position);
        holder.iconView.setImageResource(holder.iconRes);
        // The listener sits on the icon image, not the whole item view, so only taps on the image
        // are reported.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    // The drawable id and the live adapter position go to the listener;
                    // UploadDiySuccessFragment acts on the position alone.
                    itemClickListener.onItemClick(v, holder.iconRes, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconList.size();
    }

    public void recycleShareViewHolder(ShareIconViewHolder holder){
        // Goes to the base method to avoid recursing through this class's onViewRecycled override.
        super.onViewRecycled(holder);
    }

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }
}
