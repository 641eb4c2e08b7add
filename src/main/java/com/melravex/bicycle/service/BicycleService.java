/*
 * Keeps a BicycleManager connection alive for the app, relays push-log entries as broadcasts, and
 * drives an upgrade download with a progress notification. onCreate registers a receiver and
 * connects the manager, and onBind rebuilds the manager if it is missing. Download events reach
 * the private handleMessage through BicycleHandler and the static dispatchMessage, and lead to
 * updateProgress, showErrorNotification or installApk. All three share notification id 1111 and
 * the downloadNotification builder, whose title reads upgradeInfo, so startUpgrade must run before
 * any download notification is built.
 */
package com.melravex.bicycle.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.message.PushLogEntity;
import com.melravex.bicycle.entity.version.UpgradeEntity;
import com.melravex.bicycle.view.personal.setting.AboutBicycleActivity;

import java.util.Iterator;

import unnamed.BicycleHandler;
import unnamed.BicycleManager;
import unnamed.BicycleManagerFactory;
import unnamed.DownloadListener;
import com.hd.hdframe.util.ErrorLogger;
import unnamed.JsonUtil;
import com.hd.hdframe.util.NetworkUtil;
import unnamed.PrefsHelper;
import unnamed.UpgradeDownloader;

@SuppressLint("HandlerLeak") public class BicycleService extends Service {

    /**
     * Handles connectivity changes and notification-cancel requests; it is registered with a
     * permission, so only senders holding that permission can deliver to it.
     */
    class NetworkReceiver extends BroadcastReceiver {
        private NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    boolean available = NetworkUtil.isNetworkAvailable(context);
                    // Connects only when the network is up and the manager is not already
                    // connected, so repeated connectivity broadcasts do not stack connect calls.
                    if (available && !bicycleManager.isConnected()) {
                        bicycleManager.connect();
                    }
                } else if (action.equals("com.bicycle.action_noti_cancel")) {
                    // Missing extras default to -1; cancelNotification then cancels id -1 and
                    // skips the unlock, because type -1 is not 501.
                    int id = intent.getIntExtra("notiCode", -1);
                    int type = intent.getIntExtra("notiType", -1);
                    cancelNotification(id, type);
                }
            } catch (Exception e) {
                // Any failure, including one thrown by cancelNotification, is logged here so it
                // never escapes onReceive.
                ErrorLogger.log(e);
            }
        }
    }

    private BicycleManager bicycleManager;
    /**
     * Set to true only after handlePushLog walks the whole list; outside code can reset it through
     * setLogsLoaded.
     */
    private boolean logsLoaded;
    /**
     * Time of the last shown progress notification, used by updateProgress to throttle updates.
     */
    private long lastNotifyTime = 0;
    private UpgradeEntity upgradeInfo;
    private UpgradeDownloader downloader;
    private NotificationCompat.Builder downloadNotification;
    private NetworkReceiver networkReceiver;

    /**
     * Receives download events; the static getHandler exposes it to code outside this class.
     */
    private Handler messageHandler = new BicycleHandler(this);

    private LocalBinder binder = new LocalBinder();

    public static Handler getHandler(BicycleService bicycleService) {
        return bicycleService.messageHandler;
    }

    /**
     * Gives in-process clients that bind to the service direct access to the service instance.
     */
    public class LocalBinder extends Binder {
        public BicycleService getService() {
            return BicycleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // The manager is null after onDestroy or when creation failed in onCreate; a failure
            // here is only logged, and the binder is still returned.
            if (bicycleManager == null) {
                initBicycleManager();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered first; if registration throws, initBicycleManager is skipped
        // and only onBind can create the manager later.
        try {
            registerNetworkReceiver();
            initBicycleManager();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void registerNetworkReceiver() throws Exception {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.bicycle.action_noti_cancel");
        registerReceiver(networkReceiver, filter, getPackageName() + ".permission.BICYCLE_BROADCAST", null);
    }

    private void initBicycleManager() throws Exception {
        bicycleManager = BicycleManagerFactory.create(this);
        bicycleManager.connect();
    }

    public BicycleManager getBicycleManager() {
        return bicycleManager;
    }

    public void handlePushLog(String json) throws Exception {
        // Parses the list under the "array" key; if parsing or a broadcast throws, the exception
        // reaches the caller and logsLoaded keeps its old value.
        Iterator iterator = JsonUtil.parseList(json, "array", new PushLogEntity()).iterator();
        while (iterator.hasNext()) {
            // Types 6 and 10 send the same update broadcast, type 5 sends the publish broadcast,
            // and any other txlx value is ignored.
            switch (((PushLogEntity) iterator.next()).getTxlx()) {
                case 5:
                    sendBroadcast(new Intent("com.bicycle.action_record_publish"));
                    break;
                case 6:
                    sendBroadcast(new Intent("com.bicycle.action_record_update"));
                    break;
                case 10:
                    sendBroadcast(new Intent("com.bicycle.action_record_update"));
                    break;
            }
        }
        logsLoaded = true;
    }

    public boolean isLogsLoaded() {
        return logsLoaded;
    }

    public void setLogsLoaded(boolean logsLoaded) {
        this.logsLoaded = logsLoaded;
    }

    public void startUpgrade(UpgradeEntity info) {
        upgradeInfo = info;
        if (downloader == null) {
            downloader = UpgradeDownloader.getInstance();
        }
        // The downloader is a reused singleton and the download is started before the network
        // check.
        downloader.download(BicycleService.this, info, new DownloadListener(BicycleService.this));
        if (NetworkUtil.isNetworkAvailable(this)) {
            // With the network up, the status is set to 50 and a first notification is shown at 0
            // percent, using formatProgress(0) as its text.
            downloader.setStatus(50);
            long fileSize = 0;
            int percent = 0;
            updateProgress(percent, downloader.formatProgress(fileSize));
        } else {
            String percent = "网络异常，下载失败";
            showErrorNotification(percent);
        }
    }

    public void registerDownloadListener() {
        if (downloader == null) {
            downloader = UpgradeDownloader.getInstance();
        }
        downloader.register(BicycleService.this);
        // Registers this service with the downloader and sets the status to 51.
        downloader.setStatus(51);
    }

    /**
     * Static bridge that lets the handler reach the private handleMessage.
     */
    public static void dispatchMessage(BicycleService bicycleService, Message msg) {
        bicycleService.handleMessage(msg);
    }

    private void handleMessage(Message msg) {
        // Only what 50 is handled: arg1 1 carries the percent in arg2 and the text in obj, -1
        // signals failure, and 2 carries the finished file path in obj.
        switch (msg.what) {
            case 50:
                switch (msg.arg1) {
                    case 1:
                        int percent = msg.arg2;
                        String tip = msg.obj.toString();
                        updateProgress(percent, tip);
                        break;
                    case -1:
                        String err = "下载失败,点击取消";
                        showErrorNotification(err);
                        break;
                    case 2:
                        String filePath = msg.obj.toString();
                        installApk(filePath);
                        break;
                }
                break;
        }
    }

    private void buildDownloadNotification() {
        String title = "云骑_V" + upgradeInfo.getVer();
        downloadNotification = new NotificationCompat.Builder(BicycleService.this).setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_download))
                .setWhen(System.currentTimeMillis()).setTicker("云骑下载").setContentTitle(title);
    }

    private void updateProgress(int percent, String tip) {
        long now = System.currentTimeMillis();
        // Drops updates less than 500 ms apart: after one shown at 1000 ms, one at 1300 ms is
        // skipped and one at 1500 ms is shown.
        if (now - lastNotifyTime < 500) {
            return;
        }
        lastNotifyTime = now;
        // A fresh builder is made on each update, so the content intent and auto-cancel set by an
        // earlier error notification are not carried over.
        buildDownloadNotification();
        NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        int notifyId = 1111;
        downloadNotification.setProgress(100, percent, false).setAutoCancel(false).setContentText(tip);
        Notification n = downloadNotification.build();
        // Assigning the flag replaces every other flag on the built notification, so the user
        // cannot clear it.
        n.flags = Notification.FLAG_NO_CLEAR;
        manager.notify(notifyId, n);
    }

    private void installApk(String filePath) {
        if (downloader != null) {
            downloader.cleanup();
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the progress or error notification that shares id 1111 before installation is
        // handed off by broadcast.
        manager.cancel(1111);
        Intent intent = new Intent("com.bicycle.action_install_app");
        intent.putExtra("fileName", filePath);
        sendBroadcast(intent);
    }

    private void showErrorNotification(String err) {
        buildDownloadNotification();
        Intent intent = new Intent(BicycleService.this, AboutBicycleActivity.class);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
        // AboutBicycleActivity.
        PendingIntent pi = PendingIntent.getActivity(BicycleService.this, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // This notification replaces the progress one under id 1111, is not marked no-clear, and
        // cancels itself when tapped.
        downloadNotification.setContentText(err).setContentIntent(pi).setAutoCancel(true);
        manager.notify(1111, downloadNotification.build());
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        try {
            // If unregistering throws, disconnecting the manager is skipped; the exception is
            // logged and super.onDestroy still runs.
            unregisterReceiver(networkReceiver);
            bicycleManager.disconnect();
            bicycleManager = null;
            System.gc();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        super.onDestroy();
    }

    public void cancelNotification(int notifyId, int notifyType) throws Exception {
        NotificationManager manage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manage.cancel(notifyId);
        // Type 501 also unlocks the terminal whose id is stored under the "notiTerID" preference;
        // exceptions go to the caller.
        if (notifyType == 501) {
            bicycleManager.unlockTerminal(PrefsHelper.get(BicycleService.this, "notiTerID"));
        }
    }
}
