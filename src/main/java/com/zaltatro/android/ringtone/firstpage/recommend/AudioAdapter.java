/*
 * Binds each RankInfo in a caller-owned list to a card showing cover, ring name and singer, and
 * opens the ring's detail page on tap. The list is held by reference, so callers change it and
 * then call refreshItems.
 */
package com.zaltatro.android.ringtone.firstpage.recommend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.List;

/**
 * 首页独家专区：横向滑动的铃声卡片，点击进入铃声详情
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioHolder> {

    private final Context context;
    private final List<RankInfo> items;

    public AudioAdapter(Context context, List<RankInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_item_recommend_audio, parent, false);
        return new AudioHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioHolder holder, int position) {
        // position indexes straight into the shared list, so the list must not shrink between a
        // change and the notify that follows it.
        final RankInfo info = items.get(position);
        holder.nameText.setText(info.getRingName());
        holder.singerText.setText(info.getSingerName());
        // A null image object falls back to an empty url instead of being dereferenced; the
        // placeholder drawable appears while loading.
        String url = info.getImage() != null ? info.getImage().getHead() : "";
        Glide.with(context).load(url).placeholder(R.drawable.ktv_pic_loading).into(holder.coverImage);
        // Set on every bind because holders are recycled; the final info captured here makes a
        // reused card open the ring it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openRingtoneDetailPage(context, RankInfo.toRintone(info), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AudioHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView nameText;
        TextView singerText;

        AudioHolder(View itemView) {
            // Looks up the three views once per holder so binding does not search the layout
            // again.
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.audio_cover);
            nameText = (TextView) itemView.findViewById(R.id.audio_name);
            singerText = (TextView) itemView.findViewById(R.id.audio_singer);
        }
    }
}
