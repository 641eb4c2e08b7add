/*
 * When the footer asks for more, it loads the next page of "authorized to me". The page index is
 * the number of rows held divided by 30 with integer division, so 30 rows ask for page 1 and 59
 * rows ask for page 1 as well.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.personal.friend.AuthorizeActivity;

/**
 * The load-more footer of "authorized to me": asks for the page after the rows shown (30 a page).
 */
public class AuthToMeListFooterHelper extends ListFooterHelper {
    private static final int PAGE_SIZE = 30;

    private final AuthorizeActivity activity;

    public AuthToMeListFooterHelper(Context context, AuthorizeActivity activity, ListView listView) {
        super(context, listView);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        showState(true, "正在加载…");
        AuthorizeActivity.requestToMePage(activity, AuthorizeActivity.getAuthToMeList(activity).size() / PAGE_SIZE);
    }
}
