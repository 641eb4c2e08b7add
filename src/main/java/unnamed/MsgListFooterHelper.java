/*
 * A list footer whose load-more sets a loading state and asks the screen's NetTask for the next
 * MESSAGES page. MsgListHandler then sets the footer's state from the result.
 */
package unnamed;

import android.widget.ListView;

import com.melravex.bicycle.view.message.ActivityMsgListActivity;

/**
 * The load-more footer of the older activity-message list: loads the next page.
 */
public class MsgListFooterHelper extends ListFooterHelper {
    private final ActivityMsgListActivity activity;

    public MsgListFooterHelper(ActivityMsgListActivity activity, ActivityMsgListActivity context, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        showState(true, "加载中...");
        ActivityMsgListActivity.getNetTask(activity).request(NetTask.MESSAGES);
    }
}
