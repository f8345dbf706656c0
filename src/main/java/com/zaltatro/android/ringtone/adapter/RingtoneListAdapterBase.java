/*
 * Shared base for ringtone list adapters. It binds each row's child views into a ViewHolder and
 * routes the row buttons to one click handler, which turns taps into actions: the detail page,
 * paying and then the ringtone setting dialog, cutting, sharing and the sing page. The constructor
 * prepares the request factory, the UserRequests API used for share uploads, the setting dialog,
 * and the title-line mode read from the application. initHolder must run on a row before
 * setRingStateViews, because the latter uses the holder's views without null checks. Download
 * completion arrives through downloadListener, and status text is drawn by updateDownloadState;
 * both post their work to RingtoneSetter.mainHandler.
 */
package com.zaltatro.android.ringtone.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGTopicRingtoneActivity;
import com.zaltatro.android.ringtone.activity.SingerHomePageActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.buyRingtone.PayChecker;
import com.zaltatro.android.ringtone.crbt.CrbtComFragment;
import com.zaltatro.android.ringtone.crbt.KGColorClassifyFragment;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.firstpage.classify.TabSongtFragment;
import com.zaltatro.android.ringtone.firstpage.recommend.RecommendFirstFragment;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.PostShareRingInfo;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.search.AllRingtoneFragment;
import com.zaltatro.android.ringtone.search.ColorRingtoneFragment;
import com.zaltatro.android.ringtone.search.DiyFragment;
import com.zaltatro.android.ringtone.search.RingtoneFragment;
import com.zaltatro.android.ringtone.util.KtvHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtoneSetter;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.ShareHelper;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.File;

public abstract class RingtoneListAdapterBase extends PlaybackStateAdapter
        implements View.OnClickListener,HttpRequestHelper.ResponseListener<String>{

    /**
     * Page label passed to RingtoneSetter.applyRingtone by startDownload. It starts as an empty
     * string, and subclasses can set it.
     */
    protected String pageTag;
    /**
     * Host screen, typed Object because it can be a fragment or an activity. onClick's setting
     * branch picks the statistics ids from its runtime class, and a null host skips all of them.
     */
    public Object  parentFragment;
    public final int requestCode = 1002;
    /**
     * Time of the last accepted click, paired with clickIntervalMs as the minimum gap in
     * milliseconds. onClick drops clicks that come sooner than the gap.
     */
    private  long lastClickTime;
    private int clickIntervalMs = 500;
    /**
     * Ringtone targets that startDownload passes to RingtoneSetter.applyRingtone.
     */
    protected boolean isCallEnabled;
    protected boolean isSmsEnabled;
    protected boolean isAlarmEnabled;
    /**
     * Title mode, copied from the application once at construction. A value of 1 gives two-line
     * titles with the description hidden; 0 gives single-line titles with the description shown
     * when non-empty. Later changes to the application value are not seen by this adapter.
     */
    int titleTwoLine;
    /**
     * A single dialog reused across rows. Each setting click replaces its ringtone and shows it
     * only if it is not already showing.
     */
    public RingtoneSetDialog settingDialog;
    public UserRequests ringtoneApi;
    public RequestFactory requestHelper;

    public RingtoneListAdapterBase(Context context) {
        super(context);
        // The factory takes this adapter as its response listener, so the share-upload reply
        // returns here. The factory must exist before createRequest builds ringtoneApi.
        requestHelper = new RequestFactory(this);
        ringtoneApi = (UserRequests) requestHelper.createRequest(1);
        pageTag = "";
        if(settingDialog == null){
            settingDialog = new RingtoneSetDialog(this.context);
        }
        titleTwoLine = KGRingApplication.getMyApplication().header_title_two_line;
    }

    /**
     * Looks up every known child id. findViewById returns null for ids the inflated layout lacks,
     * so one holder type serves several row layouts, and each listener is set only when its view
     * exists. All listened views route to onClick, which reads the ringtone from the view's tag,
     * so each row must tag those views. extraImageView and extraTextView are not assigned here.
     */
    public void initHolder(ViewHolder holder, int position, View convertView, ViewGroup parent){
        holder.position = position;
        holder.titleView = (TextView) convertView.findViewById(R.id.ringtone_title);
        holder.timesView = (TextView) convertView.findViewById(R.id.ringtone_times);
        holder.timeView = (TextView) convertView.findViewById(R.id.ringtone_time);
        holder.memoView = (TextView) convertView.findViewById(R.id.ringtone_memo);
        holder.rewardLayout = (LinearLayout) convertView.findViewById(R.id.reward_ll);
        holder.rewardText = (TextView) convertView.findViewById(R.id.reward_tv);
        holder.rewardImage = (ImageView) convertView.findViewById(R.id.reward_rington_img);
        holder.linksNumView = (TextView) convertView.findViewById(R.id.links_num);
        if (holder.rewardLayout != null) {
            holder.rewardLayout.setOnClickListener(this);
        }

        holder.singerLayout = (LinearLayout) convertView.findViewById(R.id.rb_sing_ll);
        holder.singerImage = (RoundedImageView) convertView.findViewById(R.id.singer_img_url);
        holder.singerNameView = (TextView) convertView.findViewById(R.id.ringtone_singer_name);

        holder.firstLineLayout = (LinearLayout) convertView.findViewById(R.id.line_first_ll);
        if (holder.firstLineLayout != null) {
            holder.firstLineLayout.setOnClickListener(this);
        }

        holder.secondLineLayout = (LinearLayout) convertView.findViewById(R.id.line_second_ll);

        holder.callLayout = (LinearLayout) convertView.findViewById(R.id.rb_call_ll);
        if (holder.callLayout != null) {
            holder.callLayout.setOnClickListener(this);
        }
        holder.smsLayout = (LinearLayout) convertView.findViewById(R.id.rb_sms_ll);
        if (holder.smsLayout != null) {
            holder.smsLayout.setOnClickListener(this);
        }
        holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.rb_alarm_ll);
        if (holder.alarmLayout != null) {
            holder.alarmLayout.setOnClickListener(this);
        }
        holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.rb_more_ll);
        if (holder.moreLayout != null) {
            holder.moreLayout.setOnClickListener(this);
        }
        holder.playerNormalImage = (ImageView) convertView.findViewById(R.id.img_player_normal);
        holder.playerLoadingImage = (ImageView) convertView.findViewById(R.id.img_player_loading);

        holder.ringbackLayout = (LinearLayout) convertView.findViewById(R.id.rb_ringback_music_ll);

        holder.colorImage = (ImageView) convertView.findViewById(R.id.color_rington_img);
        holder.colorText = (TextView) convertView.findViewById(R.id.color_tv);
        holder.moreButton = (TextView) convertView.findViewById(R.id.more_btn);
        holder.lineView = convertView.findViewById(R.id.line);
        holder.crbtTagView = (TextView) convertView.findViewById(R.id.img_song_state_crbt_tag);

        holder.reviewedImage = (ImageView) convertView.findViewById(R.id.ringtone_reviewed);
        holder.statusText = (TextView) convertView.findViewById(R.id.ringtone_status_tv);

        holder.thirdItemView = convertView.findViewById(R.id.ringtone_third_item);
        holder.settingLayout = convertView.findViewById(R.id.rb_setting_ll);
        if (holder.settingLayout != null) {
            holder.settingLayout.setOnClickListener(this);
        }

        holder.makeLayout = (LinearLayout) convertView.findViewById(R.id.rb_make_ll);
        if (holder.makeLayout != null) {
            holder.makeLayout.setOnClickListener(this);
        }
        holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.rb_share_ll);
        if (holder.shareLayout != null) {
            holder.shareLayout.setOnClickListener(this);
        }
        holder.collectionView = convertView.findViewById(R.id.ringtone_collection);
        if (holder.collectionView != null) {
            holder.collectionView.setOnClickListener(this);
        }

        holder.ringDescView = (TextView) convertView.findViewById(R.id.ring_desc);
        // Title lines are adjusted only when both the title and description views exist. With
        // titleTwoLine 1 the description is hidden on this row, and setRingDesc leaves it hidden
        // because it only acts when titleTwoLine is 0.
        try {
            if (holder.titleView != null && holder.ringDescView != null) {
                if (titleTwoLine == 1) {
                    holder.titleView.setSingleLine(false);
                    holder.titleView.setMaxLines(2);
                    holder.ringDescView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setSingleLine(true);
                    holder.titleView.setMaxLines(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An expanded row hides the divider and shows the second row; the third row shows only when
     * isShowThirdItem is true. A collapsed row shows only the divider. lineView, secondLineLayout
     * and thirdItemView are used without null checks, so the row layout must contain all three.
     */
    public void setRingStateViews(ViewHolder viewHolder, boolean isDownPannelOpen, boolean isShowThirdItem) {
        if (isDownPannelOpen) {
            viewHolder.lineView.setVisibility(View.GONE);
            viewHolder.secondLineLayout.setVisibility(View.VISIBLE);
            if (isShowThirdItem) {
                viewHolder.thirdItemView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.thirdItemView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.thirdItemView.setVisibility(View.GONE);
            viewHolder.lineView.setVisibility(View.VISIBLE);
            viewHolder.secondLineLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Converts the tag into a Ringtone. RankInfo and ColorRingtoneBean go through their
        // toRintone converters, and any other tag or a null tag ends the click here, before the
        // debounce time is recorded.
        Ringtone ringtone = null;
        Object obj = v.getTag();
        if (obj != null) {
            if (obj instanceof Ringtone) {
                ringtone = (Ringtone) obj;
            } else if (obj instanceof RankInfo) {
                ringtone = RankInfo.toRintone((RankInfo) obj);
            } else if (obj instanceof ColorRingtoneBean) {
                ringtone = ColorRingtoneBean.toRintone((ColorRingtoneBean) obj);
            }
        }

        if(ringtone == null)
            return;

        // A click within 500 ms of the last accepted one is ignored, and Math.abs makes a
        // backwards clock jump count as a gap too. Example: a click accepted at 1000, then a click
        // at 1300 (gap 300) is dropped without updating lastClickTime, and one at 1550 (gap 550)
        // is accepted.
        if(Math.abs(System.currentTimeMillis()-lastClickTime)<clickIntervalMs){
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // Only the comment, setting, make, share and sing views act here. The call, SMS, alarm,
        // more, first-line and collection listeners set in initHolder land in default and do
        // nothing in this method.
        switch (v.getId()) {
            case R.id.reward_ll://评论
                if (ringtone != null) {
                    PageNavigator.openRingtoneDetailPage(context, ringtone, true);
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("评论"));
                break;
            case R.id.rb_setting_ll:
                // A made ringtone (getIsMake 1) is flagged with its panel open before payment.
                if (ringtone.getIsMake() == 1) {
                    ringtone.isDownPannelOpen = true;      //自制铃声
                }
                // source and the uMeng ids set below are fields on the same object that is handed
                // to the setting dialog.
                ringtone.source = "设铃声";
                final Ringtone info2 = ringtone;
                // The dialog opens from the PayChecker callback, so it appears only once
                // checkAndPay reports back. The callback does not read success and runs the same
                // steps whatever its value.
                PayChecker.checkAndPay(ringtone, context, new PayChecker.PayCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // The host's runtime class picks the success statistics id and, for most
                        // hosts, the label sent with V410_setring_click; primaryText and
                        // secondaryText are inherited fields. A SingerHomePageActivity host sets
                        // only the id and sends no click event, and a null host skips all
                        // statistics.
                        if (parentFragment != null) {
                            if (parentFragment instanceof AllRingtoneFragment || parentFragment instanceof ColorRingtoneFragment ||
                                    parentFragment instanceof DiyFragment || parentFragment instanceof RingtoneFragment) {
                                if (parentFragment instanceof ColorRingtoneFragment) {      //彩铃Tab
                                    info2.uMeng_setting_id = "V410_search_coloring_set_call_success";
                                } else if (parentFragment instanceof DiyFragment) {//自制Tab
                                    info2.uMeng_setting_id = "V410_search_diy_set_call_success";
                                } else if (parentFragment instanceof RingtoneFragment) {//铃声Tab
                                    info2.uMeng_setting_id = "V410_search_ring_set_call_success";
                                } else if (parentFragment instanceof AllRingtoneFragment) { //全部Tab
                                    info2.uMeng_setting_id = "V410_search_all_set_call_success";
                                }

                                StatisticsUtil.onEventWithValue(KGRingApplication.
                                                getMyApplication().getApplication().getApplicationContext(),
                                        "V410_setring_click", "搜索");
                            } else if (parentFragment instanceof CrbtComFragment || parentFragment instanceof KGColorClassifyFragment) {//彩铃Tab
                                info2.uMeng_setting_id = "V410_coloring_tab_set_success";
                                info2.uMeng_setting_name = secondaryText;
                                StatisticsUtil.onEventWithValue(KGRingApplication.
                                                getMyApplication().getApplication().getApplicationContext(),
                                        "V410_setring_click", "彩铃Tab");
                            } else if (parentFragment instanceof RecommendFirstFragment) {//首页
                                info2.uMeng_setting_id = "V410_hometab_set_success";
                                info2.uMeng_setting_name = secondaryText;
                                StatisticsUtil.onEventWithValue(KGRingApplication.
                                                getMyApplication().getApplication().getApplicationContext(),
                                        "V410_setring_click", "首页");
                            } else if (parentFragment instanceof KGTopicRingtoneActivity) {//歌单
                                // Only a playlist opened with the chart marker in primaryText gets
                                // a success id and name; other playlists send just the click
                                // event.
                                if (!TextUtils.isEmpty(primaryText) && primaryText.equals("V360_hometab_chart_playlist")) {//排行榜
                                    info2.uMeng_setting_id = "V410_hometab_chart_set_success";
                                    info2.uMeng_setting_name = secondaryText;
                                }
                                StatisticsUtil.onEventWithValue(KGRingApplication.
                                                getMyApplication().getApplication().getApplicationContext(),
                                        "V410_setring_click", "歌单");
                            } else if (parentFragment instanceof SingerHomePageActivity){//歌手单曲
                                info2.uMeng_setting_id = "V443_singerpage_setring";

                            } else {
                                if (parentFragment instanceof TabSongtFragment) {//歌曲分类
                                    info2.uMeng_setting_id = "V410_hometab_classifysong_set_success";
                                    info2.uMeng_setting_name = secondaryText;
                                }
                                StatisticsUtil.onEventWithValue(KGRingApplication.
                                                getMyApplication().getApplication().getApplicationContext(),
                                        "V410_setring_click", "其他");
                            }
                        }

                        //设铃声
                        if(settingDialog == null){
                            settingDialog = new RingtoneSetDialog(context);
                            settingDialog.setRingtone(info2);
                        }else{
                            settingDialog.setRingtone(info2);
                        }
                        // The isShowing check keeps a second show call off a dialog already on
                        // screen, while setRingtone above has still replaced its ringtone.
                        if(!settingDialog.isShowing()){
                            settingDialog.show();
                        }
                    }
                });

                // The menu-click event is reported whatever the payment outcome, without waiting
                // for the callback's result.
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设铃声"));
                break;
            case R.id.rb_make_ll://制作

                PageNavigator.buyAndMakeRingtone(context,ringtone);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("裁剪"));
                break;
            case R.id.rb_share_ll://Share
                // The share record is serialised to JSON and uploaded before the takedown checks
                // below, so a taken-down ringtone is still uploaded and its event reported.
                String data = new GsonBuilder().create().toJson(buildShareInfo(ringtone));
                Logger.logDebugTagged("debug", "分享上传-->" + data);
                uploadShare(data);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("分享"));
                // A made ringtone not yet uploaded (getIsUpload not 1) is marked is_share 1 and
                // routed to the upload page, with guests sent to the check page instead. context
                // must be an Activity here, because it is cast.
                if (ringtone != null && ringtone.getIsMake() == 1 &&
                        ringtone.getIsUpload() != 1) {       //自制铃声
                    ringtone.is_share = 1;
                    if(KGRingApplication.getMyApplication().isGuest()){//游客登录
                        PageNavigator.openCheckPage((Activity) context, 0, false, false);
                    }else{
                        PageNavigator.openDiyToUploadWithRingtone((Activity) context, 1, ringtone, false);
                    }
                } else {
                    // Takedown checks differ by kind. With subtype above 0 the ringtone counts as
                    // taken down when diy_flag is 2; otherwise it counts as taken down when flag
                    // is 0 and it is not self-made. A taken-down ringtone shows a toast and
                    // returns before the share statistics and the dialog.
                    if (ringtone != null && ringtone.getSubtype() > 0) {//彩铃
                        if (ringtone != null && ringtone.getDiy_flag() == 2) {// 已下架
                            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "该铃声已下架");
                            return;
                        }
                    } else {//其他
                        if (ringtone != null && ringtone.getFlag() == 0 && ringtone.getIsMake() != 1) {// 已下架
                            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "该铃声已下架");
                            return;
                        }
                    }
                    StatisticsUtil.onEventWithValue((Activity) context, "V370_share_click", "铃声分享");
                    ShareHelper.getInstance().showRingtoneShareDialog(context, ringtone);
                }
                break;
            case R.id.rb_sing_ll:
                KtvHelper.getInstance().gotoKtv(context, ringtone.getName());
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("我要唱"));
                break;
            default:
                break;
        }
    }

    /**
     * Copies the ringtone's song, singer, url, type, id and duration into a share bean, its image
     * urls, name and id into an image bean, and its DIY author fields into a diy bean. It then
     * stamps the record with the current time and an md5Hex token over a fixed prefix, the time
     * and a fixed suffix. A null ringtone gives null.
     */
    private PostShareRingInfo buildShareInfo(Ringtone ringtone) {
        if (ringtone == null) {
            return null;
        }
        PostShareRingInfo info = new PostShareRingInfo();
        PostShareRingInfo.ShareBean shareBean = new PostShareRingInfo.ShareBean();
        PostShareRingInfo.ShareBean.ImageBean imageBean = new PostShareRingInfo.ShareBean.ImageBean();
        shareBean.setDuration("" + ringtone.getDuration());
        shareBean.setRingName(ringtone.getSong());
        shareBean.setSingerName(ringtone.getSinger());
        shareBean.setUrl(ringtone.getUrl());
        shareBean.setType(ringtone.getType());
        shareBean.setRingId(ringtone.getId());
        imageBean.setBig(ringtone.getBig());
        imageBean.setSmall(ringtone.getSmall());
        imageBean.setHd(ringtone.getHd());
        imageBean.setHead(ringtone.getHead());
        imageBean.setName(ringtone.getName());
        imageBean.setId(ringtone.getId());

        PostShareRingInfo.DiyBean diyBean = new PostShareRingInfo.DiyBean();
        diyBean.setImage_url(ringtone.getDiy_user_headurl());
        diyBean.setNickname(ringtone.getDiy_user_nickname());
        diyBean.setBackground_url(ringtone.getDiy_background_url());

        shareBean.setImage(imageBean);
        info.setDiy(diyBean);
        info.setShare(shareBean);
        info.setTimestamp("" + System.currentTimeMillis());
        info.setToken(SignUtils.md5Hex("RING_SHARE" + System.currentTimeMillis() + "YOUR_SHARE_SALT"));
        return info;
    }

    /**
     * Per-row cache of child views, filled by initHolder, plus the position of the bound row. Any
     * field stays null when the row layout lacks that id.
     */
    public static final class ViewHolder {
        public int position;//记录当前列表的位置
        public TextView titleView;//标题
        public TextView timesView;//下载次数/播放次数
        public TextView timeView;//时长
        public TextView memoView;//备注
        public LinearLayout rewardLayout;//奖赏相关布局
        public TextView rewardText;//打赏的数量
        public ImageView rewardImage;//打赏图标
        public TextView linksNumView;//连接数量
        public LinearLayout singerLayout;//歌手相关布局
        public RoundedImageView singerImage;//歌手头像
        public TextView singerNameView;//歌手名
        public LinearLayout firstLineLayout;//第一行布局
        public LinearLayout secondLineLayout;//第二行布局
        public LinearLayout callLayout;//来电
        public LinearLayout smsLayout;//短信
        public LinearLayout alarmLayout;//闹钟
        public LinearLayout moreLayout;//更多
        public ImageView playerNormalImage;//播放状态图标
        public ImageView playerLoadingImage;//播放状态图标
        public LinearLayout ringbackLayout;//彩铃
        public ImageView extraImageView;
        public ImageView colorImage;//彩铃
        public TextView colorText;//彩铃文字
        public TextView moreButton;//更多
        public View lineView;//分割线
        public TextView extraTextView;
        public TextView crbtTagView;
        public ImageView reviewedImage;
        public TextView statusText;
        public View thirdItemView;//第三行布局
        public View settingLayout;//设置
        public LinearLayout makeLayout;//制作
        public LinearLayout shareLayout;//分享
        public TextView ringDescView;
        public View collectionView;//收藏
    }

    /**
     * 上传分享text
     * @param jsonText json text
     */
    public void uploadShare(String jsonText) {
        // Posts the JSON through ringtoneApi with this adapter as the response listener, passing
        // an HttpError built with code 2004 for the call.
        HttpError mHttpError = new HttpError(2004);
        ringtoneApi.saveShareInfo(jsonText, this, mHttpError);
    }


    /**
     * 设置ringDesc
     * @param ringtone 数据实体类
     * @param ringDesc TextView
     */
    public void setRingDesc(Ringtone ringtone, TextView ringDesc) {
        // Acts only in single-line mode (titleTwoLine 0). A null or empty ringDesc hides the view;
        // otherwise the view is shown with the text. ringtone must be non-null.
        if (ringDesc != null && titleTwoLine == 0) {
            if (TextUtils.isEmpty(ringtone.ringDesc)) {
                ringDesc.setVisibility(View.GONE);
            } else {
                ringDesc.setVisibility(View.VISIBLE);
                ringDesc.setText(ringtone.ringDesc);
            }
        }
    }

    public void setTitleLines(TextView ringDesc,TextView titleView){
        // Applies the same line rules as initHolder but without null checks: ringDesc is touched
        // only when titleTwoLine is 1, and titleView is always touched.
        if (titleTwoLine == 1) {
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            ringDesc.setVisibility(View.GONE);
        } else {
            titleView.setSingleLine(true);
            titleView.setMaxLines(1);
        }
    }

    public void dismissSettingDialog(Activity act){
        // Dismisses only when the activity is given and not finishing and the dialog is showing.
        // Otherwise the call does nothing.
        if(settingDialog !=null && act != null && !act.isFinishing() && settingDialog.isShowing()){
            settingDialog.dismiss();
        }
    }

    public void startDownload(Ringtone info) {
        // Hands the ringtone to RingtoneSetter with the page tag, the three target flags and
        // downloadListener, whose onSuccess leads to onRingtoneReady.
        RingtoneSetter.applyRingtone(context, info, pageTag, 1, downloadListener,isCallEnabled,isSmsEnabled,isAlarmEnabled,false);
    }

    /**
     * Hook for subclasses, run through RingtoneSetter.mainHandler after a download succeeds; it is
     * empty by default.
     */
    protected void onRingtoneReady(Ringtone ringtone) {

    }

    /**
     * Only onSuccess does work; the progress, pause, failure, downloading and start callbacks are
     * empty.
     */
    DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public boolean onSuccess(Ringtone info, int position) {
            // Posting runs onRingtoneReady later on mainHandler's thread, whatever thread the
            // download reports from.
            RingtoneSetter.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRingtoneReady(info);
                }
            });
            return false;
        }

        @Override
        public void onDownloading(Ringtone info, int position, int type) {

        }

        @Override
        public void onPause(Ringtone info, int position, int downloadtype) {
        }

        @Override
        public void onProgress(Ringtone info, int position) {

        }

        @Override
        public void onFailure(Ringtone info, int position, Exception e) {
        }

        @Override
        public void onStart(Ringtone ringtone) {
        }
    };

    protected void updateDownloadState(TextView statusView, Ringtone ringtone) {
        // Maps the ringtone's setting state to the status text through mainHandler. The state is
        // read when the runnable runs, not when it is posted. States 0, 1, 2, 3, 4, 6 and 7 are
        // handled; any other state leaves the text as it was.
        RingtoneSetter.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // State 1 sets the finished text only when the file path is non-empty and the file
                // exists; otherwise the text is left unchanged.
                if (ringtone.getmSettingState() == 1) {
                    Logger.logDebugTagged("test", "ringinfo name "+ringtone.getSong() + "1111   state === " + ringtone.getmSettingState()+"  info.getFilePath  " +ringtone.getFilePath());
                    String filePath = ringtone.getFilePath();
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        //如果已经下载过了 就不要设置状态了
                        if (file.exists()) {
                            statusView.setText("下载完毕");
                        }
                    }

                } else if (ringtone.getmSettingState() == 4) {
                    // State 4 shows progress as a percentage; for example, progress 42 gives the
                    // downloading text ending in (42%).
                    statusView.setText("正在下载铃声(" + ringtone.getProgress() + "%)");

                } else if (ringtone.getmSettingState() == 2) {
                    Logger.logDebugTagged("test", "down normal songName == " + ringtone.getSong() +"   info.isCall" + ringtone.getCall() + "  info.issms  " +
                            ringtone.getMessage() + "   info.getalarm " + ringtone.getAlarm());
                    // State 2 hands both the view and the whole ringtone to
                    // RingtoneSettingHelper.showSetStatus to draw the text.
                    RingtoneSettingHelper.showSetStatus(statusView, ringtone);

                } else if (ringtone.getmSettingState() == 7) {
                    // States 7 and 6 show the same network-error text.
                    statusView.setText("网络异常,请重试");
                } else if (ringtone.getmSettingState() == 6) {
                    statusView.setText("网络异常,请重试");
                } else if (ringtone.getmSettingState() == 3|| ringtone.getmSettingState() == 0) {
                    // States 3 and 0 show the download start tip from string resources.
                    statusView.setText(KGRingApplication.getMyApplication().getApplication().getString(R.string.download_ringtone_start_tips));
                }
            }
        });
    }
}
