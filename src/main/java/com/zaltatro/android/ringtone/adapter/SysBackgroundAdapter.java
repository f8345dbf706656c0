/*
 * Shows a list of system background images in a RecyclerView, each row with a thumbnail, a name
 * and a use button whose state depends on two URLs. The owner sets currentUrl for the background
 * in use and selectedUrl for one being applied. bind compares each row's URL with both, giving a
 * progress state, an in-use state or a plain use state. Taps on the thumbnail and on the button go
 * to one shared listener, which reads the row position from the view's tag.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.UserBackground;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统默认背景适配器
 */

public class SysBackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * currentUrl marks the background already in use, and selectedUrl marks one being applied;
     * bind checks selectedUrl first, so it wins when both match the same row.
     */
    private String currentUrl, selectedUrl;

    private List<UserBackground.SystemBackground> backgrounds;

    private View.OnClickListener clickListener;

    public SysBackgroundAdapter(Context context, List<UserBackground.SystemBackground> backgrounds, View.OnClickListener onClickListener) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never dereference
        // null.
        this.backgrounds = backgrounds == null ? new ArrayList<>() : backgrounds;
        this.clickListener = onClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sysbacaground_item, parent, false);
        return new SysBackgroundViewHolder(convertView);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 0 and every other row type 1, but onCreateViewHolder inflates the
        // same layout and holder for both.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * This does not call notifyDataSetChanged, so the new value shows only in rows bound
     * afterwards.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setSelectedUrl(String url) {
        this.selectedUrl = url;
        // Rebinding every row moves the progress state off the previously selected row and onto
        // the new one.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SysBackgroundViewHolder) {
            UserBackground.SystemBackground background = backgrounds.get(position);
            ((SysBackgroundViewHolder) holder).bind(background, position);
        }
    }

    @Override
    public int getItemCount() {
        return backgrounds == null ? 0 : backgrounds.size();
    }

    public class SysBackgroundViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private ProgressBar progressView;
        private TextView nameView, useView;
        private ViewGroup useButton;

        public SysBackgroundViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.pic);
            progressView = itemView.findViewById(R.id.pBar);
            nameView = itemView.findViewById(R.id.name);
            useView = itemView.findViewById(R.id.use);
            useButton = itemView.findViewById(R.id.use_but);

            thumbnailView.setOnClickListener(clickListener);
            useButton.setOnClickListener(clickListener);
        }

        public void bind(UserBackground.SystemBackground background, int position) {
            //初始化数据
            useButton.setTag(position);
            // Both tags are rewritten on every bind because a recycled holder can move to a
            // different position.
            thumbnailView.setTag(position);
            ImageLoader.loadImage(background.getUrl(), thumbnailView);
            nameView.setText(background.getName());

            // A selected row shows the spinner, hides the label and returns early, so the in-use
            // check below is skipped even when the same URL is also current.
            if (!TextUtils.isEmpty(selectedUrl) && selectedUrl.equals(background.getUrl())) {
                progressView.setVisibility(View.VISIBLE);
                useView.setVisibility(View.INVISIBLE);
                useView.setText("使用");
                useButton.setBackgroundResource(R.drawable.color_buy_nouseded);
                useView.setBackgroundResource(R.drawable.color_buy_nouseded);
                return;
            }
            progressView.setVisibility(View.INVISIBLE);
            useView.setVisibility(View.VISIBLE);
            // If currentUrl is null or empty, every row that is not selected falls to the plain
            // use state.
            if (!TextUtils.isEmpty(currentUrl) && background.getUrl().equals(currentUrl)) {
                useView.setText("使用中");
                useView.setTextColor(Color.parseColor("#d1d9dc"));
                useButton.setBackgroundResource(R.drawable.color_buy_using);
            } else {
                useView.setText("使用");
                useButton.setBackgroundResource(R.drawable.color_buy_nouseded);
            }
        }
    }
}
