/*
 * Shows a two-column grid of outgoing-call videos for one of two lists chosen by the "type"
 * argument: videos the user set (0) and videos the user received (1). Loading goes through worker
 * messages. Type 0 fetches signed, paged results that parseVideoList appends to historyBeans. Type
 * 1 posts a sync request that fills relationCaches, then always falls through to loadLocalCache,
 * which merges the relation manager's cache, rebuilds historyBeans and posts UI message 513 so
 * onMessage can update the views. pageIndex, dataLoaded and nextPageUrl carry paging state between
 * loads; refresh, retry, first visibility and event-bus events reset the parts they need before
 * calling loadVideoData.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.adapter.OutCallHistoryAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.check.logout.CallMode;
import com.zaltatro.android.ringtone.firstpage.video.GridSpacingDecoration;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.model.OutCallRelationCacheBean;
import com.zaltatro.android.ringtone.model.OutCallSettingListItemRet;
import com.zaltatro.android.ringtone.model.OutCallSettingRet;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.view.ScrollHelper;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.lanbetec.ktv.utils.display.DensityUtils;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.sing.myrecycleview.RefreshViewForRing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ItemActionListener to receive row clicks from the adapter, and
 * ScrollHelper.OnVideoItemListener so a scroll helper can reach the inner RecyclerView through
 * getScrollView.
 */
public class OutCallHistoryVideoFragment extends ShowLoadingTitleBarFragment implements ItemActionListener, ScrollHelper.OnVideoItemListener {

    PullRefreshLoadRecyclerViewFor5sing recyclerView;
    OutCallHistoryAdapter adapter;
    /**
     * List the adapter shows. loadLocalCache replaces it with a new list, while parseVideoList
     * clears and appends in place; both then hand it to the adapter with setBeans.
     */
    List<OutCallHistoryBean> historyBeans;
    /**
     * Relation entries for the "received" list, filled by syncOutCallSettings and merged with the
     * relation manager's cache in loadLocalCache.
     */
    List<OutCallRelationCacheBean> relationCaches;
    View rootView;

    /**
     * Width of one grid cell in pixels, computed in initData and used to derive the spacing
     * between cells.
     */
    int itemWidth;
    private UserRequests loader;
    /**
     * Set in onCreateView so that login events and visibility changes only start a load once the
     * views exist.
     */
    private boolean viewCreated;

    String pageName;

    public Fragment parentFragment;

    /**
     * Zero-based page sent as page_index; it advances only when the server reports another page.
     */
    private int pageIndex = 0;
    /**
     * Any value other than 0 or 1 only gets the relation-chain page name and worker message 259.
     */
    int type = 0; //0:我设置的 1:我收到的

    private View loadingLayout;
    private View pageLoadingLayout;

    private TextView noDataView;
    private TextView videoGoView;

    /**
     * Makes the exposure report in setUserVisibleHint fire at most once per fragment instance.
     */
    private boolean hasReported;
    /**
     * Written only by the login-state event, from the application's current guest flag.
     */
    private boolean wasGuest;

    /**
     * 0 until the first successful page is parsed; while it is 0, parseVideoList clears
     * historyBeans before appending.
     */
    int dataLoaded = 0;
    /**
     * Empty until a page is parsed; loadMore treats an empty value or the text "null" as "no
     * further page", unless the list is still empty.
     */
    String nextPageUrl = "";
    /**
     * Lets the parent ask a type 1 fragment to load straight from initData instead of waiting for
     * setUserVisibleHint; it must be set before initData runs.
     */
    private boolean pendingLoad = false;
    /**
     * Read from "from_info" but never set by newInstance, so fragments made there keep 0.
     */
    private int fromInfo;

    /**
     * Only "type" goes into the arguments; readArguments reads it back in initData.
     */
    public static OutCallHistoryVideoFragment newInstance(int type) {
        OutCallHistoryVideoFragment fragment = new OutCallHistoryVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without arguments both fields keep their defaults, so type stays 0 and the fragment behaves
     * as the "set by me" list.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.fromInfo = arguments.getInt("from_info", 0);
            this.type = arguments.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before inflation finishes, so callers checking viewCreated can only see true after
        // this method has begun.
        viewCreated = true;
        rootView = inflater.inflate(R.layout.fragment_video_list,
                container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        // Called before initData and bindListeners use these views; all later visibility changes
        // go through these references.
        recyclerView = view.findViewById(R.id.com_msg_recyclerview);
        loadingLayout = view.findViewById(R.id.loading_layout);
        pageLoadingLayout = view.findViewById(R.id.page_loading_layout);

        noDataView = view.findViewById(R.id.com_msg_nodata_img);
        videoGoView = view.findViewById(R.id.video_go);

        // Empty-state icon; showErrorState switches it to a network icon, and the empty paths
        // switch it back.
        noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);

        View loadingShowOne = view.findViewById(R.id.loading_show_text_one);
        loadingShowOne.setVisibility(View.GONE);

        View loadingShowTwo = view.findViewById(R.id.loading_show_text_two);
        loadingShowTwo.setVisibility(View.GONE);
    }


    @Override
    protected void initData() {
        super.initData();

        // Registered here and unregistered in onDestroy, so events keep arriving between
        // onDestroyView and onDestroy.
        EventHelper.register(this);

        // Must run before the adapter is built, because the adapter and the branch at the end both
        // depend on type.
        readArguments();

        historyBeans = new ArrayList<>();

        loader = (UserRequests) getHttpManager().createRequest(1);


        adapter = new OutCallHistoryAdapter(activity, historyBeans, type);
        adapter.setDisplayMode(type);
        adapter.setTag(parentFragment);
        // Two columns, matching the halving in the itemWidth calculation below.
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getRecyclerView().setHasFixedSize(true);

        // The library hides its "no more" footer once the last page has been reached.
        recyclerView.setNoMoreHideWhenNoMoreData(true);



        RefreshViewForRing refreshViewForRing = new RefreshViewForRing(KGRingApplication.getMyApplication().getApplication().getApplicationContext());
        recyclerView.setRefreshView(refreshViewForRing);
        // Half of the screen width after subtracting 10dp. Example: on a 1080px screen at density
        // 3, 10dp is 30px, so itemWidth = (1080 - 30) / 2 = 525.
        itemWidth = (ScreenUtils.getScreenWidth(KGRingApplication.getMyApplication().getApplication()) - ScreenUtils.dpToPx(KGRingApplication.getMyApplication().getApplication(), 10f)) / 2;

        //列表中间的空间
        int screenWidth = DensityUtils.getDisplayWidth(KGRingApplication.getMyApplication().getApplication());
        // Splits the leftover width into three gaps: left edge, middle and right edge. With the
        // numbers above, if the display width is also 1080, the result is (1080 - 1050) / 3 =
        // 10px.
        int itemSpace = (screenWidth - itemWidth * 2) / 3;
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(itemSpace, 2);
        recyclerView.getRecyclerView().addItemDecoration(gridSpacingDecoration);

        // Type 0 loads at once; type 1 waits for pendingLoad or for setUserVisibleHint; any other
        // type only sets a page name here.
        if (type == 0) {
            pageName = "我的-去电视频-我设置的";
            loadingLayout.setVisibility(View.VISIBLE);
            loadVideoData();
        } else if (type == 1) {
            pageName = "我的-去电视频-我收到的";
            if (pendingLoad) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadVideoData();
            }
        } else {
            pageName = "我的-去电视频-去电关系链";
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    /**
     * 视图销毁时移除还未处理的界面消息
     */
    private void releaseResources() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Entry point for every reload: it picks the worker message for the current type, and
     * onWorkerMessage then runs the request.
     */
    private void loadVideoData() {
        if (type == 0) {
            // Guests cannot have their own settings, so no request is made. Instead the login
            // prompt is shown, and tapping videoGoView leads to the check page.
            if (KGRingApplication.getMyApplication().isGuest()) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noDataView.setText("登录后更多精彩内容");
                videoGoView.setText("");
                noDataView.setVisibility(View.VISIBLE);
                videoGoView.setVisibility(View.VISIBLE);
            } else {
                sendEmptyWorkerMessage(258);
            }

        } else if (type == 1) {
            // Drops entries from the previous sync so that server entries removed since then do
            // not survive the merge in loadLocalCache.
            if (relationCaches != null) {
                relationCaches.clear();
            }

            sendEmptyWorkerMessage(260);
        } else {
            sendEmptyWorkerMessage(259);
        }
    }

    /**
     * Posts the signed sync request for the "received" list. Every path ends by sending 257, so
     * loadLocalCache always runs, even with no network, no phone number for a guest, a failed
     * request or an unusable response.
     */
    private void syncOutCallSettings() {
        if (!NetworkUtils.isNetworkAvailable(KGRingApplication.getContext())){
            sendEmptyWorkerMessage(257);
            return;
        }

        Map<String, String> params = new HashMap();

        params.put("all_phones", "");

        // 用户手机号的hash值
        String imsi = ImsiUtils.readPhoneNumber();
        // With neither a phone number nor a login there is nothing to identify the user, so only
        // local data is shown.
        if (TextUtils.isEmpty(imsi) && KGRingApplication.getMyApplication().isGuest()) {
            sendEmptyWorkerMessage(257);
            return;
        }
        if (!TextUtils.isEmpty(imsi)) {
            // The phone number is sent only as a lowercase MD5 hex digest.
            params.put("user_phone", SignUtils.md5Hex(imsi).toLowerCase());
        }

        params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        // The token signs the map as it stands, so every other parameter, including dateline in
        // seconds, must be added before this line.
        params.put("token", SignUtils.signParams(params));

        NetInit.enqueue(NetApi.postJson(RingUrls.RING_SHOW_VIDEO_CALL_SETTING_SYNC, params, new ComCallback() {
            @Override
            public void onFailure(String error, int errorStatus) {
                sendEmptyWorkerMessage(257);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Returning here still runs the finally block, so 257 is sent on the
                    // empty-response and null-response paths too.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    Log.d("", "去电--指定人去电成功");
                    RingBackMusicRespone ringBackResponseData = HttpRequestHelper.fromJsonType(response,
                            new TypeToken<RingBackMusicRespone<OutCallSettingRet.OutCallSyncListRet>>() {
                            }.getType());
                    if (ringBackResponseData == null || ringBackResponseData.getResponse() == null) {
                        return;
                    }

                    // The raw response type loses its generic argument, so the payload is cast
                    // back to the type requested in the TypeToken.
                    OutCallSettingRet.OutCallSyncListRet syncListRet = (OutCallSettingRet.OutCallSyncListRet) ringBackResponseData.getResponse();
                    if (syncListRet != null) {

                        List<OutCallRelationCacheBean> list = new ArrayList<>();
                        if (syncListRet.setting_list != null && syncListRet.setting_list.size() > 0) {
                            if (relationCaches == null) {
                                relationCaches = new ArrayList<>();
                            }
                            // Each server setting is converted and appended to relationCaches;
                            // loadLocalCache later reads that field.
                            for (OutCallSettingRet info : syncListRet.setting_list) {
                                OutCallRelationCacheBean bean = OutCallSettingRet.outCallRet2RelationCacheBean(info);
                                relationCaches.add(bean);
                            }
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent whether parsing succeeded or threw, which keeps the local-cache step in
                    // the chain for every response.
                    sendEmptyWorkerMessage(257);
                }
            }
        }));
    }

    /**
     * Requests page pageIndex with 30 rows per page. The query is signed the same way as the sync
     * request, so token is added last.
     */
    private void loadVideoHistory() {
        Map<String, String> params = new HashMap<>();

        params.put("page_index", "" + pageIndex);
        params.put("page_size", "30");

        params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("token", SignUtils.signParams(params));
        String url = RingUrls.RING_SHOW_VIDEO_CALL_SETTING_LIST + RingApi.getInstance().buildQuery(params);
        NetInit.enqueue(NetApi.get(url, new com.zaltatro.android.ringtone.model.ComCallback() {
            @Override
            public void onFailure(String error, int errorStatus) {
                showErrorState(errorStatus);
            }

            @Override
            public void onResponse(String response) {
                // Skips parsing once the activity is closing, because parseVideoList updates
                // views.
                if (activity.isFinishing()) {
                    return;
                }
                parseVideoList(response);
            }
        }));
    }

    /**
     * Two relation entries count as the same when both out_call_user_id and video_id match; the
     * first match in source is returned, or null if none matches.
     */
    private OutCallRelationCacheBean findMatchingBean(OutCallRelationCacheBean target, List<OutCallRelationCacheBean> source) {
        for (OutCallRelationCacheBean item : source) {
            if (TextUtils.equals(target.out_call_user_id, item.out_call_user_id)
                    && TextUtils.equals(target.video_id, item.video_id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Source entries win. A matched target entry is removed and the source entry is appended, so
     * replaced entries move to the end. Example: target [A1,B1] merged with source [B2,C1], where
     * B1 and B2 match, gives [A1,B2,C1]. A null source leaves target unchanged.
     */
    private void mergeRelations(List<OutCallRelationCacheBean> target, List<OutCallRelationCacheBean> source) {
        if (source == null) {
            return;
        }
        for (OutCallRelationCacheBean item : source) {
            OutCallRelationCacheBean matched = findMatchingBean(item, target);
            if (matched != null) {
                target.remove(matched);
                target.add(item);
            } else {
                target.add(item);
            }
        }
    }

    /**
     * Builds the "received" list. It merges the manager's cached relations into what the sync
     * produced, or uses the manager's list directly when the sync produced nothing.
     */
    private void loadLocalCache() {
        if (relationCaches != null && relationCaches.size() > 0) {
            mergeRelations(relationCaches, OutCallRelationManager.getInstance().getCachedRelations());
        } else {
            relationCaches = OutCallRelationManager.getInstance().getCachedRelations();
        }


        // Replaces the list reference; setBeans below passes the new list to the adapter, so the
        // adapter and this field show the same data again.
        historyBeans = OutCallRelationCacheBean.outCallRelation2HistoryList(relationCaches);
        for (OutCallHistoryBean historyBean : historyBeans) {
            // Each row is marked 1 when its phone number has an entry in the local blacklist
            // table, otherwise 0.
            if (OutCallDbManager.getInstance().getBlackUser(historyBean.out_call_tel_num) != null) {
                historyBean.is_blacklist = 1;
            } else {
                historyBean.is_blacklist = 0;
            }
        }

        adapter.setBeans(historyBeans);

        // onMessage handles 513 by finishing the refresh and choosing between the list and the
        // empty view.
        sendEmptyMessage(513);

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        // Retry from the empty or error view. It needs a network connection first, and it resets
        // the refresh and load-more states so the reload starts clean.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.hasNetwork(activity)) {
                    ToolUtils.showToast(activity, activity.getString(R.string.ringtone_download_failed));
                    return;
                }
                resetLoadState();
                loadingLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                loadVideoData();
            }
        });

        // Only guests are sent on; for logged-in users this view does nothing when tapped.
        videoGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (KGRingApplication.getMyApplication().isGuest()) {
                    CallMode.setOutgoingMode();
                    PageNavigator.openCheckPage(activity, 0, false, false);
                }

            }
        });

        // Relies on initData having already created the adapter.
        adapter.setTag(this);

        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing loadRecyclerView, RefreshView refreshView) {
                if (ToolUtils.hasNetwork(getActivity())) {
                    // Clearing all three paging fields makes parseVideoList clear the list and
                    // start again from page 0.
                    nextPageUrl = "";
                    pageIndex = 0;
                    dataLoaded = 0;

                    loadVideoData();

                }

            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing loadRecyclerView, LoadMoreView loadMoreView) {
                loadMore();
            }
        });

    }

    /**
     * Without a network, an existing list shows the load-fail footer. Otherwise && binds before
     * ||, so the test reads (nextPageUrl set and not "null") or list empty. Example: nextPageUrl
     * "" with 5 rows does not load; nextPageUrl "" with 0 rows does.
     */
    protected void loadMore() {
        if (!ToolUtils.hasNetwork(getActivity())) {
            if (historyBeans.size() != 0) {
                recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            }
        } else if (!TextUtils.isEmpty(nextPageUrl) && !"null".equals(nextPageUrl) || historyBeans.size() == 0) {
            loadVideoData();
        }
    }


    /**
     * Handles the end of a local-cache load (513) and 515 in the same way: the refresh is closed,
     * paging is marked finished, and either the list or the empty text is shown.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 513:
            case 515:
                // The refresh view can be null because the failure branch of parseVideoList
                // removes it.
                if (recyclerView.getRefreshView() != null) {
                    recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                }
                loadingLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                if (historyBeans == null || historyBeans.size() < 1) {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setText("空空如也，暂无收到的去电视频");
                    videoGoView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    videoGoView.setVisibility(View.GONE);
                }

                break;

        }
    }

    /**
     * Handles the codes sent with sendEmptyWorkerMessage: 257 builds from local cache, 258 fetches
     * a "set by me" page, 260 syncs the "received" list.
     */
    @Override
    protected void onWorkerMessage(Message msg) {
        switch (msg.what) {
            case 257:
                loadLocalCache();
                break;
            case 258:
                loadVideoHistory();
                break;
            case 260:
                syncOutCallSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Applies one page of the "set by me" list. Only result code "000000" counts as success. Any
     * exception is caught, and the adapter is refreshed from historyBeans either way.
     */
    public void parseVideoList(String response) {
        if (recyclerView.getRefreshView() != null) {
            recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        loadingLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        try {
            if (!TextUtils.isEmpty(response)) {

                RingBackMusicRespone<OutCallSettingListItemRet.OutCallSettingListRet> ringBackResponseData = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<OutCallSettingListItemRet.OutCallSettingListRet>>() {
                }.getType());
                // Any other code ends paging, removes pull-to-refresh, shows the server message if
                // there is one, and shows the empty text if no rows are loaded.
                if (ringBackResponseData != null && ringBackResponseData.getResCode() != null
                        && ringBackResponseData.getResCode().equals("000000")) {
                    OutCallSettingListItemRet.OutCallSettingListRet ringShowVideoRet = ringBackResponseData.getResponse();
                    if (ringShowVideoRet != null && ringShowVideoRet.setting_list != null) {
                        // The first successful load, or any load of page 0, replaces the list
                        // instead of appending to it.
                        if (dataLoaded == 0 || pageIndex == 0) {
                            historyBeans.clear();
                            dataLoaded = 1;
                        }
                        if (ringShowVideoRet.setting_list.size() > 0) {
                            boolean needFinish = false;
                            for (int i = 0; i < ringShowVideoRet.setting_list.size(); i++) {
                                OutCallHistoryBean historyBean = OutCallSettingListItemRet.outCallSetting2History(ringShowVideoRet.setting_list.get(i));

                                historyBeans.add(historyBean);
                                // If any row in the page has is_all set to 1, the global
                                // continuous-play preference is switched on once after the loop.
                                if (historyBean.is_all == 1) {
                                    needFinish = true;
                                }
                            }

                            if (needFinish) {
                                RingtoneGlobalPreferences.getInstance().setContinuousPlay(true);
                            }


                        }

                        // Example: the first page arrives with has_next_page 1, so pageIndex goes
                        // from 0 to 1 and the next load appends page 1.
                        if (ringShowVideoRet.has_next_page > 0) {
                            pageIndex++;
                        }

                        // Always set to a non-empty value after a successful page, which opens the
                        // nextPageUrl check in loadMore.
                        nextPageUrl = RingUrls.RING_SHOW_VIDEO_CALL_SETTING_LIST + "&page_index=" + pageIndex;

                        // On the last page the footer shows "no more", and the empty text appears
                        // if even the full list has no rows.
                        if (ringShowVideoRet.has_next_page < 1) {
                            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                            videoGoView.setVisibility(View.GONE);
                            showEmptyIfNeeded();
                        } else {
                            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        }
                    }
                } else {
                    recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
                    recyclerView.setRefreshView(null);
                    if (ringBackResponseData != null && !TextUtils.isEmpty(ringBackResponseData.getResMsg())) {
                        showToast(ringBackResponseData.getResMsg());
                    }

                    videoGoView.setVisibility(View.GONE);

                    if (historyBeans != null && historyBeans.size() == 0) {
                        noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
                        noDataView.setText("空空如也，暂无去电视频");
                        noDataView.setVisibility(View.VISIBLE);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block so that the adapter always holds the current list object.
        adapter.setBeans(historyBeans);
        adapter.notifyDataSetChanged();

    }

    /**
     * A status of 0 is treated as no network and gets the network icon and text. Other statuses
     * take their message from ErrorHandler, which also handles the status.
     */
    public void showErrorState(int status) {
        loadingLayout.setVisibility(View.GONE);
        if (status == 0) {
            noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
            noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));


        } else {

            String errorMessage = ErrorHandler.getErrorMessage(status, null);
            noDataView.setText(errorMessage);
            ErrorHandler.handleError(status);

        }
        // With no rows the error text replaces the list; with rows the list stays and only the
        // footer shows the load failure.
        if (historyBeans != null && historyBeans.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts both pull indicators back to NORMAL before a manual reload; the null check is needed
     * because the failure branch of parseVideoList removes the refresh view.
     */
    protected void resetLoadState() {
        if (recyclerView.getRefreshView() != null) {
            recyclerView.getRefreshView().setState(RefreshView.STATE.NORMAL);
        }
        recyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
    }


    @Override
    public void onItemLongClick(View v, Object data, int pos) {

    }

    /**
     * Only taps on the video tile open a preview; other child views are ignored here.
     */
    @Override
    public void onItemClick(View v, Object data, int pos) {
        switch (v.getId()) {
            case R.id.item_list_video:
                onVideoClick(pos);
                break;
        }
    }

    /**
     * Delivered on the main thread, so views and historyBeans can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            // Updates the collect flag of the first row with the same video_id. The payload must
            // be a VideoShow, or the cast fails.
            case 81:
                VideoShow video = (VideoShow) event.payload;
                for (int i = 0; i < historyBeans.size(); ++i) {
                    OutCallHistoryBean historyBean = historyBeans.get(i);
                    if (historyBean.video_id != null
                            && historyBean.video_id.equals(video.video_id)) {
                        historyBean.is_collect = video.collect_status;
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            // Reloads from scratch after the guest state changes, but only once the user is logged
            // in and the views exist.
            case 20:
                wasGuest = KGRingApplication.getMyApplication().isGuest();
                if (!wasGuest && viewCreated) {
                    historyBeans.clear();

                    nextPageUrl = "";
                    resetLoadState();
                    loadingLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    videoGoView.setVisibility(View.GONE);
                    loadVideoData();
                }
                break;

            // Both events restart at page 0 with an empty list; dataLoaded stays as it is, and
            // pageIndex 0 alone makes parseVideoList replace the list.
            case 104:
            case 105:
                pageIndex = 0;
                historyBeans.clear();
                loadVideoData();
                break;

        }
    }

    /**
     * Shows the "no videos" text with the default icon, and only when the list is non-null and
     * empty.
     */
    public void showEmptyIfNeeded() {
        if (historyBeans != null && historyBeans.size() == 0) {
            noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ring_collect_on_data, 0, 0);
            noDataView.setText("空空如也，暂无去电视频");
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    /**
     * Gives the scroll helper the inner RecyclerView instead of the pull-refresh wrapper.
     */
    @Override
    public View getScrollView() {
        return recyclerView.getRecyclerView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the page becomes visible with views in place, one exposure event is
        // reported for types 0 and 1, and a load starts. Calls made before onCreateView leave
        // hasReported false, so a later visible call still reports.
        if (isVisibleToUser && viewCreated && !hasReported) {
            hasReported = true;

            if (type == 0) {
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.NEW_RINGTONE_LIST_EXPOSURE).setFromSource("我的-去电视频-我设置的"));
            } else if (type == 1) {
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.NEW_RINGTONE_LIST_EXPOSURE).setFromSource("我的-去电视频-我收到的"));
            }

            loadingLayout.setVisibility(View.VISIBLE);
            loadVideoData();
        }
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    /**
     * pos must be a valid index into historyBeans.
     */
    public void onVideoClick(int pos) {
        OutCallHistoryBean outCallHistoryBean = historyBeans.get(pos);
        VideoShow videoShow = OutCallHistoryBean.outCallHistory2VideoShow(outCallHistoryBean);
        if (type == 0) {
            PageNavigator.openVideoPreviewForOutCall(activity, videoShow, outCallHistoryBean, "");
        } else if (outCallHistoryBean.praise_count != 0) {
            PageNavigator.openVideoPreviewForCallBack(activity, videoShow, outCallHistoryBean, "");
        }
    }

    /**
     * Rebinds every row after a configuration change. The null check covers changes that arrive
     * before initData has built the adapter.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
