/*
 * Wraps one PlayController per instance to cut a time range out of an audio file, read waveform
 * data, and split a media file into video and audio outputs. cutAudio and splitTracks first
 * recreate their destination files. They then register error and progress listeners on the shared
 * controller and start the controller's work; results come back asynchronously through those
 * listeners. Progress arrives as the info event's extra value, and a value of 100 or more also
 * reports completion. Because the listeners live on the one controller, a later operation replaces
 * those of an earlier one. release hands the controller back once the instance is no longer
 * needed.
 */
package com.zaltatro.android.ringtone.util;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.soundfile.CheapSimple;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.common.player.kugouplayer.RecordController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 剪切音频与音频/视频分离
 */
public class CutAndWaveUtil {

    private String tag = "CutAndWaveUtil";
    /**
     * Created once in the constructor and shared by every operation. Each cut or split call sets
     * its listeners again.
     */
    private PlayController controller;

    public CutAndWaveUtil(){
        controller  = PlayController.create();
    }

    public void release(){
        if(controller!=null){
            controller.release();
        }
    }


    /**
     * onProgress gets the controller's info extra value and onComplete follows when it reaches
     * 100. onError receives the controller's "what" code.
     */
    public static interface CutListener{
        public void onProgress(int progress);
        public void onComplete();

        public void onError(int errCode);
    }


    /**
     * 剪切音频
     */
    public void cutAudio(final String path, final String destPath,final long start, final long endMs, final CutListener callback){
        Log.d(tag,"cut start:"+start);
        Log.d(tag,"cut endMs:"+endMs);
        // An empty source path shows a toast and returns without any callback. destPath is not
        // checked.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(KGRingApplication.getContext(), "输入文件路径为空");
            return;
        }
        File distFile = new File(destPath);

        //保证目标路径文件夹存在，并清除之前生成的同名文件
        try {
            // Parent directories are created, then any old file with the same name is deleted and
            // an empty one created. An IOException is only printed and the cut still starts.
            if (!distFile.getParentFile().exists()) {
                distFile.getParentFile().mkdirs();
            }
            if(distFile.exists()){
                distFile.delete();
            }
            distFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }


        controller.setOnErrorListener(new PlayController.OnErrorListener() {
            @Override
            public void onError(PlayController mp, int what, int extra) {
                Log.e(tag, "cut ---onError");
                if (callback != null) {
                    callback.onError(what);
                }
            }
        });
        controller.setOnInfoListener(new PlayController.OnInfoListener() {
            public void onInfo(PlayController mp, int what, int extra) {
                Log.d(tag, "cut ---what:" + what + " extra:" + extra);
                if (callback != null) {
                    // Every info event is forwarded as progress and "what" is ignored. Each event
                    // whose extra is 100 or more triggers onComplete again.
                    callback.onProgress(extra);
                    if (extra >= 100) {
                        callback.onComplete();
                    }
                }
            }

            // Events delivered through this four-argument overload are not forwarded to the
            // callback.
            public void onInfo(PlayController mp, int what, int extra, String other) {

            }
        });

        // The extension test ignores case: a path ending ".FLAC" or ".Ape" takes the conversion
        // route.
        String lowPath = path.toLowerCase();
        if (lowPath.endsWith(".flac") || lowPath.endsWith(".ape")) {
            Log.e(tag, "flac ---startConvert");
            // These formats go through startConvert with a single interval from start to endMs.
            // formatType is passed as given.
            PlayController.ConvertParam convertParam = new PlayController.ConvertParam();
            convertParam.path = path;
            convertParam.dest = destPath;
            convertParam.formatType = 10;

            RecordController.Interval interval = new RecordController.Interval();
            interval.startMs = start;
            interval.endMs = endMs;
            List<RecordController.Interval> intervals = new ArrayList<>();
            intervals.add(interval);
            convertParam.setIntervalsExtend(intervals);

            controller.startConvert(convertParam);
        }else {
            // All other formats use the controller's cutAudio with the absolute destination path.
            controller.cutAudio(path, distFile.getAbsolutePath(), start, endMs);
        }
    }

    /**
     * 获取音频波形
     */
    public CheapSoundFile getSoundFile(String path){
        // The start time is only used to log how long the waveform read took.
        long a = System.currentTimeMillis();
        CheapSimple cheapSimple = new CheapSimple();
        // getWave fills the four slots, which are used in order as sample rate, frame count,
        // duration and samples per frame.
        int[] values = new int[4];
        int[] samples = controller.getWave(path, 30, values);
        // If getWave returns null, the CheapSimple is returned with none of its fields set, so
        // this method never returns null.
        if (samples!= null) {
            cheapSimple.setFrameGains(samples);
            cheapSimple.setSampleRate(values[0]);
            cheapSimple.setNumFrames(values[1]);
            cheapSimple.setDuration(values[2]);
            cheapSimple.setSamplesPerFrame(values[3]);
        }
        Log.d(tag, "getSoundFile -mSampleRate:" + values[0] + "  numFrames:" + values[1] + "----time:" + (System.currentTimeMillis() - a));
        return cheapSimple;
    }

    /**
     * 音视频分离
     */
    public void splitTracks(final String path, final String destVideo, final String destAudio, final CutListener
            callback) {
        // Any empty path shows a toast and returns without a callback.
        if (TextUtils.isEmpty(path)
                || TextUtils.isEmpty(destVideo)
                || TextUtils.isEmpty(destAudio)) {
            ToastUtil.showToast(KGRingApplication.getContext(), "请输入正确的路径");
            return;
        }

        File videoFile = new File(destVideo);
        File audioFile = new File(destAudio);
        try {

            // Only the two files are recreated here; parent directories are not created. Any
            // exception is printed and splitting still proceeds.
            if(videoFile.exists()){
                videoFile.delete();
            }
            videoFile.createNewFile();
            if(audioFile.exists()){
                audioFile.delete();
            }
            audioFile.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
        }

        controller.setOnErrorListener(new PlayController.OnErrorListener() {
            @Override
            public void onError(PlayController mp, int what, int extra) {
                if (callback != null) {
                    callback.onError(what);
                }
            }
        });
        controller.setOnInfoListener(new PlayController.OnInfoListener() {
            public void onInfo(PlayController mp, int what, int extra) {
                if (callback != null) {
                    callback.onProgress(extra);
                    if (extra >= 100) {
                        callback.onComplete();
                    }
                }
            }
            @Override
            public void onInfo(PlayController mp, int what, int extra, String other) {
            }
        });
        // A multi-track source is split asynchronously through the listeners. Otherwise the source
        // is copied straight to destAudio and onComplete fires at once without onProgress.
        // destVideo is left as the empty file created above.
        if (controller.isMutiTrack(path)) {
            controller.departVideo(path, destVideo, destAudio);
        } else {
            //只有音频 不需要分离
            StoragePaths.copyFile(path,destAudio);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }
}
