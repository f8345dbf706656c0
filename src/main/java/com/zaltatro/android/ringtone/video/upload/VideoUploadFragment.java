/*
 * Publishes a user-made video ringtone. The fragment reads either a photo slideshow (videoType 1,
 * a VideoPhoto) or a merged clip (videoType 2 or 3, a MergeVideo) from its arguments. It renders
 * the media if its output files are missing, then loops it on a TextureView once both the media
 * and the surface exist. On the publish click, attemptUpload checks the name and intro and opens a
 * progress dialog; if the save box is selected, it first exports a watermarked copy and copies it
 * to the camera album. The cover image and the webp preview are then uploaded in that order, and
 * submitVideo sends the video with both returned file names and hashes and the picked tag ids;
 * background callbacks reach the UI through the inherited handler, by posted Runnables or by
 * message codes read in onMessage.
 */
package com.zaltatro.android.ringtone.video.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetRequest;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.dialog.AgreementDialog;
import com.zaltatro.android.ringtone.dialog.RoundProgressView;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.MergeVideo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.model.VideoUploadTabList;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.LengthFilter;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.upload.FileUploader;
import com.zaltatro.android.ringtone.upload.UploadManager;
import com.zaltatro.android.ringtone.upload.UploadResponse;
import com.zaltatro.android.ringtone.util.ActivityHelper;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.merge.VideoMerger;
import com.zaltatro.android.ringtone.video.merge.view.VideoMergeProgressDialog;
import com.zaltatro.android.ringtone.widget.view.ClearEditText;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.sourcemix.core.ExportCallback;
import com.zaltatro.sourcemix.core.MixPathUtil;
import com.zaltatro.sourcemix.core.SourceMixCleaner;
import com.zaltatro.sourcemix.entity.VideoPhoto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadFragment extends ShowLoadingTitleBarFragment implements ItemActionListener {

    /**
     * Dialog listing every available tag. It is built in handleTagListResponse after the tag
     * request returns, so until then it is null and clicking the tag row shows a toast instead.
     */
    VideoTagDialog tagDialog;

    /**
     * Full tag list from the server response or the cached JSON, handed to tagDialog. It is
     * cleared and refilled on each response that carries tags.
     */
    private List<VideoUploadTabList.VideoTag> videoTags;
    /**
     * Tags the user has picked, in pick order. tagAdapter shows them, submitVideo joins their ids,
     * and onItemClick keeps the list at no more than 3 entries.
     */
    private List<VideoUploadTabList.VideoTagList> tagList = new ArrayList<>();
    private VideoTagAdapter tagAdapter;
    private RecyclerView tagRecycler;
    private ClearEditText nameEdit;
    private EditText descEdit;
    /**
     * Uploads the cover image and the webp preview, each with type 3; its parsed results land in
     * coverUploadResult and webpUploadResult.
     */
    FileUploader imageUploader;
    /**
     * Publishes the video itself. It is created in initData with videoType, and submitVideo
     * recreates it with the application context if it is null.
     */
    UploadManager videoUploader;
    /**
     * The progress dialog's cancel button clears this, so uploadWebpAndSubmit and submitVideo do
     * nothing for the rest of that attempt. showPublishProgress sets it back to true each time it
     * opens the dialog.
     */
    boolean isUploading = true;
    /**
     * photo is the slideshow from the arguments. photoCopy is a time-shifted copy made in
     * initData; mergeWithWatermark exports it for the album, and its folder is deleted on publish
     * success and in releaseResources.
     */
    private VideoPhoto photo, photoCopy;
    TextureView textureView;
    /**
     * Set from the current source object by both onMediaReady and attemptUpload. They are read by
     * the upload steps and by playback.
     */
    private String coverPath, webpPath;
    String videoPath;
    private ImageView coverImage;
    private MediaPlayer mediaPlayer;
    private RelativeLayout videoToLayout;
    private TextView classifyView;
    private boolean isGuest;
    User.UserInfo userInfo;
    /**
     * Cached across attempts. A retry after a failure reuses any result that already has a file
     * name and hash, instead of uploading that file again.
     */
    UploadResponse coverUploadResult, webpUploadResult;
    /**
     * Character limit passed to the LengthFilter on the name field. Going past it shows a toast
     * instead of accepting the text.
     */
    private final int maxNameLength = 30;
    /**
     * Minimum gap, in milliseconds, between accepted publish clicks, compared in onViewClicked
     * against lastUploadClickTime.
     */
    private int uploadIntervalMs = 2 * 1000;
    private long lastUploadClickTime;
    private MergeVideo mergeVideo;
    int finishMakeFlag;
    /**
     * Guards releaseResources so its teardown runs once, whether it is reached from onPause while
     * finishing or from onDestroy.
     */
    private boolean released = false;
    private VideoUploadActivity uploadActivity;
    private TextView diyButton;
    RoundProgressView progressView;
    TextView hintView;
    View rootView;

    /**
     * isReady is set by onMediaReady and surface by onSurfaceTextureAvailable. Playback starts
     * from whichever of these two events happens second.
     */
    boolean isReady;
    Surface surface;

    /**
     * Created lazily by showPublishProgress and reused for every later attempt.
     */
    VideoMergeProgressDialog progressDialog;

    int videoType;

    private TextView saveVideoView;
    /**
     * Starts at 1. loadUploadedState replaces it with the server's is_uploaded value, and 0 makes
     * attemptUpload open the agreement dialog first; agreeing sets it back to 1.
     */
    int uploadedFlag = 1;
    /**
     * Page loaded by protocolDialog.
     */
    private String protocolUrl = "http://app.example/help/upload_protocol9.html";
    AgreementDialog protocolDialog;

    /**
     * Copies the launch arguments into fields. Without a bundle every field keeps its default:
     * videoType stays 0 and photo and mergeVideo stay null, so initData starts neither preview nor
     * export.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            finishMakeFlag = arguments.getInt("finishmake", 0);
            videoType = arguments.getInt("VIDEO_TYPE", 0);
            photo = (VideoPhoto) arguments.getSerializable("VIDEO_PHOTO");
            mergeVideo = (MergeVideo) arguments.getSerializable("VIDEO_MERGE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because initViews and initData look up some views through it rather
        // than through the passed view.
        rootView = inflater.inflate(R.layout.fragment_upload_video, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        tagRecycler = view.findViewById(R.id.upload_recyclerview);
        nameEdit = view.findViewById(R.id.upload_to_name);
        descEdit = view.findViewById(R.id.upload_to_desc);
        textureView = rootView.findViewById(R.id.player_view);
        diyButton = view.findViewById(R.id.upload_diy);
        classifyView = view.findViewById(R.id.upload_clss_tv);
        coverImage = view.findViewById(R.id.video_cover_url);
        videoToLayout = view.findViewById(R.id.video_to_rl);
        hintView = view.findViewById(R.id.video_hint);
        progressView = view.findViewById(R.id.video_progress);
        saveVideoView = view.findViewById(R.id.save_video);
        // The selected state of this toggle is read by attemptUpload to choose the
        // watermark-and-album path, and by the progress dialog's cancel listener.
        saveVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideoView.setSelected(!saveVideoView.isSelected());
            }
        });

        rootView.findViewById(R.id.common_title_bar_rl).setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Lets the name and intro fields save and restore their typed text with the view hierarchy
        // state.
        nameEdit.setSaveEnabled(true);
        descEdit.setSaveEnabled(true);
        nameEdit.setSaveFromParentEnabled(true);
        descEdit.setSaveFromParentEnabled(true);

        // Ring that shows render progress from message 34; onMediaReady fills it to 100 and hides
        // it.
        progressView.setBgColor(Color.parseColor("#E5E5E5"));
        progressView.setProgressColor(Color.WHITE);
        progressView.setPaintSize(5);
    }

    @Override
    protected void initData() {
        // Registers for EventBus events before anything that could post one; releaseResources
        // unregisters. The app's playback service is paused if it is playing before the preview
        // starts.
        super.initData();
        EventHelper.register(this);//注册eventbus
        if (PlaybackServiceUtil.isServicePlaying()) {
            PlaybackServiceUtil.pausePlayback();
        }

        // Must run before UploadManager is built, because the manager is given videoType from the
        // arguments.
        readArguments();
        setTitle("发布视频铃声");
        setTitleBarVisible(false);
        imageUploader = new FileUploader(activity);
        videoUploader = new UploadManager(activity, videoType);
        setLeftIconRes(R.drawable.pop_icon_close_w);
        titleTextView.setTextColor(Color.WHITE);

        if (getActivity() instanceof VideoUploadActivity) {
            uploadActivity = (VideoUploadActivity) getActivity();
        }

        // The grid shows only the picked tags (tagList) in 4 columns. The full list goes into
        // videoTags once the tag request answers.
        videoTags = new ArrayList<>();
        userInfo = KGRingApplication.getMyApplication().getUserData();
        tagRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        tagAdapter = new VideoTagAdapter(tagList, getActivity());
        tagAdapter.setListener(this);
        tagRecycler.setAdapter(tagAdapter);
        tagRecycler.setHasFixedSize(true);

        isGuest = KGRingApplication.getMyApplication().isGuest();
        // Descriptions are capped at 100 characters; the overflow listener shows a toast when
        // input goes past the cap.
        LengthFilter descLengthFilter = new LengthFilter(100);
        descLengthFilter.setOnOverflowListener(new LengthFilter.OnLimitListener() {
            @Override
            public void onOverflow() {
                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "简介太长啦，精简后再上传吧");
            }
        });
        descEdit.setFilters(new LengthFilter[]{descLengthFilter});

        LengthFilter nameLengthFilter = new LengthFilter(maxNameLength);
        nameLengthFilter.setOnOverflowListener(new LengthFilter.OnLimitListener() {
            @Override
            public void onOverflow() {
                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "名称应为15字以内，精简后再上传吧");
            }
        });
        nameEdit.setFilters(new LengthFilter[]{nameLengthFilter});


        // Colors the publish button for any name text already restored into the field.
        refreshDiyColor();
        loadTagList();
        // Only logged-in users fetch the uploaded state; attemptUpload sends guests to the check
        // page before uploadedFlag is consulted.
        if (!KGRingApplication.getMyApplication().isGuest()) {
            loadUploadedState();
        }

        // The save-to-album toggle is shown and preselected only for slideshows, since only
        // photoCopy can be exported with a watermark.
        if (videoType == 1) {
            saveVideoView.setVisibility(View.VISIBLE);
            saveVideoView.setSelected(true);

            if (photo != null) {
                // The copy gets a time one second past now. It is the object mergeWithWatermark
                // exports and whose folder is later deleted.
                photoCopy = VideoPhoto.copyWithTime(photo, System.currentTimeMillis() + 1000);
                String coverPath = null;
                // Uses the rendered cover when that file exists, and otherwise falls back to
                // tempVideoCover.
                if (photo.videoCover != null && (new File(photo.videoCover)).exists()) {
                    coverPath = photo.videoCover;
                } else {
                    coverPath = photo.tempVideoCover;
                }
                Glide.with(activity).load(coverPath).into(coverImage);
                // Rendering is skipped only when photo reports ready and the cover, video and webp
                // files all have a nonzero size. Otherwise mergePhotoVideo renders them and ends
                // through message 51.
                if (photo.isReady() && StoragePaths.getFileSize(photo.videoCover) > 0 && StoragePaths.getFileSize(photo.videoPath) > 0 && StoragePaths.getFileSize(photo.videoWebp) > 0) {
                    onMediaReady();
                } else {
                    mergePhotoVideo();
                }
            }

        } else if (videoType == 2 || videoType == 3) {
            if (mergeVideo != null) {
                if (!TextUtils.isEmpty(mergeVideo.videoPath)) {
                    // Glide loads a frame from the source video file with disk caching off, so
                    // each load reads the file itself.
                    Glide.with(activity).load(Uri.fromFile(new File(mergeVideo.videoPath))).diskCacheStrategy(DiskCacheStrategy.NONE).into(coverImage);
                }
                // Same check as for slideshows, on the three output files of the merge. Otherwise
                // convertMergeVideo renders them.
                if (mergeVideo.isComplete() && StoragePaths.getFileSize(mergeVideo.coverOut) > 0 && StoragePaths.getFileSize(mergeVideo.videoOut) > 0 && StoragePaths.getFileSize(mergeVideo.webpOut) > 0) {
                    onMediaReady();
                } else {
                    convertMergeVideo(mergeVideo);
                }
            }
        }


    }

    private void refreshDiyColor() {
        updateDiyTextColor(nameEdit.getText().toString());
    }

    /**
     * Full white when the name has any text and dimmed white otherwise. This only changes the
     * look; attemptUpload still checks the name itself.
     */
    public void updateDiyTextColor(String s) {
        if (s.length() > 0) {
            diyButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            diyButton.setTextColor(activity.getResources().getColor(R.color.white_30));
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // bindClickView routes these three views to onViewClicked.
        bindClickView(diyButton);
        bindClickView(videoToLayout);
        bindClickView(coverImage);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolors the publish button after each edit of the name.
                updateDiyTextColor(s.toString());
            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the SurfaceTexture in a Surface. If the media is already ready and no
                // player exists, playback starts here; otherwise onMediaReady starts it later.
                VideoUploadFragment.this.surface = new Surface(surface);
                if (isReady && mediaPlayer == null) {
                    playVideo(VideoUploadFragment.this.surface, videoPath);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is released and set to null, so the next onSurfaceTextureAvailable
                // creates a fresh one. Returning true lets the TextureView release the
                // SurfaceTexture.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Fetches the tag list. On failure it hides loading and replays the last cached JSON stored
     * under uploadVideoTabKey; with an empty cache, handleTagListResponse does nothing.
     */
    private void loadTagList() {
        NetRequest loadTag = NetApi.get(RingUrls.ringShowVideoTagList, new ComCallback() {
            @Override
            public void onFailure(String s, int errorCode) {
                hideLoading();
                String tagJson = CommonPrefs.getStringOrDefault(activity, PrefKeys.uploadVideoTabKey, "");
                handleTagListResponse(tagJson);
            }

            @Override
            public void onResponse(String s) {
                handleTagListResponse(s);
            }
        });
        NetInit.enqueue(loadTag);
    }

    /**
     * Parses the tag response into videoTags and rebuilds tagDialog around that same list. The raw
     * string is cached only when it holds at least one tag; an empty list hides the tag label and
     * grid. Any exception is logged and leaves tagDialog as it was.
     */
    public void handleTagListResponse(String s) {
        try {
            hideLoading();
            if (!TextUtils.isEmpty(s)) {
                RingBackMusicRespone tabList = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(s, new TypeToken<RingBackMusicRespone<VideoUploadTabList>>() {
                }.getType());
                if (tabList == null) {
                    return;
                }
                VideoUploadTabList respones = (VideoUploadTabList) tabList.getResponse();
                if (respones != null && respones.tag != null && respones.tag.size() > 0) {
                    videoTags.clear();
                    videoTags.addAll(respones.tag);
                    CommonPrefs.saveString(activity, PrefKeys.uploadVideoTabKey, s);
                } else {
                    classifyView.setVisibility(View.GONE);
                    tagRecycler.setVisibility(View.GONE);
                }

                // The dialog is rebuilt on every non-empty response, even one without tags. Its
                // submit refreshes the grid of picked tags.
                tagDialog = new VideoTagDialog(activity, new DialogUtils.DialogClickListener() {
                    @Override
                    public void onCancel(View v) {
                    }

                    @Override
                    public void onSubmit(View v) {
                        tagAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetCode(View v) {
                    }
                }, VideoUploadFragment.this, videoTags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of a publish. It raises progressValue by 20, joins the picked tag ids, and hands
     * everything to UploadManager. For example, with a watermark export the dialog reaches 30,
     * then 40 after the webp step and 60 here; with both images already cached, it goes from 0
     * straight to 20.
     */
    private void submitVideo(String videoPath, String des, String coverUrl, String coverMd5, String webPUrl, String webPMd5, String timeLength, String intro) {

        progressValue += 20;
        progressDialog.setProgress(progressValue);

        // Builds a comma-separated id string, e.g. picked ids 5 and 9 give "5,9"; with no tags it
        // stays empty.
        String tagIds = "";
        if (tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                if (i == 0) {
                    tagIds = "" + tagList.get(i).id;
                } else {
                    tagIds += "," + tagList.get(i).id;
                }
            }
        }
        // Does nothing once the user has cancelled from the progress dialog.
        if (isUploading) {
            if (videoUploader == null) {
                videoUploader = new UploadManager(KGRingApplication.getMyApplication().getApplication(), videoType);
            }
            videoUploader.uploadVideo(videoPath, "", des, coverUrl, coverMd5, webPUrl, webPMd5, timeLength, tagIds, intro, new UploadManager.PublishListener() {
                @Override
                public void onProgress(final int progress) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // upload progress fills the part left after the image uploads
                            int value = progress * (100 - progressValue) / 100 + progressValue;
                            // For example, with progressValue 60 and upload progress 50, value is
                            // 50 * 40 / 100 + 60 = 80, and progress 100 gives 100.
                            progressDialog.setProgress(value);
                        }

                    });

                }

                @Override
                public void onError(final String errorMessage, final int errorCode) {
                    // Posted to the handler so the dialog, toast and reporting run on the
                    // handler's thread.
                    handler.post(new Runnable() {
                        public void run() {
                            dismissProgress();
                            // A non-null message is shown as a toast and reported as the event's
                            // file size field; a null message lets ErrorHandler handle the code,
                            // which is reported instead.
                            if (errorMessage != null) {
                                ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), errorMessage);
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("" + errorMessage));

                            } else {
                                ErrorHandler.handleError(errorCode);
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("" + errorCode));
                            }
                        }
                    });

                }

                @Override
                public void onSuccess(String result) {
                    // Parses the publish result and toasts its message. For slideshows that were
                    // saved to the album, a note about the local copy is appended.
                    try {
                        dismissProgress();
                        if (!TextUtils.isEmpty(result)) {
                            RingBackMusicRespone videoResultShow = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<VideoShow>>() {
                            }.getType());
                            if (videoResultShow == null) {
                                return;
                            }

                            String msg = videoResultShow.getResMsg();
                            if (videoType == 1 && !TextUtils.isEmpty(savedAlbumPath)) {
                                msg += "，视频已保存在本地相册中";
                            }

                            if (msg != null) {
                                showToast(msg);
                            }

                            // The result code "000000" is the success case here, as in
                            // loadUploadedState.
                            if (videoResultShow.getResCode().equals("000000")) {
                                final VideoShow respones = (VideoShow) videoResultShow.getResponse();
                                if (respones != null) {
                                    if (videoType == 2 || videoType == 3 && mergeVideo != null && mergeVideo.needJumpToMainActivity) {
                                        Intent intent = new Intent(activity, KGMainActivity.class);
                                        activity.startActivity(intent);
                                    }
                                    // Opens the published video's detail page and finishes the
                                    // make activity. It then deletes the folder holding the
                                    // uploaded video and, if present, the watermarked copy's
                                    // folder.
                                    PageNavigator.openVideoDetailAtPage(activity, -4, respones, "");
                                    KGRingApplication.getMyApplication().finishMakeActivity();
                                    StoragePaths.deleteDir((new File(VideoUploadFragment.this.videoPath)).getParent());
                                    if (photoCopy != null) {
                                        StoragePaths.deleteDir(new File(photoCopy.videoPath).getParent());
                                    }

                                    // Keeps the cached user's diy_count in step with the new
                                    // upload.
                                    if (KGRingApplication.getMyApplication().getUserData() != null) {
                                        KGRingApplication.getMyApplication().getUserData().diy_count++;
                                    }

                                    // Reports success with the merge-clip fields for types 2 and
                                    // 3, or with the slideshow fields for type 1.
                                    if (videoType == 2 || videoType == 3) {
                                        reportMergeVideoEvent(TrackEvent.PUBLISH_PAGE_SUCCESS, respones);
                                    } else if (videoType == 1) {
                                        reportPhotoVideoEvent(TrackEvent.PUBLISH_PAGE_SUCCESS, respones);
                                    }


                                    StatisticsUtil.onEvent(getContext(), "V440_video_upload_success");
                                    // Posts EventData value 100 with the published VideoShow as
                                    // payload. It then resets ActivityHelper state and finishes
                                    // the activity.
                                    EventData eventData = new EventData(100);
                                    eventData.payload = respones;
                                    EventHelper.postEvent(eventData);
                                    ActivityHelper.resetState();
                                    activity.finish();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parsing or navigation failure still closes the progress dialog, posted
                        // through the handler.
                        e.printStackTrace();
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    String result = "";
                    if (e != null && e.getMessage() != null && e.toString().contains("java.net.SocketTimeoutException")) {
                        onError("", 0);
                    } else if (e != null && e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                        onError("", 0);
                    } else {
                        result = e.getMessage();
                        onError(null, 0);
                    }

                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("" + result));

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                    }

                }
            });

        }

    }

    /**
     * Reports a slideshow publish. The first field is video id and ring id joined by a colon,
     * followed by the filter code, "1" as the first int field, the duration, the photo count and a
     * music section. Nothing is reported when photo is null.
     */
    public void reportPhotoVideoEvent(TrackEvent eventId, VideoShow respone) {
        if (photo == null) {
            return;
        }

        String ringId = photo.ringId;
        String musicSection = "";
        // The music section is built only when the slideshow has audio. With a start of 0 it spans
        // from 0 to the audio file's full duration; otherwise it starts at the audio start.
        if (photo.audioSource != null) {
            int audioDuration = ToolUtils.getMediaDuration(photo.audioSource.path);

            if (photo.audioSource.start > 0) {
                int audioEnd = (int) (audioDuration < photo.duration ? audioDuration / 1000 : (photo.audioSource.start + photo.duration) / 1000);
                musicSection = DateUtil.formatDuration(photo.audioSource.start) + "-" + DateUtil.formatDuration(audioEnd);
            } else {
                musicSection = DateUtil.formatDuration(0) + "-" + DateUtil.formatDuration(audioDuration);
            }
        }

        String filterName = photo.filterInfo != null ? (TextUtils.isEmpty(photo.filterInfo.mCode) ? "" : photo.filterInfo.mCode) : "";
        // photo.duration divided by 1000, e.g. 15000 gives 15.
        int videoDuration = (int) (photo.duration / 1000);
        String textTool = TextUtils.isEmpty(photo.txtBitmap) ? "" : ("");
        EventReporter.getInstance().report(new ReportEvent(activity, eventId)
                .setStringVar1(respone.video_id + ":" + ringId)
                .setStringVar2(filterName)//滤镜
                .setIntVar1("1")
                .setIntVar2(videoDuration + "")
                .setIntVar3(photo.photoPaths.size() + "")
                .setStringVar3(musicSection)
                .setStringVar4(photo.scrollType == 1 ? "" : "")
                .setStringVar6(textTool)
        );
    }

    /**
     * Reports a merged-clip publish with "0" as the first int field. It adds the clip's own
     * duration, the music section and the trimmed video section. Nothing is reported when
     * mergeVideo is null.
     */
    public void reportMergeVideoEvent(TrackEvent eventId, VideoShow respone) {
        if (mergeVideo == null) {
            return;
        }

        int videoDuration = ToolUtils.getMediaDuration(mergeVideo.videoPath);

        String ringId = "";
        if (mergeVideo.audio != null) {
            ringId = mergeVideo.audio.getRingId();
        }

        String musicSection = "";

        ToolUtils.getMediaDuration(mergeVideo.videoPath);

        if (mergeVideo.audio != null) {
            // With a nonzero audio start, the section runs from that start to start plus the clip
            // duration, both divided by 1000. Otherwise it runs from 0 to the audio file's length.
            if (mergeVideo.audio.getStartTime() > 0) {
                musicSection = DateUtil.formatDuration(mergeVideo.audio.getStartTime() / 1000) + "-" + DateUtil.formatDuration((mergeVideo.audio.getStartTime() + videoDuration) / 1000);
            } else {
                int audioDuration = ToolUtils.getMediaDuration(mergeVideo.audio.getFilePath());
                musicSection = DateUtil.formatDuration(0) + "-" + DateUtil.formatDuration(audioDuration / 1000);
            }
        }

        String filterName = mergeVideo.filter != null ? (TextUtils.isEmpty(mergeVideo.filter.mCode) ? "" : mergeVideo.filter.mCode) : "";
        // Trimmed range of the source clip, with both ends divided by 1000.
        String videoSection = mergeVideo.start / 1000 + "-" + mergeVideo.end / 1000;
        String textTool = TextUtils.isEmpty(mergeVideo.txtBitmap) ? "" : ("");

        EventReporter.getInstance().report(new ReportEvent(activity, eventId)
                .setStringVar1(respone.video_id + ":" + ringId)
                .setStringVar2(filterName)//滤镜
                .setIntVar1("0")
                .setIntVar2(videoDuration / 1000 + "")
                .setStringVar3(musicSection)
                .setStringVar5(videoSection)
                .setStringVar6(textTool)
        );
    }

    @Override
    protected void onWorkerMessage(Message msg) {

    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
            case R.id.upload_diy:
                // Drops publish taps that come less than 2000 ms after the last accepted attempt,
                // e.g. a second tap 1500 ms later does nothing. Math.abs also drops taps when the
                // clock moved backwards by less than that.
                if (Math.abs(System.currentTimeMillis() - lastUploadClickTime) >= uploadIntervalMs) {
                    attemptUpload();
                }
                break;
            case R.id.video_to_rl:
                // The tag dialog opens only when it has been built, the activity is alive and it
                // is not already showing. In every other case, including when it is already
                // showing, a toast is shown.
                if (tagDialog == null || activity.isFinishing() || tagDialog.isShowing()) {
                    showToast("网络异常，暂无获取到标签");
                } else {
                    tagDialog.show();
                }
                break;
        }
    }

    /**
     * Second image step: raises progress by 10 and uploads the webp preview. On a parsed file name
     * it calls submitVideo with both upload results and the duration from extractDuration.
     * coverUploadResult must already be set; both callers reach here only after the cover response
     * was parsed or a cached one was found.
     */
    public void uploadWebpAndSubmit(String des, String intro) {
        if (isUploading) {
            progressValue += 10;
            progressDialog.setProgress(progressValue);
            imageUploader.upload(webpPath, 3, "", new ComCallback() {
                @Override
                public void onFailure(final String errorMessage, final int errorCode) {
                    // Errors are posted to the handler, which closes the dialog, shows the message
                    // or lets ErrorHandler handle the code, and reports the result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            String resouult = "";
                            if (errorMessage != null) {
                                resouult = errorMessage;
                                ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), errorMessage);

                            } else {
                                resouult = errorCode + "";
                                ErrorHandler.handleError(errorCode);
                            }
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("" + resouult));
                        }

                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Same classification as in submitVideo: timeouts and connection failures go
                    // to the toast branch with an empty message, and other exceptions go to
                    // ErrorHandler with code 0.
                    super.onFailure(call, e);
                    String result = "";
                    if (e != null && e.getMessage() != null && e.toString().contains("java.net.SocketTimeoutException")) {
                        onFailure("", 0);
                    } else if (e != null && e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                        onFailure("", 0);
                    } else {
                        result = e.getMessage();
                        onFailure(null, 0);
                    }

                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("" + result));

                }

                @Override
                public void onResponse(String result) {
                    // A new result replaces any cached webp result before parsing, so a failed
                    // parse leaves no stale preview for a retry.
                    webpUploadResult = new UploadResponse();
                    try {
                        webpUploadResult.parseResponse(result.getBytes());
                        if (!TextUtils.isEmpty(webpUploadResult.fileName)) {
                            submitVideo(videoPath, des, coverUploadResult.fileName, coverUploadResult.hash, webpUploadResult.fileName, webpUploadResult.hash, extractDuration(videoPath), intro);
                        } else {
                            hideLoading();
                            ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), "上传图片失败").show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Teardown that runs once. It unregisters from EventBus, closes the progress dialog, releases
     * the player, and stops any export through SourceMixCleaner and MixPathUtil on API 18 and up,
     * matching the guard on the export calls. Finally it deletes the watermarked copy's folder.
     */
    private void releaseResources() {
        if (!released) {
            EventHelper.unregister(this);//解绑eventbus

            if (getActivity() != null && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            surface = null;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                SourceMixCleaner.cancel();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                MixPathUtil.stop();
            }
            released = true;

            if (photoCopy != null) {
                StoragePaths.deleteDir((new File(photoCopy.videoPath)).getParent());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where onPause ran while the activity was not yet finishing, so
        // releaseResources had not run.
        releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Event value 20 makes logged-in users fetch the uploaded state again; every other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 20:
                if (!KGRingApplication.getMyApplication().isGuest()) {
                    loadUploadedState();
                }
                break;
        }
    }

    /**
     * Toggles a tag's isCheck flag and keeps tagList in step. When 3 tags are already picked, a
     * fourth pick shows a toast and leaves that tag unchecked. Only the dialog's adapter is
     * refreshed here; the grid refreshes when the dialog is submitted.
     */
    @Override
    public void onItemClick(View view, Object object, int position) {
        switch (view.getId()) {
            case R.id.upload_tag_ll:
                VideoUploadTabList.VideoTagList videoTagList = (VideoUploadTabList.VideoTagList) object;
                if (videoTagList.isCheck == 1) {
                    videoTagList.isCheck = 0;
                    if (tagList.contains(videoTagList)) {
                        tagList.remove(videoTagList);
                    }
                } else {
                    if (tagList.size() >= 3) {
                        ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), "最多可以选择3个标签哦");
                        return;
                    }
                    videoTagList.isCheck = 1;
                    if (!tagList.contains(videoTagList)) {
                        tagList.add(videoTagList);
                    }
                }
                tagDialog.tagAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, Object object, int position) {

    }

    /**
     * Builds the publish dialog once, then shows it from a clean state on each attempt. It resets
     * both the bar and progressValue to 0 and sets isUploading back to true. Nothing happens if it
     * is already showing or the activity is finishing.
     */
    private void showPublishProgress() {
        if (progressDialog == null) {
            progressDialog = new VideoMergeProgressDialog(activity);
            progressDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel stops the video upload and clears isUploading so pending image
                    // callbacks stop the chain. A slideshow export with the save box selected is
                    // cancelled too.
                    videoUploader.cancel();
                    isUploading = false;
                    if (videoType == 1) {
                        if (saveVideoView.isSelected()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                SourceMixCleaner.cancel();
                            }
                        }
                    }

                    if (getActivity() != null && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
            progressDialog.setProgress(0);
            progressDialog.setHint("正在发布到社区中～");
            // The back key and outside taps don't close the dialog; the cancel listener and the
            // code paths that call dismissProgress do.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        if (!progressDialog.isShowing()) {
            if (!activity.isFinishing()) {
                progressDialog.setProgress(0);
                progressValue = 0;
                progressDialog.show();
                progressDialog.setHint("正在发布到社区中～");
                isUploading = true;
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // merge progress
            case 34:
                // Render progress reported by the export callbacks through message 34.
                int progress = msg.arg1;
                if (progressView != null) {
                    progressView.setProgress(progress);
                }
                break;
            // merge finished
            case 51:
                onMediaReady();
                // Posts EventData value 97 that carries videoType in what, the slideshow in
                // payload and the merge in tag.
                EventData eventData = new EventData(97);
                eventData.what = videoType;
                eventData.payload = photo;
                eventData.tag = mergeVideo;
                EventHelper.postEvent(eventData);
                break;
            // watermark export progress, shown as the first 30 percent
            case 256:
                int step = msg.arg1;
                // Scales export progress into the first 30 percent, e.g. step 50 gives 15.
                progressValue = step * 30 / 100;
                progressDialog.setProgress(progressValue);
                break;
            // watermark export finished
            case 257:
                // Name and intro are read again when the export finishes; the album file is named
                // after the current name. photoCopy is set here, because only mergeWithWatermark,
                // which exports photoCopy, sends 257.
                String name = nameEdit.getText().toString().trim();
                String intro = descEdit.getText().toString().trim();
                saveToAlbum(photoCopy.videoPath, name);
                uploadCoverAndSubmit(name, intro);
                break;
        }
    }

    /**
     * Called directly from initData when the outputs already exist, or through message 51 after
     * rendering. It marks the media ready, hides the ring, and takes the three output paths from
     * the source object matching videoType. Playback starts now only if the surface already
     * exists.
     */
    private void onMediaReady() {
        isReady = true;
        progressView.setProgress(100);
        hintView.setText("");
        progressView.setVisibility(View.GONE);

        if (videoType == 1) {
            coverPath = photo.videoCover;
            videoPath = photo.videoPath;
            webpPath = photo.videoWebp;
        } else if (videoType == 2 || videoType == 3) {
            coverPath = mergeVideo.coverOut;
            webpPath = mergeVideo.webpOut;
            videoPath = mergeVideo.videoOut;
        }
        if (surface != null) {
            playVideo(surface, videoPath);
        }

    }

    /**
     * Cancelled and cleared in onPause if set.
     */
    TimerTask progressTask;

    @Override
    public void onPause() {
        // Pauses a ready player. If the activity is finishing, resources are released here instead
        // of waiting for onDestroy. Any exception is logged.
        super.onPause();
        try {
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            if (isReady) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }

            if (activity.isFinishing()) {
                releaseResources();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a player that still exists; after the surface was destroyed it is null, and
        // onSurfaceTextureAvailable starts a new one.
        if (isReady) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Returns the file's duration metadata as a string, which Android gives in milliseconds. It
     * returns "0" when that value is empty or reading fails, and releases the retriever either
     * way.
     */
    public String extractDuration(String musicPath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(musicPath);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? "0" : duration;
        } catch (Exception e) {
        } finally {
            try {
                retr.release();
            } catch (RuntimeException | IOException e) {
            }
        }
        return "0";
    }

    /**
     * Renders the slideshow with no watermark and no key. Finish, audio-mixed and progress events
     * become handler messages 51, 17 and 34, and an error shows a toast. On API levels below 18 no
     * export starts, so isReady stays false and attemptUpload keeps refusing.
     */
    private void mergePhotoVideo() {
        ExportCallback callback = new ExportCallback() {
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(51);
            }

            @Override
            public void onAudioMixed() {
                handler.sendEmptyMessage(17);
            }

            @Override
            public void onProgress(int progress) {
                Message message = new Message();
                message.what = 34;
                message.arg1 = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onError() {
                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "合成视频错误");
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            SourceMixCleaner.exportPhoto(photo, null, null, callback);
        }
    }

    /**
     * Exports photoCopy with the decoded watermark image and the current user's key. Progress goes
     * out as message 256 and completion as 257, which then saves to the album and starts the image
     * uploads. An error shows a toast and cancels the progress dialog.
     */
    private void mergeWithWatermark() {
        ExportCallback callback = new ExportCallback() {
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(257);
            }

            @Override
            public void onAudioMixed() {

            }

            @Override
            public void onProgress(int progress) {
                Message message = new Message();
                message.what = 256;
                message.arg1 = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onError() {
                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "合成视频错误");
                progressDialog.cancel();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.video_water);
            SourceMixCleaner.exportPhoto(photoCopy, watermark, KGRingApplication.getMyApplication().getUserData().getKey(), callback);
        }
    }

    /**
     * Renders a merged clip with VideoMerger. It uses the same message codes as mergePhotoVideo,
     * so onMessage treats both sources alike.
     */
    public void convertMergeVideo(MergeVideo mergeVideo) {

        VideoMerger.mergeVideo(mergeVideo, new ExportCallback() {
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(51);
            }

            @Override
            public void onAudioMixed() {
                handler.sendEmptyMessage(17);
            }

            @Override
            public void onProgress(int progress) {
                Message message = new Message();
                message.what = 34;
                message.arg1 = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Plays videoPath on the given surface, looping at half volume, and starts once async
     * preparation completes. An existing player is stopped and reset first, because setDataSource
     * needs the player in its idle state. Exceptions are logged and leave the player as it was.
     */
    public void playVideo(Surface surface, String videoPath) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(videoPath);

            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoPath);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.setVolume(0.5f, 0.5f);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    VideoUploadFragment.this.mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadUploadedState() {
        // Reads is_uploaded from a "000000" response whose response field is not empty. A missing
        // key reads as 0 through optInt. On failure it hides loading and replays the cached tag
        // list, leaving uploadedFlag unchanged.
        NetRequest loadTag = NetApi.get(RingUrls.userDiyIsUploadedUser, new ComCallback() {
            @Override
            public void onFailure(String s, int errorCode) {
                hideLoading();
                String tagJson = CommonPrefs.getStringOrDefault(activity, PrefKeys.uploadVideoTabKey, "");
                handleTagListResponse(tagJson);
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String resCode = object.optString("resCode");
                    if (TextUtils.equals(resCode, "000000")) {
                        String response = object.optString("response");
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject data = new JSONObject(response);
                            uploadedFlag = data.optInt("is_uploaded");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        NetInit.enqueue(loadTag);
    }

    /**
     * Builds the agreement dialog once and shows it if it is not already showing. Agreeing closes
     * it, then after 80 ms sets uploadedFlag to 1 and runs attemptUpload again. Disagreeing only
     * closes it.
     */
    public void showProtocolDialog() {
        if (protocolDialog == null) {
            protocolDialog = new AgreementDialog(activity, "", "", protocolUrl);
            protocolDialog.setAgreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolDialog.dismiss();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadedFlag = 1;
                            attemptUpload();
                        }
                    }, 80);
                }
            });
            protocolDialog.setDisagreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolDialog.dismiss();
                }
            });
        }

        if (protocolDialog != null && !protocolDialog.isShowing()) {
            protocolDialog.show();
        }

    }

    /**
     * Entry point of a publish. It needs ready media, sends guests to the check page, then
     * rejects, in order, an empty name, a name containing "/" or a newline, an intro containing a
     * newline, no network, and a missing agreement. For example, a name "a/b" stops at the second
     * check with a toast.
     */
    public void attemptUpload() {
        if (!isReady) {
            showToast("视频正在合成中，请稍后再试~");
            return;
        }

        if (KGRingApplication.getMyApplication().isGuest()) {
            PageNavigator.openCheckPage(getActivity(), 0, false, false);
        } else {
            // Recorded before the field checks, so even a rejected attempt starts the 2-second
            // window in onViewClicked.
            lastUploadClickTime = System.currentTimeMillis();
            String uploadName = nameEdit.getText().toString().trim();
            String uploadIntro = descEdit.getText().toString().trim();
            if (TextUtils.isEmpty(uploadName)) {
                showToast("");
                return;
            } else if (uploadName.contains("/")) {
                showToast("名称不可包含/字符");
                return;
            } else if (uploadName.contains("\n")) {
                showToast("名称不可包含换行字符");
                return;
            } else if (uploadIntro.contains("\n")) {
                showToast("简介不可包含换行字符");
                return;
            } else if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
                ToolUtils.showToast(KGRingApplication.getMyApplication().getApplication(), KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_intent));
                // A publish blocked for lack of network is still reported, with an empty file size
                // field.
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PUBLISH_PAGE_PUBLISH_CLICK).setFileSize(""));
                return;
            } else if (uploadedFlag == 0) {
                showProtocolDialog();
                return;
            }

            // Output paths are set again from the source object, so the upload uses the current
            // outputs. When videoType is 0 they keep their previous values.
            if (videoType == 1) {
                coverPath = photo.videoCover;
                videoPath = photo.videoPath;
                webpPath = photo.videoWebp;
            } else if (videoType == 2 || videoType == 3) {
                coverPath = mergeVideo.coverOut;
                webpPath = mergeVideo.webpOut;
                videoPath = mergeVideo.videoOut;
            }
            showPublishProgress();
            // With the save box selected, the watermark export runs first and message 257
            // continues the upload; otherwise the image uploads start at once.
            if (saveVideoView.isSelected()) {
                mergeWithWatermark();
            } else {
                uploadCoverAndSubmit(uploadName, uploadIntro);
            }
        }
    }

    /**
     * Chooses where to resume the upload from the cached results. If both images have a file name
     * and hash, it goes straight to submitVideo; if only the cover does, it uploads the webp;
     * otherwise it uploads the cover first. For example, a retry after a failed webp upload skips
     * the cover.
     */
    private void uploadCoverAndSubmit(String uploadName, String uploadIntro) {
        if (coverUploadResult != null && !TextUtils.isEmpty(coverUploadResult.fileName) && !TextUtils.isEmpty(coverUploadResult.hash)
                && webpUploadResult != null && !TextUtils.isEmpty(webpUploadResult.fileName) && !TextUtils.isEmpty(webpUploadResult.hash)) {
            submitVideo(videoPath, uploadName, coverUploadResult.fileName, coverUploadResult.hash, webpUploadResult.fileName, webpUploadResult.hash, extractDuration(videoPath), uploadIntro);
        } else {
            if (coverUploadResult != null && !TextUtils.isEmpty(coverUploadResult.fileName) && !TextUtils.isEmpty(coverUploadResult.hash)) {
                uploadWebpAndSubmit(uploadName, uploadIntro);
            } else {
                imageUploader.upload(coverPath, 3, "", new ComCallback() {
                    @Override
                    public void onFailure(final String errorMessage, final int errorCode) {
                        // The dialog is closed directly, then the toast and report are posted to
                        // the handler.
                        dismissProgress();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String result = "";
                                if (errorMessage != null) {
                                    result = errorMessage;
                                    ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), errorMessage);
                                } else {
                                    result = errorCode + "";
                                    ErrorHandler.handleError(errorCode);
                                }
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("上传封面图：" + result));
                            }

                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Timeouts and connection failures go to the toast branch with an empty
                        // message, and other exceptions go to ErrorHandler with code 0. The report
                        // adds a prefix naming the cover step.
                        super.onFailure(call, e);
                        dismissProgress();
                        String result = "";
                        if (e != null && e.getMessage() != null && e.toString().contains("java.net.SocketTimeoutException")) {
                            onFailure("", 0);
                        } else if (e != null && e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                            onFailure("", 0);
                        } else {
                            result = e.getMessage();
                            onFailure(null, 0);
                        }

                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("上传封面图：" + result));

                    }

                    @Override
                    public void onResponse(String s) {
                        // A new result replaces the cached cover result before parsing. After a
                        // successful parse the webp step follows at once.
                        coverUploadResult = new UploadResponse();
                        try {
                            coverUploadResult.parseResponse(s.getBytes());
                            uploadWebpAndSubmit(uploadName, uploadIntro);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Running value of the publish dialog. showPublishProgress resets it to 0, the watermark
     * export raises it up to 30, the webp step adds 10 and submitVideo adds 20; the video upload
     * then fills the rest.
     */
    private int progressValue;

    /**
     * Set by saveToAlbum. When it is non-empty, a slideshow's success toast mentions the local
     * copy.
     */
    private String savedAlbumPath;

    /**
     * The second parameter is the file name without extension, not a directory. For example, a
     * name "Morning" copies the video to DCIM/Camera/Morning.mp4 under external storage, creating
     * the folder if needed. The media scanner broadcast then makes the file show up in the
     * gallery. Exceptions are logged.
     */
    public void saveToAlbum(String sourcePath, String path) {
        try {
            String videoName = path + ".mp4";
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
            File presetPath = new File(imagePath);
            if (!presetPath.exists()) {
                presetPath.mkdirs();
            }

            savedAlbumPath = imagePath + File.separator + videoName;
            StoragePaths.copyFile(sourcePath, savedAlbumPath);
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri = Uri.parse("file://" + savedAlbumPath);
            intent.setData(uri);
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
