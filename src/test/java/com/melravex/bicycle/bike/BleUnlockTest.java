/*
 * Tests the Bluetooth unlock of a version-2 terminal under Robolectric. phone() sets the BLE
 * feature and the adapter state, then builds BLEService from the start intent the application
 * already issued; tests call it before logging in. The tests then act as the terminal: they
 * advertise a name to the scan callback, connect with the lock service discoverable, notify the
 * status to get the key written, and notify the result that changes Home's lock label. The first
 * test also checks that the silent audio plays only while the activity is stopped.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.bluetooth.BleConstants;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Home hands a version-2 terminal's Bluetooth id and key to the BLE service, which scans
 * for "QD <id>", connects and writes the key; the terminal's answer moves Home's lock state.
 */
public class BleUnlockTest extends BikeTestBase {
    /**
     * The service connects only to a device advertising "QD " followed by this id.
     */
    private static final String BLUE_ID = "A1B2";
    /**
     * Written to the terminal as the four bytes 0x5A, 0xA5, 0x01, 0x02, as the first test asserts.
     */
    private static final String BLUE_KEY = "5AA50102";

    private Application app;
    private BluetoothAdapter adapter;
    private BLEService ble;

    @After
    public void stopBle() {
        // The manager is null without BLE support, as the last test shows, so release is called
        // only when one exists.
        if (ble != null && ble.getBleManager() != null) {
            ble.getBleManager().release();
        }
    }

    /**
     * The phone (Bluetooth LE or not, Bluetooth on or off, the silent file playable); then the
     * system creates the service that the application started.
     */
    private void phone(boolean bleSupported, boolean bluetoothOn) {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bleSupported);
        shadowOf(adapter).setEnabled(bluetoothOn);
        // Every media source reports 1000 ms of duration and no preparation delay, so the silent
        // file can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Started-service intents are taken off in order; the loop skips the others until
        // BLEService's intent, and null means it was never started.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !BLEService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the application starts the BLE service", started);
        // Runs create and then onStartCommand with flags 0 and start id 1, handing the service the
        // application's intent.
        ble = Robolectric.buildService(BLEService.class, started).create().startCommand(0, 1).get();
    }

    /** Logs in with a version-2 terminal bound, whose Bluetooth id and key the server holds. */
    private View loginWithVersion2Device() {
        // The device is bound to the new user and stays open to change, so the Bluetooth fields
        // set next are on it.
        JsonObject dev = seedDevice(seedUser(), "860000000000061", 2);
        dev.addProperty("blueId", BLUE_ID);
        dev.addProperty("blueKey", BLUE_KEY);
        HomeFragment home = loginToHome();
        return home.getView();
    }

    private String notification() {
        Notification n = shadowOf(ble).getLastForegroundNotification();
        // The text of the last foreground notification, or null when none has been shown.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The scan's callback, once a scan runs (the service stops and restarts it every 2 s). */
    private BluetoothAdapter.LeScanCallback scanning() {
        List<BluetoothAdapter.LeScanCallback> seen = new ArrayList<>();
        // addAll returns true once a callback is registered, so the wait stops at the first
        // running scan; exactly one callback is expected.
        waitUntil(() -> seen.addAll(shadowOf(adapter).getLeScanCallbacks()));
        assertEquals(1, seen.size());
        return seen.get(0);
    }

    /** A terminal in range that advertises the name. */
    private BluetoothDevice advertise(BluetoothAdapter.LeScanCallback scan, String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        // A 31-byte advertising record with one entry: a length byte counting the type byte and
        // the name, the complete-local-name type 0x09, then the name. For "QD A1B2", 7 bytes, the
        // length byte is 8; the trailing zeros end the record.
        byte[] record = new byte[31];
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        record[0] = (byte) (bytes.length + 1);
        record[1] = 0x09;
        System.arraycopy(bytes, 0, record, 2, bytes.length);
        // Delivered with a signal strength of -50 dBm.
        scan.onLeScan(device, -50, record);
        return device;
    }

    /** The terminal's lock service: status and result notify, the command is written. */
    private BluetoothGattService lockService() {
        BluetoothGattService service = new BluetoothGattService(BleConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Status and result can be read and notify, while the command is write-only.
        int notify = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConstants.STATUS_UUID, notify, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConstants.COMMAND_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConstants.UNLOCK_RESULT_UUID, notify, BluetoothGattCharacteristic.PERMISSION_READ));
        return service;
    }

    /** The terminal notifies a characteristic with the value. */
    private void terminalNotifies(BluetoothGatt gatt, BluetoothGattService service, UUID uuid, byte value) {
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
        c.setValue(new byte[]{value});
        // Calls the app's GATT callback as a notification would, then idles so that its handlers
        // run.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle(100);
    }

    /**
     * The terminal in range connects, and its lock service is found. (The shadow's own
     * notifyConnection would also mark the link up, so that the app's later disconnect() got
     * its callback at once, inside itself, as no phone delivers it.)
     */
    private BluetoothGatt connect(BluetoothDevice bike, BluetoothGattService lock) {
        // The app's connect call made this GATT, the first and only one for the device.
        BluetoothGatt gatt = shadowOf(bike).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(lock);
        // Reports the connection as successful, so service discovery can find the lock service.
        shadowOf(bike).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    private boolean playing(List<MediaPlayer> players) {
        // True when any recorded player is in the STARTED state.
        return players.stream().anyMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void homeUnlocksTheVersion2TerminalOverBluetoothWithItsKey() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the test can look at their states later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        phone(true, true);
        View v = loginWithVersion2Device();
        String locked = activity.getString(R.string.lock);
        // Home shows locked first, from the server's state.
        waitUntil(() -> locked.equals(text(v, R.id.tv_home_lock)));

        // The service scans for the terminal and says that smart unlock runs.
        BluetoothAdapter.LeScanCallback scan = scanning();
        // idle(0) runs the tasks already due, so the notification is current.
        idle(0);
        assertEquals(activity.getString(R.string.running), notification());

        // Another terminal is passed over; this one is connected to, and scanning stops.
        BluetoothDevice other = advertise(scan, "00:11:22:33:44:01", "QD FFFF");
        // A device with another id gets no connection attempt.
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        BluetoothDevice bike = advertise(scan, "00:11:22:33:44:55", "QD " + BLUE_ID);
        assertEquals(1, shadowOf(bike).getBluetoothGatts().size());
        // No scan callback left means scanning stopped once the terminal was found.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // The terminal's status asks for the key, which is written to its command.
        BluetoothGattService lock = lockService();
        BluetoothGatt gatt = connect(bike, lock);
        // Status 1 makes the service write the key to the command characteristic.
        terminalNotifies(gatt, lock, BleConstants.STATUS_UUID, (byte) 1);
        assertArrayEquals(new byte[]{0x5A, (byte) 0xA5, 0x01, 0x02}, shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(shadowOf(gatt).getLatestWrittenBytes(), lock.getCharacteristic(BleConstants.COMMAND_UUID).getValue());
        // Writing the key alone does not change Home's label.
        assertEquals(locked, text(v, R.id.tv_home_lock));

        // The terminal answers 0: unlocked, as Home shows.
        terminalNotifies(gatt, lock, BleConstants.UNLOCK_RESULT_UUID, (byte) 0);
        assertEquals(activity.getString(R.string.unlock), text(v, R.id.tv_home_lock));

        // Silent audio keeps the program alive in the background only (silenced 3 s after start).
        idle(3000);
        // After 3 s in the foreground nothing plays; stopping the activity starts playback, and
        // resuming it stops it again.
        assertFalse(playing(players));
        controller.pause().stop();
        idle(100);
        assertTrue(playing(players));
        controller.start().resume();
        idle(100);
        assertFalse(playing(players));
    }

    @Test
    public void bluetoothOffIsShownUntilTurnedOn_aRefusedUnlockLeavesHomeLocked() {
        phone(true, false);
        View v = loginWithVersion2Device();
        // With Bluetooth off, the notification says so and no scan callback is registered.
        waitUntil(() -> activity.getString(R.string.bluetooth_not_open).equals(notification()));
        assertEquals(activity.getString(R.string.bluetooth_not_open), notification());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Once Bluetooth is turned on, scanning starts and the notification switches to running,
        // with no restart of the service.
        shadowOf(adapter).setEnabled(true);
        BluetoothAdapter.LeScanCallback scan = scanning();
        waitUntil(() -> activity.getString(R.string.running).equals(notification()));
        assertEquals(activity.getString(R.string.running), notification());

        // The terminal refuses the key: Home stays locked and asks the server again 5 s later.
        BluetoothGattService lock = lockService();
        BluetoothGatt gatt = connect(advertise(scan, "00:11:22:33:44:55", "QD " + BLUE_ID), lock);
        terminalNotifies(gatt, lock, BleConstants.STATUS_UUID, (byte) 1);
        // Counts summary requests before the refusal, so the growth after the 5.2 s idle shows the
        // server was asked again.
        int summaries = receivedUnder("/app/dev/status/summery/").size();
        // Result 1 is the refusal; only 0 unlocks.
        terminalNotifies(gatt, lock, BleConstants.UNLOCK_RESULT_UUID, (byte) 1);
        idle(5200);
        assertEquals(activity.getString(R.string.lock), text(v, R.id.tv_home_lock));
        assertTrue(receivedUnder("/app/dev/status/summery/").size() > summaries);
    }

    @Test
    public void withoutBluetoothLeTheSystemIsTooLowAndNothingIsScanned() {
        phone(false, true);
        loginWithVersion2Device();
        idle(0);
        assertEquals(activity.getString(R.string.system_version_is_too_low), notification());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Without BLE support the service creates no BLE manager at all.
        assertNull(ble.getBleManager());
    }
}
