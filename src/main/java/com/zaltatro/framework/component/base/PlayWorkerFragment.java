/*
 * Base fragment for ringtone list screens driven by a playback service: a PlaybackProgressListener
 * turns service callbacks into one queued message, onMessage turns that message into
 * onPlaybackUpdated for the subclass, and refreshListenStates copies the service's current track
 * and state onto the list beans before redrawing.
 */
package com.zaltatro.framework.component.base;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.zaltatro.android.ringtone.kgplayback.IPlayStateListener;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 辅助播放用框架
 * 
 */
public abstract class PlayWorkerFragment extends BaseWorkerFragment {

	private final String TAG = "PlayWorkerFragment";

	protected PlaybackProgressListener playbackListener;
	public final int STATE_IDLE = 0;
	public final int STATE_PLAYING = 1;
	public final int STATE_PAUSED = 2;
	protected boolean prepared = false;
	protected int playState = STATE_IDLE;
	
	public void setPlayState(int state) {
		playState = state;
	}
	/**
	 * Gives the bean whose music id equals the service's play name the converted state, and other
	 * beans 0, then notifies the adapter; a null adapter or a null or empty list does nothing. For
	 * example, raw state 7 gives the current bean 5 and the rest 0.
	 */
	protected void refreshListenStates(BaseAdapter adapter, List<ColorRingtoneBean> listenStatsList){
		if(adapter==null || listenStatsList==null ||listenStatsList.size()==0)
			return ;
		String curRingtoneId = PlaybackServiceUtil.getPlayName();
		int listenState = PlaybackServiceUtil.getPlayIndex();
		Logger.logDebugTagged(TAG,"KGRingtonePlaybackServiceUtil.getRingtonePlayStatus()"+listenState);
				
		// 将播放服务状态转换为列表的试听状态
		if (listenState == 3) {
			listenState = 1;
		} else if (listenState == 3) {
			listenState = 2;
		} else if (listenState == 7) {
			listenState = 5;
		}
		
	
		for (ColorRingtoneBean colorRingtoneBean:listenStatsList){
			if(!TextUtils.isEmpty(curRingtoneId) && colorRingtoneBean!=null && curRingtoneId.equals(colorRingtoneBean.getMusicId())){
				// If the bean already holds matching state 1, 2 or 6, the method returns at once,
				// leaving later beans untouched and the adapter not notified.
				if((colorRingtoneBean.getListenState()==2 && listenState==2)|| 
						(colorRingtoneBean.getListenState()==1 &&listenState==1)||
						(colorRingtoneBean.getListenState()==6 &&listenState==6)){
					return ;
				}else{
					colorRingtoneBean.setListenState(listenState);
				}
			}
			else{
				colorRingtoneBean.setListenState(0);
			}
		}
			adapter.notifyDataSetChanged();
		
	}
	@Override
	protected void onWorkerMessage(Message msg) {
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// 39321 is the code PlaybackProgressListener posts, so its callbacks arrive here as
		// onPlaybackUpdated calls on the handler's thread.
		switch (msg.what) {
		case 39321:
			onPlaybackUpdated();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		Logger.logDebugTagged(TAG, "onResume");
		super.onResume();
		// Refreshes hostActivity from getActivity() on every resume, after the base class has run
		// its own onResume.
		hostActivity = getActivity();
	}

	@Override
	public void onPause() {
		Logger.logDebugTagged(TAG, "onPause");
		super.onPause();
	}

	protected abstract void onPlaybackUpdated();

	protected abstract void onPlaybackStopped();

	public static class PlaybackProgressListener extends
	IPlayStateListener.PlayStateListenerStub {
		
		/**
		 * Held weakly, so the listener does not keep the handler alive; once it is collected, or
		 * if null was passed, updates are dropped.
		 */
		private WeakReference<Handler> handlerRef;

		public PlaybackProgressListener(Handler handler) {
			if (handler != null) {
				handlerRef = new WeakReference<Handler>(handler);
			}
		}

		private void postUpdate() {
			if (handlerRef != null) {
				Handler handler = handlerRef.get();
				if (handler != null) {
					// Removing first keeps at most one update message queued, so bursts of
					// progress callbacks collapse into fewer redraws.
					handler.removeMessages(39321);
					handler.sendEmptyMessage(39321);
				}
			}
		}
		
		private void postUpdateDelayed() {
			if (handlerRef != null) {
				Handler handler = handlerRef.get();
				if (handler != null) {
					handler.removeMessages(39321);
					// Also cancels any queued immediate update; each further call within 100 ms
					// pushes the update back again.
					handler.sendEmptyMessageDelayed(39321, 100);
				}
			}
		}

		@Override
		public void onPlayStart() throws RemoteException {
			postUpdate();
		}

		@Override
		public void onPlayPause() throws RemoteException {

		}

		@Override
		public void onPlayStop() throws RemoteException {

		}

		@Override
		public void onPlayResume() throws RemoteException {

		}

		@Override
		public void onPlayNext() throws RemoteException {
			postUpdate();
		}

		@Override
		public void onPlayPrevious() throws RemoteException {
			postUpdate();
		}

		@Override
		public void onProgressChanged(int progress, int duration)
				throws RemoteException {
			postUpdate();
		}

		@Override
		public void onBufferingUpdate(int percent, int duration)
				throws RemoteException {
			postUpdateDelayed();
		}

		@Override
		public void onTrackChanged(int position, int queueSize, String title)
				throws RemoteException {
			postUpdateDelayed();
		}

		@Override
		public void onPlayComplete() throws RemoteException {
			postUpdate();
		}

		@Override
		public void onModeChanged(int mode) throws RemoteException {
			postUpdateDelayed();
		}
		
		@Override
		public void onPlayError() throws RemoteException {
		}
		
		@Override
		public void onDurationChanged(int oldDuration, int newDuration)
				throws RemoteException {
		}
		
	}

}
