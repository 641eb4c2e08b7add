package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.personal.activity.MyActivityActivity;

/**
 * The load-more footer of the user's started activities: loads their next page (request 105).
 */
public class FoundFooterHelper extends ListFooterHelper {
    private final MyActivityActivity activity;

    public FoundFooterHelper(Context context, MyActivityActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        setLoading(true, "正在加载…");
        // The footer shows it is loading first; 105 asks the screen's loader for the next page.
        MyActivityActivity.getTaskLoader(activity).load(105);
    }
}
