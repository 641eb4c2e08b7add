/*
 * Shows a bike's recorded track on a full-screen map. It draws the route with start, end and
 * current-position markers, and a playback bar moves the current marker along the points. When the
 * activity is started with the refresh extra, it polls the server for newer locations and extends
 * the route live. The route is loaded 350 ms after setup from the application object, and polling
 * starts only after that. Fetched points are appended to devLocs and routePoints and drawn through
 * the handler's message 2, while the lifecycle methods hold the wake lock and pause or resume
 * polling.
 */
package com.melravex.bicycle.view.map.trace.bigTrace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseActivity;
import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.map.trace.TracePlayer;
import com.melravex.bicycle.view.person.dialog.LoopWorker;

import java.util.ArrayList;

/**
 * 全屏轨迹图
 */
@SuppressLint({"HandlerLeak", "Wakelock"})
public class BigTraceAct extends BaseActivity {

    private MapView mapView;
    // Map coordinates of the whole route, kept in step with devLocs; new points are appended here
    // before message 2 draws them.
    private ArrayList<LatLng> routePoints;
    // Recorded locations with speed and time; loadTrace, checkRefresh and each poll read its last
    // entry, so it needs at least one point.
    private ArrayList<DevLoc> devLocs;
    private TracePlayer tracePlayer;
    private Marker nowMarker;
    private Marker endMarker;
    private BigTraceControls controls;
    private PowerManager.WakeLock wakeLock;
    // Set from the player's playing flag in onPlayingChanged; when true, process does not schedule
    // the next poll, and onIndexChanged keeps moving the camera.
    private boolean paused;               // 是否暂停
    private LoopWorker pollTask;          // 轮询工作
    // Taken from the isRefresh intent extra; polling and the lifecycle rescheduling run only when
    // it is true.
    private boolean refreshing;           // 是否在刷新
    private String devId;                 // 设备id
    // -1 when the extra is absent, which makes each poll query up to the current time instead of a
    // capped end.
    private long endTime;                 // 结束时间
    // Upper bound in milliseconds for the next poll query; it starts one day after the last loaded
    // point and moves on by a day after each fetch that returns points.
    private long queryEndTime;            // 查询结束时间
    // Holds only the segment to draw next; message 2 clears it after drawing.
    private ArrayList<LatLng> newRoutePoints;      // 新轨迹点（刷新）
    // Reused for every poll so onDestroy can cancel the call in progress.
    private TaskEntity requestTask;

    private boolean followRoute = true;    // 是否显示轨迹全貌
    // Set on the first map drag and never cleared, which stops the automatic camera moves in
    // message 2 and at the last point during playback.
    private boolean userTouched;           // 是否被触摸过
    private long pollInterval = 15000L; // 轮询间隔（毫秒）

    // Created on the main thread without a looper argument, so its messages run there: message 1
    // wakes the poll worker, and message 2 draws points that fetchNewLocations has added.
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        pollTask.wakeUp();
                        break;
                    case 2:
                        // newRoutePoints begins with the previous last point, so this segment
                        // joins the line already drawn.
                        MapUtils.drawTrace(mapView.getMap(), newRoutePoints);
                        endMarker.setPosition(newRoutePoints.get(newRoutePoints.size() - 1));

                        // Reloading the grown list and jumping to its last index moves the
                        // current-position marker to the newest point.
                        tracePlayer.setPoints(devLocs);
                        tracePlayer.onIndexChanged(devLocs.size() - 1);
                        newRoutePoints.clear();
                        // Once the user has dragged the map, the camera is left where they put it;
                        // otherwise it shows the whole route or the newest point at maximum zoom.
                        if (!userTouched) {
                            if (followRoute) {
                                MapUtils.fitBounds(mapView, routePoints);
                            } else
                                MapUtils.moveCameraTo(mapView.getMap(),
                                        routePoints.get(routePoints.size() - 1), mapView.getMap()
                                        .getMaxZoomLevel());
                        }
                        break;
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_bigtrace_dialog);
        initMap(savedInstanceState);
        setupTrace();
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map_bigTrace_traces);
        // This activity forwards each lifecycle call to the MapView: onCreate here, then onResume,
        // onPause and onDestroy below.
        mapView.onCreate(savedInstanceState);
        MapUtils.setZoomControls(mapView.getMap(), false);
        View operationLayout = findViewById(R.id.ll_bigTrace_operationView);
        // The controls act on the same map and report back through the listener set in setupTrace.
        controls = new BigTraceControls(mapView, operationLayout);
        controls.setNaviVisible(false);
        controls.setZoomVisible(true);
    }

    private void setupTrace() {

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps screen and CPU on while the trace is shown; it is released in
        // onPause and taken again in onResume.
        wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TrackBike");
        wakeLock.acquire();

        // Anonymous subclass, so playback index and play state drive this activity's marker,
        // camera and polling.
        tracePlayer = new TracePlayer(findViewById(R.id.ll_tracePrg)) {

            @Override
            public void onIndexChanged(int idx) {
                // idx indexes devLocs, which is also the list given to setPoints.
                DevLoc pt = BigTraceAct.this.devLocs.get(idx);
                LatLng point = new LatLng(pt.getLat(), pt.getLng());
                nowMarker.setPosition(point);
                nowMarker.setTitle("速度："
                        + DistanceFormatter.formatWithPattern(pt.getSpeed(), "#0.0"));
                nowMarker.setSnippet("时间："
                        + DateUtils.formatMillis("HH:mm", pt.getTime()));
                nowMarker.showInfoWindow();

                // 除非用户拖动过地图且已到最后一个点，否则移动地图
                if (paused || !userTouched || idx != BigTraceAct.this.devLocs.size() - 1)
                    mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(point));
            }

            @Override
            public void onPlayingChanged(boolean playing) {
                BigTraceAct.this.paused = playing;
                // While playing, pending poll wake-ups are dropped; when playback stops and live
                // refresh is on, the next poll is scheduled one interval later.
                if (playing) {
                    handler.removeMessages(1);
                } else if (!playing) {
                    if (refreshing)
                        handler.sendEmptyMessageDelayed(1, pollInterval);
                }
            }
        };
        controls.setListener(new BigTraceControls.ControlListener() {

            @Override
            public void onRouteModeChanged(boolean isTrace) {
                // Remembered so that later refreshes in message 2 keep the chosen view.
                followRoute = isTrace;
                if (isTrace) {
                    MapUtils.fitBounds(mapView, routePoints);
                } else {
                    MapUtils.moveCameraTo(mapView.getMap(), nowMarker.getPosition(), mapView
                            .getMap().getMaxZoomLevel());
                }
            }

            @Override
            public void onNaviTypeSelected(int naviType) {
            }

            @Override
            public void onBackClicked() {
                BigTraceAct.this.finish();
            }
        });
        mapView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                // Only move events set the flag; a plain tap does not.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    userTouched = true;
            }
        });
        // loadTrace and checkRefresh run 350 ms after setup, in that order, because checkRefresh
        // reads the last entry of the devLocs that loadTrace sets.
        new android.os.Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadTrace();
                checkRefresh();
            }
        }, 350);
    }

    private void loadTrace() {
        // Both lists come from the application object and must be non-empty, since the markers
        // below read their first and last elements.
        routePoints = BicycleApplication.instance.getLatLngs();
        devLocs = BicycleApplication.instance.getDevLocs();

        // 绘制轨迹
        MapUtils.drawTrace(mapView.getMap(), routePoints);
        MapUtils.fitBounds(mapView, routePoints);

        // 起点和终点
        MapUtils.addIconMarker(mapView.getMap(), routePoints.get(0), R.drawable.ic_start);
        // The end marker is kept so refreshes can move it; the start marker is never changed.
        endMarker = MapUtils.addIconMarker(mapView.getMap(),
                routePoints.get(routePoints.size() - 1), R.drawable.ic_end);

        // 当前位置
        nowMarker = MapUtils.addIconMarker(mapView.getMap(),
                routePoints.get(routePoints.size() - 1), R.drawable.ic_now_loc);

        // 播放控制器
        tracePlayer.setPoints(devLocs);

        nowMarker.setTitle("速度："
                + DistanceFormatter.formatWithPattern(devLocs.get(devLocs.size() - 1).getSpeed(),
                "#0.0"));
        nowMarker.setSnippet("时间："
                + DateUtils.formatMillis("HH:mm", devLocs.get(devLocs.size() - 1).getTime()));
        nowMarker.showInfoWindow();
    }

    private void checkRefresh() {
        refreshing = getIntent().getBooleanExtra("isRefresh", false);
        if (refreshing) {
            devId = getIntent().getStringExtra("devId");
            endTime = getIntent().getLongExtra("endTime", -1);
            // 86400000 ms is one day: a last point at time T gives a first query bound of T + 24
            // h, which fetchNewLocations may cap at endTime.
            queryEndTime = devLocs.get(devLocs.size() - 1).getTime() + 86400000L;
            startPolling();
        }
    }

    private void startPolling() {
        pollTask = new LoopWorker() {

            @Override
            public void process(Object data) {
                // One fetch per wake-up, then the next wake-up is queued unless paused; an
                // exception inside the fetch is caught there, so scheduling still happens.
                fetchNewLocations();
                if (!paused)
                    handler.sendEmptyMessageDelayed(1, pollInterval);
                else
                    handler.removeMessages(1);
            }
        };
        // The first poll comes one interval after the trace loads, not at once.
        handler.sendEmptyMessageDelayed(1, pollInterval);
    }

    /**
     * 获取新的轨迹点
     */
    private void fetchNewLocations() {
        // The query starts at the newest known point, in seconds, so each poll begins where the
        // loaded data ends.
        long fromTime = devLocs.get(devLocs.size() - 1).getTime() / 1000;
        // With an end time, the bound is the smaller of queryEndTime and endTime: queryEndTime
        // T+24h and endTime T+1h give T+1h. Without one, it is the current time.
        if (endTime != -1)
            queryEndTime = queryEndTime > endTime ? endTime : queryEndTime;
        else
            queryEndTime = System.currentTimeMillis();
        String url = AppConstants.SERVER_URL + "/app/dev/track/locs/" + devId + "/"
                + fromTime + "/" + queryEndTime / 1000 + ".do";

        try {

            if (requestTask == null) {
                requestTask = new TaskEntity();
            }
            requestTask.setUrl(url);
            String responseS = HttpUtil.execute(requestTask);
            LogUtil.log("BigTraceAct", responseS);
            // An empty body, a false success flag, an empty result or an empty list ends this poll
            // with no changes, and queryEndTime stays as it is.
            if (TextUtils.isEmpty(responseS) || !JsonUtils.getJsonBoolean(responseS, "success"))
                return;
            String result = JsonUtils.getJsonString(responseS, "result");
            if (ToastUtil.isEmpty(result))
                return;

            ArrayList<DevLoc> ps = JsonUtils.getJsonList(responseS, "result", DevLoc.class);
            if (ps == null || ps.isEmpty())
                return;
            devLocs.addAll(ps);
            if (newRoutePoints == null)
                newRoutePoints = new ArrayList<LatLng>();
            for (DevLoc p : ps) {
                newRoutePoints.add(new LatLng(p.getLat(), p.getLng()));
            }

            // The old last point is read before appending and then put at the front of
            // newRoutePoints, so the drawn segment starts where the line ended, while routePoints
            // gets only the new points.
            LatLng last = routePoints.get(routePoints.size() - 1);
            routePoints.addAll(newRoutePoints);
            newRoutePoints.add(0, last);

            // The bound moves forward a day after each fetch that returned points, and drawing is
            // handed to the handler through message 2.
            queryEndTime += 86400000L;
            handler.sendEmptyMessage(2);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish, so the result is set the same way as on the controls' back
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        try {
            // RESULT_OK is set on every exit through finish, including the back key and the back
            // control.
            setResult(RESULT_OK);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        try {
            mapView.onResume();
            if (!wakeLock.isHeld())
                wakeLock.acquire();
            // Polling restarts at once on return, but only if live refresh is on, paused is false
            // and no wake-up is already queued.
            if (!paused && refreshing && !handler.hasMessages(1))
                handler.sendEmptyMessage(1);
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            mapView.onPause();
            if (wakeLock.isHeld())
                wakeLock.release();
            // Pending wake-ups are dropped so no poll starts while in the background; onResume
            // queues one again.
            if (refreshing && handler.hasMessages(1))
                handler.removeMessages(1);

        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Teardown cancels the running HTTP call, stops the poll loop and its messages,
            // releases the lock, then destroys the map; each step has its own try so one failure
            // does not skip the rest.
            if (requestTask != null && requestTask.getCall() != null)
                requestTask.getCall().cancel();
        } catch (Exception e) {

        }
        try {
            handler.removeMessages(1);
            if (pollTask != null)
                pollTask.stop();
        } catch (Exception e) {

        }
        try {
            wakeLock.release();
        } catch (Exception e) {

        }
        try {
            mapView.onDestroy();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

}
