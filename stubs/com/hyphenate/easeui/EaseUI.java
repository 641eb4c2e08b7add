// Stand-in for the EaseUI kit's EaseUI: keeps the context and options given at init, the
// notifier, and the activities pushed as in the foreground.
package com.hyphenate.easeui;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

public class EaseUI {

    /** Looks a chat user up for display. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private static final EaseUI INSTANCE = new EaseUI();

    private Context appContext;
    private EMOptions options;
    private EaseNotifier notifier;
    private final List<Activity> activityList = new ArrayList<>();

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        appContext = context.getApplicationContext();
        this.options = options;
        if (notifier == null) {
            notifier = new EaseNotifier(appContext);
        }
        return true;
    }

    public synchronized EaseNotifier getNotifier() {
        return notifier;
    }

    /** The app sets no profile provider, so its callers fall back to their own user tables. */
    public EaseUserProfileProvider getUserProfileProvider() {
        return null;
    }

    public synchronized void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public synchronized boolean hasForegroundActivies() {
        return !activityList.isEmpty();
    }
}
