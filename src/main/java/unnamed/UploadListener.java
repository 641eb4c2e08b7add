package unnamed;

import com.melravex.bicycle.model.upload.UploadStateActivity;

/**
 * Brings each changed upload to the older upload screen's handler (arg1 the item's state).
 */
public class UploadListener {
    private final UploadStateActivity activity;

    public UploadListener(UploadStateActivity activity) {
        this.activity = activity;
    }

    void onStateChanged(UploadItem item) {
        UploadStateActivity.getHandler(activity).obtainMessage(0, item.getState(), 0, item).sendToTarget();
    }
}
