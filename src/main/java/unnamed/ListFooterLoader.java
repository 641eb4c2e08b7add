package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.square.mark.MarkListActivity;

/**
 * The load-more footer of the older landmark list: loads the next page.
 */
public class ListFooterLoader extends ListFooterHelper {
    private final MarkListActivity activity;

    public ListFooterLoader(Context context, MarkListActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Set to loading before the request, so ListHandler later replaces it with the result's
        // state.
        showState(true, "正在加载…");
        MarkListActivity.loadMarkListFor(activity);
    }
}
