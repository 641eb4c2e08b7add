package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;

/**
 * Picks a date and time to the minute; shown when made, starting at initialTime
 * (yyyy-MM-dd HH:mm).
 */
public class DateTimePickerDialog extends PickerDialog {

    /** cancelable: whether the back key and a tap outside close the picker. */
    public DateTimePickerDialog(Activity activity, String initialTime, boolean cancelable) {
        // true adds the hour and minute wheels.
        super(activity, initialTime, true);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        // The cancel flags are set before show, so they hold from the first display.
        show();
    }

    public DateTimeWheel getWheelView() {
        return wheel;
    }

    public void close() {
        dismiss();
    }
}
