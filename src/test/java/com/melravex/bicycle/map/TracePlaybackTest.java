/*
 * Tests the trace screen's playback and its full-screen activity over a three-point ride seeded by
 * openRide. Playback moves the map's third marker from point to point and updates its title, its
 * snippet, the camera and the time label. Play, pause and dragging the time label control it. The
 * full-screen test builds the activity from the intent the trace screen asked for, pauses the
 * first activity's controller while it is shown, and hands the result back afterwards so the trace
 * screen picks up a point added meanwhile.
 */
package com.melravex.bicycle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.home.TraceFragment;
import com.melravex.bicycle.view.map.trace.bigTrace.BigTraceAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Job: play a trace back (play, pause, seek; the marker moves, speed and time shown) and see it full screen. */
public class TracePlaybackTest extends MapTestBase {
    /**
     * Time of the first seeded point, one hour after today's start. openRide sets it, and the
     * tests use it to build the expected times.
     */
    private long start;

    private TraceFragment openRide() {
        start = DateUtils.getTodayStartMillis() + 3600_000L;
        // Three points about 1 km apart northwards, a minute apart, with speeds 12, 30 and 18.
        addLoc(30.000, 120.0, 12f, start);
        addLoc(30.009, 120.0, 30f, start + 60_000);
        addLoc(30.018, 120.0, 18f, start + 120_000);
        TraceFragment trace = openTrace();
        AMap map = map(trace, R.id.map_trace_mapview);
        waitUntil("the track drawn", () -> map.getPolylines().size() == 1);
        return trace;
    }

    private static String hhmm(long millis) {
        return DateUtils.formatMillis("HH:mm", millis);
    }

    @Test
    public void playPauseAndSeek() {
        TraceFragment trace = openRide();
        AMap map = map(trace, R.id.map_trace_mapview);
        // The third marker is the one playback moves; it starts at the first point, with the start
        // time shown.
        Marker now = markers(map).get(2);
        assertEquals(new LatLng(30.000, 120.0), now.getPosition());
        assertEquals(hhmm(start), text(trace, R.id.tv_trace_time));

        View play = view(trace, R.id.iv_trace_play);
        play.performClick();
        assertTrue(play.isSelected());
        // One second of play steps one point on. The marker, its info window and the camera go to
        // the second point, which shows its speed of 30 and the time start + 60 s.
        idle(1000);
        assertEquals(new LatLng(30.009, 120.0), now.getPosition());
        assertEquals("速度：30.0", now.getTitle());
        assertEquals("时间：" + hhmm(start + 60_000), now.getSnippet());
        assertTrue(now.isInfoWindowShown());
        assertEquals(new LatLng(30.009, 120.0), map.getCameraPosition().target);
        assertEquals(hhmm(start + 60_000), text(trace, R.id.tv_trace_time));

        play.performClick();
        assertFalse(play.isSelected());
        // While paused, three seconds pass with no move.
        idle(3000);
        assertEquals(new LatLng(30.009, 120.0), now.getPosition());

        // Playing on reaches the last point and stops there.
        play.performClick();
        // Three seconds reach the third point; play then ends by itself, clearing the selected
        // state.
        idle(3000);
        assertEquals(new LatLng(30.018, 120.0), now.getPosition());
        assertFalse(play.isSelected());

        // Dragging the time back to the start seeks there.
        View time = view(trace, R.id.tv_trace_time);
        long t = SystemClock.uptimeMillis();
        // The move goes far to the left of the label (x from 500 to -1000), past the start, so the
        // seek lands on the first point.
        time.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 5, 0));
        time.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, -1000, 5, 0));
        assertEquals(new LatLng(30.000, 120.0), now.getPosition());
        assertEquals(hhmm(start), text(trace, R.id.tv_trace_time));
    }

    @Test
    public void fullScreenFollowsTheBikeWithLayersAndRefresh() {
        TraceFragment trace = openRide();
        view(trace, R.id.iv_trace_btnZoom).performClick();
        // The zoom button starts the full-screen activity for a result; the test builds that
        // activity itself from the same intent.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BigTraceAct.class.getName(), intent.getComponent().getClassName());
        // The full-screen activity covers the app's own one, which pauses meanwhile.
        controller.pause();
        // setup() creates, starts and resumes the activity and makes it visible.
        ActivityController<BigTraceAct> big = Robolectric.buildActivity(BigTraceAct.class, intent).setup();
        try {
            BigTraceAct act = big.get();
            // In full screen the marker starts at the last point, so its title shows speed 18.
            idle(400);
            AMap map = ((MapView) act.findViewById(R.id.map_bigTrace_traces)).getMap();
            assertEquals(1, map.getPolylines().size());
            Marker now = markers(map).get(2);
            assertEquals("速度：18.0", now.getTitle());

            // 车辆: follow the bike at the closest zoom; 全貌 again: the whole trace.
            TextView lineSwitch = act.findViewById(R.id.tv_bigTrace_lineSwitch);
            // Switching to follow the bike puts the camera on the marker at the map's top zoom;
            // switching back zooms out to the whole trace.
            lineSwitch.performClick();
            assertEquals("车辆", lineSwitch.getText().toString());
            assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0.01);
            assertEquals(now.getPosition(), map.getCameraPosition().target);
            lineSwitch.performClick();
            assertTrue(map.getCameraPosition().zoom < map.getMaxZoomLevel());

            // Traffic turns on directly. The layer button opens a popup, and picking satellite
            // sets the map type and closes the popup.
            act.findViewById(R.id.iv_bigTrace_btnTraffic).performClick();
            assertTrue(map.isTrafficEnabled());
            act.findViewById(R.id.iv_bigTrace_btnShade).performClick();
            PopupWindow layers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(layers.isShowing());
            layers.getContentView().findViewById(R.id.iv_maplayer_sate).performClick();
            assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
            assertFalse(layers.isShowing());

            // Today's trace keeps coming in while shown full screen.
            addLoc(30.027, 120.0, 22f, start + 180_000);
            idle(15_000);
            waitUntil("the new piece drawn", () -> map.getPolylines().size() == 2);
            assertEquals(new LatLng(30.027, 120.0), now.getPosition());
            assertTrue(lastRequest("/app/dev/track/locs/").path.startsWith("/app/dev/track/locs/" + DEV_ID + "/"));

            // Closing finishes the full-screen activity. Resuming the first activity and
            // delivering RESULT_OK then leaves the trace screen's line holding all four points.
            act.findViewById(R.id.iv_bigTrace_btnZoom).performClick();
            assertTrue(act.isFinishing());
            controller.resume();
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
            assertEquals(4, map(trace, R.id.map_trace_mapview).getPolylines().get(0).getPoints().size());
        } finally {
            // Tears down the full-screen activity even when an assertion above fails, so it does
            // not outlive the test.
            big.pause().stop().destroy();
        }
    }
}
