/*
 * Forwards every message this handler receives to the bike friend screen's static dispatcher,
 * unchanged, on the thread of the looper the handler was created on.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.view.personal.friend.MyBikeFriendActivity;

/**
 * The bike friends' results from PersonListPresenter, handed to the screen.
 */
public class FriendListHandler extends Handler {
    private final MyBikeFriendActivity activity;

    public FriendListHandler(MyBikeFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        MyBikeFriendActivity.dispatchMessage(activity, msg);
    }
}
