/*
 * Previews a slideshow built from the photo paths passed in the intent, with a chosen ringtone
 * playing alongside, and turns it into a video the user can publish, set as a ring, set as
 * wallpaper or show on the lock screen. Intent extras feed the scene and the music list. Edits
 * (music, crop, filter, scroll type, text) change the scene or selectedRingtone and clear
 * photo.isComplete. exportVideo then builds a VideoPhoto from the current state and records
 * pendingAction. For wallpaper and lock screen it runs an export whose callbacks post messages 17,
 * 34 and 51 to uiHandler. handleUiMessage turns those into a progress dialog and, on finish, the
 * pending action.
 */
package com.zaltatro.android.ringtone.video.photo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ktv.dialog.ConfirmDialog;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.dialog.callback.ViewFilter;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.BaseUmengActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.VideoSetSuccessDialog;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.detail.dialog.VideoMoreDialog;
import com.zaltatro.android.ringtone.video.merge.VideoApi;
import com.zaltatro.android.ringtone.video.merge.view.DragTextLayout;
import com.zaltatro.android.ringtone.video.merge.view.FilterDialog;
import com.zaltatro.android.ringtone.video.merge.view.MusicCutDialog;
import com.zaltatro.android.ringtone.video.merge.view.MusicPreviewPlayer;
import com.zaltatro.android.ringtone.video.merge.view.VideoMergeProgressDialog;
import com.zaltatro.android.ringtone.video.merge.view.VideoMusicSelectDialog;
import com.zaltatro.android.ringtone.video.photo.overlay.PhotoPreviewController;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.sourcemix.core.ExportCallback;
import com.zaltatro.sourcemix.core.SourceMixCleaner;
import com.zaltatro.sourcemix.entity.FilterInfo;
import com.zaltatro.sourcemix.entity.MediaSource;
import com.zaltatro.sourcemix.entity.VideoPhoto;
import com.zaltatro.sourcemix.preview.GLPhotoScene;
import com.zaltatro.sourcemix.preview.player.SlidePlayer;
import com.zaltatro.sourcemix.utils.FileDeleter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoPreviewActivity extends BaseUmengActivity {

    /**
     * The music played with the preview and written into the export. It is null when no music has
     * been picked, and it is replaced when a ringtone is chosen or a crop is confirmed.
     */
    private Ringtone selectedRingtone;

    /**
     * Action code saved by exportVideo so that message 51 in handleUiMessage knows what to do once
     * an export finishes: 2 sets the wallpaper and 3 shows the lock-screen detail.
     */
    private int pendingAction;

    private View loadingLayout;

    private GLPhotoScene previewScene;
    private ImageView musicCover;

    /**
     * List shown in the music picker; a "rings" extra replaces it wholesale.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList();
    private VideoMusicSelectDialog ringtoneListDialog;
    private MusicCutDialog ringtoneCropDialog;

    private ConfirmDialog exitDialog;

    private VideoMergeProgressDialog exportDialog;

    private View photoContent;
    private View videoPreviewContent;

    private PhotoPreviewController previewController;

    private View callUpView;
    private View headCover;

    private String fromSource = "";


    /**
     * Export description, null until the first exportVideo call. It is rebuilt from the current
     * edit state whenever isVideoReady reports false, and reused otherwise.
     */
    private VideoPhoto photo;

    private TextView switchText;

    private DragTextLayout dragTextLayout;

    /**
     * Taken from the "paths" extra and handed to the scene. initViews and exportVideo read its
     * size, so callers are expected to pass this extra.
     */
    private List<String> photoPaths;

    private FilterDialog filterDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        Intent intent = getIntent();
        // Each extra is optional and read on its own; missing extras leave the field defaults in
        // place.
        if (intent != null && intent.hasExtra("paths")) {
            photoPaths = intent.getStringArrayListExtra("paths");
        }
        if (intent != null && intent.hasExtra("rings")) {
            ringtones = (ArrayList<Ringtone>) intent.getSerializableExtra("rings");
            // The "rings" list must hold at least one entry, because its first element becomes the
            // initial selection.
            selectedRingtone = ringtones.get(0);
        }
        if (intent != null && intent.hasExtra("fo")) {
            fromSource = intent.getStringExtra("fo");
        }
        // bindViews must run first: it finds previewScene and gives it the photo paths, and
        // bindListeners, showRingtoneDialog and initViews all read the scene or its duration.
        bindViews();
        bindListeners();
        KGRingApplication.getMyApplication().addMakeActivity(this);
        EventHelper.register(this);
        // The music picker opens on entry. Its clip length is taken from the scene's duration at
        // this moment, which is why the paths are set beforehand.
        showRingtoneDialog(ringtones);
        if (selectedRingtone != null) {
            ImageLoader.loadRoundedImage(selectedRingtone.getHead(), musicCover, R.drawable.video_icon_make_music);
            headCover.setVisibility(View.VISIBLE);
        }
        initViews();
    }


    /**
     * Reports page exposure with the slideshow length in whole seconds and the photo count; for
     * example, 9500 ms becomes "9秒" through integer division.
     */
    private void initViews() {
        int duration = this.previewScene.getDuration();
        EventReporter.getInstance().report(new ReportEvent(this, TrackEvent.VIDEO_RINGTONE_EDIT_PAGE_EXPOSURE).setIntVar1("1").setIntVar2(duration / 1000 + "秒").setIntVar3("" + this.photoPaths.size()).setFromSource("独立app"));
    }

    private void bindViews() {
        loadingLayout = findViewById(R.id.setting_loading_layout);
        headCover = findViewById(R.id.head_cover);
        musicCover = findViewById(R.id.music_cover);
        photoContent = findViewById(R.id.photo_content);
        videoPreviewContent = findViewById(R.id.video_preview_content);


        callUpView = findViewById(R.id.call_up);
        // The controller gets the photo content, video preview and call-up views, and toggles
        // between them when either preview control is clicked.
        previewController = new PhotoPreviewController(photoContent, videoPreviewContent, callUpView);
        switchText = findViewById(R.id.photo_switch);
        previewScene = findViewById(R.id.preview_layout);
        // Paths go to the scene before anything asks it for getDuration, since every duration used
        // on this page comes from the scene.
        previewScene.setPaths(photoPaths);
        dragTextLayout = findViewById(R.id.drag_text_ll);
    }

    private void bindListeners() {
        findViewById(R.id.add_text).setOnClickListener(clickListener);
        findViewById(R.id.music_cover).setOnClickListener(clickListener);
        findViewById(R.id.photo_switch).setOnClickListener(clickListener);
        findViewById(R.id.photo_filter).setOnClickListener(clickListener);
        findViewById(R.id.set_video_ring).setOnClickListener(clickListener);
        findViewById(R.id.publish_video_ring).setOnClickListener(clickListener);
        findViewById(R.id.set_wallpaper).setOnClickListener(clickListener);
        findViewById(R.id.photo_close).setOnClickListener(clickListener);
        findViewById(R.id.photo_preview).setOnClickListener(clickListener);
        findViewById(R.id.photo_preview_layout).setOnClickListener(clickListener);
        findViewById(R.id.set_lock).setOnClickListener(clickListener);
        // Keeps music and slides in step. Each time the slideshow finishes a pass, the selected
        // ringtone is replayed from its start time for exactly the scene's duration.
        previewScene.setOnResetListener(new SlidePlayer.PlaybackListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // The replay is posted through a view so that it runs on the UI thread after the
                // scene's callback returns.
                photoContent.post(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedRingtone != null) {
                            MusicPreviewPlayer.getInstance().playSegment(selectedRingtone.getFilePath(), selectedRingtone.getStartTime(), previewScene.getDuration());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleRingIntent(intent);
    }

    /**
     * Handles a ringtone delivered in the "ringtone_data" extra when the activity is already
     * running. It is acted on only if it has a file path; the export is then marked stale and the
     * picker list scrolls to it. This relies on ringtoneListDialog having been created in
     * onCreate.
     */
    private void handleRingIntent(Intent intent) {
        Ringtone pickedRingtone = (Ringtone) intent.getSerializableExtra("ringtone_data");
        if (pickedRingtone != null && pickedRingtone.getFilePath() != null) {
            resetCompleteState();
            ringtoneListDialog.scrollToRingtone(pickedRingtone);
        }
    }

    /**
     * Opens the crop dialog only when none is showing. The crop window length equals the scene
     * duration, so the chosen music segment matches the slideshow. A confirmed crop replaces
     * selectedRingtone. While the handle is dragged, the scene restarts and the music seeks to the
     * handle position, so both play from the same point.
     */
    public void showCropDialog(Ringtone ringtone) {
        if (ringtoneCropDialog == null || !ringtoneCropDialog.isShowing()) {
            if (previewScene != null) {
                ringtoneCropDialog = new MusicCutDialog(this, ringtone, previewScene.getDuration());
                ringtoneCropDialog.show();
                ringtoneCropDialog.setOnCutResultListener(new MusicCutDialog.CutResultListener() {
                    @Override
                    public void onConfirm(Ringtone ringtone) {
                        selectedRingtone = ringtone;
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClosed() {
                        ringtoneCropDialog.dismiss();
                    }
                });
                ringtoneCropDialog.setOnDragListener(new MusicCutDialog.OnCutDragListener() {
                    @Override
                    public void onDragging(float position) {
                        previewScene.restart();
                        MusicPreviewPlayer.getInstance().seekTo((int) position);
                    }

                    @Override
                    public void onDragTimeChanged(float time) {

                    }
                });
                // Any earlier progress loop is removed first so only one runs. The loop then
                // starts 50 ms later and the scene restarts from the beginning.
                previewScene.removeCallbacks(progressRunnable);
                previewScene.postDelayed(progressRunnable, 50);
                previewScene.restart();
            }
        }
    }

    /**
     * Copies the scene's playback position into the crop dialog every 50 ms. It reschedules itself
     * only while the crop dialog is showing, so the loop ends on its own once the dialog closes;
     * onResume and showCropDialog start it again.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (previewScene != null && ringtoneCropDialog != null && ringtoneCropDialog.isShowing()) {
                    int d = (int) previewScene.getCurrentPosition();
                    ringtoneCropDialog.seekPlayback(d);
                    previewScene.postDelayed(this, 50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Music and slides are paused together so they do not drift apart while the page is
        // hidden.
        MusicPreviewPlayer.getInstance().pause();
        if (previewScene != null) {
            previewScene.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Stops the app's background playback service so it does not sound over the preview
            // music.
            if (PlaybackServiceUtil.isServicePlaying()) {
                PlaybackServiceUtil.pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a 100 ms delay, and only if the app is still in the foreground, resumes the scene,
        // the crop progress loop and, when a ringtone with a file is selected, the music.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ToolUtils.isAppInBackground(getApplicationContext())) {
                    if (previewScene != null) {
                        previewScene.play();
                    }
                    previewScene.post(progressRunnable);
                    if (selectedRingtone != null && selectedRingtone.getFilePath() != null) {
                        MusicPreviewPlayer.getInstance().start();
                    }
                }
            }
        }, 100);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.photo_preview:
                case R.id.photo_preview_layout:
                    // Both preview controls do the same thing: switch the controller between its
                    // photo and video preview views.
                    previewController.toggle();
                    break;
                case R.id.music_cover:
                    showRingtoneDialog(ringtones);
                    EventReporter.getInstance().report(new ReportEvent(PhotoPreviewActivity.this, TrackEvent.VIDEO_RINGTONE_EDIT_ADD_AUDIO_CLICK).setIntVar1("1"));
                    break;
                case R.id.photo_filter:
                    // The filter dialog is built once and reused. A pick marks the export stale
                    // and applies the filter to the scene.
                    if (filterDialog == null) {
                        filterDialog = new FilterDialog(PhotoPreviewActivity.this);
                        filterDialog.setOnFilterSelectListener(new FilterDialog.OnFilterSelectListener() {
                            @Override
                            public void onFilterSelected(FilterInfo filterInfo) {
                                resetCompleteState();
                                previewScene.setFilterInfo(filterInfo);
                            }
                        });
                    }
                    filterDialog.show();
                    EventReporter.getInstance().report(new ReportEvent(PhotoPreviewActivity.this, TrackEvent.VIDEO_RINGTONE_EDIT_FILTER_CLICK).setIntVar1("1"));

                    break;
                case R.id.photo_switch:
                    // Switching first marks the export stale and resets the scene. The label and
                    // icon are then chosen from the scroll type reported after the reset: 0 gets
                    // the up icon, and any other value gets the right icon.
                    resetCompleteState();
                    previewScene.reset();
                    if (previewScene.getScrollType() == 0) {
                        switchText.setText("上下切换");
                        switchText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_icon_change_up, 0, 0);
                    } else {
                        switchText.setText("左右切换");
                        switchText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_icon_change_right, 0, 0);
                    }
                    break;
                case R.id.add_text:
                    dragTextLayout.showTextDialog(PhotoPreviewActivity.this);
                    break;
                case R.id.set_wallpaper:
                    // Each of the four output buttons follows one pattern: use the existing photo
                    // if it is ready, otherwise call exportVideo with an action code (0 publish, 1
                    // set ring, 2 wallpaper, 3 lock screen).
                    if (photo != null && photo.isReady()) {
                        setWallpaper();
                    } else {
                        exportVideo(2);
                    }
                    break;
                case R.id.set_lock:
                    if (photo != null && photo.isReady()) {
                        showLocalVideoDetail();
                    } else {
                        exportVideo(3);
                    }
                    break;
                case R.id.set_video_ring:
                    if (photo != null && photo.isReady()) {
                        PageNavigator.openVideoSetWithPhoto(PhotoPreviewActivity.this, photo, 1, fromSource);
                    } else {
                        exportVideo(1);
                    }
                    // Statistics for set and publish are reported whether or not an export had to
                    // start first.
                    reportShareStats(TrackEvent.VIDEO_RINGTONE_EDIT_SET_AS_CLICK);
                    break;
                case R.id.publish_video_ring:
                    if (photo != null && photo.isReady()) {
                        PageNavigator.openVideoUploadWithPhoto(PhotoPreviewActivity.this, photo, 1);
                    } else {
                        exportVideo(0);
                    }
                    reportShareStats(TrackEvent.VIDEO_RINGTONE_EDIT_PUBLISH_CLICK);
                    break;
                case R.id.photo_close:
                    showExitDialog();
                    break;
            }

        }
    };

    /**
     * The confirm dialog is created once. Its view filter rewrites the message text, and
     * confirming finishes the activity. Repeat taps do not stack dialogs, because show is skipped
     * while it is already visible.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, new DialogCallback() {
                @Override
                public void onFinish() {
                    finish();
                }
            }, new ViewFilter() {
                @Override
                public boolean shouldIntercept(ViewGroup viewGroup, View view) {
                    ((TextView) view).setText("您当前的操作将不会被保存\n是否放弃？");
                    return super.shouldIntercept(viewGroup, view);
                }
            });
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * The picker is created only on the first call, so the list argument and the scene duration
     * matter only then; a null list becomes an empty one. Later calls just show the existing
     * dialog again.
     */
    private void showRingtoneDialog(ArrayList<Ringtone> ringtones) {
        if (ringtoneListDialog == null) {
            if (ringtones == null) {
                ringtones = new ArrayList();
            }
            ringtoneListDialog = new VideoMusicSelectDialog(this, previewScene.getDuration(), 1, ringtones, new VideoMusicSelectDialog.OnRingtoneSelectListener() {
                @Override
                public void onRingtoneChosen(Ringtone ringtone) {
                    resetCompleteState();
                    previewScene.restart();
                    // A chosen ringtone without a file path does not replace the current
                    // selection. The cover then reflects whichever ringtone remains selected, and
                    // it is hidden only when there has never been one.
                    if (ringtone != null && ringtone.getFilePath() != null) {
                        selectedRingtone = ringtone;
                    }
                    if (selectedRingtone != null) {
                        headCover.setVisibility(View.VISIBLE);
                        ImageLoader.loadRoundedImage(selectedRingtone.getHead(), musicCover, R.drawable.video_icon_make_music);
                    } else {
                        headCover.setVisibility(View.INVISIBLE);
                        ImageLoader.loadRoundedImage(R.drawable.video_icon_make_music, musicCover);
                    }
                }

                @Override
                public void onRingtoneCut(Ringtone ringtone) {
                    resetCompleteState();
                    showCropDialog(ringtone);
                }
            });
            // On dismiss, reports the saved audio range. With a start time above 0 the range is
            // start to start plus scene duration; for example, start 5000 and duration 15000 gives
            // formatDuration(5000) to formatDuration(20000). Otherwise it runs from 0 to the full
            // audio length.
            ringtoneListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (selectedRingtone != null && previewScene != null) {
                        String str = "";
                        if (selectedRingtone.getStartTime() > 0) {
                            str = DateUtil.formatDuration(selectedRingtone.getStartTime()) + "-" + DateUtil.formatDuration(selectedRingtone.getStartTime() + previewScene.getDuration());
                        } else {
                            int duration = ToolUtils.getAudioDuration(selectedRingtone.getFilePath());
                            str = DateUtil.formatDuration(0) + "-" + DateUtil.formatDuration(duration);
                        }
                        EventReporter.getInstance().report(new ReportEvent(PhotoPreviewActivity.this, TrackEvent.VIDEO_RINGTONE_EDIT_AUDIO_SAVE_CLICK).setStringVar1(selectedRingtone.getRingId()).setStringVar2(str).setIntVar1("1").setIntVar2(previewScene.getDuration() / 1000 + "秒"));
                    }
                }
            });
        }
        if (!ringtoneListDialog.isShowing()) {
            ringtoneListDialog.show();
        }
    }

    /**
     * Clears the photo's isComplete flag, which the export finish callback and event 97 set. Every
     * edit that changes the output calls this.
     */
    private void resetCompleteState() {
        if (photo != null) {
            photo.isComplete = false;
        }
    }

    /**
     * True only when a photo exists, reports isReady, and its cover, video and webp files each
     * have a size above zero.
     */
    private boolean isVideoReady() {

        if (photo == null || !photo.isReady() || StoragePaths.getFileSize(photo.videoCover) <= 0
                || StoragePaths.getFileSize(photo.videoPath) <= 0
                || StoragePaths.getFileSize(photo.videoWebp) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 合成并执行
     *
     * @param action 0：上传
     *               1：设置
     */
    private void exportVideo(final int action) {
        // Recorded before anything else so that message 51 can carry out the action when an export
        // finishes.
        pendingAction = action;
        // A new VideoPhoto is built from the scene and selection only when the current one is not
        // usable; otherwise the existing photo and its files are reused.
        if (!isVideoReady()) {
            photo = new VideoPhoto();
            photo.photoPaths = photoPaths;
            photo.scrollType = previewScene.getScrollType();
            if (selectedRingtone != null) {
                photo.ringId = selectedRingtone.getRingId();
            }
            photo.duration = previewScene.getDuration();
            if (selectedRingtone != null) {
                MediaSource audioSource = new MediaSource();
                audioSource.path = selectedRingtone.getFilePath();
                audioSource.start = selectedRingtone.getStartTime();
                // The audio end is the full length of the file, while the start comes from the
                // crop.
                audioSource.end = ToolUtils.getAudioDuration(selectedRingtone.getFilePath());
                photo.audioSource = audioSource;
            }
            photo.filterInfo = previewScene.getFilterInfo();
            // The first photo serves as the temporary cover; with an empty list, no temporary
            // cover is set.
            if (photoPaths.size() > 0) {
                photo.tempVideoCover = photoPaths.get(0);
            }
            photo.txtBitmap = dragTextLayout.getTarget();
        }
        switch (action) {
            case 0:
                // Publishing first sends the overlay text to VideoApi.checkText. The upload page
                // opens only on success; on error, the server message is shown, or a fallback
                // message when the server message is empty.
                VideoApi.checkText(dragTextLayout.getTxt(), new LoadCallback<String>() {
                    @Override
                    public void onError(String msg, int what) {
                        String text = TextUtils.isEmpty(msg) ? "服务器开小差了，请稍后再试" : msg;
                        ToastUtil.showToast(PhotoPreviewActivity.this, text);
                    }

                    @Override
                    public void onSuccess(String model) {
                        PageNavigator.openVideoUploadWithPhoto(PhotoPreviewActivity.this, photo, 1);
                    }
                });
                break;
            case 1:
                // Setting a ring hands the photo straight to the set page without exporting here.
                PageNavigator.openVideoSetWithPhoto(PhotoPreviewActivity.this, photo, 1, fromSource);
                break;
            case 2:
            case 3:
                //取消自动滚动，导出完毕后重开
                previewScene.pause();
                // Export callbacks only post to uiHandler: 17 on start, 34 with the percentage in
                // arg1, and 51 on finish. isComplete is set after 51 is queued, before the handler
                // runs.
                final ExportCallback callback = new ExportCallback() {
                    @Override
                    public void onFinish() {
                        uiHandler.sendEmptyMessage(51);
                        photo.isComplete = true;
                    }

                    @Override
                    public void onStart() {
                        uiHandler.sendEmptyMessage(17);
                    }

                    @Override
                    public void onProgress(int progress) {
                        Message msg = new Message();
                        msg.what = 34;
                        msg.arg1 = progress;
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "合成视频错误");
                    }
                };

                if (!isVideoReady()) {
                    // SourceMixCleaner export is called only on API 18 (JELLY_BEAN_MR2) and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        SourceMixCleaner.exportPhoto(photo, null, null, callback);
                    }
                } else {
                    // When the video is already ready, the wallpaper or lock-screen step runs
                    // immediately instead of exporting.
                    switch (action) {
                        case 2:
                            setWallpaper();
                            break;
                        case 3:
                            showLocalVideoDetail();
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 17:
                // The progress dialog is created lazily and reused. Its cancel button stops the
                // export, closes the dialog and resumes the scene. Each new export resets the
                // dialog to 0 progress.
                if (exportDialog == null) {
                    exportDialog = new VideoMergeProgressDialog(this);
                    exportDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                SourceMixCleaner.cancel();
                            }
                            exportDialog.dismiss();
                            previewScene.play();
                        }
                    });
                }
                exportDialog.show();
                exportDialog.setProgress(0);
                exportDialog.setHint("照片视频生成中");
                break;
            case 34:
                int progress = msg.arg1;
                if (exportDialog != null) {
                    exportDialog.setProgress(progress);
                }
                break;
            // On finish, the dialog closes, scrolling resumes and the action saved in
            // pendingAction runs; codes other than 2 and 3 do nothing here.
            case 51:
                if (exportDialog != null) {
                    exportDialog.dismiss();
                }
                switch (pendingAction) {
                    case 2:
                        //输出之后，才重新开启滚动
                        previewScene.play();
                        setWallpaper();
                        break;
                    case 3:
                        //输出之后，才重新开启滚动
                        previewScene.play();
                        showLocalVideoDetail();
                        break;
                }
                break;
        }
    }

    private VideoMoreDialog videoDetailDialog;

    /**
     * Copies the exported file into StoragePaths.VIDEO_DIR as name.mp4 and wraps the copy in a
     * VideoShow marked local and in use, with the name as both id and content.
     */
    private VideoShow buildVideoShow(String path, String name) {
        String videoPath = StoragePaths.VIDEO_DIR + name + ".mp4";
        StoragePaths.copyFile(path, videoPath);
        VideoShow videoShow = new VideoShow();
        videoShow.video_id = "" + name;
        videoShow.url = videoPath;
        videoShow.local = 1;
        videoShow.isUse = 1;
        videoShow.content = name;
        return videoShow;
    }

    /**
     * The detail dialog is created once, with the loading layout, and reused. Each call copies the
     * current export again, tags it with its source and opens the lock-screen flow.
     */
    private void showLocalVideoDetail() {
        VideoShow showx = buildVideoShow(photo.videoPath, photo.videoName);
        if (videoDetailDialog == null) {
            videoDetailDialog = new VideoMoreDialog(this, loadingLayout, true);
        }
        showx.fo = "本地-照片视频";
        videoDetailDialog.setVideo(showx);
        videoDetailDialog.lockScreen();
    }

    private void setWallpaper() {
        // Uses the exported file directly, so photo must already hold a finished video.
        ToolUtils.setVideoWallpaper(PhotoPreviewActivity.this, photo.videoPath, photo.videoName);
        reportShareStats(TrackEvent.VIDEO_RINGTONE_EDIT_SET_WALLPAPER_CLICK);
    }

    @Override
    protected void onDestroy() {
        // Cleanup is wrapped in a try block, so a failure in one step never blocks super.onDestroy
        // or removal from the application's list of make activities.
        try {
            previewController.release();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                SourceMixCleaner.cancel();
                // Deletes the export's working file, resolved from the video name.
                if (photo != null && photo.videoName != null) {
                    FileDeleter.delete(SourceMixCleaner.resolvePath(photo.videoName));
                }
            }
            if (exportDialog != null) {
                exportDialog.dismiss();
                exportDialog = null;
            }
            EventHelper.unregister(this);
            MusicPreviewPlayer.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onDestroy();
        KGRingApplication.getMyApplication().removeMakeActivity(this);
    }

    /**
     * Runs on the main thread and is ignored while the activity is finishing. Values 85, 98 and
     * 113 show a success dialog of type 1, 0 and 2 respectively; 97 marks the current photo
     * complete.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(EventData eventData) {
        if (!this.isFinishing()) {
            switch (eventData.value) {
                case 85:
                    this.showDelayedDialog(1);
                    break;
                case 97:
                    if (photo != null) {
                        photo.isComplete = true;
                    }
                    break;
                case 98:
                    this.showDelayedDialog(0);
                    break;
                case 113:
                    this.showDelayedDialog(2);
            }
        }

    }

    /**
     * Waits 500 ms, then, if the activity is not finishing, shows a success dialog of the given
     * type. Its button opens the upload page with the current photo, or starts a publish export
     * when there is none.
     */
    private void showDelayedDialog(final int type) {
        previewScene.postDelayed(new Runnable() {
            public void run() {
                if (!PhotoPreviewActivity.this.isFinishing()) {
                    (new VideoSetSuccessDialog(PhotoPreviewActivity.this, type, new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EventReporter.getInstance().report(new ReportEvent(PhotoPreviewActivity.this, TrackEvent.SETTING_SUCCESS_DIALOG_GO_PUBLISH_CLICK).setIntVar1(photo.ringId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (photo != null) {
                                PageNavigator.openVideoUploadWithPhoto(PhotoPreviewActivity.this, photo, 1);
                            } else {
                                exportVideo(0);
                            }
                        }
                    })).show();
                }

            }
        }, 500L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is consumed here and shows the exit dialog instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            showExitDialog();
        } else {
            // Keys other than back keep their default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 上报操作统计
     */
    public void reportShareStats(TrackEvent trackEvent) {
        try {
            String ringId = "";
            if (selectedRingtone != null) {
                ringId = selectedRingtone.getRingId();
            }
            String audioRange = "";
            if (selectedRingtone != null) {
                long audioDuration = ToolUtils.getAudioDuration(selectedRingtone.getFilePath());
                // With a cropped start, the end is the whole audio length, unless the audio is at
                // least as long as the slideshow, in which case the end becomes start plus
                // slideshow duration.
                if (selectedRingtone.getStartTime() > 0) {
                    long audioEnd = audioDuration;
                    if (audioDuration >= this.photo.duration) {
                        audioEnd = selectedRingtone.getStartTime() + this.photo.duration;
                    }
                    audioRange = DateUtil.formatDuration(selectedRingtone.getStartTime()) + "-" + DateUtil.formatDuration((int) (audioEnd / 1000L));
                } else {
                    // Without a crop, the range runs from 0 to the full audio length.
                    audioRange = DateUtil.formatDuration(0) + "-" + DateUtil.formatDuration((int) audioDuration);
                }
            }
            String filterInfo = "";
            if (this.photo.filterInfo != null) {
                filterInfo = this.photo.filterInfo.mCode;
            }
            String textState = "未添加文字";
            if (!TextUtils.isEmpty(this.photo.txtBitmap)) {
                textState = "添加文字";
            }
            EventReporter.getInstance().report(new ReportEvent(this, trackEvent).setStringVar1(ringId).setStringVar2(filterInfo).setIntVar1("1").setIntVar2(this.photo.duration / 1000L + "秒").setIntVar3("" + this.photo.photoPaths.size()).setStringVar3(audioRange).setStringVar4(this.photo.scrollType == 1 ? "上下" : "左右").setStringVar6(textState));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
