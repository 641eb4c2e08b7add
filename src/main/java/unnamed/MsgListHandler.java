package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.message.ActMsgEntity;
import com.melravex.bicycle.view.message.ActivityMsgListActivity;

import java.util.ArrayList;

/**
 * The older activity-message list's results: a page of messages joins the rows (a short page is
 * the last); a first load with nothing, or that failed, puts the empty view in the list's place.
 */
public class MsgListHandler extends Handler {
    private final ActivityMsgListActivity activity;

    public MsgListHandler(ActivityMsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // A finishing screen gets no update, and neither does any other code.
        if (activity.isFinishing() || msg.what != NetTask.MESSAGES) {
            return;
        }
        // Only the first reply can show the empty view. The flag is cleared before anything else,
        // so every later reply goes to the footer.
        boolean first = ActivityMsgListActivity.isFirstLoad(activity);
        ActivityMsgListActivity.setFirstLoad(activity, false);
        ListFooterHelper footer = ActivityMsgListActivity.getListHelper(activity);
        ArrayList<ActMsgEntity> page = (ArrayList<ActMsgEntity>) msg.obj;
        // A failure carries a null page. arg1 is tested first, so isEmpty is never called on null.
        if (msg.arg1 != 0 || (first && page.isEmpty())) {
            if (first) {
                ActivityMsgListActivity.showLoading(activity);
                ActivityMsgListActivity.getEmptyView(activity).setMessage(msg.arg1 != 0 ? "加载失败" : "暂无活动消息");
            } else {
                // A later failure keeps the rows already shown and offers a retry in the footer.
                footer.showState(false, "加载失败，点击重试");
            }
            return;
        }
        ActivityMsgListActivity.getMessageAdapter(activity).addItems(page);
        // A page shorter than PAGE_SIZE is the last, e.g. 7 of 10. A full page keeps load-more on.
        if (page.size() < NetTask.PAGE_SIZE) {
            footer.showEnd("没有更多消息了");
        } else {
            footer.showState(false, "加载更多");
        }
    }
}
