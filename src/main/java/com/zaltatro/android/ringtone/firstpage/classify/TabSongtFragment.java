/*
 * Shows the paged song list for one child category passed in through newInstance. initData reads
 * the category, pushes its name onto the shared PathStack, builds the list view and adapter and
 * requests the first page. Responses come back to onSuccess or onError, which act only on request
 * code 17. nextPage holds the URL of the following page: it starts at the first-page URL, which
 * also tells onSuccess to replace rather than append, and the list view pulls more pages through
 * onPageLoad while hasMorePages is true. Event-bus messages refresh user info, reload from page
 * one or update one song's counts, and release undoes the event registration and the PathStack
 * push a single time.
 */
package com.zaltatro.android.ringtone.firstpage.classify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.TabSongList;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabSongtFragment extends BaseShowLoadingReceiverFragment implements HttpRequestHelper.ResponseListener<String>,
        ItemClickCallback, ListPageView.OnPageLoadListener {
    /**
     * Set only from the fragment arguments. initData dereferences it, so the fragment must be
     * created through newInstance.
     */
    ClassiflyTabList.SonInfot sonInfo;
    /**
     * Backing list shared with the adapter and with the playback data manager; it is cleared and
     * refilled in place, so the adapter keeps the same reference.
     */
    private ArrayList<RankInfo> rankList;
    View rootView;
    private ListPageView listView;
    private BasicRequests requestHelper;
    private RankClassifyAdapter adapter;
    /**
     * Starts at the first-page URL, and while it equals that URL the next response replaces the
     * list. A null, empty or literal null value means there are no further pages.
     */
    private String nextPage = RingUrls.ringTag;
    private View loadingLayout;
    private TextView noDataView;
    /**
     * Starts at -1, so the first network-type error raises it to 0 and onError skips the toast
     * for that one error only.
     */
    private int errorCount = -1;
    /**
     * Guards release so unregistering and the PathStack pop run once, whether onPause or onDestroy
     * gets there first.
     */
    private boolean released = false;
    /**
     * Page number handed to the list view; onPageLoad raises it by one for each further page it
     * requests.
     */
    private int  pageIndex=0;

    public static TabSongtFragment newInstance(ClassiflyTabList.SonInfot sonInfo) {
        TabSongtFragment fragment = new TabSongtFragment();
        Bundle args = new Bundle();
        // readArguments reads the category back under this same key.
        args.putSerializable("song_info", sonInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.sonInfo = (ClassiflyTabList.SonInfot) args.getSerializable("song_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_song, container, false);
        setLoadingMode(1);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        listView = (ListPageView) view.findViewById(R.id.tab_song_listView);
        loadingLayout = view.findViewById(R.id.loading_layout);

        noDataView = (TextView) view.findViewById(R.id.tab_song_nodata_img);
    }

    /**
     * Order matters here: the arguments are read before setTitle and the PathStack push use the
     * name, and the adapter is built before the state listener and the list view take it.
     */
    @Override
    protected void initData() {
        super.initData();
        EventHelper.register(this);
        rankList = new ArrayList<RankInfo>();
        readArguments();
        setTitle(sonInfo.getName());
        PathStack.getInstance().push(sonInfo.getName());
        requestHelper = (BasicRequests) getHttpManager().createRequest(3);
        adapter = new RankClassifyAdapter(activity, rankList);
        setStateListener(adapter.getCallback());
        setRingtoneView(listView);


        adapter.reportClickStatistic("V370_hometab_classifysong_playlist",sonInfo.getName());
        listView.setAdapter(adapter);
        listView.setOnPageLoadListener(this);
        listView.setDividerHeight(0);
        // Pages are sized at 20 items for the list view's paging.
        listView.setPageSize(20);
        listView.setPageIndex(pageIndex);
        listView.setSelection(0);
        // The empty view starts invisible while the first request runs under the loading
        // indicator.
        listView.setEmptyView(noDataView);
        noDataView.setVisibility(View.INVISIBLE);
        showLoading("", true);
        // The first request uses the first-page URL, matching nextPage's starting value, so its
        // result replaces the list.
        requestSongs(RingUrls.ringTag, sonInfo.getTag_id());

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        adapter.setPanelListener(this);
        adapter.setPanelListener(this);
        adapter.setParentFragment(this);
        // A click on the empty view reaches onViewClicked, which retries the first-page request.
        bindClickView(noDataView);
    }

    /**
     * Reloads from the first page. Resetting nextPage first makes onSuccess
     * clear the old list instead of appending to it.
     */
    public void reloadFirstPage() {
        nextPage = RingUrls.ringTag;
        requestSongs(RingUrls.ringTag, sonInfo.getTag_id());
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public void onSuccess(String data, HttpError error) {
        // The HttpError given to requestSongs comes back here, and its code tells which request
        // answered; only 17 is handled.
        int eventType = error.code;
        hideLoading();
        switch (eventType) {
            case 17:
                Logger.logDebugTagged("debug", "data--tab song===>" + data);
                RingBackMusicRespone<TabSongList> model = null;
                if (data != null) {
                    try {
                        model = (RingBackMusicRespone) HttpRequestHelper
                                .fromJsonType(
                                        data,
                                        new TypeToken<RingBackMusicRespone<TabSongList>>() {
                                        }.getType());

                        if (model != null) {
                            TabSongList tabSongList = model.getResponse();
                            // A missing or empty ring list leaves rankList unchanged, though
                            // nextPage is still updated below.
                            if (tabSongList != null && tabSongList.getRing_list() != null && tabSongList.getRing_list().size() > 0) {
                                // nextPage still holds the URL that was just requested, so
                                // matching the first-page URL means this is page one. For example,
                                // page one returns 20 songs and a next URL: the list is cleared
                                // and holds 20; the response for that next URL is appended, giving
                                // 40.
                                if (!TextUtils.isEmpty(nextPage) && RingUrls.ringTag.equals(nextPage)) {
                                    rankList.clear();
                                }
                                rankList.addAll(tabSongList.getRing_list());
                                // Passes playback both the full list and the songs from this page.
                                RingPlayDataManager.getInstance().setRankList(rankList, tabSongList.getRing_list());

                            }
                            // Taken from every parsed response, with or without songs; a null or
                            // literal null value ends paging through hasMorePages.
                            nextPage = model.getNextPage();
                        }


                    } catch (IllegalStateException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                }
                listView.setProggressBarVisible(false);
                adapter.refreshList();
                break;
        }
    }

    @Override
    public void onError(int errorType, String msg, HttpError error) {
        int eventType = error.code;
        hideLoading();
        listView.setProggressBarVisible(false);
        switch (eventType) {
            case 17:
                // Error type 3 gets the no-network icon and text in the empty view, and only this
                // type raises errorCount.
                if (errorType == 3) {
                    noDataView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_wifi, 0, 0);
                    noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
                    errorCount++;
                } else {
                    String des = ErrorHandler.getErrorMessage(errorType, null);
                    noDataView.setText(des);
                }

                // The first network error only shows the empty view, without a toast.
                if (errorCount != 0) {
                    // Traced: errorCount starts at -1, so non-network errors get a toast; the
                    // first network error makes it 0, and until another network error raises it to
                    // 1, every error of either type gets no toast.
                    ErrorHandler.showErrorToast(errorType);
                }
                adapter.refreshList();
                break;
        }
    }

    /**
     * Every request uses the same code, 17, which is the only value onSuccess and onError act on.
     */
    private void requestSongs(String url, String tag_id) {
        // url is either the first-page URL or a nextPage value from the last response; tag_id
        // selects the category.
        requestHelper.requestDiyRingList(activity, url, tag_id, this, new HttpError(17));
    }

    @Override
    public void onItemClick(final View v, Object o) {
        // Only clicks on the rb_ringback_music_ll view are handled; o is then that row's RankInfo.
        switch (v.getId()) {
            case R.id.rb_ringback_music_ll:
                // With a network connection it records a statistics event, opens the ordering page
                // for the song with a converted bean and color_type 0, and reports a tracking
                // event; without one it only shows a toast.
                if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    StatisticsUtil.onEventWithValue(activity, "V341_ringlist_colorring_click", " 其他");
                    final RankInfo oder = (RankInfo) o;
                    Intent intent = new Intent(activity, OrderColorRingtone.class);
                    intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(oder));
                    intent.putExtra("color_type", 0);
                    PageNavigator.openOrderRingtone(oder.getRingId(), activity, false, intent);
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.SONG_MORE_MENU_CLICK).setFromType("设彩铃"));
                } else {
                    showToastById(R.string.ringtone_download_failed);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown; if onPause already released, this call does nothing.
        release();
    }

    private void release() {
        if (!released) {
            EventHelper.unregister(this);
            if (adapter != null) {
                adapter.onPause();
                // The adapter's parent becomes the host activity in place of this fragment.
                adapter.setParentFragment(activity);

            }
            PathStack.getInstance().pop();
            released = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the host activity is finishing, release already happens here instead of waiting for
        // onDestroy.
        if (this.activity != null && this.activity.isFinishing()) {
            release();
        }

    }


    /**
     * Delivered on the main thread, so the adapter and list can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(com.zaltatro.android.ringtone.ringcommon.event.EventData event) {
        switch (event.value) {
            case 20:
                adapter.updateUserInfo();
                break;
            case 89:
                reloadFirstPage();
                break;
            case 66: {
                Ringtone tone = (Ringtone) event.payload;
                if (tone != null) {
                    // Only the first song with a matching ring id gets the new comment and
                    // settingtimes, then the loop stops; a null payload or no match changes
                    // nothing.
                    for (int i = 0; i < rankList.size(); i++) {
                        RankInfo item = rankList.get(i);
                        if (item.getRingId() != null && item.getRingId().equals(tone.getId())) {
                            item.getDiy().comment = tone.comment;
                            item.settingtimes = tone.settingtimes;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Refreshes only once songs are loaded; before the first successful response this does
            // nothing.
            if (rankList != null && rankList.size() > 0) {
                adapter.refreshList();
            }
        }
    }


    @Override
    protected void onPlaybackUpdated() {
        // The adapter is null until initData builds it, so playback updates that arrive earlier
        // are ignored.
        if (adapter != null) {
            adapter.refreshList();
        }
    }

    @Override
    public void onPageLoad(int pageSize, int pageNumber) {
        // Same test as hasMorePages; with no next page the call is ignored and pageIndex stays
        // where it is.
        if (!TextUtils.isEmpty(nextPage) && !nextPage.equals("null")) {
            listView.setProggressBarVisible(true);
            // pageIndex counts requests made here, not responses, so it rises even if the request
            // later fails.
            pageIndex++;
            listView.setPageIndex(pageIndex);
            requestSongs(nextPage, sonInfo.getTag_id());
        }
    }

    @Override
    public boolean hasMorePages() {
        return !TextUtils.isEmpty(nextPage) && !nextPage.equals("null");
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.tab_song_nodata_img:
                // Retries with the first-page URL but leaves nextPage as it is.
                requestSongs(RingUrls.ringTag, sonInfo.getTag_id());
                break;
        }
    }


}
