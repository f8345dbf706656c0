/*
 * Backs a search-result list of ringtones. Each row shows a highlighted title, a singer or
 * uploader, a duration, a cover image, a play toggle and a download button whose look follows the
 * ringtone's numeric status and the adapter's downloadMode. getView inflates or recycles a row and
 * calls bindItem, which wires the click handlers and then calls bindDetails; bindDetails fills
 * text and images and ends in updatePlayState, which picks the play icon from the ringtone's
 * loading code. Row taps, play-icon taps and download-button taps change the shared Ringtone
 * objects in the caller's list (loading, status, checked, lockClick) and then call
 * notifyDataSetChanged or the inherited refreshFromPlayer. A download runs through a pay check,
 * then downloadAndPlay, then a background thread that consults the local database before it queues
 * a task with the download service client. All rows share one rotation animator, so only one
 * loading spinner turns at a time.
 */
package com.zaltatro.android.ringtone.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMusicMakeActivity;
import com.zaltatro.android.ringtone.adapter.PlaybackStateAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.buyRingtone.PayChecker;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.down.DownloadTask;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.onlinering.KGRingCenterActivity;
import com.zaltatro.android.ringtone.onlinering.RingCentFragment;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.view.DownloadProgressButton;
import com.zaltatro.android.ringtone.ringcommon.view.ProgressBtnState;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the list's adapter, its row-tap listener (onClick) and its scroll listener. The
 * playback-source members used here come from PlaybackStateAdapter: getSourceId, getSourceType,
 * defaultSourceId, resetSource, refreshFromPlayer, primaryText and secondaryText.
 */
public class SearchRingtoneAdapter extends PlaybackStateAdapter implements OnClickListener, OnScrollListener {
    /**
     * Passed to ToolUtils.checkCanDownload from the download thread; it stays null until
     * setHandler is called.
     */
    private Handler handler;
    /**
     * Set to the ringtone whose download the throttled button listener starts, and set back to
     * null when that listener cancels a download.
     */
    public Ringtone currentRingtone;
    private LayoutInflater inflater;
    /**
     * Ringtones ticked for merging, kept in step with each Ringtone.checked flag by the pay
     * callback in bindItem.
     */
    public List<Ringtone> selectedRingtones;
    public boolean showImage;
    /**
     * Read once from the application. A value of 1 lets titles wrap to two lines and hides the
     * description; 0 shows a one-line title plus ringDesc when it is present.
     */
    int titleLineMode;
    private ItemClickCallback callback;
    Context ctx;
    /**
     * The constructor replaces this with the caller's own list, so changes the caller makes to
     * that list appear here after notifyDataSetChanged.
     */
    List<Ringtone> ringtones = new ArrayList<Ringtone>();

    private String keyword;

    private int scrollState;
    private ObjectAnimator rotateAnimator;
    /**
     * Time of the last tap that onClick accepted. It is shared by all rows, so a tap on one row
     * also blocks a tap on another row within clickIntervalMs.
     */
    private long lastClickTime;
    private Ringtone clickedRingtone;
    private boolean fromPush = false;
    private boolean loaded = false;
    /**
     * Minimum gap in milliseconds between accepted row taps in onClick.
     */
    private int clickIntervalMs = 500;

    private int screenWidth;
    private User.UserInfo userInfo;
    private View parentGroup;
    Object host;
    /**
     * Chooses the button states. A value of 2 shows the use-style states, 1 shows plain download
     * states, and any other value shows the selection states. Mode 1 also skips the ten-item limit
     * for rings that are not yet downloaded.
     */
    public int downloadMode = 0;
    RingCentFragment ringCentFragment;

    /**
     * ctx must be assigned before initAnimator, which loads the rotation animator through it. The
     * screen width and user data are captured once, here.
     */
    public SearchRingtoneAdapter(Context c, String keyword, boolean showImage, List<Ringtone> ringtones) {
        super(c);
        ctx = c;
        inflater = LayoutInflater.from(c);
        this.showImage = showImage;
        this.keyword = keyword;
        this.ringtones = ringtones;
        initAnimator();
        screenWidth = ScreenUtils.getScreenWidth(ctx);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        titleLineMode = KGRingApplication.getMyApplication().header_title_two_line;
        selectedRingtones = new ArrayList<Ringtone>();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }



    /**
     * Re-reads the user data only when the constructor got null, so a later value can be picked up
     * without replacing one already held.
     */
    public void ensureUserInfo() {
        if (userInfo == null) {
            userInfo = KGRingApplication.getMyApplication().getUserData();
        }
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    public int getCount() {
        return ringtones.size();
    }

    /**
     * Returns null instead of throwing for a position past the end, e.g. position 5 in a 5-item
     * list.
     */
    public Object getItem(int position) {
        return ringtones != null && ringtones.size() > position ? ringtones.get(position) : null;
    }

    /**
     * Uses the position as the id, so ids shift when the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // 如果缓存的convertView中不存在对象
        ViewHolder holder = null;
        // Only a fresh row is inflated, has its views looked up and gets the play-icon listener. A
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            parentGroup = parent;
            convertView = inflater.inflate(R.layout.all_songs_search_item, parent, false);

            holder = new ViewHolder();
            holder.position = position;
            holder.title = (TextView) convertView.findViewById(R.id.ringtone_title);
            holder.times = (TextView) convertView.findViewById(R.id.ringtone_times);
            holder.time = (TextView) convertView.findViewById(R.id.ringtone_time);
            holder.memo = (TextView) convertView.findViewById(R.id.ringtone_memo);
            holder.downloadButton = (DownloadProgressButton) convertView.findViewById(R.id.song_center_listDownload);
            holder.singerImage = (RoundedImageView) convertView.findViewById(R.id.singer_img_url);
            if (showImage) {
                holder.singerImage.setVisibility(View.VISIBLE);
            } else {
                holder.singerImage.setVisibility(View.GONE);
            }
            // Listen counts are hidden in every row, even though bindDetails still fills in their
            // text.
            holder.times.setVisibility(View.GONE);
            holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.line_first_ll);
            holder.playerNormal = (ImageView) convertView.findViewById(R.id.img_player_normal);
            holder.playerNormal.setOnClickListener(new PlayClickListener());
            holder.playerLoading = (ImageView) convertView.findViewById(R.id.img_player_loading);
            holder.downloadingView = convertView.findViewById(R.id.song_center_listDownloading);
            holder.colorImage = (ImageView) convertView.findViewById(R.id.color_rington_img);
            holder.colorText = (TextView) convertView.findViewById(R.id.color_tv);
            holder.divider = convertView.findViewById(R.id.line);

            holder.crbtTag = (TextView) convertView.findViewById(R.id.img_song_state_crbt_tag);
            holder.descText = (TextView) convertView.findViewById(R.id.ring_desc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Ringtone ringtone = ringtones.get(position);
        // Refreshed on every bind, because a recycled holder still carries the position of the row
        // it last showed.
        holder.position = position;
        // 设置资源
        bindItem(holder, ringtone, position);
        // setTitleLines runs before bindDescription so that in mode 1 the description it hides
        // stays hidden; bindDescription returns early in that mode.
        setTitleLines(holder.descText, holder.title);
        bindDescription(ringtone, holder.descText);
        return convertView;

    }

    public void bindItem(ViewHolder holder, Ringtone ringtone, int position) {
        // A status of 1 always releases the click lock, so a finished row can be tapped even if
        // lockClick was left set.
        if (ringtone.mStatus == 1) {
            ringtone.lockClick = false;
        }

        // lockClick controls both the overlay's visibility and, in the listener below, whether a
        // tap is acted on.
        holder.downloadingView.setVisibility(ringtone.lockClick ? View.VISIBLE : View.GONE);
        // The ringtone and the overlay are stored as tags on the button, so the listener reads
        // them from the clicked view rather than from a recycled holder.
        holder.downloadButton.getSkinStateButton().setTag(R.id.object, ringtone);
        holder.downloadButton.getSkinStateButton().setTag(R.id.view_id, holder.downloadingView);
        // A new listener is created on each bind, so its own 500 ms throttle starts over whenever
        // the row is rebound.
        holder.downloadButton.getSkinStateButton().setOnClickListener(new ThrottledClickListener() {
            @Override
            void onViewClicked(View v) {
                final Ringtone tag = (Ringtone) v.getTag(R.id.object);
                final View view = (View) v.getTag(R.id.view_id);
                if (tag != null && !tag.lockClick) {
                    // On the status-1 path, after the pay check, PageNavigator either opens the
                    // ringtone or the ringtone is toggled in the selection.
                    if (tag.getStatus() == 1) {
                        // getMakeMusicOne picks the source label. Values 2 and 1 each have their
                        // own label and any other value gets the third one; the same label goes
                        // into both source and buyFo.
                        if (KGRingCenterActivity.getMakeMusicOne() == 2) {
                            tag.source = "视频背景音";
                            tag.buyFo = "视频背景音";
                        } else if (KGRingCenterActivity.getMakeMusicOne() == 1) {
                            tag.source = "裁剪";
                            tag.buyFo = "裁剪";
                        } else {
                            tag.source = "串烧";
                            tag.buyFo = "串烧";
                        }
                        PayChecker.checkAndPay(tag, ctx, new PayChecker.PayCallback() {
                            @Override
                            public void onResult(boolean b) {
                                // Nothing happens unless the file path is non-empty and the file
                                // exists on disk. The callback's boolean result is not consulted.
                                String path = tag.getFilePath();
                                if (TextUtils.isEmpty(path) || !new File(path).exists())
                                    return;
                                // position was captured at bind time, so it is checked against the
                                // current size before indexing; e.g. position 8 in a list of 8
                                // items returns here.
                                int count = position;
                                int limit = getCount();
                                try {
                                    if (count >= limit) {
                                        return;
                                    }
                                    final Ringtone mRingtone = ringtones.get(position);
                                    // from_ring_type becomes 1 only when the flag string equals
                                    // "1"; null or any other value gives 0.
                                    mRingtone.from_ring_type = "1".equals(mRingtone.getIs_kugou()) ? 1 : 0;
                                    // A true result means PageNavigator handled the ringtone for
                                    // this downloadMode, so the selection is left as it is.
                                    if (PageNavigator.playOrEditRingtone(ctx, mRingtone, downloadMode)) {
                                        return;
                                    }
                                    // Unticking is always allowed. Ticking is refused once the
                                    // fragment's total plus makeMusicSize reaches 10; e.g. 7 + 3
                                    // shows the toast and returns.
                                    if (mRingtone.checked) {
                                        selectedRingtones.remove(mRingtone);
                                        mRingtone.checked = !mRingtone.checked;
                                    } else {
                                        if (ringCentFragment != null && ringCentFragment.getTotalCount() + ringCentFragment.makeMusicSize >= 10) {
                                            // 超过最大值
                                            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "最多只能选10首噢");
                                            return;
                                        }
                                        mRingtone.checked = !mRingtone.checked;
                                        if (mRingtone.checked) {
                                            selectedRingtones.add(mRingtone);
                                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_chosesing_click");
                                        }
                                    }

                                    // Any exception in this block, including one from the
                                    // fragment, is caught and printed, and notifyDataSetChanged
                                    // below still redraws the list.
                                    ringCentFragment.updateTitleColor();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                notifyDataSetChanged();
                            }
                        });
                        StatisticsUtil.onEvent(ctx, "V390_makering_search_download_make_click");
                    } else if (tag.getStatus() == 4) {
                        // 下载中
                        currentRingtone = null;
                        StatisticsUtil.onEvent(ctx,
                                "V390_makering_search_download_cancel");
                        // Cancelling gives the ringtone status 7, which updateDownloadButton draws
                        // as the stopped state. The overlay is hidden before the service is told
                        // to cancel.
                        tag.setStatus(7);
                        view.setVisibility(View.GONE);
                        DownloadServiceClient.cancelDownload(tag.getId());
                        notifyDataSetChanged();

                        StatisticsUtil.onEvent(ctx, "V390_makering_search_download_click");
                    } else {
                        // 没有下载
                        if (downloadMode != 1 && ringCentFragment != null &&  ringCentFragment.getTotalCount() + ringCentFragment.makeMusicSize >= 10) {
                            // 超过最大值
                            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "最多只能选10首噢");
                        } else {
                            // 下载音乐
                            if (KGRingCenterActivity.getMakeMusicOne() == 2) {
                                tag.source = "视频背景音";
                                tag.buyFo = "视频背景音";
                            } else if (KGRingCenterActivity.getMakeMusicOne() == 1) {
                                tag.source = "裁剪";
                                tag.buyFo = "裁剪";
                            } else {
                                tag.source = "串烧";
                                tag.buyFo = "串烧";
                            }
                            // The ten-item limit above is skipped in downloadMode 1. After the pay
                            // check, currentRingtone, status 4 and the visible overlay are all set
                            // before downloadAndPlay, so a redraw during the download already
                            // shows the in-progress state.
                            PayChecker.checkAndPay(tag, ctx, new PayChecker.PayCallback() {

                                @Override
                                public void onResult(boolean b) {
                                    // 下载铃声
                                    currentRingtone = tag;
                                    tag.setStatus(4);
                                    view.setVisibility(View.VISIBLE);
                                    downloadAndPlay(tag);
                                }
                            });
                        }
                    }
                }
            }
        });
        // updateDownloadButton draws the generic state first. For status 1 the block below then
        // replaces it with a mode-specific state; e.g. mode 0 with the ringtone checked gives the
        // disabled state.
        updateDownloadButton(ringtone.mStatus, ringtone.progress, holder.downloadButton);
        if (1 == ringtone.mStatus) {
            if (downloadMode == 2) {
                holder.downloadButton.setState(ProgressBtnState.FILE_DOWNLOAD_CATE_STATE_SUCCEEDED_FOR_USE);
            } else if (downloadMode == 1) {
                holder.downloadButton.setState(ProgressBtnState.FILE_DOWNLOAD_CATE_STATE_SUCCEEDED);
            } else if (ringtone.checked) {
                holder.downloadButton.setState(ProgressBtnState.FILE_LIVE_STATE_DISABLE);
            } else {
                holder.downloadButton.setState(ProgressBtnState.FILE_LIVE_STATE_NORMA_SUCCEEDED);
            }
        }
        // When the player reports a non-empty name and play index 1, the matching row takes that
        // index as its loading code. updatePlayState, called later from bindDetails, may still
        // change it.
        if (!TextUtils.isEmpty(PlaybackServiceUtil.getPlayName())
                && PlaybackServiceUtil.getPlayIndex() == 1) {
            if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                ringtone.setLoading(PlaybackServiceUtil.getPlayIndex());
            }

        }

        // The row and the play icon both carry the ringtone as their tag, which onClick and
        // PlayClickListener read back.
        holder.lineLayout.setTag(ringtone);
        holder.playerNormal.setTag(ringtone);
        holder.lineLayout.setOnClickListener(this);
        RingtoneIconHelper.setIconsFor(host, holder.crbtTag, ringtone);
        bindDetails(holder, ringtone, position);
    }

    public void bindDetails(ViewHolder holder, Ringtone ringtone, int position) {
        // The memo width is capped by screen width: up to 480 px gives 60 dp, up to 720 px gives
        // 100 dp and up to 1080 px gives 110 dp. Wider screens get no cap here.
        if (screenWidth <= 480) {
            holder.memo.setMaxWidth(ScreenUtils.dp2px(ctx, 60));
        } else if (screenWidth <= 720) {
            holder.memo.setMaxWidth(ScreenUtils.dp2px(ctx, 100));
        } else if (screenWidth <= 1080) {
            holder.memo.setMaxWidth(ScreenUtils.dp2px(ctx, 110));
        }
        holder.title.setText(ToolUtils.highlightKeyword(ringtone.getSong(), keyword));
        // The memo text uses the uploader nickname when subtype is above 0, then the singer unless
        // it is empty or the literal string "null", and otherwise a fixed label.
        if (ringtone.getSubtype() > 0 && !TextUtils.isEmpty(ringtone.getDiy_user_nickname())) {
            holder.memo.setText(ToolUtils.highlightKeyword(ringtone.getDiy_user_nickname(), keyword));
        } else if (!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null")) {
            holder.memo.setText(ToolUtils.highlightKeyword(ringtone.getSinger(), keyword));
        } else {
            holder.memo.setText("网友上传");
        }
        holder.times.setText(NumberUtil.formatCount(ringtone.getmListenNums()));
        holder.time.setText(ringtone.getDuration() + "秒");

        String headurl = ringtone.getHead();

        // For subtype above 0 the cover URL is used, falling back to the uploader head URL when it
        // is empty or "0". When both are empty or "0", the user_novip drawable is shown.
        if (ringtone.getSubtype() > 0) {
            String url = ringtone.coverurl;
            if (TextUtils.isEmpty(url) || url.equals("0")) {
                url = ringtone.getDiy_user_headurl();
            }
            if (TextUtils.isEmpty(url) || url.equals("0")) {
                holder.singerImage.setImageResource(R.drawable.user_novip);
            } else {
                ImageLoader.loadPicture(url, holder.singerImage);
            }
        } else {
            // Other rings use the head URL and show other_picture when it is empty or the literal
            // "null".
            if (TextUtils.isEmpty(headurl) || headurl.equals("null")) {
                if (ringtone.getSubtype() > 0) {
                    holder.singerImage.setImageResource(R.drawable.user_novip);// 非VIP头像
                } else {
                    holder.singerImage.setImageResource(R.drawable.other_picture);
                }
            } else {
                ImageLoader.loadPicture(headurl, holder.singerImage);
            }
        }

        updatePlayState(ctx, ringtone, holder.playerLoading, holder.playerNormal, holder.title);
    }

    /**
     * 根据播放状态更改图标
     *
     * @param context
     * @param Ringtone
     * @param playerLoading
     * @param playerNormal
     */
    public void updatePlayState(final Context context, Ringtone Ringtone, ImageView playerLoading,
                                ImageView playerNormal, TextView title) {
        // The title's selected state is cleared first and set again only for loading code 1, so a
        // recycled row never keeps the selected title of the row it showed before.
        title.setSelected(false);
        String id = getSourceId();
        int type = getSourceType();
        // When the inherited source id is empty or differs from defaultSourceId, the row's loading
        // code is rewritten: the matching id gets the source type and every other row gets 0. When
        // the id equals defaultSourceId, the stored code is kept.
        if (TextUtils.isEmpty(id) || !id.equals(defaultSourceId)) {
            if (!TextUtils.isEmpty(id) && id.equals(Ringtone.getId())) {
                Ringtone.setLoading(type);
            } else {
                Ringtone.setLoading(0);
            }
        }

        // Loading codes map to icons as follows. Code 0 shows the normal icon, 2 shows the loading
        // background with the spinner, and 1 shows the playing icon with the title selected. Codes
        // 6, 4, 5 and any other value look the same as 0.
        if (Ringtone.getLoading() == 0) {
            playerNormal.setImageResource(R.drawable.ringtone_player_normal);
            playerNormal.setVisibility(View.VISIBLE);
            setLoadingVisible(playerLoading, false);
        } else if (Ringtone.getLoading() == 2) {
            playerNormal.setImageResource(R.drawable.ringtone_player_loading_bg);
            playerNormal.setVisibility(View.VISIBLE);
            setLoadingVisible(playerLoading, true);
        } else if (Ringtone.getLoading() == 1) {
            playerNormal.setImageResource(R.drawable.ringtone_player_playing);
            playerNormal.setVisibility(View.VISIBLE);
            setLoadingVisible(playerLoading, false);
            title.setSelected(true);
        } else if (Ringtone.getLoading() == 6) {
            playerNormal.setImageResource(R.drawable.ringtone_player_normal);
            playerNormal.setVisibility(View.VISIBLE);
            setLoadingVisible(playerLoading, false);
        } else if (Ringtone.getLoading() == 4) {
            playerNormal.setImageResource(R.drawable.ringtone_player_normal);
            playerNormal.setVisibility(View.VISIBLE);
            setLoadingVisible(playerLoading, false);
        } else if (Ringtone.getLoading() == 5) {
            playerNormal.setImageResource(R.drawable.ringtone_player_normal);
            playerNormal.setVisibility(View.VISIBLE);
            setLoadingVisible(playerLoading, false);
        } else {
            playerNormal.setImageResource(R.drawable.ringtone_player_normal);
            playerNormal.setVisibility(View.VISIBLE);
            setLoadingVisible(playerLoading, false);
        }

    }

    /**
     * Resets every ringtone in the list, not only the visible rows, so that at most one is marked
     * after the caller sets a code.
     */
    public void clearLoadingState() {
        for (Ringtone ringtone : ringtones) {
            ringtone.setLoading(0);
        }
    }

    /**
     * Showing starts the shared animator on this view only if the view was not already visible, so
     * repeated binds don't restart the spin. Hiding cancels the animator only when it is running
     * on this same view, so hiding another row's spinner leaves the active one turning.
     */
    public void setLoadingVisible(ImageView loadingImageView, boolean visible) {
        if (visible) {
            if (loadingImageView.getVisibility() != View.VISIBLE) {
                loadingImageView.setVisibility(View.VISIBLE);
                if (rotateAnimator != null) {
                    rotateAnimator.setTarget(loadingImageView);
                    rotateAnimator.start();
                }
            }
        } else {
            loadingImageView.setVisibility(View.GONE);
            if (rotateAnimator != null && rotateAnimator.getTarget() != null
                    && loadingImageView.equals(rotateAnimator.getTarget()) && rotateAnimator.isStarted()) {
                rotateAnimator.cancel();
            }
        }
    }

    public void onClick(View v) {
        // For every view except more_btn, the tag is read as the clicked ringtone before the
        // throttle check, so even a rejected tap updates clickedRingtone.
        if (v.getId() != R.id.more_btn) {
            clickedRingtone = (Ringtone) v.getTag();
        }
        // Taps within 500 ms of the last accepted one are dropped. Math.abs also drops taps made
        // after the clock moves back by less than that.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < clickIntervalMs)
            return;
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.line_first_ll:
                // The condition holds only when the player names the clicked ringtone and that
                // ringtone's loading code is 2 or 1. In that case it is paused and the case ends
                // without starting playback.
                if (clickedRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                        && (!clickedRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                        || clickedRingtone.getLoading() == 2 || clickedRingtone.getLoading() == 1)) {
                    if (clickedRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                            && (clickedRingtone.getLoading() == 2 || clickedRingtone.getLoading() == 1)) {
                        // 暂停播放
                        PlaybackServiceUtil.pausePlayback();
                        clearLoadingState();
                        // After all rows are cleared, the clicked one gets code 6, which
                        // updatePlayState draws with the normal icon.
                        clickedRingtone.setLoading(6);
                        resetSource();
                        if (TextUtils.isEmpty(clickedRingtone.fo))
                            clickedRingtone.fo = PathStack.getInstance().getPath();
                        EventReporter.getInstance().report(
                                new ReportEvent(KGRingApplication.getMyApplication()
                                        .getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                        .setSongHash(clickedRingtone.kg_hash).setMixId(clickedRingtone.mixId)
                                        .setSongName(clickedRingtone.getSong())
                                        .setEventSource(Ringtone.getRingSource(clickedRingtone))
                                        .setFileSize("暂停播放").setFromSource(clickedRingtone.fo)
                                        .setIntVar1(clickedRingtone.getRingId())
                                        .setStringVar1(clickedRingtone.getDiy_user_id() + ":")
                                        .setStringVar2(clickedRingtone.getDuration() + "").setStyle("音频"));
                    }
                    break;
                }
                // Otherwise playback starts fresh: the current sound is paused, the whole result
                // list becomes the playlist at the clicked index (indexOf gives -1 if the ringtone
                // is not in this list), and only the clicked row is marked as loading with code 2.
                PlaybackServiceUtil.pausePlayback();
                int index = ringtones.indexOf(clickedRingtone);
                RingPlayDataManager.getInstance().setPlaylist(ringtones, index, "V360_playlist", "搜索");
                // 播放操作
                clearLoadingState();
                clickedRingtone.setLoading(2);
                resetSource();

                if (fromPush) {
                    StatisticsUtil.onEvent(ctx, "audition_count_from_push");
                }
                // The RingtoneDownloadTask is started with the ringtone's id and type after the
                // row is marked as loading.
                new RingtoneDownloadTask(clickedRingtone.getId(), ctx, clickedRingtone.getType()).start();

                // An empty fo is filled from PathStack's current path before reporting, and the
                // value stays on the ringtone for later reports.
                if (TextUtils.isEmpty(clickedRingtone.fo))
                    clickedRingtone.fo = PathStack.getInstance().getPath();
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication()
                                .getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                .setSongHash(clickedRingtone.kg_hash).setMixId(clickedRingtone.mixId)
                                .setSongName(clickedRingtone.getSong())
                                .setEventSource(Ringtone.getRingSource(clickedRingtone))
                                .setFileSize("播放").setFromSource(clickedRingtone.fo)
                                .setIntVar1(clickedRingtone.getRingId())
                                .setStringVar1(clickedRingtone.getDiy_user_id() + ":")
                                .setStringVar2(clickedRingtone.getDuration() + "").setStyle("音频"));
                break;

            case R.id.song_center_listDownload:
                // This case reads the ringtone and the overlay from the same tags that bindItem
                // sets on the download button.
                final Ringtone tag = (Ringtone) v.getTag(R.id.object);
                final View progressLayout = (View) v.getTag(R.id.view_id);
                if (!tag.lockClick) {
                    if (tag.getStatus() == 1) {
                        String path = tag.getFilePath();
                        // A status-1 ringtone whose file exists opens the edit screen with the
                        // file URI and its duration, after playback is paused. If the file is
                        // gone, nothing happens.
                        if (new File(path).exists()) {
                            PlaybackServiceUtil.pausePlayback();
                            Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(path));
                            intent.setClass(ctx, KGMusicMakeActivity.class);
                            intent.putExtra("duration", tag.getDuration());
                            ctx.startActivity(intent);
                            StatisticsUtil.onEvent(ctx, "V390_makering_search_download_make_click");
                        }
                    } else if (tag.getStatus() == 4) {
                        // 下载中
                        StatisticsUtil.onEvent(ctx,
                                "V390_makering_search_download_cancel");
                        // These are the same cancel steps as in the throttled listener: status 7,
                        // hidden overlay, service cancel, redraw.
                        tag.setStatus(7);
                        progressLayout.setVisibility(View.GONE);
                        DownloadServiceClient.cancelDownload(tag.getId());
                        notifyDataSetChanged();

                        StatisticsUtil.onEvent(ctx, "V390_makering_search_download_click");
                    } else {
                        // 没有下载
                        if (tag != null) {
                            // This path always uses one fixed source label. It does not set buyFo
                            // or check the ten-item limit.
                            tag.source = "裁剪";
                            PayChecker.checkAndPay(tag, ctx, new PayChecker.PayCallback() {

                                @Override
                                public void onResult(boolean b) {
                                    // 下载铃声
                                    tag.setStatus(4);
                                    progressLayout.setVisibility(View.VISIBLE);
                                    downloadAndPlay(tag);
                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the play icon. All loading codes are cleared first, then the tapped ringtone's code
     * is set from the play index the player reports for it. Index 1 or 2 pauses and sets code 6;
     * index 6 or any other value starts or resumes through addRingtoneStats and sets code 2. A
     * ringtone the player does not name is always started.
     */
    class PlayClickListener implements OnClickListener {
        public void onClick(View v) {
            Ringtone ringtone = (Ringtone) v.getTag();
            // 重置播放状态
            clearLoadingState();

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

    /**
     * Marks the ringtone as a single item rather than a pack and as a download. It also copies the
     * adapter's fromPush flag and sets ring-or-package code 5 before handing the ringtone to
     * downloadRingtone.
     */
    public void downloadAndPlay(Ringtone ringtone) {
        ringtone.setPack(false);
        ringtone.setIsdown(true);
        ringtone.setFromPush(fromPush);
        ringtone.setIsRingOrpackage(5);
        downloadRingtone(ctx, ringtone);
    }

    /**
     * Sends the same list-play event for both actions; only the label passed to setFileSize
     * differs, with the play label when play is true and the pause label otherwise. Exceptions
     * during reporting are caught and printed, so a tap never fails on them.
     */
    public void reportPlayEvent(boolean play, Ringtone ringtone){
        try {
            if (TextUtils.isEmpty(ringtone.fo))
                ringtone.fo = PathStack.getInstance().getPath();
            if (play) {
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication()
                                .getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                .setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                                .setSongName(ringtone.getSong())
                                .setEventSource(Ringtone.getRingSource(ringtone))
                                .setFileSize("播放").setFromSource(ringtone.fo)
                                .setIntVar1(ringtone.getRingId())
                                .setStringVar1(ringtone.getDiy_user_id() + ":")
                                .setStringVar2(ringtone.getDuration() + "").setStyle("音频"));

            } else {
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication()
                                .getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                .setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                                .setSongName(ringtone.getSong())
                                .setEventSource(Ringtone.getRingSource(ringtone))
                                .setFileSize("暂停播放").setFromSource(ringtone.fo)
                                .setIntVar1(ringtone.getRingId())
                                .setStringVar1(ringtone.getDiy_user_id() + ":")
                                .setStringVar2(ringtone.getDuration() + "").setStyle("音频"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The setting state and refreshFromPlayer run on the calling thread. The database lookups and
     * the queueing run on a new thread, so they finish after this method has returned.
     */
    private void downloadRingtone(final Context context, final Ringtone ringtone) {
        ringtone.setmSettingState(4);
        refreshFromPlayer();
        new Thread() {

            @Override
            public void run() {
                // The saved record is looked up first, and the cached record only if there is
                // none; either one supplies the status and the file path. With neither, state
                // stays 0 and a download is attempted.
                Ringtone local = RingtoneDao.queryRingtone(context, ringtone.getId());
                int state = 0;
                File file;
                if (local != null) {
                    state = local.getStatus();
                    ringtone.setFilePath(local.getFilePath());
                } else {
                    local = RingtoneDao.getCachedRingtone(context, ringtone.getId());
                    if (local != null) {
                        state = local.getStatus();
                        ringtone.setFilePath(local.getFilePath());
                    }
                }
                // For state 1, a download is queued only when the recorded file no longer exists.
                // If the file exists, nothing is queued.
                if (state == 1) {
                    try {
                        // new File throws NullPointerException for a null path. The catch then
                        // builds a unique file in the ringtone directory, creating that directory
                        // with mkdir, which makes only its last level.
                        file = new File(ringtone.getFilePath());
                    } catch (Exception e1) {
                        File ringDir = new File(StoragePaths.RINGTONE_DIR);
                        if (!ringDir.exists() || !ringDir.isDirectory()) {
                            ringDir.mkdir();
                        }
                        file = StorageUtils.buildUniqueRingtoneFile(ringDir, ringtone);
                        ringtone.setFilePath(file.getAbsolutePath());
                    }
                    if (!file.exists()) {
                        // checkCanDownload gets the handler, which is null unless setHandler was
                        // called. Only when it returns true is the download info saved and the
                        // task queued.
                        if (ToolUtils.checkCanDownload(ctx, handler, ringtone)) {
                            RingtonePrefs.saveDownloadInfo(context, ringtone);
                            startDownload(ringtone);
                        }
                    }
                } else {
                    if (ToolUtils.checkCanDownload(ctx, handler, ringtone)) {
                        RingtonePrefs.saveDownloadInfo(context, ringtone);
                        startDownload(ringtone);
                    }
                }

            }

        }.start();
    }

    public void startDownload(Ringtone ringtone) {
        DownloadTask task = new DownloadTask();
        task.setRingtone(ringtone);
        task.setRingId(ringtone.getId());
        // The service's own callbacks are turned off before the task is queued, so the task is added as a single
        // download.
        DownloadServiceClient.setCallbackEnabled(false);
        DownloadServiceClient.addTask(task);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // 当ListView事件发生改变时
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and fling both store the state and call refreshFromPlayer; a touch scroll only
        // stores it.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                this.scrollState = scrollState;

                refreshFromPlayer();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // 滑动
                this.scrollState = scrollState;
                break;

            case OnScrollListener.SCROLL_STATE_FLING:
                // 甩动
                this.scrollState = scrollState;
                refreshFromPlayer();
                break;

        }

    }

    /**
     * The animator is loaded from the rotation resource and cast to ObjectAnimator, which
     * setLoadingVisible needs for setTarget.
     */
    private void initAnimator() {
        rotateAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.rotation);
    }

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setHost(Object o) {
        host = o;
    }

    public void setRingCentFragment(RingCentFragment fragment) {
        ringCentFragment = fragment;
    }

    public void setDownloadMode(int mode) {
        downloadMode = mode;
    }


    /**
     * Caches a row's views so recycled rows skip findViewById; position is rewritten on each bind.
     */
    public final class ViewHolder {
        public int position;
        TextView title;
        TextView times, time;
        TextView memo;
        public DownloadProgressButton downloadButton;
        RoundedImageView singerImage;
        ImageView playerNormal, playerLoading;
        LinearLayout lineLayout;
        ImageView colorImage;
        TextView colorText;
        View divider;
        TextView crbtTag;
        TextView descText;
        View downloadingView;

        /**
         * Lets outside code redraw a holder's button using the adapter's current downloadMode; the
         * int progress is widened to float.
         */
        public void updateProgress(int status, int progress, DownloadProgressButton v) {
            updateDownloadButton(status, progress, v);
        }
    }

    /**
     * Codes 3 and 4 show progress, with a float progress truncated (42.9 draws as 42). Code 6
     * shows failed, 7 shows stopped, and 200 leaves the button as it is. Any other code, 1
     * included, gets the idle state for the current downloadMode.
     */
    public void updateDownloadButton(int status, float progress, DownloadProgressButton downloadButton) {
        switch (status) {
            case 3:
            case 4:
                downloadButton.setState(ProgressBtnState.FILE_DOWNLOAD_STATE_DOWNLOADING);
                downloadButton.setProgress((int) progress);
                break;
            case 6:
                downloadButton.setState(ProgressBtnState.FILE_DOWNLOAD_STATE_FAILED);
                break;
            case 7:
                downloadButton.setState(ProgressBtnState.FILE_DOWNLOAD_STATE_STOP);
                break;
            case 200:
                break;
            default:
                if (downloadMode == 2) {
                    downloadButton.setState(ProgressBtnState.FILE_DOWNLOAD_STATE_NORMAL_FOR_USE);
                } else if (downloadMode == 1) {
                    downloadButton.setState(ProgressBtnState.FILE_DOWNLOAD_STATE_NORMAL);
                } else {
                    downloadButton.setState(ProgressBtnState.FILE_LIVE_STATE_NORMAL);
                }
        }
    }

    /**
     * Acts only in title mode 0. In other modes, the description's visibility is left to
     * setTitleLines or to whatever the recycled row last had.
     */
    public void bindDescription(Ringtone ringtone, TextView mDescText) {
        if (mDescText == null || titleLineMode != 0)
            return;

        if (TextUtils.isEmpty(ringtone.ringDesc)) {
            mDescText.setVisibility(View.GONE);
        } else {
            mDescText.setVisibility(View.VISIBLE);
            mDescText.setText(ringtone.ringDesc);
        }

    }

    /**
     * Mode 1 wraps the title to at most two lines and hides the description. Every other mode
     * forces a single line without touching the description.
     */
    public void setTitleLines(TextView mDescText, TextView title) {

        if (titleLineMode == 1) {
            title.setSingleLine(false);
            title.setMaxLines(2);
            mDescText.setVisibility(View.GONE);
        } else {
            title.setSingleLine(true);
            title.setMaxLines(1);
        }
    }

    /**
     * Forwards a click to onViewClicked only when more than 500 ms have passed since this instance
     * last forwarded one. Because lastClickTime starts at 0, the first click always passes; e.g. a
     * click at 1000 ms is accepted, one at 1400 is dropped and one at 1501 is accepted.
     */
    public abstract class ThrottledClickListener implements View.OnClickListener {

        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();

            if (now - lastClickTime > 500) {
                lastClickTime = now;
                onViewClicked(v);
            }
        }

        abstract void onViewClicked(View v);

    }
}
