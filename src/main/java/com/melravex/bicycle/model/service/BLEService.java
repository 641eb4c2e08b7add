/*
 * Runs in the background as an Android service and drives a Bluetooth Low Energy unlock through a
 * BleConnectionManager, publishing itself through a static instance so screens can call it
 * directly. A call to sendCommand first runs initBle, which checks the device and API level,
 * creates the manager and attaches one cached listener. It then queues a "running" notification
 * and starts the unlock. Listener events come back two ways: Bluetooth on/off changes go through
 * the handler to a foreground notification, and unlock results or disconnects become broadcasts.
 * stopBle stops the unlock and drops the notification, and the bound interface exposes only an
 * empty action.
 */
package com.melravex.bicycle.model.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.bluetooth.BleConnectionManager;
import com.melravex.bicycle.model.bluetooth.ConnectionListenerAdapter;
import com.melravex.bicycle.model.bluetooth2.EmptyAudioPlayer;
import com.melravex.bicycle.util.LogUtil;

@SuppressLint("HandlerLeak") public class BLEService extends Service {
	/**
	 * Set in onCreate and never cleared in this class, so getInstance returns null until the
	 * system has created the service.
	 */
	private static BLEService instance = null;
	/**
	 * Becomes true only after initBle passes its checks, and nothing here sets it back. It also
	 * decides which messages showNotification will show.
	 */
	private boolean bleReady;
	private BleConnectionManager bleManager;
	private ConnectionListenerAdapter bleCallback;
	private static final int NOTIFICATION_ID = 5235;
	private Notification.Builder notificationBuilder = null;
	/**
	 * Starts true, so a first "Bluetooth on" report posts nothing, while a first "off" report
	 * differs and posts message 2.
	 */
	private boolean bluetoothOn = true;

	public static BLEService getInstance() {
		return instance;
	}

	/**
	 * Bound clients get this stub, and its single action does nothing.
	 */
	private IQDService.Stub binder = new IQDService.Stub() {
		@Override public void performAction() throws RemoteException {
		}
	};

	@Override public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override public void onCreate() {
		super.onCreate();
		LogUtil.log("BLEService", "onCreate");
		try {
			instance = this;
		}
		catch (Exception e) {}
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.log("BLEService", "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed for memory, with
		// a null intent; onStartCommand does nothing with the intent anyway.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Releases the shared audio player obtained for this service's context; any exception
			// is only printed so the destroy still completes.
			EmptyAudioPlayer.getInstance(this).release();
			stopSelf();
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void showNotification(String title, String message) {
		// Before BLE is ready, only the "system version too low" text gets through. Example:
		// sendCommand on a device without BLE posts message 1, and that text is shown even though
		// bleReady is false; messages 0 and 2 would be dropped.
		if (!bleReady && !message.equals(getResources().getString(R.string.system_version_is_too_low))) {
			return;
		}
		Intent notificationIntent = new Intent(this, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
		// PendingIntent that opens MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder = new Notification.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(message);
		notificationBuilder.setContentIntent(pendingIntent);
		// The ID stays the same on every call, so each new message replaces the shown foreground
		// notification instead of adding another.
		startForeground(NOTIFICATION_ID, notificationBuilder.build());
	}

	private void initBle() {
		// Once set up, later calls return at once, so the listener is attached only on the first
		// successful call.
		if (bleReady) {
			return;
		}
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return;
		}
		// The BLE API calls need API level 18 or higher. On older devices bleReady stays false,
		// and sendCommand turns that into message 1.
		if (Build.VERSION.SDK_INT < 18) {
			return;
		}
		// An existing manager is kept and reused rather than rebuilt.
		if (bleManager == null) {
			bleManager = new BleConnectionManager(this);
		}
		bleManager.setListener(getBleCallback());
		bleReady = true;
	}

	/**
	 * Message codes: 0 shows "running", 1 "system version too low", 2 "Bluetooth not open"; any
	 * other code is ignored. Messages run on the thread that built the service, so notifications
	 * are posted from there.
	 */
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showNotification(getResources().getString(R.string.smart_unlock), getResources().getString(R.string.running));
					break;
				case 1:
					showNotification(getResources().getString(R.string.smart_unlock), getResources().getString(R.string.system_version_is_too_low));
					break;
				case 2:
					showNotification(getResources().getString(R.string.smart_unlock), getResources().getString(R.string.bluetooth_not_open));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Created once and cached, so repeated setup hands the manager the same listener object.
	 */
	private ConnectionListenerAdapter getBleCallback() {
        if (bleCallback != null) {
            return bleCallback;
        }
		bleCallback = new ConnectionListenerAdapter() {
			@Override public void onBluetoothState(boolean on) {
				// Only changes are reported: a repeated "off" after an "off" posts nothing.
				// Example: off posts 2, then on posts 0.
				if (on != bluetoothOn) {
					bluetoothOn = on;
					handler.sendEmptyMessage(on ? 0 : 2);
				}
			}

			// A successful unlock sends the unlock broadcast. A failed one sends the lock
			// broadcast, the same one a disconnect sends.
			@Override public void onUnlockResult(boolean success) {
				if (success) {
					sendBroadcast(new Intent("com.bicycle.action_ter_unlock"));
				}
				else {
					sendBroadcast(new Intent("com.bicycle.action_ter_lock"));
				}
			}

			@Override public void onDisconnected() {
				sendBroadcast(new Intent("com.bicycle.action_ter_lock"));
			}
		};
		return bleCallback;
	}

	/**
	 * If BLE can't be set up, this posts message 1 and returns without throwing. Otherwise it asks
	 * the manager to unlock the device named "QD " followed by the given Bluetooth id, passing
	 * bikeId along.
	 */
	public void sendCommand(String bluetoothId, String bikeId) throws Exception {
		initBle();
		if (!bleReady) {
			handler.sendEmptyMessage(1);
			return;
		}
		if (bleManager != null) {
			// "Running" is queued before the polling starts, so a "Bluetooth off" found by the
			// first poll comes after it and stays shown.
			handler.sendEmptyMessage(0);
			bleManager.startUnlock("QD " + bluetoothId, bikeId);
		}
	}
	
	/**
	 * bleReady stays true afterwards, so the next sendCommand reuses the manager without
	 * re-running the checks. stopForeground(true) also removes the notification.
	 */
	public void stopBle() throws Exception {
		if (bleManager != null) {
			bleManager.stopUnlock();
		}
		stopForeground(true);
	}
	
	/** The older screens' name for sendCommand: a newly bound terminal's Bluetooth id and key. */
	public void addTerminal(String bluetoothId, String bikeId) {
		// Exceptions from sendCommand are printed, not passed to the caller.
		try {
			sendCommand(bluetoothId, bikeId);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/** The older screens' name for stopBle, when a terminal is unbound. */
	public void removeTerminal(String bluetoothId) {
		// The Bluetooth id is not used; every call stops the unlock the same way, and errors are
		// only printed.
		try {
			stopBle();
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Returns null until initBle has created the manager.
	 */
	public BleConnectionManager getBleManager() {
		return bleManager;
	}
}
