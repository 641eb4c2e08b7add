/*
 * Unlocks one named lock over BLE: unlock stores the lock name and key, arms a repeating alarm
 * broadcast, wakes a polling loop and starts scanning. A scan record whose hex text matches the
 * name opens a GattConnection. The GATT callback then runs a fixed sequence: discover services,
 * read the challenge characteristic, write the key, read the response, and report success when its
 * first byte is 0. Every three seconds the polling loop retries or closes stalled connections, and
 * it toggles scanning while no connection exists. All state lives in one process-wide instance
 * that the alarm receiver, the polling thread and the Bluetooth callbacks share.
 */
package com.melravex.bicycle.model.bluetooth2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melravex.bicycle.util.ByteUtils;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.person.dialog.LoopWorker;

import java.util.UUID;

/**
 * 设备
 */
@SuppressLint("NewApi")
public class BleUnlocker {

    private static final String TAG = "UnlockDevice";

    /**
     * Same service as GattConnection.SERVICE_UUID, which is where GattConnection looks up the
     * characteristics below.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("00008200-60B2-21F8-BCE3-94EEA697F98C");

    // 连接设备后首先读取此特征值，读取完成后写入密钥
    private static final UUID CHAR_CHALLENGE_UUID = UUID.fromString("00008202-60B2-21F8-BCE3-94EEA697F98C");

    // 写密钥后通过Read命令得到结果：返回0表示成功，返回非0表示失败
    private static final UUID CHAR_RESPONSE_UUID = UUID.fromString("00008203-60B2-21F8-BCE3-94EEA697F98C");

    // 用于写密钥
    private static final UUID CHAR_WRITE_UUID = UUID.fromString("00008201-60B2-21F8-BCE3-94EEA697F98C");

    // 用于向蓝牙锁发送指令
    private static final UUID CHAR_COMMAND_UUID = UUID.fromString("00008205-60B2-21F8-BCE3-94EEA697F98C");

    // 用于读取锁的状态
    private static final UUID CHAR_STATUS_UUID = UUID.fromString("00008204-60B2-21F8-BCE3-94EEA697F98C");

    /**
     * Period in milliseconds of the repeating alarm; each tick decides again whether polling
     * should run.
     */
    private final static int ALARM_PERIOD = 180000; // 三分钟广播一次
    /**
     * Also the minimum gap in milliseconds between two connect attempts in tryConnect.
     */
    private final static int POLL_INTERVAL = 3000; // 循环等待三秒钟

    private static BleUnlocker instance;

    private Context context;
    private ResultListener resultListener;

    private BleScanner scanner;
    private GattConnection connection;
    /**
     * Cleared once and never set again, so only the very first poll that finds no connection skips
     * the scan toggle, right after unlock has started a scan itself.
     */
    private boolean firstRun = true;

    private String targetName; // 锁的名字
    private byte[] key; // 密钥

    private boolean polling; // 是否开启轮询
    private boolean alarmSet; // 是否设置广播
    /**
     * Time of the last connect attempt, used by tryConnect to ignore repeat matches.
     */
    private long lastMatchTime; // 上次匹配上的时间
    /**
     * Counts CONNECTED callbacks since a service was last found; pollUnlock drops the connection
     * once it reaches 2.
     */
    private int retryCount; // 重连次数

    /**
     * Builds an instance with no context, listener, receiver or scanner.
     */
    private BleUnlocker() {
    }


    public interface ResultListener {
        void onUnlockResult(String targetName, boolean success);
    }

    /**
     * Optional second listener set through setUnlockListener; unlike ResultListener it also gets
     * status data and is told about disconnects and failed service discovery.
     */
    public interface UnlockListener {
        void onUnlockResult(String targetName, boolean success);

        void onDataReceived(String targetName, byte[] value);
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore the given context
     * and listener.
     */
    public static BleUnlocker getInstance(Context context, ResultListener listener) {
        if (instance == null) {
            instance = new BleUnlocker(context, listener);
        }
        return instance;
    }

    /**
     * Returns whatever instance exists; if none does, it creates one with the empty constructor,
     * which the other getInstance then never replaces.
     */
    public static BleUnlocker getInstance() {
        if (instance == null) {
            instance = new BleUnlocker();
        }
        return instance;
    }

    private BleUnlocker(Context context, ResultListener listener) {
        this.context = context;
        this.resultListener = listener;

        // 注册定时扫描广播的接收者
        IntentFilter filter = new IntentFilter();
        filter.addCategory("com.melravex.bicycle");
        filter.addAction(AlarmScheduler.ACTION_BLE_SCAN);
        // Stays registered until stop() unregisters it.
        context.registerReceiver(scanReceiver, filter);

        try {
            initScanner(); // 初始化异步扫描
        } catch (ClassNotFoundException e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * Runs pollUnlock every POLL_INTERVAL while polling is true, dropping any exception, including
     * one from the sleep, and looping on. process returns once polling is false; unlock and the
     * alarm receiver set polling before calling wakeUp.
     */
    private LoopWorker pollingTask = new LoopWorker() {
        @Override
        public void process(Object context) {
            while (polling) {
                try {
                    pollUnlock();
                    Thread.sleep(POLL_INTERVAL);
                } catch (Exception e) {
                }
            }
        }
    };


    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each alarm tick turns polling back on while a lock is targeted, or turns it off
            // after stop() has cleared the name.
            if (intent.getAction().equals(AlarmScheduler.ACTION_BLE_SCAN)) {
                try {
                    LogUtil.log("ble", TAG, "循环广播");

                    if (!TextUtils.isEmpty(targetName)) {
                        polling = true; // 需要开启轮询
                        pollingTask.wakeUp();
                    } else {
                        polling = false; // 需要关闭轮询
                        pollingTask.cancelPending();
                    }

                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        }
    };

    private void initScanner() throws ClassNotFoundException {
        scanner = new BleScanner() {
            @Override
            public void onScanResult(BluetoothDevice device, byte[] scanRecord) {
                if (scanRecord == null) {
                    return;
                }
                try {
                    String hex = HexFormatter.format(scanRecord);
                    LogUtil.log("ble", TAG, "搜索蓝牙：" + hex);
                    // Scanning stops on every match, including matches inside the three-second
                    // window where tryConnect makes no new connect attempt.
                    if (tryConnect(device, hex)) {
                        stopScan();
                    }
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        };
    }

    /**
     * A repeat call for the lock already targeted returns at once. A new name replaces the key,
     * closes any previous connection and restarts the scan. The scan is stopped and restarted here
     * only when the adapter is enabled; otherwise the polling loop toggles it once the adapter is
     * on.
     */
    public void unlock(String targetName, String keyHex) throws Exception {

        if (!TextUtils.isEmpty(this.targetName) && this.targetName.equals(targetName)) {
            return;
        }

        boolean scanning = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (scanning) {
            scanner.stopScan(); // 代表手机蓝牙开启，才停止扫描
        }

        this.targetName = targetName; // 锁的名字
        // A key of any length other than 8 or 32 characters is stored as null.
        this.key = parseKey(keyHex); // 解析key

        if (connection != null) {
            connection.close();
            connection = null;
        }

        // Scheduled at most once per instance; alarmSet is never cleared, not even by stop().
        if (!alarmSet) { // 保证只创建一次
            AlarmScheduler.scheduleRepeatingBroadcast(context, AlarmScheduler.ACTION_BLE_SCAN, 0, ALARM_PERIOD);
            alarmSet = true;
        }

        polling = true;
        pollingTask.wakeUp(); // 唤醒轮询线程


        if (scanning) {
            scanner.startScan(); // 代表手机蓝牙开启，才开始扫描
        }
    }

    // 尝试匹配name字符串
    private boolean tryConnect(BluetoothDevice device, String hexString) throws Exception {

        // A record matches only if its hex text starts with "QD" and contains the target name.
        if (ToastUtil.isEmpty(hexString) || !hexString.startsWith("QD") || !hexString.contains(targetName)) {
            return false;
        }

        // Repeat advertisements are counted as handled without a new connect attempt. Example: a
        // match at t=10000 ms and another at t=11500 gives 1500 < 3000, so the method returns true
        // without connecting.
        if (System.currentTimeMillis() - lastMatchTime < POLL_INTERVAL) {
            return true; // 距上次匹配不足三秒，直接返回true
        }

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
        // An existing connection object is reused; connect on it only opens a link when its state
        // is DISCONNECTED.
        if (connection == null) {
            connection = new GattConnection(context);
        }

        // 打开连接
        connection.connect(device, gattCallback);

        lastMatchTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Called every three seconds by the polling loop. With a connection it acts on that
     * connection's state. Without one, every call after the first flips scanning on or off, so a
     * scan runs about three seconds in every six.
     */
    private void pollUnlock() throws Exception {

        LogUtil.log("ble", TAG, "循环执行蓝牙解锁: " + connection);
        LogUtil.log("ble", TAG, "循环执行蓝牙解锁: " + targetName);

        // Nothing is targeted, so scanning stops and the polling loop ends.
        if (ToastUtil.isEmpty(targetName)) {
            scanner.stopScan(); // 停止扫描
            polling = false; // 停止轮询
            return;
        }

        // 当手机关闭蓝牙时，要将所有连接对象都清空，打开后重新连接
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // The connection is dropped without close, and the next match makes a new
            // GattConnection.
            connection = null;
            return;
        }

        if (connection != null) {
            // Reached after two CONNECTED callbacks with no service found, for example connect,
            // disconnect, reconnect, disconnect. The connection is discarded, and later polls go
            // back to toggling the scan.
            if (retryCount >= 2) {
                connection.close();
                connection = null;
                retryCount = 0;
                return; // 失败两次就认为锁不行了。等下次扫描到后会重新连接
            }
            LogUtil.log("ble", TAG, "设备连接状态：" + connection.getState());
            // DISCONNECTED retries the link. CONNECTED is set by reconnect and is only changed to
            // CONNECTING by the callback, so a link still in CONNECTED by the next poll is closed
            // and retried on the poll after. CONNECTING means discovery or the key exchange is
            // underway.
            switch (connection.getState()) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    connection.reconnect();
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    connection.close();
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    break; // 连接中，等待回调
            }
            // Scanning is kept off while a connection object exists.
            if (scanner.isScanning()) {
                scanner.stopScan();
            }
        } else {
            if (firstRun) {
                firstRun = false; // 不做任何操作
            } else {
                if (scanner.isScanning()) {
                    scanner.stopScan();
                } else {
                    scanner.startScan();
                }
            }
        }
    }


    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // 连接状态变化（连接成功，断开连接）
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Incremented on every CONNECTED callback and reset only when the service is
                    // found, so two connects without discovery trip the limit in pollUnlock.
                    retryCount++;
                    boolean result = gatt.discoverServices();
                    if (!result) {
                        connection.close(); // 请求获取主服务失败，断开连接
                    } else {
                        // CONNECTING marks discovery in progress, so pollUnlock waits instead of
                        // closing.
                        connection.setState(BluetoothProfile.STATE_CONNECTING);
                    }
                    LogUtil.log("ble", TAG, "onConnectionStateChange：" + targetName + " -- 已连接");
                } else {
                    // Any other new state closes the link, reports failure to the optional
                    // listener and sends a broadcast with this action.
                    if (connection != null) {
                        connection.close(); // 不论哪种状态引起断开都直接close
                    }
                    if (unlockListener != null) {
                        unlockListener.onUnlockResult(targetName, false);
                    }
                    context.sendBroadcast(new Intent("com.bicycle.action_ter_lock"));
                    LogUtil.log("ble", TAG, "onConnectionStateChange：" + targetName + " -- 断开连接");
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }

        // 获取服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {

                boolean result;
                // A failed discovery only closes the link; the close leads to a disconnect
                // callback, where failure is reported.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.log("ble", TAG, "onServicesDiscovered：" + targetName + " -- 断开连接");
                    connection.close();
                    return;
                }

                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                if (service != null) {
                    result = true;
                    retryCount = 0; // 连接成功后将retry归0
                    connection.setState(BluetoothProfile.STATE_CONNECTING);
                    // Reading the challenge starts the key exchange; its read callback writes the
                    // key.
                    connection.readCharacteristic(CHAR_CHALLENGE_UUID); // Read请求获取服务成功
                    LogUtil.log("ble", TAG, "onServicesDiscovered：" + targetName + " -- 获取到服务，开始解防流程");
                } else {
                    result = false;
                    connection.close(); // 请求获取主服务失败，断开连接
                    LogUtil.log("ble", TAG, "onServicesDiscovered：" + targetName + " -- 获取到服务失败");
                }

                // Only failure is reported here; success is reported later from the key response.
                if (!result && unlockListener != null) {
                    unlockListener.onUnlockResult(targetName, result);
                }

            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }

        // 写数据回调，成功后接着读取
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            try {

                UUID uuid = characteristic.getUuid();
                LogUtil.log("ble", TAG, "onWriteState：" + targetName + " -- " + uuid);

                if (status == BluetoothGatt.GATT_SUCCESS) { // 写回的状态: 0是成功
                    // Once the key is written, the response characteristic is read to learn
                    // whether it was accepted.
                    if (uuid.equals(CHAR_WRITE_UUID)) { // 等写完密钥后，读取结果
                        connection.readCharacteristic(CHAR_RESPONSE_UUID);
                    } else if (uuid.equals(CHAR_COMMAND_UUID)) { // 写完指令后
                        String hex = ByteUtils.toHexString(characteristic.getValue());
                        // Only this exact command value starts the status read loop; other
                        // commands written through sendData end here.
                        if (hex.equals("A0B00001")) { // 开始读取锁状态
                            connection.readCharacteristic(CHAR_STATUS_UUID);
                        }
                    }
                }

            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }

        // 读取数据回调，成功后写入密钥
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            try {

                byte[] data = characteristic.getValue();
                UUID uuid = characteristic.getUuid();
                LogUtil.log("ble", TAG, "onReadData：" + targetName + " -- " + uuid);

                // The challenge value itself is not used; its arrival only triggers the key write.
                if (uuid.equals(CHAR_CHALLENGE_UUID)) { // 读取完成后，把密钥写入扫描到的那个锁
                    connection.writeCharacteristic(CHAR_WRITE_UUID, key);
                } else if (uuid.equals(CHAR_RESPONSE_UUID)) {
                    onKeyResponse(data);
                } else if (uuid.equals(CHAR_STATUS_UUID)) {
                    // With an UnlockListener set, status reads repeat back to back and each value
                    // is passed on. Without one, a different command is written instead, and since
                    // that value does not match in onCharacteristicWrite, no further status read
                    // follows.
                    if (unlockListener != null) {
                        unlockListener.onDataReceived(targetName, data);
                        connection.readCharacteristic(CHAR_STATUS_UUID); // 继续读取
                    } else {
                        byte[] command = ByteUtils.hexStringToBytes("A0B00000"); //停止读取蓝牙状态
                        sendData(command);
                    }
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        }
    };


    /**
     * Accepts only 8 or 32 hex characters; any other length yields null, and a null keyHex throws
     * on length().
     */
    private byte[] parseKey(String keyHex) throws Exception {

        int length = keyHex.length();
        if (length != 8 && length != 32) {
            return null;
        }

        return ByteUtils.hexStringToBytes(keyHex);
    }

    /**
     * Success means a non-empty response whose first byte is 0; anything else, including null, is
     * failure. Both listeners get the result, but nothing is reported to either when
     * resultListener is null.
     */
    private void onKeyResponse(byte[] response) throws Exception {

        try {

            if (resultListener == null) {
                return;
            }

            if (response != null && response.length > 0 && response[0] == 0) {
                resultListener.onUnlockResult(targetName, true);
                if (unlockListener != null) {
                    unlockListener.onUnlockResult(targetName, true);
                }
                LogUtil.log("ble", TAG, targetName + "，解锁成功");
            } else {
                resultListener.onUnlockResult(targetName, false);
                if (unlockListener != null) {
                    unlockListener.onUnlockResult(targetName, false);
                }
                LogUtil.log("ble", TAG, targetName + "，解锁失败");
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private UnlockListener unlockListener;

    /**
     * Setting null makes the next status read send the stop command instead of reading again.
     */
    public void setUnlockListener(UnlockListener listener) {
        this.unlockListener = listener;
    }

    /**
     * Writes raw bytes to the command characteristic. Nothing happens when there is no connection,
     * and GattConnection also skips the write until services have been discovered.
     */
    public void sendData(byte[] data) throws Exception {
        if (connection != null) {
            connection.writeCharacteristic(CHAR_COMMAND_UUID, data);
        }
    }

    /**
     * Clears the target, stops polling and scanning, cancels the alarm and closes the link. The
     * instance itself remains.
     */
    public void stop() throws Exception {

        this.targetName = null; // 锁的名字
        this.key = null; // 密钥

        this.polling = false; // 是否开启轮询
        this.pollingTask.cancelPending();

        if (scanner != null) {
            scanner.stopScan();
        }

        // 撤销广播
        if (alarmSet) {
            AlarmScheduler.cancelBroadcast(context, AlarmScheduler.ACTION_BLE_SCAN);
        }

        try {
            // Exceptions from unregistering are ignored, for example when stop runs a second time.
            context.unregisterReceiver(scanReceiver);
        } catch (Exception e) {
        }

        if (connection != null) {
            connection.close();
        }
    }
}
