/*
 * Runs one live ride session. On construction it takes a full wake lock, shows the phone's last
 * known position and picks BLE or location tracking from the current device. In both modes a
 * Handler loop polls the server for the device's track since the last drawn point; each reply
 * draws the new segment, moves the marker and schedules the next poll. Speed samples, from BLE GPS
 * data or phone location fixes, update the current, max and average speed and the distance, then
 * post a UI refresh through the same Handler. The tracking, paused and requestPending flags are
 * checked before any poll is queued.
 */
package com.melravex.bicycle.view.person.ridetime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.map.LocationHelper;
import com.melravex.bicycle.model.bluetooth.BleConnectionManager;
import com.melravex.bicycle.model.bluetooth.ConnectionListenerAdapter;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DeviceSettingReminder;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.ToastUtil;

import java.util.List;

/**
 * 骑车时间页面 - 表现层实现
 * 职责：请求数据、业务逻辑处理、定位服务管理、蓝牙连接管理
 */
public class RideTimePresenterImpl extends ConnectionListenerAdapter
		implements LocationHelper.LocationCallback, RideTimeContract.RideTimePresenter {

	private static final int MSG_POLL = 1;
	private static final int MSG_UPDATE_UI = 2;

	private Context context;
	private RideTimeContract.RideTimeView view;
	private RideTimeContract.RideDataCalculator calculator;
	private PowerManager.WakeLock wakeLock;
	private BleConnectionManager bleConnection;
	private LocationHelper locationService;

	// 状态变量
	private boolean tracking;              // 是否正在追踪
	private boolean firstLocReceived;      // 是否已收到首个位置
	private int devId;                     // 设备ID
	/**
	 * Delay between a reply and the next poll: 15 s.
	 */
	private int pollInterval = 15 * 1000;  // 数据轮询间隔(毫秒)
	/**
	 * Newest point drawn; its time starts the next request window and it joins the next segment to
	 * the drawn track.
	 */
	private DevLoc lastLoc;                // 最后一次位置
	private boolean paused;                // 页面是否暂停
	/**
	 * Set when a poll request is sent, cleared on its reply or on pause.
	 */
	private boolean requestPending;        // 是否有轮询请求未返回

	// 骑行数据计算
	private long startTime;                // 骑行开始时间
	/**
	 * Sum of all speed samples, divided by sampleCount for the average.
	 */
	private int totalDistance;             // 累计速度
	private int sampleCount;               // 采样次数（用于计算平均速度）
	private int elapsedSeconds;            // 已骑行秒数
	private float currentSpeed;            // 当前速度
	private float averageSpeed;            // 平均速度
	private float maxSpeed;                // 最大速度
	/**
	 * Holds the formatted ride distance, shown in the mileage field.
	 */
	private String averageSpeedText;       // 骑行距离文本

	/**
	 * The no-argument Handler uses the looper of the thread that builds the presenter, so polls
	 * and UI refreshes run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_POLL:
					requestTrackData();
					break;
				case MSG_UPDATE_UI:
					view.setMotionProgress(currentSpeed, maxSpeed);
					// The number text shows the average speed, while the gauge gets the current
					// and max speed.
					view.showSpeed(DistanceFormatter.formatWithPattern(averageSpeed, "#0.0"));
					view.showMileageAndTime(averageSpeedText, DateUtils.formatDurationMinutes(elapsedSeconds));
					break;
			}
		}
	};

	public RideTimePresenterImpl(Context context, RideTimeContract.RideTimeView view) {
		this.context = context;
		this.view = view;
		this.calculator = new RideDataCalculatorImpl();
		initialize();
	}

	private void initialize() {
		// FULL_WAKE_LOCK keeps the screen on while held; the page name is the lock's tag.
		wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK, view.getPageName());
		// Must be set before showInitialPosition and startTracking use it.
		locationService = view.getMainActivity().locationHelper;
		showInitialPosition();
		startTracking();
	}

	/**
	 * 启动骑行追踪（BLE或GPS）
	 */
	private void startTracking() {
		// -1 shows the device setup reminder and starts nothing; 1 starts BLE tracking; 2 listens
		// for phone fixes and polls the server.
		int deviceState = calculator.getDeviceState(view.getMainActivity().getDeviceManager());
		if (deviceState != -1) {
			if (deviceState == 1) {
				startBleTracking();
			} else {
				// Location mode registers this for fixes and sends the first poll at once.
				devId = view.getMainActivity().getDeviceManager().getCurrentDevice().getDevId();
				locationService.setCallback(this);
				locationService.startLocation();
				handler.sendEmptyMessage(MSG_POLL);
				tracking = true;
			}
		} else {
			DeviceSettingReminder.showDeviceSettingReminder(view.asBaseFragment());
		}
		// Set in every branch, so elapsed time counts from page creation.
		startTime = System.currentTimeMillis();
	}

	private void showInitialPosition() {
		Position position = locationService.getPosition();
		if (position == null) {
			return;
		}
		LatLng latLng = new LatLng(position.getLat(), position.getLng());
		view.showCurrentLocation(latLng, R.drawable.ic_biketrack_my);
	}

	/**
	 * 启动BLE蓝牙追踪
	 */
	private void startBleTracking() {
		devId = view.getMainActivity().getDeviceManager().getCurrentDevice().getDevId();
		bleConnection = BLEService.getInstance().getBleManager();
		// No BLE manager returns before tracking is set, so no poll runs and resume will not start
		// one.
		if (bleConnection == null) {
			view.showToast("你的手机蓝牙低于4.0，此功能无法使用");
			return;
		}
		bleConnection.setSecondListener(this);
		// A command is written only while a connection is reported; destroy writes its paired
		// command under the same check.
		if (bleConnection.isConnecting()) {
			bleConnection.setWritePending(false);
			bleConnection.writeCommand("A0B00001");
		}
		handler.sendEmptyMessage(MSG_POLL);
		tracking = true;
	}

	@Override
	public void resume() {
		if (wakeLock != null) {
			// Taken on each resume and released on each pause.
			wakeLock.acquire();
		}
		paused = false;
		// Avoids queuing a second poll chain when resume runs after one is already scheduled or in flight.
		if (tracking && !requestPending && !handler.hasMessages(MSG_POLL)) {
			handler.sendEmptyMessage(MSG_POLL);
		}
	}

	@Override
	public void pause() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		paused = true;
		// A reply that comes while paused reaches no page, so resume polls again.
		requestPending = false;
		// Dropping the queued poll stops the chain; resume restarts it.
		if (handler.hasMessages(MSG_POLL)) {
			handler.removeMessages(MSG_POLL);
		}
	}

	@Override
	public void destroy() {
		tracking = false;
		// Clearing tracking first stops any in-flight reply from scheduling another poll.
		handler.removeMessages(MSG_POLL);
		// A null bleConnection covers location mode, no device and no BLE support, so the location
		// branch runs in all three.
		if (bleConnection != null) {
			bleConnection.setSecondListener(null);
			if (bleConnection.isConnecting()) {
				bleConnection.writeCommand("A0B00000");
			}
		} else {
			locationService.stopLocation();
			locationService.setCallback(null);
		}
	}

	private void requestTrackData() {
		// The first poll asks for the whole day so far; later polls start at lastLoc's time.
		long startMillis = lastLoc == null
				? DateUtils.getTodayStartMillis() : lastLoc.getTime();
		// The server range is in seconds: a lastLoc time of 90,500 ms becomes 90.
		long startSeconds = startMillis / 1000;
		long endSeconds = System.currentTimeMillis() / 1000;
		String url = AppConstants.SERVER_URL + "/app/dev/track/locs/" + devId
				+ "/" + startSeconds + "/" + endSeconds + ".do";
		TaskEntity entity = new TaskEntity(url, view.getPageName(), null, "locs");
		entity.setHttpType(1);
		requestPending = true;
		view.getMainActivity().load(entity);
	}

	@Override
	public void handleResponse(String url, String entity) {
		if (!TextUtils.isEmpty(entity)) {
			if (ResultUtil.isSuccess(view.getMainActivity(), entity, "")) {
				List<DevLoc> locations = calculator.parseLocations(entity);
				// isNewLocation is true only for a non-empty list, so the path below has at least
				// one point.
				if (calculator.isNewLocation(locations, lastLoc)) {
					List<LatLng> path = calculator.toLatLngs(locations);
					// The first batch marks its first point as the ride start.
					if (!firstLocReceived) {
						firstLocReceived = true;
						view.showStartPoint(path.get(0));
					} else if (lastLoc != null) {
						// Later batches begin at the previous lastLoc so the new segment joins the
						// drawn track.
						path.add(0, new LatLng(lastLoc.getLat(), lastLoc.getLng()));
					}
					view.drawTrack(path);
					// The last element becomes lastLoc, so the next request window starts at its
					// time.
					lastLoc = locations.get(locations.size() - 1);
					view.showCurrentLocation(new LatLng(lastLoc.getLat(), lastLoc.getLng()),
							R.drawable.ic_now_loc);
				}
			}
		}
		requestPending = false;
		// Scheduled on every response, even failures, while tracking and not paused, so polling continues until pause.
		if (tracking && !paused && !handler.hasMessages(MSG_POLL)) {
			// The next poll waits pollInterval after this reply.
			handler.sendEmptyMessageDelayed(MSG_POLL, pollInterval);
		}
	}

	@Override
	public void onUnlockResult(boolean gpsReceived) {
		// When true, the command sent at start is written again.
		if (gpsReceived) {
			bleConnection.writeCommand("A0B00001");
		}
	}

	@Override
	public void onDisconnected() {
		// On disconnect the gauge drops to zero but keeps the max.
		view.setMotionProgress(0.0f, maxSpeed);
	}

	@Override
	public void onGpsData(String speedHex) {
		// Only 8-character strings are parsed, which keeps parseSpeed's substring in range.
		if (!ToastUtil.isEmpty(speedHex) && speedHex.length() == 8) {
			float speed = calculator.parseSpeed(speedHex);
			updateSpeed(speed);
		}
	}

	@Override
	public void onLocation(AMapLocation aMapLocation) {
		// AMapLocation speed is in m/s; times 3.6 gives km/h, so 5 m/s becomes 18.
		float speed = aMapLocation.getSpeed() * 3.6f;
		updateSpeed(speed);
	}

	private void updateSpeed(float speed) {
		currentSpeed = speed;
		// The max tracks both the current and the average speed.
		maxSpeed = currentSpeed > maxSpeed ? currentSpeed : maxSpeed;
		totalDistance += speed;
		++sampleCount;
		// Samples 10 and 20 give total 30 over 2, so the average is 15.
		averageSpeed = calculator.computeAverageSpeed(totalDistance, sampleCount);
		maxSpeed = averageSpeed > maxSpeed ? averageSpeed : maxSpeed;
		elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		// With an average of 15 km/h after 1200 s the distance is 15 * 1200 / 3600 = 5.0, shown as
		// "5.0".
		averageSpeedText = DistanceFormatter.formatWithPattern(
				calculator.computeDistance(averageSpeed, elapsedSeconds), "#0.0");
		// The refresh goes through the handler so view updates run on its looper.
		handler.sendEmptyMessage(MSG_UPDATE_UI);
	}
}
