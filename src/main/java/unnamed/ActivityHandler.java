package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.activity.MyActivityActivity;
import com.melravex.bicycle.view.personal.line.NaviLineActivity;

import java.util.ArrayList;

/**
 * Results for two older screens, on the main thread.
 * <p>The user's activities (MyActivityActivity), from ActivityTaskLoader: the joined list (100,
 * 103, 104) or the started list (101, 102, 105) as it now is, and the footer's state.
 * <p>The route planner (NaviLineActivity): 201 the route's screenshot was uploaded (obj its stored
 * name, null when it failed), then 200 the route was saved by RouteSaver (arg1 0), which closes
 * the planner with the route as its result.
 */
public class ActivityHandler extends Handler {
    private static final int SAVED = 200;
    private static final int SCREENSHOT = 201;

    private MyActivityActivity myActivity;
    private NaviLineActivity naviLine;

    public ActivityHandler(MyActivityActivity activity) {
        this.myActivity = activity;
    }

    public ActivityHandler(NaviLineActivity activity) {
        this.naviLine = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each constructor sets one screen. A non-null myActivity selects the activity lists;
        // otherwise the route planner handles the message.
        if (myActivity != null) {
            handleActivities(msg);
        } else {
            handleRoute(msg);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleActivities(Message msg) {
        // The progress is dismissed for every message, including codes the switch ignores.
        MyActivityActivity.dismissProgress(myActivity);
        boolean joined;
        switch (msg.what) {
            case 100:
            case 103:
            case 104:
                joined = true;
                break;
            case 101:
            case 102:
            case 105:
                joined = false;
                break;
            default:
                return;
        }
        ListFooterHelper footer = joined ? MyActivityActivity.getJoinFooter(myActivity)
                : MyActivityActivity.getFoundFooter(myActivity);
        // On failure the shown list is left as it was, and the footer offers a retry.
        if (msg.arg1 == -1) {
            footer.showState(false, "数据加载失败，点击重试");
            return;
        }
        // obj is the whole list as it now stands, not one page, so it replaces the screen's list.
        ArrayList<CyclingActivityEntity> list = (ArrayList<CyclingActivityEntity>) msg.obj;
        if (joined) {
            MyActivityActivity.setJoinList(myActivity, list);
        } else {
            MyActivityActivity.setFoundList(myActivity, list);
        }
        // An empty list gets its own text. arg2 -1 marks that no further page exists.
        if (list.isEmpty()) {
            footer.showEnd(joined ? "还没有参与的活动" : "还没有发起的活动");
        } else if (msg.arg2 == -1) {
            footer.showEnd("没有更多了");
        } else {
            footer.showState(false, "加载更多");
        }
    }

    private void handleRoute(Message msg) {
        switch (msg.what) {
            case SCREENSHOT:
                // On success the progress dialog stays open, because the save that follows ends
                // with SAVED, which hides it.
                if (msg.obj != null) {
                    NaviLineActivity.onScreenshotUploaded(naviLine, (String) msg.obj);
                } else {
                    NaviLineActivity.hideProgressDialog(naviLine);
                    ToastUtil.show(naviLine, "路线截图上传失败，请重试");
                }
                break;
            case SAVED:
                NaviLineActivity.hideProgressDialog(naviLine);
                if (msg.arg1 == 0) {
                    ToastUtil.show(naviLine, "路线已保存");
                    // The planner closes only after the save has succeeded.
                    NaviLineActivity.finishWithResult(naviLine);
                } else {
                    ToastUtil.show(naviLine, "路线保存失败，请重试");
                }
                break;
        }
    }
}
