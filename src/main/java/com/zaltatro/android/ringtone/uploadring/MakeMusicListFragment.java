/*
 * Loads a list of audio tracks, converts the formats that need it to m4a, finds a default clip
 * region in each track's waveform, and merges the clips, with optional fades, into one ringtone
 * file. The tracks come from the launching intent, from saved state, or from a ringtone that is
 * downloaded first. Loading runs on the worker handler: convertMusicList sends each track either
 * to MediaConvert, whose callbacks count finished and failed jobs, or straight to loadWaveform.
 * Once the counts match, UI message 1 builds or extends the adapter and drops the entries in
 * failedList. makeRingtone turns each track's positions into FileSegments for MediaUtils; its
 * merge events lead to onMergeFileCompletion, which saves the file and then either applies it as a
 * ringtone or opens upload.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.AskDialog;
import com.zaltatro.android.ringtone.dialog.DownloadProgressDialog;
import com.zaltatro.android.ringtone.dialog.ErrorDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.down.DownloadTask;
import com.zaltatro.android.ringtone.model.AutoCatchPeak;
import com.zaltatro.android.ringtone.model.MakeMusic;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.onlinering.KGRingCenterActivity;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.soundfile.CheapAAC;
import com.zaltatro.android.ringtone.soundfile.CheapMP3;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.CutAndWaveUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.util.WaveformAnalyzer;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.common.player.kugouplayer.FileSegment;
import com.zaltatro.common.player.kugouplayer.MediaConvert;
import com.zaltatro.common.player.kugouplayer.MediaMerge;
import com.zaltatro.common.player.kugouplayer.MediaUtils;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 合并音频，同时进行淡入淡出处理
 */
public class MakeMusicListFragment extends ShowLoadingTitleBarFragment implements ItemActionListener, MergeMusicAdapter.PlaybackCallback
        , MediaConvert.OnConvertCompletionListener, MediaConvert.OnConvertErrorListener, MediaConvert.OnConvertPreparedListener, MediaMerge.MergeSegmentListener {

    /** 铃声来源类型 */
    public int ringType;

    public final int modeMerge = 1;
    public final int modeCut = 3;
    public final int modeRing = 4;
    public final int modeOther = 5;


    /** 主页面滚动列表 */
    PullRefreshLoadRecyclerViewFor5sing recyclerView;

    /** 页面 View */
    View contentView;

    /** item样式 */
    View itemView;

    /**
     * Created lazily by UI message 1. Its null state is what tells onMessage whether this is the
     * first load, which builds the adapter, or a later addition, which appends newMusicList to
     * musicList.
     */
    MergeMusicAdapter adapter;

    /**  滚动列表当前数据 */
    List<MakeMusic> musicList;
    /**  新添加的歌曲数据 */
    List<MakeMusic> newMusicList;
    /**  转码中列表 */
    List<MakeMusic> convertingList;

    /** 正在转码的音乐总数 */
    int totalConvertCount;

    /** 已完成转码的音乐总数 */
    int completedConvertCount;

    /**
     * Holds the type passed to the set-ring dialog's listener. It is read either right away, when
     * an already merged ringtone exists, or later in onMergeFileCompletion. In both places exactly
     * one of the call, SMS, alarm and notification flags ends up true.
     */
    int ringSettingType ;

    // 音效开关按钮
    CheckedTextView effectToggle;

    //loading View
    private RelativeLayout loadingLayout;

    //loading 页面提示 TextView
    private TextView progressText;

    //转码进度 TextView
    TextView progressTipsView;

    //操作提示 View
    TextView tipView;
    //操作提示中我知道了按钮
    TextView knowView;
    //操作提示 layout
    RelativeLayout tipLayout;

    //转码过程中加载 layout
    RelativeLayout convertLoadingLayout;

    //添加歌曲按钮
    View addHeadView;

    //播放暂停图标
    ImageView pauseImage;
    /**
     * playLayout is hidden while the adapter is in edit mode and shown again when edit mode is
     * left; playStartLayout is the play-all button handled in onViewClicked.
     */
    LinearLayout playLayout;
    RelativeLayout playStartLayout;

    /**
     * Used only inside loadWaveform as a probe: it is prepared on the file and released at once,
     * so a file that the platform player cannot prepare is treated as unreadable before any
     * waveform parsing starts.
     */
    MediaPlayer mediaPlayer;
    //音频处理类
    MediaUtils mediaUtils = null;

    private TextView noDataView;

    /**
     * Read from the "type" extra. Only the value 1 reads sourceRingtone from the intent;
     * startLoadingMusic treats 0 as the track-list entry and every other value as the ringtone
     * entry.
     */
    private int intentType;

    /** 进入该页面的铃声 */
    Ringtone sourceRingtone;
    /** 需要制作成的铃声 */
    Ringtone makingRingtone;

    /**
     * The merge button; onViewClicked clears isSetRingMode before calling makeRingtone, so a
     * finished merge saves the file and opens upload rather than applying a ringtone.
     */
    RelativeLayout compositionalLayout;

    /** 制作进度Dialog */
    private DownloadProgressDialog mergeProgressDialog;

    /** 设置铃声按钮 */
    View setRingView;
    /** 点击设置铃声标志位 */
    boolean isSetRingMode;

    /** 设置铃声类型选择框 */
    public RingtoneSetDialog setRingDialog;

    /**
     * Shows failureMessage after a load in which at least one track failed; the cancel button is
     * hidden in initData, so OK is the only way out.
     */
    private ErrorDialog tipDialog;

    /**
     * Second-precision timestamp pattern used by saveRingtone to build the new ringtone's id.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Fetched in initData; when non-null its nickname is copied onto the saved ringtone in
     * saveRingtone.
     */
    User.UserInfo userInfo;

    /**
     * Path from the "formKGPath" extra. When non-empty the file is copied into the temp folder and
     * added as a track, and startLoadingMusic uses it to choose the page title and ringType.
     */
    String kgPath;
    /** 外部传入歌曲的后缀 */
    String extension = "";
    //是否停止处理音频
    boolean stopped;

    /**
     * listType decides which list conversion and waveform steps write into: typeMergeList means
     * musicList, and the other value, set by handleIntentData, means newMusicList. The value 3 is
     * also stored as from_ring_type for an externally passed song and as ringType.
     */
    private final int typeKugouSong = 3;
    private final int typeMergeList = 2;
    /** 当前滚动列表数据类型 */
    int listType = typeMergeList;

    /**
     * Set by downloadRingtone. Event 57 restarts loading only while this flag is set, then clears
     * it.
     */
    boolean isDownloading;
    /** 连续播放时当前播放的位置 */
    int currentIndex = 0;

    /** 音频合并加载的缓存路径 */
    String tempMergePath = StoragePaths.ringDir + File.separator + "demo_make_ring_temp.mp3";

    /**
     * Fallback decoder for loadWaveform, used when CheapSoundFile yields no frames or a
     * non-positive maximum gain; it is released in onDestroy.
     */
    CutAndWaveUtil soundFileFactory ;

    /** 点击放弃提示框 */
    private AskDialog giveUpDialog;

    /** 加载时，需要剔除的歌曲 */
    List<MakeMusic> failedList;

    /**
     * True when musicList came back from saved state. In that case, once permission is granted,
     * conversion is skipped and UI message 1 is posted directly, because the restored items
     * already carry their converted files and positions.
     */
    private boolean hasSavedList;
    /** 返回展示的文字信息 */
    String failureMessage = "";

    /** 是否前往授权存储权限 */
    boolean needStoragePermission = false;

    public static MakeMusicListFragment newInstance() {
        return new MakeMusicListFragment();
    }

    /**
     * Rebuilds musicList from the bundle under listDataKey. Each restored item is flagged
     * isRestore. Items that had both an analyzer and a sound file get a fresh WaveformAnalyzer
     * whose levels are recomputed, so the list can be drawn without converting the tracks again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_make_music_rececleview, container, false);
        itemView = inflater.inflate(R.layout.item_music_make, container, false);


        // Only non-null when the fragment is recreated; a list restored here makes initViews set
        // hasSavedList instead of reading the intent.
        if (savedInstanceState != null) {
            String key = listDataKey;
            musicList = savedInstanceState.getParcelableArrayList(key);
            if(musicList != null){
                for(MakeMusic music : musicList){
                    music.isRestore = true;
                    if(music.waveformUtil != null && music.mSoundFile != null){
                        Log.e("z","waveformUtil!=null");
                        music.waveformUtil = new WaveformAnalyzer(getContext());
                        music.waveformUtil.computeLevels(music.mSoundFile,0);
                    }
                }
            }
        }
        Log.e("z","onCreateView");
        return contentView;

    }

    /**
     * Reads the intent extras before binding views. The whole intent block sits in one try, so a
     * failure there is printed and view lookup still runs, which leaves musicList possibly null.
     */
    @Override
    protected void initViews(View view) {
        try{
            // 接收其他页面传入数据
            if(musicList == null){
                musicList = getActivity().getIntent().getParcelableArrayListExtra("RINGLIST");
            }else{
                hasSavedList = true;
            }
            // A single incoming track passes its from_ring_type on to ringType. With several
            // tracks ringType keeps its current value, which later feeds the statistics in event
            // 67 and makingRingtone.from_ring_type.
            if(musicList != null && musicList.size() == 1){
                ringType = musicList.get(0).from_ring_type;
            }

            intentType = getActivity().getIntent().getIntExtra("type", 0);
            if(intentType == 1){
                sourceRingtone = (Ringtone) getActivity().getIntent().getSerializableExtra("RINGTONG");
            }

            // 加载外部传入的歌曲
            loadIntentMusic();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both lists are created here, before any worker message can run, because convertMusicList
        // clears them and the conversion callbacks and recordResult add to them.
        convertingList = new ArrayList<MakeMusic>();
        failedList = new ArrayList<MakeMusic>();

        view.findViewById(R.id.rv_ll).setBackgroundColor(Color.WHITE);
        view.findViewById(R.id.com_title).setVisibility(View.VISIBLE);
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.com_msg_recyclerview);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        progressText = (TextView) view.findViewById(R.id.progress_tv);

        noDataView = (TextView) view.findViewById(R.id.com_msg_nodata_img);

        compositionalLayout = (RelativeLayout) view.findViewById(R.id.make_music_compositional);
        effectToggle = (CheckedTextView) view.findViewById(R.id.make_music_effect);
        pauseImage = (ImageView) view.findViewById(R.id.ringtone_pause);
        playLayout = (LinearLayout) view.findViewById(R.id.play_ll);
        playStartLayout = (RelativeLayout) view.findViewById(R.id.play_start);

        convertLoadingLayout = (RelativeLayout) view.findViewById(R.id.convert_layout_loading);
        progressTipsView = (TextView) view.findViewById(R.id.tv_progress_tips);

        tipView = (TextView) view.findViewById(R.id.tip);
        knowView = (TextView) view.findViewById(R.id.know);
        tipLayout = (RelativeLayout) view.findViewById(R.id.make_rl_tip);

        addHeadView = view.findViewById(R.id.com_head_add);
        setRingView = view.findViewById(R.id.make_set_ring);

        noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * Sets up in a fixed order. It registers for events, creates ringDir (where converted files
     * and tempMergePath live), builds MediaUtils and configures the list, and only then asks for
     * storage permission, whose success callback starts loading. It ends by creating the progress
     * and tip dialogs that loading and merging use.
     */
    @Override
    protected void initData() {
        super.initData();

        soundFileFactory = new CutAndWaveUtil();

        loadingLayout.setVisibility(View.VISIBLE);

        // 注册
        EventHelper.register(this);

        setLoadingEnabled(false);

        File file = new File(StoragePaths.ringDir);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        if (!file.exists()) {
            file.mkdirs();
        }

        tipView.setText(Html.fromHtml(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.ring_tip_text)));
        // 初始化音频处理类功能
        initMediaUtils();

        setLeftIconRes(R.drawable.upload_colosed);
        setLeftVisible(true);
        setRightText(R.string.ring_make_edit);

        // 加载列表控件
        recyclerView.setRefreshView(null);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.setNoMoreHideWhenNoMoreData(true);
        recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);

        // Lets the recycled-view pool keep up to 20 holders of view type 1 instead of the default,
        // so scrolling longer lists rebinds fewer new holders.
        recyclerView.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(1, 20);
        listType = typeMergeList;

        // 加载音频流程
        try{
            // Three outcomes: granted starts loading, or replays UI message 1 for a restored list;
            // refused closes the page; choosing to go to settings sets needStoragePermission so
            // that onResume checks again on return.
            RuntimePermissionHelper.requestStoragePermission(activity, new Runnable() {
                @Override
                public void run() {
                    // 有权限，加载音频
                    if(!hasSavedList){
                        startLoadingMusic();
                    }else{
                        Message msg = new Message();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未授权，关闭页面
                    activity.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 前往授权，返回页面时重新检查
                    needStoragePermission = true;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // 统计上报
        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V411_diy_cut_page_enter","串烧");
        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_enter","进入串烧页");

        // 合成铃声时进度 Dialog
        mergeProgressDialog = new DownloadProgressDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaUtils != null) {
                    mediaUtils.stopMakeRing();
                    stopped = true;
                }
                if (mergeProgressDialog != null && !activity.isFinishing()) {
                    mergeProgressDialog.dismiss();
                }
            }
        });
        // 设置不可取消
        mergeProgressDialog.setCancelable(false);

        tipDialog = new ErrorDialog(activity);
        tipDialog.setCancelVisibility(View.GONE);
        tipDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing() && tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        });
    }

    /** 加载外部传入的歌曲 */
    private void loadIntentMusic(){
        kgPath = getActivity().getIntent().getStringExtra("formKGPath");
        extension = getActivity().getIntent().getStringExtra("mExtension");
        String name = getActivity().getIntent().getStringExtra("formKGName");

        // An extension of ".kgtmp", in any letter case, is replaced with the extension found on
        // the source path, so the cached copy and later format checks use that extension instead.
        if(!TextUtils.isEmpty(extension) && TextUtils.equals(extension.toLowerCase(), ".kgtmp")){
            extension = ToolUtils.getExtension(kgPath);
        }
        if(!TextUtils.isEmpty(kgPath)){
            if(musicList == null){
                musicList = new ArrayList<MakeMusic>();
            }
            // 复制文件到拼烧缓存路径
            File file = new File(StoragePaths.tempDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String tempCatchPath = StoragePaths.tempDir + "kg_ring_skewer_temp" + extension;
            StoragePaths.copyFile(kgPath, tempCatchPath);
            MakeMusic newMusic = new MakeMusic();
            newMusic.fileUrl = tempCatchPath;
            newMusic.name = name;
            newMusic.coverExtension = extension;
            newMusic.from_ring_type = typeKugouSong;
            musicList.add(newMusic);
        }
    }

    /**
     * 根据入口开始加载音频
     */
    private void startLoadingMusic(){

        if(intentType == 0){
            if(!TextUtils.isEmpty(kgPath)){
                setTitle("制作铃声");
                ringType = typeKugouSong;
            }else{
                setTitle("音频串烧");
                if(musicList != null && musicList.size() == 1){
                    ringType = musicList.get(0).from_ring_type;
                }
            }
            progressText.setText("加载中");
            Message message = new Message();
            message.what = 1;
            message.obj = musicList;
            // Worker message 1 runs convertMusicList on the worker handler, so MediaPlayer probing
            // and waveform parsing stay off the UI thread.
            workerHandler.sendMessage(message);
            // 音频合成入口点击数
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V411_merge_enter","串烧入口");

        }else{
            // 铃声列表入口来的
            if (sourceRingtone.getIsMake() == 1) {
                // 制作的铃声，进入合并页
                ringType = 0;
                setTitle("音频串烧");
                progressText.setText("加载中");
                Message message = new Message();
                message.what = 1;
                message.obj = musicList;
                workerHandler.sendMessage(message);


            }else{
                setTitle("音频剪辑");
                // 歌曲的进入裁剪
                if("1".equals(sourceRingtone.getIs_kugou())){
                    ringType = 1;
                }else{
                    ringType = 0;
                }

                Message message = new Message();
                message.what = 4;
                workerHandler.sendMessage(message);
            }
            // 音频合成入口点击数
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V411_merge_enter","铃声列表");
        }
        // 成功进入 合并 上报
        ApmTracker.getInstance().start(ApmEvent.ringCross, -2L);
    }

    /**
     * Wires the guide, add, edit and play controls. Dismissing the guide, by its button or
     * anywhere on it, saves makeRingGuideKey, which the end of UI message 1 checks so the guide
     * appears only until it is dismissed once.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        noDataView.setOnClickListener(this);
        bindClickView(playStartLayout);
        bindClickView(effectToggle);
        bindClickView(compositionalLayout);
        // 提示中 我知道了 按钮
        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
                CommonPrefs.saveBoolean(activity, PrefKeys.makeRingGuideKey, true);
            }
        });

        // 提示框 点击事件
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
                CommonPrefs.saveBoolean(activity, PrefKeys.makeRingGuideKey, true);
            }
        });

        // 拼接音频、增加歌曲按钮
        addHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 最大只允许追加到10首歌曲
                if(musicList.size() >= 10){
                    ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(),"已选10首");
                    return;
                }
                Intent intent = new Intent(KGRingApplication.getMyApplication().getApplication(), KGRingCenterActivity.class);
                intent.putExtra("MAKE_MUSIC", 1);
                intent.putExtra("MAKE_MUSIC_SIZE", musicList.size());
                activity.startActivity(intent);
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_add_click");
                // 增加歌曲时，停止当前播放
                if (adapter != null && adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
                    adapter.stopPlayback();
                }
            }
        });

        // An empty listener still makes the loading overlay clickable, so taps are consumed there
        // instead of reaching the list underneath while tracks load.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Flips the adapter's edit mode. Entering it stops playback and hides the play bar;
        // leaving it shows the bar again and logs the edit event; a full rebind then redraws every
        // row for the new mode.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.isEditMode = !adapter.isEditMode;
                    if(adapter.isEditMode){
                        // 进入编辑器
                        adapter.stopPlayback();
                        setRightText(R.string.ring_make_over);
                        playLayout.setVisibility(View.GONE);
                    }else{
                        // 退出编辑器
                        setRightText(R.string.ring_make_edit);
                        playLayout.setVisibility(View.VISIBLE);
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_edit_click");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        bindClickView(setRingView);

    }

    /**
     * The two dialog-button cases come from giveUpDialog, which is built with this fragment as its
     * click listener. Confirming stops every running conversion, deletes each converted file and
     * the merge cache, and releases MediaUtils before finishing the activity.
     */
    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {

            case R.id.ringtone_common_dialog_btn_cancel:
                if(!activity.isFinishing() && giveUpDialog != null && giveUpDialog.isShowing()){
                    giveUpDialog.cancel();
                }
                break;
            case R.id.ringtone_common_dialog_btn_ok:
                for(int i = 0; i < convertingList.size();i++){
                    // 退出后，停止所有
                    convertingList.get(i).mediaConvert.stop();
                }
                for(int i =0;i<musicList.size();i++){
                    if(!TextUtils.isEmpty(musicList.get(i).mCoverPath)){
                        StoragePaths.deleteFile(musicList.get(i).mCoverPath);
                    }
                }
                StoragePaths.deleteFile(tempMergePath);
                try{
                    // 释放音频合并资源
                    if(mediaUtils!=null){
                        mediaUtils._release();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }catch (Error error){
                    error.printStackTrace();
                }
                if(!activity.isFinishing() && giveUpDialog != null && giveUpDialog.isShowing()){
                    giveUpDialog.cancel();
                }
                activity.finish();
                break;
            // Play-all is posted to uiHandler. A single track playing outside auto-play is paused
            // first. Then a running auto-play is paused, or else auto-play restarts from index 0;
            // afterwards the icon and the holder at currentIndex are refreshed.
            case R.id.play_start:
                if(musicList.size() <= 0){
                    ToastUtil.showToast(activity, "无音频文件");
                    break;
                }

                if (adapter != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 单曲正在播放且不在连续播放时，先暂停该单曲
                            if (adapter.playingMusic != null && adapter.playingMusic.mIsPlaying && !adapter.isAutoPlay) {
                                int index = musicList.indexOf(adapter.playingMusic);
                                MergeMusicAdapter.MusicViewHolder vh = (MergeMusicAdapter.MusicViewHolder) recyclerView.getRecyclerView().findViewHolderForPosition(index);
                                if (vh != null) {
                                    adapter.pauseHolder(vh, adapter.playingMusic);
                                    adapter.notifyItemChanged(index, adapter.playingMusic.hashCode());
                                }
                            }

                            if (adapter.isAutoPlay && (null != adapter.mediaPlayer && adapter.mediaPlayer.isPlaying())) {
                                adapter.mediaPlayer.pause();
                                onPlaybackPaused();
                            } else {
                                adapter.isAutoPlay = true;
                                // 从第一首开始连续播放
                                currentIndex = 0;
                                // togglePlay on the first track starts the chain;
                                // onPlaybackComplete then advances currentIndex one track at a
                                // time.
                                adapter.togglePlay(musicList.get(currentIndex));
                                recyclerView.getRecyclerView().scrollToPosition(currentIndex);
                            }
                            updatePlayIcon();
                            MergeMusicAdapter.MusicViewHolder vh = (MergeMusicAdapter.MusicViewHolder) recyclerView.getRecyclerView().findViewHolderForPosition(currentIndex);
                            if (vh != null) {
                                vh.waveformView.setPlayback(-1);
                                if (adapter.isAutoPlay && (null != adapter.mediaPlayer && adapter.mediaPlayer.isPlaying())) {
                                    vh.setPlaying(true);
                                } else {
                                    vh.setPlaying(false);
                                }
                                vh.updatePlayIcon();
                                vh.updateMarkers();
                            }
                            if (adapter != null) {
                                if (null != adapter.mediaPlayer && adapter.mediaPlayer.isPlaying()) {
                                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_paly_click");
                                }
                            }
                        }
                    });

                }
                break;
            // The checked state is read only in makeRingtone, where it decides whether segments
            // get fade styles or the non-final segments simply get a 600 ms longer tail.
            case R.id.make_music_effect:
                effectToggle.toggle();
                if (effectToggle.isChecked()) {
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_fade_return_click");
                    effectToggle.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_highlight));
                } else {
                    effectToggle.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.ring_item_times_text));
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_fade_cancel_click");
                }

                break;
            // The set-ring dialog is built once and reused. Picking a type records it in
            // ringSettingType. If adapter.edited is true and a makingRingtone exists, the flags
            // are applied to that file at once; otherwise edited is set and a merge starts, and
            // onMergeFileCompletion applies the flags because isSetRingMode is true.
            case R.id.make_set_ring:
                if(musicList.size() <= 0){
                    ToastUtil.showToast(activity, "无音频文件");
                    break;
                }
                isSetRingMode = true;
                if (setRingDialog == null) {
                    setRingDialog = new RingtoneSetDialog(activity);
                    setRingDialog.setRingtone(makingRingtone);
                    setRingDialog.setContactVisibility(View.GONE);
                    setRingDialog.setClickListener(new RingtoneSetDialog.OnTypeClickListener() {
                        @Override
                        public void onTypeClick(View view, Object type) {
                            try {
                                if (setRingDialog != null && setRingDialog.isShowing() && activity != null && !activity.isFinishing()) {
                                    setRingDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ringSettingType = (int)type;

                            if (ringSettingType == RingtoneSetDialog.TYPE_CALL) {
                                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_merge_setring_type", "来电");
                            }
                            if (ringSettingType == RingtoneSetDialog.TYPE_SMS) {
                                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_merge_setring_type", "短信");
                            }
                            if (ringSettingType == RingtoneSetDialog.TYPE_ALARM) {
                                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_merge_setring_type", "闹钟");
                            }
                            if (ringSettingType == RingtoneSetDialog.TYPE_NOTIFICATION) {
                                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_merge_setring_type", "通知");
                            }

                            // 已合成过则直接设置，否则先合成
                            if (adapter != null && adapter.edited && makingRingtone != null) {
                                if (ringSettingType == RingtoneSetDialog.TYPE_CALL) {
                                    makingRingtone.setCall(true);
                                } else {
                                    makingRingtone.setCall(false);
                                }

                                if (ringSettingType == RingtoneSetDialog.TYPE_SMS) {
                                    makingRingtone.setMessage(true);
                                } else {
                                    makingRingtone.setMessage(false);
                                }

                                if (ringSettingType == RingtoneSetDialog.TYPE_ALARM) {
                                    makingRingtone.setAlarm(true);
                                } else {
                                    makingRingtone.setAlarm(false);
                                }

                                if (ringSettingType == RingtoneSetDialog.TYPE_NOTIFICATION) {
                                    makingRingtone.setNotification(true);
                                } else {
                                    makingRingtone.setNotification(false);
                                }
                                RingtonePrefs.saveLastRingtone(KGRingApplication.getMyApplication().getApplication(),
                                        makingRingtone);
                                RingtoneSettingHelper.setRingtoneWithNotice(KGRingApplication.getMyApplication().getApplication(), makingRingtone, true);
                            } else {
                                if(adapter != null){
                                    adapter.edited = true;
                                }
                                makeRingtone();
                            }
                        }
                    });
                }
                if(!setRingDialog.isShowing()){
                    setRingDialog.show();
                }
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_merge_setring");
                break;
            // Clearing isSetRingMode makes onMergeFileCompletion save the result and open upload
            // instead of applying it as a ringtone.
            case R.id.make_music_compositional:
                isSetRingMode = false;
                makeRingtone();
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_complete_click");
                break;
            default:
                break;
        }
    }

    /**
     * Item clicks and long clicks take no action on this page.
     */
    @Override
    public void onItemClick(View view, Object data, int position) {
        view.getId();
    }

    @Override
    public void onItemLongClick(View view, Object data, int position) {
    }

    /** 当前播放完毕 */
    @Override
    public void onPlaybackComplete() {
        if (adapter.isAutoPlay) {
            // Auto-play logic
            if (currentIndex == musicList.size() - 1) {
                adapter.isAutoPlay = false;
                currentIndex = 0;
                updatePlayIcon();
                return;
            } else {
                currentIndex++;
                adapter.togglePlay(musicList.get(currentIndex));
                recyclerView.getRecyclerView().scrollToPosition(currentIndex);
                MergeMusicAdapter.MusicViewHolder vh = (MergeMusicAdapter.MusicViewHolder) recyclerView.getRecyclerView().findViewHolderForPosition(currentIndex);
                if (vh != null) {
                    if (adapter.isAutoPlay && (null != adapter.mediaPlayer && adapter.mediaPlayer.isPlaying())) {
                        vh.setPlaying(true);
                    } else {
                        vh.setPlaying(false);
                    }
                    vh.updatePlayIcon();
                    vh.updateMarkers();
                }
            }
        }
        updatePlayIcon();

    }

    /**
     * Any pause ends auto-play, so the next tap on play-all starts again from the first track.
     */
    @Override
    public void onPlaybackPaused() {
        adapter.isAutoPlay = false;
        updatePlayIcon();
        adapter.resetPlayingState();
    }

    /**
     * Wrapped in try because a stop can arrive after the views or the adapter have been torn down.
     */
    @Override
    public void onPlaybackStopped() {
        try {
            if(adapter != null){
                adapter.isAutoPlay = false;
                adapter.resetPlayingState();
            }
            updatePlayIcon();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rechecks storage permission only after the user went to settings from the permission prompt.
     * If it is granted, loading starts; if not, a notice is shown whose button closes the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 本页面从授权页跳回
        if(needStoragePermission){
            // 验证是否获取到权限
            boolean hasPermission = PermissionChecker.hasPermissions(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission) {
                needStoragePermission = false;
                startLoadingMusic();
            } else {
                RuntimePermissionHelper.showMessageDialogWithAction(activity, "温馨提醒:\n\n动来电需要使用存储权限\n\n开启权限后动来电才能正常运作",
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
            }
        }
    }

    /**
     * 截取其他格式音频，转化为 m4a
     *
     * @param music 未转码的音频
     */
    private void convertMusic(MakeMusic music) {
        totalConvertCount++;
        // 转换文件的缓存路径
        music.mCoverPath = StoragePaths.ringDir + System.currentTimeMillis() + "_" + totalConvertCount + ".m4a";
        MediaConvert mediaConvert = new MediaConvert();
        mediaConvert.setOnConvertCompletionListener(this);
        mediaConvert.setOnConvertErrorListener(this);
        mediaConvert.setOnConvertPreparedListener(this);
        music.mediaConvert = mediaConvert;
        List<MakeMusic> list = (listType == typeMergeList ? musicList : newMusicList);
        String url = music.fileUrl;
        music.coverExtension = getFileExtension(url);
        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V410_merge_chose_entermerge_change", music.coverExtension);
        // The list holds this same object, so the set call stores it again at its own index; the
        // item itself already carries the new path and converter.
        int index = list.indexOf(music);
        music.fileUrl = music.mCoverPath;
        // 转码实体加入转码列表
        convertingList.add(music);
        // 展示中的列表实体替换为，正在转码的实体
        list.set(index, music);
        // 启动转换服务
        startConvert(music.mediaConvert, url, music.mCoverPath);
    }

    /**
     * Conversion is started only after the converter reports it is prepared.
     */
    @Override
    public void onPrepared(MediaConvert mediaConvert) {
        //当转换准备完毕后回调
        mediaConvert.start();
    }

    /**
     * Finds the finished item by its converter and parses it with type 1, so a file that still
     * cannot be read is added to failedList instead of being converted again.
     */
    @Override
    public void onCompletion(MediaConvert mediaConvert) {
        //当转换完毕后回调
        if(mediaConvert != null) {
            // 累计加载音频 +1
            completedConvertCount++;
            for (int i = 0; i < convertingList.size(); i++) {
                if (convertingList.get(i).mediaConvert.equals(mediaConvert)) {
                    // 解析转码后的音频
                    loadWaveform(convertingList.get(i), 1);
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V410_merge_chose_entermerge_change_success", convertingList.get(i).coverExtension);

                }
            }
            // 已完成转码曲，更新展示
            progressTipsView.post(new Runnable() {
                @Override
                public void run() {
                    progressTipsView.setText(completedConvertCount + "/" + totalConvertCount);
                }
            });
        }
        // Once every conversion has finished or failed, UI message 1 builds or refreshes the list.
        if (completedConvertCount == totalConvertCount) {
            // 转码过程已经完毕
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * A failed job is counted as completed too, so completedConvertCount still reaches
     * totalConvertCount and UI message 1 is still sent.
     */
    @Override
    public void onError(MediaConvert mediaConvert, int what, int extra) {
        //当转换出错时回调
        if(mediaConvert != null) {
            completedConvertCount++;
            for (int i = 0; i < convertingList.size(); i++) {
                if (convertingList.get(i).mediaConvert.equals(mediaConvert)) {
                    logConvertError("ReadError", "啊哦，转码失败了", new Exception(), convertingList.get(i));
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V410_merge_chose_entermerge_change_fail", convertingList.get(i).coverExtension);
                    // 点击音频，转码失败 - 统计
                    ApmReporter.reportCustom(ApmEvent.ringCross, "00", 12, true);
                }
            }
            if (completedConvertCount == totalConvertCount) {
                Message msg = new Message();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 释放当前页面所有资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销
        EventHelper.unregister(this);
        // 退出后，停止所有转码操作
        for(int i = 0; i < convertingList.size();i++){
            // 退出后，停止所有
            convertingList.get(i).mediaConvert.stop();
        }
        // 删除所有转码底层数据缓存
        for(int i = 0; i< musicList.size(); i++){
            if(!TextUtils.isEmpty(musicList.get(i).mCoverPath)){
                StoragePaths.deleteFile(musicList.get(i).mCoverPath);
            }
        }
        // 删除合并缓存
        StoragePaths.deleteFile(tempMergePath);
        if (soundFileFactory != null) {
            soundFileFactory.release();
        }
        try{
            // 释放音频合并资源
            if(mediaUtils!=null){
                mediaUtils._release();
            }
            // 移除所有消息
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            if (workerHandler != null) {
                workerHandler.removeCallbacksAndMessages(null);
            }
            if(setRingDialog != null
                    && setRingDialog.isShowing()
                    && activity != null
                    && !activity.isFinishing()){
                setRingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    /**
     * Worker messages: 1 converts the list carried in obj; 3 merges the FileSegments in obj
     * through the MediaMerge singleton, with this fragment as listener; 4 runs prepareRingtone for
     * sourceRingtone.
     */
    @Override
    protected void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case 1:
                try{
                    // Worker message 1 carries the list to convert.
                    convertMusicList((List<MakeMusic>) msg.obj);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case 3:
                //启动合并铃声
                ArrayList segments = (ArrayList) msg.obj;
                MediaMerge.getInstance().startMakeRing(tempMergePath, segments, MakeMusicListFragment.this);
                break;
            case 4:
                prepareRingtone(activity, sourceRingtone);
                break;
            default:
                break;
        }
    }


    /**
     * UI message 1 ends every load. Message 5 re-stores a MakeMusic at its own index in the active
     * list, and 123456 forwards merge progress in arg1 to the dialog carried in obj.
     */
    @Override
    protected void onMessage(Message msg) {

        super.onMessage(msg);
        switch (msg.what) {
            case 1:
                // 加载完毕，刷新列表
                failureMessage = "";
                if (adapter == null) {
                    adapter = new MergeMusicAdapter(musicList, activity);
                    recyclerView.getRecyclerView().setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(activity));
                    recyclerView.getRecyclerView().setAdapter(adapter);
                    adapter.setSwipeListener(this);
                    adapter.setUiHandler(uiHandler);
                    adapter.setSecondaryHandler(workerHandler);
                    adapter.setPlaybackListener(this);

                    // Failed tracks are removed and their names appended one per line. With
                    // failures "A" and "B" and tracks still left, the text is the removal notice
                    // followed by "\nA\nB"; if nothing is left, it becomes the conversion-failed
                    // text instead.
                    if(failedList != null){
                        for(int i = 0;i < failedList.size(); i ++){
                            musicList.remove(failedList.get(i));
                            failureMessage += "\n" + failedList.get(i).name;
                        }
                    }
                    if (musicList != null && musicList.size() == 0) {
                        failureMessage = "音频转码失败";
                    } else {
                        failureMessage = "以下歌曲无法转码，已自动剔除" + failureMessage;
                    }
                }else{
                    // 重新加载数据
                    if (newMusicList != null && newMusicList.size() > 0) {
                        for(int i = 0; i < musicList.size(); i++){

                            musicList.get(i).isInit = false;
                        }
                        if(failedList != null){
                            for(int i = 0;i < failedList.size(); i ++){
                                newMusicList.remove(failedList.get(i));
                                failureMessage += "\n" + failedList.get(i).name;
                            }
                        }
                        if(newMusicList.size() == 0){
                            failureMessage = "音频转码失败";
                        }else{
                            failureMessage = "以下歌曲无法转码，已自动剔除" + failureMessage;
                        }
                        if(musicList != null){
                            musicList.addAll(newMusicList);
                        }
                        adapter.notifyDataSetChanged();

                    }
                }
                if(this != null
                        && !activity.isFinishing()
                        && failedList != null
                        && failedList.size() > 0
                        ){
                    tipDialog.setContent(failureMessage);
                    tipDialog.show();
                }

                // The overlays are hidden 800 ms later, and the guide is shown then unless it was
                // dismissed before.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        convertLoadingLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        if (!CommonPrefs.getBooleanOrDefault(activity, PrefKeys.makeRingGuideKey, false)) {
                            tipLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 800L);

                break;
            case 5:
                // 更新加载音频实体
                MakeMusic mm = (MakeMusic) msg.obj;
                List<MakeMusic> list = (listType == typeMergeList ? musicList : newMusicList);
                int index = list.indexOf(mm);
                list.set(index, mm);
                break;
            case 123456:
                //合并进度
                ((DownloadProgressDialog) msg.obj).setProgress(msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * Only starts the job: the result arrives later through onPrepared, onCompletion or onError,
     * all bound to this fragment in convertMusic.
     */
    public void startConvert(MediaConvert mediaConvert, String url, String mCoverPath) {

        try {
            PlayController.ConvertParam convertParam = new PlayController.ConvertParam();
            convertParam.path = url;

            convertParam.dest = mCoverPath;

            convertParam.formatType = 1;
            mediaConvert.startPCMConvert(convertParam);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析音频波形，转码完毕或无需转码时调用
     *
     * @param music 音频实体
     * @param type  1：转码完毕后调用，失败时不再转码
     */
    private void loadWaveform(MakeMusic music, int type) {

        CheapSoundFile soundFile = null;
        File mFile = null;
        if (music.fileUrl != null) {
            mFile = new File(music.fileUrl);
        }
        // 音频信息获取
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mFile.getAbsolutePath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.release();
        } catch (final Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (type == 1) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        logConvertError("ReadError", "啊哦，无法试听，试试其他歌曲", e, music);
                        // 音频读取解析失败 - 统计
                        ApmReporter.reportCustom(ApmEvent.ringCross, "00", 6, true);
                    }
                });
            } else {
                convertMusic(music);
            }
            return;
        }
        // 音频波形
        try {
            // The extension field, not the file's own suffix, is passed as the format hint. A
            // thrown exception leaves soundFile null, so the fallback decoder is tried next.
            soundFile = CheapSoundFile.create(mFile.getAbsolutePath(),
                    null, extension);
        } catch (final Exception e) {
        }
        try {
            // A decoded MP3 or AAC whose maximum gain is zero or below is parsed again with the
            // fallback decoder, as is any result with no frames.
            if (soundFile != null && soundFile.getNumFrames() > 0) {
                if (soundFile instanceof CheapMP3) {
                    if (((CheapMP3) soundFile).getMaxGain() <= 0) {

                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_merge_cheap_sound_wave_form_error","mp3生成异常");
                        ApmReporter.reportCustom(ApmEvent.ringCross, "00", 8, true);
                        soundFile = soundFileFactory.getSoundFile(mFile.getAbsolutePath());
                    }
                } else if (soundFile instanceof CheapAAC) {
                    if (((CheapAAC) soundFile).getMaxGain() <= 0) {

                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_merge_cheap_sound_wave_form_error","aac生成异常");
                        soundFile = soundFileFactory.getSoundFile(mFile.getAbsolutePath());
                        // aac 最大增益为 0 - 统计
                        ApmReporter.reportCustom(ApmEvent.ringCross, "00", 9, true);
                    }
                }
            } else {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_merge_cheap_sound_wave_form_error","无法生成");
                soundFile = soundFileFactory.getSoundFile(mFile.getAbsolutePath());
                // 音频读取解析 soundFile.getNumFrames() <=0  - 统计
                ApmReporter.reportCustom(ApmEvent.ringCross, "00", 7, true);
            }
            // The message depends on the file name. For "track" with no dot, split gives one part,
            // so the missing-extension text is used; for "track.wma" the last part, "wma", goes
            // into the unsupported-format text.
            if (soundFile == null || soundFile.getNumFrames() <= 0) {
                String[] scheme = mFile.getName().toLowerCase().split("\\.");
                //拆分文件名获取音频文件的格式
                String errMsgUser = "";
                if (scheme.length < 2) {
                    //音频文件名中必须包含后缀
                    errMsgUser = getContext().getResources().getString(R.string.no_extension_error);
                } else if (soundFile.getNumFrames() <= 0) {
                    errMsgUser = "对不起,不能解析音频频谱，请重新选择";
                } else {
                    errMsgUser = "对不起,暂不支持" + scheme[scheme.length - 1] + "格式,请重新选择";
                }
                if (type == 1) {
                    final String msg = errMsgUser;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            logConvertError("ReadError", "啊哦，无法试听，试试其他歌曲", new Exception(msg), music);
                            // 音频读取解析 soundFile.getNumFrames() <=0 - 统计
                            ApmReporter.reportCustom(ApmEvent.ringCross, "00", 1, true);
                        }
                    });
                } else {
                    convertMusic(music);
                }
                return;
            }
        } catch (final Exception e2) {
            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V428_merge_kgplayer_wave_form_error");
            if (type == 1) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        logConvertError("ReadError", "啊哦，无法试听，试试其他歌曲", e2, music);
                        // 音频读取解析 try catch  - 统计
                        ApmReporter.reportCustom(ApmEvent.ringCross, "00", 3, true);
                    }
                });
            } else {
                convertMusic(music);
            }
            return;
        }
        // 解析音频波形图数据
        try {
            // The peak bounds are stored in view pixels shifted by leftOffset; makeRingtone
            // subtracts leftOffset again before converting them to milliseconds.
            int index = 0;
            List<MakeMusic> list = (listType == typeMergeList ? musicList : newMusicList);

            index = list.indexOf(music);
            music.mSoundFile = soundFile;
            WaveformAnalyzer analyzer = new WaveformAnalyzer(getContext());
            analyzer.computeLevels(music.mSoundFile, 0);
            // 自动查找峰值区间
            AutoCatchPeak autoPeak = analyzer.findBestPeak();
            music.mStartPos = autoPeak.getXLeft() + analyzer.leftOffset;
            music.mEndPos = autoPeak.getXRight() + analyzer.leftOffset;
            music.waveformUtil = analyzer;
            // 设置初始化完毕的实体对象
            list.set(index, music);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Passes straight to recordResult; errorInfo is not used.
     */
    private void logConvertError(CharSequence errorInfo, CharSequence title, Exception err, MakeMusic music) {
        recordResult(err, title, music);
    }

    /**
     * Adds the track to failedList whether or not error is set. A non-null error also logs the
     * title and marks the activity result as cancelled.
     */
    private void recordResult(Exception error, CharSequence title, MakeMusic music) {
        if (error != null) {
            Logger.logErrorTagged("Ringdroid", "Error: " + title);
            getResources().getText(R.string.alert_title_failure);
            activity.setResult(Activity.RESULT_CANCELED, new Intent());
        } else {
            Logger.logDebugTagged("Ringdroid", "Success: " + title);
            getResources().getText(R.string.alert_title_success);
        }
        failedList.add(music);

    }


    /**
     * Releases the adapter's player together with the view, while conversions and files are
     * cleaned up later in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.releasePlayer();
        }
    }

    /**
     * Back does not leave directly; the give-up dialog decides whether to clean up and finish.
     */
    @Override
    protected void onBackClick(View v) {
        showGiveUpDialog();
    }

    /**
     * Rounds to two decimals by hand. 1.5 gives 50 hundredths and "1.50". 3.999 gives 99.9 + 0.5,
     * which truncates to 100, so the seconds roll over to 4 and the result is "4.00".
     */
    private String formatSeconds(double durationSeconds) {
        int nSec = (int)durationSeconds;
        int nMSec = (int)((durationSeconds - nSec) * 100 + 0.5);
        if (nMSec >= 100) {
            nSec++;
            nMSec -= 100;
            if (nMSec < 10) {
                nMSec *= 10;
            }
        }
        if (nMSec < 10) {
            return nSec + ".0" + nMSec;
        } else {
            return nSec + "." + nMSec;
        }
    }

    /**
     * Reads the adapter's static player and posts the icon change to uiHandler, so it can be
     * called from playback callbacks on any thread.
     */
    private void updatePlayIcon() {
        if (adapter.isAutoPlay && MergeMusicAdapter.mediaPlayer.isPlaying()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    pauseImage.setImageResource(R.drawable.audio_serial_pause_icon);
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    pauseImage.setImageResource(R.drawable.audio_serial_play_icon);
                }
            });
        }
    }


    /** 接收其它页面调用本页面, 传入的对象*/
    public void handleIntentData(final Intent data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // 接收数据加载
                    newMusicList = data.getParcelableArrayListExtra("RINGLIST");
                    kgPath = data.getStringExtra("formKGPath");
                    extension = data.getStringExtra("mExtension");
                    String name = data.getStringExtra("formKGName");

                    // 外部传入的歌曲路径
                    if (!TextUtils.isEmpty(kgPath)) {
                        File file = new File(StoragePaths.tempDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String tempCatchPath = StoragePaths.tempDir + "kg_ring_skewer_temp" + extension;
                        StoragePaths.copyFile(kgPath, tempCatchPath);
                        if (adapter != null) {
                            adapter.stopIfPlaying();
                            updatePlayIcon();
                        }
                        if(newMusicList == null){
                            newMusicList = new ArrayList<MakeMusic>();
                        }
                        musicList.clear();
                        MakeMusic newMusic = new MakeMusic();
                        newMusic.fileUrl = tempCatchPath;
                        newMusic.name = name;
                        newMusic.coverExtension = extension;
                        newMusicList.add(newMusic);
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                    listType = typeKugouSong;
                    Message message = new Message();
                    message.what = 1;
                    message.obj = newMusicList;
                    workerHandler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 音频转码操作总入口
     */
    public void convertMusicList(List<MakeMusic> list) {
        totalConvertCount = 0;
        completedConvertCount = 0;
        convertingList.clear();
        failedList.clear();

        if (adapter != null) {
            adapter.edited = false;
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // When the extension field is non-empty it is tested for every item instead of
                // that item's own file name.
                String url = StoragePaths.getFileName(list.get(i).fileUrl);
                MakeMusic mm = list.get(i);
                // 转换信息
                if(TextUtils.isEmpty(extension)){
                    convertByExtension(url,mm);
                }else{
                    convertByExtension(extension,mm);
                }
            }
        }
        if (totalConvertCount == 0) {
            // 音频数据，不需要转码，直接加载
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    convertLoadingLayout.setVisibility(View.VISIBLE);
                    progressTipsView.setText("0/"+totalConvertCount);
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 根据音频后缀，自动判断是否需要转码
     *
     * @param url   音频路径
     * @param music 音频实体对象
     */

    public void convertByExtension(String url, MakeMusic music) {
        if (url.endsWith(".m4a") || url.endsWith(".aac") || url.endsWith(".ape") || url.endsWith(".flac")) {
            convertMusic(music);
        } else {
            loadWaveform(music, 0);
        }
    }

    /**
     * Called from the merge thread; it hands the percentage to uiHandler as message 123456 so the
     * dialog is updated on the UI thread.
     */
    @Override
    public void onUpdate(MediaMerge mergeUtil, int i) {
        //合并进度 选择铃声更新
        try{
            Message msg = uiHandler.obtainMessage();
            msg.what = 123456;
            msg.obj = mergeProgressDialog;
            msg.arg1 = i;
            uiHandler.sendMessage(msg);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onCompletion(MediaMerge mergeUtil) {
        //合并完毕会回调
    }

    /**
     * Applies the result only when hosted in MakeMusicActivity. Set-ring mode saves and applies
     * the ringtone; otherwise the page saves it and opens upload on the saved copy.
     */
    @Override
    public void onMergeFileCompletion(MediaMerge mergeUtil) {
        //合并完毕会回调

        if (activity instanceof MakeMusicActivity) {

            // The dialog is closed before saving, so the file copy and the database writes below
            // happen with no progress shown.
            if (mergeProgressDialog != null && !activity.isFinishing()) {
                mergeProgressDialog.dismiss();
            }
            if (isSetRingMode) {
                if (musicList != null && musicList.size() > 0) {
                    // The saved name is the first track's name plus "串烧"; formatFilePath strips
                    // its non-alphanumeric characters before building the path.
                    saveRingtone(musicList.get(0).name + "串烧");

                    if (ringSettingType == RingtoneSetDialog.TYPE_CALL) {
                        makingRingtone.setCall(true);
                    } else {
                        makingRingtone.setCall(false);
                    }

                    if (ringSettingType == RingtoneSetDialog.TYPE_SMS) {
                        makingRingtone.setMessage(true);
                    } else {
                        makingRingtone.setMessage(false);
                    }

                    if (ringSettingType == RingtoneSetDialog.TYPE_ALARM) {
                        makingRingtone.setAlarm(true);
                    } else {
                        makingRingtone.setAlarm(false);
                    }

                    if (ringSettingType == RingtoneSetDialog.TYPE_NOTIFICATION) {
                        makingRingtone.setNotification(true);
                    } else {
                        makingRingtone.setNotification(false);
                    }
                    RingtonePrefs.saveLastRingtone(KGRingApplication
                            .getMyApplication().getApplication(), makingRingtone);
                    RingtoneSettingHelper.setRingtoneWithNotice(KGRingApplication.getMyApplication().getApplication(), makingRingtone, true);
                }
            } else {
                saveRingtone(musicList.get(0).name + "串烧");
                PageNavigator.openDiyToUploadWithFinishFlag(activity, 1, makingRingtone, 1, false);
                if (adapter != null) {
                    adapter.stopPlayback();
                }
            }
            // 完结报告
            ApmReporter.report(ApmEvent.ringCross);
            // Resets the dialog's progress to 0 for the next merge.
            onUpdate(null, 0);
        }
    }

    /**
     * Bridges MediaUtils events to this page. Event 0 carries progress; event 3 ends the merge,
     * and the result is saved only when param is not 1. Both event 3 paths reset the progress to
     * 0.
     */
    public void initMediaUtils() {
        mediaUtils = new MediaUtils();
        if (mediaUtils != null) {
            mediaUtils.setOnMergeEventListener(new MediaUtils.OnMergeEventListener() {

                @Override
                public void OnMergeEvent(MediaUtils mediaUtils, int event, int param) {
                    switch (event) {
                        case 0:
                            // 合并中
                            onUpdate(null, param);
                            break;
                        case 3:
                            // 合并结束
                            if (param != 1) {
                                onMergeFileCompletion(null);
                            }
                            onUpdate(null, 0);
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }

    /**
     * Built once with this fragment as its listener, so its buttons arrive in onViewClicked under
     * the common dialog ids.
     */
    public void showGiveUpDialog(){
        if(giveUpDialog == null){
            // 初始化放弃提示框
            giveUpDialog = new AskDialog(activity, this, R.string.make_compose_give_up);
            giveUpDialog.setCanceledOnTouchOutside(true);
        }
        if(!giveUpDialog.isShowing()){
            // 显示放弃处理框
            giveUpDialog.show();
        }
    }
    /**
     * Replaces mediaUtils with a new instance and listener.
     */
    public void resetMediaUtils() {
        initMediaUtils();
    }

    /**
     * Queues the ringtone for download with the service client's callbacks turned off. Loading
     * resumes when event 57 arrives, and only while isDownloading is true.
     */
    public void downloadRingtone(Ringtone ringtone) {
        isDownloading = true;
        DownloadTask task = new DownloadTask();
        ringtone.setStatus(4);
        ringtone.setmSettingState(4);
        task.setRingtone(ringtone);
        task.setRingId(ringtone.getId());
        DownloadServiceClient.setCallbackEnabled(false);
        DownloadServiceClient.addTask(task);
    }

    /**
     * Sets setting state 6 on the ringtone only when no network is available; otherwise the
     * ringtone is left unchanged.
     */
    public void markNoNetwork(Ringtone ringtone) {
        if (!ToolUtils.isNetworkAvailable(activity)) {
            ringtone.setmSettingState(6);
        }
    }

    /**
     * Event 57 points the first track at sourceRingtone's file path and restarts loading; 64 stops
     * any playing track; 67 logs a completion statistic chosen by track count first and then by
     * ringType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 57:
                if (isDownloading) {
                    musicList.get(0).fileUrl = sourceRingtone.getFilePath();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = musicList;
                    workerHandler.sendMessage(message);
                    isDownloading = false;
                }
                break;
            case 64:
                try{
                    if(adapter != null){
                        adapter.stopIfPlaying();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 67: {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_finish", "设铃声");
                if(musicList != null && musicList.size() > 1){
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_merge_finish", "设铃声");
                }else if(ringType == typeKugouSong){
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_song_from_kugou_finish", "设铃声");
                } else if(ringType == 1){
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_song_from_ring_finish", "设铃声");
                } else if(ringType == 2){
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_song_from_local_finish", "设铃声");
                } else if(ringType == 0){
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_ring_finish", "设铃声");
                }


            }
            break;
            default:
                break;

        }
    }

    /**
     * Looks up the ringtone's status in the database, then in the cache. With status 1 and an
     * existing file, loading starts at once. Otherwise ToolUtils.checkAndDownload decides whether
     * to download. If it declines, after 800 ms the overlay is hidden and the last track is
     * dropped.
     */
    public void prepareRingtone(Context context, Ringtone ringtone) {
        markNoNetwork(ringtone);
        int status = 0;
        Ringtone find = RingtoneDao.queryRingtone(context, ringtone.getId());
        if (find != null) {
            status = find.getStatus();
        } else {
            find = RingtoneDao.getCachedRingtone(context, ringtone.getId());
            if (find != null) {
                status = find.getStatus();
            }
        }

        if (status == 1) {
            File targetFile = null;
            // new File throws on a null path; the catch then makes a unique file in diyDir and
            // records it as the ringtone's path.
            try {
                targetFile = new File(ringtone.getFilePath());
            } catch (Exception e) {
                File folder = new File(StoragePaths.diyDir);
                if (!folder.exists() || !folder.isDirectory()) {
                    folder.mkdir();
                }
                targetFile = StorageUtils.buildUniqueRingtoneFile(folder, ringtone);
                ringtone.setFilePath(targetFile.getAbsolutePath());
            }

            if (targetFile.exists()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("加载中");
                    }
                });
                Message message = new Message();
                message.what = 1;
                message.obj = musicList;
                workerHandler.sendMessage(message);
            } else if (ToolUtils.checkAndDownload(activity, uiHandler, ringtone)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("下载中");
                    }
                });
                downloadRingtone(ringtone);
            } else {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        musicList.remove(musicList.size() - 1);
                    }
                }, 800L);
            }

        } else {
            if (ToolUtils.checkAndDownload(activity, uiHandler, ringtone)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("下载中");
                    }
                });
                downloadRingtone(ringtone);
            } else {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        musicList.remove(musicList.size() - 1);
                    }
                }, 800L);
            }
        }

    }

    /**
     * Returns the text after the last dot: "/a/b.flac" gives "flac". With no dot, lastIndexOf is
     * -1, so the whole path is returned; a null path keeps the "不支持" default.
     */
    private String getFileExtension(String path) {
        String shotName = "不支持";
        try {
            shotName = path.substring(path.lastIndexOf('.') + 1, path.length());
        } catch (Exception ex) {

        }
        return shotName;
    }

    /**
     * 应用合成铃声调用音频合并功能
     */
    public void makeRingtone() {

        StringBuilder intro = new StringBuilder();
        try{

            if(musicList.size() <= 0){
                ToastUtil.showToast(activity, "无音频文件");
                return;
            }
            Double duration = 0d;
            ArrayList<FileSegment> segments = new ArrayList<FileSegment>();
            for (int i = 0; i < musicList.size(); i++) {
                MakeMusic model = musicList.get(i);
                intro.append(model.name);
                if (i != musicList.size() - 1) {
                    intro.append("+");
                }
                if (model.waveformUtil != null) {
                    // leftOffset is removed here because mStartPos and mEndPos were stored shifted
                    // by it in loadWaveform.
                    model.mPlayStartMsec = model.waveformUtil.pixelToMillis(model.mStartPos - model.waveformUtil.leftOffset);
                    model.mPlayEndMsec = model.waveformUtil.pixelToMillis(model.mEndPos - model.waveformUtil.leftOffset);
                    double tempDuration = model.waveformUtil.pixelToSeconds(model.mEndPos - model.mStartPos);
                    if (tempDuration < 0) {
                        tempDuration = 0;
                    }
                    model.duration = Double.parseDouble(formatSeconds(Math.abs(tempDuration)).replace("", ""));
                    duration += model.duration;
                }
                //添加合并音乐信息列表
                // 获取到裁切数据，存为 FileSegment 操作实体，传递给native底层进行合并操作
                int fadeStyle = 0;
                if (!effectToggle.isChecked()) {
                    // 未勾选打开音效按钮 则不去解析fadein fadeout
                    if (i < musicList.size() - 1) {
                        // Without fades, every track but the last gets 600 ms more tail, capped at
                        // the track end: an end of 30000 ms on a 30400 ms track becomes 30600 and
                        // is then clamped to 30400.
                        int endMsex = model.waveformUtil.pixelToMillis(model.mMaxPos);
                        if (model.mPlayEndMsec < endMsex) {
                            model.mPlayEndMsec += 600;
                            if (model.mPlayEndMsec >= endMsex) {
                                model.mPlayEndMsec = endMsex;
                            }
                        }
                    }
                } else {
                    // With fades on, a single track gets style 3, the first of several gets 1, the
                    // last gets 2 and any middle track gets 0; the first and middle tracks also
                    // get the 600 ms tail extension.
                    if (musicList.size() == 1) {
                        // 单首情况下， 淡入淡出 同为 3
                        fadeStyle = 3;
                    } else {
                        // 多首情况下,判断首尾两端增加淡入淡出
                        if (i == 0) {
                            // 头首
                            fadeStyle = 1;
                            int endMsex = model.waveformUtil.pixelToMillis(model.mMaxPos);
                            if (model.mPlayEndMsec < endMsex) {
                                model.mPlayEndMsec += 600;
                                if (model.mPlayEndMsec >= endMsex) {
                                    model.mPlayEndMsec = endMsex;
                                }
                            }
                        } else if (i == musicList.size() - 1) {
                            fadeStyle = 2;
                        } else {
                            fadeStyle = 0;
                            int endMsex = model.waveformUtil.pixelToMillis(model.mMaxPos);
                            if (model.mPlayEndMsec < endMsex) {
                                model.mPlayEndMsec += 600;
                                if (model.mPlayEndMsec >= endMsex) {
                                    model.mPlayEndMsec = endMsex;
                                }
                            }
                        }
                    }
                }
                FileSegment subSeg = new FileSegment(model.fileUrl,
                        model.mPlayStartMsec, model.mPlayEndMsec, fadeStyle, 1.0f, 1.0f);
                segments.add(subSeg);
            }
            // 检验合并时长
            if(duration.intValue() >= 600){
                ToastUtil.showToast(activity,"只能选10分钟以内的噢");
                return;
            }
            // Checked after the 600 s limit; a total of 0.8 s truncates to 0 and is rejected as
            // too short.
            if(duration.intValue() == 0){
                ToastUtil.showToast(activity,"截曲的时长太短啦");
                return;
            }
            makingRingtone = new Ringtone();
            makingRingtone.intro = intro.toString();
            makingRingtone.setUrl(tempMergePath);
            // isMakeType is 2 for a merge of several tracks and 1 for a single cut.
            if (musicList.size() > 1) {
                makingRingtone.isMakeType = 2;
            } else {
                makingRingtone.isMakeType = 1;
            }
            makingRingtone.from_ring_type = ringType;
            makingRingtone.setDuration(duration.intValue());

            // 调用音频合并功能
            if (mediaUtils == null) {
                initMediaUtils();
            }
            // 重置停止标志
            stopped = false;
            // stopped is cleared just before this call, because the progress dialog's button sets
            // it when it aborts a merge.
            mediaUtils.startMakeRing(tempMergePath, segments);
            mergeProgressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }

    }

    /**
     * The ringtone id is the current time formatted as yyyyMMddHHmmss, so two saves within the
     * same second get the same id.
     */
    public void saveRingtone(String filePath) {
        // Copies the merged cache file to a free name in ringtoneDir, keeping the cache file's
        // real extension, and points the ringtone's URL and file path at that copy.
        String targetPath = formatFilePath(filePath, "." + ToolUtils.getRealExtension(makingRingtone.getUrl()));
        File targetFile = new File(targetPath);
        StoragePaths.copyRingFile(makingRingtone.getUrl(), targetPath);
        makingRingtone.setFilePath(targetPath);
        String ringtoneId = dateFormat.format(System.currentTimeMillis());

        if (userInfo != null) {
            makingRingtone.setDiy_user_nickname(userInfo.getNickname());
        }
        makingRingtone.setSong(filePath);
        makingRingtone.setExtName(targetFile.getName().substring(targetFile.getName().lastIndexOf(".") + 1, targetFile.getName().length()));
        makingRingtone.setId(ringtoneId);
        makingRingtone.setSize(targetFile.length());
        makingRingtone.setUrl(targetFile.getAbsolutePath());
        makingRingtone.setFilePath(targetFile.getAbsolutePath());
        makingRingtone.setIsMake(1);
        makingRingtone.song_type = 1;
        makingRingtone.r = "裁剪页";
        makingRingtone.setFo = "独立端铃声串烧";
        try {
            scanMediaFile();
            // An update that touches no row means the ringtone is new, so a make record is
            // inserted instead.
            if (RingtoneDao.updateDownloadedRingtone(activity, makingRingtone, (int) targetFile.length(), 1) == 0) {
                RingtoneDao.insertMakeRecord(activity, makingRingtone, (int) targetFile.length(), 1);
                RingtoneDao.isDownloaded(makingRingtone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From KitKat on, only the new file is scanned; older versions broadcast a media-mounted
     * intent for the whole external storage.
     */
    private void scanMediaFile() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(KGRingApplication.getContext(),
                        new String[]{makingRingtone.getUrl()}, null, null);
            } else {
                KGRingApplication.getMyApplication().getApplication().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only letters and digits of the name, which include CJK characters, so "Song A串烧"
     * becomes "SongA串烧". It then tries the bare name and then _1 through _99. A name counts as
     * free when opening it for reading throws; null is returned if all 100 exist.
     */
    private String formatFilePath(CharSequence name, String extension) {
        File folder = new File(StoragePaths.ringtoneDir);
        folder.mkdirs();
        String pureName = "";
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetterOrDigit(name.charAt(i))) {
                pureName += name.charAt(i);
            }
        }

        String fileFullPath = null;
        RandomAccessFile file = null;
        for (int i = 0; i < 100; i++) {
            if (i > 0) {
                fileFullPath = folder.getAbsolutePath() + "/" + pureName + "_" + i + extension;
            } else {
                fileFullPath = folder.getAbsolutePath() + "/" + pureName + extension;
            }
            // 文件已存在则继续尝试下一个序号
            try {
                file = new RandomAccessFile(new File(fileFullPath), "r");
            } catch (Exception e) {
                return fileFullPath;
            }
        }
        fileFullPath = null;
        return fileFullPath;
    }

    /** 保存列表数据的 key */
    private String listDataKey =  "list_data";
    /**
     * Stores each track's positions in milliseconds, then saves the list under listDataKey. The
     * cast holds because every value assigned to musicList in this class is an ArrayList.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            for(MakeMusic music : musicList){
                if(music.waveformUtil != null){
                    music.mPlayStartMsec = music.waveformUtil.pixelToMillis(music.mStartPos);
                    music.mPlayEndMsec = music.waveformUtil.pixelToMillis(music.mEndPos);
                }
            }
            String key = listDataKey;
            outState.putParcelableArrayList(key,(ArrayList<MakeMusic>)musicList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
