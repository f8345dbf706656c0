/*
 * Long-lived playback service that owns the singleton ringtone player manager and the media
 * converter manager and exposes both to clients through the IRingtonePlaybackService binder. Its
 * lifetime is governed by a 60-second self-stop timer that onStartCommand arms and that binding
 * cancels; unbinding stops the service at once when nothing is playing. Notification-bar actions
 * and headset unplug arrive through a broadcast receiver, and call-state changes arrive through a
 * phone listener; all of them drive the player manager. The player manager calls back into onStop
 * and onStateChanged, which auto-advance the playlist and keep the playback notification in step.
 * Most binder methods delegate inside try/catch and return a default value when the call fails.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.GlobalPreference.provider.PreferenceCache;
import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.kgplayback.manager.EventLogger;
import com.zaltatro.android.ringtone.kgplayback.manager.KGRingtonePlayerManager;
import com.zaltatro.android.ringtone.kgplayback.manager.MediaConverterManager;
import com.zaltatro.android.ringtone.kgplayback.manager.PlaybackStopListener;
import com.zaltatro.android.ringtone.kgplayback.manager.PlayerStateListener;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.notification.RingtoneNotification;
import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.framework.component.api.IPreference;

import java.util.List;

public class RingtonePlaybackService extends Service implements PlaybackStopListener,PlayerStateListener {

    private final String logTag=RingtonePlaybackService.class.getSimpleName();
    /**
     * Tracks whether any client is bound; the delayed stop in stopHandler and onUnbind read it to
     * decide whether stopping is allowed.
     */
    private boolean bound = false;
    /**
     * Holds the id from the latest onStartCommand so stopSelf(startId) only succeeds if no newer
     * start request has arrived; it stays -1 if the service was only bound.
     */
    private int startId = -1;
    /**
     * Static because it holds the process-wide singleton; every service instance shares the same
     * player.
     */
    private static KGRingtonePlayerManager playerManager;
    private MediaConverterManager playlistManager;
    /**
     * Created lazily on the first onStateChanged, so it is null until the player reports a state
     * change; the receiver's close branch checks for that.
     */
    private RingtoneNotification notificationController;
    private TelephonyManager telephonyManager;
    /**
     * Obtained once in onCreate and handed unchanged to clients by getAudioEffect.
     */
    private IPreference appWrapper = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebugTagged(logTag, "RingtonePlaybackService服务onCreate");
        playerManager = KGRingtonePlayerManager.getInstance();
        // Registering this service as both listeners is what routes end-of-playback to onStop and
        // player changes to onStateChanged.
        playerManager.setStopListener(this);
        playerManager.setStateListener(this);
        playlistManager=MediaConverterManager.getInstance();
        appWrapper = MultiProcessApplication.getApplicationWrapper().getPreference();
        telephonyManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Routes call-state changes to phoneListener so that incoming and active calls stop
        // playback; onDestroy unregisters it with LISTEN_NONE.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {
            //注册广播接收器接收通知栏操作的广播
            IntentFilter mFilter=new IntentFilter();
            mFilter.addAction("com.zaltatro.android.movecall.music.click_action");
            mFilter.addAction("com.zaltatro.android.movecall.music.click_action_pause");
            mFilter.addAction("com.zaltatro.android.movecall.music.click_action_pre");
            mFilter.addAction("com.zaltatro.android.movecall.music.click_action_close");
            mFilter.addAction("com.zaltatro.android.movecall.music.mini.click_action_close");
            mFilter.addAction("com.zaltatro.android.movecall.music.mini.click_action_pause");
            mFilter.addAction("com.zaltatro.android.movecall.music.mini.click_action_next");
            mFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY); // 监听耳机拨出状态

            // A failure here is only logged, so the service keeps running without notification
            // controls; onDestroy's unregister is guarded for the same case.
            registerReceiver(actionReceiver, mFilter);

        }catch(Exception e){
            e.printStackTrace();
        }catch(Error e1){
            e1.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebugTagged(logTag, "RingtonePlaybackService服务onBind");
        // Cancels a pending 60-second stop so that a client binding within that window keeps the
        // service alive.
        stopHandler.removeCallbacksAndMessages(null);
        bound = true;
        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logDebugTagged("infox", "InternalPlaybackService服务onUnbind");

        // 如果没有播放的，就关闭这个service。
        bound = false;
        // A service left playing after the last client unbinds keeps running; it is stopped later
        // by the timer or by another unbind.
        if (!getPlayerManager().isPlaying()) {
            stopSelf(startId);
        }
        // Returning true makes the system call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Mirrors onBind: a rebind must also cancel a pending delayed stop.
        stopHandler.removeCallbacksAndMessages(null);
        bound = true;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            Logger.logDebugTagged(logTag, "RingtonePlaybackService服务onStartCommand intent=null");
        }
        // Each start restarts the countdown: earlier stop messages are removed and a new one is
        // queued for 60000 ms later.
        this.startId = startId;
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.removeCallbacksAndMessages(null);
        Message msg = stopHandler.obtainMessage();
        // Delay 60 seconds
        stopHandler.sendMessageDelayed(msg, 60000L);

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand can receive the null intent logged above.
        return Service.START_STICKY;
    }
    
    public KGRingtonePlayerManager getPlayerManager(){
        return playerManager;
    }
    
    public MediaConverterManager getPlaylistManager() {
        return playlistManager;
    }
    /**
     * Created during field initialization, so it runs on the thread that constructs the service,
     * normally the main thread. The message carries no data; when it fires the service stops only
     * if no client is bound at that moment.
     */
    private final Handler stopHandler =new Handler() {

        public void handleMessage(Message msg) {
            if (!bound) {
                stopSelf(startId);
            }
        }
    };

    // registered in onCreate; unregistered in onDestroy
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch maps one broadcast action to a player call. Full-bar and mini-bar
            // variants share the player logic, but only full-bar actions log analytics events.
            final String action = intent.getAction();
            if (action == null) {
                return;
            } else if ("com.zaltatro.android.movecall.music.click_action_pause".equals(action)
                    || "com.zaltatro.android.movecall.music.mini.click_action_pause".equals(action)) {
                // The pause actions act as a toggle: a playing ringtone is stopped, otherwise
                // play() resumes or starts.
                if (getPlayerManager().isPlaying()) {
                    getPlayerManager().stop();
                    if("com.zaltatro.android.movecall.music.click_action_pause".equals(action))
                        EventLogger.logEvent(RingtonePlaybackService.this,"V372_playbar_stop_click");
                } else
                {
                    getPlayerManager().play();
                    if("com.zaltatro.android.movecall.music.click_action_pause".equals(action))
                        EventLogger.logEvent(RingtonePlaybackService.this,"V372_playbar_play_click");
                }
            } else if ("com.zaltatro.android.movecall.music.click_action".equals(action)
                    || "com.zaltatro.android.movecall.music.mini.click_action_next".equals(action)) {
                getPlayerManager().playNext();
                if("com.zaltatro.android.movecall.music.click_action".equals(action)) {
                    Logger.logDebugTagged("debug", "通知栏点击--->下一首");
                    EventLogger.logEvent(RingtonePlaybackService.this,"V372_playbar_next_click");
                }
            } else if ("com.zaltatro.android.movecall.music.click_action_pre".equals(action)) {
                Logger.logDebugTagged("debug", "通知栏点击--->上一首");
                getPlayerManager().playPrevious();
                EventLogger.logEvent(RingtonePlaybackService.this,"V372_playbar_last_click");
            } else if ("com.zaltatro.android.movecall.music.click_action_close".equals(action)) {
                try {
                    // When playing, the close action sets the foreground-stopped flag before
                    // stopping. If the stop leads to onStateChanged, that call sees the flag and
                    // cancels the notification instead of updating it.
                    if (notificationController != null
                            && getPlayerManager().isPlaying()) {
                        notificationController.setForegroundStopped(true);
                        getPlayerManager().stop();
                    } else if (notificationController != null) {
                        // When nothing is playing, the notification is removed directly because no
                        // later state change would remove it.
                        notificationController.pauseForeground();
                        notificationController.cancelNotification();
                    }
                    EventLogger.logEvent(RingtonePlaybackService.this,"V372_playbar_close_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.zaltatro.android.movecall.music.mini.click_action_close".equals(action)) {
                if (getPlayerManager().isPlaying()) {
                    getPlayerManager().stop();
                }
            }else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (getPlayerManager().isPlaying()) {
                    // Headphone unplug uses stopPlayback rather than stop, unlike the notification
                    // stop actions.
                    getPlayerManager().stopPlayback();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreate failed before the telephony service was obtained.
        if(telephonyManager!=null){
            try {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }


    private PhoneStateListener phoneListener=new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Playback is stopped when a call rings or goes off-hook; returning to idle does not
            // resume it. Exceptions are swallowed so a player failure cannot break call-state
            // delivery.
            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        getPlayerManager().stopPlayback();
                    }catch(Exception e){

                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        getPlayerManager().stopPlayback();
                    }catch(Exception e){

                    }
                    break;
            }
        }
    };

    /**
     * Remote interface handed out by onBind. Most methods forward to the player manager or the
     * converter manager and swallow exceptions, returning a default such as 0, "" or false.
     */
    private IRingtonePlaybackService.Stub binder = new IRingtonePlaybackService.Stub() {

        public void playRingtone(
                SimpleRingtone ringtone, String preCmd, String fileTag) throws RemoteException {
            try {
                getPlayerManager().playRingtoneFrom(ringtone,preCmd,fileTag);
            } catch (Exception e) {
            }
        }

        public void start() throws RemoteException {
            try {
                getPlayerManager().play();
            } catch (Exception e) {
            }
        }
        
        public void pause() throws RemoteException {
            try {
                getPlayerManager().pause();
            } catch (Exception e) {
            }
        }

        public void stop() throws RemoteException {
            try {
                getPlayerManager().stopPlayback();
            } catch (Exception e) {
            }
        }

        public void release() throws RemoteException {
            try {
                getPlayerManager().releasePlayer();
            } catch (Exception e) {
            }
        }

        public void setVolume(float volume) throws RemoteException {
            try {
                getPlayerManager().setVolume(volume);
            } catch (Exception e) {
            }
        }

        public int getPosition() throws RemoteException {
            try {
                // Reports getPlayStatus from the player manager; 0 is returned when that call
                // throws.
                return getPlayerManager().getPlayStatus();
            } catch (Exception e) {
            }
            return 0;
        }

        public String getCurrentPath() throws RemoteException {
            try {
                // Returns the manager's current id, or "" when the call fails.
                return getPlayerManager().getCurrentId();
            } catch (Exception e) {
            }
            return "";
        }

        public boolean enqueue(SimpleRingtone ringtone)
                throws RemoteException {
            boolean result = false;
            try {
                // Returns whether the given ringtone is the manager's current one; nothing is
                // added to any queue here.
                result = getPlayerManager().isCurrent(ringtone);
            } catch (Exception e) {
            }

            return result;
        }

        public boolean isPlaying() throws RemoteException {
            boolean result = false;
            try {
                result = getPlayerManager().isPlaying();
            } catch (Exception e) {}

            return result;
        }

        @Override
        public void registerCallback(IPlayStateListener callback) throws RemoteException {
            if (callback == null) {
                return;
            }
            try {
                // Listeners registered here are kept by the player manager through addListener2,
                // separate from the mini-bar callbacks registered by addListener.
                getPlayerManager().addListener2(callback);
            } catch (Exception e) {
            }
        }

        @Override
        public void unregisterCallback(IPlayStateListener callback)
                throws RemoteException {
            if (callback == null) {
                return;
            }
            try {
                getPlayerManager().removeListener2(callback);
            } catch (Exception e) {
            }
        }

        
        
        @Override
        public void clearPlaylist() throws RemoteException {
            try{
                getPlayerManager().clearPlaylist();
            } catch (Exception e) {
            }
        }

        @Override
        public void insertPlaylist(
                List<SimpleRingtone> list, int pos)
                throws RemoteException {
            try{
                // Delegates to setPlaylist with a start position; appendPlaylist below uses
                // setPlaylistCopy instead, and setPlaylist uses the manager's appendPlaylist.
                getPlayerManager().setPlaylist(list,pos);
            } catch (Exception e) {
            }
        }

        @Override
        public void appendPlaylist(
                List<SimpleRingtone> list, int pos)
                throws RemoteException {
            try{
                getPlayerManager().setPlaylistCopy(list,pos);
            } catch (Exception e) {
            }
        }

        @Override
        public List<SimpleRingtone> getPlaylist() throws RemoteException {
            // Not wrapped in try/catch, so exceptions from the manager are not swallowed here.
            return getPlayerManager().getPlaylist();
        }

        @Override
        public int getSessionId() throws RemoteException {
            try{
                // Returns the playlist size from the player manager, or 0 on failure.
                return getPlayerManager().getPlaylistSize();
            } catch (Exception e) {
            }
            return 0;
        }
        
        @Override
        public void setPlaylist(List<SimpleRingtone> list) throws RemoteException {
            try{
                getPlayerManager().appendPlaylist(list);
            } catch (Exception e) {
            }
        }

        @Override
        public void removeFromPlaylist(SimpleRingtone ringtone) throws RemoteException {
            try{
                // Forwards to updateCollectInList on the player manager.
                getPlayerManager().updateCollectInList(ringtone);
            }catch(Exception e){
                
            }
        }

        @Override
        public void preloadRingtone(SimpleRingtone ringtone) throws RemoteException {
            try{
                // Forwards to updateCollect on the player manager; nothing is loaded here.
                getPlayerManager().updateCollect(ringtone);
            }catch(Exception e){
                
            }
        }

        @Override
        public void next() throws RemoteException {
            try{
                getPlayerManager().playNext();
            }catch(Exception e){
                
            }
        }

        @Override
        public void previous() throws RemoteException {
            try{
                getPlayerManager().playPrevious();
            }catch(Exception e){
                
            }
        }


        @Override
        public void seekTo(int ringtoneIndex) throws RemoteException {
            try{
                // The argument is treated as a playlist index and passed to playAt, not as a time
                // position.
                getPlayerManager().playAt(ringtoneIndex);
            }catch(Exception e){
                
            }
            
        }

       


        @Override
        public IPreference getAudioEffect() throws RemoteException {
            // Returns the preference object captured in onCreate.
            return appWrapper;
        }

        @Override
        public void setAudioEffect(IPreference effectPreference) throws RemoteException {
            try {
                // Stores the client's preference object as the PreferenceCache service callback.
                PreferenceCache.setServiceCallback(effectPreference);
            } catch (Exception e) {
            }
        }

        @Override
        public boolean checkRingtone(int index, String title, String path) throws RemoteException
        {
            try{
                // Delegates to isPlaylistBounds and returns false if the manager throws.
                return getPlayerManager().isPlaylistBounds(index,title,path);
            }catch (Exception e) {

            }
            return false;
        }

        @Override
        public void saveRingtone(String title, String path) throws RemoteException
        {
            try {
                // These conversion methods use the converter manager instead of the player
                // manager.
                getPlaylistManager().startPcmConvert(title, path);
            } catch (Exception e) {

            }
        }


        @Override
        public void exportRingtone(String titleSrc, String titleDest,int startPos, int endPos,int convertFlag) throws RemoteException
        {
            try {
                // Passes the source and destination titles, the start and end positions and the
                // flag unchanged to startConvert.
                getPlaylistManager().startConvert(titleSrc,titleDest,startPos,endPos,convertFlag);
            } catch (Exception e) {

            }
        }

        @Override
        public void toggleShuffle() throws RemoteException
        {
            try {
                // Cancels the converter's running conversion.
                getPlaylistManager().cancelConvert();
            } catch (Exception e) {

            }
        }

        @Override
        public void toggleRepeat() throws RemoteException
        {
            try {
                // Releases the converter manager.
                getPlaylistManager().release();
            } catch (Exception e) {

            }
        }

        @Override
        public void setOnStateListener(IConvertListener listener) throws RemoteException
        {
            try {
                // Installs the client's listener as the converter manager's callback.
                getPlaylistManager().setCallback(listener);
            } catch (Exception e) {

            }
        }

        @Override
        public void shareRingtone(SimpleRingtone source,String preCmd,String fileTag) throws RemoteException
        {
            try {
                // Only when no ringtone is current is the source stored as pending, after which
                // listeners are told playback is paused; otherwise the call does nothing.
                if (getPlayerManager().getCurrentRingtone() == null) {
                    getPlayerManager().setPendingSource(source,preCmd,fileTag);
                    getPlayerManager().notifyPaused();
                }

            } catch (Exception e) {

            }
        }

        @Override
        public SimpleRingtone getCurrentRingtone() throws RemoteException
        {
            // Unlike most binder methods, this method and the rest down to setDataSource have no
            // try/catch.
            return  getPlayerManager().getCurrentRingtone();
        }

        @Override
        public void addListener(IMiniBarNotifyInterface callback,int type) throws RemoteException
        {
            // The type argument is passed through to the manager's registerCallback along with the
            // mini-bar callback.
            getPlayerManager().registerCallback(callback,type);
        }

        @Override
        public void removeListener(IMiniBarNotifyInterface callback,int type) throws RemoteException
        {
            getPlayerManager().unregisterCallback(callback,type);
        }

        @Override
        public float getVolumeLevel() throws RemoteException
        {
            // Returns the manager's getProgress value as a float.
            return  getPlayerManager().getProgress();
        }

        @Override
        public void setDataSource(String path) throws RemoteException
        {
            // The path is used as an id to remove from the manager.
            getPlayerManager().removeById(path);
        }

        @Override
        public boolean isBuffering() throws RemoteException {
            // keepAlive returns true unconditionally, so this method always reports true.
            return keepAlive();
        }

    };

    /**
     * Called by the player manager through the stop listener registered in onCreate.
     */
    @Override
    public void onStop() {
        // Auto-advance happens only when both the continuous play preference and the global isPlayNext
        // flag are true.
        if(RingtoneGlobalPreferences.getInstance().isContinuousPlay()) {
            if (CommonApplication.isPlayNext) {
                getPlayerManager().playNext();
            }
        }
    }

    @Override
    public void onStateChanged() {
        // The current ringtone may be null; it is passed to updateForRingtone unchanged.
        SimpleRingtone simpleRingtone = getPlayerManager().getCurrentRingtone();
        RingtoneGlobalPreferences.getInstance().isContinuousPlay();
        if (notificationController == null) {
            notificationController = new RingtoneNotification(this);
        }

        // When the close action has set the foreground-stopped flag, the notification is removed
        // and the flag is cleared, so the next state change shows it again through
        // updateForRingtone.
        if (isNotificationShowing()) {
            notificationController.pauseForeground();
            notificationController.cancelNotification();
            notificationController.setForegroundStopped(false);
        } else {
            notificationController.updateForRingtone(simpleRingtone);
        }
    }

    /**
     * Returns the controller's foreground-stopped flag, and false while no controller exists yet.
     */
    public boolean isNotificationShowing() {
        if(notificationController != null) {
            return notificationController.isForegroundStopped();
        }else{
            return false;
        }
    }

    public boolean keepAlive() {
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app's task away stops playback; the service itself is left running.
        super.onTaskRemoved(rootIntent);
        try {
            getPlayerManager().stopPlayback();
        }catch(Exception e){

        }
    }
}
