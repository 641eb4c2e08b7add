/*
 * Receives RadarSearchManager's outcomes: search results, upload errors and clear errors, each as
 * a mapped RadarSearchError.
 */
package com.baidu.mapapi.radar;

public interface RadarSearchListener {

	public void onGetNearbyInfoResult(RadarNearbyResult result,
			RadarSearchError error);

	public void onUploadInfoError(RadarSearchError error);

	public void onClearUploadInfoError(RadarSearchError error);
}
