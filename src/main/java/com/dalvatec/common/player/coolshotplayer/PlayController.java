/*
 * Wraps a native media engine behind one Java object that handles playback, recording, conversion,
 * cutting, merging, reversing, pitch change and screenshots. Most operations are native methods,
 * with thin Java wrappers that fill in default arguments or reset Java-side state. Instances come
 * only from create(), which returns null when LibraryManager.loadLibrary() reports false. The
 * private constructor probes which audio recording formats the device supports and passes the
 * result to native setup. Native code reports events through the static post methods, which queue
 * them on EventHandler so that listener callbacks run on the creating thread's looper.
 */
package com.dalvatec.common.player.coolshotplayer;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalvatec.common.player.coolshotplayer.filter.RegionSegment;
import com.zaltatro.sourcemix.entity.MediaSource;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class PlayController {
    private static final String TAG = "KugouPlayer";

    public static final int LOAD_LIBRARY_STATUS_NONE = 0;
    public static final int LOAD_LIBRARY_STATUS_FAIL = -1;
    public static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;

    static final String[] LIBRARY_ARRAYS = {"fdk-aac", "x264", "rtmp", "ffmpeg", "liveplayer"};

    public static final int KPLAYER_R_STATUS_IDLE = 0;
    public static final int KPLAYER_R_STATUS_PREPARING = 1;
    public static final int KPLAYER_R_STATUS_RECORDING = 2;
    public static final int KPLAYER_R_STATUS_PAUSE = 3;
    public static final int KPLAYER_R_STATUS_STOP = 4;

    /**
     * Baseline is 0, not NONE. The value 0 is therefore the default profile in VideoRecordParam,
     * and NONE is a separate value, 1.
     */
    public static final int V_PROFILE_NONE = 1,
            V_PROFILE_BASELINE = 0,
            V_PROFILE_MAIN = 2,
            V_PROFILE_HIGH = 3;

    public static final int KPLAYER_FORMAT_AUTO = 0;
    public static final int KPLAYER_FORMAT_M4A = 1;
    public static final int KPLAYER_FORMAT_FLV = 2;
    public static final int KPLAYER_FORMAT_WAV = 3;
    public static final int KPLAYER_FORMAT_MP4 = 4;
    public static final int KPLAYER_FORMAT_MKV = 5;
    /**
     * The private codes from here through KPLAYER_ERROR are the 'what' values that native code
     * posts through postEventFromNative and that EventHandler switches on. They must stay distinct
     * from one another or the switch will not compile. They are a separate numbering from the
     * public status, info and error constants, so KPLAYER_INFO (6) and
     * KPLAYER_ERROR_WRITEFRAME_FAILED (6) do not clash.
     */
    private static final int KPLAYER_STARTRECORD = 2;
    private static final int KPLAYER_MERGE_COMPLETE = 9;

    private static final int KPLAYER_STARTCONVERT = 7;
    private static final int KPLAYER_INFO = 6;

    private static final int KPLAYER_PUSH_SUCCESS = 11;

    private static final int KPLAYER_REVERSE_COMPLETE= 14;
    private static final int KPLAYER_CUT_CONVERT_COMPLETE = 15;
    private static final int KPLAYER_CHANGE_VOIP_COMPLETE = 13;
    private static final int KPLAYER_COMPRESS_CONVERT_COMPLETE = 16;
    private static final int KPLAYER_VIDEOOVERLY_CONVERT_COMPLETE = 17;

    private static final int KPLAYER_OPERATE_TRACK_COMPLETE = 18;
    /**
     * A seek completion is only logged by EventHandler. No listener is told about it.
     */
    private static final int KPLAYER_SEEKCOMPLETION = 4;

    /**
     * 表播放完毕
     */
    private static final int KPLAYER_PLAYBACK_COMPLETE = 3;
    public static final int KPLAYER_CMD_RECEIVE_AUDIO_VIDEO = 1;
    public static final int KPLAYER_CMD_RECEIVE_AUDIO_ONLY = 0;
    public static final int KPLAYER_CMD_PLAY_MUTE = 2;
    public static final int KPLAYER_CMD_PLAY_UNMUTE = 3;
    public static final int KPLAYER_GETAUDIO_ERROR = 7;

    /**
     * This event is delivered with the video width and height in arg1 and arg2, which EventHandler
     * forwards to OnPreparedListener.
     */
    private static final int KPLAYER_PREPARED = 1;

    private static final int KPLAYER_CONVERT_COMPLETE = 8;
    /**
     * EventHandler has no case for this code, so a NOP event reaches the default branch and is
     * logged as an unknown message type.
     */
    private static final int KPLAYER_NOP = 0;

    public static final int KPLAYER_STATUS_IDLE = 0;
    public static final int KPLAYER_STATUS_PREPARING = 1;
    public static final int KPLAYER_STATUS_PREPARED = 2;
    public static final int KPLAYER_STATUS_PLAYING = 3;
    public static final int KPLAYER_STATUS_PAUSE = 4;
    public static final int KPLAYER_STATUS_ERROR = 5;
    public static final int KPLAYER_STATUS_STOP = 6;

    public static final int KPLAYER_INFO_BUFFERING_START = 0;
    public static final int KPLAYER_INFO_BUFFERING_END = 1;
    public static final int KPLAYER_INFO_PROGRESS = 7;
    public static final int KPLAYER_INFO_RECORD_COMPLETE = 6;

    public static final int KPLAYER_INFO_RECORD_HARD_WARE_PREPARE = 8;

    public static final int KPLAYER_ERROR_NONE = 0;
    public static final int KPLAYER_ERROR_NO_SUCH_FILE = 1;
    public static final int KPLAYER_ERROR_BROKEN_FILE = 2;
    public static final int KPLAYER_ERROR_CONNECT_FAILED = 3;
    public static final int KPLAYER_ERROR_NOSTREAM = 4;
    public static final int KPLAYER_ERROR_UNKNOWN = 5;
    public static final int KPLAYER_ERROR_WRITEFRAME_FAILED = 6;
    public static final int KPLAYER_ERROR_CREATEPLAYER_FAILED= 8;
    public static final int KPLAYER_ERROR_CREATERECORDER_FAILED = 9;
    public static final int KPLAYER_ERROR_MERGER_ERROR = 12;
    public static final int KPLAYER_ERROR_REVERSE_ERROR = 13;
    public static final int KPLAYER_ERROR_CHANGEVOIP_ERROR = 14;
    public static final int KPLAYER_ERROR_CUT_ERROR = 15;
    public static final int KPLAYER_ERROR_COMPRESS_ERROR = 16;

    public static final int KPLAYER_VIDEO_UNKNOWN = 0;
    public static final int KPLAYER_VIDEO_AVC = 1;
    public static final int KPLAYER_VIDEO_MPEG = 2;
    /**
     * 叠加（转换） 失败
     */
    public static final int KPLAYER_ERROR_VIDEOOVERLY_ERROR = 17;

    /**
     * 用于接收事件通知
     */
    private EventHandler mEventHandler = null;

    /**
     * Each of these listeners is invoked from EventHandler.handleMessage, so callbacks run on the
     * handler's looper thread and not on the native thread that raised the event.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnFirstFrameRenderListener mOnFirstFrameRenderListener;
    private OnCompletionListener mOnCompletionListener;
    private OnStartRecordListener mOnStartRecordListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;


    static final native void native_init();
    /**
     * Called exactly once, at the end of the constructor, with this object and the bitmask of
     * unsupported audio recording formats.
     */
    private native void native_setup(Object playerThis, int status);

    /**
     * EventHandler treats a value of 0 as meaning the native player is gone and discards queued
     * events. Java code here only reads this field.
     */
    private long mNativeContext; // accessed by native methods
    /**
     * Reached through both setPlaySource overloads. The one-argument overload passes a start
     * offset of 0 ms.
     */
    private native void _setPlaySource(String path, long startMilliseconds);
    public native long getPlayPositionMs();
    public native long getPlayRealPositionMs();
    /**
     * Returns milliseconds. getPlayDuration converts this to whole seconds for mDuration.
     */
    public native long getPlayDurationMs();
    public native int getPlayStatus();
    public native void startPlay();
    public native void pausePlay();
    private native void _pauseRecord();
    private native void _resumeRecord(boolean createGLContext);
    /**
     * Reached only through stopPlay(), which also clears the cached duration.
     */
    private native void _stopPlay();
    /**
     * releaseSafe() calls this after stopping recording and playback.
     */
    public native void release();


    public native int getRecordStatus();
    public native void setClearColor(int r, int g, int b, int a);
    public native void render();

    public native void setVideoHardware(int on);
    public native void surfaceChange(int width, int height);
    public native void setDisplay(Object view);
    native long masterClock();
    public native void render(byte[] buf, int width, int height);
    public native void render(byte[] buf, int width, int height, byte[] extra_data);
    public native int initPlayerRender();

    public native int getVideoWidth();
    public native int getVideoHeight();

    public native int getVideoType();
    public native int getEcodeAndSendFrameCount()[];

    public native void setPlaySpeed(int flags);

    public interface OnPreparedListener {
        void onPrepared(PlayController obj,int w,int h);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public interface OnFirstFrameRenderListener {
        void onRendered(PlayController controller);
    }

    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener) {
        this.mOnFirstFrameRenderListener = listener;
    }

    public enum VIDEO_SPEED {
        SPEED_NORMAL,
        SPEED_ONE_EIGHTH,
        SPEED_ONE_SIXTH,
        SPEED_QUARTER,
        SPEED_HALF,
        SPEED_DOUBLE,

        SPEED_FOUR_TIMES,
        SPEED_SIX_TIMES,
        SPEED_EIGHT_TIMES
    }

    public native void changeFilterType(int filterType,int brightness);

    public native void enableExtendAudioTrack(boolean ena);
    public native boolean isExtendAudioTrackEnabled();


    public native void setDisplayRecordVideo(boolean ena);

    public native boolean isSupportFile(String filePath);
    public native boolean compareMetaData(String metaData);
    public native boolean compareDevice(String device);

    public native void setFilterType(int type);

    public native void adjustBright(int progress);


    public native void sendCommand(int cmd);

    public native boolean writeEncodedData(byte[] inData, int timeout, int size, int strategy);

    public native void _startRecord(String inputPath, long startms, long outputPath, String accompanyPath, int fileFormat);
    public native void _stopRecord(boolean bSaveResult);

    /**
     * Forwards to the private native overload that takes an Object, so native code receives the
     * VideoRecordParam instance itself. Callers set its fields before this call.
     */
    public void startRecordVideoWithParam(int start, int end, String url, int id, VideoRecordParam o) {
        this.startRecordVideo(start, end,url,id,o);
    }

    native private void startRecordVideo(int start, int end, String url, int id, Object o);
    native private void startRecordVideo(int start, int end, String url, int id);
    /**
     * EventHandler calls this with restart=false when KPLAYER_STARTRECORD arrives, before
     * OnStartRecordListener is notified.
     */
    native private void startRecording(boolean restart);

    public native void setVideoBackground(Bitmap videoFirstFrame);

    public native void setComment(String comment);

    public native void enableLyricSync(boolean enable);

    public native void setProxyServer(String proxyUrl, int proxyHeadPort);
    public native void setUnicomProxy(String proxyUrl);
    public native void setRTMPTimeout(int time);

    /**
     *
     * @param left 录制区域
     * @param top
     * @param right
     * @param bottom
     */
    public native void setRecodeDisplayArea(int left,int top,int right,int bottom);


    public native void setVideoSpeed(int speedrate);

    public native void setRecordVolumeRate(float inaduiorate,float saduiorate);
    public native void setPlayVolume(int volume);
    public native void setPlayVolumeMu(int volume);
    public native void setPlayVolumeVoice(int volume);
    public native float getPlayVolumeRate();
    public native float getRecordVolumeRate();

    public native void setArea(int b_x,int b_y,int width,int height);

    public native void startConvert(String path,String fileList,int hasVideo);
    public native void splitVideo(String s,String i_csvFilePath,long deviceInfo,long i_progessEnable);
    public native void setAreaWithCut(int x, int y, int width, int height, int cut, boolean onlyCut);
    public native void stopConvert();

    public native void setHeadsetMode(int i_i32MMHeadset);

    public native void setDeviceId(String i_shDeviceId,int i_i32AndroidVersion);
    public native void setVoiceMoveStep(int i_s32StepInSemitone);

    public native void changeVoip(String inputFilePath,String outputFilePath
            ,String accompanyPath,int pitch,int pushTime,int waitTime);
    /**
     * Overload that takes a list of segments instead of one input file and an accompaniment path.
     */
    public native void changeVoip(String outputFilePath, ArrayList<FileSegment> files);
    /**
     * The mIsChangingVoip guard makes a second call a no-op while one change is running. The flag
     * is cleared only when KPLAYER_CHANGE_VOIP_COMPLETE arrives, so until that event is handled
     * every further call does nothing.
     */
    public void startChangeVoip(String inputFilePath, String outputFilePath
            , String accompanyPath, int pitch) {
        if(!mIsChangingVoip) {
            mIsChangingVoip = true;
            changeVoip(inputFilePath, outputFilePath, accompanyPath, pitch);
        }
    }
    /**
     * Read and set only by startChangeVoip and cleared by EventHandler. The direct changeVoip
     * overloads do not touch it.
     */
    private boolean mIsChangingVoip;

    public void changeVoip(String inputFilePath,String outputFilePath
            ,String accompanyPath,int pitch) {
        // Supplies pushTime 20 and waitTime -20 to the six-argument native call. Unlike
        // startChangeVoip, it does not check or set the in-progress flag.
        changeVoip(inputFilePath, outputFilePath, accompanyPath, pitch, 20, -20);
    }

    public native void changeVoipSync(String inputFilePath,String outputFilePath
            ,String accompanyPath,int pitch,int pushTime,int waitTime);
    public native int getRecordPitch();


    public native void reverseVideo(String outputFile,String lrcFilePath,int mode);
    public native void stopReverseVideo();

    public native void cutVideo(String inputPath,String outputPath,long startms,long endms,int flag);

    public native void compressVideo(String inputPath, String outputPath,int mode);

    public native void mergeFile(String outputFile,String lrcPath,ArrayList<FileSegment> files,int mode,int index);

    public native void videoOverly(String lrcPath,ArrayList<FileSegment> files,int mode);

    public native void initRecordRender();


    public native byte[] getVideoExtradata();
    public native byte[] getVideoFrame();
    public native long getVideoFramePts();
    public native void setScreenShotFlag(boolean id);


    public native void operateAudioTrack(String inputPath, String lrcFile, String extendAudioTrackPath, String mode);

    public native void setRotation(int angle, int scale, int axis);
    /**
     * Chooses the looper that will deliver native events. That is the caller's looper when the
     * thread has one, otherwise the main looper. Listeners therefore run on whichever thread
     * created the player, provided it has a looper.
     */
    private PlayController() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler( this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler( this, looper);
        } else {
            mEventHandler = null;
        }

        // each bit marks a sample rate / channel combination the device cannot record
        int status = 0;
        // AudioRecord.getMinBufferSize returns a negative error code when the hardware cannot
        // record that rate and channel layout. Each failed probe sets its own bit. For example, if
        // only 44100 Hz stereo and 16000 Hz mono fail, status = 1 | 32 = 33, and if every probe
        // succeeds, 0 is passed.
        if(AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_IN_STEREO,AudioFormat.ENCODING_PCM_16BIT)<0){
            status = status | 1;
        }
        if(AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT)<0){
            status = status | 2;
        }
        if(AudioRecord.getMinBufferSize(22050,AudioFormat.CHANNEL_IN_STEREO,AudioFormat.ENCODING_PCM_16BIT)<0){
            status = status | 4;
        }
        if(AudioRecord.getMinBufferSize(22050,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT)<0){
            status = status | 8;
        }
        if(AudioRecord.getMinBufferSize(16000,AudioFormat.CHANNEL_IN_STEREO,AudioFormat.ENCODING_PCM_16BIT)<0){
            status = status | 16;
        }
        if(AudioRecord.getMinBufferSize(16000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT)<0){
            status = status | 32;
        }
        // Runs last so that mEventHandler is already assigned before the native side is set up
        // with this object.
        native_setup(this,status);
    }

    public interface OnCompletionListener {
        void onCompletion(PlayController p);
    }

    public interface OnStartRecordListener {
        void onStartRecord(PlayController controller);
    }

    public void setOnStartRecordListener(OnStartRecordListener listener) {
        mOnStartRecordListener = listener;
    }

    public interface OnPushFrameSuccessListener {
        void onPushSuccess(PlayController controller);
    }

    private OnPushFrameSuccessListener mOnPushFrameSuccessListener;
    public void setOnPushFrameSuccessListener(OnPushFrameSuccessListener listener) {
        mOnPushFrameSuccessListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public interface OnInfoListener
    {
        void onInfo(PlayController controller, int info,int extra);
    }

    public interface OnErrorListener
    {
        void onError(PlayController obj, int what, int extra);
    }


    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public interface OnStartConvertListener{
        void onStartConvert(PlayController obj);
    }

    private OnStartConvertListener mOnStartConvertListener;
    public void setOnStartConvertListener(OnStartConvertListener listener){
        mOnStartConvertListener = listener;
    }

    public interface OnChangeVoipCompletionListener{
        void onCompletion();
    }

    private OnChangeVoipCompletionListener mOnChangeVoipCompletionListener;

    public void setmOnChangeVoipCompletionListener(OnChangeVoipCompletionListener listener){
        mOnChangeVoipCompletionListener = listener;
    }

    public interface OnOperateTrackCompletionListener{
        void onCompletion();
    }

    private OnOperateTrackCompletionListener mOnOperateTrackCompletionListener;
    public void setOnOperateTrackCompletionListener(OnOperateTrackCompletionListener listener){
        mOnOperateTrackCompletionListener = listener;
    }

    public interface OnConvertCompletionListener{
        void onCompletion(PlayController p);
    }

    public interface OnMergeCompletionListener{
        void onCompletion(PlayController p);
    }

    private OnConvertCompletionListener mOnConvertCompletionListener;
    public void setOnConvertCompletionListener(OnConvertCompletionListener listener){
        mOnConvertCompletionListener = listener;
    }
    private OnMergeCompletionListener mOnMergeCompletionListener;
    public void setOnMergeCompletionListener(OnMergeCompletionListener listener){
        mOnMergeCompletionListener = listener;
    }

    public native void startVideoMixesConvert(String outputFile, int width, int height, ArrayList<RegionSegment> segments, int rotate);
    public native void startAudioMixesConvert(String inputFile , String accompanyPath,int headAndTailLength,int convertMode);

    public interface OnReverseCompletionListener{
        void onCompletion(PlayController controller);
    }

    private OnReverseCompletionListener mOnReverseCompletionListener;

    public void setOnReverseCompletionListener(OnReverseCompletionListener listener) {
        mOnReverseCompletionListener = listener;
    }
    private OnCutVideoCompletionListener mOnCutVideoCompletionListener;

    public interface OnCutVideoCompletionListener{
        void onCompletion(PlayController controller);
    }

    public void setOnCutVideoCompletionListener(OnCutVideoCompletionListener listener) {
        mOnCutVideoCompletionListener = listener;
    }

    private OnCompressCompletionListener mOnCompressCompletionListener;

    public interface OnCompressCompletionListener{
        void onCompletion(PlayController controller);
    }

    public void setOnCompressCompletionListener(OnCompressCompletionListener listener) {
        mOnCompressCompletionListener = listener;
    }

    /**
     * Static, so one screenshot listener is shared by every PlayController. Calling the setter on
     * any instance replaces it for all of them, and postScreenShotFromNative reads it without an
     * instance.
     */
    static private OnPostScreenShotListener mOnPostScreenShotListener = null;

    public interface OnPostScreenShotListener{
        void postScreenShot(byte data[]);
    }

    public void setOnPostScreenShotListener(OnPostScreenShotListener listener) {
        mOnPostScreenShotListener = listener;
    }

    public native void mixMutiAudio(String outputPath,
                                    ArrayList<MediaSource> mediaSources, int flags);

    public native int getAudioTrackCount(String path);

    /**
     * Returns the listener's buffer when a listener is set, otherwise the input buffer itself.
     * Whatever is returned goes back to native code through postVideoFrameProcessDataFromNative.
     */
    private byte[] postVideoFrameProcessData(byte[] buffer){
        return mOnVideoFrameProcessDataListener != null ? mOnVideoFrameProcessDataListener.onVideoFrameProcessData(buffer) : buffer;
    }

    public interface OnVideoFrameProcessDataListener{
        byte[] onVideoFrameProcessData(byte[] buffer);
    }

    private OnVideoFrameProcessDataListener mOnVideoFrameProcessDataListener;

    public void setOnVideoFrameProcessDataListener(OnVideoFrameProcessDataListener listener) {
        mOnVideoFrameProcessDataListener = listener;
    }
    public interface OnVideoOverlyCompletionListener{
        void onCompletion(PlayController controller);
    }

    private OnVideoOverlyCompletionListener mOnVideoOverlyCompletionListener;

    public void setVideoOverlyCompletionListener(OnVideoOverlyCompletionListener listener) {
        mOnVideoOverlyCompletionListener = listener;
    }

    /**
     * Playback duration in whole seconds. It is filled when KPLAYER_PREPARED is handled and reset
     * to 0 by stopPlay().
     */
    private int mDuration = 0;
    /**
     * Inner class, so besides mPlayController it can also reach the enclosing instance's fields
     * directly, as it does with mIsChangingVoip. The constructor passes this, so both refer to the
     * same player.
     */
    private class EventHandler extends Handler {
        private PlayController mPlayController;

        public EventHandler(PlayController Cobj, Looper looper) {
            super(looper);
            mPlayController = Cobj;
        }

        @Override
        public void handleMessage(Message msg) {
            // Events still queued after the native context has been cleared are logged and dropped
            // rather than dispatched to listeners.
            if (mPlayController.mNativeContext == 0) {
                Log.w(TAG, "player went away with unhandled events");
                return;
            }
            switch(msg.what) {
                case KPLAYER_PREPARED:
                    Log.d(TAG, "KPLAYER_PREPARED received");

                    // The duration is cached before the listener runs, so a listener calling into
                    // this object already sees it set.
                    mPlayController.mDuration = mPlayController.getPlayDuration();
                    if(mPlayController.mOnPreparedListener!=null){
                        mPlayController.mOnPreparedListener.onPrepared(mPlayController,msg.arg1,msg.arg2);
                    }else{
                        Log.d(TAG,"startPlay");
                        mPlayController.startPlay();
                    }
                    break;
                case KPLAYER_PLAYBACK_COMPLETE:
                    if(mPlayController.mOnCompletionListener!=null){
                        mPlayController.mOnCompletionListener.onCompletion(mPlayController);
                    }else{
                        mPlayController.stopPlay();
                    }
                    break;
                case KPLAYER_PUSH_SUCCESS:
                    Log.d(TAG, "KPLAYER_PUSH_SUCCESS");
                    if(mPlayController.mOnPushFrameSuccessListener!=null){
                        mPlayController.mOnPushFrameSuccessListener.onPushSuccess(mPlayController);
                    }
                    break;
                case KPLAYER_RENDER_FIRST_FRAME:
                    Log.d(TAG, "KPLAYER_RENDER_FIRST_FRAME");
                    if(mPlayController.mOnFirstFrameRenderListener!=null){
                        mPlayController.mOnFirstFrameRenderListener.onRendered(mPlayController);
                    }
                    break;
                case KPLAYER_ERROR:
                    // arg1 is logged in decimal and arg2 in hexadecimal. Both are passed to the
                    // error listener unchanged.
                    Log.e(TAG, "Error ("+msg.arg1+","+Integer.toHexString(msg.arg2)+")");
                    if(mPlayController.mOnErrorListener!=null) {
                        mPlayController.mOnErrorListener.onError(mPlayController, msg.arg1, msg.arg2);
                    }
                    break;
                case KPLAYER_STARTRECORD:
                    mPlayController.startRecording(false);
                    if(mPlayController.mOnStartRecordListener!=null){
                        mPlayController.mOnStartRecordListener.onStartRecord(mPlayController);
                    }
                    break;
                case KPLAYER_SEEKCOMPLETION:
                    Log.d(TAG, "seek completion");
                    break;
                case KPLAYER_INFO:
                    if(mPlayController.mOnInfoListener!=null) {
                        mPlayController.mOnInfoListener.onInfo(mPlayController, msg.arg1, msg.arg2);
                    }
                    break;
                case KPLAYER_STARTCONVERT:
                    if(mPlayController.mOnStartConvertListener!=null){
                        mPlayController.mOnStartConvertListener.onStartConvert(mPlayController);
                    }
                    break;
                case KPLAYER_CONVERT_COMPLETE:
                    if(mPlayController.mOnConvertCompletionListener!=null){
                        mPlayController.mOnConvertCompletionListener.onCompletion(mPlayController);
                    }
                    // stopConvert runs after the listener, whether or not one is set, so the
                    // listener is notified while the conversion has not yet been stopped natively.
                    mPlayController.stopConvert();
                    break;
                case KPLAYER_CHANGE_VOIP_COMPLETE:
                    if(mPlayController.mOnChangeVoipCompletionListener!=null){
                        mPlayController.mOnChangeVoipCompletionListener.onCompletion();
                    }
                    // This clears the enclosing instance's flag and re-enables startChangeVoip. It
                    // happens after the listener returns, so a listener that calls startChangeVoip
                    // again is still blocked.
                    mIsChangingVoip = false;
                    break;
                case KPLAYER_OPERATE_TRACK_COMPLETE:
                    if(mPlayController.mOnOperateTrackCompletionListener!=null){
                        mPlayController.mOnOperateTrackCompletionListener.onCompletion();
                    }
                    break;
                case KPLAYER_MERGE_COMPLETE:
                    if(mPlayController.mOnMergeCompletionListener!=null){
                        mPlayController.mOnMergeCompletionListener.onCompletion(mPlayController);
                    }
                    break;
                case KPLAYER_REVERSE_COMPLETE:
                    if(mPlayController.mOnReverseCompletionListener!=null){
                        mPlayController.mOnReverseCompletionListener.onCompletion(mPlayController);
                    }
                    break;
                case KPLAYER_CUT_CONVERT_COMPLETE:
                    if(mPlayController.mOnCutVideoCompletionListener != null) {
                        mPlayController.mOnCutVideoCompletionListener.onCompletion(mPlayController);
                    }
                    break;
                case KPLAYER_COMPRESS_CONVERT_COMPLETE:
                    if(mPlayController.mOnCompressCompletionListener!=null){
                        mPlayController.mOnCompressCompletionListener.onCompletion(mPlayController);
                    }
                    break;
                case KPLAYER_VIDEOOVERLY_CONVERT_COMPLETE:
                    if(mPlayController.mOnVideoOverlyCompletionListener!=null){
                        mPlayController.mOnVideoOverlyCompletionListener.onCompletion(mPlayController);
                    }
                    break;
            // Also reached by KPLAYER_NOP and by any code without a case here.
            default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }
    }

    /**
     * Called from native code with the player object it holds. It only queues a Message, so it
     * returns immediately and the listener runs later on the handler's thread. A null player or
     * handler makes it a no-op.
     */
    private static void postEventFromNative(Object kugou_this,
                                            int what, int arg1, int arg2) {
        PlayController p = (PlayController) kugou_this;
        if (p == null) {
            return;
        }

        if (p.mEventHandler != null) {
            Message m = p.mEventHandler.obtainMessage(what, arg1, arg2);
            p.mEventHandler.sendMessage(m);
        }
    }
    /**
     * Same as postEventFromNative, but also decodes the payload bytes as UTF-8 and attaches the
     * resulting String as the message's obj. The bytes are decoded before the player is
     * null-checked.
     */
    private static void postDataFromNative(Object kugou_this, int what, int arg1, int arg2, byte[] obj) {
        String meta = new String(obj, Charset.forName("UTF-8"));

        PlayController p = (PlayController) kugou_this;
        if (p == null) {
            return;
        }
        if (p.mEventHandler != null) {
            Message m = p.mEventHandler.obtainMessage(what, arg1, arg2, meta);
            p.mEventHandler.sendMessage(m);
        }

    }

    private static void postLyricSyncInfoFromNative(final byte buffer[]){
    }

    /**
     * Invokes the static listener directly on the calling native thread rather than through
     * EventHandler. The listener must therefore be ready to run off the UI thread.
     */
    private static void postScreenShotFromNative(final byte buffer[]){
        if(mOnPostScreenShotListener != null){
            mOnPostScreenShotListener.postScreenShot(buffer);
        }
    }

    /**
     * Runs synchronously on the calling thread. Native code receives either the listener's
     * returned buffer or, when the player or listener is null, the same buffer it passed in.
     */
    private static byte[] postVideoFrameProcessDataFromNative(Object kugou_this,final byte buffer[]){
        PlayController playController = (PlayController) kugou_this;
        return playController != null ? playController.postVideoFrameProcessData(buffer) : buffer;
    }

    private final static int KPLAYER_RENDER_FIRST_FRAME = 10;
    private final static int KPLAYER_ERROR = 5;

    /**
     * Returns null when library loading fails, so callers must check the result before use. On
     * success, a device id is set immediately with Android version 0.
     */
    public static PlayController create() {
        boolean result = LibraryManager.loadLibrary();
        PlayController kPlayer = null;
        if (result) {
            kPlayer = new PlayController();
            kPlayer.setDeviceId("kugou_ring",0);
        } else {
            Log.e(TAG, "load library failed!!!");
        }
        return kPlayer;
    }

    public void setPlaySource(String path) {
        this._setPlaySource(path, 0);
    }


    public void setPlaySource(String path, long startMilliseconds) {
        this._setPlaySource(path,startMilliseconds);
    }


    /**
     * Integer division truncates, so 125900 ms becomes 125 s. The cast to int follows the
     * division.
     */
    public int getPlayDuration() {
        return (int) (this.getPlayDurationMs() / 1000);
    }


    public void setDisplay(GLSurfaceView view) {
        this.setVideoHardware(0);
    }


    public void pauseRecord() {
        this._pauseRecord();
    }


    public void stopRecord() {
        // Defaults to bSaveResult=false.
        this.stopRecord(false);
    }
    public void stopRecord(boolean bSaveResult) {
        this._stopRecord(bSaveResult);
    }


    /**
     * Arguments shift positions. A null lrcPath is inserted, cvwh is passed as the native mode
     * argument, and mode is passed as the native index argument.
     */
    public void mergeFile(String outputFile,ArrayList<FileSegment> files,
                          int cvwh,int mode) {
        this.mergeFile(outputFile,null,files,cvwh,mode);
    }

    /**
     * Passed as a whole to native code through startRecordVideoWithParam. Its defaults are
     * baseline profile, audio recorded, fill by cropping, no OpenGL, software encoding, and crf
     * -1.
     */
    public static class VideoRecordParam {
        public int v_bit_rate = 0;
        public boolean v_cut_pic_to_fill_target = true;
        public boolean v_use_open_gl = false;
        public int v_profile = V_PROFILE_BASELINE;
        public int v_fps = 0;
        public int v_crf = -1;
        public boolean r_record_audio = true;
        public String accompany = null;
        public long startMs = 0;
        public long endMs = 0;
        public long teachLrcStartMs = 0;
        public boolean v_is_hardware = false;

        /**
         * Adds the teach offset to the record start. For example, startMs 3000 and teachLrcStartMs
         * 1500 give 4500.
         */
        public long getLrcStartMs(){
            return startMs + teachLrcStartMs;
        }
        @Override
        public String toString() {
            return "VideoRecordParam{" +
                    "v_bit_rate=" + v_bit_rate +
                    ", v_cut_pic_to_fill_target=" + v_cut_pic_to_fill_target +
                    ", v_use_open_gl=" + v_use_open_gl +
                    ", v_profile=" + v_profile +
                    ", v_fps=" + v_fps +
                    ", v_crf=" + v_crf +
                    ", r_record_audio=" + r_record_audio +
                    ", accompany='" + accompany + '\'' +
                    ", startMs=" + startMs +
                    ", endMs=" + endMs +
                    '}';
        }
    }

    public void setOnErrorListener(OnErrorListener listener){
        this.mOnErrorListener = listener;
    }



    /**
     * Stops recording before playback and calls the native release before detaching listeners. The
     * listener setters called afterwards only replace Java references with null. Screenshot,
     * first-frame, start-record, push, start-convert, overlay and frame-processing listeners keep
     * their values.
     */
    public void releaseSafe(){
        stopRecord();
        stopPlay();
        release();
        setOnInfoListener(null);
        setOnErrorListener(null);
        setOnCutVideoCompletionListener(null);
        setOnReverseCompletionListener(null);
        setmOnChangeVoipCompletionListener(null);
        setOnMergeCompletionListener(null);
        setOnCompressCompletionListener(null);
        setOnCompletionListener(null);
        setOnPreparedListener(null);
        setOnOperateTrackCompletionListener(null);
    }
    /**
     * mDuration is cleared before the native stop, so getPlayDuration-based state reads 0 even if
     * the native call is slow.
     */
    public void stopPlay() {
        mDuration = 0;
        _stopPlay();
    }

    private native void _setRecordVolume(int flag);

}
