/*
 * Connects the list's load-more footer to the user page's data loader: the footer switches to a
 * loading state and request 101 goes out.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;

/**
 * The load-more footer of a user's records: loads their next page (request 101).
 */
public class PersonDetailLoadMoreAdapter extends ListFooterHelper {
    private final PersonDetailActivity activity;

    public PersonDetailLoadMoreAdapter(Context context, PersonDetailActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Set before the request, because its reply comes later from another thread.
        setFooter(true, "正在加载…");
        PersonDetailActivity.getDataLoader(activity).request(101);
    }
}
