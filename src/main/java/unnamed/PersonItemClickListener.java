package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.view.personal.activity.PersonListActivity;

/**
 * A tap on a person of the user search follows them, or asks before unfollowing.
 */
public class PersonItemClickListener implements AdapterView.OnItemClickListener {
    private final PersonListActivity activity;

    public PersonItemClickListener(PersonListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is passed on unchanged; the activity decides between following and asking
        // before unfollowing.
        PersonListActivity.handleItemClick(activity, position);
    }
}
