/*
 * Fetches song info by hash, trimmed name and duration through KrcLyricFetcher, and returns the
 * response data as a SongInfo or null.
 */
package com.zaltatro.android.ringtone.lyric;

import android.content.Context;

import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.song.entity.SongInfo;
import com.zaltatro.android.ringtone.colorring.KrcLyricFetcher;

/**
 * @desc 加载songInfo
 *
 */
public class SongInfoLoader {
    private Context context;
    private String hash;
    private long durationMs;
    private String songName;

    public SongInfoLoader(Context context, String name, long durationMs, String hashCode) {
        this.context=context;
        // A null name stays null; any other name is trimmed.
        this.songName=null==name?name:name.trim();
        this.durationMs =durationMs;
        this.hash=hashCode;
    }

    public SongInfo loadSongInfo() {
        KrcLyricFetcher p = new KrcLyricFetcher();
        // The long duration is narrowed to an int, keeping only its low 32 bits.
        ApiResponse resp = p.fetchKrc(hash, songName, (int)durationMs);
        // Returns data only when the response's loaded flag is unset; every other case returns null.
        if (resp != null && !resp.loaded ) {
            return (SongInfo)resp.data;
        }

        return null;
    }

}
