/*
 * Parses the initial string with the pattern chosen by withTime, falling back to the current time,
 * then lays out equal-width NumberPicker wheels from left to right. Only the year and month wheels
 * listen for changes, and each change recomputes the chosen month's length and clamps the day
 * wheel to it. getSelectedDate and getTime read the wheels back in the same two patterns the
 * constructor parses.
 */
package com.melravex.bicycle.view.custom.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels, plus hour and minute wheels when asked for. The day wheel follows
 * the length of the chosen month.
 */
public class DateTimeWheel extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_MINUTE_PATTERN = "yyyy-MM-dd HH:mm";

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    /**
     * initial: the selected date as yyyy-MM-dd, or yyyy-MM-dd HH:mm with time; now when it does not
     * parse.
     */
    DateTimeWheel(Context context, String initial, boolean withTime) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar calendar = Calendar.getInstance();
        try {
            // The pattern must match withTime: a date-only string passed with withTime true fails
            // to parse, and the wheels start at now. A null initial lands in the same catch.
            calendar.setTime(new SimpleDateFormat(withTime ? DATE_MINUTE_PATTERN : DATE_PATTERN,
                    Locale.getDefault()).parse(initial));
        } catch (ParseException | NullPointerException e) {
            // keeps now
        }
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Runs from 1900 to ten years past the later of this year and the initial year, so a
        // future initial date stays in range; with this year Y and initial year Y+6 the top is
        // Y+16.
        yearWheel = addWheel(1900, Math.max(thisYear, calendar.get(Calendar.YEAR)) + 10,
                calendar.get(Calendar.YEAR));
        // Calendar months count from 0, so 1 is added for a wheel showing 1 to 12.
        monthWheel = addWheel(1, 12, calendar.get(Calendar.MONTH) + 1);
        // The first upper bound is the initial month's length, for example 29 for a February in a
        // leap year; later changes are handled in onValueChange.
        dayWheel = addWheel(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        yearWheel.setOnValueChangedListener(this);
        monthWheel.setOnValueChangedListener(this);
        if (withTime) {
            hourWheel = addWheel(0, 23, calendar.get(Calendar.HOUR_OF_DAY));
            minuteWheel = addWheel(0, 59, calendar.get(Calendar.MINUTE));
        }
    }

    private NumberPicker addWheel(int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        // Keeps focus off the picker's inner text field, so values change only by scrolling and no
        // keyboard opens.
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Cleared and set to day 1, so no leftover day or time can roll the calendar into the next
        // month before its length is read.
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Pulls the day down first: day 31 with April chosen becomes 30. A switch to a longer
        // month only widens the range, so day 28 stays 28 when going from February to March.
        if (dayWheel.getValue() > days) {
            dayWheel.setValue(days);
        }
        dayWheel.setMaxValue(days);
    }

    /** The chosen date as yyyy-MM-dd. */
    public String getSelectedDate() {
        // Locale.US keeps ASCII digits whatever the device locale, matching the yyyy-MM-dd
        // pattern.
        return String.format(Locale.US, "%04d-%02d-%02d",
                yearWheel.getValue(), monthWheel.getValue(), dayWheel.getValue());
    }

    /** The chosen date and time as yyyy-MM-dd HH:mm. */
    public String getTime() {
        // Without time wheels the hour and minute read as 00.
        return String.format(Locale.US, "%s %02d:%02d", getSelectedDate(),
                hourWheel == null ? 0 : hourWheel.getValue(),
                minuteWheel == null ? 0 : minuteWheel.getValue());
    }
}
