/*
 * Lets the user pick repeat entries for a clock from a list, saves the choice in preferences as a
 * comma-separated string and broadcasts that it changed. loadRepeatSelection turns the stored
 * string into a map from position to checked state for ClockItemAdapter. onItemClick updates the
 * adapter's checked states, rebuilds the string from positions 0 and 2 to 8, saves it and sends
 * the broadcast. Clicking position 0 clears positions 2 to 8, checking any of those clears
 * position 0, and position 1 is never stored.
 */
package com.zaltatro.android.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.ClockItemAdapter;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import java.util.HashMap;

public class ColockRepeatActivity extends BaseUmengActivity implements AdapterView.OnItemClickListener {

    private String[] repeatItems; // 重复item
    private ClockItemAdapter adapter;
    private ListView listView;
    /**
     * Static, so it is shared by all instances; each initViews reloads it from preferences.
     */
    private static HashMap<Integer, Boolean> selectedRepeats; // 多选时，选中状态

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitActivity(true);// 退出
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_colcok_repeat);
        initViews();
    }

    private void initViews() {
        setTitleText("\u91cd\u590d");
        setHelpButtonVisible(false);
        setBackClickListener(backClickListener);
        listView = (ListView) findViewById(R.id.colock_repeat_list);
        listView.setOnItemClickListener(this);
        selectedRepeats = loadRepeatSelection();
        repeatItems = this.getResources().getStringArray(R.array.colock_repeat_array);
        adapter = new ClockItemAdapter(this, repeatItems, selectedRepeats);
        listView.setAdapter(adapter);
    }

    @Override
    public void handleWorkerMessage(Message msg) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // State is read from ClockItemAdapter's shared check map, not from selectedRepeats.
        boolean isChecked = ClockItemAdapter.getCheckedStates().get(position);
        // Positions 0, 1 and 9 or higher skip this block. Positions 2 to 8 toggle, except that the
        // last checked one among them stays checked.
        if (position < 2 || position >= 9) {

        } else {
            if (isChecked) {
                int singlecount = 0;
                // 计算当前选中的数量
                for (int i = 2; i < 9; i++) {
                    if (ClockItemAdapter.getCheckedStates().get(i)) {
                        singlecount++;
                    }
                }

                if (singlecount == 1) {
                    // 保持自己是checked状态
                    ClockItemAdapter.getCheckedStates().put(position, true);
                } else {
                    ClockItemAdapter.getCheckedStates().put(position, false);
                }
            } else {
                // Checking any of positions 2 to 8 clears position 0.
                ClockItemAdapter.getCheckedStates().put(position, true);
                ClockItemAdapter.getCheckedStates().put(0, false);
            }
        }

        // Clicking position 0 while it is unchecked checks it and clears positions 2 to 8;
        // clicking it while checked changes nothing.
        if (position == 0) {
            if (!isChecked) {
                ClockItemAdapter.getCheckedStates().put(position, true);

                for (int j = 2; j < 9; j++) {
                    ClockItemAdapter.getCheckedStates().put(j, false);
                }
            }
        }

        adapter.notifyDataSetChanged();

        StringBuffer sb = new StringBuffer();
        // Example: with positions 2, 3 and 8 checked the string is "2,3,1", because position 8 is
        // stored as value 1 (see positionToRepeatValue).
        for (int i = 0; i < 9; i++) {
            if (i == 1) {
                continue;
            }
            boolean isCheckedNow = ClockItemAdapter.getCheckedStates().get(i);
            if (isCheckedNow) {
                sb.append(positionToRepeatValue(i)).append(",");
            }
        }
        // Drops the trailing comma. The click rules above never uncheck the last checked entry, so
        // the buffer is not empty if some entry was checked before the click.
        sb.deleteCharAt(sb.length() - 1);
        String repeatText = sb.toString();

        CommonPrefs.saveString(this, PrefKeys.colockRepeatWeeksNameKey, repeatText);
        Intent intent = new Intent("com.zaltatro.android.movecall.colock_play_repeat");
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载上次选择的重复
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Boolean> loadRepeatSelection() {
        HashMap<Integer, Boolean> repeat = new HashMap<Integer, Boolean>();
        // Defaults to "0", which checks only position 0.
        String str = CommonPrefs.getStringOrDefault(this, PrefKeys.colockRepeatWeeksNameKey, "0");
        if (str != null) {
            String[] string = str.split(",");
            for (int i = 0; i < string.length; i++) {
                // Each stored value is mapped back to its list position, so "2,3,1" checks
                // positions 2, 3 and 8. A value outside 0 to 7 is put under key -1, outside the 0
                // to 8 range filled below, and non-numeric text makes Integer.valueOf throw
                // NumberFormatException.
                repeat.put(repeatValueToPosition(Integer.valueOf(string[i])), true);
            }
            for (int i = 0; i < 9; i++) {
                if (repeat.get(i) == null) {
                    repeat.put(i, false);
                }
            }
        } else {
            // Reached only if the prefs helper returns null: position 0 is checked and all others
            // unchecked.
            for (int j = 0; j < 9; j++) {
                if (j == 0) {
                    repeat.put(j, true);
                } else {
                    repeat.put(j, false);
                }
            }
        }
        return repeat;
    }

    /**
     * Positions 0 and 2 to 7 keep their own number as the value, position 8 becomes 1, and any
     * other position gives -1. repeatValueToPosition reverses exactly these pairs.
     */
    private int positionToRepeatValue(int position) {
        int value = -1;
        switch (position) {
            case 0:
                value = 0;
                break;
            case 2:
                value = 2;
                break;
            case 3:
                value = 3;
                break;
            case 4:
                value = 4;
                break;
            case 5:
                value = 5;
                break;
            case 6:
                value = 6;
                break;
            case 7:
                value = 7;
                break;
            case 8:
                value = 1;
                break;

            default:
                break;
        }
        return value;
    }

    private int repeatValueToPosition(int repeat) {
        int position = -1;
        switch (repeat) {
            case 0:
                position = 0;
                break;
            case 2:
                position = 2;
                break;
            case 3:
                position = 3;
                break;
            case 4:
                position = 4;
                break;
            case 5:
                position = 5;
                break;
            case 6:
                position = 6;
                break;
            case 7:
                position = 7;
                break;
            case 1:
                position = 8;
                break;
            default:
                break;
        }
        return position;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, "ColockRepeatFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(this, "ColockRepeatFragment");
    }

}
