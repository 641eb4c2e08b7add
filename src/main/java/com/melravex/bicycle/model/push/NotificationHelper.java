/*
 * Shows the app's system notifications through one shared instance. A caller sets the warning,
 * urgent and needSound flags first and then calls showNotification, which builds the notification
 * through buildNotification. The flags are read when each notification is built, so they apply to
 * every later notification until they are changed. A warning with sound either plays a bundled raw
 * audio file at once or attaches that file as the notification sound, depending on the device
 * model; other notifications use the default sound. Tapping a notification opens MainActivity,
 * with the content added as extras for warnings and urgent messages.
 */
package com.melravex.bicycle.model.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DebugLog;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;

public class NotificationHelper {

	private static NotificationHelper instance = null;

	private Context context;

	private boolean warning;

	private boolean urgent;

	private boolean needSound = true;


	private NotificationHelper(Context context) {
		this.context = context;
	}

	/**
	 * The context passed on the first call is kept for the life of the instance; contexts passed
	 * on later calls are ignored.
	 */
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	/**
	 * Every notification targets MainActivity with request code 1, so all of them share one
	 * PendingIntent. With FLAG_UPDATE_CURRENT, the extras of the newest notification replace those
	 * of earlier ones.
	 */
	private PendingIntent buildPendingIntent(int flag, String content) {
		Intent hasLaunch = new Intent();
		if (warning || urgent) {
			hasLaunch.putExtra("isFromWaring", true);
			hasLaunch.putExtra("Waring", content);
		}
		hasLaunch.setClass(context, MainActivity.class);
		PendingIntent pit = PendingIntent.getActivity(context, 1, hasLaunch, flag);
		return pit;

	}

	/**
	 * cmdType is used as the notification id, so cancelling it and then notifying replaces any
	 * notification of the same type that is already shown.
	 */
	public void showNotification(int cmdType, String content) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(cmdType);
		Notification notification = buildNotification(content);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(cmdType, notification);
	}

	private Notification buildNotification(String content) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		mBuilder.setContentTitle("云骑").setContentText(content).setContentIntent(buildPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, content)) // pendingIntent
				.setTicker("您有一条新的通知，请查看!").setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(R.drawable.ic_launcher);
		LogUtil.logInfo("info", "通知：isWaring = " + warning + ",isNeedSound = " + needSound);
		DebugLog.log("通知：isWaring = " + warning + ",isNeedSound = " + needSound);
		if (warning && needSound) {
			DebugLog.log("getRawMp3(mContext)= "+getRawMp3Uri(context));
			String model = Build.MODEL;
			DebugLog.log("机型: "+model);
			// The model check decides whether a MediaPlayer plays the file immediately or the
			// notification plays it as its sound.
			boolean playDirectly = ToastUtil.needsMediaPlayer(model);
			if (playDirectly) {
				try {
					DebugLog.log("直接播放器播放");
					MediaPlayer mp = MediaPlayer.create(context,getRawMp3Uri(context));
					mp.start();
					mp.setVolume(1.0f, 1.0f);
				}catch (IllegalStateException e){
					DebugLog.log("直接播放器播放抛出异常: "+e.getMessage());
				}
			}else {
				DebugLog.log("mBuilder.setSound(getRawMp3(mContext))");
				mBuilder.setSound(getRawMp3Uri(context));
			}
		} else {
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}

		return mBuilder.build();
	}

	/**
	 * Points to the raw resource by its numeric id under the app's package, in a URI form that
	 * both MediaPlayer and the notification sound accept.
	 */
	private  Uri getRawMp3Uri(Context mContext){
		return Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.warning);
	}


	public boolean getNeedSound() {
		return needSound;
	}

	public void setNeedSound(boolean needSound) {
		this.needSound = needSound;
	}

	public boolean getWarning() {
		return warning;
	}

	public void setWarning(boolean warning) {
		this.warning = warning;
	}

	public boolean getUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

}
