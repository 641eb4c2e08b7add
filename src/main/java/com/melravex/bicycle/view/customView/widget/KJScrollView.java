package com.melravex.bicycle.view.customView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that can be pulled down past its top: the content follows the finger (at half its
 * speed), springs back on release, and a pull of at least 60 dp asks the listener to refresh.
 */
public class KJScrollView extends ScrollView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int triggerDistance;
    private OnRefreshListener listener;
    private float startY = -1;

    public KJScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() > 0) {
                    startY = -1;
                    break;
                }
                if (startY < 0) {
                    startY = event.getY();
                }
                float pull = (event.getY() - startY) / 2;
                if (pull > 0) {
                    content.setTranslationY(pull);
                    return true;
                }
                content.setTranslationY(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean refresh = event.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationY() >= triggerDistance;
                content.animate().translationY(0).setDuration(200).start();
                startY = -1;
                if (refresh && listener != null) {
                    listener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
