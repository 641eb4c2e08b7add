/*
 * Keeps the device list and the selected index for one user id and mirrors both into preferences
 * under keys suffixed with that id. It posts the selected DeviceInfo (or a blank one when there is
 * none) and the list itself on EventBus so screens can react. Local edits through addDevice,
 * delete or selectDevice are persisted immediately. Server data arrives as JSON in parseDevices,
 * which loadFromPrefs also reuses because the cache is stored in the same
 * {"success":true,"result":[...]} shape. setUserId must run before the list is used, because it
 * picks the preference keys and loads the cache.
 */
package com.melravex.bicycle.view.person.devicemgr2;

import android.content.Context;
import android.text.TextUtils;

import com.hd.hdframe.base.TaskLoader;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备管理器，负责设备列表管理
 */
public class DeviceManager {

	public static final String DEV_LIST_KEY = "DevList";
	private static final String NOW_DEV_INDEX_KEY = "nowDevIndex";
	/** 上下文 */
	private Context context;
	/** 用户id,方便管理各自的设备 */
	private int userId = -1;

	public void setUserId(int userId) {
		this.userId = userId;
		// Loading here replaces the list with the new user's cache; when nothing is cached, the
		// list is left as it was.
		loadFromPrefs();// 读取设备列表
	}

	private int currentIndex;// 当前选择设备索引
	private ArrayList<DeviceInfo> devices;// 当前登录用户绑定的设备列表
	private DeviceInfo currentDevice;// 当前设备信息
	private final String listUrl = AppConstants.SERVER_URL
			+ "/app/dev/mgr/list.do";

	public DeviceManager(Context c) {
		this.context = c;
		devices = new ArrayList<DeviceInfo>();

	}

	private final String devsPrefsKey = "user_devs";

	/**
	 * 添加进设备列表
	 * 
	 * @param temp
	 *            设备信息
	 * @return true表示：添加成功；false表示，添加失败，已经存在列表中
	 */
	public boolean addDevice(DeviceInfo temp) {
		if (temp == null)
			return false;
		boolean b;
		// Duplicates are found with contains, so DeviceInfo equality decides; a duplicate returns
		// false and nothing is saved.
		if (!devices.contains(temp)) {
			b = devices.add(temp);
			if (b) {
				persistDevices();
			}
		} else
			b = false;

		return b;
	}

	public boolean delete(DeviceInfo temp) {
		if (temp == null)
			return false;
		boolean b = false;
		if (devices.contains(temp)) {

			b = devices.remove(temp);
			if (b) {
				persistDevices();
			}
		}
		return b;
	}

	/**
	 * 获取当前设备位置
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * 选择设备
	 * 
	 * @param index
	 *            要选择的设备索引
	 */
	public DeviceInfo selectDevice(int index) {

		// The index must lie within 0..size-1; otherwise ArrayList.get throws after the index has
		// already been written to preferences.
		currentIndex = index;
		PrefUtil.putInt(context, NOW_DEV_INDEX_KEY + this.userId, currentIndex);
		currentDevice = devices.get(index);
		EventBus.getDefault().post(currentDevice);
		return currentDevice;
	}

	public void persistDevices() {
		String json = "";
		// After any add or delete, the last device in the list becomes current: deleting one of
		// three devices leaves index 1 selected. An empty list posts a blank DeviceInfo and caches
		// "" with index 0.
		if (devices == null || devices.isEmpty()) {
			currentIndex = 0;
			currentDevice = null;
			EventBus.getDefault().post(new DeviceInfo());
		} else {
			currentIndex = devices.size() - 1;
			currentDevice = devices.get(currentIndex);
			EventBus.getDefault().post(currentDevice);
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("success", true);
            map.put("result", devices);
			json = JsonUtils.toJson2(map);
		}
		saveToPrefs(currentIndex, json);
	}

	/** 检查当前选择设备的下标是否变化 */
	public boolean hasCurrentDeviceChanged() {

		// Reports no change only when a device is selected, the index is still in range and the
		// device at that index has the same devId. In that case it swaps in the freshly parsed
		// object for that id.
		if (currentDevice != null
				&& currentIndex < devices.size()
				&& devices.get(currentIndex).getDevId() == currentDevice
						.getDevId()) {
			currentDevice = devices.get(currentIndex);
			return false;
		}
		return true;
	}

	public void notifyDevices() {
		// 持久化设备信息，以便下次登录的时候加载
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("success", true);
        map.put("result", devices);
		String json = JsonUtils.toJson2(map);
		saveToPrefs(currentIndex, json);

	}

	/**
	 * 根据ID返回
	 */
	public DeviceInfo findDeviceById(int id) {
		DeviceInfo result = null;
		if (devices != null && !devices.isEmpty()) {
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getDevId() == id) {
					result = devices.get(i);
					break;
				}
			}
		}
		return result;
	}

	public DeviceInfo getDeviceAt(int index) {
		DeviceInfo result = null;
		if (devices != null && !devices.isEmpty()) {
			result = devices.get(index);
		}
		return result;
	}

	public ArrayList<DeviceInfo> getDevices() {
		return devices;
	}

	public DeviceInfo getCurrentDevice() {
		return currentDevice;
	}

	/*
	 * 上传设备查询请求
	 */
	public void fetchDevices(TaskLoader receiver) {
		TaskEntity task = new TaskEntity(listUrl, null, null, DEV_LIST_KEY);
		task.setHttpType(1);
		receiver.load(task);
	}

	/**
	 * 解析服务器返回的结果
	 */

	synchronized public void parseDevices(String jsonStr) {
		try {
			// A reply whose success flag is false leaves the list and the cache untouched, and
			// exceptions are caught. Either way, the list is still posted at the end.
			if (JsonUtils.fromJsonClass(jsonStr, ResultUtil.Result.class).success) {
				devices = JsonUtils.getJsonList(jsonStr, "result",
						DeviceInfo.class);

				if (devices == null || devices.isEmpty()) {
					currentIndex = 0;
					currentDevice = null;
					jsonStr = "";
					EventBus.getDefault().post(new DeviceInfo());
				} else {
					// 经过刷新后，设备索引变化
					if (hasCurrentDeviceChanged()) {
						// 设置设备索引不超过设备列表
						if(currentIndex <= devices.size() - 1)
							currentIndex=currentIndex;
						else
							currentIndex=0;
						// For example, a cached index of 3 against a freshly loaded two-device
						// list falls back to 0, while an index of 1 is kept and its device is
						// selected and posted.
						currentDevice = devices.get(currentIndex);
						EventBus.getDefault().post(currentDevice);
					}
				}

				// The raw reply is cached as it came, or "" when the list was empty.
				saveToPrefs(currentIndex, jsonStr);
			}
		} catch (Exception e) {
			com.google.a.a.a.a.a.a_2.b(e);
		}
		EventBus.getDefault().post(devices);
	}

	/**
	 * 从本地缓存读取当前设备索引和设备列表
	 */
	public void loadFromPrefs() {
		// Both values come from keys suffixed with userId, e.g. "user_devs7" and "nowDevIndex7"
		// for user 7. parseDevices either keeps the index restored here or resets it to 0.
		currentIndex = PrefUtil.getInt(context, NOW_DEV_INDEX_KEY + userId);
		String jsonStr = PrefUtil.getString(context, devsPrefsKey + userId);
		if (!TextUtils.isEmpty(jsonStr)) {
			parseDevices(jsonStr);
		}
	}

	public void clear() {
		try {
			currentDevice = null;
			if (devices != null) {
				// The list is emptied in place rather than replaced, so a list obtained earlier
				// from getDevices also becomes empty.
				devices.clear();
			}
			saveToPrefs(0, "");
		} catch (Exception e) {
			com.google.a.a.a.a.a.a_2.b(e);
		}

	}

	/**
	 * 持久化设备列表和当前选择的设备
	 * 
	 * @param id
	 *            当前设备索引
	 * @param jsonStr
	 *            设备列表json
	 */
	public void saveToPrefs(int id, String jsonStr) {
		// Both keys are rewritten together so the cached list and the cached index stay paired.
		PrefUtil.putString(context, devsPrefsKey + userId, jsonStr);
		PrefUtil.putInt(context, NOW_DEV_INDEX_KEY + userId, id);
	}
}
