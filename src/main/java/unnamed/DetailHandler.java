package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

/**
 * The results of the older activity and landmark details, on the main thread, handed to the
 * screen's own message handling (an activity's result first closes the loading dialog).
 */
public class DetailHandler extends Handler {
    private ActivityDetailActivity activityDetail;
    private MarkDetailActivity markDetail;

    public DetailHandler(ActivityDetailActivity activity) {
        this.activityDetail = activity;
    }

    public DetailHandler(MarkDetailActivity activity) {
        this.markDetail = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Exactly one screen is set, by whichever constructor was used.
        if (activityDetail != null) {
            // A finishing screen gets nothing; its loading dialog is left as it is.
            if (activityDetail.isFinishing()) {
                return;
            }
            // The loading dialog closes before the screen reads the result.
            ActivityDetailActivity.dismissLoading(activityDetail);
            ActivityDetailActivity.handleMessage(activityDetail, msg);
        } else if (!markDetail.isFinishing()) {
            markDetail.handleMessage(msg);
        }
    }
}
