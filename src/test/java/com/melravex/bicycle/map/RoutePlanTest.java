/*
 * Exercises the bike route planner opened through openPlanner. Points go at the map's centre,
 * either after drags or after a place search. Each test then checks the drawn legs, the markers,
 * the distance label and the toasts for refused actions; when a route is saved, it also checks the
 * route row the backend stores. Saving goes through a confirm dialog whose publish button uploads
 * the route, and waitUntil polls the looper until the success toast shows.
 */
package com.melravex.bicycle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.view.bikeroute.NaviBikeFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job: plan a route (start, via, end at the map's centre or a place found by the search; ridden plans) and save it with a name and the map's picture. */
public class RoutePlanTest extends MapTestBase {
    @After
    public void forgetPlaces() {
        // Called with no places, so later tests that search without installing places, such as the
        // one expecting no result, find nothing.
        Place.setPlaces();
    }

    /**
     * Fills the caller's three-slot array with start, via and end. The start is the centre before
     * any drag, the via follows a 300 pixel downward drag and the end a 300 pixel sideways drag,
     * so the centre differs each time.
     */
    protected void planThreePoints(LatLng[] picked) {
        picked[0] = centre();
        view(planner, R.id.navigate_bike_start).performClick();
        picked[1] = placeAfterDrag(0, 300, R.id.navigate_bike_center);
        picked[2] = placeAfterDrag(300, 0, R.id.navigate_bike_end);
    }

    @Test
    public void planStartViaEndAndSave() {
        openPlanner();
        // The planner opens centred on the GPS fix that loginWithDevice seeded.
        assertEquals(new LatLng(MY_LAT, MY_LNG), centre());
        LatLng[] picked = new LatLng[3];
        planThreePoints(picked);

        // Two ridden legs drawn, the markers of the three points, the total length shown.
        assertEquals(2, map.getPolylines().size());
        assertEquals(3, markers(map).size());
        // The expected length sums the straight-line distances of the two legs: start to via, then
        // via to end.
        float metres = AMapUtils.calculateLineDistance(picked[0], picked[1])
                + AMapUtils.calculateLineDistance(picked[1], picked[2]);
        // The drags must put the points more than a kilometre apart in total at this zoom, so the
        // kilometre checks below compare a value well above zero.
        assertTrue(metres > 1000);
        assertEquals(DistanceFormatter.formatDistance(metres / 1000), text(planner, R.id.navi_bike_line_distance));

        view(planner, R.id.rl_navigate_bike_save).performClick();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog already shows a picture of the map before any name is typed.
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.iv_lineConfirm_img)).getDrawable());
        // Publishing with an empty name is refused with a toast.
        dialog.findViewById(R.id.tv_lineConfirm_publish).performClick();
        assertEquals("什么都没有输入呢", toast());
        ((EditText) dialog.findViewById(R.id.et_lineConfirm_input)).setText("湖边小路");
        dialog.findViewById(R.id.tv_lineConfirm_publish).performClick();
        // Polls the main looper until the success toast appears, up to the base class's
        // eight-second limit.
        waitUntil("the route saved", () -> planner.getString(R.string.upload_success).equals(toast()));
        // Reads back the route row that the upload created.
        JsonObject route = server.store().table("route", "routeId").first(r -> true);
        assertEquals("湖边小路", route.get("routeName").getAsString());
        // Mileage is stored in kilometres and compared with roundToOneDecimal of the expected
        // length, within 0.001.
        assertEquals(DistanceFormatter.roundToOneDecimal(metres / 1000), route.get("mileage").getAsDouble(), 0.001);
        JsonArray points = route.getAsJsonArray("points");
        assertEquals(3, points.size());
        // Points keep the order start, via, end: the third has the end's latitude and sequence
        // number 2, so sequence numbers count from zero.
        assertEquals(picked[2].latitude, points.get(2).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        assertEquals(2, points.get(2).getAsJsonObject().get("seq").getAsInt());
        // The imageUrl names a file the backend stored from the upload, with a JPEG content type.
        assertEquals("image/jpeg", server.store().file(route.get("imageUrl").getAsString()).contentType);
        // Saved: the planner starts afresh.
        assertEquals(0, map.getPolylines().size());
        assertEquals(DistanceFormatter.formatDistance(0), text(planner, R.id.navi_bike_line_distance));
    }

    /** A via point added after the end goes between them, and the saved route is as long as start, via and end ridden in turn. */
    @Test
    public void viaPointAddedAfterTheEnd() {
        openPlanner();
        LatLng start = centre();
        view(planner, R.id.navigate_bike_start).performClick();
        // Here the end is placed before the via point.
        LatLng end = placeAfterDrag(0, 300, R.id.navigate_bike_end);
        LatLng via = placeAfterDrag(300, 0, R.id.navigate_bike_center);
        // The expected length follows the riding order start, via, end rather than the order of
        // placing, so it checks that the via point was put between them.
        float metres = AMapUtils.calculateLineDistance(start, via) + AMapUtils.calculateLineDistance(via, end);
        assertEquals(DistanceFormatter.formatDistance(metres / 1000), text(planner, R.id.navi_bike_line_distance));

        view(planner, R.id.rl_navigate_bike_save).performClick();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_lineConfirm_input)).setText("绕湖一圈");
        dialog.findViewById(R.id.tv_lineConfirm_publish).performClick();
        waitUntil("the route saved", () -> planner.getString(R.string.upload_success).equals(toast()));
        JsonObject route = server.store().table("route", "routeId").first(r -> true);
        assertEquals(DistanceFormatter.roundToOneDecimal(metres / 1000), route.get("mileage").getAsDouble(), 0.001);
        // The stored second point is the via point, which confirms its place in the saved order.
        assertEquals(via.latitude, route.getAsJsonArray("points").get(1).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointRulesAndClearing() {
        openPlanner();
        assertShown(planner.getView(), "返回", "新建路线", "我的位置", "放大", "缩小", "起点", "途经点", "终点", "保存", "开始导航", "轨迹");
        assertCentreClear(view(planner, R.id.navigate_bike_gaodemap));
        // With no points yet, save, end and start-navigation are each refused with their own
        // toast.
        view(planner, R.id.rl_navigate_bike_save).performClick();
        assertEquals("请先规划好路线再保存", toast());
        view(planner, R.id.navigate_bike_end).performClick();
        assertEquals("您还没有选择起点，请先选择起点", toast());
        view(planner, R.id.rl_navigate_bike_startnavi).performClick();
        assertEquals("请设置起点!", toast());

        view(planner, R.id.navigate_bike_start).performClick();
        // A second start tap without clearing first is refused.
        view(planner, R.id.navigate_bike_start).performClick();
        assertEquals("您已选择起点，请清除后在再重新选择", toast());
        // An end tapped at the same centre as the start is refused as too close to the previous
        // point.
        view(planner, R.id.navigate_bike_end).performClick();
        assertEquals("与上一点距离过短，请重新选择 ", toast());
        // Navigation still asks for an end, because the refused end was never placed.
        view(planner, R.id.rl_navigate_bike_startnavi).performClick();
        assertEquals("请设置终点!", toast());

        // No place holds the keyword (none are handed to the search).
        EditText search = (EditText) view(planner, R.id.navi_bike_input);
        search.setText("断桥");
        // The search is triggered through the keyboard's search action, not a button.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle(0);
        assertEquals("未搜到结果", toast());

        // After a 300 pixel drag the end is accepted, and one leg is drawn from the start.
        drag(view(planner, R.id.navigate_bike_gaodemap), 0, 300);
        view(planner, R.id.navigate_bike_end).performClick();
        idle(0);
        assertEquals(1, map.getPolylines().size());
        view(planner, R.id.rl_navigate_bike_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the back dialog clears every leg and marker and recentres the map on the GPS
        // fix; the planner stays open, so a new start can be placed at once.
        dialog.findViewById(R.id.cv_dialog_confirm).performClick();
        assertEquals(0, map.getPolylines().size());
        assertEquals(0, markers(map).size());
        assertEquals(new LatLng(MY_LAT, MY_LNG), centre());
        view(planner, R.id.navigate_bike_start).performClick();
        assertEquals(1, markers(map).size());
    }

    @Test
    public void planToAPlaceFoundBySearch() {
        // The tower's coordinates serve both as the search result's position and as the expected
        // end of the leg.
        LatLng tower = new LatLng(30.2312, 120.1487);
        // Two places are installed, but only one contains the keyword, so the tip list has a
        // single row.
        Place.setPlaces(new Place("雷峰塔", new LatLonPoint(tower.latitude, tower.longitude), "杭州市", "西湖区"),
                new Place("灵隐寺", new LatLonPoint(30.2408, 120.1016), "杭州市", "西湖区"));
        openPlanner();
        // The start goes at the GPS fix, before the search moves the map.
        view(planner, R.id.navigate_bike_start).performClick();
        EditText search = (EditText) view(planner, R.id.navi_bike_input);
        search.setText("雷峰");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle(0);

        ListView tips = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, tips.getAdapter().getCount());
        View tip = tips.getAdapter().getView(0, null, tips);
        assertEquals("雷峰塔", ((TextView) tip.findViewById(R.id.tv_tip_name)).getText().toString());
        // The district line joins the place's city and district with no separator.
        assertEquals("杭州市西湖区", ((TextView) tip.findViewById(R.id.tv_tip_district)).getText().toString());
        tips.performItemClick(tip, 0, 0);
        // Tapping the tip moves the map's centre exactly onto the place, and the end button then
        // puts the end there.
        assertEquals(tower, centre());
        view(planner, R.id.navigate_bike_end).performClick();
        idle(0);

        assertEquals(1, map.getPolylines().size());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The drawn leg runs from the start at the GPS fix to the tower.
        assertEquals(new LatLng(MY_LAT, MY_LNG), line.get(0));
        assertEquals(tower, line.get(line.size() - 1));
    }
}
