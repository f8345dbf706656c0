/*
 * Hosts a RingtoneListFragment built from the ctId and search extras, and offers setupViews for
 * filling in the title bar of a given activity.
 */
package com.zaltatro.android.ringtone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.fragment.RingtoneListFragment;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

/**
 * 铃声列表页：标题栏、结果区(search_result_view)和无网络提示(no_internet_id)，列表由RingtoneListFragment加载
 */
public class RingtoneListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);
        String name = getIntent().getStringExtra("search");
        // A missing ctId becomes 0 and a missing search term an empty string, so the fragment
        // never receives null.
        RingtoneListFragment fragment = RingtoneListFragment.newInstance(getIntent().getIntExtra("ctId", 0), false,
                name != null ? name : "");
        FragmentSwitcher.replaceFragmentWithoutBackStack(getSupportFragmentManager(), R.id.ringtone_list_container, fragment);
    }

    /**
     * 列表准备好后设置标题和返回键
     */
    public void setupViews(final Activity activity) {
        TextView titleText = (TextView) activity.findViewById(R.id.ringtone_list_title);
        String name = activity.getIntent().getStringExtra("search");
        // The title shows the search term, or the app name when the term is absent or empty; the
        // term is read from the passed activity's intent, not this one's.
        titleText.setText(TextUtils.isEmpty(name) ? getString(R.string.app_name) : name);
        activity.findViewById(R.id.ringtone_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
