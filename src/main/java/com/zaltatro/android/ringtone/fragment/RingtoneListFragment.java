/*
 * Shows a paged list of ringtones inside a RingtoneListActivity, either a category list or keyword
 * search results, and also switches that activity's result and no-internet views. Loading is split
 * in two halves: onWorkerMessage fetches a page for code 257 (first page) or 258 (a later page)
 * and posts the list to uiHandler as 513 or 514, or posts 521 when a first page yields nothing.
 * onMessage then fills the adapter or shows a status text. The worker side writes response,
 * hasMore, pageIndex and nextPage, and the list view reads hasMore when it wants more rows.
 * onActivityCreated must run after onCreateView has set rootView, and it starts the first load.
 */
package com.zaltatro.android.ringtone.fragment;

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

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.activity.RingtoneListActivity;
import com.zaltatro.android.ringtone.activity.SingerHomePageActivity;
import com.zaltatro.android.ringtone.adapter.RingtoneListAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.colorring.RingtoneRepository;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.XXListView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 铃声列表页
 */
public class RingtoneListFragment extends BaseShowLoadingReceiverFragment implements AbsListView.OnScrollListener, ItemClickCallback,
        XXListView.OnPageLoadListener {

    /**
     * Set in onActivityCreated, and cast to RingtoneListActivity wherever activity views are
     * needed.
     */
    private FragmentActivity activity;
    private XXListView listView;
    /**
     * Created in onActivityCreated only when categoryId is neither 1 nor 10.
     */
    private RingtoneListAdapter adapter;// 铃声列表数据
    private int categoryId;
    /**
     * Last page fetched by the worker; reset to null at the start of every worker message so an
     * older page is never re-posted.
     */
    private RingtoneResponse response = null;
    private LinearLayout noInternetLayout;
    /**
     * Read once from ImsiUtils on the first search and reused by later searches.
     */
    private String carrierCode = null;
    /**
     * One-based page number: 257 resets it to 1, and onPageLoad derives it from the adapter's row
     * count.
     */
    private int pageIndex = 0;
    /**
     * Used as the list view page size, the category request size and the search pn parameter; a
     * response whose total equals it counts as a full page.
     */
    private int pageSize = 10;
    /**
     * Returned by hasMoreData, so the list view only asks for another page while this is true.
     */
    private boolean hasMore = true;
    /**
     * A non-empty keyword enables the search branch of 257 and picks which empty-result text 513
     * shows.
     */
    private String keyword = null;
    /**
     * Next search URL taken from the last search response and requested as-is by 258; empty or the
     * literal text "null" means no further page.
     */
    private String nextPage; // 铃声搜索数据下页数据源


    /**
     * A single Date reused by getServerDate rather than a new one per call.
     */
    private Date date;

    /**
     * True selects category loading, false selects keyword search.
     */
    private boolean fromRingtoneFragment;


    /**
     * Retry from the no-internet layout: shows the results area again, shows the progress bar and
     * requests the first page once more.
     */
    private View.OnClickListener noInternetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showResultView();
            listView.setProggressBarVisible(true);
            sendEmptyWorkerMessage(257);
        }
    };

    /**
     * Kept from onCreateView so onActivityCreated can look up views in it.
     */
    View rootView;
    /**
     * Created on the first 528 message and reused after that; 529 only dismisses it.
     */
    protected LoadingDialog loadingDialog;
    private String listName="";

    /**
     * Stores the values under the same keys loadArguments reads, so they come back through the
     * fragment's arguments Bundle.
     */
    public static RingtoneListFragment newInstance(int ring_ctId, boolean isFromRingtoneFragment, String listName) {
        RingtoneListFragment fragment = new RingtoneListFragment();
        Bundle args = new Bundle();
        args.putInt("ringtong_list_ctId", ring_ctId);
        args.putBoolean("ringtong_list_isFromRingtoneFragment", isFromRingtoneFragment);
        args.putString("ringtong_list_name", listName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no Bundle the fields keep their defaults: categoryId 0, fromRingtoneFragment false and
     * listName "".
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getInt("ringtong_list_ctId");
            fromRingtoneFragment = bundle.getBoolean("ringtong_list_isFromRingtoneFragment");
            listName = bundle.getString("ringtong_list_name");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so categoryId and listName are set before onActivityCreated
        // builds the adapter.
        loadArguments();
    }



    @Override
    @SuppressLint("HandlerLeak")
    public void onActivityCreated(Bundle isSavedInstanceState) {
        super.onActivityCreated(isSavedInstanceState);
        activity = getActivity();
        // Views are only looked up while the fragment is attached, because initListViews reads views
        // from the host activity.
        if (isAdded()) {
            initListViews(rootView);
        }

        // Categories 1 and 10 skip creating and attaching an adapter here.
        if( categoryId !=1 && categoryId !=10){
            adapter = new RingtoneListAdapter(activity, listName, true);
            setStateListener(adapter.asFirstPage());
            setRingtoneView(listView);
            listView.setAdapter(adapter);
        }

        // The adapter gets the UI handler, and this fragment is passed as the ItemClickCallback
        // whose onItemClick handles row button clicks.
        adapter.setHandler(uiHandler);
        adapter.setSelectionListener(this);
        // This call fills the list from cache and then requests the first page.
        loadCacheThenFirstPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached here; the fragment framework
        // attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_kgbesthotfragment, null);
        return rootView;
    }


    private void initListViews(View view) {
        // The list starts at page 1, and registers this fragment for page loads, so reaching the
        // end calls onPageLoad after checking hasMoreData.
        listView = (XXListView) view.findViewById(R.id.besthot_listview);
        listView.setFragmentName(RingtoneListFragment.class.getName());
        listView.setOnPageLoadListener(this);
        listView.setPageIndex(1);
        // Looked up in the host activity, not in rootView, so the activity layout must hold this
        // view.
        noInternetLayout = (LinearLayout) activity.findViewById(R.id.no_internet_id);
        noInternetLayout.setOnClickListener(noInternetClickListener);
        listView.setPageSize(pageSize);
        // Loads the stored recommend timestamp into the shared date field.
        date = getServerDate();

        ((RingtoneListActivity) activity).setupViews(activity);
    }

    /**
     * Reads the stored milliseconds and either creates the Date on the first call or resets the
     * existing one, then returns that same object.
     */
    private Date getServerDate() {
        long dateline = RingtonePrefs.getRecommendDate(activity);
        if (date == null) {
            date = new Date(dateline);
        } else {
            date.setTime(dateline);
        }
        return date;
    }


    /**
     * Hides the no-internet layout and shows the activity's search result view.
     */
    private void showResultView() {
        noInternetLayout.setVisibility(View.GONE);
        ((RingtoneListActivity) activity).findViewById(R.id.search_result_view).setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of showResultView: shows the no-internet layout and hides the search result
     * view.
     */
    private void showEmptyView() {
        noInternetLayout.setVisibility(View.VISIBLE);
        ((RingtoneListActivity) activity).findViewById(R.id.search_result_view).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check because no adapter is created for categories 1 and 10.
        if (adapter != null) {
            adapter.cancelRequests();
        }
    }

    @Override
    protected void onPlaybackUpdated() {
        // Lets the adapter update its rows when playback changes.
        if (adapter != null)
            adapter.refreshFromPlayer();
    }

    /**
     * UI线程里处理消息
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // First page: replaces all rows; an empty or missing list instead shows "no matching
            // ringtones, try another keyword" for searches or "failed to get data" otherwise.
            case 513: {
                List<Ringtone> ringtones = (List<Ringtone>) msg.obj;
                if (ringtones != null && ringtones.size() > 0) {
                    adapter.clearRingtones();
                    adapter.addRingtones(ringtones);
                    adapter.refreshFromPlayer();
                } else {
                    if (keyword != null) {
                        listView.setProggressBarVisible("没有找到相关铃声，换个关键词试试吧");
                    } else {
                        listView.setProggressBarVisible("获取数据失败");
                    }
                }
            }
            break;
            // Later page: appends the rows and hands both the full list and the new rows to
            // RingPlayDataManager.
            case 514: {
                List<Ringtone> rList = (List<Ringtone>) msg.obj;
                if (rList != null && rList.size() > 0) {
                    adapter.addRingtones(rList);
                    RingPlayDataManager.getInstance().setAppendList(adapter.getRingtones(),rList);
                }
                listView.setProggressBarVisible(Boolean.valueOf(false));
                // Jumps to the top only while the list holds at most one page, e.g. 10 rows with
                // pageSize 10 resets to row 0 but 11 rows do not.
                if (adapter.getCount() <= pageSize) {
                    listView.setSelection(0);
                }
                adapter.refreshFromPlayer();
                // Whether any rows exist decides between the no-internet layout and the results
                // view.
                if (adapter.getCount() <= 0) {
                    showEmptyView();
                }
                if (adapter.getCount() > 0) {
                    showResultView();
                }

            }
            break;
            // Codes 515 to 518 only change the progress bar text: network failure, program error,
            // data parse error and "no more".
            case 515: {
                listView.setProggressBarVisible("网络加载失败");
            }
            break;
            case 516: {
                listView.setProggressBarVisible("程序异常");
            }
            break;
            case 517: {
                listView.setProggressBarVisible("数据解析异常");
            }
            break;
            case 518: {
                listView.setProggressBarVisible("暂无更多");
            }
            break;
            // Sent when the first page yields no response; toggles the views by row count and
            // reports a search tab event marked as no network.
            case 521: {
                if (adapter.getCount() <= 0) {
                    showEmptyView();
                }
                if (adapter.getCount() > 0) {
                    showResultView();
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
            }
            break;
            // 528 and 529 show and hide the shared loading dialog.
            case 528:{
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                loadingDialog.show();
            }
            break;
            case 529:{
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
            break;
            default:
                break;
        }

    }


    /**
     * 后台线程里处理消息
     */
    @Override
    protected void onWorkerMessage(Message msg) {
        // Defaults for each worker run: hasMore true and no response until a fetch sets one.
        hasMore = true;
        response = null;
        switch (msg.what) {
            case 257: {
                // A first-page load always asks for page 1, whatever onPageLoad set before.
                pageIndex = 1;
                try {
                    // Offline, nothing is fetched, response stays null and the UI gets 521.
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        // Page one is fetched for category lists, and for searches only when a
                        // keyword is set. Otherwise the response stays null and the UI gets 521.
                        if (fromRingtoneFragment || !TextUtils.isEmpty(keyword)) {
                            if (fromRingtoneFragment) {
                                RingtoneRepository repository = new RingtoneRepository();
                                response = repository.loadColorRingCategory(activity, categoryId, pageIndex, pageSize);
                                if (response == null) {
                                    // Falls back to the cached copy of the same category page when
                                    // the network load returns null.
                                    response = repository.loadCachedCategory(activity, categoryId, pageIndex);
                                }
                            } else {
                                //搜索请求
                                if(carrierCode == null){
                                    // Carrier code looked up lazily; if it stays null the URL
                                    // below stays null too.
                                    carrierCode = ImsiUtils.getSettingImsiType(activity);
                                }
                                String url = null;
                                // Each known carrier code adds its own t value to the search
                                // query; any other code uses t=0.
                                if (carrierCode != null) {
                                    if (carrierCode.equals("cmm")) {
                                        url = RingUrls.getPrefs().getClassifySearchUrl() + "?q=" + URLEncoder.encode(keyword) + "&t=0%201&p=" + pageIndex
                                                + "&pn=" + pageSize + "&plat=3";
                                    } else if (carrierCode.equals("unc")) {
                                        url = RingUrls.getPrefs().getClassifySearchUrl() + "?q=" + URLEncoder.encode(keyword) + "&t=0%202&p=" + pageIndex
                                                + "&pn=" + pageSize + "&plat=3";
                                    } else if (carrierCode.equals("ctm")) {
                                        url = RingUrls.getPrefs().getClassifySearchUrl() + "?q=" + URLEncoder.encode(keyword) + "&t=0%203&p=" + pageIndex
                                                + "&pn=" + pageSize + "&plat=3";
                                    } else {
                                        url = RingUrls.getPrefs().getClassifySearchUrl() + "?q=" + URLEncoder.encode(keyword) + "&t=0&p=" + pageIndex + "&pn="
                                                + pageSize + "&plat=3";
                                    }
                                }
                                Logger.logDebugTagged("mytest","彩铃搜索-->" + url);
                                // The callbacks do nothing, so the result is taken only from the
                                // returned response.
                                response = new RingtoneRepository().search(
                                        url,
                                        new LoadCallback<String>() {
                                            @Override
                                            public void onSuccess(String value) {
                                            }

                                            @Override
                                            public void onError(String msg, int code) {
                                            }
                                        });
                                // Saves the next-page URL for later 258 requests.
                                nextPage = response.getNextpage();
                            }
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (JSONException e) {
                    sendEmptyMessage(517);
                }
                // Page-size rule, e.g. with pageSize 10: total 10 gives hasMore true, total 4
                // gives false, and total 0 or no response leaves it true.
                if (response != null && response.getTotal() == pageSize) {
                    hasMore = true;
                } else if (response != null && response.getTotal() > 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // A response posts its list as 513 even if the list is empty, where 513 shows the
                // empty-result text.
                if (response != null) {
                    sendMessage(uiHandler.obtainMessage(513, response.getRingtoneList()));
                } else {
                    uiHandler.sendEmptyMessage(521);
                }
            }
            break;
            // Uses the pageIndex set by onPageLoad, not a reset value.
            case 258: {
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        if (fromRingtoneFragment) {
                            RingtoneRepository repository = new RingtoneRepository();
                            response = repository.loadColorRingCategory(activity, categoryId, pageIndex, pageSize);
                            if (response == null) {
                                response = repository.loadCachedCategory(activity, categoryId, pageIndex);
                            }
                        } else {
                            // 酷狗搜索请求
                            if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
                                response = null;
                            } else {
                                Logger.logDebugTagged("9999", nextPage);
                                response = new RingtoneRepository().search(
                                        nextPage,
                                        new LoadCallback<String>() {
                                            @Override
                                            public void onSuccess(String value) {
                                            }

                                            @Override
                                            public void onError(String msg, int code) {
                                            }
                                        });
                                nextPage = response.getNextpage();
                            }
                        }
                    } else {
                        if (fromRingtoneFragment) {
                            response = new RingtoneRepository().loadCachedCategory(activity, categoryId, pageIndex);
                        }
                    }
                    // Only a non-null response reaches the UI as 514; otherwise nothing is posted
                    // here.
                    if (response != null) {
                        Message msg1 = uiHandler.obtainMessage(514, response.getRingtoneList());
                        uiHandler.sendMessage(msg1);
                    }
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (JSONException e) {
                    sendEmptyMessage(517);
                }
                // Categories judge more pages by the page-size rule of 257, while searches judge
                // only by whether a usable next-page URL remains.
                if (fromRingtoneFragment) {
                    if (response != null && response.getTotal() == pageSize) {
                        hasMore = true;
                    } else if (response != null && response.getTotal() > 0) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows cached page 1 of the category at once, then always asks the network for the first
     * page, which 513 uses to replace the rows.
     */
    public void loadCacheThenFirstPage() {

        if (fromRingtoneFragment) {
            RingtoneResponse cachedCategory = null;
            try {
                // Any exception from the cache read is dropped, leaving cachedCategory null so no
                // cached rows are shown.
                cachedCategory = new RingtoneRepository().loadCachedCategory(activity, categoryId, 1);
            } catch (Exception e) {
            }


            if (cachedCategory != null && cachedCategory.getTotal() > 0) {
                adapter.addRingtones(cachedCategory.getRingtoneList());
                // Scrolls to the top and asks the adapter to rebuild its rows after the cached
                // rows are added.
                listView.setSelection(0);
                adapter.notifyDataSetInvalidated();
            }
        }

        loadFirstPage();
    }

    // 获取第一页数据
    public void loadFirstPage() {
        // Queues code 257 for onWorkerMessage instead of loading here.
        sendEmptyWorkerMessage(257);
    }


    /**
     * Derives the next page from the rows already shown, e.g. 20 rows with limit 10 gives page 3,
     * and 25 rows also gives 3 by integer division.
     */
    @Override
    public void onPageLoad(int limit, int index) {
        listView.setProggressBarVisible(Boolean.valueOf(true));
        pageIndex = adapter.getCount() / limit + 1;
        listView.setPageIndex(pageIndex);
        sendEmptyWorkerMessage(258);
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events are passed on unchanged to the adapter.
        adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        adapter.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onResume() {
        // Starts page timing and lets the adapter catch up with playback changes made while the
        // page was hidden.
        super.onResume();
        StatisticsUtil.onPageStart(this.getContext(), "RingtoneListFragment");
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started in onResume.
        StatisticsUtil.onPageEnd(this.getContext(), "RingtoneListFragment");
    }

    @Override
    public void onItemClick(View view, Object object) {
        switch (view.getId()){
            case R.id.rb_ringback_music_ll:{
                // Ordering needs network; without it only a toast is shown and nothing opens.
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEvent(activity, "V341_ringlist_colorring_click");

                Logger.logDebugTagged("debug", "V341_ringlist_colorring_click--22222222222222==>");
                // Builds the order page intent from the clicked ringtone, converted to a color
                // ringtone bean, with color type 0.
                Ringtone ringtone = (Ringtone) object;
                Intent intentOrderColorRingtone = new Intent(activity, OrderColorRingtone.class);
                intentOrderColorRingtone.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ringtone));
                intentOrderColorRingtone.putExtra("color_type", 0);

                // Flags from AppPreference, defaulting to false and a discount of 1, copied into
                // the intent under the same keys.
                boolean initialize = AppPreference.getInstance().getBoolean("Initialize",false);
                boolean member = AppPreference.getInstance().getBoolean("Member",false);
                boolean monthly = AppPreference.getInstance().getBoolean("Monthly",false);
                int discount = AppPreference.getInstance().getInt("Discont",1);

                intentOrderColorRingtone.putExtra("Initialize", initialize);
                intentOrderColorRingtone.putExtra("Member", member);
                intentOrderColorRingtone.putExtra("Monthly", monthly);
                intentOrderColorRingtone.putExtra("Discont", discount);

                // The ringtone id and prepared intent go to PageNavigator, which handles opening
                // the order page.
                PageNavigator.openOrderRingtone(ringtone.getId(),activity,false,intentOrderColorRingtone);

                //统计
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));

            }
            break;
            // Opens the singer's home page keyed only by the singer name, in a new task because of
            // FLAG_ACTIVITY_NEW_TASK.
            case R.id.singer_img_url:{
                Ringtone ringtone = (Ringtone) object;
                Intent intent = new Intent(activity, SingerHomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("singerName", ringtone.getSinger());
                startActivity(intent);

                StatisticsUtil.onEvent(activity, "V350_singerhead_into_singerpage_click");
            }
            break;
            default:
                break;
        }
    }
}
