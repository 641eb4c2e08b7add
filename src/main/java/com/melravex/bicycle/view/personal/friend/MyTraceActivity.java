/*
 * Shows one day's ride track on a map with mileage, average speed, top speed and ride time. It
 * also lets the user pick another day, switch between the whole track and the vehicle's position,
 * and capture the screen with a description for upload. onCreate runs initViews to set up the map
 * controller, track overlay and compass helper, then initData to fill placeholder stats, read the
 * shotcut flag and open a loading dialog, then bindListeners. Each onResume requests the track for
 * traceDate through HttpRequestTask, whose results go to TraceHandler. The helper classes read and
 * change state such as traceDate, carTrack, pointIndex and the zoom through the static accessors.
 */
package com.melravex.bicycle.view.personal.friend;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.record.NewFeelEntity;
import com.melravex.bicycle.entity.tetminal.MyLatLng;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.custom.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.CompassHelper;
import unnamed.DatePopupWindow;
import unnamed.DateUtil;
import unnamed.FeelUploadTask;
import unnamed.HttpRequestTask;
import unnamed.LocationTracker;
import unnamed.LoadingDialog2;
import unnamed.LogUtils;
import unnamed.MapController;
import unnamed.TextInputDialog;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.TraceCameraChangeListener;
import unnamed.TraceCompassHelper;
import unnamed.TraceDatePopupWindow;
import unnamed.TraceDescriptionDialog;
import unnamed.TraceHandler;
import unnamed.TraceLocationTracker;
import unnamed.TraceRefreshRunnable;
import unnamed.TraceScreenShotListener;
import unnamed.TraceTrackOverlay;
import unnamed.TrackOverlay;
import unnamed.UserInfoUtils;

/** @name 我的轨迹界面 */
public class MyTraceActivity extends BaseActivity {

	// -------------------控件-----------------
	private TextView backView, timeView, shotcutButton;
	/** 里程文本视图 */
	private TextView mileageView;
	/** 均速 */
	private TextView averageSpeedView;
	/** 极速 */
	private TextView fastestSpeedView;
	/** 用时 */
	private TextView rideTimeView;
	/** 图片分享视图 */
	private ImageView shareView;
	/** 罗盘视图 */
	private ImageView compassView;
	/** 地图快照 */
	private ImageView mapImageView;
	/** 地图视图 */
	private MapView mapView;
	/** 终端定位当前位置 */
	private RelativeLayout toggleLayout;
	/** 终端定位当前位置按钮 */
	private CircleImageView toggleImageView;
	/**
	 * Label under the toggle button, set to 全貌 or 车辆 to show which view the map is in.
	 */
	private TextView toggleTextView;

	/**
	 * Row of ride statistics; hidden in shotcut mode.
	 */
	private LinearLayout dataLayout;

	/** markers 辅助类 */
	private TrackOverlay markerHelper;

	// -------------------数据模型----------------
	private HttpRequestTask traceModel;
	/**
	 * Created only when showCurrentPosition finds no stored position; stopped in onDestroy.
	 */
	private LocationTracker locator;
	/**
	 * Created on the first upload and reused for later ones.
	 */
	private FeelUploadTask uploadModel;

	// --------------------data------------------
	/** 用户ID */
	private String userId;
	/** 查询的日期 */
	private String traceDate;
	/** 开始时间 */
	private String startDate;
	/** 是否为分享页面 */
	private boolean isShotcut;
	/** 当前定位位置 */
	private LatLng currentLatLng;
	/** 终端位置 */
	private LatLng carLatLng;
	/** 终端轨迹点 */
	private ArrayList<LatLng> carTrack;
	/** 当前轨迹索引 */
	private int pointIndex;
	/** 当前轨迹点集合 */
	private ArrayList<LatLng> routePoints;
	/** 是否正在终端定位 */
	private boolean isShowingCar;
	/** 是否需要刷新轨迹 */
	private boolean needsRefresh = true;
	/** 方向辅助类实例 */
	private CompassHelper locationHelper;
	/** 是否正在定位 */
	private boolean isLocating;
	/** 地图缩放比例 */
	private float mapZoom;
	/** 地图用户行为管理类 */
	private MapController mapManager;

	/** 进度对话框 */
	private LoadingDialog2 loadingDialog;

	/** 日期弹出菜单 */
	private DatePopupWindow menuPopup;

	/** 截屏 */
	private Bitmap screenshot;
	/** 截屏保存路径 */
	private String screenshotPath;

	// ----------------消息------------------
	@SuppressLint("HandlerLeak")
	private Handler handler = new TraceHandler(this);
	/**
	 * The same runnable instance is passed to removeCallbacks in onPause and onDestroy, so any
	 * code that posts it must fetch this field through getRefreshRunnable.
	 */
	private Runnable refreshRunnable = new TraceRefreshRunnable(this);

	/** 获取轨迹里程数视图 */
	public static TextView getMileageView(MyTraceActivity outer) {
		// The static getters and setters below take the activity explicitly so that the handler,
		// overlay, popup and listener classes can read and change its private state.
		return outer.mileageView;
	}

	/** 获取轨迹平均速度视图 */
	public static TextView getAverageSpeedView(MyTraceActivity outer) {
		return outer.averageSpeedView;
	}

	/** 获取轨迹最大速度视图 */
	public static TextView getFastestSpeedView(MyTraceActivity outer) {
		return outer.fastestSpeedView;
	}

	/** 获取轨迹日期视图 */
	public static TextView getTimeView(MyTraceActivity outer) {
		return outer.timeView;
	}

	/** 获取轨迹历时视图 */
	public static TextView getRideTimeView(MyTraceActivity outer) {
		return outer.rideTimeView;
	}

	/** 获取方向标记视图 */
	public static ImageView getCompassView(MyTraceActivity outer) {
		return outer.compassView;
	}

	/** 获取地图快照视图 */
	public static ImageView getMapImageView(MyTraceActivity outer) {
		return outer.mapImageView;
	}

	/** 获取按钮容器 */
	public static RelativeLayout getToggleLayout(MyTraceActivity outer) {
		return outer.toggleLayout;
	}

	public static MapView getMapView(MyTraceActivity outer) {
		return outer.mapView;
	}

	/** 获取地图控制器 */
	public static MapController getMapManager(MyTraceActivity outer) {
		return outer.mapManager;
	}

	/** 设置当前日期 */
	public static void setTraceDate(MyTraceActivity outer, String date) {
		outer.traceDate = date;
	}

	/** 获取当前日期 */
	public static String getTraceDate(MyTraceActivity outer) {
		return outer.traceDate;
	}

	/** 获取起始日期 */
	public static String getStartDate(MyTraceActivity outer) {
		return outer.startDate;
	}

	/** 获取轨迹数据请求模型 */
	public static HttpRequestTask getTraceModel(MyTraceActivity outer) {
		return outer.traceModel;
	}

	/** 获取标记辅助类 */
	public static TrackOverlay getMarkerHelper(MyTraceActivity outer) {
		return outer.markerHelper;
	}

	/** 设置当前位置 */
	public static void setCurrentLatLng(MyTraceActivity outer, LatLng latLng) {
		outer.currentLatLng = latLng;
	}

	/** 获取当前位置 */
	public static LatLng getCurrentLatLng(MyTraceActivity outer) {
		return outer.currentLatLng;
	}

	/** 设置终端位置 */
	public static void setCarLatLng(MyTraceActivity outer, LatLng latLng) {
		outer.carLatLng = latLng;
	}

	/** 获取终端轨迹 */
	public static ArrayList getCarTrack(MyTraceActivity outer) {
		return outer.carTrack;
	}

	/** 获取轨迹坐标索引 */
	public static int getPointIndex(MyTraceActivity outer) {
		return outer.pointIndex;
	}

	/** 设置轨迹坐标索引 */
	public static void setPointIndex(MyTraceActivity outer, int index) {
		outer.pointIndex = index;
	}

	/** 获取轨迹点集合 */
	public static ArrayList getRoutePoints(MyTraceActivity outer) {
		return outer.routePoints;
	}

	/** 设置是否需要刷新轨迹 */
	public static void setNeedsRefresh(MyTraceActivity outer, boolean needsRefresh) {
		outer.needsRefresh = needsRefresh;
	}

	/** 是否需要刷新轨迹 */
	public static boolean isNeedsRefresh(MyTraceActivity outer) {
		return outer.needsRefresh;
	}

	/** 获取地图方向辅助类 */
	public static CompassHelper getLocationHelper(MyTraceActivity outer) {
		return outer.locationHelper;
	}

	/** 是否为分享页面 */
	public static boolean isShotcut(MyTraceActivity outer) {
		return outer.isShotcut;
	}

	/** 设置是否正在定位 */
	public static void setLocating(MyTraceActivity outer, boolean locating) {
		outer.isLocating = locating;
	}

	/** 是否正在定位 */
	public static boolean isLocating(MyTraceActivity outer) {
		return outer.isLocating;
	}

	/** 获取地图缩放比例 */
	public static float getMapZoom(MyTraceActivity outer) {
		return outer.mapZoom;
	}

	/** 设置地图缩放比例 */
	public static void setMapZoom(MyTraceActivity outer, float zoom) {
		outer.mapZoom = zoom;
	}

	/** 获取主线程消息队列 */
	public static Handler getHandler(MyTraceActivity outer) {
		return outer.handler;
	}

	/** 获取刷新任务 */
	public static Runnable getRefreshRunnable(MyTraceActivity outer) {
		return outer.refreshRunnable;
	}

	/** 调用隐藏对话框 */
	public static void callDismissLoading(MyTraceActivity outer) {
		outer.dismissLoading();
	}

	/** 隐藏对话框 */
	private void dismissLoading() {
		// The dialog is closed and dropped only while it is open; a dialog that is no longer open
		// stays referenced until showLoading replaces it.
		if (loadingDialog != null && loadingDialog.isOpen()) {
			loadingDialog.close();
			loadingDialog = null;
		}
	}

	/** 调用显示对话框 */
	public static void callShowLoading(MyTraceActivity outer, String message) {
		outer.showLoading(message);
	}

	/** 显示对话框 */
	private void showLoading(String message) {
		// Any open dialog is closed first, so a new message replaces the old dialog instead of
		// stacking on top of it.
		dismissLoading();
		loadingDialog = new LoadingDialog2(this, message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_trace);
		// initViews must run first, because initData writes to the text views it finds and
		// bindListeners needs those views and the map.
		initViews(savedInstanceState);
		initData();
		bindListeners();
	}

	/** 初始化数据 */
	@SuppressLint("SimpleDateFormat")
	private void initData() {
		Date date = new Date();
		// The displayed date uses an unpadded month and day, split on '-' and rejoined with 年, 月
		// and 日, while traceDate below uses zero-padded yyyy-MM-dd for the request.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String dateString = sdf.format(date);
		String year = dateString.split("-")[0];
		String month = dateString.split("-")[1];
		String day = dateString.split("-")[2];
		timeView.setText(year + "年" + month + "月" + day + "日");

		// 获取分享参数
		isShotcut = getIntent().getBooleanExtra("shotcut", false);

		ApplicationData.instance.addPendingId(2);
		// userId holds the device id from ApplicationData, and it is the id sent with each track
		// request.
		userId = ApplicationData.instance.getDevId();

		// The stats start at zero until the handler fills them from a track result.
		mileageView.setText("里程:0km");
		averageSpeedView.setText("均速:0");
		fastestSpeedView.setText("极速:0");
		rideTimeView.setText("耗时:0:0'");

		// In shotcut mode the share icon and the stats row are hidden, and a text button labelled
		// 截屏 is shown instead.
		if (isShotcut) {
			shotcutButton.setVisibility(View.VISIBLE);
			shareView.setVisibility(View.GONE);
			shotcutButton.setText("截屏");
			dataLayout.setVisibility(View.GONE);
		}

		// 初始化数据模型
		traceModel = new HttpRequestTask(handler);
		carTrack = new ArrayList<LatLng>();

		// 设置当前日期
		traceDate = startDate = DateUtil.formatNow("yyyy-MM-dd");

		// 开始获取数据
		isLocating = true;
		// isLocating is set just before this. No request is sent here; onResume, which follows
		// onCreate, calls requestTrace.
		showLoading("正在加载…");
	}

	/** 请求服务器 */
	public static void callRequestTrace(MyTraceActivity outer) {
		outer.requestTrace();
	}

	/** 请求服务器 */
	private void requestTrace() {
		// Sends code 3 with the device id and the currently selected traceDate; the result arrives
		// on handler.
		traceModel.request(3, userId, traceDate);
	}

	/** 绘制轨迹路线 */
	@SuppressWarnings("unused")
	private void drawTrack(ArrayList<MyLatLng> latLngs) {
		PolylineOptions polylineOption = null;
		// 把轨迹画到地图上
		float width = getResources().getDimension(R.dimen.commen_With_Height12);
		MyLatLng latLng, nextLatLng;
		for (int i = 0, length = latLngs.size(); i < length - 1; i++) {
			latLng = latLngs.get(i);
			nextLatLng = latLngs.get(i + 1);
			polylineOption = new PolylineOptions();
			polylineOption.width(width);

			// 渐变颜色值,根据速度变色
			double speed = nextLatLng.getSd();
			if (speed < 10)
				polylineOption.color(Color.argb(0xff, (int) (speed * 25), 0xff, 0));
			else
				polylineOption.color(Color.argb(0xff, 0xff, (int) (0xff - speed * 3), 0));

			polylineOption.add(new LatLng(latLng.getWd(), latLng.getJd()),
					new LatLng(nextLatLng.getWd(), nextLatLng.getJd()));
			mapManager.addPolyline(polylineOption);
		}
	}

	/** 在地图上显示手机当前位置 */
	public static void callShowCurrentPosition(MyTraceActivity outer) {
		outer.showCurrentPosition();
	}

	/** 在地图上显示手机当前位置 */
	private void showCurrentPosition() {
		// 定位当前位置
		double latitude = ApplicationData.instance.getLatitude();
		double longitude = ApplicationData.instance.getLongitude();
		// Both coordinates must be greater than zero to count as a known position; a zero or
		// negative latitude or longitude starts location tracking instead.
		if (latitude > 0 && longitude > 0) {
			currentLatLng = new LatLng(latitude, longitude);
			// The map is cleared before the marker is added, so the drawn track and any earlier
			// markers are removed and only the current-position marker remains.
			mapManager.getMap().clear();
			mapManager.addMarker(currentLatLng, R.drawable.icon_map_myposition);
			// 移动地图到中心点
			mapManager.moveTo(currentLatLng, 15.0F);
		} else { // 还没有获取当前位置,开始获取当前位置
			startLocating();
		}
	}

	private void initViews(Bundle savedInstanceState) {
		dataLayout = (LinearLayout) findViewById(R.id.ll_my_trace_bikedata);

		shareView = (ImageView) findViewById(R.id.my_trace_shotcut_share);
		backView = (TextView) findViewById(R.id.my_trace_back);
		timeView = (TextView) findViewById(R.id.my_trace_time);
		mileageView = (TextView) findViewById(R.id.my_trace_mileage);
		averageSpeedView = (TextView) findViewById(R.id.my_trace_average_speed);
		fastestSpeedView = (TextView) findViewById(R.id.my_trace_fastest_speed);
		rideTimeView = (TextView) findViewById(R.id.my_trace_ride_time);
		shotcutButton = (TextView) findViewById(R.id.my_trace_shotcut);
		mapView = (MapView) findViewById(R.id.my_trace_gaodemap);
		toggleImageView = (CircleImageView) findViewById(R.id.mytrace_toggle_button_image);
		toggleTextView = (TextView) findViewById(R.id.mytrace_toggle_button_text);
		toggleLayout = (RelativeLayout) findViewById(R.id.rl_mytrace_toggle_button);
		compassView = (ImageView) findViewById(R.id.mytrace_bike_compass);
		mapImageView = (ImageView) findViewById(R.id.my_trace_gaodemap_iv);

		// create receives the saved state before the map is used, and the map's controls are then
		// disabled.
		mapManager = new MapController(mapView);
		mapManager.create(savedInstanceState);
		mapManager.setControlsEnabled(false);
		// The track overlay and the compass helper get the activity so they can reach its state
		// through the static accessors.
		markerHelper = new TraceTrackOverlay(this, MyTraceActivity.this, mapView.getMap());
		locationHelper = new TraceCompassHelper(this, MyTraceActivity.this);
	}

	private void bindListeners() {
		// The action codes select the branches of TraceActionListener.onClick: 0 back, 1 date
		// picker, 2 screenshot button, 3 share, 4 whole-track or vehicle toggle.
		backView.setOnClickListener(new TraceActionListener(0));
		timeView.setOnClickListener(new TraceActionListener(1));
		shotcutButton.setOnClickListener(new TraceActionListener(2));
		shareView.setOnClickListener(new TraceActionListener(3));
		toggleImageView.setOnClickListener(new TraceActionListener(4));
		// 监听地图中心位置改变事件
		mapView.getMap().setOnCameraChangeListener(new TraceCameraChangeListener(this));
	}

	/** 把自定义经纬度实体转成标准经纬度实体 */
	private ArrayList<LatLng> convertToLatLngs(ArrayList<MyLatLng> latLngs) {
		// Each MyLatLng becomes LatLng(wd, jd), so wd is used as latitude and jd as longitude; an
		// empty input gives an empty list.
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < latLngs.size(); i++) {
			points.add(new LatLng(latLngs.get(i).getWd(), latLngs.get(i).getJd()));
		}

		// The input list is emptied after conversion, so callers must not expect its points to
		// remain.
		latLngs.clear();

		return points;
	}

	/** 把自定义经纬度实体转成标准经纬度实体 */
	public static ArrayList callConvertLatLngs(MyTraceActivity outer, ArrayList latLngs) {
		return outer.convertToLatLngs(latLngs);
	}

	/** 地图截屏 */
	private void takeMapScreenshot() {
		// The map is resumed before the screenshot is requested; the image is delivered
		// asynchronously to TraceScreenShotListener.
		mapManager.resume();
		mapManager.getMap().getMapScreenShot(new TraceScreenShotListener(this));
	}

	public static void callCaptureAndShowDialog(MyTraceActivity outer) {
		outer.captureAndShowDialog();
	}

	/** 屏幕截屏并显示输入页 */
	private void captureAndShowDialog() {
		// 先清空先前的截屏
		clearScreenshot();

		// The live map view is paused and set to GONE before the capture, so the map view itself
		// is not part of the captured screen.
		mapView.onPause();
		mapView.setVisibility(View.GONE);
		// 截屏
		screenshot = UserInfoUtils.captureScreen(MyTraceActivity.this);

		// The dialog gets the new bitmap; the earlier bitmap was recycled and its file deleted by
		// clearScreenshot above.
		final TextInputDialog dialog = new TraceDescriptionDialog(MyTraceActivity.this, MyTraceActivity.this, screenshot);
		dialog.setup(100, "骑行轨迹说明");
		dialog.display();
	}

	/**
	 * A missing screenshot or a failed save is reported to handler as code 103 with arg1 -1;
	 * otherwise the bitmap is written to a file and sent as a single photo with the description,
	 * the current coordinates and the token.
	 */
	public void uploadTrace(String description) {
		loadingDialog = new LoadingDialog2(this, "上传数据...");

		if (screenshot == null) {
			Message msg = Message.obtain();
			msg.arg1 = -1;
			msg.what = 103;
			handler.sendMessage(msg);
		} else {
			NewFeelEntity feel = new NewFeelEntity();
			// The saved path is kept in screenshotPath so clearScreenshot can delete the file
			// later.
			screenshotPath = UserInfoUtils.saveBitmap(screenshot);
			if (!ToastUtil.isEmpty(screenshotPath)) {
				ArrayList<String> photos = new ArrayList<String>();
				photos.add(screenshotPath);
				feel.setTp(photos);
				feel.setTpgs(photos.size());
				feel.setWz(description); // 将轨迹说明放入类中
				feel.setWd(ApplicationData.instance.getLatitude());
				feel.setJd(ApplicationData.instance.getLongitude());
				feel.setDd(ApplicationData.instance.getToken());

				// The upload task is created on first use with the activity's handler and reused
				// afterwards; onDestroy stops and releases it.
				if (uploadModel == null) {
					uploadModel = new FeelUploadTask(handler, null);
				}
				uploadModel.upload(feel);
			} else {
				Message msg = Message.obtain();
				msg.arg1 = -1;
				msg.what = 103;
				handler.sendMessage(msg);
			}
		}
	}

	/** 开始定位 */
	private void startLocating() {
		// 定位当前位置
		locator = new TraceLocationTracker(this, MyTraceActivity.this, mapView.getMap());
		// 开始定位
		locator.setInterval(10 * 1000L);
		// Location updates are requested every 10 seconds (10 * 1000 ms), and the tracker is kept
		// in locator so onDestroy can stop it.
		locator.start(1);
	}

	// Not getUserId: Context has a getUserId() of its own (an int).
	public String getDevUserId() {
		// userId is null until initData runs during onCreate.
		return userId;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The map controller writes its state before the superclass call; on recreation that
		// bundle reaches mapManager.create through initViews.
		mapManager.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		LogUtils.debug("mytrace", "onResume()");
		mapManager.resume();
		// Every resume requests the track for traceDate again, so returning to the screen
		// refetches the data for the date that was last set.
		requestTrace();
		// 防止锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Removing the pending refresh stops track refreshes while the activity is paused, and the
		// map is paused along with it.
		handler.removeCallbacks(refreshRunnable);
		mapManager.pause();
		super.onPause();
	}

	/** 清除截屏 */
	private void clearScreenshot() {
		if (screenshot != null) {
			// The bitmap is recycled and the saved file deleted, so neither a new capture nor
			// destroy leaves the previous one behind.
			screenshot.recycle();
			screenshot = null;
		}
		if (!ToastUtil.isEmpty(screenshotPath)) {
			File file = new File(screenshotPath);
			if (file.exists()) {
				file.delete();
			}
			screenshotPath = null;
		}
	}

	@Override
	protected void onDestroy() {
		// 停止绘制地图
		mapManager.destroy();
		// After the map is destroyed, the refresh runnable, popup, request and upload tasks,
		// locator and compass helper are shut down before the cached track and the screenshot are
		// released.
		handler.removeCallbacks(refreshRunnable);
		if (menuPopup != null) {
			menuPopup.close();
			menuPopup = null;
		}
		if (traceModel != null) {
			traceModel.destroy();
			traceModel = null;
		}
		if (uploadModel != null) {
			uploadModel.stopRequest();
			uploadModel.release();
			uploadModel = null;
		}
		if (locator != null) {
			locator.stop();
			locator = null;
		}
		locationHelper.release();
		if (carTrack != null) {
			carTrack.clear();
			carTrack = null;
		}

		// Clears the keep-screen-on flag that onResume adds.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		clearScreenshot();
		System.gc();
		super.onDestroy();
	}

	/** 控制界面点击事件的监听器 */
	public class TraceActionListener implements View.OnClickListener {
		/**
		 * Set at construction; selects which branch onClick runs.
		 */
		private int action;

		public TraceActionListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			switch (action) {
			case 0:
				finish();
				break;
			case 1: // 选择日期
				// The date popup is built once and reused, and the time view is marked selected
				// when the popup is shown.
				if (menuPopup == null) {
					menuPopup = new TraceDatePopupWindow(this, MyTraceActivity.this);
				}
				menuPopup.showAt((View) getTimeView(MyTraceActivity.this));
				getTimeView(MyTraceActivity.this).setSelected(true);
				break;
			case 2: // 截屏
				// The screenshot button and the share icon both take the same map screenshot path.
				takeMapScreenshot();
				break;
			case 3: // 分享
				takeMapScreenshot();
				break;
			case 4: // 切换
				// The toggle alternates between the vehicle position at zoom 18 and a view fitted
				// to carTrack. isShowingCar flips only when the target data exists; otherwise a
				// toast is shown and the mode stays as it was. The first tap goes to the vehicle
				// because isShowingCar starts false.
				if (isShowingCar) {
					if (carTrack != null && !carTrack.isEmpty()) {
						mapManager.zoomToPoints(MyTraceActivity.this, carTrack);
						toggleImageView.setImageResource(R.color.blue_standard);
						toggleTextView.setText("全貌");
						isShowingCar = false;
					} else {
						ToastUtil.showToast(MyTraceActivity.this, "没有轨迹路线");
					}
				} else {
					if (carLatLng != null) {
						isShowingCar = true;
						mapManager.moveTo(carLatLng, 18.0F);
						toggleImageView.setImageResource(R.color.special);
						toggleTextView.setText("车辆");
					} else {
						ToastUtil.showToast(MyTraceActivity.this, "没有终端车辆");
					}
				}
				break;
			}
		}

		private MyTraceActivity outerActivity() {
			return MyTraceActivity.this;
		}

		public static MyTraceActivity getActivity(TraceActionListener outer) {
			return outer.outerActivity();
		}
	}
}
