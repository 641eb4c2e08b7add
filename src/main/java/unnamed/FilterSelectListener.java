package unnamed;

import com.melravex.bicycle.view.square.activity.ActivityListActivity;

/**
 * A choice in one of the older activity list's filters (1 time, 2 tag, 3 place): the list applies
 * it and loads again.
 */
public class FilterSelectListener implements FilterPopup.OnSelectListener {
    private final ActivityListActivity activity;
    /**
     * Fixed when the listener is made, one per filter, so the same position means a different
     * choice for each type.
     */
    private final int type;

    public FilterSelectListener(ActivityListActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onSelect(int position, String option) {
        ActivityListActivity.applyFilterSelectionOf(activity, type, position, option);
    }
}
