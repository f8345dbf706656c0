/*
 * A screen for finishing a user-made ringtone: it previews the audio, collects a cover image,
 * name, description, price and tag, and then either saves a local copy or publishes it. Setup runs
 * through initViews, initData and initSongInfo. initData also asks the server for the tag list
 * and, for signed-in users, for the upload-protocol status. Publishing is a chain of calls: cover
 * image upload, then audio file upload, then a metadata submit whose reply comes back through
 * onSuccess. Every server reply arrives at the same onSuccess/onError pair, and the numeric code
 * of the HttpError passed with each request decides which branch handles it. The branches share
 * the fields ringtone, coverPath, selectedTag, isUploaded and uploadPending.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.utils.ImagePicker;
import com.lanbetec.ktv.utils.ViewBackgroundLoader;
import com.lanbetec.ktv.utils.blur.BlurExecutor;
import com.lanbetec.ktv.utils.blur.BlurUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.ActionConstants;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.collect.RingtoneCollectionActivity;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.AgreementDialog;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.PostShareRingInfo;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.UploadDIYSession;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.FileProviderConfig;
import com.zaltatro.android.ringtone.ringcommon.helper.LengthFilter;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.ActivityHelper;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FormatUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ShareHelper;
import com.zaltatro.android.ringtone.util.StoragePaths;
import com.zaltatro.android.ringtone.widget.view.ClearEditText;
import com.zaltatro.android.ringtone.upload.FileUploader;
import com.zaltatro.android.ringtone.upload.UploadManager;
import com.zaltatro.android.ringtone.upload.UploadResponse;
import com.zaltatro.android.ringtone.upload.thread.UploadThread;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.apm.util.ApmCodeUtil;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.mob.MobSDK;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the tag grid items and the share options, and as the single
 * receiver of every request made through uploadApi. The HttpError code given to each request
 * decides which branch of onSuccess/onError handles its reply: 2 is the tag list, 3 is the
 * metadata submit, 4 is the upload status.
 */
public class UploadDiyFragment extends ShowLoadingTitleBarFragment implements ItemActionListener, HttpRequestHelper.ResponseListener<String> {
    private RecyclerView recyclerView;
    private ClearEditText nameEdit;
    private EditText descEdit;
    private TextView moneyAddView;
    private TextView moneyMinusView;
    private EditText moneyEdit;
    private TextView termsView;
    private CheckedTextView agreeCheck;
    private TextView uploadButton;

    /**
     * Created in initData through createRequest(1). All server requests on this screen go through
     * it and name this fragment as the listener.
     */
    private UserRequests uploadApi;
    private boolean isGuest;

    /**
     * Backs the tag grid adapter, so it must be changed in place and never reassigned. It is
     * filled either from the server reply or from the cached JSON, and entries whose state is "0"
     * are removed before the grid is refreshed.
     */
    private List<ClassiflyTabList.SonInfot> tagList;
    private ClassifyTabAdapter adapter;
    /**
     * Stays null until the tag list loads, or until the user taps a tag. While tagList is
     * non-empty, the upload click refuses to go on until this is set. Its tag id is sent with the
     * upload and copied into the ringtone when the file is saved.
     */
    ClassiflyTabList.SonInfot selectedTag;

    /**
     * Arrives through the fragment arguments. After a successful publish it is replaced with an
     * object rebuilt from the server reply. saveDiyFile repoints its url and file path at the
     * saved local copy.
     */
    private Ringtone ringtone;
    /**
     * Read from the "finishmake" argument, default 0. The value 1 makes a successful publish also
     * close the making activity.
     */
    int finishMakeType;
    private DiyToUploadActivity diyActivity;

    private TextView classifyTextView;

    private CheckBox originalToggle;

    private TextView downView;
    private RelativeLayout moneyLayout;
    private TextView originalText;
    private ImageView musicIconView;

    private ImageView pauseButton;
    SeekBar playSeekBar;
    TextView startTimeView;
    TextView endTimeView;
    TextView saveButton;

    RoundedImageView albumImage;

    /**
     * Set true when playback starts and false on pause, completion, error or stop. The play button
     * icon itself is decided by mediaPlayer.isPlaying() in updatePlayButton.
     */
    public boolean isPlaying;
    /**
     * True once the preview player has prepared its source. A play tap resumes the player only
     * when this is true; otherwise it reloads the source. onPause clears it after stopping the
     * player, so the next play starts from a fresh prepare.
     */
    public boolean isPrepared;
    private MediaPlayer mediaPlayer;
    /**
     * One timer for the screen's life. updatePlayButton schedules progressTask on it, and the task
     * is cancelled and nulled whenever playback pauses, completes, errors or the fragment pauses.
     */
    private Timer timer;
    TimerTask progressTask;
    /**
     * Two share options, built in initData from shareIcons and the share_upload_diy string array.
     * The last checked index is stored under the "diy_upload_share_tab" preference.
     */
    private List<ShareOptionAdapter.ShareOption> shareTabs;
    /**
     * Value sent with most statistics events. It depends on ringtone.isMakeType: 3 gives the
     * recording label, 2 the medley label, anything else the crop label.
     */
    String makeTypeLabel;
    /**
     * Used with submitIntervalMs to ignore repeated upload taps. With a first tap at time T, a
     * second tap at T+1500 ms returns at once, while one at T+2100 ms goes through.
     */
    private long lastSubmitTime;
    private int submitIntervalMs = 2000;
    User.UserInfo userInfo;
    /**
     * Index of the checked share option; -1 means none is checked. It is restored from preferences
     * in initData and updated in onItemClick.
     */
    public int shareTabIndex = -1;
    /**
     * Starts at 1, so the upload proceeds with no protocol dialog. The upload-status reply may set
     * it to 0, which makes the next upload tap show the agreement dialog. Agreeing in that dialog
     * sets it back to 1.
     */
    int isUploaded = 1;
    AgreementDialog protocolDialog;
    View rootView;
    /**
     * Static, so every instance shares it. showPhotoChooser deletes the current file and replaces
     * the path with a fresh timestamped one each time the chooser opens. The camera writes to this
     * path and the crop result is stored here; onDestroy deletes whatever file the path names at
     * that time.
     */
    public static String albumTmpPath = StoragePaths.imageDir + "user_album_tmp" + System.currentTimeMillis() + ".png";
    private int[] shareIcons = new int[]{R.drawable.share_diy_wcp_uncheck, R.drawable.share_diy_sina_uncheck};

    CustomDialog progressDialog;
    UploadManager ringUploader;
    FileUploader imageUploader;

    /**
     * Set only from the crop result in onActivityResult. An empty value blocks the upload, and the
     * value is the file that uploadDiyAudio sends as the cover image.
     */
    String coverPath;
    /**
     * Set just before the camera is launched, and checked when request 12 returns so that only a
     * capture started here is sent to cropping. It is cleared once the crop starts.
     */
    boolean isCapturePending;
    private final int uploadRequestCode = 2004;
    /**
     * Set when the uploading dialog is shown and cleared by the dialog's cancel button. The
     * upload-session reply submits the session only while this is still true.
     */
    boolean uploadPending = false;

    private PostShareRingInfo shareRingInfo = null;
    /**
     * Result of RingtoneDao.isDownloaded for the current ringtone. The value 1 means the file is
     * already stored locally: the save button is hidden and the upload path skips saving. Any
     * other value shows the save button and makes the upload save a copy first.
     */
    int diyStatus;
    /**
     * Turns the current time into a 14-digit yyyyMMddHHmmss string, which saveDiyFile uses as the
     * local ringtone id.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


    /**
     * Puts the ringtone and the make flag under the same keys that loadArguments reads back.
     */
    public static UploadDiyFragment newInstance(Ringtone r, int fromMake) {
        UploadDiyFragment fragment = new UploadDiyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ringtone", r);
        bundle.putInt("finishmake", fromMake);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments bundle, ringtone stays null and finishMakeType stays 0. initSongInfo
     * dereferences ringtone, so callers are expected to create the fragment through newInstance.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            ringtone = (Ringtone) bundle.getSerializable("ringtone");
            finishMakeType = bundle.getInt("finishmake", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, and findViewById lookups later in the fragment
        // resolve against it.
        rootView = inflater.inflate(R.layout.fragment_upload_diy, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.upload_recyclerview);
        nameEdit = (ClearEditText) rootView.findViewById(R.id.upload_to_name);
        descEdit = (EditText) rootView.findViewById(R.id.upload_to_desc);
        moneyAddView = (TextView) rootView.findViewById(R.id.upload_money_add);
        moneyMinusView = (TextView) rootView.findViewById(R.id.upload_money_minus);
        moneyEdit = (EditText) rootView.findViewById(R.id.upload_money_et);
        termsView = (TextView) rootView.findViewById(R.id.upload_terms);
        agreeCheck = (CheckedTextView) rootView.findViewById(R.id.upload_gree);
        uploadButton = (TextView) rootView.findViewById(R.id.upload_diy);
        classifyTextView = (TextView) rootView.findViewById(R.id.upload_clss_tv);
        originalToggle = (CheckBox) rootView.findViewById(R.id.upload_original_toggle);
        downView = (TextView) rootView.findViewById(R.id.upload_down);
        moneyLayout = (RelativeLayout) rootView.findViewById(R.id.upload_money_rl);
        originalText = (TextView) rootView.findViewById(R.id.upload_original_text);
        musicIconView = (ImageView) rootView.findViewById(R.id.music_icon);
        pauseButton = (ImageView) rootView.findViewById(R.id.ringtone_pause);
        playSeekBar = (SeekBar) rootView.findViewById(R.id.detail_play_seek_bar);
        startTimeView = (TextView) rootView.findViewById(R.id.ring_start_time);
        endTimeView = (TextView) rootView.findViewById(R.id.ring_end_time);
        saveButton = (TextView) rootView.findViewById(R.id.save_diy);
        albumImage = (RoundedImageView) rootView.findViewById(R.id.music_album);
        // A color value of 0 is fully transparent, so the title bar shows the screen background
        // behind it.
        rootView.findViewById(R.id.common_title_bar_rl).setBackgroundColor(0);
        // Save-state and save-from-parent are both turned on, so the three inputs keep their typed
        // text when the view hierarchy state is saved and restored.
        nameEdit.setSaveEnabled(true);
        descEdit.setSaveEnabled(true);
        moneyEdit.setSaveEnabled(true);
        nameEdit.setSaveFromParentEnabled(true);
        descEdit.setSaveFromParentEnabled(true);
        moneyEdit.setSaveFromParentEnabled(true);
    }

    @Override
    protected void initData() {
        super.initData();
        // Subscribes onEventMainThread here; onDestroy unsubscribes.
        EventHelper.register(this);
        // Pauses any playback running in the app-wide playback service, so it does not overlap
        // with this screen's preview player.
        if (PlaybackServiceUtil.isServicePlaying()) {
            PlaybackServiceUtil.pausePlayback();
        }
        // Must run before the makeTypeLabel choice and before initSongInfo, because both read
        // ringtone.
        loadArguments();

        // bindListeners attaches listeners to mediaPlayer and to the adapter created below, so
        // both objects must exist before that method runs.
        timer = new Timer();
        mediaPlayer = new MediaPlayer();

        setLoadingEnabled(false);
        imageUploader = new FileUploader(activity);
        ringUploader = new UploadManager(activity, 0);

        // Only the make type matters here: for example, isMakeType 3 gives the recording label and
        // 1 falls to the crop label.
        if (ringtone != null && ringtone.isMakeType == 3) {
            makeTypeLabel = "录音";
        } else if (ringtone != null && ringtone.isMakeType == 2) {
            makeTypeLabel = "串烧";
        } else {
            makeTypeLabel = "裁剪";
        }
        setLeftIconRes(R.drawable.pop_icon_close_w);
        if (getActivity() instanceof DiyToUploadActivity) {
            diyActivity = (DiyToUploadActivity) getActivity();
        }
        tagList = new ArrayList<>();
        userInfo = KGRingApplication.getMyApplication().getUserData();

        uploadApi = (UserRequests) getHttpManager().createRequest(1);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The adapter keeps a reference to tagList, so later addAll/remove calls followed by
        // notifyDataSetChanged show up in the grid.
        adapter = new ClassifyTabAdapter(tagList, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        isGuest = KGRingApplication.getMyApplication().isGuest();
        termsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsView.getPaint().setAntiAlias(true);

        // The description is limited to 120 characters and the name, below, to 40. When typed text
        // passes a limit, the filter's overflow listener shows a toast.
        LengthFilter descFilter = new LengthFilter(120);
        descFilter.setOnOverflowListener(new LengthFilter.OnLimitListener() {
            @Override
            public void onOverflow() {
                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "简介太长啦，精简后再上传吧");
            }
        });
        descEdit.setFilters(new LengthFilter[]{descFilter});

        LengthFilter nameFiliter = new LengthFilter(40);
        nameFiliter.setOnOverflowListener(new LengthFilter.OnLimitListener() {
            @Override
            public void onOverflow() {
                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "名称太长啦，精简后再上传吧");
            }
        });
        nameEdit.setFilters(new LengthFilter[]{nameFiliter});
        // For a medley with an intro, the intro prefills the description. initSongInfo runs later
        // and overwrites it when the ringtone already carries an upload_description.
        if (ringtone != null && ringtone.isMakeType == 2 && !TextUtils.isEmpty(ringtone.intro)) {
            descEdit.setText(ringtone.intro);
        }

        shareTabs = new ArrayList<>();
        String shareTitles[] = KGRingApplication.getMyApplication().getApplication().getResources().getStringArray(R.array.share_upload_diy);
        // Returns -1 when no option was stored, in which case no share option starts checked.
        int tabIndex = CommonPrefs.getIntOrDefault(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "diy_upload_share_tab", -1);
        // Builds one option per icon and pairs it with the title at the same index. Only the
        // option whose index equals the stored preference is marked checked and copied into
        // shareTabIndex.
        for (int i = 0; i < shareIcons.length; i++) {
            ShareOptionAdapter.ShareOption shareTab = new ShareOptionAdapter.ShareOption();
            shareTab.iconRes = shareIcons[i];
            shareTab.text = shareTitles[i];
            //默认选择上次点击
            if (tabIndex == i) {
                shareTab.checked = 1;
                shareTabIndex = tabIndex;
            }
            shareTabs.add(shareTab);
        }

        // Blurs the default head image as a placeholder background for the music icon. From API 18
        // it uses RenderScript; below that it uses BlurExecutor with radius 55. setBackground
        // exists from API 16, and older versions use setBackgroundDrawable.
        Bitmap inputBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.defalut_head);
        Bitmap blurredBitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blurredBitmap = BlurUtils.blurWithRenderScript(inputBitmap, activity);
        } else {
            blurredBitmap = new BlurExecutor(inputBitmap).blur(55);
        }
        BitmapDrawable background = new BitmapDrawable(getResources(), blurredBitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            musicIconView.setBackground(background);
        } else {
            musicIconView.setBackgroundDrawable(background);
        }
        MobSDK.init(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ActionConstants.secretKeyA, ActionConstants.secretKeyB);
        // initSongInfo needs the views and ringtone in place. The upload-status request is sent
        // only for signed-in users, so guests keep isUploaded at 1. requestTagList shows the
        // loading view, which the first reply hides.
        initSongInfo();
        if (!KGRingApplication.getMyApplication().isGuest())
            requestUploadStatus();
        requestTagList();
    }

    /**
     * Fills the name and description from the ringtone, decides which button style applies, and
     * reads the audio duration for the seek bar and end-time label.
     */
    private void initSongInfo() {
        nameEdit.setText(ringtone.getSong());
        if (!TextUtils.isEmpty(ringtone.upload_description)) {
            descEdit.setText(ringtone.upload_description);
        }
        try {
            // If the lookup throws, diyStatus stays at 0, and the screen treats the ringtone as
            // not yet saved.
            diyStatus = RingtoneDao.isDownloaded(ringtone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (diyStatus != 1) {
            //save diyButton
            saveButton.setVisibility(View.VISIBLE);
            uploadButton.setBackgroundResource(R.drawable.shape_green_frame_bg);
            // The drawable id is stored as the view tag because updateButtonState decides the text
            // colors by comparing this tag, not the background.
            uploadButton.setTag(R.drawable.shape_green_frame_bg);
        } else {
            //save diyButton
            saveButton.setVisibility(View.GONE);
            uploadButton.setBackgroundResource(R.drawable.shape_green_all_bg);
            uploadButton.setTag(R.drawable.shape_green_all_bg);
        }
        // Called once here so the colors match the prefilled name before any typing.
        updateButtonState(nameEdit.getText().toString());
        try {
            // A separate, short-lived player used only to read the duration with a blocking
            // prepare. For example, a duration of 95000 ms sets the seek bar maximum to 95000 and
            // shows 95 seconds as the end time. It is released right away and is not the field
            // mediaPlayer used for preview.
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(ringtone.getUrl());
            mediaPlayer.prepare();
            if (playSeekBar != null) {
                playSeekBar.setMax(mediaPlayer.getDuration());
            }
            if (endTimeView != null) {
                endTimeView.setText(DateUtil.formatDuration(mediaPlayer.getDuration() / 1000));
            }
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses text colors from whether the name is empty and from the upload button's stored style
     * tag. With the filled style, only the upload text changes: white, or white_30 when the name
     * is empty. With the outline style, the save and upload texts change together.
     */
    public void updateButtonState(String beforeString) {
        if (beforeString.length() > 0) {

            // getTag() returns the Integer set in initSongInfo, so equals compares it with the
            // boxed drawable id.
            if (uploadButton.getTag().equals(R.drawable.shape_green_all_bg)) {
                uploadButton.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                saveButton.setTextColor(activity.getResources().getColor(R.color.white));
                uploadButton.setTextColor(activity.getResources().getColor(R.color.bottom_bar_sel_text));
            }
        } else {
            if (uploadButton.getTag().equals(R.drawable.shape_green_all_bg)) {
                uploadButton.setTextColor(activity.getResources().getColor(R.color.white_30));
            } else {
                saveButton.setTextColor(activity.getResources().getColor(R.color.white_30));
                uploadButton.setTextColor(Color.parseColor("#5711C379"));
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Taps on these views reach onViewClicked, where the view id picks the action.
        bindClickView(moneyAddView);
        bindClickView(moneyMinusView);
        bindClickView(termsView);
        bindClickView(agreeCheck);
        bindClickView(uploadButton);
        bindClickView(pauseButton);
        bindClickView(saveButton);
        // Routes tag and share item taps to onItemClick.
        adapter.setOnItemClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the name dims the buttons at once.
                updateButtonState(s.toString());
            }
        });
        originalToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The download row and the price row are shown only while the original toggle is
                // checked.
                if (isChecked) {
                    downView.setVisibility(View.VISIBLE);
                    moneyLayout.setVisibility(View.VISIBLE);
                } else {
                    downView.setVisibility(View.GONE);
                    moneyLayout.setVisibility(View.GONE);
                }
            }
        });
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Sets the thumb offset when a drag begins.
                seekBar.setThumbOffset(15);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Updates the bar and time label at once. The player seeks only when prepared;
                // otherwise onPrepared picks up the bar position when playback starts.
                setPlayProgress(seekBar.getProgress());
                if (isPrepared && mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                updatePlayButton();
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            int duration = mediaPlayer.getDuration();
                            if (playSeekBar != null) {
                                playSeekBar.setProgress(duration);
                            }
                            startTimeView.setText("" + DateUtil.formatDuration(duration / 1000));
                        }
                    }
                });
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeks to the bar position when it is above 0, so a position the user dragged to
                // before preparing is kept. Any running progress task is cancelled and
                // updatePlayButton then schedules a new one.
                isPrepared = true;
                if (playSeekBar != null && playSeekBar.getProgress() > 0 && mediaPlayer != null) {
                    mediaPlayer.seekTo(playSeekBar.getProgress());
                }
                mp.start();
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }
                isPlaying = true;
                updatePlayButton();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPlaying = false;
                updatePlayButton();
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }
                return false;
            }
        });

        /**封面*/
        albumImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser();
            }
        });
    }

    @Override
    public void onSuccess(String data, HttpError o) {
        int type = o.code;
        hideLoading();
        switch (type) {
            // Upload-session reply. The session is submitted only if uploadPending is still true,
            // meaning the user has not cancelled the uploading dialog. The submit result returns
            // under code 3.
            case 1:
                dismissUploadingDialog();
                try {
                    if (!TextUtils.isEmpty(data)) {
                        RingBackMusicRespone<UploadDIYSession> respone = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<UploadDIYSession>>() {
                        }.getType());
                        if (respone != null) {
                            // The "000000" result code marks success in every branch here. Any
                            // other code shows the server's message.
                            if (respone.getResCode().equals("000000")) {
                                UploadDIYSession shareInfo = respone.getResponse();
                                if (uploadPending == true) {
                                    String session = shareInfo.getUploadSession();
                                    requestUploadSession(session);
                                }
                            } else {
                                showToast(respone.getResMsg());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Tag-list reply. Only the children of the first group are used. The raw JSON and the
            // current time are cached in preferences, so onError can rebuild the grid from this
            // copy when a later request fails.
            case 2:
                try {
                    if (!TextUtils.isEmpty(data)) {
                        RingBackMusicRespone<ClassiflyTabList> respone = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<ClassiflyTabList>>() {
                        }.getType());
                        if (respone != null) {
                            ClassiflyTabList tabInfo = respone.getResponse();
                            if (tabInfo != null && tabInfo.getTag_list() != null && tabInfo.getTag_list().size() > 0) {
                                tagList.addAll(tabInfo.getTag_list().get(0).getSon());
                                CommonPrefs.saveString(activity, PrefKeys.uploadDiyTabKey, data);
                                CommonPrefs.saveLong(activity, PrefKeys.uploadDiyTabTimeKey, System.currentTimeMillis());
                                if (tagList != null && tagList.size() > 0) {
                                    // Collects disabled entries (state "0") first and removes them
                                    // afterwards, so removing items does not shift the indexes of
                                    // the scan loop.
                                    List<ClassiflyTabList.SonInfot> delList = new ArrayList<>();
                                    for (int i = 0; i < tagList.size(); i++) {
                                        ClassiflyTabList.SonInfot sonInfot = tagList.get(i);
                                        if ("0".equals(sonInfot.state)) {
                                            delList.add(sonInfot);
                                        }
                                    }
                                    if (delList != null && delList.size() > 0) {
                                        for (int i = 0; i < delList.size(); i++) {
                                            ClassiflyTabList.SonInfot sonInfot = delList.get(i);
                                            tagList.remove(sonInfot);
                                        }
                                    }
                                    // With no stored tag id, the first remaining tag is
                                    // preselected. Otherwise the tag whose id matches
                                    // ringtone.upload_tag_id is checked, so a ringtone that was
                                    // saved with a tag reopens with that tag selected.
                                    if (TextUtils.isEmpty(ringtone.upload_tag_id)) {
                                        selectedTag = tagList.get(0);
                                        selectedTag.setIsCheck(1);
                                    } else {
                                        for (int i = 0; i < tagList.size(); i++) {
                                            ClassiflyTabList.SonInfot sonInfot = tagList.get(i);
                                            if (sonInfot != null && sonInfot.getTag_id().equals(ringtone.upload_tag_id)) {
                                                selectedTag = sonInfot;
                                                selectedTag.setIsCheck(1);
                                            }
                                        }
                                    }
                                }
                            } else {//0 null
                                // An empty or missing group list hides the tag title and grid, and
                                // then tagList stays empty, so the upload click does not require a
                                // tag.
                                classifyTextView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Metadata-submit reply, the last step of the publish chain that starts in
            // uploadDiyAudio.
            case 3:
                dismissUploadingDialog();
                try {
                    if (!TextUtils.isEmpty(data)) {
                        RingBackMusicRespone<RankInfo.RingInfo> respone = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<RankInfo.RingInfo>>() {
                        }.getType());
                        if (respone != null) {
                            if (respone.getResCode().equals("000000")) {
                                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_upload_submit_success_click", makeTypeLabel);
                                RankInfo.RingInfo info = respone.getResponse();
                                RankInfo rankInfo = info.ring_info;

                                // The server record does not carry these local fields, so they are
                                // saved before ringtone is replaced and copied onto the rebuilt
                                // object.
                                int is_share = ringtone.is_share;
                                int isMakeType = ringtone.isMakeType;
                                String oldFilePath = ringtone.getFilePath();
                                int oldStatus = ringtone.getStatus();
                                int tempFromRingtype = ringtone.from_ring_type;
                                ringtone = RankInfo.toRintone(rankInfo);
                                ringtone.is_share = is_share;
                                ringtone.isMakeType = isMakeType;
                                ringtone.setFilePath(oldFilePath);
                                ringtone.setState(oldStatus);
                                ringtone.setIsUpload(1);
                                ringtone.setDiy_user_id(rankInfo.getDiy().getDiy_user_id());
                                ringtone.setDiy_user_headurl(rankInfo.getDiy().getDiy_user_headurl());
                                ringtone.setUrl(rankInfo.getUrl());
                                ringtone.from_ring_type = tempFromRingtype;
                                try {
                                    // Writes the merged record back to the local database. A
                                    // failure is only printed and the success flow goes on.
                                    RingtoneDao.updateRingtoneInfo(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), ringtone);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Posts event 33 with the updated ringtone so that other
                                // subscribed screens can refresh.
                                EventData eventData = new EventData(33);
                                eventData.payload = ringtone;
                                EventHelper.postEvent(eventData);
                                if (finishMakeType == 1) {
                                    KGRingApplication.getMyApplication().finishMakeActivity();
                                }

                                reportFinishEvent("发布");
                                ApmReporter.report(ApmEvent.ringUpload);
                                // Hands the updated ringtone to the host activity to show the
                                // success state.
                                diyActivity.showUploadSuccess(ringtone);
                                // This local label shadows the field. The publish report uses
                                // "DIY" or, for a medley, the medley label, not the recording/crop
                                // labels.
                                String makeTypeLabel = "DIY";
                                if (ringtone.isMakeType == 2) {
                                    makeTypeLabel = "串烧";
                                }
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.RINGTONE_PUBLISH_STAT).
                                        setFromSource(ringtone.fo).
                                        setFileSize(makeTypeLabel).setIntVar1(ringtone.getId()).setIntVar2(ringtone.getDuration() + ""));
                                if (KGRingApplication.getMyApplication().getUserData() != null) {
                                    // Increments the cached user's DIY count so the local profile
                                    // matches the new upload.
                                    KGRingApplication.getMyApplication().getUserData().diy_count++;
                                }
                                ActivityHelper.resetState();
                            } else {
                                if (respone != null) {
                                    // Failure path: records the server message for statistics and
                                    // reports APM stage "02" with the server's result code.
                                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_upload_submit_fail", respone.getResMsg());
                                    ApmReporter.reportCustom(ApmEvent.ringUpload, "02", respone.getResCode(), true);
                                }
                            }
                            showToast(respone.getResMsg());
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    // A reply that fails to parse is reported as stage "02" with code "1".
                    ApmReporter.reportCustom(ApmEvent.ringUpload, "02", "1", true);
                    e.printStackTrace();
                } catch (Exception e) {
                    ApmReporter.reportCustom(ApmEvent.ringUpload, "02", "1", true);
                    e.printStackTrace();
                }
                break;
            // Upload-status reply. is_uploaded is read only when resCode is "000000" and the
            // nested response is non-empty. org.json optInt returns 0 for a missing key, so a
            // response without the field also sets isUploaded to 0.
            case 4:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String respone = jsonObject.optString("resCode");

                    if (TextUtils.equals(respone, "000000")) {
                        respone = jsonObject.optString("response");

                        if (!TextUtils.isEmpty(respone)) {
                            jsonObject = new JSONObject(respone);
                            isUploaded = jsonObject.optInt("is_uploaded");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onError(int errorCode, String data, HttpError error) {

        int type = error.code;
        hideLoading();
        switch (type) {
            case 1:
                dismissUploadingDialog();
                ErrorHandler.showError(errorCode);
                // Turns the upload button back on after a failed session request and records the
                // error code with the "上传音频" prefix.
                uploadButton.setEnabled(true);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.DIY_PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("上传音频：" + errorCode));
                break;
            // On a tag-list failure, the grid is rebuilt from the JSON cached by the last
            // successful reply, with the same filtering and preselection. With no cache, the grid
            // stays empty.
            case 2:
                try {
                    String classifyJson = CommonPrefs.getStringOrDefault(activity, PrefKeys.uploadDiyTabKey, "");
                    if (!TextUtils.isEmpty(classifyJson)) {
                        RingBackMusicRespone<ClassiflyTabList> respone = HttpRequestHelper.fromJsonType(classifyJson, new TypeToken<RingBackMusicRespone<ClassiflyTabList>>() {
                        }.getType());
                        if (respone != null) {
                            ClassiflyTabList tabInfo = respone.getResponse();
                            if (tabInfo != null && tabInfo.getTag_list() != null && tabInfo.getTag_list().size() > 0) {
                                tagList.addAll(tabInfo.getTag_list().get(0).getSon());
                                if (tagList != null && tagList.size() > 0) {
                                    List<ClassiflyTabList.SonInfot> delList = new ArrayList<>();
                                    for (int i = 0; i < tagList.size(); i++) {
                                        ClassiflyTabList.SonInfot sonInfot = tagList.get(i);
                                        if ("0".equals(sonInfot.state)) {
                                            delList.add(sonInfot);
                                        }
                                    }
                                    if (delList != null && delList.size() > 0) {
                                        for (int i = 0; i < delList.size(); i++) {
                                            ClassiflyTabList.SonInfot sonInfot = delList.get(i);
                                            tagList.remove(sonInfot);
                                        }
                                    }
                                    if (TextUtils.isEmpty(ringtone.upload_tag_id)) {
                                        selectedTag = tagList.get(0);
                                        selectedTag.setIsCheck(1);
                                    } else {
                                        for (int i = 0; i < tagList.size(); i++) {
                                            ClassiflyTabList.SonInfot sonInfot = tagList.get(i);
                                            if (sonInfot != null && sonInfot.getTag_id().equals(ringtone.upload_tag_id)) {
                                                selectedTag = sonInfot;
                                                selectedTag.setIsCheck(1);
                                            }
                                        }
                                    }
                                }
                            } else {
                                classifyTextView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                dismissUploadingDialog();

                ErrorHandler.showError(errorCode);
                // A failed submit is reported as APM stage "02" with the HTTP error code.
                ApmReporter.reportCode(ApmEvent.ringUpload, errorCode, "02");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.DIY_PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("提交音频：" + errorCode));
                break;
            default:
                break;
        }
    }

    /**
     * Runs the three-step publish: the cover image goes up through imageUploader, the audio file
     * through ringUploader, and the metadata through uploadApi.uploadRing. Each step starts only
     * from the previous step's success callback. APM stage codes follow the steps: "00" for the
     * image, "01" for the audio, "02" for the submit.
     */
    private void uploadDiyAudio(final Ringtone diyRingtone, final String testPrice, final String
            desInput, final String tabId, final String share_type) {

        final String extension;
        // When no extension is stored, it is taken from the file path after the last dot. For
        // example, "/diy/song.mp3" splits into ["/diy/song", "mp3"] and gives "mp3".
        if (TextUtils.isEmpty(diyRingtone.getExtName())) {
            String[] arrays = diyRingtone.getFilePath().split("\\.");
            extension = arrays[arrays.length - 1];
        } else {
            extension = diyRingtone.getExtName();
        }

        // Maps the make type to the string the server expects: 3 stays "3", 2 stays "2", and any
        // other value becomes "1".
        final String makeType = diyRingtone.isMakeType == 3 ? "3" : diyRingtone.isMakeType == 2 ? "2" : "1";
        // Starts the APM timing for this upload; the later reports under ApmEvent.ringUpload close
        // it out.
        ApmTracker.getInstance().start(ApmEvent.ringUpload, -2L);
        // Uploads the cropped cover first, because its returned file name is a required argument
        // of the final submit.
        imageUploader.upload(coverPath, 3, "", new ComCallback() {
            @Override
            public void onFailure(final String data, final int errorCode) {
                // The failure's UI work (dialog, error toast, APM report) is posted to the
                // handler, so it runs on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissUploadingDialog();
                        ErrorHandler.showError(errorCode);
                        ApmReporter.reportCode(ApmEvent.ringUpload, errorCode, "00");
                    }
                });
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.DIY_PUBLISH_PAGE_PUBLISH_CLICK).setFileSize("上传图片:" + errorCode));
            }

            @Override
            public void onFailure(String url, String data) {
                super.onFailure(url, data);
                dismissUploadingDialog();
                ApmReporter.reportCustom(ApmEvent.ringUpload, "00", url, true);
            }

            @Override
            public void onResponse(String data) {
                // Parses the upload reply. An empty fileName ends the chain quietly, with the
                // uploading dialog still showing.
                UploadResponse response = new UploadResponse();
                try {
                    response.parseResponse(data.getBytes());
                    if (!TextUtils.isEmpty(response.fileName)) {
                        final String imageFileName = response.fileName;
                        // Uploads the audio file itself from its local path, with the extension
                        // worked out above.
                        ringUploader.uploadFile(diyRingtone.getFilePath(), extension, new UploadManager.UploadListener() {

                            @Override
                            public void onProgress(final int progress) {
                            }


                            @Override
                            public void onError(final String res, final int errorCode) {
                                // A server message, when there is one, is shown as a toast;
                                // otherwise the error code goes to ErrorHandler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissUploadingDialog();
                                        if (res != null) {
                                            ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), res);
                                        } else {
                                            ErrorHandler.showError(errorCode);
                                        }
                                    }
                                });

                                ApmReporter.reportCode(ApmEvent.ringUpload, errorCode, "01");
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Turns the network exception into a numeric code, so it can go
                                // through the same error display and APM path as a server error.
                                final int errorCode = ApmCodeUtil.getErrorCode(e);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissUploadingDialog();
                                        ErrorHandler.showError(errorCode);
                                    }
                                });
                                ApmReporter.reportCode(ApmEvent.ringUpload, errorCode, "01");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                            }

                            @Override
                            public void onChunkUploaded(UploadThread.UploadInfo info) {
                                try {
                                    if (!TextUtils.isEmpty(info.remoteName)) {
                                        uploadApi.uploadRing(diyRingtone.getFilePath(), info.remoteName, imageFileName, diyRingtone.getSong(), diyRingtone.getDiy_user_nickname(), extension, testPrice,
                                                diyRingtone.getDuration() + "", desInput, tabId, share_type, diyRingtone.song_type + "", makeType, UploadDiyFragment.this, new HttpError(3));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void requestTagList() {
        // Shows the loading view; whichever reply arrives hides it through hideLoading.
        showLoading("", true);
        uploadApi.requestTabs(UploadDiyFragment.this, new HttpError(2));
    }

    /**
     * Its reply, code 4, sets isUploaded, which decides whether the agreement dialog appears
     * before upload.
     */
    private void requestUploadStatus() {
        uploadApi.fetchUploadStatus(UploadDiyFragment.this, new HttpError(4));
    }

    /**
     * Submits the session under code 3, so its result goes through the same handling as a direct
     * metadata submit.
     */
    private void requestUploadSession(final String session) {
        uploadApi.submitUploadSession(session, UploadDiyFragment.this, new HttpError(3));
    }


    @Override
    protected void onWorkerMessage(Message msg) {

    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // Read once for the two price buttons; the other cases ignore it.
        String str = moneyEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ringtone_pause: {
                if (mediaPlayer != null) {
                    // A tap while stopped resumes the player when it is prepared. Otherwise it
                    // resets the player, sets the ringtone URL as source and prepares again. Any
                    // exception is only printed.
                    if (mediaPlayer.isPlaying() == false) {
                        if (isPrepared) {
                            mediaPlayer.start();
                            isPlaying = true;
                        } else {
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(ringtone.getUrl());
                                mediaPlayer.prepare();
                                isPlaying = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        mediaPlayer.pause();
                        isPlaying = false;
                    }
                }
                // Runs after every play tap, so the icon and progress timer follow the player's
                // real state.
                updatePlayButton();
                break;
            }
            case R.id.upload_diy: {
                // Guests are sent to the sign-in page instead of uploading.
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage(getActivity(), 0, false, false);
                    return;
                }
                // Math.abs also covers a device clock that moved backwards since the last tap.
                if (Math.abs(System.currentTimeMillis() - lastSubmitTime) < submitIntervalMs) {
                    return;
                }
                lastSubmitTime = System.currentTimeMillis();
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_upload_submit_click", makeTypeLabel);
                // Checks run in order: name present, no "/" in the name, cover chosen, cover of at
                // least 80 KB, duration, agreement checked, tag chosen when tags exist, and
                // protocol status. The first check that fails shows its message and stops.
                String songName = nameEdit.getText().toString().trim();
                String testPrice = moneyEdit.getText().toString().trim();
                String desInput = descEdit.getText().toString().trim();
                if (TextUtils.isEmpty(songName)) {
                    showToast("未编辑歌曲名称");
                    return;
                }
                if (songName.contains("/")) {
                    showToast("名称不可包含/字符");
                    return;
                }


                if (TextUtils.isEmpty(coverPath)) {
                    showToast("未选择封面图");
                    return;
                }

                // getFileSize gives bytes; the message asks for an image of at least 80 kb.
                if (com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.getFileSize(coverPath) / 1024 < 80) {
                    ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), "请选择80kb以上的图片");
                    return;
                }

                // The limit of 600 goes with the ten-minute message, so the duration is compared
                // in seconds.
                if (ringtone.getDuration() > 600) {
                    showToast("铃声时长不能超过10分钟");
                    return;
                }
                if (!agreeCheck.isChecked()) {
                    showToast("未勾选同意用户上传协议");
                    return;
                }
                if (tagList != null && tagList.size() > 0 && selectedTag == null) {
                    showToast("信息不完整请补充哦");
                    return;
                }
                // A status of 0 shows the agreement dialog. Its agree button sets isUploaded to 1
                // and clicks upload again.
                if (isUploaded == 0) {
                    showProtocolDialog();
                    return;
                }
                // Records statistics on which fields the user changed or filled before submitting.
                if (ringtone != null && ringtone.getSong() != null && !ringtone.getSong().equals(songName)) {
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_upload_name_click", makeTypeLabel);
                }
                if (!TextUtils.isEmpty(desInput)) {
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_upload_introduce_click");
                }
                StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_upload_price_click", testPrice);
                if (selectedTag != null) {
                    StatisticsUtil.onEventWithKeyValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_upload_classify_click", selectedTag.getName(), makeTypeLabel);
                }
                // The edited name is written into the ringtone before saving, so the saved file
                // name and the uploaded title both use it.
                ringtone.setSong(songName);
                // An unsaved ringtone is first copied to local storage. saveDiyFile repoints the
                // ringtone's path at the copy, and that path is the one uploadDiyAudio then
                // uploads.
                if (diyStatus != 1) {
                    saveDiyFile(songName);
                }
                // Showing the dialog sets uploadPending. Every failure branch of the chain
                // dismisses the dialog.
                showUploadingDialog();
                if (selectedTag != null) {
                    // The share type sent is always "0" from this button; without a tag, an empty
                    // tag id is sent.
                    uploadDiyAudio(ringtone, testPrice, desInput, selectedTag.getTag_id() + "", "0");
                } else {
                    uploadDiyAudio(ringtone, testPrice, desInput, "", "0");
                }
                break;
            }
            case R.id.upload_money_add: {
                // Text with a leading zero and at least two characters, such as "05", is rejected
                // with the 0-99 message before any change.
                if (str.length() >= 2 && str.startsWith("0")) {
                    showToast("请输入0-99整数");
                    return;
                }
                try {
                    if (FormatUtils.isInteger(str)) {
                        int nn = Integer.parseInt(str);
                        // The price only steps within 0 to 99. For example, "98" becomes "99",
                        // "99" stays, and "0" stays on minus. Text that FormatUtils.isInteger
                        // rejects is left as it is.
                        if (nn < 99) {
                            nn += 1;
                            moneyEdit.setText(nn + "");
                            // Moves the cursor to the end of the new value.
                            moneyEdit.setSelection(moneyEdit.getText().length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.upload_money_minus: {
                if (str.length() >= 2 && str.startsWith("0")) {
                    showToast("请输入0-99整数");
                    return;
                }
                try {
                    if (FormatUtils.isInteger(str)) {
                        int nn = Integer.parseInt(str);
                        if (nn > 0) {
                            nn -= 1;
                            moneyEdit.setText("" + nn);
                            moneyEdit.setSelection(moneyEdit.getText().length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.upload_gree: {
                // The checkbox is toggled in code because the click is routed through
                // onViewClicked.
                agreeCheck.toggle();
                break;
            }
            case R.id.upload_terms: {
                PageNavigator.openWebPage(getActivity(), "https://ringtone.example/help/upload_protocol9.html", false);
                break;
            }
            case R.id.save_diy: {
                String songName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(songName)) {
                    showToast("未编辑歌曲名称");
                    return;
                }
                // Saves, reports, opens the collection screen, and closes both the making activity
                // and this activity. These steps run whether or not the copy succeeded; only the
                // toast text depends on the result.
                boolean result = saveDiyFile(songName);
                reportFinishEvent("保存");
                Intent itent = new Intent();
                itent.setClass(getActivity(), RingtoneCollectionActivity.class);
                getActivity().startActivity(itent);
                KGRingApplication.getMyApplication().finishMakeActivity();
                getActivity().finish();
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V411_merge_complete_merge_save");
                if (result) {
                    Toast.makeText(KGRingApplication.getMyApplication().getApplication(), "文件已保存到" + com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.diyDir, Toast.LENGTH_LONG).show();
                    try {
                        if (ringtone != null) {
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.RINGTONE_CROP_PAGE_EVENT)
                                    .setIntVar1(ringtone.getId())
                                    .setEventSource(Ringtone.getRingSource(ringtone))
                                    .setFromSource("独立端铃声串烧")
                                    .setStyle(ringtone.sty)
                                    .setSongName(ringtone.getSong()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(KGRingApplication.getMyApplication().getApplication(), "保存失败", Toast.LENGTH_LONG).show();
                }
                break;
            }

            default:
                break;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
        // Dismisses the uploading dialog if it is still showing, so it is not left attached to a
        // finished activity.
        if (getActivity() != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            // Deletes the temporary cover file at the current albumTmpPath, which may be a
            // different file from the one the field first pointed to.
            com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.deleteFile(albumTmpPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Event 20 re-reads the guest state, so a sign-in that finishes while this screen is open
        // is picked up.
        switch (eventData.value) {
            case 20:
                isGuest = KGRingApplication.getMyApplication().isGuest();
                break;
        }
    }

    /**
     * Unchecks every tag before a new one is checked, so at most one tag is shown as selected.
     */
    private void clearTagChecks() {
        for (int i = 0; i < tagList.size(); i++) {
            ClassiflyTabList.SonInfot sonInfot = tagList.get(i);
            sonInfot.setIsCheck(0);
        }
    }

    private void clearShareChecks() {
        for (int i = 0; i < shareTabs.size(); i++) {
            ShareOptionAdapter.ShareOption option = shareTabs.get(i);
            option.checked = 0;
        }
    }

    @Override
    public void onItemClick(View view, Object data, int pos) {
        // The view id tells apart share option taps and tag taps, since both adapters report to
        // this listener.
        switch (view.getId()) {
            case R.id.diy_share_icon:
                ShareOptionAdapter.ShareOption shareTab = (ShareOptionAdapter.ShareOption) data;
                // Tapping the checked option unchecks it and clears shareTabIndex. Tapping another
                // option clears all checks first, so only one option is ever checked.
                if (shareTab.checked == 1) {
                    shareTab.checked = 0;
                    shareTabIndex = -1;
                } else {
                    clearShareChecks();
                    shareTab.checked = 1;
                }
                switch (pos) {
                    case 0:
                        // Option 0 records its index only when ShareHelper reports a valid WeChat
                        // client. Otherwise the method returns before the preference is written.
                        if (ShareHelper.isWechatClientValid()) {
                            if (shareTab.checked == 1) {
                                shareTabIndex = pos;
                                showToastById(R.string.upload_share_wxp);
                            }
                        } else {
                            return;
                        }
                        break;

                    case 1:
                        if (shareTab.checked == 1) {
                            shareTabIndex = pos;
                        }
                        break;
                }
                // Stores the chosen index, or -1 when the tap unchecked it, so the next visit
                // restores the same choice in initData.
                if (shareTab.checked == 1) {
                    CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "diy_upload_share_tab", pos);
                } else {
                    CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "diy_upload_share_tab", -1);
                }
                break;
            case R.id.upload_tag_ll:
                clearTagChecks();
                // The tapped item becomes the selected tag, and the grid redraws to show the
                // single check.
                selectedTag = (ClassiflyTabList.SonInfot) data;
                selectedTag.setIsCheck(1);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, Object extras, int flag) {

    }

    private void showUploadingDialog() {
        // The dialog is created once and reused. It cannot be dismissed by back or by touching
        // outside, so leaving the upload goes through its cancel button.
        if (progressDialog == null) {
            progressDialog = DialogUtils.showUploadingDialog(getActivity(), "努力上传中~", null, new DialogUtils.DialogClickListener() {
                @Override
                public void onSubmit(View v) {

                }

                @Override
                public void onCancel(View v) {
                    // Cancelling stops every request of this fragment's HTTP manager and clears
                    // uploadPending, so a session reply that still arrives is not submitted.
                    getHttpManager().cancelAll();
                    uploadPending = false;
                    if (getActivity() != null && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onGetCode(View v) {

                }
            });

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // Shows the dialog only when it is hidden and the activity is not finishing, and only then
        // marks the upload as pending.
        if (!progressDialog.isShowing() && !getActivity().isFinishing()) {
            progressDialog.show();
            uploadPending = true;
        }
    }

    private void dismissUploadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onRightClick(View viewRing) {
        super.onRightClick(viewRing);
        // Logs the view-ring action, opens the collection screen, and closes this activity and the
        // making activity.
        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V383_upload_viewring_click", "上传详情页");
        Intent intent = new Intent();
        intent.setClass(getActivity(), RingtoneCollectionActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
        KGRingApplication.getMyApplication().finishMakeActivity();
    }

    /**
     * 更新播放按钮状态
     */
    private void updatePlayButton() {
        // While the player is playing, a progress task is scheduled once with no delay and a 200
        // ms period. Its message 771 is handled in onMessage, which updates the bar. The null
        // check stops a second task from being stacked on the timer.
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            if (progressTask == null) {
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        sendEmptyMessage(771);
                    }
                };
                timer.schedule(progressTask, 0, 200);
            }

            // Icon changes are posted to the handler because this method is also called from
            // player callbacks.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pauseButton.setImageResource(R.drawable.ringlist_playing);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pauseButton.setImageResource(R.drawable.ringlist_normal);
                }
            });
        }
    }

    /**
     * Takes milliseconds. For example, 65400 puts the bar at 65400 and the label at 65 seconds
     * after integer division.
     */
    public void setPlayProgress(int progress) {
        if (playSeekBar != null) {
            playSeekBar.setProgress(progress);
        }

        if (startTimeView != null) {
            startTimeView.setText(DateUtil.formatDuration(progress / 1000));
        }
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 771:
                // Reads the position only while playing, so the ticks after a pause do not move
                // the bar.
                if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
                    int progress = mediaPlayer.getCurrentPosition();
                    if (playSeekBar != null) {
                        playSeekBar.setProgress(progress);
                    }
                    startTimeView.setText("" + DateUtil.formatDuration(progress / 1000));
                }
                break;
        }
    }

    /**
     * Copies the ringtone audio into the DIY directory under a unique name made from filename. It
     * then points the ringtone's url and path at the copy and records it in the local database.
     * Returns the result of the copy.
     */
    public boolean saveDiyFile(String filename) {
        boolean result = false;

        // The extension comes from the current URL and is appended to the cleaned name in
        // buildUniqueFilePath.
        String extName = com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.getExtension(ringtone.getUrl());
        String name = buildUniqueFilePath(filename, extName);
        // A null or empty path means all 100 names were taken, so nothing is copied.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File f = new File(name);
        result = com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.copyFile(ringtone.getUrl(), name);
        ringtone.setFilePath(name);
        // A new id is made from the current time, so each saved copy gets its own id.
        String id = dateFormat.format(System.currentTimeMillis());
        if (userInfo != null) {
            ringtone.setDiy_user_nickname(userInfo.getNickname());
        }
        ringtone.setSong(filename);
        // The stored extension is whatever follows the last dot of the final file name.
        ringtone.setExtName(f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length()));
        ringtone.setId(id);
        ringtone.setSize(f.length());

        ringtone.setUrl(f.getAbsolutePath());

        ringtone.setFilePath(f.getAbsolutePath());

        ringtone.song_type = 1;
        // The current description and selected tag are stored on the ringtone, so a later visit
        // can prefill them in initSongInfo and preselect the tag.
        ringtone.upload_description = descEdit.getText().toString().trim();
        if (selectedTag != null) {
            ringtone.upload_tag_id = selectedTag.getTag_id();
        }
        try {
            // Runs after the URL points at the local copy, so the media scanner is given the new
            // file.
            scanMediaFile();
            // Tries an update first; when it changes no rows, a make record is inserted and
            // diyStatus is refreshed, so the next upload does not save again.
            if (RingtoneDao.updateDownloadedRingtone(activity, ringtone, (int) f.length(), 1) == 0) {
                RingtoneDao.insertMakeRecord(activity, ringtone, (int) f.length(), 1);
                diyStatus = RingtoneDao.isDownloaded(ringtone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a path in the DIY directory from the letters and digits of name plus the given
     * extension; no separator is added between them. The first path that cannot be opened for
     * reading is returned.
     */
    private String buildUniqueFilePath(CharSequence name, String extension) {
        File root = new File(com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.diyDir);
        root.mkdirs();

        // filter out special chars
        String sName = "";
        // Drops every character that is not a letter or digit. For example, "My Song!" becomes
        // "MySong".
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetterOrDigit(name.charAt(i))) {
                sName += name.charAt(i);
            }
        }

        // Tries the plain name first, then "_1" up to "_99". For example, if "MySong.mp3" exists,
        // "MySong_1.mp3" is tried next. When all 100 exist, null is returned.
        for (int i = 0; i < 100; i++) {
            String fn = (i > 0) ? root.getAbsolutePath() + "/" + sName + "_" + i + extension :
                    root.getAbsolutePath() + "/" + sName + extension;
            RandomAccessFile f;

            try {
                // Opening for read works only when the file exists, so an exception here means the
                // name is free.
                f = new RandomAccessFile(new File(fn), "r");
            } catch (Exception e) {
                return fn;
            }
        }
        return null;
    }

    public void showProtocolDialog() {
        // Built once with the agree and disagree labels and the agreement page, then shown again
        // on later calls.
        if (protocolDialog == null) {
            protocolDialog = new AgreementDialog(activity,
                    "同意并发布", "不同意",
                    "https://ringtone.example/help/upload_protocol9.html");
            protocolDialog.setAgreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agreeing marks the protocol as accepted and clicks upload again, so the
                    // validation chain reruns with the same inputs and this time goes past the
                    // status check.
                    isUploaded = 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            protocolDialog.dismiss();
                        }
                    });
                    uploadButton.performClick();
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

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops the progress updates while the fragment is not visible.
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            // stop() needs a new prepare before the next start, so isPrepared is cleared and the
            // next play tap reloads the source.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPrepared = false;
                updatePlayButton();
            }
            // The player is released only when the activity is finishing, so a fragment that only
            // paused keeps its player.
            if ((activity.isFinishing()) && (mediaPlayer != null)) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanMediaFile() {
        try {
            // From KitKat the new file is handed straight to the media scanner. Older versions
            // broadcast a media-mounted intent for the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                MediaScannerConnection.scanFile(
                        KGRingApplication.getContext(),
                        new String[]{ringtone.getUrl()},
                        null,
                        null);
            } else {
                KGRingApplication.getMyApplication().getApplication().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always logs the generic finish event with the given path label ("发布" for publish, "保存" for
     * save). It then logs one source-specific event: medley first, otherwise chosen by
     * from_ring_type 3, 1, 2, 0 or 4.
     */
    public void reportFinishEvent(String path) {
        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_finish", path);

        if (ringtone != null && ringtone.isMakeType == 2) {
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_merge_finish", path);
        } else if (ringtone.from_ring_type == 3) {
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_song_from_kugou_finish", path);
        } else if (ringtone.from_ring_type == 1) {

            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_song_from_ring_finish", path);
        } else if (ringtone.from_ring_type == 2) {

            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_song_from_local_finish", path);
        } else if (ringtone.from_ring_type == 0) {

            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_ring_finish", path);
        } else if (ringtone.from_ring_type == 4) {

            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_record_finish", path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request 11 is the album, 12 is the camera, and
        // UCrop.REQUEST_CROP is the crop that sets coverPath.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:
                    if (null != data) {
                        // Makes sure the temporary file exists before it is used as the crop
                        // output.
                        if (!com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(albumTmpPath)) {
                            com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.createFile(albumTmpPath, 1);
                        }
                        String path = ImagePicker.getPathFromIntent(activity, data);
                        if (null != path) {
                            Uri source = Uri.fromFile(new File(path));
                            Uri desti = Uri.fromFile(new File(albumTmpPath));
                            // Crops the picked image to a square of at most 800 by 800 pixels,
                            // written to albumTmpPath; the result returns under
                            // UCrop.REQUEST_CROP.
                            UCrop.of(source, desti)
                                    .withMaxResultSize(800, 800)
                                    .withAspectRatio(1, 1)
                                    .start(activity);
                        }
                    } else {
                        showToast("图片不可用");
                    }
                    break;
                case 12:
                    //相机调用返回,
                    if (isCapturePending) {
                        if (com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(albumTmpPath)) {
                            Uri source = Uri.fromFile(new File(albumTmpPath));
                            Uri desti = Uri.fromFile(new File(albumTmpPath));
                            UCrop.of(source, desti)
                                    .withMaxResultSize(800, 800)
                                    .withAspectRatio(1, 1)
                                    .start(activity);
                            isCapturePending = false;
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(data);
                    // The crop output becomes the cover used for upload, and it is also shown as
                    // the album image and the blurred music icon background.
                    coverPath = resultUri.getPath();
                    Bitmap bgMap = BitmapFactory.decodeFile(coverPath);
                    ViewBackgroundLoader.loadBackground(KGRingApplication.getMyApplication().getApplication(), musicIconView, coverPath, 0);
                    albumImage.setImageBitmap(bgMap);
                    break;
            }
        }
    }

    /**
     * 相机调用
     */
    private void openCamera() {
        // Recreates an empty temporary file for the camera to write into.
        com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.deleteFile(albumTmpPath);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.createFile(albumTmpPath, 1);
        // From Android N a FileProvider content URI with a read grant is used. Older versions pass
        // the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            camera.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, FileProviderConfig.AUTHORITY, new File(
                            albumTmpPath)));
        } else {
            camera.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(albumTmpPath)));
        }
        // The flag is set before launching, so the code 12 result can confirm this capture is the
        // one coming back.
        isCapturePending = true;
        startActivityForResult(camera, 12);
    }

    /**
     * 选择是拍照还是相册
     */
    private void showPhotoChooser() {
        // Builds a menu dialog with camera, album and cancel entries.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.photo_choose_layout, null);
        final CustomDialog dialog = CustomDialog.createMenuDialog(activity, rootView);
        TextView cancle = (TextView) rootView.findViewById(R.id.cancel_txt);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView camera = (TextView) rootView.findViewById(R.id.camera_txt);
        TextView album = (TextView) rootView.findViewById(R.id.album_txt);
        try {
            // Deletes the previous temporary image and picks a new timestamped path, so each pick
            // or capture writes to a fresh file.
            com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.deleteFile(albumTmpPath);
            albumTmpPath = StoragePaths.imageDir + "user_image_tmp" + System.currentTimeMillis() + ".png";

        } catch (Exception e) {
            e.printStackTrace();
        }
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    // The album opens only after storage permission is granted. The deny handler
                    // does nothing, and the chooser is already closed.
                    RuntimePermissionHelper.requestStoragePermission(activity, new Runnable() {
                        @Override
                        public void run() {
                            openAlbum();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The camera path asks for storage permission, checks storage again, and only then
                // opens the camera.
                RuntimePermissionHelper.requestStoragePermission(activity, new Runnable() {
                    @Override
                    public void run() {
                        RuntimePermissionHelper.checkAndRequestStorage(activity, new Runnable() {
                            @Override
                            public void run() {
                                openCamera();
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, null);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void openAlbum() {
        // Uses request code 11, which onActivityResult handles as an album pick.
        ImagePicker.pickImageFromFragment(this, 11);
    }
}
