package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.setting.ModifyFeedActivity;

/**
 * The confirm button of the rename form (index 1): hands the typed name back to the terminal
 * list as the result's "bikename"; nothing typed asks for a name.
 */
public class FeedConfirmClickListener implements View.OnClickListener {
    private final ModifyFeedActivity activity;

    public FeedConfirmClickListener(ModifyFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a name of only spaces counts as nothing typed and is never returned.
        String name = ModifyFeedActivity.getInputEdit(activity).getText().toString().trim();
        if (ToastUtil.isEmpty(name)) {
            ToastUtil.show(activity, "请输入车辆名称");
            return;
        }
        Intent result = new Intent();
        result.putExtra("bikename", name);
        // The result must be set before finish(); set after it, the caller would not receive it.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
