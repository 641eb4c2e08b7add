/*
 * Serializable bean with plain getters and setters and a toString over every field. No method
 * checks or derives anything, so counts such as tpgs are not kept in step with the tp list by this
 * class.
 */
package com.melravex.bicycle.entity.record;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新鲜事实体类
 *
 */
public class NewFeelEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private int type;
	private String data; //内容
	private String zh; // 账号
	private String dd; // 地点
	private ArrayList<String> tp; // 图片
	private double wd; //纬度
	private double jd; //经度
	/**
	 * Starts as an empty string, so wz is non-null after either constructor unless the
	 * four-argument one is passed null.
	 */
	private String wz = ""; //位置
	private int ypgs; //音频个数
	private int spgs; //视频个数
	private int tpgs; //图片个数
	private long mw;
	/**
	 * Sets only the place and coordinates; type, the three counts and mw stay 0, while data, zh
	 * and tp stay null.
	 */
	public NewFeelEntity(String dd, double wd, double jd, String wz) {
		this.dd = dd;
		this.wd = wd;
		this.jd = jd;
		this.wz = wz;
	}
	/**
	 * Sets wz and dd to empty strings, so callers and toString see "" rather than null for both;
	 * every other field keeps its Java default.
	 */
	public NewFeelEntity(){
		wz = "";
		dd = "";
	};
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getZh() {
		return zh;
	}
	public void setZh(String zh) {
		this.zh = zh;
	}
	public String getDd() {
		return dd;
	}
	public void setDd(String dd) {
		this.dd = dd;
	}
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
	public String getWz() {
		return wz;
	}
	public void setWz(String wz) {
		this.wz = wz;
	}
	public int getYpgs() {
		return ypgs;
	}
	public void setYpgs(int ypgs) {
		this.ypgs = ypgs;
	}
	public int getSpgs() {
		return spgs;
	}
	public void setSpgs(int spgs) {
		this.spgs = spgs;
	}
	public int getTpgs() {
		return tpgs;
	}
	public void setTpgs(int tpgs) {
		this.tpgs = tpgs;
	}
	public long getMw() {
		return mw;
	}
	public void setMw(long mw) {
		this.mw = mw;
	}
	public ArrayList<String> getTp() {
		return tp;
	}
	public void setTp(ArrayList<String> tp) {
		this.tp = tp;
	}
	@Override
	public String toString() {
		return "NewFeelEntity [type=" + type + ", data=" + data + ", zh=" + zh + ", dd=" + dd + ", tp="
				+ tp + ", wd=" + wd + ", jd=" + jd + ", wz=" + wz + ", ypgs=" + ypgs + ", spgs=" + spgs + ", tpgs="
				+ tpgs + ", mw=" + mw + "]";
	}

}
