// Stand-in for the EaseUI kit's EaseNotifier: posts a status-bar notification for a message with
// the title, text, icon and launch intent the app's info provider gives.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;

/**
 * Unlike EaseUI's notifier, this one plays no tone and no vibration. It also never asks the
 * provider for getLatestText, so the notification shows only the single message's displayed text.
 */
public class EaseNotifier {

    /** What the app supplies for a message's notification. */
    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    private static final int NOTIFY_ID = 0x0173;

    private final Context appContext;
    private EaseNotificationInfoProvider infoProvider;

    public EaseNotifier(Context appContext) {
        this.appContext = appContext;
    }

    public synchronized void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        infoProvider = provider;
    }

    public synchronized void notify(EMMessage message) {
        if (infoProvider == null) {
            return;
        }
        String text = infoProvider.getDisplayedText(message);
        String title = infoProvider.getTitle(message);
        if (title == null) {
            title = String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
        }
        int icon = infoProvider.getSmallIcon(message);
        if (icon == 0) {
            icon = appContext.getApplicationInfo().icon;
        }
        Notification.Builder builder = new Notification.Builder(appContext)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Intent launch = infoProvider.getLaunchIntent(message);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, builder.build());
    }
}
