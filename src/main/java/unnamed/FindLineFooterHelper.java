/*
 * Loads the next page of lines when the list footer asks for more, keyed by the id of the last
 * line shown.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.entity.navi.FindLineEntity;
import com.melravex.bicycle.view.personal.line.FindNaviLineActivity;

import java.util.ArrayList;

/**
 * The load-more footer of the line list: asks for the page after the last line shown.
 */
public class FindLineFooterHelper extends ListFooterHelper {
    private final FindNaviLineActivity activity;

    public FindLineFooterHelper(Context context, FindNaviLineActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        ArrayList<FindLineEntity> shown = FindNaviLineActivity.getLineEntities(activity);
        // With no lines shown there is no last id, so nothing is requested and the footer stays as
        // it is.
        if (shown == null || shown.isEmpty()) {
            return;
        }
        setLoading(true, "正在加载…");
        // FindLineHandler later resets the footer's state from the reply.
        FindNaviLineActivity.requestLinesOf(activity, shown.get(shown.size() - 1).getId());
    }
}
