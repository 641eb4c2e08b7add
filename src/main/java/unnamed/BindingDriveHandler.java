package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.view.personal.setting.BindingDriveActivity;

/**
 * The terminal list's results from DeviceDataManager: each closes the loading dialog and goes to
 * the screen's message handling.
 */
public class BindingDriveHandler extends Handler {
    private final BindingDriveActivity activity;

    public BindingDriveHandler(BindingDriveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message closes the dialog first, whatever its what, so no result leaves it open.
        BindingDriveActivity.hideLoadingDialog(activity);
        BindingDriveActivity.deliverMessage(activity, msg);
    }
}
