/*
 * Shows a pageable list of ringtones under a header grid of categories, and switches between a
 * recommended list and keyword search results. Setup runs from onActivityCreated: a category
 * request answers through onSuccess or onError, every category but the last fills the header grid,
 * and the last one seeds the first recommend page. Network work runs in onWorkerMessage under
 * codes 257, 258 and 259, and each result goes back to onMessage on the UI side, which fills
 * ringtoneList. Download broadcasts and bus events change the same list, and visible rows are
 * found by id in ringtoneList and then by position among the list view's children.
 */
package com.zaltatro.android.ringtone.onlinering;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneRepository;
import com.zaltatro.android.ringtone.crbt.RingbackTabAdapter;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.AllSongsSearchResponse;
import com.zaltatro.android.ringtone.model.RecommenList;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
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
import com.zaltatro.android.ringtone.widget.view.RecyclerItemTouchListener;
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
import org.json.JSONException;

/**
 * 所有歌曲
 */
public class AllSongsFragment extends ShowLoadingTitleBarFragment implements AbsListView.OnScrollListener, HttpRequestHelper.ResponseListener<String>,
        ItemClickCallback,
        ListPageView.OnPageLoadListener {
    private final int fragmentType = 1;
    private FragmentActivity activity;
    View rootView;
    private LoadingLayout loadingLayout;
    private ListPageView listPageView;
    public SearchRingtoneAdapter searchAdapter;
    /**
     * pageIndex is the page number given to listPageView; savedPageIndex holds it while a search
     * replaces the browse rows, so clearing the search text can put it back.
     */
    private int pageIndex = 1, savedPageIndex = 0;
    private int pageSize = 10;
    /**
     * Null or empty means recommend mode; hasMorePages, worker code 258 and the empty-result
     * branch of onMessage all test it to pick between the recommend and search flows.
     */
    private String searchText = null;
    /**
     * ringtoneList is the row list passed to the adapter and is only changed in place with clear
     * and addAll; savedRingtoneList is filled when a search starts and emptied when the search
     * text is cleared, so it holds rows only while a search is shown.
     */
    List<Ringtone> ringtoneList, savedRingtoneList;
    /**
     * Set after a successful registerReceiver and cleared after unregisterReceiver, so a repeated
     * register is skipped and an unregister without a register is never attempted.
     */
    private boolean receiverRegistered;
    private ContextRequests httpRequest;

    private View headerView;

    private RecyclerView recyclerView;

    private List<RecommenList.RankInfoList> rankInfoList;

    private RingbackTabAdapter rankAdapter;
    RecommenList recommendList;
    /**
     * Next-page URLs returned by the server for the recommend and search flows; an empty value or
     * the literal text "null" means there is no further page, which both hasMorePages and worker
     * code 258 check.
     */
    private String recommendNextPage, searchNextPage;

    private RingCentFragment ringCentFragment;
    /**
     * Maps each download setting state to a row update: states 4 and 6 only move the progress
     * display through updateDownloadProgress, states 1 and 7 rebind the whole row through
     * refreshRingtoneItem, and any other state is ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {

            }
            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
                // Rows are matched by id in both update methods, so the ringtone carried in the
                // extra only needs the right id, state and progress, not to be the same object as
                // a list entry.
                Ringtone ringtone = (Ringtone) intent.getExtras().getSerializable("com.zaltatro.android.ringtone.down_state");
                if (ringtone != null) {
                    ringtone.setmSettingState(ringtone.getmSettingState());
                    Logger.logDebugTagged("SearchAllSongFragment", "ringtone id " + " " + ringtone.getId() + "   progress  " + ringtone.getProgress() + "   status  " + ringtone.getStatus());
                    if (ringtone.getmSettingState() == 4) {
                        updateDownloadProgress(ringtone.getId(), 4, ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 6) {
                        ringtone.setStatus(6);
                        updateDownloadProgress(ringtone.getId(), 6, ringtone.getProgress());
                    } else if (ringtone.getmSettingState() == 1) {//下载成功
                        ringtone.setStatus(1);
                        // A finished download is shown with progress forced to 100, whatever
                        // progress the broadcast carried.
                        refreshRingtoneItem(ringtone.getId(), 1, 100);

                        StatisticsUtil.onEvent(getContext(), "V390_makering_search_download_success");

                        Logger.logDebugTagged("hzd", "下载成功 " + ringtone.getId() + "   progress  " + ringtone.getProgress() + "   status  " + ringtone.getStatus());

                    } else if (ringtone.getmSettingState() == 7) {
                        refreshRingtoneItem(ringtone.getId(), 7, ringtone.getProgress());
                    }
                }
            }

        }
    };


    /**
     * Builds the fragment with the given text placed in its arguments; the searchText field that
     * drives the list flows starts null and is set by search events in onEventMainThread.
     */
    public static AllSongsFragment newInstance(String searchText) {
        AllSongsFragment searchRingtoneFragment = new AllSongsFragment();
        Bundle args = new Bundle();
        args.putString("allsongs_list_searchText", searchText);
        searchRingtoneFragment.setArguments(args);
        return searchRingtoneFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Order matters: views and the header must exist before the adapter is attached, and
     * loadCategories needs httpRequest, activity and the rank list created in initPageViews.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bus registration made here is dropped in unregisterDownloadReceiver, which runs from
        // onDestroyView.
        EventHelper.register(this);
        this.activity = getActivity();
        httpRequest = (ContextRequests) getHttpManager().createRequest(2);
        if (isAdded()) {
            initPageViews(rootView);
        }
        // Both lists must exist before a worker result reaches onMessage, which fills
        // ringtoneList, and before a search event, which moves rows into savedRingtoneList.
        ringtoneList = new ArrayList<Ringtone>();
        savedRingtoneList = new ArrayList<Ringtone>();

        searchAdapter = new SearchRingtoneAdapter(activity, searchText, true, ringtoneList);
        listPageView.setAdapter(searchAdapter);
        searchAdapter.setHandler(uiHandler);
        searchAdapter.setCallback(this);
        searchAdapter.setHost(this);
        searchAdapter.setRingCentFragment(ringCentFragment);
        // The download mode from the activity's static value is passed once here; this fragment
        // does not pass it again if the mode later changes.
        searchAdapter.setDownloadMode(KGRingCenterActivity.getMakeMusicOne());
        loadCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header is inflated here but added to the list in initPageViews, before setAdapter in
        // onActivityCreated, so header rows precede ringtone rows in child positions.
        rootView = inflater.inflate(R.layout.fragment_ring_search_result, null);
        headerView = inflater.inflate(R.layout.header_crbt_list, null, false);
        setLoadingMode(2);
        return rootView;
    }

    /**
     * Binds the list and header views, hands paging to this fragment and registers the download
     * receiver; initRecyclerView must run first because it uses recyclerView found inside
     * headerView and creates rankInfoList, which loadCategories clears.
     */
    private void initPageViews(View view) {

        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_view);
        listPageView = (ListPageView) view.findViewById(R.id.common_listView);
        recyclerView = (RecyclerView) headerView.findViewById(R.id.header_crbt_recyclerview);

        listPageView.setOnPageLoadListener(this);
        // Paging starts at page 1 with pageSize rows, the same 10 used as page_size and pn in the
        // first search and recommend URLs.
        listPageView.setPageIndex(1);
        listPageView.setPageSize(pageSize);
        initRecyclerView();
        listPageView.addHeaderView(headerView);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.movecall.single.check_network_state");
            filter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
            filter.addAction("com.zaltatro.android.movecall.single.setting_down_load_completion");
            // The flag keeps one registration across repeated initPageViews calls; on API 33 and up a
            // receiver flag is mandatory, and NOT_EXPORTED limits delivery to this app's own
            // broadcasts.
            if (!receiverRegistered) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(downloadReceiver, filter);
                }
                receiverRegistered = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e1) {
            e1.printStackTrace();
        }

        // A tap on the error tip shows loading (status 3) and repeats the whole chain from the
        // category request, because the recommend list depends on that answer's last category.
        loadingLayout.setOnTipClickListener(new LoadingLayout.OnTipClickListener() {
            @Override
            public void onTipClick(View v) {
                loadingLayout.setStatus(3);
                loadCategories();
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initPageViews, which runs from onActivityCreated each
        // time the view is created.
        unregisterDownloadReceiver();
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null && receiverRegistered) {
            try {
                activity.unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The receiver is kept so a later initPageViews on the same instance registers it
            // again and a recreated view still gets download updates.
        }
        // The bus registration is dropped even when the receiver was never registered, so bus
        // events stop reaching this fragment once its view is gone.
        EventHelper.unregister(this);
    }

    @Override
    protected void updateList() {
        // The null check covers calls that arrive before onActivityCreated has created the
        // adapter.
        if (searchAdapter != null) {
            searchAdapter.refreshFromPlayer();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Runs the UI side of each flow: 513 replaces the rows with a first page, 514 appends a
        // next page, and 11 and 515 to 518 report failures through the loading layout, a toast or
        // the list footer.
        switch (msg.what) {
            case 11:
                loadingLayout.setErrorText("网络异常，请点屏幕重试");
                loadingLayout.setStatus(2);
                break;
            case 513://搜索、推荐
                List<Ringtone> searchList = (List<Ringtone>) msg.obj;
                // A first page has three outcomes: rows replace the list; no rows during a search
                // show the empty text; no rows in recommend mode show a failure text on the list
                // footer instead.
                if (searchList != null && searchList.size() > 0) {
                    ringtoneList.clear();
                    ringtoneList.addAll(searchList);
                    loadingLayout.setStatus(0);
                    searchAdapter.refreshFromPlayer();
                } else if (!TextUtils.isEmpty(searchText)) {
                    loadingLayout.setEmptyText("没有找到相关铃声，换个关键词试试吧");
                    loadingLayout.setStatus(1);
                } else {
                    listPageView.setProggressBarVisible("获取数据失败");
                }
                break;
            case 514:
                List<Ringtone> tempList = (List<Ringtone>) msg.obj;
                if (tempList != null && tempList.size() > 0) {
                    ringtoneList.addAll(tempList);
                    // The play data manager is given both the whole list and just the newly
                    // appended rows.
                    RingPlayDataManager.getInstance().setAppendList(ringtoneList, tempList);

                }
                listPageView.setProggressBarVisible(false);
                // When the adapter holds at most one page (10 rows or fewer), the list jumps back
                // to the top; a longer list keeps its scroll position.
                if (searchAdapter.getCount() <= pageSize) {
                    listPageView.setSelection(0);
                }

                searchAdapter.refreshFromPlayer();
                // Appending above does not depend on this network check; it only picks between a
                // failure toast and clearing the loading state when the adapter has rows.
                if (!ToolUtils.isNetworkAvailable(activity)) {
                    ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
                } else {
                    if (searchAdapter.getCount() > 0) {
                        loadingLayout.setStatus(0);
                    }
                }
                break;
            case 515:
                ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
                break;
            case 517:
                listPageView.setProggressBarVisible("数据解析异常");
                break;
            case 516:
                listPageView.setProggressBarVisible("程序异常");
                break;
            case 518:
                listPageView.setProggressBarVisible("暂无更多");
                break;
        }
    }

    @Override
    protected void onWorkerMessage(Message msg) {
        AllSongsSearchResponse response = null;

        // Each branch checks the network first and leaves response null when it is down; the null
        // response is then turned into a UI message code instead of rows.
        switch (msg.what) {
            case 257://根据关键字搜索
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        ImsiUtils.getSimSlotIndexWithPref(activity);
                        // The first search page always asks for page_id=0 with pageSize rows;
                        // later search pages come only from searchNextPage, never from pageIndex.
                        String url = RingUrls.getPrefs().getAllSongsSearchUrl() + "?key=" + URLEncoder.encode(searchText) + "&page_id=0&page_size=" + pageSize;
                        Logger.logDebugTagged("mytest", "彩铃搜索-->" + url);

                        response = new RingtoneRepository().searchAllSongs(url);
                        searchNextPage = response.getNextpage();
                        // File checks run here on the worker side, before the rows reach
                        // onMessage, so the first bind already shows the corrected download state.
                        updateDownloadState(response);
                    }

                } catch (ConnectTimeoutException e) {
                    // A failure posts its own code and, since response stays null, the check below
                    // also posts 11, so the layout still ends in the retry error state after the
                    // toast or footer text.
                    sendEmptyMessage(515);
                } catch (IOException e1) {
                    sendEmptyMessage(516);
                } catch (JSONException e1) {
                    sendEmptyMessage(517);
                }
                if (response != null) {
                    sendMessage(uiHandler.obtainMessage(513, response.getRingtoneList()));
                } else {
                    sendEmptyMessage(11);
                }
                break;
            case 258://加载下一页
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {

                        // The next page follows the current mode: with no search text the
                        // recommend URL, otherwise the search URL; a missing or "null" URL leaves
                        // response null.
                        if (TextUtils.isEmpty(searchText)) {
                            if (!TextUtils.isEmpty(recommendNextPage) && !recommendNextPage.equals("null")) {
                                response = new RingtoneRepository().fetchSongList(recommendNextPage);
                                recommendNextPage = response.getNextpage();
                                updateDownloadState(response);
                            }
                        } else {
                            if (!TextUtils.isEmpty(searchNextPage) && !searchNextPage.equals("null")) {
                                response = new RingtoneRepository().searchAllSongs(searchNextPage);
                                searchNextPage = response.getNextpage();
                                updateDownloadState(response);
                            }
                        }
                    }

                    // 514 is posted even with no response, so the UI side still hides the footer
                    // progress and refreshes; a null list simply adds no rows.
                    if (response != null) {
                        Message message = uiHandler.obtainMessage(514, response.getRingtoneList());
                        uiHandler.sendMessage(message);
                    } else {
                        sendEmptyMessage(514);
                    }

                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e1) {
                    sendEmptyMessage(516);
                } catch (JSONException e1) {
                    sendEmptyMessage(517);
                }
                break;
            case 259://第一次recommend

                // The first recommend page always resets pageIndex to 1 before the URL is built.
                pageIndex = 1;
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        ImsiUtils.getSimSlotIndexWithPref(activity);

                        if (recommendList != null && recommendList.getCategoryList() != null && recommendList.getCategoryList().size() > 0) {
                            // Uses the last category, the one onSuccess leaves out of the header
                            // grid; for example with five categories, indices 0 to 3 fill the grid
                            // and index 4 feeds this list.
                            RecommenList.RankInfoList rankInfo = recommendList.getCategoryList().get(recommendList.getCategoryList().size() - 1);//选择最后一个类型
                            // Query values: ctid from the chosen category, t from the SIM slot
                            // parameter, p the page (1 here) and pn the page size (10).
                            String url = RingUrls.ringCtgDetails + "?ctid=" + rankInfo.getCtId() + "&t=" + ImsiUtils.getSimSlotParam(KGRingApplication.getMyApplication().getApplication()) + "&p=" + pageIndex + "&pn=" + pageSize;
                            response = new RingtoneRepository().fetchSongList(url);
                            recommendNextPage = response.getNextpage();
                            updateDownloadState(response);
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e1) {
                    sendEmptyMessage(516);
                } catch (JSONException e1) {
                    sendEmptyMessage(517);
                }
                // With no categories, no network or a failed request, response stays null and
                // message 11 shows the retry error.
                if (response != null) {
                    sendMessage(uiHandler.obtainMessage(513, response.getRingtoneList()));
                } else {
                    sendEmptyMessage(11);
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Checks each fetched ringtone against the local download records: one recorded with status 1
     * counts as downloaded only if its file path is set and that file exists; otherwise it gets
     * status 490, isdown false, and RingtoneDao.deleteRingtoneFile is called for it. Ringtones
     * with any other recorded status are left as the server sent them.
     */
    private void updateDownloadState(AllSongsSearchResponse response) {
        if (response != null && response.getRingtoneList() != null) {
            List<Ringtone> list = response.getRingtoneList();
            for (int i = 0; i < list.size(); i++) {
                Ringtone ringtone = list.get(i);
                int downloadStatus = RingtoneDao.getDownloadStatus(ringtone);
                if (downloadStatus == 1) {
                    ringtone.setStatus(ringtone.getStatus());
                    ringtone.setDownloadId(ringtone.downloadId);
                    String path = ringtone.getFilePath();

                    // An empty path and a path whose file is gone are handled the same way.
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            ringtone.setIsdown(true);
                        } else {
                            ringtone.setStatus(490);
                            ringtone.setIsdown(false);
                            RingtoneDao.deleteRingtoneFile(ringtone);
                        }
                    } else {
                        ringtone.setStatus(490);
                        ringtone.setIsdown(false);
                        RingtoneDao.deleteRingtoneFile(ringtone);
                    }


                }
            }
        }
    }


    /**
     * The category request has answered, either way: its loading state ends here, before the
     * answer decides whether the recommend list loads or the error shows.
     */
    private void requestRecommendBase() {
        loadingLayout.setStatus(0);
    }

    /**
     * Called by onSuccess once categories have arrived and by bus event 89; it relies on
     * recommendList already holding categories, or the worker posts the retry error.
     */
    public void requestRecommend() {
        loadingLayout.setStatus(3);
        sendEmptyWorkerMessage(259);//第一次recommend
    }

    /**
     * searchText must be set before this runs, because the worker URL-encodes it into the first
     * search URL.
     */
    public void requestSearch() {
        loadingLayout.setStatus(3);
        sendEmptyWorkerMessage(257);//根据关键字搜索
    }

    /**
     * The page number comes from the rows already shown: 20 rows with pageSize 10 give 20 / 10 + 1
     * = 3. The worker still fetches by the stored next-page URL; the number only goes to
     * listPageView.
     */
    public void loadNextPage() {
        pageIndex = searchAdapter.getCount() / pageSize + 1;
        listPageView.setPageIndex(pageIndex);
        sendEmptyWorkerMessage(258);//加载下一页
    }


    @Override
    public void onPageLoad(int startIndex, int currentPage) {
        if (ToolUtils.isNetworkAvailable(activity)) {
            listPageView.setProggressBarVisible(true);
            // startIndex from listPageView is the divisor here, e.g. 20 rows and startIndex 10
            // give page 3; without network only a toast shows and nothing is queued.
            pageIndex = searchAdapter.getCount() / startIndex + 1;
            listPageView.setPageIndex(pageIndex);
            sendEmptyWorkerMessage(258);//加载下一页
        } else {
            ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
        }
    }

    @Override
    public boolean hasMorePages() {
        // Answers for the current mode only, so clearing a search switches the answer back to the
        // recommend next-page URL.
        if (TextUtils.isEmpty(searchText)) {
            if (!TextUtils.isEmpty(recommendNextPage) && !recommendNextPage.equals("null")) {
                return true;
            }
        } else {
            if (!TextUtils.isEmpty(searchNextPage) && !searchNextPage.equals("null")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Scroll callbacks are forwarded unchanged to the adapter.
        searchAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        searchAdapter.onScrollStateChanged(arg0, arg1);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Uses the same page name as onPause so start and end events pair up.
        StatisticsUtil.onPageStart(getContext(), "RingtoneListFragment");
    }

    @Override
    protected void onPageRefresh() {
        super.onPageRefresh();
        if (searchAdapter != null) {
            searchAdapter.refreshFromPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        StatisticsUtil.onPageEnd(getContext(), "RingtoneListFragment");

    }

    @Override
    public void onItemClick(View view, Object item) {
        switch (view.getId()) {
            case R.id.rb_ringback_music_ll:

                // Without network only a toast shows; no statistics event, navigation or report is
                // made.
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    break;
                }

                StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "搜索");

                Ringtone rt = (Ringtone) item;
                Intent intent = new Intent(activity, OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(rt));
                intent.putExtra("color_type", 0);

                // Four stored user values go into the intent, falling back to false, false, false
                // and 1 when never saved.
                boolean initialize = AppPreference.getInstance().getBoolean("Initialize", false);
                boolean member = AppPreference.getInstance().getBoolean("Member", false);
                boolean monthly = AppPreference.getInstance().getBoolean("Monthly", false);
                int discont = AppPreference.getInstance().getInt("Discont", 1);

                //用户信息
                intent.putExtra("Initialize", initialize);
                intent.putExtra("Member", member);
                intent.putExtra("Monthly", monthly);
                intent.putExtra("Discont", discont);

                PageNavigator.openOrderRingtone(rt.getId(), activity, false, intent);
                // The report is made after navigation has been requested, for every click that
                // passed the network check.
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData evnet) {
        switch (evnet.value) {
            case 7://搜索铃声
                searchText = (String) evnet.payload;
                // The payload must be a non-null String, since its length is read directly.
                if (searchText.length() >= 1) {
                    savedPageIndex = pageIndex;
                    // Only the first search of a run saves the browse rows; later searches find
                    // savedRingtoneList already full and leave it alone, so the browse list
                    // survives several searches in a row.
                    if (savedRingtoneList.size() <= 0) {
                        savedRingtoneList.addAll(ringtoneList);
                        ringtoneList.clear();
                    }
                    if (searchAdapter != null) {
                        searchAdapter.refreshFromPlayer();
                    }

                    if (searchAdapter != null) {
                        searchAdapter.setKeyword(searchText);
                    }
                    requestSearch();
                } else {
                    if (savedRingtoneList != null && savedRingtoneList.size() > 0) {
                        loadingLayout.setStatus(0);
                        ringtoneList.clear();
                        ringtoneList.addAll(savedRingtoneList);
                        savedRingtoneList.clear();
                        pageIndex = savedPageIndex;
                        if (searchAdapter != null) {
                            searchAdapter.refreshFromPlayer();
                        }

                    }
                }

                break;
            case 89:

                // Reloads the first recommend page from the categories already held.
                requestRecommend();
                break;

            case 20:
                searchAdapter.ensureUserInfo();
                break;


        }

    }


    /**
     * Updates each row with the given id and redraws only its visible view: the child index is
     * list index plus header rows minus the first visible position, e.g. item 5 with 1 header and
     * first visible 3 is child 3. Rows above the screen give a negative index and are skipped;
     * rows below it have no child, so getChildAt returns null.
     */
    public void updateDownloadProgress(String ringId, int downloadState, int progress) {
        Logger.logDebugTagged("hzd", "ringId " + ringId + "  status " + downloadState + " progress " + progress);
        for (int i = 0; i < ringtoneList.size(); i++) {
            Ringtone ringtone = ringtoneList.get(i);
            if (ringtone.getId().equals(ringId)) {
                ringtone.setStatus(downloadState);
                ringtone.progress = progress;
                ringtone.downloadId = 0;
                int listIndex = i;
                int firstVisibleItem = listPageView.getFirstVisiblePosition();
                int headerCount = listPageView.getHeaderViewsCount();
                int tmpid = listIndex + headerCount - firstVisibleItem;
                if (tmpid >= 0) {
                    View view = listPageView.getChildAt(listIndex - firstVisibleItem + headerCount);
                    if (view != null) {
                        SearchRingtoneAdapter.ViewHolder viewHolder = (SearchRingtoneAdapter.ViewHolder) view.getTag();
                        if (viewHolder != null) {
                            viewHolder.updateProgress(downloadState, progress, viewHolder.downloadButton);
                        }
                    }
                }
            }
        }
    }


    /**
     * Uses the same row lookup as updateDownloadProgress, but rebinds the whole row through the
     * adapter and may then click the row's download button.
     */
    public void refreshRingtoneItem(String ringId, int downloadState, int progress) {
        Logger.logDebugTagged("hzd", "ringId " + ringId + "  status " + downloadState);
        for (int i = 0; i < ringtoneList.size(); i++) {
            Ringtone ringtone = ringtoneList.get(i);
            if (ringtone.getId().equals(ringId)) {
                ringtone.setStatus(downloadState);
                ringtone.progress = progress;
                int listIndex = i;
                int firstVisibleItem = listPageView.getFirstVisiblePosition();
                int headerCount = listPageView.getHeaderViewsCount();
                int tmpid = listIndex + headerCount - firstVisibleItem;
                if (tmpid >= 0) {
                    View view = listPageView.getChildAt(listIndex - firstVisibleItem + headerCount);
                    if (view != null) {
                        SearchRingtoneAdapter.ViewHolder viewHolder = (SearchRingtoneAdapter.ViewHolder) view.getTag();
                        if (viewHolder != null) {
                            searchAdapter.bindItem(viewHolder, ringtone, i);
                            // In mode 0 the click depends on the changed ringtone having status 1;
                            // in other modes on the adapter's currentRingtone having status 1;
                            // both need currentRingtone to be set.
                            switch (KGRingCenterActivity.getMakeMusicOne()) {
                                case 0:
                                    if (searchAdapter.currentRingtone != null) {
                                        if (1 == ringtone.mStatus) {
                                            viewHolder.downloadButton.getSkinStateButton().performClick();
                                        }
                                    }
                                    break;
                                default:
                                    if (searchAdapter.currentRingtone != null) {
                                        if (1 == searchAdapter.currentRingtone.mStatus) {
                                            viewHolder.downloadButton.getSkinStateButton().performClick();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts the chain: the category type follows the activity mode (9 when it is 1, otherwise
     * 10), the header list is emptied so a retry does not duplicate entries, and the HttpError
     * built with code 1 is the code both callbacks test.
     */
    private void loadCategories() {
        int ctType;
        if (KGRingCenterActivity.getMakeMusicOne() == 1) {
            ctType = 9;
        } else {
            ctType = 10;
        }

        rankInfoList.clear();
        HttpError httpError = new HttpError(1);

        httpRequest.requestDiyList(activity, ctType, this, httpError);
    }


    @Override
    public void onSuccess(String result, HttpError response) {
        int code = response.code;
        // Loading ends whatever the answer holds; only a usable category list goes on to load
        // ringtones.
        requestRecommendBase();
        switch (code) {
            case 1:
                if (result != null) {
                    try {
                        RingBackMusicRespone jsonRespone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(result, new TypeToken<RingBackMusicRespone<RecommenList>>() {
                        }.getType());
                        if (jsonRespone != null && jsonRespone.getResponse() != null) {
                            recommendList = (RecommenList) jsonRespone.getResponse();
                            if (recommendList != null && recommendList.getCategoryList() != null && recommendList.getCategoryList().size() > 0) {
                                // subList(0, size - 1) leaves out the last category, which worker
                                // code 259 uses; a single category gives an empty grid but still
                                // loads the list.
                                rankInfoList.addAll(recommendList.getCategoryList().subList(0, recommendList.getCategoryList().size() - 1));
                                rankAdapter.notifyDataSetChanged();
                                // With no categories, or a parse failure caught below, nothing
                                // further is requested and the layout stays in status 0 with no
                                // rows.
                                requestRecommend();
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int whatError, String error, HttpError response) {
        // Only code 1 maps to message 11, which shows the retry text whose tap calls
        // loadCategories again.
        requestRecommendBase();
        switch (response.code) {
            case 1:
                sendEmptyMessage(11);
                break;
        }
    }


    public void setRingCentFragment(RingCentFragment ringCentFragment) {
        this.ringCentFragment = ringCentFragment;
    }

    /**
     * Builds the four-column header grid; rankInfoList is created here and handed to the adapter,
     * then filled by onSuccess, which calls notifyDataSetChanged.
     */
    private void initRecyclerView() {
        rankInfoList = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        rankAdapter = new RingbackTabAdapter(rankInfoList, activity);
        recyclerView.setAdapter(rankAdapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(activity, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TopSongsFragment topSongsFragment = null;
                // Taps beyond the list size do nothing; a tap opens top songs only when the host
                // is KGRingCenterActivity and ringCentFragment has been set, and any exception is
                // printed.
                if (position < rankInfoList.size()) {
                    RecommenList.RankInfoList rankInfo = rankInfoList.get(position);
                    try {
                        if (activity instanceof KGRingCenterActivity) {
                            KGRingCenterActivity ringCenterActivity = (KGRingCenterActivity) activity;
                            if (ringCentFragment != null) {
                                topSongsFragment = ringCenterActivity.showTopSongs(rankInfo.getCtId(), ringCentFragment);
                                ringCentFragment.setTopSongsFragment(topSongsFragment);
                            }

                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

}
