package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.pay.MonthTaskEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.activity.MonthTaskActivity;

/**
 * The month task screen's messages from TaskLoader: 100 the month's task (drawn on the ride
 * slider), 101 a step of the slider's run, 103 the shared picture; -1 a picture that could not
 * be saved for sharing.
 */
public class MonthTaskHandler extends Handler {
    /**
     * The failed save uses a negative code, so it cannot collide with the 100-range request codes.
     * Any other code falls through the switch and is ignored.
     */
    private static final int SAVE_FAILED = -1;
    private static final int TASK = 100;
    private static final int STEP = 101;
    private static final int SHARED = 103;

    private final MonthTaskActivity activity;

    public MonthTaskHandler(MonthTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TASK:
                // arg1 0 means the task loaded, and only then is it stored and the goal drawn. A
                // failure leaves any earlier task in place.
                if (msg.arg1 == 0) {
                    MonthTaskActivity.setMonthTask(activity, (MonthTaskEntity) msg.obj);
                    MonthTaskActivity.applyGoal(activity);
                } else {
                    ToastUtil.show(activity, "包月任务加载失败，请重试");
                }
                break;
            case STEP:
                // arg1 carries the slider's value for this step of the run.
                MonthTaskActivity.getRideSlider(activity).setValue(msg.arg1);
                break;
            case SHARED:
                // A share result and a failed save both end the progress dialog, so each dismisses
                // it before its toast.
                MonthTaskActivity.dismissProgress(activity);
                ToastUtil.show(activity, msg.arg1 == 0 ? "分享成功" : "分享失败，请重试");
                break;
            case SAVE_FAILED:
                MonthTaskActivity.dismissProgress(activity);
                ToastUtil.show(activity, "图片保存失败，请重试");
                break;
        }
    }
}
