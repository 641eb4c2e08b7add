package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.view.square.activity.ActivityListActivity;

import java.util.ArrayList;

/**
 * The older activity list's results: a first page (asked after id 0) takes the list's place, a
 * later one joins it; a short page is the last. An empty list, or a first page that failed, puts
 * the empty view with its message in the list's place.
 */
public class ActivityListHandler extends Handler {
    private final ActivityListActivity activity;

    public ActivityListHandler(ActivityListActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // A closing screen's views are left alone.
        if (activity.isFinishing()) {
            return;
        }
        ActivityListActivity.dismissProgressFor(activity);
        ArrayList<CyclingActivityEntity> shown = ActivityListActivity.getActivities(activity);
        ListFooterHelper footer = ActivityListActivity.getListLoader(activity);
        // arg2 is the id the page was asked after, so 0 means a first page; a pending refresh
        // makes any page replace the list.
        boolean first = msg.arg2 == 0 || ActivityListActivity.isNeedRefresh(activity);
        if (msg.arg1 != 0) {
            // A failure with nothing to keep shows the empty view; otherwise the list stays and
            // the footer offers a retry.
            if (first || shown.isEmpty()) {
                showEmpty("加载失败，请重试");
            } else {
                footer.showState(false, "加载失败，点击重试");
            }
            return;
        }
        ArrayList<CyclingActivityEntity> page = (ArrayList<CyclingActivityEntity>) msg.obj;
        if (first) {
            // Cleared in place, since the adapter holds this same list object after setData.
            shown.clear();
            ActivityListActivity.setNeedRefresh(activity, false);
        }
        shown.addAll(page);
        ActivityListActivity.getActivityAdapter(activity).setData(shown);
        if (shown.isEmpty()) {
            showEmpty("暂无活动");
            return;
        }
        ActivityListActivity.getRefreshListView(activity).setVisibility(View.VISIBLE);
        // The error view may not exist yet if the empty view has never been shown.
        if (ActivityListActivity.getErrorView(activity) != null) {
            ActivityListActivity.getErrorView(activity).setVisibility(View.GONE);
        }
        // Only a short page ends the list. A page of exactly PAGE_SIZE lets another request go
        // out, which may come back empty.
        if (page.size() < ActivityListPresenter.PAGE_SIZE) {
            footer.showEnd("没有更多活动了");
        } else {
            footer.showState(false, "加载更多");
        }
    }

    private void showEmpty(String message) {
        ActivityListActivity.showEmptyViewOf(activity);
        ActivityListActivity.getErrorView(activity).setMessage(message);
    }
}
