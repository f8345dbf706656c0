/*
 * Lists the device's local audio files, lets the user search them and pick up to ten to combine,
 * and keeps the picks in a shared list that a linked RingCentFragment reads. Work is split by
 * message codes: UI code posts 1 (load), 1001 (full rescan), 1002 (search) or 1003 (cancel) to
 * onWorkerMessage, which answers through onMessage with 2 (audio list) or 2001 (search results).
 * allAudios holds the last full list, displayedAudios what the adapter shows, and checkedAudios
 * the picks, which filterAudios marks again on each reload. Search keywords arrive as event 7 from
 * the event bus.
 */
package com.zaltatro.android.ringtone.onlinering;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.AudioListAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.model.Audio;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AudioScanner;
import com.zaltatro.android.ringtone.util.CachePaths;
import com.zaltatro.android.ringtone.util.JsonUtils;
import com.zaltatro.android.ringtone.util.LocalAudioScanner;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.SideBar;
import com.lanbetec.ktv.utils.AppDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass. Use the {@link SelectMusicxFrament#newInstance} factory
 * method to create an instance of this fragment.
 */
public class SelectMusicxFrament extends ShowLoadingTitleBarFragment {

    /**
     * Floating letter bubble for the SideBar. It is attached straight to the WindowManager as an
     * overlay, not to the fragment layout, so it must be removed by hand in onDestroy.
     */
    private TextView positionTextView;

    private SideBar sideBar;
    private ListPageView listPageView;

    private WindowManager windowManager;

    /**
     * Paging values handed to the ListPageView in setupListView; this class does not change them
     * afterwards.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    /**
     * Adapter keys, matched by position to the view ids passed in initViews: alpha to R.id.alpha,
     * name to R.id.name, music_check to R.id.music_check. showAudios fills only the first two.
     */
    private String[] mapKeys = {"alpha", "name", "music_check"};


    private View noInternetView;
    private ViewFlipper viewFlipper;

    private TextView emptyTextView;
    private TextView scanTextView;
    public View  scanHeaderView;

    /**
     * Created lazily on the first scan and reused for later scans.
     */
    CustomDialog scanDialog;
    /**
     * Set only by event 7; when empty, a type 2 reload replaces the shown list, otherwise the
     * shown search results are kept.
     */
    String searchKeyword;

    /**
     * searchResults collects matches from a 1002 search; displayedAudios is the list the adapter
     * shows, either all audios or the current matches.
     */
    private List<Audio> searchResults = new ArrayList<>();
    private List<Audio> displayedAudios = new ArrayList<>();

    public static SelectMusicxFrament newInstance() {
        SelectMusicxFrament fragment = new SelectMusicxFrament();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SelectMusicxFrament() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_selectx, null);


        // The header is inflated here, before initViews, because initViews reads its child views
        // and setupListView attaches its click listener.
        scanHeaderView = inflater.inflate(R.layout.select_list_item, null);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Subscribes onEventMainThread to the event bus; onDestroy unsubscribes to match.
        EventHelper.register(this);

        ToolUtils.prepareDirectory(KGRingApplication.getMyApplication().getApplication(), StoragePaths.rootDir);
    }


    /**
     * Tapping the no-network view flips back to the first child of the ViewFlipper.
     */
    private View.OnClickListener noInternetClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.no_internet_id:
                    if (viewFlipper != null) {
                        viewFlipper.setDisplayedChild(0);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initViews(View parentView) {
        super.initViews(parentView);


        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // Inflated with no parent, since it is added to the window, not the layout, in
        // setupListView.
        positionTextView = (TextView) LayoutInflater.from(activity).inflate(
                R.layout.list_position, null);
        positionTextView.setVisibility(View.INVISIBLE);

        noInternetView = parentView.findViewById(R.id.no_internet_id);
        noInternetView.setVisibility(View.VISIBLE);

        viewFlipper = (ViewFlipper) parentView.findViewById(R.id.mViewFlipper);
        viewFlipper.setDisplayedChild(0);
        listPageView = (ListPageView) parentView.findViewById(R.id.mListView);
        sideBar = (SideBar) parentView.findViewById(R.id.mSideBar);
        scanTextView = ((TextView) scanHeaderView.findViewById(R.id.name));
        // The header reuses the list row layout, so its letter column is hidden and its name text
        // becomes the scan entry.
        scanHeaderView.findViewById(R.id.alpha).setVisibility(View.GONE);
        scanTextView.setText("扫描");
        scanTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_scan, 0, 0, 0);
        listPageView.setOnItemClickListener(itemClickListener);

        emptyTextView = (TextView) parentView.findViewById(R.id.ringtont_nodata_img);
        emptyTextView.setVisibility(View.INVISIBLE);

        noInternetView.setOnClickListener(noInternetClickListener);

        // messageHandler is handed to the adapter; the two arrays line up key by key with the row
        // views.
        listAdapter = new AudioListAdapter(activity, messageHandler, R.layout.select_list_item,
                mapKeys, new int[]{R.id.alpha, R.id.name, R.id.music_check});
        try {
            listPageView.setAdapter(listAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With this header at list position 0, every audio row sits one position past its adapter
        // index.
        listPageView.addHeaderView(scanHeaderView);
        listPageView.setProggressBarVisible(true);

        setupListView();

        // Must exist before any reload reaches filterAudios, which reads it to mark picks again.
        checkedAudios = new ArrayList<>();


        // The adapter's mode comes from the same KGRingCenterActivity value that the item click
        // passes to PageNavigator.
        listAdapter.setActionMode(KGRingCenterActivity.getMakeMusicOne());
    }

    /**
     * Configures paging and the SideBar, attaches the letter overlay, wires the scan header and
     * then starts the first load, so it must run after the adapter and header are set up.
     */
    private void setupListView() {
        listPageView.setPageIndex(pageIndex);
        listPageView.setPageSize(pageSize);
        // Letter area height is screen height minus 150dp; on a 1920px screen at density 3.0 that
        // is 1920 - 450 = 1470px.
        sideBar.layoutLetters(sideBar.getScreenHeight(activity) - dpToPx(KGRingApplication.getMyApplication().getApplication(), 150));
        sideBar.setListView(listPageView);
        sideBar.setVisibility(View.GONE);

        if (this != null && !activity.isFinishing()) {
            // The overlay is not focusable and not touchable, so it shows the current letter
            // without taking input from the list beneath it.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            try {
                // WindowManager.addView fails when the view is already attached, so it is added
                // only while it has no parent.
                if (positionTextView.getParent() == null)
                    windowManager.addView(positionTextView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sideBar.setTextView(positionTextView);


        // A header tap shows the blocking scan dialog and then queues a full device scan (1001) on
        // the worker side.
        scanHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanDialog();
                sendEmptyWorkerMessage(1001);
            }
        });


        loadInitialData();
    }


    /**
     * Shows the loading state and queues message 1, whose type 2 answer hides it again in
     * onMessage.
     */
    private void loadInitialData() {
        showLoading("", false);
        sendEmptyWorkerMessage(1);
    }


    /**
     * Hands the Audio list to the adapter and adds one row map per audio, the title under alpha
     * and the name under name. A null or empty list clears the adapter rows instead, which callers
     * use to empty it before refilling.
     */
    private void showAudios(List<Audio> aus) {
        if (aus != null && aus.size() > 0) {

            listAdapter.setAudios(aus);
            for (int i = 0; i < aus.size(); i++) {

                // A first entry whose title is "-1" hides the letter SideBar for this list.
                if (i == 0 && !TextUtils.isEmpty(aus.get(i).getTitle()) && "-1".equals(aus.get(i).getTitle())) {
                    sideBar.setVisibility(View.GONE);
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                Audio entity = aus.get(i);
                map.put(mapKeys[0], entity.getTitle());
                map.put(mapKeys[1], entity.getName());
                listAdapter.addItem(map);

            }
        } else {
            listAdapter.clearItems();
        }
    }


    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * Plays or edits the tapped file, or toggles it as a pick, and keeps the shared picks list and
     * the adapter checks in step.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // position 0 is the scan header
                if (listAdapter.getAudios() != null && (position - 1) < listAdapter.getAudios().size()) {
                    // The header takes position 0, so position 3 maps to adapter index 2.
                    Audio a = listAdapter.getAudios().get((position - 1));
                    Ringtone ringtone = new Ringtone();
                    ringtone.setFilePath(a.getPath());
                    // The helper's duration is divided by 1000; a value of 215000 becomes 215.
                    ringtone.setDuration(ToolUtils.getAudioDuration(a.getPath()) / 1000);
                    ringtone.setName(a.getName());
                    ringtone.setSong(a.getName());
                    ringtone.setSinger("本地音频");
                    ringtone.setId(String.valueOf(a.getId()));
                    ringtone.setmSettingState(1);
                    ringtone.from_ring_type = 2;
                    // The toggle logic below runs only when PageNavigator returns false for this
                    // file and mode.
                    if (!PageNavigator.playOrEditRingtone(activity, ringtone, KGRingCenterActivity.getMakeMusicOne())) {
                        // An already checked audio is unchecked and dropped from checkedAudios,
                        // with no limit check.
                        if(a.checked){
                            checkedAudios.remove(a);
                            a.checked = a.checked ? false : true;
                        }else{

                            // Picks are capped at ten including those the linked fragment counts:
                            // with a total of 7 and makeMusicSize 3 the sum is 10 and the pick is
                            // refused; with 6 and 3 it is allowed.
                            if(ringCentFragment != null && ringCentFragment.getTotalCount()+ringCentFragment.makeMusicSize >= 10){
                                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(),"最多只能选10首噢");
                                return;
                            }
                            a.checked = a.checked ? false : true;
                            if (a.checked) {
                                checkedAudios.add(a);
                                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_chosesing_click");
                            }
                        }
                        ringCentFragment.updateTitleColor();
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Empties the adapter, drops queued handler messages, removes the overlay and leaves the event
     * bus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.clearItems();
            listAdapter.setAudios((List<Audio>) null);
        }
        if (messageHandler != null) {
            // A null token removes every pending callback and message on this handler.
            messageHandler.removeCallbacksAndMessages(null);
        }
        KGRingApplication.getMyApplication().finishActivity(activity);
        // Only an attached overlay is removed, since removing a view the window does not hold
        // fails.
        if (positionTextView != null && positionTextView.getParent() != null) {
            windowManager.removeViewImmediate(positionTextView);
        }

        EventHelper.unregister(this);
    }


    /**
     * Rounds to the nearest pixel: 150dp at density 1.5 is 225.0 + 0.5 = 225.5, cast to 225; at
     * density 2.0 it is 300.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Last full list from a type 2 answer; search (1002) and clearing the keyword both read from
     * it.
     */
    protected List<Audio> allAudios = null;

    /**
     * Applies worker answers: 2 is a loaded or scanned list, 2001 a search result; other codes
     * reach the default branch.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 2:

                hideLoading();

                listPageView.setVisibility(View.VISIBLE);
                listPageView.setEmptyView(emptyTextView);
                // The adapter is emptied before anything is shown, so stale rows never mix with a
                // new list.
                if (msg.obj != null && msg.obj instanceof List) {
                        listAdapter.clearItems();
                        listAdapter.setAudios((List<Audio>) null);

                        final List<Audio> aus = (List<Audio>) msg.obj;
                        // allAudios is refilled in place when it exists, so it always mirrors the
                        // latest type 2 list.
                        if (allAudios != null) {
                            allAudios.clear();
                            allAudios.addAll(aus);
                        } else {
                            allAudios = new ArrayList<>();
                            allAudios.addAll(aus);
                        }
                        if (aus != null && aus.size() > 0) {

                            // With no keyword the whole list is shown; with a keyword the current
                            // matches stay on screen even after a rescan.
                            if(TextUtils.isEmpty(searchKeyword)){

                                displayedAudios.clear();
                                displayedAudios.addAll(aus);
                                sideBar.setVisibility(View.VISIBLE);
                                listPageView.setProggressBarVisible(false);
                                listPageView.setDivider(new ColorDrawable(0xAAE1E1E1));
                                listPageView.setFooterDividersEnabled(false);
                                listPageView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.scrollbarSize));

                                showAudios(displayedAudios);
                            } else {
                                showAudios(displayedAudios);
                            }
                            emptyTextView.setVisibility(View.INVISIBLE);
                        } else {
                            // An empty list shows the no-music drawable and text and hides the
                            // SideBar.
                            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
                            emptyTextView.setText("暂未发现音乐");
                            sideBar.setVisibility(View.GONE);
                        }
                } else {
                    emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
                    emptyTextView.setText("暂未发现音乐");
                    sideBar.setVisibility(View.GONE);
                }
                listAdapter.notifyDataSetChanged();
                break;
            // Replaces the shown list with the search matches, or shows the no-match text when
            // there are none.
            case 2001:
                if (msg.obj != null && msg.obj instanceof List) {
                    listAdapter.clearItems();
                    listAdapter.setAudios((List<Audio>) null);

                    // msg.obj is the same list object that the 1002 branch filled, so this
                    // assignment keeps that list as searchResults.
                    searchResults = (List<Audio>) msg.obj;
                    if (searchResults != null && searchResults.size() > 0) {

                        displayedAudios.clear();
                        showAudios(null);
                        displayedAudios.addAll(searchResults);

                        sideBar.setVisibility(View.VISIBLE);
                        showAudios(displayedAudios);
                        listPageView.setProggressBarVisible(false);
                    } else {
                        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_no_data, 0, 0);
                        emptyTextView.setText("没有找到相关铃声，换个关键词试试吧");
                        sideBar.setVisibility(View.GONE);

                    }
                } else {
                    listPageView.setProggressBarVisible(true);
                    listPageView.setProggressBarVisible("暂未发现音乐");
                    sideBar.setVisibility(View.GONE);
                }
                listAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private final int firstType = 1;
    private final int secondType = 2;

    /**
     * Handles the request codes and always ends by sending respMsg, except when a 1001 scan is
     * cancelled.
     */
    @Override
    protected void onWorkerMessage(Message msg) {
        // respMsg starts with what 0, so 1003, and a 1002 that finds no data, send a message that
        // falls to onMessage's default branch.
        Message respMsg = handler.obtainMessage();
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case 1:
                boolean scaned = false;
                AudioScanner scanner = new AudioScanner(KGRingApplication.getMyApplication().getApplication());
                List<Audio> tempAudios = null;
                // A cached JSON list, when present, is merged with a fresh scan; otherwise only
                // the scan is used and the result is flagged as scanned.
                String json = StoragePaths.readFile(CachePaths.localMusicList);
                if (!TextUtils.isEmpty(json)) {
                    tempAudios = JsonUtils.fromJsonList(json,
                            new TypeToken<List<Audio>>() {
                            }.getType());
                    try {
                        List<Audio> scanAudios = scanner.scanAudios();

                        if (scanAudios != null) {

                            // Scanned audios are added only if no cached entry has the same path,
                            // so each path appears once after the merge.
                            for (int i = 0; i < scanAudios.size(); i++) {
                                Audio audio = scanAudios.get(i);
                                boolean isRepeat = false;
                                if (tempAudios != null) {
                                    for (int j = 0; j < tempAudios.size(); j++) {
                                        if (audio.getPath().equals(tempAudios.get(j).getPath())) {
                                            isRepeat = true;
                                            break;
                                        }
                                    }
                                    if (!isRepeat) {
                                        tempAudios.add(audio);
                                    }
                                }
                            }

                        }
                        // Passing through a TreeSet sorts by Audio's natural ordering and drops
                        // entries that compare equal.
                        TreeSet<Audio> set = new TreeSet<Audio>();
                        set.addAll(tempAudios);
                        tempAudios = new ArrayList<>();
                        for (Audio audio : set) {
                            tempAudios.add(audio);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    filterAudios(tempAudios);
                } else {
                    tempAudios = scanner.scanAudios();
                    scaned = true;
                }
                filterAudios(tempAudios);
                if (tempAudios != null && tempAudios.size() > 0) {

                    // The iterator's remove is used so the list can be changed while it is walked.
                    Iterator<Audio> iterator = tempAudios.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getPath().equals(StoragePaths.getRootPath()
                                + "MoveCall/Make/kugouslient.mp3")) {
                            iterator.remove();
                        }
                    }
                }
                respMsg.what = 2;
                // arg1 is 1 when the list came only from a fresh scan with no cache.
                respMsg.arg1 = scaned ? 1 : 0;
                respMsg.obj = tempAudios;
                break;
            // Full device scan started from the header; on completion it answers with type 2 and
            // dismisses the dialog.
            case 1001:

                LocalAudioScanner lscanner = LocalAudioScanner.getInstance(KGRingApplication.getMyApplication().getApplication());
                // The scanner is a shared instance, so a cancel from an earlier scan is reset
                // before starting.
                lscanner.setCancelled(false);
                if (!lscanner.isCancelled()) {
                    ArrayList<Audio> audios = lscanner.scanAudioFiles();
                    // A cancel that arrives during scanAudioFiles makes this return, discarding
                    // the results and sending no answer.
                    if (!lscanner.isCancelled()) {
                        filterAudios(audios);
                        respMsg.what = 2;
                        respMsg.obj = audios;
                    } else {
                        return;
                    }
                }
                // The dialog is dismissed through runOnUiThread, because this code runs apart from
                // the UI-thread onMessage.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissScanDialog();
                    }
                });
                break;

            // Adds every audio in allAudios whose name contains the keyword to searchResults and
            // answers with 2001.
            case 1002:
                if (displayedAudios != null && allAudios != null) {
                    respMsg = handler.obtainMessage();

                    for (int i = 0; i < allAudios.size(); i++) {
                        Audio audio = allAudios.get(i);
                        // String.contains is case-sensitive, so "Love" does not match a name
                        // holding only "love".
                        if (audio.getName().contains(searchKeyword)) {
                            searchResults.add(audio);
                        }
                    }
                    respMsg.what = 2001;
                    respMsg.obj = searchResults;
                }
                break;

            // Cancels the shared scanner; the UI-side cancelScan does the same directly.
            case 1003:
                LocalAudioScanner.getInstance(KGRingApplication.getMyApplication().getApplication()).cancel();
                break;
        }
        // respMsg came from handler, so this answer is applied by onMessage.
        sendMessage(respMsg);
    }

    /**
     * Removes entries in the app's own folders, entries with an empty or filtered name and entries
     * whose file no longer exists, and sets checked on any entry whose path matches a pick.
     */
    private void filterAudios(List<Audio> list) {
        if (list != null && list.size() > 0) {
            try {
                ArrayList<Audio> toberemove = new ArrayList<Audio>();
                for (Audio a : list) {
                    File f = new File(a.getPath());
                    // Some folders are compared with File.separator appended to the parent path,
                    // others as they are, so each matches only in the form its constant is stored
                    // in.
                    if (f != null && f.getParentFile() != null && (f.getParentFile().getPath().equals(StoragePaths.ringDir)
                            || (f.getParentFile().getPath() + File.separator).equals(StoragePaths.downloadDir) || (f.getParentFile().getPath() + File.separator).equals(StoragePaths.makeDir)
                            || (f.getParentFile().getPath() + File.separator).equals(StoragePaths.recordDir)
                            || (f.getParentFile().getPath().equals(AppDirs.recordSongDir))
                            || f.getParentFile().getPath().equals(AppDirs.cacheDir) || (f.getParentFile().getPath() + File.separator).equals(StoragePaths.tempDir))) {
                        toberemove.add(a);
                        continue;
                    }
                    if (TextUtils.isEmpty(a.getName())) {
                        toberemove.add(a);
                        continue;
                    }
                    if (ToolUtils.isFilteredName(a.getName())) {
                        toberemove.add(a);
                        continue;
                    }
                    // A missing file is queued for removal but still goes through the pick marking
                    // below.
                    if (!f.exists()) {
                        toberemove.add(a);
                    }

                    // Checks are matched by path, not by object, so a reloaded Audio for a picked
                    // file is marked checked again.
                    if(checkedAudios != null){
                        for(int i = 0; i < checkedAudios.size(); i++){
                            if(checkedAudios.get(i).getPath().equals(a.getPath())){
                                a.checked = true;
                            }
                        }
                    }
                }
                // Removal happens after the loop, since removing inside the for-each would break
                // its iteration.
                list.removeAll(toberemove);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the scan dialog once, then shows it only when it is not already on screen.
     */
    private void showScanDialog() {
        if (scanDialog == null) {
            scanDialog = DialogUtils.showUploadingDialog(activity, "扫描中...", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onSubmit(View view) {
                    if (scanDialog != null) {
                        scanDialog.dismiss();
                    }
                }

                @Override
                public void onCancel(View view) {
                    // Cancel drops a 1001 request still queued on uiHandler, then stops a scan
                    // that is running.
                    uiHandler.removeMessages(1001);
                    cancelScan();
                }

                @Override
                public void onGetCode(View view) {

                }
            });
            scanDialog.setCanceledOnTouchOutside(false);
            DialogUtils.setCommonButtonTexts(scanDialog, "", "取消");
        }
        if (scanDialog != null && !scanDialog.isShowing()) {
            scanDialog.show();
        }
    }

    /**
     * Dismisses only while the dialog is showing and the activity is not finishing, so a late
     * worker callback does not touch a closing window.
     */
    public void dismissScanDialog() {
        if (scanDialog != null && scanDialog.isShowing() && !activity.isFinishing()) {
            scanDialog.dismiss();
        }
    }


    /**
     * Public entry that stops the shared scanner and closes the dialog; the dialog's cancel button
     * uses it.
     */
    public void cancelScan() {
        LocalAudioScanner.getInstance(KGRingApplication.getMyApplication().getApplication()).cancel();
        dismissScanDialog();
    }

    /**
     * Event bus callback run on the main thread; event 7 carries a search keyword as its payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 7://search keyword
                searchKeyword = (String) event.payload;
                // A non-empty keyword starts a 1002 search only when a list is shown; otherwise it
                // shows the empty state.
                if (searchKeyword.length() >= 1) {
                    searchResults.clear();
                    if (displayedAudios != null && displayedAudios.size() > 0) {
                        sendEmptyWorkerMessage(1002);
                    } else {
                        listPageView.setProggressBarVisible(true);
                        listPageView.setProggressBarVisible("暂未发现音乐");
                        sideBar.setVisibility(View.GONE);
                    }
                } else {
                    // An empty keyword restores the full list from allAudios, emptying the adapter
                    // first and then refilling it.
                    searchResults.clear();
                    if (allAudios != null && allAudios.size() > 0) {
                        displayedAudios.clear();
                        showAudios(null);
                        displayedAudios.addAll(allAudios);
                        showAudios(displayedAudios);
                        listPageView.setProggressBarVisible(false);
                        sideBar.setVisibility(View.VISIBLE);
                    } else {
                        listPageView.setProggressBarVisible(true);
                        listPageView.setProggressBarVisible("暂未发现音乐");
                        sideBar.setVisibility(View.GONE);
                    }

                }
                break;
            default:
                break;
        }
    }



    /**
     * Linked fragment that supplies the pick count for the ten-item cap and whose title is
     * refreshed after each toggle.
     */
    private RingCentFragment ringCentFragment;
    /**
     * Picks shared with other classes; the item click adds and removes entries, and filterAudios
     * uses it to mark reloaded lists.
     */
    public List<Audio> checkedAudios ;
    public AudioListAdapter listAdapter;

    public void setRingCentFragment(RingCentFragment ringCentFragment){
        this.ringCentFragment = ringCentFragment;
    }

    /**
     * Clears the checked flag on every adapter audio that equals a pick, leaving checkedAudios
     * itself untouched.
     */
    public void clearChecked(){
        if(checkedAudios != null){
            for(int i = 0; i < checkedAudios.size(); i++){
                Audio audio = checkedAudios.get(i);
                // indexOf relies on Audio equality; if an audio is no longer in the adapter,
                // position is -1 and it is skipped.
                int position = listAdapter.getAudios().indexOf(audio);
                if (position >= 0) {
                    listAdapter.getAudios().get(position).checked = false;
                }
            }
        }
    }


}
