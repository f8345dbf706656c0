/*
 * Date picker of three wheels side by side for year, month and day. The year wheel is limited to
 * MIN_YEAR..MAX_YEAR and the month wheel shows 1..12 while Calendar counts months from 0, so each
 * read or write shifts by one. Any change of year or month recomputes how many days the day wheel
 * offers. The constructor shows today; init replaces the shown date and getCalendarData reads the
 * picked date back as a Calendar.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year / month / day picker (three wheels, Gregorian dates). init sets the shown date and
 * getCalendarData hands the picked one back.
 */
public class GregorianLunarCalendarView extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private static final int MIN_YEAR = 1901;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    /** The picked date. */
    public static class CalendarData {
        private final Calendar calendar;

        /**
         * The month here is zero-based, as Calendar expects.
         */
        CalendarData(int year, int month, int day) {
            calendar = Calendar.getInstance();
            // Clearing first leaves the hour, minute and other time fields at zero, so only the
            // date is set.
            calendar.clear();
            calendar.set(year, month, day);
        }

        public Calendar getCalendar() {
            return calendar;
        }
    }

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context, MIN_YEAR, MAX_YEAR);
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);
        // The wheels start at today's date.
        init(Calendar.getInstance());
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        // Zero width with weight 1 splits the row into three equal columns.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * A null calendar falls back to today.
     */
    public void init(Calendar calendar) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range is set before the day itself so a day such as 31 is only kept in a month
        // that has it.
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Any day of the month works for getActualMaximum; day 1 is always valid.
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // For February 2024 this gives 29; a day already above the new maximum is lowered to it by
        // NumberPicker.
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only a year or month change can alter the month's length, so day changes skip the
        // recount.
        if (picker != dayPicker) {
            updateDayRange();
        }
    }

    public CalendarData getCalendarData() {
        // The wheel month is shifted back to zero-based; wheel month 3 becomes Calendar month 2.
        return new CalendarData(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
    }
}
