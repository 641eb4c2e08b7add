package com.melravex.bicycle.entity.tetminal;

/**
 * A track point with its speed.
 */
public class MyLatLng {

	private double jd;	// 经度
	private double wd;	// 纬度
	/**
	 * Longitude comes first; an AMap LatLng takes wd then jd.
	 */
	private double sd;	// 速度

	public double getJd() {
		return jd;
	}

	public double getWd() {
		return wd;
	}

	public double getSd() {
		return sd;
	}
}
