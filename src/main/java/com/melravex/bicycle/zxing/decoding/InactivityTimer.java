/*
 * Sets the keep-screen-on flag and posts a runnable on the main looper that clears it after five
 * minutes. onActivity cancels and reposts that runnable; shutdown clears the flag at once.
 */
package com.melravex.bicycle.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * 扫码闲置计时：扫码时保持屏幕常亮，五分钟没有扫到码后让屏幕可以熄灭（熄屏后界面暂停，相机随之关闭），
 * 每次扫到码重新计时。
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable releaser = new Runnable() {
		@Override
		public void run() {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(releaser);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler.postDelayed(releaser, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(releaser);
		// Runs the releaser directly, so the flag is lifted now rather than after the delay.
		releaser.run();
	}
}
