/*
 * Wraps BluetoothAdapter.startLeScan and passes each result's device and raw advertisement record
 * to the abstract onDeviceScanned. A scanning flag guarded by a private lock keeps startScan from
 * starting a second scan while one is running; when the adapter is off, startScan clears the flag
 * and returns false. stopScan calls the adapter only while it is enabled, but always clears the
 * flag. An optional UUID array limits the scan to devices that advertise those services.
 */
package com.melravex.bicycle.model.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.UUID;

@TargetApi(18)
public abstract class LeScanner {
    private UUID[] serviceUuids;
    private final Object lock = new Object();
    /**
     * Guarded by lock; this Boolean is reassigned, so it is not itself used as a lock.
     */
    private Boolean scanning = false;
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceScanned(device, scanRecord);
        }
    };

    public LeScanner() {
    }

    public LeScanner(UUID[] serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    public boolean startScan() {
        synchronized (lock) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                scanning = false;
            } else if (!scanning) {
                if (serviceUuids != null) {
                    // The flag takes startLeScan's result, so a refused start leaves it false and
                    // the next call tries again.
                    scanning = BluetoothAdapter.getDefaultAdapter().startLeScan(serviceUuids, scanCallback);
                } else {
                    scanning = BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
                }
            }
        }
        return scanning;
    }

    public void stopScan() {
        synchronized (lock) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
            }
            // Cleared even when the adapter is off, so a later startScan is not blocked by a scan
            // the adapter already ended.
            scanning = false;
        }
    }

    public boolean isScanning() {
        synchronized (lock) {
            return scanning;
        }
    }

    public abstract void onDeviceScanned(BluetoothDevice device, byte[] record);
}
