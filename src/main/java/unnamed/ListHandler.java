/*
 * Turns MarkListPresenter's messages into the screen's state, reading and writing the activity's
 * fields through MarkListActivity's static helpers. A delete reply only refreshes the list and
 * shows a toast. A page reply first clears the first-load flag, then either reports the failure or
 * puts the presenter's whole list into the adapter and sets the footer from arg2.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.mark.MarkListEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.mark.MarkListActivity;

import java.util.ArrayList;

/**
 * The older landmark list's results (see MarkListPresenter): the landmarks loaded fill the list,
 * the footer tells whether there is a next page; nothing found, or a first load that failed, puts
 * the empty view in the list's place. A deleted landmark leaves the list.
 */
public class ListHandler extends Handler {
    private final MarkListActivity activity;

    public ListHandler(MarkListActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Replies can arrive after the screen began to close, and its views are then left alone.
        if (activity.isFinishing()) {
            return;
        }
        MarkListActivity.hideLoadingFor(activity);
        // obj is the presenter's whole list, not just the new page, so setMarks replaces the
        // adapter's rows rather than appending.
        ArrayList<MarkListEntity> marks = (ArrayList<MarkListEntity>) msg.obj;
        if (msg.what == MarkListPresenter.DELETE) {
            if (msg.arg1 == 0) {
                MarkListActivity.setMarkList(activity, marks);
                MarkListActivity.getAdapter(activity).setMarks(marks);
                ToastUtil.show(activity, "删除成功");
            } else {
                ToastUtil.show(activity, "删除失败，请重试");
            }
            return;
        }
        boolean first = MarkListActivity.isFirstLoad(activity);
        // Cleared before the arg1 check, so once any reply has come, even a failed one, later
        // failures go to the footer instead of the empty view.
        MarkListActivity.setFirstLoad(activity, false);
        ListFooterHelper footer = MarkListActivity.getListHelper(activity);
        if (msg.arg1 != 0) {
            if (first) {
                showEmpty("加载失败，请重试");
            } else {
                footer.showState(false, "加载失败，点击重试");
            }
            return;
        }
        MarkListActivity.setMarkList(activity, marks);
        MarkListActivity.getAdapter(activity).setMarks(marks);
        if (marks.isEmpty()) {
            showEmpty("暂无地标");
            return;
        }
        MarkListActivity.showListContentFor(activity);
        // arg2 is -1 when the page came back shorter than a full page, so no next page is offered.
        if (msg.arg2 == -1) {
            footer.showEnd("没有更多地标了");
        } else {
            footer.showState(false, "加载更多");
        }
    }

    private void showEmpty(String message) {
        MarkListActivity.showErrorViewFor(activity);
        MarkListActivity.getEmptyView(activity).setMessage(message);
    }
}
