/*
 * Reacts to JPush broadcasts by their action. For a received notification it may play the device's
 * default notification ringtone, depending on the manufacturer. For an opened notification it
 * starts MainActivity with the push extras. Registration, custom messages, rich-push callbacks,
 * connection changes and unknown actions are only logged or ignored. Playback goes through
 * playNotificationSound, which keeps the Ringtone in a field so later calls on the same receiver
 * object reuse it, and which uses the application context taken when the receiver is created.
 */
package com.melravex.bicycle.model.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.util.EMLog;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.model.BicycleApplication;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	static String TAG = "JPush";
	
	private Context appContext = BicycleApplication.getAppContext();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String mManufacturer = android.os.Build.MANUFACTURER;
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 自定义消息不作处理
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// A notification whose id is 1 is dropped here, before any sound is played.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			if(notifactionId == 1){
				return;
			}
			if (mManufacturer != null && mManufacturer.toLowerCase().contains("gionee")) {
				playNotificationSound();
			}
			if (mManufacturer != null && mManufacturer.toLowerCase().contains(Build.MANUFACTURER)) {
				playNotificationSound();
			}
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			//打开自定义的Activity
			Intent i = new Intent(context, MainActivity.class);
			// All extras from the push broadcast are copied, so MainActivity sees the same keys.
			i.putExtras(bundle);
			// NEW_TASK is required to start an activity from a receiver's non-activity context;
			// CLEAR_TOP reuses an existing MainActivity by closing the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// A missing extra counts as disconnected.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}


	// 打印所有的 intent extra数据
	private static String extrasToString(Bundle bundle) {
		// Builds one line per extra. The notification id is read as an int, the connection flag as
		// a boolean and other keys as strings. The JSON extra is expanded key by key, e.g.
		// {"a":"1"} gives "key:<extra key>, value: [a - 1]".
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty JSON extra is skipped entirely, and a malformed one is logged and adds
				// no lines.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
				
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Kept across calls so the same Ringtone can be checked with isPlaying and is not restarted.
	 */
	Ringtone ringtone = null;
	protected AudioManager audioManager;
	
	
	/**
	 * Returns without sound when the ringer is in silent mode. Any exception, including a failed
	 * service lookup, goes to CrashReporter and does not reach onReceive.
	 */
	private void playNotificationSound() {
		try {
			audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				LogUtil.log("JPushReceiver", "in slient mode now");
				return;
			}
			if (ringtone == null) {
				Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
				// If no ringtone is found, the field stays null, so the lookup is tried again on
				// the next notification.
				if (ringtone == null) {
					EMLog.d(TAG, "cant find ringtone at:" + notificationUri.getPath());
					return;
				}
			}
			// A sound that is already playing is left running and is not restarted.
			if (!ringtone.isPlaying()) {
				// 三星机型只播放三秒
				String mManufacturer = Build.MANUFACTURER;
				ringtone.play();
				if (mManufacturer != null && mManufacturer.toLowerCase().contains("samsung")) {
					// On Samsung devices, a background thread stops the ringtone after 3000 ms if
					// it is still playing; errors in that thread are ignored.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000);
								if (ringtone.isPlaying()) {
									ringtone.stop();
								}
							} catch (Exception e) {
							}
						}
					}.start();
				}
			}
		
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	
}
