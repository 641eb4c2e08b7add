package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.record.andIRelated.RelatedActivity;

/**
 * The load-more footer of the older "related to me" list: loads the next page.
 */
public class RelatedFooterHelper extends ListFooterHelper {
    private final RelatedActivity activity;

    public RelatedFooterHelper(Context context, RelatedActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // The footer shows it is loading before the request. A tap while one is pending sends
        // nothing more.
        showState(true, "正在加载…");
        RelatedActivity.getDataLoader(activity).request(RelatedDataLoader.RELATED);
    }
}
