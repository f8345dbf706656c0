/*
 * Binds the rows of a ringtone management list in one of two data modes: a list of Ringtone items
 * given at construction, or a list of OrderedColorRingtoneBean items installed by setData under
 * the "colorRingtonetype" list type. getView inflates or reuses a row and resets its widgets. It
 * then shows play, loading, index, select-check and use controls according to manageType,
 * listType, edit mode and each item's loading code. Playback state moves both ways:
 * PlayClickListener asks PlaybackServiceUtil or RingPlayDataManager to pause or schedule a
 * ringtone and writes a loading code into it, while updateRingtoneState and
 * updateColorRingtoneState read the base class's source id and type back into items before
 * choosing icons. Use-button taps are forwarded as Messages to the Handler supplied by the owner,
 * and selections are kept by row position in a map the owner reads through getSelectedRingtones.
 */
package com.zaltatro.android.ringtone.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getSourceId, getSourceType, defaultSourceId, resetSource and context come from
 * PlaybackStateAdapter; most state changes here end by calling resetSource.
 */
public class ManageDetailAdapter extends PlaybackStateAdapter {
    public final String logTag = "ManageDetailAdapter";
    /**
     * Read only in the "type_down" branch of getView, where true replaces the icon and use button
     * with a select checkbox.
     */
    boolean editMode;
    ObjectAnimator rotationAnimator;
    private LayoutInflater inflater;
    /**
     * Backing list for every mode except "colorRingtonetype", and getCount falls back to it
     * whenever the color list is absent, so it must not be null.
     */
    private ArrayList<Ringtone> ringtones;
    /**
     * Null until setData is called; while it is null, getCount ignores the list type.
     */
    private ArrayList<OrderedColorRingtoneBean> colorRingtones;
    /**
     * Fixed at construction; getView and PlayClickListener compare it with "type_down",
     * "type_call", "type_message", "type_Alarm" and "type_Notification".
     */
    private String manageType = "";
    /**
     * Starts empty, so the adapter uses ringtones until setData passes "colorRingtonetype".
     */
    private String listType = "";
    /**
     * Receives the Messages built by useClickListener.
     */
    private Handler handler;
    /**
     * 当前已被选中的item position
     */
    private HashMap<Integer, Ringtone> selectedRingtones = new HashMap<>();
    /**
     * Used to load animations, record statistics and read the SIM setting, and passed as the
     * context to the state-update methods.
     */
    private Activity activity;

    public ManageDetailAdapter(Handler mhandler, Activity activity,
                               ArrayList<Ringtone> date, String manageType) {
        super(activity);
        this.activity = activity;
        this.manageType = manageType;
        ringtones = date;
        handler = mhandler;
        inflater = LayoutInflater.from(activity);
        // Loaded from the base-class context, which the super call above sets up, so this line
        // must come after it.
        rotationAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context,
                R.animator.rotation);
    }

    /**
     * select / deselect row at position
     */
    public void toggleSelection(Integer position, Ringtone ringtone) {
        // Keyed by row position, so toggling position 3 twice leaves the map as it was; the entry
        // follows the position, not the ringtone.
        if (selectedRingtones.containsKey(position)) {
            selectedRingtones.remove(position);
        } else {
            selectedRingtones.put(position, ringtone);
        }
        // Of the selection methods, only this one calls resetSource after changing the map.
        resetSource();
    }

    /**
     * select row at position
     */
    public void selectRingtone(Integer position, Ringtone ringtone) {
        // Whether or not the position was already present, it ends up mapped to the given
        // ringtone, replacing any earlier entry; resetSource is not called.
        if (selectedRingtones.containsKey(position)) {
            selectedRingtones.remove(position);
        }
        selectedRingtones.put(position, ringtone);
    }

    /**
     * clear all selections
     */
    public void clearSelection() {
        if (!selectedRingtones.isEmpty()) {
            selectedRingtones.clear();
        }
    }

    /**
     * deselect the row at position
     */
    public void deselect(int position) {
        // Does nothing when the position is not selected; like clearSelection, it leaves redrawing
        // to the caller.
        if (!selectedRingtones.isEmpty() && selectedRingtones.containsKey(position)) {
            selectedRingtones.remove(position);
        }
    }

    public HashMap<Integer, Ringtone> getSelectedRingtones() {
        // Returns the live map rather than a copy, so the caller's changes affect which rows
        // getView shows as checked.
        return selectedRingtones;
    }

    public ArrayList<OrderedColorRingtoneBean> getColorRingtones() {
        return colorRingtones;
    }

    public void setData(List<OrderedColorRingtoneBean> data, String type) {
        // The list is cast to ArrayList, so passing another List implementation throws
        // ClassCastException; the list is stored by reference.
        this.colorRingtones = (ArrayList<OrderedColorRingtoneBean>) data;
        // Only "colorRingtonetype" switches getCount and getView to the color list; any other
        // value keeps the ringtone list.
        listType = type;
        resetSource();
    }

    public void setEditMode(boolean isEditmod) {
        this.editMode = isEditmod;
        resetSource();
    }

    @Override
    public int getCount() {

        // Example: with listType "colorRingtonetype" and 4 beans the count is 4; with the same
        // type but colorRingtones still null, the count comes from ringtones.
        if (listType.equals("colorRingtonetype") && colorRingtones != null)
            return colorRingtones.size();
        else
            return ringtones.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns null and 0 for every position, so rows take their data straight from the two
        // lists rather than through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated with a null parent and its ViewHolder is stored as the tag. The
            // play listener is attached only here, once per inflated row, and finds its data later
            // through the play view's tag set further down.
            convertView = inflater.inflate(R.layout.ringtone_managedetail_item, null);
            viewHolder.downLayout = (FrameLayout) convertView.findViewById(R.id.classify_ringing_sub_down);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.useButton = (Button) convertView.findViewById(R.id.color_ringtone_sub_use);
            viewHolder.playView = (ImageView) convertView
                    .findViewById(R.id.classify_ringing_sub_play);
            viewHolder.playView.setOnClickListener(new PlayClickListener());
            viewHolder.loadingView = (ImageView) convertView
                    .findViewById(R.id.classify_ringing_sub_loading);
            viewHolder.indexText = (TextView) convertView.findViewById(R.id.rbt_number_index_text);
            viewHolder.selectCheck = (CheckBox) convertView.findViewById(R.id.selece_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still shows whatever item it held last, so the use button, icon, loading
        // and play views are reset before each bind. The checkbox is made non-clickable, so
        // tapping it does not change the selection map.
        viewHolder.useButton.setVisibility(View.GONE);
        viewHolder.iconView.setVisibility(View.VISIBLE);
        viewHolder.selectCheck.setClickable(false);
        viewHolder.loadingView.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(View.GONE);

        if (manageType.equals("type_down")) {

            // Download management rows read the ringtone list even when listType selects the color
            // list.
            viewHolder.downLayout.setVisibility(View.VISIBLE);
            Ringtone ringtone = ringtones.get(position);
            viewHolder.playView.setVisibility(View.VISIBLE);

            // The playing, loading and index state is applied first. When this ringtone's id
            // equals the name PlaybackServiceUtil reports, the state is applied again; otherwise
            // the play view gets the plain play selector drawable.
            updateRingtoneState(activity, ringtone, viewHolder.loadingView, viewHolder.playView, viewHolder.indexText);
            if (ringtone != null && !TextUtils.isEmpty(PlaybackServiceUtil.getPlayName())
                    && PlaybackServiceUtil.getPlayName().equals(ringtone.getId())) {
                updateRingtoneState(activity, ringtone, viewHolder.loadingView, viewHolder.playView, viewHolder.indexText);
            } else {
                viewHolder.playView.setImageResource(R.drawable.ringtone_play_selecter);
            }

            // 编辑状态
            if (editMode) {
                viewHolder.selectCheck.setVisibility(View.VISIBLE);
                viewHolder.useButton.setVisibility(View.GONE);
                viewHolder.iconView.setVisibility(View.GONE);
                // 设置已选或者为被选状态
                if (selectedRingtones.containsKey(position)) {
                    viewHolder.selectCheck.setChecked(true);
                } else {
                    viewHolder.selectCheck.setChecked(false);
                }


            } else {
                // Outside edit mode the use button is shown, and its taps go through
                // useClickListener to the handler.
                viewHolder.selectCheck.setVisibility(View.GONE);
                viewHolder.useButton.setVisibility(View.VISIBLE);
                viewHolder.useButton.setOnClickListener(useClickListener);

            }
        } else {
            // Every other manage type hides the checkbox.
            viewHolder.selectCheck.setVisibility(View.GONE);
        }


        if (listType.equals("colorRingtonetype")) {

            // Expects setData to have supplied the color list whenever listType is
            // "colorRingtonetype".
            OrderedColorRingtoneBean bean = colorRingtones.get(position);

            // The index shown is one-based: position 0 displays "1".
            viewHolder.indexText.setText(String.valueOf((position + 1)));

            // Each child view carries the bean as its tag so click listeners can find the row's
            // item; PlayClickListener reads it from the play view.
            viewHolder.useButton.setTag(bean);
            viewHolder.indexText.setTag(bean);
            viewHolder.playView.setTag(bean);
            viewHolder.loadingView.setTag(bean);
            viewHolder.nameText.setTag(bean);
            viewHolder.iconView.setTag(bean);
            viewHolder.colorRingtone = bean;
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.loadingView.setVisibility(View.VISIBLE);
            viewHolder.playView.setVisibility(View.VISIBLE);

            // When the playback service reports state 1 for a name equal to this bean's ring id,
            // that state is copied into the bean before updateColorRingtoneState syncs it from the
            // base-class source.
            if (!TextUtils.isEmpty(PlaybackServiceUtil.getPlayName()) && PlaybackServiceUtil.getPlayIndex() == 1) {
                if (bean.getRingId().equals(PlaybackServiceUtil.getPlayName())) {
                    bean.setmLoading(PlaybackServiceUtil.getPlayIndex());
                }
            }

            updateColorRingtoneState(activity, bean, viewHolder.loadingView, viewHolder.playView, viewHolder.indexText);
            // The default color ringtone gets a disabled button with the "使用中" label and the
            // in-use background; its button keeps the bean as its tag.
            if (bean.getIsDefaultColorRingtone() == 1) {
                viewHolder.useButton.setVisibility(View.VISIBLE);
                viewHolder.useButton.setBackgroundResource(R.drawable.color_buy_using);
                viewHolder.useButton.setText("使用中");
                viewHolder.useButton.setEnabled(false);
                viewHolder.useButton.setTextColor(Color.parseColor("#d1d9dc"));

                viewHolder.nameText.setText(bean.getRingName());

            } else {
                viewHolder.useButton.setVisibility(View.VISIBLE);
                viewHolder.useButton.setText("使用");
                viewHolder.useButton.setEnabled(true);
                // Non-default beans replace the button's tag with the row position, which
                // useClickListener reads as an Integer and sends as arg1.
                viewHolder.useButton.setTag(position);
                viewHolder.useButton.setOnClickListener(useClickListener);
                viewHolder.useButton.setBackgroundResource(R.drawable.color_buy_nouseded);
                viewHolder.useButton.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.nameText.setText(bean.getRingName());
            }

        } else {

            // Non-color mode uses the same tagging pattern with the Ringtone; the icon starts
            // INVISIBLE, so it keeps its space.
            Ringtone ringtone = ringtones.get(position);

            viewHolder.indexText.setText(String.valueOf((position + 1)));

            viewHolder.useButton.setTag(ringtone);
            viewHolder.indexText.setTag(ringtone);
            viewHolder.playView.setTag(ringtone);
            viewHolder.loadingView.setTag(ringtone);
            viewHolder.nameText.setTag(ringtone);
            viewHolder.iconView.setTag(ringtone);
            viewHolder.ringtone = ringtone;
            viewHolder.iconView.setVisibility(View.INVISIBLE);
            // Concatenating with "" shows the text "null" when getSong returns null, instead of
            // failing.
            viewHolder.nameText.setText("" + ringtone.getSong());
            // For the four setting types, the select_colcock drawable marks the ringtone whose
            // isCurrent is 1; the others hide the icon and clear its image.
            if (manageType.equals("type_call")
                    || manageType.equals("type_message")
                    || manageType.equals("type_Alarm")
                    || manageType.equals("type_Notification")) {
                if (ringtone.getIsCurrent() == 1) {
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.iconView.setImageResource(R.drawable.select_colcock);
                } else {
                    viewHolder.iconView.setVisibility(View.GONE);
                    viewHolder.iconView.setImageResource(0);
                }
            }
            if (manageType.equals("type_call")
                    || manageType.equals("type_message")
                    || manageType.equals("type_Alarm")
                    || manageType.equals("type_Notification")) {

                // The same pre-sync as the color branch: if the service reports state 1 for this
                // ringtone's id, loading is set to 1 before updateRingtoneState reads the
                // base-class source.
                if (!TextUtils.isEmpty(PlaybackServiceUtil.getPlayName()) && PlaybackServiceUtil.getPlayIndex() == 1) {
                    if (ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                        ringtone.setLoading(PlaybackServiceUtil.getPlayIndex());
                    }
                }
                updateRingtoneState(activity, ringtone, viewHolder.loadingView, viewHolder.playView, viewHolder.indexText);
            }
        }

        return convertView;
    }

    public void reportPlayEvent(boolean isPlay, Ringtone ringtone) {
        // An empty fo is filled with the current PathStack path and is not overwritten on later
        // reports.
        if(TextUtils.isEmpty(ringtone.fo)) {
            ringtone.fo = PathStack.getInstance().getPath();
        }
        // Both events carry the same fields and differ only in the setFileSize label, "播放" for
        // play and "暂停播放" for pause; the diy user id is sent with a trailing ":" and the duration
        // as text.
        if(isPlay) {
            //播放
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                    TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId).
                    setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone)).setFileSize("播放").
                    setFromSource(PathStack.getInstance().getPath()).setIntVar1(ringtone.getRingId()).
                    setStringVar1(ringtone.getDiy_user_id()+":").
                    setStringVar2(ringtone.getDuration()+"").setStyle("音频"));
        } else {
            //暂停
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                    TrackEvent.RINGTONE_LIST_PLAY_CLICK).setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId).
                    setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone)).setFileSize("暂停播放").
                    setFromSource(PathStack.getInstance().getPath()).setIntVar1(ringtone.getRingId()).
                    setStringVar1(ringtone.getDiy_user_id()+":").
                    setStringVar2(ringtone.getDuration()+"").setStyle("音频"));
        }
    }

    public void resetRingtoneLoading() {
        // Sets every item's loading code to 0, so only the item handled after this call ends up
        // with a nonzero code.
        for (Ringtone ringtone : ringtones) {
            ringtone.setLoading(0);
        }
    }

    public void resetColorRingtoneLoading() {
        // Throws if setData has never been called, since colorRingtones is then null.
        for (OrderedColorRingtoneBean mColorringtone : colorRingtones) {
            mColorringtone.setmLoading(0);
        }
    }

    public void updateRingtoneState(Context context, Ringtone ringtone,
                                    ImageView loadingview, ImageView playview, TextView mRingtone_index_text) {

        // A ringtone titled "静音" gets no preview: its play view is hidden, the index is shown and
        // its loading code is left unchanged.
        if ("静音".equals(ringtone.getSong())) {

            playview.setVisibility(View.GONE);
            mRingtone_index_text.setVisibility(View.VISIBLE);

        } else {
            String sourceId = getSourceId();
            int sourceType = getSourceType();
            // When the base-class source id equals defaultSourceId, the ringtone keeps its code.
            // Otherwise the code is rebuilt from the source: with source id "r1" and source type
            // 2, ringtone "r1" gets 2 and every other ringtone gets 0.
            if (TextUtils.isEmpty(sourceId) || !sourceId.equals(defaultSourceId)) {
                if (!TextUtils.isEmpty(sourceId) && sourceId.equals(ringtone.getId())) {
                    ringtone.setLoading(sourceType);
                } else {
                    ringtone.setLoading(0);
                }
            }

            // Code 0 and any unlisted value show only the index. Code 2 shows only the spinning
            // loading view, 1 shows the playing icon, and 4, 5 and 6 show the normal play icon;
            // every listed nonzero code hides the index.
            if (ringtone.getLoading() == 0) {
                playview.setImageResource(R.drawable.ringtone_player_normal_green);
                playview.setVisibility(View.GONE);
                setLoadingView(loadingview, false);
                mRingtone_index_text.setVisibility(View.VISIBLE);
            } else if (ringtone.getLoading() == 2) {
                Logger.logDebugTagged(logTag, "DownloadStatusMark.PLAY_LOADING");
                playview.setVisibility(View.GONE);
                setLoadingView(loadingview, true);
                mRingtone_index_text.setVisibility(View.GONE);
            } else if (ringtone.getLoading() == 1) {
                playview.setImageResource(R.drawable.ringtone_player_playing_green);
                playview.setVisibility(View.VISIBLE);
                setLoadingView(loadingview, false);
                mRingtone_index_text.setVisibility(View.GONE);
            } else if (ringtone.getLoading() == 6) {
                playview.setImageResource(R.drawable.ringtone_player_normal_green);
                playview.setVisibility(View.VISIBLE);
                setLoadingView(loadingview, false);
                mRingtone_index_text.setVisibility(View.GONE);
            } else if (ringtone.getLoading() == 4) {
                playview.setImageResource(R.drawable.ringtone_player_normal_green);
                playview.setVisibility(View.VISIBLE);
                setLoadingView(loadingview, false);
                mRingtone_index_text.setVisibility(View.GONE);
            } else if (ringtone.getLoading() == 5) {
                playview.setImageResource(R.drawable.ringtone_player_normal_green);
                playview.setVisibility(View.VISIBLE);
                setLoadingView(loadingview, false);
                mRingtone_index_text.setVisibility(View.GONE);
            } else {
                playview.setImageResource(R.drawable.ringtone_player_normal_green);
                playview.setVisibility(View.GONE);
                setLoadingView(loadingview, false);
                mRingtone_index_text.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Loads a fresh animation from the activity each time and gives it a linear interpolator, so
     * the image turns at a constant speed. Hiding clears the animation before setting GONE, so the
     * hidden view stops animating.
     */
    public void setLoadingView(ImageView loadingview, boolean display) {
        if (display) {
            Logger.logDebugTagged("lc", " 试听是否显示loading状态" + display);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.ringtone_loading);// 加载动画
            animation.setInterpolator(new LinearInterpolator());// 设置动画的补间差值器
            loadingview.startAnimation(animation);
            loadingview.setVisibility(View.VISIBLE);
        } else {
            loadingview.clearAnimation();
            loadingview.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike updateRingtoneState, this method has no defaultSourceId check and no "静音" case. The
     * bean's code is always overwritten from the source, and it is 0 unless the source id equals
     * the bean's ring id.
     */
    public void updateColorRingtoneState(Context context, OrderedColorRingtoneBean mColorRingtone,
                                         ImageView loadingview, ImageView playview, TextView mRingtone_index_text) {

        String sourceId = getSourceId();
        int sourceType = getSourceType();

        if (!TextUtils.isEmpty(sourceId) && sourceId.equals(mColorRingtone.getRingId())) {
            mColorRingtone.setmLoading(sourceType);
        } else {
            mColorRingtone.setmLoading(0);
        }

        // Uses the same code-to-view mapping as updateRingtoneState, except that the loading case
        // logs nothing.
        if (mColorRingtone.getmLoading() == 0) {
            playview.setImageResource(R.drawable.ringtone_player_normal_green);
            playview.setVisibility(View.GONE);
            setLoadingView(loadingview, false);
            mRingtone_index_text.setVisibility(View.VISIBLE);
        } else if (mColorRingtone.getmLoading() == 2) {
            playview.setVisibility(View.GONE);
            setLoadingView(loadingview, true);
            mRingtone_index_text.setVisibility(View.GONE);
        } else if (mColorRingtone.getmLoading() == 1) {
            playview.setImageResource(R.drawable.ringtone_player_playing_green);
            playview.setVisibility(View.VISIBLE);
            setLoadingView(loadingview, false);
            mRingtone_index_text.setVisibility(View.GONE);
        } else if (mColorRingtone.getmLoading() == 6) {
            playview.setImageResource(R.drawable.ringtone_player_normal_green);
            playview.setVisibility(View.VISIBLE);
            setLoadingView(loadingview, false);
            mRingtone_index_text.setVisibility(View.GONE);
        } else if (mColorRingtone.getmLoading() == 4) {
            playview.setImageResource(R.drawable.ringtone_player_normal_green);
            playview.setVisibility(View.VISIBLE);
            setLoadingView(loadingview, false);
            mRingtone_index_text.setVisibility(View.GONE);
        } else if (mColorRingtone.getmLoading() == 5) {
            playview.setImageResource(R.drawable.ringtone_player_normal_green);
            playview.setVisibility(View.VISIBLE);
            setLoadingView(loadingview, false);
            mRingtone_index_text.setVisibility(View.GONE);
        } else {
            playview.setImageResource(R.drawable.ringtone_player_normal_green);
            playview.setVisibility(View.GONE);
            setLoadingView(loadingview, false);
            mRingtone_index_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes use taps to the owning Handler instead of acting on them here; the owner tells the
     * two kinds apart by message.what.
     */
    private View.OnClickListener useClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Casts the tag to Integer, relying on the position tag set for non-default beans;
            // default beans' buttons are disabled, so they deliver no clicks.
            if (listType.equals("colorRingtonetype")) {

                // the tag holds the clicked row position
                int userClrBnNum = (Integer) view.getTag();
                Message message = handler.obtainMessage();
                message.what = 26843545;
                message.arg1 = userClrBnNum;
                handler.sendMessage(message);

                StatisticsUtil.onEvent(activity, "V338_mine_admincoloringring_use_click");
            } else {
                // Sends the tapped view itself in obj; its tag is the Ringtone set in getView, so
                // the handler can read it.
                Message message = handler.obtainMessage();
                message.what = 6553;
                message.obj = view;
                handler.sendMessage(message);
            }
        }

    };

    public static class ViewHolder {
        public Ringtone ringtone;
        public OrderedColorRingtoneBean colorRingtone;
        public TextView nameText;
        public ImageView iconView;
        public ImageView playView;
        public ImageView loadingView;
        public Button useButton;
        public CheckBox selectCheck;
        public FrameLayout downLayout;
        public TextView indexText;
    }

    /**
     * Toggles preview playback for the tapped row using the play view's tag, logs a statistics
     * event, then calls resetSource.
     */
    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            StatisticsUtil.onEvent(activity, "V350_singerpage_playlist");
            Logger.logDebugTagged(logTag, "onClick");
            // play state 1 = playing, 2 = loading, 6 = paused
            if (manageType.equals("type_call")
                    || manageType.equals("type_message")
                    || manageType.equals("type_Alarm")
                    || manageType.equals("type_Notification")) {

                // The tag is cast to Ringtone because getView tags rows with Ringtone items in
                // these modes.
                Ringtone ringtone = null;

                ringtone = (Ringtone) view.getTag();

                // Clears every loading code first, then gives the tapped ringtone its new code
                // below.
                resetRingtoneLoading();
                // For the ringtone already named by the service, the service's state decides the
                // action: 1 or 2 pauses playback and marks the ringtone 6, while 6 or any other
                // value schedules it again and marks it 2. Any other ringtone is always scheduled
                // and marked 2. Example: tapping the playing row (state 1) pauses it and reports a
                // pause event.
                if (ringtone != null && ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                    if (PlaybackServiceUtil.getPlayIndex() == 1) {
                        PlaybackServiceUtil.pausePlayback();
                        ringtone.setLoading(6);
                        reportPlayEvent(false, ringtone);
                    } else if(PlaybackServiceUtil.getPlayIndex() == 6) {
                        RingPlayDataManager.getInstance().scheduleRingtone(ringtone);
                        ringtone.setLoading(2);
                        reportPlayEvent(true, ringtone);
                    } else if (PlaybackServiceUtil.getPlayIndex() == 2 ) {
                        PlaybackServiceUtil.pausePlayback();
                        ringtone.setLoading(6);
                        reportPlayEvent(false, ringtone);
                    } else {
                        RingPlayDataManager.getInstance().scheduleRingtone(ringtone);
                        ringtone.setLoading(2);
                        reportPlayEvent(true, ringtone);
                    }
                } else {
                    RingPlayDataManager.getInstance().scheduleRingtone(ringtone);
                    ringtone.setLoading(2);
                    reportPlayEvent(true, ringtone);
                }


            } else {
                Ringtone ringtone = null;

                // The tag may be a bean (color list) or a Ringtone (download list); a bean is
                // turned into a Ringtone by ConvertToRing, so one path handles both.
                if (view.getTag() instanceof OrderedColorRingtoneBean) {
                    OrderedColorRingtoneBean colorRingtone = (OrderedColorRingtoneBean) view.getTag();
                    // For a bean with is_valid 0 on a SIM whose setting is "unc", a toast is shown
                    // and the method returns early, so nothing is scheduled and resetSource is not
                    // called.
                    if (colorRingtone.is_valid == 0) {
                        if (ImsiUtils.getSimSetting(activity).equals("unc")) {
                            ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), "该彩铃已下架");
                            return;
                        }
                    }
                    ringtone = OrderedColorRingtoneBean.ConvertToRing(colorRingtone);
                } else if (view.getTag() instanceof Ringtone) {
                    ringtone = (Ringtone) view.getTag();
                }

                // This clears the loading state of every ringtone in the shown list before the
                // clicked one is handled.
                if (listType.equals("colorRingtonetype")) {
                    resetColorRingtoneLoading();
                } else {
                    resetRingtoneLoading();
                }
                // Follows the same pause-or-schedule table as the setting types above.
                if (ringtone != null && ringtone.getId().equals(PlaybackServiceUtil.getPlayName())) {
                    if (PlaybackServiceUtil.getPlayIndex() == 1) {
                        PlaybackServiceUtil.pausePlayback();
                        ringtone.setLoading(6);
                        reportPlayEvent(false, ringtone);
                    } else if(PlaybackServiceUtil.getPlayIndex() == 6) {
                        RingPlayDataManager.getInstance().scheduleRingtone(ringtone);
                        ringtone.setLoading(2);
                        reportPlayEvent(true, ringtone);
                    } else if (PlaybackServiceUtil.getPlayIndex() == 2 ) {
                        PlaybackServiceUtil.pausePlayback();
                        ringtone.setLoading(6);
                        reportPlayEvent(false, ringtone);
                    } else {
                        RingPlayDataManager.getInstance().scheduleRingtone(ringtone);
                        ringtone.setLoading(2);
                        reportPlayEvent(true, ringtone);
                    }
                } else {
                    RingPlayDataManager.getInstance().scheduleRingtone(ringtone);
                    ringtone.setLoading(2);
                    reportPlayEvent(true, ringtone);
                }
            }

            // Runs after both branches, except after the early return for an invalid bean.
            resetSource();
        }
    }
}
