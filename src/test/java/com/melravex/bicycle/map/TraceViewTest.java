/*
 * Checks today's trace screen against three seeded points: the summary numbers, the drawn line and
 * markers, and the 15-second refresh that adds a fourth point as a separate piece joined to the
 * track. A second test opens the screen with no points and checks that only the phone's marker
 * shows and that sharing and full screen are refused.
 */
package com.melravex.bicycle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.home.TraceFragment;

import org.junit.Test;

import java.util.List;

/** Job: view today's trace of the bike, drawn on the map and refreshed while the day goes on. */
public class TraceViewTest extends MapTestBase {

    @Test
    public void todaysTraceIsSummedUpDrawnAndRefreshed() {
        long start = DateUtils.getTodayStartMillis() + 3600_000L;
        // Three points 1 km apart northwards (0.009° of latitude), a minute apart.
        addLoc(30.000, 120.0, 12f, start);
        addLoc(30.009, 120.0, 30f, start + 60_000);
        addLoc(30.018, 120.0, 18f, start + 120_000);

        TraceFragment trace = openTrace();

        // The expected summary follows from the points: 2 km in two minutes. Top speed is the
        // largest seeded speed, 30; the average is 2 km / (2/60 h) = 60 km/h; the pace is one
        // minute per km.
        assertEquals("2.0", text(trace, R.id.trace_share_downhill));
        assertEquals("00:02", text(trace, R.id.trace_share_time));
        assertEquals("30.0", text(trace, R.id.trace_share_topSpd));
        assertEquals("60.0", text(trace, R.id.trace_share_avgSpeed));
        assertEquals("1.0", text(trace, R.id.trace_share_pace));
        final AMap map = map(trace, R.id.map_trace_mapview);
        waitUntil("the track drawn", () -> map.getPolylines().size() == 1);
        List<Polyline> lines = map.getPolylines();
        assertEquals(1, lines.size());
        assertEquals(3, lines.get(0).getPoints().size());
        // Start, end and the current position; the my-location marker is gone.
        assertEquals(3, markers(map).size());
        // Marker 1 sits at the last point, the end of the track.
        assertEquals(new LatLng(30.018, 120.0), markers(map).get(1).getPosition());
        assertTrue(lastRequest("/app/dev/track/locs/").path.startsWith("/app/dev/track/locs/" + DEV_ID + "/"));

        // A new point arrives; the next poll 15 s later draws only the new piece, joined to the track.
        addLoc(30.027, 120.0, 20f, start + 180_000);
        // Just over one 15 s poll. The new piece has two points, the previous end and the new
        // point, and the distance grows to 3.0.
        idle(15_500);
        waitUntil("the new piece drawn", () -> map.getPolylines().size() == 2);
        lines = map.getPolylines();
        assertEquals(2, lines.get(1).getPoints().size());
        assertEquals(new LatLng(30.027, 120.0), markers(map).get(1).getPosition());
        assertEquals("3.0", text(trace, R.id.trace_share_downhill));
    }

    @Test
    public void withoutPointsTodayThereIsNothingToShareOrEnlarge() {
        TraceFragment trace = openTrace();
        // Waits for the locations request, then idles briefly so its empty answer is applied
        // before the labels are read.
        waitUntil("the summary asked", () -> paths().stream().anyMatch(p -> p.startsWith("/app/dev/track/locs/")));
        idle(200);
        assertEquals("0.0", text(trace, R.id.trace_share_downhill));
        assertEquals("00:00", text(trace, R.id.trace_share_time));
        // Only the phone's own position is on the map.
        AMap map = map(trace, R.id.map_trace_mapview);
        assertEquals(0, map.getPolylines().size());
        assertEquals(1, markers(map).size());
        assertEquals(new LatLng(MY_LAT, MY_LNG), markers(map).get(0).getPosition());
        view(trace, R.id.iv_map_share).performClick();
        assertEquals("您还没有加载轨迹，无法分享。", toast());
        view(trace, R.id.iv_trace_btnZoom).performClick();
        assertEquals("您还没有加载轨迹，无法查看。", toast());
    }
}
