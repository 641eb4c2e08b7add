/*
 * The activity says whether more riders remain; if so, LookMoreHandler shows the next page.
 */
package unnamed;

import android.widget.ListView;

import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;
import com.melravex.bicycle.view.personal.top.LookMoreActivity;

/**
 * A pull at the whole ranking's end shows its next page of riders.
 */
public class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final LookMoreActivity activity;

    public RefreshListener(LookMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (LookMoreActivity.isHasMore(activity)) {
            LookMoreHandler.showNextPage(activity);
        }
        // Called on both paths, so the pull indicator stops even when there is nothing more to
        // show.
        refreshView.onRefreshComplete();
    }
}
