/*
 * Shows the users behind a ring's likes. The intent supplies the ring id and an expected count,
 * and the count fills the title. One request for that ring's users fills a RecyclerView whose
 * adapter reads the users list. Callbacks hand list updates and error handling to the UI thread
 * with runOnUiThread.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.firstpage.community.comment.UserFocusAdapter;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 给铃声点赞的用户列表，参数ring_id、list_count
 */
public class FocusListActivity extends BaseFragmentActivity {

    private UserFocusAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is refilled in place before notifying.
     */
    private final ArrayList<User.UserInfo> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_list);
        String ringId = getIntent().getStringExtra("ring_id");
        // 0 when the extra is missing; the title then shows 0.
        int count = getIntent().getIntExtra("list_count", 0);
        TextView titleText = (TextView) findViewById(R.id.focus_title);
        titleText.setText(getString(R.string.focus_list_title, count));
        findViewById(R.id.focus_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.focus_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserFocusAdapter(this, users);
        recyclerView.setAdapter(adapter);
        // No ring id means no request, leaving the list empty.
        if (!TextUtils.isEmpty(ringId)) {
            // Asks for at least one entry: a count of 0 still requests 1, and a count of 12
            // requests 12.
            CommentListRequest.request(ringId, 0, Math.max(count, 1), new CommentListRequest.Callback<List<User.UserInfo>>() {
                @Override
                public void onSuccess(String data) {
                    // Parsing happens in the callback before posting; only the list swap and
                    // notify run on the UI thread.
                    final RingBackMusicRespone<User> respone = HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<User>>() {
                    }.getType());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without a list leaves the adapter untouched and shows no
                            // message.
                            if (respone != null && respone.getResponse() != null && respone.getResponse().list != null) {
                                users.clear();
                                users.addAll(respone.getResponse().list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onError(String message, final int errorcode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Error handling is also posted to the UI thread, as on the success
                            // path.
                            ErrorHandler.handleError(errorcode);
                        }
                    });
                }
            });
        }
    }
}
