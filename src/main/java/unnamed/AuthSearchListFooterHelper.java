package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.square.AuthSearchActivity;

/**
 * The footer of the older authorisation search's list: a search brings every user found at once,
 * so there is never a next page.
 */
public class AuthSearchListFooterHelper extends ListFooterHelper {

    public AuthSearchListFooterHelper(Context context, AuthSearchActivity activity, ListView listView) {
        super(context, listView);
    }

    /**
     * A search brings every user found at once, so asking for more only shows the end mark.
     */
    @Override
    public void onLoadMore() {
        showEnd("没有更多了");
    }
}
