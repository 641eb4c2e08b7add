/*
 * Uses the id of the last activity shown as the cursor for the next page. It marks the footer as
 * loading, then asks the list screen to load the activities after that id.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.view.square.activity.ActivityListActivity;

import java.util.ArrayList;

/**
 * The load-more footer of the older activity list: asks for the activities after the last one
 * shown.
 */
public class ActivityListFooterHelper extends ListFooterHelper {
    private final ActivityListActivity activity;

    public ActivityListFooterHelper(Context context, ActivityListActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadMore() {
        ArrayList<CyclingActivityEntity> shown = ActivityListActivity.getActivities(activity);
        // With no rows shown the cursor is 0, which asks from the newest. For example, rows ending
        // at id 42 ask for those after 42.
        int lastId = shown == null || shown.isEmpty() ? 0 : shown.get(shown.size() - 1).getId();
        showState(true, "正在加载…");
        ActivityListActivity.loadActivitiesOf(activity, lastId);
    }
}
