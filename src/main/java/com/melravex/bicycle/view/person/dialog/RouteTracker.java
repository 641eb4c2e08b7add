/*
 * Runs one tracking session. My location comes from the activity's location helper, the vehicle's
 * from server polling, and a route search between the two is drawn on the screen. The state goes
 * from 1 (my position known) to 2 (vehicle known), 3 (search running) and 4 (search answered). A
 * new fix or new vehicle data asks for a route only in state 2 or 4, and at most once per 15
 * seconds after the last drawn route. Polling is a handler chain in which each server reply
 * schedules the next request, and construction registers with the location helper until release
 * detaches it.
 */
package com.melravex.bicycle.view.person.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.map.LocationHelper;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

/**路径规划控制*/
@SuppressLint("HandlerLeak") 
public class RouteTracker implements RouteSearch.OnRouteSearchListener, LocationHelper.LocationCallback, TrackContracts.TrackListener {

	private TrackContracts.RouteConverter converter;
	private TrackContracts.TrackScreen screen;
	private Context context;
	
	/**状态 1=已获取我的位置 2=已获取车辆位置 3=路径计算中 4=路径计算完成*/
	private int state;
	/**刷新间隔 15秒*/
	private int refreshIntervalMs = 15 * 1000;
	
	/**路径*/
	private ArrayList<LatLng> routePoints;
	private RouteSearch routeSearch;
	/**当前位置*/
	private LatLng currentLatLng;
	/**目标位置*/
	private LatLng targetLatLng;
	/**路径搜索类型 0=步行(适用于骑车行程) 1=驾车(适用于跟车行程)*/
	private int routeMode;
	/**车辆位置*/
	private DevLoc devLoc;
	/**车的ID*/
	private int deviceId;
	/**上次路径计算时间*/
	private long lastRouteTime;
	/**第一次画路线*/
	private boolean firstRouteDraw = true;
	/*当前速度*/
	private float currentSpeed;
	
	//轮询频率 15S
	private Handler handler = new Handler(){
		// Any message triggers a request, but only what=1 is ever sent. The no-argument Handler
		// posts to the looper of the thread that builds this object.
		public void handleMessage(Message msg) {
			requestDeviceLocation();
		};
	};
	
	/**
	 * @param context 上下文
	 * @param screen 屏幕展现操作接口
	 */
	public RouteTracker(Context context, TrackContracts.TrackScreen screen) {
		this.context = context;
		this.screen = screen;
		this.converter = new RoutePointConverter();
		
		init();
	}
	
	/**执行初始化操作*/
	private void init(){
		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);
		// This replaces whatever callback the shared location helper had before.
		screen.getMainActivity().locationHelper.setCallback(this);
		screen.getMainActivity().locationHelper.startLocation();
		
		loadLastPosition();
	}
	
	/**加载上次采集到的我的位置*/
	private void loadLastPosition(){
		Position lastLocation = screen.getMainActivity().locationHelper.getPosition();
		if(lastLocation == null){
			return;
		}
		
		currentLatLng = new LatLng(lastLocation.getLat(), lastLocation.getLng());
		// Starting from the last known position lets a route be planned as soon as vehicle data
		// and the next fix arrive.
		state = 1;
		screen.updateMarker(0, currentLatLng, "");
		moveCamera(currentLatLng);
	}
	
	/**开始轮询车辆信息*/
	public void startPolling(){
		// Checking for a pending message keeps a single polling chain.
		if(!handler.hasMessages(1)){
			handler.sendEmptyMessage(1);
		}
	}
	
	/**停止轮询车辆信息*/
	public void stopPolling(){
		if(handler.hasMessages(1)){
			handler.removeMessages(1);
		}
	}
	
	/**释放资源*/
	public void release(){
		screen.getMainActivity().locationHelper.stopLocation();
		screen.getMainActivity().locationHelper.setCallback((LocationHelper.LocationCallback) null);	
	}
	
	/**移动镜头*/
	private void moveCamera(LatLng latLng){
		AMap aMap = screen.getMapView().getMap();
		MapUtils.moveCameraTo(aMap, latLng, aMap.getMaxZoomLevel());
	}
	
	@Override
	public void onFollowChanged(boolean follow) {
		// In follow mode the camera fits the whole route; otherwise it centres on the vehicle at
		// maximum zoom.
		if(follow){
			//根据路径调整镜头
			if(routePoints != null){
				MapUtils.moveFitBounds(screen.getMapView(), routePoints);
			}
		}
		else{
			if(targetLatLng != null){
				moveCamera(targetLatLng);
			}
		}
	}
	
	@Override
	public boolean switchMode(int routeMode){
		// Accepted only after a search has answered. Before any route, or while a search runs, it
		// returns false and the caller keeps its old index. Setting lastRouteTime to 0 skips the
		// 15-second throttle so the new mode is searched at once.
		if(state == 4){
			this.routeMode = routeMode;
			//立即刷新路线
			lastRouteTime = 0;
			requestRoute();
			screen.showToast(routeMode == 0 ? "切换为骑车模式" : "切换为驾车模式");
			return true;
		}
		return false;
	}
	
	@Override
	public void onLocation(AMapLocation location) {
		currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		currentSpeed = location.getSpeed();
		// Speed arrives in m/s and times 3.6 gives km/h, so 5 m/s shows "18.0".
		screen.updateMarker(0, currentLatLng, DistanceFormatter.formatWithPattern(location.getSpeed() * 3.6, "#0.0"));
		
		if(state < 1){
			state = 1;
			//第一次定位成功，把地图镜头定位至我的位置
			moveCamera(currentLatLng);
		}
		else if(state == 2 || state == 4){
			requestRoute();
		}
	}
	
	private void requestRoute(){
		// A fix 8000 ms after the last drawn route returns here, and one 15000 ms after it goes
		// on. Only a successful draw resets this clock.
		if(System.currentTimeMillis() - lastRouteTime < refreshIntervalMs){
			return;
		}
		if(state != 4 && state != 2){
			return;
		}
		//起点或终点尚未获取
		if(currentLatLng == null || targetLatLng == null){
			return;
		}
		
		// State 3 blocks further searches until a search callback sets state 4.
		state = 3;
		
		LatLonPoint mapStart = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);
		LatLonPoint mapEnd = new LatLonPoint(targetLatLng.latitude, targetLatLng.longitude);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mapStart, mapEnd);
		
		if(routeMode == 0){
			//步行或骑行
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
			routeSearch.calculateWalkRouteAsyn(query);
		}
		else{
			//驾车，速度比较快
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,RouteSearch.DrivingDefault,null, null,null);
			routeSearch.calculateDriveRouteAsyn(query);
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// 1000 is the search service's success code. On failure, requestRoute runs while the state
		// is still 3, so it returns without searching; the state then becomes 4 and the next
		// update tries again.
		if(errorCode == 1000){
			//成功了
			DrivePath drivePath = result.getPaths().get(0);
			ArrayList<LatLng> points = converter.toLatLngs(drivePath);
			drawRoute(points, drivePath.getDistance(), drivePath.getDuration());
		}
		else{
			//失败了 
			requestRoute();
		}
		state = 4;
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		// The state is set before branching so that the retry in the 3003 branch passes the state
		// check. It still passes the throttle only if no route was drawn in the last 15 seconds.
		state = 4;
		if(errorCode == 1000){
			//成功了
			WalkPath walkPath = result.getPaths().get(0);
			ArrayList<LatLng> points = converter.toLatLngs(walkPath);
			drawRoute(points, walkPath.getDistance(), walkPath.getDuration());
		}
		else if(errorCode == 3003){
			//距离太远
			screen.showToast("距离车辆位置过远，已自动切换为驾车模式");
			// After this switch, later searches stay in drive mode until switchMode picks walking
			// again.
			routeMode = 1;
			requestRoute();
		}
		else{
			//失败了 
			// Not asked again at once, which would repeat without end; the next location fix asks.
		}
	}
	
	private void drawRoute(ArrayList<LatLng> points, float dis, long duration){
		routePoints = points;
		screen.drawTrack(points, dis, duration);
		if(currentLatLng != null){
			// In km/h, as onLocation shows it.
			screen.updateMarker(0, currentLatLng, DistanceFormatter.formatWithPattern(currentSpeed * 3.6, "#0.0"));
		}
		if(devLoc != null){
			// The vehicle speed is shown as the server sends it, without the ×3.6 applied to my
			// speed.
			screen.updateMarker(1, targetLatLng, DistanceFormatter.formatWithPattern(devLoc.getSpeed(), "#0.0"));	
		}
		
		lastRouteTime = System.currentTimeMillis();
		
		// Only the first drawn route fits the camera; later routes leave the view where the user
		// put it.
		if(firstRouteDraw){
			firstRouteDraw = false;
			MapUtils.moveFitBounds(screen.getMapView(), points);
		}
	}
	
	@Override
	public void setDeviceId(int devId) {
		this.deviceId = devId;
		requestDeviceLocation();
	}
	
	/**轮询设备位置信息*/
	private void requestDeviceLocation(){
		// 0 means no device has been set yet.
		if(deviceId == 0){
			return;
		}
		
		//请求每个车辆的位置
		String url = AppConstants.SERVER_URL + "/app/dev/track/locs/latest/" + deviceId + ".do";
		TaskEntity locTask = new TaskEntity(url, screen.getTrackKey(), null, "latest");
		locTask.setHttpType(1);
		
		screen.getMainActivity().executeTask(locTask);
	}

	@Override
	public void onDeviceData(String result) {
		try {
			if(ResultUtil.isSuccess(screen.getMainActivity(), result, null)){
				String jsonResult = JsonUtils.getJsonString(result, "result");
				if(!ToastUtil.isEmpty(jsonResult)){
					devLoc = JsonUtils.fromJsonClass(jsonResult, DevLoc.class);
					targetLatLng = new LatLng(devLoc.getLat(), devLoc.getLng());
					screen.updateMarker(1, targetLatLng, DistanceFormatter.formatWithPattern(devLoc.getSpeed(), "#0.0"));
				
					// The first vehicle data only moves the camera. The route search starts on the
					// next fix or reply once the state is 2.
					if(state < 2){
						state = 2;
						//第一次从服务器拿到数据，把地图镜头定位至目标位置
						moveCamera(targetLatLng);
					}
					else if(state == 2 || state == 4){
						requestRoute();
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		
		// Scheduling here, after either success or failure, is what keeps polling going every 15
		// seconds.
		if(!handler.hasMessages(1)){
			handler.sendEmptyMessageDelayed(1, refreshIntervalMs);
		}
	}

	/**
	 * Required by the search listener; no bus or ride search is issued here.
	 */
	@Override public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
	}

	@Override public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
	}
}
