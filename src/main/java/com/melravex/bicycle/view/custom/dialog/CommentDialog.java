/*
 * Builds a comment bar docked full-width at the bottom of the screen, with its window set to open
 * the soft keyboard and resize above it. The several getters hand out just two views, the input
 * line and the send button, and getInputText reads the input back trimmed. The dialog sets no
 * click listener of its own, so whatever the caller puts on the send button decides what sending
 * does.
 */
package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * An input line with a send button at the bottom of the screen, keyboard up. The caller wires
 * the send button and shows the dialog.
 */
public class CommentDialog extends Dialog {
    private final EditText inputView;
    private final TextView sendButton;

    public CommentDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cv_comment);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // STATE_VISIBLE opens the keyboard as the dialog takes focus. ADJUST_RESIZE shrinks the
        // window so the bottom-docked bar sits above the keyboard instead of under it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputView = (EditText) findViewById(R.id.cv_comment_input);
        sendButton = (TextView) findViewById(R.id.cv_comment_send);
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * Returns the same EditText as getInputView.
     */
    public EditText getEditText() {
        return inputView;
    }

    public TextView getSendButton() {
        return sendButton;
    }

    /**
     * getSendButton, getSendView and getSubmitButton all return one view, so a click listener set
     * through any of them replaces one set through another.
     */
    public TextView getSendView() {
        return sendButton;
    }

    public TextView getSubmitButton() {
        return sendButton;
    }

    /** The typed text without leading and trailing blanks. */
    public String getInputText() {
        // Text of blanks only gives "", so callers can test for empty input.
        return inputView.getText().toString().trim();
    }

    public String getContent() {
        return getInputText();
    }

    public void close() {
        dismiss();
    }
}
