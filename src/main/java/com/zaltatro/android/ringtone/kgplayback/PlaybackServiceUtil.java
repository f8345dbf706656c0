/*
 * Exposes static calls for a remote IRingtonePlaybackService and holds playback requests and
 * listeners until a binding exists. bindPlaybackService starts and binds the service, and
 * PlaybackConnection stores the proxy. In the local process it then runs restoreStateOnConnect,
 * which sends the held ringtone, indexed list, plain list and listener registrations. Most public
 * calls first go through isServiceReady, which rebinds when needed and returns the bound flag;
 * when that flag is false, the request is kept in a pending field or dropped. All state is static,
 * shared by every caller in the process, and read and written without locking.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.android.ringtone.GlobalPreference.provider.PreferenceCache;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlaybackServiceUtil {
	
	/**
	 * Proxy set by onServiceConnected and cleared by unbindPlaybackService; callers that reach it
	 * while it is null end in their catch blocks.
	 */
	private static IRingtonePlaybackService service = null;
	private static Context appContext = null;

	/**
	 * True from onServiceConnected until a disconnect or unbind; isServiceReady may also force it
	 * false.
	 */
	private static boolean bound = false;
	/**
	 * True from a bind request until the connection arrives or the bind fails; while set,
	 * bindPlaybackService does not call bindService again.
	 */
	private static boolean connecting = false;

	/**
	 * Created lazily and reused by later binds; onServiceDisconnected nulls it, so the next bind
	 * builds a new one.
	 */
	private static ServiceConnection connection = null;
	public static boolean debugEnabled = false;
	/** Set by the mini play bar while the service plays what the bar shows. */
	public static boolean servicePlaying = false;

	/**
	 * Listeners already registered with the service, each kept once; restoreStateOnConnect
	 * registers them again on each connect.
	 */
	private static List<IPlayStateListener> remotePlayers = new ArrayList<IPlayStateListener>();
    /**
     * Listeners added while the service was not ready; restoreStateOnConnect registers them and
     * moves them into remotePlayers.
     */
    private static List<IPlayStateListener> pendingRemotePlayers = new ArrayList<IPlayStateListener>();

    /** held until the service is bound **/
    private static Ringtone pendingRingtone = null; 
    /**
     * List and start index held by setPendingListAt until the service connects; a newer call
     * replaces both.
     */
    private static List<SimpleRingtone> pendingIndexedList = null;
    private static int pendingListIndex = 0;
    
    /**
     * Plain list held by setPendingList until the service connects; a newer call replaces it.
     */
    private static List<SimpleRingtone> pendingList = null;

    private static List<IMiniBarNotifyInterface> playListeners = new ArrayList<IMiniBarNotifyInterface>();
	/**
	 * Binder callbacks for the playback service; one instance is shared through the connection
	 * field.
	 */
	public static class PlaybackConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {

			service = IRingtonePlaybackService.Stub.asInterface(binder);
			bound = true;
			connecting = false;
			// State is replayed only in the local process, so callbacks and held requests are not
			// sent twice from other processes.
			if(MultiProcessApplication.isLocalProcess()){
				try {
					restoreStateOnConnect(binder);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			if (appContext != null) {
				// Broadcasts only while a context from bindPlaybackService is still held, so
				// nothing is sent after unbind.
				appContext.sendBroadcast(new Intent("RingtonePlaybackServiceUtil.connected.action"));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bound = false;
			connecting = false;
			// Dropping the connection makes the next bindPlaybackService create a fresh one.
			connection = null;
		}

	}

	/**
	 * bind a RingtonePlaybackService
	 * 
	 * @param context
	 *            the context bind the service
	 * @return the result of bindService, or the current bound state
	 */
	public static boolean bindPlaybackService(Context context) {
		try {
			// Both early returns give the current bound flag, so a caller that arrives while a
			// connect is pending gets false.
			if (bound) {
				return bound;
			}
			if (connecting) {
				return bound;
			}
			// Set before bindService so that nested calls made during the bind do not bind again.
			connecting = true;
			appContext = context;
			Intent intent = new Intent(context, RingtonePlaybackService.class);

			// Starting the service is needed because bindService with flags 0 does not create it;
			// a started service also keeps running after unbind.
			context.startService(intent);

			if (null == connection) {
				connection = new PlaybackConnection();
			}
			boolean result = context.bindService(intent, connection, 0);
			// A refused bind clears connecting so a later call can retry.
			if (!result) {
				connecting = false;
			} else if (null != service && service.asBinder().isBinderAlive()) {
				// The connection is already bound, so onServiceConnected is not delivered again.
				connection.onServiceConnected(null, service.asBinder());
			}
			return result;

		} catch (Exception e) {
			// Any failure clears connecting so later calls can retry, and the method returns the
			// unchanged bound flag.
			connecting = false;
		} catch (Error e) {
			connecting = false;
		}
		return bound;
	}

	/**
	 * @param context
	 *            the context that bound the service
	 * @see bindPlaybackService(Context context)
	 */
	public static void unbindPlaybackService(Context context) {
		// The service proxy and flags are reset even when no connection exists, so the next call
		// binds from scratch.
		if (null != connection) {
			context.unbindService(connection);
		}
		appContext = null;
		bound = false;
		connecting = false;
		service = null;

		if (null != pendingRemotePlayers) {
			pendingRemotePlayers.clear();
		}
	}

	// Pushes preferences and any pending callbacks and playback requests
	// to the freshly bound service
	private static void restoreStateOnConnect(IBinder binder) throws RemoteException {
		if (service != null) {
			PreferenceCache.setLocalCallback(service.getAudioEffect());
			Logger.logDebugTagged("RingtonePlaybackServiceUtil", "PreferencesHolder.setBackPref");
			service.setAudioEffect(MultiProcessApplication.getApplicationWrapper().getPreference());
			Logger.logDebugTagged("RingtonePlaybackServiceUtil","PreferencesHolder.setPreferenceFore");
			// When listeners are waiting, both the waiting and the known ones are registered, and
			// then the waiting ones join the known set.
			if (pendingRemotePlayers != null && pendingRemotePlayers.size() > 0) {
				try {
					for (IPlayStateListener c : pendingRemotePlayers) {
						service.registerCallback(c);
					}
					// Pending callbacks join the remembered set, and the callbacks that were
					// registered before are registered again here.
					for (IPlayStateListener c : remotePlayers) {
						service.registerCallback(c);
					}
					remotePlayers.addAll(pendingRemotePlayers);
					pendingRemotePlayers.clear();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (remotePlayers != null && remotePlayers.size() > 0) {
				try {
					for (IPlayStateListener c : remotePlayers) {
						service.registerCallback(c);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if(pendingRingtone != null) {
				try {
					// Held ringtones are played with empty stat strings because the originals are
					// not kept.
					service.playRingtone(pendingRingtone.converToSimpleRingtone(), "", "");
					pendingRingtone = null;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if(pendingIndexedList != null) {
				try {
					service.appendPlaylist(pendingIndexedList, pendingListIndex);
					// the list starts at its index (the service's seekTo plays that entry)
					service.seekTo(pendingListIndex);
					pendingIndexedList = null;
					pendingListIndex = 0;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if(pendingList != null) {
				try {
					service.setPlaylist(pendingList);
					pendingList = null;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the call fails, including when no service is bound.
	 */
	public static List<SimpleRingtone> getPlaylistSnapshot() {
		List<SimpleRingtone> re = null;
		try {
			re = service.getPlaylist();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	public static void addSimpleRingtone(SimpleRingtone ringtone) {
		try {
			service.removeFromPlaylist(ringtone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeSimpleRingtone(SimpleRingtone ringtone) {
		try {
			service.preloadRingtone(ringtone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the service is ready, the listener is registered at once and remembered; otherwise it
	 * is held unless it is already known.
	 */
	public static void addRemotePlayer(IPlayStateListener player) {
		if (isServiceReady()) {
			try {
				service.registerCallback(player);
				if (!remotePlayers.contains(player)) {
					remotePlayers.add(player);
				}
				if (null != pendingRemotePlayers) {
					pendingRemotePlayers.clear();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (!remotePlayers.contains(player)) {
				pendingRemotePlayers.add(player);
			}
		}

	}

	public static boolean isBound() {
		return bound;
	}

	/**
	 * Reports ready only when a proxy exists and isBuffering returns true; otherwise it sets bound
	 * to false and starts a bind. Example: the proxy is alive but not buffering, so bound becomes
	 * false and bindService succeeds. Because the proxy is alive, onServiceConnected is called
	 * directly, which sets bound back to true, so the method returns true. With a null proxy the
	 * bind is only requested and the method returns false. A DeadObjectException also rebinds;
	 * other RemoteExceptions only clear bound.
	 */
	private static boolean isServiceReady() {
		try {
			if (null != service && service.isBuffering()) {
				if (!bound) {
					bindPlaybackService(KGRingApplication.getMyApplication().getApplication().getBaseContext());
				}
			} else {
				bound = false;
				
				bindPlaybackService(KGRingApplication.getMyApplication().getApplication().getBaseContext());
			}
		} catch (DeadObjectException e) {
			bound = false;
			bindPlaybackService(KGRingApplication.getMyApplication().getApplication().getBaseContext());

			e.printStackTrace();
		} catch (RemoteException e) {
			bound = false;
			e.printStackTrace();
		}
		return bound;
	}

	/**
	 * Whether we're waiting for the service to connect
	 * 
	 */
	public static boolean isConnecting() {
		return connecting;
	}

	/**
	 * Plays now when ready; otherwise holds the ringtone, replacing any earlier one, and the stat
	 * strings are lost.
	 */
	public static void addRingtoneStats(Ringtone ringtone, String primary, String secondary) {
		if (isServiceReady()) {
			try {
				service.playRingtone(ringtone.converToSimpleRingtone(), primary, secondary);
				pendingRingtone = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			pendingRingtone = ringtone;
		}
	}

	public static void pausePlayback() {

		if (isServiceReady()) {
			try {
				service.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void resumePlayback() {

		if (isServiceReady()) {
			try {
				service.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both branches convert every item; the list is sent now or held, replacing any earlier held
	 * list.
	 */
	public static void setPendingList(List<Ringtone> items) {
		if (isServiceReady()) {
			try {
				List<SimpleRingtone> srcList = new ArrayList<SimpleRingtone>();
				for (Ringtone rankInfo : items) {
					srcList.add(rankInfo.converToSimpleRingtone());
				}
				service.setPlaylist(srcList);
				pendingList = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			List<SimpleRingtone> srcList = new ArrayList<SimpleRingtone>();
			for (Ringtone rankInfo : items) {
				srcList.add(rankInfo.converToSimpleRingtone());
			}
			pendingList = srcList;
		}
	}
	
	/**
	 * Sends the list with its start index to the service, or keeps it until the service is bound.
	 */
	public static void setPendingListAt(List<Ringtone> items, int index) {
		EventHelper.postCode(55);
		if (isServiceReady()) {
			try {
				List<SimpleRingtone> srcList = new ArrayList<SimpleRingtone>();
				for (Ringtone rankInfo : items) {
					srcList.add(rankInfo.converToSimpleRingtone());
				}
				// The list goes in with its start index, then seekTo moves playback to that entry.
				service.appendPlaylist(srcList, index);
				service.seekTo(index);
				pendingIndexedList = null;
				pendingListIndex = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			List<SimpleRingtone> srcList = new ArrayList<SimpleRingtone>();
			for (Ringtone rankInfo : items) {
				srcList.add(rankInfo.converToSimpleRingtone());
			}
			pendingIndexedList = srcList;
			pendingListIndex = index;
		}
	}
	
	
	/**
	 * Returns the service's checkRingtone answer for the given count and boundary ids; returns
	 * false when the service is not ready or the call fails. RingPlayDataManager uses this to
	 * decide whether to send only the extra items.
	 */
	public static boolean addPlayRecord(int size, String firstId, String lastId) {
		if (isServiceReady()) {
			try {
				return service.checkRingtone(size, firstId, lastId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public static int getPlayCount() {
		if (isServiceReady()) {
			try {
				return service.getSessionId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Returns -1 when the service is unavailable, which is distinct from any valid position.
	 */
	public static int getPlayIndex() {
		if (isServiceReady()) {
			try {
				return service.getPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Returns an empty string when the service is unavailable.
	 */
	public static String getPlayName() {
		if (isServiceReady()) {
			try {
				return service.getCurrentPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public static boolean isPlayingNow() {
		if (isServiceReady()) {
			try {
				return service.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * When the service is not ready nothing changes, so the listener stays in both lists.
	 */
	public static void removeRemotePlayer(IPlayStateListener player) {
		if (isServiceReady()) {
			try {
				service.unregisterCallback(player);
				if (null != remotePlayers) {
					if (remotePlayers.contains(player)) {
						remotePlayers.remove(player);
					}
				}

				if (null != pendingRemotePlayers && pendingRemotePlayers.contains(player)) {
					pendingRemotePlayers.remove(player);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isServicePlaying() {
		if (isServiceReady()) {

			try {
				return service.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	
	/**
	 * Failures are swallowed without logging.
	 */
	public static void sendStat(String primary, String secondary) {
		if(PlaybackServiceUtil.isServiceReady()){
			try {
				if(null != service) {
					service.saveRingtone(primary, secondary);
				}
				return;
			} catch (Exception e) {
			}
		}
	}

	public static void sendStatEvent(IConvertListener listener) {
		if(PlaybackServiceUtil.isServiceReady()){
			try {
				if(null != service) {
					service.setOnStateListener(listener);
				}
				return;
			} catch (Exception e) {
			}
		}
	}

	public static void stopService() {
		if(PlaybackServiceUtil.isServiceReady()){
			try {
				if(null != service) {
					service.toggleRepeat();
				}
				return;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Unlike addRingtoneStats, nothing is held when the service is not ready, so the request is
	 * lost.
	 */
	public static void addRingtoneStatsNow(Ringtone ringtone, String primary, String secondary) {
		if (isServiceReady()) {
			try {
				if(service != null) {
					service.shareRingtone(ringtone.converToSimpleRingtone(), primary, secondary);
					pendingRingtone = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static SimpleRingtone getCurrentSimpleRingtone() {
		if (isServiceReady()) {
			try {
				return service.getCurrentRingtone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * The listener is remembered in both branches but is passed to the service only when it is
	 * ready.
	 */
	public static void addPlayListener(IMiniBarNotifyInterface _notify, int selfInt) {
        if(isServiceReady()){
            try {
            	if(null != service){
            		service.addListener(_notify, selfInt);
            	}
                if(!playListeners.contains(_notify)){
                    playListeners.add(_notify);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        } else {
            if(!playListeners.contains(_notify)){
                playListeners.add(_notify);
            }
        }
    }
	
	public static float getPlayProgress() {
		float res = 0;
		try{
			if(null != service){
				res = service.getVolumeLevel();
			}
		}catch (Exception e) {
			
		}
		return res;
	}

	public static void setPrefString(String url) {
		try {
			if (null != service) {
				service.setDataSource(url);
			}
		} catch (Exception e) {
		}
	}

}
