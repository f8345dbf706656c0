/*
 * Shows a paged list of ringtones for one category id, filled first from a cache and then from
 * network pages. setCtId stores the category and posts worker message 257. onWorkerMessage calls
 * RingtoneRepository.loadNextPage and sends back UI message 513 for a first page, 514 for an
 * appended page, or 515 to 517 on failure, and onMessage turns these into list, no-data or
 * network-error views. Reaching the end of the list calls onPageLoad, which derives the next page
 * index from the adapter count and posts worker message 258. The ringtones list is shared by the
 * adapter, worker results and event handlers, and hasMore, written by the worker, tells the list
 * view whether to ask for more.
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

/**
 * Acts as the adapter's item-action callback and as the list view's page-load listener.
 */
public class SmsFragment extends TabFragment implements ItemClickCallback,
        ListPageView.OnPageLoadListener {
    /**
     * Zero-based page the worker requests; setCtId resets it to 0 and onPageLoad recomputes it
     * from the adapter count.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Returned by hasMorePages; each worker load resets it to true, and it becomes false only when
     * a response has a positive total that differs from pageSize.
     */
    private boolean hasMore = true;
    private ListPageView pageList;
    private View rootView;
    private RingtoneTabAdapter adapter;
    private LinearLayout noInternetLayout;
    private View loadingLayout;
    /**
     * The adapter's backing list, passed to it by reference, so clearing or appending here and
     * then notifying the adapter changes what is shown.
     */
    private List<Ringtone> ringtones;
    /**
     * Category id used by both the cache and network loads; -1 until setCtId runs, and kept across
     * recreation through onSaveInstanceState.
     */
    private int ctId = -1;
    /**
     * A single Date object that getServerDate updates in place from the stored recommend time.
     */
    private Date refreshDate;
    private TextView exceptionText;
    private ImageView exceptionImage;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putInt("ctId", ctId);
        }
    }

    @Override
    public void onPlaybackUpdated() {
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    protected void onPlaybackStopped() {
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    /**
     * Tapping the error panel retries only when it is not showing the no-data text that showNoData
     * sets. Offline, it goes straight back to the network error and shows a toast. Online, it
     * keeps the spinner up and broadcasts a request for the tab data instead of loading here.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!"暂无数据".equals(exceptionText.getText())) {
                showList();
                loadingLayout.setVisibility(View.VISIBLE);
                toggleLoadingAnimation(rootView);
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    showNetworkError();
                    loadingLayout.setVisibility(View.GONE);
                    toggleLoadingAnimation(rootView);
                    ToolUtils.showToast(hostActivity, getString(R.string.ringtone_download_failed));
                    return;
                }
                loadingLayout.setVisibility(View.VISIBLE);
                toggleLoadingAnimation(rootView);
                Intent intent = new Intent();
                intent.setAction("com.zaltatro.android.movecall.single.send_singtone_tab_data");
                hostActivity.sendBroadcast(intent);
            }
        }
    };

    @Override
    @SuppressLint("HandlerLeak")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListViews(rootView);
        pageList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        toggleLoadingAnimation(rootView);
        adapter.setHandler(handler);
        loadCachedRingtones();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means layout params from the container are not applied.
        rootView = inflater.inflate(R.layout.fragment_kgbesthotfragment, null);
        // On a first launch no state exists, so ctId stays -1.
        if (null != savedInstanceState) {
            ctId = savedInstanceState.getInt("ctId");
        }
        // Play state 2 is one of the two values, 1 and 2, for which
        // TabFragment.onVisibilityChanged attaches and detaches the remote playback listener.
        setPlayState(2);
        // Paired with the unregister call in onDestroyView.
        EventHelper.register(this);
        return rootView;
    }

    /**
     * Creates a fresh ringtones list and adapter on each call and binds the views. It also hands
     * the adapter's page listener and the list view to TabFragment for download-state updates,
     * then registers the broadcast actions, which TabFragment registers only once per view.
     */
    private void initListViews(View view) {
        ringtones = new ArrayList<Ringtone>();
        adapter = new RingtoneTabAdapter(hostActivity, 1, ringtones);
        loadingLayout = view.findViewById(R.id.loading_layout);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.no_internet_id);
        exceptionText = (TextView) view.findViewById(R.id.exception_tv);
        exceptionImage = (ImageView) view.findViewById(R.id.exception_show_img);
        noInternetLayout.setOnClickListener(retryClickListener);
        pageList = (ListPageView) view.findViewById(R.id.besthot_listview);
        pageList.setOnPageLoadListener(this);
        pageList.setDividerHeight(0);
        pageList.setPageSize(pageSize);
        pageList.setPageIndex(pageIndex);
        pageList.setSelection(0);
        pageList.setAdapter(adapter);
        refreshDate = getServerDate();
        adapter.setItemActionListener(this);
        adapter.setExtraData(this);
        setPlayerListener(adapter.getPageListener());
        setPlayerView(pageList);

        // TabFragment's receiver handles the load_down action itself; every action,
        // check_network_state included, then reaches onBroadcastReceived here.
        ArrayList<String> filter = new ArrayList<String>();
        filter.add("com.zaltatro.android.movecall.single.setting_down_load_completion");
        filter.add("com.zaltatro.android.movecall.single.refresh_recommend_slot1");
        filter.add("com.zaltatro.android.movecall.single.refresh_recommend_slot2");
        filter.add("com.zaltatro.android.movecall.single.refresh_recommend_slot3");
        filter.add("com.zaltatro.android.movecall.single.check_network_state");
        filter.add("com.zaltatro.android.movecall.single.ringtone.load_down");
        registerActions(filter);
    }

    /**
     * When refreshDate already exists, it is mutated and returned, so anyone holding that object
     * sees the new time.
     */
    private Date getServerDate() {
        long dateTime = RingtonePrefs.getRecommendDate(hostActivity);
        if (refreshDate == null) {
            refreshDate = new Date(dateTime);
        } else {
            refreshDate.setTime(dateTime);
        }
        return refreshDate;
    }

    private void showList() {
        noInternetLayout.setVisibility(View.GONE);
        pageList.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the retry panel with the network-error image and text; because this text differs from
     * the no-data text, a tap on the panel retries.
     */
    private void showNetworkError() {
        noInternetLayout.setVisibility(View.VISIBLE);
        exceptionImage.setBackgroundResource(R.drawable.error_wifi);
        exceptionText.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
        pageList.setVisibility(View.GONE);
    }

    /**
     * Each view is null-checked because setCtId can call this before initListViews. The text set
     * here is the exact string retryClickListener compares against, so a tap on the panel in this
     * state does nothing.
     */
    private void showNoData() {
        if (noInternetLayout != null) {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        if (exceptionImage != null) {
            exceptionImage.setBackgroundResource(R.drawable.default_no_data);
        }
        if (exceptionText != null) {
            exceptionText.setText("暂无数据");
        }
        if (pageList != null) {
            pageList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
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
        if (intent.getAction() != null
                && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {
        }
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        int what = message.what;
        pageList.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        switch (what) {
            // First-page result: the rows shown so far, cached ones included, are replaced by this
            // page.
            case 513:
                List<Ringtone> list = (List<Ringtone>) message.obj;
                // Notifying right after the clear redraws the view even when the new page is
                // empty, because the refill branch only calls refreshFromPlayer.
                ringtones.clear();
                adapter.notifyDataSetChanged();
                if (list != null && list.size() > 0) {
                    ringtones.addAll(list);
                    adapter.refreshFromPlayer();
                }
                // With rows present the list is shown whether or not there is a network. With no
                // rows, offline shows the network error and online shows the no-data panel.
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    pageList.setProggressBarVisible(false);
                    if (adapter.getCount() > 0) {
                        showList();
                    } else {
                        showNetworkError();
                    }
                } else {
                    if (adapter.getCount() > 0) {
                        showList();
                    } else {
                        showNoData();
                    }
                }
                break;
            case 514:
                // This local shadows the field; this.ringtones below is the adapter's backing
                // list.
                List<Ringtone> ringtones = (List<Ringtone>) message.obj;
                if (ringtones != null && ringtones.size() > 0) {
                    this.ringtones.addAll(ringtones);
                    // The playback data manager gets both the whole list and the newly appended
                    // rows.
                    RingPlayDataManager.getInstance().setAppendList(this.ringtones,
                            ringtones);
                }
                pageList.setProggressBarVisible(false);
                // With at most one page loaded, for example 20 rows and pageSize 20, the list
                // scrolls back to the top.
                if (adapter.getCount() <= pageSize) {
                    pageList.setSelection(0);
                }
                adapter.refreshFromPlayer();
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    ToolUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.ringtone_download_failed));
                    if (adapter.getCount() > 0) {
                        showList();
                    } else {
                        showNetworkError();
                    }
                } else {
                    if (adapter.getCount() > 0) {
                        showList();
                    } else {
                        showNoData();
                    }
                }
                break;
            // The failure codes only change the footer text and leave the rows already shown in
            // place.
            case 515:
                pageList.setProggressBarVisible("网络加载失败");
                break;
            case 516:
                pageList.setProggressBarVisible("程序异常");
                break;
            case 517:
                pageList.setProggressBarVisible("数据解析异常");
                break;
            case 518:
                pageList.setProggressBarVisible("暂无更多");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onWorkerMessage(Message msg) {
        List<Ringtone> ringtones = null;
        hasMore = true;
        RingtoneResponse response;
        switch (msg.what) {
            case 257:
                response = null;
                try {
                    response = new RingtoneRepository().loadNextPage(hostActivity, ctId, pageIndex, pageSize);
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (JSONException e) {
                    sendEmptyMessage(517);
                }

                // A total equal to pageSize, such as 20 of 20, means more may follow. Any other
                // positive total, such as 12, ends paging, and a null response or a total of 0
                // leaves hasMore true.
                if ((response != null && response.getTotal() == pageSize)) {
                    hasMore = true;
                } else if (response != null && response.getTotal() > 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                if (response != null) {
                    ringtones = response.getRingtoneList();
                    // The list object travels in the message, and onMessage reads it from there.
                    super.sendMessage(handler.obtainMessage(
                            513, ringtones));
                }
                break;
            case 258:
                response = null;
                try {
                    response = new RingtoneRepository().loadNextPage(hostActivity, ctId, pageIndex, pageSize);
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (JSONException e) {
                    sendEmptyMessage(517);
                } catch (Exception e) {
                    sendEmptyMessage(517);
                }
                if ((response != null && response.getTotal() == pageSize)) {
                    hasMore = true;
                } else if (response != null && response.getTotal() > 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                if (response != null) {
                    ringtones = response.getRingtoneList();
                    sendMessage(handler.obtainMessage(
                            514, ringtones));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the cached category synchronously on the calling thread, and any exception leaves
     * response null. Only a positive total replaces the rows, so an empty or failed cache keeps
     * what is on screen. onDataLoaded runs in either case.
     */
    public void loadCachedRingtones() {
        RingtoneResponse response = null;
        try {
            response = new RingtoneRepository().loadCachedCategory(hostActivity, ctId, 1);
        } catch (Exception e) {
        }
        if (response != null && response.getTotal() > 0) {
            ringtones.clear();
            ringtones.addAll(response.getRingtoneList());
            pageList.setSelection(0);
            adapter.notifyDataSetInvalidated();
        }
        onDataLoaded();
    }

    public void onDataLoaded() {
    }

    @Override
    public void onPageLoad(int size, int start) {
        if (!ToolUtils.isNetworkAvailable(hostActivity)) {
            ToolUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.ringtone_download_failed));
            return;
        }
        pageList.setProggressBarVisible(true);
        // Integer division of the row count: 40 rows with size 20 gives index 2, the third page,
        // and 45 rows also gives 2.
        pageIndex = adapter.getCount() / size;
        pageList.setPageIndex(pageIndex);
        sendEmptyWorkerMessage(258);
    }

    @Override
    public boolean hasMorePages() {
        return hasMore;
    }

    @Override
    public void onResume() {
        // hostActivity is refreshed from getActivity on every resume.
        super.onResume();
        hostActivity = getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(View view, Object object) {
        int id = view.getId();
        switch (id) {
            case R.id.rb_ringback_music_ll:
                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication()
                        .getApplication().getApplicationContext())) {
                    showToastById(R.string.ringtone_download_failed);
                    break;
                }
                StatisticsUtil.onEventWithValue(hostActivity, "V341_ringlist_colorring_click", "其他");
                Logger.logDebugTagged("debug","V341_ringlist_colorring_click--==>");
                Ringtone ringtone = (Ringtone) object;
                Intent intent = new Intent(hostActivity, OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean",
                        ColorRingtoneApi.toColorRingtoneBean(ringtone));
                intent.putExtra("color_type", 0);
                // Keys that were never stored fall back to false for the three flags and 1 for
                // Discont.
                final boolean bInit = AppPreference.getInstance().getBoolean("Initialize",
                        false);
                final boolean bMem = AppPreference.getInstance().getBoolean("Member", false);
                final boolean bMonthly = AppPreference.getInstance().getBoolean("Monthly",
                        false);
                final int iDiscont = AppPreference.getInstance().getInt("Discont", 1);
                intent.putExtra("Initialize", bInit);
                intent.putExtra("Member", bMem);
                intent.putExtra("Monthly", bMonthly);
                intent.putExtra("Discont", iDiscont);
                PageNavigator.openOrderRingtone(ringtone.getId(), hostActivity, false, intent);
                EventReporter
                        .getInstance()
                        .report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                break;
            default:
                break;
        }
    }

    /**
     * Resets paging to the first page. With id -1 and a network, it shows the no-data panel and
     * loads nothing. In every other case, offline included, it shows the spinner and starts the
     * first-page load. Views are null-checked so it can run before initListViews.
     */
    public void setCtId(int ctId) {
        this.ctId = ctId;
        pageIndex = 0;
        if (this.ctId == -1 && ToolUtils.isNetworkAvailable(hostActivity)) {
            showNoData();
        } else {
            if (pageList != null) {
                pageList.setVisibility(View.GONE);
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            toggleLoadingAnimation(rootView);
            // Message 257 runs on the worker thread and loads the first page.
            sendEmptyWorkerMessage(257);
        }
        Logger.logDebugTagged("mytest", "sms--m_ctId-->" + this.ctId);
    }

    public void setAdapterFilter(String filter) {
        // Has no effect until initListViews has created the adapter.
        if (adapter != null) {
            adapter.setPageName(filter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 20:
                adapter.loadUserInfo();
                break;
            case 66:
                if (event.payload != null) {
                    Ringtone ringtone = (Ringtone) event.payload;
                    // Rows with a null id are skipped, and only the first row with a matching id
                    // gets the payload's comment and settingtimes.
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
            case 89:
                // The cache is reloaded only when rows already exist, and its rows replace the
                // current list.
                if (ringtones != null && ringtones.size() > 0) {
                    loadCachedRingtones();
                }
                break;
            default:
                break;
        }
    }
}
