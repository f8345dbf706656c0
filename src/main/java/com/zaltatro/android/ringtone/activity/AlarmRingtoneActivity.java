/*
 * Shows a list for choosing the alarm ringtone and saves the choice through RingtoneSettings. The
 * list merges downloaded rows, local library rows and audio files scanned on the device. initViews
 * posts MSG_LOAD_RINGTONES to the worker thread, where handleWorkerMessage builds and deduplicates
 * the list, stores the index of the "系统铃声" header in systemRow, and sends the result to
 * handleUiMessage on the UI thread. A click on a row after systemRow previews the file with a
 * local MediaPlayer; a click on an earlier row goes through PlaybackServiceUtil. Either click then
 * broadcasts the chosen name. Leaving by the back key or the title back button pauses the service,
 * stops local playback and finishes.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.RingtoneAdapter;
import com.zaltatro.android.ringtone.colorring.RingtoneSettings;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Audio;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.soundfile.CheapAAC;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;
import com.zaltatro.android.ringtone.util.AudioScanner;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.framework.component.api.AppPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmRingtoneActivity extends BaseUmengActivity implements ListPageView.OnPageLoadListener {

    private ListPageView pageListView;

    private RingtoneAdapter adapter;
    private List<Audio> audioList;
    /**
     * Passed to RingtoneAdapter in onCreate; handleUiMessage appends each loaded batch of rows
     * here on the UI thread.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
    private LoadingDialog loadingDialog;
    /**
     * Filled on the worker thread during each load, and rebuilt from scratch on every
     * MSG_LOAD_RINGTONES.
     */
    private ArrayList<Ringtone> downloadedRingtones;
    private ArrayList<Ringtone> localRingtones;
    private ArrayList<Ringtone> allRingtones;
    /**
     * Index of the "系统铃声" header object in the deduplicated list, as returned by indexOf, so it is
     * -1 if that object is not found; onItemClick compares row positions against it.
     */
    private int systemRow;
    private AudioScanner audioScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_colock_activity);
        addMenuKeyFlag();
        setupDefaults();
        pageListView = (ListPageView) findViewById(R.id.topic_rintone_listview);
        adapter = new RingtoneAdapter(this, uiHandler, ringtones);

        // The saved title is selected before any rows exist, and it is selected again in
        // handleUiMessage once the rows arrive.
        String selectedSong = RingtoneSettings.getAlarmTitle(this);
        adapter.selectSong(selectedSong);
        pageListView.setAdapter(adapter);

        pageListView.setOnPageLoadListener(this);
        pageListView.setDividerHeight(0);
        // With a page size this large and hasMorePages returning false, every row is shown as a
        // single page.
        pageListView.setPageSize(10000);
        pageListView.setPageIndex(0);
        pageListView.setSelection(0);
        initViews();
        checkNetwork(this);
        setBackClickListener(clickListener);
        showList();
    }

    /**
     * 关闭或者返回到定时器界面
     */
    private void finishOrOpenTimer() {
        // "is_start" defaults to true, which only finishes; when it is false, the flag is reset to
        // true and the timer screen is opened before finishing.
        boolean newTimer = AppPreference.getInstance().getBoolean("is_start", true);
        // Both the local preview player and the playback service are stopped, so nothing keeps
        // playing after this screen closes.
        stopPlayback();
        stopPlaybackService();
        if (newTimer) {
            finish();
        } else {
            AppPreference.getInstance().putBoolean("is_start", true);
            startActivity(new Intent(AlarmRingtoneActivity.this, ColockTimerActivity.class));
            finish();
        }
    }

    /**
     * Handles the title-bar back button, with the same exit path as the back key in onKeyDown.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PlaybackServiceUtil.pausePlayback();
            finishOrOpenTimer();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Ringtone ringtone = (Ringtone) adapter.getItem(position);
            // Row 0 is the "铃声库" header when there are downloaded or library rows, and otherwise
            // the "系统铃声" header. Clicking either header returns without changing anything.
            if (position == 0 || "系统铃声".equals(ringtone.getSong())) {
                return;
            }
            adapter.selectSong(ringtone.getSong());
            // Rows past the "系统铃声" row are scanned device files, played locally by path with
            // play type "1". Rows before it go through the playback service with play type "0".
            if (position > systemRow) {
                PlaybackServiceUtil.pausePlayback();
                String ringtoneUrl = ringtone.getUrl();
                RingtoneSettings.setAlarmSlot(AlarmRingtoneActivity.this, "1");
                RingtoneSettings.setAlarmMessage(AlarmRingtoneActivity.this, ringtoneUrl);
                if (TextUtils.isEmpty(ringtoneUrl)) {
                    Toast.makeText(AlarmRingtoneActivity.this, "数据读取错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A player that is still playing is stopped first; playRingtone then releases the
                // old player and builds a new one either way.
                if (!isPlaying()) {
                    playRingtone(ringtoneUrl);
                } else {
                    stopPlayback();
                    playRingtone(ringtoneUrl);
                }

            } else {
                // Service branch: the local preview is stopped, and play type "0" and the clicked
                // row position are saved for the alarm.
                stopPlayback();
                RingtoneSettings.setAlarmSlot(AlarmRingtoneActivity.this, "0");
                RingtoneSettings.setRingPosition(AlarmRingtoneActivity.this, position);
                // When this row's id matches the service's current play name, play index 1 or 3
                // pauses the service and any other index calls addRingtoneStats. A row that does
                // not match always calls addRingtoneStats.
                if (ringtone != null && ringtone.getId() != null && ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                    if (PlaybackServiceUtil.getPlayIndex() == 1) {
                        PlaybackServiceUtil.pausePlayback();
                    } else if (PlaybackServiceUtil.getPlayIndex() == 2) {
                        PlaybackServiceUtil.addRingtoneStats(ringtone, "", "");
                    } else if (PlaybackServiceUtil.getPlayIndex() == 3) {
                        PlaybackServiceUtil.pausePlayback();
                    } else {
                        PlaybackServiceUtil.addRingtoneStats(ringtone, "", "");
                    }
                } else {
                    PlaybackServiceUtil.addRingtoneStats(ringtone, "", "");
                }
            }
            // Both branches except the empty-path return end here: the title is saved, the change
            // is marked, and a select_ring broadcast carries the song name.
            RingtoneSettings.setAlarmTitle(AlarmRingtoneActivity.this, ringtone.getSong());
            RingtoneSettings.markAlarmRingChanged(AlarmRingtoneActivity.this);
            Intent intent = new Intent();
            intent.setAction("com.zaltatro.android.movecall.select_ring");
            intent.putExtra("ringName", ringtone.getSong());
            sendBroadcast(intent);
        }

    };

    /**
     * Registers networkReceiver for network, download-state and list-change actions; onDestroy
     * unregisters it. It then posts the first load to the worker thread.
     */
    private void initViews() {

        pageListView.setOnItemClickListener(itemClickListener);
        pageListView.setProggressBarVisible(true);
        pageListView.setOnPageLoadListener(this);
        pageListView.setOnItemClickListener(itemClickListener);
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.zaltatro.android.movecall.single.check_network_state");
        filter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
        filter.addAction("com.zaltatro.android.movecall.single.music.listchanged");
        registerReceiver(networkReceiver, filter);
        loadingDialog = new LoadingDialog(AlarmRingtoneActivity.this);

        workerHandler.sendEmptyMessage(MSG_LOAD_RINGTONES);
    }

    /**
     * Path of the last locally previewed row, read by prepareFromStream and by the parsing thread.
     */
    private File selectedFile;
    /**
     * Assigned on a background thread started by playRingtone; it is null until a parse succeeds.
     */
    private CheapSoundFile cheapSoundFile;
    /**
     * Local preview player. It is replaced on every playRingtone call and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * First prepares a fresh player on the file path. It then starts a thread that parses the file
     * with CheapSoundFile.create, prepares the player again through one of two helpers and starts
     * it. Any exception is printed and the preview simply does not start.
     */
    private synchronized void playRingtone(String file) {

        selectedFile = new File(file);

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(selectedFile.getAbsolutePath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parse runs off the calling thread, so its result is not waited for before playback
        // starts.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    cheapSoundFile = CheapSoundFile.create(selectedFile.getAbsolutePath(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // When the track ends the player is stopped but kept, so isPlaying returns false
                // until the next preview replaces it.
                public synchronized void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            FileInputStream istream = null;
            try {
                // cheapSoundFile holds whatever the parsing thread or an earlier call has set so
                // far, possibly null. A CheapAAC tries the path-based prepare first; anything else
                // tries the file-descriptor prepare first. Each falls back to the other when it
                // returns false.
                if (cheapSoundFile instanceof CheapAAC) {
                    if (!prepareFromFile(selectedFile)) {
                        prepareFromStream(istream, 0, 0);
                    }
                } else {
                    if (!prepareFromStream(istream, 0, 0)) {
                        prepareFromFile(selectedFile);
                    }
                }
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (istream != null) {
                    try {
                        istream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Resets the player and prepares it from the file descriptor of a new stream on selectedFile.
     * Returns true only if prepare succeeds. Only IOException is caught; other exceptions reach
     * playRingtone's catch.
     */
    private boolean prepareFromStream(FileInputStream istream, int start, int end) {
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        boolean ret = false;

        try {
            FileInputStream in = new FileInputStream(selectedFile.getAbsolutePath());
            mediaPlayer.setDataSource(in.getFD());
            mediaPlayer.prepare();

            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Resets and prepares the player from the file path. Returns false when there is no player or
     * an IOException is thrown.
     */
    private boolean prepareFromFile(File file) {
        boolean ret = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Stops playback of the current ringtone.
     */
    private synchronized void stopPlayback() {
        // Only a player that is currently playing is stopped; the player itself stays allocated
        // for later release.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public boolean isPlaying() {
        // Returns false when no preview has ever been started or the player was released in
        // onDestroy.
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {
                boolean isConn = checkNetwork(context);
                // Reloads only when the network is up and the adapter has no rows. Any queued load
                // is removed first so only one reload runs.
                if (isConn && adapter.getCount() <= 0) {
                    showList();
                    pageListView.setProggressBarVisible(true);
                    workerHandler.removeMessages(MSG_LOAD_RINGTONES);
                    workerHandler.sendEmptyMessage(MSG_LOAD_RINGTONES);
                }
            }

            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
                Bundle bun = intent.getExtras();
                // The extra carries a Ringtone with a new setting state. Only the first row with
                // the same id is updated, and state 6 also shows the music_cache_failed toast.
                Ringtone ringtone = (Ringtone) bun.getSerializable("com.zaltatro.android.ringtone.down_state");
                if (ringtone != null) {
                    for (Ringtone ring : adapter.getRingtones()) {
                        if (ringtone.getId().equals(ring.getId())) {
                            ring.setmSettingState(ringtone.getmSettingState());
                            if (ringtone.getmSettingState() == 6) {
                                showToast(getString(R.string.music_cache_failed));
                            }
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.music.listchanged")) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void updatePlaybackState() {
        // Passes the adapter and its current rows to the inherited updateRingtoneLoading.
        updateRingtoneLoading(adapter, adapter.getRingtones());
    }

    /**
     * 通过反射添加 FLAG_NEEDS_MENU_KEY 窗口标志
     */
    public void addMenuKeyFlag() {
        try {
            // If the platform has no such field, NoSuchFieldException is caught and printed, and
            // the window keeps its existing flags.
            getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setupDefaults() {
        setTitleText("铃声");
        setHelpButtonVisible(false);
    }

    /**
     * MSG_LOAD_RINGTONES goes to workerHandler and MSG_RINGTONES_LOADED goes to uiHandler; both
     * handlers switch on these values.
     */
    private final int MSG_LOAD_RINGTONES = 1001;
    private final int MSG_RINGTONES_LOADED = 1002;

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what) {

            case MSG_RINGTONES_LOADED:
                // Rows are appended to the list the adapter was built on instead of replacing it,
                // and the saved title is selected again against the new rows. An empty or null
                // result shows the empty state.
                if (msg != null && msg.obj instanceof RingtoneResponse) {
                    RingtoneResponse l = (RingtoneResponse) msg.obj;
                    pageListView.setProggressBarVisible(false);
                    List<Ringtone> ringtoneList = l.getRingtoneList();
                    if (ringtoneList != null && ringtoneList.size() > 0) {
                        showList();
                        for (Ringtone r : l.getRingtoneList()) {
                            ringtones.add(r);
                        }
                        String selectedSong = RingtoneSettings.getAlarmTitle(this);
                        adapter.selectSong(selectedSong);
                    } else {
                        showEmptyState();
                    }
                }
                break;
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {

        switch (msg.what) {

            case MSG_LOAD_RINGTONES: {
                // The view is touched on the UI thread, not on this worker thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageListView.setProggressBarVisible(false);
                    }
                });

                try {
                    RingtoneResponse response = new RingtoneResponse();
                    // Build order is: downloaded rows, then local library rows, then the "铃声库"
                    // header at index 0 if either group added something, then the "系统铃声" header
                    // followed by the scanned audio files.
                    allRingtones = new ArrayList<Ringtone>();
                    downloadedRingtones = RingtoneDao.listRingtonesSorted(this, "type_down");
                    if (downloadedRingtones != null) {
                        for (Ringtone r : downloadedRingtones) {
                            // Downloads whose url contains ROOT_DIR are kept only if their file
                            // exists, and missing ones are deleted through deleteSongFile; other
                            // downloads are kept unchecked. An exception skips just that row.
                            if (r.getUrl().indexOf(StoragePaths.ROOT_DIR) >= 0) {
                                try {
                                    File f = new File(r.getFilePath());
                                    if (f.exists()) {
                                        allRingtones.add(r);
                                    } else {
                                        RingtoneDao.deleteSongFile(this, r.getFilePath());
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                            } else {
                                allRingtones.add(r);
                            }
                        }
                    }
                    // Local library rows are kept only if their file exists, and missing ones are
                    // deleted through deleteDownloadFile; null rows and rows that throw are
                    // skipped.
                    localRingtones = (ArrayList<Ringtone>) RingtoneDao.listDownloadedRingtones(this);//本地铃声库列表
                    if (localRingtones != null && localRingtones.size() > 0) {
                        for (Ringtone r : localRingtones) {
                            if (r != null) {
                                try {
                                    File f = new File(r.getFilePath());
                                    if (f.exists()) {
                                        allRingtones.add(r);
                                    } else {
                                        RingtoneDao.deleteDownloadFile(this, r.getFilePath());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    if (allRingtones.size() > 0) {
                        Ringtone r = new Ringtone();
                        r.setSong("铃声库");
                        allRingtones.add(0, r);
                    }

                    audioScanner = new AudioScanner(this);
                    if (audioScanner != null) {
                        audioList = audioScanner.scanAudios();//获得本地铃声列表
                    }

                    List<Ringtone> localAudioList = new ArrayList<Ringtone>();
                    Ringtone selectRing = new Ringtone();
                    selectRing.setSong("系统铃声");
                    localAudioList.add(0, selectRing);
                    // If audioList is null, this loop throws and the outer catch drops the whole
                    // load, so no MSG_RINGTONES_LOADED is sent.
                    for (int i = 0; i < audioList.size(); i++) {
                        Ringtone ringtone = new Ringtone();
                        ringtone.setSong(audioList.get(i).getName());
                        ringtone.setUrl(audioList.get(i).getPath());
                        localAudioList.add(ringtone);
                    }
                    allRingtones.addAll(localAudioList);
                    response.setRingtoneList(removeDuplicates(allRingtones));
                    // Example: with two existing downloads, no library rows and three scanned
                    // files, the list is [铃声库, d1, d2, 系统铃声, a1, a2, a3] when nothing is a
                    // duplicate. systemRow is then 3, so clicks on rows 4 to 6 play locally and
                    // clicks on rows 1 and 2 use the service.
                    systemRow = response.getRingtoneList().indexOf(selectRing);
                    Message msg1 = new Message();
                    msg1.what = MSG_RINGTONES_LOADED;
                    msg1.obj = response;
                    // Any earlier result still waiting in the queue is dropped, so only the newest
                    // load is appended.
                    uiHandler.removeMessages(MSG_RINGTONES_LOADED);
                    uiHandler.sendMessage(msg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

    /**
     * 去除列表中的相同项
     */
    private List<Ringtone> removeDuplicates(List<Ringtone> list) {

        // Keeps the first occurrence of each row in its original order, as judged by Ringtone's
        // equals and hashCode. A null or empty input gives an empty list.
        Set<Ringtone> set = new HashSet<Ringtone>();
        List<Ringtone> newList = new ArrayList<Ringtone>();
        if (list != null && list.size() > 0) {
            for (Ringtone ringtone : list) {
                if (set.add(ringtone)) {
                    newList.add(ringtone);
                }
            }
        }
        return newList;
    }

    private void showList() {
        pageListView.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        pageListView.setProggressBarVisible("暂无信息");
    }

    @Override
    public void onPageLoad(int pageSize, int pageIndex) {
        Logger.logDebugTagged("xiawt", "pageSize:" + pageSize + "PageIndex:" + pageIndex);
        pageListView.setProggressBarVisible(true);
        workerHandler.sendEmptyMessage(MSG_LOAD_RINGTONES);
    }

    @Override
    public boolean hasMorePages() {
        // Always false, so the list never asks for a second page.
        return false;
    }

    /**
     * Replaces the base class handling. Volume keys change the music stream volume and show the
     * system bar, and back pauses the service and leaves through finishOrOpenTimer. Other keys go
     * to the parent activity when there is one, otherwise to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 音量键调节媒体音量并显示系统音量条
        boolean isHandled = false;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int unversalcurrVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取媒体音量的当前值
        int abskeyCode = event.getKeyCode();

        switch (abskeyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP: {// 音量增大
                unversalcurrVolume++;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, unversalcurrVolume, AudioManager.FLAG_SHOW_UI);
                isHandled = true;
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {// 音量减小
                unversalcurrVolume--;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, unversalcurrVolume, AudioManager.FLAG_SHOW_UI);
                isHandled = true;
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                PlaybackServiceUtil.pausePlayback();
                finishOrOpenTimer();
                isHandled = true;
                break;
            }

            default:
                if (getParent() != null) {
                    isHandled = getParent().onKeyDown(keyCode, event);
                } else {
                    isHandled = super.onKeyDown(keyCode, event);
                }
                break;
        }
        return isHandled;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initViews. networkReceiver is a field initializer
        // and is never null here.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (mediaPlayer != null) {
            // The field is nulled so that isPlaying returns false after release.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
