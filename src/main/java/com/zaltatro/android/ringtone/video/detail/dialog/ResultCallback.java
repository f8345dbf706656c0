package com.zaltatro.android.ringtone.video.detail.dialog;

/**
 * Result of a video action (a message when it failed); the same callback as
 * {@link VideoMoreDialog.ResultCallback}.
 */
public interface ResultCallback extends VideoMoreDialog.ResultCallback {
}
