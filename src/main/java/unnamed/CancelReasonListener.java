package unnamed;

import android.view.View;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

/**
 * The send button of the older activity detail's "cancel the activity" question: with a reason
 * typed, cancels the activity.
 */
public class CancelReasonListener implements View.OnClickListener {
    private final ActivityDetailActivity activity;
    private final ConfirmDialog dialog;

    public CancelReasonListener(ActivityDetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String reason = dialog.getInputText();
        // An empty reason keeps the dialog open with a hint. Only a typed reason closes it and
        // reaches the presenter.
        if (ToastUtil.isEmpty(reason)) {
            ToastUtil.show(activity, "请输入取消原因");
            return;
        }
        dialog.dismiss();
        ActivityDetailActivity.getActPresenter(activity).cancel(reason);
    }
}
