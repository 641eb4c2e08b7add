package unnamed;

import android.app.Activity;
import android.widget.TextView;

import com.melravex.bicycle.view.custom.dialog.DateTimePickerDialog;

/**
 * The date and time picker of the older activity form, shown when made at the time given
 * (yyyy-MM-dd HH:mm, now when empty); the caller wires its confirm button.
 */
public class TimePickerPopup extends DateTimePickerDialog {

    public TimePickerPopup(Activity activity, String time) {
        super(activity, time, true);
    }

    /**
     * Exposed so a caller such as TimePickerClickListener can set the confirm listener.
     */
    public TextView getConfirmView() {
        return getConfirmButton();
    }

    /** The chosen date and time, yyyy-MM-dd HH:mm. */
    public String getTime() {
        return getWheelView().getTime();
    }
}
