package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.view.personal.friend.MyBikeFriendActivity;

/**
 * A tap on a bike friend follows them, or asks before unfollowing; the footer row does nothing.
 */
public class FriendItemClickListener implements AdapterView.OnItemClickListener {
    private final MyBikeFriendActivity activity;

    public FriendItemClickListener(MyBikeFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a person row is handed on, by its position in the list including any header.
        if (parent.getItemAtPosition(position) instanceof PersonEntity) {
            MyBikeFriendActivity.dispatchItemClick(activity, position);
        }
    }
}
