package com.melravex.bicycle.view.custom.dialog;

/**
 * The confirm/cancel callbacks under the name the claim screens use.
 */
public interface ConfirmDialogListener extends ConfirmListener {
}
