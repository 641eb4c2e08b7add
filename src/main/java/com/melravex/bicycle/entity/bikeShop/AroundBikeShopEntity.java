package com.melravex.bicycle.entity.bikeShop;

import java.io.Serializable;

/**
 * A bike shop near the user, shown as a marker on the map.
 */
public class AroundBikeShopEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	// 商家ID
	private String mc;	// 名称
	/**
	 * jd is longitude and wd latitude, the reverse of the lat/lng order elsewhere.
	 */
	private double jd;	// 经度
	private double wd;	// 纬度
	private int xs;	// 星数

	public int getId() {
		return id;
	}

	public String getMc() {
		return mc;
	}

	public double getJd() {
		return jd;
	}

	public double getWd() {
		return wd;
	}

	public int getXs() {
		return xs;
	}
}
