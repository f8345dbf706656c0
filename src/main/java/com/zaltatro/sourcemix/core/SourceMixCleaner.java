/*
 * Turns a VideoPhoto and its bitmap into a 720x1280 video with optional looped audio and preview
 * images, and the static currentTask allows only one export at a time. exportPhoto creates the
 * folders and files, sets up an EncodeFrameSource that pushes encoded frames into the shared
 * PlayController, optionally stamps an ID line under the bitmap, and starts a PhotoEncodeTask.
 * When the task finishes, a photo without audio has already been recorded straight to its
 * videoPath and only needs previews. Otherwise the audio is repeated to the video length, mixed,
 * joined with the intermediate video and then previewed. cancel asks the task to stop, and clean
 * deletes the intermediate files.
 */
package com.zaltatro.sourcemix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.dalvatec.common.player.coolshotplayer.PlayController;
import com.zaltatro.sourcemix.config.SdkEnvironment;
import com.zaltatro.sourcemix.config.StorageDirs;
import com.zaltatro.sourcemix.encoder.EncodeFrameSource;
import com.zaltatro.sourcemix.encoder.PhotoEncodeTask;
import com.zaltatro.sourcemix.entity.MediaSource;
import com.zaltatro.sourcemix.entity.VideoPhoto;
import com.zaltatro.sourcemix.utils.FileDeleter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 照片混剪工具类
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SourceMixCleaner {

    private static String TAG = "MixPhotoUtil";

    /**
     * Read once when the class loads, since it is a static final copy of uploadDir.
     */
    private static final String baseDir =  StorageDirs.getInstance().uploadDir;

    public static String resolvePath(String path) {
        return baseDir + File.separator + path;
    }

    /**
     * Fixed intermediate paths reused by every photo export.
     */
    private static final String midVideoDir = baseDir + File.separator + "photo_mid_video";
    private static final String midAudioDir = baseDir + File.separator + "photo_mid_audio";

    /**
     * Non-null while an export runs; exportPhoto refuses to start another until onFinish clears
     * it.
     */
    private static PhotoEncodeTask currentTask;

    public static boolean exportPhoto(final VideoPhoto photo, final Bitmap imageBitmap, String id, final ExportCallback callback){

        // Files are prepared before the busy check below, so even a call that returns false
        // creates them; errors are only printed.
        String dirPath = resolvePath(photo.videoName);

        try{
            File dir = new File(dirPath);
            if(!dir.exists()){
                dir.mkdirs();
            }
            File videoFile = new File(photo.videoPath);
            if(!videoFile.exists()){
                videoFile.createNewFile();
            }
            File webpFile = new File(photo.videoWebp);
            if(!webpFile.exists()){
                webpFile.createNewFile();
            }
            File coverFile = new File(photo.videoCover);
            if(!coverFile.exists()){
                coverFile.createNewFile();
            }
            // The intermediate paths are created as empty files, not folders.
            File midVideo = new File(midVideoDir);
            if(!midVideo.exists()){
                midVideo.createNewFile();
            }
            File midAudio = new File(midAudioDir);
            if(!midAudio.exists()){
                midAudio.createNewFile();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        Log.e(TAG,"start!!!!!!!");

        // Unlike the video export, a busy call leaves the running export alone and simply returns
        // false.
        if(currentTask != null){
            return false;
        }else{

            final PlayController player = SdkEnvironment.getPlayer();

            // Encodes 720x1280 at 30 fps, matching the size passed to startRecordVideoWithParam below.
            final EncodeFrameSource source = new EncodeFrameSource(720, 1280, 0,
                    12, 30, null, "");
            source.setFrameCallback(new EncodeFrameSource.FrameCallback() {
                private byte[] data;

                @Override
                public void onFrame(final EncodeFrameSource vp8EncodeSource, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, final int videoTimeUs) {
                    // The copy buffer only grows and is reused for frames of the same or smaller
                    // size.
                    if (data == null || bufferInfo.size > data.length) {
                        data = new byte[bufferInfo.size];
                    }
                    int flags;
                    // Config data maps to 2, key frames to 1 and all other frames to 0 for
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
                        Log.d(TAG, "wait_to_write");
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

            // 出错时沿用原图
            Bitmap bitmap = imageBitmap;
            Bitmap txtBitmap = null;
            try {
                // The ID stamp needs both a bitmap and a non-empty id.
                if(imageBitmap != null && !TextUtils.isEmpty(id)){
                    // Adds a 35 px strip to the right and bottom, with the image at the top left
                    // and the text baseline 25 px below it; a 720x1280 image gives a 755x1315
                    // bitmap with its text at y 1305.
                    Bitmap marked = Bitmap.createBitmap(imageBitmap.getWidth()+35, imageBitmap.getHeight()+35, Bitmap.Config.ARGB_8888);
                    Canvas canvas= new Canvas(marked);
                    Paint p = new Paint();
                    p.setColor(Color.WHITE);
                    p.setTextSize(30);
                    p.setShadowLayer(5,0,3, Color.argb(78,0,0,0));
                    canvas.drawBitmap(imageBitmap,0,0,p);
                    canvas.drawText("ID："+id,15,imageBitmap.getHeight()+15+10,p);
                    // The caller's bitmap is recycled here and must not be used afterwards.
                    imageBitmap.recycle();
                    bitmap = marked;
                }

                if(!TextUtils.isEmpty(photo.txtBitmap)){
                    // Optional overlay image loaded from the path in txtBitmap; decodeFile returns
                    // null if the file cannot be decoded.
                    txtBitmap = BitmapFactory.decodeFile(photo.txtBitmap);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // If the source cannot be prepared, the caller gets onCancel, the call still returns
            // true and no task is created.
            if (!source.prepare()) {
                callback.onCancel();
                return true;
            }

            currentTask = new PhotoEncodeTask(photo, bitmap,txtBitmap, source, new ExportCallback() {
                @Override
                public void onStart() {
                    PlayController.VideoRecordParam videoRecordParam = new PlayController.VideoRecordParam();
                    videoRecordParam.r_record_audio = false;
                    videoRecordParam.v_is_hardware = true;
                    // Without audio the recording goes straight to the final videoPath; with audio
                    // it goes into midVideoDir to be joined later.
                    String output = midVideoDir;
                    if (photo.audioSource == null) {
                        output = photo.videoPath;
                    }
                    player.startRecordVideoWithParam(720, 1280, output, 4, videoRecordParam);
                    callback.onStart();
                }

                @Override
                public void onProgress(int progress) {
                    // Encoding fills 0 to 90 of the caller's progress, so 60 becomes 54.
                    callback.onProgress((int) (0.9 * progress));
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFinish() {
                    // Recording stops first in every case; the later steps run only while the task
                    // is still running.
                    player.stopRecord();
                    MediaSource audio = photo.audioSource;
                    if (currentTask.isRunning()) {
                        //如果音频时长和视频时长不一致,对音频进行补全
                        if (audio == null) {
                            // With no audio the video is already at videoPath, so only previews
                            // remain; the task is cleared here because of the early return.
                            callback.onProgress(98);
                            PreviewGenerator.generate(
                                    photo.videoPath,
                                    photo.videoWebp,
                                    photo.videoCover);

                            callback.onProgress(100);
                            callback.onFinish();
                            SdkEnvironment.clearListeners();
                            currentTask = null;
                            return;
                        }

                        // Repeats the audio clip to cover the video: count full copies at voidTime
                        // 0, audioTime, 2*audioTime and so on, then one shorter copy for the
                        // remainder. A video of 25000 with audio from 1000 to 11000 gives copies
                        // at 0 and 10000, plus a copy 5000 long ending at 6000 placed at 20000. A
                        // video shorter than the clip gives only the short copy, and an audioTime
                        // of 0 or less leaves the list empty.
                        int videoTime = currentTask.getDuration();
                        int audioTime = audio.end - audio.start;
                        final ArrayList<MediaSource> sources = new ArrayList<>();
                        if (audioTime > 0) {
                            int count = videoTime / audioTime;
                            for (int i = 0; i < count; i++) {
                                final MediaSource copy = audio.copy();
                                copy.start = audio.start;
                                copy.end = audio.start + audioTime;
                                copy.voidTime = audioTime * i;
                                sources.add(copy);
                            }

                            int last = videoTime - audioTime * count;
                            if (last > 0) {
                                final MediaSource copy = audio.copy();
                                copy.start = audio.start;
                                copy.end = audio.start + last;
                                copy.voidTime = audioTime * count;
                                sources.add(copy);
                            }
                        }

                        // Mixes the copies into midAudioDir and then joins it with midVideoDir
                        // into videoPath; these steps, the previews and onFinish are each skipped
                        // once the task stops running.
                        if (currentTask.isRunning()) {
                            player.mixMutiAudio(midAudioDir, sources, 0);
                            callback.onProgress(95);
                        }
                        if (currentTask.isRunning()) {
                            player.changeVoipSync(midAudioDir, midVideoDir, photo.videoPath, 0, 20, -20);
                            callback.onProgress(98);
                        }

                        if (currentTask.isRunning()) {
                            PreviewGenerator.generate(
                                    photo.videoPath,
                                    photo.videoWebp,
                                    photo.videoCover);
                            callback.onProgress(100);
                        }


                        if (currentTask.isRunning()) {
                            callback.onFinish();
                        }
                    }
                    // Cleared whether or not the task was still running, so that the next export
                    // can start.
                    SdkEnvironment.clearListeners();
                    currentTask = null;
                }
            });
            currentTask.start();
            return true;
        }
    }

    /**
     * Deletes the intermediate video and audio files of the last export.
     */
    public static void clean(){
        FileDeleter.delete(midVideoDir);
        FileDeleter.delete(midAudioDir);
    }

    /**
     * Only requests a stop; currentTask is cleared in onFinish, not here.
     */
    public static void cancel(){
        if(currentTask != null){
            currentTask.stop();
        }
    }
}
