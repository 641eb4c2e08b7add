/*
 * Implements every ConnectionListener method as an empty body, so a listener can extend it and
 * override only the events it needs, such as onUnlockResult or onGpsData.
 */
package com.melravex.bicycle.model.bluetooth;

public class ConnectionListenerAdapter implements ConnectionListener {

    @Override
    public void onGpsData(String gpsData) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onUnlockResult(boolean success) {

    }

    @Override
    public void onBluetoothState(boolean enable) {

    }

    @Override
    public void onDeviceMatched() {

    }

}
