/*
 * Backs a RecyclerView list of audio clips for merging, where each row draws a waveform with
 * draggable start and end markers, half-second adjust buttons and a play button. One static
 * MediaPlayer serves every row: playingUrl and playingMusic record which clip owns it, and
 * resetPlayingState clears the playing flag on every other item before a new clip starts. The
 * holder turns marker and touch x positions into millisecond play ranges in prepareSeek, then
 * playFile resets, prepares and starts the shared player. A 100 ms runnable keeps the time labels
 * current while a row is attached. setUiHandler must be called before any row is bound, because
 * holders post to uiHandler without a null check.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.MakeMusic;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.MarkerView;
import com.zaltatro.android.ringtone.widget.MyButton;
import com.zaltatro.android.ringtone.widget.WaveformBitmapView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class MergeMusicAdapter  extends RecyclerView.Adapter{

    /**
     * Formats millisecond counts as minutes and seconds; the UTC zone set in the initializer keeps
     * a duration such as 65000 ms printing as 01:05 rather than shifted by the device's offset.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private List<MakeMusic> musicList;
    private Context context;
    /**
     * Static, so every row and every adapter instance drives this one player, and starting a clip
     * in one row replaces whatever another row was playing; releasePlayer nulls it, and
     * prepareSeek and togglePlay create a new one on demand.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    private static final String TAG = MergeMusicAdapter.class.getSimpleName();
    /**
     * Measured width of the most recently drawn waveform, written in onDrawFinished and used to
     * center scrolling and to place the end adjustment layout.
     */
    private int viewWidth;
    /**
     * Paging touch slop in pixels; onTouchMove treats a move as a whole-section drag only after
     * the finger has travelled further than this from touch-down.
     */
    private int touchSlop;
    float density;
    /**
     * File last handed to playFile; most checks compare a row's fileUrl or audioFile path with
     * this value to decide whether the shared player belongs to that row.
     */
    public String playingUrl;
    public MakeMusic playingMusic;
    ItemActionListener swipeListener;
    /**
     * When true, bindHolder shows the reorder and delete controls and detaches the marker
     * listeners, so markers cannot be dragged.
     */
    boolean isEditMode;
    /**
     * Marker releases, reorders, deletes and adjust clicks all set this to false; nothing in this
     * class sets it to true.
     */
    public boolean edited;
    /**
     * While set, the next user action stops playback first and clears it, and resetHolder reports
     * onPlaybackComplete only while it is set.
     */
    boolean isAutoPlay;
    public PlaybackCallback playbackListener;
    /**
     * Must be supplied through setUiHandler before binding: progressUpdater, resetHolder,
     * updatePlayIcon and onMarkerFocus all post to it directly.
     */
    Handler uiHandler;
    Handler secondaryHandler;
    /**
     * Reads the display density, later passed to the waveform as its text scale, and the paging
     * touch slop; the context must provide the window service.
     */
    public MergeMusicAdapter(List<MakeMusic> musicList, Context context) {
        this.musicList = musicList;
        this.context=context;

        //获取touchslop值
        DisplayMetrics displayMetrics =new  DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
    }

    /**
     * One row of the list, acting as listener for both MarkerViews and the waveform view.
     * Positions are view x coordinates that include waveformView.leftMargin, so conversions to
     * time subtract that margin first and clamping keeps positions within leftMargin to leftMargin
     * plus maxPos.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder implements MarkerView.MarkerListener, WaveformBitmapView.WaveformListener {

        /**
         * The position argument receives the viewType from createHolder, not a list index.
         */
        public MusicViewHolder(View itemView, int position) {
            super(itemView);
            this.itemView = itemView;
            this.position = position;
            waveformView =  itemView.findViewById(R.id.waveform);
            startMarker =  itemView.findViewById(R.id.startmarker);
            endMarker =  itemView.findViewById(R.id.endmarker);
            zoomOutButton =  itemView.findViewById(R.id.zoomOut);
            zoomInButton = itemView.findViewById(R.id.zoomIn);
            startMarkerStroke = itemView.findViewById(R.id.startmarker_stroke);
            endMarkerStroke = itemView.findViewById(R.id.endmarker_stroke);
            dragMarkersLayout = (RelativeLayout)itemView.findViewById(R.id.drag_markers);
            lengthText = (TextView)itemView.findViewById(R.id.mTextView_lenght);
            startText = (TextView)itemView.findViewById(R.id.mTextView_start);
            endText = (TextView) itemView.findViewById(R.id.mTextView_stop);
            startSubButton = itemView.findViewById(R.id.start_micro_sub_btn);
            startAddButton = itemView.findViewById(R.id.start_micro_add_btn);
            endSubButton = itemView.findViewById(R.id.end_micro_sub_btn);
            endAddButton = itemView.findViewById(R.id.end_micro_add_btn);
            startModifyLayout =  itemView.findViewById(R.id.start_micro_modify_layout);
            endModifyLayout = itemView.findViewById(R.id.end_micro_modify_layout);
            recordButton =  itemView.findViewById(R.id.record_start);
            doneButton = itemView.findViewById(R.id.iv_done);
            upButton = itemView.findViewById(R.id.iv_up);
            nameText  = itemView.findViewById(R.id.ringtone_name);
            deleteButton = itemView.findViewById(R.id.ringtone_deleted);
            editLayout =  itemView.findViewById(R.id.music_edit_rl);
            // Restarts the progress loop when the row is re-attached, but only once setAudioFile's
            // delayed runnable has marked the item initialised; detaching stops the loop.
            waveformView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (music != null && music.isInit) {
                        // The loop first runs from the view's queue and then re-posts itself
                        // through uiHandler, so removing it from both queues before posting again
                        // keeps two loops from running at once.
                        waveformView.removeCallbacks(progressUpdater);
                        uiHandler.removeCallbacks(progressUpdater);
                        waveformView.postDelayed(progressUpdater, 100);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Removing from both queues on detach stops label updates for rows that have
                    // scrolled off screen.
                    waveformView.removeCallbacks(progressUpdater);
                    uiHandler.removeCallbacks(progressUpdater);
                }
            });


        }

        public WaveformBitmapView waveformView;
        public MarkerView startMarker;
        public MarkerView endMarker;
        public ImageView zoomOutButton;
        public ImageView zoomInButton;
        public ImageView startMarkerStroke;
        public ImageView endMarkerStroke;
        public RelativeLayout dragMarkersLayout;
        public TextView lengthText;
        public TextView startText;
        public TextView endText;
        public MyButton startSubButton;
        public MyButton startAddButton;
        public MyButton endSubButton;
        public MyButton endAddButton;
        public LinearLayout startModifyLayout;
        public LinearLayout endModifyLayout;
        public ImageView recordButton;
        public ImageView doneButton;
        public ImageView upButton;

        public TextView nameText;
        public ImageView deleteButton;
        public RelativeLayout editLayout;
        public int position;
        public View itemView;

        /**
         * Set during a whole-section drag in onTouchMove and read by onTouchUp to start playback
         * from the moved start position.
         */
        boolean sectionCut = false;//是否是整段剪切
        /**
         * Runs every 100 ms: rewrites the start and end labels only when the position has changed
         * and the label is not focused, and always rewrites the selection length.
         */
        private final Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {

                if (music.mStartPos != lastStartPos) {
                    if (!startText.hasFocus()) {
                        // getSecondsAt returns seconds, so multiplying by 1000 feeds the mm:ss
                        // formatter milliseconds; for example 12.5 seconds becomes 12500 ms and
                        // prints 00:12.
                        startText.setText(timeFormat.format(getSecondsAt(music.mStartPos-waveformView.leftMargin)*1000));
                        lastStartPos = music.mStartPos;
                    }
                }
                if (music.mEndPos != lastEndPos)
                    if (!endText.hasFocus()) {
                        endText.setText(timeFormat.format(getSecondsAt(music.mEndPos-waveformView.leftMargin)*1000));
                        lastEndPos = music.mEndPos;
                    }
                // The length uses the difference of the two positions, so leftMargin cancels out
                // and needs no subtraction here.
                double sel = getSecondsAt(music.mEndPos - music.mStartPos);
                lengthText.setText(buildSelectionText(sel));
                // Re-posts itself without end; only the removeCallbacks calls on detach or reload
                // stop it.
                uiHandler.postDelayed(this, 100);
            }
        };
        public boolean isSmartCut = true;
        public MakeMusic music;
        /**
         * Frame count of the loaded waveform, set in loadWaveform; clampToWaveform allows
         * positions up to maxPos plus leftMargin.
         */
        private int maxPos;
        /**
         * Minus one never matches a real position, so after init or reload the first progress tick
         * writes both labels.
         */
        private int lastStartPos;
        private int lastEndPos;
        /**
         * Scroll state: onDrawFinished and loadWaveform reset both fields to 0, and updateMarkers
         * subtracts scrollOffset when placing the markers.
         */
        private int scrollOffset;
        private int scrollX;
        boolean pendingCut;
        private float touchDownX;
        private long touchDownTime;
        private int startPosAtDown;
        private int endPosAtDown;
        private float endTouchDownX;
        private int dragDistance;

        private boolean isDragging;
        private boolean isScrolling;

        /**
         * While true, a whole-section drag moves the end by the same offset as the start; it is
         * cleared when the end marker is pressed and restored when it is released.
         */
        private boolean endFollowsStart = true;

        private File audioFile;

        /**
         * Waveform setup runs 80 ms later on the waveform view's message queue; music.isInit is
         * set only after that, which is what the attach listener checks before restarting the
         * progress loop.
         */
        public void setAudioFile(String absolutePath) {
            try {
                audioFile = new File(absolutePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (waveformView != null) {
                waveformView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initWaveform();
                        loadWaveform();
                        music.isInit = true;
                    }
                }, 80);
            }
        }

        /**
         * Registers this holder as the waveform's listener and resets the minus-one sentinels so
         * the first progress tick redraws both labels.
         */
        private void initWaveform() {
            updatePlayIcon();
            waveformView.setListener(this);

            maxPos = 0;
            lastStartPos = -1;
            lastEndPos = -1;


        }

        /**
         * Gives the waveform its data only when the item has a sound file, but reads the frame
         * count in every case and stores it both in the holder and in the item, then resets drag
         * and scroll state and restarts the progress loop.
         */
        private void loadWaveform() {
            try {
                if (music.mSoundFile != null) {
                    waveformView.setTextScale(density);
                    waveformView.setSoundFile(music.waveformUtil);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            maxPos = waveformView.getFrameCount();
            music.mMaxPos = waveformView.getFrameCount();
            lastStartPos = -1;
            lastEndPos = -1;
            isDragging = false;
            scrollOffset = 0;
            scrollX = 0;
            dragDistance = 0;
            // Goes through centerOnEnd to updateMarkers, so the markers are placed for the freshly
            // loaded waveform.
            resetEndView();
            if (waveformView != null) {
                this.waveformView.removeCallbacks(this.progressUpdater);
                uiHandler.removeCallbacks(this.progressUpdater);
                this.waveformView.postDelayed(this.progressUpdater, 100);
            }
        }

        /**
         * Records the measured width after each waveform draw; with both scroll fields just reset
         * to 0, markers are refreshed here when the item is playing or when dragDistance is
         * nonzero.
         */
        @Override
        public void onDrawFinished() {
            viewWidth = waveformView.getMeasuredWidth();
            scrollOffset = 0;
            scrollX = 0;
            if (scrollX != scrollOffset && !isScrolling) {
                updateMarkers();
            } else if (music.mIsPlaying) {
                updateMarkers();
            } else if (dragDistance != 0) {
                updateMarkers();
            }
        }

        /**
         * Snapshots the touch point, time and both positions; onTouchMove offsets from these
         * snapshots instead of adding up per-event deltas.
         */
        @Override
        public void onTouchDown(float x) {
            isDragging = true;
            touchDownX = x;
            dragDistance = 0;
            touchDownTime = System.currentTimeMillis();
            startPosAtDown = music.mStartPos;
            endPosAtDown = music.mEndPos;
        }

        @Override
        public void onTouchMove(float x) {
            float offset;

            // A move counts as a section drag only when x lies strictly between the two markers; x
            // and the positions are compared directly because both are view x coordinates.
            if (x > music.mStartPos && x < music.mEndPos) {
                if (Math.abs(x - touchDownX) > touchSlop) {
                    if (x < waveformView.leftMargin) {
                        x = waveformView.leftMargin;
                    }

                    sectionCut = true;
                    // Stops this row's clip, if it is playing, before the section moves.
                    resetHolder(this, music);
                    offset = x - touchDownX;

                    startText.setVisibility(View.VISIBLE);
                    // For example, with start 200, end 500 and touch-down at 300, a finger at 350
                    // gives offset 50, so start becomes 250 and end 550, each clamped on its own
                    // to the waveform range.
                    music.mStartPos = clampToWaveform((int) (startPosAtDown + offset));
                    if (endFollowsStart) {
                        music.mEndPos = clampToWaveform((int) (endPosAtDown + offset));

                    }

                    updateMarkers();

                    // Keeps the parent RecyclerView from taking over the gesture while the section
                    // is dragged.
                    waveformView.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    sectionCut = false;
                }
            } else {
                sectionCut = false;
            }

        }

        /**
         * Touches that began inside the left margin are ignored. A release within 300 ms counts as
         * a tap, and a section drag is handled as well; a longer press without a drag only clears
         * the dragging state.
         */
        @Override
        public void onTouchUp() {
            isDragging = false;
            scrollX = scrollOffset;

            if (touchDownX < waveformView.leftMargin) {
                return;
            }

            if (isAutoPlay) {
                isAutoPlay = false;
                stopPlayback();
            }
            if (System.currentTimeMillis() - touchDownTime < 300 || sectionCut) {//整段剪切
                // After a section drag, playback restarts from the new start marker and an
                // analytics event is logged.
                if (sectionCut) {
                    startText.setVisibility(View.INVISIBLE);
                    waveformView.setPlayback(-1);
                    prepareSeek(music.mStartPos);
                    playFile(music.fileUrl, music);
                    updateMarkers();
                    updatePlayIcon();
                    sectionCut = false;
                    StatisticsUtil.onEventWithValue(KGRingApplication
                                    .getMyApplication().getApplication(),
                            "V425_diy_cut_whole_cut_section_slide", "串烧");
                } else if (music != null && music.mIsPlaying && !TextUtils.isEmpty(music.fileUrl) && TextUtils.equals(music.fileUrl, playingUrl)) {
                    // The tapped x, shifted by scrollOffset and with the margin removed, is
                    // converted to milliseconds by the waveform view.
                    int seekMsec = waveformView.millisToPixels((int) (touchDownX + scrollOffset - (waveformView.leftMargin)));
                    if (seekMsec >= music.mPlayStartMsec &&
                            seekMsec < music.mPlayEndMsec) {
                        mediaPlayer.seekTo(seekMsec);
                    } else {
                        resetHolder(this, music);
                    }
                } else {
                    // We are not currently playing, so begin loading the
                    // audio.
                    waveformView.setPlayback(-1);
                    if (music != null && music.mIsPlaying && !TextUtils.isEmpty(music.fileUrl) && TextUtils.equals(music.fileUrl, playingUrl)) {
                        pauseHolder(this, music);
                    } else {
                        // A tap on a stopped row plays from the tapped point; prepareSeek chooses
                        // where playback ends depending on whether the tap lies before, inside or
                        // after the selection.
                        prepareSeek((int) touchDownX + scrollOffset);
                        if (!TextUtils.isEmpty(music.fileUrl)) {
                            playFile(music.fileUrl, music);
                        }
                        this.updateMarkers();
                        updatePlayIcon();
                    }
                }
            }
        }

        @Override
        public void onMarkerDrawn() {

        }

        /**
         * Snapshots both positions, switches the length label away from the smart-cut wording,
         * hides both adjust layouts and un-highlights the other marker; pressing the end marker
         * also stops the end following the start.
         */
        @Override
        public void onMarkerDown(MarkerView maker, float x) {
            isDragging = true;
            startPosAtDown = music.mStartPos;
            endPosAtDown = music.mEndPos;
            isSmartCut = false;

            startModifyLayout.setVisibility(View.GONE);
            endModifyLayout.setVisibility(View.GONE);

            music.start_micro_modify_show = false;
            music.end_micro_modify_show = false;

            if (maker == startMarker) {
                touchDownX = x;
                startText.setVisibility(View.VISIBLE);
                endMarkerStroke.setBackgroundResource(R.drawable.ring_mark_unsel);
            } else {
                endFollowsStart = false;
                endTouchDownX = x;
                endText.setVisibility(View.VISIBLE);
                startMarkerStroke.setBackgroundResource(R.drawable.ring_mark_unsel);
            }
        }

        /**
         * Moves only the pressed marker, by its offset from touch-down, then keeps end at or after
         * start; for example, with start at 300 and end dragged to 280, end becomes 300, the
         * selection is empty and updateMarkers hides the end marker.
         */
        @Override
        public void onMarkerMove(MarkerView maker, float x) {
            float delta;
            if (maker == startMarker) {
                Log.d("markerTouchMove", "x=" + x + ";mTouchMarkStart=" + touchDownX + ";mWaveformView.mLeftOffsetPix=" + waveformView.leftMargin);
                if (x < waveformView.leftMargin) {
                    x = waveformView.leftMargin;
                }
                delta = x - touchDownX;
                startText.setVisibility(View.VISIBLE);
                music.mStartPos = clampToWaveform((int) (startPosAtDown + delta));
            } else {
                delta = x - endTouchDownX;
                endText.setVisibility(View.VISIBLE);
                music.mEndPos = clampToWaveform((int) (endPosAtDown + delta));
            }

            if (music.mEndPos < music.mStartPos)
                music.mEndPos = music.mStartPos;

            updateMarkers();
        }


        /**
         * Releasing the start marker stops playback, shows the start adjust layout under the
         * marker and plays from the start; releasing the end marker shows the end adjust layout
         * and plays the last three seconds. The layout's visibility and params are saved on the
         * item so bindHolder can restore them.
         */
        @Override
        public void onMarkerUp(MarkerView maker, float x) {

            isDragging = false;
            edited = false;
            if (maker == startMarker) {
                startText.setVisibility(View.INVISIBLE);
                centerOnStart();
                if (isAutoPlay) {
                    isAutoPlay = false;
                    stopPlayback();
                }
                resetHolder(this, music);
                endModifyLayout.setVisibility(View.GONE);
                music.end_micro_modify_show = false;

                if (startModifyLayout.getVisibility() != View.VISIBLE) {
                    startModifyLayout.setVisibility(View.VISIBLE);
                    music.start_micro_modify_show = true;
                    RelativeLayout.LayoutParams layoutParams = null;
                    // Centers the layout under the marker: with marker left 100 and width 20 the
                    // center is 110, and with layout width 120 the left margin is 110 minus 60,
                    // which is 50; a center smaller than half the layout width pins it to 0.
                    int startX = startMarker.getLeft();
                    int paddingRight = startMarker.getWidth() / 2;
                    startX += paddingRight;
                    int rightX = startModifyLayout.getWidth() / 2;
                    if (startX >= rightX) {
                        startX = startX - rightX;
                    } else {
                        startX = 0;
                    }
                    layoutParams = (RelativeLayout.LayoutParams) startModifyLayout.getLayoutParams();
                    layoutParams.leftMargin = startX;
                    music.start_micro_modify_layoutParams = layoutParams;
                    startModifyLayout.setLayoutParams(layoutParams);
                }
                waveformView.setPlayback(-1);
                prepareSeek(music.mStartPos);
                playFile(music.fileUrl, music);
                updatePlayIcon();
            } else {
                endText.setVisibility(View.INVISIBLE);
                centerOnEnd();
                endFollowsStart = true;
                if (isAutoPlay) {
                    isAutoPlay = false;
                    stopPlayback();
                }
                resetHolder(this, music);
                startModifyLayout.setVisibility(View.GONE);
                music.start_micro_modify_show = false;
                if (endModifyLayout.getVisibility() != View.VISIBLE) {
                    endModifyLayout.setVisibility(View.VISIBLE);
                    music.end_micro_modify_show = true;
                    RelativeLayout.LayoutParams layoutParams;
                    int left = endMarker.getLeft();
                    // If no more than the layout width remains right of the marker after a 30 px
                    // gap, the layout is aligned 30 px from the right edge; for example viewWidth
                    // 1000, layout width 200 and marker left 800 give 170, which is at most 200,
                    // so left becomes 770. Otherwise the layout sits 35 px left of the marker.
                    if ((viewWidth - left - 30) <= endModifyLayout.getWidth()) {
                        left = viewWidth - endModifyLayout.getWidth() - 30;
                    } else {
                        left -= 35;
                    }
                    layoutParams = (RelativeLayout.LayoutParams) endModifyLayout.getLayoutParams();
                    layoutParams.leftMargin = left;
                    music.end_micro_modify_layoutParams = layoutParams;
                    endModifyLayout.setLayoutParams(layoutParams);
                }
                waveformView.setPlayback(-1);
                playLastSeconds();
            }
            StatisticsUtil.onEvent(KGRingApplication
                            .getMyApplication().getApplication(),
                    "V410_merge_single_drag_click");
        }

        /**
         * Keyboard nudge to the left: moving the start shifts the end by the amount the start
         * actually moved, so with leftMargin 100, start 105 and key 10, start clamps to 100 and
         * end moves only 5.
         */
        @Override
        public void onMarkerLeftKey(MarkerView maker, int key) {
            isScrolling = true;

            if (maker == startMarker) {
                int saveStart = music.mStartPos;
                music.mStartPos = clampToWaveform(music.mStartPos - key);
                music.mEndPos = clampToWaveform(music.mEndPos - (saveStart - music.mStartPos));

                centerOnStart();
            }

            if (maker == endMarker) {
                // When the markers coincide, nudging the end left drags the start along so end
                // never falls before start.
                if (music.mEndPos == music.mStartPos) {
                    music.mStartPos = clampToWaveform(music.mStartPos - key);
                    music.mEndPos = music.mStartPos;
                } else {
                    music.mEndPos = clampToWaveform(music.mEndPos - key);
                }

                centerOnEnd();
            }

            updateMarkers();
        }

        /**
         * Keyboard nudge to the right: moving the start shifts the end by the same applied amount,
         * and both are capped at maxPos.
         */
        @Override
        public void onMarkerRightKey(MarkerView maker, int key) {
            isScrolling = true;
            if (maker == startMarker) {
                int saveStart = music.mStartPos;
                music.mStartPos += key;
                if (music.mStartPos > maxPos)
                    music.mStartPos = maxPos;
                music.mEndPos += (music.mStartPos - saveStart);
                if (music.mEndPos > maxPos)
                    music.mEndPos = maxPos;

                centerOnStart();
            }

            if (maker == endMarker) {
                music.mEndPos += key;
                if (music.mEndPos > maxPos)
                    music.mEndPos = maxPos;

                centerOnEnd();
            }

            updateMarkers();
        }

        @Override
        public void onMarkerCenterKey(MarkerView maker) {

        }

        /**
         * Scrolls to the focused marker, then refreshes the markers 100 ms later through
         * uiHandler.
         */
        @Override
        public void onMarkerFocus(MarkerView maker) {
            isScrolling = false;

            if (maker == startMarker) {
                scrollToStart();
            } else {
                scrollToEnd();
            }

            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    updateMarkers();
                }
            }, 100);
        }

        @Override
        public void onMarkerKeyUp() {
            isScrolling = false;
            updateMarkers();
        }

        /**
         * Central redraw of the row. While this row owns the running player it moves the playback
         * cursor and stops the clip once the play end is reached; it then applies any pending
         * restore, sets the waveform region, positions the markers and labels, and enables the
         * adjust buttons.
         */
        public synchronized void updateMarkers() {

            if(music==null){
                return;
            }

            // For example, a player position of 5000 ms is converted to x by the waveform view and
            // shifted right by leftMargin to place the cursor.
            if (mediaPlayer != null && music != null && music.mIsPlaying && music.fileUrl != null && music.fileUrl.equals(playingUrl)) {
                int now = mediaPlayer.getCurrentPosition();
                int mSeekTime = waveformView.secondsToPixels(now);
                int frames = mSeekTime + waveformView.leftMargin;
                waveformView.setPlayback(frames);
                // Reaching the play end stops the clip and returns early; resetHolder posts
                // another updateMarkers, which positions the markers once the clip is stopped.
                if (now >= music.mPlayEndMsec) {
                    resetHolder(this, music);
                    return;
                }
            }

            // One-shot flag: rebuilds the pixel positions from the stored millisecond play range
            // and then clears itself.
            if (music.isRestore) {
                music.isRestore = false;

                music.mStartPos = waveformView.secondsToPixels(music.mPlayStartMsec);
                music.mEndPos = waveformView.secondsToPixels(music.mPlayEndMsec);
            }

            waveformView.setRegion(music.mStartPos, music.mEndPos, scrollOffset);

            waveformView.invalidate();

            startMarker.setContentDescription(
                    context.getResources().getText(R.string.start_marker) + " " +
                            getSecondsAt(music.mStartPos));

            endMarker.setContentDescription(
                    context.getResources().getText(R.string.end_marker) + " " +
                            getSecondsAt(music.mEndPos));

            // Subtracting half the marker width puts each marker's center on its position.
            int startX = music.mStartPos - scrollOffset - startMarker.getWidth() / 2;
            int endX = music.mEndPos - scrollOffset - endMarker.getWidth() / 2;


            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startMarker.getLayoutParams();
            params.leftMargin = startX;
            startMarker.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) endMarker.getLayoutParams();
            params.leftMargin = endX;
            endMarker.setLayoutParams(params);


            // Both time labels sit 8 dp above the vertical middle of the waveform.
            int bottomMagin = waveformView.getMeasuredHeight() / 2 + ToolUtils.dip2px(context, 8);
            params = (RelativeLayout.LayoutParams) startText.getLayoutParams();
            params.bottomMargin = bottomMagin;
            startText.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) endText.getLayoutParams();
            params.bottomMargin = bottomMagin;
            endText.setLayoutParams(params);

            // The canAddEnd check below overrides the end add button's state set here, so only the
            // end subtract button follows this empty-selection test.
            if (!isEmptySelection()) {
                endSubButton.setEnabled(true);
                endAddButton.setEnabled(true);
            } else {
                endSubButton.setEnabled(false);
                endAddButton.setEnabled(false);
            }

            if (canSubStart()) {
                startSubButton.setEnabled(true);
            } else {
                startSubButton.setEnabled(false);
            }

            if (canAddEnd()) {
                endAddButton.setEnabled(true);
            } else {
                endAddButton.setEnabled(false);
            }


            // With an empty selection only the start marker stays visible.
            if (isEmptySelection()) {
                endMarker.setVisibility(View.INVISIBLE);
            } else {
                endMarker.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Returns 0 until the waveform has been drawn or if conversion throws; negative times
         * clamp to 0, and the result is rounded to hundredths through formatSeconds.
         */
        private double getSecondsAt(int x) {
            double d = 0;
            try {
                if (waveformView != null && waveformView.isDrawn()) {
                    double seconds = waveformView.pixelsToSeconds(x);

                    d = formatDecimal(seconds < 0 ? 0 : seconds);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return d;
        }

        private double formatDecimal(double items) {

            String s = formatSeconds(Math.abs(items));

            return Double.parseDouble(s.replace("", ""));
        }

        /**
         * Rounds to hundredths by hand: 3.456 gives whole 3 and frac 46, so "3.46"; 2.996 gives
         * frac 100, which carries into whole 3 with frac 0, so "3.00"; 3.05 gives frac 5, written
         * as "3.05".
         */
        private String formatSeconds(double seconds) {
            int whole = (int) seconds;
            int frac = (int) (100 * (seconds - whole) + 0.5);
            String format;
            if (frac >= 100) {
                whole++;
                frac -= 100;
                if (frac < 10)
                    frac *= 10;
            }

            if (frac < 10)
                format = whole + ".0" + frac;
            else
                format = whole + "." + frac;

            return format;
        }


        /**
         * True only while the start marker lies right of the left margin, so there is room to move
         * it earlier.
         */
        private Boolean canSubStart() {

            int mStartPos = music.mStartPos;

            int length = mStartPos - waveformView.leftMargin;
            if (length <= 0) {
                return false;
            }
            return true;
        }


        /**
         * Limits a position to the range leftMargin to leftMargin plus maxPos; with leftMargin 20
         * and maxPos 1000, -5 becomes 20 and 1500 becomes 1020.
         */
        private int clampToWaveform(int x) {
            int clampedX = x;
            if (x < waveformView.leftMargin) {
                clampedX = waveformView.leftMargin;
            } else if (x > maxPos + waveformView.leftMargin) {
                clampedX = maxPos + waveformView.leftMargin;
            }
            return clampedX;
        }

        /**
         * Compares the end marker's converted value with getMaxPlayTime, both produced by the
         * view's millisToPixels; returns false with no view, on any exception, or when
         * getMaxPlayTime is 0 because the item has no sound file.
         */
        private Boolean canAddEnd() {
            boolean canAddEnd;
            try {
                if (waveformView == null) {
                    canAddEnd = false;
                } else {
                    int length = waveformView.millisToPixels(music.mEndPos - waveformView.leftMargin);
                    long playTime = getMaxPlayTime();

                    if (length >= playTime) {
                        canAddEnd = false;
                    } else {
                        canAddEnd = true;
                    }
                }
            } catch (Exception e) {
                canAddEnd = false;
            }
            return canAddEnd;
        }


        private long getMaxPlayTime() {
            long pt;
            if (music.mSoundFile == null || waveformView == null) {
                pt = 0;
            } else {
                int ms = waveformView.getFrameCount();
                long duration = waveformView.millisToPixels(ms);
                pt = duration;
            }

            return pt;
        }

        /**
         * Empty when end is at or before start, which also covers coincident markers.
         */
        private Boolean isEmptySelection() {
            return music.mEndPos > music.mStartPos ? false : true;
        }

        /**
         * Redraws the markers through onScrolled; scrollToStart and scrollToEnd instead update the
         * scroll position through scrollWindowTo.
         */
        private void centerOnStart() {
            onScrolled(music.mStartPos - viewWidth / 2);
        }

        private void scrollToStart() {
            scrollWindowTo(music.mStartPos - viewWidth / 2);
        }

        private void centerOnEnd() {
            onScrolled(music.mEndPos - viewWidth / 2);
        }

        private void scrollToEnd() {
            scrollWindowTo(music.mEndPos - viewWidth / 2);
        }

        /**
         * Sets the play end to the end marker's time and starts three seconds earlier, but never
         * left of the start marker; for example an end at 20000 ms starts from 17000 ms converted
         * to x plus leftMargin, and if that lies before start, start is used. prepareSeek then
         * recomputes the start and end times from that x.
         */
        public void playLastSeconds() {//播放尾部3s

            if (isAutoPlay) {
                isAutoPlay = false;
                stopPlayback();
            }
            waveformView.setPlayback(-1);

            music.mPlayEndMsec = waveformView.millisToPixels(music.mEndPos - waveformView.leftMargin);
            int from = music.mPlayEndMsec - 3000;
            int mSeekTime = waveformView.secondsToPixels(from);
            int frames = mSeekTime + waveformView.leftMargin;
            if (frames < music.mStartPos) {
                frames = music.mStartPos;
            }
            prepareSeek(frames);
            playFile(music.fileUrl, music);
            updatePlayIcon();
        }

        private void onScrolled(int scrollX) {

            updateMarkers();
        }

        /**
         * Keeps the window so that scrollX plus half the view width stays within maxPos and
         * scrollX stays at or above 0; for example with maxPos 2000 and viewWidth 800, a request
         * of 1800 becomes 1600.
         */
        private void scrollWindowTo(int scrollX) {
            // While dragging, the scroll value is left unchanged
            if (isDragging) {
                return;
            }
            this.scrollX = scrollX;

            if (this.scrollX + viewWidth / 2 > maxPos)
                this.scrollX = maxPos - viewWidth / 2;

            if (this.scrollX < 0)
                this.scrollX = 0;
        }

        /**
         * Acts only when the selection is non-empty or the item is playing. If this row's clip is
         * running it pauses; otherwise it plays from the start marker with a completion listener
         * that resets this holder, which replaces any listener set earlier on the shared player.
         */
        public void onPlayClicked(String audioFilePath) {


            if (!isEmptySelection() || music.mIsPlaying) {

                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && music.mIsPlaying && playingUrl.equals(audioFilePath)) {
                        if (isAutoPlay) {
                            isAutoPlay = false;
                            stopPlayback();
                            waveformView.setPlayback(-1);
                        }
                        pauseHolder(this, music);
                    } else {                //播放单曲
                        if (isAutoPlay) {
                            isAutoPlay = false;
                            stopPlayback();
                        }
                        prepareSeek(music.mStartPos);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public synchronized void onCompletion(MediaPlayer mediaPlayer) {
                                resetHolder(MusicViewHolder.this, MusicViewHolder.this.music);
                            }
                        });
                        playFile(audioFilePath, music);
                        updateMarkers();
                        updatePlayIcon();

                        StatisticsUtil.onEvent(KGRingApplication
                                        .getMyApplication().getApplication(),
                                "V410_merge_single_play_click");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Computes the item's millisecond play range and seeks the shared player. Any other item
         * that was playing has its flag cleared and its row refreshed with a payload. A playback
         * cursor greater than 0 takes precedence over startPos; callers here set it to -1 first so
         * their startPos is used.
         */
        public void prepareSeek(int startPos) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                if (playingMusic != null && playingMusic != music) {
                    playingMusic.mIsPlaying=false;
                    notifyItemChanged(musicList.indexOf(playingMusic),playingMusic.hashCode());
                }
                if (waveformView.getPlayback() > 0) {
                    music.mPlayStartMsec = waveformView.millisToPixels((waveformView.getPlayback()) - waveformView.leftMargin);
                    startPos = waveformView.getPlayback();
                } else {
                    music.mPlayStartMsec = waveformView.millisToPixels(startPos - waveformView.leftMargin);
                }

                // The play end depends on where playback starts: before the selection it stops at
                // the start marker, past the end it runs to maxPos, and inside it stops at the end
                // marker.
                if (startPos < music.mStartPos) {
                    music.mPlayEndMsec = waveformView.millisToPixels(music.mStartPos - waveformView.leftMargin);
                } else if (startPos > music.mEndPos) {
                    music.mPlayEndMsec = waveformView.millisToPixels(maxPos);
                } else {
                    music.mPlayEndMsec = waveformView.millisToPixels(music.mEndPos - waveformView.leftMargin);
                }
                // This seek is discarded by the reset in playFile, which seeks again to
                // mPlayStartMsec after starting.
                mediaPlayer.seekTo(music.mPlayStartMsec);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Shows the pause icon only when this row owns the running player, and the play icon
         * otherwise; the change is posted through uiHandler rather than applied directly.
         */
        public void updatePlayIcon() {

            if (music.mIsPlaying && mediaPlayer != null && mediaPlayer.isPlaying() && music.fileUrl.equals(playingUrl)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recordButton.setImageResource(R.drawable.audio_serial_pause);
                    }
                });

            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recordButton.setImageResource(R.drawable.audio_serial_play);
                    }
                });

            }
        }

        /**
         * Sets only the item's flag; the player, cursor and icon are left as they are.
         */
        public void setPlaying(boolean isPlaying) {
            music.mIsPlaying = isPlaying;
        }

        public void resetEndView() {
            centerOnEnd();
        }

        /**
         * Builds the length label: a prefix chosen by isSmartCut, then the seconds with one
         * decimal in a colored span, so 12.34 shows as 12.3, then the seconds unit.
         */
        private SpannableStringBuilder buildSelectionText(double sel) {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            if (isSmartCut) {
                builder.append("已智能截曲 ");
            } else {
                builder.append("已截曲 ");
            }

            int start = builder.length();
            String value = String.format("%.1f", sel);
            builder.append(value);

            builder.setSpan(new ForegroundColorSpan(0xff11c379), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" 秒");

            return builder;
        }
    }

    /**
     * Delegates to bindHolder, which does the full per-row setup.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicViewHolder h = (MusicViewHolder) holder;
        bindHolder(h, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Every row uses the same layout, so createHolder always receives 1 as viewType and stores it
     * in the holder's position field.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public MergeMusicAdapter.MusicViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music_make, parent, false);
        return new MusicViewHolder(view, viewType);
    }

    /**
     * Each bind points the holder at the list item and restarts waveform setup through
     * setAudioFile, and recreates all click listeners so they act on the holder's current item.
     */
    public void bindHolder(MusicViewHolder holder, int position) {
        getItemViewType(position);
        holder.music = musicList.get(position);

        holder.nameText.setText(musicList.get(position).name);

        holder.setAudioFile(holder.music.fileUrl);

        holder.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.onPlayClicked(holder.music.fileUrl);
            }
        });


        if (isEditMode) {
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.recordButton.setVisibility(View.INVISIBLE);
            holder.startModifyLayout.setVisibility(View.GONE);
            holder.endModifyLayout.setVisibility(View.GONE);

            // Marker listeners are removed in edit mode, so the markers cannot be dragged while
            // reordering.
            holder.startMarker.setListener(null);
            holder.endMarker.setListener(null);

            // The first row has no up button and the last row has no down button, the one behind
            // doneButton.
            if (position == 0) {
                holder.upButton.setVisibility(View.GONE);
            } else {
                holder.upButton.setVisibility(View.VISIBLE);
            }

            if (position == getItemCount() - 1) {
                holder.doneButton.setVisibility(View.GONE);
            } else {
                holder.doneButton.setVisibility(View.VISIBLE);
            }
        } else {

            holder.startMarker.setListener(holder);
            holder.endMarker.setListener(holder);

            holder.editLayout.setVisibility(View.GONE);
            holder.recordButton.setVisibility(View.VISIBLE);

            // Restores adjustment-layout visibility and params saved on the item, so a recycled
            // row shows the same state it had before.
            if (holder.music.end_micro_modify_show) {
                holder.endModifyLayout.setVisibility(View.VISIBLE);
                if (holder.music.end_micro_modify_layoutParams != null) {
                    holder.endModifyLayout.setLayoutParams(holder.music.end_micro_modify_layoutParams);
                }
            } else {
                holder.endModifyLayout.setVisibility(View.GONE);
            }


            if (holder.music.start_micro_modify_show) {
                holder.startModifyLayout.setVisibility(View.VISIBLE);
                if (holder.music.start_micro_modify_layoutParams != null) {
                    holder.startModifyLayout.setLayoutParams(holder.music.start_micro_modify_layoutParams);
                }
            } else {
                holder.startModifyLayout.setVisibility(View.GONE);
            }
        }

        // Moves the item one place down; the range change then rebinds the two affected rows so
        // their up and down buttons fit their new positions.
        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != getItemCount() - 1) {
                    edited = false;
                    moveItem(holder.getAdapterPosition(), holder.getAdapterPosition() + 1);
                    notifyItemRangeChanged(holder.getAdapterPosition() - 1, 2);
                    StatisticsUtil.onEvent(KGRingApplication
                                    .getMyApplication().getApplication(),
                            "V410_merge_edit_order_click");
                }
            }
        });


        // Moves the item one place up and rebinds the two affected rows.
        holder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (holder.getAdapterPosition() != 0) {
                    edited = false;
                    moveItem(holder.getAdapterPosition(), holder.getAdapterPosition() - 1);
                    notifyItemRangeChanged(holder.getAdapterPosition(), 2);
                    StatisticsUtil.onEvent(KGRingApplication
                                    .getMyApplication().getApplication(),
                            "V410_merge_edit_order_click");
                }
            }
        });


        // Removes the item at the position given when this row was bound, then rebinds all
        // following rows so their positions and buttons are recomputed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (musicList != null &&
                            musicList.size() > 0) {
                        edited = false;
                        musicList.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position,
                                musicList.size() - position);
                        StatisticsUtil.onEvent(KGRingApplication
                                        .getMyApplication().getApplication(),
                                "V410_merge_edit_delete_click");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Moves the start earlier by the view's conversion of 500 ms, floors it at the left
        // margin, then stops any auto-play and replays from the new start.
        holder.startSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.canSubStart()) {
                    edited = false;
                    if (holder.music.mStartPos - holder.waveformView.leftMargin >= 0) {
                        holder.music.mStartPos = holder.music.mStartPos - holder.waveformView.secondsToPixels(500);
                        if (holder.music.mStartPos - holder.waveformView.leftMargin < 0) {
                            holder.music.mStartPos = holder.waveformView.leftMargin;
                        }

                        if(isAutoPlay) {
                            isAutoPlay = false;
                            stopPlayback();
                        }

                        holder.centerOnStart();
                        holder.waveformView.setPlayback(-1);
                        holder.prepareSeek(holder.music.mStartPos);
                        playFile(holder.music.fileUrl, holder.music);
                        holder.updatePlayIcon();
                    }

                    StatisticsUtil.onEvent(KGRingApplication
                                    .getMyApplication().getApplication(),
                            "V410_merge_single_adjust_click");
                }
            }
        });

        // Moves the start later by the view's conversion of 500 ms; if that lands within 7 dp of
        // the end, start snaps to end, which empties the selection and hides the end marker.
        holder.startAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!holder.isEmptySelection()) {
                    edited = false;
                    if (holder.music.mStartPos < holder.music.mEndPos) {
                        holder.music.mStartPos = holder.music.mStartPos + holder.waveformView.secondsToPixels(500);

                        if (holder.music.mStartPos > holder.music.mEndPos - ToolUtils.dip2px(KGRingApplication.getMyApplication().getApplication(), 7)) {
                            holder.music.mStartPos = holder.music.mEndPos;
                        }
                        holder.centerOnStart();

                        if(isAutoPlay) {
                            isAutoPlay = false;
                            stopPlayback();
                        }

                        holder.waveformView.setPlayback(-1);
                        holder.prepareSeek(holder.music.mStartPos);
                        playFile(holder.music.fileUrl, holder.music);
                        holder.updatePlayIcon();
                    }

                    StatisticsUtil.onEvent(KGRingApplication
                                    .getMyApplication().getApplication(),
                            "V410_merge_single_adjust_click");
                }
            }
        });


        // Moves the end earlier by the view's conversion of 500 ms, not past the start, then plays
        // the last three seconds of the selection.
        holder.endSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!holder.isEmptySelection()) {
                    edited = false;
                    if (holder.music.mEndPos > holder.music.mStartPos) {
                        holder.music.mEndPos = holder.music.mEndPos - holder.waveformView.secondsToPixels(500);
                        if (holder.music.mEndPos <= holder.music.mStartPos) {
                            holder.music.mEndPos = holder.music.mStartPos;
                        }
                        holder.centerOnEnd();

                        holder.playLastSeconds();
                    }
                    StatisticsUtil.onEvent(KGRingApplication
                                    .getMyApplication().getApplication(),
                            "V410_merge_single_adjust_click");
                }
            }
        });


        // Moves the end later by the view's conversion of 500 ms, capped at leftMargin plus the
        // frame count, then plays the last three seconds.
        holder.endAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.canAddEnd()) {
                    edited = false;
                    if (holder.music.mEndPos - holder.waveformView.leftMargin <= holder.waveformView.getFrameCount()) {
                        holder.music.mEndPos = holder.music.mEndPos + holder.waveformView.secondsToPixels(500);

                        if (holder.music.mEndPos - holder.waveformView.leftMargin >= holder.waveformView.getFrameCount()) {
                            holder.music.mEndPos = holder.waveformView.leftMargin + holder.waveformView.getFrameCount();
                        }
                        holder.centerOnEnd();
                        holder.playLastSeconds();
                    }
                    StatisticsUtil.onEvent(KGRingApplication
                                    .getMyApplication().getApplication(),
                            "V410_merge_single_adjust_click");
                }
            }
        });
    }

    /**
     * Delegates to recycleHolder, which only calls the base implementation.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        MusicViewHolder h = (MusicViewHolder) holder;
        recycleHolder(h);
    }

    @Override
    public int getItemCount() {
        return musicList!=null?musicList.size():0;
    }

    public void recycleHolder(MusicViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Stores the listener; nothing else in this class reads it.
     */
    public void setSwipeListener(ItemActionListener swipeListener) {
        this.swipeListener = swipeListener;

    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }


    /**
     * Shifts one item by adjacent swaps so the others keep their order: from 1 to 3 swaps (1,2)
     * then (2,3), and from 3 to 1 swaps (2,3) then (1,2). Equal indices swap nothing but still
     * notify a move.
     */
    void moveItem(int form, int to) {
        if (form < to) {
            for (int i = 0; i < to - form; i++) {
                Collections.swap(musicList, form + i, form + i + 1);
            }
        }
        if (form > to) {
            for (int i = 0; i < form - to; i++) {
                Collections.swap(musicList, form - 1 - i, form - i);
            }
        }
        notifyItemMoved(form, to);
    }

    public void setPlaybackListener(PlaybackCallback callback) {
        this.playbackListener = callback;
    }

    public void setSecondaryHandler(Handler secondaryHandler) {
        this.secondaryHandler = secondaryHandler;
    }


    /**
     * onPlaybackPaused comes from togglePlay pausing, onStop from stopPlayback, and
     * onPlaybackComplete from togglePlay's completion listener or from resetHolder during
     * auto-play.
     */
    public interface PlaybackCallback {

        public void onPlaybackPaused();

        public void onStop();

        public void onPlaybackComplete();


    }

    /**
     * Records the owner, clears every item's flag, then resets and prepares the shared player on
     * the calling thread; if the first attempt throws it retries once without setting the stream
     * type. It then starts, marks the item playing and seeks to mPlayStartMsec, and swallows any
     * failure at that stage. It does nothing while the player is null.
     */
    private synchronized void playFile(String url, MakeMusic music) {
        if (mediaPlayer != null) {
            playingUrl = url;
            playingMusic = music;
            // Clearing all flags before marking this item leaves only it flagged as playing.
            resetPlayingState();
            try {
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
            } catch (Exception e) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepare();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            try {
                mediaPlayer.start();
                music.mIsPlaying = true;
                playingMusic.mIsPlaying = true;

                // Seeking after start is needed because reset discarded the seek made in
                // prepareSeek.
                mediaPlayer.seekTo(music.mPlayStartMsec);

                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(),
                        "V360_playlist");
            } catch (Exception e) {
            }

        }


    }


    /**
     * Posts a marker refresh, stops the player only if it is running this holder's file, then
     * clears the cursor, the item's flag and the pending cut and updates the icon; during
     * auto-play it also reports completion.
     */
    private synchronized void resetHolder(final MusicViewHolder holder, MakeMusic music) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                holder.updateMarkers();
            }
        });
        if (mediaPlayer != null && mediaPlayer.isPlaying() && music.mIsPlaying && holder.audioFile != null && holder.audioFile.getAbsolutePath().equals(playingUrl)) {
            mediaPlayer.stop();
        }
        holder.waveformView.setPlayback(-1);
        music.mIsPlaying = false;
        holder.pendingCut = false;
        holder.updatePlayIcon();

        if (isAutoPlay && holder.audioFile != null && holder.audioFile.getAbsolutePath().equals(playingUrl)) {
            if (playbackListener != null) {
                playbackListener.onPlaybackComplete();
            }
        }

    }


    /**
     * Stops and releases the shared player and nulls it; afterwards playFile does nothing until
     * prepareSeek or togglePlay creates a new player.
     */
    public void releasePlayer() {

        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Acts only while the player is running: stops it, reports onStop and clears every item's
     * playing flag.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (playbackListener != null) {
                playbackListener.onStop();
            }
            resetPlayingState();
        }

    }

    /**
     * Stops the player without notifying the listener or clearing any item flags.
     */
    public void stopIfPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Pauses only if this holder's file is the one running, but clears the item's flag in every
     * case, then redraws and updates the icon.
     */
    public synchronized void pauseHolder(MusicViewHolder holder, MakeMusic music) {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && music.mIsPlaying && holder.audioFile != null && holder.audioFile.getAbsolutePath().equals(playingUrl)) {
            mediaPlayer.pause();
        }
        music.mIsPlaying = false;
        if (holder != null) {
            holder.updateMarkers();
            holder.updatePlayIcon();
        }
    }

    /**
     * Plays or pauses without a holder: any running playback is paused and reported; otherwise the
     * item's range is computed from its own waveform data, and completion is reported straight to
     * the listener.
     */
    public void togglePlay(MakeMusic music) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (playbackListener != null) {
                playbackListener.onPlaybackPaused();
            }
        } else {
            try {
                seekToSelectionStart(music);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public synchronized void onCompletion(MediaPlayer mediaPlayer) {
                        if (playbackListener != null)
                            playbackListener.onPlaybackComplete();
                    }
                });
                playFile(music.fileUrl, music);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Converts the item's positions with its own waveformUtil and leftOffset rather than a view,
     * so it works for items that are not on screen.
     */
    public void seekToSelectionStart(MakeMusic music) {
        try {
            music.mPlayStartMsec = music.waveformUtil.pixelToMillis(music.mStartPos - music.waveformUtil.leftOffset);
            music.mPlayEndMsec = music.waveformUtil.pixelToMillis(music.mEndPos - music.waveformUtil.leftOffset);
            mediaPlayer.seekTo(music.mPlayStartMsec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every item's playing flag and refreshes only the rows that changed, passing the
     * item's hash code as payload.
     */
    void resetPlayingState() {
        for (int i = 0; i < musicList.size(); i++) {
            MakeMusic m = musicList.get(i);
            if (m.mIsPlaying) {
                m.mIsPlaying = false;
                notifyItemChanged(i, m.hashCode());
            }
        }
    }

}
