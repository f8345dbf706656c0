package com.zaltatro.android.ringtone.video.merge;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.model.MergeVideo;
import com.zaltatro.sourcemix.core.ExportCallback;
import com.zaltatro.sourcemix.core.MixPathUtil;
import com.zaltatro.sourcemix.entity.MediaSource;
import com.zaltatro.sourcemix.entity.VideoClip;
import com.zaltatro.sourcemix.entity.ViewPort;

import java.util.ArrayList;

/**
 * Renders a cut video with its filter, rotation, text layer and music into mergeVideo.videoOut.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoMerger {

    /**
     * The chosen music plays from its start time under the whole clip; without music the clip
     * keeps its own sound.
     *
     * @return false when another export is running
     */
    public static boolean mergeVideo(MergeVideo mergeVideo, ExportCallback callback) {
        try {
            ViewPort viewPort = new ViewPort(mergeVideo.videoPath);
            viewPort.filter = mergeVideo.filter;
            VideoClip clip = new VideoClip(viewPort, mergeVideo.start, mergeVideo.end);

            MediaSource audio = new MediaSource();
            if (mergeVideo.audio != null && !TextUtils.isEmpty(mergeVideo.audio.getFilePath())) {
                audio.path = mergeVideo.audio.getFilePath();
                audio.start = mergeVideo.audio.getStartTime();
            } else {
                audio.path = mergeVideo.videoPath;
                audio.start = mergeVideo.start;
            }
            audio.end = audio.start + (int) clip.duration;
            ArrayList<MediaSource> audioSources = new ArrayList<>();
            audioSources.add(audio);

            Bitmap textLayer = TextUtils.isEmpty(mergeVideo.txtBitmap) ? null : BitmapFactory.decodeFile(mergeVideo.txtBitmap);
            return MixPathUtil.start(clip, audioSources, textLayer, mergeVideo.key, mergeVideo.rotate, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
            return false;
        }
    }
}
