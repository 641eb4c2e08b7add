package unnamed;

import android.app.Activity;

import com.melravex.bicycle.view.custom.dialog.LoadingDialog;

/**
 * The spinner with a message of the older screens, shown as soon as it is made; LoadingDialog
 * with the older screens' names for closing it and asking whether it shows.
 */
public class LoadingDialog2 extends LoadingDialog {

    public LoadingDialog2(Activity activity, String message) {
        super(activity, message);
    }

    public void dismissDialog() {
        dismiss();
    }

    public boolean isOpen() {
        return isShowing();
    }
}
