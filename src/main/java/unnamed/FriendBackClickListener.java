package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.friend.MyBikeFriendActivity;

/**
 * The back button of the bike friends: closes them.
 */
public class FriendBackClickListener implements View.OnClickListener {
    private final MyBikeFriendActivity activity;

    public FriendBackClickListener(MyBikeFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishing returns to the screen below, with no result set.
        activity.finish();
    }
}
