/*
 * Shows a ranking list of rings in a ListView. Loading sets a loading text on the empty view and
 * sends a request, and onSuccess parses the JSON reply into rankList. The adapter reads that same
 * list object, so each refresh changes it in place and then notifies. The empty view serves as
 * status text and as a retry button, and errors or empty replies only change its text while no
 * rows are shown.
 */
package com.zaltatro.android.ringtone.firstpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.base.ui.BaseShowLoadingReceiverFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.http.api.BasicRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.RingPlayDataManager;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.RecommendAllList;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面排行tab：铃声排行榜(ringIndexRank)
 */
public class RankListFragment extends BaseShowLoadingReceiverFragment implements HttpRequestHelper.ResponseListener<String>, ItemClickCallback {

    private ListView listView;
    private TextView noDataView;
    private RankListAdapter adapter;
    private BasicRequests requests;
    /**
     * Shared with the adapter by reference; it is cleared and refilled, never replaced, so the
     * adapter keeps seeing current data.
     */
    private ArrayList<RankInfo> rankList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view inflated earlier, so returning to the fragment does not rebuild the
        // layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rank_list, container, false);
        }
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        requests = (BasicRequests) getHttpManager().createRequest(3);
        listView = (ListView) view.findViewById(R.id.rank_listview);
        noDataView = (TextView) view.findViewById(R.id.rank_nodata);
        bindClickView(noDataView);
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter also gets the fragment's handler and the fragment, and its player listener
        // becomes the state listener, so playback state changes reach the rows.
        adapter = new RankListAdapter(context, rankList);
        adapter.setHandler(handler);
        adapter.setFragment(this);
        // the adapter tells its host of every row it opens and hands it the row's 彩铃 entry
        adapter.setPanelListener(this);
        setStateListener(adapter.asPlayerListener());
        setRingtoneView(listView);
        listView.setAdapter(adapter);
        // With no rows the ListView shows noDataView, whose text is switched between loading,
        // no-data and error messages.
        listView.setEmptyView(noDataView);
        loadRankList();
    }

    private void loadRankList() {
        noDataView.setText(R.string.rank_loading);
        requests.requestLocationList(context, this, new HttpError(1));
    }

    @Override
    public void onSuccess(String response, HttpError error) {
        try {
            RingBackMusicRespone<RecommendAllList.RecommendNextListBean> respone = (RingBackMusicRespone<RecommendAllList.RecommendNextListBean>) HttpRequestHelper.fromJsonType(response,
                    new TypeToken<RingBackMusicRespone<RecommendAllList.RecommendNextListBean>>() {
                    }.getType());
            // Any missing layer of the reply leaves the previous rows untouched; only a present
            // list replaces them.
            if (respone != null && respone.getResponse() != null && respone.getResponse().list != null) {
                List<RankInfo> list = respone.getResponse().list;
                rankList.clear();
                rankList.addAll(list);
                RingPlayDataManager.getInstance().setRankList(rankList, list);
            }
        } catch (IllegalStateException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Runs also after a parse failure: with nothing to show, for example a reply whose list is
        // empty, the empty view switches from the loading text to the no-data text.
        if (rankList.size() <= 0) {
            noDataView.setText(R.string.ringtong_no_data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int errorType, String errorMsg, HttpError error) {
        // Keeps rows already on screen and writes the error text into the empty view only when the
        // list is empty; ErrorHandler still handles the error either way.
        if (rankList.size() <= 0) {
            noDataView.setText(ErrorHandler.getErrorMessage(errorType, null));
        }
        ErrorHandler.handleError(errorType);
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        // Tapping the empty view retries the request; it is clickable because initViews bound it.
        if (view.getId() == R.id.rank_nodata) {
            loadRankList();
        }
    }

    @Override
    public void onItemClick(View view, Object data) {
        // a ring-back tone's 彩铃 entry opens the order page, as in the app's other lists
        if (view.getId() == R.id.rb_ringback_music_ll) {
            // The data passed with this view id is expected to be a RankInfo; another type would
            // throw ClassCastException.
            RankInfo ring = (RankInfo) data;
            Intent intent = new Intent(hostActivity, OrderColorRingtone.class);
            intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ring));
            intent.putExtra("color_type", 0);
            PageNavigator.openOrderRingtone(ring.getRingId(), hostActivity, false, intent);
        }
    }

    @Override
    protected void onMessage(Message msg) {
    }
}
