/*
 * Shows the ringtone results for one search keyword in a paged list and renders them through
 * RingtoneSearchAdapter. Loading runs as worker messages: 257 fetches the first page and 258
 * fetches the next one. Each posts a result or error code back through the handler, and onMessage
 * then updates the shared searchResults list, the loading layout and the list footer. The first
 * page's URL is built from the keyword, while later pages follow the next-page URL from the
 * previous response, and hasMore tells the list whether to ask for more. Keyword changes arrive as
 * bus events, and a reload waits until the fragment is visible to the user.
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

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneRepository;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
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

public class RingtoneFragment extends BaseShowLoadingReceiverFragment implements AbsListView.OnScrollListener,
        ItemClickCallback, ListPageView.OnPageLoadListener {

    /**
     * Captured in onActivityCreated and used as the context for the adapter, network checks,
     * toasts and navigation, so those calls rely on onActivityCreated having run.
     */
    private FragmentActivity activity;

    private RingtoneSearchAdapter resultAdapter;
    /**
     * Shared by reference with the adapter: the first-page handler clears and refills it, the
     * next-page handler appends to it, and the adapter shows whatever it holds.
     */
    List<Ringtone> searchResults;
    private ListPageView listView;
    private LoadingLayout loadingLayout;
    /**
     * Next-page URL taken from the last response; a page load only sends a request while it is
     * non-empty and not the literal text "null".
     */
    private String nextPageUrl;
    /**
     * Reset to null at the start of every worker message, so a skipped or failed request is seen
     * as null afterwards.
     */
    private RingtoneResponse response = null;
    private String pendingQuery = null;

    /**
     * Set to 1 for a first-page load and recomputed from the adapter count in onPageLoad.
     */
    private int pageIndex = 0;
    /**
     * Sent as pn in the first-page URL, given to the list view, and compared with the response
     * total to decide hasMore.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    private String searchText = null;
    /**
     * Inflated in onCreateView and read by bindViews in onActivityCreated, which runs later.
     */
    View rootView;

    /**
     * 创建带搜索词的实例
     */
    public static RingtoneFragment newInstance(String searchText) {
        RingtoneFragment f = new RingtoneFragment();
        Bundle args = new Bundle();
        // The key must match the one loadSearchArgument reads, or the keyword is lost.
        args.putString("ringtong_list_searchText", searchText);
        f.setArguments(args);
        return f;
    }

    /**
     * 获取传过来的参数
     */
    private void loadSearchArgument() {
        Bundle args = getArguments();
        // Without arguments the keyword stays null, and the first-page load then sends no request
        // and reports code 11.
        if (args != null) {
            searchText = args.getString("ringtong_list_searchText");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSearchArgument();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pairs with the unregister in onDestroy; events are handled in onEventMainThread.
        EventHelper.register(this);

        activity = getActivity();

        // bindViews must run before the adapter is attached, because listView and loadingLayout
        // are only assigned there.
        if (isAdded()) {
            bindViews(rootView);
        }

        this.searchResults = new ArrayList<Ringtone>();

        // The adapter receives the same list instance that onMessage later clears and fills, so
        // updating the list plus a refresh is enough to redraw.
        resultAdapter = new RingtoneSearchAdapter(activity, searchText, true, this.searchResults);
        setStateListener(resultAdapter.asListener());

        setRingtoneView(listView);

        listView.setAdapter(resultAdapter);

        // Gives the adapter the handler whose messages reach onMessage.
        resultAdapter.setHandler(handler);

        resultAdapter.setActionListener(this);
        resultAdapter.setFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, null);
        setLoadingMode(2);

        return rootView;
    }

    /**
     * 绑定view
     */
    private void bindViews(View fragmentView) {
        loadingLayout = (LoadingLayout) fragmentView
                .findViewById(R.id.loading_view);
        listView = (ListPageView) fragmentView
                .findViewById(R.id.common_listView);
        listView.setOnPageLoadListener(this);
        // Starts the list on page 1 with the fragment's page size, matching the p and pn values
        // sent by the first-page request.
        listView.setPageIndex(1);
        listView.setPageSize(pageSize);

        this.loadingLayout.setOnTipClickListener(new LoadingLayout.OnTipClickListener() {
            @Override
            public void onTipClick(View v) {
                // A tap on the tip shows the loading state again and reruns the first-page load
                // through worker message 257.
                loadingLayout.setStatus(3);
                RingtoneFragment.this.sendEmptyWorkerMessage(257);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventHelper.unregister(this);

        // The adapter is null if onActivityCreated never ran.
        if (resultAdapter != null) {
            resultAdapter.dismissSettingDialog(this.activity);
            resultAdapter.setFragment(this.activity);
        }
    }

    @Override
    protected void onPlaybackUpdated() {
        if (resultAdapter != null) {
            resultAdapter.refreshFromPlayer();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        // Codes 11 and 513 come from the first-page path, 514 from the next-page path, and 515 to
        // 517 from the exceptions caught in either path.
        switch (msg.what) {
            case 11:
                // Error state with a retry hint; tapping it runs message 257 through the listener
                // set in bindViews.
                loadingLayout.setErrorText("网络异常，请点屏幕重试");
                loadingLayout.setStatus(2);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().
                        getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
                break;
            case 513:
                // The payload is the response's ringtone list posted by the 257 path.
                List<Ringtone> results = (List<Ringtone>) msg.obj;
                if (results != null && results.size() > 0) {
                    // A non-empty result replaces the contents in place, so the adapter keeps its
                    // list instance.
                    this.searchResults.clear();
                    this.searchResults.addAll(results);
                    loadingLayout.setStatus(0);
                    resultAdapter.refreshFromPlayer();
                    ApmReporter.reportWithInt(ApmEvent.searchResult, 3);
                } else {
                    // A response with no rows shows the empty text only when a keyword exists;
                    // otherwise the footer shows a failure message.
                    if (searchText != null) {
                        loadingLayout.setEmptyText("没有找到相关铃声，换个关键词试试吧");
                        loadingLayout.setStatus(1);
                        // 统计搜索到的铃声为0个的情况
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V420_search_result_empty", "铃声");
                    } else {
                        listView.setProggressBarVisible("获取数据失败");
                    }
                }
                break;
            case 514:
                // The payload is null when there was no next-page URL or no network, and then
                // nothing is appended.
                List<Ringtone> lastPagedetials = (List<Ringtone>) msg.obj;
                if (lastPagedetials != null && lastPagedetials.size() > 0) {
                    this.searchResults.addAll(lastPagedetials);
                    // Hands both the full list and the newly added rows to RingPlayDataManager.
                    RingPlayDataManager.getInstance().setAppendList(this.searchResults, lastPagedetials);
                }
                listView.setProggressBarVisible(false);
                // Scrolls back to the top only while the adapter holds at most one page: with
                // pageSize 20, 20 rows scroll to the top and 21 keep the position.
                if (resultAdapter.getCount() <= pageSize) {
                    listView.setSelection(0);
                }
                resultAdapter.refreshFromPlayer();

                // Offline, the failure toast is shown; online, the list is revealed once it has
                // any rows.
                if (!ToolUtils.isNetworkAvailable(activity)) {
                    ToolUtils.showToast(activity, activity.getResources()
                            .getString(R.string.ringtone_download_failed));
                } else {
                    if (resultAdapter.getCount() > 0) {
                        loadingLayout.setStatus(0);
                    }
                }
                break;
            case 515:
                ToolUtils.showToast(activity, activity.getResources()
                        .getString(R.string.ringtone_download_failed));
                break;
            case 516:
                listView.setProggressBarVisible("程序异常");
                break;
            case 517:
                listView.setProggressBarVisible("数据异常");
                break;
            case 518:
                listView.setProggressBarVisible("暂无更多");
                break;
            default:
                break;
        }
    }


    @Override
    protected void onWorkerMessage(Message msg) {
        // Both fields are reset before each request, so hasMore and the posted result depend only
        // on this request.
        this.hasMore = true;
        response = null;
        switch (msg.what) {
            case 257:
                pageIndex = 1;

                try {
                    // When offline or with an empty keyword, no request is sent and response stays
                    // null, which leads to code 11 below.
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        if (!TextUtils.isEmpty(this.searchText)) {
                            ApmTracker.getInstance().start(ApmEvent.searchResult, -2L);

                            int nettype = ImsiUtils.getSimSlotIndexWithPref(activity);
                            // Query built from the URL-encoded keyword (q), the SIM slot index
                            // (t), page 1 (p) and the page size 20 (pn), plus fixed subtype, st
                            // and plat values.
                            String url =
                                    RingUrls.getPrefs().getClassifySearchUrl() + "?q=" + URLEncoder.encode(searchText) + "&t=" + nettype
                                            + "&subtype="
                                            + 1 + "&p=" + pageIndex + "&pn=" + pageSize + "&st=2" + "&plat="
                                            + 3;
                            Logger.logDebugTagged("mytest", "彩铃搜索-->" + url);
                            // The callback only reports errors to APM; the rows come from the
                            // returned response.
                            response = new RingtoneRepository().search(url, new LoadCallback<String>() {
                                @Override
                                public void onSuccess(String data) {

                                }

                                @Override
                                public void onError(String message, int code) {
                                    ApmTracker.getInstance().addParam(ApmEvent.searchResult, "para", "3");
                                    ApmReporter.reportCode(ApmEvent.searchResult, code, "00");
                                }
                            });
                            // Stored for the next-page path, message 258.
                            nextPageUrl = response.getNextpage();
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (Exception e) {
                    sendEmptyMessage(517);
                }
                // With pageSize 20, a total of 20 gives true and a total of 7 gives false; a total
                // of 0 or less, or no response, leaves it true.
                if (response != null && response.getTotal() == pageSize) {
                    this.hasMore = true;
                } else if (response != null && response.getTotal() > 0) {
                    this.hasMore = false;
                } else {
                    this.hasMore = true;
                }
                if (response != null) {
                    // The list is posted even when empty; onMessage 513 chooses between the filled
                    // and empty states.
                    sendMessage(handler.obtainMessage(513,
                            response.getRingtoneList()));
                    // A non-empty result code other than "000000" is reported to APM as a custom
                    // error.
                    if (!TextUtils.isEmpty(response.resCode) && !"000000".equals(response.resCode)) {
                        ApmReporter.reportCustomWithCode(ApmEvent.searchResult, "00", 2, response.resCode,
                                true);
                    }
                } else {
                    sendEmptyMessage(11);
                }
                break;
            case 258:
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        // The server may return the text "null" for the last page, so that is
                        // treated like a missing URL.
                        if (!TextUtils.isEmpty(nextPageUrl) && !nextPageUrl.equals("null")) {
                            Logger.logDebugTagged("9999", nextPageUrl);
                            response = new RingtoneRepository().search(nextPageUrl, new LoadCallback<String>() {
                                @Override
                                public void onSuccess(String data) {

                                }

                                @Override
                                public void onError(String message, int code) {

                                }
                            });
                            nextPageUrl = response.getNextpage();
                        } else {
                            // Without a next-page URL the response is null, and the empty 514
                            // below only hides the footer progress.
                            response = null;
                        }
                    }
                    if (response != null) {
                        // The 514 payload is the new page's rows, which onMessage appends.
                        Message resulMsg = handler.obtainMessage(514,
                                response.getRingtoneList());
                        handler.sendMessage(resulMsg);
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
                // Depends only on whether another next-page URL exists. After an exception the URL
                // is unchanged, so hasMore keeps its earlier answer.
                if (!TextUtils.isEmpty(nextPageUrl) && !nextPageUrl.equals("null")) {
                    this.hasMore = true;

                } else {
                    this.hasMore = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set once reloadPage starts a load and cleared by a keyword change; it stops
     * setUserVisibleHint from reloading each time the page becomes visible.
     */
    boolean pendingReload;
    boolean userVisible;

    public void reloadPage() {
        // Before the views are bound nothing happens and pendingReload stays false, so a later
        // visibility change or keyword event tries again.
        if (loadingLayout != null) {
            loadingLayout.setStatus(3);
            loadFirstPage();
            pendingReload = true;
        }
    }

    /**
     * 加载第一页
     */
    public void loadFirstPage() {
        sendEmptyWorkerMessage(257);
    }

    @Override
    public void onPageLoad(int pageIndex, int currentIndex) {
        if (ToolUtils.isNetworkAvailable(activity)) {
            // Shows the footer progress, which the 514 handler hides again.
            listView.setProggressBarVisible(true);
            // Here pageIndex is the callback argument, not the field: with 40 rows and an argument
            // of 20, the field becomes 40 / 20 + 1 = 3.
            this.pageIndex = resultAdapter.getCount() / pageIndex + 1;
            listView.setPageIndex(this.pageIndex);
            // The request follows nextPageUrl; the computed index is only given to the list view.
            sendEmptyWorkerMessage(258);
        } else {
            ToolUtils.showToast(activity, activity.getResources().getString(
                    R.string.ringtone_download_failed));
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
        }
    }

    @Override
    public boolean hasMorePages() {
        // Returns the value computed by the most recent worker message.
        return this.hasMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll callbacks are passed straight to the adapter.
        resultAdapter.onScrollStateChanged(view, scrollState);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        resultAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the start and end are paired.
        StatisticsUtil.onPageStart(getContext(), "RingtoneListFragment");

    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        if (resultAdapter != null) {
            resultAdapter.refreshFromPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(getContext(), "RingtoneListFragment");
    }


    @Override
    public void onItemClick(View v, Object item) {
        final Ringtone ringtone;
        // Only the ringback button is handled; clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.rb_ringback_music_ll:
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication()
                        .getApplication().getApplicationContext())) {
                    // Offline, the failure toast is shown and no order page opens.
                    showToastById(R.string.ringtone_download_failed);
                } else {
                    StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "搜索");
                    StatisticsUtil.onEventWithValue(activity, "V398_search_ring_set_click", "彩铃");
                    ringtone = (Ringtone) item;
                    Intent intent = new Intent(activity, OrderColorRingtone.class);
                    intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ringtone));
                    intent.putExtra("color_type", 0);

                    // Copies four stored preferences into the intent under the same keys, using
                    // false, false, false and 1 when a value is absent.
                    boolean differentiation = AppPreference.getInstance().getBoolean("Initialize", false);
                    boolean orderEnable = AppPreference.getInstance().getBoolean("Member", false);
                    boolean monthlyEnable = AppPreference.getInstance().getBoolean("Monthly", false);
                    int discount = AppPreference.getInstance().getInt("Discont", 1);
                    intent.putExtra("Initialize", differentiation);
                    intent.putExtra("Member", orderEnable);
                    intent.putExtra("Monthly", monthlyEnable);
                    intent.putExtra("Discont", discount);

                    // Opens the order page with the ringtone id and the prepared intent.
                    PageNavigator.openOrderRingtone(ringtone.getId(), activity, false, intent);

                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                }

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventtData) {
        switch (eventtData.value) {
            case 66://铃声数据变更
                Ringtone ringtone = (Ringtone) eventtData.payload;
                if (ringtone != null) {
                    // Finds the first row whose non-null id matches, copies its comment and
                    // setting count in place, and redraws; rows without an id are skipped.
                    for (int i = 0; i < searchResults.size(); i++) {
                        Ringtone temp = searchResults.get(i);
                        if (temp.getId() != null && temp.getId().equals(ringtone.getId())) {
                            temp.comment = ringtone.comment;
                            temp.settingtimes = ringtone.settingtimes;
                            resultAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case 20:
                resultAdapter.ensureUserInfo();
                break;
            case 7:
                // Clears the rows and stores the new keyword. The load runs at once if the page is
                // visible; otherwise resetting pendingReload lets the next
                // setUserVisibleHint(true) load it.
                searchResults.clear();
                if(resultAdapter!=null){
                    resultAdapter.refreshFromPlayer();
                }
                //搜索关键字改变，重新加载页面
                searchText = (String) eventtData.payload;
                Logger.logDebugTagged("debug","searchText--==>"+searchText);
                if(resultAdapter!=null){
                    resultAdapter.setKeyword(searchText);
                }
                pendingReload = false;
                if(userVisible){
                    reloadPage();
                }
                break;
            case 25:
                try {
                    // The call-video guide opens only if its preference flag is unset, the payload
                    // is a Ringtone whose getCall() is true, and a guide object exists.
                    if (!CommonPrefs.getBooleanOrDefault(activity, PrefKeys.videoCallGuildKey, false) && eventtData.payload != null && eventtData.payload instanceof Ringtone && ((Ringtone) eventtData.payload).getCall() && KGRingApplication.getMyApplication().videoShowGuide != null) {
                        // An empty url falls back to video_url. If it is still empty the URL is
                        // requested first; otherwise the guide page opens directly.
                        if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                            KGRingApplication.getMyApplication().videoShowGuide.url = KGRingApplication.getMyApplication().videoShowGuide.video_url;
                        }
                        if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                            VideoHelper.requestVideoUrl(activity, KGRingApplication.getMyApplication().videoShowGuide);
                        } else {
                            PageNavigator.openVideoToGuidePage(activity, KGRingApplication.getMyApplication().videoShowGuide, "来电设置弹窗");
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while opening the guide is printed and ignored, so the event
                    // handler keeps running.
                    ex.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // For example, the first time the page becomes visible it loads once; hiding and showing
        // it again does nothing until a keyword event clears pendingReload.
        if(isVisibleToUser&&!pendingReload){
            reloadPage();
        }
    }
}
