package com.melravex.bicycle.view.custom.dialog;

/**
 * The confirm/cancel callbacks under the name the recharge prompts use.
 */
public interface OnDialogClickListener extends ConfirmListener {
}
