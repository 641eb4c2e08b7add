/*
 * Settings menu in which each row gets a SettingClickListener carrying a fixed index. Its onClick
 * either closes the screen, builds an intent that is started at the end, shows the logout
 * confirmation, or flips one of two push preferences. Both push flags are loaded from PrefsHelper
 * at creation, and each toggle writes its flag back and updates its switch. Logout shows a
 * ConfirmDialog whose button listener is a separate class, and runClearData is the entry that
 * starts the cleanup with a loading dialog.
 */
package com.melravex.bicycle.view.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseActivity;

import unnamed.DataCleaner;
import unnamed.PrefsHelper;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.LogoutConfirmClickListener;
import unnamed.ClearDataCallback;

public class SettingActivity extends BaseActivity {

	private TextView backView, accountInfoView, bindBikeView, aboutBikeView, helpView, exitLoginView,
			feedbackView;
	private RadioButton terminalPushSwitch, activityPushSwitch;

	/**
	 * Copies of the values stored under _terPush and _actPush; each toggle flips its field, writes
	 * it back and sets the matching switch.
	 */
	private boolean terminalPushEnabled, activityPushEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViews();
		setClickListeners();
		loadPreferences();
	}

	private void findViews() {
		backView = (TextView) findViewById(R.id.tv_setting_back);
		accountInfoView = (TextView) findViewById(R.id.tv_setting_accountInfo);
		bindBikeView = (TextView) findViewById(R.id.tv_setting_bindBicycle);
		aboutBikeView = (TextView) findViewById(R.id.tv_setting_aboutBicycle);
		helpView = (TextView) findViewById(R.id.tv_setting_help);
		exitLoginView = (TextView) findViewById(R.id.tv_setting_exitLogin);
		feedbackView = (TextView) findViewById(R.id.tv_setting_feedback);
		terminalPushSwitch = (RadioButton) findViewById(R.id.rb_setting_terPush);
		activityPushSwitch = (RadioButton) findViewById(R.id.rb_setting_actPush);
	}

	private void setClickListeners() {
		// Each index picks a branch in SettingClickListener.onClick; index 2 opens
		// ModifyFeedActivity in feedback mode.
		backView.setOnClickListener(new SettingClickListener(0));
		accountInfoView.setOnClickListener(new SettingClickListener(1));
		feedbackView.setOnClickListener(new SettingClickListener(2));
		bindBikeView.setOnClickListener(new SettingClickListener(3));
		aboutBikeView.setOnClickListener(new SettingClickListener(4));
		helpView.setOnClickListener(new SettingClickListener(5));
		exitLoginView.setOnClickListener(new SettingClickListener(6));
		terminalPushSwitch.setOnClickListener(new SettingClickListener(7));
		activityPushSwitch.setOnClickListener(new SettingClickListener(8));
	}

	private void loadPreferences() {
		terminalPushEnabled = PrefsHelper.getBoolean(this, "_terPush");
		activityPushEnabled = PrefsHelper.getBoolean(this, "_actPush");
		refreshSwitches();
	}

	/**
	 * The selected state, not the checked state, shows each flag, so the look follows these fields
	 * rather than the RadioButton's own checking.
	 */
	public void refreshSwitches() {
		terminalPushSwitch.setSelected(terminalPushEnabled);
		activityPushSwitch.setSelected(activityPushEnabled);
	}

	class SettingClickListener implements View.OnClickListener {

		private int index;

		public SettingClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Branches that open a screen only build the intent, and the single startActivity at
			// the end launches it; branches that leave it null start nothing.
			Intent intent = null;
			switch (index) {
			case 0: // 返回
				finish();
				break;

			case 1: // 个人信息
				intent = new Intent(SettingActivity.this, UpdateInfoActivity.class);
				break;

			case 2: // 意见反馈
				intent = new Intent(SettingActivity.this, ModifyFeedActivity.class);
				// index 2 selects the feedback mode, with a 200-character limit and a submit
				// button.
				intent.putExtra("index", 2);
				break;

			case 3:// 绑定终端
				intent = new Intent(SettingActivity.this, BindingDriveActivity.class);
				break;

			case 4:// 关于本应用
				intent = new Intent(SettingActivity.this, AboutBicycleActivity.class);
				break;

			case 6:// 退出登录
				showLogoutDialog();
				break;

			case 7:// 终端消息推送
				// Flips the flag, stores it, then updates the switch, so the screen and the stored
				// value agree after every tap.
				if (terminalPushEnabled) {
					terminalPushEnabled = false;
				} else {
					terminalPushEnabled = true;
				}
				PrefsHelper.putBoolean(SettingActivity.this, "_terPush", terminalPushEnabled);
				terminalPushSwitch.setSelected(terminalPushEnabled);
				break;

			case 8:// 活动消息推送
				if (activityPushEnabled) {
					activityPushEnabled = false;
				} else {
					activityPushEnabled = true;
				}
				PrefsHelper.putBoolean(SettingActivity.this, "_actPush", activityPushEnabled);
				activityPushSwitch.setSelected(activityPushEnabled);
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}

	}

	/** confirm logout */
	private void showLogoutDialog() {
		ConfirmDialog confirm = new ConfirmDialog(this);
		confirm.show("注销账号", "是否注销此账号信息？", "确定");
		confirm.getConfirmButton().setOnClickListener(new LogoutConfirmClickListener(this, confirm));
	}

	/** accessor used by the logout confirm listener */
	public static void runClearData(SettingActivity activity) {
		activity.clearData();
	}

	/** clear data */
	private void clearData() {
		// The loading dialog is handed to ClearDataCallback together with this activity; this
		// method keeps no reference to either the dialog or the callback.
		final LoadingDialog2 loading = new LoadingDialog2(this, "数据清理中...");
		DataCleaner.getInstance().clean(new ClearDataCallback(this, loading));
	}

}
