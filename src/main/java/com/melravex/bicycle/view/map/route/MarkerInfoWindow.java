/*
 * Shows one shared info-window view for whichever route marker was last clicked. The constructor
 * registers this object with the AMap map as its marker-click, info-window, drag and
 * reverse-geocode listener. Button taps become ACTION_* codes, which are passed with the current
 * marker to the subclass's performAction. When a marker is dragged more than 50 m, a
 * reverse-geocode lookup runs, its formatted address becomes the marker's snippet, and the change
 * is reported as ACTION_REFRESH_ADDRESS. The save button shows only when the marker's numeric
 * title equals a positive selectedIndex.
 */
package com.melravex.bicycle.view.map.route;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.ToastUtil;

@SuppressLint("InflateParams")
public abstract class MarkerInfoWindow implements View.OnClickListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener,
		AMap.OnMarkerDragListener, GeocodeSearch.OnGeocodeSearchListener {
	
	/**
	 * Action codes handed to performAction; each value is distinct so the subclass can switch on
	 * them.
	 */
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_CREATE_NEW = 2;
	public static final int ACTION_SAVE = 3;
	public static final int ACTION_REFRESH_ADDRESS = 4;

	private View infoWindowView;
	private TextView addressView;
	private View deleteButton;
	private View createNewButton;
	private View saveButton;

	private MapView mapView;
	private Marker marker;
	/**
	 * Index the caller marks as selected; a value of 0 or less hides the save button for every
	 * marker.
	 */
	private int selectedIndex;
	/**
	 * Set in onMarkerDragStart and read in onMarkerDragEnd, so a drag end must follow a drag
	 * start.
	 */
	private LatLng dragStartPosition;
	private GeocodeSearch geocodeSearch;
	private RegeocodeQuery regeocodeQuery;
	/**
	 * Marker captured when an address request is sent; the reply is written to this marker even if
	 * the current marker changes in the meantime.
	 */
	private Marker geocodeMarker;

	public MarkerInfoWindow(MapView mapView) {
		this.mapView = mapView;
		initViews();
	}

	private void initViews() {
		// Inflated once without a parent; getInfoWindow returns this same view for every marker.
		infoWindowView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.item_route_marker_info, null);
		deleteButton = infoWindowView.findViewById(R.id.tv_routeMarker_delete);
		createNewButton = infoWindowView.findViewById(R.id.tv_routeMarker_createNew);
		saveButton = infoWindowView.findViewById(R.id.tv_routeMarker_save);
		addressView = (TextView) infoWindowView.findViewById(R.id.tv_routeMarker_address);
		deleteButton.setOnClickListener(this);
		createNewButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// A tap on the window body reaches the default branch of onClick, which only hides the
		// window.
		infoWindowView.setOnClickListener(this);

		// These setters replace any listeners the map already held for these four events.
		mapView.getMap().setOnMarkerClickListener(this);
		mapView.getMap().setOnInfoWindowClickListener(this);
		mapView.getMap().setInfoWindowAdapter(this);
		mapView.getMap().setOnMarkerDragListener(this);
		
		geocodeSearch = new GeocodeSearch(mapView.getContext());
		// The point is left null here and is set on each requestAddress call.
		regeocodeQuery = new RegeocodeQuery(null, 100, GeocodeSearch.AMAP);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		// 说明地图上有选中的锚点,则可能需要隐藏"保存"地标的按钮
		if (marker != null && marker.isInfoWindowShown()) {
			updateSaveButton(marker);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_routeMarker_delete:
			performAction(ACTION_DELETE, marker);
			break;

		case R.id.tv_routeMarker_createNew:
			performAction(ACTION_CREATE_NEW, marker);
			break;

		case R.id.tv_routeMarker_save:
			performAction(ACTION_SAVE, marker);
			break;
		default:
			break;
		}
		// Runs after every tap, including a tap on the window body, so the window closes whether
		// or not an action ran.
		marker.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		this.marker = marker;
		updateSaveButton(marker);
		addressView.setText(marker.getSnippet());
		marker.showInfoWindow();
		// Returning true marks the click as handled, so the map's default marker-click behaviour
		// is skipped and the window is shown explicitly above.
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		this.marker = marker;
		updateSaveButton(marker);
		addressView.setText(marker.getSnippet());
		marker.showInfoWindow();
	}

	private void updateSaveButton(Marker marker) {
		// The marker title must parse as an int, or a NumberFormatException is thrown. With
		// selectedIndex 3, title "3" gives VISIBLE and title "2" gives GONE; with selectedIndex 0,
		// every title gives GONE.
		int selectedIndex = Integer.valueOf(marker.getTitle());
		int visibility = this.selectedIndex> 0 && selectedIndex== this.selectedIndex ? View.VISIBLE
				: View.GONE;
		saveButton.setVisibility(visibility);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The single reused view may still sit in the container of an earlier window, and a view
		// can have only one parent, so it is detached before being returned.
		ViewParent parent = infoWindowView.getParent();
		if(null != parent){
			ViewGroup vParent = (ViewGroup) parent;
			vParent.removeAllViews();
		}
		return infoWindowView;
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// calculateLineDistance works in metres, so only drags longer than 50 m trigger a new
		// address lookup.
		if (AMapUtils.calculateLineDistance(dragStartPosition, marker.getPosition()) > 50) {
			this.marker = marker;
			requestAddress(this.marker.getPosition());
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		dragStartPosition = marker.getPosition();
	}
	
	/** 请求LatLng对应的地址信息
	 * @param position */
	public void requestAddress(LatLng position) {
		// The listener is set again on every request; replies come back through
		// onRegeocodeSearched.
		geocodeSearch.setOnGeocodeSearchListener(this);
		geocodeMarker = marker;
		regeocodeQuery.setPoint(new LatLonPoint(position.latitude, position.longitude));
		geocodeSearch.getFromLocationAsyn(regeocodeQuery);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// Only rCode 0 with a non-null address is treated as success; the result is applied to
		// the marker that was current when the latest request was sent.
		if (rCode == 0 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
			geocodeMarker.setSnippet(regeocodeResult.getRegeocodeAddress().getFormatAddress());
			performAction(ACTION_REFRESH_ADDRESS, geocodeMarker);
		} else {
			ToastUtil.show(mapView.getContext(), "此位置无法获取信息");
		}
	}

	public abstract void performAction(int action, Marker marker);

}
