/*
 * Lists the ringtones kept on the device, gathered from playback-cache records, downloaded records
 * and a scan of local audio, newest first by local_data. Loading runs on the worker handler, which
 * builds a RingtoneResponse and posts it to the UI handler; that handler refills localRingtones,
 * the list given to the adapter, and toggles the empty-state view. Keyword search copies the full
 * list into backupRingtones, filters it on the worker thread and shows the hits, and an empty
 * keyword restores the backup. A broadcast receiver forwards download-progress and network changes
 * to the adapter, and EventBus events trigger search or reload. onActivityCreated must run before
 * any load, since it creates the adapter, views and loading dialog that the handlers use.
 */
package com.zaltatro.android.ringtone.onlinering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.DeleteRingtoneDialog;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.util.RingtoneScanner;
import com.zaltatro.android.ringtone.widget.XXListView;
import com.zaltatro.framework.component.base.BaseCommonTitleFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载列表
 */
public class KGRingtoneLocalFragment extends BaseCommonTitleFragment implements XXListView.OnPageLoadListener {

    public static KGRingtoneLocalFragment newInstance() {
        KGRingtoneLocalFragment fragment = new KGRingtoneLocalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public KGRingtoneLocalFragment() {

    }

    View rootView;

    TextView noDataView;

    private ListView listView;

    private int pageIndex = 1;
    private int pageSize = 20;

    public RingtoneOnlineAdapter adapter;

    private ArrayList<Ringtone> localRingtones = new ArrayList<>();
    private ArrayList<Ringtone> backupRingtones = new ArrayList<>();
    private List<Ringtone> searchResults = new ArrayList<>();
    private ArrayList<Ringtone> deletedRingtones = new ArrayList<>();
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ringtone_activity_db, container, false);
        setPlayState(2);
        return rootView;
    }

    private Button cancelButton;
    private Button okButton;

    RingCentFragment ringCentFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventHelper.register(this);//注册事件监听
        listView = (ListView) rootView.findViewById(R.id.topic_rintone_listview);
        noDataView = (TextView) rootView.findViewById(R.id.ringtont_nodata_img);

        // The adapter is built before initPageViews because setEditMode, called there,
        // dereferences it.
        adapter = new RingtoneOnlineAdapter(activity, handler, localRingtones);

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        noDataView.setVisibility(View.INVISIBLE);
        initPageViews(rootView);
        checkNetwork(activity);
        showListView();
        adapter.getRingtoneDialog().init();

        adapter.setHost(this);
        adapter.setFragment(ringCentFragment);
        adapter.setCenterHost(KGRingCenterActivity.getInstance());
        // Delete from an item's dialog marks that single ringtone as deleted and opens the confirm
        // dialog with its position in localRingtones, or -1 from indexOf if it is no longer
        // listed.
        adapter.getRingtoneDialog().setDeleteListener(new ItemClickCallback() {
            @Override
            public void onItemClick(View v, Object t) {
                switch (v.getId()) {
                    case R.id.ring_ro_delete_ll:
                        pendingDeleteRingtone = (Ringtone) t;
                        pendingDeleteRingtone.setIsDeleted(1);
                        int index = localRingtones.indexOf(pendingDeleteRingtone);
                        new DeleteRingtoneDialog(activity, pendingDeleteRingtone, "type_down", workerHandler, index).show();
                        break;
                }
            }
        });
        // If the fragment was already visible when the hint first arrived, loadingDialog was still
        // null then and nothing loaded; repeating the hint now starts the first load, and
        // userVisibleLoaded keeps it to one.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    private boolean receiverRegistered;

    /**
     * Registers the broadcast receiver at most once, guarded by receiverRegistered, and wires the
     * edit-mode OK and Cancel buttons.
     */
    private void initPageViews(View rootView) {
        cancelButton = (Button) rootView.findViewById(R.id.ringtone_common_dialog_btn_cancel);
        okButton = (Button) rootView.findViewById(R.id.ringtone_common_dialog_btn_ok);

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.movecall.single.check_network_state");
            intentFilter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
            intentFilter.addAction("com.zaltatro.android.movecall.single.music.listchanged");
            // Without this flag a repeated call would register the same receiver again;
            // releaseResources clears it after unregistering.
            if (!receiverRegistered) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On Android 13 and later the receiver is registered as not exported, so only
                    // broadcasts from this app reach it.
                    activity.registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(networkReceiver, intentFilter);
                }
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        setEditMode(false);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        loadingDialog = new LoadingDialog(activity);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // OK gathers every ringtone whose deleted flag is 1 into deletedRingtones; with
                // three marked it opens the batch confirm dialog with no single ringtone, the text
                // "3" and index -100, and with none marked it does nothing.
                case R.id.ringtone_common_dialog_btn_ok:
                    deletedRingtones.clear();
                    int count = 0;
                    for (int i = 0; i < localRingtones.size(); i++) {
                        Ringtone r = localRingtones.get(i);
                        if (r.getIsDeleted() == 1) {
                            count++;
                            deletedRingtones.add(r);
                        }
                    }
                    if (count > 0) {
                        new DeleteRingtoneDialog(activity, null, "" + count, workerHandler, -100).show();
                    }
                    break;
                case R.id.ringtone_common_dialog_btn_cancel:
                    setEditMode(false);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Switches the adapter's editing state and redraws; needs the adapter to exist already.
     */
    public void setEditMode(boolean editing) {
        adapter.setEditing(editing);
        adapter.notifyDataSetChanged();
    }

    /**
     * Forwards one ringtone's new state and progress to the adapter's row update; silently does
     * nothing before the views and adapter exist.
     */
    public void updateRingtoneState(final Ringtone ringtone, final int state, int progress) {
        if (adapter != null && adapter.asAdapter() != null && listView != null)
            adapter.asAdapter().onRingtoneItemClick(listView, ringtone, state, progress);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String netAction = "com.zaltatro.android.movecall.single.check_network_state";
            // A network broadcast reloads only when checkNetwork reports a connection and the list
            // is still empty; removing queued load messages first keeps at most one load pending.
            if (action != null && intent.getAction().equals(netAction)) {
                if (checkNetwork(context) && adapter.getCount() <= 0) {
                    showListView();
                    workerHandler.removeMessages(loadMessageWhat);
                    workerHandler.sendEmptyMessage(loadMessageWhat);
                }
            }
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {

                Bundle bundle = intent.getExtras();
                // The download broadcast carries the ringtone under this extra key; the null check
                // below skips broadcasts without it.
                Ringtone ringtoneState = (Ringtone) bundle.getSerializable("com.zaltatro.android.ringtone.down_state");

                if (ringtoneState != null) {
                    Logger.logDebugTagged("receiver", "ringtone id  " + ringtoneState.getId() + "   progress  " + ringtoneState.getProgress() + "   status  " + ringtoneState.getStatus());
                    // States 4, 6, 1, 7 and 2 each get their own branch: 6 and 1 also copy the
                    // state into status, 1 and 2 force progress to 100, and any other state is
                    // passed on with its reported progress.
                    if (ringtoneState.getmSettingState() == 4) {
                        updateRingtoneState(ringtoneState, 4, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 6) {
                        ringtoneState.setStatus(6);
                        updateRingtoneState(ringtoneState, 6, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 1) {
                        ringtoneState.setStatus(1);
                        updateRingtoneState(ringtoneState, 1, 100);

                        Logger.logDebugTagged("ringlog", "下载成功 " + ringtoneState.getId() + "   progress  " + ringtoneState.getProgress() + "   status  " + ringtoneState.getStatus());

                    } else if (ringtoneState.getmSettingState() == 7) {
                        updateRingtoneState(ringtoneState, 7, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 2) {
                        Logger.logDebugTagged("ringlog", "1111111   ringtoneState is  null is " + (ringtoneState == null));
                        updateRingtoneState(ringtoneState, 2, 100);
                    } else {
                        updateRingtoneState(ringtoneState, ringtoneState.getmSettingState(), ringtoneState.getProgress());
                    }
                }
            }

            // A music list change only redraws the rows; it does not reload from storage.
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.music.listchanged")) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPlaybackStopped() {
        if (adapter != null) adapter.refreshList();
    }

    @Override
    protected void onPlaybackUpdated() {
        if (adapter != null) adapter.refreshList();
    }

    /**
     * Worker message 1 loads the list; UI message 2 delivers the loaded result. Worker message
     * 1002 and UI message 3 carry the search.
     */
    private final int loadMessageWhat = 1;
    private final int searchMessageWhat = 2;

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Result of a load: dismisses the loading dialog if the activity is still alive,
            // clears the adapter, then either appends every loaded ringtone and scrolls to the
            // top, or shows the no-data image and text.
            case searchMessageWhat:
                if (!activity.isFinishing() && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (msg != null && msg.obj instanceof RingtoneResponse) {
                    RingtoneResponse ringtoneResponse = (RingtoneResponse) msg.obj;

                    adapter.clearRingtones();
                    List<Ringtone> ringtones = ringtoneResponse.getRingtoneList();
                    if (ringtones != null && ringtones.size() > 0) {
                        showListView();

                        for (Ringtone r : ringtoneResponse.getRingtoneList()) {
                            localRingtones.add(r);
                        }

                        listView.setSelection(0);
                        adapter.notifyDataSetChanged();
                        noDataView.setVisibility(View.GONE);
                    } else {
                        adapter.notifyDataSetChanged();
                        noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
                        noDataView.setText(R.string.ringtong_no_data);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Result of a search: on hits the list is refilled and scrolled to the top; with no
            // hits and a non-empty keyword a not-found message shows, while no hits with an empty
            // keyword leave the no-data view as it was. The adapter is redrawn in every case.
            case 3:
                Log.d("debug", "UI_REFRESH_SEARCH_FROM_LOCAL_DATA");
                if (msg.obj != null && msg.obj instanceof List) {

                    adapter.clearRingtones();
                    searchResults = (List<Ringtone>) msg.obj;

                    if (searchResults != null && searchResults.size() > 0) {
                        localRingtones.addAll(searchResults);
                        listView.setSelection(0);
                        noDataView.setVisibility(View.INVISIBLE);

                    } else if (!TextUtils.isEmpty(searchKeyword)) {
                        adapter.notifyDataSetChanged();
                        noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_no_data, 0, 0);
                        noDataView.setText("没有找到相关铃声，换个关键词试试吧");
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
                adapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    protected void onWorkerMessage(Message msg) {
        switch (msg.what) {
            // Runs off the UI thread, so the database reads, file checks and local scan here do
            // not block the list.
            case loadMessageWhat:
                try {
                    RingtoneResponse ringtoneResponse = new RingtoneResponse();
                    ArrayList<Ringtone> ringtones = new ArrayList<>();

                    ArrayList<Ringtone> cacheTone = RingtoneDao.listAllRingtones(activity);
                    if (cacheTone != null) {
                        for (Ringtone ringtone : cacheTone) {
                            // Records whose URL contains the ringtone cache path are
                            // playback-cache entries; one whose file is gone has its record
                            // deleted instead of being listed.
                            if (ringtone.getUrl().indexOf(StoragePaths.RINGTONE_CACHE_PATH) >= 0) {
                                try {
                                    if (new File(ringtone.getFilePath()).exists()) {
                                        ringtones.add(ringtone);
                                    } else {
                                        // 删除播放缓存记录
                                        RingtoneDao.deleteSongFile(activity, ringtone.getFilePath());
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // Other cached records appear only with status 1 and an existing
                                // file; a stored duration of 0 is filled from the audio file, with
                                // the millisecond result divided by 1000.
                                if (ringtone.getStatus() == 1) {
                                    if (!TextUtils.isEmpty(ringtone.getFilePath()) && new File(ringtone.getFilePath()).exists()) {
                                        if (ringtone.getDuration() == 0) {
                                            ringtone.setDuration(ToolUtils.getAudioDurationMs(ringtone.getFilePath()) / 1000);
                                        }
                                        ringtones.add(ringtone);
                                    }

                                }
                            }
                        }
                    }

                    // Downloaded records follow the same rule: listed if the file exists,
                    // otherwise the record is deleted. Exceptions from a bad path skip that entry
                    // only.
                    ArrayList<Ringtone> list = (ArrayList<Ringtone>) RingtoneDao.listDownloadedRingtones(activity);
                    if (list != null && list.size() > 0) {
                        for (Ringtone tone : list) {
                            if (tone != null) {
                                try {
                                    if (new File(tone.getFilePath()).exists()) {
                                        ringtones.add(tone);
                                    } else RingtoneDao.deleteDownloadFile(activity, tone.getFilePath());
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    // Ringtones found by scanning local storage are appended without file checks.
                    ArrayList<Ringtone> localTone = (ArrayList<Ringtone>) RingtoneScanner.scanLocalRingtones(activity);
                    if (localTone != null && localTone.size() > 0) ringtones.addAll(localTone);

                    // Sorts by local_data descending, so values 5, 9, 2 become 9, 5, 2;
                    // Collections.sort is stable, so equal values keep their order of cache,
                    // downloads, then scanned.
                    Collections.sort(ringtones, new Comparator<Ringtone>() {
                        public int compare(Ringtone arg0, Ringtone arg1) {
                            return compareRingtones(arg0, arg1);
                        }

                        int compareRingtones(Ringtone rt1, Ringtone rt2) {
                            if (rt1.local_data > rt2.local_data) {
                                return -1;
                            } else if (rt1.local_data == rt2.local_data) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });

                    // Restores the checked mark on reloaded items whose id matches one the adapter
                    // already had checked, so a reload does not lose the user's selection.
                    if (adapter != null && adapter.checkedRingtones != null && adapter.checkedRingtones.size() > 0) {
                        for (Ringtone ring : adapter.checkedRingtones) {
                            for (Ringtone re : ringtones) {
                                if (ring.getId().equals(re.getId())) {
                                    re.checked = true;
                                }
                            }
                        }

                    }

                    ringtoneResponse.setRingtoneList(ringtones);
                    Message sendmsg = new Message();
                    sendmsg.what = searchMessageWhat;
                    sendmsg.obj = ringtoneResponse;
                    // Dropping an older undelivered result means the UI applies only the newest
                    // load.
                    handler.removeMessages(searchMessageWhat);
                    handler.sendMessage(sendmsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Search runs over backupRingtones, not localRingtones, so each new keyword filters
            // the full list rather than the previous results.
            case 1002:
                // 在备份列表中按歌名过滤关键词
                if (backupRingtones != null) {
                    Message resultMsg = handler.obtainMessage();
                    List<Ringtone> results = new ArrayList<>();
                    for (int i = 0; i < backupRingtones.size(); i++) {
                        Ringtone ringtone = backupRingtones.get(i);
                        // Matching is a case-sensitive substring test on the song name: "Morning
                        // Bell" matches "Bell" but not "bell". The hits go to case 3 of onMessage.
                        if (ringtone.getSong().contains(searchKeyword)) {
                            results.add(ringtone);
                        }
                    }
                    resultMsg.what = 3;
                    resultMsg.obj = results;
                    sendMessage(resultMsg);
                }
                break;
        }
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageLoad(int currentPage, int totalPage) {
        pageIndex = totalPage;
        workerHandler.sendEmptyMessage(loadMessageWhat);
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes what onActivityCreated set up: the EventBus registration, the receiver if registered,
     * an open loading dialog and the adapter's resources. Any failure is swallowed so teardown of
     * the view continues.
     */
    private void releaseResources() {
        try {
            EventHelper.unregister(this);
            if (networkReceiver != null && receiverRegistered) {
                activity.unregisterReceiver(networkReceiver);
                receiverRegistered = false;
            }

            if (loadingDialog.isShowing())
                loadingDialog.dismiss();

            if (adapter != null)
                adapter.release(activity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Last keyword from a search event; the worker filter and the not-found message both read it.
     */
    String searchKeyword;
    /**
     * The ringtone chosen for single deletion, already marked with deleted flag 1.
     */
    private Ringtone pendingDeleteRingtone = null;

    /**
     * Delivered on the main thread, so view and list changes here need no handler hop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            // Event 7 carries a search keyword. A non-empty keyword first snapshots the full list
            // into the backup, only when the backup is empty, so repeated searches keep the
            // original list; if the list was emptied by an earlier search, the backup is searched
            // again.
            case 7: {
                noDataView.setVisibility(View.GONE);
                String keyword = (String) event.payload;
                searchKeyword = keyword;
                if (keyword.length() >= 1) {
                    if (localRingtones.size() > 0) {
                        searchResults.clear();
                        if (backupRingtones.size() <= 0) {
                            backupRingtones.addAll(localRingtones);
                        }
                        sendEmptyWorkerMessage(1002);
                    } else {
                        if (localRingtones != null && backupRingtones.size() > 0) {
                            searchResults.clear();
                            sendEmptyWorkerMessage(1002);
                        }
                    }
                } else {
                    searchResults.clear();
                    if (localRingtones != null && backupRingtones.size() > 0) {
                        localRingtones.clear();
                        localRingtones.addAll(backupRingtones);
                        backupRingtones.clear();
                        adapter.refreshList();
                    }
                }
                break;
            }
            // Event 20 asks the adapter to refresh user information; event 57 reloads the list
            // from storage.
            case 20: {
                adapter.ensureUserInfo();
                break;
            }
            case 57:
                workerHandler.sendEmptyMessage(loadMessageWhat);
                break;
        }
    }

    public void setRingCentFragment(RingCentFragment ringCentFragment) {
        this.ringCentFragment = ringCentFragment;
    }

    boolean userVisibleLoaded;

    /**
     * The first visible hint after setup shows the loading dialog and starts the single initial
     * load; later hints do not reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !userVisibleLoaded && loadingDialog != null) {
            userVisibleLoaded = true;
            // loadingDialog is created in initPageViews. A hint that arrives before
            // onActivityCreated is handled again at the end of onActivityCreated.
            if (!activity.isFinishing() && !loadingDialog.isShowing())
                loadingDialog.show();
            workerHandler.sendEmptyMessage(loadMessageWhat);
        }
    }
}
