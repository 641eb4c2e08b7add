package unnamed;

import android.view.View;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

/**
 * The send button of the older activity detail's comment input: writes the comment (an answer
 * starts with the input's hint, "回复昵称：") and closes the input.
 */
public class SendInputListener implements View.OnClickListener {
    private final ActivityDetailActivity activity;
    private final String hint;

    public SendInputListener(ActivityDetailActivity activity, String hint) {
        this.activity = activity;
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        LoadingDialog input = ActivityDetailActivity.getInputDialog(activity);
        String text = input.getInputText();
        // An empty comment only warns; the input stays open and nothing is sent.
        if (ToastUtil.isEmpty(text)) {
            ToastUtil.show(activity, "评论内容不能为空");
            return;
        }
        input.dismiss();
        // The hint goes first, so an answer reads as the hint followed by the typed text.
        ActivityDetailActivity.getActPresenter(activity).comment(hint + text);
    }
}
