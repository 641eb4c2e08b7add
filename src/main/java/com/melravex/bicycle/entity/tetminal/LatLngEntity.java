package com.melravex.bicycle.entity.tetminal;

/**
 * A track point.
 */
public class LatLngEntity {

	/**
	 * Longitude comes first; an AMap LatLng takes latitude first, so pass wd then jd.
	 */
	private double jd;	// 经度
	private double wd;	// 纬度

	public double getJd() {
		return jd;
	}

	public double getWd() {
		return wd;
	}
}
