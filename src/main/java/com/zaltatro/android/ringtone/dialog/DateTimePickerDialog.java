/*
 * Shows a full-width date picker at the bottom of the screen, built on GregorianLunarCalendarView,
 * and returns the chosen year, month and day through OnDateSelectedListener. The constructors only
 * store the context, listener and initial Calendar. The views are found in onCreate, and
 * refreshCalendar pushes the stored Calendar into the picker. Confirm checks the picked date
 * against today before it calls the listener and dismisses.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.GregorianLunarCalendarView;

import java.util.Calendar;

/**
 * 日期时间选择控件
 */
public class DateTimePickerDialog extends Dialog implements
        View.OnClickListener {

    private Context context;

    /**
     * Initial value given to the picker by refreshCalendar; on confirm the picker's own state is
     * read, not this field.
     */
    private Calendar calendar;

    private GregorianLunarCalendarView calendarView;

    private OnDateSelectedListener listener;

    private TextView cancelButton;

    private TextView confirmButton;

    public DateTimePickerDialog(Context context, Calendar calendar,
                                OnDateSelectedListener listener) {
        // Defaults to the PopMenu style; the second constructor accepts any theme.
        super(context, R.style.PopMenu);
        this.context = context;
        this.listener = listener;
        this.calendar = calendar;
    }

    public DateTimePickerDialog(Context context, Calendar calendar, int theme,
                                OnDateSelectedListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.calendar = calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, while window features can still be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        setContentView(R.layout.dialog_date_time_picker);
        calendarView = (GregorianLunarCalendarView) findViewById(R.id.calendar_view);
        cancelButton = (TextView) findViewById(R.id.button_get_time_cancel);
        confirmButton = (TextView) findViewById(R.id.button_get_time);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);


        // The layout is set after setContentView so the window spans the screen width, with its
        // height wrapping the picker.
        getWindow().setLayout(ToolUtils.getScreenWidth(context), WindowManager.LayoutParams.WRAP_CONTENT);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * calendarView is only assigned in onCreate, so call this only after the dialog has been
     * created, for example after show.
     */
    public void refreshCalendar() {
        calendarView.init(calendar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_get_time_cancel:
                this.dismiss();
                break;
            case R.id.button_get_time:

                Calendar c = calendarView.getCalendarData().getCalendar();
                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, and that 0-based month goes to the listener
                // unchanged.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Rejects a pick in the current year with a later month, or the same month and a
                // later day. For example, with today as 10 May, 11 May shows the toast and keeps
                // the dialog open, while 10 May is accepted.
                if (year == Calendar.getInstance().get(Calendar.YEAR) && (month > Calendar.getInstance().get(Calendar.MONTH) || (month == Calendar.getInstance().get(Calendar.MONTH) && day > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))) {
                    //如果选择的当前年，并且日期大于当前日期，不允许选择
                    ToolUtils.showToast(getContext(), "生日不能大于当前时间");
                } else {
                    listener.onDateSelected(calendarView, year, month, day);
                    this.dismiss();
                }
                break;
        }
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(GregorianLunarCalendarView view,
                                   int year, int monthOfYear, int dayOfMonth);
    }
}
