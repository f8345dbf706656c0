/*
 * Called by BasePlayerManager after stop, info, error, completion, prepare and pause reports.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

public interface PlayerStateListener {
    void onStateChanged();
}
