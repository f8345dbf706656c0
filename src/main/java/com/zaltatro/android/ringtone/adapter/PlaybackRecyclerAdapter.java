/*
 * Holds a source ID and type that subclasses read when binding rows, plus two display strings.
 * refreshFromPlayer copies the play name and index from PlaybackServiceUtil and rebinds every row;
 * resetSource restores the default ID and type 0.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;

/**
 * RecyclerView 基类，记录当前播放的来源，用于刷新列表
 */
public abstract class PlaybackRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Set by resetSource; sourceId itself stays null until one of the two refresh methods runs.
     */
    public String defaultSourceId = "-1000";
    protected Context mContext;
    private int sourceType;
    private String sourceId;

    public PlaybackRecyclerAdapter(Context context) {
        super();
        this.mContext = context;
    }

    protected String primaryText = "";
    protected String secondaryText = "";

    public void setTexts(String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    protected int getSourceType() {
        return sourceType;
    }

    protected void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    protected String getSourceId() {
        return sourceId;
    }

    protected void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * The player's play name becomes the source ID and its play index becomes the source type,
     * before every row is rebound.
     */
    public void refreshFromPlayer() {
        setSourceId(PlaybackServiceUtil.getPlayName ());
        setSourceType(PlaybackServiceUtil.getPlayIndex ());
        notifyDataSetChanged();
    }

    public void resetSource() {
        setSourceId(defaultSourceId);
        setSourceType(0);
        notifyDataSetChanged();
    }

}
