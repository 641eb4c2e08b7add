/*
 * Defines the three roles of the trace screen. The presenter receives lifecycle calls, data, task
 * results and activity results from the fragment. The data source parses location JSON and
 * converts it to map points. The view is driven by the presenter to draw routes, show summaries,
 * move the camera and clear the map.
 */
package com.melravex.bicycle.view.trace;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.entity.map.trace.TraceSummery;
import com.melravex.bicycle.entity.person.ter.DevLoc;

import java.util.List;

public interface TraceContract {
	interface TracePresenter {
		void resume();
		
		void handleData(Object bean);
		
		void handleTaskResult(String key, String result);
		
		void handleActivityResult(int code1, int code2, Intent data);
		
		void pause();
		
		void destroy();
	}
	
	interface TraceDataSource {
		List<DevLoc> parseDevLocs(String jsonString);
		
		List<LatLng> toLatLngs(List<DevLoc> devLocs);
		
		boolean isValidTimestamp(long timestamp);
	}
	
	interface TraceView {
		
		AMap getMap();
		
		void drawRoute(List<LatLng> points);
		
		void showSummary(TraceSummery summery);
		
		void setDate(String date);
		
		void moveCameraTo(LatLng target);
		
		void setMarkerAt(int markerId, LatLng position);
		
		void showToast(String message);
		
		String getShareText();
		
		MainActivity getHostActivity();
		
		void clearMap();
		
	}
}
