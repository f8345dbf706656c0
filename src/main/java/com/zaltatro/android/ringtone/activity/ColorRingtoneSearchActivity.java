/*
 * Searches color ringtones by keyword one page at a time and shows them in a paged list, with a
 * no-result view and a retry view for failed loads. A load starts when msgLoad is sent to the
 * worker handler. handleWorkerMessage calls the ringtone API with the current keyword and page and
 * posts the response to the UI handler as msgLoaded. handleUiMessage then appends the rows and
 * picks which view to show. The list view calls hasMorePages and onPageLoad to move to later
 * pages, and the broadcast receiver reloads when the network comes back and updates listen states.
 * isRefreshing and loadingMore are shared by all of these paths.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.ColorRingtoneAdapter;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.ColorRingtoneResponse;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.android.ringtone.widget.ListPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索彩铃列表请求服务器
 */
public class ColorRingtoneSearchActivity extends BaseUmengActivity implements ListPageView.OnPageLoadListener {

	/**
	 * msgLoad asks the worker handler for a page; msgLoaded carries the response back to the UI
	 * handler.
	 */
	private final int msgLoad = 0x01;
	private final int msgLoaded = 0x02;

	private String searchKeyword;
	/**
	 * Page index sent with each request, starting at 1; onPageLoad overwrites it with the index
	 * the list asks for.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Result count from the latest useful response, read by hasMorePages; it stays 0 until the
	 * first useful response arrives.
	 */
	private int totalCount;
	
	private ListPageView listView;
	private ColorRingtoneAdapter adapter;
	private LinearLayout noInternetView;
	private LinearLayout noSearchView;
	
	/**
	 * Backing list shared with the adapter; pages are appended in place, so notifyDataSetChanged
	 * must follow each append.
	 */
	private List<ColorRingtoneBean> ringtones;
	/**
	 * True while a first or retried load is pending; only then does a failed or empty response
	 * replace the list with the no-result or no-network view, so a failed next-page load keeps the
	 * existing rows visible.
	 */
	private boolean isRefreshing = true;
	/**
	 * Set while a next-page request is in flight, so hasMorePages returns false and the list does
	 * not request another page meanwhile.
	 */
	private boolean loadingMore = false;
	
	/**
	 * 接受各类广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {
				// Reloads only while the list is empty, so a network change after results are
				// shown does not fetch again; any queued load is removed first so only one is
				// pending.
				if (checkNetwork(context) && adapter.getCount() <= 0) {
					isRefreshing = true;
					showList();
					listView.setProggressBarVisible(true);
					workerHandler.removeMessages(msgLoad);
					workerHandler.sendEmptyMessage(msgLoad);
				}
			}
			if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.color_ringtone_refresh")) {
				Bundle evt = intent.getExtras();
				// Every entry whose music id equals the broadcast ringtone's id gets the new
				// listen state, and more than one entry can match.
				Ringtone album = (Ringtone) evt.getSerializable("com.zaltatro.android.ringtone.play_state");
				if (album != null) {
					List<ColorRingtoneBean> list = adapter.getRingtones();
					for (int i = 0; i < list.size(); i++) {
						if (album.getId().equals(list.get(i).getMusicId())) {
							list.get(i).setListenState(album.getLoading());
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isRefreshing = true;
			showList();
			listView.setProggressBarVisible(true);
			workerHandler.sendEmptyMessage(msgLoad);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		searchKeyword = bundle.getString("search");
		setContentView(R.layout.ringtone_activity_color_ringtone);
		//显示各标题和各按钮
		initViews();
		//初始化列表
		listView = (ListPageView) findViewById(R.id.color_ringtone_Sub_listview);
		ringtones = new ArrayList<ColorRingtoneBean>();
		adapter = new ColorRingtoneAdapter(this, uiHandler, ringtones);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		// setupListeners runs after the adapter is attached because it configures paging and sends
		// the first load; showList comes after it because it uses the two views that
		// setupListeners looks up.
		setupListeners();
		showList();
	}

	/**
	 * 开启监听请求
	 */
	private void setupListeners() {
		noInternetView = (LinearLayout) findViewById(R.id.no_internet_id);
		noSearchView = (LinearLayout) findViewById(R.id.no_search_id);
		noInternetView.setOnClickListener(retryListener);
		listView.setProggressBarVisible(true);//视图中加一个进度条提示
		listView.setOnPageLoadListener(this);
		listView.setPageSize(pageSize);
		listView.setPageIndex(page);
		//请求搜索结果
		workerHandler.sendEmptyMessage(msgLoad);
		
		IntentFilter it = new IntentFilter();
		it.addAction("com.zaltatro.android.movecall.single.check_network_state");
		it.addAction("com.zaltatro.android.movecall.single.color_ringtone_refresh");
		// Unregistered in onDestroy.
		registerReceiver(receiver, it);
		checkNetwork(ColorRingtoneSearchActivity.this);
	}

	/**
	 * 显示标题、返回按钮、没有帮助按钮、设置返回按钮的响应事件
	 */
	public void initViews() {
		setTitleText(getResources().getString(R.string.classify_search_title_txt));
		setBackButtonVisible(true);
		setHelpButtonVisible(false);
		setBackClickListener(backListener);
	}

	/**
	 * 处理界面消息
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case msgLoaded:
			if (msg != null && msg.obj instanceof ColorRingtoneResponse) {
				ColorRingtoneResponse response = ((ColorRingtoneResponse) msg.obj);
				if (response.isUseful()) {
					isRefreshing = false;
					// resCounter is parsed as an int; a non-numeric value throws
					// NumberFormatException here.
					totalCount = Integer.parseInt(response.getResCounter());
					// Row count taken before appending, so the list scrolls to the first new row:
					// with 20 rows already shown, the selection is 20.
					int selection = adapter.getCount();
					ringtones.addAll(response.getList());
					adapter.notifyDataSetChanged();
					listView.setSelection(selection);
				}
				// Both branches show the no-result view under the same condition. A useful
				// response clears isRefreshing above, so the view appears only when a refresh gets
				// a response that is not useful.
				if (response.getResCode().equals("300002")) {
					if (isRefreshing){
							showNoSearch();
					}
				} else{
					if (isRefreshing) {
						showNoSearch();
					}
				}
			} else {
				if (isRefreshing){
					showNoInternet();
				}
			}
			// Runs for every outcome, so a finished next-page load lets hasMorePages return true
			// again.
			loadingMore = false;
			listView.setProggressBarVisible(false);
			break;
		}
	}

	/**
	 * 工作线程
	 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		try {
			switch (msg.what) {
			case msgLoad:
				ColorRingtoneApi phoneRingtoneApi = new ColorRingtoneApi();
				ColorRingtoneResponse response = phoneRingtoneApi.loadColorRingtonesByTag(this, searchKeyword,page, pageSize, RequestHeaders.buildPhoneParams(this));
				Message m = new Message();
				m.what = msgLoaded;
				m.obj = response;
				// Drops any earlier result not yet handled, so only the newest response reaches
				// handleUiMessage.
				uiHandler.removeMessages(msgLoaded);
				uiHandler.sendMessage(m);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showList() {
		noInternetView.setVisibility(View.GONE);
		noSearchView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void showNoInternet() {
		noInternetView.setVisibility(View.VISIBLE);
		noSearchView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	private void showNoSearch() {
		noInternetView.setVisibility(View.GONE);
		noSearchView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
    
	/**
	 * 加载下一页
	 */
	@Override
	public void onPageLoad(int oldPageIndex, int newPageIndex) {
		// Clearing isRefreshing here means a failure on this page keeps the earlier rows on
		// screen.
		page = newPageIndex;
		listView.setProggressBarVisible(true);
		isRefreshing = false;
		loadingMore = true;
		workerHandler.sendEmptyMessage(msgLoad);
	}

	@Override
	public boolean hasMorePages() {
		// With totalCount 45, page 3 gives 60 < 65, which is true; page 4 gives 80 < 65, which is
		// false.
		return page * 20 < totalCount + 20 && !loadingMore;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume keys move the music stream by one step, show the system volume UI and consume the
		// event.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			vol--;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			vol++;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		switch (keyCode) {
		default:
			// Other keys go to the parent activity when this one is embedded, and to default
			// handling otherwise.
			if (getParent() != null) {
				return getParent().onKeyDown(keyCode, event);
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
