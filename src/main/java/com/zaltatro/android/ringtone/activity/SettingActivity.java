/*
 * Shows the settings screen as a list whose rows come from an ordered map of integer item ids to
 * labels, and dispatches each click by turning the row position back into its id. setupMenu reads
 * a cached switch configuration to decide whether the app recommendation row appears, builds the
 * adapter and seeds its check states and update status. Cache clearing takes two messages: the
 * confirm button shows a loading dialog and posts message 1 to the worker, which deletes files no
 * saved work, contact or in-use video refers to, then posts message 2 to the UI three seconds
 * later to dismiss the dialog. Version checks go through the application's shared update object,
 * and a progress listener rewrites the update dialog's button during download and install. A
 * receiver for default dialer changes refreshes the list until onDestroy unregisters it.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.lanbetec.ktv.provider.songwork.SongWorkInfo;
import com.lanbetec.ktv.provider.songwork.SongWorkLoader;
import com.lanbetec.ktv.utils.AppDirs;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.SettingAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.database.repository.ContactRepository;
import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.database.repository.VideoUseRepository;
import com.zaltatro.android.ringtone.dialog.DeleteCacheDialog;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.dialog.LogoutDialog;
import com.zaltatro.android.ringtone.help.HelpActivity;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.model.SwitchInfo;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.Constants;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.sourcemix.config.StorageDirs;
import com.studio.autoupdate.UpdateApp;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;
import com.studio.autoupdate.UpdateProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base activity supplies backButton, helpButton, titleText, uiHandler and the worker and UI
 * message handling used throughout, since none of them are declared in this class.
 */
public class SettingActivity extends BaseUmengActivity {
    private ListView listView;
    private SettingAdapter menuAdapter;
    private LoadingDialog loadingDialog;
    LogoutDialog updateDialog;
    /**
     * Holds only the recordings listed by the latest cache clear; each run overwrites it.
     */
    private File[] cacheFiles;
    /**
     * Insertion order is row order, and the keys are the ids the click switch tests, so a row
     * position maps to an id through key order. For example, when id 3 is not added, position 3
     * holds id 4.
     */
    private LinkedHashMap<Integer, String> menuItems = new LinkedHashMap<>();
    /**
     * Parsed from the cached configuration JSON; it stays null when nothing is cached or parsing
     * throws.
     */
    List<SwitchInfo.SwitchCfgBean> switchConfigs;
    /**
     * Ends true only when the configuration has app_recommend with a switch value of 1 and the
     * channel is not "32m".
     */
    private boolean recommendEnabled = false;
    private BroadcastReceiver dialerChangeReceiver;
    /**
     * onActivityResult compares this against requestCode to pick out the default app setting
     * result.
     */
    public static int DEFAULT_APP_REQUEST_CODE = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it again with
        // finishActivity.
        KGRingApplication.getMyApplication().addActivity(this);
        setContentView(R.layout.ringtone_activity_setting);
        this.setupViews();
    }

    private void setupViews() {
        listView = (ListView) findViewById(R.id.mListView);
        findViewById(R.id.head).setVisibility(View.VISIBLE);
        // The menu is built before the receiver exists, so menuAdapter is already set whenever a
        // dialer broadcast arrives.
        setupMenu();
        dialerChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with no action is ignored instead of dereferenced.
                if (intent.getAction() != null) {
                    if (intent.getAction().equals(
                            "android.telecom.action.DEFAULT_DIALER_CHANGED")) {
                        // Only a redraw is needed; the adapter works out the dialer state itself
                        // when it binds rows.
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // A failed registration is printed and ignored; the field stays assigned, and onDestroy
        // wraps its unregister in its own try.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.telecom.action.DEFAULT_DIALER_CHANGED");
            registerReceiver(dialerChangeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupMenu() {

        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleText.setText("设置");
        // Runs a status check when the screen opens; its result reaches pushUpdateListener, which
        // updates the adapter and shows no dialog.
        KGRingApplication.getMyApplication().initUpdateApp(pushUpdateListener, updateProgressListener);
        String jsonString = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), PrefKeys.actionSwitchCfgKey);
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                // The TypeToken keeps the generic argument so Gson builds a SwitchInfo as the
                // response, which the cast below relies on.
                RingBackMusicRespone switchData = HttpRequestHelper.fromJsonType(jsonString, new TypeToken<RingBackMusicRespone<SwitchInfo>>() {
                }.getType());
                if (switchData != null) {
                    switchConfigs = ((SwitchInfo) switchData.getResponse()).getSwitch_cfg();
                    if (switchConfigs != null && switchConfigs.size() > 0) {
                        for (SwitchInfo.SwitchCfgBean switchCfgBean : switchConfigs) {
                            // The loop stops at the first app_recommend entry whose switch value
                            // is 1; entries after it are not checked.
                            if ("app_recommend".equals(switchCfgBean.getSwitchName()) && 1 == switchCfgBean.getSwitchX()) {
                                recommendEnabled = true;
                                break;
                            }
                        }
                    }
                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }


        backButton.setImageResource(R.drawable.ringtone_back);
        // 32m 渠道去除推荐入口
        String channelId = KGRingApplication.getMyApplication().getChannelID();
        // This check runs after the configuration loop, so channel "32m" turns the row off even
        // when the configuration enables it.
        if (!TextUtils.isEmpty(channelId)) {
            if ("32m".equals(channelId)) {
                recommendEnabled = false;
            }
        }

        // Row order follows put order, not id order: id 15 sits between 4 and 5 on screen.
        menuItems.put(0, "帐号管理");
        menuItems.put(1, "开启系统消息推送");
        menuItems.put(2, "铃声连续播放");
        // The call page row needs API level 23 or higher and a positive
        // ToolUtils.isCallPageSupported, otherwise id 3 is left out and later positions shift by
        // one.
        if (Build.VERSION.SDK_INT >= 23 && ToolUtils.isCallPageSupported(this))
            menuItems.put(3, "替换来电页面");


        menuItems.put(4, "允许非Wi-Fi下切换其他锁屏视频");
        menuItems.put(15, "允许视频个性化推荐");
        menuItems.put(5, "关于动来电");
        menuItems.put(6, "意见反馈");
        menuItems.put(7, "帮助中心");
        menuItems.put(8, "帐号注销");
        menuItems.put(9, "检查版本");
        menuItems.put(10, "清除缓存");
        // 推荐入口由变量recommendEnabled控制
        if (recommendEnabled) {
            menuItems.put(11, "应用推荐");
        }
        // The adapter keeps a reference to menuItems, so the map must be complete before this
        // call.
        menuAdapter = new SettingAdapter(uiHandler, this, menuItems);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(menuItemClickListener);
        // Starts from the status saved by an earlier check, or -1 if none was saved; the callback
        // started above replaces it when it returns.
        int status = ToolUtils.getUpdateFlag(KGRingApplication.PLAY_DOWN, SettingActivity.this, KGRingApplication.VER, -1);//初始化
        menuAdapter.setUpdateStatus(status);
        // Must come after the adapter is created because it sets check states on it.
        loadSwitchStates();
    }

    /**
     * Used for the check started when the screen opens: it only pushes the status to the adapter
     * and opens no dialog.
     */
    private UpdateListener pushUpdateListener = new UpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateInfo updateInfo) {
            updateAdapterStatus(updateStatus);
        }

    };

    private void updateAdapterStatus(int status) {
        menuAdapter.setUpdateStatus(status);
    }

    /**
     * 为各项设置获取是否选中状态
     */
    private void loadSwitchStates() {

        // Push defaults to on when no value has been stored.
        boolean isAcceptPush = CommonPrefs.getBooleanOrDefault(this, PrefKeys.actionPushTruedKey, true);
        menuAdapter.setBroadcastChecked(isAcceptPush);
        // 个性化推荐, 1为开启
        int recommend = CommonPrefs.getIntOrDefault(SettingActivity.this, Constants.personRecommendKey, 1);
        // Any stored value other than 1, including 0, shows recommendation as off.
        if (recommend == 1) {
            menuAdapter.setRecommendChecked(true);
        } else {
            menuAdapter.setRecommendChecked(false);
        }
    }

    /**
     * Reads the stored push flag (default true) and shows its inverse on the adapter; within this
     * method the preference itself is not written.
     */
    private void toggleSetting() {
        //开启系统消息推送
        boolean isAcceptedPush = CommonPrefs.getBooleanOrDefault(this, PrefKeys.actionPushTruedKey, true);
        isAcceptedPush = !isAcceptedPush;
        menuAdapter.setBroadcastChecked(isAcceptedPush);
    }

    /**
     * Resolves the clicked row to its id in menuItems and runs that row's action.
     */
    public AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            Intent intent = new Intent();
            int itemId = -1;
            try {
                // Converts position to id through the key set's order; an index out of range is
                // swallowed and itemId stays -1.
                itemId = (Integer) menuItems.keySet().toArray()[position];
            } catch (Exception e) {

            }
            switch (itemId) {
                // Reached only when the id lookup above failed.
                case -1:
                    Toast.makeText(SettingActivity.this, "无试听缓存文件", Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    // Guests are sent to the login check page; signed-in users go to the quit
                    // page.
                    if (KGRingApplication.getMyApplication().isGuest()) {
                        StatisticsUtil.onEvent(SettingActivity.this, "V370_UGC_login_click");
                        PageNavigator.openCheckPage(SettingActivity.this, 0, false, false);
                    } else {
                        PageNavigator.openQuitPage(SettingActivity.this, false);//退出登陆
                    }
                    break;
                case 1:
                    toggleSetting();
                    break;
                case 5:
                    intent.setClass(SettingActivity.this, AboutActivity.class);
                    StatisticsUtil.onEventWithValue(SettingActivity.this, "Manage_onClick", "about");
                    startActivity(intent);
                    break;
                case 6:
                    // The feedback page opens first, then the channel is attached as extra info; a
                    // JSON error skips only the extra info.
                    FeedbackAPI.openFeedbackActivity();
                    JSONObject mJSONObject = new JSONObject();
                    String channelID = ToolUtils.getChannel(SettingActivity.this);
                    try {
                        mJSONObject.put("channel", channelID);
                        FeedbackAPI.setAppExtInfo(mJSONObject);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    StatisticsUtil.onEventWithValue(SettingActivity.this, "Manage_onClick", "Opinion");
                    // Clears the new badge on the feedback row once it has been opened.
                    menuAdapter.setShowNewBadge(false);
                    break;
                case 7:
                    intent.setClass(SettingActivity.this, HelpActivity.class);
                    startActivity(intent);
                    break;
                case 8:
                    // Guests are sent to login instead of the cancellation page, and the
                    // cancellation events are only reported for signed-in users.
                    if (KGRingApplication.getMyApplication().isGuest()) {
                        PageNavigator.openCheckPage(SettingActivity.this, 0, false, false);
                    } else {
                        intent.setClass(SettingActivity.this, LogoutActivity.class);
                        startActivity(intent);
                        EventReporter.getInstance().report(new ReportEvent(SettingActivity.this, TrackEvent.ACCOUNT_CANCEL_BUTTON_CLICK));
                        StatisticsUtil.onEvent(SettingActivity.this, "V452_writeoff_click");
                    }
                    break;

                case 9://检查版本
                    // Without a network only a toast is shown and no check starts.
                    if (!ToolUtils.isNetworkAvailable(SettingActivity.this)) {
                        ToolUtils.showToast(SettingActivity.this, getString(R.string.ringtone_download_failed));
                    } else {
                        // Starts a new check with updateCheckListener, so the result opens the
                        // update dialog; that callback also dismisses the loading dialog shown
                        // next.
                        KGRingApplication.getMyApplication().initUpdateApp(updateCheckListener, updateProgressListener);
                        showLoadingDialog(SettingActivity.this);
                    }
                    break;
                case 10:
                    // The dialog's constructor needs the listener and the listener needs the
                    // dialog to dismiss it, so the reference is set after both exist.
                    SettingActivity.DialogButtonListener listener = new SettingActivity.DialogButtonListener();
                    DeleteCacheDialog dlg = new DeleteCacheDialog(SettingActivity.this,
                            listener);
                    listener.setDialog(dlg);
                    dlg.show();
                    break;
                case 11:
                     StatisticsUtil.onEvent(SettingActivity.this, "V336_mine_recommend_click");
                    intent.setClass(SettingActivity.this, RecommendedApplicationActivity.class);
                    startActivity(intent);
                    break;

                case 12:
                    PageNavigator.openAdolescentPage(SettingActivity.this, "设置/青少年模式");
                    EventReporter.getInstance().report(new ReportEvent(SettingActivity.this, TrackEvent.TEEN_MODE_SETTING_CLICK));
                    break;
                // Reads the stored recommendation value (default 1) and shows it again on the
                // adapter; nothing is written here.
                case 15:
                    //个性化推荐
                    int personRecommend = CommonPrefs.getIntOrDefault(SettingActivity.this, Constants.personRecommendKey, 1);
                    if (personRecommend == 1) {
                        menuAdapter.setRecommendChecked(true);
                    } else {
                        menuAdapter.setRecommendChecked(false);
                    }
                    break;

                default:
                    break;
            }

        }
    };


    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        menuAdapter.notifyDataSetChanged();
        switch (msg.what) {

            case 2:
                dismissLoadingDialog();
                menuAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 1:
                // 删除未被作品引用的录音文件
                cacheFiles = StoragePaths.listFiles(AppDirs.recordSongDir);
                List<SongWorkInfo> songWorkInfos = SongWorkLoader.loadAll();
                // If either the file list or the work list is null, no recording is deleted, but
                // the sweeps below still run.
                if (cacheFiles != null && songWorkInfos != null) {
                    int fileCounts = cacheFiles.length;
                    int songWorkCounts = songWorkInfos.size();
                    for (int i = 0; i < fileCounts; i++) {
                        File file = cacheFiles[i];
                        // Only an exact match sets this false and breaks the loop, so the reset in
                        // the else branch never changes the outcome.
                        boolean shouldDel = true;
                        for (int j = 0; j < songWorkCounts; j++) {
                            SongWorkInfo songWorkInfo = songWorkInfos.get(j);
                            if (!TextUtils.isEmpty(songWorkInfo.filePath)) {
                                if (file.getAbsolutePath().equals(songWorkInfo.filePath)) {
                                    shouldDel = false;
                                    break;
                                } else {
                                    shouldDel = true;
                                }
                            }
                        }
                        if (shouldDel) {
                            StoragePaths.deleteFile(file.getAbsolutePath());
                        }
                    }
                }
                // Sweeps the media directories against the paths still in use.
                initViews();
                // Clears cached database rows, then deletes the whole cache directory.
                RingtoneDao.deleteAllCache(this);
                StoragePaths.deleteDirectory(StoragePaths.cacheDir);
                // Message 2 reaches the UI three seconds after the deletion ends, so the loading
                // dialog stays up at least that long.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 2;
                        postToUi(msg);
                    }
                }, 3000);
                break;

        }

    }

    /**
     * Builds a list of paths still in use and deletes everything else in the media directories.
     * String.valueOf turns a null field into "null", which equals no absolute path, so null fields
     * keep nothing. Matching is exact string equality, so a file is kept only when its stored path
     * equals its absolute path.
     */
    public void initViews() {
        List<String> localPathList = new ArrayList<>();
        VideoShow currentVideoOfIntroduce = VideoPathRepository.getInstance().getUsedVideo();
        List<RingtoneContact> allContacts = ContactRepository.getInstance().getAllContacts();

        // The video in use from the introduce repository keeps its ring, video, url and cover
        // paths.
        if (currentVideoOfIntroduce != null) {
            localPathList.add(String.valueOf(currentVideoOfIntroduce.ringPath));
            localPathList.add(String.valueOf(currentVideoOfIntroduce.videoPath));
            localPathList.add(String.valueOf(currentVideoOfIntroduce.url));
            localPathList.add(String.valueOf(currentVideoOfIntroduce.cover_url));
        }

        // Each contact keeps its ringtone, video and cover files.
        if (allContacts != null) {
            for (RingtoneContact info : allContacts) {
                localPathList.add(String.valueOf(info.ringtone_path));
                localPathList.add(String.valueOf(info.video_path));
                localPathList.add(String.valueOf(info.video_cover));
            }
        }
        //避免 用了壁纸中心的壁纸 误删
        String useLiveWallpaperPath = RingtoneGlobalPreferences.getInstance().getString(PrefKeys.liveWallpaperPathKey, "");
        // A live wallpaper path is added only if it is set and not already listed, so a wallpaper
        // file is not deleted.
        if (!TextUtils.isEmpty(useLiveWallpaperPath) && !localPathList.contains(useLiveWallpaperPath)) {
            localPathList.add(useLiveWallpaperPath);
        }
        // The video in use from the use repository is kept the same way as the introduce video.
        VideoShow currentVideo = VideoUseRepository.getInstance().getUsedVideo();
        if (currentVideo != null) {
            localPathList.add(String.valueOf(currentVideo.ringPath));
            localPathList.add(String.valueOf(currentVideo.videoPath));
            localPathList.add(String.valueOf(currentVideo.url));
            localPathList.add(String.valueOf(currentVideo.cover_url));
        }


        deleteFilesNotIn(StoragePaths.ringtoneDir, localPathList);
        deleteFilesNotIn(StoragePaths.videoDir, localPathList);
        deleteFilesNotIn(StoragePaths.coverDir, localPathList);
        deleteFilesNotIn(StoragePaths.wallpaperDir, localPathList);
        // A null list means everything in the temp and upload directories is deleted.
        deleteFilesNotIn(StoragePaths.tempDir, null);
        deleteFilesNotIn(StorageDirs.getInstance().uploadDir, null);

    }

    /**
     * 删除目录下不在保留列表中的文件，保留列表为null时全部删除
     *
     * @param uidDir        目录
     * @param localPathList 需保留的文件路径
     */
    private void deleteFilesNotIn(String uidDir, List<String> localPathList) {
        // Only the directory's direct entries are checked. listFiles returns null for a missing
        // directory, so nothing happens then, and any exception is printed and ignored.
        try {
            File files_folder = new File(uidDir);
            File[] list = files_folder.listFiles();
            // 删除不在本地列表中的文件
            if (list != null) {
                for (File f : list) {
                    if (localPathList == null || !localPathList.contains(f.getAbsolutePath())) {
                        StoragePaths.deleteFile(f.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and routed through exitActivity(true); other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        KGRingApplication.getMyApplication().finishActivity(this);
        // Detaches the listener and stops the shared update object so no later callback reaches
        // this activity's adapter or dialogs.
        KGRingApplication.sUpdateApp.setUpdateListener((UpdateListener) null);
        KGRingApplication.sUpdateApp.exit();
        super.onDestroy();
        try {
            // Unregister runs only if the receiver was created; an exception, such as when
            // registration had failed, is ignored.
            if (dialerChangeReceiver != null) unregisterReceiver(dialerChangeReceiver);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the cache dialog buttons; setDialog must be called before any click, since both
     * branches dismiss the stored dialog.
     */
    private class DialogButtonListener implements android.view.View.OnClickListener {
        private DeleteCacheDialog dialog;

        public void setDialog(DeleteCacheDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ringtone_common_dialog_btn_cancel:
                    dialog.dismiss();
                    break;

                case R.id.ringtone_common_dialog_btn_ok:

                    // The loading dialog is shown before the worker message is posted, and message
                    // 2 dismisses it when the deletion is done.
                    showLoadingDialog(SettingActivity.this);
                    postEmptyToWorker(1);
                    dialog.dismiss();

                    break;
            }
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards; it is not shown while already
     * showing or once the activity is finishing.
     */
    private void showLoadingDialog(Context ctx) {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(ctx);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        try {
            if (!loadingDialog.isShowing() && !SettingActivity.this.isFinishing()) {
                loadingDialog.show();
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void dismissLoadingDialog() {
        try {
            // Dismisses only a dialog that exists, is showing and belongs to an activity that is
            // not finishing; exceptions are printed.
            if (loadingDialog != null && loadingDialog.isShowing() && !SettingActivity.this.isFinishing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a check the user started: the status always reaches the adapter and the loading
     * dialog closes, then statuses 3 and 7 open the update dialog and any other status stops the
     * update object.
     */
    private UpdateListener updateCheckListener = new UpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, final UpdateInfo updateInfo) {
            menuAdapter.setUpdateStatus(updateStatus);
            dismissLoadingDialog();
            switch (updateStatus) {

                case 3:
                case 7:
                    // Saving the status lets the next setupMenu start from it through
                    // getUpdateFlag.
                    ToolUtils.saveUpdateFlag(KGRingApplication.PLAY_DOWN, SettingActivity.this, KGRingApplication.VER, updateStatus);
                    updateDialog = new LogoutDialog(SettingActivity.this);
                    updateDialog.setMessage("动来电发现新版本");
                    updateDialog.setSubTitle(updateInfo.versionName + "新版本特性");
                    updateDialog.setTitle(updateInfo.desc);
                    updateDialog.setCanceledOnTouchOutside(false);
                    updateDialog.setExitText("确定");
                    updateDialog.setCancelText("取消");
                    // A force update of 1 removes the cancel button and blocks back and outside
                    // touches, so the dialog can only be left by confirming.
                    if (updateInfo.forceUpdate == 1) {
                        updateDialog.hideCancelButton();
                        updateDialog.setCancelable(false);
                        updateDialog.setCanceledOnTouchOutside(false);
                    }
                    updateDialog.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    updateDialog.setCancelListener(new LogoutDialog.CancelListener() {

                        @Override
                        public void onCancel() {

                            updateDialog.dismiss();
                            UpdateApp.getInstance(KGRingApplication.getMyApplication().getApplication()).exit();
                        }
                    });

                    updateDialog.setExitListener(new LogoutDialog.ExitListener() {

                        @Override
                        public void onExit() {

                            // Stores the offered version name when the user confirms.
                            RingtonePrefs.setUpdateTimeString(SettingActivity.this, updateInfo.versionName);
                            // A forced dialog stays open, so the progress text written by
                            // updateProgressListener remains visible.
                            if (updateInfo.forceUpdate != 1) {
                                updateDialog.dismiss();
                            }
                            UpdateApp.getInstance(KGRingApplication.getMyApplication().getApplication()).startDownload(updateInfo);
                        }
                    });
                    if (!SettingActivity.this.isFinishing()) {
                        updateDialog.show();
                    }
                    break;
                default:
                    UpdateApp.getInstance(KGRingApplication.getMyApplication().getApplication()).exit();
                    break;
            }
        }

    };

    private UpdateProgressListener updateProgressListener = new UpdateProgressListener() {

        @Override
        public void onProgress(int percent) {
            // Shows download progress on the confirm button, for example "下载 40%", only while the
            // update dialog is showing.
            if (updateDialog != null && updateDialog.isShowing()) {

                updateDialog.setExitText("下载 " + percent + "%");
            }
        }

        @Override
        public boolean DownloaderComplete(final String filePath) {
            KGRingApplication.getMyApplication();
            RuntimePermissionHelper.requestFileAccess(KGRingApplication.getContext(), filePath);
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.setExitText("安装");
                updateDialog.setExitListener(new LogoutDialog.ExitListener() {
                    @Override
                    public void onExit() {
                        KGRingApplication.getMyApplication();
                        RuntimePermissionHelper.requestFileAccess(KGRingApplication.getContext(), filePath);
                    }
                });
            }
            return false;
        }

        @Override
        public void onError() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the failure toast only for results other than OK and CANCELED, and refreshes the
        // list for any result with this request code.
        if (requestCode == DEFAULT_APP_REQUEST_CODE) {
            if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
                ToastUtil.showToast(SettingActivity.this, "设置失败，请从系统的【应用管理->设置->默认应用设置->拨号】位置进行设置");
            }
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }
}
