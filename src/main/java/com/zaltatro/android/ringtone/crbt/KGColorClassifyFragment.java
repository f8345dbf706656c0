/*
 * Displays a paged list of color ringtone entries and opens an ordering screen when an entry's set
 * button is tapped. A load starts from setUserVisibleHint, the retry view or the list's page-load
 * callback, and each of these sends MSG_LOAD to workerHandler. onWorkerMessage fetches the page
 * and posts MSG_RESULT to handler, where onMessage merges it into ringtoneList and switches
 * between the list, loading, empty, no-network and SIM views. pageIndex, pageSize, needRefresh,
 * loadingMore and loadRequested are shared by these paths and decide what happens on the next
 * load. Event-bus events and a download broadcast update flags and progress on the loaded items.
 */
package com.zaltatro.android.ringtone.crbt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.adapter.ColorRingtoneAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.ColorRingtoneResponse;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.AppPreference;
import com.zaltatro.framework.component.base.BaseCommonTitleFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own HTTP listener, item click callback and page-load listener, so RequestFactory,
 * the adapter and ListPageView all call back into this instance.
 */
public class KGColorClassifyFragment extends BaseCommonTitleFragment
        implements HttpRequestHelper.ResponseListener<String>, ItemClickCallback, ListPageView.OnPageLoadListener {
    public static final String CLASS_NAME = KGColorClassifyFragment.class.getName();

    private ListPageView listPageView;
    private ColorRingtoneAdapter ringtoneAdapter;
    private String carrier;
    private ContextRequests colorRingtoneRequest;
    private RequestFactory requestHelper;
    private List<ColorRingtoneBean> ringtoneList;
    private LoadingDialog loadingDialog;
    /**
     * 1-based number of the last requested page; while it is 1, the next useful result replaces
     * ringtoneList instead of appending to it.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with each request; it starts at 20, but every reset in setUserVisibleHint and
     * in events 8 and 9 sets it to 10, which still passes the pageSize < 10 check in hasMorePages.
     */
    private int pageSize = 20;
    /**
     * True until a useful response arrives after a reset or retry; onMessage uses it to choose
     * between the no-network view and the end-of-list text when a result carries no response.
     */
    private boolean needRefresh = true;
    /**
     * Set while a page request is in flight, and kept set after the end of the list is reached;
     * hasMorePages returns false while it is set.
     */
    private boolean loadingMore = false;

    private RecyclerView headerRecyclerView;
    private View headerView;
    View rootView;
    TextView abnormalSimText;
    private LinearLayout noInternetLayout;
    private LinearLayout simAbnormalLayout;

    private View loadingLayout;

    boolean userVisible;
    /**
     * Set at the end of onCreateView; setUserVisibleHint touches no views until it is true,
     * because the hint can arrive before the layout exists.
     */
    private boolean viewCreated = false;

    ColorRingtoneResponse ringtoneResponse;

    private final int requestCode = 2001;
    private long startTime = 0;
    List<OrderedColorRingtoneBean> orderedRingtones;
    private boolean initialized = false;
    /**
     * Cleared by event 4 while orderedRingtones is still null, and set back to true the next time
     * the page becomes visible.
     */
    boolean listReady= true;
    /**
     * Taken from the application's default entry on event 3; cleared when that entry is removed
     * (event 5) and on a reset (events 8 and 9).
     */
    OrderedColorRingtoneBean defaultRingtone = null;

    /**
     * 2 hides the page's own title bar, for the page shown under the CRBT centre's tabs.
     */
    private void setTitleState(int state) {
        View titleBar = rootView.findViewById(R.id.CommonTitleLL);
        if (titleBar != null) {
            titleBar.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stores both index and fromMsg in the arguments, but readArguments reads back only fromMsg.
     */
    public static KGColorClassifyFragment newInstance(int index, boolean fromMsg) {
        KGColorClassifyFragment fragment = new KGColorClassifyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putBoolean("fromMsg", fromMsg);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromMsg = bundle.getBoolean("fromMsg");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ringtone_activity_color_topic_ringtone, container, false);
        setTitleState(2);
        // The header is inflated without a parent, and bindViews looks up its recycler view, so
        // this inflation must come before bindViews.
        headerView = inflater.inflate(R.layout.header_crbt_list, null, false);
        initViews(rootView);
        bindViews(rootView);
        // Set only after initViews and bindViews have run, so a visibility hint that arrives
        // earlier finds no views to touch.
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration comes before initListData so that events posted while the first page loads
        // reach onEventMainThread; initListData needs the views bound in onCreateView.
        EventHelper.register(this);
        initListData();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    private void bindViews(View parentView) {
        startTime = System.currentTimeMillis();
        headerRecyclerView = (RecyclerView) headerView.findViewById(R.id.header_crbt_recyclerview);
        listPageView = (ListPageView) parentView.findViewById(R.id.color_ringtone_Sub_listview);
        noInternetLayout = (LinearLayout) parentView.findViewById(R.id.no_internet_id);
        // The retry listener is on the no-internet layout, which showEmpty reuses, so tapping the
        // empty view also triggers a retry.
        noInternetLayout.setOnClickListener(retryListener);
        simAbnormalLayout = (LinearLayout) parentView.findViewById(R.id.sim_abnormal_layout);
        loadingLayout = parentView.findViewById(R.id.loading_layout);
        abnormalSimText = (TextView) parentView.findViewById(R.id.color_sub_abnormal_sim_text);
    }

    public boolean fromMsg = false;

    private boolean isGuest;
    /**
     * Forwards each downloaded ringtone's setting state to updateDownloadState. For states 1 and 2
     * the progress is forced to 100, and for states 6 and 1 the ringtone's status is first set to
     * the same value. Every other state passes through with the ringtone's own progress.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data.getAction() != null && data.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
                // If the ringtone extra is missing, the cast yields null and no update is made.
                Ringtone ringtoneState = (Ringtone) data.getExtras().getSerializable("com.zaltatro.android.ringtone.down_state");
                if (ringtoneState != null) {
                    Logger.logDebugTagged("receiver", "ringtone id  " + ringtoneState.getId() + "   progress  " + ringtoneState.getProgress() + "   status  " + ringtoneState.getStatus());
                    if (ringtoneState.getmSettingState() == 4) {
                        updateDownloadState(ringtoneState, 4, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 6) {
                        ringtoneState.setStatus(6);
                        updateDownloadState(ringtoneState, 6, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 1) {
                        ringtoneState.setStatus(1);
                        updateDownloadState(ringtoneState, 1, 100);
                        Logger.logDebugTagged("hzd", "下载成功 " + ringtoneState.getId() + "   progress  " + ringtoneState.getProgress() + "   status  " + ringtoneState.getStatus());
                    } else if (ringtoneState.getmSettingState() == 7) {
                        updateDownloadState(ringtoneState, 7, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 2) {
                        Logger.logDebugTagged("hzd", "88888   ringtoneState is  null is " + (ringtoneState == null));
                        updateDownloadState(ringtoneState, 2, 100);
                    } else {
                        updateDownloadState(ringtoneState, ringtoneState.getmSettingState(), ringtoneState.getProgress());
                    }
                }
            }
        }
    };
    private boolean receiverRegistered;

    /**
     * Builds the adapter over ringtoneList, wires ListPageView to this fragment and registers the
     * download receiver, in that order.
     */
    private void initListData() {
        if (TextUtils.isEmpty(carrier)) {
            // The carrier is resolved only while it is empty, so later calls keep the first value.
            carrier = ImsiUtils.getSettingImsiType(activity);
        }
        readArguments();
        isGuest = KGRingApplication.getMyApplication().isGuest();
        requestHelper = new RequestFactory(this);
        // The created request is kept in colorRingtoneRequest; the page data itself is fetched
        // through ColorRingtoneApi in onWorkerMessage.
        colorRingtoneRequest = (ContextRequests) requestHelper.createRequest(2);
        ringtoneList = new ArrayList<ColorRingtoneBean>();
        // The adapter holds this same list instance, so later clear and addAll calls on
        // ringtoneList show up after notifyDataSetChanged without rebuilding the adapter.
        ringtoneAdapter = new ColorRingtoneAdapter(activity, handler, ringtoneList);

        ringtoneAdapter.setClickListener(this);
        ringtoneAdapter.setExtraData(this);
        listPageView.setAdapter(ringtoneAdapter);
        listPageView.setDividerHeight(0);
        listPageView.setOnPageLoadListener(this);
        listPageView.setPageSize(pageSize);
        listPageView.setPageIndex(pageIndex);
        listPageView.setSelection(0);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
            // The flag stops a repeated call from registering the receiver twice; if registration
            // throws, the error is logged and the flag stays false.
            if (!receiverRegistered) {
                activity.registerReceiver(receiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        showList();
        // Because viewCreated is already true at this point, this call goes through the load
        // branch of setUserVisibleHint and queues the first page.
        setUserVisibleHint(true);
    }


    /**
     * Drops the update until the adapter has built its first page and the list view exists,
     * because the receiver can fire before then.
     */
    public void updateDownloadState(Ringtone ringtone, int state, int progress) {

        if (ringtoneAdapter != null && ringtoneAdapter.getFirstPage() != null && listPageView != null) {
            ringtoneAdapter.getFirstPage().onRingtoneItemClick(listPageView, ringtone, state, progress);
        }
    }

    /**
     * MSG_LOAD is sent only through workerHandler and MSG_RESULT only through handler, which
     * splits the fetch work (onWorkerMessage) from the UI work (onMessage).
     */
    private final int MSG_LOAD = 0x0003;
    private final int MSG_RESULT = 0x0004;

    @Override
    protected void onPlaybackUpdated() {
        // Re-marks the playing state across the whole loaded list.
        refreshListenStates(ringtoneAdapter, ringtoneList);
    }

    @Override
    protected void onWorkerMessage(Message msg) {
        // Fetches the page for the current pageIndex and pageSize with an auth header, stores the
        // response in ringtoneResponse and posts it as MSG_RESULT. If an exception is thrown, an
        // empty MSG_RESULT is posted instead, which onMessage treats as a failed load.
        switch (msg.what) {
            case MSG_LOAD: {
                try {
                    if (pageIndex == 1) {
                        // Only the first page is timed and reported to APM, both here and in the
                        // error callback below.
                        ApmTracker.getInstance().end(ApmEvent.crbtRingList, -2L);
                    }
                    ringtoneResponse = new ColorRingtoneApi().loadColorRingtonePage(activity, pageIndex, pageSize, RequestHeaders.buildAuthHeader(activity), new LoadCallback<String>() {
                        @Override
                        public void onError(String error, int code) {
                            if (pageIndex == 1) {
                                ApmReporter.reportCode(ApmEvent.crbtRingList, code, "00");
                            }
                        }

                        @Override
                        public void onSuccess(String s) {

                        }
                    });
                    Message result = new Message();
                    result.what = MSG_RESULT;
                    result.obj = ringtoneResponse;

                    // Any earlier undelivered result is dropped, so onMessage sees only the latest
                    // response.
                    handler.removeMessages(MSG_RESULT);
                    handler.sendMessage(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.removeMessages(MSG_RESULT);
                    handler.sendEmptyMessage(MSG_RESULT);
                }
            }

            break;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Every message hides the loading layout and toggles the animation before MSG_RESULT is
        // handled.
        super.onMessage(msg);
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        ColorRingtoneResponse response;
        List<ColorRingtoneBean> responseList;
        switch (msg.what) {
            case MSG_RESULT: {
                listPageView.setVisibility(View.VISIBLE);
                responseList = null;
                // A worker exception leaves obj null, so that case falls to the else branch below.
                if (msg != null && msg.obj != null && msg.obj instanceof ColorRingtoneResponse) {
                    response = (ColorRingtoneResponse) msg.obj;
                    // A response that is not useful leaves ringtoneList untouched; on page 1 its
                    // result code is reported when one is present.
                    if (!response.isUseful()) {
                        if (pageIndex == 1 && response != null && !TextUtils.isEmpty(response.getResCode())) {
                            ApmReporter.reportCustom(ApmEvent.crbtRingList, "00", response.getResCode(), true);
                        }
                    } else {
                        if (response != null) {
                            responseList = response.getList();
                        }
                        if (responseList != null) {
                            // Example: page 1 with 10 items clears the list and leaves 10 entries;
                            // page 2 with 10 items then appends to give 20.
                            if (pageIndex == 1) {
                                ringtoneList.clear();
                            }

                            ringtoneList.addAll(responseList);
                            // The play manager receives both the whole list and the newly added
                            // page.
                            RingPlayDataManager.getInstance().setColorList(ringtoneList, responseList);
                            ringtoneAdapter.notifyDataSetChanged();
                            if (pageIndex == 1) {
                                ApmReporter.report(ApmEvent.crbtRingList);
                            }
                        }
                        // After a useful response, a later response with no data shows the
                        // end-of-list text instead of the no-network view.
                        needRefresh = false;
                        // An empty list after page 1 shows the no-network view when the device is
                        // offline and the empty view otherwise; an empty later page changes
                        // neither view.
                        if (ringtoneList.size() <= 0) {
                            if (pageIndex == 1) {
                                if (!ToolUtils.isNetworkAvailable(activity)) {
                                    dismissLoadingDialog();
                                    showNoNetwork();
                                } else {
                                    showEmpty();
                                }
                            }
                        }
                    }
                    loadingMore = false;
                    listPageView.setProggressBarVisible(false);
                } else {
                    // When needRefresh is true, nothing useful has loaded yet, so the page falls
                    // back to the no-network view. Otherwise the list shows its end text and
                    // loadingMore stays true, which makes hasMorePages return false and stops
                    // further paging until a reset.
                    if (needRefresh) {
                        dismissLoadingDialog();
                        showNoNetwork();
                        loadingMore = false;
                        listPageView.setProggressBarVisible(false);
                    } else {
                        listPageView.setProggressBarVisible("暂无更多");
                        loadingMore = true;
                    }
                }
            }
            break;
        }
    }

    /**
     * Each of these view helpers sets all three areas (no-internet, SIM and list), so exactly one
     * of them is visible afterwards.
     */
    private void showList() {
        noInternetLayout.setVisibility(View.GONE);
        simAbnormalLayout.setVisibility(View.GONE);
        listPageView.setVisibility(View.VISIBLE);
    }

    private void showNoNetwork() {
        noInternetLayout.setVisibility(View.VISIBLE);
        simAbnormalLayout.setVisibility(View.GONE);
        listPageView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        noInternetLayout.setVisibility(View.VISIBLE);
        // Reuses the no-internet layout by swapping its image and text.
        ImageView imageView = (ImageView) rootView.findViewById(R.id.exception_show_img);
        TextView textView = (TextView) rootView.findViewById(R.id.exception_tv);
        imageView.setBackgroundResource(R.drawable.default_no_data);
        textView.setText("暂无数据");
        simAbnormalLayout.setVisibility(View.GONE);
        listPageView.setVisibility(View.GONE);

    }

    private void showSimAbnormal() {
        noInternetLayout.setVisibility(View.GONE);
        listPageView.setVisibility(View.GONE);
        simAbnormalLayout.setVisibility(View.VISIBLE);
    }

    //无网络重试按钮
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retries with pageIndex and pageSize as they stand; needRefresh is set so that
            // another failure shows the no-network view again.
            needRefresh = true;
            showList();
            loadingLayout.setVisibility(View.VISIBLE);
            toggleLoadingAnimation(rootView);
            workerHandler.sendEmptyMessage(MSG_LOAD);
        }
    };

    @Override
    public void onDestroy() {
        // releaseResources can run from both onPause and onDestroy; nulling the receiver keeps the
        // second run from unregistering it again.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases resources early when the activity is finishing, so broadcasts and events stop
        // reaching a page that is being torn down.
        if (activity != null && activity.isFinishing()) {
            releaseResources();
        }
    }

    private void releaseResources() {
        try {
            EventHelper.unregister(this);
            if (receiver != null && receiverRegistered) {
                try {
                    // Unregister failures are ignored, and the receiver is still dropped.
                    activity.unregisterReceiver(receiver);
                } catch (Exception e) {

                }
                receiver = null;
            }
            if (requestHelper != null) {
                // Cancels the outstanding requests created through requestHelper.
                requestHelper.cancelAll();
            }
            if (ringtoneAdapter != null) {
                ringtoneAdapter.dismissSettingDialog(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageLoad(int pageSize, int pageIndex) {
        this.pageIndex = pageIndex;
        if (ToolUtils.isNetworkAvailable(activity)) {
            listPageView.setProggressBarVisible(true);
        } else {
            listPageView.setProggressBarVisible(false);
        }
        needRefresh = false;
        loadingMore = true;
        workerHandler.sendEmptyMessage(MSG_LOAD);
    }

    @Override
    public boolean hasMorePages() {
        // With pageSize 20 or 10 this check passes, and more pages are then reported only while
        // the device is online and no load is pending.
        if (pageSize < 10) {
            return false;
        }
        if (ToolUtils.isNetworkAvailable(activity) && !loadingMore) {
            return true;
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        switch (eventData.value) {
            case 2:
                ColorRingtoneBean colorRingtoneBean = (ColorRingtoneBean) eventData.payload;
                // Stops at the first item whose music id matches; the adapter is refreshed even
                // when no item matched.
                for (int i = 0; i < ringtoneList.size(); i++) {
                    ColorRingtoneBean bean = ringtoneList.get(i);
                    if (bean.getMusicId().equals(colorRingtoneBean.getMusicId())) {
                        bean.setUsingType(1);
                        bean.setColorSource(colorRingtoneBean.getColorSource());
                        break;
                    }
                }
                ringtoneAdapter.notifyDataSetChanged();
                break;
            case 5:
                OrderedColorRingtoneBean orderedBean = (OrderedColorRingtoneBean) eventData.payload;
                // Matches on the payload's ring id; clearing an item's default flag also drops
                // defaultRingtone.
                for (int i = 0; i < ringtoneList.size(); i++) {
                    ColorRingtoneBean bean = ringtoneList.get(i);
                    if (bean.getMusicId().equals(orderedBean.getRingId())) {
                        bean.setUsingType(0);
                        if (bean.getDefaltType() == 1) {
                            defaultRingtone = null;
                            bean.setDefaltType(0);
                        }
                        break;
                    }
                }
                // Skips the refresh when nothing is loaded.
                if (ringtoneList.size() > 0) {
                    ringtoneAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                OrderedColorRingtoneBean defaultBean = KGRingApplication.getMyApplication().getmDefaultColorRingtoneBean();
                defaultRingtone = defaultBean;
                // The loop has no break: every matching item is marked in use and default, and
                // every other item loses its default flag.
                for (int i = 0; i < ringtoneList.size(); i++) {
                    ColorRingtoneBean bean = ringtoneList.get(i);
                    if (bean.getMusicId().equals(defaultBean.getRingId())) {
                        bean.setUsingType(1);
                        bean.setDefaltType(1);
                    } else {
                        bean.setDefaltType(0);
                    }
                }
                ringtoneAdapter.notifyDataSetChanged();
                break;
            case 4:
                if (orderedRingtones == null) {
                    listReady = false;
                }
                break;
            case 19:
            case 20:
                // Reloads the user info and re-reads the guest flag, which setUserVisibleHint uses
                // for its SIM check.
                loadUserInfo();
                this.isGuest = KGRingApplication.getMyApplication().isGuest();
                break;
            case 8:
            // Resets paging and clears loadRequested but starts no load; the next
            // setUserVisibleHint(true) call reloads from page 1.
            case 9:
                if (ringtoneList != null && ringtoneList.size() > 0) {
                    ringtoneList.clear();
                }
                pageIndex = 1;
                pageSize = 10;
                needRefresh = true;
                loadingMore = false;
                loadRequested = false;
                if (orderedRingtones != null && orderedRingtones.size() > 0) {
                    orderedRingtones.clear();
                }
                defaultRingtone = null;
                if (ringtoneAdapter != null) {
                    ringtoneAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onSuccess(String data, HttpError error) {
        // No response code is handled here.
        switch (error.code) {
            default:
                break;
        }
    }

    @Override
    public void onError(int what, String type, HttpError error) {
        // Any request error only dismisses the loading dialog.
        dismissLoadingDialog();
        switch (error.code) {
            default:
                break;
        }
    }

    ColorRingtoneBean selectedRingtone;

    @Override
    public void onItemClick(View v, Object data) {
        // Only the entry's set button is handled; clicks on any other view id do nothing.
        switch (v.getId()) {
            case R.id.rb_ringback_music_ll: {
                // Taps while offline show a toast and open nothing.
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                selectedRingtone = (ColorRingtoneBean) data;
                StatisticsUtil.onEvent(activity, "V338_coloringring_buybutton_click");
                StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", "彩铃Tab");
                StatisticsUtil.onEventWithValue(activity, "V410_coloringtab_setcoloring_click", "推荐");
                Intent intent = new Intent(activity, OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean", selectedRingtone);
                // Preference values are copied into the intent, with defaults of false, false,
                // false and 1 when a value is unset.
                boolean Initialize = AppPreference.getInstance().getBoolean("Initialize", false);
                boolean Member = AppPreference.getInstance().getBoolean("Member", false);
                boolean Monthly = AppPreference.getInstance().getBoolean("Monthly", false);
                int Discont = AppPreference.getInstance().getInt("Discont", 1);
                intent.putExtra("Initialize", Initialize);
                intent.putExtra("Member", Member);
                intent.putExtra("Monthly", Monthly);
                intent.putExtra("Discont", Discont);
                intent.putExtra("fromMsg", fromMsg);
                // The selected item's music id and the prepared intent are handed to
                // PageNavigator.openOrderRingtone.
                PageNavigator.openOrderRingtone(selectedRingtone.getMusicId(), activity, false, intent);
                EventReporter.getInstance().
                        report(new ReportEvent(KGRingApplication.getMyApplication().
                                getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        // Refreshes the listening marks on the list after playback stops.
        refreshListenStates(ringtoneAdapter, ringtoneList);
    }

    private void dismissLoadingDialog() {
        // Skips the dialog when the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Set once setUserVisibleHint has queued the first load, so later visibility changes do not
     * reload; cleared by events 8 and 9.
     */
    boolean loadRequested = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (viewCreated) {
            if (isVisibleToUser && isGuest && ImsiUtils.getSimSetting(getActivity()).equals("nonecard")) {
                showSimAbnormal();
                abnormalSimText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.not_card_show));
            } else if (isVisibleToUser && !loadRequested && needRefresh) {
                // When offline, the no-network view is shown and loadRequested stays false, so the
                // next visible hint tries again.
                if (!ToolUtils.isNetworkAvailable(activity)) {
                    dismissLoadingDialog();
                    showNoNetwork();
                } else {
                    showList();
                    // The list stays hidden behind the loading layout until onMessage shows it.
                    listPageView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    toggleLoadingAnimation(rootView);
                    if (ringtoneList != null && ringtoneList.size() > 0) {
                        ringtoneList.clear();
                    }
                    pageIndex = 1;
                    pageSize = 10;
                    needRefresh = true;
                    loadingMore = false;
                    // Any queued load is dropped so that only one page-1 request is sent.
                    workerHandler.removeMessages(MSG_LOAD);
                    workerHandler.sendEmptyMessage(MSG_LOAD);
                    loadRequested = true;
                }
            } else if (!listReady && isVisibleToUser) {
                listReady = true;

            }
        }
    }
}
