/*
 * The main screen switches three bottom-tab fragments and routes any launch or new-intent extras
 * to the page they name. showTab lazily adds each fragment once, hides the others, and then
 * refreshes the tab colours and icons from currentTab. The mini play bar is created in onCreate
 * and released in onDestroy. Its visibility follows whether the home tab is showing its video
 * page, which is checked both in onResume and on playback events. The bus registration also spans
 * onCreate to onDestroy.
 */
package com.zaltatro.android.ringtone.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.firstpage.KGRingtoneFirstFragment;
import com.zaltatro.android.ringtone.firstpage.MainToolActivity;
import com.zaltatro.android.ringtone.firstpage.RankListFragment;
import com.zaltatro.android.ringtone.keepservice.RingAlarmLocalService;
import com.zaltatro.android.ringtone.kgplayback.additional.AdditionalContentManager;
import com.zaltatro.android.ringtone.kgplayback.minibar.MiniPlayBar;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoConstant;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.score.RingScoreActivity;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

import org.greenrobot.eventbus.Subscribe;

/**
 * 主页面：底部首页、排行、我的三个tab，外部跳转的参数在这里分发
 */
public class KGMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * These tab numbers also index tabViews and the icon arrays in updateTabIcons, so their order
     * must match the layout's tab order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_CHART = 1;
    public static final int TAB_MINE = 2;
    /**
     * Request code for the contacts permission that dispatchIntent asks for.
     */
    private static final int REQUEST_READ_CONTACTS = 1;
    /**
     * Preference key whose true value keeps the video guide from showing again.
     */
    private static final String MAIN_VIDEO_GUIDE_SHOWN = "main_video_guide_shown";

    //上次按返回键的时间，两次间隔2秒内退出
    public static long lastExitTime = 0L;
    //启动页离开的时间
    public static long welcomeLeaveTime = 0L;

    /**
     * Null before initPlayBar and after releasePlayBar, so every user checks it first.
     */
    public MiniPlayBar playbackBar;
    private AdditionalContentManager contentManager;

    private KGRingtoneFirstFragment firstFragment;
    private RankListFragment rankFragment;
    private KGManageFragment manageFragment;
    /**
     * Starts at -1 so that the first showTab(TAB_HOME) is not skipped by the equality check.
     */
    private int currentTab = -1;

    private View tabBar;
    private View statusBarView;
    private View guideView;
    private TextView[] tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kg_main);
        tabBar = findViewById(R.id.main_tab_bar);
        statusBarView = findViewById(R.id.main_status_bar);
        guideView = findViewById(R.id.main_video_guide);
        guideView.setOnClickListener(this);
        tabViews = new TextView[]{(TextView) findViewById(R.id.main_tab_home),
                (TextView) findViewById(R.id.main_tab_chart), (TextView) findViewById(R.id.main_tab_mine)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.main_tab_tool).setOnClickListener(this);
        // Registered before any tab or extra is handled, and unregistered in onDestroy.
        EventHelper.register(this);
        showTab(TAB_HOME);
        initPlayBar();
        startService(new Intent(this, RingAlarmLocalService.class));
        KGRingApplication.reStartVshow();
        // 好评弹窗：启动页存下的服务端开关为1且还没弹过时弹一次，并记下弹出的时间
        if (CommonPrefs.getIntOrDefault(this, PrefKeys.ringScoreShowSwitchKey, 0) == 1
                && getSharedPreferences(CommonPrefs.prefsName, 0).getLong(PrefKeys.ringScoreShowTimeKey, 0) == 0) {
            // The time is stored before the page opens, so a later launch finds it nonzero and
            // does not open the page again.
            CommonPrefs.saveLong(this, PrefKeys.ringScoreShowTimeKey, System.currentTimeMillis());
            startActivity(new Intent(this, RingScoreActivity.class));
        }
        // Runs after the tabs and play bar exist, so the routed pages open on top of a ready
        // screen.
        dispatchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see these extras, not the launch
        // ones.
        setIntent(intent);
        dispatchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playbackBar != null) {
            // The first argument is false only when the home tab is showing its video page.
            playbackBar.onPlaybackChanged(!isHomeSelected() || !isVideoPageSelected(), false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_tab_home) {
            showTab(TAB_HOME);
        } else if (id == R.id.main_tab_chart) {
            StatisticsUtil.onEvent(this, "V360_hometab_charttab_click");
            showTab(TAB_CHART);
        } else if (id == R.id.main_tab_tool) {
            startActivity(new Intent(this, MainToolActivity.class));
        } else if (id == R.id.main_tab_mine) {
            showTab(TAB_MINE);
        } else if (id == R.id.main_video_guide) {
            hideGuide();
        }
    }

    /**
     * 切换底部tab，已创建的页面只隐藏不销毁
     */
    public void showTab(int tab) {
        // Selecting the tab that is already showing does nothing, so no transaction or icon
        // refresh happens.
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment created so far is hidden first; the target is then created if needed,
        // tagged with its class name, and shown.
        if (firstFragment != null) transaction.hide(firstFragment);
        if (rankFragment != null) transaction.hide(rankFragment);
        if (manageFragment != null) transaction.hide(manageFragment);
        Fragment target;
        switch (tab) {
            case TAB_CHART:
                if (rankFragment == null) {
                    rankFragment = new RankListFragment();
                    transaction.add(R.id.main_content, rankFragment, RankListFragment.class.getName());
                }
                target = rankFragment;
                break;
            case TAB_MINE:
                if (manageFragment == null) {
                    manageFragment = KGManageFragment.newInstance(TAB_MINE);
                    transaction.add(R.id.main_content, manageFragment, KGManageFragment.class.getName());
                }
                target = manageFragment;
                break;
            // Any value other than the chart or mine tab, including an unknown number, shows home.
            default:
                if (firstFragment == null) {
                    firstFragment = new KGRingtoneFirstFragment();
                    transaction.add(R.id.main_content, firstFragment, KGRingtoneFirstFragment.class.getName());
                }
                target = firstFragment;
                break;
        }
        transaction.show(target);
        // Allows the commit even after the state has been saved, where commit would throw; the
        // change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        // Must be set before updateTabIcons, which reads it.
        currentTab = tab;
        // Only other tabs get the fixed white bar. On home the colours are left to the home page,
        // which sets them through setTabColors.
        if (tab != TAB_HOME) {
            hideGuide();
            setTabColors(0xFFFFFFFF, 0xFFE8E8E8);
        }
        updateTabIcons();
    }

    public boolean isHomeSelected() {
        return currentTab == TAB_HOME;
    }

    /**
     * 首页tab被选中且停留在推荐页
     */
    public boolean isRecommendSelected() {
        return isHomeSelected() && !isVideoPageSelected();
    }

    private boolean isVideoPageSelected() {
        // Page 1 of the home fragment is the video page, the same page event 114 opens.
        return firstFragment != null && firstFragment.getCurrentPage() == 1;
    }

    public void switchToChartTab() {
        showTab(TAB_CHART);
    }

    /**
     * 首页滑动时跟随页面改变底部栏和状态栏的颜色
     */
    public void setTabColors(int bgColor, int statusTextColor) {
        tabBar.setBackgroundColor(bgColor);
        statusBarView.setBackgroundColor(statusTextColor);
    }

    /**
     * 按选中的tab和首页当前页(视频页为深色)刷新底部图标
     */
    public void updateTabIcons() {
        // Example: home tab on the video page gives dark = true, so unselected labels use the
        // light grey 0xFFE8E8E8. On any other tab or page they use 0xFF888888.
        boolean dark = isHomeSelected() && isVideoPageSelected();
        int[] normal = {R.drawable.main_tab_home_normal, R.drawable.main_tab_chart_normal, R.drawable.main_tab_mine_normal};
        int[] selected = {R.drawable.main_tab_home_selected, R.drawable.main_tab_chart_selected, R.drawable.main_tab_mine_selected};
        for (int i = 0; i < tabViews.length; i++) {
            boolean isSelected = i == currentTab;
            tabViews[i].setSelected(isSelected);
            tabViews[i].setCompoundDrawablesWithIntrinsicBounds(0, isSelected ? selected[i] : normal[i], 0, 0);
            tabViews[i].setTextColor(isSelected ? 0xFFFF5C5C : (dark ? 0xFFE8E8E8 : 0xFF888888));
        }
    }

    /**
     * 首页视频tab第一次展示时显示引导
     */
    public void showGuideIfHome() {
        // The flag is saved as soon as the guide appears, so it shows once for as long as the
        // preference is kept.
        if (isHomeSelected() && !CommonPrefs.getBooleanOrDefault(this, MAIN_VIDEO_GUIDE_SHOWN, false)) {
            guideView.setVisibility(View.VISIBLE);
            CommonPrefs.saveBoolean(this, MAIN_VIDEO_GUIDE_SHOWN, true);
        }
    }

    public void hideGuide() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }
    }

    public void initPlayBar() {
        contentManager = new AdditionalContentManager(this);
        contentManager.attach(this, (ViewGroup) getWindow().getDecorView());
        playbackBar = new MiniPlayBar(this, 2);
        // the bar stands above the tab bar, clear of its labels
        playbackBar.getView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_bar_height));
        contentManager.setContentInfo(playbackBar);
    }

    private void releasePlayBar() {
        if (contentManager != null) {
            // contentManager and playbackBar are created together in initPlayBar, so the bar is
            // non-null whenever the manager is.
            playbackBar.onPlaybackChanged(false, false);
            contentManager.release();
            contentManager.detach((ViewGroup) getWindow().getDecorView(), playbackBar);
        }
        playbackBar = null;
        contentManager = null;
    }

    /**
     * 分发启动页、通知栏、推送和其他页面带来的参数
     */
    private void dispatchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The checks run in order and the first matching key wins. For example, an intent with
        // both video_id and sheet_id opens only the video.
        if (intent.hasExtra("video_show")) {
            VideoShow videoShow = intent.getParcelableExtra("video_show");
            if (videoShow != null) {
                // lock_to_login sends the video to the check page instead of the detail pages.
                if (intent.getBooleanExtra("lock_to_login", false)) {
                    PageNavigator.openCheckPageWithVideo(this, videoShow, 0, false, false);
                } else if (videoShow.jump_type == VideoConstant.JUMP_VIDEO_AUDIO) {
                    startActivity(new Intent(this, DownloadVideoDetailActivity.class).putExtra("video_show", videoShow));
                } else {
                    PageNavigator.openVideoDetailWithShow(this, videoShow, "外部跳转");
                }
            }
        } else if (!TextUtils.isEmpty(intent.getStringExtra("video_id"))) {
            PageNavigator.openVideoDetailById(this, intent.getStringExtra("video_id"), 1, "外部跳转");
        } else if (!TextUtils.isEmpty(intent.getStringExtra("sheet_id"))) {
            openSongSheet(intent.getStringExtra("sheet_id"));
        } else if (!TextUtils.isEmpty(intent.getStringExtra("webview_url"))) {
            PageNavigator.openWebPage(this, intent.getStringExtra("webview_url"), false);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("nav_page_to"))) {
            // Copies all extras so the next page receives the same parameters.
            Intent next = new Intent(this, DownloadMakeFileActivity.class);
            next.putExtras(intent);
            startActivity(next);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("formKGPath")) || !TextUtils.isEmpty(intent.getStringExtra("kg_make_type"))) {
            Intent next = new Intent(this, KGMusicMakeActivity.class);
            next.putExtras(intent);
            startActivity(next);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("song_name"))) {
            // The song_name extra is used as the ringtone id.
            Ringtone ringtone = new Ringtone();
            ringtone.setId(intent.getStringExtra("song_name"));
            PageNavigator.openRingtoneDetailPage(this, ringtone, false);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("obj_id"))) {
            openWakeUpPage(intent.getStringExtra("gotoType"), intent.getStringExtra("obj_id"));
        } else if ("push".equals(intent.getStringExtra("gotoFrom"))) {
            StatisticsUtil.onEvent(this, "V415_push_open_main");
        } else if ("true".equals(intent.getStringExtra("show_read_contact_perm"))) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        } else if ("isFromPlay".equals(intent.getStringExtra("isFrom"))) {
            // Only switches when home is not already selected; on home nothing changes.
            if (!isHomeSelected()) {
                showTab(TAB_HOME);
            }
        }
    }

    private void openSongSheet(String sheetId) {
        try {
            // A non-numeric id is logged and no page opens.
            PageNavigator.openKGTopicRingtonePage(this, Integer.parseInt(sheetId), "", "", "", false, "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 唤醒跳转：1歌单 2歌手 3、4网页
     */
    private void openWakeUpPage(String gotoType, String objId) {
        // Any other gotoType opens nothing.
        if ("1".equals(gotoType)) {
            openSongSheet(objId);
        } else if ("2".equals(gotoType)) {
            PageNavigator.openSingerHomePage(this, objId, false);
        } else if ("3".equals(gotoType) || "4".equals(gotoType)) {
            PageNavigator.openWebPage(this, objId, false);
        }
    }

    @Subscribe
    public void onEvent(EventData event) {
        switch (event.value) {
            case 114://切换到视频铃声
                showTab(TAB_HOME);
                if (firstFragment != null) {
                    // Null only if the home fragment was never created; showTab(TAB_HOME) just
                    // above creates it.
                    firstFragment.showPage(1);
                }
                break;
            case 55://点播了列表里的一首(播放线程发来)：播放条显示出来，稍后读出正在播放的那首
                // The views are touched only on the main thread. The condition matches onResume:
                // the bar appears unless the home video page is showing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackBar != null && (!isHomeSelected() || !isVideoPageSelected())) {
                            playbackBar.show();
                            playbackBar.hideHandle();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pending fragment back-stack entries are popped before the exit check.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Example: a first press at time t shows the tip and records t. A second press at t + 1500
        // finishes the activity, while one at t + 2500 shows the tip again and records the new
        // time.
        if (System.currentTimeMillis() - lastExitTime > 2000) {
            lastExitTime = System.currentTimeMillis();
            ToastUtil.showToast(this, getString(R.string.main_exit_tips));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event can reach the play bar while it is being released.
        EventHelper.unregister(this);
        releasePlayBar();
        super.onDestroy();
    }
}
