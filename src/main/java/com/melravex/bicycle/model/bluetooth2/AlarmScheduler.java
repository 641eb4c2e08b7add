/*
 * Schedules repeating wakeup alarms that send a broadcast with a given action, and cancels them.
 * Both methods build the intent from the action plus one fixed category with request code 0, so an
 * alarm is identified by its action alone. cancelBroadcast must therefore get the same action that
 * was used when scheduling.
 */
package com.melravex.bicycle.model.bluetooth2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmScheduler {

    // 周期性进行蓝牙广播检测广播监听
    public static final String ACTION_BLE_SCAN = "com.bicycle.action_alarm_scan_event";

    // 设置闹铃
    public static void scheduleRepeatingBroadcast(Context context, String action, int triggerAtTime, int interval) {
        setRepeatingBroadcast(context, action, triggerAtTime, interval);
    }

    public static void setRepeatingBroadcast(Context context, String action, int triggerAtTime, int interval) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory("com.melravex.bicycle");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // triggerAtTime is a delay in milliseconds on the elapsed clock, which keeps counting
        // while the device sleeps; for example, 5000 fires about five seconds after this call,
        // then every interval milliseconds.
        long trigger = SystemClock.elapsedRealtime() + triggerAtTime;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, interval, pendingIntent);
    }

    public static void cancelBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // 类别须与设置闹铃时一致，否则匹配不到同一个PendingIntent
        intent.addCategory("com.melravex.bicycle");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
}
