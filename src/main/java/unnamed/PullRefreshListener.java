/*
 * Forwards the scroll view's refresh callback to UpdateInfoActivity.reloadData for the activity
 * given at construction, and keeps no other state.
 */
package unnamed;

import com.melravex.bicycle.view.customView.widget.KJScrollView;
import com.melravex.bicycle.view.personal.setting.UpdateInfoActivity;

/**
 * Pulling the profile screen down fetches the profile again.
 */
public class PullRefreshListener implements KJScrollView.OnRefreshListener {
    private final UpdateInfoActivity activity;

    public PullRefreshListener(UpdateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        UpdateInfoActivity.reloadData(activity);
    }
}
