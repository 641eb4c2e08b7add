package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.personal.activity.MyActivityActivity;

/**
 * The load-more footer of the user's joined activities: loads their next page (request 104).
 */
public class JoinFooterHelper extends ListFooterHelper {
    private final MyActivityActivity activity;

    public JoinFooterHelper(Context context, MyActivityActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        setLoading(true, "正在加载…");
        // The footer shows loading first; the screen sets its state again once request 104's page
        // arrives.
        MyActivityActivity.getTaskLoader(activity).load(104);
    }
}
