/*
 * Defines the three roles in vehicle tracking. RouteConverter turns route paths into points,
 * TrackListener is the tracker logic that the screen drives, and TrackScreen holds the screen
 * operations that the tracker calls back. RouteTracker implements TrackListener, BikeTrackFragment
 * implements TrackScreen, and RoutePointConverter implements RouteConverter.
 */
package com.melravex.bicycle.view.person.dialog;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.WalkPath;
import com.melravex.bicycle.MainActivity;

import java.util.ArrayList;

public interface TrackContracts {
	
	public interface RouteConverter{
		ArrayList<LatLng> toLatLngs(DrivePath path);
		ArrayList<LatLng> toLatLngs(WalkPath walkPath);
	}
	
	public interface TrackListener{
		/**开始轮询*/
		void startPolling();
		/**停止轮询*/
		void stopPolling();
		/**释放资源*/
		void release();
		/**跟随状态改变*/
		void onFollowChanged(boolean follow);
		/*切换显示方式*/
		boolean switchMode(int mode);
		/*处理车辆位置数据*/
		void onDeviceData(String result);
		/**设置追踪目标 单车*/
		void setDeviceId(int devId);
	}
		
	public interface TrackScreen{
		MainActivity getMainActivity();
		String getTrackKey();
		/**
		 * In BikeTrackFragment, type 0 moves my marker and any other value moves the vehicle's,
		 * and the text is shown as that marker's speed.
		 */
		void updateMarker(int type, LatLng point, String text);
		void showToast(String text);
		void drawTrack(ArrayList<LatLng> trackPoints, float totalDis, long totalTime);
		MapView getMapView();
	}
}
