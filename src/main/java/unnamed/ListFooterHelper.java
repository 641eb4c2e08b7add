package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.melravex.bicycle.view.custom.LoadMoreFooter;

/**
 * The load-more footer of the older paged lists: each list's subclass loads the next page in
 * onLoadMore, then the list sets the footer's state under one of the names below.
 */
public abstract class ListFooterHelper extends LoadMoreFooter {

    public ListFooterHelper(Context context, ListView listView) {
        super(context, listView);
    }

    /**
     * The five setters below are one call under different names; loading marks the footer as
     * loading, with the text shown.
     */
    public void showState(boolean loading, String text) {
        setLoadingState(loading, text);
    }

    public void showLoadState(boolean loading, String text) {
        setLoadingState(loading, text);
    }

    public void showLoadMore(boolean loading, String text) {
        setLoadingState(loading, text);
    }

    public void setLoading(boolean loading, String text) {
        setLoadingState(loading, text);
    }

    public void setFooter(boolean loading, String text) {
        setLoadingState(loading, text);
    }

    /** No more pages: shows the text and stops loading. */
    public void showEnd(String text) {
        showEndHint(text);
    }

    /**
     * The three below make the same end call as showEnd.
     */
    public void showNoMore(String text) {
        showEndHint(text);
    }

    public void showMessage(String text) {
        showEndHint(text);
    }

    public void setFooterText(String text) {
        showEndHint(text);
    }
}
