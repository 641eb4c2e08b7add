/*
 * Uses PersonListAdapter's rows unchanged for the follows and fans lists, handing the base adapter
 * the screen and its person list.
 */
package unnamed;

import android.content.Context;

import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.view.personal.friend.CareAndFansActivity;

import java.util.ArrayList;

/**
 * The people rows of the follows and the fans (PersonListAdapter's rows).
 */
public class CareAndFansAdapter extends PersonListAdapter {

    public CareAndFansAdapter(Context context, CareAndFansActivity activity, ArrayList<PersonEntity> persons) {
        super(activity, persons);
    }
}
