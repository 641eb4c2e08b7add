package unnamed;

import android.content.Context;

import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.view.personal.activity.PersonListActivity;

import java.util.ArrayList;

/**
 * The people rows of the user search and recommendations (PersonListAdapter's rows).
 */
public class PersonListAdapterImpl extends PersonListAdapter {

    /**
     * The context is not kept; rows are built from the activity.
     */
    public PersonListAdapterImpl(Context context, PersonListActivity activity, ArrayList<PersonEntity> persons) {
        super(activity, persons);
    }
}
