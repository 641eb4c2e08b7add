package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.setting.ModifyFeedActivity;

/**
 * The cancel button of the text form: closes it without a result.
 */
public class FeedCancelClickListener implements View.OnClickListener {
    private final ModifyFeedActivity activity;

    /**
     * Nothing is set as the result, so the caller gets RESULT_CANCELED unless a result was set
     * earlier.
     */
    public FeedCancelClickListener(ModifyFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
