package com.melravex.bicycle.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * The footer row of a paged list. It stays hidden until the list gives it a state; while it is
 * idle (neither loading nor at the end) a tap on it, or scrolling the list to its end, calls
 * onLoadMore.
 */
public abstract class LoadMoreFooter implements AbsListView.OnScrollListener {
    private final View contentView;
    private final View progressView;
    private final TextView textView;
    private boolean loading;
    private boolean ended;

    public LoadMoreFooter(Context context, ListView listView) {
        View footer = LayoutInflater.from(context).inflate(R.layout.view_cv_load_more_footer, listView, false);
        contentView = footer.findViewById(R.id.cv_footer_content);
        progressView = footer.findViewById(R.id.cv_footer_progress);
        textView = (TextView) footer.findViewById(R.id.cv_footer_text);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreIfIdle();
            }
        });
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(this);
    }

    /** Asked for the next page; the list then sets the footer's state. */
    public abstract void onLoadMore();

    /** Shows the text, with the spinner while loading; not loading means ready for a next page. */
    public void setLoadingState(boolean loading, String text) {
        this.loading = loading;
        this.ended = false;
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        textView.setText(text);
        contentView.setVisibility(View.VISIBLE);
    }

    /** Shows that there are no more pages; the footer then no longer loads. */
    public void showEndHint(String text) {
        loading = false;
        ended = true;
        progressView.setVisibility(View.GONE);
        textView.setText(text);
        contentView.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        loading = false;
        contentView.setVisibility(View.GONE);
    }

    private void loadMoreIfIdle() {
        if (!loading && !ended && contentView.getVisibility() == View.VISIBLE) {
            onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
            loadMoreIfIdle();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
