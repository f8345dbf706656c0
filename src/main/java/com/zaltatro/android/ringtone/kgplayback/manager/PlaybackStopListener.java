/*
 * Called by BasePlayerManager when playback ends through completion or error.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

public interface PlaybackStopListener {
    void onStop();
}
