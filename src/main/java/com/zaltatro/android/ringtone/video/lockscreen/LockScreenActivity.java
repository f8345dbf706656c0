/*
 * Shows a full-screen, swipeable video feed over the system lock screen. The intent supplies the
 * first video as page 0, and the pager's load-more hook fetches further list pages and appends
 * them. Page views move between activeViews and recycledViews, and each carries a PageViewHolder
 * tag. Selecting a page reports the previous page's watch time, stops its player and plays the new
 * one, fetching a signed play URL first when the cached one has expired. A broadcast receiver, an
 * alarm-stream poll and keyguard checks decide when the activity finishes, and the one-time mute,
 * Wi-Fi and scroll guides are remembered in global preferences.
 */
package com.zaltatro.android.ringtone.video.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.WecomeActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.manager.EventLogger;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.VideoConstant;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.video.WarpPlayerView;
import com.zaltatro.android.ringtone.widget.view.PullOrRefreshViewPager;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.video.ijk.media.SimplePlayerListener;
import com.opensource.svgaplayer.SVGAImageView;
import com.zaltatro.android.ringtone.util.SignUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LockScreenActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PullOrRefreshViewPager.OnLoadMoreListener {

    /**
     * Custom action delivered to screenReceiver; its "Toast" string extra is shown in the in-page
     * toastView through showToast, so another component can post a message onto this screen.
     */
    private static final String TOAST_REFRESH_ACTION = "lock.toast";
    /**
     * Set true by showVideos and false in onDestroy; being public and static, it lets code outside
     * this instance check whether the lock screen is up without holding a reference to it.
     */
    public static boolean isShowing = false;
    private Context context;
    private KeyguardManager keyguardManager;
    private RelativeLayout loadingLayout;//加载视频
    private PullOrRefreshViewPager pagerView;
    private View scrollGuideView;//滑动引导图
    private TextView toastView;
    /**
     * Pager position equals list index: index 0 is the show passed in by the intent, marked as the
     * lock video, and parseVideoList appends later pages after it, skipping ids already present.
     */
    private ArrayList<VideoShow> videoList = new ArrayList<>();
    /**
     * Pages currently attached to the pager; createItem adds here and removeItem moves the view to
     * recycledViews, so the two lists together hold every inflated page view.
     */
    public final LinkedList<View> activeViews = new LinkedList<>();
    /**
     * Detached pages kept for reuse by createItem; the guide show and hide methods also walk this
     * list, so a reused page comes back with the guide state already applied.
     */
    public final LinkedList<View> recycledViews = new LinkedList<>();
    /**
     * Index of the selected page, changed in onPageSelected and reset to 0 in showVideos; the
     * click, double-tap, collect and report handlers read it to decide which video they act on.
     */
    private int currentIndex;
    /**
     * Player of the selected page, set in playVideo and onPageSelected; stopCurrentPlayback stops
     * it and the mute toggle changes its volume.
     */
    private WarpPlayerView currentPlayer;
    /**
     * Created with the activity on the main thread, so runnables posted to it run where views may
     * be touched; onDestroy clears all of its callbacks, which also ends the alarm poll and any
     * pending loading indicator.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver screenReceiver;
    /**
     * True while a list request is in flight; requestVideoList returns early while it is set and
     * both callbacks clear it, so repeated load-more triggers produce one request.
     */
    private boolean isRequesting;
    private int pendingLoads = 0;
    /**
     * URL of the next list page as returned by the server; whenever it becomes empty or the
     * literal "null", it is reset to VIDEO_LIST_URL, so the feed starts over from the first page
     * instead of stopping.
     */
    private String nextPage = RingUrls.VIDEO_LIST_URL;
    /**
     * Gates playback and reporting: playVideo and reportPlayDuration do nothing while it is false.
     * It comes from the intent extra, and onResume turns it on when the screen is found to be on.
     */
    private boolean isOpenLock;
    private boolean isMuteGuideShowing;//声音引导显示
    private boolean isWifiGuideShowing;//Wifi引导显示
    /**
     * Start of the current page's viewing time; reportPlayDuration turns the difference into whole
     * seconds and then zeroes it, and a zero value is reported as "0".
     */
    private long startTime;//当前视频开始计时的时间
    private String pageSource = "锁屏";

    /**
     * Loaded from preference "lock.lock_is_mute" with default true, so videos start silent until
     * the mute view is toggled; player volume is set to 0 or 1 from it.
     */
    private boolean isMute;//声音开关
    private VideoShow currentShow;//当前视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // The steps run in a fixed order: the layout must be set before initViews looks up views,
        // and handleIntent needs pagerView from initViews. Any exception is only printed, leaving
        // the activity open with whatever was set up so far.
        try {
            setContentView(R.layout.fragment_video_lock_screen);
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            initViews();
            handleIntent(getIntent());
            registerScreenReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void registerScreenReceiver() {
        // Registers at most once per instance; onDestroy unregisters the receiver.
        if (screenReceiver == null) {
            try {
                IntentFilter userFilter = new IntentFilter();
                // Priority only affects ordered broadcasts; for normal broadcasts it has no effect
                // on delivery.
                userFilter.setPriority(1000);
                userFilter.addAction(Intent.ACTION_USER_PRESENT);
                userFilter.addAction(TOAST_REFRESH_ACTION);
                userFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                screenReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        final String action = intent.getAction();
                        if (Intent.ACTION_USER_PRESENT.equals(action)) {
                            // After the user gets past a secure keyguard (PIN, pattern or
                            // password), the lock screen closes itself; with an insecure keyguard
                            // it stays. isKeyguardSecure needs API 16, hence the version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && keyguardManager.isKeyguardSecure()) {
                                finishSafely();
                            }
                        } else if (TOAST_REFRESH_ACTION.equals(action)) {
                            String msg = intent.getStringExtra("Toast");
                            showToast(msg);
                        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                            finishSafely();
                        }
                    }
                };
                registerReceiver(screenReceiver, userFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleIntent(Intent intent) {
        // Each intent re-applies the immersive flags and clears keep-screen-on; onPageSelected
        // sets keep-screen-on again only once page 1 is reached.
        setFullScreenFlags();
        allowScreenOff();
        if (intent != null) {
            if (intent.hasExtra("is_finish") && intent.getBooleanExtra("is_finish", false)) {
                finishSafely();
            }
            // Extras that are absent leave the earlier currentShow and isOpenLock in place, so an
            // intent without "video_show" shows the previous video again; with no show at all,
            // showVideos leaves the pager untouched.
            if (intent.hasExtra("video_show")) {
                currentShow = intent.getParcelableExtra("video_show");
            }
            if (intent.hasExtra("is_open_lock")) {
                isOpenLock = intent.getBooleanExtra("is_open_lock", true);
            }
            showVideos(currentShow, isOpenLock);
        }
    }

    private void setFullScreenFlags() {
        try {
            // Below API 16 only the window fullscreen flag is used; from API 16 the decor view's
            // UI flags also hide the navigation bar, with the immersive flag keeping it hidden
            // until the user swipes in from a screen edge.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //全屏布局
                        | View.SYSTEM_UI_FLAG_IMMERSIVE; //沉浸式
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            StatisticsUtil.onResume(this);
            KGRingApplication.getMyApplication().toActiveUser();
            // From API 27 the activity method shows it over the keyguard; older versions OR the
            // dismiss-keyguard and show-when-locked flags straight into the window attributes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
            } else {
                getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0 判断是否需要解锁屏
                // On API 26 and later, a locked but insecure keyguard, such as swipe-to-unlock, is
                // asked to dismiss; a secure keyguard is left for the user to unlock.
                if (keyguardManager.isKeyguardLocked() && !keyguardManager.isKeyguardSecure()) {
                    keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                        @Override
                        public void onDismissSucceeded() {
                            super.onDismissSucceeded();
                        }
                    });
                }
            }
            if (isOpenLock) {
                // An extra label goes into the start report when the package checked here is
                // installed; otherwise the label is an empty string.
                String keepAliveApp = "";
                //上报keep alive app信息
                if (AppUtil.isAppInstalled(KGRingApplication.getContext(), "com.zaltatro.shiqutouch")) {
                    keepAliveApp = "浮浮雷达 ";
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SPLASH_PAGE_START).setFromSource(pageSource)
                        .setStringVar1(keepAliveApp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the report above, so this resume's report uses the earlier value. Once
        // the screen is on, later page selections can start playback.
        if (!isOpenLock) {
            isOpenLock = isScreenOn();
        }
    }

    /**
     * Several paths can ask to close the activity (receiver, bounce, alarm poll, buttons);
     * checking isFinishing keeps finish from being called a second time.
     */
    private void finishSafely() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Play duration is reported first, while the page views and players still exist. All
        // players are then stopped before the receiver and the handler callbacks are released.
        // super.onDestroy sits outside the try, so it runs even if a step throws.
        try {
            reportPlayDuration(currentIndex);
            stopAllPlayback();
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
            handler.removeCallbacksAndMessages(null);
            isShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void stopAllPlayback() {
        // Attached pages reach their player through the holder, and detached ones by view id;
        // every page in either list was inflated from the same layout.
        try {
            for (View activeView : activeViews) {
                PageViewHolder holder = (PageViewHolder) activeView.getTag(R.id.tag_video_detail);
                holder.player.stopPlayback();
            }
            for (View recycledView : recycledViews) {
                WarpPlayerView playerView = recycledView.findViewById(R.id.player_view);
                if (playerView != null) {
                    playerView.stopPlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps it from closing the lock screen; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //拦截返回键，按返回键不关锁屏
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //----以下是视频部分

    protected void initViews() {
        // Refresh stays off for good. Load-more stays off until showVideos turns it on when
        // canAutoPlay allows, and the pager reports page changes back to this activity.
        loadingLayout = findViewById(R.id.loading_rl);
        pagerView = findViewById(R.id.video_view_pager);
        scrollGuideView = findViewById(R.id.video_guide);
        toastView = findViewById(R.id.lock_toast);
        pagerView.setRefreshEnabled(false);//不进行刷新
        pagerView.setLoadMoreEnabled(false);//不允许加载更多
        pagerView.setOnLoadMoreListener(this);
        pagerView.getViewPager().setOnPageChangeListener(this);
    }

    private boolean isScreenOn() {
        // Any failure reading PowerManager yields false, which leaves isOpenLock false in
        // onResume.
        boolean screenOn = false;
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            screenOn = pm.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenOn;
    }

    public void showVideos(VideoShow show, boolean isOpenLock) {
        // The fields are assigned before any early exit, so isShowing and startTime are set even
        // when the activity finishes straight away.
        this.isOpenLock = isOpenLock;
        this.currentShow = show;
        startTime = System.currentTimeMillis();
        isShowing = true;
        try {
            // If the device has a secure keyguard that is already unlocked, the user is past the
            // lock, and this screen finishes without showing anything.
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            //当系统的版本在4.1或以上时，再判断是否加密了
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && keyguardManager.isKeyguardSecure()
                    && !keyguardManager.isKeyguardLocked()) {
                finishSafely();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A ringing alarm takes priority: when the alarm stream is active, the screen finishes
        // instead of playing.
        if (isAudioStreamActive()) {
            finishSafely();
        } else {
            if (isOpenLock) {
                // A non-empty value means the system has a next alarm recorded, and only then is
                // the two-second alarm poll started. Removing the runnable before posting keeps
                // repeated calls from running two poll loops.
                String value = Settings.System
                        .getString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
                if (!TextUtils.isEmpty(value)) {//有闹钟时，闹钟响起即关闭锁屏
                    handler.removeCallbacks(checkAudioRunnable);
                    handler.post(checkAudioRunnable);
                }
                EventLogger.logEvent(this, "V445_lockscreen_service");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCK_SCREEN_VALID_INVOKE));
            } else {
                // When shown without the open-lock flag, running players are stopped, and
                // playVideo starts none until isOpenLock turns true.
                stopAllPlayback();
            }
            if (currentShow != null) {
                // The list is rebuilt with just the incoming show at index 0, flagged as the lock
                // video (isSetLock 1). That keeps its overlay opaque and leaves it out of
                // play-duration reports.
                isMute = RingtoneGlobalPreferences.getInstance().getBoolean("lock.lock_is_mute", true);
                currentShow.isSetLock = 1;
                videoList.clear();
                videoList.add(currentShow);
                currentIndex = 0;
                // The adapter is attached only on the first show; later shows call
                // notifyDataSetChanged, and because getItemPosition returns POSITION_NONE, every
                // page is rebuilt from the new list.
                if (pagerView.getViewPager().getAdapter() == null) {
                    pagerView.getViewPager().setAdapter(pagerAdapter);
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // Example: on mobile data, with the no-Wi-Fi preference at its default true and a
                // network available, canAutoPlay is true, so the scroll guide may appear and
                // swiping past the end loads more. With no network, the feed stays at one video.
                if (canAutoPlay()) {
                    showScrollGuide();
                    pagerView.setLoadMoreEnabled(true);//不刷新，允许加载更多
                } else {
                    pagerView.setLoadMoreEnabled(false);//不刷新，不允许加载更多
                }
                // Posted so the selection runs after the pager has handled the adapter change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerView.getViewPager().setCurrentItem(0);
                    }
                });
            }
        }
    }

    /**
     * Guides appear on page 1 only, one at a time. If the mute guide was never shown and sound is
     * muted, it shows first and hides itself after 5 seconds, and then the Wi-Fi guide is tried.
     * When the mute guide is not needed, the Wi-Fi guide is tried at once.
     */
    private void showMuteGuide() {
        //只有第二页引导
        if (currentIndex == 1) {
            if (!RingtoneGlobalPreferences.getInstance().getBoolean("lock.lock_mute_guide_show", false)) {
                if (isMute) {
                    // The flag makes bindPage show the guide on pages bound while it is up, and
                    // tells hideMuteGuide there is something to hide.
                    isMuteGuideShowing = true;
                    for (View activeView : activeViews) {
                        PageViewHolder holder = (PageViewHolder) activeView.getTag(R.id.tag_video_detail);
                        holder.muteGuideView.setVisibility(View.VISIBLE);
                    }
                    for (View recycledView : recycledViews) {
                        View view = recycledView.findViewById(R.id.mute_guide);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    // Example: page 1 is selected at time T, muted, on first use. At T+5s the
                    // guide hides and its preference is stored so it never returns, and the Wi-Fi
                    // guide shows if Wi-Fi is not connected.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideMuteGuide();
                            showWifiGuide();
                        }
                    }, 5000);
                } else {
                    showWifiGuide();
                }
            } else {
                showWifiGuide();
            }
        }
    }

    private void hideMuteGuide() {
        // Does nothing unless the guide is up, so the mute toggle can call it on every click;
        // hiding stores the preference, so the guide is not shown again.
        if (isMuteGuideShowing) {
            for (View activeView : activeViews) {
                PageViewHolder holder = (PageViewHolder) activeView.getTag(R.id.tag_video_detail);
                if (holder != null) {
                    holder.muteGuideView.setVisibility(View.GONE);
                }
            }
            for (View recycledView : recycledViews) {
                View view = recycledView.findViewById(R.id.mute_guide);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            RingtoneGlobalPreferences.getInstance().putBoolean("lock.lock_mute_guide_show", true);
            isMuteGuideShowing = false;
        }
    }


    private void showWifiGuide() {
        // Shown only when it was never dismissed and Wi-Fi is off; it stays up until its close
        // view is tapped, which is the only caller of hideWifiGuide.
        if (!RingtoneGlobalPreferences.getInstance().getBoolean("lock.lock_wifi_guide_show", false) && !NetworkUtils.isWifiConnected(context)) {
            isWifiGuideShowing = true;
            for (View activeView : activeViews) {
                PageViewHolder holder = (PageViewHolder) activeView.getTag(R.id.tag_video_detail);
                holder.wifiGuideView.setVisibility(View.VISIBLE);
            }
            for (View recycledView : recycledViews) {
                View view = recycledView.findViewById(R.id.wifi_guide);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideWifiGuide() {
        for (View activeView : activeViews) {
            PageViewHolder holder = (PageViewHolder) activeView.getTag(R.id.tag_video_detail);
            holder.wifiGuideView.setVisibility(View.GONE);
        }
        for (View recycledView : recycledViews) {
            View view = recycledView.findViewById(R.id.wifi_guide);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        isWifiGuideShowing = false;
        RingtoneGlobalPreferences.getInstance().putBoolean("lock.lock_wifi_guide_show", true);
    }

    private void showScrollGuide() {
        // Shown until dismissed once. Dismissal comes from tapping the guide, tapping or
        // double-tapping a page, or dragging more than 10 px, and each of these stores the
        // preference through hideScrollGuide.
        if (!RingtoneGlobalPreferences.getInstance().getBoolean("lock.lock_scroll_guide_show", false)) {
            scrollGuideView.setVisibility(View.VISIBLE);
            scrollGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideScrollGuide();
                }
            });
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCK_SCREEN_GUIDE_EXPOSURE));
        }
    }

    private void hideScrollGuide() {
        scrollGuideView.setVisibility(View.GONE);
        RingtoneGlobalPreferences.getInstance().putBoolean("lock.lock_scroll_guide_show", true);
    }

    public boolean isAudioStreamActive() {
        // Asks the hidden AudioSystem.isStreamActive, through reflection, whether the alarm stream
        // is playing, passing 0 as the second argument. Any failure to find or call the method
        // returns false, so the lock screen stays up.
        boolean isActive = false;
        try {
            Class<?> audioSystem;
            audioSystem = Class.forName("android.media.AudioSystem");
            if (audioSystem != null) {
                Method method = audioSystem.getDeclaredMethod("isStreamActive", int.class, int.class);
                if (method != null) {
                    isActive = (boolean) method.invoke(null, AudioManager.STREAM_ALARM, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isActive;
    }

    //是否自动播放加载下一页
    private boolean canAutoPlay() {
        // Load-more needs a network, plus either Wi-Fi or the preference allowing loads without
        // Wi-Fi (default true); for example, mobile data with that preference false gives false.
        final boolean canLoadNoWifi = RingtoneGlobalPreferences.getInstance().getBoolean(PrefKeys.ringVideoLockNoWifiLoadmoreKey, true);
        return (NetworkUtils.isWifiConnected(context) || canLoadNoWifi) && NetworkUtils.isNetworkAvailable(context);
    }

    //--------------------------------------------viewPager部分---------------------------------------------
    private final PullOrRefreshViewPager.RefreshPagerAdapter pagerAdapter = new PullOrRefreshViewPager.RefreshPagerAdapter() {
        // Maps videoList to pages: the count is the list size, pages come from the recycle pool
        // when possible, and they are found later by their position tag.
        @Override
        public int getItemCount() {
            return videoList.size();
        }

        @Override
        public Object createItem(ViewGroup container, int position) {
            // Reuses a detached view when one exists; only freshly inflated views go through
            // initPlayView, so the holder and listeners are created once per view.
            View view = recycledViews.poll();
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.fragment_full_video_screen, null);
                initPlayView(view);
            }
            activeViews.add(view);
            bindPage(view, position);
            container.addView(view);
            // Called for every created page, including neighbours the pager builds ahead, but
            // playVideo starts a player only when the position is the current item.
            playVideo(position);
            return view;
        }

        @Override
        public void removeItem(ViewGroup container, int position, Object object) {
            // The player is stopped before the view enters the pool, so a detached page never
            // keeps playing; push puts the view at the head, where the next poll takes it from.
            View view = (View) object;
            container.removeView(view);
            PageViewHolder holder = (PageViewHolder) view.getTag(R.id.tag_video_detail);
            if (holder != null) {
                holder.player.stopPlayback();
            }
            recycledViews.push(view);
            activeViews.remove(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as changed makes each notifyDataSetChanged destroy and rebuild
            // all pages, so bindings always follow the current list and lock flags.
            return POSITION_NONE;
        }
    };

    //初始化播放器
    public void initPlayView(View contentView) {
        // The holder is stored under R.id.tag_video_detail, apart from the plain tag that bindPage
        // sets to the position. The loading, collect, mute, home and lock views route to onClick,
        // while the listeners below capture this holder for the life of the view.
        final PageViewHolder holder = new PageViewHolder();
        contentView.setTag(R.id.tag_video_detail, holder);
        holder.player = contentView.findViewById(R.id.player_view);
        holder.timeView = contentView.findViewById(R.id.lock_time);
        holder.muteGuideView = contentView.findViewById(R.id.mute_guide);
        holder.wifiGuideView = contentView.findViewById(R.id.wifi_guide);
        holder.wifiGuideCloseView = contentView.findViewById(R.id.wifi_guide_close);
        holder.loadingLayout = contentView.findViewById(R.id.loading_rl);
        holder.loadingText = contentView.findViewById(R.id.loading_info);
        holder.loadingText.setOnClickListener(this);
        holder.coverView = contentView.findViewById(R.id.video_img);
        holder.collectLayout = contentView.findViewById(R.id.video_collect_rl);
        holder.collectImage = contentView.findViewById(R.id.video_to_collect);
        holder.collectLayout.setOnClickListener(this);
        holder.muteView = contentView.findViewById(R.id.mute);
        holder.muteView.setOnClickListener(this);
        holder.mainPageView = contentView.findViewById(R.id.main_page);
        holder.mainPageView.setOnClickListener(this);
        holder.scrollView = contentView.findViewById(R.id.lock_scrollView);
        // Bouncing the scroll view past its edge closes the lock screen.
        holder.scrollView.setCallBack(new BounceScrollView.BounceCallback() {
            @Override
            public void onBounce() {
                finishSafely();
            }
        });
        holder.lockTextView = contentView.findViewById(R.id.set_lock);
        holder.lockTextView.setOnClickListener(this);
        // A single tap first dismisses the scroll guide if it is showing. Otherwise it toggles the
        // overlay, or, when the page shows its error overlay, it fetches the play URL for the
        // current page again.
        holder.scrollView.setOnRealClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollGuideView.getVisibility() == View.VISIBLE) {
                    hideScrollGuide();
                } else {
                    if (holder.loadingLayout.getVisibility() != View.VISIBLE) {
                        //隐藏显示上面部分
                        toggleScrollAlpha(holder);
                    } else {
                        //加载失败时点击屏幕重试
                        loadPlayUrl(currentIndex);
                    }
                }
            }
        });
        holder.wifiGuideCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWifiGuide();
            }
        });
        holder.svgaView = contentView.findViewById(R.id.svga_view);
        // Double tap acts as a like gesture on fetched videos. Page 0 and videos without a usable
        // id are ignored, an SVGA animation plays once centred on the tap, and the video is
        // collected only if it is not collected yet, so double tap never removes a collection.
        holder.scrollView.setOnDoubleClickListener(new BounceScrollView.DoubleClickListener() {
            @Override
            public void onDoubleClick(int finalX, int finalY) {
                if (scrollGuideView.getVisibility() == View.VISIBLE) {
                    hideScrollGuide();
                    return;
                }
                if (currentIndex >= 0 && currentIndex < videoList.size()) {
                    VideoShow show = videoList.get(currentIndex);
                    if (show != null && VideoConstant.isVideoIdCanUse(show) && currentIndex != 0) {
                        SVGAImageView svgaImageView = holder.svgaView;
                        // Example: a 200x200 animation view and a tap at (500, 800) give x = 400
                        // and y = 700, which puts the view's centre under the finger.
                        svgaImageView.setX(finalX - svgaImageView.getWidth() / 2);
                        svgaImageView.setY(finalY - svgaImageView.getHeight() / 2);

                        svgaImageView.setLoops(1);
                        svgaImageView.startAnimation();
                        if (show.collect_status == 0) {
                            //收藏
                            holder.collectLayout.performClick();
                        }
                    }
                }
            }
        });
    }

    private void toggleScrollAlpha(PageViewHolder holder) {
        // The lock video's overlay stays as set; for other videos, a tap flips the overlay between
        // fully transparent and fully opaque.
        if (currentIndex >= 0 && currentIndex < videoList.size()) {
            VideoShow show = videoList.get(currentIndex);
            if (show != null) {
                if (show.isSetLock != 1) {
                    if (holder.scrollView.getAlpha() == 0f) {
                        holder.scrollView.setAlpha(1.0f);
                    } else {
                        holder.scrollView.setAlpha(0.0f);
                    }
                }
            }
        }
    }

    private void bindPage(View view, int position) {
        // Binding resets what a reused view may carry (loading flag, player, error overlay,
        // cover), then applies this video's cover, collect state, guides, lock setup and mute
        // state.
        VideoShow show = videoList.get(position);
        PageViewHolder holder = (PageViewHolder) view.getTag(R.id.tag_video_detail);
        if (holder != null) {
            holder.isLoading = false;
            holder.player.stopPlayback();
            holder.loadingLayout.setVisibility(View.GONE);
            // Cover choice: a non-empty cover_url is loaded center-cropped. Otherwise a url
            // without "http" is treated as a local file path and loaded from disk, and a remote
            // url without a cover loads nothing here.
            holder.coverView.setVisibility(View.VISIBLE);
            //优先加载封面
            //使用预览图片作为封面
            if (TextUtils.isEmpty(show.cover_url)) {
                if (!show.url.contains("http")) {
                    Glide.with(context).load(Uri.fromFile(new File(show.url))).into(holder.coverView);
                }
            } else {
                ((RequestBuilder) Glide.with(context).load(show.cover_url).centerCrop()).into(holder.coverView);
            }
            // The position becomes the view's plain tag, which is how findViewWithTag(position)
            // finds a page everywhere else in this class.
            view.setTag(position);
            //收藏状态
            if (show.collect_status == 1) {
                holder.collectImage.setImageResource(R.drawable.video_icon_like_big_pre);
            } else {
                holder.collectImage.setImageResource(R.drawable.video_icon_like_big);
            }
            // Collect controls are hidden on page 0 and for unusable ids, matching the double-tap
            // rule.
            if (!VideoConstant.isVideoIdCanUse(show) || position == 0) {
                holder.collectLayout.setVisibility(View.GONE);
            } else {
                holder.collectLayout.setVisibility(View.VISIBLE);
            }
            if (isMuteGuideShowing) {
                holder.muteGuideView.setVisibility(View.VISIBLE);
            }
            if (isWifiGuideShowing) {
                holder.wifiGuideView.setVisibility(View.VISIBLE);
            }
            holder.lockTextView.setup(this, show, pageSource, new LockTextView.LockCallback() {
                @Override
                public void onLockSet(VideoShow show) {
                    // Setting one video as the lock video clears the flag on every other list
                    // entry, and the rebuild makes each page's overlay opacity follow its new
                    // flag.
                    for (VideoShow video : videoList) {
                        if (video != show) {
                            video.isSetLock = 0;
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                }
            });
            // The lock video's overlay starts opaque, and other videos start transparent until
            // tapped.
            if (show.isSetLock == 1) {
                holder.scrollView.setAlpha(1.0f);
            } else {
                holder.scrollView.setAlpha(0f);
            }
            holder.muteView.setSelected(isMute);
        }
    }

    private void playVideo(int position) {
        // Nothing plays unless the open-lock flag is set and the position exists in the list.
        final boolean isOpenLock = this.isOpenLock;
        try {
            if (isOpenLock && position < videoList.size() && pendingLoads == 0) {
                VideoShow show = videoList.get(position);
                View contentView = pagerView.findViewWithTag(position);
                if (TextUtils.isEmpty(show.url)) {
                    show.url = show.video_url;
                }
                // A fetched URL expires. Example: createTime 60 000 ms ago and url_valid_duration
                // 30 (seconds) give intervalTime 30 000, so dTime exceeds it and loadPlayUrl
                // fetches a new URL. Local videos and videos without a usable id play from their
                // url regardless.
                long dTime = System.currentTimeMillis() - show.createTime;
                long intervalTime = show.url_valid_duration * 1000L; //s
                if ((!TextUtils.isEmpty(show.url) && dTime <= intervalTime) || show.local == 1 || !VideoConstant.isVideoIdCanUse(show)) {
                    if (pendingLoads == 0 && contentView != null) {//当前没有等待的
                        final PageViewHolder holder = (PageViewHolder) contentView.getTag(R.id.tag_video_detail);
                        // Volume is 0 when muted and 1 otherwise; it is set now and again once the
                        // player is prepared, where the start report is also sent.
                        final int volume = isMute ? 0 : 1;
                        holder.player.setVolume(volume, volume);
                        holder.player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                final int volume = isMute ? 0 : 1;
                                if (holder.player != null) {
                                    holder.player.setVolume(volume, volume);
                                }
                                reportPlayStart(holder);
                            }
                        });
                        // A local video whose file is gone gets the error overlay and an error
                        // statistic instead of playing.
                        if (videoList.get(position).local == 1 && !new File(show.url).exists()) { //本地视频当文件被删了，同样报播放失败
                            showPageError(position, "视频加载失败,点击屏幕重试");
                            StatisticsUtil.onEventWithValue(context, "V440_video_play_error_event", "文件不存在");
                        } else {
                            //如果当前已经不是 position 对应页面，不需要播放
                            if (position == pagerView.getViewPager().getCurrentItem()) {
                                // Neighbour pages built ahead stay on their cover; only the
                                // current item becomes currentPlayer and starts.
                                currentPlayer = holder.player;
                                holder.player.play(show.url, show.video_hash);
                                startPlayback(holder);
                            }
                        }
                    }
                } else {
                    // Without a video_hash there is nothing to request, so the page stays on its
                    // cover.
                    if (!TextUtils.isEmpty(show.video_hash)) {
                        loadPlayUrl(position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateVolume(WarpPlayerView player) {
        // Only a playing player is changed; a player not yet playing picks up isMute in its
        // onPrepared listener.
        final int volume = isMute ? 0 : 1;
        if (player.isPlaying()) {
            player.setVolume(volume, volume);
        }
    }

    private void reportPlayDuration(int position) {
        // Nothing is reported for an empty list or when the screen was not opened, and the lock
        // video (isSetLock 1) is also skipped.
        try {
            if (isOpenLock && videoList.size() > 0) {
                String userId = "";
                String encodeId = "";
                if (videoList.get(position).account != null) {
                    userId = videoList.get(position).account.getUser_id();
                    encodeId = videoList.get(position).account.kugou_id;
                    if (!StringUtils.isEmptyOrNull(encodeId)) {
                        // The account's encoded id is decoded with AccountCodec, and the report
                        // carries "userId:decodedId".
                        encodeId = AccountCodec.decode(encodeId);
                    }
                }
                // Example: a startTime 45 500 ms before now gives playTime "45". startTime is then
                // zeroed, so a second report before the next start gives "0". Content duration is
                // the player's duration in ms divided by 1000, or empty when the page view is not
                // attached.
                String playTime = startTime == 0 ? "0" : (System.currentTimeMillis() - startTime) / 1000 + "";
                startTime = 0;
                String contentDuration = "";
                if (position >= 0 && position < videoList.size()) {
                    View contentView = pagerView.findViewWithTag(position);
                    if (contentView != null) {
                        PageViewHolder holder = (PageViewHolder) contentView.getTag(R.id.tag_video_detail);
                        contentDuration = (holder.player.getDuration() / 1000) + "";
                    }
                }
                if (videoList.get(position).isSetLock != 1) {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.VIDEO_PLAY_PAGE_EXPOSURE)
                            .setFromSource("锁屏-其他视频").setIntVar1(videoList.get(position).video_id)
                            .setStringVar1(userId + ":" + encodeId)
                            .setIntVar2(contentDuration).setIntVar3(playTime).setStringVar2("视频分类").setStringVar4(videoList.get(position).getRecommendInfo()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPlayStart(final PageViewHolder holder) {
        try {
            // At most one exposure is sent per page visit: onPageSelected clears hasReportedStart
            // and this sets it, so further prepares of the same page, such as after retries, send
            // nothing. The labels record whether this is page 0 and whether sound is muted.
            if (!holder.hasReportedStart) {
                String firstScreen = currentIndex == 0 ? "当前锁屏" : "浏览锁屏";
                String isMute = this.isMute ? "无声音" : "有声音";
                String contentDuration = (holder.player.getDuration() / 1000) + "";
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCK_SCREEN_PAGE_EXPOSURE).setIntVar1(contentDuration).setStringVar1(firstScreen).setStringVar2(isMute));
                holder.hasReportedStart = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPlayback(final PageViewHolder holder) {
        // The page is captured now, so an error retry replays the page that was current when
        // playback began.
        final int pageIndex = pagerView.getViewPager().getCurrentItem();
        // The global loading indicator appears only if no frame is shown within 1 second; the
        // first frame, the end of buffering and errors each cancel the pending runnable.
        handler.removeCallbacks(showLoadingRunnable);
        loadingLayout.setVisibility(View.GONE);

        if (holder.player.isPlaying()) {
            holder.coverView.setVisibility(View.GONE);
            holder.loadingLayout.setVisibility(View.GONE);
        } else {
            if (holder.loadingLayout.getVisibility() != View.VISIBLE) {
                handler.postDelayed(showLoadingRunnable, 1000L);
            }
        }
        holder.player.setPlayerListener(new SimplePlayerListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.VIDEO_DETAIL_PLAY_CLICK)
                        .setIntVar1(currentShow.video_hash)
                        .setFileSize(what + "," + extra));
                //出错时最多重试三次，之后显示加载失败
                if (handler != null) {
                    // Example of the retry rule: the first three errors each raise retryCount and
                    // call playVideo again, and the fourth shows the error overlay, which a tap
                    // turns into a URL fetch.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.retryCount < 3) {
                                holder.retryCount++;
                                playVideo(pageIndex);
                            } else {
                                showHolderError(holder, "视频加载失败,点击屏幕重试");
                            }
                        }
                    });
                }
                return true;
            }

            @Override
            public void onBufferingStart(IMediaPlayer mp, int bufferingProgress, int extra) {
                // Buffering that lasts over 1 second shows the global indicator.
                if (handler != null) {
                    handler.postDelayed(showLoadingRunnable, 1000L);
                }
            }

            @Override
            public void onBufferingEnd(IMediaPlayer mp, int bufferingProgress) {
                // The end of buffering cancels a pending indicator and hides one already shown.
                if (handler != null) {
                    handler.removeCallbacks(showLoadingRunnable);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

            }

            @Override
            public void onFirstFrameRender(IMediaPlayer iMediaPlayer) {
                // The first rendered frame hides the cover and both indicators, then sends the
                // view report for the current video.
                try {
                    if (handler != null) {
                        handler.removeCallbacks(showLoadingRunnable);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                holder.coverView.setVisibility(View.GONE);
                                holder.loadingLayout.setVisibility(View.GONE);
                                sendViewReport(videoList.get(currentIndex));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.player.start();
    }

    private void stopCurrentPlayback() {
        // Stops the previous player and puts its cover back, so returning to the page shows the
        // image; a page showing its error overlay is left as it is.
        try {
            if (currentPlayer != null) {
                currentPlayer.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        View contentView = pagerView.findViewWithTag(currentIndex);
        if (contentView != null) {
            PageViewHolder holder = (PageViewHolder) contentView.getTag(R.id.tag_video_detail);
            if (holder.loadingLayout.getVisibility() != View.VISIBLE) {
                holder.coverView.setVisibility(View.VISIBLE);
                holder.loadingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.loadingText.setText("");
            }
        }
    }

    public void sendViewReport(VideoShow show) {
        // Only videos with a non-empty, usable id are reported, and local files only when they
        // exist directly inside StoragePaths.videoDirPath.
        if (!TextUtils.isEmpty(show.video_id) && VideoConstant.isVideoIdCanUse(show)) {
            //本地视频，文件不存在或不在视频存放的地方时，不传服务器
            if (show.local == 1) {
                File file = new File(show.url);
                if (!file.exists() || (file != null && file.getParentFile() != null && !StoragePaths.videoDirPath.equals(file.getParentFile().getPath()))) {
                    return;
                }
            }
            // The parameters are video_id and the time in seconds, followed by a token that
            // SignUtils computes over them; the response and any failure are ignored.
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("video_id", show.video_id);
            mapParams.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            String token = SignUtils.signParams(mapParams);
            mapParams.put("token", token);
            String url = RingUrls.VIDEO_VIEW_REPORT_URL + RingApi.getInstance().buildQuery(mapParams);
            if (NetworkUtils.isNetworkAvailable(context)) {
                NetInit.enqueue(NetApi.get(url, new ComCallback() {
                    @Override
                    public void onFailure(String error, int code) {

                    }

                    @Override
                    public void onResponse(String response) {

                    }
                }));
            }
        }
    }

    public void loadPlayUrl(final int position) {
        // Expects the page for position to be attached, since its holder is read straight from the
        // view found by that tag.
        View contentView = pagerView.findViewWithTag(position);
        final PageViewHolder holder = (PageViewHolder) contentView.getTag(R.id.tag_video_detail);
        final VideoShow show = videoList.get(position);
        // Signed the same way as the view report, with video_hash added; without a network no
        // request is made and the page shows the error overlay at once.
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("video_hash", show.video_hash);
        mapParams.put("video_id", show.video_id);
        mapParams.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        String token = SignUtils.signParams(mapParams);
        mapParams.put("token", token);
        String url = RingUrls.VIDEO_PLAY_URL + RingApi.buildQuery(mapParams);
        if (NetworkUtils.isNetworkAvailable(context)) {
            // While isLoading is true, onPageSelected does not call playVideo for this page. The
            // delayed check shows the global indicator only if the answer takes longer than 1.1
            // seconds and the page is still current.
            holder.isLoading = true;
            //放入延时更新，如果成功快速返回，就不显示加载图标。
            if (position == pagerView.getViewPager().getCurrentItem()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //还在加载中，且未显示加载图标！
                        if (holder.isLoading && holder.loadingLayout.getVisibility() != View.VISIBLE) {
                            //当前页面还是要加载的页面。
                            if (position == pagerView.getViewPager().getCurrentItem()) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 1100L);
            }

            NetInit.enqueue(NetApi.get(url, new ComCallback() {
                @Override
                public void onFailure(String error, int code) {
                    holder.isLoading = false;
                    showPageError(position, "视频加载失败,点击屏幕重试");
                    StatisticsUtil.onEventWithValue(context, "V440_video_play_error_event", "获取播放地址网络请求失败");
                }

                @Override
                public void onResponse(String response) {
                    holder.isLoading = false;
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            String resCode = jsonObject.optString("resCode");
                            String resMsg = jsonObject.optString("resMsg");
                            // Only the literal code checked here counts as success. The new url,
                            // its validity in seconds and the fetch time are stored on the show,
                            // so playVideo's freshness check passes when it is called again.
                            if (TextUtils.equals(resCode, "000000")) {
                                if (!jsonObject.isNull("response")) {
                                    JSONObject json = jsonObject.getJSONObject("response");
                                    show.url = json.optString("url");
                                    show.setUrlValidDuration(json.optInt("url_valid_duration"));
                                    show.createTime = System.currentTimeMillis();
                                    if (!TextUtils.isEmpty(show.url)) {
                                        if (pendingLoads == 0) {
                                            playVideo(position);
                                        }
                                    } else {
                                        showPageError(position, "视频加载失败,点击屏幕重试");
                                        StatisticsUtil.onEventWithValue(context, "V440_video_play_error_event", "无播放地址");
                                    }
                                }
                            } else {
                                // A failing code shows the server's message when one was sent,
                                // otherwise the default error text.
                                if (TextUtils.isEmpty(resMsg)) {
                                    showPageError(position, "视频加载失败,点击屏幕重试");
                                } else {
                                    showPageError(position, resMsg);
                                }
                                StatisticsUtil.onEventWithValue(context, "V440_video_play_error_event", "获取播放地址 异常");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        } else {
            showPageError(position, "视频加载失败,点击屏幕重试");
            StatisticsUtil.onEventWithValue(context, "V440_video_play_error_event", "无网");
        }
    }

    //用于页面加载/解析数据错误时的数据
    private void showPageError(int position, String msg) {
        // Does nothing when the page for position is no longer attached.
        View contentView = pagerView.findViewWithTag(position);
        if (contentView != null) {
            PageViewHolder holder = (PageViewHolder) contentView.getTag(R.id.tag_video_detail);
            showHolderError(holder, msg);
        }
    }

    private void showHolderError(PageViewHolder holder, String msg) {
        // Cancels any pending global indicator, then swaps the cover for the page's error overlay
        // with the failure icon and message; that overlay being visible is what makes a tap retry.
        handler.removeCallbacks(showLoadingRunnable);
        loadingLayout.setVisibility(View.GONE);
        holder.loadingLayout.setVisibility(View.VISIBLE);
        holder.coverView.setVisibility(View.GONE);
        holder.loadingText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_pic_loading_fail, 0, 0);
        holder.loadingText.setText(msg);
    }

    /**
     * Shared runnable for the global indicator. It is posted with a 1-second delay from
     * startPlayback and buffering starts, and removed on first frame, buffering end, page change
     * and error.
     */
    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View view) {
        // Clicks from every page's views arrive here; the video acted on is chosen by
        // currentIndex, not by the clicked view.
        switch (view.getId()) {
            case R.id.video_collect_rl: //收藏
                if (currentIndex >= 0 && currentIndex < videoList.size() && videoList.get(currentIndex) != null) {
                    // Videos with status -1 or 2 cannot be collected; a message is shown instead.
                    if (videoList.get(currentIndex).status == -1) {
                        showToast("视频已下架");
                        break;
                    }
                    if (videoList.get(currentIndex).status == 2) {
                        showToast("视频已删除");
                        break;
                    }
                    // getUserKey() <= 0 is treated as logged out.
                    if (RingtoneGlobalPreferences.getInstance().getUserKey() <= 0) {
                        showToast("请先登录后再收藏");
                        // After the message has shown for 2 seconds, the main activity opens with
                        // the video and the login flag, and the lock screen finishes.
                        pagerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent intent = new Intent(getApplicationContext(), KGMainActivity.class);
                                    intent.putExtra("video_show", (Parcelable) videoList.get(currentIndex));
                                    intent.putExtra("lock_to_login", true);
                                    context.startActivity(intent);
                                    finishSafely();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2 * 1000);
                        break;
                    } else {
                        // Toggles: a video that is not collected gets collected, and a collected
                        // one is removed.
                        if (videoList.get(currentIndex).collect_status == 0) {
                            collectVideo(videoList.get(currentIndex).video_id, true);
                        } else {
                            collectVideo(videoList.get(currentIndex).video_id, false);
                        }
                    }
                }
                break;
            case R.id.main_page://首页
                try {
                    // Falls back to an explicit intent for WecomeActivity when the package has no
                    // launch intent; the lock screen finishes either way, even if starting the
                    // activity failed.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launchIntent == null) {
                        launchIntent = new Intent();
                        launchIntent.setClassName(context.getPackageName(), WecomeActivity.class.getName());
                    }
                    context.startActivity(launchIntent);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCK_SCREEN_HOME_CLICK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishSafely();
                break;
            case R.id.mute: //声音
                // The mute guide goes away on the first toggle; the new state is saved, so the
                // next lock screen starts with it.
                hideMuteGuide();
                isMute = !isMute;
                view.setSelected(isMute);
                RingtoneGlobalPreferences.getInstance().putBoolean("lock.lock_is_mute", isMute);
                if (currentPlayer != null) {
                    updateVolume(currentPlayer);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        requestVideoList();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dragging more than 10 px dismisses the scroll guide.
        if (positionOffsetPixels > 10 && scrollGuideView.getVisibility() == View.VISIBLE) {
            hideScrollGuide();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Order matters: the indicator is cleared and the previous page's time is reported before
        // currentIndex changes, because both read the old index; startTime restarts only on a real
        // page change.
        handler.removeCallbacks(showLoadingRunnable);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (position != currentIndex) {
            reportPlayDuration(currentIndex);
            startTime = System.currentTimeMillis();
        }
        stopCurrentPlayback();
        currentIndex = position;
        if (position < videoList.size()) {
            View contentView = pagerView.findViewWithTag(currentIndex);
            if (contentView != null) {
                showMuteGuide();
                PageViewHolder holder = (PageViewHolder) contentView.getTag(R.id.tag_video_detail);
                // Clearing hasReportedStart allows one exposure report for this visit. A page
                // still fetching its URL is not replayed here, because loadPlayUrl's response
                // plays it.
                holder.hasReportedStart = false;
                currentPlayer = holder.player;
                if (!holder.isLoading) {
                    playVideo(position);
                }
                if (videoList.get(position).isSetLock == 1) {
                    holder.scrollView.setAlpha(1.0f);
                } else {
                    holder.scrollView.setAlpha(0f);
                }
                holder.muteView.setSelected(isMute);
                // Reaching page 1 keeps the screen on for the rest of this showing; the next
                // handleIntent clears the flag again.
                if (position == 1) {
                    keepScreenOn();
                }
            }
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void requestVideoList() {
        // An empty or "null" next page restarts from the first list page, and the request is
        // skipped while another one is in flight.
        if (TextUtils.isEmpty(nextPage) || "null".equals(nextPage)) {
            nextPage = RingUrls.VIDEO_LIST_URL;
        }
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        NetInit.enqueue(NetApi.get(nextPage, new ComCallback() {
            @Override
            public void onFailure(String error, int code) {
                isRequesting = false;
                // The failure message follows a priority: the server's error text first, then a
                // generic network message for code 0, then ErrorHandler for other codes.
                if (error != null) {
                    showToast(error);
                } else {
                    if (code == 0) {
                        showToast("网络异常,请稍后再试");
                    } else {
                        ErrorHandler.handleError(code);
                    }
                }
                if (TextUtils.isEmpty(nextPage) || "null".equals(nextPage)) {
                    nextPage = RingUrls.VIDEO_LIST_URL;
                    pagerView.setLoadMoreEnabled(true);//不刷新，允许加载更多
                }
                // If the pager sits past the end of the list, it steps back one page; for example,
                // with 5 videos and current item 5, it moves to 4.
                int lastPage = pagerView.getViewPager().getCurrentItem();
                if (lastPage >= videoList.size()) {
                    pagerView.getViewPager().setCurrentItem(lastPage - 1);
                }
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                isRequesting = false;
                parseVideoList(response);
            }

        }));
    }

    public void parseVideoList(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                Type clazz = new TypeToken<RingBackMusicRespone<VideoShow.VideoShowList>>() {
                }.getType();
                RingBackMusicRespone response = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(data, clazz);
                if (response != null) {
                    VideoShow.VideoShowList videoList = (VideoShow.VideoShowList) response.getResponse();
                    if (videoList != null) {
                        //去掉已在列表中的视频
                        if (videoList.video_list != null && this.videoList.size() > 0) {
                            // Drops incoming videos whose video_id is already in the list; for
                            // example, existing ids A and B with a response of A and C append only
                            // C.
                            List<VideoShow> remove = new ArrayList<>();
                            for (int k = 0; k < this.videoList.size(); k++) {
                                VideoShow existingShow = this.videoList.get(k);
                                for (int m = 0; m < videoList.video_list.size(); m++) {
                                    if (videoList.video_list.get(m).video_id.equals(existingShow.video_id)) {
                                        remove.add(videoList.video_list.get(m));
                                    }
                                }
                            }
                            if (remove.size() > 0) {
                                for (int i = 0; i < remove.size(); i++) {
                                    videoList.video_list.remove(remove.get(i));
                                }
                            }
                        }
                        if (videoList.video_list != null && videoList.video_list.size() > 0) {
                            this.videoList.addAll(videoList.video_list);
                        } else {
                            // An empty page keeps the pager on the current index instead of
                            // leaving it past the end.
                            this.pagerView.getViewPager().setCurrentItem(currentIndex);
                        }
                        nextPage = response.getNextPage();
                        if (TextUtils.isEmpty(nextPage) || "null".equals(nextPage)) {
                            nextPage = RingUrls.VIDEO_LIST_URL;
                            pagerView.setLoadMoreEnabled(true);//不刷新，允许加载更多
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is notified even when parsing fails, so the pager settles on the list as it
        // stands.
        pagerAdapter.notifyDataSetChanged();
    }

    private void collectVideo(final String videoID, final boolean collect) {
        // Signed with video_id and the time in seconds; the flag picks the collect or the
        // uncollect URL.
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("video_id", videoID);
        mapParams.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        String token = SignUtils.signParams(mapParams);
        mapParams.put("token", token);
        String url = collect ? RingUrls.VIDEO_COLLECT_URL : RingUrls.VIDEO_UNCOLLECT_URL;
        if (!NetworkUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            showToast("网络异常，请重试");
        } else {
            NetInit.enqueue(NetApi.get(url, mapParams, new ComCallback() {
                @Override
                public void onFailure(String error, int code) {
                    if (error != null) {
                        showToast(error);
                    } else {
                        ErrorHandler.handleError(code);
                    }
                }

                @Override
                public void onResponse(String response) {
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            Type clazz = new TypeToken<RingBackMusicRespone<Object>>() {
                            }.getType();
                            RingBackMusicRespone rsp = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(response, clazz);
                            if (rsp != null) {
                                // The server message is shown either way, and a parsed response
                                // with another code stops before any local state changes.
                                showToast(rsp.getResMsg());
                                if (!rsp.getResCode().equals("000000")) {
                                    return;
                                }
                            }
                            String collectResult = "";
                            if (collect) {
                                // Local counts change without a reload: the current video's status
                                // and count, and the app user's collect_count when user data
                                // exists, each move by one.
                                videoList.get(currentIndex).collect_status = 1;
                                videoList.get(currentIndex).collect_cnt++;
                                collectResult = "收藏成功";
                                if (KGRingApplication.getMyApplication().getUserData() != null) {
                                    KGRingApplication.getMyApplication().getUserData().collect_count++;
                                    collectResult = "收藏成功";
                                }
                            } else {
                                videoList.get(currentIndex).collect_status = 0;
                                videoList.get(currentIndex).collect_cnt--;
                                collectResult = "取消收藏";
                                if (KGRingApplication.getMyApplication().getUserData() != null) {
                                    KGRingApplication.getMyApplication().getUserData().collect_count--;
                                }
                            }
                            View contentView = pagerView.findViewWithTag(currentIndex);
                            if (contentView != null) {
                                PageViewHolder holder = (PageViewHolder) contentView.getTag(R.id.tag_video_detail);
                                // A new collection swaps in the animation list and starts it; a
                                // removal sets the static icon back.
                                if (videoList.get(currentIndex).collect_status == 1) {
                                    try {
                                        holder.collectImage.setImageResource(R.drawable.video_collect_animation_list);
                                        ((AnimationDrawable) holder.collectImage.getDrawable()).start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    holder.collectImage.setImageResource(R.drawable.video_icon_like_big);
                                }
                            }
                            String userId = "";
                            String encodeId = "";
                            if (videoList.get(currentIndex).account != null) {
                                userId = videoList.get(currentIndex).account.getUser_id();
                                encodeId = videoList.get(currentIndex).account.kugou_id;
                                if (!StringUtils.isEmptyOrNull(encodeId)) {
                                    encodeId = AccountCodec.decode(encodeId);
                                }
                            }

                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_VIDEO_RINGTONE_PLAYLIST_CLICK)
                                    .setReferrer("视频").setSongName(videoList.get(currentIndex).content)
                                    .setIntVar1(videoList.get(currentIndex).video_id)
                                    .setStringVar1(userId + ":" + encodeId)
                                    .setStringVar2("锁屏播放页")
                                    .setStyle("视频").setStringVar3(collectResult)
                                    .setStringVar4(videoList.get(currentIndex).getRecommendInfo()));

                            // The updated video is posted as the payload of an EventData through
                            // EventHelper.
                            EventData data = new EventData(81);
                            data.payload = videoList.get(currentIndex);
                            EventHelper.postEvent(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        }
    }

    //-----------------------------------------页面相关---------------------------------------
    private void showToast(String msg) {
        // Empty messages are ignored; a new message replaces the text and restarts the 2-second
        // hide timer.
        if (!TextUtils.isEmpty(msg)) {
            toastView.removeCallbacks(hideToastRunnable);
            toastView.setText(msg);
            toastView.setVisibility(View.VISIBLE);
            toastView.postDelayed(hideToastRunnable, 2000L);
        }
    }

    Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            if (toastView != null) {
                toastView.setVisibility(View.GONE);
            }
        }
    };

    //检测是否关锁屏
    Runnable checkAudioRunnable = new Runnable() {
        // Polls every 2 seconds while an alarm is scheduled. The first time the alarm stream is
        // active, the lock screen finishes and polling stops; otherwise onDestroy ends the loop by
        // clearing the handler.
        @Override
        public void run() {
            if (isAudioStreamActive()) {
                finishSafely();
            } else { //2秒后重试
                handler.postDelayed(this, 2 * 1000);
            }
        }
    };

    /**
     * Per-page views and state, created once for each inflated view and kept in its keyed tag
     * while the view is reused.
     */
    private final class PageViewHolder {
        WarpPlayerView player;
        ImageView coverView;//视频封面，为了快速播放，播放前显示
        RelativeLayout loadingLayout;
        TextView loadingText;
        /**
         * Set while loadPlayUrl waits for an answer; bindPage and both request callbacks clear it.
         */
        boolean isLoading;//正在获取视频地址
        /**
         * Counts player errors for this view; once three retries are used, the next error shows
         * the error overlay.
         */
        int retryCount;
        BounceScrollView scrollView;
        ImageView collectImage;//收藏图标
        RelativeLayout collectLayout;
        LockTextView lockTextView;
        TextView muteView;//声音开关
        View mainPageView; //首页开关
        /**
         * Cleared on each page selection and set by reportPlayStart, so at most one exposure is
         * reported per visit.
         */
        boolean hasReportedStart;//当前页面是否已上报开始播放
        View timeView;
        View muteGuideView;//声音引导
        View wifiGuideView;//wifi引导
        View wifiGuideCloseView;//wifi引导关闭按钮
        com.opensource.svgaplayer.SVGAImageView svgaView;//动画图
    }
}
