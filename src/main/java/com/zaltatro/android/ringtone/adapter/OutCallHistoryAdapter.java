/*
 * Shows call-video history entries as two-column cards in a RecyclerView, each card sized from the
 * screen width to a 9:16 ratio. onCreateViewHolder inflates one layout and the holder looks up its
 * children once; onBindViewHolder fills them from the OutCallHistoryBean at that position.
 * listType selects the variant. With 1, entries whose praise_count is 0 get a blurred cover. With
 * any value but 0, those entries get a lock overlay. With 0, the top area shows either an
 * all-users label or a designated user. With 1 or 2, blacklisted users get a marker. Clicks on a
 * card go to the listener set through setItemClickListener.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import android.graphics.drawable.Drawable;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.io.File;
import java.util.List;

public class OutCallHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Selects the card variant; bindItem compares it with 0, 1 and 2.
     */
    int listType = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((HistoryViewHolder) holder);
    }

    public Object tag;
    /**
     * Held by reference; setBeans swaps it without notifying, so callers must trigger a refresh
     * themselves.
     */
    private List<OutCallHistoryBean> beans;
    private Context context;
    int displayMode = 1;

    public OutCallHistoryAdapter(Context context, List<OutCallHistoryBean> resultList1, int listType) {

        this.context = context;
        this.beans = resultList1;
        this.listType = listType;
    }

    /**
     * Every item uses the same layout, so viewType is not read.
     */
    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_history_video, parent, false);
        return new HistoryViewHolder(view);
    }


    /**
     * Sizes the card, loads the cover, then sets each overlay's visibility explicitly in every
     * branch, because holders are recycled across items of different states.
     */
    public void bindItem(final HistoryViewHolder holder, final int position) {

        View convertView = holder.rootView;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) convertView.getLayoutParams();
        // A view not yet attached may have no layout params; a wrap-content set is created here,
        // and its size is overwritten below.
        if (params == null) {
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        // 两列显示，宽高比 9:16
        params.width = (ScreenUtils.getScreenWidth(context) - ToolUtils.dip2px(context, 15.0f)) / 2;
        // For example, on a 1080 px screen with density 3, 15 dp is 45 px, so the width is
        // (1080-45)/2 = 517 px and the height is 517*16/9 = 919 px after truncation.
        params.height = (int) (params.width * 16.0f / 9);
        // Each card also gets a 5 dp right margin outside its computed width.
        params.rightMargin = ToolUtils.dip2px(context, 5.0f);
        convertView.setLayoutParams(params);

        final OutCallHistoryBean item = beans.get(position);

        // In list type 1, an entry with praise_count 0 gets its cover blurred with radius 10 and
        // sampling 8.
        if (listType == 1 && item.praise_count == 0) {

            // Without image_url, a url lacking "http" is treated as a local file path and loaded
            // through a file Uri; a remote url with no image_url loads nothing into the cover.
            if (TextUtils.isEmpty(item.image_url)) {
                if (!item.url.contains("http")) {
                    Glide.with(context).load(Uri.fromFile(new File(item.url)))
                            .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(10, 8)))
                            .into(holder.coverImage);
                }
            } else {
                RequestBuilder<Drawable> request = Glide.with(context)
                        .load(item.image_url)
                        .dontAnimate()
                        .placeholder(R.drawable.ktv_pic_loading)
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
                request.apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(10, 8))).into(holder.coverImage);
            }

        } else {
            // Outside the blurred case, image_gif takes priority over image_url and is loaded
            // through ImageLoader.
            if (!TextUtils.isEmpty(item.image_gif)) {
                ImageLoader.loadImage(item.image_gif, holder.coverImage, R.drawable.ktv_pic_loading);

            } else {
                if (TextUtils.isEmpty(item.image_url)) {
                    if (!item.url.contains("http")) {
                        Glide.with(context).load(Uri.fromFile(new File(item.url))).into(holder.coverImage);
                    }
                } else {
                    RequestBuilder<Drawable> request = Glide.with(context)
                            .load(item.image_url)
                            .dontAnimate()
                            .placeholder(R.drawable.ktv_pic_loading)
                            .diskCacheStrategy(DiskCacheStrategy.DATA);
                    request.into(holder.coverImage);
                }

            }
        }
        holder.nameText.setText(item.content);

        // A video_status of -1 or 2 shows the undercarriage overlay; any other value hides it.
        if (item.video_status == -1 || item.video_status == 2) {
            holder.undercarriageLayout.setVisibility(View.VISIBLE);
        } else {
            holder.undercarriageLayout.setVisibility(View.GONE);
        }
        // Hidden on every bind so a recycled holder never keeps another item's lock; only the
        // non-zero list-type branch below shows it again.
        holder.lockLayout.setVisibility(View.GONE);
        //来电视频顶部背景
        if (listType == 0) {
            // is_all 1 shows the all-users label instead of the designated block. Otherwise the
            // block and description show, and the user icon appears only when out_call_user_id is
            // set.
            if (item.is_all == 1) {

                holder.designatedUserIcon.setVisibility(View.GONE);
                holder.allUserText.setVisibility(View.VISIBLE);
                holder.designatedLayout.setVisibility(View.GONE);

            } else {
                holder.allUserText.setVisibility(View.GONE);
                holder.designatedLayout.setVisibility(View.VISIBLE);
                holder.descText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.out_call_user_id)) {
                    holder.designatedUserIcon.setVisibility(View.GONE);
                } else {
                    holder.designatedUserIcon.setVisibility(View.VISIBLE);
                }

            }

        } else {
            // Every list type other than 0 shows the designated icon and block without the
            // description.
            holder.designatedUserIcon.setVisibility(View.VISIBLE);
            holder.descText.setVisibility(View.GONE);
            holder.allUserText.setVisibility(View.GONE);
            holder.designatedLayout.setVisibility(View.VISIBLE);
            if (item.praise_count == 0) {
                holder.lockLayout.setVisibility(View.VISIBLE);
            }
        }
        // The name and avatar are bound in every list type, even when their block is hidden; ALL
        // caches both the source and the resized images on disk.
        holder.designatedUserName.setText(item.out_call_user_name);
        Glide.with(context).load(item.out_call_user_img).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.user_unregister).into(holder.designatedUserIcon);

        // The blacklist marker applies only to list types 1 and 2; type 0 always hides it.
        if (listType == 1 || listType == 2) {
            if (item.is_blacklist == 1) {
                holder.blackUserImage.setVisibility(View.VISIBLE);
            } else {
                holder.blackUserImage.setVisibility(View.GONE);
            }
        } else {
            holder.blackUserImage.setVisibility(View.GONE);
        }


        // A new listener is made on each bind and captures this bind's item and position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, item, position);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return beans.size();
    }


    public void setBeans(List<OutCallHistoryBean> beans) {
        this.beans = beans;
    }

    public void recycleHolder(HistoryViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Finds every child by ID once per inflated view, so bindItem does not search the view tree on
     * each bind; the casts assume the layout's widget types.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView coverImage;
        public ImageView roundBg;
        public RelativeLayout undercarriageLayout;
        public TextView nameText;
        public TextView numText;
        public RelativeLayout itemLayout;
        public TextView allUserText;
        public LinearLayout designatedLayout;
        public TextView descText;
        public RoundedImageView designatedUserIcon;
        public TextView designatedUserName;
        public ImageView blackUserImage;
        public RelativeLayout lockLayout;


        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            coverImage = (ImageView) itemView.findViewById(R.id.video_img);
            roundBg = (ImageView) itemView.findViewById(R.id.video_round_bg);
            undercarriageLayout = (RelativeLayout) itemView.findViewById(R.id.undercarriage_rl);
            nameText = (TextView) itemView.findViewById(R.id.tv_video_name);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_video);
            allUserText = (TextView) itemView.findViewById(R.id.outcall_history_all_user);
            designatedLayout = (LinearLayout) itemView.findViewById(R.id.outcall_history_designated_person_ll);
            descText = (TextView) itemView.findViewById(R.id.outcall_history_desc);
            designatedUserIcon = (RoundedImageView) itemView.findViewById(R.id.outcall_history_designated_person_user_icon);
            designatedUserName = (TextView) itemView.findViewById(R.id.outcall_history_designated_person_user_name);
            blackUserImage = (ImageView) itemView.findViewById(R.id.outcall_history_designated_blackuser_img);
            lockLayout = (RelativeLayout) itemView.findViewById(R.id.out_call_lock_rl);
            itemLayout.requestLayout();
        }

    }

    /**
     * Stays null until setItemClickListener is called; card clicks do nothing while it is null.
     */
    ItemActionListener itemClickListener;

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setTag(Object object) {
        this.tag = object;
    }
}
