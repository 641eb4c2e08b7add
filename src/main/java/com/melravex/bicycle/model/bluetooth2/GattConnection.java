/*
 * Holds one GATT link to a device, plus a state value that the caller reads and overwrites to
 * track progress. connect stores the device and callback for later reconnect calls. reconnect
 * opens a link only from STATE_DISCONNECTED, and close sets that state again. Reads and writes
 * find characteristics under SERVICE_UUID and do nothing before a link exists or its service is
 * discovered.
 */
package com.melravex.bicycle.model.bluetooth2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.UUID;

@SuppressLint("NewApi")
public class GattConnection {

    // 主服务的UUID
    public static final UUID SERVICE_UUID = UUID.fromString("00008200-60B2-21F8-BCE3-94EEA697F98C");

    private Context context;
    private BluetoothDevice device;
    private BluetoothGattCallback callback;
    private BluetoothGatt gatt;
    /**
     * Starts at 0, which is BluetoothProfile.STATE_DISCONNECTED, so the first connect goes
     * through.
     */
    private int state;

    public GattConnection(Context context) {
        this.context = context;
    }

    public void connect(BluetoothDevice device, BluetoothGattCallback callback) {
        this.device = device;
        this.callback = callback;
        reconnect();
    }

    public void reconnect() {
        if (state != BluetoothProfile.STATE_DISCONNECTED) {
            return; // 不允许再次连接
        }
        // Set to CONNECTED as soon as the request is issued, before any callback; later calls
        // return early until close or setState changes it.
        state = BluetoothProfile.STATE_CONNECTED;
        gatt = device.connectGatt(context, false, callback);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void close() {
        try {
            // The state is reset first, so it becomes DISCONNECTED even when gatt is null and the
            // calls below throw.
            state = BluetoothProfile.STATE_DISCONNECTED;
            gatt.disconnect();
            gatt.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    synchronized public void writeCharacteristic(UUID uuid, byte[] value) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    public void readCharacteristic(UUID uuid) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        gatt.readCharacteristic(characteristic);
        // Each read also turns on local notifications for the same characteristic.
        gatt.setCharacteristicNotification(characteristic, true);
    }
}
