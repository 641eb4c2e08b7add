package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.view.message.ActivityMsgListActivity;

/**
 * A tap on an activity message: opens the activity's detail (the row's id is the activity's).
 */
public class MsgListItemClickListener implements AdapterView.OnItemClickListener {
    private final ActivityMsgListActivity activity;

    public MsgListItemClickListener(ActivityMsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is the activity's id. The cast keeps only its low 32 bits.
        ActivityMsgListActivity.openActivityDetail(activity, (int) id);
    }
}
