package com.melravex.bicycle.view.custom;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the system bars of an activity. With a translucent status bar the page draws beneath
 * it, so the status bar colour is a view of the bar's height laid over the top of the window's
 * decor, and the content is kept below the bar by a top padding of the bar's height; the
 * navigation bar takes its colour from the window (API 21 on).
 */
public class StatusBarTinter {
    private final Activity activity;
    private View statusBarView;
    private boolean navigationBarTintEnabled;

    public StatusBarTinter(Activity activity) {
        this.activity = activity;
    }

    /** Sets or clears the window's translucent-status flag, and the content's room for the bar. */
    public void setTranslucentStatus(Activity activity, boolean on) {
        Window window = activity.getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.findViewById(android.R.id.content).setPadding(0, on ? getStatusBarHeight() : 0, 0, 0);
    }

    /** Adds (or hides) the view that colours the status bar. */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && statusBarView == null) {
            statusBarView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarView, params);
        }
        if (statusBarView != null) {
            statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    /** Colours the status bar, and the navigation bar when its tint is enabled. */
    public void setTintColor(int color) {
        setStatusBarTintColor(color);
        if (navigationBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    /** Dark status bar icons and text, for a light bar colour (API 23 on). */
    public void setDarkStatusIcon(boolean dark) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    private int getStatusBarHeight() {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
