/*
 * Hosts a map screen where the user builds a cycling route by marking start, via and end points at
 * the map centre or by picking search tips, then starts navigation or saves the route. onLoad
 * binds the views and creates the RoutePresenter. Button clicks, search actions and dialog results
 * go to that presenter, which calls back through the NaviView methods to redraw markers and lines,
 * show tips, move the camera or open navigation. The AMap MapView only works if this fragment
 * forwards onCreate, onResume, onPause and onDestroy to it, including when the fragment is hidden
 * or shown.
 */
package com.melravex.bicycle.view.bikeroute;

import android.app.Activity;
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
import com.melravex.bicycle.view.home.MainTabs;
import com.melravex.bicycle.view.home.TraceFragment;
import com.melravex.bicycle.view.map.navi.NaviActivity;
import com.melravex.bicycle.view.map.route.LineConfirmDialog;

import java.util.ArrayList;

public class NaviBikeFragment extends BaseFragment implements NaviContract.NaviView {

    private View traceView;
    private View backView;
    private View startNaviView;
    private View saveView;
    private View startView;
    private View centerView;
    private View endView;
    private View myLocationView;
    private View zoomInView;
    private View zoomOutView;
    private ImageView settingBack;

    private TextView distanceText;
    private MapView mapView;
    /**
     * Built on the first search result and reused after that, so its height is measured only once.
     */
    private TipPopup tipPopup;
    private View searchLayout;
    private EditText searchInput;

    /**
     * Built in bindViews with this fragment. onDestroy unregisters its events.
     */
    private MainTabs naviController;
    /**
     * Stays null until bindListeners runs. Every click, search and dialog callback goes through
     * it.
     */
    private RoutePresenter routePlanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.ft_add_route, container, false);
    }

    @Override
    public void onLoad() {
        // Views must be bound before listeners are set. If bindViews throws, no listeners are set,
        // and the exception is only reported.
        try {
            bindViews(getView());
            bindListeners();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * 初始化个views
     */
    private void bindViews(View rootView) throws Exception {
        settingBack = (ImageView) rootView.findViewById(R.id.setting_back);
        // The map's built-in zoom buttons are turned off because zoomInView and zoomOutView do
        // that job. onCreate must reach the MapView before its map is drawn, and it gets the saved
        // state from the base fragment.
        naviController = new MainTabs(this, 1);
        traceView = rootView.findViewById(R.id.tv_map_trace);
        backView = rootView.findViewById(R.id.rl_navigate_bike_back);
        startNaviView = rootView.findViewById(R.id.rl_navigate_bike_startnavi);
        saveView = rootView.findViewById(R.id.rl_navigate_bike_save);
        startView = rootView.findViewById(R.id.navigate_bike_start);
        centerView = rootView.findViewById(R.id.navigate_bike_center);
        endView = rootView.findViewById(R.id.navigate_bike_end);
        myLocationView = rootView.findViewById(R.id.navi_bike_myloaction);
        zoomInView = rootView.findViewById(R.id.navi_bike_zoomin);
        zoomOutView = rootView.findViewById(R.id.navi_bike_zoomout);
        searchLayout = rootView.findViewById(R.id.ll_navi_bike_search);
        searchInput = (EditText) rootView.findViewById(R.id.navi_bike_input);
        distanceText = (TextView) rootView.findViewById(R.id.navi_bike_line_distance);

        mapView = (MapView) rootView.findViewById(R.id.navigate_bike_gaodemap);

        MapUtils.setZoomControls(mapView.getMap(), false);
        mapView.onCreate(getSavedState());
    }

    /**
     * 绑定控件事件监听
     */
    private void bindListeners() throws Exception {
        // Each index picks one branch in ButtonClickListener.onClick. Changing a number here
        // without changing the switch wires the button to a different action.
        traceView.setOnClickListener(new ButtonClickListener(0));
        backView.setOnClickListener(new ButtonClickListener(1));
        startView.setOnClickListener(new ButtonClickListener(2));
        endView.setOnClickListener(new ButtonClickListener(3));
        centerView.setOnClickListener(new ButtonClickListener(4));
        myLocationView.setOnClickListener(new ButtonClickListener(5));
        startNaviView.setOnClickListener(new ButtonClickListener(6));
        saveView.setOnClickListener(new ButtonClickListener(7));
        zoomInView.setOnClickListener(new ButtonClickListener(8));
        zoomOutView.setOnClickListener(new ButtonClickListener(9));

        // Any editor action, whatever its id, starts a search with the trimmed text. Returning
        // true consumes the event.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                NaviBikeFragment.this.routePlanner.search(v.getText().toString().trim());
                return true;
            }
        });

        // The presenter is created after the click listeners are set. The listeners only read
        // routePlanner when clicked, and by then this method has finished. locate() runs once at
        // start-up to centre on the user.
        routePlanner = new RoutePresenter(getActivity(), this);
        routePlanner.locate();

        settingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this fragment. The boolean result is not needed here.
                isBackInterceptedFlag();
            }
        });
    }

    @Override
    public MainActivity getMainActivity() {
        return activity;
    }

    @Override
    public String getCityName() {
        // Returns the fragment tag, not a city.
        return getFragmentTag();
    }

    @Override
    public void showToast(String content) {
        ToastUtil.showToast(getActivity(), content);
    }

    @Override
    public MapView getMapView() {
        return mapView;
    }

    @Override
    public void drawRoute(ArrayList<LatLng> lines, float distance) {
        // clear() removes every marker and line. Because of that, all points and all route
        // segments are redrawn from the presenter's current lists rather than added to what is
        // already on the map.
        getMapView().getMap().clear();

        for (LocPoint p : routePlanner.getLocPoints()) {
            if (p != null) {
                // Type 0 is start, 1 is via and 2 is end. Any other type leaves markImg at 0.
                int markImg = 0;
                switch (p.getType()) {
                    case 0:
                        markImg = R.drawable.navigation_icon_start;
                        break;
                    case 1:
                        markImg = R.drawable.navigation_icon_via;
                        break;
                    case 2:
                        markImg = R.drawable.navigation_icon_end;
                }
                MapUtils.addIconMarker(this.mapView.getMap(), new LatLng(p.getLat(), p.getLng()), markImg);
            }
        }

        ArrayList<RouteLine> rl = routePlanner.getRouteLines();
        // The distance shown is the sum over the presenter's segments, not the distance argument.
        // For example, segments of 1200 and 800 give 2000. Null segments are skipped.
        float totalDistance = 0;

        if (rl != null && rl.size() > 0) {
            for (RouteLine l : rl) {
                if (l != null) {
                    totalDistance += l.getDistance();
                    MapUtils.drawTraceWithTexture(mapView.getMap(), l.getLatLngs(), R.drawable.ic_trace_arrow_blue);
                }
            }
        }
        showDistance(totalDistance);
    }

    @Override
    public void showDistance(float distance) {
        // Divides by 1000 before formatting, so 2000 is passed on as 2.0.
        distanceText.setText(DistanceFormatter.formatDistance(distance / 1000F));
    }

    @Override
    public void showSearchResults(ArrayList<Tip> result, String keyword) {
        hideKeyboard();
        if (tipPopup == null) {
            // The popup height is the map height minus the search bar height minus 40. It is
            // measured when results first arrive, so the layout must already be laid out by then.
            int host = mapView.getHeight() - searchLayout.getHeight() - 40;
            tipPopup = new TipPopup(searchLayout, host) {
                @Override
                public void onTipClick(Tip tip) {
                    // Dismisses the popup, hands the tip to the presenter, then empties the input
                    // so the next search starts clean.
                    tipPopup.dismiss();
                    routePlanner.selectTip(tip);
                    searchInput.getText().clear();
                }
            };
        }
        tipPopup.showTips(result, keyword);
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state. HIDE_NOT_ALWAYS leaves a keyboard that the
        // user opened explicitly.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public String getSearchText() {
        return searchInput.getText().toString().trim();
    }

    @Override
    public void moveCamera(LatLng latLng) {
        // Moves the camera to the map's maximum zoom level for the given point.
        MapUtils.moveCameraTo(this.mapView.getMap(), latLng, this.mapView.getMap().getMaxZoomLevel());
    }

    @Override
    public void addPointMarker(int point, LatLng latLng) {
        // Adds a marker for every point in the presenter's list, using the same type-to-icon
        // mapping as drawRoute, without clearing the map first.
        for (LocPoint p : routePlanner.getLocPoints()) {
            if (p != null) {
                int markImg = 0;
                switch (p.getType()) {
                    case 0:
                        markImg = R.drawable.navigation_icon_start;
                        break;
                    case 1:
                        markImg = R.drawable.navigation_icon_via;
                        break;
                    case 2:
                        markImg = R.drawable.navigation_icon_end;
                }
                MapUtils.addIconMarker(this.mapView.getMap(), new LatLng(p.getLat(), p.getLng()), markImg);
            }
        }
    }

    @Override
    public void openNavi(ArrayList<MarkerEntity> markers) {
        Intent i = new Intent(getActivity(), NaviActivity.class);
        // ArrayList selects the Serializable overload of putExtra, so every MarkerEntity must
        // serialize when the intent is delivered. HasOwnStartLatLng tells NaviActivity that the
        // start comes from these markers.
        i.putExtra("naviType", 3);
        i.putExtra("naviPoint", markers);
        i.putExtra("HasOwnStartLatLng", true);
        startActivity(i);
    }

    @Override
    public void showSaveDialog(Bitmap mapShot) {
        LineConfirmDialog confirmDialog = new LineConfirmDialog(getActivity(), mapShot) {
            @Override
            public void onPublish(String name, Bitmap mapShot) {
                // The boolean returned by saveRouteWithName is not used here.
                NaviBikeFragment.this.routePlanner.saveRouteWithName(name, mapShot);
            }
        };
        confirmDialog.setInputHint(30, "输入路线名称");
        confirmDialog.showDialog();
    }

    @Override
    public void saveTask(String taskName, TaskEntity task) throws Exception {
        routePlanner.saveTask(taskName, task);
    }

    @Override
    public void onTaskEvent(String type, TaskEntity task) throws Exception {
        // The event type is passed on as the task name.
        saveTask(type, task);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // The map is paused before it is hidden. Setting it to GONE is posted 20 ms later on
            // the main thread, followed by a garbage-collection request.
            mapView.onPause();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapView.setVisibility(View.GONE);
                    System.gc();
                }
            }, 20);
        } else {
            // The map is resumed before it becomes visible again.
            mapView.onResume();
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Lifecycle calls are forwarded only once bindViews has assigned mapView, because they can
        // arrive before onLoad.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Same guard as onResume: mapView is null until bindViews has run.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRemoved() {
        // Any exception is ignored, including a null routePlanner when bindListeners never ran, so
        // destruction still goes on.
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
            routePlanner.release();
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // onDestroy releases the map and the presenter through onRemoved before the base class
        // tears down.
        onRemoved();
        naviController.unregisterEvents();
        super.onDestroy();
    }

    @Override
    public boolean isBackInterceptedFlag() {
        // Always closes this fragment and reports the back press as handled.
        activity.closeFragment(this, null, 0);
        return true;
    }

    /**
     * A single listener class dispatches on the index given in bindListeners.
     */
    private class ButtonClickListener implements View.OnClickListener {

        private int index;

        private ButtonClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            NaviBikeFragment target = NaviBikeFragment.this;
            switch (index) {
                case 0:
                    target.openFragment(TraceFragment.class.getName(), null, false, 0, 0);
                    break;
                case 1:
                    routePlanner.clearRoute();
                    break;
                case 2:
                    // Cases 2 to 4 use the current camera target, the centre of the map, as the
                    // new point.
                    routePlanner.setStartPoint(NaviBikeFragment.this.mapView.getMap().getCameraPosition().target);
                    break;
                case 3:
                    routePlanner.setEndPoint(NaviBikeFragment.this.mapView.getMap().getCameraPosition().target);
                    break;
                case 4:
                    routePlanner.addViaPoint(NaviBikeFragment.this.mapView.getMap().getCameraPosition().target);
                    break;
                case 5:
                    routePlanner.locate();
                    break;
                case 6:
                    // The start is checked before the end, so with neither set only the start
                    // toast appears. startNavi runs only when both are set.
                    if (!routePlanner.hasStartPoint()) {
                        ToastUtil.showToast(getActivity(), "请设置起点!");
                        break;
                    }
                    if (!routePlanner.hasEndPoint()) {
                        ToastUtil.showToast(getActivity(), "请设置终点!");
                        break;
                    }
                    routePlanner.startNavi();
                    break;
                case 7:
                    routePlanner.saveRoute();
                    break;
                case 8:
                    MapUtils.zoomIn(NaviBikeFragment.this.mapView.getMap());
                    break;
                case 9:
                    MapUtils.zoomOut(NaviBikeFragment.this.mapView.getMap());
                    break;
            }
        }
    }
}
