/*
 * Wraps a ConfirmDialog for short text. setup builds the dialog and wires its confirm and dismiss
 * handling, and display shows it. setup must be called first, or display has no dialog to show.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog for a few words (at most the given number) under a title, shown by display(); the
 * subclass takes the words, and hears when the dialog goes away.
 */
public abstract class TextInputDialog {
    private final Activity activity;
    private ConfirmDialog dialog;
    private String title;

    protected TextInputDialog(Activity activity) {
        this.activity = activity;
    }

    /** The words confirmed; the dialog is closed by then. */
    protected abstract void onText(String text);

    /** The dialog went away, confirmed or not. */
    protected abstract void onClosed();

    public void setup(int maxLength, String title) {
        this.title = title;
        // Each call builds a new dialog, replacing the one from any earlier setup.
        dialog = new ConfirmDialog(activity, maxLength);
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken before dismiss closes the dialog, and is then passed to
                // onText.
                String text = dialog.getInputText();
                dialog.dismiss();
                onText(text);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed();
            }
        });
    }

    public void display() {
        dialog.showInput(title, "说点什么吧", "分享");
    }
}
