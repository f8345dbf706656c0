/*
 * Binds a caller-owned list of Ringtone objects to expandable list rows and handles every tap on
 * those rows. getView caches each row's views in a ViewHolder, tags each clickable child with its
 * Ringtone, and calls bindViewHolder to fill in the text, download state and play state. Handlers
 * such as onClick, PlayClickListener, onRingtoneItemClick and onRingtoneReady first change flags
 * on the Ringtone models: isPannelOpen, isDownPannelOpen, loading, status and progress. They then
 * call refreshFromPlayer or notifyDataSetChanged, so the next bind redraws the rows from those
 * flags. The editMode flag strips listeners and shows checkboxes, and scroll stops also trigger a
 * redraw.
 */
package com.zaltatro.android.ringtone.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.down.DownloadTask;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.ProgressStatus;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CrbtTagHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.widget.PointWidget;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库中铃声列表的adapter
 */
@SuppressLint("ResourceAsColor")
public class RingtoneDBAdapter extends RingtoneListAdapterBase implements AbsListView.OnScrollListener, RingtoneClickListener {

    /**
     * The constructor replaces this with the caller's list object, so clearRingtones and every
     * per-row flag change act on the caller's list too. Positions passed to getView, onClick and
     * onRingtoneItemClick are indexes into this list.
     */
    private List<Ringtone> ringtones = new ArrayList<Ringtone>();

    private Context context6;
    private LayoutInflater inflater;

    /**
     * Set from the clicked view's tag at the start of onClick for every view id except more_btn.
     * The switch cases after it read this field, so a more_btn click leaves the previous selection
     * in place.
     */
    private Ringtone selectedRingtone = null;

    /**
     * Shared by every downloading row: each bind of a downloading row shows the current value and
     * then advances it, cycling 0, 1, 2, 3 and back to 0.
     */
    private int pointIndex;

    /**
     * Created in the constructor without a ringtone; the rb_more_ll case gives it the selected
     * ringtone before showing it.
     */
    private RingtoneMoreDialog morePopup;

    private User.UserInfo userInfo;
    /**
     * Last scroll state reported to onScrollStateChanged.
     */
    private int scrollState;

    /**
     * When true, getView removes the row click listeners and shows the checkboxes, and
     * updatePlayState shows the non-playing image.
     */
    boolean editMode = false;

    /**
     * A single animator for the whole list, so it can rotate only one loading image at a time;
     * setPlayingAnimation moves its target from row to row.
     */
    private ObjectAnimator playAnimator;

    /**
     * Returns this adapter as a RingtoneClickListener, so download status callbacks arrive in
     * onRingtoneItemClick.
     */
    public RingtoneClickListener asFirstPageCallback() {
        return this;
    }

    /**
     * Loads the user data only when none is held yet; an existing userInfo is never replaced here.
     */
    public void refreshUserInfo() {
        if (userInfo == null) {
            userInfo = KGRingApplication.getMyApplication().getUserData();
        }
    }

    /**
     * Empties the shared list, which is also the caller's list; the list view must then be
     * notified before it draws again.
     */
    public void clearRingtones() {
        ringtones.clear();
    }

    /**
     * The Handler goes only to settingDialog. When a set operation succeeds, the listener copies
     * the call, message and alarm values into the matching list entries, opens their lower panel
     * and redraws.
     */
    public RingtoneDBAdapter(Context mContext, Handler mHandler, List<Ringtone> ringList) {
        super(mContext);
        inflater = LayoutInflater.from(mContext);
        this.context6 = mContext;
        this.ringtones = ringList;

        if (morePopup == null) {
            morePopup = new RingtoneMoreDialog(context6, null);
        }
        userInfo = KGRingApplication.getMyApplication().getUserData();
        playAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context6, R.animator.rotation);
        // settingDialog belongs to the base class; the listener and handler are attached only when
        // it exists.
        if (null != settingDialog) {
            settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
                @Override
                public void onSetSuccess(View view, Object ringtone) {
                    onRingtoneReady((Ringtone) ringtone);
                    refreshFromPlayer();
                }
            });
            settingDialog.setHandler(mHandler);
        }
    }

    @Override
    public int getCount() {
        // The count follows the shared list directly, so any outside change to the list needs
        // notifyDataSetChanged before the next layout.
        return ringtones.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when position is at or beyond the end of the list.
        if (null != ringtones && ringtones.size() > position)
            return ringtones.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow a ringtone when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is first inflated and are cached as the row's tag;
        // after that, every bind resets the tags, listeners and visibility, because a recycled row
        // may now show a different ringtone.
        ViewHolder holder = null;
        if (convertView == null) {
            // parentView is recorded only on the first inflate.
            parentView = parent;
            convertView = inflater.inflate(R.layout.ringtone_adapter_item_db, null);
            holder = new ViewHolder();
            holder.position = position;
            holder.titleView = (TextView) convertView.findViewById(R.id.ringtone_title);
            holder.statusView = (TextView) convertView.findViewById(R.id.ringtone_download_State);
            holder.loadStateLayout = (LinearLayout) convertView.findViewById(R.id.load_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.ringtone_time);
            holder.memoView = (TextView) convertView.findViewById(R.id.ringtone_memo);
            holder.memoDurationLayout = (LinearLayout) convertView.findViewById(R.id.ring_adpter_memo_duration_ll);
            holder.downloadBar = (PointWidget) convertView.findViewById(R.id.downloan_bar);
            holder.firstLine = (LinearLayout) convertView.findViewById(R.id.line_first_ll);
            holder.secondLine = (LinearLayout) convertView.findViewById(R.id.line_second_ll);
            holder.moreButton = (TextView) convertView.findViewById(R.id.more_btn);

            holder.callLayout = (LinearLayout) convertView.findViewById(R.id.rb_call_ll);
            holder.smsLayout = (LinearLayout) convertView.findViewById(R.id.rb_sms_ll);
            holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.rb_alarm_ll);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.rb_more_ll);

            holder.rewardLayout = (LinearLayout) convertView.findViewById(R.id.reward_ll);
            holder.personImage = (ImageView) convertView.findViewById(R.id.pesion_goto_img);
            holder.personText = (TextView) convertView.findViewById(R.id.pesion_goto_tv);
            holder.personLayout = (LinearLayout) convertView.findViewById(R.id.pesion_ll);
            // These click listeners are attached once per inflated row; the ringtone they act on
            // comes from the tag set on each bind.
            holder.rewardLayout.setOnClickListener(this);
            holder.personLayout.setOnClickListener(this);

            holder.playButton = (ImageView) convertView.findViewById(R.id.img_player_normal);
            // Also set again on every bind outside edit mode, because binding in edit mode removes
            // it.
            holder.playButton.setOnClickListener(new com.zaltatro.android.ringtone.adapter.RingtoneDBAdapter.PlayClickListener());
            holder.loadingButton = (ImageView) convertView.findViewById(R.id.img_player_loading);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selece_check);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.statusText = (TextView) convertView.findViewById(R.id.ringtone_status_tv);
            holder.thirdItem = convertView.findViewById(R.id.ringtone_third_item);

            holder.makeLayout = (LinearLayout) convertView.findViewById(R.id.rb_make_ll);
            holder.makeLayout.setOnClickListener(this);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.rb_share_ll);
            holder.shareLayout.setOnClickListener(this);
            holder.settingLayout = (LinearLayout) convertView.findViewById(R.id.rb_setting_ll);
            holder.crbtTag = (TextView) convertView.findViewById(R.id.img_song_state_crbt_tag);
            holder.settingLayout.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Guards against a position beyond the list, for example after the list shrank before the
        // view redrew; the row then keeps its old content.
        if (position < ringtones.size()) {
            Ringtone ringtone = ringtones.get(position);
            holder.moreButton.setOnClickListener(this);
            holder.moreButton.setTag(Integer.valueOf(position));
            // If the player reports index 1 for the ringtone whose id matches the play name, that
            // 1 is copied into the row's loading state, so the row draws as playing.
            if (!TextUtils.isEmpty(PlaybackServiceUtil.getPlayName()) && PlaybackServiceUtil.getPlayIndex() == 1) {
                if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                    ringtone.setLoading(PlaybackServiceUtil.getPlayIndex());
                }
            }
            //赞赏状态
            if (ringtone.getSubtype() == 1 && "1".equals(ringtone.getIs_original())  && ringtone.getDiy_flag() == 1){
                holder.rewardLayout.setVisibility(View.VISIBLE);
            } else {
                holder.rewardLayout.setVisibility(View.GONE);
            }
            // secondLine, the action panel, shows while isPannelOpen is set, and the divider line
            // is hidden then. thirdItem shows only when isDownPannelOpen is also set, and is
            // always hidden when the panel is closed.
            if (ringtone.isPannelOpen) {
                holder.secondLine.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.GONE);
                if (ringtone.isDownPannelOpen) {
                    holder.thirdItem.setVisibility(View.VISIBLE);
                } else {
                    holder.thirdItem.setVisibility(View.GONE);
                }
            } else {
                holder.thirdItem.setVisibility(View.GONE);
                holder.secondLine.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.VISIBLE);
            }
            //监听底部的视图点击
            holder.firstLine.setTag(ringtone);
            holder.personLayout.setTag(ringtone);
            holder.callLayout.setTag(ringtone);
            holder.smsLayout.setTag(ringtone);
            holder.alarmLayout.setTag(ringtone);
            holder.moreLayout.setTag(ringtone);
            holder.playButton.setTag(ringtone);
            holder.rewardLayout.setTag(ringtone);
            holder.makeLayout.setTag(ringtone);
            holder.shareLayout.setTag(ringtone);
            holder.settingLayout.setTag(ringtone);
            holder.statusView.setTag(ringtone);

            holder.position = position;
            holder.ringtone = ringtone;
            // The checkbox never takes taps itself; its checked state comes from the model's
            // getIsDeleted below.
            holder.checkBox.setClickable(false);
            // Outside edit mode, the listeners and clickability are restored here, because a
            // recycled row may have been bound in edit mode, which cleared them.
            if (!editMode) {
                holder.playButton.setOnClickListener(new PlayClickListener());
                holder.firstLine.setOnClickListener(this);
                holder.statusView.setOnClickListener(this);
                holder.firstLine.setClickable(true);
                holder.callLayout.setClickable(true);
                holder.alarmLayout.setClickable(true);
                holder.smsLayout.setClickable(true);
                holder.callLayout.setOnClickListener(this);
                holder.smsLayout.setOnClickListener(this);
                holder.alarmLayout.setOnClickListener(this);
                holder.moreLayout.setOnClickListener(this);
                holder.moreLayout.setFocusable(true);
                holder.moreLayout.setEnabled(true);
                holder.personLayout.setClickable(true);
                holder.makeLayout.setClickable(true);
                holder.shareLayout.setClickable(true);
                holder.settingLayout.setClickable(true);
            } else {
                // Edit mode disables every action and also clears isPannelOpen on the model, so a
                // panel does not reappear when edit mode is left.
                holder.playButton.setOnClickListener(null);
                holder.playButton.setFocusable(false);
                holder.firstLine.setOnClickListener(null);
                holder.firstLine.setClickable(false);
                holder.statusView.setOnClickListener(null);
                holder.statusView.setFocusable(false);
                holder.callLayout.setClickable(false);
                holder.alarmLayout.setClickable(false);
                holder.smsLayout.setClickable(false);
                holder.moreLayout.setClickable(false);
                holder.moreLayout.setFocusable(false);
                holder.moreLayout.setEnabled(false);
                holder.personLayout.setClickable(false);
                holder.makeLayout.setClickable(false);
                holder.shareLayout.setClickable(false);
                holder.settingLayout.setClickable(false);
                holder.secondLine.setVisibility(View.GONE);
                ringtone.isPannelOpen = false;
            }
            // Fills the texts and the download and play states first; the edit-mode checkbox
            // handling then overrides moreButton's visibility.
            bindViewHolder(holder, ringtone, position);
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.GONE);
                // Selection for deletion lives on the model: getIsDeleted 1 means checked, any
                // other value means unchecked.
                if (ringtone.getIsDeleted() == 1) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
            }
            // parentFragment is whatever object was last given to setTaskListener.
            CrbtTagHelper.bindCrbtTag(parentFragment, holder.crbtTag, ringtone);
            // Refreshes the status text from the ringtone's state; onRingtoneItemClick calls the
            // same method for rows already on screen.
            updateDownloadState(holder.statusText, ringtone);
        }
        return convertView;
    }

    /**
     * Toggles playback for the tapped ringtone. It first clears the loading state of every row, so
     * only the tapped one keeps a state. It then decides between pause and play from the player's
     * current index, and reports the action.
     */
    class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Ringtone clickRing = (Ringtone) v.getTag();
            resetLoadingStates();
            // Only the ringtone whose id matches the player's play name can be paused; any other
            // ringtone falls through to start playing.
            if (clickRing.getId().equals(PlaybackServiceUtil.getPlayName())) {
                // Player index 1 or 2 leads to a pause and loading 6. Index 6 or any other value
                // leads to starting again and loading 2. Example: the current ringtone is at index
                // 1, so a tap calls pausePlayback, sets loading to 6 and reports the pause.
                if (PlaybackServiceUtil.getPlayIndex() == 1) {
                    PlaybackServiceUtil.pausePlayback();
                    clickRing.setLoading(6);
                    reportPlayback(false, clickRing);
                } else if (PlaybackServiceUtil.getPlayIndex() == 6) {
                    PlaybackServiceUtil.addRingtoneStats(clickRing, "", "");
                    clickRing.setLoading(2);
                    reportPlayback(true, clickRing);
                } else {
                    if (PlaybackServiceUtil.getPlayIndex() == 2) {
                        PlaybackServiceUtil.pausePlayback();
                        clickRing.setLoading(6);
                        reportPlayback(false, clickRing);
                    } else {
                        PlaybackServiceUtil.addRingtoneStats(clickRing, "", "");
                        clickRing.setLoading(2);
                        reportPlayback(true, clickRing);
                    }
                }
            } else {
                // A different ringtone is started through addRingtoneStats and shown as loading
                // (2) until the player reports otherwise.
                PlaybackServiceUtil.addRingtoneStats(clickRing, "", "");
                clickRing.setLoading(2);
                reportPlayback(true, clickRing);
            }
            // Called after every branch, so the row states set above take effect.
            resetSource();
        }
    }

    /**
     * Stored as each row view's tag. position and ringtone are rewritten on every bind, and
     * onRingtoneItemClick reads the holder back from visible children to update just that row.
     */
    public static final class ViewHolder {
        public int position;
        public Ringtone ringtone;
        TextView titleView, statusView, timeView, memoView, moreButton;
        LinearLayout loadStateLayout, memoDurationLayout, firstLine, secondLine, callLayout, smsLayout, alarmLayout, moreLayout;
        LinearLayout makeLayout,shareLayout,settingLayout;
        PointWidget downloadBar;
        ImageView playButton, loadingButton, personImage;
        TextView personText, statusText, crbtTag;
        LinearLayout rewardLayout, personLayout;
        public CheckBox checkBox;
        View lineView;
        View thirdItem;
    }


    /**
     * 根据ringtone显示holder的信息
     *
     * @param holder
     * @param ringtone
     * @param position
     */
    public void bindViewHolder(final ViewHolder holder, Ringtone ringtone, int position) {
        // Titles of up to 13 characters are shown whole; longer ones become their first 14
        // characters plus "...". For example, a 20-character title shows 14 characters, and a
        // 14-character title shows all 14 followed by "...".
        if (ringtone.getSong().length() <= 13)
            holder.titleView.setText(ringtone.getSong());
        else
            holder.titleView.setText(ringtone.getSong().substring(0, 14) + "...");
        // Made ringtones (getIsMake 1) show the DIY nickname, or "未知" when it is empty. Others
        // show the singer, or "网友上传" when the singer is empty or the literal string "null".
        if (ringtone.getIsMake() == 1) {
            holder.memoView.setText(ringtone.getDiy_user_nickname());
            if (TextUtils.isEmpty(ringtone.getDiy_user_nickname())) {
                holder.memoView.setText("未知");
            }
        } else {
            if (!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null")) {
                holder.memoView.setText(ringtone.getSinger());
            } else {
                holder.memoView.setText("网友上传");
            }
        }
        holder.timeView.setText(ringtone.getDuration() + "秒");
        // The person entry appears only for made ringtones. It can be tapped only when the
        // ringtone is not uploaded (getIsUpload other than 1), and its text comes from the upload
        // or not-uploaded string resource.
        if (ringtone.getIsMake() == 1) {
            holder.personImage.setImageResource(R.drawable.ring_db_upload);
            holder.personLayout.setVisibility(View.VISIBLE);
            if (ringtone.getIsUpload() == 1) {
                holder.personLayout.setClickable(false);
                String str_person = KGRingApplication.getMyApplication().getApplication().getResources()
                        .getString(R.string.ring_db_upload);
                holder.personText.setText(str_person);
            } else {
                holder.personLayout.setClickable(true);
                String str_person = KGRingApplication.getMyApplication().getApplication().getResources()
                        .getString(R.string.ring_db_no_upload);
                holder.personText.setText(str_person);
            }
        } else {
            holder.personLayout.setVisibility(View.GONE);
            holder.personImage.setImageResource(R.drawable.ring_db_person);
        }
        int i = position;
        i = i + 1;
        // Download state is drawn before play state; both read flags already on the Ringtone, plus
        // the download service's progress.
        updateDownloadState(context6, ringtone, holder.statusView, holder.downloadBar, holder.loadStateLayout);
        updatePlayState(context6, ringtone, holder.loadingButton, holder.playButton, holder.titleView, holder.firstLine);
    }

    @Override
    public void onSuccess(String result, HttpError error) {
    }

    @Override
    public void onError(int loader_id, String result, HttpError error) {

    }

    /**
     * 下载回调的通知
     *
     * @param lv
     * @param ringtone
     * @param status
     */
    @Override
    public void onRingtoneItemClick(View lv, Ringtone ringtone, int status, int progress) {
        // Views other than ListView are ignored. Every list entry whose id equals the callback's
        // id gets the new status and progress; entries with a null id, or a null incoming id, are
        // skipped. The loop does not stop at the first match, so duplicate ids are all updated.
        if (lv instanceof ListView) {
            ListView listView = (ListView) lv;
            int i = -1;
            for (int z = 0; z < ringtones.size(); z++) {
                Ringtone ring = ringtones.get(z);
                if (ring.getId() == null || ringtone.getId() == null) {
                    continue;
                } else if (!ring.getId().equals(ringtone.getId())) {
                    continue;
                }
                i = z;
                ring.setStatus(status);
                ring.progress = progress;
                int firstPosition = listView.getFirstVisiblePosition();
                // Only rows at or below the first visible position are redrawn; rows above it are
                // drawn from the stored status when they scroll back.
                if (i - firstPosition >= 0) {
                    // The child index is the offset from the first visible position plus the
                    // header count. For example, with i=10, first visible 7 and one header, child
                    // 4 is used. A row below the screen gives a null child and is skipped.
                    View child = listView.getChildAt(i - firstPosition + listView.getHeaderViewsCount());
                    if (child != null) {
                        ViewHolder vh = (ViewHolder) child.getTag();
                        if (vh != null) {
                            updateDownloadState(vh.statusText, ringtone);
                        }
                    }
                }
            }
        }
    }

    /**
     * 最近播放上报
     *
     * @param isPlay
     * @param ringtone
     */
    public void reportPlayback(boolean isPlay, Ringtone ringtone) {
        // Exceptions are printed and swallowed, so a reporting failure never stops the tap that
        // triggered it.
        try {
            // The source path is filled in only once; later reports for the same ringtone reuse
            // the stored value.
            if (TextUtils.isEmpty(ringtone.fo)) {
                ringtone.fo = PathStack.getInstance().getPath();
            }
            // Both branches send the same RINGTONE_LIST_PLAY_CLICK event with the same fields;
            // only the fileSize label differs: "播放" for play, "暂停播放" for pause.
            if (isPlay) {
            //播放上报
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId).setSongName(ringtone.getSong())
                                .setEventSource(Ringtone.getRingSource(ringtone)).setFileSize("播放")
                                .setFromSource(ringtone.fo).setIntVar1(ringtone.getRingId())
                                .setStringVar1(ringtone.getDiy_user_id() + ":").setStringVar2("" + ringtone.getDuration())
                                .setStyle("音频"));
            } else {
            //暂停播放
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId).setSongName(ringtone.getSong())
                                .setEventSource(Ringtone.getRingSource(ringtone)).setFileSize("暂停播放")
                                .setFromSource(ringtone.fo).setIntVar1(ringtone.getRingId())
                                .setStringVar1(ringtone.getDiy_user_id() + ":").setStringVar2("" + ringtone.getDuration())
                                .setStyle("音频"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadState(Context context, Ringtone ringtone, TextView statusView, PointWidget downloadBar, LinearLayout loadStateLayout) {
        // Status 1 or 2, or a made ringtone, hides the whole download area. Otherwise the download
        // service's progress decides what is shown: status 1 shows "正在下载" with the animated dots,
        // status 3 hides the area, and no entry or any other status shows a tappable "暂停".
        if (ringtone.getStatus() == 1 || ringtone.getStatus() == 2 || ringtone.getIsMake()==1) {
            loadStateLayout.setVisibility(View.GONE);
        } else {
            loadStateLayout.setVisibility(View.VISIBLE);
            ProgressStatus p = DownloadServiceClient.getProgressStatus(ringtone.getId());
            if (p == null || p.getStatus() != 1) {
                if (p == null || p.getStatus() != 3) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTextColor(context.getResources().getColor(R.color.ring_item_download_failed_color));
                    statusView.setText("暂停");
                    statusView.setClickable(true);
                    downloadBar.setVisibility(View.GONE);
                } else {
                    loadStateLayout.setVisibility(View.GONE);
                }
            } else {
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(context.getResources().getColor(R.color.ring_item_downloading_color));
                statusView.setText("正在下载");
                statusView.setClickable(false);
                downloadBar.setVisibility(View.VISIBLE);
                // Dot positions are set only once per widget, so a recycled row does not set them
                // again.
                if (!downloadBar.isPointsSet()) {
                    downloadBar.setDownloadPoints();
                }
                // Keeps the shared index within 0 to 3: after showing 3 it becomes 4, and the next
                // downloading row resets it to 0 before showing it.
                if (pointIndex > 3) {
                    pointIndex = 0;
                }
                downloadBar.setPoint(pointIndex++);
                Logger.logDebugTagged("downloading", ringtone.getSong() + "--" + "DownloadServiceImpl.STATUS_DOWNLOAD");
            }
        }
    }


    /**
     * 更新播放状态
     *
     * @param context
     * @param ringtone
     * @param loadingButton
     * @param playButton
     * @param priceText
     * @param ringLayout
     */
    public void updatePlayState(final Context context, final Ringtone ringtone, ImageView loadingButton, ImageView playButton, TextView priceText, LinearLayout ringLayout) {
        // The source id and type come from the base class and stand for what the player is
        // currently handling.
        String playName = getSourceId();
        int playIndex = getSourceType();
        // The loading state is re-derived from the player only when nothing is playing or the
        // playing id differs from defaultSourceId; otherwise the ringtone keeps the state set by the
        // click handlers.
        if (TextUtils.isEmpty(playName) || !playName.equals(defaultSourceId)) {
            if (!TextUtils.isEmpty(playName) && playName.equals(ringtone.getId())) {
                ringtone.setLoading(playIndex);
            } else {
                ringtone.setLoading(0);
            }
        }
        // Edit mode shows the non-playing image, stops this row's animation and disables the first
        // line, whatever the loading state.
        if (editMode) {
            playButton.setImageResource(R.drawable.ringtone_unplayer_normal_green);
            playButton.setVisibility(View.VISIBLE);
            setPlayingAnimation(loadingButton, false);
            ringLayout.setClickable(false);
        } else {
            priceText.setSelected(false);
            // Loading states map to images as follows: 2 shows the loading image and starts the
            // rotation; 1 shows the pause image and selects the title; 4 shows the normal image
            // and disables the first line; 0, 5, 6 and any other value show the normal image with
            // no animation.
            if (ringtone.getLoading() == 0) {
                playButton.setImageResource(R.drawable.ringtone_player_normal_green);
                playButton.setVisibility(View.VISIBLE);
                setPlayingAnimation(loadingButton, false);
            } else if (ringtone.getLoading() == 2) {// 等待播放
                playButton.setImageResource(R.drawable.ringtone_player_loading_green);
                playButton.setVisibility(View.VISIBLE);
                setPlayingAnimation(loadingButton, true);
            } else if (ringtone.getLoading() == 1) {
                playButton.setImageResource(R.drawable.ringtone_player_playing_green); // 暂停按钮
                playButton.setVisibility(View.VISIBLE);
                setPlayingAnimation(loadingButton, false);

                priceText.setSelected(true);
            } else if (ringtone.getLoading() == 6) {
                playButton.setImageResource(R.drawable.ringtone_player_normal_green);
                playButton.setVisibility(View.VISIBLE);
                setPlayingAnimation(loadingButton, false);
            } else if (ringtone.getLoading() == 4) {
                playButton.setImageResource(R.drawable.ringtone_player_normal_green);
                playButton.setVisibility(View.VISIBLE);
                setPlayingAnimation(loadingButton, false);
                ringLayout.setClickable(false);
            } else if (ringtone.getLoading() == 5) {
                playButton.setImageResource(R.drawable.ringtone_player_normal_green);
                playButton.setVisibility(View.VISIBLE);
                setPlayingAnimation(loadingButton, false);
            } else {
                playButton.setImageResource(R.drawable.ringtone_player_normal_green);
                playButton.setVisibility(View.VISIBLE);
                setPlayingAnimation(loadingButton, false);
            }
        }
    }

    /**
     * 重置loading状态
     */
    public void resetLoadingStates() {
        // Sets every row's loading state to 0. Callers do this before marking one ringtone, so the
        // click handlers leave at most one row with a non-zero state.
        for (int z = 0; z < ringtones.size(); z++) {
            Ringtone ring = ringtones.get(z);
            ring.setLoading(0);
        }
    }


    /**
     * 设置播放动画
     *
     * @param pi
     * @param show
     */
    public void setPlayingAnimation(ImageView pi, boolean show) {
        // When showing, the animator starts only if the image was not already visible, so
        // rebinding a row that is already loading does not restart the rotation.
        if (show) {
            if (pi.getVisibility() != View.VISIBLE) {
                pi.setVisibility(View.VISIBLE);
                if (playAnimator != null) {
                    playAnimator.setTarget(pi);
                    playAnimator.start();
                }
            }
        } else {
            // When hiding, the image is always hidden, but the animator is cancelled only if it
            // currently targets this image, so hiding other rows does not stop the loading row's
            // rotation.
            pi.setVisibility(View.GONE);
            if (playAnimator != null && playAnimator.getTarget() != null) {
                if (pi.equals(playAnimator.getTarget())) {
                    if (playAnimator.isStarted()) {
                        playAnimator.cancel();
                    }
                }

            }
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below then handles this adapter's own
        // view ids.
        super.onClick(v);
        if(v.getId() != R.id.more_btn){
            selectedRingtone = (Ringtone) v.getTag();

            if(TextUtils.isEmpty(null) || ((String) null).equals("null")){
               selectedRingtone.setPrice("0");
            }else{
                double priceNumber = Integer.parseInt(selectedRingtone.getPrice());
            }
        }
        switch (v.getId()) {
            // A row tap plays the ringtone when it is already downloaded (status 1), has no
            // progress entry, has progress status 3, or is a made ringtone. Otherwise it starts a
            // download.
            case R.id.line_first_ll:
                ProgressStatus p = DownloadServiceClient.getProgressStatus(selectedRingtone.getId());//是｜否 正在删除
                if (selectedRingtone.getStatus() == 1 || p == null || p.getStatus() == 3 || selectedRingtone.getIsMake() == 1) {
                    // If the tapped ringtone is the one being played or loaded (loading 1 or 2),
                    // an open panel means pause: playback stops, the panels close, loading becomes
                    // 6 and a pause is reported. A closed panel is only opened, and playback
                    // continues.
                    if (selectedRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                            && (selectedRingtone.getLoading() == 2 || selectedRingtone.getLoading() == 1)) {
                        if (selectedRingtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                            if (selectedRingtone.getLoading() == 2 || selectedRingtone.getLoading() == 1) {
                                if (selectedRingtone.isPannelOpen) {
                                    PlaybackServiceUtil.pausePlayback();
                                    resetLoadingStates();
                                    selectedRingtone.setLoading(6);
                                    selectedRingtone.isPannelOpen = false;
                                    selectedRingtone.isDownPannelOpen = false;
                                    reportPlayback(false, selectedRingtone);
                                } else {
                                    openPanel(selectedRingtone, v);
                                }
                                resetSource();
                            }
                        }
                    } else {
                        // Any other ringtone replaces playback: the player is paused, the whole
                        // list becomes the playlist starting at this ringtone's index, the row is
                        // marked loading (2), its panel opens and a play is reported.
                        PlaybackServiceUtil.pausePlayback();
                        RingPlayDataManager.getInstance().setPlaylist(ringtones,
                                ringtones.indexOf(selectedRingtone), "", "");
                        resetLoadingStates();
                        selectedRingtone.setLoading(2);
                        openPanel(selectedRingtone, v);
                        resetSource();
                        reportPlayback(true, selectedRingtone);
                    }
                } else {
                    // A download task is started only when none is already running (progress
                    // status 1), so repeated taps do not queue duplicate tasks.
                    if (p == null || p.getStatus() != 1) {
                        DownloadTask task = new DownloadTask();
                        task.setRingtone(selectedRingtone);
                        task.setRingId(selectedRingtone.getId());
                        DownloadServiceClient.startTask(task);
                        refreshFromPlayer();
                    }
                }
                break;

            case R.id.more_btn:
                // The tag here is the row position as an Integer, set in getView. A missing tag, a
                // tag of another type, or a position past the end of the list ends the click
                // without any change.
                StatisticsUtil.onEvent(context6, "V360_playlist_more_click");
                Object indexObject = v.getTag();
                if (indexObject == null || !(indexObject instanceof Integer))
                    return;
                int indexPosition = (Integer) indexObject;
                if (indexPosition >= ringtones.size())
                    return;
                Ringtone temp = ringtones.get(indexPosition);
                if (temp != null) {
                    // Toggles this row's panel, and the lower panel is always closed by this
                    // toggle. When the panel opens, every other row's panels close, so at most one
                    // row shows its panel.
                    temp.isPannelOpen = !temp.isPannelOpen;
                    if (temp.isPannelOpen) {
                        temp.isDownPannelOpen = false;
                    } else {
                        if (temp.isDownPannelOpen) {
                            temp.isDownPannelOpen = false;
                        }
                    }
                    if (ringtones.get(indexPosition).isPannelOpen) {
                        int i = 0;
                        for (Ringtone ringtone : ringtones) {
                            if (i != indexPosition) {
                                ringtone.isPannelOpen = false;
                                ringtone.isDownPannelOpen = false;
                            }
                            i++;
                        }
                    }
                }
                refreshFromPlayer();
                break;
            case R.id.rb_call_ll:
                // Exactly one of the three base-class target flags is set before startDownload,
                // which then knows whether the ringtone is for calls, messages or the alarm.
                isCallEnabled = true;
                isSmsEnabled = false;
                isAlarmEnabled = false;
                startDownload(selectedRingtone);
                break;
            case R.id.rb_sms_ll:
                isCallEnabled = false;
                isSmsEnabled = true;
                isAlarmEnabled = false;
                startDownload(selectedRingtone);
                break;
            case R.id.rb_alarm_ll:
                isCallEnabled = false;
                isSmsEnabled = false;
                isAlarmEnabled = true;
                startDownload(selectedRingtone);
                break;
            case R.id.rb_more_ll:
                // Made ringtones are given subtype 1 before the dialog shows them. The one dialog
                // is reused, with the current list and getIsMake as its mode.
                if (selectedRingtone.getIsMake() == 1) {
                    selectedRingtone.setSubtype(1);
                }
                if (morePopup == null) {
                    morePopup = new RingtoneMoreDialog(context6, selectedRingtone);
                } else {
                    morePopup.updateRingtone(selectedRingtone);
                }
                morePopup.setRingtoneList(ringtones);
                morePopup.applyMode(selectedRingtone.getIsMake());
                morePopup.updateDetailVisibility();
                StatisticsUtil.onEvent(context6, "more_onClick");
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("更多"));
                morePopup.show();

                break;
            case R.id.pesion_ll:
                // For a made ringtone that is not uploaded, a guest is sent to the check page and
                // a signed-in user to the upload page; an uploaded made ringtone does nothing.
                // Other ringtones open the singer page when diy_user_id is empty, and otherwise
                // the user's space page. The casts need context6 to be an Activity.
                if (selectedRingtone.getIsMake() == 1) {
                    if (selectedRingtone.getIsUpload() != 1) {
                        if (KGRingApplication.getMyApplication().isGuest()) {
                            PageNavigator.openCheckPage((Activity) context6, 0,false,false);
                        } else {
                            PageNavigator.openDiyToUploadWithRingtone((Activity) context6,1,selectedRingtone,false);
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(selectedRingtone.getDiy_user_id())) {
                        PageNavigator.openSingerHomePage((Activity) context6, selectedRingtone.getSinger(),false);
                    } else {
                        StatisticsUtil.onEventWithValue(KGRingApplication
                                .getMyApplication().getApplication().getApplicationContext(), "V380_userhomepage_click", "本地");
                        PageNavigator.openSpacePage((Activity) context6,
                                selectedRingtone.getDiy_user_id(), false);
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * 打开播放信息显示
     */
    public void openPanel(Ringtone selectedRingtone, View v) {
        // Opens the panel of the entry at the selected ringtone's indexOf position, clears its
        // lower panel, and closes both panels on every other entry. A ringtone that is not in the
        // list gives indexOf -1, so every panel in the list closes.
        for (int z = 0; z < ringtones.size(); z++) {
            Ringtone temp = ringtones.get(z);
            if (z == ringtones.indexOf(selectedRingtone)) {
                selectedRingtone.isPannelOpen = true;
                if (selectedRingtone.isPannelOpen) {
                    selectedRingtone.isDownPannelOpen = false;
                } else {
                    if (selectedRingtone.isDownPannelOpen) {
                        selectedRingtone.isDownPannelOpen = false;
                    }
                }
            } else {
                temp.isPannelOpen = false;
                temp.isDownPannelOpen = false;
            }
        }
    }

    @Override
    protected void onRingtoneReady(Ringtone ringtone) {
        // Each entry with the same non-null id gets the ready ringtone's call, message and alarm
        // values and has its lower panel opened; notifyDataSetChanged runs once per match.
        int size = ringtones.size();
        for (int index = 0; index < size; index++) {
            Ringtone iterator = ringtones.get(index);
            if (ringtone.getId() == null || iterator.getId() == null) {
                continue;
            }
            if (ringtone.getId().equals(iterator.getId())) {
                iterator.isDownPannelOpen = true;
                iterator.setCall(ringtone.getCall());
                iterator.setMessage(ringtone.getMessage());
                iterator.setAlarm(ringtone.getAlarm());
                notifyDataSetChanged();
            }
        }
    }


    /**
     * 若该铃声正在加载或播放，则停止播放
     */
    public void buildShareInfo(Ringtone ringtone ) {
        // Acts only when this ringtone is the player's current one and is loading (2) or playing
        // (1). It then clears all row states, pauses the player and marks the ringtone 6, the same
        // state the pause paths use.
        if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
            if (ringtone.getLoading() == 2 || ringtone.getLoading() == 1) {
                resetLoadingStates();
                PlaybackServiceUtil.pausePlayback();
                ringtone.setLoading(6);
            }
        }

    }


    public RingtoneMoreDialog getMorePopup() {
        return morePopup;
    }

    /**
     * 设置管理模式
     *
     * @param editMode
     */
    public void setEditMode(boolean editMode) {
        // Redraws through refreshFromPlayer, so getView attaches or removes the row listeners and
        // checkboxes for the new mode.
        this.editMode = editMode;
        refreshFromPlayer();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Set from getView's parent on the first inflate.
     */
    private View parentView;

    @Override
    public void onScroll(AbsListView view, int first, int count, int total) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.scrollState = scrollState;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                this.scrollState = scrollState;
                refreshFromPlayer();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                this.scrollState = scrollState;
                refreshFromPlayer();
                break;
            default:
                break;
        }
    }

    public void setTaskListener(Object object) {
        // The object stored here is the one getView passes to CrbtTagHelper.bindCrbtTag.
        this.parentFragment = object;
    }
}
