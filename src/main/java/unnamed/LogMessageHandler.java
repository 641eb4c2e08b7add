package unnamed;

import android.app.Activity;
import android.os.Message;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.BuildLogActivity;

/**
 * The older feel form's publish result: 1 saved (the form closes with RESULT_OK), 3 failed; the
 * upload dialog closes and the form may be sent again either way.
 */
public class LogMessageHandler extends MessageHandler {
    static final int SAVED = 1;
    static final int FAILED = 3;

    private final BuildLogActivity activity;

    public LogMessageHandler(Activity context, BuildLogActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that arrive once the form is closing are ignored, as are messages other than
        // SAVED and FAILED.
        if (activity.isFinishing() || (msg.what != SAVED && msg.what != FAILED)) {
            return;
        }
        BuildLogActivity.dismissProgressDialogFor(activity);
        // This is cleared on both outcomes, so after a failure the same form can be published
        // again.
        BuildLogActivity.setUploading(activity, false);
        if (msg.what == SAVED) {
            ToastUtil.show(activity, "发布成功");
            // RESULT_OK tells the screen that opened the form that a feel was published.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ToastUtil.show(activity, "发布失败，请重试");
        }
    }
}
