/*
 * Turns the ring audio of a VideoShow into a ringtone file and returns to the video list with the
 * resulting path. startDownload picks the route. An http ringPath is downloaded first; a local
 * path is cut to the chosen range when ring_end is set, and is otherwise copied into the ringtone
 * directory. Each of these steps ends in a UI message or callback that leads to finishWithPath,
 * which stores the path in videoShow and reopens the list. A failed download shows a retry dialog,
 * and storage permission is asked in onCreate and onNewIntent before any of this starts.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.callback.DownloadCallback;
import com.zaltatro.android.ringtone.dialog.AskDialog;
import com.zaltatro.android.ringtone.down.DownloadInfo;
import com.zaltatro.android.ringtone.down.store.FileDownloader;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.CutAndWaveUtil;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;

/**
 * 参数:从VideoShow中拿
 */
public class DownloadVideoDetailActivity extends BaseUmengActivity {
	/**
	 * Read from the video_show extra; its ringPath is overwritten with the final file path before
	 * the list is reopened.
	 */
	private VideoShow videoShow;
	private DownloadVideoDetailListener listener;
	private FileDownloader fileDownloader;
	private CutAndWaveUtil cutUtil;
	private ProgressBar progressBar;
	private TextView progressTips;
	/**
	 * msgCutDone and msgCutFailed come from the copy thread; the other codes come from the
	 * download listener.
	 */
	private final int msgDownloadDone = 0x20001;
	private final int msgDownloadFailed = 0x20002;
	private final int msgProgress = 0x20003;
	private final int msgError = 0x20005;
	private final int msgCutDone = 0x20006;
	private final int msgCutFailed = 0x20007;
	private AskDialog askDialog;
	/**
	 * Starts as ringPath and, for remote sources, becomes the path the downloader returns; cutting
	 * and copying read from it.
	 */
	String downloadedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_activity_download_video_detail);
		findViews();
		readIntent();
		initViews();
		try {
			RuntimePermissionHelper.requestStoragePermission(this, new Runnable() {
				@Override
				public void run() {
					startDownload();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadVideoDetailActivity.this.finish();
				}
			},null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void findViews() {
		progressBar = (ProgressBar)findViewById(R.id.download_bar);
		progressTips = (TextView)findViewById(R.id.tv_progress_tips);
	}
	
	public void initViews() {
		setTitleText("视频铃声");
		setBackButtonVisible(true);
		setHelpButtonVisible(false);
		setBackClickListener(dialogClickListener);
	}
	
	
	
	private void parseIntent(Intent intent) {
		if (intent != null) {
			videoShow = (VideoShow) intent.getParcelableExtra("video_show");
		}
	}
	
	
	private void readIntent() {
		Intent i = getIntent();
		if (i == null) {
			ToastUtil.showToast(this, "传入参数为空");
			finish();
		} else {
			parseIntent(i);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntent(intent);
		try {
			RuntimePermissionHelper.requestStoragePermission(this, new Runnable() {
				@Override
				public void run() {
					startDownload();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadVideoDetailActivity.this.finish();
				}
			},null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始下载
	 */
	private void startDownload() {
		// An empty ringPath skips all work and returns to the list with videoShow unchanged.
		if (!TextUtils.isEmpty(videoShow.ringPath)) {
			downloadedPath = videoShow.ringPath;
			if(videoShow.ringPath.startsWith("http")) {
				// Download done goes to startCut, and cutting or copying then works on the
				// downloaded file.
				listener = new DownloadVideoDetailListener("");
				fileDownloader = new FileDownloader();
				downloadedPath = fileDownloader.download(videoShow.ringPath, listener);
			} else {
				// A ring_end of 0 means no range is set, so the whole local file is copied instead
				// of cut.
				if (videoShow.ring_end != 0) {
					startCut();
				} else {
					downloadFile();
				}
			}
		} else {
			openVideoList();
		}
	}
	
	/**
	 * 截取音频文件
	 */
	private void startCut() {
		// Checked again because startCut is also reached after a download; the range from
		// ring_begin to ring_end is cut into getTargetPath.
		if (videoShow.ring_end != 0) {
			if (cutUtil == null) {
				cutUtil = new CutAndWaveUtil();
			}
			cutUtil.cutAudio(downloadedPath, getTargetPath(), videoShow.ring_begin, videoShow.ring_end, new CutAndWaveUtil.CutListener() {
				@Override
				public void onProgress(int progress) {}
	
				@Override
				public void onError(int errorCode) {
					// A failed cut falls back to copying the whole source file.
					downloadFile();
				}
	
				@Override
				public void onComplete() {
					finishWithPath(getTargetPath());
				}
			});
		} else {
			downloadFile();
		}
	}
	
	private String getTargetPath() {
		// The name comes from videoShow.content, so content "abc" gives ringtoneDir + "abc.mp3",
		// and two shows with the same content get the same path; a null videoShow gets a timestamp
		// name instead.
		return videoShow != null ? StoragePaths.ringtoneDir + videoShow.content + ".mp3" : (StoragePaths.ringtoneDir + System.currentTimeMillis() + ".mp3") ;
	}
	
	/**
	 * 拷贝到特定文件夹
	 */
	private void downloadFile() {
		// The copy runs on its own thread and reports through postToUi, so the result is handled
		// in handleUiMessage.
		new Thread() {
			public void run() {
				boolean result = StoragePaths.copyFile(downloadedPath, getTargetPath());
				Message msg = new Message();
			    if (result) {
					msg.what = msgCutDone;
					// On success the source at downloadedPath is deleted, whether it was the
					// downloaded file or the original local ringPath.
					StoragePaths.deleteFile(downloadedPath);
				} else {
					msg.what = msgCutFailed;
				}
			    postToUi(msg);
			}
		}.start();
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case msgDownloadDone:
			startCut();
			break;
			case msgCutDone:
				finishWithPath(getTargetPath());
				break;
			case msgCutFailed:
				// If the copy fails, the source path itself is used as the ringtone.
				finishWithPath(downloadedPath);
				break;
		case msgDownloadFailed:
		case msgError:
			showErrorDialog();
			break;
			case msgProgress:
				int progress = msg.arg1;
				progressBar.setProgress(progress);
				progressTips.setText(progress + "%");
				break;
		}
	}
	
	public View.OnClickListener dialogClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ringtone_common_dialog_btn_cancel:
				askDialog.cancel();
				finish();
				break;
			case R.id.ringtone_layer_back_button:
				if (fileDownloader != null) {
					fileDownloader.cancelAll();
				}
				finish();
				break;
			case R.id.ringtone_common_dialog_btn_ok:
		        if (NetworkUtils.isNetworkAvailable(DownloadVideoDetailActivity.this)){
		        	// Retry downloads ringPath again with the same listener; the returned path
		        	// replaces downloadedPath, and the done message then cuts or copies from it.
		        	downloadedPath = fileDownloader.download(videoShow.ringPath, listener);
		        	askDialog.dismiss();
				} else {
					ToastUtil.showToastResource(DownloadVideoDetailActivity.this, R.string.no_net);
				}
				break;
			}
		}
	};
	
	private void showErrorDialog() {
		if (askDialog == null) {
			askDialog = new AskDialog(this, dialogClickListener, R.string.make_file_download_fail);
			askDialog.setCancelText("取消下载");
			askDialog.setOkText("重试");
		}
		// Built once and shown only when it is hidden and the activity is not finishing.
		if (askDialog != null && !askDialog.isShowing() && !isFinishing()) {
			askDialog.show();
		}
	}
	
	
	public class DownloadVideoDetailListener extends DownloadCallback {
		
		private long downLen = 0;
		private long totalLen = 1;
		private String songName;
		
		public DownloadVideoDetailListener(String songName) {
			super();
			this.songName = songName;
		}
		
		@Override
		public void onStatusChanged(DownloadInfo downloadInfo, int code) {
			super.onStatusChanged(downloadInfo, code);
			Logger.logDebugTagged("mytest","下载状态监听-->"+code);
			// 5: 完成, 4: 失败, 12: 存储出错, 3: 下载中
			if (code == 5) {
				postEmptyToUi(msgDownloadDone);
			} else if(code == 4){
				postEmptyToUi(msgDownloadFailed);
			} else if(code == 12){
				postEmptyToUi(msgError);
			} else if (code == 3) {
				downLen = downloadInfo.getDownloadedLength();
				totalLen = downloadInfo.getTotalLength();
				// A report of 3,000,000 of 12,000,000 bytes gives 25; the product is computed in
				// long.
				int progress = totalLen > 0 ? (int) (100 * downLen / totalLen) : 0;
				Message msg = new Message();
				msg.arg1 = progress;
				msg.what = msgProgress;
				postToUi(msg);
			}
		}
		
		@Override
		public void onError(DownloadInfo downloadInfo, int code) {
			super.onError(downloadInfo, code);
			// Any downloader error is handled like status 4 and brings up the retry dialog.
			postEmptyToUi(msgDownloadFailed);
		}
	}
	

	/**
	 * 进入选择视频列表
	 */
	private void openVideoList() {
		// Hands videoShow and its fo value back to the video list and closes this screen.
		PageNavigator.openVideoListWithShow(this, 6, videoShow,videoShow.fo);
    	finish();
	}
	
	/**
	 * 确认保存路径
	 */
	private void finishWithPath(String path) {
		// Whichever path was chosen is written into videoShow before it is passed to the list.
		videoShow.ringPath = path;
		openVideoList();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed only when finishing; the cutter is released and downloads are
		// cancelled on every destroy.
		if (isFinishing() && askDialog != null && askDialog.isShowing()) {
			askDialog.dismiss();
		}
		if (cutUtil != null) {
			cutUtil.release();
		}
		if (fileDownloader != null) {
			fileDownloader.cancelAll();
		}
	}

}
