/*
 * Loads the next page of the follows or fans list when the footer asks for more. The list type 100
 * or 101 is mapped to the presenter's request code 106 or 107.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.personal.friend.CareAndFansActivity;

/**
 * The load-more footer of the follows (106) or fans (107): loads the list's next page.
 */
public class CareAndFansListFooterHelper extends ListFooterHelper {
    private final CareAndFansActivity activity;

    public CareAndFansListFooterHelper(Context context, CareAndFansActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        int type = CareAndFansActivity.getListType(activity);
        // Only list types 100 and 101 are paged; for any other type the footer stays unchanged.
        if (type != 100 && type != 101) {
            return;
        }
        showState(true, "正在加载…");
        // Type 100 maps to request 106 and type 101 to request 107.
        CareAndFansActivity.getPresenter(activity).request(type == 100 ? 106 : 107);
    }
}
