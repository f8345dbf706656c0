/*
 * Trims an audio file into a ringtone. It loads the source, converting it through the playback
 * service or reshaping tempo and pitch with SoundTouch, and draws a waveform with draggable start
 * and end markers. It previews the selection on a MediaPlayer and cuts it to storage as a saved,
 * shared or applied ringtone. Loading is a chain of numbered messages between the worker and UI
 * handlers, from setupToneGrid through loadSoundFile and onSoundFileLoaded. The selection lives in
 * mStartTime and mEndTime, and updateDisplay rebuilds marker pixels from them, so every marker
 * move must update the times. Lyrics, when found, follow the playhead and can drive a cut.
 */
package com.zaltatro.android.ringtone.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanbetec.ktv.song.entity.SongInfo;
import com.lanbetec.ktv.utils.LyricParser;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.autogc.SaveBundle;
import com.zaltatro.android.ringtone.autogc.SaveBundleHelper;
import com.zaltatro.android.ringtone.autogc.ValueType;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.AboutDialog;
import com.zaltatro.android.ringtone.dialog.PrivacyPolicyDialog;
import com.zaltatro.android.ringtone.dialog.ReadFileDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSaveDialog;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.kgplayback.DualEnginePlayer;
import com.zaltatro.android.ringtone.kgplayback.IConvertListener;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.lyric.SongInfoLoader;
import com.zaltatro.android.ringtone.lyric.maker.LyricMaker;
import com.zaltatro.android.ringtone.lyric.widget.LyricCutDialog;
import com.zaltatro.android.ringtone.model.AutoCatchPeak;
import com.zaltatro.android.ringtone.model.GlobalAppTransData;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SongLyricInfo;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.soundfile.CheapAAC;
import com.zaltatro.android.ringtone.soundfile.CheapMP3;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;
import com.zaltatro.android.ringtone.soundfile.SongMetadataReader;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.CutAndWaveUtil;
import com.zaltatro.android.ringtone.util.DateUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.VideoHelper;
import com.zaltatro.android.ringtone.widget.MarkerView;
import com.zaltatro.android.ringtone.widget.WaveformView;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.framework.lyric.DeskLyricView;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricRenderer;
import com.zaltatro.framework.lyric.LyricView;
import com.surina.soundtouch.SoundTouch;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the lyric cut, marker and waveform listener interfaces so those views report touches
 * and cut results straight to this activity. Fields used here without a declaration, such as
 * waveformView, startMarker, endMarker, uiHandler, audioPath, processedTempPath,
 * convertedTempPath, climaxStartMs and tuneChanged, are inherited from KGMusicMakeBaseActivity.
 */
public class KGMusicMakeActivity extends KGMusicMakeBaseActivity implements LyricCutDialog.OnCutListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * While true, moving the start marker or dragging the selection also shifts the end marker by
     * the same delta, so the selection length is kept. onMarkerDown clears it for an end-marker
     * touch and onMarkerUp sets it again on release. In onMarkerMove the link is honoured only
     * while a fixed-length button is selected.
     */
    private boolean mLinkEndMarker = true;
    /**
     * Selection start in milliseconds from the beginning of the audio, restored by
     * SaveBundleHelper after recreation; -1 means no selection. updateDisplay derives mStartPixel
     * from this value, so this field decides where the start marker is drawn.
     */
    @SaveBundle(tag = "start_time", type = ValueType.INT)
    private int mStartTime = -1;
    /**
     * Selection end in milliseconds, also kept in the saved state. A value of 0 or less makes
     * onSoundFileLoaded choose a selection automatically, so a restored positive value keeps the
     * earlier cut.
     */
    @SaveBundle(tag = "end_time", type = ValueType.INT)
    private int mEndTime = -1;
    /**
     * Formats marker labels as minutes and seconds; mProgressUpdater passes it a millisecond
     * count, e.g. 75000 ms shows as 01:15.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("mm:ss");
    {
        // UTC makes the count format as elapsed time; with the device zone, an offset that is not
        // a whole number of hours would shift the minutes shown.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private String logTag = "KGMusicMakeActivity";
    /**
     * True while preview is meant to be running. startPlayback sets it, pausePlayback and
     * stopPlayback clear it, and updateDisplay only advances the playhead and checks the
     * play-range end while it is set.
     */
    private boolean mIsPlaying = false;
    /**
     * Preview player over mInputFile, created by loadSoundFile and reset and prepared again by
     * every startPlayback call.
     */
    private MediaPlayer mPlayer;
    /**
     * True during a marker or waveform drag; clampScrollTarget leaves mOffsetGoal untouched while
     * it is set.
     */
    private boolean mTouchDragging;
    /**
     * Both fields start at 0xff; updateZoomButtons recenters on the end marker only when
     * mEditStateA is 0.
     */
    private int mEditStateA = 0xff;
    private int mEditStateB = 0xff;
    /**
     * Start-marker pixel last written into the start label by mProgressUpdater; -1 forces the next
     * tick to rewrite the label.
     */
    private int mLastStartLabel;
    /**
     * The same cache for the end label.
     */
    private int mLastEndLabel;
    /**
     * Default save name, built from the text of DateUtil.currentTime with spaces, dashes and
     * colons removed. finishSaveRingtone replaces it with a yyyyMMddHHmmss stamp when the ringtone
     * goes to the database.
     */
    private String mSaveName = DateUtil.currentTime()
            .replace(" ", "")
            .replace("-", "")
            .replace(":", "");
    /**
     * Length of the current input in milliseconds from ToolUtils.getDuration. onAutoCatch accepts
     * a saved climax range only if it ends before this, onCutResult caps the lyric cut end to it,
     * and onLyricCut may overwrite it with a lyric-based length.
     */
    private int mDurationMs;
    // lyric cut
    private SongLyricInfo mLyricInfo;
    /**
     * Dialog for choosing the cut range from lyrics; its dismiss listener clears this field, and
     * onNewIntent dismisses it.
     */
    private LyricCutDialog mLyricDialog;
    /**
     * Used by onLyricCut when mLyricInfo.cutOffsetTime is positive, to re-encode the lyric over
     * the range that starts at that offset.
     */
    private LyricMaker mLyricCutter;
    // end of lyric cut

    int mSongType = 1;
    /**
     * Player handed to the lyric cut dialog; the dialog's dismiss listener stops and releases it.
     */
    DualEnginePlayer mLyricPlayer;

    // lyric display
    private LyricRenderer mLyricController;
    /**
     * View registered with the shared lyric renderer; its lyric data supplies the current sentence
     * shown in lyricTip.
     */
    private LyricView mLyricView;
    /**
     * Set only by fetchLyricInfo once a lyric with at least two lines is attached, and reset by
     * onNewIntent; updateLyricForPosition does nothing while it is false.
     */
    private boolean mHasLyric;
    /**
     * Scaled paging touch slop in pixels; onScroll ignores moves closer than this to the touch
     * start so a tap is not taken for a drag.
     */
    private int mTouchSlop;
    /**
     * True while a waveform drag is moving the whole selection. returnToCaller uses it to restart
     * preview from the new start instead of handling the touch as a tap.
     */
    boolean mSeeking = false;
    // for tone
    private SoundTouch mSoundTouch;

    /**
     * Reads the title resource on the calling thread and builds the dialog inside runOnUiThread,
     * so code running off the UI thread can call it.
     */
    private void showAlertDialog(final CharSequence message) {
        final CharSequence title = getResources().getText(R.string.alert_title_failure);
        // Nothing is posted once the activity is finishing, so no dialog appears over a closing
        // window.
        if (this == null || isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AboutDialog dlg = new AboutDialog(KGMusicMakeActivity.this, message, title, true);
                dlg.show();

            }
        });

    }

    /**
     * Looks up an error string resource and shows it through showAlertDialog.
     */
    private void showErrorResource(int id) {
        CharSequence message = getResources().getText(id);
        showAlertDialog(message);
    }

    /**
     * Records the waveform's measured width for centering markers and resets both scroll values to
     * zero. Because mOffsetGoal and mOffset are equal right after the reset, whether a redraw
     * happens here depends on the preview state or a pending fling distance.
     */
    public void initToneItems() {
        mViewWidth = waveformView.getMeasuredWidth();
        mOffset = 0;
        mOffsetGoal = 0;
        if (mOffsetGoal != mOffset && !mMarkerMoving) {
            updateDisplay();
        } else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingDistance != 0) {
            updateDisplay();
        }
    }

    /**
     * Called before a tone change is applied. Preview is stopped so playback is not running while
     * the processed file is regenerated and reloaded.
     */
    @Override
    public void beforeToneChange() {
        stopPlayback();
    }

    /**
     * Runs SoundTouch tempo and pitch processing in the background. On success it queues worker
     * message 259 with arg1 258, which handleWorkerMessage passes to loadSoundFile to reload the
     * waveform from processedTempPath.
     */
    protected class SoundTouchTask extends AsyncTask<SoundTouchTask.TaskParams, Object, Long> {

        /**
         * Inputs for one run. tempoChange goes to setTempo, pitchChange goes to setPitchSemiTones,
         * and the two paths name the source and the file to write; onToneChanged fills them.
         */
        public final class TaskParams {
            float tempoChange;
            float pitchChange;
            String inputPath;
            String outputPath;
        }

        @Override
        protected Long doInBackground(TaskParams... para) {
            // Only the first parameter set is processed; onToneChanged passes exactly one.
            return processAudio(para[0]);
        }

        /**
         * @param param
         * @return 0 : ok
         * <p>
         * -1: err
         */
        public final long processAudio(TaskParams param) {
            // A new SoundTouch is created for every run and stored in the activity's mSoundTouch
            // field.
            mSoundTouch = new SoundTouch();
            mSoundTouch.setTempo(param.tempoChange);
            mSoundTouch.setPitchSemiTones(param.pitchChange);
            // The time spent in processFile is measured and logged in seconds, e.g. 2500 ms
            // elapsed logs 2.5.
            long startTm = System.currentTimeMillis();
            int ret = mSoundTouch.processFile(param.inputPath, param.outputPath);
            float duration = (System.currentTimeMillis() - startTm) * 0.001f;
            Logger.logDebugTagged("SoundTouch", "process file done, duration = " + duration);
            long result = 0;
            // processFile returns 0 on success. Any other code is reported with SoundTouch's error
            // string and turned into -1 for onPostExecute.
            if (ret != 0) {
                String error = SoundTouch.getErrorString();
                String msg = error;
                StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-变声转换;返回:" + ret + ";错误信息:" + msg);
                result = -1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Long result) {
            onPostExecuteResult(result);
        }

        /**
         * Runs on the UI thread through onPostExecute. A result of -1 logs a stat and shows a
         * failure toast, and the current waveform stays; otherwise the reload is queued.
         */
        protected void onPostExecuteResult(Long result) {
            super.onPostExecute(result);

            if (result == -1) {
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V428_diy_record_tune_convert_error");
                ToolUtils.showToast(getBaseContext(), "音频变声处理失败");
            } else {
                // reload the processed file
                Message msg = new Message();
                msg.what = 259;
                msg.arg1 = 258;
                // Pending 259 messages are removed first, so only the reload of the processed file
                // remains queued.
                workerHandler.removeMessages(259);
                postToWorker(msg);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @SaveBundle fields are restored before initViews. A recreated activity therefore
        // keeps its saved mStartTime and mEndTime, and onSoundFileLoaded skips the automatic
        // selection because mEndTime is already positive.
        super.onCreate(savedInstanceState);
        SaveBundleHelper.restore(this, savedInstanceState);
        // Registers for the EventData posts handled in onEventMainThread; onDestroy unregisters.
        EventHelper.register(this);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @SaveBundle fields, mStartTime and mEndTime, into the outgoing state.
        SaveBundleHelper.saveBundle(this, outState);
    }

    /**
     * Sets up the editor and starts loading. It wires the micro-adjust buttons, clears playback
     * state, reads the intent and switches the layout between recording and song mode. It then
     * reads the source metadata, checks that the file exists and asks for storage permission.
     * Loading proper begins in setupToneGrid, which runs once permission is granted, either here
     * or later in onResume.
     */
    public void initViews() {
        mAudioCutter = new CutAndWaveUtil();
        startMicroSubButton.setOnClickListener(mButtonClickListener);
        startMicroAddButton.setOnClickListener(mButtonClickListener);
        endMicroSubButton.setOnClickListener(mButtonClickListener);
        endMicroAddButton.setOnClickListener(mButtonClickListener);
        // The callback holds the activity only through a weak reference, so the playback service
        // holding the callback does not keep a destroyed activity alive.
        mPlaybackCallback = new PlaybackCallback(this);
        mTempFilePath = null;
        mTempFileUri = null;
        mPlayer = null;
        mIsPlaying = false;
        Intent intent = getIntent();
        if (intent != null) {
            // song_type defaults to 1 when the extra is absent; a value of 2 enables the
            // title-suffix stripping in buildDefaultName.
            mSongType = intent.getIntExtra("song_type", 1);
        }
        // Recording mode shows the tone controls and hides the lyric UI. It also gives the
        // auto-catch button a 10 dp right margin because the lyric button beside it is gone; UI
        // message 517 applies the same margin when no lyric is found.
        if (isFromRingRecord) {
            mSongName = "铃声编辑";
            toneChangeLayout.setVisibility(View.VISIBLE);
            toneBottomLine.setVisibility(View.VISIBLE);
            timeBottomLine.setVisibility(View.GONE);
            lyricCutButton.setVisibility(View.GONE);
            lyricLayout.setVisibility(View.GONE);
            lyricTipLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams autoCatchLp = (LinearLayout.LayoutParams) autoCatchButton.getLayoutParams();
            autoCatchLp.rightMargin = ScreenUtils.dip2px(KGMusicMakeActivity.this, 10.0f);
            autoCatchButton.setLayoutParams(autoCatchLp);
        } else {
            // In song mode the title comes from the songName extra, and prepareSource prefers it
            // over the file's metadata.
            mSongName = intent.getStringExtra("songName");
            toneChangeLayout.setVisibility(View.GONE);
            toneBottomLine.setVisibility(View.GONE);
            timeBottomLine.setVisibility(View.GONE);
        }
        // With no intent data and an empty audioPath there is nothing to load, so setup stops
        // before prepareSource and the permission request.
        if (intent != null) {
            if (intent.getData() == null && TextUtils.isEmpty(audioPath)) {
                return;
            }
        }
        mSoundFile = null;
        mMarkerMoving = false;
        mManufacturer = Build.MANUFACTURER;
        try {
            // prepareSource sits inside the try, so a failure while reading metadata is only
            // logged and the existence check below still runs.
            mTouchSlop = ViewConfiguration.get(KGMusicMakeActivity.this).getScaledPagingTouchSlop();
            prepareSource();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoading();
        // A source file that does not exist is reported with its path and the intent data, and the
        // user gets an alert. The method returns before requesting permission, so no load starts.
        if (!StoragePaths.isFileExist(audioPath)) {
            // 未解析到文件警告
            String dataString = "";
            if (getIntent() != null)
                dataString = getIntent().getDataString();
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_diy_file_not_exist_error", "init");
            StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-初始化init-文件为空" + ";path:" + audioPath + ";intentData:" + dataString);
            showAlertDialog("啊哦，文件已删除，请选择其他文件");
            return;
        }
        try {
            // There are three callbacks. On grant the load starts through setupToneGrid, the first
            // button finishes the activity, and the second sets mPendingPermission so onResume
            // checks again when the user returns.
            RuntimePermissionHelper.requestStoragePermission(this, new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               setupToneGrid();
                                                           }
                                                       }, new View.OnClickListener() {

                                                           @Override
                                                           public void onClick(View v) {
                                                               finish();
                                                           }
                                                       }, new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               mPendingPermission = true;
                                                           }
                                                       }

            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the first loading step from mExtension, which includes the leading dot. Formats in
     * the first list go to conversion (message 261), formats in the second list are refused with
     * an error dialog, and all others load directly (259). arg1 256 marks the original file,
     * because loadSoundFile and startProcess treat any value other than 257 or 258 as audioPath.
     * For example, ".ogg" posts 261, which runs startProcess(256) and converts through the
     * playback service.
     */
    public void setupToneGrid() {
        Message msg = new Message();
        // endsWith is case-sensitive, so ".OGG" takes the direct-load branch; loadSoundFile then
        // falls back to conversion if the player or decoder fails.
        if (mExtension.endsWith(".wma") || mExtension.endsWith(".amr") || mExtension.endsWith(".aac") || mExtension.endsWith(".ogg") || mExtension.endsWith(".m4r") || mExtension.endsWith(".mp2")) {
            // needs conversion first
            msg.what = 261;
        } else if (mExtension.endsWith(".wv") || mExtension.endsWith(".ac3") || mExtension.endsWith(".mmf")) {
            // These formats are refused before any work; sendError shows the message through UI
            // message 514.
            Exception e = new Exception("对不起,暂不支持" + mExtension + "格式的音频进行编辑,请重新选择");
            sendError(e);
            return;
        } else {
            msg.what = 259;
        }
        msg.arg1 = 256;
        postToWorker(msg);
    }

    /**
     * Receives conversion progress and results from the playback service; startProcess registers
     * it through PlaybackServiceUtil.sendStatEvent.
     */
    private PlaybackCallback mPlaybackCallback;

    /**
     * Tears down in an order that keeps callbacks from reaching a dead activity. The event bus
     * goes first, then the player and the view listeners, and only then are the temp file, cutter,
     * dialog, lyric view and playback service released.
     */
    @Override
    protected void onDestroy() {
        Logger.logDebugTagged("Ringdroid", "EditActivity OnDestroy");
        EventHelper.unregister(this);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        // Listeners are cleared so later touch or draw callbacks from these views no longer call
        // into this activity.
        if (waveformView != null) waveformView.setListener(null);
        if (startMarker != null) startMarker.setListener(null);
        if (endMarker != null) endMarker.setListener(null);
        mPlayer = null;
        // The temp file and its content-resolver entry are removed together; a SecurityException
        // from either is ignored so teardown continues.
        if (mTempFilePath != null) {
            try {
                File tempFile = new File(mTempFilePath);
                tempFile.delete();
                getContentResolver().delete(mTempFileUri, null, null);
            } catch (SecurityException ignored) {
            }
        }
        if (mAudioCutter != null) {
            mAudioCutter.release();
        }
        if (mRingTypeDialog != null && mRingTypeDialog.isShowing()) {
            mRingTypeDialog.dismiss();
        }
        // The renderer is a shared instance, so the view is removed explicitly; otherwise it would
        // stay registered after this activity is gone.
        if (mLyricController != null && mLyricView != null) {
            mLyricController.removeLyricView(mLyricView);
        }
        PlaybackServiceUtil.stopService();
        super.onDestroy();
    }

    /**
     * Space toggles preview from the start marker, since startPlayback pauses when already
     * playing. Back asks before leaving through showGiveUpDialog instead of finishing. Both
     * consume the event; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            startPlayback(mStartPixel);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            showGiveUpDialog(false);
        } else {
            return super.onKeyDown(keyCode, msg);
        }

        return true;
    }

    /**
     * ***********
     * waveform
     * **********
     */
    private CheapSoundFile mSoundFile;
    /**
     * Set true when loading or conversion starts. At the end of loadSoundFile a false value
     * finishes the activity instead of posting the decoded waveform.
     */
    private boolean mSoundLoadPending;
    /**
     * The file that is played, decoded and cut. It changes between audioPath, convertedTempPath
     * and processedTempPath as conversion or tone processing completes.
     */
    private File mInputFile;
    /**
     * Measured waveform width in pixels, used to center markers and to keep the end micro layout
     * on screen.
     */
    private int mViewWidth;
    private String mSongName;
    private String mTitle;
    private String mArtist;
    /**
     * Extension with its leading dot, e.g. ".mp3". It picks the loading path in setupToneGrid and
     * becomes the output file's extension in saveRingtone.
     */
    private String mExtension;
    private ReadFileDialog mProgressDialog;
    /**
     * Ringtone built by the last save. applyRingType reuses it instead of cutting again while
     * tuneChanged is set.
     */
    private Ringtone mRingtone;
    private String mTempFilePath;
    private Uri mTempFileUri;
    /**
     * Set while a marker is moved with keys; cleared on key up or focus.
     */
    private boolean mMarkerMoving;
    /**
     * Set when the user defers the storage permission prompt. onResume then either loads, if
     * permission was granted in the meantime, or shows an explanation whose button finishes the
     * activity.
     */
    boolean mPendingPermission = false;
    /**
     * Start marker x in waveform-view coordinates, including waveformView.mLeftOffsetPix.
     * Subtracting that offset gives the audio pixel passed to pixelsToMillisecs.
     */
    private int mStartPixel;
    /**
     * End marker x in the same coordinates; updateDisplay rebuilds both marker pixels from
     * mStartTime and mEndTime.
     */
    private int mEndPixel;
    /**
     * Right edge of the audio in pixels, without the left offset, taken from
     * waveformView.maxPos(). clampOffset keeps markers between mLeftOffsetPix and mMaxFrame +
     * mLeftOffsetPix.
     */
    private int mMaxFrame;
    /**
     * Horizontal scroll of the waveform. It is subtracted when marker margins are computed and
     * added to a tap's x to find the tapped audio pixel.
     */
    private int mOffset;
    /**
     * Scroll target, kept between 0 and mMaxFrame - mViewWidth/2 by clampScrollTarget.
     */
    private int mOffsetGoal;
    /**
     * Pending fling distance. It is reset on load and at touch start, and a nonzero value makes
     * initToneItems redraw.
     */
    private int mFlingDistance;
    /**
     * Preview start and end in milliseconds; updateDisplay stops playback once the position
     * reaches mPlayEndFrame.
     */
    private int mPlayStartFrame;
    /**
     * Added to MediaPlayer.getCurrentPosition in updateDisplay and subtracted before seekTo in
     * returnToCaller, which keeps player time and audio time in one base.
     */
    private int mPlayStartOffset;
    private int mPlayEndFrame;
    /**
     * x of the touch that started a start-marker or waveform drag; returnToCaller also uses it as
     * the tap position.
     */
    private float mTouchStartX;
    /**
     * Values captured at touch start. Drags add the finger's total delta to these instead of to
     * the current values, so repeated move events do not add up.
     */
    private int mOffsetAtTouch;
    private int mStartPixelAtTouch;
    private int mEndPixelAtTouch;
    /**
     * x where an end-marker drag started.
     */
    private float mEndTouchStartX;
    public RingtoneSetDialog mRingTypeDialog;
    /**
     * Touch-down time; returnToCaller treats a release within 300 ms as a tap.
     */
    private long mTouchDownTime;
    /**
     * Chosen ring type, compared with the RingtoneSetDialog TYPE_ constants.
     */
    int mRingType;

    String mManufacturer;
    /**
     * Created in initViews. It builds fallback waveforms in loadSoundFile, cuts the saved file in
     * saveRingtone and is released in onDestroy.
     */
    CutAndWaveUtil mAudioCutter;
    /**
     * Transfer data for a song opened with formKgPath, loaded in loadLyricInfo. It supplies the
     * lyric key and hash, and the mix id, hash and singer stored with the saved ringtone.
     */
    GlobalAppTransData mKgTransData;

    @Override
    public void onMarkerDrawn() {
    }

    /**
     * Captures both marker positions for the drag, clears the auto-catch flag and hides both
     * micro-adjust layouts. A touch on the end marker also clears mLinkEndMarker until release.
     */
    @Override
    public void onMarkerDown(MarkerView marker, float x) {
        mTouchDragging = true;
        mStartPixelAtTouch = mStartPixel;
        mEndPixelAtTouch = mEndPixel;
        autoCatch = false;
        startMicroModifyLayout.setVisibility(View.GONE);
        endMicroModifyLayout.setVisibility(View.GONE);
        if (marker == startMarker) {
            mTouchStartX = x;
            startText.setVisibility(View.VISIBLE);
            StatisticsUtil.onEvent(this, "V372_diy_edit_starttime_click");
        } else {
            mLinkEndMarker = false;
            mEndTouchStartX = x;
            stopText.setVisibility(View.VISIBLE);
            StatisticsUtil.onEvent(this, "V372_diy_edit_endtime_click");
        }
    }

    /**
     * For the start marker, x is clamped to the waveform's left edge and the total delta since
     * touch-down is added to the captured start. With the link on and a fixed-length button
     * selected, the end moves by the same delta. For example, start 100 px and end 300 px dragged
     * by +50 become 150 and 350. When the end reaches the audio end, the fixed-length buttons are
     * deselected because that length no longer fits.
     */
    @Override
    public void onMarkerMove(MarkerView marker, float x) {
        if (marker == startMarker) {
            Logger.logDebugTagged("markerTouchMove", "x=" + x + ";mTouchMarkStart=" + mTouchStartX + ";mWaveformView.mLeftOffsetPix=" + waveformView.mLeftOffsetPix);

            if (x < waveformView.mLeftOffsetPix) {
                x = waveformView.mLeftOffsetPix;
            }

            float delta = x - mTouchStartX;
            startText.setVisibility(View.VISIBLE);
            mStartPixel = clampOffset((int) (mStartPixelAtTouch + delta));
            if (mLinkEndMarker && (fiveSecondButton.isSelected() || fortyEightSecondButton.isSelected())) {
                mEndPixel = clampOffset((int) (delta + mEndPixelAtTouch));
                // Times are recomputed from the pixels because updateDisplay redraws from
                // mStartTime and mEndTime; updating only the pixels would snap the markers back.
                mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
                if (waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix) >= getMaxFrames()) {
                    fiveSecondButton.setSelected(false);
                    fortyEightSecondButton.setSelected(false);
                    resetTimeButtons();
                }
            }

            mStartTime = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
            // The lyric line shown follows whichever marker is being dragged.
            updateLyricForPosition(mStartTime);
        } else {
            float delta = x - mEndTouchStartX;
            stopText.setVisibility(View.VISIBLE);
            mEndPixel = clampOffset((int) (delta + mEndPixelAtTouch));
            mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
            updateLyricForPosition(mEndTime);
        }

        // The end may not pass the start. The time is copied along with the pixel because
        // updateDisplay rebuilds mEndPixel from mEndTime.
        if (mEndPixel < mStartPixel) {
            mEndPixel = mStartPixel;
            mEndTime = mStartTime;
        }
        updateDisplay();
    }

    /**
     * On release tuneChanged is cleared, so the next save or set-ringtone cuts the audio again
     * instead of reusing the last saved file.
     */
    @Override
    public void onMarkerUp(MarkerView marker, float x) {
        mTouchDragging = false;
        tuneChanged = false;
        int leftmargin;
        RelativeLayout.LayoutParams relayAustModifyLayoutParams;
        // Releasing the start marker recenters on it, clears the mode buttons, restarts preview
        // from the new start and shows the start micro layout under the marker.
        if (marker == startMarker) {
            startText.setVisibility(View.INVISIBLE);
            centerOnStartMarker();
            lyricCutButton.setSelected(false);
            autoCatchButton.setSelected(false);
            resetTimeButtons();
            stopPlayback();
            endMicroModifyLayout.setVisibility(View.GONE);
            // The end layout is hidden on the line just above, so this branch runs on every
            // start-marker release.
            if (endMicroModifyLayout.getVisibility() != View.VISIBLE) {
                startMicroModifyLayout.setVisibility(View.VISIBLE);
                // The layout is centered on the marker but kept off the left edge. A marker center
                // at 40 px with a 120 px layout (half 60) gives margin 0, while a center at 300 px
                // gives 240.
                int realLeftMargin = startMarker.getLeft() + startMarker.getWidth() / 2;
                int halfWidth = startMicroModifyLayout.getWidth() / 2;
                if (realLeftMargin >= halfWidth) {
                    realLeftMargin = realLeftMargin - halfWidth;
                } else {
                    realLeftMargin = 0;
                }
                leftmargin = realLeftMargin;
                relayAustModifyLayoutParams = (RelativeLayout.LayoutParams) startMicroModifyLayout.getLayoutParams();
                relayAustModifyLayoutParams.leftMargin = leftmargin;
                startMicroModifyLayout.setLayoutParams(relayAustModifyLayoutParams);
            }
            startPlayback(mStartPixel);
            updatePlayButton();
            StatisticsUtil.onEvent(this, "V372_diy_edit_starttime_slide");
        } else {
            stopText.setVisibility(View.INVISIBLE);
            setSelectionFlags(true);
            centerOnEndMarker();
            mLinkEndMarker = true;
            stopPlayback();

            startMicroModifyLayout.setVisibility(View.GONE);
            if (endMicroModifyLayout.getVisibility() != View.VISIBLE) {
                endMicroModifyLayout.setVisibility(View.VISIBLE);
                int realLeftMargin = endMarker.getLeft() + endMarker.getWidth() / 2;
                int halfWidth = endMicroModifyLayout.getWidth() / 2;
                // The layout is centered on the marker unless the room on its right is no more
                // than the layout width; then it is pinned to the right edge. With mViewWidth
                // 1080, center 1000 and width 200, 80 <= 200 gives margin 880.
                if (mViewWidth - realLeftMargin <= endMicroModifyLayout.getWidth()) {
                    realLeftMargin = mViewWidth - endMicroModifyLayout.getWidth();
                } else {
                    realLeftMargin = realLeftMargin - halfWidth;
                }
                leftmargin = realLeftMargin;
                relayAustModifyLayoutParams = (RelativeLayout.LayoutParams) endMicroModifyLayout.getLayoutParams();
                relayAustModifyLayoutParams.leftMargin = leftmargin;
                endMicroModifyLayout.setLayoutParams(relayAustModifyLayoutParams);
            }
            refreshPlaybackEnd();
            StatisticsUtil.onEvent(this, "V372_diy_edit_endtime_slide");
        }
    }


    /**
     * A key move of the start marker shifts the whole selection by the distance the start actually
     * moved after clamping, so the end stops at the left edge too. With start 10 px, delta 20 and
     * left offset 0, the start clamps to 0 and the end moves by 10. A collapsed selection moved by
     * its end marker moves both markers together.
     */
    @Override
    public void onMarkerLeftKey(MarkerView marker, int delta) {
        mMarkerMoving = true;
        if (marker == startMarker) {
            final int oldOffset = mStartPixel;
            mStartPixel = clampOffset(mStartPixel - delta);
            mEndPixel = clampOffset(mEndPixel - (oldOffset - mStartPixel));
        }

        if (marker == endMarker) {
            if (mEndPixel == mStartPixel) {
                mStartPixel = clampOffset(mStartPixel - delta);
                mEndPixel = mStartPixel;
            } else {
                mEndPixel = clampOffset(mEndPixel - delta);
            }
        }
        // Times are refreshed from the pixels because updateDisplay draws from the times.
        mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
        mStartTime = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
        updateDisplay();
    }

    /**
     * Right moves cap each marker at mMaxFrame; the start marker carries the end along by the
     * distance it actually moved.
     */
    @Override
    public void onMarkerRightKey(MarkerView marker, int delta) {
        mMarkerMoving = true;
        if (marker == startMarker) {
            final int oldOffset = mStartPixel;
            mStartPixel += delta;
            if (mStartPixel > mMaxFrame) {
                mStartPixel = mMaxFrame;
            }
            mEndPixel = mEndPixel + (mStartPixel - oldOffset);
            if (mEndPixel > mMaxFrame) {
                mEndPixel = mMaxFrame;
            }
        }

        if (marker == endMarker) {
            mEndPixel += delta;
            if (mEndPixel > mMaxFrame) {
                mEndPixel = mMaxFrame;
            }
        }
        mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
        mStartTime = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
        updateDisplay();
    }

    @Override
    public void onMarkerCenterKey(MarkerView marker) {
    }

    /**
     * Ends a key-driven move and redraws.
     */
    @Override
    public void onMarkerKeyUp() {
        mMarkerMoving = false;
        updateDisplay();
    }

    /**
     * Implementation of WaveformListener -
     * called from the WaveformView as it's being touched
     */


    @Override
    public void onScrollStart(float x) {
        // Snapshot of scroll, marker positions and touch time taken when a waveform touch begins;
        // onScroll and returnToCaller measure from these.
        mTouchDragging = true;
        mTouchStartX = x;
        mOffsetAtTouch = mOffset;
        mFlingDistance = 0;
        mTouchDownTime = System.currentTimeMillis();
        mStartPixelAtTouch = mStartPixel;
        mEndPixelAtTouch = mEndPixel;
    }

    /**
     * Moves the whole selection only for touches strictly between the two markers that have
     * travelled more than the touch slop. Any other move clears mSeeking and does nothing, so a
     * slight wobble during a tap still counts as a tap.
     */
    @Override
    public void onScroll(float x) {
        if (x <= mStartPixel || x >= mEndPixel || Math.abs(x - mTouchStartX) <= mTouchSlop) {
            mSeeking = false;
            return;
        }

        // Preview is stopped and the captured start and end are shifted by the same delta; when
        // the end reaches the audio end, the fixed-length buttons are deselected.
        if (x < waveformView.mLeftOffsetPix) {
            x = waveformView.mLeftOffsetPix;
        }
        mSeeking = true;
        stopPlayback();
        float delta = x - mTouchStartX;
        startText.setVisibility(View.VISIBLE);
        mStartPixel = clampOffset((int) (mStartPixelAtTouch + delta));
        if (mLinkEndMarker) {
            mEndPixel = clampOffset((int) (delta + mEndPixelAtTouch));
            mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
            if (waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix) >= getMaxFrames()) {
                fiveSecondButton.setSelected(false);
                fortyEightSecondButton.setSelected(false);
                resetTimeButtons();
            }
        }
        mStartTime = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
        updateLyricForPosition(mStartTime);
        updateDisplay();
    }

    /**
     * Handles the end of a waveform touch; a touch that began left of the waveform content is
     * ignored. After a selection drag, preview restarts from the new start. A release within 300
     * ms counts as a tap. While previewing, a tap inside the play range seeks there and a tap
     * outside it stops; while idle, preview starts at the tapped pixel. Longer touches without a
     * drag do nothing.
     */
    @Override
    public void returnToCaller() {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        if (mTouchStartX < waveformView.mLeftOffsetPix) {
            return;
        }
        if (System.currentTimeMillis() - mTouchDownTime < 300 || mSeeking) {
            if (mSeeking) {
                startText.setVisibility(View.INVISIBLE);
                waveformView.setPlayback(-1);
                startPlayback(mStartPixel);
                mSeeking = false;
                StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V425_diy_cut_whole_cut_section_slide", "裁剪");
            } else {
                if (mIsPlaying) {
                    // The tapped audio position adds the scroll offset and removes the left
                    // offset. A touch at x 500 with mOffset 0 and mLeftOffsetPix 20 reads audio
                    // pixel 480.
                    int seekFrame = waveformView.pixelsToMillisecs((int) (mTouchStartX + mOffset - waveformView.mLeftOffsetPix));
                    // in play range
                    if (seekFrame >= mPlayStartFrame && seekFrame < mPlayEndFrame) {
                        mPlayer.seekTo(seekFrame - mPlayStartOffset);
                    } else {
                        stopPlayback();
                    }
                } else {
                    // The playhead is cleared first because startPlayback prefers a positive
                    // waveformView.getPlayback() over the pixel it is given.
                    waveformView.setPlayback(-1);
                    startPlayback((int) (mTouchStartX + mOffset));
                }
            }
        }


    }

    /**
     * Keyboard focus on a marker sets the scroll goal toward it; the redraw is posted 100 ms later
     * on the UI handler.
     */
    @Override
    public void onMarkerFocus(MarkerView marker) {
        mMarkerMoving = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() { updateDisplay(); }
        }, 100);
    }

    /**
     * Binds the waveform and marker views and registers this activity as their listener. The
     * markers are made focusable so key events reach onMarkerLeftKey and onMarkerRightKey.
     * mMaxFrame and the label caches are reset here; UI message 515 calls onSoundFileLoaded right
     * after, which sets mMaxFrame from the loaded file.
     */
    private void initMarkers() {
        updatePlayButton();
        if (waveformView == null) {
            waveformView = (WaveformView) findViewById(R.id.waveform);
        }
        waveformView.setListener(this);
        mMaxFrame = 0;
        mLastStartLabel = -1;
        mLastEndLabel = -1;
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        endMarker = (MarkerView) findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);

        updateDisplay();
    }

    /**
     * Reads the source file's extension, title and artist, then starts the lyric lookup.
     */
    private void prepareSource() {
        // Picks the input file and extension, sets the title and button text, and queues the lyric
        // lookup before any audio is loaded.
        mInputFile = new File(audioPath);
        mExtension = getFileExtension(audioPath);
        // A song handed over with formKgPath carries its own extension, which replaces the one
        // from the file name. ringtoneType 0, 1 or 2 picks the set-ringtone button text and logs
        // which type was requested.
        if (!TextUtils.isEmpty(formKgPath) && !TextUtils.isEmpty(extension)) {
            mExtension = extension;
            String buttonText = "设铃声";
            if (ringtoneType == 0) {
                buttonText = "设为来电铃声";
                StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V425_diy_cut_from_kugou_set_ring", "设为来电");
            } else if (ringtoneType == 1) {
                buttonText = "设为通知铃声";
                StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V425_diy_cut_from_kugou_set_ring", "设为通知");
            } else if (ringtoneType == 2) {
                buttonText = "设为系统闹铃";
                StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V425_diy_cut_from_kugou_set_ring", "设为闹钟");
            }
            setRingButton.setText(buttonText);
        }

        // Title priority: mSongName from the intent, then formKgName for a handed-over song, then
        // the file's metadata title.
        SongMetadataReader metadataReader = new SongMetadataReader(KGMusicMakeActivity.this, audioPath, true);
        if (mSongName != null) {
            mTitle = mSongName;
        } else if (!TextUtils.isEmpty(formKgPath) && !TextUtils.isEmpty(extension) && !TextUtils.isEmpty(formKgName)) {
            mTitle = formKgName;
        } else {
            mTitle = metadataReader.mTitle;
        }
        if (!TextUtils.isEmpty(mTitle)) {
            setTitleText(mTitle);
        }
        // The artist comes from the metadata. The lyric lookup is then queued as worker message
        // 260, which runs loadLyricInfo and reportPageStats.
        mArtist = metadataReader.mArtist;
        // fetch lyric
        postEmptyToWorker(260);
    }

    /**
     * Opens the input file for playback and decodes its waveform data.
     */
    private void loadSoundFile(int inputSource) {
        // Prepares the preview player for the chosen input, then decodes a waveform with
        // CheapSoundFile, falling back to mAudioCutter when that result has no frames or no gain.
        // Failures on the original or processed source queue message 261 so the file is converted
        // first. Failures on the converted file (257) become error dialogs, so a file that still
        // fails after conversion ends the chain instead of being converted again.
        mSoundLoadPending = true;
        // Starts the ringCut APM trace; the reportCustom calls below mark where loading failed
        // with distinct codes.
        ApmTracker.getInstance().start(ApmEvent.ringCut, -2L);

        // inputSource selects the input: 258 is the tone-processed temp file, 257 is the converted temp
        // file, and anything else is the original path.
        if (inputSource == 258) {
            // Source 258 reloads the tone-processed file and keeps mExtension. Source 257 switches
            // to the converted file and takes its extension, so a later save writes that format.
            mInputFile = new File(processedTempPath);
        } else if (inputSource == 257) {
            mInputFile = new File(convertedTempPath);
            mExtension = getFileExtension(convertedTempPath);
        } else {
            if (audioPath != null)
                mInputFile = new File(audioPath);
        }

        try {
            // The duration is read before the waveform is built, so onAutoCatch has mDurationMs
            // when it checks the saved climax range.
            mDurationMs = ToolUtils.getDuration(mInputFile.getAbsolutePath());
            // The player is stored only after prepare succeeds; a failure leaves mPlayer as it
            // was.
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(mInputFile.getAbsolutePath());
            player.prepare();
            mPlayer = player;
        } catch (final Exception e) {
            e.printStackTrace();
            // A converted file that still cannot play ends loading with an alert and error reports
            // posted to the UI thread.
            if (inputSource == 257) {
                Runnable errorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("啊哦，无法试听，试试其他歌曲");
                        if (TextUtils.isEmpty(formKgPath)) {
                            StatisticsUtil.reportError(KGMusicMakeActivity.this, "MediaPlayer 出错" + e.getMessage() + "- mExtension:" + mExtension + "- path:" + audioPath);
                        } else {
                            StatisticsUtil.reportError(KGMusicMakeActivity.this, "MediaPlayer 出错 --来自KG" + e.getMessage() + "- mPathExtension:" + extension + "- formKGName:" + formKgName + "- formKGPath:" + formKgPath);
                        }
                    }
                };
                uiHandler.post(errorRunnable);
                StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V403_diy_cut_error", "无法试听");
                ApmReporter.reportCustom(ApmEvent.ringCut, "00", 6, true);

                return;
            } else {
                // fall back to converting the file first
                Message msg = new Message();
                // The original file is sent through conversion instead.
                msg.what = 261;
                msg.arg1 = 256;
                postToWorker(msg);
                return;
            }
        }

        try {
            // CheapSoundFile is given the intent-supplied extension, not mExtension. An exception
            // leaves mSoundFile at its previous value, which is null on the first load, and the
            // check below handles it.
            mSoundFile = CheapSoundFile.create(mInputFile.getAbsolutePath(), null, extension);
        } catch (Exception e) {
        }

        try {
            // No frames, or an MP3 or AAC decode whose maximum gain is 0 or less, would give an
            // empty or flat waveform, so mAudioCutter decodes the file instead.
            if (mSoundFile == null || mSoundFile.getNumFrames() <= 0) {
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_diy_cheap_sound_wave_form_error", "无法生成");
                ApmReporter.reportCustom(ApmEvent.ringCut, "00", 7, true);

                mSoundFile = mAudioCutter.getSoundFile(mInputFile.getAbsolutePath());
            } else {
                if (mSoundFile instanceof CheapMP3) {
                    int maxGain = ((CheapMP3) mSoundFile).getMaxGain();
                    if (maxGain <= 0) {
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_diy_cheap_sound_wave_form_error", "mp3生成异常");
                        ApmReporter.reportCustom(ApmEvent.ringCut, "00", 8, true);

                        mSoundFile = mAudioCutter.getSoundFile(mInputFile.getAbsolutePath());
                    }
                } else if (mSoundFile instanceof CheapAAC) {
                    int maxGain = ((CheapAAC) mSoundFile).getMaxGain();
                    if (maxGain <= 0) {
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_diy_cheap_sound_wave_form_error", "aac生成异常");
                        ApmReporter.reportCustom(ApmEvent.ringCut, "00", 9, true);
                        mSoundFile = mAudioCutter.getSoundFile(mInputFile.getAbsolutePath());
                    }
                }
            }

            // A file detected as m4a whose lowercased name does not contain ".m4a" is refused with
            // an error.
            if (mSoundFile != null && mSoundFile.getNumFrames() > 0) {
                String path = mInputFile.getAbsolutePath();
                String fileType = ToolUtils.getFileType(path);
                if (TextUtils.equals(fileType, ".m4a")) {
                    if (mInputFile.getName().toLowerCase().indexOf(".m4a") < 0) {
                        StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-波形图转换;path:" + mInputFile.getAbsolutePath() + ";错误信息:用户手工修改m4a文件后缀");
                        sendError(new Exception("不支持相关文件类型"));
                        ApmReporter.reportCustom(ApmEvent.ringCut, "00", 4, true);
                        return;
                    }
                }
            } else {
                // When there is still no usable waveform, the message depends on why. A name
                // without a dot, e.g. "song", gets the no-extension text. A decoded file with no
                // frames gets the spectrum text. Otherwise the last name part, e.g. "ape" in
                // "a.ape", is named as unsupported.
                String[] units = mInputFile.getName().toLowerCase().split("\\.");
                String errorHint;
                String errorType;
                if (units.length < 2) {
                    errorHint = getResources().getString(R.string.no_extension_error);
                    errorType = "格式";
                } else if (mSoundFile != null && mSoundFile.getNumFrames() <= 0) {
                    errorHint = "对不起,不能解析音频频谱，请重新选择";
                    errorType = "频谱";
                } else {
                    errorHint = "对不起,暂不支持" + units[units.length - 1] + "格式,请重新选择";
                    errorType = "格式";
                }
                // Only the converted file ends in an error; the original is sent to conversion
                // first.
                if (inputSource == 257) {
                    Exception e2 = new Exception(errorHint);
                    sendError(e2);
                    StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-波形图转换;path:" + mInputFile.getAbsolutePath() + ";错误信息:" + errorType);
                    StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V403_diy_cut_error", errorType);
                    ApmReporter.reportCustom(ApmEvent.ringCut, "00", 1, true);

                } else {
                    Message msg = new Message();
                    msg.what = 261;
                    msg.arg1 = 256;
                    postToWorker(msg);
                }
                return;
            }
        } catch (Exception e) {
            // Exceptions during the fallback decoding follow the same rule: an error for the
            // converted file, conversion otherwise.
            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V428_diy_kgplayer_wave_form_error");
            if (inputSource == 257) {
                StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-波形图转换-播放内核转换异常;path:" + mInputFile.getAbsolutePath() + ";错误信息:" +
                        e.getMessage()
                );
                sendError(e);
                ApmReporter.reportCustom(ApmEvent.ringCut, "00", 3, true);
            } else {
                Message msg = new Message();
                msg.what = 261;
                msg.arg1 = 256;
                postToWorker(msg);
            }
            return;
        }
        // Success hands the waveform to the UI thread as message 515. arg1 258 is passed along so
        // that, after a tone change, the UI side restarts preview through message 513 and
        // onPlaybackPaused.
        if (mSoundLoadPending) {
            if (mSoundFile != null) {
                if (inputSource == 258) {
                    Message msg = new Message();
                    msg.what = 515;
                    msg.arg1 = 258;
                    postToUi(msg);
                } else
                    postEmptyToUi(515);
            } else {
                StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-波形图转换;path:" + mInputFile.getAbsolutePath() + ";错误信息:mSoundFile==null");
                sendError(new Exception("音频文件解析失败"));
                ApmReporter.reportCustom(ApmEvent.ringCut, "00", 2, true);
            }
        } else {
            // When the pending flag has been cleared, the activity finishes instead.
            finish();
        }
    }

    /**
     * When the storage permission was deferred, returning to the activity either starts the load
     * or shows an explanation whose button finishes the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPendingPermission) {
            if (PermissionChecker.hasPermissions(KGMusicMakeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                setupToneGrid();
            } else {
                RuntimePermissionHelper.showMessageDialogWithAction(KGMusicMakeActivity.this, "温馨提醒:\n\n动来电需要使用存储权限\n\n开启权限后动来电才能正常运作", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Wraps the exception in UI message 514, whose handler shows its message in an alert, so
     * worker code can report errors without touching views.
     */
    private void sendError(Exception exception) {
        Message msg = new Message();
        msg.what = 514;
        msg.obj = exception;
        postToUi(msg);
    }

    /**
     * Runs on the UI thread after message 515. It binds the decoded file to the waveform view,
     * resets scroll and label state and, when no selection exists yet, picks one. Songs get the
     * auto-catch selection with its button animation; recordings select the whole file unless an
     * edit is in progress. It then posts 513, keeping arg1 258 so a tone change restarts preview.
     */
    private void onSoundFileLoaded(int inputSource) {
        try {
            if (mSoundFile != null) {
                waveformView.setSoundFile(mSoundFile);
                waveformView.setDensity(getDensity());

            }
            // mMaxFrame depends on the sound file and density set just above, so it is read after
            // them.
            mMaxFrame = waveformView.maxPos();
            mLastStartLabel = -1;
            mLastEndLabel = -1;
            mTouchDragging = false;
            mOffset = 0;
            mOffsetGoal = 0;
            mFlingDistance = 0;
            // An mEndTime above 0 is a selection restored from saved state or kept from an earlier
            // load, and it is left unchanged.
            if (mEndTime <= 0) {
                if (!isFromRingRecord) {
                    onAutoCatch();
                    autoCatchButton.setSelected(true);
                    autoCatchButton.playAnimation();
                    updateLyricForPosition(mStartTime);
                } else {
                    autoCatch = false;
                    if (!isEditing) {
                        // Whole-file selection: the start sits at the left offset and the end at
                        // maxPos plus the offset, with both times converted from those pixels.
                        mStartPixel = waveformView.mLeftOffsetPix;
                        mEndPixel = waveformView.maxPos() + waveformView.mLeftOffsetPix;
                        mStartTime = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
                        mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
                    }
                }
            }
            if (inputSource == 258) {
                Message msg = new Message();
                msg.what = 513;
                msg.arg1 = 258;
                postToUi(msg);
            } else
                postEmptyToUi(513);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the current state. It advances the playhead and lyric while previewing, rebuilds
     * marker pixels from mStartTime and mEndTime, and positions the markers and their labels. It
     * also enables or dims buttons depending on whether the selection is empty and whether either
     * edge can still move. It shares a lock with the synchronized playback methods that call it.
     */
    private synchronized void updateDisplay() {
        if (mIsPlaying && mPlayer != null) {
            // Audio position equals player position plus mPlayStartOffset. Once it reaches
            // mPlayEndFrame, preview stops and the rest is skipped, since stopPlayback posts
            // another updateDisplay.
            int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
            int frames = waveformView.millisecsToPixels(now);
            waveformView.setPlayback(frames + waveformView.mLeftOffsetPix);
            if (now >= mPlayEndFrame) {
                stopPlayback();
                return;
            }
            updateLyricForPosition(now);
        }


        // Update start and end markers
        mStartPixel = waveformView.millisecsToPixels(mStartTime) + waveformView.mLeftOffsetPix;
        // On every call that gets past the playback check, the pixels are rebuilt from the times.
        // Code that moves a marker must therefore set the time as well, or the marker snaps back
        // here.
        mEndPixel = waveformView.millisecsToPixels(mEndTime) + waveformView.mLeftOffsetPix;
        waveformView.setParameters(mStartPixel, mEndPixel, mOffset);
        waveformView.invalidate();
        startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + pixelToSeconds(mStartPixel));
        endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + pixelToSeconds(mEndPixel));
        // Each marker is centered on its pixel in the scrolled view. mStartPixel 400, mOffset 100
        // and a 40 px wide marker give a left margin of 280.
        int startX = mStartPixel - mOffset - startMarker.getWidth() / 2;
        int endX = mEndPixel - mOffset - endMarker.getWidth() / 2;
        RelativeLayout.LayoutParams startMarkerLP = (RelativeLayout.LayoutParams) startMarker.getLayoutParams();
        startMarkerLP.leftMargin = startX;
        startMarker.setLayoutParams(startMarkerLP);
        RelativeLayout.LayoutParams endMarkerLP = (RelativeLayout.LayoutParams) endMarker.getLayoutParams();
        endMarkerLP.leftMargin = endX;
        endMarker.setLayoutParams(endMarkerLP);
        // Both time labels sit 8 dp above the vertical middle of the waveform.
        int waveformViewHeight = waveformView.getMeasuredHeight() / 2;
        int endTextViewBottom = waveformViewHeight + ToolUtils.dip2px(this, 8.0f);
        RelativeLayout.LayoutParams startTextLp = (RelativeLayout.LayoutParams) startText.getLayoutParams();
        startTextLp.bottomMargin = endTextViewBottom;
        startText.setLayoutParams(startTextLp);
        RelativeLayout.LayoutParams endTextLp = (RelativeLayout.LayoutParams) stopText.getLayoutParams();
        endTextLp.bottomMargin = endTextViewBottom;
        stopText.setLayoutParams(endTextLp);
        // A non-empty selection enables the end micro buttons and, when idle, shows the play and
        // set buttons fully opaque. An empty selection dims them unless preview is running.
        if (!isEmptySelection()) {
            if (!mIsPlaying) {
                pauseButton.setAlpha(255);
                setRingButton.setAlpha(1.0f);
            }
            endMicroSubButton.setEnabled(true);
            endMicroAddButton.setEnabled(true);
        } else {
            if (mIsPlaying) {
                pauseButton.setAlpha(255);
                setRingButton.setAlpha(1.0f);
            } else {
                pauseButton.setAlpha(100);
                setRingButton.setAlpha(0.3f);
            }
            endMicroSubButton.setEnabled(false);
            endMicroAddButton.setEnabled(false);
        }

        // The start cannot be nudged left once it is at the left edge, and the end cannot be
        // nudged right once it reaches the audio length.
        if (!canScrollLeft()) {
            startMicroSubButton.setEnabled(false);
        } else {
            startMicroSubButton.setEnabled(true);
        }

        if (!canExtendEnd()) {
            endMicroAddButton.setEnabled(false);
        } else {
            endMicroAddButton.setEnabled(true);
        }
        // The end marker is hidden when it sits on the start, which leaves only the start marker
        // to drag.
        if (isEmptySelection()) {
            endMarker.setVisibility(View.INVISIBLE);
        } else {
            endMarker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True while the start marker is to the right of the waveform's left edge.
     */
    private Boolean canScrollLeft() {
        if (mStartPixel - waveformView.mLeftOffsetPix <= 0) {
            return false;
        }
        return true;
    }

    /**
     * True while the end is before the audio length; a null waveform or any exception during the
     * conversion counts as unable to extend.
     */
    private Boolean canExtendEnd() {
        try {
            if (waveformView == null || waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix) >= getMaxFrames()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Audio length in milliseconds from the waveform width. It is 0 before a sound file is loaded,
     * which makes canExtendEnd false for any non-negative end position.
     */
    private long getMaxFrames() {
        if (mSoundFile != null && waveformView != null)
            return waveformView.pixelsToMillisecs(waveformView.maxPos());
        return 0;
    }

    /**
     * Empty means the end is at or before the start, e.g. both markers at 250 px.
     */
    private Boolean isEmptySelection() {
        if (mEndPixel > mStartPixel) {
            return false;
        }
        return true;
    }

    /**
     * A selected 5 s or 48 s button shows that fixed length; otherwise the label built from the
     * actual times is used.
     */
    private void updateInfoText(SpannableStringBuilder infoString) {
        if (fiveSecondButton.isSelected()) {
            lengthText.setText(buildCutLabel(5.0));
        } else if (fortyEightSecondButton.isSelected()) {
            lengthText.setText(buildCutLabel(48.0));
        } else {
            lengthText.setText(infoString);
        }
    }

    /**
     * Icon changes are posted to the UI handler so this can be called from any thread.
     */
    private void updatePlayButton() {
        if (mIsPlaying) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    pauseButton.setImageResource(R.drawable.ring_pause_make_selecter);
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    pauseButton.setImageResource(R.drawable.ring_play_make_selecter);
                }
            });
        }
    }

    /**
     * Keeps a marker pixel within the audio. With left offset 20 and mMaxFrame 1000, -5 becomes 20
     * and 1100 becomes 1020.
     */
    private int clampOffset(int pixel) {
        if (pixel < waveformView.mLeftOffsetPix) {
            pixel = waveformView.mLeftOffsetPix;
        } else if (pixel > mMaxFrame + waveformView.mLeftOffsetPix) {
            pixel = mMaxFrame + waveformView.mLeftOffsetPix;
        }
        return pixel;
    }

    /**
     * Computes a goal that would center the start marker, but refreshAfterScroll only calls
     * updateDisplay, so the view is redrawn without scrolling.
     */
    private void centerOnStartMarker() {
        refreshAfterScroll(mStartPixel - mViewWidth / 2);
    }

    /**
     * Sets mOffsetGoal to center the start marker, kept in range by clampScrollTarget.
     */
    private void scrollToStartMarker() {
        clampScrollTarget(mStartPixel - mViewWidth / 2);
    }

    private void centerOnEndMarker() {
        refreshAfterScroll(mEndPixel - mViewWidth / 2);
    }

    private void scrollToEndMarker() {
        clampScrollTarget(mEndPixel - mViewWidth / 2);
    }

    private void refreshAfterScroll(int goal) {
        updateDisplay();
    }

    /**
     * Ignored while dragging; otherwise the goal is kept in range. With mMaxFrame 1000 and
     * mViewWidth 800, a goal of 700 becomes 600 and a goal of -50 becomes 0.
     */
    private void clampScrollTarget(int goal) {
        if (!mTouchDragging) {
            mOffsetGoal = goal;
            if (mOffsetGoal + mViewWidth / 2 > mMaxFrame) {
                mOffsetGoal = mMaxFrame - mViewWidth / 2;
            }
            if (mOffsetGoal < 0) {
                mOffsetGoal = 0;
            }
        }
    }

    /**
     * Builds the length label: a prefix that depends on autoCatch, then the absolute value to one
     * decimal inside a colored span, then a seconds suffix. For example, 12.34 shows a colored
     * 12.3.
     */
    private SpannableStringBuilder buildCutLabel(double value) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (autoCatch) {
            builder.append("已智能截曲 ");
        } else {
            builder.append("已截曲 ");
        }
        int start = builder.length();
        builder.append(String.format("%.1f", Math.abs(value)));
        builder.setSpan(new ForegroundColorSpan(0xFF11C379), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" 秒");
        return builder;
    }

    /**
     * Converts a pixel count to seconds rounded to two decimals, by formatting through
     * formatSeconds and parsing back. Negative values give 0, and a null or uninitialized waveform
     * gives 0.
     */
    private double pixelToSeconds(int pixels) {
        double seconds = 0;
        try {
            if (waveformView != null && waveformView.isInitialized()) {
                double rawSeconds = waveformView.pixelsToSeconds(pixels);
                seconds = Double.parseDouble(formatSeconds(Math.abs(rawSeconds < 0 ? 0 : rawSeconds)).replace("", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }

    // Formats seconds with two decimals, rounding the hundredths.
    private String formatSeconds(double time) {
        // For example, 3.456 gives whole 3 and hundredths (int)(45.6 + 0.5) = 46, so "3.46"; 3.05
        // gives hundredths 5, which is padded to "3.05".
        int whole = (int) time;
        int hundredths = (int) (100.0 * (time - whole) + 0.5);
        // Rounding up to 100 carries into the whole seconds, so 2.996 gives "3.00".
        if (hundredths >= 100) {
            whole++;
            hundredths -= 100;
            if (hundredths < 10) {
                hundredths *= 10;
            }
        }
        return hundredths < 10 ? whole + ".0" + hundredths : whole + "." + hundredths;
    }

    /**
     * Pauses without resetting the player, clears the flag and redraws; the next startPlayback
     * resets the player and seeks anyway.
     */
    private synchronized void pausePlayback() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mIsPlaying = false;
        updateDisplay();
        updatePlayButton();
    }

    /**
     * Stops the player and clears the playhead so the next preview starts from a marker or the
     * given pixel. The redraw is posted to the UI handler rather than run inline.
     */
    private synchronized void stopPlayback() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        waveformView.setPlayback(-1);
        mIsPlaying = false;

        uiHandler.post(new Runnable() {
            @Override
            public void run() { updateDisplay(); }
        });
        updatePlayButton();
    }

    /**
     * Toggles preview; when playing it pauses. Otherwise an existing playhead wins over
     * pixRelative as the start. The end depends on where that start lies: before the selection,
     * play up to the start marker; after it, play to the audio end; inside it, play to mEndTime.
     * The player is then reset, prepared again on mInputFile, seeked and started.
     */
    private synchronized void startPlayback(int pixRelative) {
        if (mIsPlaying) {
            pausePlayback();
        } else if (mPlayer != null) {
            try {
                if (waveformView.getPlayback() > 0) {
                    mPlayStartFrame = waveformView.pixelsToMillisecs(waveformView.getPlayback() - waveformView.mLeftOffsetPix);
                    pixRelative = waveformView.getPlayback();
                } else {
                    mPlayStartFrame = waveformView.pixelsToMillisecs(pixRelative - waveformView.mLeftOffsetPix);
                    // A request at the start marker uses mStartTime directly, avoiding a
                    // pixel-to-millisecond round trip, so preview begins exactly where the cut
                    // begins.
                    if (pixRelative == mStartPixel) {
                        mPlayStartFrame = mStartTime;
                    }
                }

                // With the selection at 200–400 px, a start at 100 px plays up to the start
                // marker, a start at 500 px plays to the end of the audio, and a start at 300 px
                // stops at mEndTime.
                if (pixRelative < mStartPixel) {
                    mPlayEndFrame = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
                } else if (pixRelative > mEndPixel) {
                    mPlayEndFrame = waveformView.pixelsToMillisecs(mMaxFrame);
                } else {
                    mPlayEndFrame = mEndTime;
                }
                try {
                    mPlayer.reset();
                    mPlayer.setDataSource(mInputFile.getAbsolutePath());
                    mPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false from onError makes MediaPlayer call the completion listener as
                // well, so an error also ends in stopPlayback and the play state and icon are
                // reset.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public synchronized void onCompletion(MediaPlayer arg0) { stopPlayback(); }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what,
                                           int extra) {
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V428_diy_play_error");
                        StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-音频播放;path:" + mInputFile.getAbsolutePath() + ";错误信息:what-" + what + ";extra-" +
                                extra);
                        ApmReporter.reportCustom(ApmEvent.ringCut, "00", 5, true);
                        return false;
                    }
                });

                // The flag is set before start so the updateDisplay call right after moves the
                // playhead.
                mIsPlaying = true;

                mPlayer.seekTo(mPlayStartFrame);
                mPlayer.start();
                updateDisplay();
                updatePlayButton();
                StatisticsUtil.onEvent(this, "V360_playlist");
            } catch (Exception e) {
                showErrorResource(R.string.play_error);
            }
        }
    }


    /**
     * Handles the four micro-adjust buttons. Each moves one edge by 500 ms worth of pixels, clamps
     * it, updates the matching time, clears the mode buttons and previews. tuneChanged is cleared
     * so the next save cuts again.
     */
    @Override
    public void OnDown(View button) {
        tuneChanged = false;
        switch (button.getId()) {
            case R.id.start_micro_sub_btn:
                if (!canScrollLeft()) return;
                if (mStartPixel - waveformView.mLeftOffsetPix >= 0) {
                    // At 100 px per second, 500 ms is 50 px. A start 30 px right of the left
                    // offset would go past the edge, so it is clamped to the edge, which is time
                    // 0.
                    mStartPixel -= waveformView.millisecsToPixels(500);
                    if (mStartPixel - waveformView.mLeftOffsetPix < 0)
                        mStartPixel = waveformView.mLeftOffsetPix;

                    mStartTime = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
                    setSelectionFlags(true);
                    centerOnStartMarker();
                    stopPlayback();
                    startPlayback(mStartPixel);
                }
                StatisticsUtil.onEvent(this, "V372_diy_edit_resetleft_click");
                break;
            case R.id.start_micro_add_btn:
                if (isEmptySelection()) return;
                if (mStartPixel < mEndPixel) {
                    mStartPixel += waveformView.millisecsToPixels(500);
                    // The start may not come within 7 dp of the end; a step that would is snapped
                    // onto the end, which empties the selection.
                    if (mStartPixel > mEndPixel - ToolUtils.dip2px(getBaseContext(), 7f))
                        mStartPixel = mEndPixel;

                    mStartTime = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
                    setSelectionFlags(true);
                    centerOnStartMarker();
                    stopPlayback();
                    startPlayback(mStartPixel);
                }
                StatisticsUtil.onEvent(this, "V372_diy_edit_resetright_click");
                break;
            case R.id.end_micro_sub_btn:
                if (isEmptySelection()) return;
                if (mEndPixel > mStartPixel) {
                    mEndPixel -= waveformView.millisecsToPixels(500);
                    // The end may not pass the start.
                    if (mEndPixel <= mStartPixel)
                        mEndPixel = mStartPixel;

                    mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
                    setSelectionFlags(true);
                    centerOnEndMarker();
                    stopPlayback();
                    // refreshPlaybackEnd previews the last 3 s so the new end can be heard.
                    refreshPlaybackEnd();
                }
                StatisticsUtil.onEvent(this, "V372_diy_edit_resetleft_click");
                break;
            case R.id.end_micro_add_btn:
                if (!canExtendEnd()) return;
                if (mEndPixel - waveformView.mLeftOffsetPix <= waveformView.maxPos()) {
                    mEndPixel += waveformView.millisecsToPixels(500);
                    // The end may not pass the audio end, maxPos plus the left offset.
                    if (mEndPixel - waveformView.mLeftOffsetPix >= waveformView.maxPos())
                        mEndPixel = waveformView.mLeftOffsetPix + waveformView.maxPos();

                    mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
                    setSelectionFlags(true);
                    centerOnEndMarker();
                    stopPlayback();
                    refreshPlaybackEnd();
                }
                StatisticsUtil.onEvent(this, "V372_diy_edit_resetright_click");
                break;
            default:
                break;
        }
    }

    /**
     * Passing true deselects every mode button (both fixed lengths, auto-catch and lyric cut) and
     * resets the time buttons; false would select all of them.
     */
    private void setSelectionFlags(boolean flag) {
        fiveSecondButton.setSelected(!flag);
        fortyEightSecondButton.setSelected(!flag);
        autoCatchButton.setSelected(!flag);
        lyricCutButton.setSelected(!flag);
        resetTimeButtons();
    }

    /**
     * Redraws when a micro button is released.
     */
    @Override
    public void OnUp(View v) {
        updateDisplay();
    }

    // Builds an unused path in the save directory from the title's letters and digits; null after 100 tries.
    private String buildOutputFilePath(CharSequence title, String extension) {
        // The file name keeps only letters and digits from the title, so "My Song!" becomes
        // "MySong". Each candidate is probed by opening it for reading; if that succeeds the file
        // exists and the next index is tried, e.g. MySong.mp3, then MySong_1.mp3.
        int index = 0;
        File dir = new File(StoragePaths.saveDir);
        // The save directory is created if it does not exist yet.
        dir.mkdirs();
        String name = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                name = name + title.charAt(i);
            }
        }
        String path;
        while (index < 100) {
            if (index > 0) {
                path = dir.getAbsolutePath() + "/" + name + "_" + index + extension;
            } else {
                path = dir.getAbsolutePath() + "/" + name + extension;
            }
            try {
                new RandomAccessFile(new File(path), "r");
                index++;
                continue;
            } catch (Exception e) {
            }
            return path;
        }
        path = null;
        return path;
    }

    /**
     * Checks storage, picks an output path, shows a progress dialog and has mAudioCutter cut
     * mStartTime..mEndTime of mInputFile into that path. Completion runs finishSaveRingtone on the
     * UI handler 200 ms later; errors dismiss the dialog and show an alert.
     */
    private void saveRingtone(CharSequence title, Boolean add_to_db, boolean btn_is_share, boolean btn_is_set, int type) {

        if (!StorageUtils.isExternalStorageMounted()) {
            ToolUtils.showToast(getBaseContext(), getResources().getString(R.string.no_sdcard));
            return;
        }
        if (!StorageUtils.hasEnoughStorage()) {
            ToolUtils.showToast(getBaseContext(), getResources().getString(R.string.no_size));
            return;
        }
        final String outPath = buildOutputFilePath(title, mExtension);
        if (outPath == null) {
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_diy_cut_audio_convert_error", "文件路径生成失败");
            StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-截取铃声-不能生成保存的文件名;title:" + title + ";mExtension:" + mExtension);
            ApmReporter.reportCustom(ApmEvent.ringCut, "00", 10, true);
            showErrorResource(R.string.no_unique_filename);
            return;
        }
        // Whole seconds of the selection, truncated: 12500 ms gives 12.
        int duration = (int) ((mEndTime - mStartTime) / 1000.0);
        final Runnable runSave = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    mProgressDialog.dismiss();
                final File outFile = new File(outPath);
                finishSaveRingtone(title, outPath, outFile, duration, add_to_db, btn_is_share, btn_is_set, type);
            }
        };
        mProgressDialog = new ReadFileDialog(this);
        mProgressDialog.setCancelable(false);
        if (!isFinishing()) {
            if (mProgressDialog != null && !mProgressDialog.isShowing())
                mProgressDialog.show();
        }
        mAudioCutter.cutAudio(mInputFile.getAbsolutePath(), outPath, mStartTime, mEndTime, new CutAndWaveUtil.CutListener() {
            @Override
            public void onComplete() {
                // Removing runSave before posting it again leaves at most one pending save run.
                uiHandler.removeCallbacks(runSave);
                uiHandler.postDelayed(runSave, 200);
            }

            @Override
            public void onError(final int ex) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_diy_cut_audio_convert_error", "裁剪失败");
                        StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-截取铃声-裁剪;in:" + mInputFile.getAbsolutePath() + ";out:" + outPath + ";what" + ex);
                        showAlertDialog("铃声保存失败");
                        ApmReporter.reportCustom(ApmEvent.ringCut, "00", 11, true);
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
                // Progress travels as UI message 123456 with the dialog as obj, and
                // handleUiMessage forwards it to the dialog.
                Message msg = uiHandler.obtainMessage();
                msg.what = 123456;
                msg.obj = mProgressDialog;
                msg.arg1 = progress;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Turns the cut file into a Ringtone record, and deletes and rejects outputs of 512 bytes or
     * less. When adding to the database, it records lyric data, source type and the user's
     * nickname, updates or inserts the row, and logs which action finished the edit. It then fills
     * in source fields and cut times and, for a set-ringtone request, flags the chosen type and
     * applies it before finishAfterSave.
     */
    private void finishSaveRingtone(CharSequence title, String outPath, File outFile, int duration, Boolean add_to_db,
                                    boolean btn_is_share, boolean btn_set_ring, int type) {
        if (outFile.length() <= 512) {
            outFile.delete();
            AboutDialog dlg = new AboutDialog(this,
                    getResources().getString(R.string.too_small_error),
                    getResources().getString(R.string.alert_title_failure), true
            );
            dlg.show();
            return;
        }
        if (add_to_db) {
            // The save name becomes a yyyyMMddHHmmss timestamp of the save moment.
            mSaveName = new java.text.SimpleDateFormat(
                    "yyyyMMddHHmmss").format(Long.valueOf(System
                    .currentTimeMillis()));
            // The length is given in seconds, from the pixel span between the markers through
            // pixelToSeconds.
            mRingtone = ToolUtils.createRingtone(outPath, title, mSaveName,
                    Double.valueOf(pixelToSeconds(mEndPixel - mStartPixel)), mSongType);
            mRingtone.setIsMake(1);
            // Recordings get make type 3 and from-ring type 4; other sources get make type 1.
            if (isFromRingRecord) {
                mRingtone.isMakeType = 3;
                fromRingType = 4;
            } else {
                mRingtone.isMakeType = 1;
            }
            User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
            if (userInfo != null) {
                mRingtone.setDiy_user_nickname(userInfo.getNickname());
            }
            if (mLyricInfo != null) {
                mRingtone.lyric_key = mLyricInfo.krcKey;
                mRingtone.lyric_hash = mLyricInfo.hash;
                mRingtone.lyric_duration = (int) mLyricInfo.duration;
                // Lyric start is the selection start in milliseconds plus the lyric's cut offset.
                // A start of 12.5 s with cutOffsetTime 30000 stores 42500.
                double startTime = waveformView.pixelsToSeconds(mStartPixel - waveformView.mLeftOffsetPix);
                int lyricStartSeconds = (int) (startTime * 1000 + mLyricInfo.cutOffsetTime);
                mRingtone.setCut_offset_time(lyricStartSeconds);
            }
            mRingtone.from_ring_type = fromRingType;
            try {
                // A result of 0 from updateDownloadedRingtone leads to insertMakeRecord; failures
                // are only logged.
                int res = RingtoneDao.updateDownloadedRingtone(this, mRingtone, (int) outFile.length(), 1);
                if (res == 0) {
                    RingtoneDao.insertMakeRecord(this, mRingtone, (int) outFile.length(), 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String tempString = selectedTone != null ? selectedTone.getToneName() : "原声";
            // tuneChanged is set after a database save, so a later share or set-ringtone reuses
            // this file instead of cutting again.
            tuneChanged = true;
            StatisticsUtil.onEventWithValue(this, "V372_diy_edit_save_style", tempString);
            String tag = "";
            // The stat tag prefers set-ringtone, then plain save; a share logs no finish tag here.
            if (btn_set_ring) {
                tag = "设铃声";
            } else if (!btn_is_share) {
                tag = "保存";
            }
            if (!TextUtils.isEmpty(tag)) {
                StatisticsUtil.onEventWithValue(this, "V420_diy_finish", tag);
                if (fromRingType == 3) {
                    StatisticsUtil.onEventWithValue(this, "V420_diy_song_from_kugou_finish", tag);

                } else if (fromRingType == 1) {
                    StatisticsUtil.onEventWithValue(this, "V420_diy_song_from_ring_finish", tag);

                } else if (fromRingType == 2) {
                    StatisticsUtil.onEventWithValue(this, "V420_diy_song_from_local_finish", tag);

                } else if (fromRingType == 0) {
                    StatisticsUtil.onEventWithValue(this, "V420_diy_ring_finish", tag);

                }
                if (fromRingType == 4) {
                    StatisticsUtil.onEventWithValue(this, "V420_diy_record_finish", tag);

                }
            }
        } else {
            // Without the database step the record is still built, so sharing or setting has a
            // Ringtone to work with.
            mRingtone = ToolUtils.createRingtone(outPath, title, mSaveName,
                    Double.valueOf(pixelToSeconds(mEndPixel - mStartPixel)), mSongType);
            mRingtone.setSong(mTitle);
        }
        mRingtone.r = "裁剪页";
        if (!TextUtils.isEmpty(formKgPath)) {
            mRingtone.setFo = "航母设为铃声";
            if (mKgTransData != null) {
                mRingtone.mixId = mKgTransData.MixId + "";
                mRingtone.kg_hash = mKgTransData.Musichash + "";
                mRingtone.setSinger(mKgTransData.Singer);
            }
        } else if (fromRingType == 4) {
            mRingtone.setFo = "独立端录制铃声";
        }

        mRingtone.mStartTimePos = mStartTime + "";
        mRingtone.mEndTimePos = mEndTime + "";
        // Each of the four type flags is set only when type matches it; the ringtone is saved as
        // the last one and applied right away.
        if (btn_set_ring) {
            if (type == RingtoneSetDialog.TYPE_CALL) {
                mRingtone.setCall(true);
            } else
                mRingtone.setCall(false);
            if (type == RingtoneSetDialog.TYPE_SMS) {
                mRingtone.setMessage(true);
            } else
                mRingtone.setMessage(false);
            if (type == RingtoneSetDialog.TYPE_ALARM) {
                mRingtone.setAlarm(true);
            } else
                mRingtone.setAlarm(false);
            if (type == RingtoneSetDialog.TYPE_NOTIFICATION) {
                mRingtone.setNotification(true);
            } else
                mRingtone.setNotification(false);
            RingtonePrefs.saveLastRingtone(KGRingApplication.getMyApplication().getApplication(), mRingtone);
            RingtoneSettingHelper.setRingtoneWithNotice(KGRingApplication.getMyApplication().getApplication(), mRingtone, true);
        }
        finishAfterSave(btn_is_share, btn_set_ring);
    }

    /**
     * Reports the ringCut trace as done, then routes. A share opens the detail page. A plain save
     * also opens it, finishes the make activity in the application and reports the crop event. A
     * set-ringtone request stays on this screen.
     */
    private void finishAfterSave(boolean btn_is_share, boolean btn_set_ring) {
        ApmReporter.report(ApmEvent.ringCut);
        if (btn_is_share) {
            mRingtone.is_share = 1;
            PageNavigator.openRingtoneDetailPage(this, mRingtone, false);
        } else if (!btn_set_ring) {
            mRingtone.is_share = 1;
            PageNavigator.openRingtoneDetailPage(this, mRingtone, false);
            KGRingApplication.getMyApplication().finishMakeActivity();
            try {
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getContext(), TrackEvent.RINGTONE_CROP_PAGE_EVENT)
                                .setRingId(mRingtone.getId())
                                .setSongHash(mRingtone.kg_hash)
                                .setMixId(mRingtone.mixId)
                                .setEventSource(Ringtone.getRingSource(mRingtone))
                                .setFo(mRingtone.setFo)
                                .setStyle(mRingtone.sty)
                                .setSongName(mRingtone.getSong())
                                .setEndTimePos(mRingtone.mEndTimePos)
                                .setStartTimePos(mRingtone.mStartTimePos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Temp files are deleted only when leaving; for recordings the recorded source at
        // audioPath is removed too.
        if (!btn_set_ring) {
            if (isFromRingRecord) {
                StoragePaths.deleteFile(audioPath);
            }
            StoragePaths.deleteFile(processedTempPath);
            StoragePaths.deleteFile(convertedTempPath);
            finish();
            Toast.makeText(KGMusicMakeActivity.this, "文件已保存到" + StoragePaths.saveDir, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Save entry point; nothing happens for an empty selection. While the last save is still valid
     * (tuneChanged), it goes straight to finishAfterSave. A share saves at once under the default
     * name. A plain save first asks for a name through RingtoneSaveDialog, which replies with
     * message 1 carrying the new title.
     */
    @Override
    public void saveTone(final boolean btn_is_share) {
        if (isEmptySelection()) return;
        if (mIsPlaying) {
            stopPlayback();
        }
        // The handler is created here on the UI thread, so the dialog's reply runs saveRingtone
        // there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message response) {
                switch (response.what) {
                    case 1:
                        StatisticsUtil.onEvent(KGMusicMakeActivity.this, "V372_diy_edit_save_name_save");
                        CharSequence newTitle = (CharSequence) response.obj;
                        saveRingtone(newTitle, true, false, false, -1);
                        break;

                }
            }
        };
        final String titleMsg = buildDefaultName();
        if (tuneChanged) {
            finishAfterSave(btn_is_share, false);
        } else {
            if (btn_is_share) {
                saveRingtone(titleMsg, true, true, false, -1);
            } else {
                RingtoneSaveDialog dlg = new RingtoneSaveDialog(KGMusicMakeActivity.this, handler, titleMsg);
                dlg.show();
            }
        }
    }

    /**
     * Builds the default name. Recordings get a fixed prefix plus a yyyyMMddhhmm stamp with
     * 12-hour hours. Songs use mTitle, followed by "-" and the nickname when logged in. For song
     * type 2, a title like "abc_123" drops its numeric suffix and becomes "abc"; this also changes
     * mTitle.
     */
    private String buildDefaultName() {
        boolean isGuest;
        String title = "";
        if (isFromRingRecord) {
            title = "制作_动来电" + new SimpleDateFormat("yyyyMMddhhmm").format(Long.valueOf(System.currentTimeMillis()));
        } else {
            isGuest = KGRingApplication.getMyApplication().isGuest();
            try {
                if (mSongType == 2) {
                    String[] arrayNameFeature = mTitle.split("_");
                    if (arrayNameFeature.length == 2 && AppUtil.isNumeric(arrayNameFeature[1])) {
                        mTitle = arrayNameFeature[0];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isGuest) {
                User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
                // A logged-in user whose user data is null gets an empty title.
                if (userInfo != null) {
                    title = mTitle + "-" + userInfo.getNickname();
                }
            } else {
                title = mTitle;
            }
        }


        return title;
    }

    /**
     * Enables or dims the zoom buttons by the waveform's zoom limits, using alpha 100 when
     * disabled and 255 otherwise.
     */
    private void updateZoomButtons() {
        zoomInButton.setEnabled(waveformView.canZoomIn());
        zoomOutButton.setEnabled(waveformView.canZoomOut());
        if (!waveformView.canZoomOut()) {
            zoomOutButton.setAlpha(100);
        } else {
            zoomOutButton.setAlpha(255);
        }
        if (!waveformView.canZoomIn()) {
            zoomInButton.setAlpha(100);
        } else {
            zoomInButton.setAlpha(255);
        }

        if (mEditStateA == 0) {
            centerOnEndMarker();
            updateDisplay();
        }

        if (mEditStateB == 0) {
        }

    }

    /**
     * After zooming, marker pixels, mMaxFrame and scroll are read back from the view because the
     * pixel scale changed. mStartTime and mEndTime stay the same, and updateDisplay rebuilds the
     * pixels from them.
     */
    @Override
    public void onViewClicked(int index) {
        switch (index) {
            case R.id.zoomIn:
                waveformView.zoomIn();
                mStartPixel = waveformView.getStart();
                mEndPixel = waveformView.getEnd();
                mMaxFrame = waveformView.maxPos();
                mOffset = waveformView.getOffset();
                mOffsetGoal = mOffset;
                updateZoomButtons();
                updateDisplay();
                break;
            case R.id.zoomOut:
                waveformView.zoomOut();
                mStartPixel = waveformView.getStart();
                mEndPixel = waveformView.getEnd();
                mMaxFrame = waveformView.maxPos();
                mOffset = waveformView.getOffset();
                mOffsetGoal = mOffset;
                updateZoomButtons();
                updateDisplay();
                break;
            default:
                break;
        }

    }

    /**
     * Fixed-length selection from the current start. It is refused with a toast when start plus
     * the length would reach the audio end. Otherwise the end is set in both pixels and
     * milliseconds, e.g. start 10000 ms and 5 s give mEndTime 15000.
     */
    @Override
    public boolean canCutDuration(int seconds) {
        if (waveformView.pixelsToMillisecs(mStartPixel + waveformView.millisecsToPixels(seconds * 1000) - waveformView.mLeftOffsetPix) >= getMaxFrames()) {
            ToolUtils.showToast(KGMusicMakeActivity.this, "已超出可截曲范围");
            return false;
        } else {
            mEndPixel = mStartPixel + waveformView.millisecsToPixels(seconds * 1000);
            mEndTime = mStartTime + seconds * 1000;
            centerOnEndMarker();
            return true;
        }
    }

    /**
     * Automatic selection. A saved climax range is used when it is non-empty and ends before the
     * audio does; otherwise the waveform's auto-catch peak range is used. Preview then stops, the
     * view centers on the end and the mode buttons are cleared.
     */
    @Override
    public void onAutoCatch() {
        if (climaxStartMs >= 0 && climaxEndMs > climaxStartMs && climaxEndMs < mDurationMs) {
            applySavedSelection();
        } else {
            applyPeakSelection();
        }
        stopPlayback();
        centerOnEndMarker();
        setSelectionFlags(true);
    }

    private void applySavedSelection() {
        // Pixels are derived through seconds while the times take the raw milliseconds;
        // updateDisplay later rebuilds the pixels from these times.
        mStartPixel = waveformView.secondsToPixels((double) (climaxStartMs / 1000)) + waveformView.mLeftOffsetPix;
        mEndPixel = waveformView.secondsToPixels((double) (climaxEndMs / 1000)) + waveformView.mLeftOffsetPix;
        mStartTime = (int) climaxStartMs;
        mEndTime = (int) climaxEndMs;
    }

    private void applyPeakSelection() {
        AutoCatchPeak peak = null;
        try {
            peak = waveformView.getAutoCatchPeak();
        } catch (Exception e) {
        }
        // If the view yields no peak, a zeroed peak makes an empty selection at the left edge.
        if (peak == null) {
            peak = new AutoCatchPeak();
            peak.setXLeft(0);
            peak.setXRight(0);
            peak.setXValue(0);
            peak.setXWidth(0);
        }

        mStartPixel = peak.getXLeft() + waveformView.mLeftOffsetPix;
        mEndPixel = peak.getXRight() + waveformView.mLeftOffsetPix;
        mStartTime = waveformView.pixelsToMillisecs(mStartPixel - waveformView.mLeftOffsetPix);
        mEndTime = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
    }

    /**
     * Starts preview from the start marker when a selection exists or preview is running. Because
     * startPlayback toggles, a running preview is paused instead.
     */
    @Override
    public void onPlaybackPaused() {
        if (!isEmptySelection() || mIsPlaying) {
            startPlayback(mStartPixel);
        }
    }

    /**
     * Returns the text from the last dot, e.g. "/x/a.mp3" gives ".mp3" and "/x.d/f" gives ".d/f".
     * A path without a dot makes substring throw, and a fixed placeholder is returned that matches
     * no list in setupToneGrid.
     */
    private String getFileExtension(String uri) {
        String extension = "不支持";
        try {
            extension = uri.substring(uri.lastIndexOf('.'), uri.length());
        } catch (Exception e) {
        }
        return extension;
    }

    // lyric display
    private void updateLyricForPosition(int position) {
        // Shows the lyric line at an audio position. With a positive cut offset, the offset plus
        // lyricAdjust is added, so position 5000 with offset 30000 and adjust 200 asks for 35200.
        if (mHasLyric && mLyricView != null) {
            int target = position;
            if (mLyricInfo != null && mLyricInfo.cutOffsetTime > 0) {
                target = (int) (target + (mLyricInfo.cutOffsetTime + mLyricInfo.lyricAdjust));
            }
            LyricData lrc = mLyricView.getLyricData();
            if (lrc != null) {
                mLyricController.setCurrentTime(target);
                String s = lrc.getCurrentSentence();
                lyricTip.setText(s);
            }
        }
    }

    /**
     * Worker side of the load chain. 259 loads the sound file for source arg1, 261 starts
     * conversion or reload, and 262 picks the next load once a conversion reports done. 260 loads
     * lyrics and reports the page view, and 263 turns a conversion error into an error dialog.
     */
    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 259:
                // load sound file
                loadSoundFile(msg.arg1);
                break;
            case 261:
                // convert the source first
                StatisticsUtil.onEvent(this, "V405_diy_chose_enterdiy_change");
                startProcess(msg.arg1);
                break;
            case 262: {
                // conversion done
                if (isConverting) {
                    // With isConverting set, the flag is cleared and a load with arg1 258 is
                    // queued. Otherwise a load with 257 is queued, so a failure of the converted
                    // file ends in an error rather than another conversion.
                    mInputFile = new File(effectTempPath);
                    isConverting = false;
                    Message loadMsg = new Message();
                    loadMsg.what = 259;
                    loadMsg.arg1 = 258;
                    postToWorker(loadMsg);
                } else {
                    mInputFile = new File(convertedTempPath);
                    Message loadMsg = new Message();
                    loadMsg.what = 259;
                    loadMsg.arg1 = 257;
                    postToWorker(loadMsg);
                }
                break;
            }
            case 260: {
                // fetch lyric
                loadLyricInfo();
                reportPageStats();
                break;
            }
            case 263: {
                // conversion error
                String info = (String) msg.obj;
                // The service's what and extra text goes into the report, while the user sees a
                // generic transcoding error.
                StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-音频加载转码;path:" + audioPath + info);
                Exception e = new Exception("音频转码失败,换个音频试试吧");
                sendError(e);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Finds lyric data. A handed-over song whose stored transfer data has the same path uses that
     * data. Otherwise the database is searched by audioPath for a downloaded ringtone with a lyric
     * hash, or for an older record with a song hash whose name, hash and duration are copied into
     * its lyric fields. When no lyric gets attached, UI message 517 hides the lyric UI.
     */
    private void loadLyricInfo() {
        if (!TextUtils.isEmpty(formKgPath)) {
            mKgTransData = ToolUtils.getGlobalAppTransData();
            if (mKgTransData != null && TextUtils.equals(mKgTransData.FormKGPath, formKgPath)) {
                applyKgTransData(mKgTransData);
                return;
            }
        }
        try {
            Ringtone outSideRingtone = RingtoneDao.getDownloadedRingtoneByPath(this, audioPath);
            if (outSideRingtone != null && !TextUtils.isEmpty(outSideRingtone.getLyric_hash())) {
                applyRingtoneLyric(outSideRingtone);
                return;
            } else {
                Ringtone oldRing = RingtoneDao.getRingtoneByPath(this, audioPath);
                if (oldRing != null && !TextUtils.isEmpty(oldRing.kg_hash)) {
                    oldRing.lyric_key = oldRing.getSong();
                    oldRing.lyric_hash = oldRing.kg_hash;
                    // The record's duration is multiplied by 1000 for the lyric lookup, e.g. 180
                    // becomes 180000.
                    oldRing.lyric_duration = oldRing.getDuration() * 1000;
                    applyRingtoneLyric(oldRing);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!mHasLyric) postEmptyToUi(517);
    }

    /**
     * Reports the crop page view with the source's id, hash, mix id, source and path. A
     * handed-over song uses a fixed source label and the transfer data, other sources use the
     * inherited ringtone, and absent data leaves empty strings.
     */
    public void reportPageStats() {
        String fo = "";
        String mixId = "";
        String kgHash = "";
        String id = "";
        String ring = "";
        if (!TextUtils.isEmpty(formKgPath)) {
            fo = "航母";
            if (mKgTransData != null) {
                mixId = mKgTransData.MixId + "";
                kgHash = mKgTransData.Musichash + "";
            }
        } else {
            if (ringtone != null) {
                mixId = "" + ringtone.mixId;
                kgHash = ringtone.kg_hash + "";
                ring = Ringtone.getRingSource(ringtone);
                fo = PathStack.getInstance().getPath();
                id = ringtone.getId();
            }
        }
        EventReporter.getInstance().report(
                new ReportEvent(KGRingApplication.getContext(), TrackEvent.RINGTONE_CROP_PAGE_RINGTONE_EXPOSURE)
                        .setRingId(id)
                        .setSongHash(kgHash)
                        .setMixId(mixId)
                        .setEventSource(ring)
                        .setFo(fo)
                        .setStyle("音频")
                        .setSongName(mTitle)
        );
    }

    /**
     * On success the ringtone's cut offset is copied into mLyricInfo, so updateLyricForPosition
     * and onLyricCut shift lyric time by it.
     */
    private void applyRingtoneLyric(Ringtone ring) {
        if (fetchLyricInfo(ring.getLyric_key(), ring.getLyric_hash(), ring.getLyric_duration()) != null) {
            mLyricInfo.cutOffsetTime = ring.cut_offset_time;
        }
    }

    /**
     * The lookup key is the singer and track name joined by " - ".
     */
    protected void applyKgTransData(GlobalAppTransData data) {
        if (fetchLyricInfo(data.Singer + " - " + data.TrackName, data.Musichash, data.Duration) != null) {
            mLyricInfo.songFilePath = audioPath;
        }
    }

    /**
     * Loads song info for the key, hash and duration and parses its lyric. Only a lyric with at
     * least two lines is attached to the shared renderer and recorded in a new mLyricInfo covering
     * 0..duration; a shorter one posts 517. Returns null when nothing was attached, and callers
     * then skip setting further fields.
     */
    private SongLyricInfo fetchLyricInfo(String key, String hash, long duration) {
        SongLyricInfo info = null;
        SongInfoLoader helper = new SongInfoLoader(KGMusicMakeActivity.this, key, duration, hash);
        SongInfo songInfo = helper.loadSongInfo();
        if (songInfo != null) {
            if (mLyricController == null) {
                mLyricController = LyricRenderer.getInstance();
            }
            if (mLyricView == null) {
                mLyricView = new DeskLyricView(KGMusicMakeActivity.this);
            }
            LyricParser parser = new LyricParser();
            LyricData lrc = parser.parse(songInfo.krcContent).lyricData;
            if (lrc != null && lrc.getLines().length >= 2) {
                mLyricController.setLyricData(lrc);
                mLyricController.addLyricView(mLyricView);
                mHasLyric = true;
                info = mLyricInfo = new SongLyricInfo();
                mLyricInfo.hash = hash;
                mLyricInfo.duration = duration;
                mLyricInfo.krcId = songInfo.krcId;
                mLyricInfo.mKrcContent = songInfo.krcContent;
                mLyricInfo.lyricAdjust = songInfo.adjust;
                mLyricInfo.songFilePath = audioPath;
                mLyricInfo.start_time = 0;
                mLyricInfo.end_time = (int) duration;
                mLyricInfo.krcKey = key;
            } else {
                postEmptyToUi(517);
            }
        }
        return info;
    }

    /**
     * Set-ringtone entry; an empty selection does nothing. A ringtoneType other than -1 from the
     * intent is used directly as mRingType after adding 1. Otherwise a type dialog, created once
     * and reused, is shown, and its choice goes to applyRingType.
     */
    @Override
    public void setAsRingtone() {
        if (isEmptySelection()) return;
        if (ringtoneType != -1) {
            mRingType = ringtoneType;
            mRingType++;
            applyRingType();
        } else {
            if (mRingTypeDialog == null) {
                mRingTypeDialog = new RingtoneSetDialog(KGMusicMakeActivity.this);
                mRingTypeDialog.setContactVisibility(View.GONE);
                mRingTypeDialog.setClickListener(new RingtoneSetDialog.OnTypeClickListener() {
                    @Override
                    public void onTypeClick(View v, Object type) {
                        try {
                            if (mRingTypeDialog != null && mRingTypeDialog.isShowing() && !isFinishing())
                                mRingTypeDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mRingType = (Integer) type;
                        applyRingType();
                    }
                });
            }
            if (mRingTypeDialog != null && !mRingTypeDialog.isShowing()) {
                mRingTypeDialog.show();
            }
        }
    }

    /**
     * Logs the chosen type, then either cuts and saves with set-ringtone, or, while the last saved
     * file is still valid and a Ringtone exists, sets the type flags on that Ringtone and applies
     * it without cutting again.
     */
    public void applyRingType() {
        String titleMsg = buildDefaultName();
        if (mRingType == RingtoneSetDialog.TYPE_CALL) {
            StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V415_diy_cut_setring_type", "来电");
        }
        if (mRingType == RingtoneSetDialog.TYPE_SMS) {
            StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V415_diy_cut_setring_type", "短信");
        }
        if (mRingType == RingtoneSetDialog.TYPE_ALARM) {
            StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V415_diy_cut_setring_type", "闹铃");
        }
        if (mRingType == RingtoneSetDialog.TYPE_NOTIFICATION) {
            StatisticsUtil.onEventWithValue(KGMusicMakeActivity.this, "V415_diy_cut_setring_type", "通知");
        }
        if (tuneChanged) {
            if (mRingtone == null) {
                saveRingtone(titleMsg, true, false, true, mRingType);
            } else {
                if (mRingType == RingtoneSetDialog.TYPE_CALL) {
                    mRingtone.setCall(true);
                } else
                    mRingtone.setCall(false);
                if (mRingType == RingtoneSetDialog.TYPE_SMS) {
                    mRingtone.setMessage(true);
                } else
                    mRingtone.setMessage(false);
                if (mRingType == RingtoneSetDialog.TYPE_ALARM) {
                    mRingtone.setAlarm(true);
                } else
                    mRingtone.setAlarm(false);
                if (mRingType == RingtoneSetDialog.TYPE_NOTIFICATION) {
                    mRingtone.setNotification(true);
                } else
                    mRingtone.setNotification(false);
                RingtonePrefs.saveLastRingtone(KGRingApplication.getMyApplication().getApplication(), mRingtone);
                RingtoneSettingHelper.setRingtoneWithNotice(KGRingApplication.getMyApplication().getApplication(), mRingtone, true);
            }
        } else {
            saveRingtone(titleMsg, true, false, true, mRingType);
        }

    }


    /**
     * Opens the lyric cut dialog for the current selection; without lyric text it shows a toast
     * instead. With a positive cut offset, the lyric is re-encoded from that offset over the audio
     * file's length, which also becomes mDurationMs; otherwise the lyric's own duration is used.
     * If the dialog cannot bind the lyric, the player and dialog are dropped and a toast is shown.
     */
    @Override
    public void onLyricCut() {
        if (mLyricInfo == null || TextUtils.isEmpty(mLyricInfo.mKrcContent)) {
            ToolUtils.showToast(KGMusicMakeActivity.this, "该铃声没有歌词");
            return;
        }
        pausePlayback();
        mLyricInfo.start_time = mStartTime;
        mLyricInfo.end_time = mEndTime;
        String krcContent = mLyricInfo.mKrcContent;
        if (mLyricInfo.cutOffsetTime > 0) {
            mLyricCutter = new LyricMaker();
            mDurationMs = ToolUtils.getDuration(audioPath);
            mLyricCutter.loadRange(krcContent, mLyricInfo.cutOffsetTime, mDurationMs);
            krcContent = mLyricCutter.getEncodedLyric();
        } else {
            mDurationMs = (int) mLyricInfo.duration;
        }
        mLyricDialog = new com.zaltatro.android.ringtone.lyric.LyricCutDialog(KGMusicMakeActivity.this);
        mLyricPlayer = new DualEnginePlayer(KGMusicMakeActivity.this);
        mLyricDialog.setPlayer(mLyricPlayer);
        if (!mLyricDialog.bindLyricInfo(mLyricInfo, krcContent)) {
            mLyricPlayer = null;
            mLyricDialog = null;
            ToolUtils.showToast(this, "歌词解析失败");
            return;
        }
        mLyricDialog.setCutListener(KGMusicMakeActivity.this);

        // Dismissing the dialog stops and releases the lyric player and detaches it from the
        // dialog.
        mLyricDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mLyricPlayer != null) {
                    mLyricPlayer.stop();
                    mLyricPlayer.release();
                    ((LyricCutDialog) dialog).setPlayer(null);
                    mLyricDialog = null;
                }
            }
        });
        mLyricDialog.show();


    }

    /**
     * Runs for message 261. For 258 it queues a reload of the processed file. Otherwise it calls
     * showError, sets isCutting, waits while the playback service is still connecting, and asks it
     * to convert audioPath into convertedTempPath, with results sent to mPlaybackCallback.
     */
    private void startProcess(int audioType) {
        mSoundLoadPending = true;
        if (audioType == 258) {
            mInputFile = new File(processedTempPath);
            Message loadMsg = new Message();
            loadMsg.what = 259;
            loadMsg.arg1 = 258;
            postToWorker(loadMsg);
        } else {
            showError();

            isCutting = true;
            // wait while the playback service is still connecting
            while (!PlaybackServiceUtil.isBound()) {
                // The wait sleeps 50 ms at a time while connecting and stops when the service is
                // bound or no longer connecting; in the latter case the requests are sent anyway.
                if (PlaybackServiceUtil.isConnecting()) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                } else {
                    break;
                }
            }
            PlaybackServiceUtil.sendStatEvent(mPlaybackCallback);
            PlaybackServiceUtil.sendStat(audioPath, convertedTempPath);
        }
    }


    /**
     * UI side of the load chain. 513 starts the label refresher, hides loading, focuses the start
     * marker and resumes preview after a tone change. 516 updates conversion progress, and 515
     * sizes the waveform, binds markers, applies the loaded file and checks privacy consent. 514
     * shows an error, 517 handles a missing lyric, and 123456 updates the save progress dialog.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 513: {
                // waveform ready
                uiHandler.postDelayed(mProgressUpdater, 100);
                // mProgressUpdater, posted just above, reposts itself every 100 ms on the UI
                // handler.
                hideLoading();
                startMarker.requestFocus();
                updateDisplay();
                if (msg.arg1 == 258) {
                    onPlaybackPaused();
                }
                break;
            }
            case 516: {
                updateProgress(msg.arg1);
                break;
            }
            case 515: {
                // sound file decoded
                int screenWidth = ScreenUtils.getScreenWidth(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
                // The waveform width is set from the screen width, not the view's measured width.
                waveformView.setmWidth(screenWidth);
                initMarkers();
                onSoundFileLoaded(msg.arg1);
                checkPrivacy();
                break;
            }
            case 514: {
                Exception e = (Exception) msg.obj;
                showAlertDialog(e.getMessage());
                break;
            }
            case 517: {
                // no lyric
                lyricTip.setText("暂无歌词");
                // The lyric UI is hidden only when no lyric text was stored; otherwise only the
                // tip text changes.
                if (mLyricInfo == null || TextUtils.isEmpty(mLyricInfo.mKrcContent)) {
                    lyricTipLayout.setVisibility(View.GONE);
                    lyricCutButton.setVisibility(View.GONE);
                    lyricLayout.setVisibility(View.GONE);
                    LinearLayout.LayoutParams autoCatchLp = (LinearLayout.LayoutParams) autoCatchButton.getLayoutParams();
                    autoCatchLp.rightMargin = ScreenUtils.dip2px(KGMusicMakeActivity.this, 10.0f);
                    autoCatchButton.setLayoutParams(autoCatchLp);
                }
                break;
            }
            case 123456: {
                ((ReadFileDialog) msg.obj).updateProgress(msg.arg1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies a lyric-based cut. Times are taken in milliseconds with the end capped at
     * mDurationMs, and the pixels are rebuilt. The length label is set, so 15000..27500 ms shows
     * 12.5. Preview stops, only the lyric cut button stays selected, and tuneChanged is cleared so
     * the next save cuts again.
     */
    @Override
    public void onCutResult(boolean cut, long startTime, long endTime) {
        if (cut) {
            mStartTime = (int) startTime;
            mEndTime = (endTime > mDurationMs) ? mDurationMs : (int) endTime;
            mStartPixel = waveformView.secondsToPixels((double) (mStartTime / 1000)) + waveformView.mLeftOffsetPix;
            mEndPixel = waveformView.secondsToPixels((double) (mEndTime / 1000)) + waveformView.mLeftOffsetPix;
            double duration = (mEndTime - mStartTime) / 1000.0;
            lengthText.setText(buildCutLabel(duration));
            stopPlayback();
            fiveSecondButton.setSelected(false);
            fortyEightSecondButton.setSelected(false);
            autoCatchButton.setSelected(false);
            lyricCutButton.setSelected(true);
            resetTimeButtons();
            tuneChanged = false;
            startMicroModifyLayout.setVisibility(View.GONE);
            endMicroModifyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts tone processing of the original audio into processedTempPath. toneSpeed × 0.01 goes
     * to setTempo, so "120" gives 1.2, and tonePitch is in semitones. Parse failures are only
     * logged. isEditing stops onSoundFileLoaded from selecting the whole file of a recording when
     * the processed file is reloaded.
     */
    @Override
    public void onToneChanged() {
        try {
            isEditing = true;
            SoundTouchTask task = new SoundTouchTask();
            SoundTouchTask.TaskParams params = task.new TaskParams();
            params.inputPath = audioPath;
            params.outputPath = processedTempPath;
            params.tempoChange = 0.01F * Float.parseFloat(toneSpeed);
            params.pitchChange = Float.parseFloat(tonePitch);
            task.execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity, only the weak one. Errors go to
     * the worker as message 263 with what/extra text, a finish posts 100% progress followed by
     * 262, and progress updates post 516.
     */
    private static class PlaybackCallback extends IConvertListener.ConvertListenerStub {
        private final WeakReference<BaseBackgroundActivity> activityRef;

        public PlaybackCallback(BaseBackgroundActivity activity) {
            activityRef = new WeakReference<BaseBackgroundActivity>(activity);
        }

        @Override
        public void onConvertError(int what, int extra) throws RemoteException {
            BaseBackgroundActivity activity = activityRef.get();
            if (activity != null) {
                Message msg = new Message();
                msg.what = 263;
                msg.obj = ";错误信息:what-" + what + "extra-" + extra;
                activity.postToWorker(msg);
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V405_diy_chose_enterdiy_change_fail");
            }
        }

        @Override
        public void onConvertFinish() throws RemoteException {
            BaseBackgroundActivity activity = activityRef.get();
            if (activity != null) {
                Message msg = new Message();
                msg.what = 516;
                msg.arg1 = 100;
                activity.postToUi(msg);
                // The 100% progress reaches the UI queue before the worker is told to load the
                // converted file.
                activity.postEmptyToWorker(262);
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V405_diy_chose_enterdiy_change_success");
            }
        }

        @Override
        public void onConvertProgress(int progress) throws RemoteException {
            BaseBackgroundActivity activity = activityRef.get();
            if (activity != null) {
                Message msg = new Message();
                msg.what = 516;
                msg.arg1 = progress;
                activity.postToUi(msg);
            }
        }

        @Override
        public void onConvertStart() throws RemoteException {
        }
    }

    /**
     * Event bus handler on the main thread. For event 25, with a call ringtone and the guide not
     * yet marked as shown, it opens the guide video page, or requests the video url first when
     * neither url field is set. Event 64 stops the preview player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 25: {
                try {
                    boolean hasShowed = CommonPrefs.getBooleanOrDefault(KGMusicMakeActivity.this, PrefKeys.videoCallGuildKey, false);
                    //如果不需要弹窗或者当前Ringtone 不是来电设置 直接return
                    if (!hasShowed && event.payload != null && event.payload instanceof Ringtone) {
                        Ringtone ringtone = (Ringtone) event.payload;
                        if (!ringtone.getCall()) return;
                        boolean needShowFloat = KGRingApplication.getMyApplication().videoShowGuide != null;
                        if (needShowFloat) {
                            // An empty url falls back to video_url before the second check.
                            if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                                KGRingApplication.getMyApplication().videoShowGuide.url = KGRingApplication.getMyApplication().videoShowGuide.video_url;
                            }
                            if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                                VideoHelper.requestVideoUrl(KGMusicMakeActivity.this, KGRingApplication.getMyApplication().videoShowGuide);
                            } else {
                                PageNavigator.openVideoToGuidePage(KGMusicMakeActivity.this, KGRingApplication.getMyApplication().videoShowGuide, "来电设置弹窗");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 64: {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Reloads for a new source. It stops preview, closes the lyric dialog, clears lyric state and
     * parses the new intent. It then repeats the existence check and permission flow of initViews,
     * so loading again starts from setupToneGrid.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (getIntent() != null) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                if (mLyricDialog != null && mLyricDialog.isShowing()) {
                    mLyricDialog.dismiss();
                }
                mLyricInfo = null;
                mHasLyric = false;
                parseIntentData(intent);
                parseKgExtras(intent);
                try {
                    prepareSource();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showLoading();
                if (!StoragePaths.isFileExist(audioPath)) {
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V428_diy_file_not_exist_error", "onNewIntent");
                    StatisticsUtil.reportError(KGRingApplication.getMyApplication().getApplication(), "位置：铃声编辑-onNewIntent-文件为空" + ";path:" + audioPath + ";intentData:" + getIntent().getDataString());
                    showAlertDialog("啊哦，文件已删除，请选择其他文件");
                    return;
                }
                try {
                    RuntimePermissionHelper.requestStoragePermission(this, new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       setupToneGrid();
                                                                   }
                                                               }, new View.OnClickListener() {

                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       finish();
                                                                   }
                                                               }, new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       mPendingPermission = true;
                                                                   }
                                                               }

                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previews the last 3 seconds of the selection: playback ends at the end marker and starts
     * 3000 ms earlier, but not before the start marker. For example, end 20000 ms with start 18500
     * ms starts at the start marker. Callers stop preview first, because startPlayback pauses when
     * already playing.
     */
    public void refreshPlaybackEnd() {
        waveformView.setPlayback(-1);
        mPlayEndFrame = waveformView.pixelsToMillisecs(mEndPixel - waveformView.mLeftOffsetPix);
        int frame = mPlayEndFrame - 3000;
        int startPix = waveformView.millisecsToPixels(frame) + waveformView.mLeftOffsetPix;
        if (startPix < mStartPixel) {
            startPix = mStartPixel;
        }
        startPlayback(startPix);
        updatePlayButton();
    }

    /**
     * Routes clicks on the four micro buttons to OnDown.
     */
    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnDown(v);
        }
    };
    PrivacyPolicyDialog mPrivacyDialog;

    /**
     * Screen density passed to the waveform so its scale matches the display.
     */
    private float getDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Runs every 100 ms on the UI handler. It rewrites a marker label only when that marker's
     * pixel changed since the last write and the label has no focus, then refreshes the length
     * label.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mStartPixel != mLastStartLabel) {
                if (!startText.hasFocus()) {
                    // Seconds are turned back into milliseconds for mTimeFormat, so 75.5 s shows
                    // as 01:15.
                    double startSeconds = pixelToSeconds(mStartPixel - waveformView.mLeftOffsetPix);
                    String timeStr = mTimeFormat.format(startSeconds * 1000);
                    startText.setText(timeStr);
                    mLastStartLabel = mStartPixel;
                }
            }

            if (mEndPixel != mLastEndLabel) {
                if (!stopText.hasFocus()) {
                    double endSeconds = pixelToSeconds(mEndPixel - waveformView.mLeftOffsetPix);
                    String timeStr = mTimeFormat.format(endSeconds * 1000);
                    stopText.setText(timeStr);
                    mLastEndLabel = mEndPixel;
                }
            }
            // The length comes from the times, so 10000..25500 ms gives 15.5 s.
            double duration = (mEndTime - mStartTime) / 1000.0;
            SpannableStringBuilder infoString = buildCutLabel(duration);
            updateInfoText(infoString);
            uiHandler.postDelayed(mProgressUpdater, 100);
        }
    };

    /**
     * Shows the privacy dialog until the user has agreed. Agreeing stores the flag, logs it and
     * calls initBi; declining finishes the activity. When consent was already given, initBi runs
     * only if AppConfig has no instance yet.
     */
    public void checkPrivacy() {
        if (!CommonPrefs.getBooleanOrDefault(KGMusicMakeActivity.this, PrefKeys.ringTongSecretAgree450Key, false)) {
            if (mPrivacyDialog == null) {
                mPrivacyDialog = new PrivacyPolicyDialog(this);
            }
            mPrivacyDialog.setOpenClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonPrefs.saveBoolean(
                            KGRingApplication.getMyApplication().getApplication(),
                            PrefKeys.ringTongSecretAgree450Key,
                            true
                    );
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V440_privacy_agree");
                    KGRingApplication.getMyApplication().initBi();
                    mPrivacyDialog.dismiss();
                }
            });

            mPrivacyDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPrivacyDialog.dismiss();
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V440_privacy_disagree");
                    KGMusicMakeActivity.this.finish();
                }
            });
            if (mPrivacyDialog != null && !mPrivacyDialog.isShowing()) {
                mPrivacyDialog.show();
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V440_privacy_show");
            }
        } else {
            try {
                if (AppConfig.getInstance() == null) {
                    KGRingApplication.getMyApplication().initBi();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
