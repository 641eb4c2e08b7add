package unnamed;

import android.content.Context;

import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.view.personal.friend.MyBikeFriendActivity;

import java.util.ArrayList;

/**
 * The people rows of the bike friends (PersonListAdapter's rows).
 */
public class FriendListAdapter extends PersonListAdapter {

    public FriendListAdapter(Context context, MyBikeFriendActivity activity, ArrayList<PersonEntity> persons) {
        // All rows are PersonListAdapter's; the screen is passed to it as the activity.
        super(activity, persons);
    }
}
