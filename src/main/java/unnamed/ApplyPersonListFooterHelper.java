package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.square.activity.ApplyPersonListActivity;

import java.util.ArrayList;

/**
 * The load-more footer of the older sign-up list: asks for the page after those shown (the
 * presenter's pages hold twenty riders).
 */
public class ApplyPersonListFooterHelper extends ListFooterHelper {
    private static final int PAGE_SIZE = 20;

    private final ApplyPersonListActivity activity;

    public ApplyPersonListFooterHelper(Context context, ApplyPersonListActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        PersonListPresenter request = ApplyPersonListActivity.getApplyRequest(activity);
        // Before a request object exists a tap on the footer does nothing.
        if (request == null) {
            return;
        }
        ArrayList<?> shown = ApplyPersonListActivity.getApplyList(activity);
        showState(true, "正在加载…");
        // The page number follows from the riders shown: 40 shown ask for page 2; none yet ask for
        // page 0.
        request.requestPage(104, shown == null ? 0 : shown.size() / PAGE_SIZE);
    }
}
