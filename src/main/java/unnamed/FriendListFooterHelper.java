/*
 * Shows the footer's loading text, then asks the screen's friend model for the next page under
 * request code 105.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.personal.friend.MyBikeFriendActivity;

/**
 * The load-more footer of the bike friends: loads their next page (request 105).
 */
public class FriendListFooterHelper extends ListFooterHelper {
    private final MyBikeFriendActivity activity;

    public FriendListFooterHelper(Context context, MyBikeFriendActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // The footer is set busy before the load starts.
        showLoadState(true, "正在加载…");
        MyBikeFriendActivity.getFriendModel(activity).loadList(105);
    }
}
