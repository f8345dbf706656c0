/*
 * Downloads a song from the URL in the intent and, when the download completes, opens the ringtone
 * editor on the file. onCreate and onNewIntent read the extras and ask for storage permission. If
 * permission is granted, startDownload gives the URL to a FileDownloader with a
 * DownloadMakeFileListener; if it is refused, the activity finishes. The listener turns the
 * downloader's status codes into UI messages, which handleUiMessage uses to update progress, open
 * the editor or show a retry dialog. downloadPath, fileDownloader and listener are shared by the
 * first download and any retry.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.NetworkUtils;

/**
 * 参数  传入歌曲路径(songUrl)  歌曲名(songName)
 */
public class DownloadMakeFileActivity extends BaseUmengActivity{
	/**
	 * Filled from the song_url, song_name, singer_name and source_type extras; the last three are
	 * passed on to the editor.
	 */
	String songUrl;
	String songName;
	String singerName;
	DownloadMakeFileListener listener;
	String sourceType;
	/**
	 * Path returned by FileDownloader.download; the editor opens on it once the download reports
	 * done.
	 */
	String downloadPath;
	private FileDownloader fileDownloader;
	private ProgressBar progressBar;
	private TextView progressTips;
	/**
	 * Codes posted from the listener to handleUiMessage.
	 */
	private final int msgDownloadDone = 0x20001;
	private final int msgDownloadFailed = 0x20002;
	private final int msgProgress = 0x20003;
	private final int msgError = 0x20005;
	private AskDialog askDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_activity_download_make_file);
		findViews();
		readIntent();
		// initViews runs after readIntent so the title can use songName; with no name, a fixed
		// title is shown.
		initViews();
		// Storage permission is asked before any download: the Runnable starts the download once
		// permission is granted, and the click listener finishes the activity if it is refused.
		try {
			RuntimePermissionHelper.requestStoragePermission(this, new Runnable() {
				@Override
				public void run() {
					startDownload();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadMakeFileActivity.this.finish();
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
		if (TextUtils.isEmpty(songName)) {
			setTitleText("自制铃声");
		} else {
			setTitleText(songName);
		}
		setBackButtonVisible(true);
		setHelpButtonVisible(false);
		setBackClickListener(dialogClickListener);
	}
	
	private void parseIntentData(Intent intent) {
		if (intent != null) {
			songUrl = intent.getStringExtra("song_url");
			songName = intent.getStringExtra("song_name");
			singerName = intent.getStringExtra("singer_name");
			sourceType = intent.getStringExtra("source_type");
		}
	}
	
	private void readIntent() {
		Intent i = getIntent();
		if (i == null) {
			ToastUtil.showToast(this, "传入参数为空");
			finish();
		} else {
			parseIntentData(i);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent's extras overwrite the old fields, and an extra it lacks becomes null;
		// startDownload then replaces fileDownloader and listener.
		parseIntentData(intent);
		try {
			RuntimePermissionHelper.requestStoragePermission(this, new Runnable() {
				@Override
				public void run() {
					startDownload();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadMakeFileActivity.this.finish();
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
		// Each start creates a fresh listener and downloader, and the retry button reuses both.
		listener = new DownloadMakeFileListener(songName);
		fileDownloader = new FileDownloader();
		downloadPath = fileDownloader.download(songUrl, listener);
	}
	
	/**
	 * 处理界面消息
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case msgDownloadDone:
			// Opens the editor on the path that download returned when it began.
			openMakeEditor(downloadPath);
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
	
	/**
	 * 提示下载失败
	 */
	public View.OnClickListener dialogClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The dialog buttons and the title back button share this listener. The back button
			// cancels downloads that are running; onDestroy cancels them on the other ways out.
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
		        if (NetworkUtils.isNetworkAvailable(DownloadMakeFileActivity.this)){
		        	// Retry restarts the same URL with the same downloader and listener and closes
		        	// the dialog only when a network is available; without one, only a toast
		        	// appears.
		        	downloadPath = fileDownloader.download(songUrl, listener);
		        	askDialog.dismiss();
				} else {
					ToastUtil.showToastResource(DownloadMakeFileActivity.this, R.string.no_net);
				}
				break;
			}
		}
	};
	
	/**
	 * 显示错误对话框
	 */
	private void showErrorDialog() {
		// The dialog is built once and reused for later failures. It is shown only when it is not
		// already visible and the activity is not finishing, so repeated failure messages produce
		// a single dialog.
		if (askDialog == null) {
			askDialog = new AskDialog(this, dialogClickListener, R.string.make_file_download_fail);
			askDialog.setCancelText("取消下载");
			askDialog.setOkText("重试");
		}
		if (askDialog != null && !askDialog.isShowing() && !isFinishing()) {
			askDialog.show();
		}
	}

	public class DownloadMakeFileListener extends DownloadCallback {
		
		private long downLen = 0;
		private long totalLen = 1;
		private String songName;
		
		public DownloadMakeFileListener(String songName) {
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
				// With 250 of 1000 bytes this gives 25. The product is computed in long, so large
				// files do not overflow. totalLen starts at 1 but is overwritten by the reported
				// length; a length of 0 shows 0.
				int progress = totalLen > 0 ? (int) (100 * downLen / totalLen) : 0;
				Message msg = new Message();
				msg.arg1 = progress;
				msg.what = msgProgress;
				postToUi(msg);
			}
		}
		
		/**
		 * Any downloader error is handled like status 4 and brings up the retry dialog.
		 */
		@Override
		public void onError(DownloadInfo downloadInfo, int code) {
			super.onError(downloadInfo, code);
			postEmptyToUi(msgDownloadFailed);
		}
	}
	
	/**
	 * 打开自制页面
	 */
	private void openMakeEditor(String path) {
		// The path is parsed as a URI and sent with ACTION_EDIT to KGMusicMakeActivity along with
		// the song name, singer and source type; this screen then finishes.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
		intent.setClass(DownloadMakeFileActivity.this, KGMusicMakeActivity.class);
		intent.putExtra("songName", songName);
		intent.putExtra("singer_name", singerName);
		intent.putExtra("source_type", sourceType);
		startActivity(intent);
		this.finish();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed only when the activity is really finishing, while cancelAll runs
		// on every destroy.
		if (isFinishing() && askDialog != null && askDialog.isShowing()) {
			askDialog.dismiss();
		}
		if (fileDownloader != null) {
			fileDownloader.cancelAll();
		}
	}

}
