package com.melravex.bicycle.entity.mark;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A landmark the user is creating, kept across restarts of the screen until it is
 * uploaded.
 */
public class MarkEntity implements Serializable {

	/**
	 * The draft survives screen restarts through serialization, so renaming or retyping a field
	 * breaks a saved draft.
	 */
	private static final long serialVersionUID = 1L;

	private String mc;	// 名称
	private String bq;	// 标签
	private String nr;	// 内容
	private String wz;	// 位置
	/**
	 * cs, jd and wd have setters but no getters; they are only written here.
	 */
	private String cs;	// 城市
	private double jd;	// 经度
	private double wd;	// 纬度
	/**
	 * The list is kept as passed, not copied.
	 */
	private ArrayList<String> tp;	// 图片

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getBq() {
		return bq;
	}

	public void setBq(String bq) {
		this.bq = bq;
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

	public void setCs(String cs) {
		this.cs = cs;
	}

	public void setJd(double jd) {
		this.jd = jd;
	}

	public void setWd(double wd) {
		this.wd = wd;
	}

	public ArrayList<String> getTp() {
		return tp;
	}

	public void setTp(ArrayList<String> tp) {
		this.tp = tp;
	}
}
