/*
 * Base dialog for cutting a ring segment out of a song's lyrics. It applies a fixed dialog style
 * and keeps, in protected fields for subclasses, the lyric data, a player, a result listener, a
 * dirty flag and the dismiss listener. Callers set these up with setPlayer, bindLyricInfo,
 * setCutListener and setOnDismissListener, and show clears the dirty flag every time the dialog
 * appears.
 */
package com.zaltatro.android.ringtone.lyric.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.kgplayback.BasePlayer;
import com.zaltatro.android.ringtone.model.SongLyricInfo;

public class LyricCutDialog extends Dialog {
    //歌词数据
    protected SongLyricInfo lyricInfo;

    protected BasePlayer player;

    //截取结果回调
    protected OnCutListener cutListener;

    /**
     * Cleared on every show, so it only reflects changes made while the dialog is currently
     * displayed.
     */
    protected boolean dirty = false;

    // 截取结果回调
    public interface OnCutListener {
        /**
         * Receives the chosen range as start and end times in milliseconds, along with the
         * needPlay flag.
         */
        void onCutResult(boolean needPlay, long startTimeMs, long endTimeMs);
    }

    protected DialogInterface.OnDismissListener dismissListener;

    public LyricCutDialog(@NonNull Context context) {
        super(context, R.style.ring_lyric_cut_CircleProgressDialogStyle);
    }

    public void setPlayer(BasePlayer tracker) {
        player = tracker;
    }

    @Override
    public void show() {
        super.show();
        //每次显示都重置标志
        dirty = false;
    }

    /**
     * Only stores the lyric info and always returns true.
     */
    public boolean bindLyricInfo(SongLyricInfo lyricInfo, String filePath) {
        this.lyricInfo = lyricInfo;
        return true;
    }

    public void setCutListener(OnCutListener listener) {
        cutListener = listener;
    }


    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Also kept in a field so subclass code can reach the same listener that the base Dialog
        // will call.
        this.dismissListener = listener;
    }
}
