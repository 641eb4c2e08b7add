/*
 * Holds one nearby user that RadarSearchManager.parseResult builds from one JSON entry of a search
 * response.
 */
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

import java.util.Date;

/**
 * 此类表示周边检索时获得的用户信息
 */
public class RadarNearbyInfo {
	public LatLng location;
	public int distance;
	public String uid;
	public String mobileModel;
	public String operatingSystem;
	public Date time;
	public String comments;
}
