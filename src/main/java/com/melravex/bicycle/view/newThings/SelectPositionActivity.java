/*
 * Shows an AMap map for picking an address or viewing a fixed point or a user's position, with the
 * mode chosen by the "lookMap" intent extra when the screen is created. Picking (mode 1) returns
 * the address, coordinates, city and the caller's type through setResult. Read-only viewing (modes
 * 2 and 4) turns the save button into a walking, driving or reset/cancel menu. Location polling,
 * geocoding results, map gestures and route planning are handled by separate listener and helper
 * objects that receive the activity and reach its private state through the public static
 * accessors at the end. routeMode selects walking (1), driving (2) or no route (0), and
 * updateRoute redraws the map from it.
 */
package com.melravex.bicycle.view.newThings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.tetminal.LatLngEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocationTracker;
import unnamed.MapController;
import unnamed.TrackOverlay;
import unnamed.HttpRequestTask;
import unnamed.RouteController;
import com.melravex.bicycle.util.DistanceFormatter;
import unnamed.PrefsHelper;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.NavMenu;
import unnamed.MessageHandler;
import unnamed.NavMenuItemListener;
import unnamed.TimeoutTask;
import unnamed.HintConfirmListener;
import unnamed.LocationPoller;
import unnamed.CameraChangeListener;
import unnamed.GeocodeListener;
import unnamed.MapLongClickListener;
import unnamed.RoutePlanner;
import unnamed.TrackOverlayHelper;

/**
 * 地址选择
 */
public class SelectPositionActivity extends BaseActivity {

    /**
     * Created in initMapHelper; onResume and onSaveInstanceState use it without a null check, so
     * it must exist before those lifecycle calls.
     */
    private MapController mapHelper;//地图辅助
    private GeocodeSearch geocodeSearch;//地址解析
    /**
     * Null until startRoutePolling first runs (modes 1, 2 and 4); onKeyDown and onDestroy stop it.
     */
    private LocationTracker naviHelper;//定位轮询
    /**
     * Built in bindListeners; updateRoute passes it 0 for routeMode 1 and 1 for routeMode 2.
     */
    private RouteController routePlanner;//路径规划
    private TrackOverlay markerHelper;//Marker辅助

    private TextView backButton;//返回按钮
    private MapView mapView;//地图容器
    private TextView titleText;//标题
    private TextView saveButton;//确定按钮
    private TextView addressText;//地址文本
    private TextView cityText;//城市选择按钮
    private TextView searchButton;//搜索按钮
    private TextView editInput;//搜索输入框
    private LinearLayout searchLayout;//搜索区域
    private ImageView compassView;//指南针
    private TextView lineDistanceText;//距离显示文本

    /**
     * Written only through setCity and sent back as "city" when an address is saved.
     */
    private String city;//城市名
    private String cityCode;//城市代码
    /**
     * Together with longitude, this is the coordinate that is saved and that reverseGeocode
     * queries; mode 2 fills it from the intent and mode 1 copies it from myPosition once the
     * address resolves.
     */
    private double latitude;//纬度
    private double longitude;//经度
    private float zoomLevel;//显示范围
    private LatLng myPosition;//我的位置
    private LatLng targetPosition;//目的位置
    private String account;//用户账号
    /**
     * Built by the route result handlers from distanceMeters and duration, joined by a dash.
     */
    private String distanceText;//距离度量，包含文字描述
    private int distanceMeters;//距离度量，米为单位
    private String duration;//路程时间

    /**
     * 1 pick, 2 view a given point, 3 bare, 4 view a user; any other lookMap leaves it at 0.
     */
    private int mode;//界面状态
    private int lookType;//查看类型
    private boolean readOnly;//是否只读
    /**
     * 0 means no route, 1 walking, 2 driving; any value above 0 also raises the poll repeat count
     * from 1 to 3.
     */
    private int routeMode;//路线模式：0-无路线规划
    /**
     * Attached as the object of the target marker in a driving result.
     */
    private int trackIndex;//轨迹点索引
    /**
     * Supplied from outside; in mode 4 with no route, updateRoute redraws these points.
     */
    private ArrayList<LatLngEntity> trackPoints;//轨迹点集
    /**
     * Filled by showTrackPoints with every track coordinate followed by myPosition, so the drawn
     * line ends at the user.
     */
    private ArrayList<LatLng> routePoints;//轨迹坐标集
    private ArrayList<String> navOptions;//导航菜单集

    private NavMenu navMenu;//自定义菜单
    private LoadingDialog2 loadingDialog;//加载框
    /**
     * Receives message 2 (modes 2 and 3) and message 0 (mode 4) from onAddressResolved, and runs
     * timeoutTask.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new MessageHandler(this);//消息处理
    /**
     * Posted 15 s after a route is drawn while routeMode is above 0; updateRoute's no-route branch
     * and onDestroy remove it.
     */
    private Runnable timeoutTask = new TimeoutTask(this);//超时任务
    /**
     * Set from outside and cancelled in onDestroy.
     */
    private HttpRequestTask overlayController;//请求任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before findViews can locate any view.
        setContentView(R.layout.activity_select_position);
        findViews();
        bindListeners();
        // The map controller must exist before initViewMode, because startRoutePolling reads its
        // overlays.
        initMapHelper(savedInstanceState);
        initViewMode();//必须执行在地图初始化完成，且位于监听绑定之后
        // Called last, after the views, map and mode are all set up.
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化视图模式
     */
    private void initViewMode(){
        // This local shadows the field, so the stored latitude is left unchanged here.
        double latitude = ApplicationData.instance.getLatitude();
        final double longitude = ApplicationData.instance.getLongitude();
        // A position is taken only when both values are strictly positive, so a zero or negative
        // coordinate leaves myPosition as it was.
        if(latitude > 0 && longitude > 0) myPosition = new LatLng(latitude, longitude);
        Intent intent = getIntent();
        // A missing extra gives -1 and falls to the default case with the title "地址查看".
        int lookMap = intent.getIntExtra("lookMap", -1);
        switch(lookMap){
            case 1://选择位置
                String title = intent.getStringExtra("title");
                String site = intent.getStringExtra("site");
                // Stored so the same type can be echoed back in the save result.
                lookType = intent.getIntExtra("type", -1);
                titleText.setText(title);
                addressText.setText(site);
                mode = 1;
                // If the flag is set, a loading dialog is shown instead of the selection hint
                // dialog.
                boolean flag = PrefsHelper.readFlag(this, "assumble_select");
                if(flag){
                    showLoading(getResources().getString(R.string.onLoading));
                }else{
                    showHintDialog();
                }
                // routeMode is still 0 at this point, so the poller is given a repeat count of 1.
                startRoutePolling();
                break;
            case 2://查看指定位置
                showLoading(getResources().getString(R.string.onLoading));
                mode = 2;
                String title2 = intent.getStringExtra("title");
                searchLayout.setVisibility(View.GONE);
                saveButton.setText("导航");//设置为导航
                readOnly = true;
                String position = intent.getStringExtra("position");
                // When the extras are absent, the defaults are 22 and 114; the fields and
                // targetPosition both take the values.
                this.latitude = intent.getDoubleExtra("lat", 22);
                this.longitude = intent.getDoubleExtra("lng", 114);
                targetPosition = new LatLng(this.latitude, this.longitude);
                titleText.setText(title2);
                addressText.setText(position);
                //启动轮询
                startRoutePolling();
                break;
            // Only the mode is recorded: no loading dialog, no polling and no title change.
            case 3:
                mode = 3;
                break;
            case 4://查看用户位置
                showLoading(getResources().getString(R.string.onLoading));
                mode = 4;
                searchLayout.setVisibility(View.GONE);
                saveButton.setText("导航");//设置为导航
                readOnly = true;
                // Kept for outside code to read through getAccount.
                account = intent.getStringExtra("account");
                String nickname = intent.getStringExtra("nickname");
                addressText.setVisibility(View.GONE);
                titleText.setText(nickname + "的位置");
                //启动轮询
                startRoutePolling();
                break;
            default:
                titleText.setText("地址查看");
                break;
        }
    }

    /**
     * 展示选择提示信息
     */
    private void showHintDialog(){
        // The confirm listener receives both the activity and the dialog.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setup("选择提示", "你可以输入详细地址进行搜索，也可以长按地图上某一点获取地址。", "确定");
        dialog.getConfirmButton().setOnClickListener(new HintConfirmListener(this, dialog));
    }

    /**
     * 展示轨迹点
     * @param trackPoints 轨迹点
     */
    private void showTrackPoints(ArrayList<LatLngEntity> trackPoints){
        // At least one track point is required: with an empty list, size is 0 and
        // routePoints.get(-1) throws. For example, 3 points give markers tagged 0, 1 and 2, the
        // third point becomes the target, and routePoints ends with 4 entries.
        if(routePoints == null) routePoints = new ArrayList<>();
        routePoints.clear();
        int size = trackPoints.size();
        for(int i = 0; i < size; i ++){
            double latitude = trackPoints.get(i).getWd();
            double longitude = trackPoints.get(i).getJd();
            LatLng position = new LatLng(latitude, longitude);
            routePoints.add(position);
            Marker marker = mapHelper.addMarker(position, R.drawable.track_bike_start);
            // The marker's object is the point's index in the track.
            marker.setObject(i);
            marker.setSnippet("点击导航按钮进行导航");
        }
        targetPosition = routePoints.get(size - 1);
        // myPosition is appended after the target is taken, so the target remains the last track
        // point.
        routePoints.add(myPosition);
        mapHelper.addMarker(myPosition, R.drawable.icon_map_myposition, 0);
        mapHelper.drawRoute(this, routePoints);
    }

    /**
     * 启动轮询
     */
    private void startRoutePolling(){
        // The first call creates the poller over the map's overlays; later calls reset the
        // existing one. Both branches apply a 15000 ms interval and a repeat count of 3 when a
        // route is active, or 1 otherwise.
        if(naviHelper == null){
            naviHelper = new LocationPoller(this, this, mapHelper.getOverlays());
            naviHelper.setIntervalMillis(15000L);
            naviHelper.setRepeatCount(routeMode > 0 ? 3 : 1);
        }else{
            naviHelper.reset();
            naviHelper.setIntervalMillis(15000L);
            naviHelper.setRepeatCount(routeMode > 0 ? 3 : 1);
        }
    }

    /**
     * 更新路线
     */
    private void updateRoute(){
        // Modes 1 and 2 do nothing unless both the planner and a target exist.
        switch(routeMode){
            case 1:
                if(routePlanner != null && targetPosition != null){
                    routePlanner.planRoute(0, myPosition, targetPosition);
                }
                break;
            case 2:
                if(routePlanner != null && targetPosition != null){
                    routePlanner.planRoute(1, myPosition, targetPosition);
                }
                break;
            // Drops back to a single poll and stops it. In mode 4 with a track it redraws the
            // track; otherwise resetMapTo clears the map and marks the target. It then hides the
            // distance label, cancels the pending timeout and marks the user.
            default://无路线规划
                if(naviHelper != null){
                    naviHelper.setIntervalMillis(15000L);
                    naviHelper.setRepeatCount(1);
                    naviHelper.stop();
                }
                if(mode == 4 && trackPoints != null){
                    mapHelper.getOverlays().clear();
                    showTrackPoints(trackPoints);
                }else{
                    resetMapTo(targetPosition);
                }
                lineDistanceText.setVisibility(View.GONE);
                handler.removeCallbacks(timeoutTask);
                mapHelper.addMarker(myPosition, R.drawable.icon_map_myposition, 0);
                break;
        }
    }

    /**
     * 地址逆解析成功
     * @param street 街道地址
     */
    private void onAddressResolved(String street){
        // Mode 1 adopts myPosition as the chosen coordinate and shows the street, so myPosition
        // must be set. Modes 2 and 3 send message 2 and mode 4 sends message 0. Any other mode
        // marks and centres the user at zoom 15 without updating the address text.
        switch(mode){
            case 1:
                latitude = myPosition.latitude;
                longitude = myPosition.longitude;
                addressText.setText(street);
                mapHelper.addMarker(myPosition, R.drawable.icon_map_myposition);
                mapHelper.moveCamera(myPosition, 15);
                hideLoading();
                break;
            case 2:
            case 3:
                if(handler != null) handler.sendEmptyMessage(2);
                break;
            case 4:
                if(handler != null) handler.sendEmptyMessage(0);
                break;
            default:
                mapHelper.addMarker(myPosition, R.drawable.icon_map_myposition);
                mapHelper.moveCamera(myPosition, 15);
                hideLoading();
                break;
        }
    }

    /**
     * 初始化地图辅助
     * @param savedInstanceState
     */
    private void initMapHelper(Bundle savedInstanceState){
        // The controller wraps mapView and receives the saved state before any other map use.
        mapHelper = new MapController(mapView);
        mapHelper.onCreate(savedInstanceState);
        mapHelper.setLocationEnabled(false);
        mapView.getMap().setOnCameraChangeListener(new CameraChangeListener(this));
        // Results from both reverseGeocode and geocodeAddress arrive at the listener set on the
        // next line.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeListener(this));
    }

    /**
     * 查找绑定组件
     */
    private void findViews(){
        // Each cast must match the widget type in the layout, or a ClassCastException is thrown.
        backButton = (TextView) findViewById(R.id.ll_select_position_back);
        mapView = (MapView) findViewById(R.id.select_position_gaodemap);
        titleText = (TextView) findViewById(R.id.select_position_title);
        saveButton = (TextView) findViewById(R.id.select_position_save);
        addressText = (TextView) findViewById(R.id.select_position_introduce);
        cityText = (TextView) findViewById(R.id.select_position_choice_city);
        searchButton = (TextView) findViewById(R.id.select_position_search);
        editInput = (TextView) findViewById(R.id.select_position_edit_input);
        searchLayout = (LinearLayout) findViewById(R.id.ll_select_position_choice_search);
        compassView = (ImageView) findViewById(R.id.select_position_compass);
        lineDistanceText = (TextView) findViewById(R.id.select_position_line_distance);
    }

    /**
     * 绑定事件监听
     */
    private void bindListeners(){
        // One listener class serves all four buttons, distinguished by an action constant; long
        // presses on the map go to MapLongClickListener.
        backButton.setOnClickListener(new ActionClickListener(ACTION_FINISH));
        saveButton.setOnClickListener(new ActionClickListener(ACTION_SAVE));
        cityText.setOnClickListener(new ActionClickListener(ACTION_CHOICE_CITY));
        searchButton.setOnClickListener(new ActionClickListener(ACTION_SEARCH));
        mapView.getMap().setOnMapLongClickListener(new MapLongClickListener(this));
        // The planner and marker helper are created here, so both exist before initViewMode runs.
        routePlanner = new RoutePlanner(this, this);
        markerHelper = new TrackOverlayHelper(this, this, mapView.getMap());
    }

    /**
     * 绘制步行线路
     * @param points 步行坐标数据
     */
    public void onWalkRouteResult(List<NaviLatLng> points) {
        // Null points only show a toast. Otherwise the route is converted to LatLng, the overlays
        // are cleared and the route is drawn in orange. While a route mode is active, the poller's
        // icon changes and timeoutTask is scheduled after 15 s. The target gets a default marker,
        // and the user's marker is added only when routeMode is 0.
        if(points != null){
            int size = points.size();
            ArrayList<LatLng> coordinates = new ArrayList<LatLng>();
            for(int i = 0; i < size; i ++){
                NaviLatLng point = points.get(i);
                LatLng coordinate = new LatLng(point.getLatitude(), point.getLongitude());
                coordinates.add(coordinate);
            }
            mapHelper.getOverlays().clear();
            mapHelper.drawRoute(this, coordinates, Color.rgb(255, 84, 0));
            if(routeMode > 0){
                naviHelper.setIcon(R.drawable.tracktrance_icon_mypositiondirection2);
                handler.postDelayed(timeoutTask, 15000);
            }
            //添加目的位置
            Marker marker = mapHelper.addMarker(targetPosition);
            //添加我的位置
            if(routeMode == 0){
                mapHelper.addMarker(myPosition, R.drawable.icon_map_myposition, 0);
            }
            // With 2500 m, distanceMeters / 1000 is integer division and yields 2 here, while the
            // label below divides by 1000D and gets 2.5.
            distanceText = String.valueOf(DistanceFormatter.format(distanceMeters / 1000)) + "—" + duration;
            markerHelper.attachMarker(targetPosition, marker);
            lineDistanceText.setVisibility(View.VISIBLE);
            lineDistanceText.setText(DistanceFormatter.format(distanceMeters / 1000D));
        }else{
            ToastUtil.showToast(SelectPositionActivity.this, "路线获取失败");
        }
    }

    /**
     * 绘制驾车线路
     */
    public void onDriveRouteResult(List<NaviLatLng> points) {
        // Same drawing steps as the walking result, but the target uses the bike icon, is tagged
        // with trackIndex and carries the distance text as its snippet. If planning fails,
        // routeMode is reset to 0 and the map falls back to the no-route view.
        if(points != null){
            int size = points.size();
            ArrayList<LatLng> coordinates = new ArrayList<LatLng>();
            for(int i = 0; i < size; i ++){
                NaviLatLng point = points.get(i);
                LatLng coordinate = new LatLng(point.getLatitude(), point.getLongitude());
                coordinates.add(coordinate);
            }
            mapHelper.getOverlays().clear();
            if(routeMode > 0){
                naviHelper.setIcon(R.drawable.tracktrance_icon_mypositiondirection2);
                handler.postDelayed(timeoutTask, 15000);
            }
            mapHelper.drawRoute(this, coordinates, Color.rgb(255, 84, 0));
            //添加目的位置
            Marker marker = mapHelper.addMarker(targetPosition, R.drawable.track_bike_start);
            //添加我的位置
            if(routeMode == 0){
                mapHelper.addMarker(myPosition, R.drawable.icon_map_myposition, 0);
            }
            distanceText = String.valueOf(DistanceFormatter.format(distanceMeters / 1000)) + "—" + duration;
            marker.setObject(trackIndex);
            marker.setSnippet("距离约为" + distanceText);
            markerHelper.attachMarker(targetPosition, marker);
            lineDistanceText.setVisibility(View.VISIBLE);
            lineDistanceText.setText(DistanceFormatter.format(distanceMeters / 1000D));
        }else{
            ToastUtil.showToast(SelectPositionActivity.this, "路线获取失败");
            // Resetting before updateRoute makes it take the no-route branch, which stops the
            // poller and clears the timeout.
            routeMode = 0;
            updateRoute();
        }
    }

    /**
     * 重置地图的位置
     * @param coordinate 地图坐标
     */
    private void resetMapTo(LatLng coordinate){
        // Clears every marker and line on the map, even when mapHelper is null, then marks the
        // coordinate and centres at zoom 15.
        mapView.getMap().clear();
        if(mapHelper != null){
            mapHelper.addMarker(coordinate);
            mapHelper.moveCamera(coordinate, 15);
        }
    }

    /**
     * 根据当前经纬度查询地址
     * @param coordinate 地图坐标
     */
    private void reverseGeocode(LatLng coordinate){
        // The query uses the latitude and longitude fields rather than the coordinate argument, so
        // callers must set those fields first. The search radius is 100 m in AMap coordinates, and
        // the request is asynchronous.
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        RegeocodeQuery query = new RegeocodeQuery(point, 100, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
    }

    /**
     * 根据地址查询坐标点
     * @param address 地址
     * @param cityCode 城市代码
     */
    private void geocodeAddress(String address, String cityCode){
        // cityCode comes from the city picker and is null until a city has been chosen.
        GeocodeQuery query = new GeocodeQuery(address, cityCode);
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 展示导航菜单
     */
    private void showNavMenu() {
        // Any menu that is showing is dismissed first, so only one menu exists at a time. Entries
        // are rebuilt in a fixed order: walking, driving, then reset in mode 4 or cancel
        // otherwise. The menu is anchored to the save button.
        if(navMenu != null && navMenu.isShowing()){
            navMenu.dismiss();
            navMenu = null;
        }
        if(navOptions == null) navOptions = new ArrayList<String>();
        navOptions.clear();
        navOptions.add("步行导航");
        navOptions.add("驾车导航");
        if(mode == 4){//用户位置
            navOptions.add("重置");
        }else{
            navOptions.add("取消");
        }
        navMenu = new NavMenu(this, navOptions, saveButton);
        navMenu.setOnItemClickListener(new NavMenuItemListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the city picker opened by ACTION_CHOICE_CITY. Only non-null data is
        // checked, not resultCode. The local city shadows the field, so only cityCode and the
        // visible label change.
        if(requestCode == 1 && data != null){
            String city = data.getStringExtra("city");
            cityCode = data.getStringExtra("code");
            cityText.setText(city);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The poller is stopped before the default back handling closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK && naviHelper != null) naviHelper.stop();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // The MapView lifecycle is forwarded through the controller.
        mapHelper.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        if(mapHelper != null) mapHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Teardown stops the poller and destroys the map. It removes the pending timeout so it
        // cannot fire after destruction, stops the planner, dismisses the menu, cancels the
        // request and empties both point lists.
        if(naviHelper != null){
            naviHelper.stop();
            naviHelper = null;
        }
        if(mapHelper != null) mapHelper.onDestroy();
        handler.removeCallbacks(timeoutTask);
        if(routePlanner != null){
            routePlanner.stop();
            routePlanner = null;
        }
        if (navMenu != null && navMenu.isShowing()) {
            navMenu.dismiss();
            navMenu = null;
        }
        if(overlayController != null){
            overlayController.cancel();
            overlayController = null;
        }
        if (trackPoints != null) {
            trackPoints.clear();
            trackPoints = null;
        }
        if(routePoints != null){
            routePoints.clear();
            routePoints = null;
        }
        super.onDestroy();
    }

    class ActionClickListener implements View.OnClickListener {

        private int action;//动作

        public ActionClickListener(int action){
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch(action){
                case ACTION_FINISH:
                    finish();
                    break;
                case ACTION_SAVE:
                    // Read-only modes (2 and 4) open the navigation menu instead of saving.
                    if(readOnly){
                        showNavMenu();
                    }else{
                        // A blank address does nothing, with no toast. Otherwise the address, the
                        // latitude and longitude fields as wd/jd, the city field and lookType are
                        // returned with RESULT_OK.
                        String street = addressText.getText().toString().trim();
                        if(!ToastUtil.isEmpty(street)){
                            Intent intent = new Intent();
                            intent.putExtra("address", street);
                            intent.putExtra("wd", getLatitude(SelectPositionActivity.this));
                            intent.putExtra("jd", getLongitude(SelectPositionActivity.this));
                            intent.putExtra("city", getCity(SelectPositionActivity.this));
                            intent.putExtra("type", lookType);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;
                case ACTION_CHOICE_CITY:
                    Intent intent = new Intent(SelectPositionActivity.this, SelectCityActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case ACTION_SEARCH:
                    // The city label and the address must both be non-empty, but the search itself
                    // uses cityCode rather than the label text.
                    String city = cityText.getText().toString();
                    String address = editInput.getText().toString();
                    if(ToastUtil.isEmpty(city) || ToastUtil.isEmpty(address)){
                        ToastUtil.showToast(SelectPositionActivity.this, "城市和地址不能为空");
                    }else{
                        geocodeAddress(address, cityCode);
                    }
                    break;
            }
        }

    }

    /**
     * Action codes that decide what ActionClickListener.onClick does.
     */
    private static final int ACTION_FINISH = 0;//关闭当前界面
    private static final int ACTION_SAVE = 1;//保存地址数据
    private static final int ACTION_CHOICE_CITY = 2;//选择城市
    private static final int ACTION_SEARCH = 3;//搜索地址位置坐标

    /**
     * These static accessors let helper objects given the activity read and write its private
     * fields and call its private methods.
     */
    public static TextView getSaveButton(SelectPositionActivity activity){
        return activity.saveButton;
    }

    public static TextView getCityText(SelectPositionActivity activity){
        return activity.cityText;
    }

    public static TextView getAddressText(SelectPositionActivity activity){
        return activity.addressText;
    }

    public static ImageView getCompassView(SelectPositionActivity activity){
        return activity.compassView;
    }

    public static LocationTracker getNaviHelper(SelectPositionActivity activity){
        return  activity.naviHelper;
    }

    public static MapController getMapHelper(SelectPositionActivity activity){
        return activity.mapHelper;
    }

    public static void setMyPosition(SelectPositionActivity activity, LatLng myPosition){
        activity.myPosition = myPosition;
    }

    public static LatLng getMyPosition(SelectPositionActivity activity){
        return activity.myPosition;
    }

    public static void setTargetPosition(SelectPositionActivity activity, LatLng targetPosition){
        activity.targetPosition = targetPosition;
    }

    public static LatLng getTargetPosition(SelectPositionActivity activity){
        return activity.targetPosition;
    }

    public static void setLatitude(SelectPositionActivity activity, double latitude){
        activity.latitude = latitude;
    }

    public static void setLongitude(SelectPositionActivity activity, double longitude){
        activity.longitude = longitude;
    }

    public static double getLatitude(SelectPositionActivity activity){
        return activity.latitude;
    }

    public static double getLongitude(SelectPositionActivity activity){
        return activity.longitude;
    }

    public static void setCity(SelectPositionActivity activity, String city){
        activity.city = city;
    }

    public static String getCity(SelectPositionActivity activity){
        return activity.city;
    }

    public static void setZoomLevel(SelectPositionActivity activity, float zoomLevel){
        activity.zoomLevel = zoomLevel;
    }

    public static float getZoomLevel(SelectPositionActivity activity){
        return activity.zoomLevel;
    }

    /**
     * Also selects the poll repeat count the next time startRoutePolling runs.
     */
    public static void setRouteMode(SelectPositionActivity activity, int routeMode){
        activity.routeMode = routeMode;
    }

    public static int getRouteMode(SelectPositionActivity activity){
        return activity.routeMode;
    }

    public static TrackOverlay getMarkerHelper(SelectPositionActivity activity){
        return activity.markerHelper;
    }

    public static String getDistanceText(SelectPositionActivity activity){
        return activity.distanceText;
    }

    /**
     * Appended after the dash in distanceText by the route result handlers.
     */
    public static void setDuration(SelectPositionActivity activity, String duration){
        activity.duration = duration;
    }

    public static NavMenu getNavMenu(SelectPositionActivity activity){
        return activity.navMenu;
    }

    public static void setNavMenu(SelectPositionActivity activity, NavMenu navMenu){
        activity.navMenu = navMenu;
    }

    public static String getAccount(SelectPositionActivity activity){
        return activity.account;
    }

    public static void setOverlayController(SelectPositionActivity activity, HttpRequestTask overlayController){
        activity.overlayController = overlayController;
    }

    public static HttpRequestTask getOverlayController(SelectPositionActivity activity){
        return activity.overlayController;
    }

    public static void setRoutePoints(SelectPositionActivity activity, ArrayList<LatLng> routePoints){
        activity.routePoints = routePoints;
    }

    public static ArrayList<LatLng> getRoutePoints(SelectPositionActivity activity){
        return activity.routePoints;
    }

    public static void setTrackPoints(SelectPositionActivity activity, ArrayList<LatLngEntity> trackPoints){
        activity.trackPoints = trackPoints;
    }

    public static ArrayList<LatLngEntity> getTrackPoints(SelectPositionActivity activity){
        return activity.trackPoints;
    }

    public static int getTrackIndex(SelectPositionActivity activity){
        return activity.trackIndex;
    }

    public static void setTrackIndex(SelectPositionActivity activity, int trackIndex){
        activity.trackIndex = trackIndex;
    }

    public static int getMode(SelectPositionActivity activity){
        return activity.mode;
    }

    /**
     * Meters; the route result handlers divide by 1000 for display.
     */
    public static void setDistanceMeters(SelectPositionActivity activity, int distanceMeters){
        activity.distanceMeters = distanceMeters;
    }

    /**
     * A dialog is created only when none exists, so a second call keeps the first dialog and its
     * message.
     */
    private void showLoading(String message){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this, message);
        }
    }

    public static void hideLoading(SelectPositionActivity activity){
        activity.hideLoading();
    }

    /**
     * Nulling the dialog lets the next showLoading create a fresh one.
     */
    private void hideLoading(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void updateRoute(SelectPositionActivity activity){
        activity.updateRoute();
    }

    public static void drawTrack(SelectPositionActivity activity, ArrayList<LatLngEntity> trackPoints) {
        activity.showTrackPoints(trackPoints);
    }

    public static Handler getHandler(SelectPositionActivity activity) {
        return activity.handler;
    }

    public static void resetMapTo(SelectPositionActivity activity, LatLng coordinate) {
        activity.resetMapTo(coordinate);
    }

    public static void startRoutePolling(SelectPositionActivity activity) {
        activity.startRoutePolling();
    }

    /**
     * The coordinate is passed along, but the query is built from the latitude and longitude
     * fields.
     */
    public static void reverseGeocode(SelectPositionActivity activity, LatLng coordinate) {
        activity.reverseGeocode(coordinate);
    }

    public static void onAddressResolved(SelectPositionActivity activity, String street) {
        activity.onAddressResolved(street);
    }

}
