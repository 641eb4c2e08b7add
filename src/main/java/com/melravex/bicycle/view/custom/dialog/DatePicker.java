package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;

/**
 * Picks a date; shown when made, starting at initialDate (yyyy-MM-dd).
 */
public class DatePicker extends PickerDialog {

    public DatePicker(Activity activity, String initialDate) {
        super(activity, initialDate, false);
        // The picker is already showing when the constructor returns, so callers wire the confirm
        // button afterwards.
        show();
    }

    public DateTimeWheel getDateWheel() {
        return wheel;
    }
}
