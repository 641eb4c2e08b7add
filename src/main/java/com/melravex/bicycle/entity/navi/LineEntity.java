/*
 * One point of a navigation line, latitude wd and longitude jd, Java-serializable with
 * serialVersionUID fixed at 1.
 */
package com.melravex.bicycle.entity.navi;

import java.io.Serializable;

/**
 * A point of a navigation line.
 */
public class LineEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private double wd;	// 纬度
	private double jd;	// 经度

	public double getWd() {
		return wd;
	}

	public void setWd(double wd) {
		this.wd = wd;
	}

	public double getJd() {
		return jd;
	}

	public void setJd(double jd) {
		this.jd = jd;
	}
}
