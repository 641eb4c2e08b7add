package unnamed;

import com.melravex.bicycle.view.personal.top.MyTopActivity;

/**
 * The ranking screen's friends tab: the user and the riders he follows.
 */
public class FriendTopFragment extends TopListFragment {

    @Override
    protected int getPeriod(MyTopActivity screen) {
        // Kept on the screen in its friends field, not in the fragment.
        return screen.friendPeriod;
    }

    @Override
    protected void setPeriod(MyTopActivity screen, int period) {
        screen.friendPeriod = period;
    }
}
