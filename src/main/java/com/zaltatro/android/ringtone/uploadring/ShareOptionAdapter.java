/*
 * Binds ShareOption rows, each an icon and a caption, into a RecyclerView and reports taps on the
 * icons. The row at position 0 uses one pair of checked and unchecked drawables, and every other
 * row uses a second pair, chosen by the option's checked flag. Creation and binding go through
 * createOptionViewHolder and bindOptionViewHolder. A tap hands the bound ShareOption and its
 * position to the listener set through setItemClickListener.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;

import java.util.List;

public class ShareOptionAdapter extends RecyclerView.Adapter {
    private static final String TAG = ShareOptionAdapter.class.getSimpleName();
    /**
     * options is never assigned in this class, so the list shows no rows unless it is set
     * by reflection or by code in the same package.
     */
    private List<ShareOption> options;
    ItemActionListener itemClickListener;



    public class ShareOptionViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ShareOption option;
        public ImageView iconView;
        public TextView textView;

        public ShareOptionViewHolder(View itemView, int position) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.diy_share_icon);
            textView = (TextView) itemView.findViewById(R.id.diy_share_text);
        }
    }

    /**
     * Plain row model: text is the caption, iconRes is the first image set, and checked equal to 1
     * selects the checked drawable.
     */
    public static class ShareOption{
        public String text;
        public int iconRes;
        public int checked;
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOptionViewHolder((ShareOptionViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleOptionViewHolder((ShareOptionViewHolder) holder);
    }


    public ShareOptionViewHolder createOptionViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_rv_diy_upload_share, parent, false);
        return new ShareOptionViewHolder(view, viewType);
    }

    public void bindOptionViewHolder(final ShareOptionViewHolder holder, int position){
        int viewType =getItemViewType(position);
        // There is no null check here; getItemCount reports 0 while options is null, so
        // RecyclerView binds no row in that state.
        holder.option = options.get(position);
        // This image is overwritten at once by one of the four check-state drawables chosen below,
        // so what shows never depends on iconRes.
        holder.iconView.setImageResource(holder.option.iconRes);
        holder.textView.setText(holder.option.text);
        // Example: position 0 with checked 1 shows the first pair's checked drawable; position 3
        // with checked 0 shows the second pair's unchecked drawable.
        if(position == 0) {
            if (holder.option.checked == 1) {
                holder.iconView.setImageResource(R.drawable.share_diy_wcp_check);
            } else {
                holder.iconView.setImageResource(R.drawable.share_diy_wcp_uncheck);
            }
        } else {
            if (holder.option.checked == 1) {
                holder.iconView.setImageResource(R.drawable.share_diy_sina_check);
            }else
            {
                holder.iconView.setImageResource(R.drawable.share_diy_sina_uncheck);
            }
        }
        if(holder.option.checked == 1) {

        }
        // Only the icon is clickable, and holder.option is read at click time, so the listener
        // gets the option the holder was last bound to.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(v, holder.option, holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any options exist.
        return options == null ? 0 : options.size();
    }

    public void recycleOptionViewHolder(ShareOptionViewHolder holder){
        // Calls the base method directly to avoid recursing through onViewRecycled.
        super.onViewRecycled(holder);
    }

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }
}
