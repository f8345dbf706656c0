/*
 * Shows the user's purchased ringtones as a paged list fed from a network API. initData creates
 * the list shared with RankClassifyAdapter and requests the first page. requestOwnedRingtones
 * builds the first URL itself, then follows the next-page URL in each response, appending rows and
 * advancing pageIndex. nextPage is shared by the response handler, onPageLoad and hasMorePages;
 * empty or the text "null" means no more pages. Failures and empty results appear on the text view
 * set as the list's empty view, and tapping that view repeats the request.
 */
package com.zaltatro.android.ringtone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.firstpage.classify.RankClassifyAdapter;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.BuyList;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.ArrayList;

/**
 * 已购列表
 */

public class BuyListFragment extends BaseShowLoadingReceiverFragment
        implements ItemClickCallback, ListPageView.OnPageLoadListener {

    private ListPageView listView;
    private RankClassifyAdapter adapter;
    private View rootView;
    /**
     * Shared with the adapter by reference; the response handler clears and appends to it in
     * place.
     */
    ArrayList<RankInfo> ownedRingtones;
    private TextView emptyText;
    private View titleBar;
    /**
     * Next-page URL from the last response; empty or the text "null" ends paging.
     */
    private String nextPage;
    private int pageSize = 15;
    /**
     * One-based. At 1 the request URL is built from RingUrls; on later pages it comes from
     * nextPage.
     */
    private int pageIndex = 1;

    /**
     * Inflates only on the first call and returns the same rootView afterwards, so views and rows
     * survive view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common_list, container,
                    false);
        }
        setPlayState(2);
        return rootView;
    }

    /**
     * initData and bindListeners use the fields set here, so this must run before them.
     */
    @Override
    protected void initViews(View view) {
        listView = (ListPageView) rootView.findViewById(R.id.common_listView);
        titleBar = rootView.findViewById(R.id.common_title_bar_rl);
        emptyText = (TextView) view.findViewById(R.id.common_nodata_img);
    }

    @Override
    protected void initData() {
        super.initData();
        ownedRingtones = new ArrayList<>();
        adapter = new RankClassifyAdapter(hostActivity, ownedRingtones);
        setStateListener(adapter.getCallback());
        setRingtoneView(listView);
        listView.setAdapter(adapter);
        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        listView.setPageSize(pageSize);
        listView.setPageIndex(pageIndex);
        listView.setSelection(0);
        // The empty view starts invisible and only gets text or visibility changes once a response
        // or failure arrives.
        listView.setEmptyView(emptyText);
        emptyText.setVisibility(View.INVISIBLE);
        emptyText.setText(KGRingApplication.getMyApplication()
                .getApplication().getString(R.string.upload_no_data));
        setTitle("已购铃声");
        titleBar.setVisibility(View.VISIBLE);
        showLoading("", true);
        requestOwnedRingtones();
    }

    /**
     * Needs the adapter from initData. It also makes the empty text clickable, and onViewClicked
     * turns that click into a retry.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        adapter.setHandler(handler);
        adapter.setPanelListener(this);
        adapter.setParentFragment(this);
        bindClickView(emptyText);
        adapter.getMoreDialog().setDeleteListener(this);
    }

    private void requestOwnedRingtones() {
        // With pageSize 15 and pageIndex 1, the URL ends in ?pageSize=15&pageIndex=1.
        if (pageIndex == 1) {
            nextPage = RingUrls.userDiyMyOwnRingList
                    + "?pageSize=" + pageSize
                    + "&pageIndex=" + pageIndex;
        }
        NetInit.enqueue(NetApi.get(nextPage, new ComCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String result) {
                hideLoading();
                try {
                    if (!TextUtils.isEmpty(result)) {
                        RingBackMusicRespone userUpload = HttpRequestHelper
                                .fromJsonType(
                                        result,
                                        new TypeToken<RingBackMusicRespone<BuyList>>() {
                                        }.getType()
                                );
                        if (userUpload != null) {
                            BuyList data = (BuyList) userUpload.getResponse();
                            if (data != null && data.own_ring_list != null && data.own_ring_list.size() > 0) {
                                if (ownedRingtones != null) {
                                    // Page 1 replaces the rows. Later pages append, and also pass
                                    // the full list and the new rows to
                                    // RingPlayDataManager.setRankList.
                                    if (pageIndex == 1) {
                                        ownedRingtones.clear();
                                    }
                                    ownedRingtones.addAll(data.own_ring_list);
                                    if (pageIndex != 1) {
                                        RingPlayDataManager.getInstance().setRankList(ownedRingtones, data.own_ring_list);
                                    }
                                }
                            } else {
                                if (emptyText != null)
                                    emptyText.setText("空空如也，快去购买铃声吧");
                            }
                            nextPage = userUpload.getNextPage();
                            // When there is no next page, the footer shows the end-of-list hint
                            // only if more than 5 rows are held; otherwise it is hidden.
                            if (TextUtils.isEmpty(nextPage) || nextPage.equals("null")) {
                                if (ownedRingtones != null && ownedRingtones.size() > 5) {
                                    listView.setProggressBarVisible(KGRingApplication.getMyApplication().
                                            getApplication().getApplicationContext().getResources()
                                            .getString(R.string.xlistview_footer_hint_empty));
                                } else {
                                    listView.setProggressBarVisible(false);
                                }
                            } else {
                                pageIndex++;
                                listView.setProggressBarVisible(false);

                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Runs after the try block, so the adapter is refreshed even when parsing threw.
                if (adapter != null)
                    adapter.refreshList();
            }

            // Error code 3 gets the wifi image and the no-network text; other codes take their
            // text from ErrorHandler.getErrorMessage. handleError runs for every code.
            @Override
            public void onFailure(String errMsg, int errCode) {
                hideLoading();
                listView.setProggressBarVisible(false);
                if (errCode == 3) {
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.error_wifi, 0, 0);
                    emptyText.setText(KGRingApplication.getMyApplication().getApplication()
                            .getResources().getString(R.string.no_network_default));
                } else {
                    errMsg = ErrorHandler.getErrorMessage(errCode, null);
                    emptyText.setText(errMsg);
                }
                ErrorHandler.handleError(errCode);
                adapter.refreshList();
            }
        }
        ));
    }

    /**
     * Same color-ring flow as the alarm list, but keyed by RankInfo.getRingId and without the
     * preference flags.
     */
    @Override
    public void onItemClick(View view, Object item) {
        int resId = view.getId();
        switch (resId) {
            case R.id.rb_ringback_music_ll:
                Context kgTopApp = KGRingApplication.getMyApplication().getApplication().getApplicationContext();
                if (!ToolUtils.isNetworkAvailable(kgTopApp)) {
                    showToastById(R.string.ringtone_download_failed);
                    return;
                }
                StatisticsUtil.onEventWithValue(hostActivity, "V341_ringlist_colorring_click", "其他");
                RankInfo ring = (RankInfo) item;
                Intent intent = new Intent(hostActivity, OrderColorRingtone.class);
                intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ring));
                intent.putExtra("color_type", 0);
                PageNavigator.openOrderRingtone(ring.getRingId(), hostActivity, false, intent);
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK)
                                .setFromType("设彩铃"));
                break;
        }
    }

    /**
     * Retries with the current pageIndex: page 1 rebuilds the URL, and any other page reuses
     * nextPage.
     */
    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        int resId = v.getId();
        switch (resId) {
            case R.id.common_nodata_img:
                requestOwnedRingtones();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onPause();
            adapter.setParentFragment(hostActivity);
        }
    }

    @Override
    protected void onPageShow() {
        if (adapter != null)
            adapter.refreshList();
    }

    /**
     * Refreshes only when rows are held.
     */
    @Override
    protected void onPageHide() {
        super.onPageHide();
        if (adapter != null && ownedRingtones != null && ownedRingtones.size() > 0)
            adapter.refreshList();
    }

    /**
     * Requests more only while the last response gave a next-page URL, advancing pageIndex before
     * the request.
     */
    @Override
    public void onPageLoad(int page_size, int no) {
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            listView.setProggressBarVisible(true);
            pageIndex++;
            listView.setPageIndex(pageIndex);
            requestOwnedRingtones();
        }
    }

    @Override
    public boolean hasMorePages() {
        // True only when nextPage is non-empty and not the literal "null".
        return TextUtils.isEmpty(nextPage) || nextPage.equals("null") ? false : true;
    }
}
