package unnamed;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.melravex.bicycle.view.custom.dialog.CommentDialog;

/**
 * The comment and reply input of the older detail screens: an input line with a send button at
 * the bottom of the screen, shown as soon as it is made. The caller sets the hint and wires the
 * send button.
 */
public class LoadingDialog extends CommentDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        show();
    }

    public TextView getConfirmView() {
        return getSendButton();
    }
}
