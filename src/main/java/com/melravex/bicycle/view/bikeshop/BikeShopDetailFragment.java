/*
 * Shows one bike shop's details. onLoad reads the shop id from the arguments, wires the back and
 * call buttons, and requests the detail behind a loading dialog. When the response passes both the
 * result check and the entity's own success flag, showDetail fills the text views and photo list,
 * centres the map on the shop and pins it with an address snippet. shopDetail stays null until
 * then, so until it arrives the call button does nothing.
 */
package com.melravex.bicycle.view.bikeshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.bikeShop.BikeShopDetailEntity;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.map.TextInfoWindowAdapter;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.bikeshop.adapter.PhotoAdapter;
import com.melravex.bicycle.view.custom.MyRecyclerView;

import java.util.regex.Pattern;

public class BikeShopDetailFragment extends BaseFragment {
	private int shopId;
	private TextView backButton;
	private TextView nameView;
	private TextView addressView;
	private TextView workTimeView;
	private TextView callView;
	private TextView infoView;
	private MyRecyclerView photoList;
	private MapView mapView;
	/**
	 * Null until showDetail runs; the call button checks it before dialling.
	 */
	private BikeShopDetailEntity.Result shopDetail;
	private MainActivity mainActivity;

	@Override public void onTaskEvent(String fromKey, TaskEntity dataWrapper) {
		try {
			String result = dataWrapper.getResult();
			if (ResultUtil.isSuccess(mainActivity, result, getResources().getString(R.string.loadError))) {
				BikeShopDetailEntity detailEntity = JsonUtils.fromJsonClass(dataWrapper.getResult(), BikeShopDetailEntity.class);
				// A response can pass the result check yet still be ignored if it fails to parse
				// or its own success flag is false.
				if (detailEntity == null || !detailEntity.isSuccess()) {
					return;
				}
				showDetail(detailEntity.getResult());
			}
		}
		catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_bikeshop_detail, container, false);
	}

	private void initViews(View view) {
		backButton = (TextView) view.findViewById(R.id.tv_bikeShopDetail_back);
		nameView = (TextView) view.findViewById(R.id.tv_bikeShopDetail_name);
		workTimeView = (TextView) view.findViewById(R.id.tv_bikeShopDetail_time);
		addressView = (TextView) view.findViewById(R.id.tv_bikeShopDetail_location);
		callView = (TextView) view.findViewById(R.id.tv_bikeShopDetail_call);
		infoView = (TextView) view.findViewById(R.id.tv_bikeShopDetail_info);
		photoList = (MyRecyclerView) view.findViewById(R.id.rv_bikeShopDetail_photos);
		mapView = (MapView) view.findViewById(R.id.mv_bikeShopDetail_mapView);
		MapUtils.setZoomControls(mapView.getMap(), false);
		// The map view gets the fragment's saved state before it is used.
		mapView.onCreate(getSavedState());
		new TextInfoWindowAdapter(mapView);
	}

	@Override public void onLoad() {
		mainActivity = (MainActivity) getActivity();
		try {
			initViews(getView());
			// Bundle.getInt returns 0 when "id" is missing. Null arguments throw here, which is
			// reported and skips loadDetail.
			shopId = getArguments().getInt("id");
			setupListeners();
			loadDetail();
		}
		catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	private void setupListeners() throws Exception {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				closeFragment(BikeShopDetailFragment.this, null, R.anim.slide_out_right);
			}
		});
		callView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (shopDetail == null) {
					return;
				}

				// A null phone number becomes "", which fails the pattern and shows the toast.
				String telephone = shopDetail.getTelephone() == null ? "" : shopDetail.getTelephone();
				// Accepts 11 digits; 7-8 digits; a 3-4 digit area code, a dash and 7-8 digits,
				// optionally followed by a dash and a 1-4 digit extension; or 7-8 digits with such
				// an extension. Example: "0571-8888888" and "010-12345678-123" match, while
				// "12345" does not.
				if(Pattern.matches("((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)",telephone)){
					Uri uri = Uri.parse("tel:"+shopDetail.getTelephone());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					// ACTION_DIAL only fills in the dialer; the user still has to place the call.
					startActivity(intent);
				}else{
					ToastUtil.show(getActivity(),"无效电话号码");
				}
			}
		});
	}

	/**
	 * The location must be non-null. Otherwise an exception reaches onTaskEvent and is reported,
	 * after the text fields are already filled.
	 */
	private void showDetail(BikeShopDetailEntity.Result detail) throws Exception {
		if (detail == null) {
			return;
		}
		shopDetail = detail;
		nameView.setText(detail.getStoreName());
		workTimeView.setText("营业时间：" + detail.getWorkTime());
		addressView.setText(detail.getAddress()); 
		callView.setText(detail.getTelephone());
		infoView.setText(detail.getDescription());
		PhotoAdapter adapter = new PhotoAdapter(photoList, detail.getDescImages());
		photoList.setAdapter(adapter);
		LatLng location = new LatLng(detail.getLocation().getLat(), detail.getLocation().getLng());
		// Zooms two steps below the map's maximum, closer than the nearby-shops map.
		MapUtils.moveCameraTo(mapView.getMap(), location, mapView.getMap().getMaxZoomLevel() - 2);
		Marker marker = MapUtils.addIconMarker(mapView.getMap(), location, R.drawable.ic_biketrack_my);
		// The address set as the snippet is what the info window shows right away.
		marker.setSnippet(detail.getAddress());
		marker.showInfoWindow();
	}

	private void loadDetail() throws Exception {
		String MUrl = AppConstants.SERVER_URL + "/app/store/queryDetail/" + shopId + ".do";
		
		TaskEntity dataWrapper = new TaskEntity(MUrl, getTaskCallback(), null, "detail");
		dataWrapper.setHttpType(1);
		// Unlike the nearby-shops list, this request shows a loading dialog with the loading text.
		mainActivity.loadWithDialog(dataWrapper, getResources().getString(R.string.loadingData));
	}

	@Override public void onResume() {
		try {
			// Errors from resuming or pausing the map are swallowed so the fragment's own
			// lifecycle call still runs.
			if (mapView != null) {
				mapView.onResume();
			}
		}
		catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		try {
			if (mapView != null) {
				mapView.onPause();
			}
		}
		catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mapView != null) {
			// Here the map is destroyed first and then cleared, all before the fragment's
			// onDestroy.
			mapView.onDestroy();
			mapView.destroyDrawingCache();
			mapView.clearAnimation();
			mapView.clearFocus();
		}
		super.onDestroy();
	}

}
