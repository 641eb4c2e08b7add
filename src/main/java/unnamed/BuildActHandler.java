package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.BuildActActivity;

/**
 * The older activity form's publish result: the upload dialog closes and the form may be sent
 * again; a published activity closes the form with RESULT_OK.
 */
public class BuildActHandler extends Handler {
    static final int PUBLISHED = 1;
    static final int FAILED = 2;

    private final BuildActActivity activity;

    public BuildActHandler(BuildActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A result that arrives once the form is finishing is dropped, so nothing touches a
        // closing screen.
        if (activity.isFinishing()) {
            return;
        }
        LoadingDialog2 dialog = BuildActActivity.getUploadDialog(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared on any result, so a failed publish can be sent again.
        BuildActActivity.setSubmitting(activity, false);
        if (msg.what == PUBLISHED) {
            ToastUtil.show(activity, "发布成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (msg.what == FAILED) {
            ToastUtil.show(activity, "发布失败，请重试");
        }
    }
}
