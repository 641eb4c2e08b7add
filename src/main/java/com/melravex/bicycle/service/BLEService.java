/*
 * Background service that keeps a map of terminal ids to keys, hands it to TerminalSync, and
 * exposes a binder through which remote callbacks receive data strings. On creation it registers a
 * receiver for lock, unlock and Bluetooth-change broadcasts, then restores the map saved in
 * preferences under the current account. The map is written back there when memory is trimmed.
 * Lock, unlock and Bluetooth changes become numbered messages on BleEventHandler. All terminal
 * operations return early when bleSupported is false, and registerStateReceiver sets that flag
 * from the SDK level.
 */
package com.melravex.bicycle.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;

import java.util.HashMap;

import unnamed.AnalyticsTracker;
import unnamed.BaseUnlockListener;
import unnamed.BleBinder;
import unnamed.BleCallback;
import unnamed.BleContract;
import unnamed.BleEventHandler;
import com.hd.hdframe.util.ErrorLogger;
import unnamed.GsonHelper;
import unnamed.ImageLoader;
import unnamed.LogUtils;
import unnamed.PrefsHelper;
import unnamed.TerminalSync;
import unnamed.TerminalTypeToken;
import unnamed.ToastUtil;

@SuppressLint("HandlerLeak") public class BLEService extends Service {
    public static final String statusSuccess = "SUCCESS";
    public static final String statusFail = "FAIL";
    public static final String actionDataNotify = "ACTION_DATA_NOTIFY";
    public static final String actionUiToast = "ACTION_UI_TOAST";
    /**
     * Set from the "UIFilter" extra of a start intent, and kept unchanged when a later intent
     * lacks it.
     */
    public String uiFilter;

    private static final String label = "智能解锁【请勿清除】";
    private static final int foregroundNotifyId = 5235;
    private static BLEService instance = null;
    /**
     * Static, so entries are shared by every instance of the service in the process; the clear
     * methods set it to null and the add methods recreate it.
     */
    private static HashMap<String, String> terminalData = new HashMap<String, String>();

    private UnlockCallback unlockCallback;

    private boolean bleSupported;
    private StateReceiver stateReceiver;
    /**
     * RemoteCallbackList tracks registered client callbacks and drops those whose process dies;
     * the static getCallbacks accessor exposes it outside the class.
     */
    private RemoteCallbackList<BleCallback> callbacks = new RemoteCallbackList<BleCallback>();
    @SuppressWarnings("deprecation") private Notification.Builder notificationBuilder = null;
    private Handler eventHandler = new BleEventHandler(this);

    public static RemoteCallbackList getCallbacks(BLEService service) {
        return service.callbacks;
    }

    private BleContract.Stub binder = new BleBinder(this);

    @Override
    public void onCreate() {
        instance = this;
        // bleSupported is set inside registerStateReceiver, so that call must come before the
        // check below; on older systems the unlock callback and the restore are skipped.
        registerStateReceiver();
        if (bleSupported) {
            unlockCallback = new UnlockCallback();
            restoreTerminals(null);
        }
    }

    private void registerStateReceiver() {
        // API level 18 is the first Android release with Bluetooth Low Energy support; below it no
        // receiver is registered and message 4 is sent instead.
        if (Integer.valueOf(Build.VERSION.SDK_INT) >= 18) {
            bleSupported = true;
            stateReceiver = new StateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bicycle.action_ble_change");
            filter.addAction("com.bicycle.action_ter_lock");
            filter.addAction("com.bicycle.action_ter_unlock");
            registerReceiver(stateReceiver, filter);
        } else {
            eventHandler.sendEmptyMessage(4);
        }
    }

    public static BLEService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void broadcastData(String data) {
        // beginBroadcast takes a snapshot of the registered callbacks and must be paired with
        // finishBroadcast, which sits after the try so the list is released even when a callback
        // throws.
        final int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                BleCallback callback = callbacks.getBroadcastItem(i);
                callback.onDataNotify(data);
            }
        } catch (Exception e) {
            // a failing callback ends this broadcast round
        }
        callbacks.finishBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver is still null only below API 18, so on those systems every start reruns the
        // check and sends message 4 again.
        if (stateReceiver == null) {
            registerStateReceiver();
        }
        if (intent != null && intent.hasExtra("UIFilter")) {
            uiFilter = intent.getStringExtra("UIFilter");
        }
        try {
            checkBluetoothEnabled();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the intent
        // may then be null, hence the null check above.
        return START_STICKY;
    }

    private void checkBluetoothEnabled() throws Exception {
        // getDefaultAdapter returns null on a device without Bluetooth, and the resulting
        // exception is logged by the caller's catch.
        boolean enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        updateForeground(enabled);
    }

    private void updateForeground(boolean enabled) {
        // With no terminals, the foreground state is dropped and its notification removed;
        // otherwise message 2 is sent when Bluetooth is on and 5 when it is off.
        if (terminalData != null && !terminalData.isEmpty()) {
            if (enabled) {
                eventHandler.sendEmptyMessage(2);
            } else {
                eventHandler.sendEmptyMessage(5);
            }
        } else {
            stopForeground(true);
        }
    }

    public static void showNotification(BLEService service, String title, String status) {
        service.showForegroundNotification(title, status);
    }

    private void showForegroundNotification(String title, String status) {
        // Shown only when BLE is supported, or for the one status text saying the system version
        // is too low, so that the unsupported case still gets a notification. Each call reuses the
        // same id, so the new notification replaces the old one.
        if (bleSupported || status.equals("系统版本过低，暂不支持此功能")) {
            Intent nI = new Intent();
            PendingIntent pIn = PendingIntent.getActivity(getApplicationContext(), 0, nI,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(status);
            notificationBuilder.setContentIntent(pIn);
            startForeground(foregroundNotifyId, notificationBuilder.build());
        }
    }

    public void notifyLock() {
        eventHandler.sendEmptyMessage(2);
    }

    public void notifyUnlock() {
        eventHandler.sendEmptyMessage(1);
    }

    /**
     * Adding an existing id replaces its key; each add sends message 2, then hands the whole map
     * to TerminalSync.
     */
    public void addTerminal(String terminalId, String terminalKey) {
        if (!bleSupported) {
            return;
        }
        try {
            if (terminalData == null) {
                terminalData = new HashMap<String, String>();
            }
            LogUtils.log("添加后台终端数据(添加前)", "size=" + terminalData.size());
            terminalData.put(terminalId, terminalKey);
            LogUtils.log("JumaService", "ID=" + terminalId);
            notifyLock();
            saveTerminals();
            LogUtils.log("添加后台终端数据(添加后)", "size=" + terminalData.size());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A null or empty map changes nothing and triggers no sync.
     */
    public void addTerminals(HashMap<String, String> terminals) {
        if (!bleSupported) {
            return;
        }
        try {
            if (terminals != null && !terminals.isEmpty()) {
                if (terminalData == null) {
                    terminalData = new HashMap<String, String>();
                }
                LogUtils.log("添加后台终端数据(添加前)", "size=" + terminalData.size());
                terminalData.putAll(terminals);
                notifyLock();
                saveTerminals();
            }
            LogUtils.log("添加后台终端数据(添加后)", "size=" + terminalData.size());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void saveTerminals() {
        // A new TerminalSync is created on each call and given the whole current map, which is
        // null after either clear method.
        TerminalSync terminalSync = TerminalSync.create(this, unlockCallback);
        terminalSync.sync(terminalData);
    }

    public void removeTerminal(String id) {
        if (!bleSupported) {
            return;
        }
        try {
            // Only an id that is present triggers a sync; when the map is null, the size log
            // throws and the catch logs it.
            if (terminalData != null && terminalData.containsKey(id)) {
                terminalData.remove(id);
                LogUtils.log("删除终端信息：", "id=" + id);
                saveTerminals();
            }
            LogUtils.log("清除后台终端数据(已清除)", "size=" + terminalData.size());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void cacheTerminals() {
        if (!bleSupported) {
            return;
        }
        if (terminalData != null && !terminalData.isEmpty()) {
            String json = GsonHelper.toJson(terminalData);
            // The key is the current account plus "_terLBEMes", so each account keeps its own
            // saved set. An empty map writes nothing and leaves any earlier value in place.
            String mark = ApplicationData.instance.getAccount() + "_terLBEMes";
            PrefsHelper.put(this, mark, json);
            LogUtils.log("写入缓存", "length=" + json.length());
        }
    }

    public boolean restoreTerminals(String json) {
        if (!bleSupported) {
            return true;
        }
        // With null, the saved JSON for the current account is read and its stored entry blanked
        // at once, so a saved set is restored only once; a string that is passed in is parsed
        // directly.
        if (json == null) {
            String mark = ApplicationData.instance.getAccount() + "_terLBEMes";
            json = PrefsHelper.get(this, mark);
            PrefsHelper.put(this, mark, "");
        }
        try {
            // Returns true when the JSON is non-empty and parses, and false for empty input or
            // malformed JSON.
            if (!ToastUtil.isEmpty(json)) {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TerminalTypeToken(this).getType();
                HashMap<String, String> terminals = gson.fromJson(json, type);
                addTerminals(terminals);
                LogUtils.log("从内容中取出", "length=" + json.length());
                return true;
            }
        } catch (JsonSyntaxException e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    public void clearTerminals() {
        if (!bleSupported) {
            return;
        }
        try {
            // Blanks the saved entry and the in-memory map, then syncs the null map; any exception
            // is ignored.
            String mark = ApplicationData.instance.getAccount() + "_terLBEMes";
            PrefsHelper.put(this, mark, "");
            terminalData = null;
            saveTerminals();
        } catch (Exception e) {
        }
    }

    public void clearTerminalsAndStopForeground() {
        if (!bleSupported) {
            return;
        }
        try {
            String mark = ApplicationData.instance.getAccount() + "_terLBEMes";
            PrefsHelper.put(this, mark, "");
            terminalData = null;
            saveTerminals();
        } catch (Exception e) {
        }
        // Runs even when clearing threw, because it sits outside the try.
        stopForeground(true);
    }

    @Override
    public void onTrimMemory(int level) {
        // The terminals are saved for every trim level, so restoreTerminals(null) can bring them
        // back after the process is killed.
        cacheTerminals();
        try {
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        AnalyticsTracker.onAppExit(BLEService.this);
        // Killing the process also ends every other object living in it, including the
        // application's session state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * synchronized makes concurrent callers take turns, because RemoteCallbackList does not allow
     * a second beginBroadcast while one is in progress.
     */
    public synchronized void dispatchData(String data) {
        broadcastData(data);
    }

    class UnlockCallback extends BaseUnlockListener {
        private UnlockCallback() {
        }

        @Override
        public void onFail(String mac) {
            LogUtils.log("解锁失败：", mac);
        }

        @Override
        public void onSuccess(String mac) {
            LogUtils.log("解锁成功：", mac);
            // This service's own StateReceiver also gets the unlock broadcast below, so message 1
            // is sent twice for one success.
            eventHandler.sendEmptyMessage(1);
            Intent updateUI = new Intent("com.bicycle.action_ter_unlock");
            updateUI.putExtra("terDeviceId", mac);
            sendBroadcast(updateUI);
        }
    }

    class StateReceiver extends BroadcastReceiver {
        private StateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.bicycle.action_ter_lock")) {
                eventHandler.sendEmptyMessage(2);
            } else if (action.equals("com.bicycle.action_ter_unlock")) {
                eventHandler.sendEmptyMessage(1);
            } else if (action.equals("com.bicycle.action_ble_change")) {
                // "isOpen" defaults to false, so a change broadcast without that extra is treated
                // as Bluetooth off.
                boolean isOpen = intent.getBooleanExtra("isOpen", false);
                updateForeground(isOpen);
            }
        }
    }
}
