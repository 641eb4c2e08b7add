/*
 * Runs turn-by-turn navigation on an AMapNaviView toward one or more destinations read from the
 * launching intent. onCreate configures the view. initNavi then builds a NaviHelper whose
 * callbacks start GPS navigation when a route is ready, retry or report failures, and move through
 * waypoints on arrival. parseIntent fills endLatLng, and for type 3 also the waypoint list and the
 * start. A one-shot LocationHelper supplies the current position as the start unless the intent
 * says it has its own, then calls calculateRoute. routeRequested lets only one planning request
 * through until a callback clears it for a retry or the next leg.
 */
package com.melravex.bicycle.view.map.navi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.hd.hdframe.base.BaseActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.map.MarkerEntity;
import com.melravex.bicycle.map.LocationHelper;
import com.melravex.bicycle.map.NaviHelper;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NaviActivity extends BaseActivity implements AMapNaviViewListener {

    /**
     * 是否自带起点坐标
     */
    public static final String EXTRA_HAS_OWN_START_LATLNG = "HasOwnStartLatLng";

    /**
     * Read from EXTRA_HAS_OWN_START_LATLNG. When true, neither GPS updates nor the location client
     * overwrite startLatLng, so the start set in parseIntent is used.
     */
    private boolean hasOwnStartLatLng = false;

    private AMapNaviView naviView;

    private AMapNaviViewOptions viewOptions; // 导航界面配置

    private NaviHelper naviController;

    /**
     * Read from the "naviType" intent extra, default 0. parseIntent handles 0, 1 and 3, and
     * calculateRoute and onArriveDestination branch on it.
     */
    private int naviType; // 导航类型
    private MarkerEntity navigationMarker; // 用于单点导航

    /**
     * Filled only for type 3, with one entry per marker, and for type 1, with just the end point.
     * It stays null for type 0.
     */
    private List<NaviLatLng> waypoints; // 途径点
    private NaviLatLng startLatLng; // 起点
    private NaviLatLng endLatLng; // 终点

    /**
     * Set by the first calculateRoute call. It is cleared only by the error-2 retry and by the
     * move to the next waypoint leg, so a later location callback cannot start a second planning.
     */
    private boolean routeRequested;

    /**
     * Index into waypoints of the current endLatLng. It starts at 1, or at 0 when the list holds a
     * single point.
     */
    private int waypointIndex; // 途径点计数器

    private LocationHelper locationHelper;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);

        // Setup errors are reported instead of thrown, so the activity stays open even if later
        // fields were never assigned.
        try {
            hasOwnStartLatLng = getIntent().getBooleanExtra(EXTRA_HAS_OWN_START_LATLNG, false);

            // initNaviView runs first so naviView exists before the navigation helper and the
            // location client are created.
            initNaviView(savedInstanceState);
            initNavi();

        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void initNaviView(Bundle savedInstanceState) throws Exception {

        naviView = (AMapNaviView) findViewById(R.id.map_navi_mapView);
        // The map view gets the saved state here and is then driven through onResume, onPause and
        // onDestroy below.
        naviView.onCreate(savedInstanceState);

        // 获取导航界面配置项
        viewOptions = naviView.getViewOptions();
        // 设置是否绘制路口放大图
        viewOptions.setCrossDisplayEnabled(true);
        // 是否开启菜单上的设置按钮
        viewOptions.setSettingMenuEnabled(false);
        // 是否保持屏幕常亮
        viewOptions.setScreenAlwaysBright(true);

        naviView.setAMapNaviViewListener(this);
    }

    private void initNavi() throws Exception {

        // NaviHelper is subclassed anonymously so its callbacks can read and write this activity's
        // route fields directly.
        naviController = new NaviHelper(this) {
            @Override
            public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
                // GPS fixes keep startLatLng current unless the intent gave its own start. This is
                // the start used when the error-2 retry plans again.
                if (!hasOwnStartLatLng)
                    startLatLng = new NaviLatLng(aMapNaviLocation.getCoord().getLatitude(),
                            aMapNaviLocation.getCoord().getLongitude());
            }

            @Override
            public void onRouteReady(AMapNaviPath path, int minRouteLabel, int maxRouteLabel) {
                dismissLoading();
                // A null path only closes the loading dialog, and navigation is not started.
                if (path == null) {
                    return;
                }
                naviController.getNavi().startNavi(AMapNavi.GPSNaviMode);
            }

            @Override
            public void onCalculateRouteFailure(int errorInfo) {
                // Codes other than 2, 3 and 6 leave the prefix empty, so only the generic failure
                // text is shown. For example, code 3 shows the start-error prefix followed by that
                // text.
                String message = "";
                switch (errorInfo) {
                    // Error 2 retries at once. routeRequested is cleared first so the retry sends
                    // a new request.
                    case 2:
                        routeRequested = false;
                        calculateRoute();
                        return;
                    case 3:
                        message = "起点错误,";
                        break;
                    case 6:
                        message = "终点错误,";
                        break;
                }

                dismissLoading();
                ToastUtil.show(NaviActivity.this, message + "路径规划失败");
            }

            @Override
            public void onArriveDestination() {
                try {
                    // Navigation stops on every arrival, including the last. A new leg is planned
                    // only when another waypoint remains.
                    naviController.getNavi().stopNavi();
                    // 如果是途径点导航
                    if (naviType == 3 && waypointIndex < waypoints.size() - 1) {
                        showLoading("进入下一个途径点线路规划...");
                        startLatLng = endLatLng;
                        endLatLng = waypoints.get(++waypointIndex);
                        // routeRequested is cleared so the next leg is planned.
                        routeRequested = false;
                        calculateRoute();
                    }
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        };

        // GPS starts before location and planning so that onLocationChange can update startLatLng.
        naviController.getNavi().startGPS();

        // The dialog stays until onRouteReady or a failure that is not retried dismisses it.
        showLoading("路径规划...");

        // parseIntent must come before initLocation, because the location callback calls
        // calculateRoute, which reads naviType, startLatLng and endLatLng.
        parseIntent();

        initLocation();
    }

    private void initLocation() {
        locationHelper = new LocationHelper(NaviActivity.this) {
            @Override
            public void onLocationUpdated(AMapLocation aMapLocation) {
                LogUtil.debug("NaviType", "位置：" + aMapLocation);
                // Only a successful fix plans the route and closes the client. Failed updates are
                // ignored and the client keeps running.
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                    if (!hasOwnStartLatLng)
                        startLatLng = new NaviLatLng(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude());

                    calculateRoute(); // 规划路线
                    // 定位成功就关掉定位客户端
                    locationHelper.destroyClient();
                }
            }
        };
        locationHelper.startLocation();
    }

    /**
     * 解析目的点
     */
    private void parseIntent() throws Exception {
        // Types other than 0, 1 and 3 set no endpoint.
        naviType = getIntent().getIntExtra("naviType", 0);

        switch (naviType) {
            case 3:
                // For type 3 the extra holds a list of markers, and each becomes a NaviLatLng in
                // the same order.
                ArrayList<MarkerEntity> points = (ArrayList<MarkerEntity>) getIntent().getSerializableExtra("naviPoint");
                waypoints = new ArrayList<>();

                for (MarkerEntity point : points) {
                    waypoints.add(new NaviLatLng(point.getLat(), point.getLng()));
                }

                // The first point is copied as the start, while the end is the same object as the
                // next waypoint.
                if (waypoints.size() > 0) {
                    // 途径点起点是第一个点
                    startLatLng = new NaviLatLng(waypoints.get(0).getLatitude(),
                            waypoints.get(0).getLongitude());
                    // 终点是下一个途径点
                    waypointIndex = Math.min(1, waypoints.size() - 1);
                    endLatLng = waypoints.get(waypointIndex);
                }
                break;

            case 0:
                // Types 0 and 1 read a single marker. Their start comes later from location unless
                // hasOwnStartLatLng is set.
                navigationMarker = (MarkerEntity) getIntent().getSerializableExtra("naviPoint");
                endLatLng = new NaviLatLng(navigationMarker.getLat(), navigationMarker.getLng());
                break;

            case 1:
                navigationMarker = (MarkerEntity) getIntent().getSerializableExtra("naviPoint");
                endLatLng = new NaviLatLng(navigationMarker.getLat(), navigationMarker.getLng());
                waypoints = new ArrayList<>();
                // Type 1 also keeps the end as its only waypoint, but onArriveDestination advances
                // legs only for type 3.
                waypoints.add(endLatLng);
                break;
        }
    }

    private void calculateRoute() {

        // Later calls are ignored until routeRequested is cleared for a retry or the next leg.
        if (routeRequested) return;
        else routeRequested = true;

        // Type 1 always uses strategy 1. Other types use 1 only when the straight-line distance
        // exceeds 120000 metres: points 150 km apart give 1, and points 50 km apart give 0.
        int strategy = 0;

        if (naviType == 1) {
            strategy = 1;
        } else {
            // 如果超过 120 公里
            if (naviType == 1
                    || AMapUtils.calculateLineDistance(new LatLng(startLatLng.getLatitude(),
                    startLatLng.getLongitude()),
                    new LatLng(endLatLng.getLatitude(), endLatLng.getLongitude())) > 120000) {
                strategy = 1;
            } else { // 120 公里以内
                strategy = 0;
            }
        }

        // startLatLng may come from the intent, the location client or GPS, depending on
        // hasOwnStartLatLng and on which update arrived last.
        naviController.planNaviRoute(strategy, startLatLng, endLatLng);
    }

    /**
     * Creates the dialog once and afterwards only changes its message.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, message);
        } else {
            loadingDialog.setMessage(message);
        }
    }

    /**
     * Clearing the field makes the next showLoading create a new dialog. With no dialog, only the
     * null assignment runs.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        loadingDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading dialog is open, any key only closes the dialog. Otherwise the back key
        // finishes the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            dismissLoading();
            return true;
        }
        // For the back key, finish() is called and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        try {
            // Map view lifecycle exceptions are reported instead of crashing the activity.
            naviView.onResume();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            naviView.onPause();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the dialog, then the map view, then the navigation helper. An exception
            // skips the remaining steps, but super.onDestroy still runs.
            dismissLoading();
            naviView.onDestroy();
            naviController.destroy2();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onLockMap(boolean isLock) {

    }

    @Override
    public void onNaviCancel() {
        // Cancelling from the navigation view closes the activity.
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onNaviSetting() {

    }


}
