/*
 * Shows the splash screen. If ApplicationData already lists running activities it finishes at
 * once. Otherwise it starts a LogoDelayThread bound to this activity, and outside classes reach
 * the LogoHandler and the 400 ms fade-in through the static accessors.
 */
package com.melravex.bicycle.view.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;

import unnamed.LogoDelayThread;
import unnamed.LogoHandler;
import com.melravex.bicycle.util.ToastUtil;

/**
 * LOGO启动页面
 */
@SuppressLint("HandlerLeak")
public class LogoActivity extends BaseActivity {
	
	private Handler handler = new LogoHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToastUtil.setEnabled(true);
		setContentView(R.layout.activity_logo);
		checkLogin();
	}
	
	/**
	 * 已有界面在运行时直接关闭
	 * 否则启动延时线程
	 */
	private void checkLogin() {
		if(ApplicationData.instance.getActivities() != null 
				&& !ApplicationData.instance.getActivities().isEmpty()) {
			finish();
		} else {
			new LogoDelayThread(this).start();
		}
	}
	
	public static Handler getHandler(LogoActivity logoActivity) {
		return logoActivity.handler;
	}
	
	/**
	 * 淡入显示LOGO内容
	 */
	public static void fadeIn(LogoActivity logoActivity) {
		logoActivity.startFadeIn();
	}
	
	/**
	 * 启动显示动画
	 */
	private void startFadeIn() {
		View contentView = findViewById(R.id.rl_logo_content);
		// Fades the content from fully transparent to fully opaque.
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(400);
		contentView.startAnimation(aa);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, including back, so the splash cannot be left by a key press.
		return true;
	}
}
