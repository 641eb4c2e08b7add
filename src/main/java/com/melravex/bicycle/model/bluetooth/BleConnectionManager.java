/*
 * Drives the unlock flow for a Bluetooth LE lock. startUnlock stores a target name prefix and a
 * hex code, then wakes a polling thread that every 2 seconds either reconnects to a known device
 * or toggles an LE scan until a device with a matching advertised name appears. The GATT callback
 * then chains the steps: service discovery enables status notifications, a status value makes it
 * write the stored code to the command characteristic, that write makes it read the unlock result,
 * and the result's first byte is reported as success or failure. The flags connecting,
 * connectPending and writePending are shared between the polling thread and the Bluetooth
 * callbacks, and the connect, timeout and disconnect methods synchronize on the instance. Events
 * go to up to two listeners.
 */
package com.melravex.bicycle.model.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.melravex.bicycle.util.ByteUtils;
import com.melravex.bicycle.util.LogUtil;

import java.util.UUID;

@SuppressLint("NewApi")
public class BleConnectionManager {

    /**
     * Each polling pass sleeps this long before the next one.
     */
    private static final int POLL_INTERVAL_MS = 2000;
    /**
     * A connection still pending this long after connectStartTime is handled by checkTimeout.
     */
    private static final int CONNECT_TIMEOUT_MS = 6000;
    public String tag = BleConnectionManager.class.getSimpleName();
    private Context context;
    private BluetoothGatt gatt;
    private ConnectionListener listener;
    private ConnectionListener secondListener;
    /**
     * Set by writeToCharacteristic when the stack accepts a write; while true, further writes are
     * refused. Cleared at the end of onCharacteristicRead, by disconnect, or through
     * setWritePending.
     */
    private boolean writePending;
    /**
     * True from connectGatt until disconnect, including while the link is up, so while it is set
     * the poll only calls checkTimeout.
     */
    private boolean connecting;
    /**
     * True from connectGatt until the service is found or the link is dropped; only this flag arms
     * the timeout, so an established link is left alone by the poll.
     */
    private boolean connectPending;
    /**
     * Name prefix set by startUnlock; a scanned name must start with it.
     */
    private String deviceName;
    /**
     * Hex string written to the command characteristic once the status characteristic reports a
     * value.
     */
    private String initCode;
    /**
     * Last device connected to; while set, the poll reconnects to it directly instead of scanning.
     * Only clearState forgets it.
     */
    private BluetoothDevice bluetoothDevice;
    private boolean unlocking;
    private long connectStartTime;
    /**
     * Counts STATE_CONNECTED events since the last successful service lookup; reset on success or
     * when a timeout clears the device.
     */
    private int connectAttempts;
    /**
     * Scans without a service filter. It prefers the name parsed from the raw record and falls
     * back to device.getName(). The name must start with both the constant prefix and deviceName;
     * for example, with deviceName "QD 12", both "QD 12" and "QD 123" match.
     */
    private LeScanner leScanner = new LeScanner() {
        @Override
        public void onDeviceScanned(BluetoothDevice device, byte[] record) {
            String deviceName = null;

            if (record != null) {
                deviceName = ScanRecordParser.parseDeviceName(record);
            } else {
                deviceName = device.getName();
            }
            LogUtil.debug(tag, "扫描到设备：" + deviceName);
            if (!TextUtils.isEmpty(deviceName) && deviceName.startsWith(BleConstants.DEVICE_NAME_PREFIX) &&
                deviceName.startsWith(BleConnectionManager.this.deviceName)) {
                LogUtil.debug(tag, "开始匹配设备：" + deviceName);
                stopScan();
                // Passes the adapter's current state, so if the adapter is off, connect
                // disconnects instead of starting GATT.
                connect(device, BluetoothAdapter.getDefaultAdapter().isEnabled());
                if (listener != null) {
                    listener.onDeviceMatched();
                }
            }
        }
    };
    /**
     * process loops while unlocking is true, so a single resume keeps it polling until stopUnlock
     * clears the flag; each pass also reports the adapter state to the listeners.
     */
    private PollingWorker unlockLoop = new PollingWorker() {
        @Override
        public void process() {
            while (unlocking) {
                boolean enable = BluetoothAdapter.getDefaultAdapter().isEnabled();
                LogUtil.debug(tag, "轮询操作：bluetoothDevice =" + bluetoothDevice);
                if (bluetoothDevice != null) {
                    // Starts connectGatt, or, while a connection is already in progress, only
                    // checks whether it has timed out.
                    connect(bluetoothDevice, enable);
                } else if (leScanner.isScanning()) {
                    leScanner.stopScan();
                } else if (!leScanner.isScanning()) {
                    leScanner.startScan();
                }
                if (listener != null) {
                    listener.onBluetoothState(enable);
                }
                if (secondListener != null) {
                    secondListener.onBluetoothState(enable);
                }
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
    };
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.debug(tag, "onConnectionStateChange--连接状态 == " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // discoverServices is called inside the log call; its result is only logged, and
                // onServicesDiscovered carries the flow on.
                LogUtil.debug(tag, "onConnectionStateChange--获取服务状态开始正式连接 == " + gatt.discoverServices());
                connectAttempts++;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.debug(tag, "onConnectionStateChange--连接状态 ：已断开");
                // Every drop, including one from the remote side, closes the GATT and clears the
                // flags; bluetoothDevice is kept, so the next poll reconnects.
                disconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.debug(tag, "onServicesDiscovered--status==" + status);
            // A failed discovery does nothing here; connectPending stays true, so the poll's
            // timeout later disconnects.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.debug(tag, "onServicesDiscovered--连接成功");
                BluetoothGattService service = gatt.getService(BleConstants.SERVICE_UUID);
                if (service != null) {
                    LogUtil.debug(tag, "onServicesDiscovered--成功获取到服务");
                    connectAttempts = 0;
                    connectPending = false;
                    BleConnectionManager.this.gatt = gatt;
                    // The first status notification reaches onCharacteristicRead through
                    // onCharacteristicChanged, which starts the code write.
                    enableNotification(BleConstants.STATUS_UUID);
                    if (listener != null) {
                        listener.onConnected();
                    }
                    if (secondListener != null) {
                        secondListener.onConnected();
                    }
                } else {
                    // A device without the expected service is dropped but still remembered, so
                    // the next poll retries the same device.
                    disconnect();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            LogUtil.debug(tag, "onCharacteristicRead == " + characteristic.getUuid());
            String hexValue = ByteUtils.toHexString(characteristic.getValue());
            LogUtil.debug(tag, "onCharacteristicRead--读取数据：" + hexValue);

            UUID uuid = characteristic.getUuid();
            if (uuid.equals(BleConstants.STATUS_UUID)) {
                // The status value itself is not inspected; any read or notification of it sends
                // initCode.
                writeToCharacteristic(initCode, BleConstants.COMMAND_UUID);
            } else if (uuid.equals(BleConstants.UNLOCK_RESULT_UUID)) {
                LogUtil.debug(tag, "onCharacteristicRead == 收到解锁结果");
                onUnlockResult(characteristic.getValue());
            } else if (uuid.equals(BleConstants.GPS_UUID)) {
                LogUtil.debug(tag, "onCharacteristicRead == 收到GPS数据");
                if (listener != null) {
                    listener.onGpsData(hexValue);
                }
                if (secondListener != null) {
                    secondListener.onGpsData(hexValue);
                }
            }
            // Releases the write lock after any read or forwarded notification.
            // onCharacteristicWrite does not clear writePending, so the next write waits until a
            // value arrives.
            writePending = false;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            LogUtil.debug(tag, "onCharacteristicWrite == " + characteristic.getUuid());
            String hexValue = ByteUtils.toHexString(characteristic.getValue());
            LogUtil.debug(tag, "onCharacteristicWrite--写入数据：" + hexValue);
            if (characteristic.getUuid().equals(BleConstants.COMMAND_UUID)) {
                // After the code write, the result characteristic is read and subscribed; a write
                // to WRITE_UUID whose hex value equals ACK_CODE turns on GPS notifications.
                readAndEnableNotification(BleConstants.UNLOCK_RESULT_UUID, true);
            } else if (characteristic.getUuid().equals(BleConstants.WRITE_UUID) && BleConstants.ACK_CODE.equals(hexValue)) {
                enableNotification(BleConstants.GPS_UUID);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.debug(tag, "onCharacteristicChanged == " + characteristic.getUuid());
            // Notifications from WRITE_UUID are ignored; all others go through the same handler as
            // reads, reported as GATT_SUCCESS.
            if (characteristic.getValue() != null && !characteristic.getUuid().equals(BleConstants.WRITE_UUID)) {
                onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            }
        }
    };

    public BleConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Stores the device and records the start time for the timeout. autoConnect is false, so the
     * stack makes a direct connection attempt.
     */
    private synchronized void connect(BluetoothDevice device, boolean enable) {
        if (connecting) {
            checkTimeout();
            return;
        }
        if (!enable) {
            disconnect();
            return;
        }
        connecting = true;
        connectPending = true;
        bluetoothDevice = device;
        gatt = device.connectGatt(context, false, gattCallback);
        connectStartTime = System.currentTimeMillis();
    }

    /**
     * Example: after a timeout with connectAttempts at 0 or 1, disconnect keeps the device and the
     * next poll reconnects to it. Once STATE_CONNECTED has been seen twice with no service found,
     * clearState forgets the device and polling falls back to scanning.
     */
    private synchronized void checkTimeout() {
        if (!connectPending) {
            return;
        }
        if (System.currentTimeMillis() - connectStartTime > CONNECT_TIMEOUT_MS) {
            LogUtil.debug(tag, "轮询操作：超时，断开连接");
            if (connectAttempts > 1) {
                // 让蓝牙重新走扫描流程
                clearState();
                connectAttempts = 0;
            } else {
                disconnect();
            }
        }
    }

    /**
     * The device is forgotten before disconnecting, so the poll goes back to scanning.
     */
    private synchronized void clearState() {
        LogUtil.debug(tag, "蓝牙已关闭，清除相关存储");
        bluetoothDevice = null;
        disconnect();
    }

    /**
     * Listeners get onDisconnected even when no GATT was open; with the adapter off, this happens
     * on every poll pass.
     */
    private synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gatt = null;
        connecting = false;
        connectPending = false;
        writePending = false;

        if (listener != null) {
            listener.onDisconnected();
        }
        if (secondListener != null) {
            secondListener.onDisconnected();
        }
    }

    private void enableNotification(UUID uuid) {
        readAndEnableNotification(uuid, false);
    }

    /**
     * Does nothing when there is no connection or the service is missing. Notifications are
     * enabled locally, then ENABLE_NOTIFICATION_VALUE is written to every descriptor of the
     * characteristic; the logged flag is the result of the last descriptor write, or of
     * setCharacteristicNotification if there are no descriptors.
     */
    private void readAndEnableNotification(UUID uuid, boolean needReadFirst) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BleConstants.SERVICE_UUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);

        if (needReadFirst) {
            gatt.readCharacteristic(characteristic);
        }

        boolean enabled = gatt.setCharacteristicNotification(characteristic, true);

        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            enabled = gatt.writeDescriptor(descriptor);
        }
        LogUtil.debug(tag, "setNotification : " + uuid + ",enable=" + enabled);
    }

    /**
     * 写特征值
     *
     * @param cmdId
     * @return 是否写入成功
     */
    public synchronized boolean writeCommand(String cmdId) {
        // Writes to WRITE_UUID; when the written value equals ACK_CODE, onCharacteristicWrite
        // enables GPS.
        return writeToCharacteristic(cmdId, BleConstants.WRITE_UUID);

    }

    /**
     * 写特征值
     *
     * @param hexCode
     * @param uuid
     * @return 是否写入成功
     */
    public synchronized boolean writeToCharacteristic(String hexCode, UUID uuid) {
        // Returns false without disconnecting while another write is pending or when there is no
        // connection.
        if (writePending || gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(BleConstants.SERVICE_UUID);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic != null) {
            characteristic.setValue(ByteUtils.hexStringToBytes(hexCode));
        } else {
            return false;
        }
        writePending = gatt.writeCharacteristic(characteristic);

        // A write the stack rejects closes the link, unless the code was NULL_CODE; in that case
        // only false is returned.
        if (!writePending && !hexCode.equals(BleConstants.NULL_CODE)) {
            LogUtil.debug(tag, "write state fail close gatt");
            disconnect();
        }
        return writePending;
    }

    public void onUnlockResult(byte[] bytes) {
        // Only a first byte of 0 counts as success; a null value is a failure.
        if (bytes == null || bytes[0] != 0) {
            // 错误
            if (listener != null) {
                listener.onUnlockResult(false);
            }
            if (secondListener != null) {
                secondListener.onUnlockResult(false);
            }

        } else {

            // 成功
            if (listener != null) {
                listener.onUnlockResult(true);
            }
            if (secondListener != null) {
                secondListener.onUnlockResult(true);
            }
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void setSecondListener(ConnectionListener secondListener) {
        this.secondListener = secondListener;
    }

    /**
     * Empty arguments are ignored. Switching to a different name forgets the known device so that
     * scanning starts over; the same name keeps it for direct reconnects.
     */
    public synchronized void startUnlock(String serialNo, String code) {
        if (TextUtils.isEmpty(serialNo) || TextUtils.isEmpty(code)) {
            return;
        }
        if (bluetoothDevice != null && !serialNo.equals(deviceName)) {
            clearState();
        }
        deviceName = serialNo;
        this.initCode = code;
        unlocking = true;
        unlockLoop.resume();
    }

    /**
     * Clearing unlocking ends the polling loop after its current sleep; the scan is stopped, the
     * device is forgotten and listeners get onDisconnected.
     */
    public synchronized void stopUnlock() {
        LogUtil.info(tag, "stopUnlock================================");
        try {
            unlocking = false;
            if (leScanner != null) {
                leScanner.stopScan();
            }
            clearState();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void release() {
        // Ends polling first, then stops the worker thread.
        stopUnlock();
        if (unlockLoop != null) {
            unlockLoop.stop();
        }
    }

    /**
     * Lets callers set or release the write lock from outside the GATT callbacks.
     */
    public void setWritePending(boolean writePending) {
        this.writePending = writePending;
    }

    public boolean isConnecting() {
        return connecting;
    }

}
