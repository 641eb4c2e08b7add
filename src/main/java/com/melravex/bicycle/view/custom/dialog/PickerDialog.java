/*
 * Builds a date or date-and-time wheel and puts it into the layout's wheel container, with the
 * window docked full-width at the bottom; subclasses call show. The confirm button gets no
 * listener here: callers take it from getConfirmButton and read the wheel's getSelectedDate or
 * getTime themselves, while cancel only dismisses.
 */
package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * Date wheels at the bottom of the screen under cancel and confirm (dialog_cv_date_picker), shown
 * when made. Cancel closes it; the caller wires confirm.
 */
abstract class PickerDialog extends Dialog {
    /**
     * Package-visible so subclasses can hand it out through their own getters.
     */
    final DateTimeWheel wheel;
    private final TextView confirmButton;

    PickerDialog(Activity activity, String initial, boolean withTime) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cv_date_picker);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // withTime decides both the initial format parsed and whether hour and minute wheels are
        // added.
        wheel = new DateTimeWheel(activity, initial, withTime);
        ((ViewGroup) findViewById(R.id.cv_picker_wheel)).addView(wheel);
        confirmButton = (TextView) findViewById(R.id.cv_picker_confirm);
        findViewById(R.id.cv_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Until a listener is set on it, tapping confirm does nothing and the picker stays open.
     */
    public TextView getConfirmButton() {
        return confirmButton;
    }
}
