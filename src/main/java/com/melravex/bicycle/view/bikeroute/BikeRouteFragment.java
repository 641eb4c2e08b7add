/*
 * Runs the map screen for planning a bike route. The user pans the map and marks its camera centre
 * as the start, via or end point, then starts navigation or saves the route. onLoad binds the
 * views and creates a RoutePresenter, which holds the points and route lines. The fragment passes
 * clicks and search text to the presenter and implements the callbacks it uses to draw markers,
 * lines and distance, show search tips, open the save dialog and launch navigation. The fragment's
 * own resume, pause, hidden and removal hooks pass their lifecycle calls on to the MapView.
 */
package com.melravex.bicycle.view.bikeroute;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Tip;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.map.MarkerEntity;
import com.melravex.bicycle.entity.map.route.LocPoint;
import com.melravex.bicycle.entity.map.route.RouteLine;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.map.navi.NaviActivity;
import com.melravex.bicycle.view.map.route.LineConfirmDialog;
import com.melravex.bicycle.view.home.MainTabs;
import com.melravex.bicycle.view.home.TraceFragment;

import java.util.ArrayList;

/**
 * 自行车规划
 */
public class BikeRouteFragment extends BaseFragment implements NaviContract.NaviView {
    // 按钮编号
    private static final int BUTTON_TRACE = 0;
    /**
     * These codes, 0 to 9, tell the single ButtonClickListener class which button it serves. They
     * are case labels in its switch, so each must stay distinct.
     */
    private static final int BUTTON_BACK = 1;
    private static final int BUTTON_START = 2;
    private static final int BUTTON_END = 3;
    private static final int BUTTON_VIA = 4;
    private static final int BUTTON_LOCATION = 5;
    private static final int BUTTON_NAVI = 6;
    private static final int BUTTON_SAVE = 7;
    private static final int BUTTON_ZOOM_IN = 8;
    private static final int BUTTON_ZOOM_OUT = 9;

    private ImageView backImage;
    private View zoomInButton;
    private View zoomOutButton;
    // 地图
    private MapView mapView;
    private TextView lineDistance;
    private View myLocationButton;
    // 开始/结束位置
    private View startButton;
    private View centerButton;
    private View endButton;
    private View traceButton;
    // 开始/保存按钮
    private View startNaviButton;
    private View saveButton;
    // 返回
    private View backButton;
    // 地址輸入
    private EditText searchInput;
    private View searchLayout;
    private TipPopup tipPopup;
    // 底部tab
    private MainTabs menuHelper;
    /**
     * This is assigned in initListeners, so it stays null until onLoad has run. Every click
     * handler and view callback dereferences it.
     */
    private RoutePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_new_route, container, false);
    }

    @Override
    public void onLoad() {
        // Failures while binding views or listeners are reported rather than thrown. A failure
        // part way leaves later fields null, which is why the lifecycle methods check mapView.
        try {
            initViews(getView());
            initListeners();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void initViews(View rootView) throws Exception {
        backImage = (ImageView) rootView.findViewById(R.id.setting_back);
        menuHelper = new MainTabs(BikeRouteFragment.this, 1);
        traceButton = rootView.findViewById(R.id.tv_map_trace);
        backButton = rootView.findViewById(R.id.rl_navigate_bike_back);
        startNaviButton = rootView.findViewById(R.id.rl_navigate_bike_startnavi);
        saveButton = rootView.findViewById(R.id.rl_navigate_bike_save);
        startButton = rootView.findViewById(R.id.navigate_bike_start);
        centerButton = rootView.findViewById(R.id.navigate_bike_center);
        endButton = rootView.findViewById(R.id.navigate_bike_end);
        myLocationButton = rootView.findViewById(R.id.navi_bike_myloaction);
        zoomInButton = rootView.findViewById(R.id.navi_bike_zoomin);
        zoomOutButton = rootView.findViewById(R.id.navi_bike_zoomout);
        searchLayout = rootView.findViewById(R.id.ll_navi_bike_search);
        searchInput = (EditText) rootView.findViewById(R.id.navi_bike_input);
        lineDistance = (TextView) rootView.findViewById(R.id.navi_bike_line_distance);
        mapView = (MapView) rootView.findViewById(R.id.navigate_bike_gaodemap);
        // The built-in zoom controls are turned off because the layout has its own zoom buttons,
        // wired to BUTTON_ZOOM_IN and BUTTON_ZOOM_OUT.
        MapUtils.setZoomControls(mapView.getMap(), false);
        // The MapView is given onCreate with the saved state before any resume or pause is passed
        // to it.
        mapView.onCreate(getSavedInstanceState());
    }

    private void initListeners() throws Exception {
        traceButton.setOnClickListener(new ButtonClickListener(BUTTON_TRACE));
        backButton.setOnClickListener(new ButtonClickListener(BUTTON_BACK));
        startButton.setOnClickListener(new ButtonClickListener(BUTTON_START));
        endButton.setOnClickListener(new ButtonClickListener(BUTTON_END));
        centerButton.setOnClickListener(new ButtonClickListener(BUTTON_VIA));
        myLocationButton.setOnClickListener(new ButtonClickListener(BUTTON_LOCATION));
        startNaviButton.setOnClickListener(new ButtonClickListener(BUTTON_NAVI));
        saveButton.setOnClickListener(new ButtonClickListener(BUTTON_SAVE));

        zoomInButton.setOnClickListener(new ButtonClickListener(BUTTON_ZOOM_IN));
        zoomOutButton.setOnClickListener(new ButtonClickListener(BUTTON_ZOOM_OUT));

        // Every editor action triggers a search with the trimmed text, whatever the actionId, and
        // an empty string is passed through too. Returning true consumes the action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                presenter.search(v.getText().toString().trim());
                return true;
            }
        });

        // The presenter is built after the listeners are attached but before any of them can fire.
        // It then asks for the current location right away, the same call the location button
        // makes.
        presenter = new RoutePresenter(getActivity(), this);
        presenter.locate();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon reuses the back-key path, which closes this fragment through
                // MainActivity.
                isBackInterceptedFlag();
            }
        });

    }

    /**
     * 按钮单击事件
     */
    private class ButtonClickListener implements View.OnClickListener {
        /**
         * Each listener instance keeps the code of the one button it was attached to, and onClick
         * switches on that code.
         */
        private int buttonId;

        private ButtonClickListener(int buttonId) {
            this.buttonId = buttonId;
        }

        @Override
        public void onClick(View v) {
            switch (buttonId) {
                case BUTTON_TRACE:
                    openFragment(TraceFragment.class.getName(), null, false, 0, 0);
                    break;
                case BUTTON_BACK:
                    presenter.clearRoute();
                    break;
                case BUTTON_START:
                    // Start, end and via points are all taken from the camera target, which is the
                    // map centre. The user moves the map under the centre rather than tapping a
                    // spot.
                    presenter.setStartPoint(mapView.getMap().getCameraPosition().target);
                    break;
                case BUTTON_END:
                    presenter.setEndPoint(mapView.getMap().getCameraPosition().target);
                    break;
                case BUTTON_VIA:
                    presenter.addViaPoint(mapView.getMap().getCameraPosition().target);
                    break;
                case BUTTON_LOCATION:
                    presenter.locate();
                    break;
                case BUTTON_NAVI:
                    // The start point is checked before the end point, so at most one toast
                    // appears and navigation begins only when both exist. Saving has no such check
                    // here.
                    if (!presenter.hasStartPoint()) {
                        ToastUtil.show(getActivity(), "请设置起点!");
                        return;
                    }
                    if (!presenter.hasEndPoint()) {
                        ToastUtil.show(getActivity(), "请设置终点!");
                        return;
                    }
                    presenter.startNavi();
                    break;
                case BUTTON_SAVE:
                    presenter.saveRoute();
                    break;
                case BUTTON_ZOOM_IN:
                    MapUtils.zoomIn(mapView.getMap());
                    break;
                case BUTTON_ZOOM_OUT:
                    MapUtils.zoomOut(mapView.getMap());
                    break;
            }
        }
    }

    @Override
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public String getCityName() {
        return getFragmentTag();
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(getActivity(), text);
    }

    @Override
    public MapView getMapView() {
        return mapView;
    }

    @Override
    public void drawRoute(ArrayList<LatLng> points, float distance) {
        // Clearing the whole map removes the old markers and lines, so every stored point and line
        // is drawn again afterwards.
        getMapView().getMap().clear();

        // 类型 0:起点 1:途经点 2:终点
        for (LocPoint point : presenter.getLocPoints()) {
            // Types 0, 1 and 2 pick the start, via and end icons. Any other type leaves icon at 0,
            // and that 0 is still passed to addIconMarker.
            int icon = 0;
            if (null == point) continue;
            switch (point.getType()) {
                case 0:
                    icon = R.drawable.navigation_icon_start;
                    break;
                case 1:
                    icon = R.drawable.navigation_icon_via;
                    break;
                case 2:
                    icon = R.drawable.navigation_icon_end;
                    break;
            }
            MapUtils.addIconMarker(mapView.getMap(), new LatLng(point.getLat(), point.getLng()), icon);
        }

        ArrayList<RouteLine> routeLines = presenter.getRouteLines();
        // The distance argument is overwritten by the sum of the stored route lines. For example,
        // lines of 1200 and 800 give 2000. If there are no lines, 0 is shown.
        distance = 0;
        if (null != routeLines && routeLines.size() > 0) {
            for (RouteLine routeLine : routeLines) {
                if (null == routeLine) continue;
                distance += routeLine.getDistance();
                MapUtils.drawTraceWithTexture(mapView.getMap(), routeLine.getLatLngs(), R.drawable.ic_trace_arrow_blue);
            }
        }

        showDistance(distance);
    }

    @Override
    public void showDistance(float distance) {
        // The value is divided by 1000 before formatting, so 2500 reaches formatDistance as 2.5.
        lineDistance.setText(DistanceFormatter.formatDistance(distance / 1000));
    }

    @Override
    public void showSearchResults(ArrayList<Tip> tips, String suggestCity) {
        hideKeyboard();
        // The popup is built only once. Its height is fixed at that moment: map height minus
        // search bar height minus 40. For example, 1600 - 120 - 40 = 1440. Later layout changes do
        // not resize it.
        if (tipPopup == null) {
            int height = mapView.getHeight() - searchLayout.getHeight() - 40;
            tipPopup = new TipPopup(searchLayout, height) {
                @Override
                public void onTipClick(Tip tip) {
                    // Choosing a tip closes the popup, hands the tip to the presenter and empties
                    // the search box for the next query.
                    tipPopup.dismiss();
                    presenter.selectTip(tip);
                    searchInput.getText().clear();
                }
            };
        }
        tipPopup.showTips(tips, suggestCity);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput with HIDE_NOT_ALWAYS toggles the keyboard's state rather than calling a
        // plain hide.
        inputMethodManager
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public String getSearchText() {
        return searchInput.getText().toString().trim();
    }

    @Override
    public void moveCamera(LatLng center) {
        // The camera always moves to the map's maximum zoom level, not the current one.
        MapUtils.moveCameraTo(mapView.getMap(), center, mapView.getMap().getMaxZoomLevel());
    }

    @Override
    public void addPointMarker(int type, LatLng point) {
        // The arguments are not read. Markers are added again for every stored point with the same
        // type-to-icon mapping as drawRoute, and the map is not cleared first.
        for (LocPoint locPoint : presenter.getLocPoints()) {
            int icon = 0;
            if (null == locPoint) continue;
            switch (locPoint.getType()) {
                case 0:
                    icon = R.drawable.navigation_icon_start;
                    break;
                case 1:
                    icon = R.drawable.navigation_icon_via;
                    break;
                case 2:
                    icon = R.drawable.navigation_icon_end;
                    break;
            }
            MapUtils.addIconMarker(mapView.getMap(), new LatLng(locPoint.getLat(), locPoint.getLng()), icon);
        }
    }

    @Override
    public void openNavi(ArrayList<MarkerEntity> markers) {
        Intent intent = new Intent(getActivity(), NaviActivity.class);
        // These extra keys and values make up the contract with NaviActivity, so they must match
        // what that activity reads.
        intent.putExtra("naviType", 3);
        intent.putExtra("naviPoint", markers);
        intent.putExtra("HasOwnStartLatLng", true);
        startActivity(intent);
    }

    @Override
    public void showSaveDialog(Bitmap mapScreenShot) {
        LineConfirmDialog dialog = new LineConfirmDialog(getActivity(), mapScreenShot) {
            @Override
            public void onPublish(String name, Bitmap bitmap) {
                // The name and image the user confirms go to the presenter, which performs the
                // actual save.
                presenter.saveRouteWithName(name, bitmap);
            }
        };
        dialog.setInputHint(30, "输入路线名称");
        dialog.showDialog();
    }

    @Override
    public void saveTask(String name, TaskEntity task) throws Exception {
        presenter.saveTask(name, task);
    }

    @Override
    public void onTaskEvent(String type, TaskEntity task) throws Exception {
        // The event type is passed on as the task name.
        saveTask(type, task);
    }

    // Gone 隐藏或显示地图
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // On hide, the map is paused at once, then set to GONE and a collection is requested
            // 20 ms later. The Handler posts to the looper of the thread that calls this method.
            mapView.onPause();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapView.setVisibility(View.GONE);
                    System.gc();
                }
            }, 20);
        } else {
            // On show, the map is resumed before it is made visible again.
            mapView.onResume();
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // mapView stays null if onLoad failed or has not run yet, so lifecycle forwarding is
        // guarded.
        if (null != mapView) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The same null guard as in onResume applies, and the map is paused before the base class.
        if (null != mapView) {
            mapView.onPause();
        }
        super.onPause();
    }


    @Override
    public void onRemoved() {
        // The map is destroyed and the presenter released. Any exception here is swallowed.
        // onDestroy also calls this method.
        try {
            if (null != mapView) {
                mapView.onDestroy();
            }
            presenter.release();
            System.gc();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // Map and presenter cleanup runs first, then the tab events are unregistered, and only
        // then does the base class finish.
        onRemoved();
        menuHelper.unregisterEvents();
        super.onDestroy();
    }

    /**
     * 返回键
     */
    @Override
    public boolean isBackInterceptedFlag() {
        // Returning true tells the caller that back has been handled here by closing this
        // fragment.
        mainActivity.closeFragment(this, null, 0);
        return true;
    }

}
