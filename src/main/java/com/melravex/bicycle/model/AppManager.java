package com.melravex.bicycle.model;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of live activities: each BaseActivity adds itself in onCreate and removes
 * itself in onDestroy.
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    /**
     * synchronized so two threads asking at once still get one instance.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first equal element; removing an activity that is not in the stack does
        // nothing.
        activityStack.remove(activity);
    }
}
