package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.person.ApplyPersonEntity;
import com.melravex.bicycle.view.square.activity.ApplyPersonListActivity;

import java.util.ArrayList;

/**
 * The older sign-up list's results (104, from PersonListPresenter): the riders so far fill the
 * list; the footer tells whether there is a next page, nobody, or a failure.
 */
public class ApplyPersonHandler extends Handler {
    private final ApplyPersonListActivity activity;

    public ApplyPersonHandler(ApplyPersonListActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Other codes, and replies that come after the screen started finishing, are ignored.
        if (msg.what != 104 || activity.isFinishing()) {
            return;
        }
        ListFooterHelper footer = ApplyPersonListActivity.getListLoader(activity);
        // A failure keeps the riders already shown; the footer offers a retry.
        if (msg.arg1 == -1) {
            footer.showState(false, "加载失败，点击重试");
        } else if (msg.arg1 == 1) {
            // An empty page leaves the list as it is.
            footer.showEnd("暂无报名人员");
        } else {
            // obj holds every rider so far, so the list is replaced, not appended to.
            ArrayList<ApplyPersonEntity> persons = (ArrayList<ApplyPersonEntity>) msg.obj;
            ApplyPersonListActivity.setApplyList(activity, persons);
            ApplyPersonListActivity.getAdapter(activity).setData(persons);
            if (msg.arg2 == -1) {
                footer.showEnd("没有更多了");
            } else {
                footer.showState(false, "加载更多");
            }
        }
    }
}
