/*
 * Receives the authorization screen's load results on the main thread and updates its lists
 * through AuthorizeActivity's static accessors. Every message first closes the loading indicator.
 * A page message only refreshes the list it belongs to. A successful cancel removes, from
 * "authorized by me", every entry whose getZh equals msg.obj, then hands the list back to the
 * adapter.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.tetminal.AuthManageEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.friend.AuthorizeActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The authorization screen's results from AuthDataLoader: 1 a page of "authorized to me", 2 a
 * page of "authorized by me", 3 an authorization taken back (the friend leaves "by me").
 */
public class AuthorizeHandler extends Handler {
    private static final int TO_ME = 1;
    private static final int BY_ME = 2;
    private static final int CANCEL = 3;

    private final AuthorizeActivity activity;

    public AuthorizeHandler(AuthorizeActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Closed for every message, including failures and unknown codes.
        AuthorizeActivity.dismissLoading(activity);
        switch (msg.what) {
            case TO_ME:
                AuthorizeActivity.refreshToMe(activity);
                break;
            case BY_ME:
                AuthorizeActivity.refreshByMe(activity);
                // Reset once a "by me" page has been applied.
                activity.clearOnRefresh = false;
                break;
            case CANCEL:
                if (msg.arg1 != 0) {
                    ToastUtil.show(activity, "解除授权失败，请重试");
                    break;
                }
                ArrayList<AuthManageEntity> byMe = AuthorizeActivity.getAuthByMeList(activity);
                // Entries are removed through the iterator, because removing from the list inside
                // a for-each loop would throw ConcurrentModificationException. Every matching
                // entry is removed, not only the first.
                Iterator<AuthManageEntity> it = byMe.iterator();
                while (it.hasNext()) {
                    // msg.obj must not be null here, since equals is called on it.
                    if (msg.obj.equals(it.next().getZh())) {
                        it.remove();
                    }
                }
                AuthorizeActivity.getAdapterByMe(activity).setData(byMe);
                ToastUtil.show(activity, "已解除授权");
                break;
        }
    }
}
