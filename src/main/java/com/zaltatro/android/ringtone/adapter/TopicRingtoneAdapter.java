/*
 * Backs a list of ringtones for one topic. getView inflates or recycles a row, stores the row's
 * Ringtone in each clickable view's tag (the more button gets its position instead), and draws the
 * title, cover, counts and play state from that Ringtone. Clicks come back to this adapter, which
 * reads the tag and then starts or pauses playback through PlaybackServiceUtil and
 * RingPlayDataManager, opens a row's panel, or starts a download for call, SMS or alarm use.
 * Per-row UI state lives on the Ringtone objects (isPannelOpen, isDownPannelOpen, loading), so
 * changes show on the next bind. One rotate animator is shared by every row's loading spinner.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.statistic.StatisticReporter;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.widget.RingPullListView;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for most row views and as the list's scroll listener.
 * settingDialog, requestHelper, primaryText, secondaryText, parentFragment and the is*Enabled
 * flags are inherited from RingtoneListAdapterBase, since they are not declared here.
 */
public class TopicRingtoneAdapter extends RingtoneListAdapterBase implements
        AbsListView.OnScrollListener, RingtoneClickListener {

    /**
     * Static, so every instance shares the value written by the most recently built adapter. It is
     * "none" when ImsiUtils returns null.
     */
    public static String userId;
    private List<Ringtone> ringtones = new ArrayList<Ringtone>();
    /**
     * Default title until setPlaylistTitle replaces it. It is sent as the value of the audition
     * statistics and stamped on downloads as the banner title.
     */
    String playlistTitle = "歌单";

    private LayoutInflater inflater;

    private Ringtone selectedRingtone;

    /**
     * Time in ms of the last click that passed the debounce check in onClick; it is compared
     * against clickIntervalMs.
     */
    private long lastClickTime;

    private int clickIntervalMs = 500;

    private int topicId;
    private Handler handler;

    /**
     * Only 1 (cover shown) and 3 (cover hidden) change the cover image's visibility in getView.
     * Other values leave it as inflated, or as a recycled row had it.
     */
    private int listType;

    private Date lastUpdateTime = new Date();

    /**
     * Last scroll state reported to onScrollStateChanged; this class only writes it.
     */
    private int scrollState;

    private Context context7;

    private int screenWidth;

    /**
     * A single animator is retargeted to whichever spinner last started rotating, so setRotating
     * must check the target before cancelling.
     */
    private ObjectAnimator rotateAnimator;
    private ItemClickCallback itemClickListener;
    private RingtoneMoreDialog moreDialog;
    private boolean loadingEnabled;
    private User.UserInfo userInfo;

    /**
     * Overwritten with the parent ViewGroup each time a new row is inflated.
     */
    private View parentView;

    /**
     * Copied onto each bound or downloaded Ringtone, and selects the push-specific audition
     * statistic in onClick.
     */
    private boolean fromPush = false;

    /**
     * Turned on by setPlaylistTitle with a non-null title and never turned off in this class; it
     * selects the banner audition statistic.
     */
    private boolean fromBanner = false;

    /**
     * Returns this adapter, which is itself the RingtoneClickListener.
     */
    public RingtoneClickListener getHost() {
        return this;
    }

    public TopicRingtoneAdapter(Context context, int listType, int topicId,
                            List<Ringtone> ringtones) {
        super(context);
        context7 = context;
        this.listType = listType;
        this.topicId = topicId;
        this.ringtones = ringtones;
        // context7 must be assigned first, because initAnimator loads the animator with it.
        initAnimator();
        this.inflater = LayoutInflater.from(context);
        // getSettingImsiType is called twice, once for the null check and once for the value.
        if (ImsiUtils.getSettingImsiType(context7) != null) {
            userId = ImsiUtils.getSettingImsiType(context7);
        } else {
            userId = "none";
        }
        screenWidth = ScreenUtils.getScreenWidth(context7);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        // When a ring setting succeeds, the set Ringtone's flags are copied onto the matching list
        // entry, its download panel is opened, and the list is refreshed from the player.
        if (settingDialog != null) {
            settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
                @Override
                public void onSetSuccess(View view, Object object) {
                    onRingtoneReady((Ringtone) object);
                    refreshFromPlayer();
                }
            });
        }
    }

    /**
     * The handler is also forwarded to the setting dialog, when one exists, so that dialog can
     * post to it.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        if (settingDialog != null) {
            settingDialog.setHandler(handler);
        }
    }

    /**
     * Cancels every request still pending in the inherited request helper; the list data stays
     * untouched.
     */
    public void reset() {
        if (requestHelper != null) {
            requestHelper.cancelAll();
        }
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    @Override
    public int getCount() {
        return ringtones.size();
    }

    /**
     * Returns null for a position at or past the end. getCount and getView read the list directly,
     * without this guard.
     */
    @Override
    public Object getItem(int position) {
        return ringtones != null && ringtones.size() > position ? ringtones
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners are attached only when a row is first inflated, because this adapter handles
        // every row and finds the row's ringtone through the view's tag rather than through the
        // listener.
        if (convertView == null) {
            parentView = parent;
            convertView = inflater.inflate(
                    R.layout.ringtone_rbt_adapter_item, null);
            holder = new ViewHolder();
            initHolder(holder, position, convertView, parent);
            // Example: listType 2 with a recycled row keeps whatever visibility that row's cover
            // image already had.
            if (listType == 3) {
                holder.singerImage.setVisibility(View.GONE);
            } else if (listType == 1) {
                holder.singerImage.setVisibility(View.VISIBLE);
            }
            holder.firstLineLayout.setOnClickListener(this);
            holder.callLayout.setOnClickListener(this);
            holder.smsLayout.setOnClickListener(this);
            holder.alarmLayout.setOnClickListener(this);
            holder.moreLayout.setOnClickListener(this);
            holder.playerNormalImage.setOnClickListener(new PlayClickListener());
            holder.rewardLayout.setOnClickListener(this);
            holder.singerLayout.setOnClickListener(this);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags and per-row state are rebound on every call, because a recycled convertView may
        // have shown a different ringtone before.
        final Ringtone ringtone = ringtones.get(position);

        ringtone.setPack(false);
        ringtone.setFromPush(fromPush);
        holder.moreButton.setOnClickListener(this);
        // The more button carries its position as an Integer, not a Ringtone. onClick relies on
        // this: it skips updating selectedRingtone for this id and reads ringtones.get(position).
        holder.moreButton.setTag(position);
        setRingStateViews(holder, ringtone.isPannelOpen, ringtone.isDownPannelOpen);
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
        // Uploaded ringtones (subtype > 0) show a comment count in place of the singer link. For
        // example, 25000 becomes "2万", 9999 shows as "9999", and 0 or less shows "评论".
        if (ringtone.getSubtype() > 0) {
            int comment = ringtone.comment;
            if (comment > 0) {
                if (comment >= 10000) {
                    holder.rewardText.setText(comment / 10000 + "万");
                } else {
                    // Here comment is below 10000, so integer division gives 0 and the plain
                    // number is shown.
                    int thw = comment / 10000;
                    if (thw > 0) {
                        holder.rewardText.setText(thw + "万");
                    } else {
                        holder.rewardText.setText("" + comment);
                    }
                }
            } else {
                holder.rewardText.setText("评论");
            }
            holder.rewardLayout.setVisibility(View.VISIBLE);
            holder.singerLayout.setVisibility(View.GONE);
        } else {
            holder.rewardLayout.setVisibility(View.GONE);
            // Singer links are shown only for type 0 ringtones that are not uploads.
            if (ringtone.getType() == 0) {
                holder.singerLayout.setVisibility(View.VISIBLE);
            } else {
                holder.singerLayout.setVisibility(View.GONE);
            }
        }
        // A fresh listener that captures this row's ringtone is set on each bind, so a recycled
        // row never reports the previous ringtone. Types other than 1 to 3 hide the ringback entry
        // and dim the color image to alpha 150.
        if (ringtone.getType() == 1
                || ringtone.getType() == 2
                || ringtone.getType() == 3) {
            holder.ringbackLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, ringtone);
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
        // Text, cover and play icon come first; the download status and description follow, drawn
        // from the same ringtone.
        bindViewHolder(holder, ringtone, position);

        updateDownloadState(holder.statusText, ringtone);
        setRingDesc(ringtone, holder.ringDescView);
        return convertView;
    }

    /**
     * Fills the text, cover and play-state views for one ringtone. It is called from getView on
     * every bind, and it can be called again on an existing holder to redraw a row.
     */
    public void bindViewHolder(final ViewHolder holder, final Ringtone ringtone, int position) {
        // The singer text is capped at 60, 100 or 110 dp for screens up to 480, 720 or 1080 px
        // wide. Wider screens get no cap set here, so a recycled row keeps its previous one.
        if (screenWidth <= 480) {
            holder.memoView.setMaxWidth(ScreenUtils.dpToPx(context7, 60.0F));
        } else if (screenWidth <= 720) {
            holder.memoView.setMaxWidth(ScreenUtils.dpToPx(context7, 100.0F));
        } else if (screenWidth <= 1080) {
            holder.memoView.setMaxWidth(ScreenUtils.dpToPx(context7, 110.0F));
        }

        // Html.fromHtml is applied only to a non-empty song name; an empty or null name is set as
        // is.
        if (TextUtils.isEmpty(ringtone.getSong())) {
            holder.titleView.setText(ringtone.getSong());
        } else {
            holder.titleView.setText(Html.fromHtml(ringtone.getSong()));
        }
        String coverImage = null;
        // Uploads use coverurl and fall back to the uploader's head image when coverurl is empty
        // or "0"; other ringtones use getHead.
        if (ringtone.getSubtype() > 0) {
            coverImage = ringtone.coverurl;
            if (TextUtils.isEmpty(coverImage) || coverImage.equals("0")) {
                coverImage = ringtone.getDiy_user_headurl();
            }
        } else {
            coverImage = ringtone.getHead();
        }
        // "null" and "0" are treated as missing, just like an empty string. The placeholder then
        // depends on whether the ringtone is an upload.
        if (!TextUtils.isEmpty(coverImage) && !coverImage.equals("null") && !coverImage.equals("0")) {
            ImageLoader.loadPicture(coverImage, holder.singerImage);
        } else {
            if (ringtone.getSubtype() > 0) {
                holder.singerImage
                        .setImageResource(R.drawable.user_novip);
            } else {
                holder.singerImage
                        .setImageResource(R.drawable.other_picture);
            }
        }

        // For uploads, the uploader's nickname wins over the singer. A singer that is empty or the
        // text "null" falls back to "网友上传".
        if (ringtone.getSubtype() > 0) {
            if (!TextUtils.isEmpty(ringtone.getDiy_user_nickname())) {
                holder.memoView.setText(ringtone.getDiy_user_nickname());
            } else if (!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null")) {
                holder.memoView.setText(ringtone.getSinger());
            } else {
                holder.memoView.setText("网友上传");
            }
        } else {
            if (!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null")) {
                holder.memoView.setText(ringtone.getSinger());
            } else {
                holder.memoView.setText("网友上传");
            }
        }

        holder.timesView.setText(NumberUtil.formatCount(ringtone.getmListenNums()));
        holder.timeView.setText(ringtone.getDuration() + "秒");
        RingtoneIconHelper.setIcons(holder.crbtTagView, ringtone);
        // The song title view is passed as the view whose selected state marks the playing row.
        bindPlayState(context7, ringtone,
                holder.playerLoadingImage,
                holder.playerNormalImage, holder.titleView);
    }

    @Override
    public void onRingtoneItemClick(View v, Ringtone item, int status, int progress) {
        if (v instanceof RingPullListView) {
            RingPullListView lv = (RingPullListView) v;
            for (int i = 0; i < ringtones.size(); i++) {
                Ringtone lvItem = ringtones.get(i);
                if (lvItem.getId() != null && item.getId() != null && lvItem.getId().equals(item.getId())) {
                    lvItem.setStatus(status);
                    lvItem.progress = progress;
                    int first = lv.getFirstVisiblePosition();
                    if (i - first >= 0) {
                        View view = lv.getChildAt(i - first + lv.getHeaderViewsCount());
                        if (view != null) {
                            ViewHolder holder = (ViewHolder) view.getTag();
                            if (holder != null) {
                                updateDownloadState(holder.statusText, item);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one RINGTONE_LIST_PLAY_CLICK event. The two branches differ only in the file-size
     * field, "播放" for play and "暂停播放" for pause. An empty fo is first filled from PathStack's
     * current path, so later events for the same ringtone reuse it. Any exception is printed and
     * dropped, so reporting never interrupts the click that caused it.
     */
    public void reportPlayback(boolean isPlay, Ringtone ringtone) {
        try {
            if (TextUtils.isEmpty(ringtone.fo)) {
                ringtone.fo = PathStack.getInstance().getPath();
            }
            if (isPlay) {
                EventReporter.getInstance()
                        .report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                .setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId)
                                .setSongName(ringtone.getSong())
                                .setEventSource(Ringtone.getRingSource(ringtone))
                                .setFileSize("播放")
                                .setFromSource(ringtone.fo)
                                .setIntVar1(ringtone.getRingId())
                                .setStringVar1(ringtone.getDiy_user_id() + ":")
                                .setStringVar2(ringtone.getDuration() + "")
                                .setStyle("音频"));
            } else {
                EventReporter.getInstance()
                        .report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                .setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId)
                                .setSongName(ringtone.getSong())
                                .setEventSource(Ringtone.getRingSource(ringtone))
                                .setFileSize("暂停播放")
                                .setFromSource(ringtone.fo)
                                .setIntVar1(ringtone.getRingId())
                                .setStringVar1(ringtone.getDiy_user_id() + ":")
                                .setStringVar2(ringtone.getDuration() + "")
                                .setStyle("音频"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindPlayState(Context ctx, Ringtone ringtone,
                              ImageView playerLoadingImage, ImageView playerNormalImage,
                              TextView singerView) {
        singerView.setSelected(false);
        // Only the ringtone whose id matches the current source takes the source's load state;
        // every other row is forced to 0. When the source id equals defaultSourceId, the
        // ringtone's stored loading value is left as is.
        String sourceId = TopicRingtoneAdapter.this.getSourceId();
        int loadState = TopicRingtoneAdapter.this.getSourceType();
        if (!TextUtils.isEmpty(sourceId) && sourceId.equals(TopicRingtoneAdapter.this.defaultSourceId)) {
        } else if (TextUtils.isEmpty(sourceId) || !sourceId.equals(ringtone.getId())) {
            ringtone.setLoading(0);
        } else {
            ringtone.setLoading(loadState);
        }

        // Loading value 2 shows the loading background and spins the spinner, and 1 shows the
        // playing icon and selects the title view. Every other value, including the 6 set on
        // pause, shows the normal icon with the spinner hidden.
        if (ringtone.getLoading() == 0) {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_normal);
            playerNormalImage.setVisibility(View.VISIBLE);
            setRotating(playerLoadingImage, false);
        } else if (ringtone.getLoading() == 2) {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_loading_bg);
            playerNormalImage.setVisibility(View.VISIBLE);
            setRotating(playerLoadingImage, true);
        } else if (ringtone.getLoading() == 1) {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_playing);
            playerNormalImage.setVisibility(View.VISIBLE);
            setRotating(playerLoadingImage, false);
            singerView.setSelected(true);
        } else if (ringtone.getLoading() == 6) {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_normal);
            playerNormalImage.setVisibility(View.VISIBLE);
            setRotating(playerLoadingImage, false);
        } else if (ringtone.getLoading() == 4) {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_normal);
            playerNormalImage.setVisibility(View.VISIBLE);
            setRotating(playerLoadingImage, false);
        } else if (ringtone.getLoading() == 5) {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_normal);
            playerNormalImage.setVisibility(View.VISIBLE);
            setRotating(playerLoadingImage, false);
        } else {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_normal);
            playerNormalImage.setVisibility(View.VISIBLE);
            setRotating(playerLoadingImage, false);
        }

    }

    /**
     * Clears every entry to 0, so only the ringtone set afterwards can show as loading or playing.
     */
    public void resetLoadingStates() {
        for (Ringtone ringtone : ringtones) {
            ringtone.setLoading(0);
        }
    }

    /**
     * Starting is a no-op while the spinner is already visible, which keeps a rebind from
     * restarting the animation. Stopping always hides the view, but cancels the shared animator
     * only when it is running on this very view. That way, a recycled row that stops does not
     * cancel another row's spinner.
     */
    public void setRotating(ImageView imageView, boolean initialRotating) {
        if (initialRotating) {
            if (imageView.getVisibility() == View.VISIBLE) {
                return;
            } else {
                imageView.setVisibility(View.VISIBLE);
                if (rotateAnimator != null) {
                    rotateAnimator.setTarget(imageView);
                    rotateAnimator.start();
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
            if (rotateAnimator != null
                    && rotateAnimator.getTarget() != null
                    && imageView.equals(rotateAnimator.getTarget())
                    && rotateAnimator.isStarted()) {
                rotateAnimator.cancel();
            }
        }

    }

    /**
     * Handles the play icon. If the tapped ringtone is the one the service reports playing, index
     * 1 or 2 pauses it and marks it 6, while index 6 or any other value restarts the playlist at
     * that ringtone and marks it 2. A different ringtone always starts a new playlist from its
     * position. Either way resetSource follows, so the next bind reads the new source.
     */
    class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Ringtone ringtone = (Ringtone) v.getTag();

            if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                if (PlaybackServiceUtil.getPlayIndex() == 1) {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    reportPlayback(false, ringtone);
                } else if (PlaybackServiceUtil.getPlayIndex() == 6) {
                    // indexOf uses equals, so with duplicates the playlist starts at the first
                    // equal entry.
                    int index = TopicRingtoneAdapter.this.ringtones.indexOf(ringtone);
                    RingPlayDataManager.getInstance().setPlaylist(TopicRingtoneAdapter.this.ringtones, index, primaryText, secondaryText);
                    ringtone.setLoading(2);
                    reportPlayback(true, ringtone);
                } else {
                    if (PlaybackServiceUtil.getPlayIndex() == 2) {
                        PlaybackServiceUtil.pausePlayback();
                        ringtone.setLoading(6);
                        reportPlayback(false, ringtone);
                    } else {
                        int index = TopicRingtoneAdapter.this.ringtones.indexOf(ringtone);
                        RingPlayDataManager.getInstance().setPlaylist(TopicRingtoneAdapter.this.ringtones, index, primaryText, secondaryText);
                        ringtone.setLoading(2);
                        reportPlayback(true, ringtone);
                    }
                }
            } else {
                int index = TopicRingtoneAdapter.this.ringtones.indexOf(ringtone);
                RingPlayDataManager.getInstance().setPlaylist(TopicRingtoneAdapter.this.ringtones, index, primaryText, secondaryText);
                ringtone.setLoading(2);
                reportPlayback(true, ringtone);
            }
            resetSource();

        }
    }

    /**
     * Inflates the rotation animator from resources. The cast assumes the resource defines an
     * ObjectAnimator.
     */
    private void initAnimator() {
        rotateAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context7, R.animator.rotation);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this method then runs its own handling for the
        // ids below.
        super.onClick(v);
        if (v.getId() != R.id.more_btn) {
            selectedRingtone = (Ringtone) v.getTag();
        }
        // Debounce: a second click within clickIntervalMs (500 ms) of the last accepted one is
        // dropped, but only after selectedRingtone has already been updated from the view's tag.
        // Math.abs also drops clicks when the clock has moved backwards by less than the interval.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < clickIntervalMs) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Each case below uses selectedRingtone, which the tag read above has already set. For
        // more_btn, the position tag is read instead.
        switch (v.getId()) {
            case R.id.line_first_ll: {
                // Playback starts when the tapped ringtone is not the service's current one, or is
                // current but neither loading (2) nor playing (1). The old playback is paused, the
                // whole list becomes the playlist starting at this ringtone, and all other rows
                // are cleared to 0. The row then shows as loading with its panel open, and a
                // RingtoneDownloadTask thread is started for it.
                if (!selectedRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                        || (selectedRingtone.getId().equals(PlaybackServiceUtil.getPlayName()) && selectedRingtone.getLoading() != 2 && selectedRingtone.getLoading() != 1)) {
                    PlaybackServiceUtil.pausePlayback();
                    int index = ringtones.indexOf(selectedRingtone);
                    RingPlayDataManager.getInstance().setPlaylist(ringtones, index, primaryText, secondaryText);

                    resetLoadingStates();
                    selectedRingtone.setLoading(2);
                    showPanelFor(selectedRingtone, v);
                    resetSource();
                    if (fromPush) {
                        StatisticsUtil.onEvent(context7, "audition_count_from_push");
                    } else if (fromBanner) {
                        StatisticsUtil.onEventWithValue(context7, "banner_audition_count", playlistTitle);
                    }
                    StatisticsUtil.onEventWithValue(context7, "page_player_count", playlistTitle);
                    StatisticReporter.reportCategoryView(context7, topicId);
                    Thread thread = new RingtoneDownloadTask(selectedRingtone.getId(), context7, selectedRingtone.getType());
                    thread.start();
                    reportPlayback(true, selectedRingtone);
                } else if (selectedRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                        && (selectedRingtone.getLoading() == 2 || selectedRingtone.getLoading() == 1)) {
                    // Tapping the current loading or playing row with its panel open pauses it and
                    // collapses both panels. With the panel closed, the tap only opens it.
                    if (selectedRingtone.isPannelOpen) {
                        PlaybackServiceUtil.pausePlayback();
                        resetLoadingStates();
                        selectedRingtone.setLoading(6);

                        selectedRingtone.isPannelOpen = false;
                        selectedRingtone.isDownPannelOpen = false;
                        reportPlayback(false, selectedRingtone);
                    } else {
                        showPanelFor(selectedRingtone, v);
                    }
                    resetSource();
                }
                break;
            }

            case R.id.rb_call_ll: {

                // Exactly one of the three use flags is set before startDownload. The inherited
                // download path can then tell which ring type was chosen.
                isCallEnabled = true;
                isSmsEnabled = false;
                isAlarmEnabled = false;
                startDownload(selectedRingtone);
                break;
            }
            case R.id.rb_sms_ll: {
                isCallEnabled = false;
                isSmsEnabled = true;
                isAlarmEnabled = false;
                startDownload(selectedRingtone);
                break;
            }
            case R.id.rb_alarm_ll: {
                isCallEnabled = false;
                isSmsEnabled = false;
                isAlarmEnabled = true;
                startDownload(selectedRingtone);
                break;
            }
            case R.id.more_btn: {
                StatisticsUtil.onEvent(context7, "V360_playlist_more_click");
                // Toggles the tapped row's panel, and always closes its download panel. Example:
                // with rows 0 to 4 and row 2's panel closed, a tap opens row 2 and closes both
                // panels on rows 0, 1, 3 and 4. Tapping row 2 again closes it and leaves the
                // others as they are.
                Object tag = v.getTag();
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    Ringtone ringtone = ringtones.get(position);
                    if (ringtone != null) {
                        ringtone.isPannelOpen = !ringtone.isPannelOpen;
                        if (ringtone.isPannelOpen) {
                            ringtone.isDownPannelOpen = false;
                        } else {
                            if (ringtone.isDownPannelOpen) {
                                ringtone.isDownPannelOpen = false;
                            }
                        }
                        if (ringtones.get(position).isPannelOpen) {
                            int i = 0;
                            for (Ringtone ringtone2 : ringtones) {
                                if (i != position) {
                                    ringtone2.isDownPannelOpen = false;
                                    ringtone2.isPannelOpen = false;
                                }
                                i++;
                            }
                        }
                    }
                    refreshFromPlayer();
                }
                break;
            }
            case R.id.rb_more_ll: {
                // A single dialog is created on first use and then reused: later taps only swap in
                // the new ringtone and give it the full list again.
                Ringtone tag = (Ringtone) v.getTag();
                if (moreDialog == null) {
                    moreDialog = new RingtoneMoreDialog(context7, tag);
                } else {
                    moreDialog.updateRingtone(tag);
                }
                moreDialog.setRingtoneList(ringtones);
                StatisticsUtil.onEvent(context7, "more_onClick");
                EventReporter.getInstance()
                        .report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.SONG_MORE_MENU_CLICK)
                                .setFromType("更多"));
                moreDialog.show();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Opens the panel of the first entry equal to ringtone and closes both panels on every other
     * entry. The download panel of the target is always cleared, because isPannelOpen has just
     * been set to true. The view argument is not used. Callers redraw afterwards, through
     * resetSource or refreshFromPlayer.
     */
    public void showPanelFor(Ringtone ringtone, View v) {
        for (int i = 0; i < ringtones.size(); i++) {
            Ringtone data = ringtones.get(i);
            if (i == ringtones.indexOf(ringtone)) {
                ringtone.isPannelOpen = true;
                if (ringtone.isPannelOpen) {
                    ringtone.isDownPannelOpen = false;
                } else {
                    if (ringtone.isDownPannelOpen) {
                        ringtone.isDownPannelOpen = false;
                    }
                }

            } else {
                data.isPannelOpen = false;
                data.isDownPannelOpen = false;
            }
        }


    }

    @Override
    public void onSuccess(String tag, HttpError error) {

    }

    @Override
    protected void onRingtoneReady(Ringtone ringtone) {
        int count = ringtones.size();
        for (int i = 0; i < count; i++) {
            Ringtone r = ringtones.get(i);
            if (ringtone.getId() != null && r.getId() != null && ringtone.getId().equals(r.getId())) {
                r.isDownPannelOpen = true;

                r.setCall(ringtone.getCall());
                r.setMessage(ringtone.getMessage());
                r.setAlarm(ringtone.getAlarm());

                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onError(int tag, String error, HttpError httpError) {

    }

    public void setItemClickListener(ItemClickCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                this.scrollState = scrollState;
                refreshFromPlayer();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                this.scrollState = scrollState;
                refreshFromPlayer();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.scrollState = scrollState;
                break;
        }
    }

    @Override
    public void startDownload(Ringtone ringtone) {
        ringtone.setPack(false);
        ringtone.setFromPush(this.fromPush);
        if (playlistTitle != null) {
            ringtone.setBannerFromTitle(playlistTitle);
        }
        super.startDownload(ringtone);
    }

    /**
     * @param parentFragment the parentFragment to set
     */
    public void setExtraData(Object parentFragment) {
        this.parentFragment = parentFragment;
        if (settingDialog != null) {
            settingDialog.setFromPage(this.parentFragment);
        }
    }

    /**
     * Only stored here; this class never reads it.
     */
    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    /**
     * A non-null title also marks this list as opened from a banner, which switches on the banner
     * audition statistic in onClick. A later null title keeps that mark.
     */
    public void setPlaylistTitle(String title) {
        this.playlistTitle = title;
        if (title != null) {
            fromBanner = true;
        }
    }

    /**
     * Affects rows bound or downloaded after the call; rows already drawn keep the flag they were
     * given.
     */
    public void setFromPush(boolean flag) {
        this.fromPush = flag;
    }
}
