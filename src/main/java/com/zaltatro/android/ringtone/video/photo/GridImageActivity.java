/*
 * Lets the user pick photos in a fragment and, once at least two are chosen, fetches a list of
 * background tracks, downloads the first one, converts each selected photo and opens
 * PhotoPreviewActivity with the converted paths, the track list and the source tag. One progress
 * dialog spans the whole run: the download fills 0 to 50 and the conversion fills 50 to 100. The
 * stages are chained by messages to uiHandler with codes 17, 34, 51 and 68, handled in
 * handleUiMessage. A shared cancelled flag, set by a failed fetch or by the dialog's cancel
 * button, stops each later stage.
 */
package com.zaltatro.android.ringtone.video.photo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.BaseUmengActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.RingtoneSetter;
import com.zaltatro.android.ringtone.video.merge.VideoApi;
import com.zaltatro.android.ringtone.video.merge.view.VideoMergeProgressDialog;
import com.zaltatro.android.ringtone.video.photo.fragment.ChoosePhotoFragment;
import com.zaltatro.sourcemix.preview.convert.ImageConverter;

import java.util.ArrayList;

public class GridImageActivity extends BaseUmengActivity {

    private TextView rightText;
    private ChoosePhotoFragment photoFragment;
    private VideoMergeProgressDialog progressDialog;
    /**
     * Reset to false at the start of every fetch, then checked before installing the downloaded
     * track, before each photo conversion and before the preview is opened.
     */
    private boolean cancelled;
    /**
     * Replaced wholesale by the fetched list; index 0 is later overwritten with the downloaded,
     * selected copy of the first track.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList<>();
    private Ringtone selectedRingtone;
    /**
     * Tag taken from the "fo" extra and passed on unchanged under the same key to the preview;
     * stays empty when the extra is absent.
     */
    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_picture);
        initViews();
        bindListeners();
        // Paired with removeMakeActivity in onDestroy, so the application's record of this
        // activity lasts for its lifetime.
        KGRingApplication.getMyApplication().addMakeActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("fo")) {
                source = intent.getStringExtra("fo");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KGRingApplication.getMyApplication().removeMakeActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initViews() {
        rightText = (TextView) findViewById(R.id.tv_right_text);
        photoFragment = ChoosePhotoFragment.newInstance();
        photoFragment.setSelectionListener(new ChoosePhotoFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectCount) {
                // The right-hand action is coloured as enabled only from two selected photos, the
                // same threshold its click handler enforces.
                if (selectCount > 1) {
                    rightText.setTextColor(Color.parseColor("#11C379"));
                } else {
                    rightText.setTextColor(Color.parseColor("#999999"));
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.choose_photo_layout, photoFragment);
        transaction.commit();
    }

    private void bindListeners() {
        findViewById(R.id.common_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than two photos only shows a toast; nothing is fetched.
                if (photoFragment.getSelectedPaths().size() > 1) {
                    fetchRingtones();
                } else {
                    ToastUtil.showToast(GridImageActivity.this, "最少选择2张照片哦");
                }
            }
        });
    }

    private void fetchRingtones() {
        cancelled = false;
        // Without a network nothing else happens, so no dialog is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            ToastUtil.showToast(GridImageActivity.this, getResources().getString(R.string.no_net));
        } else {
            // show progress dialog
            uiHandler.sendEmptyMessage(17);
            VideoApi.fetchRingBackMusic(this, 0L, new LoadCallback<ArrayList<Ringtone>>() {
                @Override
                public void onError(String message, int status) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    cancelled = true;
                    ToastUtil.showToast(GridImageActivity.this, "服务器开小差");
                }

                @Override
                public void onSuccess(ArrayList<Ringtone> data) {
                    // The list is stored even when the run was cancelled, but the download starts
                    // only if it was not cancelled and the list is not empty. An empty list leaves
                    // the dialog showing.
                    ringtones = data;
                    if (!cancelled) {
                        if (ringtones.size() > 0) {
                            selectedRingtone = ringtones.get(0);
                            // Only the first track is downloaded; the remaining ones are passed to
                            // the preview as they came from the server.
                            RingtoneSetter.applyRingtone(GridImageActivity.this, selectedRingtone, "", 0,
                                    new DownloadCallback() {
                                        @Override
                                        public void onStart(Ringtone ringtone) {

                                        }

                                        @Override
                                        public void onDownloading(Ringtone ringtone, int currentPosition, int totalLength) {

                                        }

                                        @Override
                                        public void onProgress(Ringtone ringtone, int percent) {
                                            // download takes the first half of the progress bar
                                            Message message = new Message();
                                            message.what = 34;
                                            // Maps the download percent onto 0 to 50. For example,
                                            // 60 percent becomes 30, and the int cast drops any
                                            // fraction.
                                            message.arg1 = (int) (percent * 0.5f);
                                            uiHandler.sendMessage(message);
                                        }

                                        @Override
                                        public void onPause(Ringtone ringtone, int currentPosition, int totalLength) {

                                        }

                                        @Override
                                        public boolean onSuccess(Ringtone ringtonesingle, int httpStatusCode) {
                                            // Hands the downloaded ringtone to handleUiMessage
                                            // instead of acting here, so the cancelled check and
                                            // the follow-on work happen from the message queue.
                                            Message message = new Message();
                                            message.what = 51;
                                            message.obj = ringtonesingle;
                                            uiHandler.sendMessage(message);
                                            return true;
                                        }

                                        @Override
                                        public void onFailure(Ringtone ringtone, int httpStatusCode, Exception e) {
                                            // Like the other callbacks, this goes through
                                            // uiHandler rather than touching the toast and dialog
                                            // directly.
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showToast(GridImageActivity.this, "下载配乐出错");
                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            });
                                        }
                                    }, false, false, false, false);
                        }
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 17: // show progress dialog
                if (progressDialog == null) {
                    progressDialog = new VideoMergeProgressDialog(this);
                    progressDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the run cancelled and stops any download of the selected
                            // track. A conversion already posted to workerHandler notices the flag
                            // before its next photo and skips the preview.
                            progressDialog.dismiss();
                            cancelled = true;
                            if (selectedRingtone != null && selectedRingtone.getRingId() != null) {
                                DownloadServiceClient.cancelDownload(selectedRingtone.getRingId());
                            }
                        }
                    });
                }
                progressDialog.show();
                // Resets to zero because a reused dialog would otherwise still show the value from
                // the previous run.
                progressDialog.setProgress(0);
                progressDialog.setHint("照片视频生成中");
                break;
            case 34: // progress update
                int progress = msg.arg1;
                progressDialog.setProgress(progress);
                break;
            case 51: // music downloaded
                Ringtone ring = (Ringtone) msg.obj;
                // A cancel that arrives between the download's success and this message still
                // prevents conversion.
                if (!cancelled) {
                    selectRingtone(ring);
                }
                break;
            case 68: // images converted, open preview
                // Paths may be empty: on devices below JELLY_BEAN_MR2 the conversion loop adds
                // nothing, yet this message is still sent.
                progressDialog.dismiss();
                ArrayList<String> paths = (ArrayList<String>) msg.obj;
                Intent intent = new Intent(KGRingApplication.getMyApplication().getApplication(), PhotoPreviewActivity.class);
                intent.putStringArrayListExtra("paths", paths);
                intent.putExtra("rings", ringtones);
                intent.putExtra("fo", source);
                startActivity(intent);
                break;
        }
    }

    private void selectRingtone(Ringtone ringtone) {
        // Replaces the first entry with the downloaded instance marked as selected, so the list
        // sent to the preview starts with the chosen track.
        ringtone.setSelected(true);
        ringtones.set(0, ringtone);
        buildPreviewList();
    }

    private void buildPreviewList() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on workerHandler, so the image work stays off uiHandler's queue. Progress
                // and the result come back only through uiHandler messages.
                ImageConverter.prepare();
                ArrayList<String> paths = new ArrayList<>();
                for (int index = 0; index < photoFragment.getSelectedPaths().size(); index++) {
                    // Checked for each photo, so a cancel stops the remaining conversions but the
                    // loop still runs to its end without work.
                    if (!cancelled) {
                        String path = photoFragment.getSelectedPaths().get(index);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            paths.add(ImageConverter.convert(path));
                            // conversion takes the second half of the progress bar
                            Message message = new Message();
                            message.what = 34;
                            // The last photo always reports 100. The others step by 50 divided by
                            // the count in integer maths. With 3 photos the step is 16, giving 66,
                            // 82 and then 100. With more than 50 photos the step is 0, so the bar
                            // stays at 50 until the last one.
                            message.arg1 = (index == photoFragment.getSelectedPaths().size() - 1) ? 100 :
                                    50 + (50 / photoFragment.getSelectedPaths().size()) * (index + 1);
                            uiHandler.sendMessage(message);
                        }
                    }
                }
                // If the run was cancelled, no preview is opened and the partly filled list is
                // dropped.
                if (!cancelled) {
                    Message message = new Message();
                    message.what = 68;
                    message.obj = paths;
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

}
