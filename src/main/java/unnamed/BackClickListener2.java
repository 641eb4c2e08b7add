package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.WarnNoticeListActivity;

/**
 * The back button of the alarm notices: closes them.
 */
public class BackClickListener2 implements View.OnClickListener {
    private final WarnNoticeListActivity activity;

    public BackClickListener2(WarnNoticeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes the alarm notices without setting a result.
        activity.finish();
    }
}
