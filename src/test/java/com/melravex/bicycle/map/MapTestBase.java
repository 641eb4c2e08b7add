package com.melravex.bicycle.map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.AppTestBase;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.bikeroute.NaviBikeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.home.TraceFragment;
import com.melravex.bicycle.view.map.route.RouteListFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Store;

/**
 * The user of the map jobs: an account on the server, a bound device the app has in its cache of
 * devices (as after an earlier list load), a location fix from the phone's GPS, and a log-in
 * through the login screen.
 */
public abstract class MapTestBase extends AppTestBase {
    protected static final String PHONE = "13800000006";
    protected static final String PASSWORD = "secret66";
    protected static final int DEV_ID = 601;
    /** 杭州 西湖 */
    protected static final double MY_LAT = 30.2590, MY_LNG = 120.1300;

    protected int userId;

    /** Seeds the account, the device and a GPS fix, starts the program and logs in. */
    protected HomeFragment loginWithDevice() {
        Store store = server.store();
        JsonObject user = new JsonObject();
        user.addProperty("account", PHONE);
        user.addProperty("telephone", PHONE);
        user.addProperty("password", PASSWORD);
        user.addProperty("nickname", "骑士六");
        user.addProperty("headPhoto", "");
        user.addProperty("updateTime", System.currentTimeMillis());
        userId = store.users.insert(user);

        Context context = RuntimeEnvironment.getApplication();
        PrefUtil.putString(context, "user_devs" + userId, "{\"success\":true,\"result\":[{\"devId\":" + DEV_ID
                + ",\"imei\":\"860000000000601\",\"name\":\"我的车\",\"version\":4}]}");
        PrefUtil.putInt(context, "nowDevIndex" + userId, 0);
        setGpsFix(MY_LAT, MY_LNG);

        return logIn(PHONE, PASSWORD);
    }

    /** A fix of the phone's GPS, with the address the app keeps its position from. */
    protected void setGpsFix(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putString("address", "浙江省杭州市西湖区");
        extras.putString("province", "浙江省");
        extras.putString("city", "杭州市");
        extras.putString("district", "西湖区");
        fix.setExtras(extras);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** The 我的 tab, then 我的路线. */
    protected void openMyRoutes(HomeFragment home) {
        home.getView().findViewById(R.id.tv_main_tab_mine).performClick();
        MineFragment mine = waitFor(MineFragment.class);
        mine.getView().findViewById(R.id.tv_my_line).performClick();
    }

    /** 我的 → 我的路线 → + (a new route) → 轨迹: the day's trace. */
    protected TraceFragment openTrace() {
        HomeFragment home = loginWithDevice();
        openMyRoutes(home);
        RouteListFragment routes = waitFor(RouteListFragment.class);
        view(routes, R.id.iv_add).performClick();
        NaviBikeFragment planner = waitFor(NaviBikeFragment.class);
        view(planner, R.id.tv_map_trace).performClick();
        TraceFragment trace = waitFor(TraceFragment.class);
        idle(500);
        return trace;
    }

    protected NaviBikeFragment planner;
    protected AMap map;

    /** 我的 → 我的路线 → +: the route planner, zoomed out over the town. */
    protected NaviBikeFragment openPlanner() {
        openMyRoutes(loginWithDevice());
        RouteListFragment routes = waitFor(RouteListFragment.class);
        view(routes, R.id.iv_add).performClick();
        planner = waitFor(NaviBikeFragment.class);
        map = map(planner, R.id.navigate_bike_gaodemap);
        // A view over the town.
        for (int i = 0; i < 5; i++) {
            view(planner, R.id.navi_bike_zoomout).performClick();
        }
        return planner;
    }

    protected LatLng centre() {
        return map.getCameraPosition().target;
    }

    /** Drags the map with a finger by the given pixels (the map's centre moves the other way). */
    protected void drag(View mapView, float dx, float dy) {
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(0);
    }

    /** Drags the planner's map by the given pixels and taps the button (起点, 途经点, 终点) that puts a point at its centre; the point put. */
    protected LatLng placeAfterDrag(float dx, float dy, int button) {
        drag(view(planner, R.id.navigate_bike_gaodemap), dx, dy);
        LatLng point = centre();
        view(planner, button).performClick();
        idle(0);
        return point;
    }

    /** A point of the device, as its terminal reports it. */
    protected void addLoc(double lat, double lng, float speed, long time) {
        JsonObject row = new JsonObject();
        row.addProperty("devId", String.valueOf(DEV_ID));
        row.addProperty("lat", lat);
        row.addProperty("lng", lng);
        row.addProperty("speed", speed);
        row.addProperty("direct", 0);
        row.addProperty("time", time);
        server.store().table("loc", "locId").insert(row);
    }

    /** Runs the main looper until the condition holds (worker threads and HTTP calls finish meanwhile). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what + "; requests: " + paths());
            }
            idle(50);
        }
    }

    protected List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (Store.Received r : server.store().received()) {
            paths.add(r.path);
        }
        return paths;
    }

    protected Store.Received lastRequest(String pathPrefix) {
        Store.Received found = null;
        for (Store.Received r : server.store().received()) {
            if (r.path.startsWith(pathPrefix)) {
                found = r;
            }
        }
        assertNotNull("no request to " + pathPrefix + " in " + paths(), found);
        return found;
    }

    protected String text(BaseFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    protected View view(BaseFragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected AMap map(BaseFragment fragment, int mapViewId) {
        return ((MapView) fragment.getView().findViewById(mapViewId)).getMap();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static List<Marker> markers(AMap map) {
        return map.getMapScreenMarkers();
    }
}
