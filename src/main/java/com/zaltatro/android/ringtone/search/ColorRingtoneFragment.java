/*
 * Shows ringtone search results for one keyword as a paged list, or a SIM warning panel when the
 * device and account cannot receive them. Loading is split across two message handlers:
 * requestFirstPage and onPageLoad post codes 257 and 258 to onWorkerMessage. That handler calls
 * RingtoneRepository.search and posts result or error codes to onMessage, which fills ringtoneList
 * and sets the loading and footer states. The fields response, hasMore, nextPageUrl and pageIndex
 * are written by onWorkerMessage and read by the UI callbacks. Visibility changes and EventBus
 * events restart the first-page load through unregisterReceiver, which also sets hasLoaded.
 */
package com.zaltatro.android.ringtone.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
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
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.video.VideoHelper;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.LoadingLayout;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description：综合搜索下的铃声列表Fragment
 */
public class ColorRingtoneFragment extends BaseShowLoadingReceiverFragment implements AbsListView.OnScrollListener, ItemClickCallback, ListPageView.OnPageLoadListener {
    private FragmentActivity activity;
    /**
     * Last search result; onWorkerMessage resets it to null at the start of every message, so a
     * failed or skipped request leaves it null.
     */
    private RingtoneResponse response = null;
    private ListPageView listView;
    View rootView;
    /**
     * Set once unregisterReceiver starts a first-page load; cleared on a keyword change so the
     * next visible moment reloads.
     */
    boolean hasLoaded;
    /**
     * Mirrors the latest setUserVisibleHint value; the keyword-change event uses it to decide
     * whether to reload at once.
     */
    boolean userVisible;
    /**
     * The same list instance is handed to the adapter, so the clear and addAll calls in onMessage
     * change what the list shows.
     */
    List<Ringtone> ringtoneList;
    private RingtoneSearchAdapter adapter;
    private String keyword = null;
    private LoadingLayout loadingLayout;
    private int pageIndex = 0;
    /**
     * Sent as the pn query parameter and given to the list view as its page size; also the count
     * used to judge whether a first page was full.
     */
    private int pageSize = 20;
    /**
     * Returned by hasMorePages to tell the list view whether to ask for another page.
     */
    private boolean hasMore = true;
    private String searchText = null;
    private LinearLayout simAbnormalLayout;
    private boolean isGuest;
    private TextView simAbnormalText;
    /**
     * Address of the next page from the last response; an empty value or the literal text "null"
     * means there is no next page.
     */
    private String nextPageUrl;

    /**
     * Stores the search text under an argument key that readArguments reads back in onCreate.
     */
    public static ColorRingtoneFragment newInstance(String searchText) {
        ColorRingtoneFragment mFragment = new ColorRingtoneFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("ringtong_list_searchText", searchText);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * Leaves searchText null when the fragment has no arguments.
     */
    private void readArguments() {
        Bundle mBundle = getArguments();
        if (mBundle != null)
            searchText = mBundle.getString("ringtong_list_searchText");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * Runs after onCreateView, so rootView is already inflated; initResultViews must come first
     * because the list view it finds is used right below.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventHelper.register(this);
        activity = getActivity();
        if (isAdded())
            initResultViews(rootView);

        ringtoneList = new ArrayList<Ringtone>();
        // The adapter gets the shared ringtoneList, the UI handler and this fragment, so its item
        // clicks come back to onItemClick.
        adapter = new RingtoneSearchAdapter(activity, searchText, true, ringtoneList);
        setStateListener(adapter.asListener());
        setRingtoneView(listView);
        listView.setAdapter(adapter);
        adapter.setHandler(uiHandler);
        adapter.setFragment(this);
        adapter.setFragment(this);
        // When this preference is 0, setup does not wait for a visibility hint: a guest with no
        // SIM card gets the finished state (0), and anyone else starts loading at once.
        if (CommonPrefs.getInt(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), PrefKeys.actionAllSearchKey) == 0) {
            if (isGuest && ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
                loadingLayout.setStatus(0);
            } else {
                unregisterReceiver();
            }
        }
    }

    /**
     * Inflates without a parent container; setLoadingMode(2) is a base-class display mode applied
     * before the view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, null);
        setLoadingMode(2);
        return rootView;
    }

    /**
     * Reads the guest flag that onActivityCreated and setUserVisibleHint rely on later, finds the
     * views, and starts the list at page 1 with pageSize items per page.
     */
    private void initResultViews(View container) {
        isGuest = KGRingApplication.getMyApplication().isGuest();
        simAbnormalLayout = (LinearLayout) container.findViewById(R.id.sim_abnormal_layout);
        simAbnormalText = (TextView) container.findViewById(R.id.color_sub_abnormal_sim_text);
        listView = (ListPageView) container.findViewById(R.id.common_listView);
        listView.setOnPageLoadListener(this);
        listView.setPageIndex(1);
        listView.setPageSize(pageSize);
        loadingLayout = (LoadingLayout) container.findViewById(R.id.loading_view);
        Logger.logDebugTagged("hzd","iniUI");
        // Three cases. A guest with no SIM card sees the warning panel. A signed-in user with no
        // phone number and no SIM card sees it with a bind-phone message. Otherwise the list is
        // shown with tap-to-retry.
        if (isGuest && ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
            showSimAbnormal();
        } else if (!isGuest && TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserData().phone) &&
                ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
            showSimAbnormal();
            simAbnormalText.setText("请将帐号绑定手机号或插入手机卡");
        } else {
            showList();
            // Tapping the error tip shows the loading state (3) and requests page one again; code
            // 521 depends on this to recover.
            loadingLayout.setOnTipClickListener(new LoadingLayout.OnTipClickListener() {
                @Override
                public void onTipClick(View v) {
                    loadingLayout.setStatus(3);
                    requestFirstPage();
                }
            });
        }
    }

    /**
     * Hides the list and loading layer so only the SIM warning panel is visible.
     */
    private void showSimAbnormal() {
        listView.setVisibility(View.GONE);
        simAbnormalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the list with the loading layer over it; the warning panel is hidden.
     */
    private void showList() {
        listView.setVisibility(View.VISIBLE);
        simAbnormalLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unregisters from EventBus so events stop arriving after destruction; errors here are only
     * printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventHelper.unregister(this);
            if (adapter != null) {
                adapter.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the adapter redraw its play state when playback changes.
     */
    @Override
    protected void onPlaybackUpdated() {
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    /**
     * 处理请求结果
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // First page: the list is replaced, not appended. A non-empty result hides loading
            // (status 0) and reports success to APM. An empty result with a keyword shows the
            // empty message (status 1).
            case 513:
                List<Ringtone> ringtones = (List<Ringtone>) msg.obj;
                if (ringtones != null && ringtones.size() > 0) {
                    ringtoneList.clear();
                    ringtoneList.addAll(ringtones);
                    loadingLayout.setStatus(0);
                    adapter.refreshFromPlayer();
                    ApmReporter.reportWithInt(ApmEvent.searchResult, 2);
                } else {
                    if (searchText != null) {
                        loadingLayout.setEmptyText("没有找到相关铃声，换个关键词试试吧");
                        loadingLayout.setStatus(1);
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V420_search_result_empty", "彩铃");
                    } else {
                        listView.setProggressBarVisible("获取数据失败");
                    }
                }
                break;
            // Next page: items are appended and passed to RingPlayDataManager so queued playback
            // gets them too. The footer progress bar is hidden even when the message carried no
            // list.
            case 514:
                List<Ringtone> ringtone2s = (List<Ringtone>) msg.obj;
                if (ringtone2s != null && ringtone2s.size() > 0) {
                    ringtoneList.addAll(ringtone2s);
                    RingPlayDataManager.getInstance().setAppendList(ringtoneList, ringtone2s);
                }
                listView.setProggressBarVisible(false);

                // With at most one page loaded (20 items or fewer), the list scrolls back to the
                // top.
                if (adapter.getCount() <= pageSize) {
                    listView.setSelection(0);
                }
                adapter.refreshFromPlayer();
                if (!ToolUtils.isNetworkAvailable(activity)) {
                    ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
                } else {
                    if (adapter.getCount() > 0) {
                        loadingLayout.setStatus(0);
                    }
                }
                break;
            // Posted when the request hits a connect timeout.
            case 515:
                ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
                break;
            case 517:
                listView.setProggressBarVisible("数据异常");
                break;
            // Posted for IOException; 517 covers any other exception from the request.
            case 516:
                listView.setProggressBarVisible("程序异常");
                break;
            case 518:
                listView.setProggressBarVisible("暂无更多");
                break;
            // Posted when a first-page request produced no response. Status 2 shows the error
            // text, and tapping it retries through the tip listener.
            case 521:
                loadingLayout.setErrorText("网络异常，请点屏幕重试");
                loadingLayout.setStatus(2);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
                break;
            default:
                break;
        }
    }

    /**
     * Resets hasMore and response on every message, so the result of one request never carries
     * into the next.
     */
    @Override
    protected void onWorkerMessage(Message msg) {
        hasMore = true;
        response = null;
        switch (msg.what) {
            // First page, for example searchText "abc" on SIM slot 0, gives
            // "?q=abc&t=0&subtype=1&p=1&pn=20&st=1&plat=3" after the search base URL. Without
            // network or a keyword no request is made and response stays null.
            case 257:
                pageIndex = 1;
                try {
                    if (ToolUtils.isNetworkAvailable(activity) && !TextUtils.isEmpty(searchText)) {
                        ApmTracker.getInstance().start(ApmEvent.searchResult, -2L);
                        int slot = ImsiUtils.getSimSlotIndexWithPref(activity);
                        String urlString = RingUrls.getPrefs().getClassifySearchUrl() + "?q=" + URLEncoder.encode(searchText) +
                                "&t=" + slot + "&subtype=1" + "&p=" + pageIndex + "&pn=" + pageSize + "&st=1" + "&plat=3";
                        Logger.logDebugTagged("mytest", "彩铃搜索-->" + urlString);
                        response = new RingtoneRepository().search(urlString, new LoadCallback<String>() {
                            @Override
                            public void onSuccess(String data) {

                            }

                            @Override
                            public void onError(String errMsg, int errCode) {
                                // On request error, the error code is recorded on the searchResult
                                // APM event.
                                ApmTracker.getInstance().addParam(ApmEvent.searchResult, "para", 2 + "");
                                ApmReporter.reportCode(ApmEvent.searchResult, errCode, "00");
                            }
                        });
                        // Saves the next-page address that code 258 will request.
                        nextPageUrl = response.getNextpage();
                    }
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (Exception e) {
                    sendEmptyMessage(517);
                }

                // hasMore traced: total 20 gives true, total 7 or 35 gives false, and a null
                // response or total 0 gives true.
                if (response != null && response.getTotal() == pageSize) {
                    hasMore = true;
                } else {
                    if (response != null && response.getTotal() > 0) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                }

                if (response != null) {
                    Message message = uiHandler.obtainMessage(513,
                            response.getRingtoneList());
                    sendMessage(message);
                    // A non-empty result code other than "000000" is reported to APM as a custom
                    // failure even though the list was still delivered.
                    if (!TextUtils.isEmpty(response.resCode) && !"000000".equals(response.resCode))
                        ApmReporter.reportCustomWithCode(ApmEvent.searchResult, "00", 2, response.resCode, true);
                } else {
                    sendEmptyMessage(521);
                }
                break;
            // Later pages follow nextPageUrl as given instead of building a URL from pageIndex.
            // With no network or no next address, response stays null and an empty 514 just hides
            // the footer.
            case 258:
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        if (!TextUtils.isEmpty(nextPageUrl)&&!nextPageUrl.equals("null")) {
                            Logger.logDebugTagged("9999", nextPageUrl);
                            response = new RingtoneRepository().search(nextPageUrl, new LoadCallback<String>() {
                                @Override
                                public void onSuccess(String data) {

                                }

                                @Override
                                public void onError(String errMsg, int errCode) {

                                }
                            });
                            nextPageUrl = response.getNextpage();
                        } else {
                            response = null;
                        }
                    }

                    if (response != null) {
                        Message message = uiHandler.obtainMessage(514,
                                response.getRingtoneList());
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
                // hasMore depends only on whether a usable next-page address remains after this
                // request.
                if (!TextUtils.isEmpty(nextPageUrl)&&!nextPageUrl.equals("null")) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a first-page load and marks hasLoaded, but only once loadingLayout exists, which
     * means the views have been initialized. Errors are printed, not rethrown.
     */
    public void unregisterReceiver() {
        try {
            if (loadingLayout != null) {
                loadingLayout.setStatus(3);
                requestFirstPage();
                hasLoaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求列表数据
     */
    public void requestFirstPage() {
        sendEmptyWorkerMessage(257);
    }

    /**
     * The pageSize parameter hides the field. With 40 items loaded and a pageSize of 20, pageIndex
     * becomes 40/20+1 = 3, which is given to the list view only; the request itself uses
     * nextPageUrl.
     */
    @Override
    public void onPageLoad(int pageSize, int currentCount) {
        if (ToolUtils.isNetworkAvailable(activity)) {
            listView.setProggressBarVisible(true);
            pageIndex = adapter.getCount() / pageSize + 1;
            listView.setPageIndex(pageIndex);
            sendEmptyWorkerMessage(258);
        } else {
            // Without network no request is posted; a toast is shown and a no-network event is
            // reported.
            ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                    TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
        }
    }

    @Override
    public boolean hasMorePages() {
        return hasMore;
    }

    /**
     * Scroll callbacks are forwarded unchanged to the adapter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        adapter.onScrollStateChanged(view, scrollState);
    }

    /**
     * onResume and onPause bracket page statistics under the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(getContext(), "RingtoneListFragment");
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(getContext(), "RingtoneListFragment");
    }

    /**
     * Only the color-ringtone button is handled. Without network it shows a toast and stops.
     * Otherwise it opens the order page for the tapped ringtone.
     */
    @Override
    public void onItemClick(View view, Object data) {
        switch (view.getId()) {
            case R.id.rb_ringback_music_ll:
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }

                StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "搜索");
                StatisticsUtil.onEvent(activity, "V410_search_coloring_set_coloring_click");
                Logger.logDebugTagged("debug", "V341_ringlist_colorring_click--22222222222222==>");
                //彩铃
                Ringtone ringtone = (Ringtone) data;
                Intent orderIntent = new Intent(activity, OrderColorRingtone.class);
                orderIntent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ringtone));
                orderIntent.putExtra("color_type", 0);
                // Stored account flags are passed to the order page, with defaults of false for
                // the booleans and 1 for Discont when they were never saved.
                boolean initialize = AppPreference.getInstance().getBoolean("Initialize", false);
                boolean Member = AppPreference.getInstance().getBoolean("Member", false);
                boolean Monthly = AppPreference.getInstance().getBoolean("Monthly", false);
                int Discont = AppPreference.getInstance().getInt("Discont", 1);
                orderIntent.putExtra("Initialize", initialize);
                orderIntent.putExtra("Member", Member);
                orderIntent.putExtra("Monthly", Monthly);
                orderIntent.putExtra("Discont", Discont);
                PageNavigator.openOrderRingtone(ringtone.getId(), activity, false, orderIntent);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                        TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread because it touches views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            // Keyword change: clears the list and updates the adapter's keyword. It reloads now
            // only if the fragment is visible; otherwise setUserVisibleHint loads once hasLoaded
            // is false.
            case 7:
                ringtoneList.clear();
                if (adapter != null) {
                    adapter.refreshFromPlayer();
                }
                searchText = (String) event.payload;
                Logger.logDebugTagged("debug", "searchText--==>" + searchText);
                if (adapter != null) {
                    adapter.setKeyword(searchText);
                }
                hasLoaded = false;
                if (userVisible) {
                    unregisterReceiver();
                }
                break;
            // Refreshes the adapter's user info and reloads the first page.
            case 20:
                adapter.ensureUserInfo();
                loadingLayout.setStatus(3);
                sendEmptyWorkerMessage(257);
                break;
            // Opens the video guide only when the helper is active, the guide preference is still
            // false, and the payload is a Ringtone whose getCall is true. An empty video URL is
            // requested first; otherwise the guide page opens.
            case 25:

                try {
                    if (isHelperActive()) {
                        boolean result = CommonPrefs.getBooleanOrDefault(activity, PrefKeys.videoCallGuildKey, false);
                        if (!result) {

                            if (event.payload != null && event.payload instanceof Ringtone) {
                                if (((Ringtone) event.payload).getCall()) {
                                    if (KGRingApplication.getMyApplication().videoShowGuide != null) {
                                        KGRingApplication.getMyApplication().videoShowGuide.url = KGRingApplication.getMyApplication().videoShowGuide.video_url;
                                        if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                                            VideoHelper.requestVideoUrl(activity, KGRingApplication.getMyApplication().videoShowGuide);
                                        } else {
                                            PageNavigator.openVideoToGuidePage(activity, KGRingApplication.getMyApplication().videoShowGuide, "来电设置弹窗");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Copies comment and setting-count values onto the first loaded ringtone with the same
            // id, then redraws the list.
            case 66:
                Ringtone data = (Ringtone) event.payload;
                if (data != null) {
                    for (int i = 0; i < ringtoneList.size(); i++) {
                        Ringtone ringtone = ringtoneList.get(i);
                        if (ringtone.getId() != null && ringtone.getId().equals(data.getId())) {
                            ringtone.comment = data.comment;
                            ringtone.settingtimes = data.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            // Reloads only when results are already shown.
            case 89:
                if (ringtoneList != null && ringtoneList.size() > 0) {
                    unregisterReceiver();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Can run before the views exist; unregisterReceiver and the null check on loadingLayout cover
     * that case. A guest with no SIM card gets the finished state instead of a load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            try {
                if (!hasLoaded) {
                    if (isGuest && ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
                        if (loadingLayout != null) {
                            loadingLayout.setStatus(0);
                        }
                    } else {
                        unregisterReceiver();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
