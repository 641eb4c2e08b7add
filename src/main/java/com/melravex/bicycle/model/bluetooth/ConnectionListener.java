/*
 * Events BleConnectionManager sends to its listeners, called from the polling thread and Bluetooth
 * callbacks, not necessarily the UI thread.
 */
package com.melravex.bicycle.model.bluetooth;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();

    /**
     * success is true only when the unlock result's first byte is 0.
     */
    void onUnlockResult(boolean success);

    void onBluetoothState(boolean enable);

    void onDeviceMatched();

    /**
     * 处理车辆返回的GPS数据
     */
    void onGpsData(String gpsData);
}
