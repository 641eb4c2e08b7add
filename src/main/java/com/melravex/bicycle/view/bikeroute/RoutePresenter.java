/*
 * Builds a ride or drive route on an AMap map from points the user taps, and uploads it. The
 * ordered point list (start, via points, end) lives in locPoints; each added via or end point
 * starts an asynchronous route search from the point before it. The search callbacks append the
 * returned polyline to routeLines and routePoints, add its length to totalDistance and ask the
 * view to draw it. A `routing` flag refuses new points while a search is outstanding, and a
 * separate reverse-geocode request fills in each point's address. Saving takes a map screenshot,
 * uploads the image through saveTask, then uploads the encoded route; success resets all state.
 */
package com.melravex.bicycle.view.bikeroute;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.map.route.LocPoint;
import com.melravex.bicycle.entity.map.route.RouteLine;
import com.melravex.bicycle.map.LocationHelper;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * @Desc  : ${规划、上传}
 * </pre>
 */

public class RoutePresenter implements GeocodeSearch.OnGeocodeSearchListener,
        Inputtips.InputtipsListener, RouteSearch.OnRouteSearchListener, NaviContract.NaviPresenter{

    private NaviContract.NaviView view;
    private Context context;

    /**
     * Cap on via points: with 10, a new via point is refused once locPoints already holds 11
     * points.
     */
    private int maxPoints = 10;
    /**
     * Type of the last point placed (1 via, 2 end); it stays 0 after only a start point, and
     * clearRoute does nothing while it is 0.
     */
    private int pointType = 0;
    /**
     * 0 plans ride routes and any other value plans drive routes; error 3003 in a ride callback
     * sets it to 1, so later segments are also driven.
     */
    private int routeMode;
    /**
     * Only one reverse-geocode request runs at a time; requestAddress drops calls while this is
     * set.
     */
    private boolean geocoding;
    /**
     * True from the moment a search is sent until its callback runs; it blocks addViaPoint,
     * setEndPoint, startNavi, saveRoute and routeLastSegment.
     */
    private boolean routing;
    private int walkRetries; // 步行规划连续失败后已重试的次数
    private boolean hasPendingRoute = false;
    private int routeCursor = 0;
    /**
     * Index in locPoints of the point whose address the outstanding reverse geocode will fill.
     */
    private int pendingIndex;
    /**
     * Running sum of the distances of all segments in routeLines; addViaPoint subtracts the line
     * it removes.
     */
    private float totalDistance;
    private String routeName;
    private ArrayList<LatLng> routePoints = new ArrayList<>();//视图数据
    private ArrayList<LocPoint> locPoints = new ArrayList<>();//存储点数据且有排序
    /**
     * Once every segment is planned this holds one line per pair of neighbouring points, so n
     * points give n - 1 lines.
     */
    private ArrayList<RouteLine> routeLines = new ArrayList<>();//线数据


    private RouteSearch routeSearch;
    private GeocodeSearch geocodeSearch;
    private Inputtips inputTips;
    private RouteUtils helper;

    public ArrayList<RouteLine> getRouteLines() {
        return routeLines;
    }

    public ArrayList<LocPoint> getLocPoints() {
        return locPoints;
    }


    /**
     * 构造入口
     * @param context
     * @param naviView
     */
    public RoutePresenter(Context context, NaviContract.NaviView naviView) {
        this.context = context;
        view = naviView;
        helper = new RouteUtils();
        // The searchers report back to this object, so all results arrive through the callbacks
        // below.
        initSearchers();
    }

    /**
     * 初始化查询输入框和规划
     */
    private void initSearchers() {
        //初始化路线规划
        routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(this);

        //初始化输入查询
        inputTips = new Inputtips(context, this);

        //初始化根据坐标查地址
        geocodeSearch=new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void release() {
        reset();
    }

    /**
     * 任务结果回调
     * @param method
     * @param entity
     * @throws Exception
     */
    @Override
    public void saveTask(String method, TaskEntity entity) throws Exception {

        // Two-step upload: the "uploadImage" reply carries the uploaded image name, which
        // uploadRoute sends with the route as "create"; a successful "create" clears everything.
        String result = entity.getResult();

        if ("uploadImage".equals(method)) {
            if (!ResultUtil.isSuccess(view.getMainActivity(), result, context.getResources()
                    .getString(R.string.upload_failure))) {
                return;
            }
            // Takes the first name in the reply's "result" list as the image reference.
            String name = JsonUtils.getJsonList(result, "result", String.class).get(0);
            uploadRoute(name);
        } else if ("create".equals(method)) {
            if (!ResultUtil.isSuccess(view.getMainActivity(), result, context.getResources()
                    .getString(R.string.upload_failure))) {
                return;
            }
            view.showToast(context.getResources().getString(R.string.upload_success));
            reset();
        }
    }

    /**
     * 规划最后两个点之间的路线
     */
    private void routeLastSegment() {
        // Plans from the second-last to the last point; needs at least two points.
        int size = locPoints.size();
        if (size < 2) {
            return;
        }
        if (routing) {
            return;
        }
        // Set before the async call so that a second call made before the callback arrives is
        // ignored.
        routing = true;
        LatLonPoint start = new LatLonPoint(locPoints.get(size - 2).getLat(), locPoints.get(size - 2).getLng());
        LatLonPoint end = new LatLonPoint(locPoints.get(size - 1).getLat(), locPoints.get(size - 1).getLng());
        RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(start, end);
        calculateRoute(ft);
    }

    /**
     * 规划两个下标对应点之间的路线
     * @param s
     * @param e
     */
    private void routeBetween(int s, int e) {
        // Plans between two chosen indices; needs at least three points and both indices in range.
        // Used when a via point is inserted before an existing end point.
        Log.i("RoutePresenter", "ponit2PointCalculate");
        int size = locPoints.size();
        if (size < 3) {
            return;
        }
        if (s < 0 || e < 0 || s >= size || e >= size) {
            return;
        }
        //组织需要规划的数据,
        routeCursor = 0;
        hasPendingRoute = true;
        routing = true;
        LatLonPoint start = new LatLonPoint(locPoints.get(s).getLat(), locPoints.get(s).getLng());
        LatLonPoint end = new LatLonPoint(locPoints.get(e).getLat(), locPoints.get(e).getLng());

        // 开启路线规划
        RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(start, end);
        calculateRoute(ft);
    }

    /**
     * 查询提交
     * 单程, 模式0为骑行, 其他为驾车
     * @param ft
     */
    private void calculateRoute(RouteSearch.FromAndTo ft) {
        // Issues either a ride or a drive query; the answer comes back in onRideRouteSearched or
        // onDriveRouteSearched.
        if (routeMode == 0) {
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(ft, 0);
            routeSearch.calculateRideRouteAsyn(query);

        } else {
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(ft, 0, null, null,
                    null);
            routeSearch.calculateDriveRouteAsyn(query);
        }
    }

    /**
     * 驾车规划回调
     * @param result
     * @param errorCode
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        Log.i("RoutePresenter", "onDriveRouteSearched");
        // 解析result获取规划路线，显示在地图上
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            // The first returned path is taken as the route for this segment.
            DrivePath path = result.getPaths().get(0);
            routeLines.add(new RouteLine(helper.parseDriveRoute(result), path.getDistance()));
            appendSegment(helper.parseDriveRoute(result), path.getDistance());
            // Two more points than lines means one segment is still missing: the one into the end
            // point after a via insertion. Trace: [S,E] with line S→E; adding A drops that line
            // and gives [S,A,E]; S→A arrives, 3 == 1 + 2, so A→E is planned; after it, 3 != 2 + 2
            // and the chain stops.
            if (locPoints.size() == routeLines.size() + 2) {
                // Cleared first, otherwise routeBetween's follow-up search would be sent while the
                // flag still reads busy.
                routing = false;
                // 开启路线规划
                routeBetween(locPoints.size() - 2, locPoints.size() - 1);
                return;
            }
        } else {
            routeLastSegment();
        }
        routing = false;
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        Log.i("RoutePresenter", "onWalkRouteSearched");
        // Cleared before the branches so that the chained or repeated request below is not refused
        // by routeLastSegment.
        routing = false;
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            walkRetries = 0;
            WalkPath path = result.getPaths().get(0);
            routeLines.add(new RouteLine(helper.parseWalkRoute(result), path.getDistance()));
            appendSegment(helper.parseWalkRoute(result), path.getDistance());
            if (locPoints.size() == routeLines.size() + 2) {
                // 开启路线规划
                routeBetween(locPoints.size() - 2, locPoints.size() - 1);
            }
        } else if (errorCode == 3003) {
            view.showToast("距离车辆位置过远，已自动切换为驾车模式");
            routeMode = 1;
            routeLastSegment();
        } else if (walkRetries++ < 3) {
            // On any other error the last segment is re-requested, at most three times in a row,
            // so a search that keeps failing (offline) does not keep the planner busy for good.
            routeLastSegment();
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        Log.i("RoutePresenter", "onRideRouteSearched");
        // Cleared up front for the same reason as in the walk callback.
        routing = false;
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            RidePath path = result.getPaths().get(0);
            routeLines.add(new RouteLine(helper.parseRideRoute(result), path.getDistance()));
            appendSegment(helper.parseRideRoute(result), path.getDistance());
            // Same chaining rule as in the drive callback: plans the segment into the end point
            // after a via insertion.
            if (locPoints.size() == routeLines.size() + 2) {
                // 开启路线规划
                routeBetween(locPoints.size() - 2, locPoints.size() - 1);
            }
        } else if (errorCode == 3003) {
            view.showToast("距离车辆位置过远，已自动切换为驾车模式");
            routeMode = 1;
            routeLastSegment();
        } else {
            // Any other error only shows a message; the point stays in locPoints with no line into
            // it.
            view.showToast("路线规划失败，请重试");
        }
    }

    /**
     * 连接线
     * @param data
     * @param d
     */
    private void appendSegment(ArrayList<LatLng> data, float d) {
        // Only the new piece is drawn, but with the cumulative distance, so the view can show the
        // whole route length.
        totalDistance += d;
        routePoints.addAll(data);
        view.drawRoute(data, totalDistance);
    }


    /**
     * 搜索
     * 1.查找提示
     * @param keyword
     */
    @Override
    public void search(String keyword) {
        // An empty keyword sends no query.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The city comes from the current location fix and is null when there is none yet.
        String city = getCurrentCity();
        LogUtil.print("SearchPoi", "city:" + city);
        InputtipsQuery query = new InputtipsQuery(keyword, city);
        inputTips.setQuery(query);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * 定位
     */
    @Override
    public void locate() {
        // Without a fix the camera stays put; getCurrentPosition may start locating for a later
        // call.
        Position position = getCurrentPosition();
        if (position == null) {
            return;
        }
        LatLng latLng = new LatLng(position.getLat(), position.getLng());
        if (latLng != null){
            view.moveCamera(latLng);
        }
    }

    /**
     * Returns null when there is no location helper or no fix yet; in the second case it starts
     * locating first.
     */
    private Position getCurrentPosition() {
        LocationHelper l = view.getMainActivity().locationHelper;
        if (l == null) {
            return null;
        }
        Position p = l.getPosition();
        if (p == null) {
            l.startLocation();
            return null;
        }
        return p;
    }

    private String getCurrentCity() {
        Position p = getCurrentPosition();
        if (p != null) {
            return p.getCity();
        }
        return null;
    }

    /**
     * 设置起点
     * @param point
     */
    @Override
    public void setStartPoint(LatLng point) {
        // Only one start point is allowed; it must be cleared before another can be set.
        if (hasStartPoint()) {
            view.showToast("您已选择起点，请清除后在再重新选择");
            return;
        }
        // The index passed is the list size before the add, which is the index the new point gets
        // (0 for an empty list).
        requestAddress(point, locPoints.size());

        // 类型: 0起点, 1途经点, 2终点
        locPoints.add(new LocPoint(point.latitude, point.longitude, null, 0, 0));
        view.addPointMarker(0, point);
    }

    /**
     * 添加路径点
     * @param point
     */
    @Override
    public void addViaPoint(LatLng point) {
        if (routing) {
            view.showToast("正在规划路线，请稍后。");
            return;
        }
        if (!hasStartPoint()) {
            view.showToast("您还没有选择起点，请先选择起点");
            return;
        }
        // Insertion branch: routing is refused above, so no segment search is in flight when the
        // last line is removed.
        if ((hasEndPoint())){//有终点
            // With an end point present, the line into the end point is dropped with its distance,
            // and the new point goes just before the end. The segment from the previous point to
            // the new one is then planned; its callback chains the segment on to the end point.
            totalDistance -= routeLines.remove(routeLines.size() - 1).getDistance();
            // Inserting at size - 1 puts the new point just before the end point, e.g. [S,E]
            // becomes [S,X,E].
            locPoints.add(locPoints.size() - 1, new LocPoint(point.latitude, point.longitude, null, locPoints.size() - 1, 1));
            pointType = 1;
            // The search that follows plans from index size - 3 to size - 2, i.e. from the point
            // before the new one to the new one.
            view.addPointMarker(1, point);
            //开启路线规划
            routeBetween(locPoints.size() - 3, locPoints.size() - 2);
        }else {//无终点
            // A false return means the point is too close to the previous one, and nothing else
            // happens.
            if (!helper.appendPoint(locPoints, point)) {
                view.showToast("与上一点距离过短，请重新选择 ");
                return;
            }
            if (locPoints.size() >= maxPoints + 1) {
                view.showToast("最多可选择" + maxPoints + "个途经点");
                return;
            }
            // Because requestAddress drops calls while one is pending, a point added quickly after
            // another may get no address.
            requestAddress(point, locPoints.size());

            locPoints.add(new LocPoint(point.latitude, point.longitude, null, locPoints.size() - 1, 1));
            pointType = 1;
            view.addPointMarker(1, point);

            //开启路线规划
            routeLastSegment();
        }
    }

    /**
     * 设置终点
     * @param point
     */
    @Override
    public void setEndPoint(LatLng point) {
        if (routing) {
            view.showToast("正在规划路线，请稍后。");
            return;
        }
        if (!hasStartPoint()) {
            view.showToast("您还没有选择起点，请先选择起点");
            return;
        }

        if (!helper.appendPoint(locPoints, point)) {
            view.showToast("与上一点距离过短，请重新选择 ");
            return;
        }

        // The current last point becomes a via point; if an end point was already set, it is
        // demoted this way. With only the start present it keeps type 0.
        if (locPoints.size() >= 2) {
            locPoints.get(locPoints.size() - 1).setType(1);
        }

        // As in addViaPoint, the index is the size before the add.
        requestAddress(point, locPoints.size());

        locPoints.add(new LocPoint(point.latitude, point.longitude, null, locPoints.size()
                - 1, 2));
        pointType = 2;
        view.addPointMarker(2, point);
        //开启路线规划
        routeLastSegment();
    }

    /**
     * 发送反地理编码
     * @param point
     * @param index
     */
    private void requestAddress(LatLng point, int index) {
        if (geocoding) {
            return;
        }
        geocoding = true;
        pendingIndex = index;

        LatLonPoint llp = new LatLonPoint(point.latitude, point.longitude);
        // Searches within a 100 metre radius around the point, in AMap coordinates.
        RegeocodeQuery rq = new RegeocodeQuery(llp, 100, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(rq);
    }

    /**
     * 清空路线
     */
    @Override
    public void clearRoute() {
        // Nothing to clear until a via or end point has been placed.
        if (pointType == 0) {
            return;
        }
        ConfirmDialog2 dialog = new ConfirmDialog2(view.getMainActivity());
        dialog.setTexts("清空路线", "路线数据清空后，你可以重新规划", "确定");
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before the state and map are wiped.
                dialog.close();
                reset();
            }
        });
    }

    /**
     * 清空值
     */
    private void reset() {
        // Clears the points, lines, map overlays and distance, recentres on the current position
        // and releases both busy flags.
        pointType = 0;
        routePoints.clear();
        locPoints.clear();
        routeLines.clear();
        // Removes every marker and polyline from the map, not only the route.
        view.getMapView().getMap().clear();
        locate();
        totalDistance = 0;
        view.showDistance(totalDistance);
        routing = false;
        pendingIndex = 0;
        geocoding = false;
    }

    /**
     * 开始导航
     */
    @Override
    public void startNavi() {
        if (routing) {
            view.showToast("正在规划路线，请稍后。");
            return;
        }
        if (locPoints == null || locPoints.isEmpty()) {
            view.showToast("请先选择需要导航的目的地");
            return;
        }
        // The ordered points are turned into markers for the navigation screen.
        view.openNavi(helper.toMarkers(locPoints));
    }

    /**
     * 保存
     */
    @Override
    public void saveRoute() {
        if (routing) {
            view.showToast("正在规划路线，请稍后。");
            return;
        }
        // A route can only be saved once it has an end point.
        if (!hasEndPoint()) {
            view.showToast("请先规划好路线再保存");
            return;
        }
        view.getMapView().getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {

            @Override
            public void onMapScreenShot(Bitmap bm) {
                // Only the one-argument screenshot callback opens the save dialog.
                view.showSaveDialog(bm);
            }

            @Override
            public void onMapScreenShot(Bitmap arg0, int arg1) {
            }
        });
    }


    /**
     * 用户保存路由名称
     * @param result
     * @param bitmap
     * @return
     */
    @Override
    public boolean saveRouteWithName(String result, Bitmap bitmap) {
        // The screenshot is encoded to a string with the argument 80; on failure the bitmap is
        // recycled and the save stops.
        String s = ImageLoader.encodeBitmap(bitmap, 80);
        if (TextUtils.isEmpty(s)) {
            view.showToast("保存失败，请重试！");
            bitmap.recycle();
            return false;
        }
        // Kept for uploadRoute, which runs only after the image upload answers in saveTask.
        routeName = result;
        TaskEntity t = new TaskEntity(view.getCityName(), "uploadImage", AppConstants.MULTI_UPLOAD_URL,
                new String[]{s});
        t.setHttpType(2);
        view.getMainActivity().runTask(t, context.getResources().getString(R.string.uploading));
        return true;
    }

    /**
     * 路由上传
     * @param result
     */
    private void uploadRoute(String result) {
        // Packs the name, the ordered points, the uploaded image name and the total distance into
        // the request body.
        String content = helper.encodeRoute(routeName, locPoints, result, totalDistance, 0);
        TaskEntity t = new TaskEntity(AppConstants.SERVER_URL + "/app/route/create.do",
                view.getCityName(), content, "create");
        view.getMainActivity().runTask(t, context.getResources().getString(R.string.uploading));
    }

    /**
     * 输入结果
     * @param result
     * @param rCode
     */
    @Override
    public void onGetInputtips(List<Tip> result, int rCode) {
        // rCode is not checked; the tips are filtered first, and an empty or null result shows "no
        // results".
        ArrayList<Tip> filerTips = helper.filterTips(result);
        if (filerTips != null && !filerTips.isEmpty()) {
            for (Tip t : filerTips) {
                // If any tip's district lacks the current city name, the whole list is rejected
                // and nothing is shown.
                if (!t.getDistrict().contains(getCurrentCity())) {
                    view.showToast("请搜索当前城市的地点!");
                    return;
                }
            }
        } else {
            view.showToast("未搜到结果");
            return;
        }
        view.showSearchResults(filerTips, view.getSearchText());
    }

    /**
     * 选中搜索提示
     * @param tip
     */
    @Override
    public void selectTip(Tip tip) {
        // Picking a tip only moves the camera; it adds no point.
        if (tip == null || tip.getPoint() == null) {
            view.showToast("错误点，请重新选择");
            return;
        }
        LatLng p = new LatLng(tip.getPoint().getLatitude(),
                tip.getPoint().getLongitude());
        view.moveCamera(p);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
        // Don't care
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
        geocoding = false;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On success the address is written into the point at pendingIndex; the flag is cleared on
        // both outcomes so the next request can go out.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            String address = result.getRegeocodeAddress().getFormatAddress();
            helper.insertPoint(locPoints, pendingIndex, address);
        }
        geocoding = false;
    }

    /**
     * 是否有终点,不包括起点
     * @return
     */
    public boolean hasEndPoint(){
        // True when there are at least two points and any of them has type 2.
        ArrayList<LocPoint> lists = getLocPoints();
        if(lists == null || lists.size() < 2){
            return false;
        }
        for(LocPoint obj:lists){
            if(obj != null && obj.getType() == 2){
                return  true;
            }
        }
        return false;
    }

    /**
     *  是否有起点,包括起点
     * @return
     */
    public boolean hasStartPoint(){
        // True when any point has type 0.
        ArrayList<LocPoint> lists = getLocPoints();
        if(lists == null || lists.size() < 1){
            return false;
        }
        for(LocPoint obj:lists){
            if(obj != null && obj.getType() == 0){
                return  true;
            }
        }
        return false;
    }
}
