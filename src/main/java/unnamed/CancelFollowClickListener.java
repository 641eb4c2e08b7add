package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;
import com.melravex.bicycle.view.personal.friend.MyBikeFriendActivity;

/**
 * The confirm button of "unfollow?" on a user's page (request 106) or in the bike friends (the
 * friend at the position, request 102): closes the dialog and unfollows.
 */
public class CancelFollowClickListener implements View.OnClickListener {
    private static final int UNFOLLOW_PAGE = 106;
    private static final int UNFOLLOW_FRIEND = 102;

    private PersonDetailActivity personDetail;
    private MyBikeFriendActivity bikeFriends;
    private final ConfirmDialog dialog;
    private int position;

    public CancelFollowClickListener(PersonDetailActivity activity, ConfirmDialog dialog) {
        this.personDetail = activity;
        this.dialog = dialog;
    }

    public CancelFollowClickListener(MyBikeFriendActivity activity, ConfirmDialog dialog, int position) {
        this.bikeFriends = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Exactly one activity is set, by whichever constructor built this. The position is used
        // only for the bike friends.
        if (personDetail != null) {
            PersonDetailActivity.getDataLoader(personDetail).request(UNFOLLOW_PAGE);
        } else {
            // The friend is named by their list position, taken when the dialog was built.
            MyBikeFriendActivity.getFriendModel(bikeFriends).changeFollow(UNFOLLOW_FRIEND, position);
        }
    }
}
