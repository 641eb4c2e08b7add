/*
 * Builds a choice sheet docked full-width at the bottom of the screen; subclasses add choices in
 * order with addOption and then show it. Each choice's index is fixed when it is added, as the
 * number of rows already in the list, so indices start at 0 and follow the order of the calls. The
 * cancel row only dismisses and reaches no subclass method.
 */
package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * A sheet of choices over a cancel row at the bottom of the screen (dialog_cv_options). A tap on
 * a choice closes the sheet and then reaches onOption with the choice's index.
 */
abstract class OptionsDialog extends Dialog {
    private final ViewGroup optionsView;

    OptionsDialog(Activity activity, String title) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cv_options);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With a null or empty title the title view keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(R.id.cv_options_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        optionsView = (ViewGroup) findViewById(R.id.cv_options_list);
        findViewById(R.id.cv_options_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    void addOption(String text) {
        // Read before addView, so the first option gets 0 and the second 1. Every child already in
        // the list counts toward it.
        final int index = optionsView.getChildCount();
        // Inflated without attaching, so the row takes the list's layout params but joins the list
        // only after its text and listener are set.
        TextView option = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.item_cv_option, optionsView, false);
        option.setText(text);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so onOption runs with the sheet already closed.
                dismiss();
                onOption(index);
            }
        });
        optionsView.addView(option);
    }

    abstract void onOption(int index);
}
