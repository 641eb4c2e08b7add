/*
 * Reads the tapped row's item through the AdapterView rather than the adapter, so header or footer
 * views around the list don't shift which entry is opened. The detail screen is started from the
 * list activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;
import com.melravex.bicycle.view.square.activity.ActivityListActivity;

/**
 * A tap on an activity of the older activity list opens its detail (extra "a_id"); the footer
 * opens nothing.
 */
public class ActivityItemClickListener implements AdapterView.OnItemClickListener {
    private final ActivityListActivity activity;

    public ActivityItemClickListener(ActivityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A footer row yields no activity entity, so it fails this test and the tap is ignored.
        if (item instanceof CyclingActivityEntity) {
            Intent intent = new Intent(activity, ActivityDetailActivity.class);
            intent.putExtra("a_id", ((CyclingActivityEntity) item).getId());
            activity.startActivity(intent);
        }
    }
}
