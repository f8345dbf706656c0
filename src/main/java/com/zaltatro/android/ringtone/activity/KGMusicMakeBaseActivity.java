/*
 * Loads an audio file into a ringtone editing screen, where the user trims it and can change its
 * voice, then hands saving, setting the ringtone, cutting and playback to subclasses through empty
 * hook methods that the shared listeners call. onCreate reads the source in order: the intent's
 * data URI first, then the extras, which may copy a named file into a temp directory and replace
 * audioPath. Only after that does it inflate the layout and wire the views. State shared between
 * the listeners and the subclass includes toneSpeed/tonePitch, autoCatch, tuneChanged and
 * isGiveUpPending.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.ToneItemAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.AskDialog;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.ToneItem;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.widget.MarkerView;
import com.zaltatro.android.ringtone.widget.MusicMakeTimeButton;
import com.zaltatro.android.ringtone.widget.MyButton;
import com.zaltatro.android.ringtone.widget.WaveformView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KGMusicMakeBaseActivity extends BaseUmengActivity {
    // 铃声原始路径
    public String audioPath;
    /**
     * Taken from the "id" extra (-1 when absent) and sent back unchanged in the result set by
     * returnToCaller.
     */
    public int ringId;
    // 是否是录音保存
    public boolean isFromRingRecord;
    // 当前铃声
    public Ringtone ringtone;
    public TextView startText;
    public TextView stopText;
    public TextView lengthText;

    /**
     * Stays null until the user taps an item in the tone grid.
     */
    public ToneItem selectedTone;

    // 改变语音 setting
    protected String toneSpeed = "100";
    protected String tonePitch = "-0.318";
    protected int cutMode = 0;

    // 编辑状态标记
    protected boolean isEditing = false;
    // 转码中
    protected boolean isConverting = false;

    // 歌曲高潮部分起止时间(ms), 为-1则说明没有歌曲高潮信息
    protected long climaxStartMs = -1L;
    protected long climaxEndMs = -1L;
    // 来自于酷狗的铃声类型
    protected int ringtoneType = -1;
    // 是否是自动截取模式
    public boolean autoCatch = true;
    public ImageView zoomOutButton;
    public ImageView zoomInButton;
    public MarkerView startMarker;
    public MarkerView endMarker;
    // 暂停播放按钮
    public ImageView pauseButton;
    public ImageView loadingView;
    public TextView saveButton;
    public TextView shareButton;
    public RelativeLayout dragMarkers;
    // 设为铃声按钮
    public TextView setRingButton;
    public MyButton startMicroSubButton;
    public MyButton startMicroAddButton;
    public MyButton endMicroSubButton;
    public MyButton endMicroAddButton;

    public MusicMakeTimeButton autoCatchButton;
    public MusicMakeTimeButton lyricCutButton;
    public MusicMakeTimeButton fiveSecondButton;
    public MusicMakeTimeButton fortyEightSecondButton;
    public WaveformView waveformView;
    private Animation loadingAnimation;

    public LinearLayout startMicroModifyLayout;
    public LinearLayout endMicroModifyLayout;

    public LinearLayout contentLayout;
    public LinearLayout toneChangeLayout;

    public ImageView startMarkerStroke;
    public ImageView endMarkerStroke;

    /**
     * Cleared by a tone pick, by auto-catch, by the 5-second button, and by the 48-second button
     * only when canCutDuration allows it.
     */
    public boolean tuneChanged;
    // 临时文件路径
    String processedTempPath = StoragePaths.tempDir
            + "kugou_tone_proceeded_temp.wav";
    String convertedTempPath = StoragePaths.tempDir
            + "kugou_converted_temp.m4a";
    String effectTempPath = StoragePaths.tempDir
            + "kugou_effect_proceeded_temp.wav";

    protected View lyricTipLayout;

    /**
     * Read from the "from_ring_type" extra (default 0). parseKgExtras overwrites it with 3 when it
     * copies a source file.
     */
    public int fromRingType;

    protected TextView timeTip;

    public View loadingBar;
    View lyricTipIcon;
    View lyricLayout;
    public ImageView loadingIcon;

    public View toneBottomLine;
    public View timeBottomLine;

    private ViewFlipper flipper;
    public Button layerTextButton;
    protected TextView lyricTip;

    private GridView toneGrid;

    List<ToneItem> toneItems;
    ToneItemAdapter toneAdapter;
    private ProgressBar progressBar;
    private TextView progressTips;
    public View transcoderBar;
    private LinearLayout transcoderLayout;

    public String formKgPath;
    public String extension;
    public String formKgName;

    public int cutStartOffset = 0;
    public int cutEndOffset = 0;
    public boolean isCutting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ringId = getIntent().getIntExtra("id", -1);
        // Any exception while reading the intent is printed and creation goes on, so audioPath can
        // still be null at the statistics calls below.
        try {
            fromRingType = getIntent()
                    .getIntExtra("from_ring_type", 0);
            ringtone = (Ringtone) getIntent().getSerializableExtra("DETAIL_RINGTONE");
            // The temp WAV/M4A paths in the fields point into this directory, so it must exist
            // before any processing writes there.
            File file = new File(StoragePaths.tempDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            parseIntentData(getIntent());
            parseKgExtras(getIntent());
            // Pauses whatever the playback service is playing before the editor starts.
            PlaybackServiceUtil.pausePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When audioPath is null, getFileExtension catches the resulting exception and returns its
        // default label.
        StatisticsUtil.onEventWithValue(KGMusicMakeBaseActivity.this, "V405_diy_chose_enterdiy", getFileExtension(audioPath));
        StatisticsUtil.onEventWithValue(KGMusicMakeBaseActivity.this, "V411_diy_cut_page_enter", "原裁剪");
        StatisticsUtil.onEventWithValue(KGMusicMakeBaseActivity.this,
                "V420_diy_enter", "进入裁剪页");
        // Must be set before initViews, because setupTopBar reads it to decide whether to show the
        // give-up button.
        isFromRingRecord = getIntent().getBooleanExtra("isFromRingRecord", false);
        this.setContentView(R.layout.ring_activity_make);
        this.initViews();
    }

    /**
     * 解析Intent中的音频Uri
     */
    protected void parseIntentData(Intent intent) {
        try {
            // Reads getIntent() directly, so the source always comes from the activity's own
            // launch intent.
            Uri uri = getIntent().getData();
            if (uri != null) {
                audioPath = uri.getPath();

                // Any URI with a scheme counts as an external file open. If the application has
                // not finished initializing, a splash-start event is also reported, tagged with
                // this jump source and with a label that depends on whether one given package is
                // installed.
                if (uri.getScheme() != null) {
                    StatisticsUtil.onEventWithValue(this, "V405_file_enterdiy", getFileExtension(audioPath));

                    if (!KGRingApplication.getMyApplication().isInit()) {
                        String shiquTouch = AppUtil.isAppInstalled(KGRingApplication.getContext(), "com.zaltatro.shiqutouch") ? "浮浮雷达 " : "";
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),
                                        TrackEvent.SPLASH_PAGE_START)
                                        .setFromSource("本地视频用铃声播放跳转剪裁页")
                                        .setStringVar1(shiquTouch)
                        );
                    }
                }
                // A content URI's path is not a filesystem path. It is resolved through
                // FileUtils.getPath, and when that yields nothing it falls back to
                // StoragePaths.getRealPath on the raw URI path.
                if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                    String realFilePath = FileUtils.getPath(getApplicationContext(),uri);
                    if (!TextUtils.isEmpty(realFilePath)) {
                        audioPath = realFilePath;
                    } else {
                        audioPath = StoragePaths.getRealPath(
                                audioPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything below depends on the "formKGPath" extra. Without it, only the three string fields
     * are assigned and audioPath is left as parseIntentData set it.
     */
    public void parseKgExtras(Intent intent) {
        if (intent != null) {
            formKgPath = intent.getStringExtra("formKGPath");
            extension = intent.getStringExtra("mExtension");
            formKgName = intent.getStringExtra("formKGName");
            String startStr = intent.getStringExtra("audio_climax_start");
            String endStr = intent.getStringExtra("audio_climax_end");
            String ringtoneTypeStr = intent.getStringExtra("ringtoneType");
            // A ".kgtmp" extension, compared case-insensitively, is replaced by the real extension
            // derived from the source path, because the copy below is named with this extension.
            if (!TextUtils.isEmpty(extension) && TextUtils.equals(extension.toLowerCase(), ".kgtmp")) {
                extension = ToolUtils.getRealExtension(formKgPath);
            }
            if (!TextUtils.isEmpty(formKgPath)) {
                try {
                    // A missing or non-numeric extra throws NumberFormatException, which is
                    // swallowed, so the climax fields keep whatever they hold, -1 by default.
                    climaxStartMs = Long.parseLong(startStr);
                    climaxEndMs = Long.parseLong(endStr);
                } catch (Exception e) {
                }
                try {
                    if (!TextUtils.isEmpty(ringtoneTypeStr)) {
                        ringtoneType = Integer.parseInt(ringtoneTypeStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File file = new File(StoragePaths.kgTempDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // For extension ".mp3" this gives kgTempDir + "kg_ring_temp.mp3". Every call
                // reuses the same name, so a later copy overwrites the earlier one.
                String outSrc = StoragePaths.kgTempDir
                        + "kg_ring_temp" + extension;
                // The copy happens only when the target resolves inside kgTempDir (an extension
                // containing path segments could move it out) and the source does not resolve
                // inside this app's private data directory. When either check fails, audioPath and
                // fromRingType are left unchanged.
                if (isInsideDir(outSrc, StoragePaths.kgTempDir)
                        && !isInsideDir(formKgPath, getApplicationInfo().dataDir)) {
                    StoragePaths.copyFile(formKgPath, outSrc);
                    this.audioPath = outSrc;
                    fromRingType = 3;
                    StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this, "V413_cut_page_kugou");
                }

            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. A separator is appended to the base, so "/a/bc" is not treated as inside "/a/b". If
     * canonicalization fails, the path counts as outside.
     */
    private boolean isInsideDir(String path, String dir) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void initViews() {
        waveformView = (WaveformView) findViewById(R.id.waveform);
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        endMarker = (MarkerView) findViewById(R.id.endmarker);
        zoomOutButton = (ImageView) findViewById(R.id.zoomOut);
        zoomInButton = (ImageView) findViewById(R.id.zoomIn);
        startMarkerStroke = (ImageView) findViewById(R.id.startmarker_stroke);
        endMarkerStroke = (ImageView) findViewById(R.id.endmarker_stroke);
        dragMarkers = (RelativeLayout) findViewById(R.id.drag_markers);


        // clickListener is a field initializer, so it is already non-null here. The dialog buttons
        // in showGiveUpDialog are routed through this same listener.
        zoomOutButton.setOnClickListener(clickListener);
        zoomInButton.setOnClickListener(clickListener);
        lengthText = (TextView) findViewById(R.id.mTextView_lenght);
        startText = (TextView) findViewById(R.id.mTextView_start);
        stopText = (TextView) findViewById(R.id.mTextView_stop);
        startMicroSubButton = (MyButton) findViewById(R.id.start_micro_sub_btn);
        startMicroAddButton = (MyButton) findViewById(R.id.start_micro_add_btn);
        endMicroSubButton = (MyButton) findViewById(R.id.end_micro_sub_btn);
        endMicroAddButton = (MyButton) findViewById(R.id.end_micro_add_btn);
        // All four fine-tune buttons share one listener. Repeated long-press ticks go to OnDown
        // and the release goes to OnUp, both of which a subclass overrides.
        startMicroSubButton.setOnLongClickUpListener(longClickUpListener);
        startMicroAddButton.setOnLongClickUpListener(longClickUpListener);
        endMicroSubButton.setOnLongClickUpListener(longClickUpListener);
        endMicroAddButton.setOnLongClickUpListener(longClickUpListener);

        fiveSecondButton = (MusicMakeTimeButton) findViewById(R.id.btn_5_second);
        fortyEightSecondButton = (MusicMakeTimeButton) findViewById(R.id.btn_48_second);
        fiveSecondButton.setOnClickListener(timeClickListener);
        fortyEightSecondButton.setOnClickListener(timeClickListener);
        loadingView = (ImageView) findViewById(R.id.ringtone_make_loading);
        pauseButton = (ImageView) findViewById(R.id.ringtone_pause);
        saveButton = (TextView) findViewById(R.id.ringtone_btn_save);
        setRingButton = (TextView) findViewById(R.id.ring_btn_set);
        shareButton = (TextView) findViewById(R.id.ringtone_btn_share);
        autoCatchButton = (MusicMakeTimeButton) findViewById(R.id.btn_auto_catch);
        lyricCutButton = (MusicMakeTimeButton) findViewById(R.id.btn_lyric_cut);
        // This animation is reused by showToneLoading on loadingView. The flipper's loading icon
        // instead gets a fresh animation each time from setLoadingAnimation.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_set);
        pauseButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        autoCatchButton.setOnClickListener(clickListener);
        lyricCutButton.setOnClickListener(clickListener);
        setRingButton.setOnClickListener(clickListener);
        contentLayout = (LinearLayout) findViewById(R.id.make_content_ll);
        toneChangeLayout = (LinearLayout) findViewById(R.id.ring_make_tune_change_ll);
        startMicroModifyLayout = (LinearLayout) findViewById(R.id.start_micro_modify_layout);
        endMicroModifyLayout = (LinearLayout) findViewById(R.id.end_micro_modify_layout);
        loadingBar = findViewById(R.id.loading_bar);
        loadingIcon = (ImageView) loadingBar.findViewById(R.id.comm_iv_loading);


        toneBottomLine = findViewById(R.id.tone_bottom_line);
        timeBottomLine = findViewById(R.id.time_bottom_line);

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        layerTextButton = (Button) findViewById(R.id.ringtone_layer_text_button);
        lyricTipLayout = findViewById(R.id.lyric_tip_layout);
        lyricTip = (TextView) findViewById(R.id.lyric_tip);
        timeTip = (TextView) findViewById(R.id.time_tip);
        toneGrid = (GridView) findViewById(R.id.grid_tone);

        transcoderBar = findViewById(R.id.transcoder_bar);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        progressTips = (TextView) findViewById(R.id.tv_progress_tips);
        transcoderLayout = (LinearLayout) findViewById(R.id.transcoder_ll);

        lyricTipIcon = findViewById(R.id.lyric_tip_icon);
        lyricLayout = findViewById(R.id.lyric_layout);
        lyricTipIcon.setOnClickListener(clickListener);
        // The lyric tip icon is made visible only while the "KG_LYRIC_TIP" preference is unset.
        // Pressing the lyric-cut button saves it as true, so the icon stays hidden on later
        // visits.
        if (!CommonPrefs.getBooleanOrDefault(this, "KG_LYRIC_TIP", false)) {
            lyricTipIcon.setVisibility(View.VISIBLE);
        }

        // initToneItems must run before setupToneGrid, which sizes the grid from toneItems.size().
        setupTopBar();
        initToneItems();
        setupToneGrid();
    }

    private void setupToneGrid() {
        // The grid is laid out as a single horizontal row: one column per item, no stretching, and
        // an explicit total width so all items fit side by side.
        int size = toneItems.size();
        int width;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // For 8 items at density 2, if dip2px returns 16, the width is 8 * (50 + 16) * 2 = 1056
        // px.
        width = (int) (size * (50 + ToolUtils.dip2px(this, 8)) * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        toneGrid.setLayoutParams(params);
        toneGrid.setColumnWidth((int) (50 * density));//setGirdView的每个的宽度
        toneGrid.setHorizontalSpacing(ToolUtils.dip2px(this, 8));//每个之间的间隔距
        toneGrid.setStretchMode(GridView.NO_STRETCH);//设置模式
        toneGrid.setNumColumns(size);//设置列有多少个
        toneAdapter = new ToneItemAdapter(getApplicationContext(), toneItems);
        toneGrid.setAdapter(toneAdapter);
        toneGrid.setOnItemClickListener(toneItemClickListener);
    }

    /**
     * Eight presets. Only the first starts selected, matching the default toneSpeed/tonePitch. The
     * display names are also matched in toneItemClickListener to choose the statistics event, so
     * renaming an item means updating both places.
     */
    private void initToneItems() {
        toneItems = new ArrayList<>();
        ToneItem originTone = new ToneItem();
        originTone.setToneName("原声");
        originTone.setToneSpeed("100");
        originTone.setTonePitch("-0.318");
        originTone.setIsSel(true);
        originTone.setImgDrawable(R.drawable.ring_tone_oral);
        toneItems.add(originTone);

        ToneItem manTone = new ToneItem();
        manTone.setToneName("男生");
        manTone.setToneSpeed("100");
        manTone.setTonePitch("-4");
        manTone.setIsSel(false);
        manTone.setImgDrawable(R.drawable.ring_tone_man);
        toneItems.add(manTone);

        ToneItem womanTone = new ToneItem();
        womanTone.setToneName("女生");
        womanTone.setToneSpeed("100");
        womanTone.setTonePitch("3.5");
        womanTone.setIsSel(false);
        womanTone.setImgDrawable(R.drawable.ring_tone_women);
        toneItems.add(womanTone);

        ToneItem kugouTone = new ToneItem();
        kugouTone.setToneName("酷小狗");
        kugouTone.setToneSpeed("120");
        kugouTone.setTonePitch("5.2");
        kugouTone.setIsSel(false);
        kugouTone.setImgDrawable(R.drawable.ring_tone_kugou);
        toneItems.add(kugouTone);

        ToneItem bearTone = new ToneItem();
        bearTone.setToneName("小熊");
        bearTone.setToneSpeed("100");
        bearTone.setTonePitch("-8.256");
        bearTone.setIsSel(false);
        bearTone.setImgDrawable(R.drawable.ring_tone_little_bear);
        toneItems.add(bearTone);

        ToneItem pigTone = new ToneItem();
        pigTone.setToneName("小猪");
        pigTone.setToneSpeed("100");
        pigTone.setTonePitch("-12");
        pigTone.setImgDrawable(R.drawable.ring_tone_little_pig);
        pigTone.setIsSel(false);
        toneItems.add(pigTone);

        ToneItem fastTone = new ToneItem();
        fastTone.setToneName("快速");
        fastTone.setToneSpeed("120");
        fastTone.setTonePitch("-0.318");
        fastTone.setIsSel(false);
        fastTone.setImgDrawable(R.drawable.ring_tone_high_speed);
        toneItems.add(fastTone);

        ToneItem slowTone = new ToneItem();
        slowTone.setToneName("慢速");
        slowTone.setToneSpeed("80");
        slowTone.setTonePitch("-0.318");
        slowTone.setIsSel(false);
        slowTone.setImgDrawable(R.drawable.ring_tone_low_speed);
        toneItems.add(slowTone);
    }

    public void setupTopBar() {
        setTitleText("自制铃声");
        setBackButtonVisible(Boolean.valueOf(true));
        setHelpButtonVisible(Boolean.valueOf(false));
        // Only a recording session gets the extra top-bar button, which opens the give-up dialog
        // with a return to the recording screen.
        if (isFromRingRecord) {
            layerTextButton.setVisibility(View.VISIBLE);
            layerTextButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Order matters: beforeToneChange still sees the previous speed and pitch, and onToneChanged
     * sees the new ones. synchronized keeps two tone changes from interleaving these steps.
     */
    private synchronized void applyTone(final ToneItem toneItem) {
        beforeToneChange();

        toneSpeed = toneItem.getToneSpeed();
        tonePitch = toneItem.getTonePitch();

        onToneChanged();
    }

    public void beforeToneChange() {
    }

    public void onToneChanged() {

    }

    AdapterView.OnItemClickListener toneItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Clears every flag before setting one, so exactly one item shows as selected after
            // the adapter refreshes.
            for (int i = 0; i < toneItems.size(); i++) {
                toneItems.get(i).setIsSel(false);
            }
            selectedTone = toneItems.get(position);
            selectedTone.setIsSel(true);
            toneAdapter.notifyDataSetChanged();
            // showToneLoading detaches this listener, so further taps are ignored until
            // hideToneLoading reattaches it. A subclass must call hideToneLoading when tone
            // processing ends, or the grid stays unresponsive.
            showToneLoading();
            applyTone(selectedTone);
            if (selectedTone.getToneName().equals("原声")) {
                StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this,
                        "V372_diy_edit_change_origin_click");
            } else if (selectedTone.getToneName().equals("男生")) {
                StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this,
                        "V372_diy_edit_change_boy_click");
            } else if (selectedTone.getToneName().equals("女生")) {
                StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this,
                        "V372_diy_edit_change_girl_click");
            } else if (selectedTone.getToneName().equals("酷小狗")) {
                StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this,
                        "V372_diy_edit_change_dog_click");
            } else if (selectedTone.getToneName().equals("小熊")) {
                StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this,
                        "V372_diy_edit_change_bear_click");
            } else if (selectedTone.getToneName().equals("小猪")) {
                StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this,
                        "V372_diy_edit_change_pig_click");
            } else if (selectedTone.getToneName().equals("快速")) {
                StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this,
                        "V372_diy_edit_change_fast_click");
            } else if (selectedTone.getToneName().equals("慢速")) {
                StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this,
                        "V372_diy_edit_change_slow_click");
            }
            tuneChanged = false;
        }
    };

    public void OnDown(View view) {

    }

    public void OnUp(View view) {

    }

    private final MyButton.OnLongClickUpListener longClickUpListener = new MyButton.OnLongClickUpListener() {
        @Override
        public void onLongPressRepeat(final View view) {
            OnDown(view);
        }

        @Override
        public void onLongPressRelease(final View view) {
            OnUp(view);
        }
    };


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs before the built-in handling for every clicked id, including ids the switch
            // below ignores, so a subclass can react to any view.
            onViewClicked(v.getId());
            switch (v.getId()) {
                case R.id.ringtone_pause:
                    // 点击暂停播放
                    StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this, "V372_diy_edit_listen_click");
                    PlaybackServiceUtil.pausePlayback();
                    onPlaybackPaused();
                    break;
                case R.id.ringtone_btn_save:
                    //保存
                    StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this, "V372_diy_edit_save_click");
                    // saveTone receives false for save and true for share. Both buttons lead to
                    // the same hook.
                    saveTone(false);
                    break;
                case R.id.ringtone_btn_share:
                    //分享
                    StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this, "V403_diy_edit_share");
                    saveTone(true);
                    break;
                case R.id.btn_auto_catch:
                    autoCatch = true;
                    onAutoCatch();
                    // Auto-catch and lyric-cut are kept mutually exclusive here. resetTimeButtons
                    // then lets every mode button redraw from its selected state.
                    lyricCutButton.setSelected(false);
                    autoCatchButton.setSelected(true);
                    resetTimeButtons();
                    StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this, "V372_diy_edit_easycut_click");
                    tuneChanged = false;
                    startMicroModifyLayout.setVisibility(View.GONE);
                    endMicroModifyLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_lyric_cut:
                    onLyricCut();
                    CommonPrefs.saveBoolean(KGMusicMakeBaseActivity.this, "KG_LYRIC_TIP", true);
                    if (lyricTipIcon != null && lyricTipIcon.getVisibility() == View.VISIBLE) {
                        lyricTipIcon.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ring_btn_set:
                    try {
                        setAsRingtone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this, "V415_diy_cut_setring");
                    break;
                case R.id.ringtone_layer_text_button:
                    showGiveUpDialog(true);
                    break;
                // The dialog's own buttons arrive through this listener because showGiveUpDialog
                // passes it to AskDialog.
                case R.id.ringtone_common_dialog_btn_ok:
                    StoragePaths.deleteFile(processedTempPath);
                    StoragePaths.deleteFile(convertedTempPath);
                    // For a recording, the source audio file itself is deleted as well as the temp
                    // outputs.
                    if (isFromRingRecord) {
                        StoragePaths.deleteFile(audioPath);
                    }

                    // True only when the dialog was opened from the top-bar button, in which case
                    // the recording screen is opened before this one finishes.
                    if (isGiveUpPending) {
                        startActivity(new Intent(KGMusicMakeBaseActivity.this, RecordActivity.class));
                    }
                    finish();
                    break;
                case R.id.ringtone_common_dialog_btn_cancel:
                    giveUpDialog.cancel();
                    break;
                default:
                    break;
            }

        }
    };

    public View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set false before the switch, so even an unmatched id leaves auto-catch mode.
            autoCatch = false;
            switch (v.getId()) {
                case R.id.btn_5_second:
                    autoCatchButton.setSelected(false);
                    lyricCutButton.setSelected(false);
                    // The base canCutDuration always returns true. A subclass can veto a length,
                    // and then the duration buttons keep their previous selection.
                    if (canCutDuration(5)) {
                        fiveSecondButton.setSelected(true);
                        fortyEightSecondButton.setSelected(false);
                    }
                    StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this, "V372_diy_edit_5second_click");
                    resetTimeButtons();
                    tuneChanged = false;
                    startMicroModifyLayout.setVisibility(View.GONE);
                    endMicroModifyLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_48_second:
                    autoCatchButton.setSelected(false);
                    lyricCutButton.setSelected(false);
                    // Unlike the 5-second case, tuneChanged and the fine-tune layouts change here
                    // only when the 48-second cut is allowed.
                    if (canCutDuration(48)) {
                        fortyEightSecondButton.setSelected(true);
                        fiveSecondButton.setSelected(false);
                        tuneChanged = false;
                        startMicroModifyLayout.setVisibility(View.GONE);
                        endMicroModifyLayout.setVisibility(View.GONE);
                    }
                    StatisticsUtil.onEvent(KGMusicMakeBaseActivity.this, "V372_diy_edit_48second_click");
                    resetTimeButtons();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Empty hook for subclasses. isShare is true only from the share button.
     */
    public void saveTone(boolean isShare) {

    }

    public void setAsRingtone() {

    }

    public void onAutoCatch() {
    }

    public void onLyricCut() {

    }

    /**
     * Called first for every click handled by clickListener.
     */
    public void onViewClicked(int id) {

    }

    public void onPlaybackPaused() {

    }

    /**
     * Each mode button refreshes its own appearance, so this runs after every change to selection
     * flags.
     */
    protected void resetTimeButtons() {
        autoCatchButton.refreshState();
        fiveSecondButton.refreshState();
        fortyEightSecondButton.refreshState();
        lyricCutButton.refreshState();
    }

    /**
     * Created on first use by showGiveUpDialog and reused afterwards. onStop dismisses it so the
     * window is not left attached once the activity is no longer visible.
     */
    private AskDialog giveUpDialog;
    /**
     * Read by the dialog's OK handler. It is overwritten on every showGiveUpDialog call, so the
     * latest caller decides whether the recording screen opens.
     */
    boolean isGiveUpPending = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (giveUpDialog != null && giveUpDialog.isShowing()) {
            giveUpDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showGiveUpDialog(boolean isGiveUpPending) {
        this.isGiveUpPending = isGiveUpPending;
        if (giveUpDialog == null) {
            giveUpDialog = new AskDialog(this, clickListener,
                    R.string.make_is_give_up);
            // The dialog is built once, so the message and listener from the first call apply to
            // every later showing.
            giveUpDialog.setCanceledOnTouchOutside(true);
        }
        if (!giveUpDialog.isShowing()) {
            giveUpDialog.show();
        }
    }

    /**
     * 物理按键监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume keys change the music stream one step with the system volume UI shown (for
        // example 5 becomes 6) and are consumed by returning true.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                int curVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                curVolume++;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        curVolume, AudioManager.FLAG_SHOW_UI);
                return true;
            // 调小音量
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                int curVolume2 = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                curVolume2--;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        curVolume2, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sets the result and finishes, then still falls through to the superclass
                // handling below.
                returnToCaller();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnToCaller() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("id", ringId);
        // Result code 6 carries the ringId extra back to the caller, rather than a standard result
        // code.
        setResult(6, resultIntent);
        finish();
    }

    public void showLoading() {
        // Flipper child 1 is shown while loading, child 0 is the normal content (hideLoading) and
        // child 2 is the error view (showError). These are not posted to the UI thread, so they
        // must be called on it.
        flipper.setDisplayedChild(1);
        setLoadingAnimation(loadingIcon, true);
    }

    public void setLoadingAnimation(ImageView icon, boolean isStart) {
        // A null icon makes this a no-op. Each start loads a fresh animation with fill-after and a
        // linear interpolator, so it runs at constant speed and keeps its end state.
        if (icon != null)
            if (isStart) {
                Animation animation = AnimationUtils.loadAnimation(KGMusicMakeBaseActivity.this,
                        R.anim.ringtone_loading);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                animation.setInterpolator(new LinearInterpolator());
                icon.startAnimation(animation);
            } else {
                icon.clearAnimation();
            }
    }

    public void hideLoading() {
        flipper.setDisplayedChild(0);
        setLoadingAnimation(loadingIcon, false);
    }

    public void showError() {
        // Posted with runOnUiThread, so this can be called from a worker thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                flipper.setDisplayedChild(2);
                setLoadingAnimation(loadingIcon, false);

            }
        });
    }

    public void updateProgress(final int progress) {
        // Also posted to the UI thread. For progress 42 the bar shows 42 and the label reads
        // "42%".
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressTips.setText(progress + "%");
            }
        });
    }

    protected void showToneLoading() {

        pauseButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
        // Detaching the listener is what blocks further tone picks while one is being processed.
        // hideToneLoading restores it.
        toneGrid.setOnItemClickListener(null);
    }

    protected void hideToneLoading() {
        pauseButton.setVisibility(View.VISIBLE);
        loadingView.clearAnimation();
        loadingView.setVisibility(View.INVISIBLE);
        toneGrid.setOnItemClickListener(toneItemClickListener);
    }

    public boolean canCutDuration(int duration) {
        // Base rule allows every duration. Subclasses override it to limit the 5- and 48-second
        // buttons.
        return true;
    }

    private String getFileExtension(String filePath) {
        String extension = "不支持";
        try {
            // Returns the text after the last dot, so "a/b.mp3" gives "mp3". With no dot,
            // lastIndexOf returns -1, so the whole path is returned. A null path throws, which
            // leaves the default label in place.
            extension = filePath.substring(filePath.lastIndexOf(".") + 1,
                    filePath.length());
        } catch (Exception e) {
        }
        return extension;
    }
}
