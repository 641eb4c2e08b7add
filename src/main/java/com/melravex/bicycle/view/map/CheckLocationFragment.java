/*
 * Shows one destination, passed in the "show_marker" argument, on a map next to the user's current
 * position, and offers a popup menu to start navigation to it. onLoad sets things up in a fixed
 * order: views and map first, then the marker, then the listeners including the info-window
 * handler, then the map markers. showEndMarker needs both the map and that handler. The chosen
 * navigation type and the destination go to NaviActivity in an Intent. The map view follows the
 * fragment's resume, pause and destroy callbacks.
 */
package com.melravex.bicycle.view.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.map.MarkerInfoWindowAdapter;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.entity.map.MarkerEntity;
import com.melravex.bicycle.view.map.navi.NaviActivity;
import com.melravex.bicycle.view.map.trace.bigTrace.BigTraceControls;
import com.melravex.bicycle.view.person.message.adapter.MessagePopAdapter;

import java.util.ArrayList;

/**    
 * 文件名：CheckLocationFragment.java    
 * 类描述：    查看位置信息和规划路线
 */
public class CheckLocationFragment extends BaseFragment {

	private TextView backButton, naviButton;
	private BigTraceControls routeView;
	private MapView mapView;
	private MarkerInfoWindowAdapter markerHandler;

	/**
	 * Created on the first tap of the navigation button and reused on later taps, so the menu
	 * items are built once.
	 */
	private PopupWindow naviPopup;
	private ArrayList<String> naviTypes;
	/**
	 * The destination taken from the arguments; it places the end marker and is also sent as the
	 * navigation target.
	 */
	private MarkerEntity marker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_check_loc, container, false);
	}

	@Override
	public void onLoad() {
		// Views must exist before listeners are bound, since bindListeners uses the buttons and
		// the map.
		initViews(getView(), getSavedInstanceState());
		marker = (MarkerEntity) getArguments().getSerializable("show_marker");

		bindListeners();

		showCurrentPosition();
		showEndMarker();
	}

	private void initViews(View v, Bundle savedInstance) {
		backButton = (TextView) v.findViewById(R.id.tv_showMarker_back);
		naviButton = (TextView) v.findViewById(R.id.tv_showMarker_navi);
		mapView = (MapView) v.findViewById(R.id.map_showMarker_mapView);

		MapUtils.setZoomControls(mapView.getMap(), false);

		// The map view must receive the saved state through onCreate before other lifecycle calls
		// reach it.
		mapView.onCreate(savedInstance);

		routeView = new BigTraceControls(mapView, v);
		routeView.setListener(null);
		routeView.setLineSwitchVisible(false);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckLocationFragment.this.hideFragment(CheckLocationFragment.this, false, R.anim.slide_out_right);
			}
		});

		naviButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (naviPopup != null)
					naviPopup.showAsDropDown(naviButton, 90, 0);
				else
					showNaviMenu(naviButton);
			}
		});

		// Must be built before showEndMarker, which calls its reverseGeocode. Action 1 opens the
		// info window only if it is not already shown, action 2 closes it, and any other action is
		// ignored.
		markerHandler = new MarkerInfoWindowAdapter(getActivity(), mapView.getMap()) {

			//点击marker，弹出marker窗口
			@Override
			public void onMarkerAction(int action, Marker marker) {
				switch (action) {
				case 1:
					if (!marker.isInfoWindowShown())
						marker.showInfoWindow();
					break;
				case 2:
					marker.hideInfoWindow();
					break;
				}
			}
		};
	}

	private void showCurrentPosition() {
		// Requires the host activity to be MainActivity; if no position is known yet, no
		// own-position marker is added.
		Position position = ((MainActivity) getActivity()).locationHelper.getPosition();
		if (position != null) {
			LatLng latLng = new LatLng(position.getLat(), position.getLng());
			MapUtils.addIconMarker(mapView.getMap(), latLng, R.drawable.ic_biketrack_my);
		}
	}

	private void showEndMarker() {
		LatLng latLng = new LatLng(marker.getLat(), marker.getLng());
		Marker mapMarker = MapUtils.addIconMarker(mapView.getMap(), latLng, R.drawable.ic_end);
		// The stored address is set as the snippet first, then reverseGeocode is asked to resolve
		// the same point for this marker.
		mapMarker.setSnippet(marker.getAddress());
		markerHandler.reverseGeocode(latLng, mapMarker);
		// Zooms two levels below the map's maximum; a maximum of 19, for example, puts the camera
		// at 17, centred on the destination.
		MapUtils.moveCameraTo(mapView.getMap(), latLng, mapView.getMap().getMaxZoomLevel() - 2);
	}

	private void showNaviMenu(View v) {
		naviTypes = new ArrayList<>();
		naviTypes.add("步行导航");
		naviTypes.add("驾车导航");

		// Popup size depends only on screen width: on a 1080-pixel-wide screen w is 302 and h is
		// 162, after the int cast truncates.
		int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.28);
		int h = (int) (getResources().getDisplayMetrics().widthPixels * 0.15);

		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.ft_message_pop, null, false);
		naviPopup = new PopupWindow(popupView, w, h, true);
		naviPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_mes_pop));
		naviPopup.setFocusable(true);
		naviPopup.showAsDropDown(v, 90, 0);

		ListView popListView = (ListView) popupView.findViewById(R.id.mes_pop_listview);
		popListView.setAdapter(new MessagePopAdapter(getActivity(), naviTypes));
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), NaviActivity.class);
				intent.putExtra("naviPoint", marker);   // 终点
				// The clicked list position is the navigation type: 0 for the first label, 1 for
				// the second.
				intent.putExtra("naviType", position);  // 导航类型
				startActivity(intent);
				naviPopup.dismiss();
			}
		});
	}

	@Override
	public void onResume() {
		// mapView is assigned only in onLoad, so the null checks cover lifecycle calls that arrive
		// before setup.
		if (mapView != null)
			mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mapView != null) {
			// Only the map view is paused and destroyed here before the superclass onDestroy runs.
			mapView.onPause();
			mapView.destroyDrawingCache();
			mapView.clearAnimation();
			mapView.clearFocus();
			mapView.onDestroy();
		}
		super.onDestroy();
	}
}
