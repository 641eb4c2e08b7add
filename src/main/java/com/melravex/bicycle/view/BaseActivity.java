/*
 * Base activity: in onCreate it enables ActivityConfig and applies a status and navigation bar
 * tint before the framework's own creation runs. It reports every resume and pause to
 * AnalyticsTracker before the matching superclass callback. It also offers a helper that reads the
 * default display's size in pixels. Subclasses get all of this as long as they call through to
 * super.
 */
package com.melravex.bicycle.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import unnamed.ActivityConfig;
import unnamed.AnalyticsTracker;
import unnamed.StatusBarTint;

public class BaseActivity extends FragmentActivity {
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityConfig.setEnabled(true);
       // The tint is set up before super.onCreate, so it is in place before the activity's own
       // creation continues.
       setupStatusBar();
        super.onCreate(savedInstanceState);
    }

    private void setupStatusBar(){
        // Below KitKat nothing is tinted and the bar keeps the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTint systemBarTintManager = new StatusBarTint(this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setTranslucentStatus(this, true);
            systemBarTintManager.setNavigationBarTintEnabled(true);
            // set a color tint
            systemBarTintManager.setTintColor(Color.parseColor("#2c9dfd"));
        }
    }

    /**
     * 获取屏幕宽高
     */
    public int[] getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Index 0 holds the width and index 1 the height, both in physical pixels of the default
        // display.
        int[] size = new int[2];
        size[0] = dm.widthPixels; // 获取屏幕分辨率宽度
        size[1] = dm.heightPixels;
        return size;
    }

    @Override
    protected void onResume() {
        AnalyticsTracker.onResume(this);
        super.onResume();
    }


    @Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);
        super.onPause();
    }
}
