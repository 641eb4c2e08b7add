/*
 * Shows a map screen for following one bike, identified by the "zdid" extra, around the user's own
 * position. Route results arrive as a point list in drawTrackRoute. That method redraws the map,
 * works out the user's average speed and estimated time, and schedules refreshTask on the handler
 * 15 seconds later. The start/stop button switches tracking, which sets the location tracker's
 * interval and mode, shows the data panel and keeps the screen on while recording. TrackHandler,
 * TrackRefreshTask and the listener and callback classes read and write this activity's state
 * through the static accessors. onDestroy tears all of it down.
 */
package com.melravex.bicycle.view.record;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.model.NaviLatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraChangeListener;
import unnamed.CompassHelper;
import unnamed.CompassListener;
import com.hd.hdframe.util.ErrorLogger;
import unnamed.LocationTracker;
import unnamed.MapController;
import unnamed.MapScreenshotCallback;
import unnamed.RecordingTracker;
import unnamed.RouteSearchTask;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.TrackHandler;
import unnamed.TrackOverlay;
import unnamed.TrackOverlayImpl;
import unnamed.TrackRefreshTask;

@SuppressLint("Wakelock")
public class TrackBikeActivity extends BaseActivity {
	private TextView backButton;
	private TextView titleView;
	private MapView mapView;
	private MapController mapController;

	private ImageView shareButton;
	private ImageView compassButton;
	private ImageView startStopButton;
	private ImageView myLocateButton;
	private ImageView bikeLocateButton;

	private TextView distanceView;
	private TextView personSpeedView;
	private TextView bikeSpeedView;
	private TextView catchTimeView;

	private RelativeLayout dataLayout;
	private RelativeLayout bottomLayout;
	
	private String trackName;
	private String bikeId;

	private LatLng startLocation;
	private LatLng myLocation;

	private RouteSearchTask routeSearchTask;
	private ArrayList<LatLng> routePoints;
	private LocationTracker locationTracker;
	private TrackOverlay trackOverlay;
	private Marker directionMarker;

	private CompassHelper compassHelper;

	/**
	 * Recording state. startLocationTracking reads it to choose the tracker interval and mode;
	 * drawTrackRoute reads it to choose the route colour and whether to fill the data panel.
	 */
	private boolean tracking;
	/**
	 * True until the first route is drawn. While true, updateMyLocation centres the map on the
	 * user and drawTrackRoute also calls drawRoute.
	 */
	private boolean firstRoute = true;
	private DecimalFormat decimalFormat = new DecimalFormat("#0.0");
	/**
	 * Kept between draws, so when it is not recomputed the previous value is shown and used for
	 * the time estimate.
	 */
	private float averageSpeed;
	private double speedKmh;
	private float currentSpeed;
	private long startTime;
	private int distance;
	private int elapsedSeconds;
	/**
	 * Shared with the helper classes through getTrackPoints; stopRecording clears it, so a new
	 * recording starts its speed estimate from scratch.
	 */
	private ArrayList<LatLng> trackPoints = new ArrayList<LatLng>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new TrackHandler(this);
	/**
	 * Posted 15 seconds after each successful drawTrackRoute, and removed in onDestroy before the
	 * handler is dropped.
	 */
	private Runnable refreshTask = new TrackRefreshTask(this);

	// Accessors used by the handler, listener and callback classes
	public static ImageView getCompassButton(TrackBikeActivity activity) {
		return activity.compassButton;
	}

	public static RelativeLayout getBottomLayout(TrackBikeActivity activity) {
		return activity.bottomLayout;
	}

	public static MapController getMapController(TrackBikeActivity activity) {
		return activity.mapController;
	}

	public static LocationTracker getLocationTracker(TrackBikeActivity activity) {
		return activity.locationTracker;
	}

	public static void setRouteSearchTask(TrackBikeActivity activity, RouteSearchTask routeSearchTask) {
		activity.routeSearchTask = routeSearchTask;
	}

	public static RouteSearchTask getRouteSearchTask(TrackBikeActivity activity) {
		return activity.routeSearchTask;
	}

	public static void setStartLocation(TrackBikeActivity activity, LatLng startLocation) {
		activity.startLocation = startLocation;
	}

	public static void setMyLocation(TrackBikeActivity activity, LatLng myLocation) {
		activity.myLocation = myLocation;
	}

	public static LatLng getMyLocation(TrackBikeActivity activity) {
		return activity.myLocation;
	}

	public static LatLng getStartLocation(TrackBikeActivity activity) {
		return activity.startLocation;
	}

	public static CompassHelper getCompassHelper(TrackBikeActivity activity) {
		return activity.compassHelper;
	}

	public static boolean isFirstRoute(TrackBikeActivity activity) {
		return activity.firstRoute;
	}

	public static boolean isTracking(TrackBikeActivity activity) {
		return activity.tracking;
	}

	public static String getBikeId(TrackBikeActivity activity) {
		return activity.bikeId;
	}

	public static void setSpeedKmh(TrackBikeActivity activity, double speedKmh) {
		activity.speedKmh = speedKmh;
	}

	public static double getSpeedKmh(TrackBikeActivity activity) {
		return activity.speedKmh;
	}

	public static void setStartTime(TrackBikeActivity activity, long startTime) {
		activity.startTime = startTime;
	}

	public static long getStartTime(TrackBikeActivity activity) {
		return activity.startTime;
	}

	public static void setElapsedSeconds(TrackBikeActivity activity, int elapsedSeconds) {
		activity.elapsedSeconds = elapsedSeconds;
	}

	public static int getElapsedSeconds(TrackBikeActivity activity) {
		return activity.elapsedSeconds;
	}

	public static void setTrackName(TrackBikeActivity activity, String trackName) {
		activity.trackName = trackName;
	}

	public static String getTrackName(TrackBikeActivity activity) {
		return activity.trackName;
	}

	public static void setDistance(TrackBikeActivity activity, int distance) {
		activity.distance = distance;
	}

	public static void setCurrentSpeed(TrackBikeActivity activity, float currentSpeed) {
		activity.currentSpeed = currentSpeed;
	}

	public static float getCurrentSpeed(TrackBikeActivity activity) {
		return activity.currentSpeed;
	}

	public static ArrayList getTrackPoints(TrackBikeActivity activity) {
		return activity.trackPoints;
	}

	public static Handler getHandler(TrackBikeActivity activity) {
		return activity.handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_bike);
		// initViews must run before bindListeners, which uses mapView and the buttons it assigns.
		initViews(savedInstanceState);
		bindListeners();
	}

	private void initViews(Bundle bundle) {
		String title = getIntent().getStringExtra("title");
		bikeId = getIntent().getStringExtra("zdid");
		
		backButton = (TextView) findViewById(R.id.track_bike_back);  //返回
		titleView = (TextView) findViewById(R.id.track_bike_title);   //标题
		shareButton = (ImageView) findViewById(R.id.trace_bike_shotcut_share);
		compassButton = (ImageView) findViewById(R.id.track_bike_compass);   //方向
		startStopButton = (ImageView) findViewById(R.id.track_bike_start_stop_btn);  //开始暂停
		myLocateButton = (ImageView) findViewById(R.id.track_bike_my_locate);   //定位到我的位置
		bikeLocateButton = (ImageView) findViewById(R.id.track_bike_bike_locate);
		
		distanceView = (TextView) findViewById(R.id.track_bike_distance);   //距离
		personSpeedView = (TextView) findViewById(R.id.track_bike_personspeed);  //我的速度
		bikeSpeedView = (TextView) findViewById(R.id.track_bike_bikespeed);    //车的速度
		catchTimeView = (TextView) findViewById(R.id.track_bike_catchtime);
		
		dataLayout = (RelativeLayout) findViewById(R.id.ll_track_bike_data);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_track_bike_bottom);

		
		if(!ToastUtil.isEmpty(title)){     
			titleView.setText(title);
		}
		
		mapView = (MapView) findViewById(R.id.track_bike_gaodemap);
		mapController = new MapController(mapView);
		// The MapView lifecycle is forwarded through MapController here and in the
		// onSaveInstanceState, onResume, onPause and onDestroy overrides.
		mapController.onCreate(bundle);
		mapController.setZoomControlsEnabled(false);
		mapController.setCompassEnabled(false);

		trackOverlay = new TrackOverlayImpl(this, this, mapView.getMap());

		updateMyLocation();
	}

	/*刷新我的位置*/
	private void updateMyLocation() {
    	// Uses the coordinates cached in ApplicationData only when both are positive. For example,
    	// 30.5 and 114.3 set myLocation directly, while 0 for either starts the location tracker
    	// instead.
    	double lat = ApplicationData.instance.getLatitude();
    	double lon = ApplicationData.instance.getLongitude();
    	if(lat>0 && lon>0){
    		myLocation = new LatLng(lat,lon);

			// The camera is moved to the user only before the first route is drawn; later calls
			// leave it where it is.
			if(firstRoute) mapController.moveToLocation(myLocation, 15);
		    if (handler != null) handler.sendEmptyMessage(0);
    	}else{
    		startLocationTracking();
    	}
	}

	private void bindListeners() {
		// ButtonClickListener matches these ids: 1 back, 2 screenshot, 3 start/stop, 5 myLocation
		// and 6 startLocation.
		backButton.setOnClickListener(new ButtonClickListener(1));
		shareButton.setOnClickListener(new ButtonClickListener(2));
		startStopButton.setOnClickListener(new ButtonClickListener(3));
		compassButton.setOnClickListener(new ButtonClickListener(4));
		myLocateButton.setOnClickListener(new ButtonClickListener(5));
		bikeLocateButton.setOnClickListener(new ButtonClickListener(6));
		compassHelper = new CompassListener(TrackBikeActivity.this, this);

		mapView.getMap().setOnCameraChangeListener(new CameraChangeListener(TrackBikeActivity.this));
	}

	class ButtonClickListener implements View.OnClickListener {
		private int buttonId;

		private ButtonClickListener(int buttonId) {
			super();
			this.buttonId = buttonId;
		}

		@Override
		public void onClick(View v) {
			switch (buttonId) {
			case 1:
				finish();
				break;
			case 2:
				//地图截屏.
				takeMapScreenshot();
				break;
			case 3:
				// Starting calls startRecording while tracking is still false. A newly created
				// tracker therefore first gets the idle 30000 ms interval and mode 1, which
				// startRecording then replaces with 15000 ms and mode 3.
				if (!tracking) {
					startRecording();
					startStopButton.setImageResource(R.drawable.tracktrance_icon_stopbtn2);
					tracking = true;
				} else {
					// Tracking is cleared before stopRecording releases the tracker, so the new
					// tracker built by startLocationTracking below gets the idle 30000 ms interval
					// and mode 1.
					tracking = false;
					stopRecording();
					startStopButton.setImageResource(R.drawable.tracktrance_icon_starbtn);
					drawRouteOrWarn();
					startLocationTracking();
				}
				break;
			case 5:
				// 返回到我的位置
				if (myLocation != null)
				   mapController.moveToLocation(myLocation, 15);
				break;
			case 6:
				// 返回到腕车位置
				if(startLocation != null)
				   mapController.moveToLocation(startLocation, 15);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the planned route, or a toast when drawTrackRoute has not yet stored any route points.
	 */
	private void drawRouteOrWarn() {
		if (routePoints != null)
			mapController.drawRoute(this, routePoints);
		else
			ToastUtil.showToast(TrackBikeActivity.this, "没有规划路线");
	}

	private void takeMapScreenshot() {
		// The screenshot result is delivered to MapScreenshotCallback.
		mapController.getMap().getMapScreenShot(new MapScreenshotCallback(TrackBikeActivity.this));
	}

	public static void triggerLocationTracking(TrackBikeActivity activity) {
		activity.startLocationTracking();
	}
	
	/**
	 * Builds the tracker only when none exists; otherwise it stops the current one and reapplies
	 * settings. Both paths use 15000 ms and mode 3 while tracking, and 30000 ms and mode 1 when
	 * idle.
	 */
	private void startLocationTracking() {
		if (locationTracker == null) {
			mapController.getMap().setMyLocationEnabled(true);
			locationTracker = new RecordingTracker(this, this, mapView.getMap());
			
			locationTracker.setInterval(tracking ? 15000 : 30000);
			locationTracker.setLocationMode(tracking ? 3 : 1);
		} else {
			locationTracker.stop();
			locationTracker.setInterval(tracking ? 15000 : 30000);
			locationTracker.setLocationMode(tracking ? 3 : 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mapController.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		mapController.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapController.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// All teardown sits in one try, so any exception is logged through ErrorLogger instead of
		// escaping onDestroy.
		try {
			mapController.onDestroy();

			// Pending refreshes are removed before the handler is nulled, so refreshTask cannot
			// run against torn-down fields.
			handler.removeCallbacks(refreshTask);
			if (compassHelper != null) {
				compassHelper.stop();
				compassHelper = null;
			}
			refreshTask = null;
			handler = null;

			if (routeSearchTask != null) {
				routeSearchTask.cancel();
				routeSearchTask = null;
			}

			if (locationTracker != null) {
				locationTracker.release();
				locationTracker = null;
			}

			if (routePoints != null) {
				routePoints.clear();
				routePoints = null;
			}

			trackPoints.clear();
			trackPoints = null;
			// Clears the keep-screen-on flag in case the activity closes while still recording.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			super.onDestroy();
			System.gc();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	/*绘制路线*/
	public void drawTrackRoute(List<NaviLatLng> path) {
		// A null or empty path only shows a failure toast and posts no further refresh, so the 15
		// second cycle stops there.
		if(path!=null && !path.isEmpty()){
			routePoints = new ArrayList<LatLng>();
			for (int i = 0; i < path.size(); i++) {
				NaviLatLng point = path.get(i);
				LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
				routePoints.add(latLng);
			}

			// Clearing the map removes its markers and lines, so the route, start marker and
			// position or direction marker are drawn again below on each call.
			mapController.getMap().clear();
			// 画路线
			if (tracking) mapController.drawRouteWithColor(this, routePoints, Color.rgb(44, 158, 250));
			else mapController.drawRouteWithColor(this, routePoints, Color.rgb(255, 84, 0));
	
			// 只显示全部路线
			if (firstRoute) {
				// Only on the first route, drawRoute is called in addition to the coloured route.
				mapController.drawRoute(this, routePoints);
				firstRoute = false;
			}
	
			Marker startMarker = mapController.addMarker(startLocation, R.drawable.track_bike_start, 0);
			
			int pointCount = trackPoints.size();
			String avgCostTimeStr = "--"; // 大约耗时
	 
			//计算速度
			if (tracking && pointCount >= 2) {
				// Average speed is the straight-line distance from the first to the last recorded
				// point, divided by 15 s per gap between points. For example, 5 points with 300 m
				// between the ends give 300 / 15 / 4 = 5.0 m/s.
				LatLng latLng1 = trackPoints.get(0);
				LatLng latLng2 = trackPoints.get(pointCount - 1);
				float dis = AMapUtils.calculateLineDistance(latLng1, latLng2);
				averageSpeed = (float) (dis / 15.0 / (pointCount - 1));
			}
	
			// Below 0.1 m/s the estimate stays "--", which avoids huge or infinite times.
			// Otherwise minutes = distance / speed / 60; for example, 1500 m at 5 m/s gives 5.0分钟.
			if (averageSpeed >= 0.1) {
				float avgCostTimeMinute = distance / averageSpeed / 60;
				avgCostTimeStr = decimalFormat.format(avgCostTimeMinute) + "分钟";
			}
	
			// The data panel is filled only while tracking with a direction marker already set.
			// Otherwise the speed and estimate go on a new position marker's title and snippet.
			if (tracking && directionMarker != null) {
				distanceView.setText(distance + "m");
				personSpeedView.setText(decimalFormat.format(averageSpeed) + "m/s");
				bikeSpeedView.setText(speedKmh + "km/h");
				catchTimeView.setText(avgCostTimeStr);
				// Re-added after the map clear above.
				directionMarker = locationTracker.addDirectionMarker(R.drawable.tracktrance_icon_mypositiondirection2);
			} else {
				Marker myMarker = mapController.addMarker(myLocation, R.drawable.icon_map_myposition, 0);
				myMarker.setTitle("我的速度：" + decimalFormat.format(averageSpeed) + "m/s");
				myMarker.setSnippet("约耗时：" + avgCostTimeStr);
			}
	
			// 重新绘制起点
			trackOverlay.updatePoint(startLocation, startMarker);
	
			// 路线刷新一次
			handler.postDelayed(refreshTask, 15000);
		}else{
			ToastUtil.showToast(this, "追踪路线获取失败");
		}
	}

	private void startRecording() {
		// Shows the data panel and clears the map before building the tracker. The screen stays on
		// until stopRecording or onDestroy clears the flag.
		dataLayout.setVisibility(View.VISIBLE);
		mapController.getMap().clear();

		startLocationTracking();
		directionMarker = locationTracker.addDirectionMarker(R.drawable.tracktrance_icon_mypositiondirection2);
		locationTracker.setLocationMode(3);
		locationTracker.setInterval(15000);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void stopRecording() {
		// The tracker is released and nulled, so the next startLocationTracking creates a fresh
		// one rather than reusing it.
		if (locationTracker != null) { locationTracker.release(); locationTracker = null; }

		trackPoints.clear();
		dataLayout.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
