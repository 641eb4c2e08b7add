package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.model.upload.UploadStateActivity;

/**
 * The older upload screen's news of an upload: the screen shows its new state.
 */
public class UploadHandler extends Handler {
    private final UploadStateActivity activity;

    public UploadHandler(UploadStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that arrive once the screen is finishing are dropped; arg1 carries the result.
        if (!activity.isFinishing()) {
            UploadStateActivity.onUploadResult(activity, msg.arg1);
        }
    }
}
