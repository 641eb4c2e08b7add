package unnamed;

import android.content.Context;

import com.melravex.bicycle.entity.activity.CyclingActivityEntity;

import java.util.ArrayList;

/** The older cycling-activity list's rows: the same rows as the personal activity lists. */
public class ActivityAdapter extends ActivityListAdapter {

    public ActivityAdapter(Context context, ArrayList<CyclingActivityEntity> activities) {
        // Adds nothing to ActivityListAdapter: the rows and item ids are the same.
        super(context, activities);
    }
}
