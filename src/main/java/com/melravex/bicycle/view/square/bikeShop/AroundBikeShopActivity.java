/*
 * Shows nearby bike shops both as a list and as markers on a map, centred on the position held in
 * ApplicationData. onCreate finds the views, sets up the map, binds clicks and then calls
 * initData. When a stored position has both coordinates positive, initData centres the map, marks
 * that position and asks BikeShopLoader for shops. Otherwise refreshShops checks the network and
 * starts a ShopLocationTracker. The static accessors give outside classes, such as the handler
 * passed to the loader, access to private fields and methods. The map must receive onCreate,
 * onResume, onPause and onDestroy in step with the activity.
 */
package com.melravex.bicycle.view.square.bikeShop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.bikeShop.AroundBikeShopEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;

import java.util.ArrayList;

import unnamed.AroundBikeShopHandler;
import unnamed.AroundBikeShopItemClickListener;
import unnamed.BikeShopAdapter;
import unnamed.BikeShopLoader;
import unnamed.ListFooterHelper;
import unnamed.LoadingDialog2;
import unnamed.LocationTracker;
import unnamed.MapController;
import unnamed.NetworkUtils;
import unnamed.PlaceSearchAdapter;
import unnamed.PullToRefreshMode.RefreshModeType;
import unnamed.ShopListFooterHelper;
import unnamed.ShopLocationTracker;
import unnamed.ShopPlaceSearchAdapter;

/**
 * 附近车店
 */
@SuppressLint("HandlerLeak")
public class AroundBikeShopActivity extends BaseActivity {

	/**
	 * A result with at least this many shops counts as a full page, so the footer offers "load
	 * more". A shorter result shows the no-more-data message instead.
	 */
	private static final int PAGE_SIZE = 10;

	private TextView backView;
	private TextView createView;
	private ImageView filterArrow;
	private ListView shopListView;
	private PullToRefreshListView pullRefreshList;
	private ImageView locateView;
	/**
	 * Starts true, and only the static setter changes it in this class.
	 */
	private boolean initialLoad = true;
	private BikeShopAdapter shopAdapter;
	private MapController mapManager;
	private PlaceSearchAdapter mapMarkers;
	private BikeShopLoader shopRequest;
	private ListFooterHelper tipHelper;
	private LoadingDialog2 loadingDialog;
	private LocationTracker refreshTask;
	/**
	 * True while toggleFilter has hidden the list.
	 */
	private boolean filterExpanded;

	/**
	 * Copied from ApplicationData in initData and changed through the static setters. The locate
	 * button treats a zero value as "no position".
	 */
	private double latitude;
	private double longitude;

	public static MapController getMapManager(AroundBikeShopActivity instance) {
		return instance.mapManager;
	}

	public static PlaceSearchAdapter getMapMarkers(AroundBikeShopActivity instance) {
		return instance.mapMarkers;
	}

	public static PullToRefreshListView getPullRefreshList(AroundBikeShopActivity instance) {
		return instance.pullRefreshList;
	}

	public static BikeShopAdapter getShopAdapter(AroundBikeShopActivity instance) {
		return instance.shopAdapter;
	}

	public static BikeShopLoader getShopRequest(AroundBikeShopActivity instance) {
		return instance.shopRequest;
	}

	public static ListFooterHelper getTipHelper(AroundBikeShopActivity instance) {
		return instance.tipHelper;
	}

	public static void setInitialLoad(AroundBikeShopActivity instance, boolean initialLoad) {
		instance.initialLoad = initialLoad;
	}

	public static boolean isInitialLoad(AroundBikeShopActivity instance) {
		return instance.initialLoad;
	}

	public static void setLatitude(AroundBikeShopActivity instance, double latitude) {
		instance.latitude = latitude;
	}

	public static void setLongitude(AroundBikeShopActivity instance, double longitude) {
		instance.longitude = longitude;
	}

	public static double getLongitude(AroundBikeShopActivity instance) {
		return instance.longitude;
	}

	public static double getLatitude(AroundBikeShopActivity instance) {
		return instance.latitude;
	}

	/**
	 * Creates a dialog only when none is held. A second call during loading keeps the first dialog
	 * and its tip text.
	 */
	private void showLoading(String tip) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this, tip);
		}
	}

	public static void dismissLoadingFor(AroundBikeShopActivity instance) {
		instance.hideLoading();
	}

	/**
	 * Clearing the field lets the next showLoading build a new dialog instead of reusing a
	 * dismissed one.
	 */
	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Built at field initialisation with this activity. initData hands it to BikeShopLoader so
	 * that loader results reach it.
	 */
	private Handler handler = new AroundBikeShopHandler(this);

	public static Handler getHandler(AroundBikeShopActivity instance) {
		return instance.handler;
	}

	/**
	 * 初始化函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_bikeshop);

		// initMap must run before initData, because initData uses mapManager and its map.
		initViews();
		initMap(savedInstanceState);
		bindListeners();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		backView = (TextView) findViewById(R.id.tv_aroundBikeShop_back);
		createView = (TextView) findViewById(R.id.tv_aroundBikeShop_create);
		filterArrow = (ImageView) findViewById(R.id.iv_aroundBikeShop_down);
		locateView = (ImageView) findViewById(R.id.iv_aroundBikeShop_myloaction);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.tv_around_bikeshop_listview);
		// Pull-to-refresh starts disabled, and refreshShops disables it again when there is no
		// network.
		pullRefreshList.setMode(RefreshModeType.DISABLED);
		shopListView = pullRefreshList.getRefreshableView();
		shopListView.setDivider(getResources().getDrawable(R.color.bg_color));
		shopListView.setDividerHeight(1);
		// Footer on the list, used for the "load more", "no more data" and "network unavailable"
		// messages.
		tipHelper = new ShopListFooterHelper(this, this, shopListView);

	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		backView.setOnClickListener(new AroundBikeShopClickListener(0));
		createView.setOnClickListener(new AroundBikeShopClickListener(1));
		filterArrow.setOnClickListener(new AroundBikeShopClickListener(2));
		locateView.setOnClickListener(new AroundBikeShopClickListener(3));
		shopListView.setOnItemClickListener(new AroundBikeShopItemClickListener(this));
	}

	/**
	 * 点击监听器
	 *
	 */
	class AroundBikeShopClickListener implements View.OnClickListener {

		private int buttonIndex;

		/**
		 * The index comes from bindListeners: 0 back, 1 create shop, 2 filter arrow, 3 locate.
		 */
		public AroundBikeShopClickListener(int buttonIndex) {
			this.buttonIndex = buttonIndex;
		}

		@Override
		public void onClick(View v) {
			switch (buttonIndex) {
			case 0:
				finish();
				break;
			case 1:
				Intent intent = new Intent(AroundBikeShopActivity.this, BuildBikeShopActivity.class);
				startActivity(intent);
				break;
			case 2:
				toggleFilter();
				break;
			case 3:
				// Moves the camera only when both coordinates are non-zero. A latitude still at 0
				// leaves the map where it is.
				if (getLongitude(AroundBikeShopActivity.this) != 0 && getLatitude(AroundBikeShopActivity.this) != 0) {
					getMapManager(AroundBikeShopActivity.this).moveCamera(new LatLng(getLatitude(AroundBikeShopActivity.this), getLongitude(AroundBikeShopActivity.this)), 15f);
				}
				break;
			}
		}
	}

	/**
	 * 获取车店数据
	 */
	private void initData() {
		shopRequest = new BikeShopLoader(handler);
		shopAdapter = new BikeShopAdapter(this, null);
		shopListView.setAdapter(shopAdapter);

		latitude = ApplicationData.instance.getLatitude();
		longitude = ApplicationData.instance.getLongitude();
		// Both coordinates must be positive. A stored position with a negative longitude, for
		// example, falls through to refreshShops and its location tracker.
		if (latitude > 0 && longitude > 0) {
			showLoading("正在加载……");

			mapManager.moveCamera(new LatLng(latitude, longitude), 15f);
			// Clearing first removes old markers. setToTop then keeps the own-position marker
			// above the shop markers added later.
			mapManager.getMap().clear();
			Marker mylocation = mapManager.addMarker(latitude, longitude, R.drawable.icon_map_myposition);
			mylocation.setToTop();
			// The loader takes longitude first, then latitude, which is the reverse of LatLng.
			shopRequest.requestShops(longitude, latitude);
		} else {
			refreshShops();
		}

	}

	/**
	 * 初始化地图
	 */
	private void initMap(Bundle savedInstanceState) {
		MapView mapview = (MapView) findViewById(R.id.mv_aroundBikeShop_mapview);
		mapManager = new MapController(mapview);
		mapManager.setControlsEnabled(false);
		// Forwards the saved state to the map, which needs its own onCreate before use.
		mapManager.onCreate(savedInstanceState);
		mapMarkers = new ShopPlaceSearchAdapter(this, this, mapManager.getMap());
	}

	/**
	 * 打开车店详情页
	 * @param id 车店ID
	 */
	public static void openShopDetailsFrom(AroundBikeShopActivity activity, int id) {
		activity.openShopDetails(id);
	}

	private void openShopDetails(int id) {
		Intent intent = new Intent(this, BikeShopDetailsActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * 刷新数据
	 */
	private void refreshShops() {
		// Without a network, only a footer message is shown, and no loading dialog or tracker is
		// started.
		if (!NetworkUtils.isAvailable(this)) {
			tipHelper.showMessage("网络不可用");
			pullRefreshList.setMode(RefreshModeType.DISABLED);
		} else {
			showLoading("正在加载……");

			// Kept in refreshTask so onDestroy can stop it.
			refreshTask = new ShopLocationTracker(this, this, mapManager.getMap(), 1800000L, 1);
		}
	}

	public static void refreshMarkers(AroundBikeShopActivity instance) {
		instance.showShopMarkers();
	}

	/**
	 * Copies the loader's current data into the adapter, updates the footer, then adds one text
	 * marker per shop.
	 */
	private void showShopMarkers() {
		ArrayList<AroundBikeShopEntity> shops = shopRequest.getData();
		shopAdapter.setData(shops);

		// For example, 10 shops show "load more" and 9 show "no more data". A null list shows "no
		// more data" and returns before any markers are drawn.
		if (shops != null && shops.size() >= PAGE_SIZE) {
			tipHelper.showLoadMore(false, getResources().getString(R.string.loadMore));
		} else {
			tipHelper.showMessage(getResources().getString(R.string.noMoreData));
		}
		if (shops == null) {
			return;
		}
		Marker marker = null;
		for (AroundBikeShopEntity entity : shops) {// 遍历车店列表
			// getWd becomes the LatLng latitude and getJd the longitude. The marker label is getXs
			// as text.
			marker = mapManager.addTextMarker(new LatLng(entity.getWd(), entity.getJd()), // 添加位置到地图上
					this, R.drawable.bikeshop_icon_position, String.valueOf(entity.getXs()));
			// The shop id is stored as text in the snippet, for example 42 becomes "42", and the
			// title holds getMc.
			marker.setSnippet(String.valueOf(entity.getId()));
			marker.setTitle(entity.getMc());
		}
	}

	@Override
	// 当activity重新恢复会调用
	protected void onResume() {
		// The map is resumed before the activity's own super call, and paused the same way in
		// onPause.
		mapManager.onResume();
		super.onResume();
	}

	@Override
	// 当前activity不能与用户交互会调用
	protected void onPause() {
		mapManager.onPause();
		super.onPause();
	}

	/**
	 * Each click flips the flag. Expanded hides the list and shows the up arrow; collapsed shows
	 * the list and the down arrow.
	 */
	private void toggleFilter() {
		if (filterExpanded) {
			filterExpanded = false;
			filterArrow.setImageResource(R.drawable.icon_down);
			pullRefreshList.setVisibility(View.VISIBLE);
		} else {
			filterExpanded = true;
			filterArrow.setImageResource(R.drawable.icon_up);
			pullRefreshList.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending request before the loader is destroyed.
		if (shopRequest != null) {
			shopRequest.cancel();
			shopRequest.destroy();
		}

		// If hideLoading or the map teardown throws, the exception is swallowed so the rest of
		// onDestroy still runs.
		try {
			hideLoading();
			mapManager.onDestroy();
		} catch (Exception e) {
			// ignore NullPointerException on destroy...
		}

		// refreshTask stays null when refreshShops never created a tracker, which happens in the
		// stored-position branch or without a network. stop would then throw, and the catch
		// absorbs it.
		try {
			refreshTask.stop();
		} catch (Exception e) {
			// ignore NullPointerException on destroy...
		}

		super.onDestroy();
	}
}
