/*
 * Applies MyCollectLoader results to the collections screen's list, adapter, footer and empty view
 * through MyCollectActivity's static accessors. For pages, arg1 carries the status: 0 for success,
 * 1 for nothing (more) found, anything else for a failure. The delete case relies on the screen
 * having stored the tapped position first, as MyCollectDeleteConfirmListener does before calling
 * delete.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.person.MyCollectEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.activity.MyCollectActivity;

import java.util.ArrayList;

/**
 * The collections list's results from MyCollectLoader: 3 a page (added to the list; a short page
 * ends the paging; nothing at all shows the empty view), 4 a delete (the item at the current
 * position leaves the list).
 */
public class MyCollectHandler extends Handler {
    private static final int PAGE = 3;
    private static final int DELETE = 4;
    /**
     * A page smaller than this is taken as the last: 10 items keep paging open, 7 end it.
     */
    private static final int PAGE_SIZE = 10;

    private final MyCollectActivity activity;

    public MyCollectHandler(MyCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // The loading indicator is hidden for every message, including ones that are then ignored.
        MyCollectActivity.hideLoading(activity);
        ArrayList<MyCollectEntity> items = MyCollectActivity.getItems(activity);
        // Without the screen's list there is nothing to update, so the message is dropped.
        if (items == null) {
            return;
        }
        switch (msg.what) {
            case PAGE:
                boolean first = MyCollectActivity.isFirstLoad(activity);
                // The first-load flag is cleared before the result is read. Only the first page
                // can show the empty view; later results change only the footer.
                MyCollectActivity.setFirstLoad(activity, false);
                if (msg.arg1 == 0) {
                    ArrayList<MyCollectEntity> page = (ArrayList<MyCollectEntity>) msg.obj;
                    items.addAll(page);
                    MyCollectActivity.getAdapter(activity).notifyDataSetChanged();
                    boolean more = page.size() >= PAGE_SIZE;
                    MyCollectActivity.setLoadMoreEnabled(activity, more);
                    MyCollectActivity.getLoadMoreFooter(activity).setText(more ? "加载更多" : "没有更多了");
                } else if (first) {
                    MyCollectActivity.showEmptyView(activity);
                    MyCollectActivity.getEmptyView(activity).setMessage(msg.arg1 == 1 ? "您还没有收藏" : "数据加载失败");
                } else if (msg.arg1 == 1) {
                    MyCollectActivity.setLoadMoreEnabled(activity, false);
                    MyCollectActivity.getLoadMoreFooter(activity).setText("没有更多了");
                } else {
                    // Load-more stays enabled after a failure so that tapping the footer retries.
                    MyCollectActivity.setLoadMoreEnabled(activity, true);
                    MyCollectActivity.getLoadMoreFooter(activity).setText("加载失败，点击重试");
                }
                break;
            case DELETE:
                if (msg.arg1 == 0) {
                    // Removes the item at the position stored when the delete was confirmed.
                    items.remove(MyCollectActivity.getCurrentPosition(activity));
                    MyCollectActivity.getAdapter(activity).notifyDataSetChanged();
                    ToastUtil.show(activity, "删除成功");
                    // Deleting the last item shows the same empty message as a first load with
                    // nothing.
                    if (items.isEmpty()) {
                        MyCollectActivity.showEmptyView(activity);
                        MyCollectActivity.getEmptyView(activity).setMessage("您还没有收藏");
                    }
                } else {
                    ToastUtil.show(activity, "删除失败，请重试");
                }
                break;
        }
    }
}
