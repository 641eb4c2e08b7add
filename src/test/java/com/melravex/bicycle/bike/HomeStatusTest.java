/*
 * Drives the Home screen for a logged-in user against the seeded test server store and checks what
 * it shows for the bike. One test seeds a device with a battery level, three location points a
 * minute apart and a weather row, and places the phone in a city. It then waits for the device
 * panel, weather and flow task text, and reads the month curves through reflection. The other test
 * seeds a user with no device and checks that only the device list is asked for and the device
 * panel stays hidden. locatedIn feeds the phone a location fix, and points reads a curve's data.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.custom.motion.MotionCurve;
import com.melravex.bicycle.view.home.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** The bike's status on Home. */
public class HomeStatusTest extends BikeTestBase {

    @Test
    public void homeShowsTheBikesSummaryWeatherAndMonthCurve() throws Exception {
        int userId = seedUser();
        JsonObject dev = seedDevice(userId, "860000000000011", 4);
        // Set after seeding; it comes back below as "64%" on tv_home_power.
        dev.addProperty("power", 64);
        int devId = dev.get("devId").getAsInt();
        long now = System.currentTimeMillis();
        // 0.009 degrees of latitude, about 1 km, ridden in 2 minutes today.
        seedLoc(devId, 31.2000, 121.4000, 30, now - 180_000);
        seedLoc(devId, 31.2045, 121.4000, 30, now - 120_000);
        seedLoc(devId, 31.2090, 121.4000, 30, now - 60_000);
        JsonObject weather = new JsonObject();
        weather.addProperty("cityCode", "101020100");
        weather.addProperty("dayTemperature", "21");
        weather.addProperty("dayWeather", "晴");
        weather.addProperty("nightTemperature", "15");
        weather.addProperty("nightWeather", "多云");
        weather.addProperty("time", now);
        store().table("weather", "weatherId").insert(weather);
        // Placed before login so the fix is already there when Home starts.
        locatedIn("上海市");

        HomeFragment home = loginToHome();
        View v = home.getView();
        // The panel, the weather and the flow task arrive separately, so all three are awaited
        // together; "1%" shows the ride data has reached the flow task bar.
        waitUntil(() -> v.findViewById(R.id.ll_home_devStatus).getVisibility() == View.VISIBLE
                && !text(v, R.id.tv_home_weat).isEmpty() && "1%".equals(text(v, R.id.tv_home_flowTask_progress)));
        waitUntil(() -> {
            try {
                // Until the curve holds a list, points returns null and isEmpty throws; the catch
                // counts that as not ready yet.
                return !points(v.findViewById(R.id.home_dailyMileCurve)).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });

        // The summary is asked for with the device id appended to the path.
        assertTrue(receivedUnder("/app/dev/status/summery/").contains("/app/dev/status/summery/" + devId));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_home_devStatus).getVisibility());
        assertEquals("64%", text(v, R.id.tv_home_power));
        // 0.009 degrees of latitude is about 1 km, shown as "1.0" for both total and week.
        assertEquals("1.0", text(v, R.id.tv_home_totalMileage));
        assertEquals("1.0", text(v, R.id.tv_home_weekMileage));
        assertEquals("30.0", text(v, R.id.tv_home_weekUniformSpeed));
        // With one seeded user, the ranking is 1.
        assertEquals("1", text(v, R.id.tv_home_nationalRanking));
        // Total time reads "0.0" although the points span two minutes.
        assertEquals("0.0", text(v, R.id.tv_home_totalTime));
        assertEquals("21'C", text(v, R.id.tv_home_weat));
        assertEquals(activity.getString(R.string.lock), text(v, R.id.tv_home_lock));

        // The month curve has a slot for each day, today's holding the ride.
        List<Float> miles = points(v.findViewById(R.id.home_dailyMileCurve));
        // One slot per day of the current month, e.g. 30 slots in April.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), miles.size());
        // Slots are zero-based: on the 15th, today is index 14.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(1.0f, miles.get(today), 0.05f);
        assertEquals(30f, points(v.findViewById(R.id.home_dailyAvgSpeedCurve)).get(today), 0.5f);
        // The flow task bar: 1 km of the 100 km target.
        assertEquals("1%", text(v, R.id.tv_home_flowTask_progress));
        // 1 km of a 100 km target gives the "1%" above.
        assertEquals("100km", text(v, R.id.tv_home_flowTask_distance));
    }

    @Test
    public void withoutADeviceHomeHidesTheDevicePanel() {
        seedUser();
        HomeFragment home = loginToHome();
        View v = home.getView();
        waitUntil(() -> receivedUnder("/app/dev/").contains("/app/dev/mgr/list"));
        // The extra 500 ms gives any status request that would follow the list time to be sent
        // before the check that none was.
        idle(500);
        assertTrue(receivedUnder("/app/dev/").contains("/app/dev/mgr/list"));
        assertTrue(receivedUnder("/app/dev/status/").isEmpty());
        assertFalse(v.findViewById(R.id.ll_home_devStatus).getVisibility() == View.VISIBLE);
        assertFalse(v.findViewById(R.id.tv_home_btnLock).getVisibility() == View.VISIBLE);
        assertEquals("0.0", text(v, R.id.tv_home_totalMileage));
        // The flow task opens only with a device.
        click(v, R.id.pb_home_flowTask_progress);
        // The click must leave Home where it is rather than open the flow task.
        assertTrue(home.isVisible());
    }

    /** The phone's last fix, with the address its location service gives. */
    static void locatedIn(String city) {
        Context context = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so the app may read the simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        // The address is the city name followed by a district and street; province and city both
        // take the given name.
        extras.putString("address", city + "黄浦区人民大道");
        extras.putString("province", city);
        extras.putString("city", city);
        fix.setExtras(extras);
        // The shadow location manager passes the fix to whatever listens for it.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    @SuppressWarnings("unchecked")
    static List<Float> points(View curve) throws Exception {
        // Reads the private points list of MotionCurve; it is null until the curve has been given
        // data.
        Field f = MotionCurve.class.getDeclaredField("points");
        f.setAccessible(true);
        return (List<Float>) f.get(curve);
    }
}
