/*
 * Drives a numbered ringtone playlist. getView reuses rows through ViewHolder, tags every
 * clickable view with the row's Ringtone, refreshes its collected flag, registers it with the
 * playback service and draws text and play state. Click handling lives in PlayClickListener for
 * the play icon and in onClick for the settings button, row and favourite. Both record playback
 * progress as a loading code on each Ringtone. They call resetLoadingState first so that only one
 * row carries a code, and updatePlayState turns the code into visuals on the next bind. The
 * settings dialog reports success through onRingtoneReady, which copies the new call, message and
 * alarm flags into the matching list item.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.util.PathStack;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.CollectionUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.File;
import java.util.List;

public class RingtonePlaylistAdapter extends RingtoneListAdapterBase implements RingtoneClickListener {

    private Context context8;
    private LayoutInflater inflater;
    private List<Ringtone> ringtones;
    private int screenWidth;
    private User.UserInfo userInfo;
    private ItemClickCallback callback;
    private String pageName = "";
    private int selectedIndex = -1;
    /**
     * Static, so it is shared by every instance and overwritten by each new adapter's constructor.
     */
    public static String userId;
    private Handler handler;
    private final int pageSizeCode = 1000;
    private final int pageSizeCodeAlt = 1001;
    private Ringtone currentRingtone = null;
    private boolean isPlaying = false;
    private OnSettingClickListener settingListener;
    /**
     * True only while getView runs buildShareInfo, so that a state-4 ringtone does not request a
     * redraw from inside a redraw.
     */
    private boolean isBinding = false;

    /**
     * userId becomes the IMSI-based setting type, or "none" when that lookup returns null.
     * screenWidth is read once here for the memo widths in bindViewHolder.
     */
    public RingtonePlaylistAdapter(Context context, List<Ringtone> ringtones, OnSettingClickListener l) {
        super(context);
        this.context8 = context;
        settingListener = l;
        this.ringtones = ringtones;
        this.inflater = LayoutInflater.from(context);

        if (ImsiUtils.getSettingImsiType(context8) != null)
            userId = ImsiUtils.getSettingImsiType(context8);
        else
            userId = "none";

        screenWidth = ScreenUtils.getScreenWidth(context8);
        userInfo = KGRingApplication.getMyApplication().getUserData();

        // A successful set in the dialog copies the new flags into the list through
        // onRingtoneReady and then refreshes from the player.
        settingDialog = new RingtoneSetDialog(context8, true);
        settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {

            @Override
            public void onSetSuccess(View v, Object data) {
                onRingtoneReady((Ringtone) data);
                refreshFromPlayer();
            }
        });

    }

    /**
     * The handler is passed on to the settings dialog so both use the same one.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        if (settingDialog != null) {
            settingDialog.setHandler(handler);
        }
    }

    @Override
    public int getCount() {
        // The list must not be null here, unlike getItem, which returns null for a null list or a
        // position past the end.
        return ringtones.size();
    }

    @Override
    public Object getItem(int position) {
        return (ringtones != null && ringtones.size() > position) ? ringtones.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // The play-icon listener is attached only when the row is created; it reads the ringtone
        // from the view's tag, so it stays right when the row is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ringtone_playlist_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.extraTextView = (TextView) convertView.findViewById(R.id.com_number_index_text);

            initHolder(viewHolder, position, convertView, parent);
            viewHolder.playerNormalImage.setOnClickListener(new PlayClickListener());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind because a reused holder may have belonged to another position.
        viewHolder.position = position;

        final Ringtone ringtone = ringtones.get(position);

        // Tags are reset on every bind so that onClick and PlayClickListener always read this
        // row's ringtone, not a recycled one.
        viewHolder.collectionView.setTag(ringtone);
        viewHolder.playerNormalImage.setTag(ringtone);
        viewHolder.settingLayout.setTag(ringtone);
        viewHolder.firstLineLayout.setTag(ringtone);
        // The favourite flag is looked up again on each bind, so toggles made elsewhere show up
        // the next time the row is drawn.
        ringtone.setIsCollect(CollectionUtil.containsCollectionId(context8, ringtone.getId()));

        // Each drawn row is registered with the playback service in its simple form.
        PlaybackServiceUtil.addSimpleRingtone(ringtone.converToSimpleRingtone());

        viewHolder.collectionView.setSelected(ringtone.isCollect());

        RingtoneIconHelper.setIconsFor(parentFragment, viewHolder.crbtTagView, ringtone);

        bindViewHolder(viewHolder, ringtone, position);

        // Returning false leaves the long press unconsumed.
        viewHolder.firstLineLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        isBinding = true;
        // finally clears the flag even if buildShareInfo throws, so later calls from
        // onRingtoneItemClick can still request redraws.
        try {
            buildShareInfo(ringtone);
        } finally {
            isBinding = false;
        }

        setRingDesc(ringtone, viewHolder.ringDescView);

        return convertView;
    }

    /**
     * 根据铃声的设置状态刷新列表或提示网络异常
     *
     * @param ringtone
     */
    private void buildShareInfo(Ringtone ringtone) {
        // Only three setting states have an effect: 4 requests a redraw when not binding, and 6
        // and 7 show a network-error toast, once for every bind of such a row. State 1 returns
        // whether or not its file exists, and 0, 2 and 3 do nothing.
        Logger.logDebugTagged("statusss", "state === " + ringtone.getmSettingState());
        if (ringtone.getmSettingState() == 1) {
            String path = ringtone.getFilePath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
        } else if (ringtone.getmSettingState() == 4) {
            // When reached from getView the row is already being drawn, so the redraw is
            // requested only from other callers.
            if (!isBinding) {
                notifyDataSetChanged();
            }
        } else if (ringtone.getmSettingState() == 2) {

        } else if (ringtone.getmSettingState() == 7) {
            ToastUtil.showToast(context8, "网络异常,请重试");
        } else if (ringtone.getmSettingState() == 6) {
            ToastUtil.showToast(context8, "网络异常,请重试");
        } else if (ringtone.getmSettingState() == 3) {

        } else if (ringtone.getmSettingState() == 0) {

        }
        return;
    }

    /**
     * The memo width is capped by screen width: up to 480 px gives 60 dp, up to 720 px gives 100
     * dp, up to 1080 px gives 110 dp, and wider screens keep the layout's width. For example, a
     * 720 px screen caps it at 100 dp.
     */
    public void bindViewHolder(ViewHolder viewHolder, final Ringtone ringtone, int position) {

        if (screenWidth <= 480) {
            viewHolder.memoView.setMaxWidth(ScreenUtils.dip2px(context8, 60.0F));
        } else if (screenWidth <= 720) {
            viewHolder.memoView.setMaxWidth(ScreenUtils.dip2px(context8, 100.0F));
        } else if (screenWidth <= 1080) {
            viewHolder.memoView.setMaxWidth(ScreenUtils.dip2px(context8, 110.0F));
        }

        viewHolder.titleView.setText(ringtone.getName());


        // The memo shows the DIY uploader's nickname for subtype above 0, then the singer unless
        // it is empty or the literal "null", and otherwise "uploaded by users".
        if (ringtone.getSubtype() > 0 && !TextUtils.isEmpty(ringtone.getDiy_user_nickname())) {
            viewHolder.memoView.setText(ringtone.getDiy_user_nickname());
        } else {
            if (!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null")) {
                viewHolder.memoView.setText(ringtone.getSinger());
            } else {
                viewHolder.memoView.setText("网友上传");
            }
        }
        viewHolder.timeView.setText(ringtone.getDuration() + "秒");

        // Numbers start at 1, and three-digit numbers shrink from 15 dp to 11 dp; row 99 prints
        // "100" at 11 dp.
        int num = position + 1;
        viewHolder.extraTextView.setText(String.valueOf(num));
        if (num >= 100) {
            viewHolder.extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        } else {
            viewHolder.extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }


        updatePlayState(context8, ringtone, viewHolder.playerLoadingImage, viewHolder.playerNormalImage, viewHolder.titleView,viewHolder.extraTextView);
    }

    @Override
    public void onSuccess(String json, HttpError httpError) {

    }

    @Override
    public void onError(int taskId, String url, HttpError httpError) {

    }

    /**
     * Only ListView clicks with operation 100 act, and they re-run buildShareInfo outside binding,
     * so state 4 does trigger a redraw here.
     */
    @Override
    public void onRingtoneItemClick(View view, Ringtone ringtone, int position, int operation) {
        if (view instanceof ListView) {
            if (operation == 100) {
                buildShareInfo(ringtone);
            }
        }

    }


    /**
     * 上报点击播放
     *
     * @param data
     */
    public void reportPlayEvent(boolean isPlay, Ringtone data) {

        // A missing source path is filled from PathStack and stored on the ringtone, so later
        // reports reuse it. Any exception is printed rather than allowed to interrupt the click
        // that called this.
        try {
            // from source
            if (TextUtils.isEmpty(data.fo)) {
                data.fo = PathStack.getInstance().getPath();
            }

            // The two reports differ only in the file-size label, "play" or "pause playback".
            if (isPlay) {
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                .setSongHash(data.kg_hash)
                                .setMixId(data.mixId)
                                .setSongName(data.getSong())
                                .setEventSource(Ringtone.getRingSource(data))
                                .setFileSize("播放")
                                .setFromSource(data.fo)
                                .setIntVar1(data.getRingId())
                                .setStringVar1(data.getDiy_user_id() + ":")
                                .setStringVar2(data.getDuration() + "")
                                .setStyle("音频")
                );
            } else {
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                                .setSongHash(data.kg_hash)
                                .setMixId(data.mixId)
                                .setSongName(data.getSong())
                                .setEventSource(Ringtone.getRingSource(data))
                                .setFileSize("暂停播放")
                                .setFromSource(data.fo)
                                .setIntVar1(data.getRingId())
                                .setStringVar1(data.getDiy_user_id() + ":")
                                .setStringVar2(data.getDuration() + "")
                                .setStyle("音频")
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves the title unselected first so that a reused row does not keep the playing row's
     * selected state.
     */
    public void updatePlayState(Context mContext, Ringtone data, ImageView loadingImageView,
                                ImageView playerNormalImage,
                                TextView titleView, View extraNumberView) {

        titleView.setSelected(false);
        String sourceId = getSourceId();
        int sourceType = getSourceType();

        // When the current source id is empty or differs from defaultSourceId, the loading code is
        // recomputed: the matching ring id gets sourceType and every other row gets 0. When it
        // equals defaultSourceId, the stored code is kept.
        if (TextUtils.isEmpty(sourceId) || !sourceId.equals(defaultSourceId)) {
            if (!TextUtils.isEmpty(sourceId)
                    && sourceId.equals(data.getRingId())) {
                data.setLoading(sourceType);
            } else {
                data.setLoading(0);
            }


        }

        // Code 2 shows the spinning loader, 1 shows the playing icon and selects the title, and 4
        // and 6 show the normal icon; all of these hide the number. Code 0, 5 or any other value
        // shows only the number.
        if (data.getLoading() == 0) {
            playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
            playerNormalImage.setVisibility(View.GONE);
            setLoadingVisible(loadingImageView, false);
            extraNumberView.setVisibility(View.VISIBLE);
        } else if (data.getLoading() == 2) {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_loading_green);
            playerNormalImage.setVisibility(View.GONE);
            setLoadingVisible(loadingImageView, true);
            extraNumberView.setVisibility(View.GONE);
        } else if (data.getLoading() == 1) {
            playerNormalImage
                    .setImageResource(R.drawable.ringtone_player_playing_green);
            playerNormalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImageView, false);
            titleView.setSelected(true);
            extraNumberView.setVisibility(View.GONE);
        } else if (data.getLoading() == 6) {
            playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
            playerNormalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImageView, false);
            extraNumberView.setVisibility(View.GONE);
        } else if (data.getLoading() == 4) {
            playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
            playerNormalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImageView, false);
            extraNumberView.setVisibility(View.GONE);
        }  else if (data.getLoading() == 5) {
            playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
            playerNormalImage.setVisibility(View.GONE);
            setLoadingVisible(loadingImageView, false);
            extraNumberView.setVisibility(View.VISIBLE);
        }else {
            playerNormalImage.setImageResource(R.drawable.ringtone_player_normal_green);
            playerNormalImage.setVisibility(View.GONE);
            setLoadingVisible(loadingImageView, false);
            extraNumberView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears every row so that the code set right after this call is the only one in the list.
     */
    public void resetLoadingState() {
        for (Ringtone data : ringtones) {
            data.setLoading(0);
        }
    }

    /**
     * The animation starts only when the loader is not already visible, so rebinding a loading row
     * does not restart the spin; hiding always stops it.
     */
    public void setLoadingVisible(ImageView view, boolean isLoading) {
        if (isLoading) {
            if (view.getVisibility() != View.VISIBLE) {
                Animation mAnim = AnimationUtils.loadAnimation(context8,
                        R.anim.ringtone_loading);
                view.setVisibility(View.VISIBLE);
                view.startAnimation(mAnim);
            }
        } else {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 播放监听类
     */
    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            resetLoadingState();
            Ringtone data = (Ringtone) v.getTag();
            if (!data.getId()
                    .equals(PlaybackServiceUtil.getPlayName())) {
                PlaybackServiceUtil.addRingtoneStats(data,
                        "", "");
                data.setLoading(2);
                reportPlayEvent(true, data);
            } else {
                if (PlaybackServiceUtil.getPlayIndex() == 1) {
                    PlaybackServiceUtil.pausePlayback();
                    data.setLoading(6);
                    reportPlayEvent(false, data);
                } else if (PlaybackServiceUtil.getPlayIndex() == 6) {
                    PlaybackServiceUtil.addRingtoneStats(data,
                            "", "");
                    data.setLoading(2);
                    reportPlayEvent(true, data);
                } else if (PlaybackServiceUtil.getPlayIndex() == 2) {
                    PlaybackServiceUtil.pausePlayback();
                    data.setLoading(6);
                    reportPlayEvent(false, data);
                } else {
                    PlaybackServiceUtil.addRingtoneStats(data,
                            "", "");
                    data.setLoading(2);
                    reportPlayEvent(true, data);
                }
            }
            resetSource();

        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; the ringtone comes from the tag that getView
        // set.
        super.onClick(view);
        final Ringtone ringtone = (Ringtone) view.getTag();
        switch (view.getId()) {
            case R.id.rb_setting_ll:
                if (settingListener != null) {
                    settingListener.onSettingClick();
                }
                StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_playlist_setring");
                break;
            case R.id.line_first_ll:
                // The outer test reduces to "this ring is the one playing and its code is 2 or 1",
                // which the inner test repeats. Such a row is paused and set to 6; any other row,
                // a paused one included, is started again as a playlist.
                if (ringtone.getRingId().equals(PlaybackServiceUtil.getPlayName())
                        && (!ringtone.getRingId().equals(PlaybackServiceUtil.getPlayName())
                        || ringtone.getLoading() == 2
                        || ringtone.getLoading() == 1)) {
                    if (ringtone.getRingId().equals(PlaybackServiceUtil.getPlayName())
                            && (ringtone.getLoading() == 2
                            || ringtone.getLoading() == 1)) {

                        PlaybackServiceUtil.pausePlayback();
                        resetLoadingState();
                        ringtone.setLoading(6);
                        resetSource();


                        reportPlayEvent(false, ringtone);
                    }
                } else {
                    PlaybackServiceUtil.pausePlayback();
                    int index = ringtones.indexOf(ringtone);

                    // The whole list goes to the player with this row's index, so playback starts
                    // here and can continue through the list.
                    RingPlayDataManager.getInstance().setPlaylist(ringtones, index,
                            primaryText, secondaryText);
                    resetLoadingState();
                    ringtone
                            .setLoading(2);

                    StatisticsUtil.onEventWithValue(context8, "page_player_count", pageName);
                    resetSource();

                    // A download task for this ring starts each time the row starts playback.
                    RingtoneDownloadTask downloadTask = new RingtoneDownloadTask(ringtone.getRingId(),
                            context8, ringtone.getType());
                    downloadTask.start();

                    StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_playlist_click");
                    reportPlayEvent(true, ringtone);
                }
                break;
            case R.id.ringtone_collection:
                // The list is refreshed and the result event is reported only after the toggle
                // calls back. The click event below is recorded straight away, whatever the
                // result.
                CollectionUtil.toggleCollect(context8, ringtone.converToSimpleRingtone(), new CollectionUtil.CollectCallback() {
                    @Override
                    public void onToggled(SimpleRingtone clickedRingtone) {
                        refreshFromPlayer();
                        String type = "";
                        if (clickedRingtone.isCollect()) {
                            type = "收藏成功";
                            StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_playlist_collect_success");
                            StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V370_Collection_success", "播放列表");
                        } else {
                            type = "取消收藏";
                            StatisticsUtil.onEvent(KGRingApplication.getContext(), "V420_playlist_collect_delete");
                        }
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.FAVORITE_VIDEO_RINGTONE_PLAYLIST_CLICK)
                                .setSongName(clickedRingtone.getName())
                                .setFromSource("播放列表")
                                .setReferrer("铃声")
                                .setIntVar1(clickedRingtone.getId() + "")
                                .setStringVar2("播放列表")
                                .setStyle("音频")
                                .setStringVar3(type));
                    }
                });
                StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V370_Collection_click", "播放列表");


                break;
            default:
                break;
        }
    }

    /**
     * Matches the dialog's ringtone by getId against each item's getRingId, skipping null ids. The
     * first match gets the call, message and alarm flags, has its down panel opened and triggers
     * one redraw.
     */
    @Override
    protected void onRingtoneReady(Ringtone ringtone) {
        for (Ringtone r : ringtones) {
            if (ringtone.getId() == null || r.getRingId() == null) {
                continue;
            }
            if (ringtone.getId().equals(r.getRingId())) {
                r.isDownPannelOpen = true;

                r.setCall(ringtone.getCall());
                r.setMessage(ringtone.getMessage());
                r.setAlarm(ringtone.getAlarm());

                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setCallback(ItemClickCallback downloadCallback) {
        callback = downloadCallback;
    }

    /**
     * parentFragment is also read by RingtoneIconHelper in getView, so this should be set before
     * rows are drawn.
     */
    public void setEntity(Object entity) {
        parentFragment = entity;
        if (settingDialog != null) {
            settingDialog.setFromPage(entity);
        }

    }


    /**
     * Called when a row's settings button is tapped, before the click is counted in statistics.
     */
    public interface OnSettingClickListener {
        void onSettingClick();
    }
}
