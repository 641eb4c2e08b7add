/*
 * Wraps the platform's legacy LE scan API so a subclass only implements onScanResult, which gets
 * each advertising packet's device and raw scan record while a scan runs. startScan and stopScan
 * share the started flag under one lock, so repeated calls do nothing and isScanning reports what
 * this object last asked the adapter to do.
 */
package com.melravex.bicycle.model.bluetooth2;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.melravex.bicycle.util.CrashReporter;

@TargetApi(18)
public abstract class BleScanner {

    private BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * Any exception while building the callback is reported and swallowed, leaving scanCallback
     * null, and then startScan never starts a scan.
     */
    public BleScanner() throws ClassNotFoundException {
        try {
            this.scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    onScanResult(device, scanRecord);
                }
            };
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }


    private Boolean started = false;
    private final Object lock = new Object();

    public void startScan() throws ClassNotFoundException {
        synchronized (lock) {
            if (!started) {
                // If the adapter is off, started stays false, so a later call can try again.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled() && scanCallback != null) {
                    BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
                    started = true;
                }
            }
        }
    }

    public void stopScan() throws ClassNotFoundException {
        synchronized (lock) {
            if (started) {
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
                }
                // started is cleared even when the adapter is off and stopLeScan is skipped, so
                // the next startScan can begin a fresh scan.
                started = false;
            }
        }
    }

    public boolean isScanning() {
        synchronized (lock) {
            return started;
        }
    }

    // 收到广播包
    public abstract void onScanResult(BluetoothDevice device, byte[] scanRecord);
}
