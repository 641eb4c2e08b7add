package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;

/**
 * A question with cancel and confirm buttons, or a titled message with one button; the listener
 * hears which button closed it.
 */
public class ConfirmDialog extends ButtonDialog {
    private ConfirmListener listener;

    /** cancelable: whether the back key and a tap outside close the dialog. */
    public ConfirmDialog(Activity activity, boolean cancelable) {
        super(activity);
        // One switch covers both back key and outside tap. With false, only the buttons close it.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    /** Shows the message with both buttons, labelled cancelText and confirmText when not empty. */
    public void show(String cancelText, String message, String confirmText) {
        // A null cancelText becomes "" so the cancel button stays visible with its layout label.
        // The title is always hidden.
        showTexts(null, message, cancelText == null ? "" : cancelText, confirmText);
    }

    /** Shows the title and message with the one button buttonText. */
    public void showMessage(String title, String message, String buttonText) {
        // A null cancel text hides the cancel button, leaving one button.
        showTexts(title, message, null, buttonText);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setConfirmListener(ConfirmListener listener) {
        setListener(listener);
    }

    @Override
    void onButton(boolean confirmed) {
        // With no listener, a button still closes the dialog and nothing else happens.
        if (listener == null) {
            return;
        }
        if (confirmed) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
