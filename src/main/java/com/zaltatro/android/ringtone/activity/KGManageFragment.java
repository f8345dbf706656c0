/*
 * Runs the "我的" tab: a list whose header shows the login state, the saved call, message,
 * notification and alarm ringtones, the colour-ring status, social and local counts, and entries
 * to the video, wallpaper, lock-screen and out-call settings. Setup happens in stages:
 * onCreateView inflates the root, onActivityCreated inflates the header and waits for the first
 * window layout, and only then does initViewsAfterLayout bind views, create requests, register
 * listeners and queue the first refreshes. Work is split between two message queues. Codes sent to
 * workerHandler are handled in onWorkerMessage, which reads preferences, the database and the
 * network and then sends the same code to handler. Codes sent to handler are handled in onMessage,
 * which updates the views. Broadcasts, EventHelper events and HTTP callbacks (onSuccess and
 * onError, keyed by HttpError.code) trigger further refreshes, and releaseResources undoes the
 * registrations.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.ViewBackgroundLoader;
import com.lanbetec.ktv.utils.SocialNavigator;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.OutCall.OutCallDbManager;
import com.zaltatro.android.ringtone.adapter.RingtoneManageAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneSettings;
import com.zaltatro.android.ringtone.collect.KGRingtoneDBFragment;
import com.zaltatro.android.ringtone.crbt.CrbtManager;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.fragment.BuyListFragment;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.message.NotificationHelper;
import com.zaltatro.android.ringtone.message.msgcenter.MessageCountManager;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneBeanCode;
import com.zaltatro.android.ringtone.model.TitleInfo;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.space.fans.UserAttentionFragment;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.SystemRingtoneHelper;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.RingtoneScanner;
import com.zaltatro.android.ringtone.video.fragment.UploadCenterFragment;
import com.zaltatro.android.ringtone.video.lockscreen.LockHistoryActivity;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.base.BaseCommonTitleFragment;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements ResponseListener<String> because the RequestFactory is built with this fragment, so
 * request results come back to onSuccess and onError. The request kind travels back in
 * HttpError.code, not in the response body.
 */
public class KGManageFragment extends BaseCommonTitleFragment implements HttpRequestHelper.ResponseListener<String> {

    private LayoutInflater layoutInflater;

    private int iconWidth;

    private int iconHeight;

    private View headView;

    private TextView titleText2;

    private View divider;

    /**
     * Set to true in onCreateView and never cleared. setUserVisibleHint reports the page-exposure
     * event only once it is true.
     */
    boolean viewCreated;

    private RingtoneManageAdapter adapter;

    private ListView listView;

    private TextView cardSelMemoText;

    private RelativeLayout callLayout;

    private RelativeLayout messageView;

    private RelativeLayout doubleSimLayout;

    private RelativeLayout notificationView;

    private RelativeLayout alarmView;

    private Button switchSimButton;

    private RelativeLayout colorManageLayout;

    TextView bindPhoneText;

    /**
     * The same list object is handed to the adapter and is then cleared and refilled from
     * R.array.manage_strings, one TitleInfo per string, in array order.
     */
    private ArrayList<TitleInfo> titleInfos = new ArrayList<TitleInfo>();

    private RequestFactory requestManager;

    private ContextRequests phoneCodeRequest;

    /**
     * 获取验证码
     */
    private final int sendCodeType = 3;
    /**
     * 验证验证码
     */
    private final int verifyCodeType = 4;

    /**
     * 绑定手机
     */
    private final int bindPhoneType = 5;

    /**
     * These request codes, together with the ones above, are matched against HttpError.code in
     * onSuccess and onError. outCallType is the code requestUserCounts sends, and its response
     * carries the user's counts rather than any out-call data.
     */
    private final int ringBackType = 7;

    private final int countsType = 8;

    private final int colorRingtoneType = 9;

    private final int outCallType = 10;

    private String pendingPhone;
    private String pendingCode;

    private LoadingDialog loadingDialog;
    private RelativeLayout ringBuyLayout;
    TextView nickNameText;
    TextView loginPhoneText;
    private RelativeLayout loginLayout;
    TextView loginPageText;
    private CustomDialog verifyDialog;
    private TextView resendText;
    /**
     * Read once in initViewsAfterLayout, where it decides whether the colour-ring row is shown,
     * and passed to the adapter. Later checks call ImsiUtils.getSimSetting again instead of
     * reading this field.
     */
    private String carrierType;
    RoundedImageView avatarImage;
    TextView msgRedNumText;
    TextView friendRedNumText;

    RelativeLayout myFriendLayout;

    RelativeLayout myWealthLayout;

    private RelativeLayout ringMessageLayout;

    ImageView redTipImage;

    ImageView backgroundImage;

    RelativeLayout systemClockLayout;

    TextView systemClockTime;

    View systemClockLine;

    TextView colorManageText;

    TextView videoSetText;

    TextView wallpaperSetText;

    TextView lockScreenSetText;

    TextView outCallSetText;

    TextView contactSetText;

    TextView kuCashText;

    TextView fansText;

    TextView followText;

    TextView localText;

    TextView uploadText;

    TextView contactRedNumText;

    TextView collectText;

    RelativeLayout msgLayout;
    /**
     * Refreshed from the application in refreshUserInfo and in events 16 and 56. The follow and
     * fans clicks refuse to open their pages while it is null.
     */
    private User.UserInfo userInfo;
    TextView ringBuyText;
    private boolean isGuest;

    /**
     * Handler codes chosen apart from the ringtone codes 1 to 4 and the worker codes 11 and 12.
     * Code 22 goes to handler to redraw the colour-ring text, and code 23 goes to workerHandler to
     * recount local ringtones.
     */
    private final int refreshColorMsg = 22;

    private final int refreshCountsMsg = 23;
    /**
     * Keeps registerStatusReceiver from registering statusReceiver twice. releaseResources checks
     * it before unregistering.
     */
    private boolean receiverRegistered;


    /**
     * The index is stored through the base class's setIndex; the tab position is not passed in any
     * other way.
     */
    public static KGManageFragment newInstance(int index) {
        KGManageFragment fragment = new KGManageFragment();
        fragment.setIndex(index);
        return fragment;
    }

    private Uri smsUri = Uri.parse("content://sms/");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;

        viewCreated = true;

        // With a null parent the layout's root layout parameters are not applied; the returned
        // view is stored in rootView for the deferred setup.
        rootView = inflater.inflate(R.layout.ringtone_activity_meanage, null);


        initViews(rootView);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the fragment is no longer attached, neither the header nor the deferred setup is
        // created, so every header field stays null.
        if (isAdded()) {
            headView = layoutInflater.inflate(R.layout.ringtone_manage_head, null);


            // These five texts are bound here, before the deferred setup, so refreshVideoSetting,
            // refreshWallpaperSetting, refreshLockScreenSetting and refreshOutCallText find them
            // already bound whenever they run.
            contactSetText = (TextView) headView.findViewById(R.id.contact_set_info);
            videoSetText = (TextView) headView.findViewById(R.id.video_set);
            wallpaperSetText = (TextView) headView.findViewById(R.id.wallpaper_set);
            lockScreenSetText = (TextView) headView.findViewById(R.id.lock_screen_set);
            outCallSetText = (TextView) headView.findViewById(R.id.out_call_set);


            initWhenLaidOut();
        }


    }

    /**
     * Does all binding and wiring once the window has been laid out. The order matters: the
     * requests exist before refreshUserInfo calls requestUserCounts, the receiver and the event
     * registration are active before any refresh, and every view the listeners and refresh methods
     * use is bound before refreshUserInfo and refreshColorManageText run at the end.
     */
    private void initViewsAfterLayout(View view) {

        requestManager = new RequestFactory(this);
        phoneCodeRequest = (ContextRequests) requestManager.createRequest(2);

        // requestUserCounts returns early while this is null, so no count request can leave before
        // this line.
        userInfoRequest = (UserRequests) requestManager.createRequest(1);

        // From here on, onEventMainThread receives events. releaseResources is the matching
        // unregistration.
        EventHelper.register(this);

        carrierType = ImsiUtils.getSettingImsiType(activity);

        ToolUtils.makeDirs(activity, StoragePaths.getRootPath());

        // Registering here, after the deferred layout, means broadcasts sent before the first
        // layout are not seen by this fragment.
        registerStatusReceiver();

        callLayout = (RelativeLayout) headView.findViewById(R.id.call_view);
        doubleSimLayout =(RelativeLayout) headView.findViewById(R.id.double_sim_sel_view_layout);

        bindPhoneText = (TextView) headView.findViewById(R.id.meanage_bind_phone);

        divider = headView.findViewById(R.id.divider1);

        switchSimButton = (Button) headView.findViewById(R.id.switch_sim_card_btn);
        switchSimButton.setOnClickListener(clickListener);
        cardSelMemoText = (TextView) headView.findViewById(R.id.card_sel_memo_txt);

        messageView = (RelativeLayout) headView.findViewById(R.id.message_view);

        notificationView = (RelativeLayout) headView.findViewById(R.id.notification_view);

        alarmView = (RelativeLayout) headView.findViewById(R.id.alarm_view);


        ringMessageLayout = (RelativeLayout) headView.findViewById(R.id.ring_message);

        msgRedNumText = (TextView) headView.findViewById(R.id.msg_red_num);

        friendRedNumText = (TextView) headView.findViewById(R.id.msg_friend_red_num);

        ringBuyLayout = (RelativeLayout) headView.findViewById(R.id.ring_buy);
        ringBuyText = (TextView) headView.findViewById(R.id.ring_buy_text);

        colorManageLayout = (RelativeLayout) headView.findViewById(R.id.color_manage);

        myFriendLayout = (RelativeLayout) headView.findViewById(R.id.ring_my_friend_rl);

        myWealthLayout = (RelativeLayout) headView.findViewById(R.id.manager_my_wealth_rl);
        redTipImage = (ImageView) headView.findViewById(R.id.red_tip);
        kuCashText = (TextView) headView.findViewById(R.id.my_ku_cash);

        backgroundImage = (ImageView) view.findViewById(R.id.background_images);

        systemClockLayout = (RelativeLayout) headView.findViewById(R.id.manager_system_clock);
        systemClockTime = (TextView) headView.findViewById(R.id.manager_system_clock_time);
        systemClockLine = headView.findViewById(R.id.manager_system_clock_line);

        colorManageText = (TextView) headView.findViewById(R.id.color_manage_select_music1);

        fansText = (TextView) headView.findViewById(R.id.user_fans);

        followText = (TextView) headView.findViewById(R.id.user_follow);

        localText = (TextView) headView.findViewById(R.id.ring_local);

        uploadText = (TextView) headView.findViewById(R.id.ring_upload);

        contactRedNumText = (TextView) headView.findViewById(R.id.msg_contact_red_num);

        collectText = (TextView) headView.findViewById(R.id.ring_collect_library);

        msgLayout = (RelativeLayout) headView.findViewById(R.id.msg_ll);
        // The system clock row starts hidden. refreshSystemClock writes the alarm text only while
        // the row is visible, so it has no effect here even though the row still gets a click
        // listener.
        systemClockLayout.setVisibility(View.GONE);
        systemClockLine.setVisibility(View.GONE);
        // The null and length checks guard all four comparisons. The colour-ring row is
        // shown for "cmm", "ctm", "unc" and "nonecard" and hidden for any other value.
        if (carrierType != null && carrierType.length() > 0 && (carrierType.equals("cmm") || carrierType.equals("ctm") || carrierType.equals("unc") || carrierType.equals("nonecard"))) {
            colorManageLayout.setVisibility(View.VISIBLE);
        } else {
            colorManageLayout.setVisibility(View.GONE);
        }

        ringBuyLayout.setOnClickListener(clickListener);
        colorManageLayout.setOnClickListener(clickListener);
        callLayout.setOnClickListener(clickListener);
        messageView.setOnClickListener(clickListener);
        notificationView.setOnClickListener(clickListener);
        alarmView.setOnClickListener(clickListener);
        ringMessageLayout.setOnClickListener(clickListener);
        myWealthLayout.setOnClickListener(clickListener);
        systemClockLayout.setOnClickListener(clickListener);


        listView = (ListView) view.findViewById(R.id.mListView);

        titleText2 = (TextView) view.findViewById(R.id.title);

        loginLayout = (RelativeLayout) headView.findViewById(R.id.meanage_login_content);
        loginPageText = (TextView) headView.findViewById(R.id.meanage_login_page);
        avatarImage = (RoundedImageView) headView.findViewById(R.id.meanage_login_imag);
        nickNameText = (TextView) headView.findViewById(R.id.meanage_login_nickName);
        loginPhoneText = (TextView) headView.findViewById(R.id.meanage_login_phone);

        // The adapter requires the host activity to be a KGMainActivity; the cast throws
        // ClassCastException in any other host. It receives handler so that it can send messages
        // that reach onMessage.
        adapter = new RingtoneManageAdapter(activity, (KGMainActivity) activity, titleInfos, carrierType, null);
        adapter.setHandler(handler);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions. Position 0 of the list is therefore the header.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);

        backButton.setVisibility(View.INVISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleText.setText("我的");
        String titles[] = getResources().getStringArray(R.array.manage_strings);
        // Clearing first keeps a repeated setup from appending a second copy of every title.
        titleInfos.clear();

        for (int i = 0; i < titles.length; i++) {
            TitleInfo titleInfo = new TitleInfo();
            titleInfo.setName(titles[i]);

            titleInfos.add(titleInfo);
        }


        // The SIM row is drawn before the worker runs. Codes 4, 2 and 3 fetch the default alarm,
        // message and notification ringtones, and colorRingtoneMsg fetches the colour ring. Code
        // 1, the call ringtone, is not queued here; scheduleRefresh in onResume sends all four.
        refreshSimCardView();
        workerHandler.sendEmptyMessage(4);
        workerHandler.sendEmptyMessage(2);
        workerHandler.sendEmptyMessage(3);
        workerHandler.sendEmptyMessage(colorRingtoneMsg);

        // Guests go to the check page (with a login statistic). Logged-in users go to the quit
        // page instead of their profile.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    StatisticsUtil.onEvent(activity, "V370_UGC_login_click");
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    PageNavigator.openQuitPage(activity, false);
                }
            }
        });
        // loginLayout and loginPageText behave the same. A guest is sent to the check page, and a
        // logged-in user opens their space page only when user data exists; otherwise the click
        // does nothing after the statistic.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_click", "我的tab");
                    if (KGRingApplication.getMyApplication().getUserData() != null) {
                        PageNavigator.openSpacePage(activity, KGRingApplication.getMyApplication().getUserData().getUser_id(), false);
                    }
                }
            }
        });
        loginPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_click", "我的tab");
                    if (KGRingApplication.getMyApplication().getUserData() != null) {
                        PageNavigator.openSpacePage(activity, KGRingApplication.getMyApplication().getUserData().getUser_id(), false);
                    }
                }
            }
        });
        // Only guests get a response here: the check page. For a logged-in user this listener does
        // nothing.
        myFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                }

            }
        });

        headView.findViewById(R.id.ring_collect_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    PageNavigator.openCollectionPage(activity, false);
                }
            }
        });

        // Opens the video ringtone list with the source label "我的-视频铃声-本地" and reports the click
        // with from-type "视频铃声".
        headView.findViewById(R.id.video_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.openVideoRingcenterListPage(activity, 2, "我的-视频铃声-本地");

                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PAGE_CALL_RINGTONE_CLICK).setFromType("视频铃声"));


            }
        });

        // Opens the same list as the video row but passes an extra page argument of 1, and records
        // a live-wallpaper statistic.
        headView.findViewById(R.id.wallpaper_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.openVideoRingcenterListWithPage(activity, 2, "我的-视频铃声-本地", 1);
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V443_mine_livewallpaper_click");

            }
        });

        headView.findViewById(R.id.lock_screen_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, LockHistoryActivity.class);
                activity.startActivity(intent);
            }
        });

        // Opens the contact list with from_type 1 after reporting the designated-contact click.
        headView.findViewById(R.id.video_ring_contact_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PAGE_DESIGNATED_CONTACT_CLICK));

                Intent intent = new Intent(getContext(), ContactListActivity.class);
                intent.putExtra("from_type", 1);
                getContext().startActivity(intent);
            }
        });

        // A logged-in user needs both a network connection and a loaded userInfo. If either is
        // missing, the download-failed toast is shown and nothing opens; otherwise the follow list
        // for userInfo's id is added.
        followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext()) || userInfo == null) {
                        showToastById(R.string.ringtone_download_failed);
                        return;
                    }
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_followlist_click");
                    UserAttentionFragment userAttentionFragment = UserAttentionFragment.newInstance(1, userInfo.getUser_id());
                    ((KGMainActivity) activity).addFragment(userAttentionFragment, true);
                }

            }
        });

        fansText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext()) || userInfo == null) {
                        showToastById(R.string.ringtone_download_failed);
                        return;
                    }

                    // Before the badge is cleared, a pending new-fans count above zero is
                    // broadcast as event 52 with that count as payload.
                    if (MessageCountManager.getInstance().newCount > 0) {
                        EventData event = new EventData(52);
                        event.payload = MessageCountManager.getInstance().newCount;
                        EventHelper.postEvent(event);
                    }

                    friendRedNumText.setVisibility(View.GONE);

                    NotificationHelper.clearFansNotice(getActivity());

                    SocialNavigator.openFansInvite(getActivity());

                }


            }
        });

        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(activity, 0, false, false);
                } else {
                    UploadCenterFragment userAttentionFragment = new UploadCenterFragment();
                    ((KGMainActivity) activity).addFragment(userAttentionFragment, true);
                }
            }
        });

        localText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The local-ringtone fragment is added only from the Runnable passed to
                // checkAndRequestStorage, so it depends on that helper granting storage access.
                RuntimePermissionHelper.checkAndRequestStorage(activity, new Runnable() {
                    @Override
                    public void run() {
                        //加载本地铃声页面
                        KGRingtoneDBFragment fragment = new KGRingtoneDBFragment();
                        ((KGMainActivity) activity).addFragment(fragment, true);
                    }
                });


            }
        });

        iconWidth = ToolUtils.dip2px(activity, 100);
        iconHeight = ToolUtils.dip2px(activity, 100);

        listView.setOnScrollListener(scrollListener);

        // Underlines the bind-phone link by setting the paint flag directly, and turns on
        // anti-aliasing for the underline.
        bindPhoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        bindPhoneText.getPaint().setAntiAlias(true);
        bindPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openCheckPageForLogin(activity, "我的", false);
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V443_mine_phonenum_click");
            }
        });

        // Runs last because it touches views bound above, such as the avatar, the login texts and
        // the SIM row.
        refreshUserInfo();
        refreshColorManageText();
    }


    /**
     * initViewsAfterLayout needs headView, which is inflated in onActivityCreated, so it is deferred to the
     * first global layout. The listener removes itself first so that later layouts never run the
     * setup again.
     */
    public void initWhenLaidOut() {
        // The listener sits on the activity's decor view, so the first layout anywhere in the
        // window fires it, not only this fragment's.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 视图绘制完毕后取消观察者
                        activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // rootView supplies the list, the background image and the floating title;
                        // everything else is looked up in headView.
                        initViewsAfterLayout(rootView);

                    }
                });
    }

    /**
     * 监听listview的滚动显示悬浮栏
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstItem, int visibleItemCount, int totalItemCount) {

            // titleHeight is how far the tracked child has scrolled above the list's top. It is
            // compared with the natural height of a freshly built row for firstItem. For example,
            // a top of -30 with a 60-pixel row gives 30 < 60, so the title hides. A top of -80
            // gives 80 > 60, so the title shows, but only when firstItem is 0. Exactly equal
            // values leave the title unchanged.
            View firstVisibleItemView = absListView.getChildAt(firstItem);

            if (firstVisibleItemView != null) {

                int titleHeight = -firstVisibleItemView.getTop();

                View listItemView = adapter.getView(firstItem, null, listView);

                if (listItemView != null) {
                    // A measure spec of 0 is UNSPECIFIED with size 0, so the row is measured at
                    // its natural height, unconstrained by the list.
                    listItemView.measure(0, 0);

                    int titleHeight2 = listItemView.getMeasuredHeight();
                    if (titleHeight < titleHeight2) {
                        titleText2.setVisibility(View.GONE);
                    } else if (titleHeight > titleHeight2 && firstItem == 0) {
                        titleText2.setVisibility(View.VISIBLE);
                    }
                }


            }

        }
    };


    /**
     * Shared by the header rows. Each case fills the intent, and the intent is started at the end
     * unless the case sets it to null or returns. Ringtone rows pass the Ringtone from their view
     * tag, which is null if onMessage never stored one.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            Ringtone selectRingtone = null;
            Bundle bundle = new Bundle();


            switch (view.getId()) {
                case R.id.ring_buy:
                    EventReporter.getInstance().report(
                            new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PURCHASED_RINGTONE_CLICK));
                    if (KGRingApplication.getMyApplication().isGuest()) {
                        PageNavigator.openCheckPage(activity, 0, false, false);
                    } else {
                        BuyListFragment buyListFragment = new BuyListFragment();
                        ((KGMainActivity) activity).addFragment(buyListFragment, true);
                    }
                    // The buy page is opened through addFragment, so the still-empty intent is
                    // discarded to keep it from being started below.
                    intent = null;

                    break;
                // Toggles the colour-ring SIM and redraws the row. Code 8 is posted only when the
                // two cards report different types. The toast reads the card number saved after
                // the switch, and the return skips the trailing startActivity.
                case R.id.switch_sim_card_btn:
                    //切换双卡
                    ImsiUtils.switchSim(activity);
                    refreshSimCardView();

                    if (!(ImsiUtils.getImsi0Type(activity).equals(ImsiUtils.getImsi1Type(activity)))) {
                        EventHelper.postCode(8);
                    }

                    String msgText = "彩铃设置已切换至卡" + RingtonePrefs.getLastSetSimCard(activity);

                    showToast(msgText);

                    return;
                // The detail intent is built first so that CrbtManager can keep it as the next
                // intent and open it after authorisation. The checks run in order: no phone
                // anywhere leads to the auth dialog; "unc" without a token or with the failure
                // flag leads to auth; "ctm" without a phone or token leads to auth; "cmm" opens
                // the order page instead. Any other case clears the failure flag and opens the
                // detail page.
                case R.id.color_manage:
                    StatisticsUtil.onEvent(activity, "V338_mine_admincoloringring_click");
                    intent.setClass(activity, ManageDetailActivity.class);
                    intent.putExtra("type", "type_color_ringtone");
                    intent.putExtra("defaultRingtoneData", colorRingtoneBean);
                    // For a logged-in user this reads getUserData().phone directly; only guests
                    // skip that read.
                    if ((KGRingApplication.getMyApplication().isGuest() ||
                            TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserData().phone)) && TextUtils.isEmpty(ToolUtils.getCrbtPhone(KGRingApplication.getMyApplication().getApplication()))) {
                        CrbtManager.getInstance().setNextIntent(intent);
                        CrbtManager.getInstance().showAuthDialog(activity, 1, "");
                        return;
                    }
                    String accessToken = CommonPrefs.getString(activity, "access_token");
                    if (ImsiUtils.getSimSetting(activity).equals("unc") && (TextUtils.isEmpty(accessToken) || (CommonPrefs.getBoolean(activity, "RINGTON_UNC_TOKEN_IS_FAILURE")))) {
                        CrbtManager.getInstance().setNextIntent(intent);
                        CrbtManager.getInstance().showAuthDialog(activity, 1, "");
                        return;
                    } else if (ImsiUtils.getSimSetting(activity).equals("ctm") && (TextUtils.isEmpty(ToolUtils.getCrbtPhone(activity)) ||
                            TextUtils.isEmpty(CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication()
                                    .getApplicationContext(), "ctm_crbt_token") + ""))
                    ) {
                        CrbtManager.getInstance().setNextIntent(intent);
                        CrbtManager.getInstance().showAuthDialog(activity, 1, "");
                        return;

                    } else if (ImsiUtils.getSimSetting(activity).equals("cmm")) {
                        PageNavigator.openRingtoneOrderPage(activity, false);
                        return;
                    } else {
                        // Reaching this branch resets the "unc" token-failure flag before the
                        // detail page opens.
                        CommonPrefs.saveBoolean(activity, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
                        intent.setClass(activity, ManageDetailActivity.class);
                        intent.putExtra("type", "type_color_ringtone");
                        intent.putExtra("defaultRingtoneData", colorRingtoneBean);

                        EventReporter.getInstance().report(
                                new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PAGE_COLOR_RING_CLICK));

                    }
                    break;
                case R.id.call_view:
                    // The call row reads its Ringtone from callLayout's own tag, while the
                    // message, notification and alarm rows read it from an inner TextView.
                    selectRingtone = (Ringtone) callLayout.getTag();

                    bundle.putSerializable("Ringtone", selectRingtone);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ManageDetailActivity.class);
                    intent.putExtra("type", "type_call");

                    EventReporter.getInstance().report(
                            new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PAGE_CALL_RINGTONE_CLICK).setFromType("来电铃声"));
                    StatisticsUtil.onEventWithValue(activity, "Manage_onClick", "call");
                    break;
                case R.id.message_view:
                    selectRingtone = (Ringtone) messageView.findViewById(R.id.select_music2).getTag();

                    bundle.putSerializable("Ringtone", selectRingtone);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ManageDetailActivity.class);
                    intent.putExtra("type", "type_message");

                    EventReporter.getInstance().report(
                            new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PAGE_CALL_RINGTONE_CLICK).setFromType("短信铃声"));
                    StatisticsUtil.onEventWithValue(activity, "Manage_onClick", "message");
                    break;
                case R.id.notification_view:
                    selectRingtone = (Ringtone) notificationView.findViewById(R.id.notification_select_music).getTag();

                    bundle.putSerializable("Ringtone", selectRingtone);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ManageDetailActivity.class);
                    intent.putExtra("type", "type_Notification");


                    EventReporter.getInstance().report(
                            new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PAGE_CALL_RINGTONE_CLICK).setFromType("通知铃声"));
                    StatisticsUtil.onEventWithValue(activity, "Manage_onClick", "notification");
                    break;
                case R.id.ring_message:
                    PageNavigator.openMessageListPage(getActivity(), false);
                    StatisticsUtil.onEvent(activity, "V385_mine_message_click");
                    intent = null;
                    break;
                case R.id.alarm_view:
                    selectRingtone = (Ringtone) alarmView.findViewById(R.id.select_music3).getTag();
                    bundle.putSerializable("Ringtone", selectRingtone);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ManageDetailActivity.class);
                    intent.putExtra("type", "type_Alarm");

                    EventReporter.getInstance().report(
                            new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PAGE_CALL_RINGTONE_CLICK).setFromType("闹钟铃声"));
                    StatisticsUtil.onEventWithValue(activity, "Manage_onClick", "alarm");
                    break;
                // The red tip is hidden on any click, including a guest's, before the login check.
                case R.id.manager_my_wealth_rl:
                    redTipImage.setVisibility(View.GONE);
                    if (KGRingApplication.getMyApplication().isGuest()) {
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V370_UGC_login_click");
                        PageNavigator.openCheckPage(activity, 0, false, false);
                        return;
                    } else {
                        intent.setClass(activity, MyWealthActivity.class);
                    }


                    break;
                case R.id.manager_system_clock:
                    StatisticsUtil.onEvent(activity, "V370_mine_setting_setalarm_click");
                    intent.setClass(activity, ColockTimerActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;

            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * 注册广播
     */
    public void registerStatusReceiver() {

        // Registers one receiver for seven actions. Any Exception or Error during setup is printed
        // and swallowed, so registration failure leaves receiverRegistered false.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.movecall.ring.single.manage_notify");
            intentFilter.addAction("com.zaltatro.android.movecall.single.manage_notifys");
            intentFilter.addAction("com.zaltatro.android.movecall.single.color_manage_state");

            intentFilter.addAction("com.zaltatro.android.movecall.single.manager_default_color_message");

            intentFilter.addAction("com.zaltatro.android.movecall.single.wallpaper_refresh");

            intentFilter.addAction("com.zaltatro.android.movecall.single.lock_refresh");

            intentFilter.addAction("com.zaltatro.android.movecall.single.out_call_receive_refresh");

            if (!receiverRegistered) {
                activity.registerReceiver(statusReceiver, intentFilter);
                receiverRegistered = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the actions registered above. The notify action only redraws the list. The notifys
     * action queues codes 4, 3, 1 and 2 so the worker re-reads all four default ringtones. The
     * default-colour action redraws the list. The wallpaper, lock and out-call actions refresh
     * their entries, each in its own way.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.zaltatro.android.movecall.ring.single.manage_notify")) {
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.zaltatro.android.movecall.single.manage_notifys")) {

                workerHandler.sendEmptyMessage(4);
                workerHandler.sendEmptyMessage(3);
                workerHandler.sendEmptyMessage(1);
                workerHandler.sendEmptyMessage(2);

            } else if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.manager_default_color_message")) {

                adapter.notifyDataSetChanged();
            } else if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.wallpaper_refresh")) {
                // The VideoShow from the broadcast is re-posted as event 85, which
                // onEventMainThread handles by calling refreshWallpaperSetting. The payload itself
                // is not read there.
                EventData eventData = new EventData(85);
                VideoShow videoShow = intent.getParcelableExtra("videoshow");
                eventData.payload = videoShow;
                EventHelper.postEvent(eventData);

            } else if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.lock_refresh")) {
                VideoShow videoShow = intent.getParcelableExtra("VIDEO_SHOW");
                if (videoShow != null) {
                    // A VideoShow with empty content is saved under the name "已设置". Without a
                    // VideoShow the saved name is left as it was, and the text is redrawn either
                    // way.
                    String videoName = !TextUtils.isEmpty(videoShow.content) ? videoShow.content : "已设置";
                    RingtoneGlobalPreferences.getInstance().putString(PrefKeys.lockScreenNameKey, videoName);
                }
                refreshLockScreenSetting();
            } else if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.out_call_receive_refresh")) {
                final MessageCountManager messageCountManager = MessageCountManager.getInstance();
                // Refreshes the message counts through MessageCountManager's staleness check
                // rather than directly.
                messageCountManager.refreshIfStale();

            }

        }
    };

    /**
     * Worker codes. Code 11 fetches the default colour ring, and code 12 recomputes the out-call
     * text.
     */
    private final int colorRingtoneMsg = 11;

    private final int outCallMsg = 12;

    /**
     * Redraws the login area from the application's current state. A logged-in user gets an
     * avatar, a blurred background, a name and phone, and the SIM row is shown only when no phone
     * is bound. A guest gets fixed placeholders and zero follow and fans counts. Both paths then
     * queue a local recount and ask for the server counts.
     */
    public void refreshUserInfo() {

        isGuest = KGRingApplication.getMyApplication().isGuest();
        userInfo = KGRingApplication.getMyApplication().getUserData();

        if (isGuest == false) {
            bindPhoneText.setVisibility(View.GONE);
            if (userInfo != null) {
                ImageLoader.loadUserAvatar(userInfo.getImage_url(), avatarImage);

                //模糊
                Glide.with(this).load(userInfo.getImage_url()).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new jp.wasabeef.glide.transformations.BlurTransformation(100))
                        .placeholder(R.drawable.blur_bg).into(backgroundImage);

                try {

                    // There are three display cases. With no nickname and no phone, the unbound
                    // text is written but the phone line is hidden, and the bind link shows. With
                    // no nickname but a phone, the decoded phone becomes the displayed name and
                    // the phone line is hidden. With a nickname, the phone line shows the decoded
                    // phone, or the unbound text plus the bind link.
                    if (TextUtils.isEmpty(userInfo.getNickname())) {

                        if (TextUtils.isEmpty(userInfo.phone_show)) {
                            loginPhoneText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.main_no_bound_phone));
                            bindPhoneText.setVisibility(View.VISIBLE);
                        } else {
                            nickNameText.setText(AccountCodec.decode(userInfo.phone_show));

                        }
                        loginPhoneText.setVisibility(View.GONE);
                    } else {
                        nickNameText.setText(userInfo.getNickname());
                        loginPhoneText.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(userInfo.phone_show)) {
                            loginPhoneText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.main_no_bound_phone));
                            bindPhoneText.setVisibility(View.VISIBLE);
                        } else {
                            loginPhoneText.setText(AccountCodec.decode(userInfo.phone_show));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                try {

                    // Without user data the only fallback is the saved login account, decoded. The
                    // name, avatar and background are left unchanged.
                    String phoneNumber = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "login_acount");

                    if (!StringUtils.isEmptyOrNull(phoneNumber)) {

                        loginPhoneText.setText(AccountCodec.decode(phoneNumber));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Binding a phone hides the dual-SIM chooser. Without one, refreshSimCardView decides
            // again from the SIM state.
            if (userInfo == null || TextUtils.isEmpty(userInfo.phone_show)) {
                refreshSimCardView();
            } else { //绑定手机后屏蔽双卡布局

                doubleSimLayout.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);


            }

            msgLayout.setVisibility(View.VISIBLE);

        } else {
            if (nickNameText != null) {
                nickNameText.setText("登录帐号");
            }
            // The guest-only resets sit inside the avatar null check, so they run only after
            // initViewsAfterLayout has set up the views.
            if (avatarImage != null) {
                avatarImage.setImageResource(R.drawable.mine_unlogin);
                ViewBackgroundLoader.loadBackgroundWithHandler(AppInfo.application, handler, backgroundImage, "", 0, 0, 0);
                loginPhoneText.setVisibility(View.GONE);
                kuCashText.setVisibility(View.GONE);
                refreshSimCardView();
            }

            msgLayout.setVisibility(View.VISIBLE);
            bindPhoneText.setVisibility(View.GONE);
            // Guests always see zero follows and fans, whatever the cached user data holds.
            setFollowCount(0);
            setFansCount(0);

        }

        // Both paths finish here. The worker recounts local ringtones, and requestUserCounts
        // either asks the server or, for guests, only refreshes the out-call text.
        workerHandler.sendEmptyMessage(refreshCountsMsg);
        requestUserCounts();
    }

    private View rootView;

    boolean userVisible;

    /**
     * 刷新双卡视图
     */
    private void refreshSimCardView() {
        if (ImsiUtils.isDoubleSim(activity)) {
            if (!(ImsiUtils.getImsi0Type(activity).equals(ImsiUtils.getImsi1Type(activity))) && TextUtils.isEmpty(ToolUtils.getCrbtPhone(KGRingApplication
                    .getMyApplication().getApplication()))) {
                doubleSimLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                StringBuilder cardSelName = new StringBuilder();

                if (RingtonePrefs.getLastSetSimCard(activity) == 1) {
                    cardSelName.append("卡1:");
                    cardSelName.append(ImsiUtils.getImsiType(activity));
                } else if (RingtonePrefs.getLastSetSimCard(activity) == 2) {
                    cardSelName.append("卡2:");
                    cardSelName.append(ImsiUtils.getImsiType(activity));
                }
                cardSelMemoText.setText(cardSelName.toString());

            } else {
                cardSelMemoText.setText("");
                doubleSimLayout.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);

            }

        } else {
            cardSelMemoText.setText("");
            doubleSimLayout.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * UI-side counterpart of onWorkerMessage for the same codes 1 to 4. Each shows the saved song
     * name only when its name is non-empty and its file still exists, and otherwise shows "未设置".
     */
    @Override
    protected void onMessage(Message message) {
        // Each ringtone case first checks that its row view is bound, so messages arriving before
        // the deferred setup are dropped without effect.
        super.onMessage(message);
        Ringtone selectedRingtone = null;

        switch (message.what) {
            case 1:

                selectedRingtone = RingtonePrefs.getCallRingtone(activity);
                if (null != callLayout) {
                    TextView selectedText1 = (TextView) callLayout.findViewById(R.id.select_music1);

                    if (null != selectedRingtone && null != selectedRingtone.getSong() && selectedRingtone.getSong().length() > 0 && null != selectedRingtone.getFilePath() && new File(selectedRingtone.getFilePath()).isFile()) {

                        selectedText1.setText(selectedRingtone.getSong());
                        // Only the call case tags its layout, with the single-argument setTag,
                        // which clickListener reads back. The other cases tag their inner
                        // TextView instead.
                        callLayout.setTag(selectedRingtone);
                    } else {
                        selectedText1.setText("未设置");
                    }
                }

                break;
            case 2: //消息铃声


                selectedRingtone = RingtonePrefs.getMessageRingtone(activity);

                if (messageView != null) {
                    TextView selectedText2 = (TextView) messageView.findViewById(R.id.select_music2);

                    if (null != selectedRingtone && null != selectedRingtone.getSong() && selectedRingtone.getSong().length() > 0 && null != selectedRingtone.getFilePath() && new File(selectedRingtone.getFilePath()).isFile()) {
                        selectedText2.setText(selectedRingtone.getSong());
                        selectedText2.setTag(selectedRingtone);
                    } else {
                        selectedText2.setText("未设置");
                    }
                }


                break;
            case 3: //通知铃声

                selectedRingtone = RingtonePrefs.getNotificationRingtone(activity);
                if (null != notificationView) {
                    TextView selectedText3 = (TextView) notificationView.findViewById(R.id.notification_select_music);

                    if (null != selectedRingtone && null != selectedRingtone.getSong() && selectedRingtone.getSong().length() > 0 && null != selectedRingtone.getFilePath() && new File(selectedRingtone.getFilePath()).isFile()) {
                        selectedText3.setText(selectedRingtone.getSong());
                        selectedText3.setTag(selectedRingtone);
                    } else {
                        selectedText3.setText("未设置");
                    }
                }


                break;
            case 4: //闹钟铃声


                selectedRingtone = RingtonePrefs.getAlarmRingtone(activity);
                if (null != alarmView) {
                    TextView selectedText4 = (TextView) alarmView.findViewById(R.id.select_music3);

                    if (null != selectedRingtone && null != selectedRingtone.getSong() && selectedRingtone.getSong().length() > 0 && null != selectedRingtone.getFilePath() && new File(selectedRingtone.getFilePath()).isFile()) {
                        selectedText4.setText(selectedRingtone.getSong());
                        selectedText4.setTag(selectedRingtone);
                    } else {
                        selectedText4.setText("未设置");
                    }
                }


                break;
            // Sent by onWorkerMessage after a colour-ring fetch, so the colour-ring text is
            // redrawn from the new colorRingtoneBean.
            case refreshColorMsg:

                refreshColorManageText();

                break;

            default:
                break;
        }
    }

    /**
     * Written by the worker fetch and by event 3, and passed as defaultRingtoneData to the
     * colour-ring detail page.
     */
    private OrderedColorRingtoneBean colorRingtoneBean;

    /**
     * Runs on the worker side of the queue pair. Code 11 fetches the default colour ring, code 12
     * recomputes the out-call text, and every other code looks up a default ringtone, upserts it
     * into the database, saves it to preferences and sends the same code to handler for display.
     * Code 23 first recounts local ringtones and then continues into that lookup with its own
     * code.
     */
    @Override
    protected void onWorkerMessage(Message message) {
        if (message.what == colorRingtoneMsg) {


            // The fetch runs only when the setting is not "cmm", is "ctm" only with a colour-ring
            // phone, and is "unc" only with a stored access token. For example, "ctm" with no
            // saved phone skips the fetch and the refresh; "cmm" never fetches, since its text
            // comes from preferences.
            if (!ImsiUtils.getSimSetting(activity).equalsIgnoreCase("cmm") &&
                    (!ImsiUtils.getSimSetting(activity).equalsIgnoreCase("ctm") ||
                            !TextUtils.isEmpty(ToolUtils.getCrbtPhone(activity))) &&
                    (!ImsiUtils.getSimSetting(activity).equalsIgnoreCase("unc") ||
                            !TextUtils.isEmpty("" + CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(),
                                    "access_token")))) {

                // The request is made with the phone parameters built for this context. A non-null
                // result is marked as the default colour ring and saved before the UI is told.
                colorRingtoneBean = new ColorRingtoneApi().getDefaultColorRingtone(activity, RequestHeaders.buildPhoneParams(activity));

                if (colorRingtoneBean != null) {
                    colorRingtoneBean.setIsDefaultColorRingtone(1);
                    RingtonePrefs.saveColorRingtone(activity, colorRingtoneBean);
                }


                // The refresh is sent even when the fetch returns null, so the text then falls
                // back to "没有设置彩铃状态".
                handler.sendEmptyMessage(refreshColorMsg);
            }

        } else if (message.what == outCallMsg) {
            refreshOutCallText();


        } else {
            if (message.what == refreshCountsMsg) {
                refreshLocalCount();
            }

            // Codes map to different lookups. Codes 1 and 4 pass their own value to
            // getDefaultRingtone; code 2 converts the system SMS ringtone URI; code 3 asks
            // getDefaultRingtone for type 2. Any other code is passed through unchanged, and the
            // save switch below does nothing for it.
            Ringtone ringtone;
            if (message.what == 1) {
                ringtone = RingtoneManageAdapter.getDefaultRingtone(message.what, activity);
            } else if (message.what == 2) {
                ringtone = RingtoneManageAdapter.ringtoneFromUri(SystemRingtoneHelper.getSystemSmsRingtone(activity), activity);
            } else if (message.what == 3) {
                ringtone = RingtoneManageAdapter.getDefaultRingtone(2, activity);
            } else if (message.what == 4) {
                ringtone = RingtoneManageAdapter.getDefaultRingtone(message.what, activity);
            } else {
                ringtone = RingtoneManageAdapter.getDefaultRingtone(message.what, activity);
            }
            if (ringtone != null) {
                // Marks the looked-up ringtone with type -1 before it is stored, so the stored
                // record carries that type.
                ringtone.setType(-1);
            }
            if (null != ringtone) {
                // Acts as an upsert: the status update runs first, and a record is inserted only
                // when no row was updated. The size is cast to int, and any database exception is
                // ignored so the preference save below still happens.
                try {
                    int count = RingtoneDao.updateSongStatus(activity, ringtone, (int) ringtone.getSize(), 1);
                    if (count == 0) {
                        RingtoneDao.insertSongRecord(activity, ringtone, (int) ringtone.getSize(), 1);
                    }

                } catch (Exception e) {
                }
                // Each code saves to its own preference slot and then sends the same code to
                // handler, where onMessage re-reads that slot and redraws the row. The call case
                // sends code 1 twice.
                switch (message.what) {
                    case 1:
                        RingtonePrefs.saveCallRingtone(activity, ringtone);
                        handler.sendEmptyMessage(1);
                        handler.sendEmptyMessage(message.what);
                        break;
                    case 2:
                        RingtonePrefs.saveMessageRingtone(activity, ringtone);
                        handler.sendEmptyMessage(message.what);
                        break;
                    case 3:
                        RingtonePrefs.saveNotificationRingtone(activity, ringtone);
                        handler.sendEmptyMessage(message.what);
                        break;
                    case 4:
                        RingtonePrefs.saveAlarmRingtone(activity, ringtone);
                        handler.sendEmptyMessage(message.what);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Released before the base class tears down, while activity is still usable for
        // unregisterReceiver.
        releaseResources();
        super.onDestroy();
    }

    /**
     * Can run twice, from onPause when the activity is finishing and again from onDestroy. Setting
     * statusReceiver to null after unregistering makes the second call skip it, and any Exception
     * or Error is printed rather than thrown.
     */
    private void releaseResources() {
        try {
            if (statusReceiver != null && receiverRegistered) {
                try {
                    activity.unregisterReceiver(statusReceiver);
                } catch (Exception e) {
                }
                statusReceiver = null;
            }
            EventHelper.unregister(this);
            if (requestManager != null) {
                requestManager.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Redraws counts from cached user data, then queues the four ringtone lookups. The
        // wallpaper text is forced to setting_no when live wallpapers are not supported.
        super.onResume();
        refreshCounts();
        String settingNo = KGRingApplication.getContext().getString(R.string.setting_no);
        scheduleRefresh();
        if (wallpaperSetText != null && !settingNo.equals(wallpaperSetText.getText()) && !AppUtil.isLiveWallpaperSupported()) {
            wallpaperSetText.setText(settingNo);
        }
    }

    /**
     * Removing each code before sending it with a 100 ms delay coalesces bursts. Three resumes
     * within 50 ms leave one pending lookup per ringtone, not three.
     */
    private void scheduleRefresh() {
        workerHandler.removeMessages(4);
        workerHandler.sendEmptyMessageDelayed(4, 100);
        workerHandler.removeMessages(3);
        workerHandler.sendEmptyMessageDelayed(3, 100);
        workerHandler.removeMessages(1);
        workerHandler.sendEmptyMessageDelayed(1, 100);
        workerHandler.removeMessages(2);
        workerHandler.sendEmptyMessageDelayed(2, 100);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the alarm text is refreshed when the fragment is shown or hidden; it still has no
        // effect while the clock row is hidden.
        refreshSystemClock();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Resources are released early only when the whole activity is finishing; an ordinary
        // pause keeps the receiver and the event registration.
        if (activity != null && activity.isFinishing()) {
            releaseResources();
        }
    }

    /**
     * Receives events on the main thread. Cases update the verify-code field, the login state, the
     * colour ring, the SIM row, the message, fans and contact badges, and the video, wallpaper,
     * lock-screen and local entries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 6:
                fillVerifyCode();
                break;

            case 19:
            case 20:
                // Events 19 and 20 both trigger a full redraw of the login area and counts.
                refreshUserInfo();

                break;
            case 3:
                try {

                    // The colour ring is taken from the application's cached default rather than
                    // fetched again.
                    colorRingtoneBean = KGRingApplication.getMyApplication().getmDefaultColorRingtoneBean();
                    refreshColorManageText();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 56:
                try {
                    userInfo = KGRingApplication.getMyApplication().getUserData();
                    loginPhoneText.setText(AccountCodec.decode(userInfo.phone_show));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 16:

                // Repeats only the SIM-row rule of refreshUserInfo: a guest or missing user data
                // re-evaluates the chooser, and anything else hides it.
                isGuest = KGRingApplication.getMyApplication().isGuest();
                userInfo = KGRingApplication.getMyApplication().getUserData();
                if (isGuest || userInfo == null) {
                    refreshSimCardView();
                } else {
                    doubleSimLayout.setVisibility(View.GONE);
                }
                break;

            case 40: {
                int messageNum;
                // The payload may arrive as a String or an Integer; a String is parsed with
                // Integer.parseInt.
                if (event.payload instanceof String) {
                    messageNum = Integer.parseInt(((String) event.payload));
                } else {
                    messageNum = (Integer) event.payload;
                }

                // A count of zero or less hides the badge and resets its text to "0", which case
                // 49 reads back as its starting value.
                if (messageNum <= 0) {
                    msgRedNumText.setVisibility(View.GONE);
                    msgRedNumText.post(new Runnable() {
                        @Override
                        public void run() {
                            msgRedNumText.setText("0");
                        }
                    });
                    return;
                }

                if (msgRedNumText.getVisibility() == View.GONE) {
                    msgRedNumText.setVisibility(View.VISIBLE);
                }

                final int count_ = messageNum;
                msgRedNumText.post(new Runnable() {
                    @Override
                    public void run() {
                        msgRedNumText.setText(count_ + "");
                    }
                });

                break;
            }


            case 49: {

                // Subtracts a read count from the number on the badge, treating empty or "null"
                // text as 0. With "5" on the badge, a payload of 3 leaves 2, a payload of 5 hides
                // it, and a payload of 7 changes nothing because it exceeds the shown count.
                final int shouldReadCount = (Integer) event.payload;
                String currentCount = msgRedNumText.getText().toString();

                if (TextUtils.isEmpty(currentCount) || "null".equals(currentCount)) {
                    currentCount = "0";
                }

                int msgCount = Integer.parseInt(currentCount);
                if (msgCount >= shouldReadCount) {
                    msgCount -= shouldReadCount;

                    int count = msgCount;
                    if (count <= 0) {
                        msgRedNumText.setVisibility(View.GONE);
                        msgRedNumText.post(new Runnable() {
                            @Override
                            public void run() {
                                msgRedNumText.setText("0");
                            }
                        });
                        return;
                    }

                    if (msgRedNumText.getVisibility() == View.GONE) {
                        msgRedNumText.setVisibility(View.VISIBLE);
                    }

                    final int count_ = count;
                    msgRedNumText.post(new Runnable() {
                        @Override
                        public void run() {
                            msgRedNumText.setText(count_ + "");
                        }
                    });
                }

                break;
            }

            // Only the badge's visibility changes here; its text is left as it was.
            case 51: {
                int newInviteNum = (Integer) event.payload;
                if (newInviteNum <= 0) {
                    friendRedNumText.setVisibility(View.GONE);
                    return;
                }

                if (friendRedNumText.getVisibility() == View.GONE) {
                    friendRedNumText.setVisibility(View.VISIBLE);
                }
                break;
            }


            case 88: {
                int newInviteNum = (Integer) event.payload;
                if (newInviteNum <= 0) {
                    contactRedNumText.setVisibility(View.GONE);
                    return;
                }

                if (contactRedNumText.getVisibility() == View.GONE) {
                    contactRedNumText.setVisibility(View.VISIBLE);
                }

                break;
            }

            case 73:
            case 80:
            case 84:
                refreshVideoSetting();
                break;

            case 85:
                refreshWallpaperSetting();
                break;

            case 87:
                // event.tag is placed in the label as it is, unlike refreshLocalCount, which
                // formats the number.
                localText.setText("本地(" + event.tag + ")");
                break;

            case 101:
            case 102:
                refreshLockScreenSetting();
                break;

            case 35: {
                Logger.logDebugTagged("mytest", "managefragemt推送-->" + KGRingApplication.isShowRedTip);
                // The red-tip state is kept in a static field on KGRingApplication as well as in
                // the view, and events 35 and 36 set and clear both.
                KGRingApplication.isShowRedTip = true;
                redTipImage.setVisibility(View.VISIBLE);
                break;
            }

            case 36: {
                Logger.logDebugTagged("mytest", "取消managefragemt推送-->" + KGRingApplication.isShowRedTip);
                KGRingApplication.isShowRedTip = false;
                redTipImage.setVisibility(View.GONE);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Shows setting_no when no live-wallpaper name is saved or the device cannot run live
     * wallpapers; otherwise it shows the saved name.
     */
    private void refreshWallpaperSetting() {
        String name = RingtoneGlobalPreferences.getInstance().getString(PrefKeys.liveWallpaperNameKey, "");
        if (TextUtils.isEmpty(name) || !AppUtil.isLiveWallpaperSupported()) {
            String settingNo = KGRingApplication.getContext().getString(R.string.setting_no);
            wallpaperSetText.setText(settingNo);
            return;
        }

        wallpaperSetText.setText(name);
    }

    private void refreshLockScreenSetting() {  //"com.zaltatro.android.movecall.single.lock_refresh"
        String name = RingtoneGlobalPreferences.getInstance().getString(PrefKeys.lockScreenNameKey, "");
        if (TextUtils.isEmpty(name)) {
            String settingNo = KGRingApplication.getContext().getString(R.string.setting_no);
            lockScreenSetText.setText(settingNo);
            return;
        }

        lockScreenSetText.setText(name);

    }

    /**
     * Besides redrawing the video name, it queues worker code 1, so the call ringtone is looked up
     * again and redrawn.
     */
    private void refreshVideoSetting() {
        String videoName = CommonPrefs.getString(getContext(), "video_name");
        if (TextUtils.isEmpty(videoName)) {
            String settingNo = KGRingApplication.getContext().getString(R.string.setting_no);
            videoSetText.setText(settingNo);
        } else {
            videoSetText.setText(videoName);
        }
        workerHandler.sendEmptyMessage(1);
    }

    /**
     * Pads a single digit with a leading zero for the alarm time: 7 gives "07" and 12 stays "12".
     */
    public String padTwoDigits(int num) {
        String temp = String.valueOf(num);
        if (num < 10) {
            temp = "0" + temp;
        }

        return temp;
    }

    private void refreshSystemClock() {
        // Writes nothing unless the clock views are bound and the row is visible. When enabled,
        // the text reads "开启   " followed by HH:MM; otherwise it reads "关闭".
        if (systemClockTime != null && systemClockLayout != null && systemClockLayout.getVisibility() == View.VISIBLE) {
            if (RingtoneSettings.isAlarmEnabled(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                systemClockTime.setText("开启   " + padTwoDigits(RingtoneSettings.getAlarmHour(activity)) + ":" + padTwoDigits(RingtoneSettings.getAlarmMinute(activity)));
            } else {
                systemClockTime.setText("关闭");
            }
        }
    }

    /**
     * Chooses the colour-ring text in order. Without a bound phone or colour-ring phone it shows
     * "未绑定手机状态". For "cmm" it shows the stored default-colour text. Otherwise it shows the fetched
     * ring's name, falling back to "没有设置彩铃状态" in both of the last two cases.
     */
    public void refreshColorManageText() {
        if (colorManageText != null) {
            if (KGRingApplication.getMyApplication().isGuest()) {
                if (TextUtils.isEmpty(ToolUtils.getCrbtPhone(activity))) {
                    colorManageText.setText("未绑定手机状态");
                    return;
                }
            } else if ((KGRingApplication.getMyApplication().getUserData() == null || TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserData().phone_show)) && TextUtils.isEmpty(ToolUtils.getCrbtPhone(activity))) {
                colorManageText.setText("未绑定手机状态");
                return;
            }

            if (ImsiUtils.getSimSetting(activity).equalsIgnoreCase("cmm")) {
                String cmmDefaultColorInfo = CommonPrefs.getStringOrDefault(KGRingApplication.getMyApplication().getApplication(),
                        PrefKeys.cmmDefaultColorRingKey, "");
                if (TextUtils.isEmpty(cmmDefaultColorInfo)) {
                    colorManageText.setText("没有设置彩铃状态");
                } else {
                    colorManageText.setText(cmmDefaultColorInfo);
                }
                return;
            }

            if (colorRingtoneBean != null && !TextUtils.isEmpty(colorRingtoneBean.getRingName())) {
                colorManageText.setText(colorRingtoneBean.getRingName());
            } else {
                colorManageText.setText("没有设置彩铃状态");
            }
        }
    }

    public void fillVerifyCode() {
        // Fills the code only while the verify dialog exists and is showing; otherwise the event
        // is ignored.
        if (verifyDialog == null || !verifyDialog.isShowing()) {
            return;
        }
        final View view = verifyDialog.getDialogView();
        if (view == null) {
            return;
        }
        final EditText CodeEdit = (EditText) view.findViewById(R.id.unc_phone_code);

        // Posting to the EditText runs focus and text after the current message, using the code
        // stored by RingtonePrefs.
        CodeEdit.post(new Runnable() {
            @Override
            public void run() {
                CodeEdit.requestFocus();
                CodeEdit.setText(RingtonePrefs.getSmsVerifyCode(activity));
            }
        });

    }


    /**
     * 设置验证码按钮样式
     */
    public void setCodeButtonState(final TextView textView, final boolean enabled) {
        if (enabled) { //取消倒计时
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setEnabled(true);
                }
            }, 50);
            textView.setText("获取验证码");
            textView.setTextColor(Color.parseColor("#333333"));
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
            }

        } else {
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setEnabled(false);
                }
            }, 50);
            countDownTimer.start();
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks. At 59,999 ms left, onTick shows "59重新获取"; when the
     * countdown ends, onFinish re-enables the resend text.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {

        @Override
        public void onTick(long millisUntilFinished) {

            if (resendText != null) {
                resendText.setText((int) (millisUntilFinished / 1000) + "重新获取");
            }
        }

        @Override
        public void onFinish() {
            //button处于可点击状态
            setCodeButtonState(resendText, true);

        }
    };

    @Override
    public void onSuccess(String body, HttpError error) {
        int requestCode = error.code;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (requestCode) {
            case sendCodeType:

                RingtoneBeanCode ringtoneBeanCode = null;
                ringtoneBeanCode = HttpRequestHelper.fromJson(body, RingtoneBeanCode.class);
                // The result codes choose the toast: "000000" shows "验证码已发送", "100021" shows
                // "验证码错误", any other code with a message shows that message, and a missing
                // response shows "获取验证码失败".
                if (ringtoneBeanCode != null && ringtoneBeanCode.getResCode() != null && "000000".equals(ringtoneBeanCode.getResCode())) {
                    ToastUtil.showToast(activity, "验证码已发送");
                } else if (ringtoneBeanCode != null && "100021".equals(ringtoneBeanCode.getResCode())) {
                    ToastUtil.showToast(activity, "验证码错误");
                } else if (ringtoneBeanCode != null && !TextUtils.isEmpty(ringtoneBeanCode.getResMsg())) {
                    ToastUtil.showToast(activity, ringtoneBeanCode.getResMsg());
                } else {
                    ToastUtil.showToast(activity, "获取验证码失败");
                }

                break;

            case bindPhoneType://绑定手机

                // The body is parsed twice: once into RingtoneBeanCode for the result code, and
                // once as raw JSON to read the token. The token is read only when the bean reports
                // isUseful, and it stays null if either step throws.
                RingtoneBeanCode ringtoneBeanCode1 = HttpRequestHelper.fromJson(body, RingtoneBeanCode.class);
                OrderedColorRingtoneBean colorRingtoneBean = new OrderedColorRingtoneBean();

                String accessToken = null;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("response");
                    String resCode = jsonObject.getString("resCode");
                    String resMsg = jsonObject.getString("resMsg");
                    String oldCode = jsonObject.getString("oldCode");


                    colorRingtoneBean.setResCode(resCode);
                    colorRingtoneBean.setResMsg(resMsg);
                    colorRingtoneBean.setOldCode(oldCode);

                    if (colorRingtoneBean.isUseful()) {
                        accessToken = jsonObject2.getJSONObject("token").getString("access_token");
                        colorRingtoneBean.setToken(accessToken);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.logDebugTagged("mytest", "code-->" + ringtoneBeanCode1.getResCode());
                // On "000000" the pending phone is saved under the current SIM setting ("unc" also
                // saves the access token), the pending code is saved, the dialog is closed and the
                // detail page opens. Any other code falls through to a toast chosen by network
                // availability.
                if (ringtoneBeanCode1.getResCode().equals("000000")) {

                    if (ImsiUtils.getSimSetting(activity).equals("cmm")) {
                        RingtonePrefs.setCmmPhoneNum(activity, pendingPhone);
                    } else if (ImsiUtils.getSimSetting(activity).equals("unc")) {
                        RingtonePrefs.setUncPhoneNum(activity, pendingPhone);
                        CommonPrefs.saveString(activity, "access_token", accessToken);
                    } else if (ImsiUtils.getSimSetting(activity).equals("ctm")) {
                        RingtonePrefs.setCtmPhoneNum(activity, pendingPhone);
                    }

                    RingtonePrefs.setCmmSmsCode(activity, pendingCode);


                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }


                    openColorRingtoneDetail();

                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!CommonUtils.isNetworkAvailable()) {
                            ToolUtils.showToast(activity, KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.error_not_network));
                        } else {
                            ToolUtils.showToast(activity, "验证码错误");
                        }

                    }
                });
                break;
            case ringBackType:
                RingtoneBeanCode ringBackCode = HttpRequestHelper.fromJson(body, RingtoneBeanCode.class);
                if (ringBackCode != null && ringBackCode.getResCode() != null && "000000".equals(ringBackCode.getResCode())) {
                    ToastUtil.showToast(activity, "验证码已发送");
                } else if (ringBackCode != null && "100021".equals(ringBackCode.getResCode())) {
                    ToastUtil.showToast(activity, "验证码错误");
                } else if (ringBackCode != null && !TextUtils.isEmpty(ringBackCode.getResMsg())) {
                    ToastUtil.showToast(activity, ringBackCode.getResMsg());
                } else {
                    ToastUtil.showToast(activity, "获取验证码失败");
                }
                break;
            case colorRingtoneType:
                // A Gson TypeToken is used because RingBackMusicRespone is generic. "000000"
                // stores the returned token for "unc" or "ctm", closes the dialog, opens the
                // detail page and posts code 4. "610002" shows the three-minute validity toast,
                // and a null response shows the connection-failure toast.
                RingBackMusicRespone ringBackMusicRespone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(body, new TypeToken<RingBackMusicRespone<Object>>() {
                }.getType());
                if (ringBackMusicRespone != null) {
                    if (ringBackMusicRespone.getResCode() != null && "000000".equals(ringBackMusicRespone.getResCode())) {

                        if (ImsiUtils.getSimSetting(activity).equals("unc")) {
                            RingtonePrefs.setUncPhoneNum(activity, pendingPhone);
                            CommonPrefs.saveString(activity, "access_token", ringBackMusicRespone.getTk());

                        } else if (ImsiUtils.getSimSetting(activity).equals("ctm")) {

                            CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                    "ctm_crbt_token", ringBackMusicRespone.getTk());


                        }
                        if (verifyDialog != null) {
                            verifyDialog.dismiss();
                        }

                        openColorRingtoneDetail();

                        EventHelper.postCode(4);

                    } else if (ringBackMusicRespone != null && ringBackMusicRespone.getResCode() != null
                            && "610002".equals(ringBackMusicRespone.getResCode())) {
                        ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "验证码3分钟内有效");
                    } else {
                        if (!TextUtils.isEmpty(ringBackMusicRespone.getResMsg())) {
                            showToast(ringBackMusicRespone.getResMsg());
                        }
                    }
                } else {
                    ToolUtils.showToastWithDuration(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "无法连接到服务器或网络", 0);
                }
                break;
            case outCallType:
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(body);

                    Logger.logDebugTagged("mytest", "oldCode:" + jsonObject.optString("oldCode") + ", resCode:" + jsonObject.getString("resCode"));

                    String resCode = jsonObject.getString("resCode");
                    String resMsg = jsonObject.getString("resMsg");

                    // The "response" value is read with getString and re-parsed. For a nested
                    // object, org.json's getString returns its JSON text, so both an object and a
                    // JSON string parse here.
                    if (!TextUtils.isEmpty(jsonObject.optString("response"))) {
                        JSONObject responseJson = new JSONObject(jsonObject.getString("response"));
                        // Each key that is present updates its view and the cached user data;
                        // missing keys leave both unchanged. The parse happens inside the try, so
                        // a malformed body only prints a stack trace.
                        if (responseJson.has("collect_count")) {
                            int collect_count = responseJson.optInt("collect_count");
                            setCollectCount(collect_count);

                            if (KGRingApplication.getMyApplication().getUserData() != null) {
                                KGRingApplication.getMyApplication().getUserData().collect_count = collect_count;
                            }

                        }

                        if (responseJson.has("diy_count")) {
                            int diy_count = responseJson.optInt("diy_count");
                            setUploadCount(diy_count);

                            if (KGRingApplication.getMyApplication().getUserData() != null) {
                                KGRingApplication.getMyApplication().getUserData().diy_count = diy_count;
                            }

                        }

                        if (responseJson.has("fans_count")) {
                            int fans_count = responseJson.optInt("fans_count");
                            setFansCount(fans_count);
                            if (KGRingApplication.getMyApplication().getUserData() != null) {
                                KGRingApplication.getMyApplication().getUserData().setFans_count(fans_count);
                            }

                        }
                        if (responseJson.has("notice_count")) {
                            int notice_count = responseJson.optInt("notice_count");
                            setFollowCount(notice_count);

                            if (KGRingApplication.getMyApplication().getUserData() != null) {
                                KGRingApplication.getMyApplication().getUserData().setNotice_count(notice_count);
                            }

                        }
                        if (responseJson.has("call_setting_count")) {
                            int call_setting_count = responseJson.optInt("call_setting_count");

                            if (KGRingApplication.getMyApplication().getUserData() != null) {
                                KGRingApplication.getMyApplication().getUserData().out_call_setting_count = call_setting_count;

                                // The out-call text is recomputed on the worker only when user
                                // data exists to hold the new count.
                                sendEmptyWorkerMessage(outCallMsg);
                            }

                        }

                        if (responseJson.has("ring_buy_count")) {

                            int ring_buy_count = responseJson.optInt("ring_buy_count");
                            setRingBuyCount(ring_buy_count);
                            if (KGRingApplication.getMyApplication().getUserData() != null) {
                                KGRingApplication.getMyApplication().getUserData().ring_buy_count = ring_buy_count;
                            }

                        }


                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Chooses the out-call label from the user's setting count (0 for guests) and the received
     * relation count. Received relations take priority: setting 3 and receive 0 gives "已设置3个",
     * receive 2 gives "收到2个" whatever the setting count, and 0 and 0 gives "未设置". The text is
     * posted to handler because the worker calls this method.
     */
    public void refreshOutCallText() {
        int callSettingCount = 0;
        if (!KGRingApplication.getMyApplication().isGuest()) {
            callSettingCount = KGRingApplication.getMyApplication().getUserData().out_call_setting_count;
        }
        int receiveCount = OutCallDbManager.getInstance().getRelationCount();

        final String nextValue;
        if (callSettingCount == 0 && receiveCount == 0) {
            nextValue = "未设置";
        } else if (callSettingCount > 0 && receiveCount == 0) {
            nextValue = "已设置" + callSettingCount + "个";
        } else if (receiveCount > 0) {
            nextValue = "收到" + receiveCount + "个";
        } else {
            nextValue = "未设置";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                outCallSetText.setText(nextValue);
            }
        });

    }

    @Override
    public void onError(int errorCode, String errorMessage, HttpError error) {
        // The same dismissal as in onSuccess runs first. A failed code request is passed to
        // ErrorHandler, and a failed bind shows a fixed toast on handler.
        int requestCode = error.code;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (requestCode) {
            case sendCodeType:
                ErrorHandler.showError(errorCode);

                break;
            case bindPhoneType:

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToolUtils.showToast(activity, "验证码错误！");
                    }
                });

                break;
            case colorRingtoneType:
                ErrorHandler.showError(errorCode);
            case ringBackType:
                ErrorHandler.showError(errorCode);

            default:
                break;
        }

    }

    /**
     * Reads the field colorRingtoneBean; the local of the same name in onSuccess's bind branch
     * does not change it.
     */
    public void openColorRingtoneDetail() {
        Intent intent = new Intent();
        intent.setClass(activity, ManageDetailActivity.class);
        intent.putExtra("type", "type_color_ringtone");
        intent.putExtra("defaultRingtoneData", colorRingtoneBean);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;
        // When the lifecycle is ready, becoming visible or hidden redraws the clock, video,
        // colour-ring, wallpaper and lock-screen entries and asks for fresh counts. The exposure
        // event is reported only after the view has been created.
        if (isLifecycleReady()) {
            if (!isGuest) {
            }
            refreshSystemClock();
            refreshVideoSetting();
            refreshColorManageText();
            requestUserCounts();
            workerHandler.sendEmptyMessage(refreshCountsMsg);
            refreshWallpaperSetting();
            refreshLockScreenSetting();

            if (viewCreated) {
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getContext(), TrackEvent.MINE_PAGE_EXPOSURE));

            }
        }
    }

    /**
     * Builds a two-part label: the formatted count in bold, dark grey, at 17 dp, then " 关注 " in
     * light grey at 14 dp. The second span starts where the first ends, so the styles do not
     * overlap. setFansCount does the same with " 粉丝 ".
     */
    public void setFollowCount(int follow_count) {
        if (followText != null) {
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append("" + NumberUtil.formatCount(follow_count));

            style.setSpan(new StyleSpan(Typeface.BOLD), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(0xFF333333), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(17, true), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int start = style.length();
            style.append(" 关注 ");

            style.setSpan(new ForegroundColorSpan(0xFFA0A0A0), start, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(14, true), start, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            followText.setText(style);

        }
    }

    public void setFansCount(int fans_count) {
        if (fansText != null) {
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append("" + NumberUtil.formatCount(fans_count));

            style.setSpan(new StyleSpan(Typeface.BOLD), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(0xFF333333), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(17, true), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int start = style.length();
            style.append(" 粉丝 ");

            style.setSpan(new ForegroundColorSpan(0xFFA0A0A0), start, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(14, true), start, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            fansText.setText(style);

        }
    }

    /**
     * Sums the ringtones counted by RingtoneDao (songs and downloads) and by RingtoneScanner. The
     * worker calls this method, so the label is set through localText.post, for example "本地(12)".
     */
    public void refreshLocalCount() {
        if (localText != null) {
            final int localTotalCount = RingtoneDao.getSongCount(KGRingApplication.getMyApplication().getApplication()) +
                    RingtoneDao.getDownloadedCount(KGRingApplication.getMyApplication().getApplication()) +
                    RingtoneScanner.countLocalRingtones(KGRingApplication.getMyApplication().getApplication());

            localText.post(new Runnable() {
                @Override
                public void run() {
                    localText.setText("本地(" + NumberUtil.formatCount(localTotalCount) + ")");
                }
            });
        }
    }

    private UserRequests userInfoRequest;

    /**
     * 初始化用户的各个count数据
     */
    private void requestUserCounts() {
        if (KGRingApplication.getMyApplication().isGuest()) {
            sendEmptyWorkerMessage(outCallMsg);
            return;
        }
        if (!isLifecycleReady() || userInfoRequest == null) {
            return;
        }

        HttpError error = new HttpError(outCallType);
        userInfoRequest.fetchUserCounts(this, error);
    }

    public void setUploadCount(int diy_count) {
        if (uploadText != null) {
            uploadText.setText("发布" + "(" + NumberUtil.formatCount(diy_count) + ")");

        }
    }

    public void setCollectCount(int collect_count) {
        if (collectText != null) {
            collectText.setText("收藏" + "(" + NumberUtil.formatCount(collect_count) + ")");

        }
    }

    /**
     * Clamps any negative cached count to 0 in the shared user data before showing it, so a later
     * read of the user data sees the clamped values too. Guests and missing user data leave the
     * labels as they are.
     */
    public void refreshCounts() {
        try {
            if (!KGRingApplication.getMyApplication().isGuest() && KGRingApplication.getMyApplication().getUserData() != null) {
                if (KGRingApplication.getMyApplication().getUserData().getNotice_count() < 0) {
                    KGRingApplication.getMyApplication().getUserData().setNotice_count(0);
                }
                if (KGRingApplication.getMyApplication().getUserData().getFans_count() < 0) {
                    KGRingApplication.getMyApplication().getUserData().setFans_count(0);
                }
                if (KGRingApplication.getMyApplication().getUserData().diy_count < 0) {
                    KGRingApplication.getMyApplication().getUserData().diy_count = 0;
                }
                if (KGRingApplication.getMyApplication().getUserData().collect_count < 0) {
                    KGRingApplication.getMyApplication().getUserData().collect_count = 0;
                }
                if (KGRingApplication.getMyApplication().getUserData().ring_buy_count < 0) {
                    KGRingApplication.getMyApplication().getUserData().ring_buy_count = 0;
                }

                setFollowCount(KGRingApplication.getMyApplication().getUserData().getNotice_count());
                setUploadCount(KGRingApplication.getMyApplication().getUserData().diy_count);
                setFansCount(KGRingApplication.getMyApplication().getUserData().getFans_count());
                setCollectCount(KGRingApplication.getMyApplication().getUserData().collect_count);

                setRingBuyCount(KGRingApplication.getMyApplication().getUserData().ring_buy_count);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRingBuyCount(int ring_buy_count) {
        if (ringBuyText != null) {
            ringBuyText.setText("已购铃声" + "(" + NumberUtil.formatCount(ring_buy_count) + ")");

        }
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
        // The first showing redraws the counts from cached user data, without waiting for the
        // server reply.
        refreshCounts();
    }


}
