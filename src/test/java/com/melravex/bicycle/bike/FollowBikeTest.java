/*
 * Tests the follow screen opened from Home. Phone fixes are injected through Robolectric's
 * LocationManager shadow, and bike points are seeded as device locations. The screen polls the
 * bike's latest location, plans a walking or driving route from the phone to it, and shows the
 * distance, both speeds and the time, with one marker each for phone and bike. Every bike point
 * lies due north of the phone on the same longitude, so expected distances are latitude
 * differences times about 111.2 km per degree, rounded to one decimal. Phone speeds are given in
 * m/s and shown in km/h, times 3.6.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;
import com.melravex.bicycle.view.person.dialog.BikeTrackFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follow my bike from Home's button: the way (walked, or driven) from the phone to the
 * terminal's latest location, its distance, the two speeds and the time, polled every 15 s.
 */
public class FollowBikeTest extends BikeTestBase {
    /**
     * The phone's base position. Bike points differ from it only in latitude.
     */
    private static final double LAT = 31.2304, LNG = 121.4737;

    @Test
    public void followTheBikeOnFootThenByCar() {
        int userId = seedUser();
        int devId = seedDevice(userId, "860000000000071", 4).get("devId").getAsInt();
        long now = System.currentTimeMillis();
        seedLoc(devId, LAT + 0.01, LNG, 9f, now - 120000);
        // The later of the two points is the latest, so its 12.5 speed is the one shown.
        seedLoc(devId, LAT + 0.02, LNG, 12.5f, now - 60000);
        phoneAt(LAT, LNG, 0);
        BikeTrackFragment track = openTrack(loginToHome());
        View v = track.getView();
        assertTrue(receivedUnder("/app/dev/track/locs/").contains("/app/dev/track/locs/latest/" + devId));
        waitUntil(() -> !text(v, R.id.tv_bikeTrack_bikeSpeed).isEmpty());
        assertEquals("12.5", text(v, R.id.tv_bikeTrack_bikeSpeed));

        // The phone's next fix (5 m/s) plans the walk to the bike's latest point: 0.02° of latitude.
        phoneAt(LAT, LNG, 5);
        waitUntil(() -> !text(v, R.id.tv_bikeTrack_dis).isEmpty());
        // 0.02° × 111.195 km = 2.22 km, shown as 2.2.
        assertEquals("2.2", text(v, R.id.tv_bikeTrack_dis));
        // 5 m/s × 3.6 = 18.0 km/h.
        assertEquals("18.0", text(v, R.id.tv_bikeTrack_mySpeed));
        assertEquals("12.5", text(v, R.id.tv_bikeTrack_bikeSpeed));
        // The route search knows no travel time.
        assertEquals("00:00", text(v, R.id.tv_bikeTrack_estimateTime));
        AMap map = ((MapView) v.findViewById(R.id.map_bikeTrack_mapview)).getMap();
        // Markers are compared as sets of positions, so their order does not matter; only the
        // phone and the bike are marked.
        assertEquals(positions(new LatLng(LAT, LNG), new LatLng(LAT + 0.02, LNG)), positions(map.getMapScreenMarkers()));
        // One polyline, the planned route.
        assertEquals(1, map.getPolylines().size());

        // Moving away re-plans no sooner than 15 s after the last route; choosing to drive does at once.
        phoneAt(LAT - 0.02, LNG, 5);
        idle(300);
        // Still 2.2: the fix 0.02° south came within 15 s of the last route, so nothing was
        // planned again.
        assertEquals("2.2", text(v, R.id.tv_bikeTrack_dis));
        chooseWay(v, R.id.iv_maplayer_jam);
        assertEquals("切换为驾车模式", ShadowToast.getTextOfLatestToast());
        // Choosing driving plans at once from the moved phone: 0.04° × 111.195 = 4.45 km, shown as
        // 4.4.
        assertEquals("4.4", text(v, R.id.tv_bikeTrack_dis));
        assertEquals(positions(new LatLng(LAT - 0.02, LNG), new LatLng(LAT + 0.02, LNG)), positions(map.getMapScreenMarkers()));
        // The same way chosen again is ignored; walking is taken again.
        int toasts = ShadowToast.shownToastCount();
        chooseWay(v, R.id.iv_maplayer_jam);
        // No new toast means choosing the current way again changed nothing.
        assertEquals(toasts, ShadowToast.shownToastCount());
        chooseWay(v, R.id.iv_maplayer_nondriveway);
        assertEquals("切换为骑车模式", ShadowToast.getTextOfLatestToast());

        // The bike moves on: the next poll, 15 s on, shows its new point and speed (the way to it
        // is planned again at a poll or fix once 15 s of the phone's clock have passed).
        seedLoc(devId, LAT + 0.04, LNG, 20f, System.currentTimeMillis());
        int polls = receivedUnder("/app/dev/track/locs/latest/").size();
        // Idling one 15 s period brings exactly one more latest-location poll.
        idle(15000);
        waitUntil(() -> "20.0".equals(text(v, R.id.tv_bikeTrack_bikeSpeed)));
        assertEquals(polls + 1, receivedUnder("/app/dev/track/locs/latest/").size());
        assertEquals("20.0", text(v, R.id.tv_bikeTrack_bikeSpeed));
        // The bike marker moves to its new point; the phone marker stays at the last fix.
        assertEquals(positions(new LatLng(LAT - 0.02, LNG), new LatLng(LAT + 0.04, LNG)), positions(map.getMapScreenMarkers()));
    }

    @Test
    public void theWayWaitsForTheBikesLocationAndAFarBikeIsFollowedByCar() {
        int userId = seedUser();
        int devId = seedDevice(userId, "860000000000072", 4).get("devId").getAsInt();
        phoneAt(LAT, LNG, 0);
        BikeTrackFragment track = openTrack(loginToHome());
        View v = track.getView();
        // No reported location yet: nothing is planned and the way can't be switched.
        assertEquals(1, receivedUnder("/app/dev/track/locs/latest/").size());
        phoneAt(LAT, LNG, 3);
        idle(300);
        int toasts = ShadowToast.shownToastCount();
        chooseWay(v, R.id.iv_maplayer_jam);
        // Without a bike location the way menu does nothing, so no toast appears.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("", text(v, R.id.tv_bikeTrack_dis));
        assertEquals("", text(v, R.id.tv_bikeTrack_bikeSpeed));

        // The bike reports from 1° of latitude away: more than the longest walk, so it is driven.
        seedLoc(devId, LAT + 1, LNG, 30f, System.currentTimeMillis());
        // The point is seeded after the first poll, so the test waits one polling period for it to
        // be read.
        idle(15000);
        waitUntil(() -> "30.0".equals(text(v, R.id.tv_bikeTrack_bikeSpeed)));
        // A new fix triggers the route planning now that both ends are known.
        phoneAt(LAT, LNG, 3);
        waitUntil(() -> !text(v, R.id.tv_bikeTrack_dis).isEmpty());
        assertTrue(ShadowToast.showedToast("距离车辆位置过远，已自动切换为驾车模式"));
        // 1° × 111.195 = 111.2 km, further than the longest walk, so the screen switched to
        // driving by itself.
        assertEquals("111.2", text(v, R.id.tv_bikeTrack_dis));
        // 3 m/s × 3.6 = 10.8 km/h.
        assertEquals("10.8", text(v, R.id.tv_bikeTrack_mySpeed));
    }

    @Test
    public void withoutABoundDeviceTheScreenOffersToBindOne() {
        seedUser();
        openTrack(loginToHome());
        ConfirmDialog2 dialog = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no bound device the screen shows its dialog and sends no track request.
        assertTrue(receivedUnder("/app/dev/track/").isEmpty());
        // Confirming opens the device manager and dismisses the dialog.
        dialog.getConfirmButton().performClick();
        waitFor(DeviceManagerFragment.class);
        assertFalse(dialog.isShowing());
    }

    /** Taps Home's follow button, as the user does. */
    private BikeTrackFragment openTrack(HomeFragment home) {
        click(home.getView(), R.id.tv_home_bikeTrack);
        BikeTrackFragment track = waitFor(BikeTrackFragment.class);
        idle(500);
        return track;
    }

    /** Opens the way menu of the map controls and picks walking or driving. */
    private void chooseWay(View v, int itemId) {
        click(v, R.id.iv_bigTrace_naviType);
        // The way menu is a popup window, so it is found through the application shadow's latest
        // popup.
        PopupWindow ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ways.getContentView().findViewById(itemId).performClick();
        idle(300);
    }

    /** A fix of the phone's GPS, with its address, at the speed in m/s. */
    private void phoneAt(double lat, double lng, float speed) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted on every call, so a fix never arrives before the app is allowed
        // to receive it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("address", "上海市黄浦区人民大道");
        extras.putString("province", "上海市");
        extras.putString("city", "上海市");
        fix.setExtras(extras);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the simulated fix, so listeners registered for it
        // receive the fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * A set makes the marker comparison ignore order and duplicates.
     */
    private static Set<LatLng> positions(LatLng... points) {
        return new HashSet<>(List.of(points));
    }

    private static Set<LatLng> positions(List<Marker> markers) {
        Set<LatLng> found = new HashSet<>();
        for (Marker m : markers) {
            found.add(m.getPosition());
        }
        return found;
    }
}
