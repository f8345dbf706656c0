/*
 * Binds search-result ringtones to list rows and turns taps on a row into playback, panel
 * toggling, set-as-ringtone downloads and the more menu. getView reuses one ViewHolder per row and
 * tags each clickable child with its Ringtone; the more button gets its position instead. Text and
 * image binding happen in bindItemViews, and the play icon in bindPlayState. Each Ringtone model
 * holds the UI state shared by all of these: a loading code and the isPannelOpen/isDownPannelOpen
 * flags. Click handlers change those fields and the next rebind or refreshFromPlayer redraws the
 * rows. onClick stores currentRingtone before its double-tap guard, and the set, sing and panel
 * cases then act on that ringtone.
 */
package com.zaltatro.android.ringtone.search;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.RingtoneListAdapterBase;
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
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.KtvHelper;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class RingtoneSearchAdapter extends RingtoneListAdapterBase implements AbsListView.OnScrollListener, RingtoneClickListener {
    /**
     * Backing list for every row. The constructor replaces it with the caller's list reference, so
     * getCount and getView follow whatever that list holds.
     */
    private List<Ringtone> ringtones = new ArrayList<>();
    private boolean showSubtype;
    private boolean fromPush = false;
    private UserRequests httpRequest;
    private boolean hasPending = false;
    private User.UserInfo userInfo;
    /**
     * Minimum gap in milliseconds between two clicks that onClick acts on.
     */
    private int clickInterval = 500;
    private Context context;
    private Handler handler;
    private LayoutInflater inflater;
    private String keyword;
    private int lastPosition;
    /**
     * Time of the last click that passed the interval check in onClick.
     */
    private long lastClickTime;
    private ItemClickCallback actionListener;
    private ObjectAnimator rotationAnimator;
    private RequestFactory requestManager;
    /**
     * Last scroll state seen by onScrollStateChanged.
     */
    private int scrollState;
    private int screenWidth;
    /**
     * Created on the first more-menu tap and reused afterwards, with its ringtone swapped in each
     * time.
     */
    private RingtoneMoreDialog moreDialog;
    /**
     * Ringtone from the tag of the last clicked view other than the more button. The set, sing and
     * first-line cases in onClick read it.
     */
    private Ringtone currentRingtone;

    /**
     * The rotation animator and screen width are loaded here, before any row is bound, because
     * setRotatingVisible and bindItemViews read them. The request created with type 1 is cast to
     * UserRequests. When the base class supplies a setting dialog, a successful set opens the
     * lower panel of the matching row through onRingtoneReady and then redraws.
     */
    public RingtoneSearchAdapter(Context context, String keyword, boolean showSubtype, List<Ringtone> ringtones) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showSubtype = showSubtype;
        this.keyword = keyword;
        this.ringtones = ringtones;
        loadRotationAnimator();
        this.screenWidth = ScreenUtils.getScreenWidth(this.context);
        this.requestManager = new RequestFactory(this);
        this.httpRequest = (UserRequests) this.requestManager.createRequest(1);
        this.userInfo = KGRingApplication.getMyApplication().getUserData();
        if (this.settingDialog != null) {
            this.settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
                @Override
                public void onSetSuccess(View view, Object ringtone) {
                    onRingtoneReady((Ringtone) ringtone);
                    refreshFromPlayer();
                }
            });
        }
    }

    /**
     * Set to the list's parent ViewGroup whenever getView inflates a new row.
     */
    private View parentView;

    public RingtoneClickListener asListener() {
        return this;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * Also forwarded to the setting dialog, but only when the base class has one.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        if (this.settingDialog != null) {
            this.settingDialog.setHandler(this.handler);
        }
    }

    /**
     * Reloads user data only when none was loaded at construction.
     */
    public void ensureUserInfo() {
        if (this.userInfo == null) {
            this.userInfo = KGRingApplication.getMyApplication().getUserData();
        }
    }

    @Override
    public int getCount() {
        return this.ringtones.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position past the end instead of throwing, and also when the list is
        // null.
        return this.ringtones != null && this.ringtones.size() > position ? this.ringtones.get(position)
            : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners that do not depend on the row are attached once, at inflation. Everything that
        // does depend on the row is set on every bind below, because the same view is recycled for
        // other positions.
        if (convertView == null) {
            parentView = parent;
            convertView = this.inflater.inflate(R.layout.ringtone_rbt_adapter_item, parent,
                false);
            holder = new ViewHolder();
            initHolder(holder, position, convertView, parent);
            holder.playerNormalImage.setOnClickListener(new PlayClickListener());
            holder.rewardLayout.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Ringtone ringtone = this.ringtones.get(position);

        // The more button carries an Integer position rather than the Ringtone. onClick relies on
        // this to skip setting currentRingtone and to find the row by index.
        holder.moreButton.setOnClickListener(this);
        holder.moreButton.setTag(position);

        setRingStateViews(holder, ringtone.isPannelOpen, ringtone.isDownPannelOpen);

        // The loading code is forced only when playback reports index 1 and its play name equals
        // this ringtone's id; the value 1 is then copied in so the recycled row draws as playing.
        if (!TextUtils.isEmpty(PlaybackServiceUtil.getPlayName())
            && PlaybackServiceUtil.getPlayIndex() == 1) {
            if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                int status = PlaybackServiceUtil.getPlayIndex();
                ringtone.setLoading(status);
            }
        }

        holder.firstLineLayout.setTag(ringtone);
        holder.rewardLayout.setTag(ringtone);
        holder.singerLayout.setTag(ringtone);
        holder.moreLayout.setTag(ringtone);

        holder.playerNormalImage.setTag(ringtone);
        holder.shareLayout.setTag(ringtone);
        holder.makeLayout.setTag(ringtone);
        holder.settingLayout.setTag(ringtone);
        holder.callLayout.setTag(ringtone);
        holder.smsLayout.setTag(ringtone);
        holder.alarmLayout.setTag(ringtone);
        holder.position = position;
        holder.firstLineLayout.setOnClickListener(this);
        holder.callLayout.setOnClickListener(this);
        holder.smsLayout.setOnClickListener(this);
        holder.alarmLayout.setOnClickListener(this);
        holder.moreLayout.setOnClickListener(this);
        holder.singerLayout.setOnClickListener(this);
        // Rows with a subtype show a comment count instead of the singer link. A count of 25000
        // shows as "2万" through integer division, and a count of 0 shows the label "评论".
        if (ringtone.getSubtype() > 0) {
            if (ringtone.comment > 0) {
                int co = ringtone.comment;
                if (co >= 10000) {
                    holder.rewardText.setText((co / 10000) + "万");
                } else {
                    // Here co is below 10000, so kk is 0 and the plain number is shown; for
                    // example 345 becomes "345".
                    int kk = co / 10000;
                    if (kk > 0) {
                        holder.rewardText.setText(kk + "万");
                    } else {
                        holder.rewardText.setText(co + "");
                    }
                }
            } else {
                holder.rewardText.setText("评论");
            }

            holder.rewardLayout.setVisibility(View.VISIBLE);
            holder.singerLayout.setVisibility(View.GONE);
        } else {
            holder.rewardLayout.setVisibility(View.GONE);
            if (ringtone.getType() == 0) {
                holder.singerLayout.setVisibility(View.VISIBLE);
            } else {
                holder.singerLayout.setVisibility(View.GONE);
            }
        }
        // Types 1, 2 and 3 show the ringback button, and its click passes this row's ringtone to
        // actionListener. A new listener is made on every bind because it captures the current
        // ringtone. Other types hide the button and dim colorImage to alpha 150.
        if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {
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
        RingtoneIconHelper.setIcons(holder.crbtTagView, ringtone);
        bindItemViews(holder, ringtone, position);
        updateDownloadState(holder.statusText, ringtone);
        setRingDesc(ringtone, holder.ringDescView);
        return convertView;
    }

    public void bindItemViews(ViewHolder holder, Ringtone ringtone, int position) {
        // The memo width is capped by screen-width bucket: 60 dp up to 480 px, 100 dp up to 720 px
        // and 110 dp up to 1080 px. Wider screens leave the view's existing max width unchanged.
        if (screenWidth <= 480) {
            holder.memoView.setMaxWidth(ScreenUtils.dp2px(context, 60.0F));
        } else if (screenWidth <= 720) {
            holder.memoView.setMaxWidth(ScreenUtils.dp2px(context, 100.0F));
        } else if (screenWidth <= 1080) {
            holder.memoView.setMaxWidth(ScreenUtils.dp2px(context, 110.0F));
        }
        holder.titleView.setText(ToolUtils.highlightKeyword(ringtone.getSong(), keyword));
        // Memo text order: the DIY nickname for subtype rows, then the singer unless it is empty
        // or the literal "null", and otherwise the fixed label "网友上传". The first two are
        // highlighted with the keyword.
        if (ringtone.getSubtype() > 0 && !TextUtils.isEmpty(ringtone.getDiy_user_nickname())) {
            holder.memoView.setText(ToolUtils.highlightKeyword(ringtone.getDiy_user_nickname(), keyword));
        } else if (!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null")) {
            holder.memoView.setText(ToolUtils.highlightKeyword(ringtone.getSinger(), keyword));
        } else {
            holder.memoView.setText("网友上传");
        }
        holder.timesView.setText(NumberUtil.formatCount(ringtone.getmListenNums()));
        holder.timeView.setText(ringtone.getDuration() + "秒");
        String url = ringtone.getHead();
        // Subtype rows use coverurl and fall back to the DIY user's head URL, treating empty and
        // "0" as missing; with neither, the row shows the no-VIP avatar. Other rows use the head
        // URL and treat empty and "null" as missing.
        if (ringtone.getSubtype() > 0) {
            String coverurl = ringtone.coverurl;
            if (TextUtils.isEmpty(coverurl) || coverurl.equals("0")) {
                coverurl = ringtone.getDiy_user_headurl();
            }
            if (TextUtils.isEmpty(coverurl) || coverurl.equals("0")) {
                holder.singerImage.setImageResource(R.drawable.user_novip);
            } else {
                ImageLoader.loadPicture(coverurl, holder.singerImage);
            }
        } else {
            if (TextUtils.isEmpty(url) || url.equals("null")) {
                if (ringtone.getSubtype() > 0) {
                    holder.singerImage.setImageResource(R.drawable.user_novip);
                } else {
                    holder.singerImage.setImageResource(R.drawable.other_picture);
                }
            } else {
                ImageLoader.loadPicture(url, holder.singerImage);
            }
        }

        bindPlayState(context, ringtone, holder.playerLoadingImage, holder.playerNormalImage, holder.titleView);
    }

    /**
     * Receives a status and progress for one ringtone id. Only when the view is a ListPageView
     * does it update every model with that id and refresh the status text of its visible row. The
     * child index is i minus the first visible position plus the header count; for example, i=7
     * with first visible 5 and one header gives child 3. Rows above the visible range are updated
     * in the model only.
     */
    @Override
    public void onRingtoneItemClick(View convertView, Ringtone ringtone, int status, int progress) {
        if (convertView instanceof ListPageView) {
            ListPageView listview = (ListPageView) convertView;
            for (int i = 0; i < ringtones.size(); i++) {
                Ringtone ring = ringtones.get(i);
                if (ring.getId() != null && ringtone.getId() != null
                    && ring.getId().equals(ringtone.getId())) {
                    ring.setStatus(status);
                    ring.progress = progress;
                    int start = listview.getFirstVisiblePosition();
                    if ((i - start) >= 0) {
                        View view = listview.getChildAt(i - start
                            + listview.getHeaderViewsCount());
                        if (view != null) {
                            ViewHolder holder = (ViewHolder) view.getTag();
                            if (holder != null) updateDownloadState(holder.statusText, ringtone);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the ringtone's fo field from PathStack when empty, so the later reports for this
     * ringtone keep the same source. Both branches send the same event and differ only in the
     * file-size label, "播放" for play and "暂停播放" for pause. Exceptions are printed and swallowed,
     * so a failed report does not stop the click handling.
     */
    public void reportPlayEvent(boolean isPlay, Ringtone ringtone) {
        try {
            if (TextUtils.isEmpty(ringtone.fo)) {
                ringtone.fo = PathStack.getInstance().getPath();
            }
            if (isPlay) {
                EventReporter.getInstance().report(
                    new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                        .setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                        .setSongName(ringtone.getSong())
                        .setEventSource(Ringtone.getRingSource(ringtone))
                        .setFileSize("播放").setFromSource(ringtone.fo)
                        .setIntVar1(ringtone.getRingId())
                        .setStringVar1(ringtone.getDiy_user_id() + ":")
                        .setStringVar2(ringtone.getDuration() + "")
                        .setStyle("音频"));
            } else {
                EventReporter.getInstance().report(
                    new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                        .setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                        .setSongName(ringtone.getSong())
                        .setEventSource(Ringtone.getRingSource(ringtone))
                        .setFileSize("暂停播放").setFromSource(ringtone.fo)
                        .setIntVar1(ringtone.getRingId())
                        .setStringVar1(ringtone.getDiy_user_id() + ":")
                        .setStringVar2(ringtone.getDuration() + "")
                        .setStyle("音频"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindPlayState(Context context, Ringtone ringTone, ImageView player_loading_image,
                              ImageView player_normal_image, TextView titleView) {
        // Cleared first so a recycled row does not keep the selected title of a playing ringtone.
        titleView.setSelected(false);
        String id = getSourceId();
        int index = getSourceType();
        // Unless the base class's source id equals defaultSourceId, the loading code is derived
        // from it. The row whose id matches takes the source type, and every other row bound here
        // is reset to 0. When the id equals the default, the model's own loading value is kept.
        if (TextUtils.isEmpty(id) || !id.equals(defaultSourceId)) {
            if (!TextUtils.isEmpty(id) && id.equals(ringTone.getId())) {
                ringTone.setLoading(index);
            } else {
                ringTone.setLoading(0);
            }
        }

        // Only code 2 shows the loading background with the spinner, and only code 1 shows the
        // playing icon and selects the title. Codes 0, 4, 5, 6 and any other value all show the
        // normal icon with no spinner.
        if (ringTone.getLoading() == 0) {
            player_normal_image.setImageResource(R.drawable.ringtone_player_normal);
            player_normal_image.setVisibility(View.VISIBLE);
            setRotatingVisible(player_loading_image, false);

        } else if (ringTone.getLoading() == 2) {
            player_normal_image.setImageResource(R.drawable.ringtone_player_loading_bg);
            player_normal_image.setVisibility(View.VISIBLE);
            setRotatingVisible(player_loading_image, true);
        } else if (ringTone.getLoading() == 1) {
            player_normal_image.setImageResource(R.drawable.ringtone_player_playing);
            player_normal_image.setVisibility(View.VISIBLE);
            setRotatingVisible(player_loading_image, false);
            titleView.setSelected(true);
        } else if (ringTone.getLoading() == 6) {
            player_normal_image.setImageResource(R.drawable.ringtone_player_normal);
            player_normal_image.setVisibility(View.VISIBLE);
            setRotatingVisible(player_loading_image, false);
        } else if (ringTone.getLoading() == 4) {
            player_normal_image.setImageResource(R.drawable.ringtone_player_normal);
            player_normal_image.setVisibility(View.VISIBLE);
            setRotatingVisible(player_loading_image, false);
        } else if (ringTone.getLoading() == 5) {
            player_normal_image.setImageResource(R.drawable.ringtone_player_normal);
            player_normal_image.setVisibility(View.VISIBLE);
            setRotatingVisible(player_loading_image, false);
        } else {
            player_normal_image.setImageResource(R.drawable.ringtone_player_normal);
            player_normal_image.setVisibility(View.VISIBLE);
            setRotatingVisible(player_loading_image, false);
        }
    }

    /**
     * Resets every row to 0. Callers then set one ringtone's code, so at most one row shows as
     * loading or paused.
     */
    public void clearLoadingStates() {
        for (Ringtone ring : ringtones) {
            ring.setLoading(0);
        }
    }

    /**
     * A single animator is shared by all rows. Showing the spinner retargets and starts it only
     * when the view was not already visible, so repeated binds do not restart the rotation. Hiding
     * cancels it only when it targets this view, so hiding the spinner in another row leaves the
     * active one turning.
     */
    public void setRotatingVisible(ImageView iv, boolean visible) {
        if (visible) {
            if (iv.getVisibility() != View.VISIBLE) {
                iv.setVisibility(View.VISIBLE);
                if (rotationAnimator != null) {
                    rotationAnimator.setTarget(iv);
                    rotationAnimator.start();
                }
            }
        } else {
            iv.setVisibility(View.GONE);
            if (rotationAnimator != null && rotationAnimator.getTarget() != null
                && iv.equals(rotationAnimator.getTarget())) {
                if (rotationAnimator.isStarted()) {
                    rotationAnimator.cancel();
                }
            }
        }
    }

    /**
     * Toggle for the play icon, which is tagged with its Ringtone. When this ringtone is the one
     * playback names and the index is 1 or 2, playback pauses and the loading code becomes 6. Any
     * other index for it, including 6, and any other ringtone go through addRingtoneStats with
     * code 2 and a play report. resetSource runs after every path.
     */
    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Ringtone ringtone = (Ringtone) view.getTag();
            clearLoadingStates();
            if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                if (PlaybackServiceUtil.getPlayIndex() == 1) {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    reportPlayEvent(false, ringtone);
                } else if (PlaybackServiceUtil.getPlayIndex() == 6) {
                    PlaybackServiceUtil.addRingtoneStats(ringtone, primaryText, secondaryText);
                    ringtone.setLoading(2);
                    reportPlayEvent(true, ringtone);
                } else if (PlaybackServiceUtil.getPlayIndex() == 2) {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    reportPlayEvent(false, ringtone);
                } else {
                    PlaybackServiceUtil.addRingtoneStats(ringtone, primaryText, secondaryText);
                    ringtone.setLoading(2);
                    reportPlayEvent(true, ringtone);
                }

            } else {
                PlaybackServiceUtil.addRingtoneStats(ringtone, primaryText, secondaryText);
                ringtone.setLoading(2);
                reportPlayEvent(true, ringtone);
            }
            resetSource();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. currentRingtone is taken from the tag before the
        // interval check, so even an ignored tap updates it, except on the more button, whose tag
        // is an Integer.
        super.onClick(v);
        if (v.getId() != R.id.more_btn) {
            currentRingtone = (Ringtone) v.getTag();
        }
        // Clicks that come within clickInterval of the last accepted one are dropped. Math.abs
        // keeps a clock set backwards from blocking clicks for good.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) >= clickInterval) {
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.line_first_ll:


                    // This ringtone is already the playback target and is loading (2) or playing
                    // (1). If its panel is open, the tap pauses playback, sets code 6 and closes
                    // both panels; if not, the tap only opens the panel.
                    if (currentRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                            && (currentRingtone.getLoading() == 2 || currentRingtone.getLoading() == 1)) {

                        if (currentRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                                && (currentRingtone.getLoading() == 2 || currentRingtone.getLoading() == 1)) {
                            if (currentRingtone.isPannelOpen) {
                                PlaybackServiceUtil.pausePlayback();
                                clearLoadingStates();
                                currentRingtone.setLoading(6);
                                currentRingtone.isPannelOpen = false;
                                currentRingtone.isDownPannelOpen = false;
                                reportPlayEvent(false, currentRingtone);
                            } else {
                                openPanel(currentRingtone, v);
                            }

                        }
                    } else {
                        // Otherwise the whole result list becomes the playlist, starting at this
                        // row, the row shows loading, and a RingtoneDownloadTask starts for it. A
                        // statistic keyed by the parent fragment type is logged, then the panel
                        // opens and a play event is reported.
                        PlaybackServiceUtil.pausePlayback();
                        int index = ringtones.indexOf(currentRingtone);
                        RingPlayDataManager.getInstance().setPlaylist(ringtones, index, "V398_search_playlist", "");
                        clearLoadingStates();
                        currentRingtone.setLoading(2);
                        if (fromPush) {
                            StatisticsUtil.onEvent(context, "audition_count_from_push");
                        }
                        new RingtoneDownloadTask(currentRingtone.getId(), context, currentRingtone.getType()).start();
                        if (parentFragment instanceof ColorRingtoneFragment) {
                            StatisticsUtil.onEvent(context, "V398_search_coloring_playlist");
                        } else if (parentFragment instanceof DiyFragment) {
                            StatisticsUtil.onEvent(context, "V398_search_diy_playlist");
                        } else if (parentFragment instanceof RingtoneFragment) {
                            StatisticsUtil.onEvent(context, "V398_search_ring_playlist");
                        } else if (parentFragment instanceof AllRingtoneFragment) {
                            StatisticsUtil.onEvent(context, "V398_search_all_playlist");
                        }

                        openPanel(currentRingtone, v);
                        reportPlayEvent(true, currentRingtone);
                    }
                    resetSource();
                    break;

                // Toggles the panel of the row at the tagged position, after checks that the tag
                // is a non-null Integer. Opening closes that row's lower panel and both panels of
                // every other row, so at most one row has an open panel. Closing also clears its
                // lower panel. refreshFromPlayer then redraws.
                case R.id.more_btn:
                    StatisticsUtil.onEvent(context, "V360_playlist_more_click");
                    Object parent = v.getTag();
                    if (parent == null) {
                        break;
                    }
                    if (!(parent instanceof Integer)) {
                        break;
                    }
                    if (this.ringtones != null && this.ringtones.size() > 0) {
                        int index = (int) (Integer) parent;
                        Ringtone ringtone = this.ringtones.get(index);
                        if (ringtone != null) {
                            ringtone.isPannelOpen = ringtone.isPannelOpen ? false : true;
                            if (ringtone.isPannelOpen) {
                                ringtone.isDownPannelOpen = false;
                            } else if (ringtone.isDownPannelOpen) {
                                ringtone.isDownPannelOpen = false;
                            }
                            if (this.ringtones.get(index).isPannelOpen) {
                                int num = 0;
                                for (Ringtone rin : this.ringtones) {
                                    if (num != index) {
                                        rin.isDownPannelOpen = false;
                                        rin.isPannelOpen = false;
                                    }
                                    num++;
                                }
                            }
                        }
                        refreshFromPlayer();
                    }
                    break;

                // Exactly one of the three target flags is set before startDownload, so the base
                // download knows which target to set. reportSetEvent reads the same flags
                // afterwards.
                case R.id.rb_call_ll:
                    isCallEnabled = true;
                    isSmsEnabled = false;
                    isAlarmEnabled = false;
                    startDownload(currentRingtone);
                    reportSetEvent();
                    break;

                case R.id.rb_sms_ll:
                    isCallEnabled = false;
                    isSmsEnabled = true;
                    isAlarmEnabled = false;
                    startDownload(currentRingtone);
                    reportSetEvent();
                    break;

                case R.id.rb_alarm_ll:
                    isCallEnabled = false;
                    isSmsEnabled = false;
                    isAlarmEnabled = true;
                    startDownload(currentRingtone);
                    reportSetEvent();
                    break;

                // The single more dialog is reused; each tap gives it the tapped ringtone, the
                // full list and the source fragment before it is shown.
                case R.id.rb_more_ll:
                    Ringtone ringtone = (Ringtone) v.getTag();
                    if (moreDialog == null) {
                        moreDialog = new RingtoneMoreDialog(context, ringtone);
                    } else {
                        moreDialog.updateRingtone(ringtone);
                    }
                    moreDialog.setRingtoneList(ringtones);
                    moreDialog.setSourceFragment(parentFragment);
                    moreDialog.updateDetailVisibility();
                    StatisticsUtil.onEvent(context, "more_onClick");
                    EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK)
                            .setFromType("更多"));
                    moreDialog.show();
                    break;

                case R.id.rb_sing_ll:
                    // Passes the ringtone's name to KtvHelper.
                    KtvHelper.getInstance().gotoKtv(context, currentRingtone.getName());
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * The event key depends on the parent fragment type. For any other fragment,
     * AllRingtoneFragment included, the key stays empty and the event is still sent. The value
     * names the enabled target: call, SMS or alarm.
     */
    public void reportSetEvent() {
        String event_key = "";
        if (parentFragment instanceof ColorRingtoneFragment) {
            event_key = "V410_search_coloring_set_coloring_click";
        } else if (parentFragment instanceof DiyFragment) {
            event_key = "V398_search_diy_set_click";
        } else if (parentFragment instanceof RingtoneFragment) {
            event_key = "V398_search_ring_set_click";
        }
        if (isCallEnabled) {
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication()
                    .getApplicationContext(), event_key, "来电");
        }

        if (isSmsEnabled) {
            StatisticsUtil.onEventWithValue(
                KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                event_key, "短信");
        }

        if (isAlarmEnabled) {
            StatisticsUtil.onEventWithValue(
                KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                event_key, "闹铃");
        }
    }

    @Override
    protected void onRingtoneReady(Ringtone ringtone) {
        int len = ringtones.size();
        for (int i = 0; i < len; i++) {
            Ringtone ring = ringtones.get(i);
            if (ringtone.getId() != null && ring.getId() != null
                && ringtone.getId().equals(ring.getId())) {
                ring.isDownPannelOpen = true;
                ring.setCall(ringtone.getCall());
                ring.setMessage(ringtone.getMessage());
                ring.setAlarm(ringtone.getAlarm());
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void startDownload(Ringtone ringtone) {
        ringtone.setPack(false);
        ringtone.setFromPush(fromPush);
        super.startDownload(ringtone);
    }

    @Override
    public void onSuccess(String url, HttpError error) {

    }

    @Override
    public void onError(int what, String url, HttpError error) {
    }

    public void refresh() {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling or a return to idle redraws from the player state. A touch scroll only records
        // the state.
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                this.scrollState = scrollState;
                refreshFromPlayer();
                break;
            case SCROLL_STATE_IDLE:
                this.scrollState = scrollState;
                refreshFromPlayer();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                this.scrollState = scrollState;
                break;
        }
    }

    /**
     * Loaded from R.animator.rotation and cast to ObjectAnimator. setRotatingVisible checks for
     * null before using it.
     */
    private void loadRotationAnimator() {
        rotationAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context,
            R.animator.rotation);
    }


    public void setActionListener(ItemClickCallback listener) {
        actionListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * parentFragment decides the statistic keys in onClick and reportSetEvent and is given to the
     * more dialog. It is also passed to the setting dialog when that dialog exists.
     */
    public void setFragment(Object fragment) {
        this.parentFragment = fragment;
        if (this.settingDialog != null) {
            this.settingDialog.setFromPage(this.parentFragment);
        }
    }

    /**
     * Rows are matched by indexOf on the given ringtone. It gets isPannelOpen true and
     * isDownPannelOpen false, and every other row is closed. If the ringtone is not in the list,
     * every row is closed and the ringtone itself is left unchanged. Nothing here notifies the
     * list; a later rebind shows the change.
     */
    public void openPanel(Ringtone ringtone, View v) {
        for (int i = 0; i < ringtones.size(); i++) {
            Ringtone rt = ringtones.get(i);
            if (i == ringtones.indexOf(ringtone)) {
                ringtone.isPannelOpen = true;
                if (ringtone.isPannelOpen) {
                    ringtone.isDownPannelOpen = false;
                } else if (ringtone.isDownPannelOpen) {
                    ringtone.isDownPannelOpen = false;
                }
            } else {
                rt.isPannelOpen = false;
                rt.isDownPannelOpen = false;
            }
        }
    }
}
