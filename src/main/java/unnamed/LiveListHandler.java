package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melravex.bicycle.view.live.LiveDetailActivity;
import com.melravex.bicycle.view.live.LiveListActivity;

import java.util.ArrayList;

/**
 * The older live list's results: a page of lives joins the rows (a short page is the last one,
 * after which no more is loaded); no lives at all shows the empty view; a failed load says so in
 * the footer. A live begun from the list opens at once.
 */
public class LiveListHandler extends Handler {
    private final LiveListActivity activity;

    public LiveListHandler(LiveListActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case LiveRequest.LIST:
            case LiveRequest.MY_LIST:
                LiveListActivity.dismissLoading(activity);
                LiveListActivity.getRefreshView(activity).onRefreshComplete();
                ListFooterHelper footer = LiveListActivity.getListHelper(activity);
                // A failed page leaves the rows as they were and offers a retry in the footer.
                if (msg.arg1 != 0) {
                    footer.showState(false, "加载失败，点击重试");
                    return;
                }
                ArrayList<LiveRequest.LiveItem> page = (ArrayList<LiveRequest.LiveItem>) msg.obj;
                LiveListAdapter adapter = LiveListActivity.getAdapter(activity);
                adapter.addItems(page);
                // Fewer than PAGE_SIZE lives means no next page; e.g. 7 stops the loading, 10 asks
                // for another.
                if (page.size() < LiveRequest.PAGE_SIZE) {
                    LiveListActivity.setAutoRefresh(activity, false);
                    footer.showEnd("没有更多直播了");
                } else {
                    footer.showState(false, "加载更多");
                }
                // No lives even after this load: the list is refreshed into its empty state.
                if (adapter.getCount() == 0) {
                    LiveListActivity.refreshList(activity);
                }
                break;
            case LiveRequest.START:
                if (msg.arg1 == 0) {
                    Intent detail = new Intent(activity, LiveDetailActivity.class);
                    // The live just begun opens by its id.
                    detail.putExtra("id", ((LiveRequest.LiveItem) msg.obj).getId());
                    activity.startActivity(detail);
                } else {
                    Toast.makeText(activity, LiveRequest.failure(msg.obj, "直播创建失败"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
