/*
 * Holds one upload: a location plus a free-text comment sent with it.
 */
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

/**
 * 此类表示当前上传的位置信息
 */
public class RadarUploadInfo {

	public LatLng location;
	public String comments;
}
