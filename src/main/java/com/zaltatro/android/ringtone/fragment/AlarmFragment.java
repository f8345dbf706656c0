/*
 * Shows a paged list of alarm ringtones for one category and keeps it in step with playback and
 * app events. On creation, the cached first page is read straight from RingtoneRepository. After
 * that, reloadCategory and onPageLoad queue worker messages 257 and 258, and onWorkerMessage
 * fetches a page and posts 513 (replace), 514 (append) or an error code to onMessage. onMessage
 * edits the ringtones list that RingtoneTabAdapter holds by reference, then picks the list, the
 * network-error view or the empty state. categoryId, pageIndex and hasMore are the state these
 * paths share, and categoryId survives recreation through the saved-state bundle.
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
 * Alarm ringtones list.
 */
public class AlarmFragment extends TabFragment implements
        ItemClickCallback, ListPageView.OnPageLoadListener {
    /**
     * Stores categoryId under "ctId" so onCreateView can restore the category after the fragment
     * is recreated. The null check skips saving when no bundle is given.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("ctId", categoryId);
        }
    }

    /**
     * Backing list shared with the adapter by reference; it is cleared and appended to in place
     * and never replaced, so the adapter sees every change.
     */
    private List<Ringtone> ringtones;
    /**
     * Zero-based page that the next worker fetch asks for. reloadCategory resets it to 0, and
     * onPageLoad recomputes it from the row count.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private RingtoneTabAdapter adapter;
    /**
     * Value ListPageView gets from hasMorePages; onWorkerMessage resets it from each fetched
     * page's total.
     */
    private boolean hasMore = true;
    /**
     * Category whose ringtones are fetched, -1 until set. With -1 and a network connection,
     * reloadCategory shows the empty state instead of fetching.
     */
    private int categoryId = -1;
    private ListPageView listView;
    private View loadingLayout;
    private LinearLayout noInternetLayout;
    private TextView errorText;
    private View rootView;
    private ImageView errorImage;
    /**
     * Both playback callbacks only redraw rows from player state. The null check covers playback
     * reports arriving before onActivityCreated has built the adapter.
     */
    @Override
    protected void onPlaybackUpdated() {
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

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list stays hidden and the loading layout shown until onMessage handles the first
        // result or error, which makes the list visible again.
        initListViews(rootView);
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        toggleLoadingAnimation(rootView);
        // The adapter posts to this handler, so it must be attached only after initListViews has
        // created the adapter.
        adapter.setHandler(handler);
        // This loads the cached first page into the list; it needs ringtones,
        // listView and adapter from initListViews already set.
        loadCachedFirstPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up later, in initListViews from onActivityCreated, so this inflated
        // rootView must be kept in the field.
        rootView = inflater.inflate(R.layout.fragment_kgbesthotfragment, null);
        if (null != savedInstanceState) {
            categoryId = savedInstanceState.getInt("ctId");
        }
        setPlayState(2);
        // Registers for onEventMainThread; onDestroyView unregisters, so each view creation pairs
        // with one unregister.
        EventHelper.register(this);
        return rootView;
    }

    /**
     * A tap does nothing while the error text is the one set by showEmptyState. Otherwise the list
     * is shown: without a network it falls back to the network error with a toast, and with a
     * network it sends a broadcast with the tab-data action instead of fetching here.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("暂无数据".equals(errorText.getText())) {
                return;
            }
            showListView();
            loadingLayout.setVisibility(View.VISIBLE);
            toggleLoadingAnimation(rootView);
            if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                showNetworkError();
                loadingLayout.setVisibility(View.GONE);
                toggleLoadingAnimation(rootView);
                ToolUtils.showToast(hostActivity,
                        getString(R.string.ringtone_download_failed));
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                toggleLoadingAnimation(rootView);
                Intent broadIntent = new Intent();
                broadIntent.setAction("com.zaltatro.android.movecall.single.send_singtone_tab_data");
                hostActivity.sendBroadcast(broadIntent);
            }
        }
    };

    /**
     * Creates the shared ringtones list and the adapter, and sets up paging with pageSize 20
     * starting at pageIndex 0. It also gives the adapter's page listener and the list view to the
     * base class's player, and registers three broadcast actions with the base class.
     */
    private void initListViews(View layout) {
        ringtones = new ArrayList<>();
        adapter = new RingtoneTabAdapter(hostActivity,
                1, ringtones);
        loadingLayout = layout.findViewById(R.id.loading_layout);
        noInternetLayout = (LinearLayout) layout
                .findViewById(R.id.no_internet_id);
        errorText = (TextView) layout.findViewById(R.id.exception_tv);
        errorImage = (ImageView) layout.findViewById(R.id.exception_show_img);
        noInternetLayout.setOnClickListener(retryClickListener);
        listView = (ListPageView) layout.findViewById(R.id.besthot_listview);
        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        listView.setPageSize(pageSize);
        listView.setPageIndex(pageIndex);
        listView.setSelection(0);
        listView.setAdapter(adapter);
        date = getCurrentDate();
        adapter.setItemActionListener(this);
        adapter.setExtraData(this);
        setPlayerListener(adapter.getPageListener());
        setPlayerView(listView);
        ArrayList<String> actions = new ArrayList<String>();
        actions.add("com.zaltatro.android.movecall.single.setting_down_load_completion");
        actions.add("com.zaltatro.android.movecall.single.check_network_state");
        actions.add("com.zaltatro.android.movecall.single.ringtone.load_down");
        registerActions(actions);
    }

    private Date date;

    /**
     * Reuses one Date instance and resets it to the timestamp from RingtonePrefs.getRecommendDate
     * on each call, so anything holding the date field sees the latest value.
     */
    private Date getCurrentDate() {
        long dateTiemstamp = RingtonePrefs.getRecommendDate(hostActivity);
        if (null == date) {
            date = new Date(dateTiemstamp);
        } else {
            date.setTime(dateTiemstamp);
        }
        return date;
    }

    private void showListView() {
        noInternetLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the list for the error area, with the wifi image and the no-network text; the retry
     * listener on that area handles taps.
     */
    private void showNetworkError() {
        noInternetLayout.setVisibility(View.VISIBLE);
        errorImage.setBackgroundResource(R.drawable.error_wifi);
        errorText.setText(KGRingApplication.getMyApplication().getApplication()
                .getResources().getString(R.string.no_network_default));
        listView.setVisibility(View.GONE);
    }

    /**
     * The null checks let reloadCategory call this before initListViews has found the views. The
     * text set here is the value the retry listener compares against to ignore taps.
     */
    private void showEmptyState() {
        if (null != noInternetLayout) {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        if (null != errorImage) {
            errorImage.setBackgroundResource(R.drawable.default_no_data);
        }
        if (null != errorText) {
            errorText.setText("暂无数据");
        }
        if (null != listView) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers destruction before initListViews created the adapter.
     */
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
        if (null != intent.getAction()
                && intent.getAction().equals(
                "com.zaltatro.android.movecall.single.check_network_state")) {
        }
    }

    /**
     * Every message first ends the loading state and shows the list. Codes 515 to 518 only set the
     * footer text of ListPageView, so rows already shown stay visible.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        int what = msg.what;
        listView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        toggleLoadingAnimation(rootView);
        switch (what) {
            case 515:
                listView.setProggressBarVisible("网络加载失败");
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
            // First-page result from worker message 257. Earlier rows are cleared first, so a
            // category reload replaces them.
            case 513:
                List<Ringtone> data = (List<Ringtone>) msg.obj;
                ringtones.clear();
                if (null != data && data.size() > 0) {
                    ringtones.addAll(data);
                    adapter.refreshFromPlayer();
                }
                // With no network, a non-empty list is still shown from what was loaded; an empty
                // one shows the network error rather than the empty state.
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    listView.setProggressBarVisible(false);
                    if (adapter.getCount() > 0) {
                        showListView();
                    } else {
                        showNetworkError();
                    }
                } else {
                    if (adapter.getCount() > 0) {
                        showListView();
                    } else {
                        showEmptyState();
                    }
                }
                break;
            // Appends the next page, then hands the full list and the new rows to
            // RingPlayDataManager.setAppendList.
            case 514:
                List<Ringtone> list = (List<Ringtone>) msg.obj;
                if (null != list && list.size() > 0) {
                    ringtones.addAll(list);
                    RingPlayDataManager.getInstance().setAppendList(ringtones,
                            list);
                }
                listView.setProggressBarVisible(false);
                // When the list holds at most one page, for example 12 rows against pageSize 20,
                // it scrolls back to the top.
                if (adapter.getCount() <= pageSize) {
                    listView.setSelection(0);
                }
                adapter.refreshFromPlayer();
                // Unlike the first-page case, a missing network here also raises a toast.
                if (!ToolUtils.isNetworkAvailable(hostActivity)) {
                    ToolUtils.showToast(hostActivity, hostActivity.getResources()
                            .getString(R.string.ringtone_download_failed));
                    if (adapter.getCount() > 0) {
                        showListView();
                    } else {
                        showNetworkError();
                    }
                } else {
                    if (adapter.getCount() > 0) {
                        showListView();
                    } else {
                        showEmptyState();
                    }
                }
                break;
        }
    }


    /**
     * Both codes fetch page pageIndex of categoryId with pageSize rows: 257 posts the rows as 513,
     * and 258 posts them as 514. ConnectTimeoutException is caught before IOException, of which it
     * is a subtype, so it gets its own code 515. Other IOExceptions post 516 and JSONException
     * posts 517; each leaves response null, so no rows are posted.
     */
    @Override
    protected void onWorkerMessage(Message msg) {
        RingtoneResponse response = null;
        hasMore = true;
        switch (msg.what) {
            case 257:
                try {
                    response = new RingtoneRepository().loadNextPage(hostActivity, categoryId, pageIndex,
                            pageSize);
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (JSONException e) {
                    sendEmptyMessage(517);
                }
                // With pageSize 20, a total of 20 keeps paging on and a total of 7 turns it off. A
                // null response or a total of 0 leaves it on.
                if (null != response && response.getTotal() == pageSize) {
                    hasMore = true;
                } else if (null != response && response.getTotal() > 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                if (null != response) {
                    super.sendMessage(handler.obtainMessage(513,
                            response.getRingtoneList()));
                }
                break;
            case 258:
                try {
                    response = new RingtoneRepository().loadNextPage(hostActivity, categoryId, pageIndex,
                            pageSize);
                } catch (ConnectTimeoutException e) {
                    sendEmptyMessage(515);
                } catch (IOException e) {
                    sendEmptyMessage(516);
                } catch (JSONException e) {
                    sendEmptyMessage(517);
                }
                if (null != response && response.getTotal() == pageSize) {
                    hasMore = true;
                } else if (null != response && response.getTotal() > 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                if (null != response) {
                    sendMessage(handler.obtainMessage(514,
                            response.getRingtoneList()));
                }
                break;
        }
    }

    /**
     * Loads the first page of the current category and shows it in the list.
     */
    public void loadCachedFirstPage() {
        // Reads page 1 of categoryId through the repository's cache path; any exception leaves
        // response null.
        RingtoneResponse response = null;
        try {
            response = new RingtoneRepository().loadCachedCategory(hostActivity, categoryId, 1);
        } catch (Exception e) {
        }
        // Rows are replaced only when the cached total is positive, so an empty or failed read
        // keeps what the list already shows; onDataLoaded runs either way.
        if (null != response && response.getTotal() > 0) {
            ringtones.clear();
            ringtones.addAll(response.getRingtoneList());
            listView.setSelection(0);
            adapter.notifyDataSetInvalidated();
        }
        onDataLoaded();
    }

    /**
     * Empty hook that loadCachedFirstPage calls at its end, whether or not rows changed.
     */
    public void onDataLoaded() {

    }

    /**
     * Derives the page to fetch from the rows held: with 40 rows and page_size 20, pageIndex
     * becomes 2, the third zero-based page, and worker message 258 fetches it. Without a network
     * it only shows a toast and leaves pageIndex unchanged.
     */
    @Override
    public void onPageLoad(int page_size, int no) {
        if (ToolUtils.isNetworkAvailable(hostActivity)) {
            listView.setProggressBarVisible(true);
            pageIndex = adapter.getCount() / page_size;
            listView.setPageIndex(pageIndex);
            sendEmptyWorkerMessage(258);
        } else {
            ToolUtils.showToast(hostActivity, hostActivity.getResources()
                    .getString(R.string.ringtone_download_failed));
        }
    }

    @Override
    public boolean hasMorePages() {
        return hasMore;
    }

    /**
     * Refreshes hostActivity from getActivity on every resume, so later handlers use the current
     * host.
     */
    @Override
    public void onResume() {
        super.onResume();
        hostActivity = getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the color-ring button is handled, and it needs a network. It opens the order screen for
     * the ringtone's converted bean with color_type 0 and four flags copied from AppPreference
     * (defaults false, false, false and 1), then reports a menu click event.
     */
    @Override
    public void onItemClick(View view, Object item) {
        int resId = view.getId();
        switch (resId) {
            case R.id.rb_ringback_music_ll:
                Context kgTopApp = KGRingApplication.getMyApplication()
                        .getApplication().getApplicationContext();
                if (!ToolUtils.isNetworkAvailable(kgTopApp)) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(hostActivity, "V341_ringlist_colorring_click", "其他");
                Logger.logDebugTagged("debug", "V341_ringlist_colorring_click--==>");
                Ringtone ring = (Ringtone) item;
                Intent intent = new Intent(hostActivity,
                        OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ring));
                intent.putExtra("color_type", 0);
                boolean mKgapi = AppPreference.getInstance().getBoolean("Initialize", false);
                boolean mOpenVip = AppPreference.getInstance().getBoolean("Member", false);
                boolean mBusiVip = AppPreference.getInstance().getBoolean("Monthly", false);
                int m4GDiscount = AppPreference.getInstance().getInt("Discont", 1);
                intent.putExtra("Initialize", mKgapi);
                intent.putExtra("Member", mOpenVip);
                intent.putExtra("Monthly", mBusiVip);
                intent.putExtra("Discont", m4GDiscount);
                PageNavigator.openOrderRingtone(ring.getId(), hostActivity,
                        false, intent);
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                TrackEvent.SONG_MORE_MENU_CLICK)
                                .setFromType("设彩铃"));
                break;
        }
    }

    /**
     * Switches to a new category from page 0. With -1 and a network it shows the empty state. In
     * every other case, including -1 without a network, it shows loading and queues worker message
     * 257, whose result replaces the rows through 513.
     */
    public void reloadCategory(int categoryId) {
        this.categoryId = categoryId;
        pageIndex = 0;
        if (this.categoryId == -1 && ToolUtils.isNetworkAvailable(hostActivity)) {
            showEmptyState();
        } else {
            if (null != listView) {
                listView.setVisibility(View.GONE);
            }
            if (null != loadingLayout) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            toggleLoadingAnimation(rootView);
            sendEmptyWorkerMessage(257);
        }
    }

    /**
     * Only passes the name to the adapter's setPageName; no rows are fetched again.
     */
    public void applyFilter(String name) {
        if (adapter != null) {
            adapter.setPageName(name);
        }
    }

    /**
     * Delivered on the main thread by EventBus. Value 66 copies comment and settingtimes from the
     * payload into the first row with the same non-null id, then redraws. Value 20 has the adapter
     * reload user info. Value 89 rereads the cached first page, but only when rows are already
     * held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 66:
                Ringtone newRing = (Ringtone) event.payload;
                if (null != newRing) {
                    for (int i = 0; i < ringtones.size(); i++) {
                        Ringtone ring = ringtones.get(i);
                        if (null != ring.getId()
                                && ring.getId().equals(newRing.getId())) {
                            ring.comment = newRing.comment;
                            ring.settingtimes = newRing.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case 20:
                adapter.loadUserInfo();
                break;
            case 89:
                if (ringtones != null && ringtones.size() > 0) {
                    loadCachedFirstPage();
                }
                break;

        }
    }
}
