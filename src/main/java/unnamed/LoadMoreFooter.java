package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * The footer row of the collections list: a line of text ("加载更多" and so on) that asks its
 * listener for the next page when tapped.
 */
public class LoadMoreFooter {

    /** Asked for the next page. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final TextView view;

    public LoadMoreFooter(Context context) {
        view = new TextView(context);
        // This is 12 dp in pixels. At density 2.0 it is 24 px on each side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.gray));
        // The row sits in a list as its footer, so it takes the list's own layout params: full
        // width, and as tall as its text.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return view;
    }

    public void setText(String text) {
        view.setText(text);
    }

    /**
     * This replaces any earlier listener. Every tap calls it whatever the text says, so the
     * listener decides whether a page is due.
     */
    public void setOnLoadMoreListener(final OnLoadMoreListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoadMore();
            }
        });
    }
}
