package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * A spinner with a message, shown as soon as it is made. It covers the screen so taps do not
 * reach the page, but takes no key focus: the back key still goes to the activity, whose
 * handlers close it.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Activity activity, String message) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cv_loading);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Filling the screen means taps land on this dialog, not on the page behind.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The back key and outside taps never close it through the dialog. Only dismiss, close or
        // closeDialog does.
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.cv_loading_message);
        setMessage(message);
        // It is shown by the constructor. setMessage can still change the text while it shows.
        show();
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public boolean isDisplayed() { return isShowing(); }
    public boolean isDialogShowing() { return isShowing(); }
    public void close() { dismiss(); }
    public void closeDialog() { dismiss(); }
}
