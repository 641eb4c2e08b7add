/*
 * A grey, centred text view that adds itself, full size, to the activity's content frame in its
 * constructor, so constructing it is enough to place it. The show methods only set text and make
 * it visible.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The message an older list screen shows in place of its list when there is nothing to list
 * (or the list could not be had). It lays itself over the middle of the screen's content when
 * made; taps go through it to the title bar.
 */
public class EmptyView extends TextView {
    /** The state of a list with no items. */
    private static final int STATE_EMPTY = 0;

    public EmptyView(Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The activity's content view must exist before construction; the view is added last, so
        // it draws above the content already there.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the view in a state; STATE_EMPTY says there is nothing yet. */
    public void setState(int state) {
        // Other states leave the previous text in place and only make the view visible.
        if (state == STATE_EMPTY) {
            setText("暂无数据");
        }
        setVisibility(VISIBLE);
    }

    public void show(int state) {
        setState(state);
    }

    /** Shows the view with the message. */
    public void setMessage(String message) {
        setText(message);
        setVisibility(VISIBLE);
    }

    public void showTip(String message) {
        setMessage(message);
    }

    /**
     * The only method here that can hide it again, e.g. with GONE.
     */
    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }
}
