/*
 * Turns a server JSON reply into device location records, maps those records to map coordinates,
 * and checks whether a timestamp can be used. parseDevLocs returns null when the result field is
 * empty or parsing throws. toLatLngs returns null for null or empty input rather than an empty
 * list.
 */
package com.melravex.bicycle.view.trace;

import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DefaultTraceDataSource implements TraceContract.TraceDataSource {

	@Override
	public List<DevLoc> parseDevLocs(String jsonString) {
		List<DevLoc> devLocs = null;
		try {
			String result = JsonUtils.getJsonString(jsonString, "result");
			if (!ToastUtil.isEmpty(result)) {

				devLocs = JsonUtils.getJsonList(result, null,
						DevLoc.class);
			}
		} catch (JSONException e) {
			// The error is reported and swallowed, so the caller sees null.
			CrashReporter.reportException(e);
		}
		return devLocs;
	}

	@Override
	public List<LatLng> toLatLngs(List<DevLoc> devLocs) {
		List<LatLng> positions = null;
		if(devLocs != null && !devLocs.isEmpty()){
			positions = new ArrayList<LatLng>();
			for(DevLoc it: devLocs){
				// Latitude comes first, matching the LatLng constructor order.
				positions.add(new LatLng(it.getLat(), it.getLng()));
			}
		}
		return positions;
	}

	@Override
	public boolean isValidTimestamp(long timestamp) {
		// Rejects zero, negative values and any time that DateUtils places within today.
		return timestamp > 0 && !DateUtils.isInToday(timestamp);
	}

}
