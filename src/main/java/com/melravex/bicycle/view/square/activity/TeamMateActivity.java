/*
 * Shows the members of one cycling activity on an AMap map. On create it passes the saved state to
 * a map controller and requests the teammates for the "a_id" extra through a request object that
 * answers on a handler. It also attaches a marker manager and a camera-change listener to the map.
 * Resume, pause, save and destroy are forwarded to the controller. The location tracker is started
 * only through startLocatorOf, and a refresh runnable may be posted to the handler; onDestroy
 * stops both.
 */
package com.melravex.bicycle.view.square.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.TeamMateEntity;
import com.melravex.bicycle.view.BaseActivity;

import java.util.ArrayList;

import unnamed.LocationTracker;
import unnamed.MapController;
import unnamed.PlaceSearchAdapter;
import unnamed.TeamMateBackClickListener;
import unnamed.TeamMateCameraChangeListener;
import unnamed.TeamMateHandler;
import unnamed.TeamMateLocationTracker;
import unnamed.TeamMatePlaceSearchAdapter;
import unnamed.TeamMateRefreshTask;
import unnamed.TeamMateRequest;

/**
 * <p>
 * 我的队员页面
 * 打开高德地图显示当前活动所有队员
 * </p>
 */
public class TeamMateActivity extends BaseActivity {

	private TextView backButton;
	private MapView mapView;
	private ImageView compassView;
	private int activityId;
	private TeamMateRequest mateRequest;
	private MapController mapHelper;
	private TeamMateEntity mate;
	/**
	 * Starts at 0 until setZoom stores a value.
	 */
	private float zoom;
	private PlaceSearchAdapter markerManager;
	private LatLng location;	//记录当前位置
	private LocationTracker locator;
	private ArrayList<LatLng> locations ;
	/**
	 * Starts true and is only read and changed through isAutoMove and setAutoMove.
	 */
	private boolean autoMove = true;
	@SuppressLint("HandlerLeak")
	private Handler handler = new TeamMateHandler(this);
	/**
	 * One runnable instance is kept so that removeCallbacks in onDestroy matches whatever was
	 * posted with it.
	 */
	private Runnable refreshTask = new TeamMateRefreshTask(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_mate);
		
		initViews(savedInstanceState);
		initListeners();
	}
	
	private void initViews(Bundle savedInstanceState){
		backButton = (TextView)findViewById(R.id.team_mate_back);
		mapView = (MapView)findViewById(R.id.team_mate_gaodemap);
		compassView = (ImageView)findViewById(R.id.team_mate_compass);
		
		mapHelper = new MapController(mapView);
		// create must run before getMap is used in initListeners, so initViews runs first in
		// onCreate.
		mapHelper.create(savedInstanceState);
		
		// Defaults to -1 when the extra is missing, and the request is sent even then.
		this.activityId = getIntent().getIntExtra("a_id", -1);
		mateRequest = new TeamMateRequest(handler);
		mateRequest.requestTeamMates(activityId);
	}
	
	private void initListeners(){
		backButton.setOnClickListener( new TeamMateBackClickListener(this));
		
		markerManager = new TeamMatePlaceSearchAdapter(this, this, mapHelper.getMap());
		mapHelper.getMap().setOnCameraChangeListener( new TeamMateCameraChangeListener(this));
	}
	
	private void startLocator() {
		// The tracker receives the map together with its interval and mode at construction, with
		// no separate start call here.
		locator = new TeamMateLocationTracker(this, this, mapHelper.getMap(),
				1800000L, 1);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(mapHelper != null){
			mapHelper.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		// The map is resumed before the activity's own onResume, mirroring pause below.
		if(mapHelper != null){
			mapHelper.resume();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(mapHelper != null){
			mapHelper.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() { 
		try {
			if(mapHelper != null){
				mapHelper.destroy();
			}
			// Drops any pending run of refreshTask so it cannot run against a destroyed map.
			handler.removeCallbacks(refreshTask);
			if (locator != null){
				locator.stop();
				locator = null;
			}
			// Steps run in order inside one try, so an exception in an earlier step skips the ones
			// after it.
			mateRequest.destroy();
		} catch (Exception e) {
			super.onDestroy();
		}
		super.onDestroy();
	}
	
	/**
	 * These static methods give other classes access to private fields and methods through an
	 * explicitly passed instance, with no checks beyond the plain field access.
	 */
	public static void setLocations(TeamMateActivity a, ArrayList list){
		a.locations = list;
	}
	
	public static ArrayList getLocations(TeamMateActivity a){
		return a.locations;
	}
	
	public static LatLng getLocation(TeamMateActivity a){
		return a.location;
	}
	
	public static void setLocation(TeamMateActivity a, LatLng latLng){
		a.location = latLng;
	}
	
	public static PlaceSearchAdapter getMarkerManager(TeamMateActivity a){
		return a.markerManager;
	}

	public static TeamMateEntity getMate(TeamMateActivity a){
		return a.mate;
	}
	
	public static void setMate(TeamMateActivity a, TeamMateEntity mate){
		a.mate = mate;
	}
	
	public static void startLocatorOf(TeamMateActivity a){
		a.startLocator();
	}
	
	public static Runnable getRefreshTask(TeamMateActivity a){
		return a.refreshTask;
	}
	
	public static Handler getHandler(TeamMateActivity a){
		return a.handler;
	}
	
	public static boolean isAutoMove(TeamMateActivity a){
		return a.autoMove;
	}
	
	public static void setAutoMove(TeamMateActivity a, boolean autoMove){
		a.autoMove = autoMove;
	}
	
	public static MapController getMapHelper(TeamMateActivity a){
		return a.mapHelper;
	}
	
	public static TeamMateRequest getMateRequest(TeamMateActivity a){
		return a.mateRequest;
	}
	
	public static int getActivityId(TeamMateActivity a){
		return a.activityId;
	}
	
	public static float getZoom(TeamMateActivity a){
		return a.zoom;
	}
	
	public static void setZoom(TeamMateActivity a, float zoom){
		a.zoom = zoom;
	}
	
	public static ImageView getCompassView(TeamMateActivity a){
		return a.compassView;
	}
}
