/*
 * Java side of a native merge engine: native_setup links this object to native state, and native
 * code reports events through postEventFromNative. Those events are queued on an EventHandler
 * bound to a Looper, so the OnMergeEventListener runs on that looper's thread rather than on the
 * thread of the native caller.
 */
package com.zaltatro.common.player.kugouplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils { 

	// for message callback
    private static final String TAG = "KugouPlayer";
    private static final int KUTILS_MERGE_EVENT  = 0;
		
	private EventHandler mEventHandler = null;
	
	private OnMergeEventListener mOnMergeEventListener;
	   
    @SuppressWarnings("unused")
    private long mNativeContext; // accessed by native methods
    
    PlayController playController;

	public MediaUtils() {	 
		Looper looper;
		// Prefers the constructing thread's looper so callbacks return to that thread; otherwise
		// falls back to the main looper.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		playController = PlayController.create();		

		try {		
			// A weak reference lets native code post events without keeping this object reachable;
			// any Exception or Error is printed and swallowed, leaving mNativeContext as it was.
			native_setup(new WeakReference<MediaUtils>(this));
		}catch ( Exception e ){
			e.printStackTrace();
		}
		catch ( Error e ){
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases native resources when the object is collected.
		_release();
	}

	private native void native_setup(Object weak_this);

	public void setOnMergeEventListener(OnMergeEventListener l)
	{
		mOnMergeEventListener = l;
	}

	public native void _release();
	
	public native void mergeFileSync(String sOutfile, ArrayList<FileSegment>ReadyMergerarrayList);

	public native void mergeSegmentFile(String sOutfile, 
					ArrayList<FileSegment>ReadyMergerarrayList, 
					String sMp3Params,
					List<RecordController.Interval> mCurrtrackinfo);

	public native void stopMergeFile();

	public native void stopMergeSegmentFile();

	public native void startMakeRing(String sOutfile, ArrayList<FileSegment>ReadyMergerarrayList);

	public native void stopMakeRing();

	// Called from native code
    private static void postEventFromNative(Object weakAdapter, int what,
											int arg1, int arg2) {

		@SuppressWarnings("unchecked")
		MediaUtils m_adapter = ((WeakReference<MediaUtils>) weakAdapter)
				.get();
		// The object may already have been collected, in which case its events are dropped.
		if (m_adapter == null) {
			return;
		}

		if (m_adapter.mEventHandler != null) {
			// what, arg1 and arg2 pass through unchanged; the handler later treats arg1 as the
			// event ID and arg2 as its parameter.
			Message m = m_adapter.mEventHandler.obtainMessage(what, arg1, arg2);
			m_adapter.mEventHandler.sendMessage(m);
		}
	}
	
	public interface OnMergeEventListener {
		void OnMergeEvent(MediaUtils m_adapter, int what, int param);
	}
	
	private class EventHandler extends Handler {
		private MediaUtils mMediaUtils;

		public EventHandler(MediaUtils mu, Looper looper) {		
			super(looper);
			mMediaUtils = mu;
		}

		@Override
		public void handleMessage(Message msg) {
			// Events handled while mNativeContext is zero are logged and dropped.
			if (mMediaUtils.mNativeContext == 0) {
				Log.w(TAG, "MediaUtils native context went away!");
				return;
			}   

			switch (msg.what) {					
			case KUTILS_MERGE_EVENT:
                // Only KUTILS_MERGE_EVENT reaches the listener; other what values are ignored.
                if (mOnMergeEventListener != null) {
					mOnMergeEventListener.OnMergeEvent(mMediaUtils, msg.arg1, msg.arg2);
                }
                return;			     
			}						
		}
	}		
}
