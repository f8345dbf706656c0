/*
 * Exports a VideoClip as a video file with mixed audio and preview images, and the static
 * encodeTask allows only one export at a time. start clears and recreates the output folder and
 * builds an EncodeFrameSource whose encoded frames are pushed into the shared PlayController. It
 * then runs a VideoEncodeTask whose callbacks record the intermediate video, scale encode progress
 * to 0 to 90, and on finish mix the audio sources, join audio and video into the output and create
 * the webp and cover previews. stop only asks the task to stop; the isRunning checks in onFinish
 * then skip the remaining steps, and onCancel or onFinish clear encodeTask so that a new export
 * can start.
 */
package com.zaltatro.sourcemix.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;

import com.dalvatec.common.player.coolshotplayer.PlayController;
import com.zaltatro.sourcemix.config.SdkEnvironment;
import com.zaltatro.sourcemix.config.StorageDirs;
import com.zaltatro.sourcemix.encoder.EncodeFrameSource;
import com.zaltatro.sourcemix.encoder.VideoEncodeTask;
import com.zaltatro.sourcemix.entity.MediaSource;
import com.zaltatro.sourcemix.entity.VideoClip;
import com.zaltatro.sourcemix.utils.FileDeleter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 视频混剪工具类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MixPathUtil {

    /**
     * Intermediate files shared by every video export; the single-task guard keeps two exports
     * from writing them at the same time.
     */
    private static String midVideoPath = StorageDirs.getInstance().uploadDir + File.separator + "mid_video";
    private static String midAudioPath = StorageDirs.getInstance().uploadDir + File.separator + "mid_audio";

    public static String resolvePath(String dirName) {
        return StorageDirs.getInstance().uploadDir + File.separator + dirName;
    }

    private static VideoEncodeTask encodeTask;

    /**
     * Starts an export with no watermark and with flags set to 0.
     */
    public static boolean start(VideoClip videoClip, ArrayList<MediaSource> audioSources, String outputName, ExportCallback callback) {
        return start(videoClip, audioSources, null, outputName, 0, callback);
    }

    public static boolean start(final VideoClip videoClip, final ArrayList<MediaSource> audioSources, final Bitmap watermark, final String outputName, final int flags, final ExportCallback callback) {

        Log.e("z", "start!!!!!!!");
        // A call made while an export is running, or a call with a null callback, stops any
        // running export and returns false.
        if (encodeTask == null && callback != null) {
            final String dirPath = resolvePath(outputName);

            File dir = new File(dirPath);
            // Deletes any earlier output under the same name before recreating the folder; mkdir
            // creates only the last level, so init must already have created uploadDir.
            FileDeleter.delete(dir);
            if (!dir.exists()) {
                dir.mkdir();
            }

            final String videoPath = dirPath + File.separator + outputName;
            final String webpPath = dirPath + File.separator + File.separator + "webp";
            final String coverPath = dirPath + File.separator + File.separator + "cover";
            // Empty output, webp and cover files are created if they are missing; failures are
            // only printed.
            try {
                File videoFile = new File(videoPath);
                if (!videoFile.exists()) {
                    videoFile.createNewFile();
                }
                File webpFile = new File(webpPath);
                if (!webpFile.exists()) {
                    webpFile.createNewFile();
                }
                File coverFile = new File(coverPath);
                if (!coverFile.exists()) {
                    coverFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Milliseconds per frame by integer division: 25 fps gives 40 and 30 fps gives 33, and
            // a frameRate of 0 throws ArithmeticException out of start.
            VideoEncodeTask.frameStep = 1000 / videoClip.frameRate;
            final PlayController player = SdkEnvironment.getPlayer();

            // Picks the output size nearer the clip width: 600 is 60 from 540 and 120 from 720, so
            // it gets 540x960; ties such as 630 go to 720x1280.
            int width = Math.abs(videoClip.width - 720) > Math.abs(videoClip.width - 540) ? 540 : 720;
            int height = Math.abs(videoClip.width - 720) > Math.abs(videoClip.width - 540) ? 960 : 1280;
            final EncodeFrameSource source = new EncodeFrameSource(width, height, videoClip.index,
                    4, videoClip.frameRate, null, "");
            source.setFrameCallback(new EncodeFrameSource.FrameCallback() {
                private byte[] data;

                @Override
                public void onFrame(final EncodeFrameSource vp8EncodeSource, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, final int videoTimeUs) {
                    // The copy buffer only grows, so it is reused for frames of the same or
                    // smaller size.
                    if (data == null || bufferInfo.size > data.length) {
                        data = new byte[bufferInfo.size];
                    }
                    int flags;
                    // Codec config data maps to 2, key frames to 1 and all other frames to 0 for
                    // writeEncodedData; the source is flushed after config data.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                        flags = 2;
                    } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                        flags = 1;
                    } else {
                        flags = 0;
                    }
                    buffer.get(data, 0, bufferInfo.size);
                    // Retries every 10 ms until the player accepts the frame; an interrupt is
                    // printed and the loop continues.
                    while (!player.writeEncodedData(data, bufferInfo.size, flags, videoTimeUs)) {
                        Log.e("z", "wait_to_write");
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (flags == 2) {
                        vp8EncodeSource.flush();
                    }
                }
            });

            encodeTask = new VideoEncodeTask(videoClip, source, watermark, flags, new ExportCallback() {
                @Override
                public void onStart() {
                    // Recording into midVideoPath starts when encoding starts, at 720x1280
                    // whatever size was picked above, with audio off and hardware encoding on.
                    PlayController.VideoRecordParam videoRecordParam = new PlayController.VideoRecordParam();
                    videoRecordParam.r_record_audio = false;
                    videoRecordParam.v_is_hardware = true;
                    player.startRecordVideoWithParam(720, 1280, midVideoPath, 4, videoRecordParam);
                    callback.onStart();
                }

                @Override
                public void onProgress(int progress) {
                    // Encoding fills 0 to 90 of the caller's progress, so 50 becomes 45; the last
                    // 10 are left for the finishing steps.
                    callback.onProgress((int) (0.9 * progress));
                }

                @Override
                public void onCancel() {
                    // Clears encodeTask so that the next start is accepted.
                    player.stopRecord();
                    SdkEnvironment.clearListeners();
                    encodeTask = null;
                    callback.onCancel();
                }

                @Override
                public void onFinish() {
                    player.stopRecord();

                    // Each step runs only while the task is still running, so a stop between steps
                    // skips the rest; encodeTask is cleared either way.
                    if (encodeTask.isRunning()) {
                        // Mixes the audio sources into midAudioPath, which the next step joins
                        // with midVideoPath into videoPath.
                        player.mixMutiAudio(midAudioPath, audioSources, 0);
                        callback.onProgress(95);
                    }
                    if (encodeTask.isRunning()) {
                        player.changeVoipSync(midAudioPath, midVideoPath, videoPath, 0, 20, -20);
                        callback.onProgress(98);
                    }
                    if (encodeTask.isRunning()) {
                        PreviewGenerator.generate(
                                videoPath,
                                webpPath,
                                coverPath);
                        callback.onProgress(100);
                    }


                    if (encodeTask.isRunning()) {
                        callback.onFinish();
                    }
                    SdkEnvironment.clearListeners();
                    encodeTask = null;
                }
            });

            encodeTask.start();
            return true;
        } else {
            stop();
        }
        return false;
    }

    /**
     * Makes sure the upload folder that the mix paths live in exists.
     */
    public static void init() {
        File dir = new File(StorageDirs.getInstance().uploadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Only requests a stop; encodeTask is cleared later by the task's onCancel or onFinish.
     */
    public static void stop() {
        if (encodeTask != null) {
            encodeTask.stop();
        }
    }
}
