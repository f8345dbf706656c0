/*
 * Backs a list of online ringtones: each row shows a title, a singer or maker, a duration and an
 * index, a download status with an animated dot widget, a play icon with a spinning loading image,
 * and an action button whose text depends on editMode. A tap on a row's first line goes to
 * onClick, which either queues a download through DownloadServiceClient or starts or pauses
 * playback through PlaybackServiceUtil and RingPlayDataManager; the play icon uses
 * PlayClickListener for the same toggle. Both paths first reset every ringtone's loading value,
 * set one ringtone to 2 (shown as loading) or 6, call notifyPlayStateChanged and report a
 * play-click event through sendPlayStat. getView rebinds rows from the shared ringtones list, and
 * updatePlayerState then maps each loading value to icon and animation state. In the default mode
 * the action button adds or removes ringtones in checkedRingtones, capped by counts read from
 * RingCentFragment.
 */
package com.zaltatro.android.ringtone.onlinering;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.RingtoneListAdapterBase;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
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
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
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
 * The adapter is also the scroll listener of its list and the click listener of each row's first
 * line and download text, so one instance holds both the row data and the shared play and download
 * display state.
 */
@SuppressLint("ResourceAsColor")
public class RingtoneOnlineAdapter extends RingtoneListAdapterBase implements
        OnScrollListener, RingtoneClickListener
{

    /**
     * Replaced in the constructor by the caller's own list rather than a copy, so the caller and
     * this adapter see the same additions and removals; getRingtones returns it and clearRingtones
     * empties it.
     */
    private List<Ringtone> ringtones = new ArrayList<Ringtone>();
    /**
     * Ringtones the user added with the action button while editMode is neither 1 nor 2; entries
     * are added and removed together with each ringtone's checked flag.
     */
    public List<Ringtone> checkedRingtones = new ArrayList<Ringtone>();

    @SuppressWarnings("unused")
    private int scrollState;
    private LayoutInflater inflater;

    private final int LOADING_STATE_PLAYING = 200;
    private final int LOADING_STATE_PAUSED = 201;

    /**
     * Ringtone read from the tag of the last view handled by onClick.
     */
    private Ringtone currentRingtone = null;
    private Context context;

    /**
     * Created once in the constructor, handed out by getRingtoneDialog and dismissed in release.
     */
    private RingtoneMoreDialog ringtoneDialog;
    /**
     * One animator shared by all rows; it spins whichever loading image it was last targeted at,
     * see setPlayingAnimation.
     */
    private ObjectAnimator playingAnimator;
    private User.UserInfo userInfo;
    /**
     * Index of the next dot drawn by a downloading row's PointWidget; it cycles from 0 to 3 and is
     * shared by all rows, so each bind of any downloading row advances it.
     */
    private int pointIndex;

    /**
     * Selects the action button: 2 shows a use label, 1 a crop label, and any other value the add
     * or added toggle.
     */
    int editMode;
    /**
     * When true, rows show a selection checkbox instead of the action button, and their play and
     * click listeners are removed.
     */
    boolean isEditing;
    /**
     * Supplies the selection limit and the title color update used by the action button listener;
     * it may still be null when a row is clicked.
     */
    private RingCentFragment ringCentFragment;
    /**
     * Set to the parent of each newly inflated row.
     */
    private View listParent;
    private KGRingCenterActivity centerHost;

    /**
     * 确保userInfo存在，如果不存在尝试重新获取
     */
    public void ensureUserInfo()
    {
        // Only a null value is fetched again; a value that is already set is never replaced here.
        if (userInfo == null)
            userInfo = KGRingApplication.getMyApplication().getUserData();

    }

    public List<Ringtone> getRingtones()
    {
        return ringtones;
    }

    public void clearRingtones()
    {
        ringtones.clear();
    }

    public RingtoneClickListener asAdapter()
    {
        return this;
    }

    public RingtoneOnlineAdapter(Context context, Handler handler,
                                 List<Ringtone> lists)
    {
        // The handler argument is not stored; the user data read at the end of this constructor
        // can be fetched again later through ensureUserInfo.
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);


        // Keeps a reference to the caller's list, replacing the empty list from the field
        // initializer.
        this.ringtones = lists;
        if (ringtoneDialog == null)
        {
            ringtoneDialog = new RingtoneMoreDialog(this.context, null);
        }

        // Loads the rotation animator once; setPlayingAnimation later retargets it to whichever
        // row is loading.
        this.playingAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(
                this.context, R.animator.rotation);

        userInfo = KGRingApplication.getMyApplication().getUserData();
    }

    @Override
    protected void onRingtoneReady(Ringtone ringtone)
    {

        // Copies call, message and alarm from the ready ringtone onto the first list entry with
        // the same non-null id and marks its lower panel open, so getView shows the third item
        // once that row's panel is open too; the loop stops after that first match and refreshes.
        for (int i = 0, size = ringtones.size(); i < size; i++)
        {
            Ringtone ringInList = ringtones.get(i);
            if (ringtone.getId() != null
                    && ringInList.getId() != null
                    && ringtone.getId().equals(ringInList.getId()))
            {
                ringInList.isDownPannelOpen = true;
                ringInList.setCall(ringtone.getCall());
                ringInList.setMessage(ringtone.getMessage());
                ringInList.setAlarm(ringtone.getAlarm());
                notifyDataSet();
                break;
            }
        }
    }

    @Override
    public int getCount()
    {
        return ringtones.size();
    }

    @Override
    public Object getItem(int position)
    {
        // A position at or past the end returns null instead of throwing.
        if (ringtones != null && ringtones.size() > position)
            return ringtones.get(position);
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder = null;
        // A new row is inflated and its views looked up once, then cached in a ViewHolder on the
        // view's tag; a recycled row reuses that holder.
        if (convertView == null)
        {
            listParent = parent;
            convertView = inflater.inflate(
                    R.layout.ringtone_adapter_item_local, null);
            holder = new ViewHolder();
            holder.position = position;
            holder.titleText = (TextView) convertView.findViewById(R.id.ringtone_title);
            holder.downloadStateText = (TextView) convertView
                    .findViewById(R.id.ringtone_download_State);
            holder.loadStateLayout = (LinearLayout) convertView
                    .findViewById(R.id.load_state);
            holder.durationText = (TextView) convertView.findViewById(R.id.ringtone_time);
            holder.memoText = (TextView) convertView.findViewById(R.id.ringtone_memo);
            holder.memoDurationLayout = (LinearLayout) convertView.findViewById(R.id.ring_adpter_memo_duration_ll);
            holder.downloadPointWidget = (PointWidget) convertView
                    .findViewById(R.id.downloan_bar);
            holder.indexText = (TextView) convertView
                    .findViewById(R.id.rbt_number_index_text);
            holder.firstLineLayout = (LinearLayout) convertView
                    .findViewById(R.id.line_first_ll);
            holder.actionText = (TextView) convertView
                    .findViewById(R.id.check);
            holder.personGotoImage = (ImageView) convertView
                    .findViewById(R.id.pesion_goto_img);
            holder.playerNormalImage = (ImageView) convertView.findViewById(R.id.img_player_normal);
            // The play icon gets a listener here at inflation and again on every bind outside
            // editing mode.
            holder.playerNormalImage.setOnClickListener(new PlayClickListener());
            holder.playerLoadingImage = (ImageView) convertView
                    .findViewById(R.id.img_player_loading);
            holder.selectCheckBox = (CheckBox) convertView
                    .findViewById(R.id.selece_check);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.statusText = (TextView) convertView.findViewById(R.id.ringtone_status_tv);

            holder.thirdItemView = convertView
                    .findViewById(R.id.ringtone_third_item);


            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything from here runs on every bind, because a recycled row may last have shown
        // another ringtone.
        final Ringtone ringtone = ringtones.get(position);
        // A new listener is made on each bind so that it captures this row's position.
        holder.actionText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    int count = getCount();
                    // The list may have shrunk since this row was bound, so a stale position
                    // returns without any change.
                    if (position >= count)
                    {
                        return;
                    }

                    Ringtone ring = ringtones.get(position);
                    // from_ring_type becomes 1 only when getIs_kugou is the string "1", otherwise
                    // 0.
                    ring.from_ring_type = "1".equals(ring.getIs_kugou()) ? 1 : 0;
                    // When PageNavigator handles the ringtone for the current editMode, the click
                    // ends here and the selection is not touched.
                    if (PageNavigator.playOrEditRingtone(context, ring, editMode))
                    {
                        return;
                    }
                    if (ring.checked)
                    {
                        checkedRingtones.remove(ring);//减法
                        ring.checked = !ring.checked;
                    }
                    else
                    {
                        // Adding is refused once the fragment's total count plus makeMusicSize
                        // reaches 10; for example 7 plus 3 gives 10, so a toast is shown and the
                        // ringtone stays unchecked. Removing a checked ringtone above is never
                        // limited.
                        if (null != ringCentFragment
                                && (ringCentFragment.getTotalCount() + ringCentFragment.makeMusicSize) >= 10)
                        {
                            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "最多只能选10首噢");
                            return;
                        }
                        ring.checked = !ring.checked;
                        if (ring.checked)
                        {
                            checkedRingtones.add(ring);
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V410_merge_chosesing_click");
                        }
                    }
                    // Runs after both adding and removing; an exception anywhere in this block,
                    // including one from a null fragment here, is printed and the list still
                    // refreshes below.
                    ringCentFragment.updateTitleColor();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The early returns above leave the method before this line, so a refused or
                // navigated click does not refresh the list.
                notifyDataSetChanged();
            }
        });

        // Background, text and color are all set on every bind so a recycled button never keeps
        // the look of its previous ringtone.
        if (editMode == 2)
        {
            holder.actionText.setBackgroundResource(R.drawable.selector_download_progress);
            holder.actionText.setText("使用");
            holder.actionText.setTextColor(Color.parseColor("#333333"));
        }
        else if (editMode == 1)
        {
            holder.actionText.setBackgroundResource(R.drawable.selector_download_progress);
            holder.actionText.setText("裁剪");
            holder.actionText.setTextColor(Color.parseColor("#333333"));
        }
        else
        {
            if (ringtone.checked)
            {
                holder.actionText.setBackgroundResource(R.drawable.shape_green_all_bg);
                holder.actionText.setText("已添加");
                holder.actionText.setTextColor(Color.WHITE);
            }
            else
            {
                holder.actionText.setBackgroundResource(R.drawable.selector_download_progress);
                holder.actionText.setText("添加");
                holder.actionText.setTextColor(Color.parseColor("#333333"));
            }
        }


        // Only while the player reports index 1 for a ringtone whose id equals the play name is
        // that ringtone's loading set to 1 here; other rows are settled later in
        // updatePlayerState.
        if (!TextUtils.isEmpty(PlaybackServiceUtil.getPlayName()))
        {
            if (PlaybackServiceUtil.getPlayIndex() == 1)
            {
                if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName()))
                    ringtone.setLoading(PlaybackServiceUtil.getPlayIndex());
            }
        }

        // The divider line shows only while the panel is closed, and the third item needs both
        // isPannelOpen and isDownPannelOpen.
        if (ringtone.isPannelOpen)
        {
            holder.lineView.setVisibility(View.GONE);
            if (ringtone.isDownPannelOpen)
                holder.thirdItemView.setVisibility(View.VISIBLE);
            else
                holder.thirdItemView.setVisibility(View.GONE);
        }
        else
        {
            holder.thirdItemView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // The tags carry the ringtone to the click handlers, which read it back with getTag
        // instead of relying on a captured position.
        holder.firstLineLayout.setTag(ringtone);
        holder.playerNormalImage.setTag(ringtone);
        holder.downloadStateText.setTag(ringtone);
        holder.position = position;
        holder.ringtone = ringtone;
        holder.selectCheckBox.setClickable(false);

        // Outside editing mode the row is made clickable again, since a previous bind in editing
        // mode may have disabled it.
        if (isEditing == false)
        {
            holder.playerNormalImage
                    .setOnClickListener(new PlayClickListener());
            holder.firstLineLayout.setOnClickListener(this);
            holder.downloadStateText.setOnClickListener(this);
            holder.firstLineLayout.setClickable(true);
        }
        else
        {
            holder.playerNormalImage.setOnClickListener(null);
            holder.playerNormalImage.setFocusable(false);
            holder.firstLineLayout.setOnClickListener(null);
            holder.firstLineLayout.setClickable(false);
            holder.downloadStateText.setOnClickListener(null);
            holder.downloadStateText.setFocusable(false);
            // Closing the panel here only affects later binds; the visibility above already used
            // the old value for this bind.
            ringtone.isPannelOpen = false;
        }

        // Bound in both modes, before the checkbox setup, so title, memo, download and player
        // state are always filled.
        bindViewHolder(holder, ringtone, position);

        if (isEditing)
        {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            // The checkbox mirrors getIsDeleted() == 1; it was made unclickable above, so taps do
            // not change it.
            if (ringtone.getIsDeleted() == 1){
                holder.selectCheckBox.setChecked(true);
            }else{
                holder.selectCheckBox.setChecked(false);
            }
        }
        else
        {
            holder.selectCheckBox.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.VISIBLE);
        }


        // Last, the status text is set through the two-argument updateDownloadState.
        updateDownloadState(holder.statusText, ringtone);
        return convertView;
    }

    /**
     * 绑定数据：标题、作者、时长、序号、下载及播放状态
     *
     * @param viewHolder
     * @param ringtone
     * @param position
     */
    public void bindViewHolder(final ViewHolder viewHolder, Ringtone ringtone,
                                  int position)
    {

        // Titles of up to 13 characters show whole; longer ones keep their first 14 characters
        // plus "...", so a 20-character title shows 14 characters and the dots, and a 14-character
        // title shows all 14 followed by the dots.
        if (ringtone.getSong().length() <= 13)
        {
            viewHolder.titleText.setText(ringtone.getSong());
        }
        else
        {
            viewHolder.titleText.setText(ringtone.getSong().substring(0, 14) + "...");
        }
        // Made ringtones show the maker's nickname, or "未知" when it is empty; others show the
        // singer unless it is empty or the literal text "null", in which case "网友上传" is shown.
        if (ringtone.getIsMake() == 1)
        {
            viewHolder.memoText.setText(ringtone.getDiy_user_nickname());
            if(TextUtils.isEmpty(ringtone.getDiy_user_nickname())){
                viewHolder.memoText.setText("未知");
            }
        }
        else
        {
            if(!TextUtils.isEmpty(ringtone.getSinger()) && !TextUtils.equals(ringtone.getSinger(), "null") ){
                viewHolder.memoText.setText(ringtone.getSinger());
            }else{
                viewHolder.memoText.setText("网友上传");
            }
        }
        viewHolder.durationText.setText(ringtone.getDuration() + "秒");

        // The row number is one-based, so position 0 shows 1.
        viewHolder.indexText.setText(String.valueOf(position + 1));
        updateDownloadState(context,ringtone,viewHolder.downloadStateText,viewHolder.downloadPointWidget,viewHolder.loadStateLayout);
        updatePlayerState(context,ringtone,viewHolder.playerLoadingImage,viewHolder.playerNormalImage,viewHolder.titleText,viewHolder.firstLineLayout,viewHolder.indexText);
    }

    @Override
    public void onRingtoneItemClick(View itemView, Ringtone ringtone,
                                    int status, int progress)
    {
        // Acts only when given the ListView itself; every entry with the same non-null id gets the
        // new status and progress, since the loop does not stop at the first match.
        if (itemView instanceof ListView)
        {
            ListView listView = (ListView) itemView;
            for (int i = 0; i < ringtones.size(); i++)
            {
                Ringtone ringToneInList = ringtones.get(i);
                if (ringToneInList.getId() != null && ringtone.getId() != null && ringToneInList.getId().equals(ringtone.getId()))
                {
                    ringToneInList.setStatus(status);
                    ringToneInList.progress = progress;
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    if (i - firstVisiblePosition >= 0)
                    {
                        // Turns the list index into a child index of the ListView: index 5 with
                        // first visible position 3 and one header gives child 3. An index past the
                        // last child makes getChildAt return null, which the check below skips.
                        int visibleIndex = i - firstVisiblePosition + listView.getHeaderViewsCount();
                        View view = listView.getChildAt(visibleIndex);
                        if (view != null)
                        {
                            ViewHolder holder = (ViewHolder) view.getTag();
                            if (holder != null)
                            {
                                // The ringtone passed in, not the list entry, is handed to the
                                // status update.
                                updateDownloadState(holder.statusText, ringtone);
                            }
                        }
                    }
                }
            }

        }
    }


    public void sendPlayStat(boolean isPayPlay, Ringtone ringToneOnly)
    {
        try
        {
            // A ringtone without a source path takes the current PathStack path, and that path
            // then stays on the ringtone for its later reports.
            if (TextUtils.isEmpty(ringToneOnly.fo)){
                ringToneOnly.fo = PathStack.getInstance().getPath();
            }
            // Both branches send the same event with the same fields; only the file size text
            // differs, "播放" for a play and "暂停播放" for a pause.
            if(isPayPlay){
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication
                                .getMyApplication().getApplication(),
                                TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(ringToneOnly.kg_hash).setMixId(ringToneOnly.mixId).
						setSongName(ringToneOnly.getSong()).setEventSource(Ringtone.getRingSource(ringToneOnly)).
						setFileSize("播放").setFromSource(ringToneOnly.fo).setIntVar1(ringToneOnly.getRingId()).
						setStringVar1(ringToneOnly.getDiy_user_id() + ":")
						.setStringVar2(ringToneOnly.getDuration() + "").setStyle("音频"));
            }else{
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication
                                .getMyApplication().getApplication(),
                                TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(ringToneOnly.kg_hash).setMixId(ringToneOnly.mixId).
						setSongName(ringToneOnly.getSong()).setEventSource(Ringtone.getRingSource(ringToneOnly)).
						setFileSize("暂停播放").setFromSource(ringToneOnly.fo).setIntVar1(ringToneOnly.getRingId()).
						setStringVar1(ringToneOnly.getDiy_user_id() + ":")
						.setStringVar2(ringToneOnly.getDuration() + "").setStyle("音频"));
            }
        }catch (Exception e){
            // Reporting failures are printed and never reach the click handlers that call this.
            e.printStackTrace();
        }
    }

    /**
     * 下载状态更新
     *
     * @param context
     * @param ringtone
     * @param ringtone_download_Status
     * @param pointWidget
     * @param ringtone_download_layout_ext
     */
    public void updateDownloadState(Context context,
                                    Ringtone ringtone, TextView ringtone_download_Status,
                                    PointWidget pointWidget, LinearLayout ringtone_download_layout_ext)
    {

        // A ringtone whose own status is 1 or 2 hides the download area without asking the
        // download service.
        if (ringtone.getStatus() == 1 || ringtone.getStatus() == 2)
        {
            ringtone_download_layout_ext.setVisibility(View.GONE);
            return;
        }

        ringtone_download_layout_ext.setVisibility(View.VISIBLE);
        // Otherwise the download service's progress for this id decides: 1 shows the animated
        // downloading label, 3 hides the area, and no progress or any other status falls through
        // to the paused label.
        ProgressStatus progressStatus = DownloadServiceClient.getProgressStatus(ringtone.getId());
        if (progressStatus != null)
        {
            if (progressStatus.getStatus() == 1)
            {
                ringtone_download_Status.setVisibility(View.VISIBLE);
                ringtone_download_Status.setTextColor(context.getResources().getColor(R.color.ring_item_downloading_color));
                ringtone_download_Status.setText("正在下载");
                ringtone_download_Status.setClickable(false);
                pointWidget.setVisibility(View.VISIBLE);
                // Dot positions are set only the first time a widget is used.
                if (!pointWidget.isPointsSet())
                {
                    pointWidget.setDownloadPoints();
                }
                // pointIndex runs 0, 1, 2, 3 and then wraps: after drawing 3 it becomes 4, which
                // this check resets to 0 on the next call.
                if (pointIndex > 3)
                {
                    pointIndex = 0;
                }
                pointWidget.setPoint(pointIndex++);
                Logger.logDebugTagged("downloading", ringtone.getSong() + "--DownloadServiceImpl.STATUS_DOWNLOAD");
                return;
            }
            else if (progressStatus.getStatus() == 3)
            {
                ringtone_download_layout_ext.setVisibility(View.GONE);
                return;
            }
        }//下载暂停
        // The paused label is the only clickable state of this text, so only then can a tap on it
        // reach the listener set in getView.
        ringtone_download_Status.setVisibility(View.VISIBLE);
        ringtone_download_Status.setTextColor(context.getResources().getColor(R.color.ring_item_download_failed_color));
        ringtone_download_Status.setText("暂停");
        ringtone_download_Status.setClickable(true);
        pointWidget.setVisibility(View.GONE);
    }

    /**
     * 更新播放器状态
     */
    public void updatePlayerState(Context context,Ringtone ringtone,
                                  ImageView im_playing, ImageView im_normal, TextView ringtone_title,
                                  LinearLayout ringtone_info_ln, TextView ringtone_number)
    {
        // Source id and type come from the base class.
        String playName = getSourceId();
        int playIndex = getSourceType();

        // When the source is empty or differs from defaultSourceId, the loading value is
        // recomputed: the ringtone matching the source id takes the source type and every other
        // ringtone gets 0. When it equals defaultSourceId, the value already stored on the
        // ringtone, for example by a click, is left as it is.
        if (TextUtils.isEmpty(playName) || !playName.equals(defaultSourceId))
        {
            if (!TextUtils.isEmpty(playName) && playName.equals(ringtone.getId()))
            {
                //播放
                ringtone.setLoading(playIndex);
            }
            else
            //正常
            {
                ringtone.setLoading(0);
            }
        }

        // In editing mode the play icon and animation are hidden and the row index shown, whatever
        // the loading value is.
        if (isEditing)
        {
            im_normal.setImageResource(R.drawable.ringtone_player_normal_green);
            im_normal.setVisibility(View.GONE);

            setPlayingAnimation(im_playing, false);
            ringtone_info_ln.setClickable(false);
            ringtone_number.setVisibility(View.VISIBLE);
        }
        else
        {
            ringtone_title.setSelected(false);
            // Mapping of loading values: 0 and unlisted values show the row index; 2 shows the
            // loading icon with the spinning image; 1 shows the playing icon and selects the
            // title; 4, 5 and 6 show the normal icon in place of the index.
            if (ringtone.getLoading() == 0)
            {
                im_normal.setImageResource(R.drawable.ringtone_player_normal_green);
                im_normal.setVisibility(View.GONE);
                setPlayingAnimation(im_playing, false);
                ringtone_number.setVisibility(View.VISIBLE);
            }
            else if (ringtone.getLoading() == 2)
            {
                im_normal.setImageResource(R.drawable.ringtone_player_loading_green);
                im_normal.setVisibility(View.VISIBLE);
                setPlayingAnimation(im_playing, true);
                ringtone_number.setVisibility(View.GONE);
            }
            else if (ringtone.getLoading() == 1)
            {
                im_normal.setImageResource(R.drawable.ringtone_player_playing_green);
                im_normal.setVisibility(View.VISIBLE);
                setPlayingAnimation(im_playing, false);
                ringtone_title.setSelected(true);
                ringtone_number.setVisibility(View.GONE);
            }
            else if (ringtone.getLoading() == 6)
            {
                im_normal.setImageResource(R.drawable.ringtone_player_normal_green);
                im_normal.setVisibility(View.VISIBLE);
                setPlayingAnimation(im_playing, false);
                ringtone_number.setVisibility(View.GONE);
            }
            else if (ringtone.getLoading() == 4)
            {
                im_normal.setImageResource(R.drawable.ringtone_player_normal_green);
                im_normal.setVisibility(View.VISIBLE);
                setPlayingAnimation(im_playing, false);
                // This runs after getView made the row clickable, so with value 4 the row ends up
                // unclickable for this bind.
                ringtone_info_ln.setClickable(false);
                ringtone_number.setVisibility(View.GONE);
            }
            else if (ringtone.getLoading() == 5)
            {
                im_normal.setImageResource(R.drawable.ringtone_player_normal_green);
                im_normal.setVisibility(View.VISIBLE);
                setPlayingAnimation(im_playing, false);
                ringtone_number.setVisibility(View.GONE);
            }
            else
            {
                im_normal.setImageResource(R.drawable.ringtone_player_normal_green);
                im_normal.setVisibility(View.GONE);
                setPlayingAnimation(im_playing, false);
                ringtone_number.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 恢复默认loading值
     */
    public void resetLoadingStates()
    {
        // Called before one ringtone is set to 2 or 6 so that no other row keeps an old playing or
        // loading value.
        for (Ringtone ringtone : ringtones)
        {
            ringtone.setLoading(0);
        }
    }

    /**
     * 设置播放动画
     */
    public void setPlayingAnimation(ImageView imageView, boolean isVisible)
    {
        if (isVisible)
        {
            // The animation starts only when the image was not already visible, so binding the
            // same loading row again does not restart it.
            if (imageView.getVisibility() != View.VISIBLE)
            {
                imageView.setVisibility(View.VISIBLE);
                if (playingAnimator != null)
                {
                    playingAnimator.setTarget(imageView);
                    playingAnimator.start();

                }
            }
        }
        else
        {
            imageView.setVisibility(View.GONE);
            // Hiding cancels the animator only when this image is its current target and it is
            // running, so hiding another recycled row leaves the active spinner alone.
            if (playingAnimator != null && playingAnimator.getTarget() != null)
            {
                if (imageView.equals(playingAnimator.getTarget()) && playingAnimator.isStarted())
                {
                    playingAnimator.cancel();
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles the click first; afterwards only the first line of a row is
        // handled here.
        super.onClick(v);
        currentRingtone = (Ringtone) v.getTag();
        switch (v.getId())
        {
            case R.id.line_first_ll:  //点击一级页面铃声
                ProgressStatus progressStatus = DownloadServiceClient.getProgressStatus(currentRingtone.getId());
                // If the ringtone's own status is not 1 and the download service reports progress
                // other than 3, the click only concerns the download: a status 1 download is left
                // running, any other is queued again as a new DownloadTask, and playback is not
                // touched.
                if (currentRingtone.getStatus() != 1 && progressStatus != null
                        && progressStatus.getStatus() != 3)
                {//正在下载的铃声点击无操作
                    if (progressStatus.getStatus() != 1)
                    {//添加下载
                        DownloadTask task = new DownloadTask();
                        task.setRingtone(currentRingtone);
                        task.setRingId(currentRingtone.getId());
                        DownloadServiceClient.addTask(task);
                        notifyDataSet();
                    }
                    break;
                }

                // A click on the ringtone the player holds while it is loading (2) or playing (1)
                // pauses it and marks it 6.
                if (currentRingtone.getId().equals(PlaybackServiceUtil.getPlayName())
                        && (2 == currentRingtone.getLoading()
                        || 1 == currentRingtone.getLoading()))
                {
                    PlaybackServiceUtil.pausePlayback();
                    resetLoadingStates();
                    currentRingtone.setLoading(6);

                    notifyPlayStateChanged();
                    sendPlayStat(false, currentRingtone);
                    break;
                }

                // Any other click pauses the player, hands the whole list with this ringtone's
                // index to RingPlayDataManager, and marks the ringtone 2.
                PlaybackServiceUtil.pausePlayback();

                int index = ringtones.indexOf(currentRingtone);

                RingPlayDataManager.getInstance().setPlaylist(ringtones,
                        index, "", "");

                resetLoadingStates();
                currentRingtone.setLoading(2);

                notifyPlayStateChanged();
                sendPlayStat(true, currentRingtone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String address, HttpError error)
    {

    }

    @Override
    public void onError(int method, String address, HttpError error) {

	}

    /**
     * Refreshes at once so every visible row switches between checkbox and action button.
     */
    public void setEditing(boolean isEditing)
    {
        this.isEditing = isEditing;
        notifyDataSet();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state)
    {
        // Fling and idle store the state and refresh the list; a touch scroll only stores it, so
        // no refresh is made while the finger drags.
        switch (state)
        {
            case OnScrollListener.SCROLL_STATE_FLING:
                scrollState = state;
                notifyDataSet();
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                scrollState = state;
                notifyDataSet();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrollState = state;
                break;
            default:
                break;
        }
    }

    /**
     * Filled once per inflated row; position and ringtone are overwritten on every bind, while the
     * view fields stay with the row view across recycling.
     */
    public static final class ViewHolder
    {
        TextView titleText, downloadStateText, durationText, memoText, indexText, actionText;
        PointWidget downloadPointWidget;
        ImageView playerNormalImage, playerLoadingImage, personGotoImage;
        LinearLayout firstLineLayout, loadStateLayout, memoDurationLayout;
        View lineView, thirdItemView;
        public CheckBox selectCheckBox;
        public int position;
        public Ringtone ringtone;
        TextView statusText;

    }

    /**
     * Toggles playback from a row's play icon, reading the ringtone from the icon's tag.
     */
    class PlayClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            final Ringtone ringtone = (Ringtone) view.getTag();
            // All loading values are cleared first, so after this listener only the clicked
            // ringtone can have a nonzero value.
            resetLoadingStates();
            if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName()))
            {
                // For the ringtone the player already holds, index 1 or 2 pauses it and marks it
                // 6, while index 6 or any other value starts it through addRingtoneStats and marks
                // it 2; a different ringtone always starts and is marked 2.
                if (PlaybackServiceUtil.getPlayIndex() == 1)
                {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    sendPlayStat(false, ringtone);
                }
                else if (PlaybackServiceUtil.getPlayIndex() == 6)
                {
                    PlaybackServiceUtil.addRingtoneStats(ringtone,"","");
                    ringtone.setLoading(2);
                    sendPlayStat(true, ringtone);
                }
                else if (PlaybackServiceUtil.getPlayIndex() == 2)
                {
                    PlaybackServiceUtil.pausePlayback();
                    ringtone.setLoading(6);
                    sendPlayStat(false, ringtone);
                }
                else
                {
                    PlaybackServiceUtil.addRingtoneStats(ringtone,"","");
                    ringtone.setLoading(2);
                    sendPlayStat(true, ringtone);
                }
            }
            else
            {
                PlaybackServiceUtil.addRingtoneStats(ringtone,"","");
                ringtone.setLoading(2);
                sendPlayStat(true, ringtone);
            }
            notifyPlayStateChanged();

        }

    }

    /**
     * @param parentFragment the host to set
     */
    public void setHost(Object parentFragment)
    {
        // Stores the host in the inherited parentFragment field.
        this.parentFragment = parentFragment;
    }

    public RingtoneMoreDialog getRingtoneDialog()
    {
        return ringtoneDialog;
    }

    public void setFragment(RingCentFragment ringCentFragment)
    {
        this.ringCentFragment = ringCentFragment;
    }

    public void setEditMode(int editMode)
    {
        // Does not refresh the list; button labels change on the next bind.
        this.editMode = editMode;
    }

    public void setCenterHost(KGRingCenterActivity centerHost)
    {
        this.centerHost = centerHost;
    }

    /**
     * 刷新列表，播放状态取自播放器
     */
    public void notifyDataSet()
    {
        // Both notifyDataSet and refreshList go through refreshFromPlayer, unlike
        // notifyPlayStateChanged, which goes through resetSource.
        refreshFromPlayer();
    }

    public void refreshList()
    {
        refreshFromPlayer();
    }

    /**
     * 点击后已设好各条的loading值，刷新时保留，不再取播放器的状态
     */
    public void notifyPlayStateChanged()
    {
        resetSource();
    }

    /**
     * 页面销毁时停止动画、关闭对话框
     */
    public void release(Activity activity)
    {
        // The animator is cancelled in every case, before the dialog check.
        if (playingAnimator != null)
        {
            playingAnimator.cancel();
        }
        if (ringtoneDialog != null && ringtoneDialog.isShowing() && !activity.isFinishing())
        {
            ringtoneDialog.dismiss();
        }
    }
}
