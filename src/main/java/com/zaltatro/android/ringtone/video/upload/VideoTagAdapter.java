/*
 * Fills a RecyclerView with VideoTagList entries, using one view type and each tag's name as the
 * row text. A checked tag is styled one way when host is a VideoUploadFragment and another way for
 * any other host, and unchecked tags share a translucent style. Clicks go to itemClickListener
 * with the tag and its current adapter position. setListener sets both host and listener, while
 * setHost and setItemClickListener change only one of them.
 */
package com.zaltatro.android.ringtone.video.upload;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.VideoUploadTabList;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.List;

/**
 * 视频标签列表的Adapter
 */
public class VideoTagAdapter  extends RecyclerView.Adapter{
    /**
     * The list is kept as given; the adapter itself never changes it.
     */
    private final List<VideoUploadTabList.VideoTagList> tags;
    private Context context;
    public Object host;
    private final static String TAG = VideoTagAdapter.class.getSimpleName();
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds a TagViewHolder.
        bindTagViewHolder((TagViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createTagViewHolder(parent, viewType);
    }
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleTagViewHolder((TagViewHolder) holder);
    }

    /**
     * 构造函数
     */

    public VideoTagAdapter(List<VideoUploadTabList.VideoTagList> values, Context context) {
        tags = values;
        this.context = context;

    }
    @Override
    public int getItemViewType(int position) {
        // Every row uses type 1, and that value is stored in the holder's position field.
        return 1;
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_video_tag_upload, parent, false);
        return new TagViewHolder(itemView, viewType);
    }

    public void bindTagViewHolder(final TagViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The tag is kept on the holder so the click listener reports the tag currently bound to
        // this row.
        holder.tag = tags.get(position);

        // Appending "" turns a null name into the text "null" instead of failing.
        holder.contentText.setText(holder.tag.name + "" );
        // Only isCheck equal to 1 counts as checked. Unchecked tags get the white background with
        // translucent white text (alpha 0x6F).
        if(holder.tag.isCheck==1){
            if (host != null && host instanceof VideoUploadFragment) {
                holder.contentText.setBackgroundResource(R.drawable.shape_white_video_upload_all_bg);
                holder.contentText.setTextColor(0xFFFFFFFF);
            } else {
                holder.contentText.setBackgroundResource(R.drawable.shape_green_all_bg);
                holder.contentText.setTextColor(0xFFFFFFFF);

            }

        }else {

            holder.contentText.setBackgroundResource(R.drawable.shape_white_video_upload_all_bg);
            holder.contentText.setTextColor(Color.parseColor("#6FFFFFFF"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListener != null) {
                    // getAdapterPosition is read at click time, so it reflects moves made after
                    // binding.
                    itemClickListener.onItemClick(v, holder.tag, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter.
        return tags == null ? 0 : tags.size();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public int position;
        public VideoUploadTabList.VideoTagList tag;
        public TextView contentText;
        public TagViewHolder(View itemView, int viewType) {
            super(itemView);

            this.itemView = itemView;
            // The field receives the view type, not the adapter position.
            position = viewType;
            contentText = ((TextView) itemView.findViewById(R.id.classify_tab_son_item_content));
        }
        @Override
        public String toString() {
            return super.toString() + " '" + contentText.getText() + "'";
        }
    }

    public void recycleTagViewHolder(TagViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }


    private ItemActionListener itemClickListener;

    /**
     * The page hosting the tags: it styles them (see bindTagViewHolder) and hears their clicks.
     */
    public void setListener(ItemActionListener listener) {
        this.host = listener;
        this.itemClickListener = listener;
    }

    /**
     * 设置点击监听器
     */
    public void setItemClickListener(ItemActionListener itemClickListener) {
        // Changes only the click target; host, and with it the checked style, stays as it was.
        this.itemClickListener = itemClickListener;
    }
    public void setHost(Object host) {
        this.host = host;
    }
}
