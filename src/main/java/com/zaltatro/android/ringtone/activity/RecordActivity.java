/*
 * Records microphone audio into a mono 16-bit 44100 Hz WAV file, then opens an editing screen on
 * that file. A tap on the start button asks for the record-audio permission and runs a countdown
 * of 1002 messages that ends in startRecording. startRecording opens an AudioRecord and starts
 * RecordThread, while startElapsedTimer posts 1004 clock updates and a 1003 time-up message.
 * RecordThread keeps the PCM bytes in memory until the recording flag goes false, writes a
 * buildWavHeader header plus the samples to tempFilePath, and posts 1001 to open
 * KGMusicMakeActivity; a failed read posts 1006 instead, which resets the screen. The recording
 * flag, recordedMillis and audioRecord are shared by the UI thread, the two Timer threads and
 * RecordThread, and a separate timer rotates the singing tips through 1005 messages.
 */
package com.zaltatro.android.ringtone.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.AskDialog;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.RecordWavformView;
import com.zaltatro.common.permission.PermissionChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The timers and RecordThread report back only by sending message codes to uiHandler, and
 * handleUiMessage below is where those codes change the views.
 */
@SuppressLint("HandlerLeak")
public class RecordActivity extends BaseUmengActivity {
    String logTag2 = "RecordActivity";
    private ImageButton backButton2;
    private TextView titleText3;
    private ImageButton helpButton2;
    private TextView topTipText; // heightlight first tip .
    private TextView startText, actionHintText;
    private ImageView startImage;
    private RelativeLayout startButton;
    private TextView elapsedTimeText, tipTitleText, tipSubtitleText;
    private Timer recordTimer;
    /**
     * Counts 100 ms timer runs since the take started and only drives the 80000 time limit;
     * recordedMillis holds the clock-measured length instead.
     */
    private long elapsedTicks;
    private boolean recording = false;
    /**
     * Length of the current take in ms: above 2000 a tap may stop it, and above 0 leaving asks for
     * confirmation; the 1006 reset does not clear it.
     */
    private long recordedMillis = 0;
    private RecordWavformView waveformView;
    /**
     * Minimum AudioRecord buffer size in bytes, set in startRecording and reused by RecordThread
     * as the size of each read.
     */
    private int bufferSize;
    private long tipElapsedMillis = 0;
    /**
     * A single WAV file that every take overwrites; the same path becomes the data of the intent
     * sent to the edit screen.
     */
    private String tempFilePath = StoragePaths.dataDir + "acme_record_temp.wav";
    /**
     * tipTitles and tipSubtitles are read at the same index by the 1005 handler, so both arrays
     * need the same length.
     */
    private String[] tipTitles = {"唱歌前清清嗓子", "录完后试试不同音效吧", "男声女声随意换", "小声唱时离麦近一点"};
    private String[] tipSubtitles = {"可以帮助放松声带哦", "多种音效大变声", "更有酷小狗超萌音效", "大声唱时离麦远一点"};
    private Timer tipTimer;
    /**
     * Minimum time a tip stays shown; because the tip timer polls every 300 ms, a switch lands
     * between 3000 and about 3300 ms after the previous one.
     */
    private int tipIntervalMillis = 3000;
    private int tipIndex = 0;
    /**
     * Set and cleared on the UI thread by startRecording and stopRecording but read by
     * RecordThread, which is why the read loop checks it for null on every pass.
     */
    AudioRecord audioRecord;
    private AskDialog giveUpDialog;
    private float screenDensity;
    /**
     * Set by RecordThread when a read returns nothing, so the end of the thread skips the 1001
     * jump to the editor; it is cleared once the file has been written.
     */
    boolean recordFailed;
    long lastTipMillis;

    /**
     * Shared by the start button, the back button and the give-up dialog, which receives this
     * listener, so one switch handles all of their ids.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.record_start:
                    topTipText.setVisibility(View.GONE);
                    // While idle a tap checks storage, asks for permission and starts the
                    // countdown; while recording the same tap is a stop request.
                    if (!recording) {
                        if (!ToolUtils.hasSdcard()) {
                            ToolUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_sdcard));
                        } else {
                            RuntimePermissionHelper.requestRecordAudioPermission(RecordActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    // Blocks taps during the countdown; the 1002 handler makes the
                                    // button clickable again when it reaches zero.
                                    startButton.setClickable(false);
                                    Message msg = uiHandler.obtainMessage(1002);
                                    msg.arg1 = 3; // coutdown start value
                                    uiHandler.sendMessage(msg);
                                    StatisticsUtil.onEvent(RecordActivity.this, "V372_diy_record_start_click");
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    } else {
                        // 录音至少2秒才能结束
                        if (recordedMillis > 2000) {
                            // Clearing the flag is all that stops a take: RecordThread leaves its
                            // loop, saves the file and posts 1001. A tap at, say, 1500 ms is
                            // ignored and recording goes on.
                            recording = false;
                            startImage.setVisibility(View.GONE);
                            startImage.setClickable(false);
                            StatisticsUtil.onEvent(RecordActivity.this, "V372_diy_record_end_click");
                        }

                    }
                    break;

                // The dialog's cancel button keeps the user here, while its ok button below
                // discards the take by finishing.
                case R.id.ringtone_common_dialog_btn_cancel:
                    giveUpDialog.cancel();
                    break;

                case R.id.ringtone_layer_back_button:
                    // Any recorded time, even from a failed take, since recordedMillis is not
                    // reset, makes leaving ask first.
                    if (recordedMillis > 0) {
                        showGiveUpDialog(true);
                    } else {
                        if (!isFinishing())
                            finish();
                    }
                    break;

                case R.id.ringtone_common_dialog_btn_ok:
                    if (!isFinishing())
                        finish();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_activity_record);
        // The views are bound before the tip timer starts, so the 1005 handler finds its text
        // views set.
        initViews();
        startTipTimer();
        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V420_diy_enter", "进入录制页");
        // Asks for the permission only on first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            RuntimePermissionHelper.requestRecordAudioPermission(RecordActivity.this, new Runnable() {
                @Override
                public void run() {
                    setStartClickable(true);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Binds the views, attaches clickListener to the start and back buttons, and then applies
     * their starting text and state.
     */
    private void initViews() {

        startButton = (RelativeLayout) findViewById(R.id.record_start);
        startImage = (ImageView) findViewById(R.id.ringtone_start_img);
        startText = (TextView) findViewById(R.id.record_start_text);
        actionHintText = (TextView) findViewById(R.id.record_tip_text);
        startButton.setOnClickListener(clickListener);
        elapsedTimeText = (TextView) findViewById(R.id.recoed_all_time);
        tipTitleText = (TextView) findViewById(R.id.record_tip_text_1);
        tipSubtitleText = (TextView) findViewById(R.id.record_tip_text_2);

        backButton2 = (ImageButton) findViewById(R.id.ringtone_layer_back_button);
        helpButton2 = (ImageButton) findViewById(R.id.ringtone_layer_help_button);
        titleText3 = (TextView) findViewById(R.id.ringtone_layer_title_text);
        topTipText = (TextView) findViewById(R.id.record_top_tips);
        backButton2.setOnClickListener(clickListener);
        helpButton2.setVisibility(View.INVISIBLE);
        startImage = (ImageView) findViewById(R.id.ringtone_start_img);
        waveformView = (RecordWavformView) findViewById(R.id.record_waveform);
        initViewState();
    }

    /**
     * Shows a zero clock, hides the stop image until a take starts and stores the screen density.
     */
    private void initViewState() {
        titleText3.setText("铃声录制");
        elapsedTimeText.setText("00:00:00");
        startImage.setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.density;
        this.setStartClickable(true);
    }

    /**
     * Turns the start button on or off by attaching or removing the listener, unlike the
     * countdown, which uses setClickable.
     */
    private void setStartClickable(boolean clickable) {
        if (clickable) {
            startButton.setOnClickListener(clickListener);
        } else {
            startButton.setOnClickListener(null);
        }
    }

    /**
     * Builds the give-up dialog once and reuses it; show is skipped while it is already open.
     */
    public void showGiveUpDialog(boolean isCancelable) {
        if (giveUpDialog == null) {

            giveUpDialog = new AskDialog(this, clickListener,
                    R.string.record_is_give_up);
            giveUpDialog.setCanceledOnTouchOutside(true);
        }
        if (giveUpDialog != null && !giveUpDialog.isShowing())
            giveUpDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with StatisticsUtil.onResume below, so the statistics session spans the time the
        // screen is visible.
        StatisticsUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume(this);
        KGRingApplication.getMyApplication().toActiveUser();
    }

    @Override
    protected void onDestroy() {
        // Removing pending 1002 messages keeps a queued countdown step from reaching zero and
        // calling startRecording after destroy; the flag is cleared before the recorder is
        // released so RecordThread leaves its loop.
        uiHandler.removeMessages(1002);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }
        recording = false;
        stopRecording();
        super.onDestroy();
    }

    /**
     * Makes sure the data folder and temp file exist, sizes the buffer from the format fields,
     * opens the microphone AudioRecord and hands it to a new RecordThread; capture itself starts
     * on that thread. Any exception here only shows a toast.
     */
    public void startRecording() {

        try {

            File fileFolder = new File(StoragePaths.dataDir);

            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }

            File audioFile = new File(tempFilePath);
            audioFile.createNewFile();

            // getMinBufferSize uses the three format fields declared further down, which
            // buildWavHeader also assumes.
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encodingFormat);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    channelConfig, encodingFormat, bufferSize);


            RecordThread recordThread = new RecordThread();
            recordThread.setPriority(Thread.MAX_PRIORITY);
            recordThread.start();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            ToolUtils.showToast(getBaseContext(), "录音异常：" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            ToolUtils.showToast(getBaseContext(), "录音异常：" + e.getMessage());
        } catch (Exception e) {
            ToolUtils.showToast(getBaseContext(), "录音异常：" + e.getMessage());
        }
    }

    /**
     * Stops and releases the recorder and then nulls the field, so a second call, as from
     * RecordThread and onDestroy both, finds null and does nothing; exceptions from stop are
     * printed and ignored.
     */
    public void stopRecording() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the capture loop: samples build up in memory and reach the file only after the loop
     * ends, so the header can carry the final data length.
     */
    public class RecordThread extends Thread {

        @Override
        public void run() {
            OutputStream os = null;
            ByteArrayOutputStream pcmBytes = null;
            try {

                pcmBytes = new ByteArrayOutputStream();

                if (audioRecord != null) {
                    audioRecord.startRecording();
                }

                // The IllegalStateException thrown below is handled by the matching catch branch,
                // which shows the permission prompt and posts 1006.
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    // 如果没有获得录音权限，那么就会尝试停止录音后抛出异常终止程序
                    stopRecording();
                    throw new IllegalStateException("没有录音权限");
                }

                // One read chunk of bufferSize bytes, reused on every pass; each read's valid
                // bytes are copied into pcmBytes and the waveform view at once.
                byte[] bt = new byte[bufferSize];
                // The loop ends when the UI thread clears recording (stop tap, time-up or
                // onDestroy) or when stopRecording nulls the recorder.
                while (recording && audioRecord != null) {

                    Logger.logDebugTagged("hello", "hello 33");

                    // 录音已被释放，不再保存文件
                    if (audioRecord == null) {
                        return;
                    }
                    int read = audioRecord.read(bt, 0, bufferSize);
                    if (read > 0) {
                        pcmBytes.write(bt, 0, read);
                        waveformView.appendAudioData(bt, read);
                    }

                    if (read <= 0) {
                        // 如果系统在释放权限后，没有抛出异常，而是返回读出的缓冲区长度为0
                        recordFailed = true;
                        // Dialogs must be shown on the main thread, so this is posted through a
                        // main-looper Handler; SDK 20 and below get the plain alert, newer
                        // versions the runtime-permission prompt whose button opens settings.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT <= 20) {
                                    showAlertDialog("启动录音设备失败，请检测系统或第三方软件是否关闭了示例音乐的录音权限");
                                } else {
                                    RuntimePermissionHelper.showMessageDialog(RecordActivity.this, "温馨提醒:\n\n动来电需要使用麦克风权限\n\n开启权限后动来电才能正常运作", null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PermissionChecker.with(RecordActivity.this).runtime().setting().requestPermissions();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }


                            }
                        });


                        // 1006 resets the screen; the break still goes on to write the partial
                        // take, but recordFailed keeps 1001 from opening the editor.
                        uiHandler.sendEmptyMessage(1006);
                        break;
                    }


                }
                // Releases the recorder before the file is written; if onDestroy already did this,
                // the call finds null and returns.
                stopRecording();

                // Example: a 10 s take gives 44100 * 2 * 10 = 882000 bytes, so the file holds 44
                // header bytes followed by 882000 data bytes.
                byte[] bytes = pcmBytes.toByteArray();
                os = new FileOutputStream(tempFilePath);
                os.write(buildWavHeader(bytes.length));
                os.write(bytes);

                // The editor opens only after a normal stop: not while finishing, not if recording
                // is true again and not after a failed read.
                if (RecordActivity.this != null && uiHandler != null
                        && !isFinishing() && recording == false && recordFailed != true) {
                    uiHandler.sendEmptyMessage(1001);
                }
                recordFailed = false;

            }
            catch (NullPointerException e) {
                // Toasts are posted to the main looper because this worker thread has no Looper of
                // its own to show them from.
                e.printStackTrace();
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToolUtils.showToast(getBaseContext(), "录音异常：NullPointerException");
                    }
                });


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToolUtils.showToast(getBaseContext(), "录音异常：FileNotFoundException");
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToolUtils.showToast(getBaseContext(), "录音异常：IOException");
                    }
                });

            } catch (IllegalStateException e) {
                // Reached from the recording-state check above or from the recorder calls; it
                // shows the same permission prompt as a failed read and resets the screen with
                // 1006.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (Build.VERSION.SDK_INT <= 20) {
                            showAlertDialog("启动录音设备失败，请检测系统或第三方软件是否关闭了示例音乐的录音权限");
                        } else {
                            RuntimePermissionHelper.showMessageDialog(RecordActivity.this, "温馨提醒:\n\n动来电需要使用麦克风权限\n\n开启权限后动来电才能正常运作", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PermissionChecker.with(RecordActivity.this).runtime().setting().requestPermissions();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }


                    }
                });


                uiHandler.sendEmptyMessage(1006);
                e.printStackTrace();
            } finally {
                // Both streams are closed here on every path, including the exits through the
                // catch branches.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (pcmBytes != null) {
                    try {
                        pcmBytes.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the music stream by one step and are consumed; the back key is not
        // consumed, so after asking to give up or finishing it is still passed to the superclass.
        boolean ret = false;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ret = true;
                currentVolume -= 1;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                ret = true;
                currentVolume += 1;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                break;
        }
        if (!ret && keyCode == KeyEvent.KEYCODE_BACK) {
            if (recordedMillis > 0) {
                showGiveUpDialog(true);
            } else {
                if (!isFinishing())
                    finish();
            }
        }

        return ret ? ret : super.onKeyDown(keyCode, event);
    }

    // 波形文件的参数
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO; // 指定音频通道为单声道
    /**
     * buildWavHeader reads only sampleRate from these fields; it writes one channel and 16 bits as
     * constants, which agree with channelConfig and encodingFormat only while those stay mono and
     * PCM 16-bit.
     */
    private int sampleRate = 44100; // 采样频率
    private int encodingFormat = AudioFormat.ENCODING_PCM_16BIT; // 采样精度

    /**
     * @param totalSize 指定部分数据的总大小，不包括44字节的wav文件头。
     * @return 一段完整的wav文件头
     */
    public byte[] buildWavHeader(long totalSize) {
        // Every multi-byte field is written least significant byte first by masking successive
        // 8-bit shifts. Example for totalSize 88200 (one second): totalDataLen is 88236 = 0x158AC,
        // stored as AC 58 01 00.
        long totalDataLen = totalSize + 36;// 文件总长减去RIFF和长度字段的8个字节
        long littleEndianTotalSize = totalDataLen;
        long littleEndianAudioSize = totalSize; // 表示Audio数据的长度

        // 采样频率
        long hz = sampleRate;
        // 表示每秒字节数 (采样频率 * 通道数 * 每个采样的字节数)
        long byteRate = sampleRate * 2 * 1;

        // byteRate works out to 44100 * 2 * 1 = 88200 bytes per second, the same figure as one
        // second of data in the example above.
        byte[] header = new byte[44];// 定义头长度44
        /* RIFF/WAVE header */
        header[0] = 'R';// 固定RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (littleEndianTotalSize & 0xff);
        header[5] = (byte) ((littleEndianTotalSize >> 8) & 0xff);
        header[6] = (byte) ((littleEndianTotalSize >> 16) & 0xff);
        header[7] = (byte) ((littleEndianTotalSize >> 24) & 0xff);
        header[8] = 'W';// 固定WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        /* 'fmt ' chunk 格式区块 */
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16;// 数据区大小
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;// format = 1; PCM
        header[21] = 0;
        header[22] = 1; // 单声道为1，双声道为2
        header[23] = 0;
        header[24] = (byte) (hz & 0xff); // 采样频率
        header[25] = (byte) ((hz >> 8) & 0xff);
        header[26] = (byte) ((hz >> 16) & 0xff);
        header[27] = (byte) ((hz >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff); // 记录每秒播放字节数的字段byteRate（只计算Audio数据部分的字节数）
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        header[32] = (byte) (1 * 16 / 8); // 块对齐的字节数，单位为byte，计为采样精度（位宽）* 通道数
        header[33] = 0;
        header[34] = 16; // 采样精度
        header[35] = 0;

        /* 'data' chunk */
        header[36] = 'd'; // 固定data
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // These four bytes hold totalSize itself, so 88200 = 0x15888 is stored as 88 58 01 00; the
        // 80 s limit keeps it near 7056000, far below four bytes' range.
        header[40] = (byte) (littleEndianAudioSize & 0xff); // Audio数据长度
        header[41] = (byte) ((littleEndianAudioSize >> 8) & 0xff);
        header[42] = (byte) ((littleEndianAudioSize >> 16) & 0xff);
        header[43] = (byte) ((littleEndianAudioSize >> 24) & 0xff);
        return header;
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Handles every code this class sends to uiHandler, so view changes asked for by the
        // timers and RecordThread are made here and not on those threads.
        super.handleUiMessage(msg);

        switch (msg.what) {
            case 1001: // 录音文件已保存，进入编辑页
                Logger.logDebugTagged(logTag2, "MSG_UI_RECORD_VOICE_END");
                Intent intent4 = new Intent();
                intent4.putExtra("isFromRingRecord", true);

                intent4.setAction(Intent.ACTION_EDIT);
                // A plain file path parsed as a Uri has no scheme; the edit screen receives it
                // with ACTION_EDIT and the isFromRingRecord flag set.
                Uri tempPathUri = Uri.parse(tempFilePath);
                intent4.setData(tempPathUri);
                intent4.setClass(this, KGMusicMakeActivity.class);
                startActivity(intent4);// 跳转到KGMusicMakeActivity
                finish(); // 结束录音
                break;

            case 1003: // 录音时间已到
                // Time limit reached: stops the clock timer and clears the flag, which ends
                // RecordThread's loop and leads to the same save and 1001 path as a stop tap.
                if (recordTimer != null) {
                    recordTimer.cancel();
                    recordTimer = null;
                }
                recording = false;
                startImage.setVisibility(View.GONE);
                startImage.setClickable(false);
                ToolUtils.showToastWithDuration(this, "你的录音时间已到", Toast.LENGTH_SHORT);
                break;

            case 1004: // 更新录音时间
                if (this.recording) {
                    elapsedTimeText.setText(formatTime(recordedMillis).toString());
                }
                break;

            // The countdown starts at arg1 = 3 and shows 3, 2, 1 one second apart. At 0 it sets
            // recording to true before startRecording, so the thread loop sees it set when it starts.
            case 1002: // 倒计时
                final int secondsLeft = msg.arg1;
                if (secondsLeft > 0) {
                    startText.setText(String.valueOf(secondsLeft));
                    // Each step schedules the next one a second later, so 3, 2, 1 and the start
                    // fall 1 s apart; onDestroy removes any still pending.
                    Message nextMsg = new Message();
                    nextMsg.arg1 = secondsLeft - 1;
                    nextMsg.what = 1002;
                    uiHandler.sendMessageDelayed(nextMsg, 1000);

                } else {
                    // The button becomes clickable again here, so the next tap reaches the stop
                    // branch because recording is now true.
                    startButton.setClickable(true);
                    startImage.setVisibility(View.VISIBLE);
                    startText.setVisibility(View.GONE);
                    actionHintText.setText("点击结束");
                    recording = true;
                    startRecording();
                    startElapsedTimer();
                }
                break;

            case 1005: // 切换提示文字
                // The index advances and wraps, so with four tips index 3 is followed by 0.
                tipIndex++;
                if (tipIndex >= tipTitles.length)
                    tipIndex = 0;
                tipTitleText.setText(tipTitles[tipIndex]);
                tipSubtitleText.setText(tipSubtitles[tipIndex]);
                break;

            case 1006: // 录音失败，恢复初始状态
                // Restores the screen shown before any take, including the 3 label and start hint,
                // so the next tap runs the full countdown; recordedMillis keeps its value.
                if (recordTimer != null) {
                    recordTimer.cancel();
                    recordTimer = null;
                }
                recording = false;
                startImage.setVisibility(View.GONE);
                startImage.setClickable(false);
                topTipText.setVisibility(View.VISIBLE);
                startButton.setClickable(true);
                startText.setVisibility(View.VISIBLE);
                startText.setText("3");
                elapsedTimeText.setText("00:00:00");
                actionHintText.setText("点击开始");

                break;

            default:
                break;
        }

    }

    /**
     * Polls every 300 ms after a 1 s delay and sends 1005 once 3000 ms have passed since
     * lastTipMillis. Example: polls run at 1000, 1300 up to 3100 ms, so the first switch comes at
     * 3100 ms and the next at 6100 ms.
     */
    private void startTipTimer() {
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }
        tipTimer = new Timer();
        lastTipMillis = System.currentTimeMillis();
        tipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tipElapsedMillis = System.currentTimeMillis() - lastTipMillis;
                if (tipElapsedMillis >= tipIntervalMillis) {
                    lastTipMillis = System.currentTimeMillis();
                    uiHandler.sendEmptyMessage(1005);
                }

            }
        }, 1000, 300);
    }

    /**
     * The first run comes 1 s after the start, then one every 100 ms; elapsedTicks grows by 100
     * each run, so the 80000 limit falls on run 800, about 80.9 s after the start, while
     * recordedMillis is read from the clock against startTime.
     */
    private void startElapsedTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimer = new Timer();
        elapsedTicks = 0;
        final long startTime = System.currentTimeMillis();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs keep firing after a stop tap but do nothing once recording is false, until
                // 1003, 1006 or onDestroy cancels the timer.
                if (recording) {
                    elapsedTicks += 100;
                    recordedMillis = System.currentTimeMillis() - startTime;

                    if (elapsedTicks >= 80000) {
                        uiHandler.sendEmptyMessage(1003);
                    } else {
                        uiHandler.sendEmptyMessage(1004);
                    }
                }

            }
        }, 1000, 100);
    }

    /**
     * Formats as minutes, seconds and hundredths of a second. Example: 65432 ms gives sec 65, then
     * min 1 and sec 5, and 432 / 10 = 43, so the result is 01:05:43.
     */
    private String formatTime(long ms) {
        long mcs, sec, min;
        long ms_total = ms;
        sec = ms_total / 1000;
        min = sec / 60;
        sec = sec % 60;
        mcs = ms_total % 1000 / 10;
        return String.format("%1$02d:%2$02d:%3$02d", min, sec, mcs);
    }

    /**
     * Built once with the first message passed in; later calls reuse the dialog with that text.
     */
    Dialog alertDialog;

    private void showAlertDialog(String msg) {
        if (alertDialog == null) {
            if (this != null) {
                alertDialog = DialogFactory.createCommonBuilder()
                        .setCancelable(false)
                        .setNegativeButton("我知道了")
                        .setMessage(msg)
                        .setCallback(new DialogCallback() {
                            @Override
                            public void onFinish() {

                            }
                        })
                        .createDialog(this);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            }

        }
        // Showing is skipped while finishing, since a post from RecordThread can arrive after the
        // activity has begun to close.
        if (alertDialog != null && !alertDialog.isShowing() && !isFinishing()) {
            alertDialog.show();
        }
    }
}
