/*
 * Shows one pack (category) of ringtones in a pull-to-load list with a sliding banner header, and
 * caches pages in RingtoneDao by categoryId. On start, the cached first page is shown at once, and
 * then message 257 asks the worker for page one. Scrolling and the network broadcast ask for
 * further pages with 258. The worker answers with 513 or 514 carrying the ringtone list, or with
 * 515–517 on errors and 521 when offline with nothing cached. handleUiMessage fills the adapter
 * and picks the content, empty or error view. A broadcast receiver and an EventBus subscription
 * keep row states current, and the scroll listener restyles the title bar.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.PackRingtoneAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.PackRingtoneApi;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.model.PackRingtone;
import com.zaltatro.android.ringtone.model.PackRingtoneResponse;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.RingPullListView;
import com.zaltatro.framework.component.api.AppPreference;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 套装铃声列表
 */
public class PackRingtoneHomePageActivity extends BaseUmengActivity implements ItemClickCallback, RingPullListView.OnPageLoadListener {
	private PackRingtoneAdapter adapter;
	private RingPullListView listView;
	private LinearLayout noInternetLayout;
	private TextView exceptionText;
	private ImageView exceptionImage;
	private Date currentDate;
	private ImageView headerImage;
	private RelativeLayout headerView;
	private int categoryId;//分类ID

	private String headerUrl;//头部banner图片url

	/**
	 * 1-based page number sent to the API; database reads use pageIndex - 1 as their page
	 * argument.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Reset to true on every worker message, then set from the response's next-page field; hasMore
	 * reads it.
	 */
	private boolean hasNextPage = true;
	private int minHeaderHeight = 0;
	/**
	 * scrollOffsetSmall + scrollOffsetLarge (10dp + 40dp = 50dp) is the threshold the scroll
	 * listener compares row tops against.
	 */
	private int scrollOffsetSmall;
	private int scrollOffsetLarge;
	protected LoadingDialog loadingDialog;
	private String chartName = "";//套装名字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.fragment_packring);

		Bundle extras = getIntent().getExtras();

		// Requires the launching intent to carry extras with "chartname", "ctId" and "url"; a
		// missing "ctId" reads as 0.
		chartName = extras.getString("chartname");
		categoryId = extras.getInt("ctId");
		headerUrl = extras.getString("url");//banner图片地址

		Logger.logDebugTagged("mytest", "套装名字-->" + chartName + "-->url--->" + headerUrl);
		initView();
	}

	private void initView() {

		initViews();
		EventHelper.register(this);
		// Inflated before setupListView, which installs it as the list's slide header.
		headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.ringtone_activity_kgtopic_header, null);
		setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
		setShadowVisible(false);
		checkNetwork(this);
		setBackClickListener(backClickListener);
		// The adapter must exist before setupListView attaches it and before the receiver and the
		// UI handler read it.
		adapter = new PackRingtoneAdapter(this, chartName, uiHandler);
		listView = (RingPullListView) findViewById(R.id.besthot_listview);
		noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_id);
		exceptionText = (TextView) findViewById(R.id.exception_tv);
		exceptionImage = (ImageView) findViewById(R.id.exception_show_img);
		noInternetLayout.setOnClickListener(noInternetClickListener);
		headerImage = (ImageView) headerView.findViewById(R.id.listHeaderImg);
		listView.setPageSize(pageSize);
		listView.setPageIndex(1);
		listView.setOnPageLoadListener(this);
		// Runs only after noInternetLayout, exceptionText and exceptionImage are looked up,
		// because it writes to all three.
		showContentView();
		currentDate = getCurrentDate();
		setupListView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.android.movecall.single.ringtone.load_play");
		intentFilter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
		intentFilter.addAction("com.zaltatro.android.movecall.single.check_network_state");
		intentFilter.addAction("com.zaltatro.android.movecall.single.setting_down_load_completion");
		// Registered after the adapter is created because onReceive reads adapter rows
		// immediately.
		registerReceiver(networkReceiver, intentFilter);


		// Runs after setupListView, so the banner or default drawable chosen here replaces the
		// load_banner placeholder set there. With a URL, headerImage stays visible until the
		// bitmap arrives and then hides as the bitmap becomes the slide header background.
		if (!TextUtils.isEmpty(headerUrl)) {
			ImageLoader.loadIntoTarget(headerUrl, new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
					headerImage.setVisibility(View.GONE);
					if (bitmap != null) {
						listView.setSlideHeaderBackground(bitmap);
					} else {
						listView.setSlideHeaderBackground(R.drawable.defalut_head);
					}
				}
			});

			headerImage.setVisibility(View.VISIBLE);
		} else {

			listView.setSlideHeaderBackground(R.drawable.defalut_head);

			// No banner URL: the header image is shrunk to full width (-1) by 50dp, and the
			// default drawable is used as the background.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, ToolUtils.dip2px(this, 50f));
			headerImage.setLayoutParams(params);
		}
		// Must come last because it fills the adapter and triggers the first network request.
		loadFromCache();
	}


	public void initViews() {

		setTitleText(chartName);
		setBackButtonVisible(Boolean.valueOf(true));
		setHelpButtonVisible(Boolean.valueOf(false));
	}

	/**
	 * 设置listview
	 */
	public void setupListView() {

		// Converted to pixels for the current density; at density 2 the title-bar threshold
		// becomes 20 + 80 = 100px.
		scrollOffsetSmall = ToolUtils.dip2px(this, 10f);
		minHeaderHeight = ToolUtils.dip2px(this, 50f);
		scrollOffsetLarge = ToolUtils.dip2px(this, 40f);
		listView.setSlideHeaderBackground(R.drawable.load_banner);
		listView.setSlideHeaderView(headerView);
		listView.setDefaultSlideHeaderViewHeight(ToolUtils.dip2px(this, 195f));
		listView.setHeaderDividersEnabled(false);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * 返回键监听
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// "is_start" defaults to true, so a plain back just finishes. When it was false, it is
			// reset to true and the main activity is opened before finishing.
			if (AppPreference.getInstance().getBoolean("is_start", true)) {
				finish();
			} else {
				AppPreference.getInstance().putBoolean("is_start", true);
				Intent intent = new Intent(PackRingtoneHomePageActivity.this, KGMainActivity.class);
				PackRingtoneHomePageActivity.this.startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * 从配置中读取保存的日期
	 */
	private Date getCurrentDate() {

		// Reuses the existing Date object when there is one, updating its time to the stored
		// recommend date instead of allocating a new one.
		long time = RingtonePrefs.getRecommendDate(this);
		if (currentDate == null) {
			currentDate = new Date(time);
		} else {
			currentDate.setTime(time);
		}
		return currentDate;
	}

	/**
	 * 监听滑动事件
	 */
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 告诉PullListView页面滑动状态改变
			listView.onScrollStateChanged(view, scrollState);
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			// 获得列表头部之后第一个条目的view对象
			View topView = view.getChildAt(listView.getHeaderViewsCount());

			if (topView != null) {

				int top = topView.getTop();
				// With a 100px threshold, a row top of 80 makes the bar opaque white with dark
				// text. A top of 120 while item 0 is still visible restores the translucent bar. A
				// top exactly at the threshold matches neither branch and keeps the current style.
				if (top < (scrollOffsetSmall + scrollOffsetLarge)) {
					setTitleBackgroundResource(R.color.white);
					setBackImageResource(R.drawable.ringtone_back);
					setTitleVisible(true);
					setTitleTextColor(R.color.title_color);
					setTitleTextColor(Color.parseColor("#586a65"));
					setShadowVisible(true);
				} else if (top > (scrollOffsetSmall + scrollOffsetLarge) && firstVisibleItem == 0) {
					setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
					setBackImageResource(R.drawable.back);
					setTitleVisible(true);
					setTitleTextColor(Color.WHITE);
					setShadowVisible(false);
				}
			}
		}
	};

	/**
	 * 显示无数据界面
	 */
	private void showEmptyView() {
		noInternetLayout.setVisibility(View.VISIBLE);
		exceptionImage.setBackgroundResource(R.drawable.default_no_data);
		exceptionText.setText("暂无数据");
		listView.setVisibility(View.GONE);
	}

	/**
	 * 显示列表界面
	 */
	private void showContentView() {

		noInternetLayout.setVisibility(View.GONE);
		// Resets the exception view to the network-error text and image, so showing the hidden
		// layout later via message 521 shows the network message.
		exceptionImage.setBackgroundResource(R.drawable.error_wifi);
		exceptionText.setText(KGRingApplication.getMyApplication().getApplication()
				.getResources().getString(R.string.no_network_default));
		listView.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示网络异常界面
	 */
	private void showNetworkErrorView() {

		noInternetLayout.setVisibility(View.VISIBLE);
		exceptionImage.setBackgroundResource(R.drawable.error_wifi);
		exceptionText.setText("网络异常，请点屏幕重试");
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		EventHelper.unregister(this);
		if (networkReceiver != null) {
			// Unregister errors are swallowed, and the receiver is nulled so a second destroy
			// skips it.
			try {
				unregisterReceiver(networkReceiver);
			} catch (Exception e) {

			}
			networkReceiver = null;
		}
	}

	@Override
	protected void updatePlaybackState() {

		// Hands the adapter and its current rows to the inherited updateLoadingState whenever
		// playback state changes.
		updateLoadingState(adapter, adapter.getRingtones());
	}

	@Override
	protected void handleUiMessage(Message msg) {

		super.handleUiMessage(msg);
		int id = msg.what;

		// Runs for every UI message, including the 515–518 error codes, so any worker reply closes
		// the loading dialog.
		dismissLoadingDialog();
		switch (id) {
			case 513: // 第一页数据返回
				List<PackRingtone> ringtones = (List<PackRingtone>) msg.obj;
				// A non-empty first page replaces all rows. An empty or null list keeps whatever
				// the cache load already showed.
				if (ringtones != null && ringtones.size() > 0) {
					adapter.clearRingtones();
					adapter.addRingtones(ringtones);
				}
				// With ten or fewer rows the list jumps back to the top, for example after the
				// first page replaces the cached rows.
				if (adapter.getCount() <= pageSize)
					listView.setSelection(0);
				// The empty view appears only when online with no rows; offline always shows the
				// error view, even when cached rows exist.
				if (ToolUtils.isNetworkAvailable(this)) {
					if (adapter.getCount() <= 0)
						showEmptyView();
					else
						showContentView();

				} else {
					showNetworkErrorView();
				}
				adapter.notifyDataSetChanged();
				listView.setProggressBarVisible(false);
				setTitleVisible(true);

				break;
			case 514: // 下一页数据返回
				List<PackRingtone> nextPageRingtones = (List<PackRingtone>) msg.obj;
				if (nextPageRingtones != null && nextPageRingtones.size() > 0) {
					// Next pages are appended; an empty result leaves the rows unchanged but still
					// re-evaluates the visible view below.
					adapter.addRingtones(nextPageRingtones);
				}
				listView.setProggressBarVisible(false);
				setTitleVisible(true);
				if (adapter.getCount() <= pageSize)
					listView.setSelection(0);
				adapter.notifyDataSetChanged();
				if (ToolUtils.isNetworkAvailable(this)) {
					if (adapter.getCount() <= 0)
						showEmptyView();
					else
						showContentView();
				} else {
					showNetworkErrorView();
				}

				break;
			// 515, 516 and 517 are posted from the worker's ConnectTimeoutException, IOException
			// and JSONException catches; each only changes the list footer text.
			case 515:
				listView.setProggressBarVisible("网络加载失败");
				break;
			case 516:
				listView.setProggressBarVisible("程序异常");
				break;
			case 517:
				listView.setProggressBarVisible("数据解析异常");
				break;
			case 518:
				listView.setProggressBarVisible("暂无更多");
				break;
			case 521:
				// Shows the exception layout without hiding the list or changing its text.
				noInternetLayout.setVisibility(View.VISIBLE);
				break;
		}

	}


	private void saveRingtonesToDb(List<PackRingtone> ringtones, int category) {

		// A null list is a no-op; otherwise each row is saved under the given category.
		if (ringtones != null) {
			for (PackRingtone rt : ringtones) {
				RingtoneDao.savePackRingtone(this, rt, category);
			}
		}
	}

	/**
	 * 处理线程消息
	 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		PackRingtoneResponse response = null;
		// Reset before each request, so a failed request (null response) ends with hasNextPage
		// false.
		hasNextPage = true;

		switch (msg.what) {
			case 257: // 请求第一页
				pageIndex = 1;
				if (!ToolUtils.isNetworkAvailable(this)) {
					response = new PackRingtoneResponse();
					// Offline: the first page comes only from the database; an empty cache also
					// posts 521.
					response.setRingtoneList(RingtoneDao.listPackRingtonesPage(this, pageIndex - 1, pageSize, categoryId));
					if (response.getRingtoneList() == null || response.getRingtoneList().size() == 0) {
						postEmptyToUi(521);
					}
				} else {
					try {
						response = new PackRingtoneApi().fetchPackRingtones(this, pageIndex, pageSize, categoryId);
						// A response with a positive total replaces this category's cache and then
						// re-reads page one from the database, so the UI shows stored rows. A zero
						// total passes the API list through unchanged.
						if (response != null && response.getTotal() > 0) {
							RingtoneDao.deletePackRingtonesByCt(this, categoryId);
							saveRingtonesToDb(response.getRingtoneList(), categoryId);
							response.setRingtoneList(RingtoneDao.listPackRingtonesPage(this, pageIndex - 1, pageSize, categoryId));
						}
					} catch (ConnectTimeoutException e) {
						postEmptyToUi(515);
					} catch (IOException e) {
						postEmptyToUi(516);
					} catch (JSONException e) {
						postEmptyToUi(517);
					}
				}
				// The literal string "null" is treated like an empty next-page value, meaning no
				// more pages.
				if (response != null && !TextUtils.isEmpty(response.getNextpage()) && !response.getNextpage().equals("null")) {
					hasNextPage = true;
				} else {
					hasNextPage = false;
				}

				// After an exception the response is null, so only the error code reaches the UI
				// and no 513 follows.
				if (response != null) {
					super.postToUi(uiHandler.obtainMessage(513, response.getRingtoneList()));
				}
				break;
			case 258: // 请求下一页
				if (!ToolUtils.isNetworkAvailable(this)) {
					response = new PackRingtoneResponse();
					response.setRingtoneList(RingtoneDao.listPackRingtonesPage(this, pageIndex - 1, pageSize, categoryId));
					if (response.getRingtoneList() == null || response.getRingtoneList().size() == 0) {
						postEmptyToUi(521);
					}
				} else {
					try {
						response = new PackRingtoneApi().fetchPackRingtones(this, pageIndex, pageSize, categoryId);
						// Unlike page one, the cache is not cleared here; new rows are appended
						// and page pageIndex - 1 is read back. With 20 rows, pageIndex is 3 and
						// database page 2 is returned.
						if (response != null && response.getTotal() > 0) {
							saveRingtonesToDb(response.getRingtoneList(), categoryId);
							response.setRingtoneList(RingtoneDao.listPackRingtonesPage(this, pageIndex - 1, pageSize, categoryId));
						}
					} catch (ConnectTimeoutException e) {
						postEmptyToUi(515);
					} catch (IOException e) {
						postEmptyToUi(516);
					} catch (JSONException e) {
						postEmptyToUi(517);
					}
				}
				if (response != null && !TextUtils.isEmpty(response.getNextpage()) && !response.getNextpage().equals("null")) {
					hasNextPage = true;
				} else {
					hasNextPage = false;
				}
				if (response != null) {
					postToUi(uiHandler.obtainMessage(514, response.getRingtoneList()));
				}
				break;
		}

	}

	/**
	 * 加载历史内容
	 */
	public void loadFromCache() {

		// Shows cached rows immediately, then always asks the network for page one.
		List<PackRingtone> ringtones = RingtoneDao.listPackRingtonesPage(this, 0, pageSize, categoryId);
		if (ringtones != null && ringtones.size() > 0) {
			adapter.addRingtones(ringtones);
			listView.setSelection(0);
			adapter.notifyDataSetInvalidated();
		}
		requestFirstPage();
	}

	/**
	 * 请求第一页数据
	 */
	public void requestFirstPage() {
		showLoadingDialog(PackRingtoneHomePageActivity.this);
		postEmptyToWorker(257);
	}

	/**
	 * 请求下一页数据
	 */
	public void loadNextPage() {
		// Integer division: 20 rows give page 3, and 23 rows also give page 3.
		pageIndex = (adapter.getCount() / pageSize) + 1;
		listView.setPageIndex(pageIndex);
		postEmptyToWorker(258);
	}

	@Override
	public void onLoadPage(int count, int page) {
		if (ToolUtils.isNetworkAvailable(this)) {
			listView.setProggressBarVisible(true);
			// The page size comes from the list view's callback argument count, not from pageSize.
			pageIndex = (adapter.getCount() / count) + 1;
			listView.setPageIndex(pageIndex);
			postEmptyToWorker(258);
		} else {
			// Offline the page is not requested; only a toast is shown.
			ToolUtils.showToast(this, getResources().getString(R.string.ringtone_download_failed));
		}
	}

	@Override
	public boolean hasMore() {
		// True only when the row count is a whole multiple of pageSize and the server reported a
		// next page. For example, 20 rows can load more but 23 cannot; 0 rows also satisfies the
		// modulo check.
		return (adapter.getCount() % pageSize == 0 && hasNextPage);
	}


	@Override
	public void onItemClick(View v, Object bean) {
	}

	/**
	 * 设置没有网络时点击
	 */
	private View.OnClickListener noInternetClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Retry reloads page one, clearing and refilling this category's cache when the server
			// returns data.
			showLoadingDialog(PackRingtoneHomePageActivity.this);
			showContentView();
			postEmptyToWorker(257);
		}
	};

	/**
	 * 广播接收
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			List<PackRingtone> ringtoneList = adapter.getRingtones();

			if (null != intentAction && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {

				if (checkNetwork(context)) {

					// Reconnecting with an empty list loads through loadNextPage. With 0 rows that
					// computes page 1, sent as 258, so the cache is appended to, not cleared.
					if (adapter.getCount() <= 0) {
						showContentView();
						showLoadingDialog(PackRingtoneHomePageActivity.this);
						loadNextPage();
					}
				}

			}
			if (null != intentAction && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {

				// The updated Ringtone arrives serialized under the down_state key; a missing
				// value skips the update.
				Ringtone ringtone = (Ringtone) intent.getExtras().getSerializable("com.zaltatro.android.ringtone.down_state");
				if (null != ringtone) {

					for (PackRingtone pr : ringtoneList) {
						// Stops at the first pack row whose phone ringtone has the same id and
						// copies its setting state onto that row. Setting state 6 also shows the
						// music_cache_failed toast.
						if (pr.getPhoneRingtone() != null && ringtone.getId().equals(pr.getPhoneRingtone().getId())) {
							pr.getPhoneRingtone().setmSettingState(ringtone.getmSettingState());

							if (ringtone.getmSettingState() == 6) {
								ToolUtils.showToast(PackRingtoneHomePageActivity.this, getString(R.string.music_cache_failed));
							}

							break;
						}
					}
					adapter.notifyDataSetChanged();

					return;
				}
			}
		}
	};

	/**
	 * 显示loading框
	 */
	private void showLoadingDialog(Context context) {
		// Created once and reused; it is not shown while the activity is finishing.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		try {
			if (!loadingDialog.isShowing()) {
				if (this == null || isFinishing()) {
					return;
				}
				loadingDialog.show();
			}

		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏loading框
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			// Dismissed only when showing, so repeated UI messages can call this freely.
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventData event) {

		// Only event value 20 is handled; it asks the adapter to refresh user info. Registration
		// happens in initView and is undone in onDestroy.
		switch (event.value) {
			case 20:
				adapter.refreshUserInfo();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Redraws rows after a configuration change; the null check covers a change arriving
		// before initView has created the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
