/*
 * Shows a device's riding track for a time range on a map, with summary figures above it, and
 * keeps today's track growing by polling. Each round asks first for the summary; showSummary then
 * asks for location points from the last point already held. The LoopWorker turns that reply into
 * points and posts them to the handler, which draws the whole track the first time and only the
 * new segment after that. The summary reply re-arms a delayed refresh message, so polling
 * continues only while autoRefresh holds and the player is not playing. Lifecycle and visibility
 * callbacks pause, resume, reset or tear down this cycle, and a range picked elsewhere arrives
 * through onResult.
 */
package com.melravex.bicycle.view.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.map.trace.TraceSummery;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DeviceSettingReminder;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.view.bikeroute.BikeRouteFragment;
import com.melravex.bicycle.view.map.trace.TraceListFragment;
import com.melravex.bicycle.view.map.trace.TracePlayer;
import com.melravex.bicycle.view.map.trace.TraceShareFragment;
import com.melravex.bicycle.view.map.trace.bigTrace.BigTraceAct;
import com.melravex.bicycle.view.person.devicemgr2.DeviceController;
import com.melravex.bicycle.view.person.dialog.LoopWorker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class TraceFragment extends BaseFragment {

    /**
     * Request code for the full-screen track activity; onActivityResult redraws the map only for
     * this code with RESULT_OK.
     */
    private static final int REQ_ZOOM_TRACE = 100;

    /**
     * True once a current device is found or a DeviceInfo event carries a non-empty IMEI; without
     * it the points request after a summary is skipped.
     */
    private boolean hasDevice;
    private View contentView;

    private TextView dateText;
    private TextView unhillText;
    private TextView downhillText;
    private TextView timeText;
    private TextView topSpeedText;
    private TextView avgSpeedText;
    private TextView paceText;

    private ImageView backButton;
    private View moreTraceButton;
    private View shareButton;
    private View routeButton;
    private View zoomButton;

    private MapView mapView;
    /**
     * devLocs and allPoints grow together, one LatLng per DevLoc, so a player index into devLocs
     * also matches allPoints.
     */
    private ArrayList<DevLoc> devLocs = new ArrayList<>();
    private ArrayList<LatLng> allPoints = new ArrayList<>();
    /**
     * Holds the segment not yet drawn, with the last drawn point put in front when a batch extends
     * an existing track; drawTrack and appendTrack empty it after drawing.
     */
    private ArrayList<LatLng> pendingPoints = new ArrayList<>();
    private DeviceController deviceHolder;
    private com.melravex.bicycle.view.map.trace.TracePlayer traceProgress;
    /**
     * startTime and endTime are in seconds and are multiplied by 1000 wherever they meet
     * millisecond values.
     */
    private long startTime;
    private long endTime;
    private Marker nowMarker;
    private Marker myLocationMarker;
    private Marker endMarker;
    private LoopWorker locLoader;
    private com.melravex.bicycle.view.home.MainTabs refreshTimer;
    private MainActivity mainActivity;
    /**
     * Set when the user drags the map, so appended segments stop refitting the camera until
     * resetData or a return from the full-screen view clears it.
     */
    private boolean mapTouched;
    /**
     * 15 seconds between the end of one summary reply and the next summary request.
     */
    private long refreshInterval = 15 * 1000L;
    /**
     * True while the range ends today; a past range is loaded once and not polled.
     */
    private boolean autoRefresh = true;
    /**
     * Wall-clock millis of the last onPause, or -1 when no stale-day check is pending.
     */
    private long pauseTime = -1;
    /**
     * Mirrors the trace player: set to true while it plays, which suppresses scheduling the next
     * refresh.
     */
    private boolean paused;

    // 1: draw loaded points, 2: request the summary again, 3: hide the map
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any failure while drawing or requesting is reported rather than allowed to end the
            // handler's message processing.
            try {
                switch (msg.what) {
                    case 1:
                        // The flag is true when the batch was the first one for an empty track, as
                        // decided in the LoopWorker.
                        if (((Boolean) msg.obj)) {
                            drawTrack(allPoints);
                        } else {
                            appendTrack();
                        }
                        break;
                    case 2:
                        requestTrace(1);
                        break;
                    case 3:
                        // Reached 20 ms after the fragment is hidden, per onHiddenChanged.
                        contentView.setVisibility(View.GONE);
                        mapView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }

        }
    };

    @Override
    public void onTaskEvent(String key, TaskEntity entity) {
        try {
            // Summary replies are keyed "summery" and point replies "locs" by requestTrace.
            if ("summery".equals(key)) {
                if (ResultUtil.isSuccess(mainActivity, entity.getResult(), null)) {
                    String result = JsonUtils.getJsonString(entity.getResult(),
                        "result");
                    // A missing result or the literal text "null" means no riding data, shown as
                    // an empty summary.
                    if (result == null || result.equals("null")) {
                        showSummary(new TraceSummery());
                    } else {
                        TraceSummery traceSummery = JsonUtils.fromJsonClass(result, TraceSummery.class);
                        showSummary(traceSummery);
                    }
                }
                // Re-arms polling only from the summary reply, and only when none is queued, so at
                // most one delayed refresh exists; it is also withheld when the activity's charge
                // flag is set.
                if (autoRefresh && !paused && !handler.hasMessages(2)
                    && !mainActivity.getChargeFlag()) {
                    handler.sendEmptyMessageDelayed(2, refreshInterval);
                }
            } else if ("locs".equals(key)) {
                if (ResultUtil.isSuccess(mainActivity, entity.getResult(), null)) {
                    // Parsing and list updates are handed to the LoopWorker; drawing comes back
                    // through handler message 1.
                    locLoader.submit(entity.getResult());
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_trace, container, false);
    }

    @Override
    public void onLoad() {
        try {
            // The order matters: bindViews creates the map that setClickListeners reads, and
            // initControllers needs mainActivity for the device manager.
            mainActivity = (MainActivity) getActivity();
            bindViews(getView(), getSavedState());
            setClickListeners();
            initControllers(getView());
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void bindViews(View rootView, Bundle savedInstanceState) throws Exception {
        backButton = (ImageView) rootView.findViewById(R.id.setting_back);
        contentView = rootView.findViewById(R.id.ll_trace_contentView);

        moreTraceButton = rootView.findViewById(R.id.tv_map_moreTrace);
        shareButton = rootView.findViewById(R.id.iv_map_share);
        routeButton = rootView.findViewById(R.id.tv_map_route);

        unhillText = (TextView) rootView.findViewById(R.id.trace_share_unhill);
        downhillText = (TextView) rootView.findViewById(R.id.trace_share_downhill);
        timeText = (TextView) rootView.findViewById(R.id.trace_share_time);
        topSpeedText = (TextView) rootView.findViewById(R.id.trace_share_topSpd);
        avgSpeedText = (TextView) rootView.findViewById(R.id.trace_share_avgSpeed);
        paceText = (TextView) rootView.findViewById(R.id.trace_share_pace);
        dateText = (TextView) rootView.findViewById(R.id.tv_trace_date);
        dateText.setText(DateUtils.formatNow(DateUtils.DATE_FORMAT));

        zoomButton = rootView.findViewById(R.id.iv_trace_btnZoom);
        refreshTimer = new com.melravex.bicycle.view.home.MainTabs(this, 1);
        mapView = (MapView) rootView.findViewById(R.id.map_trace_mapview);
        // The MapView must receive onCreate with the saved state before its map is used.
        mapView.onCreate(savedInstanceState);
        MapUtils.setZoomControls(mapView.getMap(), false);
    }

    private void initControllers(View rootView) throws Exception {
        deviceHolder = mainActivity.getDeviceManager();
        traceProgress = new TracePlayer(rootView.findViewById(R.id.ll_tracePrg)) {
            @Override
            public void onIndexChanged(int index) {
                // Index comes from the player, which gets devLocs through setPoints, so it refers
                // to this list.
                DevLoc nowLoc = devLocs.get(index);
                LatLng latLng = new LatLng(nowLoc.getLat(), nowLoc.getLng());
                nowMarker.setPosition(latLng);
                nowMarker.setTitle("速度：" + DistanceFormatter.formatWithPattern(nowLoc.getSpeed(), "#0.0"));
                nowMarker.setSnippet("时间：" + DateUtils.formatMillis("HH:mm", nowLoc.getTime()));
                // Moves the marker, fills its info window with speed and time, and pans the camera
                // to follow the played point.
                nowMarker.showInfoWindow();
                mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(latLng));
            }

            @Override
            public void onPlayingChanged(boolean playing) {
                // Playing stops polling and drops pending draw messages; stopping restarts the 15
                // second refresh if today is shown and none is queued.
                paused = playing;
                if (playing) {
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                } else if (!playing && autoRefresh && !handler.hasMessages(2)) {
                    handler.sendEmptyMessageDelayed(2, refreshInterval);
                }
            }
        };
        // Today's start is the default range start; endTime is filled by requestTrace while
        // autoRefresh holds.
        startTime = DateUtils.getTodayStartMillis() / 1000L;
        locLoader = new LoopWorker() {
            @Override
            public void process(Object data) {
                try {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    ArrayList<DevLoc> locs = JsonUtils.getJsonList(String.valueOf(data),
                        "result", DevLoc.class);
                    // An empty or unparsable batch sends no message, so nothing is redrawn.
                    if (locs == null || locs.isEmpty()) {
                        return;
                    }
                    LatLng lastPoint = null;
                    boolean isFirstLoc = true;
                    // A non-empty track means this batch extends it; its last point is kept to
                    // join the segments. For example with 10 points held and 3 new, allPoints
                    // becomes 13 and pendingPoints becomes [p10, n1, n2, n3].
                    if (!allPoints.isEmpty()) {
                        lastPoint = allPoints.get(allPoints.size() - 1);
                        isFirstLoc = false;
                    }
                    for (DevLoc loc : locs) {
                        pendingPoints.add(new LatLng(loc.getLat(), loc.getLng()));
                    }
                    devLocs.addAll(locs);
                    allPoints.addAll(pendingPoints);
                    // keep the new segment joined to the already drawn track
                    if (!isFirstLoc) {
                        pendingPoints.add(0, lastPoint);
                    }
                    msg.obj = isFirstLoc;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    return;
                }
            }
        };
        // Registration is needed before onDeviceInfo can receive device changes; onRemoved undoes
        // it.
        EventBus.getDefault().register(this);
        showMyLocation();
        // With no device yet, only the user's own position marker is shown and no request is made.
        if (deviceHolder.getCurrentDevice() != null) {
            hasDevice = true;
            requestTrace(1);
            updateDateText();
        }
    }

    private void updateDateText() throws Exception {
        // A range starting before today is shown as "start ~ end"; a range starting today shows
        // only today's date.
        if (startTime * 1000L < DateUtils.getTodayStartMillis()) {
            String timeString = DateUtils.formatMillis(DateUtils.DATE_FORMAT, (startTime * 1000L))
                + " ~ " + DateUtils.formatMillis(DateUtils.DATE_FORMAT, (endTime * 1000L));
            dateText.setText(timeString);
        } else {
            dateText.setText(DateUtils.formatNow(DateUtils.DATE_FORMAT));
        }
    }

    /**
     * Wires every button and the map touch listener; must run after bindViews because it reads
     * mapView.
     */
    public void setClickListeners() throws Exception {
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(BikeRouteFragment.class.getName(), null, false, 0, 0);
            }
        });

        moreTraceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace list needs a device id, so without a device the user is sent to the
                // device setting prompt instead.
                if (hasDevice && deviceHolder.getCurrentDevice() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("devId", deviceHolder.getCurrentDevice().getDevId());
                    openFragment(com.melravex.bicycle.view.map.trace.TraceListFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    DeviceSettingReminder.showDeviceSettingReminder(TraceFragment.this);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (devLocs != null && !devLocs.isEmpty()) {
                    // The loaded locations and points are handed to the share screen through the
                    // activity's data model rather than the bundle.
                    mainActivity.getDataModel().setTraceLocs(devLocs);
                    mainActivity.getDataModel().setTracePoints(allPoints);
                    if (deviceHolder.getCurrentDevice() == null) return;
                    Bundle bundle = new Bundle();
                    bundle.putInt("devId", deviceHolder.getCurrentDevice().getDevId());
                    openFragment(com.melravex.bicycle.view.map.trace.TraceShareFragment.class.getName(),
                        bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    ToastUtil.showToast(getActivity(), "您还没有加载轨迹，无法分享。");
                }
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (devLocs != null && !devLocs.isEmpty()) {
                    // The full-screen view receives the lists through the application object; for
                    // a range ending today it also gets the device id and the refresh flag.
                    BicycleApplication.instance.setDevLocs(devLocs);
                    BicycleApplication.instance.setLatLngs(allPoints);
                    Intent intent = new Intent(getActivity(),
                        com.melravex.bicycle.view.map.trace.bigTrace.BigTraceAct.class);
                    if (autoRefresh && deviceHolder.getCurrentDevice() != null) {
                        intent.putExtra("isRefresh", autoRefresh);
                        intent.putExtra("devId", String.valueOf(deviceHolder.getCurrentDevice().getDevId()));
                    }
                    startActivityForResult(intent, REQ_ZOOM_TRACE);
                } else {
                    ToastUtil.showToast(getActivity(), "您还没有加载轨迹，无法查看。");
                }
            }
        });

        mapView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only drag moves count, so a plain tap keeps automatic camera fitting on.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    mapTouched = true;
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBackInterceptedFlag();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceInfo(DeviceInfo devInfo) {
        Log.e(getLogTag(), devInfo.toString());
        try {
            // A new device or device change restarts at today's range with refreshing on;
            // resetData(false) then shows an empty summary, whose showSummary call still requests
            // points when hasDevice is true.
            hasDevice = !ToastUtil.isEmpty(devInfo.getImei());
            startTime = DateUtils.getTodayStartMillis() / 1000L;
            autoRefresh = true;
            resetData(false);
        } catch (Exception e) {
            return;
        }
    }

    private void showSummary(TraceSummery summery) throws Exception {
        unhillText.setText(DistanceFormatter.formatWithPattern(summery.getUpMile(), "#0.0"));
        // The second field is given the summary's total mileage.
        downhillText.setText(DistanceFormatter.formatWithPattern(summery.getTotalMile(), "#0.0"));
        timeText.setText(DateUtils.formatDurationMinutes(summery.getTotalTime()));
        topSpeedText.setText(DistanceFormatter.formatWithPattern(summery.getTopSpd(), "#0.0"));
        avgSpeedText.setText(DistanceFormatter.formatWithPattern(summery.getAvgSpd(), "#0.0"));
        paceText.setText(DistanceFormatter.formatWithPattern(summery.getPace(), "#0.0"));
        // Stores the summary in the activity's data model, where the share screen can read it.
        mainActivity.getDataModel().setTraceSummary(summery);
        // Every summary shown, including the empty one from resetData, leads to a points request
        // when a device is present.
        if (hasDevice) {
            requestTrace(2);
        }
    }

    private void drawTrack(ArrayList<LatLng> pts) throws Exception {
        // An empty list leaves the map and zoom button as they were.
        if (pts == null || pts.isEmpty()) {
            return;
        }
        traceProgress.setPoints(devLocs);
        // The user's own position marker is replaced by the track once one exists.
        if (myLocationMarker != null) {
            myLocationMarker.remove();
            myLocationMarker = null;
        }
        MapUtils.drawTrace(mapView.getMap(), pts);
        MapUtils.addIconMarker(mapView.getMap(), pts.get(0), R.drawable.ic_start);
        // Start, end and moving markers are added; only the end and moving markers are kept, since
        // appendTrack and the player move them later.
        endMarker = MapUtils.addIconMarker(mapView.getMap(), pts.get(pts.size() - 1), R.drawable.ic_end);
        nowMarker = MapUtils.addIconMarker(mapView.getMap(), pts.get(0), R.drawable.ic_now_loc);
        MapUtils.fitBounds(mapView, pts);
        zoomButton.setVisibility(View.VISIBLE);
        pendingPoints.clear();
    }

    private void appendTrack() throws Exception {
        // Draws only the new segment, which begins at the previous last point, so no gap appears;
        // endMarker must exist from an earlier drawTrack.
        MapUtils.drawTrace(mapView.getMap(), pendingPoints);
        endMarker.setPosition(pendingPoints.get(pendingPoints.size() - 1));
        traceProgress.setPoints(devLocs);
        pendingPoints.clear();
        // Refitting follows the whole track unless the user has panned, so a drag is not undone by
        // the next poll.
        if (!mapTouched) {
            MapUtils.fitBounds(mapView, allPoints);
        }
    }

    private void showMyLocation() {
        // Without a last known position nothing is shown and the camera stays where it was.
        Position pos = mainActivity.locationHelper.getLastPosition();
        if (pos != null) {
            LatLng myLoc = new LatLng(pos.getLat(), pos.getLng());
            // Zooms three levels below the map's maximum; with a maximum of 19 the camera goes to
            // level 16.
            MapUtils.moveCameraTo(mapView.getMap(), myLoc, mapView.getMap()
                .getMaxZoomLevel() - 3);
            myLocationMarker = MapUtils.addIconMarker(mapView.getMap(),
                myLoc, R.drawable.ic_biketrack_my);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ZOOM_TRACE && resultCode == Activity.RESULT_OK) {
            try {
                // Returning from the full-screen view clears the map and markers and redraws the
                // whole held track, fitting it again.
                mapTouched = false;
                mapView.getMap().clear();
                nowMarker = null;
                endMarker = null;
                drawTrack(allPoints);
                if (mapView != null && allPoints != null && !allPoints.isEmpty()) {
                    MapUtils.fitBounds(mapView, allPoints);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            // On show, a stale day reset takes priority; otherwise today's track is refreshed, or
            // without a device the user's position is shown.
            if (!hidden) {
                mapView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                mapView.onResume();
                if (refreshIfStale()) return;
                if (hasDevice && autoRefresh) {
                    requestTrace(1);
                } else if (!hasDevice) {
                    showMyLocation();
                }
            } else {
                // On hide, the map and player pause, polling stops, and the views are hidden
                // shortly after through message 3.
                mapView.onPause();
                traceProgress.pause();
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                }
                handler.sendEmptyMessageDelayed(3, 20);
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void requestTrace(int reqType) throws Exception {
        // Without a current device no request is sent, so polling ends until a device appears.
        if (deviceHolder.getCurrentDevice() == null) {
            return;
        }
        // While refreshing, the range end moves to the end of today on each request.
        if (autoRefresh) {
            endTime = DateUtils.getTodayEndMillis() / 1000L;
        }
        String url = null;
        String key = null;
        int userID = deviceHolder.getCurrentDevice().getDevId();
        // Points are requested from the last held point's time (DevLoc time divided by 1000) or
        // from the range start when none are held.
        long lastLocTime = devLocs == null || devLocs.isEmpty() ? startTime : devLocs
            .get(devLocs.size() - 1).getTime() / 1000L;
        // the summary takes milliseconds, the location list takes seconds
        switch (reqType) {
            case 1:
                url = AppConstants.SERVER_URL + "/app/dev/track/summery/" + userID + "/"
                    + startTime * 1000L + "/" + endTime * 1000L + ".do";
                key = "summery";
                break;
            case 2:
                url = AppConstants.SERVER_URL + "/app/dev/track/locs/" + userID + "/"
                    + lastLocTime + "/" + endTime + ".do";
                key = "locs";
                break;
            default:
                break;
        }
        // Replies are tagged with getLogTag(), which is also the tag onResult cancels by.
        TaskEntity entity = new TaskEntity(url, getLogTag(), null, key);
        entity.setHttpType(1);
        executeTask(entity);
    }

    @Override
    public void onResult(Object data) {
        try {
            // The zoom button is hidden until the new range has points to draw.
            zoomButton.setVisibility(View.GONE);
            Bundle bundle = (Bundle) data;
            // The bundle gives the picked range in milliseconds; it is stored in seconds.
            startTime = bundle.getLong("startTime") / 1000L;
            endTime = bundle.getLong("endTime") / 1000L;
            // A range that ends today keeps refreshing; a past range does not.
            if (endTime * 1000L >= DateUtils.getTodayStartMillis() && endTime * 1000L <= DateUtils.getTodayEndMillis()) {
                autoRefresh = true;
            } else {
                autoRefresh = false;
            }
            // Replies still under way belong to the range shown before; one would otherwise ask
            // for the new range's points a second time.
            mainActivity.cancelTask(getLogTag());
            mainActivity.showLoading(getResources().getString(R.string.loadingData));
            // Clears the old track and, when a device is present, requests the new range's
            // summary.
            resetData(true);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private boolean refreshIfStale() throws Exception {
        // Only when the fragment was paused on an earlier day does the view jump back to today;
        // the pause marker is then cleared so this fires once.
        if (pauseTime != -1 && !DateUtils.isInToday(pauseTime)) {
            startTime = DateUtils.getTodayStartMillis() / 1000L;
            autoRefresh = true;
            resetData(true);
            pauseTime = -1;
            return true;
        }
        return false;
    }

    /**
     * Empties all track state and the map, then either requests the summary again or shows an
     * empty summary, which may still request points.
     */
    private void resetData(boolean refresh) throws Exception {
        if (devLocs != null) {
            devLocs.clear();
        }
        if (allPoints != null) {
            allPoints.clear();
            mapView.getMap().clear();
        }
        if (pendingPoints != null) {
            pendingPoints.clear();
        }
        mapTouched = false;
        // Clears the player's points so its index cannot point into emptied lists.
        traceProgress.setPoints(null);
        updateDateText();
        if (refresh && hasDevice) {
            mainActivity.showLoading(getResources().getString(R.string.loadingData));
            requestTrace(1);
        } else {
            showSummary(new TraceSummery());
        }
    }

    @Override
    public void onResume() {
        try {
            if (mapView != null) {
                mapView.onResume();
            }
            // Polling restarts on resume only when the fragment is the visible tab.
            if (getUserVisibleHint()) {
                if (autoRefresh && !handler.hasMessages(2)) {
                    handler.sendEmptyMessageDelayed(2, refreshInterval);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            if (mapView != null) {
                mapView.onPause();
            }
            if (traceProgress != null) {
                traceProgress.pause();
            }
            if (handler.hasMessages(2)) {
                handler.removeMessages(2);
            }
            // Recorded so refreshIfStale can detect that the day changed while paused.
            pauseTime = System.currentTimeMillis();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (getUserVisibleHint()) {
                // A visible fragment checks for a day change as it starts again.
                refreshIfStale();
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onRemoved() {
        try {
            if (traceProgress != null) {
                traceProgress.release();
                traceProgress = null;
            }
            if (locLoader != null) {
                locLoader.stop();
                locLoader = null;
            }
            if (mapView != null) {
                mapView.onPause();
                mapView.onDestroy();
                mapView = null;
            }
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @Override
    public void onDestroy() {
        // onRemoved runs here first, then the MainTabs object made in bindViews has its events
        // unregistered.
        onRemoved();
        refreshTimer.unregisterEvents();
        super.onDestroy();
    }

    @Override
    public boolean isBackInterceptedFlag() {
        LogUtil.log("tools", "onBackKeyDown");
        mainActivity.closeFragment(TraceFragment.this, null, 0);
        return true;
    }
}
