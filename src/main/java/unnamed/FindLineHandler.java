package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.navi.FindLineEntity;
import com.melravex.bicycle.view.personal.line.FindNaviLineActivity;

import java.util.ArrayList;

/**
 * The line list's pages from FindLineRequest (message 100): a first page (or the first of a newly
 * chosen city) replaces the list, a later one is added to it; a short page ends the paging, and
 * a first page with no lines, or a failed one, shows the empty view.
 */
public class FindLineHandler extends Handler {
    private static final int LINES = 100;
    private static final int PAGE_SIZE = 10;

    private final FindNaviLineActivity activity;

    public FindLineHandler(FindNaviLineActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // A null list means the screen has nothing to fill, so the reply is ignored.
        if (msg.what != LINES || FindNaviLineActivity.getLineEntities(activity) == null) {
            return;
        }
        FindNaviLineActivity.hideProgressOf(activity);
        // arg2 0 means the request was for the first page (last id 0); the flags also make a
        // reload or a newly chosen city replace the list.
        boolean first = msg.arg2 == 0 || FindNaviLineActivity.isFirstPage(activity)
                || FindNaviLineActivity.isCityChanged(activity);
        ArrayList<FindLineEntity> shown = FindNaviLineActivity.getLineEntities(activity);
        ListFooterHelper footer = FindNaviLineActivity.getScrollHelper(activity);
        if (msg.arg1 == 0) {
            ArrayList<FindLineEntity> page = (ArrayList<FindLineEntity>) msg.obj;
            if (first) {
                shown.clear();
            }
            shown.addAll(page);
            FindNaviLineActivity.getAdapter(activity).notifyDataSetChanged();
            FindNaviLineActivity.showListOf(activity);
            // Fewer than 10 lines means no more pages, e.g. 7 lines end the paging; exactly 10
            // keeps the footer live even if the next page turns out empty.
            if (page.size() < PAGE_SIZE) {
                footer.showEnd("没有更多了");
            } else {
                footer.showState(false, "加载更多");
            }
        } else if (first) {
            shown.clear();
            FindNaviLineActivity.getAdapter(activity).notifyDataSetChanged();
            FindNaviLineActivity.showEmptyOf(activity);
            FindNaviLineActivity.getNoDataView(activity).setMessage(msg.arg1 == 1 ? "这个城市还没有导航路线" : "数据加载失败");
        } else if (msg.arg1 == 1) {
            footer.showEnd("没有更多了");
        } else {
            footer.showState(false, "数据加载失败，点击重试");
        }
        // Both flags are cleared after any reply, so only the first reply after a reset or city
        // change replaces the list.
        FindNaviLineActivity.setFirstPage(activity, false);
        FindNaviLineActivity.setCityChanged(activity, false);
    }
}
