/*
 * Drives the ride time screen opened from Home and checks both what it computes from the phone's
 * fixes and what it draws from the device's track. phoneFix sends a speed sample, and the screen
 * turns all samples so far into an average speed in km/h, a distance over the time since opening,
 * and a ring ratio against the top speed. rideOn advances the looper clock past a poll and waits
 * until the request has gone out and its answer has been handled. Points seeded in the store then
 * show up as polylines and start and current markers. The setup aligns the clocks and turns GPS on
 * before each test.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.custom.motion.MotionCircle;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;
import com.melravex.bicycle.view.person.ridetime.RideTimeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Ride time from Home (骑行时间). The phone's fixes give the speeds, and with the time since
 * the screen opened, the distance; the device's points, polled every 15 s from the last one's time,
 * are drawn as the track. The screen reads the wall clock: its package is instrumented so that this
 * clock is the looper's, and idle() moves the ride on.
 */
@Config(instrumentedPackages = "com.melravex.bicycle.view.person.ridetime")
public class RideTimeTest extends BikeTestBase {
    /**
     * Polls go to LOCS + devId + "/" + start second + "/", as the assertions below build them.
     */
    private static final String LOCS = "/app/dev/track/locs/";

    @Before
    public void phoneCanLocate() {
        // The wall clock of the instrumented screen starts at the real time, as the server's does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is the provider that phoneFix sends its fixes on.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void aRideShowsSpeedsDistanceTimeAndTheDevicesTrack() throws Exception {
        int devId = seedDevice(seedUser(), "860000000000081", 4).get("devId").getAsInt();
        RideTimeFragment ride = openRideTime(loginToHome());
        // The ride's clock origin; the later idles are measured from it so that elapsed time lands
        // on whole minutes.
        long opened = now();
        View v = ride.getView();
        AMap map = map(v);
        // The first poll asks for today's points; there are none yet.
        String today = LOCS + devId + "/" + DateUtils.getTodayStartMillis() / 1000 + "/";
        // Opening the screen sends exactly one poll.
        assertEquals(1, receivedUnder(LOCS).size());
        assertTrue(receivedUnder(LOCS).get(0).startsWith(today));
        assertTrue(map.getPolylines().isEmpty());

        // Setting off at 5 m/s: 18 km/h.
        phoneFix(5f);
        // 5 m/s × 3.6 = 18.0 km/h.
        assertEquals("18.0", text(v, R.id.tv_rideTime_speed));
        // No time has passed since opening, so the distance is still 0.0.
        assertEquals("0.0", text(v, R.id.tv_rideTime_mileage));
        assertEquals("00:00", text(v, R.id.tv_rideTime_time));
        // The only sample is also the top speed: 18 / 18 = 1.
        assertEquals(1f, ring(v), 0f);

        // The device reports two points; the next poll draws them.
        long t = second(now());
        LatLng a = new LatLng(31.2000, 121.4000), b = new LatLng(31.2010, 121.4000);
        seedLoc(devId, a.latitude, a.longitude, 18, t + 5000);
        seedLoc(devId, b.latitude, b.longitude, 18, t + 10000);
        rideOn(15000);
        waitUntil(() -> map.getPolylines().size() == 1);
        assertEquals(1, map.getPolylines().size());
        // The first polyline holds the points in time order.
        assertEquals(Arrays.asList(a, b), map.getPolylines().get(0).getPoints());
        List<Marker> markers = map.getMapScreenMarkers();
        // The first marker is the start and the second the current position, here the last point.
        assertEquals(2, markers.size());
        assertEquals(a, markers.get(0).getPosition());
        assertEquals(b, markers.get(1).getPosition());

        // Half an hour on, at 10 m/s (36 km/h): the average of the two samples, 27 km/h for 30 min.
        LatLng c = new LatLng(31.2100, 121.4000), d = new LatLng(31.2200, 121.4000);
        seedLoc(devId, c.latitude, c.longitude, 36, t + 1_790_000);
        seedLoc(devId, d.latitude, d.longitude, 36, t + 1_795_000);
        // By now about 15.3 s have passed since opening; 15.3 s + 1780 s is still under 30 min, so
        // the next idle is positive and brings the clock to exactly 30:00.
        rideOn(30 * 60_000 - 20000);
        idle(opened + 30 * 60_000 - now());
        phoneFix(10f);
        // (18 + 36) / 2 = 27 km/h; 27 km/h over 0.5 h gives 13.5 km.
        assertEquals("27.0", text(v, R.id.tv_rideTime_speed));
        assertEquals("13.5", text(v, R.id.tv_rideTime_mileage));
        assertEquals("00:30", text(v, R.id.tv_rideTime_time));
        // 36 km/h is the new top, so the ring is 36 / 36 = 1.
        assertEquals(1f, ring(v), 0f);
        // The next points are joined to the last one drawn; the current marker moves on.
        rideOn(15000);
        waitUntil(() -> map.getPolylines().size() == 2);
        assertEquals(2, map.getPolylines().size());
        // The new line starts at b, the last point already drawn, so the track stays joined.
        assertEquals(Arrays.asList(b, c, d), map.getPolylines().get(1).getPoints());
        assertEquals(2, map.getMapScreenMarkers().size());
        // Only the current marker moves; the start marker stays, so there are still two.
        assertEquals(d, map.getMapScreenMarkers().get(1).getPosition());

        // Stopped at 40 min: the sample of 0 lowers the average to 18 km/h, so 12 km; the ring falls
        // to 0 of the top 36.
        idle(opened + 40 * 60_000 - now());
        phoneFix(0f);
        // (18 + 36 + 0) / 3 = 18 km/h, and 18 km/h over 40/60 h = 12 km.
        assertEquals("18.0", text(v, R.id.tv_rideTime_speed));
        assertEquals("12.0", text(v, R.id.tv_rideTime_mileage));
        assertEquals("00:40", text(v, R.id.tv_rideTime_time));
        assertEquals(0f, ring(v), 0f);

        // Ending the ride goes back to Home and stops the polling.
        click(v, R.id.tv_rideTime_exit);
        waitFor(HomeFragment.class);
        int polls = receivedUnder(LOCS).size();
        // 30 s is two poll intervals; no request in that time shows the polling stopped.
        idle(30000);
        assertEquals(polls, receivedUnder(LOCS).size());
    }

    @Test
    public void thePollTakesTodayFromTheLastPointAndDrawsOnlyNews() throws Exception {
        int devId = seedDevice(seedUser(), "860000000000082", 4).get("devId").getAsInt();
        // Taken before the screen opens, so later points are stamped after the first window
        // begins.
        long t = second(now());
        // Yesterday's point is outside the first poll's window.
        seedLoc(devId, 31.1000, 121.3000, 10, DateUtils.getTodayStartMillis() - 60_000);
        RideTimeFragment ride = openRideTime(loginToHome());
        AMap map = map(ride.getView());
        // With only yesterday's point, nothing is drawn.
        assertTrue(map.getPolylines().isEmpty());
        assertTrue(map.getMapScreenMarkers().isEmpty());
        // An empty answer keeps the polling going.
        rideOn(15000);
        // One poll on opening and one after 15 s.
        assertEquals(2, receivedUnder(LOCS).size());

        // One point: the start, a line of that point, and the current marker on it.
        LatLng p = new LatLng(31.2000, 121.4000);
        seedLoc(devId, p.latitude, p.longitude, 10, t + 20000);
        rideOn(15000);
        waitUntil(() -> map.getPolylines().size() == 1);
        assertEquals(1, map.getPolylines().size());
        // A single point still makes a one-point polyline, with both markers on it.
        assertEquals(Arrays.asList(p), map.getPolylines().get(0).getPoints());
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(p, map.getMapScreenMarkers().get(0).getPosition());
        assertEquals(p, map.getMapScreenMarkers().get(1).getPosition());

        // The device stands: a single report at the same place draws nothing, and the window keeps
        // starting at the last point drawn.
        seedLoc(devId, p.latitude, p.longitude, 0, t + 40000);
        rideOn(15000);
        rideOn(15000);
        assertEquals(1, map.getPolylines().size());
        List<String> polls = receivedUnder(LOCS);
        // The last window still starts at the first point's second, (t + 20000) / 1000, not at the
        // standing report's time.
        assertTrue(polls.get(polls.size() - 1).startsWith(LOCS + devId + "/" + (t + 20000) / 1000 + "/"));
    }

    @Test
    public void withoutADeviceTheScreenAsksToBindOneAndDoesNotPoll() {
        seedUser();
        HomeFragment home = loginToHome();
        home.getView().findViewById(R.id.tv_home_ridetime).performClick();
        waitFor(RideTimeFragment.class);
        // The latest dialog Robolectric saw shown is the prompt to bind a device.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("您还没有绑定设备，去绑定一个吧！", text(dialog.getWindow().getDecorView(), R.id.cv_dialog_message));
        // A full poll interval passes with no request sent.
        idle(15000);
        assertTrue(receivedUnder(LOCS).isEmpty());
        // Confirming the prompt opens the device manager.
        dialog.findViewById(R.id.cv_dialog_confirm).performClick();
        waitFor(DeviceManagerFragment.class);
    }

    private RideTimeFragment openRideTime(HomeFragment home) {
        home.getView().findViewById(R.id.tv_home_ridetime).performClick();
        RideTimeFragment ride = waitFor(RideTimeFragment.class);
        // Runs what the looper has due now, so the first poll has gone out before the caller
        // counts polls.
        idle(0);
        return ride;
    }

    /** Lets the time pass (15 s at least, the poll's interval), and the last poll's answer arrive. */
    private void rideOn(long millis) {
        // The count taken before idling lets the wait spot the new poll; with less than one
        // interval no poll goes out and the condition never holds.
        int polls = receivedUnder(LOCS).size();
        idle(millis);
        waitUntil(() -> receivedUnder(LOCS).size() > polls);
        // A further 300 ms for the answer to be drawn.
        idle(300);
    }

    /** A fix of the phone's location service at the given speed. */
    private void phoneFix(float metresPerSecond) {
        // The position is fixed; only the speed and the time stamp matter to the screen.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setSpeed(metresPerSecond);
        // Stamped with the screen's clock rather than the real one.
        fix.setTime(now());
        shadowOf(locationManager()).simulateLocation(fix);
        idle(0);
    }

    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static AMap map(View root) {
        return ((MapView) root.findViewById(R.id.mv_rideTime_mapView)).getMap();
    }

    /** The share of the top speed that the speed ring shows. */
    private static float ring(View root) throws Exception {
        // Reads the private ratio float of MotionCircle.
        Field ratio = MotionCircle.class.getDeclaredField("ratio");
        ratio.setAccessible(true);
        return ratio.getFloat(root.findViewById(R.id.mc_rideTime_motionCircle));
    }

    /** The screen's wall clock (the instrumented System.currentTimeMillis() is the looper's uptime). */
    private static long now() {
        // Uptime is used because in the instrumented package it serves as the wall clock.
        return SystemClock.uptimeMillis();
    }

    private static long second(long millis) {
        // Integer division drops the milliseconds, e.g. 12 345 becomes 12 000.
        return millis / 1000 * 1000;
    }
}
