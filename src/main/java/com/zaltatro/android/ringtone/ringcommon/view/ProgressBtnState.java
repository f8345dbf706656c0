/*
 * Holds a fixed display label for each button state, passed in through the private constructor and
 * read back with getTitle. Several constants share a label, so a label does not identify a single
 * state.
 */
package com.zaltatro.android.ringtone.ringcommon.view;

public enum ProgressBtnState {
    FILE_DOWNLOAD_STATE_WAITING("下载"),
    FILE_DOWNLOAD_STATE_DOWNLOADING("下载中"),
    FILE_DOWNLOAD_STATE_STOP("继续下载"),
    FILE_DOWNLOAD_STATE_FAILED("继续下载"),
    FILE_DOWNLOAD_STATE_NORMAL("裁剪"),
    FILE_DOWNLOAD_STATE_NORMAL_FOR_USE("使用"),
    FILE_DOWNLOAD_CATE_STATE_SUCCEEDED("裁剪"),
    FILE_DOWNLOAD_CATE_STATE_SUCCEEDED_FOR_USE("使用"),
    FILE_DOWNLOAD_SONG_STATE_SUCCEEDED("点歌"),
    FILE_DOWNLOAD_SONG_STATE_FAILED("重连"),
    FILE_DOWNLOAD_SONG_STATE_DOWNLOADING("取消"),
    FILE_LIVE_STATE_NORMAL("添加"),
    FILE_LIVE_STATE_NORMA_SUCCEEDED("添加"),
    FILE_LIVE_STATE_DISABLE("已添加")

    ;


    private ProgressBtnState(String title) {
        this.title = title;
    }

    private String title;

    /**
     * Returns the label given to this constant in its declaration; it never changes after
     * construction.
     */
    public String getTitle() {
        return title;
    }

}
