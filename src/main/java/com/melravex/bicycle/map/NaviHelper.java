/*
 * Plans a walking or driving route between two points with the shared AMapNavi instance and
 * reports the finished path to onRouteReady, which subclasses override. The constructor makes this
 * object the instance's listener and stops its GPS; attachListener repeats both steps. planRoute
 * stores the endpoints and route type before starting the planner, because the success callback
 * reads the type back from the field. destroy2 clears the endpoints and destroys the instance.
 */
package com.melravex.bicycle.map;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;

public class NaviHelper implements AMapNaviListener {

    private Context context;
    private NaviLatLng startPoint;
    private NaviLatLng endPoint;
    /**
     * 0 for walking and 1 for driving, after any switch made by planRoute; onCalculateRouteSuccess
     * passes it on.
     */
    private int routeType;

    public NaviHelper(Context context) {
        this.context = context;
        AMapNavi.getInstance(context).setAMapNaviListener(this);
        AMapNavi.getInstance(context).stopGPS();
    }

    public void attachListener() {
        AMapNavi.getInstance(context).setAMapNaviListener(this);
        AMapNavi.getInstance(context).stopGPS();
    }

    // route type 0 is walking, 1 is driving; long walking routes fall back to driving
    public void planRoute(int type, LatLng start, LatLng end) {

        // calculateLineDistance gives a straight-line distance in meters, so a walk longer than
        // 120 km becomes a driving plan with a toast. For example, 150 km between the points gives
        // type 1.
        if (type == 0
                && AMapUtils.calculateLineDistance(start, end) > 120000.0F) {
            ToastUtil.showToast(context, "距离过远，自动切换为行车规划");
            type = 1;
        }

        startPoint = new NaviLatLng(start.latitude, start.longitude);
        endPoint = new NaviLatLng(end.latitude, end.longitude);
        this.routeType = type;

        calculateRoute(routeType);
    }

    /**
     * Converts the navigation points to map points so the same distance check and storage apply.
     */
    public void planNaviRoute(int type, NaviLatLng start, NaviLatLng end) {
        LatLng latStart = new LatLng(start.getLatitude(), start.getLongitude());
        LatLng latEnd = new LatLng(end.getLatitude(), end.getLongitude());
        planRoute(type, latStart, latEnd);
    }

    private void calculateRoute(int routeType) {
        // Any type other than 0 or 1 stores the points but starts no calculation, so no callback
        // follows.
        switch (routeType) {
            case 1:
                ArrayList<NaviLatLng> start = new ArrayList<>();
                ArrayList<NaviLatLng> end = new ArrayList<>();
                start.add(startPoint);
                end.add(endPoint);
                // Driving takes lists, here with one start and one end each, no waypoints and the
                // default driving strategy.
                AMapNavi.getInstance(context).calculateDriveRoute(start, end, null, AMapNavi.DrivingDefault);
                break;
            case 0:
                AMapNavi.getInstance(context).calculateWalkRoute(startPoint, endPoint);
                break;
        }
    }

    public AMapNavi getNavi() {
        return AMapNavi.getInstance(context);
    }

    public void stopNavi2() {
        AMapNavi.getInstance(context).stopNavi();
    }

    public void destroy2() {
        startPoint = null;
        endPoint = null;
        AMapNavi.getInstance(context).destroy();
    }

    /**
     * Arrival, failure, guidance and traffic callbacks are empty, so a failed calculation reaches
     * no hook; only onCalculateRouteSuccess passes anything on.
     */
    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {

    }

    @Override
    public void onCalculateRouteSuccess() {
        // The path is read from the instance twice: once to pass along and once for its total
        // length.
        onRouteReady(AMapNavi.getInstance(context).getNaviPath(), routeType, AMapNavi.getInstance(context).getNaviPath().getAllLength());
    }

    /**
     * Empty by default; an override receives the path, the stored route type and the path's total
     * length.
     */
    public void onRouteReady(AMapNaviPath path, int routeType, int allLength) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }
}
