/*
 * Shows a live ride on a map and a speed gauge. Once the base fragment calls onLoad it wires the
 * widgets and map, then builds the presenter, which drives every display method here. Network
 * replies arrive through onTaskEvent and go straight to the presenter. Lifecycle callbacks forward
 * to both the MapView and the presenter; each is null-checked because both are only set inside
 * onLoad.
 */
package com.melravex.bicycle.view.person.ridetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.motion.MotionCircle;

import java.util.List;

/**
 * 骑车时间页面 - 视图层
 * 职责：仅负责UI展示，业务逻辑通过presenter执行
 */
public class RideTimeFragment extends BaseFragment implements RideTimeContract.RideTimeView {

	private TextView speedText, mileageText, timeText;
	private MotionCircle motionCircle;
	private MapView mapView;
	/** 当前位置标记（可复用，不重复创建） */
	private Marker positionMarker;

	/**
	 * Created in initViews, so it stays null until onLoad has run far enough; the lifecycle
	 * methods check for that.
	 */
	private RideTimePresenterImpl presenter;
	private View exitView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_ridetime, container, false);
	}

	@Override
	public void onLoad() {
		try {
			// Any failure while wiring views is reported and swallowed, which can leave mapView or
			// presenter unset.
			initViews(getView());
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void initViews(View rootView) {
		exitView = rootView.findViewById(R.id.tv_rideTime_exit);
		speedText = (TextView) rootView.findViewById(R.id.tv_rideTime_speed);
		mileageText = (TextView) rootView.findViewById(R.id.tv_rideTime_mileage);
		timeText = (TextView) rootView.findViewById(R.id.tv_rideTime_time);
		motionCircle = (MotionCircle) rootView.findViewById(R.id.mc_rideTime_motionCircle);
		mapView = (MapView) rootView.findViewById(R.id.mv_rideTime_mapView);

		MapUtils.setZoomControls(mapView.getMap(), false);
		// The MapView needs onCreate with the saved state before its map is shown.
		mapView.onCreate(getSavedState());

		exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit button leaves this page with a slide-out-right animation.
				switchFragment(RideTimeFragment.this, null, R.anim.slide_out_right);
			}
		});

		// Constructing the presenter already starts tracking; resume then takes the wake lock and
		// clears its paused flag.
		presenter = new RideTimePresenterImpl(getActivity(), this);
		presenter.resume();
	}

	// ========== Callback 实现 ==========

	@Override
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	@Override
	public String getPageName() {
		return getPageTag();
	}

	@Override
	public void showToast(String message) {
		ToastUtil.showToast(getActivity(), message);
	}

	@Override
	public void setMotionProgress(float speed, float maxSpeed) {
		motionCircle.setSpeed(speed, maxSpeed);
	}

	@Override
	public void showSpeed(String speed) {
		speedText.setText(speed);
	}

	@Override
	public void showMileageAndTime(String mileage, String time) {
		mileageText.setText(mileage);
		timeText.setText(time);
	}

	@Override
	public void drawTrack(List<LatLng> path) {
		MapUtils.drawTrace(mapView.getMap(), path);
	}

	@Override
	public void showCurrentLocation(LatLng position, int iconRes) {
		// One marker is created on the first call and only moved afterwards, so repeated updates
		// never add markers.
		if (positionMarker == null) {
			positionMarker = MapUtils.addIconMarker(mapView.getMap(), position, R.drawable.ic_now_loc);
		} else {
			positionMarker.setPosition(position);
		}
		// The icon is swapped on every call, so the same marker shows either the phone position
		// icon or the device icon passed in.
		positionMarker.setIcon(BitmapDescriptorFactory.fromResource(iconRes));
		positionMarker.setVisible(true);
		// Each update recentres the camera at the map's maximum zoom.
		MapUtils.moveCameraTo(mapView.getMap(), position, mapView.getMap().getMaxZoomLevel());
	}

	@Override
	public void showStartPoint(LatLng position) {
		MapUtils.addIconMarker(mapView.getMap(), position, R.drawable.ic_start);
	}

	@Override
	public BaseFragment asBaseFragment() {
		return this;
	}

	@Override
	public void onTaskEvent(String url, TaskEntity entity) throws Exception {
		// Only the task's result string is passed on; the presenter handles an empty one.
		presenter.handleResponse(url, entity.getResult());
	}

	// ========== 生命周期 ==========

	@Override
	public void onResume() {
		super.onResume();
		// Map and presenter are resumed only if onLoad created them.
		if (mapView != null) {
			mapView.onResume();
		}
		if (presenter != null) {
			presenter.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
		if (presenter != null) {
			presenter.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			// The map view gets onPause and then onDestroy here.
			mapView.onPause();
			mapView.destroyDrawingCache();
			mapView.clearAnimation();
			mapView.clearFocus();
			// The map's own teardown runs before the presenter's.
			mapView.onDestroy();
		}
		if (presenter != null) {
			// Stops tracking, clears queued polls and detaches the BLE or location listener.
			presenter.destroy();
		}
	}
}
