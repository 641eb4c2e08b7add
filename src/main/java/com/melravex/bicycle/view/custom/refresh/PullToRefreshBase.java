package com.melravex.bicycle.view.custom.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * A scrolling view (the refreshable view) between two refresh indicators. In PULL_FROM_START mode,
 * pulling the view down while it shows its top opens the upper indicator (in PULL_FROM_END mode,
 * pulling it up while it shows its end opens the lower one); letting go once it is fully open
 * starts a refresh and calls the listener, and onRefreshComplete closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pulling down at the top refreshes. */
        PULL_FROM_START,
        /** Pulling up at the end refreshes (the lists that page load the next page). */
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves this many times further than the indicator opens. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final View headerView;
    private final View headerProgress;
    private final TextView headerText;
    private final View footerView;
    private final View footerProgress;
    private final TextView footerText;
    private final int triggerHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int pulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = LayoutInflater.from(context).inflate(R.layout.view_cv_refresh_header, this, false);
        headerProgress = headerView.findViewById(R.id.cv_refresh_progress);
        headerText = (TextView) headerView.findViewById(R.id.cv_refresh_text);
        addView(headerView);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        footerView = LayoutInflater.from(context).inflate(R.layout.view_cv_refresh_header, this, false);
        footerProgress = footerView.findViewById(R.id.cv_refresh_progress);
        footerText = (TextView) footerView.findViewById(R.id.cv_refresh_text);
        addView(footerView);
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Makes the view that scrolls and gets refreshed. */
    protected abstract T createRefreshableView(Context context);

    /** Whether the refreshable view shows its very top, so that a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    /** Whether the refreshable view shows its very end, so that a pull up means refresh. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Ends the refresh: the indicator closes. */
    public void onRefreshComplete() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.cv_pull_to_refresh);
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.cv_pull_to_refresh);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && pullDistance(event) > touchSlop
                        && (mode == Mode.PULL_FROM_END ? isReadyForPullEnd() : isReadyForPull())) {
                    dragging = true;
                    downY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight((int) Math.max(0, pullDistance(event) / FRICTION));
                indicatorText().setText(pulled >= triggerHeight ? R.string.cv_release_to_refresh
                        : R.string.cv_pull_to_refresh);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= triggerHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(triggerHeight);
        (mode == Mode.PULL_FROM_END ? footerProgress : headerProgress).setVisibility(View.VISIBLE);
        indicatorText().setText(R.string.cv_refreshing);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** How far the finger has moved in the direction that opens this mode's indicator. */
    private float pullDistance(MotionEvent event) {
        return mode == Mode.PULL_FROM_END ? downY - event.getY() : event.getY() - downY;
    }

    private TextView indicatorText() {
        return mode == Mode.PULL_FROM_END ? footerText : headerText;
    }

    /** Sets the height of this mode's indicator; the other one stays closed. */
    private void setHeaderHeight(int height) {
        pulled = height;
        View open = mode == Mode.PULL_FROM_END ? footerView : headerView;
        View closed = open == headerView ? footerView : headerView;
        ViewGroup.LayoutParams params = open.getLayoutParams();
        params.height = height;
        open.setLayoutParams(params);
        params = closed.getLayoutParams();
        params.height = 0;
        closed.setLayoutParams(params);
    }
}
