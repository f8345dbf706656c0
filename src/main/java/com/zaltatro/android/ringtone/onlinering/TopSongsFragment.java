/*
 * Shows a paged list of ringtones for one category, whose id is sent to the server as `ctid`, and
 * lets the user order one as a colour ring. Loading is split between threads. `onWorkerMessage`
 * fetches a page in the background and posts the list to `onMessage` on the UI side: 259 leads to
 * 513, which replaces the rows, and 258 leads to 514, which appends them. Download broadcasts and
 * `EventHelper` events update rows that are already loaded. `onCreateView` must run before
 * `onActivityCreated`, because `initPageViews` reads `rootView` and must create the views before
 * the adapter is attached.
 */
package com.zaltatro.android.ringtone.onlinering;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneRepository;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.AllSongsSearchResponse;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.search.SearchRingtoneAdapter;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.LoadingLayout;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Acts as its own page-load listener and item callback, and forwards scroll events to the adapter.
 */
public class TopSongsFragment extends ShowLoadingTitleBarFragment implements
		AbsListView.OnScrollListener, ItemClickCallback, ListPageView.OnPageLoadListener {
	private FragmentActivity activity;
	private ListPageView pageListView;
	public SearchRingtoneAdapter adapter;
	private LoadingLayout loadingLayout;
	private View titleView;
	View rootView;

	/**
	 * The adapter is built on this same list instance, so messages 513 and 514 change its contents
	 * in place instead of replacing it.
	 */
	List<Ringtone> ringtones;
	List<Ringtone> tempRingtones;

	private RingCentFragment ringCentFragment;

	/**
	 * Stops the application-level receiver being registered twice, or unregistered when it was
	 * never registered.
	 */
	private boolean receiverRegistered;

	private ContextRequests tabFragment;

	/**
	 * Holds the next-page URL from the last response. The worker thread writes it and
	 * `hasMorePages` reads it. An empty value or the literal text "null" means there are no more
	 * pages.
	 */
	private String nextPage;
	private int pageIndex = 1;
	private int pageState = 0;
	private int pageSize = 10;

	/**
	 * Sent as the `ctid` query value. It stays 0 when no arguments were set.
	 */
	int songId = 0;

	/**
	 * Stores the id under "song_id". `readArguments` reads it back in `onCreate`.
	 */
	public static TopSongsFragment newInstance(int songId) {
		TopSongsFragment fragment = new TopSongsFragment();
		Bundle b = new Bundle();
		b.putInt("song_id", songId);
		fragment.setArguments(b);
		return fragment;
	}

	private void readArguments() {
		Bundle b = getArguments();
		if (b != null) {
			songId = b.getInt("song_id");
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}



    /**
     * Registers for events, sets up the views, attaches the adapter to the shared `ringtones` list
     * and starts the first load. The adapter gets `ringCentFragment` here, so
     * `setRingCentFragment` has to be called before this point for the adapter to receive it.
     */
    @SuppressLint("HandlerLeak")
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        EventHelper.register(this);
		activity = getActivity();
		tabFragment = (ContextRequests) getHttpManager().createRequest(2);
		// initPageViews must run before the adapter is attached, since it creates pageListView and
		// loadingLayout.
		if (isAdded()) {
			initPageViews(rootView);
		}
		// The next button is shown only when make-music mode is 0. The same mode is passed to the
		// adapter as its download mode.
		switch (KGRingCenterActivity.getMakeMusicOne()) {
			case 0:
				nextButton.setVisibility(View.VISIBLE);
				break;
			default:
				nextButton.setVisibility(View.GONE);
				break;
		}
		ringtones = new ArrayList<>();
		tempRingtones = new ArrayList<>();
		adapter = new SearchRingtoneAdapter(activity, "", true, ringtones);
		pageListView.setAdapter(adapter);
		adapter.setHandler(uiHandler);
		adapter.setCallback(this);
		adapter.setHost(this);
		adapter.setRingCentFragment(ringCentFragment);
		adapter.setDownloadMode(KGRingCenterActivity.getMakeMusicOne());
		loadFirstPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_song_for_make, null);
		setLoadingMode(2);
		return rootView;

	}

	public TextView nextButton;


	/**
	 * 初始化 View
	 */
	private void initPageViews(View v) {
		loadingLayout = (LoadingLayout) v.findViewById(R.id.loading_view);
		titleView = v.findViewById(R.id.title);
		pageListView = (ListPageView) v.findViewById(R.id.common_listView);
		nextButton = (TextView) v.findViewById(R.id.tv_next);
		pageListView.setOnPageLoadListener(this);
		pageListView.setPageIndex(1);
		pageListView.setPageSize(pageSize);
		titleView.setVisibility(View.VISIBLE);

		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.zaltatro.android.movecall.single.check_network_state");
			mFilter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
			mFilter
					.addAction("com.zaltatro.android.movecall.single.setting_down_load_completion");
			if (!receiverRegistered) {
				KGRingApplication.getMyApplication().getApplication().registerReceiver(receiver, mFilter);
				receiverRegistered = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		loadingLayout.setOnTipClickListener(new LoadingLayout.OnTipClickListener() {

			@Override
			public void onTipClick(View v) {
				// Tapping the tip sets status 3 again and reloads from the first page.
				loadingLayout.setStatus(3);
				loadFirstPage();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to the parent fragment's next button. Nothing happens if no parent
				// fragment was set.
				if (ringCentFragment != null) {
					ringCentFragment.nextButton.performClick();
				}
			}
		});




	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseResources();
	}

	/**
	 * 主要释放receiver
	 */
	private void releaseResources() {
		// The receiver is kept after unregistering, so a later rebuild of the view registers it
		// again.
		if (receiver != null && receiverRegistered) {
			try {
                KGRingApplication.getMyApplication().getApplication().unregisterReceiver(receiver);
                receiverRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(ringCentFragment!=null) {
			ringCentFragment.mergeTopSongs();
		}
		EventHelper.unregister(this);
	}

	@Override
	protected void onPageShow() {
		if (adapter != null) {
			adapter.refreshFromPlayer();
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		// First page: a non-empty list replaces all rows, and a null or empty list shows the empty
		// text with status 1. Either way the title is set and pushed on `PathStack`, and
		// `onDestroy` pops it.
		case 513:
			List<Ringtone> list = (List<Ringtone>) msg.obj;
			if (list != null && list.size() > 0) {
				ringtones.clear();
				ringtones.addAll(list);
				loadingLayout.setStatus(0);
				adapter.refreshFromPlayer();
			} else {
				loadingLayout.setEmptyText("暂无数据");
				loadingLayout.setStatus(1);
			}
			setTitle(title);
			PathStack.getInstance().push(title);
			break;
		// Later page: new rows are appended, and the player data gets both the whole list and the
		// new chunk. A null list, which 258 sends when nothing was fetched, only hides the footer
		// progress.
		case 514:
			list = (List<Ringtone>) msg.obj;
			if (list != null && list.size() > 0) {
				ringtones.addAll(list);
				RingPlayDataManager.getInstance().setAppendList(ringtones, list);
			}
			pageListView.setProggressBarVisible(false);
			// 如果是第一次加载数据则把listview滚动到顶部
			if (adapter.getCount() <= pageSize) {
				pageListView.setSelection(0);
			}
			adapter.refreshFromPlayer();

			// When the network is down a toast is shown. Otherwise the content state (0) is shown,
			// but only if there are rows.
			if (!ToolUtils.isNetworkAvailable(activity)) {
				ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
			} else {
				if (adapter.getCount() > 0) {
					loadingLayout.setStatus(0);
				}
			}
			break;
		case 515:
			ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
			break;
		// Errors 516 and 517 and the end-of-list case 518 show their text in the list footer
		// instead of the loading layout.
		case 516:
			pageListView.setProggressBarVisible("程序异常");
			break;
		case 517:
			pageListView.setProggressBarVisible("数据解析异常");
			break;
		case 518:
			pageListView.setProggressBarVisible("暂无更多");
			break;
		// A full-screen error with status 2. Tapping it calls `loadFirstPage` through the tip
		// listener.
		case 11:
			loadingLayout.setErrorText("网络异常，请点屏幕重试");
			loadingLayout.setStatus(2);
			break;
		}
	}

	/**
	 * Written on the worker thread in case 259 and read on the UI thread in case 513.
	 */
	String title;

	@Override
	protected void onWorkerMessage(Message msg) {
		AllSongsSearchResponse response = null;
		switch (msg.what) {
		case 259:
			// For example, `songId` 42 with page 1 and size 10 builds `?ctid=42&t=<sim
			// slot>&p=1&pn=10`.
			pageIndex = 1;
			try {
				// When offline nothing is fetched, `response` stays null and message 11 is sent.
				if (ToolUtils.isNetworkAvailable(activity)) {
					String sim_type = ImsiUtils.getSimSlotParam(KGRingApplication.getMyApplication().getApplication());
					String url = RingUrls.ringCtgDetails + "?ctid=" +
							songId + "&t=" + sim_type + "&p=" + pageIndex
							+ "&pn=" + pageSize;

					RingtoneRepository repository = new RingtoneRepository();
					response = repository.fetchSongList(url);
					// Saved for case 258 and for `hasMorePages`.
					nextPage = response.getNextpage();
					// Download flags are fixed here on the worker thread, so the rows already
					// carry them when they reach the UI.
					checkDownloadState(response);
				}
			} catch (ConnectTimeoutException e) {
				sendEmptyMessage(515);
			} catch (IOException e) {
				sendEmptyMessage(516);
			} catch (JSONException e) {
				sendEmptyMessage(517);
			}
			if (response != null) {
				// The title is assigned before this message is queued, so the UI handler reads
				// this page's title when it handles 513.
				try {
					if (!TextUtils.isEmpty(response.getName()))
						title = response.getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendMessage(uiHandler.obtainMessage(513, response.getRingtoneList()));
			} else {
				sendEmptyMessage(11);
			}
			break;
		case 258:
			try {
				// The next-page URL is used exactly as the server sent it. If there is no network
				// or no next page, nothing is fetched, and an empty 514 is sent to hide the
				// footer.
				if (ToolUtils.isNetworkAvailable(activity) && !TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
					RingtoneRepository repository = new RingtoneRepository();
					response = repository.fetchSongList(nextPage);
					nextPage = response.getNextpage();
					checkDownloadState(response);
				}
			} catch (ConnectTimeoutException e) {
				sendEmptyMessage(515);
				break;
			} catch (IOException e) {
				sendEmptyMessage(516);
				break;
			} catch (JSONException e) {
				sendEmptyMessage(517);
				break;
			}
			if (response != null) {
				Message message = uiHandler.obtainMessage(514,
						response.getRingtoneList());
				uiHandler.sendMessage(message);
			} else {
				sendEmptyMessage(514);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * For each ringtone that `RingtoneDao` reports as status 1, this checks the file on disk. If
	 * the path is empty or the file is missing, the ringtone gets status 490, `isdown` false, and
	 * its database record is deleted. Otherwise `isdown` is set to true. Ringtones with any other
	 * status are left unchanged.
	 */
	private void checkDownloadState(AllSongsSearchResponse response) {
		if (response != null && response.getRingtoneList() != null) {
			List<Ringtone> tempList = response.getRingtoneList();
			for (int i = 0; i < tempList.size(); i++) {
				Ringtone ringtone = tempList.get(i);
				int status = RingtoneDao.getDownloadStatus(ringtone);
				if (status == 1) {
					ringtone.setStatus(ringtone.getStatus());
					ringtone.setDownloadId(ringtone.downloadId);
					/* 如果路径为空或者文件不存在则删除下载数据库的该记录并改状态 */
					String path = ringtone.getFilePath();
					if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
						ringtone.setStatus(490);
						// 设置播放按钮状态为false
						ringtone.setIsdown(false);
						RingtoneDao.deleteRingtoneFile(ringtone);
					} else {
						ringtone.setIsdown(true);
					}
				}
			}
		}
	}

	/**
	 * Needs `loadingLayout`, so it only works after `initPageViews`.
	 */
	public void loadFirstPage() {
		loadingLayout.setStatus(3);
		sendEmptyWorkerMessage(259);
	}

	/**
	 * For example, 20 loaded rows with a page size of 10 gives page 3. The index only updates the
	 * list view, because the request itself uses `nextPage`.
	 */
	public void loadNextPage() {
		pageIndex = adapter.getCount() / pageSize + 1;
		pageListView.setPageIndex(pageIndex);
		sendEmptyWorkerMessage(258);
	}

	@Override
	public void onPageLoad(int pageSize, int pageIndex) {
		if (ToolUtils.isNetworkAvailable(activity)) {
			pageListView.setProggressBarVisible(true);
			this.pageIndex = adapter.getCount() / pageSize + 1;
			pageListView.setPageIndex(this.pageIndex);
			sendEmptyWorkerMessage(258);
		} else {
			ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
		}
	}

	@Override
	public boolean hasMorePages() {
		return !TextUtils.isEmpty(nextPage) && !nextPage.equals("null");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.onScrollStateChanged(view, scrollState);
	}

	/**
	 * Handles only the `load_down` action, which carries the changed ringtone as a serialized
	 * extra. Setting state 4 updates progress. State 6 updates progress with status 6. State 1
	 * shows a success toast and marks status 1 at 100. State 7 updates the status. Any other state
	 * is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null
					&& intent.getAction().equals(
							"com.zaltatro.android.movecall.single.check_network_state")) {
			}
			if (action != null
					&& intent.getAction().equals(
							"com.zaltatro.android.movecall.single.ringtone.load_down")) {
				/* 设置对应的下载状态 */
				Ringtone ringtone = (Ringtone) intent.getExtras()
						.getSerializable("com.zaltatro.android.ringtone.down_state");
				if (ringtone != null) {
					ringtone.setmSettingState(ringtone.getmSettingState());
					Logger.logDebugTagged("SearchAllSongFragment",
							"ringtone id  " + ringtone.getId() + "   progress  "
									+ ringtone.getProgress() + "   status  "
									+ ringtone.getStatus());
					if (ringtone.getmSettingState() == 4) {
						updateDownloadProgress(ringtone.getId(),
								4,
								ringtone.getProgress());
					} else if (ringtone.getmSettingState() == 6) {
						ringtone.setStatus(6);
						updateDownloadProgress(ringtone.getId(),
								6,
								ringtone.getProgress());
					} else if (ringtone.getmSettingState() == 1) {

						ToolUtils.showToast(activity, "下载成功");

						ringtone.setStatus(1);
						updateDownloadStatus(ringtone.getId(),
								1, 100);

						StatisticsUtil.onEvent(getContext(), "V390_makering_search_download_success");
						Logger.logDebugTagged("rdev",
								"下载成功 " + ringtone.getId() + "   progress  "
										+ ringtone.getProgress() + "   status  "
										+ ringtone.getStatus());
					} else if (ringtone.getmSettingState() == 7) {
						updateDownloadStatus(ringtone.getId(),
								7,
								ringtone.getProgress());

					}
				}
			}
		}
	};

	@Override
	public void onResume(){
		super.onResume();
		// Paired with `onPageEnd` in `onPause`, under the same page name.
		StatisticsUtil.onPageStart(getContext(), "RingtoneListFragment");
	}

	@Override
	protected void onPageRefresh() {
		super.onPageRefresh();
		if (adapter != null) {
			adapter.refreshFromPlayer();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		StatisticsUtil.onPageEnd(getContext(), "RingtoneListFragment");
	}

	@Override
	public void onItemClick(View v, Object tag) {
		switch (v.getId()) {
		case R.id.rb_ringback_music_ll:
			boolean isNetConnected = ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
			if (!isNetConnected) {
				showToastById(R.string.ringtone_download_failed);
				return;
			}
			StatisticsUtil.onEventWithValue(activity,
					"V341_ringlist_colorring_click",
					"搜索");
			Ringtone ringtone = (Ringtone) tag;
			Intent intent = new Intent(
					activity, OrderColorRingtone.class);
			intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ringtone));

			int color_type = 0;
			intent.putExtra("color_type", color_type);

			AppPreference appPreference = AppPreference.getInstance();
			boolean Initialize = appPreference.getBoolean("Initialize", false);
			boolean Member = appPreference.getBoolean("Member", false);
			boolean Monthly = appPreference.getBoolean("Monthly", false);
			int Discont = appPreference.getInt("Discont", 1);
			intent.putExtra("Initialize", Initialize);
			intent.putExtra("Member", Member);
			intent.putExtra("Monthly", Monthly);
			intent.putExtra("Discont", Discont);


			PageNavigator.openOrderRingtone(ringtone.getId(), activity, false, intent);
			EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
			break;
		}
	}

	/**
	 * Event 20 refreshes the adapter's user info. Event 89 reloads from the first page, but only
	 * if rows have already been loaded.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        switch (eventData.value) {
            case 20:
                adapter.ensureUserInfo();
                break;
            case 89:
                if (ringtones != null && ringtones.size() > 0) {
                    loadFirstPage();
                }
                break;
        }

    }


	/**
	 * Finds every row with a matching id by a linear scan, sets its status and progress, and
	 * clears its `downloadId`. It then redraws the row if it is on screen. The child index is `i -
	 * firstVisible + headerCount`: for example, row 7 with 5 as the first visible row and 1 header
	 * gives child 3. Rows above the screen are skipped by the check, and rows below it give a null
	 * child.
	 */
	public void updateDownloadProgress(String ringId, int status, int progress) {
		Logger.logDebugTagged("rdev",
				"ringId " + ringId + "  status " + status + " progress "
						+ progress);
		for (int i = 0; i < ringtones.size(); i++) {

			Ringtone ringtone = ringtones.get(i);
			if (ringtone.getId().equals(ringId)) {
				ringtone.setStatus(status);
				ringtone.progress = progress;
				ringtone.downloadId = 0L;
				int position = pageListView.getFirstVisiblePosition();// 首个可显示的position
				int headerCount = pageListView.getHeaderViewsCount();// headerview数量
				// 转为实际的position
				if (i - position >= 0) {// 然后就是做数据的更新了。
					// 得到要更新的item的view
					View view = pageListView.getChildAt(i - position + headerCount);
					// 调用holder更新界面

					if (view != null) {
						SearchRingtoneAdapter.ViewHolder holder = (SearchRingtoneAdapter.ViewHolder) view.getTag();
						if(holder!=null){
							holder.updateProgress(status, progress, holder.downloadButton);
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same row-to-child mapping as `updateDownloadProgress` but does not redraw progress.
	 * In mode 0 it clicks the row's download button when the adapter has a current ringtone and
	 * this row's status is 1. In other modes it checks the adapter's current ringtone status
	 * instead.
	 */
	public void updateDownloadStatus(String ringId, int status, int progress) {
		Logger.logDebugTagged("rdev", "ringId " + ringId + "  status " + status);
		for (int i = 0; i < ringtones.size(); i++) {

			Ringtone ringtone = ringtones.get(i);
			if (ringtone.getId().equals(ringId)) {
				ringtone.setStatus(status);
				ringtone.progress = progress;
				int position = pageListView.getFirstVisiblePosition();// 首个可显示的position
				int headerCount = pageListView.getHeaderViewsCount();// headerview数量
				// 转为实际的position
				if (i - position >= 0) {// 然后就是做数据的更新了。
					// 得到要更新的item的view
					View view = pageListView.getChildAt(i - position
							+ headerCount);

					if (view != null) {
						SearchRingtoneAdapter.ViewHolder holder = (SearchRingtoneAdapter.ViewHolder) view
								.getTag();
						switch (KGRingCenterActivity.getMakeMusicOne()) {
							case 0:
								if (adapter.currentRingtone != null
										&& 1 == ringtone.mStatus) {
									holder.downloadButton.getSkinStateButton().performClick();
								}
								break;
							default:
								if (adapter.currentRingtone != null
										&& 1 == adapter.currentRingtone.mStatus) {
									holder.downloadButton.getSkinStateButton().performClick();
								}
								break;
						}
					}
				}
			}

		}
	}


	/**
	 * Also used by the next button and by `releaseResources`, which both skip the parent fragment
	 * when it is null.
	 */
	public void setRingCentFragment(RingCentFragment ringCentFragment) {
		this.ringCentFragment = ringCentFragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PathStack.getInstance().pop();
	}
}
