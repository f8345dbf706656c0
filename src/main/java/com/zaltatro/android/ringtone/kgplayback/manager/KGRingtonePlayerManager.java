/*
 * Singleton ringtone player on top of BasePlayerManager. It turns a ringtone into a local file
 * path or a network URL, plays it, and moves through a playlist by index. playRingtone is the
 * shared entry point: it reports stats for the ringtone being replaced, resets the player, looks
 * for a local copy, and either prepares that copy or first asks CloudUrlManager for a URL. After
 * preparation, a Timer task sends position-over-duration fractions to mini-bar callbacks
 * registered by id. Stop, completion and error cancel that task, every setDataSource requests
 * audio focus, and losing audio focus stops playback.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.kgplayback.IMiniBarNotifyInterface;
import com.zaltatro.android.ringtone.kgplayback.IPlayStateListener;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.statistic.StatisticReporter;
import com.zaltatro.android.ringtone.util.StoragePaths;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class KGRingtonePlayerManager extends BasePlayerManager {
    private Context context;
    private SimpleRingtone currentRingtone;
    private CopyOnWriteArrayList<SimpleRingtone> playlist;
    /**
     * Index in the playlist of the ringtone last started from it. playNext trusts this index only
     * while the entry at that index still has the current ringtone's id.
     */
    private int playlistIndex;
    private String playAddress;
    private String localPath;
    private boolean ringtoneActive = false;
    private long startTime;
    private long playStartTime;
    /**
     * Set when playAddress is not a local path. onError retries only in that case.
     */
    private boolean isNetPlay = false;
    private byte[] lock = new byte[0];
    private SimpleRingtone lastRingtone;
    private String lastId = "";
    private String fromPage;
    private String fromTag;
    public static KGRingtonePlayerManager instance;
    /**
     * Mini-bar listeners keyed by the caller's id. The progress task reads them on the Timer
     * thread, and the play, stop and error paths also read them.
     */
    private static HashMap<Integer, IMiniBarNotifyInterface> callbacks;
    /**
     * Last fraction sent to the callbacks: 0 after stop or skip, 1 after completion.
     */
    float progress;
    private AudioFocusListener audioFocusListener;
    private AudioManager audioManager;
    private boolean audioFocusHeld = false;
    private Timer timer;
    TimerTask progressTask;

    /**
     * Creates the shared instance lazily. The second null check inside the lock stops two racing
     * threads from each building one.
     */
    public static KGRingtonePlayerManager getInstance() {
        if (instance == null) {
            synchronized (KGRingtonePlayerManager.class) {
                if (instance == null) {
                    instance = new KGRingtonePlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Assigns a new static callback map, so callbacks registered on any earlier instance are
     * dropped. The single Timer created here runs every progress task.
     */
    public KGRingtonePlayerManager() {
        context = MultiProcessApplication.getContext();
        callbacks = new HashMap<>();
        timer = new Timer();
    }

    private boolean hasCurrentRingtone() {
        return currentRingtone != null;
    }

    /**
     * Goes through playRingtone again, for example after setPendingSource has staged a ringtone.
     * It does nothing when no ringtone is current.
     */
    @Override
    public void play() {
        Logger.logDebugTagged("KGRingtonePlayerManager", "play");
        if (currentRingtone != null) {
            playRingtone(currentRingtone);
        }
    }

    @Override
    protected void onPrepared() {
        Logger.logDebugTagged("KGRingtonePlayerManager", "onPrepared");
        super.onPrepared();
        ApmReporter.reportWithInt(ApmEvent.ringPlay, -2);
        // The timestamp is taken after the start attempt, so it marks the point when playback
        // could begin.
        playIfReady();
        playStartTime = System.currentTimeMillis();

        // pushes the playback progress to the registered callbacks every 300 ms
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Fraction from 0 to 1; for example, 4500 ms of 15000 ms gives 0.3. Because the
                // division is done in double, a duration of 0 gives NaN or Infinity rather than an
                // exception.
                double progress = (1.0 * getCurrentPosition()) / getDuration();
                float fProgress = (float) progress;
                KGRingtonePlayerManager.this.progress = fProgress;
                try {
                    if (callbacks != null && callbacks.size() > 0) {
                        for (Map.Entry<Integer, IMiniBarNotifyInterface> entry : callbacks.entrySet()) {
                            IMiniBarNotifyInterface callback = entry.getValue();
                            if (callback != null) {
                                callback.setProgress(fProgress);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first run is immediate. Each onPrepared schedules a new task on the same Timer, and
        // stop, onCompletion or onError cancels it.
        timer.schedule(progressTask, 0, 300);
    }

    /**
     * Starts at once only when a ringtone is current and isVideoMode holds.
     */
    private void playIfReady() {
        if (hasCurrentRingtone() && isVideoMode()) {
            start();
        }
    }

    private void clearCurrent() {
        synchronized (lock) {
            currentRingtone = null;
        }
    }

    public boolean isCurrent(SimpleRingtone ringtone) {
        return hasCurrentRingtone() && ringtone.equals(currentRingtone);
    }

    /**
     * Returns 1 when the player is playing, or is in playback state with auto-play set. Otherwise
     * it returns 2 while buffering, and 5 in every other case, so playing takes priority over
     * buffering.
     */
    public int getPlayStatus() {
        int cachePer = super.getBufferPercent();
        boolean currentPlaying = isPlaying() || (isInPlaybackState() && isAutoPlay());
        boolean loading = isBuffering();
        if (currentPlaying) {
            return 1;
        } else if (loading) {
            return 2;
        }
        return 5;
    }

    @Override
    public int getBufferPercent() {
        return super.getBufferPercent();
    }

    @Override
    protected void initPlayer() {
        Logger.logDebugTagged("KGRingtonePlayerManager", "initPlayer()");
        super.initPlayer();
    }

    /**
     * Checks the finished-download path, the cache, downloads and history, in that order, and the
     * first path whose file exists wins. If none exists, type 4 falls back to the ringtone's own
     * file path, and every other type to its URL.
     */
    private String getSqshPlayAddress(SimpleRingtone ringtone) {
        String currentPlayAdder = RingtoneDao.getFinishedPath(context, ringtone.getId());
        if (!com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(currentPlayAdder)) {
            currentPlayAdder = RingtoneDao.getPathFromCache(context, ringtone.getId());
            if (!com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(currentPlayAdder)) {
                currentPlayAdder = RingtoneDao.getFinishedPathFromDownloads(context, ringtone.getId());
                if (!com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(currentPlayAdder)) {
                    currentPlayAdder = RingtoneDao.getFinishedPathFromHistory(context, ringtone.getId());
                    if (!com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(currentPlayAdder)) {
                        if (ringtone.getIsRingOrpackage() == 4) {
                            currentPlayAdder = ringtone.getFilePath();
                        } else {
                            currentPlayAdder = ringtone.getUrl();
                        }
                    }
                }
            }
        }
        return currentPlayAdder;
    }

    public void setPlaylist(List<SimpleRingtone> list, int startIndex) {
        // Null input or a start index past the end leaves the current playlist unchanged.
        if (list == null || startIndex >= list.size()) {
            return;
        }
        // The caller's list is kept as it is, not copied, so it must be a CopyOnWriteArrayList,
        // and later changes made by either side are shared.
        playlist = (CopyOnWriteArrayList<SimpleRingtone>) list;
        this.playlistIndex = startIndex;
        // Skips restarting when the ringtone at startIndex is already playing, so selecting it
        // again does not interrupt it.
        if (!isPlaying() || !currentRingtone.getId().equals(playlist.get(this.playlistIndex).getId())) {
            playRingtone(playlist.get(this.playlistIndex));
        }
    }

    /**
     * Same bounds checks as setPlaylist, but it copies the list and never starts playback.
     */
    public void setPlaylistCopy(List<SimpleRingtone> list, int startIndex) {
        if (list == null || startIndex >= list.size()) {
            return;
        }
        playlist = new CopyOnWriteArrayList<>();
        playlist.addAll(list);
        this.playlistIndex = startIndex;
    }

    public List<SimpleRingtone> getPlaylist() {
        return playlist;
    }

    /**
     * Updates only the first entry with a matching id. A playlist must already be set.
     */
    public void updateCollectInList(SimpleRingtone data) {
        for (SimpleRingtone simpleRingtone : playlist) {
            if (simpleRingtone.getId().equals(data.getId())) {
                simpleRingtone.setIsCollect(data.isCollect());
                break;
            }
        }
    }

    public void updateCollect(SimpleRingtone data) {
        if (currentRingtone == null || data == null) {
            return;
        }
        currentRingtone.setIsCollect(data.isCollect());
    }

    /**
     * Null or empty input is ignored. When there is no playlist yet, a new one is created to hold
     * the items.
     */
    public void appendPlaylist(List<SimpleRingtone> list) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        if (playlist != null) {
            playlist.addAll(list);
            return;
        }
        playlist = new CopyOnWriteArrayList<>();
        playlist.addAll(list);
    }

    public void removeById(String rid) {
        // Only a ringtone that is current and actually playing (status 1) triggers a skip.
        boolean currentRemove = rid.equals(getCurrentId()) && getPlayStatus() == 1;
        if (currentRemove) {
            // Example: with [A,B,C] and index 0 playing A, removing A makes playNext move to index
            // 1 and play B. The decrement sets the index back to 0, and once A is removed the list
            // is [B,C], where index 0 is still B.
            playNext();
            playlistIndex--;
        }
        for (SimpleRingtone simpleRingtone : playlist) {
            if (simpleRingtone.getId().equals(rid)) {
                playlist.remove(simpleRingtone);
                break;
            }
        }
    }

    /**
     * Advances only when the stored index is trustworthy and is not the last one. Every other case
     * resets progress and calls setPlaying(true) on each callback without playing anything.
     */
    public void playNext() {
        int currentIndex = -1;
        if (playlist != null && currentRingtone != null) {
            String tempId = this.playlistIndex < playlist.size() ? playlist.get(this.playlistIndex).getId() : null;
            // The index is trusted only if it is still in range and points at the current
            // ringtone. A playlist changed underneath it leaves currentIndex at -1.
            if (this.playlistIndex >= playlist.size() || tempId == null || !tempId.equals(currentRingtone.getId())) {
                currentIndex = -1;
            } else {
                currentIndex = this.playlistIndex;
            }
        }
        if (currentIndex > -1) {
            int nextIndex = currentIndex + 1;
            if (playlist != null && playlist.size() > nextIndex && nextIndex >= 0) {
                this.playlistIndex = nextIndex;
                playRingtone(playlist.get(nextIndex));
            } else {
                // At the last entry nothing new starts; progress is reset and the callbacks are
                // notified instead.
                try {
                    if (callbacks != null) {
                        progress = 0;
                        for (Map.Entry<Integer, IMiniBarNotifyInterface> entry : callbacks.entrySet()) {
                            IMiniBarNotifyInterface callback = entry.getValue();
                            callback.setPlaying(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (playlist != null && playlist.size() > -1) {
            }
            try {
                if (callbacks != null) {
                    progress = 0;
                    for (Map.Entry<Integer, IMiniBarNotifyInterface> entry : callbacks.entrySet()) {
                        entry.getValue().setPlaying(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playPrevious() {
        // At the first entry prevIndex is -1, so nothing happens and there is no wraparound.
        int prevIndex = this.playlistIndex - 1;
        if (playlist != null && prevIndex >= 0 && playlist.size() > prevIndex) {
            this.playlistIndex = prevIndex;
            playRingtone(playlist.get(prevIndex));
        }
    }

    /**
     * Negative or out-of-range positions are ignored. A playlist must already be set.
     */
    public void playAt(int position) {
        if (position < 0) {
            return;
        }
        if (playlist.size() > position) {
            playRingtone(playlist.get(position));
            this.playlistIndex = position;
        }
    }

    public int getPlaylistSize() {
        if (playlist == null) return 0;
        return playlist.size();
    }

    /**
     * True only if the playlist has the given size and its first and last ids match. For example,
     * size 3 with ids a..c matches (3, "a", "c").
     */
    public boolean isPlaylistBounds(int size, String start, String end) {
        if (playlist == null) {
            return false;
        }
        if (playlist.size() != size) {
            return false;
        }
        boolean startSame = TextUtils.equals(start, playlist.get(0).getId());
        if (!startSame) {
            return false;
        }
        return TextUtils.equals(end, playlist.get(playlist.size() - 1).getId());
    }

    public SimpleRingtone getCurrentRingtone() {
        return currentRingtone;
    }

    /**
     * The source page and tag stay in fields, so every later playRingtone logs them again until
     * they are replaced.
     */
    public void playRingtoneFrom(SimpleRingtone ringtone, String fromWhere, String id) {
        this.fromPage = fromWhere;
        this.fromTag = id;
        playRingtone(ringtone);
    }

    public void playRingtone(SimpleRingtone ringtone) {
        Logger.logDebugTagged("KGRingtonePlayerManager", "playRingtone");
        // Stats for the outgoing ringtone must be sent before reset, while its playback position
        // can still be read.
        if (currentRingtone != null && isPlaying()) {
            reportPlayStats(false);
        }
        reset();
        if (!TextUtils.isEmpty(fromPage) && !TextUtils.isEmpty(fromTag)) {
            EventLogger.logEventWithValue(context, fromPage, fromTag);
        } else if (!TextUtils.isEmpty(fromPage) && TextUtils.isEmpty(fromTag)) {
            EventLogger.logEvent(context, fromPage);
        }
        EventLogger.logEvent(context, "V360_playlist");
        // Types 1, 2 and 3 log one extra event.
        if (ringtone.getRingtoneType() == 1
                || ringtone.getRingtoneType() == 2
                || ringtone.getRingtoneType() == 3)
            EventLogger.logEvent(context, "color_listen");
        currentRingtone = ringtone;
        lastRingtone = ringtone;
        lastId = ringtone.getId();
        playAddress = getSqshPlayAddress(ringtone);
        ApmTracker.getInstance().start(ApmEvent.ringPlay, -2L);
        ringtoneActive = true;
        isNetPlay = false;
        // Any address that does not start with a slash, including an empty one, is treated as
        // remote.
        if (TextUtils.isEmpty(playAddress)
                || !playAddress.toLowerCase().startsWith("/")) {
            isNetPlay = true;
            Logger.logDebugTagged("KGRingtonePlayerManager", "net");
            if (!ToolUtils.isNetworkAvailable(context)
                    && !playAddress.toLowerCase().startsWith("/")) {
                notifyError();
                EventLogger
                        .showToast(
                                context,
                                context.getResources().getString(
                                        R.string.ringtone_download_failed));
            } else {
                // The URL arrives asynchronously, and startPlayAddress prepares it. On failure,
                // only a toast and an APM report follow, and nothing is prepared.
                CloudUrlManager.getInstance().requestRingtoneUrl(currentRingtone.converToRingtone(),
                        new CloudUrlManager.UrlCallback() {
                            @Override
                            public void onUrlReady(String url) {
                                startPlayAddress(url);
                            }

                            @Override
                            public void onUrlFailed(String errorMessage, int apm, String retInfo) {
                                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "");
                                // Code 0 with return info sends a custom report; any other result
                                // sends the numeric code.
                                if (apm == 0 && !TextUtils.isEmpty(retInfo)) {
                                    ApmReporter.reportCustom(ApmEvent.ringPlay, "", retInfo, true);
                                } else {
                                    ApmReporter.reportCode(ApmEvent.ringPlay, apm, "");
                                }
                            }
                        });
            }

        } else {
            Logger.logDebugTagged("KGRingtonePlayerManager", "setDataSource: !isUserCorePlayer() || LOCAL_START = " + "/");
            // Local playback prepares directly, and setAutoPlay makes the base player start once
            // it is prepared.
            localPath = "";
            startTime = System.currentTimeMillis();
            setDataSource(playAddress);
            setAutoPlay(true);
            prepare();
        }
    }

    /**
     * Requires mounted external storage even for a remote URL. An empty URL or missing storage
     * ends in notifyError instead of preparing.
     */
    private void startPlayAddress(String url) {
        playAddress = url;
        if (com.zaltatro.android.util.StringUtils.isEmptyOrNull(playAddress)) {
            notifyError();
        } else {
            if (!StoragePaths.isExternalStorageMounted()) {
                notifyError();
                EventLogger.showToast(context,
                        context.getResources().getString(R.string.no_sdcard));
            } else {
                StatisticReporter.reportAppOpen(context);
                startTime = System.currentTimeMillis();
                setDataSource(playAddress);
                setAutoPlay(true);
                prepare();
            }
        }
    }

    /**
     * Falls back to the last played id after the current ringtone is cleared, and to an empty
     * string if nothing has played.
     */
    public String getCurrentId() {
        if (hasCurrentRingtone()) {
            return currentRingtone.getId();
        } else {
            if (lastId != null && !lastId.equals("")) {
                return lastId;
            }
            return "";
        }
    }

    /**
     * Stops playback, forgets lastRingtone and gives up audio focus. The playlist and
     * currentRingtone are left unchanged.
     */
    public void clearPlaylist() {
        stopPlayback();
        lastRingtone = null;
        abandonAudioFocus();
    }

    public void stopPlayback() {
        Logger.logDebugTagged("KGRingtonePlayerManager", "stopRingtone");
        stop();
    }

    @Override
    public void stop() {
        Logger.logDebugTagged("KGRingtonePlayerManager", "stop");
        // Stats must be reported before super.stop, while isPlaying and the position still
        // describe the play that is ending.
        if (isPlaying()) {
            reportPlayStats(false);
        }
        super.stop();
        // setProgress on a callback can throw RemoteException, which is caught here.
        try {
            if (progressTask != null) {
                progressTask.cancel();
                progress = 0;
                if (callbacks != null && callbacks.size() > 0) {
                    for (Map.Entry<Integer, IMiniBarNotifyInterface> entry : callbacks.entrySet()) {
                        entry.getValue().setProgress(0);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the base class's completion handling, not this class's onCompletion, so no
     * completed-play stats and no progress of 1 are sent. It then clears the current ringtone,
     * while getCurrentId still falls back to lastId.
     */
    public void releasePlayer() {
        stop();
        super.onCompletion();
        clearCurrent();
    }

    public void addListener2(IPlayStateListener listener) {
        super.addListener(listener);
    }

    public void removeListener2(IPlayStateListener listener) {
        super.removeListener(listener);
    }

    @Override
    protected void onError(int what, int extra) {
        Logger.logDebugTagged("KGRingtonePlayerManager", "onError what = " + what + ", extra = " + extra);
        // The progress task is cancelled before anything else, so no updates are sent while the
        // error is being handled.
        if (progressTask != null) {
            progressTask.cancel();
        }
        // Retries only for error 5 on a non-empty network address that passes the substring
        // checks. In that case it rewrites the address and prepares again, and super.onError is
        // not called.
        boolean serverError = what == 5 && !TextUtils.isEmpty(playAddress) && isNetPlay &&
                (playAddress.toLowerCase().indexOf("") >= 0 || playAddress.toLowerCase().indexOf("tyst.migu.cn") >= 0);
        if (serverError) {
            playAddress = playAddress.replace("", "").replace("tyst.migu.cn", "");
            localPath = "";
            startTime = System.currentTimeMillis();
            setDataSource(playAddress);
            setAutoPlay(true);
            prepare();
            EventLogger.logEvent(MultiProcessApplication.getContext(), "V383_playerror_switch_dns");
            Logger.logDebugTagged("KGRingtonePlayerManager", " new mPlayAddress = " + playAddress);
        } else {
            EventLogger.logEvent(MultiProcessApplication.getContext(), "V383_play_error");
            String errorInfo = "" + what + ";extra:" + extra;
            // On the non-retry path, this APM report, the event log and the default stats go out
            // before listeners hear of the error.
            ApmReporter.reportCustom(ApmEvent.ringPlay, "00", what, true);
            EventLogger.logEventWithValue(MultiProcessApplication.getContext(), "V383_play_error_detail", errorInfo);
            reportDefaultStats();
            // The toast appears only when the flag is on and what is not -38.
            if (CommonApplication.isShowPlayError && what != -38)
                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "");
            super.onError(what, extra);
        }
    }

    /**
     * Every source, whether local, remote or a retry, requests audio focus first.
     */
    @Override
    public void setDataSource(String filePath) {
        requestAudioFocus();
        super.setDataSource(filePath);
    }

    /**
     * A completed play reports the ringtone's full duration. The progress task is cancelled and
     * set to null, and callbacks receive 1 so the bar shows it finished.
     */
    @Override
    protected void onCompletion() {
        reportPlayStats(true);
        super.onCompletion();
        try {
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            progress = 0;
            if (callbacks != null && callbacks.size() > 0) {
                for (Map.Entry<Integer, IMiniBarNotifyInterface> entry : callbacks.entrySet()) {
                    entry.getValue().setProgress(1);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Logger.logDebugTagged("KGRingtonePlayerManager", "onCompletionCallback.isUnhealthSpeed(): " + ringtoneActive + "");
    }

    private void reportPlayStats(boolean complete) {
        String playlist = "";
        reportStats(complete, playlist);
    }

    private enum RingtoneCallback {
        onBufferingUpdate, onPrepared, onCompletion, onError;
    }

    private void reportDefaultStats() {
        reportStats(false, "");
    }

    /**
     * Any exception, including a missing current ringtone, is caught and printed, so a failed
     * report never breaks playback.
     */
    private void reportStats(boolean complete, String type) {
        try {
            Ringtone ringtone = currentRingtone.converToRingtone();
            // Complete plays report the ringtone's stored duration; any other play reports the
            // elapsed whole seconds, for example 12345 ms gives 12.
            int durationInSecs = complete ? ringtone.getDuration() : getCurrentPosition() / 1000;
            String playType = !isNetPlay && !TextUtils.isEmpty(playAddress) && playAddress.toLowerCase().startsWith("/") ? "" : "";
            EventReporter reporter = EventReporter.getInstance();
            ReportEvent event = new ReportEvent(KGRingApplication.getContext(), TrackEvent.PLAY_EVENT);
            event.setSongType(ringtone.getDuration() + "")
                    .setIntVar1(ringtone.getId())
                    .setSongHash(ringtone.kg_hash)
                    .setEventSource(Ringtone.getRingSource(ringtone))
                    .setFromSource(ringtone.fo)
                    .setFileSize(type)
                    .setSpecialType(durationInSecs + "")
                    .setStyle(ringtone.sty)
                    .setIntVar2(playType)
                    .setStringVar1(ringtone.getDiy_user_id() + ":")
                    .setSongName(ringtone.getSong());
            reporter.report(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stages a ringtone and its source without playing it, so a later play() starts it.
     */
    public void setPendingSource(SimpleRingtone ringtone, String callerSource, String sourceId) {
        this.fromPage = callerSource;
        this.fromTag = sourceId;
        currentRingtone = ringtone;
    }

    /**
     * Registering with an id that is already in use replaces the earlier callback.
     */
    public void registerCallback(IMiniBarNotifyInterface callback, int id) {
        callbacks.put(id, callback);
    }

    /**
     * Removal is by id only, and the callback argument is not checked.
     */
    public void unregisterCallback(IMiniBarNotifyInterface callback, int id) {
        if (callbacks.containsKey(id)) {
            callbacks.remove(id);
        }
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Both objects are created lazily. The held flag is set whatever the request returns, so
     * abandonAudioFocus will release it later.
     */
    private void requestAudioFocus() {
        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusListener();
        }
        if (audioManager == null) {
            audioManager = (AudioManager) KGRingApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            audioFocusHeld = true;
        }
    }

    public void abandonAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) KGRingApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Focus is abandoned only if it was requested, so repeated calls do nothing.
        if (audioManager != null && audioFocusHeld) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusHeld = false;
        }
    }

    /**
     * Every kind of focus loss stops playback, and any exception is ignored. Regaining focus does
     * nothing, so playback does not resume by itself.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // The two transient cases share one stop call, and the break ends the switch after
                // it.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    try {
                        stopPlayback();
                    } catch (Exception e) {
                    }
                }
                break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        stopPlayback();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }
}
