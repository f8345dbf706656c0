/*
 * Records the microphone during a phone call into a 3GP file and registers the result with the
 * media store, keeping all state in static fields. startRecording listens for call-state changes
 * and prepares a MediaRecorder. It starts the recorder at once if the last known call state is
 * off-hook; otherwise it leaves it prepared in state 1 for updateCallState to start when the call
 * goes off-hook. stopRecording ends either case, releases the recorder and stops listening, and
 * saves only a recording that actually started. User messages are posted to the main thread
 * through mainHandler.
 */
package com.zaltatro.android.ringtone.vshow.activity;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.util.StoragePaths;

import java.io.File;

public class CallRecorder {

    private static String recordPath;
    private static MediaRecorder recorder = null;
    /**
     * Holds the last state delivered to phoneListener. It is IDLE until the first delivery, which
     * makes startRecording wait in state 1.
     */
    private static int callState = TelephonyManager.CALL_STATE_IDLE;
    // 0: 未录音, 1: 已准备等待接通, 2: 录音中
    private static int recordState = 0;
    private static String recordName;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.e("z","state:"+ state);
            CallRecorder.updateCallState(state);
        }
    };

    public static void startRecording() {
        TelephonyManager tm = (TelephonyManager) KGRingApplication.getContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered first so that updateCallState can start the prepared recorder
        // when the call is answered later. stopRecording removes it again.
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, then prepare. Calls out of order throw IllegalStateException, which the
            // catch below would swallow.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            String dirName = StoragePaths.moveCallDir + "/record";
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The name is the date-time string followed by a fixed suffix, and .3gp is added only
            // to the path. recordName is kept on its own as the media-store title.
            recordName = DateUtil.getDateTimeString() + "通话录音";
            recordPath = StoragePaths.moveCallDir + "/record" + File.separator + recordName + ".3gp";
            File audioFile = new File(recordPath);
            if (!audioFile.exists()) {
                audioFile.createNewFile();
            }
            recorder.setOutputFile(recordPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                recorder.start();
                recordState = 2;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(KGRingApplication.getContext(), "开始录音",
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                recordState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateCallState(int state) {
        callState = state;
        // Only a recorder that was prepared and left waiting is started. State 2 or 0 is ignored,
        // so repeated off-hook events do not call start twice.
        if (recorder != null && recordState == 1 && state == TelephonyManager.CALL_STATE_OFFHOOK) {
            recordState = 2;
            recorder.start();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(KGRingApplication.getContext(), "开始录音",
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void stopRecording() {
        if (recorder != null) {
            // State 1 means prepare ran but start never did, so stop is skipped, the user is told
            // recording was cancelled, and no file is registered.
            if (recordState == 1) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(KGRingApplication.getContext(), "取消录音",
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                try {
                    recorder.stop();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Saving runs only after stop succeeds; if stop throws, the catch
                            // skips both the media-store insert and the toast.
                            saveToMediaStore(KGRingApplication.getContext(), recordPath, recordName);
                            Toast.makeText(KGRingApplication.getContext(), "录音已保存至sdcard下MoveCall/record文件夹中",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // release runs in both branches. The fields are reset afterwards, so a later
            // startRecording begins from state 0 with a new recorder.
            recorder.release();
        }
        recorder = null;
        TelephonyManager tm = (TelephonyManager) KGRingApplication.getContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        recordState = 0;
    }

    public static boolean isRecording() {
        // Both waiting (1) and recording (2) count; CallControllerAdapter uses this to show the
        // record icon as pressed.
        return recordState == 1 || recordState == 2;
    }

    public static void saveToMediaStore(Context c, String path, String title) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
             values.put(MediaStore.Audio.AudioColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Looks up an existing row for the same absolute path and inserts only when none is
            // found (id 0 or less), so saving the same file twice adds one row. Insert errors are
            // ignored.
            long audioId = RingtoneDao.getMediaIdByPath(c, uri, file.getAbsolutePath());
            if (audioId <= 0) {
                try {
                    c.getContentResolver().insert(uri, values);
                } catch (Exception e) {
                }
            }
        }
    }
}
