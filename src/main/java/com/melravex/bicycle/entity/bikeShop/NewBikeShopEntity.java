package com.melravex.bicycle.entity.bikeShop;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A bike shop the user is creating, kept across restarts of the screen until it is
 * uploaded.
 */
public class NewBikeShopEntity implements Serializable {

	/**
	 * Kept through screen restarts by serialization; keep this value fixed.
	 */
	private static final long serialVersionUID = 1L;

	private String mc;	// 名称
	private String yysj;	// 营业时间
	private String nr;	// 商家内容
	private String wz;	// 位置
	/**
	 * Longitude and latitude have setters only in this class.
	 */
	private double jd;	// 经度
	private double wd;	// 纬度
	private String dh;	// 电话
	/**
	 * ArrayList, not List, so the field stays serializable; null until set.
	 */
	private ArrayList<String> tp;	// 商家图片
	private ArrayList<String> dzxx;	// 证照图片

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getYysj() {
		return yysj;
	}

	public void setYysj(String yysj) {
		this.yysj = yysj;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public String getWz() {
		return wz;
	}

	public void setWz(String wz) {
		this.wz = wz;
	}

	public void setJd(double jd) {
		this.jd = jd;
	}

	public void setWd(double wd) {
		this.wd = wd;
	}

	public String getDh() {
		return dh;
	}

	public void setDh(String dh) {
		this.dh = dh;
	}

	public ArrayList<String> getTp() {
		return tp;
	}

	public void setTp(ArrayList<String> tp) {
		this.tp = tp;
	}

	public ArrayList<String> getDzxx() {
		return dzxx;
	}

	public void setDzxx(ArrayList<String> dzxx) {
		this.dzxx = dzxx;
	}
}
