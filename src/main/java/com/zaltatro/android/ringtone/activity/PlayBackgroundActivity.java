/*
 * Base activity for screens that list ringtones with a playback state. It copies the playback
 * service's current track id and play status onto list items as a loading value, then refreshes
 * the adapter. On resume it registers a listener with the playback service, and the listener's
 * callbacks post message 39321 to the inherited uiHandler. handleUiMessage turns that message into
 * a call to the subclass's updatePlaybackState. On pause the listener is unregistered and dropped,
 * so each resume creates a fresh one.
 */
package com.zaltatro.android.ringtone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.widget.BaseAdapter;

import com.zaltatro.android.ringtone.kgplayback.IPlayStateListener;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.PackRingtone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 带有播放功能的activity
 */
public abstract class PlayBackgroundActivity extends BaseBackgroundActivity {

	/**
	 * Created lazily in onResume and set back to null in onPause, so it is registered with the
	 * service only while the activity is resumed.
	 */
	private PlaybackStateListener playbackListener;
	private final String logTag = "PlayBackgroundActivity";

	/**
	 * Marks the phone, SMS and alarm entries of each pack. The entry whose id equals the playing
	 * track id gets the current status, and every other non-null entry gets 0. The adapter is
	 * refreshed only when the whole list is walked; a null adapter or a null or empty list changes
	 * nothing.
	 */
	protected void updateLoadingState(BaseAdapter adapter, List<PackRingtone> RingtoneList) {
		if (adapter == null || RingtoneList == null || RingtoneList.size() == 0) {
			return;
		}
		String songName = PlaybackServiceUtil.getPlayName();
		int status = PlaybackServiceUtil.getPlayIndex();
		Logger.logDebugTagged("PlayWorkerFragment", "KGRingtonePlaybackServiceUtil.getRingtonePlayStatus()" + status);
		// Normalises the service status before any comparison: 3 becomes 1 and 7 becomes 5, and
		// other values pass through unchanged.
		if (status == 3)
			status = 1;
		else if (status == 3)
			status = 2;
		else if (status == 7)
			status = 5;

		for (PackRingtone ringtone : RingtoneList) {

			if (songName != null && ringtone.getPhoneRingtone() != null && songName.equals(ringtone.getPhoneRingtone().getId())) {
				// If the matching entry already holds 1, 2 or 6 and the status is the same, the
				// method returns at once. Later packs are left untouched and notifyDataSetChanged
				// is skipped. For example, loading 1 with status 1 stops here, while loading 5
				// with status 5 is rewritten and the walk goes on.
				boolean noNeed = (ringtone.getPhoneRingtone().getLoading() == 2 && status == 2) || (ringtone.getPhoneRingtone().getLoading() == 1 && status == 1)
						|| (ringtone.getPhoneRingtone().getLoading() == 6 && status == 6);
				if (noNeed) {
					return;
				}
				ringtone.getPhoneRingtone().setLoading(status);
			} else if (ringtone.getPhoneRingtone() != null) {
				// This branch reads getPhoneRingtone() again, so it runs only when the phone entry
				// is present.
				ringtone.getPhoneRingtone().setLoading(0);
			}

			// Same match-or-reset rule as for the phone entry, applied to the SMS entry of the
			// same pack, including the early return.
			if (songName != null && ringtone.getSMSRingtone() != null && songName.equals(ringtone.getSMSRingtone().getId())) {
				boolean noNeed = (ringtone.getSMSRingtone().getLoading() == 2 && status == 2) || (ringtone.getSMSRingtone().getLoading() == 1 && status == 1)
						|| (ringtone.getSMSRingtone().getLoading() == 6 && status == 6);
				if (noNeed) {
					return;
				}
				ringtone.getSMSRingtone().setLoading(status);
			} else if (ringtone.getSMSRingtone() != null) {
				ringtone.getSMSRingtone().setLoading(0);
			}

			// Same rule again for the alarm entry, so one pack can have up to three entries
			// updated in a single pass.
			if (songName != null && ringtone.getAlarmRingtone() != null && songName.equals(ringtone.getAlarmRingtone().getId())) {
				boolean noNeed = (ringtone.getAlarmRingtone().getLoading() == 2 && status == 2) || (ringtone.getAlarmRingtone().getLoading() == 1 && status == 1)
						|| (ringtone.getAlarmRingtone().getLoading() == 6 && status == 6);
				if (noNeed) {
					return;
				}
				ringtone.getAlarmRingtone().setLoading(status);
			} else if (ringtone.getAlarmRingtone() != null) {
				ringtone.getAlarmRingtone().setLoading(0);
			}

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Variant for a flat list of Ringtone items. It uses the raw service status without the 3 and
	 * 7 remapping, sets it on the item whose id matches the playing id and resets the others to 0.
	 * It keeps the same early return when 1, 2 or 6 is already set.
	 */
	protected void updateRingtoneLoading(BaseAdapter adapter, List<Ringtone> RingtoneList) {
		if (adapter == null || RingtoneList == null || RingtoneList.size() == 0) {
			return;
		}
		String songName = PlaybackServiceUtil.getPlayName();
		int status = PlaybackServiceUtil.getPlayIndex();
		Logger.logDebugTagged(logTag, "KGRingtonePlaybackServiceUtil.getRingtonePlayStatus()" + status);
		for (Ringtone ringtone : RingtoneList) {
			if (songName != null && ringtone != null && songName.equals(ringtone.getId())) {
				boolean noNeed = (ringtone.getLoading() == 2 && status == 2) || (ringtone.getLoading() == 1 && status == 1) || (ringtone.getLoading() == 6 && status == 6);
				if (noNeed) {
					return;
				}
				ringtone.setLoading(status);
			} else {
				ringtone.setLoading(0);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Message 39321 is only sent by PlaybackStateListener; the subclass decides which list to
		// refresh.
		switch (msg.what) {
			// 刷新播放状态
			case 39321:
				updatePlaybackState();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A listener lives only from onResume to onPause, so it is rebuilt here after every pause.
		if (playbackListener == null) {
			playbackListener = new PlaybackStateListener(uiHandler);
		}
		if (playbackListener != null) {
			PlaybackServiceUtil.addRemotePlayer(playbackListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (playbackListener != null) {
			// The same instance that was added is removed, then cleared so the next onResume makes
			// a new one.
			PlaybackServiceUtil.removeRemotePlayer(playbackListener);
			playbackListener = null;
		}
	}

	protected abstract void updatePlaybackState();

	/**
	 * Delegates to PlaybackServiceUtil.stopService; the registered listener is not removed here.
	 */
	protected void stopPlaybackService() {
		PlaybackServiceUtil.stopService();
	}

	/**
	 * Callback stub that turns selected playback events into UI messages. Start, pause, stop,
	 * resume, next, error and duration events are ignored. Previous, progress and completion post
	 * at once, while buffering, track and mode changes post with a 100 ms delay.
	 */
	private static class PlaybackStateListener extends IPlayStateListener.PlayStateListenerStub {

		/**
		 * Held weakly so the listener, while registered with the service, does not by itself keep
		 * the handler reachable. It stays null if the constructor got a null handler.
		 */
		private WeakReference<Handler> handlerRef;

		public PlaybackStateListener(Handler handler) {
			if (handler != null) {
				handlerRef = new WeakReference<Handler>(handler);
			}
		}

		/**
		 * Removes any pending 39321 before sending, so a burst of progress callbacks leaves at
		 * most one refresh in the queue.
		 */
		private void notifyNow() {
			if (handlerRef != null) {
				Handler handler = handlerRef.get();
				handler.removeMessages(39321);
				handler.sendEmptyMessage(39321);
			}
		}

		/**
		 * Replaces any pending 39321 with one due 100 ms later. Each new buffering, track or mode
		 * event pushes the refresh back, so a burst ends in a single refresh.
		 */
		private void notifyDelayed() {
			if (handlerRef != null) {
				Handler handler = handlerRef.get();
				handler.removeMessages(39321);
				handler.sendEmptyMessageDelayed(39321, 100L);
			}
		}

		@Override
		public void onPlayStart() throws RemoteException {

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

		}

		@Override
		public void onPlayPrevious() throws RemoteException {
			notifyNow();
		}

		@Override
		public void onPlayError() throws RemoteException {
		}

		@Override
		public void onProgressChanged(int process, int total) throws RemoteException {
			notifyNow();
		}

		@Override
		public void onDurationChanged(int process, int total) throws RemoteException {

		}

		@Override
		public void onBufferingUpdate(int what, int extra) throws RemoteException {
			notifyDelayed();
		}

		@Override
		public void onTrackChanged(int index, int total, String id) throws RemoteException {
			notifyDelayed();
		}

		@Override
		public void onPlayComplete() throws RemoteException {
			notifyNow();
		}

		@Override
		public void onModeChanged(int mode) throws RemoteException {
			notifyDelayed();
		}
	}

}
