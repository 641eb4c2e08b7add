package com.melravex.bicycle.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * A dialog of title, message (or input line) and cancel/confirm buttons (dialog_cv_confirm). A tap
 * on either button closes it and then reaches onButton.
 */
abstract class ButtonDialog extends Dialog implements View.OnClickListener {
    final TextView titleView;
    final TextView messageView;
    final EditText inputView;
    final TextView cancelButton;
    final TextView confirmButton;

    ButtonDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, because Android throws
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cv_confirm);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleView = (TextView) findViewById(R.id.cv_dialog_title);
        messageView = (TextView) findViewById(R.id.cv_dialog_message);
        inputView = (EditText) findViewById(R.id.cv_dialog_input);
        cancelButton = (TextView) findViewById(R.id.cv_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.cv_dialog_confirm);
        // Both buttons report to onClick, which tells them apart by comparing against
        // confirmButton.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Puts the texts in and shows the dialog. An empty title or message hides its view; an empty
     * button text keeps the button's label, and a null cancel text leaves the confirm button alone.
     */
    void showTexts(String title, String message, String cancelText, String confirmText) {
        setOrHide(titleView, title);
        setOrHide(messageView, message);
        // A null cancel text makes a one-button dialog. An empty text keeps the cancel button
        // visible with its layout label.
        if (cancelText == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        show();
    }

    private static void setOrHide(TextView view, String text) {
        view.setText(text);
        // Null or "" also clears the text, so no earlier text shows if the view is made visible
        // again.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before onButton runs, so a listener sees it closed and may show it
        // again.
        dismiss();
        onButton(v == confirmButton);
    }

    /** Called after a button closed the dialog; confirmed tells which one. */
    abstract void onButton(boolean confirmed);
}
