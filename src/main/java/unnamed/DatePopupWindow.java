/*
 * Builds a focusable popup holding a date picker capped at today. showAt drops it under an anchor.
 * The confirm button reads the picker into a Calendar, closes the popup, then passes the day to
 * onDatePicked. Every dismissal, whether by confirm or otherwise, reaches onClosed.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.melravex.bicycle.R;

import java.util.Calendar;

/**
 * A day picked under a view (o11_popup_date): the days up to today; confirming hands the day to
 * the subclass, and the subclass hears when the popup closes.
 */
public abstract class DatePopupWindow {
    private final PopupWindow popup;
    private final DatePicker picker;

    protected DatePopupWindow(Activity activity) {
        View content = View.inflate(activity, R.layout.o11_popup_date, null);
        picker = (DatePicker) content.findViewById(R.id.o11_date_picker);
        // Capping the picker at the current time keeps future days out of reach.
        picker.setMaxDate(System.currentTimeMillis());
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onClosed();
            }
        });
        content.findViewById(R.id.o11_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar day = Calendar.getInstance();
                // Calendar months count from 0, as DatePicker's do, so the picked values pass
                // straight across; the time of day stays that of now.
                day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                // Closing first fires the dismiss listener, so onClosed runs before onDatePicked.
                close();
                onDatePicked(day);
            }
        });
    }

    protected abstract void onDatePicked(Calendar day);

    protected abstract void onClosed();

    public void showAt(View anchor) {
        popup.showAsDropDown(anchor);
    }

    public void close() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
