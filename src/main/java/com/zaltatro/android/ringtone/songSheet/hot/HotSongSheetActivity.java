/*
 * Shows a three-column grid of hot song sheets from the song-sheet list endpoint, and opens a
 * sheet's ringtone page when one is tapped. One text view serves as loading indicator, error
 * message and retry button: loadSheets shows it with a loading text, and tapping it calls
 * loadSheets again. The network callback parses the reply on whichever thread delivers it, then
 * posts the list and text updates to the UI thread. There the sheets list shared with the adapter
 * is refilled in place.
 */
package com.zaltatro.android.ringtone.songSheet.hot;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.firstpage.recommend.SongSheetAdapter;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.SongSheet;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 热门歌单列表(ringSongListList)，点击进入歌单详情
 */
public class HotSongSheetActivity extends BaseFragmentActivity {

    /**
     * The adapter is given this same list, so the list is cleared and refilled rather than
     * replaced.
     */
    private final ArrayList<SongSheet> sheets = new ArrayList<>();
    private SongSheetAdapter adapter;
    private TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_song_sheet);
        findViewById(R.id.hot_sheet_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noDataText = (TextView) findViewById(R.id.hot_sheet_nodata);
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the message reloads, whether it shows loading, an error or no data.
                loadSheets();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.hot_sheet_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SongSheetAdapter(sheets);
        adapter.setItemClickCallback(new ItemClickCallback() {
            @Override
            public void onItemClick(View v, Object item) {
                SongSheet sheet = (SongSheet) item;
                try {
                    // The sheet id arrives as a string. A non-numeric id logs the error and skips
                    // navigation, but the click is still recorded below.
                    PageNavigator.openKGTopicRingtonePage(HotSongSheetActivity.this, Integer.parseInt(sheet.id),
                            sheet.name, sheet.image, "V360_hometab_recommendsong_playlist", false, "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onEventWithValue(HotSongSheetActivity.this, "V390_songdetails_click", sheet.name);
            }
        });
        recyclerView.setAdapter(adapter);
        loadSheets();
    }

    private void loadSheets() {
        // Shown with the loading text until a reply arrives.
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.rank_loading);
        Map<String, String> params = new HashMap<>();
        // Always asks for the first page of 30; no later pages are requested.
        params.put("page_index", "0");
        params.put("page_size", "30");
        NetInit.enqueue(NetApi.get(RingUrls.ringSongListList + RingApi.getInstance().buildQuery(params), new ComCallback() {
            @Override
            public void onFailure(String message, final int statusCode) {
                // Views may only be changed on the UI thread, so the update is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message stays visible and tappable as a retry, and the status code
                        // goes to the shared error handler.
                        noDataText.setText(R.string.network_default);
                        ErrorHandler.handleError(statusCode);
                    }
                });
            }

            @Override
            public void onResponse(String data) {
                // An empty body gives a null reply. The TypeToken carries the full generic type,
                // so Gson can build the nested response list.
                final RingBackMusicRespone<SongSheet.ResponseBean> respone = TextUtils.isEmpty(data) ? null
                        : HttpRequestHelper.<RingBackMusicRespone<SongSheet.ResponseBean>>fromJsonType(data,
                        new TypeToken<RingBackMusicRespone<SongSheet.ResponseBean>>() {
                        }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even when the reply is null or has no list, so a bad reply shows
                        // the empty state instead of old data.
                        sheets.clear();
                        if (respone != null && respone.getResponse() != null && respone.getResponse().list != null) {
                            sheets.addAll(respone.getResponse().list);
                        }
                        // The message is visible only when nothing loaded. Its text switches to
                        // the no-data message in both cases.
                        noDataText.setVisibility(sheets.isEmpty() ? View.VISIBLE : View.GONE);
                        noDataText.setText(R.string.song_no_data);
                        // Full refresh, because the whole list has been replaced.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }));
    }
}
