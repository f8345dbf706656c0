/*
 * Lets the user trim a video chosen for outgoing calls to at most maxCutSeconds before passing it
 * on to the set-up page. The VideoShow parsed from the intent is the shared state: worker, network
 * and download callbacks and the UI thread all read and fill in its url, duration and cut range.
 * Control runs onCreate, initView, worker message 257, then startCut, which may go through
 * requestVideoUrl and downloadVideo and ends in startPlayback and initTimerView. A video already
 * short enough skips trimming and goes straight to the set-up page. The Next button copies the
 * player's chosen range into videoShow and opens that page.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.activity.BaseUmengActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.VideoTipsDialog;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.download.DownloadCallback;
import com.zaltatro.android.ringtone.http.download.DownloadManager;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.SafeStringUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.merge.view.FilterPlayerView;
import com.zaltatro.android.ringtone.video.merge.view.MusicPreviewPlayer;
import com.zaltatro.android.ringtone.video.merge.view.VideoTimerView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.android.ringtone.util.SignUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Android only allows the activity's entry points to be used from API 18 up, per the annotation.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class OutCallCutVideoActivity extends BaseUmengActivity implements View.OnClickListener {

    private TextView videoGoText;
    private TextView progressText;
    private View loadingLayout;
    private View videoLayout;
    private View cutDurationLayout;
    private TextView errorText;
    private View errorLayout;
    private FilterPlayerView playerView;
    private VideoTimerView timerView;
    private TextView cutDurationText;
    private ImageView coverImage;
    private VideoShow videoShow;

    private String videoUrl;
    /**
     * Upper bound of the cut window in seconds; 10 is the fallback, and initView replaces it with
     * the stored preference. Durations are compared in milliseconds, so the default gives 10000
     * ms.
     */
    int maxCutSeconds = 10;
    private OutCallUser outCallUser;
    private String fromInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent runs before setContentView, so playerView is still null here and
        // updatePlayerPath does nothing yet; only the videoShow, user and source fields are
        // filled.
        parseIntent(getIntent());
        // Without a parcelled video there is nothing to trim, so the activity closes before any
        // layout or event registration happens.
        if (videoShow == null) {
            finish();
        } else {
            setContentView(R.layout.activity_outcall_video_cut);
            // Registration here is matched by the unregister in onDestroy and lets
            // onEventMainThread receive events.
            EventHelper.register(this);
            initView();
        }
    }

    private void initView() {
        //大标题
        setTitleText("去电视频裁剪");
        setBackImageResource(R.drawable.back);
        setTitleBackgroundResource(R.drawable.transparent);
        setTextButtonText("下一步");
        setTitleTextColor(Color.parseColor("#ffffff"));
        setTextButtonClickListener(this);
        setHelpButtonVisible(false);
        setBottomLineVisible(true);
        // The back button goes through cutClickListener, which calls exitActivity(true) rather
        // than relying on the default back handling.
        setBackClickListener(cutClickListener);
        //加载状态
        loadingLayout = findViewById(R.id.setting_loading_layout);
        progressText = (TextView) findViewById(R.id.setting_progress);
        videoLayout = findViewById(R.id.video_layout);
        cutDurationLayout = findViewById(R.id.cut_duration_cl);
        errorLayout = findViewById(R.id.error_rl);
        coverImage = (ImageView) findViewById(R.id.player_video_cover);
        ((RequestBuilder) Glide.with(KGRingApplication.getContext()).load(videoShow.cover_url).centerCrop())
                .into(coverImage);
        playerView = (FilterPlayerView) findViewById(R.id.player);
        // The loading overlay stays up until startPlayback hides it or showError replaces it.
        loadingLayout.setVisibility(View.VISIBLE);

        errorText = (TextView) findViewById(R.id.com_msg_nodata_img);
        // Tapping the error view retries: with no network it only shows a toast, otherwise it
        // restores the loading layout, re-attaches the Next listener that showError removed, and
        // calls startCut directly from this click handler.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.isNetworkAvailable(OutCallCutVideoActivity.this)) {
                    ToolUtils.showToast(OutCallCutVideoActivity.this, OutCallCutVideoActivity.this.
                            getString(R.string.ringtone_download_failed));
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    cutDurationLayout.setVisibility(View.INVISIBLE);
                    videoLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    setTextButtonClickListener(OutCallCutVideoActivity.this);
                    startCut();
                }
            }
        });
        videoGoText = (TextView) findViewById(R.id.video_go);
        errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
        if (videoShow == null) {
            ToastUtil.showToast(KGRingApplication.getContext(), "该视频无效");
            finish();
        } else {
            // Read before startCut runs, because startCut, startPlayback and the timer bar all
            // depend on this limit.
            maxCutSeconds = RingtoneGlobalPreferences.getInstance().getInt(PrefKeys.outCallVideoCutSecondsKey, 10);
            // Message 257 runs startCut in handleWorkerMessage, keeping the duration lookup
            // off the UI thread.
            postEmptyToWorker(257);
            if (PlaybackServiceUtil.isPlayingNow()) {
                // Pausing the app's own audio playback keeps it from sounding over the video
                // preview.
                PlaybackServiceUtil.pausePlayback();
            }
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 257:
                startCut();
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            // 513 carries the download percentage string built in downloadVideo's onProgress; a
            // null obj leaves the text as it was.
            case 513:
                if(msg.obj != null) {
                    String progressStr = (String) msg.obj;
                    progressText.setText(progressStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks one of three paths. With no URL it fetches one. With a duration at or under the limit
     * it opens the set-up page and finishes. Otherwise it plays a local file if one exists, or
     * downloads the video. A duration below 1 is treated as unknown and measured from the URL.
     * Example with maxCutSeconds 10: a duration of 8000 passes 8000 <= 10000 and skips trimming,
     * while 15000 goes on to cropping.
     */
    private void startCut() {
        if (TextUtils.isEmpty(videoShow.url)) {
            requestVideoUrl();
        }else{
            if(videoShow.duration < 1){
                int duration = ToolUtils.getVideoDuration(videoShow.url);
                videoShow.duration = duration;
            }
            if (videoShow.duration <= maxCutSeconds * 1000) {
                // Navigation and finish are posted to uiHandler because this method can run on the
                // worker thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PageNavigator.openVideoSetPageForOutCall(OutCallCutVideoActivity.this, videoShow, outCallUser, fromInfo);
                        OutCallCutVideoActivity.this.finish();
                    }
                });
            } else {
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_CROP_EXPOSURE).setIntVar1(videoShow.video_id).setFromSource(fromInfo));
                // Only a video flagged local whose file is still present is played in place; any
                // other case is downloaded first.
                if (videoShow.local == 1 && StoragePaths.isFileExist(videoShow.url)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    });
                } else {
                    downloadVideo();
                }
            }
        }
    }

    private View.OnClickListener cutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitActivity(true);
        }
    };

    /**
     * Builds the trimming bar on top of the loaded video. The timer's maxDuration is set in
     * milliseconds from maxCutSeconds, and the listener keeps the player, the music preview and
     * the shown cut length in step with the dragged range.
     */
    void initTimerView() {

        videoUrl = videoShow.url;

        cutDurationText = (TextView)  findViewById(R.id.cut_duration);
        timerView = (VideoTimerView) findViewById(R.id.video_timer);

        if (cutDurationLayout != null) {
            cutDurationLayout.setVisibility(View.VISIBLE);
        }

        timerView.maxDuration = maxCutSeconds * 1000;
        timerView.setVideo(videoUrl, new VideoTimerView.TimerListener() {
            // Holds the label text across callbacks; each drag end shortens it back to a fixed
            // prefix before appending, so text does not pile up.
            long lastTime = 0;
            StringBuffer label = new StringBuffer("已截取:");
            @Override
            public void onDragEnd(float left, float right) {
                // Left and right are millisecond positions; the player is limited to that range,
                // then started and sought to its start.
                playerView.setPlayRange((int) left, (int) right);
                try {
                    if (playerView.getPlayer() != null) {
                        playerView.getPlayer().start();
                        // Shown length in whole seconds, rounded. Example: left 2000 and right
                        // 7400 give 5400 / 1000 = 5.4, which rounds to 5, shown as 5s.
                        int dur = Math.round((right - left) / 1000.0F);

                        playerView.getPlayer().seekTo((int) left);
                        label.setLength(3);
                        cutDurationText.setText(label.append(dur).append("s").append("（裁剪在").append(maxCutSeconds).append("s以内）"));
                        // Removing before posting keeps exactly one position loop running even
                        // after repeated drags.
                        timerView.removeCallbacks(positionUpdater);
                        timerView.post(positionUpdater);
                    }
                    // The music preview loops over the same length as the chosen video range and
                    // restarts from its beginning, so the two line up.
                    MusicPreviewPlayer.getInstance().setLoopLength((int) (right - left));
                    MusicPreviewPlayer.getInstance().resetPosition();
                    MusicPreviewPlayer.getInstance().start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDragging(float left, float right) {

            }

            @Override
            public void onDragStart() {
                try {
                    // Dragging pauses both players and the position loop. onDragEnd starts
                    // them again.
                    playerView.getPlayer().pause();
                    MusicPreviewPlayer.getInstance().pause();
                    timerView.removeCallbacks(positionUpdater);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts the position loop once the bar is set up; the remove first avoids a second loop
        // if this method runs again.
        timerView.removeCallbacks(positionUpdater);
        timerView.post(positionUpdater);

    }

    /**
     * Moves the timer bar's cursor to the player's current position every 50 ms. It reschedules
     * itself until some caller removes it from timerView.
     */
    Runnable positionUpdater = new Runnable() {

        @Override
        public void run() {
            int pos = playerView.getCurPosition();
            timerView.setPos(pos);
            timerView.postDelayed(this, 50);
        }
    };

    /**
     * Asks the server for a playable URL through a signed GET. On success it applies the same
     * duration check as startCut. A long video is always downloaded here, without the local-file
     * check. A network failure goes to showError with the server's error code.
     */
    private void requestVideoUrl() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("video_hash", videoShow.video_hash);
        params.put("video_id", videoShow.video_id);
        params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is computed before "token" is added, so it covers only video_hash,
        // video_id and the dateline in Unix seconds.
        String token = SignUtils.signParams(params);
        params.put("token", token);
        String api = RingUrls.ringShowVideoPlayUrl + RingApi.getInstance().buildQuery(params);
        NetInit.enqueue(NetApi.get(api, new ComCallback() {
            @Override
            public void onFailure(String errMsg, int errCode) {
                showError(errCode);
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject obj = new JSONObject(response);
                        if (obj != null) {
                            String resCode = obj.optString("resCode");
                            obj.optString("resMsg");
                            // Only resCode "000000" with a non-null "response" object updates
                            // videoShow; any other reply is ignored apart from the catch below.
                            if (TextUtils.equals(resCode, "000000")) {
                                if (!obj.isNull("response")) {
                                    JSONObject responseData = obj.getJSONObject("response");
                                    videoShow.url = responseData.optString("url");
                                    videoShow.url_valid_duration = responseData.optInt("url_valid_duration");
                                    if (videoShow.duration < 1) {
                                        int duration = ToolUtils.getVideoDuration(videoShow.url);
                                        videoShow.duration = duration;
                                    }
                                    if (videoShow.duration <= maxCutSeconds * 1000) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                PageNavigator.openVideoSetPageForOutCall(OutCallCutVideoActivity.this, videoShow, outCallUser, fromInfo);
                                                OutCallCutVideoActivity.this.finish();
                                            }
                                        });
                                    } else {
                                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_CROP_EXPOSURE).setIntVar1(videoShow.video_id).setFromSource(fromInfo));
                                        downloadVideo();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * 开始播放视频并显示裁剪条
     */
    private void startPlayback() {
        coverImage.setVisibility(View.GONE);
        // loadVideo must come before initTimerView, because the timer's listeners and
        // positionUpdater read from playerView's player.
        playerView.loadVideo(videoShow.url, maxCutSeconds * 1000);
        initTimerView();
        loadingLayout.setVisibility(View.GONE);
        if (RingtonePrefs.getOutCallFirstUse(this)) {
            RingtonePrefs.setOutCallFirstUse(this, false);
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_SETTING_GUIDE_DIALOG_EXPOSURE).setFromSource(fromInfo));
            if (this != null) {
                try {
                    if (!isFinishing()) {
                        new VideoTipsDialog(this, 3).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        String name = "out_call_" + videoShow.video_id + ".mp4";
        DownloadManager.getInstance().downloadToPath(videoShow, StoragePaths.VIDEO_DIR, name, new DownloadCallback() {
            @Override
            public void onSuccess(File result, String url) {
                // After this, videoShow.url points to the local file, so the player and the timer bar
                // load the downloaded copy.
                videoShow.url = result.getPath();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                });
            }

            @Override
            public void onError(Exception e, String message) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 selects showError's no-network message rather than a server error
                        // lookup.
                        showError(0);
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long total, long current) {
                Message msg = new Message();
                msg.what = 513;
                // Percentage from byte counts, done in float to avoid long truncation before
                // scaling. Example: current 512 and total 2048 give 51200 / 2048.0 = 25, shown as
                // 25%.
                int progress = (int) (current * 100 / (total * 1.0f));
                msg.obj = "视频下载中    " + progress + "%";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    /**
     * Intents without "video_data" are ignored entirely. A null parcel keeps the previous
     * videoShow, while the user and source extras are replaced only when present.
     */
    private void parseIntent(Intent intent) {
        if(intent.hasExtra("video_data")){
            VideoShow videoShow = intent.getParcelableExtra("video_data");
            if (videoShow != null) {
                this.videoShow = videoShow;
            }
            if (intent != null && intent.hasExtra("out_call_user_data")) {
                this.outCallUser = intent.getParcelableExtra("out_call_user_data");
            }
            if (intent != null && intent.hasExtra("from_info")) {
                this.fromInfo = intent.getStringExtra("from_info");
            }
            updatePlayerPath();
        }
    }

    /**
     * Swaps every content layout for the error layout and detaches the Next button so no cut can
     * be submitted. Code 0 shows the generic no-network text and icon. Any other code is turned
     * into a message by ErrorHandler and handled there. The error view's own click listener undoes
     * this.
     */
    public void showError(int errorCode) {
        loadingLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        cutDurationLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        setTextButtonClickListener(null);
        if (errorCode == 0) {
            errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
            errorText.setText(KGRingApplication.getMyApplication().getApplication().getResources()
                    .getString(R.string.no_network_default));
        } else {
            String errorMsg = ErrorHandler.getErrorMessage(errorCode, null);
            errorText.setText(errorMsg);
            ErrorHandler.handleErrorCode(errorCode);
        }
    }

    private void updatePlayerPath() {
        try {
            if (playerView != null) {
                playerView.setPath(videoShow.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread by the event bus. Events arriving before the layout exists or
     * while finishing are dropped, and value 112 closes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        if (playerView==null||isFinishing()) {
            return;
        }

        switch (event.value) {
            case 112:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register in onCreate.
        EventHelper.unregister(this);
        if (playerView != null) {
            // The filter instance is released only when the layout was created.
            playerView.releaseFilterInstance();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMediaPlayer mp = playerView.getPlayer();
        // Both the music preview and the video are paused, and the range loop is stopped, so
        // nothing plays while the activity is hidden.
        MusicPreviewPlayer.getInstance().pause();

        if (mp != null) {
            mp.pause();
        }

        playerView.stopRangePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 100 ms delay and the background check let playback resume only when the app is
        // really in front and the activity is not closing; restartRangePlayback restores the range
        // loop stopped in onPause.
        playerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ToolUtils.isAppInBackground(getApplicationContext()) && !isFinishing()) {
                    try {
                        IMediaPlayer mp = playerView.getPlayer();
                        playerView.restartRangePlayback();
                        if (mp != null) {
                            mp.start();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ringtone_layer_text_button:
                if (playerView != null) {
                    // The target is "userId:decoded id" when an account is attached, otherwise an
                    // empty string.
                    String toUser = videoShow.account != null ? videoShow.account.getUser_id()+":"+ SafeStringUtils.decodeSafely(videoShow.account.kugou_id):"";
                    // The report uses videoShow's cut fields as they stand before the two
                    // assignments below, converted from milliseconds to whole seconds.
                    int cutDuration = (videoShow.video_cut_end - videoShow.video_cut_start)/1000;
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),TrackEvent.CALL_VIDEO_CROP_NEXT_CLICK).setIntVar1(videoShow.video_id).setIntVar2(""+cutDuration).setIntVar3(""+videoShow.video_cut_start/1000).
                            setIntVar4(""+videoShow.video_cut_end/1000).setStringVar1(toUser).setFromSource(fromInfo));
                    // The range chosen on the timer bar, taken from playerView, becomes the
                    // video's cut start and end passed to the set-up page.
                    videoShow.video_cut_start = playerView.getStart();
                    videoShow.video_cut_end = playerView.getEnd();
                    PageNavigator.openVideoSetPageForOutCall(this, videoShow, outCallUser, fromInfo);
                }
                break;
        }
    }
}
