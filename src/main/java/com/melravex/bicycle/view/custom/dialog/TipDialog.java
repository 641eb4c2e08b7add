package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;

/**
 * A titled tip with one confirm button; the listener hears the confirm.
 */
public class TipDialog extends ButtonDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public TipDialog(Activity activity) {
        super(activity);
    }

    /** Puts in title and content and shows the tip. */
    public void setContent(String title, String content) {
        // The null cancel text hides the cancel button. The null confirm text keeps the layout's
        // label.
        showTexts(title, content, null, null);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    void onButton(boolean confirmed) {
        // Only a confirm tap reaches the listener, and only if one is set.
        if (confirmed && listener != null) {
            listener.onConfirm();
        }
    }
}
