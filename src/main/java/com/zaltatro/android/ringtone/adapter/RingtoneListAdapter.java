/*
 * Backs a ringtone list: each row shows song, singer or uploader, listen count, duration, avatar
 * and play state, and its taps drive playback, download-and-set actions, a more-options dialog and
 * event reporting. getView recycles rows through ViewHolder tags and stores the row's Ringtone on
 * each clickable child. The shared listeners (this adapter, plus one PlayClickListener per
 * inflated row) can then act on whatever ringtone the row shows now. The Ringtone objects carry
 * the UI state (loading code, panel flags, status, progress), which handlers and player callbacks
 * change before refreshFromPlayer or notifyDataSetChanged redraws. Play state is read from
 * PlaybackServiceUtil and from the base class's source id and type.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.KtvHelper;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.RingPullListView;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to list scrolling, to redraw when scrolling settles, and receives per-ringtone
 * download status pushes through RingtoneClickListener.
 */
public class RingtoneListAdapter extends RingtoneListAdapterBase implements
        AbsListView.OnScrollListener,RingtoneClickListener {

    /**
     * Backing rows, in display order. getCount, getView and every click handler index into this
     * list, and its Ringtone objects hold each row's panel and loading state, so mutating an
     * element changes what the next bind draws.
     */
    private List<Ringtone> ringtones = new ArrayList<Ringtone>();
    private final int firstCode = 100;
    private final int secondCode = 101;
    /**
     * Used for dp conversion, animations, statistics, dialogs and the KTV launch.
     */
    private Context context3;
    private ItemClickCallback actionListener;
    private LayoutInflater inflater;
    /**
     * Created with this adapter as its callback; cancelRequests cancels whatever it has issued.
     */
    private RequestFactory requestManager;

    private UserRequests detailRequest;

    /**
     * Read once in the constructors; bindView picks the memo text width from it.
     */
    private int screenWidth;

    private User.UserInfo userInfo;

    /**
     * The ringtone behind the last tapped child view, taken from that view's tag in onClick before
     * the double-tap check runs.
     */
    private Ringtone currentRingtone;
    /**
     * Wall-clock time of the last click that got past the double-tap check.
     */
    private long lastClickTime;
    private int clickIntervalMs = 500; // 两次点击间隔不能少于500ms
    /**
     * Created on the first more-row tap and reused afterwards with updateRingtone, so only one
     * instance exists per adapter.
     */
    private RingtoneMoreDialog moreDialog;
    private int scrollState;
    /**
     * When true, startDownload marks the ringtone as coming from push, and row taps log the push
     * audition event instead of the banner one.
     */
    private boolean fromPush = false;

    /**
     * Set only by the second constructor, when pageTag is non-null; it chooses the banner audition
     * statistic in onClick.
     */
    private boolean hasBannerTitle = false;

    private Animation loadingAnimation;
    /**
     * After a call, sms or alarm row tap exactly one of these three is true; they are written
     * before startDownload runs for that ringtone.
     */
    private boolean callSelected;
    private boolean smsSelected;
    private boolean alarmSelected;
    /**
     * Builds the inflater, loading animation, user data and request factory. If the base class
     * offers a setting dialog, a successful set is routed back through onRingtoneReady and then
     * refreshFromPlayer, so the row opens its lower panel with the new call, message and alarm
     * flags.
     */
    public RingtoneListAdapter(Context context,String pageTag,boolean fromPush) {
        super(context);
        this.context3 = context;
        inflater = LayoutInflater.from(context);
        this.pageTag=pageTag;

        initLoadingAnimation();

        screenWidth = ScreenUtils.getScreenWidth(context3);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        requestManager = new RequestFactory(this);
        detailRequest = (UserRequests) requestManager.createRequest(1);
        // settingDialog comes from the base class and may be absent, so the success listener is
        // attached only when it exists.
        if(settingDialog!=null) {
            settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
                @Override
                public void onSetSuccess(View view, Object data) {
                    onRingtoneReady((Ringtone) data);
                    refreshFromPlayer();
                }
            });
        }
    }

    /**
     * Same setup as the other constructor, but it also stores fromPush, derives hasBannerTitle
     * from pageTag and passes the handler on to the setting dialog.
     */
    public RingtoneListAdapter(Context context, Handler handler,boolean fromPush,String pageTag,boolean hasTitle) {
        super(context);
        this.context3 = context;
        inflater = LayoutInflater.from(context);
        this.fromPush = fromPush;
        this.pageTag=pageTag;
        // Any non-null tag counts as a banner page, even an empty string.
        if(pageTag!=null) {
            hasBannerTitle=true;
        }

        screenWidth = ScreenUtils.getScreenWidth(context3);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        requestManager = new RequestFactory(this);
        detailRequest = (UserRequests) requestManager.createRequest(1);
        if(settingDialog!=null) {
            settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
                @Override
                public void onSetSuccess(View view, Object data) {
                    onRingtoneReady((Ringtone) data);
                    refreshFromPlayer();
                }
            });
            settingDialog.setHandler(handler);
        }
    }

    /**
     * Exposes this adapter as the RingtoneClickListener, so the list can push download status
     * changes into onRingtoneItemClick.
     */
    public RingtoneClickListener asFirstPage(){
        return this;
    }

    /**
     * Does nothing when the base class has no setting dialog.
     */
    public void setHandler(Handler mHandler) {
        if (settingDialog != null) {
            settingDialog.setHandler(mHandler);
        }
    }

    /**
     * Cancels the request which is being performed.
     */
    public void cancelRequests() {
        if (null != requestManager) {
            requestManager.cancelAll();
        }
    }
    /**
     * Appends in order after the existing rows; a null list is ignored, and the same Ringtone can
     * be added more than once.
     */
    public void addRingtones(List<Ringtone> ringtones) {
        if (ringtones != null) {
            for (Ringtone r : ringtones) {
                this.ringtones.add(r);
            }
        }
    }
    /**
     * 获取列表数据
     */
    public List<Ringtone> getRingtones() {
        return ringtones;
    }
    /**
     * Only empties the list; callers must notify the view themselves.
     */
    public void clearRingtones() {
        ringtones.clear();
    }
    @Override
    public int getCount() {
        return ringtones.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null instead of throwing when the position is past the end.
        return ringtones != null && ringtones.size() > position ? ringtones
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // Row ids are the positions, so they change when rows are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RingtoneListAdapterBase.ViewHolder holder =null;

        // Inflate and build a holder only for a fresh row; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {

            convertView= inflater.inflate(R.layout.ringtone_rbt_adapter_item, parent, false);
            holder = new RingtoneListAdapterBase.ViewHolder();
            initHolder(holder,position,convertView,parent);

            // The play listener is attached once per inflated view. It reads its ringtone from the
            // tag refreshed below on every bind, so a recycled row always acts on the ringtone it
            // now shows.
            holder.playerNormalImage.setOnClickListener(new PlayClickListener());
            convertView.setTag(holder);
        } else {

            holder = (RingtoneListAdapterBase.ViewHolder) convertView.getTag();
        }
        Ringtone ringtone = ringtones.get(position);

        // The more button is tagged with the Integer position, not the ringtone; onClick relies on
        // this to tell it apart and to find the row.
        holder.moreButton.setOnClickListener(this);
        holder.moreButton.setTag(position);

        setRingStateViews(holder, ringtone.isPannelOpen,ringtone.isDownPannelOpen);
        setRingStateViews(holder, ringtone.isPannelOpen,ringtone.isDownPannelOpen);

        // When the player reports index 1 for this row's id, that value is copied into the
        // ringtone's loading state before bindPlayState runs, which may override it from the base
        // class's source id.
        if (!TextUtils.isEmpty(PlaybackServiceUtil.getPlayName()) && PlaybackServiceUtil.getPlayIndex() == 1) {
            if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                ringtone.setLoading(PlaybackServiceUtil.getPlayIndex());
            }
        }
        // Every clickable child is tagged with the ringtone shown now, so listeners can read it
        // back from the tapped view.
        holder.firstLineLayout.setTag(ringtone);
        holder.callLayout.setTag(ringtone);
        holder.smsLayout.setTag(ringtone);
        holder.alarmLayout.setTag(ringtone);
        holder.moreLayout.setTag(ringtone);
        holder.rewardLayout.setTag(ringtone);
        holder.playerNormalImage.setTag(ringtone);
        holder.collectionView.setTag(ringtone);
        holder.shareLayout.setTag(ringtone);
        holder.singerLayout.setTag(ringtone);
        holder.singerLayout.setTag(ringtone);
        holder.position=position;
        holder.firstLineLayout.setOnClickListener(this);
        holder.rewardLayout.setOnClickListener(this);
        holder.singerLayout.setOnClickListener(this);
        holder.moreLayout.setOnClickListener(this);
        // Ringtones with a positive subtype show the comment counter and hide the singer entry;
        // the others hide the counter and show the singer entry only for type 0.
        if (ringtone.getSubtype() > 0) {
            holder.rewardLayout.setVisibility(View.VISIBLE);
            holder.singerLayout.setVisibility(View.GONE);
            // 评论数超过一万时按“万”显示
            int commentCount = ringtone.comment;
            // For example, 25000 comments show as "2万" and 3500 show as "3500"; zero or fewer
            // shows the literal comment label instead.
            if (commentCount > 0) {
                if (commentCount >= 10000) {
                    holder.rewardText.setText(commentCount / 10000 + "万");
                } else {
                    int tenThousands = commentCount / 10000;
                    if (tenThousands > 0) {
                        holder.rewardText.setText(tenThousands + "万");
                    } else {
                        holder.rewardText.setText("" + commentCount);
                    }
                }
            } else {
                holder.rewardText.setText("评论");
            }
        } else {

            holder.rewardLayout.setVisibility(View.GONE);
            if (ringtone.getType() == 0) {

                holder.singerLayout.setVisibility(View.VISIBLE);
            } else {

                holder.singerLayout.setVisibility(View.GONE);
            }
        }
        // Types 1, 2 and 3 get a visible, enabled ringback entry whose click passes this row's
        // ringtone to actionListener. Every other type hides and disables it and dims the color
        // image to alpha 150 of 255.
        if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {

            // A new listener is made on every bind so it captures this bind's ringtone, not the
            // one the recycled view showed before.
            holder.ringbackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(v, ringtone);
                    }
                }
            });

            holder.ringbackLayout.setEnabled(true);
            holder.colorImage.setAlpha(255);
            holder.ringbackLayout.setVisibility(View.VISIBLE);

        } else {

            holder.ringbackLayout.setVisibility(View.GONE);
            holder.ringbackLayout.setEnabled(false);
            holder.colorImage.setAlpha(150);
        }
        // Text, images and play state come first, then the download status text and the
        // description.
        bindView(holder, ringtone, position);
        updateDownloadState(holder.statusText, ringtone);
        setRingDesc(ringtone, holder.ringDescView);
        return convertView;
    }

    public void bindView(final RingtoneListAdapterBase.ViewHolder viewHolder,
                         final Ringtone ringtone, int position) {
        // Caps the singer or uploader text by screen width in pixels: up to 480 gets 60dp, up to
        // 720 gets 100dp and up to 1080 gets 110dp. Wider screens keep the layout's own limit.
        if (screenWidth <= 480) {

            viewHolder.memoView.setMaxWidth(ScreenUtils.dip2px(context3, 60.0F));
        } else if (screenWidth <= 720) {

            viewHolder.memoView.setMaxWidth(ScreenUtils.dip2px(context3, 100.0F));
        } else if (screenWidth <= 1080) {

            viewHolder.memoView.setMaxWidth(ScreenUtils.dip2px(context3, 110.0F));
        }
        viewHolder.titleView.setText(ringtone.getSong());

        // Subtitle order: the uploader's nickname for subtyped ringtones, then the formatted
        // singer unless it is empty or the literal "null", else a fixed user-upload label.
        if (ringtone.getSubtype() > 0 && !TextUtils.isEmpty(ringtone.getDiy_user_nickname())) {
            viewHolder.memoView.setText(ringtone.getDiy_user_nickname());
        } else if (!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null")) {
            viewHolder.memoView.setText(ToolUtils.formatSinger(ringtone.getSinger(), ""));
        } else {
            viewHolder.memoView.setText("网友上传");
        }
        viewHolder.timesView.setText(NumberUtil.formatCount(ringtone.getmListenNums()));
        viewHolder.timeView.setText(ringtone.getDuration() + "秒");
        String headUrl = ringtone.getHead();
        // For subtyped ringtones the cover URL is checked first, falling back to the uploader's
        // head URL when the cover is empty or "0". If either is usable the picture is loaded from
        // getHead(); otherwise the no-vip placeholder is used.
        if (ringtone.getSubtype() > 0) {
            String compareHeadUrl = ringtone.coverurl;
            if (TextUtils.isEmpty(compareHeadUrl) || compareHeadUrl.equals("0")) {
                compareHeadUrl = ringtone.getDiy_user_headurl();
            }
            if (!TextUtils.isEmpty(compareHeadUrl) && !compareHeadUrl.equals("0")) {
                ImageLoader.loadPicture(headUrl, viewHolder.singerImage);
            } else {

                viewHolder.singerImage.setImageResource(R.drawable.user_novip);
            }
        } else if (!TextUtils.isEmpty(headUrl) && !headUrl.equals("null")) {
            ImageLoader.loadPicture(headUrl, viewHolder.singerImage);
        } else {
            if (ringtone.getSubtype()>0) {
                viewHolder.singerImage.setImageResource(R.drawable.user_novip);
            }else {
                viewHolder.singerImage.setImageResource(R.drawable.other_picture);
            }
        }
        RingtoneIconHelper.setIcons(viewHolder.crbtTagView, ringtone);
        bindPlayState(context3, ringtone, viewHolder.playerLoadingImage, viewHolder.playerNormalImage, viewHolder.titleView);


    }

    @Override
    public void onRingtoneItemClick(View view, Ringtone ringtone, int state,
                                    int progress) {
        // Only list views of type RingPullListView are handled; any other view ignores the status
        // push.
        if (view instanceof RingPullListView) {
            RingPullListView mListView = (RingPullListView) view;
            Logger.logDebugTagged("hzd","ringId "+ringtone.getId()+"  status "+state);
            Logger.logDebugTagged("hzd","mRing size === "+ringtones.size());
            for (int i = 0; i < ringtones.size(); i++) {
                Ringtone ring = ringtones.get(i);

                // Matches by id, so every copy of the same ringtone in the list gets the new
                // status and progress, even when it is off screen.
                if (ring.getId() != null && ringtone.getId() != null && ring.getId().equals(ringtone.getId())) {
                    ring.setStatus(state);
                    ring.progress = progress;
                    // 只有当该条数据可见时,才修改界面
                    int firstVisiblePosition = mListView
                            .getFirstVisiblePosition();
                    // Rows above the first visible one have no child view, so only their data is
                    // updated.
                    if (i - firstVisiblePosition >= 0) {

                        // Child index = list index - first visible + header count. For example,
                        // row 12 with row 10 first visible and one header is child 3; past the
                        // last visible child getChildAt returns null and nothing is redrawn.
                        View v = mListView.getChildAt(i - firstVisiblePosition
                                + mListView.getHeaderViewsCount());
                        if (v != null) {
                            RingtoneListAdapterBase.ViewHolder holder = (RingtoneListAdapterBase.ViewHolder) v.getTag();
                            if (holder != null) {
                                updateDownloadState(holder.statusText, ringtone);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(String tag, HttpError result) {


    }

    @Override
    public void onError(int errorCode, String tag, HttpError error) {

    }

    // 每次点击播放/暂停都要上报
    public void reportPlayEvent(boolean isPlay, Ringtone ringtone) {
        // Fills the ringtone's fo field with the current path only when it is empty, so an
        // existing value is kept for later reports.
        if (TextUtils.isEmpty(ringtone.fo)) {
            ringtone.fo = PathStack.getInstance().getPath();
        }
        // Both branches send the same list-play event; only the label passed to setFileSize
        // differs, "播放" for play and "暂停播放" for pause.
        if (isPlay) {
            EventReporter
                    .getInstance()
                    .report(
                            new ReportEvent(KGRingApplication.getMyApplication()
                                    .getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                    .setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                                    .setSongName(ringtone.getSong())
                                    .setEventSource(Ringtone
                                            .getRingSource(ringtone))
                                    .setFileSize("播放")
                                    .setFromSource(ringtone.fo)
                                    .setIntVar1(ringtone.getRingId())
                                    .setStringVar1(ringtone.getDiy_user_id() + ":")
                                    .setStringVar2(ringtone.getDuration() + "")
                                    .setStyle("音频"));
        } else {

            EventReporter
                    .getInstance()
                    .report(
                            new ReportEvent(KGRingApplication.getMyApplication()
                                    .getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                    .setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                                    .setSongName(ringtone.getSong())
                                    .setEventSource(Ringtone
                                            .getRingSource(ringtone))
                                    .setFileSize("暂停播放")
                                    .setFromSource(ringtone.fo)
                                    .setIntVar1(ringtone.getRingId())
                                    .setStringVar1(ringtone.getDiy_user_id() + ":")
                                    .setStringVar2(ringtone.getDuration() + "")
                                    .setStyle("音频"));
        }



    }

    /**
     * 设置播放按钮状态
     */
    public void bindPlayState(Context context, Ringtone ringtone,
                                     ImageView loadingView, ImageView playBtn, TextView singerTv) {
        singerTv.setSelected(false);
        String playId = getSourceId();
        int status = getSourceType();
        // A playing id equal to defaultSourceId leaves the ringtone's own loading state untouched;
        // otherwise it is derived from the player, and is 0 for any row that is not the playing
        // one.
        if(TextUtils.isEmpty(playId)||!playId.equals(defaultSourceId)){
            if (TextUtils.isEmpty(playId) || !playId.equals(ringtone.getId())) {
                ringtone.setLoading(0);
            } else {
                ringtone.setLoading(status);
            }
        }
        // Draws from the loading code: 2 shows the loading background with the spinning loader,
        // and 1 shows the playing image and marks the title selected. Every other value, including
        // 4, 5 and 6, shows the normal play image with no loader.
        if (ringtone.getLoading() == 0) {
            playBtn.setImageResource(R.drawable.ringtone_player_normal);
            playBtn.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        } else if (ringtone.getLoading() == 2) {
            playBtn.setImageResource(R.drawable.ringtone_player_loading_bg);
            playBtn.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, true);
        } else if (ringtone.getLoading() == 1) {
            playBtn.setImageResource(R.drawable.ringtone_player_playing);
            playBtn.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
            singerTv.setSelected(true);
        } else if (ringtone.getLoading() == 6) {
            playBtn.setImageResource(R.drawable.ringtone_player_normal);
            playBtn.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        }else if(ringtone.getLoading()==4){
            playBtn.setImageResource(R.drawable.ringtone_player_normal);
            playBtn.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        }else if(ringtone.getLoading()==5){
            playBtn.setImageResource(R.drawable.ringtone_player_normal);
            playBtn.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        }else {
            playBtn.setImageResource(R.drawable.ringtone_player_normal);
            playBtn.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingView, false);
        }
    }

    /**
     * Sets every row's loading code to 0 so that only the ringtone set right after it looks
     * active.
     */
    public void resetLoadingStates() {
        for (Ringtone ringtone : ringtones)
            ringtone.setLoading(0);
    }

    /**
     * 显示或隐藏加载动画
     */
    public void setLoadingVisible(ImageView v, boolean showLoading) {
        if (showLoading) {
            // A loader that is already visible is left alone, so redraws do not restart its
            // rotation; a new animation is started only when it is shown.
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
                Animation rotate = AnimationUtils.loadAnimation(context3, R.anim.ringtone_loading);
                rotate.setFillAfter(true);
                rotate.setFillEnabled(true);
                rotate.setInterpolator(new LinearInterpolator());
                v.startAnimation(rotate);
                v.setVisibility(View.VISIBLE);
            }
        } else {

            // Clearing the animation before hiding keeps a fill-after rotation from lingering on a
            // recycled view.
            v.clearAnimation();
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // The base class handles the click first, so it runs even for taps the double-tap check
        // rejects below.
        super.onClick(v);
        // The more button's tag is an Integer position, so it is the only view not cast to
        // Ringtone here.
        if (v.getId() != R.id.more_btn)
            currentRingtone = (Ringtone) v.getTag();
        // 处理快速点击
        long elapseTime = System.currentTimeMillis() - lastClickTime;
        // Clicks within 500 ms of the last accepted one are dropped. The absolute value also drops
        // a click when the clock moved back by less than that.
        if (Math.abs(elapseTime) < clickIntervalMs) {

            return;
        }

        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.line_first_ll:
                // Starts a new playback when the tapped row is not what the player holds, or when
                // its loading code is neither 2 nor 1. Otherwise the tap toggles on the already
                // active row.
                if (!currentRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                        || (currentRingtone.getLoading() != 2 && currentRingtone
                        .getLoading() != 1)) {
                    // Playback is paused and the whole list is handed to the player, starting at
                    // the tapped index. All rows are reset so only this one shows the loading
                    // state 2, and its panel is opened.
                    PlaybackServiceUtil.pausePlayback();
                    int idx = ringtones.indexOf(currentRingtone);

                    RingPlayDataManager.getInstance().setPlaylist(ringtones, idx, primaryText, secondaryText);
                    resetLoadingStates();
                    currentRingtone.setLoading(2);
                    this.selectItem(currentRingtone, v);
                    resetSource();
                    if(fromPush){
                        StatisticsUtil.onEvent(context3, "audition_count_from_push");
                    }else if(hasBannerTitle){
                        StatisticsUtil.onEventWithValue(context3, "banner_audition_count", pageTag);
                    }
                    StatisticsUtil.onEventWithValue(context3, "page_player_count", pageTag);
                    EventReporter
                            .getInstance()
                            .report(
                                    new ReportEvent(KGRingApplication.getMyApplication()
                                            .getApplication(),TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                            .setSongHash(currentRingtone.kg_hash).setMixId(currentRingtone.mixId)
                                            .setSongName(currentRingtone.getSong())
                                            .setEventSource(Ringtone
                                                    .getRingSource(currentRingtone))
                                            .setFileSize("播放")
                                            .setFromSource(PathStack.getInstance().getPath())
                                            .setIntVar1(currentRingtone.getRingId())
                                            .setStringVar1(currentRingtone.getDiy_user_id() + ":")
                                            .setStringVar2(currentRingtone.getDuration() + "").setStyle("音频"));


                    // Runs a download task for the tapped ringtone's id and type after the play
                    // event is reported.
                    RingtoneDownloadTask task = new RingtoneDownloadTask(
                            currentRingtone.getId(), context3,
                            currentRingtone.getType());
                    task.start();
                } else if (currentRingtone.getId().equals(
                        PlaybackServiceUtil.getPlayName())) {
                    if (currentRingtone.getLoading() == 2
                            || currentRingtone.getLoading() == 1) {

                        // On the active row, the first tap only opens its panel. A tap on an open
                        // panel pauses playback, sets loading code 6, closes both panels and
                        // reports a pause.
                        if (!currentRingtone.isPannelOpen) {

                            this.selectItem(currentRingtone, v);

                        } else {
                            PlaybackServiceUtil.pausePlayback();
                            resetLoadingStates();
                            currentRingtone
                                    .setLoading(6);
                            currentRingtone.isPannelOpen = false;
                            currentRingtone.isDownPannelOpen = false;
                            EventReporter
                                    .getInstance()
                                    .report(
                                            new ReportEvent(KGRingApplication
                                                    .getMyApplication()
                                                    .getApplication(),TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                                    .setSongHash(currentRingtone.kg_hash).setMixId(currentRingtone.mixId)
                                        .setSongName(currentRingtone.getSong())
                                                    .setEventSource(Ringtone
                                                            .getRingSource(currentRingtone))
                                                    .setFileSize("暂停播放")
                                                    .setIntVar1(currentRingtone.getRingId())
                                                    .setStringVar1(currentRingtone.getDiy_user_id() + ":")
                                                    .setStringVar2(
                                                            currentRingtone.getDuration() + "")
                                                    .setFromSource(PathStack.getInstance().getPath())
                                                    .setStyle("音频"));
                        }
                        // Runs after either branch for the active row, but not when its loading
                        // code is neither 2 nor 1.
                        resetSource();



                    }
                }

                break;
            // Each of the three target rows sets exactly one selection flag and then downloads
            // through the overridden startDownload below.
            case R.id.rb_call_ll:
                callSelected = true;
                smsSelected = false;
                alarmSelected = false;
                startDownload(currentRingtone);
                break;
            case R.id.rb_sms_ll:
                callSelected = false;
                smsSelected = true;
                alarmSelected = false;
                startDownload(currentRingtone);
                break;
            case R.id.rb_alarm_ll:
                callSelected = false;
                smsSelected = false;
                alarmSelected = true;
                startDownload(currentRingtone);
                break;
            case R.id.rb_sing_ll:

                // Opens KTV with the ringtone's name.
                KtvHelper.getInstance().gotoKtv(context3, currentRingtone.getName());
                break;
            case R.id.rb_more_ll:

                Ringtone ringtoneTag = (Ringtone) v.getTag();
                // The dialog is built once with the first tapped ringtone and later only
                // retargeted. It also gets the full list and the fragment stored by
                // setSelectionListener before it is shown.
                if (moreDialog == null) {
                    moreDialog = new RingtoneMoreDialog(context3, ringtoneTag);
                } else {

                    moreDialog.updateRingtone(ringtoneTag);
                }
                moreDialog.setRingtoneList(ringtones);
                moreDialog.setSourceFragment(parentFragment);
                StatisticsUtil.onEvent(context3,
                        "more_onClick");
                //点击列表更多按钮上报
                EventReporter
                        .getInstance()
                        .report(
                                new ReportEvent(KGRingApplication
                                        .getMyApplication()
                                        .getApplication(), TrackEvent.SONG_MORE_MENU_CLICK)
                                        .setFromType("更多"));
                moreDialog.show();
                break;
            case R.id.more_btn:
                StatisticsUtil.onEvent(context3, "V360_playlist_more_click");
                Object viewTag = v.getTag();
                // The tag set in getView is the row position; any other tag type skips the toggle
                // and the refresh.
                if (viewTag != null && viewTag instanceof  Integer) {

                    int position = (Integer) viewTag;// 获得position
                    Ringtone entity = ringtones.get(position);
                    if (entity != null) {

                        // Toggles the tapped row's panel. When it ends up open, its lower panel is
                        // closed and every other row's panels are closed, so at most one row is
                        // expanded; closing leaves the other rows as they were.
                        entity.isPannelOpen = !entity.isPannelOpen;
                        if (ringtones.get(position).isPannelOpen) {

                            if (entity.isPannelOpen) {

                                entity.isDownPannelOpen = false;
                            } else if (entity.isDownPannelOpen) {

                                entity.isDownPannelOpen = false;
                            }
                            // i tracks the for-each position so the tapped row can be skipped.
                            int i = 0;
                            for (Ringtone e : ringtones) {

                                if (i != position) {

                                    e.isDownPannelOpen = false;
                                    e.isPannelOpen = false;
                                }
                                i++;
                            }
                        }
                    }

                    // 更改更多按钮的状态
                    refreshFromPlayer();
                }
                break;

            default:
                break;
        }

    }

    // 切换item中的按钮显示
    public void selectItem(Ringtone ringtone, View itemView) {

        // Opens the panel of the ringtone at the index returned by indexOf and closes its lower
        // panel; every other row has both panels closed. If the ringtone is not in the list,
        // indexOf gives -1 and every row ends up closed.
        for (int i = 0, len = ringtones.size(); i < len; i++) {

            Ringtone entity = ringtones.get(i);
            // indexOf is evaluated on every pass, so this loop costs time proportional to the
            // square of the list size.
            if (i == ringtones.indexOf(ringtone)) {

                ringtone.isPannelOpen = true;
                if (ringtone.isPannelOpen) {

                    ringtone.isDownPannelOpen = false;
                } else if (ringtone.isDownPannelOpen) {

                    ringtone.isDownPannelOpen = false;
                }
            } else {
                entity.isPannelOpen = false;
                entity.isDownPannelOpen = false;
            }
        }
    }

    @Override
    protected void onRingtoneReady(Ringtone ringtone) {

        // Called with the ringtone the setting dialog reports. Each row with the same id opens its
        // lower panel and takes over the call, message and alarm flags.
        int len = ringtones.size();
        for (int i = 0; i < len; i++) {

            Ringtone v = ringtones.get(i);
            if (ringtone.getId() != null && v.getId() != null && ringtone.getId().equals(v.getId())) {


                v.isDownPannelOpen = true;
                // 设置改铃声的设置状态
                v.setCall(ringtone.getCall());
                v.setMessage(ringtone.getMessage());
                v.setAlarm(ringtone.getAlarm());
                // Notifies once per matching row, so duplicates trigger several redraws.
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public void startDownload(Ringtone ringtone) {
        // Stamps the pack flag, push origin and page tag onto the ringtone before the base class
        // starts the download, so the download sees them.
        ringtone.setPack(false);
        ringtone.setFromPush(fromPush);
        ringtone.setBannerFromTitle(pageTag);
        super.startDownload(ringtone);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollStatus) {
        // Records the new scroll state and redraws from the player when scrolling stops or a fling
        // starts; touch scrolling only records the state.
        switch (scrollStatus) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                this.scrollState = scrollStatus;
                refreshFromPlayer();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.scrollState = scrollStatus;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                this.scrollState = scrollStatus;
                refreshFromPlayer();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a linear, fill-after rotation from the loading animation resource.
     */
    private void initLoadingAnimation() {
        loadingAnimation = AnimationUtils.loadAnimation(context3, R.anim.ringtone_loading);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setFillEnabled(true);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * 设置动作监听器
     */
    public void setActionListener(ItemClickCallback actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * The fragment is kept in the base class's parentFragment, which the more dialog receives, and
     * is also given to the setting dialog when one exists.
     */
    public void setSelectionListener(Object fragmentThis) {

        parentFragment=fragmentThis;
        if(settingDialog!=null) {
            settingDialog.setFromPage(fragmentThis);
        }
    }

    /**
     * Handles taps on the play button. The decision depends on whether the player's name matches
     * this ringtone's id and on the player's index.
     */
    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Ringtone item = (Ringtone) v.getTag();
            int idx = -1;
            // For the row the player holds, index 1 or 2 pauses and sets loading code 6. Index 6
            // or any other value hands the list to the player from this row and sets code 2. Each
            // path reports the matching play or pause event.
            if (item.getId().equals(PlaybackServiceUtil.getPlayName())) {

                if (PlaybackServiceUtil.getPlayIndex() == 1) {
                    PlaybackServiceUtil.pausePlayback();
                    item.setLoading(6);
                    reportPlayEvent(false, item);
                } else if (PlaybackServiceUtil.getPlayIndex() == 6) {

                    // The playlist starts at this row's position in the list, so the player's
                    // order follows the adapter's rows.
                    idx = ringtones.indexOf(item);
                    RingPlayDataManager.getInstance().setPlaylist(ringtones, idx, primaryText, secondaryText);
                    item.setLoading(2);
                    reportPlayEvent(true, item);
                } else if (PlaybackServiceUtil.getPlayIndex() == 2) {
                    PlaybackServiceUtil.pausePlayback();
                    item.setLoading(6);
                    reportPlayEvent(false, item);
                } else {
                    idx = ringtones.indexOf(item);
                    RingPlayDataManager.getInstance().setPlaylist(ringtones, idx, primaryText, secondaryText);
                    item.setLoading(2);
                    reportPlayEvent(true, item);
                }
            } else {
                // A different ringtone always starts playing from its own index, whatever the
                // player was doing.
                idx = ringtones.indexOf(item);
                RingPlayDataManager.getInstance().setPlaylist(ringtones, idx, primaryText, secondaryText);
                item.setLoading(2);
                reportPlayEvent(true, item);
            }
            // Runs after every branch, so the source is reset whether the tap played or paused.
            resetSource();
        }

    }


}
