package com.melravex.bicycle.view.custom.dialog;

/**
 * Told which of a confirm dialog's two buttons was tapped; the dialog is already closed then.
 */
public interface ConfirmListener {
    /**
     * Both callbacks run after the dialog has already been dismissed.
     */
    void onConfirm();

    void onCancel();
}
