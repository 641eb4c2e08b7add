package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;

/**
 * Offers one action (such as saving the QR code picture) over a cancel row, and shows itself when
 * made. Choosing the action calls onConfirm with the action's text.
 */
public abstract class SaveQrDialog extends OptionsDialog {
    private final String actionText;

    public SaveQrDialog(Activity activity, String actionText) {
        // A null title leaves the title view as the layout has it.
        super(activity, null);
        this.actionText = actionText;
        addOption(actionText);
        show();
    }

    @Override
    void onOption(int index) {
        // There is only one option, so the index is not needed and the action text goes back.
        onConfirm(actionText);
    }

    public abstract void onConfirm(Object backData);
}
