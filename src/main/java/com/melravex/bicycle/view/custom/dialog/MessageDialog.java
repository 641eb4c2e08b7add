package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;

/**
 * A titled notice with one button that closes it.
 */
public class MessageDialog extends ButtonDialog {

    public MessageDialog(Activity activity) {
        super(activity);
    }

    /** closable: whether the back key and a tap outside close the notice too. */
    public void setClosable(boolean closable) {
        setCancelable(closable);
        setCanceledOnTouchOutside(closable);
    }

    public void show(String title, String message, String buttonText) {
        // A null cancel text hides the cancel button, so only the one button remains.
        showTexts(title, message, null, buttonText);
    }

    /**
     * Nothing to do here: ButtonDialog has already dismissed the notice.
     */
    @Override
    void onButton(boolean confirmed) {
    }
}
