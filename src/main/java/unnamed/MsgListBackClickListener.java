package unnamed;

import android.view.View;

import com.melravex.bicycle.view.message.ActivityMsgListActivity;

/**
 * The back button of the older activity-message list: closes it.
 */
public class MsgListBackClickListener implements View.OnClickListener {
    private final ActivityMsgListActivity activity;

    public MsgListBackClickListener(ActivityMsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishing closes the list and returns to the screen beneath it.
        activity.finish();
    }
}
