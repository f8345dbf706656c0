/*
 * Shows video-upload tags as a vertical list of groups, each with a title and a nested four-column
 * grid of that group's tags. The group list is held by reference, and getItemCount and bindHolder
 * read it directly, so changes to it show only after the rows are bound again. onCreateViewHolder
 * and onBindViewHolder hand off to createHolder and bindHolder. Every row reports view type 1, the
 * only type that the holder and bindHolder fill in. The ItemActionListener is not used here; it is
 * passed on to each nested VideoTagAdapter.
 */
package com.zaltatro.android.ringtone.video.upload;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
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
 * 视频上传的标签列表adapter
 */
public class VideoTagGroupAdapter extends RecyclerView.Adapter<VideoTagGroupAdapter.TagViewHolder> {
    private static final String TAG = VideoTagGroupAdapter.class.getSimpleName();
    private List<VideoUploadTabList.VideoTag> tags;
    private Context context;
    private ItemActionListener swipeListener;

    public VideoTagGroupAdapter(List<VideoUploadTabList.VideoTag> tags, Context context, ItemActionListener swipeListener) {
        super();
        this.tags = tags;
        this.context = context;
        this.swipeListener = swipeListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses type 1. TagViewHolder looks up its views, and bindHolder binds data, only
        // for this value, so returning anything else would leave rows unfilled.
        return 1;
    }



    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public void onViewRecycled(TagViewHolder holder) {
        recycleViewHolder(holder);
    }

    /***
     * 1-初始化布局和holder
     */
    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /***
     * 2-绑定数据和事件
     */
    public void bindHolder(TagViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        Logger.logDebugTagged(TAG,"into onBindViewHolder position="+position+",viewType="+viewType);
        /*
         * 标题和标签
         */
        if (viewType == 1) {
            // A group whose tag_list is null or empty has its inner adapter cleared and gets no
            // layout manager set in this call.
            final List<VideoUploadTabList.VideoTagList> tagList = tags.get(position).tag_list;

            if (tagList != null && tagList.size() > 0) {
                final VideoTagAdapter adapter = new VideoTagAdapter(tagList, context);
                // A new adapter and GridLayoutManager are built on every bind, so a recycled row
                // never keeps the previous group's tags or spans.
                holder.tagRecycler.setLayoutManager(new GridLayoutManager(context, 4));
                holder.tagRecycler.setHasFixedSize(true);
                holder.tagRecycler.setAdapter(adapter);
                adapter.setListener(swipeListener);
                // The manager just set is read back and cast so the span lookup can be attached.
                // Inside the lookup, position is an index into this group's tagList, not the outer
                // row.
                GridLayoutManager manager = (GridLayoutManager) holder.tagRecycler.getLayoutManager();
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Each tag takes part of the 4 columns according to its name length: 6 to
                        // 8 characters take 2, 9 to 11 take 3, 13 or more take the full row, and
                        // anything else takes 1. For example, a 7-character name passes 5<7<9 and
                        // spans 2 columns.
                        int num = tagList.get(position).name.length();
                        if(5    <num&&num<9){
                            return 2;
                        }
                        if(8<num&&num<12){
                            return 3;
                        }
                        if(12<num){
                            return 4;
                        }
                        return 1;
                    }
                });
            } else {
                holder.tagRecycler.setAdapter(null);
            }
            // The title is set on every bind, including groups whose tag grid was cleared.
            holder.tagName.setVisibility(View.VISIBLE);
            holder.tagName.setText(tags.get(position).tag_name);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /***
     * 10-创建holder，初始化holder
     */
    public TagViewHolder createHolder(ViewGroup parent, int viewType) {
        Logger.logDebugTagged(TAG,"into onCreateViewHolder ,viewType="+viewType);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_upload_list_rv_tag_title, parent, false);
        return new TagViewHolder(v, viewType);
    }

    /***
     * 20-回收holder
     */
    public void recycleViewHolder(TagViewHolder holder) {
        // Only the base behaviour plus a debug log run here; no per-row state is released.
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG,"into onViewRecycled");
    }


    /***
     * 标签分组的holder，下面的多个标签使用嵌套的二层RecycleView实现
     */
   public class TagViewHolder extends RecyclerView.ViewHolder  {
        public RecyclerView tagRecycler;
        public TextView tagName;
        public int viewType;
        public View itemView;


        @Override
        public String toString() {
            return super.toString() + " '" + tagName.getText() + "'";
        }

        public TagViewHolder(View view, int viewType) {
            super(view);
            // This field shadows the inherited itemView but holds the same view that was passed to
            // super.
            this.itemView=view;
            this.viewType = viewType;
            if (viewType == 1) {//标签
                tagRecycler = (RecyclerView) view.findViewById(R.id.classification_tab_sun_item_recyclerview);
                tagName = (TextView) view.findViewById(R.id.classify_tab_item_content);
            }
        }
    }
}
