/*
 * Reads an audio file's title and artist tags through MediaMetadataRetriever into two public
 * fields, and falls back to the file name for the title when asked.
 */
package com.zaltatro.android.ringtone.soundfile;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/**
 * Title and artist of an audio file, from its own tags; without a title tag the file name
 * (without extension) is the title when useFileName is set.
 */
public class SongMetadataReader {

    /**
     * Both stay empty when fileName is null or the tags are absent.
     */
    public String mTitle = "";
    public String mArtist = "";

    public SongMetadataReader(Context context, String fileName, boolean useFileName) {
        if (fileName == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (!TextUtils.isEmpty(title)) {
                mTitle = title;
            }
            if (!TextUtils.isEmpty(artist)) {
                mArtist = artist;
            }
        } catch (Exception e) {
            // A failed read is logged; the fields keep what they already hold, and the file-name
            // fallback below still applies.
            e.printStackTrace();
        } finally {
            try {
                // Released in every case; a failure while releasing is ignored.
                retriever.release();
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(mTitle) && useFileName) {
            String name = new File(fileName).getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name that only starts with a dot whole, so ".ogg" stays ".ogg".
            mTitle = dot > 0 ? name.substring(0, dot) : name;
        }
    }
}
