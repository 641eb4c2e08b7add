package unnamed;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Usage statistics of the older screens, reported to Umeng: page visits by activity, named
 * events with their attributes, and the app's exit.
 */
public class AnalyticsTracker {

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /** A page visit begins; the page is named after the activity's class. */
    public static void onPageStart(Activity activity) {
        // Pages are named by simple class name; two activities with the same simple name count as
        // one page.
        MobclickAgent.onPageStart(activity.getClass().getSimpleName());
    }

    public static void onPageEnd(Activity activity) {
        // The end must carry the same name as the start for Umeng to pair them.
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    /** Sends what is kept before the process is killed. */
    public static void onAppExit(Context context) {
        // Called before the process is killed, so what Umeng still holds is saved rather than
        // lost.
        MobclickAgent.onKillProcess(context);
    }
}
