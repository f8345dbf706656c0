/*
 * Wraps a native karaoke engine that records a voice, optionally over an accompaniment and with
 * camera video, and separately plays a track. The static create method loads the native library,
 * and the constructor passes a weak reference of itself to native_setup. Native events come back
 * through postEventFromNative and are queued on an EventHandler, which runs the registered
 * listeners on a looper thread or falls back to its own default actions. An optional
 * KaraokeMediaHelper is reset and configured when a record path is set or recording resumes, and
 * is closed on stop or pause. Camera preview objects send frames and display settings back through
 * the CameraRender.RenderInterface methods, which forward them to native calls.
 */
package com.zaltatro.common.player.kugouplayer;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.media.karaoke.KaraokeMediaHelper;
import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *
 * 录歌器
 *
 */
public class RecordController implements CameraRender.RenderInterface {
	public final static String TAG = "KugouPlayer";

	/**
	 * Only create sets this to true, after the library has loaded. It gates prepareAsync, start,
	 * stop, pause and resume; the other native methods are not gated by it.
	 */
	private boolean mLibraryLoadSuccess = false;

	/**
	 * Bound to a looper in the constructor. When it is null, postEventFromNative drops every
	 * native event.
	 */
	private EventHandler mEventHandler = null;

	/**
	 * Null when the device reports no support or when construction throws, so each use below
	 * checks for null first.
	 */
	private KaraokeMediaHelper mKaraokeMediaHelper = null;

	// 不继续录制
	public boolean isStopRecord = false;
	// 第一次录制
	public boolean isFirstStartRecord = true;
	// 最后一段
	public boolean isLastStopRecord = true;

	// 录屏
	private CameraView mCameraView = null;
	/**
	 * The camera objects stay null until initRecordVideo runs, so startPreview, switchCamera and
	 * releaseCameraResources do nothing before that.
	 */
	private CameraHelper mCameraHelper = null;
	private CameraLoader mCameraLoader = null;
	private int mPriviewWidth = 0;
	private int mPriviewHeight = 0;

	// ***************************
	private long mNativeContext; // accessed by native methods

	/**
	 * Format codes are passed as formatType; 0 is what the overloads without a format argument
	 * send.
	 */
	public static final int KPLAYER_FORMAT_AUTO = 0;
	// m4a
	public static final int KPLAYER_FORMAT_M4A = 1;
	// flv音频
	public static final int KPLAYER_FORMAT_FLV = 2;
	// wav
	public static final int KPLAYER_FORMAT_WAV = 3;
	// amr
	public static final int KPLAYER_FORMAT_AMR = 4;
	// mp4视频
	public static final int KPLAYER_FORMAT_MP4 = 5;
	// wav16bit
	public static final int KPLAYER_FORMAT_WAV_NORMAL = 6;
	// m4a单音轨
	public static final int KPLAYER_FORMAT_M4A_1TRACK = 7;
	// PCM
	public static final int KPLAYER_FORMAT_PCM = 8;
	// mp3
	public static final int KRECORDER_TYPE_MP3 = 9;
	// flac
	public static final int KPLAYER_FORMAT_FLAC = 10;

	/**
	 * When an info event carries this value in arg1, EventHandler routes it to
	 * OnStartRecordListener instead of OnInfoListener.
	 */
	public final static int KRECORDER_INFO_RECORD_HAS_STARTED = 0;
	// **************************

	//================录制状态=========================================
	public static final int KRECORDER_STATUS_IDLE = 0;
	/**
	 * Values returned by getStatus. The numbers do not follow the order of declaration; pause and
	 * resume compare against RECORDING (5) and PAUSE (6).
	 */
	public static final int KRECORDER_STATUS_INITIALIZED = 2;
	public static final int KRECORDER_STATUS_PREPARED = 4;

	public static final int KRECORDER_STATUS_PREPARING = 3;
	public static final int KRECORDER_STATUS_RECORDING = 5;
	public static final int KRECORDER_STATUS_ERROR = 7;

	public static final int KRECORDER_STATUS_PAUSE = 6;
	public static final int KRECORDER_STATUS_INITIALIZING = 1;
	public static final int KRECORDER_STATUS_STOP = 8;

	public static final int KRECORDER_ERROR_WRITE_FRAME = 20;
	public static final int KRECORDER_ERROR_CONNECT_SERVER = 21;

	/**
	 * Speed codes for setPlaySpeed.
	 */
	public static final int SPEED_NORMAL = 0; // 正常语速
	public static final int SPEED_QUARTER = 1; // 0.25倍原始语速
	public static final int SPEED_HALF = 2; // 0.5倍原始语速
	public static final int SPEED_DOUBLE = 3; // 2.0倍原始语速
	public static final int SPEED_FOUR_TIMES = 4; // 4.0倍原始语速

	/**
	 * Codes for VideoRecordParam.v_profile, whose default is BASELINE (0), not NONE (1).
	 */
	public static final int V_PROFILE_NONE = 1;
	public static final int V_PROFILE_MAIN = 2;
	public static final int V_PROFILE_BASELINE = 0;
	public static final int V_PROFILE_HIGH = 3;

	// 静态构造
	public static RecordController create(Context context) {
		// Returns null when the library fails to load, so callers must check the result before
		// using it.
		RecordController ret = null;
		if (LibraryManager.loadLibrary())
		{
			ret = new RecordController(context);
			ret.mLibraryLoadSuccess = true;
		}
		else {
			Log.e(TAG, "load library failed!!!");
		}

		return ret;
	}

	// 构造器
	private RecordController(Context context) {
		Looper looper;
		// Prefers the calling thread's looper so listener callbacks arrive on the thread that
		// created the controller. A thread without a looper gets its callbacks on the main thread
		// instead.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		}
		else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		}
		else {
			mEventHandler = null;
		}

		// The weak reference handed over here is the first argument that comes back to
		// postEventFromNative.
		native_setup(new WeakReference<RecordController>(this));

		// An exception from constructing the helper or from isSupported only drops the helper, and
		// the controller is still built without it.
		try {
			mKaraokeMediaHelper = new KaraokeMediaHelper(context);

			final boolean ret = mKaraokeMediaHelper.isSupported();
			Log.d(TAG, "device:"+ret);

			if(!ret){
				mKaraokeMediaHelper = null;
			}

		} catch (Exception e) {
			mKaraokeMediaHelper = null;
			e.printStackTrace();
		}


	}

	// 内部结构
	public static class RecordParam {
		/**
		 * The default 0 is KPLAYER_FORMAT_AUTO.
		 */
		public int formattype = 0;
		public String destpath;
		public String accompany = null;
		public long startMs = 0;
		public long endMs = 0;
		public String accompany2 = null;
		public List<Interval> recordMuteIntervals;
		public List<Interval> accompany2MuteIntervals;
	}

	/**
	 * A span in milliseconds, used for the mute-interval lists in RecordParam.
	 */
	public static class Interval {
		public long startMs = 0;
		public long endMs = 0;
	}

	public static class VideoRecordParam {
		public int v_bit_rate = 0;
		public boolean v_cut_pic_to_fill_target = true;
		public boolean v_use_open_gl = false;
		public int v_profile = V_PROFILE_BASELINE;
		/**
		 * 帧率
		 */
		public int v_fps = 0;
		/**
		 * 视频质量目标(crf)
		 */
		public int v_crf = -1;
		public boolean r_record_audio = true;
		public String accompany = null;
		public long startMs = 0;
		public long endMs = 0;
	}

	//  录制后缀为默认格式的文件，路径为autoNewDstPath型
	public void setRecordPath(String autoNewDstPath) {
		// Every setRecordPath overload with a String destination ends in the five-argument form.
		// Here the accompaniment is null and the format is 0.
		setRecordPath(null, autoNewDstPath, 0);
	}

	//  录制后缀为formattype指定格式的文件，路径为autoNewDstPath型
	public void setRecordPath(String autoNewDstPath, int formatType) {
		setRecordPath(null, autoNewDstPath, formatType);
	}

	// 录制后缀为默认格式的文件，路径为autoNewDstPath，伴奏为accompanyPath型
	public void setRecordPath(String accompanyPath, String autoNewDstPath) {
		// startMs and endMs of 0 are passed through unchanged to the native call.
		setRecordPath(accompanyPath, 0, 0, autoNewDstPath, 0);
	}

	// 录制后缀为formattype指定格式的文件，路径为autoNewDstPath，伴奏为accompanyPath型
	public void setRecordPath(String accompanyPath, String autoNewDstPath, int formatType) {
		setRecordPath(accompanyPath, 0, 0, autoNewDstPath, formatType);
	}

	// 录制指定伴奏片段startMs - endMs, 后缀为formattype指定格式的文件，路径为autoNewDstPath
	public void setRecordPath(String accompanyPath, long startMs, long endMs, String autoNewDstPath, int formatType) {
		// Each time a path is set, the helper is reset and then configured with channel 1, track
		// 0, volume 6 and recording on. The value 6 is also the offset used by the mixer volume
		// setters.
		if (mKaraokeMediaHelper != null) {
			mKaraokeMediaHelper.reset();
			mKaraokeMediaHelper.setChannel(1);
			mKaraokeMediaHelper.setTrack(0);
			mKaraokeMediaHelper.setVolume(6);
			mKaraokeMediaHelper.setRecording(1);
		}
		// While isFirstStartRecord is true, a new recording is set up with every argument.
		// Otherwise resumePartRecord gets only startMs and the destination with bReAudioRecord
		// false, and accompanyPath, endMs and formatType are ignored. This class never changes the
		// flag; callers set it.
		if (isFirstStartRecord) {
			_setRecordPath(accompanyPath, startMs, endMs, autoNewDstPath, formatType);
		} else {// 续唱
			resumePartRecord(startMs, autoNewDstPath, false);
		}
	}

	// 准备
	public void prepareAsync() {
		// Does nothing if the library failed to load. Readiness arrives as a KRECORDER_PREPARED
		// event, and with no OnPreparedListener the handler calls start itself.
		if (mLibraryLoadSuccess) {
			_prepareAsync();
		}
	}

	// 开始
	public void start() {
		if (mLibraryLoadSuccess) {
			_start(false);
		}
	}

	// 停止
	public void stop() {
		if (mLibraryLoadSuccess) {
			// The native recorder is stopped first; only then is helper recording switched off and
			// the helper closed.
			if (mKaraokeMediaHelper != null) {
				_stop();
				mKaraokeMediaHelper.setRecording(0);
				mKaraokeMediaHelper.close();
			} else {
				_stop();
			}
		}
	}

	// 暂停
	public void pause() {
		if (mLibraryLoadSuccess) {
			// The helper is closed only when it exists and native status is RECORDING (5). After
			// the native pause, the calling thread sleeps 200 ms before the helper is switched
			// off. In any other state, only the native pause runs.
			if (mKaraokeMediaHelper != null && getStatus() == KRECORDER_STATUS_RECORDING) {
				_pause();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mKaraokeMediaHelper.setRecording(0);
				mKaraokeMediaHelper.close();
			} else {
				_pause();
			}
		}
	}

	//继续
	public void resume() {
		if (mLibraryLoadSuccess) {
			// Mirrors pause by reopening the helper only from status PAUSE (6). It calls reset and
			// setRecording(1) but does not reapply the channel, track and volume set in
			// setRecordPath. The native resume runs in every status.
			if (mKaraokeMediaHelper != null && getStatus() == KRECORDER_STATUS_PAUSE) {
				mKaraokeMediaHelper.reset();
				mKaraokeMediaHelper.setRecording(1);
			}
			_resume(false);
		}
	}

	// 释放
	public void release() {
		// Not gated by mLibraryLoadSuccess, and it is also called from finalize when the object is
		// collected.
		_release();
	}

	@Override
	protected void finalize() {
		release();
	}

	// 方法
	private native void _prepareAsync();

	private native void _start(boolean bReAudioRecord);

	private native void _pause();

	private native void _resume(boolean bReAudioRecord);

	private native void _stop();

	private native void _release();

	// 公开
	public native void _setRecordPath(Object handler);

	// 公开
	public native void _setRecordPath(String accompanyPath, long startMs, long endMs, String autoNewDstPath,
									  int formatType);

	public native void initGetScore(int[] data, int size);

	public native int getAudioScore();

	public native void startSaveToLocal(String localPath);

	public native void stopSaveToLocal();

	public native void setRealPause(boolean isPause);

	public native void setHeadsetMode(int onConnect);

	public native int getAudioTrackCount();

	public native boolean isExtendAudioTrackEnabled();

	public native void enableExtendAudioTrack(boolean enable);


	public native void setEarBack(boolean isOpen);

	public native int immediatelyDisplay();

	public native void setVolume(int progress);

	public native boolean addEffect(AudioEffect audioEffect, int index);

	public native boolean addAudioEffectForRecord(AudioEffect audioEffect);

	public native void setPlaySpeed(int playSpeed);

	/**
	 * Applies the same helper setup as the five-argument form. It always calls the native handler
	 * variant, whatever isFirstStartRecord holds.
	 */
	public void setRecordPath(Object handler) {
		if (mKaraokeMediaHelper != null) {
			mKaraokeMediaHelper.reset();
			mKaraokeMediaHelper.setChannel(1);
			mKaraokeMediaHelper.setTrack(0);
			mKaraokeMediaHelper.setVolume(6);
			mKaraokeMediaHelper.setRecording(1);
		}
		_setRecordPath(handler);
	}

	@Override
	public void setDisplayRecordVideo(boolean isRecord) {
		_setDisplayRecordVideo(isRecord);
	}

	/**
	 * Goes straight to native and skips the helper setup that the other setRecordPath forms do.
	 */
	public void setRecordPath(int width, int height, String autoNewDstPath,
			int formatType, Object o) {
		_setRecordPath(width, height, autoNewDstPath, formatType, o);
	}

	public native void resumePartRecord(long startMs, String autoNewDstPath, boolean bReAudioRecord);

	public native void pausePartRecord();

	public native double getVolumeRatio();

	public native void sendMetaDataForRtmp(String meta);

	public native void setComment(String comment);

	public native void _forbidMic();

	//恢复Mic声音
	public native void _resumeMic();

	public native int getStatus();

	public native float getRecordVolumeRate();

	public native float getPlayVolumeRate();

	public native int getRecordEnergy();

	/**
	 * Rendering is paused before the camera is released. The null checks make this a no-op before
	 * initRecordVideo.
	 */
	public void releaseCameraResources() {
		// 释放相机资源
		if (mCameraView != null) {
			mCameraView.pauseRender();
		}
		if (mCameraLoader != null) {
			mCameraLoader.releaseCamera();
		}
	}

	/**
	 * Needs both the view and the loader; if either is missing, nothing happens.
	 */
	public void startPreview() {
		// 启动打开相机
		if (mCameraView != null && mCameraLoader != null) {
			mCameraView.requestRender();
			mCameraLoader.startPreview();
		}
	}

	/**
	 * Calls the native stop directly, without the library check and without the helper shutdown
	 * that stop() performs.
	 */
	public void stopRecordVideo() {
		_stop();
	}

	/**
	 * Uses the OpenGL path, building CameraView with true and attaching the GLSurfaceView.
	 */
	public void initRecordVideo(final Activity activity, GLSurfaceView surfaceView, int width, int height){
		mCameraView = new CameraView(activity, this, true);
		mCameraView.setGLSurfaceView(surfaceView);

		mCameraHelper = new CameraHelper(activity);
		// A result of FRONT or BACK is kept, and -1 falls back to BACK; for example, -1 becomes
		// CAMERA_FACING_BACK (0). Any other value passes through unchanged.
		int mCameraId = mCameraHelper.hasFrontCamera();
		if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else if(mCameraId==-1){
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}

		mPriviewWidth = width;
		mPriviewHeight = height;

		// The loader gets the view so the camera can drive it. The preview size must be set before
		// setUpCamera, which comes last.
		mCameraLoader = new CameraLoader(mCameraId,activity, mCameraHelper, mCameraView);

		mCameraLoader.setPreviewSize(mPriviewWidth, mPriviewHeight);
		mCameraLoader.setUpCamera();
	}

	/**
	 * Same setup as the GLSurfaceView variant, except CameraView gets false and a plain
	 * SurfaceView.
	 */
	public void initRecordVideo(final Activity activity, SurfaceView surfaceView, int width, int height){
		mCameraView = new CameraView(activity, this,false);
		mCameraView.setSurfaceView(surfaceView);

		mCameraHelper = new CameraHelper(activity);
		int mCameraId = mCameraHelper.hasFrontCamera();
		if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else if(mCameraId==-1){
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}

		mPriviewWidth = width;
		mPriviewHeight = height;

		mCameraLoader = new CameraLoader(mCameraId,activity, mCameraHelper, mCameraView);

		mCameraLoader.setPreviewSize(mPriviewWidth, mPriviewHeight);
		mCameraLoader.setUpCamera();
	}

   public void switchCamera(){
	   if(mCameraLoader!=null){
		   mCameraLoader.switchCamera();
	   }
   }

	/**
	 * The playback methods are thin wrappers over a native player separate from the recording
	 * calls; readiness comes as KRECORDER_PLAYER_PREPARED.
	 */
	public void setDataSource(String trackPath, long startMs, long endMs) {
		_setDataSource(trackPath, startMs, endMs);
	}

	public void prepareAsyncPlay() {
		_prepareAsyncPlay();
	}

	public void startPlay() {
		_startPlay();
	}

	public void pausePlay() {
		_pausePlay();
	}

	public int getStatusPlay() {
		return _getStatusPlay();
	}

	public native long getCurrentPosition();

	public native long getDuration();

	public native long getPlayPosition();

	public native void enableScoring(boolean isEnable);

	public void seekToPlay(long ms) {
		_seekToPlay(ms);
	}

	/**
	 * Stopping playback also stops any save started by startSaveToLocal.
	 */
	public void stopPlay() {
		_stopPlay();
		stopSaveToLocal();
	}

	/**
	 * The helper volume is progress plus 6; for example, progress 4 sets it to 10. Both mixer
	 * setters write the same helper volume, so whichever is called last decides it.
	 */
	public void setPlayVolumeForMixer(int progress) {
		if (mKaraokeMediaHelper != null) {
			mKaraokeMediaHelper.setVolume(progress + 6);
		}
		_setPlayVolumeForMixer(progress);
	}

	public void setRecordVolumeForMixer(int progress) {
		if (mKaraokeMediaHelper != null) {
			mKaraokeMediaHelper.setVolume(progress + 6);
		}
		_setRecordVolumeForMixer(progress);
	}

	public native void setAccompanyDelayValueForMixer(int delayMs);

	private native void _setDataSource(String trackPath, long startMs, long endMs);

	private native void _prepareAsyncPlay();

	private native void _startPlay();

	private native void _pausePlay();

	private native int _getStatusPlay();

	private native void _seekToPlay(long ms);

	private native void _stopPlay();

	private native void _setPlayVolumeForMixer(int progress);

	private native void _setRecordVolumeForMixer(int progress);

    private native void native_setup(Object mediaplayer_this);

	public static interface OnPlayerPreparedListener {
		void onPlayerPrepared(RecordController controller);
	}

	public static interface OnPreparedListener {
		void onPrepared(RecordController controller);
	}

	public static interface OnStartRecordListener {
		void onStartRecord(RecordController controller);
	}

	public static interface OnInfoListener {
		void onInfo(RecordController controller, int what, int extra);
	}

	public static interface OnErrorListener {
		void onError(RecordController controller, int what, int extra);
	}

	public static interface OnCompletionListener {
		void onCompletion(RecordController controller);
	}

	/**
	 * Each listener slot holds one listener, and a new set call replaces the old one. A null
	 * OnPreparedListener or OnCompletionListener brings back the handler's default start or stop.
	 */
	private OnPreparedListener mOnPreparedListener;
	private OnStartRecordListener mOnStartRecordListener;
	private OnInfoListener mOnInfoListener;
	private OnErrorListener mOnErrorListener;
	private OnCompletionListener mOnCompletionListener;
	private OnPlayerPreparedListener mOnPlayerPreparedListener;

	private native void setVivoFlag(boolean isVivoFlag);

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnStartRecordListener(OnStartRecordListener listener) {
		mOnStartRecordListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnPlayerPreparedListener(OnPlayerPreparedListener listener) {
		mOnPlayerPreparedListener = listener;
	}

	/**
	 * The what codes below must match the values native code posts through postEventFromNative.
	 * This is an inner class, so it reaches the listener fields of the enclosing controller.
	 */
	private class EventHandler extends Handler {
    	private RecordController mRecordController;

		private static final int KRECORDER_PREPARED = 1;
		private static final int KRECORDER_COMPLETION = 2;
		private static final int KRECORDER_ERROR = 3;
		private static final int KRECORDER_INFO = 4;
		private static final int KRECORDER_PLAYER_PREPARED = 5;

		public EventHandler(RecordController recordController, Looper looper) {
			super(looper);
			mRecordController = recordController;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg:" + msg.what);

			// Once the native context reads 0, every queued event is logged and dropped instead of
			// dispatched.
			if (mRecordController.mNativeContext == 0) {
				Log.w(TAG, "player went away with unhandled events");
				return;
			}


			switch (msg.what) {
				// With no listener, recording starts automatically as soon as it is prepared.
				case KRECORDER_PREPARED:
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(mRecordController);
					}else {
						RecordController.this.start();
					}

					return;
				// With no listener, the controller stops only when arg1 is 0; any other arg1 is
				// ignored.
				case KRECORDER_COMPLETION:
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(mRecordController);
					} else if (msg.arg1 == 0) {
						RecordController.this.stop();
					}
					return;

				// arg2 is logged in hex. The native recorder is stopped after the listener
				// returns, whether or not a listener is set, through _stop and not stop(), so the
				// helper is not closed here.
				case KRECORDER_ERROR:
					Log.e(TAG, "Error (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");

					if (mOnErrorListener != null) {
						mOnErrorListener.onError(mRecordController, msg.arg1, msg.arg2);
					}
					RecordController.this._stop();
					return;

				case KRECORDER_INFO:
					Log.w(TAG, "Info (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");
					// The record-started info goes only to OnStartRecordListener and never to
					// OnInfoListener. It is suppressed while isStopRecord is true.
					if (msg.arg1 == KRECORDER_INFO_RECORD_HAS_STARTED) {
						if (!isStopRecord) {
							if (mOnStartRecordListener != null) {
								mOnStartRecordListener.onStartRecord(mRecordController);
							}
						}
						return;
					} else if (mOnInfoListener != null) {
						mOnInfoListener.onInfo(mRecordController, msg.arg1, msg.arg2);
					}
					return;

				case KRECORDER_PLAYER_PREPARED:
					if (mOnPlayerPreparedListener != null) {
						mOnPlayerPreparedListener.onPlayerPrepared(mRecordController);
					}
					return;

				default:
					Log.e(TAG, "Unknown message type " + msg.what);
					return;
			}
		}
	}


	/*
     * Called from native code when an event happens. The event is posted
     * through the EventHandler; a weak reference to the controller is used
     * so that the native side does not keep it alive.
     */
  
	private static void postEventFromNative(Object recordController_ref, int what, int arg1, int arg2) {
		// If the controller has already been collected, get returns null and the event is dropped.
		// obtainMessage copies what, arg1 and arg2 into the Message fields that handleMessage
		// reads.
		RecordController controller = (RecordController) ((WeakReference)recordController_ref).get();
		if (controller != null && controller.mEventHandler != null) {
			Message m = controller.mEventHandler.obtainMessage(what, arg1, arg2);
			controller.mEventHandler.sendMessage(m);
		}
	}


	/**
	 * This and the other RenderInterface methods below only forward camera pipeline data to their
	 * native counterparts.
	 */
	@Override
	public void setRotation(int rotation, int facing, int mOrientation) {
		_setRotation(rotation, facing,mOrientation);
	}

	@Override
	public void changeFilterType(int choice, int selectType) {
		_changeFilterType(choice,selectType);
	}

	/**
	 * The camera pipeline passes each frame buffer together with its width and height.
	 */
	@Override
	public void render(byte[] buffer, int width, int height) {
		_render(buffer,width,height);
	}

	@Override
	public void setRecodeDisplayArea(int x, int y, int width, int height) {
		_setRecodeDisplayArea(x,y,width,height);
	}
	//-------------------------------------------------------------------------------
	private native void _setRotation(int rotation, int facing,int mOrientation);

	private native void _render(byte[] buffer, int width, int height);

	private native void _changeFilterType(int choice,  int selectType);

	private native void _setRecodeDisplayArea(int x, int y,  int width, int height);

	private native void _setDisplayRecordVideo(boolean isRecord);

	private native void _setRecordPath(int width, int height, String autoNewDstPath, int formatType, Object o);
}
