/*
 * Builds a cycling route on an AMap map: the user drops start, via and end points at the map
 * centre, and each pair of consecutive points is routed as its own segment. Taps reach placePoint
 * or removeWaypoint through ToolbarClickListener; these draw a dotted placeholder and ask
 * routePlanner for a route, and the result comes back through onRoutePlanned into drawRouteLine.
 * drawRouteLine files the solid polyline and its distance under the segment's start point, chosen
 * by drawMode, then re-sums the total. markers and routePoints are kept index-aligned, and the
 * routing flag blocks new point taps while a segment is pending. Saving frames the route, uploads
 * a screenshot, builds a NaviEntity from routePoints and hands it to RouteSaver; a separate mode
 * turns on direction-marker navigation.
 */
package com.melravex.bicycle.view.personal.line;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.navi.LineEntity;
import com.melravex.bicycle.entity.navi.NaviEntity;
import com.melravex.bicycle.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ActivityHandler;
import unnamed.ClearConfirmListener;
import unnamed.CompassHelper;
import unnamed.ConfirmDialog;
import com.melravex.bicycle.util.DistanceFormatter;
import unnamed.GeocodeListener;
import unnamed.LoadingDialog2;
import unnamed.LocationTracker;
import unnamed.LocationTrackerImpl;
import unnamed.MapController;
import unnamed.PlaceSearchAdapter;
import unnamed.PlaceSearchListener;
import unnamed.RoutePlanListener;
import unnamed.RouteSaver;
import unnamed.SaveConfirmListener;
import unnamed.ScreenshotCallback;
import unnamed.SearchEditorListener;
import com.melravex.bicycle.util.ToastUtil;

/**
 * Unchecked warnings come from onRoutePlanned, which passes a raw List to drawRouteLine, where
 * each element is read as NaviLatLng; any other element type fails there with a
 * ClassCastException.
 */
@SuppressWarnings("unchecked")
public class NaviLineActivity extends BaseActivity {

	/**
	 * 搜索布局
	 */
	private LinearLayout searchLayout;

	/**
	 * 途径点布局
	 */
	private LinearLayout passPointLayout;

	/**
	 * 中心点
	 */
	private ImageView centerPointView;

	/**
	 * 输入框
	 */
	private EditText inputEdit;

	/**
	 * 返回按钮
	 */
	private RelativeLayout backButton;

	/**
	 * 保存按钮
	 */
	private RelativeLayout saveButton;

	/**
	 * 启动导航按钮
	 */
	private RelativeLayout startNaviButton;

	/**
	 * 起点
	 */
	private ImageView startIcon;

	/**
	 * 途径点
	 */
	private ImageView centerIcon;

	/**
	 * 终点
	 */
	private ImageView endIcon;

	/**
	 * 定位
	 */
	private ImageView myLocationButton;

	/**
	 * 放大地图
	 */
	private ImageView zoomInButton;

	/**
	 * 缩小地图
	 */
	private ImageView zoomOutButton;

	/**
	 * 展示路线距离
	 */
	private TextView lineDistanceText;

	/**
	 * 启动导航文本
	 */
	private TextView naviTitleText;

	/**
	 * 取消导航文本
	 */
	private TextView cancelTitleText;

	/**
	 * 是否为创建模式
	 */
	private boolean createMode;

	/**
	 * 地图
	 */
	private MapView mapView;

	/**
	 * 地图控制器
	 */
	private MapController mapController;

	/**
	 * 最大和最小缩放级别
	 */
	private float maxZoom, minZoom;

	/**
	 * 各段路线，以路段起点为键
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<String, Polyline> segmentLines = new HashMap<String, Polyline>();

	/**
	 * 起点地址
	 */
	private String startAddress;

	/**
	 * 城市
	 */
	private String city;

	/**
	 * 标记集合
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();

	/**
	 * 存储路线集合
	 */
	private ArrayList<LatLng> routePoints = new ArrayList<LatLng>();

	/**
	 * 意图点搜索
	 */
	private PlaceSearchAdapter placeSearch;

	/**
	 * 规划路线
	 */
	private CompassHelper routePlanner;

	/**
	 * 路线
	 */
	private Polyline routeLine;

	/**
	 * 总路程
	 */
	private int totalDistance;

	/**
	 * 存储每段距离，以路段起点为键
	 */
	private HashMap<String, Integer> segmentDistances = new HashMap<String, Integer>();

	/**
	 * 上个中心点
	 */
	private LatLng lastStartCenter, lastViaCenter, lastEndCenter;

	/**
	 * 是否有起点，是否有终点
	 */
	private boolean hasStartPoint, hasEndPoint;

	/**
	 * 途径点最大个数
	 */
	private final int maxViaPoints = 10;

	/**
	 * 绘图模式
	 */
	private int drawMode;

	/**
	 * 有终点时插入途径点，是否正在规划途径点到终点的路段
	 */
	private boolean viaToggle;

	/**
	 * 路线规划中
	 */
	private boolean routing;

	/**
	 * 路线的名称
	 */
	private String routeName;

	/**
	 * 路线截图路径
	 */
	private String screenshotPath;

	/**
	 * 是否同时发布到骑友圈
	 */
	private boolean shareToCircle;

	/**
	 * 当前位置
	 */
	private LatLng locationPoint;

	/**
	 * 导航标志
	 */
	private boolean navigating;

	/**
	 * 我的位置
	 */
	private Marker myLocationMarker;

	/**
	 * 定位服务
	 */
	private LocationTracker locationTracker;

	/**
	 * 地址解析
	 */
	private GeocodeSearch geocodeSearch;

	/**
	 * 上个线段距离
	 */
	private int lastSegmentDistance;

	/**
	 * 待删除中间点索引
	 */
	private int insertIndex;

	/**
	 * 删除中间点标记
	 */
	private boolean insertPending;

	/**
	 * 进度框
	 */
	private LoadingDialog2 progressDialog;

	/**
	 * 保存线路
	 */
	private RouteSaver routeSaver;

	/**
	 * 事件处理类
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new ActivityHandler(this);

	// 供回调类访问的方法

	public static MapController getMapController(NaviLineActivity activity) {
		// These static pass-throughs take the activity as an argument and do no checks of their
		// own, so callers see fields exactly as they stand, including null before initServices has
		// run.
		return activity.mapController;
	}

	public static Polyline getRouteLine(NaviLineActivity activity) {
		return activity.routeLine;
	}

	public static void setRouteLine(NaviLineActivity activity, Polyline line) {
		activity.routeLine = line;
	}

	public static void setMyLocationMarker(NaviLineActivity activity, Marker marker) {
		activity.myLocationMarker = marker;
	}

	public static Marker getMyLocationMarker(NaviLineActivity activity) {
		return activity.myLocationMarker;
	}

	public static PlaceSearchAdapter getPlaceSearch(NaviLineActivity activity) {
		return activity.placeSearch;
	}

	/**
	 * drawRouteLine stores whatever this holds as the distance of the segment it is filing, so it
	 * must be set for a segment before onRoutePlanned delivers that segment's path; otherwise the
	 * previous segment's value is reused.
	 */
	public static void setLastSegmentDistance(NaviLineActivity activity, int distance) {
		activity.lastSegmentDistance = distance;
	}

	public static boolean isRouting(NaviLineActivity activity) {
		return activity.routing;
	}

	public static boolean isNavigating(NaviLineActivity activity) {
		return activity.navigating;
	}

	public static LatLng getLocationPoint(NaviLineActivity activity) {
		return activity.locationPoint;
	}

	public static void setLocationPoint(NaviLineActivity activity, LatLng latLng) {
		activity.locationPoint = latLng;
	}

	public static void setStartAddress(NaviLineActivity activity, String address) {
		activity.startAddress = address;
	}

	public static void setScreenshotPath(NaviLineActivity activity, String path) {
		activity.screenshotPath = path;
	}

	public static String getScreenshotPath(NaviLineActivity activity) {
		return activity.screenshotPath;
	}

	public static void setRouteName(NaviLineActivity activity, String name) {
		activity.routeName = name;
	}

	public static void setShareToCircle(NaviLineActivity activity, boolean share) {
		activity.shareToCircle = share;
	}

	public static boolean isCreateMode(NaviLineActivity activity) {
		return activity.createMode;
	}

	public static void setCity(NaviLineActivity activity, String city) {
		activity.city = city;
	}

	public static Handler getHandler(NaviLineActivity activity) {
		return activity.handler;
	}

	public static void hideProgressDialog(NaviLineActivity activity) {
		activity.dismissProgressDialog();
	}

	public static void finishWithResult(NaviLineActivity activity) {
		activity.setResultAndFinish();
	}

	public static void searchAddress(NaviLineActivity activity, String name, String city) {
		activity.geocodeAddress(name, city);
	}

	public static void handleLocation(NaviLineActivity activity, AMapLocation location) {
		activity.updateLocation(location);
	}

	public static void deleteWaypoint(NaviLineActivity activity, LatLng point) {
		activity.removeWaypoint(point);
	}

	public static void onRoutePlanned(NaviLineActivity activity, List list) {
		activity.drawRouteLine(list);
	}

	public static void takeScreenshot(NaviLineActivity activity) {
		activity.captureScreenshot();
	}

	public static void onScreenshotUploaded(NaviLineActivity activity, String url) {
		activity.saveRoute(url);
	}

	public static void clearRoute(NaviLineActivity activity) {
		activity.resetRoute();
	}

	/**
	 * 显示进度框
	 * 
	 * @param message
	 */
	private void showProgressDialog(String message) {
		// Only builds a dialog when none exists, so a second call keeps the first dialog and its
		// message; dismissProgressDialog nulls the field so the next call builds a fresh one.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog2(this, message);
		}
	}

	/**
	 * 关闭进度框
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi_bike);
		initViews(savedInstanceState);
		bindClickListeners();
	}

	/**
	 * 设置结果，并结束界面
	 */
	private void setResultAndFinish() {
		// routeSaver exists only after saveRoute has run, so this path is only valid once a save
		// has been issued; the entity is stamped with the current time in milliseconds and
		// returned under the "entity" extra with RESULT_OK.
		NaviEntity naviEntity = routeSaver.getSavedRoute();
		naviEntity.setSj(System.currentTimeMillis());
		Intent intent = new Intent();
		intent.putExtra("entity", naviEntity);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 初始化控件等
	 * 
	 * @param savedInstanceState
	 */
	private void initViews(Bundle savedInstanceState) {
		searchLayout = (LinearLayout) findViewById(R.id.ll_navi_bike_search);
		passPointLayout = (LinearLayout) findViewById(R.id.ll_navi_bike_pass_point);
		centerPointView = (ImageView) findViewById(R.id.ll_navi_bike_center_point);
		inputEdit = (EditText) findViewById(R.id.navi_bike_input);
		backButton = (RelativeLayout) findViewById(R.id.rl_navigate_bike_back);
		startNaviButton = (RelativeLayout) findViewById(R.id.rl_navigate_bike_startnavi);
		saveButton = (RelativeLayout) findViewById(R.id.rl_navigate_bike_save);
		startIcon = (ImageView) findViewById(R.id.navigate_bike_start);
		centerIcon = (ImageView) findViewById(R.id.navigate_bike_center);
		endIcon = (ImageView) findViewById(R.id.navigate_bike_end);
		myLocationButton = (ImageView) findViewById(R.id.navi_bike_myloaction);
		zoomInButton = (ImageView) findViewById(R.id.navi_bike_zoomin);
		zoomOutButton = (ImageView) findViewById(R.id.navi_bike_zoomout);
		lineDistanceText = (TextView) findViewById(R.id.navi_bike_line_distance);
		naviTitleText = (TextView) findViewById(R.id.navigate_bike_navi_title);
		cancelTitleText = (TextView) findViewById(R.id.navigate_bike_cancel_title);

		// 读取是否为创建模式
		createMode = getIntent().getBooleanExtra("create", false);
		// The zoom limits are read once here so the zoom buttons can compare the camera zoom
		// against them without querying the map each time.
		mapView = (MapView) findViewById(R.id.navigate_bike_gaodemap);
		// 最大和最小缩放级别
		maxZoom = mapView.getMap().getMaxZoomLevel();
		minZoom = mapView.getMap().getMinZoomLevel();
		// 初始化地图控制器
		mapController = new MapController(mapView);
		mapController.onCreate(savedInstanceState);
		mapController.setControlsEnabled(false);
	}

	/**
	 * 绑定事件
	 */
	private void bindClickListeners() {
		// Each id picks one case in ToolbarClickListener.onClick, so changing a number here means
		// changing the matching case there.
		backButton.setOnClickListener(new ToolbarClickListener(1));
		startIcon.setOnClickListener(new ToolbarClickListener(2));
		endIcon.setOnClickListener(new ToolbarClickListener(3));
		centerIcon.setOnClickListener(new ToolbarClickListener(4));
		myLocationButton.setOnClickListener(new ToolbarClickListener(5));
		startNaviButton.setOnClickListener(new ToolbarClickListener(6));
		saveButton.setOnClickListener(new ToolbarClickListener(7));
		zoomInButton.setOnClickListener(new ToolbarClickListener(8));
		zoomOutButton.setOnClickListener(new ToolbarClickListener(9));

		// 初始化服务
		initServices();

		// 初始化定位
		startLocating();
	}

	/**
	 * 初始化服务
	 */
	private void initServices() {
		// Must run after initViews, because the place search and routing listeners are built from
		// mapController and its map.
		inputEdit.setOnEditorActionListener(new SearchEditorListener(this));

		// 意图点搜索
		placeSearch = new PlaceSearchListener(this, this, mapController.getMap());

		// 规划路线
		routePlanner = new RoutePlanListener(this, this);

		// 地址解析
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeListener(this));
	}

	/**
	 * 地址编码
	 * 
	 * @param name
	 * @param city
	 */
	private void geocodeAddress(String name, String city) {
		// name表示地址，city表示查询城市中的地址
		GeocodeQuery query = new GeocodeQuery(name, city);
		// The query is asynchronous; the result comes back through the GeocodeListener registered
		// in initServices.
		geocodeSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * 逆地址编码
	 * 
	 * @param latLng
	 */
	private void reverseGeocode(LatLng latLng) {
		// The 100 is the search radius in metres around the point; the result arrives
		// asynchronously through the same GeocodeListener as forward geocoding.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 100, "autonavi");
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * 开启定位服务
	 */
	private void startLocating() {
		// The first call builds the tracker; later calls restart the existing one, so
		// startNavigation and leaving navigation can both call this repeatedly.
		if (locationTracker == null) {
			locationTracker = new LocationTrackerImpl(this, this, mapController.getMap(), 5000L, 1);
		} else {
			locationTracker.restart();
		}
	}

	/**
	 * 更新位置信息
	 * 
	 * @param location
	 */
	private void updateLocation(AMapLocation location) {
		locationTracker.showLocation(location);
		// myLocationMarker is set only by startNavigation, so the marker is turned to the camera
		// bearing only while a direction marker is on the map.
		if (myLocationMarker != null) {
			float degree = mapController.getMap().getCameraPosition().bearing;
			mapController.getMap().setMyLocationRotateAngle(degree);
		}
	}
	
	/**
	 * 移除路径点
	 * 
	 * @param point
	 */
	private void removeWaypoint(LatLng point) {
		// Marks routing busy up front so no point tap can start another segment while the
		// replacement segment is being routed.
		routing = true;

		// 当前点
		int position = -1;
		if (routePoints.contains(point)) {
			position = routePoints.indexOf(point);
		}
		// A point not in the list gives -1 and the start point is index 0; both are refused, so
		// the start can't be removed here.
		if (position < 1) {
			return;
		}

		// markers and routePoints hold the same points in the same order, so one size and one
		// index serve both lists.
		int size = markers.size();
		int last = position - 1;
		int next = position + 1;

		// 上一个点
		LatLng lastPoint = (LatLng) markers.get(last).getObject();
		// 下一个点
		LatLng nextPoint = null;
		// A point with a successor is a via point; the last index is the end point; anything else
		// is ignored.
		if (position < (size - 1)) {
			nextPoint = (LatLng) markers.get(next).getObject();
			if (lastPoint == null || nextPoint == null) {
				return;
			}
		} else if (position == (markers.size() - 1)) {
			// 删除终点
			routePoints.remove(position);
			markers.remove(position).remove();

			// 删除终点的时候，需要删除与它相关的线
			if (segmentLines.containsKey(lastPoint.toString())) {
				segmentLines.remove(lastPoint.toString()).remove();
			}
			if (segmentDistances.containsKey(lastPoint.toString())) {
				segmentDistances.remove(lastPoint.toString());
			}

			refreshTotalDistance();
			return;
		} else {
			return;
		}

		// 清理线段，把线段两旁的marker包含的点进行清理
		markers.get(position).remove();
		// The removed point touches two segments: the one keyed by the previous point (previous to
		// point) and the one keyed by the point itself (point to next).
		if (segmentLines.containsKey(lastPoint.toString())) {
			segmentLines.remove(lastPoint.toString()).remove();
		}
		if (segmentDistances.containsKey(lastPoint.toString())) {
			segmentDistances.remove(lastPoint.toString());
		}

		if (segmentLines.containsKey(point.toString())) {
			segmentLines.remove(point.toString()).remove();
		}
		if (segmentDistances.containsKey(point.toString())) {
			segmentDistances.remove(point.toString());
		}

		// 如果只有3个点
		if (size == 3) {
			drawMode = 1;
			markers.remove(position);
			routePoints.remove(position);
		} else if (size > 3) {
			// last being 0 means the point is index 1, so the new segment begins at the start
			// point and drawMode 1 keys it there.
			if (last == 0) {
				// 删除起点后的第一个点
				drawMode = 1;
				markers.remove(position);
				routePoints.remove(position);
			} else if ((size - 1) == next) {
				// 删除终点前的点
				drawMode = 3;
				markers.remove(position);
				routePoints.remove(position);
			} else {
				// 删除中间点
				insertPending = true;
				insertIndex = position;
				drawMode = 2;
			}
		}
		// Routes straight across the gap from the previous point to the next one.
		drawDottedLine(lastPoint, nextPoint);
	}

	/**
	 * 绘制路线
	 * 
	 * @param points
	 */
	private void drawRouteLine(List<NaviLatLng> points) {
		// The planner returns NaviLatLng points; they are turned into map LatLng points and drawn
		// as one solid line in the same orange as the dotted placeholder.
		ArrayList<LatLng> lineList = new ArrayList<LatLng>();
		for (int i = 0; i < points.size(); i++) {
			NaviLatLng navi = points.get(i);
			lineList.add(new LatLng(navi.getLatitude(), navi.getLongitude()));
		}

		PolylineOptions options = new PolylineOptions();
		options.addAll(lineList);
		options.color(Color.rgb(255, 84, 0));

		Polyline line = mapController.addPolyline(options);
		LatLng latLng = null;
		// drawMode, set by placePoint or removeWaypoint, tells which point the new segment starts
		// at, and so which key the line and its distance go under.
		switch (drawMode) {
		case 1:
			latLng = (LatLng) markers.get(0).getObject();
			segmentLines.put(latLng.toString(), line);
			segmentDistances.put(latLng.toString(), lastSegmentDistance);
			break;
		case 2:
			// A pending middle removal: the segment runs from the point before the removed one,
			// and only now are the removed entries dropped from both lists.
			if (insertPending && insertIndex > 0) {
				latLng = (LatLng) markers.get(insertIndex - 1).getObject();
				segmentLines.put(latLng.toString(), line);
				segmentDistances.put(latLng.toString(), lastSegmentDistance);

				// 删除中间点
				markers.remove(insertIndex);
				routePoints.remove(insertIndex);

				insertPending = false;
				break;
			}
			// Without an end the via was appended, so the new segment starts at the second-to-last
			// point.
			if (!hasEndPoint) {
				latLng = (LatLng) markers.get(markers.size() - 2).getObject();
				segmentLines.put(latLng.toString(), line);
				segmentDistances.put(latLng.toString(), lastSegmentDistance);
			} else if (!viaToggle) {
				latLng = (LatLng) markers.get(markers.size() - 3).getObject();
				segmentLines.put(latLng.toString(), line);
				segmentDistances.put(latLng.toString(), lastSegmentDistance);
				viaToggle = true;
				// Routing stays true while the chained request is still in progress.
				routing = true;
				LatLng start = routePoints.get(routePoints.size() - 2);
				LatLng end = routePoints.get(routePoints.size() - 1);
				drawDottedLine(start, end);
			} else {
				latLng = (LatLng) markers.get(markers.size() - 2).getObject();
				segmentLines.put(latLng.toString(), line);
				segmentDistances.put(latLng.toString(), lastSegmentDistance);
				viaToggle = false;
			}
			break;
		case 3:
			// Either a new end or a removal just before the end: in both cases the segment starts
			// at the point now before the end.
			latLng = (LatLng) markers.get(markers.size() - 2).getObject();
			segmentLines.put(latLng.toString(), line);
			segmentDistances.put(latLng.toString(), lastSegmentDistance);
			break;
		}
		// The total is summed again from every stored segment, and routing is cleared so the next
		// point tap is accepted, unless a chained segment request is still pending.
		refreshTotalDistance();
		if (viaToggle) {
			routing = true;
		}
	}

	/**
	 * 更新总距离
	 */
	private void refreshTotalDistance() {
		// Sums every stored segment, so an empty map gives 0; values are divided by 1000 before
		// formatting, so 12345 is shown as 12.345.
		int total = 0;
		Iterator<Map.Entry<String, Integer>> iterator = segmentDistances.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Integer> next = iterator.next();
			Integer value = next.getValue();
			total += value.intValue();
		}
		totalDistance = total;
		lineDistanceText.setText(DistanceFormatter.format(total / 1000.0));
		// Clearing routing here is what lets the next point tap through once a segment has been
		// filed.
		routing = false;
	}

	/**
	 * 路线截图
	 */
	private void captureScreenshot() {
		// The screenshot is delivered asynchronously to ScreenshotCallback; the upload result
		// returns through onScreenshotUploaded into saveRoute.
		showProgressDialog("正在上传…");
		mapController.onResume();
		mapController.getMap().getMapScreenShot(new ScreenshotCallback(this));
	}
	
	/**
	 * 保存路线
	 * 
	 * @param url
	 */
	private void saveRoute(String url) {
		// An empty route saves nothing, and the first point supplies the start coordinates, so a
		// route needs at least one point here.
		if (routePoints.isEmpty()) {
			return;
		}
		LatLng latLng = routePoints.get(0);

		NaviEntity entity = new NaviEntity();
		ArrayList<LineEntity> RouteLines = new ArrayList<LineEntity>();
		for (LatLng point : routePoints) {
			LineEntity line = new LineEntity();
			line.setWd(point.latitude);
			line.setJd(point.longitude);
			RouteLines.add(line);
		}
		entity.setZb(RouteLines);
		entity.setKsdd(startAddress);
		entity.setKsjd(latLng.longitude);
		entity.setKswd(latLng.latitude);
		entity.setTp(url);
		entity.setJl(totalDistance);
		entity.setCs(city);
		// The flag is inverted: 0 is stored when sharing to the circle and 1 when not.
		if (shareToCircle) {
			entity.setSffb(0);
		} else {
			entity.setSffb(1);
		}
		if (!ToastUtil.isBlank(routeName)) {
			entity.setWz(routeName);
		} else {
			entity.setWz("我的导航路线");
		}
		// Built once and reused; save results are posted to this activity's handler.
		if (routeSaver == null) {
			routeSaver = new RouteSaver(handler);
		}
		routeSaver.saveRoute(entity);
	}

	/**
	 * 启动导航
	 */
	private void startNavigation() {
		navigating = true;
		startLocating();
		// The old marker is removed before a direction marker is added, so at most one location
		// marker is on the map.
		if (myLocationMarker != null) {
			myLocationMarker.remove();
			myLocationMarker = null;
		}
		passPointLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		centerPointView.setVisibility(View.GONE);
		naviTitleText.setText("正在导航");
		cancelTitleText.setText("停止导航");
		myLocationMarker = locationTracker.addDirectionMarker(R.drawable.tracktrance_icon_mypositiondirection2);
		locationTracker.start(3);
		locationTracker.setInterval(5000L);
	}

	/**
	 * 设置起点
	 * 
	 * @param latLng
	 */
	private void setStartPoint(LatLng latLng) {
		// hasStartPoint is set only after placePoint, so the first call sees false and doesn't try
		// to remove a previous start at index 0.
		placePoint(1, latLng);
		hasStartPoint = true;
	}

	/**
	 * 标记点位
	 * 
	 * @param mode
	 * @param latLng
	 */
	private void placePoint(int mode, LatLng latLng) {
		Marker marker = null;
		// The mode is stored so that drawRouteLine can tell, when the route comes back, which
		// point the segment starts at.
		this.drawMode = mode;
		switch (mode) {
		case 1:
			marker = mapController.addMarker(latLng, R.drawable.navigation_icon_start, 1f);
			marker.setObject(latLng);
			// Replacing the start drops the old start's outgoing segment, its distance, its marker
			// and its list entry before the new start takes index 0.
			if (hasStartPoint) {
				Marker oldMarker = markers.remove(0);
				LatLng oldLatlng = (LatLng) oldMarker.getObject();
				String key = oldLatlng.toString();
				if (segmentLines.containsKey(key)) {
					segmentLines.remove(key).remove();
				}
				if (segmentDistances.containsKey(key)) {
					segmentDistances.remove(key);
				}
				oldMarker.remove();
				routePoints.remove(0);
			}
			markers.add(0, marker);
			routePoints.add(0, latLng);
			// With another point after the start, the new start to that point is routed; a lone
			// start has nothing to route, so routing is released here.
			if (routePoints.size() > 1) {
				LatLng start = routePoints.get(0);
				LatLng end = routePoints.get(1);
				drawDottedLine(start, end);
			} else {
				this.routing = false;
			}
			break;
		case 2:
			marker = mapController.addMarker(latLng, R.drawable.navigation_icon_via, 1f);
			marker.setTitle("删除途径点？");
			marker.setObject(latLng);
			// With an end, the segment keyed by the point before the end runs into the end; it is
			// dropped and the via is inserted before the end. With [S, E], this gives [S, V, E]
			// and routes S to V first.
			if (hasEndPoint) {
				String key = ((LatLng) markers.get(markers.size() - 2).getObject()).toString();
				if (segmentLines.containsKey(key)) {
					segmentLines.remove(key).remove();
				}
				if (segmentDistances.containsKey(key)) {
					segmentDistances.remove(key);
				}
				markers.add(markers.size() - 1, marker);
				routePoints.add(routePoints.size() - 1, latLng);
				LatLng lastCenter = routePoints.get(routePoints.size() - 3);
				LatLng currentCenter = routePoints.get(routePoints.size() - 2);
				drawDottedLine(lastCenter, currentCenter);
			} else {
				// Without an end the via is appended and routed from the point before it.
				markers.add(marker);
				routePoints.add(latLng);
				LatLng lastCenter = routePoints.get(routePoints.size() - 2);
				LatLng currentCenter = routePoints.get(routePoints.size() - 1);
				drawDottedLine(lastCenter, currentCenter);
			}
			break;
		case 3:
			marker = mapController.addMarker(latLng, R.drawable.navigation_icon_end, 1f);
			marker.setObject(latLng);
			// Replacing the end drops the segment running into the old end and the old end itself;
			// hasEndPoint is set by the caller only after this call.
			if (hasEndPoint) {
				String key = ((LatLng) markers.get(markers.size() - 2).getObject()).toString();
				if (segmentLines.containsKey(key)) {
					segmentLines.remove(key).remove();
				}
				if (segmentDistances.containsKey(key)) {
					segmentDistances.remove(key);
				}
				routePoints.remove(routePoints.size() - 1);
				markers.remove(markers.size() - 1).remove();
			}
			markers.add(marker);
			routePoints.add(latLng);
			LatLng lastCenter = routePoints.get(routePoints.size() - 2);
			LatLng currentCenter = latLng;
			drawDottedLine(lastCenter, currentCenter);
			break;
		}
	}

	/**
	 * 绘制虚线
	 * 
	 * @param start
	 * @param end
	 */
	private void drawDottedLine(LatLng start, LatLng end) {
		ArrayList<LatLng> list = new ArrayList<LatLng>();
		list.add(start);
		list.add(end);
		PolylineOptions options = new PolylineOptions();
		options.addAll(list);
		options.setDottedLine(true);
		options.color(Color.rgb(255, 84, 0));
		// Only one dotted placeholder exists at a time: the previous one is removed before a new
		// one is drawn and the route is requested.
		if (mapController != null && routePlanner != null) {
			if (routeLine != null) {
				routeLine.remove();
			}
			routeLine = mapController.addPolyline(options);
			routePlanner.calculateRoute(0, start, end);
		}
	}

	/**
	 * 清空路线确认窗
	 */
	private void showClearConfirm() {
		ConfirmDialog builder = new ConfirmDialog(this);
		builder.show("清空路线", "路线数据清空后，你可以重新规划", "确定");
		builder.getConfirmButton().setOnClickListener(new ClearConfirmListener(this, builder));
	}

	/**
	 * 保存路线确认
	 */
	private void showSaveDialog() {
		ConfirmDialog builder = new ConfirmDialog(this, 50);
		builder.showCheckBox("同时发布到骑友圈", true);
		builder.showInput("保存导航路线", "填写路线说明，方便别人查看", "确定");
		builder.getConfirmButton().setOnClickListener(new SaveConfirmListener(this, builder));
	}

	/**
	 * 重置路线
	 */
	private void resetRoute() {
		// clear() removes every overlay on the map, so segment lines and the placeholder aren't
		// removed one by one; the maps and lists are then emptied to match.
		mapController.getMap().clear();
		segmentLines.clear();
		routePoints.clear();
		markers.clear();
		segmentDistances.clear();

		hasStartPoint = false;
		hasEndPoint = false;
		viaToggle = false;
		routing = false;
		insertPending = false;
		insertIndex = 0;
		drawMode = 0;
	}

	/**
	 * 保存地图状态
	 */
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
		if (locationTracker != null) {
			locationTracker.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// resetRoute runs first because it still uses the collections that are nulled further
		// down.
		resetRoute();
		mapController.onDestroy();
		if (routePlanner != null) {
			routePlanner.release();
			routePlanner = null;
		}
		if (locationTracker != null) {
			locationTracker.stop();
			locationTracker = null;
		}
		// The screenshot file is only temporary, so it is deleted when the screen is destroyed.
		if (!ToastUtil.isBlank(screenshotPath)) {
			File picFile = new File(screenshotPath);
			if (picFile.exists()) {
				picFile.delete();
			}
		}
		if (routeSaver != null) {
			routeSaver.release();
			routeSaver = null;
		}
		segmentLines = null;
		routePoints = null;
		markers = null;
		segmentDistances = null;

		super.onDestroy();
	}

	/**
	 * 地图工具
	 */
	class ToolbarClickListener implements View.OnClickListener {

		/**
		 * One of the ids 1 to 9 set in bindClickListeners, naming the button this listener serves.
		 */
		private int actionId;

		private ToolbarClickListener(int actionId) {
			this.actionId = actionId;
		}

		@Override
		public void onClick(View v) {
			LatLng centerPoint = null;
			String pointString = null;
			switch (actionId) {
			case 1:
				// The back button clears the route when not navigating; while navigating it stops
				// navigation and restores the planning views and titles.
				if (!navigating) {
					showClearConfirm();
				} else {
					if (myLocationMarker != null) {
						myLocationMarker.remove();
					}
					navigating = false;
					mapController.getMap().setMyLocationStyle(null);
					locationTracker.start(1);
					passPointLayout.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.VISIBLE);
					centerPointView.setVisibility(View.VISIBLE);
					naviTitleText.setText("开始导航");
					cancelTitleText.setText("清空数据");
					startLocating();
				}
				break;
			case 2:
				// 获取地图中心点
				centerPoint = mapView.getMap().getCameraPosition().target;
				pointString = centerPoint.toString();
				// A tap is ignored if the centre hasn't moved since the last start was placed, or
				// while a segment is being routed.
				if (!(lastStartCenter != null && pointString.equals(lastStartCenter.toString())) && !routing) {
					lastStartCenter = centerPoint;
					insertPending = false;
					routing = true;
					setStartPoint(centerPoint);
					reverseGeocode(centerPoint);
				}
				break;
			case 3:
				centerPoint = mapView.getMap().getCameraPosition().target;
				pointString = centerPoint.toString();
				// An end is refused if the centre equals the last end or lies within 10 metres of
				// the last start or via, or if there is no start, or while routing.
				if ((lastEndCenter != null && pointString.equals(lastEndCenter.toString())) || (lastStartCenter != null && centerPoint != null && AMapUtils.calculateLineDistance(lastStartCenter, centerPoint) < 10) || (lastViaCenter != null && centerPoint != null && AMapUtils.calculateLineDistance(lastViaCenter, centerPoint) < 10) || !hasStartPoint || routing) {
					break;
				}
				lastEndCenter = centerPoint;
				insertPending = false;
				routing = true;
				placePoint(3, centerPoint);
				hasEndPoint = true;
				break;
			case 4:
				centerPoint = mapView.getMap().getCameraPosition().target;
				pointString = centerPoint.toString();
				// A via is refused if it repeats the last via or lies within 10 metres of the last
				// start; the routing check comes after the count limit.
				if ((lastViaCenter != null && pointString.equals(lastViaCenter.toString())) || lastStartCenter != null && centerPoint != null && AMapUtils.calculateLineDistance(lastStartCenter, centerPoint) < 10) {
					break;
				}
				int count = markers.size();
				// Without an end the vias are all markers but the start; with an end, all but
				// start and end. Start plus 10 vias makes 11 markers, and 11 - 1 = 10 refuses an
				// eleventh via.
				if (!hasEndPoint && hasStartPoint) {
					if ((count - 1) >= maxViaPoints) {
						ToastUtil.showShortToast(NaviLineActivity.this, "途径点最多10个");
						break;
					}
				} else if ((count - 2) >= maxViaPoints) {
					ToastUtil.showShortToast(NaviLineActivity.this, "途径点最多10个");
					break;
				}
				// A via needs a start to attach to and an idle planner.
				if (hasStartPoint && !routing) {
					lastViaCenter = centerPoint;
					insertPending = false;
					routing = true;
					placePoint(2, centerPoint);
				}
				break;
			case 5:
				if (locationPoint != null) {
					mapController.moveCamera(locationPoint, 18);
				}
				break;
			case 6:
				// Navigation needs an end point and must not already be running; in every other
				// case the prompt to choose an end is shown.
				if (!navigating && hasEndPoint) {
					startNavigation();
				} else {
					ToastUtil.showShortToast(NaviLineActivity.this, "请选择终点");
				}
				break;
			case 7:
				// Saving waits until no segment is pending and an end exists, so the saved total
				// covers every segment.
				if (routing) {
					ToastUtil.showShortToast(NaviLineActivity.this, "正在规划路线");
				} else if (!hasEndPoint) {
					ToastUtil.showShortToast(NaviLineActivity.this, "请选择终点");
				} else {
					// A previous screenshot file is deleted before a new capture, and the camera
					// is fitted to every route point before the dialog is shown.
					if (!ToastUtil.isBlank(screenshotPath)) {
						File picFile = new File(screenshotPath);
						if (picFile.exists()) {
							picFile.delete();
						}
					}
					mapController.zoomToSpan(NaviLineActivity.this, routePoints);
					showSaveDialog();
				}
				break;
			case 8:
				// The cached limits stop zoom requests at the map's bounds.
				if (mapView.getMap().getCameraPosition().zoom < maxZoom) {
					mapController.zoomIn();
				}
				break;
			case 9:
				if (mapView.getMap().getCameraPosition().zoom > minZoom) {
					mapController.zoomOut();
				}
				break;
			}
		}
	}

}
