package unnamed;

import com.melravex.bicycle.view.personal.activity.MyCollectActivity;

/**
 * A tap on the collections' footer: loads the next page while there is one and none is loading.
 */
public class LoadMoreListener implements LoadMoreFooter.OnLoadMoreListener {
    private static final int PAGE_SIZE = 10;

    private final MyCollectActivity activity;

    public LoadMoreListener(MyCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // The flag is cleared just below. While it is off, further taps load nothing, so the same
        // page is never asked for twice.
        if (!MyCollectActivity.isLoadMoreEnabled(activity)) {
            return;
        }
        MyCollectActivity.setLoadMoreEnabled(activity, false);
        MyCollectActivity.getLoadMoreFooter(activity).setText("正在加载…");
        // The next page's index comes from the number of items shown, by integer division. For
        // example, 25 items at 10 a page give page 2.
        MyCollectActivity.handleLoadResult(activity, MyCollectActivity.getItems(activity).size() / PAGE_SIZE);
    }
}
