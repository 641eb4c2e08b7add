/*
 * Lists the bicycle terminals bound to the current account and lets the user bind one by scanning
 * a code, unbind one, rename a bike, or pick its brand. A DeviceDataManager built around this
 * activity's handler runs every request, and handleMessage switches on the same codes the requests
 * are issued with, refreshing the drives list, the adapter and the count label. Binding goes
 * startScan (five-terminal limit), CaptureActivity under request 100, handleScanResult, a confirm
 * dialog, submitTerminal, then case 102. Fields such as scanParts, position, bikeName and brand
 * are set before a request and read again when its reply arrives. A per-account bound count kept
 * in preferences is adjusted on each bind or unbind success.
 */
package com.melravex.bicycle.view.personal.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.tetminal.BindDriveEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.customView.NoScrollListView;
import com.melravex.bicycle.view.customView.widget.KJScrollView;
import com.melravex.bicycle.view.newThings.SelectTagActivity;
import com.melravex.bicycle.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.TerminalAdapterBase;
import unnamed.DeviceDataManager;
import unnamed.PrefsHelper;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.EmptyView;
import unnamed.StatusBarTint;
import unnamed.BluetoothDialog;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.BindingDriveHandler;
import unnamed.TerminalAdapter;
import unnamed.UnbindClickListener;
import unnamed.BluetoothEnableCallback;
import unnamed.AnalyticsTracker;

@SuppressLint("HandlerLeak")
public class BindingDriveActivity extends FragmentActivity {

	/**
	 * Passed to the DeviceDataManager in restoreData; handleMessage switches on the same codes the
	 * manager's requests are issued with.
	 */
	private Handler handler = new BindingDriveHandler(this);

	private TextView backView, sweepView, terminalNumView;
	private NoScrollListView terminalListView;
	private KJScrollView scrollView;
	private TerminalAdapterBase adapter;
	private EmptyView emptyView;

	private LoadingDialog2 loadingDialog;
	private BluetoothDialog bluetoothDialog;

	private DeviceDataManager dataManager;

	/**
	 * Set from the data manager's list or from saved state, and null until one of those happens,
	 * which is why startScan and onSaveInstanceState check it.
	 */
	private ArrayList<BindDriveEntity> drives;
	/**
	 * The four parts of the last valid scan. They are kept until the bind reply arrives: part 0 is
	 * shown in the confirm dialog, and parts 1 and 2 go to the BLE service on success.
	 */
	private String[] scanParts;

	/**
	 * Row in drives that the rename and brand flows act on. It is set from outside through
	 * setPosition and read again in onActivityResult and in cases 104 and 105, so it must not
	 * change between the request and its reply.
	 */
	private int position;
	/**
	 * The new name, and brand below, are held between the updateDrive call and its reply, because
	 * cases 104 and 105 apply them to the list only when arg1 reports 0.
	 */
	private String bikeName;

	private String brand;

	/** accessors used by the handler, the adapter and the dialog listeners */
	public static DeviceDataManager getDataManager(BindingDriveActivity activity) {
		return activity.dataManager;
	}

	public static void setPosition(BindingDriveActivity activity, int position) {
		activity.position = position;
	}

	/**
	 * Creates a dialog only when none exists, so repeated calls while one is pending keep the
	 * first dialog and its message.
	 */
	private void showLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this, msg);
		}
	}

	public static void hideLoadingDialog(BindingDriveActivity activity) {
		activity.dismissLoadingDialog();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Cleared so the next showLoadingDialog builds a new dialog rather than reusing a
		// dismissed one.
		loadingDialog = null;
	}

	/**
	 * Callers set a message right after this, so the empty view must exist on return; it is
	 * created once and reused.
	 */
	private void showEmptyView() {
		terminalListView.setVisibility(View.GONE);
		if (emptyView == null) {
			emptyView = new EmptyView(BindingDriveActivity.this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_drive);

		setStatusBarTint();
		initViews();
		setClickListeners();
		// Must run after initViews, because restoreData writes to the count label and may fill the
		// list adapter.
		restoreData(savedInstanceState);
		checkBluetooth();
	}

	private void setStatusBarTint() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 创建状态栏的管理实例
			StatusBarTint mTintManager = new StatusBarTint(this);
			// 激活状态栏设置
			mTintManager.setStatusBarTintEnabled(true);
			// 申明状态栏对应的透明颜色
			mTintManager.setTranslucentStatus(this, true);
			mTintManager.setNavigationBarTintEnabled(true);
			// 设置状态栏颜色
			mTintManager.setStatusBarTintColor(Color.parseColor("#2c9dfd"));
		}

	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_bind_back);
		sweepView = (TextView) findViewById(R.id.tv_bind_sweep);
		terminalNumView = (TextView) findViewById(R.id.tv_bind_terminalNum);
		terminalListView = (NoScrollListView) findViewById(R.id.lv_bind_terminals);
		scrollView = (KJScrollView) findViewById(R.id.bind_bike_scrollview);
		// Starts with no data; showTerminals fills it through setData once drives exist.
		adapter = new TerminalAdapter(this, this, null);
		terminalListView.setAdapter(adapter);
	}

	public static void openModifyBikeActivity(BindingDriveActivity activity, int position) {
		activity.startModifyBikeActivity(position);
	}

	/** start ModifyFeedActivity to rename the bike */
	private void startModifyBikeActivity(int position) {
		Intent intent = new Intent(this, ModifyFeedActivity.class);
		// index 1 selects the rename mode of ModifyFeedActivity (7-character limit, current name
		// as hint). Request code 1 routes the result to the rename branch of onActivityResult.
		intent.putExtra("index", 1);
		intent.putExtra("bikename", adapter.getItem(position).getZdmc());
		intent.putExtra("brand", adapter.getItem(position).getClpp());
		startActivityForResult(intent, 1);
	}

	public static void openSelectTagActivity(BindingDriveActivity activity, int type, int limitCount, String title,
			String content, String[] tags) {
		activity.startSelectTagActivity(type, limitCount, title, content, tags);
	}

	/** start SelectTagActivity */
	private void startSelectTagActivity(int type, int limitCount, String title, String content, String[] tags) {
		Intent intent = new Intent(this, SelectTagActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("limitCount", limitCount);
		intent.putExtra("tags", tags);
		// Request code 2 sends the picked value, read from the content extra, to the brand branch
		// of onActivityResult.
		startActivityForResult(intent, 2);
	}

	private void setClickListeners() {
		backView.setOnClickListener(new BindingDriveClickListener(0));
		sweepView.setOnClickListener(new BindingDriveClickListener(1));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (drives != null) {
			// Only the list is saved. With it, restoreData skips the network request; without it,
			// a fresh request 101 is issued.
			outState.putSerializable("drives", drives);
		}
		super.onSaveInstanceState(outState);
	}

	/** restore saved drives or request them */
	@SuppressWarnings("unchecked")
	private void restoreData(Bundle savedInstanceState) {
		// Placeholder count shown until the drives are known.
		terminalNumView.setText("已绑定车辆：0个");

		if (savedInstanceState != null) {
			drives = (ArrayList<BindDriveEntity>) savedInstanceState.getSerializable("drives");
		}

		// Created once here and reused for every later request from this screen.
		if (dataManager == null) {
			dataManager = new DeviceDataManager(handler);
		}

		if (drives != null) {
			dataManager.setDrives(drives);
			showTerminals();
		} else {
			showLoadingDialog(getResources().getString(R.string.onLoading));
			// 101 is the code answered by the first case of handleMessage.
			dataManager.request(101);
		}
	}

	/** 显示终端列表 */
	private void showTerminals() {
		scrollView.setBackgroundResource(R.drawable.default_pic);
		terminalNumView.setVisibility(View.VISIBLE);
		terminalListView.setVisibility(View.VISIBLE);
		if (emptyView != null) {
			emptyView.setViewVisibility(View.GONE);
		}
		// For example, a list of three drives shows 已绑定车辆：3个.
		terminalNumView.setText("已绑定车辆：" + drives.size() + "个");
		adapter.setData(drives);
	}

	public static void deliverMessage(BindingDriveActivity activity, Message msg) {
		activity.handleMessage(msg);
	}

	/** handle messages posted to the handler */
	private void handleMessage(Message msg) {
		switch (msg.what) { // determine the message type
		case 101:
			if (msg.arg1 == 0) { // success
				drives = dataManager.getDrives();
				if (drives.isEmpty()) {
					showEmptyView();
					emptyView.setMessage("您还没有终端设备，请绑定终端");
				} else {
					showTerminals();
				}
			} else { // fail
				showEmptyView();
				emptyView.setMessage(getResources().getString(R.string.reqFail));
			}
			break;

		case 102:
			switch (msg.arg1) {
			case -1:
				ToastUtil.showShort(this, "绑定失败，请重试");

				Map<String, String> failMap = new HashMap<String, String>();
				failMap.put("type", "melravex");
				AnalyticsTracker.onEvent(BindingDriveActivity.this, "melravex_bindfail", failMap);
				break;

			case 0:// success
				ToastUtil.showShort(this, "绑定成功");
				drives = dataManager.getDrives();
				showTerminals();

				// By now scanParts must still hold the code confirmed in the dialog. The stored
				// count is raised before the terminal's id and timestamp parts go to the service.
				updateTerminalCount(1);
				ApplicationData.instance.addPendingId(2);
				sendToService(scanParts[1], scanParts[2]);

				Map<String, String> successMap = new HashMap<String, String>();
				successMap.put("type", "melravex");
				AnalyticsTracker.onEvent(BindingDriveActivity.this, "melravex_bindsuc", successMap);
				break;

			case 1:// binded
				ToastUtil.showLong(this, "此终端已经被绑定,请勿重复绑定");
				break;
			}
			break;

		case 103:
			if (msg.arg1 == 0) { // success
				ToastUtil.showShort(this, "已成功解绑");
				drives = dataManager.getDrives();
				showTerminals();
				updateTerminalCount(-1);
				ApplicationData.instance.addPendingId(2);

				// 通知服务移除该终端
				if (ApplicationData.instance.getBleService() != null) {
					// For the unbind reply, msg.obj carries the terminal id. It is trimmed before
					// use and must be non-null here.
					ApplicationData.instance.getBleService().removeTerminal(msg.obj.toString().trim());
				}

				Map<String, String> successMap = new HashMap<String, String>();
				successMap.put("type", "melravex");
				AnalyticsTracker.onEvent(BindingDriveActivity.this, "melravex_unbindsuc", successMap);
			} else {
				ToastUtil.showShort(this, "解绑失败，请重试");
			}
			break;

		case 104:
			if (msg.arg1 == 0) {
				// Applies the saved bikeName to the row at position only after the server reports
				// success, then redraws the list.
				drives.get(position).setZdmc(bikeName);
				adapter.notifyDataSetChanged();
				ApplicationData.instance.addPendingId(2);

			}
			break;

		case 105:
			if (msg.arg1 == 0) {
				drives.get(position).setClpp(brand);
				adapter.notifyDataSetChanged();
				ApplicationData.instance.addPendingId(2);
			}
			break;

		case 107:
			if (msg.arg1 == 0) {
				// Opens the tag picker as a single choice (type 2, limit 1) over the brands the
				// manager fetched; the pick comes back under request code 2.
				startSelectTagActivity(2, 1, "品牌选择", "", dataManager.getBrands());
			} else {
				ToastUtil.showShort(this, "获取车辆品牌失败，请重试！");
			}

			break;
		}
	}

	/** increase or decrease the count of bound terminal */
	private void updateTerminalCount(int count) {
		// The count is stored per account under the account followed by "_terCount". For example,
		// with 1 stored, an unbind passes -1 and 0 is written; a running BLE service then leaves
		// the foreground and its notification is removed.
		StringBuilder sb = new StringBuilder();
		sb.append(ApplicationData.instance.getAccount()).append("_terCount");
		String budUnionKey = sb.toString();
		int terCount = PrefsHelper.getInt(this, budUnionKey);
		terCount += count;
		PrefsHelper.putInt(this, budUnionKey, terCount);
		if (terCount <= 0 && ApplicationData.instance.getBleService() != null) {
			ApplicationData.instance.getBleService().stopForeground(true);
		}
	}

	/** receive data from other activity */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Request 100 is the scan started in startScan; the raw text is trimmed before it is
		// validated.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			String result = intent.getExtras().getString("scanRet").trim();
			handleScanResult(result);
		}

		// An empty name or brand sends no request, so the row keeps its old value.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && intent != null) {
			bikeName = intent.getExtras().getString("bikename");
			if (!ToastUtil.isEmpty(bikeName)) {
				dataManager.updateDrive(104, drives.get(position), bikeName);
			}
		}

		if (requestCode == 2 && resultCode == Activity.RESULT_OK && intent != null) {
			brand = intent.getStringExtra("content");
			if (!ToastUtil.isEmpty(brand)) {
				dataManager.updateDrive(105, drives.get(position), brand);
			}

		}

		super.onActivityResult(requestCode, resultCode, intent);

	}

	/** handle result from scan */
	private void handleScanResult(String result) {
		if (ToastUtil.isEmpty(result)) {
			ToastUtil.showShort(BindingDriveActivity.this, "无效信息，请重新扫描");
		} else {
			// Exactly four parts are required. String.split drops trailing empty parts, so
			// "A-B-C-" yields three and is rejected like "A-B-C", while "A-B-C-D" is accepted.
			String[] codes = result.split("-");
			if (codes.length != 4) {
				ToastUtil.showShort(BindingDriveActivity.this, "无效信息，请重新扫描");
			} else {
				scanParts = codes;
				// Position 0 makes submitTerminal issue the bind request 102.
				showConfirmDialog("绑定终端", codes[0], 0);
			}
		}
	}

	/** send data to service */
	private void sendToService(String terId, String timestamp) {
		// Starts the service when it is not running, then looks it up again to add the terminal
		// with the scanned id and timestamp parts.
		if (ApplicationData.instance.getBleService() == null) {
			ApplicationData.instance.startBleService();
		}
		ApplicationData.instance.getBleService().addTerminal(terId, timestamp);
	}

	public static void confirmTerminal(BindingDriveActivity activity, String title, String terminalId, int position) {
		activity.showConfirmDialog(title, terminalId, position);
	}

	/** confirm to bind or unbind terminal */
	private void showConfirmDialog(String title, String terminalId, int position) {
		String strBind = "终端系列号：" + terminalId;
		ConfirmDialog confirm = new ConfirmDialog(this);
		confirm.show(title, strBind, "确定");
		confirm.getConfirmButton().setOnClickListener(new UnbindClickListener(this, confirm, terminalId, position));
	}

	public static void requestSubmitTerminal(BindingDriveActivity activity, String id, int position) {
		activity.submitTerminal(id, position);
	}

	/** bind or unbind terminal */
	private void submitTerminal(String id, int position) {
		showLoadingDialog("数据提交...");
		// 0 issues the bind request 102 and 1 issues the unbind request 103; their replies arrive
		// in the matching cases of handleMessage.
		switch (position) {
		case 0:
			dataManager.submitTerminal(102, id);
			break;

		case 1:
			dataManager.submitTerminal(103, id);
			break;
		}
	}

	/** check bluetooth */
	private void checkBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The prompt appears only when Bluetooth is off. The last argument fills the dialog's
		// bikeAddress parameter with the cancel label.
		if (!mBluetoothAdapter.isEnabled()) {
			showBluetoothDialog("打开蓝牙", "轻击图标开启蓝牙", R.drawable.ic_bind_bluetooth, "取消");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back while the Bluetooth dialog is showing only closes the dialog and returns true, so
		// the activity stays open. Every other key gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && bluetoothDialog != null && bluetoothDialog.isShowing()) {
			dismissBluetoothDialog();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void showBluetoothDialog(String title, String content, int resId, String bikeAddress) {
		if (bluetoothDialog == null) {
			bluetoothDialog = new BluetoothDialog(this);
			bluetoothDialog.setCallback(new BluetoothEnableCallback(this));
		}

		bluetoothDialog.show(title, content, resId, bikeAddress);

	}

	public static void hideBluetoothDialog(BindingDriveActivity activity) {
		activity.dismissBluetoothDialog();
	}

	private void dismissBluetoothDialog() {
		if (bluetoothDialog != null) {
			bluetoothDialog.dismiss();
		}
		// Nulling the field makes the next showBluetoothDialog build a new dialog and register a
		// new BluetoothEnableCallback.
		bluetoothDialog = null;
	}

	/** start scan */
	private void startScan() {
		StringBuilder builder = new StringBuilder();
		builder.append(ApplicationData.instance.getAccount()).append("_terCount");
		String key = builder.toString();
		int terCount = PrefsHelper.getInt(this, key);
		// Either limit blocks scanning: the stored per-account count or the loaded list reaching
		// 5. For example, 5 stored with 4 rows listed still shows the limit toast.
		if (terCount >= 5 || (drives != null && drives.size() >= 5)) {
			ToastUtil.showLong(this, "最多绑定5个终端，请先解绑在绑定");
		} else {
			startActivityForResult(new Intent(this, CaptureActivity.class), 100);
		}
	}

	/**
	 * Position 0 is the back row and 1 is the scan row, as wired in setClickListeners.
	 */
	class BindingDriveClickListener implements View.OnClickListener {

		private int position;

		public BindingDriveClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (position) {
			case 0: // 返回
				finish();
				break;

			case 1:// 扫描
				startScan();
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		AnalyticsTracker.onResume(BindingDriveActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(BindingDriveActivity.this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Exceptions from dismissing or releasing are ignored, so super.onDestroy always runs.
		try {
			dismissLoadingDialog();
			dataManager.release();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
