/*
 * Shows paged search results for one keyword and keeps each row's download state current. The
 * keyword comes from the fragment arguments. onActivityCreated builds the list and adapter, then
 * asks the worker thread for the first page. Worker messages 257 (first page) and 258 (next page)
 * fetch results through RingtoneRepository, check which songs are already downloaded, and post
 * 513, 514 or an error code to the UI handler. onMessage then applies that result to the shared
 * ringtones list. Separately, a broadcast receiver and event-bus events push download progress,
 * keyword changes and refreshes into the same list.
 */
package com.zaltatro.android.ringtone.search;

import android.annotation.SuppressLint;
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

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneRepository;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.AllSongsSearchResponse;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.LoadingLayout;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchAllSongsFragment extends ShowLoadingTitleBarFragment implements
		AbsListView.OnScrollListener, ItemClickCallback, ListPageView.OnPageLoadListener {

	/**
	 * Set in onActivityCreated before initResultViews runs. initResultViews needs it to register
	 * the receiver, and the worker thread also uses it for network checks.
	 */
	private FragmentActivity activity;
	View rootView;
	private LoadingLayout loadingLayout;
	/**
	 * The same instance is handed to the adapter, so the adapter sees it change. It is replaced on
	 * 513, appended to on 514, and searched by id in the two update methods.
	 */
	List<Ringtone> ringtones;
	private ListPageView listView;
	private SearchRingtoneAdapter adapter;
	/**
	 * Reset to null at the start of every worker message. A fetch that fails before assignment
	 * therefore leaves it null.
	 */
	private AllSongsSearchResponse response = null;
	/**
	 * The first page always sends 0 as page_id. Later values are derived from the adapter count:
	 * with 20 rows and a page size of 10, the value becomes 20/10+1 = 3.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private boolean hasMore = true;
	private String searchText = null;
	/**
	 * A full URL taken from the last response, which message 258 requests as-is. An empty value or
	 * the literal text "null" means there is no next page.
	 */
	private String nextPage;

	/**
	 * Stops initResultViews from registering the receiver twice. onDestroyView clears it.
	 */
	private boolean receiverRegistered;
	/**
	 * Stores the keyword under the same key that readArguments looks up in onCreate.
	 */
	public static SearchAllSongsFragment newInstance(String searchText) {
		SearchAllSongsFragment fragment = new SearchAllSongsFragment();
		Bundle args = new Bundle();
		args.putString("allsongs_list_searchText", searchText);
		fragment.setArguments(args);
		return fragment;
	}

	//读取参数
	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			searchText = args.getString("allsongs_list_searchText");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventHelper.register(this);
		activity = getActivity();
		if(isAdded()){
			initResultViews(rootView);
		}
		// Created after initResultViews, so listView must already be assigned. refresh() at the
		// end needs loadingLayout from the same call.
		ringtones = new ArrayList<Ringtone>();
		adapter = new SearchRingtoneAdapter(activity, searchText, true, ringtones);
		listView.setAdapter(adapter);
		adapter.setHandler(uiHandler);
		adapter.setCallback(this);
		adapter.setHost(this);
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_result, null);
		setLoadingMode(2);
		return rootView;
	}

	private void initResultViews(View view) {
		loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_view);
		listView = (ListPageView) view.findViewById(R.id.common_listView);
		listView.setOnPageLoadListener(this);
		// The list view's own page index starts at 1. loadNextPage and onPageLoad overwrite it.
		listView.setPageIndex(1);
		listView.setPageSize(pageSize);

		IntentFilter filter = new IntentFilter();
		// Three actions are registered, but only the load_down action changes state in the
		// receiver.
		filter.addAction("com.zaltatro.android.movecall.single.check_network_state");
		filter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
		filter.addAction("com.zaltatro.android.movecall.single.setting_down_load_completion");

		if (!receiverRegistered) {
			activity.registerReceiver(downloadReceiver, filter);
			receiverRegistered = true;
		}

		// Retrying switches to loading status 3, the same status refresh uses, and resends 257 to
		// reload the first page.
		loadingLayout.setOnTipClickListener(new LoadingLayout.OnTipClickListener() {
			//重试
			@Override
			public void onTipClick(View currentView) {
				loadingLayout.setStatus(3);
				sendEmptyWorkerMessage(257);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregister failures are swallowed. The flag is cleared either way, so the receiver can
		// be registered again when the view is recreated.
		if (downloadReceiver != null && receiverRegistered) {
			try {
				activity.unregisterReceiver(downloadReceiver);
				receiverRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			receiverRegistered = false;
		}

		EventHelper.unregister(this);
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {
			}

			if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
				// The extras carry a serialized ringtone. Its setting state picks the branch: 4
				// and 6 update the progress in place, 1 shows a toast and rebinds the row at 100,
				// and 7 rebinds the row with the reported progress.
				Ringtone ringtone = ((Ringtone) intent.getExtras().getSerializable("com.zaltatro.android.ringtone.down_state"));
				if (ringtone != null) {
					ringtone.setmSettingState(ringtone.getmSettingState());
					Logger.logDebugTagged("SearchAllSongFragment","ringtone id  " + ringtone.getId() + "   progress  " + ringtone.getProgress() + "   status  " + ringtone.getStatus());

					if (ringtone.getmSettingState() == 4) {
						updateDownloadProgress(ringtone.getId(), 4, ringtone.getProgress());
					} else if (ringtone.getmSettingState() == 6) {
						ringtone.setStatus(6);
						updateDownloadProgress(ringtone.getId(), 6, ringtone.getProgress());

					} else if (ringtone.getmSettingState() == 1) {
						ToolUtils.showToast(activity, "下载成功");
						ringtone.setStatus(1);
						updateDownloadStatus(ringtone.getId(), 1, 100);

						// Records the search download success event only for setting state 1.
						StatisticsUtil.onEvent(getContext(),"V390_makering_search_download_success");

						Logger.logDebugTagged("hzd","下载成功 " + ringtone.getId() + "   progress  " + ringtone.getProgress() + "   status  " + ringtone.getStatus());
					} else if (ringtone.getmSettingState() == 7) {
						updateDownloadStatus(ringtone.getId(), 7, ringtone.getProgress());
					}

				}
			}
		}
	};

	@Override
	protected void onPlaybackUpdated() {
		if (adapter != null) adapter.refreshFromPlayer();
	}

	@Override
	protected void onMessage(Message msg) {
		// Runs on the UI handler and handles the codes that onWorkerMessage posts.
		super.onMessage(msg);
		switch (msg.what) {
			// Posted when the first-page response is null, either because there was no network or
			// because the fetch threw before the response was assigned.
			case 11:
				loadingLayout.setErrorText("网络异常，请点屏幕重试");
				loadingLayout.setStatus(2);
				break;
			case 517:
				listView.setProggressBarVisible("数据异常");
				break;
			case 516:
				listView.setProggressBarVisible("程序异常");
				break;
			case 518:
				listView.setProggressBarVisible("暂无更多");
				break;
			// A non-empty first page replaces the list contents. An empty page shows the
			// empty-result text when a keyword is set; otherwise the message goes to the list
			// footer.
			case 513:
				List<Ringtone> ringtones = (List<Ringtone>) msg.obj;
				if (ringtones != null && ringtones.size() > 0) {
					this.ringtones.clear();
					this.ringtones.addAll(ringtones);
					loadingLayout.setStatus(0);
					adapter.refreshFromPlayer();
					//有内容展示提示
					if (getView() != null)
						getView().findViewById(R.id.search_content_tip).setVisibility(View.VISIBLE);
				} else {
					if (searchText != null) {
						loadingLayout.setEmptyText("没有找到相关铃声，换个关键词试试吧");
						loadingLayout.setStatus(1);
					} else {
						listView.setProggressBarVisible("获取数据失败");
					}
				}
				break;
			case 515:
				ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
				break;
			// Appends a page and passes both the full list and the new rows to
			// RingPlayDataManager. It may arrive with no obj when there is no next page, and then
			// it only hides the footer progress bar.
			case 514:
				List<Ringtone> ringtonesAppend = (List<Ringtone>) msg.obj;
				if (ringtonesAppend != null && ringtonesAppend.size() > 0) {
					this.ringtones.addAll(ringtonesAppend);
					RingPlayDataManager.getInstance().setAppendList(this.ringtones, ringtonesAppend);
				}
				listView.setProggressBarVisible(false);
				// Jumps back to the top while the adapter holds at most one page; for example, 10
				// rows with a page size of 10 still jumps.
				if (adapter.getCount() <= pageSize) {
					listView.setSelection(0);
				}
				adapter.refreshFromPlayer();
				//非连网状态
				if (!ToolUtils.isNetworkAvailable(activity)) {
					ToolUtils.showToast(activity, activity
							.getResources().getString(R.string.ringtone_download_failed));
				} else {
					if (adapter.getCount() > 0) {
						loadingLayout.setStatus(0);
					}
				}
				break;
		}
	}

	@Override
	protected void onWorkerMessage(Message msg) {
		// Both values are reset on every worker message before the case runs, so each branch
		// recomputes them.
		hasMore = true;
		response = null;
		switch (msg.what) {
			case 257:
				pageIndex = 0;
				try {
					if (ToolUtils.isNetworkAvailable(activity)) {
						ImsiUtils.getSimSlotIndexWithPref(activity);
						String url = RingUrls.getPrefs().getAllSongsSearchUrl() + "?key=" + URLEncoder.encode(searchText) + "&page_id=" + pageIndex + "&page_size=" + pageSize;

						Logger.logDebugTagged("mytest", "彩铃搜索-->" + url);
						RingtoneRepository repository = new RingtoneRepository();
						response = repository.searchAllSongs(url);
						nextPage = response.getNextpage();
						markDownloadedRingtones(response);
					}
				} catch (ConnectTimeoutException e) {
					// Errors map to codes: a timeout sends 515 (toast), IOException sends 516, and
					// anything else sends 517. If the response was never assigned, 11 is also
					// posted below.
					sendEmptyMessage(515);
				} catch (IOException e) {
					sendEmptyMessage(516);
				} catch (Exception e) {
					sendEmptyMessage(517);
				}
				// With a page size of 10, a total of 10 gives true, a total of 7 gives false, and
				// a null response or total of 0 or less gives true.
				if (response != null && response.getTotal() == pageSize) {
					hasMore = true;
				}else if(response !=null && response.getTotal() > 0){
					hasMore = false;
				}else{
					hasMore = true;
				}


				if (response != null) {
					// Posts 513 even when the exception came after the response was assigned, so
					// partial results still reach the UI.
					sendMessage(uiHandler.obtainMessage(513, response.getRingtoneList()));
				} else {
					sendEmptyMessage(11);
				}
				break;
			case 258:
				try {
					if (ToolUtils.isNetworkAvailable(activity)) {
						//满页时
						if (!TextUtils.isEmpty(nextPage) && !(nextPage.equals("null"))) {
							Logger.logDebugTagged("9999", nextPage);
							RingtoneRepository repository = new RingtoneRepository();
							response = repository.searchAllSongs(nextPage);
							nextPage = response.getNextpage();
							markDownloadedRingtones(response);

						} else {
							response = null;
						}
					}
					// The response is null here when there is no network or no next page. The UI
					// then receives a bare 514.
					if (response != null) {
						Message message = uiHandler.obtainMessage(514, response.getRingtoneList());
						uiHandler.sendMessage(message);
					} else {
						sendEmptyMessage(514);
					}
				} catch (ConnectTimeoutException e) {
					sendEmptyMessage(515);
				} catch (IOException e) {
					sendEmptyMessage(516);
				} catch (Exception e) {
					sendEmptyMessage(517);
				}

				// For next pages, hasMore depends only on nextPage. Returning here or falling
				// through to the break has the same effect.
				if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
					hasMore = true;
					return;
				}
				hasMore = false;
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on the worker thread before results are posted. For each song the DAO reports as status
	 * 1, it checks the local file. If the file exists, the song is marked downloaded; if not, it
	 * gets status 490, is marked not downloaded, and RingtoneDao.deleteRingtoneFile is called for
	 * it.
	 */
	private void markDownloadedRingtones(AllSongsSearchResponse response) {
		// A null response or null list leaves everything unchanged.
		if (response == null) {
			return;
		}
		if (response.getRingtoneList() != null) {
			List<Ringtone> songList = response.getRingtoneList();
			for (int i = 0; i < songList.size(); i++) {
				Ringtone ringtone = songList.get(i);
				int status = RingtoneDao.getDownloadStatus(ringtone);
				if (status == 1) {
					ringtone.setStatus(ringtone.getStatus());
					ringtone.setDownloadId(ringtone.downloadId);
					String filePath = ringtone.getFilePath();
					if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
						ringtone.setIsdown(true);
					} else {
						//兼容措施
						ringtone.setStatus(490);
						ringtone.setIsdown(false);
						RingtoneDao.deleteRingtoneFile(ringtone);
					}
				}
			}
		}
	}

	/**
	 * Shows the loading status and then queues the first-page request. Both initResultViews and
	 * the adapter setup must have run before this is called.
	 */
	public void refresh() {
		loadingLayout.setStatus(3);
		loadFirstPage();
	}

	public void loadFirstPage() {
		sendEmptyWorkerMessage(257);
	}

	public void loadNextPage() {
		// Uses the same formula as onPageLoad. For example, 10 rows gives 10/10+1 = 2.
		pageIndex = adapter.getCount() / pageSize + 1;
		listView.setPageIndex(pageIndex);
		sendEmptyWorkerMessage(258);
	}

	@Override
	public void onPageLoad(int pageIndex, int pageSize) {
		if (ToolUtils.isNetworkAvailable(activity)) {
			listView.setProggressBarVisible(true);
			this.pageIndex = adapter.getCount() / pageSize + 1;
			listView.setPageIndex(this.pageIndex);
			sendEmptyWorkerMessage(258);
		} else {
			ToolUtils.showToast(activity, activity
					.getResources().getString(R.string.ringtone_download_failed));
		}
	}

	@Override
	public boolean hasMorePages() {
		return hasMore;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsUtil.onPageStart(getContext(),"RingtoneListFragment");

	}

	@Override
	protected void onPlaybackStopped() {
		super.onPlaybackStopped();
		if (adapter != null) adapter.refreshFromPlayer();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsUtil.onPageEnd(getContext(),"RingtoneListFragment");
	}

	@Override
	public void onItemClick(View view, Object obj) {
		switch (view.getId()) {
			case R.id.rb_ringback_music_ll:
				// Without a network the click stops at a toast before any statistics or
				// navigation.
				if(!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())){
					showToastById(R.string.ringtone_download_failed);
					return;
				}
				StatisticsUtil.onEventWithValue(activity,"V341_ringlist_colorring_click","搜索");
				Logger.logDebugTagged("debug","V341_ringlist_colorring_click--22222222222222==>");
				 Ringtone mRingtoneBean = (Ringtone) obj;
				Intent intent = new Intent(activity, OrderColorRingtone.class);
				// The ringtone is converted to a color-ringtone bean for the order screen.
				intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(mRingtoneBean));
				intent.putExtra("color_type", 0);

				 // Four preference values are copied into the intent. When a value is unset, the
				 // defaults are false, false, false and 1.
				 final  boolean isInited  = AppPreference.getInstance().getBoolean("Initialize",false);
				final  boolean isVip =  AppPreference.getInstance().getBoolean("Member",false);
				final  boolean isPaidFun =  AppPreference.getInstance().getBoolean("Monthly",false);
				final    int isDisCont =  AppPreference.getInstance().getInt("Discont",1);
				intent.putExtra("Initialize",isInited);
				intent.putExtra("Member",isVip);
				intent.putExtra("Monthly",isPaidFun);
				intent.putExtra("Discont",isDisCont);
				PageNavigator.openOrderRingtone(mRingtoneBean.getId(), activity, false, intent);
				EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventData eventData) {
		// Event 89 reloads the list. Event 7 carries a new keyword in its payload: it clears the
		// rows, gives the adapter the new keyword and reloads. Event 20 only rebinds from the
		// player state.
		switch (eventData.value) {
			case 89:
				refresh();
				break;
			case 7:
				ringtones.clear();
				if (adapter != null) adapter.refreshFromPlayer();
				searchText = (String) eventData.payload;
				if (adapter != null) adapter.setKeyword(searchText);
				refresh();
				break;
			case 20:
				adapter.refreshFromPlayer();
				break;
		}
	}

	/**
	 * Every row whose id matches is updated, not only the first. Visible rows have their holder
	 * progress changed in place without a full rebind, and the item's downloadId is set to 0.
	 */
	public void updateDownloadProgress(String id, int status, int progress) {
		Logger.logDebugTagged("hzd","ringId " + id + "  status " + status + " progress " + progress);
		for (int i = 0; i < ringtones.size(); i++) {
			Ringtone item = ringtones.get(i);
			if (item.getId().equals(id)) {
				item.setStatus(status);
				item.progress = progress;
				item.downloadId = 0;

				int first = listView.getFirstVisiblePosition();
				// Converts a list index to a child index. With item 5 and first visible 3, it uses
				// child 2. A row above the screen gives a negative value and is skipped; a row
				// below the screen gives a null child and is skipped.
				int postion = i - first;
				if (postion >= 0) {
					final View view = listView.getChildAt(postion);
					if (view != null) {
						final SearchRingtoneAdapter.ViewHolder holder = (SearchRingtoneAdapter.ViewHolder) view.getTag();
						if (holder != null) {
							holder.updateProgress(status, progress, holder.downloadButton);
						}
					}

				}
			}
		}
	}

	/**
	 * Updates the model the same way as updateDownloadProgress, but redraws the whole visible row
	 * through adapter.bindItem instead of only its progress.
	 */
	public void updateDownloadStatus(String id, int status,int progress) {
		Logger.logDebugTagged("hzd","ringId " + id + "  status " + status);
		for (int i = 0; i < ringtones.size(); i++) {
			Ringtone item = ringtones.get(i);
			if (item.getId().equals(id)) {
				item.setStatus(status);
				item.progress = progress;
				int first = listView.getFirstVisiblePosition();
				int postion = i - first;
				if (postion >= 0) {
					final View view = listView.getChildAt(postion);
					if (view != null) {
						final SearchRingtoneAdapter.ViewHolder holder = (SearchRingtoneAdapter.ViewHolder) view.getTag();
						if (holder != null) {
							adapter.bindItem(holder, item, i);
						}
					}

				}
			}
		}
	}
}
