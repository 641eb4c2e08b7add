/*
 * Drives the navigation screen from two entry points: the route planner's start-navigation button
 * and the marker screen's navigation menu. Each test builds its route through MapTestBase's
 * planner helpers or by opening a page directly, takes the intent the app started, and hands it to
 * startNavi, which pauses the app's activity and sets up the navigation activity. The assertions
 * then read the current path of the AMapNavi instance obtained for the application, so they must
 * come after startNavi's idle. Each test tears the navigation activity down in a finally block.
 */
package com.melravex.bicycle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.map.MarkerEntity;
import com.melravex.bicycle.view.map.CheckLocationFragment;
import com.melravex.bicycle.view.map.navi.NaviActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job: navigate along a planned route, or to a marker shown on the map (walking or driving). */
public class NaviTest extends MapTestBase {

    /**
     * Converts the navigation library's point type to the map's LatLng, so that paths can be
     * compared by LatLng equality with the points the tests picked.
     */
    private static LatLng latLng(NaviLatLng p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    /** Starts the navigation screen the app asked for, over the app's own screen. */
    private ActivityController<NaviActivity> startNavi(Intent intent) {
        // Fails early if the app started some other screen, because the intent is otherwise used
        // exactly as given.
        assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
        // The app's own activity is paused first, as it would be when a new screen covers it; the
        // marker test resumes it afterwards before going back.
        controller.pause();
        ActivityController<NaviActivity> navi = Robolectric.buildActivity(NaviActivity.class, intent).setup();
        // Lets the navigation activity run its route calculation on the main looper before the
        // caller reads the path.
        idle(100);
        return navi;
    }

    @Test
    public void navigateAPlannedRoute() {
        openPlanner();
        LatLng start = centre();
        // The start goes at the planner's first centre, before any drag; the end follows after a
        // 200 by 200 pixel drag.
        view(planner, R.id.navigate_bike_start).performClick();
        LatLng end = placeAfterDrag(200, 200, R.id.navigate_bike_end);
        view(planner, R.id.rl_navigate_bike_startnavi).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<NaviActivity> navi = startNavi(intent);
        try {
            // Planned from the route's own start to its end, then guiding; the waiting dialog is gone.
            AMapNaviPath path = AMapNavi.getInstance(RuntimeEnvironment.getApplication()).getNaviPath();
            assertEquals(start, latLng(path.getStartPoint()));
            assertEquals(end, latLng(path.getEndPoint()));
            // The expected length is the straight-line distance between the two points rounded to
            // whole metres, so a distance of 1234.6 m would have to read 1235.
            assertEquals(Math.round(AMapUtils.calculateLineDistance(start, end)), path.getAllLength());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Keep-screen-on is checked on the navigation map view itself.
            assertTrue(navi.get().findViewById(R.id.map_navi_mapView).getKeepScreenOn());
        } finally {
            // The teardown is in finally, so a failed assertion does not leave the navigation
            // activity alive for later tests.
            navi.pause().stop().destroy();
        }
    }

    @Test
    public void navigateAThreePointRouteLegByLeg() {
        openPlanner();
        LatLng start = centre();
        view(planner, R.id.navigate_bike_start).performClick();
        // The via point follows a downward drag and the end a sideways drag, so all three points
        // differ and each leg has length.
        LatLng via = placeAfterDrag(0, 300, R.id.navigate_bike_center);
        LatLng end = placeAfterDrag(300, 0, R.id.navigate_bike_end);
        view(planner, R.id.rl_navigate_bike_startnavi).performClick();

        ActivityController<NaviActivity> navi = startNavi(shadowOf(activity).getNextStartedActivity());
        try {
            // The first leg leads from the start to the via point.
            AMapNavi amapNavi = AMapNavi.getInstance(RuntimeEnvironment.getApplication());
            assertEquals(start, latLng(amapNavi.getNaviPath().getStartPoint()));
            assertEquals(via, latLng(amapNavi.getNaviPath().getEndPoint()));
            // Arrived at the via point: the next leg leads from there to the end.
            setGpsFix(via.latitude, via.longitude);
            idle(100);
            assertEquals(via, latLng(amapNavi.getNaviPath().getStartPoint()));
            assertEquals(end, latLng(amapNavi.getNaviPath().getEndPoint()));
        } finally {
            navi.pause().stop().destroy();
        }
    }

    @Test
    public void showAMarkerAndDriveThere() {
        loginWithDevice();
        // Nothing in this version opens the marker screen; it works when put on the stack.
        Bundle args = new Bundle();
        // This position is also the expected camera target and the expected end of the driving
        // path below.
        MarkerEntity target = new MarkerEntity(30.30, 120.20, "目的地");
        args.putSerializable("show_marker", target);
        activity.openPage(CheckLocationFragment.class.getName(), args, true, 0, 0);
        CheckLocationFragment check = waitFor(CheckLocationFragment.class);
        AMap map = map(check, R.id.map_showMarker_mapView);
        // Two markers, with the phone's position first and the shown marker second; the index
        // checks below depend on that order.
        assertEquals(2, markers(map).size());
        assertEquals(new LatLng(MY_LAT, MY_LNG), markers(map).get(0).getPosition());
        // The camera is centred on the marker, not on the phone.
        assertEquals(new LatLng(30.30, 120.20), map.getCameraPosition().target);
        assertEquals("目的地", markers(map).get(1).getSnippet());

        // The navigation-type control of the shared map controls opens its menu.
        view(check, R.id.iv_bigTrace_naviType).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(types.isShowing());
        // Choosing an entry in the type menu is expected to close the popup.
        types.getContentView().findViewById(R.id.iv_maplayer_jam).performClick();
        assertFalse(types.isShowing());

        view(check, R.id.tv_showMarker_navi).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = menu.getContentView().findViewById(R.id.mes_pop_listview);
        // The navigation menu offers two choices; tapping the one at position 1 must start
        // navigation with naviType 1, the driving case.
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("naviType", -1));
        ActivityController<NaviActivity> navi = startNavi(intent);
        try {
            // Driving from where the phone is to the marker.
            AMapNaviPath path = AMapNavi.getInstance(RuntimeEnvironment.getApplication()).getNaviPath();
            assertEquals(new LatLng(MY_LAT, MY_LNG), latLng(path.getStartPoint()));
            assertEquals(new LatLng(30.30, 120.20), latLng(path.getEndPoint()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            navi.pause().stop().destroy();
        }
        // startNavi paused the app's activity, so it is resumed here before the back tap on the
        // marker screen.
        controller.resume();
        view(check, R.id.tv_showMarker_back).performClick();
        idle(500);
        // After the back tap and a 500 ms idle, the marker screen is no longer attached.
        assertFalse(check.isAdded());
    }
}
