/*
 * Shows ringtone search results for one keyword in a paged list. The keyword comes from the
 * fragment arguments or from a keyword-change event on the event bus. The first page loads lazily
 * once the fragment is visible, through worker message 257. Later pages load through worker
 * message 258 when the list view asks for more. The worker side builds or follows a search URL
 * through RingtoneRepository and posts results or error codes to the main handler, where onMessage
 * fills the ringtones list shared with the adapter and switches the loading layout; hasMore and
 * nextPageUrl carry paging state between the two sides.
 */
package com.zaltatro.android.ringtone.search;

import android.annotation.SuppressLint;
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
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.video.VideoHelper;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.LoadingLayout;
import com.zaltatro.framework.component.api.AppPreference;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索列表页
 */
public class DiyFragment extends BaseShowLoadingReceiverFragment implements AbsListView.OnScrollListener, ItemClickCallback,ListPageView.OnPageLoadListener {
    private RingtoneSearchAdapter adapter;
    /**
     * Backing list handed to the adapter: case 1 of onMessage replaces its contents, case 2
     * appends to it, and a keyword-change event clears it.
     */
    List<Ringtone> ringtones;
    private FragmentActivity activity;
    /**
     * True once a first-page load has been started for the current keyword; a keyword change
     * resets it so the next time the fragment becomes visible it reloads.
     */
    boolean isLoaded;
    boolean userVisible;
    private ListPageView listView;
    private LoadingLayout loadingLayout;
    /**
     * Guards against registering downloadReceiver twice and against unregistering it when it was
     * never registered.
     */
    private boolean receiverRegistered;
    /**
     * Next-page URL taken from the last response; empty or the literal string "null" means there
     * is no further page.
     */
    private String nextPageUrl;
    private RingtoneResponse response = null;
    private String lastSearchText = null;
    private int pageIndex = 0;
    /**
     * Sent as the pn query value and compared with the response total to decide whether more pages
     * may exist.
     */
    private int pageSize = 20;
    /**
     * Returned to the list view by hasMorePages; starts true so the first scroll to the bottom may
     * ask for a page.
     */
    private boolean hasMore = true;
    View rootView;
    private String searchText = null;


    /**
     * The argument key written here must match the one loadSearchArgs reads back in onCreate.
     */
    public static DiyFragment newInstance(String searchText) {
        DiyFragment fragment = new DiyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ringtong_list_searchText", searchText);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadSearchArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchText = bundle.getString("ringtong_list_searchText");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSearchArgs();
    }

    /**
     * Views are wired here rather than in onCreateView because initResultViews registers the
     * receiver through activity, which is assigned just before. The adapter is built only after
     * listView exists, so setAdapter has a target, and it gets the handler so it can post messages
     * back.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventHelper.register(this);
        activity = getActivity();
        if(isAdded()){
            initResultViews(rootView);
        }
        ringtones = new ArrayList<>();
        adapter = new RingtoneSearchAdapter(activity,searchText,true,ringtones);
        setStateListener(adapter.asListener());
        setRingtoneView(listView);
        listView.setAdapter(adapter);
        adapter.setHandler(handler);
        adapter.setActionListener(this);
        adapter.setFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, null);
        // Posts main message 2 with no payload; case 2 then appends nothing and only hides the
        // footer progress. It needs listView and adapter, so it must run after onActivityCreated
        // has set them.
        sendEmptyMessage(2);
        return rootView;
    }

    private void initResultViews(View view) {

        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_view);
        listView = (ListPageView) view.findViewById(R.id.common_listView);
        listView.setOnPageLoadListener(this);
        // Page 1 matches the p=1 value used by the first-page request in worker message 257.
        listView.setPageIndex(1);
        listView.setPageSize(pageSize);

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.movecall.single.check_network_state");
            filter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
            filter.addAction("com.zaltatro.android.movecall.single.setting_down_load_completion");
            if (!receiverRegistered) {
                activity.registerReceiver(downloadReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        // Tapping the error or empty tip shows status 3 again and re-queues the first-page load.
        loadingLayout.setOnTipClickListener(new LoadingLayout.OnTipClickListener() {
            @Override
            public void onTipClick(View view) {
                loadingLayout.setStatus(3);
                sendEmptyWorkerMessage(257);
            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    /**
     * Each step is wrapped so a failure does not skip the rest. The inner try makes sure event-bus
     * unregistration and the adapter reset still run if unregistering the receiver throws. The
     * adapter is then pointed at the host activity instead of this fragment.
     */
    private void releaseResources() {
        try {
            if (downloadReceiver != null && receiverRegistered) {
                try {
                    activity.unregisterReceiver(downloadReceiver);
                    receiverRegistered = false;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
            EventHelper.unregister(this);
            if (adapter != null) {
                adapter.refresh();
                adapter.setFragment(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPlaybackUpdated() {
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    /**
     * Main-handler results: 1 is a first page, 2 is an appended page, and 3, 4 and 5 are timeout,
     * I/O and other failures. 6 is no more data and 10 is a first page that produced no response.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1:
                // A first page replaces the whole list. An empty result with a keyword shows empty
                // status 1 and logs an empty-search statistic; with no keyword, only the list
                // footer shows a failure text.
                List<Ringtone> list = (List<Ringtone>) msg.obj;
                if (list != null && list.size() > 0) {
                    ringtones.clear();
                    ringtones.addAll(list);
                    loadingLayout.setStatus(0);
                    adapter.refreshFromPlayer();
                    ApmReporter.reportWithInt(ApmEvent.searchResult,5);
                } else {
                    if (searchText != null) {
                        loadingLayout.setEmptyText("没有找到相关铃声，换个关键词试试吧");
                        loadingLayout.setStatus(1);
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                "V420_search_result_empty", "DIY");
                    } else {
                        listView.setProggressBarVisible("获取数据失败");
                    }
                }
                break;

            case 2:
                // Appended items go into ringtones and are also passed to RingPlayDataManager
                // together with the full list. A null payload, as sent from onCreateView or when
                // there is no next page, just hides the footer.
                List<Ringtone> moreRingtones = (List<Ringtone>) msg.obj;
                if (moreRingtones != null && moreRingtones.size() > 0) {
                    ringtones.addAll(moreRingtones);
                    RingPlayDataManager.getInstance().setAppendList(ringtones, moreRingtones);
                }
                listView.setProggressBarVisible(Boolean.valueOf(false));
                // With at most one page in the list, for example 20 or fewer items, the list is
                // scrolled back to the top.
                if (adapter.getCount() <= pageSize) {
                    listView.setSelection(0);
                }
                adapter.refreshFromPlayer();
                if (!ToolUtils.isNetworkAvailable(activity)) {
                    ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
                } else {
                    if (adapter.getCount() > 0)
                        loadingLayout.setStatus(0);
                }
                break;

            case 3:
                ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
                break;

            case 6:
                listView.setProggressBarVisible("暂无更多");
                break;

            case 4:
                listView.setProggressBarVisible("程序异常");
                break;

            case 5:
                listView.setProggressBarVisible("数据异常");
                break;

            case 10:
                loadingLayout.setErrorText("网络异常，请点屏幕重试");
                loadingLayout.setStatus(2);

                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
                break;
            default:
                break;
        }
    }

    /**
     * Resetting response at the start keeps a result from an earlier request from being posted
     * again if this request fails or is skipped.
     */
    @Override
    protected void onWorkerMessage(Message msg) {
        hasMore = true;
        response = null;
        switch (msg.what) {
            case 257:
                pageIndex = 1;
                try {
                    // When offline or with an empty keyword no request is made; response stays
                    // null and message 10 shows the network error text.
                    if (ToolUtils.isNetworkAvailable(activity) && !TextUtils.isEmpty(searchText)) {
                        ApmTracker.getInstance().end(ApmEvent.searchResult,-2L);
                        int type = ImsiUtils.getSimSlotIndexWithPref(activity);
                        // For example, keyword "abc" and slot type 0 give
                        // "...?q=abc&t=0&subtype=1&p=1&pn=20&st=3&plat=3". URLEncoder.encode with
                        // one argument uses the platform default charset.
                        String uri = RingUrls.getPrefs().getClassifySearchUrl()+"?q=" + URLEncoder.encode(searchText) + "&t=" + type + "&subtype=1&p=" + pageIndex + "&pn=" + pageSize+"&st=3&plat=3";
                        Logger.logDebugTagged("mytest", "彩铃搜索-->" + uri);
                        response = new RingtoneRepository().search(uri, new LoadCallback<String>() {
                            @Override
                            public void onSuccess(String string) {

                            }

                            @Override
                            public void onError(String msg,int code) {
                                ApmTracker.getInstance().addParam(ApmEvent.searchResult,"para","5");
                                ApmReporter.reportCode(ApmEvent.searchResult,code,"00");
                            }
                        });
                        // Kept for worker message 258, which follows this URL rather than building
                        // one from pageIndex.
                        nextPageUrl = response.getNextpage();
                    }
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(3);
                } catch (IOException e) {
                    sendEmptyMessage(4);
                } catch (Exception e) {
                    sendEmptyMessage(5);
                }

                // A total equal to pageSize (20) keeps hasMore true. A smaller positive total,
                // such as 7, ends paging. A zero total or a null response leaves hasMore true.
                if (response != null && response.getTotal() == pageSize) {
                    hasMore = true;
                } else if (response != null && response.getTotal() > 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                if (response != null) {
                    sendMessage(handler.obtainMessage(1, response.getRingtoneList()));
                    // Any non-empty resCode other than "000000" is reported to APM as a custom
                    // code, even though the list is still shown.
                    if(!TextUtils.isEmpty(response.resCode)&&!"000000".equals(response.resCode))
                    ApmReporter.reportCustomWithCode(ApmEvent.searchResult,"00",5,response.resCode,true);
                } else {
                    sendEmptyMessage(10);
                }
                break;

            case 258:
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        // The server may return the literal text "null"; both it and an empty
                        // value mean no next page, so no request is made.
                        if (TextUtils.isEmpty(nextPageUrl) || nextPageUrl.equals("null")) {
                            response = null;
                        } else {
                            Logger.logDebugTagged("9999", nextPageUrl);
                            response = new RingtoneRepository().search(nextPageUrl, new LoadCallback<String>() {
                                @Override
                                public void onSuccess(String string) {

                                }

                                @Override
                                public void onError(String msg,int code) {

                                }
                            });
                            nextPageUrl = response.getNextpage();
                        }
                    }
                    // A null response still posts message 2 so the footer progress bar is hidden.
                    if (response != null) {
                        Message message = handler.obtainMessage(2, response.getRingtoneList());
                        handler.sendMessage(message);
                    } else {
                        sendEmptyMessage(2);
                    }

                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(3);
                } catch (IOException e) {
                    sendEmptyMessage(4);
                } catch (Exception e) {
                    sendEmptyMessage(5);
                }

                // Paging continues only while a usable next URL is known. After an exception
                // nextPageUrl keeps its old value, so hasMore can stay true.
                if (!TextUtils.isEmpty(nextPageUrl) && !nextPageUrl.equals("null")) {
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
     * Despite its name, this starts the first-page load. It does nothing until the views exist
     * (loadingLayout non-null), and isLoaded then stays false so the next visibility change tries
     * again.
     */
    public void unregisterReceiver() {
        try {
            if (loadingLayout != null) {
                loadingLayout.setStatus(3);
                loadFirstPage();
                isLoaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFirstPage() {
        sendEmptyWorkerMessage(257);
    }

    @Override
    public void onPageLoad(int page, int pageSize) {
        if (ToolUtils.isNetworkAvailable(activity)) {
            listView.setProggressBarVisible(Boolean.valueOf(true));
            pageIndex = (adapter.getCount() / page) + 1;
            listView.setPageIndex(pageIndex);
            sendEmptyWorkerMessage(258);
        } else {
            ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
        }
    }


    @Override
    public boolean hasMorePages() {
        return hasMore;
    }


    /**
     * Scroll callbacks are only forwarded to the adapter.
     */
    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        adapter.onScroll(arg0, arg1, arg2, arg3);
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int state) {
        adapter.onScrollStateChanged(arg0, state);
    }


    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(getContext(), "DiyFragment");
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
        StatisticsUtil.onPageEnd(getContext(), "DiyFragment");
    }


    /**
     * Only the colour-ringtone button is handled. It needs a network connection, then opens the
     * order page with the ringtone converted to a colour-ringtone bean plus four stored membership
     * flags; Discont defaults to 1 when it was never saved.
     */
    @Override
    public void onItemClick( View view,Object data) {
        switch (view.getId()){
            case R.id.rb_ringback_music_ll:
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "搜索");
                StatisticsUtil.onEventWithValue(activity, "V398_search_diy_set_click", "彩铃");
                StatisticsUtil.onEventWithValue(activity, "V398_search_diy_set_click", "彩铃");
                Ringtone ringtone = (Ringtone) data;
                final Intent intent = new Intent(activity, OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ringtone));
                intent.putExtra("color_type", 0);
                boolean mInitialize = AppPreference.getInstance().getBoolean("Initialize",false);
                boolean mMember = AppPreference.getInstance().getBoolean("Member",false);
                boolean mMonthly = AppPreference.getInstance().getBoolean( "Monthly",false);
                int mDiscont = AppPreference.getInstance().getInt("Discont",1);
                intent.putExtra("Initialize", mInitialize);
                intent.putExtra("Member", mMember);
                intent.putExtra("Monthly", mMonthly);
                intent.putExtra("Discont", mDiscont);
                PageNavigator.openOrderRingtone(ringtone.getId(), activity, false, intent);

                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setKid("设彩铃"));
                break;
        }
    }

    /**
     * Runs on the main thread, so it may touch the list and adapter directly.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        switch (data.value) {
            // A keyword change clears the old results and updates the adapter keyword. It reloads
            // at once only if the fragment is visible; otherwise setUserVisibleHint reloads later
            // because isLoaded is now false.
            case 7:
                ringtones.clear();//关键字变了不清掉就乱套了
                if (adapter != null) {
                    adapter.refreshFromPlayer();
                }
                searchText = (String) data.payload;
                Logger.logDebugTagged("debug", "searchText--==>" + searchText);
                if (adapter != null) {
                    adapter.setKeyword(searchText);
                }
                isLoaded = false;
                if (userVisible) {
                    unregisterReceiver();

                }
                break;
            case 20://用户信息变更
                adapter.ensureUserInfo();
                break;
            case 25:
                try {
                    // Acts only when the video-call guide has not yet been shown and the payload
                    // is a Ringtone with its call flag set. An empty guide url falls back to
                    // video_url; if that is also empty, the URL is requested, otherwise the guide
                    // page opens.
                    boolean isGuided = CommonPrefs.getBooleanOrDefault(activity, PrefKeys.videoCallGuildKey, false);
                    if (!isGuided && data.payload != null) {
                        if (data.payload instanceof Ringtone) {
                            if (((Ringtone) data.payload).getCall() && KGRingApplication.getMyApplication().videoShowGuide != null) {
                                if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url))
                                    KGRingApplication.getMyApplication().videoShowGuide.url = KGRingApplication.getMyApplication().videoShowGuide.video_url;

                                if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                                    VideoHelper.requestVideoUrl(activity, KGRingApplication.getMyApplication().videoShowGuide);
                                } else {
                                    PageNavigator.openVideoToGuidePage(activity, KGRingApplication.getMyApplication().videoShowGuide, "来电设置弹窗");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 66://刷新评论
                // Copies the comment and settingtimes of the first list entry whose id matches the
                // payload, then redraws the list; entries with a null id are skipped.
                Ringtone ringtone = (Ringtone) data.payload;
                if (ringtone != null) {
                    for (int i = 0; i < ringtones.size(); i++) {
                        Ringtone r = ringtones.get(i);
                        if (r.getId() != null && r.getId().equals(ringtone.getId())) {
                            r.comment = ringtone.comment;
                            r.settingtimes = ringtone.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Lazy loading: the first page is fetched the first time the fragment becomes visible for the
     * current keyword.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser && !isLoaded) {
            unregisterReceiver();
        }
    }
}
