/*
 * Lists the videos from VideoUseRepository in a plain list. Each is shown by its text or, when
 * that is empty, by its id, and the one in use is marked. A tap passes the video at that position
 * to LockTextView.setAsLockVideo with a fixed source label, shows a toast and closes the page.
 */
package com.zaltatro.android.ringtone.video.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.ringtone.database.repository.VideoUseRepository;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock-screen videos used so far; tapping one makes it the lock-screen video again.
 */
public class LockHistoryActivity extends Activity {
    /**
     * Filled in the same order as the list names, so a list position is also an index into this
     * list.
     */
    private final List<VideoShow> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("锁屏视频");
        ListView listView = new ListView(this);
        setContentView(listView);
        List<String> names = new ArrayList<>();
        List<VideoShow> all = VideoUseRepository.getInstance().getAllVideoShows();
        if (all != null) {
            for (VideoShow show : all) {
                videos.add(show);
                String name = TextUtils.isEmpty(show.content) ? show.video_id : show.content;
                names.add(show.isUse == 1 ? name + "（使用中）" : name);
            }
        }
        // With no videos, the page still opens, showing an empty list after the toast.
        if (videos.isEmpty()) {
            ToastUtil.showToast(this, "还没有设置过锁屏视频");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LockTextView.setAsLockVideo(LockHistoryActivity.this, videos.get(position), "锁屏历史");
                ToastUtil.showToast(LockHistoryActivity.this, "已设为锁屏");
                finish();
            }
        });
    }
}
