/*
 * Tracks the same source state as PlaybackRecyclerAdapter, for adapters built on
 * BaseContextAdapter. refreshFromPlayer copies the player's name and index into sourceId and
 * sourceType, then notifies; resetSource restores defaultSourceId and type 0.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;

import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;

abstract public class PlaybackStateAdapter extends BaseContextAdapter {
    public String defaultSourceId = "-1000";
    private int sourceType;
    private String sourceId;

    public PlaybackStateAdapter(Context context) {
        super(context);
    }

    /**
     * Both strings are set together by setTexts and stay empty until then.
     */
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
     * sourceId stays null until this or resetSource runs.
     */
    public void refreshFromPlayer() {
        setSourceId(PlaybackServiceUtil.getPlayName());
        setSourceType(PlaybackServiceUtil.getPlayIndex());
        notifyDataSetChanged();
    }

    public void resetSource() {
        setSourceId(defaultSourceId);
        setSourceType(0);
        notifyDataSetChanged();
    }
}
