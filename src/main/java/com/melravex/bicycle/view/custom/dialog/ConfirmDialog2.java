package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A titled message, or an input line, with cancel and confirm buttons. Each setter of the texts
 * also shows the dialog. Callers either set their own click listener on the confirm button or
 * hand a ConfirmListener, which hears which button closed the dialog.
 */
public class ConfirmDialog2 extends ButtonDialog {
    private ConfirmListener listener;

    public ConfirmDialog2(Activity activity) {
        // The default dialog closes on back and outside tap, and has no listener.
        this(activity, true, null);
    }

    /** cancelable: whether the back key and a tap outside close the dialog. */
    public ConfirmDialog2(Activity activity, boolean cancelable, ConfirmListener listener) {
        super(activity);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        this.listener = listener;
    }

    /** Shows title and message; confirmText labels the confirm button. */
    public void show(String title, String message, String confirmText) {
        // This hides an input line left from an earlier showInput when the same dialog is reused.
        inputView.setVisibility(View.GONE);
        // An empty cancel text keeps the cancel button visible with its layout label.
        showTexts(title, message, "", confirmText);
    }

    // The screens call show(title, message, confirmText) under these names.
    public void showDialog(String title, String message, String confirmText) { show(title, message, confirmText); }
    public void setContent(String title, String message, String confirmText) { show(title, message, confirmText); }
    public void setup(String title, String message, String confirmText) { show(title, message, confirmText); }
    public void setTexts(String title, String message, String confirmText) { show(title, message, confirmText); }
    public void setDialogContent(String title, String message, String confirmText) { show(title, message, confirmText); }

    /** Shows the title over an input line with the hint, taking at most maxLength characters. */
    public void showInput(String title, String hint, int maxLength, String confirmText) {
        // This clears text from an earlier showInput so each prompt starts empty.
        inputView.setText("");
        inputView.setHint(hint);
        // This replaces the whole filter list, so any earlier filters on the input are dropped.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputView.setVisibility(View.VISIBLE);
        inputView.requestFocus();
        // The keyboard mode is set before showTexts shows the dialog, so the keyboard opens with
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // A null message hides the message view, so the input line sits directly under the title.
        showTexts(title, null, "", confirmText);
    }

    /**
     * The int argument tells this input form apart from the three-text setContent.
     */
    public void setContent(String title, String hint, int maxLength, String confirmText) {
        showInput(title, hint, maxLength, confirmText);
    }

    /** The typed text without leading and trailing blanks. */
    public String getInputText() {
        return inputView.getText().toString().trim();
    }

    /**
     * Setting a click listener on this button replaces the dialog's own. That tap then neither
     * closes the dialog nor reaches the ConfirmListener.
     */
    public TextView getConfirmButton() {
        return confirmButton;
    }

    public TextView getConfirmView() {
        return confirmButton;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * close, dismissDialog and hideDialog all just dismiss.
     */
    public void close() { dismiss(); }
    public void dismissDialog() { dismiss(); }
    public void hideDialog() { dismiss(); }

    @Override
    void onButton(boolean confirmed) {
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
