/*
 * Shows a ride trace on an AMap MapView with a panel of summary figures, and acts as the view that
 * TracePresenterImpl drives. onLoad finds the views and starts the map, then binds listeners and
 * creates the presenter last, so a failure anywhere in it leaves presenter null, which resume,
 * pause and destroy check for. Task results, loaded data and activity results are forwarded to the
 * presenter. Resume, pause and destroy are passed on to both the presenter and the map.
 */
package com.melravex.bicycle.view.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.map.trace.TraceSummery;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.home.MainTabs;
import com.melravex.bicycle.view.bikeroute.BikeRouteFragment;
import com.melravex.bicycle.view.map.trace.TracePlayer;

import java.util.List;

public class TraceFragment extends BaseFragment implements TraceContract.TraceView {

	private View contentView;

	private TextView unhillText, downhillText, timeText, topSpeedText,
			avgSpeedText, paceText;

	private View shareButton;

	private TextView dateText;

	private View zoomButton;

	private MainTabs controller;

	private TracePlayer mapHelper;

	private View moreTraceButton;

	private View routeButton;

	private TracePresenterImpl presenter;

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_trace, container, false);
	}

	@Override
	public void onLoad() {
		try {
			// getView returns the layout inflated in onCreateView, so this runs only after that
			// view exists.
			initViews(getView());

			bindListeners();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void initViews(View contentView) {
		// This is the same MainTabs object whose events are unregistered in onDestroy.
		controller = new MainTabs(this, 1);

		// The field holds the inner content layout, while the parameter is the fragment's root
		// view; every other lookup goes through the parameter.
		this.contentView = contentView.findViewById(R.id.ll_trace_contentView);

		moreTraceButton = contentView.findViewById(R.id.tv_map_moreTrace);

		shareButton = contentView.findViewById(R.id.iv_map_share);

		routeButton = contentView.findViewById(R.id.tv_map_route);

		unhillText = (TextView) contentView.findViewById(R.id.trace_share_unhill);

		downhillText = (TextView) contentView.findViewById(R.id.trace_share_downhill);

		timeText = (TextView) contentView.findViewById(R.id.trace_share_time);

		topSpeedText = (TextView) contentView.findViewById(R.id.trace_share_topSpd);

		avgSpeedText = (TextView) contentView.findViewById(R.id.trace_share_avgSpeed);

		paceText = (TextView) contentView.findViewById(R.id.trace_share_pace);

		dateText = (TextView) contentView.findViewById(R.id.tv_trace_date);

		zoomButton = contentView.findViewById(R.id.iv_trace_btnZoom);

		mapView = (MapView) contentView.findViewById(R.id.map_trace_mapview);

		MapUtils.setZoomControls(mapView.getMap(), false);

		// The MapView must get onCreate with the saved state before it is used; its matching
		// onResume, onPause and onDestroy calls come from this fragment's lifecycle methods below.
		mapView.onCreate(getSavedState());
	}

	private void bindListeners() {
		routeButton.setOnClickListener(new TraceButtonListener(0));
		moreTraceButton.setOnClickListener(new TraceButtonListener(1));
		shareButton.setOnClickListener(new TraceButtonListener(2));
		zoomButton.setOnClickListener(new TraceButtonListener(3));
		// A touch listener is registered, but it ignores every event.
		mapView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {

			}
		});
		// Created last, so presenter is non-null only once every view and listener is in place.
		presenter = new TracePresenterImpl(getActivity(), this);
	}

	@Override
	public MainActivity getHostActivity() {
		return hostActivity;
	}

	@Override
	public String getShareText() {
		// The share text is the fragment's tag string.
		return getFragmentTag();
	}

	@Override
	public void showToast(String msg) {
		ToastUtil.show(getActivity(), msg);
	}

	// action: 0 route, 1 more traces, 2 share, 3 zoom; only the route button acts
	private class TraceButtonListener implements View.OnClickListener {
		private int action;

		public TraceButtonListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			switch (action) {
			case 0:
				// open the bike route fragment
				openFragment(BikeRouteFragment.class.getName(), null, true, 0, 0);
				break;
			default:
				break;

			}
		}

	}

	@Override
	public void onActivityResult(int code1, int code2, Intent data) {
		// No null check here, so this assumes onLoad has already created the presenter.
		presenter.handleActivityResult(code1, code2, data);
	}

	@Override
	public void onTaskEvent(String tag, TaskEntity entity) throws Exception {
		// Only the task's result string is passed on, keyed by the event tag.
		presenter.handleTaskResult(tag, entity.getResult());
	}

	@Override
	public AMap getMap() {
		return mapView.getMap();
	}

	@Override
	public void drawRoute(List<LatLng> points) {
		// Drawing is delegated to MapUtils on this fragment's map.
		MapUtils.drawTrace(getMap(), points);
	}

	@Override
	public void moveCameraTo(LatLng position) {
		// The map's maximum zoom level is passed as the target zoom for the move.
		MapUtils.moveCameraTo(getMap(), position, getMap().getMaxZoomLevel());
	}

	@Override
	public void showSummary(TraceSummery summery) {
		// Five figures go through the same #0.0 pattern; the total time uses DateUtils instead.
		unhillText.setText(DistanceFormatter.formatWithPattern(summery
				.getUpMile(), "#0.0"));
		downhillText.setText(DistanceFormatter.formatWithPattern(summery
				.getTotalMile(), "#0.0"));
		timeText.setText(DateUtils.formatDurationMinutes(summery.getTotalTime()));
		topSpeedText.setText(DistanceFormatter.formatWithPattern(summery
				.getTopSpd(), "#0.0"));
		avgSpeedText.setText(DistanceFormatter.formatWithPattern(summery
				.getAvgSpd(), "#0.0"));
		paceText.setText(DistanceFormatter
				.formatWithPattern(summery.getPace(), "#0.0"));
	}

	@Override
	public void setDate(String date) {
		dateText.setText(date);
	}

	@Override
	public void onResult(Object bean) throws Exception {
		// Loaded data goes straight to the presenter without any handling here.
		presenter.handleData(bean);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null when onLoad failed or has not run yet.
		if(presenter != null){
			presenter.resume();
		}
		// mapView is also null when initViews stopped before reaching the map lookup.
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (presenter != null) {
			presenter.pause();
		}
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the MainTabs events first, then tears down the presenter and finally the
		// map.
		if (controller != null) {
			controller.unregisterEvents();
		}
		if (presenter != null) {
			presenter.destroy();
		}
		// Pauses the map, clears view state and then destroys the MapView.
		if(mapView != null){
			mapView.onPause();
	        mapView.destroyDrawingCache();
	        mapView.clearAnimation();
	        mapView.clearFocus();
	        mapView.onDestroy();
		}
	}

	@Override
	public void clearMap() {
		// Clears what is drawn on the map, such as a route added by drawRoute.
		getMap().clear();
	}

	@Override
	public void setMarkerAt(int actionId, LatLng position) {
		
	}

}
