/*
 * Handles a tap in the follows or fans list. A tapped person goes to
 * CareAndFansActivity.handleItemAction by position, and that method decides whether to follow or
 * to ask before unfollowing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.view.personal.friend.CareAndFansActivity;

/**
 * A tap on a person of the follows or fans follows them, or asks before unfollowing; the footer
 * row does nothing.
 */
public class CareAndFansItemClickListener implements AdapterView.OnItemClickListener {
    private final CareAndFansActivity activity;

    public CareAndFansItemClickListener(CareAndFansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only PersonEntity items act; the footer row, or any null item, fails this test and is
        // ignored.
        if (parent.getItemAtPosition(position) instanceof PersonEntity) {
            CareAndFansActivity.handleItemAction(activity, position);
        }
    }
}
