/*
 * Follows a device on a map, showing my position, the vehicle's position, the route between them,
 * the remaining distance, the estimated time and both speeds. It serves as the TrackScreen for a
 * RouteTracker, which polls the server, takes location fixes, runs route searches and calls back
 * drawTrack, updateMarker and showToast. Server replies reach the tracker through onTaskEvent.
 * Lifecycle methods forward to the MapView, hold a wake lock only while resumed, and start or stop
 * polling. Setup binds the views first, then the listeners, then the device, so listeners guard
 * against a null tracker, which exists only when the arguments give a positive device id.
 */
package com.melravex.bicycle.view.person.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DeviceSettingReminder;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.map.trace.bigTrace.BigTraceControls;

import java.util.ArrayList;

/**跟车行程对话框 包含我的位置和车辆位置*/
public class BikeTrackFragment extends BaseFragment implements TrackContracts.TrackScreen{
	/**返回按钮*/
	private View backButton;
	/**预计还有多远*/
	private TextView disText;
	/**我的车速度*/
	private TextView bikeSpeedText;
	/**我的速度*/
	private TextView mySpeedText;
	/**预计花费时间*/
	private TextView estimateTimeText;
	/**在地图上显示*/
	private MapView mapView;
	/**我的标记 车标记*/
	private Marker myMarker, bikeMarker; 
	/**休眠唤醒*/
	private PowerManager.WakeLock wakeLock;
	/**控制面板*/
	private BigTraceControls bigTrace;
	/**上次选择的导航方式*/
	private int lastTrackIndex;
	/**跟车 逻辑控制*/
	private RouteTracker tracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_bike_track, container, false);
	}

	@Override
	public void onLoad() {
		try {
			initViews();
			bindListeners();
			initDevice();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}
	
	/**初始化视图*/
	private void initViews() throws Exception{
		backButton = getView().findViewById(R.id.tv_bikeTrack_back);
		disText = (TextView) getView().findViewById(R.id.tv_bikeTrack_dis);
		bikeSpeedText = (TextView) getView().findViewById(R.id.tv_bikeTrack_bikeSpeed);
		mySpeedText = (TextView) getView().findViewById(R.id.tv_bikeTrack_mySpeed);
		estimateTimeText = (TextView) getView().findViewById(R.id.tv_bikeTrack_estimateTime);
		mapView = (MapView) getView().findViewById(R.id.map_bikeTrack_mapview);
		// The MapView must receive onCreate before its map is used, and it needs the matching
		// onResume, onPause and onDestroy calls below.
		mapView.onCreate(getSavedInstanceState());
		//不需要显示包含放大缩小的视图
		MapUtils.setZoomControls(mapView.getMap(), false);

		bigTrace = new BigTraceControls(mapView, getView());
		bigTrace.setZoomVisible(false);
		bigTrace.setNaviVisible(true);
	}
	
	/**初始化设备*/
	private void initDevice() throws Exception{
		//防止锁屏
		PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while the fragment is shown; it is released in
		// onPause and taken again in onResume.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TrackBike");
		wakeLock.acquire();
		
		// A missing "devId" defaults to -1. Zero or below shows the reminder and leaves the
		// tracker null, so every tracker call in this class is skipped, while the wake lock is
		// still held.
		int devId = getArguments().getInt("devId", -1);
		if(devId <= 0){
			DeviceSettingReminder.showDeviceSettingReminder(this);
			return;
		}

		// setDeviceId sends the first vehicle location request at once, before onResume starts
		// polling.
		tracker = new RouteTracker(getActivity(), this);
		tracker.setDeviceId(devId);
	}
	
	/**绑定监听*/
	private void bindListeners() throws Exception{
		//地图控制面板
		bigTrace.setListener(new BigTraceControls.ControlListener() {
			
			@Override
			public void onRouteModeChanged(boolean isFollow) {
				if(tracker != null){
					tracker.onFollowChanged(isFollow);
				}
			}
			
			@Override
			public void onNaviTypeSelected(int which) {
				try {
					// lastTrackIndex starts at 0, matching the tracker's default route mode 0, so
					// picking 0 first does nothing.
					if(lastTrackIndex == which){
						return;
					}
					// Stored only after switchMode accepts it, so a refused switch can be
					// selected again later.
					
					if(tracker != null){
						// switchMode refuses unless a route search has finished, for example while
						// a search is still running.
						boolean switched =  tracker.switchMode(which);
						if(!switched){
							return;
						}
					}
					lastTrackIndex = which;
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
			
			@Override
			public void onBackClicked() {
				//不用处理
			}
		});
		
		//返回
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.closeFragment(BikeTrackFragment.this, null, R.anim.slide_out_right);
			}
		});
	}
	
	@Override
	public void onTaskEvent(String msgType, TaskEntity task) {
		if(tracker != null){
			// Every task event is passed on whatever its msgType, and the tracker parses the
			// result itself.
			tracker.onDeviceData(task.getResult());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mapView != null){
			mapView.onResume();
		}
		// A wake lock counts references by default, so acquiring only when it isn't held keeps one
		// acquire per release.
		if(wakeLock != null && !wakeLock.isHeld()){
			wakeLock.acquire();
		}
		if(tracker != null){
			// startPolling queues a request only when none is pending, so resuming twice doesn't
			// start two polling chains.
			tracker.startPolling();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mapView != null){
			mapView.onPause();
		}
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
		if(tracker != null){
			tracker.stopPolling();
		}
	}
	
	@Override
	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		try {
			// Exceptions are swallowed, which covers a lock already released in onPause or never
			// created because setup failed.
			wakeLock.release();
		} catch (Exception e) {
		}
		if(tracker != null){
			// Detaches the tracker from the shared location helper and stops location updates.
			tracker.release();
		}
		super.onDestroy();
	}

	@Override
	public void showToast(String text) {
		ToastUtil.showToast(getActivity(), text);
	}

	@Override
	public void drawTrack(ArrayList<LatLng> trackPoints, float totalDis, long totalTime) {
		//提前清空数据
		mapView.getMap().clear();
		// The distance is divided by 1000 before formatting, so 2360 gives 2.36 and then one
		// decimal place.
		MapUtils.drawTraceWithTexture(mapView.getMap(), trackPoints, R.drawable.ic_trace_arrow_blue);
		disText.setText(DistanceFormatter.formatWithPattern(totalDis / 1000, "#0.0"));
		estimateTimeText.setText(DateUtils.formatDurationMinutes((int) totalTime));
	}
	@Override
	public MainActivity getMainActivity() {
		return mainActivity;
	}
	@Override
	public String getTrackKey() {
		// The tracker tags its location requests with this key.
		return getTaskTag();
	}

	@Override
	public void updateMarker(int markerType, LatLng currenLatlng, String text) {
		// Type 0 is my marker and any other value is the vehicle's. A visible marker is moved;
		// otherwise a new one is added and the old reference is replaced.
		if(markerType == 0){
			//更换我的标记
			if(myMarker != null && myMarker.isVisible()){
				myMarker.setPosition(currenLatlng);
			}
			else{
				myMarker = MapUtils.addIconMarker(mapView.getMap(), currenLatlng, R.drawable.ic_biketrack_my);
			}
			mySpeedText.setText(text);	
		}
		else{
			//更换车辆标记
			if(bikeMarker != null && bikeMarker.isVisible()){
				bikeMarker.setPosition(currenLatlng);
			}
			else{
				bikeMarker = MapUtils.addIconMarker(mapView.getMap(), currenLatlng, R.drawable.ic_biketrack_bike);
			}
			bikeSpeedText.setText(text);
		}
	}
	
	@Override
	public MapView getMapView() {
		return mapView;
	}
}
