/*
 * Shows one playlist topic: a pull-to-load list of ringtones under a slide header with a banner,
 * an intro, and collect and share buttons, plus a mini play bar. Data reaches the list in stages.
 * onCreate reads the topic from the intent extras, loadRingtones shows any cached first page, then
 * worker message 257 fetches page one and worker message 258 fetches later pages. Each worker
 * message posts its result to handleUiMessage, where 513 replaces the rows and 514 appends. The
 * response field holds the latest server reply and is shared by the worker path, the intro, the
 * collect button and the share text. Collect and cancel-collect requests go through userRequests
 * and return to onSuccess or onError, told apart by the HttpError code.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.TopicRingtoneAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneRepository;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.requester.RingtoneRequester;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.kgplayback.additional.AdditionalContentManager;
import com.zaltatro.android.ringtone.kgplayback.minibar.MiniPlayBar;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ShareHelper;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.RingPullListView;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Acts as its own click listener for the intro text and arrow, as the HTTP listener for collect
 * requests, as the item callback for the adapter and as the page-load listener for the pull list.
 */
public class KGTopicRingtoneActivity extends BaseUmengActivity implements View.OnClickListener,
        HttpRequestHelper.ResponseListener<String>, ItemClickCallback, RingPullListView.OnPageLoadListener {
    /**
     * Static, so whichever instance ran onCreate last sets the value that every instance then
     * reads; it is passed to the adapter and compared against one fixed key to turn on adapter
     * loading.
     */
    private static String umengPlayId;

    private KGTopicRingtoneActivity selfActivity;
    private int topicId;
    private String topicName;
    private boolean isFromPush;
    protected LoadingDialog loadingDialog;
    private LinearLayout noInternetLayout;
    private RingPullListView listView;
    private RelativeLayout headerView;
    private ImageView headerImage;
    private LinearLayout headView;
    private TopicRingtoneAdapter adapter;
    /**
     * Page number of the latest request; each first-page reload sets it back to 1, and onLoadPage
     * recomputes it before queuing message 258.
     */
    private int pageIndex = 1;
    /**
     * Sent with every page request and also used by hasMore: a row total that is not a multiple of
     * this size means the last page came back short.
     */
    private int pageSize = 20;

    /**
     * handleWorkerMessage resets this to true at the start of every message, then sets it from
     * whether the reply carries a usable nextpage value.
     */
    private boolean hasMorePages = true;
    /**
     * Handed to the adapter in onCreate; the cache load and message 513 clear and refill it,
     * message 514 appends to it, and the adapter is refreshed after each change.
     */
    private List<Ringtone> ringtoneList = null;
    private String type;
    private String bannerUrl;
    /**
     * Request codes carried inside HttpError so onSuccess and onError can tell replies apart; a
     * REQUEST_CONFIG reply is only logged.
     */
    private final int REQUEST_CONFIG = 1001;
    private final int REQUEST_COLLECT = 1002;
    private final int REQUEST_CANCEL_COLLECT = 1003;
    private UserRequests userRequests;
    private RequestFactory httpApiManager;
    private String pendingText = "";
    private String pendingUrl = "";
    private int pendingCount = 0;
    private TextView introduceText;
    private TextView collectText;
    private TextView messageText;
    private TextView shareText;
    private ImageView introduceMoreImage;
    /**
     * Latest reply from either page load; when a load throws it keeps its earlier value, and its
     * is_favorite flag is flipped locally after a collect or cancel succeeds.
     */
    private RingtoneResponse response = null;
    ImageView exceptionImage;
    TextView exceptionText;
    /**
     * Despite its name, true while the intro is clamped to two lines; observeIntroLayout sets it,
     * onClick toggles it and rotateArrow is given it.
     */
    private boolean introExpanded;

    /**
     * Counts pre-draw passes of the intro text; nothing in this class resets it, so only the first
     * two passes in the activity's life decide the clamping.
     */
    private int preDrawCount;

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads "is_start" with a default of true; only when it is stored as false does the
            // button store true and open KGMainActivity before finishing.
            AppPreference prefs = AppPreference.getInstance();
            boolean isStart = prefs.getBoolean("is_start", true);
            if (isStart) {
                finish();
            } else {
                prefs.putBoolean("is_start", true);
                Intent intent = new Intent(KGTopicRingtoneActivity.this, KGMainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };
    private int headerHeight = 0;
    private int smallMargin;
    private int titleBarHeight;
    private View.OnClickListener noNetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry from the no-network view: switch back to the list, show the loading dialog,
            // reload the banner and queue a first-page reload.
            showListView();
            showLoading(KGTopicRingtoneActivity.this);
            showBanner();
            workerHandler.sendEmptyMessage(257);
        }
    };
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A network broadcast queues a reload only when connected and the list is still empty;
            // pending 257 messages are removed first so repeated broadcasts don't stack several
            // first-page loads.
            if (action != null && action.equals("com.zaltatro.android.movecall.single.check_network_state")) {
                boolean connected = checkNetwork(context);
                if (connected && adapter.getCount() <= 0) {
                    showListView();
                    showLoading(KGTopicRingtoneActivity.this);
                    workerHandler.removeMessages(257);
                    workerHandler.sendEmptyMessage(257);
                }
            }
            // Download broadcasts carry a Ringtone whose setting state picks the branch: states 1
            // and 2 force progress to 100, states 6 and 1 also copy the state into status, and any
            // other state is passed on unchanged. Example: a ringtone arriving with setting state
            // 1 and progress 87 is forwarded as state 1 with progress 100.
            if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
                Ringtone loadDownState = (Ringtone) intent.getExtras().getSerializable("com.zaltatro.android.ringtone.down_state");
                loadDownState.setmSettingState(loadDownState.getmSettingState());
                Logger.logDebugTagged("receiver", "ringtone id  " + loadDownState.getId() + "   progress  " + loadDownState.getProgress() + "   status  " + loadDownState.getStatus());

                if (loadDownState.getmSettingState() == 4) {
                    updateDownloadState(loadDownState, 4, loadDownState.getProgress());
                } else if (loadDownState.getmSettingState() == 6) {
                    loadDownState.setStatus(6);
                    updateDownloadState(loadDownState, 6, loadDownState.getProgress());
                } else if (loadDownState.getmSettingState() == 1) {
                    loadDownState.setStatus(1);
                    updateDownloadState(loadDownState, 1, 100);
                    Logger.logDebugTagged("dev", "下载成功 " + loadDownState.getId() + "   progress  " + loadDownState.getProgress() + "   status  " + loadDownState.getStatus());
                } else if (loadDownState.getmSettingState() == 7) {
                    updateDownloadState(loadDownState, 7, loadDownState.getProgress());
                } else if (loadDownState.getmSettingState() == 2) {
                    updateDownloadState(loadDownState, 2, 100);
                } else {
                    updateDownloadState(loadDownState, loadDownState.getmSettingState(), loadDownState.getProgress());
                }
            }
        }
    };
    /**
     * 更新界面下载状态
     *
     * @param ringtone    铃声
     * @param setingState 状态
     * @param progress    进度
     */
    public void updateDownloadState(Ringtone ringtone,int setingState, int progress) {
        // Forwards the state to the adapter's host callback together with the list view; when the
        // adapter, its host, the list view or the ringtone is null, the update is dropped.
        if (adapter != null) {
            if (adapter.getHost() != null&& listView != null && ringtone != null) {
                adapter.getHost().onRingtoneItemClick(listView, ringtone, setingState, progress);
            }
        }
    }
    @Override
    protected void updatePlaybackState() {
        // Override of the base playback hook; the adapter redraws its rows from the player's
        // current state.
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: extras must be read before initTopicInfo puts topicName in the
        // title, both header layouts must be inflated before initSongSheetButtons and initViews
        // look up their children, and the adapter must exist before initListView attaches it.
        super.onCreate(savedInstanceState);
        selfActivity = this;
        ringtoneList = new ArrayList<>();
        setContentView(R.layout.ringtone_activity_kgtopic);
        EventHelper.register(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras, topicId stays 0 and topicName stays null, and the page requests still go
        // out with those values.
        if (bundle != null) {
            type = bundle.getString("type");
            topicId = bundle.getInt("topicid");
            topicName = bundle.getString("name");
            bannerInTitle=bundle.getString("BannerInTitle");
            isFromPush = bundle.getBoolean("isFromPush", false);
            if(isFromPush){
                StatisticsUtil.onEventWithValue(this, "V430_Allpush_open", "极光");
            }
            bannerUrl = bundle.getString("bannerUrl");
            bundle.getString("EXTRA_MSG_ID");
            umengPlayId = bundle.getString("umend_id_play");
            if (!TextUtils.isEmpty(topicName)) {
                StatisticsUtil.onEventWithValue(this, "ringtone_topic_times", topicName);
            }
        }
        initTopicInfo();
        listView = (RingPullListView) findViewById(R.id.topic_rintone_listview);
        headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.ringtone_activity_kgtopic_header, null);
        headView  = (LinearLayout) getLayoutInflater().inflate(R.layout.ringtone_activity_kgtopic_head, null);
        initSongSheetButtons();
        adapter = new TopicRingtoneAdapter(selfActivity, 1, topicId, ringtoneList);
        adapter.setTexts(umengPlayId,topicName);
        adapter.setPlaylistTitle(""+bannerInTitle);
        adapter.setFromPush(isFromPush);
        adapter.setHandler(uiHandler);
        adapter.setItemClickListener(this);
        adapter.setExtraData(this);

        // Only this entry key turns on the adapter's loading mode; every other source leaves it
        // off.
        if("V360_hometab_chart_playlist".equals(umengPlayId)){
            adapter.setLoadingEnabled(true);
        }

        setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
        setShadowVisible(false);
        // Exceptions and Errors from view setup are only printed, so onCreate still sets the back
        // listener and shows the list even if setup stopped part way.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        checkNetwork(this);
        setBackClickListener(backClickListener);
        showListView();
    }

    MiniPlayBar playbackController;
    AdditionalContentManager playbackHost;
    private void initViews() {
        httpApiManager = new RequestFactory(this);
        // Request type 1 from the factory is cast to UserRequests; collectTopic and cancelCollect
        // both rely on it.
        userRequests = (UserRequests) httpApiManager.createRequest(1);

        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_id);
        noInternetLayout.setOnClickListener(noNetClickListener);
        exceptionImage = (ImageView) findViewById(R.id.exception_show_img);
        exceptionText = (TextView) findViewById(R.id.exception_tv);
        titleAlphaLayout = (LinearLayout) findViewById(R.id.CommonTitleAphaLL);


        listView.setPageSize(pageSize);
        listView.setPageIndex(pageIndex);
        listView.setOnPageLoadListener(this);

        // receiverRegistered is set only after registerReceiver returns, so releaseResources
        // unregisters only a receiver that was actually registered.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.movecall.single.check_network_state");
            filter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
            registerReceiver(networkReceiver, filter);
            receiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        headerImage = (ImageView) headerView.findViewById(R.id.listHeaderImg);
        introduceText = (TextView) headView.findViewById(R.id.introduce);
        introduceMoreImage = (ImageView) headView.findViewById(R.id.introduce_more);

        introduceText.setOnClickListener(this);
        introduceMoreImage.setOnClickListener(this);

        // The list is wired to the adapter and the banner requested before loadRingtones, which
        // may call setSelection on cached rows and then shows the loading dialog through
        // refreshData.
        initListView();
        showBanner();
        loadRingtones();

        // The mini play bar is attached to the window's decor view and shown at once with
        // animation; releasePlayback later detaches the same pair.
        AdditionalContentManager contentManager = new AdditionalContentManager(this);
        contentManager.attach(this, (ViewGroup) getWindow().getDecorView());
        playbackController = new MiniPlayBar(KGTopicRingtoneActivity.this, 2);
        playbackHost = contentManager;
        if (playbackHost != null) {
            playbackHost.setContentInfo(playbackController);
            updatePlayback(true, true);
        }
    }

    String bannerInTitle;
    public void showBanner() {
        // The view work runs through uiHandler because handleWorkerMessage also calls this method
        // when a reply supplies the banner image.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The image is loaded into the list's slide header with a default drawable;
                // headerImage itself only changes visibility or height below.
                ImageLoader.loadImage(bannerUrl, listView.getHead(),
                        R.drawable.defalut_head);

                // Without a banner URL the header image is cut to a 50dp strip instead of being
                // shown.
                if (!TextUtils.isEmpty(bannerUrl)) {
                    headerImage.setVisibility(View.VISIBLE);
                } else {
                    headerImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(selfActivity, 50)));
                }
            }
        });
    }

    public void initListView() {
        // These pixel sizes drive the scroll listener: the title bar switches when the first row's
        // top rises above smallMargin plus titleBarHeight, 50dp in all, e.g. 100px at a density of
        // 2.
        smallMargin = ToolUtils.dip2px(selfActivity, 10);
        headerHeight = ToolUtils.dip2px(selfActivity, 50);
        titleBarHeight = ToolUtils.dip2px(selfActivity, 40);

        listView.setSlideHeaderBackground(R.drawable.load_banner);
        listView.addSlideHeaderWithContent(headerView, headView);
        // The slide header starts 240dp tall, with the banner drawable as its background until the
        // image arrives.
        listView.setDefaultSlideHeaderViewHeight(ToolUtils.dip2px(selfActivity, 240));
        listView.setHeaderDividersEnabled(false);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    private void initSongSheetButtons() {
        View view = headerView.findViewById(R.id.song_sheet_ll);
        view.setVisibility(View.VISIBLE);
        collectText = (TextView) headerView.findViewById(R.id.song_sheet_collect);
        messageText = (TextView) headerView.findViewById(R.id.song_sheet_mes);
        shareText = (TextView) headerView.findViewById(R.id.song_sheet_share);



        // A type of "-3333" hides the collect and share buttons; for every other type, including
        // null, both stay visible.
        String id = "" + -3333;
        if (id.equals(type)) {
            collectText.setVisibility(View.GONE);
            shareText.setVisibility(View.GONE);
        }

        collectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests go to the check page without a request. For signed-in users, a topic
                // already marked favorite opens the confirm dialog and any other topic sends a
                // collect request; the click is counted in both cases.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(selfActivity, 0, false, false);
                } else {
                    if (response != null && response.is_favorite == 1) {
                        showCancelCollectDialog();
                    } else {
                        collectTopic(String.valueOf(topicId));
                    }
                    StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V370_Collection_click", "歌单");

                }
            }
        });
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to a fixed share line when no reply has arrived yet or its intro is
                // empty; the share link carries the topic id and a SIM slot parameter.
                String intro = "";
                if (response != null) {
                    intro = response.getIntro();
                }
                if (TextUtils.isEmpty(intro)) {
                    intro = "分享一个好听的歌单给你";
                }
                String content =intro;
                String shareUrl = "https://ringtone.example/share/songlist_share/index.php?platform=9&id="+topicId+"&t=" + ImsiUtils.getSimSlotParam(KGRingApplication.getMyApplication().getApplication());
                ShareHelper.getInstance().showShareDialogWithCallback(KGTopicRingtoneActivity.this, topicName, content, shareUrl, bannerUrl,
                        "", "",
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String type = "";
                                // Positions 0 to 5 map to six share channel labels sent with the
                                // request; any other position sends an empty label.
                                switch (position) {
                                    case 0:
                                        type = "qq好友";
                                        break;
                                    case 1:
                                        type = "微信好友";
                                        break;
                                    case 2:
                                        type = "朋友圈";
                                        break;
                                    case 3:
                                        type = "新浪微博";
                                        break;
                                    case 4:
                                        type = "qq空间";
                                        break;
                                    case 5:
                                        type = "复制链接";
                                        break;

                                    default:
                                        break;
                                }
                                // The share count is bumped locally right after the request is
                                // sent, without waiting for a reply; the next first-page reload
                                // overwrites it with the server's share_times.
                                RingtoneRequester.getInstance().request(type,""+topicId);
                                shareTimes+=1;
                                shareText.setText("分享 " + AppUtil.formatCount(shareTimes));
                            }

                        }, null);
            }
        });
    }

    @Override
    public void onItemClick(View view,Object obj) {
        switch (view.getId()) {
            // Only the color-ring button is handled. The ringtone becomes a color-ring bean, and
            // the stored Initialize, Member and Monthly flags (default false) and Discont (default
            // 1) are copied into the intent before the order page opens.
            case R.id.rb_ringback_music_ll: {
                StatisticsUtil.onEventWithValue(selfActivity, "V341_ringlist_colorring_click", "歌单");
                Ringtone ringtone = (Ringtone) obj;
                Intent intent = new Intent(selfActivity, OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ringtone));
                intent.putExtra("color_type", 0);

                AppPreference preference = AppPreference.getInstance();
                boolean initialize = preference.getBoolean("Initialize", false);
                boolean member = preference.getBoolean("Member", false);
                boolean monthly = preference.getBoolean("Monthly", false);
                int discont = preference.getInt("Discont", 1);

                intent.putExtra("Initialize", initialize);
                intent.putExtra("Member", member);
                intent.putExtra("Monthly", monthly);
                intent.putExtra("Discont", discont);
                PageNavigator.openOrderRingtone(ringtone.getId(), selfActivity, false, intent);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
            }
        }
    }

    public void collectTopic(String topicId) {
        // The request code carried by HttpError is what onSuccess and onError switch on to tell
        // these requests apart.
        HttpError error = new HttpError(REQUEST_COLLECT);
        userRequests.collectSongSheet(topicId, this, error);
    }

    /**
     * Tagged REQUEST_CANCEL_COLLECT, so onSuccess lowers the count and clears is_favorite when the
     * reply reports success.
     */
    public void cancelCollect(String topicId) {
        HttpError error = new HttpError(REQUEST_CANCEL_COLLECT);
        userRequests.cancelCollectSongSheet(topicId, this, error);
    }

    /**
     * Shows the cached first page, if any, at once, then always queues a network reload; a failing
     * cache read is only printed and the reload still runs.
     */
    public void loadRingtones() {
        RingtoneResponse responseTemp = null;
        try {
            responseTemp = new RingtoneRepository().loadCachedCategory(this, topicId, pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache replaces the rows only when it holds a ringtone list; its counts are
        // overwritten as soon as a first-page reply arrives.
        if (responseTemp != null && responseTemp.getRingtoneList() != null) {
            collectTimes = responseTemp.collect_times;
            shareTimes = responseTemp.share_times;
            ringtoneList.clear();
            ringtoneList.addAll(responseTemp.getRingtoneList());
            listView.setSelection(0);
        }
        refreshData();
    }

    public void refreshData() {
        // Used by loadRingtones and by event value 20; the dialog shown here is closed by
        // handleUiMessage, which dismisses it for every UI message.
        showLoading(this);
        postEmptyToWorker(257);
    }

    int collectTimes;
    int shareTimes;
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Every UI message closes the loading dialog first, error messages included.
        dismissLoading();
        switch (msg.what) {
            // 513 carries page one. A null or empty list leaves the current rows, such as cached
            // ones, in place; only a non-empty list replaces them.
            case 513:
                showIntro();
                List<Ringtone> ringtones = (List<Ringtone>) msg.obj;
                if (ringtones != null && ringtones.size() > 0) {
                    ringtoneList.clear();
                    ringtoneList.addAll(ringtones);
                    adapter.refreshFromPlayer();
                }
                // The empty view appears only when there are no rows and the header carries no
                // tag; it reads as no network when offline and as no data otherwise.
                if (adapter.getCount() <= 0 && headerView.getTag() == null) {
                    if (!ToolUtils.isNetworkAvailable(selfActivity)) showNoNetwork();
                    else {
                        showNoData();
                    }
                }
                try {
                    // When the intent gave no name, the reply's name becomes the title, the
                    // adapter text and the analytics label; an exception from a missing reply is
                    // caught and printed.
                    if (TextUtils.isEmpty(topicName) && !TextUtils.isEmpty(response.getName())) {
                        topicName = response.getName();
                        setTitleText(topicName);
                        adapter.setTexts(umengPlayId, topicName);
                        StatisticsUtil.onEventWithValue(this, "ringtone_topic_times", topicName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted to collectText, so the labels and the favorite icon use whatever
                // collectTimes, shareTimes and response hold when the runnable runs.
                collectText.post(new Runnable() {
                    @Override
                    public void run() {
                        collectText.setText("收藏 " + AppUtil.formatCount(collectTimes));
                        shareText.setText("分享 " + AppUtil.formatCount(shareTimes));
                        if (response != null && response.is_favorite == 1) {
                            collectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.song_sheet_cancel_collect, 0, 0, 0);
                        } else {
                            collectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.song_sheet_add_collect, 0, 0, 0);
                        }
                    }
                });
                listView.setProggressBarVisible(false);
                setTitleVisible(true);
                break;
            // 514 appends a later page and gives both the adapter's rows and ringtoneList to
            // RingPlayDataManager; with 20 or fewer rows in total the list jumps back to the top.
            case 514:
                showIntro();
                List<Ringtone> moreItems = (List<Ringtone>) msg.obj;
                if (moreItems != null && moreItems.size() > 0) {
                    ringtoneList.addAll(moreItems);
                    RingPlayDataManager.getInstance().setAppendList(adapter.getRingtones(),ringtoneList);
                }
                listView.setProggressBarVisible(false);
                if (adapter.getCount() <= pageSize) {
                    listView.setSelection(0);
                }
                adapter.refreshFromPlayer();
                if (adapter.getCount() <= 0 && headerView.getTag() == null) {
                    showNoNetwork();
                }
                if (adapter.getCount() > 0) {
                    showListView();
                }
                listView.setProggressBarVisible(false);
                setTitleVisible(true);
                break;
            // 515 to 518 only set the list's progress text (network failure, program error, parse
            // error, no more) and leave the rows untouched.
            case 515:
                listView.setProggressBarVisible("网络加载失败");
                break;
            case 518:
                listView.setProggressBarVisible("暂无更多");
                break;
            case 516:
                listView.setProggressBarVisible("程序异常");
                break;
            case 517:
                listView.setProggressBarVisible("数据解析异常");
                break;
            case 521:
                // 521 only chooses between the no-network view and the list, based on whether any
                // rows exist.
                if (adapter.getCount() <= 0 && headerView.getTag() == null) showNoNetwork();
                if (adapter.getCount() > 0) showListView();
                break;
        }
    }

    public void showIntro() {
        String intro = response.getIntro();
        // Both intro views are hidden when the reply has no intro; otherwise the text is shown and
        // observeIntroLayout decides the clamping once it is laid out.
        if (response == null || TextUtils.isEmpty(intro)) {
            introduceText.setVisibility(View.GONE);
            introduceMoreImage.setVisibility(View.GONE);
        } else {
            introduceText.setVisibility(View.VISIBLE);
            introduceText.setText(intro);
            observeIntroLayout();
        }
    }
    @Override
    protected void handleWorkerMessage(Message msg) {
        // Starts true for every message, so a message code other than 257 or 258 leaves it true.
        hasMorePages = true;
        switch (msg.what) {
            case 257:
                // 257 always restarts at page 1. A timeout, other IO error or JSON error is
                // reported to the UI as 515, 516 or 517, and any other exception is only printed.
                // In every failure case response keeps its previous value and, if non-null, is
                // still posted as 513.
                pageIndex = 1;
                try {
                    response = new RingtoneRepository().loadColorRingCategory(this, topicId, pageIndex, pageSize);
                } catch (ConnectTimeoutException e) {
                    postEmptyToUi(515);
                } catch (IOException e) {
                    postEmptyToUi(516);
                } catch (JSONException e) {
                    postEmptyToUi(517);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A nextpage that is empty, null or the literal text "null" marks this as the last
                // page.
                if (response != null && !TextUtils.isEmpty(response.getNextpage()) && !response.getNextpage().equals("null")) {
                    hasMorePages = true;
                } else {
                    hasMorePages = false;
                }
                if (response != null) {
                    collectTimes = response.collect_times;
                    shareTimes = response.share_times;
                    // The reply's image becomes the banner only when the intent gave none;
                    // showBanner routes its view changes through uiHandler.
                    if (TextUtils.isEmpty(bannerUrl) && !TextUtils.isEmpty(response.image)) {
                        bannerUrl = response.image;
                        showBanner();
                    }
                    super.postToUi(uiHandler.obtainMessage(513, response.getRingtoneList()));
                }
                break;
            case 258:
                // 258 uses a different loader and the pageIndex set by onLoadPage; response is
                // replaced only on success, so a failed page keeps the last good reply for the
                // intro and collect state.
                RingtoneResponse pageResponse = null;
                try {
                    pageResponse = new RingtoneRepository().loadCategoryDetails(this, topicId, pageIndex, pageSize);
                } catch (ConnectTimeoutException e) {
                    postEmptyToUi(515);
                } catch (IOException e) {
                    postEmptyToUi(516);
                } catch (JSONException e) {
                    postEmptyToUi(517);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pageResponse != null && !TextUtils.isEmpty(pageResponse.getNextpage()) && !pageResponse.getNextpage().equals("null")) {
                    hasMorePages = true;
                } else {
                    hasMorePages = false;
                }
                if (pageResponse != null) {
                    response = pageResponse;
                    postToUi(uiHandler.obtainMessage(514, response.getRingtoneList()));
                }
                break;
        }
    }

    public void initTopicInfo() {
        setTitleText(topicName);
        // Pushes "歌单-" plus the name onto the shared path stack; with a null topicName the pushed
        // text ends in "null". releaseResources pops it once, thanks to its destroyed guard.
        PathStack.getInstance().push("歌单-" + topicName);
        setBackButtonVisible(true);
        setHelpButtonVisible(false);
    }

    private void showListView() {
        noInternetLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showNoNetwork() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    private void showNoData() {
        // Reuses the no-network layout, swapping in a no-data image and message.
        noInternetLayout.setVisibility(View.VISIBLE);
        exceptionImage.setBackgroundResource(R.drawable.default_no_data);
        exceptionText.setText("暂无数据，请稍后重试");
    }


    @Override
    public void onLoadPage(int pageIndex, int pageSize) {
        // Offline, no page is requested and a toast shows the download-failed string instead.
        if (ToolUtils.isNetworkAvailable(this)) {
            listView.setProggressBarVisible(true);
            // 由已加载条数推算下一页页码
            this.pageIndex = adapter.getCount() / pageIndex + 1;
            // The parameter named pageIndex shadows the field; the computed this.pageIndex is
            // pushed back into the list view, and message 258 reads it on the worker side.
            listView.setPageIndex(this.pageIndex);
            postEmptyToWorker(258);
        } else {
            ToolUtils.showToast(KGTopicRingtoneActivity.this,getResources().getString(R.string.ringtone_download_failed));
        }
    }


    @Override
    public boolean hasMore() {
        // Needs a full last page and a nextpage from the server. Example with pageSize 20: 40 rows
        // give 40 % 20 = 0, so loading continues if hasMorePages is true, while 35 rows give 15
        // and loading stops. An empty list also gives 0.
        return adapter.getCount() % pageSize == 0 && hasMorePages;
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Both callbacks go to the list first so its own paging and header handling keep
            // working.
            listView.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // The child right after the header views is the first ringtone row; when it isn't laid
            // out, the title bar stays as it is.
            View firstView = view.getChildAt(listView.getHeaderViewsCount());
            if (firstView == null) return;

            // 列表滚过标题栏时切换为不透明标题栏
            int top = firstView.getTop() ;
            if (top < smallMargin + titleBarHeight) {

                setTitleBackgroundResource(R.color.white);
                setBackImageResource(R.drawable.ringtone_back);
                setTitleVisible(true);
                setTitleTextColor(Color.parseColor("#586a65"));
                setShadowVisible(true);
            } else if (top > smallMargin + titleBarHeight && firstVisibleItem == 0){

                // The translucent bar comes back only when the list is also at its first item; a
                // top exactly equal to the threshold matches neither branch and leaves the bar
                // unchanged.
                setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
                setBackImageResource(R.drawable.back);
                setTitleVisible(true);
                setTitleTextColor(Color.parseColor("#ffffff"));
                setShadowVisible(false);

            }
        }
    };

    private LinearLayout titleAlphaLayout;

    private void rotateArrow(View view, boolean isExpanded) {
        // Animates to an absolute angle over 200ms: 180 degrees when given true and 0 when given
        // false; onClick passes the flag before toggling it.
        ObjectAnimator ctrl = ObjectAnimator.ofFloat(view, "rotation", isExpanded ? 180f : 0f);
        ctrl.setInterpolator(new LinearInterpolator());
        ctrl.setDuration(200);
        ctrl.start();
    }

    private void observeIntroLayout() {
        // 前两次绘制时根据行数决定简介是否折叠
        introduceText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Each showIntro call adds another listener, and none is removed. They all share
                // preDrawCount, so the clamping is still decided only in the first two passes
                // overall; returning true lets every draw go on.
                ++preDrawCount;
                if (preDrawCount <= 2) {
                    if (introduceText.getLineCount() > 2) {
                        introduceMoreImage.setVisibility(View.VISIBLE);
                        introduceText.setMaxLines(2);
                        introExpanded = true;
                    } else {
                        introduceMoreImage.setVisibility(View.GONE);
                        // Short intros get up to 20 lines here, while expanding from the clamped
                        // state in onClick allows 30.
                        introduceText.setMaxLines(20);
                        introExpanded = false;
                    }
                }
                return true;
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.introduce:
            case R.id.introduce_more:
                // The text and the arrow share one handler: the arrow turns using the state before
                // the toggle, then the text switches between 30 lines and 2.
                rotateArrow(introduceMoreImage, introExpanded);
                if (introExpanded) {
                    introExpanded = false;
                    introduceText.setMaxLines(30);
                } else {
                    introExpanded = true;
                    introduceText.setMaxLines(2);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean consumed;
        // Volume keys are matched on the event's key code and everything else on keyCode. Each
        // volume press moves STREAM_MUSIC by one step, shows the system volume bar and consumes
        // the key.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume = currentVolume + 1;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
                consumed = true;
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume = currentVolume - 1;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
                consumed = true;
                break;
            }
            default:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Fragments on the back stack are popped first and the key consumed;
                        // otherwise the same is_start logic as the back button runs.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            FragmentSwitcher.popBackStack(getSupportFragmentManager());
                            return true;
                        }
                        final AppPreference prefs = AppPreference.getInstance();
                        boolean isStart = prefs.getBoolean("is_start", true);
                        if (isStart) {
                            finish();
                        } else {
                            prefs.putBoolean("is_start", true);
                            Intent intent = new Intent(this, KGMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    default:
                        // The back case has no break, so after finishing, the key also reaches
                        // this branch and goes to the parent activity or the base class, whose
                        // result is returned.
                        if (getParent() != null) {
                            consumed = getParent().onKeyDown(keyCode, event);
                        } else {
                            consumed = super.onKeyDown(keyCode, event);
                        }
                        break;
                }
                break;
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private boolean destroyed = false;
    boolean receiverRegistered;

    private void releaseResources() {
        // Called from onPause when finishing and again from onDestroy; the destroyed flag makes
        // the second call return at once, so the path stack is popped and the receiver
        // unregistered only once.
        if (destroyed) return;
        PathStack.getInstance().pop();
        dismissLoading();
        if (networkReceiver != null && receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
        EventHelper.unregister(this);
        if (adapter != null) {
            adapter.reset();
            adapter.dismissSettingDialog(this);
        }
        releasePlayback();
        destroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleans up as soon as the activity is finishing, before the next activity resumes, so
        // onDestroy later finds nothing left to do.
        if (isFinishing()) {
            releaseResources();
        }
    }

    private void showLoading(Context context) {
        // Built once with the first context given and then reused; it is shown only when not
        // already showing and not finishing, and an Error from show is printed and swallowed.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        try {
            if (!loadingDialog.isShowing() && this != null && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && this != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        // Event value 20 reloads the first page; other values are ignored. The subscription mode
        // delivers it on the main thread.
        switch (data.value) {
            case 20:
                refreshData();
                break;
        }
    }


    public void updatePlayback(boolean active, boolean animate) {
        // Tells the mini play bar whether to show and whether to animate; after releasePlayback
        // clears the controller this does nothing.
        if (playbackController != null) {
            playbackController.onPlaybackChanged(active, animate);
        }
    }

    public void releasePlayback() {
        if (playbackHost != null) {
            // Hides the bar without animation, releases and detaches the content manager, then
            // clears both fields so later updatePlayback calls do nothing.
            updatePlayback(false, false);
            playbackHost.release();
            playbackHost.detach((ViewGroup) getWindow().getDecorView(), playbackController);
        }
        if (playbackController != null) {
            playbackController = null;
            playbackHost = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hidden without animation when the activity stops and shown again, animated, on restart;
        // the first start is covered by initViews.
        updatePlayback(false, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        updatePlayback(true, true);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            // Reached only for changes the activity handles itself; the rows are rebound so they
            // redraw with the new configuration.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(String content, HttpError error) {
        switch (error.code) {
            // REQUEST_CONFIG replies are only logged.
            case REQUEST_CONFIG:
                Logger.logDebugTagged("debug", "开关配置---===>" + content);
                try {
                    if (!TextUtils.isEmpty(content)) {
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_COLLECT: {
                // The reply is parsed as a generic response, and state 1 means success: the count
                // rises by one, the topic is marked favorite, the icon switches to cancel and the
                // signed-in user's collect_count grows. Any message in the reply is toasted
                // whatever the state.
                RingBackMusicRespone respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(content, new TypeToken<RingBackMusicRespone<Object>>() {
                }.getType());
                if (respone != null) {
                    if (respone.getState() == 1) {
                        StatisticsUtil.onEvent(selfActivity, "V390_songdetails_collect");
                        collectTimes++;
                        if (response != null) {
                            response.is_favorite = 1;
                        }
                        collectText.setText("收藏 " + AppUtil.formatCount(collectTimes));
                        collectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.song_sheet_cancel_collect, 0, 0, 0);
                        if (KGRingApplication.getMyApplication().getUserData() != null) {
                            KGRingApplication.getMyApplication().getUserData().collect_count++;
                        }
                        StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V370_Collection_success", "歌单");

                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_VIDEO_RINGTONE_PLAYLIST_CLICK)
                                .setSongName(topicName)
                                .setFromSource(PathStack.getInstance().getPath())
                                .setReferrer("歌单")
                                .setIntVar2(topicId + "")
                                .setStringVar2("歌单页")
                                .setStyle("音频")
                                .setStringVar3("收藏成功"));
                    }
                    if (!TextUtils.isEmpty(respone.getMessage())) {
                        ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), respone.getMessage());
                    }
                }
                break;
            }
        case REQUEST_CANCEL_COLLECT: {
            // Cancel mirrors collect. The shown count drops only while above zero, so 0 stays 0,
            // and the label update is posted to collectText.
            RingBackMusicRespone respone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(content, new TypeToken<RingBackMusicRespone<Object>>() {
            }.getType());
            if (respone != null) {
                if (respone.getState() == 1) {
                    if(collectTimes>0){
                        collectTimes--;
                    }

                    if(response!=null) {
                        response.is_favorite = 0;
                    }
                    collectText.post(new Runnable() {
                        @Override
                        public void run() {
                            collectText.setText("收藏 " + AppUtil.formatCount(collectTimes));
                            collectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.song_sheet_add_collect, 0, 0, 0);
                        }
                    });

                    if (KGRingApplication.getMyApplication().getUserData() != null) {
                        KGRingApplication.getMyApplication().getUserData().collect_count--;
                    }
                    StatisticsUtil.onEvent(selfActivity, "V390_songdetails_collect_cancel");

                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_VIDEO_RINGTONE_PLAYLIST_CLICK)
                            .setSongName(topicName)
                            .setFromSource(PathStack.getInstance().getPath())
                            .setReferrer("歌单")
                            .setIntVar2(topicId + "")
                            .setStringVar2("歌单页")
                            .setStyle("音频")
                            .setStringVar3("取消收藏"));
                }

                if (!TextUtils.isEmpty(respone.getMessage())) {
                    ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), respone.getMessage());
                }

            }
            break;
        }
    }
}

    @Override
    public void onError(int code, String responseBody, HttpError error) {
        // Each of the three request codes shows the HTTP status through ErrorHandler; any other
        // code is ignored.
        switch (error.code) {
            case REQUEST_CONFIG:
                ErrorHandler.showError(code);
                break;
            case REQUEST_COLLECT:
                ErrorHandler.showError(code);
                break;
            case REQUEST_CANCEL_COLLECT:
                ErrorHandler.showError(code);
                break;

            default:
                break;
        }
    }
    CustomDialog confirmDialog;
    private void showCancelCollectDialog() {
        // Created once and reused. Confirming sends the cancel request and dismisses the dialog,
        // cancelling only dismisses it, and show is skipped while it is already visible.
        if (confirmDialog == null) {
            confirmDialog = DialogUtils.showDeleteDialog(this, "确定不再收藏此歌单么?", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onSubmit(View view) {
                    cancelCollect(String.valueOf(topicId));
                    confirmDialog.dismiss();
                }

                @Override
                public void onCancel(View view) {
                    confirmDialog.dismiss();
                }

                @Override
                public void onGetCode(View view) {

                }
            });
            DialogUtils.setCommonButtonTexts(confirmDialog, "不再收藏", "取消");
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }


}
