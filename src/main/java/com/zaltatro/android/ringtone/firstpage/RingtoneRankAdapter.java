/*
 * Shows a ranked list of ringtones in a RecyclerView, one row per RankInfo, where each row can
 * open an action panel for playing, setting as call, SMS or alarm tone, commenting, cutting,
 * sharing and singing. Binding stores the row's RankInfo as the tag of every action view. onClick
 * reads that tag back, turns it into currentRingtone, drops clicks that come too fast and then
 * branches on the view id. Panel and playback state live on the RankInfo objects themselves
 * (isPannelOpen, isDownPannelOpen, loading), so every change is made on the list and then redrawn
 * through a notify or refresh. Download and setting progress comes back through
 * onRingtoneItemClick and syncRingtoneState, which find rows by ring id. setHandler and
 * setFragment should be called before the first set dialog opens, because ensureDialog copies both
 * only when it creates that dialog.
 */
package com.zaltatro.android.ringtone.firstpage;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.PlaybackRecyclerAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.buyRingtone.PayChecker;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.firstpage.recommend.RecommendFirstFragment;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.PostShareRingInfo;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.statistic.StatisticReporter;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.KtvHelper;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.RingtoneSetter;
import com.zaltatro.android.ringtone.util.ShareHelper;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.List;

/**
 * Besides being the list adapter, this class is the click listener for every row action view, the
 * RingtoneClickListener that receives download progress, and the HTTP response listener for the
 * share request that shareApi makes.
 */
public class RingtoneRankAdapter extends PlaybackRecyclerAdapter implements View.OnClickListener, RingtoneClickListener, HttpRequestHelper.ResponseListener<String> {
    private static final String TAG = RingtoneRankAdapter.class.getSimpleName();


    public final int TYPE_NORMAL = 1002;

    /**
     * Used as the HttpError code attached to the share request in shareToServer, so the response
     * callbacks can tell which request they belong to.
     */
    public final int REQUEST_SHARE = 2002;

    /**
     * 用于记录交互来源
     */
    public String ringtoneSource = "";

    /**
     * 用于记录首页的具体类别
     */
    public String positionTag = "";

    /**
     * Optional callback that is told the row position whenever a row's panel is opened; every call
     * site checks it for null first.
     */
    ItemActionListener swipeListener;

    /**
     * Set-ringtone dialog, created once by ensureDialog and reused for every later row.
     */
    public RingtoneSetDialog moreDialog;
    private Context context;
    /**
     * 页面传递过来的数据集
     */
    private final List<RankInfo> rankList;
    /**
     * Built with this adapter as the response listener, so replies to requests it creates come
     * back to onSuccess and onError here.
     */
    public RequestFactory downloadHelper;
    /**
     * Request object of kind 1 from downloadHelper, cast to UserRequests; shareToServer uses it to
     * post share info.
     */
    public UserRequests shareApi;
    //记录是否选择了设置来电
    private boolean isCallChecked;
    //记录是否选择了设置短信
    private boolean isSmsChecked;
    //记录是否选择了设置闹钟
    private boolean isAlarmChecked;

    //记录是否选择了通知
    private boolean isNotificationChecked;
    /**
     * Injected through setHandler; used to post download progress text and handed to moreDialog.
     * It stays null until set, and then progress text is skipped.
     */
    private Handler handler;

    /**
     * Host page; when it is a RecommendFirstFragment, that fragment's allRankInfos replaces
     * rankList as the playlist and as the list for the more dialog.
     */
    Object fragment;

    /**
     * Only onError touches these two views: it hides the progress bar and shows the status view.
     */
    ProgressBar progressBar;
    TextView statusView;

    /**
     * Reassigned from the clicked view's tag at the top of onClick for every id except more_btn,
     * before the debounce check, so a click that is dropped as too fast still replaces it.
     */
    private Ringtone currentRingtone;

    /**
     * item之前点击防抖动
     */
    private long lastClickTime;
    private final int CLICK_INTERVAL_MIN = 400;
    private final int REQUEST_DOWNLOAD = 401;


    private User.UserInfo userInfo;
    private float rotationDegree = 360f;
    private String pageTag = "";
    public String statisticTag = "";

    ObjectAnimator rotateAnimator;
    /**
     * Debounce window in milliseconds that onClick uses to ignore repeated taps.
     */
    private int clickIntervalMs = 500;
    /**
     * Read once from the application in the constructor; bindRingtoneItem and bindRingInfo both
     * branch on it.
     */
    int titleLineMode;//标题行数，0，1行 ，1,两行

    /**
     * Created on the first "more" click and afterwards only given the new ringtone through
     * updateRingtone.
     */
    private RingtoneMoreDialog settingDialog;

    /**
     * Keeps the caller's list object itself, so the caller can change its items and then notify
     * this adapter. getItemCount treats a null list as empty.
     */
    public RingtoneRankAdapter(List<RankInfo> rankList, Context context) {
        super(context);
        this.rankList = rankList;
        this.context = context;
        downloadHelper = new RequestFactory(this);
        shareApi = (UserRequests) downloadHelper.createRequest(1);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        // A single rotation animator shared by all rows; setLoadingVisible points it at whichever
        // loading view should spin.
        rotateAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.rotation);
        titleLineMode = KGRingApplication.getMyApplication().header_title_two_line;
    }


    /**
     * Lazy creation: the handler and fragment are copied into the dialog only at this moment, so a
     * later setHandler or setFragment never reaches a dialog that already exists.
     */
    private void ensureDialog() {
        if (moreDialog == null) {
            moreDialog = new RingtoneSetDialog(context);
            moreDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
                @Override
                public void onSetSuccess(View btn, Object tag) {
                    // The dialog returns the ringtone it set as the tag; syncing copies its new
                    // state onto the matching row.
                    syncRingtoneState((Ringtone) tag);
                }
            });
            if (handler != null) {
                moreDialog.setHandler(handler);
            }

            if (fragment != null) {
                moreDialog.setFromPage(fragment);
            }
        }


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createItemHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((ViewHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, which is the only type bindItem binds.
        return 1;

    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_rbt_adapter_item, parent, false);
        return new ViewHolder(v, viewType);
    }

    /**
     * Every action view is routed to this adapter's onClick, while the play button gets its own
     * PlayButtonClickListener created on each bind.
     */
    public void bindItem(ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            holder.rankInfo = rankList.get(position);
            holder.moreLayout.setOnClickListener(this);
            holder.lineFirstLayout.setOnClickListener(this);
            holder.callLayout.setOnClickListener(this);
            holder.smsLayout.setOnClickListener(this);
            holder.alarmLayout.setOnClickListener(this);
            holder.playerNormalView.setOnClickListener(new PlayButtonClickListener());
            holder.moreLayout.setOnClickListener(this);
            holder.rewardLayout.setOnClickListener(this);
            holder.settingLayout.setOnClickListener(this);
            holder.makeLayout.setOnClickListener(this);
            holder.shareLayout.setOnClickListener(this);
            holder.singLayout.setOnClickListener(this);
            bindRingtoneItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so an adapter made with null shows nothing instead of
        // throwing.
        return rankList == null ? 0 : rankList.size();
    }


    /**
     * Delegates to the base class so its recycling bookkeeping still runs, then only logs.
     */
    public void recycleItem(ViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }


    public void setSwipeListener(ItemActionListener swipeListener) {
        this.swipeListener = swipeListener;
    }



    @Override
    public void onSuccess(String requestTag, HttpError error) {

    }


    /**
     * Only HttpError code 1002 is handled: the error reason is passed to ErrorHandler, the loading
     * flag on the object in error.data is cleared, and the progress and status views are switched;
     * any exception on the way, such as from a view that is null, is printed and swallowed.
     */
    @Override
    public void onError(int errorCode, String result, HttpError error) {
        switch (error.code) {

            case 1002: {
                try {
                    ErrorHandler.handleError(errorCode);
                    Object tag = error.data;
                    resetLoadingFlag(tag);
                    progressBar.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

        }
    }

    /**
     * Clears isLoadingKtvData on whichever of the three known model types the tag is; any other
     * object, null included, is ignored, but the full redraw still happens.
     */
    private void resetLoadingFlag(Object tag) {
        if (tag instanceof Ringtone) {
            ((Ringtone) tag).isLoadingKtvData = false;
        } else if (tag instanceof RankInfo) {
            ((RankInfo) tag).isLoadingKtvData = false;
        } else if (tag instanceof ColorRingtoneBean) {
            ((ColorRingtoneBean) tag).isLoadingKtvData = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Example: isPannelOpen true and isDownPannelOpen false hide the divider, show the action row
     * and hide the status row; a closed panel hides both rows and shows the divider again.
     */
    public void setProgressVisibility(ViewHolder holder, boolean showPannel, boolean isShowProgress) {

        if (showPannel) {
            holder.dividerView.setVisibility(View.GONE);
            holder.lineSecondLayout.setVisibility(View.VISIBLE);
            if (isShowProgress) {
                holder.thirdItemView.setVisibility(View.VISIBLE);
            } else {
                holder.thirdItemView.setVisibility(View.GONE);
            }
        } else {
            holder.thirdItemView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.lineSecondLayout.setVisibility(View.GONE);
        }
    }


    public void setPositionTag(String positionTag) {
        this.positionTag = positionTag;
    }

    /**
     * Flow: read the tag, debounce, then dispatch on the view id. The play, call, SMS, alarm and
     * action cases assume the tag is a RankInfo set by bindRingtoneItem.
     */
    @Override
    public void onClick(View v) {
        RankInfo info = null;
        // more_btn carries its Integer position as its tag instead of a RankInfo, so it must not
        // go through this cast.
        if (v.getId() != R.id.more_btn) {
            info = (RankInfo) v.getTag();
            currentRingtone = RankInfo.toRintone(info);
        }

        // Math.abs keeps a clock that moved backwards from locking clicks out. Example: an
        // accepted click at 1000 ms and another at 1300 ms give 300, which is under 500, so the
        // second is dropped and lastClickTime stays 1000; a click at 1600 passes.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < clickIntervalMs) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {

            // A tap on the row's first line restarts playback unless this same ring id is already
            // the one playing and its state is 1 (playing) or 2 (loading); in that case the tap
            // only pauses or reopens the panel.
            case R.id.line_first_ll: {
                //点击的item不是正在播放或加载中的同一条数据时，重新播放
                if (!info.getRingId().equals(PlaybackServiceUtil.getPlayName()) || (info.getLoading() != 2 && info.getLoading() != 1)) {
                    PlaybackServiceUtil.pausePlayback();
                    //当前页面的数据放入播放系统
                    int clickIndex = rankList.indexOf(info);
                    if (fragment instanceof RecommendFirstFragment) {
                        if (!TextUtils.isEmpty(statisticTag)) {
                            setTexts("V360_hometab_recommendsong_playlist", statisticTag);
                            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V398_hometab_playlist_click", statisticTag);
                        }
                        RecommendFirstFragment firstFragment = (RecommendFirstFragment) fragment;

                        if (firstFragment != null) {
                            clickIndex = firstFragment.allRankInfos.indexOf(info);
                            // On the recommend page the whole allRankInfos list becomes the
                            // playlist, with empty primary and secondary texts.
                            RingPlayDataManager.getInstance().setRankPlaylist(firstFragment.allRankInfos, clickIndex, "", "");
                        } else
                            RingPlayDataManager.getInstance().setRankPlaylist(rankList, clickIndex, primaryText, secondaryText);
                    } else
                        RingPlayDataManager.getInstance().setRankPlaylist(rankList, clickIndex, primaryText, secondaryText);
                    //赋值当前播放对象的动画状态
                    resetAllLoading();
                    info.setLoading(2);
                    StatisticsUtil.onEventWithValue(context, "page_player_count", pageTag);
                    //实现手风琴效果
                    openPanelFor(info, v);
                    resetSource();
                    // Starts a RingtoneDownloadTask for the tapped ring id and type in the
                    // background.
                    RingtoneDownloadTask task = new RingtoneDownloadTask(info.getRingId(), context, info.getType());
                    task.start();
                    if (!TextUtils.isEmpty(positionTag)) {
                        // positionTag must hold a decimal integer when it is not empty, or
                        // parseInt throws NumberFormatException.
                        int positionTagInt = Integer.parseInt(positionTag);
                        StatisticReporter.reportCategoryView(context, positionTagInt);
                    }

                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(currentRingtone.kg_hash).
                            setMixId(currentRingtone.mixId).setSongName(currentRingtone.getSong()).setEventSource(Ringtone.getRingSource(currentRingtone)).
                            setFileSize("播放").
                            setFromSource(currentRingtone.fo).
                            setIntVar1(currentRingtone.getRingId()).setStringVar1(currentRingtone.getDiy_user_id() + ":").setStringVar2(currentRingtone.getDuration() + "").setStyle("音频"));

                } else {
                    //是同一条数据，且正在播放或加载中
                    if (info.getRingId().equals(PlaybackServiceUtil.getPlayName()) && (info.getLoading() == 2 || info.getLoading() == 1)) {
                        //暂停
                        if (info.isPannelOpen) {
                            // Pausing from the row also collapses both panels and marks the row 6,
                            // which updatePlayerState draws with the normal play icon.
                            PlaybackServiceUtil.pausePlayback();
                            info.isPannelOpen = false;
                            info.isDownPannelOpen = false;
                            resetAllLoading();
                            info.setLoading(6);
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(currentRingtone.kg_hash).
                                    setMixId(currentRingtone.mixId).setSongName(currentRingtone.getSong()).setEventSource(Ringtone.getRingSource(currentRingtone)).
                                    setFileSize("暂停播放").
                                    setFromSource(currentRingtone.fo).
                                    setIntVar1(currentRingtone.getRingId()).setStringVar1(currentRingtone.getDiy_user_id() + ":").setStringVar2(currentRingtone.getDuration() + "").setStyle("音频"));

                            //展开面板
                        } else {
                            // The same ring is still playing but its panel was closed, so the
                            // panel reopens without touching playback.
                            openPanelFor(info, v);


                        }
                        resetSource();
                    }

                }
            }
            break;

            case R.id.more_btn: {
                StatisticsUtil.onEvent(context, "V360_playlist_more_click");

                //切换点击条目的选中状态
                int position = (int) v.getTag();
                for (int i = 0; i < rankList.size(); i++) {
                    RankInfo mode = rankList.get(i);

                    if (i == position) {
                        // Closing the clicked row ends the loop with break, so rows after it keep
                        // whatever state they had.
                        if (mode.isPannelOpen) { //如果已经是打开状态，闭合
                            mode.isPannelOpen = false;
                            mode.isDownPannelOpen = false;
                            break;
                        } else {
                            mode.isPannelOpen = true;//打开
                            if (swipeListener != null) {
                                swipeListener.onItemClick(v, null, position);
                            }
                        }

                    } else {
                        mode.isPannelOpen = false;
                        mode.isDownPannelOpen = false;
                    }
                }
                refreshFromPlayer();
            }
            break;

            // Exactly one target flag is set before reportSetStatistic and fetchRingtone run, and
            // both read these flags, so the assignments must come first.
            case R.id.rb_call_ll: {
                isCallChecked = true;
                isSmsChecked = false;
                isAlarmChecked = false;
                isNotificationChecked = false;
                if (fragment instanceof RecommendFirstFragment) {
                    if (!TextUtils.isEmpty(statisticTag)) {
                        reportSetStatistic("V398_hometab_set_click", statisticTag);
                    }
                }
                fetchRingtone(currentRingtone);

            }
            break;
            case R.id.rb_sms_ll: {
                isCallChecked = false;
                isSmsChecked = true;
                isAlarmChecked = false;
                isNotificationChecked = false;
                if (fragment instanceof RecommendFirstFragment) {
                    if (!TextUtils.isEmpty(statisticTag)) {
                        reportSetStatistic("V398_hometab_set_click", statisticTag);
                    }
                }
                fetchRingtone(currentRingtone);

            }
            break;

            case R.id.rb_alarm_ll: {
                isCallChecked = false;
                isSmsChecked = false;
                isAlarmChecked = true;
                isNotificationChecked = false;
                if (fragment instanceof RecommendFirstFragment) {
                    if (!TextUtils.isEmpty(statisticTag)) {
                        reportSetStatistic("V398_hometab_set_click", statisticTag);
                    }
                }
                fetchRingtone(currentRingtone);
            }
            break;

            // The dialog gets the ringtone from this view's own tag. The rank list it receives
            // follows the same rule as the playlist: the fragment's full list on the recommend
            // page, rankList otherwise.
            case R.id.rb_more_ll: {
                RankInfo rankInfo = (RankInfo) v.getTag();
                Ringtone ringtone = RankInfo.toRintone(rankInfo);
                if (settingDialog == null) {
                    settingDialog = new RingtoneMoreDialog(context, ringtone);
                } else {
                    settingDialog.updateRingtone(ringtone);
                }
                if (fragment instanceof RecommendFirstFragment) {
                    RecommendFirstFragment fragment1 = (RecommendFirstFragment) fragment;
                    if (fragment1 != null) {
                        settingDialog.setRankList(fragment1.allRankInfos);
                    } else {
                        settingDialog.setRankList(rankList);
                    }

                }else{
                    settingDialog.setRankList(rankList);
                }


                StatisticsUtil.onEvent(context, "more_onClick");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("更多"));
                settingDialog.show();

            }
            break;

            case R.id.reward_ll: {
                if (currentRingtone != null) {
                    PageNavigator.openRingtoneDetailPage(context, currentRingtone, true);
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("评论"));
                break;
            }
            // The source label is written before the pay check so it travels with the ringtone. In
            // the callback the shared dialog is created if needed, given the ringtone and
            // statistics ids, and shown only when it is not already showing.
            case R.id.rb_setting_ll: {
                currentRingtone.source = "设铃声";
                PayChecker.checkAndPay(currentRingtone, context, new PayChecker.PayCallback() {
                    @Override
                    public void onResult(boolean result) {
                        ensureDialog();

                        moreDialog.setRingtone(currentRingtone);
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V410_setring_click", "首页");
                        currentRingtone.uMeng_setting_id = "V410_hometab_set_success";
                        currentRingtone.uMeng_setting_name = statisticTag;
                        if (!moreDialog.isShowing())
                            moreDialog.show();
                    }
                });
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设铃声"));

                break;
            }
            case R.id.rb_make_ll: {
                if (currentRingtone != null) {
                    PageNavigator.buyAndMakeRingtone(context, currentRingtone);
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("裁剪"));
                break;
            }
            // The share info is posted to the server first. Then a made ringtone that is not
            // uploaded goes to the upload flow (guests go to the check page first); an uploaded
            // one (subtype above 0) shows a "removed" toast when diy_flag is 2, otherwise the
            // share dialog; a non-made one with flag 0 shows the toast; anything else opens the
            // share dialog.
            case R.id.rb_share_ll: {
                Gson gson = new GsonBuilder().create();
                shareToServer(gson.toJson(buildShareInfo(currentRingtone)));
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("分享"));
                if (currentRingtone != null && currentRingtone.getIsMake() == 1 && currentRingtone.getIsUpload() != 1) {
                    currentRingtone.is_share = 1;
                    if (KGRingApplication.getMyApplication().isGuest()) {
                        // These casts require the adapter to have been built with an Activity as
                        // its context.
                        PageNavigator.openCheckPage((Activity) context, 0, false, false);
                    } else {
                        PageNavigator.openDiyToUploadWithRingtone((Activity) context, 1, currentRingtone, false);
                    }
                } else if (currentRingtone != null && currentRingtone.getSubtype() > 0) {// 表示这条铃声是上传的
                    if (currentRingtone != null && currentRingtone.getDiy_flag() == 2) {
                        ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "该铃声已下架");
                    } else {// 没有下架

                        StatisticsUtil.onEventWithValue((Activity) context, "V370_share_click", "铃声分享");

                        ShareHelper.getInstance().showRingtoneShareDialog(context, currentRingtone);
                    }

                } else if (currentRingtone != null && currentRingtone.getFlag() == 0 && currentRingtone.getIsMake() != 1) {
                    ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "该铃声已下架");
                } else {
                    StatisticsUtil.onEventWithValue((Activity) context, "V370_share_click", "铃声分享");

                    ShareHelper.getInstance().showRingtoneShareDialog(context, currentRingtone);
                }
                break;
            }
            case R.id.rb_sing_ll: {
                // Opens the sing page for the current ringtone's name; currentRingtone must not be
                // null here.
                KtvHelper.getInstance().gotoKtv(context, currentRingtone.getName());
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("我要唱"));
                break;
            }
        }
    }


    /**
     * The index of info is looked up again on every pass; if info is not in rankList, indexOf
     * returns -1 and every row ends up closed. The target row's lower panel is cleared in both
     * branches.
     */
    public void openPanelFor(RankInfo info, View v) {
        for (int i = 0; i < rankList.size(); i++) {
            RankInfo mode = rankList.get(i);
            int findItemIndex = rankList.indexOf(info);

            if (i == findItemIndex) {
                mode.isPannelOpen = true;//打开
                if (swipeListener != null) {
                    swipeListener.onItemClick(v, null, findItemIndex);
                }
                if (info.isPannelOpen) {
                    mode.isDownPannelOpen = false;
                } else {
                    if (mode.isDownPannelOpen) {
                        mode.isDownPannelOpen = false;
                    }
                }

            } else {
                mode.isPannelOpen = false;
                mode.isDownPannelOpen = false;
            }
        }
    }

    /**
     * Fills an empty fo field with the current PathStack path, changing the ringtone, then sends a
     * play or pause event whose from-source is always the current path.
     */
    public void reportPlayStatistic(boolean isPlay, Ringtone currentPlayingRingtone) {
        if (TextUtils.isEmpty(currentPlayingRingtone.fo)) {
            currentPlayingRingtone.fo = PathStack.getInstance().getPath();
        }
        if (isPlay) {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(currentPlayingRingtone.kg_hash).
                    setMixId(currentPlayingRingtone.mixId).setSongName(currentPlayingRingtone.getSong()).setEventSource(Ringtone.getRingSource(currentPlayingRingtone)).
                    setFileSize("播放").
                    setFromSource(PathStack.getInstance().getPath()).
                    setIntVar1(currentPlayingRingtone.getRingId()).setStringVar1(currentPlayingRingtone.getDiy_user_id() + ":").setStringVar2(currentPlayingRingtone.getDuration() + "").setStyle("音频"));
        } else {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(currentPlayingRingtone.kg_hash).
                    setMixId(currentPlayingRingtone.mixId).setSongName(currentPlayingRingtone.getSong()).setEventSource(Ringtone.getRingSource(currentPlayingRingtone)).
                    setFileSize("暂停播放").
                    setFromSource(PathStack.getInstance().getPath()).
                    setIntVar1(currentPlayingRingtone.getRingId()).setStringVar1(currentPlayingRingtone.getDiy_user_id() + ":").setStringVar2(currentPlayingRingtone.getDuration() + "").setStyle("音频"));
        }
    }

    /**
     * Every action view gets the same RankInfo as its tag so onClick can find the row, and
     * more_btn gets the Integer position instead.
     */
    private void bindRingtoneItem(ViewHolder holder, int position) {
        final RankInfo info = rankList.get(position);
        holder.lineSecondLayout.setVisibility(View.GONE);
        holder.moreBtnView.setOnClickListener(this);
        holder.moreBtnView.setTag(position);
        // The lower panel's visibility follows isDownPannelOpen, and it only shows while
        // isPannelOpen is true.
        setProgressVisibility(holder, info.isPannelOpen, info.isDownPannelOpen);
        holder.lineFirstLayout.setTag(info);
        holder.callLayout.setTag(info);
        holder.smsLayout.setTag(info);
        holder.alarmLayout.setTag(info);
        holder.moreLayout.setTag(info);
        holder.playerNormalView.setTag(info);
        holder.rewardLayout.setTag(info);
        holder.makeLayout.setTag(info);
        holder.settingLayout.setTag(info);
        holder.shareLayout.setTag(info);
        holder.singLayout.setTag(info);
        holder.position = position;
        // Uploaded ringtones (subtype above 0) show the comment button instead of the sing button,
        // labelled with the comment count.
        if (info.getSubtype() > 0) {
            holder.rewardLayout.setVisibility(View.VISIBLE);
            holder.singLayout.setVisibility(View.GONE);
            int countComment = info.getDiy().comment;
            if (countComment > 0) {
                // Integer division gives whole units of ten thousand: 25000 shows "2万", 9999 shows
                // "9999", and 0 or fewer shows the word "评论".
                if (countComment >= 10000) {
                    holder.rewardTextView.setText(countComment / 10000 + "万");
                } else {
                    int countrd = countComment / 10000;

                    if (countrd > 0) {
                        holder.rewardTextView.setText(countrd + "万");
                    } else {
                        holder.rewardTextView.setText("" + countComment);
                    }
                }
            } else {
                holder.rewardTextView.setText("评论");
            }
        } else {
            holder.rewardLayout.setVisibility(View.GONE);
            // For non-uploaded ringtones, only type 0 offers the sing button.
            if (info.getType() == 0) {
                holder.singLayout.setVisibility(View.VISIBLE);
            } else {
                holder.singLayout.setVisibility(View.GONE);
            }
        }

        // Only types 1, 2 and 3 get an enabled ringback button at full alpha; for other types it
        // is hidden, disabled and dimmed, so a recycled row does not keep a previous item's
        // settings.
        if (info.getType() == 1 || info.getType() == 2 || info.getType() == 3) {
            holder.ringbackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeListener != null) {
                        swipeListener.onItemClick(v, info, position);
                    }
                    if (fragment instanceof RecommendFirstFragment) {
                        if (!TextUtils.isEmpty(statisticTag)) {
                            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V410_hometab_set_coloring_click", statisticTag);
                        }

                    }
                }
            });
            holder.ringbackLayout.setEnabled(true);
            // View.setAlpha(float) exists only from API 11 on, hence the version check.
            if (Build.VERSION.SDK_INT > 11) {
                holder.colorTextView.setAlpha(1f);
            }
            // ImageView.setAlpha(int) takes 0 to 255, so 255 is fully opaque and 150 is dimmed.
            holder.colorRingImageView.setAlpha(255);
            holder.ringbackLayout.setVisibility(View.VISIBLE);
        } else {
            holder.ringbackLayout.setVisibility(View.GONE);
            holder.ringbackLayout.setEnabled(false);
            if (Build.VERSION.SDK_INT > 11) {
                holder.colorTextView.setAlpha(0f);
            }
            holder.colorRingImageView.setAlpha(150);
        }

        // Mode 1 lets the title wrap to two lines and hides the description; any other value keeps
        // the title on one line.
        if (titleLineMode == 1) {
            holder.titleView.setMaxLines(2);
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.titleView.setSingleLine(true);
        }
        bindRingInfo(holder, info, position);

        Logger.logDebugTagged("test", "position ==" + position);
        Logger.logDebugTagged("test", "ringinfo name " + info.getRingName() + "ringinfo.isDown" + info.isDownPannelOpen + "  status==   " + info.getStatus() + "  ");
        // The download and setting status line is drawn from a Ringtone converted from this row's
        // data.
        updateDownloadState(holder, RankInfo.toRintone(info));
    }

    /**
     * Avatar choice: an uploaded ringtone uses coverurl, falling back to the uploader's head URL
     * when it is empty or "0"; other ringtones use the image's head. An empty, "null" or "0"
     * result gets a default drawable chosen by subtype.
     */
    public void bindRingInfo(ViewHolder holder, RankInfo info, int postion) {
        holder.titleView.setText(info.getRingName());
        String singerImage = "";
        if (info.getDiy() != null && info.getSubtype() > 0) {
            singerImage = info.coverurl;
            if (TextUtils.isEmpty(singerImage) || singerImage.equals("0")) {
                singerImage = info.getDiy().getDiy_user_headurl();
            }
        } else if (info.getImage() != null) {
            singerImage = info.getImage().getHead();
        }
        //头像
        if (TextUtils.isEmpty(singerImage) || singerImage.equals("null") || singerImage.equals("0")) {//如果用户头像为空，显示默认头像
            if (info.getSubtype() > 0) {
                holder.singerImageView.setImageResource(R.drawable.user_novip);
            } else {
                holder.singerImageView.setImageResource(R.drawable.other_picture);
            }
        } else {
            ImageLoader.loadPicture(singerImage, holder.singerImageView);
        }

        // The uploader's nickname wins for uploaded rings; an empty or literal "null" singer name
        // shows "网友上传"; otherwise the singer name is shown.
        if (info.getSubtype() > 0 && !TextUtils.isEmpty(info.getDiy().getDiy_user_nickname())) {
            holder.memoView.setText(info.getDiy().getDiy_user_nickname());
        } else if (TextUtils.isEmpty(info.getSingerName()) || TextUtils.equals(info.getSingerName(), "null")) {
            holder.memoView.setText("网友上传");
        } else {
            holder.memoView.setText(info.getSingerName());

        }

        holder.playTimesView.setText(NumberUtil.formatCount(info.getPlaytimes()));

        // Duration is shown in seconds by adding "秒"; an empty duration leaves the view's earlier
        // text in place.
        if (!TextUtils.isEmpty(info.getDuration())) {
            holder.durationView.setText(info.getDuration() + "秒");
        }
        RingtoneIconHelper.setRankIcons(holder.crbtTagView, info);

        // Syncs this row's stored loading state with the player before choosing the play icon.
        updatePlayerState(context, info, holder.playerLoadingView, holder.playerNormalView, holder.titleView);

        // The description is shown only in one-line title mode and only when it is not empty.
        if (TextUtils.isEmpty(info.ringDesc)) {
            holder.descView.setVisibility(View.GONE);
        } else {
            if (titleLineMode == 0) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(info.ringDesc);
            }
        }
    }


    /** 铃声状态的实时更改 */
    @Override
    public void onRingtoneItemClick(View view, final Ringtone info, int status, final int progress) {
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (info != null) {
                for (int i = 0; i < rankList.size(); i++) {
                    final RankInfo allRankInfo = rankList.get(i);
                    if (allRankInfo.getRingId() != null && info.getId() != null) {
                        if (allRankInfo.getRingId().equals(info.getId())) {
                            allRankInfo.setStatus(status);
                            allRankInfo.progress = progress;


                            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                if (i - layoutManager.findFirstVisibleItemPosition() >= 0) {
                                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                                    // Only positions between the first and last visible items have
                                    // a live holder that can be updated in place.
                                    if (i >= firstVisibleItemPosition && i <= lastVisibleItemPosition) {
                                        RecyclerView.ViewHolder childView = recyclerView.findViewHolderForAdapterPosition(i);
                                        if (childView != null && childView instanceof ViewHolder) {
                                            final ViewHolder holder = (ViewHolder) childView;
                                            updateDownloadState(holder, info);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Maps the setting state to the status text: 1 shows "downloaded" only if the file exists on
     * disk, 4 posts the progress percent through handler (skipped when handler is null), 2 shows
     * the set targets, 6 and 7 show a network error, and 0 and 3 show the start tip; any other
     * value leaves the text unchanged.
     */
    private void updateDownloadState(final ViewHolder holder, final Ringtone ringtone) {
        if (ringtone.getmSettingState() == 1) {
            Logger.logDebugTagged("test", "ringinfo name " + ringtone.getSong() + "1111   state === " + ringtone.getmSettingState() + "  info.getFilePath  " + ringtone.getFilePath());
            String songPath = ringtone.getFilePath();
            if (!TextUtils.isEmpty(songPath)) {
                File file = new File(songPath);
                if (file.exists()) {
                    holder.statusTextView.setText("下载完毕");
                }
            }

        } else if (ringtone.getmSettingState() == 4) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.statusTextView.setText("正在下载铃声(" + ringtone.getProgress() + "%)");
                    }
                });
            }
        } else if (ringtone.getmSettingState() == 2) {
            Logger.logDebugTagged("test", "down normal songName == " + ringtone.getSong() + "   info.isCall" + ringtone.getCall() + "  info.issms  " + ringtone.getMessage() + "   info.getalarm " + ringtone.getAlarm());
            RingtoneSettingHelper.showSetStatus(holder.statusTextView, ringtone);//正常状态，依照设置来显示
        } else if (ringtone.getmSettingState() == 7) {
            holder.statusTextView.setText("网络异常,请重试");
        } else if (ringtone.getmSettingState() == 6) {
            holder.statusTextView.setText("网络异常,请重试");
        } else if (ringtone.getmSettingState() == 3 || ringtone.getmSettingState() == 0) {
            holder.statusTextView.setText(KGRingApplication.getMyApplication().getApplication().getString(R.string.download_ringtone_start_tips));
        }
    }


    /**
     * When nothing is playing, or something other than defaultSourceId is playing, the row's
     * loading state is overwritten: the player's state if this is the playing ring, 0 otherwise.
     * While defaultSourceId plays, the stored state is kept. State 2 shows the spinner, 1 shows
     * the playing icon and selects the title, and every other value shows the normal icon.
     */
    public void updatePlayerState(Context context, RankInfo ringtone, ImageView loadingView, ImageView bindPlayerView, TextView ringTitle) {
        ringTitle.setSelected(false);
        String playingRingId = getSourceId();
        int playingType = getSourceType();
        if (TextUtils.isEmpty(playingRingId) || !playingRingId.equals(defaultSourceId)) {
            if (!TextUtils.isEmpty(playingRingId) && playingRingId.equals(ringtone.getRingId())) {
                ringtone.setLoading(playingType);
            } else {
                ringtone.setLoading(0);
            }
        }
        if (ringtone.getLoading() == 0) {
            bindPlayerView.setImageResource(R.drawable.ringtone_player_normal);
            bindPlayerView.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        } else if (ringtone.getLoading() == 2) {
            bindPlayerView.setImageResource(R.drawable.ringtone_player_loading_bg);
            bindPlayerView.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, true);
        } else if (ringtone.getLoading() == 1) {
            bindPlayerView.setImageResource(R.drawable.ringtone_player_playing);
            bindPlayerView.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
            ringTitle.setSelected(true);
        } else if (ringtone.getLoading() == 6) {
            bindPlayerView.setImageResource(R.drawable.ringtone_player_normal);
            bindPlayerView.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        } else if (ringtone.getLoading() == 4) {
            bindPlayerView.setImageResource(R.drawable.ringtone_player_normal);
            bindPlayerView.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        } else if (ringtone.getLoading() == 5) {
            bindPlayerView.setImageResource(R.drawable.ringtone_player_normal);
            bindPlayerView.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        } else {
            bindPlayerView.setImageResource(R.drawable.ringtone_player_normal);
            bindPlayerView.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        }
    }

    /**
     * Starts the spin only when the view changes to visible, so a rebind does not restart it. On
     * hide it cancels the animator only if it targets this same view, because the one shared
     * animator may be spinning another row.
     */
    public void setLoadingVisible(ImageView loadingView, boolean visible) {
        if (visible) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
                if (rotateAnimator != null) {
                    rotateAnimator.setTarget(loadingView);
                    rotateAnimator.start();
                }
            }
        } else {
            loadingView.setVisibility(View.GONE);
            if (rotateAnimator != null && rotateAnimator.getTarget() != null && loadingView.equals(rotateAnimator.getTarget()) && rotateAnimator.isStarted()) {
                rotateAnimator.cancel();
            }
        }

    }

    /**
     * Applies the ringtone to the targets chosen by the flags, passing pageTag and 1. Of the
     * callbacks only onSuccess acts: it posts the row sync to RingtoneSetter.mainHandler so list
     * changes and redraws run there.
     */
    public void fetchRingtone(Ringtone ringtone) {
        RingtoneSetter.applyRingtone(context, ringtone, pageTag, 1, new DownloadCallback() {
            @Override
            public void onStart(Ringtone ringtone) {

            }

            @Override
            public void onProgress(Ringtone ringtone, int progress) {

            }

            @Override
            public void onDownloading(Ringtone ringtone, int progress, int size) {

            }

            @Override
            public void onPause(Ringtone ringtone, int progress, int size) {

            }

            @Override
            public void onFailure(Ringtone ringtone, int progress, Exception error) {

            }

            @Override
            public boolean onSuccess(final Ringtone ringtone, int progress) {
                RingtoneSetter.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncRingtoneState(ringtone);

                    }
                });
                return false;
            }
        }, isCallChecked, isSmsChecked, isAlarmChecked, false);
    }

    /**
     * Sends one event per chosen target, labelled 来电, 短信 or 闹钟; the notification flag is never
     * reported here.
     */
    public void reportSetStatistic(String key, String tag) {


        if (isCallChecked) {
            StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), key, tag, "来电");
        }
        if (isSmsChecked) {
            StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), key, tag, "短信");
        }
        if (isAlarmChecked) {
            StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), key, tag, "闹钟");
        }

    }

    /**
     * Copies status and call, SMS, alarm and notification flags from the given ringtone onto the
     * first row with the same id and opens its lower panel, then redraws and stops. Rows with a
     * null id, or a tag with a null id, are skipped.
     */
    private void syncRingtoneState(Ringtone tag) {
        int totalSize = rankList.size();
        for (int i = 0; i < totalSize; i++) {
            RankInfo info = rankList.get(i);
            if (tag.getId() != null && info.getRingId() != null) {
                if (tag.getId().equals(info.getRingId())) {
                    info.isDownPannelOpen = true;
                    info.setStatus(tag.getStatus());
                    info.setCall(tag.getCall());
                    info.setMessage(tag.getMessage());
                    info.setAlarm(tag.getAlarm());
                    info.setNotification(tag.getNotification());
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * Must come before the first set dialog is created, because ensureDialog copies the handler
     * only then.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setFragment(Object object) {
        this.fragment = object;
    }

    /**
     * Play button behaviour: when this row's ring id is the one the player has, state 1 or 2
     * pauses and anything else, 6 included, starts playback; a different ring always starts
     * playback. Each branch reports a play or pause event.
     */
    class PlayButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            RankInfo rankInfo = (RankInfo) v.getTag();
            Ringtone ringtone = RankInfo.toRintone(rankInfo);
            //点击的item与正在播放的是否是同一条数据
            if (rankInfo.getRingId().equals(PlaybackServiceUtil.getPlayName())) {
                //是同一条数据 是播放状态  点击后暂停
                if (PlaybackServiceUtil.getPlayIndex() == 1) {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    reportPlayStatistic(false, ringtone);
                    //是同一条数据 是暂停状态 点击后开始播放
                } else if (PlaybackServiceUtil.getPlayIndex() == 6) {
                    PlaybackServiceUtil.addRingtoneStats(ringtone, primaryText, secondaryText);
                    ringtone.setLoading(2);
                    reportPlayStatistic(true, ringtone);
                } else if (PlaybackServiceUtil.getPlayIndex() == 2) {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    reportPlayStatistic(false, ringtone);
                } else {
                    PlaybackServiceUtil.addRingtoneStats(ringtone, primaryText, secondaryText);
                    ringtone.setLoading(2);
                    reportPlayStatistic(true, ringtone);
                }
            } else {
                PlaybackServiceUtil.addRingtoneStats(ringtone, primaryText, secondaryText);
                ringtone.setLoading(2);
                reportPlayStatistic(true, ringtone);
            }
            resetSource();
        }
    }

    /**
     * Sets every row to state 0 so that only the row about to be marked shows loading or playing.
     */
    public void resetAllLoading() {
        for (RankInfo info : rankList) {
            info.setLoading(0);
        }
    }

    /**
     * Collapses both panels on every row, then refreshes the list.
     */
    public void closeAllPanels() {
        for (int i = 0; i < rankList.size(); i++) {
            RankInfo mode = rankList.get(i);
            mode.isPannelOpen = false;
            mode.isDownPannelOpen = false;

        }

        refreshFromPlayer();
    }

    /**
     * The JSON string is posted through shareApi with REQUEST_SHARE as the error code, and the
     * reply comes back to this adapter's listener methods.
     */
    public void shareToServer(String tag) {

        HttpError errorData = new HttpError(REQUEST_SHARE);
        shareApi.saveShareInfo(tag, this, errorData);
    }

    /**
     * Builds the share payload from the ringtone's name, singer, URL, type, id, image set and
     * uploader info, then adds a timestamp and token; a null ringtone gives null.
     */
    private PostShareRingInfo buildShareInfo(Ringtone currentRingtone) {

        if (currentRingtone == null)
            return null;

        PostShareRingInfo entity = new PostShareRingInfo();

        PostShareRingInfo.ShareBean shareInfo = new PostShareRingInfo.ShareBean();
        PostShareRingInfo.ShareBean.ImageBean imageInfo = new PostShareRingInfo.ShareBean.ImageBean();

        shareInfo.setDuration(String.valueOf(currentRingtone.getDuration()));
        shareInfo.setRingName(currentRingtone.getSong());
        shareInfo.setSingerName(currentRingtone.getSinger());

        shareInfo.setUrl(currentRingtone.getUrl());

        shareInfo.setType(currentRingtone.getType());
        shareInfo.setRingId(currentRingtone.getId());
        imageInfo.setBig(currentRingtone.getBig());
        imageInfo.setSmall(currentRingtone.getSmall());
        imageInfo.setHd(currentRingtone.getHd());
        imageInfo.setHead(currentRingtone.getHead());
        imageInfo.setName(currentRingtone.getName());
        imageInfo.setId(currentRingtone.getId());

        PostShareRingInfo.DiyBean diyInfo = new PostShareRingInfo.DiyBean();
        diyInfo.setImage_url(currentRingtone.getDiy_user_headurl());
        diyInfo.setNickname(currentRingtone.getDiy_user_nickname());
        diyInfo.setBackground_url(currentRingtone.getDiy_background_url());


        shareInfo.setImage(imageInfo);


        entity.setDiy(diyInfo);
        entity.setShare(shareInfo);
        entity.setTimestamp(System.currentTimeMillis() + "");

        // The token is the MD5 hex of a fixed prefix, the current time in milliseconds and a fixed
        // suffix. The time is read again here, so it can differ from the timestamp field.
        String token = SignUtils.md5Hex("RING_SHARE" + System.currentTimeMillis() + "SHARE_SIGN_SECRET");
        entity.setToken(token);
        return entity;
    }

    /**
     * Dismisses only when the dialog exists and the activity is given and not finishing.
     */
    public void dismissDialog(Activity activity) {
        if (moreDialog != null && activity != null && !activity.isFinishing()) {
            moreDialog.dismiss();
        }

    }


    /**
     * Holds the child views of one ringtone_rbt_adapter_item row, looked up once; rankInfo and
     * position are filled in during bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView titleView;
        public TextView playTimesView;
        public TextView durationView;
        public TextView memoView;
        public LinearLayout rewardLayout;
        public LinearLayout singLayout;
        public TextView rewardTextView;
        public ImageView rewardImageView;
        public TextView linksNumView;
        public RoundedImageView singerImageView;
        public ImageView rbtIndexView;
        public LinearLayout lineFirstLayout;
        public LinearLayout lineSecondLayout;
        public LinearLayout callLayout;
        public LinearLayout smsLayout;
        public LinearLayout alarmLayout;
        public LinearLayout moreLayout;
        public ImageView playerNormalView;
        public ImageView playerLoadingView;
        public LinearLayout ringbackLayout;
        public ImageView colorRingImageView;
        public TextView colorTextView;
        public TextView moreBtnView;

        public View dividerView;
        public TextView crbtTagView;
        public ImageView reviewedImageView;
        public TextView statusTextView;

        public View thirdItemView;
        public LinearLayout settingLayout;
        public LinearLayout makeLayout;
        public LinearLayout shareLayout;

        public TextView descView;

        public RankInfo rankInfo;
        public int position;

        /**
         * Each field is found by its id in the inflated row; the casts assume the layout uses
         * these widget types.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(R.id.ringtone_title);
            playTimesView = (TextView) view.findViewById(R.id.ringtone_times);
            durationView = (TextView) view.findViewById(R.id.ringtone_time);
            memoView = (TextView) view.findViewById(R.id.ringtone_memo);
            rewardLayout = (LinearLayout) view.findViewById(R.id.reward_ll);
            singLayout = (LinearLayout)view.findViewById(R.id.rb_sing_ll);
            rewardTextView = (TextView) view.findViewById(R.id.reward_tv);
            rewardImageView = (ImageView) view.findViewById(R.id.reward_rington_img);
            linksNumView = (TextView) view.findViewById(R.id.links_num);

            singerImageView = (RoundedImageView) view.findViewById(R.id.singer_img_url);
            rbtIndexView = (ImageView) view.findViewById(R.id.rbt_number_index_text);

            lineFirstLayout = (LinearLayout) view.findViewById(R.id.line_first_ll);
            lineSecondLayout = (LinearLayout) view.findViewById(R.id.line_second_ll);
            callLayout = (LinearLayout) view.findViewById(R.id.rb_call_ll);
            smsLayout = (LinearLayout) view.findViewById(R.id.rb_sms_ll);
            alarmLayout = (LinearLayout) view.findViewById(R.id.rb_alarm_ll);
            moreLayout = (LinearLayout) view.findViewById(R.id.rb_more_ll);

            playerNormalView = (ImageView) view.findViewById(R.id.img_player_normal);
            playerLoadingView = (ImageView) view.findViewById(R.id.img_player_loading);
            ringbackLayout = (LinearLayout) view.findViewById(R.id.rb_ringback_music_ll);

            colorRingImageView = (ImageView) view.findViewById(R.id.color_rington_img);
            colorTextView = (TextView) view.findViewById(R.id.color_tv);
            moreBtnView = (TextView) view.findViewById(R.id.more_btn);
            dividerView = view.findViewById(R.id.line);
            crbtTagView = (TextView) view.findViewById(R.id.img_song_state_crbt_tag);
            reviewedImageView = (ImageView) view.findViewById(R.id.ringtone_reviewed);
            statusTextView = (TextView) view.findViewById(R.id.ringtone_status_tv);

            thirdItemView = view.findViewById(R.id.ringtone_third_item);
            settingLayout = (LinearLayout) view.findViewById(R.id.rb_setting_ll);
            makeLayout = (LinearLayout) view.findViewById(R.id.rb_make_ll);
            shareLayout = (LinearLayout) view.findViewById(R.id.rb_share_ll);

            descView = (TextView) view.findViewById(R.id.ring_desc);


        }

        /**
         * Adds the title text to the default description, which helps when logging holders.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }

    }
}
