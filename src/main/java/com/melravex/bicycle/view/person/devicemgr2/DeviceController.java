/*
 * Wraps one DeviceManager for MainActivity, keyed by a user id passed through selectIndex, and
 * tracks whether the device list has loaded and whether a list request is pending. selectIndex
 * switches users, reloads the cached list from preferences and asks the server for the list when
 * the cache is empty. onDevicesLoaded then feeds the server reply back into the manager. The
 * remaining methods delegate directly to the manager.
 */
package com.melravex.bicycle.view.person.devicemgr2;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;

import java.util.ArrayList;

/** 设备控制器，提供现在选择设备索引和持有设备管理实例 */
public class DeviceController {

	public DeviceController(MainActivity activity) {
		super();
		this.activity = activity;
		this.manager = new DeviceManager(activity);

	}

	/** 设备管理器 */
	private DeviceManager manager;
	/** 主界面，用于向服务器发请求 */
	private MainActivity activity;
	/** 是否已加载 */
	private boolean loaded;
	/** 是否正在请求 */
	private boolean requested;
	/** 上次设置的用户id */
	private int lastIndex = -1;
	
	public void selectIndex(int index) {


		// When the id changes, reset clears the list and writes empty cache entries under the
		// manager's previous user id before setUserId moves on. For example, going from 3 to 5
		// empties the cache stored for 3; on the first call the previous id is -1.
		if (lastIndex != index) {
			reset();
		}
		lastIndex = index;
		manager.setUserId(index);
		// A list loaded from the cache by setUserId is kept; only an empty list triggers a server
		// request.
		if (getDevices().isEmpty()) {
			requestDevices();
		}
	}

	/** 判断设备版本是否为2 */
	public boolean isVersion2(DeviceInfo device) {
		return device != null ? (device.getVersion() == 2 ? true : false)
				: false;
	}
	
	/** 判断设备版本是否为4 */
	public boolean isVersion4(DeviceInfo device) {
		return device != null ? (device.getVersion() == 4 ? true : false)
				: false;
	}

	public boolean isVersion2Compat(DeviceInfo device) {
		return device != null ? (device.getVersion() == 2 ? true : false)
				: false;
	}

	/** 添加设备 */
	public boolean addDevice(DeviceInfo device) {
		return manager.addDevice(device);
	}

	/** 删除设备 */
	public boolean delete(DeviceInfo device) {
		return manager.delete(device);
	}

	/** 根据设备ID返回DeviceInfo */
	public DeviceInfo getDeviceById(int devId) {
		return manager.findDeviceById(devId);
	}

	/** 设备索引，从0开始 */
	public int getCurrentIndex() {
		return manager.getCurrentIndex();
	}

	/** 当前设备实例 */
	public DeviceInfo getCurrentDevice() {
		return manager.getCurrentDevice();
	}

	// Other names under which the screens ask for the current device.
	public DeviceInfo getDevice() { return getCurrentDevice(); }
	public DeviceInfo getBoundDevice() { return getCurrentDevice(); }

	/** 选择设备 */
	public DeviceInfo selectDevice(int position) {
		return manager.selectDevice(position);
	}

	/** 根据索引获取设备 */
	public DeviceInfo getDeviceAt(int index) {
		return manager.getDeviceAt(index);
	}

	/** 设备列表 */
	public ArrayList<DeviceInfo> getDevices() {
		return manager.getDevices();
	}

	/** 是否已加载 */
	public boolean isLoaded() {
		return loaded;
	}

	/** 请求登录用户绑定的设备列表 */
	public void requestDevices() {
		// This stops a second request while one is pending; the flag stays set until
		// onDevicesLoaded or reset runs.
		if (requested) {
			return;
		}
		requested = true;
		// MainActivity is passed in as the TaskLoader that sends the request.
		manager.fetchDevices(activity);
	}

	/** 完成加载 */
	public void onDevicesLoaded(String result) {
		loaded = true;
		requested = false;
		manager.parseDevices(result);
	}

	/** 刷新设备 */
	public void refreshDevices() {
		manager.notifyDevices();
	}

	/** 重置 */
	public void reset() {
		loaded = false;
		requested = false;
		manager.clear();
	}

	public void clear() { reset(); }
}
