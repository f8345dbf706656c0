/*
 * Backs a list of color-ringtone rows: each row shows a song's cover, singer, listen count,
 * duration, a play icon and a buy/use button, plus fold-out action panels. getView reuses a
 * ViewHolder per row and delegates most binding to bindViewHolder. Clicks arrive by three routes:
 * ItemClickListener instances for row and play-icon taps; the adapter's own onClick for the action
 * layouts and the more button; and onRingtoneItemClick for download progress pushed from outside.
 * All three change flags or states on the ColorRingtoneBean objects in the shared list and then
 * redraw. Playback state is read from PlaybackServiceUtil each time a row is bound, so the icons
 * follow the player.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.util.PathStack;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.firstpage.RingtoneClickListener;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.history.RingtoneDownloadTask;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.NumberUtil;
import com.zaltatro.android.ringtone.util.RingtoneIconHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩铃列表适配器
 */
public class ColorRingtoneAdapter extends RingtoneListAdapterBase implements RingtoneClickListener {
    /**
     * Kept apart from the base class's own context so that inflation, dialogs and statistics use
     * the Context passed to this constructor.
     */
    private Context context2;
    /**
     * The live list supplied by the caller; it is not copied, so changes the caller makes show up
     * on the next notifyDataSetChanged, and bean flags set here are visible to the caller.
     */
    private List<ColorRingtoneBean> ringtones;
    private LayoutInflater inflater;
    private int screenWidth;
    /**
     * Carrier index passed to every RingtoneDownloadTask: 1, 2 or 3 for the three known codes, 0
     * for any other code, and left at 0 when the code is null.
     */
    private int carrierType;

    private int lastPosition = 0;
    private int selectedPosition = 0;
    private long createTime = 0;
    private String ringtoneSource = "";
    /**
     * Created on the first more-layout tap and then reused, with only its ringtone swapped on
     * later taps.
     */
    private RingtoneMoreDialog moreDialog;
    private String carrierCode = null;

    /**
     * Receives taps on the buy/use button and the ringback layout; when it is unset those taps do
     * nothing.
     */
    ItemClickCallback clickListener;

    /**
     * A single animator shared by all rows. It is retargeted to whichever loading image last
     * became visible, so at most one spinner rotates at a time.
     */
    ObjectAnimator rotateAnimator;

    /**
     * Sets up the inflater, screen width, carrier index and spinner animator once per adapter. It
     * also hooks the inherited setting dialog so that a successful set updates the matching bean
     * and refreshes from the player.
     */
    public ColorRingtoneAdapter(Context context, Handler handler, List<ColorRingtoneBean> ringtone) {
        super(context);
        context2 = context;
        this.ringtones = ringtone;
        createTime = System.currentTimeMillis();
        inflater = (LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // carrierCode is still null at this point, so the setting lookup always runs once per
        // adapter.
        if (carrierCode == null) {
            carrierCode = ImsiUtils.getSettingImsiType(context2);
        }
        if (carrierCode != null) {
            if (carrierCode.equals("cmm")) {
                carrierType = 1;
            } else if (carrierCode.equals("unc")) {
                carrierType = 2;
            } else if (carrierCode.equals("ctm")) {
                carrierType = 3;
            } else {
                carrierType = 0;
            }
        }

        // Loaded once here, not per row, so rebinding rows never builds new animators.
        rotateAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this.context, R.animator.rotation);


        // settingDialog belongs to the base class; the listener and handler are attached only if
        // the base created one.
        if (settingDialog != null) {
            settingDialog.setSetListener(new RingtoneSetDialog.OnSetSuccessListener() {
                @Override
                public void onSetSuccess(View v, Object extra) {
                    // The extra object is cast to Ringtone; onRingtoneReady opens the matching
                    // row's third panel and copies its call, message and alarm flags before the
                    // player refresh.
                    onRingtoneReady((Ringtone) extra);
                    refreshFromPlayer();
                }
            });
            settingDialog.setHandler(handler);
        }

    }

    /**
     * Returns the adapter itself typed as the click-listener interface, so callers can register it
     * for progress callbacks.
     */
    public RingtoneClickListener getFirstPage() {
        return this;
    }

    public List<ColorRingtoneBean> getRingtones() {
        return ringtones;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById. The action
     * layouts in it also carry the bound bean as their tag, which onClick reads back.
     */
    public class ViewHolder {
        View itemView;
        FrameLayout downLayout;
        ImageView playImage;
        ImageView loadingImage;
        TextView nameText;
        TextView timeText;
        TextView descText;
        TextView numsText;
        TextView dateText;
        LinearLayout useLayout;
        Button useButton;
        RoundedImageView singerImage;
        TextView moreButton;
        LinearLayout secondLayout;

        LinearLayout callLayout;
        LinearLayout smsLayout;
        LinearLayout alarmLayout;
        LinearLayout moreLayout;
        LinearLayout ringbackLayout;
        LinearLayout makeLayout;
        LinearLayout shareLayout;
        LinearLayout settingLayout;
        TextView ringDescText;
        TextView crbtTagText;
        View durationLine;
        ImageView rightImage;
        TextView colorText;
        LinearLayout rewardLayout;
        TextView statusText;
        View ringtoneThirdItem;
        View divider;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return (ringtones != null) ? ringtones.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; the position must be below getCount.
        return ringtones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView only when it already carries a holder; otherwise it inflates a new row
     * and wires the action layouts to this adapter once. Every call then rebinds all visible state
     * from the bean at this position, because a recycled row still shows the last bean's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && (ViewHolder) convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout parameters declared on the item root are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.ringtone_activity_ringtone_listview_item, null);
            holder.itemView = convertView.findViewById(R.id.color_ringtone_sub_item);
            holder.downLayout = (FrameLayout) convertView.findViewById(R.id.color_ringtone_sub_down);
            holder.playImage = (ImageView) convertView.findViewById(R.id.color_ringtone_sub_play);
            holder.loadingImage = (ImageView) convertView.findViewById(R.id.color_ringtone_sub_loading);
            holder.nameText = (TextView) convertView.findViewById(R.id.color_ringtone_sub_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.color_ringtone_sub_time);
            holder.descText = (TextView) convertView.findViewById(R.id.color_ringtone_sub_des);
            holder.dateText = (TextView) convertView.findViewById(R.id.color_ringtone_sub_date);
            holder.numsText = (TextView) convertView.findViewById(R.id.color_ringtone_sub_nums);
            holder.useButton = (Button) convertView.findViewById(R.id.color_ringtone_sub_use);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.singerImage = (RoundedImageView) convertView.findViewById(R.id.singer_img_url);
            holder.useLayout = (LinearLayout) convertView.findViewById(R.id.color_ringtone_sub_use_lin);
            holder.durationLine = convertView.findViewById(R.id.ringtone_name_duration_line);
            holder.moreButton = (TextView) convertView.findViewById(R.id.more_btn);

            holder.secondLayout = (LinearLayout) convertView.findViewById(R.id.line_second_ll);
            holder.callLayout = (LinearLayout) convertView.findViewById(R.id.rb_call_ll);
            holder.callLayout.setOnClickListener(this);
            holder.smsLayout = (LinearLayout) convertView.findViewById(R.id.rb_sms_ll);
            holder.smsLayout.setOnClickListener(this);
            holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.rb_alarm_ll);
            holder.alarmLayout.setOnClickListener(this);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.rb_more_ll);
            holder.moreLayout.setOnClickListener(this);
            holder.ringbackLayout = (LinearLayout) convertView.findViewById(R.id.rb_ringback_music_ll);
            holder.crbtTagText = (TextView) convertView.findViewById(R.id.img_song_state_crbt_tag);
            holder.rightImage = (ImageView) convertView.findViewById(R.id.color_rington_img);
            holder.colorText = (TextView) convertView.findViewById(R.id.color_tv);
            holder.rewardLayout = (LinearLayout) convertView.findViewById(R.id.reward_ll);
            // The reward section is hidden only when the row is built, and no later binding shows
            // it.
            holder.rewardLayout.setVisibility(View.GONE);
            holder.statusText = (TextView) convertView.findViewById(R.id.ringtone_status_tv);
            holder.ringDescText = (TextView) convertView.findViewById(R.id.ring_desc);
            holder.ringtoneThirdItem = convertView.findViewById(R.id.ringtone_third_item);

            holder.makeLayout = (LinearLayout) convertView.findViewById(R.id.rb_make_ll);
            holder.makeLayout.setOnClickListener(this);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.rb_share_ll);
            holder.shareLayout.setOnClickListener(this);
            holder.settingLayout = (LinearLayout) convertView.findViewById(R.id.rb_setting_ll);
            holder.settingLayout.setOnClickListener(this);

            convertView.setTag(holder);
        }

        ColorRingtoneBean ringtone = ringtones.get(position);
        // A duration of 0 hides both the duration text and its separator line; otherwise the text
        // reads as, for example, "30秒" for 30.
        if (ringtone.getDuration() == 0) {
            holder.dateText.setVisibility(View.GONE);
            holder.durationLine.setVisibility(View.GONE);
        } else {
            holder.durationLine.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(ringtone.getDuration() + "秒");
        }
        holder.moreButton.setOnClickListener(this);
        // The position stored here is how the shared onClick handler knows which bean's panel to
        // toggle.
        holder.moreButton.setTag(position);
        // Syncs with the player: when the player reports index 1 and its current name equals this
        // bean's music id, the bean takes state 1 and shows the playing icon. Other player states
        // do not overwrite the bean here.
        if (!TextUtils.isEmpty(PlaybackServiceUtil.getPlayName()) && PlaybackServiceUtil.getPlayIndex() == 1 && ringtone.getMusicId().equals(PlaybackServiceUtil.getPlayName())) {
            ringtone.setListenState(PlaybackServiceUtil.getPlayIndex());
        }
        // Panel rules: the second layout shows only when isPannelOpen is set, the third only when
        // both flags are set, and the divider is hidden while the panel is open. Because of this,
        // a stale isDownPannelOpen on a closed row never shows.
        if (ringtone.isPannelOpen) {
            holder.secondLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            if (ringtone.isDownPannelOpen) {
                holder.ringtoneThirdItem.setVisibility(View.VISIBLE);
            } else {
                holder.ringtoneThirdItem.setVisibility(View.GONE);
            }
        } else {
            holder.ringtoneThirdItem.setVisibility(View.GONE);
            holder.secondLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.numsText.setText(NumberUtil.formatCount(ringtone.getListenNums()));
        // Each action layout carries the bean itself, and onClick casts the tag straight back to
        // ColorRingtoneBean.
        holder.callLayout.setTag(ringtone);
        holder.smsLayout.setTag(ringtone);
        holder.alarmLayout.setTag(ringtone);
        holder.moreLayout.setTag(ringtone);
        holder.settingLayout.setTag(ringtone);
        holder.shareLayout.setTag(ringtone);
        holder.makeLayout.setTag(ringtone);
        holder.crbtTagText.setVisibility(View.VISIBLE);
        bindViewHolder(holder, ringtone, position);

        // The bean is converted to a Ringtone because the base-class helpers take that type; each
        // call makes its own conversion.
        updateDownloadState(holder.statusText, ColorRingtoneBean.toRintone(ringtone));

        //处理长标题显示
        setTitleLines(holder.ringDescText, holder.nameText);
        // Runs after setTitleLines so the description view already has its line settings when the
        // text is set.
        setRingDesc(ColorRingtoneBean.toRintone(ringtone), holder.ringDescText);

        return convertView;
    }


    /**
     * Binds the parts of a row that depend only on the bean: play or loading icon, cover, singer,
     * name, listener count, click handlers and the button's state. New click listeners are made on
     * every bind so they always hold the current bean and position, not a recycled row's old ones.
     */
    public void bindViewHolder(final ViewHolder holder, final ColorRingtoneBean ringtone, final int position) {
        holder.downLayout.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.GONE);

        updatePlayIcon(context2, ringtone, holder.loadingImage, holder.playImage);

        String imageUrl = ringtone.getHead();
        // Besides empty text, the literal string "null" is also treated as no URL and gets the
        // fallback picture.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals("null")) {
            ImageLoader.loadImage(imageUrl, holder.singerImage, R.drawable.defalut_picture);
        } else {
            holder.singerImage.setImageResource(R.drawable.other_picture);
        }

        if (ringtone.getSingerName() != null && ringtone.getSingerName().length() > 0) {
            holder.descText.setText(ringtone.getSingerName().trim());
        } else {
            // With no singer name, a fixed label (meaning uploaded by a user) is shown.
            holder.descText.setText("网友上传");
        }
        // On screens 1080 pixels wide or narrower the song name is capped at 10 ems. The width is
        // fixed for the adapter, so every row gets the same cap.
        if (screenWidth <= 1080) {
            holder.nameText.setMaxEms(10);
        }
        // trim() needs a non-null song name; a bean without one fails here.
        holder.nameText.setText(ringtone.getSongName().trim());
        holder.numsText.setText(NumberUtil.formatCount(ringtone.getListenNums()));
        holder.itemView.setOnClickListener(new ItemClickListener(context2, position, ringtone));
        holder.playImage.setOnClickListener(new ItemClickListener(context2, position, ringtone));
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(v, ringtone);
            }
        });

        // Only changes the look while the button reads "购买": on press it becomes white text on the
        // pressed background, and on release or cancel it returns to the green-text outline. It
        // returns false so the click listener still gets the tap.
        holder.useButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tx = ((TextView) v);
                if (tx.getText().equals("购买")) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        tx.setBackgroundResource(R.drawable.colorring_tx_bg);
                        tx.setTextColor(Color.WHITE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        tx.setBackgroundResource(R.drawable.color_buy);
                        tx.setTextColor(Color.parseColor("#11c379"));
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        tx.setBackgroundResource(R.drawable.color_buy);
                        tx.setTextColor(Color.parseColor("#11c379"));
                    }
                }
                return false;
            }
        });

        holder.ringbackLayout.setVisibility(View.VISIBLE);
        holder.ringbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(v, ringtone);
            }
        });
        // Button states: usingType 1 with defaltType 1 shows "使用中" (in use), greyed and not
        // clickable; usingType 1 otherwise shows "使用" (use) in white; any other usingType shows
        // "购买" (buy) in green. Clickable is set again in every branch because recycled rows may
        // keep an earlier row's value.
        if (ringtone.getUsingType() == 1) {
            //已使用
            if (ringtone.getDefaltType() == 1) {
                holder.useButton.setBackgroundResource(R.drawable.color_buy_using);
                holder.useButton.setText("使用中");
                holder.useButton.setTextColor(Color.parseColor("#d1d9dc"));
                holder.useButton.setClickable(false);
            } else {
                holder.useButton.setBackgroundResource(R.drawable.color_buy_nouseded);
                holder.useButton.setText("使用");
                holder.useButton.setTextColor(Color.parseColor("#ffffff"));
                holder.useButton.setClickable(true);
            }
        } else {
            //未使用
            holder.useButton.setBackgroundResource(R.drawable.color_buy);
            holder.useButton.setText("购买");
            holder.useButton.setTextColor(Color.parseColor("#11c379"));
            holder.useButton.setClickable(true);
        }
        RingtoneIconHelper.setIcons(holder.crbtTagText, ColorRingtoneBean.toRintone(ringtone));
    }

    /**
     * Receives download status and progress for a ringtone and writes them into every bean whose
     * music id equals the ringtone's id. Only views that are an instance of ListPageView are
     * handled; any other view is ignored.
     */
    @Override
    public void onRingtoneItemClick(View v, Ringtone ringtone, int listenState, int progress) {
        if (v instanceof ListPageView) {
            ListPageView listPageView = (ListPageView) v;
            Logger.logDebugTagged("hzd", "ringId " + ringtone.getId() + "  status " + listenState);
            Logger.logDebugTagged("hzd", "mRing size === " + ringtones.size());

            for (int i = 0; i < ringtones.size(); i++) {
                ColorRingtoneBean ringtoneBean2 = ringtones.get(i);
                if (ringtoneBean2.getMusicId() != null && ringtone.getId() != null && ringtoneBean2.getMusicId().equals(ringtone.getId())) {
                    ringtoneBean2.setStatus(listenState);
                    ringtoneBean2.setProgress(progress);
                    // Converts a list index to a child index: with first visible position 5 and
                    // one header, list item 7 is child 7 - 5 + 1 = 3. Items above the visible
                    // range are skipped by the check, and items below it give a null child.
                    int first = listPageView.getFirstVisiblePosition();
                    if (i - first >= 0) {
                        View convertView = listPageView.getChildAt(i - first + listPageView.getHeaderViewsCount());
                        if (convertView != null) {
                            ViewHolder holder = (ViewHolder) convertView.getTag();
                            if (holder != null) {
                                // Only the status text is touched, so the row updates without a
                                // full notifyDataSetChanged. The incoming ringtone is passed here,
                                // not the bean.
                                updateDownloadState(holder.statusText, ringtone);
                            }
                        }
                    }

                }
            }


        }
    }

    /**
     * Required by the implemented interface; network results are not used by this list.
     */
    @Override
    public void onSuccess(String response, HttpError mError) {
    }

    @Override
    public void onError(int errorCode, String msg, HttpError orginError) {

    }

    /**
     * Sends one list-play click event. The only difference between play and pause is the label put
     * in the file-size field, "播放" for play and "暂停播放" for pause. A missing source path on the
     * ringtone is filled from the current page path first, which changes the ringtone passed in.
     */
    public void reportPlayEvent(boolean isPlay, Ringtone ringtone) {
        if (TextUtils.isEmpty(ringtone.fo)) {
            ringtone.fo = PathStack.getInstance().getPath();
        }
        if (isPlay) {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                    .setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId).setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                    .setFileSize("播放").setFromSource(PathStack.getInstance().getPath()).setIntVar1(ringtone.getRingId()).setStringVar1(ringtone.getDiy_user_id() + ":").setStringVar2(ringtone.getDuration() + "").setStyle("音频"));
        } else {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.RINGTONE_LIST_PLAY_CLICK)
                    .setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId).setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                    .setFileSize("暂停播放").setFromSource(PathStack.getInstance().getPath()).setIntVar1(ringtone.getRingId()).setStringVar1(ringtone.getDiy_user_id() + ":").setStringVar2(ringtone.getDuration() + "").setStyle("音频"));
        }
    }

    /**
     * Maps the bean's listen state to icons: state 2 shows the loading background with the
     * spinning image, state 1 shows the playing icon, and every other value, 6, 4, 5 and unknown
     * ones included, shows the normal icon with the spinner hidden.
     */
    public void updatePlayIcon(Context context, ColorRingtoneBean ringtoneBean, ImageView loadingImage, ImageView normalImage) {
        if (ringtoneBean.getListenState() == 0) {
            normalImage.setImageResource(R.drawable.ringtone_player_normal);
            normalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImage, false);
        } else if (ringtoneBean.getListenState() == 2) {
            normalImage.setImageResource(R.drawable.ringtone_player_loading_bg);
            normalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImage, true);
        } else if (ringtoneBean.getListenState() == 1) {
            normalImage.setImageResource(R.drawable.ringtone_player_playing);
            normalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImage, false);
        } else if (ringtoneBean.getListenState() == 6) {
            normalImage.setImageResource(R.drawable.ringtone_player_normal);
            normalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImage, false);
        } else if (ringtoneBean.getListenState() == 4) {
            normalImage.setImageResource(R.drawable.ringtone_player_normal);
            normalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImage, false);
        } else if (ringtoneBean.getListenState() == 5) {
            normalImage.setImageResource(R.drawable.ringtone_player_normal);
            normalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImage, false);
        } else {
            normalImage.setImageResource(R.drawable.ringtone_player_normal);
            normalImage.setVisibility(View.VISIBLE);
            setLoadingVisible(loadingImage, false);
        }
    }

    /**
     * Starts the shared animator only when the spinner goes from hidden to visible, so rebinding a
     * loading row does not restart the rotation. Hiding cancels the animator only if it is aimed
     * at this exact view, so a recycled row that hides its spinner does not stop another row's
     * spinner.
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

            if (rotateAnimator != null) {
                if (rotateAnimator.getTarget() != null && loadingImageView.equals(rotateAnimator.getTarget())) {
                    if (rotateAnimator.isStarted())
                        rotateAnimator.cancel();
                }
            }
        }
    }

    /**
     * Sets every bean to state 0. Item clicks call this first, so afterwards only the clicked
     * bean, or the one matched to the player in getView, shows a non-normal icon.
     */
    public void resetListenStates() {
        for (int i = 0; i < ringtones.size(); i++) {
            ringtones.get(i).setListenState(0);
        }
    }

    /**
     * The base class handles the click first; the ids below then add this list's own actions. The
     * call, SMS and alarm cases set exactly one of the three inherited flags before startDownload,
     * which tells the base class which ringtone type to apply once the file is ready.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.rb_call_ll:
                Object tag = v.getTag();
                // The tag was set to the bound ColorRingtoneBean in getView; a view with any other
                // tag would fail this cast.
                Ringtone ringtone = ColorRingtoneBean.toRintone((ColorRingtoneBean) tag);
                isCallEnabled = true;
                isSmsEnabled = false;
                isAlarmEnabled = false;
                startDownload(ringtone);
                break;

            case R.id.rb_sms_ll:
                Object tag1 = v.getTag();
                Ringtone ringtone1 = ColorRingtoneBean.toRintone((ColorRingtoneBean) tag1);
                isCallEnabled = false;
                isSmsEnabled = true;
                isAlarmEnabled = false;
                startDownload(ringtone1);
                break;

            case R.id.rb_alarm_ll:
                Object tag2 = v.getTag();
                Ringtone ringtone2 = ColorRingtoneBean.toRintone((ColorRingtoneBean) tag2);
                isCallEnabled = false;
                isSmsEnabled = false;
                isAlarmEnabled = true;
                startDownload(ringtone2);
                break;

            case R.id.rb_more_ll:
                Object t = v.getTag();
                Ringtone r = ColorRingtoneBean.toRintone((ColorRingtoneBean) t);
                if (moreDialog == null) {
                    moreDialog = new RingtoneMoreDialog(context2, r);
                } else {
                    moreDialog.updateRingtone(r);
                }
                // The full list goes to the dialog on every open, so it sees the current beans
                // even when the dialog is reused.
                moreDialog.setColorRingtoneList(ringtones);
                StatisticsUtil.onEvent(context2, "more_onClick");
                moreDialog.show();
                break;
            // Toggles the tapped row's panel. When it opens, its third panel is closed and every
            // other row's panels are closed too, so at most one row is expanded. When it closes,
            // other rows are left as they are.
            case R.id.more_btn:
                StatisticsUtil.onEvent(context2, "V360_playlist_more_click");
                Object t2 = v.getTag();
                // The tag is the position stored in getView, so it must still be a valid index
                // when the tap arrives.
                if (t2 != null && t2 instanceof Integer) {
                    int lo = (int) t2;

                    ColorRingtoneBean ringtoneBean = ringtones.get(lo);
                    if (ringtoneBean != null) {
                        ringtoneBean.isPannelOpen = !ringtoneBean.isPannelOpen;
                        if (ringtones.get(lo).isPannelOpen) {
                            if (ringtoneBean.isPannelOpen) {
                                ringtoneBean.isDownPannelOpen = false;
                            } else {
                                if (ringtoneBean.isDownPannelOpen) {
                                    ringtoneBean.isDownPannelOpen = false;
                                }
                            }
                            int clickPosition = 0;
                            for (ColorRingtoneBean bean : ringtones) {
                                if (clickPosition != lo) {
                                    bean.isPannelOpen = false;
                                    bean.isDownPannelOpen = false;
                                }
                                clickPosition++;
                            }
                        }
                    }
                    // Runs after either toggle direction so that getView applies the new panel
                    // flags to every visible row.
                    notifyDataSetChanged();
                }

                break;


            default:
                break;

        }
    }

    /**
     * Called when a ringtone's file is ready. Each bean with the same music id gets its third
     * panel opened and its call, message and alarm flags copied, and the list redraws once per
     * match.
     */
    @Override
    protected void onRingtoneReady(Ringtone ringtone) {
        int count = ringtones.size();
        for (int i = 0; i < count; i++) {
            ColorRingtoneBean bean = ringtones.get(i);
            if (ringtone.getId() != null && bean.getMusicId() != null && ringtone.getId().equals(bean.getMusicId())) {
                bean.isDownPannelOpen = true;
                bean.setCall(ringtone.getCall());
                bean.setMessage(ringtone.getMessage());
                bean.setAlert(ringtone.getAlarm());
                notifyDataSetChanged();
            }
        }
    }

    public void setClickListener(ItemClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Passes the owning page to the setting dialog as well, when one exists, so both see the same
     * page.
     */
    public void setExtraData(Object parentFragment) {
        this.parentFragment = parentFragment;
        if (settingDialog != null) {
            settingDialog.setFromPage(parentFragment);
        }
    }

    /**
     * Click handler for a row and its play icon. Each instance holds one bean, and the stored
     * position is not read by onClick. onClick chooses pause, panel toggle or a new play based on
     * whether this bean is the player's current item and the player's index value.
     */
    class ItemClickListener implements View.OnClickListener {
        private Context context;
        private ColorRingtoneBean bean;
        private int position;

        public ItemClickListener(Context context, int position, ColorRingtoneBean bean) {
            this.context = context;
            this.bean = bean;
            this.position = position;
        }

        /**
         * Flow: when the bean is the current item with index 1 or 2, a row tap with its panel open
         * pauses, sets state 6 and closes the panels; a row tap with the panel closed only opens
         * it; a play-icon tap pauses. With index 6 or any other value, and for a bean that is not
         * current, the whole list is sent as a new playlist starting at this bean, state 2 is set
         * and a download task starts.
         */
        @Override
        public void onClick(View v) {
            resetListenStates();
            // getMusicId() must be non-null here, because equals is called on it.
            if (bean.getMusicId().equals(PlaybackServiceUtil.getPlayName())) {
                if (PlaybackServiceUtil.getPlayIndex() == 1) {
                    if (v.getId() == R.id.color_ringtone_sub_item) {
                        if (bean.isPannelOpen) {
                            PlaybackServiceUtil.pausePlayback();
                            // State 6 shows the normal icon again; updatePlayIcon treats it like a
                            // stopped row.
                            bean.setListenState(6);
                            bean.isPannelOpen = false;
                            bean.isDownPannelOpen = false;
                            reportPlayEvent(false, ColorRingtoneBean.toRintone(bean));
                        } else {
                            openPanel(bean, v);
                        }
                    } else {
                        //暂停播放
                        PlaybackServiceUtil.pausePlayback();
                        bean.setListenState(6);
                        reportPlayEvent(false, ColorRingtoneBean.toRintone(bean));

                    }

                } else if (PlaybackServiceUtil.getPlayIndex() == 6) {
                    // A failure while building the playlist or reporting is swallowed. The state
                    // change and download task after this block still run.
                    try {
                        List<Ringtone> los = new ArrayList<>();
                        for (int i = 0; i < ringtones.size(); i++) {
                            los.add(ColorRingtoneBean.toRintone(ringtones.get(i)));
                        }
                        // indexOf relies on ColorRingtoneBean equality; for a bean in the list it
                        // gives the same index as in the converted copy los, so los.get(index) is
                        // this bean's ringtone.
                        int index = ringtones.indexOf(bean);
                        RingPlayDataManager.getInstance().setPlaylist(los, index, "V360_coloring_palylist", "推荐");
                        if (v.getId() == R.id.color_ringtone_sub_item) {
                            openPanel(bean, v);
                        }
                        reportPlayEvent(true, los.get(index));
                    } catch (Exception e) {

                    }
                    // State 2 makes the row show the spinner until a later status or rebind
                    // changes it.
                    bean.setListenState(2);
                    RingtoneDownloadTask task = new RingtoneDownloadTask(bean.getMusicId(), context, carrierType);
                    task.start();
                    StatisticsUtil.onEvent(context, "color_listen");
                } else if (PlaybackServiceUtil.getPlayIndex() == 2) {
                    if (v.getId() == R.id.color_ringtone_sub_item) {
                        if (bean.isPannelOpen) {
                            PlaybackServiceUtil.pausePlayback();
                            bean.setListenState(6);
                            bean.isPannelOpen = false;
                            bean.isDownPannelOpen = false;
                            reportPlayEvent(false, ColorRingtoneBean.toRintone(bean));
                        } else {
                            openPanel(bean, v);
                        }
                    } else {
                        //暂停播放
                        PlaybackServiceUtil.pausePlayback();
                        bean.setListenState(6);
                        reportPlayEvent(false, ColorRingtoneBean.toRintone(bean));

                    }
                } else {
                    try {
                        List<Ringtone> los = new ArrayList<>();
                        for (int i = 0; i < ringtones.size(); i++) {
                            los.add(ColorRingtoneBean.toRintone(ringtones.get(i)));
                        }
                        int index = ringtones.indexOf(bean);
                        RingPlayDataManager.getInstance().setPlaylist(los, index, "V360_coloring_palylist", "推荐");
                        if (v.getId() == R.id.color_ringtone_sub_item) {
                            openPanel(bean, v);
                        }
                        reportPlayEvent(true, los.get(index));
                    } catch (Exception e) {

                    }
                    bean.setListenState(2);
                    RingtoneDownloadTask task = new RingtoneDownloadTask(bean.getMusicId(), context, carrierType);
                    task.start();
                    StatisticsUtil.onEvent(context, "color_listen");
                }
            } else {
                // For a bean that is not the player's current item, the stats entry, playlist,
                // state and download all sit inside the try block. An exception there skips every
                // remaining step of this branch, although the list still redraws below.
                try {
                    PlaybackServiceUtil.addRingtoneStats(ColorRingtoneBean.toRintone(bean), "", "");
                    List<Ringtone> los = new ArrayList<>();
                    for (int i = 0; i < ringtones.size(); i++) {
                        los.add(ColorRingtoneBean.toRintone(ringtones.get(i)));
                    }
                    int index = ringtones.indexOf(bean);
                    RingPlayDataManager.getInstance().setPlaylist(los, index, "V360_coloring_palylist", "推荐");
                    bean.setListenState(2);
                    if (v.getId() == R.id.color_ringtone_sub_item) {
                        openPanel(bean, v);
                    }
                    reportPlayEvent(true, los.get(index));
                    RingtoneDownloadTask task = new RingtoneDownloadTask(bean.getMusicId(), context, carrierType);
                    task.start();
                    StatisticsUtil.onEvent(context, "color_listen");
                } catch (Exception e) {

                }
            }
            // Redraws every row, so the reset states, new panel flags and player sync in getView
            // all take effect together.
            notifyDataSetChanged();

        }
    }

    /**
     * Opens the given bean's second panel, closes its third panel and closes both panels on every
     * other bean. If the bean is not in the list, indexOf returns -1 and every bean in the list is
     * closed while the given one is left unchanged.
     */
    public void openPanel(ColorRingtoneBean ringtoneBean2, View v) {
        for (int i = 0; i < ringtones.size(); i++) {
            ColorRingtoneBean ringtoneBean1 = ringtones.get(i);
            if (i == ringtones.indexOf(ringtoneBean2)) {
                ringtoneBean2.isPannelOpen = true;
                if (ringtoneBean2.isPannelOpen) {
                    ringtoneBean2.isDownPannelOpen = false;
                } else {
                    if (ringtoneBean2.isDownPannelOpen) {
                        ringtoneBean2.isDownPannelOpen = false;
                    }
                }
            } else {
                ringtoneBean1.isPannelOpen = false;
                ringtoneBean1.isDownPannelOpen = false;
            }
        }
    }

}
