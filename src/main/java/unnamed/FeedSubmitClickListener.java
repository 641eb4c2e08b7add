package unnamed;

import android.view.View;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.setting.ModifyFeedActivity;

/**
 * The submit button of the feedback form (index 2): sends the typed feedback; nothing typed asks
 * for it.
 */
public class FeedSubmitClickListener implements View.OnClickListener {
    private final ModifyFeedActivity activity;

    public FeedSubmitClickListener(ModifyFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so feedback of only blanks is refused and what is sent has no outer
        // spaces.
        String feedback = ModifyFeedActivity.getInputEdit(activity).getText().toString().trim();
        if (ToastUtil.isEmpty(feedback)) {
            ToastUtil.show(activity, "请填写您的意见");
            return;
        }
        ModifyFeedActivity.sendFeedback(activity, feedback);
    }
}
