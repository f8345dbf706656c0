/*
 * Adapter for one grid page of emojis. Each cell is a centred TextView showing the emoji's text,
 * and its height can be changed after creation. The entry whose id is DEL_ICON_POSITION shows the
 * erase-left sign instead of its id.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.emoji.Emojicon;

import java.util.List;

/**
 * One page of emojis; the delete entry shows a backspace sign.
 */
public class EmojiGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Emojicon> emojis;
    /**
     * Starts as wrap-content until updateEmojiHeight sets a fixed pixel height.
     */
    private int itemHeight = AbsListView.LayoutParams.WRAP_CONTENT;

    public EmojiGridAdapter(Context context, List<Emojicon> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    public void updateEmojiHeight(int height) {
        this.itemHeight = height;
        // Redrawing makes getView apply the new height to each visible cell.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an emoji if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Layout params are set again on
        // every call, so an older cell picks up a new height.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Size is in scaled pixels, the default unit of setTextSize.
        view.setTextSize(24);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        String id = emojis.get(position).getId();
        view.setText("DEL_ICON_POSITION".equals(id) ? "\u232B" : id);
        return view;
    }
}
