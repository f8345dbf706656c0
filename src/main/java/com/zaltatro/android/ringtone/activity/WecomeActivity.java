/*
 * Runs the app's launch screen. It gates startup on a stored privacy agreement, then fetches
 * remote switch settings, a splash ad and a fallback recommended app. It asks for storage and
 * phone permissions and finally leaves for the main page, the guide page or a deep-linked page.
 * Network calls run on a private HandlerThread through WorkHandler and handleWorkMessage, whose
 * results come back as numbered messages to messageHandler on the main thread (1 answers with 2, 3
 * with 4, 5 with 6, and 17 sends no reply). The default exit is jumpRunnable, which deep links,
 * saved resume state and the skip button cancel in favour of direct navigation.
 */
package com.zaltatro.android.ringtone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.OutCall.OutCallVideoIdLoader;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.check.logout.CallMode;
import com.zaltatro.android.ringtone.colorring.ApiUrls;
import com.zaltatro.android.ringtone.colorring.AppCodeRequester;
import com.zaltatro.android.ringtone.dialog.PermissionOpenDialog;
import com.zaltatro.android.ringtone.dialog.PermissionPreAuthDialog;
import com.zaltatro.android.ringtone.dialog.PrivacyPolicyDialog;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.AppEntity;
import com.zaltatro.android.ringtone.model.AppEntityList;
import com.zaltatro.android.ringtone.model.AppNavTransData;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.GlobalAppTransData;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.SplashADEntity;
import com.zaltatro.android.ringtone.model.SwitchInfo;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.splash.GuideViewActivity;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.JsonUtils;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;
import com.zaltatro.framework.component.api.RingUrls;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WecomeActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this activity. It is only read in this class,
     * passed together with 0 and 1 to fetchAppList when work message 3 runs.
     */
    private static int startPage = 1;

    /**
     * Worker thread created in initViews. Its looper backs workHandler, and onDestroy quits it
     * after clearing the queued work.
     */
    protected HandlerThread handlerThread;
    /**
     * Null until initViews runs, so every sendEmptyMessage and post in startAppFlow depends on
     * initViews having been called first in onCreate. onResume checks it for null before posting.
     */
    protected WorkHandler workHandler;
    RelativeLayout splashNoLayout;
    RelativeLayout splashAdLayout;
    ImageView splashAdImage;
    TextView splashPassedText;
    /**
     * Assigned on the main thread in message 2, and only when an ad is actually shown. Work
     * message 17 reads its first entry, which is why 17 is sent only after this assignment.
     */
    List<SplashADEntity.SplashAD> splashAdList;
    /**
     * First entry of the recommended-app list delivered by message 4. It stays null if that reply
     * has not arrived yet or the list was empty, and jumpToNextPage hands it to the guide page as
     * is.
     */
    AppEntity recommendApp;
    PrivacyPolicyDialog privacyDialog;//首次启动隐私政策弹窗

    /**
     * Set only by the denial callback of the runtime permission request. When true,
     * checkPermissionOnResume treats the next resume as a return from the settings screen and
     * checks the permissions again.
     */
    boolean permissionDenied = false;
    /**
     * False until the first non-denied pass through checkPermissionOnResume. Because of this, the
     * very first onResume cannot start the launch timer by itself, and only later resumes can.
     */
    boolean firstResumed = false;
    /**
     * True while the pre-authorization dialog is pending and no OK path has run. It is cleared
     * only in onPermissionDialogOk, and onDestroy reads it to report a page that was closed during
     * that prompt.
     */
    private boolean preAuthShowing;
    /**
     * Dialog callbacks and the ad reply also read it to choose between starting the timer, jumping
     * at once, or rescheduling the pending jump.
     */
    private boolean mainStarted;//true：避免多次调用定时器

    /**
     * One shared Runnable instance, so every removeCallbacks(jumpRunnable) call can cancel
     * whichever default jump startLaunchTimer or the ad reply posted on messageHandler.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            jumpToNextPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this instance is not the root of its task and was started through the launcher's
        // MAIN and LAUNCHER entry, it finishes at once. The task's existing activities stay in
        // front instead of the splash flow running a second time.
        if (!isTaskRoot()) {
            Logger.logDebugTagged("error", "avoid the enrtyActivity re-created");
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        //导航栏半透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.ringtone_activity_wecome);
        // Sent before any dialog is shown, so the switch request goes out even if the user later
        // declines the privacy policy. Its callback only writes preferences.
        fetchSwitchConfig();

        // Must come before both startAppFlow paths below, because they send work messages through
        // the workHandler that initViews creates.
        initViews();
        // The agreement flag defaults to false, so a fresh install or cleared data shows the
        // privacy dialog, and startAppFlow waits for the agree button.
        if (!CommonPrefs.getBooleanOrDefault(WecomeActivity.this, PrefKeys.ringTongSecretAgree450Key, false)) {
            if (privacyDialog == null) {
                privacyDialog = new PrivacyPolicyDialog(WecomeActivity.this);
            }
            privacyDialog.setOpenClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The agreement is stored first so later launches skip the dialog, and then
                    // the flow starts. The privacy dialog is dismissed after startAppFlow, which
                    // may already have shown the permission dialog.
                    CommonPrefs.saveBoolean(WecomeActivity.this, PrefKeys.ringTongSecretAgree450Key, true);
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V440_privacy_agree");
                    startAppFlow();
                    privacyDialog.dismiss();
                }
            });
            privacyDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V440_privacy_disagree");
                    // Declining closes the launch screen without saving anything, so the dialog
                    // appears again on the next launch.
                    finish();
                }
            });
            // The isShowing guard prevents a second show call and a double-counted show event.
            if (privacyDialog != null && !privacyDialog.isShowing()) {
                privacyDialog.show();
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V440_privacy_show");
            }
        } else {
            startAppFlow();
        }
    }

    // 同意隐私协议后继续启动流程
    public void startAppFlow() {
        //初始化bi统计日志
        KGRingApplication.getMyApplication().initBi();
        // Label attached to the start report. It stays empty unless the package checked on the
        // next line is installed on the device.
        String installAssistant = "";
        if (AppUtil.isAppInstalled(WecomeActivity.this, "com.zaltatro.shiqutouch")) {
            installAssistant = "浮浮雷达 ";
        }
        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SPLASH_PAGE_START).setFromSource("启动app").setStringVar1(installAssistant));
        // Only a logged-in, non-guest session reports the kept-login event, tagged with the
        // current CallMode.mode as its source.
        if (!KGRingApplication.getMyApplication().isGuest()) {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_PAGE_LOGIN).setStringVar1("保持登录").setFromSource(CallMode.mode));
        }
        KGRingApplication.getMyApplication().setInit(true);
        //启动页广告和备用推荐应用
        workHandler.sendEmptyMessage(1);
        // Message 1 fetches the splash ad and message 3 the recommended app. Both run in that
        // order on the worker thread while the permission dialogs below run on the main thread.
        workHandler.sendEmptyMessage(3);
        listenFirstLayout();
        // oldUserKey defaults to false, so a missing value counts as a new user here and also in
        // jumpToNextPage.
        if (!CommonPrefs.getBooleanOrDefault(WecomeActivity.this, PrefKeys.oldUserKey, false)) {
            //new user
            StatisticsUtil.onEvent(WecomeActivity.this, "V395_welcome_new_user");
        }
        // Runtime permissions only exist from Android 6.0 on, so older devices skip the dialogs
        // and start the timer directly in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (RuntimePermissionHelper.hasStorageAndPhonePermissions(WecomeActivity.this)) {
                //存储和电话权限都有，直接进入
                startLaunchTimer();
            } else {
                // Two-stage prompt. The pre-authorization dialog's close button opens a second
                // PermissionOpenDialog. OK on either dialog runs onPermissionDialogOk, while
                // closing the second one carries on without the permissions.
                PermissionPreAuthDialog permissionDialog;
                permissionDialog = new PermissionPreAuthDialog(WecomeActivity.this);
                permissionDialog.setOpenClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPermissionDialogOk();
                        permissionDialog.dismiss();
                    }
                });
                permissionDialog.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        PermissionOpenDialog openDialog = new PermissionOpenDialog(WecomeActivity.this);
                        openDialog.setOpenClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onPermissionDialogOk();
                                openDialog.dismiss();
                            }
                        });
                        openDialog.setCloseClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //进入主页
                                if (!mainStarted) {
                                    // If the timer has not run yet it starts here. Otherwise it
                                    // already ran, for example through onResume, so the page is
                                    // left immediately instead of posting a second jump.
                                    startLaunchTimer();
                                } else {
                                    jumpToNextPage();
                                }
                                openDialog.dismiss();
                            }
                        });
                        openDialog.show();
                    }
                });
                // Set before show so that onDestroy can tell the page was closed while this prompt
                // was still pending.
                preAuthShowing = true;
                permissionDialog.show();
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V412_welcome_pre_authority_dialog_popup");
            }
        } else {
            startLaunchTimer();
        }
    }

    /**
     * Common OK handler for both permission dialogs. If both permissions are already held it
     * proceeds as the close path does; otherwise it asks the system and leaves the outcome to the
     * two callbacks.
     */
    private void onPermissionDialogOk() {
        preAuthShowing = false;
        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V412_welcome_pre_authority_dialog_ok_click");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RuntimePermissionHelper.hasStorageAndPhonePermissions(WecomeActivity.this)) {
            //存储和电话权限都有，直接进入
            if (!mainStarted) {
                startLaunchTimer();
            } else {
                jumpToNextPage();
            }
        } else {
            // The first Runnable runs on grant and proceeds the same way as above. The second only
            // records the denial, so checkPermissionOnResume can retry when the user comes back to
            // this page.
            RuntimePermissionHelper.requestStorageAndPhone(WecomeActivity.this, new Runnable() {
                @Override
                public void run() {
                    //进入主页
                    if (!mainStarted) {
                        startLaunchTimer();
                    } else {
                        jumpToNextPage();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    permissionDenied = true;
                }
            });
        }
    }

    /**
     * 监听第一次启动第一帧绘制
     */
    public void listenFirstLayout() {
        // One-shot listener on the decor view. It unregisters itself in its first callback, so the
        // is_start preference write and the enter event happen once per activity instance, after
        // the first layout pass.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                AppPreference.getInstance().putBoolean("is_start", true);
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V412_welcome_enter");
            }
        });
    }

    private void initViews() {
        // The worker thread is started before its looper is taken. getLooper waits for the
        // thread's looper to be ready, and handleWorkMessage then runs on that thread.
        handlerThread = new HandlerThread("base thread");
        handlerThread.start();
        workHandler = new WorkHandler(handlerThread.getLooper());
        splashNoLayout = (RelativeLayout) findViewById(R.id.splash_nol_rl);
        splashAdLayout = (RelativeLayout) findViewById(R.id.splash_ad_rl);
        splashAdImage = (ImageView) findViewById(R.id.splash_ad_iv);
        splashPassedText = (TextView) findViewById(R.id.splash_passed_tv);
        // Skip button on the ad layout. It cancels any pending timed jump and navigates at once.
        splashPassedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.removeCallbacks(jumpRunnable);
                jumpToNextPage();
            }
        });
    }

    /**
     * 进入主页
     */
    private void startLaunchTimer() {
        // Set first so that the dialog callbacks, the ad reply and onResume all see that the timer
        // has started.
        mainStarted = true;
        ApmTracker.getInstance().start(ApmEvent.appStart, -2);
        // 1000 * 60 * 30 = 1,800,000 ms, which gives a 30-minute session continuation window for
        // the analytics SDK.
        MobclickAgent.setSessionContinueMillis(1000 * 60 * 30);
        StoragePaths.createStorageDirs();
        // Default exit after 200 ms. The deep-link handling on the next line runs synchronously on
        // the main thread, so it can cancel this post before it fires when it opens a specific
        // page.
        messageHandler.postDelayed(jumpRunnable, 200);
        handleDeepLink(getIntent());
    }

    /**
     * Chooses the default destination. Users without a stored login flag go to the guide page.
     * Other users who are new go first through three saved-state checks in order (a recent edit, a
     * saved navigation target, a saved video); when none applies, the main page is opened.
     */
    private void jumpToNextPage() {
        // haveLoginKey defaults to true, so with no stored value the main-page branch is taken.
        // Only a stored false leads to GuideViewActivity with recommendApp.
        if (CommonPrefs.getBooleanOrDefault(WecomeActivity.this, PrefKeys.haveLoginKey, true)) {
            if (!CommonPrefs.getBooleanOrDefault(WecomeActivity.this, PrefKeys.oldUserKey, false)) {
                //记忆切歌
                KGRingApplication.getMyApplication().GlobalAppTransData = ToolUtils.getGlobalAppTransData();
                // Resumes a saved edit only if it was stored within 10 * 60 * 1000 = 600,000 ms.
                // For example, SystemMs five minutes ago gives 300,000 < 600,000 and opens the
                // editor, while eleven minutes ago falls through to the navigation check.
                if (KGRingApplication.getMyApplication().GlobalAppTransData != null && (System.currentTimeMillis() - KGRingApplication.getMyApplication().GlobalAppTransData.SystemMs < 10 * 60 * 1000)) {
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_home_judge_cut");
                    GlobalAppTransData transData = KGRingApplication.getMyApplication().GlobalAppTransData;
                    // The climax bounds are turned into strings by concatenation, and "-1" is
                    // passed as the ringtoneType.
                    openKgMake(transData.KG_make_type, transData.FormKGPath, transData.Extension, transData.formKGName, transData.Audio_climax_start + "", transData.Audio_climax_end + "", "-1");
                    return;
                } else {
                    AppNavTransData transData = ToolUtils.getAppNavTransData();
                    if (transData != null) {
                        openNavPage(transData.Nav_page_to, transData.SongUrl, transData.LocalFilePath, transData.Extension, transData.SongName, transData.Singer, transData.source_type);
                        return;
                    } else {
                        VideoShow videoShow = ToolUtils.getVideoShow();
                        // A jump_type of 0 means there is no video target, so that case drops
                        // through to the plain main-page launch below.
                        if (videoShow != null && videoShow.jump_type != 0) {
                            Intent intent = new Intent(WecomeActivity.this, KGMainActivity.class);
                            intent.putExtra("video_show", videoShow);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                }
            }
            Intent intent = new Intent(WecomeActivity.this, KGMainActivity.class);
            startActivity(intent);
            finish();
            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
            // Records when this page handed over, in a static field of KGMainActivity.
            KGMainActivity.welcomeLeaveTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(WecomeActivity.this, GuideViewActivity.class);
            intent.putExtra("guide_AppEntity", recommendApp);
            startActivity(intent);
            finish();
        }
    }

    // 音量键调用系统调节音量，返回键不处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the music stream by one step and show the system volume UI, and report
        // the key as handled.
        boolean result = false;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volume++;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume--;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                result = true;
                break;
            default:
                // Back returns false without calling the superclass, so the launch screen is not
                // left with the back key. Every other key gets the default handling.
                result = keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Handler bound to the worker looper. Every message it receives is passed to
     * handleWorkMessage, so that method's blocking network calls stay off the main thread.
     */
    public class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleWorkMessage(msg);
        }
    }

    /**
     * 监听耗时操作消息
     */
    public void handleWorkMessage(Message msg) {
        // Runs on the worker thread. Codes 1 and 3 load data and answer with 2 and 4 on
        // messageHandler. Code 5 expects a String in msg.obj and answers with 6 only when the id
        // is non-empty. Code 17 makes a request for the first shown ad and posts nothing back.
        switch (msg.what) {
            case 1://启动页广告
                try {
                    // The result is the raw response string, which message 2 later parses as
                    // SplashADEntity JSON.
                    String splashResult = ApiUrls.getSlashAdUrl(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
                    Message message = new Message();
                    message.what = 2;
                    message.obj = splashResult;
                    messageHandler.sendMessage(message);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = null;
                    messageHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3://get back-up app
                try {
                    // The reply object goes to message 4 unchanged. A connect timeout sends null
                    // instead, and the other two exceptions send nothing.
                    AppEntityList appEntityList = AppCodeRequester.getInstance().fetchAppList(WecomeActivity.this, 0, startPage, 1);
                    Message message = new Message();
                    message.what = 4;
                    message.obj = appEntityList;
                    messageHandler.sendMessage(message);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 4;
                    message.obj = null;
                    messageHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5://get video id for out call
                String videoId = OutCallVideoIdLoader.fetchVideoId(KGRingApplication.getContext(), (String) msg.obj);
                // The flag is set whether or not an id came back. The id is forwarded only when it
                // is non-empty.
                KGRingApplication.getMyApplication().START_FROM_OUT_CALL_CHANNEL = true;
                if (!TextUtils.isEmpty(videoId)) {
                    Message message = new Message();
                    message.what = 6;
                    message.obj = videoId;
                    messageHandler.sendMessage(message);
                }
                break;
            case 17:
                try {
                    // Relies on splashAdList having been assigned in message 2 before 17 was sent.
                    // The first ad's id is passed to getIdUrl.
                    ApiUrls.getIdUrl(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), splashAdList.get(0).id);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Created with the no-argument constructor during field initialization, so it binds to the
     * looper of the thread building the activity, the main thread. The view updates and navigation
     * below need that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://启动页广告
                    final String url = (String) msg.obj;
                    // The raw ad string, null included, is saved under slash_ad from the worker
                    // thread, which keeps the preference write off the main thread.
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonPrefs.saveString(WecomeActivity.this, "slash_ad", url);
                        }
                    });
                    if (!StringUtils.isEmptyOrNull(url)) {
                        try {
                            SplashADEntity splashADEntity = JsonUtils.fromJson(url, SplashADEntity.class);
                            if (splashADEntity != null) {
                                List<SplashADEntity.SplashAD> splashADS = splashADEntity.getItems();
                                if (splashADS != null && splashADS.size() > 0) {
                                    // Preloads the first ad image at full screen size with the
                                    // application context. The ad is displayed only if the
                                    // activity is not already finishing.
                                    Glide.with(KGRingApplication.getMyApplication().getApplication().getApplicationContext()).load(splashADS.get(0).url).preload(ScreenUtils.getScreenWidth(KGRingApplication.getMyApplication().getApplication().getApplicationContext()),
                                            ScreenUtils.getScreenHeight(KGRingApplication.getMyApplication().getApplication().getApplicationContext()));
                                    if (!isFinishing()) {
                                        //展示广告，可点击跳过
                                        splashAdList = splashADS;
                                        splashNoLayout.setVisibility(View.GONE);
                                        splashAdLayout.setVisibility(View.VISIBLE);
                                        Glide.with(WecomeActivity.this).load(splashADS.get(0).url).into(splashAdImage);
                                        // Asks the worker thread to send the request for this ad,
                                        // which reads the splashAdList assigned just above.
                                        workHandler.sendEmptyMessage(17);
                                        // If the timer already runs, the pending 200 ms jump is
                                        // replaced by a 3000 ms one so the ad stays visible. If
                                        // the timer has not started, the later startLaunchTimer
                                        // posts its usual 200 ms delay.
                                        if (mainStarted) {
                                            messageHandler.removeCallbacks(jumpRunnable);
                                            messageHandler.postDelayed(jumpRunnable, 3000);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or load failure here leaves the default layout visible and
                            // the timer unchanged.
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4://备用app
                    AppEntityList appEntityList = (AppEntityList) msg.obj;
                    if (appEntityList != null) {
                        List<AppEntity> appsList = appEntityList.recommend_app;
                        if (appsList != null && appsList.size() > 0) {
                            // Only the first recommended app is kept. A null or empty list leaves
                            // recommendApp as it was.
                            recommendApp = appsList.get(0);
                        }
                    }
                    break;
                case 6:
                    String videoId = (String) msg.obj;
                    // Reply to work message 5. A non-empty id opens the main page on that video
                    // and closes this screen.
                    if (!TextUtils.isEmpty(videoId)) {
                        Intent intent = new Intent(WecomeActivity.this, KGMainActivity.class);
                        intent.putExtra("video_id", videoId);
                        startActivity(intent);
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and page-end calls are posted to the worker thread.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StatisticsUtil.onPause(WecomeActivity.this);
                StatisticsUtil.onPageEnd(WecomeActivity.this, WecomeActivity.this.getClass().getName());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume, page-start and the active-user call are posted to the worker thread.
        if (workHandler != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    StatisticsUtil.onResume(WecomeActivity.this);
                    StatisticsUtil.onPageStart(WecomeActivity.this, WecomeActivity.this.getClass().getName());
                    KGRingApplication.getMyApplication().toActiveUser();
                }
            });
        }
        try {
            // Permission handling is skipped while the privacy dialog is showing, because
            // startAppFlow has not run yet at that point.
            if (privacyDialog == null || !privacyDialog.isShowing()) {
                checkPermissionOnResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides on resume whether to continue the launch. After a denial it checks the permissions
     * again; otherwise it lets only later resumes start a timer that has not started yet.
     */
    public void checkPermissionOnResume() {
        if (permissionDenied) {
            //从设置页面返回应用检测权限，true：存储和电话都有权限，进入主页
            if (RuntimePermissionHelper.hasStorageAndPhonePermissions(WecomeActivity.this)) {
                //存储和电话权限都有，直接进入
                startLaunchTimer();
            } else {
                // Still missing. checkAndRequestStorage is given only a grant callback, which
                // starts the timer.
                RuntimePermissionHelper.checkAndRequestStorage(this, new Runnable() {
                    @Override
                    public void run() {
                        //进入主页
                        startLaunchTimer();
                    }
                });
            }
        } else {
            //第一次进入本页面的resume不进入这个分支。再次回到该页面进入
            if (firstResumed) {
                // A later resume starts the timer only if it has not started and both permissions
                // are now held, for example after they were granted outside the dialogs.
                if (!mainStarted && RuntimePermissionHelper.hasStorageAndPhonePermissions(WecomeActivity.this)) {
                    //存储和电话权限都有，直接进入
                    startLaunchTimer();
                }
            }
            // Set after the check, so the first resume only arms this branch for the next ones.
            firstResumed = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the device maker, channel and SDK level when the page is destroyed while the
        // pre-authorization prompt is still pending.
        if (preAuthShowing) {
            StatisticsUtil.onEventWithValue(this, "V427_welcome_page_permission_lost_model", "" + Build.MANUFACTURER);
            StatisticsUtil.onEventWithValue(this, "V427_welcome_page_permission_lost_channel", "" + KGRingApplication.getMyApplication().getChannelID());
            StatisticsUtil.onEventWithValue(this, "V427_welcome_page_permission_lost_version", "" + Build.VERSION.SDK_INT);
        }
        if (workHandler != null) {
            // Clears pending messages and runnables on both handlers, including jumpRunnable, and
            // stops the worker looper.
            workHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On Android 6.0 and later, a new intent is routed only when both permissions are held,
        // and otherwise it is ignored. Older versions always route it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (RuntimePermissionHelper.hasStorageAndPhonePermissions(WecomeActivity.this)) {
                handleDeepLink(intent);
            }
        } else {
            handleDeepLink(intent);
        }
    }

    /**
     * Routes an incoming intent. A data URI is dispatched on its page query parameter, and each
     * matching page cancels the default jump before opening KGMainActivity with the page's
     * parameters. An intent without a URI is checked for extras instead. A URI with an unknown or
     * missing page does nothing, and the timed jump proceeds.
     */
    private void handleDeepLink(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String page = uri.getQueryParameter("page");
                // kg_make reads the editor parameters from the query and always passes "-1" as the
                // ringtoneType.
                if (!TextUtils.isEmpty(page) && page.equals("kg_make")) {
                    String KG_make_type = uri.getQueryParameter("kg_make_type");
                    String FormKGPath = uri.getQueryParameter("formKGPath");
                    String Extension = uri.getQueryParameter("mExtension");
                    String formKGName = uri.getQueryParameter("formKGName");
                    String Audio_climax_start = uri.getQueryParameter("audio_climax_start");
                    String Audio_climax_end = uri.getQueryParameter("audio_climax_end");
                    messageHandler.removeCallbacks(jumpRunnable);
                    openKgMake(KG_make_type, FormKGPath, Extension, formKGName, Audio_climax_start, Audio_climax_end, "-1");
                } else if (!TextUtils.isEmpty(page) && page.equals("ktv_work")) {
                    String navPageTo = uri.getQueryParameter("nav_page_to");
                    String SongUrl = uri.getQueryParameter("song_url");
                    String LocalFilePath = uri.getQueryParameter("local_file_path");
                    String Extension = uri.getQueryParameter("extension");
                    String SongName = uri.getQueryParameter("song_name");
                    String SingerName = uri.getQueryParameter("singer_name");
                    String SourceType = uri.getQueryParameter("source_type");
                    messageHandler.removeCallbacks(jumpRunnable);
                    // ktv_work maps its query parameters one to one onto openNavPage, which opens
                    // a page only when nav_page_to is set.
                    openNavPage(navPageTo, SongUrl, LocalFilePath, Extension, SongName, SingerName, SourceType);
                } else if (!TextUtils.isEmpty(page) && page.equals("ring_sheet")) {
                    String sheet_id = uri.getQueryParameter("sheet_id");
                    messageHandler.removeCallbacks(jumpRunnable);
                    // ring_sheet always opens the main page. The sheet_id extra is added only when
                    // it is present.
                    Intent next = new Intent(WecomeActivity.this, KGMainActivity.class);
                    if (next != null) {
                        try {
                            if (!TextUtils.isEmpty(sheet_id)) {
                                next.putExtra("sheet_id", sheet_id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            startActivity(next);
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                            finish();
                        }
                    } else {
                        startActivity(next);
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                        finish();
                    }
                } else if (!TextUtils.isEmpty(page) && page.equals("video_detail")) {
                    String video_id = uri.getQueryParameter("video_id");
                    messageHandler.removeCallbacks(jumpRunnable);
                    String from_type = uri.getQueryParameter("from_type");
                    String is_rcv_out_call = uri.getQueryParameter("rcv_out_call");
                    String rid = uri.getQueryParameter("rid");
                    // from_type "3" and rcv_out_call "1" each set a flag on the application
                    // object. Any other value leaves the flag untouched.
                    if (!TextUtils.isEmpty(from_type) && from_type.equals("3")) {
                        KGRingApplication.getMyApplication().START_FROM_OUT_CALL_CHANNEL = true;
                    }
                    if (!TextUtils.isEmpty(is_rcv_out_call) && is_rcv_out_call.equals("1")) {
                        KGRingApplication.getMyApplication().RECEIVE_OUT_CALL_FROM_H5 = true;
                    }
                    // Only a positive integer is stored. For example, rid "12" stores 12, "0" or
                    // "-5" are ignored, and "abc" throws NumberFormatException, which is printed
                    // and skipped.
                    if (!TextUtils.isEmpty(rid)) {
                        try {
                            int ridValue = Integer.parseInt(rid);
                            if (ridValue > 0) {
                                KGRingApplication.getMyApplication().RECEIVE_OUT_CALL_FROM_H5_SET_ALL_USER = ridValue;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The main page opens even when video_id is empty, in which case no extra is
                    // attached.
                    Intent next = new Intent(WecomeActivity.this, KGMainActivity.class);
                    if (next != null) {
                        try {
                            if (!TextUtils.isEmpty(video_id)) {
                                next.putExtra("video_id", video_id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            startActivity(next);
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                            finish();
                        }
                    } else {
                        startActivity(next);
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                        finish();
                    }
                } else if (!TextUtils.isEmpty(page) && page.equals("webview")) {
                    String uri_str = uri.getQueryParameter("url");
                    messageHandler.removeCallbacks(jumpRunnable);
                    Intent next = new Intent(WecomeActivity.this, KGMainActivity.class);
                    if (next != null) {
                        try {
                            if (!TextUtils.isEmpty(uri_str)) {
                                next.putExtra("webview_url", uri_str);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            startActivity(next);
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                            finish();
                        }
                    } else {
                        startActivity(next);
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                        finish();
                    }
                } else if (!TextUtils.isEmpty(page) && page.equals("ring_detail")) {
                    String scard_id = uri.getQueryParameter("song_name");
                    messageHandler.removeCallbacks(jumpRunnable);
                    Intent next = new Intent(WecomeActivity.this, KGMainActivity.class);
                    if (next != null) {
                        try {
                            if (!TextUtils.isEmpty(scard_id)) {
                                next.putExtra("song_name", scard_id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            startActivity(next);
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                            finish();
                        }
                    } else {
                        startActivity(next);
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                        finish();
                    }
                } else if (!TextUtils.isEmpty(page) && page.equals("wake_up")) {//唤醒
                    messageHandler.removeCallbacks(jumpRunnable);
                    // wake_up forwards obj_id and gotoType, each only when non-empty, and always
                    // opens the main page.
                    String goto_id = uri.getQueryParameter("gotoType");
                    String obj_id = uri.getQueryParameter("obj_id");
                    Intent next = new Intent(WecomeActivity.this, KGMainActivity.class);
                    if (next != null) {
                        try {
                            if (!TextUtils.isEmpty(obj_id)) {
                                next.putExtra("obj_id", obj_id);
                            }
                            if (!TextUtils.isEmpty(goto_id)) {
                                next.putExtra("gotoType", goto_id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            startActivity(next);
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                            finish();
                        }
                    } else {
                        startActivity(next);
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                        finish();
                    }
                }
            } else {
                // Without a URI, the four extras handlers are tried in this order. Each one
                // navigates only when its own required extras are present.
                handleKgMakeExtras(intent);
                handleNavExtras(intent);
                handlePushExtras(intent);
                handleKgVideoExtras(intent);
            }
        }
    }

    /**
     * Only an intent carrying kg_from_type is treated as a video request. All ten values are read
     * as string extras.
     */
    private void handleKgVideoExtras(Intent intent) {
        if (intent.hasExtra("kg_from_type")) {
            openVideoShow(intent.getStringExtra("kg_jump_type"), intent.getStringExtra("kg_from_type"), intent.getStringExtra("kg_video_cover"), intent.getStringExtra("kg_video_path"), intent.getStringExtra("kg_ring_path"), intent.getStringExtra("kg_ring_begin"), intent.getStringExtra("kg_ring_end"), intent.getStringExtra("kg_video_hash"), intent.getStringExtra("kg_video_id"), intent.getStringExtra("kg_video_name"));
        }
    }

    /**
     * Builds a VideoShow from string values and opens the main page with it when jump_type parses
     * to a non-zero number. The numeric fields are parsed in a fixed order inside one try block.
     */
    private void openVideoShow(String jump_type, String from_type, String cover_url, String url, String ring_path, String ring_begin, String ring_end, String video_hash, String video_id, String content) {
        try {
            VideoShow videoShow = new VideoShow();
            videoShow.url = url;
            videoShow.ringPath = ring_path;
            videoShow.cover_url = cover_url;
            videoShow.video_hash = video_hash;
            videoShow.video_id = video_id;
            // The display name gets an underscore and the current date-time appended.
            videoShow.content = content + "_" + DateUtil.currentDateTime();
            // The first failing parse stops the remaining ones. For example, jump_type "2" with
            // from_type "x" sets jump_type to 2, leaves from_type, ring_begin and ring_end at
            // their defaults, and still navigates.
            try {
                if (jump_type != null) {
                    videoShow.jump_type = Integer.parseInt(jump_type);
                }
                if (from_type != null) {
                    videoShow.from_type = Integer.parseInt(from_type);
                }
                if (ring_begin != null) {
                    videoShow.ring_begin = Long.parseLong(ring_begin);
                }
                if (ring_end != null) {
                    videoShow.ring_end = Long.parseLong(ring_end);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // jump_type stays 0 when it is missing or unparsable, so nothing opens and the timed
            // jump remains scheduled.
            if (videoShow != null && videoShow.jump_type != 0) {
                messageHandler.removeCallbacks(jumpRunnable);
                Intent intent = new Intent(WecomeActivity.this, KGMainActivity.class);
                intent.putExtra("video_show", videoShow);
                startActivity(intent);
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same editor extras as the deep link, except that ringtoneType is taken from the intent
     * instead of the fixed "-1".
     */
    private void handleKgMakeExtras(Intent intent) {
        String KG_make_type = intent.getStringExtra("kg_make_type");
        String FormKGPath = intent.getStringExtra("formKGPath");
        String Extension = intent.getStringExtra("mExtension");
        String formKGName = intent.getStringExtra("formKGName");
        String Audio_climax_start = intent.getStringExtra("audio_climax_start");
        String Audio_climax_end = intent.getStringExtra("audio_climax_end");
        String ringtoneType = intent.getStringExtra("ringtoneType");
        openKgMake(KG_make_type, FormKGPath, Extension, formKGName, Audio_climax_start, Audio_climax_end, ringtoneType);
    }

    private void handleNavExtras(Intent intent) {
        String navPageTo = intent.getStringExtra("nav_page_to");
        String SongUrl = intent.getStringExtra("song_url");
        String LocalFilePath = intent.getStringExtra("local_file_path");
        String Extension = intent.getStringExtra("extension");
        String SongName = intent.getStringExtra("song_name");
        String SingerName = intent.getStringExtra("singer_name");
        String SourceType = intent.getStringExtra("source_type");
        openNavPage(navPageTo, SongUrl, LocalFilePath, Extension, SongName, SingerName, SourceType);
    }

    /**
     * Copies each non-empty value into extras of the same name. Only a non-empty navPageTo cancels
     * the default jump and opens the main page. With it empty, this method only posts the event.
     */
    private void openNavPage(String navPageTo, String SongUrl, String LocalFilePath, String Extension, String SongName, String SingerName, String SourceType) {
        try {
            Intent intent = new Intent(WecomeActivity.this, KGMainActivity.class);
            if (!TextUtils.isEmpty(navPageTo)) {
                intent.putExtra("nav_page_to", navPageTo);
                messageHandler.removeCallbacks(jumpRunnable);
            }
            if (!TextUtils.isEmpty(SongUrl))
                intent.putExtra("song_url", SongUrl);
            if (!TextUtils.isEmpty(LocalFilePath))
                intent.putExtra("local_file_path", LocalFilePath);
            if (!TextUtils.isEmpty(Extension))
                intent.putExtra("extension", Extension);
            if (!TextUtils.isEmpty(SongName))
                intent.putExtra("song_name", SongName);
            if (!TextUtils.isEmpty(SingerName))
                intent.putExtra("singer_name", SingerName);
            if (!TextUtils.isEmpty(SourceType))
                intent.putExtra("source_type", SourceType);
            // EventData(64) is posted on every call that gets this far, even when navPageTo is
            // empty and no page opens.
            EventData eventData = new EventData(64);
            EventHelper.postEvent(eventData);
            if (!TextUtils.isEmpty(navPageTo)) {
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each non-empty editor value into extras of the same name and posts EventData(64) on
     * every call that gets this far.
     */
    private void openKgMake(String KG_make_type, String FormKGPath, String Extension, String formKGName, String Audio_climax_start, String Audio_climax_end, String ringtoneType) {
        try {
            Intent intent = new Intent(WecomeActivity.this, KGMainActivity.class);
            if (!TextUtils.isEmpty(FormKGPath)) {
                intent.putExtra("formKGPath", FormKGPath);
            }
            if (!TextUtils.isEmpty(Extension))
                intent.putExtra("mExtension", Extension);

            if (!TextUtils.isEmpty(formKGName))
                intent.putExtra("formKGName", formKGName);

            if (!TextUtils.isEmpty(KG_make_type)) {
                intent.putExtra("kg_make_type", KG_make_type);
                // Only a make type cancels the timed jump.
                messageHandler.removeCallbacks(jumpRunnable);
            }
            if (!TextUtils.isEmpty(Audio_climax_start)) {
                intent.putExtra("audio_climax_start", Audio_climax_start + "");
            }
            if (!TextUtils.isEmpty(Audio_climax_end)) {
                intent.putExtra("audio_climax_end", Audio_climax_end + "");
            }
            if (!TextUtils.isEmpty(ringtoneType)) {
                intent.putExtra("ringtoneType", ringtoneType + "");
            }
            EventData eventData = new EventData(64);
            EventHelper.postEvent(eventData);
            // Opens the main page when either a source path or a make type is present. For
            // example, with only formKGPath set it still navigates, while the pending default jump
            // stays scheduled because only a make type cancels it.
            if (!TextUtils.isEmpty(FormKGPath) || !TextUtils.isEmpty(KG_make_type)) {
                startActivity(intent);
                finish();
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V415_welcome_leave_to_next_page");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a push payload carried as a JSON string in the push extra. Only a payload whose
     * gotoFrom equals "push" opens the main page, passing both gotoFrom and the raw payload.
     */
    private void handlePushExtras(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String push_data = bundle.getString("push");
                Intent next = new Intent(WecomeActivity.this, KGMainActivity.class);
                String gotoFrom = null;
                if (!TextUtils.isEmpty(push_data)) {
                    // Malformed JSON throws here and is caught below, which leaves the timed jump
                    // in place.
                    JSONObject jsonObject = new JSONObject(push_data);
                    if (jsonObject.has("gotoFrom")) {
                        gotoFrom = jsonObject.optString("gotoFrom");
                    }
                    if (!TextUtils.isEmpty(gotoFrom) && gotoFrom.equals("push")) {
                        next.putExtra("gotoFrom", gotoFrom + "");
                        messageHandler.removeCallbacks(jumpRunnable);
                        next.putExtra("push", push_data);
                        startActivity(next);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the remote switch list with plat set to "3". Each known switch name is written to
     * its own preference: integers come from getSwitchX and URLs from getGotourl. The whole
     * response body is also stored under actionSwitchCfgKey.
     */
    public void fetchSwitchConfig() {
        Map<String, String> params = new HashMap();
        params.put("plat", "3");
        String url = RingUrls.ringSwitchCfg + RingApi.getInstance().buildQuery(params);
        NetInit.enqueue(NetApi.get(url, new ComCallback() {
            // Failures are ignored, so the previously stored switch values remain as they were.
            @Override
            public void onFailure(String message, int statusCode) {
            }

            @Override
            public void onResponse(String data) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        // The anonymous TypeToken subclass captures the full generic type
                        // RingBackMusicRespone<SwitchInfo> for the JSON helper.
                        Type type = new TypeToken<RingBackMusicRespone<SwitchInfo>>() {
                        }.getType();
                        RingBackMusicRespone<SwitchInfo> result = (RingBackMusicRespone<SwitchInfo>) HttpRequestHelper.fromJsonType(data, type);
                        if (result != null && result.getResponse() != null) {
                            List<SwitchInfo.SwitchCfgBean> switchCfg = result.getResponse().getSwitch_cfg();
                            // Names are compared one by one, and unknown names are skipped. An
                            // exception anywhere in parsing or in this loop jumps to the catch,
                            // which also skips the raw save below.
                            for (SwitchInfo.SwitchCfgBean cfg : switchCfg) {
                                if (!TextUtils.isEmpty(cfg.getSwitchName())) {
                                    if ("video_ring_force_to_guide".equals(cfg.getSwitchName())) {
                                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.videoRingForceToGuideKey, cfg.getSwitchX());
                                    }
                                    if ("alarmClockPhoto".equals(cfg.getSwitchName())) {
                                        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(), PrefKeys.actionAlarmBackgroundPictureKey, cfg.getGotourl());
                                    }
                                    if ("all_search".equals(cfg.getSwitchName())) {
                                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.actionAllSearchKey, cfg.getSwitchX());
                                    }
                                    if ("cu_monthlyopen_second_corfirm".equals(cfg.getSwitchName())) {
                                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.uncMonthlyopenSecondConfirmKey, cfg.getSwitchX());
                                    }
                                    if ("header_title_two_line".equals(cfg.getSwitchName())) {
                                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.headerTitleTwoLineKey, cfg.getSwitchX());
                                    }
                                    if ("kid_mode_tips".equals(cfg.getSwitchName())) {
                                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.kidModeTipsKey, cfg.getSwitchX());
                                    }
                                    if ("kid_mode_time".equals(cfg.getSwitchName())) {
                                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.kidModeTimeKey, cfg.getSwitchX());
                                    }
                                    if ("call_video_cut_seconds".equals(cfg.getSwitchName())) {
                                        // The call-video switches are written to
                                        // RingtoneGlobalPreferences, while the others go to
                                        // CommonPrefs.
                                        RingtoneGlobalPreferences.getInstance().putInt(PrefKeys.outCallVideoCutSecondsKey, cfg.getSwitchX());
                                    }
                                    if ("call_video_stranger_show".equals(cfg.getSwitchName())) {
                                        RingtoneGlobalPreferences.getInstance().putInt(PrefKeys.callVideoStrangerShowKey, cfg.getSwitchX());
                                    }
                                    if ("call_video_cache_size".equals(cfg.getSwitchName())) {
                                        RingtoneGlobalPreferences.getInstance().putInt(PrefKeys.callVideoCacheSizeKey, cfg.getSwitchX());
                                    }
                                    if ("call_video_show_concurrently".equals(cfg.getSwitchName())) {
                                        RingtoneGlobalPreferences.getInstance().putInt(PrefKeys.callVideoShowConcurrentlyKey, cfg.getSwitchX());
                                    }
                                    if ("home_top_tab_default_number".equals(cfg.getSwitchName())) {
                                        //默认显示在第几个tab
                                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.homeTopTabDefaultNumberKey, cfg.getSwitchX());
                                    }
                                    if ("call_logoff_url".equals(cfg.getSwitchName())){
                                        //注销引导页h5地址
                                        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(), PrefKeys.logoutH5UrlKey, cfg.getGotourl());
                                    }
                                    if ("show_score_and_comment_dialog".equals(cfg.getSwitchName())){
                                        //是否弹出好评弹窗
                                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.ringScoreShowSwitchKey, cfg.getSwitchX());
                                    }
                                }
                            }
                        }
                        // The raw body is saved whenever it is non-empty and no exception
                        // occurred, even when the parsed result or its response was null.
                        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(), PrefKeys.actionSwitchCfgKey, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }
}
