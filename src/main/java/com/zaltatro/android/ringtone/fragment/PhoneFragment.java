/*
 * Shows one category's ringtones in a paged list that first fills from a cache and then loads
 * pages over the network. The lifecycle calls build everything in order: onCreateView inflates the
 * root view and restores the category id, and onActivityCreated wires the list and adapter, then
 * loads the cached first page. Work is split across two message hooks: onWorkerMessage runs the
 * repository call for codes 257 (first page) and 258 (next page). It posts 513 or 514 with the
 * rows, or 515 to 517 on failure, to onMessage, which updates the list and picks the list, no-data
 * or no-network view. Event-bus events and broadcasts trigger reloads, row updates and user-info
 * refreshes.
 */
package com.zaltatro.android.ringtone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.adapter.RingtoneTabAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneRepository;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class PhoneFragment extends TabFragment implements ItemClickCallback, ListPageView.OnPageLoadListener {
    private ListPageView pageListView;											//listview
    private RingtoneTabAdapter ringtoneAdapter;									//adapter
    private List<Ringtone> ringtones;											//inner data source

    /**
     * Zero-based page to request next; onPageLoad recomputes it from the adapter's row count, and
     * setCategoryId resets it to 0.
     */
    private int pageIndex = 0;													/*pageindex ：保存当前页*/
    /**
     * Rows per page, passed to the list view and the repository, and compared against the response
     * total to set hasMore.
     */
    private int pageSize = 20;													/*pagesize：保存列表中每页多少条*/
    /**
     * Returned by hasMorePages so the list view knows whether scrolling to the bottom should ask
     * for another page.
     */
    private boolean hasMore = true;												//是否还有更多
    /**
     * -1 means no category is chosen; setCategoryId then shows the no-data view instead of
     * loading. The value is saved under "ctId" so it survives a rebuilt fragment.
     */
    private int categoryId = -1;
    private View rootView;														//根布局
    private View loadingLayout;													//加载状态

    private LinearLayout noInternetLayout;
    private TextView exceptionText;												//内容为无网时文本
    private ImageView exceptionImage;											//内容为无网时图片

    private Date lastLoadDate;													//最后加载日期

    /**
     * Retry handler for the exception layout. When that layout shows the no-data text, a tap does
     * nothing. Otherwise it shows the loading state and either falls back to the no-network view
     * with a toast or broadcasts a request for the tab's data.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ("暂无数据".equals(exceptionText.getText())) {

            } else {
                showListView();
                loadingLayout.setVisibility(View.VISIBLE);
                toggleLoadingAnimation(rootView);
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    showNoNetwork();
                    loadingLayout.setVisibility(View.GONE);
                    toggleLoadingAnimation(rootView);
                    ToolUtils.showToast(hostActivity, getString(R.string.ringtone_download_failed));
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    toggleLoadingAnimation(rootView);
                    //发广播获取数据
                    Intent intent = new Intent();
                    intent.setAction("com.zaltatro.android.movecall.single.send_singtone_tab_data");
                    hostActivity.sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * Stores the category id so onCreateView can restore it from the same "ctId" key.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        if (savedState != null) {
            savedState.putInt("ctId", categoryId);
        }
    }



    /**
     * Must run after onCreateView, because initListViews reads the views from rootView.
     * loadCachedFirstPage also needs the list and adapter that initListViews creates. The list is
     * hidden and the loading layout shown until the first result arrives in onMessage.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListViews(rootView);
        if (null != pageListView) {
            pageListView.setVisibility(View.GONE);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        toggleLoadingAnimation(rootView);
        //监听播放，将播放所需要的信息传入
        ringtoneAdapter.setHandler(handler);
        loadCachedFirstPage();
    }

    /**
     * Registers with the event bus here; onDestroyView unregisters, so each created view is paired
     * with one registration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_kgbesthotfragment, null);
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("ctId");
        }
        setPlayState(2);
        //注册
        EventHelper.register(this);
        return rootView;
    }

    /**
     * Creates the row list and adapter, finds the state views, and configures the paging list with
     * the current pageSize and pageIndex. It hands the adapter and list to the player hooks so
     * playback changes reach the rows, and registers the broadcast actions this tab listens for.
     */
    private void initListViews(View rootView) {
        // initialize data and adapter
        ringtones = new ArrayList<Ringtone>();
        ringtoneAdapter = new RingtoneTabAdapter(hostActivity, 1, ringtones);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.no_internet_id);
        exceptionText = (TextView) rootView.findViewById(R.id.exception_tv);
        exceptionImage = (ImageView) rootView.findViewById(R.id.exception_show_img);
        noInternetLayout.setOnClickListener(retryClickListener);

        //initialize controls
        pageListView = (ListPageView) rootView.findViewById(R.id.besthot_listview);
        //开启加载更多 设置监听
        pageListView.setOnPageLoadListener(this);
        pageListView.setDividerHeight(0);
        pageListView.setPageSize(pageSize);
        pageListView.setPageIndex(pageIndex);
        pageListView.setSelection(0);
        pageListView.setAdapter(ringtoneAdapter);
        lastLoadDate = refreshLastLoadDate();
        ringtoneAdapter.setItemActionListener(this);
        ringtoneAdapter.setExtraData(this);
        setPlayerListener(ringtoneAdapter.getPageListener());
        setPlayerView(pageListView);
        // accept broadcast
        ArrayList<String> actions = new ArrayList<String>();
        actions.add("com.zaltatro.android.movecall.single.setting_down_load_completion");
        actions.add("com.zaltatro.android.movecall.single.refresh_recommend_slot1");
        actions.add("com.zaltatro.android.movecall.single.refresh_recommend_slot2");
        actions.add("com.zaltatro.android.movecall.single.refresh_recommend_slot3");
        actions.add("com.zaltatro.android.movecall.single.check_network_state");
        actions.add("com.zaltatro.android.movecall.single.ringtone.load_down");

        registerActions(actions);
    }


    /**
     * Reuses the existing Date object when there is one, resetting its time to the value stored in
     * RingtonePrefs, so callers holding lastLoadDate see the new time.
     */
    private Date refreshLastLoadDate() {
        long time = RingtonePrefs.getRecommendDate(hostActivity);
        if (lastLoadDate == null) {
            lastLoadDate = new Date(time);
        } else {
            lastLoadDate.setTime(time);
        }
        return lastLoadDate;
    }

    /**
     * 显示有数据时的视图
     */
    private void showListView() {
        noInternetLayout.setVisibility(View.GONE);
        if (null != pageListView) {
            pageListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示无网络的视图
     */
    private void showNoNetwork() {
        noInternetLayout.setVisibility(View.VISIBLE);
        exceptionImage.setBackgroundResource(R.drawable.error_wifi);
        exceptionText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
        if (null != pageListView) {
            pageListView.setVisibility(View.GONE);
        }
    }

    /**
     *  暂无数据
     */
    private void showNoData() {
        // Each view is null-checked because setCategoryId can call this before initListViews has
        // found the views.
        if (null != noInternetLayout)
            noInternetLayout.setVisibility(View.VISIBLE);
        if (null != exceptionImage)
            exceptionImage.setBackgroundResource(R.drawable.default_no_data);
        if (null != exceptionText)
            exceptionText.setText("暂无数据");
        if (null != pageListView) {
            pageListView.setVisibility(View.GONE);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ringtoneAdapter != null) {
            ringtoneAdapter.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventHelper.unregister(this);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {
        }
    }

    /**
     * 处理本地消息
     */
    @Override
    protected void onMessage(Message msg) {
        // Every message first shows the list and hides the loading layout and animation. The first
        // switch then changes the rows, and the second picks which view stays visible.
        super.onMessage(msg);
        //1.更新listview
        if (null != pageListView) {
            pageListView.setVisibility(View.VISIBLE);
        }
        //2.隐藏loading
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.GONE);
        }
        //3.隐藏loading动画
        toggleLoadingAnimation(rootView);
        switch (msg.what) {
            // First-page result: the list is cleared and the adapter notified even when the new
            // list is null or empty, so an empty result leaves no stale rows.
            case 513:
                List<Ringtone> list = (List<Ringtone>) msg.obj;
                ringtones.clear();
                ringtoneAdapter.notifyDataSetChanged();
                if (list != null && list.size() > 0) {
                    // Rows replace the earlier ones, so a repeated first-page load shows them once.
                    ringtones.addAll(list);
                    ringtoneAdapter.refreshFromPlayer();
                }
                break;

            // Next-page result: rows are appended, and the playback manager receives the full list
            // plus the new slice so playback can continue into the added rows.
            case 514:
                List<Ringtone> list2 = (List<Ringtone>) msg.obj;
                if (list2 != null && list2.size() > 0) {
                    ringtones.addAll(list2);
                    RingPlayDataManager.getInstance().setAppendList(ringtones, list2);
                }
                pageListView.setProggressBarVisible(false);
                // set new list selection
                if (ringtoneAdapter.getCount() <= pageSize) {
                    pageListView.setSelection(0);
                }
                ringtoneAdapter.refreshFromPlayer();
                break;

            // Failure codes from onWorkerMessage (515 timeout, 516 I/O, 517 JSON) replace the
            // list's loading footer with a message and leave the rows unchanged.
            case 515:
                pageListView.setProggressBarVisible("网络加载失败");
                break;

            case 516:
                pageListView.setProggressBarVisible("程序异常");
                break;

            case 517:
                pageListView.setProggressBarVisible("数据解析异常");

                break;

            case 518:
                pageListView.setProggressBarVisible("暂无更多");
                break;

        }
        //4.根据返回数据是否为空确定视图内容
        switch (msg.what) {
            // With network, an empty adapter means the server returned nothing, so the no-data
            // view is shown. Without network, the no-network view appears only when there are no
            // rows to keep showing.
            case 513:
                if (ToolUtils.isNetworkAvailable(hostActivity)) {
                    if (ringtoneAdapter.getCount() > 0) {
                        showListView();
                    } else {
                        showNoData();
                    }
                } else {
                    pageListView.setProggressBarVisible(false);
                    if (ringtoneAdapter.getCount() <= 0) {
                        showNoNetwork();
                    }
                }
                break;

            // Without network the rows already loaded stay visible and a toast is shown; the
            // no-network view replaces them only when the adapter is empty.
            case 514:
                if (ToolUtils.isNetworkAvailable(hostActivity)) {
                    if (ringtoneAdapter.getCount() > 0) {
                        showListView();
                    } else {
                        showNoData();
                    }
                } else {
                    ToolUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.ringtone_download_failed));
                    if (ringtoneAdapter.getCount() <= 0) {
                        showNoNetwork();
                    } else {
                        showListView();
                    }
                }
                break;
        }
    }

    @Override
    protected void onWorkerMessage(Message msg) {

        // hasMore is derived from the response total. If the total equals pageSize, a full page
        // came back and more may follow. A smaller positive total, for example 12 with pageSize
        // 20, means the last page. A null response or a total of 0 leaves hasMore true.
        hasMore = true;
        RingtoneResponse response = null;
        switch (msg.what) {
            case 257:
                // On an exception, response stays null, so only the error code is posted and no
                // 513 result is sent.
                try {
                    RingtoneRepository repository = new RingtoneRepository();
                    response = repository.loadNextPage(hostActivity, categoryId, pageIndex, pageSize);
                } catch (ConnectTimeoutException e) {
                    this.sendEmptyMessage(515);
                } catch (IOException e) {
                    this.sendEmptyMessage(516);
                } catch (JSONException e) {
                    this.sendEmptyMessage(517);
                }
                if (response != null && response.getTotal()
                        == pageSize) {
                    hasMore = true;
                } else if (response != null
                        && response.getTotal()
                        > 0) {
                    hasMore =
                            false;
                } else {
                    hasMore = true;
                }
                if (response != null) {
                    super.sendMessage(this.handler.obtainMessage(513,
                            response.getRingtoneList()));
                }
                break;

            // Same request as 257 with the pageIndex that onPageLoad just set; the result is
            // posted as 514 so onMessage appends instead of replacing.
            case 258:
                //针对页面滑动加载更多
                try {
                    RingtoneRepository repository = new RingtoneRepository();
                    response = repository.loadNextPage(hostActivity, categoryId, pageIndex, pageSize);
                } catch (ConnectTimeoutException e) {
                    this.sendEmptyMessage(515);
                } catch (IOException e) {
                    this.sendEmptyMessage(516);
                } catch (JSONException e) {
                    this.sendEmptyMessage(517);
                }
                if (response != null && response.getTotal()
                        == pageSize) {
                    hasMore = true;
                } else if (response != null
                        && response.getTotal()
                        > 0) {
                    hasMore =
                            false;
                } else {
                    hasMore = true;
                }
                if (response != null) {
                    //获得数据的返回值
                    this.sendMessage(this.handler.obtainMessage(514,
                            response.getRingtoneList()));
                }
                break;

        }

    }


    /**
     * 读取缓存的列表
     */
    public void loadCachedFirstPage() {
        // get cached recommend list
        RingtoneResponse response = null;
        // Any exception from the cache read is swallowed, leaving response null and the current
        // rows untouched.
        try {
            RingtoneRepository repository = new RingtoneRepository();
            response = repository.loadCachedCategory(hostActivity, categoryId, 1);
        } catch (Exception e) {

        }
        // The list changes only when the cache holds at least one row. onFirstPageLoaded still
        // runs in every case.
        if (response != null && response.getTotal()
                > 0) {
            // Cached rows replace whatever is already in the list.
            ringtones.clear();
            ringtones.addAll(response.getRingtoneList());
            pageListView.setSelection(0);
            ringtoneAdapter.notifyDataSetInvalidated();
        }
        onFirstPageLoaded(); //缓存第一页读取后触发
    }

    /**
     * Empty hook called after each cache read, whether or not rows were found.
     */
    public void onFirstPageLoaded() {
    }

    /**
     * 滑动到底部时加载下一页
     */
    @Override
    public void onPageLoad(int pageSize, int pageNumber) {
        //针对联网判断 是否触发加载更多
        if (ToolUtils.isNetworkAvailable(hostActivity)) {
            // The next page index is the number of rows already loaded divided by the page size
            // given by the list view. For example, 40 rows with a page size of 20 gives index 2.
            // The index is synced back to the list view before the worker request.
            pageListView.setProggressBarVisible(true);
            pageIndex = ringtoneAdapter.getCount() / pageSize;			//加载更多的时候显示的是下一页的内容
            pageListView.setPageIndex(pageIndex);
            Logger.logDebugTagged("mytest", "加载更多");
            sendEmptyWorkerMessage(258);
        } else {
            ToolUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.ringtone_download_failed));
        }

    }

    /**
     * Reflects the last worker response; it is reset to true at the start of every worker message.
     */
    @Override
    public boolean hasMorePages() {
        return hasMore;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Refreshes the host activity reference used by the network checks, toasts and intents in
        // this class.
        hostActivity = getActivity();

    }

    @Override
    public void onItemClick(View v, Object tag) {

        // Only the color-ringtone button is handled; other view ids are ignored.
        switch (v.getId()) {
            //彩铃铃声
            case R.id.rb_ringback_music_ll:
                //判断是否联网
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                } else {
                    StatisticsUtil.onEventWithValue(hostActivity, "V341_ringlist_colorring_click", "其他");
                    Logger.logDebugTagged("debug", "V341_ringlist_colorring_click--==>");
                    Ringtone mRingtone = (Ringtone) tag;
                    // The order screen receives the ringtone converted to a color-ringtone bean,
                    // color_type 0, and four stored preference values. The defaults are false,
                    // false, false and 1 when a value was never saved.
                    Intent intent = new Intent(hostActivity, OrderColorRingtone.class);
                    intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(mRingtone));
                    intent.putExtra("color_type", 0);
                    boolean Initialize = AppPreference.getInstance().getBoolean("Initialize", false);
                    boolean Member = AppPreference.getInstance().getBoolean("Member", false);
                    boolean Monthly = AppPreference.getInstance().getBoolean("Monthly", false);
                    int Discont = AppPreference.getInstance().getInt("Discont", 1);
                    intent.putExtra("Initialize", Initialize);
                    intent.putExtra("Member", Member);
                    intent.putExtra("Monthly", Monthly);
                    intent.putExtra("Discont", Discont);
                    PageNavigator.openOrderRingtone(mRingtone.getId(), hostActivity, false, intent);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK)
                            .setFromType("设彩铃"));
                }
                break;

            default:
                break;
        }
    }


    /**
     * Resets paging to the first page. An id of -1 shows the no-data view. Any other id shows the
     * loading state and queues worker message 257, whose result later replaces the list as code
     * 513.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        pageIndex = 0;
        if (this.categoryId == -1) {
            showNoData();
        } else {
            if (null != pageListView) {
                pageListView.setVisibility(View.GONE);
            }
            //显示loading
            if (null != loadingLayout) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            toggleLoadingAnimation(rootView);

            sendEmptyWorkerMessage(257);
        }
    }

    /**
     * The adapter is null until initListViews runs, so calls made before then are ignored.
     */
    public void filterByKeyword(String tags) {
        if (null != ringtoneAdapter) {
            ringtoneAdapter.setPageName(tags);
        }
    }
    /**
     * 消息处理
     *
     * @param event 事件数据对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        // Event 66 updates the comment and settingtimes of the first row whose non-null id matches
        // the payload, then stops searching. Event 20 asks the adapter to reload user info.
        switch (event.value) {
            case 89:	//刷新列表
                // The list is reloaded from the cache only when it already has rows. The cached
                // rows replace them.
                if(ringtones != null && ringtones.size() > 0){
                    loadCachedFirstPage();
                }
                break;
            case 66:		//回复或评论成功刷新当前Ringtone对应列表量
                Ringtone comment_ringtone = (Ringtone) event.payload;
                if (comment_ringtone != null) {
                    for (int i = 0; i < ringtones.size(); i++) {
                        Ringtone ringtone = ringtones.get(i);
                        if (ringtone.getId() != null && ringtone.getId().equals(comment_ringtone.getId())) {
                            ringtone.comment = comment_ringtone.comment;
                            ringtone.settingtimes = comment_ringtone.settingtimes;
                            ringtoneAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case 20:
                ringtoneAdapter.loadUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Both playback callbacks redraw the rows from the player's state; the null check covers
     * callbacks that arrive before the adapter exists or after setup fails.
     */
    @Override
    public void onPlaybackUpdated() {
        if (null != ringtoneAdapter) {
            ringtoneAdapter.refreshFromPlayer();
        }
    }

    /**
     * 播放停止
     */
    @Override
    protected void onPlaybackStopped() {
        if (null != ringtoneAdapter) {
            ringtoneAdapter.refreshFromPlayer();
        }
    }

}
