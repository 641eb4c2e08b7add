/*
 * Shows bike shops near a map centre in two ways: as a paged list and as map markers. onLoad finds
 * the views, wires the listeners and builds the list, then centres the map on the last known
 * position and requests the first page. Each successful response appends to the shops list that
 * the adapter shares, redraws markers and advances pageIndex; an empty page shows the end hint.
 * When the camera settles more than 0.05 degrees away, the map, list and page are reset and
 * loading starts again from page 0. Each marker's snippet holds the shop's index in shops, which
 * links a marker to its list row and its detail screen.
 */
package com.melravex.bicycle.view.bikeshop;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.Position;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.bikeShop.FindBikeShopListBean;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.map.MarkerInfoWindow;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.adapter.StoreAdapter;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;

import java.util.ArrayList;

public class AroundBikeShopFragment extends BaseFragment {
	private View contentView;
	private TextView backButton;
	private PullToRefreshListView refreshLayout;
	private ListView listView;
	private LoadMoreFooter loadMoreHelper;
	/**
	 * The next page to request. It starts at 0, grows only after a non-empty successful page, and
	 * goes back to 0 when the map moves far.
	 */
	private int pageIndex;
	private ImageView toggleButton;
	/**
	 * Centre of the last settled camera; loadShops sends these coordinates.
	 */
	private double centerLongitude, centerLatitude;
	/**
	 * The centre before the latest move. A longitude of 0 is taken to mean it has not been set
	 * yet.
	 */
	private double lastLongitude, lastLatitude;
	private MapView mapView;
	private LatLng myLocation;
	private StoreAdapter listAdapter;
	private Marker locationMarker;
	private MainActivity mainActivity;
	private MarkerInfoWindow markerHelper;
	/**
	 * StoreAdapter receives this same list in initList, so adding or clearing here changes what
	 * the list shows once notifyDataSetChanged runs.
	 */
	private ArrayList<FindBikeShopListBean> shops = new ArrayList<FindBikeShopListBean>();

	@Override public void onTaskEvent(String fromKey, TaskEntity dataWrapper) {
		try {
			String result = dataWrapper.getResult();
			if (ResultUtil.isSuccess(mainActivity, result, null)) {
				ArrayList<FindBikeShopListBean> beans = (ArrayList<FindBikeShopListBean>) JsonUtils.getJsonList(result, "result", FindBikeShopListBean.class);
				if (beans != null && !beans.isEmpty()) {
					// New shops are appended after earlier pages, so list positions and marker
					// snippets keep matching indexes into shops.
					shops.addAll(beans);
					listAdapter.notifyDataSetChanged();
					loadMoreHelper.setLoadingState(false, getResources().getString(R.string.loadMore));
					// Passes the whole accumulated list, so marker i always carries snippet "i"
					// matching shops.get(i).
					addMarkers(shops);
					pageIndex++;
				}
				else {
					// An empty page leaves pageIndex unchanged and shows the end hint.
					loadMoreHelper.showEndHint(getResources().getString(R.string.noMoreData));
				}
			}
			else {
				loadMoreHelper.setLoadingState(false, getResources().getString(R.string.loadError_again));
			}
			// Re-adds the "my position" marker after a camera reload has cleared the map and set
			// locationMarker to null.
			if (locationMarker == null && mainActivity.locationHelper != null) {
				Position bean = mainActivity.locationHelper.getLastPosition();
				if (bean != null) {
					myLocation = new LatLng(bean.getLat(), bean.getLng());
					locationMarker = MapUtils.addIconMarker(mapView.getMap(), myLocation, R.drawable.ic_biketrack_my);
				}
			}
		}
		catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_around_bikeshop, container, false);
	}

	private void initViews(View view, Bundle savedInstanceState) {
		backButton = (TextView) view.findViewById(R.id.tv_aroundBikeShop_back);
		contentView = view.findViewById(R.id.ll_contentView);
		refreshLayout = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
		// Pull-to-refresh is turned off; more pages come only through the load-more footer.
		refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = refreshLayout.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.color.bg_color));
		listView.setDividerHeight(6);
		toggleButton = (ImageView) view.findViewById(R.id.iv_aroundBikeShop_down);
		mapView = (MapView) view.findViewById(R.id.mv_aroundBikeShop_mapview);
		MapUtils.setZoomControls(mapView.getMap(), false);
		mapView.onCreate(savedInstanceState);
		mapView.getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override public void onCameraChange(CameraPosition cameraPosition) {

			}

			@Override public void onCameraChangeFinish(CameraPosition cameraPosition) {
				try {
					// On the first settle, with no earlier value and a known position, the device
					// position is taken as the previous centre; after that, the previous centre is
					// used.
					if (lastLongitude == 0 && mainActivity.locationHelper.getLastPosition() != null) {
						lastLongitude = mainActivity.locationHelper.getLastPosition().getLng();
						lastLatitude = mainActivity.locationHelper.getLastPosition().getLat();
					}
					else {
						lastLongitude = centerLongitude;
						lastLatitude = centerLatitude;
					}
					// Example: the previous centre is 30.000, 120.000 and the new one is 30.030,
					// 120.060. The longitude moved 0.060, which is over 0.05, so shops reload; a
					// 0.030 move alone would not.
					centerLatitude = cameraPosition.target.latitude;
					centerLongitude = cameraPosition.target.longitude;
					// Reload the shops from the first page once the map centre has moved far enough
					if (Math.abs(centerLatitude - lastLatitude) > 0.05 || Math.abs(centerLongitude - lastLongitude) > 0.05) {
						// clear() also removes the location marker, so locationMarker is reset and
						// onTaskEvent draws it again.
						mapView.getMap().clear();
						shops.clear();
						// Positions are rebuilt from zero, so any highlighted row is cleared.
						listAdapter.setSelectedPosition(-1);
						locationMarker = null;
						pageIndex = 0;
						loadShops();
					}
				}
				catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
		});
		// Without a known position the centre stays 0,0 until the first camera settle.
		if (mainActivity.locationHelper.getLastPosition() != null) {
			centerLongitude = mainActivity.locationHelper.getLastPosition().getLng();
			centerLatitude = mainActivity.locationHelper.getLastPosition().getLat();
		}
	}

	@Override public void onLoad() {
		try {
			mainActivity = (MainActivity) getActivity();
			// Views are found first because the listeners and the list setup both use them.
			initViews(getView(), getSavedState());
			initListeners();
			initList();
		}
		catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void initList() throws Exception {
		listAdapter = new StoreAdapter(getActivity(), shops);
		listView.setAdapter(listAdapter);
		// Scrolling to the footer requests the next page at the current centre and pageIndex.
		loadMoreHelper = new LoadMoreFooter(getActivity(), listView) {
			@Override public void onLoadMore() {
				try {
					loadMoreHelper.setLoadingState(true, getResources().getString(R.string.onLoading));
					loadShops();
				}
				catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
		};
		Position bean = mainActivity.locationHelper.getLastPosition();
		// With no known position, no request is made and the loading dialog is dismissed; shops
		// load only after a later camera settle.
		if (bean == null) {
			mainActivity.dismissLoading();
		}
		else {
			myLocation = new LatLng(bean.getLat(), bean.getLng());
			MapUtils.addIconMarker(mapView.getMap(), myLocation, R.drawable.ic_biketrack_my);
			// Zooms seven steps below the map's maximum.
			MapUtils.moveCameraTo(mapView.getMap(), myLocation, mapView.getMap().getMaxZoomLevel() - 7);
			loadShops();
		}
	}

	private void addMarkers(ArrayList<FindBikeShopListBean> beans) {
		for (int i = 0; i < beans.size(); i++) {
			FindBikeShopListBean newSearchBikeShopEntity = beans.get(i);
			Marker marker = MapUtils.addIconMarker(mapView.getMap(), new LatLng(newSearchBikeShopEntity.location.lat, newSearchBikeShopEntity.location.lng), R.drawable.ic_bikeshop_location);
			// The index stored here is parsed back with Integer.valueOf in the marker handlers.
			marker.setSnippet(String.valueOf(i));
			marker.setTitle(newSearchBikeShopEntity.storeName);
		}
	}

	private void loadShops() throws Exception {
		loadMoreHelper.setLoadingState(true, getResources().getString(R.string.loadingData));
		// Example: centre 30.5, 114.3 on page 2 gives
		// ".../queryStoresInMap/30.5/114.3/10000/2/10.do", where 10 is the page size.
		String MUrl = AppConstants.SERVER_URL + "/app/store/queryStoresInMap/" + centerLatitude + "/" + centerLongitude + "/10000/" + pageIndex + "/" + 10 + ".do";

		TaskEntity dataWrapper = new TaskEntity(MUrl, getTaskCallback(), "", "AroundBikeShop");
		dataWrapper.setHttpType(1);
		mainActivity.loadData(dataWrapper);
	}

	@Override public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			contentView.setVisibility(View.GONE);
			mapView.onPause();
			// The map view is hidden 20 ms after the pause, whereas showing it is immediate.
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					mapView.setVisibility(View.GONE);
				}
			}, 20);
		}
		else {
			contentView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.VISIBLE);
			mapView.onResume();
		}
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				mainActivity.closeFragment(AroundBikeShopFragment.this, null, R.anim.slide_out_right);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The row after the shops is the load-more footer.
				if (position >= shops.size()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("id", shops.get(position).storeId);
				mainActivity.openFragment(BikeShopDetailFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		// Tapping a marker scrolls the list to that shop and highlights it. In the info window,
		// action id 0 only closes the window, and any other id opens the shop's detail screen.
		markerHelper = new MarkerInfoWindow(getActivity(), mapView.getMap()) {
			@Override public void onMarkerSelected(Marker clickedMarker) {
				markerHelper.fillInfoWindow(clickedMarker.getTitle(), R.drawable.ic_bikeshop_location, "车店详情");
				clickedMarker.showInfoWindow();
				int position = Integer.valueOf(clickedMarker.getSnippet());
				listView.setSelection(position);
				listAdapter.setSelectedPosition(position);
			}

			@Override public void onActionClicked(Marker clickedMarker, int id) {
				try {
					if (id == 0) {
						clickedMarker.hideInfoWindow();
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("id", shops.get(Integer.valueOf(clickedMarker.getSnippet())).storeId);
					mainActivity.openFragment(BikeShopDetailFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
					clickedMarker.hideInfoWindow();
				}
				catch (Exception e) {}
			}
		};
		// A selected toggle means the list is hidden and only the map shows; each tap flips both.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (toggleButton.isSelected()) {
					refreshLayout.setVisibility(View.VISIBLE);
					toggleButton.setSelected(false);
				}
				else {
					refreshLayout.setVisibility(View.GONE);
					toggleButton.setSelected(true);
				}
			}
		});
	}

	@Override public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}

	@Override public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override public void onDestroy() {
		if (mapView != null) {
			// The map is paused and cleared before it is destroyed, and all of this runs before
			// the fragment's own onDestroy.
			mapView.onPause();
			mapView.destroyDrawingCache();
			mapView.clearAnimation();
			mapView.clearFocus();
			mapView.onDestroy();
		}
		super.onDestroy();
	}


}
