/*
 * Base activity that tints the system bars and registers itself with AppManager on creation, then
 * unregisters on destruction, so the add and the remove pair across the activity's lifetime.
 */
package com.hd.hdframe.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melravex.bicycle.model.AppManager;
import com.melravex.bicycle.view.custom.StatusBarTinter;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tinting and registration happen before any subclass code that follows super.onCreate.
        initSystemBar();
        AppManager.getInstance().addActivity(this);
    }

    // Status bar tinting is only applied from API 19 on
    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarTinter tinter = new StatusBarTinter(this);
            tinter.setStatusBarTintEnabled(true);
            tinter.setTranslucentStatus(this, true);
            tinter.setNavigationBarTintEnabled(true);
            // The tint colour is fixed here for every subclass.
            tinter.setTintColor(Color.parseColor("#06273A"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
