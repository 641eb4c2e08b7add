package unnamed;

import android.widget.ListView;

import com.melravex.bicycle.view.live.LiveListActivity;

/**
 * The load-more footer of the older live list: loads the next page while there may be one.
 */
public class LiveListHelper extends ListFooterHelper {
    private final LiveListActivity activity;

    public LiveListHelper(LiveListActivity activity, LiveListActivity context, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Once a short page has turned auto refresh off, loading stops, so the end is never asked
        // for again.
        if (LiveListActivity.isRefreshEnabled(activity)) {
            showState(true, "加载中...");
            LiveListActivity.getLiveRequest(activity).loadNextPage();
        }
    }
}
