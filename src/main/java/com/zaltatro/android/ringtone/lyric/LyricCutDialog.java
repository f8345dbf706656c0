/*
 * Runs a full-screen dialog where the user picks a range of song lyrics to cut while hearing that
 * range played back. bindLyricInfo parses the lyric text, sets up the renderer and the default
 * section, then posts MSG_INIT_LYRIC, which starts a 60 ms tick loop on the main looper; each tick
 * moves the lyric highlight to the player position and pauses playback at the section end. Section
 * picks arrive as EventBus IndexedValues events and from drags on the choose-line view. They are
 * held back by a 1 s delayed MSG_SECTION_UPDATE message whose bundle is mirrored in sectionB, so
 * the confirm button can apply a pick that is still pending. Confirm checks the length and reports
 * to cutListener; dismiss releases the renderer, unregisters from events and drops every queued
 * message.
 */
package com.zaltatro.android.ringtone.lyric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.utils.LyricParser;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.kgplayback.BasePlayer;
import com.zaltatro.android.ringtone.lyric.entity.Section;
import com.zaltatro.android.ringtone.lyric.model.IndexedValues;
import com.zaltatro.android.ringtone.lyric.util.LyricSections;
import com.zaltatro.android.ringtone.lyric.widget.KtvChooseLineView;
import com.zaltatro.android.ringtone.lyric.widget.PracticeLyricView;
import com.zaltatro.android.ringtone.model.SongLyricInfo;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.DensityUtil;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.LanternTextView;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricRenderer;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric3.cell.LyricCellView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * lyricInfo, player, cutListener and dirty are not declared here, so they come from the
 * superclass; setPlayer must be called before the play button is pressed, since onClick reads
 * player without a null check.
 */
public class LyricCutDialog extends com.zaltatro.android.ringtone.lyric.widget.LyricCutDialog implements View.OnClickListener, BasePlayer.CompletionListener, BasePlayer.PreparedListener {

    private PracticeLyricView practiceLyricView;
    private TextView playButton;
    private LyricRenderer lyricRenderer;
    /**
     * Lyric adjust in ms taken from lyricInfo.lyricAdjust; lyric time equals player position plus
     * this value.
     */
    private long timeOffset;
    private LyricData lyricData;
    private long lastPlayPosition;
    /**
     * sectionStart and sectionEnd are the chosen range in lyric time (ms); confirm reports them as
     * the cut result.
     */
    private long sectionStart;
    private long sectionEnd;
    private int sectionIndex;
    private int endCellIndex;
    /**
     * Copy of the bundle last queued as MSG_SECTION_UPDATE, read by confirm while that message is
     * still waiting.
     */
    private Bundle sectionB;
    private boolean pendingSeek;
    private boolean lockEditing;
    private boolean playing;
    private boolean forceSectionUpdate;
    private TextView tipText;
    private boolean lyricReady;
    private boolean editLocked;
    /**
     * Set in applyLyricData to the first row start plus the first word offset, and used in
     * startPlayback as the lower bound for the seek position.
     */
    private long lyricEndTime;
    private PracticeLyricPanel progressController;
    private boolean loading;
    private long cellStartTime;
    private boolean scrollEnabled;
    private KtvChooseLineView chooseLineView;
    //开始计时
    public final int MSG_REFRESH_TICK = 291;
    //句变化
    public final int MSG_SECTION_UPDATE = 292;
    public final int MSG_SCROLL_TO_CELL = 293;
    public final int MSG_INIT_LYRIC = 294;
    public final int MSG_UNUSED_295 = 295;
    //暂停
    public final int MSG_PAUSE_ICON = 296;
    /**
     * Extra cap on where playback stops, taken from the end cell's word end time; -1 means no cap.
     */
    private long maxEndTime = -1L;
    /**
     * Player-time position (ms) where each playback starts; it is the section start minus
     * timeOffset, never below 0.
     */
    private long playStartTime;
    private boolean sectionDirty;
    private boolean paused;
    private boolean cellTouched;
    private boolean firstEvent = true;

    /**
     * Handles all MSG_ codes on the main looper; dismiss clears it with
     * removeCallbacksAndMessages(null).
     */
    Handler messageHandler;

    /**
     * Touch lifecycle of the choose-line overlay: down freezes lyric scrolling and sets drag
     * limits, a move cancels queued updates, and the end of a move sends a new section through the
     * lyric view.
     */
    private KtvChooseLineView.Callback chooseLineCallback = new KtvChooseLineView.Callback() {
        @Override
        public void onTouchDown() {
            // Scrolling is frozen for the whole press and unfrozen in onLineRelease, so the lyric
            // cells stay under the lines being dragged.
            practiceLyricView.setFreezeScroll(true);
            chooseLineView.setLimitTop(practiceLyricView.getTopOffset(chooseLineView.getRectHeight()));
            chooseLineView.setLimitBottom(practiceLyricView.getBottomOffset(chooseLineView.getRectHeight()));
        }

        @Override
        public void onMoveStart() {
            // Drops a pending section update and re-centering so an older pick cannot overwrite
            // the range the user is dragging.
            messageHandler.removeMessages(MSG_SECTION_UPDATE);
            messageHandler.removeMessages(MSG_SCROLL_TO_CELL);
            practiceLyricView.markSectionFailed();
            practiceLyricView.setInEdit(true);
        }

        @Override
        public void onLinePositionChanged(boolean fromUser, int top, int bottom) {
            // Passes line centers, not top edges: with a rect height of 40 and top 100 the lyric
            // view gets 120. Integer division drops the half pixel for odd heights.
            practiceLyricView.updateEditRange((float) (chooseLineView.getRectHeight() / 2 + top), (float) (chooseLineView.getRectHeight() / 2 + bottom));
        }

        @Override
        public void onLineRelease() {
            // Re-centers on the selected cell 1 s after release; removing the message first keeps
            // only one of them queued.
            messageHandler.removeMessages(MSG_SCROLL_TO_CELL);
            messageHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_CELL, 1000);
            practiceLyricView.setFreezeScroll(false);
        }

        @Override
        public void onLimitReached(boolean isUpReach) {

        }

        @Override
        public void onMoveEnd() {
            // Forcing the update and clearing sectionIndex makes onSectionChanged queue the next
            // section even when its start time has not changed.
            forceSectionUpdate = true;
            sectionIndex = -1;
            practiceLyricView.finishEdit();
            LyricCellView selectCellView = practiceLyricView.getStartEditCellView();
            if (selectCellView != null) {
                long startTime = selectCellView.getStartTime();
                // Marks the middle of the first selected cell: start 5000 with duration 3000 gives
                // 6500.
                long endTime = startTime + selectCellView.getDuration() / 2;
                practiceLyricView.notifySectionSet("stopDrag", endTime);
                practiceLyricView.scheduleAutoHide();
            }
        }
    };


    public LyricCutDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.ring_fragment_lyric_cut);
        // Created before any view wiring so every later post and message goes to the main looper.
        messageHandler = new LyricCutHandler(Looper.getMainLooper());
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.ring_lyric_cut_noAnimation);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Window fills the screen and sits at the bottom with no animation.
            attributes.gravity = Gravity.BOTTOM;
            attributes.windowAnimations = 0;
            window.setAttributes(attributes);
        }
        findViewById(R.id.ringtone_layer_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.choose_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cut must be between 1 s and 30 min (1000 to 1,800,000 ms); outside that
                // range a toast is shown and the dialog stays open. A section change still
                // pending is checked on the bounds saved in sectionB, which are applied below.
                long cutDuration = messageHandler.hasMessages(MSG_SECTION_UPDATE)
                        ? sectionB.getLong("sectionEndTime") - sectionB.getLong("sectionStartTime") : sectionEnd - sectionStart;
                if (cutDuration < 1 * 1000) {
                    Toast.makeText(LyricCutDialog.this.getContext(), "截取时长不能短于1s", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cutDuration > 30 * 60 * 1000) {
                    Toast.makeText(LyricCutDialog.this.getContext(), "截取时长不能长于1800s", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A pending pick is applied before reporting so sectionStart and sectionEnd match
                // the duration that was just checked; removing the message stops it from running
                // again after dismiss.
                if (messageHandler.hasMessages(MSG_SECTION_UPDATE)) {
                    applySectionFromBundle(sectionB);
                    messageHandler.removeMessages(MSG_SECTION_UPDATE);
                }
                // dirty is only ever set to true here, so a value already true in the superclass
                // stays true even when the range equals the original.
                if (sectionStart != lyricInfo.start_time || sectionEnd != lyricInfo.end_time) {
                    dirty = true;
                }
                cutListener.onCutResult(dirty, sectionStart, sectionEnd);
                dismiss();
            }
        });
        // Must run after setContentView because bindViews looks up views in that layout.
        initState();
        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V415_diy_cut_lyric");
    }


    @Override
    public boolean bindLyricInfo(final SongLyricInfo lyricInfo, String lyricString) {
        this.lyricInfo = lyricInfo;
        lyricData = new LyricParser().parse(lyricString).lyricData;
        if (lyricData == null) {
            return false;
        }
        timeOffset = this.lyricInfo.lyricAdjust;
        progressController.setPosition(timeOffset);
        applyLyricData();
        configureLyricView();
        setDefaultSection();
        practiceLyricView.markSectionFailedAndRefresh();
        // Starts the tick loop and enables touch on the lyric view once the steps above have run.
        messageHandler.sendEmptyMessage(MSG_INIT_LYRIC);
        return true;
    }


    @Override
    public void setCutListener(OnCutListener cutListener) {
        this.cutListener = cutListener;
    }

    @Override
    public void setPlayer(BasePlayer player) {
        this.player = player;
    }

    /**
     * Resets every flag to its starting value, builds the progress panel before bindViews uses it,
     * and registers for events so onEventMainThread is called; dismiss unregisters.
     */
    private void initState() {
        sectionB = new Bundle();
        lyricRenderer = LyricRenderer.getInstance();
        progressController = new PracticeLyricPanel(getContext());
        loading = false;
        playing = false;
        forceSectionUpdate = true;
        pendingSeek = false;
        lyricReady = true;
        sectionDirty = false;
        editLocked = false;
        cellTouched = false;
        paused = false;
        scrollEnabled = true;
        lockEditing = false;
        bindViews();
        EventHelper.register(this);
    }

    private void bindViews() {
        practiceLyricView = (PracticeLyricView) findViewById(R.id.ktv_practice_lyric_view);
        chooseLineView = (KtvChooseLineView) findViewById(R.id.ktv_choose_line_view);
        tipText = (TextView) findViewById(R.id.ring_lyric_cut_txt_title_tip);
        playButton = (TextView) findViewById(R.id.lyric_cut_play_btn);
        LanternTextView ringtoneLayerTitleText = (LanternTextView) findViewById(R.id.ringtone_layer_title_text);
        findViewById(R.id.ringtone_layer_help_button).setVisibility(View.INVISIBLE);
        ringtoneLayerTitleText.setText("歌词截取");

        chooseLineView.setCallBack(chooseLineCallback);
        playButton.setOnClickListener(this);
        // The panel finds its own views inside the dialog's decor view.
        progressController.bindViews(getWindow().getDecorView());
    }

    /**
     * Reads section bounds and playback start from lyricInfo. lyricEndTime is only set when there
     * are more than two rows: a first row at 2000 with a first word offset of 300 gives 2300.
     */
    private void applyLyricData() {
        long[] cellOffsets = lyricData.getRowStartTimes();
        long[][] wordDurations = lyricData.getWordStartTimes();
        lyricData.getWordLengths();
        if (cellOffsets != null && cellOffsets.length > 2) {
            lyricEndTime = cellOffsets[0];
            if (wordDurations != null && wordDurations.length > 0 && wordDurations[0].length > 0) {
                lyricEndTime += wordDurations[0][0];
            }
            practiceLyricView.setFirstPlayTime(lyricInfo.start_time);
        }
        sectionStart = lyricInfo.start_time;
        sectionEnd = lyricInfo.end_time;
        playStartTime = lyricInfo.start_time;
    }

    /**
     * Styles the lyric view using dp sizes converted to pixels and attaches it to the shared
     * renderer. Touch stays off until MSG_INIT_LYRIC or startPlayback turns it on.
     */
    private void configureLyricView() {
        practiceLyricView.setLanguage(Language.Origin);
        practiceLyricView.setCellMargin(DensityUtil.dip2px(getContext(), 17));
        practiceLyricView.setCellRowMargin(DensityUtil.dip2px(getContext(), 0));
        practiceLyricView.setTextSize(DensityUtil.dip2px(getContext(), 15));
        practiceLyricView.setPlayFrontColor(getContext().getResources().getColor(R.color.ring_lyric_cut_lyric));
        practiceLyricView.setCellPadding(0, 0);
        practiceLyricView.setNotPlayColor(Color.parseColor("#4Dffffff"));
        practiceLyricView.setPlayCellBig(false);
        practiceLyricView.setCanFling(true);
        practiceLyricView.setFadeMode(false);
        practiceLyricView.setDefaultMsg(getContext().getString(R.string.kugou_slogan));
        practiceLyricView.setCanTouch(false);
        practiceLyricView.setNeedRenderInTouch(true);
        progressController.setPracticeMode(0);
        lyricRenderer.addLyricView(practiceLyricView);
        lyricRenderer.setLyricData(lyricData);
    }

    @Override
    public void show() {
        super.show();
        // Posted on messageHandler, so dismissing within the 1 s delay cancels the scroll through
        // removeCallbacksAndMessages.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressController.scrollToSection();
            }
        }, 1000);
    }


    /**
     * Uses a single default section spanning lyricInfo's start to end. updateLastLyricEnd stores
     * the last lyric end that the tick loop uses as a stop limit.
     */
    private void setDefaultSection() {
        Section section = LyricSections.getSectionRange(lyricInfo.start_time, lyricInfo.end_time, practiceLyricView);
        LyricSections.updateLastLyricEnd(practiceLyricView);
        List<Section> defaultSections = new ArrayList<>();
        defaultSections.add(section);
        practiceLyricView.setDefaultSection(defaultSections);
    }

    /**
     * Shows the play icon when no player is set or the player is not playing; bounds must be set
     * because setCompoundDrawables does not size the drawable.
     */
    private void updatePlayButtonIcon() {
        Drawable icon;
        // player state 5 means it is playing
        if (player == null || player.getState() != 5) {
            icon = getContext().getResources().getDrawable(R.drawable.lyric_cut_play_icon);
        } else {
            icon = getContext().getResources().getDrawable(R.drawable.lyric_cut_pause_icon);
        }
        icon.setBounds(0, 0, icon.getMinimumWidth(),
                icon.getMinimumHeight());
        playButton.setCompoundDrawables(icon, null, null, null);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyric_cut_play_btn) {
            if (player.getState() == 5) {
                Drawable icon = getContext().getResources().getDrawable(R.drawable.lyric_cut_play_icon);
                icon.setBounds(0, 0, icon.getMinimumWidth(),
                        icon.getMinimumHeight());
                playButton.setCompoundDrawables(icon, null, null, null);
                player.pause();
                return;
            }
            Drawable icon = getContext().getResources().getDrawable(R.drawable.lyric_cut_pause_icon);
            icon.setBounds(0, 0, icon.getMinimumWidth(),
                    icon.getMinimumHeight());
            playButton.setCompoundDrawables(icon, null, null, null);
            resumeFromPause();
        } else if (practiceLyricView.isInTouch()) {
            return;
        }
    }


    @Override
    public void onPrepared(BasePlayer player) {
        startPlayback();
    }

    @Override
    public void onCompletion(BasePlayer player) {

        // The icon update goes through MSG_PAUSE_ICON so it runs on the handler's looper; removing
        // first keeps a single queued refresh.
        if (playing) {
            playing = false;
            messageHandler.removeMessages(MSG_PAUSE_ICON);
            messageHandler.sendEmptyMessage(MSG_PAUSE_ICON);
        }

    }

    /**
     * Bound to the looper given in the constructor and passes every message to handleLyricMessage.
     */
    public class LyricCutHandler extends Handler {

        public LyricCutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LyricCutDialog.this.handleLyricMessage(msg);
        }
    }

    /**
     * Dispatches handler messages: ticks, delayed section updates, re-centering, the initial start
     * and icon refreshes. Unknown codes are ignored.
     */
    private void handleLyricMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_REFRESH_TICK:
                tickRunnable.run();
                break;
            case MSG_SECTION_UPDATE:
                practiceLyricView.setInEdit(false);
                // Commits the delayed pick, highlights it and scrolls to it only if its cell is
                // off screen.
                applySectionFromBundle(msg.getData());
                boolean isSelect = practiceLyricView.isSelectCellVisible();
                practiceLyricView.applyRangeHighlight();
                if (!isSelect) {
                    practiceLyricView.scrollToSelectCell();
                }
                // Moves the choose lines around the selected cell: cell location 300 with rect
                // height 40 gives top 280, and a cell height of 60 gives bottom 340.
                int top = (int) (practiceLyricView.getCellRectLocationInView()) - chooseLineView.getRectHeight() / 2;
                int bottom = (int) (top + practiceLyricView.getCellRectHeight());
                chooseLineView.setLinePositions(top, bottom);
                // No re-centering while the lyric view is touched; otherwise it runs right away.
                if (practiceLyricView.isInTouch()) {
                    messageHandler.removeMessages(MSG_SCROLL_TO_CELL);
                } else {
                    messageHandler.removeMessages(MSG_SCROLL_TO_CELL);
                    messageHandler.sendEmptyMessage(MSG_SCROLL_TO_CELL);
                }
                break;
            case MSG_SCROLL_TO_CELL:
                scrollToCell();
                break;
            case MSG_INIT_LYRIC:
                startTicker();
                enableTouch();
                break;
            case MSG_PAUSE_ICON:
                updatePlayButtonIcon();
                break;
        }
    }


    /**
     * Seeks to playStartTime but never earlier than lyricEndTime minus timeOffset: with
     * playStartTime 1000, lyricEndTime 2300 and offset 200 playback starts at 2100. Does nothing
     * once the dialog is hidden.
     */
    public void startPlayback() {
        if (messageHandler == null || !isShowing()) {
            return;
        }

        long playRawTime = playStartTime;

        long offsetFromEnd = lyricEndTime - timeOffset;

        if (playRawTime < offsetFromEnd) {
            playRawTime = offsetFromEnd;
        }

        // The position is narrowed to int, as seekTo takes.
        player.seekTo((int) playRawTime);
        playing = true;
        long duration = player.getDuration();
        player.start();
        if (duration > 0) {
            lastPlayPosition = duration;
        }

        // Runs after the current message, turning on touch and clearing pendingSeek and
        // lyricReady.
        messageHandler.post(new Runnable() {

            @Override
            public void run() {
                enableTouch();
                pendingSeek = false;
                lyricReady = false;
            }
        });
    }

    private void registerPlayerListeners() {
        player.setPreparedListener(this);
        player.setCompletionListener(this);
    }

    private void attachPlayer() {
        registerPlayerListeners();
    }

    /**
     * playing stays false until onPrepared calls startPlayback, so the tick loop does not read the
     * player while it reloads.
     */
    public void restartPlayback() {
        playing = false;
        progressController.markFinished();
        player.setDataSource(lyricInfo.loadSongPath());
        player.prepareAsync();
    }

    /**
     * Reloads only while the dialog is showing; otherwise a toast asks the user to reopen it.
     */
    private void resumeOrReload() {
        if (isShowing()) {
            restartPlayback();
        } else {
            ToolUtils.showToast(getContext(), "资源被系统回收或暂停，请重新进入");
        }
    }

    /**
     * Listeners are registered again on every play press, so onPrepared and onCompletion always
     * point at this dialog.
     */
    public void resumeFromPause() {
        attachPlayer();
        playing = false;
        resumeOrReload();
    }

    /**
     * One tick of the 60 ms loop. The stop point is the smallest of sectionEnd, the last lyric end
     * and maxEndTime if set: 30000, 28000 and 27500 give 27500, so with offset 200 playback pauses
     * once the player reaches 27300. Before that point the lyric highlight follows the player.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if ((playing || loading) && !paused) {
                long currentPosition = player.getCurrentPosition();
                long pos_end = sectionEnd;
                if (sectionEnd > LyricSections.getLastLyricEnd()) {
                    pos_end = LyricSections.getLastLyricEnd();
                }
                if (maxEndTime != -1) {
                    pos_end = Math.min(maxEndTime, pos_end);
                }
                if (timeOffset + currentPosition >= pos_end) {
                    player.pause();
                    messageHandler.removeMessages(MSG_PAUSE_ICON);
                    messageHandler.sendEmptyMessage(MSG_PAUSE_ICON);
                } else {
                    seekPlayer(currentPosition);
                }
            }
            // Schedules the next tick only while the dialog is showing, so the loop ends on its
            // own after dismiss; removing first stops two loops from running at once.
            if (isShowing()) {
                messageHandler.removeMessages(MSG_REFRESH_TICK);
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_TICK, 60);
            }

        }


    };

    /**
     * Restarts the loop from a single fresh tick.
     */
    private void startTicker() {
        messageHandler.removeMessages(MSG_REFRESH_TICK);
        messageHandler.sendEmptyMessage(MSG_REFRESH_TICK);
    }

    @SuppressLint("DefaultLocale")
    private void applySectionFromBundle(Bundle data) {
        sectionStart = data.getLong("sectionStartTime");
        sectionEnd = data.getLong("sectionEndTime");
        sectionIndex = data.getInt("sectionIndex");
        endCellIndex = data.getInt("endCellIndex");
        cellStartTime = sectionStart;
        maxEndTime = LyricSections.getWordEndTime(endCellIndex, lyricData);
        playStartTime = sectionStart - timeOffset;
        if (playStartTime < 0) {
            playStartTime = 0;
        }
        progressController.setStartTime(playStartTime);
        progressController.buildWordList(lyricData, sectionStart, sectionEnd);

        practiceLyricView.setSelectSection(sectionIndex);
        double duration = (sectionEnd - sectionStart) / 1000.0;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("已截曲 ");
        int start = builder.length();
        builder.append(String.format("%.1f", duration));
        builder.setSpan(new ForegroundColorSpan(0xff11c379),
                start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" 秒");
        tipText.setText(builder);
    }

    /**
     * Puts the highlight back on the stored section and scrolls to it, ignoring the new pick.
     */
    private void refreshSelectedSection() {
        practiceLyricView.setSelectSection(sectionIndex);
        scrollToCell();
    }

    @Subscribe
    public void onEventMainThread(IndexedValues event) {
        switch (event.value) {
            case MSG_UNUSED_295:
                onChooseLinePosition(event);
                break;
            case 291:
                onSectionChanged(event);
                break;
            case 294:
                onPlayStateChange(event);
                break;
            case 306:
                onEditEnd(event);
                break;

            case 308:
                showChooseLine(event);
                break;
            case 305:
                onScrollEnableChange(event);
                break;
            case 309:
                onEmptyEvent(event);
                break;
            default:
                break;
        }

    }

    private void scrollToCell() {

        practiceLyricView.scrollToSelectCell();
    }

    /**
     * Converts player time to lyric time by adding timeOffset.
     */
    private void seekPlayer(long pos) {
        seekLyric(pos + timeOffset);
    }

    /**
     * The highlight never goes before sectionStart, so a seek that lands early shows the section
     * start.
     */
    private void seekLyric(long time) {
        if (time < sectionStart) {
            lyricRenderer.setCurrentTime(sectionStart);
        } else {
            lyricRenderer.setCurrentTime(time);
        }
        lyricRenderer.refresh();

    }

    /**
     * items hold start, end, section index and end cell index. A pick is queued only when the
     * start changes or an update is forced, so a new end with the same start is ignored. The 1 s
     * delay with removeMessages lets only the latest pick apply, and sectionB keeps it for
     * confirm.
     */
    private void onSectionChanged(IndexedValues event) {
        if (lockEditing) {
            refreshSelectedSection();
            return;
        }
        Object[] items = event.items;
        long startTime = (Long) items[0];
        long endTime = (Long) items[1];
        int sectionIdx = (Integer) items[2];
        int cellIdx = (Integer) items[3];
        if (startTime != sectionStart || forceSectionUpdate) {
            messageHandler.removeMessages(MSG_SECTION_UPDATE);
            forceSectionUpdate = false;
            Message msg = new Message();
            msg.what = MSG_SECTION_UPDATE;
            Bundle data = new Bundle();
            data.putLong("sectionStartTime", startTime);
            data.putLong("sectionEndTime", endTime);
            data.putInt("sectionIndex", sectionIdx);
            data.putInt("endCellIndex", cellIdx);
            msg.setData(data);
            messageHandler.sendMessageDelayed(msg, 1000);
            sectionB.putLong("sectionStartTime", startTime);
            sectionB.putLong("sectionEndTime", endTime);
            sectionB.putInt("sectionIndex", sectionIdx);
            sectionB.putInt("endCellIndex", cellIdx);
            return;
        }
    }


    /**
     * Outside edit mode the pending pick is dropped and the current highlight redrawn;
     * re-centering is cancelled in both cases.
     */
    private void onEditEnd(IndexedValues event) {
        if (!practiceLyricView.isInEdit()) {

            practiceLyricView.applyRangeHighlight();
            messageHandler.removeMessages(MSG_SECTION_UPDATE);
        }
        messageHandler.removeMessages(MSG_SCROLL_TO_CELL);
    }


    /**
     * items hold the stopped flag, a second flag that is not read, and the cell start time. When
     * not stopped, a pending pick is dropped unless pendingSeek is set, and re-centering is moved
     * to 1 s later.
     */
    private void onPlayStateChange(IndexedValues event) {
        Object[] items = event.items;
        boolean stopped = (Boolean) items[0];
        boolean lyricready = (Boolean) items[1];
        long cellStart = (Long) items[2];
        firstEvent = false;
        progressController.setSlideLineVisibility(View.INVISIBLE);
        if (!stopped) {
            cellStartTime = cellStart;
            if (!pendingSeek) {
                messageHandler.removeMessages(MSG_SECTION_UPDATE);
            }
            messageHandler.removeMessages(MSG_SCROLL_TO_CELL);
            messageHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_CELL, 1000);
        }
    }

    /**
     * Ignored while the overlay is hidden or being dragged so it does not pull against the user.
     * items give the top and bottom line centers, moved up by half the rect height.
     */
    private void onChooseLinePosition(IndexedValues event) {
        if (!chooseLineView.isShown() || chooseLineView.isTouching()) {
            return;
        }
        Object[] items = event.items;
        int top = (Integer) items[0] - chooseLineView.getRectHeight() / 2;
        int bottom = (Integer) items[1] - chooseLineView.getRectHeight() / 2;
        chooseLineView.setLinePositions(top, bottom);
        chooseLineView.setLimitTop(practiceLyricView.getTopOffset(chooseLineView.getRectHeight()));
        chooseLineView.setLimitBottom(practiceLyricView.getBottomOffset(chooseLineView.getRectHeight()));
    }

    /**
     * Stores the flag from items[0].
     */
    private void onScrollEnableChange(IndexedValues event) {
        Object[] items = event.items;
        boolean enabled = (Boolean) items[0];
        scrollEnabled = enabled;
    }

    private void showChooseLine(IndexedValues event) {
        chooseLineView.setVisibility(View.VISIBLE);
    }

    private void onEmptyEvent(IndexedValues event) {
    }

    private void enableTouch() {
        practiceLyricView.setCanTouch(true);
    }

    /**
     * Calls super first, then releases the renderer, detaches the lyric view listeners and stops
     * events. Clearing the handler cancels the tick loop, delayed section updates and the delayed
     * scroll from show.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (lyricRenderer != null) {
            lyricRenderer.release();
        }
        if (practiceLyricView != null) {
            practiceLyricView.setOnKtvLyricSlidingListener(null);
            practiceLyricView.setOnTouchListener(null);
        }
        EventHelper.unregister(this);
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }


}
