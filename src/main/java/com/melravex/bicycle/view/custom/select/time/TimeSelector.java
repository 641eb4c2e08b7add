package com.melravex.bicycle.view.custom.select.time;

import android.os.Build;
import android.view.View;
import android.widget.NumberPicker;

import com.melravex.bicycle.R;

import java.util.Locale;

/**
 * Hour and minute wheels found in a page (the NumberPickers cv_time_selector_hour and
 * cv_time_selector_minute), read as HH:mm.
 */
public class TimeSelector {
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;
    private int minuteStep = 1;

    /** textSize: the wheels' text size in pixels (applied from API 29 on). */
    public TimeSelector(View root, float textSize) {
        hourWheel = (NumberPicker) root.findViewById(R.id.cv_time_selector_hour);
        minuteWheel = (NumberPicker) root.findViewById(R.id.cv_time_selector_minute);
        if (Build.VERSION.SDK_INT >= 29) {
            hourWheel.setTextSize(textSize);
            minuteWheel.setTextSize(textSize);
        }
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        hourWheel.setFormatter(twoDigits);
        hourWheel.setMinValue(0);
        hourWheel.setMaxValue(23);
        configure(0, 0, 0, 1);
    }

    /**
     * Selects hour:minute, lets the hour wheel start at firstHour and the minute wheel move in
     * steps of minuteStep (the minute is rounded down to a step).
     */
    public void configure(int hour, int minute, int firstHour, int minuteStep) {
        this.minuteStep = Math.max(1, Math.min(30, minuteStep));
        hourWheel.setMinValue(Math.max(0, Math.min(23, firstHour)));
        hourWheel.setValue(Math.max(hourWheel.getMinValue(), Math.min(23, hour)));
        int slots = (59 / this.minuteStep) + 1;
        String[] labels = new String[slots];
        for (int i = 0; i < slots; i++) {
            labels[i] = String.format(Locale.US, "%02d", i * this.minuteStep);
        }
        minuteWheel.setDisplayedValues(null);
        minuteWheel.setMinValue(0);
        minuteWheel.setMaxValue(slots - 1);
        minuteWheel.setDisplayedValues(labels);
        minuteWheel.setValue(Math.max(0, Math.min(slots - 1, minute / this.minuteStep)));
    }

    /** The chosen time as HH:mm. */
    public String getSelectedTime() {
        return String.format(Locale.US, "%02d:%02d", hourWheel.getValue(),
                minuteWheel.getValue() * minuteStep);
    }
}
