/*
 * Tests the older map screens against the fake server. Rows for devices, locations and navigation
 * lines are seeded into its store, and a device-list reply is fed straight to the app's device
 * manager. The trace, line list, line detail and line planner activities are then started, and the
 * test checks their labels, the map camera, recorded request paths, saved rows and result intents.
 * Line rows use the short field names that the line screens read: wz, cs, sffb, jl, ksdd, sj and
 * zb, whose points carry wd and jd. Several tests move the map camera themselves before tapping a
 * button.
 */
package com.melravex.bicycle.older.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.navi.NaviEntity;
import com.melravex.bicycle.model.ApplicationData;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The older map screens: the bike's trace of a day, the navigation lines of a city, planning and
 * saving a line, and a line's details.
 */
public class MapScreensTest extends OlderPersonalTestBase {

    /**
     * Returns the devId that the store generates, so tests can tie locations and request paths to
     * this bike.
     */
    private int seedDevice(int owner, String imei) {
        JsonObject device = new JsonObject();
        device.addProperty("imei", imei);
        device.addProperty("name", "小蓝");
        device.addProperty("userId", owner);
        return server.store().table("device", "devId").insert(device);
    }

    /**
     * time is in epoch milliseconds. The trace test sets it relative to now so the points fall on
     * today.
     */
    private void seedLoc(int devId, double lat, double lng, double speed, long time) {
        JsonObject loc = new JsonObject();
        loc.addProperty("devId", devId);
        loc.addProperty("lat", lat);
        loc.addProperty("lng", lng);
        loc.addProperty("speed", speed);
        loc.addProperty("time", time);
        server.store().table("loc", "locId").insert(loc);
    }

    /** The device list the app was given, as its device list reply brings it. */
    private void appHasDevice(int devId, String imei) {
        // Builds the envelope the device-list reply carries (success, errorCode, and result as an
        // array) and hands its text to the device manager as if the server had sent it.
        JsonObject shown = new JsonObject();
        shown.addProperty("devId", devId);
        shown.addProperty("imei", imei);
        shown.addProperty("name", "小蓝");
        JsonArray list = new JsonArray();
        list.add(shown);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("errorCode", "");
        reply.add("result", list);
        activity.getDeviceManager().onDevicesLoaded(reply.toString());
        // Runs the work that loading posted, so the next screen started already sees the device.
        idle(0);
    }

    @Test
    public void theTraceShowsTodaysTrackOfTheChosenBike() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int bike = seedDevice(me, "860001");
        long now = System.currentTimeMillis();
        // The points are 0.01° of latitude apart, about 1.11 km each. Two steps of that make about
        // 2.22 km, shown as 2.2km. The speeds 10, 20 and 30 give an average of 20.0 and a top
        // speed of 30.0.
        seedLoc(bike, 22.5400, 114.0500, 10, now - 3000);
        seedLoc(bike, 22.5500, 114.0500, 20, now - 2000);
        seedLoc(bike, 22.5600, 114.0500, 30, now - 1000);
        loginAs("13800000001");
        appHasDevice(bike, "860001");

        Activity trace = start("friend.MyTraceActivity", null);
        // The label reads 里程:0km until the track reply arrives, so its change is the signal that
        // loading has finished.
        waitUntil("the track", () -> !"里程:0km".equals(text(trace, R.id.my_trace_mileage)));
        assertEquals("里程:2.2km", text(trace, R.id.my_trace_mileage));
        assertEquals("均速:20.0", text(trace, R.id.my_trace_average_speed));
        assertEquals("极速:30.0", text(trace, R.id.my_trace_fastest_speed));
        // The track path ends with the devId and today's ISO date, as LocalDate.toString writes it
        // (yyyy-MM-dd).
        assertFalse(received("/app/dev/track/findTrack/" + bike + "/" + java.time.LocalDate.now()).isEmpty());

        // The toggle shows the bike, then the whole track.
        click(trace, R.id.mytrace_toggle_button_image);
        // After one tap the toggle label reads 车辆 and the camera zooms in to 18 on the bike.
        assertEquals("车辆", text(trace, R.id.mytrace_toggle_button_text));
        assertEquals(18f, ((MapView) trace.findViewById(R.id.my_trace_gaodemap)).getMap().getCameraPosition().zoom, 0.01);
    }

    @Test
    public void aRoutePictureIsTakenForTheNewActivityForm_aDayWithoutTrackSaysSo() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int bike = seedDevice(me, "860001");
        loginAs("13800000001");
        appHasDevice(bike, "860001");
        Bundle extras = new Bundle();
        // The extra key is spelled "shotcut" as the screen reads it. It shows the picture button
        // for the new-activity form.
        extras.putBoolean("shotcut", true);
        Activity trace = start("friend.MyTraceActivity", extras);
        // No location rows are seeded, so the day has no track and the screen says so in a toast.
        waitUntil("no track", () -> "当天没有轨迹".equals(lastToast()));

        click(trace, R.id.my_trace_shotcut);
        waitUntil("the picture", trace::isFinishing);
        Intent result = shadowOf(trace).getResultIntent();
        // The result carries type 7 and the path of the picture file it wrote. The test checks the
        // file exists, not what it shows.
        assertEquals(7, result.getIntExtra("type", 0));
        assertTrue(new File(result.getStringExtra("filePath")).isFile());
    }

    /**
     * A shared value of 0 makes the line listed and 1 keeps it out of the list, as the list test
     * shows. Every line gets the same start name and the same two points.
     */
    private int seedLine(int userId, String words, String city, int shared, int metres) {
        JsonObject line = new JsonObject();
        line.addProperty("userId", userId);
        line.addProperty("wz", words);
        line.addProperty("cs", city);
        line.addProperty("sffb", shared);
        line.addProperty("jl", metres);
        line.addProperty("ksdd", "深圳湾公园");
        line.addProperty("sj", System.currentTimeMillis());
        JsonArray points = new JsonArray();
        for (double[] p : new double[][] {{22.52, 113.94}, {22.53, 113.96}}) {
            JsonObject point = new JsonObject();
            point.addProperty("wd", p[0]);
            point.addProperty("jd", p[1]);
            points.add(point);
        }
        line.add("zb", points);
        return server.store().table("naviline", "id").insert(line);
    }

    @Test
    public void theCitysLinesListAndOpenTheirDetails() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int line = seedLine(me, "滨海骑行", "深圳", 0, 12300);
        seedLine(me, "私人路线", "深圳", 1, 5000);
        seedLine(me, "广州路线", "广州", 0, 5000);
        loginAs("13800000001");
        // The line list uses this address for its title and as the city to query.
        ApplicationData.instance.setAddress("深圳");

        Activity lines = start("line.FindNaviLineActivity", null);
        assertEquals("深圳", text(lines, R.id.activity_my_road_book_title));
        ListView list = refreshList(lines, R.id.pull_refresh_listview);
        waitUntil("the lines", () -> rowWith(list, R.id.o11_line_title, "滨海骑行") != null);
        // Only one of the three lines is both shared and in 深圳. The footer row is subtracted from
        // the adapter count.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // 12300 metres is shown as 12.3km, with one decimal.
        assertEquals("12.3km", text(rowWith(list, R.id.o11_line_title, "滨海骑行"), R.id.o11_line_distance));

        clickItem(list, 0);
        // The list only starts the detail screen, so the test starts it itself with the same
        // extras, carrying the line's id as "bookId".
        Intent open = shadowOf(lines).getNextStartedActivity();
        assertEquals(line, open.getIntExtra("bookId", 0));
        Activity detail = start("line.LineDetailActivity", open.getExtras());
        waitUntil("the line", () -> "滨海骑行".equals(text(detail, R.id.o11_lineDetail_name)));
        assertEquals("起点：深圳湾公园", text(detail, R.id.o11_lineDetail_start));
        assertEquals("全程：12.3km", text(detail, R.id.o11_lineDetail_distance));
    }

    /**
     * Zoom 15 is fixed. Only the centre matters, because the planner's start and end buttons are
     * tapped after the camera is placed.
     */
    private void centreAt(MapView map, double lat, double lng) {
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
    }

    @Test
    public void aPlannedLineIsSavedAndHandedBack() {
        seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        Bundle extras = new Bundle();
        extras.putBoolean("create", true);
        // The rider's location is set before the planner starts, so 我的位置 has a point to return to.
        locatedAt(22.50, 113.90, "深圳", "深圳市南山区");
        Activity planner = start("line.NaviLineActivity", extras);
        MapView map = (MapView) planner.findViewById(R.id.navigate_bike_gaodemap);

        // 我的位置 brings the map back to the rider.
        centreAt(map, 22.52, 113.94);
        click(planner, R.id.navi_bike_myloaction);
        // The button moves the camera back from the point the test set to the located point.
        assertEquals(22.50, map.getMap().getCameraPosition().target.latitude, 1e-6);
        assertEquals(113.90, map.getMap().getCameraPosition().target.longitude, 1e-6);
        centreAt(map, 22.52, 113.94);
        click(planner, R.id.navigate_bike_start);
        // Lets the start point settle before the camera moves again for the end.
        idle(100);
        centreAt(map, 22.53, 113.96);
        click(planner, R.id.navigate_bike_end);
        // The distance label stays empty or reads 0.0 until the planned route arrives.
        waitUntil("the planned line", () -> !text(planner, R.id.navi_bike_line_distance).isEmpty()
                && !"0.0".equals(text(planner, R.id.navi_bike_line_distance)));

        click(planner, R.id.rl_navigate_bike_save);
        typeInDialog("周末路线");
        tapInDialog("确定");
        waitUntil("saved", planner::isFinishing);
        // The store is empty in this test, so the first saved line gets id 1.
        JsonObject saved = server.store().table("naviline", "id").get(1);
        assertEquals("周末路线", saved.get("wz").getAsString());
        // A line saved here is stored with sffb 0. Its two points are the start and end, and its
        // tp names a picture uploaded to the store.
        assertEquals(0, saved.get("sffb").getAsInt());
        assertEquals(2, saved.getAsJsonArray("zb").size());
        assertNotNull(server.store().file(saved.get("tp").getAsString()));
        // The saved line is handed back in the result as a NaviEntity, carrying the id the server
        // gave it.
        NaviEntity back = (NaviEntity) shadowOf(planner).getResultIntent().getSerializableExtra("entity");
        assertEquals(1, back.getId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingNeedsAnEnd_clearingEmptiesTheRoute() {
        seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        Activity planner = start("line.NaviLineActivity", null);
        assertShown(planner.getWindow().getDecorView(), "返回", "路书", "保存", "开始导航");
        assertCentreClear(planner.findViewById(R.id.navigate_bike_gaodemap), planner.findViewById(R.id.ll_navi_bike_center_point));
        Set<Integer> colours = new HashSet<>();
        // One centre pixel is sampled from each of the five icons. Five distinct colours mean no
        // two icons draw alike.
        for (int id : new int[] {R.id.navigate_bike_start, R.id.navigate_bike_center, R.id.navigate_bike_end, R.id.navi_bike_zoomin, R.id.navi_bike_zoomout}) {
            Bitmap image = ((BitmapDrawable) ((ImageView) planner.findViewById(id)).getDrawable()).getBitmap();
            colours.add(image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        }
        assertEquals(5, colours.size());
        // With no end point chosen, both saving and starting navigation are refused with the same
        // toast.
        click(planner, R.id.rl_navigate_bike_save);
        assertEquals("请选择终点", lastToast());
        click(planner, R.id.rl_navigate_bike_startnavi);
        assertEquals("请选择终点", lastToast());
        click(planner, R.id.navigate_bike_start);
        idle(100);
        // Leaving and confirming after only a start point sends no save request and leaves no row
        // in the store.
        click(planner, R.id.rl_navigate_bike_back);
        tapInDialog("确定");
        assertTrue(received("/app/route/saveNaviLine").isEmpty());
        assertNull(server.store().table("naviline", "id").get(1));
    }
}
