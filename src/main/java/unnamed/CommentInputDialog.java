package unnamed;

import android.app.Activity;
import android.widget.EditText;

/**
 * The comment input of the older bike shop detail: an input line with a send button at the bottom
 * of the screen, shown when made.
 */
public class CommentInputDialog extends LoadingDialog {

    public CommentInputDialog(Activity activity) {
        super(activity);
    }

    /**
     * Gives callers the input line itself, for example to set its hint or clear it.
     */
    public EditText getInput() {
        return getInputView();
    }
}
