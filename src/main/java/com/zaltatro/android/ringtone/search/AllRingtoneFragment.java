/*
 * Shows the full list of search results for one keyword and loads pages lazily once the tab is
 * visible. Loads run as worker messages, 257 for the first page and 258 for the next, which call
 * RingtoneRepository and post result codes back to onMessage. onMessage fills the shared ringtones
 * list, updates LoadingLayout and ListPageView, and reports statistics. Paging follows the
 * nextpage URL from each response, and hasMore, reset on every worker message, tells ListPageView
 * whether to ask for more. EventBus events can replace the keyword, reload, patch one item or open
 * a video guide, and item clicks open the color ring order page.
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
 * As OnPageLoadListener it receives onPageLoad and answers hasMorePages for the list; the scroll
 * callbacks go straight to the adapter.
 */
public class AllRingtoneFragment extends BaseShowLoadingReceiverFragment implements
        AbsListView.OnScrollListener, ItemClickCallback, ListPageView.OnPageLoadListener {


    private FragmentActivity activity;
    private ListPageView listView;
    private LoadingLayout loadingLayout;
    private RingtoneSearchAdapter adapter;
    /**
     * Last parsed server response; written only in onWorkerMessage and set to null at the start of
     * each worker message.
     */
    private RingtoneResponse response = null;
    /**
     * Backing list handed to the adapter at creation; first-page results are copied into it in
     * place and later pages appended, so it is not reassigned after onActivityCreated.
     */
    List<Ringtone> ringtones;
    /**
     * Next page URL from the last response; message 258 fetches it as is, and an empty value or
     * the text "null" means no more pages.
     */
    private String nextPage;

    private String extraText = null;
    /**
     * pageNumber is 1 for the first request and otherwise only feeds ListPageView.setPageIndex;
     * pageSize 20 is both the pn query value and the page size given to the list.
     */
    private int pageNumber = 0,pageSize=20;
    /**
     * Returned by hasMorePages; starts true so the list may ask for a page before any response has
     * arrived.
     */
    private boolean hasMore = true;
    /**
     * loaded is set once a first-page load has started and cleared on a keyword change;
     * userVisible mirrors setUserVisibleHint, so a new keyword loads only while the tab is
     * visible.
     */
    boolean loaded,userVisible;

    private String searchText = null;

    /**
     * fromKugou and fromType only choose which extra statistics event an empty first page reports.
     */
    String fromType;
    boolean fromKugou;
    /**
     * Inflated in onCreateView and read in onActivityCreated, which the fragment lifecycle runs
     * afterwards.
     */
    View rootView;


    /**
     * @param searchText 关键字
     * @return 实例
     */
    public static AllRingtoneFragment newInstance(String searchText, boolean fromKugou, String fromType) {
        // Arguments go into a Bundle so they survive fragment re-creation; readArguments reads
        // back these same three keys, spelled exactly as here.
        AllRingtoneFragment fragment = new AllRingtoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ringtong_list_searchText", searchText);
        bundle.putBoolean("ringtone_from_kg",fromKugou);
        bundle.putString("fromType",fromType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments searchText stays null, which makes an empty first page show the failure
     * text in the list footer instead of the empty-result text.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchText = bundle.getString("ringtong_list_searchText");
            fromKugou = bundle.getBoolean("ringtone_from_kg");
            fromType = bundle.getString("fromType");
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
        // Wires views, builds the adapter and then calls unregisterReceiver, which starts the
        // first-page load now that loadingLayout exists.
        super.onActivityCreated(savedInstanceState);
        EventHelper.register(this);
        activity = getActivity();
        if (isAdded()) {
            initResultViews(rootView);
        }
        // Created after initResultViews; its reference goes to the adapter, and later code only
        // clears and refills it.
        ringtones=new ArrayList<>();;
        adapter=new RingtoneSearchAdapter(activity,searchText,true,ringtones);
        adapter.setLastPosition(1);
        setStateListener(adapter.asListener());
        setRingtoneView(listView);
        listView.setAdapter(adapter);
        adapter.setHandler(uiHandler);
        // The fragment, as ItemClickCallback, is the adapter's action listener, so button clicks
        // come back through onItemClick.
        adapter.setActionListener(this);
        adapter.setFragment(this);
        // Starts the first load right away and sets loaded, so a later setUserVisibleHint(true)
        // does not load again.
        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, null);
        setLoadingMode(2);
        return rootView;
    }

    /**
     * 初始化视图
     *
     */
    private void initResultViews(View rootView) {
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_view);
        listView = (ListPageView) rootView.findViewById(R.id.common_listView);
        listView.setOnPageLoadListener(this);

        // Page index starts at 1 to match the first request, which always asks for p=1.
        listView.setPageIndex(1);
        listView.setPageSize(pageSize);

        // Tapping the tip retries: status 3 is the same state unregisterReceiver sets before a
        // load, and message 257 refetches the first page.
        loadingLayout.setOnTipClickListener(new LoadingLayout.OnTipClickListener() {
            @Override
            public void onTipClick(View v) {
                loadingLayout.setStatus(3);
                sendEmptyWorkerMessage(257);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onActivityCreated; the adapter is then refreshed and given
        // the host activity in place of this fragment.
        EventHelper.unregister(this);
        if (adapter != null) {
            adapter.refresh();
            adapter.setFragment(this.activity);
        }
    }

    @Override
    protected void onPlaybackUpdated() {
        // 处理非UI状态时的一些状态(如修改图片)
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // 处理UI更新消息
        super.onMessage(msg);
        switch (msg.what) {
            case 513: {
                // Result of a first-page fetch: the list is cleared and refilled rather than
                // appended, and the first item gets isPannelOpen set.
                List<Ringtone> mRingtones = (List<Ringtone>) msg.obj;
                if (mRingtones != null && mRingtones.size() > 0) {
                    mRingtones.get(0).isPannelOpen = true;
                    ringtones.clear();
                    ringtones.addAll(mRingtones);
                    loadingLayout.setStatus(0);
                    adapter.refreshFromPlayer();

                    ApmReporter.reportWithInt(ApmEvent.searchResult, 1);
                }else{
                    // A null or empty first page with a keyword shows the empty-result text and
                    // logs the empty search, plus one extra event when fromKugou is set and
                    // fromType is "1", "2" or "3".
                    if (searchText != null) {
                        loadingLayout.setEmptyText("没有找到相关铃声，换个关键词试试吧");
                        loadingLayout.setStatus(1);
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V420_search_result_empty", "全部");
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V420_search_all_result_empty");
                        if(fromKugou && !TextUtils.isEmpty(fromType)){
                            if("1".equals(fromType)){
                                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V422_search_from_kugou_sing_searchempty");
                            }
                            if("2".equals(fromType)){
                                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V422_search_from_fufuleida_searchempty");

                            }
                            if("3".equals(fromType)){
                                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V422_search_from_5sing_searchempty");

                            }
                        }
                    } else {
                        listView.setProggressBarVisible("获取数据失败");
                    }
                }

                break;
            }
            case 514: {
                // Next-page result: items are appended to ringtones and passed to
                // RingPlayDataManager as the appended part; a null or empty list still hides the
                // footer progress bar.
                List<Ringtone> moreRingtones = (List<Ringtone>) msg.obj;
                if (moreRingtones != null && moreRingtones.size() > 0) {
                    ringtones.addAll(moreRingtones);
                    RingPlayDataManager.getInstance().setAppendList(ringtones,moreRingtones);
                }
                listView.setProggressBarVisible(false);
                // When the whole list fits in one page, for example 20 or fewer rows with pageSize
                // 20, the list jumps back to the top.
                if(adapter.getCount() <=pageSize){
                    listView.setSelection(0);
                }
                adapter.refreshFromPlayer();
                // Offline after an append shows the failure toast; otherwise a non-empty adapter
                // sets LoadingLayout to status 0, the same status set after a successful first
                // page.
                if (!ToolUtils.isNetworkAvailable(activity)) {
                    ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
                } else {
                    if (adapter.getCount() > 0) {
                        loadingLayout.setStatus(0);
                    }
                }
                break;
            }
            // Posted when a fetch throws ConnectTimeoutException; 516 follows IOException and 517
            // any other exception, and those two, like 518, show their text in the list footer.
            case 515:
                ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("超时"));
                break;
            case 516:
                listView.setProggressBarVisible("程序异常");
                break;
            case 517:
                listView.setProggressBarVisible("数据解析异常");
                break;
            case 518:
                listView.setProggressBarVisible("暂无更多");
                break;
            // Posted when a first-page fetch ends with no response; status 2 with the error text
            // lets the user tap the tip to retry.
            case 11:
                loadingLayout.setErrorText("网络异常，请点屏幕重试");
                loadingLayout.setStatus(2);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onWorkerMessage(Message msg) {
        // 处理异步任务队列消息
        hasMore = true;
        // Both fields are reset before each worker message, so a path that never assigns response
        // leaves it null.
        response = null;
        switch (msg.what) {
            case 257:
                // The first page always uses p=1; pageNumber is reset so the URL below carries it.
                this.pageNumber = 1;
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {

                        // A searchResult trace starts before the request; the 513 handler reports
                        // success, while onError and a resCode other than "000000" report
                        // failures.
                        ApmTracker.getInstance().start(ApmEvent.searchResult, -2L);


                        int slotIndex = ImsiUtils.getSimSlotIndexWithPref(activity);
                        // t carries the SIM slot index from ImsiUtils, and q is the keyword
                        // encoded with URLEncoder's one-argument form, which uses the platform
                        // default charset.
                        String url = RingUrls.getPrefs().getAllSearchUrl() + "?q=" + URLEncoder.encode(searchText) + "&t=" + slotIndex +  "&subtype=" + 1 + "&p=" + pageNumber + "&pn="
                                + pageSize + "&plat=3";
                        Logger.logDebugTagged("mytest","全部搜索-->"+url);
                        RingtoneRepository repository = new RingtoneRepository();
                        // The returned response is used directly; onError only adds para=1 and
                        // reports the error code to the searchResult trace, and onSuccess does
                        // nothing.
                        response = repository.search(url, new LoadCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                            }

                            @Override
                            public void onError(String message, int errCode) {

                                //主动埋点并上报
                                ApmTracker.getInstance().addParam(ApmEvent.searchResult,"para","1");
                                ApmReporter.reportCode(ApmEvent.searchResult,errCode,"00");
                            }
                        });
                        nextPage = response.getNextpage();
                    }
                } catch (ConnectTimeoutException e) {
                    // A caught exception leaves response null, so after its own message the code
                    // below also posts 11.
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (Exception e) {
                    sendEmptyMessage(517);
                }
                // hasMore is true only for a full page or no data: with pageSize 20, a total of 20
                // gives true, 7 gives false, and 0 or a null response gives true.
                hasMore = ((response != null && response.getTotal() == pageSize) ? true : (response != null && response.getTotal() > 0) ? false : true);
                if (response != null) {
                    // The list goes to onMessage as 513; a failing resCode is still reported after
                    // that, not instead of it.
                    sendMessage(uiHandler.obtainMessage(513, response.getRingtoneList()));

                    if(!TextUtils.isEmpty(response.resCode) && !"000000".equals(response.resCode)){
                        ApmReporter.reportCustomWithCode(ApmEvent.searchResult,"00",2,response.resCode,true);
                    }
                } else {
                    sendEmptyMessage(11);
                }
                break;
            case 258:
                try {
                    if (ToolUtils.isNetworkAvailable(activity)) {
                        // The literal "null" counts as empty, so a serialized null next page ends
                        // paging instead of being requested.
                        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
                            Logger.logDebugTagged("9999", nextPage);
                            RingtoneRepository repository = new RingtoneRepository();
                            response = repository.search(nextPage, new LoadCallback<String>() {
                                @Override
                                public void onSuccess(String response) {

                                }

                                @Override
                                public void onError(String message, int errCode) {

                                }
                            });
                            nextPage = response.getNextpage();
                        } else {
                            // With no next page, response is cleared so an empty 514 is posted and
                            // the footer progress bar is hidden; offline, response is already null
                            // from the reset and the same empty 514 follows.
                            response = null;
                        }
                    }

                    // 这个是后面的数据，因为是后面的数据了，应该不会再有特别要展开的项了
                    if (response != null) {
                        Message msgf = uiHandler.obtainMessage(514, response.getRingtoneList());
                        uiHandler.sendMessage(msgf);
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
                // hasMore for later pages depends only on nextPage, not on the item count; after
                // an exception nextPage keeps its previous value, so the answer does not change.
                hasMore = !(TextUtils.isEmpty(nextPage) || nextPage.equals("null"));
                break;
            default:
                break;
        }

    }

    /**
     * 显示加载中并请求第一页
     */
    public void unregisterReceiver() {
        // Before views exist loadingLayout is null, so nothing loads and loaded stays false; the
        // next visible hint or onActivityCreated then performs the load.
        try {
            if (this.loadingLayout != null) {
                this.loadingLayout.setStatus(3);
                requestFirstPage();
                loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一页数据加载
     */
    public void requestFirstPage() {
        sendEmptyWorkerMessage(257);
    }

    @Override
    public void onPageLoad(int pageSize, int countTotal) {
        // Called by ListPageView when more rows are wanted; pageNumber comes from rows already
        // shown, e.g. 40 rows with pageSize 20 gives 40/20+1 = 3, and 45 rows gives 3 as well by
        // integer division. The fetch itself follows nextPage, not this number.
        if (ToolUtils.isNetworkAvailable(activity)) {
            listView.setProggressBarVisible(true);
            pageNumber = (adapter.getCount()) / pageSize + 1;
            listView.setPageIndex(pageNumber);
            sendEmptyWorkerMessage(258);
        } else {
            // Offline, no worker message is sent, so hasMore and the list stay as they were.
            ToolUtils.showToast(activity, activity.getResources().getString(R.string.ringtone_download_failed));
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SEARCH_RESULT_TAB_CLICK).setFileSize("无网"));
        }
    }

    @Override
    public boolean hasMorePages() {
        return hasMore;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll callbacks are forwarded unchanged so the adapter can react to scrolling.
        adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        adapter.onScrollStateChanged(view, scrollState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause, so the two calls pair up.
        StatisticsUtil.onPageStart(getContext(),"RingtoneListFragment");
    }

    @Override
    protected void onPlaybackStopped() {
        // 重置一些动态对象(如动画、闪烁等)
        super.onPlaybackStopped();
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(getContext(),"RingtoneListFragment");
    }

    @Override
    public void onItemClick(View view, Object object) {
        Ringtone mRingtone;
        switch (view.getId()) {
            // Only the color ring button is handled; offline it shows a toast and stops before any
            // statistics are logged.
            case R.id.rb_ringback_music_ll:
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    break;
                }
                StatisticsUtil.onEventWithValue(activity,"V341_ringlist_colorring_click","搜索");
                StatisticsUtil.onEvent(activity,"V410_search_all_set_coloring_click");
                mRingtone = (Ringtone) object;
                Intent intent = new Intent(activity,OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(mRingtone));
                intent.putExtra("color_type", 0);
                //初次设置支持
                boolean isInitialize= AppPreference.getInstance().getBoolean("Initialize",false);
                //是否是会员
                boolean isMember=AppPreference.getInstance().getBoolean("Member",false);
                //是否是包月
                boolean isMonthly=AppPreference.getInstance().getBoolean("Monthly",false);
                //包月或会员的折扣
                int discount= AppPreference.getInstance().getInt("Discont",1);

                intent.putExtra("Initialize",isInitialize);
                intent.putExtra("Member",isMember);
                intent.putExtra("Monthly",isMonthly);
                intent.putExtra("Discont",discount);
                // PageNavigator receives the ringtone id, the host activity and the intent
                // carrying the extras above, with false as the third argument.
                PageNavigator.openOrderRingtone(mRingtone.getId(),activity,false,intent);
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        switch (eventData.value) {

            // Event 7 carries a new keyword as payload: the list is emptied, the adapter gets the
            // keyword, and loaded is cleared so the search runs now if visible, or else on the
            // next setUserVisibleHint(true).
            case 7:
                ringtones.clear();
                if (adapter != null) {
                    adapter.refreshFromPlayer();
                }
                searchText = (String) eventData.payload;
                if (adapter != null) {
                    adapter.setKeyword(searchText);
                }
                loaded=false;
                if(userVisible){
                    unregisterReceiver();
                }
                break;

            case 20:
                adapter.refreshFromPlayer();
                break;
            case 25:
                try {
                    boolean isShow = CommonPrefs
                            .getBooleanOrDefault(activity, PrefKeys.videoCallGuildKey, false);
                    // Acts only while the guide preference is still false and the payload is a
                    // Ringtone whose getCall() is true; url is copied from video_url, and an empty
                    // value makes VideoHelper request it instead of opening the guide page.
                    if (!isShow && eventData.payload != null && eventData.payload instanceof Ringtone && ((Ringtone)eventData.payload).getCall()) {
                        //弹视频教程
                        if(KGRingApplication.getMyApplication().videoShowGuide!=null){
                            KGRingApplication.getMyApplication().videoShowGuide.url = KGRingApplication.getMyApplication().videoShowGuide.video_url;
                            if (TextUtils.isEmpty(KGRingApplication.getMyApplication().videoShowGuide.url)) {
                                //未改过回填视频
                                VideoHelper.requestVideoUrl(activity,KGRingApplication.getMyApplication().videoShowGuide);
                            } else {
                                PageNavigator.openVideoToGuidePage(activity,KGRingApplication.getMyApplication().videoShowGuide,"来电设置弹窗");
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 66:
                // Copies comment and settingtimes from the payload onto the first list item with
                // the same non-null id and redraws; items with a null id are skipped.
                Ringtone mRingtone = (Ringtone) eventData.payload;
                if (mRingtone != null) {
                    for (int i = 0; i < ringtones.size(); i++) {
                        Ringtone ringtone = ringtones.get(i);
                        if (ringtone.getId() != null && ringtone.getId().equals(mRingtone.getId())) {
                            ringtone.comment = mRingtone.comment;
                            ringtone.settingtimes = mRingtone.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;

            // Event 89 reloads the first page regardless of visibility or loaded.
            case 89:
                unregisterReceiver();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May run before onActivityCreated, when unregisterReceiver finds no loadingLayout and
        // loads nothing; onActivityCreated then performs the load.
        userVisible=isVisibleToUser;
        if (isVisibleToUser) {
            if (!loaded) {
                unregisterReceiver();
            }
        }
    }
}
