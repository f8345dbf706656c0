package com.zaltatro.android.ringtone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.colorring.RingtoneSettings;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;

/**
 * The alarm clock: its time, on/off, repeat days and ring; saving schedules the alarm through
 * RingtoneSettings.
 */
public class ColockTimerActivity extends Activity implements View.OnClickListener {

    private TimePicker timePicker;
    private CompoundButton switchView;
    private TextView repeatText;
    private TextView ringText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colock_timer);
        timePicker = (TimePicker) findViewById(R.id.timer_picker);
        switchView = (CompoundButton) findViewById(R.id.timer_switch);
        repeatText = (TextView) findViewById(R.id.timer_repeat);
        ringText = (TextView) findViewById(R.id.timer_ring);
        timePicker.setIs24HourView(true);
        // The hour and minute of the alarm are kept under these two settings (see
        // RingtoneSettings.computeNextAlarmTime).
        timePicker.setHour(RingtoneSettings.getRepeatDays(this));
        timePicker.setMinute(RingtoneSettings.getSnoozeMinutes(this));
        switchView.setChecked(RingtoneSettings.isAlarmEnabled(this));
        repeatText.setOnClickListener(this);
        ringText.setOnClickListener(this);
        findViewById(R.id.timer_save).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeat days and ring are chosen on their own pages and read back here.
        repeatText.setText("重复：" + repeatName(RingtoneSettings.getWeekDays(this)));
        String ring = RingtoneSettings.getAlarmTitle(this);
        ringText.setText("铃声：" + (TextUtils.isEmpty(ring) ? "默认" : ring));
    }

    /**
     * "0" is once only; otherwise a list of Calendar days, 1 Sunday to 7 Saturday.
     */
    static String repeatName(String weeks) {
        if (TextUtils.isEmpty(weeks) || "0".equals(weeks)) {
            return "只响一次";
        }
        String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        StringBuilder sb = new StringBuilder();
        for (String day : weeks.split(",")) {
            try {
                int d = Integer.parseInt(day.trim());
                if (d >= 1 && d <= 7) {
                    sb.append(sb.length() > 0 ? " " : "").append(names[d - 1]);
                }
            } catch (NumberFormatException e) {
                // not a day
            }
        }
        return sb.length() > 0 ? sb.toString() : "只响一次";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timer_repeat:
                PageNavigator.openColockRepeatPage(this, false);
                break;
            case R.id.timer_ring:
                PageNavigator.openAlarmRingtonePage(this, false);
                break;
            case R.id.timer_save:
                save();
                break;
        }
    }

    private void save() {
        RingtoneSettings.setAlarmMinute(this, timePicker.getMinute());
        // the snooze counts on from the set time
        RingtoneSettings.setAlarmHour(this, timePicker.getHour());
        RingtoneSettings.setCurrentMinute(this, timePicker.getMinute());
        // A fresh time is not a snooze.
        RingtoneSettings.setAlarmTone(this, "0");
        if (switchView.isChecked()) {
            RingtoneSettings.setRepeatDays(this, timePicker.getHour());
            RingtoneSettings.setAlarmEnabled(this, true);
            ToastUtil.showToast(this, "闹钟设置成功");
        } else {
            RingtoneSettings.setAlarmEnabled(this, false);
            RingtoneSettings.cancelAlarm(this);
        }
        finish();
    }
}
