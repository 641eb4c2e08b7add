package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.record.RelatedEntity;
import com.melravex.bicycle.view.record.andIRelated.RelatedActivity;

import java.util.ArrayList;

/**
 * The older "related to me" list's results: the items loaded fill the list, the footer tells
 * whether there is a next page; nothing at all, or a first load that failed, puts the empty view
 * with its message in the list's place.
 */
public class RelatedHandler extends Handler {
    private final RelatedActivity activity;

    public RelatedHandler(RelatedActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != RelatedDataLoader.RELATED || activity.isFinishing()) {
            return;
        }
        RelatedActivity.dismissLoading(activity);
        // The flag is cleared at once, so every later failure shows in the footer, not in the
        // empty view.
        boolean first = RelatedActivity.isFirstLoad(activity);
        RelatedActivity.setFirstLoad(activity, false);
        ListFooterHelper footer = RelatedActivity.getScrollListener(activity);
        ArrayList<RelatedEntity> items = (ArrayList<RelatedEntity>) msg.obj;
        // A failure, or an empty first load, puts the empty view up on the first load. A failure
        // after that offers a retry in the footer.
        if (msg.arg1 != 0 || (first && items.isEmpty())) {
            if (first) {
                RelatedActivity.showEmptyView(activity);
                RelatedActivity.getEmptyView(activity).setMessage(msg.arg1 != 0 ? "加载失败" : "暂无与我相关的内容");
            } else {
                footer.showState(false, "加载失败，点击重试");
            }
            return;
        }
        RelatedActivity.setRelatedList(activity, items);
        RelatedActivity.getAdapter(activity).setData(items);
        // arg2 -1 marks the last page.
        if (msg.arg2 == -1) {
            footer.showEnd("没有更多了");
        } else {
            footer.showState(false, "加载更多");
        }
    }
}
