package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.setting.ModifyFeedActivity;

/**
 * The feedback form's result (DeviceDataManager's message 106): sent feedback closes the form,
 * a failure leaves it open with the text to try again.
 */
public class ModifyFeedHandler extends Handler {
    private static final int FEEDBACK = 106;

    private final ModifyFeedActivity activity;

    public ModifyFeedHandler(ModifyFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only 106 is the feedback result; other codes are ignored.
        if (msg.what != FEEDBACK) {
            return;
        }
        // The loading dialog closes on both outcomes; arg1 0 means the feedback was sent.
        ModifyFeedActivity.hideLoadingDialog(activity);
        if (msg.arg1 == 0) {
            ToastUtil.show(activity, "提交成功，感谢您的意见");
            activity.finish();
        } else {
            ToastUtil.show(activity, "提交失败，请重试");
        }
    }
}
