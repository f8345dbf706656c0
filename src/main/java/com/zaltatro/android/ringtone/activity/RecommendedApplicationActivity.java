/*
 * Activity that lists recommended apps fetched page by page from the server and lets the user
 * open, or download and install, each one. onCreate builds the views, shows a loading dialog and
 * starts a thread that reads the installed apps. Worker messages 1, 3 and 9 fetch the first page,
 * fetch the next page and send an app info request; replies reach the UI as messages 2 and 4, or
 * the codes 5, 6, 7, 11 and 12. The UI side fills appEntities, marks each entry installed or not,
 * and sets the footer, while a broadcast receiver updates an entry's state when a download-finish
 * broadcast arrives. installedApps decides whether a click opens an app or downloads it.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.AppListAdapter;
import com.zaltatro.android.ringtone.colorring.AppCodeRequester;
import com.zaltatro.android.ringtone.dialog.DownloadDialog;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.download.AdDownloadTask;
import com.zaltatro.android.ringtone.download.AppInstallChecker;
import com.zaltatro.android.ringtone.model.AppEntity;
import com.zaltatro.android.ringtone.model.AppEntityList;
import com.zaltatro.android.ringtone.model.AppInfo;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.PullRefreshListView;
import com.zaltatro.framework.component.api.AppPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 应用推荐页面
 */
public class RecommendedApplicationActivity extends BaseUmengActivity implements ItemClickCallback {
	private static final String TAG = RecommendedApplicationActivity.class
			.getSimpleName();
	/**
	 * Reset by the worker on each first-page fetch; it stays an empty list when the response is
	 * null.
	 */
	List<AppEntity> recommendedApps;
	/** 当前所在的页码 **/
	private int pageIndex = 0;
	/** 一页要显示的个数 **/
	private int pageSize = 20;
	private RecommendedApplicationActivity activity;
	private PullRefreshListView listView;
	private List<AppEntity> appEntities;
	private AppCodeRequester appService;
	private AppListAdapter adapter;
	private RelativeLayout emptyTipLayout;
	private LoadingDialog loadingDialog;
	private boolean stopped = false;
	private AppInstallChecker installedAppChecker;
	private List<AppInfo> installedApps;
	/**
	 * Main-thread handler that only receives 110 from the installed-apps thread and then rebuilds
	 * the adapter; its queue is cleared in onDestroy.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				setupAdapter();
				break;
			}
		}

	};
	private DownloadDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommended_application);
		initViews();
		setupAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.movecall.single.refresh_download_finish_state");
		registerReceiver(downloadReceiver, filter);
	}

	/**
	 * Builds a new adapter over appEntities and installedApps and asks the worker for the first
	 * page. It runs once from onCreate and again when the reader thread posts 110, so the second
	 * adapter gets the installed-apps list the thread produced.
	 */
	private void setupAdapter() {
		adapter = new AppListAdapter(activity, appEntities, installedApps,
						workerHandler, activity);
		listView.setAdapter(adapter);
		adapter.setItemClickListener(this);
		postEmptyToWorker(1);
	}

	private void initViews() {
		addMenuKeyFlag();
		checkNetwork(this);
		setBackClickListener(backClickListener);
		activity = this;
		initTitleBar();
		// Pull-to-refresh and pull-to-load start off; load-more is turned on only after a full
		// first page arrives.
		listView = (PullRefreshListView) findViewById(R.id.fragment_newnoteworthy_listview);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new PullRefreshListView.RefreshListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
			}
			@Override
			public void onTouchDown() {
			}
			// Asks the worker for the next page through message 3.
			public void onLoadNextPage() {
				postEmptyToWorker(3);
			}
		});
		emptyTipLayout = (RelativeLayout) findViewById(R.id.emtpy_tip);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		appService = AppCodeRequester.getInstance();
		installedAppChecker = new AppInstallChecker(activity);
		installedApps = new ArrayList<AppInfo>();
		appEntities = new ArrayList<AppEntity>();
		
		// Reads installed apps off the main thread, then posts 110 so the adapter is rebuilt on
		// the UI thread with the result.
		new Thread() {
			@Override
			public void run() {
				if (!stopped) {
					installedApps = installedAppChecker.getInstalledApps();
					Message msg = new Message();
					msg.what = 110;
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 通过反射设置 FLAG_NEEDS_MENU_KEY
	 */
	public void addMenuKeyFlag() {
		// The constant is read as a static field. If it is absent, the exception is only printed
		// and the window keeps its flags.
		try {
			getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void initTitleBar() {
		setTitleText("应用推荐");
		setBackButtonVisible(true);
		setHelpButtonVisible(false);
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		// Runs on the worker thread, and each case replies through posted UI messages instead of
		// touching views.
		Message message = null;
		switch (msg.what) {
		case 1:
			message = new Message();
			message.what = 2;
			try {
				// UI message 12 hides the loading dialog; it is posted before the first-page fetch
				// starts.
				postEmptyToUi(12);
				AppEntityList entityList = appService.fetchAppList(activity,
						pageIndex, pageSize, 0);
				recommendedApps = new ArrayList<AppEntity>();
				// A null response posts 11 to show the empty tip, and message 2 still goes out
				// carrying an empty list.
				if (entityList != null) {
					recommendedApps = entityList.recommend_app;
				}else{
					Message dataNull = Message.obtain();
					dataNull.what = 11;
					postToUi(dataNull);
				}
				message.obj = recommendedApps;
				postToUi(message);
			} catch (ConnectTimeoutException e) {
				postEmptyToUi(5);
			} catch (IOException e) {
				postEmptyToUi(6);
			} catch (JSONException e) {
				postEmptyToUi(7);
			}
			break;
		case 3:
			message = new Message();
			message.what = 4;
			try {
				// Without a network the page index stays as it is and only the loading dialog is
				// hidden.
				if (!ToolUtils.isNetworkAvailable(this)) {
					postEmptyToUi(12);
					return;
				}
				// The index advances before the fetch, so starting from 0 the first load-more asks
				// for page 1.
				pageIndex++;
				AppEntityList appEntityList = appService.fetchAppList(activity, pageIndex, pageSize, 0);
				// A null response is reported as an error.
				if (appEntityList == null) {
					postEmptyToUi(6);
					break;
				}
				message.obj = appEntityList.recommend_app;
				// A null app list posts nothing, so the UI gets no message 4 for this page.
				if (message.obj != null) {
					postToUi(message);
				}
			} catch (ConnectTimeoutException e) {
				postEmptyToUi(5);
			} catch (IOException e) {
				postEmptyToUi(6);
			} catch (JSONException e) {
				postEmptyToUi(7);
			}
			break;
		case 9:
			try {
				// Message 9 carries the app id as an Integer. The response is not used, and only
				// failures are reported.
				AppCodeRequester.fetchAppInfo(activity,
						(Integer) msg.obj);
			} catch (ConnectTimeoutException e) {
				postEmptyToUi(5);
			} catch (IOException e) {
				postEmptyToUi(6);
			} catch (JSONException e) {
				postEmptyToUi(7);
			}
			break;
		}
	};

	@Override
	protected void handleUiMessage(Message msg) {
		// Every UI message hides the loading dialog first, whatever its code.
		loadingDialog.hide();
		switch (msg.what) {
		case 2:
			listView.stopRefresh();
			if (msg.obj != null && msg.obj instanceof List) {
				List<AppEntity> list = (List<AppEntity>) msg.obj;
				if (list != null && list.size() != 0) {
					appEntities.clear();
					appEntities.addAll(list);
					for (int i = 0; i < appEntities.size(); i++) {
						AppEntity entity = appEntities.get(i);
						// State 5 marks an installed package and 4 one that is not, checked
						// against installedApps.
						if (isPackageInstalled(entity.package_full_name)) {
							entity.state = 5;
						} else {
							entity.state = 4;
						}
					}
				} 
				// With pageSize 20, 12 entries means the last page, so the footer is marked empty
				// and load-more is off. Zero entries posts 11 for the empty tip, and 20 or more
				// turns load-more on.
				if (appEntities.size() > 0 && appEntities.size() < pageSize) {
					listView.setFooterEmpty(true);
					listView.setPullLoadEnable(false);
				} else if(appEntities.size()==0){
					Message dataNull = Message.obtain();
					dataNull.what = 11;
					postToUi(dataNull);
				}else{
					listView.setFooterEmpty(false);
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case 4:
			List<AppEntity> moreEntities = (List<AppEntity>) msg.obj;
			if (moreEntities != null && moreEntities.size() > 0) {
				// A page of fewer than 20 ends paging, while a full page keeps load-more on.
				// Appended entries keep the state they arrived with, since only case 2 sets the
				// installed state.
				if (moreEntities.size() < pageSize) {
					listView.setFooterEmpty(true);
				} else {
					listView.setPullLoadEnable(true);
				}
				appEntities.addAll(moreEntities);
				adapter.notifyDataSetChanged();
			} else {
				listView.setFooterEmpty(true);
			}
			// stopLoadMore runs on both paths so the footer leaves its loading state.
			listView.stopLoadMore();
			break;
		case 5:// 网络超时
			showToast("网络加载失败");
			break;
		case 6:// 程序异常
			showToast("程序异常");
			break;
		case 7:// 解析异常
			showToast("数据解析异常");
			break;
		case 11:
			// Empty state: the list is hidden and the tip is shown, and nothing here shows the
			// list again.
			listView.setVisibility(View.GONE);
			emptyTipLayout.setVisibility(View.VISIBLE);
			break;
		case 12:
			if (loadingDialog != null) {
				loadingDialog.hide();
			}
			break;
		}
	}

	private void prepareExit() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 退出 了当前的activity
	 */
	public void exitPage() {
		// Both branches finish the activity. When is_start was false it is first stored as true,
		// so after any exit the preference reads true.
		boolean is_start = AppPreference.getInstance().getBoolean(
				"is_start", true);
		prepareExit();
		if (is_start) {
			finish();
		} else {
			AppPreference.getInstance().putBoolean(
					"is_start", true);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item, while onMenuOpened returns false so the menu panel never opens.
		menu.add("del_menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumedDown = true;
		switch (keyCode) {
		// Back always exits through exitPage and is reported as consumed. Other keys go to the
		// parent activity when there is one, otherwise to the default handling.
		case KeyEvent.KEYCODE_BACK: {
			exitPage();
		}
		break;
		default:
			if (getParent() != null) {
				consumedDown = getParent().onKeyDown(keyCode, event);
			} else {
				consumedDown = super.onKeyDown(keyCode, event);
			}
		}
		return consumedDown;
	}

	/**
	 * 处理按钮的响应事件
	 */
	@Override
	public void onItemClick(View v, Object data) {
		// Only the download button and the icon are handled, and the cast expects the adapter to
		// pass an AppEntity.
		int id = v.getId();
		final AppEntity entity = (AppEntity) data;
		switch (id) {
		case R.id.btn_item_newnoteworthy_appdownload:
			this.downloadApp(entity);
			break;
		case R.id.iv__item_newnoteworthy_appicon:
			// The icon opens a confirm dialog only when the entry has a description; otherwise a
			// server-error toast is shown. Confirming downloads first and then dismisses the
			// dialog.
			if (!TextUtils.isEmpty(entity.describe)) {
				confirmDialog = new DownloadDialog(this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.ringtone_dialog_btn_cancel:
									confirmDialog.dismiss();
									break;
								case R.id.ringtone_dialog_btn_sure:
									downloadApp(entity);
									confirmDialog.dismiss();
									break;
								default:
									break;
								}
							}
						}, entity.describe, entity.state, entity.icon);
				confirmDialog.setCanceledOnTouchOutside(true);
				confirmDialog.show();
			} else {
				Toast.makeText(activity, "服务器出错，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

	}

	private void downloadApp(AppEntity entity) {
		AdDownloadTask downloadTask = new AdDownloadTask(this,
				entity.name, entity.icon);
		// An installed package is opened rather than downloaded. Otherwise a count request goes to
		// the worker as message 9 and the download starts at once, without waiting for that
		// request.
		if (isPackageInstalled(entity.package_full_name)) {
			downloadTask.openApp(entity.package_full_name);
		} else {
			sendInstallRequest(entity);
			startDownload(downloadTask, entity, entity.id);
		}
	}

	/**
	 * 发一个计数的请求
	 */
	public void sendInstallRequest(AppEntity entity) {
		Message msg = new Message();
		msg.obj = entity.id;
		msg.what = 9;
		postToWorker(msg);
	}

	/**
	 * Registered in onCreate for the download-finish action and unregistered in onDestroy. It
	 * reads the new state and the app id from the state and key extras, both defaulting to 0. It
	 * updates the first entry with that id and refreshes the list, and broadcasts before the
	 * adapter exists are ignored.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int state = intent.getIntExtra("state", 0);
			int id = intent.getIntExtra("key", 0);
			Logger.logDebugTagged("mytest", "state-->"+state);
			if (action == null) {
				return;
			}
			if (intent.getAction().equals("com.zaltatro.android.movecall.single.refresh_download_finish_state")) {
				if (adapter == null) {
					return;
				}
				for (int i = 0; i < appEntities.size(); i++) {
					AppEntity entity = appEntities.get(i);
					if (entity.id == id) {
						entity.state = state;
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	};

	/**
	 * 开始下载,多一个参数，id
	 */
	public void startDownload(final AdDownloadTask task,
			final AppEntity info, int id) {
		// Passes the entry's icon, url, version and name together with the id given by the caller.
		task.download(info.icon, info.url, info.version, info.name, id);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitPage();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Clearing the handler drops a pending 110 from the installed-apps thread, so the adapter
		// is not rebuilt after destroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Linear scan by package name. Until the reader thread replaces installedApps, the list is
	 * empty, so every package counts as not installed.
	 */
	public boolean isPackageInstalled(String packageName) {
		boolean flag = false;
		for (int i = 0; i < installedApps.size(); i++) {
			if (installedApps.get(i).getPackagename()
					.equals(packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
