// Stand-in for JPush's BasicPushNotificationBuilder: keeps the notification icon, flags and
// defaults as set.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
