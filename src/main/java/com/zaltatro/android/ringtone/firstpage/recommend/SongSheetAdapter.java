/*
 * Binds each SongSheet in a caller-owned list to a cover image and name, and hands taps to an
 * optional ItemClickCallback that decides what a tap opens.
 */
package com.zaltatro.android.ringtone.firstpage.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.SongSheet;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;

import java.util.List;

/**
 * 首页推荐歌单：封面加名称，三列网格
 */
public class SongSheetAdapter extends RecyclerView.Adapter<SongSheetAdapter.SheetHolder> {

    private final List<SongSheet> sheets;
    /**
     * May stay null; taps are then ignored.
     */
    private ItemClickCallback itemClickCallback;

    public SongSheetAdapter(List<SongSheet> sheets) {
        this.sheets = sheets;
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.itemClickCallback = callback;
    }

    @Override
    public SheetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, since the adapter holds none itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_song_sheet, parent, false);
        return new SheetHolder(view);
    }

    @Override
    public void onBindViewHolder(SheetHolder holder, int position) {
        final SongSheet sheet = sheets.get(position);
        holder.nameText.setText(sheet.name);
        // Glide is tied to the item view's context; the placeholder shows until the cover loads.
        Glide.with(holder.itemView.getContext()).load(sheet.image).placeholder(R.drawable.ktv_pic_loading).into(holder.coverImage);
        // Reset on each bind so a recycled row reports the sheet it now shows, passed as the
        // callback data together with the clicked view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(v, sheet);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on every call, so changes to it appear after the caller notifies.
        return sheets.size();
    }

    static class SheetHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView nameText;

        SheetHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.song_sheet_cover);
            nameText = (TextView) itemView.findViewById(R.id.song_sheet_name);
        }
    }
}
