/*
 * Shows the ringtone-making entry points: record, cut a local file, make a medley, and make a
 * video ringtone. Each entry pauses playback and logs statistics when it opens its page. When the
 * type argument is 0, a worker message lists the downloaded ringtones, deletes the database
 * records of those whose files are gone, and posts the survivors to the UI handler. The UI handler
 * then shows the top-right upload button only if that list is non-empty. Pressing the button
 * passes the list to DiyToUploadActivity, which shows it.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.RecordActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.onlinering.KGRingCenterActivity;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择上传的铃声来源Fragment
 */
public class ChoseUploadFragment extends ShowLoadingTitleBarFragment {

    TextView recordedTv;
    TextView localTv;
    DiyToUploadActivity activity;
    ArrayList<Ringtone> ringtones;
    /**
     * Read from the arguments: 0 loads the downloaded list, and typeSecond hides the loading
     * state.
     */
    private int type;//显示类型
    private String from = "";
    private final int typeFirst = 1;
    private final int typeSecond = 2;

    /**
     * 返回一个Instance
     */
    public static ChoseUploadFragment newInstance(int type, String from) {
        ChoseUploadFragment fragment = new ChoseUploadFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据参数初始化 Fragment 内容
     */
    private void readArguments() {
        // With no bundle, type stays 0 and from stays empty. A bundle without "from" sets it to
        // null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            from = bundle.getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_for_chose_upload, container, false);
    }

    @Override
    protected void initViews(View view) {
        recordedTv = (TextView) view.findViewById(R.id.chose_recorded_tv);
        localTv = (TextView) view.findViewById(R.id.chose_local_tv);
        // These two entries are bound here and the other two in bindListeners; all four are
        // handled in onViewClicked.
        bindClickView(view.findViewById(R.id.chose_make_music));
        bindClickView(view.findViewById(R.id.chose_video_tv));
    }

    @Override
    @TargetApi(17)
    protected void initData() {
        super.initData();
        setTitle(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.make_ring));
        readArguments();
        try {
            // The granted callback does nothing. If the user declines, the click listener finishes
            // the host activity. Any exception from the request is only logged, and the code below
            // still runs.
            RuntimePermissionHelper.requestStoragePermission(hostActivity, new Runnable() {
                @Override
                public void run() {
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            }, null);
            Log.d("debug", "checkWritePermission");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 0 starts the background scan. Type 2 turns off loading and hides it. Any other
        // value does neither.
        if (type == 0) {
            workerHandler.sendEmptyMessage(1);
        } else if (type == typeSecond) {
            setLoadingEnabled(false);
            hideLoading();
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        bindClickView(recordedTv);
        bindClickView(localTv);
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.chose_recorded_tv:
                Intent intent = new Intent(getActivity(), RecordActivity.class);
                getActivity().startActivity(intent);
                PlaybackServiceUtil.pausePlayback();
                StatisticsUtil.onEventWithValue(getContext(), "V372_diy_record_click", "我的");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.TOOLS_ENTER_CLICK).setFileSize("录制铃声"));
                break;
            case R.id.chose_local_tv:
                // Opens the same activity as the medley entry but adds MAKE_MUSIC_ONE = 1; the
                // medley entry sends no extra.
                intent = new Intent(getActivity(), KGRingCenterActivity.class);
                intent.putExtra("MAKE_MUSIC_ONE", 1);
                getActivity().startActivity(intent);
                PlaybackServiceUtil.pausePlayback();
                StatisticsUtil.onEventWithValue(getContext(), "V372_diy_cut_click", "我的");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.TOOLS_ENTER_CLICK).setFileSize("裁剪铃声"));
                break;
            case R.id.chose_make_music:
                intent = new Intent(getActivity(), KGRingCenterActivity.class);
                getActivity().startActivity(intent);
                PlaybackServiceUtil.pausePlayback();
                StatisticsUtil.onEventWithValue(getContext(), "V410_merge_click", "我的");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.TOOLS_ENTER_CLICK).setFileSize("铃声串烧"));
                break;

            case R.id.chose_video_tv:
                // Passes the from value received in the arguments on to the video page.
                PageNavigator.openVideoChoseUploadPage(hostActivity, from);
                StatisticsUtil.onEvent(getContext(), "V440_mine_diy_videoring_click");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.TOOLS_ENTER_CLICK).setFileSize("制作视频铃声"));
                break;
        }
    }


    @Override
    protected void onWorkerMessage(Message msg) {
        // Message 1 is sent from initData and onPageShow. It builds the filtered list and posts it
        // to uiHandler as message 2.
        switch (msg.what) {
            case 1:
                try {
                    ArrayList<Ringtone> newringtones = new ArrayList<Ringtone>();
                    ArrayList<Ringtone> ringtonesdownloaded = (ArrayList) RingtoneDao.listDownloadedRingtones(getActivity());
                    if (ringtonesdownloaded != null && ringtonesdownloaded.size() > 0) {
                        for (Ringtone ringtone : ringtonesdownloaded) {
                            if (ringtone != null) {
                                try {
                                    File sidFile = new File(ringtone.getFilePath());
                                    // Keeps only ringtones whose file exists and removes the
                                    // download record of each missing file, so later scans no
                                    // longer list it.
                                    if (sidFile.exists()) {
                                        newringtones.add(ringtone);
                                    } else {
                                        RingtoneDao.deleteDownloadFile(getActivity(), ringtone.getFilePath()); //如果没有文件，应该删除记录
                                    }
                                } catch (Exception e) {
                                    // A failure on one ringtone, for example a null path passed to
                                    // File, skips that entry and the loop goes on.
                                    continue;
                                }
                            }
                        }
                    }
                    Message m = new Message();
                    m.what = 2;
                    m.obj = newringtones;
                    // Drops any list still queued from an earlier scan, so only the newest result
                    // reaches onMessage.
                    uiHandler.removeMessages(2);
                    uiHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * view的主要业务处理.
     */
    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 2:
                if (msg != null) {
                    // Replaces the stored list that onRightClick will hand on, and shows the
                    // button only when the list has entries.
                    ringtones = (ArrayList<Ringtone>) msg.obj;
                    if (ringtones != null && ringtones.size() > 0) {
                        setRightVisible(true);
                        setRightText(R.string.ring_db_to_upload);
                        setRightTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.bottom_bar_sel_text));
                    } else {
                        setRightVisible(false);
                    }
                }
                break;
        }
    }

    //设置右上角按钮点击
    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        // Works only inside DiyToUploadActivity. It passes true, so the list page goes through
        // FragmentSwitcher.replaceFragment rather than the no-back-stack variant.
        if (getActivity() instanceof DiyToUploadActivity) {
            activity = (DiyToUploadActivity) getActivity();
            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V380_DIYtab_DIYicon_upload_click");
            activity.showRingtoneList(ringtones, true);
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Rescans on every show, so records whose files were deleted in the meantime drop out.
        if (type == 0) {
            workerHandler.sendEmptyMessage(1);
        }
    }
}
