package com.melravex.bicycle.entity.other;

/**
 * A place near the user: a landmark (lx 3), an activity (5) or a bike shop (9).
 */
public class NearBySearchEntity {

	private int id;
	/**
	 * lx says which kind id refers to, so read the two together.
	 */
	private int lx;	// 类型
	private String mc;	// 名称
	private double jd;	// 经度
	private double wd;	// 纬度

	public int getId() {
		return id;
	}

	public int getLx() {
		return lx;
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
}
